/*
 * Shows two swipeable member lists: the members who visited the signed-in member, and the members
 * that member looked at, with a cursor image that slides under the two tab buttons. Each list is
 * first filled from a PageBean read from CacheObjectUtil under a key built from the member id. A
 * Runnable on a plain Thread then refreshes it and posts a "result" string to a Handler, which
 * rebinds the adapter and saves the cache. The visitor tab may first query today's visitor count,
 * and that count's handler starts the visitor list fetch, so the two requests run one after the
 * other. Further pages come from AsyncTasks that advance the shared page counters and append to
 * the shared lists, and the second tab is loaded only from the page-selection and tab-click paths.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import cn.welsavik.util.CacheObjectUtil;
import cn.welsavik.util.DateUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.FooterLoadingLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered with ExitUtil in onCreate and removed again in onDestroy; all network work runs on
 * worker threads or AsyncTasks and returns to the main thread through the Handler fields below.
 */
public class MemberVisitorActivity extends BaseActivity {
	// 与谁相关按钮
	private Button activity_who_see_me_bt = null;
	// 谁与我相关按钮
	private Button activity_me_see_who_bt = null;
	// 标签
	private ImageView activity_member_visitor_cursor_img = null;
	// 监控滚动视图
	private ViewPager activity_member_visitor_info_pager = null;
	// 与谁相关滚动列表
	private View member_visitor_who_see_me_view = null;
	// 谁关联我滚动列表
	private View member_visitor_me_see_who_view = null;
	// 与谁相关列表
	private PullToRefreshListView mWhoSeeMeRefreshListView = null;
	/**
	 * Inner ListView of the pull-to-refresh wrapper: adapters, the empty view and item clicks are
	 * attached here, while paging callbacks go on the wrapper.
	 */
	private ListView activity_who_see_me_lv = null;
	// 今日访客数量
	private TextView activity_visitor_today_num = null;
	// 访客总数
	private TextView activity_visitor_total_num = null;
	// 谁关联我列表
	private PullToRefreshListView mMeSeeWhoRefreshListView = null;
	/**
	 * Inner ListView of the second page's wrapper, used the same way as the first page's.
	 */
	private ListView activity_me_see_who_lv = null;
	// 滚动列表
	private List<View> member_visitor_page_list = null;
	// 访客与谁相关适配器
	private MemberVisitorWhoMeAdapter visitorAdapterWhoMe = null;
	// 谁与我相关适配器
	private MemberVisitorWhoMeAdapter visitorAdapterMeWho = null;
	// 上一个效果id
	private int currIndex = 0;
	// 移动位置偏移量
	private int offset = 0;
	// 移动区域
	private int bmpW;
	// 与谁相关按钮样式
	private static final int VIEWPAGER_INDEX_FRIEND = 0;
	// 谁与我相关按钮样式
	private static final int VIEWPAGER_INDEX_SOCIETY = 1;
	// 滚动区域总数
	private static final int VIEWPAGER_INDEX_TOTAL = 2;
	// 与谁相关列表
	private List<Member> whoSeeMeList = new ArrayList<Member>();
	// 谁与我相关列表
	private List<Member> meSeeWhoList = new ArrayList<Member>();
	// 与谁相关当前页数
	private Integer currentPageWhoMe = 1;
	// 与谁相关页数
	private Integer totalPageWhoMe = 0;
	// 谁与我相关当前页数
	private Integer currentPageMeWho = 1;
	// 谁与我相关页数
	private Integer totalPageMeWho = 0;
	// 与谁相关分页数据
	private PageBean pageBeanWhoMe = null;
	// 谁与我相关分页数据
	private PageBean pageBeanMeWho = null;
	// 与谁相关缓存键
	private String MEMBER_VISITOR_WHOME = null;
	// 谁与我相关缓存键
	private String MEMBER_VISITOR_MEWHO = null;
	// 当前使用上下文
	private Context visitor_context;
	// 今日访客数量
	private Integer visitorNum = 0;
	// 返回键
	private LinearLayout title_left_ll = null;
	private Button title_left = null;
	// 功能键
	private LinearLayout title_right_ll = null;
	private Button title_right = null;
	// 标题键
	private TextView title = null;
	/**
	 * Created lazily by whichever worker thread or AsyncTask first needs it, then shared by the
	 * full fetches and the load-more tasks of both lists.
	 */
	private MemberFriendsQueryService friendsQueryService = null;
	/**
	 * Created lazily only by QueryTodayVisitorThread.
	 */
	private MemberQueryService queryService = null;
	/**
	 * Looked up with the same view id as loadStateView_whoMe, but from a different inflated page,
	 * so the two are distinct views.
	 */
	private LoadStateView loadStateView_meWho = null;
	private LoadStateView loadStateView_whoMe = null;

