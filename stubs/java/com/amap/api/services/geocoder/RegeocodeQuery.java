// Stand-in for AMap's search services (com.amap.api.services, whose servers can't be had here): a
// point-to-address question: the point and the radius in metres to look within. The coordinate type is
// taken as it is given (the app gives AMap's own, GeocodeSearch.AMAP).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
	final LatLonPoint point;
	final float radius;

	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
		this.radius = radius;
	}
}
