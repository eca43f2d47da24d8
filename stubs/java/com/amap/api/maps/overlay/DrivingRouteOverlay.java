// Stand-in for the AMap SDK's driving route overlay (not in the served 3dmap jar): draws a DrivePath's
// steps on an AMap as lines, with a marker where each step starts.
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

public class DrivingRouteOverlay extends RouteOverlay {
	private final DrivePath drivePath;

	public DrivingRouteOverlay(Context context, AMap amap, DrivePath drivePath, LatLonPoint start, LatLonPoint end) {
		super(context, amap, start, end);
		this.drivePath = drivePath;
	}

	@Override
	protected void addSteps() {
		for (DriveStep step : drivePath.getSteps()) {
			addLine(step.getPolyline(), getDriveColor());
			addStepMarker(step.getPolyline(), getDriveBitmapDescriptor(), step.getInstruction());
		}
	}
}
