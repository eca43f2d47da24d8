/*
 * Robolectric tests of the three map screens. Each test starts a screen, either through the app's
 * own launch helper or with an explicit intent, then polls with waitFor until the expected markers
 * or route text appear. The map's on-screen marker list needs the native renderer, so markerTitles
 * reads the markers by reflection instead. It takes the AMap's IAMap field, then that object's
 * IGlOverlayLayer field, and collects the titles of every Marker held in any Map field of that
 * layer. The located setup gives every test a location fix before any screen opens.
 */
package cn.welsavik.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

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

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Maps: nearby businesses as markers, a route to a business, a keyword search around here. */
public class MapsTest extends ShopScreens {

	/** The titles of the markers the map holds (its own screen list needs the native renderer). */
	private static List<String> markerTitles(AMap map) {
		List<String> titles = new ArrayList<String>();
		// field returns the first declared field of the matching type. This relies on each owner
		// declaring exactly one IAMap or IGlOverlayLayer field of its own; inherited fields are
		// never searched.
		Object layer = field(field(map, IAMap.class), IGlOverlayLayer.class);
		for (Field f : layer.getClass().getDeclaredFields()) {
			Object value = get(layer, f);
			// Every Map-typed field of the layer is scanned, not a named one. Only values that are
			// Markers count and keys are ignored, so there is one title per marker and duplicates
			// are kept.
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

	/**
	 * Only the fields declared on the owner's own class are searched. A field matches when its
	 * declared type is the given type or a subtype, and declaration order decides among several
	 * matches. When none matches, the test fails with an AssertionError naming the type and the
	 * owner.
	 */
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
			// setAccessible allows private fields to be read. The checked IllegalAccessException
			// is rethrown as an AssertionError, so the helpers above need no throws clause.
			f.setAccessible(true);
			return f.get(owner);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	/** The device has a fix at 海湾花园 (the route and keyword screens locate themselves). */
	@Before
	public void located() {
		// Runs before every test, so each screen starts with a location already available.
		locateInSeedCity();
	}

	@Test
	public void theNearbyMapShowsTheServersBusinessesAsMarkers() {
		// The launch goes through ActivityUtil, and startedByApp picks up the intent it fired. The
		// SocietyJoin passed in is empty, so the markers asserted below must come from what the
		// screen loads.
		ActivityUtil.showSocietyNearByBusinessMapActivity(caller, new SocietyJoin());
		SocietyMapNearByBusinessActivity map = start(startedByApp());
		AMap aMap = ((MapView) map.findViewById(R.id.activity_society_neay_by_business_map)).getMap();
		// Polls until the first marker shows. The second marker is then checked once, without
		// waiting.
		waitFor(() -> markerTitles(aMap).contains("海湾超市"));
		assertTrue(markerTitles(aMap).contains("渔港餐厅"));
	}

	/** The route's steps as its detail dialog lists them. */
	private static List<String> routeSteps(SocietyMapNavigationBusinessActivity route) {
		// The detail button is clicked on every call, so each call reads a freshly shown dialog.
		// Each row's view is built through the adapter with no recycled view, and all of its texts
		// are flattened into one list.
		click(route, R.id.activity_navigation_business_detail_btn);
		ListView steps = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_navigation_detail_listview);
		List<String> texts = new ArrayList<String>();
		for (int n = 0; n < steps.getAdapter().getCount(); n++) {
			texts.addAll(texts(steps.getAdapter().getView(n, null, steps)));
		}
		return texts;
	}

	@Test
	public void aRouteToABusinessIsDrawnByBusCarAndOnFoot() {
		SocietyJoin business = new SocietyJoin();
		// The business gets an id, a title and coordinates directly, and the route screen draws
		// toward these lat/lng values. It is launched with the last argument 1, as it stands.
		business.setId(2);
		business.setTitle("渔港餐厅");
		business.setLat(22.488);
		business.setLng(113.921);
		ActivityUtil.showSocietyMapNavigationBusinessActivity(caller, business, 1);
		SocietyMapNavigationBusinessActivity route = start(startedByApp());
		AMap aMap = ((MapView) route.findViewById(R.id.activity_navigation_business_map)).getMap();
		assertEquals("渔港餐厅", text(route, R.id.title_tv));
		// by bus first: the line from the start's place to the business's, drawn with its ends
		waitFor(() -> text(route, R.id.activity_navigation_business_address_detail).startsWith("公交"));
		assertEquals("海湾路", text(route, R.id.activity_navigation_business_start_address));
		assertTrue(markerTitles(aMap).contains("终点:渔港餐厅"));
		assertTrue(routeSteps(route).toString().contains("(海湾花园-->渔港餐厅) 经过1站"));
		// by car and on foot: the 229 m between them
		click(route, R.id.activity_navigation_business_bus_ll);
		waitFor(() -> routeSteps(route).toString().contains("驾车229米"));
		// The total is matched by pattern because the header shows the distance with decimals,
		// such as 228.x m, while the steps round it to 229 m.
		assertTrue(text(route, R.id.activity_navigation_business_address_detail).matches("全程：228\\.\\d+米"));
		click(route, R.id.activity_navigation_walk_ll);
		waitFor(() -> routeSteps(route).toString().contains("步行229米，约3分钟"));
		// The start marker is checked only after the walking route has been drawn.
		assertTrue(markerTitles(aMap).contains("起点:海湾路"));
	}

	@Test
	public void aKeywordSearchMarksTheNearbyPlacesThatHoldIt() {
		// The keyword travels inside a Bundle stored under the extra "bundle". That is why this
		// screen is started with an explicit intent rather than through ActivityUtil.
		Bundle bundle = new Bundle();
		bundle.putString("keyword", "超市");
		Intent intent = new Intent(context, SocietyMapNearByKeywordActivity.class);
		intent.putExtra("bundle", bundle);
		SocietyMapNearByKeywordActivity map = start(SocietyMapNearByKeywordActivity.class, intent);
		AMap aMap = ((MapView) map.findViewById(R.id.nearby_keyword_mapview)).getMap();
		// Waiting for the near match first means the absence check below runs only after results
		// have arrived. Without this wait, that check would pass before any search had finished.
		waitFor(() -> markerTitles(aMap).contains("海湾超市"));
		// 高新超市 is farther than the search's 2 km
		assertFalse(markerTitles(aMap).contains("高新超市"));
	}
}
