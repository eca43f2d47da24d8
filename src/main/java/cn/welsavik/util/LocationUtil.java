/*
 * Gets one location fix synchronously and computes great-circle distances. getCurrentLocation
 * starts a LocationClient and registers a listener that writes into a shared two-element array and
 * counts down a latch. It then blocks the calling thread for up to LOCATE_TIMEOUT and stops the
 * client whatever the outcome. getDistatce applies the haversine formula with EARTH_RADIUS, and
 * getDistanceText formats its result in metres or kilometres.
 */
package cn.welsavik.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.text.DecimalFormat;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 类功能说明：定位与距离计算<br/>
 */
public class LocationUtil {

	// 地球半径（千米）
	private static final double EARTH_RADIUS = 6378.137;
	// 等待定位结果的最长时间（毫秒）
	private static final long LOCATE_TIMEOUT = 3000;

	/**
	 * 获取当前位置：启动一次定位并等待结果
	 * 
	 * @param context
	 * @return {纬度, 经度}；定位失败时为 {0, 0}
	 */
	public static double[] getCurrentLocation(Context context) {
		// Written by the listener and read after await returns; it stays {0, 0} when no usable fix
		// arrives in time.
		final double[] latlng = new double[] { 0, 0 };
		final CountDownLatch latch = new CountDownLatch(1);
		final LocationClient client = new LocationClient(context.getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("gcj02");
		client.setLocOption(option);
		final BDLocationListener listener = new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// A network-error result leaves the zeros but still releases the latch, so the
				// caller does not wait out the full timeout.
				if (location != null && location.getLocType() != BDLocation.TypeNetWorkException) {
					latlng[0] = location.getLatitude();
					latlng[1] = location.getLongitude();
				}
				latch.countDown();
			}

			@Override
			public void onReceivePoi(BDLocation location) {
			}
		};
		client.registerLocationListener(listener);
		client.start();
		client.requestLocation();
		try {
			// The result of await is ignored; success and timeout are told apart only by the
			// array's contents.
			latch.await(LOCATE_TIMEOUT, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so that callers can still see the interruption.
			Thread.currentThread().interrupt();
		} finally {
			// The listener is removed and the client stopped on every path, so a late fix cannot
			// write to the returned array through this client.
			client.unRegisterLocationListener(listener);
			client.stop();
		}
		return latlng;
	}

	/**
	 * 计算两点间的距离
	 * 
	 * @return 距离（千米，保留四位小数）
	 */
	public static double getDistatce(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);
		// s is the central angle in radians. Example: points 0.01 degrees of latitude apart on one
		// meridian give s of about 0.00017453, times 6378.137 gives about 1.1132 km.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		// Rounds to four decimal places, which is 0.1 m.
		return Math.round(s * 10000) / 10000.0;
	}

	/**
	 * 两点间距离的显示文字：不足一千米以米显示，如"350米"；否则以千米显示，如"2.50千米"
	 */
	public static String getDistanceText(double lat1, double lng1, double lat2, double lng2) {
		double distance = getDistatce(lat1, lng1, lat2, lng2);
		if (distance < 1) {
			// Example: 0.35 gives "350米"; 0.9996 also stays in this branch and gives "1000米".
			return Math.round(distance * 1000) + "米";
		}
		return new DecimalFormat("0.00").format(distance) + "千米";
	}

	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}
}
