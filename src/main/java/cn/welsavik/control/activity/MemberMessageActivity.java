/*
 * Shows the signed-in member's notifications (friend applications, replies to them, and follow and
 * unfollow notices) as a paged pull-to-refresh list. It first shows a page cached on disk under a
 * per-member key, then refreshes it from the server. Background Runnables and an AsyncTask call
 * the friend services and report back through main-thread Handlers with a "result" string of
 * "success", "time_out" or "error". The handlers, refresh listeners and load-more task all share
 * relationList, which the adapter also holds, and the page counters relationCurrentPage and
 * relationTotalPage. Tapping a row opens its detail screen and reports it as read, and the agree
 * button accepts an application.
 */
package cn.welsavik.control.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.WrapperListAdapter;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.message.MyPushMessageReceiver;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.MemberMessageRelation;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.PrivateLetter;
import cn.welsavik.service.MemberFriendsAddService;
import cn.welsavik.service.MemberFriendsQueryService;
import cn.welsavik.service.impl.MemberFriendsAddServiceImpl;
import cn.welsavik.service.impl.MemberFriendsQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.CacheObjectUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.FooterLoadingLayout;

import java.util.List;

/**
 * 通知页面
 *
 */
public class MemberMessageActivity extends BaseActivity implements MyPushMessageReceiver.EventHandler{

	/**
	 * Set to this activity in onCreate before registerView runs, because the ProgressDialog and
	 * the services are built from it.
	 */
	private Context context;
	/**
	 * Modal "submitting" dialog. Opened by the agree button and closed by
	 * successFriendApplyHandler whatever the result.
	 */
	private ProgressDialog progressBar;
	
	/**返回按钮*/
	private LinearLayout title_left_ll;
	private Button title_left_btn;
	/**标题*/
	private TextView title_tv;
	
	/**友人关系*/
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * The ListView inside mPullRefreshListView. Adapters are set and cleared on it directly.
	 */
	private ListView relationListView;
	/**
	 * Rows currently shown. Once it exists, it is refilled in place rather than replaced, so the
	 * adapter built from it keeps seeing the live data.
	 */
	private List<MemberMessageRelation> relationList;
	/**
	 * Created once, on the first successful load or cache read, and reused after that. It can be
	 * detached by setAdapter(null) and attached again.
	 */
	private RelationAdapter relationAdapter;
	/** 是否已加载本地缓存标志位 */
	private boolean isCached;
	/**本地缓存*/
	private String CACHE_PATH;
	
	/**
	 * Switches between the loading, error, no-network and empty states that cover the list.
	 */
	private LoadStateView loadStateView;
	
	/**
	 * Created lazily on whichever background thread first needs it, and then shared by page-one
	 * queries and load-more.
	 */
	private MemberFriendsQueryService memberFriendsQueryService;
	
	/**好友关系对象*/
	private PageBean relationPageBean = null;
	/**好友关系列表当前页*/
	private Integer relationCurrentPage = 1;
	/**好友关系列表的总页数*/
	private Integer relationTotalPage = 0;
	
	/**
	 *查询好友关系线程执行结果，子线程进入主线程
	 */
	private Handler queryRelationHandler = new Handler(){
		public void handleMessage(Message msg) {
			
			// The refresh indicator is stopped before the result is checked, so it also stops on
			// time-out or error.
			mPullRefreshListView.onRefreshComplete(relationCurrentPage,relationTotalPage);
			
			// The worker thread always puts a result string, so exactly one branch below runs for
			// each query.
			String result = msg.getData().getString("result");
			if(!StringUtil.isNull(result)&&"success".equals(result)){//执行成功
				@SuppressWarnings("unchecked")
				List<MemberMessageRelation> list = (List<MemberMessageRelation>) msg.obj;
				// On the first load the incoming list object itself becomes relationList. Later
				// loads copy into the existing list.
				if(relationList==null){
					relationList = list;
				}else{
					relationList.clear();
					relationList.addAll(list);
				}
				loadStateView.stopLoad();
				// Runs after relationList is filled, so a newly created adapter receives the
				// filled list.
				initRelationListView();
				/**保存本地缓存*/
				CacheObjectUtil.getInstance(context).saveObject(relationPageBean, CACHE_PATH);
			}else if(!StringUtil.isNull(result)&&"time_out".equals(result)){
				// When cached rows are on screen, a time-out leaves them in place without showing
				// anything. Only an uncached screen switches to the error view with a retry
				// handler.
				if(!isCached){
					loadStateView.showError();
					loadStateView.setOnLoadErrorRlOnClick(reload_click_listener);
					relationListView.setAdapter(null);
				}
			}else if(!StringUtil.isNull(result)&&"error".equals(result)){
				// "error" means the service returned a page bean whose list is null; relationList
				// is cleared here, so the list view is detached and the
				// empty notice shown.
				if(relationList!=null){
					relationList.clear();
				}
				loadStateView.showNoResultTwo();
				loadStateView.setNoResultTwoText("暂无通知");
				relationListView.setAdapter(null);
				
			}
		};
	};
	
