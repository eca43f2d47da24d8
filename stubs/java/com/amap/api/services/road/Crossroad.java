// Stand-in for AMap's search services (com.amap.api.services, whose servers can't be had here): a
// crossroad near a place, named by its first road.
package com.amap.api.services.road;

public class Crossroad {
	private final String firstRoadName;

	public Crossroad(String firstRoadName) {
		this.firstRoadName = firstRoadName;
	}

	public String getFirstRoadName() {
		return firstRoadName;
	}
}
