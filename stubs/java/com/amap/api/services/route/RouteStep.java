// Stand-in for AMap's search services (com.amap.api.services, whose servers can't be had here): one
// step of a walk or a drive: its road, direction (action), length in metres, text and line of points.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class RouteStep {
	private final String road;
	private final String action;
	private final float distance;
	private final String instruction;
	private final List<LatLonPoint> polyline;

	RouteStep(String road, String action, float distance, String instruction, List<LatLonPoint> polyline) {
		this.road = road;
		this.action = action;
		this.distance = distance;
		this.instruction = instruction;
		this.polyline = polyline;
	}

	public String getRoad() {
		return road;
	}

	public String getAction() {
		return action;
	}

	public float getDistance() {
		return distance;
	}

	public String getInstruction() {
		return instruction;
	}

	public List<LatLonPoint> getPolyline() {
		return polyline;
	}
}
