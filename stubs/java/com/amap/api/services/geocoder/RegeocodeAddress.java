// Stand-in for AMap's search services (com.amap.api.services, whose servers can't be had here): the
// address of a place: its province, township, street, the crossroad of its street and the whole address.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.Places;
import com.amap.api.services.road.Crossroad;

import java.util.Collections;
import java.util.List;

public class RegeocodeAddress {
	private final Places.Place place;

	RegeocodeAddress(Places.Place place) {
		this.place = place;
	}

	public String getFormatAddress() {
		return place.address();
	}

	public String getProvince() {
		return place.province;
	}

	public String getTownship() {
		return place.township;
	}

	public StreetNumber getStreetNumber() {
		return new StreetNumber(place.street);
	}

	public List<Crossroad> getCrossroads() {
		// Always one crossroad, named by the place's street, whereas AMap lists the crossroads
		// near the point.
		return Collections.singletonList(new Crossroad(place.street));
	}
}
