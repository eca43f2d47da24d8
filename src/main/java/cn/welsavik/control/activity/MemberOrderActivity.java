/*
 * Shows the signed-in member's orders in three swipeable tabs: goods (index 0), takeaway meals (1)
 * and seat bookings (2). Each tab is a pull-to-refresh list with its own page counter, list,
 * adapter, cached page bean and load-state view. The order state from the launching intent picks
 * one status string per tab; that string goes to the service and into each tab's cache key. For
 * the visible tab, startThread shows any cached first page, then a QueryThread fetches page 1 in
 * the background and posts the outcome to queryHandler, which updates the list on the UI thread
 * and rewrites the cache. Scrolling to the end runs an AsyncTask that appends the next page, and
 * most helpers read currentIndex to decide which tab's fields to touch.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.adapter.MemberOrderDingzuoAdapter;
import cn.welsavik.control.adapter.MemberOrderShoppingAdapter;
import cn.welsavik.control.adapter.MemberOrderWaimaiAdapter;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.FoodOrder;
import cn.welsavik.pojo.MemberAddress;
import cn.welsavik.pojo.MenDianOrders;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.RoomOrder;
import cn.welsavik.service.MemberOrderService;
import cn.welsavik.service.impl.MemberOrderServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.CacheObjectUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.FooterLoadingLayout.LoadingMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心我的订单Activity
 */
public class MemberOrderActivity extends BaseActivity implements OnClickListener, OnPageChangeListener {

	//标题
	private TextView title;
	private LinearLayout back;
	//选中列表
	private LinearLayout member_order_shopping_ll, member_order_dingcan_ll, member_order_dingzuo_ll;
	/**
	 * Tab icon views; setIconStatus swaps each one between its normal and pressed drawable.
	 */
	private View member_order_shopping_view, member_order_dingcan_view, member_order_dingzuo_view;
	private TextView member_order_shopping_tv, member_order_dingcan_tv, member_order_dingzuo_tv;
	/**
	 * Underline bars below the tab labels; setIconStatus makes the current tab's bar VISIBLE and
	 * the other two INVISIBLE.
	 */
	private LinearLayout member_order_shopping_select_line, member_order_dingcan_select_line, member_order_dingzuo_select_line;
	private ViewPager member_order_viewpage;
	/**
	 * The three inflated page roots in tab order: goods, meal, seat. MyPagerAdapter serves them by
	 * position, so this order must match the index values used throughout the class.
	 */
	private List<View> page_list;
	//商品
	private PullToRefreshListView shoppingPullToRefreshListView;
	private ListView shoppingListView;
	//外卖
	private PullToRefreshListView mealPullToRefreshListView;
	private ListView mealListView;
	//定座
	private PullToRefreshListView seatPullToRefreshListView;
	private ListView seatListView;
	private Context context;
	/**
	 * It also picks the tab a QueryThread queries when it is built, and the tab whose views
	 * showNoResult and initListView change. queryHandler overrides it briefly while it handles a
	 * result.
	 */
	private int currentIndex = 0;//当前listview索引值
	private boolean isShoppingRefresh;
	private boolean isMealRefresh;
	private boolean isSeatRefresh;
	/**
	 * 1-based number of the last page shown in each tab. QueryThread resets it to 1, the load-more
	 * tasks advance it, and they step it back when a page comes back empty.
	 */
	private int shoppingCurrentPage = 1;
	private int mealCurrentPage = 1;
	private int seatCurrentPage = 1;
	private MemberOrderShoppingAdapter shoppingAdapter;
	private MemberOrderWaimaiAdapter mealAdapter;
	private MemberOrderDingzuoAdapter seatAdapter;
	/**
	 * The lists bound to the adapters. On a tab's first successful load this is the very list
	 * object inside the page bean. Later loads clear and refill that same object, so an adapter
	 * already bound to it sees the new contents.
	 */
	private List shoppingList;
	private List mealList;
	private List seatList;
	/**
	 * Page count from the latest page-1 result or cache. It is compared with the current page to
	 * end load-more and to tell the user there is no more data.
	 */
	private int shoppingTotalPage;
	private int mealTotalPage;
	private int seatTotalPage;
	//订单状态    【0:未支付; 1:待发货; 2:待收货; 3:已收货; 4:全部订单】
	private int orderState = 4;
	//各类订单按orderState取的状态值
	//商品:wait_operate、confirm、product_sending、success、all(全部订单)
	//社区餐饮:wait_pay(待付款)wait_send(待发货)trade_sending(配送中)，trade_finished(已完成)，all(全部订单)
	private String[] shoppingOrderStates = {"wait_operate", "confirm", "product_sending", "success", "all"};
	/**
	 * All three arrays are indexed by orderState, so orderState must stay within 0 to 4. The meal
	 * and seat tabs share the same status strings.
	 */
	private String[] mealOrderStates = {"wait_pay", "wait_send", "trade_sending", "trade_finished", "all"};
	private String[] seatOrderStates = {"wait_pay", "wait_send", "trade_sending", "trade_finished", "all"};
	//未支付为alipay，否则空
	private String sellType = "";
	//cache
	private String goodsCachePath;//商品
	private String orderMealCachePath;//餐品
	private String orderSeatCachePath;//定座
	/**
	 * Latest page bean per tab. Null means the tab has never been loaded, which is how
	 * onPageSelected decides to fetch it. queryHandler writes this bean to the cache after a
	 * page-1 result.
	 */
	private PageBean shoppingPageBean;
	private PageBean mealPageBean;
	private PageBean seatPageBean;
	//缓存是否存在【商品】
	private boolean isExistCacheShopping;
	//缓存是否存在【外卖】
	private boolean isExistCacheMeal;
	//缓存是否存在【定座】
	private boolean isExistCacheSeat;
	/**
	 * Per-tab overlay that shows the loading, no-network, error and empty states above the list.
	 */
	private LoadStateView shoppingLoadStateView;
	private LoadStateView mealLoadStateView;
	private LoadStateView seatLoadStateView;
	//是否有更多数据
	private boolean isShoppingLastFootView = false;
	private boolean isMealLastFootView = false;
	private boolean isSeatLastFootView = false;
	//请求接口
	private MemberOrderService shoppingService;
	/**
	 * Each service is created lazily, on first use by either the query thread or the load-more
	 * task of its tab.
	 */
	private MemberOrderService mealService;
	private MemberOrderService seatService;

