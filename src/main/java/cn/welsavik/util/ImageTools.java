/*
 * Loads, resizes, rounds and saves bitmaps, and maps image Uris to file paths. Decoding goes
 * through getSmallBitmap, which reads only the image bounds first, picks a sample size with
 * calculateInSampleSize, and then decodes. loadImgThumbnail and createImageThumbnail follow that
 * with zoomBitmap to reach an exact or a maximum size. Path lookups for content Uris share
 * queryImagePath, which reads the media store's DATA column, while getImage downloads raw bytes
 * over HttpURLConnection. All methods are static and keep no state.
 */
package cn.welsavik.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 类功能说明：图片的读取、缩放、圆角与保存<br/>
 */
public class ImageTools {

	/**
	 * 按宽高缩放图片
	 * 
	 * @return 缩放后的图片；bitmap为null时返回null
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		// A null bitmap or a non-positive target returns the input unchanged instead of building a
		// zero-size bitmap.
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Each axis is scaled on its own, so the aspect ratio is not kept: 200x100 to 50x50 uses
		// factors 0.25 and 0.5.
		matrix.postScale((float) width / w, (float) height / h);
		// With filtering on, the result is a new bitmap; the source is left as it is and not
		// recycled.
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	}

	/**
	 * 圆角图片
	 * 
	 * @param roundPx 圆角半径（像素）
	 */
	public static Bitmap getRoundedCornerBitmap(Context context, Bitmap bitmap, float roundPx) {
		if (bitmap == null) {
			return null;
		}
		// ARGB_8888 keeps an alpha channel so the cut-off corners can stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		// The rounded rectangle is drawn first as an opaque mask; its color matters only through
		// its alpha.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		// SRC_IN keeps source pixels only where the mask was drawn, so the picture shows inside
		// the rounded shape and the corners stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 保存图片到SD卡（PNG）
	 * 
	 * @param path 目录
	 * @param photoName 文件名
	 * @return 保存的文件；失败时返回null
	 */
	public static File savePhotoToSDCard(Bitmap photoBitmap, String path, String photoName) {
		if (photoBitmap == null) {
			return null;
		}
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File photoFile = new File(path, photoName);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(photoFile);
			// PNG is lossless, so the encoder ignores the quality value 100.
			photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			return photoFile;
		} catch (IOException e) {
			e.printStackTrace();
			// The partly written file is removed so that a failed save leaves nothing behind.
			photoFile.delete();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 从SD卡读取图片，按宽高采样
	 * 
	 * @return 图片；文件不存在时返回null
	 */
	public static Bitmap getPhotoFromSDCard(String path, int width, int height) {
		// isNull also treats the text "null" as a missing path.
		if (StringUtil.isNull(path) || !new File(path).exists()) {
			return null;
		}
		return getSmallBitmap(path, width, height);
	}

	/**
	 * 删除目录中的图片文件
	 */
	public static void deleteAllPhoto(String path) {
		File dir = new File(path);
		// listFiles gives null when path is not a readable directory; only plain files are
		// deleted, whatever their extension, and subdirectories are left alone.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile()) {
				file.delete();
			}
		}
	}

	/**
	 * 删除指定目录下的指定图片
	 */
	public static void deletePhotoAtPathAndName(String path, String fileName) {
		File file = new File(path, fileName);
		if (file.exists() && file.isFile()) {
			file.delete();
		}
	}

	/**
	 * 计算采样率：使解码后的宽高不小于要求的宽高
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// Example: a 4000x3000 image requested at 1000x1000 gives heightRatio round(3)=3 and
		// widthRatio round(4)=4, and the smaller, 3, is used; BitmapFactory may round the value it
		// applies down to a power of two.
		if (reqWidth > 0 && reqHeight > 0 && (height > reqHeight || width > reqWidth)) {
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		// When the bounds were not read and outWidth/outHeight are not positive, the condition
		// above is false and the result stays 1.
		return inSampleSize < 1 ? 1 : inSampleSize;
	}

	/**
	 * 按宽高采样读取图片，节省内存
	 */
	public static Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight and returns no pixels, so no bitmap
		// memory is taken.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		// Must be reset before the second decode, or it would again return only the bounds and no
		// bitmap.
		options.inJustDecodeBounds = false;
		// Null when the file cannot be decoded.
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * 读取图片的缩略图（缩放到给定宽高）
	 */
	public static Bitmap loadImgThumbnail(String filePath, int w, int h) {
		Bitmap bitmap = getSmallBitmap(filePath, w, h);
		// getSmallBitmap keeps the aspect ratio at roughly the requested size; zoomBitmap then
		// stretches it to exactly w by h, so the ratio may change.
		return zoomBitmap(bitmap, w, h);
	}

