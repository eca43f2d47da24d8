/*
 * Runs a search screen with a keyword box, a saved-keyword history list and rows of hot keywords
 * fetched from a service. Each non-empty edit of the box starts a distance-ordered business query
 * on a worker thread, and results come back through Handlers on the main thread. The search button
 * and hot-keyword buttons set a flag so a successful reply saves the keyword to a per-member
 * SharedPreferences history, while two other buttons pass the trimmed keyword to separate business
 * and goods search screens. Listeners, worker threads and Handlers share the `societyBussiness`
 * query object and the `isAddHistory` flag.
 */
package cn.welsavik.control.activity.cell;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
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

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.control.activity.GoodsSearchActivity;
import cn.welsavik.control.activity.societyContent.SocietyFindBusinessActivity;
import cn.welsavik.pojo.Address;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyJoin;
import cn.welsavik.service.SocietyBussinessQueryService;
import cn.welsavik.service.impl.SocietyBussinessQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 搜索
 */
public class CellSearchAllActivity extends BaseActivity {

	private Context context;
	private InputMethodManager imm;

	private TextView title_tv;
	private LinearLayout title_left_ll;

	private LinearLayout hot_business;
	private Button zhaodianpu, soushangpin;
	
	private RelativeLayout delete_rl;
	private ImageView delete;
    private Button clearFindHistory;
    private RelativeLayout historyfootView;

	/* 输入框搜索所需参数 */
	private LinearLayout historyLl, findResultLl;
	private EditText findBusinessKey;
	private TextView findKeyDescribe;
	private ListView historyListView, hotFindLv;

	/* 搜索历史的存储地址 */
	private String findKeyHistoryPath;
	/**
	 * Newest-first keywords last read from preferences by initHistoryListView; null when nothing
	 * is stored.
	 */
	private List<String> historyList; // 搜索历史结果

	/* 当前城市ID、名称 */
	private Integer housing_cityId;
	private String housing_CityName;
	private Double double_lat;
	private Double double_lng;

	/* 是否追加到历史 */
	private boolean isAddHistory;

	
	/* 商家相关参数 */

	private int currentPage;
	/**
	 * Written by the query worker thread from the returned page bean; startThread resets totalRow
	 * to 0 before each query.
	 */
	private int totalPage = 0, totalRow = 0;
	private PageBean pageBean;
	private SocietyJoin societyBussiness;
	private SocietyBussinessQueryService queryBusinessservice;

	/**
	 * Holds the latest result list: the first successful query stores the service's own list here,
	 * and later ones clear it and copy the new items in.
	 */
	private List findList;

	/**
	 * Stays null until the hot-keyword worker thread assigns it; main-thread code checks for null
	 * and empty before using it.
	 */
	private List<String> businessKeyWordList = null;
	/**
	 * Never reassigned in this class, so the shop search screen always receives true.
	 */
	private Boolean chooseIsHome = true;
	
	private HotBusinessAdapter hotBusinessAdapter;
	
	/**
	 * Pixel width budget for one hot-keyword row in updateList: window width minus 15dp of
	 * margins.
	 */
	private Integer winWidth;
	
