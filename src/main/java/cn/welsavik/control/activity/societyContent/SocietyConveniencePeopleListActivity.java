/*
 * Shows a city's convenience-info entries, filtered by a type id and a distance string, and
 * fetched from a query service on worker threads. Results come back to the UI thread through two
 * Handlers. onCreate reads cityId and chooseIsHome from the launching intent, picks the user's
 * coordinates, builds the distance and type popups, then runs the first query. Picking a range or
 * a type resets paging and queries again, while pulling up on the list appends later pages through
 * an AsyncTask. The fields typeId, distance, currentPage, totalPage, convenientList and
 * convenientTypeList are shared between the UI thread and these workers.
 */
package cn.welsavik.control.activity.societyContent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.Convenient;
import cn.welsavik.pojo.ConvenientType;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyJoin;
import cn.welsavik.service.SocietyIndexQueryService;
import cn.welsavik.service.SocietyQueryMessageService;
import cn.welsavik.service.impl.SocietyIndexQueryServiceImpl;
import cn.welsavik.service.impl.SocietyQueryMessageServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.LocationUtil;
import cn.welsavik.util.NoticeUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.FooterLoadingLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SocietyConveniencePeopleListActivity extends BaseActivity {

	private Context context;
	/**
	 * currentPage and totalPage are reset to 1 and 0 by requestConvenienceData, replaced from the
	 * page bean after a successful first query, and stepped by loadMore; onLastItemVisible
	 * compares the two.
	 */
	private int currentPage = 1;
	private int totalPage = 0;
	/**
	 * -1 is also the id the sort Handler gives the "不限" entry it prepends, so that entry shows as
	 * selected in BusPopupAdapter while this value holds.
	 */
	private int typeId = -1;
	private String typeName = "分类";
	/**
	 * Sent unchanged as the query's distance argument; backOnclick sets it to null for the first
	 * range or to the range's metre string, and the last range puts back this same starting value.
	 */
	private String distance = "999999999";
	private PageBean pageBean;
	private SocietyQueryMessageService queryMessageService;
	private SocietyIndexQueryService queryService;
	private String cityId;
	private RelativeLayout activity_convenience_title;
	private LinearLayout activity_convenience_distance;
	private LinearLayout activity_convenience_bus_station;
	private LinearLayout convenience_people_list_back;
	private LinearLayout convenience_people_list_map;
	private TextView convenience_people_list_title;
	private TextView activity_convenience_distance_text;
	private TextView activity_convenience_bus_station_text;
	private ImageView activity_convenience_distance_right_icon;
	private ImageView activity_convenience_bus_station_righticon;
	private View activity_convenience_distance_line;
	private View activity_convenience_bus_station_line;
	private List<Convenient> convenientList = null;
	private ListView convenience_info_list;
	private PullToRefreshListView mPullToRefreshListView;
	private LoadStateView loadStateView;
	private PopupWindow distancePopupWindow;
	/**
	 * Index of the chosen row in distance_popup_list; DistancePopupAdapter highlights the row
	 * whose position equals it.
	 */
	private Integer distanceListviewCurrentSelect = 0;
	private ArrayList<String> distance_popup_list;
	private ListView distance_popup_listView;
	private PopupWindow busPopup;
	private ListView type_listView;
	private boolean chooseIsHome = false;
	/**
	 * myLat and myLng stay null when coming from the home page without housing info, or are empty
	 * strings when no location was stored; both cases hide the row distance via StringUtil.isNull
	 * checks.
	 */
	private String myLat;
	private String myLng;
	private SharedPreferences preferences;
	/**
	 * Counts taps on the type option made while no types are loaded; only the first two such taps
	 * start a new fetch, and nothing shown resets it.
	 */
	private int clickNum = 0;
	/**
	 * Null until GetConvenienceSortThread assigns the service result; on success the sort Handler
	 * inserts the "不限" entry at index 0.
	 */
	private List<ConvenientType> convenientTypeList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitUtil.getInstance().addActivity(this);
		setContentView(R.layout.activity_convenience_people_list);
		context = this;
		// getExtras() is dereferenced directly, so the activity must be started with extras;
		// getInt yields 0 when "cityId" is absent, giving the string "0".
		cityId = String.valueOf(getIntent().getExtras().getInt("cityId"));
		chooseIsHome = getIntent().getExtras().getBoolean("chooseIsHome");
		if(chooseIsHome){//是首页跳转过来，需要myLat、myLng是“我的住房”的myLat、myLng
			// If no housing info is loaded, the coordinates stay null and no row shows a distance.
			if(CommonConstant.HOUSING_INFO != null){
				myLat = String.valueOf(CommonConstant.HOUSING_INFO.getLat());
				myLng = String.valueOf(CommonConstant.HOUSING_INFO.getLng());
			}
		} else {//是非首页跳转过来，需要myLat、myLng是当前坐标
			// Reads the last stored coordinates; the "" default, once trimmed, counts as missing
			// later.
			preferences = context.getSharedPreferences("location_title", 0);
			myLat = preferences.getString("location_lat", "").trim();
			myLng = preferences.getString("location_lng", "").trim();
		}
		// registerView must run first: getIntentTypeData writes to the type label and
		// loadStateView, and the popup dismiss listeners restyle views found there.
		registerView();
		initDistancePopupWindow();//距离弹窗
		initBusPopup();//分类弹窗
		// Passing false means types are not fetched at start-up; in the shown code they are
		// fetched only when the type option is tapped before any are loaded.
		getIntentTypeData(false);
		bindListener();
	}

	@Override
	public void onBackPressed() {
		// overridePendingTransition must come right after finish() to replace the closing
		// animation.
		finish();
		overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);//关闭时淡出效果
	}

	/**
	 * 找到id
	 */
	private void registerView(){
		activity_convenience_title = (RelativeLayout) findViewById(R.id.activity_convenience_title);

		// Back button, map button and title come from the shared title-bar ids, not from ids
		// specific to this screen.
		convenience_people_list_back = (LinearLayout) findViewById(R.id.title_left_ll);
		convenience_people_list_map = (LinearLayout) findViewById(R.id.title_right_ll);
		convenience_people_list_title = (TextView) findViewById(R.id.title_tv);
		convenience_people_list_title.setText("便民信息");

		activity_convenience_distance = (LinearLayout) findViewById(R.id.activity_convenience_distance);
		activity_convenience_bus_station = (LinearLayout) findViewById(R.id.activity_convenience_bus_station);

		activity_convenience_distance_text = (TextView) findViewById(R.id.activity_convenience_distance_text);
		activity_convenience_distance_text.setText("全部范围");

		activity_convenience_bus_station_text = (TextView) findViewById(R.id.activity_convenience_bus_station_text);
		activity_convenience_bus_station_text.setText("分类");

		activity_convenience_distance_right_icon = (ImageView) findViewById(R.id.activity_convenience_distance_right_icon);

		activity_convenience_bus_station_righticon = (ImageView) findViewById(R.id.activity_convenience_bus_station_righticon);

		activity_convenience_distance_line = (View) findViewById(R.id.activity_convenience_distance_line);

		activity_convenience_bus_station_line = (View) findViewById(R.id.activity_convenience_bus_station_line);

		mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.convenience_info_list);
		// Adapters are set on the inner ListView returned here, not on the pull-to-refresh
		// wrapper.
		convenience_info_list = mPullToRefreshListView.getRefreshableView();
		loadStateView = (LoadStateView)findViewById(R.id.loadStateView);
	}

	/**
	 * Wires the title-bar, distance, type and map buttons and the list's load-more behaviour;
	 * popups must already exist because the click handlers use them.
	 */
	private void bindListener(){
		convenience_people_list_back.setOnClickListener(new View.OnClickListener() {//返回
			public void onClick(View v) {
				onBackPressed();
			}
		});

		activity_convenience_distance.setOnClickListener(new View.OnClickListener() {//距离选项，点击弹出popupwindow

			@Override
			public void onClick(View view) {
				showDistancePopupWindow();
			}
		});

		activity_convenience_bus_station.setOnClickListener(new View.OnClickListener() {//分类

			@Override
			public void onClick(View v) {
				// The type popup opens only once types are loaded; otherwise the user gets a toast
				// and a new fetch may start.
				if (convenientTypeList != null && convenientTypeList.size()>0) {
					showBusPopup();
				} else {
					clickNum++;
					ToastUtil.showToast(context, "暂未获取到分类信息！", Toast.LENGTH_LONG);
					// Example: first failed tap makes clickNum 1 and fetches, second makes it 2
					// and fetches, third makes it 3 and only shows the toast.
					if(clickNum<3){
						new Thread(new GetConvenienceSortThread()).start();
						// This adapter wraps the list reference held right now, which may be null
						// (getCount then returns 0); the worker later assigns a new list to the
						// field, and showBusPopup builds a fresh adapter once that list is
						// non-empty.
						BusPopupAdapter busPopupAdapter = new BusPopupAdapter(context, convenientTypeList);
						if(type_listView != null){
							type_listView.setAdapter(busPopupAdapter);
						}
					}
				}
			}
		});

		convenience_people_list_map.setOnClickListener(convenience_people_list_map_listener);
		changeListView();//设置上拉加载及到底提示
	}

	/**
	 * Toggles the distance popup: an open popup is closed and its option restyled to grey,
	 * otherwise the type popup is closed first so only one is open at a time, then this one is
	 * highlighted and shown.
	 */
	private void showDistancePopupWindow(){
		if(distancePopupWindow != null && distancePopupWindow.isShowing()){
			distancePopupWindow.dismiss();
			// Same grey text, down arrow and hidden underline that the popup's dismiss listener
			// applies.
			activity_convenience_distance_text.setTextColor(Color.rgb(65, 65, 65));
			activity_convenience_distance_right_icon.setBackgroundResource(R.drawable.find_housing_arrow);
			activity_convenience_distance_line.setVisibility(View.INVISIBLE);
		} else {
			if(busPopup != null && busPopup.isShowing()){
				busPopup.dismiss();
				activity_convenience_bus_station_text.setTextColor(Color.rgb(65, 65, 65));
				activity_convenience_bus_station_righticon.setBackgroundResource(R.drawable.find_housing_arrow);
				activity_convenience_bus_station_line.setVisibility(View.INVISIBLE);
			}
			// The blue text, up arrow and visible underline mark the option whose popup is open.
			activity_convenience_distance_text.setTextColor(Color.rgb(12, 118, 192));
			activity_convenience_distance_right_icon.setBackgroundResource(R.drawable.activity_society_business_icon_pressup);
			activity_convenience_distance_line.setVisibility(View.VISIBLE);
			// A new adapter on each open makes the rows re-read distanceListviewCurrentSelect, so
			// the highlight follows the last choice.
			DistancePopupAdapter distancePopupAdapter = new DistancePopupAdapter(this, distance_popup_list);
			if(distance_popup_listView != null){
				distance_popup_listView.setAdapter(distancePopupAdapter);
			}
			if(distancePopupWindow != null){
				// Anchored on the underline so the full-size popup drops just below the option
				// bar.
				distancePopupWindow.showAsDropDown(activity_convenience_distance_line);
			}
		}
	}

	/**
	 * Mirror of showDistancePopupWindow for the type popup: closes it if open, otherwise closes
	 * the distance popup, highlights the type option and shows the list.
	 */
	private void showBusPopup(){
		if(busPopup != null && busPopup.isShowing()){
			busPopup.dismiss();
			activity_convenience_bus_station_text.setTextColor(Color.rgb(65, 65, 65));
			activity_convenience_bus_station_righticon.setBackgroundResource(R.drawable.find_housing_arrow);
			activity_convenience_bus_station_line.setVisibility(View.INVISIBLE);
		} else {
			if(distancePopupWindow != null && distancePopupWindow.isShowing()){
				distancePopupWindow.dismiss();
				activity_convenience_distance_text.setTextColor(Color.rgb(65, 65, 65));
				activity_convenience_distance_right_icon.setBackgroundResource(R.drawable.find_housing_arrow);
				activity_convenience_distance_line.setVisibility(View.INVISIBLE);
			}
			activity_convenience_bus_station_text.setTextColor(Color.rgb(12, 118, 192));
			activity_convenience_bus_station_righticon.setBackgroundResource(R.drawable.activity_society_business_icon_pressup);
			activity_convenience_bus_station_line.setVisibility(View.VISIBLE);
			// With no types, the adapter set earlier, if any, stays in place.
			if (convenientTypeList != null && convenientTypeList.size()>0) {//分类集合非空时才设置adapter
				BusPopupAdapter busPopupAdapter = new BusPopupAdapter(this, convenientTypeList);
				if(type_listView != null){
					type_listView.setAdapter(busPopupAdapter);
				}
			}
			if(busPopup != null){
				busPopup.showAsDropDown(activity_convenience_bus_station_line);
			}
		}
	}

	/**
	 * Builds the six range labels; their order must match the cases 0 to 5 in backOnclick, which
	 * turn the tapped index into the distance string.
	 */
	private void initDistancePopupWindow() {
		distance_popup_list = new ArrayList<String>();
		String[] arr = {"全部范围", "0-500米", "0-1000米", "0-2000米", "0-5000米", "5000米以上"};
		for (int i = 0; i < arr.length; i++) {
			distance_popup_list.add(arr[i]);
		}
		LayoutInflater inflater = LayoutInflater.from(this);
		View popupView = inflater.inflate(R.layout.activity_convenience_people_list_distance_popupwindow, null);
		distance_popup_listView = (ListView) popupView.findViewById(R.id.activity_convenience_people_list_popupwindow_list);
		RelativeLayout back = (RelativeLayout) popupView.findViewById(R.id.activity_convenience_people_list_popupwindow_back);
		// The popup fills the area below its anchor; the "back" view around the list closes it
		// when tapped.
		distancePopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// A non-null background together with setOutsideTouchable lets outside touches and the
		// back key dismiss the popup.
		distancePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		distancePopupWindow.setFocusable(true);
		distancePopupWindow.setOutsideTouchable(true);
		//弹窗关闭时恢复距离选项的样式
		distancePopupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				activity_convenience_distance_text.setTextColor(Color.rgb(65, 65, 65));
				activity_convenience_distance_right_icon.setBackgroundResource(R.drawable.find_housing_arrow);
				activity_convenience_distance_line.setVisibility(View.INVISIBLE);
			}
		});
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(distancePopupWindow != null && distancePopupWindow.isShowing()){
					distancePopupWindow.dismiss();
				}
			}
		});
	}

	//设置上拉加载及到底提示
	private void changeListView(){
		// The footer's load-more request is ignored while a refresh is running, so a page fetch
		// never starts on top of it.
		mPullToRefreshListView.setLoadingMoreListener(new FooterLoadingLayout.LoadingMoreListener() {
			@Override
			public void loadingMore() {
				if (mPullToRefreshListView.isRefreshing()) {
					return;
				}
				loadMore();
			}

		});
		mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			public void onLastItemVisible() {
				// The "no more data" toast needs currentPage past 1: with 1 of 1 nothing shows,
				// with 3 of 3 it shows.
				if (currentPage != 1 && currentPage >= totalPage) {
					Toast.makeText(getApplicationContext(), "已无更多数据", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 总执行的方法
	 * 获取到意图数据，进行封装，开始获取数据
	 *
	 */
	private void getIntentTypeData(boolean requestConvenienceSortDataBoolean){
		// True would also fetch the type list; every shown caller passes false.
		if (requestConvenienceSortDataBoolean) {
			new Thread(new GetConvenienceSortThread()).start();
			BusPopupAdapter busPopupAdapter = new BusPopupAdapter(context, convenientTypeList);
			if(type_listView != null){
				type_listView.setAdapter(busPopupAdapter);
			}
		}
		// Extras are read again on every call, so a reload from the error or no-network view goes
		// back to the type given in the intent.
		if(getIntent().getExtras() != null){
			// getInt returns 0 when "typeId" is absent, replacing the -1 default.
			typeId = getIntent().getExtras().getInt("typeId");
			typeName = getIntent().getExtras().getString("typeName");
			// A null or empty typeName leaves the default label "分类".
			if(StringUtil.isNull(typeName)){
				activity_convenience_bus_station_text.setText("分类");
			} else {
				activity_convenience_bus_station_text.setText(typeName);
			}
			requestConvenienceData(typeId, distance);//获取便民信息列表数据
		} else {
			activity_convenience_bus_station_text.setText("分类");
			requestConvenienceData(typeId, distance);//获取便民信息列表数据
		}
	}

	/**
	 * 获取便民信息列表数据
	 */

	private void requestConvenienceData(Integer typeId, String typeDistance){
		// Starting from page 1 keeps loadMore asking for page 2 next and stops the end-of-list
		// toast from using the previous filter's totals.
		currentPage = 1;//每次请求都要置为1
		totalPage = 0;//每次请求都要置为0
		//检查当前网络是否可用
		if(ActivityUtil.checkNetWork(context)){
			if(loadStateView != null){
				loadStateView.startLoad();
			}
			// typeId, distance and cityId are read here and kept by the worker; it reads
			// currentPage from the field, which is now 1.
			new Thread(new QueryConvenienceListThread(typeId, typeDistance, cityId)).start();
		} else {
			//无网络的显示
			if(loadStateView != null){
				loadStateView.showNoIntent();
				loadStateView.setOnNoIntentRefresh(reload_tv_click_listener);
			}
		}
	}

	/**
	 * 初始化弹出的分类popup
	 */
	private void initBusPopup(){
		// Built like the distance popup; tapping a row applies that type as the filter and queries
		// again.
		View view = LayoutInflater.from(this).inflate(R.layout.bus_popup, null);
		type_listView = (ListView)view.findViewById(R.id.bus_popup_list);
		RelativeLayout back = (RelativeLayout)view.findViewById(R.id.bus_popup_back);
		busPopup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		busPopup.setFocusable(true);
		busPopup.setOutsideTouchable(true);
		busPopup.setBackgroundDrawable(new BitmapDrawable());
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(busPopup != null && busPopup.isShowing()){
					busPopup.dismiss();
				}
			}
		});
		//弹窗关闭时恢复分类选项的样式
		busPopup.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				activity_convenience_bus_station_text.setTextColor(Color.rgb(65, 65, 65));
				activity_convenience_bus_station_righticon.setBackgroundResource(R.drawable.find_housing_arrow);
				activity_convenience_bus_station_line.setVisibility(View.INVISIBLE);
			}
		});
		// position indexes convenientTypeList, so it only lines up with the rows when the adapter
		// was built from that same list; after a successful fetch, index 0 is "不限" with id -1.
		type_listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				if(busPopup != null && busPopup.isShowing()){
					busPopup.dismiss();
				}
				//为具体种类赋typeId
				activity_convenience_bus_station_text.setText(convenientTypeList.get(position).getName());
				typeId = convenientTypeList.get(position).getId();
				typeName = convenientTypeList.get(position).getName();
				// The chosen type is combined with the current distance filter.
				requestConvenienceData(typeId, distance);//获取便民信息列表数据
			}
		});
	}

	/**
	 * 上拉加载
	 */

	private void loadMore() {
		// Fetches the next page with the current filters in the background, then appends it on the
		// UI thread or rolls the page number back.
		AsyncTask<Void, Void, List<Convenient>> task = new AsyncTask<Void, Void, List<Convenient>>() {

			@Override
			protected List<Convenient> doInBackground(Void... params) {
				// Stepped before the call so the request asks for the next page: after the first
				// page, currentPage 1 becomes 2.
				currentPage++;
				if(queryMessageService == null){
					queryMessageService = new SocietyQueryMessageServiceImpl(context);
				}
				pageBean = queryMessageService.queryConvenienceList(currentPage, typeId, distance, cityId);
				// A null bean and an empty list both count as failure and yield null.
				return pageBean != null && pageBean.getList() != null && pageBean.getList().size() > 0 ? pageBean.getList() : null;
			}

			@Override
			protected void onPostExecute(List<Convenient> result) {
				if(result == null){
					// Rolling back lets the next pull ask for the same page again.
					currentPage--;
					ToastUtil.showToast(context, getResources().getString(R.string.load_more_failure), Toast.LENGTH_LONG);
				} else {
					// listAdapter was built over convenientList, so appending here and notifying
					// updates the rows; both exist only after a successful first query.
					convenientList.addAll(result);
					listAdapter.notifyDataSetChanged();
				}
				// The current and total page go to the list's footer with the end of loading.
				mPullToRefreshListView.onRefreshComplete(currentPage, totalPage);
			}

		};
		task.execute();
	}

	@Override
	protected void onDestroy() {
		preferences = null;
		// Detaching the adapter drops the list's hold on the rows before the activity is removed
		// from ExitUtil.
		convenience_info_list.setAdapter(null);
		ExitUtil.getInstance().deleteActivity(this);
		//删除该Activity预加载缓存的图片
		List<String> urlList = CommonConstant.cacheImgUrlList.get(SocietyConveniencePeopleListActivity.class.getName());
		if(urlList != null && urlList.size() > 0){
			for(int i=0;i<urlList.size();i++){
				// Cached images are keyed as "<this class name>-<url>", for example
				// "cn.welsavik...SocietyConveniencePeopleListActivity-" followed by the url.
				String url = new StringBuilder(SocietyConveniencePeopleListActivity.class.getName()).append("-").append(urlList.get(i)).toString();
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * 便民信息列表的listAdapter
	 */
	private ConveniencePeopleAdapter listAdapter = null;

	/**
	 * Binds each Convenient to a row, holding the list reference it was given, the same one
	 * loadMore later appends to.
	 */
	private class ConveniencePeopleAdapter extends BaseAdapter{

		private List<Convenient> convenList = null;

		private ConveniencePeopleAdapter(List<Convenient> convenList){
			this.convenList = convenList;
		}

		@Override
		public int getCount() {
			// A null or empty list gives 0 rows, so the other getters are not called for
			// positions.
			return convenList != null && convenList.size() > 0 ? convenList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return convenList != null && convenList.size() > 0 ? convenList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return convenList != null && convenList.size() > 0 ? position : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ConveniencePeopleBuffer peopleBuffer = null;
			// Rows are recycled: a new view stores its holder in its tag, and a reused view takes
			// it back from there.
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_convenience_people_item, null);
				peopleBuffer = new ConveniencePeopleBuffer(convertView);
				convertView.setTag(peopleBuffer);
			} else {
				peopleBuffer = (ConveniencePeopleBuffer) convertView.getTag();
			}
			// Every branch below resets listener, visibility or colour, since a recycled row may
			// carry the previous entry's state; with no coordinates the map button does nothing
			// and the distance is hidden.
			if(convenList.get(position).getLat() == null || convenList.get(position).getLng() == null){
				peopleBuffer.convenience_people_map_ll.setOnClickListener(null);
				peopleBuffer.convenience_people_distance_ll.setVisibility(View.GONE);
			} else {
				//计算距离
				try {
					if(!StringUtil.isNull(myLat) && !StringUtil.isNull(myLng)){
						// The result is treated as kilometres: 0.3456 gives "345.60米", and 2.5
						// gives "2.50千米".
						Double distatce = LocationUtil.getDistatce(Double.valueOf(myLat), Double.valueOf(myLng), convenList.get(position).getLat(), convenList.get(position).getLng());
						if(distatce < 1){
							peopleBuffer.convenience_people_distance.setText(new StringBuilder(format.format(distatce*1000)).append("米").toString());
						} else {
							peopleBuffer.convenience_people_distance.setText(new StringBuilder(format.format(distatce)).append("千米").toString());
						}
						peopleBuffer.convenience_people_distance_ll.setVisibility(View.VISIBLE);
					} else {
						peopleBuffer.convenience_people_distance_ll.setVisibility(View.GONE);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// The tag stores the position so the shared listeners can look the entry up in
				// convenientList.
				peopleBuffer.convenience_people_map_ll.setTag(position);
				peopleBuffer.convenience_people_map_ll.setOnClickListener(convenience_people_map_listener);
			}
			peopleBuffer.convenience_people_title.setText(convenList.get(position).getTitle());
			if (!StringUtil.isNull(convenList.get(position).getAddress())) {
				peopleBuffer.convenience_people_address.setText(convenList.get(position).getAddress());
			} else {
				peopleBuffer.convenience_people_address.setText("暂无");
			}
			// The phone button is live when either number is present; the listener tries phone
			// first, then telephone.
			if(!StringUtil.isNull(convenList.get(position).getPhone()) || !StringUtil.isNull(convenList.get(position).getTelephone())){
				peopleBuffer.convenience_people_phone_ll.setTag(position);
				peopleBuffer.convenience_people_phone_ll.setOnClickListener(convenience_people_phone_listener);
				peopleBuffer.convenience_people_phone_iv.setBackgroundResource(R.drawable.convenience_people_phone_yes);
				peopleBuffer.convenience_people_phone_tv.setTextColor(0xFF7C7C7C);
			} else {
				peopleBuffer.convenience_people_phone_ll.setOnClickListener(null);
				peopleBuffer.convenience_people_phone_iv.setBackgroundResource(R.drawable.convenience_people_phone_not);
				peopleBuffer.convenience_people_phone_tv.setTextColor(0xFFCCCCCC);
			}
			// Tapping the whole row opens the detail screen for that position.
			peopleBuffer.convenience_people_item_ll.setTag(position);
			peopleBuffer.convenience_people_item_ll.setOnClickListener(convenience_people_item_listener);
			return convertView;
		}

		/**
		 * Caches the row's subviews once per inflated view so getView skips repeated findViewById
		 * calls.
		 */
		class ConveniencePeopleBuffer{

			private LinearLayout convenience_people_item_ll;
			private LinearLayout convenience_people_distance_ll;
			private TextView convenience_people_distance;
			private TextView convenience_people_title;
			private TextView convenience_people_address;
			private LinearLayout convenience_people_map_ll;
			private LinearLayout convenience_people_phone_ll;
			private ImageView convenience_people_phone_iv;
			private TextView convenience_people_phone_tv;

			ConveniencePeopleBuffer(View view){
				convenience_people_item_ll = (LinearLayout) view.findViewById(R.id.convenience_people_item_ll);
				convenience_people_distance_ll = (LinearLayout) view.findViewById(R.id.convenience_people_distance_ll);
				convenience_people_distance = (TextView) view.findViewById(R.id.convenience_people_distance);
				convenience_people_title = (TextView) view.findViewById(R.id.convenience_people_title);
				convenience_people_address = (TextView) view.findViewById(R.id.convenience_people_address);
				convenience_people_map_ll = (LinearLayout) view.findViewById(R.id.convenience_people_map_ll);
				convenience_people_phone_ll = (LinearLayout) view.findViewById(R.id.convenience_people_phone_ll);
				convenience_people_phone_iv = (ImageView) view.findViewById(R.id.convenience_people_phone_iv);
				convenience_people_phone_tv = (TextView) view.findViewById(R.id.convenience_people_phone_tv);
			}
		}
	}

	/**
	 * Always two decimals, for example 345.6 becomes "345.60"; as a field initializer it is ready
	 * before any getView call.
	 */
	private DecimalFormat format = new DecimalFormat("0.00");

	/**
	 * 便民地图按钮的监听器
	 */

	private OnClickListener convenience_people_list_map_listener = new OnClickListener() {//全部地图,返回所有具体分类下所有数据在地图上展示

		@Override
		public void onClick(View v) {
			// Carries the user's coordinates, the current type and distance filters, and the
			// housing id when known, to the nearby-map screen, which is marked with "people" =
			// "conveniencePeople".
			SocietyJoin societyJoin = new SocietyJoin();
			try {
				// Empty or null coordinates become null; a value that fails to parse is caught,
				// leaving that one and any not yet set as null.
				societyJoin.setMyLat(!StringUtil.isNull(myLat)?Double.valueOf(myLat):null);
				societyJoin.setMyLng(!StringUtil.isNull(myLng)?Double.valueOf(myLng):null);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			societyJoin.setServingFatherTypeId(typeId);
			societyJoin.setQueryDistance(distance);
			if(CommonConstant.HOUSING_INFO != null && CommonConstant.HOUSING_INFO.getId() != null){
				societyJoin.setHousingId(CommonConstant.HOUSING_INFO.getId());
			}
			Intent intent = new Intent();
			intent.setClass(context, SocietyMapNearByBusinessActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("people", "conveniencePeople");
			bundle.putSerializable("societyJoin", societyJoin);
			intent.putExtra("bundle", bundle);
			context.startActivity(intent);
		}
	};

	/**
	 * 距离选项的点击监听器
	 */
	private OnClickListener backOnclick = new OnClickListener() {

		// Handles a tap on a distance row; the row's tag, set in DistancePopupAdapter, holds its
		// index.
		@Override
		public void onClick(View view) {
			if(distancePopupWindow != null && distancePopupWindow.isShowing()){
				distancePopupWindow.dismiss();
			}
			// Example: tapping the third row gives tag 2, label "0-1000米" and distance "1000".
			distanceListviewCurrentSelect = Integer.parseInt(String.valueOf(view.getTag()));
			activity_convenience_distance_text.setText(distance_popup_list.get(distanceListviewCurrentSelect));
			switch (distanceListviewCurrentSelect) {
			case 0:
				// Index 0 sends a null distance; index 5 sends the same string the field starts
				// with.
				distance = null;
				break;
			case 1:
				distance = "500";
				break;
			case 2:
				distance = "1000";
				break;
			case 3:
				distance = "2000";
				break;
			case 4:
				distance = "5000";
				break;
			case 5:
				distance = "999999999";
				break;
			}
			// The new range is combined with the current typeId.
			requestConvenienceData(typeId, distance);//获取便民信息列表数据
		}
		
	};

	/**
	 * 分类的adapter
	 */

	class BusPopupAdapter extends BaseAdapter{
		
		/**
		 * Lists the type names; the row whose id equals the activity's typeId gets the marker view
		 * and grey background.
		 */
		Context context;
		List<ConvenientType> typeList;
		
		public BusPopupAdapter(Context context, List<ConvenientType> typeList){
			this.context = context;
			this.typeList = typeList;
		}

		@Override
		public int getCount() {
			return typeList != null && typeList.size() > 0 ? typeList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return typeList != null && typeList.size() > 0 ? typeList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return typeList != null && typeList.size() > 0 ? position : 0;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if(contentView == null){
				viewHolder = new ViewHolder();
				contentView = LayoutInflater.from(context).inflate(R.layout.adapter_convenience_list_distance_popup, null);
				viewHolder.text = (TextView) contentView.findViewById(R.id.adapter_convenience_popup_text);
				viewHolder.view = contentView.findViewById(R.id.adapter_convenience_popup_view);
				viewHolder.back = (RelativeLayout)contentView.findViewById(R.id.adapter_convenience_popup_bg);
				contentView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) contentView.getTag();
			}
			viewHolder.text.setText(typeList.get(position).getName());
			// Compared with the activity field, so while typeId is -1 the prepended "不限" row is
			// the one marked.
			if(typeId == typeList.get(position).getId()){
				viewHolder.view.setVisibility(View.VISIBLE);
				viewHolder.back.setBackgroundColor(Color.rgb(245, 245, 245));
			} else {
				// The marker and background are reset here, since recycled rows may have been
				// marked.
				viewHolder.view.setVisibility(View.INVISIBLE);
				viewHolder.back.setBackgroundResource(R.drawable.slector_white_to_common);
			}
			return contentView;
		}

		class ViewHolder {
			public TextView text;
			public View view;
			public RelativeLayout back;
		}
		
	}

	/**
	 * 拨打电话的监听器
	 */
	private OnClickListener convenience_people_phone_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag holds the row position; the listener is attached only when at least one
			// number is present, so the fallback to telephone covers an empty phone.
			String phono = convenientList.get(Integer.parseInt(String.valueOf(v.getTag()))).getPhone();
			if(StringUtil.isNull(phono)){
				phono = convenientList.get(Integer.parseInt(String.valueOf(v.getTag()))).getTelephone();
			}
			startActivity(NoticeUtil.callPhone(phono));
		}
	};

	/**
	 * 查看位置的监听器
	 */
	private OnClickListener convenience_people_map_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the navigation map for one entry, sending its id, coordinates and title in a
			// SocietyJoin plus the entry itself, with jmpType 3.
			int position = Integer.parseInt(String.valueOf(v.getTag()));
			Convenient convenient = convenientList.get(position);
			SocietyJoin societyJoin = new SocietyJoin();
			societyJoin.setId(convenient.getId());
			societyJoin.setLat(convenient.getLat());
			societyJoin.setLng(convenient.getLng());
			societyJoin.setTitle(convenient.getTitle());
			Intent intent = new Intent();
			intent.setClass(context, SocietyMapNavigationBusinessActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("societyJoin", societyJoin);
			bundle.putSerializable("convenient", convenient);
			bundle.putInt("jmpType", 3);
			intent.putExtra("bundle", bundle);
			startActivity(intent);
		}
	};

	/**
	 * 跳转详情页的监听器
	 */
	private OnClickListener convenience_people_item_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the detail screen with the tapped entry from convenientList.
			int position = Integer.parseInt(String.valueOf(v.getTag()));
			Intent intent = new Intent(context, SocietyConveniencePopleInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("convenient", convenientList.get(position));
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	/**
	 * 加载失败--重新加载的监听器
	 */
	private OnClickListener reload_tv_click_listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Because this goes through getIntentTypeData, a retry also restores the intent's
			// typeId and type label.
			getIntentTypeData(false);//点击重新加载时，不重新获取分类
		}
	};

	/**
	 * 获取便民信息的分类的Handler
	 */
	@SuppressLint("HandlerLeak")
	private Handler GetConvenienceSortHandle = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, since the Handler is created during construction of the
			// activity, so touching convenientTypeList and showing toasts is done there.
			String result = msg.getData().getString("result");
			if("success".equals(result)){
				// On success the list is non-empty, and a pseudo-type with id -1, the same as the
				// default typeId, is inserted first so picking it clears the type filter.
				ConvenientType all = new ConvenientType();
				all.setId(-1);
				all.setName("不限");
				convenientTypeList.add(0, all);
			} else if("error".equals(result)){
				ToastUtil.showToast(SocietyConveniencePeopleListActivity.this, "暂未获取到分类信息！", Toast.LENGTH_SHORT);
			}
		}
		
	};

	/**
	 * 获取便民信息的分类的线程
	 */
	private class GetConvenienceSortThread implements Runnable{

		@Override
		public void run() {
			// The service is created lazily on this worker thread.
			if(queryService == null){
				queryService = new SocietyIndexQueryServiceImpl();
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			// The field is replaced from this worker before the Handler is told the outcome.
			convenientTypeList = queryService.queryOtherConvenienceSort(SocietyConveniencePeopleListActivity.this, "no");
			if(convenientTypeList != null && convenientTypeList.size() > 0){
				bundle.putString("result", "success");
			} else {
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			GetConvenienceSortHandle.sendMessage(message);
		}
		
	}

	/**
	 * 获取便民信息列表的Handler
	 */
	@SuppressLint("HandlerLeak")
	private Handler QueryConvenienceListHandle = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Ends any refresh indicator and switches the pull modes off after each first-page
			// result, whatever the outcome.
			mPullToRefreshListView.onRefreshComplete(currentPage, totalPage);
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
			String result = msg.getData().getString("result");
			if(loadStateView != null){
				loadStateView.stopLoad();
			}
			if("success".equals(result)){
				// A new adapter over the list the worker stored; later pages are appended to this
				// same list.
				listAdapter = new ConveniencePeopleAdapter(convenientList);
				convenience_info_list.setAdapter(listAdapter);
			} else if("error".equals(result)){
				// Clearing the adapter removes rows left from the previous filter.
				convenience_info_list.setAdapter(null);
				//无结果的显示
				if(loadStateView != null){
					loadStateView.showNoResultTwo();
					// The message depends on the distance string; null or the starting value falls
					// through to the generic text.
					if("500".equals(distance)){
						loadStateView.setNoResultTwoText("抱歉！您附近500米范围内暂时没有商家信息！");
					} else if("1000".equals(distance)){
						loadStateView.setNoResultTwoText("抱歉！您附近1公里范围内暂时没有商家信息！");
					} else if("2000".equals(distance)){
						loadStateView.setNoResultTwoText("抱歉！您附近2公里范围内暂时没有商家信息！");
					} else if("5000".equals(distance)){
						loadStateView.setNoResultTwoText("抱歉！您附近5公里范围内暂时没有商家信息！");
					} else {
						loadStateView.setNoResultTwoText("抱歉！您附近暂时没有商家信息！");
					}
				}
			} else if("timeout".equals(result)){
				convenience_info_list.setAdapter(null);
				//网络超时的显示
				if(loadStateView != null){
					// A null bean shows the error view, whose retry goes through
					// getIntentTypeData.
					loadStateView.showError();
					loadStateView.setOnLoadErrorRlOnClick(reload_tv_click_listener);
				}
			}
		}
		
	};

	/**
	 * 获取便民信息列表的线程
	 */
	private class QueryConvenienceListThread implements Runnable{

		/**
		 * Filter values are fixed when the worker is built, so choices made while it runs do not
		 * change this request; cityId here hides the activity field.
		 */
		private Integer typeIdQuery;
		private String distanceQuery;
		private String cityId;

		private QueryConvenienceListThread(Integer typeIdQuery, String distanceQuery, String cityId){
			this.typeIdQuery = typeIdQuery;
			this.distanceQuery = distanceQuery;
			this.cityId = cityId;
		}

		@Override
		public void run() {
			if(queryMessageService == null){
				queryMessageService = new SocietyQueryMessageServiceImpl(context);
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			// Uses the activity's currentPage, set to 1 by requestConvenienceData just before the
			// thread started.
			pageBean = queryMessageService.queryConvenienceList(currentPage, typeIdQuery, distanceQuery, cityId);
			// A non-empty page is "success"; a null or empty list is "error" and a null page bean
			// is "timeout".
			if(pageBean != null && pageBean.getList() != null && pageBean.getList().size() > 0){
				bundle.putString("result", "success");
				convenientList = pageBean.getList();
				// The server's page numbers replace the local ones and drive loadMore and the
				// end-of-list toast.
				currentPage = pageBean.getCurrentPage();
				totalPage = pageBean.getTotalPage();
			} else if(pageBean != null){
				bundle.putString("result", "error");
			} else if(pageBean == null){
				bundle.putString("result", "timeout");
			}
			message.setData(bundle);
			QueryConvenienceListHandle.sendMessage(message);
		}
	}

	/**
	 * 距离选项的adapter
	 */
	class DistancePopupAdapter extends BaseAdapter{

		/**
		 * Shows the range labels; the row matching distanceListviewCurrentSelect gets the marker
		 * and grey background.
		 */
		private Context context;
		private ArrayList<String> list;

		public DistancePopupAdapter(Context context, ArrayList<String> list){
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			// The list is built in initDistancePopupWindow before any popup can open, so it is not
			// null here.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if(contentView == null){
				viewHolder = new ViewHolder();
				contentView = LayoutInflater.from(context).inflate(R.layout.adapter_convenience_list_distance_popup, null);
				viewHolder.text = (TextView) contentView.findViewById(R.id.adapter_convenience_popup_text);
				viewHolder.view = contentView.findViewById(R.id.adapter_convenience_popup_view);
				viewHolder.back = (RelativeLayout)contentView.findViewById(R.id.adapter_convenience_popup_bg);
				contentView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) contentView.getTag();
			}
			viewHolder.text.setText(list.get(position));
			// Compared as strings: selection 2 marks the row at position 2 only.
			if(String.valueOf(distanceListviewCurrentSelect).equals(String.valueOf(position))){
				viewHolder.view.setVisibility(View.VISIBLE);
				viewHolder.back.setBackgroundColor(Color.rgb(245, 245, 245));
			} else {
				viewHolder.view.setVisibility(View.INVISIBLE);
				viewHolder.back.setBackgroundResource(R.drawable.slector_white_to_common);
			}
			// The tag and click listener go on the row background, so backOnclick receives the row
			// index.
			viewHolder.back.setTag(position);
			viewHolder.back.setOnClickListener(backOnclick);
			return contentView;
		}

		class ViewHolder {
			private TextView text;
			private View view;
			private RelativeLayout back;
		}
		
	}
}
