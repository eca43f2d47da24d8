/*
 * Shows the member's prizes in a paged pull-to-refresh list, reading a cached first page first and
 * then refreshing it from the network. On start, a cached page is shown at once and a pull-refresh
 * is started after 300 ms. With no cache, a loading view is shown and page 1 is fetched on a
 * worker thread. Each page-1 fetch is done by GetMemberPrizeRunnable, which reports to
 * sendMemberPrizeHandler; that handler builds the adapter and saves the page to the cache on
 * success. Scrolling to the end runs loadMore, which appends the next page. The worker threads and
 * the main thread share currentPage, totalPage, pageBean and rewardList.
 */
package cn.welsavik.control.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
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
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.Reward;
import cn.welsavik.service.MemberPrizeQueryService;
import cn.welsavik.service.impl.MemberPrizeQueryServiceImpl;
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
 * Suppresses the lint warning for inflating row layouts with a null parent, which getView does.
 */
@SuppressLint("InflateParams")
public class MemberPrizeActivity extends BaseActivity {
	private LoadStateView loadStateView;// 加载状态显示
	private List<Reward> rewardList;// 中奖列表
	private MemberPrizeQueryService memberPrizeQueryService;// 会员中奖接口
	private Context context;// 上下文
	private TextView title_tv;// 标题
	private LinearLayout title_left;// 标题左侧
	private ListView member_prize_list_view;// 我的奖品列表
	private MemberPrizeAdapter memberPrizeAdapter;// 会员中奖适配器
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * One-based number of the last page loaded. A full reload resets it to 1, loadMore advances
	 * it, and a failed loadMore rolls it back.
	 */
	private Integer currentPage = 1;// 当前页
	/**
	 * Set only from a successful page-1 fetch and 0 until then, so the end-of-list check reads 1
	 * >= 0 as finished before any fetch succeeds.
	 */
	private Integer totalPage = 0;// 总页数
	/**
	 * Last response from either fetch path; the handler saves whatever this holds when a reload
	 * succeeds.
	 */
	private PageBean pageBean;
	/**
	 * Cache key, set in startThread before any read or save.
	 */
	private String cache_name;
	/**
	 * True once cached rows are shown; it stops a timed-out reload from replacing them with the
	 * error view.
	 */
	private boolean isCached;// 是否有缓存

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_member_prize);
		this.context = this;
		ExitUtil.getInstance().addActivity(this);
		// 注册控件
		registerView();
		// 绑定监听事件
		bindListener();
		// Runs after registerView because it uses loadStateView and mPullRefreshListView.
		startThread();
	}

	@Override
	public void onBackPressed() {// 返回前一个页面
		this.finish();
		// Applies the fade transition to the finish just requested.
		this.overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
	}

	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);
		List<String> cacheImgUrlList = CommonConstant.cacheImgUrlList.get(MemberPrizeActivity.class.getName()); // 得到已经缓存的图片信息
		if (cacheImgUrlList != null && cacheImgUrlList.size() > 0) {
			for (int i = 0; i < cacheImgUrlList.size(); i++) {
				// Memory-cache keys for this screen's images are this class name, a dash and the
				// URL.
				String key = MemberPrizeActivity.class.getName() + "-" + cacheImgUrlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(key);
			}
		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * 开启线程
	 */
	private void startThread() {
		// A logged-in member's list is cached under a key that includes their member id, so
		// different members' lists are stored apart.
		if (ActivityUtil.isLogin(context)) {
			cache_name = "prizelist" + CommonConstant.MEMBER_INFO.getMemId();
		} else {
			cache_name = "prizelist";
		}
		// This local shadows the pageBean field, so the field stays unset until a network fetch.
		PageBean pageBean = (PageBean) CacheObjectUtil.getInstance(context).readObject(cache_name);
		if (pageBean != null && pageBean.getList() != null) {
			// On a retry the existing list is refilled in place rather than replaced.
			if (rewardList == null) {
				rewardList = pageBean.getList();
			} else {
				rewardList.clear();
				rewardList.addAll(pageBean.getList());
			}
			isCached = true;
			initView();
			if (ActivityUtil.checkNetWork(context)) {
				// setRefreshing fires the refresh listener installed by initView, so the cached
				// rows stay visible while page 1 is fetched again.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						mPullRefreshListView.setRefreshing();
					}
				}, 300);
			} else {
				// Offline with a cache: the cached rows stay and only a toast is shown.
				ToastUtil.showToast(context, getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
			}
		} else {
			if (ActivityUtil.checkNetWork(context)) {
				// The loading view stays up until sendMemberPrizeHandler handles the result.
				loadStateView.startLoad();
				Thread thread = new Thread(new GetMemberPrizeRunnable());
				thread.start();
			} else {
				// Offline with no cache: the retry listener runs startThread again.
				loadStateView.showNoIntent();
				loadStateView.setOnNoIntentRefresh(reload_click_listener);
			}
		}
	}

	/**
	 * 注册控件
	 */
	private void registerView() {
		title_tv = (TextView) this.findViewById(R.id.title_tv);
		title_left = (LinearLayout) this.findViewById(R.id.title_left_ll);
		title_tv.setText("我的奖品");
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.member_prize_list_view);
		// The adapter is set on this inner ListView, not on the pull-to-refresh wrapper.
		member_prize_list_view = mPullRefreshListView.getRefreshableView();
		loadStateView = (LoadStateView) this.findViewById(R.id.loadStateView);
	}

	/**
	 * 绑定监听事件
	 */
	private void bindListener() {
		title_left.setOnClickListener(title_left_listener);
	}

	/**
	 * 填充页面再适配数据
	 */
	private void initView() {
		// 初始化下拉刷新加载更多
		initRefresh();
		// A new adapter is built on each call, both on the cache path and after every successful
		// reload.
		memberPrizeAdapter = new MemberPrizeAdapter(context, rewardList);
		member_prize_list_view.setAdapter(memberPrizeAdapter);
	}

	/**
	 * 初始化下拉刷新
	 */
	private void initRefresh() {
		mPullRefreshListView.setLoadingMoreListener(new FooterLoadingLayout.LoadingMoreListener() {

			@Override
			public void loadingMore() {
				// Skips the next-page fetch while a page-1 reload is running, so the two don't
				// both change currentPage.
				if (!mPullRefreshListView.isRefreshing()) {
					loadMore();
				}

			}
		});
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The result of this reload reaches the list only through sendMemberPrizeHandler.
				Thread thread = new Thread(new GetMemberPrizeRunnable());
				thread.start();
			}

		});
		// Add an end-of-list listener
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Example: with totalPage 3, reaching the end on page 3 shows the finished toast;
				// on page 2 it doesn't.
				if (currentPage >= totalPage) {// 如果当前页大于等于总页数，停止加载更多
					Toast.makeText(context, getResources().getString(R.string.loading_finish), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 下拉刷新加载更多
	 */
	private void loadMore() {
		new AsyncTask<Void, Void, List<Reward>>() {
			// Records whether doInBackground incremented currentPage, so onPostExecute undoes only
			// a step actually taken.
			private boolean pageAdvanced;// 是否已翻页

			@Override
			protected List<Reward> doInBackground(Void... params) {
				List<Reward> list = null;
				// Created here if no page-1 reload has run yet.
				if (memberPrizeQueryService == null) {
					memberPrizeQueryService = new MemberPrizeQueryServiceImpl(context);
				}
				// Offline, the page is not advanced and null is returned.
				if (ActivityUtil.checkNetWork(context)) {
					currentPage++;
					pageAdvanced = true;
					pageBean = memberPrizeQueryService.queryMemberPrize(currentPage);
					if (pageBean != null) {
						list = pageBean.getList();
					}
				}
				return list;
			}

			@Override
			protected void onPostExecute(List<Reward> result) {
				if (result == null) {
					if (pageAdvanced) {
						// Example: page 2 is advanced to 3, the fetch returns null, and
						// currentPage goes back to 2, so the next scroll asks for page 3 again.
						currentPage--;
					}
					// Both branches pass the page numbers to onRefreshComplete after any rollback.
					mPullRefreshListView.onRefreshComplete(currentPage, totalPage);
				} else {
					// Appends to the same list object the adapter holds. totalPage is not updated
					// from later pages.
					rewardList.addAll(result);
					memberPrizeAdapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete(currentPage, totalPage);
				}
				super.onPostExecute(result);
			}

		}.execute();
	}

	/**
	 * 获取我的奖品子线程
	 */
	private class GetMemberPrizeRunnable implements Runnable {

		@Override
		public void run() {
			// Each reload starts from page 1, so a later loadMore continues from page 2.
			memberPrizeQueryService = new MemberPrizeQueryServiceImpl(context);
			currentPage = 1;
			pageBean = memberPrizeQueryService.queryMemberPrize(currentPage);
			Bundle bundle = new Bundle();
			Message message = new Message();
			// Example: a response with a non-empty list gives success, a response with a null list
			// gives error, and a null response or an empty list gives time_out.
			if (pageBean != null && pageBean.getList() != null && pageBean.getList().size() > 0) {
				// totalPage changes only on this success branch.
				totalPage = pageBean.getTotalPage();
				final List<Reward> newList = pageBean.getList();
				// The list the adapter shows is refilled on the main thread, ahead of the result
				// message on the same handler.
				sendMemberPrizeHandler.post(new Runnable() {

					@Override
					public void run() {
						if (rewardList == null) {
							rewardList = newList;
						} else {
							rewardList.clear();
							rewardList.addAll(newList);
						}
					}
				});
				bundle.putString("result", "success");
			} else if (pageBean != null && pageBean.getList() == null) {
				bundle.putString("result", "error");
			} else {
				bundle.putString("result", "time_out");
			}
			message.setData(bundle);
			sendMemberPrizeHandler.sendMessage(message);
		}

	}

	/**
	 * Created during activity construction without a Looper argument, so it runs on the main
	 * thread; posted Runnables and messages run in the order sent.
	 */
	private Handler sendMemberPrizeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Ends the refresh state whatever the result was.
			mPullRefreshListView.onRefreshComplete(currentPage, totalPage);
			String result = msg.getData().getString("result");
			if (!StringUtil.isNull(result) && result.equals("success")) {
				loadStateView.stopLoad();
				// By now the posted Runnable has already refilled rewardList, so the new adapter
				// shows the fresh page, and that page is then cached.
				initView();
				CacheObjectUtil.getInstance(context).saveObject(pageBean, cache_name);
			} else if (!StringUtil.isNull(result) && result.equals("error")) {
				loadStateView.showNoResultTwo();
				loadStateView.setNoResultTwoText("您还没有中奖哦");
				mPullRefreshListView.setEmptyView(loadStateView);
			} else if (!isCached) {
				loadStateView.showError();
				loadStateView.setOnLoadErrorRlOnClick(reload_click_listener);
				mPullRefreshListView.setEmptyView(loadStateView);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 控件监听事件
	 */
	private View.OnClickListener title_left_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MemberPrizeActivity.this.onBackPressed();
		}
	};

	/**
	 * 重新加载监听事件
	 */
	private View.OnClickListener reload_click_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Reruns the whole start path, so the cache and the network are checked again.
			startThread();
		}
	};

	private class MemberPrizeAdapter extends BaseAdapter {
		private Context context;
		private List<Reward> rewardList;
		private LayoutInflater inflater;

		/**
		 * Keeps a reference to the list it is given, so later addAll calls plus
		 * notifyDataSetChanged show new rows.
		 */
		public MemberPrizeAdapter(Context context, List<Reward> rewardList) {
			this.context = context;
			this.rewardList = rewardList;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list gives zero rows instead of an exception.
			return rewardList != null ? rewardList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return rewardList != null ? rewardList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// A new row view gets its child views looked up once and stored in a ViewHolder tag;
			// recycled views reuse that holder.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = inflater.inflate(R.layout.adapter_member_prize, null);
				vh.prizeImage = (ImageView) convertView.findViewById(R.id.memebr_prize_image);
				vh.prizeName = (TextView) convertView.findViewById(R.id.memebr_prize_name);
				vh.prizePrice = (TextView) convertView.findViewById(R.id.memebr_prize_price);
				vh.prizeState = (TextView) convertView.findViewById(R.id.member_prize_state);
				vh.businessName = (TextView) convertView.findViewById(R.id.member_prize_goods_business_name_tv);
				vh.businessAddress = (TextView) convertView.findViewById(R.id.member_prize_goods_business_address_tv);
				vh.activityName = (TextView) convertView.findViewById(R.id.member_prize_goods_activity_name);
				vh.awardTime = (TextView) convertView.findViewById(R.id.member_prize_goods_business_award_time_tv);
				vh.expiredTime = (TextView) convertView.findViewById(R.id.member_prize_goods_business_end_time_tv);
				vh.key = (TextView) convertView.findViewById(R.id.member_prize_goods_award_key_tv);
				vh.prizeContent = (TextView) convertView.findViewById(R.id.member_prize_goods_business_what_tv);
				vh.activityRl = (RelativeLayout) convertView.findViewById(R.id.member_prize_goods_activity_rl);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			Reward reward = rewardList.get(position);
			String url = ActivityUtil.changeImageUrl(context, MemberPrizeActivity.class, reward.getPrizeImage());
			// The placeholder and the download task are set only when the ImageView's tag differs
			// from this URL-plus-flag string, so a recycled row already tagged with it is not
			// reset.
			String image = url + "," + true;
			// 为控件添加数据
			if (!image.equals(String.valueOf(vh.prizeImage.getTag()))) {
				// 设置图片占位图
				vh.prizeImage.setImageResource(R.drawable.activity_society_low_bussiness_activity_img);
				// 添加图片信息
				CommonConstant.downloadImage.addTask(url, vh.prizeImage);
			}
			// 执行加入的图片信息
			CommonConstant.downloadImage.doTask(MemberPrizeActivity.class.getName());
			vh.prizeName.setText(StringUtil.isNull(reward.getPrizeName()) ? "" : reward.getPrizeName());
			vh.businessName.setText(StringUtil.isNull(reward.getBusinessName()) ? "" : reward.getBusinessName());
			vh.awardTime.setText(StringUtil.isNull(reward.getAwardTime()) ? "" : reward.getAwardTime());
			// An empty expiry time or prize content shows 无, while the other empty text fields
			// show blank.
			vh.expiredTime.setText(StringUtil.isNull(reward.getExpiredTime()) ? "无" : reward.getExpiredTime());
			vh.prizeContent.setText(StringUtil.isNull(reward.getPrizeContent()) ? "无" : reward.getPrizeContent());
			// The price is shown after a yuan sign and a space, as the getter's value turned into
			// a string.
			vh.prizePrice.setText("¥ " + reward.getPrizePrice());
			vh.businessAddress.setText(StringUtil.isNull(reward.getBusinessAdr()) ? "" : reward.getBusinessAdr());
			vh.activityName.setText(StringUtil.isNull(reward.getActivityTitle()) ? "" : reward.getActivityTitle());
			vh.key.setText(reward.getCode());
			// 设置领奖状态
			if ("no_receive".equals(reward.getState())) {
				vh.prizeState.setText("未领取");
				vh.prizeState.setBackgroundResource(R.drawable.activity_member_prize_tag_receive);
			} else if ("already_receive".equals(reward.getState())) {
				vh.prizeState.setText("已领取");
				vh.prizeState.setBackgroundResource(R.drawable.activity_member_prize_tag_no_receive);
			} else if ("already_expired".equals(reward.getState())) {
				vh.prizeState.setText("已过期");
				vh.prizeState.setBackgroundResource(R.drawable.activity_member_prize_tag_end);
			}
			// 绑定活动信息
			vh.activityRl.setTag(reward);
			// The Reward stored in the tag above lets a single shared listener tell which row was
			// tapped.
			vh.activityRl.setOnClickListener(showActivityInfo);
			return convertView;
		}

		/**
		 * 查看活动内容
		 */
		private View.OnClickListener showActivityInfo = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The row's Reward is read back from the tag set in getView, and null is checked
				// before use.
				Reward reward = (Reward) v.getTag();
				if (reward != null) {
					reward.getActivityId();
				}
			}

		};

		/**
		 * Holds one row's child views so getView avoids repeated findViewById calls on recycled
		 * views.
		 */
		class ViewHolder {
			private ImageView prizeImage;// 奖品图片
			private TextView prizeName;// 奖品名称
			private TextView prizePrice;// 奖品价值
			private TextView prizeState;// 奖品领奖情况
			private TextView businessName;// 商家名称
			private TextView expiredTime;// 过期时间
			private TextView businessAddress;// 商家地址
			private TextView activityName;// 活动名称
			private TextView awardTime;// 中奖时间
			private TextView key;// 领奖码
			private TextView prizeContent;// 奖品简介
			private RelativeLayout activityRl;// 活动
		}
	}

}
