/*
 * Rotates a view about the Y axis over the animation's run, using a Camera to build a perspective
 * matrix. initialize creates the Camera, and each frame in applyTransformation interpolates the
 * angle, turns the camera, copies its matrix into the Transformation and shifts it so the turn
 * happens around the given center.
 */
package cn.welsavik.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 类功能说明：绕Y轴的3D旋转动画<br/>
 * 从开始角度转到结束角度，旋转中心为(centerX, centerY)。
 */
public class Rotate3dAnimation extends Animation {
	private final float mFromDegrees;
	private final float mToDegrees;
	private final float mCenterX;
	private final float mCenterY;
	private Camera mCamera;

	/**
	 * @param fromDegrees 开始角度
	 * @param toDegrees 结束角度
	 * @param centerX 旋转中心X
	 * @param centerY 旋转中心Y
	 */
	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mCenterX = centerX;
		mCenterY = centerY;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The framework calls initialize before any frame, so mCamera is set by the time
		// applyTransformation runs.
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Example: from 0 to 90 degrees at interpolatedTime 0.5 gives 45.
		float degrees = mFromDegrees + ((mToDegrees - mFromDegrees) * interpolatedTime);
		final Matrix matrix = t.getMatrix();
		// save/restore keep rotations from piling up across frames, so each frame starts from no
		// rotation.
		mCamera.save();
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		// 以中心点为轴旋转
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
