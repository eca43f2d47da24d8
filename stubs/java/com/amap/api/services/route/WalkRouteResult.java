// Stand-in for AMap's search services (com.amap.api.services, whose servers can't be had here): the
// answer to a walk route search: its start, its end and the ways found.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class WalkRouteResult extends RouteResult {
	private final List<WalkPath> paths;

	WalkRouteResult(LatLonPoint start, LatLonPoint target, List<WalkPath> paths) {
		super(start, target);
		this.paths = paths;
	}

	public List<WalkPath> getPaths() {
		return paths;
	}
}
