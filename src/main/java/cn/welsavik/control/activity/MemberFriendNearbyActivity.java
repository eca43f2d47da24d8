/*
 * Shows a pull-to-refresh list of members near the device: it locates the device first, then
 * fetches the list page by page. Loading runs as a chain of background threads and main-thread
 * handlers. startGetLocation starts the location client, and GetLocationRunnable waits for
 * LocationListener to fill locationInfoMap. getLocationHandler then reads the coordinates and
 * starts GetNearybyFriendThread, and GetNearybyFriendHanlder binds the result to
 * NearbyFriendAdapter. In parallel, each accepted fix starts QueryCityIdThread, whose handler asks
 * for a reverse geocode; onRegeocodeSearched saves the coordinates and place ids to the
 * "location_title" preferences that later loads read. loadMore appends later pages to the list and
 * adapter built by the first load, and every thread shares these fields directly.
 */
package cn.welsavik.control.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.Member;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.service.MemberFriendsAddService;
import cn.welsavik.service.SocietyIndexQueryService;
import cn.welsavik.service.impl.MemberFriendsAddServiceImpl;
import cn.welsavik.service.impl.SocietyIndexQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.LocationUtil;
import cn.welsavik.util.NoticeUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.FooterLoadingLayout;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also serves as the listener for geocoderSearch; only the reverse-geocode callback does any work.
 */
public class MemberFriendNearbyActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener {

	private LinearLayout title_left_ll;
	private Button title_left;
	private LinearLayout title_right_ll;
	private Button title_right;
	private TextView title;

	private ListView activity_nearby_friend_list;
	/**
	 * The pull-to-refresh wrapper; activity_nearby_friend_list is the ListView inside it, taken in
	 * registerView.
	 */
	private PullToRefreshListView nearbyPullToRefreshListView;
	private GeocodeSearch geocoderSearch;
	private MemberFriendsAddService friendsAddService;// 好友搜索业务接口
	/**
	 * Holds the last page returned by either the first-page load or loadMore; each query
	 * overwrites it.
	 */
	private PageBean pageBean;

	private ProgressDialog dialog;
	private SharedPreferences preferences;
	/**
	 * Members shown by the adapter. Each first-page load replaces it with a new list, and loadMore
	 * extends it in place.
	 */
	private List<Member> nearbyFriendList = null;
	private NearbyFriendAdapter friendAdapter;
	private LoadStateView loadStateView;

	/**
	 * LocationListener fills this with lat, lng and any non-empty address parts.
	 * GetLocationRunnable treats a null or empty map as no fix yet.
	 */
	private Map<String, String> locationInfoMap;
	private LocationClient locationClient;
	/**
	 * Coordinates of the last accepted fix, rounded to six decimals; null until a fix is accepted.
	 */
	private Double double_lat;
	private Double double_lng;
	/**
	 * Coordinates sent with the nearby query and used for row distances. Each is an empty string
	 * when neither the preferences nor the map hold a value.
	 */
	private String member_lat;
	private String member_lng;

	/**
	 * Page counters shared by the first load, loadMore and the list footer. GetNearybyFriendThread
	 * resets them to 1 and 0 before each first-page query.
	 */
	private Integer nearbyCurrentPage = 1;// 附近好友当前页号
	private Integer nearbyTotalPage = 0;// 附近好友总页数
	private int flagLastFootView = 0;

	private boolean isRefresh = false;

	private Context nearby_context;

	private Dialog restartLocationDialog = null;

