/*
 * Converts a map-display coordinate into the point type the map search library takes, copying
 * latitude and longitude unchanged.
 */
package cn.welsavik.util.map;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/**
 * 类功能说明：高德地图的坐标转换<br/>
 */
public class AMapUtil {

	/**
	 * 地图坐标转为搜索坐标
	 */
	public static LatLonPoint convertToLatLonPoint(LatLng latlon) {
		return new LatLonPoint(latlon.latitude, latlon.longitude);
	}
}
