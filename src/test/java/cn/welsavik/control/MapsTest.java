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
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Maps: nearby businesses as markers, a route to a business, a keyword search around here (AMap's servers can't be reached). */
public class MapsTest extends ShopScreens {

	private static List<String> markerTitles(AMap map) {
		List<String> titles = new ArrayList<String>();
		for (Marker m : map.getMapScreenMarkers()) {
			titles.add(m.getTitle());
		}
		return titles;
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
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void aKeywordSearchEndsInTheSearchError() {
		Bundle bundle = new Bundle();
		bundle.putString("keyword", "超市");
		Intent intent = new Intent(context, SocietyMapNearByKeywordActivity.class);
		intent.putExtra("bundle", bundle);
		start(SocietyMapNearByKeywordActivity.class, intent);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}
}
