/*
 * Builds Intents for the camera, the gallery, cropping and phone calls, and wraps a few system
 * services: clearing notifications, reading and toggling GPS, rescanning media, and comparing the
 * chosen city with the located one from SharedPreferences. The Intent builders only construct
 * Intents, and callers start them. Nothing is kept between calls.
 */
package cn.welsavik.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 类功能说明：系统功能的调用（相机、相册、裁剪、电话、通知、GPS、媒体库）<br/>
 */
public class NoticeUtil {

	/**
	 * 拍照的Intent：照片写入给定文件
	 */
	public static Intent intoCameras(File file) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the full-size photo to this file Uri instead of
		// returning a small bitmap in the result.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return intent;
	}

	/**
	 * 从系统相册选取图片的Intent
	 */
	public static Intent intoAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		return intent;
	}

	/**
	 * 裁剪图片的Intent
	 * 
	 * @param context
	 * @param savePath 裁剪结果的保存路径
	 * @param width 裁剪宽度（像素）
	 * @param height 裁剪高度（像素）
	 * @param imagePath 被裁剪图片的路径
	 */
	public static Intent intoCropImageView(Context context, String savePath, int width, int height,
			String imagePath) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(imagePath)), "image/*");
		intent.putExtra("crop", "true");
		// aspectX/aspectY set the crop box ratio and outputX/outputY the result's pixel size: 300
		// and 200 give a 3:2 box and a 300x200 image.
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("scale", true);
		// With return-data false, the cropped image is written to savePath through EXTRA_OUTPUT
		// rather than passed back in the result Intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(savePath)));
		intent.putExtra("outputFormat", "PNG");
		return intent;
	}

	/**
	 * 拨打电话的Intent
	 */
	public static Intent callPhone(String phone) {
		// ACTION_CALL places the call directly and needs the CALL_PHONE permission.
		return new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
	}

	/**
	 * 清空本应用的通知消息
	 */
	public static void emptyNotificationMessage(Context context) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null) {
			// cancelAll removes only notifications posted by this app.
			manager.cancelAll();
		}
	}

	/**
	 * GPS是否已打开
	 */
	public static boolean isGPSEnable(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider is checked; network location does not count.
		return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * 切换系统GPS的开关（通过系统设置的电源控件广播，开则关、关则开）
	 */
	public static void setGpsHelper(Context context) {
		Intent gpsIntent = new Intent();
		gpsIntent.setClassName("com.android.settings",
				"com.android.settings.widget.SettingsAppWidgetProvider");
		gpsIntent.addCategory("android.intent.category.ALTERNATIVE");
		gpsIntent.setData(Uri.parse("custom:3"));
		// The broadcast names no target state, so whether GPS ends up on or off depends on its
		// current state; isGPSEnable tells which.
		context.sendBroadcast(gpsIntent);
	}

	/**
	 * 通知媒体库重新扫描外部存储，使新存或删除的图片在相册中更新
	 */
	public static void updataMedia(Context context) {
		// Asks for a scan of the external storage root rather than of a single file.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.fromFile(Environment.getExternalStorageDirectory()));
		context.sendBroadcast(intent);
	}

	/**
	 * 是否已切换到与定位城市不同的城市
	 * 
	 * @param context
	 * @param isLocation 调用方传入false：按"切换城市"页保存的城市判断
	 * @return 键"is_map"下的Map：isSwitch("true"/"false")、switchCityName、locationCityName
	 */
	public static Map<String, Object> isSwitchCity(Context context, boolean isLocation) {
		SharedPreferences switchPreferences = context.getSharedPreferences("switch_title", 0);
		SharedPreferences locationPreferences = context.getSharedPreferences("location_title", 0);
		// Both names are trimmed so that surrounding spaces do not make them differ.
		String switchCity = switchPreferences.getString("switch_city_name", "").trim();
		String locationCity = locationPreferences.getString("location_city", "").trim();
		// With isLocation true the switched city is the located one, so isSwitch always comes out
		// false.
		if (isLocation) {
			switchCity = locationCity;
		}
		// Example: a saved switch city "Shanghai" with a located city "Beijing" gives "true"; an
		// empty switch name gives "false" whatever the location.
		boolean isSwitch = !StringUtil.isNull(switchCity) && !switchCity.equals(locationCity);
		Map<String, Object> isMap = new HashMap<String, Object>();
		// Stored as the strings "true"/"false", not as a Boolean, so callers compare text.
		isMap.put("isSwitch", String.valueOf(isSwitch));
		isMap.put("switchCityName", switchCity);
		isMap.put("locationCityName", locationCity);
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("is_map", isMap);
		return result;
	}
}
