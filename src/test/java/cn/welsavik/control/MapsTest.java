package cn.welsavik.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import cn.welsavik.control.activity.societyContent.SocietyMapNavigationBusinessActivity;
import cn.welsavik.control.activity.societyContent.SocietyMapNearByBusinessActivity;
import cn.welsavik.control.activity.societyContent.SocietyMapNearByKeywordActivity;
import cn.welsavik.pojo.SocietyJoin;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.zan_society.R;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.interfaces.IGlOverlayLayer;
import com.amap.api.maps.model.Marker;
import com.autonavi.amap.mapcore.interfaces.IAMap;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Maps: nearby businesses as markers, a route to a business, a keyword search around here (AMap's servers can't be reached). */
public class MapsTest extends ShopScreens {

	/** The titles of the markers the map holds (its own screen list needs the native renderer). */
	private static List<String> markerTitles(AMap map) {
		List<String> titles = new ArrayList<String>();
		Object layer = field(field(map, IAMap.class), IGlOverlayLayer.class);
		for (Field f : layer.getClass().getDeclaredFields()) {
			Object value = get(layer, f);
			if (value instanceof Map) {
				for (Object m : ((Map<?, ?>) value).values()) {
					if (m instanceof Marker) {
						titles.add(((Marker) m).getTitle());
					}
				}
			}
		}
		return titles;
	}

	private static Object field(Object owner, Class<?> type) {
		for (Field f : owner.getClass().getDeclaredFields()) {
			if (type.isAssignableFrom(f.getType())) {
				return get(owner, f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " in " + owner);
	}

	private static Object get(Object owner, Field f) {
		try {
			f.setAccessible(true);
			return f.get(owner);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void theNearbyMapShowsTheServersBusinessesAsMarkers() {
		ActivityUtil.showSocietyNearByBusinessMapActivity(caller, new SocietyJoin());
		SocietyMapNearByBusinessActivity map = start(startedByApp());
		AMap aMap = ((MapView) map.findViewById(R.id.activity_society_neay_by_business_map)).getMap();
		waitFor(() -> markerTitles(aMap).contains("海湾超市"));
		assertTrue(markerTitles(aMap).contains("渔港餐厅"));
	}

	@Test
	public void aRouteToABusinessEndsInTheSearchError() {
		SocietyJoin business = new SocietyJoin();
		business.setId(2);
		business.setTitle("渔港餐厅");
		business.setLat(22.488);
		business.setLng(113.921);
		ActivityUtil.showSocietyMapNavigationBusinessActivity(caller, business, 1);
		SocietyMapNavigationBusinessActivity route = start(startedByApp());
		assertEquals("渔港餐厅", text(route, R.id.title_tv));
		// AMap's servers are out of reach (1804 here: unknown host).
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("出错了，请稍后再试"));
	}

	@Test
	public void aKeywordSearchEndsInTheSearchError() {
		Bundle bundle = new Bundle();
		bundle.putString("keyword", "超市");
		Intent intent = new Intent(context, SocietyMapNearByKeywordActivity.class);
		intent.putExtra("bundle", bundle);
		start(SocietyMapNearByKeywordActivity.class, intent);
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("未知错误，请稍后重试!错误码为"));
	}
}
