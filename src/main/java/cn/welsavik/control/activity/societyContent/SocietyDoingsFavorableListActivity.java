/*
 * Lists the favorable activities of one business, fetched page by page through
 * FavorableMerchantService and shown in a pull-to-refresh list. initLoadView first reads the last
 * saved PageBean from CacheObjectUtil under a key specific to the business. If it holds rows, they
 * are shown at once and refreshed in the background; otherwise a full loading view is shown.
 * GetFavorableMerchantRunnable loads page 1, both for the first load and for pull-down refresh. It
 * reports through getFavorableMerchantHandler, which refills merchantList and writes the page back
 * to the cache. loadMore appends later pages with an AsyncTask. currentPage, totalPage, pageBean
 * and merchantList are shared by these paths and the UI thread. Tapping a row opens
 * SocietyDoingsFavorableInfoActivity with that row's id.
 */
package cn.welsavik.control.activity.societyContent;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.control.adapter.FavorableMerchantAdapter;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.FavorableMerchant;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.service.FavorableMerchantService;
import cn.welsavik.service.impl.FavorableMerchantServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.CacheObjectUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.FooterLoadingLayout;

import java.util.ArrayList;
import java.util.List;

public class SocietyDoingsFavorableListActivity extends BaseActivity {
	
	private Context context;
	private LinearLayout society_doings_favorable_back; 		   // 返回键
	private TextView society_doings_favorable_title; 			   // 标题
	private Button noLoginBtn;									   // 无登录信息提示控件中的“去登录”按钮
	private TextView noLoginTv; 								   // 无登录信息提示控件中的描述文本
	private View noLoginLl;                      				   // 无登录信息提示控件
	private LoadStateView loadStateView; 						   // 提示语控件
	private PullToRefreshListView mPullToRefreshListView; 		   // 上拉、下拉刷新ListView控件
	private ListView merchant_listView;							   // 商家列表
	/**
	 * The adapter keeps this exact list, so every update clears and refills it in place instead of
	 * replacing it. That way notifyDataSetChanged sees the new rows.
	 */
	private List<FavorableMerchant> merchantList = new ArrayList<FavorableMerchant>();  // 商家列表集合
	private FavorableMerchantAdapter fmAdapter; 	 // 商家适配器
	/**
	 * Compared with totalPage when the last row becomes visible; for example, currentPage 3 with
	 * totalPage 3 shows the "no more data" toast.
	 */
	private Integer currentPage = 1;				 // 设置当前页的初始值为第一页
	private Integer totalPage = 0;					 // 设置总页数的初始值
	private PageBean pageBean = null;			     // 声明PageBean对象用于接收后台封装的page对象
	private String cachePath;						 // 商家全路径地址
	/**
	 * Decides whether a failed load takes over the screen with LoadStateView or only shows a
	 * toast, which keeps the cached rows visible.
	 */
	private boolean isExistCache = false;            // 缓存中是否存在数据；如果存在，则为true；反之，则为false
	private Integer businessId;						 // 商家ID
	/**
	 * Set by the login and housing-selection listeners just before they leave this screen, and
	 * cleared in onRestart.
	 */
	private String activityFlag = null;				 // 返回标志
	
