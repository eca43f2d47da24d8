// Stand-in for the AMap SDK's bus route overlay (not in the served 3dmap jar): draws a BusPath's walk
// segments and bus lines on an AMap, joining consecutive segments, with a marker where each starts.
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.WalkStep;

import java.util.Arrays;
import java.util.List;

public class BusRouteOverlay extends RouteOverlay {
	private final BusPath busPath;
	private LatLng lastPoint;

	public BusRouteOverlay(Context context, AMap amap, BusPath busPath, LatLonPoint start, LatLonPoint end) {
		super(context, amap, start, end);
		this.busPath = busPath;
	}

	@Override
	protected void addSteps() {
		lastPoint = startPoint;
		for (BusStep step : busPath.getSteps()) {
			if (step.getWalk() != null && step.getWalk().getSteps() != null) {
				for (WalkStep walkStep : step.getWalk().getSteps()) {
					addSegment(walkStep.getPolyline(), getWalkColor());
				}
				if (!step.getWalk().getSteps().isEmpty()) {
					addStepMarker(step.getWalk().getSteps().get(0).getPolyline(), getWalkBitmapDescriptor(),
							step.getWalk().getSteps().get(0).getInstruction());
				}
			}
			RouteBusLineItem busLine = step.getBusLine();
			if (busLine != null) {
				addSegment(busLine.getPolyline(), getBusColor());
				addStepMarker(busLine.getPolyline(), getBusBitmapDescriptor(), busLine.getBusLineName());
			}
		}
		if (lastPoint != null && endPoint != null) {
			drawLineArrow(lastPoint, endPoint);
		}
	}

	private void addSegment(List<LatLonPoint> polyline, int color) {
		if (polyline == null || polyline.isEmpty()) {
			return;
		}
		if (lastPoint != null) {
			drawLineArrow(lastPoint, toLatLng(polyline.get(0)));
		}
		addLine(polyline, color);
		lastPoint = toLatLng(polyline.get(polyline.size() - 1));
	}

	/** Joins the end of one segment to the start of the next. */
	public void drawLineArrow(LatLng from, LatLng to) {
		if (!from.equals(to)) {
			drawLine(Arrays.asList(from, to), getWalkColor());
		}
	}
}