	/**
	 * registerView must run before bindListener and initPage, because both use the view fields and
	 * `societyBussiness` that it sets up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cell_search_all);

		ExitUtil.getInstance().addActivity(this);
		
		context = CellSearchAllActivity.this;

		// 获得窗口宽度，减掉边距
		this.winWidth = ActivityUtil.getWindowWidth(context) - ActivityUtil.dip2px(context, 15f);
		
		registerView();

		bindListener();

		// 初始化页面数据。
		initPage();

	}

	/**
	 * Removes this screen from ExitUtil's tracked activities so it is not kept after destruction.
	 */
	@Override
	protected void onDestroy() {
		// 将此activity从栈中移除
		ExitUtil.getInstance().deleteActivity(this);
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/** ***************** 搜索框处理,以及热搜索点击，邻距搜索商家跳转事件 BEGIN ************************** */

	/** 监听输入框的输入变化 **/
	private TextWatcher findKeyChangeWatcher = new TextWatcher() {

		// Fires on every edit, including setText calls made by other listeners, so each non-empty
		// change starts a new query thread.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() == 0) {
				// 删除搜索词输入框的清空按钮显示
				delete.setVisibility(View.GONE);
				// Hot keywords reappear only if they were loaded; if loading failed the row stays
				// hidden.
				if(businessKeyWordList != null && businessKeyWordList.size() > 0){
					hot_business.setVisibility(View.VISIBLE);
				}
			} else {
				// 显示搜索词输入框的清空按钮显示
				delete.setVisibility(View.VISIBLE);
				if (s.length() > 0) {
					// Input of only spaces still reaches this branch, so a query runs with an
					// empty keyword.
					String key = s.toString().trim();
					// 设置查询关键字以及区域编号和经纬度
					societyBussiness.setKeyWord(key);
					// 输入中的关键词不追加到历史
					isAddHistory = false;
					// Location and city must be set on the query object before startThread, since
					// the worker thread reads the same object.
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

	/**
	 * Fills the shared query with the current coordinates, distance ordering and city id; if
	 * initLocationInfo found no housing info these values are null.
	 */
	private void initNeedFindParam() {

		societyBussiness.setMyLat(double_lat);
		societyBussiness.setMyLng(double_lng);
		societyBussiness.setOrderType("distance");

		// A fresh Address carries only the city id, replacing any address set by an earlier query.
		Address ads = new Address();
		ads.setCityId(housing_cityId);
		societyBussiness.setBusinessAddress(ads);

	}

	/***
	 * 重新加载热门搜索关键词
	 */
	View.OnClickListener search_key_word_listener = new View.OnClickListener() {

		// Starts a new hot-keyword fetch; queryHotBusinessHandler then rebuilds the rows or hides
		// them.
		@Override
		public void onClick(View v) {
			// 初始化热门搜索商家关键词
			initHotFindBusiness();
		}
	};

	/**
	 * 重新加载
	 */
	View.OnClickListener reload_tv_click_listener = new View.OnClickListener() {

		// Reruns the business query with whatever keyword and location the shared query object
		// holds now.
		@Override
		public void onClick(View v) {
			startThread();
		}
	};

	/*****************************************************************************
	 * '点击title区域的返回'事件
	 *****************************************************************************/
	private View.OnClickListener backOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CellSearchAllActivity.this.onBackPressed();
		}
	};
	
	/*****************************************************************************
	 * '搜索邻距的商铺'点击事件
	 *****************************************************************************/
	private View.OnClickListener index_findshop_li_click = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// An empty or blank trimmed keyword only shows a toast; otherwise the keyword is saved
			// to history at once, without waiting for a query result.
			String key = findBusinessKey.getText().toString().trim();
			if (StringUtil.isNull(key)) {
				ToastUtil.showToast(context, "请您先输入搜索的店铺名称", 1);
			} else {
				// 确定搜索的关键词追加到历史
				savefindKey(key);
				// The shop search screen gets the keyword, the "housing" source marker and the
				// chooseIsHome flag.
				Intent intent = new Intent(context,
						SocietyFindBusinessActivity.class);
				intent.putExtra("activityFrom","housing");
				intent.putExtra("key", key);
				intent.putExtra("chooseIsHome", chooseIsHome);

				CellSearchAllActivity.this.startActivity(intent);
			}
		}
	};

	/***
	 * 跳转商品搜索界面搜索商品
	 */
	private View.OnClickListener index_findgood_li_click = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Same as the shop button, but opens the goods search screen with source marker
			// "index".
			String key = findBusinessKey.getText().toString().trim();
			if (StringUtil.isNull(key)) {
				ToastUtil.showToast(context, "请您先输入搜索的商品名称", 1);
			} else {
				// 确定搜索的关键词追加到历史
				savefindKey(key);
				Intent intent = new Intent(context, GoodsSearchActivity.class);
				intent.putExtra("activityFrom", "index");
				intent.putExtra("key", key);
				CellSearchAllActivity.this.startActivity(intent);
			}
		}
	};

	/** ***************** 搜索框处理，以及热搜索关键词点击事件 END ************************** */

	private View.OnClickListener deleteOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clearing the text fires findKeyChangeWatcher with length 0, which hides the delete
			// icon; backToHistoryPage then restores the history and hot-keyword layouts.
			findBusinessKey.setText("");
			backToHistoryPage();
		}

	};

	private View.OnClickListener clearFindHistoryOnClickListener = new View.OnClickListener() {

		// Erases the stored history, drops the list adapter and footer, and hides the history
		// block. Because the footer is removed, the next initHistoryListView adds a new one when
		// history exists again.
		@Override
		public void onClick(View v) {
			// 清空搜索词历史记录
			clearFindKey();
			// 清空输入框历史记录
			historyListView.setAdapter(null);
			// 清空历史记录后，移除‘清空历史记录的按钮’
			historyListView.removeFooterView(historyfootView);
			
			historyLl.setVisibility(View.GONE);
		}

	};

	private AdapterView.OnItemClickListener findHistoryOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Clicking the "clear history" footer also lands here, and its item is not a HashMap,
			// so the check skips it.
			Object item = historyListView.getAdapter().getItem(position);
			if (!(item instanceof HashMap)) {
				return;
			}
			String text = (String) ((HashMap<String, Object>) item).get("text");
			societyBussiness.setKeyWord(text);
			// setText triggers findKeyChangeWatcher, which runs a search with isAddHistory false,
			// so choosing a history entry never saves it again.
			findBusinessKey.setText(text);
		}

	};

	/*****************************************************************************
	 * 输入框旁的搜索按钮响应事件
	 *****************************************************************************/
	private View.OnClickListener findOnClickListener = new View.OnClickListener() {

		// Explicit search: an empty trimmed keyword shows a toast; otherwise the keyboard is
		// hidden and a query runs whose successful reply is saved to history.
		@Override
		public void onClick(View v) {
			String key = findBusinessKey.getText().toString().trim();
			if (StringUtil.isNull(key)) {
				ToastUtil.showToast(context, "请您先输入搜索的商家名称", 1);
			} else {

				// 隐藏键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// Hides the soft keyboard for the window of the currently focused view.
				imm.hideSoftInputFromWindow(CellSearchAllActivity.this.getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				// 设置查询关键字以及区域编号和经纬度
				societyBussiness.setKeyWord(key);
				
				
				// 需要将历史追加到记录
				isAddHistory = true;

				// The keyword and history flag are set before initNeedFindParam and startThread,
				// because the worker thread and the reply handler read them.
				initNeedFindParam();

				startThread();
			}
		}

	};
	

	

	/*****************************************************************************
	 * 初始化页面
	 *****************************************************************************/
	private void initPage() {
		// 初始化title
		title_tv.setText("搜索");
		// Kept as a field, but the search button gets its own local InputMethodManager.
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// The history path must be set before initHistoryListView reads preferences; each member
		// id gets its own file, and with no member the file is named "_find_key".
		if (CommonConstant.MEMBER_INFO != null) {
			findKeyHistoryPath = CommonConstant.MEMBER_INFO.getMemId() + "_find_key";
		} else {
			findKeyHistoryPath = "_find_key";
		}

		// 需要将历史追加到记录的为false
		isAddHistory = false;
		
		// 初始化搜索历史
		initHistoryListView();
		// 初始化经纬度
		initLocationInfo();
		// 初始化热门搜索商家关键词
		initHotFindBusiness();

	}

	/**
	 * 初始化热点查询数据
	 */
	private void initHotFindBusiness() {
		// The network fetch runs off the main thread, and the result reaches the UI through
		// queryHotBusinessHandler.
		Thread thread = new Thread(new queryHotBusiness());
		thread.start();
	}

	/*****************************************************************************
	 * 获取经纬度
	 *****************************************************************************/
	private void initLocationInfo() {
		// With no housing info, coordinates and city id stay null and those nulls are passed into
		// every query.
		if (CommonConstant.HOUSING_INFO != null) {
			// 当前位置坐标
			double_lat = CommonConstant.HOUSING_INFO.getLat();
			double_lng = CommonConstant.HOUSING_INFO.getLng();

			housing_cityId = CommonConstant.HOUSING_INFO.getCityId();
			housing_CityName = CommonConstant.HOUSING_INFO.getCityName();

		}
	}

	private void registerView() {
		// Created once here, so all listeners, worker threads and the reply handler share this
		// single query object.
		if (societyBussiness == null) {
			societyBussiness = new SocietyJoin();
		}
		// 头部
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		// 搜索输入框
		findBusinessKey = (EditText) findViewById(R.id.cell_search_all_edit);
		
		//定义搜索栏的删除按钮
		delete_rl = (RelativeLayout) findViewById(R.id.cell_search_all_edit_delete);
		// 定义搜索栏的删除
		delete = (ImageView) findViewById(R.id.cell_search_all_delete);

		findResultLl = (LinearLayout) findViewById(R.id.cell_search_all_result_ll);
		findKeyDescribe = (TextView) findViewById(R.id.cell_search_all_key_describe);
		
		historyLl = (LinearLayout) findViewById(R.id.scell_search_all_history_ll);
		historyListView = (ListView) findViewById(R.id.cell_search_all_history_listview);
		
		// 热点查找（商家）
		hotFindLv = (ListView) findViewById(R.id.cell_search_all_hot_lv);
		hot_business = (LinearLayout) findViewById(R.id.hot_business); 
		zhaodianpu = (Button) findViewById(R.id.cell_search_all_zhaodianpu);
		soushangpin = (Button) findViewById(R.id.cell_search_all_soushangpin);
		
		// The screen opens with results hidden and the history block visible.
		findResultLl.setVisibility(View.GONE);
		historyLl.setVisibility(View.VISIBLE);

	}

	/**
	 * Binds the title back button, text watcher, the two hand-off buttons, the delete button and
	 * history clicks; the footer's clear button is bound when the footer is built.
	 */
	private void bindListener() {
		// 点击title区域的返回
		title_left_ll.setOnClickListener(backOnClickListener);

		// Registering the watcher here means any later setText, including those from the history
		// and hot-keyword listeners, starts a query.
		findBusinessKey.addTextChangedListener(findKeyChangeWatcher);
		
		// 搜索邻距商家的商铺
		zhaodianpu.setOnClickListener(index_findshop_li_click);
		// 搜索商品
		soushangpin.setOnClickListener(index_findgood_li_click);
		
		delete_rl.setOnClickListener(deleteOnClickListener);
		
		historyListView.setOnItemClickListener(findHistoryOnItemClickListener);
	}


	/** ***************** 邻距：搜索商家相关 BEGIN ************************** */

	/**
	 * 将搜索的热词填充到表格里面
	 */
	private void initHotBusiness() {
        // 将关键词装入List<List<String>>
		List<List<String>> hotFindList = updateList(businessKeyWordList);
		// The adapter is built once on the first successful fetch and holds the row list from that
		// call; later calls only notify it.
		if (hotBusinessAdapter == null) {
			hotBusinessAdapter = new HotBusinessAdapter(context, hotFindList);
			hotFindLv.setAdapter(hotBusinessAdapter);
		} else {
			hotBusinessAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 按窗口宽度将businessKeyWordList里的关键字分行
	 * 
	 * @param businessKeyWordList
	 */
	private List<List<String>> updateList(List<String> businessKeyWordList) {
		// Wraps keywords into rows by estimated width. Example, if dip2px(14) is 14, dip2px(29) is
		// 29 and winWidth is 345: "ab" needs 57, so a row starts with length 57; a 10-character
		// word needs 169, and 345-57=288 still fits, so length becomes 226; a 12-character word
		// needs 197 but only 119 is left, so the row [ab, 10-char] is closed and a new row starts.
		// An empty input list gives an empty result.
		List<List<String>> hotFindList = new ArrayList<List<String>>();
		
		Integer length = 0;
		List<String> itemList  = null;

		for (int i = 0; i < businessKeyWordList.size(); i++) {
			// Estimated width is characters times dip2px(14) plus dip2px(29); the 29 matches each
			// button's 12dp left and right padding plus its 5dp left margin.
			String name = businessKeyWordList.get(i);
			// 每个关键字占用像素值
			Integer textLength = name.length()
					* ActivityUtil.dip2px(context, 14)
					+ ActivityUtil.dip2px(context, 29); 
			if (i > 0) {
				if (winWidth - length >= textLength) { 
					itemList.add(name);
					length += textLength;
					// The open row is added only when the last keyword is reached, so each row is
					// added to the result exactly once.
					if (i + 1 == businessKeyWordList.size()) {
						hotFindList.add(itemList);
					}
				} else {
					// Word does not fit: close the current row and start a new one holding only
					// this word.
					length = textLength;
					hotFindList.add(itemList);
					itemList = new ArrayList<String>();
					itemList.add(name);
					if (i + 1 == businessKeyWordList.size()) {
						hotFindList.add(itemList);
					}

				}
			} else {
				// The first keyword always opens the first row, even if it is wider than winWidth.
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
	 * 此类用于填充热词中的Table内容
	 */
	public class HotBusinessAdapter extends BaseAdapter {

		private Context context;
		private List<List<String>> hotFindList;
		private LayoutInflater inflater;

		/**
		 * Each list item is one row of keywords that updateList already sized to fit the window
		 * width.
		 */
		public HotBusinessAdapter(Context context, List<List<String>> hotFindList) {
			this.context = context;
			this.hotFindList = hotFindList;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Counts rows, not keywords.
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

			ViewHolder viewHolder = null;
			// The inflated row layout is reused through its ViewHolder, but its buttons are
			// rebuilt on every call.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.adapter_hot_business, null);
				viewHolder = new ViewHolder();
				viewHolder.button = (LinearLayout) convertView
						.findViewById(R.id.button);
				convertView.setTag(viewHolder);
							
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			List<String> hotBusinessName = (List<String>) hotFindList
					.get(position);
			// Builds a new horizontal strip with one button per keyword, so recycled rows never
			// show old buttons.
			LinearLayout ll = new LinearLayout(context);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			Button[] hotSearchBtn = new Button[hotBusinessName.size()];
			for (int i = 0; i < hotSearchBtn.length; i++) {
				LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// The 5dp left margin and 12dp side padding here are the values updateList assumes
				// when estimating row width.
				btnParams.leftMargin = ActivityUtil.dip2px(context, 5);
				hotSearchBtn[i] = new Button(context);
				hotSearchBtn[i].setPadding(ActivityUtil.dip2px(context, 12), ActivityUtil.dip2px(context, 6),
						ActivityUtil.dip2px(context, 12), ActivityUtil.dip2px(context, 6));
				hotSearchBtn[i].setTextColor(Color.parseColor("#555555"));
				hotSearchBtn[i]
						.setBackgroundResource(R.color.attention_moving_bg);
				hotSearchBtn[i].setTextSize(11f);
				hotSearchBtn[i].setText(hotBusinessName.get(i));
				// The keyword is stored in the tag so the shared click listener can tell which
				// button was pressed.
				hotSearchBtn[i].setTag(hotBusinessName.get(i));
				hotSearchBtn[i]
						.setOnClickListener(hot_search_btn_listener);
				
				ll.addView(hotSearchBtn[i], btnParams);
			}
			// 复用的视图先清空旧的按钮行
			viewHolder.button.removeAllViews();
			// The strip replaces whatever the recycled container held after removeAllViews.
			viewHolder.button.addView(ll, param);
			return convertView;
		}
		
		class ViewHolder{
			private LinearLayout button;
		}

		private View.OnClickListener hot_search_btn_listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the keyword back from the tag set in getView.
				String seach_key_word = String.valueOf(v.getTag()); 
				// 设置查询关键字
				societyBussiness.setKeyWord(seach_key_word);
				// setText fires findKeyChangeWatcher, which starts the search. The keyword is
				// then marked for history.
				findBusinessKey.setText(seach_key_word);
				// Must come after setText, because the watcher it triggers resets isAddHistory to
				// false; the asynchronous reply then sees true and saves the keyword.
				isAddHistory = true;

			}
		};

	}

	/**
	 * Created on the main thread with the activity, so it handles worker messages there and may
	 * touch views.
	 */
	private Handler queryHotBusinessHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			String result = data.getString("result");
			// "success" shows and fills the hot-keyword rows; "error" (empty list) and "timeout"
			// (null list) both hide them.
			if (!StringUtil.isNull(result) && "success".equals(result)) {
				// 显示热搜的搜索商家
				hot_business.setVisibility(View.VISIBLE);
				initHotBusiness();
			} else if (!StringUtil.isNull(result) && "error".equals(result)) {
				// 隐藏热搜的搜索商家
				hot_business.setVisibility(View.GONE);
			} else if (!StringUtil.isNull(result) && "timeout".equals(result)) {
				// 隐藏热搜的搜索商家
				hot_business.setVisibility(View.GONE);
			}
		}
	};

	// 查询热门搜索关键词
	class queryHotBusiness implements Runnable {

		@Override
		public void run() {
			// The service is created lazily and shared with QueryBusinessRunnable.
			if(queryBusinessservice == null){
				queryBusinessservice = new SocietyBussinessQueryServiceImpl();
			}
			// Runs on the worker thread and replaces the field that main-thread code reads.
			businessKeyWordList = queryBusinessservice.queryBusinessKeyWord(context);
			Bundle bundle = new Bundle();
			Message msg = new Message();
			// A non-empty list gives "success", an empty list gives "error", and null gives
			// "timeout".
			if(businessKeyWordList != null && businessKeyWordList.size() > 0){
				bundle.putString("result", "success");
			}else if((businessKeyWordList != null)&&businessKeyWordList.size() == 0){
				bundle.putString("result", "error");
			}else{
				bundle.putString("result", "timeout");
			}
			msg.setData(bundle);
			queryHotBusinessHandler.sendMessage(msg);
		}
	}

	class QueryBusinessRunnable implements Runnable {

		/**
		 * Captured when startThread builds the runnable on the main thread, so the reply carries
		 * the keyword that started this query even if the user keeps typing.
		 */
		private final String key = societyBussiness.getKeyWord();

		@Override
		public void run() {

			if (queryBusinessservice == null) {
				queryBusinessservice = new SocietyBussinessQueryServiceImpl();
			}
			// Each new search restarts at the first page.
			currentPage = 1;

			pageBean = queryBusinessservice.queryBussinessInfo(context,
					societyBussiness, currentPage);
			Bundle bundle = new Bundle();

			// Only a non-empty list counts as success; a page bean whose list is null gives
			// "error", and a null page bean or an empty list both fall through to "timeout".
			if (pageBean != null && pageBean.getList() != null
					&& pageBean.getList().size() > 0) {
				totalPage = pageBean.getTotalPage();
				totalRow = pageBean.getAllRow();

				// The first assignment keeps the service's list object, and later results are
				// copied into that same list.
				if (findList == null) {
					findList = pageBean.getList();
				} else {
					findList.clear();
					findList.addAll(pageBean.getList());
				}
				bundle.putString("result", "success");
				bundle.putString("key", key);
			} else if ((pageBean != null) && pageBean.getList() == null) {
				bundle.putString("result", "error");
			} else {
				bundle.putString("result", "timeout");
			}

			Message message = new Message();
			message.setData(bundle);
			queryBusinessHandler.sendMessage(message);

		}
	}

	// 发送查询商家请求
	private void startThread() {
		// Resets the row count and shows the history and hot-keyword layouts while the result
		// block stays hidden.
		totalRow = 0;
		// 显示当前 热搜 布局的Layout
		historyLl.setVisibility(View.VISIBLE);
		hot_business.setVisibility(View.VISIBLE);
		findResultLl.setVisibility(View.GONE);
		// Without a network connection no thread starts and only a toast is shown.
		if (ActivityUtil.checkNetWork(context)) {
			Thread thread = new Thread(new QueryBusinessRunnable());
			thread.start();

		} else {
			ToastUtil.showToast(context, "当前网络不可用，请连网后重试", 1);
		}
	}

	/**
	 * 处理查到商家的界面显示
	 */
	private Handler queryBusinessHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			String result = data.getString("result");
			if (!StringUtil.isNull(result) && "success".equals(result)) {
				// 存入搜索记录
				String key = data.getString("key");
				// Saves only when the search was marked for history and the reply's keyword still
				// equals the current one, so replies to earlier keystrokes or outdated queries are
				// not stored.
				if (isAddHistory && key != null && key.equals(societyBussiness.getKeyWord())) {
					savefindKey(key);
				}

			} else if (!StringUtil.isNull(result) && "error".equals(result)) {
				// 加载失败
				showNoresult();
			} else if (!StringUtil.isNull(result) && "timeout".equals(result)) {
				// 无法连接服务器
			}
		}
	};
	

	/** ***************** 邻距：搜索商家相关 END ************************** */

	/** ***************** 输入框历史处理 BEGIN ************************** */

	private void backToHistoryPage() {
		// Returns to the idle layout and rereads history from preferences, so keywords saved
		// meanwhile appear.
		findResultLl.setVisibility(View.GONE);
		historyLl.setVisibility(View.VISIBLE);
		
		if(businessKeyWordList != null && businessKeyWordList.size() > 0){
			hot_business.setVisibility(View.VISIBLE);
		}else{
			hot_business.setVisibility(View.GONE);
		}

		initHistoryListView();
	}


	/**
	 * 填充查询显示搜索历史记录
	 */
	private void initHistoryListView() {
		// 初始化历史搜索
		historyList = findStringArrToList();

		// Both branches keep the history block visible; with no history the list is only emptied.
		if ((historyList != null) && (historyList.size() > 0)) {
			// 如果有内容，刷新列表

			// 显示历史搜索
			historyLl.setVisibility(View.VISIBLE);

			// SimpleAdapter needs one map per row, and each map holds the keyword under "text",
			// the key that `from` maps to the row's TextView.
			List<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < historyList.size(); i++) {
				HashMap<String, Object> tempMap = new HashMap<String, Object>();
				tempMap.put("text", historyList.get(i));
				tempList.add(tempMap);
			}

			// 追加'清空历史'背景
			if (tempList != null && tempList.size() > 0 && historyListView.getFooterViewsCount() <= 0) {
				// The footer is added only when none exists, so repeated calls do not stack
				// several clear buttons.
				addHistoryFootView();
			} // else '有历史'但已经存有'清空的api'事件不处理

			String[] from = { "text" };
			int[] to = { R.id.adapter_find_business_history_tv };

			SimpleAdapter simpleAdapter = new SimpleAdapter(context, tempList,
					R.layout.adapter_find_business_history, from, to);
			// The footer is attached before setAdapter, which older Android ListView versions
			// require.
			historyListView.setAdapter(simpleAdapter);
		} else {
			// 没有历史记录
			historyListView.setAdapter(null);
			// With no history the block stays visible but empty.
			historyLl.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 加载历史的FootView
	 */
	private void addHistoryFootView() {
		// 清空历史记录的view
		historyfootView = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.find_history_head, null);
		// Stored in a field so the clear-history listener can remove this exact footer.
		clearFindHistory = (Button) historyfootView.findViewById(R.id.find_history_clear);
		clearFindHistory.setOnClickListener(clearFindHistoryOnClickListener);
		// The footer is added without data, so its adapter item is not a HashMap, which
		// findHistoryOnItemClickListener relies on.
		historyListView.addFooterView(historyfootView);
	}


	/** ***************** 输入框历史处理 END ************************** */

	/*--------------------------------------搜索记录历史保存数据处理---------------------------------*/

	/**
	 * 存储搜索关键词历史
	 * 
	 * @param key
	 */
	private void savefindKey(String key) {
		// History is one "#"-joined string under key "data" in a private preferences file (mode 0)
		// named by findKeyHistoryPath.
		SharedPreferences sp = context.getSharedPreferences(findKeyHistoryPath, 0);
		SharedPreferences.Editor editor = sp.edit();
		String result = sp.getString("data", "");
		if (!StringUtil.isNull(result)) {
			// Skips keys that are already substrings of the stored string: with "coffee" stored,
			// saving "cof" leaves it unchanged. A key containing "#" is later read back as several
			// entries.
			if (!result.contains(key)) {
				result = result + "#" + key;
			}
		} else {
			result = key;
		}
		editor.putString("data", result);
		// commit writes synchronously before returning.
		editor.commit();
	}

	/**
	 * 清空搜索关键词
	 * 
	 */
	private void clearFindKey() {
		SharedPreferences sp = context.getSharedPreferences(findKeyHistoryPath, 0);
		SharedPreferences.Editor editor = sp.edit();
		// Removes every key in this member's history file, not only "data".
		editor.clear();
		editor.commit();
	}

	/**
	 * 获取已存储的搜索关键词字符串
	 */
	private String getFindKey() {
		SharedPreferences sp = context.getSharedPreferences(findKeyHistoryPath, 0);
		// Returns "" when nothing has been saved yet.
		String result = sp.getString("data", "");
		return result;
	}

	/**
	 * 得到搜索关键词历史（最新的在前）
	 * 
	 * @return
	 */
	private List findStringArrToList() {
		List list = null;
		String findKey = getFindKey();
		if (!StringUtil.isNull(findKey)) {
			// Splits the "#"-joined history; String.split drops trailing empty strings.
			String[] arr = findKey.split("#");
			if (arr != null && arr.length > 0) {
				list = new ArrayList<String>();
				for (int i = 0; i < arr.length; i++) {
					// Reverses the stored order so the newest keyword comes first: "a#b#c" becomes
					// [c, b, a].
					list.add(arr[arr.length - 1 - i]);
				}
			}
		}
		return list;
	}

	/**
	 * 初始化表格起始的本页信息
	 * 
	 */
	private void initfindResult() {
		StringUtil.isNull(societyBussiness.getKeyWord());
		// Appends the count to the current text, so each call adds again: text "X" with totalRow
		// 12 becomes "X12个".
		findKeyDescribe.setText(findKeyDescribe.getText() + String.valueOf(totalRow) + "个");
	}
	
	/**
	 * 没有找到任何此搜索商家
	 */
	private void showNoresult() {

	}

}
