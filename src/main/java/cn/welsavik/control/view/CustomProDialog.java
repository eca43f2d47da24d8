/*
 * Shows a loading dialog with either a progress bar or a frame animation, plus an optional
 * message. The object itself is not what appears on screen: createDialog builds a second
 * CustomProDialog with the same context and theme, inflates custom_progress_dialog into it, and
 * showDialog and dismissDialog act on that inner dialog. createDialog must run before any other
 * method, because the inner dialog and the view fields stay null until then.
 */
package cn.welsavik.control.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.welsavik.util.StringUtil;
import cn.welsavik.zan_society.R;

/**
 * 自定义进度条弹框
 * <p>showDialog(int selectId) 展示进度条</br>
 *  1：进度条，2：动画</br>
 *	createDialog() 创建进度条</br>
 *	setMessageContent(String messageText) 设置对话框显示内容</br>
 * 	dismissDialog(boolean bool) 关闭进度条。</p>
 */
public class CustomProDialog extends Dialog{
	/** 展示进度条需要的ID*/
	private int id = -1;
	/** 进度条显示的布局*/
	private View view = null;
	/** 进度条上面的文本信息*/
	private TextView textView = null;
	/** 展览进度条中的旋转动画*/
	private ImageView imageView = null;
	/** 进度条*/
	private ProgressBar progressBar = null;
	/** 进度条弹框*/
	private CustomProDialog proDialog = null;
	/** 动画*/
	private AnimationDrawable animationDrawable;
	/** 进度条上下文*/
	private Context dialog_context = null;
	/** 需要展示为进度条*/
	public final int SELECT_SHOW_STYLES_ONE = 1;
	/** 需要展示动画*/
	public final int SELECT_SHOW_STYLES_TWO = 2;
	/** 需要展示的样式*/
	private int selectStylesId = -1;
	public CustomProDialog(Context context) {
		super(context);
		dialog_context = context;
	}
	public CustomProDialog(Context context, int theme) {
		super(context, theme);
		dialog_context = context;
		this.id = theme;
	}
	/**
	 * 创建自定义进度条弹框
	 */
	public void createDialog(){
		// Only the two-argument constructor stores a theme id. With the one-argument constructor
		// id stays -1, and the inner dialog uses the default theme.
		if(this.id>0){
			proDialog = new CustomProDialog(this.dialog_context,id);
		}else{
			proDialog = new CustomProDialog(this.dialog_context);
		}
		
		view = LayoutInflater.from(this.dialog_context).inflate(R.layout.custom_progress_dialog, null);
		textView = (TextView)view.findViewById(R.id.custom_progress_dialog_tv);
		imageView = (ImageView)view.findViewById(R.id.custom_progress_dialog_iv);
		progressBar = (ProgressBar)view.findViewById(R.id.custom_progress_dialog_pb);
		
		// All three views start hidden. showDialog then decides which indicator appears, and the
		// text appears only after setMessageContent or setMessageColor.
		textView.setVisibility(View.GONE);
		imageView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		
		proDialog.setContentView(view); 

		Window window = proDialog.getWindow(); 
		WindowManager.LayoutParams lp = window.getAttributes(); 
		lp.gravity = Gravity.CENTER; 
	}
	
	/**
	 * 展示进度条
	 * @param    selectId (1：进度条，2：动画)
	 */
	public void showDialog(int selectId){
		selectStylesId = selectId;
		// A selectId other than 1 or 2 shows the dialog with both indicators left as they were,
		// which is hidden after createDialog.
		if(selectStylesId == SELECT_SHOW_STYLES_ONE){
			imageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}else if(selectStylesId == SELECT_SHOW_STYLES_TWO){
			imageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			// The animation drawable is taken from the background once and reused on later
			// showDialog calls.
			if(animationDrawable == null){
				imageView.setBackgroundResource(R.anim.loading);
				animationDrawable = (AnimationDrawable) imageView.getBackground();
		    }
			// Posting defers the start to the image view's message queue, so it runs after this
			// call returns.
			imageView.post(new Runnable() {
				public void run() {
					animationDrawable.start();
				}
			});
		}
		proDialog.show();
	}
	
	/**
	 * 根据参数判断是否需要关闭进度条
	 * @param    bool(true:关闭进度条框，false：不关闭)
	 */
	public void dismissDialog(boolean bool){
		// Only the animation style needs stopping. The stop is posted like the start, so it is
		// queued behind a start posted earlier.
		if(selectStylesId == SELECT_SHOW_STYLES_TWO){
			imageView.post(new Runnable() {
				public void run() {
					animationDrawable.stop();
				}
			});
		}
		if(bool)proDialog.dismiss();
	}
	
	/**
	 * 设置对话框显示内容
	 * @param messageText 设置对话框显示内容
	 */
	public void setMessageContent(String messageText){
		if(textView == null) textView = (TextView)view.findViewById(R.id.custom_progress_dialog_tv);
		textView.setVisibility(View.VISIBLE);
		// When StringUtil.isNull reports the message as empty, a fixed loading message is shown
		// instead.
		if(!StringUtil.isNull(messageText)){
			textView.setText(messageText);
		}else{
			textView.setText("数据加载中，请稍等……");
		}
	}
	
	/**
	 * 设置对话框显示内容颜色
	 * @param colorId 设置对话框显示内容颜色
	 */
	public void setMessageColor(int colorId){
		if(textView == null) textView = (TextView)view.findViewById(R.id.custom_progress_dialog_tv);
		textView.setVisibility(View.VISIBLE);
		textView.setTextColor(colorId);
	}
}
