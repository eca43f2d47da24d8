/*
 * Runs a keyword search for points of interest within 2000 metres of the device location and shows
 * the results as markers on an AMap map, ten per page. onCreate reads the keyword from the
 * launching intent and takes the position from LocationUtil, with fixed coordinates when either
 * value is zero. It then starts an asynchronous PoiSearch, and onPoiSearched redraws the result
 * markers, adds a marker for the user's position and fits the camera around them. The query,
 * search object and currentPage/totalPage are shared with the previous/next buttons, which re-run
 * the same search for another page. Tapping a result marker toggles its icon and fills a bottom
 * panel with its title and address.
 */
package cn.welsavik.control.activity.societyContent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.util.LocationUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.List;

public class SocietyMapNearByKeywordActivity extends BaseActivity implements AMap.OnMapLoadedListener,AMap.OnMarkerClickListener,PoiSearch.OnPoiSearchListener,AMap.OnMapClickListener {
	private LinearLayout titleLeft;// 左上角按钮布局
	private TextView titleText;// 顶部标题栏
	private AMap aMap;
	private MapView mapView;
	/**
	 * Zoom level used whenever the camera is recentred on the stored position, both after the map
	 * loads and from the my-position button.
	 */
	private static final float zoomLevel = 17;

	private Button nearby_keyword_up_btn;// 上一页
	private Button nearby_keyword_next_btn;// 下一页
	private Button nearby_keyword_bottom_myposition;// 我的位置
	private LinearLayout nearby_keyword_zoom_in_li;// 放大
	private LinearLayout nearby_keyword_zoom_out_li;// 缩小
	private LinearLayout nearby_keyword_bottom_li;// 底部布局
	private TextView nearby_keyword_title;// 底部label名
	private TextView nearby_keyword_bottom_addr;//底部地址

	private double double_lat;//纬度
	private double double_lng;//经度
	private PoiSearch poiSearch;
	private PoiSearch.Query query;
	/**
	 * Zero-based page index sent with each query; doSearchQuery resets it to 0 and only the
	 * previous/next buttons change it.
	 */
	private int currentPage = 0;// 当前页面，从0开始计数
	/**
	 * Index of the last page rather than a count: onPoiSearched stores getPageCount() minus 1, so
	 * 3 pages give 2. It is an Integer, so comparisons with currentPage unbox it.
	 */
	private Integer totalPage = 0;// 总页数

