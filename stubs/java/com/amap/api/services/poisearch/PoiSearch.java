// Stand-in for AMap's search services (com.amap.api.services, whose servers can't be had here): the
// keyword search. It answers on the main thread, as the SDK does, with code 0 and the query's page of the
// table's places (core.Places) within the bound whose name holds the keyword, nearest first.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
	private final Query query;
	private OnPoiSearchListener listener;
	private SearchBound bound;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public void searchPOIAsyn() {
		final int pageNum = query.pageNum;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// setBound must be called first here, whereas AMap's PoiSearch with no bound
				// searches the query's city.
				List<Places.Place> found = Places.near(bound.center, bound.radius, query.keyword);
				List<PoiItem> page = new ArrayList<PoiItem>();
				for (int i = pageNum * query.pageSize; i < found.size() && page.size() < query.pageSize; i++) {
					Places.Place place = found.get(i);
					page.add(new PoiItem(place.point, place.name, place.address()));
				}
				int pageCount = (found.size() + query.pageSize - 1) / query.pageSize;
				listener.onPoiSearched(new PoiResult(query, pageCount, page), 0);
			}
		});
	}

	/** A keyword search's question; the type and the city are taken as they are given. */
	public static class Query {
		final String keyword;
		int pageSize = 10;
		int pageNum;

		public Query(String keyword, String type, String city) {
			this.keyword = keyword;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}
	}

	/** The circle searched: its centre and radius in metres (the answer is always nearest first). */
	public static class SearchBound {
		final LatLonPoint center;
		final int radius;

		public SearchBound(LatLonPoint center, int radius, boolean distanceSort) {
			this.center = center;
			this.radius = radius;
		}
	}

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}
}
