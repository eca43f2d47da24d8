/*
 * Shows a paged list of vouchers, filtered by city, by district or area, and by a two-level
 * service category, with one drop-down popup for each filter. initPage picks the city either from
 * the housing info or from stored preferences, then starts three threads: the first voucher page,
 * the district tree and the category tree. Each worker thread writes shared fields and posts a
 * result string to a Handler, which updates the views on the UI thread. While the user browses the
 * popup, temp indices change; a right-column pick or row 0 commits them, and page one is reloaded.
 * loadMore appends later pages.
 */
package cn.welsavik.control.activity.societyContent;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.Area;
import cn.welsavik.pojo.Borough;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyType;
import cn.welsavik.pojo.VoucherItem;
import cn.welsavik.service.SocietyVoucherService;
import cn.welsavik.service.impl.SocietyCardQueryServiceImpl;
import cn.welsavik.service.impl.SocietyInfoQueryServiceImpl;
import cn.welsavik.service.impl.SocietyVoucherServiceIml;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.FooterLoadingLayout;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 
 * @ClassName: SocietyVoucherListActivity
 * @Description:代金券列表
 * 
 */
public class SocietyVoucherListActivity extends BaseActivity {

	/**
	 * 返回的layout
	 */
	private LinearLayout left_ll;
	/**
	 * 标题TextView
	 */
	private TextView title_tv;
	/**
	 * 顶部功能区
	 */
	private LinearLayout topFunctionLl;
	/**
	 * 全部区域的LinearLayout
	 */
	private LinearLayout wholeAreaLl;
	/**
	 * 全部下面状态的线
	 */
	private View wholeAreaLine;
	/**
	 * 全部箭头
	 */
	private ImageView wholeAreaRightSanjiao;
	/**
	 * 全部区域的TextView
	 */
	private TextView wholeAreal;
	/**
	 * 分类的LinearLayout
	 */
	private LinearLayout categoryLl;
	/**
	 * 分类下面状态的线
	 */
	private View categoryLine;
	/**
	 * 分类箭头
	 */
	private ImageView categoryRightSanjiao;
	/**
	 * 分类的TextView
	 */
	private TextView category;
	/**
	 * 上拉下拉区域
	 */
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * 获取ListView
	 */
	private ListView listView;
	/**
	 * 弹窗区域
	 */
	private PopupWindow popWindow;
	/**
	 * 加载状态视图
	 */
	private LoadStateView loadStateView;
	/**
	 * popUp里面左边和右边的list
	 */
	private ListView popLeftListView, popRightListView;
	/**
	 * 三角 作用：表现选中的效果
	 */
	private ImageView popSanjiao0, popSanjiao1, popSanjiao2;
	/**
	 * 为true时使用小区的城市信息
	 */
	private Boolean chooseIsHome = false;
	/**
	 * Pop的类型
	 */
	private PopType currentPopType;
	/**
	 * 当前分类的选择索引---------（分类，全部区域这些）
	 */
	private int categoryFatherIndex = 0, categorySonIndex = -1;
	/**
	 * Temp indices track the row highlighted while a popup is being browsed and become the
	 * committed indices only when a right-hand row is picked; a father index of 0 means the
	 * unrestricted first row, and a son index of -1 means no sub-row is chosen.
	 */
	private int tempCategoryFatherIndex = 0, tempCategorySonIndex = -1;
	/**
	 * Committed district choice; when the father index is non-zero the son index is at least 0,
	 * because a right-column pick sets both, and son 0 means the whole borough with no area
	 * filter.
	 */
	private int wholeAreaFatherIndex = 0, wholeAreadSonIndex = -1;
	private int tempWholeAreaFatherIndex = 0, tempWholeAreadSonIndex = -1;
	/**
	 * 当前页
	 */
	private int currentPage = 1;
	/**
	 * 总页数
	 */
	private int totalPage = 0;
	/**
	 * 省名称
	 */
	private String provinceName;
	/**
	 * 市名称
	 */
	private String cityName;
	/**
	 * 城市id
	 */
	private Integer cityId;
	/**
	 * 一级服务类型id
	 */
	private Integer typeFirstId;
	/**
	 * 二级服务类型id
	 */
	private Integer typeSecondId;
	/**
	 * 区县id
	 */
	private Integer boroughId;
	/**
	 *  区域id
	 */
	private Integer areaId;	
	/**
	 * 定位相关
	 */
	private Double myLat, myLng;	
	/**
	 * 代金券列表
	 */
	private List<VoucherItem> voucherList, tempList;	
	/**
	 * Rebuilt by initListView on every successful first-page load; loadMore calls
	 * notifyDataSetChanged on it, so a first page must have loaded before more pages can append.
	 */
	private VoucherAdapter adapter;
	/**
	 * Last page result, written from the first-page thread and from loadMore's background step;
	 * the UI side reads tempList and totalPage, which are copied out of it.
	 */
	private PageBean pageBean;

	/**
	 * This activity, used for preferences, service construction, inflation and toasts.
	 */
	private Context context;
	
	/**
	 * The three services are created lazily, the first time their runnables run on a worker
	 * thread.
	 */
	private SocietyCardQueryServiceImpl queryCategoryService;
	private SocietyInfoQueryServiceImpl queryBoroughService;
	private SocietyVoucherService service;
	
	/**
	 * 服务类型列表
	 */
	private List<SocietyType> categoryList;
	/**
	 * 区域列表
	 */
	private List<Borough> wholeAreaList;
	/**
	 * 左边全部区域Adapter
	 */
	private PopFatherAdapter wholeAreaFatherAdapter;
	/**
	 * 右边全部区域Adapter
	 */
	private PopSonAdapter wholeAreaSonAdapter;
	/**
	 * 左边服务类型Adapter
	 */
	private PopFatherAdapter categoryFatherAdapter;
	/**
	 * 右边子服务类型Adapter
	 */
	private PopSonAdapter categorySonAdapter;
	
