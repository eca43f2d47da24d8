/*
 * Static helpers that build and start view animations: a one-shot rotation about the view's
 * centre, an endless spinning rotation, a translation returned for the caller to start, and
 * cancellation of a view's current animation.
 */
package cn.welsavik.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

public class setVariousAnimation {
	/**
	 * 设置转轮动画，顺时针方向
	 */
	public static void startCWAnimation(View view, float fromDegrees, float toDegrees){
		// Pivot 0.5 of the view's own size is its centre; with no duration set the view jumps to
		// toDegrees, and fill-after keeps that angle.
		RotateAnimation rotateAnimation = new RotateAnimation(fromDegrees, toDegrees, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setFillAfter(true);
		view.startAnimation(rotateAnimation);
	}
	
	/**
	 * 设置转轮动画，旋转
	 */
	public static void startRotateAnimation(View view){
		//顺时针旋转360度
		RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(500);
		rotateAnimation.setRepeatCount(Animation.INFINITE);  //循环
		// Combined with INFINITE, every 500 ms pass starts again from 0 to 360.
		rotateAnimation.setRepeatMode(Animation.RESTART);
		rotateAnimation.setFillAfter(true);
		// A linear interpolator keeps the spin speed constant, so repeated passes join without
		// slowing at 360.
		rotateAnimation.setInterpolator(new LinearInterpolator());
		view.startAnimation(rotateAnimation);
	}
	
	/**
	 * 设置移动动画，水平方向和垂直方向
	 */
	public static TranslateAnimation setTranslate(float fx, float tx, float fy, float ty, boolean isCirculate, long duration, int select_id){
		//x轴从fx移动到tx，y轴从fy移动到ty
		TranslateAnimation tAnimation = new TranslateAnimation(fx, tx, fy, ty);
		// REVERSE makes a looping translation travel back and forth instead of snapping to its
		// start.
		if(isCirculate){
			tAnimation.setRepeatCount(Animation.INFINITE);  //循环
			tAnimation.setRepeatMode(Animation.REVERSE); 
		}
		tAnimation.setDuration(duration);
		tAnimation.setFillAfter(true);
		
		return tAnimation;
	}
	
	/**
	 * 停止旋转动画
	 */
	public static void stopRotateAnmiation(View view){
		// getAnimation is null when the view has no animation, so the check avoids a
		// NullPointerException.
		if(view.getAnimation() != null){
			view.getAnimation().cancel();
		}
	}
}
