/*
 * Shows the visitors of one member, whose id and name arrive as the intent extras "friend_id" and
 * "memberName", with a total count, a today count and a paged list. onCreate builds the views and
 * calls initLoadView, which starts two worker threads: one fetches page 1 of visitors and one
 * fetches today's count, each posting a result string to its own Handler on the main thread. Only
 * after the first page succeeds is the adapter bound and the load-more footer wired up, and
 * loadMore then appends further pages through an AsyncTask. currentPage, totalPage, pageBean and
 * friendVistorList are shared between the worker threads and the main thread.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import cn.welsavik.service.MemberFriendsQueryService;
import cn.welsavik.service.MemberQueryService;
import cn.welsavik.service.impl.MemberFriendsQueryServiceImpl;
import cn.welsavik.service.impl.MemberQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.DateUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.FooterLoadingLayout.LoadingMoreListener;

import java.util.List;

/**
 * The Handlers below are created with the no-argument constructor during field initialisation, so
 * they run handleMessage on the thread that builds the activity.
 */
public class MemberFriendVisitorActivity extends BaseActivity {

	private LinearLayout titleLeft;	//左侧按钮
	private TextView titleCenter;   //中间标题
	private PullToRefreshListView friendVistorListView;
	private ListView listView; //实际显示listview
	private FriendVistorAdapter friendVistorAdapter; //访客列表适配器
	private Context context; 
	
	/**
	 * Set by the first-page runnable and handed to the adapter as the same list object, so
	 * loadMore's addAll shows up in the adapter after notifyDataSetChanged.
	 */
	private List<Member> friendVistorList; //显示的列表
	/**
	 * Holds the last page fetched; the first-page handler reads getAllRow from it, and loadMore
	 * overwrites it.
	 */
	private PageBean pageBean; //分页信息
	/**
	 * One-based page counter. loadMore raises it before querying and lowers it again if that query
	 * fails while the network is up.
	 */
	private Integer currentPage = 1; //当前第几页
	/**
	 * Set only from the first page's getTotalPage; later pages do not refresh it.
	 */
	private Integer totalPage = 0; //一共多少页
	
	private TextView activity_my_friend_visitor_total_num; //访客总数
	private Integer todayVistorNum; //今日访客数
	private TextView activity_my_friend_visitor_today_num; //今日访客数
	
	private Integer friendId;	//好友id
	private String titleName;	//标题
	
	//加载数据状态提示
	private LoadStateView loadStateView;
	
