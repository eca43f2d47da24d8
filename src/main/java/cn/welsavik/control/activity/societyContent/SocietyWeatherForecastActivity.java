/*
 * Shows a city's air quality, its pollutant breakdown and a three-day forecast, filling the page
 * from cached objects and preferences first and then deciding whether to fetch fresh data.
 * onCreate binds the views, builds the per-day arrays and fade animations, wires the listeners and
 * then calls readData, which picks the city and may call requestData. A fetch runs on a worker
 * thread: BaiduWeatherThread posts a status string to BaiduWeatherHandle, which starts
 * Pm25WeatherThread before rendering, and Pm25WeatherHandle ends the chain by stopping the refresh
 * animation and clearing isRefresh. The fields results, pm25, cityName and the cache and refresh
 * flags are shared between the worker threads and the handlers.
 */
package cn.welsavik.control.activity.societyContent;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.pojo.PM25;
import cn.welsavik.pojo.WeatherData;
import cn.welsavik.pojo.WeatherResults;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.CacheObjectUtil;
import cn.welsavik.util.DateUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.util.WeatherUtil;
import cn.welsavik.zan_society.R;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 城市天气详细预测
 */
public class SocietyWeatherForecastActivity extends BaseActivity {

	/**
	 * The activity itself, used for preferences, the object cache, WeatherUtil and toasts.
	 */
	private Context weather_context;
	private TextView weather_switch_city, weather_title_time, weather_zhishu, 
	weather_zhiliang,weather_tips,weather_pm25,weather_pm10,weather_no2,
	weather_so2,weather_xingqi1,weather_xingqi2,weather_xingqi3,weather_wendu1,
	weather_wendu2,weather_wendu3,weather_tianqi1,weather_tianqi2,weather_tianqi3;
	private ImageView weather_image1,weather_image2,weather_image3;
	private RelativeLayout weather_title_refresh;
	private ImageView weather_title_refresh_iv;
	private AnimationDrawable animationDrawable;
	private AlphaAnimation animation_before, animation_after;
	private View weather_forecast_bg1,weather_forecast_bg2;
	private WeatherResults results = null;
	private PM25 pm25 = null;
	/**
	 * Holds the keys "quality", "tips" and "color", which setPageData reads; it is rebuilt by
	 * calculateAirQuality from the PM2.5 string of each successful weather result.
	 */
	private Map<String, Object> airMap = new HashMap<String, Object>();
	private Map<String, Integer> imageMap = new HashMap<String, Integer>(); // 天气名称对应的背景图片资源ID
	private WeatherUtil weatherUtil;
	private boolean isCacheWeather=false,//是否有天气缓存
			 isCachePM25=false;//是否有AQI详情缓存
	/**
	 * When true, request failures are toasted even if a cache exists, because the cached data
	 * belongs to the previous city.
	 */
	private boolean isSwitchCity=false;//城市是否切换
	private String cityName=null;//存储当前城市
	/**
	 * Index 0 to 2 is one forecast day each; setBottomWeather indexes these arrays by day and
	 * stops at three.
	 */
	private TextView[] weather_xingqi=null,weather_wendu=null,weather_tianqi=null;
	private ImageView[] weather_image = null; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window feature requests once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_weather_forecast);
		weather_context=this;
		weatherUtil=new WeatherUtil(weather_context);
		ExitUtil.getInstance().addActivity(this);
		// registerView must come before initializePage, which uses the views; readData comes last
		// because it may render into them and start requests.
		registerView();// 注册组件
		initializePage();// 初始化布局
		bindListener();// 绑定监听事件
		readData();
	}

	/**
	 *  注册组件
	 */
	private void registerView(){
		weather_switch_city=(TextView) findViewById(R.id.weather_switch_city);
		weather_title_time=(TextView) findViewById(R.id.weather_title_time);
		weather_title_refresh=(RelativeLayout) findViewById(R.id.weather_title_refresh);
		weather_title_refresh_iv=(ImageView) findViewById(R.id.weather_title_refresh_iv);
		// The refresh icon's background must be an AnimationDrawable; it spins while requests are
		// in flight.
		animationDrawable = (AnimationDrawable) weather_title_refresh_iv.getBackground();
		weather_zhishu=(TextView) findViewById(R.id.weather_zhishu);
		weather_zhiliang=(TextView) findViewById(R.id.weather_zhiliang);
		weather_tips=(TextView) findViewById(R.id.weather_tips);
		weather_xingqi1=(TextView) findViewById(R.id.weather_xingqi1);
		weather_xingqi2=(TextView) findViewById(R.id.weather_xingqi2);
		weather_xingqi3=(TextView) findViewById(R.id.weather_xingqi3);
		weather_image1=(ImageView) findViewById(R.id.weather_image1);
		weather_image2=(ImageView) findViewById(R.id.weather_image2);
		weather_image3=(ImageView) findViewById(R.id.weather_image3);
		weather_wendu1=(TextView) findViewById(R.id.weather_wendu1);
		weather_wendu2=(TextView) findViewById(R.id.weather_wendu2);
		weather_wendu3=(TextView) findViewById(R.id.weather_wendu3);
		weather_tianqi1=(TextView) findViewById(R.id.weather_tianqi1);
		weather_tianqi2=(TextView) findViewById(R.id.weather_tianqi2);
		weather_tianqi3=(TextView) findViewById(R.id.weather_tianqi3);
		weather_pm25=(TextView) findViewById(R.id.weather_pm25);
		weather_pm10=(TextView) findViewById(R.id.weather_pm10);
		weather_no2=(TextView) findViewById(R.id.weather_no2);
		weather_so2=(TextView) findViewById(R.id.weather_so2);
		weather_forecast_bg1 = findViewById(R.id.weather_forecast_bg1);
		weather_forecast_bg2 = findViewById(R.id.weather_forecast_bg2);
	}

	/**
	 *  初始化布局
	 */
	private void initializePage(){
		weather_title_time.setText("更新于："+DateUtil.ToStringTime(5, new Date()));
		// Groups the per-day views so setBottomWeather can fill them in a loop.
		weather_xingqi=new TextView[]{weather_xingqi1,weather_xingqi2,weather_xingqi3};
		weather_image=new ImageView[]{weather_image1,weather_image2,weather_image3};
		weather_wendu=new TextView[]{weather_wendu1,weather_wendu2,weather_wendu3};
		weather_tianqi=new TextView[]{weather_tianqi1,weather_tianqi2,weather_tianqi3};
		// Both background layers start with the same color; setPageData cross-fades between them.
		weather_forecast_bg1.setBackgroundColor(defaultColor);
		weather_forecast_bg2.setBackgroundColor(defaultColor);
		// Fades in from 10% to full opacity over one second; fill-after keeps the end state once
		// the animation finishes.
		animation_before = new AlphaAnimation(0.1f, 1.0f);
		animation_before.setDuration(1000);
		animation_before.setFillAfter(true);
		animation_after = new AlphaAnimation(1.0f, 0.1f);
		animation_after.setDuration(1000);
		animation_after.setFillAfter(true);
		imageMap = weatherUtil.setWeatherImageMap();
	}

	/**
	 *  绑定监听事件
	 */
	private void bindListener(){
		weather_title_refresh.setOnClickListener(title_right_listener);
		weather_forecast_bg1.setOnTouchListener(touchListener);
		weather_forecast_bg2.setOnTouchListener(touchListener);
	}

	/**
	 *  读取本地存储数据
	 */
	private void readData(){
		// weather_title holds the city, timestamp and background saved by setBottomWeather after
		// the last successful fetch.
		SharedPreferences sp=weather_context.getSharedPreferences("weather_title", Context.MODE_PRIVATE);
		cityName=sp.getString("weather_city_name", "");
		String weatherTime=sp.getString("weather_save_time", "");//缓存时间
		String weather_bg=sp.getString("weather_index_bg", "");//保存背景图片
		SharedPreferences sp5=weather_context.getSharedPreferences("switch_title", Context.MODE_PRIVATE);
		String switch_city=sp5.getString("switch_city_name", "");//切换城市名称
		// A user-chosen city takes priority; the located city is the fallback when none was
		// chosen.
		if(StringUtil.isNull(switch_city)){
		    SharedPreferences sp3=weather_context.getSharedPreferences("location_title", Context.MODE_PRIVATE);
		    switch_city=sp3.getString("location_city", "");//定位城市名称
		}
		// Cached objects from earlier fetches are rendered at once so the page is not blank while
		// a request runs.
		results=(WeatherResults) CacheObjectUtil.getInstance(weather_context).readObject("society_weather");
		pm25=(PM25) CacheObjectUtil.getInstance(weather_context).readObject("society_pm25");
		// A result counts as valid only when error is "0" and status is "success".
		if(results != null && "0".equals(results.getError()) && "success".equals(results.getStatus())){
			airMap = weatherUtil.calculateAirQuality(results.getGeography().getPm25());
			setPageData();
			setBottomWeather();
			isCacheWeather=true;
		}else{
			isCacheWeather=false;
		}
		if(pm25 != null && pm25.getAqi() != null){
			setPM25info();
			isCachePM25=true;
		}else{
			isCachePM25=false;
		}
		// Example: saved city A matches chosen city A and was saved 40 minutes ago, so 2,400,000
		// ms exceeds 1,800,000 and a request is made; had it been saved 10 minutes ago with both
		// caches present, nothing is fetched.
		if(!StringUtil.isNull(cityName) && !StringUtil.isNull(weatherTime) && !StringUtil.isNull(weather_bg)){
			if(cityName.equals(switch_city)){
				isSwitchCity=false;
				if(System.currentTimeMillis()-Long.valueOf(weatherTime)>1800000L){ //缓存时间超过半个小时，请求数据
					if(!StringUtil.isNull(cityName)){
						requestData();
					}
				}else{//有缓存显示缓存
					if(!isCacheWeather || !isCachePM25){//没有缓存
						requestData();
					}
				}
			}else{
				// The city changed, so cityName is replaced before requestData, because the worker
				// threads read cityName.
				isSwitchCity=true;
				cityName=switch_city;
				if(!StringUtil.isNull(cityName)){
					requestData();
				}
			}
		}else{
			// Without a complete saved record the chosen or located city is used; if both are
			// empty nothing is fetched and the label stays empty.
			cityName=switch_city;
			if(!StringUtil.isNull(cityName)){
				requestData();
			}
		}
		weather_switch_city.setText(cityName);
	}

	/**
	 * 请求天气数据
	 */
	private void requestData(){
		// Without network no thread starts and only a toast appears.
		if(ActivityUtil.checkNetWork(weather_context)){
			// The spinner is shown only when some cache is missing; with both caches present the
			// background refresh runs without it.
			if(!isCacheWeather || !isCachePM25){
				// Posting defers the start until the view's message queue runs it, not during
				// onCreate; Pm25WeatherHandle stops it.
				weather_title_refresh.post(new Runnable(){
					@Override
					public void run() {
						animationDrawable.start();
					}
				});
			}
			Thread thread=new Thread(new BaiduWeatherThread());
			thread.start();
		}else{
			ToastUtil.showToast(weather_context, getResources().getString(R.string.network_failure), 0);
		}
	}

	/**
	 * 处理百度天气请求结果，并开始请求PM25详情
	 */
	private Handler BaiduWeatherHandle=new Handler(){
		// The Handler is created on the main thread during construction, so this runs on the UI
		// thread. The PM2.5 request starts whatever the weather outcome was.
		@Override
		public void handleMessage(Message msg) {
			Thread thread2=new Thread(new Pm25WeatherThread());
			thread2.start();
			// The status strings must match exactly those set in BaiduWeatherThread, including
			// "tiemout".
			String resule=msg.getData().getString("result");
			if("success".equals(resule)){
				// The results field was written by the worker thread just before this message was
				// sent.
				CacheObjectUtil.getInstance(weather_context).saveObject(results, "society_weather");
				airMap = weatherUtil.calculateAirQuality(results.getGeography().getPm25());
				setPageData();
				setBottomWeather();
			}else if("error".equals(resule)){
				// A failure is toasted only when there is no cached weather to fall back on, the
				// user pressed refresh, or the city has changed.
				if(!isCacheWeather || isRefresh || isSwitchCity){
					ToastUtil.showToast(weather_context, "加载失败！", 0);
				}
			}else if("tiemout".equals(resule)){
				if(!isCacheWeather || isRefresh || isSwitchCity){
					ToastUtil.showToast(weather_context, "该地区暂不支持天气查询！", 0);
				}
			}
		}
	};

	/**
	 * 请求百度天气数据线程
	 */
	private class BaiduWeatherThread implements Runnable {
		@Override
		public void run() {
			Message message=new Message();
			Bundle data=new Bundle();
			// A blocking call; null is reported as "tiemout".
			results=weatherUtil.parsingWeather(cityName);
			if(results != null && "0".equals(results.getError()) && "success".equals(results.getStatus())){
				data.putString("result", "success");
			}else if(results != null && !"0".equals(results.getError()) && !"success".equals(results.getStatus())){
				data.putString("result", "error");
			}else if(results == null){
				data.putString("result", "tiemout");
			}
			message.setData(data);
			BaiduWeatherHandle.sendMessage(message);
		}
	}

	/**
	 * 处理PM25详情请求结果
	 */
	private Handler Pm25WeatherHandle=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Same status protocol as the weather handler, sent by Pm25WeatherThread.
			String resule=msg.getData().getString("result");
			if("success".equals(resule)){
				CacheObjectUtil.getInstance(weather_context).saveObject(pm25, "society_pm25");
				setPM25info();
			}else if("error".equals(resule)){
				if(!isCachePM25 || isRefresh || isSwitchCity){
					ToastUtil.showToast(weather_context, "该城市还未有AQI详细数据数据", 0);
				}
			}else if("tiemout".equals(resule)){
				if(!isCachePM25 || isRefresh || isSwitchCity){
					ToastUtil.showToast(weather_context, "AQI信息查询超时", 0);
				}
			}
			// This is the last step of every fetch chain, so the spinner stops here whether the
			// fetch succeeded or failed.
			weather_title_refresh.post(new Runnable(){
				@Override
				public void run() {
					animationDrawable.stop();
				}
			});
			// Clearing the flag here re-enables the refresh button only after both requests have
			// finished.
			isRefresh = false;
		}
	};

	/**
	 * 请求PM25详情的线程
	 */
	private class Pm25WeatherThread implements Runnable {
		@Override
		public void run() {
			Message message=new Message();
			Bundle data=new Bundle();
			// A response without an AQI value counts as "error", and null counts as "tiemout".
			pm25=weatherUtil.parsingPM25(cityName);
			if(pm25 != null && pm25.getAqi() != null){
				data.putString("result", "success");
			}else if(pm25 != null && pm25.getAqi() == null){
				data.putString("result", "error");
			}else if(pm25 == null){
				data.putString("result", "tiemout");
			}
			message.setData(data);
			Pm25WeatherHandle.sendMessage(message);
		}
	}

	/**
	 * 刷新监听器
	 */
	private boolean isRefresh=false;
    private View.OnClickListener title_right_listener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A manual refresh always shows the spinner and skips requestData's cache check.
			if(ActivityUtil.checkNetWork(weather_context)){
				if(!isRefresh){
					weather_title_refresh.post(new Runnable(){
						@Override
						public void run() {
							animationDrawable.start();
						}
					});
					isRefresh = true;
					Thread thread=new Thread(new BaiduWeatherThread());
					thread.start();
				}
			}else{
				ToastUtil.showToast(weather_context, "网络链接失败", 0);
			}
		}
	};

	/**
	 * Y position where the gesture started; 0 means not yet recorded.
	 */
	private int top=0;
	/**
	 * 上滑至少150像素时返回首页
	 */
	private View.OnTouchListener touchListener=new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				top=(int) event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// If ACTION_DOWN was not seen, the first move event records the start instead.
				if(top == 0){
					top=(int) event.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
				int bottom=(int) event.getY();
				// Upward swipes lower Y. Example: down at 600 and up at 420 gives -180, which is
				// at most -150, so the page closes.
				if(bottom-top<=-150){
					finish();
					overridePendingTransition(R.anim.weather_to_index_out, R.anim.weather_to_index_in);
				}
				// Reset so the next gesture records a fresh start point.
				top=0;
				break;
			default:
				break;
			}
			// Consuming every event keeps the rest of the gesture coming to this listener.
			return true;
		}
	};

	/**
	 * 设置AQI详情数据
	 */
	private void setPM25info(){
		// Each value is written only when present; a missing pollutant keeps its previous text.
		if (pm25.getPm2_5() != null) {
			weather_pm25.setText(pm25.getPm2_5() + "");
		}
		if (pm25.getPm10() != null) {
			weather_pm10.setText(pm25.getPm10() + "");
		}
		if (pm25.getNo2() != null) {
			weather_no2.setText(pm25.getNo2() + "");
		}
		if (pm25.getSo2() != null) {
			weather_so2.setText(pm25.getSo2() + "");
		}
	}
	
	/**
	 * Quality label last shown; null until the first render. It decides which fade to play.
	 */
	private String airQuality=null;
	/**
	 * Allows the initial fade only once while the quality stays the same.
	 */
	private boolean isAnimat = true;
	/**
	 * Color currently shown on screen; setPageData replaces it with the new color at the end.
	 */
	private int defaultColor=0xff47aef0;
	
	/**
	 * 设置数据
	 */
	private void setPageData(){
		weather_title_time.setText("更新于："+DateUtil.ToStringTime(5, new Date()));//更新时间
		weather_zhishu.setText(results.getGeography().getPm25());//空气质量
		weather_zhiliang.setText(String.valueOf(airMap.get("quality")));//空气质量质量
		weather_tips.setText(String.valueOf(airMap.get("tips")));//空气质量提示
		// Unboxes the "color" entry, so airMap must hold an Integer under that key.
		int backgroundColor = (Integer) airMap.get("color");
		// First render: bg1 fades in with the new color while bg2 fades out from the previous
		// color.
		if(StringUtil.isNull(airQuality)){//第一次刷新
			if(isAnimat){
				weather_forecast_bg1.setBackgroundColor(backgroundColor);
				weather_forecast_bg2.setBackgroundColor(defaultColor);
				weather_forecast_bg2.startAnimation(animation_after);
				weather_forecast_bg1.startAnimation(animation_before);
				isAnimat=false;
			}
		}else{//第n次刷新
			if(airQuality.equals(String.valueOf(airMap.get("quality")))){//空气质量不变时
				if(isAnimat){
					weather_forecast_bg1.setBackgroundColor(backgroundColor);
					weather_forecast_bg2.setBackgroundColor(defaultColor);
					weather_forecast_bg2.startAnimation(animation_after);
					weather_forecast_bg1.startAnimation(animation_before);
					isAnimat=false;
				}
			}else{//空气质量变化时
				// Quality changed: the layers swap roles, so bg1 fades out with the old color and
				// bg2 fades in with the new one. Example: a change from "good" to "moderate" fades
				// the old color out and the new color in.
				weather_forecast_bg1.setBackgroundColor(defaultColor);
				weather_forecast_bg2.setBackgroundColor(backgroundColor);
				weather_forecast_bg1.startAnimation(animation_after);
				weather_forecast_bg2.startAnimation(animation_before);
			}
		}
		// Storing the new color means the next change fades out from what is on screen now.
		defaultColor=backgroundColor;
		airQuality=String.valueOf(airMap.get("quality"));
	}

	private String isTime = null;

	/**
	 * 设置三天天气
	 */
	private void setBottomWeather(){
		// "AM" picks the day icons and "PM" the night icons; any other value leaves the icons
		// unchanged.
		isTime=DateUtil.judgeAmOrPm1();
		List<WeatherData> dataList = results.getGeography().getDataList();
    	if (dataList != null && dataList.size() > 0) {
    		for (int i = 0; i < dataList.size(); i++) {
    			// Only three day slots exist, so extra forecast days are ignored.
    			if(i == 3){
    				break;
    			}
    			if(i == 0){
    				weather_xingqi[i].setText("今天");
    			}else{
    				weather_xingqi[i].setText(dataList.get(i).getDate());
    			}
    			weather_wendu[i].setText(dataList.get(i).getTemperature());
				weather_tianqi[i].setText(dataList.get(i).getWeather());
    			ImageView imageView = weather_image[i];
				if("AM".equals(isTime)){
					String url=dataList.get(i).getDayPictureUrl();
					if(!StringUtil.isNull(url)){
						// Takes the file name without its extension, e.g. "icons/x.png" gives "x".
						String imageName=url.substring(url.lastIndexOf("/")+1, url.lastIndexOf("."));
						// Lookup order: the name with "_day", then the plain name, then the
						// clear-day default. Day 0's resource is also stored in INDEX_WEATHER_BG.
						if(imageMap.containsKey(imageName+"_day")){
							if(i==0){
								CommonConstant.INDEX_WEATHER_BG=imageMap.get(imageName+"_day");
							}
							imageView.setBackgroundResource(imageMap.get(imageName+"_day"));
						}else if(imageMap.containsKey(imageName)){
							if(i==0){
								CommonConstant.INDEX_WEATHER_BG=imageMap.get(imageName);
							}
							imageView.setBackgroundResource(imageMap.get(imageName));
						}else{
							if(i==0){
								CommonConstant.INDEX_WEATHER_BG=R.drawable.qing_day;
							}
							imageView.setBackgroundResource(R.drawable.qing_day);
						}
					}
				}else if("PM".equals(isTime)){
					// Mirrors the day branch, using the "_night" key and the clear-night default.
					String url=dataList.get(i).getNightPictureUrl();
					if(!StringUtil.isNull(url)){
						String imageName=url.substring(url.lastIndexOf("/")+1, url.lastIndexOf("."));
						if(imageMap.containsKey(imageName+"_night")){
							if(i==0){
								CommonConstant.INDEX_WEATHER_BG=imageMap.get(imageName+"_night");
							}
							imageView.setBackgroundResource(imageMap.get(imageName+"_night"));
						}else if(imageMap.containsKey(imageName)){
							if(i==0){
								CommonConstant.INDEX_WEATHER_BG=imageMap.get(imageName);
							}
							imageView.setBackgroundResource(imageMap.get(imageName));
						}else{
							if(i==0){
								CommonConstant.INDEX_WEATHER_BG=R.drawable.qing_night;
							}
							imageView.setBackgroundResource(R.drawable.qing_night);
						}
					}
				}
			}
			// Saved only when forecast data exists; these three values are what readData needs
			// before it trusts the cache, and the timestamp restarts the 30-minute window.
			SharedPreferences sp=weather_context.getSharedPreferences("weather_title", Context.MODE_PRIVATE);
    		SharedPreferences.Editor sEditor=sp.edit();
    		sEditor.putString("weather_city_name", cityName);
    		sEditor.putString("weather_save_time", String.valueOf(System.currentTimeMillis()));
    		sEditor.putString("weather_index_bg", String.valueOf(CommonConstant.INDEX_WEATHER_BG));
    		// commit writes to storage synchronously.
    		sEditor.commit();
    	}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the page with the same transition as the upward swipe.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.weather_to_index_out, R.anim.weather_to_index_in);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Resets both background layers to the initial blue color.
		weather_forecast_bg1.setBackgroundColor(0xff47aef0);
		weather_forecast_bg2.setBackgroundColor(0xff47aef0);
		ExitUtil.getInstance().deleteActivity(this);
		// Removes in-memory images cached under keys of the form className-entry that were
		// registered for this activity.
		List<String> imgKey=CommonConstant.cacheImgUrlList.get(SocietyWeatherForecastActivity.class.getName());
    	if(imgKey != null && imgKey.size() > 0){
    		for(int i=0;i<imgKey.size();i++){
    			String key=SocietyWeatherForecastActivity.class.getName()+"-"+imgKey.get(i);
    			CommonConstant.downloadImage.deleteImageMemoryCache(key);
    		}
    	}
    	System.gc();
		super.onDestroy();
	}

}
