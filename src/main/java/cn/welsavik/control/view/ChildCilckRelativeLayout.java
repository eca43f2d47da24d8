/*
 * A RelativeLayout that can swallow every touch aimed at it or its children. While the flag is
 * false, dispatchTouchEvent reports each event as handled without passing it on, so no child
 * receives clicks; while it is true, dispatch works normally.
 */
package cn.welsavik.control.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 
 * 此控件作用于要拦截子控件的触摸事件。
 * 
 * <p> 该类中，需要禁掉屏蔽事件，使用 
 *     <pre>
 *     	setChildClick(true);
 *  	  </pre>
 * <p> 需要开启屏蔽功能，使用
 * <pre>
 * 	setChildClick(false)
 * </pre>
 * 
 */
public class ChildCilckRelativeLayout extends RelativeLayout{
	private boolean isChildClick = true;
	public ChildCilckRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isChildClick) {
			return super.dispatchTouchEvent(ev);
		}else {
			return true;
		}
	}
	public  boolean isChildClick() {
		return isChildClick;
	}
	public void setChildClick( boolean isChildClick) {
		this.isChildClick = isChildClick;
	}
}
