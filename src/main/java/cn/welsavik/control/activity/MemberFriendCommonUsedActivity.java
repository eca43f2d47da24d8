/*
 * Shows the businesses that one friend has collected, with paging, in a list of rows that can open
 * the business, dial its phone or open its map. onCreate reads the stored user coordinates, binds
 * the views, then takes the friend's id and name from the intent extras and starts the first page
 * load on a plain thread. That thread hands its outcome to a main-thread Handler as a "result"
 * string, and a successful outcome builds the adapter and attaches the paging listeners. Later
 * pages come from an AsyncTask that appends to the same list the adapter holds, so currentPage,
 * totalPage, pageBean, friendbusinessList and the service object are shared by the UI thread and
 * the background threads.
 */
package cn.welsavik.control.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyJoin;
import cn.welsavik.pojo.SocietyJoinCollection;
import cn.welsavik.service.MemberCollectQueryService;
import cn.welsavik.service.impl.MemberCollectQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.LocationUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.FooterLoadingLayout;
import com.tencent.mm.sdk.platformtools.Log;

import java.text.DecimalFormat;
import java.util.List;

/***
 * 
 * 朋友收藏商家
 * 
 */
public class MemberFriendCommonUsedActivity extends BaseActivity {
	/**
	 * Holds the activity itself, which the query service, the adapter's inflater, the toasts and
	 * the navigation helpers all use.
	 */
	private Context context;
	private PullToRefreshListView friend_common_business_lv;
	private ListView listView;

	/** 地址位置 **/
	private Double double_lng;