	/**
	 * Order matters: registerView runs setPageShow, which builds the cache keys that
	 * queryDataCacheWhoMe reads. The cached page is shown before StartThreadGetWhoMe, which then
	 * skips the loading spinner when cached rows exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_member_visitor);
		visitor_context = this;
		// Added to the ExitUtil list here and removed in onDestroy.
		ExitUtil.getInstance().addActivity(this);
		registerView();
		bindListener();
		queryDataCacheWhoMe();
		StartThreadGetWhoMe();

	}

	@Override
	public void onBackPressed() {
		// Hands result code 4 to the starting activity before finishing with a fade transition;
		// the title bar's back area also routes here.
		setResult(4);
		this.finish();
		overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
	}

	/**
	 * 注册控件
	 */
	private void registerView() {
		// 注册标题父布局
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		// 注册标题的左边功能键
		title_left = (Button) findViewById(R.id.title_left);
		// 注册标题的右边功能键
		title_right_ll = (LinearLayout) findViewById(R.id.title_right_ll);
		// 注册标题的右边功能键
		title_right = (Button) findViewById(R.id.title_right);
		// 标题
		title = (TextView) findViewById(R.id.title_tv);
		// 注册与谁相关按钮
		activity_who_see_me_bt = (Button) findViewById(R.id.activity_who_see_me_bt);
		// 注册谁关联我按钮
		activity_me_see_who_bt = (Button) findViewById(R.id.activity_me_see_who_bt);
		// 标签
		activity_member_visitor_cursor_img = (ImageView) findViewById(R.id.activity_member_visitor_cursor_img);
		// 监控滚动视图
		activity_member_visitor_info_pager = (ViewPager) findViewById(R.id.activity_member_visitor_info_pager);
		// 与谁相关滚动列表
		member_visitor_who_see_me_view = getLayoutInflater().inflate(
				R.layout.activity_member_visitor_who_see_me, null);
		// 谁关联我滚动列表
		member_visitor_me_see_who_view = getLayoutInflater().inflate(
				R.layout.activity_member_visitor_me_see_who, null);
		// 与谁相关列表
		mWhoSeeMeRefreshListView = (PullToRefreshListView) member_visitor_who_see_me_view
				.findViewById(R.id.activity_who_see_me_lv);
		// getRefreshableView returns the ListView wrapped by the pull-to-refresh widget.
		activity_who_see_me_lv = mWhoSeeMeRefreshListView.getRefreshableView();
		// 访客总数
		activity_visitor_total_num = (TextView) member_visitor_who_see_me_view
				.findViewById(R.id.activity_visitor_total_num);
		// 今日访客数量
		activity_visitor_today_num = (TextView) member_visitor_who_see_me_view
				.findViewById(R.id.activity_visitor_today_num);
		// 谁关联我列表
		mMeSeeWhoRefreshListView = (PullToRefreshListView) member_visitor_me_see_who_view
				.findViewById(R.id.activity_me_see_who_lv);
		activity_me_see_who_lv = mMeSeeWhoRefreshListView.getRefreshableView();
		// 注册加载失败控件
		loadStateView_meWho = (LoadStateView) member_visitor_me_see_who_view
				.findViewById(R.id.loadStateView);
		loadStateView_whoMe = (LoadStateView) member_visitor_who_see_me_view
				.findViewById(R.id.loadStateView);
		// 将加载失败控件绑定在列表上面
		activity_me_see_who_lv.setEmptyView(loadStateView_meWho);
		// With an empty view set, the ListView shows the state view instead of itself while its
		// adapter is missing or has no rows.
		activity_who_see_me_lv.setEmptyView(loadStateView_whoMe);
		// 停止加载控件
		loadStateView_meWho.stopLoad();
		// Both state views start idle; the start methods switch them to loading only when no page
		// is on display.
		loadStateView_whoMe.stopLoad();
		// 设置控件显示
		setPageShow();
	}

	/**
	 * 设置控件显示
	 */
	private void setPageShow() {
		// 标题左边功能键显示设置
		title_left_ll.setVisibility(View.VISIBLE);
		title_left.setVisibility(View.VISIBLE);
		// 标题有边功能键显示设置
		title_right_ll.setVisibility(View.GONE);
		title_right.setVisibility(View.GONE);
		// 标题按钮显示
		title.setText("我的访客");
		// 初始化循环效果
		InitImageView();
		// 设置滚动列表
		member_visitor_page_list = new ArrayList<View>();
		member_visitor_page_list.add(member_visitor_who_see_me_view);
		member_visitor_page_list.add(member_visitor_me_see_who_view);
		// 设置滚动监听
		activity_member_visitor_info_pager
				.setAdapter(new VisitorPagerAdapter(member_visitor_page_list));
		activity_member_visitor_info_pager
				.setOnPageChangeListener(new VisitorOnPageChangeListener());
		activity_member_visitor_info_pager.setCurrentItem(0);
		// A limit of 2 keeps both pages attached, so neither list view is destroyed and rebuilt
		// when swiping.
		activity_member_visitor_info_pager.setOffscreenPageLimit(2);
		activity_who_see_me_bt.setTextColor(this.getResources().getColor(
				R.color.activity_member_visitor_click_down_bg));// 加载默认按下
		activity_me_see_who_bt.setTextColor(this.getResources().getColor(
				R.color.activity_member_visitor_click_up_bg));
		// 设置谁关联我、我关联谁缓存
		if (CommonConstant.MEMBER_INFO != null) {
			// Keys are per member: for example, member id 42 gives "42_visitor_whome" and
			// "42_visitor_mewho"; without member info, fixed shared keys are used.
			MEMBER_VISITOR_WHOME = CommonConstant.MEMBER_INFO.getMemId()
					+ "_visitor_whome";
			MEMBER_VISITOR_MEWHO = CommonConstant.MEMBER_INFO.getMemId()
					+ "_visitor_mewho";
		} else {
			MEMBER_VISITOR_WHOME = "member_visitor_whome";
			MEMBER_VISITOR_MEWHO = "member_visitor_mewho";
		}
	}

	/**
	 * 绑定控件的监听
	 */
	private void bindListener() {
		// 标题栏左边功能键点击
		title_left_ll.setOnClickListener(title_left_ll_listener);
		// 与谁相关按钮点击事件
		activity_who_see_me_bt.setOnClickListener(new VisitorOnClickListener(
				0));
		// 谁与我相关按钮点击事件绑定
		activity_me_see_who_bt.setOnClickListener(new VisitorOnClickListener(1));
		// 与谁相关列表点击事件绑定
		activity_who_see_me_lv
				.setOnItemClickListener(activity_who_see_me_lv_listener);
		// 谁与我相关列表点击事件绑定
		activity_me_see_who_lv
				.setOnItemClickListener(activity_me_see_who_lv_listener);
		// 与谁相关列表视图绑定函数
		changeWhoSeeMeView();
		// 谁与我相关列表视图绑定函数
		changeMeSeeWhoView();
	}

