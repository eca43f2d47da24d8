// Stand-in for AMap's search services (com.amap.api.services, whose servers can't be had here): the
// answer to a bus route search: its start, its end and the ways found.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class BusRouteResult extends RouteResult {
	private final List<BusPath> paths;

	BusRouteResult(LatLonPoint start, LatLonPoint target, List<BusPath> paths) {
		super(start, target);
		this.paths = paths;
	}

	public List<BusPath> getPaths() {
		return paths;
	}
}
