/*
 * Shows the logged-in member's collected businesses as a paged pull-to-refresh list, with
 * distance, badges and actions for each row. initLoadView first shows any cached page, then
 * fetches page 1 on a worker thread; loadCollectionbusinessHandler applies the result on the main
 * thread and saves it back to the cache. The worker threads, handlers and the loadMore task all
 * share businessCurrentPage, businessTotalPage, businessPageBean and collectionBusinessList. A
 * long press opens a confirm dialog whose positive button starts cancleCollectionRunnable, and its
 * handler then refreshes the list.
 */
package cn.welsavik.control.activity.memberCenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.control.activity.SocietyLowBussinessInfoActivity;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyJoin;
import cn.welsavik.pojo.SocietyJoinCollection;
import cn.welsavik.service.MemberCollectQueryService;
import cn.welsavik.service.impl.MemberCollectQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.CacheObjectUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.LocationUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.util.dialog.DialogListener;
import cn.welsavik.util.dialog.SimpleDialogFragment;
import cn.welsavik.zan_society.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.FooterLoadingLayout;
import com.tencent.mm.sdk.platformtools.Log;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Implements the simple dialog listener so the confirm dialog shown on long press reports its
 * buttons to onPositiveButtonClicked and onNegativeButtonClicked.
 */
