package cn.welsavik.control.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧字母索引栏：按住或滑动时回调所触字母，并在浮动TextView中显示该字母
 */
public class SideBar extends View {

	// 默认索引字母
	private String[] showData = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z" };
	// 当前选中的位置，-1为未选中
	private int choose = -1;
	private final Paint paint = new Paint();
	// 浮动显示字母的视图
	private TextView mTextDialog;
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置索引字母
	 * @param showData 自上而下的字母
	 */
	public void setShowData(String[] showData) {
		this.showData = showData;
		invalidate();
	}

	/**
	 * 绑定浮动显示字母的视图
	 */
	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		if (showData.length == 0) {
			return;
		}
		int singleHeight = height / showData.length;
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics());
		for (int i = 0; i < showData.length; i++) {
			paint.setColor(Color.rgb(33, 65, 98));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(textSize);
			if (i == choose) {
				paint.setColor(Color.parseColor("#3399ff"));
				paint.setFakeBoldText(true);
			}
			float xPos = width / 2f - paint.measureText(showData[i]) / 2f;
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(showData[i], xPos, yPos, paint);
			paint.reset();
		}
	}

	/**
	 * 触点纵坐标对应的字母位置：按栏高平分，超出两端为-1
	 */
	int letterIndexAt(float y) {
		if (getHeight() <= 0) {
			return -1;
		}
		int index = (int) (y / getHeight() * showData.length);
		if (y < 0 || index >= showData.length) {
			return -1;
		}
		return index;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final int oldChoose = choose;
		final int c = letterIndexAt(event.getY());

		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			setBackgroundColor(Color.parseColor("#33000000"));
			if (oldChoose != c && c != -1) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(showData[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(showData[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = c;
				invalidate();
			}
			break;
		}
		return true;
	}

	/**
	 * 设置字母变化监听
	 */
	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	/**
	 * 触摸字母变化的回调接口
	 */
	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