	private Context context;
	/**
	 * Recreated for every result page because clearing the map removes it; onMarkerClick compares
	 * against it to tell the user's marker from result markers.
	 */
	private Marker myLocationMarker;//定位标示
	/**
	 * Marker tapped on the previous click, used to detect a repeated tap on the same marker.
	 */
	private Marker lastMarker;//点击的标记点

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_keyword_map);
		context = this;
		registerView();
		// MapView must receive onCreate with the saved state before initView calls getMap, so this
		// call sits between finding the views and setting up the map.
		mapView.onCreate(savedInstanceState);
		bindListener();
		initView();
		// Runs last because the search callback draws on aMap, which initView has just obtained.
		queryKeyWord();
	}

	private void registerView(){
		titleLeft = (LinearLayout) findViewById(R.id.title_left_ll);
		titleText = (TextView) findViewById(R.id.title_tv);
		titleText.setText("周边");
		mapView = (MapView) findViewById(R.id.nearby_keyword_mapview);
		nearby_keyword_up_btn = (Button) findViewById(R.id.nearby_keyword_up_btn);
		nearby_keyword_next_btn = (Button) findViewById(R.id.nearby_keyword_next_btn);
		nearby_keyword_bottom_myposition = (Button) findViewById(R.id.nearby_keyword_bottom_myposition);
		nearby_keyword_zoom_in_li = (LinearLayout) findViewById(R.id.nearby_keyword_zoom_in_li);
		nearby_keyword_zoom_out_li = (LinearLayout) findViewById(R.id.nearby_keyword_zoom_out_li);
		nearby_keyword_bottom_li = (LinearLayout) findViewById(R.id.nearby_keyword_bottom_li);
		nearby_keyword_title = (TextView) findViewById(R.id.nearby_keyword_title);
		nearby_keyword_bottom_addr = (TextView) findViewById(R.id.nearby_keyword_bottom_addr);
	}

	private void bindListener(){
		titleLeft.setOnClickListener(titleLeft_listener);
		nearby_keyword_up_btn.setOnClickListener(nearby_keyword_up_btn_listener);
		nearby_keyword_next_btn.setOnClickListener(nearby_keyword_next_btn_listener);
		nearby_keyword_bottom_myposition.setOnClickListener(nearby_keyword_bottom_myposition_listener);
		nearby_keyword_zoom_in_li.setOnClickListener(nearby_keyword_zoom_in_li_listener);
		nearby_keyword_zoom_out_li.setOnClickListener(nearby_keyword_zoom_out_li_listener);
	}

	private void initView(){
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		// onMapLoaded recentres the camera on the stored position and onMarkerClick handles
		// selection of result markers.
		aMap.setOnMapLoadedListener(this);
		aMap.setOnMarkerClickListener(this);
	}

	private void queryKeyWord(){
		// Precondition: the launching intent must carry a Bundle extra named bundle holding the
		// keyword; without it the getString call throws a NullPointerException.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		String keyWord = bundle.getString("keyword");
		// Index 0 is stored as latitude and index 1 as longitude.
		double  []latlng =LocationUtil.getCurrentLocation(context);
		double_lat = latlng[0];
		double_lng = latlng[1];
		// Either coordinate being exactly 0 counts as no fix, and both values are then replaced
		// together.
		if (double_lng == 0 ||double_lat==0){
			//获取定位信息失败 用默认位置天安门
			double_lng = 116.39765739;
			double_lat = 39.90827135;
		}
		SharedPreferences shared = context.getSharedPreferences("location_title", 0);
		// The city narrows the search; an empty string is passed when none has been stored.
		String cityName = shared.getString("location_city", "");
		
		// The same values kept in the fields are reused later for the user's marker and every
		// recentring, so the fallback coordinates show up there too.
		LatLonPoint lp = new LatLonPoint(double_lat,double_lng);
		doSearchQuery(keyWord,lp,cityName);
	}

	/**
	 * 开始搜索
	 * @param keyWord 关键字
	 * @param lp LatLonPoint中心点
	 * @param city 城市名
	 */
	protected void doSearchQuery(String keyWord,LatLonPoint lp,String city) {
		// Restarts paging from the first page for a new keyword.
		currentPage = 0;
		query = new PoiSearch.Query(keyWord,"",city);  
		query.setPageSize(10);
		query.setPageNum(currentPage);
		// poiSearch and query are kept in fields so the page buttons can change the page number on
		// the same query and search again.
		poiSearch = new PoiSearch(this,query);
		poiSearch.setOnPoiSearchListener(this);
		// Limits results to a 2000-metre radius around lp.
		poiSearch.setBound(new PoiSearch.SearchBound(lp, 2000, true));//搜索半径
		// Returns at once; results arrive later in onPoiSearched.
		poiSearch.searchPOIAsyn();
	}
	
	private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
		// Every camera animation in this class lasts 1000 ms.
		aMap.animateCamera(update, 1000, callback);
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int code) {
	}

	@Override
	public void onPoiSearched(PoiResult poiResult, int code) {
		// Only code 0 leads to drawing results; every other code just shows a toast and leaves the
		// current markers and page buttons as they were.
		if (code == 0) {
            if (poiResult == null || poiResult.getQuery() == null) {
            	ToastUtil.showToast(context, "对不起，没有搜索到相关数据！", Toast.LENGTH_LONG);
                return;
            }
            totalPage = poiResult.getPageCount() - 1;
            List<PoiItem> poiItems = poiResult.getPois();
            // An empty page leaves the previous markers on the map and only shows a toast.
            if (poiItems != null && poiItems.size() > 0) {
                initUpNextBtnBackground();
                addMarkersToMap(poiItems);
            } else {
            	ToastUtil.showToast(context, "对不起，没有搜索到相关数据！", Toast.LENGTH_LONG);
            }
        } else if (code == 27) {
        	ToastUtil.showToast(context, "搜索失败,请检查网络连接！", Toast.LENGTH_LONG);
        } else if (code == 32) {
        	ToastUtil.showToast(context, "key验证无效！", Toast.LENGTH_LONG);
        } else {
        	ToastUtil.showToast(context, "未知错误，请稍后重试!错误码为" + code, Toast.LENGTH_LONG);
        }
	}

	/**
	 * 初始化上下页按钮
	 */
	private void initUpNextBtnBackground() {
		// Example with 3 pages (totalPage 2): page 0 gives a white previous button and a blue next
		// button, page 1 makes both blue, and page 2 makes next white. A single page (totalPage 0)
		// fails the first test and lands in the last branch.
		if (currentPage == 0 && totalPage > 0) {
			nearby_keyword_up_btn.setBackgroundResource(R.color.public_white);
			nearby_keyword_next_btn.setBackgroundResource(R.drawable.btn_blue_lucency_selector);
		} else if (currentPage > 0 && currentPage < totalPage) {
			nearby_keyword_up_btn.setBackgroundResource(R.drawable.btn_blue_lucency_selector);
			nearby_keyword_next_btn.setBackgroundResource(R.drawable.btn_blue_lucency_selector);
		} else if (currentPage == totalPage) {
			nearby_keyword_up_btn.setBackgroundResource(R.drawable.btn_blue_lucency_selector);
			nearby_keyword_next_btn.setBackgroundResource(R.color.public_white);
		}
		
	}

	/**
	 * 在地图上添加marker
	 * @param poiItemList
	 */
	private void addMarkersToMap(List<PoiItem> poiItemList){
		// Clearing first removes the previous page's markers and the old user marker;
		// addAndMoveTomyposition adds the user marker back afterwards.
		clearMarker();
		LayoutInflater layoutInflater = getLayoutInflater();
		for (int i = 0; i < poiItemList.size(); i++) {
			LatLng latLng = new LatLng(poiItemList.get(i).getLatLonPoint().getLatitude(), poiItemList.get(i).getLatLonPoint().getLongitude());
			View layout = layoutInflater.inflate(R.layout.marker_woniu_view, null);
			BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(layout);
			Marker societyMarker = aMap.addMarker(new MarkerOptions()
							    			.position(latLng)
							    			.icon(bitmapDescriptor)
							    			.title(poiItemList.get(i).getTitle())
							    			.snippet(""));
			// The PoiItem is attached so onMarkerClick can read its title and snippet back.
			societyMarker.setObject(poiItemList.get(i));
		}
		addAndMoveTomyposition(poiItemList);
	}

	/**
	 * 清除所有兴趣点覆盖物
	 */
	private void clearMarker() {
		 if (aMap != null) {
			 aMap.clear();
		 }		
	}

	/**
	 * 添加和移动定位覆盖物
	 * @param poiItemList
	 */
	private void addAndMoveTomyposition(List<PoiItem> poiItemList) {
		// The bounds cover every result plus the user's position so both fit on screen; with an
		// empty list they hold the user's point alone. 150 is the padding passed to
		// newLatLngBounds.
		LatLngBounds.Builder builders = LatLngBounds.builder();
		if (poiItemList != null && poiItemList.size() > 0) {
			int i = 0;
			while (i < poiItemList.size()) {
				// 绑定mark
				PoiItem poiItem = poiItemList.get(i);
				LatLng latLng = new LatLng(poiItem.getLatLonPoint()
						.getLatitude(), poiItem.getLatLonPoint()
						.getLongitude());
				builders.include(latLng);
				i++;
			}
		}
		LatLng myLatLng = new LatLng(double_lat,double_lng);
		builders.include(myLatLng);
		LatLngBounds bounds = builders.build();
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
		//使用定位位置或默认位置
		myLocationMarker = aMap.addMarker(new MarkerOptions()
    	.position(myLatLng)
    	.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker))
    	.title("我的位置")
    	);
	}

	/**
	 * 地图标记点击事件
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// The user's marker hides the bottom panel; every other marker is a search result carrying
		// a PoiItem.
		if(marker.equals(myLocationMarker)){
			if(lastMarker!=null && lastMarker.equals(marker)){//点击上一次相同的Marker
				//将上一个mark设回原来的图
				LayoutInflater layoutInflater = getLayoutInflater();
				View layout = layoutInflater.inflate(R.layout.marker_woniu_view, null);
				lastMarker.setIcon(BitmapDescriptorFactory.fromView(layout));
				lastMarker.setSnippet("");
			}
			//改变底部LinearLayout
			changeBottomLinearlayout(2,"","");
		}else{
			// The snippet serves as a selection flag: an empty snippet means the normal icon, and
			// the string notNull means the selected icon.
			String snippet = marker.getSnippet();
			if(StringUtil.isNull(snippet)){
				//将点击的该mark设置为选中图片
				LayoutInflater layoutInflater = getLayoutInflater();
				View layout = layoutInflater.inflate(R.layout.marker_woniu_down_view, null);
				marker.setIcon(BitmapDescriptorFactory.fromView(layout));
				marker.setSnippet("notNull");

				// The cast holds because addMarkersToMap attaches a PoiItem to each result marker,
				// and the user's marker was handled above.
				PoiItem poiItem = (PoiItem) marker.getObject();
				String title = poiItem.getTitle();
				String snippetString = poiItem.getSnippet();
				changeBottomLinearlayout(1,title,snippetString);
			}else{
				//将点击的该mark设回原来的图
				LayoutInflater layoutInflater = getLayoutInflater();
				View layout = layoutInflater.inflate(R.layout.marker_woniu_view, null);
				marker.setIcon(BitmapDescriptorFactory.fromView(layout));
				marker.setSnippet("");
			}


			// On a repeat tap of the same marker this block ends with the normal icon and an empty
			// snippet and refills the panel, whichever branch ran above. For example, tapping A
			// twice leaves A unselected with the panel still showing A. lastMarker is updated only
			// after this check, so the comparison sees the previous tap.
			if(lastMarker!=null && lastMarker.equals(marker)){//点击上一次相同的Marker
				//更新标记点
				LayoutInflater layoutInflater = getLayoutInflater();
				View layout = layoutInflater.inflate(R.layout.marker_woniu_view, null);
				marker.setIcon(BitmapDescriptorFactory.fromView(layout));
				marker.setSnippet("");

				//更新底部内容
				PoiItem poiItem = (PoiItem) marker.getObject();
				String title = poiItem.getTitle();
				String snippetString = poiItem.getSnippet();
				changeBottomLinearlayout(1,title,snippetString);
			}
			//填充上一个mark值
			lastMarker = marker;
		}
		// Returning true marks the click as handled.
		return true;
	}

	@Override
	public void onMapClick(LatLng latLng) {
	}
	
	@Override
	public void onMapLoaded() {
		movePosition(double_lat,double_lng);
	}

	/**
	 * 移动镜头到某位置
	 * @param lat 纬度
	 * @param lng 经度
	 */
	private void movePosition(double lat, double lng){

		// Current tilt and bearing are kept so only the target and the zoom change.
		CameraPosition cp = aMap.getCameraPosition();
		float tilt =  cp.tilt;//视角
		float bearing = cp.bearing;//方向
		float zoomLevel = SocietyMapNearByKeywordActivity.zoomLevel;
		CameraPosition cameraPostion = new CameraPosition(
				new LatLng(lat, lng),
				zoomLevel,
				tilt,
				bearing);
		changeCamera(
				CameraUpdateFactory.newCameraPosition(cameraPostion), null);
	}

	private android.view.View.OnClickListener titleLeft_listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			onBackPressed();
		}
	};

	private android.view.View.OnClickListener nearby_keyword_up_btn_listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Stops at page 0; the new page is drawn when onPoiSearched fires, which also updates
			// the button backgrounds.
			if (currentPage > 0) {
				currentPage--;
				query.setPageNum(currentPage);// 设置查前一页
				poiSearch.searchPOIAsyn();	
			}			
		}
	};

	private android.view.View.OnClickListener nearby_keyword_next_btn_listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Stops at totalPage, the last zero-based index; before any result arrives totalPage
			// is 0, so the button does nothing.
			if (currentPage < totalPage) {
				currentPage++;
				query.setPageNum(currentPage);// 设置查后一页
				poiSearch.searchPOIAsyn();	
			}			
		}
	};

	private android.view.View.OnClickListener nearby_keyword_bottom_myposition_listener = new View.OnClickListener() {
		//我的位置
		@Override
		public void onClick(View view) {
			// Same move as movePosition: keeps tilt and bearing, sets zoom 17 and centres on the
			// stored position, which may be the fallback coordinates.
			CameraPosition cp = aMap.getCameraPosition();
			float tilt =  cp.tilt;//视角
			float bearing = cp.bearing;
			float zoomLevel = SocietyMapNearByKeywordActivity.zoomLevel;
			CameraPosition cameraPostion = new CameraPosition(
					new LatLng(double_lat, double_lng),//我的位置
					zoomLevel,
					tilt,
					bearing);
			changeCamera(
					CameraUpdateFactory.newCameraPosition(cameraPostion), null);
		}
	};

	private android.view.View.OnClickListener nearby_keyword_zoom_in_li_listener = new View.OnClickListener() {
		//放大
		@Override
		public void onClick(View view) {
			// Zooms in by 2.5 levels from the current zoom, animated over 1000 ms.
			changeCamera(CameraUpdateFactory.zoomBy(2.5f), null);
		}
	};

	private android.view.View.OnClickListener nearby_keyword_zoom_out_li_listener = new View.OnClickListener() {
		//缩小
		@Override
		public void onClick(View view) {
			changeCamera(CameraUpdateFactory.zoomBy(-2.5f), null);
		}
	};

	/**
	 * 改变底部布局 code=1 显示 code=2 隐藏
	 * @param code
	 */
	private void changeBottomLinearlayout(int code, String title, String addr){
		// Any code other than 1 or 2 leaves the panel as it is; the address is shown after a fixed
		// label.
		if(code == 1){
			nearby_keyword_bottom_li.setVisibility(View.VISIBLE);
			nearby_keyword_title.setText(title);
			nearby_keyword_bottom_addr.setText("地址："+addr);
		}else if(code == 2){
			nearby_keyword_bottom_li.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each lifecycle call is forwarded so the MapView resumes, pauses, saves its state and is
		// destroyed along with the activity.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
