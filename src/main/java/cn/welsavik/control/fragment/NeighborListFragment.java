/*
 * Shows the neighbours of the user's housing community in a pull-to-refresh list. Callers use
 * startThreadAndChoose, or updateNeighborList with a filter, which checks login and settled
 * housing and then shows either a prompt panel or the list. A cached PageBean for the housing is
 * shown at once, if one exists; otherwise a worker thread queries page 1 and posts a result string
 * to a Handler on the main thread. Loading more pages runs in an AsyncTask that raises currentPage
 * and appends rows. The worker thread, the AsyncTask and the UI share currentPage, totalPage,
 * pageBean and memberList, and the adapter holds the same list instance, so once that list exists
 * it is changed in place, never replaced.
 */
package cn.welsavik.control.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.societyContent.SocietyCheckSelectHousingActivity;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.Member;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.service.SocietyInfoQueryService;
import cn.welsavik.service.impl.SocietyInfoQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.CacheObjectUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.FooterLoadingLayout;

import java.util.List;

/**
 * 小区邻居列表
 */
public class NeighborListFragment extends Fragment{

	//上下文对象
	private Context context;
	//分页对象
	private PageBean<Member> pageBean = null;
	//查询小区信息业务逻辑接口
	private SocietyInfoQueryService societyInfoQueryService;
	
	//筛选类型
	private String filterType;
	
	//加载信息状态view
	private LoadStateView loadStateView;
	//下拉刷新自定义组件和listview
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private NeighborListAdapter neighborListAdapter;
	//当前查询页、总页数
	private Integer currentPage = 1,totalPage = 0;
	//小区邻居集合
	private List<Member> memberList;
	//是否被销毁
	private boolean isDestory = false;
	//是否登录
	private boolean isLogin;
	//缓存对象名称
	private String cache_name;
	//是否有缓存对象
	private boolean isCached;
	
	//没有登录提示信息View及本身
	private View noLoginLl;
	private TextView noLoginTv;
	private Button noLoginBtn;
	
	/**
	 * The content argument is ignored; the fragment is created without arguments.
	 */
	public static NeighborListFragment newInstance(String content){
		//content在此可作为接收另外传送的值
		NeighborListFragment fragment = new NeighborListFragment();
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is kept as the context for the service, the cache, the adapter and every
		// listener.
		this.context = this.getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragement_listview_base, container, false);
		this.loadStateView = (LoadStateView)view.findViewById(R.id.loadStateView);
		this.mPullRefreshListView = (PullToRefreshListView)view.findViewById(R.id.listview_base);
		// Item clicks and the adapter are bound to this inner ListView, not to the pull-to-refresh
		// wrapper.
		this.listView = this.mPullRefreshListView.getRefreshableView();
		//没有登录
		this.noLoginLl = view.findViewById(R.id.no_login_ll);
		this.noLoginTv = (TextView)view.findViewById(R.id.no_login_tv);
		this.noLoginBtn = (Button)view.findViewById(R.id.no_login_toLogin_btn);
		
