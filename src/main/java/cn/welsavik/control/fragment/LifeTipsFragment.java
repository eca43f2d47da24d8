/*
 * Shows a paged, pull-to-refresh list of life-knowledge items for one category id. It reads first
 * from a per-category object cache and then from the query service. A host calls
 * startThreadAndChoose with a positive id. With a cached page, the fragment shows it at once and
 * starts a refresh after 300 ms; otherwise it shows a loader and runs queryLifeKnowledgeThread,
 * which posts a "success", "error" or "time_out" result to queryLifeKnowledgeHandler to fill
 * tipsList, bind the adapter and save the page to cache. Reaching the footer runs loadMore, which
 * fetches the next page in an AsyncTask and appends it, while isDestory stops both paths from
 * touching views after onDestroy.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.societyContent.SocietyLifeKnowledgeDetailActivity;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.LifeKnowledge;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.service.SocietyLifeKnowledgeQueryService;
import cn.welsavik.service.impl.SocietyLifeKnowledgeQueryServiceImpl;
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
 * Tips:模拟圈里所有生活小常识
 */
public class LifeTipsFragment extends Fragment {

	//上下文
	private Context context;

	//页面控件
	private LoadStateView loadStateView;
	private PullToRefreshListView mPullRefreshListView;
	private ListView tipsListView; 
	private ImageView backward_iv;//回到顶部

	//总页数
	private Integer totalPage = 1;
	//当前页
	private Integer currentPage = 1;
	/**
	 * Set once a cached or fetched page, even an empty result, has been handled; while it is true,
	 * startThreadAndChoose does nothing.
	 */
	private boolean isLoadDataSuccess = false;
	/**
	 * Set in onDestroy; the result handler and loadMore's onPostExecute both check it before
	 * touching views or the list.
	 */
	private boolean isDestory = false;

	//模拟圈所有生活小常识业务服务类
	private SocietyLifeKnowledgeQueryService tipsService;
	//页面显示所需数据列表
	private List<LifeKnowledge> tipsList;
	/**
	 * Built once with the tipsList instance current at that moment, so later updates must change
	 * that list in place for the adapter to see them.
	 */
	private LifeKnowledgeAdapter lifeKnowledgeAdapter;
	//分页分装类
	PageBean pageBean;

	/**
	 * True only when startThreadAndChoose found a non-empty cached page; it keeps a timed-out
	 * refresh from covering the cached list with the error view.
	 */
	private boolean isCached;//是否缓存
	private String CACHE_NAME = "lifetipsfragment_tips";
	/**
	 * Built by getCachePath as CACHE_NAME + "_" + lktId, e.g. lktId 3 gives
	 * "lifetipsfragment_tips_3", so each category has its own cache entry.
	 */
	private String CACHE_LIFETIPS_LIST_NAME;//缓存名称

	//查询生活小常识至不同模块的变量
	private Integer lktId;//分类

	//回到顶部
	private View.OnClickListener life_knowledge_backward_listener=new View.OnClickListener() {
		public void onClick(View v) {
			// Jumps straight to the first row; onScroll then hides this button again because the
			// first visible item equals item 0.
			tipsListView.setSelection(0);
		}
	};

