// Stand-in for AMap's search services (com.amap.api.services, whose servers can't be had here): the
// street part of an address.
package com.amap.api.services.geocoder;

public class StreetNumber {
	private final String street;

	StreetNumber(String street) {
		this.street = street;
	}

	public String getStreet() {
		return street;
	}
}