public class MemberCommonUsedActivity extends BaseActivity implements
		DialogListener.ISimpleDialogListener{
	private Context context;
    private List<SocietyJoinCollection> collectionBusinessList;
	/**
	 * Page requested by the next load: reset to 1 by pull-to-refresh and onRestart, raised by
	 * loadMore and lowered again if that load fails.
	 */
	private Integer businessCurrentPage = 1;
	/**
	 * Stays 0 until a load succeeds; onLastItemVisible and onRefreshComplete compare the current
	 * page against it.
	 */
	private Integer businessTotalPage = 0;
	/**
	 * Written by the worker thread or the loadMore task, then read on the main thread by the
	 * handler that saves it to the cache.
	 */
	private PageBean businessPageBean = null;
	private TextView titleCenter;
	private LinearLayout titleLeft;
    private LinearLayout no_login_ll;  //未登录时显示的页面
    private TextView no_login_tv;
    private Button no_login_toLogin_btn;  //跳转到登录页面
	private LoadStateView loadStateView_business;
	private ListView commonBusinessListView;
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Row chosen by the last long press; cancleCollectionRunnable reads its collection id after
	 * the user confirms.
	 */
	private SocietyJoinCollection bussinesslong;
	private MemberCollectQueryService collectionService;
	private SocietyBussinessAdapter societyBussinessAdapter;
    private MemberCollectQueryService memberCollectQueryService;
    /**
     * Cache key built in initLoadView from the member id, so each member reads and writes a
     * separate cached list.
     */
    private String cache_name; //缓存名
    /**
     * Set once a cached page has been shown, so a later timed-out load keeps that list instead of
     * showing the error view.
     */
    private boolean isCached;
    /**
     * Stays null when the stored coordinate is missing or not above zero, and the adapter then
     * hides the distance and map icon.
     */
    private Double double_lat;
	private Double double_lng;
    /**
     * getLatlng runs before initLoadView so rows built from the cache already have coordinates,
     * and registerView must come before bindListener and initLoadView because both use the views
     * it looks up.
     */
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		ExitUtil.getInstance().addActivity(this);
		setContentView(R.layout.activity_member_common_used);

        tabRegisterView(this);
        changeTable("oftenuse", this);
		getLatlng();
		registerView();
		bindListener();
	    initLoadView();
	}

	/**
	 * 回收内存
	 */
	protected void onDestroy() {
		// 释放下载图片的内存
		List<String> urlList = CommonConstant.cacheImgUrlList
				.get(MemberCommonUsedActivity.class.getName());
		// Image URLs are registered under this class name, and each memory cache key is the class
		// name, "-" and the URL, so only this screen's images are freed.
		if (urlList != null && urlList.size() > 0) {
			for (int i = 0; i < urlList.size(); i++) {
				String url = MemberCommonUsedActivity.class.getName() + "-"
						+ urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		ExitUtil.getInstance().deleteActivity(this);
		System.gc();
		super.onDestroy();
	}
	/**
	 * -1 means no saved position; onStop stores the first visible row and initBusinessListView
	 * restores it only when it is above 0 and below the adapter count.
	 */
	private int lastPos=-1;
	protected void onStop() {
		lastPos=commonBusinessListView.getFirstVisiblePosition();
		super.onStop();
	}
    /**
     * Coming back to this screen, for example after logging in or leaving a detail page, reloads
     * from page 1 so the list reflects changes made elsewhere.
     */
    protected void onRestart() {
        super.onRestart();
        businessCurrentPage=1;
        initLoadView();
    }
	/**
	 * 注册组件
	 */
	private void registerView() {
		titleLeft = (LinearLayout) findViewById(R.id.title_left_ll);
		titleLeft.setVisibility(View.GONE);
		titleCenter = (TextView) findViewById(R.id.title_tv);
		titleCenter.setText("我的常用");
        no_login_ll=(LinearLayout)findViewById(R.id.no_login_ll);
        no_login_tv=(TextView)findViewById(R.id.no_login_tv);
        no_login_toLogin_btn=(Button)findViewById(R.id.no_login_toLogin_btn);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.common_business_lv);
		commonBusinessListView = mPullToRefreshListView.getRefreshableView();
		loadStateView_business = (LoadStateView) findViewById(R.id.loadStateView);

	}

	/**
	 * Reads the last saved location from the "location_title" preferences; a stored "31.2" sets
	 * the field, while "" or "0" leaves it null.
	 */
	private void getLatlng() {
		SharedPreferences preferences = context.getSharedPreferences(
				"location_title", Context.MODE_PRIVATE);
		String latStr = preferences.getString("location_lat", "").trim();
		String lngStr = preferences.getString("location_lng", "").trim();
		if (!StringUtil.isNull(latStr) && Double.parseDouble(latStr) > 0) {
			double_lat = Double.parseDouble(latStr);
		}
		if (!StringUtil.isNull(lngStr) && Double.parseDouble(lngStr) > 0) {
			double_lng = Double.parseDouble(lngStr);
		}
	}
	
	private void bindListener() {
        no_login_toLogin_btn.setOnClickListener(go_login_click_listener);
	}
	  //刷新网络数据
    private View.OnClickListener reload_tv_click_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            initLoadView();
        }
    };
    //跳转到登录页面
    private View.OnClickListener go_login_click_listener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            ActivityUtil.showLoginActivity(context);
        }
    };

	/**
	 * Not logged in shows the login prompt only. Logged in with a cached page shows it at once and
	 * refreshes it in the background. Logged in with no cache shows the loading view, or the
	 * no-network view with a retry, until the first result arrives.
	 */
	private void initLoadView() {
		//判断是否登录
        if(ActivityUtil.isLogin(context)){
			beginBaseActivityThread(MemberCommonUsedActivity.this);
			if(no_login_ll.getVisibility()==View.VISIBLE){
                no_login_ll.setVisibility(View.GONE);
            }
            // The key includes the member id, so a different member never sees another member's
            // cached list.
            cache_name="commonUseList"+CommonConstant.MEMBER_INFO.getMemId();
            PageBean pageBean= (PageBean)CacheObjectUtil.getInstance(context).readObject(cache_name);
            if (pageBean != null && pageBean.getList() != null) {
                collectionBusinessList = pageBean.getList();
                isCached = true;
                initBusinessListView();
                // The cached list is already on screen here, so the network check decides only
                // between refreshing it in the background and telling the user the refresh failed.
                if (ActivityUtil.checkNetWork(context)) {
                    mPullToRefreshListView.setRefreshing(true);
                    Thread busThread = new Thread(
                            new LoadBusinessCollectionRunnable());
                    busThread.start();
                }else{
                    ToastUtil.showToast(context,getResources().getString(R.string.data_refresh_failure),Toast.LENGTH_SHORT);
                }
            } else {
                //判断网络是否可用
                if(ActivityUtil.checkNetWork(context)){//网络是否可用
                    loadStateView_business.startLoad();
                    Thread busThread = new Thread(
                            new LoadBusinessCollectionRunnable());
                    busThread.start();
                }else{//没网络时
                    loadStateView_business.showNoIntent();
                    // The retry button runs initLoadView again, which repeats the login, cache and
                    // network checks from the start.
                    loadStateView_business.setOnNoIntentRefresh(reload_tv_click_listener);
                }
            }
        }else{//未登录
            //显示未登录页面
            no_login_tv.setText("登录之后才能够查看您的常用");
            no_login_ll.setVisibility(View.VISIBLE);
        }
		
	}


	/**
	 * getView sets each clickable view's tag to its row position, and the tag is used here to find
	 * the business behind the click.
	 */
	private View.OnClickListener common_listener = new View.OnClickListener() {

		public void onClick(View v) {
			Integer postion = (Integer) v.getTag();
			SocietyJoin bussiness = societyBussinessAdapter.getItem(postion).getSocietyJoin();
			switch (v.getId()) {
			case R.id.adapter_society_bussiness_new_list_line:
				// Opening a business needs its grade and both coordinates. Grade "extreme" with
				// zan type "mendian" and a zan type id opens the mendian shop, "canyin" opens the
				// canyin shop, and anything else, like any other grade, opens the basic info
				// screen with a "bussinessId" extra.
				if (bussiness != null && !StringUtil.isNull(bussiness.getGrade())&&bussiness.getLat()!=null&&bussiness.getLng()!=null) {
					if (bussiness.getGrade().equals("extreme")) {
						if (!StringUtil.isNull(bussiness.getZanType())
								&& bussiness.getZanType().equals("mendian")
								&& bussiness.getZanTypeId() != null) {
							ActivityUtil.ShowMendianShopIndexActivity(context,
									bussiness.getId(), bussiness.getZanTypeId());
						} else if (!StringUtil.isNull(bussiness.getZanType())
								&& bussiness.getZanType().equals("canyin")) {
							ActivityUtil.ShowCanyinShopIndexActivity(context,
									bussiness.getId(), bussiness.getZanTypeId());
						} else {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putInt("bussinessId", bussiness.getId());
							intent.putExtras(bundle);
							intent.setClass(context,
									SocietyLowBussinessInfoActivity.class);
							context.startActivity(intent);
						}
					} else {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putInt("bussinessId", bussiness.getId());
						intent.putExtras(bundle);
						intent.setClass(context,
								SocietyLowBussinessInfoActivity.class);
						context.startActivity(intent);
					}
				}else{
					Log.v("MemberCommonUsedActivity", "bussiness.getGrade or bussiness.getLat is null");
				}
				break;
			case R.id.adapter_society_bussiness_new_map_ll:
				// The map screen is opened only when both coordinates are present.
				if (bussiness != null&&bussiness.getLat()!=null&&bussiness.getLng()!=null) {
					ActivityUtil.showSocietyMapNavigationBusinessActivity(
							context, bussiness, 1);
				}
				break;
			case R.id.adapter_society_bussiness_new_phone_ll:
				if (!StringUtil.isNull(bussiness.getMobile())) {
					ActivityUtil.showCallPhoneActivity(context,
							bussiness.getMobile());
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Stores the pressed row before showing the dialog, because the dialog callback gets only the
	 * request code. Returning true consumes the long press so the row's click handler does not
	 * also run.
	 */
	private View.OnLongClickListener long_Listener = new View.OnLongClickListener() {

		public boolean onLongClick(View v) {
			Integer postion = (Integer) v.getTag();
			bussinesslong = societyBussinessAdapter.getItem(postion);
			setTheme(R.style.DefaultLightTheme);
			SimpleDialogFragment
					.createBuilder(context, getSupportFragmentManager())
					.setTitle("提示:")
					.setMessage("是否取消收藏")
					.setPositiveButtonText("确定")
					.setNegativeButtonText("取消")
					.setRequestCode(52)
					.setTag("custom-tag")
					.show();
			return true;
		}
	};

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// 52 must match the request code set in long_Listener, otherwise a confirmation does
		// nothing.
		switch (requestCode) {
		case 52:
			if (bussinesslong != null
					&& bussinesslong.getCollectionId() != null) {
				Thread thread = new Thread(new cancleCollectionRunnable());
				thread.start();
			}
			break;
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		
	}
	//取消收藏
		private class cancleCollectionRunnable implements Runnable {
			@Override
			public void run() {
				if(collectionService == null){
	    			collectionService = new MemberCollectQueryServiceImpl(context);
	    		}
				boolean flag = collectionService.cancelMemberBussinessCollection(bussinesslong.getCollectionId());
				Bundle bundle = new Bundle();
				Message message = new Message();
				if (flag) {
					bundle.putString("result", "success");
				} else {
					bundle.putString("result", "error");
				}
				message.setData(bundle);
				cancleCollectionHandler.sendMessage(message);
			}
		}

		/**
		 * 取消收藏后的界面更新
		 */
		private Handler cancleCollectionHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String result = msg.getData().getString("result");
				if (!StringUtil.isNull(result) && "success".equals(result)) {
					ToastUtil.showToast(context, "取消收藏成功！", Toast.LENGTH_SHORT);
					refresh();
				} else {
					ToastUtil.showToast(context, "取消收藏失败！", Toast.LENGTH_SHORT);
				}
			}
		};

		/**
		 * Fetches businessCurrentPage and sorts the outcome into three results: a non-empty list
		 * is "success", a page whose list is null is "error" (nothing collected), and anything
		 * else, including a null page or an empty list, is "time_out".
		 */
		private class LoadBusinessCollectionRunnable implements Runnable {
            public void run() {
            	if(memberCollectQueryService == null){
            		memberCollectQueryService = new MemberCollectQueryServiceImpl(context);
           		}
                businessPageBean=memberCollectQueryService.queryJoinCollection(businessCurrentPage,CommonConstant.MEMBER_INFO.getMemId());
    			Message message = new Message();
    			Bundle bundle = new Bundle();
				if(businessPageBean!=null&&businessPageBean.getList()!=null&&businessPageBean.getList().size()>0){
    				businessTotalPage = businessPageBean.getTotalPage();
    				// The fetched page replaces the whole list, so a refresh at page 1 drops any
    				// rows that loadMore appended earlier.
    				collectionBusinessList = businessPageBean.getList();
    				bundle.putString("result", "success");
    			}else if(businessPageBean!=null&&businessPageBean.getList()==null){
    				bundle.putString("result", "error");
    			}else{
    				bundle.putString("result","time_out");
    			}
    			message.setData(bundle);
    			loadCollectionbusinessHandler.sendMessage(message);
                
			}

		}
		/**
		 * Ends the refresh and loading states whatever the result. "success" rebuilds the list and
		 * caches the page, "error" clears the list and shows the empty-collection message, and
		 * "time_out" shows the error view only when no cached list is on screen.
		 */
		private Handler loadCollectionbusinessHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mPullToRefreshListView.onRefreshComplete(businessCurrentPage,
						businessTotalPage);
				if (loadStateView_business != null) {
					loadStateView_business.stopLoad();
				}
				String result = msg.getData().getString("result");
    			if("success".equals(result)){
    				initBusinessListView();
                    // Saves the page just shown, so the next initLoadView can display it before
                    // the network answers.
                    CacheObjectUtil.getInstance(context).saveObject(businessPageBean,cache_name);
    			}else if("error".equals(result)){
					commonBusinessListView.setAdapter(null);
    				loadStateView_business.showNoResultTwo();
    				loadStateView_business.setNoResultTwoText("您还没有收藏商家");
    			}else{
                    if(!isCached){//没有缓存时显示加载失败页面
                        loadStateView_business.showError();
                        loadStateView_business.setErrorBgColor(getResources().getColor(R.color.adapter_neighbor_exchange_card_bg));
                        loadStateView_business.setOnLoadErrorRlOnClick(reload_tv_click_listener);
                    }
			  }
			}
		};

		/**
		 * Attaches the refresh and paging listeners, then builds a new adapter over the current
		 * list. Restoring lastPos must happen after setAdapter, because the check needs the new
		 * count.
		 */
		private void initBusinessListView() {
			changeBussinessListView();
			commonBusinessListView.setVisibility(View.VISIBLE);
            societyBussinessAdapter = new SocietyBussinessAdapter(context, collectionBusinessList);
			commonBusinessListView.setAdapter(societyBussinessAdapter);
			if (lastPos > 0
					&& commonBusinessListView.getAdapter() != null
					&& lastPos < commonBusinessListView.getAdapter()
							.getCount()) {
				commonBusinessListView.setSelection(lastPos);
			}
			commonBusinessListView.setEmptyView(loadStateView_business);
		}

		/**
		 * Puts the list into its refreshing state after a collection is cancelled.
		 */
		protected void refresh() {
			mPullToRefreshListView.setRefreshing(true);
		}



		/**
		 * Keeps the list reference it was built with, so loadMore's addAll on the activity list
		 * appears after notifyDataSetChanged as long as both still refer to the same list.
		 */
		private class SocietyBussinessAdapter extends BaseAdapter {
			private LayoutInflater inflater;
			private Context context;
			private List<SocietyJoinCollection> collectionBusinessList;
			/**
			 * Formats distances with two decimals, for example 345.6 becomes "345.60".
			 */
			DecimalFormat df = new DecimalFormat("0.00");

			public SocietyBussinessAdapter(Context context,List<SocietyJoinCollection> collectionBusinessList) {
				inflater = LayoutInflater.from(context);
				this.context = context;
				this.collectionBusinessList = collectionBusinessList;
			}



			/**
			 * Returns 0 for a null or empty list, so the ListView shows its empty view instead of
			 * failing.
			 */
			public int getCount() {
				return collectionBusinessList != null
						&& collectionBusinessList.size() > 0 ? collectionBusinessList
						.size() : 0;
			}

			public SocietyJoinCollection getItem(int position) {
				return collectionBusinessList != null
						&& collectionBusinessList.size() > 0 ? collectionBusinessList
						.get(position) : null;
			}

			public long getItemId(int position) {
				return collectionBusinessList != null
						&& collectionBusinessList.size() > 0 ? collectionBusinessList
						.get(position).getSocietyJoin().getId() : 0;
			}

			/**
			 * Reuses the row view through ViewHolder. Every badge and the distance are set on
			 * every path because a recycled row otherwise keeps the previous business's
			 * visibility.
			 */
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder = null;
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
					viewHolder.adapter_society_business_ding = (ImageView) convertView.findViewById(R.id.adapter_society_business_ding);
					viewHolder.adapter_society_business_wai = (ImageView) convertView.findViewById(R.id.adapter_society_business_wai);
					viewHolder.adapter_society_business_shopping = (ImageView) convertView.findViewById(R.id.adapter_society_business_shopping);
					viewHolder.adapter_society_business_qiye = (ImageView) convertView.findViewById(R.id.adapter_society_business_qiye);
					viewHolder.bussiness_new_list_score_iv=(ImageView)convertView.findViewById(R.id.bussiness_new_list_score_iv);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				SocietyJoinCollection collectionBussiess = collectionBusinessList.get(position);
				SocietyJoin societyBussiness = collectionBussiess.getSocietyJoin();
				if(!StringUtil.isNull(societyBussiness.getZanType())){
					if ("mendian".equals(societyBussiness.getZanType())) {
						viewHolder.adapter_society_business_ding.setVisibility(View.GONE);
						viewHolder.adapter_society_business_wai.setVisibility(View.GONE);
						viewHolder.adapter_society_business_shopping.setVisibility(View.VISIBLE);
					} else if ("canyin".equals(societyBussiness.getZanType())) {
						// bussinessModel is a comma-separated list: "takeaway" shows the takeaway
						// badge and "compartment" shows the booking badge, so
						// "takeaway,compartment" shows both. The badges are hidden first so that
						// values not in the list stay hidden.
						if (!StringUtil.isNull(societyBussiness.getBussinessModel())) {
							viewHolder.adapter_society_business_ding.setVisibility(View.GONE);
							viewHolder.adapter_society_business_wai.setVisibility(View.GONE);
							viewHolder.adapter_society_business_shopping.setVisibility(View.GONE);
							String[] mode = societyBussiness.getBussinessModel().split(",");
							for (int i = 0; i < mode.length; i++) {
								if ("takeaway".equals(mode[i])) {
									viewHolder.adapter_society_business_wai.setVisibility(View.VISIBLE);
								}
								if ("compartment".equals(mode[i])) {
									viewHolder.adapter_society_business_ding.setVisibility(View.VISIBLE);
								}
							}
						} else {
							viewHolder.adapter_society_business_ding.setVisibility(View.GONE);
							viewHolder.adapter_society_business_wai.setVisibility(View.GONE);
							viewHolder.adapter_society_business_shopping.setVisibility(View.GONE);
						}
					} else {
						viewHolder.adapter_society_business_ding.setVisibility(View.GONE);
						viewHolder.adapter_society_business_wai.setVisibility(View.GONE);
						viewHolder.adapter_society_business_shopping.setVisibility(View.GONE);
					}
				}else{
					viewHolder.adapter_society_business_ding.setVisibility(View.GONE);
					viewHolder.adapter_society_business_wai.setVisibility(View.GONE);
					viewHolder.adapter_society_business_shopping.setVisibility(View.GONE);
				}
				if (!StringUtil.isNull(societyBussiness.getIsEnterprise())
						&& "yes".equals(societyBussiness.getIsEnterprise())) {
					viewHolder.adapter_society_business_qiye.setVisibility(View.VISIBLE);
				} else {
					viewHolder.adapter_society_business_qiye.setVisibility(View.GONE);
				}
				viewHolder.adapter_society_bussiness_name.setText(societyBussiness.getTitle());
				// Scores 0 to 5 each pick a grade image; any other value leaves the background
				// unchanged, which on a recycled row is the previous row's image.
				switch (societyBussiness.getCommentScore()) {
				case 0:
					viewHolder.bussiness_new_list_score_iv.setBackgroundResource(R.drawable.bussiness_list_grade0);
					break;
				case 1:
					viewHolder.bussiness_new_list_score_iv.setBackgroundResource(R.drawable.bussiness_list_grade1);
					break;
				case 2:
					viewHolder.bussiness_new_list_score_iv.setBackgroundResource(R.drawable.bussiness_list_grade2);
					break;
				case 3:
					viewHolder.bussiness_new_list_score_iv.setBackgroundResource(R.drawable.bussiness_list_grade3);
					break;
				case 4:
					viewHolder.bussiness_new_list_score_iv.setBackgroundResource(R.drawable.bussiness_list_grade4);
					break;
				case 5:
					viewHolder.bussiness_new_list_score_iv.setBackgroundResource(R.drawable.bussiness_list_grade5);
					break;
				default:
					break;
				}
				if (!StringUtil.isNull(societyBussiness.getAddress())) {
					viewHolder.adapter_society_bussiness_addr
							.setText(societyBussiness.getAddress());
				} else {
					viewHolder.adapter_society_bussiness_addr
							.setText("暂无商家地址");
				}
				viewHolder.adapter_society_bussiness_addr.setTag(position);

				// Distance is shown only when the user's coordinates are known and the business
				// has positive latitude and longitude.
				if (double_lat != null && double_lng != null
						&& societyBussiness.getLat() != null
						&& societyBussiness.getLat() > 0
						&& societyBussiness.getLng() != null
						&& societyBussiness.getLng() > 0) {
					Double distance = LocationUtil.getDistatce(double_lat,
							double_lng, societyBussiness.getLat(),
							societyBussiness.getLng());
					// The distance is treated as kilometres. Under 1 it is shown in 米 after
					// multiplying by 1000, so 0.3456 becomes "345.60米"; otherwise 2.5 becomes
					// "2.50千米".
					if (distance < 1) {
						String str = String
								.valueOf(df.format(distance * 1000)) + "米";
						viewHolder.adapter_society_bussiness_distance
								.setText(str);
					} else {
						String str = String.valueOf(df.format(distance))
								+ "千米";
						viewHolder.adapter_society_bussiness_distance
								.setText(str);
					}
					viewHolder.adapter_society_bussiness_new_map_icon
							.setVisibility(View.VISIBLE);
					viewHolder.adapter_society_bussiness_distance.setVisibility(View.VISIBLE);
				} else {
					viewHolder.adapter_society_bussiness_new_map_icon
							.setVisibility(View.GONE);
					viewHolder.adapter_society_bussiness_distance.setVisibility(View.GONE);
				}
				// The position tags let common_listener and long_Listener look up the row's item
				// in the adapter.
				viewHolder.adapter_society_bussiness_map_ll.setTag(position);
				viewHolder.adapter_society_bussiness_map_ll
						.setOnClickListener(common_listener);
				viewHolder.adapter_society_bussiness_phone_ll.setTag(position);
				viewHolder.adapter_society_bussiness_phone_ll
						.setOnClickListener(common_listener);
				viewHolder.adapter_society_bussiness_new_list_line
						.setTag(position);
				viewHolder.adapter_society_bussiness_new_list_line
						.setOnClickListener(common_listener);
				viewHolder.adapter_society_bussiness_new_list_line
						.setTag(position);
				viewHolder.adapter_society_bussiness_new_list_line
						.setOnLongClickListener(long_Listener);
				return convertView;
			}

			/**
			 * Holds the row's child views so getView looks them up only when a row is first
			 * inflated.
			 */
			class ViewHolder {
				private TextView adapter_society_bussiness_name;
				private TextView adapter_society_bussiness_addr;
				private TextView adapter_society_bussiness_browse;
				private TextView adapter_society_bussiness_distance;
				private ImageView adapter_society_bussiness_new_map_icon;
				private LinearLayout adapter_society_bussiness_map_ll;
				private LinearLayout adapter_society_bussiness_phone_ll;
				private LinearLayout adapter_society_bussiness_new_list_line;
				private ImageView adapter_society_business_ding;
				private ImageView adapter_society_business_wai;
				private ImageView adapter_society_business_shopping;
				private ImageView adapter_society_business_qiye;
				private ImageView bussiness_new_list_score_iv;
			}
		}



		/**
		 * Sets up the list's paging and refresh behaviour. Loading more starts only while no
		 * refresh is running, so a page-1 reload and a next-page load never run at the same time.
		 */
		private void changeBussinessListView() {
			mPullToRefreshListView
					.setLoadingMoreListener(new FooterLoadingLayout.LoadingMoreListener() {
						public void loadingMore() {
							if (!mPullToRefreshListView.isRefreshing()) {
								loadMore();
							}
						}
					});
			// Set a listener to be invoked when the list should be refreshed.
			mPullToRefreshListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
						public void onRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// Refresh always restarts at page 1, and the label shows when it last
							// ran.
							businessCurrentPage = 1;
							String label = DateUtils.formatDateTime(
									getApplicationContext(),
									System.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME
											| DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);
	    	            	Thread busThread = new Thread(new LoadBusinessCollectionRunnable());
	                        busThread.start();
						}
					});

			// 查看底部
			mPullToRefreshListView
					.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
						public void onLastItemVisible() {
							// With page 3 of 3 loaded (3 >= 3) this shows the no-more-data toast;
							// it also shows while the total is still 0.
							if (businessCurrentPage  >= businessTotalPage ) {
								Toast.makeText(getApplicationContext(),
										"已无更多数据", Toast.LENGTH_SHORT).show();
							}
						}
					});
		}

		/**
		 * 加载更多列表
		 */
		private void loadMore() {
			new AsyncTask<Void, Void, List<SocietyJoinCollection>>() {
				protected List<SocietyJoinCollection> doInBackground(Void... params) {
					if (memberCollectQueryService == null) {
						memberCollectQueryService = new MemberCollectQueryServiceImpl(context);
					}
					// Raised before the request so the service receives the new page number.
					businessCurrentPage = businessCurrentPage + 1;
					businessPageBean = memberCollectQueryService
							.queryJoinCollection(businessCurrentPage,
									CommonConstant.MEMBER_INFO.getMemId());
					return (businessPageBean != null
							&& businessPageBean.getList() != null && businessPageBean
							.getList().size() > 0) ? businessPageBean.getList()
							: null;
				}

				protected void onPostExecute(List<SocietyJoinCollection> result) {
					if (result == null) {
						businessCurrentPage = businessCurrentPage - 1;
						ToastUtil.showToast(context, getResources()
								.getString(R.string.load_more_failure),
								Toast.LENGTH_LONG);
					} else {
						// Appends to the existing rows rather than replacing them, then tells the
						// adapter to redraw.
						collectionBusinessList.addAll(result);
						societyBussinessAdapter.notifyDataSetChanged();
					}
					mPullToRefreshListView.onRefreshComplete(
							businessCurrentPage, businessTotalPage);
				}
			}.execute();
		}

}
