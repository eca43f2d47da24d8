// Stand-in for AMap's search services (com.amap.api.services, whose servers can't be had here): the
// point-to-address search. It answers on the main thread, as the SDK does: code 0 with the nearest place
// of the table (core.Places) within the query's radius, or NO_PLACE when there is none.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;

public class GeocodeSearch {
	/** AMap's own coordinates (gcj02). */
	public static final String AMAP = "autonavi";
	/** The answer's code when no place lies within the radius. */
	static final int NO_PLACE = 1;

	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The lookup runs on the main thread here, whereas AMap's search works off it and
				// only answers on it.
				Places.Place place = Places.nearest(query.point, query.radius);
				if (place == null) {
					listener.onRegeocodeSearched(null, NO_PLACE);
				} else {
					listener.onRegeocodeSearched(new RegeocodeResult(new RegeocodeAddress(place)), 0);
				}
			}
		});
	}

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}
}
