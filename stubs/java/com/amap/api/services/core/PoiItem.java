// Stand-in for AMap's search services (com.amap.api.services, whose servers can't be had here): a place a
// keyword search found, with its name (title) and address (snippet).
package com.amap.api.services.core;

public class PoiItem {
	private final LatLonPoint point;
	private final String title;
	private final String snippet;

	/**
	 * There is no POI id here, whereas AMap's PoiItem constructor takes the id first.
	 */
	public PoiItem(LatLonPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
