/*
 * Shows a paged list of businesses filtered by one of three modes chosen from a bottom bar (whole
 * city, nearby by distance, or the member's settled housing), plus header popups for category,
 * district/area and distance. Every filter is written into the one SocietyJoin query object
 * societyBussiness, which every query reads. Worker threads call SocietyBussinessQueryService and
 * SocietyInfoQueryService and store their results in fields, and two Handlers bring the business
 * list and the second-level categories back to the UI thread. onCreate must find views before
 * judgeIsSwitchCity picks the mode, and the mode flags must be set before getLocationInfo reads
 * location preferences. Later pages come from an AsyncTask that appends to the list the adapter
 * already holds.
 */
package cn.welsavik.control.activity.cell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.control.activity.SocietyLowBussinessInfoActivity;
import cn.welsavik.control.activity.societyContent.SocietyCheckSelectHousingActivity;
import cn.welsavik.control.activity.societyContent.SocietyDoingsFavorableInfoActivity;
import cn.welsavik.control.activity.societyContent.SocietyFindBusinessActivity;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.Address;
import cn.welsavik.pojo.Area;
import cn.welsavik.pojo.Borough;
import cn.welsavik.pojo.FavorableMerchant;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyInfoActivity;
import cn.welsavik.pojo.SocietyJoin;
import cn.welsavik.pojo.SocietyType;
import cn.welsavik.service.SocietyBussinessQueryService;
import cn.welsavik.service.SocietyInfoQueryService;
import cn.welsavik.service.impl.SocietyBussinessQueryServiceImpl;
import cn.welsavik.service.impl.SocietyInfoQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.LocationUtil;
import cn.welsavik.util.NoticeUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.FooterLoadingLayout.LoadingMoreListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CellTodaySpecialOfferActivity extends BaseActivity {
	private Context context;
	private SocietyType societyType;
	private SocietyJoin societyBussiness;
	private LoadStateView loadStateView;
	private LinearLayout title_left_ll;
	private TextView title_text;
	private PullToRefreshListView societyBussinessListView;
	private ListView listView;
	/**
	 * Rows of the current list; each first-page load replaces it, and loadMore grows it in place.
	 */
	private List<SocietyJoin> societyBussinessList;
	private SocietyBussinessQueryService societyBussinessQueryService;
	private PageBean busPageBean;
	/**
	 * currentPage and totalPage drive paging. The first-page runnable resets currentPage to 1 and
	 * takes totalPage from the returned PageBean. loadMore advances currentPage before each
	 * request and rolls it back on failure, and both values go to onRefreshComplete for the
	 * loading footer.
	 */
	private Integer currentPage = 1;
	private Integer totalPage = 0;
	/**
	 * First-level categories written by SocietyBussinessFirstTypeRunnable; null until that thread
	 * has finished, which showWindow checks before building the category popup.
	 */
	private List<SocietyType> firstTypeList;
	/**
	 * Id of the first-level category whose second-level types SocietyBusinessTypeRunnable loads;
	 * null until the category popup first opens or a left-hand category is tapped.
	 */
	private Integer newFirstTypeId;
	private RelativeLayout activity_cell_today_special_offer_type_rl;// 总分类
	private RelativeLayout activity_cell_today_special_offer_distance_rl;// 位置查询
	private RelativeLayout activity_cell_today_special_offer_area_rl;// 位置查询
	private RelativeLayout activity_cell_today_special_offer_find_rl;// 找商家
	private View bussiness_type_line;
	private View bussiness_area_line;
	private View bussiness_distance_line;
	private TextView bussiness_area_tv;// 位置查询
	private TextView bussiness_distance_tv;// 位置查询
	private TextView bussiness_type_tv;// 精选分类
	/**
	 * Second-level types for newFirstTypeId, replaced by each run of SocietyBusinessTypeRunnable
	 * and then displayed through initSecondType.
	 */
	private List<SocietyType> typeList;
	/**
	 * Boroughs with their areas for the current province and city; index 0 is handled as the
	 * whole-city row by the district adapters and listeners.
	 */
	private List<Borough> boroughList;
	private ListView business_left_listview;
	private ListView business_right_listview;
	/**
	 * Created on first use in showWindow and reused by all three header filters; only its adapters
	 * and pointer views change between openings.
	 */
	private PopupWindow mPopupWindow;
	private RelativeLayout activity_business_popup;
	private LinearLayout activity_bussiness_pup_ll;
	private QueryBusinessListByBusinessFirstType queryBusinessListByBusinessFirstType;
	private QueryBusinessListByBusinessType queryBusinessListByBusinessType1;
	private QueryBusinessListByBusinessType queryBusinessListByBusinessType;
	private QueryAreaListAdapter queryAreaListAdapter;
	private QueryBoroghListAdapter queryBoroghListAdapter;
	private SocietyBusinessByDistanceQueryAdapter societyBusinessByDistanceQueryAdapter;
	private Button no_login_toLogin_btn;
	/**
	 * isClickArea, isClickFistType, isClickType and isClickDistance remember which header popup is
	 * open, so a second tap on the same header closes it; the popup's dismiss listener clears them
	 * all.
	 */
	private boolean isClickArea = false;
	private boolean isClickFistType = false;
	private boolean isClickType = false;
	private boolean isClickDistance = false;
	private boolean isClickAllCity = false;
	/**
	 * Each mode switch sets one of isClickAllCity, isClickFuJin and isClickHousing and clears the
	 * other two; nearby is the starting mode. They choose which preferences getLocationInfo reads,
	 * which range refreshLoadView applies and which empty-result hint the list handler shows.
	 */
	private boolean isClickFuJin = true;
	private boolean isClickHousing = false;
	/**
	 * Cleared by refreshLoadView and set again by the list handler; the bottom tabs ignore taps
	 * while it is false, so a mode change cannot start while a first-page refresh is pending.
	 */
	private boolean isStopThread = true;
	private ImageView bussiness_type_iv;
	private ImageView bussiness_area_iv;
	private ImageView bussiness_distance_iv;
	private ImageView society_bussiness_sanjiao1;// 上三角
	private ImageView society_bussiness_sanjiao2;
	private ImageView society_bussiness_sanjiao3;
	private ImageView society_bussiness_sanjiao4;
	private LinearLayout society_bussiness_sanjiao_ll4;
	private SocietyBussinessAdapter societyBussinessAdapter;
	private LinearLayout activity_cell_today_special_offer_new_bottom_l1;
	private LinearLayout activity_cell_today_special_offer_new_bottom_l2;
	private LinearLayout activity_cell_today_special_offer_new_bottom_l3;
	private ImageView activity_cell_today_special_offer_new_bottom_iv1;
	private ImageView activity_cell_today_special_offer_new_bottom_iv2;
	private ImageView activity_cell_today_special_offer_new_bottom_iv3;
	private TextView activity_cell_today_special_offer_new_bottom_tv1;
	private TextView activity_cell_today_special_offer_new_bottom_tv2;
	private TextView activity_cell_today_special_offer_new_bottom_tv3;
	private LinearLayout activity_cell_today_special_offer_new_map_ll;
	private LinearLayout activity_cell_today_special_offer_new_top_ll;
	private TextView activity_cell_today_special_offer_new_map_tv;
	private TextView no_login_tv;
	private LinearLayout no_login_ll;
	/**
	 * Whole-city queries and the district reset use this id as their Address filter.
	 */
	private Integer cityId;// 当前切换的cityId
	private String cityName;// 当前切换的城市名称
	/**
	 * getLocationInfo resets both to 0.0 and stores only positive parsed values, so initArea,
	 * initDistance and initHousing treat 0.0 as no usable position.
	 */
	private Double double_lat;// 当前定位位置的纬度
	private Double double_lng;// 当前定位位置的经度
	private String provinceName;// 省份
	private String addressName;// 位置地址
	private SocietyInfoQueryService infoQueryService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cell_today_special_offer);
		
		context = this;
		ExitUtil.getInstance().addActivity(this);// 将此activity加入ExitUtil
		societyBussiness = new SocietyJoin();
		// Extras are optional: without them cityId stays null, chooseIsHome stays false (nearby
		// mode) and zanType is left unset. A shopType that StringUtil.isNull rejects leaves
		// zanType null, so there is no type filter.
		if (getIntent().getExtras() != null) {
			// Bundle.getInt returns 0 when the key is absent, so a bundle without "cityId" gives
			// city id 0 rather than null.
			cityId = getIntent().getExtras().getInt("cityId");
			chooseIsHome = getIntent().getExtras().getBoolean("chooseIsHome");
			String str = getIntent().getExtras().getString("shopType");
			if (!StringUtil.isNull(str)) {
				societyBussiness.setZanType(str);
			} else {
				societyBussiness.setZanType(null);
			}
		}
		// Order matters: views must be found before judgeIsSwitchCity styles the bottom bar, its
		// mode flags must be set before getLocationInfo picks a preferences file, and the location
		// must be read before initLoadView starts the first query with the user's coordinates.
		registerView();// 加载控件
		judgeIsSwitchCity();//区县是否发生切换，若发生切换，就为城市查询
		getLocationInfo();
		initLoadView();// 加载控件
		bindListener();// 加载事件
	}
	
	/**
	 * 区县是否发生切换，若发生切换，就为城市查询
	 */
	private void judgeIsSwitchCity(){
		// NoticeUtil returns a map whose "is_map" entry is another map; only an "isSwitch" value
		// of exactly "true" selects whole-city mode. Otherwise the chooseIsHome extra selects
		// housing mode, and the remaining case is nearby mode.
		Map isMap = (Map) NoticeUtil.isSwitchCity(context, false).get("is_map");
		String isSwitch = (String) isMap.get("isSwitch");
		// Whole-city mode: the first tab is highlighted, the district header replaces the distance
		// header, the address bar is hidden and initArea resets the query to the city.
		if ("true".equals(isSwitch)) {
			activity_cell_today_special_offer_new_bottom_l1.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_lan));
			activity_cell_today_special_offer_new_bottom_iv1.setBackgroundDrawable(getResources().getDrawable(R.drawable.bussiness_list_all_city_icon_pressup));
			activity_cell_today_special_offer_new_bottom_tv1.setTextColor(getResources().getColor(R.color.public_white));
			activity_cell_today_special_offer_new_bottom_l2.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_ll));
			activity_cell_today_special_offer_new_bottom_iv2.setBackgroundDrawable(getResources().getDrawable(R.drawable.bussiness_list_map_icon_pressdown));
			activity_cell_today_special_offer_new_bottom_tv2.setTextColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_font));
			activity_cell_today_special_offer_new_bottom_l3.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_ll));
			activity_cell_today_special_offer_new_bottom_iv3.setBackgroundDrawable(getResources().getDrawable(R.drawable.bussiness_list_hoursing_icon_pressdown));
			activity_cell_today_special_offer_new_bottom_tv3.setTextColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_font));
			isClickAllCity = true;
			isClickFuJin = false;
			isClickHousing = false;
			// Called after the flags change because getLocationInfo reads the switched-city
			// preferences only when neither nearby nor housing is set.
			getLocationInfo();
			activity_cell_today_special_offer_distance_rl.setVisibility(View.GONE);
			activity_cell_today_special_offer_area_rl.setVisibility(View.VISIBLE);
			activity_cell_today_special_offer_new_map_ll.setVisibility(View.GONE);
			initArea();
		} else {
			// Housing mode: the third tab is highlighted, the distance header and address bar are
			// shown, and initHousing filters the query by the member's housing id.
			if(chooseIsHome){
				activity_cell_today_special_offer_new_bottom_l1.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_ll));
				activity_cell_today_special_offer_new_bottom_iv1.setBackgroundDrawable(getResources().getDrawable(R.drawable.bussiness_list_all_city_icon_pressdown));
				activity_cell_today_special_offer_new_bottom_tv1.setTextColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_font));
				activity_cell_today_special_offer_new_bottom_l2.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_ll));
				activity_cell_today_special_offer_new_bottom_iv2.setBackgroundDrawable(getResources().getDrawable(R.drawable.bussiness_list_map_icon_pressdown));
				activity_cell_today_special_offer_new_bottom_tv2.setTextColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_font));
				activity_cell_today_special_offer_new_bottom_l3.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_lan));
				activity_cell_today_special_offer_new_bottom_iv3.setBackgroundDrawable(getResources().getDrawable(R.drawable.bussiness_list_hoursing_icon_pressup));
				activity_cell_today_special_offer_new_bottom_tv3.setTextColor(getResources().getColor(R.color.public_white));
				isClickAllCity = false;
				isClickFuJin = false;
				isClickHousing = true;
				getLocationInfo();
				activity_cell_today_special_offer_distance_rl.setVisibility(View.VISIBLE);
				activity_cell_today_special_offer_area_rl.setVisibility(View.GONE);
				activity_cell_today_special_offer_new_map_ll.setVisibility(View.VISIBLE);
				initHousing();
			}else{
				// Nearby mode: the list adapter is cleared, the middle tab is highlighted and the
				// located address is shown; initDistance then puts the user's coordinates on the
				// query and drops any address filter.
				societyBussinessListView.setAdapter(null);
				activity_cell_today_special_offer_new_bottom_l1.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_ll));
				activity_cell_today_special_offer_new_bottom_iv1.setBackgroundDrawable(getResources().getDrawable(R.drawable.bussiness_list_all_city_icon_pressdown));
				activity_cell_today_special_offer_new_bottom_tv1.setTextColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_font));
				activity_cell_today_special_offer_new_bottom_l2.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_lan));
				activity_cell_today_special_offer_new_bottom_iv2.setBackgroundDrawable(getResources().getDrawable(R.drawable.bussiness_list_map_icon_pressup));
				activity_cell_today_special_offer_new_bottom_tv2.setTextColor(getResources().getColor(R.color.public_white));
				activity_cell_today_special_offer_new_bottom_l3.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_ll));
				activity_cell_today_special_offer_new_bottom_iv3.setBackgroundDrawable(getResources().getDrawable(R.drawable.bussiness_list_hoursing_icon_pressdown));
				activity_cell_today_special_offer_new_bottom_tv3.setTextColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_font));
				isClickAllCity = false;
				isClickFuJin = true;
				isClickHousing = false;
				getLocationInfo();
				activity_cell_today_special_offer_distance_rl.setVisibility(View.VISIBLE);
				activity_cell_today_special_offer_area_rl.setVisibility(View.GONE);
				activity_cell_today_special_offer_new_map_ll.setVisibility(View.GONE);
				activity_cell_today_special_offer_new_map_tv.setText(addressName);
				initDistance();
			}
		}
	}
	/**
	 * Set from the launching extras in onCreate; judgeIsSwitchCity reads it, when the city was not
	 * switched, to choose housing mode over nearby.
	 */
	private boolean chooseIsHome = false;

	/**
	 * 控件实例化
	 */
	public void registerView() {
		loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
		title_left_ll = (LinearLayout) findViewById(R.id.title_new_left_ll);
		title_text = (TextView) findViewById(R.id.title_new_center_tv);
		societyBussinessListView = (PullToRefreshListView) findViewById(R.id.activity_cell_today_special_offer_new_lv);
		// The inner ListView receives the business adapter, and onStop saves its scroll position;
		// the wrapper's pull modes are disabled below, so paging comes from the footer listener
		// set in initRefresh.
		listView = societyBussinessListView.getRefreshableView();
		societyBussinessListView.setMode(Mode.DISABLED);// 设置是否允许下拉刷新或上拉加载
		activity_cell_today_special_offer_type_rl = (RelativeLayout) findViewById(R.id.activity_cell_today_special_offer_new_type_rl);
		activity_cell_today_special_offer_distance_rl = (RelativeLayout) findViewById(R.id.activity_cell_today_special_offer_new_distance_rl);
		activity_cell_today_special_offer_area_rl = (RelativeLayout) findViewById(R.id.activity_cell_today_special_offer_new_area_rl);
		bussiness_type_line = (View) findViewById(R.id.cell_new_type_line);
		bussiness_area_line = (View) findViewById(R.id.cell_new_area_line);
		bussiness_distance_line = (View) findViewById(R.id.cell_new_distance_line);
		
		bussiness_type_iv = (ImageView) findViewById(R.id.cell_new_type_iv);
		bussiness_area_iv = (ImageView) findViewById(R.id.cell_new_area_iv);
		bussiness_distance_iv = (ImageView) findViewById(R.id.cell_new_distance_iv);
		
		bussiness_area_tv = (TextView) findViewById(R.id.cell_new_area_tv);
		bussiness_distance_tv = (TextView) findViewById(R.id.cell_new_distance_tv);
		bussiness_type_tv = (TextView) findViewById(R.id.cell_new_type_tv);
		
		activity_cell_today_special_offer_new_bottom_l1 = (LinearLayout) findViewById(R.id.activity_cell_today_special_offer_new_bottom_l1);
		activity_cell_today_special_offer_new_bottom_l2 = (LinearLayout) findViewById(R.id.activity_cell_today_special_offer_new_bottom_l2);
		activity_cell_today_special_offer_new_bottom_l3 = (LinearLayout) findViewById(R.id.activity_cell_today_special_offer_new_bottom_l3);
		activity_cell_today_special_offer_new_bottom_iv1 = (ImageView) findViewById(R.id.activity_cell_today_special_offer_new_bottom_iv1);
		activity_cell_today_special_offer_new_bottom_iv2 = (ImageView) findViewById(R.id.activity_cell_today_special_offer_new_bottom_iv2);
		activity_cell_today_special_offer_new_bottom_iv3 = (ImageView) findViewById(R.id.activity_cell_today_special_offer_new_bottom_iv3);
		activity_cell_today_special_offer_new_bottom_tv1 = (TextView) findViewById(R.id.activity_cell_today_special_offer_new_bottom_tv1);
		activity_cell_today_special_offer_new_bottom_tv2 = (TextView) findViewById(R.id.activity_cell_today_special_offer_new_bottom_tv2);
		activity_cell_today_special_offer_new_bottom_tv3 = (TextView) findViewById(R.id.activity_cell_today_special_offer_new_bottom_tv3);
		activity_cell_today_special_offer_new_map_ll = (LinearLayout) findViewById(R.id.activity_cell_today_special_offer_new_map_ll);
		activity_cell_today_special_offer_new_map_tv=(TextView) findViewById(R.id.activity_cell_today_special_offer_new_map_tv);
		
		no_login_ll = (LinearLayout) findViewById(R.id.no_login_ll);
		no_login_tv = (TextView) findViewById(R.id.no_login_tv);
		no_login_toLogin_btn = (Button) findViewById(R.id.no_login_toLogin_btn);
		
		activity_cell_today_special_offer_new_top_ll = (LinearLayout) findViewById(R.id.activity_cell_today_special_offer_new_top_ll);

		// Header category label: the type's name is preferred, then its client name; with no
		// societyType the layout's own text stays. The title then prefers the father category
		// name, then the catering title for zanType "canyin", else the all-businesses title.
		if (societyType != null && societyType.getName() != null) {
			bussiness_type_tv.setText(societyType.getName());
		} else if (societyType != null && societyType.getClientName() != null) {
			bussiness_type_tv.setText(societyType.getClientName());
		}
		if (societyType != null && !StringUtil.isNull(societyType.getFatherName())) {
			title_text.setText(societyType.getFatherName());
		} else if (!StringUtil.isNull(societyBussiness.getZanType()) && societyBussiness != null && "canyin".equals(societyBussiness.getZanType())) {
			title_text.setText("餐饮美食");
		} else {
			title_text.setText("全部商家");
		}
		activity_cell_today_special_offer_find_rl = (RelativeLayout) findViewById(R.id.activity_cell_today_special_offer_find_rl);
	}
	
	
	/**
	 * 事件绑定
	 */
	public void bindListener() {
		// All three header cells share condition_query_listener and all three bottom tabs share
		// bottom_condition_query_listener; each listener switches on the clicked view id.
		title_left_ll.setOnClickListener(title_left_click);
		activity_cell_today_special_offer_type_rl.setOnClickListener(condition_query_listener);
		activity_cell_today_special_offer_area_rl.setOnClickListener(condition_query_listener);
		activity_cell_today_special_offer_distance_rl.setOnClickListener(condition_query_listener);
		activity_cell_today_special_offer_new_bottom_l1.setOnClickListener(bottom_condition_query_listener);
		activity_cell_today_special_offer_new_bottom_l2.setOnClickListener(bottom_condition_query_listener);
		activity_cell_today_special_offer_new_bottom_l3.setOnClickListener(bottom_condition_query_listener);
		activity_cell_today_special_offer_find_rl.setOnClickListener(findBusinessListener);
	}
	
