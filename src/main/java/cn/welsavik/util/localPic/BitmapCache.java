/*
 * Loads local images for an ImageView, starting a new thread per request, and caches them behind
 * soft references. displayBmp builds a key from the size mode and path and answers from the cache
 * at once when it can. Otherwise it starts a thread that decodes the thumbnail or a downsampled
 * original, stores it, and posts the result to the callback on the main thread. The load flag set
 * by isLoad is checked before starting, inside the thread, and again before the callback, so
 * turning it off stops pending deliveries.
 */
package cn.welsavik.util.localPic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;

import cn.welsavik.util.ActivityUtil;

/**
 * 类功能说明：本地图片的异步读取与缓存<br/>
 * 在后台线程读取图片（先取缩略图，没有时读原图并缩小），读完后在主线程交给回调。
 */
public class BitmapCache {

	// 小图的边长（dp）
	private static final int SMALL_SIZE_DP = 100;

	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Soft references let the runtime reclaim bitmaps under memory pressure. A cleared entry reads
	 * as null and is decoded again. The map is accessed only through the synchronized get and put.
	 */
	private final HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * The small target size is SMALL_SIZE_DP converted to pixels for the current screen density.
	 * Big mode targets the window size instead.
	 */
	private final int smallSize;
	private final int bigWidth;
	private final int bigHeight;
	// 是否读取图片；页面关闭时置为false，未完成的读取不再回调
	private volatile boolean load = true;

	public BitmapCache(Context context) {
		smallSize = ActivityUtil.dip2px(context, SMALL_SIZE_DP);
		bigWidth = ActivityUtil.getWindowWidth(context);
		bigHeight = ActivityUtil.getWindowHeight(context);
	}

	/**
	 * 设置是否读取图片
	 * 
	 * @param load false 停止读取：之后的请求与未完成的读取都不再回调
	 */
	public void isLoad(boolean load) {
		this.load = load;
	}

	/**
	 * 显示图片
	 * 
	 * @param iv 显示图片的控件
	 * @param thumbPath 缩略图路径（可为null）
	 * @param sourcePath 原图路径，回调时作为params[0]
	 * @param callback 读完后的回调
	 * @param isBig true 按屏幕大小读取（预览），false 读取小图
	 */
	public void displayBmp(final ImageView iv, final String thumbPath, final String sourcePath,
			final ImageCallback callback, final boolean isBig) {
		// Nothing happens, not even a callback, when loading is off or both paths are empty.
		if (!load || (TextUtils.isEmpty(thumbPath) && TextUtils.isEmpty(sourcePath))) {
			return;
		}
		// Big requests always key by the source path, and small ones key by the thumbnail when it
		// is given. For example, thumb "t.jpg" gives "small:t.jpg", while no thumb gives "small:"
		// plus the source path.
		final String key = (isBig ? "big:" : "small:") + (isBig || TextUtils.isEmpty(thumbPath) ? sourcePath : thumbPath);
		Bitmap cached = get(key);
		if (cached != null) {
			if (callback != null) {
				// A cache hit calls back right away on the caller's thread, not through the
				// handler.
				callback.imageLoad(iv, cached, sourcePath);
			}
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!load) {
					return;
				}
				Bitmap bitmap = null;
				if (!isBig && !TextUtils.isEmpty(thumbPath)) {
					// Small mode tries the thumbnail first. A missing or unreadable thumbnail
					// falls back to decoding the source.
					bitmap = BitmapFactory.decodeFile(thumbPath);
				}
				if (bitmap == null && !TextUtils.isEmpty(sourcePath)) {
					bitmap = isBig ? decode(sourcePath, bigWidth, bigHeight) : decode(sourcePath, smallSize, smallSize);
				}
				if (bitmap != null) {
					put(key, bitmap);
				}
				// A null result is still posted, so the callback sees a failure as a null bitmap.
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// load is read again here because isLoad(false) may have been called while
						// decoding.
						if (load && callback != null) {
							callback.imageLoad(iv, result, sourcePath);
						}
					}
				});
			}
		}).start();
	}

	private synchronized Bitmap get(String key) {
		SoftReference<Bitmap> ref = imageCache.get(key);
		return ref == null ? null : ref.get();
	}

	private synchronized void put(String key, Bitmap bitmap) {
		imageCache.put(key, new SoftReference<Bitmap>(bitmap));
	}

	/**
	 * 按宽高采样读取图片
	 */
	private Bitmap decode(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// allocated.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while halving once more would still reach the requested width or
		// height. For example, a 4000x3000 image requested at 200x200 gives 16: 4000/16=250 still
		// reaches 200, but 4000/32=125 and 3000/32=93 do not. The decode is then about 250x187.
		while (reqWidth > 0 && reqHeight > 0
				&& (options.outWidth / (sample * 2) >= reqWidth || options.outHeight / (sample * 2) >= reqHeight)) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 图片读取完成的回调
	 */
	public interface ImageCallback {
		/**
		 * @param imageView 显示图片的控件
		 * @param bitmap 读到的图片，失败时为null
		 * @param params params[0]为原图路径
		 */
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
	}
}