	/**
	 * Both coordinates stay null unless the stored value parses to a positive number, and a null
	 * value hides every row's distance.
	 */
	private Double double_lat;
	private LoadStateView loadStateView;
	/**
	 * Receives the first page's list, and the adapter is given this same reference, so loadMore
	 * can add to it and then call notifyDataSetChanged.
	 */
	private List<SocietyJoinCollection> friendbusinessList;
	/**
	 * Starts at 1. loadMore raises it before each query and lowers it again when that page fails
	 * while the network is up.
	 */
	private Integer currentPage = 1;
	/**
	 * Stays 0 until a first load succeeds, and no later page updates it.
	 */
	private Integer totalPage = 0;
	private PageBean pageBean = null;
	/**
	 * Created lazily by the first-load runnable. loadMore can reuse it without a null check
	 * because its listener is only attached after a successful first load.
	 */
	private MemberCollectQueryService memberCollectQueryService;
	/**
	 * Stays null until the first success, and common_listener reads its items through it.
	 */
	private SocietyBussinessAdapter societyBussinessAdapter = null;
	private LinearLayout titleLeft;
	private TextView titleCenter;
	/** 传过来的friend_id **/
	private Integer friend_id;
	private String memberName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters. Coordinates must be read before rows are drawn, and registerView must
		// run before initializePage, which writes to titleCenter and loadStateView.
		super.onCreate(savedInstanceState);
		context = this;
		ExitUtil.getInstance().addActivity(this);
		setContentView(R.layout.activity_friend_member_common_used);
		getLatlng();
		registerView();
		initializePage();
		bindListener();
	}

	/**
	 * 
	 * 获取经纬度
	 */
	private void getLatlng() {
		// Example: a stored "31.23" is trimmed and parsed into double_lat. A stored "-12.5" or "0"
		// is parsed but never assigned, so the field stays null.
		SharedPreferences locationPreferences = context.getSharedPreferences("location_title", Context.MODE_PRIVATE);
		String latString = locationPreferences.getString("location_lat", "").trim();
		String lngString = locationPreferences.getString("location_lng", "").trim();
		if (!StringUtil.isNull(latString)) {
			double latitude = Double.parseDouble(latString);
			if (latitude > 0) {
				double_lat = Double.parseDouble(latString);
			}
		}
		if (!StringUtil.isNull(lngString)) {
			double longitude = Double.parseDouble(lngString);
			if (longitude > 0) {
				double_lng = Double.parseDouble(lngString);
			}
		}

	}

	private void registerView() {
		titleLeft = (LinearLayout) findViewById(R.id.title_left_ll);
		titleCenter = (TextView) findViewById(R.id.title_tv);
		// A placeholder title that initializePage replaces whenever extras are present.
		titleCenter.setText("…的收藏");
		friend_common_business_lv = (PullToRefreshListView) findViewById(R.id.friend_common_business_lv);
		listView = friend_common_business_lv.getRefreshableView();
		// DISABLED turns off the pull gestures, so paging comes only from the footer loading
		// listener set in initRefresh.
		friend_common_business_lv.setMode(PullToRefreshBase.Mode.DISABLED);
		loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
	}

	private void initializePage() {
		// With no extras at all, no query runs and the empty-state text is shown instead.
		if (getIntent().getExtras() != null) {
			// Bundle.getInt gives 0 when the key is missing, and getString gives null, which would
			// put "null" into the title.
			friend_id = getIntent().getExtras().getInt("friend_id");
			memberName = getIntent().getExtras().getString("memberName");
			titleCenter.setText(memberName + "的收藏");
			initLoadView();
		} else {
			if (loadStateView != null) {
				loadStateView.showNoResultTwo();
				loadStateView.setNoResultTwoText("该好友暂无收藏信息！");
			}
		}
	}

	private void bindListener() {
		titleLeft.setOnClickListener(titleLeft_listener);
	}

	private View.OnClickListener titleLeft_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	/**
	 * Used as the retry action for both the no-network state and the load-error state. It reruns
	 * initLoadView without resetting currentPage.
	 */
	private View.OnClickListener reload_tv_click_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			initLoadView();
		}
	};

	private void initLoadView() {
		// The network check comes before the thread starts. When offline, no query is made and the
		// no-network view carries the retry listener.
		if (ActivityUtil.checkNetWork(context)) {// 网络已连接
			if (loadStateView != null) {
				loadStateView.startLoad();
			}

			// The service call blocks, so it runs off the main thread, and its outcome comes back
			// through loadCollectionbusinessHandler.
			Thread thread = new Thread(new loadFriendCollectionBusRunnable());
			thread.start();

		} else {
			if (loadStateView != null) {
				loadStateView.showNoIntent();
				loadStateView.setOnNoIntentRefresh(reload_tv_click_listener);
			}
		}
	}

	/**
	 * Turns the first page into one of three outcomes. A non-empty list gives "success", a
	 * pageBean whose list is null gives "error", and a null pageBean or an empty list gives
	 * "time_out".
	 */
	private class loadFriendCollectionBusRunnable implements Runnable {

		@Override
		public void run() {
			if (memberCollectQueryService == null) {
				memberCollectQueryService = new MemberCollectQueryServiceImpl(context);
			}
			pageBean = memberCollectQueryService.queryJoinCollection(currentPage, friend_id);
			Message message = new Message();
			Bundle bundle = new Bundle();
			if (pageBean != null && pageBean.getList() != null && pageBean.getList().size() > 0) {
				// Only the success branch updates totalPage and friendbusinessList, so the other
				// branches leave both fields as they were.
				totalPage = pageBean.getTotalPage();
				friendbusinessList = pageBean.getList();
				bundle.putString("result", "success");
			} else if (pageBean != null && pageBean.getList() == null) {
				bundle.putString("result", "error");
			} else {
				bundle.putString("result", "time_out");
			}
			message.setData(bundle);
			loadCollectionbusinessHandler.sendMessage(message);

		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds it, which is the main
	 * thread during activity construction, so handleMessage can touch views.
	 */
	private Handler loadCollectionbusinessHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (loadStateView != null) {
				// The loading indicator stops for every outcome before the branch is chosen.
				loadStateView.stopLoad();
			}
			String result = msg.getData().getString("result");
			if ("success".equals(result)) {
				initBusinessListView();
			} else if ("error".equals(result)) {
				// Clearing the adapter removes any stale rows before the no-result state is shown.
				// Any result other than "success" or "error" falls through to the error view with
				// its retry listener.
				listView.setAdapter(null);
				if (loadStateView != null) {
					loadStateView.showNoResult();
				}
			} else {
				listView.setAdapter(null);
				if (loadStateView != null) {
					loadStateView.showError();
					loadStateView
							.setOnLoadErrorRlOnClick(reload_tv_click_listener);
				}
			}
			// Runs on every path, so the list view is told the refresh ended even when the load
			// failed.
			friend_common_business_lv.onRefreshComplete(currentPage,
					totalPage);
		}

	};

	/**
	 * 
	 * 收藏商家适配器
	 * 
	 * 
	 */
	private class SocietyBussinessAdapter extends BaseAdapter {
		/**
		 * Always two decimals. For example, 0.5 km becomes 500, which is formatted as "500.00".
		 */
		DecimalFormat df = new DecimalFormat("0.00");
		private LayoutInflater inflater = LayoutInflater.from(context);
		private List<SocietyJoinCollection> collectionBusinessList;

		public SocietyBussinessAdapter(
				List<SocietyJoinCollection> collectionBusinessList) {
			this.collectionBusinessList = collectionBusinessList;
		}

		@Override
		public int getCount() {
			// A null or empty list counts as zero rows.
			return (collectionBusinessList != null && collectionBusinessList
					.size() > 0) ? collectionBusinessList.size() : 0;
		}

		@Override
		public SocietyJoinCollection getItem(int position) {
			return (collectionBusinessList != null && collectionBusinessList
					.size() > 0) ? collectionBusinessList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// The row id is the id of the collected SocietyJoin, and it is 0 when there is no
			// list.
			return (collectionBusinessList != null && collectionBusinessList
					.size() > 0) ? collectionBusinessList.get(position)
					.getSocietyJoin().getId() : 0L;
		}

		/**
		 * Caches a row's child views in the row's tag, so recycled rows skip the findViewById
		 * lookups.
		 */
		class ViewHolder {
			private TextView adapter_society_bussiness_browse;
			private TextView adapter_society_bussiness_name;
			private LinearLayout adapter_society_bussiness_map_ll;
			private LinearLayout adapter_society_bussiness_phone_ll;
			private LinearLayout adapter_society_bussiness_new_list_line;
			private ImageView adapter_society_bussiness_new_map_icon;
			private TextView adapter_society_bussiness_addr;
			private TextView adapter_society_bussiness_distance;
			/** 评论星星 **/
			private ImageView bussiness_new_list_score_iv;
			/** 业务类型 **/
			private ImageView adapter_society_business_ding;
			private ImageView adapter_society_business_wai;
			private ImageView adapter_society_business_shopping;
			/** 企业标识 **/
			private ImageView adapter_society_business_qiye;

		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates and fills a holder only when no recycled view is offered. Otherwise it
			// reuses the holder stored in the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.adapter_society_bussiness_new_list, null);
				viewHolder.adapter_society_bussiness_name = (TextView) convertView
						.findViewById(R.id.adapter_society_bussiness_new_name);
				viewHolder.adapter_society_bussiness_addr = (TextView) convertView
						.findViewById(R.id.adapter_society_bussiness_new_addr);
				viewHolder.adapter_society_bussiness_distance = (TextView) convertView
						.findViewById(R.id.adapter_society_bussiness_new_distance);
				viewHolder.adapter_society_bussiness_new_map_icon = (ImageView) convertView
						.findViewById(R.id.adapter_society_bussiness_new_map_icon);
				viewHolder.adapter_society_bussiness_map_ll = (LinearLayout) convertView
						.findViewById(R.id.adapter_society_bussiness_new_map_ll);
				viewHolder.adapter_society_bussiness_phone_ll = (LinearLayout) convertView
						.findViewById(R.id.adapter_society_bussiness_new_phone_ll);
				viewHolder.adapter_society_bussiness_new_list_line = (LinearLayout) convertView
						.findViewById(R.id.adapter_society_bussiness_new_list_line);
				viewHolder.adapter_society_business_ding = (ImageView) convertView
						.findViewById(R.id.adapter_society_business_ding);
				viewHolder.adapter_society_business_wai = (ImageView) convertView
						.findViewById(R.id.adapter_society_business_wai);
				viewHolder.adapter_society_business_shopping = (ImageView) convertView
						.findViewById(R.id.adapter_society_business_shopping);
				viewHolder.adapter_society_business_qiye = (ImageView) convertView
						.findViewById(R.id.adapter_society_business_qiye);
				viewHolder.bussiness_new_list_score_iv = (ImageView) convertView
						.findViewById(R.id.bussiness_new_list_score_iv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final SocietyJoinCollection collectionBussiess = collectionBusinessList
					.get(position);
			final SocietyJoin societyBussiness = collectionBussiess
					.getSocietyJoin();
			// Each branch sets all three business-type badges explicitly. Rows are recycled, so a
			// badge made visible for an earlier item would otherwise stay visible.
			if (!StringUtil.isNull(societyBussiness.getZanType())) {
				if ("mendian".equals(societyBussiness.getZanType())) {// 购物商家
					viewHolder.adapter_society_business_ding
							.setVisibility(View.GONE);
					viewHolder.adapter_society_business_wai
							.setVisibility(View.GONE);
					viewHolder.adapter_society_business_shopping
							.setVisibility(View.VISIBLE);
				} else if ("canyin".equals(societyBussiness.getZanType())) {// 餐饮商家
					if (!StringUtil
							.isNull(societyBussiness.getBussinessModel())) {
						viewHolder.adapter_society_business_ding
								.setVisibility(View.GONE);
						viewHolder.adapter_society_business_wai
								.setVisibility(View.GONE);
						viewHolder.adapter_society_business_shopping
								.setVisibility(View.GONE);
						// The model is split on commas and each token is matched exactly.
						// "takeaway,compartment" shows both badges, while in "takeaway,
						// compartment" the second token has a leading space and matches neither.
						String[] mode = societyBussiness.getBussinessModel()
								.split(",");
						for (int i = 0; i < mode.length; i++) {
							if ("takeaway".equals(mode[i])) {// 外卖
								viewHolder.adapter_society_business_wai
										.setVisibility(View.VISIBLE);
							}
							if ("compartment".equals(mode[i])) {// 是否可以订位
								viewHolder.adapter_society_business_ding
										.setVisibility(View.VISIBLE);
							}
						}
					} else {
						viewHolder.adapter_society_business_ding
								.setVisibility(View.GONE);
						viewHolder.adapter_society_business_wai
								.setVisibility(View.GONE);
						viewHolder.adapter_society_business_shopping
								.setVisibility(View.GONE);
					}
				} else {// 普通商家
					viewHolder.adapter_society_business_ding
							.setVisibility(View.GONE);
					viewHolder.adapter_society_business_wai
							.setVisibility(View.GONE);
					viewHolder.adapter_society_business_shopping
							.setVisibility(View.GONE);
				}
			} else {
				viewHolder.adapter_society_business_ding
						.setVisibility(View.GONE);
				viewHolder.adapter_society_business_wai.setVisibility(View.GONE);
				viewHolder.adapter_society_business_shopping
						.setVisibility(View.GONE);

			}
			// 企业
			if (!StringUtil.isNull(societyBussiness.getIsEnterprise())
					&& "yes".equals(societyBussiness.getIsEnterprise())) {
				viewHolder.adapter_society_business_qiye
						.setVisibility(View.VISIBLE);
			} else {
				viewHolder.adapter_society_business_qiye
						.setVisibility(View.GONE);
			}
			viewHolder.adapter_society_bussiness_name
					.setText(societyBussiness.getTitle());
			// Scores 0 to 5 each pick a star drawable, and any other value sets no background.
			switch (societyBussiness.getCommentScore()) {// 评分等级 0-5
			case 0:
				viewHolder.bussiness_new_list_score_iv
						.setBackgroundResource(R.drawable.bussiness_list_grade0);
				break;
			case 1:
				viewHolder.bussiness_new_list_score_iv
						.setBackgroundResource(R.drawable.bussiness_list_grade1);
				break;
			case 2:
				viewHolder.bussiness_new_list_score_iv
						.setBackgroundResource(R.drawable.bussiness_list_grade2);
				break;
			case 3:
				viewHolder.bussiness_new_list_score_iv
						.setBackgroundResource(R.drawable.bussiness_list_grade3);
				break;
			case 4:
				viewHolder.bussiness_new_list_score_iv
						.setBackgroundResource(R.drawable.bussiness_list_grade4);
				break;
			case 5:
				viewHolder.bussiness_new_list_score_iv
						.setBackgroundResource(R.drawable.bussiness_list_grade5);
				break;
			default:
				break;
			}
			if (!StringUtil.isNull(societyBussiness.getAddress())) {
				viewHolder.adapter_society_bussiness_addr
						.setText(societyBussiness.getAddress());
			} else {
				viewHolder.adapter_society_bussiness_addr.setText("暂无商家地址");
			}
			viewHolder.adapter_society_bussiness_addr.setTag(position);
			// A distance is shown only when both the user's and the business's coordinates are
			// present and positive. Otherwise the icon and the text are hidden.
			if (double_lat != null && double_lng != null
					&& societyBussiness.getLat() != null
					&& societyBussiness.getLat() > 0
					&& societyBussiness.getLng() != null
					&& societyBussiness.getLng() > 0) {
				Double distance = LocationUtil.getDistatce(double_lat, double_lng,
						societyBussiness.getLat(), societyBussiness.getLng());
				// The branches treat the result as kilometres. For example, 0.3456 becomes
				// "345.60米" and 2.5 becomes "2.50千米".
				if (distance < 1) {// 小于一公里
					String mis = df.format(distance * 1000) + "";
					String distances = "" + mis + "米";
					viewHolder.adapter_society_bussiness_distance.setText(distances);
				} else {
					String distances = "" + df.format(distance) + "千米";
					viewHolder.adapter_society_bussiness_distance.setText(distances);
				}
				viewHolder.adapter_society_bussiness_new_map_icon
						.setVisibility(View.VISIBLE);
				viewHolder.adapter_society_bussiness_distance
						.setVisibility(View.VISIBLE);
			} else {
				viewHolder.adapter_society_bussiness_new_map_icon
						.setVisibility(View.GONE);
				viewHolder.adapter_society_bussiness_distance
						.setVisibility(View.GONE);
			}
			// The position is stored in each clickable view's tag so that common_listener can find
			// the item. All three views share that one listener and are told apart by view id.
			viewHolder.adapter_society_bussiness_map_ll.setTag(position);
			viewHolder.adapter_society_bussiness_map_ll
					.setOnClickListener(common_listener);

			viewHolder.adapter_society_bussiness_phone_ll.setTag(position);
			viewHolder.adapter_society_bussiness_phone_ll
					.setOnClickListener(common_listener);

			viewHolder.adapter_society_bussiness_new_list_line.setTag(position);
			viewHolder.adapter_society_bussiness_new_list_line
					.setOnClickListener(common_listener);

			return convertView;
		}
	}

	private View.OnClickListener common_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag holds the row position set in getView, and the item is looked up in the
			// adapter currently shown.
			Integer postion = (Integer) v.getTag();
			SocietyJoin bussiness = societyBussinessAdapter
					.getItem(postion).getSocietyJoin();
			
			switch (v.getId()) {
			case R.id.adapter_society_bussiness_new_list_line:// 整个框框的监听
				// Opening a row needs a grade and both coordinates. Otherwise the click only
				// writes a log line.
				if(bussiness!=null&&!StringUtil.isNull(bussiness.getGrade())&&bussiness.getLat()!=null&&bussiness.getLng()!=null){
					// For the "extreme" grade, "mendian" with a type id opens the mendian shop
					// screen and "canyin" opens the canyin shop screen. Any other type, and any
					// other grade, opens the basic info screen with "bussinessId".
					if (bussiness.getGrade().equals("extreme")) {// 地极版
						if(!StringUtil.isNull(bussiness.getZanType())&&bussiness.getZanType().equals("mendian")&&bussiness.getZanTypeId()!=null){// 地极版购物商家
							ActivityUtil.ShowMendianShopIndexActivity(context,
									bussiness.getId(),bussiness.getZanTypeId());
						}else if(!StringUtil.isNull(bussiness.getZanType())&&bussiness.getZanType().equals("canyin")){
							ActivityUtil.ShowCanyinShopIndexActivity(context,
									bussiness.getId(),bussiness.getZanTypeId());
						} else {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putInt("bussinessId", bussiness.getId());
							intent.putExtras(bundle);
							intent.setClass(context, SocietyLowBussinessInfoActivity.class);
							context.startActivity(intent);
						}
					} else {// 普通版
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putInt("bussinessId", bussiness.getId());
						intent.putExtras(bundle);
						intent.setClass(context, SocietyLowBussinessInfoActivity.class);
						context.startActivity(intent);

					}
				}else{
					Log.v("MemberCommonUsedActivity", "bussiness.getGrade or bussiness.getLat is null");
				}
				break;
			case R.id.adapter_society_bussiness_new_phone_ll:// 拨号
				// Dials only when a mobile number is present.
				if(!StringUtil.isNull(bussiness.getMobile())){
					ActivityUtil.showCallPhoneActivity(context, bussiness.getMobile());
				}
				break;
			case R.id.adapter_society_bussiness_new_map_ll:// 地图
				// The map screen needs both coordinates, and this caller always passes 1 as the
				// mode.
				if(bussiness!=null&&bussiness.getLat()!=null&&bussiness.getLng()!=null){
					ActivityUtil.showSocietyMapNavigationBusinessActivity(context, bussiness,1);
				}
				break;
			default:
				break;
			}
			
		}
	};

	/**
	 * Builds the adapter over the shared list reference. The paging listeners are attached only at
	 * this point, after a successful first load.
	 */
	private void initBusinessListView() {
		societyBussinessAdapter = new SocietyBussinessAdapter(
				friendbusinessList);
		listView.setAdapter(societyBussinessAdapter);
		initRefresh();
	}

	private void initRefresh() {
		friend_common_business_lv
				.setLoadingMoreListener(new FooterLoadingLayout.LoadingMoreListener() {
					@Override
					public void loadingMore() {
						// Skips the request while a refresh is still running, so one footer event
						// cannot start a second page load.
						if (!friend_common_business_lv.isRefreshing()) {
							loadMore();
						}
					}
				});

		friend_common_business_lv
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// Announces the end only once every page is loaded and at least 10 items
						// are shown. A single page of 7 items shows no toast.
						if (currentPage >= totalPage && friendbusinessList != null
								&& friendbusinessList.size() >= 10) {
							ToastUtil.showToast(
									context,
									getResources().getString(
											R.string.loading_finish),
									Toast.LENGTH_SHORT);
						}
					}
				});
	}

	private void loadMore() {
		// The background step returns null in three cases: when offline, when pageBean is null, or
		// when its list is null. onPostExecute then runs on the main thread.
		AsyncTask<Void, Void, List<SocietyJoinCollection>> task = new AsyncTask<Void, Void, List<SocietyJoinCollection>>() {
			@Override
			protected List<SocietyJoinCollection> doInBackground(
					Void... params) {
				List<SocietyJoinCollection> colleByGrades = null;
				if (ActivityUtil.checkNetWork(context)) {
					// The page number is raised before the query, so a failed request is undone
					// below.
					currentPage++;
					pageBean = memberCollectQueryService.queryJoinCollection(currentPage, friend_id);
					if (pageBean != null) {
						colleByGrades = pageBean.getList();
					}
				}
				return colleByGrades;
			}

			@Override
			protected void onPostExecute(
					List<SocietyJoinCollection> result) {
				// Example: currentPage 2 is raised to 3, the request fails while the network is
				// up, and the value goes back to 2 so the next attempt asks for page 3 again. When
				// offline, the increment was never made, so no rollback is needed.
				if (result == null) {
					if (ActivityUtil.checkNetWork(context)) {
						currentPage--;
						ToastUtil.showToast(
								context,
								getResources().getString(
										R.string.data_refresh_failure),
								Toast.LENGTH_SHORT);
					} else {
						ToastUtil.showToast(
								context,
								getResources().getString(
										R.string.network_failure),
								Toast.LENGTH_SHORT);
					}
					friend_common_business_lv.onRefreshComplete(currentPage, totalPage);
				} else {
					// Adds to the list the adapter already holds, and notifyDataSetChanged redraws
					// it with the new rows.
					friendbusinessList.addAll(result);
					societyBussinessAdapter.notifyDataSetChanged();
					friend_common_business_lv.onRefreshComplete(currentPage, totalPage);
					super.onPostExecute(result);
				}
			}
		};
		task.execute();
	}
	
	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);
		// Image URLs cached under this class's name are evicted from the memory cache using keys
		// of the form "className-url", and the activity is also removed from the ExitUtil
		// registry.
		List<String> urlList = CommonConstant.cacheImgUrlList.get(MemberFriendCommonUsedActivity.class.getName());
		if(urlList!=null&&urlList.size()>0){
			for(int i=0;i<urlList.size();i++){
				String uri = MemberFriendCommonUsedActivity.class.getName()+"-"+urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(uri);
			}
		}
		System.gc();
		super.onDestroy();
	}
}
