/*
 * Reads every image from the external media store and groups them by folder into ImageBucket
 * objects, attaching thumbnail paths from a second query. One shared instance keeps the result.
 * init must be called with a context first, because the queries use its ContentResolver.
 * getImagesBucketList rebuilds only when asked to, or when nothing has been built for the current
 * resolver.
 */
package cn.welsavik.util.localPic;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 类功能说明：从媒体库读取设备上的图片，按文件夹分组<br/>
 */
public class AlbumHelper {

	private static AlbumHelper instance;
	private ContentResolver cr;
	// 图片ID -> 缩略图路径
	private HashMap<Integer, String> thumbnailList = new HashMap<Integer, String>();
	// 文件夹ID -> 文件夹
	private LinkedHashMap<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
	// 是否已读取过
	private boolean hasBuildImagesBucketList = false;

	private AlbumHelper() {
	}

	/**
	 * Synchronized so that concurrent first calls still create a single instance. The other
	 * methods are not synchronized.
	 */
	public synchronized static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	/**
	 * 初始化
	 */
	public void init(Context context) {
		ContentResolver resolver = context.getContentResolver();
		// A different resolver clears the built flag, so the next list call queries again. The
		// same resolver keeps the cached result.
		if (cr != resolver) {
			// 换了应用上下文时重新读取
			cr = resolver;
			hasBuildImagesBucketList = false;
		}
	}

	/**
	 * 读取缩略图路径
	 */
	private void getThumbnail() {
		thumbnailList.clear();
		// Maps each image id to its thumbnail file. Images with no thumbnail row get no entry and
		// end up with a null thumbnailPath.
		Cursor cur = cr.query(Thumbnails.EXTERNAL_CONTENT_URI,
				new String[] { Thumbnails.IMAGE_ID, Thumbnails.DATA }, null, null, null);
		// A null cursor leaves the thumbnail map empty.
		if (cur == null) {
			return;
		}
		try {
			while (cur.moveToNext()) {
				thumbnailList.put(cur.getInt(0), cur.getString(1));
			}
		} finally {
			cur.close();
		}
	}

	/**
	 * 读取全部图片并按文件夹分组
	 */
	private void buildImagesBucketList() {
		bucketList.clear();
		getThumbnail();
		String[] columns = new String[] { Media._ID, Media.BUCKET_ID, Media.DATA, Media.BUCKET_DISPLAY_NAME };
		// Results come newest first by date added. Each folder's image list follows that order,
		// and so does the folder order, which the LinkedHashMap keeps by first appearance.
		Cursor cur = cr.query(Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cur != null) {
			try {
				while (cur.moveToNext()) {
					int id = cur.getInt(0);
					String bucketId = cur.getString(1);
					String path = cur.getString(2);
					String bucketName = cur.getString(3);
					// Buckets are keyed by the media store's folder id. The folder name is taken
					// from the first image seen for that folder.
					ImageBucket bucket = bucketList.get(bucketId);
					if (bucket == null) {
						bucket = new ImageBucket();
						bucket.imageList = new ArrayList<ImageItem>();
						bucket.bucketName = bucketName;
						bucketList.put(bucketId, bucket);
					}
					ImageItem imageItem = new ImageItem();
					imageItem.imageId = id;
					imageItem.imagePath = path;
					imageItem.thumbnailPath = thumbnailList.get(id);
					bucket.imageList.add(imageItem);
					bucket.count++;
				}
			} finally {
				cur.close();
			}
		}
		// Set even when the query returned no cursor, so an empty result stays cached until a
		// refresh.
		hasBuildImagesBucketList = true;
	}

	/**
	 * 取得图片文件夹列表
	 * 
	 * @param refresh true 重新读取媒体库
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		// Returns a new list each call, but the ImageBucket objects inside are the shared ones.
		return new ArrayList<ImageBucket>(bucketList.values());
	}
}
