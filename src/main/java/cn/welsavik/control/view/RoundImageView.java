/*
 * Draws the drawable as a circle inscribed in the padded content area. onDraw gets a bitmap
 * through getBitmap and scales it with the shared matrix so it covers the circle's bounding
 * square. It then centers the bitmap and paints a circle through a clamped BitmapShader, ignoring
 * ImageView's own scale type. The paint and matrix are reused across draws and reset each time.
 */
package cn.welsavik.control.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（头像），图片按中心裁剪后画在内切圆中
 */
public class RoundImageView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Nothing is drawn without an image, or before the view has a content size.
		if (drawable == null || width <= 0 || height <= 0) {
			return;
		}
		Bitmap bitmap = getBitmap(drawable, width, height);
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		// 按中心裁剪缩放到圆的直径
		float diameter = Math.min(width, height);
		// This is cover scaling: a diameter of 100 with a 200×100 bitmap gives scale max(0.5, 1) =
		// 1.
		float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
		float left = getPaddingLeft() + (width - diameter) / 2f;
		float top = getPaddingTop() + (height - diameter) / 2f;
		shaderMatrix.setScale(scale, scale);
		// Centers the scaled bitmap in the square. In that example it shifts left by (100 − 200) /
		// 2 = −50, cropping 50 px from each side.
		shaderMatrix.postTranslate(left + (diameter - bitmap.getWidth() * scale) / 2f,
				top + (diameter - bitmap.getHeight() * scale) / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(shaderMatrix);
		paint.setShader(shader);
		// Carries the view's color filter onto the custom paint, since ImageView's own drawing is
		// bypassed.
		paint.setColorFilter(getColorFilter());
		canvas.drawCircle(left + diameter / 2f, top + diameter / 2f, diameter / 2f, paint);
	}

	/**
	 * 取图片的位图，非位图图片先画到位图上
	 */
	private Bitmap getBitmap(Drawable drawable, int width, int height) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size, such as a plain color, fall back to the content
		// size.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
		// A new bitmap is allocated on every draw for non-bitmap drawables.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