	/**
	 * registerView must run before bindListener and initPage, because both use the view fields it
	 * fills; the ExitUtil registration is undone in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voucher_list);
		ExitUtil.getInstance().addActivity(this);
		this.context = SocietyVoucherListActivity.this;
		registerView();
		bindListener();
		initPage();
	}

	/**
	 * Evicts from the shared image memory cache each URL recorded for this activity, then
	 * unregisters it and finishes destruction.
	 */
	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(SocietyVoucherListActivity.this);
		List<String> urlList = CommonConstant.cacheImgUrlList.get(SocietyVoucherListActivity.class
				.getName());
		if (urlList != null && urlList.size() > 0) {
			
			for(int i = 0; i < urlList.size(); i++)
			{
				// Cache keys take the form "<full class name>-<url>", matching the class-name key
				// under which this activity's images are queued in VoucherAdapter.
				String url = SocietyVoucherListActivity.class.getName() + "-" + urlList.get(i);
				CommonConstant.downloadImage
				.deleteImageMemoryCache(url);
			}
		}
		// Only a request to the VM to collect garbage.
		System.gc();
		super.onDestroy();
	}

	/**
	 * @MethodName: registerView
	 * @Description: 注册UI组件
	 * @return void
	 */
	private void registerView() {
		// Every cast must match the widget type in activity_voucher_list, or findViewById results
		// throw ClassCastException here.
		left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("代金券");

		topFunctionLl = (LinearLayout) findViewById(R.id.voucher_list_top_ll);
		wholeAreaLl = (LinearLayout) findViewById(R.id.voucher_list_whole_area_ll);
		categoryLl = (LinearLayout) findViewById(R.id.voucher_list_category_ll);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.voucher_list_list);
		// The inner ListView of the pull-to-refresh wrapper; adapters and item clicks are set on
		// it, not on the wrapper.
		listView = pullToRefreshListView.getRefreshableView();

		wholeAreaLine = findViewById(R.id.voucher_wholearea_line);
		categoryLine = findViewById(R.id.voucher_category_line);

		categoryRightSanjiao = (ImageView) findViewById(R.id.voucher_category_right_sanjiao);
		wholeAreaRightSanjiao = (ImageView) findViewById(R.id.voucher_wholearea_right_sanjiao);

		wholeAreal = (TextView) findViewById(R.id.voucher_list_whole_area);
		category = (TextView) findViewById(R.id.voucher_list_category);
		
		loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
	}

	/**
	 * @MethodName: bindListener
	 * @Description: 绑定监听事件
	 * @return void
	 */

	private void bindListener() {
		// Popups for the two filter bars open only through these listeners, which first check that
		// the filter data has loaded.
		left_ll.setOnClickListener(backOnClickListener);
		wholeAreaLl.setOnClickListener(wholeAreaOnClickListener);
		categoryLl.setOnClickListener(categoryOnClickListener);
		// 设置上拉加载下拉刷新效果
		setListViewDownAndUpEffect();
		// 设置点击转向详细页面
		listView.setOnItemClickListener(listViewOnItemClickListener);
	}

	/**
	 * @MethodName: initPage
	 * @Description: 页面初始化
	 * @return void
	 */
	private void initPage() {		
		// Without extras, chooseIsHome keeps its false default; a missing key also reads as false
		// from the Bundle.
		if (SocietyVoucherListActivity.this.getIntent().getExtras() != null) {
			chooseIsHome = SocietyVoucherListActivity.this.getIntent()
					.getExtras()
					.getBoolean("chooseIsHome");
		}

		// Home mode takes the city and coordinates from the housing info; otherwise the city comes
		// from preferences, and myLat and myLng stay null unless positive values were stored.
		if (chooseIsHome) {
			initHousingCityId();
		}else {

			initCityId();
			initLocationInfo();
		}
		// initPop must come before any showPop, because it builds popWindow and the two pop list
		// views.
		initPop();
		// The borough and category queries read provinceName and cityName, so the city setup above
		// must finish before they start.
		startThread();
		new Thread(queryBoroughRunnable).start();
		new Thread(queryCategoryRunable).start();

		// With nothing committed (index 0), the first real row, index 1, is highlighted by
		// default, since row 0 is the unrestricted entry.
		tempWholeAreaFatherIndex = wholeAreaFatherIndex == 0 ? 1
				: wholeAreaFatherIndex;
		tempCategoryFatherIndex = categoryFatherIndex == 0 ? 1
				: categoryFatherIndex;
	}

	/**
	 * @MethodName: initLocationInfo
	 * @Description: 初始化定位相关信息
	 * @return void
	 */
	private void initLocationInfo() {
		// Reads the last located coordinates; each stays null unless its stored text is non-empty
		// and parses to a value above zero.
		SharedPreferences preferences = context.getSharedPreferences(
				"location_title",
				Context.MODE_PRIVATE);
		String latStr = preferences.getString(
				"location_lat", "").trim();
		String lngStr = preferences.getString(
				"location_lng", "").trim();
		// Double.parseDouble throws NumberFormatException for text that is not a number, so the
		// stored values must be numeric strings.
		if (!StringUtil.isNull(latStr) && Double.parseDouble(latStr) > 0) {
			myLat = Double.parseDouble(latStr);
		}
		if (!StringUtil.isNull(lngStr) && Double.parseDouble(lngStr) > 0) {
			myLng = Double.parseDouble(lngStr);
		}
	}

	/**
	 * 开启线程时 先判断是否有网络，无网显示无网界面 有网则开启线程
	 */
	private void startThread() {

		// With no network the voucher thread is not started; the no-network view offers a retry
		// that calls this method again.
		if (ActivityUtil.checkNetWork(context)) {

			loadStateView.startLoad();
			// The loading indicator stays up until queryVoucherHandler calls stopLoad.
			new Thread(queryVoucherRunable).start();
		} else {
			// Clearing the adapter stops stale rows from showing behind the no-network view.
			listView.setAdapter(null);
			showNoInternet();
		}
	}

	/**
	 * 显示无网界面
	 */
	private void showNoInternet(){
		// The retry tap calls startThread again, which repeats the network check.
		loadStateView.showNoIntent();
		loadStateView.setOnNoIntentRefresh(reload_tv_click_listener);
	}

	/**
	 * 重新加载
	 */
	private View.OnClickListener reload_tv_click_listener = new View.OnClickListener() {
		// Shared by the no-network view and the error view; either one reloads page one with the
		// current filters.
		@Override
		public void onClick(View v) {
			startThread();			
		}
	};
	/**
	 * 界面出现各种问题 此回调
	 */
	private void showNoIntent() {

		// Shows the error state, which is reached on a timeout or an unknown result, and hooks up
		// the same retry listener.
		loadStateView.showError();
		loadStateView.setOnLoadErrorRlOnClick(reload_tv_click_listener);
	}

	/**
	 * 界面无任何代金券信息 此回调
	 */
	private void showNoresult(){

		// Shown when the server returned a page object whose list is null.
		loadStateView.showNoResultTwo();
		loadStateView.setNoResultTwoText("抱歉，当前并没有代金券的信息");
	}

	/**
	 * @MethodName: initListView
	 * @Description: 初始化ListView
	 * @return void
	 */
	private void initListView() {
		// The adapter holds voucherList itself, so items that loadMore adds to that list appear
		// after notifyDataSetChanged.
		adapter = new VoucherAdapter(voucherList);
		listView.setAdapter(adapter);
	}

	/**
	 * @MethodName: initPop 
	 * @Description: 初始化弹窗
	 * @return void
	 */

	private void initPop() {

		// A single popup view serves both filters; showPop swaps the adapters of its two lists to
		// match the filter being opened.
		View mPopupView = this.getLayoutInflater().inflate(
				R.layout.activity_bussiness_popupwindow, null);
		popLeftListView = (ListView) mPopupView
				.findViewById(R.id.business_left_listview);
		popRightListView = (ListView) mPopupView
				.findViewById(R.id.business_right_listview);
		popSanjiao0 = (ImageView) mPopupView
				.findViewById(R.id.society_bussiness_sanjiao1);
		popSanjiao1 = (ImageView) mPopupView
				.findViewById(R.id.society_bussiness_sanjiao2);
		popSanjiao2 = (ImageView) mPopupView
				.findViewById(R.id.society_bussiness_sanjiao3);
		mPopupView.setPadding(ActivityUtil.dip2px(context, 10),
				ActivityUtil.dip2px(context, 3),
				ActivityUtil.dip2px(context, 10),
				ActivityUtil.dip2px(context, 10));

		// -1 is MATCH_PARENT for width and height, so the half-black background fills the screen
		// below the anchor bar.
		popWindow = new PopupWindow(mPopupView, -1, -1, false);
		popWindow.setBackgroundDrawable(getResources().getDrawable(
				R.color.public_half_black));
		popWindow.setOutsideTouchable(false);
		// Focusable so the popup takes key events, such as back, which dismisses it.
		popWindow.setFocusable(true);

		// Resets the arrows and underlines and rewrites the label of the open filter from the
		// committed indices, not the temp ones, so browsing without picking leaves the label
		// unchanged.
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

				categoryRightSanjiao
						.setBackgroundResource(R.drawable.activity_society_business_icon_pressdown);
				wholeAreaRightSanjiao
						.setBackgroundResource(R.drawable.activity_society_business_icon_pressdown);
				categoryLine.setVisibility(View.INVISIBLE);
				wholeAreaLine.setVisibility(View.INVISIBLE);

				// Example: with father 2 and son 0 the label shows borough 2's name; with father 2
				// and son 3 it shows the name of that borough's area 3.
				if (currentPopType == PopType.WHOLER_ARE) {
					if(wholeAreaFatherIndex==0){
						Borough borough = wholeAreaList.get(wholeAreaFatherIndex);
						wholeAreal.setText(borough.getBorougName());
					}else{
						if(wholeAreadSonIndex==0){
							Borough borough = wholeAreaList.get(wholeAreaFatherIndex);
							wholeAreal.setText(borough.getBorougName());
						}else{
							Borough borough = wholeAreaList.get(wholeAreaFatherIndex);
							Area area = (Area) borough.getAreas().get(wholeAreadSonIndex);
							wholeAreal.setText(area.getName());
						}
					}
				} else {
					// Category father 0 shows a fixed unrestricted text rather than the name of
					// row 0.
					if(categoryFatherIndex==0){
						category.setText("不限");
					}else{
						if(categorySonIndex==0){
							SocietyType SocietyService = categoryList.get(categoryFatherIndex);						
							category.setText(SocietyService.getClientName());
						}else{							
							SocietyType SocietyService = categoryList.get(categoryFatherIndex);
							SocietyType SocietyServiceson = (SocietyType) SocietyService.getChildren().get(categorySonIndex);
							category.setText(SocietyServiceson.getClientName());
						}
					}	
				}
			}
		});

		// 监听全部区域 左边列表
		popLeftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {		

				// The left list always holds a PopFatherAdapter, set in showPop.
				PopFatherAdapter adapter = (PopFatherAdapter) parent.getAdapter();

				if (currentPopType == PopType.WHOLER_ARE) {
					// Row 0 means the whole city: the district filter is cleared, committed at
					// once and reloaded; the temp father returns to 1 so the next opening
					// highlights the first real borough.
					if (position == 0) {
						// 全部 :那么与区域无关

						wholeAreaFatherIndex = 0;
						tempWholeAreaFatherIndex = 1;

						tempWholeAreadSonIndex = wholeAreadSonIndex = -1;

						boroughId = null;
						areaId = null;

						popWindow.dismiss();
						startThread();

					} else {

						// Any other row only moves the temp highlight and refills the right
						// column, and nothing is committed; dismissing now leaves the filters and
						// the label as they were.
						tempWholeAreaFatherIndex = position;
						tempWholeAreadSonIndex = -1;

						// 父条目更新
						wholeAreaFatherAdapter.update();

						// 子条目更新
						Borough borough = (Borough) adapter.getItem(position);
						// update sets isUpdate, so the son adapter highlights
						// tempWholeAreadSonIndex, which is -1 here, so no row is highlighted.
						wholeAreaSonAdapter.update(borough.getAreas());
					}
				} else {

					// Row 0 clears both category ids and reloads, the same way as the district
					// branch.
					if (position == 0) {
						// 不限 ：那么与分类无关

						categoryFatherIndex = 0;
						tempCategoryFatherIndex = 1;

						tempCategorySonIndex = categorySonIndex = -1;

						typeFirstId = null;

						typeSecondId = null;

						categorySonIndex = -1;

						popWindow.dismiss();
						startThread();

					} else {

						// Only browses: the temp father changes and the sub-category column is
						// refilled from that type's children.
						tempCategoryFatherIndex = position;
						tempCategorySonIndex = -1;

						// 父条目项更新
						categoryFatherAdapter.update();
						// 子条目项更新 ======数据交给adapter去完成

						SocietyType SocietyService = (SocietyType) adapter
								.getItem(position);
						categorySonAdapter.update(SocietyService.getChildren());

					}
				}
			}

		});
		// 监听全部区域 右边列表
		popRightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// A right-column pick commits the browsed father together with the chosen son, so
				// the filter ids always come from one consistent father.
				PopSonAdapter adapter = (PopSonAdapter) parent.getAdapter();

				if (currentPopType == PopType.WHOLER_ARE) {
					wholeAreadSonIndex = position;
					wholeAreaFatherIndex = tempWholeAreaFatherIndex;
					Borough borough = wholeAreaList.get(wholeAreaFatherIndex);

					boroughId = borough.getBoroughId();
					// Son row 0 keeps the borough filter and drops the area filter; for example,
					// with temp father 3 and row 0, boroughId is borough 3's id and areaId is
					// null.
					if (position == 0) {
						areaId = null;
					} else {
						Area area = (Area) adapter.getItem(position);
						areaId = area.getId();
					}

					popWindow.dismiss();

					startThread();

				} else {

					// Same commit for categories: typeFirstId comes from the father row, and
					// typeSecondId is null when son row 0 is picked.
					categorySonIndex = position;
					categoryFatherIndex = tempCategoryFatherIndex;
					SocietyType SocietyType = categoryList.get(categoryFatherIndex);

					typeFirstId = SocietyType.getId();
					if (position == 0) {

						typeSecondId = null;
					} else {
						SocietyType SocietyTypeson = (SocietyType) adapter.getItem(position);
						typeSecondId = SocietyTypeson.getId();

					}
					// The popup is dismissed before reloading, so onDismiss writes the label from
					// the newly committed indices.
					popWindow.dismiss();
					startThread();

				}
			}

		});

	}

	/**
	 * @MethodName: showPop
	 * @Description: 显示弹窗
	 * @param type
	 *            弹窗类型
	 * @return void
	 */

	private void showPop(PopType type) {

		// Set first, because onDismiss and both item listeners branch on it.
		currentPopType = type;
		if (type == PopType.WHOLER_ARE) {
			// More than one row is required, because with nothing committed the right column is
			// filled from row 1.
			if (wholeAreaList != null && wholeAreaList.size() > 1) {
				wholeAreaLine.setVisibility(View.VISIBLE);
				categoryLine.setVisibility(View.INVISIBLE);

				categoryRightSanjiao
						.setBackgroundResource(R.drawable.activity_society_business_icon_pressdown);
				wholeAreaRightSanjiao
						.setBackgroundResource(R.drawable.activity_society_business_icon_pressdown);
				// After these four calls, the district arrow points up and the category arrow
				// points down.
				wholeAreaRightSanjiao
						.setBackgroundResource(R.drawable.activity_society_business_icon_pressup);
				categoryRightSanjiao
						.setBackgroundResource(R.drawable.activity_society_business_icon_pressdown);
				popSanjiao0.setVisibility(View.VISIBLE);
				popSanjiao1.setVisibility(View.INVISIBLE);
				popSanjiao2.setVisibility(View.INVISIBLE);
				// 设置数据
				tempWholeAreaFatherIndex = wholeAreaFatherIndex == 0 ? 1
						: wholeAreaFatherIndex;
				// Fresh adapters start with isUpdate false, so they highlight the committed
				// indices until the first left-column click.
				wholeAreaFatherAdapter = new PopFatherAdapter(wholeAreaList,
						PopType.WHOLER_ARE);
				popLeftListView.setAdapter(wholeAreaFatherAdapter);
				// With nothing committed, the right column shows row 1's areas to match the
				// default highlight on row 1.
				if (wholeAreaFatherIndex == 0) {
					wholeAreaSonAdapter = new PopSonAdapter(wholeAreaList
							.get(1).getAreas(), PopType.WHOLER_ARE);
				} else {
					wholeAreaSonAdapter = new PopSonAdapter(wholeAreaList.get(
							wholeAreaFatherIndex).getAreas(), PopType.WHOLER_ARE);
				}
				popRightListView.setAdapter(wholeAreaSonAdapter);
				popWindow.showAsDropDown(wholeAreaLl);

			}

		} else {
			// Same guard as for districts: categoryList.get(1) below needs at least two rows.
			if (categoryList != null && categoryList.size() > 1) {
				wholeAreaLine.setVisibility(View.INVISIBLE);
				categoryLine.setVisibility(View.VISIBLE);

				categoryRightSanjiao
						.setBackgroundResource(R.drawable.activity_society_business_icon_pressup);

				wholeAreaRightSanjiao
						.setBackgroundResource(R.drawable.activity_society_business_icon_pressdown);
				popSanjiao0.setVisibility(View.INVISIBLE);
				popSanjiao1.setVisibility(View.INVISIBLE);
				popSanjiao2.setVisibility(View.VISIBLE);

				// 设置数据
				tempCategoryFatherIndex = categoryFatherIndex == 0 ? 1
						: categoryFatherIndex;
				categoryFatherAdapter = new PopFatherAdapter(categoryList,
						PopType.CATEGORY);
				popLeftListView.setAdapter(categoryFatherAdapter);
				if (categoryFatherIndex == 0) {
					categorySonAdapter = new PopSonAdapter(categoryList.get(1)
							.getChildren(), PopType.CATEGORY);
				} else {
					categorySonAdapter = new PopSonAdapter(categoryList.get(
							categoryFatherIndex).getChildren(), PopType.CATEGORY);
				}
				popRightListView.setAdapter(categorySonAdapter);
				popWindow.showAsDropDown(categoryLl);
			}
		}		
	}

	/**
	 * @MethodName: initCityId
	 * @Description: 初始化城市信息 
	 * @return void
	 */

	private void initCityId() {
		// A switched city stored under "switch_title" takes precedence over the located city
		// whenever its province name is not empty.
		SharedPreferences locationPreferences = context
				.getSharedPreferences(
						"location_title",
						Context.MODE_PRIVATE);
		String locationProvinceName = locationPreferences
				.getString("location_privince", "");//注意这里得到的是全称
		String locationCityName = locationPreferences.getString(
				"location_city", "");//注意这里得到的是全称
		// With the default "-1", a missing key gives cityId -1 rather than null; Integer.parseInt
		// throws on text that is not a number.
		String locationCityIdStr = locationPreferences.getString(
				"location_city_id", "-1");
		Integer locationCityId = null;
		if (!StringUtil.isNull(locationCityIdStr)) {
			locationCityId = Integer.parseInt(locationCityIdStr);
		}

		SharedPreferences switchPreferences = context
				.getSharedPreferences(
						"switch_title",
						Context.MODE_PRIVATE);

		String switchProvinceName = switchPreferences.getString("switch_province_name", "");
		String switchCityName = switchPreferences.getString("switch_city_name", "");
		String switchCityIdStr = switchPreferences.getString("switch_city_id", "-1");
		Integer switchCityId = null;
		if (!StringUtil.isNull(switchCityIdStr)) {
			switchCityId = Integer.parseInt(switchCityIdStr);
		}
		//因为加了切换城市，所以这里做了以下的一个判断条件判断取哪个地址
		if(!StringUtil.isNull(switchProvinceName)){
			provinceName = switchProvinceName;
			cityName = switchCityName;
			cityId = switchCityId;
		}else{
			provinceName = locationProvinceName;
			cityName = locationCityName;
			cityId = locationCityId;
		}
		//以下是去除省/市/
		if (provinceName!=null && (provinceName.endsWith("省") || provinceName.endsWith("市"))) {
			provinceName = "" + provinceName.subSequence(0, provinceName.length() - 1);
		}		
		// City names lose only a trailing "市".
		if (cityName!=null && cityName.endsWith("市")) {
			cityName = cityName
					.subSequence(0, cityName.length() - 1) + "";
		}
	}

	/**
	 * @MethodName: initHousingCityId
	 * @Description: 初始化小区的城市信息
	 * @return void
	 */
	private void initHousingCityId() {
		// Without housing info, the city fields and coordinates stay null and every query runs
		// with those nulls.
		if (CommonConstant.HOUSING_INFO != null) {

			provinceName = CommonConstant.HOUSING_INFO.getProvinceName();
			cityName = CommonConstant.HOUSING_INFO
					.getCityName();
			cityId = CommonConstant.HOUSING_INFO.getCityId();

			myLat = CommonConstant.HOUSING_INFO.getLat();
			myLng = CommonConstant.HOUSING_INFO.getLng();
			
			//以下是去除省/市/
			if (provinceName!=null && (provinceName.endsWith("省") || provinceName.endsWith("市"))) {
				provinceName = "" + provinceName.subSequence(0, provinceName.length() - 1);
			}		
			if (cityName!=null && cityName.endsWith("市")) {
				cityName = cityName
						.subSequence(0, cityName.length() - 1) + "";
			}
		}
	}

	/**
	 * 开启线程查询代金券列表第一页
	 */
	private Runnable queryVoucherRunable = new Runnable() {
		// Always loads page 1 and resets currentPage, so any filter change or retry restarts
		// paging; the filter fields are read when the thread runs.
		@Override
		public void run() {

			if (service == null) {
				service = new SocietyVoucherServiceIml(context);
			}
			currentPage = 1;
			pageBean = service.queryVoucherList(context, currentPage, cityId, boroughId, areaId, myLat, myLng, typeFirstId, typeSecondId);

			Message message = new Message();
			Bundle bundle = new Bundle();
			// A non-empty list gives "success", a null list gives "error", and a null page gives
			// "timeout"; a page with an empty list sets no result, and the handler treats that
			// like a timeout.
			if (pageBean != null && pageBean.getList()!= null && pageBean.getList().size() > 0) {
				totalPage = pageBean.getTotalPage();
				tempList = pageBean.getList();
				bundle.putString("result", "success");

			}else if(pageBean!=null && pageBean.getList()==null) {
				bundle.putString("result", "error");
			}else if(pageBean==null){
				bundle.putString("result", "timeout");
			}
			message.setData(bundle);
			// The Handler was created on the main thread with the activity, so handleMessage runs
			// there and may touch views.
			queryVoucherHandler.sendMessage(message);
		}
	};

	private Handler queryVoucherHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The footer gets the page counters so it can tell whether more pages remain.
			pullToRefreshListView.onRefreshComplete(currentPage, totalPage);
			loadStateView.stopLoad();

			String reuslt = msg.getData().getString("result");
			if ("success".equals(reuslt)) {

				// The first success adopts tempList as voucherList; later successes refill the
				// existing list in place.
				if (voucherList == null) {
					voucherList = tempList;

				} else {
					voucherList.clear();
					voucherList.addAll(tempList);
				}

				initListView();
			}else if("error".equals(reuslt)){
				listView.setAdapter(null);
				showNoresult();	
			} else {
				listView.setAdapter(null);
				showNoIntent();
				

			}
		}
	};


	/**
	 * 开启线程获取 全部区域数据
	 */
	private Runnable queryBoroughRunnable = new Runnable() {
		@Override
		public void run() {
			if (queryBoroughService == null) {
				queryBoroughService = new SocietyInfoQueryServiceImpl(context);
			}
			// Returns the borough tree for the current province and city names; when the popup
			// opens, row 0 acts as the whole-city entry.
			wholeAreaList = queryBoroughService
					.queryBroughAndAreaByProvinceCity(provinceName, cityName);
			Message message = new Message();
			Bundle bundle = new Bundle();
			if (wholeAreaList != null && wholeAreaList.size() > 0) {

				bundle.putString("result", "success");
			} else {
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			queryBoroughHandler.sendMessage(message);
		}
	};

	private Handler queryBoroughHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			String result = msg.getData().getString("result");
			// On failure the query starts again at once and repeats until a non-empty list comes
			// back; while the list is null, tapping the filter shows a please-wait toast.
			if (!"success".equals(result)) {

				new Thread(queryBoroughRunnable).start();
			}
		}

	};

	/**
	 * 开启线程获取服务类型数据
	 */
	private Runnable queryCategoryRunable = new Runnable() {
		@Override
		public void run() {
			if (queryCategoryService == null) {
				queryCategoryService = new SocietyCardQueryServiceImpl(context);
			}

			Message message = new Message();
			Bundle bundle = new Bundle();

			// Row 0 of the returned list is used as the unrestricted entry, and each type's
			// children fill the right column.
			categoryList = queryCategoryService.queryClassificationServiceType();
			if (categoryList != null && categoryList.size() > 0) {

				bundle.putString("result", "success");

			} 
			else {
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			queryCategoryHandler.sendMessage(message);

		}
	};

	private Handler queryCategoryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			String result = msg.getData().getString("result");
			// Same immediate retry as for boroughs, repeating until a non-empty category list
			// arrives.
			if (!"success".equals(result)) {

				new Thread(queryCategoryRunable).start();

			}
		}
	};

	/**
	 * 返回
	 */

	private View.OnClickListener backOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			SocietyVoucherListActivity.this.onBackPressed();
		}
	};
	/**
	 * 点击转入详情页面
	 */
	private AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			try{

				// The end time must be in "yyyy-MM-dd HH:mm:ss" form; a parse failure is caught
				// below, and the click then does nothing.
				VoucherItem voucherItem = (VoucherItem) parent.getAdapter()
						.getItem(position);

				String endTimeStr = voucherItem.getVsEndTime();
				SimpleDateFormat endTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date endDate = endTimeFormat.parse(endTimeStr);
				Date currentDate = new Date(System.currentTimeMillis());

				// Days left as a fraction: an end 36 hours ahead gives 1.5 and opens the detail;
				// an end 12 hours past gives -0.5 and shows the expired toast.
				double leftDay = (endDate.getTime() - currentDate.getTime()) / (1000 * 3600 * 24.0);
				int i = (int) Math.abs(leftDay);			
				
				//如果代金券没有过期 的话 就进入代金券详情
				if(leftDay>=0){

					Intent intent = new Intent(SocietyVoucherListActivity.this, SocietyVoucherDetailActivity.class);
					// The detail activity receives only the voucher id under the key "voucherId".
					intent.putExtra("voucherId", voucherItem.getVsId());
					SocietyVoucherListActivity.this.startActivity(intent);

				}else{

					ToastUtil.showToast(context, "抱歉，已过期，不能查看代金券详情", Toast.LENGTH_LONG);
				}

			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * 跳转登录页面
	 */
	private View.OnClickListener noLogin_btn_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the login screen through ActivityUtil.
			ActivityUtil.showLoginActivity(context);
		}
	};

	/**
	 * 点击全部区域
	 */
	private View.OnClickListener wholeAreaOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Null means the borough query is still running or retrying; the network check only
			// chooses which toast to show.
			if (wholeAreaList == null) {

				if (ActivityUtil.checkNetWork(context)) {

					ToastUtil.showToast(context, "正在加载数据请稍后",
							Toast.LENGTH_LONG);
				} else {
					ToastUtil.showToast(context, "请联网后重试",
							Toast.LENGTH_LONG);
				}

			} else if (wholeAreaList != null && wholeAreaList.size() == 1) {
				ToastUtil.showToast(context, "抱歉你的城市里没有数据，请切换城市试试",
						Toast.LENGTH_LONG);
			} else {

				showPop(PopType.WHOLER_ARE);
			}
		}

	};

	/**
	 * 点击分类
	 */
	private View.OnClickListener categoryOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 如果数据没有加载完成
			if (categoryList == null) {

				if (ActivityUtil.checkNetWork(context)) {
					ToastUtil.showToast(context, "正在加载数据请稍后",
							Toast.LENGTH_LONG);
				} else {
					ToastUtil.showToast(context, "请联网后重试",
							Toast.LENGTH_LONG);
				}
			} else if (categoryList != null && categoryList.size() == 1) {
				ToastUtil.showToast(context, "抱歉你的城市里没有数据，请切换城市试试",
						Toast.LENGTH_LONG);

			} else {

				showPop(PopType.CATEGORY);
			}
		}
	};

	/**
	 * @ClassName: PopType
	 * @Description:Pop的类型
	 * 
	 */
	public enum PopType {
		/**
		 * Tells the shared popup, its listeners and both adapters which filter is currently shown.
		 */
		WHOLER_ARE, CATEGORY;
	}

	public enum PopLeve {
		ONE, TWO;
	}

	/**
	 * @ClassName: PopFatherAdapter
	 * @Description:弹窗类型里面左边对应的内容
	 * 
	 */

	class PopFatherAdapter extends BaseAdapter {

		/**
		 * Holds Borough objects for WHOLER_ARE and SocietyType objects for CATEGORY, and getView
		 * casts according to popType.
		 */
		private List list;

		private PopType popType;

		/**
		 * False highlights the committed father; true, after the first left-column click,
		 * highlights the temp father instead.
		 */
		private boolean isUpdate = false;

		public PopFatherAdapter(List list, PopType popType) {
			this.list = list;
			this.popType = popType;
		}

		/**
		 * Rebinds the visible rows so the highlight moves to the new temp father.
		 */
		public void update() {
			isUpdate = true;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null or empty list counts as no rows.
			return list != null && list.size() > 0 ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list != null && list.size() > 0 ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return list != null && list.size() > 0 ? position : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;

			// Holder pattern: a new row is inflated only when no recycled view is offered, and
			// every field is set again on each bind.
			if (convertView == null) {

				convertView = LayoutInflater.from(context).inflate(
						R.layout.adapter_business_new_popup_item, null);
				viewHolder = new ViewHolder();
				viewHolder.itemName = (TextView) convertView
						.findViewById(R.id.adapter_business_new_popup_tv);
				viewHolder.view = convertView
						.findViewById(R.id.adapter_business_new_popup_view);
				viewHolder.rightSanjiao = (ImageView) convertView
						.findViewById(R.id.society_business_right_click_icon_iv);

				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (popType == PopType.WHOLER_ARE) {

				Borough borough = (Borough) list.get(position);
				viewHolder.itemName.setText(borough.getBorougName());

				// 设置选中状态
				int selectIndex;
				// The default highlight is never row 0, because a committed 0 maps to 1.
				if (!isUpdate) {
					selectIndex = wholeAreaFatherIndex == 0 ? 1
							: wholeAreaFatherIndex;
				} else {
					selectIndex = tempWholeAreaFatherIndex;
				}

				// The highlighted row gets the marker and the light pressed colour; row 0 never
				// shows the right arrow; other rows show the arrow on white.
				if (position == selectIndex) {
					viewHolder.view.setVisibility(View.VISIBLE);
					viewHolder.rightSanjiao.setVisibility(View.INVISIBLE);
					convertView
							.setBackgroundColor(getResources()
									.getColor(
											R.color.activity_society_bussiness_list_alert_press_qian));
				} else if (position == 0) {
					viewHolder.view.setVisibility(View.INVISIBLE);
					viewHolder.rightSanjiao.setVisibility(View.INVISIBLE);
					convertView.setBackgroundColor(getResources().getColor(
							R.color.public_white));
				} else {
					viewHolder.view.setVisibility(View.INVISIBLE);
					viewHolder.rightSanjiao.setVisibility(View.VISIBLE);
					convertView.setBackgroundColor(getResources().getColor(
							R.color.public_white));
				}

			} else {

				// 正常数据
				SocietyType SocietyService = (SocietyType) list.get(position);
				viewHolder.itemName.setText(SocietyService.getClientName());

				// 设置选中状态
				int selectIndex;
				// Same rule as for districts: a committed 0 maps to row 1.
				if (!isUpdate) {
					selectIndex = categoryFatherIndex == 0 ? 1
							: categoryFatherIndex;
				} else {
					selectIndex = tempCategoryFatherIndex;
				}

				if (position == selectIndex) {
					viewHolder.view.setVisibility(View.VISIBLE);
					viewHolder.rightSanjiao.setVisibility(View.INVISIBLE);
					convertView
							.setBackgroundColor(getResources()
									.getColor(
											R.color.activity_society_bussiness_list_alert_press_qian));
				} else if (position == 0) {
					// 如果是不限
					viewHolder.view.setVisibility(View.INVISIBLE);
					viewHolder.rightSanjiao.setVisibility(View.INVISIBLE);
					convertView.setBackgroundColor(getResources().getColor(
							R.color.public_white));
				} else {
					viewHolder.view.setVisibility(View.INVISIBLE);
					viewHolder.rightSanjiao.setVisibility(View.VISIBLE);
					convertView.setBackgroundColor(getResources().getColor(
							R.color.public_white));
				}
			}

			return convertView;
		}

		class ViewHolder {
			private TextView itemName;
			private View view;
			private ImageView rightSanjiao;
		}

	}

	/**
	 * @ClassName: PopSonAdapter
	 * @Description:弹窗类型里面右边对应的内容
	 * 
	 */
	class PopSonAdapter extends BaseAdapter {

		private List list;

		private PopType popType;

		private boolean isUpdate = false;

		/**
		 * Lists the sub-items of one father row: Area objects for districts, child SocietyType
		 * objects for categories.
		 */
		public PopSonAdapter(List list, PopType popType) {
			this.list = list;
			this.popType = popType;
		}

		/**
		 * Swaps in the children of the newly browsed father and switches the highlight to the temp
		 * son index.
		 */
		public void update(List list) {
			isUpdate = true;
			this.list = list;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list != null && list.size() > 0 ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list != null && list.size() > 0 ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return list != null && list.size() > 0 ? position : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			if (convertView == null) {

				convertView = LayoutInflater.from(context).inflate(
						R.layout.adapter_business_new_popup_item, null);
				viewHolder = new ViewHolder();
				viewHolder.itemName = (TextView) convertView
						.findViewById(R.id.adapter_business_new_popup_tv);
				viewHolder.view = convertView
						.findViewById(R.id.adapter_business_new_popup_view);
				viewHolder.rightSanjiao = (ImageView) convertView
						.findViewById(R.id.society_business_right_click_icon_iv);

				convertView.setTag(viewHolder);
			} else {

				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Both indicators are hidden on every bind, because recycled rows may carry them; only
			// the background colour marks the selection here.
			viewHolder.view.setVisibility(View.INVISIBLE);
			viewHolder.rightSanjiao.setVisibility(View.INVISIBLE);
			

			if (popType == PopType.WHOLER_ARE) {

				// 正常数据
				Area area = (Area) list.get(position);
				viewHolder.itemName.setText(area.getName());

				// 设置选中状态
				int selextIndex;
				// A committed son index of -1 matches no row, so every row gets the light colour
				// and the picked row gets the dark one.
				if (!isUpdate) {
					selextIndex = wholeAreadSonIndex;
				} else {
					selextIndex = tempWholeAreadSonIndex;
				}
				if (position == selextIndex) {
					convertView
							.setBackgroundColor(getResources()
									.getColor(
											R.color.activity_society_bussiness_list_alert_press_shen));
				} else {
					convertView
							.setBackgroundColor(getResources()
									.getColor(
											R.color.activity_society_bussiness_list_alert_press_qian));
				}

			} else {

				// 正常数据
				SocietyType SocietyService = (SocietyType) list.get(position);
				viewHolder.itemName.setText(SocietyService.getClientName());

				// 设置选中状态
				int selextIndex;
				if (!isUpdate) {
					selextIndex = categorySonIndex;
				} else {
					selextIndex = tempCategorySonIndex;
				}
				if (position == selextIndex) {

					convertView
							.setBackgroundColor(getResources()
									.getColor(
											R.color.activity_society_bussiness_list_alert_press_shen));
				} else {

					convertView
							.setBackgroundColor(getResources()
									.getColor(
											R.color.activity_society_bussiness_list_alert_press_qian));
				}
			}

			return convertView;
		}



		class ViewHolder {
			private TextView itemName;
			private View view;
			private ImageView rightSanjiao;
		}

	}

	/**
	 * 此方法用于取数组中选出的Number个最大的数
	 * 注意：arr数组中的值也是会改变的
	 * @param number
	 * @param arr
	 * @return 最大的number个数，数组为空或长度不足时返回null
	 */
	public double[] getIndefiniteMaxNumFromArr(int number, double[] arr) {


		// Sorts arr ascending in place and copies its top values from the end; for example, number
		// 2 and {5, 20, 10} give {20, 10}, and number 0 gives an empty array.
		if(arr != null && arr.length >= number)
		{
			double[] returnArr = new double[number];
			Arrays.sort(arr);
			for (int i = 0; i < returnArr.length; i++) {
				returnArr[i] = arr[arr.length - i - 1];
			}
			return returnArr;
		}
		else 
		{
			return null;
		}

	}
	/**
	 * 此方法用于取数组中的最大值
	 * @param args
	 * @return 最大值
	 */
	public double getMaxNum(double[] args) {
		// Needs at least one element; returns the first largest value, so {3, 8, 8} gives 8.
		int max = 0;
		for (int i = 0; i < args.length; i++) {
			if (args[i] > args[max]) {
				max = i;
			}
		}
		return args[max];
	}
	/**
	 * Binds one voucher per row: face value, largest gift, price, stock, shop, validity dates and
	 * an expiry badge.
	 */
	class VoucherAdapter extends BaseAdapter {
		/**
		 * The voucherList instance itself, so appends from loadMore are shown after
		 * notifyDataSetChanged.
		 */
		private List list;

		public VoucherAdapter(List list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list != null && list.size() > 0 ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list != null && list.size() > 0 ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return list != null && list.size() > 0 ? position : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.adapter_voucher, null);
				viewHolder = new ViewHolder();
				viewHolder.leftDayRl = (RelativeLayout) convertView.findViewById(R.id.adapter_voucher_left_day_rl);
				viewHolder.adapter_voucher_image = (ImageView) convertView
						.findViewById(R.id.adapter_voucher_image);
				viewHolder.leftDay = (TextView) convertView.findViewById(R.id.adapter_voucher_left_day);
				viewHolder.voucherValue = (TextView) convertView.findViewById(R.id.adapter_voucher_value);
				viewHolder.giveVoucherValue = (TextView) convertView.findViewById(R.id.adapter_voucher_give_value);
				viewHolder.giveVoucherLl = (LinearLayout) convertView.findViewById(R.id.adapter_voucher_give_ll);
				viewHolder.shopName = (TextView) convertView
						.findViewById(R.id.adapter_voucher_shop_name);
				viewHolder.voucherName = (TextView) convertView
						.findViewById(R.id.adapter_voucher_name);
				viewHolder.voucherPrice = (TextView) convertView
						.findViewById(R.id.adapter_voucher_now_sell_price);
				viewHolder.maxVoucherValue = (TextView) convertView
						.findViewById(R.id.adapter_voucher_max_voucher_value1);
				viewHolder.useLastTime = (TextView) convertView
						.findViewById(R.id.adapter_voucher_use_time_limit);
				viewHolder.voucherLeftNum = (TextView) convertView
						.findViewById(R.id.adapter_voucher_left_number);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			VoucherItem voucherItem = (VoucherItem) list.get(position);
			// "#.00" always prints two decimals and may drop the integer zero: 5.5 prints "5.50"
			// and 0.5 prints ".50".
			DecimalFormat df = new DecimalFormat("#.00");

			//代金券面值：保持富文本
			String denomination = voucherItem.getVsVoucherDenomination();
			// Splits on a literal dot: "50" becomes "￥", "50", ".00", and "49.9" becomes "￥",
			// "49", ".9".
			String[] denominationArr = denomination.split("\\.");
			String[] strArr = new String[3];
			if (denominationArr.length == 1) {
				strArr[0] = "￥";
				strArr[1] = denominationArr[0];
				strArr[2] = ".00";
			} else {
				strArr[0] = "￥";
				strArr[1] = denominationArr[0];
				strArr[2] = "." + denominationArr[1];
			}
			SpannableString spannableString = new SpannableString(strArr[0]
					+ strArr[1] + strArr[2]);
			// Spans for "￥50.00": [0,1) at 16dp, [1,3) at 23dp and [3,6) at 16dp, converted to
			// pixels by dip2px.
			spannableString.setSpan(new AbsoluteSizeSpan(ActivityUtil
					.dip2px(context, 16)), 0, strArr[0].length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(
					new AbsoluteSizeSpan(ActivityUtil.dip2px(context, 23)),
					strArr[0].length(),
					strArr[0].length() + strArr[1].length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			spannableString.setSpan(new AbsoluteSizeSpan(ActivityUtil
					.dip2px(context, 16)), strArr[0].length() + strArr[1].length(),
					strArr[0].length() + strArr[1].length() + strArr[2].length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			viewHolder.voucherValue.setText(spannableString);

			//赠送的代金券最大面值
			String giveVoucherStr = voucherItem
					.getVsHandselVoucherDenominations();
			// The gift denominations form a comma-separated list, and only the largest is shown:
			// "10,30,20" is shown as "￥30.00"; each entry must parse as a double.
			if (!StringUtil.isNull(giveVoucherStr)) {
				String[] giveArr = giveVoucherStr.split(",");
				double[] arr = new double[giveArr.length];
				for (int i = 0; i < arr.length; i++) {
					arr[i] = Double.parseDouble(giveArr[i]);
				}
				double maxGiveVoucherValue = getMaxNum(arr);
				viewHolder.giveVoucherLl.setVisibility(View.VISIBLE);
				viewHolder.giveVoucherValue.setVisibility(View.VISIBLE);
				viewHolder.giveVoucherValue.setText("￥"
						+ df.format(maxGiveVoucherValue));
			} else {
				viewHolder.giveVoucherLl.setVisibility(View.GONE);
				viewHolder.giveVoucherValue.setVisibility(View.GONE);
			}

			//代金券名称
			viewHolder.voucherName.setText(voucherItem.getVsVoucherName());

			//代金券背景图
			String url = ActivityUtil.changeImageUrl(context,
					SocietyVoucherListActivity.class, voucherItem.getVsVoucherListPicture());
			String tag = url + ",true";

			// When the view's tag already equals the url plus ",true", no task is queued, so a
			// recycled row that shows this image is not reset to the placeholder.
			if(!tag.equals(String.valueOf(viewHolder.adapter_voucher_image.getTag()))){
				viewHolder.adapter_voucher_image.setImageResource(R.drawable.voucher_value_bg);		
				CommonConstant.downloadImage.addTask(url, viewHolder.adapter_voucher_image);
			}
			// Starts the queued downloads for this activity's class-name key on every bind.
			CommonConstant.downloadImage.doTask(SocietyVoucherListActivity.class.getName());

			//现售价: 保持富文本
			String realPriceStr = voucherItem.getVsVoucherPrice();
			// "30" becomes "30" plus ".00元": the integer part at 19dp, and the decimals and
			// currency unit at 14dp.
			String[] realPriceArr = realPriceStr.split("\\.");
			String[] tempPriceArr = new String[2];
			if (realPriceArr.length == 1) {
				tempPriceArr[0] = realPriceArr[0];
				tempPriceArr[1] = ".00元";
			} else {
				tempPriceArr[0] = realPriceArr[0];
				tempPriceArr[1] = "." + realPriceArr[1] + "元";
			}
			SpannableString priceSpannableString = new SpannableString(
					tempPriceArr[0] + tempPriceArr[1]);
			priceSpannableString.setSpan(new AbsoluteSizeSpan(ActivityUtil.dip2px(
					context, 19)), 0, tempPriceArr[0].length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			priceSpannableString
					.setSpan(
							new AbsoluteSizeSpan(ActivityUtil.dip2px(
									context, 14)),
							tempPriceArr[0].length(), tempPriceArr[0].length()
									+ tempPriceArr[1].length(),
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			viewHolder.voucherPrice.setText(priceSpannableString);

			//判断代金券有无赠送
			int giveNumber = voucherItem.getVsGiveNumber();//仅仅是赠送的个数
			String giveString = voucherItem.getVsHandselVoucherDenominations();//赠送的代金券面值
			//代金券面值
			double maxVoucherPrice = Double.parseDouble(denomination);
			//最大面值（包括赠送的）
			if(!StringUtil.isNull(giveString))//如果有赠送的代金券
			{
				String[] giveStrArr = giveString.split(",");
				double[] geiveDoubleArr = new double[giveStrArr.length];
				for(int i = 0; i < geiveDoubleArr.length; i++)
				{
					geiveDoubleArr[i] = Double.parseDouble(giveStrArr[i]);
				}
				double[] maxGivePriceArr = getIndefiniteMaxNumFromArr(giveNumber, geiveDoubleArr);
				if(maxGivePriceArr != null && maxGivePriceArr.length > 0)
				{
					for(int i = 0; i < maxGivePriceArr.length; i++)
					{
						maxVoucherPrice += maxGivePriceArr[i];
					}
				}
			}
			//原价
			viewHolder.maxVoucherValue.setText(voucherItem.getVsVoucherDenomination());
			// The face value is drawn with a strike-through.
			viewHolder.maxVoucherValue.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);


			//剩余多少张
			int leftNum = voucherItem.getVsVoucherAvailableStoc();
			// Stock above 10 hides the label; 1 to 10 shows "only N left" in red; 0 or less shows
			// sold out in grey.
			if (leftNum <= 10) {
				if(leftNum<=0){
					viewHolder.voucherLeftNum.setVisibility(View.VISIBLE);
					viewHolder.voucherLeftNum.setTextColor(Color.parseColor("#cccccc"));
					viewHolder.voucherLeftNum.setText("已售罄");
				}else{
					viewHolder.voucherLeftNum.setVisibility(View.VISIBLE);
					viewHolder.voucherLeftNum.setTextColor(Color.parseColor("#ac3327"));
					viewHolder.voucherLeftNum.setText("仅剩" + (leftNum) + "张");
				}
			} else {
				viewHolder.voucherLeftNum.setVisibility(View.GONE);
			}

			//店铺名称
			viewHolder.shopName.setText(voucherItem.getVsBusinessName());

			//使用时间期限
			String useTime="使用期限:"+voucherItem.getVsVoucherStartTime().split(" ")[0]+"至"+voucherItem.getVsVoucherEndTime().split(" ")[0];
			viewHolder.useLastTime.setText(useTime);

			//===========跟过期有关====================
			try{
				//过期天数
				String endTimeStr = voucherItem.getVsEndTime();
				SimpleDateFormat endTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date endDate = endTimeFormat.parse(endTimeStr);
				Date currentDate = new Date(System.currentTimeMillis());

				// More than 10 days hides the badge; from 1 to 10 days shows the whole days left,
				// with 3.7 shown as 3; from 0 up to 1 shows last day; below 0 shows expired. On a
				// parse failure the badge keeps the state of the recycled row.
				double leftDay = (endDate.getTime() - currentDate.getTime()) / (1000 * 3600 * 24.0);

				int i = (int) Math.abs(leftDay);			
				//如果天数大于10天
				if(leftDay>10){	
					viewHolder.leftDayRl.setVisibility(View.GONE);
				} else if(leftDay>=1){//如果大于1天小于10天
					viewHolder.leftDayRl.setVisibility(View.VISIBLE);
					viewHolder.leftDay.setTextColor(getResources().getColor(R.color.public_red));
					viewHolder.leftDay.setText("仅剩"+i+"天");
				}else if(leftDay>=0){//如果大于0天小于1天
					viewHolder.leftDayRl.setVisibility(View.VISIBLE);
					viewHolder.leftDay.setTextColor(getResources().getColor(R.color.public_red));
					viewHolder.leftDay.setText("最后一天");
				} else {
					viewHolder.leftDayRl.setVisibility(View.VISIBLE);
					viewHolder.leftDay.setTextColor(getResources().getColor(R.color.public_red));
					viewHolder.leftDay.setText("已过期");
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}

			return convertView;
		}

		class ViewHolder {
			RelativeLayout leftDayRl;
			ImageView adapter_voucher_image;
			TextView leftDay;
			TextView voucherValue;
			TextView giveVoucherValue;
			LinearLayout giveVoucherLl;
			TextView shopName;
			TextView voucherName;
			TextView voucherPrice;
			TextView maxVoucherValue;
			TextView useLastTime;
			TextView voucherLeftNum;
		}
	}

	/**
	 * 
	 * 设置上拉加载更多
	 */
	private void setListViewDownAndUpEffect() {
		// Pull gestures are disabled; more pages load only through the footer's loading-more
		// callback.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

		pullToRefreshListView.setLoadingMoreListener(new FooterLoadingLayout.LoadingMoreListener() {

			@Override
			public void loadingMore() {
				loadMore();
			}
		});
		pullToRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// Shown only when there was more than one page and the last one has
						// already been loaded.
						if (totalPage > 1 && currentPage >= totalPage) {
							Toast.makeText(getApplicationContext(), "已无更多数据", Toast.LENGTH_SHORT).show();
						}
					}
				});

	}

	/**
	 * 上拉加载数据
	 */
	private void loadMore() {
		// Needs voucherList and adapter from a successful first page; the page number goes up
		// before the request and is rolled back if nothing comes back.
		new AsyncTask<Void, Void, List<VoucherItem>>() {

			@Override
			protected List<VoucherItem> doInBackground(Void... params) {
				// Example: with page 2 loaded, page 3 is requested; if it is null or empty,
				// onPostExecute sets the counter back to 2 and shows the failure toast.
				++currentPage;
				if (service == null) {
					service = new SocietyVoucherServiceIml(context);
				}
				pageBean = service.queryVoucherList(context, currentPage, cityId, boroughId, areaId, myLat, myLng, typeFirstId, typeSecondId);
				if (pageBean != null && pageBean.getList()!= null && pageBean.getList().size() > 0) {
					return pageBean.getList();
				}
				return null;
			}

			@Override
			protected void onPostExecute(List<VoucherItem> result) {
				if (result == null) {
					--currentPage;
					ToastUtil.showToast(context, getResources().getString(R.string.load_more_failure), Toast.LENGTH_LONG);
				} else {
					// Appends to the list the adapter holds, so notifyDataSetChanged shows the new
					// rows below the existing ones.
					voucherList.addAll(result);
					adapter.notifyDataSetChanged();
				}
				// Runs on success and on failure, so the footer always leaves its loading state.
				pullToRefreshListView.onRefreshComplete(currentPage, totalPage);
			}

		}.execute();
	}
	

}
