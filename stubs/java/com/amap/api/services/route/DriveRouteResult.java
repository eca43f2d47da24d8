// Stand-in for AMap's search services (com.amap.api.services, whose servers can't be had here): the
// answer to a drive route search: its start, its end and the ways found.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class DriveRouteResult extends RouteResult {
	private final List<DrivePath> paths;

	DriveRouteResult(LatLonPoint start, LatLonPoint target, List<DrivePath> paths) {
		super(start, target);
		this.paths = paths;
	}

	public List<DrivePath> getPaths() {
		return paths;
	}
}
