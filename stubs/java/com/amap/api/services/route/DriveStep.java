// Stand-in for AMap's search services (com.amap.api.services, whose servers can't be had here): one
// step of a drive route.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class DriveStep extends RouteStep {
	DriveStep(String road, String action, float distance, String instruction, List<LatLonPoint> polyline) {
		super(road, action, distance, instruction, polyline);
	}
}
