/*
 * Downloads or decodes images on a pool of three threads, keeps them in an in-memory map, and
 * saves downloaded files under external storage. Callers queue work with addTask, and doTask then
 * hands every queued entry to the pool. Each job runs load, records the address for the page, and
 * posts back to the main thread, where the bitmap goes to the callback or onto the view. pending
 * holds the latest url for each view, so results for a view reused for another image are dropped.
 * load checks memory first, then a local path or the cached file, and downloads only when the file
 * is missing.
 */
package cn.welsavik.util.loadImage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import cn.welsavik.common.CommonConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片异步下载与缓存（CommonConstant.downloadImage）。
 * <p>
 * Urls come as "页面类名-图片地址" (ActivityUtil.changeImageUrl); that whole text keys the memory
 * cache, and the page's cached addresses are listed in CommonConstant.cacheImgUrlList under the
 * class name given to doTask, so the page can free them. A loaded ImageView gets the tag
 * url + ",true".
 */
public class LoadImageCache {
	/** 图片加载完成回调 */
	public interface ImageCallback {
		void imageLoaded(ImageView imageView, Bitmap imageBitmap, String imageUrl);

		void imageLoaded(ImageView imageView, Bitmap imageBitmap, LoadImageCacheMode callBackTag);
	}

	private static final String CACHE_DIR = "zan_society/imagecache";

	/**
	 * Keyed by the full url, page prefix included. Every access synchronizes on this map, because
	 * pool threads read and write it.
	 */
	private final Map<String, Bitmap> memoryCache = new HashMap<String, Bitmap>();
	/** The last url queued for each view. */
	private final Map<ImageView, String> pending = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * Each entry holds the url, the view and the callback, in that order. doTask takes them all in
	 * one batch.
	 */
	private final List<Object[]> tasks = new ArrayList<Object[]>();
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void addTask(String url, ImageView imageView) {
		addTask(url, imageView, null);
	}

	public void addTask(String url, ImageView imageView, ImageCallback callback) {
		// Recorded before queueing, so a later addTask for the same view supersedes this one, even
		// if this one's job finishes last.
		pending.put(imageView, url);
		synchronized (tasks) {
			tasks.add(new Object[] { url, imageView, callback });
		}
	}

	/** Loads the queued images in the background for the page className. */
	public void doTask(final String className) {
		List<Object[]> queued;
		synchronized (tasks) {
			// Copies and clears the queue under the lock. Tasks added while this batch runs wait
			// for the next doTask call.
			queued = new ArrayList<Object[]>(tasks);
			tasks.clear();
		}
		for (final Object[] task : queued) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					final String url = (String) task[0];
					final ImageView imageView = (ImageView) task[1];
					final ImageCallback callback = (ImageCallback) task[2];
					final LoadImageCacheMode mode;
					synchronized (memoryCache) {
						// Checking memory before load serves only to report MEMORY to the
						// callback. Otherwise NETWORK is reported, whatever load actually used.
						mode = memoryCache.containsKey(url) ? LoadImageCacheMode.MEMORY : null;
					}
					final Bitmap bitmap = load(url);
					if (bitmap == null) {
						// A failed load posts nothing. The view keeps what it showed, and the
						// callback is not called.
						return;
					}
					// Runs on the pool thread; remember locks the shared list map itself.
					remember(className, url);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// A recycled view queued for another picture meanwhile is left alone.
							if (!url.equals(pending.get(imageView))) {
								return;
							}
							if (callback != null) {
								callback.imageLoaded(imageView, bitmap,
										mode != null ? mode : LoadImageCacheMode.NETWORK);
							} else {
								imageView.setImageBitmap(bitmap);
							}
							// The tag is the full url followed by ",true", for example
							// "Home-/sdcard/a.png,true". It is set after the callback or
							// setImageBitmap.
							imageView.setTag(url + "," + true);
						}
					});
				}
			});
		}
	}

	/** Loads one image at once (off the main thread); null when it can't be had. */
	public Bitmap getBitmap(String url) {
		// Runs on the calling thread and may do network I/O. It shares memoryCache with the pool
		// but records nothing for any page.
		return load(url);
	}

	public void deleteImageMemoryCache(String url) {
		synchronized (memoryCache) {
			memoryCache.remove(url);
		}
	}

	public void deleteImageCache(String url) {
		deleteImageMemoryCache(url);
		// Removes the memory entry under the full url and the cached file named from the bare
		// address, so the next load downloads again.
		cacheFile(address(url)).delete();
	}

	private Bitmap load(String url) {
		synchronized (memoryCache) {
			// A memory hit returns at once, without touching disk or network.
			if (memoryCache.containsKey(url)) {
				return memoryCache.get(url);
			}
		}
		String address = address(url);
		Bitmap bitmap = null;
		try {
			// Any address not starting with "http" is treated as a local file path and decoded
			// directly, with no disk cache.
			if (!address.startsWith("http")) {
				bitmap = BitmapFactory.decodeFile(address);
			} else {
				// The cache file name is the hex form of the address's String.hashCode, so a given
				// address always maps to the same file.
				File file = cacheFile(address);
				if (!file.exists()) {
					HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(30000);
					// A reply other than 200 writes nothing. decodeFile on the missing file then
					// returns null.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						file.getParentFile().mkdirs();
						InputStream in = conn.getInputStream();
						// Writing to a .part file and renaming it afterwards means the final name
						// exists only for a completed download, which the exists check relies on.
						File part = new File(file.getPath() + ".part");
						FileOutputStream out = new FileOutputStream(part);
						byte[] buffer = new byte[4096];
						for (int len; (len = in.read(buffer)) != -1;) {
							out.write(buffer, 0, len);
						}
						out.close();
						in.close();
						part.renameTo(file);
					}
					conn.disconnect();
				}
				bitmap = BitmapFactory.decodeFile(file.getPath());
			}
		} catch (Exception e) {
			// Any failure, including the 10-second connect and 30-second read timeouts, is printed
			// and leaves the bitmap null.
			e.printStackTrace();
		}
		// Only successful decodes are stored, so a failed url is tried again on the next request.
		if (bitmap != null) {
			synchronized (memoryCache) {
				memoryCache.put(url, bitmap);
			}
		}
		return bitmap;
	}

	/** The image's own address: the url without its leading "class name-". */
	private static String address(String url) {
		// A prefix is stripped only when something comes before the first dash and that part has
		// neither "/" nor ":". For example, "Home-/sdcard/a.png" becomes "/sdcard/a.png", while
		// "/sdcard/a-b.png" is kept whole because the part before its dash holds a slash.
		int index = url.indexOf('-');
		if (index > 0 && !url.substring(0, index).contains("/") && !url.substring(0, index).contains(":")) {
			return url.substring(index + 1);
		}
		return url;
	}

	private static File cacheFile(String address) {
		// The directory is resolved from the current external storage location on every call.
		return new File(new File(Environment.getExternalStorageDirectory(), CACHE_DIR),
				Integer.toHexString(address.hashCode()));
	}

	private static void remember(String className, String url) {
		synchronized (CommonConstant.cacheImgUrlList) {
			List<String> urls = CommonConstant.cacheImgUrlList.get(className);
			// A page's first image creates its list. Entries are bare addresses without the page
			// prefix, each stored at most once.
			if (urls == null) {
				urls = new ArrayList<String>();
				CommonConstant.cacheImgUrlList.put(className, urls);
			}
			String address = address(url);
			if (!urls.contains(address)) {
				urls.add(address);
			}
		}
	}
}
