/*
 * Shows the signed-in member's neighbourhood activity list. Page 1 comes from a local cache first
 * and is then reloaded in the background, and later pages are appended on demand. onCreate finds
 * the views, binds the listeners and calls requestData. requestData checks login and residence,
 * then either shows a prompt panel or starts QuerySocietyDoingsThread. That thread posts a
 * success, error or timeout result to QuerySocietyDoingsHandle, which updates the shared list on
 * the main thread and writes the cache. loadMore and the query thread share currentPage,
 * totalPage, pageBean and eventQueryService.
 */
package cn.welsavik.control.activity.societyContent;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyInfoActivity;
import cn.welsavik.service.SocietyEventQueryService;
import cn.welsavik.service.impl.SocietyEventQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.CacheObjectUtil;
import cn.welsavik.util.DateUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.FooterLoadingLayout;

import java.util.List;

/*******************************************************
 * @功能描述(Description)：小区活动列表
 *******************************************************/
public class SocietyDoingsListActivity extends BaseActivity {

	/**
	 * Pull-to-refresh wrapper. activity_doings_list is the plain ListView inside it, and the
	 * adapter and item listener are attached to that inner view.
	 */
	private PullToRefreshListView mPullToRefreshListView;
	private ListView activity_doings_list;
	private LinearLayout title_left_ll;
	private TextView title_tv;
	private LoadStateView loadStateView;
	private Context doing_context;
	//缓存相关对象
	private PageBean pageBean;
	/**
	 * Cache key made by appending the class name to the member id, for example member 12 gives
	 * "12SocietyDoingsListActivity". It is set in requestData before any query starts, and the
	 * handler saves under the same key.
	 */
	private String cachePath;
	/**
	 * True when cached rows were shown. The handler then reports a failed reload only with a toast
	 * instead of replacing the list with a state view.
	 */
	private boolean isExitCache;
	//页码
	private int currentPage = 1;
	/**
	 * Compared with currentPage by the last-item listener and passed to onRefreshComplete.
	 */
	private int totalPage = 0;//总页数
	//小区活动数据———————————————————————————————————————————————————————————————————————————————————————————
	private List<SocietyInfoActivity> infoActivitiesList;//原始数据
	/**
	 * Created lazily by whichever background path runs first.
	 */
	private SocietyEventQueryService eventQueryService;//小区管理相关
	//小区活动数据———————————————————————————————————————————————————————————————————————————————————————————
	private View noLoginLl;
	private TextView noLoginTv;
	private Button noLoginBtn;
	private LinearLayout title_right_ll;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; Android rejects window features requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_society_doings_list);
		doing_context=this;
		//添加Activity到容器中
		ExitUtil.getInstance().addActivity(this);
		registerView();
		initializePage();
		//绑定监听器
		bindListener();
		// Runs last because it uses the views found and the listeners bound by the three calls
		// above.
		requestData();
	}
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
	}
	/**
	 * 注册控件
	 */
	private void registerView(){
		title_tv=(TextView)findViewById(R.id.title_tv);
		title_left_ll=(LinearLayout)findViewById(R.id.title_left_ll);
		title_right_ll=(LinearLayout)findViewById(R.id.title_right_ll);
		mPullToRefreshListView=(PullToRefreshListView)findViewById(R.id.activity_doings_list);
		activity_doings_list=mPullToRefreshListView.getRefreshableView();
		loadStateView=(LoadStateView)findViewById(R.id.loadStateView);
		noLoginLl=findViewById(R.id.no_login_ll);
		noLoginTv=(TextView)findViewById(R.id.no_login_tv);
		noLoginBtn=(Button)findViewById(R.id.no_login_toLogin_btn);
	}
	/**
	 * 页面初始化
	 */
	private void initializePage() {
		title_tv.setText("小区活动");
		title_left_ll.setVisibility(View.VISIBLE);
		title_right_ll.setVisibility(View.GONE);
	}
	/**
	 * 绑定监听器
	 */
	private void bindListener() {
		title_left_ll.setOnClickListener(title_left_listener);
		activity_doings_list.setOnItemClickListener(activity_doings_list_listener);
		changeListView();
	}
	/**
	 * 请求数据
	 */
	private void requestData(){
		// Three outcomes: not logged in, logged in without a residence, or logged in with a
		// residence, which is the only case that loads data.
		if(ActivityUtil.isLogin(doing_context)){//登录过
			if (ActivityUtil.isSettledHousing()) {//已入住小区
				mPullToRefreshListView.setVisibility(View.VISIBLE);
				noLoginLl.setVisibility(View.GONE);
				//从缓存中读取信息数据——————————————————————————————————————————————————————————————————————————————
				cachePath=CommonConstant.MEMBER_INFO.getMemId()+"SocietyDoingsListActivity";
				pageBean=(PageBean) CacheObjectUtil.getInstance(doing_context).readObject(cachePath);
				// A cached page with an empty list counts as no cache, so the loading view is used
				// instead.
				if (pageBean!=null && pageBean.getList()!=null && pageBean.getList().size()>0) {
					isExitCache=true;
					totalPage=pageBean.getTotalPage();
					// Same rule as the query handler: refill the existing list in place so an
					// adapter already bound to it sees the cached rows.
					if (infoActivitiesList==null) {
						infoActivitiesList=pageBean.getList();
					}else{
						infoActivitiesList.clear();
						infoActivitiesList.addAll(pageBean.getList());
					}
					//显示缓存数据
					initListView();
					//无网络时仅做提示
					if (!ActivityUtil.checkNetWork(doing_context)) {
						ToastUtil.showToast(doing_context, getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
					}else {
						// Shows the refreshing header over the cached rows while the thread
						// reloads page 1.
						mPullToRefreshListView.setRefreshing(true);//加载最新数据
						new Thread(new QuerySocietyDoingsThread()).start();
					}
				}else {//无缓存数据
					isExitCache=false;
					//从网络请求数据
					if (ActivityUtil.checkNetWork(doing_context)) {
						// The full-screen loading view covers the screen because there are no rows
						// to show yet; the handler stops it.
						loadStateView.startLoad();
						new Thread(new QuerySocietyDoingsThread()).start();
					}else {//无网络，显示无网络界面
						showNoInternet();
					}
				}
			}else {
				// The list is hidden and the prompt panel's button leads to residence selection
				// instead of login.
				mPullToRefreshListView.setVisibility(View.GONE);
				noLoginLl.setVisibility(View.VISIBLE);
				noLoginTv.setText("\u5f88\u62b1\u6b49\uff0c\u60a8\u8fd8\u672a\u5165\u4f4f\u5c0f\u533a\uff0c\u4e0d\u80fd\u67e5\u770b\u5c0f\u533a\u6d3b\u52a8\u4fe1\u606f!");
				noLoginBtn.setText("\u5165\u4f4f\u5c0f\u533a");
				// The text size is smaller than the 16f used in the login branch.
				noLoginBtn.setTextSize(14f);
				noLoginBtn.setOnClickListener(noHousing_btn_click_listener);
			}
		}else {//还没登录
			mPullToRefreshListView.setVisibility(View.GONE);
			noLoginLl.setVisibility(View.VISIBLE);
			noLoginTv.setText("\u767b\u5f55\u4e4b\u540e\u624d\u80fd\u591f\u67e5\u770b\u5c0f\u533a\u6d3b\u52a8\u4fe1\u606f\uff01");
			noLoginBtn.setText("\u767b\u5f55");
			noLoginBtn.setTextSize(16f);
			noLoginBtn.setOnClickListener(noLogin_btn_click_listener);
		}
	}
	/**
	 * @Description：显示无网络界面
	 */
	private void showNoInternet(){
		// Refresh reruns requestData, so login, cache and network are all checked again.
		loadStateView.showNoIntent();
		loadStateView.setOnNoIntentRefresh(reload_tv_click_listener);//点击“刷新”操作
	}
	/**
	 * @Description：显示请求超时界面
	 */
	private void showNoIntent(){
		// Used for the timeout result; shows the load-error view with the same reload action.
		loadStateView.showError();
		loadStateView.setOnLoadErrorRlOnClick(reload_tv_click_listener);
	}
	/**
	 * @Description：显示无结果
	 */
	private void showNoresult(){
		loadStateView.showNoResultTwo();
		loadStateView.setNoResultTwoText("\u60a8\u6240\u5728\u7684\u5c0f\u533a\u6682\u65f6\u6ca1\u6709\u6d3b\u52a8\u4fe1\u606f");
	}
	/**
	 * @Description：设置下拉刷新与加载更多监听
	 */
	private void changeListView(){
		//设置加载更多监听器
		mPullToRefreshListView.setLoadingMoreListener(new FooterLoadingLayout.LoadingMoreListener() {
			@Override
			public void loadingMore() {
				// Skipped during a pull-down refresh, because the query thread is resetting
				// currentPage to 1 at that time.
				if (!mPullToRefreshListView.isRefreshing()) {//不处于下拉刷新状态
					loadMore();
				}
			}
		});
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The label is the current date and time in abbreviated form.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull-down refresh always reloads from page 1 through the same thread and
				// handler as the first load.
				Thread thread=new Thread(new QuerySocietyDoingsThread());
				thread.start();
			}
		});
		// Add an end-of-list listener
		mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Toasts each time the last row comes into view once the counters meet, for
				// example currentPage 3 and totalPage 3.
				if (currentPage>=totalPage) {
					Toast.makeText(getApplicationContext(), "已无更多数据",Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * 加载显示列表数据
	 */
	private void initListView() {
		// The adapter is built once around infoActivitiesList, and later calls only notify it. The
		// handler's error branch clears listAdapter so the next success builds a fresh adapter.
		if (listAdapter == null) {
			listAdapter = new DoingListAdapter(infoActivitiesList);
			activity_doings_list.setAdapter(listAdapter);
		} else {
			listAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * @Description：加载更多数据
	 */
	private void loadMore(){
		new AsyncTask<Void, Void, List<SocietyInfoActivity>>() {
			@Override
			protected List<SocietyInfoActivity> doInBackground(Void... params) {
				// The page number is advanced before the request. If it fails it is rolled back in
				// onPostExecute, for example page 2 is shown, page 3 is requested, and a null or
				// empty reply puts it back to 2.
				currentPage++;
				if (eventQueryService==null) {
					eventQueryService=new SocietyEventQueryServiceImpl(doing_context);
				}
				// Replaces pageBean with the appended page.
				pageBean=eventQueryService.queryDoingList(currentPage);
				if(pageBean!=null && pageBean.getList()!=null && pageBean.getList().size()>0){
					return pageBean.getList();
				}else {
					return null;
				}
			}
			@Override
			protected void onPostExecute(List<SocietyInfoActivity> result) {
				if (result==null) {
					currentPage--;
					ToastUtil.showToast(doing_context, getResources().getString(R.string.load_more_failure), Toast.LENGTH_LONG);
				}else {
					// Appended on the main thread, and the adapter sees the rows because it shares
					// this list.
					infoActivitiesList.addAll(result);
					listAdapter.notifyDataSetChanged();
				}
				// Runs for both outcomes so the footer loading state always ends.
				mPullToRefreshListView.onRefreshComplete(currentPage, totalPage);
			};
		}.execute();
	}
	/**
	 * @Description：查询小区活动线程
	 */
	private class QuerySocietyDoingsThread implements Runnable{
		@Override
		public void run() {
			if (eventQueryService==null) {
				eventQueryService=new SocietyEventQueryServiceImpl(doing_context);
			}
			// A refresh always starts again from the first page.
			currentPage = 1;
			Message message=new Message();
			Bundle bundle=new Bundle();
			pageBean=eventQueryService.queryDoingList(currentPage);
			//填充数据
			if(pageBean!=null && pageBean.getList()!=null && pageBean.getList().size()>0){
				// The server's own page counters replace the local ones.
				currentPage = pageBean.getCurrentPage();
				totalPage = pageBean.getTotalPage();
				// The rows are handed to the handler, which copies them into the list on the main
				// thread.
				message.obj=pageBean.getList();
				bundle.putString("result", "success");
			}else if(pageBean!=null){//无数据
				bundle.putString("result", "error");
			}else if (pageBean == null) {//请求超时
				bundle.putString("result", "timeout");
			}
			message.setData(bundle);
			// Handled on the main thread, because the handler was created with the activity on
			// that thread's looper.
			QuerySocietyDoingsHandle.sendMessage(message);
		}
	}
	/*
	 * Handler 更新UI
	 */
	private Handler QuerySocietyDoingsHandle=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			//停止刷新
			mPullToRefreshListView.onRefreshComplete(currentPage, totalPage);
			String result = msg.getData().getString("result");
			if(!StringUtil.isNull(result) && "success".equals(result)){//请求数据成功
				// The loading view was started only in the no-cache path of requestData.
				if (!isExitCache) {//无缓存数据
					loadStateView.stopLoad();
				}
				@SuppressWarnings("unchecked")
				List<SocietyInfoActivity> rows=(List<SocietyInfoActivity>) msg.obj;
				// Refilled in place so the bound adapter keeps pointing at the same list.
				if (infoActivitiesList==null) {
					infoActivitiesList=rows;
				}else {
					infoActivitiesList.clear();
					infoActivitiesList.addAll(rows);
				}
				initListView();
				//缓存数据
				CacheObjectUtil.getInstance(doing_context).saveObject(pageBean, cachePath);
			}else if(!StringUtil.isNull(result) && "error".equals(result)){//无数据
				loadStateView.stopLoad();
				//缓存数据
				CacheObjectUtil.getInstance(doing_context).saveObject(pageBean, cachePath);
				// The adapter is detached and dropped so the no-result view shows alone and a
				// later success rebinds cleanly.
				activity_doings_list.setAdapter(null);
				listAdapter=null;
				showNoresult();
			}else if (!StringUtil.isNull(result) && "timeout".equals(result)) {//请求超时
				// With no cache the error view replaces the loading view; with a cache the cached
				// rows stay visible.
				if (!isExitCache) {//无缓存数据
					loadStateView.stopLoad();
					showNoIntent();
				}else {//存在缓存数据，不显示错误提示，只做Toast提示
					ToastUtil.showToast(doing_context, getResources().getString(R.string.data_refresh_failure), Toast.LENGTH_SHORT);
				}
			}
		};
	};
	//跳转标记
	private String activityFlag=null;//值为：login（登录）、selectHousing(选择入住小区)
	/**
	 * @Description：去登录
	 */
	private View.OnClickListener noLogin_btn_click_listener=new  View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// onRestart reads this flag to reload after login and then clear it.
			activityFlag="login";
			ActivityUtil.showLoginActivity(doing_context);
		}
	};
	/**
	 * @Description：选择入住小区
	 */
	private View.OnClickListener noHousing_btn_click_listener=new  View.OnClickListener() {
		@Override
		public void onClick(View v) {
			activityFlag="selectHousing";
			Intent intent=new Intent(doing_context,SocietyCheckSelectHousingActivity.class);
			Bundle bundle=new Bundle();
			// Passed to the residence selection screen under the key "backType".
			bundle.putString("backType", "optional");
			intent.putExtras(bundle);
			doing_context.startActivity(intent);
		}
	};
	/**
	 * @Description：返回上一页操作
	 */
	private View.OnClickListener title_left_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	/*
	 * 重新加载数据
	 */
	private View.OnClickListener reload_tv_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			requestData();
		}
	};
	/*
	 * 查看小区活动详细
	 */
	private AdapterView.OnItemClickListener activity_doings_list_listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parentView, View converView,int position, long id) {
			// The item is read through the adapter, and rows without an id open nothing.
			SocietyInfoActivity societyInfoActivity = (SocietyInfoActivity) parentView.getAdapter().getItem(position);
			if (societyInfoActivity != null && societyInfoActivity.getId()!=null) {
				Intent intent = new Intent(doing_context,SocietyDoingsDetailActivity.class);
				Bundle bundle = new Bundle();
				// getId is unboxed here; the null check above is what allows this.
				bundle.putInt("activityId", societyInfoActivity.getId());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	};
	//列表适配器
	private DoingListAdapter listAdapter = null;
	/***************************************************
	 * 类名：DoingListAdapter
	 * 描述：活动列表适配器
	 ***************************************************/
	private class DoingListAdapter extends BaseAdapter{
		/**
		 * Keeps the caller's list reference, so changes to infoActivitiesList show up after
		 * notifyDataSetChanged.
		 */
		private List<SocietyInfoActivity> doingList=null;
		private DoingListAdapter(List<SocietyInfoActivity> list){
			this.doingList=list;
		}
		@Override
		public int getCount() {
			// Returns 0 for a null or empty list, so getView is not called in that case.
			return (doingList!=null && doingList.size()>0)?doingList.size():0;
		}
		@Override
		public Object getItem(int position) {
			return (doingList!=null && doingList.size()>0)?doingList.get(position):null;
		}
		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return (doingList!=null && doingList.size()>0)?position:0;
		}
		/**
		 * 页面组件
		 */
		class DoingListBuffer{
			private TextView doing_name;
			private TextView doing_address;
			private TextView doing_time;
			public DoingListBuffer(View view) {
				doing_name=(TextView)view.findViewById(R.id.society_doing_name);//活动名称
				doing_address=(TextView)view.findViewById(R.id.society_doings_address);//活动地址
				doing_time=(TextView)view.findViewById(R.id.society_doings_time);//活动时间
			}
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DoingListBuffer listBuffer;
			if (convertView==null) {
				// Inflated without a parent, so the row layout's own root layout parameters are
				// not applied.
				convertView = LayoutInflater.from(doing_context).inflate(R.layout.adapter_society_doing_list, null);
				listBuffer=new DoingListBuffer(convertView);
				convertView.setTag(listBuffer);
			}else {
				listBuffer = (DoingListBuffer)convertView.getTag();
			}
			//填充数据源
			listBuffer.doing_name.setText(doingList.get(position).getTitle());
			listBuffer.doing_address.setText(doingList.get(position).getActivityAddress());
			StringBuffer stringBuffer=new StringBuffer();
			// Builds "begin-end" text. A missing time becomes a fixed placeholder, for example a
			// missing begin time with an end time gives the placeholder, a dash, and then the end
			// date.
			if (!StringUtil.isNull(doingList.get(position).getBeginTime())) {
				stringBuffer.append(DateUtil.getDateFromPrecisionTime(doingList.get(position).getBeginTime()));
				stringBuffer.append("-");
			}else {
				stringBuffer.append("时间不详");
				stringBuffer.append("-");
			}
			if (!StringUtil.isNull(doingList.get(position).getEndTime())) {
				stringBuffer.append(DateUtil.getDateFromPrecisionTime(doingList.get(position).getEndTime()));
			}else {
				stringBuffer.append("时间不详");
			}
			listBuffer.doing_time.setText(stringBuffer);
			return convertView;
		}

	}	

	/*
	 * 页面销毁、清空缓存
	 */
	@Override
	protected void onDestroy() {
		//从容器中移除Activity
		ExitUtil.getInstance().deleteActivity(this);
		//清除图片内存缓存
		List<String> list=CommonConstant.cacheImgUrlList.get(SocietyDoingsListActivity.class.getName());
		if (list!=null && list.size()>0) {
			for (int i = 0; i < list.size(); i++) {
				String imgUrl=SocietyDoingsListActivity.class.getName()+"-"+list.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(imgUrl);
			}
		}
		System.gc();
		super.onDestroy();
	}
	@Override
	protected void onRestart() {
		//是否外部操作返回到此页面
		if (!StringUtil.isNull(activityFlag) && "login".equals(activityFlag)) {//登录
			requestData();
			activityFlag=null;
		}else if (!StringUtil.isNull(activityFlag) && "selectHousing".equals(activityFlag)) {//选择小区入住
			requestData();
			activityFlag=null;
		}
		// Called after the reload is requested.
		super.onRestart();
	}
}
