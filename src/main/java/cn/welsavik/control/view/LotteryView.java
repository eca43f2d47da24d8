/*
 * Draws and spins a prize wheel on a SurfaceView. initAll stores the rewards, sets the sector
 * angle and starts a thread that fetches each reward's image into bitmaps. surfaceCreated fills
 * the surface grey and starts SurfaceViewThread, which renders into an off-screen buffer and posts
 * it. Callers steer the wheel through shared volatile flags: setStartDraw asks for one static
 * frame, setAwards picks a start speed for a target item, setRotateEnabled starts the spin, and
 * setDirection or setRoating turn deceleration on. When speed reaches zero the loop calls
 * proRotateStop, which hands the winning Reward to the RotateListener.
 */
package cn.welsavik.control.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.Reward;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ImageTools;
import cn.welsavik.util.StringUtil;
import cn.welsavik.zan_society.R;

import java.util.ArrayList;
import java.util.List;

public class LotteryView extends SurfaceView implements SurfaceHolder.Callback {

	private SurfaceViewThread myThread;
	private SurfaceHolder holder;
	private Paint mPaint;

	private float radius;
	private int imgWidth, imgHeight;
	private float radius_image;
	private float ten;
	private float twenty;
	private float textSize;
	private float screenWidth;
	private float screenHight;

	/**
	 * Rotation in degrees of the first sector's start edge; while spinning it keeps growing and is
	 * never wrapped.
	 */
	private float startAngle = 0;
	private float sweepAngle = 0;

	private int group;
	/**
	 * Degrees taken off speed each frame once deceleration is on; speed is the number of degrees
	 * added to startAngle each frame.
	 */
	private float acceleration;
	private float speed;

	private int resourceid;

	private RotateListener listern;

	private List<Reward> rlist = new ArrayList<Reward>();
	/**
	 * One entry per reward, in rlist order, filled by loadImageThread; a null entry means that
	 * reward has no image.
	 */
	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private Bitmap bottom_bg;
	private Bitmap bottom_bg_new;
	private Bitmap defaultBitmap;
	private int itemCount;
	private Context context;

	/**
	 * These flags are read and written by the UI thread, the draw thread and the image loader,
	 * hence volatile.
	 */
	private volatile boolean isSurfaceExits = false;
	private volatile boolean isSurfaceDestroyed = false;
	private volatile boolean isStartRotate = false;
	private volatile boolean isStopRorate = false;
	private volatile boolean isStartDraw = false;

