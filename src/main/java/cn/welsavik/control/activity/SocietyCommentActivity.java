/*
 * Shows one shop's comments with tabs for all, good, medium and bad filters, a good-rating
 * percentage, per-tab counts and a score icon. onCreate reads a SocietyComment query object and a
 * shop id from the intent extras. When the query object is present, GetSocietyCommentRunnable
 * loads page 1 on a worker thread, stores the result in shared fields and posts a status string to
 * sendSocietyCommentHandler, which builds the adapter on the main thread and caches the page.
 * Reaching the list footer runs loadMore, an AsyncTask that fetches the next page and appends it.
 * onRestart reloads the list and fetches shop statistics through getBusCommentCountRunnable, whose
 * handler redraws the counts; the query object's queryType is the filter that the tab clicks
 * change before reloading.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyComment;
import cn.welsavik.service.SocietyBussinessQueryService;
import cn.welsavik.service.SocietyCommentQueryService;
import cn.welsavik.service.impl.SocietyBussinessQueryServiceImpl;
import cn.welsavik.service.impl.SocietyCommentQueryServiceImpl;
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
 * @注释 评论
 */
public class SocietyCommentActivity extends BaseActivity {
	/**
	 * Holds this activity; it is passed to the services, the cache and toasts, including from
	 * worker threads.
	 */
	private Context context;
	/**
	 * Created lazily by whichever runs first, GetSocietyCommentRunnable or loadMore, and then
	 * reused by both.
	 */
	private SocietyCommentQueryService societyCommentQueryService;
	/**
	 * Created lazily by getBusCommentCountRunnable on its first run.
	 */
	private SocietyBussinessQueryService societyBussinessQueryService;
	/**
	 * Rebuilt by initView each time page 1 loads successfully; loadMore only appends to its list
	 * and notifies it.
	 */
	private SocietyCommentAdapter societyCommentAdapter;

	// 分页信息类
	private PageBean pageBean = null;
	// 当前页
	private Integer currentPage = 1;
	// 总页数
	private Integer totalPage = 0;
	// 返回或重启标签
	private boolean tag = false;
	// 当前上拉次数
	private int flagLastFootView = 0;
	// 商家Id
	private int shopId = -1;
	/**
	 * Key under which sendSocietyCommentHandler saves the last successful page-1 PageBean, and
	 * from which initLoadView reads it when offline. The key does not include the shop or the
	 * filter, so it holds whichever page-1 result succeeded most recently.
	 */
	private static final String CACHE_COMMENT_NAME = "cache_comment";

	// 标题
	private TextView title_tv;
	/**
	 * Its background is set to the add icon in registerView; a click on its enclosing layout opens
	 * the add-comment screen for the current shop.
	 */
	private Button title_right;
	private LinearLayout title_left_li, title_right_li;

	// 全部
	private RelativeLayout society_comment_choose_all_li;
	// 好评
	private RelativeLayout society_comment_choose_good_li;
	// 中评
	private RelativeLayout society_comment_choose_medium_li;
	// 差评
	private RelativeLayout society_comment_choose_last_li;

	// 全部Tv
	private TextView society_comment_choose_all_tv;
	// 好评Tv
	private TextView society_comment_choose_good_tv;
	// 中评Tv
	private TextView society_comment_choose_medium_tv;
	// 差评Tv
	private TextView society_comment_choose_last_tv;

	// 分割线1
	private View society_comment_choose_line1;
	// 分割线2
	private View society_comment_choose_line2;
	// 分割线3
	private View society_comment_choose_line3;
	// 分割线4
	private View society_comment_choose_line4;
	// 店铺评论信息类
	private SocietyComment sComment;
	// 评分
	private ImageView society_comment_score;
	// 好评率
	private TextView society_comment_rate;
	// 评价人数
	private TextView society_comment_num;

	// 评论下拉刷新列表
	private com.handmark.pulltorefresh.library.PullToRefreshListView mPullToRefreshListView;
	// 设置下拉刷新列表
	private ListView society_comment_list_lv;
	/**
	 * Overlay that shows the loading spinner, the "no comments" page or the error page with a
	 * retry click.
	 */
	private LoadStateView loadStateView;
	// 商家评论信息类集合
	private List<SocietyComment> societyCommentList;
	// 检索信息
	private SocietyComment societyComment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置内容布局
		setContentView(R.layout.activity_society_comment);

		context = this;
		// Registers this activity with ExitUtil; onDestroy removes it again, so the two calls stay
		// paired.
		ExitUtil.getInstance().addActivity(this);
		// 加载所有组件
		registerView();
		// 把所有组件都绑定监听器
		bindView();
		// 获取由上一个Activity传递的Serializable数据
		societyComment = (SocietyComment) this.getIntent().getExtras().getSerializable("societyBussinessComment");
		// 获取商家编号
		shopId = this.getIntent().getExtras().getInt("shopId");
		