/***********************************************************************************************************/
/*  商家列表数据简化规则    **********************************************************************************************/
/***********************************************************************************************/
	
	/**
	 * 修改全城查询的暂时无商家信息
	 * @param actionText
	 */
	private void changeHintData(StringBuilder actionText) {
		// Shows the HTML hint, then rebuilds its text so that each <a> link becomes a MyclickSpan
		// over the same character range. The href value ("hintBefore" or "hintafter") becomes the
		// span's content, which sets its colour and decides whether a click does anything. The
		// text read back is cast to Spannable, so the view must hold spannable text once the HTML
		// is set.
		loadStateView.setNoResultTwoTextOther(Html.fromHtml(actionText.toString()));
		CharSequence text = loadStateView.setNoResultTwoText4().getText();
		int ends = text.length();
		Spannable spannable = (Spannable) loadStateView.setNoResultTwoText4().getText();
		URLSpan[] urlspan = spannable.getSpans(0, ends, URLSpan.class);
		SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(text);
		// clearSpans drops the URLSpans copied from the original text so that only the replacement
		// spans remain; otherwise URLSpan's own click handling would still apply to the same
		// ranges.
		stylesBuilder.clearSpans();
		for (URLSpan url : urlspan) {
			MyclickSpan myURLSpan = new MyclickSpan(url.getURL(), loadStateView.setNoResultTwoText4());
			stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(url), spannable.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		loadStateView.setNoResultTwoText4().setText(stylesBuilder);
	}
	
	/**
	 * Replaces the hint's links: no underline, blue for the "hintafter" link and half-black for
	 * the other. Clicking "hintafter" removes the zanType filter and reloads, so the same location
	 * query is retried over all business types; the "hintBefore" link does nothing on click.
	 */
	class MyclickSpan extends ClickableSpan {
		private TextView textview;
		private String content;

		public MyclickSpan(String content, TextView textview) {
			this.content = content;
			this.textview = textview;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false); // 去除超链接的下划线
			if (content.equals("hintafter")) {
				ds.setColor(0xff2ebbef);
			} else {
				ds.setColor(getResources().getColor(R.color.public_half_black));
			}
		}

		@Override
		public void onClick(View widget) {
			textview.setClickable(false);
			if (content.equals("hintafter")) {
				societyBussiness.setZanType(null);
				refreshLoadView();
			}
		}
	}
	
	/**
	 * 加载控件
	 */
	private void initLoadView() {
		// Full first load: sets query defaults, then starts separate threads for the first page,
		// the category lists and the district list. The business list and the second-level types
		// report back through Handlers. First-level categories and boroughs are only stored in
		// fields, so the category popup does not open until firstTypeList has arrived.
		boolean isNetwork = ActivityUtil.checkNetWork(context);
		if (isNetwork) {
			if (loadStateView != null) {
				loadStateView.startLoad();// 开始加载、
			}
			// The order type defaults to "promotion" only when none is set, so a value already on
			// the query survives retries.
			if(StringUtil.isNull(societyBussiness.getOrderType())){
				societyBussiness.setOrderType("promotion");
			}
			// Nearby mode gets a 5000 m range here, overwriting any earlier choice. Other modes
			// keep their range but need a city address, which is built from cityId only when none
			// exists yet.
			if(isClickFuJin){
				societyBussiness.setQueryDistance("5000");//默认该附近查询范围为5000米
			}else{
				if(societyBussiness.getBusinessAddress() == null || societyBussiness.getBusinessAddress().getCityId() == null){
					Address ads = new Address();
					ads.setCityId(cityId);
					societyBussiness.setBusinessAddress(ads);
				}
			}
			// For zanType "canyin" only the first-level categories are loaded, started before the
			// list. For any other type, or none, both category levels load after the list has
			// started; the second-level loader uses whatever newFirstTypeId holds, which is null
			// on the first load.
			if(!StringUtil.isNull(societyBussiness.getZanType()) && societyBussiness != null && "canyin".equals(societyBussiness.getZanType())){
				Thread firstType = new Thread(new SocietyBussinessFirstTypeRunnable());// 加载商家左边分类
				firstType.start();
			}
			Thread thread = new Thread(new SocietyBussinessListRunnable());// 加载商家列表
			thread.start();
			
			if (!StringUtil.isNull(societyBussiness.getZanType()) && societyBussiness != null && "canyin".equals(societyBussiness.getZanType())) {
				
			} else {
				Thread firstType = new Thread(new SocietyBussinessFirstTypeRunnable());// 加载商家左边分类
				firstType.start();
				Thread typeThread = new Thread(new SocietyBusinessTypeRunnable());// 加载商家右边分类
				typeThread.start();
			}
			
			// Boroughs for the current province and city. getLocationInfo has already started the
			// same load, so this runs it again with the names resolved there.
			Thread boroughThread = new Thread(new SocietyBussinessBoroughRunnable());
			boroughThread.start();
		} else {
			// Offline: the no-network state is shown, and its refresh button repeats the full
			// initLoadView.
			loadStateView.showNoIntent();// 加载失败
			loadStateView.setOnNoIntentRefresh(new OnClickListener() {// 设置加载失败刷新按钮点击监听事件

						@Override
						public void onClick(View v) {
							initLoadView(); // 重新加载
						}
					});
		}
	}
	
	/**
	 * 刷新商家列表
	 */
	private void refreshLoadView() {
		// Reloads only the first page with the query's current filters; unlike initLoadView it
		// does not reload the category or district lists. Nearby mode fills in 5000 m only when no
		// range is set, so a range chosen in the distance popup survives, and whole-city mode
		// removes the range entirely. isStopThread stays false until the handler runs, which
		// blocks bottom-tab switches in the meantime.
		boolean isNetwork = ActivityUtil.checkNetWork(context);
		if (isNetwork) {
			if (loadStateView != null) {
				loadStateView.startLoad();// 开始加载、
			}
			if(isClickFuJin){
				if(StringUtil.isNull(societyBussiness.getQueryDistance())){
					societyBussiness.setQueryDistance("5000");//默认该附近查询范围为5000米
				}
			}else if(isClickAllCity){
				societyBussiness.setQueryDistance(null);
			}
			if(StringUtil.isNull(societyBussiness.getOrderType())){
				societyBussiness.setOrderType("promotion");
			}
			isStopThread = false;
			Thread thread = new Thread(new SocietyBussinessListRunnable());//加载商家列表
			thread.start();
		} else {
			// The offline retry runs the full initLoadView, so in nearby mode the range returns to
			// 5000 on retry.
			loadStateView.showNoIntent();// 加载失败
			loadStateView.setOnNoIntentRefresh(new OnClickListener() {// 设置加载失败刷新按钮点击监听事件

				@Override
				public void onClick(View v) {
					initLoadView(); // 重新加载
				}
			});
		}
	}
	
	/**
	 * 处理商家列表的加载结果
	 */
	private Handler getBussinessInfoHandler = new Handler() {
		// Runs on the UI thread with the result code from SocietyBussinessListRunnable. "success"
		// rebuilds the list; "error" (the query answered with no list) shows a mode-specific empty
		// hint; "timeout" (no PageBean, or an empty list) shows the error view with a full-reload
		// retry. isStopThread is released first so the bottom tabs work again whatever the
		// outcome.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isStopThread = true;
			if (loadStateView != null) {
				loadStateView.stopLoad();// 停止加载
			}
			// In housing mode a logged-out user sees the login prompt instead of a list, so the
			// result is dropped; this return also skips the onRefreshComplete call at the end.
			if (isClickHousing && !ActivityUtil.isLogin(context)) {
				return;
			}
			String str = msg.getData().getString("result");
			if (!StringUtil.isNull(str) && str.equals("success")) {
				initListView();
			} else if (!StringUtil.isNull(str) && "error".equals(str)) {
				activity_cell_today_special_offer_new_map_ll.setVisibility(View.GONE);
				societyBussinessListView.setAdapter(null);
				if (societyBussinessListView != null && societyBussinessListView.getVisibility() == View.VISIBLE) {
					societyBussinessListView.setVisibility(View.GONE);
				}
				// When zanType is set, the empty hint is two links: the apology (hintBefore, which
				// does nothing) and a prompt (hintafter) that retries without the type filter
				// through MyclickSpan. With no type filter there is nothing broader to offer, so
				// plain text is shown.
				StringBuilder actionText = new StringBuilder();
				String hintafter = "点我查看普通商家！";
				String hintBefore;
				if (isClickAllCity) {
					if (societyBussiness != null && !StringUtil.isNull(societyBussiness.getZanType())) {
						hintBefore = "抱歉！您所在的城市暂时没有商家信息！";
						actionText.append("<a style=\"text-decoration:none;\" " + "href='hintBefore'>" + hintBefore + "</a>");
						actionText.append("<a style=\"text-decoration:none;\" " + "href='hintafter'>" + hintafter + "</a>");
						changeHintData(actionText);
					} else {
						loadStateView.setNoResultTwoText("抱歉！您所在的城市暂时没有商家信息！");
					}
				} else if (isClickFuJin) {
					if (societyBussiness != null && !StringUtil.isNull(societyBussiness.getZanType())) {
						// The message follows the query range: "500", "1000", "2000" and "5000"
						// each have their own text. Any other value, null included, shows the 5 km
						// text as plain text without the retry link.
						if ("500".equals(societyBussiness.getQueryDistance())) {
							hintBefore = "抱歉！您附近500米范围内暂时没有商家！";
							actionText.append("<a style=\"text-decoration:none;\" " + "href='hintBefore'>" + hintBefore + "</a>");
							actionText.append("<a style=\"text-decoration:none;\" " + "href='hintafter'>" + hintafter + "</a>");
							changeHintData(actionText);
						} else if ("1000".equals(societyBussiness.getQueryDistance())) {
							hintBefore = "抱歉！您附近1公里范围内暂时没有商家！";
							actionText.append("<a style=\"text-decoration:none;\" " + "href='hintBefore'>" + hintBefore + "</a>");
							actionText.append("<a style=\"text-decoration:none;\" " + "href='hintafter'>" + hintafter + "</a>");
							changeHintData(actionText);
						} else if ("2000".equals(societyBussiness.getQueryDistance())) {
							hintBefore = "抱歉！您附近2公里范围内暂时没有商家！";
							actionText.append("<a style=\"text-decoration:none;\" " + "href='hintBefore'>" + hintBefore + "</a>");
							actionText.append("<a style=\"text-decoration:none;\" " + "href='hintafter'>" + hintafter + "</a>");
							changeHintData(actionText);
						} else if ("5000".equals(societyBussiness.getQueryDistance())) {
							hintBefore = "抱歉！您附近5公里范围内暂时没有商家！";
							actionText.append("<a style=\"text-decoration:none;\" " + "href='hintBefore'>" + hintBefore + "</a>");
							actionText.append("<a style=\"text-decoration:none;\" " + "href='hintafter'>" + hintafter + "</a>");
							changeHintData(actionText);
						} else {
							loadStateView.setNoResultTwoText("抱歉！您附近5公里范围内暂时没有商家！");
						}
					} else {
						if ("500".equals(societyBussiness.getQueryDistance())) {
							loadStateView.setNoResultTwoText("抱歉！您附近500米范围内暂时没有商家！");
						} else if ("1000".equals(societyBussiness.getQueryDistance())) {
							loadStateView.setNoResultTwoText("抱歉！您附近1公里范围内暂时没有商家！");
						} else if ("2000".equals(societyBussiness.getQueryDistance())) {
							loadStateView.setNoResultTwoText("抱歉！您附近2公里范围内暂时没有商家！");
						} else if ("5000".equals(societyBussiness.getQueryDistance())) {
							loadStateView.setNoResultTwoText("抱歉！您附近5公里范围内暂时没有商家！");
						} else {
							loadStateView.setNoResultTwoText("抱歉！您附近5公里范围内暂时没有商家！");
						}
					}
				} else if (isClickHousing) {
					if (societyBussiness != null && !StringUtil.isNull(societyBussiness.getZanType())) {
						hintBefore = "抱歉！您所入住的小区暂时没有商家信息！";
						actionText.append("<a style=\"text-decoration:none;\" " + "href='hintBefore'>" + hintBefore + "</a>");
						actionText.append("<a style=\"text-decoration:none;\" " + "href='hintafter'>" + hintafter + "</a>");
						changeHintData(actionText);
					} else {
						loadStateView.setNoResultTwoText("抱歉！您所入住的小区暂时没有商家信息！");
					}
				} else {
					loadStateView.setNoResultTwoText("暂无商家");
				}
				loadStateView.showNoResultTwo(); // 未找到数据
			} else if (!StringUtil.isNull(str) && "timeout".equals(str)) {
				// Timeout hides the list and the address bar; the retry button runs initLoadView,
				// reloading categories and districts as well as the list.
				societyBussinessListView.setAdapter(null);
				activity_cell_today_special_offer_new_map_ll.setVisibility(View.GONE);
				if (societyBussinessListView != null && societyBussinessListView.getVisibility() == View.VISIBLE) {
					societyBussinessListView.setVisibility(View.GONE);
				}
				loadStateView.showError();
				loadStateView.setOnLoadErrorRlOnClick(new OnClickListener() {

					@Override
					public void onClick(View v) {
						initLoadView(); // 重新加载
					}
				});
			}
			// Passes the page position to the wrapper's footer; for example, currentPage 1 with
			// totalPage 1 means no further page exists.
			societyBussinessListView.onRefreshComplete(currentPage, totalPage);
		}
	};
	
	/**
	 * 加载商家右侧类别
	 */
	private Handler getBussinessSecondTypeInfoHandler = new Handler() {
		// Posted by SocietyBusinessTypeRunnable after typeList has been replaced, so
		// initSecondType reads the fresh list on the UI thread.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			initSecondType();
		}
	};
	
	/**
	 * 初始化右侧数据
	 */
	private void initSecondType() {
		// On the first call (isFirstInto false) the entry whose id equals societyType's id is
		// marked selected; both ids are compared as strings. Without a societyType nothing is
		// marked. Later calls clear every mark, because the list now belongs to a newly chosen
		// first-level category. A new adapter then goes on the right list if the popup exists, or
		// the list is cleared when no types came back.
		if (!isFirstInto) {
			if (societyType != null && societyType.getId() != null) {
				if (typeList != null && typeList.size() > 0) {
					for (int i = 0; i < typeList.size(); i++) {
						if (String.valueOf(societyType.getId()).equals(String.valueOf(typeList.get(i).getId()))) {
							typeList.get(i).setIsClicked("1");
							break;
						}
					}
				}
			} else {
				if (typeList != null && typeList.size() > 0) {
					typeList.get(0).setIsClicked("0");
				}
			}
			isFirstInto = true;
		} else {
			if (typeList != null && typeList.size() > 0) {				
				for (int i = 0; i < typeList.size(); i++) {
					typeList.get(i).setIsClicked("0");
				}
				typeList.get(0).setIsClicked("0");
			}
		}
		if (typeList != null && typeList.size() > 0) {
			queryBusinessListByBusinessType = new QueryBusinessListByBusinessType(typeList);
			if(business_right_listview!=null){
				business_right_listview.setAdapter(queryBusinessListByBusinessType);
			}
		} else {
			if(business_right_listview!=null){
				business_right_listview.setAdapter(null);
			}
		}
	}
	
	/**
	 * 获取当前的位置信息
	 */
	private void getLocationInfo(){
		// Rebuilds the user's position and region names from SharedPreferences on each mode
		// change. Nearby and housing read the last located place ("location_title"). Whole-city
		// takes province and city from the switched city ("switch_title") but coordinates from the
		// located place, and falls back fully to the located place when the switched province or
		// city is empty. It ends by starting the borough load for the resolved names.
		if(societyBussiness == null){
			societyBussiness = new SocietyJoin();
		}
		// Coordinates are cleared first, so a missing or non-positive stored value leaves the
		// query without a position instead of keeping the previous mode's.
		societyBussiness.setMyLat(null);
		societyBussiness.setMyLng(null);
		double_lat = 0.0;
		double_lng = 0.0;
		provinceName = null;
		cityName = null;
		addressName = null;
		String latStr;
		String lngStr;
		if(isClickFuJin || isClickHousing){
			SharedPreferences preferences = context.getSharedPreferences("location_title", Context.MODE_PRIVATE);
			provinceName = preferences.getString("location_privince", "").trim();
			cityName = preferences.getString("location_city", "").trim();
			addressName = preferences.getString("location_address", "").trim();
			latStr = preferences.getString("location_lat", "").trim();
			lngStr = preferences.getString("location_lng", "").trim();
		}else{
			SharedPreferences preferences = context.getSharedPreferences("switch_title", Context.MODE_PRIVATE);
			provinceName = preferences.getString("switch_province_name", "").trim();
			cityName = preferences.getString("switch_city_name", "").trim();
			
			preferences = context.getSharedPreferences("location_title", Context.MODE_PRIVATE);
			addressName = preferences.getString("location_address", "").trim();
			latStr = preferences.getString("location_lat", "").trim();
			lngStr = preferences.getString("location_lng", "").trim();
			if(!StringUtil.isNull(cityName)){
				String cityStr=preferences.getString("location_city", "").trim();
				if(cityStr.equals(cityName)){
					latStr = preferences.getString("location_lat", "").trim();
					lngStr = preferences.getString("location_lng", "").trim();
				}
			}
			
			if(StringUtil.isNull(provinceName) || StringUtil.isNull(cityName)){//如果从配置文件里面无法获取切换的城市信息，就从切换之后的功能地址地址里面获取
				provinceName = preferences.getString("location_privince", "").trim();
				cityName = preferences.getString("location_city", "").trim();
				latStr = preferences.getString("location_lat", "").trim();
				lngStr = preferences.getString("location_lng", "").trim();
			}
		}
		// Suffixes are trimmed so the borough query receives bare names: "广东省" becomes "广东", "北京市"
		// becomes "北京", and city "深圳市" becomes "深圳". Neither name is trimmed unless both are
		// non-empty.
		if(!StringUtil.isNull(provinceName) && !StringUtil.isNull(cityName)){//如果市、省级名称带"市"、"省"，就去掉	
			if(provinceName.substring(provinceName.length()-1, provinceName.length()).equals("省") || 
					provinceName.substring(provinceName.length()-1, provinceName.length()).equals("市")){
				provinceName=provinceName.substring(0, provinceName.length()-1);
			}
			if(cityName.substring(cityName.length()-1, cityName.length()).equals("市")){
				cityName=cityName.substring(0, cityName.length()-1);
			}
		}
		// Only positive values are used: "22.54" sets the query latitude, while "0", a negative
		// number or an empty string leaves it null and double_lat at 0.0. A non-numeric string
		// makes Double.parseDouble throw NumberFormatException.
		if(!StringUtil.isNull(latStr) && Double.parseDouble(latStr)>0){
			double_lat = Double.parseDouble(latStr);
			societyBussiness.setMyLat(double_lat);
		}
		if(!StringUtil.isNull(lngStr) && Double.parseDouble(lngStr)>0){
			double_lng = Double.parseDouble(lngStr);
			societyBussiness.setMyLng(double_lng);
		}
		
		Thread boroughThread = new Thread(new SocietyBussinessBoroughRunnable());
		boroughThread.start();
	}
	
	/**
	 * 加载商家列表
	 */
	private void initListView() {
		// The address bar appears only when a located address exists. Whole-city shows the current
		// city, nearby shows the located address, and housing shows the settled housing's name, or
		// hides the bar when that name is unknown.
		if(!StringUtil.isNull(addressName)){
			if(isClickAllCity){
				activity_cell_today_special_offer_new_map_ll.setVisibility(View.VISIBLE);
				activity_cell_today_special_offer_new_map_tv.setText("当前选择城市："+cityName);
			}else if(isClickFuJin){
				activity_cell_today_special_offer_new_map_ll.setVisibility(View.VISIBLE);
				activity_cell_today_special_offer_new_map_tv.setText(addressName);
			}else if(isClickHousing){
				if(CommonConstant.HOUSING_INFO!=null && !StringUtil.isNull(CommonConstant.HOUSING_INFO.getName())){
					activity_cell_today_special_offer_new_map_ll.setVisibility(View.VISIBLE);
					activity_cell_today_special_offer_new_map_tv.setText("当前入住小区："+CommonConstant.HOUSING_INFO.getName());
				}else{
					activity_cell_today_special_offer_new_map_ll.setVisibility(View.GONE);
				}
			}
		}else{
			activity_cell_today_special_offer_new_map_ll.setVisibility(View.GONE);
		}
		if (societyBussinessListView.getVisibility() == View.GONE) {
			societyBussinessListView.setVisibility(View.VISIBLE);
		}
		// A new adapter wraps the list the runnable just loaded; loadMore later appends to that
		// same list object and notifies this adapter.
		societyBussinessAdapter = new SocietyBussinessAdapter(context, societyBussinessList);
		listView.setAdapter(societyBussinessAdapter);
		// Restores the row saved in onStop only when it is past the first row and still inside the
		// new list; for example, lastPos 12 with 8 rows is ignored.
		if (lastPos > 0 && listView.getAdapter() != null && lastPos < listView.getAdapter().getCount()) {
			listView.setSelection(lastPos);
		}
		initRefresh();
	}
	/**
	 * -1 until the first onStop, then the first visible row at that moment.
	 */
	private int lastPos = -1;
	
	/**
	 * 注册上拉加载的View
	 */
	private void initRefresh() {
		// The footer asks for the next page only when no refresh is running, so one page fetch
		// does not start on top of another.
		societyBussinessListView.setLoadingMoreListener(new LoadingMoreListener() {

			@Override
			public void loadingMore() {
				if (!societyBussinessListView.isRefreshing()) {
					loadMore();
				}
			}
		});
		societyBussinessListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {// 设置加载下一页上的数据监听事件

					@Override
					public void onLastItemVisible() {
						// Toasts when the last row is visible, no page remains and the list holds
						// at least 10 rows. For example, page 3 of 3 with 25 rows toasts, while a
						// single page of 4 rows stays silent.
						if (currentPage >= totalPage && societyBussinessList != null && societyBussinessList.size() >= 10) {
							ToastUtil.showToast(context,getResources().getString(R.string.loading_finish), 0);
						}

					}
				});
	}
	
	/**
	 * 上拉加载下一页商家列表
	 */
	private void loadMore() {
		// Fetches page currentPage+1 off the UI thread with the same query object. The counter
		// advances before the request. If no list comes back while the network is up, it is rolled
		// back so the next attempt asks for the same page; with no network it never advanced, so
		// only the toast is shown.
		new AsyncTask<Void, Void, List<SocietyJoin>>() {
			@Override
			protected List<SocietyJoin> doInBackground(Void... params) {
				boolean isNetwork = ActivityUtil.checkNetWork(context);
				if (isNetwork) {
					currentPage = currentPage + 1;
					busPageBean = societyBussinessQueryService.queryBussinessInfo(context, societyBussiness, currentPage);
					if (busPageBean != null) {
						return busPageBean.getList();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(List<SocietyJoin> result) {
				if (result == null) {
					boolean isNetwork = ActivityUtil.checkNetWork(context);
					if (isNetwork) {
						currentPage = currentPage - 1;
						ToastUtil.showToast(context,getResources().getString(R.string.data_refresh_failure), 0);
					} else {
						ToastUtil.showToast(context,
								getResources().getString(R.string.network_failure), 0);
					}
					societyBussinessListView.onRefreshComplete(currentPage,totalPage);
				} else {
					// Appends to the list the adapter already holds, so notifyDataSetChanged is
					// enough and the scroll position is kept.
					societyBussinessList.addAll(result);
					societyBussinessAdapter.notifyDataSetChanged();
					societyBussinessListView.onRefreshComplete(currentPage,totalPage);
					 super.onPostExecute(result);
				}
			}
		}.execute();
	}
	
	/**
	 * 加载商家列表第一页
	 */
	private class SocietyBussinessListRunnable implements Runnable {
		@Override
		public void run() {
			// Loads page 1 on a worker thread and reports through getBussinessInfoHandler; the
			// service is created lazily here and in the other runnables, by whichever runs first.
			// totalPage and the list are stored before the message is sent, so the handler sees
			// them set. A non-empty list is "success", a PageBean with a null list is "error", and
			// a null PageBean or an empty list is "timeout".
			if (societyBussinessQueryService == null) {
				societyBussinessQueryService = new SocietyBussinessQueryServiceImpl();
			}
			currentPage = 1;
			busPageBean = societyBussinessQueryService.queryBussinessInfo(context, societyBussiness, currentPage);
			Bundle bundle = new Bundle();
			if (busPageBean != null && busPageBean.getList() != null && busPageBean.getList().size() > 0) {
				totalPage = busPageBean.getTotalPage();
				societyBussinessList = busPageBean.getList();
				bundle.putString("result", "success");
			} else if (busPageBean != null && busPageBean.getList() == null) {
				bundle.putString("result", "error");
			} else {
				bundle.putString("result", "timeout");
			}
			Message message = new Message();
			message.setData(bundle);
			getBussinessInfoHandler.sendMessage(message);
		}
	}
	
	
/*************************************************************************************************************/
/*  左侧店铺类别查询      ******************************************************************************************/
/***********************************************************************************************/
	private boolean isFirstInto = false;
	/**
	 * 左侧店铺类别
	 */
	class QueryBusinessListByBusinessFirstType extends BaseAdapter {
		/**
		 * Left-hand list of first-level categories. Selection is kept as "1"/"0" in each
		 * SocietyType's isClicked field, so the highlight survives closing and reopening the popup
		 * with the same adapter.
		 */
		private LayoutInflater inflater;
		private List<SocietyType> firstTypeList;

		public QueryBusinessListByBusinessFirstType(List<SocietyType> firstTypeList) {
			this.firstTypeList = firstTypeList;
			inflater = LayoutInflater.from(context);
		}

		private void getDataList() {
			// Marks the category whose name equals societyType's father name as selected and
			// clears the rest; without a father name nothing changes.
			if (societyType != null && !StringUtil.isNull(societyType.getFatherName())) {
				for (int i = 0; i < firstTypeList.size(); i++) {
					if (societyType.getFatherName().equals(firstTypeList.get(i).getName())) {
						firstTypeList.get(i).setIsClicked("1");
					} else {
						firstTypeList.get(i).setIsClicked("0");
					}
				}
			}
		}

		@Override
		public int getCount() {
			return firstTypeList.size();
		}

		@Override
		public Object getItem(int position) {
			return firstTypeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_business_new_popup_item, null);
				viewHolder = new ViewHolder();
				viewHolder.itemName = (TextView) convertView.findViewById(R.id.adapter_business_new_popup_tv);
				viewHolder.view = (View) convertView.findViewById(R.id.adapter_business_new_popup_view);
				viewHolder.adapter_business_popup_rl1 = (RelativeLayout) convertView.findViewById(R.id.adapter_business_new_popup_rl);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.itemName.setText(firstTypeList.get(position).getName());
			// Selected rows get the light press colour and the marker view; the others are white
			// with no marker. Both branches set every property because rows are recycled.
			if ("1".equals(firstTypeList.get(position).getIsClicked())) {
				viewHolder.view.setVisibility(View.VISIBLE);
				convertView.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_alert_press_qian));
			} else {
				convertView.setBackgroundColor(getResources().getColor(R.color.public_white));
				viewHolder.view.setVisibility(View.GONE);
			}
			// The row position is stored as the tag so the shared click listener knows which
			// category was tapped.
			viewHolder.adapter_business_popup_rl1.setTag(position);
			viewHolder.adapter_business_popup_rl1.setOnClickListener(adapter_business_popup_first_type_listener);
			return convertView;
		}

		class ViewHolder {
			private TextView itemName;
			private View view;
			private RelativeLayout adapter_business_popup_rl1;
		}
	}
	
	/**
	 * 左侧店铺类别点击事件
	 */
	private OnClickListener adapter_business_popup_first_type_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Selects the tapped category alone, filters the query by it and clears any
			// second-level type, then loads that category's second-level types. The list itself
			// does not reload until a second-level type is tapped. The title takes the category
			// name and the type label resets to "全部".
			int num = Integer.parseInt(String.valueOf(v.getTag()));
			for (int i = 0; i < firstTypeList.size(); i++) {
				firstTypeList.get(i).setIsClicked("0");
			}
			firstTypeList.get(num).setIsClicked("1");
			queryBusinessListByBusinessFirstType.notifyDataSetChanged();
			societyBussiness.setServingFatherTypeId(firstTypeList.get(num).getId());
			societyBussiness.setServingTypeId(null);
			// 更新右侧店铺分类
			newFirstTypeId = firstTypeList.get(num).getId();
			Thread typeThread = new Thread(new SocietyBusinessTypeRunnable());
			typeThread.start();
			title_text.setText(firstTypeList.get(num).getName());
			bussiness_type_tv.setText("全部");
		}
	};
	
	
	/**
	 * Stores the first-level categories in firstTypeList without notifying the UI; showWindow
	 * checks the field for null before it builds the category popup.
	 */
	private class SocietyBussinessFirstTypeRunnable implements Runnable{
		@Override
		public void run() {
			if (societyBussinessQueryService == null) {
				societyBussinessQueryService = new SocietyBussinessQueryServiceImpl();
			}
			firstTypeList = societyBussinessQueryService.queryBussinessFirstTypeList(context);
		}
	}
	
