/*
 * Shows a paged list of posts for one post type in a pull-to-refresh list, filling it first from
 * an on-disk cache keyed by housing id and type id and then from the query service.
 * startQueryThread is the entry point: on a cache hit it shows the cached rows and schedules a
 * refresh; on a miss it starts queryPostThread, whose outcome reaches queryPostHandler on the UI
 * thread as a "success", "error" or "time_out" message. Reaching the footer runs loadMore, which
 * fetches the next page in an AsyncTask and appends it. Tapping a row opens a detail screen, and
 * the counts it returns are written back into that row by updateList. Worker threads write
 * currentPage, totalPage and pageBean, and the UI thread reads them.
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
import android.widget.ListView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.SocietyCardDetailActivity;
import cn.welsavik.control.adapter.PostAdapter;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.PostsType;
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
 * 贴子的fragment
 */
public class PostListFragment extends Fragment {
	// 跳转请求码
	/**
	 * 详细信息
	 */
	public static final int NEIGHBOR_REQUESTCODE_CARD_DETAIL = 2;

	/**
	 * 当前页码
	 */
	public Integer currentPage = 1;
	/**
	 * 总页码数
	 */
	private Integer totalPage = 0;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private Context context;
	private LoadStateView loadStateView;
	/**
	 * Cache key built by getCachePath. For example, housing id 5 and type id 3 give
	 * "post_list+5_3". It must be set before queryPostHandler saves a page under it.
	 */
	private String CACHE_POST_LIST_NAME;
	/**
	 * Holds whichever page the latest cache read, refresh or loadMore set, and queryPostHandler
	 * saves this object to the cache.
	 */
	private PageBean pageBean = null;
	/**
	 * Set once rows come from the cache, so a later time_out leaves those rows on screen instead
	 * of showing the error view.
	 */
	private boolean isCached;
	/**
	 * Once true, startQueryThread does nothing. It is set on a cache hit, on "success" and on
	 * "error", but not on "time_out", so retry can still run after a time_out.
	 */
	private boolean isLoadDataSuccess = false;
	/**
	 * Checked by queryPostHandler and loadMore's onPostExecute so that results arriving after
	 * onDestroy do not touch the views.
	 */
	private boolean isDestory = false;
	private SocietyCardQueryService societyCardQueryService;
	private PostsType postsType;