	//点击某一个tips调到tipdetail
	private AdapterView.OnItemClickListener tipslistview_click_listener=new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			LifeKnowledge lifeTips= (LifeKnowledge) parent.getAdapter().getItem(position);
			if( lifeTips != null){
				// The position is passed along, but only the item itself goes into the intent.
				showSocietyLifeKnowledgeDetailActivity(position,lifeTips);
			}
		}
	};

	/**
	 * Creates a fragment with no arguments; the category id arrives later through
	 * startThreadAndChoose.
	 */
	public static LifeTipsFragment newInstance( String content) {
		LifeTipsFragment fragment = new LifeTipsFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hosting activity, later used by the service, the cache, the adapter and network
		// checks; it is set before onCreateView runs.
		context = getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view =inflater.inflate(R.layout.fragement_lifeknowledge_listview, container,false);
		loadStateView=((LoadStateView)view.findViewById(R.id.loadStateView));
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.lifeknowledge_listview_base);
		// The inner ListView takes the adapter and item clicks, while refresh and scroll callbacks
		// are registered on the wrapping PullToRefreshListView.
		tipsListView = mPullRefreshListView.getRefreshableView();
		backward_iv = (ImageView)view.findViewById(R.id.life_knowledge_backward_iv);
		// Only click listeners are bound here; refresh, load-more and scroll listeners are added
		// by initRefresh once a list is first shown.
		bindListener();
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	//标记页面已销毁，后台结果不再处理
	public void onDestroy() {
		isDestory = true;
		super.onDestroy();
	}

	//显示list并设置适配器
	private void initListView() {
		// Called after each cached or successful load: registers the refresh listeners, binds or
		// refreshes the adapter, then scrolls back to the first row.
		initRefresh();
		setOrUpdateAdapter();
		tipsListView.setSelection(0);
	}


	//设置或者刷新适配器
	private void setOrUpdateAdapter() {
		if (lifeKnowledgeAdapter == null) {
			lifeKnowledgeAdapter = new LifeKnowledgeAdapter(context, tipsList);
			tipsListView.setAdapter(lifeKnowledgeAdapter);
		} else {
			lifeKnowledgeAdapter.notifyDataSetChanged();
		}
	}

	//绑定事件监听
	private void bindListener() {
		tipsListView.setOnItemClickListener(tipslistview_click_listener);
		backward_iv.setOnClickListener(life_knowledge_backward_listener);
	}

	//显示当前选中模拟圈所有生活小常识
	public void startThreadAndChoose(Integer lktId){
		// Ids of zero or less are ignored, and so is any call after a load has already been
		// handled.
		if (lktId > 0 && !isLoadDataSuccess) {
			this.lktId = lktId;//初始化当前选中的分类ID
			//读缓存
			getCachePath();
			pageBean = (PageBean)CacheObjectUtil.getInstance(context).readObject(CACHE_LIFETIPS_LIST_NAME);
			// A cache entry counts only when it holds a non-empty list; anything else falls
			// through to the network path.
			if((pageBean != null) && (pageBean.getList() != null) && (pageBean.getList().size() > 0)){
				if(tipsList == null){
					tipsList = pageBean.getList();
				}else{
					// Refilled in place so an adapter built earlier keeps reading the same list
					// object.
					tipsList.clear();
					tipsList.addAll(pageBean.getList());
				}

				isCached = true;
				isLoadDataSuccess = true;//标记为true已经处理完
				totalPage = pageBean.getTotalPage();
				currentPage = pageBean.getCurrentPage();
				initListView();//显示缓存
				//显示刷新
				if (ActivityUtil.checkNetWork(context)) {
					//有缓存先显示缓存，再显示刷新
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							// setRefreshing shows the refresh header; the 300 ms delay lets the
							// cached rows appear first.
							mPullRefreshListView.setRefreshing();
						}
					}, 300);
				} else {
					// Offline with a cache, the cached rows stay on screen and only a toast is
					// shown.
					ToastUtil.showToast(context, getResources().getString(R.string.network_failure), 0);
				}
			} else {
				//没有缓存显示网络或去异步取才能显示进度条
				if (ActivityUtil.checkNetWork(context)) {
					// The loading view started here is stopped by the handler when any result
					// arrives.
					startLoad();
					startThread();
				} else {
					// The no-network view retries through reload_click_listener, which calls
					// startThread.
					showNoInternet();
				}
			}
		}
	}

	//生成模拟圈所有生活小常识的缓存地址
	private void getCachePath(){
		CACHE_LIFETIPS_LIST_NAME = CACHE_NAME + "_" + lktId;
	}

	//查询生活小常识列表
	private void startThread() {
		// Each call starts a new thread; nothing here stops two queries from running at once.
		Thread thread = new Thread(new queryLifeKnowledgeThread());
		thread.start();
	}

	//生活小常识详情页面
	private void showSocietyLifeKnowledgeDetailActivity(int position,LifeKnowledge lifeKnowledge) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The item travels as a Serializable under "lifeKnowledge" inside a Bundle stored as the
		// "bundle" extra, so the detail screen must read both keys.
		bundle.putSerializable("lifeKnowledge",lifeKnowledge);
		intent.setClass(context, SocietyLifeKnowledgeDetailActivity.class);
		intent.putExtra("bundle", bundle);
		startActivity(intent);
	}

	//初始化下拉刷新并设置监听
	private void initRefresh(){
		//上拉加载更多
		mPullRefreshListView.setLoadingMoreListener(new FooterLoadingLayout.LoadingMoreListener() {
			public void loadingMore() {
				// Load-more is skipped while a pull-down refresh runs, since that refresh resets
				// currentPage to 1.
				if(!mPullRefreshListView.isRefreshing()){
					loadMore();
				}
			}
		});

		//下拉刷新
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 最后成功更新时间将要显示的标签
				String label = DateUtils.formatDateTime(
						getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				// 更新 显示标签
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull-down always reloads page 1 on a new queryLifeKnowledgeThread, and its
				// result goes through the handler.
				Thread thread = new Thread(new queryLifeKnowledgeThread());
				thread.start();
			};
		});

		//滚到 每个底部
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			public void onLastItemVisible() {
				// E.g. currentPage 3 with totalPage 3 shows the finished toast every time the last
				// row comes into view.
				if(currentPage >= totalPage){
					Toast.makeText(getActivity(), getResources().getString(R.string.loading_finish), Toast.LENGTH_SHORT).show();
				}
			}
		});

		//滚动事件处理  回到顶部
		mPullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView arg0, int arg1) 
			{}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Compares the object at position 0 with the one at the first visible position;
				// while they differ the top row is off screen, so the back-to-top button is shown.
				if(tipsListView.getItemAtPosition(0) != tipsListView.getItemAtPosition(firstVisibleItem)){
					backward_iv.setVisibility(View.VISIBLE);

				}else{
					backward_iv.setVisibility(View.GONE);
				}
			}
		});
	}

	//查询生活小常识更多
	private void loadMore() {
		new AsyncTask<Void, Void, List<LifeKnowledge>>(){

			@Override
			protected List<LifeKnowledge> doInBackground(Void... params) {
				List<LifeKnowledge> mDatas = null;
				// The page number advances before the request, so page 2 on screen makes this call
				// fetch page 3.
				currentPage++;
				if (ActivityUtil.checkNetWork(context)) {
					if (tipsService == null) {
						tipsService = new SocietyLifeKnowledgeQueryServiceImpl();
					}
					// The shared pageBean is overwritten with the appended page, so a later cache
					// save uses whichever page was stored last.
					pageBean = tipsService.queryLifeKnowledgelist(context,currentPage,lktId);
					if(pageBean != null){
						mDatas = pageBean.getList();
					}
				}
				// Null when offline or when the service returns no page; onPostExecute treats null
				// as failure.
				return mDatas;
			}

			@Override
			protected void onPostExecute(List<LifeKnowledge> result) {
				if (!isDestory) {
					if(result == null){
						// A failed fetch rolls the page back, e.g. 3 to 2, so the next footer
						// trigger asks for page 3 again.
						currentPage --;
						mPullRefreshListView.onRefreshComplete(currentPage, totalPage);
					}else{
						// Appends to the list the adapter already holds; totalPage is not updated
						// from this page.
						tipsList.addAll(result);
						lifeKnowledgeAdapter.notifyDataSetChanged();
						mPullRefreshListView.onRefreshComplete(currentPage, totalPage);
					}
				}
				super.onPostExecute(result);
			}

		}.execute();
	}

	//查询生活小常识的线程
	private class queryLifeKnowledgeThread implements Runnable {

		@Override
		public void run() {
			if (tipsService == null) {
				tipsService = new SocietyLifeKnowledgeQueryServiceImpl();
			}
			// The counters are reset before the query; if it fails, totalPage stays 0, so the
			// last-item check (1 >= 0) shows the finished toast.
			totalPage = 0;
			currentPage = 1;

			// 两次查询可能同时进行：各线程用自己的结果
			PageBean pageBean = tipsService.queryLifeKnowledgelist(context,currentPage,lktId);
			// Stored on the fragment so the handler can cache this page after a success.
			LifeTipsFragment.this.pageBean = pageBean;
			Message message = new Message();
			Bundle bundle = new Bundle();
			if(pageBean != null){
				// A null or empty list yields "error", a null page yields "time_out", and
				// otherwise the list rides in message.obj with "success".
				if((pageBean.getList()) == null || (pageBean.getList().size() <= 0)){
					//没有数据
					bundle.putString("result", "error");
				}else{
					totalPage = pageBean.getTotalPage();
					List<LifeKnowledge> listTmp = pageBean.getList();//获取查询到的数据
					if (listTmp != null && listTmp.size() > 0) {//查询到的数据，如果有
						// The list is refilled by the handler, on the thread that owns the views.
						message.obj = listTmp;
						bundle.putString("result", "success");
					}
				}
			}else{
				//超时
				bundle.putString("result", "time_out");
			}
			message.setData(bundle);
			// The result crosses to the handler's thread, where view and list changes are made.
			queryLifeKnowledgeHandler.sendMessage(message);
		}
	}

	//查询生活小常识结果的处理
	private Handler queryLifeKnowledgeHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!isDestory) {
				// The refresh animation ends for every kind of result, before the result is
				// examined.
				if(mPullRefreshListView != null)mPullRefreshListView.onRefreshComplete(currentPage, totalPage);
				String result = msg.getData().getString("result");
				if(loadStateView != null && loadStateView.isShown()){
					loadStateView.stopLoad();
				}
				if (!StringUtil.isNull(result) && "success".equals(result)) {
					List<LifeKnowledge> listTmp = (List<LifeKnowledge>) msg.obj;
					// Refilled in place when a list exists so the existing adapter sees the new
					// rows.
					if (tipsList != null) {//如果原分数据还存在
						tipsList.clear();
						tipsList.addAll(listTmp);
					} else {
						tipsList = listTmp;
					}
					initListView();
					// Saves the shared pageBean under the category key, so the next
					// startThreadAndChoose for this id shows it right away.
					CacheObjectUtil.getInstance(context).saveObject(pageBean, CACHE_LIFETIPS_LIST_NAME);
					isLoadDataSuccess = true;
				} else if (!StringUtil.isNull(result) && "time_out".equals(result)) {
					//加载异常时的情况
					if (!isCached) {
						loadStateView.showError();
						loadStateView.setOnLoadErrorRlOnClick(reload_click_listener);
					}
				} else if (!StringUtil.isNull(result) && "error".equals(result)) {
					//数据返回，但是没有数据
					loadStateView.showNoResultTwo();
					loadStateView.setNoResultTwoText("暂时没有消息");
					if (tipsList != null) {
						tipsList.clear();
						if (lifeKnowledgeAdapter != null) lifeKnowledgeAdapter.notifyDataSetChanged();
					}
					isLoadDataSuccess = true;
				}
			}
		}

	};

	//点击重新加载
	private View.OnClickListener reload_click_listener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startThread();
		}
	};

	//开始加载加载中提示
	private void startLoad(){
		// Avoids restarting a loading animation that is already running.
		if(!loadStateView.isStart()){
			loadStateView.startLoad();
		}
	}

	//没有网络显示
	private void showNoInternet(){
		loadStateView.showNoIntent();//异常提示
		loadStateView.setNoInterntBgColor(context.getResources().getColor(R.color.adapter_neighbor_exchange_card_bg));
		loadStateView.setOnNoIntentRefresh(reload_click_listener);
		// Clears any click listener on the whole view, so only the refresh control inside it
		// retries.
		loadStateView.setOnClickListener(null);
	}

	//获取当前页list
	public List<LifeKnowledge> getSourceList(){
		// Returns the live list the adapter reads, not a copy, so a caller's changes show up on
		// the next redraw.
		return tipsList;
	}

	//刷新当前页list
	public void refresh(){
		// Reloads page 1 regardless of isLoadDataSuccess.
		startThread();
	}

	//查询生活小常识列表的listview适配器
	private class LifeKnowledgeAdapter extends BaseAdapter {

		private Context context;
		private List<LifeKnowledge> tipsList;
		private LayoutInflater inflater;//布局加载器

		public LifeKnowledgeAdapter(Context context, List<LifeKnowledge> tipsList) {
			this.context = context;
			this.tipsList = tipsList;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// With no list, the count is 0, so the ListView asks for no rows.
			return tipsList != null ? tipsList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return tipsList != null ? tipsList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Row ids come from getLkId of each item; the position is used only when there is no
			// list.
			return tipsList != null ? tipsList.get(position).getLkId() : position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated only when no recycled view is offered; its child views are
			// looked up once and kept in a ViewHolder tag.
			if (convertView == null) {
				viewHolder= new ViewHolder();
				convertView = inflater.inflate(R.layout.fragement_lifeknowledge_list, null);
				viewHolder.fragement_lifeknowledge_rl1 = (RelativeLayout)convertView.findViewById(R.id.fragement_lifeknowledge_rl1);
				viewHolder.fragement_lifeknowledge_photo = (ImageView)convertView.findViewById(R.id.fragement_lifeknowledge_photo);
				viewHolder.fragement_lifeknowledge_title = (TextView)convertView.findViewById(R.id.fragement_lifeknowledge_title);
				viewHolder.fragement_lifeknowledge_intr = (TextView)convertView.findViewById(R.id.fragement_lifeknowledge_intr);

				viewHolder.fragement_lifeknowledge_rl2 = (RelativeLayout)convertView.findViewById(R.id.fragement_lifeknowledge_rl2);
				viewHolder.fragement_lifeknowledge_photo2 = (ImageView)convertView.findViewById(R.id.fragement_lifeknowledge_photo2);
				viewHolder.fragement_lifeknowledge_title2 = (TextView)convertView.findViewById(R.id.fragement_lifeknowledge_title2);
				viewHolder.fragement_lifeknowledge_intr2 = (TextView)convertView.findViewById(R.id.fragement_lifeknowledge_intr2);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}

			final LifeKnowledge kl = tipsList.get(position);
			//取布局类型
			if(kl.getLkPictureLayout().equals("small")){
				//left layout
				viewHolder.fragement_lifeknowledge_rl1.setVisibility(View.VISIBLE);
				viewHolder.fragement_lifeknowledge_rl2.setVisibility(View.GONE);
				String url =  ActivityUtil.changeImageUrl(context, context.getClass(), kl.getLkIndexPicture());
				String tag = url + ",true";
				// When the ImageView's tag already equals url + ",true", the placeholder reset and
				// new download task are skipped, so a recycled row showing this image is left as
				// it is.
				if (!tag.equals(String.valueOf(viewHolder.fragement_lifeknowledge_photo.getTag()))) {
					viewHolder.fragement_lifeknowledge_photo.setImageResource(R.drawable.member_photo);
					CommonConstant.downloadImage.addTask(url, viewHolder.fragement_lifeknowledge_photo);
				}
				// doTask runs on every getView with the activity's class name, whether or not a
				// task was just added.
				CommonConstant.downloadImage.doTask(context.getClass().getName());
				if (!StringUtil.isNull(kl.getLkTitle()))
					viewHolder.fragement_lifeknowledge_title.setText(kl.getLkTitle());
				if(!StringUtil.isNull(kl.getLkSummary())){
					viewHolder.fragement_lifeknowledge_intr.setText(kl.getLkSummary());
				}else{
					// A missing summary shows the placeholder text, while a missing title leaves
					// whatever text the view already had.
					viewHolder.fragement_lifeknowledge_intr.setText("暂无简介");
				}
			}else{
				//right layout
				viewHolder.fragement_lifeknowledge_rl1.setVisibility(View.GONE);
				viewHolder.fragement_lifeknowledge_rl2.setVisibility(View.VISIBLE);
				String url2 =  ActivityUtil.changeImageUrl(context, context.getClass(), kl.getLkIndexPicture());
				String tag2 = url2 + ",true";
				if (!tag2.equals(String.valueOf(viewHolder.fragement_lifeknowledge_photo2.getTag()))) {
					viewHolder.fragement_lifeknowledge_photo2.setImageResource(R.drawable.member_photo);
					CommonConstant.downloadImage.addTask(url2, viewHolder.fragement_lifeknowledge_photo2);
				}
				CommonConstant.downloadImage.doTask(context.getClass().getName());
				if (!StringUtil.isNull(kl.getLkTitle()))
					viewHolder.fragement_lifeknowledge_title2.setText(kl.getLkTitle());
				if(!StringUtil.isNull(kl.getLkSummary())){
					viewHolder.fragement_lifeknowledge_intr2.setText(kl.getLkSummary());
				}else{
					viewHolder.fragement_lifeknowledge_intr2.setText("暂无简介");
				}
			}
			return convertView;
		}

		//列表项控件缓存
		class ViewHolder{
			private RelativeLayout fragement_lifeknowledge_rl1;
			private ImageView fragement_lifeknowledge_photo;
			private TextView fragement_lifeknowledge_title;
			private TextView fragement_lifeknowledge_intr;
			private RelativeLayout fragement_lifeknowledge_rl2;
			private ImageView fragement_lifeknowledge_photo2;
			private TextView fragement_lifeknowledge_title2;
			private TextView fragement_lifeknowledge_intr2;
		}

	}

}
