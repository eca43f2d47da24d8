// Stand-in for the Baidu location SDK's BDLocation: one location fix as LocationClient reports it.
// Its locType tells success (61 GPS, 65 cache, 161 network) from failure (63: no network fix).
package com.baidu.location;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkException = 63;
	public static final int TypeCacheLocation = 65;
	public static final int TypeNetWorkLocation = 161;

	private int locType = TypeNetWorkException;
	private double latitude;
	private double longitude;
	private String province;
	private String city;
	private String district;
	private String street;

	void setFix(double latitude, double longitude) {
		// Every fix counts as a network fix (161) in this stub; the real SDK reports 61 or 65 for
		// GPS or cached fixes.
		this.locType = TypeNetWorkLocation;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	void setAddress(String province, String city, String district, String street) {
		this.province = province;
		this.city = city;
		this.district = district;
		this.street = street;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	/** The whole address, province to street; null when the fix has no address. */
	public String getAddrStr() {
		if (province == null && city == null && district == null && street == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] { province, city, district, street }) {
			if (part != null) {
				sb.append(part);
			}
		}
		return sb.toString();
	}
}