	/**
	 * 与谁相关列表事件绑定
	 */
	private void changeWhoSeeMeView() {
		// 设置加载更多
		mWhoSeeMeRefreshListView.setLoadingMoreListener(new FooterLoadingLayout.LoadingMoreListener() {
			@Override
			public void loadingMore() {
				// Fired by the footer when the user pulls for more rows; the counters decide
				// whether more pages exist.
				whoSeeMeMoreLoad();
			}
		});
		// 滑动到底部自动提醒提示
		mWhoSeeMeRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// totalPageWhoMe stays 0 until a fetch succeeds, so before that, 1 >= 0
						// also shows this toast.
						if (currentPageWhoMe >= totalPageWhoMe) {
							Toast.makeText(getApplicationContext(), "已无更多数据",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 查询与谁相关缓存数据
	 */
	private void queryDataCacheWhoMe() {
		// Only a cached page with at least one row replaces the list and adapter; otherwise the
		// current ones stay as they are.
		pageBeanWhoMe = (PageBean) CacheObjectUtil.getInstance(visitor_context)
				.readObject(MEMBER_VISITOR_WHOME);
		if (pageBeanWhoMe != null && pageBeanWhoMe.getList() != null
				&& pageBeanWhoMe.getList().size() > 0) {
			// spareField carries today's visitor count, stamped into the page by the list handler
			// before it is saved.
			if (!StringUtil.isNull(pageBeanWhoMe.getSpareField())) {
				activity_visitor_today_num.setText(pageBeanWhoMe
						.getSpareField());
			} else {
				activity_visitor_today_num.setText("0");
			}
			// 获取列表
			whoSeeMeList = pageBeanWhoMe.getList();
			visitorAdapterWhoMe = new MemberVisitorWhoMeAdapter(visitor_context,
					whoSeeMeList);
			activity_who_see_me_lv.setAdapter(visitorAdapterWhoMe);
		}
	}

	/**
	 * 查询谁与我相关缓存数据
	 */
	private void queryDataCacheMeWho() {
		// Same as the visitor cache read, but no count is stored for this list.
		pageBeanMeWho = (PageBean) CacheObjectUtil.getInstance(visitor_context)
				.readObject(MEMBER_VISITOR_MEWHO);
		if (pageBeanMeWho != null && pageBeanMeWho.getList() != null
				&& pageBeanMeWho.getList().size() > 0) {
			// 获取列表
			meSeeWhoList = pageBeanMeWho.getList();
			visitorAdapterMeWho = new MemberVisitorWhoMeAdapter(visitor_context,
					meSeeWhoList);
			activity_me_see_who_lv.setAdapter(visitorAdapterMeWho);
		}
	}

	/**
	 * 查询与谁相关数据
	 */
	private void StartThreadGetWhoMe() {
		/** 判断联网状态 */
		if (ActivityUtil.checkNetWork(visitor_context)) {
			// 设置当前页数为1
			currentPageWhoMe = 1;
			// A full reload restarts at page 1 with no known total; the handler takes both numbers
			// back from the response.
			totalPageWhoMe = 0;
			// The spinner only appears when no page, cached or fetched, is held.
			if (pageBeanWhoMe == null || pageBeanWhoMe.getList() == null) {
				if (loadStateView_whoMe != null) {
					loadStateView_whoMe.startLoad();
				}
			}
			// When today's count is already on MEMBER_INFO, it is shown and the list is fetched at
			// once. Otherwise the count is queried first, and QueryTodayVisitorHandle starts the
			// list fetch after showing it.
			if (CommonConstant.MEMBER_INFO != null&& !StringUtil.isNull(CommonConstant.MEMBER_INFO.getTodayVisitorsNum())) {
				activity_visitor_today_num.setText(CommonConstant.MEMBER_INFO.getTodayVisitorsNum());
				Thread whothread = new Thread(new GetVisitorWhoSeeMeThread());
				whothread.start();
			} else {
				activity_visitor_today_num.setText("0");
				Thread thread = new Thread(new QueryTodayVisitorThread());
				thread.start();
			}
		} else {
			// Offline with nothing on display, the no-network view appears with a retry that
			// reruns this method; with a cached page, the cached rows stay and nothing is shown.
			if (pageBeanWhoMe == null || pageBeanWhoMe.getList() == null) {
				if (loadStateView_whoMe != null) {
					loadStateView_whoMe.showNoIntent();
					loadStateView_whoMe.setOnNoIntentRefresh(reload_tv_click_whome_listener);
				}
			}
		}
	}

	/**
	 * 查询谁与我相关数据
	 */
	private void StartThreadGetMeWho() {
		// Unlike the visitor fetch, this does not reset currentPageMeWho, so the worker requests
		// whatever page the counter holds.
		if (ActivityUtil.checkNetWork(visitor_context)) {
			if (pageBeanMeWho == null || pageBeanMeWho.getList() == null) {
				if (loadStateView_meWho != null) {
					loadStateView_meWho.startLoad();
				}
			}
			Thread whothread = new Thread(new GetVisitorMeSeeWhoThread());
			whothread.start();
		} else {
			if (pageBeanMeWho == null || pageBeanMeWho.getList() == null) {
				if (loadStateView_meWho != null) {
					loadStateView_meWho.showNoIntent();
					loadStateView_meWho.setOnNoIntentRefresh(reload_tv_click_mewho_listener);
				}
			}
		}
	}

	/**
	 * 谁与我相关列表事件绑定
	 */
	private void changeMeSeeWhoView() {
		// 设置加载更多
		mMeSeeWhoRefreshListView
				.setLoadingMoreListener(new FooterLoadingLayout.LoadingMoreListener() {
					@Override
					public void loadingMore() {
						meSeeWhoMoreLoad();
					}
				});
		// 滑动到底部自动提醒提示
		mMeSeeWhoRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						if (currentPageMeWho >= totalPageMeWho) {
							Toast.makeText(getApplicationContext(), "已无更多数据",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 判断点击类别位置，设置颜色变化，并加载此类别数据
	 */
	private void initRankTypeCorlor() {
		// Runs after every page change. The selected tab gets the "down" colour. A list that
		// already has rows only hides its state view. An empty list reads its cache and starts a
		// fetch; since meSeeWhoList starts as an empty list, the first visit to page 1 triggers
		// its first load.
		if (activity_member_visitor_info_pager.getCurrentItem() == 0) {
			activity_who_see_me_bt.setTextColor(this.getResources().getColor(
					R.color.activity_member_visitor_click_down_bg));
			activity_me_see_who_bt.setTextColor(this.getResources().getColor(
					R.color.activity_member_visitor_click_up_bg));
			if (whoSeeMeList != null && whoSeeMeList.size() > 0) {
				if (loadStateView_whoMe != null) {
					loadStateView_whoMe.setVisibility(View.GONE);
				}
			} else {
				if (whoSeeMeList == null || whoSeeMeList.size() <= 0) {
					queryDataCacheWhoMe();
				}
				StartThreadGetWhoMe();
			}
		} else if (activity_member_visitor_info_pager.getCurrentItem() == 1) {
			activity_who_see_me_bt.setTextColor(this.getResources().getColor(
					R.color.activity_member_visitor_click_up_bg));
			activity_me_see_who_bt.setTextColor(this.getResources().getColor(
					R.color.activity_member_visitor_click_down_bg));
			if (meSeeWhoList != null && meSeeWhoList.size() > 0) {
				if (loadStateView_meWho != null) {
					loadStateView_meWho.setVisibility(View.GONE);
				}
			} else {
				if (meSeeWhoList == null || meSeeWhoList.size() <= 0) {
					queryDataCacheMeWho();
				}
				StartThreadGetMeWho();
			}
		}
	}

	/*
	 * 初始化图片的位移像素
	 */
	private void InitImageView() {
		// The cursor bitmap is decoded only to read its width.
		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.cursor).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Centres the cursor in one tab's share of the screen: with a 1080-pixel screen and a
		// 100-pixel cursor, offset = (540 - 100) / 2 = 220.
		offset = (screenW / VIEWPAGER_INDEX_TOTAL - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		// An image matrix moves the drawing, not the view, placing the cursor under the first tab.
		activity_member_visitor_cursor_img.setImageMatrix(matrix);// 设置动画初始位置
	}

	/**
	 * class:用于屏切换滑动效果 统计滑动稍后跳转相应界面
	 */
	public class VisitorOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Distance between the two tab centres: with offset 220 and bmpW 100, one = 2 * 220 + 100
		 * = 540, half the screen width. It is computed once, when the listener is built.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Animates from the previous tab's step to the new one: moving from 0 to 1 with one =
			// 540 translates 0 to 540, and going back translates 540 to 0. currIndex is updated
			// after the animation is built, so the next move starts from here.
			Animation animation = new TranslateAnimation(one * currIndex, one
					* position, 0, 0);
			currIndex = position;
			// A TranslateAnimation does not move the view itself, so fill-after keeps the cursor
			// drawn at its end point.
			animation.setFillAfter(true);
			animation.setDuration(300);
			activity_member_visitor_cursor_img.startAnimation(animation);
			// After the cursor moves, the newly selected list is shown or loaded.
			initRankTypeCorlor();
		}
	}

	/**
	 * 描述：查看谁访问过我
	 */
	private class GetVisitorWhoSeeMeThread implements Runnable {
		@Override
		public void run() {
			// Runs on a worker thread; it writes the shared fields, and the handler reads them
			// later on the main thread.
			Message message = new Message();
			Bundle bundle = new Bundle();
			if (friendsQueryService == null) {
				friendsQueryService = new MemberFriendsQueryServiceImpl(
						visitor_context);
			}
			// The field is replaced before the query, so after a failed fetch it holds an empty
			// list, while the adapter keeps the list it was built with.
			whoSeeMeList = new ArrayList<Member>();
			// With no signed-in member, no request is made and the null page is reported as
			// "timeout".
			pageBeanWhoMe = CommonConstant.MEMBER_INFO == null ? null : friendsQueryService.queryMemberVisitorList(
					CommonConstant.MEMBER_INFO.getMemId(), currentPageWhoMe);
			if (pageBeanWhoMe != null && pageBeanWhoMe.getList() != null
					&& pageBeanWhoMe.getList().size() > 0) {// 获取数据成功
				// Page numbers come from the response, not from the request.
				currentPageWhoMe = pageBeanWhoMe.getCurrentPage();
				totalPageWhoMe = pageBeanWhoMe.getTotalPage();
				whoSeeMeList = pageBeanWhoMe.getList();
				bundle.putString("result", "success");
			} else {
				// A page whose list is null is reported as "error" and a null page as "timeout". A
				// page with an empty non-null list puts no result, so the handler then only stops
				// loading and completes the refresh.
				if (pageBeanWhoMe != null && pageBeanWhoMe.getList() == null) {// 没有数据
					bundle.putString("result", "error");
				} else if (pageBeanWhoMe == null) {// 访问超时
					bundle.putString("result", "timeout");
				}
			}
			message.setData(bundle);
			// The handler was created with the activity on the main thread, so handleMessage runs
			// there and may touch views.
			GetVisitorWhoSeeMeHandler.sendMessage(message);
		}
	}

	/**
	 * 描述：处理查看谁访问过我的结果
	 */
	private Handler GetVisitorWhoSeeMeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 关闭下拉刷新
			mWhoSeeMeRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
			mWhoSeeMeRefreshListView
					.onRefreshComplete(currentPageWhoMe, totalPageWhoMe);
			String result = msg.getData().getString("result");// 获得的结果
			if (loadStateView_whoMe != null) {
				loadStateView_whoMe.stopLoad();
			}
			if ("success".equals(result)) {
				// getAllRow is the total visitor count; it is copied onto MEMBER_INFO and shown. A
				// missing or zero total shows "0".
				if (pageBeanWhoMe != null && pageBeanWhoMe.getAllRow() != null
						&& pageBeanWhoMe.getAllRow() > 0) {
					CommonConstant.MEMBER_INFO.setVisitorsNum(pageBeanWhoMe.getAllRow()
									+ "");
					activity_visitor_total_num.setText(pageBeanWhoMe.getAllRow()
									+ "");
				} else {
					activity_visitor_total_num.setText("0");
				}
				// Today's count is stamped into the page so a later cache read can restore it.
				// When the count query was skipped, visitorNum keeps its earlier value, 0 at
				// first.
				pageBeanWhoMe.setSpareField(String.valueOf(visitorNum));
				// Only a successful page is cached, under the per-member key built in setPageShow.
				CacheObjectUtil.getInstance(visitor_context).saveObject(
						pageBeanWhoMe, MEMBER_VISITOR_WHOME);
				// 加载适配器
				visitorAdapterWhoMe = new MemberVisitorWhoMeAdapter(
						visitor_context, whoSeeMeList);
				// Each success builds a fresh adapter over the list field, which is the same
				// object the load-more task later appends to.
				activity_who_see_me_lv.setAdapter(visitorAdapterWhoMe);
			} else if ("error".equals(result)) {
				if (pageBeanWhoMe == null || pageBeanWhoMe.getList() == null) {
					// No-result view for a response without a list.
					loadStateView_whoMe.showNoResult();
				}
			} else if ("timeout".equals(result)) {
				if (pageBeanWhoMe == null || pageBeanWhoMe.getList() == null) {
					// The error view's click reruns the full visitor fetch.
					loadStateView_whoMe.showError();
					loadStateView_whoMe.setOnLoadErrorRlOnClick(reload_tv_click_whome_listener);
				}
			}
		}
	};

	/**
	 * 描述：查看我访问过谁
	 */
	private class GetVisitorMeSeeWhoThread implements Runnable {
		@Override
		public void run() {
			// Same flow as the visitor worker, using queryMemberLookList and the second list's
			// counters and fields.
			Message message = new Message();
			Bundle bundle = new Bundle();
			if (friendsQueryService == null) {
				friendsQueryService = new MemberFriendsQueryServiceImpl(
						visitor_context);
			}
			meSeeWhoList = new ArrayList<Member>();
			pageBeanMeWho = CommonConstant.MEMBER_INFO == null ? null : friendsQueryService.queryMemberLookList(
					CommonConstant.MEMBER_INFO.getMemId(), currentPageMeWho);
			if (pageBeanMeWho != null && pageBeanMeWho.getList() != null
					&& pageBeanMeWho.getList().size() > 0) {// 获取数据成功
				currentPageMeWho = pageBeanMeWho.getCurrentPage();
				totalPageMeWho = pageBeanMeWho.getTotalPage();
				meSeeWhoList = pageBeanMeWho.getList();
				bundle.putString("result", "success");
			} else {
				if (pageBeanMeWho != null && pageBeanMeWho.getList() == null) {// 没有数据
					bundle.putString("result", "error");
				} else if (pageBeanMeWho == null) {// 访问超时
					bundle.putString("result", "timeout");
				}
			}
			message.setData(bundle);
			GetVisitorMeSeeWhoHandler.sendMessage(message);
		}
	}

	/**
	 * 描述：处理查看我访问过谁的结果
	 */
	private Handler GetVisitorMeSeeWhoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Completes the refresh with the current counters so the footer can judge whether more
			// pages remain.
			mMeSeeWhoRefreshListView
					.onRefreshComplete(currentPageMeWho, totalPageMeWho);
			// 关闭下拉刷新
			mMeSeeWhoRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
			String result = msg.getData().getString("result");// 获得的结果
			if (loadStateView_meWho != null) {
				loadStateView_meWho.stopLoad();
			}
			if ("success".equals(result)) {
				// Saved on success only; unlike the visitor page, no count is stamped into
				// spareField.
				CacheObjectUtil.getInstance(visitor_context).saveObject(
						pageBeanMeWho, MEMBER_VISITOR_MEWHO);
				// 加载适配器
				visitorAdapterMeWho = new MemberVisitorWhoMeAdapter(
						visitor_context, meSeeWhoList);
				activity_me_see_who_lv.setAdapter(visitorAdapterMeWho);
			} else if ("error".equals(result)) {
				if (pageBeanMeWho == null || pageBeanMeWho.getList() == null) {
					loadStateView_meWho.showNoResult();
				}
			} else if ("timeout".equals(result)) {
				if (pageBeanMeWho == null || pageBeanMeWho.getList() == null) {
					// The error view's click reruns the full second-list fetch.
					loadStateView_meWho.showError();
					loadStateView_meWho.setOnLoadErrorRlOnClick(reload_tv_click_mewho_listener);
				}
			}
		}
	};

