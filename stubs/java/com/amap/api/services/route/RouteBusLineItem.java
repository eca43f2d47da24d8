// Stand-in for AMap's search services (com.amap.api.services, whose servers can't be had here): the
// ride on one bus line in a bus route: the line's name, where one gets on and off, the stations passed
// between and the line of points ridden.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class RouteBusLineItem {
	private final String busLineName;
	private final BusStationItem departure;
	private final BusStationItem arrival;
	private final int passStationNum;
	private final List<LatLonPoint> polyline;

	RouteBusLineItem(String busLineName, BusStationItem departure, BusStationItem arrival, int passStationNum,
			List<LatLonPoint> polyline) {
		this.busLineName = busLineName;
		this.departure = departure;
		this.arrival = arrival;
		this.passStationNum = passStationNum;
		this.polyline = polyline;
	}

	public String getBusLineName() {
		return busLineName;
	}

	public BusStationItem getDepartureBusStation() {
		return departure;
	}

	public BusStationItem getArrivalBusStation() {
		return arrival;
	}

	public int getPassStationNum() {
		return passStationNum;
	}

	public List<LatLonPoint> getPolyline() {
		return polyline;
	}
}