	/**
	 *同意申请线程执行结果，子线程进入主线程
	 */
	private Handler successFriendApplyHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			
			String result = msg.getData().getString("result");
			// Dismissed before the result is checked, so a failed or timed-out request also closes
			// the dialog.
			hideProgressBar();
			if(!StringUtil.isNull(result)&&"success".equals(result)){//执行成功
				// The worker puts "position" only on success. The default of -1 therefore also
				// guards against a missing key.
				int position = msg.getData().getInt("position", -1);
				if(position!=-1){
					resetAdapter(position);
					
				}
			}else if(!StringUtil.isNull(result)&&"time_out".equals(result)){
				ToastUtil.showToast(context, "网络连接错误，请重试!", Toast.LENGTH_SHORT);
			}else{
				ToastUtil.showToast(context, "操作失败,请重试!", Toast.LENGTH_SHORT);
			}
		};
	};
	
	/**
	 *增加好友关系查阅线程执行结果，子线程进入主线程
	 */
	private Handler addReadHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			
			// Failure shows the same retry toasts as accepting an application does.
			String result = msg.getData().getString("result");
			
			if(!StringUtil.isNull(result)&&"success".equals(result)){//执行成功
				int position = msg.getData().getInt("position", -1);
				if(position!=-1){
					resetAdapter(position);
				}
			}else if(!StringUtil.isNull(result)&&"time_out".equals(result)){
				ToastUtil.showToast(context, "网络连接错误，请重试!", Toast.LENGTH_SHORT);
			}else{
				ToastUtil.showToast(context, "操作失败,请重试!", Toast.LENGTH_SHORT);
			}
		};
	};
	
	
	
	/**
	 * 返回按钮点击事件
	 */
	private View.OnClickListener title_left_ll_listener = new View.OnClickListener() {
		public void onClick(View v) {
			// Back through the title bar uses the same path as the device back key, so it returns
			// the same result code and animation.
			onBackPressed();
		}
	};
	
	/**
	 * 重新加载
	 */
	private View.OnClickListener reload_click_listener = new View.OnClickListener() {
		public void onClick(View v) {
			// Retry goes through the full start-up path again, so it rereads the cache before
			// asking the network.
			startTread();
		}
	};
	
	

	/**
	 * 列表项点击事件
	 */
	private AdapterView.OnItemClickListener relation_item_listener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			
			// The row is read back from the list view's own adapter with the click position.
			MemberMessageRelation relation = (MemberMessageRelation) relationListView.getAdapter().getItem(position);
			
			int friendApplyId = relation.getId();
			// The detail screen is opened with the relation record's id. The read report below is
			// sent with the member id instead.
			ActivityUtil.showMemberMessageInfoActivity(context, friendApplyId);
			
			// Reporting the row as read runs off the main thread and does not wait for the detail
			// screen. Its outcome arrives in addReadHandler.
			Thread thread = new Thread(new addReadThread(relation.getMemberId()));
			thread.start();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		ExitUtil.getInstance().addActivity(this);
		setContentView(R.layout.activity_member_message);
		
		// Views must be found before bingListener and initTitle use them, and all three must run
		// before startTread fills the list.
		registerView();
		bingListener();
		initTitle();
		
		startTread();
		
	}
	
	@Override
	protected void onRestart() {
		// Every return to the foreground reloads page one from the server without rereading the
		// cache. This resets relationCurrentPage to 1.
		reStartThread();
		super.onRestart();
	}
	
	
	
	
	@Override
	public void onBackPressed() {
		// Result code 5 is returned to whichever screen started this one. The fade animation is
		// set after finish so that it applies to this exit.
		setResult(5);
		finish();
		overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
	}

	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);
		// URLs of images this screen loaded are kept in a shared map keyed by this class name, and
		// are removed from the image memory cache when the screen is destroyed.
		List<String> urlList = CommonConstant.cacheImgUrlList.get(MemberMessageActivity.class.getName());
		if(urlList!=null&&urlList.size()>0){
			for (int i = 0; i < urlList.size(); i++) {
				// Cache keys are the class name, a hyphen and the url, e.g.
				// "cn.welsavik.control.activity.MemberMessageActivity-" followed by the photo url.
				String url = MemberMessageActivity.class.getName()+"-"+urlList.get(i);
				// The image cache is keyed by the combined name, so the bare url alone would not
				// match.
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * 注册组件
	 */
	private void registerView(){
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_left_btn = (Button) findViewById(R.id.title_left);
		title_tv = (TextView) findViewById(R.id.title_tv);
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_member_message_listView);
		// Adapters and click listeners go on the inner ListView, while the refresh state lives on
		// the wrapper.
		relationListView = mPullRefreshListView.getRefreshableView();
		
		progressBar = new ProgressDialog(context);
		progressBar.setMessage("正在提交...");
		// The dialog is built once here and reused by every accept request.
		progressBar.setCanceledOnTouchOutside(false);
		
		loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
	}
	
	/**
	 * 绑定事件
	 */
	private void bingListener(){
		title_left_ll.setOnClickListener(title_left_ll_listener);
		relationListView.setOnItemClickListener(relation_item_listener);
	}
	
	private void initTitle(){
		title_left_btn.setBackgroundResource(R.drawable.title_back);
		title_tv.setText("通知");
	}
	
	/**
	 * 初始化好友关系列表
	 */
	private void initRelationListView(){
		// The listeners are installed again on every load. Each set call replaces the previous
		// listener, so repeated loads do not stack them.
		initRefresh();
		if(relationAdapter==null){
			relationAdapter = new RelationAdapter(context, relationList);
			relationListView.setAdapter(relationAdapter);
		}else if(!isAdapterAttached()){
			relationListView.setAdapter(relationAdapter);
		}else{
			relationAdapter.notifyDataSetChanged();
		}
	}
	
	private boolean isAdapterAttached(){
		Object adapter = relationListView.getAdapter();
		// A list with header or footer views returns a wrapping adapter, so it is unwrapped before
		// the identity check. Otherwise an attached adapter would look detached and be set again.
		if(adapter instanceof WrapperListAdapter){
			adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
		}
		return adapter==relationAdapter;
	}
	/**
	 * 刷新数据,上拉+下拉
	 */
	private void initRefresh() {
		
		// Fired by the footer loading layout when the user pulls up for the next page.
		mPullRefreshListView.setLoadingMoreListener(new FooterLoadingLayout.LoadingMoreListener() {
			@Override
			public void loadingMore() {
				//防止后台刷新未完成，引起冲突
				if(!mPullRefreshListView.isRefreshing()){
					//后台线程加载下一页数据
					loadMore();
				}
			}
		});
		
		// 下拉刷新Listener
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The "last updated" label shows the current date and time in abbreviated form.
				String label = DateUtils.formatDateTime(context,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
				// A pull-down always restarts from page one. loadMore then counts up from there.
				relationCurrentPage = 1;
				Thread thread = new Thread(new queryRelationThread());
				thread.start();
			}
		});
		
		
		//滑动到底部监听器
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				// With the counters at, for example, current 2 and total 2, reaching the last row
				// shows the "finished loading" toast, and no request is made.
				if(relationCurrentPage>=relationTotalPage){
	            	//已到最后一页
					Toast.makeText(context,
							getResources().getString(R.string.loading_finish), Toast.LENGTH_SHORT)
							.show();
	            }
			}
		});
		
	}
	
	/**
	 * 将指定位置的申请标记为已同意并刷新列表
	 * @param position
	 */
	private void resetAdapter(int position){
		// Positions come from a worker thread that started earlier. A list that has shrunk since
		// then just ignores an index outside its range.
		if(position>=0&&position<relationList.size()){
			// Only the in-memory row changes to "success". getView then shows "已同意" and hides the
			// button, and the disk cache keeps the old status until the next save.
			relationList.get(position).setApplyStatus("success");
			relationAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * 第一次进入页面调用,进行初始化处理
	 */
	private void startTread() {
		//获取本地缓存
		if(CommonConstant.MEMBER_INFO.getMemId()!=null){
			// Each member gets a separate cache entry. Member id 42, for example, reads and writes
			// "membermessagelist42".
			CACHE_PATH = "membermessagelist"+CommonConstant.MEMBER_INFO.getMemId();
		}else{
			CACHE_PATH = "membermessagelist";
		}
		
		PageBean pageBean = (PageBean) CacheObjectUtil.getInstance(context).readObject(CACHE_PATH);
		// A cached bean with a null list counts as no cache and takes the network path below.
		if(pageBean!=null&&pageBean.getList()!=null ){//判断本地缓存是否为空，若为空，则请求服务器获得最新数据
			// Only the total page count is restored from the cache. relationCurrentPage keeps its
			// current value until a refresh sets it to 1.
			relationTotalPage = pageBean.getTotalPage();
			if(relationList==null){
				relationList = pageBean.getList();
			}else{
				relationList.clear();
				relationList.addAll(pageBean.getList());
			}
			// From now on a time-out leaves the cached rows visible instead of showing the error
			// view.
			isCached = true;
			initRelationListView();
			if(ActivityUtil.checkNetWork(context)){
				//延迟300毫秒后开始刷新
				new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    	// setRefreshing triggers the onRefresh listener installed by
                    	// initRelationListView above. That listener resets the page to 1 and
                    	// starts queryRelationThread.
                    	mPullRefreshListView.setRefreshing();
                    }
                }, 300);
			}else{
				ToastUtil.showToast(context, getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);  
			}
		}else{
			if(ActivityUtil.checkNetWork(context)){
				// Nothing is on screen yet, so the full-screen loading state is shown while page
				// one is fetched directly.
				loadStateView.startLoad();
				relationCurrentPage = 1;
				Thread threadRelation = new Thread(new queryRelationThread());
				threadRelation.start();
			}else{
				loadStateView.showNoIntent();
				// The retry button runs startTread again, so a cache written in the meantime would
				// be used.
				loadStateView.setOnNoIntentRefresh(reload_click_listener);
			}
		}
	}
	
	/**
	 * 当从后台切换到前台调用
	 */
	private void reStartThread(){
		relationCurrentPage = 1;
		Thread threadRelation = new Thread(new queryRelationThread());
		threadRelation.start();
	}
	
	private class queryRelationThread implements Runnable{
		@Override
		public void run() {
			if(memberFriendsQueryService==null){
				memberFriendsQueryService = new MemberFriendsQueryServiceImpl(context);
			}
			// Assigned to the shared field, because queryRelationHandler saves this same bean to
			// the disk cache on success.
			relationPageBean = memberFriendsQueryService.queryUnReadAddFriendApplyList(relationCurrentPage);

			Message message = new Message();
			Bundle bundle = new Bundle();
			// The handler refills the existing list on the main thread instead of replacing it,
			// because RelationAdapter holds this same list instance; notifyDataSetChanged only
			// shows new rows if the adapter's list is the one that changed.
			if(relationPageBean!=null&&relationPageBean.getList()!=null&&relationPageBean.getList().size()>0){
				// The counters are updated from the server's page bean before the handler runs.
				// The page-end check and load-more then use the server's values.
				relationCurrentPage = relationPageBean.getCurrentPage();
				relationTotalPage = relationPageBean.getTotalPage();
				message.obj = relationPageBean.getList();
				bundle.putString("result", "success");
			}else if(relationPageBean!=null&&relationPageBean.getList()==null){
				bundle.putString("result", "error");
			}else{
				bundle.putString("result", "time_out");
			}
			
			message.setData(bundle);
			// Handler was created on the main thread, so handleMessage runs there and can touch
			// the views.
			queryRelationHandler.sendMessage(message);
		}
	}
	
	/**
	 * 同意申请子线程
	 *
	 */
	private class successFriendApplyThread implements Runnable{
		
		private MemberMessageRelation relation;
		/**
		 * Row index at the time of the click. It is sent back only on success so the handler can
		 * mark that row.
		 */
		private int position;
		
		public successFriendApplyThread(MemberMessageRelation relation,int position){
			this.relation = relation;
			this.position = position;
		}

		@Override
		public void run() {
			MemberFriendsAddService memberFriendsAddService = new MemberFriendsAddServiceImpl(context);
			// Only the exact strings "success" and "time_out" are told apart. Null or any other
			// value becomes "error".
			String result = memberFriendsAddService.successFriendApply(relation);
			Message message = new Message();
			Bundle bundle = new Bundle();
			if( (result != null) && ("success".equals(result))){
				bundle.putInt("position", position);
				bundle.putString("result", "success");
			}else if ((result != null) && ("time_out".equals(result))){
				bundle.putString("result", "time_out");
			}else{
				bundle.putString("result", "error");
			}
			
			message.setData(bundle);
			successFriendApplyHandler.sendMessage(message);
		}
	}
	
	/**
	 * 增加好友关系查阅子线程
	 *
	 */
	private class addReadThread implements Runnable{
		/**
		 * The member id of the clicked row, not the relation's own id.
		 */
		private int replyMemberId;
		public addReadThread(int replyMemberId){
			this.replyMemberId = replyMemberId;
		}

		@Override
		public void run() {
			MemberFriendsAddService memberFriendsAddService = new MemberFriendsAddServiceImpl(context);
			// The boolean is turned into "success" or "error". This thread never sends "time_out"
			// or a position.
			boolean flag = memberFriendsAddService.addReadRelation(replyMemberId);
			Message message = new Message();
			Bundle bundle = new Bundle();
			if(flag){
				bundle.putString("result", "success");
			}else{
				bundle.putString("result", "error");
			}
			
			message.setData(bundle);
			addReadHandler.sendMessage(message);
		}
	}
	
	/**
	 * 显示进度条
	 */
	private void showProgressBar() {
		progressBar.show();
	}

	/**
	 * 隐藏进度条
	 */
	private void hideProgressBar() {
		// Checked first, so the call is harmless when the dialog is already closed.
		if (progressBar.isShowing()) {
			progressBar.dismiss();
		}
	}
	
	private void loadMore(){
		new AsyncTask<Void, Void, List<MemberMessageRelation>>(){
			
			@Override
			protected List<MemberMessageRelation> doInBackground(Void... params) {
				if(memberFriendsQueryService==null){
					memberFriendsQueryService = new MemberFriendsQueryServiceImpl(context);
				}
				if(ActivityUtil.checkNetWork(context)){
					// The page number is raised before the request. If page 1 is showing, page 2
					// is asked for, and onPostExecute moves it back to 1 when nothing comes back.
					relationCurrentPage++;
					// Overwrites the shared bean. relationTotalPage is not updated from it here.
					relationPageBean = memberFriendsQueryService.queryUnReadAddFriendApplyList(relationCurrentPage);
					if(relationPageBean!=null){
						return relationPageBean.getList();
					}
				}
				// With no network, or with a null bean, null is returned and onPostExecute takes
				// the failure path.
				return null;
			}

			@Override
			protected void onPostExecute(List<MemberMessageRelation> result) {
				if(result == null){
					relationCurrentPage--;
	        		ToastUtil.showToast(context, getResources().getString(R.string.load_more_failure), Toast.LENGTH_LONG);
	        		mPullRefreshListView.onRefreshComplete(relationCurrentPage,relationTotalPage);
	        	}else{
	        		// New rows are appended to the shared list in place, so notifying the adapter
	        		// is enough to show them. An empty list adds nothing but keeps the raised page
	        		// number.
	        		relationList.addAll(result);
	        		relationAdapter.notifyDataSetChanged();
	        		mPullRefreshListView.onRefreshComplete(relationCurrentPage,relationTotalPage);
	        	}
				super.onPostExecute(result);
			}
			
		}.execute();
	}
	
	
	class RelationAdapter extends BaseAdapter {
    	
    	/**
    	 * Tag under which this screen's image download tasks are grouped. It matches the key used
    	 * in onDestroy.
    	 */
    	private final String sign = MemberMessageActivity.class.getName();
    	
    	private Context context;
        private LayoutInflater inflater;
        /**
         * The same list object as the activity's relationList, so changes made there show up after
         * notifyDataSetChanged.
         */
        private List<MemberMessageRelation> relationList;
        
        public RelationAdapter(Context context, List<MemberMessageRelation> list) {
            this.context = context;
            this.relationList = list;
            inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return relationList.size();
        }

        public Object getItem(int position) {
            return relationList.get(position);
        }

        public long getItemId(int position) {
            // The row id is the relation's id, not its position.
            return relationList.get(position).getId();
        }
        
        public View getView(int position, View convertView, final ViewGroup parent) {
        	ViewHolder viewHolder;
            if (convertView == null) {
            	// Rows are inflated only when there is no recycled view. Otherwise the holder
            	// saved in the view's tag is reused.
            	convertView = inflater.inflate(R.layout.adapter_member_message_relation, null);
            	viewHolder = new ViewHolder();
                viewHolder.relationIv = (ImageView) convertView.findViewById(R.id.adapter_member_message_relation_left_img);
                viewHolder.relationNameTv = (TextView) convertView.findViewById(R.id.adapter_member_message_relation_membername_tv);
                viewHolder.typeTv = (TextView) convertView.findViewById(R.id.adapter_member_message_relation_type_tv);
                
                viewHolder.timeTv = (TextView) convertView.findViewById(R.id.adapter_member_message_relation_time_tv);
                viewHolder.resultTv= (TextView) convertView.findViewById(R.id.adapter_member_message_relation_result);
                viewHolder.descTv = (TextView) convertView.findViewById(R.id.adapter_member_message_relation_desc);
                
                viewHolder.agreeBtn = (Button) convertView.findViewById(R.id.adapter_member_message_relation_result_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            
            String url = ActivityUtil.changeImageUrl(context, MemberMessageActivity.class, relationList.get(position).getMemberPhoto());
			// Compared with the ImageView's current tag. Only when they differ is the placeholder
			// shown and a download queued, so a recycled row whose tag already matches keeps its
			// image.
			String tag = url+","+true;
			if(!tag.equals(String.valueOf(viewHolder.relationIv.getTag()))){
				viewHolder.relationIv.setImageResource(R.drawable.member_photo);
				CommonConstant.downloadImage.addTask(url, viewHolder.relationIv);
			}
			// Runs the queued downloads for this screen's tag on every getView call, whether or
			// not a task was added for this row.
			CommonConstant.downloadImage.doTask(sign);
            
            // The nickname is shown when there is one, and the member name otherwise.
            if(!StringUtil.isNull(relationList.get(position).getNickName())){
            	viewHolder.relationNameTv.setText(relationList.get(position).getNickName());
            }else{
            	viewHolder.relationNameTv.setText(relationList.get(position).getMemberName());
            }
            viewHolder.timeTv.setText(relationList.get(position).getApplyTime());
            String applyType = relationList.get(position).getApplyType();
            if("add_notice".equals(applyType)){
            	viewHolder.typeTv.setText("好友申请");
            	if(!StringUtil.isNull(relationList.get(position).getApplyDesc())){
            		viewHolder.descTv.setText(relationList.get(position).getApplyDesc());
            	}else{
            		viewHolder.descTv.setText("");
            	}
            	
            	String applyStatus = relationList.get(position).getApplyStatus();
            	// Only a pending application shows the agree button. Its position and relation are
            	// stored as tags keyed by two view ids, because the listener is shared by all
            	// rows.
            	if("wait_operat".equals(applyStatus)){
            		viewHolder.resultTv.setVisibility(View.GONE);
            		viewHolder.resultTv.setText("");
            		
            		viewHolder.agreeBtn.setVisibility(View.VISIBLE);
            		viewHolder.agreeBtn.setText("同意");
            		viewHolder.agreeBtn.setTag(R.id.adapter_member_message_relation_result_tv, position);
            		viewHolder.agreeBtn.setTag(R.id.adapter_member_message_relation_desc, relationList.get(position));
            		// One listener object serves every row, so it reads which row it belongs to
            		// from the tags set just above.
            		viewHolder.agreeBtn.setOnClickListener(agreeBtn_click_listener);
            	}else if("ignore".equals(applyStatus)){
            		viewHolder.resultTv.setVisibility(View.VISIBLE);
            		viewHolder.resultTv.setText("已忽略");
            		
            		viewHolder.agreeBtn.setVisibility(View.GONE);
            	}else if("refuse".equals(applyStatus)){
            		viewHolder.resultTv.setVisibility(View.VISIBLE);
            		viewHolder.resultTv.setText("已拒绝");
            		
            		viewHolder.agreeBtn.setVisibility(View.GONE);
            	}else if("success".equals(applyStatus)){
            		viewHolder.resultTv.setVisibility(View.VISIBLE);
            		viewHolder.resultTv.setText("已同意");
            		
            		viewHolder.agreeBtn.setVisibility(View.GONE);
            	}
            }else if("success_notice".equals(applyType)){
            	viewHolder.typeTv.setText("处理通知");
            	viewHolder.descTv.setText("对方同意加我为好友");
            	viewHolder.agreeBtn.setVisibility(View.GONE);
            	viewHolder.resultTv.setVisibility(View.GONE);
        		viewHolder.resultTv.setText("");
            }else if("refuse_notice".equals(applyType)){
            	viewHolder.typeTv.setText("处理通知");
            	viewHolder.descTv.setText("对方拒绝添加我为好友");
            	viewHolder.agreeBtn.setVisibility(View.GONE);
            	viewHolder.resultTv.setVisibility(View.GONE);
        		viewHolder.resultTv.setText("");
            }else if("add_attention".equals(applyType)){
            	viewHolder.typeTv.setText("关注通知");
            	viewHolder.descTv.setText("对方关注了我");
            	viewHolder.agreeBtn.setVisibility(View.GONE);
            	viewHolder.agreeBtn.setText("");
            	viewHolder.resultTv.setVisibility(View.GONE);
        		viewHolder.resultTv.setText("");
            }else if("cannel_attention".equals(applyType)){
            	viewHolder.typeTv.setText("关注通知");
            	viewHolder.descTv.setText("对方取消关注了我");
            	viewHolder.agreeBtn.setVisibility(View.GONE);
            	viewHolder.agreeBtn.setText("");
            	viewHolder.resultTv.setVisibility(View.GONE);
        		viewHolder.resultTv.setText("");
            }
            
            return convertView;
        }
        
        
        class ViewHolder {
        	private ImageView relationIv;
        	private TextView relationNameTv;
        	private TextView typeTv;
        	
        	private TextView timeTv;
        	private TextView resultTv;
        	private TextView descTv;
        	private Button agreeBtn;
        }
        
        /**
         * Each click starts a separate accept request. The modal progress dialog covers the screen
         * until the handler closes it.
         */
        private View.OnClickListener agreeBtn_click_listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MemberMessageRelation relation = (MemberMessageRelation) v.getTag(R.id.adapter_member_message_relation_desc);
				// Position and relation come from the tags getView set the last time this row
				// showed a pending application.
				int position = (Integer) v.getTag(R.id.adapter_member_message_relation_result_tv);
				// A button without a relation tag does nothing, and no dialog is shown.
				if(relation!=null){
					showProgressBar();
					Thread thread = new Thread(new successFriendApplyThread(relation,position));
					thread.start();
				}
			}
        };
    }
	
	/**
	 * 接收推送消息，此页面不做处理
	 */
	@Override
	public void onMessage(PrivateLetter privateLetter) {
	}
	
	


}