	/**
	 * 描述：查询今日访客数量
	 */
	private class QueryTodayVisitorThread implements Runnable {
		@Override
		public void run() {
			if (queryService == null) {
				queryService = new MemberQueryServiceImpl(visitor_context);
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			// With no signed-in member, the count is null and counts as "error".
			visitorNum = CommonConstant.MEMBER_INFO == null ? null : queryService
					.queryMemberTodayVisitNumber(CommonConstant.MEMBER_INFO
							.getMemId());
			// Only a count above zero is "success"; zero or null shows "0".
			if (visitorNum != null && visitorNum > 0) {
				bundle.putString("result", "success");
			} else {
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			QueryTodayVisitorHandle.sendMessage(message);
		}
	}

	/**
	 * 描述：今日访客数量处理
	 */
	private Handler QueryTodayVisitorHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");// 获得的结果
			if ("success".equals(result)) {
				// Storing the count on MEMBER_INFO lets later StartThreadGetWhoMe calls skip this
				// query and show the stored value.
				CommonConstant.MEMBER_INFO.setTodayVisitorsNum("" + String.valueOf(visitorNum));
				activity_visitor_today_num.setText("" + String.valueOf(visitorNum));
			} else {
				activity_visitor_today_num.setText("0");
			}
			// The visitor list fetch starts whatever the count result was, so it always follows
			// the count query.
			Thread whothread = new Thread(new GetVisitorWhoSeeMeThread());
			whothread.start();
		}
	};

