// Stand-in for AMap's search services (com.amap.api.services, whose servers can't be had here): what
// every route search's answer holds: the start and the end it was asked for.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

public class RouteResult {
	private final LatLonPoint start;
	private final LatLonPoint target;

	RouteResult(LatLonPoint start, LatLonPoint target) {
		this.start = start;
		this.target = target;
	}

	public LatLonPoint getStartPos() {
		return start;
	}

	public LatLonPoint getTargetPos() {
		return target;
	}
}