	/**
	 * 从媒体库读取图片的系统缩略图
	 * 
	 * @param imgName 图片文件名
	 * @param kind MediaStore.Images.Thumbnails.MINI_KIND 或 MICRO_KIND
	 * @return 缩略图；媒体库中没有时返回null
	 */
	public static Bitmap loadImgThumbnail(Activity context, String imgName, int kind) {
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;
		try {
			// Images are matched by display name; when several share it, the first row's id is
			// used.
			cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media._ID },
					MediaStore.Images.Media.DISPLAY_NAME + "=?", new String[] { imgName }, null);
			if (cursor != null && cursor.moveToFirst()) {
				long id = cursor.getLong(0);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inDither = false;
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				return MediaStore.Images.Thumbnails.getThumbnail(cr, id, kind, options);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * 生成压缩的图片文件：按宽高采样、缩放并以给定质量存为JPEG
	 * 
	 * @param largeImagePath 原图路径
	 * @param thumbfilePath 压缩图路径
	 * @param width 最大宽度
	 * @param height 最大高度
	 * @param quality 压缩质量(0-100)
	 */
	public static void createImageThumbnail(Context context, String largeImagePath, String thumbfilePath,
			int width, int height, int quality) throws IOException {
		Bitmap bitmap = getSmallBitmap(largeImagePath, width, height);
		if (bitmap == null) {
			throw new IOException("不能读取图片：" + largeImagePath);
		}
		// 超出宽高时按比例缩小
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		if (scale < 1) {
			bitmap = zoomBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale));
		}
		File thumbFile = new File(thumbfilePath);
		// getParentFile is null for a bare file name, which is written relative to the current
		// directory.
		if (thumbFile.getParentFile() != null && !thumbFile.getParentFile().exists()) {
			thumbFile.getParentFile().mkdirs();
		}
		// Opened outside the try, so a failed open leaves nothing to close, while the finally
		// closes the stream even if compress throws.
		FileOutputStream out = new FileOutputStream(thumbFile);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
		} finally {
			out.close();
		}
	}

	/**
	 * 文件名（路径最后一个"/"之后的部分）
	 */
	public static String getFileName(String filePath) {
		if (StringUtil.isNull(filePath)) {
			return "";
		}
		// lastIndexOf gives -1 when there is no separator, so the +1 makes the whole string the
		// name.
		return filePath.substring(filePath.lastIndexOf(File.separator) + 1);
	}

	/**
	 * 是否是图片文件（按扩展名：jpg、jpeg、png、gif、bmp）
	 */
	public static boolean JudgeImageForm(String filePath) {
		if (StringUtil.isNull(filePath) || filePath.lastIndexOf('.') < 0) {
			return false;
		}
		// Only the text after the last dot is checked, case-insensitively: "a.JPG" passes,
		// "a.jpg.txt" does not.
		String ext = filePath.substring(filePath.lastIndexOf('.') + 1).toLowerCase();
		return ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif")
				|| ext.equals("bmp");
	}

	/**
	 * 非标准的file://地址（指向SD卡）转为文件路径
	 * 
	 * @return 文件路径；不是SD卡上的file://地址时返回null
	 */
	public static String getAbsolutePathFromNoStandardUri(Uri mUri) {
		if (mUri == null) {
			return null;
		}
		// Uri.decode undoes percent-encoding so that paths with spaces or non-ASCII names match
		// the prefixes and come back usable.
		String mUriString = Uri.decode(mUri.toString());
		String sdcard = Environment.getExternalStorageDirectory().getPath();
		// pre1 uses the device's real external storage path, while pre2 and pre3 are two fixed
		// spellings; all three are mapped onto the real storage directory.
		String pre1 = "file://" + sdcard + File.separator;
		String pre2 = "file:///sdcard" + File.separator;
		String pre3 = "file:///mnt/sdcard" + File.separator;
		if (mUriString.startsWith(pre1)) {
			return sdcard + File.separator + mUriString.substring(pre1.length());
		} else if (mUriString.startsWith(pre2)) {
			return sdcard + File.separator + mUriString.substring(pre2.length());
		} else if (mUriString.startsWith(pre3)) {
			return sdcard + File.separator + mUriString.substring(pre3.length());
		}
		return null;
	}

	/**
	 * 标准的媒体库地址(content://)转为图片文件路径
	 */
	public static String getAbsoluteImagePath(Activity context, Uri uri) {
		return queryImagePath(context, uri);
	}

	/**
	 * 地址转为文件路径：content://查媒体库，file://取其路径
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// A file Uri already carries the path; any other scheme is looked up in the media store.
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return queryImagePath(context, uri);
	}

	private static String queryImagePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, proj, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				// getColumnIndexOrThrow throws IllegalArgumentException when the provider has no
				// DATA column; the catch below turns that into a null result.
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * 下载网络图片
	 * 
	 * @return 图片数据；失败时返回空数组
	 */
	public static byte[] getImage(String path) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(path).openConnection();
			// Connecting may take 5 s and each read 10 s.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("GET");
			// A non-200 status gives an empty array, the same as a failure, so callers check the
			// length rather than null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return new byte[0];
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return new byte[0];
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
