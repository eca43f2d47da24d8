// Stand-in for the Baidu location SDK's LocationClientOption: how a LocationClient locates. Only the
// address type changes what this stand-in reports (an address only with "all"); the other settings
// (GPS, coordinate type, product name, scan span, priority, cache, POI) have no effect here.
package com.baidu.location;

public class LocationClientOption {
	public static final int GpsFirst = 1;

	String addrType = "";

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setProdName(String prodName) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void setPriority(int priority) {
	}

	public void disableCache(boolean disable) {
	}

	public void setPoiNumber(int number) {
	}

	public void setPoiDistance(float distance) {
	}

	public void setPoiExtraInfo(boolean extraInfo) {
	}
}
