/*
 * Lets the user pick a place on an AMap map and returns its address and coordinates to the caller.
 * When a network is present, startGetLocation starts a Baidu LocationClient whose listener fills
 * locationInfoMap. A background thread polls that map for up to about five seconds, then posts to
 * a main-thread Handler that loads the map at the fix or at a fixed default point. Each time the
 * camera stops, the centre becomes the candidate point and is reverse-geocoded asynchronously into
 * the address label. Submit returns these values with result code 120; leaving after a move asks
 * for confirmation first.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.LocationUtil;
import cn.welsavik.util.NoticeUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.dialog.DialogListener;
import cn.welsavik.util.dialog.SimpleDialogFragment;
import cn.welsavik.util.map.ToastUtil;
import cn.welsavik.zan_society.R;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.StreetNumber;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择地点地图界面
 */
public class MemberFindMapActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener,
		AMap.OnCameraChangeListener, DialogListener.ISimpleDialogListener {
	private MapView mapView;
	private Context context;
	/**
	 * Starting point of the map, from the location fix or the default; the "my position" button
	 * returns the camera here.
	 */
	private double double_lat = 0;
	private double double_lng = 0;
	/**
	 * Camera target recorded when the camera last stopped; it is what submit returns. A difference
	 * from double_lat/double_lng triggers the discard prompt.
	 */
	private double new_double_lat = 0;
	private double new_double_lng = 0;
	private AMap aMap;
	private UiSettings mUiSettings;
	private Marker defaultMarker;
	private Button myPositionBtn;
	private TextView locate_text;
	private Button locate_btn;
	private TextView titleText;
	private LinearLayout leftLi;
	private GeocodeSearch geocoderSearch;
	private String detailStreet = "";

	private LocationClient locationClient;
	/**
	 * Shared between threads: the Baidu listener assigns a new map, the polling thread reads its
	 * size, and the Handler reads "lat"/"lng" from it.
	 */
	private Map<String, String> locationInfoMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		setContentView(R.layout.activity_member_find_map);
		// 添加到activity管理类中
		ExitUtil.getInstance().addActivity(this);
		mapView = (MapView) findViewById(R.id.member_find_map);
		// MapView needs the activity's lifecycle calls forwarded, beginning with onCreate here and
		// ending with onDestroy.
		mapView.onCreate(savedInstanceState);
		registerView();
		bindListener();

		// 判断有没有网络
		if (ActivityUtil.checkNetWork(this)) {
			// 获得初始位置经纬度
			startGetLocation();
		} else {
			// Without a network no fix is requested, so the map opens straight away at the default
			// point.
			loadMap();
			Toast.makeText(this, "搜索失败，请检查网络!", 3000).show();
		}
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		// Nulling the view lets getLocationHandler ignore a result that arrives after the activity
		// is gone.
		mapView = null;
		if (locationClient != null) {
			// Stops the repeating location scans set up in startGetLocation.
			locationClient.stop();
		}

		// 注销监听
		NetCheckeReceiver.ehList.remove(this);
		// 注销activity管理类信息
		ExitUtil.getInstance().deleteActivity(this);
		// 删除本界面缓存全局list中该界面对应的缓存
		List<String> urlList = CommonConstant.cacheImgUrlList.get(MemberFindMapActivity.class.getName());
		// Cache keys are built as this class's name, a dash and the stored URL, matching how the
		// entries were registered for this screen.
		if (urlList != null && urlList.size() > 0) {
			for (int i = 0; i < urlList.size(); i++) {
				// 根据详细的地址，拼装完整的url
				String url = MemberFindMapActivity.class.getName() + "-" + urlList.get(i);
				// 清除使用过的缓存，回收内存
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// On back, if the chosen point differs from the start, show the request-code-42
			// confirmation and consume the key; otherwise fall through to normal back handling.
			if ((double_lat != new_double_lat) || (double_lng != new_double_lng)) {
				setTheme(R.style.DefaultLightTheme);
				SimpleDialogFragment.createBuilder(context, getSupportFragmentManager()).setTitle("提示")
						.setMessage("尚未提交，确定放弃所选择的地点吗?").setPositiveButtonText("确定").setNegativeButtonText("取消")
						.setRequestCode(42).setTag("custom-tag").show();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 注册view
	 */
	private void registerView() {
		locate_text = (TextView) findViewById(R.id.locate_text);
		locate_btn = (Button) findViewById(R.id.locate_btn);
		myPositionBtn = (Button) findViewById(R.id.member_find_map_my);
		titleText = (TextView) findViewById(R.id.title_tv);
		titleText.setText("选择地点");
		leftLi = (LinearLayout) findViewById(R.id.title_left_ll);

	}

	/**
	 * 绑定监听
	 */
	private void bindListener() {
		// 定位按钮
		myPositionBtn.setOnClickListener(myPositionBtn_listener);
		// 回退按钮
		leftLi.setOnClickListener(leftLi_listener);
		// 提交按钮
		locate_btn.setOnClickListener(locate_btn_listener);
	}

	/**
	 * 加载地图
	 */
	private void loadMap() {
		// Gets the map and registers the camera listener only once. It then animates to the start
		// point at zoom 18, tilt 0 and bearing 30, and places a marker there.
		if (aMap == null) {
			aMap = mapView.getMap();
			mUiSettings = aMap.getUiSettings();
			setUpMap();
		}
		// 显示指南针
		mUiSettings.setCompassEnabled(true);
		// 隐藏地图缩放按钮
		mUiSettings.setZoomControlsEnabled(false);
		// 设置去除地图上查找本身位置的按钮
		mUiSettings.setMyLocationButtonEnabled(false);
		aMap.setMyLocationEnabled(false);

		// 设置地理编码监听
		geocoderSearch = new GeocodeSearch(this);
		// Results come back through onRegeocodeSearched on this activity.
		geocoderSearch.setOnGeocodeSearchListener(this);

		// 初始化位置（天安门），避免出现异常
		if (double_lng == 0 || double_lat == 0) {
			// If either coordinate is still zero, both are replaced with the default point so the
			// camera and marker have a valid position.
			double_lng = 116.39765739;
			double_lat = 39.90827135;
		}
		// 移动镜头查看marker
		changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(double_lat, double_lng), 18, 0,
				30)), null);

		// 添加初始marker
		defaultMarker = aMap.addMarker(new MarkerOptions().position(new LatLng(double_lat, double_lng)).icon(
				BitmapDescriptorFactory.fromResource(R.drawable.location_marker)).title("我的位置"));
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		// 监听地图镜头移动
		aMap.setOnCameraChangeListener(this);
	}

	/**
	 * 移动地图
	 */
	private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
		// Animates over 1000 ms; when the animation ends, onCameraChangeFinish fires and starts a
		// geocode of the new centre.
		aMap.animateCamera(update, 1000, callback);
	}

	// //////////////////////////////////////////////////////////////////////////地图加载监听///////////////////////////////////////////////////////////////////////////////

	@Override
	public void onCameraChange(CameraPosition position) {
	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		// Reads the live camera target; storing it in new_double_lat/lng marks the selection as
		// changed whenever it differs from the start point.
		LatLng mTarget = aMap.getCameraPosition().target;
		new_double_lat = mTarget.latitude;
		new_double_lng = mTarget.longitude;
		this.getAddress(mTarget.latitude, mTarget.longitude);
	}

	/**
	 * 响应地理编码
	 */
	public void getAddress(Double lat, Double lng) {
		// 天安门：116.39765739,39.90827135
		if (lng == 0 || lat == 0) {
			// Same zero fallback as loadMap, so a query is never sent for 0,0.
			lng = 116.39765739;
			lat = 39.90827135;
		}
		LatLonPoint latLonPoint = new LatLonPoint(lat, lng);
		// Searches within 200000 m of the point, with coordinates given in the AMap system.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200000, GeocodeSearch.AMAP);
		// Asynchronous call; the address reaches the UI later through onRegeocodeSearched.
		geocoderSearch.getFromLocationAsyn(query);
	}

	/**
	 * 地理编码查询回调
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	/**
	 * 逆地理编码查询回调
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Code 0 is success; 27 and 32 are shown as the network and key error strings, and any
		// other code as a generic error.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
				StreetNumber streetNumber = regeocodeAddress.getStreetNumber();
				// Township plus street name is kept separately and sent back as "detailStreet" on
				// submit.
				detailStreet = regeocodeAddress.getTownship() + streetNumber.getStreet();
				String addr = regeocodeAddress.getFormatAddress();
				// The label text is what submit returns as "addr", so it reflects the last
				// successful geocode.
				locate_text.setText(addr);
			} else {
				ToastUtil.show(context, R.string.no_result);
			}
		} else if (rCode == 27) {
			ToastUtil.show(context, R.string.error_network);
		} else if (rCode == 32) {
			ToastUtil.show(context, R.string.error_key);
		} else {
			ToastUtil.show(context, R.string.error_other);
		}
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Code 42 is the discard dialog; calling onBackPressed directly skips this class's
		// onKeyDown check, so the dialog is not shown again.
		switch (requestCode) {
		case 42:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Cancel keeps the user on the map with the selection intact.
	 */
	@Override
	public void onNegativeButtonClicked(int requestCode) {

	}

	// //////////////////////////////////////////////////////////////////////////事件监听部分///////////////////////////////////////////////////////////////////////////////

	/**
	 * 我的位置按钮响应
	 */
	private View.OnClickListener myPositionBtn_listener = new View.OnClickListener() {
		// Zooms to 16, not the initial 18; finishing the move also re-geocodes the start point.
		@Override
		public void onClick(View v) {
			// 移动镜头查看marker
			changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(double_lat, double_lng),
					16, 0, 30)), null);
		}
	};

	/**
	 * 回退按钮响应
	 */
	private View.OnClickListener leftLi_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only shows the discard dialog; actually leaving goes through the dialog's positive
			// button.
			if ((double_lat != new_double_lat) || (double_lng != new_double_lng)) {
				setTheme(R.style.DefaultLightTheme);
				SimpleDialogFragment.createBuilder(context, getSupportFragmentManager()).setTitle("提示")
						.setMessage("尚未提交，确定放弃所选择的地点吗?").setPositiveButtonText("确定").setNegativeButtonText("取消")
						.setRequestCode(42).setTag("custom-tag").show();
			}
		}
	};

	/**
	 * 提交位置按钮
	 */
	private View.OnClickListener locate_btn_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("addr", locate_text.getText().toString().trim());
			bundle.putString("detailStreet", detailStreet);
			// These are the last stopped camera coordinates, so they stay 0 if the camera never
			// finished moving.
			bundle.putDouble("lat", new_double_lat);
			bundle.putDouble("lng", new_double_lng);
			intent.putExtra("addr_bundle", bundle);
			// Callers recognise this result by code 120 and read the values from the "addr_bundle"
			// extra.
			setResult(120, intent);
			finish();
		}
	};

	// //////////////////////////////////////////////////////////////////////////地理定位部分///////////////////////////////////////////////////////////////////////////////
	/**
	 * Handler:获取位置信息
	 */
	private Handler getLocationHandler = new Handler() {
		// Created on the main thread during construction, so it runs there and may touch the map
		// and views.
		@Override
		public void handleMessage(Message msg) {
			if (mapView == null) {
				return;
			}
			Bundle data = msg.getData();
			// Set by GetLocationRunnable to "success" when the map was non-empty, or "error"
			// otherwise.
			String result = data.getString("result");
			// The map is always loaded; without location data it starts at the default position.
			if (!StringUtil.isNull(result)) {
				// A non-empty map can still lack "lat": on networks other than mobile or Wi-Fi the
				// listener stores only address fields, so the default point is kept.
				if ("success".equals(result) && locationInfoMap.get("lat") != null) {
					double_lat = Double.parseDouble(locationInfoMap.get("lat"));
					double_lng = Double.parseDouble(locationInfoMap.get("lng"));
				}
			}
			loadMap();
			if (NoticeUtil.isGPSEnable(context)) {
				NoticeUtil.setGpsHelper(context);
			}
		}
	};

	/**
	 * 开启定位线程
	 */
	private class GetLocationRunnable implements Runnable {
		@Override
		public void run() {
			// Cleared so a map left from an earlier fix is not mistaken for a new one.
			locationInfoMap = null;
			// 获取位置信息,最多等待5秒
			for (int i = 0; i < 5; i++) {
				// Checks once a second for five rounds. For example, a fix arriving at 2.5 s is
				// seen on the check at about 3 s, which breaks the loop; with no fix the final
				// test runs after about 5 s.
				if (locationInfoMap == null || locationInfoMap.size() <= 0) {
					try {
						// 1秒检查一次
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						// An interrupt is only logged; polling continues.
						e.printStackTrace();
					}
				} else {
					break;
				}

			}

			// 发送定位结果消息
			Message message = new Message();
			Bundle data = new Bundle();
			if (locationInfoMap != null && locationInfoMap.size() > 0) {
				data.putString("result", "success");
			} else {
				data.putString("result", "error");
			}
			message.setData(data);
			// Hands the outcome from this worker thread to the main-thread Handler.
			getLocationHandler.sendMessage(message);
		}
	}

	/**
	 * 开始获取地理位置经纬度
	 */
	private void startGetLocation() {
		// Uses the application context so the client does not hold on to this activity.
		locationClient = new LocationClient(getApplicationContext());
		LocationClientOption locationOption = new LocationClientOption();
		locationOption.setOpenGps(true);
		locationOption.setAddrType("all"); // 返回的定位结果包含地址信息
		// GCJ-02 is the coordinate system AMap uses, so fixes can be placed on the map without
		// conversion.
		locationOption.setCoorType("gcj02"); // 返回国测局经纬度坐标
		locationOption.setProdName("zan_society"); // 设置产品线名称。自己的产品名称
		locationOption.setScanSpan(999); // 设置定时定位的时间间隔，单位ms
		locationOption.setPriority(LocationClientOption.GpsFirst);
		locationOption.disableCache(true); // 禁止启用缓存定位
		locationClient.setLocOption(locationOption);

		locationClient.registerLocationListener(new LocationListener()); // 注册定位监听函数

		if (locationClient != null) {
			if (!locationClient.isStarted()) {
				locationClient.start();
			}
			// Asks for a fix at once instead of waiting for the first scan interval.
			locationClient.requestLocation();
		}
		// Polls independently of the listener, so the map loads even if no fix ever arrives.
		Thread getLocationThread = new Thread(new GetLocationRunnable());
		getLocationThread.start();
	}

	/**
	 * 定位SDK监听器
	 */
	private class LocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				int locType = location.getLocType();
				// Only GPS, cache and network fixes are used; other result types leave
				// locationInfoMap unchanged.
				if (locType == BDLocation.TypeGpsLocation || locType == BDLocation.TypeCacheLocation
						|| locType == BDLocation.TypeNetWorkLocation) {
					// A fresh map per fix means readers never see one being cleared.
					locationInfoMap = new HashMap<String, String>();
					BigDecimal decimal_lat = new BigDecimal(location.getLatitude());
					BigDecimal decimal_lng = new BigDecimal(location.getLongitude());
					// These locals hide the activity fields of the same name and only round the
					// fix to six places, half up; for example, 39.9082713456 becomes 39.908271.
					Double double_lat = decimal_lat.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
					Double double_lng = decimal_lng.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
					// 获得省市区信息
					String location_province = location.getProvince();
					String location_district = location.getDistrict();
					String city = location.getCity();

					ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo info = connectMgr.getActiveNetworkInfo();
					// 当网络为移动网络时，从手机中获得上次的位置信息，并与当前的位置信息相比较
					if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
						SharedPreferences sharedPreferences = context.getSharedPreferences("location_title",
								Context.MODE_PRIVATE);
						// An empty default means no fix has been saved yet, and the current one is
						// used.
						String check_latStr = sharedPreferences.getString("location_lat", "");
						String check_lngStr = sharedPreferences.getString("location_lng", "");

						if (StringUtil.isNull(check_latStr) || StringUtil.isNull(check_lngStr)) {
							locationInfoMap.put("lat", String.valueOf(double_lat));
							locationInfoMap.put("lng", String.valueOf(double_lng));
						} else {
							Double check_lat = Double.parseDouble(check_latStr);
							Double check_lng = Double.parseDouble(check_lngStr);
							Double distatce = LocationUtil.getDistatce(check_lat, check_lng, double_lat, double_lng);
							// 距离大于2时使用当前获得的位置信息，否则使用上次保存的位置信息
							if (distatce > 2) {
								locationInfoMap.put("lat", String.valueOf(double_lat));
								locationInfoMap.put("lng", String.valueOf(double_lng));
							} else {
								locationInfoMap.put("lat", check_latStr);
								locationInfoMap.put("lng", check_lngStr);
							}
						}
					} else if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
						// On Wi-Fi, the fix and region are saved under "location_title" for the
						// mobile-data comparison.
						SharedPreferences sharedPreferences = context.getSharedPreferences("location_title",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences.edit();// 获取编辑器
						// 保存当前位置信息
						editor.putString("location_lat", String.valueOf(double_lat));
						editor.putString("location_lng", String.valueOf(double_lng));
						editor.putString("location_privince", location_province);
						editor.putString("location_city", city);
						editor.putString("location_district", location_district);

						// commit writes synchronously, so the saved values are on disk before the
						// method continues.
						editor.commit();

						locationInfoMap.put("lat", String.valueOf(double_lat));
						locationInfoMap.put("lng", String.valueOf(double_lng));
					}
					// Address fields are added for any network type when present, even when no
					// coordinates were stored.
					if (!StringUtil.isNull(location.getAddrStr())) {
						locationInfoMap.put("address", location.getAddrStr());
					}
					if (!StringUtil.isNull(location.getCity())) {
						locationInfoMap.put("city", location.getCity());
					}
					if (!StringUtil.isNull(location.getProvince())) {
						locationInfoMap.put("province", location.getProvince());
					}
					if (!StringUtil.isNull(location.getDistrict())) {
						locationInfoMap.put("district", location.getDistrict());
					}
					if (!StringUtil.isNull(location.getStreet())) {
						locationInfoMap.put("street", location.getStreet());
					}
				}
			}
		}

		/**
		 * POI results are not used here.
		 */
		@Override
		public void onReceivePoi(BDLocation location) {
		}
	}
}