	public LotteryView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public LotteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
		readAttrs(attrs);
	}

	public LotteryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
		readAttrs(attrs);
	}

	private void init() {
		holder = getHolder();
		holder.addCallback(this);
		setKeepScreenOn(true);
		initValue();
		initDefaultBitmap();
	}

	private void initValue() {
		final float scale = context.getResources().getDisplayMetrics().density;

		// Converts dp to pixels, rounding to nearest: at density 2.0, 35dp gives (int) 70.5 = 70
		// px.
		imgWidth = (int) (35 * scale + 0.5f);
		imgHeight = (int) (35 * scale + 0.5f);
		radius_image = (int) (95 * scale + 0.5f);
		ten = (int) (10 * scale + 0.5f);
		twenty = (int) (20 * scale + 0.5f);
		textSize = (int) (14 * scale + 0.5f);

		// The wheel radius is 95% of half the window width, so a 1080 px window gives 513 px.
		radius = (float) ((ActivityUtil.getWindowWidth(context) / 2) * 0.95);
	}

	private void initDefaultBitmap() {
		try {
			defaultBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.prize_default);
			defaultBitmap = ImageTools.zoomBitmap(defaultBitmap, imgWidth,
					imgHeight);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	private void readAttrs(AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LotteryView);

		// Index 0 is the first attribute of the LotteryView styleable; -1 means no background,
		// which makes getBackgroundBmp do nothing.
		resourceid = a.getResourceId(0, -1);
		getBackgroundBmp();

		a.recycle();
	}

	private void getBackgroundBmp() {
		if (resourceid != -1) {
			try {
				bottom_bg = BitmapFactory.decodeResource(getResources(), resourceid);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean gatherTransparentRegion(Region region) {
		return super.gatherTransparentRegion(region);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		isSurfaceExits = true;
		isSurfaceDestroyed = false;
		// Size is read here, after layout, because the draw thread centres the wheel on these
		// values.
		screenHight = this.getHeight();
		screenWidth = this.getWidth();

		// Fills the surface before the thread starts, so it is not blank until the first frame.
		drawDefaultbackground();

		myThread = new SurfaceViewThread(holder);
		myThread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing this ends the draw loop; the destroyed flag ends the image loader loop.
		isSurfaceExits = false;
		isSurfaceDestroyed = true;
		if (myThread != null) {
			try {
				// Waits for the draw loop to exit before the bitmaps it may still be drawing are
				// recycled.
				myThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		myThread = null;
		if (bottom_bg != null && !bottom_bg.isRecycled()) {
			bottom_bg.recycle();
			bottom_bg = null;
		}

		if (bottom_bg_new != null && !bottom_bg_new.isRecycled()) {
			bottom_bg_new.recycle();
			bottom_bg_new = null;
		}

		System.gc();
	}

	public void initAll(List<Reward> rlist) {
		this.rlist = rlist;
		itemCount = rlist.size();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);

		startAngle = 0;
		acceleration = 0.8f;
		// Integer division: eight items give 45 degrees each, and an empty list throws
		// ArithmeticException here, before the image thread starts.
		sweepAngle = 360 / itemCount;

		// Images load off the UI thread; sectors show defaultBitmap until their entry arrives.
		Thread thread = new Thread(new loadImageThread());
		thread.start();
	}

	public void setDirection(final float speed, final int group, final boolean isRoating) {
		// The third argument sets whether the draw loop decelerates, not whether it spins; the
		// speed given here replaces any value set by setAwards.
		this.isStopRorate = isRoating;
		this.group = group;
		this.speed = speed;
	}

	/**
	 * Finds the sector under the top of the wheel (canvas angle 270). Adding 90 and mirroring
	 * against 360 tests whether 270 - startAngle falls inside sector i. Bounds are strict, so an
	 * exact boundary matches nothing. The draw loop calls this once, on the frame the wheel
	 * stops, and listern must be set.
	 */
	public void proRotateStop(float testfloat) {
		// Example with 4 items: startAngle 1300 gives (1300 + 90) % 360 = 310, which lies in (270,
		// 360), so item 0 is reported.
		testfloat += 90;
		testfloat %= 360;
		for (int i = 0; i < itemCount; i++) {
			float lotteryAngleFrom = 360 - (i + 1) * (360 / itemCount);
			float lotteryAngleTo = 360 - (360 / itemCount) * i;
			if (testfloat > lotteryAngleFrom && testfloat < lotteryAngleTo) {
				listern.showEndRotate(rlist.get(i));
				break;
			}
		}
	}

	// Picks a start speed so that, decelerating by acceleration per frame,
	// the wheel stops inside the sector of the given item.
	private void calcBeginSpeed(int index) {
		float lotteryAngleFrom;
		float lotteryAngleTo;

		float eachAngle = 360 / itemCount;
		// 630 is 360 + 270, which lines the bounds up with the top of the wheel as in
		// proRotateStop; with 4 items, index 0 spans 540 to 630.
		lotteryAngleFrom = 630 - (index + 1) * eachAngle;
		lotteryAngleTo = 630 - index * eachAngle;

		float sFrom = (float) group * 360 + lotteryAngleFrom;
		// Starting at v and losing a each frame covers v(v + a) / (2a) degrees, so v solves v² +
		// av − 2as = 0. With a = 0.8, group 2 and 4 items, index 0 has sFrom = 1260, which gives
		// v1 ≈ 44.5.
		float v1 = (FloatMath.sqrt(acceleration * acceleration + 8 * acceleration * sFrom) - acceleration) / 2;

		float sTo = (float) group * 360 + lotteryAngleTo;
		float v2 = (FloatMath.sqrt(acceleration * acceleration + 8 * acceleration * sTo) - acceleration) / 2;

		// A random speed between the bounds (v2 ≈ 46.08 in the example) stops the wheel at a
		// random point inside the sector, if deceleration is on from the first frame.
		speed = (float) (v1 + (Math.random() * (v2 - v1)));
	}


	public void setRotateListener(RotateListener ln) {
		this.listern = ln;
	}

	public void setAwards(int index) {
		// Resets the angle so the distance computed next is measured from zero.
		startAngle = 0;
		calcBeginSpeed(index);
	}

	public boolean isRoating() {
		return isStopRorate;
	}

	public void setRoating(boolean isRoating) {
		this.isStopRorate = isRoating;
	}

	public boolean isRotateEnabled() {
		return isStartRotate;
	}

	public void setRotateEnabled(boolean rotateEnabled) {
		this.isStartRotate = rotateEnabled;
	}

	public boolean isStartDraw() {
		return isStartDraw;
	}

	public void setStartDraw(final boolean isStartDraw) {
		this.isStartDraw = isStartDraw;
	}

	private void drawDefaultbackground(){
		Canvas canvas = holder.lockCanvas();
		// lockCanvas returns null while the surface is not ready; nothing is drawn then.
		if (canvas != null) {
			canvas.drawColor(Color.parseColor("#736a6c"));
			holder.unlockCanvasAndPost(canvas);
		}
	}

	class SurfaceViewThread extends Thread {
		private static final int LAYER_FLAGS = Canvas.MATRIX_SAVE_FLAG
				| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
				| Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG;

		private SurfaceHolder surfaceHolder;

		private String colors = "#ffe1b2";
		private String colorsOut = "#eeebd4";
		private String[] colorsText = { "#e127a6", "#a06b03", "#268ed5","#ff7d18"};
		/**
		 * Set once the scaled background is in the buffer, so this thread draws it only once.
		 */
		private boolean isDrawBackground = false;

		public SurfaceViewThread(SurfaceHolder surfaceHolder){
			this.surfaceHolder = surfaceHolder;
		}

		@Override
		public void run() {
			super.run();

			float center_x = screenWidth / 2;
			float center_y = screenHight / 2;

			float left = center_x - radius;
			float top = center_y - radius;
			float right = center_x + radius;
			float bottom = center_y + radius;

			// All drawing goes to this buffer, which is copied to the surface each frame; the
			// background stays in it between frames.
			Bitmap buffer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			Canvas bufferCanvas = new Canvas(buffer);
			Canvas canvas = null;
			// The square around the wheel; later frames lock only this region.
			Rect rect = new Rect((int)left, (int)top, (int)right, (int)bottom);

			while (isSurfaceExits) {
				try {

					if (!isDrawBackground) {
						// The first lock covers the whole surface, so the full background gets
						// posted.
						if(canvas == null) canvas = surfaceHolder.lockCanvas();

						if(bottom_bg == null){
							// Retries the decode on each pass until a background is available.
							getBackgroundBmp();
						}

						if(bottom_bg != null){
							Bitmap bitmap = ImageTools.zoomBitmap(bottom_bg, (int) screenWidth, (int) screenHight);
							bufferCanvas.drawBitmap(bitmap, 0, 0, mPaint);
							isDrawBackground = true;
						}
					}

					// One-shot request: draws the wheel once at its current angle, then clears
					// itself.
					if(isStartDraw){

						if(canvas == null) canvas = surfaceHolder.lockCanvas(rect);

						mPaint.setColor(Color.parseColor("#47aef0"));
						bufferCanvas.drawCircle((right - left)/2 + left, (bottom - top)/2 + top, radius, mPaint);

						RectF rectf = new RectF(left + twenty, top + twenty,
								right - twenty, bottom - twenty);

						drawItem(bufferCanvas, rectf);

						isStartDraw = false;
					}

					// Redraws the wheel on every frame while spinning, then advances the angle.
					if (isStartRotate) {
						if(canvas == null) canvas = surfaceHolder.lockCanvas(rect);

						mPaint.setColor(Color.parseColor("#47aef0"));
						bufferCanvas.drawCircle((right - left)/2 + left, (bottom - top)/2 + top, radius, mPaint);

						RectF test = new RectF(left + twenty, top + twenty,
								right - twenty, bottom - twenty);

						drawItem(bufferCanvas, test);

						// Read again because another thread may clear the flag in between; in that
						// case the angle is wrapped into 0 to 360 and not advanced.
						if (isStartRotate) {
							startAngle += speed;

							// Without deceleration, speed stays constant and the wheel spins until
							// the flag is cleared.
							if(isStopRorate){
								speed -= acceleration;
							}

							// startAngle is passed unwrapped; proRotateStop reduces it modulo 360
							// itself.
							if(speed <= 0){
								isStartRotate = false;
								proRotateStop(startAngle);
							}
						}
						else {
							startAngle = startAngle % 360;
							if (startAngle < 0)
								startAngle += 360;
						}
					}

					// With a region lock, only the wheel square of the buffer reaches the screen.
					if(canvas != null) canvas.drawBitmap(buffer, 0, 0, null);

				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// Posting in finally releases the lock even after an exception; clearing
					// canvas makes the next pass lock again.
					if(canvas != null) {
						surfaceHolder.unlockCanvasAndPost(canvas);
						canvas = null;
					}
				}
			}
		}

		public void drawItem(Canvas mBufferCanvas, RectF localRectf) {
			// Three passes over the sectors, each restarting from startAngle: an outer ring ten px
			// wider in colorsOut, the inner fill with label and image, and then a stroked outline.
			float temp = startAngle;
			int saveCount = mBufferCanvas.getSaveCount();

			RectF localRectfout = new RectF(localRectf.left - ten, localRectf.top - ten,
					localRectf.right + ten, localRectf.bottom + ten);

			mPaint.setColor(Color.parseColor(colorsOut));
			int i;
			for (i = 0; i < itemCount; i++) {
				mBufferCanvas.drawArc(localRectfout, temp, sweepAngle, true, mPaint);
				mBufferCanvas.save();
				temp += sweepAngle;
			}

			temp = startAngle;
			mPaint.setColor(Color.parseColor(colors));
			for (i = 0; i < itemCount; i++) {
				mBufferCanvas.drawArc(localRectf, temp, sweepAngle, true, mPaint);
				mBufferCanvas.save();

				// Label colours cycle through four values, so item 4 reuses item 0's colour.
				drawText(mBufferCanvas, localRectf, temp, sweepAngle,
						rlist.get(i).getPrizeName(), Color.parseColor(colorsText[i%4]));

				// The images are placed from the outer rectangle's centre, which is the same point
				// as the inner one's.
				drawImage(mBufferCanvas, localRectfout, temp, sweepAngle,i);

				temp += sweepAngle;
			}
			temp = startAngle;

			Paint paint = new Paint();
			paint.setColor(Color.parseColor("#fefad6"));
			paint.setAntiAlias(true);
			paint.setStrokeWidth(ActivityUtil.dip2px(context, 5.0f));
			paint.setStyle(Paint.Style.STROKE);

			for (i = 0; i < itemCount; i++) {
				mBufferCanvas.drawArc(localRectf, temp, sweepAngle, true, paint);
				mBufferCanvas.save();
				temp += sweepAngle;
			}
			// Pops every save() made by this method and its helpers, leaving the canvas state as
			// it was on entry.
			mBufferCanvas.restoreToCount(saveCount);
		}

		public void drawText(Canvas mBufferCanvas, RectF localRectf, float localStartAngle,
				float localSweepAngle, String str, int color) {

			Path path = new Path();
			// The label follows the sector's arc: the arc is first stroked in the label colour,
			// then the text is centred along it, offset 20dp from the arc.
			path.addArc(localRectf, localStartAngle, sweepAngle);

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFakeBoldText(true);
			paint.setTextSize(textSize);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setColor(color);
			paint.setStrokeWidth(ActivityUtil.dip2px(context, 3.0f));
			paint.setStyle(Paint.Style.STROKE);

			mBufferCanvas.drawPath(path, paint);
			paint.setStyle(Paint.Style.FILL);
			mBufferCanvas.drawTextOnPath(str, path, 0, ActivityUtil.dip2px(context, 20.0f), paint);
			mBufferCanvas.save();
		}

		private void drawImage(Canvas mBufferCanvas, RectF localRectf,
				float localStartAngle, float localSweepAngle,
				int index) {
			float center_x = localRectf.centerX();
			float center_y = localRectf.centerY();

			float x = 0, y = 0;
			Bitmap bitmap = null;

			// The image anchor is radius_image from the centre along the sector's middle angle:
			// start 0 with sweep 90 puts it at 45 degrees, down and to the right on screen.
			x = (float) (center_x + radius_image * Math.cos((localStartAngle + localSweepAngle / 2)
							* Math.PI / 180));
			y = (float) (center_y + radius_image * Math.sin((localStartAngle + localSweepAngle / 2)
							* Math.PI / 180));

			int size = bitmaps.size();
			// Uses defaultBitmap until the loader has added this index, or when its fetch gave
			// null.
			bitmap = defaultBitmap;
			if(index < size){
				bitmap = bitmaps.get(index);
				if(bitmap == null){
					bitmap = defaultBitmap;
				}
			}

			if (bitmap != null) {
				Matrix matrix = new Matrix();
				// Moves the bitmap so its top-centre sits on the anchor, then rotates it about the
				// anchor by 115 degrees plus the sector start.
				matrix.postTranslate(x - imgWidth / 2, y);
				matrix.postRotate(115 + localStartAngle, x, y);
				mBufferCanvas.drawBitmap(bitmap, matrix, null);
				mBufferCanvas.save();
			}
		}
	}

	private class loadImageThread implements Runnable {

		@Override
		public void run() {
			String url;
			Bitmap bitmap = null;
			for (int i = 0; i < rlist.size(); i++) {
				Reward reward = rlist.get(i);

				// Checked before and after the fetch, so a destroyed view stops loading soon.
				if (isSurfaceDestroyed) {
					break;
				}

				bitmap = null;
				if (!StringUtil.isNull(reward.getPrizeImage())) {
					url = ActivityUtil.changeImageUrl(context, context.getClass(),
							reward.getPrizeImage());

					bitmap = CommonConstant.downloadImage.getBitmap(url);
				}

				if(isSurfaceDestroyed){
					break;
				}

				if(bitmap != null){
					bitmap = ImageTools.zoomBitmap(bitmap, imgWidth, imgHeight);
				}
				// Null is added too, which keeps bitmaps indices aligned with rlist for drawImage.
				bitmaps.add(bitmap);
			}
		}

	}
}