/*******************************************************************************************************/
/*  右侧店铺类别查询****************************************************************************************/
/***********************************************************************************************/
	/**
	 * 右侧店铺类别
	 */
	class QueryBusinessListByBusinessType extends BaseAdapter {
		/**
		 * Right-hand list of second-level types for the chosen first-level category; a null or
		 * empty list shows no rows.
		 */
		private LayoutInflater inflater;
		private List<SocietyType> typeList;
		
		public QueryBusinessListByBusinessType(List<SocietyType> typeList) {
			this.typeList = typeList;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return (typeList != null && typeList.size() > 0) ? typeList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return typeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_business_new_popup_item, null);
				viewHolder = new ViewHolder();
				viewHolder.itemName = (TextView) convertView.findViewById(R.id.adapter_business_new_popup_tv);
				viewHolder.view = (View) convertView.findViewById(R.id.adapter_business_new_popup_view);
				viewHolder.adapter_business_popup_rl1 = (RelativeLayout) convertView.findViewById(R.id.adapter_business_new_popup_rl);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.itemName.setText(typeList.get(position).getName());
			// The first selected row drawn while gray is false gets the light colour and sets
			// gray; after that, each selected row is drawn in the darker shade. Unselected rows
			// use the light colour, and the marker view is hidden in both cases.
			if ("1".equals(typeList.get(position).getIsClicked())) {
				viewHolder.view.setVisibility(View.GONE);
				if (!gray) {
					convertView.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_alert_press_qian));
					gray = true;
				} else {
					convertView.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_alert_press_shen));
				}
			} else {
				convertView.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_alert_press_qian));
				viewHolder.view.setVisibility(View.GONE);
			}
			viewHolder.adapter_business_popup_rl1.setTag(position);
			viewHolder.adapter_business_popup_rl1.setOnClickListener(adapter_business_popup_type_listener);
			return convertView;
		}

		class ViewHolder {
			private TextView itemName;
			private View view;
			private RelativeLayout adapter_business_popup_rl1;
		}
	}
	/**
	 * Shared by every second-level adapter instance; it is set the first time a selected row is
	 * drawn and is not cleared in this class.
	 */
	boolean gray = false;
	
	/**
	 * 右侧店铺类别点击事件
	 */
	private OnClickListener adapter_business_popup_type_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Position 0 stands for all types within the current first-level category, so the
			// serving type filter is removed; any other position filters by that type's id. The
			// list reloads from page 1 and the popup closes.
			int num = Integer.parseInt(String.valueOf(v.getTag()));
			for (int i = 0; i < typeList.size(); i++) {
				typeList.get(i).setIsClicked("0");
			}
			typeList.get(num).setIsClicked("1");
			if (num != 0) {
				societyBussiness.setServingTypeId((typeList.get(num).getId()));
			} else {
				societyBussiness.setServingTypeId(null);
			}
			refreshLoadView();
			mPopupWindow.dismiss();
			bussiness_type_tv.setText(typeList.get(num).getName());
		}
	};
	
	/**
	 * 加载最右侧懒加载的数据
	 */
	private class SocietyBusinessTypeRunnable implements Runnable{
		/**
		 * Loads second-level types for newFirstTypeId and posts to
		 * getBussinessSecondTypeInfoHandler even when nothing came back, so the right list is
		 * either refreshed or cleared.
		 */
		@Override
		public void run() {
			if (societyBussinessQueryService == null) {
				societyBussinessQueryService = new SocietyBussinessQueryServiceImpl();
			}
			typeList = societyBussinessQueryService.queryBussinessTwoTypeList(context, newFirstTypeId);
			
			Message message = new Message();
			// An empty Message is enough because the handler reads typeList itself.
			getBussinessSecondTypeInfoHandler.sendMessage(message);
		}
	}
	
	
	
