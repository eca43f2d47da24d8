// Stand-in for the AMap SDK's route overlay base (com.amap.api.maps.overlay.RouteOverlay, not in the
// served 3dmap jar): puts a route's start/end and step markers and lines on an AMap, removes them again
// and zooms the camera to them. The subclasses say which steps and colours a route type draws.
package com.amap.api.maps.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public abstract class RouteOverlay {
	protected AMap mAMap;
	protected LatLng startPoint;
	protected LatLng endPoint;
	protected Marker startMarker;
	protected Marker endMarker;
	private final List<Marker> stepMarkers = new ArrayList<Marker>();
	private final List<Polyline> lines = new ArrayList<Polyline>();
	private final List<LatLng> points = new ArrayList<LatLng>();

	public RouteOverlay(Context context, AMap amap, LatLonPoint start, LatLonPoint end) {
		mAMap = amap;
		startPoint = toLatLng(start);
		endPoint = toLatLng(end);
	}

	/** Draws the route's steps, then the start and end markers. */
	public void addToMap() {
		addSteps();
		addStartAndEndMarker();
	}

	protected abstract void addSteps();

	public void removeFromMap() {
		if (startMarker != null) {
			startMarker.remove();
		}
		if (endMarker != null) {
			endMarker.remove();
		}
		for (Marker marker : stepMarkers) {
			marker.remove();
		}
		for (Polyline line : lines) {
			line.remove();
		}
		stepMarkers.clear();
		lines.clear();
		points.clear();
	}

	public void zoomToSpan() {
		if (startPoint != null && endPoint != null) {
			mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(getLatLngBounds(), 50));
		}
	}

	protected LatLngBounds getLatLngBounds() {
		LatLngBounds.Builder builder = LatLngBounds.builder();
		builder.include(startPoint);
		builder.include(endPoint);
		for (LatLng point : points) {
			builder.include(point);
		}
		return builder.build();
	}

	protected void addStartAndEndMarker() {
		startMarker = mAMap.addMarker(new MarkerOptions().position(startPoint)
				.icon(getStartBitmapDescriptor()).title("起点"));
		endMarker = mAMap.addMarker(new MarkerOptions().position(endPoint)
				.icon(getEndBitmapDescriptor()).title("终点"));
	}

	/** A marker at a step's first point, titled with the step's text. */
	protected void addStepMarker(List<LatLonPoint> polyline, BitmapDescriptor icon, String title) {
		if (polyline != null && !polyline.isEmpty()) {
			Marker marker = mAMap.addMarker(new MarkerOptions().position(toLatLng(polyline.get(0)))
					.icon(icon).title(title));
			if (marker != null) {
				stepMarkers.add(marker);
			}
		}
	}

	protected void addLine(List<LatLonPoint> polyline, int color) {
		List<LatLng> linePoints = new ArrayList<LatLng>();
		if (polyline != null) {
			for (LatLonPoint point : polyline) {
				linePoints.add(toLatLng(point));
			}
		}
		drawLine(linePoints, color);
	}

	protected void drawLine(List<LatLng> linePoints, int color) {
		if (linePoints.size() < 2) {
			return;
		}
		points.addAll(linePoints);
		Polyline line = mAMap.addPolyline(new PolylineOptions().addAll(linePoints)
				.color(color).width(getBuslineWidth()));
		if (line != null) {
			lines.add(line);
		}
	}

	protected static LatLng toLatLng(LatLonPoint point) {
		return point == null ? null : new LatLng(point.getLatitude(), point.getLongitude());
	}

	/**
	 * Here this is a plain green pin, whereas the AMap SDK's overlay draws its own start image.
	 */
	protected BitmapDescriptor getStartBitmapDescriptor() {
		return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN);
	}

	protected BitmapDescriptor getEndBitmapDescriptor() {
		return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
	}

	protected BitmapDescriptor getBusBitmapDescriptor() {
		return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE);
	}

	protected BitmapDescriptor getWalkBitmapDescriptor() {
		return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE);
	}

	protected BitmapDescriptor getDriveBitmapDescriptor() {
		return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_VIOLET);
	}

	protected int getBusColor() {
		return Color.parseColor("#537edc");
	}

	protected int getWalkColor() {
		return Color.parseColor("#6db74d");
	}

	protected int getDriveColor() {
		return Color.parseColor("#537edc");
	}

	protected float getBuslineWidth() {
		return 18f;
	}
}
