// Stand-in for the AMap SDK's walking route overlay (not in the served 3dmap jar): draws a WalkPath's
// steps on an AMap as lines, with a marker where each step starts.
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

public class WalkRouteOverlay extends RouteOverlay {
	private final WalkPath walkPath;

	public WalkRouteOverlay(Context context, AMap amap, WalkPath walkPath, LatLonPoint start, LatLonPoint end) {
		super(context, amap, start, end);
		this.walkPath = walkPath;
	}

	@Override
	protected void addSteps() {
		for (WalkStep step : walkPath.getSteps()) {
			addLine(step.getPolyline(), getWalkColor());
			addStepMarker(step.getPolyline(), getWalkBitmapDescriptor(), step.getInstruction());
		}
	}
}