		// Only the item click is bound here; the refresh and load-more listeners are attached in
		// initListView once data is shown.
		bingListener();
		return view;
	}
	
	/**
	 * 销毁当前界面操作
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The Handler and the AsyncTask check this flag, so results that arrive after destruction
		// do not touch views.
		this.isDestory = true;
	}
	
	/**
	 * 绑定列表项监听
	 */
	private void bingListener(){
		this.listView.setOnItemClickListener(listView_item_click_listener);
	}
	
	/**
	 * 开启线程去查询数据并显示
	 */
	private void startThread() {

		//读取用户缓存的消息
		if(CommonConstant.HOUSING_INFO != null){
			// The cache key is per housing, e.g. id 12 gives "neighborlist12"; the filter type is
			// not part of the key.
			this.cache_name = "neighborlist" + CommonConstant.HOUSING_INFO.getId();
		}else{
			this.cache_name = "neighborlist";
		}
		PageBean<Member> data = (PageBean<Member>)CacheObjectUtil.getInstance(this.context).readObject(this.cache_name);
		// With a cached page, the rows are shown at once and a refresh is requested only if there
		// is a network.
		if(data != null && data.getList() != null){
			//初始化邻居集合对象
			if(this.memberList == null)
				this.memberList = data.getList();
			else {
				this.memberList.clear();
				this.memberList.addAll(data.getList());
			}
			// Marks that rows are on screen, so a later time_out result leaves them in place
			// instead of showing the error view.
			this.isCached = true;
			//初始化或者设置适配器对象
			this.initListView();
			if(ActivityUtil.checkNetWork(this.context)){
				// Waits 300 ms before switching the list into its refreshing state; the cached
				// rows stay visible meanwhile.
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						mPullRefreshListView.setRefreshing();
					}
				}, 300);
			}else
				ToastUtil.showToast(this.context, this.getResources().getString(R.string.network_failure), 0);
		}else{
			// 有网络或是登录了网络重新连接加载
			if(ActivityUtil.checkNetWork(this.context)){
				// With no cache, the load view spins while a plain thread queries page 1; the
				// answer returns through queryNeighborListHandle.
				this.loadStateView.startLoad();
				Thread thread = new Thread(new queryNeighborListThread());
				thread.start();
			}else{
				// Offline with no cache: the no-network view's refresh action calls startThread
				// again.
				this.loadStateView.showNoIntent();
				this.loadStateView.setOnNoIntentRefresh(this.reload_click_listener);
			}
		}
	}
	
	/**
	 * 选择是否已经登录
	 */
	private void chooseIsLogin(){
		// There are three outcomes: logged in and settled shows the list, logged in without
		// housing asks the user to join a housing, and not logged in asks for login; one panel
		// serves both prompts with its own text, size and listener.
		if (ActivityUtil.isLogin(this.context)) {
			
			if(ActivityUtil.isSettledHousing()){
				// Hides a prompt that may remain from an earlier call, e.g. after the user has
				// logged in.
				if(this.noLoginLl.getVisibility() == View.VISIBLE)
					this.noLoginLl.setVisibility(View.GONE);
				this.mPullRefreshListView.setVisibility(View.VISIBLE);
				startThread();
			}else{
				this.mPullRefreshListView.setVisibility(View.GONE);
				this.noLoginLl.setVisibility(View.VISIBLE);
				this.noLoginTv.setText("很抱歉，您还未入驻小区，不能查看小区邻居!");
				this.noLoginBtn.setText("入住小区");
				this.noLoginBtn.setTextSize(14f);
				this.noLoginBtn.setOnClickListener(this.nohousing_btn_click_listener);
			}
		}else {
			this.mPullRefreshListView.setVisibility(View.GONE);
			this.noLoginLl.setVisibility(View.VISIBLE);
			this.noLoginTv.setText("很抱歉，您还未登录，不能查看小区邻居!");
			this.noLoginBtn.setText("登录");
			this.noLoginBtn.setTextSize(16f);
			this.noLoginBtn.setOnClickListener(this.noLogin_btn_click_listener);
		}
	}
	
	/**
	 * 提供外部调用的选择开启线程或显示没有登录界面功能
	 */
	public void startThreadAndChoose() {
		//如果原本没有显示没有登录，且已经有缓存对象，则不重新进行查询
		if(!(this.memberList != null && this.memberList.size() > 0 && this.mPullRefreshListView.getVisibility() == View.VISIBLE && this.listView.getAdapter() != null)) {
			this.chooseIsLogin();
		}
		this.isLogin = ActivityUtil.isLogin(this.context);
	}
	
	/**
	 * 初始化列表组件
	 */
	private void initListView(){
		//初始化下拉刷新和上拉加载更多
		this.initRefresh();
		//设置或更新小区列表项适配器对象
		this.setOrUpdateAdapter();
		// Returns to the top after the rows are replaced.
		this.listView.setSelection(0);
	}
	
	/**
	 * 初始化下拉刷新和上拉加载更多监听
	 */
	private void initRefresh(){
		//上拉加载更多监听
		this.mPullRefreshListView.setLoadingMoreListener(new FooterLoadingLayout.LoadingMoreListener(){
			@Override
			public void loadingMore() {
				if(!mPullRefreshListView.isRefreshing()){
					loadMore();
				}
			}
		});
		// 设置下拉刷新普通监听
		this.mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The last-updated label shows the date and time of this refresh.
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull-down refresh always starts again from page 1 on a worker thread.
				Thread thread = new Thread(new queryNeighborListThread());
				thread.start();
			}
		});
		// 设置加载最后一项时触发监听器
		this.mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// The toast shows once no pages remain, e.g. currentPage 3 with totalPage 3, or
				// totalPage still 0.
				if (currentPage >= totalPage)
					Toast.makeText(getActivity(),getResources().getString(R.string.loading_finish), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 设置适配器对象,如果新的对象，则创建一个适配器并为适配器设置数据
	 */
	private void setOrUpdateAdapter(){
		
		// The adapter is made once around memberList; after that only a notify is needed, because
		// the list is changed in place.
		if (this.neighborListAdapter == null) {
			this.neighborListAdapter = new NeighborListAdapter(this.context, this.memberList);
			this.listView.setAdapter(this.neighborListAdapter);
		} else
			//更新适配器
			this.neighborListAdapter.notifyDataSetChanged();
	}
	
	//按筛选类型更新邻居列表
	public void updateNeighborList(String filterType) {
		// The filter is used by both the page-1 query and loadMore; startThread may show the
		// cached rows first.
		this.filterType = filterType;
		//更新邻居列表信息
		startThread();
	}
	
	/**
	 * 加载更多
	 */
	private void loadMore() {

		new AsyncTask<Void, Void, List<Member>>() {
			@Override
			protected List<Member> doInBackground(Void... params) {
				List<Member> memberListTemp = null;
				// The page is raised before the query; on a null result onPostExecute lowers it
				// again, e.g. a failed page 2 returns to 1, so the next load asks for page 2
				// again.
				currentPage++;
				//判断网络是否连接， 如果没有不更新
				if(ActivityUtil.checkNetWork(context)){
					if (societyInfoQueryService == null) 
						societyInfoQueryService = new SocietyInfoQueryServiceImpl(context);
					
					//查询下一页邻居列表
					pageBean = societyInfoQueryService.queryNeighborList(currentPage, filterType);
					if(pageBean != null)
						memberListTemp = pageBean.getList();
				}
				return memberListTemp;
			}

			@Override
			protected void onPostExecute(List<Member> result) {
				if(!isDestory){
					//更新邻居列表
					if (result == null) {
						
						currentPage--;
						// Ends the loading state with the restored page number.
						mPullRefreshListView.onRefreshComplete(currentPage, totalPage);
					} else {
						//合并新集合并更新适配器
						memberList.addAll(result);
						// The new rows appear because the adapter reads this same list.
						neighborListAdapter.notifyDataSetChanged();
						//更新页面显示
						mPullRefreshListView.onRefreshComplete(currentPage, totalPage);
					}
				}
				super.onPostExecute(result);
			}
		}.execute();
	}
	
	/**
	 * 查询小区邻居列表
	 */
	private class queryNeighborListThread implements Runnable {
		@Override
		public void run() {
			if (societyInfoQueryService == null)
				societyInfoQueryService = new SocietyInfoQueryServiceImpl(context);
			
			//初始化页码信息
			currentPage = 1;
			totalPage = 0;
			//查询列表信息
			pageBean = societyInfoQueryService.queryNeighborList(currentPage, filterType);
			
			// 发送消息到查询结果处理器
			Message message = new Message();
			Bundle bundle = new Bundle();
			
			//查询到邻居
			if(pageBean != null && pageBean.getList() != null){
				
				totalPage = pageBean.getTotalPage();
				
				bundle.putString("result", "success");
			}else if(pageBean != null && pageBean.getList() == null){
				bundle.putString("result", "error");
			}else{
				bundle.putString("result", "time_out");
			}
			
			message.setData(bundle);
			// The Handler was created on the main thread with the fragment, so handleMessage runs
			// on the UI thread.
			queryNeighborListHandle.sendMessage(message);
		}
	}
	
	private final Handler queryNeighborListHandle = new Handler() {
		public void handleMessage(Message msg) {
			if(isDestory)
				return;
			
			// The refresh indicator is stopped whatever the outcome.
			mPullRefreshListView.onRefreshComplete(currentPage, totalPage);
			
			String result = msg.getData().getString("result");
			if (!StringUtil.isNull(result) && "success".equals(result)) {
				loadStateView.stopLoad();
				if(memberList == null){
					// The rows come from the shared pageBean, not from the message; the first
					// success adopts its list, later ones copy into the existing list.
					memberList = pageBean.getList();
				}else{
					memberList.clear();
					memberList.addAll(pageBean.getList());
				}
				//初始化列表组件
				initListView();
				//更新缓存对象
				CacheObjectUtil.getInstance(context).saveObject(pageBean, cache_name);
			}else if(!StringUtil.isNull(result) && "time_out".equals(result)){//加载错误
				// When cached rows are on screen, a timeout leaves them as they are, with no error
				// view.
				if(!isCached){
					loadStateView.showError();
					loadStateView.setOnLoadErrorRlOnClick(reload_click_listener);
				}
			}else{//没有邻居
				// Any other result empties the shown rows and switches to the empty-state message.
				if(memberList != null){
					memberList.clear();
					if(neighborListAdapter != null)
						neighborListAdapter.notifyDataSetChanged();
				}
				loadStateView.showNoResultTwo();
				loadStateView.setNoResultTwoText("您还没有邻居哦");
			}
		}
	};
	
	/**
	 * The adapter uses the fragment's own list, so additions and clears there show after a notify;
	 * rows reuse views through ViewHolder.
	 */
	class NeighborListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;
		//邻居集合
		private List<Member> memberList;

		public NeighborListAdapter(Context context, List<Member> data) {
			this.context = context;
			this.memberList = data;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return memberList != null ? this.memberList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return memberList != null ? memberList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// The row id is the member's memId, or the position when there is no list.
			return memberList != null ? memberList.get(position).getMemId() : position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.fragement_neighbor_list, null);
				viewHolder = new ViewHolder();
				viewHolder.photo = (ImageView) convertView.findViewById(R.id.fragement_neighbor_photo);
				viewHolder.sex = (ImageView) convertView.findViewById(R.id.fragement_neighbor_sex);
				viewHolder.nickName = (TextView) convertView.findViewById(R.id.fragement_neighbor_nickname);
				viewHolder.signature = (TextView) convertView.findViewById(R.id.fragement_neighbor_signature);
				convertView.setTag(viewHolder);
			}else 
				viewHolder = (ViewHolder) convertView.getTag();

			//设置用户信息
			Member member = this.memberList.get(position);

			String imageUrl = ActivityUtil.changeImageUrl(this.context,this.context.getClass(), member.getMemberPhoto());
			// A recycled row whose ImageView tag already matches this string keeps its image;
			// otherwise the placeholder is set and a download is queued.
			String tag = imageUrl +","+ true;
			if (!tag.equals(String.valueOf(viewHolder.photo.getTag()))) {
				
				viewHolder.photo.setImageResource(R.drawable.member_photo);
				
				CommonConstant.downloadImage.addTask(imageUrl, viewHolder.photo);//下载图片 第一个参数 图片的url 第二个参数 imageview
			}
			// Queued downloads are started on every row bind, grouped under the context's class
			// name.
			CommonConstant.downloadImage.doTask(this.context.getClass().getName());//开始下载
			
			// Only "girl" and "boy" have a badge; any other value clears the background, which
			// matters because rows are recycled.
			if("girl".equals(member.getSex()))
				viewHolder.sex.setBackgroundResource(R.drawable.circle_member_list_girl);
			else if("boy".equals(member.getSex()))
				viewHolder.sex.setBackgroundResource(R.drawable.circle_member_list_boy);
			else
				viewHolder.sex.setBackgroundResource(0);
			
			//显示昵称或用户名
			if(!StringUtil.isNull(member.getNickName()))
				viewHolder.nickName.setText(member.getNickName());
			else if(!StringUtil.isNull(member.getUserName()))
				viewHolder.nickName.setText(member.getUserName());
			else
				viewHolder.nickName.setVisibility(View.GONE);
			
			
			//显示签名
			viewHolder.signature.setText(StringUtil.isNull(member.getSignature()) ? "" : member.getSignature());
			
			return convertView;
		}
		
		class ViewHolder {
			private ImageView photo;
			private ImageView sex;
			private TextView nickName;
			private TextView signature;
		}
		
	}
	
	/**
	 * 获取邻居列表集合
	 */
	public List<Member> getSourceList() {
		// Returns the live list that the adapter shows, or null before any data is loaded.
		return this.memberList;
	}
	
	//列表项点击监听
	private AdapterView.OnItemClickListener listView_item_click_listener = new AdapterView.OnItemClickListener(){
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			//取出邻居
			Member member = (Member) parent.getAdapter().getItem(position);

			//判断列表项对象是否为空，如果不是则跳转至指定页面
			if (member != null && member.getMemId() != null) 
				ActivityUtil.showMemberFriendDataActivity(context, member.getMemId(), null);
		}
	};
	//重新加载的监听器
	private View.OnClickListener reload_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A retry goes through startThread, so the cache is read again before any query.
			startThread();
		}
	};
	
	//没有登录按钮的监听器
    private View.OnClickListener noLogin_btn_click_listener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			//跳转到登录页面
			ActivityUtil.showLoginActivity(context);
		}
    };
				
	//没有入住小区按钮的监听器
    private View.OnClickListener nohousing_btn_click_listener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			//跳转到选择入住小区
			Intent intent = new Intent(context, SocietyCheckSelectHousingActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("backType", "optional");
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
    };
	
}
