/*
 * Runs a keyword search for businesses. The screen switches between a history panel, a hot-keyword
 * panel and a results panel. onCreate wires the views, reads the intent extras and the stored
 * location, loads the saved search history, and fetches hot keywords on a background thread. A
 * search can start from typing, the search icon, a history row, a hot-keyword button or a voice
 * result. Each one sets the keyword on the shared query object societyBussiness, calls
 * initNeedFindParam and then startThread. That runs QueryBusinessRunnable off the UI thread and
 * posts the outcome to queryBusinessHandler, which fills findList. loadMore then appends further
 * pages through an AsyncTask that shares currentPage and totalPage with the first query.
 */
package cn.welsavik.control.activity.societyContent;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.control.activity.SocietyLowBussinessInfoActivity;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.Address;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyInfoActivity;
import cn.welsavik.pojo.SocietyJoin;
import cn.welsavik.service.SocietyBussinessQueryService;
import cn.welsavik.service.impl.SocietyBussinessQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.LocationUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.FooterLoadingLayout;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发现商家查询
 * 
 */
public class SocietyFindBusinessActivity extends BaseActivity implements
		RecognizerDialogListener {
	// 扫描商家按钮
	private ImageView findBusinessBtn;
	// 返回
	private LinearLayout title_left_ll;
	// 上下文
	private Context context;
	// 活动标题栏
	private TextView title_tv;
	// 删除搜索图标
	private ImageView delete;
	// 搜索图标
	private ImageView ivSearch;
	// 搜索历史清空
	private Button clearFindHistory;
	// 语音识别对话框
	private RecognizerDialog iatDialog;
	// 搜索关键字缓存地址
	private String findKeyHistoryPath;

	// 搜索关键字
	private EditText findBusinessKey;
	// 语音搜索
	private ImageView voice;
	// 搜索结果布局
	private LinearLayout findResultLl;
	// 搜索结果描述信息
	private TextView findKeyDescribe;
	// 搜索结果
	private PullToRefreshListView findResultPullToRefreshListView;
	/**
	 * The ListView inside the pull-to-refresh wrapper; the result adapter and item click listener
	 * are attached to this view, not to the wrapper.
	 */
	private ListView findResultListView;
	// 最近搜索历史
	private LinearLayout historyLl;
	// 搜索历史
	private ListView historyListView;
	/**
	 * Each row of this list holds one group of hot keywords, packed by updateList so that the
	 * row's buttons fit the screen width.
	 */
	private ListView hotFindLv;
	/**
	 * Switches between the loading spinner, the error view with a retry click, and the no-result
	 * view.
	 */
	private LoadStateView loadStateView;
	// 搜索软键盘
	private InputMethodManager imm;
	/**
	 * Init string handed to the RecognizerDialog constructor in initPage.
	 */
	private String mInitParams;

	// 搜索列表适配
	private FindBusinessAdapter adapter;
	/**
	 * Created on the first successful hot-keyword load; later loads only call notifyDataSetChanged
	 * on it.
	 */
	private HotBusinessAdapter hotBusinessAdapter;
	// 搜索结果实体
	private List findList;
	// 发现商家service
	private SocietyBussinessQueryService queryBusinessservice;
	// 小区的经纬度
	private Double double_lng_housing;
	/**
	 * Housing coordinates copied from CommonConstant.HOUSING_INFO; they stay null when no housing
	 * info is set.
	 */
	private Double double_lat_housing;
	// 当前位置的经纬度
	private Double double_lng;
	/**
	 * Current position read from the "location_title" preferences; it is only assigned when the
	 * stored text parses to a value above zero, otherwise it stays null.
	 */
	private Double double_lat;
	// 小区信息
	private String housing_name;
	/**
	 * Housing id, sent as the housing filter by the branches of initNeedFindParam that search near
	 * the housing.
	 */
	private Integer housing_Id;
	/**
	 * City of the housing, used as the business address city when the list page chose '首页'.
	 */
	private Integer housing_CityId;

	// 当前位置的城市ID
	private Integer locationCityId;
	// 切换到的城市名称
	private String switchCityName;
	// 切换到的城市ID
	private Integer switchCityId;
	// 发现商家实体对象
	private SocietyJoin societyBussiness;
	// 搜索结果最大页面
	private int totalPage = 0;
	// 搜索结果的最大总行数
	private int totalRow = 0;
	// 分页对象
	private PageBean pageBean;
	// 当前页
	private int currentPage;
	// 动态布局
	private RelativeLayout seachResultrl;
	// 搜索历史集合
	private List<String> historyList;
	// 删除搜索历史layout
	private RelativeLayout historyfootView;
	// 当前页面控制获取的变量值
	private String activityFrom;
	// 商家列表页搜索发现商家时的搜索类型
	private String businessListSeachType;
	// 列表页面是切换到的‘首页’还是‘切换城市’
	private Boolean chooseIsHome = false;
	/**
	 * Hot keywords filled by queryHotBusiness on a background thread; null until that query
	 * returns, so every reader checks for null and size before showing the hot panel.
	 */
	private List<String> businessKeyWordList = null;
	// 热门搜索
	private LinearLayout hot_business;
	// 首页过来的搜索字段
	private String key;
	// 是否需要存入历史
	private boolean isAddHistory;
	// 获取屏幕宽度
	private Integer winWidth;

	/**
	 * The calls must run in this order. registerView must come before bindListener because
	 * listeners need the views. getIntentValue must come before initNeedFindParam because that
	 * reads activityFrom. initNeedFindParam runs before initPage loads the coordinates, so its
	 * first call stores null positions; each search calls it again once the fields are set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_society_find_business);
		// 加入 listActivity
		ExitUtil.getInstance().addActivity(this);
		context = this;

		// Width available for one row of hot-keyword buttons: the screen width minus 15dp
		// converted to pixels. On a 1080-pixel screen where 15dp becomes 45 pixels, each row gets
		// 1035 pixels.
		winWidth = ActivityUtil.getWindowWidth(context) - ActivityUtil.dip2px(context, 15f);

		registerView();
		bindListener();
		getIntentValue();
		initNeedFindParam();
		initPage();
		
		// 赋值给搜索编辑框
		if (key != null) {
			// Setting the text fires findKeyChangeWatcher, which starts a search for this keyword
			// at once.
			findBusinessKey.setText(key);
			// History is hidden because a search is already starting; initHistoryListView also
			// keeps it hidden while key is set.
			historyLl.setVisibility(View.GONE);
		}

	}


	/**
	 * 获取在列表页面"搜索发现商家"的来源
	 */
	private void getIntentValue() {
		// activityFrom, key and chooseIsHome are only read when extras exist; otherwise they keep
		// their defaults of null, null and false.
		if (getIntent().getExtras() != null) {
			activityFrom = getIntent().getExtras().getString("activityFrom");
			// 如果是首页搜索附近的商家则获取搜索关键字段
			if (getIntent().getExtras().getString("key") != null) {
				key = getIntent().getExtras().getString("key");
			}
			// 区分当前商家列表中，点击搜索发现商家的地址所操作的内容（是切换还是定位）
			if (getIntent().getExtras().getBoolean("chooseIsHome")) {
				// Only a true extra is copied, so a missing flag leaves chooseIsHome at false.
				chooseIsHome = getIntent().getExtras().getBoolean("chooseIsHome");
			}
		}
		// seachType only matters for the business-list source, because only that branch of
		// initNeedFindParam and of the description text reads it.
		if (!StringUtil.isNull(activityFrom)
				&& "businessList".equals(activityFrom)) {
			businessListSeachType = getIntent().getExtras().getString(
					"seachType");
		}
		title_tv.setText("搜索商家");
	}

	@Override
	protected void onDestroy() {

		//  从list 中删除
		ExitUtil.getInstance().deleteActivity(this);
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// While results are showing, back returns to the history panel instead of closing the
		// screen.
		if (findResultLl.getVisibility() == View.VISIBLE) {
			backToHistoryPage();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 搜索结果页面返回到商家搜索记录页面
	 */
	private void backToHistoryPage() {
		findResultLl.setVisibility(View.GONE);
		seachResultrl.setVisibility(View.GONE);
		historyLl.setVisibility(View.VISIBLE);
		// The hot panel is shown only after the keywords have loaded and the list is not empty.
		if (businessKeyWordList != null && businessKeyWordList.size() > 0) {
			hot_business.setVisibility(View.VISIBLE);
		} else {
			hot_business.setVisibility(View.GONE);
		}
		// Reloads history from preferences so that a keyword saved by the last search shows up.
		initHistoryListView();
	}

	/**
	 * 注册组件
	 */
	private void registerView() {
		// 确保只new 一次
		if (societyBussiness == null) {
			// One query object serves every search on this screen. initNeedFindParam and the
			// listeners only set fields on it and never clear them, so values from an earlier
			// search stay unless a later branch overwrites them.
			societyBussiness = new SocietyJoin();
		}
		// 组件
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		ivSearch = (ImageView) findViewById(R.id.ivSearch);
		// 搜索关键字
		findBusinessKey = (EditText) findViewById(R.id.society_find_business_find_key);
		voice = (ImageView) findViewById(R.id.society_find_business_voice);
		delete = (ImageView) findViewById(R.id.society_find_business_delete);
		findBusinessBtn = (ImageView) findViewById(R.id.society_find_business_find);
		findResultLl = (LinearLayout) findViewById(R.id.society_find_business_result_ll);
		findKeyDescribe = (TextView) findViewById(R.id.society_find_business_key_describe);
		seachResultrl = (RelativeLayout) findViewById(R.id.seach_result_rl);
		// 搜索结果的显示
		findResultPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.society_find_find_result_listview);
		// Adapters and item clicks go on this inner list; the wrapper handles the footer and
		// loading state.
		findResultListView = findResultPullToRefreshListView.getRefreshableView();

		// 浏览历史
		historyLl = (LinearLayout) findViewById(R.id.society_find_find_history_ll);
		// 最近搜索记录List
		historyListView = (ListView) findViewById(R.id.society_find_find_history_listview);
		loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
		hotFindLv = (ListView) findViewById(R.id.society_find_business_hot_lv);
		hot_business = (LinearLayout) findViewById(R.id.hot_business);
		// 初始话时界面
		findResultLl.setVisibility(View.GONE);
		seachResultrl.setVisibility(View.GONE);
		historyLl.setVisibility(View.GONE);
	}

	/**
	 * 绑定组件监听
	 */
	private void bindListener() {
		title_left_ll.setOnClickListener(backOnClickListener);
		findBusinessKey.addTextChangedListener(findKeyChangeWatcher);
		delete.setOnClickListener(deleteOnClickListener);
		voice.setOnClickListener(voiceOnClickListener);
		ivSearch.setOnClickListener(findOnClickListener);
		historyListView.setOnItemClickListener(findHistoryOnItemClickListener);
		findBusinessBtn.setOnClickListener(findBusinessBtn_listener);
		// Sets up paging on the result list as soon as the listeners are bound.
		changeListView();
	}

	/**
	 * 初始化页面
	 */
	private void initPage() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		/* 语音搜索 */
		mInitParams = "appid=your_app_id";
		iatDialog = new RecognizerDialog(this, mInitParams);
		iatDialog.setListener(this);

		// History is stored per member: member id 42 uses the preferences file "42_find_key".
		// Without member info, every user shares "_find_key".
		if (CommonConstant.MEMBER_INFO != null) {
			findKeyHistoryPath = CommonConstant.MEMBER_INFO.getMemId()
					+ "_find_key";
		} else {
			findKeyHistoryPath = "_find_key";
		}
		// The screen starts with no pending history save; each search trigger sets this flag
		// before calling startThread.
		isAddHistory = false;
		initHistoryListView();
		// Location is loaded after the history list is drawn, and before hot keywords are
		// requested in the background.
		initLocationInfo();
		initHotFindBusiness();
	}

	private void initLocationInfo() {
		if (CommonConstant.HOUSING_INFO != null) {
			double_lat_housing = CommonConstant.HOUSING_INFO.getLat();
			double_lng_housing = CommonConstant.HOUSING_INFO.getLng();
			housing_CityId = CommonConstant.HOUSING_INFO.getCityId();
			housing_Id = CommonConstant.HOUSING_INFO.getId();
			housing_name = CommonConstant.HOUSING_INFO.getCityName();
		}
		// 获取当前位置的经纬度信息
		SharedPreferences sharedPreferences = this.context
				.getSharedPreferences("location_title", Context.MODE_PRIVATE);
		// A missing city id defaults to "-1", so locationCityId ends up as -1 when no location has
		// been stored.
		String locationCityIdStr = sharedPreferences.getString("location_city_id",
				"-1");
		String latStr = sharedPreferences.getString("location_lat", "").trim();
		String lngStr = sharedPreferences.getString("location_lng", "").trim();
		if (!StringUtil.isNull(latStr)) {
			// Only positive latitudes are accepted; zero, negative or empty values leave
			// double_lat null, and the distance column is then hidden.
			if (Double.parseDouble(latStr) > 0) {
				double_lat = Double.parseDouble(latStr);
			}
		}
		if (!StringUtil.isNull(lngStr)) {
			if (Double.parseDouble(lngStr) > 0) {
				double_lng = Double.parseDouble(lngStr);
			}
		}
		if (!StringUtil.isNull(locationCityIdStr)) {
			locationCityId = Integer.parseInt(locationCityIdStr);
		} else {
			locationCityId = -1;
		}

		// 获取切换的经纬度信息
		SharedPreferences switchSharedPreferences = this.context
				.getSharedPreferences("switch_title", Context.MODE_PRIVATE);
		String switchCityIdStr = switchSharedPreferences.getString(
				"switch_city_id", "-1");
		switchCityName = switchSharedPreferences.getString("switch_city_name",
				"");
		// Only a positive stored switch-city id is used. If the preferences lack switch_city_id,
		// the default "-1" gives -1, and the check below then falls back to locationCityId.
		if (!StringUtil.isNull(switchCityIdStr)
				&& Integer.parseInt(switchCityIdStr) > 0) {
			switchCityId = Integer.parseInt(switchCityIdStr);
		} else {
			switchCityId = -1;
		}

		// 如果切换城市的不存在的话，默认是当前城市
		if (switchCityId < 0) {
			switchCityId = locationCityId;
		}

		// With no switched city name stored, the located city name is shown in the description
		// text instead.
		if (StringUtil.isNull(switchCityName)) {
			switchCityName = sharedPreferences.getString("location_city", "");
		}
	}

	private void initHotFindBusiness() {
		// The network call runs off the UI thread; its outcome comes back to
		// queryHotBusinessHandler, which updates the hot panel.
		Thread thread = new Thread(new queryHotBusiness());
		thread.start();
	}

	/**
	 * Maps the entry source to query fields. From the index, or the list in distance mode: current
	 * position, distance order, 5000 m. From the list in city mode: the housing coordinates and
	 * city for '首页', otherwise the current position with the switched city. From
	 * enterpriseBusiness: the enterprise flag only. Any other non-empty source: housing
	 * coordinates plus housing id. A null source changes nothing.
	 */
	private void initNeedFindParam() {
		if (!StringUtil.isNull(activityFrom)
				&& "index".equals(activityFrom)) {
			// 进来的位置是首页，默认是5公里范围内
			societyBussiness.setMyLat(double_lat);
			societyBussiness.setMyLng(double_lng);
			societyBussiness.setOrderType("distance");
			// The distance is text in metres, so "5000" is the 5 km radius shown in the
			// description.
			societyBussiness.setQueryDistance("5000");
		} else if (!StringUtil.isNull(activityFrom)
				&& "businessList".equals(activityFrom)) {
			// 通过列表页面点击搜索发现商家的，而且是在当前切换到的城市（可以是首页，可以是切换城市）内搜索附近的商家
			if (!StringUtil.isNull(businessListSeachType)
					&& "city".equals(businessListSeachType)) {
				if (chooseIsHome) {
					// 如果是选择的'首页'
					societyBussiness.setMyLat(double_lat_housing);
					societyBussiness.setMyLng(double_lng_housing);
					societyBussiness.setOrderType("distance");
					Address ads = new Address();
					ads.setCityId(housing_CityId);
					societyBussiness.setBusinessAddress(ads);
				} else {
					// 如果选择的'切换城市'
					societyBussiness.setMyLat(double_lat);
					societyBussiness.setMyLng(double_lng);
					societyBussiness.setOrderType("distance");
					Address ads = new Address();
					ads.setCityId(switchCityId);
					societyBussiness.setBusinessAddress(ads);
				}
			} else if (!StringUtil.isNull(businessListSeachType)
					&& "distance".equals(businessListSeachType)) {
				// 在首页，进商家列表页面，关键字搜索“5公里范围内”的商家（只要经纬度及排序类型，因为默认就是搜索5公里范围内的商家）
				societyBussiness.setMyLat(double_lat);
				societyBussiness.setMyLng(double_lng);
				societyBussiness.setOrderType("distance");
				// 查询的距离是5公里
				societyBussiness.setQueryDistance("5000");
			} else {
				// 在首页，进商家列表页面，然后选择“首页”（小区），关键字搜索该小区附近的商家（带上该小区的ID）
				societyBussiness.setMyLat(double_lat_housing);
				societyBussiness.setMyLng(double_lng_housing);
				societyBussiness.setOrderType("distance");
				societyBussiness.setHousingId(housing_Id);
			}
		} else if (!StringUtil.isNull(activityFrom)
				&& "enterpriseBusiness".equals(activityFrom)) {
			// 搜索企业号
			societyBussiness.setIsEnterprise("yes");
		} else if (!StringUtil.isNull(activityFrom)) {
			// 其它来源，按小区附近搜索
			societyBussiness.setMyLat(double_lat_housing);
			societyBussiness.setMyLng(double_lng_housing);
			societyBussiness.setOrderType("distance");
			societyBussiness.setHousingId(housing_Id);
		}
	}

	/**
	 * 初始化发现商家ListView
	 */
	private void initFindListView() {
		// INVISIBLE hides the hot panel but keeps its space in the layout, unlike the GONE used
		// elsewhere.
		hot_business.setVisibility(View.INVISIBLE);
		// A new adapter is built on each successful search. It holds findList by reference, so
		// rows appended by loadMore appear after notifyDataSetChanged.
		adapter = new FindBusinessAdapter(context, findList);
		findResultListView.setAdapter(adapter);
		findResultListView.setOnItemClickListener(findResultOnItemClickListener);
	}

	/**
	 * 热门搜索
	 * 
	 */
	private void initHotBusiness() {
		// Groups the keywords into rows before the adapter sees them; each adapter item is one row
		// of keywords.
		List<List<String>> hotFindList = updateList(businessKeyWordList);
		if (hotBusinessAdapter == null) {
			hotBusinessAdapter = new HotBusinessAdapter(context, hotFindList);
			hotFindLv.setAdapter(hotBusinessAdapter);
		} else {
			hotBusinessAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 对list进行分组
	 * 
	 * @param businessKeyWordList
	 * @return
	 */
	private List<List<String>> updateList(List<String> businessKeyWordList) {
		// Packs keywords into rows greedily. Each keyword's width is estimated as characters ×
		// 14dp plus 29dp, which is the 24dp button padding plus the 5dp left margin used in
		// HotBusinessAdapter. Take winWidth 1000 and estimates 171, 213 and 700. Row one takes
		// 171, then 213 (829 ≥ 213, total 384). 616 < 700 closes that row, so the result is
		// [[A,B],[C]]. An empty input gives an empty result.
		List<List<String>> hotFindList = new ArrayList<List<String>>();
		Integer length = 0;
		List<String> itemList = null;
		for (int i = 0; i < businessKeyWordList.size(); i++) {
			String name = businessKeyWordList.get(i);
			// 按字数估算按钮宽度
			Integer textLength = (name.length() * ActivityUtil.dip2px(context, 14f)) + ActivityUtil.dip2px(context, 29f);
			if (i > 0) {
				// The keyword joins the current row only if the remaining width winWidth − length
				// can hold its estimate.
				if (winWidth - length >= textLength) {
					itemList.add(name);
					length = length + textLength;
					// The final row is added only when the last keyword is reached, whichever
					// branch places that keyword.
					if (i + 1 == businessKeyWordList.size()) {
						hotFindList.add(itemList);
					}
				} else {
					length = textLength;
					hotFindList.add(itemList);
					itemList = new ArrayList<String>();
					itemList.add(name);
					if (i + 1 == businessKeyWordList.size()) {
						hotFindList.add(itemList);
					}
				}
			} else {
				length = textLength;
				itemList = new ArrayList<String>();
				itemList.add(name);
				if (i + 1 == businessKeyWordList.size()) {
					hotFindList.add(itemList);
				}
			}
		}
		return hotFindList;
	}

	/**
	 * 添加上拉加载更多的监听
	 */
	private void changeListView() {
		// Pull-down refresh is disabled; paging comes only from the footer's load-more callback.
		findResultPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		findResultPullToRefreshListView
				.setLoadingMoreListener(new FooterLoadingLayout.LoadingMoreListener() {
					@Override
					public void loadingMore() {
						// Ignores the footer callback while a load is already running, so two
						// pages are not requested at once.
						if (findResultPullToRefreshListView.isRefreshing()) {
							return;
						} else {
							// 实现真正的加载更多操作
							loadMore();
						}
					}
				});
		findResultPullToRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// The toast appears only when there is more than one page and the last
						// page is loaded. With totalPage 3 and currentPage 3 it shows; a
						// single-page result never triggers it.
						if (totalPage >= 2 && currentPage >= totalPage) {
							Toast.makeText(getApplicationContext(), "已无更多数据",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 加载更多
	 */
	private void loadMore() {
		// currentPage is advanced in the background before the request. If the page comes back
		// empty or missing, onPostExecute steps it back so the next attempt asks for the same page
		// again. Example: page 2 is shown, page 3 is requested, the request fails, and currentPage
		// returns to 2.
		new AsyncTask<Void, Void, List<SocietyInfoActivity>>() {
			@Override
			protected List<SocietyInfoActivity> doInBackground(Void... params) {
				currentPage++;
				if (queryBusinessservice == null) {
					queryBusinessservice = new SocietyBussinessQueryServiceImpl();
				}
				pageBean = queryBusinessservice.queryBussinessInfo(context,
						societyBussiness, currentPage);
				if (pageBean != null && pageBean.getList() != null
						&& pageBean.getList().size() > 0) {
					return pageBean.getList();
				} else {
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<SocietyInfoActivity> result) {
				if (result == null) {
					currentPage--;
					ToastUtil.showToast(context, getResources().getString(
							R.string.load_more_failure), Toast.LENGTH_LONG);
				} else {
					// Appends to the list the adapter already holds, so only a notify is needed,
					// not a new adapter.
					findList.addAll(result);
					adapter.notifyDataSetChanged();
				}
				// Ends the footer's loading state and passes it the current and total page counts.
				findResultPullToRefreshListView.onRefreshComplete(currentPage,
						totalPage);
			}

		}.execute();
	}

	/**
	 * 初始化历史浏览区域界面
	 */
	private void initHistoryListView() {
		// The list comes back newest first, or null when nothing has been saved.
		historyList = findStringArrToList();
		if (historyList != null && historyList.size() > 0) {
			// When the screen opened with a keyword, history stays hidden even if entries exist.
			if (key != null) {
				historyLl.setVisibility(View.GONE);
			} else {
				historyLl.setVisibility(View.VISIBLE);
			}
			ArrayList tempList = new ArrayList();
			for (int i = 0; i < historyList.size(); i++) {
				HashMap<String, String> tempMap = new HashMap<String, String>();
				tempMap.put("text", historyList.get(i));
				tempList.add(tempMap);
			}
			// 搜索历史存在且还没有footerView时添加清空按钮
			if (tempList != null && tempList.size()>0 && historyListView.getFooterViewsCount() <= 0) {
				addHistoryFootView();
			} 

			// Each map's "text" entry is bound to the history row's TextView.
			String[] from = { "text" };
			int[] to = { R.id.adapter_find_business_history_tv };
			SimpleAdapter simpleAdapter = new SimpleAdapter(context, tempList,
					R.layout.adapter_find_business_history, from, to);
			historyListView.setAdapter(simpleAdapter);
		} else {
			historyLl.setVisibility(View.GONE);
			// With no history, the adapter is removed so the old rows disappear.
			historyListView.setAdapter(null);
		}
	}

	/**
	 * 添加ListView底部View
	 */
	private void addHistoryFootView() {

		// The footer holds the clear button; clearFindHistoryOnClickListener removes it again
		// after clearing.
		historyfootView = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.find_history_head, null);
		clearFindHistory = (Button) historyfootView
				.findViewById(R.id.find_history_clear);
		clearFindHistory.setOnClickListener(clearFindHistoryOnClickListener);
		historyListView.addFooterView(historyfootView);
	}

	/**
	 * 保存发现到SharedPreferences文件
	 * 
	 * @param key
	 */
	private void savefindKey(String key) {
		// History is one '#'-joined string under "data". A key is appended only when contains()
		// does not find it in the string: with "coffee#tea", the key "milk" gives
		// "coffee#tea#milk" and "tea" leaves it unchanged. contains() matches any substring, so
		// "ea" is also treated as present.
		SharedPreferences sp = context.getSharedPreferences(findKeyHistoryPath,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		String result = sp.getString("data", "");
		if (!StringUtil.isNull(result)) {
			if (!result.contains(key)) {
				result += "#" + key;
			}
		} else {
			result = key;
		}
		editor.putString("data", result);
		editor.commit();
	}

	/**
	 * 清空搜索记录
	 */
	private void clearFindKey() {
		// clear() removes every entry in this member's history file, not only "data".
		SharedPreferences sp = context.getSharedPreferences(findKeyHistoryPath,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// "data"存放搜索记录
		editor.clear();
		editor.commit();
	}

	/**
	 * 获取搜索历史。
	 * 
	 * @return
	 */
	private String getFindKey() {
		String result = context.getSharedPreferences(findKeyHistoryPath,
				Context.MODE_PRIVATE).getString("data", "");
		return result;
	}

	/**
	 * String[]转ArrayList
	 * 
	 * @return
	 */
	private List findStringArrToList() {
		// Splits the stored string and reverses it so the newest keyword comes first: "a#b#c"
		// becomes [c, b, a]. An empty store returns null rather than an empty list.
		String findKey = getFindKey();
		List list = null;
		if (!StringUtil.isNull(findKey)) {
			String[] arr = findKey.split("#");
			if (arr != null && arr.length > 0) {
				list = new ArrayList();
				for (int i = 0; i < arr.length; i++) {
					list.add(arr[arr.length - 1 - i]);
				}
			}
		}
		return list;
	}

	/**
	 * 开始搜索商家
	 */
	private void startThread() {
		// totalRow is reset so the count reads 0 until the query succeeds; the result panel is
		// shown before any data arrives.
		totalRow = 0;
		historyLl.setVisibility(View.GONE);
		hot_business.setVisibility(View.GONE);
		findResultLl.setVisibility(View.VISIBLE);
		seachResultrl.setVisibility(View.VISIBLE);

		// Without a network the spinner stops, a toast appears, and initfindResult still appends
		// the count of 0 to the description.
		if (ActivityUtil.checkNetWork(context)) {
			loadStateView.startLoad();
			new Thread(new QueryBusinessRunnable()).start();
		} else {
			loadStateView.stopLoad();
			ToastUtil.showToast(context, "当前网络不可用，请连网后重试",
					Toast.LENGTH_LONG);
			initfindResult();
		}
	}

	/*
	 * 搜索发现商家
	 */
	class QueryBusinessRunnable implements Runnable {
		/**
		 * Always restarts paging at page 1. Outcomes: "success" when the list has items (and only
		 * then are totalPage and totalRow updated); "error" when a page came back with a null
		 * list; "timeout" when no page came back. A non-empty page object with an empty list also
		 * falls into the timeout branch.
		 */
		@Override
		public void run() {
			if (queryBusinessservice == null) {
				queryBusinessservice = new SocietyBussinessQueryServiceImpl();
			}
			currentPage = 1;
			pageBean = queryBusinessservice.queryBussinessInfo(context,
					societyBussiness, currentPage);
			Bundle b = new Bundle();
			List resultList = null;
			if (pageBean != null && pageBean.getList() != null
					&& pageBean.getList().size() > 0) {
				totalPage = pageBean.getTotalPage();
				totalRow = pageBean.getAllRow();
				// The list is handed to the UI thread, which fills findList.
				resultList = pageBean.getList();
				b.putString("result", "success");
			} else if (pageBean != null && pageBean.getList() == null) {
				b.putString("result", "error");
			} else {
				b.putString("result", "timeout");
			}
			// The handler was created on the UI thread when the activity was constructed, so
			// handleMessage runs there and can touch views.
			Message msg = new Message();
			msg.setData(b);
			msg.obj = resultList;
			queryBusinessHandler.sendMessage(msg);
		}
	}

	/**
	 * Fetches the hot keywords in the background. A non-empty list reports "success", an empty
	 * list "error" and null "timeout". The list itself is written straight to businessKeyWordList
	 * and read later on the UI thread.
	 */
	class queryHotBusiness implements Runnable {
		@Override
		public void run() {
			if (queryBusinessservice == null) {
				queryBusinessservice = new SocietyBussinessQueryServiceImpl();
			}
			businessKeyWordList = queryBusinessservice.queryBusinessKeyWord(context);
			Bundle b = new Bundle();
			Message msg = new Message();
			if (businessKeyWordList != null && businessKeyWordList.size() > 0) {
				b.putString("result", "success");
			} else if (businessKeyWordList != null
					&& businessKeyWordList.size() == 0) {
				b.putString("result", "error");
			} else {
				b.putString("result", "timeout");
			}
			msg.setData(b);
			queryHotBusinessHandler.sendMessage(msg);
		}
	}

	// 处理的消息队列
	private Handler queryBusinessHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Ends any footer loading state before the outcome is handled.
			findResultPullToRefreshListView.onRefreshComplete(currentPage,
					totalPage);
			String result = msg.getData().getString("result");
			loadStateView.stopLoad();
			if (!StringUtil.isNull(result) && "success".equals(result)) {
				List resultList = (List) msg.obj;
				// The first success adopts the returned list; later ones copy into the existing
				// list so that loadMore and the adapter keep the same reference.
				if (findList == null) {
					findList = resultList;
				} else {
					findList.clear();
					findList.addAll(resultList);
				}
				initFindListView();
				// Only searches started by typing or the search icon set this flag; history clicks
				// clear it, and hot-keyword clicks leave its earlier value.
				if (isAddHistory) {
					savefindKey(societyBussiness.getKeyWord());
				}

			} else if (!StringUtil.isNull(result) && "error".equals(result)) {
				findResultListView.setAdapter(null);
				// The old results are detached and the no-result view is shown.
				showNoresult();
			} else if (!StringUtil.isNull(result) && "timeout".equals(result)) {
				findResultListView.setAdapter(null);
				loadStateView.showError();
				// The error view's click runs startThread again with the same query object.
				loadStateView.setOnLoadErrorRlOnClick(reload_tv_click_listener);
			}
			// Runs for every outcome, so the count suffix is always appended to the description.
			initfindResult();

		}
	};

	private Handler queryHotBusinessHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			if (loadStateView != null) {
				loadStateView.stopLoad();
			}
			if (!StringUtil.isNull(result) && "success".equals(result)) {
				hot_business.setVisibility(View.VISIBLE);
				initHotBusiness();
			} else if (!StringUtil.isNull(result) && "error".equals(result)) {
				hot_business.setVisibility(View.GONE);
			} else if (!StringUtil.isNull(result) && "timeout".equals(result)) {
				hot_business.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Rebuilds the description prefix from the source and keyword, then appends totalRow and "个".
	 * Example: an index source, keyword "tea" and 12 rows give 搜索您附近5公里范围内"tea"的商家12个. When no
	 * branch matches, or the keyword is empty, the count is appended to the existing text.
	 */
	private void initfindResult() {
		if (!StringUtil.isNull(societyBussiness.getKeyWord())) {
			if (!StringUtil.isNull(activityFrom)
					&& "index".equals(activityFrom)) {
				findKeyDescribe.setText("搜索您附近5公里范围内\""
						+ societyBussiness.getKeyWord() + "\"的商家");
			} else if (!StringUtil.isNull(activityFrom)
					&& "businessList".equals(activityFrom)) {
				if (!StringUtil.isNull(businessListSeachType)
						&& "city".equals(businessListSeachType)) {
					if (chooseIsHome) {
						findKeyDescribe.setText("搜索" + housing_name + "\""
								+ societyBussiness.getKeyWord() + "\"的商家");
					} else {
						findKeyDescribe.setText("搜索" + switchCityName + "\""
								+ societyBussiness.getKeyWord() + "\"的商家");
					}
				} else if (!StringUtil.isNull(businessListSeachType)
						&& "distance".equals(businessListSeachType)) {
					findKeyDescribe.setText("搜索您附近5公里范围内\""
							+ societyBussiness.getKeyWord() + "\"的商家");
				} else {
					findKeyDescribe.setText("搜索您小区附近\""
							+ societyBussiness.getKeyWord() + "\"的商家");
				}
			} else if (!StringUtil.isNull(activityFrom)
					&& "enterpriseBusiness".equals(activityFrom)) {
				findKeyDescribe.setText("搜索\""
						+ societyBussiness.getKeyWord() + "\"企业商家");
			} else if (!StringUtil.isNull(activityFrom)
					&& "housing".equals(activityFrom)) {
				findKeyDescribe.setText("搜索您小区附近\""
						+ societyBussiness.getKeyWord() + "\"的商家");
			}
		}
		findKeyDescribe.setText(findKeyDescribe.getText()
				+ String.valueOf(totalRow) + "个");
	}

	/**
	 * 没有搜到任何商家界面显示
	 */
	private void showNoresult() {
		// Shown for the "error" outcome, which means the server returned a page without a list.
		loadStateView.showNoResultTwo();
		loadStateView.setNoResultTwoText("抱歉，没有你搜索的商家");
	}

	/**
	 * 重新加载热门搜索
	 */
	View.OnClickListener search_key_word_listener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			initHotFindBusiness();
		}
	};

	/**
	 * 重新加载
	 */
	View.OnClickListener reload_tv_click_listener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Repeats the last search with whatever keyword and filters are still on
			// societyBussiness.
			startThread();
		}
	};

	/**
	 * 返回按钮点击事件
	 */
	private View.OnClickListener backOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Routes the title back arrow through onBackPressed, so it also steps from results
			// back to history.
			onBackPressed();
		}
	};

	/**
	 * 搜索输入框内容变化监听
	 */
	private TextWatcher findKeyChangeWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Clearing the box only hides the delete icon and reshows the hot panel; it starts no
			// search.
			if (s.length() == 0) {
				delete.setVisibility(View.GONE);
				if (businessKeyWordList != null
						&& businessKeyWordList.size() > 0) {
					hot_business.setVisibility(View.VISIBLE);
				}
			} else {
				delete.setVisibility(View.VISIBLE);
				if (s.length() > 0) {
					// Every non-empty change, whether a keystroke, voice text or the initial key,
					// starts a new search thread with the trimmed text.
					String key = s.toString().trim();
					societyBussiness.setKeyWord(key);
					if (!StringUtil.isNull(activityFrom)
							&& "index".equals(activityFrom)) {
						findKeyDescribe.setText("搜索您附近5公里范围内\"" + key + "\"的商家");
					} else if (!StringUtil.isNull(activityFrom)
							&& "businessList".equals(activityFrom)) {
						if (!StringUtil.isNull(businessListSeachType)&& "city".equals(businessListSeachType)) {
							if (chooseIsHome) {
								findKeyDescribe.setText("搜索" + housing_name + "\""
										+ key + "\"的商家");
							} else {
								findKeyDescribe.setText("搜索" + switchCityName + "\""
										+ key + "\"的商家");
							}
						} else if (!StringUtil.isNull(businessListSeachType)&& "distance".equals(businessListSeachType)) {
							findKeyDescribe.setText("搜索您附近5公里范围内\"" + key + "\"的商家");
						} else {
							findKeyDescribe.setText("搜索您小区附近\"" + key + "\"的商家");
						}
					} else if (!StringUtil.isNull(activityFrom)
							&& "enterpriseBusiness".equals(activityFrom)) {
						findKeyDescribe.setText("搜索\"" + key + "\"企业商家");
					} else if (!StringUtil.isNull(activityFrom)
							&& "housing".equals(activityFrom)) {
						findKeyDescribe.setText("搜索您小区附近\"" + key + "\"的商家");
						// When neither coordinate is set, the housing coordinates, distance order
						// and housing id are filled in before initNeedFindParam runs.
						if (societyBussiness.getMyLat() == null
								& societyBussiness.getMyLng() == null) {
							// 没有经纬度时默认使用小区经纬度值
							societyBussiness.setMyLat(double_lat_housing);
							societyBussiness.setMyLng(double_lng_housing);
							societyBussiness.setOrderType("distance");
							societyBussiness.setHousingId(housing_Id);
						}
					}
					// Typed searches are saved to history once they succeed.
					isAddHistory = true;
					initNeedFindParam();
					startThread();
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private View.OnClickListener findBusinessBtn_listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Opens the scanning screen; this screen stays on the back stack.
			Intent intent = new Intent(context,
					SocietyScanningBusinessActivity.class);
			startActivity(intent);

		}
	};
	/**
	 * 清空编辑框内容事件监听器
	 */
	private View.OnClickListener deleteOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Setting empty text fires the watcher's empty branch (no search) before the view
			// returns to history.
			findBusinessKey.setText("");
			backToHistoryPage();
		}
	};
	/**
	 * 语音搜索事件监听器
	 */
	private View.OnClickListener voiceOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Recognized text arrives in onResults, which puts it in the search box and so starts
			// a search.
			iatDialog.show();
		}
	};

	// 清空历史搜索记录
	private View.OnClickListener clearFindHistoryOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The preference file is cleared and the footer removed, so the next non-empty history
			// load adds a fresh footer.
			clearFindKey();
			historyListView.setAdapter(null);
			historyListView.removeFooterView(historyfootView);
			historyLl.setVisibility(View.GONE);
		}
	};

	/**
	 * 按钮单击事件监听器
	 */
	private View.OnClickListener findOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The icon reads the box directly and refuses an empty or blank keyword with a toast.
			String key = findBusinessKey.getText().toString().trim();
			if (StringUtil.isNull(key)) {
				ToastUtil.showToast(context, "请您先输入搜索的商家名称", Toast.LENGTH_LONG);
			} else {
				/* 隐藏输入法软键盘 */
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				societyBussiness.setKeyWord(key);

				if (!StringUtil.isNull(activityFrom)
						&& "index".equals(activityFrom)) {
					findKeyDescribe.setText("搜索您附近5公里范围内\"" + key + "\"的商家");
				} else if (!StringUtil.isNull(activityFrom)
						&& "businessList".equals(activityFrom)) {
					if (!StringUtil.isNull(businessListSeachType)
							&& "city".equals(businessListSeachType)) {
						if (chooseIsHome) {
							findKeyDescribe.setText("搜索"
									+ housing_name + "\"" + key + "\"的商家");
						} else {
							findKeyDescribe.setText("搜索"
									+ switchCityName + "\"" + key + "\"的商家");
						}
					} else if (!StringUtil.isNull(businessListSeachType)
							&& "distance".equals(businessListSeachType)) {
						findKeyDescribe.setText("搜索您附近5公里范围内\"" + key + "\"的商家");
					} else {
						findKeyDescribe.setText("搜索您小区附近\"" + key + "\"的商家");
					}
				} else if (!StringUtil.isNull(activityFrom)
						&& "enterpriseBusiness".equals(activityFrom)) {
					findKeyDescribe.setText("搜索\"" + key + "\"企业商家");
				} else if (!StringUtil.isNull(activityFrom)
						&& "housing".equals(activityFrom)) {
					findKeyDescribe.setText("搜索您小区附近\"" + key + "\"的商家");
				}
				// Saved to history only after the query succeeds, in queryBusinessHandler.
				isAddHistory = true;
				initNeedFindParam();
				startThread();
			}
		}
	};

	/**
	 * 历史浏览记录子项点击事件监听器
	 */
	private AdapterView.OnItemClickListener findHistoryOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Once a footer is added, getAdapter returns the header/footer wrapper, which has no
			// data item for the footer row.
			HashMap<String, String> postData = (HashMap<String, String>) historyListView
					.getAdapter().getItem(position);
			// 清空历史的底部行没有数据
			if (postData == null) {
				return;
			}
			String text = postData.get("text");
			societyBussiness.setKeyWord(text);

			if (!StringUtil.isNull(activityFrom)
					&& "index".equals(activityFrom)) {
				findKeyDescribe.setText("搜索您附近5公里范围内\"" + text + "\"的商家");
			} else if (!StringUtil.isNull(activityFrom)
					&& "businessList".equals(activityFrom)) {
				if (!StringUtil.isNull(businessListSeachType)
						&& "city".equals(businessListSeachType)) {
					if (chooseIsHome) {
						findKeyDescribe.setText("搜索" + housing_name + "\""
								+ text + "\"的商家");
					} else {
						findKeyDescribe.setText("搜索" + switchCityName + "\""
								+ text + "\"的商家");
					}
				} else if (!StringUtil.isNull(businessListSeachType)
						&& "distance".equals(businessListSeachType)) {
					findKeyDescribe.setText("搜索您附近5公里范围内\"" + text + "\"的商家");
				} else {
					findKeyDescribe.setText("搜索您小区附近\"" + text + "\"的商家");
				}
			} else if (!StringUtil.isNull(activityFrom)
					&& "enterpriseBusiness".equals(activityFrom)) {
				findKeyDescribe.setText("搜索\"" + text + "\"企业商家");
			} else if (!StringUtil.isNull(activityFrom)
					&& "housing".equals(activityFrom)) {
				findKeyDescribe.setText("搜索您小区附近\"" + text + "\"的商家");
			}

			// The keyword already comes from history, so it is not saved again.
			isAddHistory = false;
			// 进行搜索
			initNeedFindParam();
			startThread();
		}
	};

	/**
	 * 搜索结果子项点击事件监听器
	 */
	private AdapterView.OnItemClickListener findResultOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Premium businesses ("extreme") of type mendian or canyin open their dedicated shop
			// pages; all other businesses open the common detail page with only the id.
			SocietyJoin bussiness = (SocietyJoin) parent.getAdapter().getItem(
					position);
			if (bussiness.getGrade().equals("extreme")) {
				if (!StringUtil.isNull(bussiness.getZanType())
						&& "mendian".equals(bussiness.getZanType())) {
					// 跳转到门店精简页面
					ActivityUtil.ShowMendianShopIndexActivity(context,
							bussiness.getId(), bussiness.getZanTypeId());
				} else if (!StringUtil.isNull(bussiness.getZanType())
						&& "canyin".equals(bussiness.getZanType())) {
					// 跳转到餐饮精简页面
					ActivityUtil.ShowCanyinShopIndexActivity(context,
							bussiness.getId(), bussiness.getZanTypeId());
				} else {
					// 跳转到普通商家详情页面
					Intent intent = new Intent();
					intent.putExtra("bussinessId", bussiness.getId());
					intent.setClass(context,
							SocietyLowBussinessInfoActivity.class);// 你要启动的Activity
					context.startActivity(intent);
				}
			} else {
				Intent intent = new Intent();
				intent.putExtra("bussinessId", bussiness.getId());
				intent.setClass(context, SocietyLowBussinessInfoActivity.class);// 你要启动的Activity
				context.startActivity(intent);
			}
		}
	};

	/**
	 * 热门搜索
	 * 
	 */
	public class HotBusinessAdapter extends BaseAdapter {
		/**
		 * One item per row group produced by updateList; each row's buttons are rebuilt inside a
		 * fresh LinearLayout every time getView runs.
		 */
		private Context context;
		private LayoutInflater inflater;
		// 获取热门搜索的集合
		private List<List<String>> hotFindList;

		/**
		 * Keeps the grouped list by reference; initHotBusiness passes a new grouping only when it
		 * creates the adapter.
		 */
		public HotBusinessAdapter(Context c,
				List<List<String>> hotFindList) {
			context = c;
			this.hotFindList = hotFindList;
			inflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return hotFindList.size();
		}

		@Override
		public Object getItem(int position) {
			return hotFindList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_hot_business,
						null);
				viewHolder = new ViewHolder();
				viewHolder.button = (LinearLayout) convertView
						.findViewById(R.id.button);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The keyword is stored as the button's tag so the shared click listener knows which
			// one was tapped.
			final List<String> hotBusinessName = hotFindList.get(position);

			LinearLayout ll = new LinearLayout(context);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			ll.setOrientation(LinearLayout.HORIZONTAL);

			Button[] hotSearchBtn = new Button[hotBusinessName.size()];

			for (int i = 0; i < hotSearchBtn.length; i++) {

				LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				// The 5dp margin plus 12dp padding on each side gives the 29dp extra width assumed
				// by updateList.
				btnParams.leftMargin = ActivityUtil.dip2px(context, 5f);

				hotSearchBtn[i] = new Button(context);
				hotSearchBtn[i].setPadding(ActivityUtil.dip2px(context, 12f),
						ActivityUtil.dip2px(context, 6f),
						ActivityUtil.dip2px(context, 12f),
						ActivityUtil.dip2px(context, 6f));

				hotSearchBtn[i].setTextColor(Color.parseColor("#555555"));
				hotSearchBtn[i]
						.setBackgroundResource(R.color.attention_moving_bg);
				hotSearchBtn[i].setTextSize(11f);
				hotSearchBtn[i].setText(hotBusinessName.get(i));
				hotSearchBtn[i].setTag(hotBusinessName.get(i));
				hotSearchBtn[i].setOnClickListener(hot_search_btn_listener);
				ll.addView(hotSearchBtn[i], btnParams);
			}

			// 复用的行先清掉旧的按钮
			viewHolder.button.removeAllViews();
			viewHolder.button.addView(ll, param);
			return convertView;
		}

		private View.OnClickListener hot_search_btn_listener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Hot-keyword searches go straight to startThread. Clearing the box first fires
				// the watcher's empty branch, which can reshow the hot panel; startThread then
				// hides it again, so this order matters.
				String seachKeyWord = String.valueOf(view.getTag());
				societyBussiness.setKeyWord(seachKeyWord);
				
				if (!StringUtil.isNull(activityFrom)
						&& "index".equals(activityFrom)) {
					findKeyDescribe.setText("搜索您附近5公里范围内\""
							+ seachKeyWord + "\"相关的商家");
				} else if (!StringUtil.isNull(activityFrom)
						&& "businessList".equals(activityFrom)) {
					if (!StringUtil.isNull(businessListSeachType)
							&& "city".equals(businessListSeachType)) {
						if (chooseIsHome) {
							findKeyDescribe.setText("搜索" + housing_name + "\""
									+ seachKeyWord + "\"相关的商家");
						} else {
							findKeyDescribe.setText("搜索" + switchCityName
									+ "\"" + seachKeyWord + "\"相关的商家");
						}
					} else if (!StringUtil.isNull(businessListSeachType)
							&& "distance".equals(businessListSeachType)) {
						findKeyDescribe.setText("搜索您附近5公里范围内\""
								+ seachKeyWord + "\"相关的商家");
					} else {
						findKeyDescribe.setText("搜索您小区附近\"" + seachKeyWord
								+ "\"的商家");
					}
				} else if (!StringUtil.isNull(activityFrom)
						&& "enterpriseBusiness".equals(activityFrom)) {
					findKeyDescribe.setText("搜索\"" + seachKeyWord + "\"企业商家");
				} else if (!StringUtil.isNull(activityFrom)
						&& "housing".equals(activityFrom)) {
					findKeyDescribe.setText("搜索您小区附近\"" + seachKeyWord
							+ "\"的商家");
				}
				initNeedFindParam();
				findBusinessKey.setText("");
				startThread();
			}
		};

		class ViewHolder {
			private LinearLayout button;
		}
	}

	/**
	 * 商家搜索结果
	 * 
	 */
	private class FindBusinessAdapter extends BaseAdapter {
		/**
		 * Reads the same list object as findList, so rows appended by loadMore show after
		 * notifyDataSetChanged.
		 */
		private Context context;
		private List list;

		public FindBusinessAdapter(Context context, List list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null or empty list reports zero rows, and getItem then returns null.
			return (this.list != null && this.list.size() > 0) ? this.list
					.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (this.list != null && this.list.size() > 0) ? this.list
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return (this.list != null && this.list.size() > 0) ? position : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.adapter_find_business, null);
				viewHolder = new ViewHolder();
				viewHolder.businessName = (TextView) convertView
						.findViewById(R.id.adapter_find_business_text_tv);
				viewHolder.businessAddress = (TextView) convertView
						.findViewById(R.id.adapter_find_business_address_tv);
				viewHolder.businessView = (ImageView) convertView
						.findViewById(R.id.adapter_find_business_distance_iv);
				viewHolder.businessDistance = (TextView) convertView
						.findViewById(R.id.adapter_find_business_distance_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			SocietyJoin societyJoin = (SocietyJoin) list.get(position);
			viewHolder
					.businessName.setTextColor(getResources().getColor(
							R.color.society_find_business_find_result));
			// Highlights the first occurrence of the keyword in the title. Title "Green Tea House"
			// with keyword "Tea" gives index 6 and length 3, producing Green <font
			// color=#47aef0>Tea</font> House. A title without the keyword is shown as plain text.
			if (!StringUtil.isNull(societyBussiness.getKeyWord())) {
				String title = societyJoin.getTitle();
				int index = title.indexOf(societyBussiness.getKeyWord());
				int len = societyBussiness.getKeyWord().length();
				if (index >= 0) {
					Spanned temp = Html.fromHtml(title.substring(0, index)
							+ "<font color=#47aef0>"
							+ title.substring(index, index + len)
							+ "</font>"
							+ title.substring(index + len, title.length()));
					viewHolder.businessName.setText(temp);
				} else {
					viewHolder.businessName.setText(title);
				}
			} else {
				viewHolder.businessName.setText(societyJoin.getTitle());
			}
			if (!StringUtil.isNull(societyJoin.getAddress())) {
				viewHolder.businessAddress.setText(societyJoin.getAddress());
			}
			// Distance is measured from the housing when the list page chose '首页', otherwise from
			// the current position. If either point lacks coordinates, the distance icon is
			// hidden.
			if (chooseIsHome) {
				if (double_lat_housing != null && double_lng_housing != null
						&& societyJoin.getLat() != null && societyJoin.getLng() != null) {
					String distance = LocationUtil.getDistanceText(double_lat_housing, double_lng_housing,
									societyJoin.getLat(), societyJoin.getLng());
					viewHolder.businessDistance.setText(distance);
				} else {
					viewHolder.businessView.setVisibility(View.GONE);
				}
			} else {
				if (double_lat != null && double_lng != null
						&& societyJoin.getLat() != null && societyJoin.getLng() != null) {
					String distance = LocationUtil.getDistanceText(double_lat,double_lng,
							societyJoin.getLat(), societyJoin.getLng());
					viewHolder.businessDistance.setText(distance);
				} else {
					viewHolder.businessView.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

		class ViewHolder {
			// 商家名称
			private TextView businessName;
			// 商家地址
			private TextView businessAddress;
			// 商家距离
			private TextView businessDistance;
			// 商家距离图片
			private ImageView businessView;
		}
	}

	@Override
	public void onEnd(SpeechError arg0) {

	}

	/**
	 * Joins the text of all results through StringUtil.getResult. A non-empty result replaces the
	 * box contents, and the text watcher then starts the search; isLast is not consulted, so each
	 * callback overwrites the box.
	 */
	@Override
	public void onResults(ArrayList<RecognizerResult> recognizerResults,
			boolean isLast) {
		// 语音识别返回的文本结果显示到输入框
		if (recognizerResults != null) {
			StringBuilder builder = new StringBuilder();
			for (RecognizerResult recognizerResult : recognizerResults) {
				if (!StringUtil.isNull(recognizerResult.text)) {
					String result = StringUtil.getResult(recognizerResult.text);
					if (!StringUtil.isNull(result)) {
						builder.append(result);
					}
				}
			}
			String resultText = String.valueOf(builder);
			if (!StringUtil.isNull(resultText)) {
				findBusinessKey.setText(resultText);
			}
		}
	}
}