	/**
	 * 贴子列表
	 */
	private List<SocietyCard> postList;
	private PostAdapter postAdapter;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not checked. Any return with data for this request code updates the
		// row at the position that showCardDetailActivityForResult sent out.
		if (requestCode == NEIGHBOR_REQUESTCODE_CARD_DETAIL && data != null) {
			Bundle bundle = data.getBundleExtra("bundle");
			if (bundle != null) {
				int goodCount = bundle.getInt("goodCount");
				int markCount = bundle.getInt("markCount");
				int answerCount = bundle.getInt("answerCount");
				int position = bundle.getInt("position");
				updateList(position, goodCount, markCount, answerCount);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.activity_member_message_listview, container, false);
		loadStateView = (LoadStateView) view.findViewById(R.id.loadStateView);
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.member_message_listView);
		listView = mPullRefreshListView.getRefreshableView();
		bindListener();
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestory = true;
	}

	private void bindListener() {
		listView.setOnItemClickListener(listview_item_listener);
	}

	/**
	 * reload的OnClick
	 */
	private View.OnClickListener reload_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Retries with the last post type. It only has an effect while isLoadDataSuccess is
			// false, as after no network or a time_out.
			startQueryThread(postsType);
		}
	};

	/**
	 * 开启查询贴子列表线程
	 */
	public void startQueryThread(PostsType postsType) {
		if (postsType != null && !isLoadDataSuccess) {
			this.postsType = postsType;
			// postsType must be assigned first, because the cache key uses its id.
			getCachePath();
			pageBean = (PageBean) CacheObjectUtil.getInstance(context).readObject(
					CACHE_POST_LIST_NAME);
			if (pageBean != null && pageBean.getList() != null) {
				totalPage = pageBean.getTotalPage();
				// An existing postList is appended to rather than replaced, so the list object the
				// adapter was built with stays the one displayed.
				if (postList == null) {
					postList = pageBean.getList();
				} else {
					postList.addAll(pageBean.getList());
				}
				isCached = true;
				isLoadDataSuccess = true;
				initListView();
				// 重新刷新...
				if (ActivityUtil.checkNetWork(context)) {
					// setRefreshing fires the OnRefreshListener installed by initListView just
					// above. That listener runs queryPostThread, so page 1 from the service
					// replaces the cached rows.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mPullRefreshListView.setRefreshing();
						}
					}, 300);
				} else {
					ToastUtil.showToast(context, getResources().getString(
							R.string.network_failure), 0);
				}
			} else {
				// Cache miss: with a network, show the loading state and query; without one, show
				// the no-internet view, whose refresh calls startQueryThread again.
				if (ActivityUtil.checkNetWork(context)) {
					startLoad();
					startThread();
				} else {
					showNoInternet();
				}
			}
		}
	}

	/**
	 * Skips the cache and the isLoadDataSuccess guard, so a network is the only condition for
	 * re-querying page 1.
	 */
	public void reStartQueryThread(PostsType postsType) {
		if (postsType != null) {
			this.postsType = postsType;
			if (ActivityUtil.checkNetWork(context)) {
				startThread();
			} else {
				ToastUtil.showToast(context, getResources().getString(
						R.string.network_failure), 0);
			}
		}
	}

	private void getCachePath() {
		CACHE_POST_LIST_NAME = "post_list+"
				+ CommonConstant.HOUSING_INFO.getId() + "_" + postsType.getId();
	}

	/**
	 * Each call starts a new thread, and earlier queries are not cancelled.
	 */
	private void startThread() {
		Thread thread = new Thread(new queryPostThread());
		thread.start();
	}

	/**
	 * Runs on every cache hit and every success, so the listeners are installed again each time,
	 * while setOrUpdateAdapter creates the adapter only once.
	 */
	private void initListView() {
		initRefresh();
		listView.setVisibility(View.VISIBLE);
		setOrUpdateAdapter();
	}

	private void initRefresh() {
		mPullRefreshListView
				.setLoadingMoreListener(new FooterLoadingLayout.LoadingMoreListener() {
					@Override
					public void loadingMore() {
						// Skips paging while a pull-down refresh is running, so a page-1 reload
						// and a next-page append do not overlap.
						if (!mPullRefreshListView.isRefreshing()) {
							loadMore();
						}
					}
				});
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						Thread thread = new Thread(new queryPostThread());
						thread.start();
					}
				});
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// Only shows a toast. For example, currentPage 3 with totalPage 3 shows
						// "loading finish".
						if (currentPage >= totalPage) {
							Toast.makeText(
									getActivity(),
									getResources().getString(
											R.string.loading_finish),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	private void setOrUpdateAdapter() {
		// The adapter keeps a reference to postList, so later changes must mutate that list rather
		// than reassign the field for the adapter to see them.
		if (postAdapter == null) {
			postAdapter = new PostAdapter(context, postList);
			listView.setAdapter(postAdapter);
		} else {
			postAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 邻里说详细情况
	 * 
	 * @param context
	 * @param societyCard
	 *            帖子信息
	 * @param position
	 *            列表中的位置
	 */
	private void showCardDetailActivityForResult(Context context,
			SocietyCard societyCard, int position) {
		Intent intent = new Intent();
		intent.setClass(context, SocietyCardDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		bundle.putSerializable("societyCard", societyCard);
		intent.putExtra("bundle", bundle);
		// The literal 2 equals NEIGHBOR_REQUESTCODE_CARD_DETAIL, which onActivityResult matches.
		startActivityForResult(intent, 2);
	}

	private AdapterView.OnItemClickListener listview_item_listener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// This position is sent to the detail screen and comes back to updateList, which reads
			// postList at position - 1.
			SocietyCard messageBoard = (SocietyCard) parent.getAdapter()
					.getItem(position);
			if (messageBoard != null) {
				showCardDetailActivityForResult(context, messageBoard, position);
			}
		}
	};

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
	 * queryPostThread results are handled on that thread.
	 */
	private Handler queryPostHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isDestory) {
				// Runs before the result is inspected, so the refresh indicator completes on every
				// outcome.
				mPullRefreshListView.onRefreshComplete(currentPage, totalPage);
				String result = msg.getData().getString("result");
				if (!StringUtil.isNull(result)) {
					if ("success".equals(result)) {
						@SuppressWarnings("unchecked")
						List<SocietyCard> rows = (List<SocietyCard>) msg.obj;
						if (postList != null) {
							// Refilled in place rather than reassigned, so the existing adapter
							// sees the new rows.
							postList.clear();
							postList.addAll(rows);
						} else {
							postList = rows;
						}
						loadStateView.stopLoad();
						initListView();
						// Persists the page so the next startQueryThread for this type can start
						// from the cache.
						CacheObjectUtil.getInstance(context).saveObject(pageBean,
								CACHE_POST_LIST_NAME);
						isLoadDataSuccess = true;
					} else if ("error".equals(result)) {
						listView.setAdapter(null);
						showNoResult();
						isLoadDataSuccess = true;
					} else if ("time_out".equals(result) && !isCached) {
						listView.setAdapter(null);
						showError();
					}
				}
			}
		}
	};

	/**
	 * 查询邻里说列表线程
	 * 
	 */
	private class queryPostThread implements Runnable {

		@Override
		public void run() {
			if (societyCardQueryService == null) {
				societyCardQueryService = new SocietyCardQueryServiceImpl(
						context);
			}
			// A full refresh always restarts at page 1, so the next loadMore asks for page 2.
			currentPage = 1;
			pageBean = societyCardQueryService.querySocietyCardList(null,
					postsType, currentPage, null);
			Message message = new Message();
			Bundle bundle = new Bundle();
			// Classifies the response: a non-empty list is "success", a page with a null list is
			// "error", and a null page or an empty list is "time_out".
			if (pageBean != null && pageBean.getList() != null
					&& pageBean.getList().size() > 0) {
				totalPage = pageBean.getTotalPage();
				// The fetched rows are handed to the UI thread, which refills the displayed list.
				message.obj = pageBean.getList();
				bundle.putString("result", "success");
			} else {
				if (pageBean != null && pageBean.getList() == null) {
					bundle.putString("result", "error");
				} else {
					bundle.putString("result", "time_out");
				}
			}
			message.setData(bundle);
			queryPostHandler.sendMessage(message);
		}
	}

	/**
	 * 加载更多
	 */
	private void loadMore() {
		new AsyncTask<Void, Void, List<SocietyCard>>() {
			protected java.util.List<SocietyCard> doInBackground(Void... params) {
				List<SocietyCard> postList = null;
				// The page is advanced before the query and rolled back in onPostExecute on a null
				// result. For example, from page 2 it requests 3, and on failure it returns to 2
				// so the next footer load asks for 3 again.
				currentPage++;
				// With no network, the method returns null, which triggers the rollback.
				if (ActivityUtil.checkNetWork(context)) {
					if (societyCardQueryService == null) {
						societyCardQueryService = new SocietyCardQueryServiceImpl(
								context);
					}
					pageBean = societyCardQueryService.querySocietyCardList(
							null, postsType, currentPage, null);

					if (pageBean != null) {
						postList = pageBean.getList();
					}
				}
				return postList;
			};

			protected void onPostExecute(List<SocietyCard> result) {
				if (!isDestory) {
					if (result == null) {
						currentPage--;
						mPullRefreshListView.onRefreshComplete(currentPage,
								totalPage);
					} else {
						// Appends to the field postList; the local variable of the same name
						// exists only inside doInBackground. An empty result appends nothing but
						// keeps the advanced page number.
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

	/**
	 * 开始加载...
	 */
	private void startLoad() {
		// Avoids restarting an animation that is already running.
		if (!loadStateView.isStart()) {
			loadStateView.startLoad();
		}
	}

	/**
	 * 显示无网络状态
	 */
	private void showNoInternet() {
		loadStateView.showNoIntent();
		loadStateView.setNoInterntBgColor(context.getResources().getColor(
				R.color.adapter_neighbor_exchange_card_bg));
		loadStateView.setOnNoIntentRefresh(reload_click_listener);
		// Clears the root click handler so that only the retry control reacts to taps.
		loadStateView.setOnClickListener(null);
	}

	/**
	 * 显示无查询结果
	 * 
	 */
	private void showNoResult() {
		loadStateView.showNoResultTwo();
		loadStateView.setNoResultTwoText("还没有帖子哦，赶快来发帖吧");
		loadStateView.setNoResult2BgColor(context.getResources().getColor(
				R.color.adapter_neighbor_exchange_card_bg));
		// The empty listener makes the view clickable, so taps on the no-result view are consumed
		// there.
		loadStateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}

	/**
	 * 显示错误信息
	 */
	private void showError() {
		loadStateView.showError();
		loadStateView.setErrorBgColor(context.getResources().getColor(
				R.color.adapter_neighbor_exchange_card_bg));
		loadStateView.setOnLoadErrorRlOnClick(reload_click_listener);
		loadStateView.setOnClickListener(null);
	}

	/**
	 * 更新列表模块数量
	 * 
	 * @param position
	 *            位置
	 * @param goodCount
	 *            好评总数
	 * @param markCount
	 *            标记总数
	 * @param answerCount
	 *            回答问题总数
	 */
	public void updateList(int position, int goodCount, int markCount,
			int answerCount) {
		// Converts the click position to a list index: position 1 reads index 0, and position 0
		// would throw. Good and mark counts are replaced, browse count grows by 1 on each return,
		// and the answer count is added to the stored value.
		SocietyCard societyCard = postList.get(position - 1);
		societyCard.setPostsMarkCount(markCount);
		societyCard.setCardGoodCount(goodCount);
		societyCard.setCardBrowseCount(societyCard.getCardBrowseCount() + 1);
		societyCard.setCardAnswerCount(societyCard.getCardAnswerCount()
				+ answerCount);
		postList.set(position - 1, societyCard);
		// The row object was changed in place, so this notify is what redraws it.
		postAdapter.notifyDataSetChanged();
	}
}
