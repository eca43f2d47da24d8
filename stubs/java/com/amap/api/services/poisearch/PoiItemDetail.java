// Stand-in for AMap's search services (com.amap.api.services, whose servers can't be had here): a place
// with its details, the form of a POI-detail answer; the app names it only in its listener.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

public class PoiItemDetail extends PoiItem {
	public PoiItemDetail(LatLonPoint point, String title, String snippet) {
		super(point, title, snippet);
	}
}
