/*
 * Shows nearby businesses, or nearby service providers when the intent's "people" value is
 * "conveniencePeople", as markers on an AMap map, one server page at a time. onCreate finds the
 * views, reads the intent bundle, the device location and the saved city id, sets up the map, then
 * starts a background query. The worker Runnable calls the matching service, stores the page, list
 * and page count in shared fields, and posts a result string to a Handler. On the main thread the
 * Handler converts and sorts the list by distance, redraws markers, restyles the paging buttons
 * and moves the camera. Marker clicks toggle a pressed icon, using the marker snippet as the
 * selection flag, and fill a bottom info panel.
 */
package cn.welsavik.control.activity.societyContent;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.Convenient;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyJoin;
import cn.welsavik.service.SocietyBussinessQueryService;
import cn.welsavik.service.SocietyQueryMessageService;
import cn.welsavik.service.impl.SocietyBussinessQueryServiceImpl;
import cn.welsavik.service.impl.SocietyQueryMessageServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.LocationUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 附近的商家的地图展示
 */
public class SocietyMapNearByBusinessActivity extends BaseActivity implements AMap.OnMarkerClickListener,
		AMap.OnMapLoadedListener {

	/**
	 * The activity itself; the listeners, worker Runnables and Handlers all pass it to services
	 * and utilities.
	 */
	private Context context;
	
	private LinearLayout title_left_ll;
	private Button title_left_btn;
	private TextView title_tv;

	private LinearLayout zoomInll;
	private LinearLayout zoomOutll;

	private Button myPositionBtn;

	/**
	 * Info panel for the selected marker; only showBottomView makes it visible, and no code here
	 * hides it again.
	 */
	private View bottomView;
	private Button preBtn;
	private Button nextBtn;

	/**
	 * Shows the selected entry's distance rank, the same number the service-mode marker icons
	 * display.
	 */
	private Button circleBtn;

	private TextView businessName;

	private ImageView dingIv;
	private ImageView waiIv;
	private ImageView gouIv;

	private TextView addressTv;

	private View gothere;
	private View phone;

	private View businessInfo;

	private MapView mapView;

	/**
	 * Own position used for distance sorting, the own-location marker and the my-position button;
	 * getLatlng replaces a zero coordinate with a fixed fallback.
	 */
	private double double_lat = 0;
	private double double_lng = 0;

	private AMap aMap;

	/**
	 * Re-created by addAndMoveTomyposition after every query, so onMarkerClick can tell the
	 * own-location marker apart from business markers.
	 */
	private Marker myLocationMarker;

	/**
	 * The most recently clicked business marker; a later click on another marker resets its icon
	 * to the unpressed look.
	 */
	private Marker lastMarker;

	/**
	 * 加载数据提示控件
	 */
	private LoadStateView loadStateView;

	/**
	 * 存放商家信息在列表中
	 */
	private List<SocietyJoin> businessList;

	/**
	 * 当前被选中的商家信息
	 */
	private SocietyJoin targetBusiness;

	/**
	 * 传输过来的商家id.和商家的类型
	 */
	private SocietyJoin societyBussiness;

	/**
	 * 1-based page index sent to the services; the pre and next listeners change it before
	 * re-querying.
	 */
	private Integer currentPage = 1;
	/**
	 * Stays 0 until a query succeeds, so until then the next button neither pages nor gets the
	 * blue style.
	 */
	private Integer totalPage = 0;

	/**
	 * Written by the worker threads and read on the main thread through the fields copied from it.
	 */
	private PageBean pageBean = null;

	/**
	 * Raw service-provider page, kept so the go-there listener can pass the original Convenient
	 * matching the selected entry.
	 */
	private List<Convenient> convenientList = null;

	/**
	 * Zoom used whenever the camera is centred on one point: the my-position button and
	 * movePosition.
	 */
	private static final float zoomLevel = 17;
	private UiSettings mUiSettings;

	private SocietyQueryMessageService queryMessageService;

	private SocietyBussinessQueryService societyBussinessQueryService;

	/**
	 * Comes from the bundle key "people"; the value "conveniencePeople" switches query, marker
	 * layouts and navigation to service-provider mode.
	 */
	private String activityFlag = null;
	
	/**
	 * City id sent with service-provider queries; an empty string when nothing was saved.
	 */
	private String cityId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearyby_business_map);

		ExitUtil.getInstance().addActivity(this);
		context = this;
		
		registerView();
		// MapView must get onCreate before init calls getMap, and registerView must run first so
		// mapView is set; intent, location and city id are read before startQueryThread because
		// the queries and the distance sort use them.
		mapView.onCreate(savedInstanceState);
		initTitle();
		bindListener();
		getIntentValue();
		getLatlng();
		getCurrentCityId();
		init();
		startQueryThread();
	}

	private void registerView() {
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_left_btn = (Button) findViewById(R.id.title_left);
		title_tv = (TextView) findViewById(R.id.title_tv);

		bottomView = findViewById(R.id.activity_society_neay_by_business_info_rl);
		zoomInll = (LinearLayout) findViewById(R.id.activity_society_neay_by_business_zoom_in_ll);
		zoomOutll = (LinearLayout) findViewById(R.id.activity_society_neay_by_business_zoom_out_ll);
		myPositionBtn = (Button) findViewById(R.id.activity_society_neay_by_business_myposition);

		mapView = (MapView) findViewById(R.id.activity_society_neay_by_business_map);

		preBtn = (Button) findViewById(R.id.activity_society_neay_by_business_pre_btn);
		nextBtn = (Button) findViewById(R.id.activity_society_neay_by_business_next_btn);

		circleBtn = (Button) findViewById(R.id.neay_by_business_blue_circle_btn);

		businessName = (TextView) findViewById(R.id.activity_society_neay_by_business_info_business_name);

		dingIv = (ImageView) findViewById(R.id.activity_society_neay_by_business_info_ding);
		waiIv = (ImageView) findViewById(R.id.activity_society_neay_by_business_info_wai);
		gouIv = (ImageView) findViewById(R.id.activity_society_neay_by_business_info_shop);

		addressTv = (TextView) findViewById(R.id.activity_society_neay_by_business_info_address_tv);

		businessInfo = findViewById(R.id.activity_society_neay_by_business_info_ll);
		gothere = findViewById(R.id.activity_society_neay_by_business_info_operate_map_ll);
		phone = findViewById(R.id.activity_society_neay_by_business_info_operate_phone_ll);

		loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
	}

	private void bindListener() {
		title_left_ll.setOnClickListener(title_left_ll_listener);
		zoomInll.setOnClickListener(zoomIn_click_listener);
		zoomOutll.setOnClickListener(zoomOut_click_listener);
		myPositionBtn.setOnClickListener(myPosition_click_listener);
		preBtn.setOnClickListener(preBtnc_click_listener);
		nextBtn.setOnClickListener(nextBtn_click_listener);
		businessInfo.setOnClickListener(business_info_click_listener);
		gothere.setOnClickListener(gothere_click_listener);
		phone.setOnClickListener(phone_click_listener);
	}

	private OnClickListener title_left_ll_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	private OnClickListener zoomIn_click_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Zooms in by 2.5 levels with the shared 1000 ms animation; the zoom-out listener uses
			// -2.5.
			changeCamera(CameraUpdateFactory.zoomBy(2.5f), null);
		}
	};

	private OnClickListener zoomOut_click_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			changeCamera(CameraUpdateFactory.zoomBy(-2.5f), null);
		}
	};

	private OnClickListener myPosition_click_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Keeps the current tilt and bearing and only recentres on the own position at zoom
			// 17.
			CameraPosition ca = aMap.getCameraPosition();
			float tilt = ca.tilt;
			float bearing = ca.bearing;
			changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(double_lat, double_lng), zoomLevel, tilt, bearing)), null);
		}
	};

	private OnClickListener reload_tv_click_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Retries with the same currentPage after the no-network screen.
			startQueryThread();
		}
	};

	private OnClickListener preBtnc_click_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Does nothing on page 1, so the page index never drops below 1.
			if (currentPage > 1) {
				currentPage = currentPage - 1;
				startQueryThread();
			}
		}
	};

	private OnClickListener nextBtn_click_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// With totalPage 3, clicks on page 3 do nothing; before any success totalPage is 0, so
			// no click pages forward.
			if (currentPage < totalPage) {
				currentPage = currentPage + 1;
				startQueryThread();
			}
		}
	};

	private OnClickListener business_info_click_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the business detail screen only for a selected entry with a non-empty grade;
			// listSortConversion copies no grade into converted service-provider entries.
			if (targetBusiness != null) {
				if (!StringUtil.isNull(targetBusiness.getGrade())) {
					ActivityUtil.showBusinessActivity(context, targetBusiness);
				}
			}
		}
	};

	/**
	 * 带我去商家
	 */
	private OnClickListener gothere_click_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Ids are compared through String.valueOf, so numeric ids of different boxed types
			// still match, e.g. 5 and 5L both become "5". If no entry matches, a null Convenient
			// goes into the bundle with jmpType 3; business mode uses jump type 1 instead.
			if (!StringUtil.isNull(activityFlag) && "conveniencePeople".equals(activityFlag)) {
				Convenient targetConvenient = null;
				if (convenientList != null && convenientList.size() > 0) {
					for (int i = 0; i < convenientList.size(); i++) {
						if (String.valueOf(targetBusiness.getId()).equals(String.valueOf(convenientList.get(i).getId()))) {
							targetConvenient = new Convenient();
							targetConvenient = convenientList.get(i);
							break;
						}
					}
				}

				Intent intent = new Intent();
				intent.setClass(context, SocietyMapNavigationBusinessActivity.class);

				Bundle bundle = new Bundle();
				bundle.putSerializable("societyJoin", targetBusiness);
				bundle.putSerializable("convenient", targetConvenient);
				bundle.putInt("jmpType", 3);

				intent.putExtra("bundle", bundle);

				startActivity(intent);
			} else {
				ActivityUtil.showSocietyMapNavigationBusinessActivity(context, targetBusiness, 1);
			}
		}
	};

	/**
	 * 给商家打电话.拨打电话
	 */
	private OnClickListener phone_click_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dials only when a mobile number is present, otherwise shows a short toast.
			if (!StringUtil.isNull(targetBusiness.getMobile())) {
				ActivityUtil.showCallPhoneActivity(context, targetBusiness.getMobile());
			} else {
				ToastUtil.showToast(context, "暂无电话", Toast.LENGTH_SHORT);
			}
		}
	};

	private void initTitle() {
		title_left_btn.setBackgroundResource(R.drawable.title_back);
		title_tv.setText("商家分布");
	}

	/**
	 * 获取传递过来的值
	 */
	private void getIntentValue() {
		// Without a "bundle" extra, societyBussiness stays null and activityFlag stays null, which
		// selects business mode.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			societyBussiness = (SocietyJoin) bundle.getSerializable("societyJoin");
			activityFlag = bundle.getString("people");
		}
	}

	/**
	 * 获取自己的经纬度
	 */
	private void getLatlng() {
		// The returned array is read as [latitude, longitude].
		double[] location = LocationUtil.getCurrentLocation(context);
		double_lat = location[0];
		double_lng = location[1];

		// A zero in either coordinate is treated as no fix, and both are replaced by fixed
		// fallback coordinates.
		if (double_lng == 0 || double_lat == 0) {
			double_lng = 116.39765739;
			double_lat = 39.90827135;
		}
	}

	/**
	 * 获取当前城市的id
	 */
	private void getCurrentCityId() {
		// Reads the city id saved in the "location_title" preferences; missing means "".
		SharedPreferences preferences = context.getSharedPreferences("location_title", Context.MODE_PRIVATE);
		cityId = preferences.getString("location_city_id", "");
	}

	/**
	 * 启动查询线程
	 */
	private void startQueryThread() {
		// Checks the network before each query. Without it, shows the no-network state with a
		// retry that calls back into this method. The load indicator is started only when not
		// already running.
		if (ActivityUtil.checkNetWork(context)) {
			if (!loadStateView.isStart()) {
				loadStateView.startLoad();
			}

			if (!StringUtil.isNull(activityFlag) && "conveniencePeople".equals(activityFlag)) {
				Thread queryConvenienceListThread = new Thread(new queryConvenienceListThread());
				queryConvenienceListThread.start();
			} else {
				Thread queryBusinessListThread = new Thread(new queryBusinessListThread());
				queryBusinessListThread.start();
			}
		} else {
			loadStateView.showNoIntent();
			loadStateView.setOnNoIntentRefresh(reload_tv_click_listener);
		}
	}

	/**
	 * 根据当前页初始化上一页、下一页按钮
	 */
	private void initOperateBtn() {
		// Only the look changes here; paging is still guarded by the click listeners. With
		// currentPage 1 and totalPage 3, next turns blue and pre turns grey.
		if (currentPage < totalPage) {
			nextBtn.setBackgroundResource(R.drawable.btn_blue_lucency_selector);
		} else {
			nextBtn.setBackgroundColor(getResources().getColor(R.color.neary_by_business_map_lucency_gray));
		}
		if (currentPage > 1) {
			preBtn.setBackgroundResource(R.drawable.btn_blue_lucency_selector);
		} else {
			preBtn.setBackgroundColor(getResources().getColor(R.color.neary_by_business_map_lucency_gray));
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void init() {
		// Runs once; the built-in zoom controls are switched off because the layout has its own
		// zoom-in and zoom-out views.
		if (aMap == null) {
			aMap = mapView.getMap();
			mUiSettings = aMap.getUiSettings();
			mUiSettings.setZoomControlsEnabled(false);
			setUpMap();
		}
	}

	/**
	 * 添加地图各种事件监听和事件监听
	 */
	private void setUpMap() {
		aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
		aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器

	}

	/**
	 * 改变镜头
	 */
	private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
		// Every camera change here animates over 1000 ms; movePosition and the click listeners
		// pass no callback.
		aMap.animateCamera(update, 1000, callback);
	}

	/**
	 * 在地图上添加marker
	 */
	private void addMarkersToMap() {
		// aMap.clear also removes the own-location marker, which the Handlers re-add through
		// addAndMoveTomyposition right after this call.
		clearMarker();
		if (businessList != null && businessList.size() > 0) {
			LayoutInflater layoutInflater = getLayoutInflater();
			View markerView;
			for (int i = 0; i < businessList.size(); i++) {
				SocietyJoin business = businessList.get(i);
				if (business.getLat() != null && business.getLng() != null) {
					LatLng latlng = new LatLng(business.getLat(), business.getLng());
					// In service mode the label is i + 1, which after sortByDistance equals the
					// entry's orderByDistance; onMarkerClick relies on that when redrawing icons.
					if (!StringUtil.isNull(activityFlag) && "conveniencePeople".equals(activityFlag)) {
						markerView = layoutInflater.inflate(R.layout.marker_view, null);
						TextView position = (TextView) markerView.findViewById(R.id.marker_position);
						position.setText(String.valueOf(i + 1));
					} else {
						markerView = layoutInflater.inflate(R.layout.marker_woniu_view, null);
					}

					BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(markerView);

					// The empty snippet marks the marker as not pressed; onMarkerClick flips it to
					// "notnull" and back.
					MarkerOptions markerOptions = new MarkerOptions().position(latlng).icon(bitmap).title(business.getTitle()).snippet("");

					Marker marker = aMap.addMarker(markerOptions);
					// Links the marker to its entry so click handling can read it back with
					// getObject.
					marker.setObject(business);
				}
			}
		}
		loadStateView.stopLoad();
	}

	/**
	 * 清理marker
	 */
	private void clearMarker() {
		if (null != aMap) {
			aMap.clear();
		}
	}

	/**
	 * 进行商家的排序根据他们之间的距离进行排序.并且标注他们在列表中的位置
	 */
	private void sortByDistance() {
		if (businessList != null && businessList.size() > 0) {
			// Sets each entry's distance from the own position. Entries lacking latitude or
			// longitude are removed, and i is stepped back so the next entry is still checked. For
			// [A, B without lat, C]: at i = 1 B is removed, i becomes 0, and the loop moves on to
			// index 1, now C.
			for (int i = 0; i < businessList.size(); i++) {
				SocietyJoin business = businessList.get(i);
				if (business.getLat() != null && business.getLng() != null) {
					double b_lat = business.getLat();
					double b_lng = business.getLng();
					double distance = LocationUtil.getDistatce(double_lat, double_lng, b_lat, b_lng);
					business.setDistanceTome(distance);
				} else {
					businessList.remove(i);
					i--;
				}
			}

			// 进行商家的排序
			Collections.sort(businessList, new Comparator<SocietyJoin>() {
				// Orders by ascending distance and returns 0 for equal distances; Collections.sort
				// is stable, so ties keep their server order.
				public int compare(SocietyJoin o1, SocietyJoin o2) {
					if (o1.getDistanceTome() < o2.getDistanceTome()) {
						return -1;
					}
					if (o1.getDistanceTome() > o2.getDistanceTome()) {
						return 1;
					}
					return 0;
				}
			});

			// Writes ranks 1..n in sorted order; the panel and service-mode icons show these
			// numbers.
			for (int i = 0; i < businessList.size(); i++) {
				businessList.get(i).setOrderByDistance(i + 1);
			}
		}
	}

	/**
	 * 点击marker的时候执行的方法
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// A click on the own-location marker only restores the last pressed business marker to its
		// normal icon and empty snippet; lastMarker keeps pointing at it, and the info panel stays
		// as it was.
		if (marker.equals(myLocationMarker)) {
			if (lastMarker != null && !lastMarker.equals(marker)) {
				SocietyJoin business = (SocietyJoin) lastMarker.getObject();
				View markerView;
				if (!StringUtil.isNull(activityFlag) && "conveniencePeople".equals(activityFlag)) {
					markerView = getLayoutInflater().inflate(R.layout.marker_view, null);
					TextView positionStr = (TextView) markerView.findViewById(R.id.marker_position);
					positionStr.setText(String.valueOf(business.getOrderByDistance()));
				} else {
					markerView = getLayoutInflater().inflate(R.layout.marker_woniu_view, null);
				}
				BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(markerView);
				lastMarker.setIcon(bitmap);

				lastMarker.setSnippet("");
			}
		} else {
			targetBusiness = (SocietyJoin) marker.getObject();
			View markerView;
			// An empty snippet means not pressed: the pressed layout is drawn, the snippet becomes
			// "notnull" and the panel shows the entry. A second click on the same marker redraws
			// the normal icon and clears the snippet but leaves the panel shown.
			if (StringUtil.isNull(marker.getSnippet())) {
				if (!StringUtil.isNull(activityFlag) && "conveniencePeople".equals(activityFlag)) {
					markerView = getLayoutInflater().inflate(R.layout.marker_view_press, null);
					TextView positionStr = (TextView) markerView.findViewById(R.id.marker_position);
					positionStr.setText(String.valueOf(targetBusiness.getOrderByDistance()));
				} else {
					markerView = getLayoutInflater().inflate(R.layout.marker_woniu_down_view, null);
				}
				BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(markerView);
				marker.setIcon(bitmap);

				marker.setSnippet("notnull");

				showBottomView(targetBusiness);
			} else {
				if (!StringUtil.isNull(activityFlag) && "conveniencePeople".equals(activityFlag)) {
					markerView = getLayoutInflater().inflate(R.layout.marker_view, null);
					TextView positionStr = (TextView) markerView.findViewById(R.id.marker_position);
					positionStr.setText(String.valueOf(targetBusiness.getOrderByDistance()));
				} else {
					markerView = getLayoutInflater().inflate(R.layout.marker_woniu_view, null);
				}
				BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(markerView);
				marker.setIcon(bitmap);

				marker.setSnippet("");
			}

			// Only one marker looks pressed at a time: a different previous marker is reset. When
			// the same marker is clicked again, the toggle above has already handled it.
			if (lastMarker != null && !lastMarker.equals(marker)) {
				SocietyJoin business = (SocietyJoin) lastMarker.getObject();
				if (!StringUtil.isNull(activityFlag) && "conveniencePeople".equals(activityFlag)) {
					markerView = getLayoutInflater().inflate(R.layout.marker_view, null);
					TextView positionStr = (TextView) markerView.findViewById(R.id.marker_position);
					positionStr.setText(String.valueOf(business.getOrderByDistance()));
				} else {
					markerView = getLayoutInflater().inflate(R.layout.marker_woniu_view, null);
				}
				BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(markerView);
				lastMarker.setIcon(bitmap);

				lastMarker.setSnippet("");
			}

			lastMarker = marker;
		}

		// Returning true tells the map the click is handled, so it skips its default reaction such
		// as an info window.
		return true;
	}

	/**
	 * 显示当前一个商家的信息
	 * 
	 * @param business
	 */
	private void showBottomView(SocietyJoin business) {
		// 显示覆盖层
		bottomView.setVisibility(View.VISIBLE);

		// 显示商家在列表中的位置
		circleBtn.setText(String.valueOf(business.getOrderByDistance()));

		// 商家名
		businessName.setText(business.getTitle());

		// 商家的地址
		addressTv.setText(business.getAddress());

		// 根据不同的商家类型显示不同的图标
		if ("mendian".equals(business.getZanType())) {
			// "mendian" shows only the shop icon; "canyin" shows the ding and wai icons; any other
			// value, including null, hides all three.
			dingIv.setVisibility(View.GONE);
			waiIv.setVisibility(View.GONE);
			gouIv.setVisibility(View.VISIBLE);
		} else if ("canyin".equals(business.getZanType())) {
			dingIv.setVisibility(View.VISIBLE);
			waiIv.setVisibility(View.VISIBLE);
			gouIv.setVisibility(View.GONE);
		} else {
			dingIv.setVisibility(View.GONE);
			waiIv.setVisibility(View.GONE);
			gouIv.setVisibility(View.GONE);
		}

	}

	/**
	 * Registered in setUpMap; nothing happens when the map finishes loading.
	 */
	@Override
	public void onMapLoaded() {

	}

	/**
	 * 根据商家的数量移动镜头,并添加自己位置的marker
	 */
	private void addAndMoveTomyposition() {
		// flag stays true while no entry has coordinates; count and mlBusiness record how many
		// entries have coordinates and which comes first.
		boolean flag = true;
		int count = 0;
		SocietyJoin mlBusiness = null;
		LatLngBounds.Builder builders = LatLngBounds.builder();
		if (businessList != null && businessList.size() > 0) {
			for (int i = 0; i < businessList.size(); i++) {
				SocietyJoin business = businessList.get(i);
				if (business.getLat() != null && business.getLng() != null) {
					LatLng latlng = new LatLng(business.getLat(), business.getLng());
					builders.include(latlng);
					flag = false;
					if (count == 0) {
						mlBusiness = business;
					}
					count++;
				}
			}
		}

		// Camera choice: no placed entries centres on the passed-in business when its checked
		// fields are set, else on the own position. One entry centres on it at zoom 17. Several
		// are framed together with 150 px padding.
		if (flag) {
			if (societyBussiness != null && societyBussiness.getLat() != null && societyBussiness.getMyLng() != null) {
				movePosition(societyBussiness.getLat(), societyBussiness.getLng());
			} else {
				movePosition(double_lat, double_lng);
			}
		} else {
			if (count == 1) {
				if (mlBusiness != null) {
					movePosition(mlBusiness.getLat(), mlBusiness.getLng());
				}
			} else {
				LatLngBounds bounds = builders.build();
				aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
			}
		}

		// Added after the camera move on every Handler run, including error and timeout; its
		// stored reference is what onMarkerClick compares against.
		myLocationMarker = aMap.addMarker(new MarkerOptions().position(new LatLng(double_lat, double_lng))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker)).title("我的位置"));
	}

	/**
	 * Like the my-position button, keeps the current tilt and bearing and switches to zoom 17.
	 */
	private void movePosition(double tagLat, double tagLnt) {
		CameraPosition ca = aMap.getCameraPosition();
		float tilt = ca.tilt;
		float bearing = ca.bearing;
		changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(tagLat, tagLnt), zoomLevel, tilt, bearing)), null);
	}

	/**
	 * 查询附近服务人员列表线程
	 */
	private class queryConvenienceListThread implements Runnable {

		@Override
		public void run() {
			// Runs off the main thread; the service is created on first use and kept for later
			// pages. The query sends the page, the passed-in business's serving type id and query
			// distance, and the city id.
			if (queryMessageService == null) {
				queryMessageService = new SocietyQueryMessageServiceImpl(context);
			}

			Message msg = new Message();
			Bundle bundle = new Bundle();

			pageBean = queryMessageService.queryConvenienceList(currentPage, societyBussiness.getServingFatherTypeId(),
					societyBussiness.getQueryDistance(), cityId);

			// "success" needs a non-empty list, and then page fields come from the server reply.
			// "error" covers a reply with a missing or empty list, and "timeout" covers no reply.
			if (pageBean != null && pageBean.getList() != null && pageBean.getList().size() > 0) {

				bundle.putString("result", "success");

				convenientList = pageBean.getList();
				currentPage = pageBean.getCurrentPage();
				totalPage = pageBean.getTotalPage();
			} else if (pageBean != null) {
				bundle.putString("result", "error");
			} else if (pageBean == null) {
				bundle.putString("result", "timeout");
			}

			msg.setData(bundle);

			queryConvenienceListHandle.sendMessage(msg);

		}
	}

	/**
	 * 查询附近的服务人员列表后,回应控件
	 */
	private Handler queryConvenienceListHandle = new Handler() {
		// Runs on the thread that created the activity. Success converts, sorts and draws markers;
		// every outcome then restyles the paging buttons and moves the camera.
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			if ("success".equals(result)) {
				listSortConversion(convenientList);
				sortByDistance();
				addMarkersToMap();
			} else if ("error".equals(result)) {
				ToastUtil.showToast(context, "没有商家哦", Toast.LENGTH_SHORT);
				loadStateView.stopLoad();
			} else if ("timeout".equals(result)) {
				ToastUtil.showToast(context, "连接超时", Toast.LENGTH_SHORT);
				loadStateView.stopLoad();
			}
			initOperateBtn();
			addAndMoveTomyposition();
		}
	};

	/**
	 * Rebuilds businessList from the providers, copying the id and, only when present,
	 * coordinates, title and address. With a null or empty input, businessList is left unchanged.
	 * The caller ignores the return value and uses the field.
	 */
	private List<SocietyJoin> listSortConversion(List<Convenient> convenients) {
		if (convenients != null && convenients.size() > 0) {
			businessList = new ArrayList<SocietyJoin>();

			for (Convenient convenient : convenients) {
				SocietyJoin societyJoin = new SocietyJoin();
				societyJoin.setId(convenient.getId());
				if (convenient.getLat() != null) {
					societyJoin.setLat(convenient.getLat());
				}

				if (convenient.getLng() != null) {
					societyJoin.setLng(convenient.getLng());
				}

				if (!StringUtil.isNull(convenient.getTitle())) {
					societyJoin.setTitle(convenient.getTitle());
				}

				if (!StringUtil.isNull(convenient.getAddress())) {
					societyJoin.setAddress(convenient.getAddress());
				}

				businessList.add(societyJoin);
			}
		}
		return businessList;
	}

	/**
	 * 查询商家列表的线程
	 */
	private class queryBusinessListThread implements Runnable {
		@Override
		public void run() {
			// Unlike the provider query, this keeps currentPage as sent and takes only totalPage
			// from the reply.
			if (societyBussinessQueryService == null) {
				societyBussinessQueryService = new SocietyBussinessQueryServiceImpl();
			}

			pageBean = societyBussinessQueryService.queryBussinessInfo(context, societyBussiness, currentPage);

			Message msg = new Message();
			Bundle bundle = new Bundle();

			// "error" is posted only when the reply's list is null. A reply with an empty non-null
			// list, or no reply, falls to "time_out", spelled differently from the provider
			// thread's "timeout"; each Handler matches its own spelling.
			if (pageBean != null && pageBean.getList() != null && pageBean.getList().size() > 0) {

				totalPage = pageBean.getTotalPage();
				businessList = pageBean.getList();

				bundle.putString("result", "success");
			} else if (pageBean != null && pageBean.getList() == null) {
				bundle.putString("result", "error");
			} else {
				bundle.putString("result", "time_out");
			}

			msg.setData(bundle);

			queryBusinessListHandler.sendMessage(msg);
		}
	}

	/**
	 * 查询商家列表后,回应控件的handler
	 */
	private Handler queryBusinessListHandler = new Handler() {
		// Same flow as the provider Handler, but without conversion, because the reply already
		// holds SocietyJoin entries.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String result = msg.getData().getString("result");
			if (!StringUtil.isNull(result) && result.equals("success")) {
				sortByDistance();
				addMarkersToMap();
			} else if (!StringUtil.isNull(result) && "error".equals(result)) {
				ToastUtil.showToast(context, "您附近没有商家哦", Toast.LENGTH_SHORT);
				loadStateView.stopLoad();
			} else if (!StringUtil.isNull(result) && "time_out".equals(result)) {
				ToastUtil.showToast(context, "连接超时", Toast.LENGTH_SHORT);
				loadStateView.stopLoad();
			}
			initOperateBtn();
			addAndMoveTomyposition();
		}
	};

	/**
	 * AMap's MapView needs each activity lifecycle call forwarded to it; onPause,
	 * onSaveInstanceState and onDestroy below do the same.
	 */
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	};

	protected void onPause() {
		super.onPause();
		mapView.onPause();
	};

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	};

	/**
	 * Besides destroying the map and leaving ExitUtil's list, evicts this activity's cached
	 * images. Each memory-cache key is the class name, a hyphen, then the stored url, e.g.
	 * "cn.welsavik.control.activity.societyContent.SocietyMapNearByBusinessActivity-" followed by
	 * the url.
	 */
	protected void onDestroy() {
		mapView.onDestroy();
		
		ExitUtil.getInstance().deleteActivity(this);
		
		//清除图片的缓存
		List<String> urls = CommonConstant.cacheImgUrlList.get(SocietyMapNearByBusinessActivity.class.getName());
		if (urls != null && urls.size() > 0) {
			for (int i = 0; i < urls.size(); i++) {
				String url = SocietyMapNearByBusinessActivity.class.getName() + "-" + urls.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		System.gc();

		super.onDestroy();
	};

}
