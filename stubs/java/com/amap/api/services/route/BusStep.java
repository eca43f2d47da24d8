// Stand-in for AMap's search services (com.amap.api.services, whose servers can't be had here): one
// step of a bus route: a walk (none when the step starts on the bus) and a bus line.
package com.amap.api.services.route;

public class BusStep {
	private final RouteBusWalkItem walk;
	private final RouteBusLineItem busLine;

	BusStep(RouteBusWalkItem walk, RouteBusLineItem busLine) {
		this.walk = walk;
		this.busLine = busLine;
	}

	public RouteBusWalkItem getWalk() {
		return walk;
	}

	public RouteBusLineItem getBusLine() {
		return busLine;
	}
}
