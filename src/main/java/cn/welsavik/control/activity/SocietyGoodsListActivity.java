/*
 * Shows one shop's products in a paged pull-to-refresh list, with a sort bar, a category popup and
 * a running cart total that gates checkout. onCreate reads the shop and an optional product type
 * from the "bundle" extra, then starts two background queries: one for categories and one for the
 * first product page. Results come back to the UI thread through two Handlers; load-more runs in
 * an AsyncTask. Changing the sort, picking a category, pulling to refresh or retrying all rerun
 * the first-page query with the current shopId, productTypeId and orderCondition. The cart is
 * re-read from ShopCarService on every resume and after each buy-button toggle, and list rows are
 * flagged when their product is already in the cart.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.control.view.MeasuredGridView;
import cn.welsavik.pojo.MenDianShop;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.Product;
import cn.welsavik.pojo.ProductType;
import cn.welsavik.service.ShopCarService;
import cn.welsavik.service.SocietyDishesQueryService;
import cn.welsavik.service.impl.ShopCarServiceImpl;
import cn.welsavik.service.impl.SocietyDishesQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.DateUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.FooterLoadingLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SocietyGoodsListActivity extends BaseActivity {

	/**
	 * 控件
	 */
	private GoodsAdapter goodsAdapter;
	private LinearLayout title_left_ll;
	private Button title_left_btn;
	private LinearLayout title_right_ll;
	private Button title_right_btn;
	private TextView title_tv;
	private View filterAll;

	private PullToRefreshListView mPullRefreshListView;
	private ListView goodsListView;
	private TextView totalPriceTv;
	private Button submitBtn;
	
	private TextView noResultTv;

	private LinearLayout sellAsclv;// 销量排序
	private LinearLayout timeAsclv;// 时间排序
	private LinearLayout priceAdclv;// 价格升序
	private LinearLayout priceDesclv;// 价格降序
	private TextView sellAscTv;// 销量排序
	private TextView timeAscTv;// 时间排序
	private TextView priceAdcTv;// 价格升序
	private TextView priceDescTv;// 价格降序
	private View sellAscLine;
	private View timeAscLine;
	private View priceAdcLine;
	private View priceDescLine;
	private View foregroundview;
	
	private LoadStateView loadStateView;

	private ListView leftListView;
	private PopupWindow mPopupWindow;
	private WindowManager m;
	private int popupHeight;
	private int popupWidth;

	/**
	 * 商家
	 */
	private MenDianShop shop;
	/**
	 * 商品分类
	 */
	private ProductType productType;
	/**
	 * 商品列表
	 */
	private List<Product> goodsList = new ArrayList<Product>();

	/**
	 * 购物车数据
	 */
	private List<Product> shopCarList = new ArrayList<Product>();

	private Context context;

	/**
	 * Page cursor for the product query. Each first-page query resets it to 1; loadMore advances
	 * it before fetching and steps it back if the fetch yields nothing.
	 */
	private Integer currentPage = 1;
	/**
	 * Page count reported by the last successful first-page query. It stays 0 until one succeeds,
	 * so the last-item toast fires whenever currentPage is at least this value.
	 */
	private Integer totalPage = 0;
	private PageBean pageBean = null;
	
	/**
	 * Set only at the end of onCreate and cleared by the first onResume, so the flag reset and
	 * re-marking in onResume run only on later resumes.
	 */
	private boolean isOncreated = false;

	/**
	 * -1 means no shop came in the extras. In that case no query is started and onResume skips the
	 * cart, which is the only thing that keeps initShopCrd from reading a null shop.
	 */
	private int shopId = -1;
	/**
	 * Null means no category filter. It is passed as-is to queryPTProductList and is also checked
	 * by initDefaultProductType to decide which popup entry starts out marked.
	 */
	private Integer productTypeId = null;
	/**
	 * Sort key sent to the product query, written as column-DIRECTION. filter_clikc_listener sets
	 * it to one of four values; the default matches the sales tab that initDefaultFilter
	 * highlights.
	 */
	private String orderCondition = "sell_count-ASC";

	private SocietyDishesQueryService societyDishesQueryService;
	private ShopCarService shopCarService;
	
	/**
	 * Filled by the category thread and then extended by initDefaultProductType. The title click
	 * opens the popup only when this list is non-null and non-empty.
	 */
	private List<ProductType> goodsTypeList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// registerView must run before bindListener and initTitle, since both dereference the view
		// fields it assigns. getPopupWh must run before the popup is first built so the popup gets
		// its width and height.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_list);
		ExitUtil.getInstance().addActivity(this);
		context = this;
		registerView();
		bindListener();
		getPopupWh();
		// The caller passes a Bundle under the extra "bundle", holding a serialized MenDianShop
		// under "shop" and an optional ProductType under "productType". Either may be absent, and
		// missing values leave shopId at -1 and productTypeId null.
		Bundle bundle = this.getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			shop = (MenDianShop) bundle.getSerializable("shop");
			if (shop != null) {
				shopId = shop.getShopId();
			}
			productType = (ProductType) bundle.getSerializable("productType");
			if (productType != null) {
				productTypeId = productType.getProductTypeId();
			}
		}
		
		initTitle();
		initDefaultFilter();
		
		if (shopId != -1) {
			// 获取商品分类信息
			startQuerayTypeThread();
			// 查询商品列表
			startQueryThread();
		}
		
		isOncreated = true;
	}

	@Override
	protected void onResume() {
		// Recomputing the cart here picks up changes made on other screens, such as the detail or
		// search pages, when the user comes back.
		if (shopId != -1) {
			initShopCrd();
		}
		if(isOncreated){
			isOncreated = false;
		}else{
			// On a return visit every row's cart flag is cleared first, because filterList only
			// sets flags and never clears them. Without this, a product removed from the cart
			// elsewhere would still show as added.
			if(goodsList!=null){
				for(int i=0;i<goodsList.size();i++){
					goodsList.get(i).setIsOnclick(false);
				}
				goodsList = filterList(goodsList);
				setOrUpdateAdapter();
			}
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		closePopupWindow();
		/**
		 * 退出销毁
		 */
		ExitUtil.getInstance().deleteActivity(this);
		// 释放图片缓存
		List<String> urlList = CommonConstant.cacheImgUrlList.get(SocietyGoodsListActivity.class.getName());
		if (urlList != null && urlList.size() > 0) {
			for (int i = 0; i < urlList.size(); i++) {
				String url = SocietyGoodsListActivity.class.getName() + "-" + urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the category popup if it is showing; otherwise it performs normal back
		// navigation. Back is consumed (returns true) in both cases, and all other keys go to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (ismPopupWindowShow()) {
				closePopupWindow();
			} else {
				this.onBackPressed();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * 开始分类查询
	 */
	private void startQuerayTypeThread() {
		// Without a network no thread is started. The load view shows its no-network state, and
		// its refresh action reruns the product query rather than the category query.
		if (ActivityUtil.checkNetWork(context)) {
			if(!loadStateView.isStart()){
				loadStateView.startLoad();
			}
			// The result is delivered to queryGoodsTypeHandle. The thread itself assigns
			// goodsTypeList and mutates it through initDefaultProductType before posting.
			Thread thread = new Thread(new queryGoodsTypeThread());
			thread.start();
		}else{ // 没有网络
			loadStateView.showNoIntent();
			loadStateView.setOnNoIntentRefresh(reload_tv_click_listener);
		}
	}
	
	/**
	 * 开始查询
	 */
	private void startQueryThread() {
		// Shared by initial load, sort changes, category picks and retries. The load indicator is
		// started only if it is not already running, because the category and product queries can
		// both call this at start-up.
		if (ActivityUtil.checkNetWork(context)) {
			if(!loadStateView.isStart()){
				loadStateView.startLoad();
			}
			Thread querySocietythread = new Thread(new queryGoodsListThread());
			querySocietythread.start();
		}else{ // 没有网络
			loadStateView.showNoIntent();
			loadStateView.setOnNoIntentRefresh(reload_tv_click_listener);
		}
	}

	/**
	 * 开始查询购物车
	 */
	private void startQueryShopCar() {
		// The service is created lazily here. This is the only place shopCarService is assigned,
		// so the buy-button listener depends on initShopCrd having run from onResume.
		if (shopCarService == null) {
			shopCarService = new ShopCarServiceImpl(context);
		}
		// Replaces the cached cart list for this shop. filterList and initShopCrd both read this
		// snapshot.
		shopCarList = shopCarService.queryShopCarMendianPojoByShopId(shopId);
	}
	
	/**
	 * 初始化上拉加载，下拉刷新
	 */
	private void initRefresh() {
		// 上拉加载
		mPullRefreshListView.setLoadingMoreListener(new FooterLoadingLayout.LoadingMoreListener() {
			@Override
			public void loadingMore() {
				// A load-more request is ignored while a pull refresh is in progress, because the
				// refresh resets currentPage to 1.
				if (mPullRefreshListView.isRefreshing()) {
					return;
				}
				loadMore();
			}
		});
		// 下拉刷新
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the pull header with the current date and time, then reruns the
				// first-page query on a plain thread; queryGoodsListHandle completes the refresh.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				Thread querySocietythread = new Thread(new queryGoodsListThread());
				querySocietythread.start();
			}
		});
		// 最后一个的监听
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Shows the "loading finished" toast each time the last row becomes visible with
				// no further pages. For example, after an empty result both values are 0 and the
				// toast appears.
				if (currentPage >= totalPage) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.loading_finish),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 注册控件
	 */
	private void registerView() {
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_left_btn = (Button) findViewById(R.id.title_left);
		
		title_right_ll = (LinearLayout) findViewById(R.id.title_right_ll);
		title_right_btn = (Button) findViewById(R.id.title_right);
		
		title_tv = (TextView) findViewById(R.id.title_tv);
		filterAll = findViewById(R.id.activity_goods_list_title);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_goods_list_listview);
		// Rows, the adapter and item clicks belong to the inner ListView that
		// PullToRefreshListView wraps, not to the wrapper itself.
		goodsListView = mPullRefreshListView.getRefreshableView();
		totalPriceTv = (TextView) findViewById(R.id.activity_goods_list_detail_total_price_tv);
		submitBtn = (Button) findViewById(R.id.activity_goods_list_detail_total_submit_btn);
		noResultTv = (TextView)findViewById(R.id.activity_goods_list_listview_noresult);

		sellAsclv = (LinearLayout) findViewById(R.id.activity_goods_list_filter_sell);
		timeAsclv = (LinearLayout) findViewById(R.id.activity_goods_list_filter_time);
		priceAdclv = (LinearLayout) findViewById(R.id.activity_goods_list_filter_price_a);
		priceDesclv = (LinearLayout) findViewById(R.id.activity_goods_list_filter_price_d);

		sellAscTv = (TextView) findViewById(R.id.activity_goods_list_filter_sell_tv);
		timeAscTv = (TextView) findViewById(R.id.activity_goods_list_filter_time_tv);
		priceAdcTv = (TextView) findViewById(R.id.activity_goods_list_filter_price_a_tv);
		priceDescTv = (TextView) findViewById(R.id.activity_goods_list_filter_price_d_tv);

		sellAscLine = findViewById(R.id.activity_goods_list_filter_sell_line);
		timeAscLine = findViewById(R.id.activity_goods_list_filter_time_line);
		priceAdcLine = findViewById(R.id.activity_goods_list_filter_price_a_line);
		priceDescLine = findViewById(R.id.activity_goods_list_filter_price_d_line);
		
		foregroundview = findViewById(R.id.activity_goods_list_foreground_view);
		
		loadStateView = (LoadStateView)findViewById(R.id.loadStateView);

	}

	/**
	 * 绑定监听
	 */
	private void bindListener() {
		title_left_ll.setOnClickListener(title_left_ll_listener);
		title_right_ll.setOnClickListener(title_right_ll_listener);
		title_tv.setOnClickListener(title_tv_listener);
		goodsListView.setOnItemClickListener(listview_onitem_click_listener);

		sellAsclv.setOnClickListener(filter_clikc_listener);
		timeAsclv.setOnClickListener(filter_clikc_listener);
		priceAdclv.setOnClickListener(filter_clikc_listener);
		priceDesclv.setOnClickListener(filter_clikc_listener);

		submitBtn.setOnClickListener(submitbtn_click_listener);

		foregroundview.setOnClickListener(foregroundview_click_listener);
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		title_left_btn.setBackgroundResource(R.drawable.title_back);
		if(productType!=null){
			title_tv.setText(productType.getProductTypeName());
		}else{
			title_tv.setText("商品列表");
		}
		// The padding sets a 5dp gap between the title text and the arrow drawable. The down arrow
		// indicates the category popup is closed; title_tv_listener swaps it to the up arrow while
		// the popup is open.
		title_tv.setCompoundDrawablePadding(ActivityUtil.dip2px(context, 5));
		setTitleDrawable(R.drawable.business_list_xia_icon);
		
		title_right_ll.setVisibility(View.VISIBLE);
		title_right_btn.setBackgroundResource(R.drawable.adapter_neighbor_search);
	}

	/**
	 * 更新标题
	 * @param title
	 */
	private void updateTitle(String title){
		title_tv.setText(title);
	}
	
	/**
	 * 设置title右边图标
	 * 
	 * @param resid
	 */
	private void setTitleDrawable(int resid) {
		// Bounds are two thirds of the intrinsic size. For example, a 30x18 px drawable is drawn
		// at 20x12. setCompoundDrawables needs these bounds, since it does not size the drawable
		// itself.
		Drawable drawable = getResources().getDrawable(resid);
		drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() / 1.5), (int) (drawable.getIntrinsicHeight() / 1.5));
		title_tv.setCompoundDrawables(null, null, drawable, null);
	}
	
	/**
	 * 默认为销量排序
	 */
	private void initDefaultFilter(){
		changeTypeBg(R.id.activity_goods_list_filter_sell);
	}
	

	/**
	 * 初始化购物车
	 */
	private void initShopCrd() {
		// The total uses the activity price when it is positive and DateUtil.isTimeInNow accepts
		// the activity start and stop times; otherwise it uses the regular price, times
		// getProductNum.
		startQueryShopCar();
		double deliveryPrice = 0;
		// A missing delivery base counts as 0, so the only blocker left is an empty cart.
		if (shop.getDeliveryBase() != null) {
			deliveryPrice = shop.getDeliveryBase();
		}
		double totalPrice = 0;
		Product product;
		int totalAomunt = 0;
		for (int i = 0; i < shopCarList.size(); i++) {
			double price = 0;
			product = shopCarList.get(i);
			if (product.getActivityPrice() != null && product.getActivityPrice() > 0
					&& DateUtil.isTimeInNow(product.getActivityStartTime(), product.getActivityStopTime())) {
				price = product.getActivityPrice();
			} else {
				price = product.getPrice();
			}
			int amount = product.getProductNum();
			totalPrice = totalPrice + amount * price;
			totalAomunt = totalAomunt + amount;
		}

		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		String priceStr = decimalFormat.format(totalPrice);
		totalPriceTv.setText(priceStr);

		// The button's tag is the checkout gate read by submitbtn_click_listener. For example, 2
		// items at 12.50 plus 1 at an active activity price of 8.00 gives 33.00. With a delivery
		// base of 40 the shortfall is |33 − 40| = 7.00, so the tag is false and the text reads
		// 共3件，还差7.00元即可下单. A total of 0 is always blocked, even when the base is 0.
		if (totalPrice == 0 || totalPrice < deliveryPrice) {
			double totalPriceAbs = Math.abs(totalPrice);
			double deliveryPriceAbs = Math.abs(deliveryPrice);
			double lockPrice = Math.abs(totalPriceAbs - deliveryPriceAbs);
			submitBtn.setTag(false);
			submitBtn.setText("共" + totalAomunt + "件，" + "还差" + decimalFormat.format(lockPrice) + "元即可下单");
		} else {
			submitBtn.setTag(true);
			submitBtn.setText("共" + totalAomunt + "件" + "，下单");
		}
	}


	/**
	 * 初始化Listview
	 */
	private void initListView() {
		// Runs after every successful first-page query, so the refresh listeners are set again
		// each time and the list jumps back to the top.
		initRefresh();
		setOrUpdateAdapter();
		goodsListView.setSelection(0);
	}

	/**
	 * 设置或者更新listview adapter
	 */
	private void setOrUpdateAdapter() {
		// The adapter is bound to the goodsList object itself. That is why the success handler and
		// loadMore change that list in place with clear, addAll and add instead of assigning a new
		// one.
		if (goodsAdapter == null) {
			goodsAdapter = new GoodsAdapter(context, goodsList);
			goodsListView.setAdapter(goodsAdapter);
		} else {
			goodsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 标记已在购物车中的商品
	 */
	private List<Product> filterList(List<Product> list) {
		// Matching compares productIds with equals and sets the flag on the passed list in place;
		// the same list object is returned. With an empty or null cart snapshot, nothing changes.
		if (shopCarList != null && shopCarList.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				for (int j = 0; j < shopCarList.size(); j++) {
					if (list.get(i).getProductId().equals(shopCarList.get(j).getProductId())) {
						list.get(i).setIsOnclick(true);
					}
				}
			}
			return list;
		} else {
			return list;
		}
	}
	
	/**
	 * 获取popup宽高
	 */
	private void getPopupWh(){
		// The popup is later created at the full display width and height taken from this default
		// display.
		m = getWindowManager();
		Display d = m.getDefaultDisplay();
		popupHeight = d.getHeight();
		popupWidth = d.getWidth();
	}
	
	/**
	 * 增加{“全部商品”}类型
	 */
	private void initDefaultProductType(){
		// The synthetic 全部商品 entry always goes to index 0 with id -1. It is marked selected only
		// when no category was passed in.
		if(productTypeId == null){
			ProductType productType = new ProductType();
			productType.setProductTypeName("全部商品");
			productType.setProductTypeId(-1);
			productType.setIsClick(true);
			goodsTypeList.add(0, productType);
		}else{
			ProductType productType = new ProductType();
			productType.setProductTypeId(-1);
			productType.setProductTypeName("全部商品");
			productType.setIsClick(false);
			goodsTypeList.add(0,productType);
			// When a category was passed in, each parent is scanned for a child with that id. A
			// match marks both the child and its parent as clicked, and the break stops scanning
			// that parent's remaining children.
			for(int i=0;i<goodsTypeList.size();i++){
				ProductType type = goodsTypeList.get(i);
				
				if(type.getProductTypeChildren()!=null ){
					
					List<ProductType> childList = type.getProductTypeChildren();
					
					for(int j=0;j<childList.size();j++){
						if(childList.get(j).getProductTypeId().equals(productTypeId)){
							childList.get(j).setIsClick(true);
							type.setIsClick(true);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * 显示popup
	 * @param parent
	 */
	private void showTypeWindow(View parent) {
		// The popup is built once and reused. Its category list is set up only on this first
		// build, which title_tv_listener allows only after categories have loaded.
		if (mPopupWindow == null) {
			View mPopupView = getLayoutInflater().inflate(R.layout.activity_goods_list_popup, null);
			leftListView = (ListView) mPopupView.findViewById(R.id.activity_goods_list_popup_listview);
			mPopupWindow = new PopupWindow(mPopupView, popupWidth, popupHeight);
			// The popup is not focusable and ignores outside touches. The dimmed foreground view
			// and the back key are what close it, and the dismiss listener restores the down arrow
			// and hides that foreground.
			mPopupWindow.setFocusable(false);
			mPopupWindow.setOutsideTouchable(false);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

			mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					setTitleDrawable(R.drawable.business_list_xia_icon);
					foregroundview.setVisibility(View.GONE);
				}
			});
			if(goodsTypeList!=null && goodsTypeList.size()>0){
				initLeftListView();
			}
		}
		foregroundview.setVisibility(View.VISIBLE);
		// The popup hangs below the sort bar, not below the title view that was clicked.
		mPopupWindow.showAsDropDown(filterAll);
	}

	/**
	 * 初始化popup listview
	 */
	private void initLeftListView() {
		
		if (goodsTypeList != null) {
			// Parents with a null or empty child list are removed from goodsTypeList itself. The
			// i-- re-checks the index that the next element has moved into.
			for (int i = 0; i < goodsTypeList.size(); i++) {
				if (goodsTypeList.get(i).getProductTypeChildren()==null || goodsTypeList.get(i).getProductTypeChildren().size() <=0) {
					goodsTypeList.remove(i);
					i--;
				}
			}
		}
		leftListView.setAdapter(new FatherGoodTypeAdapter(goodsTypeList));
	}

	/**
	 * 改变textview的点击效果
	 * @param resId
	 */
	private void changeTypeBg(int resId) {
		// All four sort tabs are first reset to grey text with hidden underlines, then only the
		// tab matching resId is drawn in blue with its underline. An unknown id leaves every tab
		// grey.
		sellAscTv.setTextColor(Color.parseColor("#333232"));
		timeAscTv.setTextColor(Color.parseColor("#333232"));
		priceAdcTv.setTextColor(Color.parseColor("#333232"));
		priceDescTv.setTextColor(Color.parseColor("#333232"));
		sellAscLine.setVisibility(View.INVISIBLE);
		timeAscLine.setVisibility(View.INVISIBLE);
		priceAdcLine.setVisibility(View.INVISIBLE);
		priceDescLine.setVisibility(View.INVISIBLE);
		switch (resId) {
		case R.id.activity_goods_list_filter_sell:
			sellAscTv.setTextColor(Color.parseColor("#47aef0"));
			sellAscLine.setVisibility(View.VISIBLE);
			
			break;
		case R.id.activity_goods_list_filter_time:
			timeAscTv.setTextColor(Color.parseColor("#47aef0"));
			timeAscLine.setVisibility(View.VISIBLE);
			break;
		case R.id.activity_goods_list_filter_price_a:
			priceAdcTv.setTextColor(Color.parseColor("#47aef0"));
			priceAdcLine.setVisibility(View.VISIBLE);
			break;
		case R.id.activity_goods_list_filter_price_d:
			priceDescTv.setTextColor(Color.parseColor("#47aef0"));
			priceDescLine.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Adapter for the popup's parent category rows. Each row shows its name and, when it has
	 * children, a grid driven by ChildGoodTypeAdapter.
	 */
	private class FatherGoodTypeAdapter extends BaseAdapter {

		private List<ProductType> fatherTypeList = null;

		private FatherGoodTypeAdapter(List<ProductType> list) {
			fatherTypeList = list;
		}

		public int getCount() {
			return fatherTypeList != null ? fatherTypeList.size() : 0;
		}

		public Object getItem(int position) {
			return fatherTypeList != null ? fatherTypeList.get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			FatherGoodTypeBuffer fatherBuffer;

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_goods_type_item, null);
				fatherBuffer = new FatherGoodTypeBuffer(convertView);
				convertView.setTag(fatherBuffer);
			} else {
				fatherBuffer = (FatherGoodTypeBuffer) convertView.getTag();
			}
			fatherBuffer.goods_father_type_name.setText(fatherTypeList.get(position).getProductTypeName());
			List<ProductType> typeChildren = fatherTypeList.get(position).getProductTypeChildren();
			// A new child adapter is built on every bind, so a recycled row always shows the
			// children for its current position.
			if (typeChildren != null && typeChildren.size() > 0) {
				fatherBuffer.goods_type_gv.setAdapter(new ChildGoodTypeAdapter(typeChildren));
				fatherBuffer.goods_type_gv.setVisibility(View.VISIBLE);
				fatherBuffer.goods_type_line.setVisibility(View.VISIBLE);
			} else {
				fatherBuffer.goods_type_gv.setVisibility(View.GONE);
				fatherBuffer.goods_type_line.setVisibility(View.GONE);
			}
			return convertView;
		}

		class FatherGoodTypeBuffer {
			private TextView goods_father_type_name;
			private View goods_type_line;
			private MeasuredGridView goods_type_gv;

			private FatherGoodTypeBuffer(View view) {
				goods_father_type_name = (TextView) view.findViewById(R.id.goods_father_type_name);
				goods_type_line = view.findViewById(R.id.goods_type_line);
				goods_type_gv = (MeasuredGridView) view.findViewById(R.id.goods_type_gv);
			}
		}
	}

	/**
	 * Adapter for the child category cells inside a parent row's grid. Each cell's container holds
	 * its ProductType in its tag for the shared click listener.
	 */
	private class ChildGoodTypeAdapter extends BaseAdapter {

		private List<ProductType> childTypeList = null;

		private ChildGoodTypeAdapter(List<ProductType> list) {
			childTypeList = list;
		}

		public int getCount() {
			return childTypeList != null ? childTypeList.size() : 0;
		}

		public Object getItem(int position) {
			return childTypeList != null ? childTypeList.get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ChildGoodTypeBuffer childBuffer;

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_goods_type_child_item, null);
				childBuffer = new ChildGoodTypeBuffer(convertView);
				convertView.setTag(childBuffer);
			} else {
				childBuffer = (ChildGoodTypeBuffer) convertView.getTag();
			}
			childBuffer.goods_child_type_name.setText(childTypeList.get(position).getProductTypeName());
			// The two extra divider lines show only at positions 1, 4, 7 and so on (position % 3
			// == 1), and are hidden at every other position.
			if (position % 3 == 1) {
				childBuffer.goods_child_type_line1.setVisibility(View.VISIBLE);
				childBuffer.goods_child_type_line2.setVisibility(View.VISIBLE);
			} else {
				childBuffer.goods_child_type_line1.setVisibility(View.GONE);
				childBuffer.goods_child_type_line2.setVisibility(View.GONE);
			}
			// The trailing divider is hidden only on the last child, so nothing is drawn after the
			// final cell.
			if(position == getCount()-1){
				childBuffer.goods_child_type_line3.setVisibility(View.GONE);
			}else{
				childBuffer.goods_child_type_line3.setVisibility(View.VISIBLE);
			}
			childBuffer.goods_child_type_name_rl.setTag(childTypeList.get(position));
			childBuffer.goods_child_type_name_rl.setOnClickListener(goods_child_type_click_listener);
			return convertView;
		}

		class ChildGoodTypeBuffer {
			private RelativeLayout goods_child_type_name_rl;
			private TextView goods_child_type_name;
			private View goods_child_type_line1;
			private View goods_child_type_line2;
			private View goods_child_type_line3;

			private ChildGoodTypeBuffer(View view) {
				goods_child_type_name_rl = (RelativeLayout) view.findViewById(R.id.goods_child_type_name_rl);
				goods_child_type_name = (TextView) view.findViewById(R.id.goods_child_type_name);
				goods_child_type_line1 = view.findViewById(R.id.goods_child_type_line1);
				goods_child_type_line2 = view.findViewById(R.id.goods_child_type_line2);
				goods_child_type_line3 = view.findViewById(R.id.goods_child_type_line3);
			}
		}

		private View.OnClickListener goods_child_type_click_listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Picking a child makes its id the active filter, reruns the first-page query,
				// puts its name in the title and dismisses the popup; the dismiss listener then
				// restores the arrow and hides the foreground.
				ProductType productType = (ProductType) v.getTag();
				productTypeId = productType.getProductTypeId();
				startQueryThread();
				updateTitle(productType.getProductTypeName());
				mPopupWindow.dismiss();
				
			}
		};
	}

	/**
	 * 返回或关闭类别popup
	 */
	private LinearLayout.OnClickListener title_left_ll_listener = new LinearLayout.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Mirrors the back key: the first press closes an open popup, and only a later press
			// leaves the screen.
			if (ismPopupWindowShow()) {
				closePopupWindow();
			} else {
				onBackPressed();
			}
		}
	};
	
	/**
	 * 右上角搜索
	 */
	private LinearLayout.OnClickListener title_right_ll_listener = new LinearLayout.OnClickListener(){

		@Override
		public void onClick(View v) {
			// The popup is closed before the search screen opens, and the shop id is passed to it
			// under "shopId" inside a "bundle" extra.
			closePopupWindow();
			Intent intent = new Intent();
			intent.setClass(context, SocietyGoodsSearchActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("shopId", shopId);
			intent.putExtra("bundle", bundle);
			startActivity(intent);
		}
	};

	private LinearLayout.OnClickListener title_tv_listener = new LinearLayout.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup opens only after categories have loaded. Otherwise a toast reports that
			// loading failed, and no popup is built.
			if (goodsTypeList != null && goodsTypeList.size() > 0) {
				if (ismPopupWindowShow()) {
					mPopupWindow.dismiss();
				} else {
					setTitleDrawable(R.drawable.business_list_shang_icon);
					showTypeWindow(filterAll);
				}
			} else {
				ToastUtil.showToast(context, "商品分类加载失败", 0);
			}
		}
	};
	
	private View.OnClickListener reload_tv_click_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startQueryThread();
		}
	};

	/**
	 * 设置排序条件
	 */
	private LinearLayout.OnClickListener filter_clikc_listener = new LinearLayout.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Sets the sort key from the tapped tab, highlights that tab and then reruns the
			// first-page query. Any other view id keeps the previous key but still re-highlights
			// and requeries.
			switch (v.getId()) {
			case R.id.activity_goods_list_filter_sell: // 销量
				orderCondition = "sell_count-ASC";
				break;
			case R.id.activity_goods_list_filter_time: // 时间
				orderCondition = "up_time-ASC";
				break;
			case R.id.activity_goods_list_filter_price_a: // 价格a
				orderCondition = "price-ASC";
				break;
			case R.id.activity_goods_list_filter_price_d: // 价格d
				orderCondition = "price-DESC";
				break;
			}

			changeTypeBg(v.getId());
			startQueryThread();
		}
	};

	/**
	 * 提交订单
	 */
	private LinearLayout.OnClickListener submitbtn_click_listener = new LinearLayout.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is written by initShopCrd. Only true proceeds, to the order screen if logged
			// in or the login screen otherwise; false or a missing tag shows the "add more items"
			// toast.
			if (Boolean.TRUE.equals(v.getTag())) {
				if (ActivityUtil.isLogin(context)) { // 已经登录
					ActivityUtil.showSocietyGoodsSingleActivity(context, shop);
				} else { // 没有登录
					ActivityUtil.showLoginActivity(context);
				}
			} else {
				ToastUtil.showToast(context, "再选几件，商家就可以为您送货了哦", 1 * 1000);
			}

		}
	};

	/**
	 * popup消失
	 */
	private View.OnClickListener foregroundview_click_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			closePopupWindow();
		}
	};

	
	/**
	 * 商品点击事件
	 */
	private ListView.OnItemClickListener listview_onitem_click_listener = new ListView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The item comes from the list's adapter at the clicked position. Rows without a
			// product or productId are ignored.
			Product product = (Product) parent.getAdapter().getItem(position);
			if (product != null && product.getProductId() != null) {
				ActivityUtil.showSocietyGoodsInfoActivityById(context, product.getProductId());
			}
		}
	};

	/**
	 * 商品分类查询
	 */
	private class queryGoodsTypeThread implements Runnable {

		@Override
		public void run() {
			// 初始化时获取数据
			if (societyDishesQueryService == null) {
				societyDishesQueryService = new SocietyDishesQueryServiceImpl(context);
			}
			// Three outcomes are signalled to the handler: a non-empty list gives "success" once
			// the 全部商品 entry is added, an empty list gives "error", and null gives "time_out".
			goodsTypeList = societyDishesQueryService.queryProductTypeList(shopId);
			
			Message message = new Message();
			Bundle bundle = new Bundle();
			if (goodsTypeList != null && goodsTypeList.size() > 0) {
				initDefaultProductType();
				bundle.putString("result", "success");
			} else if (goodsTypeList != null && goodsTypeList.size() == 0) {
				bundle.putString("result", "error");
			}else {
				bundle.putString("result", "time_out");
			}
			message.setData(bundle);
			queryGoodsTypeHandle.sendMessage(message);
			
		}

	}
	
	
	/**
	 * "success" and "error" both just stop the load indicator. Anything else shows the error
	 * state, whose retry reruns the product-list query.
	 */
	private Handler queryGoodsTypeHandle = new Handler() {
		public void handleMessage(Message message) {
			Bundle bundle = message.getData();
			String result = bundle.getString("result");
			if (!StringUtil.isNull(result) && "success".equals(result)) { // 查询成功
				loadStateView.stopLoad();
			} else if (!StringUtil.isNull(result) && "error".equals(result)) { // 没有数据
				loadStateView.stopLoad();
			} else{ // 请求出错
				loadStateView.showError();
				loadStateView.setOnLoadErrorRlOnClick(reload_tv_click_listener);
			}
		};
	};

	/**
	 * 商品列表查询
	 */
	private class queryGoodsListThread implements Runnable {
		@Override
		public void run() {
			// 初始化时获取数据
			if (societyDishesQueryService == null) {
				societyDishesQueryService = new SocietyDishesQueryServiceImpl(context);
			}
			// Every run restarts paging at page 1 before querying. A null pageBean maps to
			// "time_out"; a pageBean with a null list maps to "error".
			currentPage = 1;
			totalPage = 0;
			pageBean = societyDishesQueryService.queryPTProductList(context, shopId, productTypeId, currentPage, orderCondition);
			
			Message message = new Message();
			Bundle bundle = new Bundle();
			if (pageBean != null && pageBean.getList() != null) {
			
				// The product page travels in message.obj, and totalPage is updated here on the
				// worker thread before the message is sent.
				message.obj = pageBean.getList();
				totalPage = pageBean.getTotalPage();
				bundle.putString("result", "success");
			} else if (pageBean != null && pageBean.getList() == null) {
				bundle.putString("result", "error");
			}else {
				bundle.putString("result", "time_out");
			}
			message.setData(bundle);
			queryGoodsListHandle.sendMessage(message);
		}
	}

	/**
	 * 处理
	 */
	private Handler queryGoodsListHandle = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message message) {
			Bundle bundle = message.getData();
			String result = bundle.getString("result");
			// On success the new page replaces the list's contents after cart flags are applied,
			// and the empty view is attached so a zero-length page shows the no-result text.
			if (!StringUtil.isNull(result) && "success".equals(result)) { // 查询成功
				List<Product> list = (List<Product>) message.obj;
				if (goodsList == null) {
					goodsList = filterList(list);
				} else {
					goodsList.clear();
					goodsList.addAll(filterList(list));
				}
				loadStateView.stopLoad();
				goodsListView.setEmptyView(noResultTv);
				initListView();
			} else if (!StringUtil.isNull(result) && "error".equals(result)) { // 没有数据
				// "error" means the request returned no list. The rows shown are cleared, and the
				// adapter is notified only if it already exists.
				if (goodsList != null) {
					goodsList.clear();
					if (goodsAdapter != null) {
						goodsAdapter.notifyDataSetChanged();
					}
				}
				loadStateView.stopLoad();
				goodsListView.setEmptyView(noResultTv);
			} else{ // 请求出错
				loadStateView.showError();
				loadStateView.setOnLoadErrorRlOnClick(reload_tv_click_listener);
			}
			// Runs for every outcome, so the pull header always finishes and gets the current
			// paging state.
			mPullRefreshListView.onRefreshComplete(currentPage, totalPage);
		};
	};

	/**
	 * 加载更多
	 */
	private void loadMore() {
		AsyncTask<Void, Void, List<Product>> asyncTask = new AsyncTask<Void, Void, List<Product>>() {
			@SuppressWarnings("unchecked")
			@Override
			protected List<Product> doInBackground(Void... params) {
				List<Product> list = null;
				// The page is advanced before the network check. onPostExecute undoes the step
				// when no list comes back; for example, moving from page 2 to 3 and failing
				// returns it to 2.
				currentPage++;
				if (!ActivityUtil.checkNetWork(context)) {
					return list;
				} else {
					if (societyDishesQueryService == null) {
						societyDishesQueryService = new SocietyDishesQueryServiceImpl(context);
					}
					// pageBean is overwritten with each later page as well, using the same shop,
					// category and sort key as the first page.
					pageBean = societyDishesQueryService.queryPTProductList(context, shopId, productTypeId, currentPage, orderCondition);
					if (pageBean != null) {
						list = (List<Product>) pageBean.getList();
					}

				}
				return list;
			}

			@Override
			protected void onPostExecute(List<Product> result) {
				if (result == null) {
					currentPage--;
					mPullRefreshListView.onRefreshComplete(currentPage, totalPage);
				} else {
					// New rows get their cart flags set before they are appended to the adapter's
					// own list.
					result = filterList(result);
					goodsList.addAll(result);
					goodsAdapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete(currentPage, totalPage);
				}
				super.onPostExecute(result);
			}
		};
		asyncTask.execute();
	}

	private boolean ismPopupWindowShow() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			return true;
		}
		return false;
	}

	private void closePopupWindow() {
		closePopupWindowType();
	}

	private void closePopupWindowType() {
		if (ismPopupWindowShow()) {
			mPopupWindow.dismiss();
		}

	}

	private class GoodsAdapter extends BaseAdapter {

		/**
		 * This class name is the tag passed to downloadImage.doTask, and it is also the key that
		 * onDestroy uses to find this screen's cached image URLs.
		 */
		private final String sign = SocietyGoodsListActivity.class.getName();

		private Context context;
		private LayoutInflater layoutInflater;
		private List<Product> productList;

		public GoodsAdapter(Context context, List<Product> list) {
			this.productList = list;
			this.context = context;
			layoutInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return productList != null ? productList.size() : 0;
		}

		public Object getItem(int position) {
			return productList != null ? productList.get(position) : null;
		}

		public long getItemId(int position) {
			// The row id is the productId, unboxed from Integer to long; the position is used only
			// when there is no list.
			return productList != null ? productList.get(position).getProductId() : position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.adapter_goods_list, parent, false);

				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.adapter_goods_list_image);
				viewHolder.nameTv = (TextView) convertView.findViewById(R.id.adapter_goods_list_name);
				viewHolder.activityPriceTv = (TextView) convertView.findViewById(R.id.adapter_goods_list_activity_price);
				viewHolder.priceTv = (TextView) convertView.findViewById(R.id.adapter_goods_list_price);
				viewHolder.buyIv = (ImageView) convertView.findViewById(R.id.adapter_goods_list_buy_iv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Product product = productList.get(position);
			String url = ActivityUtil.changeImageUrlMendian(context, SocietyGoodsListActivity.class, product.getIndexPicture());
			// When the image view's tag already equals this URL followed by ",true", the
			// placeholder and download are skipped. Otherwise the placeholder is shown and a
			// download is queued, and doTask is then called on every bind.
			String tag = url + "," + true;
			if (!tag.equals(String.valueOf(viewHolder.imageView.getTag()))) {
				viewHolder.imageView.setImageResource(R.drawable.mendian_icon);
				CommonConstant.downloadImage.addTask(url, viewHolder.imageView);
			}
			CommonConstant.downloadImage.doTask(sign);

			// The view ids are used as tag keys: the product goes under the price id and the row
			// position under the buy-button id, so the shared listener can read both.
			viewHolder.buyIv.setTag(R.id.adapter_goods_list_price, product);
			viewHolder.buyIv.setTag(R.id.adapter_goods_list_buy_iv, position);
			viewHolder.buyIv.setOnClickListener(goodsImage_click_listener);

			viewHolder.nameTv.setText(product.getProductName());
			DecimalFormat decimalFormat = new DecimalFormat("0.00");
			// The activity price is used under the same rule as initShopCrd. When it applies, the
			// regular price appears struck through as 原价; otherwise the regular price fills the
			// main field and the struck line is hidden.
			if (product.getActivityPrice() != null && product.getActivityPrice() > 0
					&& DateUtil.isTimeInNow(product.getActivityStartTime(), product.getActivityStopTime())) {
				viewHolder.activityPriceTv.setText(decimalFormat.format(product.getActivityPrice()));
				viewHolder.priceTv.setText("原价: ¥" + decimalFormat.format(product.getPrice()));
				viewHolder.priceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				if (viewHolder.priceTv.getVisibility() == View.GONE) {
					viewHolder.priceTv.setVisibility(View.VISIBLE);
				}
			} else {
				viewHolder.activityPriceTv.setText(decimalFormat.format(product.getPrice()));
				if (viewHolder.priceTv.getVisibility() == View.VISIBLE) {
					viewHolder.priceTv.setVisibility(View.GONE);
				}
			}

			// The buy button shows its pressed image only when the cart flag is Boolean.TRUE;
			// false or null show the add-to-cart image.
			if (product.getIsOnclick() == Boolean.TRUE) {
				viewHolder.buyIv.setBackgroundResource(R.drawable.dishes_list_buy_press);
			} else {
				viewHolder.buyIv.setBackgroundResource(R.drawable.dishes_list_item_add_shopcat);
			}
			return convertView;
		}

		/**
		 * 加入购物车
		 */
		private View.OnClickListener goodsImage_click_listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Integer position = (Integer) v.getTag(R.id.adapter_goods_list_buy_iv);
				Product product = (Product) v.getTag(R.id.adapter_goods_list_price);
				if (product != null && position != null) {
					// The flag is read from goodsList at the stored position. FALSE adds the
					// product with quantity 1, TRUE deletes it by productId, and null does
					// neither. In every case the list is redrawn and the cart total is recomputed.
					Boolean flag = goodsList.get(position).getIsOnclick();
					if (flag == Boolean.FALSE) {
						goodsList.get(position).setIsOnclick(true);
						product.setProductNum(1);
						shopCarService.addToShopCar(product, "mendian", "list");
					} else if (flag == Boolean.TRUE) {
						goodsList.get(position).setIsOnclick(false);
						shopCarService.deleteShopCarDirect("mendian", String.valueOf(product.getProductId()));
					}
					goodsAdapter.notifyDataSetChanged();
					// 更新购物车
					initShopCrd();
				}
			}
		};

		/**
		 * Caches one row's child views so a recycled row skips the findViewById lookups.
		 */
		class ViewHolder {
			ImageView imageView;// 商品展示图
			TextView nameTv;// 商品名称
			TextView activityPriceTv;// 商品活动价
			TextView priceTv;// 商品原价
			ImageView buyIv;// 商品购买加
		}
	}

}
