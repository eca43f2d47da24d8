// Stand-in for AMap's search services (com.amap.api.services, whose servers can't be had here): a bus
// station, by its name.
package com.amap.api.services.route;

public class BusStationItem {
	private final String name;

	BusStationItem(String name) {
		this.name = name;
	}

	public String getBusStationName() {
		return name;
	}
}