		// The intent must carry extras, or the getExtras() calls above have nothing to read. With
		// a query object, the counts come straight from it and the list loads at once. Without
		// one, only a fresh query object holding shopId is built, and nothing loads until
		// onRestart or a tab click.
		if(societyComment != null) {
			//显示标题
			showTitle(societyComment.getQueryType());
			//初始化视图
			initLoadView();
			//显示评论数目
			initCommentCount();
		}else {
			//显示全部
			showTitle(null);
			//评论设置商家编号
			societyComment = new SocietyComment();
			// The tab clicks and the add button read the shop id from this object, so it must be
			// set before either can be used.
			societyComment.setBussinessId(shopId);
		}

	}

	/**
	 * 
	 * @描述 重启执行
	 * @param 无
	 * @return void
	 * @throws
	 */
	@Override
	protected void onRestart() {
		// Setting tag makes initCommentCount read the freshly fetched sComment instead of the
		// intent's object; it is set before the count thread starts, because that thread's handler
		// calls initCommentCount.
		tag = true;
		//显示加载图标
		if (loadStateView != null) {
			loadStateView.startLoad();
		}
		//获取评论信息线程
		Thread getComment = new Thread(new GetSocietyCommentRunnable());
		// Both threads run concurrently, and each reports back to its own handler, so the list and
		// the counts may update in either order.
		getComment.start();
		//获取评论数目信息线程
		Thread thread = new Thread(new getBusCommentCountRunnable());
		thread.start();
		super.onRestart();
	}

	/**
	 * 
	 * @描述 释放所有资源
	 * @param 无
	 * @return void
	 * @throws
	 */
	@Override
	protected void onDestroy() {
		// Drops the page data and adapter references before the activity is removed from the
		// ExitUtil stack.
		pageBean = null;
		societyCommentAdapter = null;
		societyCommentList = null;
		//出栈操作
		ExitUtil.getInstance().deleteActivity(this);
		System.gc();
		super.onDestroy();
	}

	/**
	 * 
	 * @描述 加载组件
	 * @param 无
	 * @return void
	 * @throws
	 */
	private void registerView() {
		// 标题
		title_tv = (TextView) findViewById(R.id.title_tv);
		// 设置评论
		title_tv.setText("评论");
		// 左标题栏按钮
		title_left_li = (LinearLayout) findViewById(R.id.title_left_ll);
		// 右标题栏按钮
		title_right_li = (LinearLayout) findViewById(R.id.title_right_ll);
		// The right title button is made visible and given the add icon here; its click listener
		// is bound in bindView.
		title_right = (Button) findViewById(R.id.title_right);
		title_right.setBackgroundResource(R.drawable.society_comment_add_icon);
		title_right_li.setVisibility(View.VISIBLE);
		// 全部
		society_comment_choose_all_li = (RelativeLayout) findViewById(R.id.society_comment_choose_all_li);
		// 好评
		society_comment_choose_good_li = (RelativeLayout) findViewById(R.id.society_comment_choose_good_li);
		// 中评
		society_comment_choose_medium_li = (RelativeLayout) findViewById(R.id.society_comment_choose_medium_li);
		// 差评
		society_comment_choose_last_li = (RelativeLayout) findViewById(R.id.society_comment_choose_last_li);
		// 全部Tv
		society_comment_choose_all_tv = (TextView) findViewById(R.id.society_comment_choose_all_tv);
		// 好评Tv
		society_comment_choose_good_tv = (TextView) findViewById(R.id.society_comment_choose_good_tv);
		// 中评Tv
		society_comment_choose_medium_tv = (TextView) findViewById(R.id.society_comment_choose_medium_tv);
		// 差评Tv
		society_comment_choose_last_tv = (TextView) findViewById(R.id.society_comment_choose_last_tv);
		// 评分
		society_comment_score = (ImageView) findViewById(R.id.society_comment_score);
		// 好评率
		society_comment_rate = (TextView) findViewById(R.id.society_comment_rate);
		// 评价人数
		society_comment_num = (TextView) findViewById(R.id.society_comment_num);
		// 分割线1
		society_comment_choose_line1 = findViewById(R.id.society_comment_choose_line1);
		society_comment_choose_line2 = findViewById(R.id.society_comment_choose_line2);
		society_comment_choose_line3 = findViewById(R.id.society_comment_choose_line3);
		society_comment_choose_line4 = findViewById(R.id.society_comment_choose_line4);
		// 下拉刷新
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.society_comment_list_lv);
		// 获取下拉刷新控件
		society_comment_list_lv = mPullToRefreshListView.getRefreshableView();
		// 加载载入图片
		loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
	}

	/**
	 * 
	 * @描述 绑定监听器
	 * @param 无
	 * @return void
	 * @throws
	 */
	private void bindView() {
		// 左标题按键
		title_left_li.setOnClickListener(title_left_li_listener);
		// 右标题按键
		title_right_li.setOnClickListener(title_right_li_listener);
		// 全部选项卡
		society_comment_choose_all_li.setOnClickListener(sortClickListener);
		// 好评选项卡
		society_comment_choose_good_li.setOnClickListener(sortClickListener);
		// 中评选项卡
		society_comment_choose_medium_li.setOnClickListener(sortClickListener);
		// 差评选项卡
		society_comment_choose_last_li.setOnClickListener(sortClickListener);
		// 初始化上拉加载
		changeListView();
	}

	/**
	 * 
	 * @描述 初始化视图
	 * @param 无
	 * @return void
	 * @throws
	 */
	private void initView() {
		// The handler hides the list on "error" or "timeout", so a later successful load must show
		// it again before setting the new adapter.
		if (society_comment_list_lv.getVisibility() == View.GONE) {// 本来处于隐藏状态
			// 显示出来
			society_comment_list_lv.setVisibility(View.VISIBLE);
		}
		// 加载数据
		societyCommentAdapter = new SocietyCommentAdapter(SocietyCommentActivity.this, societyCommentList);
		// 设置适配器
		society_comment_list_lv.setAdapter(societyCommentAdapter);
	}

	/**
	 * 
	 * @描述 初始化刷新事件
	 * @param 无
	 * @return void
	 * @throws
	 */
	private void changeListView() {
		// 关闭下拉刷新模式
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

		// 设置滚动自动加载更多接口
		mPullToRefreshListView.setLoadingMoreListener(new FooterLoadingLayout.LoadingMoreListener() {
			// Pull-down refreshing is disabled in this method, so this footer callback is the only
			// path into loadMore.
			@Override
			public void loadingMore() {
				// 如果不是在下拉刷新才能实现加载更多
				if (!mPullToRefreshListView.isRefreshing()) {
					// Skipped while a refresh is running, so two page increments cannot overlap
					// from this listener.
					loadMore();
				}
			}
		});

		// 设置滚动到最后项目的监听
		mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// For example, totalPage 3 with page 3 shown gives the toast. Before any load
				// totalPage is 0, so the toast also shows then.
				if (currentPage >= totalPage) {
					Toast.makeText(getApplicationContext(), "已无更多数据", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 
	 * @描述 向下滑动刷新数据
	 * @param 无
	 * @return void
	 * @throws
	 */
	private void loadMore() {
		// The next page is fetched off the main thread, and the result is applied to the list and
		// adapter in onPostExecute on the main thread.
		new AsyncTask<Void, Void, List<SocietyComment>>() {

			@Override
			protected List<SocietyComment> doInBackground(Void... params) {
				// Shares the lazily created service with GetSocietyCommentRunnable.
				if (societyCommentQueryService == null) {
					// 实例化评论查询业务实现类
					societyCommentQueryService = new SocietyCommentQueryServiceImpl();
				}
				// 页面号+1
				currentPage = currentPage + 1;
				// 调用方法执行相应的查询操作
				pageBean = societyCommentQueryService.querySocietyCommentList(context, societyComment, currentPage);
				// 如果不为空,返回集合
				if (pageBean != null && pageBean.getList() != null && pageBean.getList().size() > 0) {
					// A non-empty page is returned; the list is appended to in onPostExecute, not
					// here.
					return pageBean.getList();
				} else {
					// An empty page and a failed query both return null, and onPostExecute treats
					// them the same way.
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<SocietyComment> result) {
				// The page number was raised before the query, so it is rolled back here: with
				// currentPage 2, an empty page 3 leaves it at 2, and the next scroll asks for page
				// 3 again.
				if (result == null) {// 本次加载更多数据为空
					// 页面号-1
					currentPage = currentPage - 1;
					// Shows the load-more failure string as a toast.
					ToastUtil.showToast(context, getResources().getString(R.string.load_more_failure), 1);
				} else {
					// Appends to the list that initView gave to the adapter, which keeps that same
					// reference, so notifyDataSetChanged is enough to show the new rows.
					societyCommentList.addAll(result);
					societyCommentAdapter.notifyDataSetChanged();
				}
				// Runs on both branches, so the footer's loading state always ends and receives
				// the current page counters.
				mPullToRefreshListView.onRefreshComplete(currentPage, totalPage);
			}
		}.execute();
	}

	/**
	 * 
	 * @描述 初始化评论数目显示
	 * @param 无
	 * @return void
	 * @throws
	 */
	private void initCommentCount() {
		// After a restart, tag is true and the counts come from the shop statistics in sComment;
		// on first load, they come from the query object passed in the intent.
		if (tag) {// 重新加载
			// 计算店铺评论总个数
			int allCount = sComment.getHighCommentNum().intValue() + sComment.getCenterCommentNum().intValue()
					+ sComment.getLowCommentNum().intValue();

			// 计算好评率
			double pro = sComment.getHighCommentNum().intValue();
			// Here the denominator is the sum of the three counts. With high 30, center 5 and low
			// 5, allCount is 40 and the rate is (int)(30/40*100) = "75"; the int cast truncates,
			// so 2 of 3 gives "66".
			double fen = allCount;
			// 好评率
			String rater = "0";
			// 如果好评数大于0,设置好评率
			if (pro != 0 && pro > 0) {
				// Skipped when there are no good comments, which leaves the rate at "0".
				rater = String.valueOf((int) ((pro / fen) * 100));
			}
			// 设置评价
			society_comment_rate.setText(rater + "%");
			// 设置全部
			society_comment_choose_all_tv.setText("全部(" + commonNum(allCount) + ")");
			// 设置好评
			society_comment_choose_good_tv.setText("好评(" + commonNum(sComment.getHighCommentNum().intValue()) + ")");
			// 设置中评
			society_comment_choose_medium_tv.setText("中评(" + commonNum(sComment.getCenterCommentNum()) + ")");
			// 设置差评
			society_comment_choose_last_tv.setText("差评(" + commonNum(sComment.getLowCommentNum().intValue()) + ")");
			// 设置总评价
			society_comment_num.setText(" (" + String.valueOf(allCount) + "人评价)");
			// The average score must be an integer from 0 to 5 to change the icon; other values
			// leave it unchanged.
			showBussinessGrade(sComment.getAverageScore());
		} else {// 第一次加载
			// 计算店铺评论总个数
			int allCount = societyComment.getHighCommentNum().intValue() + societyComment.getCenterCommentNum().intValue()
					+ societyComment.getLowCommentNum().intValue();

			// 计算好评率
			double pro = societyComment.getHighCommentNum().intValue();
			// On first load the denominator is the object's own comment count, not the sum. With 8
			// good comments and a count of 10, the rate shows "80%".
			double fen = societyComment.getCommentCount().intValue();
			// 好评率
			String rater = "0";
			// 如果好评数大于0,设置好评率
			if (pro != 0 && pro > 0) {
				rater = String.valueOf((int) ((pro / fen) * 100));
			}
			// 设置评价
			society_comment_rate.setText(rater + "%");
			// 设置全部
			society_comment_choose_all_tv.setText("全部(" + commonNum(allCount) + ")");
			// 设置好评
			society_comment_choose_good_tv.setText("好评(" + commonNum(societyComment.getHighCommentNum().intValue()) + ")");
			// 设置中评
			society_comment_choose_medium_tv.setText("中评(" + commonNum(societyComment.getCenterCommentNum()) + ")");
			// 设置差评
			society_comment_choose_last_tv.setText("差评(" + commonNum(societyComment.getLowCommentNum().intValue()) + ")");
			// 设置总评价
			society_comment_num.setText(" (" + commonNum(allCount) + "人评价)");
			// Draws the score icon from the intent object's average score, with the same 0 to 5
			// rule as the restart branch.
			showBussinessGrade(societyComment.getAverageScore());
		}
	}

	/**
	 * 
	 * @描述 格式化数目，超过999时追加"+"
	 * @param  int all
	 * @return String
	 * @throws
	 */
	public String commonNum(int all){
		// Values over 999 keep their full digits and gain a "+": 1000 gives "1000+", while 999
		// gives "999".
		String num = all > 999 ? String.valueOf(all)+"+" : String.valueOf(all);
		return num;
	}
	
	/**
	 * 
	 * @描述 展示商家评分等级
	 * @param int grade
	 * @return void
	 * @throws
	 */
	private void showBussinessGrade(int grade) {
		// Each value from 0 to 5 maps to its own grade drawable; any other grade leaves the
		// current background as it was.
		switch (grade) {
		case 0:
			// 设置图标
			society_comment_score.setBackgroundResource(R.drawable.bussiness_list_grade0);
			break;
		case 1:
			// 设置图标
			society_comment_score.setBackgroundResource(R.drawable.bussiness_list_grade1);
			break;
		case 2:
			// 设置图标
			society_comment_score.setBackgroundResource(R.drawable.bussiness_list_grade2);
			break;
		case 3:
			// 设置图标
			society_comment_score.setBackgroundResource(R.drawable.bussiness_list_grade3);
			break;
		case 4:
			// 设置图标
			society_comment_score.setBackgroundResource(R.drawable.bussiness_list_grade4);
			break;
		case 5:
			// 设置图标
			society_comment_score.setBackgroundResource(R.drawable.bussiness_list_grade5);
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * @描述 加载评论，无网络时读取缓存
	 * @param 无
	 * @return void
	 * @throws
	 */
	private void initLoadView() {
		// Online, page 1 is fetched on a worker thread. Offline, the last cached page 1 is shown
		// if one exists.
		if (ActivityUtil.checkNetWork(context)) {
			// 显示加载图标
			loadStateView.startLoad();
			// 评论加载线程
			Thread thread = new Thread(new GetSocietyCommentRunnable());
			thread.start();
		} else {
			// 有缓存数据时读取缓存并显示
			if (CacheObjectUtil.getInstance(context).readObject(CACHE_COMMENT_NAME) != null) {
				// The cache is read twice, once for the null check and once to use the object;
				// both reads use the same key.
				pageBean = (PageBean) CacheObjectUtil.getInstance(context).readObject(CACHE_COMMENT_NAME);
				// Restores totalPage so that the footer's "no more data" check works on cached
				// data.
				totalPage = pageBean.getTotalPage();
				societyCommentList = pageBean.getList();
				// 初始化视图
				initView();
			}
			// The spinner is hidden whether or not a cached page was found.
			if (loadStateView != null) {
				// 关闭加载提示信息
				loadStateView.setVisibility(View.GONE);
			}
			// The offline toast is shown even when cached comments were displayed.
			ToastUtil.showToast(context, "网络链接失败", 0);
		}
	}

	/**
	 * 获取评论列表线程
	 */
	private class GetSocietyCommentRunnable implements Runnable {
		/**
		 * Runs on a worker thread and writes currentPage, pageBean, totalPage and
		 * societyCommentList, which the handler later reads on the main thread.
		 */
		@Override
		public void run() {
			if (societyCommentQueryService == null) {
				// 实例化评论查询业务实现类
				societyCommentQueryService = new SocietyCommentQueryServiceImpl();
			}
			// 设置页面号1
			currentPage = 1;
			// 调用方法执行相应的查询操作
			if(societyComment != null){
				// Paging restarts at 1 for every reload or filter change. When the query object is
				// null, no query runs and pageBean keeps its previous value.
				pageBean = societyCommentQueryService.querySocietyCommentList(context, societyComment, currentPage);
			}
			
			//消息传递器
			Bundle bundle = new Bundle();
			//消息发布器
			Message msg = new Message();
			//查询结果不为空
			if (pageBean != null && pageBean.getList() != null && pageBean.getList().size() > 0) {
				// There are three outcomes. A non-empty list gives "success". A non-null page with
				// no rows gives "error", shown as "no comments". A null page gives "timeout",
				// shown as the error page with retry.
				totalPage = pageBean.getTotalPage();
				// 获取评论集合
				societyCommentList = pageBean.getList();
				// 发送消息
		        bundle.putString("result", "success");
			} else if (pageBean != null) {
				// 发送消息
				bundle.putString("result", "error");
			} else {
				// 发送消息
				bundle.putString("result", "timeout");
			}
			
			//存入数据
			msg.setData(bundle);
			//加载线程消息
			sendSocietyCommentHandler.sendMessage(msg);
		}
	}

	/**
	 * 加载评论列表
	 */
	private Handler sendSocietyCommentHandler = new Handler() {
		// Created in a field initializer, this Handler belongs to the main thread, so it can touch
		// views. Whatever the status, the refresh state ends and the spinner stops first.
		@Override
		public void handleMessage(Message msg) {
			// 刷新完成
			mPullToRefreshListView.onRefreshComplete(currentPage, totalPage);
			//关闭加载图片
			loadStateView.stopLoad();
			// 获取数据状态码
			String result = msg.getData().getString("result");
			// 查询结果
			if (!StringUtil.isNull(result)) {
				// The adapter is built before the page is cached; the cached page is what
				// initLoadView shows when offline.
				if (result.equals("success")) {
					//初始化视图
					initView();
					// Only successful page-1 results are saved, so appended pages are never
					// written to the cache.
					CacheObjectUtil.getInstance(context).saveObject(pageBean, CACHE_COMMENT_NAME);
				} else if ("error".equals(result)) {// 无评论
					// 设置无结果显示文字
					loadStateView.setNoResultTwoText("暂无评论");
					// 显示无结果页面
					loadStateView.showNoResultTwo();
					// 设置无结果页背景色
					loadStateView.setNoResult2BgColor(getResources().getColor(R.color.adapter_society_comment_bg));
					// 隐藏列表
					society_comment_list_lv.setVisibility(View.GONE);
				} else if ("timeout".equals(result)) {// 链接超时
					// 显示加载错误页面
					loadStateView.showError();
					// 加入一个按钮监听事件，链接不成功的时候重新加载
					loadStateView.setOnLoadErrorRlOnClick(new View.OnClickListener() {

						// Retry runs initLoadView again, which re-checks the network before
						// choosing between a fresh load and the cache.
						@Override
						public void onClick(View v) {
							// 重新链接
							initLoadView();
						}
					});
					// 隐藏列表
					society_comment_list_lv.setVisibility(View.GONE);
				}
			}

			// Called after all branches, so the superclass handling follows the UI updates.
			super.handleMessage(msg);
		}

	};

	/**
	 * 选择好评、中评、差评信息
	 */
	private View.OnClickListener sortClickListener = new View.OnClickListener() {

		// Clicks do nothing while the query object is null.
		@Override
		public void onClick(View v) {
			// 如果不为空,实现点击功能
			if (societyComment != null) {
				// Sets queryType to null, "good", "medium" or "error"; showTitle matches these
				// same strings to highlight the chosen tab.
				switch (v.getId()) {
				// 全部
				case R.id.society_comment_choose_all_li:
					// 设置当前选择的选项卡
					societyComment.setQueryType(null);
					break;
				// 好评
				case R.id.society_comment_choose_good_li:
					// 设置当前选择的选项卡
					societyComment.setQueryType("good");
					break;
				// 中评
				case R.id.society_comment_choose_medium_li:
					// 设置当前选择的选项卡
					societyComment.setQueryType("medium");
					break;
				// 差评
				case R.id.society_comment_choose_last_li:
					// 设置当前选择的选项卡
					societyComment.setQueryType("error");
					break;

				default:
					break;
				}
				// 选择类型
				showTitle(societyComment.getQueryType());
				// 显示正在加载进度
				if (loadStateView != null) {
					// 开启加载提示信息
					loadStateView.startLoad();
					// 设置加载提示信息可见
					loadStateView.setVisibility(View.VISIBLE);
				}
				//评论加载线程
				Thread sendThread = new Thread(new GetSocietyCommentRunnable());
				// The reload always starts from page 1 with the new filter, and replaces the
				// adapter on success.
				sendThread.start();
			}
		}
	};

	/**
	 * 显示选择标题
	 */
	public void showTitle(String type) {
		// Each known type colors one tab as selected and shows only its underline. A type string
		// that matches none of the branches leaves the colors and lines as they were.
		if (type == null) {
			// 全部设置选中颜色
			society_comment_choose_all_tv.setTextColor(getResources().getColor(R.color.society_comment_choose_tv_bg));
			// 好评设置未选中颜色
			society_comment_choose_good_tv.setTextColor(getResources().getColor(R.color.society_comment_nochoose_tv_bg));
			// 中评设置未选中颜色
			society_comment_choose_medium_tv.setTextColor(getResources().getColor(R.color.society_comment_nochoose_tv_bg));
			// 差评设置未选中颜色
			society_comment_choose_last_tv.setTextColor(getResources().getColor(R.color.society_comment_nochoose_tv_bg));

			// 全部显示
			society_comment_choose_line1.setVisibility(View.VISIBLE);
			// 好评隐藏
			society_comment_choose_line2.setVisibility(View.GONE);
			// 中评隐藏
			society_comment_choose_line3.setVisibility(View.GONE);
			// 差评隐藏
			society_comment_choose_line4.setVisibility(View.GONE);
		} else if ("good".equals(type)) {
			// 全部设置未选中颜色
			society_comment_choose_all_tv.setTextColor(getResources().getColor(R.color.society_comment_nochoose_tv_bg));
			// 好评设置选中颜色
			society_comment_choose_good_tv.setTextColor(getResources().getColor(R.color.society_comment_choose_tv_bg));
			// 中评设置未选中颜色
			society_comment_choose_medium_tv.setTextColor(getResources().getColor(R.color.society_comment_nochoose_tv_bg));
			// 差评设置未选中颜色
			society_comment_choose_last_tv.setTextColor(getResources().getColor(R.color.society_comment_nochoose_tv_bg));

			// 全部隐藏
			society_comment_choose_line1.setVisibility(View.GONE);
			// 好评显示
			society_comment_choose_line2.setVisibility(View.VISIBLE);
			// 中评隐藏
			society_comment_choose_line3.setVisibility(View.GONE);
			// 差评隐藏
			society_comment_choose_line4.setVisibility(View.GONE);
		} else if ("medium".equals(type)) {
			// 全部设置未选中颜色
			society_comment_choose_all_tv.setTextColor(getResources().getColor(R.color.society_comment_nochoose_tv_bg));
			// 好评设置未选中颜色
			society_comment_choose_good_tv.setTextColor(getResources().getColor(R.color.society_comment_nochoose_tv_bg));
			// 中评设置选中颜色
			society_comment_choose_medium_tv.setTextColor(getResources().getColor(R.color.society_comment_choose_tv_bg));
			// 差评设置未选中颜色
			society_comment_choose_last_tv.setTextColor(getResources().getColor(R.color.society_comment_nochoose_tv_bg));

			// 全部隐藏
			society_comment_choose_line1.setVisibility(View.GONE);
			// 好评隐藏
			society_comment_choose_line2.setVisibility(View.GONE);
			// 中评显示
			society_comment_choose_line3.setVisibility(View.VISIBLE);
			// 差评隐藏
			society_comment_choose_line4.setVisibility(View.GONE);
		} else if ("error".equals(type)) {
			// 全部设置未选中颜色
			society_comment_choose_all_tv.setTextColor(getResources().getColor(R.color.society_comment_nochoose_tv_bg));
			// 好评设置未选中颜色
			society_comment_choose_good_tv.setTextColor(getResources().getColor(R.color.society_comment_nochoose_tv_bg));
			// 中评设置未选中颜色
			society_comment_choose_medium_tv.setTextColor(getResources().getColor(R.color.society_comment_nochoose_tv_bg));
			// 差评设置选中颜色
			society_comment_choose_last_tv.setTextColor(getResources().getColor(R.color.society_comment_choose_tv_bg));

			// 全部隐藏
			society_comment_choose_line1.setVisibility(View.GONE);
			// 好评隐藏
			society_comment_choose_line2.setVisibility(View.GONE);
			// 中评隐藏
			society_comment_choose_line3.setVisibility(View.GONE);
			// 差评显示
			society_comment_choose_line4.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * @描述： 返回按钮监听
	 */
	private View.OnClickListener title_left_li_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 返回键
			onBackPressed();
		}
	};

	/**
	 * @描述： 添加评论按钮监听
	 */
	private View.OnClickListener title_right_li_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The shop id comes from the query object, taken from the intent or built from shopId
			// in onCreate.
			ActivityUtil.ShowSocietyCommentAddActivity(context, societyComment.getBussinessId());
		}
	};

	/**
	 * 
	 * @描述 私有内部类，代表评论列表适配器
	 * @param
	 * @return 无
	 */
	private class SocietyCommentAdapter extends BaseAdapter {
		/**
		 * Used only to obtain the LayoutInflater.
		 */
		private Context context;
		// 评论信息类集合
		private List<SocietyComment> societyCommentList;
		private LayoutInflater inflater;

		/**
		 * 构造函数
		 */
		public SocietyCommentAdapter(Context context, List<SocietyComment> societyCommentList) {
			this.context = context;
			// 初始化传过来的数据
			this.societyCommentList = societyCommentList;
			// 获取LayoutInflater对象
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			// A null or empty list gives zero rows, so getView is not called for it.
			if (societyCommentList != null && societyCommentList.size() > 0) {
				return societyCommentList.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			if (societyCommentList != null && societyCommentList.size() > 0) {
				// Returns null when the list is null or empty.
				return societyCommentList.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			// Uses the position as the id; a null or empty list gives 0.
			if (societyCommentList != null && societyCommentList.size() > 0) {
				return position;
			} else {
				return 0;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 实例化ViewHolder对象
			ViewHolder holder = null;
			// Holds either the recycled view or a newly inflated one, which getView returns at the
			// end.
			View view = null;
			// 初始化布局
			if (convertView == null) {
				// 实例化ViewHolder对象
				holder = new ViewHolder();
				// 将视图布局转换为视图
				view = inflater.inflate(R.layout.adapter_society_comment, null);
				// 评论用户名
				holder.adapter_society_comment_user = (TextView) view.findViewById(R.id.adapter_society_comment_user);
				// 评论分数
				holder.adapter_society_comment_score = (ImageView) view.findViewById(R.id.adapter_society_comment_score);
				// 评论时间
				holder.adapter_society_comment_time = (TextView) view.findViewById(R.id.adapter_society_comment_time);
				// 评论文字描述
				holder.adapter_society_comment_tv = (TextView) view.findViewById(R.id.adapter_society_comment_tv);
				// 评论用户性别
				holder.adapter_society_comment_sex = (ImageView) view.findViewById(R.id.adapter_society_comment_sex);

				// 将ViewHolder作为view的tag内容保存起来，以备下次直接调用
				view.setTag(holder);
			} else {// 曾经初始化过，则直接从tag中进行获取内容
				// Reuses the recycled row together with the ViewHolder stored in its tag, so
				// findViewById runs only when a row is first inflated.
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			// 获取当前评论对象
			SocietyComment societyComment = societyCommentList.get(position);
			// 如果不为空,设置评论用户
			if (!StringUtil.isNull(societyComment.getCommentUser())) {
				// 设置评论用户
				holder.adapter_society_comment_user.setText(societyComment.getCommentUser());
			} else {
				// 设置默认评论用户
				holder.adapter_society_comment_user.setText("游客");
			}
			// 如果不为空,判断是男是女
			if (!StringUtil.isNull(societyComment.getCommentUserSex()) && "girl".equals(societyComment.getCommentUserSex())) {
				// 设置女性图标
				holder.adapter_society_comment_sex.setBackgroundResource(R.drawable.comment_girl);
			} else {
				// 设置男性图标
				holder.adapter_society_comment_sex.setBackgroundResource(R.drawable.comment_boy);
			}
			// 如果不为空
			if (societyComment.getCommentScore() != null) {
				// Scores from 0 to 5 pick the matching grade image; a null score or any other
				// value sets no image.
				if (societyComment.getCommentScore() == 0) {// 0
					// 设置评分
					holder.adapter_society_comment_score.setImageResource(R.drawable.bussiness_list_grade0);
				} else if (societyComment.getCommentScore() == 1) {// 1
					// 设置评分
					holder.adapter_society_comment_score.setImageResource(R.drawable.bussiness_list_grade1);
				} else if (societyComment.getCommentScore() == 2) {// 2
					// 设置评分
					holder.adapter_society_comment_score.setImageResource(R.drawable.bussiness_list_grade2);
				} else if (societyComment.getCommentScore() == 3) {// 3
					// 设置评分
					holder.adapter_society_comment_score.setImageResource(R.drawable.bussiness_list_grade3);
				} else if (societyComment.getCommentScore() == 4) {// 4
					// 设置评分
					holder.adapter_society_comment_score.setImageResource(R.drawable.bussiness_list_grade4);
				} else if (societyComment.getCommentScore() == 5) {// 5
					// 设置评分
					holder.adapter_society_comment_score.setImageResource(R.drawable.bussiness_list_grade5);
				}
			}
			// 如果不为空,设置评论时间
			if (!StringUtil.isNull(societyComment.getCommentTime())) {
				// 设置评论时间
				holder.adapter_society_comment_time.setText(societyComment.getCommentTime());
			}
			// 设置具体的评论内容
			holder.adapter_society_comment_tv.setText(societyComment.getComment());
			// The row returned here is either recycled or newly inflated, with its fields filled
			// from this position's comment.
			return view;
		}

		/**
		 * 存放控件
		 * 
		 */
		class ViewHolder {
			// 评论用户名
			private TextView adapter_society_comment_user;
			// 评论分数
			private ImageView adapter_society_comment_score;
			// 评论时间
			private TextView adapter_society_comment_time;
			// 评论文字描述
			private TextView adapter_society_comment_tv;
			// 评论用户性别
			private ImageView adapter_society_comment_sex;
		}
	}

	/*
	 * 加载评论数目统计信息
	 */
	private class getBusCommentCountRunnable implements Runnable {
		/**
		 * Runs on a worker thread and stores the shop statistics in sComment, which
		 * initCommentCount reads on the main thread after a restart.
		 */
		@Override
		public void run() {
			// 消息发布器
			Message msg = new Message();
			// 数据传递器
			Bundle data = new Bundle();
			// Outcomes: a result with a business id gives "success", a result without one gives
			// "error", and a null result adds no "result" key, so the handler ignores it.
			if(societyBussinessQueryService == null){
				// 店铺信息查询业务实现类实例化
				societyBussinessQueryService = new SocietyBussinessQueryServiceImpl();
			}
			//调用方法执行相应的查询操作
			sComment = societyBussinessQueryService.queryBussinessCommonInfo(context, societyComment.getBussinessId());
			//信息不为空
			if (sComment != null && sComment.getBussinessId() != null) {
				// 加载店铺评论信息成功
				data.putString("result", "success");
			} else if(sComment != null && sComment.getBussinessId() == null){
				// 店铺评论信息无效
				data.putString("result", "error");
			}
			//存入值
			msg.setData(data);
			//传递线程
			getBussinessCommentInfoHandler.sendMessage(msg);

		}
	}

	// 评论统计加载结果
	private Handler getBussinessCommentInfoHandler = new Handler() {
		// Runs on the main thread because it is created in a field initializer of the activity.
		@Override
		public void handleMessage(Message msg) {
			// Only "success" redraws the counts; since onRestart set tag first, initCommentCount
			// reads the fetched sComment.
			super.handleMessage(msg);
			// 获取数据状态码
			String rs = msg.getData().getString("result");
			// 成功
			if ("success".equals(rs)) {
				// 初始化评论信息显示
				initCommentCount();
			}
		}
	};

}