/****************************************************************************************************************/
/*  商家城区查询    **********************************************************************************************/
/***********************************************************************************************/
	
	/**
	 * 加载商家城区
	 */
	class SocietyBussinessBoroughRunnable implements Runnable {
		/**
		 * Fetches boroughs with their areas for the names set by getLocationInfo. The result is
		 * only stored; the district popup reads boroughList when it opens.
		 */
		@Override
		public void run() {
			if (infoQueryService == null) {
				infoQueryService = new SocietyInfoQueryServiceImpl(context);
			}
			boroughList = infoQueryService.queryBroughAndAreaByProvinceCity(provinceName, cityName);
		}
	}
	
	/**
	 * 左侧商家城区
	 */
	class QueryBoroghListAdapter extends BaseAdapter {
		/**
		 * Left list of boroughs that reads the shared boroughList field directly, so a later
		 * borough load changes what it shows. Row 0 is the whole-city entry and has no right
		 * arrow; the other rows open their areas on the right.
		 */
		private LayoutInflater inflater;
		
		public QueryBoroghListAdapter() {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return boroughList.size();
		}

		@Override
		public Object getItem(int position) {
			return boroughList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_business_new_popup_item, null);
				viewHolder = new ViewHolder();
				viewHolder.itemName = (TextView) convertView.findViewById(R.id.adapter_business_new_popup_tv);
				viewHolder.view = (View) convertView.findViewById(R.id.adapter_business_new_popup_view);
				viewHolder.rigitIcon = (ImageView) convertView.findViewById(R.id.society_business_right_click_icon_iv);
				viewHolder.adapter_business_popup_rl1 = (RelativeLayout) convertView.findViewById(R.id.adapter_business_new_popup_rl);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if(position == 0){
				viewHolder.rigitIcon.setVisibility(View.GONE);
			}else{
				viewHolder.rigitIcon.setVisibility(View.VISIBLE);
			}
			// Selection lives in each Borough's isClickedVo ("1" means selected); initArea clears
			// it when the mode switches to whole city.
			if ("1".equals(boroughList.get(position).getIsClickedVo())) {
				convertView.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_alert_press_qian));
				viewHolder.view.setVisibility(View.VISIBLE);
			} else {
				convertView.setBackgroundColor(getResources().getColor(R.color.public_white));
				viewHolder.view.setVisibility(View.GONE);
			}
			viewHolder.itemName.setText(boroughList.get(position).getBorougName());
			viewHolder.adapter_business_popup_rl1.setTag(position);
			viewHolder.adapter_business_popup_rl1.setOnClickListener(adapter_business_popup_borough_listener);
			return convertView;
		}

		class ViewHolder {
			private TextView itemName;
			private View view;
			private ImageView rigitIcon;
			private RelativeLayout adapter_business_popup_rl1;
		}
	}
	
	/**
	 * 右侧商家城区
	 */
	class QueryAreaListAdapter extends BaseAdapter {
		/**
		 * Right list of areas for one borough. boroughId is kept so that tapping row 0 filters by
		 * the whole district instead of a single area.
		 */
		private LayoutInflater inflater;
		private List<Area> areaList;
		private Integer boroughId;

		public QueryAreaListAdapter(List<Area> areaList,Integer boroughId) {
			this.areaList = areaList;
			this.boroughId = boroughId;
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return areaList.size();
		}

		@Override
		public Object getItem(int position) {
			return areaList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_business_new_popup_item, null);
				viewHolder = new ViewHolder();
				viewHolder.itemName = (TextView) convertView.findViewById(R.id.adapter_business_new_popup_tv);
				viewHolder.view = (View) convertView.findViewById(R.id.adapter_business_new_popup_view);
				viewHolder.adapter_business_popup_rl1 = (RelativeLayout) convertView.findViewById(R.id.adapter_business_new_popup_rl);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.view.setVisibility(View.GONE);
			viewHolder.itemName.setText(areaList.get(position).getName());
			// The checked area is drawn in the dark shade and the others in the light one; this
			// list never shows the marker view.
			if ("1".equals(areaList.get(position).getIsCheckedVO())) {
				convertView.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_alert_press_shen));
			} else {
				convertView.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_alert_press_qian));
			}
			viewHolder.adapter_business_popup_rl1.setTag(position);
			viewHolder.adapter_business_popup_rl1.setOnClickListener(adapter_business_area_listener);
			return convertView;
		}

		class ViewHolder {
			private TextView itemName;
			private View view;
			private RelativeLayout adapter_business_popup_rl1;
		}
		
		/**
		 * 右侧商家城区点击事件
		 */
		private OnClickListener adapter_business_area_listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Replaces the business address with a new Address holding either the borough as
				// district id (row 0) or the tapped area's id, which drops the city filter set
				// earlier. An area with a null id leaves the Address empty. The list then reloads
				// and the header shows the area name.
				int num = Integer.parseInt(String.valueOf(v.getTag()));
				for (int i = 0; i < areaList.size(); i++) {
					areaList.get(i).setIsCheckedVO("0");
				}
				areaList.get(num).setIsCheckedVO("1");
				Address address = new Address();
				if (num == 0) {
					address.setDistrictId(boroughId);
				} else {
					if (areaList.get(num).getId() != null) {
						address.setAreaId(areaList.get(num).getId());
					}
				}
				
				societyBussiness.setBusinessAddress(address);
				refreshLoadView();
				mPopupWindow.dismiss();
				bussiness_area_tv.setText(areaList.get(num).getName());
			}
		};
	}
	
	/**
	 * 左侧商家城区点击事件
	 */
	private OnClickListener adapter_business_popup_borough_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tapping a borough (position above 0) only selects it and fills the right list with
			// its areas; no query runs until an area is picked. Row 0 resets to the whole city:
			// the label becomes "全" plus the city name, all selections are cleared, the city
			// address is set, the list reloads and the popup closes.
			int num = Integer.parseInt(String.valueOf(v.getTag()));
			if (num != 0 && boroughList != null && boroughList.size() > 0) {
				for (int i = 0; i < boroughList.size(); i++) {
					boroughList.get(i).setIsClickedVo("0");
				}
				boroughList.get(num).setIsClickedVo("1");
				queryBoroghListAdapter.notifyDataSetChanged();
				queryAreaListAdapter = new QueryAreaListAdapter(boroughList.get(num).getAreas(),boroughList.get(num).getBoroughId());
				business_right_listview.setAdapter(queryAreaListAdapter);
			} else {
				bussiness_area_tv.setText("全" + cityName);
				for (int i = 0; i < boroughList.size(); i++) {
					boroughList.get(i).setIsClickedVo("0");
				}
				Address address = new Address();
				address.setCityId(cityId);
				societyBussiness.setBusinessAddress(address);
				refreshLoadView();
				mPopupWindow.dismiss();
				
			}
		}
	};
	