	//请求页面值
	public static final int REQUEST_CODE_ORDER_GOODS = 1;
	/**
	 * Request codes for the detail screens, which the item click listeners start with
	 * startActivityForResult.
	 */
	public static final int ORDER_WAI_REQUEST_CODE = 2;
	public static final int ORDER_SEAT_REQUEST_CODE = 3;

	/**
	 * The calls must run in this order. registerView finds the views before bindListener attaches
	 * to them and before initOrderState sets the title. initOrderState sets orderState before
	 * initCachePath indexes the status arrays with it. startThread then loads the goods tab,
	 * because currentIndex starts at 0.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_order);
		context = this;
		//添加至activity管理类
		ExitUtil.getInstance().addActivity(this);
		registerView();
		bindListener();
		initOrderState();
		initCachePath();
		//获取数据
		startThread();
	}

	@Override
	protected void onRestart() {
		// Coming back to this screen reloads only the tab in view, from page 1, with its cache
		// shown first. The other tabs keep what they already hold.
		super.onRestart();
		//重新加载到第一页
		if (currentIndex == 0) {
			shoppingCurrentPage = 1;
		} else if (currentIndex == 1) {
			mealCurrentPage = 1;
		} else {
			seatCurrentPage = 1;
		}
		startThread();
	}

	@Override
	protected void onDestroy() {
		// Image memory-cache entries for this screen are keyed as the class name, a hyphen and the
		// image URL. Each URL recorded under this class name is rebuilt into that key and evicted.
		ExitUtil.getInstance().deleteActivity(this);
		//清除该界面图片缓存
		List<String> urlList = CommonConstant.cacheImgUrlList.get(MemberOrderActivity.class.getName());
		if (urlList != null && urlList.size() > 0) {
			String classUrl = "";
			for (int i = 0; i < urlList.size(); i++) {
				classUrl = MemberOrderActivity.class.getName() + "-" + urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(classUrl);
			}
		}
		if (shoppingAdapter != null) {
			shoppingAdapter.setRrfresh(false);
		}
		if (mealAdapter != null) {
			mealAdapter.setRrfresh(false);
		}
		System.gc();
		super.onDestroy();
	}

	//注册控件
	private void registerView() {
		//头部控件
		back = (LinearLayout) findViewById(R.id.title_left_ll);
		title = (TextView) findViewById(R.id.title_tv);
		//选中
		member_order_shopping_ll = (LinearLayout) findViewById(R.id.member_order_shopping_ll);
		member_order_dingcan_ll = (LinearLayout) findViewById(R.id.member_order_dingcan_ll);
		member_order_dingzuo_ll = (LinearLayout) findViewById(R.id.member_order_dingzuo_ll);
		//图标
		member_order_shopping_view = findViewById(R.id.member_order_shopping_view);
		member_order_dingcan_view = findViewById(R.id.member_order_dingcan_view);
		member_order_dingzuo_view = findViewById(R.id.member_order_dingzuo_view);
		//已选中文字
		member_order_shopping_tv = (TextView) findViewById(R.id.member_order_shopping_tv);
		member_order_dingcan_tv = (TextView) findViewById(R.id.member_order_dingcan_tv);
		member_order_dingzuo_tv = (TextView) findViewById(R.id.member_order_dingzuo_tv);
		//移动横线
		member_order_shopping_select_line = (LinearLayout) findViewById(R.id.member_order_shopping_select_line);
		member_order_dingcan_select_line = (LinearLayout) findViewById(R.id.member_order_dingcan_select_line);
		member_order_dingzuo_select_line = (LinearLayout) findViewById(R.id.member_order_dingzuo_select_line);
		//ViewPage
		member_order_viewpage = (ViewPager) findViewById(R.id.member_order_viewpage);
		//商品
		View shoppingPage = LayoutInflater.from(this).inflate(R.layout.activity_member_order_listview, null);
		//外卖
		View mealPage = LayoutInflater.from(this).inflate(R.layout.activity_member_order_listview, null);
		//定座
		View seatPage = LayoutInflater.from(this).inflate(R.layout.activity_member_order_listview, null);
		// The pages are not yet attached to the activity and all three use the same ids. So each
		// list and state view is looked up through its own page root, giving three separate sets.
		shoppingPullToRefreshListView = (PullToRefreshListView) shoppingPage.findViewById(R.id.member_order_listview);
		// getRefreshableView returns the inner ListView, which is the one that takes the adapter
		// and the item clicks.
		shoppingListView = shoppingPullToRefreshListView.getRefreshableView();
		mealPullToRefreshListView = (PullToRefreshListView) mealPage.findViewById(R.id.member_order_listview);
		mealListView = mealPullToRefreshListView.getRefreshableView();
		seatPullToRefreshListView = (PullToRefreshListView) seatPage.findViewById(R.id.member_order_listview);
		seatListView = seatPullToRefreshListView.getRefreshableView();
		shoppingLoadStateView = (LoadStateView) shoppingPage.findViewById(R.id.loadStateView);
		mealLoadStateView = (LoadStateView) mealPage.findViewById(R.id.loadStateView);
		seatLoadStateView = (LoadStateView) seatPage.findViewById(R.id.loadStateView);
		page_list = new ArrayList<View>();
		page_list.add(shoppingPage);
		page_list.add(mealPage);
		page_list.add(seatPage);
	}

	//监听事件
	private void bindListener() {
		//后退
		back.setOnClickListener(this);
		//选中
		member_order_shopping_ll.setOnClickListener(this);
		member_order_dingcan_ll.setOnClickListener(this);
		member_order_dingzuo_ll.setOnClickListener(this);
		//商品选项
		shoppingListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Click positions are taken as one ahead of the list index, so position 1 maps to
				// the first order, shoppingList index 0.
				MenDianOrders menDianOrders = (MenDianOrders) shoppingList.get(position - 1);
				if (menDianOrders != null) {
					//待处理且不是货到付款时进入支付页面
					if ("wait_operate".equals(menDianOrders.getOrderState()) && !"cash_on_delivery".equals(menDianOrders.getSellType())) {
						// A goods order waiting to be processed that is not cash on delivery goes
						// to online payment. orderTotal is first filled from the order price, and
						// the order's delivery fields are copied into a MemberAddress passed with
						// it.
						menDianOrders.setOrderTotal(menDianOrders.getOrderPrice());
						Bundle bundle = new Bundle();
						MemberAddress address = new MemberAddress();
						address.setRealName(menDianOrders.getTranRealname());
						address.setPhone(menDianOrders.getTranPhone());
						address.setProvince(menDianOrders.getTranProv());
						address.setCity(menDianOrders.getTranCity());
						address.setDistrict(menDianOrders.getTranArea());
						address.setStreet(menDianOrders.getTranAddr());
						bundle.putSerializable("address",address);
						bundle.putSerializable("menDianOrders",menDianOrders);
						Intent intent = new Intent(MemberOrderActivity.this,SocietyGoodsPaymentOnlineActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						//跳转到订单详情
						Intent intent = new Intent();
						// Any other goods order opens its detail screen for a result. It passes
						// the order id and the raw click position, still one ahead of the list
						// index.
						intent.setClass(MemberOrderActivity.this, MemberOrderGoodsInfoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("orderId", menDianOrders.getId());
						bundle.putInt("position", position);
						intent.putExtra("bundle", bundle);
						startActivityForResult(intent, REQUEST_CODE_ORDER_GOODS);
					}
				}
			}
		});
		//外卖选项
		mealListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				mealList.get(position - 1);
				// Uses the same one-position offset as the goods list.
				FoodOrder foodOrder = (FoodOrder) mealList.get(position - 1);
				if (foodOrder != null) {
					//添加前判断订单状态
					if (mealOrderStates[0].equals(foodOrder.getState())) {//餐饮支付页面
						// A meal order in the first meal status, wait_pay, opens meal payment. Its
						// address is built from the order's member name, contact phone and
						// delivery address.
						Intent intent = new Intent(context, SocietyDishesPaymentOnlineActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("foodOrder", foodOrder);
						//为符合共用界面构造信息
						MemberAddress address = new MemberAddress();
						address.setRealName(foodOrder.getMemberName());
						address.setPhone(foodOrder.getPostTel());
						address.setAddress(foodOrder.getPostAddress());
						bundle.putSerializable("address",address);
						
						intent.putExtras(bundle);
						startActivity(intent);
					} else {//订单页面
						Intent intent = new Intent();
						// Otherwise the meal detail screen is keyed by the order code rather than
						// an id.
						intent.setClass(MemberOrderActivity.this, MemberOrderWaiInfoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("orderCode", foodOrder.getOrderCode());
						bundle.putInt("position", position);
						intent.putExtra("bundle", bundle);
						startActivityForResult(intent, ORDER_WAI_REQUEST_CODE);
					}
				}
			}
		});
		//定座选项
		seatListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// A seat order in wait_pay opens reserve payment with only the order itself. Any
				// other seat order opens its detail screen by order code.
				RoomOrder roomOrder = (RoomOrder) seatList.get(position - 1);
				if (roomOrder != null) {
					//添加前判断订单状态
					if (seatOrderStates[0].equals(roomOrder.getState())) {
						//支付页面
						Intent intent = new Intent(context, SocietyReservePaymentOnlineActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("roomOrder", roomOrder);
						intent.putExtras(bundle);
						context.startActivity(intent);
					} else {
						//订单详情页面
						Intent intent = new Intent();
						intent.setClass(MemberOrderActivity.this, MemberOrderSeatInfoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("orderCode", roomOrder.getOrderCode());
						bundle.putInt("position", position);
						intent.putExtra("bundle", bundle);
						startActivityForResult(intent, ORDER_SEAT_REQUEST_CODE);
					}
				}
			}
		});
		//viewpage
		member_order_viewpage.setAdapter(new MyPagerAdapter(page_list));
		member_order_viewpage.setCurrentItem(0);
		member_order_viewpage.setOnPageChangeListener(this);
		setListviewUpAndDownRefresh();
	}

	//单击事件
	@Override
	public void onClick(View v) {
		// setIconStatus here still sees the old currentIndex. The new tab is highlighted when
		// setCurrentItem changes the page and onPageSelected runs.
		switch (v.getId()) {
			case R.id.member_order_shopping_ll://商品
				setIconStatus();
				member_order_viewpage.setCurrentItem(0);
				break;
			case R.id.member_order_dingcan_ll://外卖
				setIconStatus();
				member_order_viewpage.setCurrentItem(1);
				break;
			case R.id.member_order_dingzuo_ll://定座
				setIconStatus();
				member_order_viewpage.setCurrentItem(2);
				break;
			case R.id.title_left_ll://返回
				finish();
				break;
		}
	}

	//初始化订单状态
	private void initOrderState() {
		// A missing extra means 4, all orders. Only state 0, unpaid, sets sellType to alipay. Only
		// the goods query sends sellType; the meal and seat queries do not take it.
		orderState = this.getIntent().getIntExtra("orderState", 4);
		if (orderState == 0) {
			sellType = "alipay";
		}
		switch (orderState) {
			case 0:
				title.setText("未支付订单");
				break;
			case 1:
				title.setText("待发货订单");
				break;
			case 2:
				title.setText("待收货订单");
				break;
			case 3:
				title.setText("已收货订单");
				break;
			case 4:
				title.setText("全部订单");
				break;
			default:
				break;
		}
	}

	//初始化缓存路径
	private void initCachePath() {
		//拼接缓存路径
		goodsCachePath = CommonConstant.MEMBER_INFO.getMemId() + shoppingOrderStates[orderState] + "goods";
		// Each key joins the member id, the tab's status string and a tab suffix. For orderState 1
		// the meal key is the member id, then wait_send, then orderMeal. So every member, status
		// and tab gets its own cached first page.
		orderMealCachePath = CommonConstant.MEMBER_INFO.getMemId() + mealOrderStates[orderState] + "orderMeal";
		orderSeatCachePath = CommonConstant.MEMBER_INFO.getMemId() + seatOrderStates[orderState] + "orderSeat";
	}

	//读取缓存并开启线程请求当前页数据
	private void startThread() {
		// A cached page counts as present only if it has at least one order. Then it is shown at
		// once and the fetch runs behind the pull-to-refresh spinner; a missing or empty cache
		// shows the full loading view instead. The isExistCache flags set here later decide in
		// queryHandler whether a failure shows a toast or a full error view.
		switch (currentIndex) {
			//商品
			case 0:
				// The cast expects the PageBean that queryHandler saves under this key.
				shoppingPageBean = (PageBean) CacheObjectUtil.getInstance(context).readObject(goodsCachePath);
				if (shoppingPageBean != null && shoppingPageBean.getList() != null && shoppingPageBean.getList().size() > 0) {
					isExistCacheShopping = true;
					shoppingTotalPage = shoppingPageBean.getTotalPage();
					// The first time, the cached list itself becomes the tab's list. Afterwards it
					// is copied into the existing list object, so an adapter already bound to that
					// object sees the change.
					if (shoppingList == null) {
						shoppingList = shoppingPageBean.getList();
					} else {
						shoppingList.clear();
						shoppingList.addAll(shoppingPageBean.getList());
					}
					initListView();
					if (ActivityUtil.checkNetWork(context)) {//请求数据
						shoppingPullToRefreshListView.setRefreshing(true);
						new Thread(new QueryThread()).start();
					} else {
						// Offline with a cache, the cached orders stay on screen and a toast
						// reports the network failure.
						ToastUtil.showToast(context, getResources().getString(R.string.network_failure), 0);
					}
				} else {
					isExistCacheShopping = false;
					if (ActivityUtil.checkNetWork(context)) {//请求数据
						shoppingLoadStateView.startLoad();
						new Thread(new QueryThread()).start();
					} else {
						// Offline with nothing cached, the full no-network view with its retry
						// hook is shown.
						showNoInternet();
					}
				}
				break;
			//外卖
			case 1:
				mealPageBean = (PageBean) CacheObjectUtil.getInstance(context).readObject(orderMealCachePath);
				if (mealPageBean != null && mealPageBean.getList() != null && mealPageBean.getList().size() > 0) {
					isExistCacheMeal = true;
					mealTotalPage = mealPageBean.getTotalPage();
					if (mealList == null) {
						mealList = mealPageBean.getList();
					} else {
						mealList.clear();
						mealList.addAll(mealPageBean.getList());
					}
					initListView();
					if (ActivityUtil.checkNetWork(context)) {//请求数据
						mealPullToRefreshListView.setRefreshing(true);
						new Thread(new QueryThread()).start();
					} else {
						ToastUtil.showToast(context, getResources().getString(R.string.network_failure), 0);
					}
				} else {
					isExistCacheMeal = false;
					if (ActivityUtil.checkNetWork(context)) {//请求数据
						mealLoadStateView.startLoad();
						new Thread(new QueryThread()).start();
					} else {
						showNoInternet();
					}
				}
				break;
			//定座
			case 2:
				seatPageBean = (PageBean) CacheObjectUtil.getInstance(context).readObject(orderSeatCachePath);
				if (seatPageBean != null && seatPageBean.getList() != null && seatPageBean.getList().size() > 0) {
					isExistCacheSeat = true;
					seatTotalPage = seatPageBean.getTotalPage();
					if (seatList == null) {
						seatList = seatPageBean.getList();
					} else {
						seatList.clear();
						seatList.addAll(seatPageBean.getList());
					}
					initListView();
					if (ActivityUtil.checkNetWork(context)) {//请求数据
						seatPullToRefreshListView.setRefreshing(true);
						new Thread(new QueryThread()).start();
					} else {
						ToastUtil.showToast(context, getResources().getString(R.string.network_failure), 0);
					}
				} else {
					isExistCacheSeat = false;
					if (ActivityUtil.checkNetWork(context)) {//请求数据
						seatLoadStateView.startLoad();
						new Thread(new QueryThread()).start();
					} else {
						showNoInternet();
					}
				}
				break;
		}
	}

	//无连网显示
	private void showNoInternet() {
		// Each tab's retry hook is the shared reload listener. It reruns startThread for whatever
		// tab is current when tapped.
		switch (currentIndex) {
			//商品
			case 0:
				shoppingLoadStateView.showNoIntent();
				shoppingLoadStateView.setNoInterntBgColor(getResources().getColor(R.color.activity_society_list_bg));
				shoppingLoadStateView.setOnNoIntentRefresh(reload_tv_click_listener);
				break;
			//外卖
			case 1:
				mealLoadStateView.showNoIntent();
				mealLoadStateView.setNoInterntBgColor(getResources().getColor(R.color.activity_society_list_bg));
				mealLoadStateView.setOnNoIntentRefresh(reload_tv_click_listener);
				break;
			//定座
			case 2:
				seatLoadStateView.showNoIntent();
				seatLoadStateView.setNoInterntBgColor(getResources().getColor(R.color.activity_society_list_bg));
				seatLoadStateView.setOnNoIntentRefresh(reload_tv_click_listener);
				break;
		}
	}

	//重新加载监听
	private OnClickListener reload_tv_click_listener = new OnClickListener() {
		// Also used as the retry action of the error view that queryHandler shows on a timeout
		// with no cache.
		@Override
		public void onClick(View v) {
			startThread();
		}
	};

	//设置当前的图标(选中状态)
	private void setIconStatus() {
		// Highlights the tab for currentIndex with its pressed icon, the title colour and its
		// underline, and resets the other two tabs. Callers must update currentIndex first, or the
		// wrong tab lights up.
		switch (currentIndex) {
			case 0://商品
				member_order_shopping_view.setBackgroundResource(R.drawable.member_order_shopping_press);
				member_order_dingcan_view.setBackgroundResource(R.drawable.member_order_dingcan);
				member_order_dingzuo_view.setBackgroundResource(R.drawable.member_order_dingzuo);
				//字体
				member_order_shopping_tv.setTextColor(getResources().getColor(R.color.title_bg_new));
				member_order_dingcan_tv.setTextColor(getResources().getColor(R.color.public_black));
				member_order_dingzuo_tv.setTextColor(getResources().getColor(R.color.public_black));
				//横线
				member_order_shopping_select_line.setVisibility(View.VISIBLE);
				member_order_dingcan_select_line.setVisibility(View.INVISIBLE);
				member_order_dingzuo_select_line.setVisibility(View.INVISIBLE);
				break;
			case 1://外卖
				member_order_shopping_view.setBackgroundResource(R.drawable.member_order_shopping);
				member_order_dingcan_view.setBackgroundResource(R.drawable.member_order_dingcan_press);
				member_order_dingzuo_view.setBackgroundResource(R.drawable.member_order_dingzuo);
				//字体
				member_order_shopping_tv.setTextColor(getResources().getColor(R.color.public_black));
				member_order_dingcan_tv.setTextColor(getResources().getColor(R.color.title_bg_new));
				member_order_dingzuo_tv.setTextColor(getResources().getColor(R.color.public_black));
				//横线
				member_order_shopping_select_line.setVisibility(View.INVISIBLE);
				member_order_dingcan_select_line.setVisibility(View.VISIBLE);
				member_order_dingzuo_select_line.setVisibility(View.INVISIBLE);
				break;
			case 2://定座
				member_order_shopping_view.setBackgroundResource(R.drawable.member_order_shopping);
				member_order_dingcan_view.setBackgroundResource(R.drawable.member_order_dingcan);
				member_order_dingzuo_view.setBackgroundResource(R.drawable.member_order_dingzuo_press);
				//字体
				member_order_shopping_tv.setTextColor(getResources().getColor(R.color.public_black));
				member_order_dingcan_tv.setTextColor(getResources().getColor(R.color.public_black));
				member_order_dingzuo_tv.setTextColor(getResources().getColor(R.color.title_bg_new));
				//横线
				member_order_shopping_select_line.setVisibility(View.INVISIBLE);
				member_order_dingcan_select_line.setVisibility(View.INVISIBLE);
				member_order_dingzuo_select_line.setVisibility(View.VISIBLE);
				break;
		}
	}

	//显示NoResult
	private void showNoResult() {
		// Shows the empty-state message over the current tab's list. queryHandler calls it when
		// the service answers without a list.
		switch (currentIndex) {
			case 0://商品
				shoppingLoadStateView.showNoResultTwo();
				shoppingLoadStateView.setNoResultTwoText("您还没有订单哦");
				shoppingLoadStateView.setNoResult2BgColor(context.getResources().getColor(R.color.adapter_neighbor_exchange_card_bg));
				break;
			case 1://外卖
				mealLoadStateView.showNoResultTwo();
				mealLoadStateView.setNoResultTwoText("您还没有订单哦");
				mealLoadStateView.setNoResult2BgColor(context.getResources().getColor(R.color.adapter_neighbor_exchange_card_bg));
				break;
			case 2://定座
				seatLoadStateView.showNoResultTwo();
				seatLoadStateView.setNoResultTwoText("您还没有订单哦");
				seatLoadStateView.setNoResult2BgColor(context.getResources().getColor(R.color.adapter_neighbor_exchange_card_bg));
				break;
		}
	}

	//初始化ListView
	private void initListView() {
		// Each adapter is built once over the tab's list field and only notified afterwards. That
		// is why the list fields are refilled in place rather than replaced. For order states 0, 2
		// and 3, the goods and meal adapters also get setRrfresh(false).
		switch (currentIndex) {
			//商品
			case 0:
				if (shoppingAdapter == null) {
					shoppingAdapter = new MemberOrderShoppingAdapter(this, shoppingList, shoppingLoadStateView);
					shoppingListView.setAdapter(shoppingAdapter);
				} else {
					shoppingAdapter.notifyDataSetChanged();
				}
				if (orderState == 0 || orderState == 2 || orderState == 3) {
					shoppingAdapter.setRrfresh(false);
				}
				break;
			//外卖
			case 1:
				if (mealAdapter == null) {
					mealAdapter = new MemberOrderWaimaiAdapter(this, mealList, mealLoadStateView);
					mealListView.setAdapter(mealAdapter);
				} else {
					mealAdapter.notifyDataSetChanged();
				}
				if (orderState == 0 || orderState == 2 || orderState == 3) {
					mealAdapter.setRrfresh(false);
				}
				break;
			//定座
			case 2:
				if (seatAdapter == null) {
					seatAdapter = new MemberOrderDingzuoAdapter(this, seatList);
					seatListView.setAdapter(seatAdapter);
				} else {
					seatAdapter.notifyDataSetChanged();
				}
				break;
		}
	}

	//设置listview_upAndDown_refresh
	private void setListviewUpAndDownRefresh() {
		//加载更多
		shoppingPullToRefreshListView.setLoadingMoreListener(new LoadingMoreListener() {
			@Override
			public void loadingMore() {
				// Load-more does not start while a pull-down refresh is running, so a page-1
				// reload and a next-page fetch are not begun together from this hook.
				if (!shoppingPullToRefreshListView.isRefreshing()) {
					loadMoreShopping();
				}
			}
		});
		//下拉刷新
		shoppingPullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The pull header shows the refresh time as an abbreviated date and time. The
				// reload itself is a QueryThread, which takes its tab from currentIndex when it is
				// built.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				new Thread(new QueryThread()).start();
			}
		});
		//获取最后一屏数据是否可见
		shoppingPullToRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Only informs the user; no request is sent. With page 3 of 3 shown the toast
				// appears; with page 2 of 3 it does not.
				if (shoppingCurrentPage >= shoppingTotalPage) {
					Toast.makeText(getApplicationContext(), "已无更多数据", Toast.LENGTH_SHORT).show();
				}
			}
		});
		//加载更多
		mealPullToRefreshListView.setLoadingMoreListener(new LoadingMoreListener() {
			@Override
			public void loadingMore() {
				// Same guard as the goods list, applied to the meal list.
				if (!mealPullToRefreshListView.isRefreshing()) {
					loadMoreMeal();
				}
			}
		});
		//下拉刷新
		mealPullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				new Thread(new QueryThread()).start();
			}
		});
		//获取最后一屏数据是否可见
		mealPullToRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (mealCurrentPage >= mealTotalPage) {
					Toast.makeText(getApplicationContext(), "已无更多数据", Toast.LENGTH_SHORT).show();
				}
			}
		});
		//加载更多
		seatPullToRefreshListView.setLoadingMoreListener(new LoadingMoreListener() {
			@Override
			public void loadingMore() {
				// Same guard again, for the seat list.
				if (!seatPullToRefreshListView.isRefreshing()) {
					loadMoreSeat();
				}
			}
		});
		//下拉刷新
		seatPullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				new Thread(new QueryThread()).start();
			}
		});
		//获取最后一屏数据是否可见
		seatPullToRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (seatCurrentPage >= seatTotalPage) {
					Toast.makeText(getApplicationContext(), "已无更多数据", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	//自定义ViewPageAdapter
	private class MyPagerAdapter extends PagerAdapter {
		/**
		 * Holds the three page roots. Each position always returns its own view, so the same three
		 * views are reused rather than rebuilt.
		 */
		List<View> viewList;
		public MyPagerAdapter(List<View> viewList) {
			this.viewList = viewList;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewList.get(position));
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view is added to the container and also returned as the page key, which
			// isViewFromObject then matches by identity.
			container.addView(viewList.get(position), 0);
			return viewList.get(position);
		}
		@Override
		public int getCount() {
			return viewList.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Left empty; only onPageSelected reacts to paging.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// currentIndex is updated before setIconStatus and startThread, because both read it.
		currentIndex = position;
		setIconStatus();
		switch (currentIndex) {
			//商品
			case 0:
				// A tab is fetched only on its first visit, while its page bean is still null.
				// Going back to a loaded tab keeps its list without a new request.
				if (shoppingPageBean == null) {
					startThread();
				}
				break;
			//外卖
			case 1:
				if (mealPageBean == null) {
					startThread();
				}
				break;
			//定座
			case 2:
				if (seatPageBean == null) {
					startThread();
				}
				break;
		}
	}

	//处理查询结果
	private Handler queryHandler = new Handler() {
		// The Handler was built during activity construction, so this runs on the main thread.
		// msg.arg1 is the tab the QueryThread was built for, and result is one of success, error
		// or time_out.
		public void handleMessage(android.os.Message msg) {
			String result = msg.getData().getString("result");
			// initListView and showNoResult act on currentIndex, so it names the queried tab while
			// this message is handled.
			int shownIndex = currentIndex;
			currentIndex = msg.arg1;
			switch (currentIndex) {
				case 0:
					if (!StringUtil.isNull(result) && "success".equals(result)) {
						if (!isExistCacheShopping) {//缓存不存在
							shoppingLoadStateView.stopLoad();
						}
						// On the first load the list field is the very list carried in msg.obj, so
						// clearing it would also empty the data being copied. The copy runs only
						// when they are different objects.
						if (shoppingList != msg.obj) {
							shoppingList.clear();
							shoppingList.addAll((List) msg.obj);
						}
						initListView();
						//保存缓存
						CacheObjectUtil.getInstance(context).saveObject(shoppingPageBean, goodsCachePath);
					} else if (!StringUtil.isNull(result) && "error".equals(result)) {
						if (!isExistCacheShopping) {//缓存不存在
							shoppingLoadStateView.stopLoad();
						} else {//缓存存在再显示此界面
							// With cached orders on screen, the list is detached and the adapter
							// dropped, so initListView will build a fresh adapter on the next
							// success.
							shoppingListView.setAdapter(null);
							if (shoppingAdapter != null) {
								shoppingAdapter.setRrfresh(false);
								shoppingAdapter = null;
							}
						}
						//不存在此数据
						showNoResult();
					} else {
						// Timeout or missing result. With no cache, a full error view with retry
						// is shown; with a cache, the old orders stay and a toast reports the
						// failed refresh.
						if (!isExistCacheShopping) {//缓存不存在
							shoppingLoadStateView.stopLoad();
							shoppingLoadStateView.showError();
							shoppingLoadStateView.setOnLoadErrorRlOnClick(reload_tv_click_listener);
						} else {//缓存存在
							ToastUtil.showToast(context, getResources().getString(R.string.data_refresh_failure), 0);
						}
					}
					// Ends the goods list's pull or loading animation, passing the current page
					// and the total.
					shoppingPullToRefreshListView.onRefreshComplete(shoppingCurrentPage, shoppingTotalPage);
					break;
				case 1:
					//刷新完成
					mealPullToRefreshListView.onRefreshComplete(mealCurrentPage, mealTotalPage);
					if (!StringUtil.isNull(result) && "success".equals(result)) {
						if (!isExistCacheMeal) {//缓存不存在
							mealLoadStateView.stopLoad();
						}
						if (mealList != msg.obj) {
							mealList.clear();
							mealList.addAll((List) msg.obj);
						}
						initListView();
						//保存缓存
						CacheObjectUtil.getInstance(context).saveObject(mealPageBean, orderMealCachePath);
					} else if (!StringUtil.isNull(result) && "error".equals(result)) {
						if (!isExistCacheMeal) {//缓存不存在
							mealLoadStateView.stopLoad();
						} else {//缓存存在再显示此界面
							mealListView.setAdapter(null);
						}
						// The meal list is detached and its adapter dropped whether or not a cache
						// existed, so only the empty-state view remains.
						mealListView.setAdapter(null);
						if (mealAdapter != null) {
							mealAdapter.setRrfresh(false);
							mealAdapter = null;
						}
						//不存在此数据
						showNoResult();
					} else {
						if (!isExistCacheMeal) {//缓存不存在
							mealLoadStateView.stopLoad();
							mealLoadStateView.showError();
							mealLoadStateView.setOnLoadErrorRlOnClick(reload_tv_click_listener);
						} else {//缓存存在
							ToastUtil.showToast(context, getResources().getString(R.string.data_refresh_failure), 0);
						}
					}
					break;
				case 2:
					//刷新完成
					seatPullToRefreshListView.onRefreshComplete(seatCurrentPage, seatTotalPage);
					if (!StringUtil.isNull(result) && "success".equals(result)) {
						if (!isExistCacheSeat) {//缓存不存在
							seatLoadStateView.stopLoad();
						}
						if (seatList != msg.obj) {
							seatList.clear();
							seatList.addAll((List) msg.obj);
						}
						initListView();
						//保存缓存
						CacheObjectUtil.getInstance(context).saveObject(seatPageBean, orderSeatCachePath);
					} else if (!StringUtil.isNull(result) && "error".equals(result)) {
						if (!isExistCacheSeat) {//缓存不存在
							seatLoadStateView.stopLoad();
						} else {//缓存存在再显示此界面
							seatListView.setAdapter(null);
						}
						// An empty seat answer is handled the same way: the list is detached, the
						// adapter dropped and the empty state shown.
						seatListView.setAdapter(null);
						seatAdapter = null;
						showNoResult();
					} else {
						if (!isExistCacheSeat) {//缓存不存在
							seatLoadStateView.stopLoad();
							seatLoadStateView.showError();
							seatLoadStateView.setOnLoadErrorRlOnClick(reload_tv_click_listener);
						} else {//缓存存在
							ToastUtil.showToast(context, getResources().getString(R.string.data_refresh_failure), 0);
						}
					}
					break;
			}
			// Restoring the visible tab keeps later clicks, reloads and retries on the page
			// actually shown.
			currentIndex = shownIndex;
		}
	};

	//加载更多【商品】
	private void loadMoreShopping() {
		// Fetches the next goods page off the UI thread and appends it. The counter advances
		// before the request, so with page 2 shown it asks for page 3; a null answer steps it back
		// to 2. shoppingPageBean is replaced by the fetched page, so it no longer holds page 1.
		new AsyncTask<Void, Void, List>() {
			@Override
			protected List doInBackground(Void... params) {
				if (shoppingService == null) {
					shoppingService = new MemberOrderServiceImpl();
				}
				shoppingCurrentPage += 1;
				shoppingPageBean = shoppingService.queryMenDianOrderByMemId(MemberOrderActivity.this, shoppingCurrentPage, shoppingOrderStates[orderState], sellType);
				if (shoppingPageBean != null && shoppingPageBean.getList() != null && shoppingPageBean.getList().size() > 0) {
					return shoppingPageBean.getList();
				} else {
					return null;
				}
			}

			@Override
			protected void onPostExecute(List result) {
				// A null result covers both an empty page and a failed request, so either way the
				// user sees the load-more failure toast.
				if (result == null) {
					shoppingCurrentPage -= 1;
					ToastUtil.showToast(context, getResources().getString(R.string.load_more_failure), 1);
				} else {
					// The page is appended to the same list object the adapter holds, so notifying
					// the adapter is enough to show it.
					shoppingList.addAll(result);
					shoppingAdapter.notifyDataSetChanged();
				}
				shoppingPullToRefreshListView.onRefreshComplete(shoppingCurrentPage, shoppingTotalPage);
				super.onPostExecute(result);
			}
		}.execute();
	}

	//加载更多【外卖】
	private void loadMoreMeal() {
		// Same flow as loadMoreShopping, for meal orders and without sellType in the query.
		new AsyncTask<Void, Void, List>() {
			@Override
			protected List doInBackground(Void... params) {
				mealCurrentPage += 1;
				if (mealService == null) {
					mealService = new MemberOrderServiceImpl();
				}
				mealPageBean = mealService.queryCanYinFoodOrderByMemId(MemberOrderActivity.this, mealCurrentPage, mealOrderStates[orderState]);
				if (mealPageBean != null && mealPageBean.getList() != null && mealPageBean.getList().size() > 0) {
					return mealPageBean.getList();
				} else {
					return null;
				}
			}

			@Override
			protected void onPostExecute(List result) {
				if (result == null) {
					mealCurrentPage -= 1;
					ToastUtil.showToast(context, getResources().getString(R.string.load_more_failure), 1);
				} else {
					mealList.addAll(result);
					mealAdapter.notifyDataSetChanged();
				}
				mealPullToRefreshListView.onRefreshComplete(mealCurrentPage, mealTotalPage);
				super.onPostExecute(result);
			}
		}.execute();
	}

	//加载更多【定座】
	private void loadMoreSeat() {
		// Same flow again, for seat orders.
		new AsyncTask<Void, Void, List>() {
			@Override
			protected List doInBackground(Void... params) {
				seatCurrentPage += 1;
				if (seatService == null) {
					seatService = new MemberOrderServiceImpl();
				}
				seatPageBean = seatService.queryCanYinRoomOrderByMemId(MemberOrderActivity.this, seatCurrentPage, seatOrderStates[orderState]);
				if (seatPageBean != null && seatPageBean.getList() != null && seatPageBean.getList().size() > 0) {
					return seatPageBean.getList();
				} else {
					return null;
				}
			}

			@Override
			protected void onPostExecute(List result) {
				if (result == null) {
					seatCurrentPage -= 1;
					ToastUtil.showToast(context, getResources().getString(R.string.load_more_failure), 1);
				} else {
					seatList.addAll(result);
					seatAdapter.notifyDataSetChanged();
				}
				seatPullToRefreshListView.onRefreshComplete(seatCurrentPage, seatTotalPage);
				super.onPostExecute(result);
			}
		}.execute();
	}

	//多线程请求data数据
	private class QueryThread implements Runnable {
		//创建时的页签
		private final int index = currentIndex;
		/**
		 * Each run queries page 1 for the tab captured in index when the runnable was built,
		 * resets that tab's counter to 1 and posts one message. A page bean with a list counts as
		 * success even if the list is empty. A page bean without a list is error, and no page bean
		 * at all is time_out.
		 */
		@Override
		public void run() {
			switch (index) {
				case 0:
					if (shoppingService == null) {
						shoppingService = new MemberOrderServiceImpl();
					}
					shoppingCurrentPage = 1;
					shoppingPageBean = shoppingService.queryMenDianOrderByMemId(MemberOrderActivity.this, shoppingCurrentPage, shoppingOrderStates[orderState], sellType);
					//携带的数据
					Message message = new Message();
					Bundle bundle = new Bundle();
					if (shoppingPageBean != null && shoppingPageBean.getList() != null) {
						// The adapter may already hold this list object, so queryHandler empties
						// and refills it in place on the UI thread. The page bean's list is taken
						// over only on the very first load.
						message.obj = shoppingPageBean.getList();
						if (shoppingList == null) {
							shoppingList = shoppingPageBean.getList();
						}
						// The total is refreshed from page 1, so load-more and the end-of-data
						// toast compare against the latest count.
						shoppingTotalPage = shoppingPageBean.getTotalPage();
						bundle.putString("result", "success");
					} else if (shoppingPageBean != null && shoppingPageBean.getList() == null) {
						bundle.putString("result", "error");
					} else if (shoppingPageBean == null) {
						bundle.putString("result", "time_out");
					}
					message.setData(bundle);
					// The handler reads arg1 rather than currentIndex, so the result still reaches
					// the tab that asked for it after the user swipes away.
					message.arg1 = index;
					queryHandler.sendMessage(message);
					break;
				case 1:
					if (mealService == null) {
						mealService = new MemberOrderServiceImpl();
					}
					mealCurrentPage = 1;
					mealPageBean = mealService.queryCanYinFoodOrderByMemId(MemberOrderActivity.this, mealCurrentPage, mealOrderStates[orderState]);
					//携带的数据
					Message message2 = new Message();
					Bundle bundle2 = new Bundle();
					if (mealPageBean != null && mealPageBean.getList() != null) {
						// Mirrors the goods branch with the meal list, total and service call.
						message2.obj = mealPageBean.getList();
						if (mealList == null) {
							mealList = mealPageBean.getList();
						}
						mealTotalPage = mealPageBean.getTotalPage();
						bundle2.putString("result", "success");
					} else if (mealPageBean != null && mealPageBean.getList() == null) {
						bundle2.putString("result", "error");
					} else if (mealPageBean == null) {
						bundle2.putString("result", "time_out");
					}
					message2.setData(bundle2);
					message2.arg1 = index;
					queryHandler.sendMessage(message2);
					break;
				case 2:
					if (seatService == null) {
						seatService = new MemberOrderServiceImpl();
					}
					seatCurrentPage = 1;
					seatPageBean = seatService.queryCanYinRoomOrderByMemId(MemberOrderActivity.this, seatCurrentPage, seatOrderStates[orderState]);
					//携带的数据
					Message message3 = new Message();
					Bundle bundle3 = new Bundle();
					if (seatPageBean != null && seatPageBean.getList() != null) {
						// Mirrors the goods branch with the seat list, total and service call.
						message3.obj = seatPageBean.getList();
						if (seatList == null) {
							seatList = seatPageBean.getList();
						}
						seatTotalPage = seatPageBean.getTotalPage();
						bundle3.putString("result", "success");
					} else if (seatPageBean != null && seatPageBean.getList() == null) {
						bundle3.putString("result", "error");
					} else if (seatPageBean == null) {
						bundle3.putString("result", "time_out");
					}
					message3.setData(bundle3);
					message3.arg1 = index;
					queryHandler.sendMessage(message3);
					break;
			}
		}
	}

}