	/**
	 * 页面打开Activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_friend_nearby);
		// The geocoder gets this activity as its listener before the location request started at
		// the end of onCreate can lead to getAddress.
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		nearby_context = this;
		ExitUtil.getInstance().addActivity(this);// activity添加到集合中
		// Order matters: registerView finds the views that bindListener attaches listeners to and
		// that getNearbyFriendInfo then uses.
		registerView();
		bindListener();// 绑定事件
		getNearbyFriendInfo();// 获取附近好友信息
	}

	// 初始化视图组件
	private void registerView() {
		// 上一個界面跳转
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_left = (Button) findViewById(R.id.title_left);

		// 下一个界面跳转
		title_right_ll = (LinearLayout) findViewById(R.id.title_right_ll);
		title_right = (Button) findViewById(R.id.title_right);

		// 页面标题
		title = (TextView) findViewById(R.id.title_tv);

		nearbyPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_nearby_friend_list);
		activity_nearby_friend_list = nearbyPullToRefreshListView.getRefreshableView();

		// 加载等待提示
		loadStateView = (LoadStateView) findViewById(R.id.loadStateView);

		// setPageShow also builds the retry dialog, so restartLocationDialog exists before any
		// location attempt.
		setPageShow();
	}

	// 页面顶部显示
	private void setPageShow() {
		title_left_ll.setVisibility(View.VISIBLE);
		title_left.setVisibility(View.VISIBLE);
		title_right_ll.setVisibility(View.GONE);
		title_right.setVisibility(View.GONE);
		title_right.setText("搜索");
		title.setText("附近蜗友");
		title.setTextSize(18);
		RestartLoactionDialog();
	}

	// 获取附近好友信息
	private void getNearbyFriendInfo() {
		// Without a network, no location is started. The load state view shows its no-network
		// state, and its refresh action calls this method again through reload_tv_click_listener.
		if (ActivityUtil.checkNetWork(nearby_context)) {
			startGetLocation();
		} else {
			if (loadStateView != null) {
				loadStateView.showNoIntent();
				loadStateView.setOnNoIntentRefresh(reload_tv_click_listener);
			}
		}
	}

	// 绑定控件事件
	private void bindListener() {
		title_left_ll.setOnClickListener(title_left_ll_listener);
		changeCardListView();// 附近好友列表下拉刷新、加载更多
	}

	// 附近好友列表下拉刷新、加载更多
	private void changeCardListView() {
		nearbyPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String labelRefresh = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(labelRefresh);
				// A pull refresh does not restart the location client; it only waits on the
				// current locationInfoMap. If a fix is already present, the chain goes straight to
				// reloading page 1 at the saved coordinates.
				Thread locationThread = new Thread(new GetLocationRunnable());
				locationThread.start();
			}
		});

		nearbyPullToRefreshListView.setLoadingMoreListener(new FooterLoadingLayout.LoadingMoreListener() {
			@Override
			public void loadingMore() {
				// Skipped while a pull refresh runs, so a first-page reload and a next-page load
				// do not change the page counters at the same time.
				if (!nearbyPullToRefreshListView.isRefreshing()) {
					loadMore();
				}
			}
		});

		nearbyPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Before any successful load the total is 0, so reaching the end of the list then
				// shows the no-more-data toast.
				if (nearbyCurrentPage >= nearbyTotalPage) {
					Toast.makeText(getApplicationContext(), "已无更多数据", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// 启动获取GPS定位服务
	private void startGetLocation() {
		// The progress dialog is created once and reused; getLocationHandler and
		// GetNearybyFriendHanlder later change its message or dismiss it.
		if (dialog == null) {
			dialog = new ProgressDialog(nearby_context);
		}
		dialog.setMessage("位置获取中，请稍等……");
		dialog.show();
		// Every call, including a retry from the dialog, stops the previous LocationClient and
		// creates and registers a new one.
		if (null != locationClient) {
			locationClient.stop();
		}
		locationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开GPS
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("gcj02");// 返回的定位结果是国测局经纬度
		option.setProdName("zan_society");// 产品线名称
		option.setScanSpan(999);// 定位请求间隔（毫秒）
		option.setPriority(LocationClientOption.GpsFirst);// 定位优先次序：GPS优先
		option.disableCache(true);// 禁用缓存定位数据
		locationClient.setLocOption(option);// 设置参数到定位客户端
		// Each new client gets its own LocationListener instance.
		locationClient.registerLocationListener(new LocationListener());// 注册定位监听
		if (null != locationClient) {
			if (!locationClient.isStarted()) {// 判断是否已经启动
				locationClient.start();
			}
			locationClient.requestLocation();// 请求定位
		}
		// The waiting thread starts right after the request, so its wait of up to five seconds
		// covers the time the first fix takes to arrive.
		Thread locationThread = new Thread(new GetLocationRunnable());
		locationThread.start();
	}

	// 重新获取GPS定位dialog
	private void RestartLoactionDialog() {
		// Builds a new dialog on each call: once from setPageShow and again before each failure is
		// shown. Retry restarts location from scratch; Cancel only dismisses.
		restartLocationDialog = new Dialog(nearby_context, R.style.dialog);
		View noNetView = LinearLayout.inflate(nearby_context, R.layout.dialog_delete_member_mood_flag, null);
		TextView loading_dialog_hint_tv = (TextView) noNetView.findViewById(R.id.dialog_message_tv);
		Button network_sure_bt = (Button) noNetView.findViewById(R.id.doalog_determine_delete_member_mood_flag);
		Button network_cancel_bt = (Button) noNetView.findViewById(R.id.dialog_cancle_delete_member_mood_flag);
		loading_dialog_hint_tv.setText("呀，定位失败了！");
		network_sure_bt.setText("重试");
		network_cancel_bt.setText("取消");
		restartLocationDialog.setContentView(noNetView);
		network_sure_bt.setOnClickListener(restart_sure_bt_listener);
		network_cancel_bt.setOnClickListener(restart_cancel_bt_listener);
	}

	// 重新加载按钮监听事件
	private View.OnClickListener restart_sure_bt_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (null != restartLocationDialog && restartLocationDialog.isShowing()) {
				restartLocationDialog.dismiss();
			}
			startGetLocation();
		}
	};

	// 取消重新加载按钮监听事件
	private View.OnClickListener restart_cancel_bt_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (null != restartLocationDialog && restartLocationDialog.isShowing()) {
				restartLocationDialog.dismiss();
			}
		}
	};

	/**
	 * GPS定位监听
	 */
	private class LocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location is ignored and leaves locationInfoMap as it was.
			if (location != null) {
				int locType = location.getLocType();
				// The map is replaced before the type check. A fix of any other type therefore
				// leaves an empty map, which the waiting thread reads as no fix.
				locationInfoMap = new HashMap<String, String>();
				// Only these three location type codes are accepted as usable fixes.
				if (locType == 61 || locType == 65 || locType == 161) {
					BigDecimal decimal_lat = new BigDecimal(location.getLatitude());
					BigDecimal decimal_lng = new BigDecimal(location.getLongitude());
					// Rounded half-up to six decimals; for example, 39.9151236 becomes 39.915124.
					// The map stores the same values as strings.
					double_lat = decimal_lat.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
					double_lng = decimal_lng.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
					locationInfoMap.put("lat", String.valueOf(double_lat));
					locationInfoMap.put("lng", String.valueOf(double_lng));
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
					// Each accepted fix starts a city lookup, which in turn leads to the reverse
					// geocode that saves the location to preferences.
					Thread cityIdThread = new Thread(new QueryCityIdThread());
					cityIdThread.start();
				}
			}
		}

		@Override
		public void onReceivePoi(BDLocation location) {

		}
	}

	/*
	 * 过滤掉坐标无效的会员
	 */
	private List<Member> shieldNoQualifiedCoordinate(List<Member> list) {
		// Returns a new list in every case, empty for null or empty input, and keeps the input
		// order.
		List<Member> memberList = new ArrayList<Member>();
		if (null != list && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				String lat = list.get(i).getLat();
				String lng = list.get(i).getLng();
				// Members with an empty lat or lng are skipped before any parsing.
				if (StringUtil.isNull(lat) || StringUtil.isNull(lng)) {
					continue;
				}
				// Only the integer part before the last dot is checked. "31.23" gives 31 and is
				// kept, while "0.5" gives 0 and "-73.9" gives -73, and both are dropped. A member
				// is kept only when both parts are above 0.
				int lats = lat.contains(".") ? Integer.parseInt(lat.substring(0, lat.lastIndexOf("."))) : Integer
						.parseInt(lat);
				int lngs = lng.contains(".") ? Integer.parseInt(lng.substring(0, lng.lastIndexOf("."))) : Integer
						.parseInt(lng);
				if (lats > 0 && lngs > 0) {
					memberList.add(list.get(i));
				}
			}
			return memberList;
		}
		return memberList;
	}

	/**
	 * Loads the first page in the background and reports the outcome to GetNearybyFriendHanlder
	 * under the "result" key.
	 */
	private class GetNearybyFriendThread implements Runnable {
		@Override
		public void run() {
			Message message = new Message();
			Bundle bundle = new Bundle();
			// The list is replaced before the query, so it stays empty if the query returns
			// nothing usable.
			nearbyFriendList = new ArrayList<Member>();
			if (null == friendsAddService) {
				friendsAddService = new MemberFriendsAddServiceImpl(nearby_context);
			}
			nearbyCurrentPage = 1;
			nearbyTotalPage = 0;
			// The coordinates are written into the shared CommonConstant.MEMBER_INFO, the same
			// object passed to queryNearbyList here and again by loadMore.
			CommonConstant.MEMBER_INFO.setLat(member_lat);
			CommonConstant.MEMBER_INFO.setLng(member_lng);
			pageBean = friendsAddService.queryNearbyList(CommonConstant.MEMBER_INFO, nearbyCurrentPage);
			if (null != pageBean && null != pageBean.getList() && pageBean.getList().size() > 0) {
				// The counters come from the returned page, so loadMore continues from the page
				// and total reported there.
				nearbyCurrentPage = pageBean.getCurrentPage();
				nearbyTotalPage = pageBean.getTotalPage();
				// Filtering happens after the counters are taken, so fewer rows than the page size
				// may be shown.
				nearbyFriendList = shieldNoQualifiedCoordinate(pageBean.getList());
				bundle.putString("result", "success");
			} else {
				// A page whose list is present but empty sets no "result" key, so the handler
				// receives null and shows the empty list.
				if (null != pageBean && null == pageBean.getList()) {
					bundle.putString("result", "error");
				} else if (null == pageBean) {
					bundle.putString("result", "timeout");
				}
			}
			message.setData(bundle);
			GetNearybyFriendHanlder.sendMessage(message);
		}
	}

	/**
	 * 获取当前位置信息线程。
	 * 
	 * @category Inner class of MemberFriendNearbyActivity
	 */
	private class GetLocationRunnable implements Runnable {
		@Override
		public void run() {
			// Checks the map up to five times, sleeping one second after each miss, then checks
			// once more after the loop. It gives up after about five seconds and stops early at
			// the first non-empty map.
			int i = 0;
			for (; i < 5; i++) {
				if (locationInfoMap == null || locationInfoMap.size() <= 0) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				break;
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			if (locationInfoMap != null && locationInfoMap.size() > 0) {
				bundle.putString("result", "success");
			} else {
				// Any value other than "success" sends getLocationHandler into its retry-dialog
				// branch.
				bundle.putSerializable("result", "error");
			}
			message.setData(bundle);
			getLocationHandler.sendMessage(message);
		}
	}

	/**
	 * 获取当前位置信息。
	 */
	private Handler getLocationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that created the activity, so views and dialogs can be changed
			// here.
			Bundle bundle = msg.getData();
			String result = bundle.getString("result");
			if (!StringUtil.isNull(result) && ("success").equals(result)) {
				// 读取保存的定位经纬度
				preferences = nearby_context.getSharedPreferences("location_title", Context.MODE_PRIVATE);
				// The coordinates come from the "location_title" preferences written in
				// onRegeocodeSearched. Until that callback has saved them at least once, the
				// coordinates in locationInfoMap are used.
				Map<String, String> currentMap = locationInfoMap;
				String mapLat = currentMap != null ? currentMap.get("lat") : null;
				String mapLng = currentMap != null ? currentMap.get("lng") : null;
				// A value saved in preferences by any earlier save wins over the current fix,
				// because getString falls back to its default only when the key is absent.
				member_lat = preferences.getString("location_lat", mapLat != null ? mapLat : "");
				member_lng = preferences.getString("location_lng", mapLng != null ? mapLng : "");
				if (null != dialog) {
					// The same progress dialog stays up until GetNearybyFriendHanlder dismisses
					// it.
					dialog.setMessage("附近好友获取中，请稍等……");
				}
				Thread nearbyFriendThread = new Thread(new GetNearybyFriendThread());
				nearbyFriendThread.start();
			} else {
				if (null != dialog) {
					dialog.dismiss();
				}
				// A fresh retry dialog is built on each failure and shown only while the activity
				// is not finishing.
				RestartLoactionDialog();
				if (!isFinishing()) {
					restartLocationDialog.show();
				}
			}
			// Runs after both branches; setGpsHelper is called only when isGPSEnable returns true.
			boolean gpsCheck = NoticeUtil.isGPSEnable(nearby_context);
			if (gpsCheck) {
				NoticeUtil.setGpsHelper(nearby_context);
			}
		}
	};

	/**
	 * 获取附近好友页面Handler。
	 */
	private Handler GetNearybyFriendHanlder = new Handler() {
		public void handleMessage(Message message) {
			// Ends the refresh state first, passing the counters set by GetNearybyFriendThread.
			nearbyPullToRefreshListView.onRefreshComplete(nearbyCurrentPage, nearbyTotalPage);// 下拉刷新组件加载完成
			Bundle bundle = message.getData();
			String result = bundle.getString("result");
			if (null != loadStateView && loadStateView.isShown()) {
				loadStateView.stopLoad();// 加载结束
			}
			// A null result, from an empty page, is handled like success: a new adapter over the
			// possibly empty list replaces the old one.
			if (("success").equals(result) || null == result) {
				friendAdapter = new NearbyFriendAdapter(nearby_context, nearbyFriendList);
				activity_nearby_friend_list.setAdapter(friendAdapter);// 设置适配器
			} else if (("error").equals(result)) {
				// "error" means a page came back without a list, and "timeout" means no page came
				// back at all; only the timeout case offers a reload.
				activity_nearby_friend_list.setVisibility(View.GONE);
				loadStateView.showNoResult();
			} else if (("timeout").equals(result)) {
				activity_nearby_friend_list.setVisibility(View.GONE);
				loadStateView.showError();
				loadStateView.setOnLoadErrorRlOnClick(reload_tv_click_listener);
			}
			if (null != dialog) {// 关闭dialog
				dialog.dismiss();
			}
		}
	};

	/**
	 * 附近好友生成适配器。
	 */
	private class NearbyFriendAdapter extends BaseAdapter {

		private Context mContext;
		private List<Member> nearby_list;

		public NearbyFriendAdapter(Context context, List<Member> list) {
			this.mContext = context;
			this.nearby_list = list;
		}

		@Override
		public int getCount() {
			// Both counts are 0 for a null or empty list. The adapter keeps the list it was given,
			// so members that loadMore adds to nearbyFriendList appear after notifyDataSetChanged.
			return nearby_list != null && nearby_list.size() > 0 ? nearby_list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return nearby_list != null && nearby_list.size() > 0 ? nearby_list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return nearby_list != null && nearby_list.size() > 0 ? position : 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			NearbyFriendBuffer friendBuffer;
			if (null == convertView) {
				convertView = LinearLayout.inflate(mContext, R.layout.adapter_search_friend_result_item, null);
				friendBuffer = new NearbyFriendBuffer(convertView);
				convertView.setTag(friendBuffer);
			} else {
				friendBuffer = (NearbyFriendBuffer) convertView.getTag();
			}
			String url = ActivityUtil.changeImageUrl(mContext, MemberFriendNearbyActivity.class, nearby_list.get(position)
					.getMemberPhoto());
			String current = url + ",true";// 通过true和Tag判断是否加载过图片
			// The image view's tag is compared with the URL plus ",true". When they differ, the
			// placeholder is set and a download is queued; when they match, the loaded image is
			// kept and not queued again.
			if (!current.equals(String.valueOf(friendBuffer.search_friend_result_photo_iv.getTag()))) {
				friendBuffer.search_friend_result_photo_iv.setImageResource(R.drawable.member_photo);
				CommonConstant.downloadImage.addTask(url, friendBuffer.search_friend_result_photo_iv);
			}
			// Queued downloads run under this activity's class name, the same name onDestroy uses
			// to find image URLs to evict.
			CommonConstant.downloadImage.doTask(MemberFriendNearbyActivity.class.getName());
			if (!StringUtil.isNull(nearby_list.get(position).getSignature())) {
				friendBuffer.search_friend_result_sign_tv.setText(nearby_list.get(position).getSignature());
			} else {
				// Cleared explicitly because the row view may be reused from another member.
				friendBuffer.search_friend_result_sign_tv.setText("");
			}
			if (!StringUtil.isNull(nearby_list.get(position).getNickName())) {
				friendBuffer.search_friend_result_name_tv.setText(nearby_list.get(position).getNickName());
			} else if (!StringUtil.isNull(nearby_list.get(position).getUserName())) {
				friendBuffer.search_friend_result_name_tv.setText(nearby_list.get(position).getUserName());
			}
			// Distance is shown only when both own coordinates are non-empty; the member's
			// coordinates were already filtered to be non-empty.
			if (!StringUtil.isNull(member_lat) && !StringUtil.isNull(member_lng)) {
				Double distance = LocationUtil.getDistatce(Double.valueOf(member_lat), Double.valueOf(member_lng), Double
						.valueOf(nearby_list.get(position).getLat()), Double.valueOf(nearby_list.get(position).getLng()));
				// The result is scaled by 1000 below 1 and shown with the metres suffix; for
				// example, 0.3456 gives 345.6, shown as "346". Values of exactly 1, or 0 and
				// below, fall through to the fixed "1 m" text.
				if (distance > 0 && distance < (double) 1) {
					friendBuffer.search_friend_result_distance_tv.setText(format.format(distance * 1000) + "米以内");
				} else if (distance > (double) 1) {
					friendBuffer.search_friend_result_distance_tv.setText(format.format(distance) + "千米以内");
				} else {
					friendBuffer.search_friend_result_distance_tv.setText("1米以内");
				}
			} else {
				friendBuffer.search_friend_result_distance_tv.setText("距离：未知");
			}
			// The position is stored on the row so the shared click listener can find the member.
			friendBuffer.search_friend_result_rl.setTag(R.id.tag_first, position);
			friendBuffer.search_friend_result_rl.setOnClickListener(search_friend_result_rl_listener);
			return convertView;
		}

		class NearbyFriendBuffer {
			private RelativeLayout search_friend_result_rl;
			private ImageView search_friend_result_photo_iv;
			private TextView search_friend_result_name_tv;
			private TextView search_friend_result_sign_tv;
			private TextView search_friend_result_distance_tv;

			public NearbyFriendBuffer(View view) {
				search_friend_result_rl = (RelativeLayout) view.findViewById(R.id.search_friend_result_rl);
				search_friend_result_photo_iv = (ImageView) view.findViewById(R.id.search_friend_result_photo_iv);
				search_friend_result_name_tv = (TextView) view.findViewById(R.id.search_friend_result_name_tv);
				search_friend_result_sign_tv = (TextView) view.findViewById(R.id.search_friend_result_sign_tv);
				search_friend_result_distance_tv = (TextView) view.findViewById(R.id.search_friend_result_distance_tv);
			}
		}
	}

	// 返回键
	private View.OnClickListener title_left_ll_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	// 绑定列表监听事件
	private View.OnClickListener search_friend_result_rl_listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The position comes from the row tag and is checked against the current list size, so
			// a position past the end of a replaced list is ignored.
			int num = Integer.parseInt(String.valueOf(view.getTag(R.id.tag_first)));
			Intent intent = new Intent(nearby_context, MemberFriendDataActivity.class);
			Bundle bundle = new Bundle();
			if (num < nearbyFriendList.size()) {
				// Only the member id is passed to MemberFriendDataActivity, under "friendId".
				bundle.putInt("friendId", nearbyFriendList.get(num).getMemId());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	};

	// 重新加载按钮监听事件
	private View.OnClickListener reload_tv_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (loadStateView != null) {
				// Stops the load state view, then reruns the same network check and location chain
				// as onCreate.
				loadStateView.stopLoad();
			}
			getNearbyFriendInfo();
		}
	};

	/*
	 * 加载更多
	 */
	private void loadMore() {
		new AsyncTask<Void, Void, List<Member>>() {

			@Override
			protected List<Member> doInBackground(Void... params) {
				// The page number is advanced before the query and restored in onPostExecute when
				// nothing comes back. For example, current page 2 becomes 3 for the query and
				// returns to 2 on failure.
				nearbyCurrentPage = nearbyCurrentPage + 1;
				if (null == friendsAddService) {
					friendsAddService = new MemberFriendsAddServiceImpl(nearby_context);
				}
				// Uses CommonConstant.MEMBER_INFO as the last first-page load left it, so later
				// pages use the same coordinates.
				pageBean = friendsAddService.queryNearbyList(CommonConstant.MEMBER_INFO, nearbyCurrentPage);
				if (null != pageBean && null != pageBean.getList() && pageBean.getList().size() > 0) {
					return pageBean.getList();
				}
				// An empty or missing page counts as a failure.
				return null;
			}

			@Override
			protected void onPostExecute(List<Member> result) {
				if (null == result) {
					nearbyCurrentPage = nearbyCurrentPage - 1;
					ToastUtil.showToast(nearby_context, getResources().getString(R.string.load_more_failure),
							Toast.LENGTH_LONG);
				} else {
					// New members are filtered the same way as the first page and appended in
					// place to the list the adapter already holds.
					nearbyFriendList.addAll(shieldNoQualifiedCoordinate(result));
					friendAdapter.notifyDataSetChanged();
				}
				// Ends the footer's loading state with the counters as they stand after a success
				// or a rollback.
				nearbyPullToRefreshListView.onRefreshComplete(nearbyCurrentPage, nearbyTotalPage);
			}

		}.execute();
	}

	/**
	 * 地址转经纬度回调（未使用）
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {}

	// 经纬度转地址回调，保存定位信息
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Saves only when rCode is 0 and a formatted address is present; otherwise the preferences
		// keep whatever an earlier save wrote.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {

				RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();

				StreetNumber streetNumber = regeocodeAddress.getStreetNumber();
				@SuppressWarnings("unused")
				String township = regeocodeAddress.getTownship();
				// 街道
				@SuppressWarnings("unused")
				String street = streetNumber.getStreet();
				// 具体地址
				String formatAddress = regeocodeAddress.getFormatAddress();

				SharedPreferences preferences = nearby_context.getSharedPreferences("location_title", Context.MODE_PRIVATE);
				SharedPreferences.Editor address_editor = preferences.edit();
				// Coordinates are from the last accepted fix, and the city and borough ids come
				// from QueryCityIdThread, -1 when not found. These lat and lng keys are the ones
				// getLocationHandler reads first.
				address_editor.putString("location_lat", String.valueOf(double_lat));
				address_editor.putString("location_lng", String.valueOf(double_lng));
				address_editor.putString("location_privince", locationInfoMap.get("province"));
				address_editor.putString("location_city", locationInfoMap.get("city"));
				address_editor.putString("location_city_id", String.valueOf(cityId));
				address_editor.putString("location_district", locationInfoMap.get("district"));
				address_editor.putString("location_district_id", String.valueOf(boroughId));
				address_editor.putString("location_street", locationInfoMap.get("street"));
				address_editor.putString("location_address", formatAddress);
				// commit writes synchronously on the calling thread.
				address_editor.commit();
			}
		}
	}

	/**
	 * Formats distances as whole numbers; DecimalFormat rounds half-even by default, so 2.5 shows
	 * as "2".
	 */
	private DecimalFormat format = new DecimalFormat("0");
	/**
	 * Set by QueryCityIdThread; stays -1 until a lookup returns the matching key.
	 */
	private Integer cityId = -1;
	private Integer boroughId = -1;

	/**
	 * 查询城市ID
	 * 
	 * @category Inner class of MemberFriendNearbyActivity
	 */
	private class QueryCityIdThread implements Runnable {

		@Override
		public void run() {
			// Runs the lookup off the main thread. Message what 1 tells QueryCityIdHandler to
			// continue with the reverse geocode.
			Message message = QueryCityIdHandler.obtainMessage();
			SocietyIndexQueryService queryService = new SocietyIndexQueryServiceImpl();
			Map<String, Integer> result = new HashMap<String, Integer>();
			result = queryService.queryCityIdByCityName(nearby_context, locationInfoMap.get("city"),
					locationInfoMap.get("province"), locationInfoMap.get("district"));
			// A missing key falls back to -1 for either id.
			cityId = result.containsKey("cityId") ? result.get("cityId") : -1;
			boroughId = result.containsKey("boroughId") ? result.get("boroughId") : -1;
			message.what = 1;
			QueryCityIdHandler.sendMessage(message);
		}

	}

	private Handler QueryCityIdHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// The reverse geocode is requested only for positive coordinates. Null or
				// non-positive values end the chain here, so nothing is saved to preferences.
				if (double_lat != null && double_lng != null && double_lat > 0 && double_lng > 0) {
					getAddress(double_lat, double_lng);
				}
			}
		}
	};

	/**
	 * 根据经纬度获取地址。
	 * 
	 * @param lat
	 *            纬度。
	 * @param lng
	 *            经度。
	 */
	private void getAddress(Double lat, Double lng) {
		LatLonPoint latLonPoint = new LatLonPoint(lat, lng);
		// Passes 200000 as the query radius with the AMAP coordinate type; the result arrives
		// asynchronously in onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200000, GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}

	/**
	 * 页面销毁时主动收回内存及提高系统空闲
	 */
	@Override
	protected void onDestroy() {
		dialog = null;
		restartLocationDialog = null;
		// Stopping the client ends location callbacks for this activity's listener.
		if (null != locationClient) {
			locationClient.stop();
		}
		ExitUtil.getInstance().deleteActivity(this);
		// Evicts from the memory cache every image URL recorded under this class name, using keys
		// built from the class name, a dash and the URL.
		List<String> imageUrls = CommonConstant.cacheImgUrlList.get(MemberFriendNearbyActivity.class.getName());
		if (null != imageUrls && imageUrls.size() > 0) {
			for (int i = 0; i < imageUrls.size(); i++) {
				String url = MemberFriendNearbyActivity.class.getName() + "-" + imageUrls.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		System.gc();
		super.onDestroy();
	}
}