/**********************************************************************************************/	
/*  位置查询   *****************************************************************************************/
/***********************************************************************************************/
	/**
	 * 位置查询
	 */
	class SocietyBusinessByDistanceQueryAdapter extends BaseAdapter {
		
		/**
		 * 封装过滤器
		 * 
		 */
		class Filter {
			/**
			 * One distance option: its label, the range sent to the query, and whether it is
			 * selected.
			 */
			String name;
			String value;
			Boolean isClick;
		}
		
		/**
		 * Parallel arrays: index i gives the label and the range. "全部范围" sends "5000", the same
		 * range as the last option, so choosing all ranges still limits nearby queries to 5000 m.
		 */
		private final String[] nameArray = {"全部范围", "500米以内", "1000米以内","2000米以内", "5000米以内" };
		private final String[] valueArray = {"5000", "500", "1000", "2000", "5000" };
		private List<Filter> distanceList = new ArrayList<Filter>();
		private LayoutInflater inflater;

		public SocietyBusinessByDistanceQueryAdapter() {
			inflater = LayoutInflater.from(context);
			getDataList();// 初始化距离筛选列表
		}

		private void getDataList() {
			// Builds the five options from the parallel arrays, with only the first one selected.
			for (int i = 0; i < nameArray.length; i++) {
				Filter filter = new Filter();
				filter.name = nameArray[i];
				filter.value = valueArray[i];
				filter.isClick = false;
				distanceList.add(filter);
			}
			distanceList.get(0).isClick = true;
		}
		
		private void initDataList(){
			// Returns the selection to the first option. The loop stops after clearing the first
			// selected entry, which is enough because getDataList and updateList keep at most one
			// selected.
			for(int i=0;i<distanceList.size();i++){
				if(distanceList.get(i).isClick){
					distanceList.get(i).isClick=false;
					break;
				}
			}
			distanceList.get(0).isClick=true;
		}

		/**
		 * 更新列表
		 */
		public void updateList(int position) {
			// Clears every mark and selects the tapped position, so exactly one option is
			// highlighted.
			int length = getCount();
			for (int i = 0; i < length; i++) {
				distanceList.get(i).isClick = false;
			}
			distanceList.get(position).isClick = true;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return distanceList.size();
		}

		@Override
		public Object getItem(int position) {
			return distanceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_business_new_popup_item, null);
				viewHolder = new ViewHolder();
				viewHolder.itemName = (TextView) convertView.findViewById(R.id.adapter_business_new_popup_tv);
				viewHolder.view = (View) convertView.findViewById(R.id.adapter_business_new_popup_view);
				viewHolder.adapter_business_popup_rl = (RelativeLayout) convertView.findViewById(R.id.adapter_business_new_popup_rl);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Filter filter = distanceList.get(position);
			viewHolder.itemName.setText(filter.name);
			if (filter.isClick == true) {
				convertView.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_alert_press_qian));
				viewHolder.view.setVisibility(View.VISIBLE);
			} else {
				convertView.setBackgroundColor(getResources().getColor(R.color.public_white));
				viewHolder.view.setVisibility(View.GONE);
			}
			// Each bind creates a listener that carries this option's Filter and position, so no
			// tag lookup is needed.
			viewHolder.adapter_business_popup_rl.setOnClickListener(new business_popup_rl_listener(filter,position));
			return convertView;
		}

		class ViewHolder {
			private TextView itemName;
			private View view;
			private RelativeLayout adapter_business_popup_rl;
		}

		private class business_popup_rl_listener implements OnClickListener {
			private Filter filter;
			private Integer position;

			public business_popup_rl_listener(Filter filter,Integer position) {
				this.filter = filter;
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				// The label and the query range change together. The reload uses the new range,
				// and updateList moves the highlight before the popup closes.
				bussiness_distance_tv.setText(filter.name);
				societyBussiness.setQueryDistance(filter.value);
				refreshLoadView();
				updateList(position);

				mPopupWindow.dismiss();
			}
		}

	}
	
/*******************************************************************************************************/
/*  前往小区入住****************************************************************************************/
/***********************************************************************************************/
	/**
	 * 去登陆
	 */
	private OnClickListener go_login_click_listener = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// Used by the prompt shown in housing mode when the user is logged out; onRestart
			// checks the login again when the user comes back.
			ActivityUtil.showLoginActivity(context);
		}
	};

	/**
	 * 前往小区入住
	 */
	private OnClickListener go_housing_click_listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Opens housing selection with backType "optional"; when the user returns, onRestart
			// checks again for a settled housing.
			Intent intent = new Intent(context,
					SocietyCheckSelectHousingActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("backType", "optional");
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	};
	
