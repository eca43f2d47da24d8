// Stand-in for AMap's search services (com.amap.api.services, whose servers can't be had here): the small
// table of places the stand-in's searches answer from, covering the seed's cities, and the great-circle
// distance between two points.
package com.amap.api.services.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class Places {
	/** One place: its point, its name and the parts of its address. */
	public static final class Place {
		public final LatLonPoint point;
		public final String name, province, city, district, township, street, number;

		Place(double lat, double lng, String name, String province, String city, String district, String township,
				String street, String number) {
			this.point = new LatLonPoint(lat, lng);
			this.name = name;
			this.province = province;
			this.city = city;
			this.district = district;
			this.township = township;
			this.street = street;
			this.number = number;
		}

		/** The address from its parts (a city that is its own province is named once). */
		public String address() {
			return province + (city.equals(province) ? "" : city) + district + township + street + number;
		}
	}

	private static final List<Place> TABLE = new ArrayList<Place>();

	private static void add(double lat, double lng, String name, String province, String city, String district,
			String township, String street, String number) {
		TABLE.add(new Place(lat, lng, name, province, city, district, township, street, number));
	}

	static {
		add(22.4871, 113.919, "海湾花园", "广东省", "深圳市", "南山区", "招商街道", "海湾路", "1号");
		add(22.4873, 113.9196, "海湾超市", "广东省", "深圳市", "南山区", "招商街道", "海湾路", "2号");
		add(22.488, 113.921, "渔港餐厅", "广东省", "深圳市", "南山区", "招商街道", "海湾路", "9号");
		add(22.4902, 113.9231, "兰溪谷", "广东省", "深圳市", "南山区", "招商街道", "工业八路", "3号");
		add(22.541, 113.952, "科技园公寓", "广东省", "深圳市", "南山区", "粤海街道", "高新南一道", "10号");
		add(22.5408, 113.9525, "高新超市", "广东省", "深圳市", "南山区", "粤海街道", "高新南一道", "15号");
		add(22.545, 114.022, "香蜜湖一号", "广东省", "深圳市", "福田区", "香蜜湖街道", "香蜜湖路", "8号");
		add(23.119, 113.332, "猎德花园", "广东省", "广州市", "天河区", "冼村街道", "猎德大道", "16号");
		add(39.9965, 116.4705, "望京西园", "北京市", "北京市", "朝阳区", "望京街道", "望京西路", "22号");
	}

	private Places() {
	}

	/** The table's places within radius metres of the point whose name holds the text, nearest first. */
	public static List<Place> near(final LatLonPoint point, double radius, String text) {
		List<Place> found = new ArrayList<Place>();
		for (Place place : TABLE) {
			if (distance(point, place.point) <= radius && place.name.contains(text)) {
				found.add(place);
			}
		}
		Collections.sort(found, new Comparator<Place>() {
			@Override
			public int compare(Place a, Place b) {
				return Double.compare(distance(point, a.point), distance(point, b.point));
			}
		});
		return found;
	}

	/** The table's place nearest the point, or null when none is within radius metres. */
	public static Place nearest(LatLonPoint point, double radius) {
		List<Place> found = near(point, radius, "");
		return found.isEmpty() ? null : found.get(0);
	}

	/** Great-circle distance in metres. */
	public static float distance(LatLonPoint a, LatLonPoint b) {
		double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
		double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.getLatitude()))
				* Math.cos(Math.toRadians(b.getLatitude())) * Math.pow(Math.sin(dLng / 2), 2);
		return (float) (2 * 6371000 * Math.asin(Math.sqrt(h)));
	}
}
