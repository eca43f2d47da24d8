// Stand-in for the AMap search SDK's PoiItemDetail (a POI with its details), which the served search jar
// no longer has; the app names it only as a parameter type.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

public class PoiItemDetail extends PoiItem {
	public PoiItemDetail(String id, LatLonPoint point, String title, String snippet) {
		super(id, point, title, snippet);
	}
}
