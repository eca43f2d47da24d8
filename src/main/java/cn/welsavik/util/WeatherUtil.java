/*
 * Fetches today's weather and air-quality data for a city over HTTP, parses the JSON into pojo
 * objects, and sets a matching background drawable on an ImageView, with a 30-minute cache kept in
 * SharedPreferences. requstTodayWeather decides whether a refresh is needed and, if so, starts
 * BaiduWeatherThread, which parses the forecast, caches it and picks
 * CommonConstant.INDEX_WEATHER_BG from imageMap. That thread posts to BaiduWeatherHandle, which
 * applies the background and only then starts Pm25WeatherThread, so the PM2.5 query always follows
 * the weather query. The threads share weatherCity and results through fields of this instance,
 * and the cache timestamp is written only after both queries succeed.
 */
package cn.welsavik.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.PM25;
import cn.welsavik.pojo.WeatherData;
import cn.welsavik.pojo.WeatherGeography;
import cn.welsavik.pojo.WeatherIndex;
import cn.welsavik.pojo.WeatherResults;
import cn.welsavik.zan_society.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherUtil {
	
	private Context context;
	private String baidu_url = "http://api.map.baidu.com/telematics/v3/weather";
	private String baidu_ak = "YOUR_BAIDU_AK";
	private String pm_url = "http://www.pm25.in/api/querys/aqi_details.json";
	private String pm_ak = "YOUR_PM25_TOKEN";
	/**
	 * City used by both worker threads; requstTodayWeather sets it before starting a thread, and
	 * Pm25WeatherThread reads it later.
	 */
	private String weatherCity = null;
	/**
	 * Last parsed forecast, written by BaiduWeatherThread and read by Pm25WeatherThread to decide
	 * whether the cache timestamp may be stored.
	 */
	private WeatherResults results = null;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so
	 * WeatherUtil must be constructed on a thread with a Looper (normally the UI thread) for the
	 * view update below to run there.
	 */
	private Handler BaiduWeatherHandle = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				if(msg.obj != null){
					ImageView imageView = (ImageView)msg.obj;
					imageView.setBackgroundResource(CommonConstant.INDEX_WEATHER_BG);
				}
				
				//PM2.5查询
				new Thread(new Pm25WeatherThread()).start();
				
			}
		};
	};
	
	/**
	 * Filled lazily by setWeatherImageMap; keys are picture file names, some with a _day or _night
	 * suffix.
	 */
	private Map<String, Integer> imageMap = new HashMap<String, Integer>();
	
	public WeatherUtil(Context context){
		this.context = context;
		// The settings "weather" and "pm25", when present, replace the lookup addresses.
		String weather = FileUtil.getConfigProperty(context, "weather");
		String pm25 = FileUtil.getConfigProperty(context, "pm25");
		baidu_url = weather != null ? weather : baidu_url;
		pm_url = pm25 != null ? pm25 : pm_url;
	}
	
	/**
	 * 拼接百度天气url
	 * @param cityName
	 * @return
	 */
	public String assemblyUrl(String cityName){
		StringBuilder builder = new StringBuilder();
		builder.append(baidu_url);
		builder.append("?");
		builder.append("location=");
		// Only the location value is guarded; with an empty city the query string is never
		// finished and null is returned instead.
		if(!StringUtil.isNull(cityName)){
			builder.append(cityName);
			builder.append("&");
			builder.append("output=json");
			builder.append("&");
			builder.append("ak=");
			builder.append(baidu_ak);
			
			return builder.toString();
		}else{
			Log.v("assemblyUrl", "weather city name is null");
		}
		return null;
	}
	
	/**
	 * 拼接PM2.5 url
	 * @param cityName
	 * @return
	 */
	public String assemblyPmUrl(String cityName){
		StringBuilder builder = new StringBuilder();
		builder.append(pm_url);
		builder.append("?");
		builder.append("city=");
		// A trailing 市 is dropped, so a name like 北京市 is sent as 北京.
		if(cityName.substring(cityName.length() - 1, cityName.length()).equals("市")){
			cityName = cityName.substring(0, cityName.length() - 1);
		}
		builder.append(cityName);
		builder.append("&");
		builder.append("stations=no");
		builder.append("&");
		builder.append("token=");
		builder.append(pm_ak);
		
		return builder.toString();
	}
	
	/**
	 * 发起http get请求
	 * @param strUrl
	 * @return
	 */
	public String connServerForResult(String strUrl){
		HttpGet httpRequest = new HttpGet(strUrl);
		String strResult = "";
		try {
			// Both the connection and the socket read time out after 5000 ms.
			HttpClient httpClient = new DefaultHttpClient();
			//设置超时时间
			httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 5000);
			httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 5000);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				strResult = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Any non-200 status or I/O failure yields the empty string, never null, so callers test
		// for an empty reply rather than catch errors.
		return strResult;
	}
	
	
	/**
	 * 计算空气质量
	 * @param calculate
	 * @return
	 */
	public Map<String, Object> calculateAirQuality(String calculate){
		// Returns keys quality, tips, color (an ARGB int with full alpha) and colorHint, the
		// colour's name.
		Map<String, Object> airMap = new HashMap<String, Object>();
		if(!StringUtil.isNull(calculate)){
			int value = 0;
			try {
				// A non-numeric value is logged and leaves value at 0.
				value = Integer.parseInt(calculate);
			} catch (Exception e) { //空气质量指数计算出错
				Log.v("weather_air", "空气质量计算错误：".concat(calculate).concat("-").concat(e.toString()));
			} 
			
			// Bands are upper-inclusive: 50 is 优 and 51 is 良. A value of 0 or below, including one
			// that failed to parse, matches no band and the map comes back empty.
			if(value > 0 && value <= 50){
				airMap.put("quality", "优");
				airMap.put("tips", "参加户外活动呼吸清新空气");
				airMap.put("color", 0xFF3D9D40);
				airMap.put("colorHint", "绿色");
			}else if(value > 50 && value <= 100){
				airMap.put("quality", "良");
				airMap.put("tips", "可以正常进行室外活动");
				airMap.put("color", 0xFFF0BD0B);
				airMap.put("colorHint", "黄色");
			}else if(value > 100 && value <= 150){
				airMap.put("quality", "轻度污染");
				airMap.put("tips", "敏感人群减少体力消耗大的户外活动");
				airMap.put("color", 0xFFF9701C);
				airMap.put("colorHint", "橙色");
			}else if(value > 150 && value <= 200){
				airMap.put("quality", "中度污染");
				airMap.put("tips", "对敏感人群影响较大");
				airMap.put("color", 0xFFED342B);
				airMap.put("colorHint", "红色");
			}else if(value > 200 && value <= 300){
				airMap.put("quality", "重度污染");
				airMap.put("tips", "所有人应适当减少室外活动");
				airMap.put("color", 0xFFA066D3);
				airMap.put("colorHint", "紫色");
			}else if(value > 300){
				airMap.put("quality", "严重污染");
				airMap.put("tips", "尽量不要留在室外");
				airMap.put("color", 0xFF983434);
				airMap.put("colorHint", "褐红色");
			}
		}else{
			// Only an empty input gets the 未知 entry.
			airMap.put("quality", "未知");
			airMap.put("tips", "空气指数获取失败");
			airMap.put("color", 0xFF47AEF0);
			airMap.put("colorHint", "淡蓝色");
		}
		return airMap;
	}
	
	/**
	 * 解析天气数据
	 * @param city
	 * @return
	 */
	public WeatherResults parsingWeather(String city){
		
		// Performs a blocking network call, so it must run off the UI thread, as
		// BaiduWeatherThread does.
		String queryResult = this.connServerForResult(this.assemblyUrl(city));
		WeatherResults results = new WeatherResults();
		
		if(!StringUtil.isNull(queryResult)){
			
			try {
				
				if("time_out".equals(queryResult)){
					return null;
				}
				
				JSONObject jsonObject = new JSONObject(queryResult);
				
				// Any reply whose error is not 0 or whose status is not success gives null, so
				// callers treat null as failure.
				if(jsonObject.getString("error").equals("0") && "success".equals(jsonObject.getString("status"))){
					
					results.setError(jsonObject.getString("error"));
					results.setStatus(jsonObject.getString("status"));
					results.setDate(jsonObject.getString("date"));
					
					if(!StringUtil.isNull(jsonObject.getString("results"))){
						// results is read as a string holding a JSON array and its first and last
						// characters are cut off, turning [{...}] into {...}; only the single
						// object in the array is parsed.
						JSONObject gObject = new JSONObject(jsonObject.getString("results").substring(1, jsonObject.getString("results").length() - 1));
						
						WeatherGeography geography = new WeatherGeography();
						geography.setCurrentCity(gObject.getString("currentCity"));
						geography.setPm25(gObject.getString("pm25"));
						
						if(!StringUtil.isNull(gObject.getString("index"))){
							JSONArray indexArray = gObject.getJSONArray("index");
							
							ArrayList<WeatherIndex> indexList = new ArrayList<WeatherIndex>();
							if(indexArray != null && indexArray.length() > 0){
								for (int i = 0; i < indexArray.length(); i++) {
									WeatherIndex index = new WeatherIndex();
									JSONObject jsonObj = indexArray.getJSONObject(i);
									
									index.setTitle(jsonObj.getString("title"));
									index.setZs(jsonObj.getString("zs"));
									index.setTipt(jsonObj.getString("tipt"));
									index.setDes(jsonObj.getString("des"));
									
									indexList.add(index);
								}
								
								geography.setIndexList(indexList);
							}
						}
						
						if(!StringUtil.isNull(gObject.getString("weather_data"))){
							JSONArray weatherDataArray = gObject.getJSONArray("weather_data");
							ArrayList<WeatherData> dataList = new ArrayList<WeatherData>();
							if(weatherDataArray != null && weatherDataArray.length() > 0){
								
								for(int j = 0; j < weatherDataArray.length(); j++){
									WeatherData data = new WeatherData();
									
									JSONObject jsonObj = weatherDataArray.getJSONObject(j);
									data.setDate(jsonObj.getString("date"));
									data.setDayPictureUrl(jsonObj.getString("dayPictureUrl"));
									data.setNightPictureUrl(jsonObj.getString("nightPictureUrl"));
									data.setWeather(jsonObj.getString("weather"));
									data.setWind(jsonObj.getString("wind"));
									data.setTemperature(jsonObj.getString("temperature"));
									
									dataList.add(data);
								}
								geography.setDataList(dataList);
							}
						}
						// Geography is attached only when results is non-empty; otherwise the
						// returned object carries just error, status and date.
						results.setGeography(geography);
					}
				}else{
					return null;
				}
			} catch (JSONException e) {
				Log.v("Weather解析", "数据解析异常：".concat(e.toString()));
				// A missing key or bad JSON anywhere discards the partly filled object and returns
				// null.
				results = null;
			} 
		}
		
		return results;
	}
	
	/**
	 * PM2.5解析
	 * @param city
	 * @return
	 */
	public PM25 parsingPM25(String city){
		
		// Like parsingWeather this blocks on the network and is called only from
		// Pm25WeatherThread.
		String queryResult = connServerForResult(assemblyPmUrl(city));
		PM25 pm25 = new PM25();
		
		if(!StringUtil.isNull(queryResult)){
			// The service may answer with an array; stripping the outer brackets leaves the single
			// object, e.g. [{...}] becomes {...}.
			if(queryResult.substring(0, 1).equals("[")){
				queryResult = queryResult.substring(1, queryResult.length() - 1);
			}
			
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(queryResult);
				// When the reply has an error key the PM25 object is returned with no fields set,
				// so Pm25WeatherThread's getAqi check skips caching it.
				if(!jsonObject.has("error")){
					pm25.setAqi(jsonObject.getInt("aqi"));
					pm25.setNo2(jsonObject.getInt("no2"));
					pm25.setSo2(jsonObject.getInt("so2"));
					pm25.setPm2_5(jsonObject.getInt("pm2_5"));
					pm25.setPm10(jsonObject.getInt("pm10"));
					pm25.setPrimary_pollutant(jsonObject.getString("primary_pollutant"));
				}
			} catch (JSONException e) {
				// If one of the getInt calls fails, the fields set before it stay filled and the
				// object is still returned.
				e.printStackTrace();
			}
		}else{
			// Null only when nothing came back from the server.
			pm25 = null;
		}
		
		return pm25;
	}
	
	/**
	 * Decides between reusing the cached background and starting a new fetch, using the cache in
	 * weather_title and the city last picked in switch_title.
	 */
	public void requstTodayWeather(boolean useLocation, String city_name, ImageView imageView){
		SharedPreferences preferences = context.getSharedPreferences("weather_title", 0);
		weatherCity = preferences.getString("weather_city_name", "");
		String weather_save_time = preferences.getString("weather_save_time", "");
		String weather_index_bg = preferences.getString("weather_index_bg", "");
		
		//当前在切换城市界面选择的城市
		SharedPreferences switch_preferences = context.getSharedPreferences("switch_title", 0);
		String switch_city = switch_preferences.getString("switch_city_name", "");
		
		// Branch one: any cached value is missing, so the city comes from city_name when
		// useLocation is set and from the switched city otherwise.
		if(StringUtil.isNull(weatherCity) || StringUtil.isNull(weather_save_time) || StringUtil.isNull(weather_index_bg)){
			if(useLocation){
				this.weatherCity = city_name;
			}else{
				this.weatherCity = switch_city;
			}
			
			if(!StringUtil.isNull(weatherCity)){
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("weather_city_name", weatherCity);
				editor.commit();
				
				new Thread(new BaiduWeatherThread(imageView)).start();
			}
		}else if (weatherCity.equals(switch_city) || (useLocation && StringUtil.isNull(switch_city))) {
			// 30*60*1000 = 1,800,000 ms. Saved 20 minutes ago gives 1,200,000, which is not above
			// the limit, so the stored background is reused; 31 minutes ago gives 1,860,000 and a
			// refetch.
			if((System.currentTimeMillis() - Long.valueOf(weather_save_time)) > 30*60*1000){  //已经超过30分钟
				if(!StringUtil.isNull(weatherCity)){
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("weather_city_name", weatherCity);
					editor.commit();
					new Thread(new BaiduWeatherThread(imageView)).start();
				}
			}else{
				// Reusing the cache also refreshes the shared constant, so other screens read the
				// same background.
				CommonConstant.INDEX_WEATHER_BG = Integer.parseInt(weather_index_bg);
				imageView.setBackgroundResource(CommonConstant.INDEX_WEATHER_BG);
			}
		}else{
			// Branch three: a different city was picked on the switch screen, so it replaces the
			// cached one and is fetched right away.
			weatherCity = switch_city;
			if(!StringUtil.isNull(weatherCity)){
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("weather_city_name", weatherCity);
				editor.commit();					
				new Thread(new BaiduWeatherThread(imageView)).start();
			}
		}
	}
	
	/**
	 * Runs the weather query off the UI thread and always ends by posting message 1, even after a
	 * failed query, so the handler still applies the current background and starts the PM2.5
	 * query.
	 */
	private class BaiduWeatherThread implements Runnable{
		private ImageView imageView;
		public BaiduWeatherThread(ImageView imageView) {
			this.imageView = imageView;
		}
		@Override
		public void run() {
			Message message = new Message();
			
			// Ensures the lookup table is filled before a model name is matched against it.
			setWeatherImageMap();
			results = parsingWeather(weatherCity);
			
			if(results != null){
				if("0".equals(results.getError()) && "success".equals(results.getStatus())){
					
					//将解析后的天气数据对象缓存至file
					CacheObjectUtil.getInstance(context).saveObject(results, "society_weather");
					
					// Only the first day in the list chooses the background.
					List<WeatherData> dataList = results.getGeography().getDataList();
					if(dataList != null && dataList.size() > 0){
						String result = DateUtil.judgeAmOrPm1();
						if("AM".equals(result)){ //上午,则采用白天图片
							String picUrl = dataList.get(0).getDayPictureUrl();
							if(!StringUtil.isNull(picUrl)){
								// The model is the last path segment of the picture URL without
								// its extension, e.g. a URL ending in /duoyun.png gives duoyun.
								String model = picUrl.substring(picUrl.lastIndexOf("/") + 1, picUrl.lastIndexOf("."));
								// Lookup order is model_day, then the bare model, then the
								// default; duoyun resolves to duoyun_day, while xiaoyu has no day
								// key and resolves to xiaoyu.
								if(imageMap.containsKey(model + "_day")){ //同一种天气条件，白天黑夜各异
									CommonConstant.INDEX_WEATHER_BG = imageMap.get(model + "_day");
								}else{
									if(imageMap.containsKey(model)){
										CommonConstant.INDEX_WEATHER_BG = imageMap.get(model);
									}else{
										CommonConstant.INDEX_WEATHER_BG = R.drawable.qing_day; //默认晴天图片
									}
								}
							}
						}else{
							String picUrl = dataList.get(0).getNightPictureUrl();
							if(!StringUtil.isNull(picUrl)){
								String model = picUrl.substring(picUrl.lastIndexOf("/") + 1, picUrl.lastIndexOf("."));
								if(imageMap.containsKey(model + "_night")){ //同一种天气条件，白天黑夜各异
									CommonConstant.INDEX_WEATHER_BG = imageMap.get(model + "_night");
								}else{
									if(imageMap.containsKey(model)){
										CommonConstant.INDEX_WEATHER_BG = imageMap.get(model);
									}else{
										CommonConstant.INDEX_WEATHER_BG = R.drawable.qing_night; //默认晴天（夜间）图片
									}
								}
							}
						}
					}else{
						// An empty forecast list falls back to the daytime clear-sky picture
						// whatever the hour.
						CommonConstant.INDEX_WEATHER_BG = R.drawable.qing_day; //默认晴天图片
					}
				}
			}
			
			message.what = 1;
			message.obj = imageView;
			BaiduWeatherHandle.sendMessage(message);
		}
	}
	
	/**
	 * Fetches and caches PM2.5 data, then completes the 30-minute cache that requstTodayWeather
	 * checks.
	 */
	private class Pm25WeatherThread implements Runnable{
		@Override
		public void run() {
			PM25 pm25 = parsingPM25(weatherCity);
			
			// A PM25 with no aqi (error reply or failed parse) is neither cached nor allowed to
			// stamp the weather cache.
			if(pm25 != null && pm25.getAqi() != null){
				CacheObjectUtil.getInstance(context).saveObject(pm25, "society_pm25");
				
				//当天天气已缓存至本地
				if(results != null){
					if("0".equals(results.getError()) && "success".equals(results.getStatus())){
						SharedPreferences preferences = context.getSharedPreferences("weather_title", 0);
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("weather_city_name", weatherCity);
						// The save time is written only here, so a failed PM2.5 query leaves the
						// cache incomplete and the next requstTodayWeather fetches again.
						editor.putString("weather_save_time", String.valueOf(System.currentTimeMillis()));
						editor.putString("weather_index_bg", String.valueOf(CommonConstant.INDEX_WEATHER_BG));
						editor.commit();
					}
				}
			}
		}
	}
	
	
	/**
	 * Fills the table only when it is null or empty; later calls return the same map unchanged.
	 */
	public Map<String, Integer> setWeatherImageMap(){
		if(imageMap == null || imageMap.size() <= 0){
			imageMap = new HashMap<String, Integer>();
			imageMap.put("qing_day", R.drawable.qing_day); 			//晴
			imageMap.put("qing_night", R.drawable.qing_night);		//晴（夜间）
			imageMap.put("duoyun_day", R.drawable.duoyun_day);		//多云
			imageMap.put("duoyun_night", R.drawable.duoyun_night);		//多云（夜间）
			
			imageMap.put("xiaoyu", R.drawable.xiaoyu);			//小雨
			imageMap.put("zhongyu", R.drawable.zhongyu);			//中雨
			imageMap.put("dayu", R.drawable.dayu);				//大雨
			imageMap.put("baoyu", R.drawable.baoyu);			//暴雨
			imageMap.put("dabaoyu", R.drawable.dabaoyu);			//大暴雨
			imageMap.put("tedabaoyu", R.drawable.tedabaoyu);		//特大暴雨
			imageMap.put("dongyu", R.drawable.dongyu);			//冻雨
			imageMap.put("zhenyu_day", R.drawable.zhenyu_day);		//阵雨
			imageMap.put("zhenyu_night", R.drawable.zhenyu_night);		//阵雨（夜间）
			imageMap.put("leizhenyu", R.drawable.leizhenyu);		//雷阵雨
			imageMap.put("leizhenyubanyoubingbao", R.drawable.leizhenyubanyoubingbao);//雷阵雨伴有冰雹
			
			imageMap.put("xiaoxue", R.drawable.xiaoxue);			//小雪
			imageMap.put("zhongxue", R.drawable.zhongxue);			//中雪
			imageMap.put("daxue", R.drawable.daxue);			//大雪
			imageMap.put("baoxue", R.drawable.baoxue);			//暴雪
			imageMap.put("zhenxue_day", R.drawable.zhenxue_day);		//阵雪
			imageMap.put("zhenxue_night", R.drawable.zhenxue_night);	//阵雪（夜间）
			
			imageMap.put("mai", R.drawable.mai);				//霾
			
			imageMap.put("yangsha", R.drawable.yangsha);			//扬沙
			imageMap.put("shachenbao", R.drawable.shachenbao);		//沙尘暴
			imageMap.put("qiangshachenbao", R.drawable.qiangshachenbao);	//强沙尘暴
			
			imageMap.put("fuchen", R.drawable.fuchen);			//浮尘
			imageMap.put("wu", R.drawable.wu);				//雾
			imageMap.put("yin", R.drawable.yin);				//阴
			imageMap.put("yujiaxue", R.drawable.yujiaxue);			//雨夹雪
		}
		
		return imageMap;
	}
}
