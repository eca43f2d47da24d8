/*
 * Shows the logged-in member's own posts in a pull-to-refresh list and keeps a per-member cached
 * copy of the first page. startQueryThread first tries that cache: on a hit it shows the cached
 * rows and triggers a refresh shortly after; on a miss it shows a loading state and starts a
 * background query. The query thread reloads page 1 into the shared pageBean and totalPage fields
 * and sends "success", "error" or "time_out" to queryPostHandler, which updates the list, the
 * cache and the state view. Reaching the footer loads later pages through an AsyncTask, and
 * returning from a post's detail screen updates that post's counters.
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
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.SocietyCardDetailActivity;
import cn.welsavik.control.adapter.PostAdapter;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyCard;
import cn.welsavik.service.SocietyCardQueryService;
import cn.welsavik.service.impl.SocietyCardQueryServiceImpl;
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
 * 
 * Description: 我的贴子列表
 *
 */
public class MyPostListFragment extends Fragment {
	/**
	 * Hosting activity, set in onCreate; the services, cache, toasts and intents all use it.
	 */
	private Context context;
	private LoadStateView loadStateView;
	private ListView listView;
	private PullToRefreshListView mPullRefreshListView;
	private Button loginBtn;
	private List<SocietyCard> postList;
	/**
	 * Page count from the last loaded pageBean; compared with currentPage to tell when the end of
	 * the list is reached.
	 */
	private Integer totalPage = 0;
	private PostAdapter postAdapter;
	/**
	 * Number of the last loaded page: each full query resets it to 1, loadMore increments it, and
	 * a failed page rolls it back.
	 */
	public Integer currentPage = 1;
	/**
	 * 用于加载分页数据
	 */
	private SocietyCardQueryService societyCardQueryService;
	/**
	 * 分页数据
	 */
	private PageBean pageBean = null;
	/**
	 * Once true, startQueryThread does nothing. It is set after cached rows are shown, after a
	 * successful query or after an "error" result, but not after "time_out", so the reload button
	 * can retry.
	 */
	private boolean isLoadDataSuccess = false;
	private boolean isLogin = false;
	/**
	 * True once cached rows are shown; a later "time_out" then keeps them instead of switching to
	 * the error page.
	 */
	private boolean isCached;
	/**
	 * Cache key for this member's first page, built by getCachePath before each cache read.
	 */
	private String CACHE_POST_LIST_NAME;
	/**
	 * Set in onDestroy; the query handler and loadMore skip all view updates once it is true.
	 */
	private boolean isDestory = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragement_post_list_my, container,
				false);
		loadStateView = (LoadStateView) view.findViewById(R.id.loadStateView);
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.fragement_post_list_my_listview);
		listView = mPullRefreshListView.getRefreshableView();
		loginBtn = (Button) view.findViewById(R.id.fragement_post_list_my_login_btn);
		bindListener();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestory = true;
	}

	private void bindListener() {
		listView.setOnItemClickListener(listview_item_listener);
		loginBtn.setOnClickListener(login_btn_click_listener);
		
	}

	// 重新加载按钮
	private android.view.View.OnClickListener reload_click_listener = new View.OnClickListener() {

		// Reload only does work while isLoadDataSuccess is false, which holds on the no-network
		// and time-out pages this listener is attached to.
		@Override
		public void onClick(View v) {
			// 开始加载
			startQueryThread();
		}
	};

	private AdapterView.OnItemClickListener listview_item_listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Adapter adapter = parent.getAdapter();

			// Null items are ignored, so a tap on a row without a post opens nothing.
			SocietyCard societyCard = (SocietyCard) adapter.getItem(position);
			if (societyCard != null)
				showCardDetailActivityForResult(context, societyCard, position);
		}
	};

	/**
	 * 登录
	 */
	private View.OnClickListener login_btn_click_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ActivityUtil.showLoginActivity(context);
		}
	};

	/**
	 * 开始拉取数据
	 */
	public void startQueryThread() {
		// Guards against reloading once data has been shown; a logged-out user only sees the login
		// button.
		if (!isLoadDataSuccess) {
			if (ActivityUtil.isLogin(context)) {
				loginBtn.setVisibility(View.GONE);
				// The key depends on the member id, so it must be rebuilt before the cache is
				// read.
				getCachePath();
				pageBean = (PageBean) CacheObjectUtil.getInstance(context)
						.readObject(CACHE_POST_LIST_NAME);
				// Cache hit: rows are appended if postList already exists, otherwise the cached
				// list becomes postList.
				if (pageBean != null && pageBean.getList() != null) {
					totalPage = pageBean.getTotalPage();
					if (postList == null) {
						postList = pageBean.getList();
					} else {
						postList.addAll(pageBean.getList());
					}
					isCached = true;
					isLoadDataSuccess = true;
					initListView();
					// The 300 ms delayed setRefreshing fires the refresh listener that
					// initListView has just registered, which starts a fresh query behind the
					// cached rows.
					if (ActivityUtil.checkNetWork(context)) {
						// 延迟刷新
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								mPullRefreshListView.setRefreshing();
							}
						}, 300);
					} else {
						ToastUtil.showToast(context,
								getResources().getString(R.string.network_failure),
								Toast.LENGTH_SHORT);
					}
				} else {
					// Cache miss: the loading view runs until queryPostHandler gets a result.
					if (ActivityUtil.checkNetWork(context)) {
						startLoad();
						startThread();
					} else {
						showNoInternet();
					}
				}
				// Marked as logged in whether or not the network or cache path succeeded.
				isLogin = true;
			} else {
				loginBtn.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Forces a new page-1 query, skipping the isLoadDataSuccess and login checks of
	 * startQueryThread.
	 */
	public void reStartQueryThread() {
		if (ActivityUtil.checkNetWork(context)) {
			startThread();
		} else {
			ToastUtil.showToast(context,
					getResources().getString(R.string.network_failure),
					Toast.LENGTH_SHORT);
		}
	}
	
	private void getCachePath()
	{
		
		// For a member id of 42 the key is "post_list+42".
		CACHE_POST_LIST_NAME = "post_list+"
				+ CommonConstant.MEMBER_INFO.getMemId();
	}
	/**
	 * 处理帖子查询返回的数据
	 */
	private Handler queryPostHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			if (!isDestory) {
				// The page numbers let the list decide whether the footer can load more.
				mPullRefreshListView.onRefreshComplete(currentPage, totalPage);
				Bundle bundle = msg.getData();
				String result = bundle.getString("result");
				if (!StringUtil.isNull(result)) {
					if ("success".equals(result)) {// 加载成功
						loadStateView.stopLoad();
						// Clearing and refilling keeps the same list object that was handed to the
						// adapter, so setOrUpdateAdapter only needs to notify it.
						if (postList != null) {
							postList.clear();
							postList.addAll(pageBean.getList());
						} else {
							postList = pageBean.getList();
						}
						initListView();
						// Only successful first pages are cached; later pages from loadMore are
						// never saved.
						CacheObjectUtil.getInstance(context).saveObject(pageBean,
								CACHE_POST_LIST_NAME);
						isLoadDataSuccess = true;
					} else if ("error".equals(result)) {// 显示无数据页面
						listView.setAdapter(null);
						postAdapter = null;
						showNoResult();
						isLoadDataSuccess = true;
					} else if ("time_out".equals(result)) {// 显示页面加载失败
						listView.setAdapter(null);
						postAdapter = null;
						if (!isCached)
							showError();
					}
				}
			}
			
		}
	};

	private void startThread() {
		Thread queryProvinceDataThread = new Thread(
				new queryPostThread());
		queryProvinceDataThread.start();

	}

	private class queryPostThread implements Runnable {

		@Override
		public void run() {
			if (societyCardQueryService == null) {
				societyCardQueryService = new SocietyCardQueryServiceImpl(context);
			}
			// A full query always restarts from page 1, dropping any pages added by loadMore.
			currentPage = 1;
			pageBean = (PageBean) societyCardQueryService.queryMemberCardList(
					CommonConstant.MEMBER_INFO.getMemId(), currentPage);
			Message msg = new Message();
			Bundle bundle = new Bundle();
			// Result mapping: a non-empty list means "success", a present pageBean with a null
			// list means "error", and a null pageBean or an empty list means "time_out".
			if (pageBean != null && pageBean.getList() != null
					&& pageBean.getList().size() > 0) {
				// totalPage is set here, before the message is sent, so the handler's
				// onRefreshComplete sees the new count.
				totalPage = pageBean.getTotalPage();
				bundle.putString("result", "success");
			} else if (pageBean != null && pageBean.getList() == null) {
				bundle.putString("result", "error");
			} else {
				bundle.putString("result", "time_out");
			}
			msg.setData(bundle);
			queryPostHandler.sendMessage(msg);
		}

	}

	/**
	 * 初始化listview
	 */
	private void initListView() {
		listView.setVisibility(View.VISIBLE);
		// Listeners are set again on every call, so each one replaces the previous one.
		initRefresh();
		setOrUpdateAdapter();
	}

	private void initRefresh() {
		mPullRefreshListView
				.setLoadingMoreListener(new FooterLoadingLayout.LoadingMoreListener() {
					@Override
					public void loadingMore() {
						// Footer loading is skipped while a pull refresh runs, so the two do not
						// change currentPage and pageBean at the same time.
						if (!mPullRefreshListView.isRefreshing())
							loadMore();
					}
				});
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// 更新时间戳
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);

						// A pull refresh runs the same page-1 query as the first load.
						Thread queryProvinceDataThread = new Thread(
								new queryPostThread());
						queryProvinceDataThread.start();

					}
				});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Only a toast; no request is made past the last page.
				if (currentPage >= totalPage) {
					Toast.makeText(getActivity(), getResources().getString(R.string.loading_finish),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void setOrUpdateAdapter() {
		// The adapter is created on postList when none is attached; later loads only notify it.
		if (postAdapter == null) {
			postAdapter = new PostAdapter(context, postList);
			listView.setAdapter(postAdapter);
		} else {
			postAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Request code that lets onActivityResult recognise results from the detail screen.
	 */
	private static final int NEIGHBOR_REQUESTCODE_CARD_DETAIL = 2;

	/**
	 * 跳转到帖子详情页面
	 * 
	 * @param context
	 * @param societyCard
	 */
	private void showCardDetailActivityForResult(Context context,
			SocietyCard societyCard, int position) {
		Intent i = new Intent();
		i.setClass(context, SocietyCardDetailActivity.class);
		// 用intent封装数据
		Bundle b = new Bundle();
		// The list position is sent along so the returned bundle can say which row to update.
		b.putInt("position", position);
		b.putSerializable("societyCard", societyCard);
		i.putExtra("bundle", b);
		startActivityForResult(i, NEIGHBOR_REQUESTCODE_CARD_DETAIL);
	}

	/**
	 * 回调方法，从第二个页面回来的时候会执行这个方法
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked; any returned bundle with this request code updates the row.
		if (requestCode == NEIGHBOR_REQUESTCODE_CARD_DETAIL) {
			if (data != null) {
				Bundle b = data.getBundleExtra("bundle");// 获得bundle对象
				if (b != null) {
					// Keys missing from the bundle are read as 0.
					int goodCount = b.getInt("goodCount");
					int markCount = b.getInt("markCount");
					int answerCount = b.getInt("answerCount");
					int position = b.getInt("position");
					updateList(position, goodCount, markCount, answerCount);
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 加载更多
	 */
	private void loadMore() {
		new AsyncTask<Void, Void, List<SocietyCard>>() {
			@Override
			protected List<SocietyCard> doInBackground(Void... params) {
				List<SocietyCard> list = null;
				// The page is advanced before the request, e.g. from 1 to 2; with no network the
				// list stays null and the page is rolled back.
				currentPage++;
				if (ActivityUtil.checkNetWork(context)) {
					if (societyCardQueryService == null) {
						societyCardQueryService = new SocietyCardQueryServiceImpl(
								context);
					}
					pageBean = (PageBean) societyCardQueryService
							.queryMemberCardList(
									CommonConstant.MEMBER_INFO.getMemId(),
									currentPage);
					if (pageBean != null) {
						list = (List<SocietyCard>) pageBean.getList();
					}
				}

				return list;
			}

			@Override
			protected void onPostExecute(List<SocietyCard> result) {
				if (!isDestory) {
					// Failure undoes the increment, e.g. 2 back to 1, so the next attempt asks for
					// the same page.
					if (result == null) {
						currentPage--;
						mPullRefreshListView.onRefreshComplete(currentPage,
								totalPage);
					} else {
						// New rows are appended after the existing ones in postList.
						postList.addAll(result);
						postAdapter.notifyDataSetChanged();
						mPullRefreshListView.onRefreshComplete(currentPage,
								totalPage);
					}
				}
				super.onPostExecute(result);

			}
		}.execute();
	}

	private void startLoad() {
		// Prevents restarting an animation that is already running.
		if (!loadStateView.isStart()) {
			loadStateView.startLoad();
		}
	}

	// 显示无网络页面
	private void showNoInternet() {
		// The retry action on this page runs startQueryThread again.
		loadStateView.showNoIntent();
		loadStateView.setNoInterntBgColor(context.getResources().getColor(
				R.color.adapter_neighbor_exchange_card_bg));
		loadStateView.setOnNoIntentRefresh(reload_click_listener);
	}

	// 显示无数据页面
	private void showNoResult() {
		loadStateView.showNoResultTwo();
		// Message reads "No posts yet, go and write one".
		loadStateView.setNoResultTwoText(("还没有帖子哦，赶快来发帖吧"));
		loadStateView.setNoResult2BgColor(context.getResources().getColor(
				R.color.adapter_neighbor_exchange_card_bg));
	}

	// 显示加载错误页面
	private void showError() {
		loadStateView.showError();
		loadStateView.setErrorBgColor(context.getResources().getColor(
				R.color.adapter_neighbor_exchange_card_bg));
		loadStateView.setOnLoadErrorRlOnClick(reload_click_listener);
	}

	/**
	 * 刷新页面
	 * 
	 * @param position
	 *            第几条
	 * @param goodCount
	 *            点赞数
	 * @param markCount
	 *            标记数
	 * @param answerCount
	 *            回答数
	 */
	public void updateList(int position, int goodCount, int markCount,
			int answerCount) {
		// The returned position is a list-view position, so one is subtracted to get the postList
		// index; position 3 updates postList element 2.
		SocietyCard societyCardHe = postList.get(position - 1);
		societyCardHe.setPostsMarkCount(markCount);
		societyCardHe.setCardGoodCount(goodCount);
		// Each return from the detail screen adds one view, and the returned answerCount is added
		// to the stored count rather than replacing it.
		societyCardHe.setCardBrowseCount(societyCardHe.getCardBrowseCount() + 1);
		societyCardHe
				.setCardAnswerCount(societyCardHe.getCardAnswerCount() + answerCount);
		postList.set(position - 1, societyCardHe);
		postAdapter.notifyDataSetChanged();
	}

	/**
	 * True after startQueryThread has run for a logged-in user.
	 */
	public boolean isLogin() {
		return isLogin;
	}

}
