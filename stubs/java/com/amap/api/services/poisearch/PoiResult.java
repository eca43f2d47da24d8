// Stand-in for AMap's search services (com.amap.api.services, whose servers can't be had here): one
// page of a keyword search's answer: the question, the number of pages and this page's places.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.List;

public class PoiResult {
	private final PoiSearch.Query query;
	private final int pageCount;
	private final List<PoiItem> pois;

	PoiResult(PoiSearch.Query query, int pageCount, List<PoiItem> pois) {
		this.query = query;
		this.pageCount = pageCount;
		this.pois = pois;
	}

	public PoiSearch.Query getQuery() {
		return query;
	}

	public int getPageCount() {
		return pageCount;
	}

	public List<PoiItem> getPois() {
		return pois;
	}
}