	/**
	 * “去登录”按钮的点击事件
	 */
	private View.OnClickListener noLogin_btn_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			activityFlag = "login";
			ActivityUtil.showLoginActivity(context);
		}
	};
	
	/**
	 * “选择小区”按钮的点击事件
	 */
	private View.OnClickListener noHousing_btn_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			activityFlag = "selectHousing";
			Intent intent = new Intent(context, SocietyCheckSelectHousingActivity.class);
			Bundle bundle = new Bundle();
			// The housing screen is opened with backType "optional".
			bundle.putString("backType", "optional");
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_society_doings_favorable_list);
		context = this;
		ExitUtil.getInstance().addActivity(this);
		registerView();
		bindListener();
		// Must run before initLoadView, since both the cache key and the query use businessId.
		getIntentValue();
		initLoadView();
	}
	
	/**
	 * 重写Activity生命周期方法--onRestart
	 */
	@Override
	protected void onRestart() {
		// 获取活动的返回标志
		if(!StringUtil.isNull(activityFlag) && "login".equals(activityFlag)) {
			// Either flag value is simply reset to null on return; no reload is triggered from
			// here.
			activityFlag = null;
		} else if (!StringUtil.isNull(activityFlag) && "selectHousing".equals(activityFlag)) {
			activityFlag = null;
		}
		super.onRestart();
	}
	
	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);
		// 需要移除图像在内存中的缓存
		List<String> urlList = CommonConstant.cacheImgUrlList.get(SocietyDoingsFavorableListActivity.class.getName());
		if(urlList != null && urlList.size() > 0) {
			for(int i=0; i<urlList.size(); i++) {
				// The key format matches the one used when images were cached: class name, "-",
				// URL.
				String url = SocietyDoingsFavorableListActivity.class.getName() + "-" + urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		System.gc();
		super.onDestroy();
	}
	
	private void registerView() {
		// 获取标题控件
		this.society_doings_favorable_back = (LinearLayout) findViewById(R.id.title_left_ll);
		this.society_doings_favorable_title = (TextView)findViewById(R.id.title_tv);
		this.society_doings_favorable_title.setText("优惠活动");
		this.mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.activity_society_doings_favorate_merchant_list);
		// Item clicks and the adapter are attached to this inner ListView rather than to the
		// pull-to-refresh wrapper.
		this.merchant_listView = mPullToRefreshListView.getRefreshableView();
		this.loadStateView = (LoadStateView)findViewById(R.id.loadStateView);
		this.noLoginLl = findViewById(R.id.no_login_ll);
		this.noLoginTv = (TextView)findViewById(R.id.no_login_tv);
		this.noLoginBtn = (Button)findViewById(R.id.no_login_toLogin_btn);
	}
	
	private void bindListener() {
		// 返回按钮的监听事件
		this.society_doings_favorable_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
			}
		});
		merchant_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				// The position counts the pull-to-refresh header at index 0, so the first data row
				// (position 1) maps to merchantList index 0.
				FavorableMerchant favorableMerchant = merchantList.get(position-1);
				Bundle bundle = new Bundle();
				// Sent through putExtras, which matches the detail screen reading
				// getExtras().getInt("activityId").
				bundle.putInt("activityId", favorableMerchant.getId());
				Intent intent = new Intent(context, SocietyDoingsFavorableInfoActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// Wires pull-down refresh, load-more and the last-item check onto the list.
		changeListView();
	}
	
	/**
	 * 获取上一个Activity的传值【主要是商家ID值】
	 */
	private void getIntentValue() {
		Intent intent = getIntent();
		// The caller must put a Bundle under the key "bundle"; getInt gives 0 when "businessId" is
		// missing.
		Bundle bundle = intent.getBundleExtra("bundle");
		this.businessId = bundle.getInt("businessId");
	}
	
	/**
	 * 初始化加载页面
	 */
	private void initLoadView() {
		mPullToRefreshListView.setVisibility(View.VISIBLE);
		noLoginLl.setVisibility(View.GONE);
		// 开启线程执行页面的加载
		cachePath = businessId + "SocietyDoingsFavorableListActivity";
		pageBean = (PageBean)CacheObjectUtil.getInstance(context).readObject(cachePath);
		// A cached PageBean counts only if its list holds at least one row.
		if(pageBean != null && pageBean.getList() != null && pageBean.getList().size() > 0) {
			isExistCache = true;
			totalPage = pageBean.getTotalPage();
			if(this.merchantList == null) {
				merchantList = pageBean.getList();
			} else {
				merchantList.clear();
				merchantList.addAll(pageBean.getList());
			}
			setOrUpdateAdapter();
			if(ActivityUtil.checkNetWork(context)) {
				// The header spinner stands in for the full loading view because the cached rows
				// are already on screen.
				mPullToRefreshListView.setRefreshing(true);
				new Thread(new GetFavorableMerchantRunnable()).start();
			} else {
				// Offline with a cache, only a toast is shown and the cached rows stay.
				ToastUtil.showToast(context, getString(R.string.network_failure), Toast.LENGTH_SHORT);
			}
		} else {
			isExistCache = false;
			if(ActivityUtil.checkNetWork(context)) {
				loadStateView.startLoad();
				new Thread(new GetFavorableMerchantRunnable()).start();
			} else {				
				// Offline with no cache, the no-network view is shown, and its refresh button
				// reruns initLoadView.
				showNoInternet();
			}
		}
	}
	
	/**
	 * 无网络（无连接、无数据）的情况下显示脚本操作
	 */
	private void showNoInternet() {
		loadStateView.showNoIntent();
		loadStateView.setNoInterntBgColor(this.getResources().getColor(R.color.activity_society_list_bg));
		loadStateView.setOnNoIntentRefresh(reload_tv_click_listener);
	}
	
	/**
	 * 加载“重新加载”按钮的点击事件
	 */
	private View.OnClickListener reload_tv_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Rerunning initLoadView also re-reads the cache, so a page saved in the meantime is
			// shown first.
			initLoadView();
		}
	};
	
	/**
	 * 获取在Handle中发布消息--GetFavorableMerchantHandle
	 */
	private Handler getFavorableMerchantHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Called before the switch so the header or footer stops spinning whatever the
			// outcome; the page counts let the footer know where paging stands.
			mPullToRefreshListView.onRefreshComplete(currentPage, totalPage);
			switch (msg.what) {
			// Case 0 carries page 1's rows in msg.obj.
			case 0:
				@SuppressWarnings("unchecked")
				List<FavorableMerchant> list = (List<FavorableMerchant>) msg.obj;
				if(merchantList == null) {
					merchantList = list;
				} else {
					merchantList.clear();
					merchantList.addAll(list);
				}
				// With a cache, no full loading view was started, so there is nothing to stop.
				if(!isExistCache) {					
					loadStateView.stopLoad();
				}
				setOrUpdateAdapter();
				// pageBean holds the page just fetched, so the next initLoadView shows it straight
				// away.
				CacheObjectUtil.getInstance(context).saveObject(pageBean, cachePath);
				break;
			// Case 1 means a PageBean arrived with a null list. The empty page is still cached,
			// and initLoadView later treats it as no cache because its list is null.
			case 1:
				loadStateView.stopLoad();
				loadStateView.showNoResultTwo();
				loadStateView.setNoResultTwoText("该商家暂无活动！");
				CacheObjectUtil.getInstance(context).saveObject(pageBean, cachePath);
				merchant_listView.setAdapter(null);
				break;
			case 2:
				// Case 2 covers a null PageBean and also a non-null empty list, because the
				// runnable's middle branch only tests list == null.
				if(!isExistCache) {
					loadStateView.stopLoad();
					loadStateView.showError();
					loadStateView.setErrorBgColor(
							getResources().getColor(R.color.activity_society_list_bg));
					loadStateView.setOnLoadErrorRlOnClick(reload_tv_click_listener);        
				} else {
					ToastUtil.showToast(context, getResources().getString(R.string.data_refresh_failure), Toast.LENGTH_SHORT);
				}
				break;
			default:
				break;
			}                                                      
		};                                                                           
	};
	
	/**
	 * 非UI线程内部类--GetFavorableMerchantRunnable，查询商家列表信息
	 */
	class GetFavorableMerchantRunnable implements Runnable {
		@Override
		public void run() {
			FavorableMerchantService favorableMerchantService = new FavorableMerchantServiceImpl();
			// Paging is reset, so both the first load and a pull-down refresh start again from
			// page 1.
			currentPage = 1;        
			totalPage = 0;
			pageBean = favorableMerchantService.getFavorableMerchantInfo(context, currentPage, null, businessId, null);
			if(pageBean != null && pageBean.getList() != null && pageBean.getList().size() > 0) {
				// totalPage is updated only when rows came back; otherwise it stays at the 0 just
				// set.
				totalPage = pageBean.getTotalPage();
				getFavorableMerchantHandler.obtainMessage(0, pageBean.getList()).sendToTarget();
			} else if(pageBean != null && pageBean.getList() == null) {
				getFavorableMerchantHandler.sendEmptyMessage(1);
			} else {
				getFavorableMerchantHandler.sendEmptyMessage(2);
			}
		}
	}
	
	/**
     * 设置／更新Adapter--setOrUpdateAdapter
     */
    private void setOrUpdateAdapter() {//set adapter
		// The adapter is created once around merchantList; later calls only notify it of the
		// refilled list.
		if(fmAdapter == null) {
			// 初始化适配器
			fmAdapter = new FavorableMerchantAdapter(this, merchantList);
			merchant_listView.setAdapter(fmAdapter);
		} else {                                                              
			fmAdapter.notifyDataSetChanged();
		}
	}
    
    private void changeListView() {
		this.mPullToRefreshListView
				.setLoadingMoreListener(new FooterLoadingLayout.LoadingMoreListener() {

					// Load-more starts only when no pull-down refresh is in progress.
					@Override
					public void loadingMore() {
						// 防止频繁触发
						if (!mPullToRefreshListView.isRefreshing()) {
							// 异步加載更多
							loadMore();
						}
					}
				});
		// Set a listener to be invoked when the list should be refreshed.
		this.mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The header label shows the current date and time in abbreviated form.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// 更新下拉刷新頭部
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// 開啟線程更新數據
						Thread thread = new Thread(new GetFavorableMerchantRunnable());
						thread.start();
					}
				});
		this.mPullToRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// This listener only shows a message; fetching the next page is left to
						// the load-more listener.
						if (currentPage >= totalPage) {
							Toast.makeText(
									SocietyDoingsFavorableListActivity.this
											.getApplicationContext(),
									"已无更多数据", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
    
    private void loadMore() {
		new AsyncTask<Void, Void, List<FavorableMerchant>>() {
			@Override
			protected List<FavorableMerchant> doInBackground(
					Void... params) {
				// currentPage advances before the request, so page n+1 is asked for, and
				// onPostExecute undoes the step if nothing came back. For example, a failed page 2
				// sets currentPage back to 1.
				currentPage++;
				FavorableMerchantService favorableMerchantService = new FavorableMerchantServiceImpl();
				// Overwrites the shared pageBean with the later page; this path does not write the
				// cache.
				pageBean = favorableMerchantService.getFavorableMerchantInfo(context, currentPage, null, businessId, null);
				return pageBean != null && pageBean.getList() != null && pageBean.getList().size() > 0 ? pageBean
						.getList() : null;
			}

			@Override
			protected void onPostExecute(List<FavorableMerchant> result) {
				// A null result stands for a failed request and also for a page with no rows.
				if (result == null) {
					currentPage--;
					ToastUtil.showToast(context,getResources().getString(R.string.load_more_failure), Toast.LENGTH_LONG);
				} else {
					// Rows are appended to the list the adapter already holds, after those already
					// shown.
					merchantList.addAll(result);
					fmAdapter.notifyDataSetChanged();
				}
				// 当调用onRefreshComplete()方法时需要告知当前页和总页
				mPullToRefreshListView.onRefreshComplete(currentPage,
						totalPage);
			}

		}.execute();
	}

}
