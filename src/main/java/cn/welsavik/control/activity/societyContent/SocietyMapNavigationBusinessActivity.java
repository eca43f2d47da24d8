/*
 * Shows a route on an AMap map from the device's current location to one business whose data comes
 * in the launching Intent, and lets the user switch between bus, driving and walking plans.
 * onCreate reads the Intent bundle, sets up the map and the RouteSearch and GeocodeSearch clients,
 * and builds the two LatLonPoint ends. It then starts a reverse-geocode of the current position
 * and a first bus search. Both requests answer asynchronously through the listener methods. The
 * route callbacks clear the map, draw the first returned path with one of the inner overlay
 * classes, rebuild detailInfomationShort and detailInfomationLong and refresh the bottom panel.
 * The tab, swap and detail click listeners all share the routeType, mode, point and address
 * fields, and isRunShow stops route handling once the activity is destroyed.
 */
package cn.welsavik.control.activity.societyContent;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.pojo.Convenient;
import cn.welsavik.pojo.SocietyJoin;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.LocationUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.util.map.AMapUtil;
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
import com.amap.api.maps.overlay.BusRouteOverlay;
import com.amap.api.maps.overlay.DrivingRouteOverlay;
import com.amap.api.maps.overlay.WalkRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.road.Crossroad;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.RouteBusWalkItem;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近商家页面的地图导航页面
 */
