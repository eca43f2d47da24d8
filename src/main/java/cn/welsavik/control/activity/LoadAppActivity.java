/*
 * Startup splash screen that decides where the app opens and gathers location before handing off
 * to the society index. onCreate first compares the stored version code with the installed one; on
 * a fresh install or upgrade it sends the user to WelcomeActivity and finishes, otherwise it shows
 * a cached theme background (or the default animated one) and continues. When the network is up, a
 * worker thread fetches and downloads a new background URL, while the Baidu client takes a fix
 * that a polling thread waits up to about five seconds for. The fix then flows through a city-id
 * lookup and an AMap reverse geocode, each result cached in SharedPreferences. Worker threads
 * share locationInfoMap, double_lat/lng and cityId/boroughId with the main thread and hand control
 * back through Handlers. Every path, including offline or without a fix, ends in getMemberInfo,
 * which opens SocietyIndexActivity and finishes.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.societyContent.SocietyIndexActivity;
import cn.welsavik.control.message.MessageSetteld;
import cn.welsavik.pojo.Housing;
import cn.welsavik.pojo.Member;
import cn.welsavik.pojo.Society;
import cn.welsavik.service.MemberXmlUpdateService;
import cn.welsavik.service.SocietyIndexQueryService;
import cn.welsavik.service.VersionQueryService;
import cn.welsavik.service.impl.MemberXmlUpdateServiceImpl;
import cn.welsavik.service.impl.SocietyIndexQueryServiceImpl;
import cn.welsavik.service.impl.VersionQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.DownloadBitmap;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.ImageTools;
import cn.welsavik.util.NoticeUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.zan_society.R;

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
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LoadAppActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener{
	private Context load_context; 
	
	/**
	 * Background URL returned by the server, written on the RequestThemeBackground thread and read
	 * later by RequestThemeHandle on the main thread.
	 */
	private String intentThemeBg = null;
	/**
	 * Local file path of the last downloaded background, read from the "time_xml" preferences
	 * under "image_path"; empty when none has been saved.
	 */
	private String localThemeBg = null;
	
	private VersionQueryService queryService; // 版本检查
	
	// 启动页控件
	private ImageView activity_load_app_bg;
	private RelativeLayout activity_load_app_Introduction;
	private RelativeLayout activity_load_app_hint;
	
	private ImageView activity_load_app_star_up01;
	private ImageView activity_load_app_star_up02;
	private ImageView activity_load_app_star_up03;
	private ImageView activity_load_app_star_up04;
	private ImageView activity_load_app_star_up05;
	
	private ImageView activity_load_app_sing;
	private ImageView activity_load_app_shoping;
	private ImageView activity_load_app_environment;
	private ImageView activity_load_app_diet;
	private ImageView activity_load_app_chat;
	
	private ImageView xian_01;
	private ImageView xian_02;
	private ImageView xian_03;
	private ImageView xian_04;
	private ImageView activity_load_app_snail;
	
	// 主题背景sd卡路径
	private String bitmap_save_path;
	/**
	 * Set by the worker only when the URL counts as changed; RequestThemeHandle reads it only
	 * after the same check passes, so it is non-null there.
	 */
	private File sdcardDir;
	
	// 第一次进入背景Handler
	private Handler RequestThemeHandle = new Handler(){
		// Runs on the main thread after the download worker. The change check is repeated here,
		// and the "intent_image_path" preference is written only later in this block, so the check
		// gives the same answer the worker got. The file is decoded scaled to the window size; the
		// path and URL are saved even if decoding returns null, so an unchanged URL will not be
		// downloaded again.
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String result = bundle.getString("result");
			if(!StringUtil.isNull(result) && "success".equals(result)) {
				if(isChangeImgeUrls(intentThemeBg)) {
					// 找到下载位置 
					bitmap_save_path = sdcardDir.getParent() + "/" + sdcardDir.getName() + "/zan_society/imagecache/";
					String themeBgPath = bitmap_save_path + "/loadThemeName.png";
					// 从本地读取
					Bitmap bitmap = ImageTools.getPhotoFromSDCard(themeBgPath, ActivityUtil.getWindowWidth(load_context),ActivityUtil.getWindowHeight(load_context)); 
					if(bitmap != null ) {
						activity_load_app_bg.setImageBitmap(bitmap);
						if(activity_load_app_Introduction.getVisibility() == View.VISIBLE) {
							activity_load_app_Introduction.setVisibility(View.GONE);
						}
					}
					// 保存路径
					SharedPreferences prefsTime =  load_context.getSharedPreferences("time_xml", 0);
					SharedPreferences.Editor editor = prefsTime.edit();
					editor.putString("image_path", themeBgPath);
					editor.commit();
					SharedPreferences prefsIntent =  load_context.getSharedPreferences("intent_image_path", 0);
					SharedPreferences.Editor editorIntent = prefsIntent.edit();
					editorIntent.putString("intent_image_path", intentThemeBg);
					editorIntent.commit();
				}
			}
		};
	};
	
	/**
	 * Filled by LocationListener with "lat" and "lng" plus "address", "city", "province",
	 * "district" and "street" only when the SDK gives non-empty values; null until a usable fix
	 * arrives, so readers may get null for the optional keys.
	 */
	private Map<String, String> locationInfoMap;

	/**
	 * Both coordinates are rounded to six decimals in LocationListener; QueryCityIdHandler needs
	 * both non-null and positive to run the reverse geocode.
	 */
	private Double double_lat; // 定位回来的lat
	private Double double_lng; // 定位回来的lng
	
	/**
	 * Stay -1 unless QueryCityIdThread finds a matching id; the value is cached as text, so a miss
	 * is stored as "-1".
	 */
	private Integer cityId = -1;	//城市id
	private Integer boroughId = -1; //区县id
	
	private LocationClient locationClient;
	private GeocodeSearch geocoderSearch;
	
	private Member memberSettledInfo;
	private List<Member> memberList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		load_context = this; 
		
		String mac = getDeviceInfo(load_context);
		if(isFirstJoin()) {
			// The geocoder must exist before getAddress can be reached through the location chain
			// started from loadLocalBackgroundBg.
			geocoderSearch = new GeocodeSearch(this); 
			geocoderSearch.setOnGeocodeSearchListener(this);
			setContentView(R.layout.activity_load_app); 
			ExitUtil.getInstance().addActivity(this);
			
			// Views must be bound before loadLocalBackgroundBg touches them.
			registerView(); // 注册控件
			loadLocalBackgroundBg(); // 启动是主题背景
		}
		
		MobclickAgent.setDebugMode(true); // 友盟
		
		// 消息推送
		MessageSetteld.messageStartWork(getApplicationContext());
		MessageSetteld.setNotificationLayout(getApplicationContext());
	}
	
	private void registerView() {
		activity_load_app_bg = (ImageView) findViewById(R.id.activity_load_app_bg);
		activity_load_app_Introduction = (RelativeLayout) findViewById(R.id.activity_load_app_Introduction);
		activity_load_app_hint = (RelativeLayout) findViewById(R.id.activity_load_app_hint);
		
		activity_load_app_star_up01 = (ImageView) findViewById(R.id.activity_load_app_star_up01);
		activity_load_app_star_up02 = (ImageView) findViewById(R.id.activity_load_app_star_up02);
		activity_load_app_star_up03 = (ImageView) findViewById(R.id.activity_load_app_star_up03);
		activity_load_app_star_up04 = (ImageView) findViewById(R.id.activity_load_app_star_up04);
		activity_load_app_star_up05 = (ImageView) findViewById(R.id.activity_load_app_star_up05);
		
		activity_load_app_sing = (ImageView) findViewById(R.id.activity_load_app_sing);
		activity_load_app_shoping = (ImageView) findViewById(R.id.activity_load_app_shoping);
		
		activity_load_app_environment = (ImageView) findViewById(R.id.activity_load_app_environment);
		activity_load_app_diet = (ImageView) findViewById(R.id.activity_load_app_diet);
		activity_load_app_chat = (ImageView) findViewById(R.id.activity_load_app_chat);
		
		xian_01 = (ImageView) findViewById(R.id.xian_01);
		xian_02 = (ImageView) findViewById(R.id.xian_02);
		xian_03 = (ImageView) findViewById(R.id.xian_03);
		xian_04 = (ImageView) findViewById(R.id.xian_04);
		activity_load_app_snail = (ImageView) findViewById(R.id.activity_load_app_snail);
	}
	
	// 判断是否 第一次进入
	private boolean isFirstJoin() {
		boolean bool = false;
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(load_context);
		int shareVersionCode = sharedPreferences.getInt("versionCode", 0); // 本地
		
		String packeName = load_context.getPackageName();
		// 应用信息
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(packeName, 0);
			int versionCode = packageInfo.versionCode;
			
			if(shareVersionCode > 0 && versionCode <= shareVersionCode) {
				bool = true;
			} else {
				sharedPreferences.edit().putInt("versionCode", versionCode).commit();
				sharedPreferences.edit().putString("indexGuide", "yes").commit(); // 引导页
				// 跳转到引导界面
				Intent intent = new Intent(load_context, WelcomeActivity.class); 
				startActivity(intent);
				finish();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
		return bool;
	}
	
	/**
	 * Shows the saved background if it still decodes, otherwise the default animated layout, then
	 * starts the network work or, when offline, goes straight to getMemberInfo.
	 */
	private void loadLocalBackgroundBg() {
		SharedPreferences sharedPreferences = load_context.getSharedPreferences("time_xml", 0);
		localThemeBg = sharedPreferences.getString("image_path", "");   // 本地
		
		if(!StringUtil.isNull(localThemeBg)) {
			Bitmap bitmap = ImageTools.getPhotoFromSDCard(localThemeBg, ActivityUtil.getWindowWidth(load_context),ActivityUtil.getWindowHeight(load_context)); 
			if(bitmap != null) {
				activity_load_app_bg.setImageBitmap(bitmap);
				activity_load_app_hint.setVisibility(View.VISIBLE);
				if(activity_load_app_Introduction.getVisibility() == View.VISIBLE) {
					activity_load_app_Introduction.setVisibility(View.GONE);
				}
			} else {
				// 清空，置空
				SharedPreferences sharedHeadImage = load_context.getSharedPreferences("intent_image_path", 0);
				SharedPreferences.Editor editor = sharedHeadImage.edit();
				// A missing or unreadable file resets the stored URL to a fixed non-empty marker,
				// so the next fetched URL that differs from it counts as changed and the image is
				// downloaded again.
				editor.putString("intent_image_path", "aaaaa");
				editor.commit();
				settingDefultBg();
			}
		} else {
			settingDefultBg();
		}
		
		// 请求主题背景
		boolean bool = ActivityUtil.checkNetWork(load_context);
		if(bool) {
			Thread thread = new Thread(new RequestThemeBackground());
			thread.start();
			// 定位
			startGetLocation();
		} else {
			getMemberInfo();
		}
	}
	
	// 第一次启动回调
	private class RequestThemeBackground implements Runnable{
		public void run() {
			if(queryService == null) {
				queryService = new VersionQueryServiceImpl();
			}
			Bundle bundle = new Bundle();
			Message message = new Message();
			intentThemeBg = queryService.requestThemeBackground(load_context);
			if(!StringUtil.isNull(intentThemeBg)) {
				bundle.putString("result", "success");
				// 请求成功，进行下载,保存到本地
				if(isChangeImgeUrls(intentThemeBg)) {
					sdcardDir = Environment.getExternalStorageDirectory();
					bitmap_save_path = sdcardDir.getParent() + "/" + sdcardDir.getName() + "/zan_society/imagecache/";
					DownloadBitmap.saveInputStream(DownloadBitmap.getInputStream(load_context, null, intentThemeBg), bitmap_save_path + "/loadThemeName.png");
				}
			} else {
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			RequestThemeHandle.sendMessage(message);
		};
	}
	
	// 判断主题背景URL是否改变
	private boolean isChangeImgeUrls(String newUrls) {
		boolean bool = false;
		SharedPreferences sharedPreferences = load_context.getSharedPreferences("intent_image_path", 0);
		String intent_image_path_xml = sharedPreferences.getString("intent_image_path", "");   // 本地
		if(!StringUtil.isNull(intent_image_path_xml)) {
			if(!intent_image_path_xml.equals(newUrls)) { // 不相同
				bool = true;
			}
		} else { // 为空
			bool = true;
		}
		return bool;
	}
	
	/** 
	 * 坐标位置转地址 
	 */
	private void getAddress(Double latitude, Double longitude) {
		LatLonPoint latLonPoint = new LatLonPoint( latitude, longitude);
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200000.0F, "autonavi"); 
		geocoderSearch.getFromLocationAsyn(query); 
	}

	/**  查询城市id后，坐标转地址  */
	private Handler QueryCityIdHandler = new Handler(){
		// Receives what == 1 from QueryCityIdThread. Only coordinates that are both present and
		// above zero go to reverse geocoding; a latitude of 0, a negative one or any other message
		// skips straight to getMemberInfo.
		public void handleMessage(Message msg) {
			if(msg.what == 1) {
				if(double_lat != null && double_lng != null) {
					if(double_lat > 0 && double_lng >0) {
						getAddress(double_lat , double_lng);
					} else {
						getMemberInfo();
					}
				} else {
					getMemberInfo();
				}
			} else {
				getMemberInfo();
			}
		};
	};
	
	
	private Handler getLocationHandler = new Handler(){
		// Receives the polling thread's verdict; on success the city id is looked up on another
		// thread, otherwise the app moves on. The GPS helper call runs after either branch
		// whenever NoticeUtil reports GPS as enabled.
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String result = bundle.getString("result");
			if("success".equals(result)) {
				Thread thread = new Thread(new QueryCityIdThread());
				thread.start();
			} else {
				getMemberInfo(); // 跳转
			}
			// 判断是否打开GPS
			if(NoticeUtil.isGPSEnable(load_context)) {
				NoticeUtil.setGpsHelper(load_context);
			}
		};
	};
	
	// 根据定位查询cityId
	private class QueryCityIdThread implements Runnable{
		/**
		 * Looks up ids from the city, province and district names, which may be null when the SDK
		 * left them out. Missing keys in the result leave -1, and what = 1 is sent in every case
		 * so the chain always continues.
		 */
		public void run() {
			Message message = QueryCityIdHandler.obtainMessage();
			SocietyIndexQueryService queryService = new SocietyIndexQueryServiceImpl();
			Map<String,  Integer> resultMap = new HashMap<String, Integer>();
			resultMap = queryService.queryCityIdByCityName(load_context, locationInfoMap.get("city") , locationInfoMap.get("province")  , locationInfoMap.get("district"));
			
			cityId = resultMap.containsKey("cityId") ? resultMap.get("cityId") : -1; // 城市id
			boroughId = resultMap.containsKey("boroughId") ? resultMap.get("boroughId") : -1; // 区县id
			
			message.what = 1;
			QueryCityIdHandler.sendMessage(message);
		};
	}
	
	/**
	 * Forward geocoding is never requested here, so this callback has nothing to do.
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		if(rCode == 0) {	// 解析成功	
			if(result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
				RegeocodeAddress  regeocodeAddress = result.getRegeocodeAddress();
				StreetNumber streetNumber = regeocodeAddress.getStreetNumber();
				String township = regeocodeAddress.getTownship();
				String street = streetNumber.getStreet();
				
		    	String address = regeocodeAddress.getFormatAddress(); // 地址
				
		    	// 缓存
				SharedPreferences sharedTitlePreferences = load_context.getSharedPreferences("location_title", 0); // 本地缓存
				SharedPreferences.Editor editor = sharedTitlePreferences.edit();
				editor.putString("location_lat", String.valueOf(locationInfoMap.get("lat")));  // 纬度
				editor.putString("location_lng", String.valueOf(locationInfoMap.get("lng")));  // 经度 
				
				editor.putString("location_privince", locationInfoMap.get("province"));   //  省
				editor.putString("location_city", locationInfoMap.get("city"));    //  市
				editor.putString("location_city_id", String.valueOf(cityId));   //市Id
				editor.putString("location_district", locationInfoMap.get("district"));  // 区
				editor.putString("location_district_id", String.valueOf(boroughId)); // 区域id
				editor.putString("location_street", locationInfoMap.get("street")); // 街道
				editor.putString("location_address", address); // 详细地址
				editor.commit();
			}
		}
		getMemberInfo(); //跳转
	}
	
	// 开始定位
	private void startGetLocation() {
		NoticeUtil.setGpsHelper(load_context);
		
		locationClient = new LocationClient(getApplicationContext()); 
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);    // 打开GPS
		option.setAddrType("all");   // 返回地址信息
		option.setCoorType("gcj02");    // 返回国测局经纬度
		option.setProdName("zan_society");    // 设置产品线名称
		option.setScanSpan(999);    // 设置定时定位的时间间隔 , 小于1秒则一次定位
		option.setPriority(1);
		option.disableCache(true);         // 禁止启用缓存定位
		
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new LocationListener());
		
		// The client was created just above, so this check always passes; start is skipped if the
		// client is already running.
		if (locationClient != null) { 
			if(!locationClient.isStarted()) {
				locationClient.start(); 
			}
			locationClient.requestLocation();
		}
		
		Thread thread = new Thread(new GetLocationRunnable()); // 回调获取到信息
		thread.start();
	}
	
	 // 定位SDK监听函数  
    private class LocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                return;
            }
            int errorCode = location.getLocType();
    		if(errorCode == BDLocation.TypeGpsLocation || errorCode == BDLocation.TypeNetWorkLocation 
    				|| (errorCode == BDLocation.TypeCacheLocation)) {
	            locationInfoMap = new HashMap<String, String>();
	            
	    		// BigDecimal with HALF_UP rounds to six places, e.g. 31.1234567 becomes 31.123457.
	    		BigDecimal decimal_lat = new BigDecimal(location.getLatitude());
	    		BigDecimal decimal_lng = new BigDecimal(location.getLongitude());
	
	    		double_lat = decimal_lat.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
	    		double_lng = decimal_lng.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
	    		
	            locationInfoMap.put("lat",String.valueOf(double_lat));
	            locationInfoMap.put("lng",String.valueOf(double_lng));
	            if(!StringUtil.isNull(location.getAddrStr())) {
	            	locationInfoMap.put("address", location.getAddrStr());
	            }
	            if(!StringUtil.isNull(location.getCity())) {
	            	locationInfoMap.put("city", location.getCity());
	            }
	            if(!StringUtil.isNull(location.getProvince())) {
	            	locationInfoMap.put("province", location.getProvince());
	            }
	            if(!StringUtil.isNull(location.getDistrict())) {
	            	locationInfoMap.put("district", location.getDistrict());
	            }
	            if(!StringUtil.isNull(location.getStreet())) {
	            	locationInfoMap.put("street", location.getStreet());
	            }
    		}
        }
        
        public void onReceivePoi(BDLocation location) {
        }
    }
    
    // 定位获取到了内容，判断是否成功
    private class GetLocationRunnable implements Runnable{
    	public void run() {
    		locationInfoMap = null;
    		for(int i=0;i<5;i++) {
    			if(locationInfoMap == null || locationInfoMap.size() <= 0) { 
    				try{
    					Thread.sleep(1000); 
    				} catch (InterruptedException e) {
    					e.printStackTrace();
    				}
    			} else {
    				break;
    			}
    		}
    		
    		Message message = new Message();
    		Bundle bundle = new Bundle();
    		if(locationInfoMap != null && locationInfoMap.size() > 0 ) {
    			bundle.putString("result", "success");
    		} else {
    			bundle.putString("result", "error");
    		}
    		message.setData(bundle);
    		getLocationHandler.sendMessage(message);
    	};
    }
    
    /**
     * Caches the current fix as the switched city in "switch_title" when no time or city name is
     * stored, or when the stored time is over 60 minutes old. For example, a stored time 5,400,000
     * ms ago exceeds 3,600,000 and is refreshed; writes happen only when a fix exists, and the
     * province id is always saved empty.
     */
    private void getSwitchCityInfo() {
		// 缓存切换后的信息
		SharedPreferences sharedPreferences = load_context.getSharedPreferences("switch_title", 0);		// 缓存切换
		String switch_time = sharedPreferences.getString("switch_city_time", "");   
		if(StringUtil.isNull(switch_time) || StringUtil.isNull(sharedPreferences.getString("switch_city_name", "")) ) {	// 缓存中没有
			if(locationInfoMap != null && locationInfoMap.size() > 0) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("switch_lat", String.valueOf(locationInfoMap.get("lat")));  // 纬度
				editor.putString("switch_lng", String.valueOf(locationInfoMap.get("lng")));  // 经度 
				
				editor.putString("switch_city_name", locationInfoMap.get("city"));   //  市
				editor.putString("switch_city_id", String.valueOf(cityId));   //  City
				
				editor.putString("switch_province_name", locationInfoMap.get("province"));  // 省
				editor.putString("switch_province_id", ""); // Province
				
				editor.putString("switch_city_time", String.valueOf(System.currentTimeMillis())); // 记录成功时间
				editor.commit();
			}
		} else {
			// Long.valueOf throws NumberFormatException if the stored time is not a number; this
			// code always writes currentTimeMillis as text.
			long validData = System.currentTimeMillis() - Long.valueOf(switch_time);
			if(validData > 60 * 60 * 1000 ) { // 大于60分钟
				if(locationInfoMap != null && locationInfoMap.size() > 0) {
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("switch_lat", String.valueOf(locationInfoMap.get("lat")));  // 纬度
					editor.putString("switch_lng", String.valueOf(locationInfoMap.get("lng")));  // 经度 
					
					editor.putString("switch_city_name", locationInfoMap.get("city"));   //  市
					editor.putString("switch_city_id", String.valueOf(cityId));   //  City
					
					editor.putString("switch_province_name", locationInfoMap.get("province"));  // 省
					editor.putString("switch_province_id", ""); // Province
					
					editor.putString("switch_city_time", String.valueOf(System.currentTimeMillis())); // 记录成功时间
					editor.commit();
				}
			}
		}
	}
	
    // 根据mMemberInfo切换
  	private void getMemberInfo() {
  		getSwitchCityInfo();
  		
  		/** 加载xml */
  		CommonConstant.HOUSING_INFO = null; // 房子信息
  		CommonConstant.SOCIETY_INFO = null; // 小区
  		CommonConstant.MEMBER_INFO = null; // 用户信息
  		
  		MemberXmlUpdateService exitSerivce = new MemberXmlUpdateServiceImpl(load_context);
  		memberList = exitSerivce.queryMemberInfoXml();
  		if(memberList != null && memberList.size() > 0) {	// 缓存中有帐户
  			memberSettledInfo = memberList.get(memberList.size() - 1);  // 取最后一条
  			if("login".equals(memberSettledInfo.getLogState()))	{  	// 已登录
  				CommonConstant.MEMBER_INFO = memberSettledInfo;
  				/*** 当前小区信息 **/
  				CommonConstant.HOUSING_INFO = new Housing();
  				// Replaces the Housing created just above with the member's own, which may be
  				// null; the society is set only when a society id exists.
  				CommonConstant.HOUSING_INFO = CommonConstant.MEMBER_INFO.getHousing();
  				if(CommonConstant.HOUSING_INFO != null && CommonConstant.HOUSING_INFO.getSocietyId() != null ) {
  					CommonConstant.SOCIETY_INFO = new Society(); // 小区信息
  					CommonConstant.SOCIETY_INFO.setId(CommonConstant.HOUSING_INFO.getSocietyId());
  				} else { // 房子信息为空
      				Log.v("loadApp", "CommonConstant.HOUSING_INFO is null or getSocietyId is null");
  				}
  				
  				Intent intent = new Intent(load_context, SocietyIndexActivity.class); // 跳转到小区
  				startActivity(intent);
  			} else { // 注销
  				Intent intent = new Intent(load_context, SocietyIndexActivity.class); // 跳转到小区
  				startActivity(intent);
  			}
  		} else { // 第一次/没登录/注销
  			Intent intent = new Intent(load_context,SocietyIndexActivity.class); // 跳转到小区
  			startActivity(intent);
  		}
  		finish();
  	}
	
	/**
	 * Shows the hint and intro layouts with the bundled drawables, then starts the flashing
	 * animation timer.
	 */
	private void settingDefultBg() {
		activity_load_app_hint.setVisibility(View.VISIBLE);
		activity_load_app_Introduction.setVisibility(View.VISIBLE); // 布局显示
		activity_load_app_bg.setBackgroundResource(R.drawable.activity_load_app);
		xian_01.setBackgroundResource(R.drawable.xian_01);
		xian_02.setBackgroundResource(R.drawable.xian_02);
		xian_03.setBackgroundResource(R.drawable.xian_03);
		xian_04.setBackgroundResource(R.drawable.xian_04);
		activity_load_app_snail.setBackgroundResource(R.drawable.activity_load_app_snail);
		// 动画
		setLineAnmintion();
	}
	
	
	/**
	 * Cancelled in onDestroy; each call to setLineAnmintion schedules another 300 ms task on this
	 * same timer.
	 */
	private Timer timer = new Timer(); 
	/**
	 * Shared frame counter, changed only on the timer thread.
	 */
	private int START_FLICKER = 0; 
	private void setLineAnmintion() {
		// Every 300 ms the counter goes 1, 2, 3, 4, 5, then back to 0; the handler has no case for
		// 5, so the display holds for one tick and a full cycle takes six ticks (1.8 s). The work
		// is posted to the main thread because views may only change there.
		timer.schedule(new TimerTask() {
				
			@Override
			public void run() {
				Message m = new Message(); 
				if(START_FLICKER > 4) {
					START_FLICKER = 0;
				} else {
					START_FLICKER++;
				}
				m.what = START_FLICKER;
				handler.sendMessage(m);
			}
		}, 0, 300); 
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
    private Handler handler = new Handler() {
    	@Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
	            case 0:
	            	activity_load_app_star_up01.setBackgroundResource(R.drawable.activity_load_app_light);
	            	activity_load_app_star_up02.setBackgroundResource(R.drawable.activity_load_app_dark);
	            	activity_load_app_star_up03.setBackgroundResource(R.drawable.activity_load_app_dark);
	            	activity_load_app_star_up04.setBackgroundResource(R.drawable.activity_load_app_dark);
	            	activity_load_app_star_up05.setBackgroundResource(R.drawable.activity_load_app_dark);
	            	
	            	activity_load_app_sing.setBackgroundResource(R.drawable.activity_load_app_sing_down);
	            	activity_load_app_shoping.setBackgroundResource(R.drawable.activity_load_app_shoping_up);
	            	
	            	activity_load_app_environment.setBackgroundResource(R.drawable.activity_load_app_environment_up);
	            	activity_load_app_diet.setBackgroundResource(R.drawable.activity_load_app_diet_up);
	            	activity_load_app_chat.setBackgroundResource(R.drawable.activity_load_app_chat_up);
	                break;
	            case 1:
	            	activity_load_app_star_up01.setBackgroundResource(R.drawable.activity_load_app_dark);
	            	activity_load_app_star_up02.setBackgroundResource(R.drawable.activity_load_app_light);
	            	activity_load_app_star_up03.setBackgroundResource(R.drawable.activity_load_app_dark);
	            	activity_load_app_star_up04.setBackgroundResource(R.drawable.activity_load_app_dark);
	            	activity_load_app_star_up05.setBackgroundResource(R.drawable.activity_load_app_dark);
	            	
	            	activity_load_app_sing.setBackgroundResource(R.drawable.activity_load_app_sing_up);
	            	activity_load_app_shoping.setBackgroundResource(R.drawable.activity_load_app_shoping_down);
	            	
	            	activity_load_app_environment.setBackgroundResource(R.drawable.activity_load_app_environment_up);
	            	activity_load_app_diet.setBackgroundResource(R.drawable.activity_load_app_diet_up);
	            	activity_load_app_chat.setBackgroundResource(R.drawable.activity_load_app_chat_up);
	            	break;
	            case 2:
	            	activity_load_app_star_up01.setBackgroundResource(R.drawable.activity_load_app_dark);
	            	activity_load_app_star_up02.setBackgroundResource(R.drawable.activity_load_app_dark);
	            	activity_load_app_star_up03.setBackgroundResource(R.drawable.activity_load_app_dark);
	            	activity_load_app_star_up04.setBackgroundResource(R.drawable.activity_load_app_light);
	            	activity_load_app_star_up05.setBackgroundResource(R.drawable.activity_load_app_dark);
	            	
	            	activity_load_app_sing.setBackgroundResource(R.drawable.activity_load_app_sing_up);
	            	activity_load_app_shoping.setBackgroundResource(R.drawable.activity_load_app_shoping_up);
	            	
	            	activity_load_app_environment.setBackgroundResource(R.drawable.activity_load_app_environment_up);
	            	activity_load_app_diet.setBackgroundResource(R.drawable.activity_load_app_diet_down);
	            	activity_load_app_chat.setBackgroundResource(R.drawable.activity_load_app_chat_up);
	            	break;
	            case 3:
	            	activity_load_app_star_up01.setBackgroundResource(R.drawable.activity_load_app_dark);
	            	activity_load_app_star_up02.setBackgroundResource(R.drawable.activity_load_app_dark);
	            	activity_load_app_star_up03.setBackgroundResource(R.drawable.activity_load_app_dark);
	            	activity_load_app_star_up04.setBackgroundResource(R.drawable.activity_load_app_dark);
	            	activity_load_app_star_up05.setBackgroundResource(R.drawable.activity_load_app_light);
	            	
	            	activity_load_app_sing.setBackgroundResource(R.drawable.activity_load_app_sing_up);
	            	activity_load_app_shoping.setBackgroundResource(R.drawable.activity_load_app_shoping_up);
	            	
	            	activity_load_app_environment.setBackgroundResource(R.drawable.activity_load_app_environment_up);
	            	activity_load_app_diet.setBackgroundResource(R.drawable.activity_load_app_diet_up);
	            	activity_load_app_chat.setBackgroundResource(R.drawable.activity_load_app_chat_down);
	            	break;
	            case 4:
	            	activity_load_app_star_up01.setBackgroundResource(R.drawable.activity_load_app_dark);
	            	activity_load_app_star_up02.setBackgroundResource(R.drawable.activity_load_app_dark);
	            	activity_load_app_star_up03.setBackgroundResource(R.drawable.activity_load_app_light);
	            	activity_load_app_star_up04.setBackgroundResource(R.drawable.activity_load_app_dark);
	            	activity_load_app_star_up05.setBackgroundResource(R.drawable.activity_load_app_dark);
	            	
	            	activity_load_app_sing.setBackgroundResource(R.drawable.activity_load_app_sing_up);
	            	activity_load_app_shoping.setBackgroundResource(R.drawable.activity_load_app_shoping_up);
	            	
	            	activity_load_app_environment.setBackgroundResource(R.drawable.activity_load_app_environment_down);
	            	activity_load_app_diet.setBackgroundResource(R.drawable.activity_load_app_diet_up);
	            	activity_load_app_chat.setBackgroundResource(R.drawable.activity_load_app_chat_up);
	            	break;
            }
        }
    };
	
    
    @Override
    protected void onRestart() {
    	loadLocalBackgroundBg(); // 启动是主题背景
    	super.onRestart();
    }
    
    // 获取设备
    public static String getDeviceInfo(Context context) { 
		try {
			org.json.JSONObject json = new org.json.JSONObject();
			android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();
			
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);
			
			if( TextUtils.isEmpty(device_id) ){
				device_id = mac;
			}
			
			if( TextUtils.isEmpty(device_id) ){
				device_id = android.provider.Settings.Secure.getString(context.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID); 
			}
			json.put("device_id", device_id);
			
			return json.toString();
	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	NoticeUtil.updataMedia(load_context);
    }
    
	@Override
	protected void onDestroy() {
		if(timer != null)
			timer.cancel();
		if(locationClient != null)
			locationClient.stop();
		ExitUtil.getInstance().deleteActivity(this);
		// 删除图片内存缓存
		List<String> mImgList = CommonConstant.cacheImgUrlList.get(LoadAppActivity.class.getName());
		if(mImgList != null && mImgList.size() > 0) {
			for(int i = 0; i < mImgList.size(); i++) {
				String ImgUrl = LoadAppActivity.class.getName() + "-" + mImgList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(ImgUrl); 
			}
		}
		System.gc();
		super.onDestroy();
	}
  }