/*******************************************************************************************************/
/*  通用的事件响应****************************************************************************************/
/***********************************************************************************************/
	/**
	 * 商家基本响应事件
	 */
	private OnClickListener common_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each clickable part of a business row carries its row position as its tag, and the
			// position is resolved through the adapter at click time.
			Integer postion = (Integer) v.getTag();
			SocietyJoin bussiness = societyBussinessAdapter.getItem(postion);
			switch (v.getId()) {
				case R.id.adapter_cell_today_special_offer_new_list_line:
					if (bussiness == null || StringUtil.isNull(bussiness.getGrade())) 
					{
						Log.v("newBusinessList", "bussiness.getGrade or bussiness is null");
					} else {
						// Businesses graded "extreme" open a shop page chosen by zanType:
						// "mendian" with a type id opens the store index, and "canyin" opens the
						// catering index. Any other extreme business, and every other grade, opens
						// the basic business info page with its id; a missing grade only logs.
						if (bussiness.getGrade().equals("extreme")) // 线上
						{
							if (!StringUtil.isNull(bussiness.getZanType()) && bussiness.getZanType().equals("mendian") && bussiness.getZanTypeId() != null) // 星级商家
							{
								ActivityUtil.ShowMendianShopIndexActivity(context, bussiness.getId(), bussiness.getZanTypeId());
							} else if (!StringUtil.isNull(bussiness.getZanType()) && bussiness.getZanType().equals("canyin")){
								ActivityUtil.ShowCanyinShopIndexActivity(context, bussiness.getId(), bussiness.getZanTypeId());
							} else {
								Intent intent = new Intent();
								intent.putExtra("bussinessId", bussiness.getId());
								intent.setClass(context,SocietyLowBussinessInfoActivity.class);
								context.startActivity(intent);
							}

						} else {

							Intent intent = new Intent();
							intent.putExtra("bussinessId", bussiness.getId());
							intent.setClass(context,SocietyLowBussinessInfoActivity.class);
							context.startActivity(intent);
						}
					}

					break;
				case R.id.adapter_cell_today_special_offer_new_map_ll:
					// Map navigation needs both coordinates, and calling needs a non-empty mobile
					// number; otherwise the tap does nothing.
					if (bussiness != null && bussiness.getLat() != null && bussiness.getLng() != null) {
						ActivityUtil.showSocietyMapNavigationBusinessActivity(context, bussiness, 1);
					}
					break;
				case R.id.adapter_cell_today_special_offer_new_phone_ll:
					if(bussiness!=null && !StringUtil.isNull(bussiness.getMobile())){
						ActivityUtil.showCallPhoneActivity(context, bussiness.getMobile());
					}
					break;
			}
		}
	};
	
	/**
	 * 顶部地图响应事件
	 */
	private OnClickListener title_right_ll_click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ActivityUtil.showSocietyNearByBusinessMapActivity(context, societyBussiness);
		}
	};
	
	/**
	 * 左上方的返回按钮
	 */
	private OnClickListener title_left_click = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// The back arrow closes an open filter popup first and leaves the activity only when
			// no popup is showing.
			if(mPopupWindow!=null && mPopupWindow.isShowing()){
				mPopupWindow.dismiss();
			}else{
				onBackPressed();
			}
		}

	};
	
	/**
	 * 商家列表适配器
	 */
	private class SocietyBussinessAdapter extends BaseAdapter {
		
		/**
		 * 封装商家列表视图
		 * 
		 */
		class ViewHolder {
			private ImageView adapter_cell_today_special_offer_left_logo;
			private TextView adapter_cell_today_special_offer_name;
			private ImageView adapter_cell_today_special_offer_ding;
			private ImageView adapter_cell_today_special_offer_wai;
			private ImageView adapter_cell_today_special_offer_shopping;
			private ImageView adapter_cell_today_special_offer_qiye;
			private TextView adapter_cell_today_special_offer_addr;
			private TextView adapter_cell_today_special_offer_browse;
			private TextView adapter_cell_today_special_offer_distance;
			private LinearLayout adapter_cell_today_special_offer_new_map_li;
			private LinearLayout adapter_cell_today_special_offer_map_ll;
			private LinearLayout adapter_cell_today_special_offer_add_view_ll;
			private LinearLayout adapter_cell_today_special_offer_phone_ll;
			private LinearLayout adapter_cell_today_special_offer_new_list_line;
			private ImageView cell_new_list_score_iv;
		}

		private LayoutInflater inflater;
		private List<SocietyJoin> societyBussinessList;
		private Context context;
		/**
		 * Two decimal places for distances; for example, 2.5 becomes "2.50".
		 */
		DecimalFormat df = new DecimalFormat("0.00");// 格式化小数

		public SocietyBussinessAdapter(Context context,List<SocietyJoin> societyBussinessList) {
			this.context = context;
			this.societyBussinessList = societyBussinessList;
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// A null or empty list gives 0 rows and makes getItem return null, which
			// common_listener checks before use.
			return (societyBussinessList != null && societyBussinessList.size() > 0) ? societyBussinessList.size() : 0;
		}

		@Override
		public SocietyJoin getItem(int arg0) {
			return (societyBussinessList != null && societyBussinessList.size() > 0) ? societyBussinessList.get(arg0) : null;
		}

		@Override
		public long getItemId(int position) {
			return (societyBussinessList != null && societyBussinessList.size() > 0) ? position : 0;
			
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.adapter_cell_today_special_offer_new_list, null);
				viewHolder.adapter_cell_today_special_offer_left_logo = (ImageView) convertView.findViewById(R.id.adapter_cell_today_special_offer_left_logo);
				viewHolder.adapter_cell_today_special_offer_name = (TextView) convertView.findViewById(R.id.adapter_cell_today_special_offer_new_name);
				viewHolder.adapter_cell_today_special_offer_addr = (TextView) convertView.findViewById(R.id.adapter_cell_today_special_offer_new_addr);
				viewHolder.adapter_cell_today_special_offer_distance = (TextView) convertView.findViewById(R.id.adapter_cell_today_special_offer_new_distance);
				viewHolder.adapter_cell_today_special_offer_new_map_li = (LinearLayout) convertView.findViewById(R.id.adapter_cell_today_special_offer_new_map_li);
				viewHolder.adapter_cell_today_special_offer_map_ll = (LinearLayout) convertView.findViewById(R.id.adapter_cell_today_special_offer_new_map_ll);
				viewHolder.adapter_cell_today_special_offer_phone_ll = (LinearLayout) convertView.findViewById(R.id.adapter_cell_today_special_offer_new_phone_ll);
				viewHolder.adapter_cell_today_special_offer_add_view_ll = (LinearLayout) convertView.findViewById(R.id.adapter_cell_today_special_offer_add_view_ll);
				viewHolder.adapter_cell_today_special_offer_new_list_line = (LinearLayout) convertView.findViewById(R.id.adapter_cell_today_special_offer_new_list_line);
				viewHolder.adapter_cell_today_special_offer_ding = (ImageView) convertView.findViewById(R.id.adapter_cell_today_special_offer_ding);
				viewHolder.adapter_cell_today_special_offer_wai = (ImageView) convertView.findViewById(R.id.adapter_cell_today_special_offer_wai);
				viewHolder.adapter_cell_today_special_offer_shopping = (ImageView) convertView.findViewById(R.id.adapter_cell_today_special_offer_shopping);
				viewHolder.adapter_cell_today_special_offer_qiye = (ImageView) convertView.findViewById(R.id.adapter_cell_today_special_offer_qiye);
				viewHolder.cell_new_list_score_iv=(ImageView) convertView.findViewById(R.id.bussiness_new_list_score_iv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// This local is the row's business and shares its name with the activity's query
			// object; the promotion click listener below captures this row business.
			SocietyJoin societyBussiness = societyBussinessList.get(position);

			viewHolder.adapter_cell_today_special_offer_name.setText(societyBussiness.getTitle());
			// 异步加载左侧图片
			String rightUrl = ActivityUtil.changeImageUrl(context, context.getClass(), societyBussiness.getLogo());
			// The placeholder is set and a download queued only when the image view's tag differs
			// from the url followed by ",true"; when they match, the current image is left as it
			// is.
			String rightTag = rightUrl + ",true";
			if (!rightTag.equals(String.valueOf(viewHolder.adapter_cell_today_special_offer_left_logo.getTag()))) {
				viewHolder.adapter_cell_today_special_offer_left_logo.setBackgroundResource(R.drawable.member_photo);
				CommonConstant.downloadImage.addTask(rightUrl, viewHolder.adapter_cell_today_special_offer_left_logo);
			}
			// The class name passed here is the same name onDestroy uses to find this screen's
			// cached image urls.
			CommonConstant.downloadImage.doTask(context.getClass().getName());
			// Badges by business type: "mendian" shows the shopping icon alone; "canyin" shows
			// icons according to its business model; any other or missing type hides all three.
			if(!StringUtil.isNull(societyBussiness.getZanType())){
				if ("mendian".equals(societyBussiness.getZanType())) {
					viewHolder.adapter_cell_today_special_offer_ding.setVisibility(View.GONE);
					viewHolder.adapter_cell_today_special_offer_wai.setVisibility(View.GONE);
					
					viewHolder.adapter_cell_today_special_offer_shopping.setVisibility(View.VISIBLE);
				} else if ("canyin".equals(societyBussiness.getZanType())) {
					if(!StringUtil.isNull(societyBussiness.getBussinessModel())){
						viewHolder.adapter_cell_today_special_offer_ding.setVisibility(View.GONE);
						viewHolder.adapter_cell_today_special_offer_wai.setVisibility(View.GONE);
						viewHolder.adapter_cell_today_special_offer_shopping.setVisibility(View.GONE);
						
						// bussinessModel is a comma list: "takeaway,compartment" shows both the
						// takeaway and booking icons, while an unknown token shows neither. All
						// three icons are hidden first because rows are recycled.
						String[] mode = societyBussiness.getBussinessModel().split(",");
						for (int i = 0; i < mode.length; i++) {
							if ("takeaway".equals(mode[i])) {
								viewHolder.adapter_cell_today_special_offer_wai.setVisibility(View.VISIBLE);
							}
							if ("compartment".equals(mode[i])) {
								viewHolder.adapter_cell_today_special_offer_ding.setVisibility(View.VISIBLE);
							}
						}
					}else{
						viewHolder.adapter_cell_today_special_offer_ding.setVisibility(View.GONE);
						viewHolder.adapter_cell_today_special_offer_wai.setVisibility(View.GONE);
						viewHolder.adapter_cell_today_special_offer_shopping.setVisibility(View.GONE);
					}
				}else{
					viewHolder.adapter_cell_today_special_offer_ding.setVisibility(View.GONE);
					viewHolder.adapter_cell_today_special_offer_wai.setVisibility(View.GONE);
					viewHolder.adapter_cell_today_special_offer_shopping.setVisibility(View.GONE);
				}
			}else{
				viewHolder.adapter_cell_today_special_offer_ding.setVisibility(View.GONE);
				viewHolder.adapter_cell_today_special_offer_wai.setVisibility(View.GONE);
				viewHolder.adapter_cell_today_special_offer_shopping.setVisibility(View.GONE);
			}
			
			if(!StringUtil.isNull(societyBussiness.getIsEnterprise()) && "yes".equals(societyBussiness.getIsEnterprise())){
				 viewHolder.adapter_cell_today_special_offer_qiye.setVisibility(View.VISIBLE);
			}else{
				viewHolder.adapter_cell_today_special_offer_qiye.setVisibility(View.GONE);
			}
			
			//根据评分设置对应的等级图标
			switch (societyBussiness.getCommentScore()) {
				// Scores 0 to 5 pick a grade image; any other score leaves the image from the
				// row's previous binding.
				case 0:
					viewHolder.cell_new_list_score_iv.setBackgroundResource(R.drawable.bussiness_list_grade0);
					break;
				case 1:
					viewHolder.cell_new_list_score_iv.setBackgroundResource(R.drawable.bussiness_list_grade1);
					break;
				case 2:
					viewHolder.cell_new_list_score_iv.setBackgroundResource(R.drawable.bussiness_list_grade2);
					break;
				case 3:
					viewHolder.cell_new_list_score_iv.setBackgroundResource(R.drawable.bussiness_list_grade3);
					break;
				case 4:
					viewHolder.cell_new_list_score_iv.setBackgroundResource(R.drawable.bussiness_list_grade4);
					break;
				case 5:
					viewHolder.cell_new_list_score_iv.setBackgroundResource(R.drawable.bussiness_list_grade5);
					break;
				default:
					break;
			}
			if (!StringUtil.isNull(societyBussiness.getAddress())) {
				viewHolder.adapter_cell_today_special_offer_addr.setText(societyBussiness.getAddress());
			} else {
				viewHolder.adapter_cell_today_special_offer_addr.setText("暂无商家地址");
			}
			viewHolder.adapter_cell_today_special_offer_addr.setTag(position);
			
			// The distance line appears only when the business has positive coordinates and both
			// user coordinates are non-null; otherwise the line is hidden.
			if(double_lat!=null && double_lng!=null && societyBussiness.getLat()!=null && societyBussiness.getLat()>0 && societyBussiness.getLng()!=null && societyBussiness.getLng()>0){
				Double distance = LocationUtil.getDistatce(double_lat,double_lng, societyBussiness.getLat(),societyBussiness.getLng());
				// Values under 1 are multiplied by 1000 and labelled 米, and larger ones are
				// labelled 千米: 0.4567 shows "456.70米" and 2.5 shows "2.50千米".
				if (distance < 1) {
					distance = distance * 1000;
					String str = String.valueOf(df.format(distance)) + "米";
					viewHolder.adapter_cell_today_special_offer_distance.setText(str);
				} else {
					String str = String.valueOf(df.format(distance)) + "千米";
					viewHolder.adapter_cell_today_special_offer_distance.setText(str);
				}
				viewHolder.adapter_cell_today_special_offer_new_map_li.setVisibility(View.VISIBLE);
			}else{
				viewHolder.adapter_cell_today_special_offer_new_map_li.setVisibility(View.GONE);
			}
			
			// The container's tag stores the business id it was last filled for, so a recycled row
			// rebuilds its promotion items only when it now shows a different business.
			Object tag = viewHolder.adapter_cell_today_special_offer_add_view_ll.getTag();
			if (tag == null || !String.valueOf(tag).equals(String.valueOf(societyBussiness.getId()))) {
				List<SocietyInfoActivity> activityList = societyBussiness.getSocietyInfoActivityList();
				if (viewHolder.adapter_cell_today_special_offer_add_view_ll.getChildCount() > 0) {
					viewHolder.adapter_cell_today_special_offer_add_view_ll.removeAllViews();
				}
				if (activityList != null && activityList.size() > 0) {
					for (int i = 0; i < activityList.size(); i++) {
						final SocietyInfoActivity sActivity = activityList.get(i);
						View itemView = inflater.inflate(R.layout.adapter_business_list_activity_item, null);
						LinearLayout activityLi = (LinearLayout) itemView.findViewById(R.id.adapter_society_bussiness_activity_ll);
						ImageView activityIcon = (ImageView) itemView.findViewById(R.id.adapter_society_bussiness_activity_icon);
						TextView activityTitle = (TextView) itemView.findViewById(R.id.adapter_society_bussiness_activity_tv);
						
						activityIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.adapter_society_bussiness_youhui_icon));
						activityTitle.setText(sActivity.getTitle());
						// Colour 0 is fully transparent, so each promotion item shows the row's
						// own background.
						itemView.setBackgroundColor(0);
						viewHolder.adapter_cell_today_special_offer_add_view_ll.addView(itemView);
						activityLi.setTag(sActivity);
						activityLi.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View view) {
								// Copies the promotion and its business into a FavorableMerchant
								// for the detail page; coordinates and the zan type id are copied
								// only when present.
								SocietyInfoActivity activity = (SocietyInfoActivity) view.getTag();
								FavorableMerchant favorableMerchant = new FavorableMerchant();// 实例化该类
								
								favorableMerchant.setId(activity.getId());
								favorableMerchant.setTitle(activity.getTitle());
								favorableMerchant.setContent(activity.getContent());
								favorableMerchant.setStartTime(activity.getBeginTime());
								favorableMerchant.setEndTime(activity.getEndTime());
								favorableMerchant.setActivityPublishTime(activity.getPubTime());
								favorableMerchant.setBusinessId(String.valueOf(societyBussiness.getId()));
								favorableMerchant.setBusinessName(societyBussiness.getTitle());
								favorableMerchant.setBusinessAdress(societyBussiness.getAddress());
								favorableMerchant.setGrade(societyBussiness.getGrade());
								if (societyBussiness.getLat() != null && societyBussiness.getLng() != null) {
									favorableMerchant.setBusinessLat(societyBussiness.getLat());
									favorableMerchant.setBusinessLng(societyBussiness.getLng());
								}
								favorableMerchant.setBusinessZanType(societyBussiness.getZanType());
								if(societyBussiness.getZanTypeId() != null){
									favorableMerchant.setBusinexsZanTypeId(societyBussiness.getZanTypeId());
								}

								Bundle bundle = new Bundle();
								bundle.putSerializable("favorableMerchant", favorableMerchant);
								bundle.putString("type", "business");
								bundle.putInt("activityId", favorableMerchant.getId());
								Intent intent = new Intent(context,
										SocietyDoingsFavorableInfoActivity.class);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						});
					}
				}
				viewHolder.adapter_cell_today_special_offer_add_view_ll.setTag(String.valueOf(societyBussiness.getId()));
			}
			
			// The tags are reset on every bind because rows are recycled; common_listener reads
			// them to find the business.
			viewHolder.adapter_cell_today_special_offer_map_ll.setTag(position);
			viewHolder.adapter_cell_today_special_offer_map_ll.setOnClickListener(common_listener);
			viewHolder.adapter_cell_today_special_offer_phone_ll.setTag(position);
			viewHolder.adapter_cell_today_special_offer_phone_ll.setOnClickListener(common_listener);
			viewHolder.adapter_cell_today_special_offer_new_list_line.setTag(position);
			viewHolder.adapter_cell_today_special_offer_new_list_line.setOnClickListener(common_listener);
			return convertView;
		}
	}
	
	/**
	 * 分类查询
	 */
	private OnClickListener condition_query_listener = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// Each header toggles. The first tap highlights it, dims the other two and opens its
			// popup content; a second tap on the same header closes the popup, and the dismiss
			// listener then resets all headers.
			switch (view.getId()) {
			case R.id.activity_cell_today_special_offer_new_type_rl:
				if (!isClickFistType) {
					bussiness_area_line.setVisibility(View.GONE);
					bussiness_distance_line.setVisibility(View.GONE);
					bussiness_type_line.setVisibility(View.VISIBLE);
					bussiness_type_iv.setBackgroundResource(R.drawable.activity_society_business_icon_pressup);
					bussiness_area_iv.setBackgroundResource(R.drawable.activity_society_business_icon_pressdown);
					bussiness_distance_iv.setBackgroundResource(R.drawable.activity_society_business_icon_pressdown);

					bussiness_type_tv.setTextColor(getResources().getColor(R.color.activity_society_bussiness_list_shenlan_font));
					bussiness_area_tv.setTextColor(getResources().getColor(R.color.public_black));
					bussiness_distance_tv.setTextColor(getResources().getColor(R.color.public_black));					
					showWindow(view, "firsttype");


					isClickArea = false;
					isClickType = false;
					isClickDistance = false;
					isClickFistType = true;
				} else {
					bussiness_type_line.setVisibility(View.GONE);
					bussiness_type_iv.setBackgroundResource(R.drawable.activity_society_business_icon_pressdown);
					bussiness_type_tv.setTextColor(getResources().getColor(R.color.public_black));

					isClickType = false;
					isClickFistType = false;
					
					if (mPopupWindow != null) {
						mPopupWindow.dismiss();
					}
				}
				break;
			case R.id.activity_cell_today_special_offer_new_area_rl:
				if (!isClickArea) {
					bussiness_area_line.setVisibility(View.VISIBLE);
					bussiness_distance_line.setVisibility(View.GONE);
					bussiness_type_line.setVisibility(View.GONE);
					
					bussiness_area_iv.setBackgroundResource(R.drawable.activity_society_business_icon_pressup);
					bussiness_distance_iv.setBackgroundResource(R.drawable.activity_society_business_icon_pressdown);
					bussiness_type_iv.setBackgroundResource(R.drawable.activity_society_business_icon_pressdown);

					bussiness_area_tv.setTextColor(getResources().getColor(R.color.activity_society_bussiness_list_shenlan_font));
					bussiness_type_tv.setTextColor(getResources().getColor(R.color.public_black));
					bussiness_distance_tv.setTextColor(getResources().getColor(R.color.public_black));

					showWindow(view, "area");

					isClickArea = true;
					isClickType = false;
					isClickDistance = false;
					isClickFistType = false;
				} else {
					bussiness_area_line.setVisibility(View.GONE);
					bussiness_area_iv.setBackgroundResource(R.drawable.activity_society_business_icon_pressdown);
					bussiness_area_tv.setTextColor(getResources().getColor(R.color.public_black));

					isClickArea = false;
					if (mPopupWindow != null) {
						mPopupWindow.dismiss();
					}
				}
				break;
			case R.id.activity_cell_today_special_offer_new_distance_rl:
				if (!isClickDistance) {
					bussiness_area_line.setVisibility(View.GONE);
					bussiness_distance_line.setVisibility(View.VISIBLE);
					bussiness_type_line.setVisibility(View.GONE);
					
					bussiness_distance_iv.setBackgroundResource(R.drawable.activity_society_business_icon_pressup);
					bussiness_type_iv.setBackgroundResource(R.drawable.activity_society_business_icon_pressdown);
					bussiness_area_iv.setBackgroundResource(R.drawable.activity_society_business_icon_pressdown);

					bussiness_distance_tv.setTextColor(getResources().getColor(
							R.color.activity_society_bussiness_list_shenlan_font));
					bussiness_area_tv.setTextColor(getResources().getColor(
							R.color.public_black));
					bussiness_type_tv.setTextColor(getResources().getColor(
							R.color.public_black));

					showWindow(view, "distance");

					isClickArea = false;
					isClickType = false;
					isClickDistance = true;
					isClickFistType = false;
				} else {

					bussiness_distance_line.setVisibility(View.GONE);
					bussiness_distance_iv.setBackgroundResource(R.drawable.activity_society_business_icon_pressdown);
					bussiness_distance_tv.setTextColor(getResources().getColor(R.color.public_black));

					isClickDistance = false;

					if (mPopupWindow != null) {
						mPopupWindow.dismiss();
			         }
				  }
				break;

				default:
					break;
			}

			// The page counter restarts on every header tap, opening or closing, because any new
			// filter reloads from page 1.
			currentPage = 1;// 按条件查询时，重置当前页数
		}
	};
	
	/**
	 * 控制下拉筛选框的显示
	 */
	@SuppressLint("NewApi") 
	private void showWindow(View parent, String type) {
		// The popup and its two lists are built once and reused; later calls only swap adapters
		// and the visible pointer view. The window fills the area below the header, is not
		// focusable and ignores outside touches; tapping its shaded lower area or picking a choice
		// closes it.
		if (mPopupWindow == null) {
			View mPopupView = getLayoutInflater().inflate(R.layout.activity_bussiness_popupwindow, null);
			business_left_listview = (ListView) mPopupView.findViewById(R.id.business_left_listview);
			business_right_listview = (ListView) mPopupView.findViewById(R.id.business_right_listview);
			society_bussiness_sanjiao1 = (ImageView) mPopupView.findViewById(R.id.society_bussiness_sanjiao1);
			society_bussiness_sanjiao2 = (ImageView) mPopupView.findViewById(R.id.society_bussiness_sanjiao2);
			society_bussiness_sanjiao3 = (ImageView) mPopupView.findViewById(R.id.society_bussiness_sanjiao3);
			society_bussiness_sanjiao4 = (ImageView) mPopupView.findViewById(R.id.society_bussiness_sanjiao4);

			society_bussiness_sanjiao_ll4 = (LinearLayout) mPopupView.findViewById(R.id.society_bussiness_sanjiao_ll4);
			activity_bussiness_pup_ll = (LinearLayout) mPopupView.findViewById(R.id.activity_bussiness_pup_ll);
			activity_business_popup = (RelativeLayout) mPopupView.findViewById(R.id.activity_business_popup);
			mPopupView.setPadding(ActivityUtil.dip2px(context, 10), ActivityUtil.dip2px(context, 3), ActivityUtil.dip2px(context, 10), ActivityUtil.dip2px(context, 10));

			mPopupWindow = new PopupWindow(mPopupView,LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);// 布局，宽度，高度，是否能获取焦点
			// The half-black drawable gives the window the shade drawn behind the lists.
			mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.public_half_black));// 点击外部popueWindow消失

			mPopupWindow.setOutsideTouchable(false); // 不响应窗口外部的触摸事件
			// However the popup closes, arrows, underline views, text colours and open flags are
			// reset, which keeps the toggle logic in condition_query_listener consistent.
			mPopupWindow.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					bussiness_type_iv .setBackgroundResource(R.drawable.activity_society_business_icon_pressdown);
					bussiness_area_iv.setBackgroundResource(R.drawable.activity_society_business_icon_pressdown);
					bussiness_distance_iv.setBackgroundResource(R.drawable.activity_society_business_icon_pressdown);

					bussiness_distance_line.setVisibility(View.GONE);
					bussiness_type_line.setVisibility(View.GONE);
					bussiness_area_line.setVisibility(View.GONE);

					bussiness_type_tv.setTextColor(getResources().getColor(R.color.public_black));
					bussiness_area_tv.setTextColor(getResources().getColor(
							R.color.public_black));
					bussiness_distance_tv.setTextColor(getResources().getColor(
							R.color.public_black));

					isClickArea = false;
					isClickType = false;
					isClickDistance = false;
					isClickFistType = false;

				}
			});
			// 下方点击事件
			activity_business_popup.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if(mPopupWindow!=null && mPopupWindow.isShowing()){
						mPopupWindow.dismiss();
					}
				}
			});
		}
		// Distance options use only the left list. The adapter is kept between openings, so the
		// chosen range stays highlighted when the popup reopens.
		if ("distance".equals(type)) {
			if(societyBusinessByDistanceQueryAdapter==null){
				societyBusinessByDistanceQueryAdapter = new SocietyBusinessByDistanceQueryAdapter();
			}
			business_left_listview.setAdapter(societyBusinessByDistanceQueryAdapter);
			business_right_listview.setVisibility(View.GONE);

			society_bussiness_sanjiao1.setVisibility(View.VISIBLE);
			society_bussiness_sanjiao2.setVisibility(View.INVISIBLE);
			society_bussiness_sanjiao3.setVisibility(View.INVISIBLE);
			society_bussiness_sanjiao_ll4.setVisibility(View.INVISIBLE);

			mPopupWindow.showAsDropDown(parent, 0, 0);
		} else if ("firsttype".equals(type)) {
			// Needs the first-level categories from SocietyBussinessFirstTypeRunnable; while they
			// are not loaded, no popup opens.
			if(firstTypeList==null){
				return;
			}
			// 加载第一步店铺类型
			int height = firstTypeList.size() * 40;
			// The right list gets 40 dp per first-level category, for example 240 dp for 6
			// categories, converted to pixels by dip2px.
			LinearLayout.LayoutParams params = new  LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,ActivityUtil.dip2px(context, height));
			params.weight = 1.0f;
			business_right_listview.setLayoutParams(params);
			business_right_listview.setVisibility(View.VISIBLE);
			// Dismissing here runs the dismiss listener, which clears the header flags; the caller
			// sets its own flag after showWindow returns, so that reset does not undo it.
			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
			}
			boolean show = false;
			if (queryBusinessListByBusinessFirstType == null) {
				queryBusinessListByBusinessFirstType = new QueryBusinessListByBusinessFirstType(firstTypeList);
				show = true;
			}
			business_left_listview.setAdapter(queryBusinessListByBusinessFirstType);
			// On the first opening the adapter is new, so the second-level types of the first
			// category are requested. The right adapter set below shows the current typeList until
			// the handler installs a fresh adapter.
			if (show) {
				newFirstTypeId=firstTypeList.get(0).getId();
				// 查询第二步店铺分类
				Thread typeThread = new Thread(new SocietyBusinessTypeRunnable());
				typeThread.start();
			}

			if(queryBusinessListByBusinessType==null){
				queryBusinessListByBusinessType = new QueryBusinessListByBusinessType(typeList);
			}else{
				queryBusinessListByBusinessType.notifyDataSetChanged();
			}
			business_right_listview.setAdapter(queryBusinessListByBusinessType);
			society_bussiness_sanjiao1.setVisibility(View.INVISIBLE);
			society_bussiness_sanjiao2.setVisibility(View.VISIBLE);
			society_bussiness_sanjiao3.setVisibility(View.INVISIBLE);
			society_bussiness_sanjiao_ll4.setVisibility(View.INVISIBLE);

			mPopupWindow.showAsDropDown(parent, 0, 0);

		} else if ("type".equals(type)) {
			
			if(queryBusinessListByBusinessType==null){
				queryBusinessListByBusinessType = new QueryBusinessListByBusinessType(typeList);
			}else{
				queryBusinessListByBusinessType.notifyDataSetChanged();
			}
			business_right_listview.setAdapter(queryBusinessListByBusinessType);

			business_right_listview.setVisibility(View.VISIBLE);

			society_bussiness_sanjiao1.setVisibility(View.INVISIBLE);
			society_bussiness_sanjiao2.setVisibility(View.VISIBLE);
			society_bussiness_sanjiao3.setVisibility(View.INVISIBLE);
			society_bussiness_sanjiao_ll4.setVisibility(View.INVISIBLE);

			mPopupWindow.showAsDropDown(parent, 0, 0);

		} else if ("area".equals(type)) {
			// When no borough is selected yet, the entry at index 1 is preselected and its areas
			// shown (index 0 is the whole-city row), so the list needs at least two entries here.
			if(boroughList!=null && boroughList.size()>0){
				boolean isShow = true;
				for(int i=0;i<boroughList.size();i++){
					if(boroughList.get(i).getIsClickedVo()!=null && "1".equals(boroughList.get(i).getIsClickedVo())){
						isShow = false;
						break;
					}
				}
				if(queryBoroghListAdapter==null){
					queryBoroghListAdapter = new QueryBoroghListAdapter();
				}
				business_left_listview.setAdapter(queryBoroghListAdapter);
				if(isShow){
					boroughList.get(1).setIsClickedVo("1");
					queryAreaListAdapter = new QueryAreaListAdapter(boroughList.get(1).getAreas(),boroughList.get(1).getBoroughId());
					business_right_listview.setAdapter(queryAreaListAdapter);
				}
			}
			business_right_listview.setVisibility(View.VISIBLE);
			society_bussiness_sanjiao1.setVisibility(View.VISIBLE);
			society_bussiness_sanjiao2.setVisibility(View.INVISIBLE);
			society_bussiness_sanjiao3.setVisibility(View.INVISIBLE);
			society_bussiness_sanjiao_ll4.setVisibility(View.INVISIBLE);

			mPopupWindow.showAsDropDown(parent, 0, 0);
		}
	}
	
	/**
	 * 找商家
	 */
	private OnClickListener findBusinessListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The search screen receives "city" in whole-city mode and "distance" in nearby and
			// housing modes.
			Intent intent=new Intent(context,SocietyFindBusinessActivity.class);
			intent.putExtra("activityFrom", "businessList");
			if(isClickAllCity){
				intent.putExtra("seachType", "city");
			}else{
				intent.putExtra("seachType", "distance");
			}
			startActivity(intent);
		}
	};
	
	/**
	 * 底部查询方式切换（全城、附近、小区）
	 */
	private OnClickListener bottom_condition_query_listener = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// A tab acts only when it is not already active and no first-page refresh is pending
			// (isStopThread). A switch clears the list, restyles the three tabs, sets the mode
			// flags, re-reads the location for the new mode, swaps the district and distance
			// headers, resets the query for that mode and reloads.
			switch (view.getId()) {
				case R.id.activity_cell_today_special_offer_new_bottom_l1:
					if(isStopThread && !isClickAllCity){
						if (loadStateView != null) {
							loadStateView.stopLoad();// 停止加载
						}
						societyBussinessListView.setAdapter(null);
						societyBussinessListView.setAdapter(null);
						activity_cell_today_special_offer_new_bottom_l1.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_lan));
						activity_cell_today_special_offer_new_bottom_iv1.setBackgroundDrawable(getResources().getDrawable(R.drawable.bussiness_list_all_city_icon_pressup));
						activity_cell_today_special_offer_new_bottom_tv1.setTextColor(getResources().getColor(R.color.public_white));
						activity_cell_today_special_offer_new_bottom_l2.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_ll));
						activity_cell_today_special_offer_new_bottom_iv2.setBackgroundDrawable(getResources().getDrawable(R.drawable.bussiness_list_map_icon_pressdown));
						activity_cell_today_special_offer_new_bottom_tv2.setTextColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_font));
						activity_cell_today_special_offer_new_bottom_l3.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_ll));
						activity_cell_today_special_offer_new_bottom_iv3.setBackgroundDrawable(getResources().getDrawable(R.drawable.bussiness_list_hoursing_icon_pressdown));
						activity_cell_today_special_offer_new_bottom_tv3.setTextColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_font));
						isClickAllCity = true;
						isClickFuJin = false;
						isClickHousing = false;
						getLocationInfo();
						activity_cell_today_special_offer_distance_rl.setVisibility(View.GONE);
						activity_cell_today_special_offer_area_rl.setVisibility(View.VISIBLE);
						activity_cell_today_special_offer_new_map_ll.setVisibility(View.GONE);
						initArea();
						refreshLoadView();
					}
					break;
				case R.id.activity_cell_today_special_offer_new_bottom_l2:
					if(isStopThread && !isClickFuJin){
						if (loadStateView != null) {
							loadStateView.stopLoad();// 停止加载
						}
						societyBussinessListView.setAdapter(null);
						activity_cell_today_special_offer_new_bottom_l1.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_ll));
						activity_cell_today_special_offer_new_bottom_iv1.setBackgroundDrawable(getResources().getDrawable(R.drawable.bussiness_list_all_city_icon_pressdown));
						activity_cell_today_special_offer_new_bottom_tv1.setTextColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_font));
						activity_cell_today_special_offer_new_bottom_l2.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_lan));
						activity_cell_today_special_offer_new_bottom_iv2.setBackgroundDrawable(getResources().getDrawable(R.drawable.bussiness_list_map_icon_pressup));
						activity_cell_today_special_offer_new_bottom_tv2.setTextColor(getResources().getColor(R.color.public_white));
						activity_cell_today_special_offer_new_bottom_l3.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_ll));
						activity_cell_today_special_offer_new_bottom_iv3.setBackgroundDrawable(getResources().getDrawable(R.drawable.bussiness_list_hoursing_icon_pressdown));
						activity_cell_today_special_offer_new_bottom_tv3.setTextColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_font));
						isClickAllCity = false;
						isClickFuJin = true;
						isClickHousing = false;
						getLocationInfo();
						activity_cell_today_special_offer_distance_rl.setVisibility(View.VISIBLE);
						activity_cell_today_special_offer_area_rl.setVisibility(View.GONE);
						activity_cell_today_special_offer_new_map_ll.setVisibility(View.GONE);
						// The address text is set while the bar is hidden; initListView shows the
						// bar once results arrive.
						activity_cell_today_special_offer_new_map_tv.setText(addressName);
						initDistance();
						refreshLoadView();
					}
					break;
				case R.id.activity_cell_today_special_offer_new_bottom_l3:
					if(isStopThread && !isClickHousing){
						if (loadStateView != null) {
							loadStateView.stopLoad();// 停止加载
						}
						societyBussinessListView.setAdapter(null);
						activity_cell_today_special_offer_new_bottom_l1.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_ll));
						activity_cell_today_special_offer_new_bottom_iv1.setBackgroundDrawable(getResources().getDrawable(R.drawable.bussiness_list_all_city_icon_pressdown));
						activity_cell_today_special_offer_new_bottom_tv1.setTextColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_font));
						activity_cell_today_special_offer_new_bottom_l2.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_ll));
						activity_cell_today_special_offer_new_bottom_iv2.setBackgroundDrawable(getResources().getDrawable(R.drawable.bussiness_list_map_icon_pressdown));
						activity_cell_today_special_offer_new_bottom_tv2.setTextColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_font));
						activity_cell_today_special_offer_new_bottom_l3.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_lan));
						activity_cell_today_special_offer_new_bottom_iv3.setBackgroundDrawable(getResources().getDrawable(R.drawable.bussiness_list_hoursing_icon_pressup));
						activity_cell_today_special_offer_new_bottom_tv3.setTextColor(getResources().getColor(R.color.public_white));
						isClickAllCity = false;
						isClickFuJin = false;
						isClickHousing = true;
						getLocationInfo();
						activity_cell_today_special_offer_distance_rl.setVisibility(View.VISIBLE);
						activity_cell_today_special_offer_area_rl.setVisibility(View.GONE);
						activity_cell_today_special_offer_new_map_ll.setVisibility(View.GONE);
						// Housing mode needs a logged-in member with a settled housing. Otherwise
						// the list and headers are hidden and a prompt offers login or housing
						// selection; no query runs, and onRestart repeats these checks when the
						// user returns.
						if (ActivityUtil.isLogin(context)) {
							boolean sHoursing = ActivityUtil.isSettledHousing();
							if (sHoursing) {
								 // Housing queries carry no distance range.
								 societyBussiness.setQueryDistance(null);
								 activity_cell_today_special_offer_new_map_ll.setVisibility(View.GONE);
								 no_login_ll.setVisibility(View.GONE);
								 societyBussinessListView.setVisibility(View.VISIBLE);
								 activity_cell_today_special_offer_new_top_ll.setVisibility(View.VISIBLE);
								initHousing();
								refreshLoadView();
							} else {
								societyBussinessListView.setVisibility(View.GONE);
								activity_cell_today_special_offer_new_top_ll.setVisibility(View.GONE);
								no_login_tv.setText("您入住小区之后才能查看所在小区的商家");
								no_login_ll.setVisibility(View.VISIBLE);
								no_login_toLogin_btn.setText("入住小区");
								no_login_toLogin_btn.setTextSize(14.0f);
								no_login_toLogin_btn.setOnClickListener(go_housing_click_listener);
								activity_cell_today_special_offer_new_map_ll.setVisibility(View.GONE);
								if (loadStateView != null) {
									loadStateView.stopLoad();// 停止加载
								}
							}
						} else {
							societyBussinessListView.setVisibility(View.GONE);
							activity_cell_today_special_offer_new_top_ll.setVisibility(View.GONE);
							no_login_tv.setText("登录之后才能够查看您所在小区的商家");
							no_login_ll.setVisibility(View.VISIBLE);
							no_login_toLogin_btn.setText("登录");
							no_login_toLogin_btn.setTextSize(16.0f);
							no_login_toLogin_btn.setOnClickListener(go_login_click_listener);
							activity_cell_today_special_offer_new_map_ll.setVisibility(View.GONE);
							if (loadStateView != null) {
								loadStateView.stopLoad();// 停止加载
							}
						}
					}
					break;
			}
		}
	};
	
	/**
	 * 初始化位置查询
	 */
	private void initArea(){
		// Whole-city setup: coordinates already on the query are kept, and filled in only when
		// missing and positive, so rows can still show distances. The housing filter is dropped
		// and the address becomes the city. The first selected borough and its first checked area
		// are unselected so the district popup reopens at its default, and any login or housing
		// prompt is hidden.
		if((societyBussiness.getMyLat()==null || societyBussiness.getMyLng()==null) && double_lat!=null && double_lat>0 && double_lng!=null && double_lng>0){
			societyBussiness.setMyLat(double_lat);
			societyBussiness.setMyLng(double_lng);
		}
		societyBussiness.setHousingId(null);
		Address ads = new Address();
		ads.setCityId(cityId);
		societyBussiness.setBusinessAddress(ads);
		if(boroughList!=null && boroughList.size()>0){
			for(int i=0;i<boroughList.size();i++){
				if("1".equals(boroughList.get(i).getIsClickedVo())){
					boroughList.get(i).setIsClickedVo("0");
					List<Area> areList = boroughList.get(i).getAreas();
					if(areList!=null && areList.size()>0){
						for(int j=0;j<areList.size();j++){
							if(areList.get(j)!=null && "1".equals(areList.get(j).getIsCheckedVO())){
								areList.get(j).setIsCheckedVO("0");
								break;
							}
						}
					}
					break;
				}
			}
		}
		if(no_login_ll.getVisibility()==View.VISIBLE){
			activity_cell_today_special_offer_new_top_ll.setVisibility(View.VISIBLE);
			societyBussinessListView.setVisibility(View.VISIBLE);
			no_login_ll.setVisibility(View.GONE);
		}
		bussiness_area_tv.setText("全城");
	}
	
	/**
	 * 初始化附近查询
	 */
	private void initDistance(){
		// Nearby setup; with another mode set, a city address is ensured instead of removed. The
		// range value itself stays on the query, and refreshLoadView supplies 5000 when it is
		// empty.
		if(double_lat!=null && double_lat>0 && double_lng!=null && double_lng>0){
			societyBussiness.setMyLat(double_lat);
			societyBussiness.setMyLng(double_lng);
		}
		if(isClickFuJin){
			societyBussiness.setBusinessAddress(null);
		}else{
			if(societyBussiness.getBusinessAddress() == null || societyBussiness.getBusinessAddress().getCityId() == null){
				Address ads = new Address();
				ads.setCityId(cityId);
				societyBussiness.setBusinessAddress(ads);
			}
		}
		societyBussiness.setHousingId(null);
		// Returns the distance popup to its first option once the popup adapter exists.
		if(societyBusinessByDistanceQueryAdapter!=null){
			societyBusinessByDistanceQueryAdapter.initDataList();
		}
		if(no_login_ll.getVisibility()==View.VISIBLE){
			no_login_ll.setVisibility(View.GONE);
			societyBussinessListView.setVisibility(View.VISIBLE);
			activity_cell_today_special_offer_new_top_ll.setVisibility(View.VISIBLE);
		}
		bussiness_distance_tv.setText("距离");
	}
	
	/**
	 * 初始化小区查询
	 */
	private void initHousing(){
		// Housing setup: filters by the member's housing id from CommonConstant.MEMBER_INFO and
		// drops any address filter, so that member info must be present. The distance popup
		// returns to its first option; the bottom tab and onRestart clear the range before calling
		// this.
		if((societyBussiness.getMyLat()==null || societyBussiness.getMyLng()==null) && double_lat!=null && double_lat>0 && double_lng!=null && double_lng>0){
			societyBussiness.setMyLat(double_lat);
			societyBussiness.setMyLng(double_lng);
		}
		societyBussiness.setBusinessAddress(null);
		if(societyBusinessByDistanceQueryAdapter!=null){
			societyBusinessByDistanceQueryAdapter.initDataList();
		}
		societyBussiness.setHousingId(CommonConstant.MEMBER_INFO.getHoursingId());
		bussiness_distance_tv.setText("距离");
	}
	
	/**
	 * 系统返回键控制基本返回
	 */
	@Override
	public void onBackPressed() {
		// Finishes with a fade instead of the default transition.
		finish();
		overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
	}
	
	/**
	 * 按键监控
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open popup first and otherwise finishes with the same fade; in both cases
		// the key is reported as handled. Other keys get the default handling.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(mPopupWindow!=null && mPopupWindow.isShowing()){
				mPopupWindow.dismiss();
			}else{
				finish();
				overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	@Override
	protected void onDestroy() {
		// Removes this screen's images from the memory cache; each cache key is the class name, a
		// hyphen and the cached url. The activity is then taken off ExitUtil's list.
		if (loadStateView != null) {
			loadStateView.stopLoad();// 停止加载
		}

		List<String> urlList = CommonConstant.cacheImgUrlList.get(CellTodaySpecialOfferActivity.class.getName());
		if (urlList != null && urlList.size() > 0) {
			for (int i = 0; i < urlList.size(); i++) {
				String url = CellTodaySpecialOfferActivity.class.getName() + "-" + urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}

		ExitUtil.getInstance().deleteActivity(this);// 将此activity从ExitUtil删除
		System.gc();// 垃圾内存回收GC
		super.onDestroy();
	}
	
	/**
	 * 说明：在该Activity中执行onStop操作，保存上面ListView浏览的位置     
	 */
	@Override
	protected void onStop() {
		// initListView reads this back after the next successful first-page load.
		lastPos = listView.getFirstVisiblePosition();
		super.onStop();
	}
	
	/**
	 * 重新初始化数据
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only housing mode is checked again on return, since the login and housing screens opened
		// from its prompt can change the outcome; the other modes keep their list as it was.
		if(isClickHousing){
			if (ActivityUtil.isLogin(context)) {
				boolean sHoursing = ActivityUtil.isSettledHousing();
				if (sHoursing) {
					 societyBussiness.setQueryDistance(null);
					 activity_cell_today_special_offer_new_map_ll.setVisibility(View.GONE);
					 no_login_ll.setVisibility(View.GONE);
					 societyBussinessListView.setVisibility(View.VISIBLE);
					 activity_cell_today_special_offer_new_top_ll.setVisibility(View.VISIBLE);
					initHousing();
					refreshLoadView();
				} else {
					societyBussinessListView.setVisibility(View.GONE);
					activity_cell_today_special_offer_new_top_ll.setVisibility(View.GONE);
					no_login_tv.setText("您入住小区之后才能查看所在小区的商家");
					no_login_ll.setVisibility(View.VISIBLE);
					no_login_toLogin_btn.setText("入住小区");
					no_login_toLogin_btn.setTextSize(14.0f);
					no_login_toLogin_btn.setOnClickListener(go_housing_click_listener);
					activity_cell_today_special_offer_new_map_ll.setVisibility(View.GONE);
					if (loadStateView != null) {
						loadStateView.stopLoad();// 停止加载
					}
				}
			} else {
				societyBussinessListView.setVisibility(View.GONE);
				activity_cell_today_special_offer_new_top_ll.setVisibility(View.GONE);
				no_login_tv.setText("登录之后才能够查看您所在小区的商家");
				no_login_ll.setVisibility(View.VISIBLE);
				no_login_toLogin_btn.setText("登录");
				no_login_toLogin_btn.setTextSize(16.0f);
				no_login_toLogin_btn.setOnClickListener(go_login_click_listener);
				activity_cell_today_special_offer_new_map_ll.setVisibility(View.GONE);
				if (loadStateView != null) {
					loadStateView.stopLoad();// 停止加载
				}
			}
		}
	}
}