public class SocietyMapNavigationBusinessActivity extends BaseActivity implements RouteSearch.OnRouteSearchListener,GeocodeSearch.OnGeocodeSearchListener,
							AMap.OnMarkerClickListener
{
	/**
	 * Holds this activity, so the anonymous listeners and dialogs can get a Context without
	 * qualifying the outer class.
	 */
	private Context context;
	
	private AMap aMap;
	private MapView mapView;
	/**
	 * Created on first use by showProgressDialog and reused for every later search; each route
	 * callback dismisses it.
	 */
	private ProgressDialog progDialog = null;
	/**
	 * Single route client; its results come back to this activity through onBusRouteSearched,
	 * onDriveRouteSearched and onWalkRouteSearched.
	 */
	private RouteSearch routeSearch;
	/**
	 * The last successful result for each mode, replaced whenever a callback of that mode
	 * succeeds.
	 */
	private BusRouteResult busRouteResult;
	private DriveRouteResult driveRouteResult;
	private WalkRouteResult walkRouteResult;
	/**
	 * Mode numbers passed straight into the matching query; busRoute sets busMode to 0, while
	 * drivingRoute and walkRoute set their modes to 1.
	 */
	private int busMode = 0;
	private int drivingMode = 0;
	private int walkMode = 0;
	private int routeType = 1; // 1代表公交模式，2代表驾车模式，3代表步行模式
	/**
	 * Route ends filled by initPoint: startPoint from the device location, endPoint from the
	 * business coordinates. exchangePoint swaps them, and searchRouteResult reads whatever they
	 * hold when it runs.
	 */
	private LatLonPoint startPoint = null;
	private LatLonPoint endPoint = null;
	/**
	 * Detail dialog, built on the first detail click and reused afterwards.
	 */
	private Dialog dialog;
	/**
	 * Possible jmpType values, set by the launching page; endaddress_tv_click_listener compares
	 * against them to decide where a click on the business address leads.
	 */
	public static final int JMP_TYPE_LIST = 0x01;
	public static final int JMP_TYPE_INFO = 0x02;
	public static final int JMP_BIANMIN_LIST = 0x03;
	public static final int JMP_BIANMIN_INFO = 0x04;
	/**
	 * Read from the bundle with a default of 1, which equals JMP_TYPE_LIST.
	 */
	private int jmpType;
	private UiSettings mUiSettings; //定义一个UiSettings对象
	/**
	 * Supplies the page title, the initial end address and the destination coordinates, so it must
	 * be set before initTitle and initPoint run.
	 */
	private SocietyJoin societyBussiness;
	/**
	 * Only forwarded to SocietyConveniencePopleInfoActivity when jmpType is JMP_BIANMIN_LIST; it
	 * plays no part in the route.
	 */
	private Convenient convenient = null;
	/**
	 * endAddress starts as the business title and startAddress is filled by the reverse-geocode
	 * callback; exchangeAddress swaps the two along with the points.
	 */
	private String endAddress; //终点地址
	private String startAddress; //起点地址
	/**
	 * Both are rebuilt on each successful route result. The short text is shown under the
	 * addresses, and the long list holds one line per step for the detail dialog.
	 */
	private StringBuffer detailInfomationShort; //导航详情
	private List<String> detailInfomationLong; //导航详情信息
	/**
	 * The bus query city is currentProvinceName when it is non-empty, otherwise the province saved
	 * from an earlier location.
	 */
	private String currentProvinceName; // 当前定位的省份
	private String lastProvinceName; // 上一次定位的省份
	
	private Button title_left_btn;
	private TextView title_tv;
	/**
	 * Underline, arrow and icon views for the three mode tabs; changeOperateBackground highlights
	 * one set and resets the other two.
	 */
	private View drivingLine;
	private View busLine;
	private View walkLine;
	private View drivingArrow;
	private View busLineArrow;
	private View walkLineArrow;
	private ImageView busIv;
	private ImageView drivingIv;
	private ImageView walkIv;
	
	private LinearLayout title_left_ll;
	private View busButton;
	private View drivingButton;
	private View walkButton;
	private LinearLayout zoomInll;
	private LinearLayout zoomOutll;
	private Button myPositionBtn;
	private ImageView exchangePointIv;
	private Button detailBtn;
	
	private TextView startAddressTv;
	private TextView endAddressTv;
	private TextView addressDetailTv;
	
	/**
	 * Current location from LocationUtil; getAddress may replace a zero value with a fixed
	 * fallback point, and the my-position button centres on these values.
	 */
	private double double_lat;
	private double double_lng;
	/**
	 * Reverse-geocoding client, created in init; getAddress sends its one request.
	 */
	private GeocodeSearch geocoderSearch; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigation_business_map);
		ExitUtil.getInstance().addActivity(this);
		context = this;
		// The MapView receives the saved state here, before init asks it for the AMap object. The
		// overridden lifecycle methods below forward to it as well.
		mapView = (MapView) findViewById(R.id.activity_navigation_business_map);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		// registerView only looks views up; bindListener needs them to be non-null.
		registerView();
		bindListener();
		// The order after this matters. getIntentValue fills societyBussiness before initTitle and
		// initPoint read it. init creates routeSearch and geocoderSearch before getAddress and
		// defaultSearch send requests. initPoint sets double_lat and double_lng before getAddress
		// reads them.
		getIntentValue();
		
		initTitle();
		init();
		initPoint();
		// Must come before defaultSearch, because the first bus query falls back to
		// lastProvinceName while currentProvinceName is still empty, as it is until
		// onRegeocodeSearched has handled the getAddress result.
		getLastLocation();
		getAddress();
		defaultSearch();
	}
	
	private void registerView()
	{
		title_left_ll = (LinearLayout)findViewById(R.id.title_left_ll);
		title_left_btn = (Button)findViewById(R.id.title_left);
		title_tv = (TextView)findViewById(R.id.title_tv);
		drivingLine = findViewById(R.id.activity_navigation_business_transit_line);
		busLine = findViewById(R.id.activity_navigation_business_bus_line);
		walkLine = findViewById(R.id.activity_navigation_walk_line);
		drivingArrow = findViewById(R.id.activity_navigation_business_transit_arrow);
		busLineArrow = findViewById(R.id.activity_navigation_business_bus_arrow);
		walkLineArrow = findViewById(R.id.activity_navigation_walk_arrow);
		zoomInll = (LinearLayout)findViewById(R.id.activity_navigation_business_zoom_in_ll);
		zoomOutll = (LinearLayout)findViewById(R.id.activity_navigation_business_zoom_out_ll);
		myPositionBtn = (Button)findViewById(R.id.activity_navigation_business_myposition);
		startAddressTv = (TextView)findViewById(R.id.activity_navigation_business_start_address);
		endAddressTv = (TextView)findViewById(R.id.activity_navigation_business_end_address);
		addressDetailTv = (TextView)findViewById(R.id.activity_navigation_business_address_detail);
		exchangePointIv = (ImageView)findViewById(R.id.activity_navigation_business_exchange_iv);
		detailBtn = (Button)findViewById(R.id.activity_navigation_business_detail_btn);
	}
	
	private void bindListener()
	{
		title_left_ll.setOnClickListener(title_left_ll_listener);
		zoomInll.setOnClickListener(zoomIn_click_listener);
		zoomOutll.setOnClickListener(zoomOut_click_listener);
		myPositionBtn.setOnClickListener(myPosition_click_listener);
		exchangePointIv.setOnClickListener(exchangePointIv_click_listener);
		endAddressTv.setOnClickListener(endaddress_tv_click_listener);
		// The tag marks which address TextView currently carries the click listener;
		// exchangeListener tests it to move the listener on each swap.
		endAddressTv.setTag("listener");
		detailBtn.setOnClickListener(detail_btn_click_listener);
	}
	
	private void initTitle()
	{
		title_left_btn.setBackgroundResource(R.drawable.title_back);
		// The business title serves both as the page title and as the initial end-address text.
		title_tv.setText(societyBussiness.getTitle());
		endAddress = societyBussiness.getTitle();
	}

	/**
	 * 初始化AMap对象
	 */
	private void init()
	{
		// Only the first call fetches the AMap and hides the SDK's own zoom buttons, which the
		// zoomInll and zoomOutll layouts replace.
		if(aMap == null)
		{
			aMap = mapView.getMap();
			mUiSettings = aMap.getUiSettings();//实例化UiSettings类对象
			mUiSettings.setZoomControlsEnabled(false);//通过设置false，设置是否显示缩放按钮，默认为true显示 ；
		}
		routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);
		
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		
		// Marker clicks are routed to onMarkerClick, which toggles the info window showing the
		// title the overlays give each marker.
		aMap.setOnMarkerClickListener(this);
		
		// The tab views are wired as follows: busButton is the operate_map_ll view, drivingButton
		// the bus_ll view and walkButton the walk_ll view. Each tab listener sets its mode and
		// starts a search.
		busButton = findViewById(R.id.activity_navigation_business_operate_map_ll);
		busIv = (ImageView)findViewById(R.id.activity_navigation_business_bus_iv);
		busButton.setOnClickListener(busButton_click_listener);
		drivingButton = findViewById(R.id.activity_navigation_business_bus_ll);
		drivingIv = (ImageView)findViewById(R.id.activity_navigation_business_transit_iv);
		drivingButton.setOnClickListener(drivingButton_click_listener);
		walkButton = findViewById(R.id.activity_navigation_walk_ll);
		walkIv = (ImageView)findViewById(R.id.activity_navigation_walk_iv);
		walkButton.setOnClickListener(walkbutton_click_listener);
	}

	/**
	 * 从页面的Intent中获取传递的参数
	 */
	private void getIntentValue()
	{
		// All three values come from the Bundle nested under the extra key "bundle", not from the
		// Intent's top-level extras.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if(bundle != null)
		{
			societyBussiness = (SocietyJoin)bundle.getSerializable("societyJoin");
			convenient = (Convenient)bundle.getSerializable("convenient");
			jmpType = bundle.getInt("jmpType", 1);
		}
	}
	
	private boolean isRunShow = true; // 页面销毁后置为false，不再处理搜索结果
	
	/**
	 * <p>
	 * 首次进入页面的默认线路查找
	 * </p>
	 */
	private void defaultSearch()
	{
		// The first search uses bus mode; if it finds no path, onBusRouteSearched switches to
		// driving once.
		if(isRunShow)
		{
			busRoute(); //查找公交路线
			searchRoute(); //执行查询
		}
	}
	
	/**
	 * 获取最后定位的位置
	 */
	private void getLastLocation()
	{
		// Reads the province saved under "location_privince" in the "location_title" preferences,
		// or an empty string when nothing was saved.
		SharedPreferences sharedPreferences = context.getSharedPreferences("location_title", MODE_PRIVATE);
		lastProvinceName = sharedPreferences.getString("location_privince", "");
	}
	
	
	/**
	 * <p>
	 * 调整地图缩放级别及方向角以及地图中心点，且动画执行时间为1秒，并带有回调callback
	 * </p>
	 * 
	 * @param update
	 * @param callback
	 */
	private void changeCamera(CameraUpdate update,AMap.CancelableCallback callback)
	{
		// Animates over 1000 ms; every caller in this class passes a null callback, so nothing
		// runs when the animation ends.
		aMap.animateCamera(update, 1000, callback);
	}
	
	/**
	 * <p>
	 * 设置BUTTON的背景，当前页面用作底部按钮的线路方式切换
	 * </p>
	 */
	private void changeOperateBackground(int type)
	{
		// 公交
		if(type == 0)
		{
			drivingArrow.setVisibility(View.VISIBLE);
			drivingLine.setBackgroundColor(getResources().getColor(R.color.neary_by_business_map_navigation_line));
			drivingIv.setImageResource(R.drawable.navigation_tab_transit);
			busLineArrow.setVisibility(View.GONE);
			busLine.setBackgroundColor(getResources().getColor(R.color.public_white));
			busIv.setImageResource(R.drawable.navigation_tab_bus_press);
			walkLineArrow.setVisibility(View.GONE);
			walkLine.setBackgroundColor(getResources().getColor(R.color.public_white));
			walkIv.setImageResource(R.drawable.navigation_tab_walk_normal);
		}
		// 驾车
		else if(type == 1)
		{
			drivingArrow.setVisibility(View.GONE);
			drivingLine.setBackgroundColor(getResources().getColor(R.color.public_white));
			drivingIv.setImageResource(R.drawable.navigation_tab_transit);
			busLineArrow.setVisibility(View.VISIBLE);
			busLine.setBackgroundColor(getResources().getColor(R.color.neary_by_business_map_navigation_line));
			busIv.setImageResource(R.drawable.navigation_tab_bus_press);
			walkLineArrow.setVisibility(View.GONE);
			walkLine.setBackgroundColor(getResources().getColor(R.color.public_white));
			walkIv.setImageResource(R.drawable.navigation_tab_walk_normal);
		}
		// 步行
		else if(type == 2)
		{
			drivingArrow.setVisibility(View.GONE);
			drivingLine.setBackgroundColor(getResources().getColor(R.color.public_white));
			drivingIv.setImageResource(R.drawable.navigation_tab_transit);
			busLineArrow.setVisibility(View.GONE);
			busLine.setBackgroundColor(getResources().getColor(R.color.public_white));
			busIv.setImageResource(R.drawable.navigation_tab_bus);
			walkLineArrow.setVisibility(View.VISIBLE);
			walkLine.setBackgroundColor(getResources().getColor(R.color.neary_by_business_map_navigation_line));
			walkIv.setImageResource(R.drawable.navigation_tab_walk_press);
		}
	}
	
	/**
	 * <p>
	 * 初始化页面下方的起止地址、详细信息等
	 * </p>
	 */
	private void initBottom()
	{
		// Called only after a successful route result, so the three texts reflect the latest plan
		// and the current swap state.
		startAddressTv.setText(startAddress);
		endAddressTv.setText(endAddress);
		addressDetailTv.setText(detailInfomationShort);
	}
	
	/**
	 * <p>
	 * 设置起始地
	 * </p>
	 */
	private void setAddress()
	{
		// Used by the reverse-geocode callback, which only knows the start address, so the end and
		// detail texts are left as they are.
		startAddressTv.setText(startAddress);
	}
	
	/**
	 * 公交路线查询
	 */
	private void busRoute()
	{
		// These three methods only set routeType and the mode; nothing is searched until
		// searchRoute runs. The swap listener calls them again to reset the mode for the current
		// routeType.
		routeType = 1;
		busMode = 0;
	}



	/**
	 * 驾车路线查询
	 */
	private void drivingRoute()
	{
		routeType = 2;
		drivingMode = 1;
	}

	/**
	 * 步行路线查询
	 */
	private void walkRoute()
	{
		routeType = 3;
		walkMode = 1;

	}
	/**
	 * 开启路径搜索
	 */
	public void searchRoute()
	{
		// searchRoute, startSearchResult and endSearchResult each just forward, ending in
		// searchRouteResult with the current startPoint and endPoint fields.
		startSearchResult();
	}
	
	/**
	 * 开始搜索路径规划方案
	 */
	public void startSearchResult()
	{
		endSearchResult();
	}
	
	/**
	 * 搜索最终结果
	 */
	public void endSearchResult()
	{
		searchRouteResult(startPoint, endPoint);
	}

	/**
	 * <p>
	 * 初始化起点和终点数据
	 * </p>
	 */
	private void initPoint()
	{
		// LocationUtil returns latitude at index 0 and longitude at index 1.
		double[] latlng = LocationUtil.getCurrentLocation(context);
		double_lat = latlng[0];
		double_lng = latlng[1];
		LatLng beginlatLng = new LatLng(double_lat, double_lng);
		// The destination always comes from societyBussiness; convenient supplies no coordinates.
		LatLng endlatLng = new LatLng(societyBussiness.getLat(), societyBussiness.getLng());
		
		startPoint = AMapUtil.convertToLatLonPoint(beginlatLng);
		endPoint = AMapUtil.convertToLatLonPoint(endlatLng);
	}
	
	/**
	 * <p>
	 * 起点和终点置换
	 * </p>
	 */
	private void exchangePoint()
	{
		// Only the points move here. The swap listener also calls exchangeAddress and
		// exchangeListener, so marker titles, texts and the clickable view stay matched.
		LatLonPoint tmp = startPoint;
		startPoint = endPoint;
		endPoint = tmp;
	}
	
	/**
	 * <p>
	 * 起点和终点置换显示地址置换
	 * </p>
	 */
	private void exchangeAddress()
	{
		String tmpStr = endAddress;
		endAddress = startAddress;
		startAddress = tmpStr;
	}
	
	/**
	 * <p>
	 * 地址将会需要绑定点击事件
	 * </p>
	 */
	private void exchangeListener()
	{
		// A non-null tag means this view is currently the clickable business address: it loses the
		// tag, the listener and the blue selector colour. Otherwise it gains all three. Since
		// bindListener tags only endAddressTv, exactly one view is tagged at a time and each swap
		// moves the link to the other view.
		if(startAddressTv.getTag() != null)
		{
			startAddressTv.setTag(null);
			startAddressTv.setOnClickListener(null);
			startAddressTv.setTextColor(getResources().getColor(R.color.neary_by_business_map_business_name));
		}else
		{
			startAddressTv.setTag("listener");
			startAddressTv.setOnClickListener(endaddress_tv_click_listener);
			startAddressTv.setTextColor(getResources().getColorStateList(R.drawable.text_selector_blue));
		}
		if(endAddressTv.getTag() != null)
		{
			endAddressTv.setTag(null);
			endAddressTv.setTextColor(getResources().getColor(R.color.neary_by_business_map_business_name));
			endAddressTv.setOnClickListener(null);
		}else
		{
			endAddressTv.setTag("listener");
			endAddressTv.setOnClickListener(endaddress_tv_click_listener);
			endAddressTv.setTextColor(getResources().getColorStateList(R.drawable.text_selector_blue));
		}
	}

	/**
	 * 显示进度条
	 */
	private void showProgressDialog()
	{
		// A single dialog is reused so repeated searches do not stack spinners. It is cancelable,
		// so the user can close it while the request keeps running.
		if (progDialog == null)
		{
			progDialog = new ProgressDialog(this);
		}
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(true);
		progDialog.setMessage("正在搜索");
		progDialog.show();
	}

	/**
	 * 隐藏进度条
	 */
	private void dissmissProgressDialog()
	{
		// Does nothing if no search has created the dialog yet.
		if (progDialog != null)
		{
			progDialog.dismiss();
		}
	}
	/**
	 * 路线搜索
	 * 
	 * @param startPoint
	 *            起点
	 * @param endPoint
	 *            终点
	 */
	public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint)
	{
		// Requests are only sent while the activity is alive; the answer arrives later through the
		// callback of the chosen mode. The parameters shadow the fields of the same names.
		if(isRunShow)
		{
			showProgressDialog();
			final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
					startPoint, endPoint);
			if (routeType == 1)
			{// 公交路径规划
				// The city is currentProvinceName when StringUtil.isNull says it is set, otherwise
				// lastProvinceName, which may be an empty string.
				RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo,
						 busMode, !StringUtil.isNull(currentProvinceName)? currentProvinceName : lastProvinceName, 0);// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市，第四个参数表示是否计算夜班车，0表示不计算
				routeSearch.calculateBusRouteAsyn(query);// 异步路径规划公交模式查询
			}
			else if (routeType == 2) 
			{// 驾车路径规划
				// No passing points or avoid areas are given, and the avoid-road name is empty.
				RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
						 fromAndTo, drivingMode, null,
						null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
				routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
			}
			else if (routeType == 3)
			{// 步行路径规划
				RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo,
						walkMode);
				routeSearch.calculateWalkRouteAsyn(query);// 异步路径规划步行模式查询
			}
		}
	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode)
	{
		// Results that arrive after onDestroy are dropped without touching the map or the dialog.
		if(isRunShow)
		{
			dissmissProgressDialog();
			// rCode 0 is success. 27 and 32 show the network and key error strings, and any other
			// code is appended to the generic error text.
			if (rCode == 0)//路线计算成功
			{
				if (result != null && result.getPaths() != null
						&& result.getPaths().size() > 0)
				{
					busRouteResult = result;
					// Only the first returned path is drawn and described.
					BusPath busPath = busRouteResult.getPaths().get(0);
					//清除地图上所有的Overlay
					aMap.clear();
					MyBusRouteOverlay routeOverlay = new MyBusRouteOverlay(this, aMap,
							busPath, busRouteResult.getStartPos(),
							busRouteResult.getTargetPos());
					routeOverlay.removeFromMap();
					routeOverlay.addToMap();
					routeOverlay.zoomToSpan();
					
					// A step with walking adds one long line: the road of its first walking step
					// plus the walking total over all its steps. A step with a bus line adds the
					// line name and station snippet to the long list, and the line name plus a
					// space to the short text. For example, walking steps of 120 and 180 m on road
					// A give "A 步行300.0米".
					List<BusStep> busSteps = busPath.getSteps();
					detailInfomationShort = null;
					detailInfomationShort = new StringBuffer();
					detailInfomationLong = null;
					detailInfomationLong = new ArrayList<String>();
					for(int i = 0 ; i < busSteps.size() ; i++)
					{
						BusStep busStep = busSteps.get(i);
						if (busStep.getWalk() != null&&busStep.getWalk().getSteps().size()>0)
						{
							RouteBusWalkItem routeBusWalkItem = busStep.getWalk();
							List<WalkStep> walkSteps = routeBusWalkItem.getSteps();
							for(int j = 0 ; j < walkSteps.size() ; j ++)
							{
								WalkStep walkStep = walkSteps.get(j);
								String road = walkStep.getRoad();
								// getWalkSnippet gets the whole walkSteps list, so the text is the
								// same for every j, and only j == 0 uses it.
								String instruction = getWalkSnippet(walkSteps);
								if(j == 0)
									detailInfomationLong.add(road + " " + instruction);
							}
						}
						if (busStep.getBusLine() != null)
						{
							RouteBusLineItem routeBusLineItem = busStep.getBusLine();
							detailInfomationLong.add(routeBusLineItem.getBusLineName() + getBusSnippet(routeBusLineItem));
							detailInfomationShort.append(routeBusLineItem.getBusLineName() + " ");
						}
					}
					initBottom();
				}else
				{
					// 默认为公交方式，首次查询不到公交路线时自动切换到驾车方式
					if(drivingButton.getTag() == null)
					{
						// performClick runs drivingButton_click_listener, which switches to
						// driving mode, starts a new search and restyles the tabs. The tag set
						// next makes any later empty bus result show a toast instead of switching
						// again.
						drivingButton.performClick();
						drivingButton.setTag("not_first");
					}else
					{
						ToastUtil.showToast(context, "对不起，没有搜索到公交信息", 0);
					}
				}
			} else if (rCode == 27)
			{
				cn.welsavik.util.map.ToastUtil.show(this, R.string.error_network);
			} else if (rCode == 32)
			{
				cn.welsavik.util.map.ToastUtil.show(this, R.string.error_key);
			} else
			{
				cn.welsavik.util.map.ToastUtil.show(this, getString(R.string.error_other) + rCode);
			}
		}
	}
	
	private String getWalkSnippet(List<WalkStep> walkSteps) {
		// Sums the step distances as a float, so 120 and 180 give "步行300.0米".
		float disNum = 0;
		for (WalkStep step : walkSteps) {
			disNum = disNum + step.getDistance();
		}
		return "步行" + disNum + "米";
	}
	
	private String getBusSnippet(RouteBusLineItem routeBusLineItem) {
		// Builds "(departure-->arrival) 经过N站", where N is getPassStationNum plus one; for example,
		// 5 passed stations print 经过6站.
		return  new StringBuilder().append("(")
				.append(routeBusLineItem.getDepartureBusStation().getBusStationName())
				.append("-->")
				.append(routeBusLineItem.getArrivalBusStation()
				.getBusStationName())
				.append(") 经过")
				.append(routeBusLineItem.getPassStationNum() + 1)
				.append("站").toString();
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode)
	{
		if(isRunShow)
		{
			dissmissProgressDialog();
			if (rCode == 0) {
				if (result != null && result.getPaths() != null
						&& result.getPaths().size() > 0) {
					driveRouteResult = result;
					DrivePath drivePath = driveRouteResult.getPaths()
							.get(0);
					//清除地图上所有的Overlay
					aMap.clear();
					MyDrivingRouteOverlay drivingRouteOverlay = new MyDrivingRouteOverlay(this, aMap,
							drivePath, driveRouteResult.getStartPos(),
							driveRouteResult.getTargetPos());
					drivingRouteOverlay.removeFromMap();
					drivingRouteOverlay.addToMap();
					drivingRouteOverlay.zoomToSpan();
					detailInfomationShort = null;
					detailInfomationShort = new StringBuffer();
					detailInfomationLong = null;
					detailInfomationLong = new ArrayList<String>();
					// Sum of all step distances in metres, used for the short total.
					float distance = 0;
					List<DriveStep> drivePaths = drivePath.getSteps();
					for(int i = 0 ; i < drivePaths.size() ; i ++)
					{
						DriveStep driveStep = drivePaths.get(i);
						distance += driveStep.getDistance();
						String instruction = driveStep.getInstruction();
						String road = driveStep.getRoad();
						String action = driveStep.getAction();
						// One long line per step, with action, road and instruction separated by
						// spaces; the walking version separates them with line breaks.
						detailInfomationLong.add("方向:"+action+"  "+"道路:"+road+"  "+instruction);
					}
					// Distances over 1000 m are divided by 1000 and shown in 千米, so 2500 gives
					// "全程：2.5千米"; exactly 1000 still prints "全程：1000.0米".
					if(distance > 1000)
					{
						detailInfomationShort.append("全程：" + (distance/1000) + "千米");
					}else
					{
						detailInfomationShort.append("全程：" + distance + "米");
					}
					initBottom();
				} else {
					cn.welsavik.util.map.ToastUtil.show(this, R.string.no_result);
				}
			} else if (rCode == 27) {
				cn.welsavik.util.map.ToastUtil.show(this, R.string.error_network);
			} else if (rCode == 32) {
				cn.welsavik.util.map.ToastUtil.show(this, R.string.error_key);
			} else {
				cn.welsavik.util.map.ToastUtil.show(this, getString(R.string.error_other) + rCode);
			}
		}
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode)
	{
		if(isRunShow)
		{
			dissmissProgressDialog();
			if (rCode == 0) {
				if (result != null && result.getPaths() != null
						&& result.getPaths().size() > 0) {
					walkRouteResult = result;
					WalkPath walkPath = walkRouteResult.getPaths().get(0);
					//清除地图上所有的Overlay
					aMap.clear();
					MyWalkRouteOverlay walkRouteOverlay = new MyWalkRouteOverlay(this, aMap,
							walkPath, walkRouteResult.getStartPos(),
							walkRouteResult.getTargetPos());
					walkRouteOverlay.removeFromMap();
					walkRouteOverlay.addToMap();
					walkRouteOverlay.zoomToSpan();
					detailInfomationShort = null;
					detailInfomationShort = new StringBuffer();
					detailInfomationLong = null;
					detailInfomationLong = new ArrayList<String>();
					List<WalkStep> walkPaths = walkPath.getSteps();
					float distance = 0;
					for(int i = 0 ; i < walkPaths.size() ; i ++)
					{
						WalkStep walkStep = walkPaths.get(i);
						String instruction = walkStep.getInstruction();
						String road = walkStep.getRoad();
						String action = walkStep.getAction();
						detailInfomationLong.add("方向:"+action+"\n"+"道路:"+road+"\n"+instruction);
						distance+= walkStep.getDistance();
					}
					if(distance > 1000)
					{
						// The same 1000 m threshold as driving, but the unit text here is 公里, so
						// 1500 gives "全程：1.5公里".
						detailInfomationShort.append("全程："+(distance/1000)+"公里");
					}else
					{
						detailInfomationShort.append("全程："+distance+"米");
					}
					initBottom();
				} else {
					cn.welsavik.util.map.ToastUtil.show(this, R.string.no_result);
				}
			} else if (rCode == 27) {
				cn.welsavik.util.map.ToastUtil.show(this, R.string.error_network);
			} else if (rCode == 32) {
				cn.welsavik.util.map.ToastUtil.show(this, R.string.error_key);
			} else {
				cn.welsavik.util.map.ToastUtil.show(this, getString(R.string.error_other) + rCode);
			}
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		
		// Toggles the info window on each tap. Returning false does not mark the event as
		// consumed.
		if (marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
		} else {
			marker.showInfoWindow();
		}
		return false;
	}
	
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		// The MapView is forwarded each lifecycle step, here and in the three overrides below.
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cleared before the map is destroyed, so any route callback that arrives later returns at
		// its isRunShow check.
		isRunShow = false;
		mapView.onDestroy();
		ExitUtil.getInstance().deleteActivity(this);
		
		// The image URLs cached for this page are listed under the class name. Each memory-cache
		// key is the class name, a hyphen and the URL, and each such entry is removed here.
		List<String> urlList = CommonConstant.cacheImgUrlList.get(SocietyMapNavigationBusinessActivity.class.getName());
		if(urlList != null && urlList.size() > 0)
		{
			for(int i = 0 ; i < urlList.size() ; i++)
			{
				String url = SocietyMapNavigationBusinessActivity.class.getName() + "-" + urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		System.gc();
	}
	
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// On success with a formatted address, the province is stored for later bus queries and
		// the start address is taken from the crossroads.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				currentProvinceName = result.getRegeocodeAddress().getProvince();
				List<Crossroad> crossroads = result.getRegeocodeAddress().getCrossroads();
				if(crossroads != null && crossroads.size() > 0)
				{
					// Each pass overwrites startAddress, so it ends as the first road name of the
					// last crossroad. With no crossroads it keeps its earlier value, and
					// setAddress still shows that.
					for(int i = 0 ; i < crossroads.size() ; i++)
					{
						Crossroad crossroad = crossroads.get(i);
						startAddress = crossroad.getFirstRoadName();
					}
				}
				setAddress();
			} else {
				cn.welsavik.util.map.ToastUtil.show(context, R.string.no_result);
			}
		} else if (rCode == 27) {
			cn.welsavik.util.map.ToastUtil.show(context, R.string.error_network);
		} else if (rCode == 32) {
			cn.welsavik.util.map.ToastUtil.show(context, R.string.error_key);
		} else {
			cn.welsavik.util.map.ToastUtil.show(context, R.string.error_other);
		}

	}

	public void getAddress(){
		// If either coordinate is exactly 0, both are replaced by the fixed point below. The
		// my-position button then centres there too, because it reads the same fields.
		if(double_lng == 0 || double_lat == 0)
		{
			//未定位时默认使用北京的坐标
			double_lng = 116.39765739;
			double_lat = 39.90827135;
		}
		LatLonPoint latLonPoint = new LatLonPoint(double_lat, double_lng);
		// Reverse-geocodes within a 200000 m radius, using AMap's own coordinate type.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200000,
				GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}

	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
	}
	
	
	/**
	 * <p>
	 * 公交路线
	 * </p>
	 */
	class MyBusRouteOverlay extends BusRouteOverlay
	{
		/**
		 * Bus overlay that differs from BusRouteOverlay only in its start and end icons and marker
		 * titles; every other override just calls super. A new one is built for each successful
		 * bus result.
		 */
		public MyBusRouteOverlay(Context context, AMap amap, BusPath busPath, LatLonPoint leavePoint, LatLonPoint destinationPoint)
		{
			super(context, amap, busPath, leavePoint, destinationPoint);
		}

		@Override
		protected int getBusColor()
		{
			return super.getBusColor();
		}
		
		@Override
		protected float getBuslineWidth()
		{
			return super.getBuslineWidth();
		}

		@Override
		protected BitmapDescriptor getDriveBitmapDescriptor()
		{
			return super.getDriveBitmapDescriptor();
		}

		@Override
		protected int getDriveColor()
		{
			return super.getDriveColor();
		}

		@Override
		protected LatLngBounds getLatLngBounds()
		{
			return super.getLatLngBounds();
		}

		@Override
		protected void addStartAndEndMarker()
		{
			// MarkerOptions.position takes a LatLng, so startPoint and endPoint here are the
			// overlay's inherited fields, not the activity's LatLonPoint fields of the same names.
			// startAddress and endAddress are the activity's, read when the markers are drawn, so
			// the titles follow swaps.
			startMarker = mAMap.addMarker(new MarkerOptions().position(startPoint).icon(getStartBitmapDescriptor())
					.title("起点:" + startAddress));
			endMarker = mAMap.addMarker(new MarkerOptions().position(endPoint).icon(getEndBitmapDescriptor())
					.title("终点:" + endAddress));
		}

		@Override
		public void addToMap()
		{
			super.addToMap();
		}
		
		@Override
		public void drawLineArrow(LatLng arg0, LatLng arg1)
		{
			super.drawLineArrow(arg0, arg1);
		}

		@Override
		public void removeFromMap()
		{
			super.removeFromMap();
		}

		@Override
		public void zoomToSpan()
		{
			super.zoomToSpan();
		}

		@Override
		protected BitmapDescriptor getEndBitmapDescriptor()
		{
			// Replaces the SDK's default end icon with the app's navigation_end drawable;
			// getStartBitmapDescriptor does the same for the start.
			return BitmapDescriptorFactory.fromResource(R.drawable.navigation_end);
		}

		@Override
		protected BitmapDescriptor getStartBitmapDescriptor()
		{
			return BitmapDescriptorFactory.fromResource(R.drawable.navigation_start);
		}


		@Override
		protected BitmapDescriptor getBusBitmapDescriptor()
		{
			return super.getBusBitmapDescriptor();
		}

		@Override
		protected BitmapDescriptor getWalkBitmapDescriptor()
		{
			return super.getWalkBitmapDescriptor();
		}

		@Override
		protected int getWalkColor()
		{
			return super.getWalkColor();
		}
	}
	
	/**
	 * <p>
	 * 驾车路线方式
	 * </p>
	 */
	class MyDrivingRouteOverlay extends DrivingRouteOverlay
	{
		/**
		 * Driving overlay, built the same way as the bus one: only the start and end icons and the
		 * titled markers differ from DrivingRouteOverlay.
		 */
		public MyDrivingRouteOverlay(Context context, AMap amap, DrivePath drivePath, LatLonPoint startPoint, LatLonPoint endPoint)
		{
			super(context, amap, drivePath, startPoint, endPoint);
		}

		@Override
		protected BitmapDescriptor getBusBitmapDescriptor()
		{
			return super.getBusBitmapDescriptor();
		}

		@Override
		protected int getBusColor()
		{
			return super.getBusColor();
		}
		
		@Override
		protected float getBuslineWidth()
		{
			return super.getBuslineWidth();
		}

		@Override
		protected int getDriveColor()
		{
			return super.getDriveColor();
		}

		@Override
		protected void addStartAndEndMarker()
		{
			// The same name resolution as in the bus overlay: the points are the inherited LatLng
			// fields, and the address strings are the activity's current values.
			startMarker = mAMap.addMarker(new MarkerOptions().position(startPoint)
					.icon(getStartBitmapDescriptor())
					.title("起点:" + startAddress));
			endMarker = mAMap.addMarker(new MarkerOptions().position(endPoint).icon(getEndBitmapDescriptor())
					.title("终点:" + endAddress));
		}

		@Override
		public void addToMap()
		{
			super.addToMap();
		}
		
		@Override
		public void removeFromMap()
		{
			super.removeFromMap();
		}
		
		@Override
		public void zoomToSpan()
		{
			super.zoomToSpan();
		}

		@Override
		protected BitmapDescriptor getEndBitmapDescriptor()
		{
			return BitmapDescriptorFactory.fromResource(R.drawable.navigation_end);
		}

		@Override
		protected BitmapDescriptor getStartBitmapDescriptor()
		{
			return BitmapDescriptorFactory.fromResource(R.drawable.navigation_start);
		}

		
		@Override
		protected BitmapDescriptor getDriveBitmapDescriptor()
		{
			return super.getDriveBitmapDescriptor();
		}

		@Override
		protected LatLngBounds getLatLngBounds()
		{
			return super.getLatLngBounds();
		}

		@Override
		protected BitmapDescriptor getWalkBitmapDescriptor()
		{
			return super.getWalkBitmapDescriptor();
		}

		@Override
		protected int getWalkColor()
		{
			return super.getWalkColor();
		}
	}
	
	/**
	 * <p>
	 * 步行路线方式
	 * </p>
	 */
	class MyWalkRouteOverlay extends WalkRouteOverlay
	{
		/**
		 * Walking overlay, again changing only the start and end icons and the titled markers.
		 */
		public MyWalkRouteOverlay(Context context, AMap amap, WalkPath walkPath, LatLonPoint startPoint, LatLonPoint endPoint)
		{
			super(context, amap, walkPath, startPoint, endPoint);
		}

		@Override
		protected void addStartAndEndMarker()
		{
			// The points come from the inherited LatLng fields, and the titles come from the
			// activity's current startAddress and endAddress.
			startMarker = mAMap.addMarker(new MarkerOptions().position(startPoint).icon(getStartBitmapDescriptor())
					.title("起点:" + startAddress));
			endMarker = mAMap.addMarker(new MarkerOptions().position(endPoint).icon(getEndBitmapDescriptor())
					.title("终点:" + endAddress));
		}
		
		@Override
		public void addToMap()
		{
			super.addToMap();
		}

		@Override
		protected BitmapDescriptor getBusBitmapDescriptor()
		{
			return super.getBusBitmapDescriptor();
		}

		@Override
		protected int getBusColor()
		{
			return super.getBusColor();
		}

		@Override
		protected float getBuslineWidth()
		{
			return super.getBuslineWidth();
		}

		@Override
		protected BitmapDescriptor getDriveBitmapDescriptor()
		{
			return super.getDriveBitmapDescriptor();
		}

		@Override
		protected int getDriveColor()
		{
			return super.getDriveColor();
		}

		@Override
		protected BitmapDescriptor getStartBitmapDescriptor()
		{
			return BitmapDescriptorFactory.fromResource(R.drawable.navigation_start);
		}

		@Override
		protected BitmapDescriptor getEndBitmapDescriptor()
		{
			return BitmapDescriptorFactory.fromResource(R.drawable.navigation_end);
		}

		@Override
		protected LatLngBounds getLatLngBounds()
		{
			return super.getLatLngBounds();
		}

		@Override
		protected BitmapDescriptor getWalkBitmapDescriptor()
		{
			return super.getWalkBitmapDescriptor();
		}

		@Override
		protected int getWalkColor()
		{
			return super.getWalkColor();
		}

		@Override
		public void removeFromMap()
		{
			super.removeFromMap();
		}
		
		@Override
		public void zoomToSpan()
		{
			super.zoomToSpan();
		}
	}
	
	class NavigationAdapter extends BaseAdapter
	{
		
		private List<String> list;
		private LayoutInflater layoutInflater;
		/**
		 * Backs the detail dialog's ListView. It keeps the given list by reference and shows each
		 * entry with its 1-based position.
		 */
		public NavigationAdapter(Context context , List<String> list)
		{
			this.list = list;
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			// A null list yields zero rows.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list == null ? null : list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder;
			// Inflates a row only when no recycled view is offered, and keeps its two TextViews in
			// a ViewHolder tag for reuse.
			if(convertView == null)
			{
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.adapter_navigation_detail, parent, false);
				
				viewHolder.num = (TextView)convertView.findViewById(R.id.adapter_navigation_detail_num_tv);
				viewHolder.content = (TextView)convertView.findViewById(R.id.adapter_navigation_detail_content_tv);
				
				convertView.setTag(viewHolder);
			}else
			{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			// The "" prefix makes this a String; passing the int alone would select setText(int),
			// which treats it as a resource id.
			viewHolder.num.setText("" + (position + 1));
			viewHolder.content.setText(list.get(position));
			
			return convertView;
		}
		
		class ViewHolder
		{
			TextView num;
			TextView content;
		}
	}
	
	private View.OnClickListener title_left_ll_listener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			onBackPressed();
		}
	};
	
	private View.OnClickListener zoomIn_click_listener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			// Zooms in by 2.5 levels per tap, animated over one second by changeCamera; the
			// zoom-out listener uses -2.5.
			changeCamera(CameraUpdateFactory.zoomBy(2.5f),null);
		}
	};
	
	private View.OnClickListener zoomOut_click_listener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			changeCamera(CameraUpdateFactory.zoomBy(-2.5f),null);
		}
	};
	
	private View.OnClickListener myPosition_click_listener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			// Centres on double_lat and double_lng with zoom 16, tilt 0 and bearing 30.
			changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
					new LatLng(double_lat, double_lng), 16, 0, 30)), null);
		}
	};
	
	private View.OnClickListener endaddress_tv_click_listener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			// List jumps open the business page, and info jumps (both kinds) just finish this
			// activity. Convenience-list jumps open the convenience detail page, passing
			// convenient and a "mapNavigation" string extra. Any other jmpType does nothing.
			if(jmpType == JMP_TYPE_LIST)
			{
				ActivityUtil.showBusinessActivity(context, societyBussiness);
			}else if(jmpType == JMP_TYPE_INFO)
			{
				finish();
			}else if(jmpType == JMP_BIANMIN_LIST)
			{
				Intent intent = new Intent(context, SocietyConveniencePopleInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("convenient", convenient);
				bundle.putString("mapNavigation", "mapNavigation");
				intent.putExtras(bundle);
				startActivity(intent);
			}else if(jmpType == JMP_BIANMIN_INFO)
			{
				finish();
			}
		}
	};
	
	private View.OnClickListener exchangePointIv_click_listener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			// The points, address strings and clickable view are swapped before the search, so the
			// new overlay's markers carry the swapped titles. The mode method for the current
			// routeType then runs again before searching; the tab styling is left unchanged.
			exchangePoint();
			exchangeAddress();
			exchangeListener();
			if(routeType == 1)
			{
				busRoute();
				searchRoute();
			}else if(routeType == 2)
			{
				drivingRoute();
				searchRoute();
			}else if(routeType == 3)
			{
				walkRoute();
				searchRoute();
			}
		}
	};
	
	private View.OnClickListener detail_btn_click_listener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			// Stays null until some route result has succeeded, so the button does nothing before
			// then.
			if(detailInfomationLong != null)
			{
				// The dialog and its close handler are set up once; later clicks only refresh the
				// list and show the dialog again.
				if(dialog == null)
				{
					dialog = new Dialog(context);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
					dialog.setContentView(R.layout.dialog_address_navigation_detail); 
					dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
					dialog.setCanceledOnTouchOutside(false);
					dialog.findViewById(R.id.dialog_address_navagation_detail_close_ll).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if(dialog != null && dialog.isShowing())
								dialog.dismiss();
						}
					});
			        
				}
				// 起止地址只加到显示用的副本里，避免多次点击重复添加
				List<String> detailList = new ArrayList<String>(detailInfomationLong);
				detailList.add(0, "起点 ："+startAddress);
				detailList.add("终点 ："+endAddress);
				ListView listView = (ListView) dialog.findViewById(R.id.dialog_navigation_detail_listview);
				// A new adapter is attached on each show, so the dialog always lists the latest
				// plan with its start and end rows.
				listView.setAdapter(new NavigationAdapter(context, detailList));
				dialog.show();
				
			}
		}
	};
	
	private View.OnClickListener busButton_click_listener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			// Each tab listener sets its mode, starts the search, restyles the tabs with its type
			// number and makes the short detail text visible.
			busRoute();
			searchRoute();
			changeOperateBackground(0);
			addressDetailTv.setVisibility(View.VISIBLE);
		}
	};
	
	private View.OnClickListener drivingButton_click_listener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			drivingRoute();
			searchRoute();
			changeOperateBackground(1);
			addressDetailTv.setVisibility(View.VISIBLE);
		}
	};
	
	private View.OnClickListener walkbutton_click_listener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			walkRoute();
			searchRoute();
			changeOperateBackground(2);
			addressDetailTv.setVisibility(View.VISIBLE);
		}
	};
}
