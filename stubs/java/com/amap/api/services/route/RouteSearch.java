// Stand-in for AMap's search services (com.amap.api.services, whose servers can't be had here): the
// route search. It answers on the main thread, as the SDK does, with code 0 and one way of one step
// straight from the query's start to its end: a walk, a drive, or a ride on a bus line. A step's length
// is the great-circle distance; its time (in its text) is that length at a plain speed for the mode. Its
// road and stations are named after the table's places (core.Places) nearest the end and the start.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RouteSearch {
	/** Metres a second on foot, by car and by bus. */
	private static final float WALK_SPEED = 1.2f, DRIVE_SPEED = 11f, BUS_SPEED = 5.5f;
	/** Metres between two bus stations. */
	private static final float STATION_SPACING = 800f;

	private OnRouteSearchListener listener;

	/**
	 * The context is ignored in this stub; the real RouteSearch needs it to reach AMap's servers.
	 */
	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	public void calculateBusRouteAsyn(BusRouteQuery query) {
		final FromAndTo way = query.fromAndTo;
		post(new Runnable() {
			@Override
			public void run() {
				float distance = Places.distance(way.from, way.to);
				// The bus line's stops are made up here, unlike a real search: 3000 m gives 3000 /
				// 800 = 3.75, rounded to 4, less one, so 3 stations passed.
				RouteBusLineItem line = new RouteBusLineItem("公交（约" + minutes(distance, BUS_SPEED) + "分钟）",
						new BusStationItem(placeName(way.from)), new BusStationItem(placeName(way.to)),
						Math.max(0, Math.round(distance / STATION_SPACING) - 1), points(way));
				BusPath path = new BusPath(Collections.singletonList(new BusStep(null, line)));
				listener.onBusRouteSearched(new BusRouteResult(way.from, way.to, Collections.singletonList(path)), 0);
			}
		});
	}

	public void calculateDriveRouteAsyn(DriveRouteQuery query) {
		final FromAndTo way = query.fromAndTo;
		post(new Runnable() {
			@Override
			public void run() {
				float distance = Places.distance(way.from, way.to);
				DriveStep step = new DriveStep(road(way.to), "直行", distance,
						"驾车" + Math.round(distance) + "米，约" + minutes(distance, DRIVE_SPEED) + "分钟", points(way));
				DrivePath path = new DrivePath(Collections.singletonList(step));
				listener.onDriveRouteSearched(new DriveRouteResult(way.from, way.to, Collections.singletonList(path)), 0);
			}
		});
	}

	public void calculateWalkRouteAsyn(WalkRouteQuery query) {
		final FromAndTo way = query.fromAndTo;
		post(new Runnable() {
			@Override
			public void run() {
				float distance = Places.distance(way.from, way.to);
				WalkStep step = new WalkStep(road(way.to), "直行", distance,
						"步行" + Math.round(distance) + "米，约" + minutes(distance, WALK_SPEED) + "分钟", points(way));
				WalkPath path = new WalkPath(Collections.singletonList(step));
				listener.onWalkRouteSearched(new WalkRouteResult(way.from, way.to, Collections.singletonList(path)), 0);
			}
		});
	}

	private static void post(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}

	private static long minutes(float distance, float speed) {
		// The times are made up here, unlike the real search's: 1000 m on foot is 1000 / 1.2 / 60
		// ≈ 13.9, so 14 minutes, and anything rounding to 0 still reads 1.
		return Math.max(1, Math.round(distance / speed / 60));
	}

	private static List<LatLonPoint> points(FromAndTo way) {
		return Arrays.asList(way.from, way.to);
	}

	private static Places.Place nearest(LatLonPoint point) {
		return Places.nearest(point, Double.MAX_VALUE);
	}

	private static String placeName(LatLonPoint point) {
		return nearest(point).name;
	}

	private static String road(LatLonPoint point) {
		return nearest(point).street;
	}

	public static class FromAndTo {
		final LatLonPoint from;
		final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	/** A bus route's question; the mode, the city and the night-bus flag are taken as they are given. */
	public static class BusRouteQuery {
		final FromAndTo fromAndTo;

		public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
			this.fromAndTo = fromAndTo;
		}
	}

	/** A drive's question; the mode, the points to pass and the areas and road to avoid are taken as they are given. */
	public static class DriveRouteQuery {
		final FromAndTo fromAndTo;

		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedBy,
				List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
			this.fromAndTo = fromAndTo;
		}
	}

	/** A walk's question; the mode is taken as it is given. */
	public static class WalkRouteQuery {
		final FromAndTo fromAndTo;

		public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
			this.fromAndTo = fromAndTo;
		}
	}

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);
	}
}
