/*
 * Lets a text row contain tappable spans without swallowing taps meant for the surrounding list
 * row. onTouchEvent clears linkHit, lets TextView run its movement method, and returns linkHit.
 * LocalLinkMovementMethod sets that flag only when the touch lands on a ClickableSpan, so all
 * other touches are reported unhandled and go to the parent. The flag is set only when this
 * movement method is installed on the view.
 */
package cn.welsavik.control.view;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import cn.welsavik.util.FaceConversionUtil;

/**
 * 含可点击链接（如昵称）的TextView：点中链接时由链接处理，点在其余文字上时点击交给所在的列表行
 */
public class ClickableTextView extends TextView {

	// 本次触摸是否点中了链接
	private boolean linkHit;

	public ClickableTextView(Context context) {
		super(context);
	}

	public ClickableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClickableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 显示链接前缀加内容，内容中的表情字符换成表情图片
	 * @param clickable 带链接的前缀（如“昵称 回复 昵称:”）
	 * @param content 内容
	 * @param faceConversionUtil 表情转换工具
	 */
	public void setClickableString(SpannableStringBuilder clickable, String content,
			FaceConversionUtil faceConversionUtil) {
		SpannableStringBuilder builder = new SpannableStringBuilder(clickable);
		if (content != null) {
			// The clickable prefix keeps its spans, and a null content shows the prefix alone.
			builder.append(faceConversionUtil.getExpressionString(getContext(), content));
		}
		setText(builder);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		linkHit = false;
		// The super call's return value is discarded; only linkHit decides whether the touch is
		// consumed.
		super.onTouchEvent(event);
		// 只有点中链接时消费事件
		return linkHit;
	}

	/**
	 * Reporting no focusable content keeps the list row clickable even though the text holds
	 * clickable spans.
	 */
	@Override
	public boolean hasFocusable() {
		// 不抢列表行的焦点，行点击仍有效
		return false;
	}

	/**
	 * 只处理链接点击的MovementMethod，点在链接外时不消费事件
	 */
	public static class LocalLinkMovementMethod extends LinkMovementMethod {

		private static LocalLinkMovementMethod sInstance;

		/**
		 * Lazily creates one shared instance on the first call.
		 */
		public static LocalLinkMovementMethod getInstance_2() {
			if (sInstance == null) {
				sInstance = new LocalLinkMovementMethod();
			}
			return sInstance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
				// Converts the touch point into layout coordinates by removing the padding and
				// adding the current scroll.
				int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
				int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
				Layout layout = widget.getLayout();
				ClickableSpan[] link = new ClickableSpan[0];
				if (layout != null) {
					int line = layout.getLineForVertical(y);
					int off = layout.getOffsetForHorizontal(line, x);
					// Finds the spans covering the character offset under the touch point.
					link = buffer.getSpans(off, off, ClickableSpan.class);
				}
				if (link.length != 0) {
					// A down event highlights the link range via the selection, and an up event
					// runs its onClick.
					if (action == MotionEvent.ACTION_UP) {
						link[0].onClick(widget);
					} else {
						Selection.setSelection(buffer, buffer.getSpanStart(link[0]),
								buffer.getSpanEnd(link[0]));
					}
					if (widget instanceof ClickableTextView) {
						((ClickableTextView) widget).linkHit = true;
					}
					return true;
				} else {
					// Off a link, the highlight is cleared and Touch still handles scrolling;
					// returning false lets the touch fall through.
					Selection.removeSelection(buffer);
					Touch.onTouchEvent(widget, buffer, event);
					return false;
				}
			}
			// Other actions, such as move, go straight to Touch.
			return Touch.onTouchEvent(widget, buffer, event);
		}
	}
}