	//服务层引入
	private MemberFriendsQueryService friendsQueryService;
	private MemberQueryService memberQueryService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_friend_vistor);
		//添加Activity到容器中
        ExitUtil.getInstance().addActivity(this);
		context = this;
		
		//读取传入参数
		Bundle friendIdBundle = new Bundle();
		friendIdBundle = getIntent().getExtras();
		if (friendIdBundle != null) {
			// Bundle.getInt returns 0 when the key is absent. If there are no extras at all,
			// friendId stays null.
			friendId = friendIdBundle.getInt("friend_id");
			titleName = friendIdBundle.getString("memberName");
		}
		
		initView();
		bindListener();
		initLoadView(); 
	}
	
	@Override
    protected void onDestroy() {
		//从栈内移除本身
		ExitUtil.getInstance().deleteActivity(this);
		
		//清除本页面下载图片的内存缓存
		List<String> compressImgUrlList = CommonConstant.cacheImgUrlList.get(MemberFriendVisitorActivity.class.getName());
		// Each URL recorded for this activity is evicted from the memory cache under the key
		// "<activity class name>-<url>".
		if (compressImgUrlList != null && compressImgUrlList.size() > 0) {
			for (int i = 0; i < compressImgUrlList.size(); i++) {
				String threadKey = MemberFriendVisitorActivity.class.getName() + "-" + compressImgUrlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(threadKey);
			}
		}
        
		//手动垃圾回收
        System.gc();
		
		super.onDestroy();
	}

	private void initLoadView() {
		// With no network, nothing is fetched and the no-network view's refresh click re-runs this
		// method. With a network, the list and today-count queries run in parallel and their
		// handlers may fire in either order.
		if (ActivityUtil.checkNetWork(context)) {
			loadStateView.startLoad();						//加载
			//加载数据
			Thread thread = new Thread(new loadMyFriendVisitorRunnable());
	        thread.start();
	        
	        Thread loadTodayNum = new Thread(new loadTodayNumRunnable());
	        loadTodayNum.start();
		} else {
			loadStateView.showNoIntent();
			//监听刷新事件，刷新数据
			loadStateView.setOnNoIntentRefresh(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					//刷新页面编辑
					initLoadView();
				}
			});
		}
	}
	
	/**
	 * 初始化控件
	 */
	public void initView(){
		//头部占用控件
		titleLeft = (LinearLayout)findViewById(R.id.title_left_ll);
		titleCenter = (TextView)findViewById(R.id.title_tv);
		
		//其它展示控件
		activity_my_friend_visitor_total_num = (TextView)findViewById(R.id.activity_my_friend_visitor_total_num);
		activity_my_friend_visitor_today_num = (TextView)findViewById(R.id.activity_my_friend_visitor_today_num);
		
		//列表
		friendVistorListView = (PullToRefreshListView)findViewById(R.id.activity_my_friend_vistor_lv);
		listView = friendVistorListView.getRefreshableView();
		// Pull gestures are disabled; further pages are requested only through the footer's
		// LoadingMoreListener set in initRefresh.
		friendVistorListView.setMode(Mode.DISABLED);
		
		//加载状态提示
		loadStateView = (LoadStateView)findViewById(R.id.loadStateView);
    }
	
	/**
	 * 添加监听事件
	 */
	public void bindListener(){
		titleLeft.setOnClickListener(title_left_click);
		titleCenter.setText(titleName + "的访客");
    }
	
	/**
	 * 显示结果更新到页面
	 */
	private void initListView(){
		// Called only from the first-page success branch, so friendVistorList is non-null and
		// non-empty here.
		friendVistorAdapter = new FriendVistorAdapter(context, friendVistorList);
		listView.setAdapter(friendVistorAdapter);
		
		initRefresh();
	}

	/**
	 * 列表处理
	 * 1、刷新，到达尾页
	 */
	private void initRefresh() {
		//加载更多
	    friendVistorListView.setLoadingMoreListener(new LoadingMoreListener() {
			@Override
			public void loadingMore() {
				//判断是否刷新中
        		if (!friendVistorListView.isRefreshing()) {
        			// Skipped while the list is already refreshing, so a second footer trigger
        			// cannot start an overlapping loadMore.
        			loadMore();
        		}
			}
	    });
		
		//是否再也无法下拉判断
		friendVistorListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible() {
				//判断当前页是否小于总页，否则提示
				if (currentPage >= totalPage && friendVistorList != null && friendVistorList.size() >= 10) {
					ToastUtil.showToast(context, getResources().getString(
							R.string.loading_finish), Toast.LENGTH_SHORT);
				}
			}
		});
	}
	
	/**
	 * 加载更多
	 */
	private void loadMore() {
		AsyncTask<Void, Void, List<Member>> loadMoreData = new AsyncTask<Void, Void, List<Member>>() {
			@Override
			protected List<Member> doInBackground(Void... arg0) {
				
				// Stays null when there is no network or the query returns no PageBean;
				// onPostExecute treats null as failure.
				List<Member> requiredResult = null;
				//判断网络可用性
				if (ActivityUtil.checkNetWork(context)) {
					// friendsQueryService is created lazily by loadMyFriendVisitorRunnable, and
					// this task is reachable only after that runnable succeeded.
					currentPage ++;
					//查询
					pageBean = friendsQueryService.queryMemberVisitorList(friendId, currentPage);
					if (pageBean != null) {
						requiredResult = pageBean.getList();
					}
				}	
				return requiredResult;
			}

			@Override
			protected void onPostExecute(List<Member> result) {
				// The network is checked again to choose the message. Only when it is up is the
				// page rolled back, e.g. currentPage 3 goes back to 2 so the next attempt asks for
				// page 3 again. With no network, doInBackground never incremented the page.
				if (result == null ) {
					if (ActivityUtil.checkNetWork(context)) {
						currentPage --;
						ToastUtil.showToast(context, getResources().getString(
								R.string.data_refresh_failure),
								Toast.LENGTH_SHORT);
					} else {
						ToastUtil.showToast(context, getResources().getString(
								R.string.network_failure),
								Toast.LENGTH_SHORT);
					}
					friendVistorListView.onRefreshComplete(currentPage, totalPage);
				} else {
					//更新列表
					friendVistorList.addAll(result);
					friendVistorAdapter.notifyDataSetChanged();
					//关闭加载
					friendVistorListView.onRefreshComplete(currentPage, totalPage);
					super.onPostExecute(result);
				}
			}
		};
		loadMoreData.execute();
	}
	
	//标题-返回事件响应
	private OnClickListener title_left_click = new OnClickListener() {
		public void onClick(View v) {
			onBackPressed();
		}
	};

	/**
	 *  访客列表适配器
	 */
	class FriendVistorAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private final String sign = MemberFriendVisitorActivity.class.getName();
		private List<Member> friendVistorList; 

		public FriendVistorAdapter(Context context, List<Member> friendVistorList) {
			this.context = context;
			this.friendVistorList = friendVistorList;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return friendVistorList.size();
		}

		@Override
		public Member getItem(int position) {
			return friendVistorList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The ViewHolder pattern: a fresh row is inflated and its child views cached in the
			// tag, and a recycled row reuses the cached lookups.
			ViewHolder viewHodler = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_my_friend_vistor, null);
				viewHodler = new ViewHolder();
				//时间标题
				viewHodler.adapter_my_friend_visitor_time_title = (TextView) convertView.findViewById(R.id.adapter_my_friend_visitor_time_title);
				viewHodler.adapter_friend_visitor_member_photo = (ImageView) convertView.findViewById(R.id.adapter_my_friend_visitor_member_img);
				viewHodler.adapter_friend_visitor_member_name = (TextView) convertView.findViewById(R.id.adapter_friend_visitor_member_name);
				viewHodler.adapter_friend_visitor_member_time = (TextView) convertView.findViewById(R.id.adapter_friend_visitor_member_time);
				viewHodler.adapter_friend_visitor_signature = (TextView) convertView.findViewById(R.id.adapter_friend_visitor_signature);

				viewHodler.adapter_my_friend_item_rl = (RelativeLayout) convertView.findViewById(R.id.adapter_my_friend_item_rl);
				
				convertView.setTag(viewHodler);
			} else {
				viewHodler = (ViewHolder) convertView.getTag();
			}
			
			//绑定数据
			Member member = friendVistorList.get(position);
			
			//是否需要显示标题时间
			if (position == getFirstPosition(position)) {
				viewHodler.adapter_my_friend_visitor_time_title.setVisibility(View.VISIBLE);
			} else {
				viewHodler.adapter_my_friend_visitor_time_title.setVisibility(View.GONE);
			}
			String timeStr = DateUtil.parseDate(member.getVisitorTime());
			viewHodler.adapter_my_friend_visitor_time_title.setText(timeStr);
			
			//用户头像
			String filePath = ActivityUtil.changeImageUrl(context, 
					MemberFriendVisitorActivity.class, member.getMemberPhoto());
			
			// The ImageView's tag is compared with the file path plus ",true". On a mismatch the
			// placeholder is shown and a download is queued, so a recycled row cannot keep a
			// previous member's photo.
			String authFilePath = filePath + ",true";
			//图片未绑定到该控件时重新加载
			if (!authFilePath.equals(String.valueOf(viewHodler.adapter_friend_visitor_member_photo.getTag()))) {
				//首先默认设置为头像
				viewHodler.adapter_friend_visitor_member_photo.setImageResource(R.drawable.member_photo);
				//添加下载任务
				CommonConstant.downloadImage.addTask(filePath, viewHodler.adapter_friend_visitor_member_photo);
			}
			//执行下载任务
			CommonConstant.downloadImage.doTask(sign);
			
			//昵称展示
			if (!StringUtil.isNull(member.getNickName())) {
				viewHodler.adapter_friend_visitor_member_name.setText(member.getNickName());
			} else {
				viewHodler.adapter_friend_visitor_member_name.setText(member.getUserName());
			}
			
			//设置个性签名
			if (!StringUtil.isNull(member.getSignature())) {
				viewHodler.adapter_friend_visitor_signature.setVisibility(View.VISIBLE);
				viewHodler.adapter_friend_visitor_signature.setText(member.getSignature());
			} else {
				viewHodler.adapter_friend_visitor_signature.setVisibility(View.GONE);
			}
			
			//点击跳转到会员中心
			viewHodler.adapter_my_friend_item_rl.setTag(position);
			viewHodler.adapter_my_friend_item_rl.setOnClickListener(to_friend_center_listener);
			
			//去掉秒 
			if (!StringUtil.isNull(member.getVisitorTime()) 
					&& member.getVisitorTime().length() > 16) {
				viewHodler.adapter_friend_visitor_member_time.setText(member.getVisitorTime().substring(11, 16));
			}
			
			return convertView;
		}
		
		/**
		 * 返回与该条同一日期的第一条的位置，用于判断是否显示时间标题
		 */
		private int getFirstPosition(int position){
			int result = -1;
			
			String visitorTime = friendVistorList.get(position).getVisitorTime();
			visitorTime = DateUtil.parseDate(visitorTime);
			if (visitorTime.length() <= 8) {
				visitorTime = visitorTime.substring(0, 2);
			} else {
				visitorTime = visitorTime.substring(0, 10);
			}
			
			for (int i = 0; i < friendVistorList.size(); i++) {
				String visitorTimeInner = DateUtil.parseDate(friendVistorList.get(i).getVisitorTime());
				
				if (visitorTimeInner.length() <= 8) {
					visitorTimeInner = visitorTimeInner.substring(0, 2);
				} else {
					visitorTimeInner = visitorTimeInner.substring(0, 10);
				}
				
				if (visitorTime.equals(visitorTimeInner)) {
					result = i;
					break;
				}
			}
			
			return result;
		}

		/**
		 * Caches one row's child views so getView avoids repeated findViewById calls.
		 */
		class ViewHolder {
			private TextView adapter_my_friend_visitor_time_title;
			private ImageView adapter_friend_visitor_member_photo;
			private TextView adapter_friend_visitor_member_name;
			private TextView adapter_friend_visitor_member_time;
			private TextView adapter_friend_visitor_signature;
			private RelativeLayout adapter_my_friend_item_rl;
		}
	}
	
	//点击头像，到达好友中心
	private OnClickListener to_friend_center_listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Integer position = (Integer) v.getTag();
			
			// Member ids are compared as strings. If the tapped visitor is the logged-in member,
			// their own profile opens with "memberId"; otherwise the friend profile opens with
			// "friendId".
			if (friendVistorAdapter.getItem(position).getMemId() != null 
					&& String.valueOf(CommonConstant.MEMBER_INFO.getMemId()).equals(String.valueOf(friendVistorAdapter.getItem(position).getMemId()))) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("memberId", CommonConstant.MEMBER_INFO.getMemId());
				intent.putExtras(bundle);
				intent.setClass(context, MemberDataActivity.class);

				startActivity(intent);
			} else {
				Intent intent = new Intent();  
				intent.setClass(context, MemberFriendDataActivity.class);
				Bundle friendIdBundle = new Bundle();
				friendIdBundle.putInt("friendId", friendVistorAdapter.getItem(position).getMemId());
				intent.putExtras(friendIdBundle);
				startActivity(intent);
			}
		}
	};
	
	/**
	 * Fetches page 1 (currentPage is still 1 here) and sorts the outcome into three result
	 * strings. A non-empty list is "success" and also sets totalPage and friendVistorList. An
	 * empty list is "error". A null PageBean or null list is "time_out".
	 */
	private class loadMyFriendVisitorRunnable implements Runnable {   
        @Override   
        public void run() {
        	// Created lazily here; loadMore depends on this having run first.
        	if (friendsQueryService == null) {
        		friendsQueryService = new MemberFriendsQueryServiceImpl(context);
        	}
        	pageBean = friendsQueryService.queryMemberVisitorList(friendId, currentPage);
        	
        	Message respMessage = new Message();
        	Bundle bundle_resp = new Bundle();
        	//封装msg,主要是setData
        	if (pageBean != null && pageBean.getList() != null && pageBean.getList().size() > 0) {
        		//获取总页数
        		totalPage = pageBean.getTotalPage();
        		friendVistorList = pageBean.getList();
        		
        		bundle_resp.putString("result", "success");
        	} else if (pageBean != null && pageBean.getList() != null && pageBean.getList().size() == 0) {
        		bundle_resp.putString("result", "error");
        	} else {
        		bundle_resp.putString("result", "time_out");
        	}
        	respMessage.setData(bundle_resp);
        	loadVistorsHandler.sendMessage(respMessage);
        }   
    }  
	
	/**
	 * Maps the first-page outcome onto the views: "success" fills the total count from getAllRow
	 * and binds the list, "error" shows the empty state, and "time_out" shows the error view whose
	 * click retries initLoadView.
	 */
	private Handler loadVistorsHandler = new Handler(){
		//重写它下面的handleMessage，让它具备接收msg,并处理
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (loadStateView != null) {
				loadStateView.stopLoad();
			}
			
			String result = msg.getData().getString("result");
			if ("success".equals(result)) {
				activity_my_friend_visitor_total_num.setText(String.valueOf(pageBean.getAllRow()));
				initListView();
				
			} else if ("error".equals(result)){
				loadStateView.showNoResult();
				
			} else if ("time_out".equals(result)){
				loadStateView.showError();
				loadStateView.setOnLoadErrorRlOnClick(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						//刷新页面编辑
						initLoadView();
					}
				});
			}
			
			//关闭加载
			friendVistorListView.onRefreshComplete(currentPage, totalPage);  
		}
		
	};      
	
	/**
	 * Fetches today's visitor count for the same member. Only a count above zero is reported as
	 * "success", so zero, like null, goes down the error path.
	 */
	private class loadTodayNumRunnable implements Runnable {   
        @Override   
        public void run() {
        	Message respMessage = new Message();
        	Bundle bundle_resp = new Bundle();
        	
        	//查询今日访客数量
        	if (memberQueryService == null) {
        		memberQueryService = new MemberQueryServiceImpl(context);
        	}
        	todayVistorNum =  memberQueryService.queryMemberTodayVisitNumber(friendId);
        	
        	//封装msg,主要是setData
        	if (todayVistorNum != null && todayVistorNum > 0) {
        		bundle_resp.putString("result", "success");
        	} else {
        		bundle_resp.putString("result", "error");
        	}
        	respMessage.setData(bundle_resp);
        	queryMemberTodayVisitNumHandler.sendMessage(respMessage);
        }   
    }
	
	/**
	 * On "success" writes today's count. Otherwise the view keeps its previous text and a toast
	 * appears only if the network is down, so a zero count shows nothing extra.
	 */
	private Handler queryMemberTodayVisitNumHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			if (!StringUtil.isNull(result) && "success".equals(result)) {
				activity_my_friend_visitor_today_num.setText(String.valueOf(todayVistorNum));
			} else  {
				//判断是否是网络连接问题
				if (!ActivityUtil.checkNetWork(context)) {
					ToastUtil.showToast(context, "网络链接失败，请重试！", Toast.LENGTH_SHORT);
				}
			}
		}
	};
}