	/**
	 * 描述：标签切换事件
	 */
	private class VisitorOnClickListener implements View.OnClickListener {
		/**
		 * Page index this tab button selects: 0 for visitors, 1 for the second list.
		 */
		private int index = 0;

		public VisitorOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// When the page actually changes, setCurrentItem fires onPageSelected, which already
			// runs initRankTypeCorlor; the branches below act on the chosen list directly.
			activity_member_visitor_info_pager.setCurrentItem(index);
			// The fetch path runs only when the list reference is null; an empty non-null list
			// falls through without loading.
			if (index == 0) {
				if (whoSeeMeList != null && whoSeeMeList.size() > 0) {
					if (loadStateView_whoMe != null) {
						loadStateView_whoMe.setVisibility(View.GONE);
					}
				} else if (whoSeeMeList == null) {
					if (whoSeeMeList == null || whoSeeMeList.size() <= 0) {
						queryDataCacheWhoMe();
					}
					StartThreadGetWhoMe();
				}
			}
			if (index == 1) {
				if (meSeeWhoList != null && meSeeWhoList.size() > 0) {
					if (loadStateView_meWho != null) {
						loadStateView_meWho.setVisibility(View.GONE);
					}
				} else if (meSeeWhoList == null) {
					if (meSeeWhoList == null || meSeeWhoList.size() <= 0) {
						queryDataCacheMeWho();
					}
					StartThreadGetMeWho();
				}
			}
		}
	}

	/**
	 * 描述：与谁相关标签列表adapter
	 */
	private class MemberVisitorWhoMeAdapter extends BaseAdapter {
		/**
		 * One adapter class serves both tabs, each instance over its own list.
		 */
		private LayoutInflater inflater = null;
		private List<Member> memberList = null;
		private Context mContext;

		private MemberVisitorWhoMeAdapter(Context context,
				List<Member> memberList) {
			mContext = context;
			this.memberList = memberList;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null or empty list reports zero rows, so the ListView shows its empty state view.
			if (memberList != null && memberList.size() > 0) {
				return memberList.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (memberList != null && memberList.size() > 0) {
				return memberList.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			if (memberList != null && memberList.size() > 0) {
				return position;
			}
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MemberVisitorBuffer viewHodler = null;
			// View-holder pattern: a new row is inflated once and its looked-up child views are
			// kept in the tag for reuse.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_my_friend_vistor, null);
				viewHodler = new MemberVisitorBuffer(convertView);
				convertView.setTag(viewHodler);
			} else {
				viewHodler = (MemberVisitorBuffer) convertView.getTag();
			}
			Member member = memberList.get(position);
			// 处理时间
			if (position == getFirstPosition(position)) {
				viewHodler.adapter_my_friend_visitor_time_title.setVisibility(View.VISIBLE);
			} else {
				viewHodler.adapter_my_friend_visitor_time_title.setVisibility(View.GONE);
			}
			String time = DateUtil.parseDate(member.getVisitorTime());
			viewHodler.adapter_my_friend_visitor_time_title.setText(time);
			String url = ActivityUtil.changeImageUrl(mContext, MemberVisitorActivity.class,
					member.getMemberPhoto());
			String tag = url + ",true";
			// When the photo view's tag already equals the URL plus ",true", no new download is
			// queued. Otherwise the placeholder is set first, so a recycled row does not keep
			// another member's photo while loading.
			if (!tag.equals(String.valueOf(viewHodler.adapter_friend_visitor_member_photo.getTag()))) {
				viewHodler.adapter_friend_visitor_member_photo.setImageResource(R.drawable.member_photo);
				// 加载头像
				CommonConstant.downloadImage.addTask(url, viewHodler.adapter_friend_visitor_member_photo);
			}
			// Queued downloads for this activity's name are started on every getView call.
			CommonConstant.downloadImage.doTask(MemberVisitorActivity.class.getName());
			if (!StringUtil.isNull(member.getNickName())) {
				// The nickname is shown when present; otherwise the user name is used.
				viewHodler.adapter_friend_visitor_member_name.setText(member.getNickName());
			} else {
				viewHodler.adapter_friend_visitor_member_name.setText(member.getUserName());
			}
			// For a visit time in "yyyy-MM-dd HH:mm:ss" form, characters 11 to 15 give "HH:mm";
			// shorter or empty values leave this text unset here.
			if (!StringUtil.isNull(member.getVisitorTime())
					&& member.getVisitorTime().length() > 16) {
				viewHodler.adapter_friend_visitor_member_time.setText(member
						.getVisitorTime().substring(11, 16));
			}
			// The signature line is hidden when empty, so recycled rows do not keep another
			// member's signature.
			if (!StringUtil.isNull(memberList.get(position).getSignature())) {
				viewHodler.adapter_friend_visitor_member_hint.setVisibility(View.VISIBLE);
				viewHodler.adapter_friend_visitor_member_hint.setText(memberList.get(position).getSignature());
			} else {
				viewHodler.adapter_friend_visitor_member_hint.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Holds the five child views of one row so getView avoids repeated findViewById calls.
		 */
		class MemberVisitorBuffer {
			private TextView adapter_my_friend_visitor_time_title = null;
			private ImageView adapter_friend_visitor_member_photo = null;
			private TextView adapter_friend_visitor_member_name = null;
			private TextView adapter_friend_visitor_member_time = null;
			private TextView adapter_friend_visitor_member_hint = null;

			private MemberVisitorBuffer(View v) {
				adapter_my_friend_visitor_time_title = (TextView) v.findViewById(R.id.adapter_my_friend_visitor_time_title);// 轨迹日期
				adapter_friend_visitor_member_photo = (ImageView) v.findViewById(R.id.adapter_my_friend_visitor_member_img);// 会员头像
				adapter_friend_visitor_member_name = (TextView) v.findViewById(R.id.adapter_friend_visitor_member_name);// 会员姓名
				adapter_friend_visitor_member_time = (TextView) v.findViewById(R.id.adapter_friend_visitor_member_time);// 轨迹详细时间
				adapter_friend_visitor_member_hint = (TextView) v.findViewById(R.id.adapter_friend_visitor_signature);// 会员状态信息
			}
		}

		/**
		 * 得到与该位置访问日期相同的第一条记录的位置
		 * 
		 * @param pos
		 * @return 第一条同日期记录的位置，没有则返回-1
		 */
		private int getFirstPosition(int pos) {
			// -1 is returned only when no row matches. The row at pos builds its key the same way,
			// so it always matches and the result is at most pos.
			int position = -1;
			String time = memberList.get(pos).getVisitorTime();
			time = DateUtil.parseDate(time);
			// Date key: a parsed time of 8 characters or fewer contributes its first 2 characters,
			// a longer one its first 10. Every call rescans from row 0, so the cost per row grows
			// with the list size.
			if (time.length() <= 8) {
				time = time.substring(0, 2);
			} else {
				time = time.substring(0, 10);
			}
			for (int i = 0; i < memberList.size(); i++) {
				String timeloc = DateUtil.parseDate(memberList.get(i).getVisitorTime());
				if (timeloc.length() <= 8) {
					timeloc = timeloc.substring(0, 2);
				} else {
					timeloc = timeloc.substring(0, 10);
				}
				if (time.equals(timeloc)) {
					return i;
				}
			}
			return position;
		}
	}

	/**
	 * class:返回事件监听
	 */
	private View.OnClickListener title_left_ll_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Routes the title's back area through onBackPressed, so the result code and
			// transition match the hardware back key.
			onBackPressed();
		}
	};

	/**
	 * class:与谁相关列表用户主页进入
	 */
	private AdapterView.OnItemClickListener activity_who_see_me_lv_listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The clicked position is treated as one past the list index, so position 1 opens
			// element 0, and the guard allows positions up to the list size.
			if (position <= whoSeeMeList.size()) {
				Intent intent = new Intent();
				// Ids are compared as strings. The member's own entry opens MemberDataActivity
				// with "memberId"; anyone else opens MemberFriendDataActivity with "friendId".
				if (CommonConstant.MEMBER_INFO != null
						&& String.valueOf(CommonConstant.MEMBER_INFO.getMemId())
								.equals(String.valueOf(whoSeeMeList.get(position - 1)
										.getMemId()))) {
					intent.setClass(visitor_context, MemberDataActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("memberId", whoSeeMeList.get(position - 1).getMemId());
					intent.putExtras(bundle);
				} else {
					intent.setClass(visitor_context, MemberFriendDataActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("friendId", whoSeeMeList.get(position - 1).getMemId());
					intent.putExtras(bundle);
				}
				startActivity(intent);
			}
		}
	};

	/**
	 * class:谁与我相关列表用户主页进入
	 */
	private AdapterView.OnItemClickListener activity_me_see_who_lv_listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Same position-to-index mapping as the visitor list: position 1 opens element 0.
			if (position <= meSeeWhoList.size()) {
				Intent intent = new Intent();
				// The member's own entry opens MemberDataActivity; others open
				// MemberFriendDataActivity with "friendId".
				if (CommonConstant.MEMBER_INFO != null
						&& String.valueOf(CommonConstant.MEMBER_INFO.getMemId())
								.equals(String.valueOf(meSeeWhoList.get(position - 1)
										.getMemId()))) {
					intent.setClass(visitor_context, MemberDataActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("memberId", meSeeWhoList.get(position - 1).getMemId());
					intent.putExtras(bundle);
				} else {
					intent.setClass(visitor_context, MemberFriendDataActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("friendId", meSeeWhoList.get(position - 1).getMemId());
					intent.putExtras(bundle);
				}
				startActivity(intent);
			}
		}
	};

	/**
	 * 谁与我相关加载更多
	 */
	private void meSeeWhoMoreLoad() {
		// doInBackground advances the page counter on a background thread; onPostExecute applies
		// the result on the main thread.
		new AsyncTask<Void, Void, List<Member>>() {
			@Override
			protected void onPostExecute(List<Member> result) {
				if (result == null) {
					// A failed or empty page rolls the counter back, so the next attempt asks for
					// the same page: a failure while fetching page 2 returns the counter to 1.
					currentPageMeWho = currentPageMeWho - 1;
					ToastUtil.showToast(visitor_context,getResources().getString(R.string.load_more_failure),Toast.LENGTH_LONG);
				} else if (meSeeWhoList != null) {
					// meSeeWhoList is the object the adapter was built over, so the appended rows
					// appear after notifyDataSetChanged.
					meSeeWhoList.addAll(result);
					visitorAdapterMeWho.notifyDataSetChanged();
				}
				// totalPageMeWho is not updated by load-more; the footer compares against the
				// total from the last full fetch.
				mMeSeeWhoRefreshListView.onRefreshComplete(currentPageMeWho,totalPageMeWho);
			}

			@Override
			protected List<Member> doInBackground(Void... params) {
				currentPageMeWho = currentPageMeWho + 1;
				if (friendsQueryService == null) {
					friendsQueryService = new MemberFriendsQueryServiceImpl(
							visitor_context);
				}
				// Replaces pageBeanMeWho with just this page; nothing is written to the cache on
				// this path.
				pageBeanMeWho = friendsQueryService.queryMemberLookList(CommonConstant.MEMBER_INFO.getMemId(),currentPageMeWho);
				return (pageBeanMeWho != null && pageBeanMeWho.getList() != null
						&& pageBeanMeWho.getList().size() > 0) ? pageBeanMeWho.getList() : null;
			}
		}.execute();
	}

	/**
	 * 与谁相关加载更多
	 */
	private void whoSeeMeMoreLoad() {
		new AsyncTask<Void, Void, List<Member>>() {
			@Override
			protected void onPostExecute(List<Member> result) {
				if (result == null) {
					// A failure rolls the visitor page counter back, so the next pull asks for the
					// same page again.
					currentPageWhoMe = currentPageWhoMe - 1;
					ToastUtil.showToast(visitor_context,getResources().getString(R.string.load_more_failure),Toast.LENGTH_LONG);
				} else if (whoSeeMeList != null) {
					// Appends to the list behind visitorAdapterWhoMe, then refreshes the visible
					// rows.
					whoSeeMeList.addAll(result);
					visitorAdapterWhoMe.notifyDataSetChanged();
				}
				mWhoSeeMeRefreshListView.onRefreshComplete(currentPageWhoMe,
						totalPageWhoMe);
				super.onPostExecute(result);
			}

			@Override
			protected List<Member> doInBackground(Void... params) {
				currentPageWhoMe = currentPageWhoMe + 1;
				if (friendsQueryService == null) {
					friendsQueryService = new MemberFriendsQueryServiceImpl(
							visitor_context);
				}
				// Replaces pageBeanWhoMe with just the newest page, without touching the cache or
				// the total.
				pageBeanWhoMe = friendsQueryService.queryMemberVisitorList(
						CommonConstant.MEMBER_INFO.getMemId(), currentPageWhoMe);
				return (pageBeanWhoMe != null
						&& pageBeanWhoMe.getList() != null && pageBeanWhoMe
						.getList().size() > 0) ? pageBeanWhoMe.getList() : null;
			}
		}.execute();
	}

	/**
	 * Set as the retry action on the second list's no-network and error views; it reruns the full
	 * fetch.
	 */
	private Button.OnClickListener reload_tv_click_mewho_listener = new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			StartThreadGetMeWho();
		}
	};

	/**
	 * Retry action for the visitor list's state views; it reruns the full visitor fetch, including
	 * the count check.
	 */
	private Button.OnClickListener reload_tv_click_whome_listener = new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			StartThreadGetWhoMe();
		}
	};

	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);
		// Memory-cached images are evicted under the key "<activity class name>-<url>" for each
		// URL recorded for this activity.
		List<String> urlList = CommonConstant.cacheImgUrlList.get(MemberVisitorActivity.class.getName());
		if (urlList != null && urlList.size() > 0) {
			for (int i = 0; i < urlList.size(); i++) {
				String url = MemberVisitorActivity.class.getName() + "-" + urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		if (member_visitor_page_list != null
				&& member_visitor_page_list.size() >= 0) {
			// The lists are emptied from the end before being dropped; these are the same objects
			// held by the pager adapter, the list adapters and the page beans, so those see empty
			// lists too.
			for (int i = member_visitor_page_list.size() - 1; i >= 0; i--) {
				member_visitor_page_list.remove(i);
			}
			member_visitor_page_list = null;
		}
		if (whoSeeMeList != null && whoSeeMeList.size() >= 0) {
			for (int i = whoSeeMeList.size() - 1; i >= 0; i--) {
				whoSeeMeList.remove(i);
			}
			whoSeeMeList = null;
		}
		if (meSeeWhoList != null && meSeeWhoList.size() >= 0) {
			for (int i = meSeeWhoList.size() - 1; i >= 0; i--) {
				meSeeWhoList.remove(i);
			}
			meSeeWhoList = null;
		}
		// A garbage collection is requested before the base class finishes destruction.
		System.gc();
		super.onDestroy();
	}

	/**
	 * pager的Adapter
	 */
	public class VisitorPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public VisitorPagerAdapter(List<View> mListViews) {
			// Keeps the given list reference, so removals from member_visitor_page_list are seen
			// here.
			this.mListViews = mListViews;// 构造方法，参数是我们的页卡，这样比较方便。
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaches the page view from the pager container.
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page view is added at index 0 and returned as its own key, which
			// isViewFromObject matches by identity.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
