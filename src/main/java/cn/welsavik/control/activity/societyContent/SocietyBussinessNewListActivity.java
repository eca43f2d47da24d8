/*
 * Shows a paged merchant list in one of three modes, held by the isClickAllCity, isClickFuJin and
 * isClickHousing flags, filtered by type, borough and area, distance and sort order through one
 * shared popup. Each choice is written into the query object societyBussiness. refreshLoadView
 * then runs SocietyBussinessListRunnable on a worker thread, which fetches page 1 and posts a
 * result code that getBussinessInfoHandler turns into the list or an empty or error state. Type
 * and borough lists load on other threads into fields the popup reads when it opens, and loadMore
 * appends later pages. registerView must run before judgeIsSwitchCity, which picks the starting
 * mode.
 */
package cn.welsavik.control.activity.societyContent;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.control.activity.SocietyLowBussinessInfoActivity;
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.FooterLoadingLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 商家列表页
 * 支持 全城、附近、小区 三种展示方式
 */
public class SocietyBussinessNewListActivity extends BaseActivity {
	/**选择列表父类布局*/
	private RelativeLayout activity_business_popup;
	/**选择列表主布局*/
	private LinearLayout activity_bussiness_pup_ll;
	/**切换商家类型数据页面控件*/
	private TextView title_text;
	/**返回*/
	private LinearLayout title_left_ll;
    /**
     * Right title button. Its click hands the current query object to
     * ActivityUtil.showSocietyNearByBusinessMapActivity, so the map receives the same filters as
     * the list.
     */
    private LinearLayout title_right_ll;
    
    /**
     * Title centre area. bindListener gives it condition_query_listener, whose switch has no case
     * for its id. The login and housing prompts remove that listener while they are shown, and it
     * is restored when they are hidden.
     */
    private LinearLayout title_new_center_ll;
	/**过滤控件*/
	private RelativeLayout activity_society_bussiness_type_rl, 
	     activity_society_bussiness_area_rl,activity_society_bussiness_saixuan_rl,
	     activity_society_bussiness_distance_rl;
	/**过滤下面选中的线*/
    private View bussiness_type_line, bussiness_area_line,
    bussiness_saixuan_line,bussiness_distance_line;
    /**过滤控件图标*/
    private ImageView bussiness_type_iv,bussiness_area_iv,
    bussiness_saixuan_iv,bussiness_distance_iv;
    /**过滤条件文字控件*/
    private TextView bussiness_type_tv,bussiness_saixuan_tv,
    bussiness_area_tv,bussiness_distance_tv;
    /**商家列表*/
	private PullToRefreshListView societyBussinessListView;
	/**
	 * Inner ListView taken from the pull-to-refresh wrapper. initListView sets the row adapter on
	 * it and restores lastPos here, and onStop reads its first visible position.
	 */
	private ListView listView;
	/**搜索*/
	private RelativeLayout activity_society_bussiness_find_rl;
	/**分类Adapter*/
	private QueryBusinessListByBusinessType queryBusinessListByBusinessType,
	    queryBusinessListByBusinessType1;
	/**一级分类Adapter*/
	private QueryBusinessListByBusinessFirstType queryBusinessListByBusinessFirstType;
    /**区域Adapter*/
	private QueryBoroghListAdapter queryBoroghListAdapter;
	/**
	 * Right-hand popup adapter for the areas of one borough. It is rebuilt whenever a borough row
	 * is picked or preselected, carrying that borough's area list and id.
	 */
	private QueryAreaListAdapter queryAreaListAdapter;
    /**筛选Adapter*/
	private QueryBusinessBySaiXuanAdapter queryBusinessBySaiXuanAdapter;
    /**距离Adapter*/
	private SocietyBusinessByDistanceQueryAdapter societyBusinessByDistanceQueryAdapter;
    
	/**
	 * Rows shown in the list. Page 1 replaces it on each successful full fetch, and loadMore
	 * appends later pages to it. SocietyBussinessAdapter is handed this same list, so addAll
	 * followed by notifyDataSetChanged is enough to show new rows.
	 */
	private List<SocietyJoin> societyBussinessList;
	/**
	 * Last page response, overwritten by the page-1 fetch and by each loadMore fetch. Only the
	 * page-1 fetch copies its total page count into totalPage.
	 */
	private PageBean busPageBean;
	/**
	 * Query object sent to the service on every fetch. Type, address, distance, sort order,
	 * coordinates and zanType are all set on it in place, and onCreate may replace it wholesale
	 * with the "CellsocietyBus" extra.
	 */
	private SocietyJoin societyBussiness;
	/**
	 * Created lazily by whichever worker runs first, then shared by the list, type and paging
	 * fetches.
	 */
	private SocietyBussinessQueryService societyBussinessQueryService;
	/**
	 * Row adapter, recreated by initListView on every successful page-1 fetch. common_listener and
	 * loadMore go through whichever instance is current.
	 */
	private SocietyBussinessAdapter societyBussinessAdapter;
	
	private LoadStateView loadStateView;
	/**
	 * currentPage is reset to 1 by every full fetch and raised by loadMore, which lowers it again
	 * when a page fails. totalPage is set only on a successful page-1 fetch. Both go to
	 * onRefreshComplete. Example: with totalPage 3, two loadMore calls leave currentPage at 3, so
	 * onLastItemVisible shows the end-of-list toast once at least 10 rows are loaded.
	 */
	private Integer currentPage=1,totalPage=0;
	/**判断是否点击了各个过滤条件*/
	private boolean isClickSaiXuan = false, isClickFistType = false,
	    isClickDistance = false, isClickArea = false, isClickType = false;
    /**弹出框左右列表控件**/
	private ListView business_left_listview, business_right_listview;
	/**
	 * First-level and second-level type lists. SocietyBussinessFirstTypeRunnable and
	 * SocietyBusinessTypeRunnable write them on worker threads, and the popup and its adapters
	 * read them on the UI thread.
	 */
	private List<SocietyType> typeList, firstTypeList;
	/**上下文对象*/
    private Context context;
    /**类型布局图片箭头*/
    private ImageView society_bussiness_sanjiao1,society_bussiness_sanjiao2,
        society_bussiness_sanjiao3,society_bussiness_sanjiao4;
    /**
     * Container of the fourth popup arrow; showWindow hides it for every popup type.
     */
    private LinearLayout society_bussiness_sanjiao_ll4;
    /**popwindow*/
    private PopupWindow mPopupWindow;
    /**
     * Created lazily by SocietyBussinessBoroughRunnable and reused on later borough fetches.
     */
    private SocietyInfoQueryService infoQueryService;
    /**
     * Boroughs with their areas for the current province and city, replaced on each borough fetch.
     * Row 0 is handled as the whole-city entry: the borough click handler treats position 0 as no
     * borough, and the adapter shows no arrow on it.
     */
    private List<Borough> boroughList;
    /**
     * First-level type id for which SocietyBusinessTypeRunnable loads second-level types. onCreate
     * seeds it from the launch type's father id, the first opening of the type popup sets it from
     * the first list entry, and a first-level click sets it from the clicked entry.
     */
    private Integer newFirstTypeId;
    /**
     * Set only when the intent carries neither "shopType" nor "CellsocietyBus". registerView and
     * initSecondType use it for labels and for the preselected type, and treat null as no launch
     * type.
     */
    private SocietyType societyType;
    /**
     * cityId comes from the intent. switchId is reset to -1 and re-read by getLocationInfo.
     * boroughId is read from the "get_choose_borough" preferences, with -1 for none. Only values
     * above 0 count as chosen.
     */
    private Integer cityId = -1,switchId=-1,boroughId=-1;
    /**
     * Shown in the area header by initArea when a borough above 0 is stored. judgeIsSwitchCity
     * overwrites this default from preferences.
     */
    private String boroughName="全城";
    /**
     * Own coordinates, reset to 0.0 by getLocationInfo and set only to parsed values above 0.
     * Every reader checks for non-null and above 0, so 0.0 means the position is unknown.
     */
    private Double double_lat,double_lng;
    /**展示方式底部布局**/
    private LinearLayout activity_society_bussiness_new_bottom_l1,
    activity_society_bussiness_new_bottom_l2,activity_society_bussiness_new_bottom_l3;
    /**
     * Bottom mode tabs. On every mode change exactly one tab gets the "lan" background, the
     * pressup icon and white text, while the other two get the plain style.
     */
    private ImageView activity_society_bussiness_new_bottom_iv1,
        activity_society_bussiness_new_bottom_iv2,activity_society_bussiness_new_bottom_iv3;
    private TextView activity_society_bussiness_new_bottom_tv1,
        activity_society_bussiness_new_bottom_tv2,activity_society_bussiness_new_bottom_tv3;
    /**当前位置栏*/
    private LinearLayout activity_society_bussiness_new_map_ll;
    /**
     * Location bar text: the address, the chosen city or the housing name depending on the mode.
     * It is set in initListView and by the mode switches.
     */
    private TextView activity_society_bussiness_new_map_tv;
    /** 全城*/
    private boolean isClickAllCity=false;
    /** 附近*/
    private boolean isClickFuJin=true;
    /** 小区*/
    private boolean isClickHousing=false;
   
    /**
     * False from the moment refreshLoadView starts a fetch until getBussinessInfoHandler handles
     * its result; bottom mode taps are ignored meanwhile. initLoadView leaves it as it is.
     */
    private boolean isStopThread = true;
    /**
     * initSecondType preselects the type from societyType only on its first call. It then sets
     * this flag, so later loads clear every selection instead.
     */
    private boolean isFirstInto = false;
    /**
     * From the intent. When true, the screen starts in the isClickHousing mode, and whole-city
     * queries use cityId instead of switchId.
     */
    private Boolean chooseIsHome = false;
    /**
     * Prompt shown instead of the list in the isClickHousing mode when the user is not logged in
     * or has no housing. Its button is relabelled and rewired to go_login_click_listener or
     * go_housing_click_listener as needed.
     */
    private LinearLayout no_login_ll;
    private TextView no_login_tv;
    private Button no_login_toLogin_btn;
    /**
     * Filter header row, hidden together with the list while the prompt is shown.
     */
    private LinearLayout activity_society_bussiness_new_top_ll;
    /**分类列表中已选项的背景是否已变灰*/
    boolean gray = false;
    
	/**
	 * Reads the launch extras into the query, then builds the views, picks the starting mode and
	 * starts the first fetches. The order of calls matters, because each step relies on the state
	 * left by the step before it.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_society_bussiness_new_list);
        context = this;
        // Registers with ExitUtil; onDestroy removes it again.
        ExitUtil.getInstance().addActivity(this);
        societyBussiness=new SocietyJoin();
        // The extras decide the query. A non-empty "shopType" only sets zanType. Otherwise a
        // "CellsocietyBus" SocietyJoin replaces the whole query. Otherwise "societyType" is read
        // and dereferenced at once, so it must be present in that case, and its id and father id
        // become the type filters.
        if(getIntent().getExtras() != null){
        	cityId=getIntent().getExtras().getInt("cityId");
        	chooseIsHome = getIntent().getExtras().getBoolean("chooseIsHome");
        	String str = getIntent().getExtras().getString("shopType");
        	if(!StringUtil.isNull(str)){
        		societyBussiness.setZanType(str);
        	} else{
        		if((getIntent().getExtras().getSerializable("CellsocietyBus")) != null){
        			societyBussiness =(SocietyJoin)(getIntent().getExtras().getSerializable("CellsocietyBus"));
        		} else{
        			societyType = (SocietyType)getIntent().getExtras().getSerializable("societyType");
        			societyBussiness.setServingTypeId(societyType.getId());
        			societyBussiness.setServingFatherTypeId(societyType.getFatherId());
        			newFirstTypeId=societyType.getFatherId();
        		}
        	}
        }
        // registerView must come first, since judgeIsSwitchCity styles the views it finds.
        // judgeIsSwitchCity sets the mode flags that getLocationInfo and initLoadView branch on,
        // and bindListener attaches the click handlers last.
        registerView();
        judgeIsSwitchCity();
        getLocationInfo();
        initLoadView();
        bindListener();
    }
	/**
	 * Chooses the starting mode and styles the bottom tabs to match. chooseIsHome leads to the
	 * isClickHousing mode. Otherwise a switched city, or a stored borough above 0, leads to the
	 * isClickAllCity mode, and anything else to the isClickFuJin mode. Each branch sets the flags
	 * before calling getLocationInfo, which picks its preference source from them. The matching
	 * initHousing, initArea or initDistance then prepares the query.
	 */
	@SuppressWarnings("unchecked")
	private void judgeIsSwitchCity() {
    	// NoticeUtil.isSwitchCity returns a map whose "is_map" entry holds the "isSwitch" value.
    	// Only the exact string "true" counts as a switched city.
    	Map<String, Object> isSwitchCityMap = (Map<String, Object>)NoticeUtil.isSwitchCity(context, false).get("is_map");
    	 //判断是否已选择
        String isSwitch = null;
        isSwitch = (String) isSwitchCityMap.get("isSwitch");
        
        if("get_choose_borough" != null){
        	// The stored borough id is parsed after an empty value has been turned into "-1", so
        	// parseInt yields -1 instead of throwing. The stored name goes into boroughName.
        	SharedPreferences share = context.getSharedPreferences("get_choose_borough",0);
    		String boroughIdStr = share.getString("get_choose_boroughid_select", "");
    		boroughId = Integer.parseInt(String.valueOf(!StringUtil.isNull(boroughIdStr) ? share.getString("get_choose_boroughid_select", "") : "-1"));
    		boroughName = share.getString("get_choose_boroughname_select", "");
        }
        // Example: isSwitch "true" with chooseIsHome false gives the isClickAllCity mode. isSwitch
        // absent with chooseIsHome false and stored borough 12 also gives it. With no stored
        // borough the same case falls through to the isClickFuJin mode.
        if ("true".equals(isSwitch)) {
        	if(chooseIsHome){
    			 activity_society_bussiness_new_bottom_l1.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_ll));
	    		 activity_society_bussiness_new_bottom_iv1.setBackgroundDrawable( getResources().getDrawable(R.drawable.bussiness_list_all_city_icon_pressdown));
	    		 activity_society_bussiness_new_bottom_tv1.setTextColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_font));
	    		
	    		 activity_society_bussiness_new_bottom_l2.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_ll));
	    		 activity_society_bussiness_new_bottom_iv2.setBackgroundDrawable( getResources().getDrawable(R.drawable.bussiness_list_map_icon_pressdown));
	    		 activity_society_bussiness_new_bottom_tv2.setTextColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_font));
	    		
	    		 activity_society_bussiness_new_bottom_l3.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_lan));
     			 activity_society_bussiness_new_bottom_iv3.setBackgroundDrawable( getResources().getDrawable(R.drawable.bussiness_list_hoursing_icon_pressup));
     			 activity_society_bussiness_new_bottom_tv3.setTextColor(getResources().getColor(R.color.public_white));
     			 isClickAllCity = false;
     			isClickFuJin = false;
     			isClickHousing = true;
     			getLocationInfo();
     			activity_society_bussiness_distance_rl.setVisibility(View.VISIBLE);
     			activity_society_bussiness_area_rl.setVisibility(View.GONE);
     			activity_society_bussiness_new_map_ll.setVisibility(View.VISIBLE);
     			initHousing();
   		 		
     		} else {
	            activity_society_bussiness_new_bottom_l1.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_lan));
	    		 activity_society_bussiness_new_bottom_iv1.setBackgroundDrawable( getResources().getDrawable(R.drawable.bussiness_list_all_city_icon_pressup));
	    		 activity_society_bussiness_new_bottom_tv1.setTextColor(getResources().getColor(R.color.public_white));
	    		
	    		 activity_society_bussiness_new_bottom_l2.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_ll));
	    		 activity_society_bussiness_new_bottom_iv2.setBackgroundDrawable( getResources().getDrawable(R.drawable.bussiness_list_map_icon_pressdown));
	    		 activity_society_bussiness_new_bottom_tv2.setTextColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_font));
	    		
	    		 activity_society_bussiness_new_bottom_l3.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_ll));
	    		 activity_society_bussiness_new_bottom_iv3.setBackgroundDrawable( getResources().getDrawable(R.drawable.bussiness_list_hoursing_icon_pressdown));
	    		 activity_society_bussiness_new_bottom_tv3.setTextColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_font));
	    		 isClickAllCity = true;
     			isClickFuJin = false;
     			isClickHousing = false;
     			getLocationInfo();
     			activity_society_bussiness_distance_rl.setVisibility(View.GONE);
     			activity_society_bussiness_area_rl.setVisibility(View.VISIBLE);
     			activity_society_bussiness_new_map_ll.setVisibility(View.GONE);
     			initArea();
     		}
        } else{
        	// Without a switched city, chooseIsHome still takes precedence over a stored borough.
        	if(chooseIsHome) {
        		 activity_society_bussiness_new_bottom_l1.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_ll));
        		 activity_society_bussiness_new_bottom_iv1.setBackgroundDrawable( getResources().getDrawable(R.drawable.bussiness_list_all_city_icon_pressdown));
        		 activity_society_bussiness_new_bottom_tv1.setTextColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_font));
        		
        		 activity_society_bussiness_new_bottom_l2.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_ll));
        		 activity_society_bussiness_new_bottom_iv2.setBackgroundDrawable( getResources().getDrawable(R.drawable.bussiness_list_map_icon_pressdown));
        		 activity_society_bussiness_new_bottom_tv2.setTextColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_font));
        		
        		 activity_society_bussiness_new_bottom_l3.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_lan));
 	    		 activity_society_bussiness_new_bottom_iv3.setBackgroundDrawable( getResources().getDrawable(R.drawable.bussiness_list_hoursing_icon_pressup));
 	    		 activity_society_bussiness_new_bottom_tv3.setTextColor(getResources().getColor(R.color.public_white));
 	    		 isClickAllCity = false;
     			isClickFuJin = false;
     			isClickHousing = true;
     			getLocationInfo();
     			activity_society_bussiness_distance_rl.setVisibility(View.VISIBLE);
     			activity_society_bussiness_area_rl.setVisibility(View.GONE);
     			activity_society_bussiness_new_map_ll.setVisibility(View.VISIBLE);
     			initHousing();
        	}  else if(boroughId != null && boroughId > 0){
        		SharedPreferences share = context.getSharedPreferences("get_choose_borough",0);
        		String boroughIdStr = share.getString("get_choose_boroughid_select", "");
        		boroughId = Integer.parseInt(String.valueOf(!StringUtil.isNull(boroughIdStr) ? share.getString("get_choose_boroughid_select", "") : "-1"));
        		boroughName = share.getString("get_choose_boroughname_select", "");
        		
        		activity_society_bussiness_new_bottom_l1.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_lan));
        		activity_society_bussiness_new_bottom_iv1.setBackgroundDrawable( getResources().getDrawable(R.drawable.bussiness_list_all_city_icon_pressup));
        		activity_society_bussiness_new_bottom_tv1.setTextColor(getResources().getColor(R.color.public_white));
        		
        		activity_society_bussiness_new_bottom_l2.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_ll));
        		activity_society_bussiness_new_bottom_iv2.setBackgroundDrawable( getResources().getDrawable(R.drawable.bussiness_list_map_icon_pressdown));
        		activity_society_bussiness_new_bottom_tv2.setTextColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_font));
        		
        		activity_society_bussiness_new_bottom_l3.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_ll));
	    		activity_society_bussiness_new_bottom_iv3.setBackgroundDrawable( getResources().getDrawable(R.drawable.bussiness_list_hoursing_icon_pressdown));
	    		activity_society_bussiness_new_bottom_tv3.setTextColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_font));
     			
	    		isClickAllCity = true;
     			isClickFuJin = false;
     			isClickHousing = false;
     			getLocationInfo();
     			activity_society_bussiness_distance_rl.setVisibility(View.GONE);
     			activity_society_bussiness_area_rl.setVisibility(View.VISIBLE);
     			activity_society_bussiness_new_map_ll.setVisibility(View.GONE);
     			initArea();
        	}  else {
        		// Default isClickFuJin mode. The list adapter is cleared first, then the tab
        		// styles, flags and location are set.
        		societyBussinessListView.setAdapter(null);
        		activity_society_bussiness_new_bottom_l1.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_ll));
        		activity_society_bussiness_new_bottom_iv1.setBackgroundDrawable( getResources().getDrawable(R.drawable.bussiness_list_all_city_icon_pressdown));
        		activity_society_bussiness_new_bottom_tv1.setTextColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_font));
        		
        		activity_society_bussiness_new_bottom_l2.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_lan));
        		activity_society_bussiness_new_bottom_iv2.setBackgroundDrawable( getResources().getDrawable(R.drawable.bussiness_list_map_icon_pressup));
        		activity_society_bussiness_new_bottom_tv2.setTextColor(getResources().getColor(R.color.public_white));
        		
        		activity_society_bussiness_new_bottom_l3.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_ll));
        		activity_society_bussiness_new_bottom_iv3.setBackgroundDrawable( getResources().getDrawable(R.drawable.bussiness_list_hoursing_icon_pressdown));
        		activity_society_bussiness_new_bottom_tv3.setTextColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_font));
     			
        		isClickAllCity = false;
     			isClickFuJin = true;
     			isClickHousing = false;
     			getLocationInfo();
     			activity_society_bussiness_distance_rl.setVisibility(View.VISIBLE);
     			activity_society_bussiness_area_rl.setVisibility(View.GONE);
     			activity_society_bussiness_new_map_ll.setVisibility(View.GONE);
     			// addressName was filled just before by getLocationInfo from the "location_title"
     			// preferences.
     			activity_society_bussiness_new_map_tv.setText(addressName);
     			initDistance();
        	}
        }
        
	}
	/**注册控件*/
	public void registerView(){
		// Looks up every view the activity uses and sets the title and type labels from the launch
		// data. It must run before any method that touches these fields.
		loadStateView=(LoadStateView)findViewById(R.id.loadStateView);
		title_left_ll=(LinearLayout)findViewById(R.id.title_new_left_ll);
		title_right_ll=(LinearLayout)findViewById(R.id.title_new_right_ll);
		title_new_center_ll = (LinearLayout)findViewById(R.id.title_new_center_ll);
	 	title_text = (TextView)findViewById(R.id.title_new_center_tv);
		societyBussinessListView=(PullToRefreshListView)findViewById(R.id.activity_society_bussiness_new_lv);
		listView=societyBussinessListView.getRefreshableView();
		// Pull gestures are turned off. Further pages are requested through the loading-more
		// footer listener that initRefresh installs.
		societyBussinessListView.setMode(PullToRefreshBase.Mode.DISABLED);
		
		//类型-区域-距离-筛选按钮布局
        activity_society_bussiness_type_rl = (RelativeLayout) findViewById(R.id.activity_society_bussiness_new_type_rl);
        activity_society_bussiness_distance_rl = (RelativeLayout)findViewById(R.id.activity_society_bussiness_new_distance_rl);
        activity_society_bussiness_area_rl = (RelativeLayout) findViewById(R.id.activity_society_bussiness_new_area_rl);
        activity_society_bussiness_saixuan_rl = (RelativeLayout) findViewById(R.id.activity_society_bussiness_new_saixuan_rl);
        //类型-区域-距离-筛选条下面线
        bussiness_type_line = (View) findViewById(R.id.bussiness_new_type_line);
        bussiness_area_line = (View) findViewById(R.id.bussiness_new_area_line);
        bussiness_distance_line = (View) findViewById(R.id.bussiness_new_distance_line);
        bussiness_saixuan_line = (View) findViewById(R.id.bussiness_new_saixuan_line);
        //类型-区域-距离-筛选按钮图标
        bussiness_type_iv = (ImageView) findViewById(R.id.bussiness_new_type_iv);
        bussiness_area_iv = (ImageView) findViewById(R.id.bussiness_new_area_iv);
        bussiness_distance_iv = (ImageView) findViewById(R.id.bussiness_new_distance_iv);
        bussiness_saixuan_iv = (ImageView) findViewById(R.id.bussiness_new_saixuan_iv);
        //类型-区域-距离-筛选文字
        bussiness_area_tv  = (TextView)findViewById(R.id.bussiness_new_area_tv);
        bussiness_distance_tv  = (TextView)findViewById(R.id.bussiness_new_distance_tv);
        bussiness_type_tv  = (TextView)findViewById(R.id.bussiness_new_type_tv);
        bussiness_saixuan_tv  = (TextView)findViewById(R.id.bussiness_new_saixuan_tv);
        
        activity_society_bussiness_new_bottom_l1 = (LinearLayout)findViewById(R.id.activity_society_bussiness_new_bottom_l1);
        activity_society_bussiness_new_bottom_l2 = (LinearLayout)findViewById(R.id.activity_society_bussiness_new_bottom_l2);
        activity_society_bussiness_new_bottom_l3 = (LinearLayout)findViewById(R.id.activity_society_bussiness_new_bottom_l3);
        
        activity_society_bussiness_new_bottom_iv1 = (ImageView)findViewById(R.id.activity_society_bussiness_new_bottom_iv1);
        activity_society_bussiness_new_bottom_iv2 = (ImageView)findViewById(R.id.activity_society_bussiness_new_bottom_iv2);
        activity_society_bussiness_new_bottom_iv3 = (ImageView)findViewById(R.id.activity_society_bussiness_new_bottom_iv3);
        
        activity_society_bussiness_new_bottom_tv1 = (TextView)findViewById(R.id.activity_society_bussiness_new_bottom_tv1);
        activity_society_bussiness_new_bottom_tv2 = (TextView)findViewById(R.id.activity_society_bussiness_new_bottom_tv2);
        activity_society_bussiness_new_bottom_tv3 = (TextView)findViewById(R.id.activity_society_bussiness_new_bottom_tv3);
        
        activity_society_bussiness_new_map_ll = (LinearLayout)findViewById(R.id.activity_society_bussiness_new_map_ll);
        activity_society_bussiness_new_map_tv = (TextView)findViewById(R.id.activity_society_bussiness_new_map_tv);
        
      
        no_login_ll = (LinearLayout)findViewById(R.id.no_login_ll);
        no_login_tv = (TextView)findViewById(R.id.no_login_tv);
        no_login_toLogin_btn = (Button)findViewById(R.id.no_login_toLogin_btn);
        
        activity_society_bussiness_new_top_ll=(LinearLayout)findViewById(R.id.activity_society_bussiness_new_top_ll);
        
        //判断顶部名字
        if (societyType!= null && societyType.getName() != null) {
			// The type header shows the launch type's name, falling back to its client name.
			// Without a launch type, the layout's own text stays.
			bussiness_type_tv.setText(societyType.getName());
		}  else if (societyType != null && societyType.getClientName() != null) {
			bussiness_type_tv.setText(societyType.getClientName());
		}
       //判断标题
        if (societyType != null && !StringUtil.isNull(societyType.getFatherName())) {
        	// Title preference order: the launch type's parent name, then a fixed label when
        	// zanType is "canyin", then a generic label.
        	title_text.setText(societyType.getFatherName());
        } else if (!StringUtil.isNull(societyBussiness.getZanType()) && (societyBussiness != null) &&  "canyin".equals(societyBussiness.getZanType())) {
        	title_text.setText("餐饮美食"); 
        } else {
        	title_text.setText("全部商家"); 
        }
        activity_society_bussiness_find_rl = (RelativeLayout)findViewById(R.id.activity_society_bussiness_find_rl);
   }
	/**绑定监听**/
	public void bindListener(){
		// Attaches the click handlers. The title buttons get their own handlers. The four filter
		// headers and the title centre share condition_query_listener, the three bottom tabs share
		// bottom_condition_query_listener, and the search bar has its own.
		title_left_ll.setOnClickListener(title_left_click);
		title_right_ll.setOnClickListener(title_right_ll_click);
		//区域距离类型筛选监听
		title_new_center_ll.setOnClickListener(condition_query_listener);
		activity_society_bussiness_type_rl.setOnClickListener(condition_query_listener);
		activity_society_bussiness_area_rl.setOnClickListener(condition_query_listener);
		activity_society_bussiness_distance_rl.setOnClickListener(condition_query_listener);
		activity_society_bussiness_saixuan_rl.setOnClickListener(condition_query_listener);
		
		activity_society_bussiness_new_bottom_l1.setOnClickListener(bottom_condition_query_listener);
		activity_society_bussiness_new_bottom_l2.setOnClickListener(bottom_condition_query_listener);
		activity_society_bussiness_new_bottom_l3.setOnClickListener(bottom_condition_query_listener);
		//搜索商家
		activity_society_bussiness_find_rl.setOnClickListener(findBusinessListener);
	}
	/**
	 * The back arrow closes an open filter popup first, and leaves the screen only when no popup
	 * is showing, the same as onKeyDown.
	 */
	private View.OnClickListener title_left_click=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			} else{
				onBackPressed();
			}
		}
	};
	private OnClickListener title_right_ll_click = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			ActivityUtil.showSocietyNearByBusinessMapActivity(context,societyBussiness);
		}
	};
	
	/**改变失败提示文字**/
	private void changeHintData(StringBuilder actionText){
		// Turns an HTML hint into two clickable parts. The hint is rendered into the LoadStateView
		// text, its URLSpans are read back, and each one is replaced by a MyclickSpan carrying the
		// link target. That target, "hintafter" or "hintBefore", decides the colour and the click
		// action. The two anchors built by getBussinessInfoHandler give two spans, with the same
		// start and end offsets as their links.
		loadStateView.setNoResultTwoTextOther(Html.fromHtml(actionText.toString()));
        CharSequence text  = loadStateView.setNoResultTwoText4().getText();
        int ends = text.length();
        Spannable spannable = (Spannable)loadStateView.setNoResultTwoText4().getText();  
        URLSpan[] urlspan = spannable.getSpans(0, ends, URLSpan.class);
        SpannableStringBuilder stylesBuilder = new   SpannableStringBuilder(text);
        
        // Clearing the copied spans drops the original URLSpans. Only the MyclickSpan instances
        // added below react to taps, and none of them opens a URL.
        stylesBuilder.clearSpans();
        for(URLSpan url :urlspan){
        	MyclickSpan myURLSpan = new MyclickSpan(url.getURL(),loadStateView.setNoResultTwoText4());
        	stylesBuilder.setSpan(myURLSpan,spannable.getSpanStart(url),spannable.getSpanEnd(url)
  		          ,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        loadStateView.setNoResultTwoText4().setText(stylesBuilder);
	}
	
	/**初始数据**/
	private void initLoadView(){
		// Full load, used at start and on retry. It fills defaults into the query, builds an
		// address when the mode needs one, and starts the list, type and borough fetches in
		// parallel. Without network it shows the no-network view, whose retry calls this method
		// again.
		if(ActivityUtil.checkNetWork(context)){
			if (loadStateView != null) {
				loadStateView.startLoad();
			}
			// Sort order defaults to "distance" when none is set; the sort popup overwrites it
			// later.
			if (StringUtil.isNull(societyBussiness.getOrderType())) {
				societyBussiness.setOrderType("distance");
			}
			// In the isClickFuJin mode a missing distance becomes "5000"; the other modes use an
			// address instead.
			if(isClickFuJin){
				if(societyBussiness.getQueryDistance() == null){
					societyBussiness.setQueryDistance("5000");
		    	}
			} else{
				// An address is built only when the query lacks one with both a city id and a
				// district id. The isClickHousing mode uses cityId; a stored borough gives a
				// district id alone; chooseIsHome gives cityId; otherwise the switchId from
				// getLocationInfo is used.
				if(societyBussiness.getBusinessAddress() == null || 
						societyBussiness.getBusinessAddress().getCityId() == null || 
						societyBussiness.getBusinessAddress().getDistrictId() == null){
					Address ads = new Address();
					if(isClickHousing){
						ads.setCityId(cityId);
						societyBussiness.setBusinessAddress(ads);
					} else if(boroughId != null && boroughId > 0){
						ads.setDistrictId(boroughId);
					} else if (chooseIsHome){
						ads.setCityId(cityId);
					} else{
						ads.setCityId(switchId);
					}
					societyBussiness.setBusinessAddress(ads);
				}
			}
			// For zanType "canyin" only the first-level types are fetched, and that fetch starts
			// before the list. For any other value, both first-level and second-level types are
			// fetched after the list thread starts. The second-level fetch uses newFirstTypeId,
			// which onCreate may already have set from societyType.
			if(!StringUtil.isNull(societyBussiness.getZanType()) && (societyBussiness != null) &&  "canyin".equals(societyBussiness.getZanType())){
				Thread firstThread = new Thread(new SocietyBussinessFirstTypeRunnable());
				firstThread.start();
			}
			Thread thread = new Thread(new SocietyBussinessListRunnable());
			thread.start();
			
			if(StringUtil.isNull(societyBussiness.getZanType()) ||  (societyBussiness == null) || !"canyin".equals(societyBussiness.getZanType()) ){
				Thread firstThread = new Thread(new SocietyBussinessFirstTypeRunnable());
				firstThread.start();
				Thread typeThread = new Thread(new SocietyBusinessTypeRunnable());
				typeThread.start();
			}
			// Borough fetch for the area popup. getLocationInfo started one too, and whichever
			// finishes last is the one boroughList holds.
			Thread boroughThread = new Thread(new SocietyBussinessBoroughRunnable());
			boroughThread.start();
		} else {
			// Retry from the no-network view repeats the whole initial load, not just the list.
			loadStateView.showNoIntent();
			loadStateView.setOnNoIntentRefresh(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					initLoadView();
				}
			});
		}
	}
	/**
	 * Lighter reload, used after every filter or mode change. It fixes up the distance and sort
	 * defaults, marks a fetch as running through isStopThread, and starts only the list thread.
	 * The type and borough lists are left as they are.
	 */
	private void refreshLoadView(){
		if(ActivityUtil.checkNetWork(context)){
			if (loadStateView != null) {
				loadStateView.startLoad();
			} 
			// Distance per mode: the isClickFuJin mode gets "5000" when the value is empty. The
			// isClickAllCity mode clears it, so the address alone limits the results. The
			// isClickHousing mode keeps whatever the distance popup set.
			if(isClickFuJin){
				if(StringUtil.isNull(societyBussiness.getQueryDistance())){
					societyBussiness.setQueryDistance("5000");
		    	}
	    	} else{
	    		if(isClickAllCity){
	    			societyBussiness.setQueryDistance(null);
	    		} else {
	    			if(StringUtil.isNull(societyBussiness.getQueryDistance())){
	    				societyBussiness.setQueryDistance(null);
	    			}
	    		}
	    	}
			if (StringUtil.isNull(societyBussiness.getOrderType())) {
				societyBussiness.setOrderType("distance");
			}
			isStopThread = false;
			Thread thread = new Thread(new SocietyBussinessListRunnable());
			thread.start();
		} else {
			loadStateView.showNoIntent();
			loadStateView.setOnNoIntentRefresh(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					initLoadView();
				}
			});
		}
	}
	/**
	 * Fetches page 1 for the current query on a worker thread and reports one of three result
	 * codes to getBussinessInfoHandler. It writes currentPage, busPageBean, totalPage and
	 * societyBussinessList, which the UI thread reads after the message arrives.
	 */
	private class SocietyBussinessListRunnable implements Runnable{

		@Override
		public void run() {
			if(societyBussinessQueryService==null){
				societyBussinessQueryService=new SocietyBussinessQueryServiceImpl();
			}
			// The page counter is reset here, so every filter or mode change restarts paging from
			// page 1.
			currentPage = 1;
			busPageBean = societyBussinessQueryService.queryBussinessInfo(context, societyBussiness,currentPage);
			Bundle bundle = new Bundle();	
			// "success" needs a non-empty list, and "error" means a response without a list.
			// Everything else, a null response or an empty list, is reported as "timeout". For
			// example, a bean with an empty list reaches the else branch and shows the error view
			// with its retry.
			if(busPageBean != null && busPageBean.getList() != null && busPageBean.getList().size() >0){
				totalPage = busPageBean.getTotalPage();
				societyBussinessList = busPageBean.getList();
				bundle.putString("result", "success");
			} else if (busPageBean != null && busPageBean.getList() == null ){
				bundle.putString("result", "error");
			} else{
				bundle.putString("result", "timeout");
			}
			Message message = new Message();
			message.setData(bundle);
			getBussinessInfoHandler.sendMessage(message);
		}
	}
	/**
	 * Runs on the UI thread after a page-1 fetch. It clears the running flag and the spinner, then
	 * shows the list, a mode-specific empty hint or the error view. Finally it tells the list
	 * footer which page it is on.
	 */
	private Handler getBussinessInfoHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			isStopThread = true;
			if (loadStateView != null) {
				loadStateView.stopLoad();
			}
			// In the isClickHousing mode nothing is drawn for a logged-out user, because the login
			// prompt set up by the tab or by onRestart stays on screen. This return also skips
			// onRefreshComplete.
			if (isClickHousing) {
				if (!ActivityUtil.isLogin(context)) {
					return;
				}
			}
			
			String str = msg.getData().getString("result");
			if (!StringUtil.isNull(str) && str.equals("success")) {
				initListView(); 
			} else if(!StringUtil.isNull(str) && "error".equals(str)){
				activity_society_bussiness_new_map_ll.setVisibility(View.GONE);
				societyBussinessListView.setAdapter(null);
				if (societyBussinessListView != null && societyBussinessListView.getVisibility() == View.VISIBLE ) {
					societyBussinessListView.setVisibility(View.GONE);
				}
				// Empty result. When zanType is set, the hint is built as two HTML anchors, so
				// that changeHintData can make the "hintafter" part re-run the query without the
				// zanType limit. Without a zanType a plain text hint is used.
				StringBuilder actionText = new StringBuilder();
			    String hintafter = "点我查看普通商家！";
			    String hintBefore = "";
				if(isClickAllCity){
					if(societyBussiness != null && !StringUtil.isNull(societyBussiness.getZanType())){
						hintBefore = "抱歉！您所在的城市暂时没有商家信息！";
			    		actionText.append("<a style=\"text-decoration:none;\" href='hintBefore'>" + hintBefore + "</a>");
			    		actionText.append("<a style=\"text-decoration:none;\" href='hintafter'>" + hintafter + "</a>");
				    	changeHintData(actionText);
					} else{
						loadStateView.setNoResultTwoText("抱歉！您所在的城市暂时没有商家信息！");
					}
				}  else if(isClickFuJin){
					if(societyBussiness != null && !StringUtil.isNull(societyBussiness.getZanType())){
			    		  // Each known distance value has its own text. Any other value, such as
			    		  // null after a mode switch, falls back to the "5000" text.
			    		  if("500".equals(societyBussiness.getQueryDistance())){
			    			  hintBefore = "抱歉！您附近500米范围内暂时没有商家！";
					    		actionText.append("<a style=\"text-decoration:none;\" href='hintBefore'>" + hintBefore + "</a>");
					    		actionText.append("<a style=\"text-decoration:none;\" href='hintafter'>" + hintafter + "</a>");
					    	changeHintData(actionText);
			    		  } else if("1000".equals(societyBussiness.getQueryDistance())){
			    			  hintBefore = "抱歉！您附近1公里范围内暂时没有商家！";
					    		actionText.append("<a style=\"text-decoration:none;\" href='hintBefore'>" + hintBefore + "</a>");
					    		actionText.append("<a style=\"text-decoration:none;\" href='hintafter'>" + hintafter + "</a>");
					    	changeHintData(actionText);
				    	} else if("2000".equals(societyBussiness.getQueryDistance())){
						    hintBefore = "抱歉！您附近2公里范围内暂时没有商家！";
				    		actionText.append("<a style=\"text-decoration:none;\" href='hintBefore'>" + hintBefore + "</a>");
				    		actionText.append("<a style=\"text-decoration:none;\" href='hintafter'>" + hintafter + "</a>");
				    	changeHintData(actionText);
				    	}  else if("5000".equals(societyBussiness.getQueryDistance())){
						    hintBefore = "抱歉！您附近5公里范围内暂时没有商家！";
				    		actionText.append("<a style=\"text-decoration:none;\" href='hintBefore'>" + hintBefore + "</a>");
				    		actionText.append("<a style=\"text-decoration:none;\" href='hintafter'>" + hintafter + "</a>");
				    	changeHintData(actionText);
				    	}  else{
			    		  loadStateView.setNoResultTwoText("抱歉！您附近5公里范围内暂时没有商家！");
			    	}
			    	} else{
			    		 if("500".equals(societyBussiness.getQueryDistance())){
			    			 loadStateView.setNoResultTwoText("抱歉！您附近500米范围内暂时没有商家！");
			    		  } else if("1000".equals(societyBussiness.getQueryDistance())){
			    			  loadStateView.setNoResultTwoText("抱歉！您附近1公里范围内暂时没有商家！");
				    	} else if("2000".equals(societyBussiness.getQueryDistance())){
				    		loadStateView.setNoResultTwoText("抱歉！您附近2公里范围内暂时没有商家！");
				    	}  else if("5000".equals(societyBussiness.getQueryDistance())){
				    		loadStateView.setNoResultTwoText("抱歉！您附近5公里范围内暂时没有商家！");
				    	}  else{
				    		loadStateView.setNoResultTwoText("抱歉！您附近5公里范围内暂时没有商家！");
				    	}
			    	}
				} else if(isClickHousing){
					if(societyBussiness != null && !StringUtil.isNull(societyBussiness.getZanType())){
						hintBefore = "抱歉！您所入住的小区暂时没有商家信息！";
			    		actionText.append("<a style=\"text-decoration:none;\" href='hintBefore'>" + hintBefore + "</a>");
			    		actionText.append("<a style=\"text-decoration:none;\" href='hintafter'>" + hintafter + "</a>");
				    	changeHintData(actionText);
					} else{
						loadStateView.setNoResultTwoText("抱歉！您所入住的小区暂时没有商家信息！");
					}
				} else{
		    		 loadStateView.setNoResultTwoText("暂无商家");
		    	} 
				loadStateView.showNoResultTwo();
			}else if(!StringUtil.isNull(str) && "timeout".equals(str)){
				societyBussinessListView.setAdapter(null);
				activity_society_bussiness_new_map_ll.setVisibility(View.GONE);
				if (societyBussinessListView != null && societyBussinessListView.getVisibility() == View.VISIBLE ) {
					societyBussinessListView.setVisibility(View.GONE);
				}
				loadStateView.showError();
				loadStateView.setOnLoadErrorRlOnClick(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						initLoadView();
					}
				});
			}
			// Reached for every handled result except the logged-out return above, so the footer
			// learns the current and the total page.
			societyBussinessListView.onRefreshComplete(currentPage, totalPage);
		}
		
	};
	/**
	 * Runs after each second-level type fetch, so the type popup adapter is rebuilt from the new
	 * typeList on the UI thread.
	 */
	private Handler getBussinessSecondTypeInfoHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			initSecondType();
		}
		
	};

	/**
	 * Sets selection flags on the freshly fetched typeList and puts it into the popup. On the
	 * first call, the entry whose id equals the launch type's id is flagged "1". Later calls,
	 * which follow a first-level change, clear every flag. Comparing through String.valueOf avoids
	 * comparing Integer objects by reference.
	 */
	private void initSecondType() {
		if (!isFirstInto) {
			if (societyType != null && societyType.getId() != null) {
				if (typeList != null && typeList.size() > 0) {
					for (int i = 0; i < typeList.size(); i++) {
						if (String.valueOf(societyType.getId()).equals(String.valueOf(typeList.get(i).getId()))){
							typeList.get(i).setIsClicked("1");
							break;
						}
					}
				}
			} else{
				if (typeList != null && typeList.size() > 0) {
					typeList.get(0).setIsClicked("0");
				}
			}
			isFirstInto = true;
		} else{
			if(typeList != null && typeList.size() > 0){
				for(int i = 0 ; i< typeList.size(); i++){
					typeList.get(i).setIsClicked("0");
				}
				typeList.get(0).setIsClicked("0");
			}
		}

		// For zanType "canyin" the type list goes into the left list and the right list is hidden.
		// Otherwise it fills the right list, beside the first-level types. The right list exists
		// only after showWindow has inflated the popup, which is why it is checked for null.
		if (typeList != null && typeList.size() > 0) {
			queryBusinessListByBusinessType = new QueryBusinessListByBusinessType(typeList);
			if (societyBussiness.getZanType() != null && "canyin".equals(societyBussiness.getZanType())){
				business_left_listview.setAdapter(queryBusinessListByBusinessType);
				business_right_listview.setVisibility(View.GONE);
			} else{
				if (business_right_listview != null) {
					business_right_listview.setAdapter(queryBusinessListByBusinessType);
				}
			}
		} else{
			if (business_right_listview != null) {
				business_right_listview.setAdapter(null);
			}
		}
	}

	
	/**
	 * Province, city and address names that getLocationInfo resolves for the current mode.
	 * Province and city feed the borough fetch.
	 */
	private String provinceName,cityName,addressName;
	/**获取经度纬度**/
	private void getLocationInfo(){
		// Recomputes the position and place names for the current mode and writes the coordinates
		// into the query, then starts a borough fetch for the resulting province and city.
		// Everything is reset first, so values from the previous mode do not carry into the new
		// one.
		if(societyBussiness == null){
			societyBussiness =  new SocietyJoin();
		}
		societyBussiness.setMyLat(null);
		societyBussiness.setMyLng(null);
		double_lat = 0.0;
		double_lng = 0.0;
		provinceName = null; 
		cityName = null;
		addressName = null;
		switchId = -1;
		String latStr = null;
		String lngStr = null;
		// isClickFuJin mode: names and coordinates come from the "location_title" preferences.
		if(isClickFuJin){
			SharedPreferences preferences = context.getSharedPreferences("location_title",0);
			provinceName = preferences.getString("location_privince","").trim();
			cityName = preferences.getString("location_city","").trim();
			addressName = preferences.getString("location_address","").trim();
			latStr = preferences.getString("location_lat", "").trim();
			lngStr = preferences.getString("location_lng", "").trim();
		} else if(isClickHousing){
			// isClickHousing mode: names and coordinates come from CommonConstant.HOUSING_INFO,
			// falling back to the member's housing coordinates when either string is empty.
			// Without HOUSING_INFO everything stays reset.
			if(CommonConstant.HOUSING_INFO != null){
				provinceName = CommonConstant.HOUSING_INFO.getProvinceName();
				cityName = CommonConstant.HOUSING_INFO.getCityName();
				SharedPreferences preferences = context.getSharedPreferences("location_title",0);
				addressName= preferences.getString("location_address","").trim();
				latStr = String.valueOf(CommonConstant.HOUSING_INFO.getLat());
				lngStr = String.valueOf(CommonConstant.HOUSING_INFO.getLng());
				if (StringUtil.isNull(latStr) || StringUtil.isNull(lngStr)) {
					latStr = String.valueOf(CommonConstant.MEMBER_INFO.getHousing().getLat());
					lngStr = String.valueOf(CommonConstant.MEMBER_INFO.getHousing().getLng());
				}
			}
		} else{
			// isClickAllCity mode: province, city and switchId come from the "switch_title"
			// preferences, with an empty city id read as -1. Address and coordinates come from
			// "location_title".
			SharedPreferences preferences = context.getSharedPreferences("switch_title",0);
			provinceName = preferences.getString("switch_province_name","").trim();
			if(preferences.getString("switch_city_id","") != null){
				switchId = Integer.parseInt(String.valueOf(!StringUtil.isNull(preferences.getString("switch_city_id","")) ? preferences.getString("switch_city_id", "") : "-1"));
			}
			cityName = preferences.getString("switch_city_name","").trim();
			preferences = context.getSharedPreferences("location_title",0);
			addressName =  preferences.getString("location_address","").trim();
			latStr = preferences.getString("location_lat", "").trim();
			lngStr = preferences.getString("location_lng", "").trim();
			// Without a switched city id, the located city id is used. It is parsed directly, so
			// the "location_city_id" value must be numeric here.
			if(switchId == null || switchId <=0){
				 switchId =Integer.parseInt(preferences.getString("location_city_id",""));
			}
			if(!StringUtil.isNull(cityName) && (preferences.getString("location_city","").trim()).equals(cityName)){
				latStr = preferences.getString("location_lat", "").trim();
				lngStr = preferences.getString("location_lng", "").trim();
			}
			// If the switched province or city is missing, the located province, city and
			// coordinates are used instead.
			if(StringUtil.isNull(provinceName) || StringUtil.isNull(cityName)){
				provinceName = preferences.getString("location_privince","").trim();
				cityName = preferences.getString("location_city","").trim();
				latStr = preferences.getString("location_lat", "").trim();
				lngStr = preferences.getString("location_lng", "").trim();
			}
		}
		// The last character is stripped from a province ending in 省 or 市 and from a city ending
		// in 市, before the names are used for the borough fetch and the city label.
		if(!(StringUtil.isNull(provinceName)) && !(StringUtil.isNull(cityName))){
			if((provinceName.substring(provinceName.length()-1, provinceName.length())).equals("省")
					||(provinceName.substring(provinceName.length()-1, provinceName.length())).equals("市")){
				provinceName = provinceName.substring(0, provinceName.length()-1);
			}
			if((cityName.substring(cityName.length()-1, cityName.length())).equals("市")){
				cityName = cityName.substring(0, cityName.length()-1);
			}
		}
		// A non-empty value must be numeric, since Double.parseDouble runs before the sign check.
		// Only values above 0 reach the query.
		if (!StringUtil.isNull(latStr) && (Double.parseDouble(latStr) > 0)) {
			double_lat = Double.parseDouble(latStr);
			societyBussiness.setMyLat(double_lat);
		}
		if (!StringUtil.isNull(lngStr) && (Double.parseDouble(lngStr) > 0)) {
			double_lng = Double.parseDouble(lngStr);
			societyBussiness.setMyLng(double_lng);
		}	
		// The borough list depends on province and city, so every location change starts a new
		// fetch.
		Thread boroughThread = new Thread(new SocietyBussinessBoroughRunnable());
		boroughThread.start();
	}
	/**初始化商家列表**/
	private void initListView() {
		//地理位置
		if (!StringUtil.isNull(addressName)) {
			// Location bar after a successful fetch, per mode: the chosen city in the
			// isClickAllCity mode, the address in the isClickFuJin mode, and the housing name in
			// the isClickHousing mode. It is hidden when there is no address or no housing name.
			if(isClickAllCity){
				activity_society_bussiness_new_map_ll.setVisibility(View.VISIBLE);
				activity_society_bussiness_new_map_tv.setText("当前选择城市："+cityName);
			} else if(isClickFuJin){
				activity_society_bussiness_new_map_ll.setVisibility(View.VISIBLE);
				activity_society_bussiness_new_map_tv.setText(addressName);
			} else if(isClickHousing) {
				if((CommonConstant.HOUSING_INFO != null) && (!StringUtil.isNull(CommonConstant.HOUSING_INFO.getName()))){
					activity_society_bussiness_new_map_ll.setVisibility(View.VISIBLE);
					activity_society_bussiness_new_map_tv.setText("当前入住小区："+CommonConstant.HOUSING_INFO.getName());
				} else{
					activity_society_bussiness_new_map_ll.setVisibility(View.GONE);
				}
			}
		} else{
			activity_society_bussiness_new_map_ll.setVisibility(View.GONE);
		}
	
		// The list may have been hidden by an earlier empty or error result.
		if (societyBussinessListView.getVisibility() == View.GONE) {
			societyBussinessListView.setVisibility(View.VISIBLE);
		}
		// A new adapter for each page-1 result replaces any rows from the previous query.
		societyBussinessAdapter = new SocietyBussinessAdapter(context,societyBussinessList);
		listView.setAdapter(societyBussinessAdapter);
		
		// Restores the scroll position recorded in onStop when it still fits. For example, lastPos
		// 14 with 20 rows selects row 14, while lastPos 14 with 10 rows leaves the list at the
		// top.
		if (lastPos > 0 && listView.getAdapter() != null  && lastPos < listView.getAdapter().getCount()) {
			listView.setSelection(lastPos);
		}
		initRefresh();
	}
	/**
	 * Installs paging. The footer's loading-more callback calls loadMore unless a refresh is in
	 * progress, and reaching the last row shows the end-of-list toast once every page is loaded.
	 */
	private void initRefresh(){
		societyBussinessListView.setLoadingMoreListener(new FooterLoadingLayout.LoadingMoreListener() {
    		
			@Override
			public void loadingMore() {
				if(!societyBussinessListView.isRefreshing()){
					loadMore();
				}
			}
		});
		societyBussinessListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				// The toast appears only when the last page is reached and at least 10 rows exist,
				// so a short single page stays silent.
				if (currentPage >= totalPage && societyBussinessList != null && societyBussinessList.size()>=10) {
					ToastUtil.showToast(context, getResources().getString(R.string.loading_finish), 0);	
				}
				
			}
		});
	}
	/**下拉加载更多**/
	private void loadMore() {
		// Fetches the next page on an AsyncTask and appends it. The page counter is raised in the
		// background before the request. If no list comes back while the network is up,
		// onPostExecute lowers it again, so the same page is requested next time. Without network
		// the counter is never raised.
		new AsyncTask<Void, Void, List<SocietyJoin>>(){
			@Override
			protected List<SocietyJoin> doInBackground(Void... params) {
				List<SocietyJoin> societyBuss = null;
				if(ActivityUtil.checkNetWork(context)){
					currentPage = currentPage + 1;
					busPageBean = societyBussinessQueryService.queryBussinessInfo(context, societyBussiness,currentPage);
					if(busPageBean != null){
						societyBuss = busPageBean.getList();
					}
				} 
				return societyBuss;
			}
			
			@Override
			protected void onPostExecute(List<SocietyJoin> result) {
				// Null result: with network, the page is rolled back and a refresh-failure toast
				// is shown; without network, a network-failure toast is shown.
				if(result == null){
					if(ActivityUtil.checkNetWork(context)){
						currentPage = currentPage - 1;
						ToastUtil.showToast(context, getResources().getString(R.string.data_refresh_failure),0);
					} else{
						ToastUtil.showToast(context, getResources().getString(R.string.network_failure), 0);
					}
					societyBussinessListView.onRefreshComplete(currentPage, totalPage);
				} else{
					// The returned page is appended to the same list the adapter holds, so
					// notifyDataSetChanged shows it below the existing rows.
					societyBussinessList.addAll(result);
					societyBussinessAdapter.notifyDataSetChanged();
					societyBussinessListView.onRefreshComplete(currentPage, totalPage);
					super.onPostExecute(result);
				}
				}
		}.execute();
	}
	
	/**
	 *  点击区域/距离/类型/筛选弹出数据
	 */
	private void showWindow(View parent,String type) {
		// Builds the popup once and reuses it for all four filters. Each call only swaps adapters,
		// arrow markers and list visibility, then shows the popup below the tapped header. The
		// popup fills the window with a half-black backdrop and ignores outside touches, so it is
		// closed by a tap on its own backdrop, the back key or the back arrow.
		if (mPopupWindow == null) {
			View mPopupView = getLayoutInflater().inflate(R.layout.activity_bussiness_popupwindow, null);
			
			business_left_listview = (ListView)mPopupView.findViewById(R.id.business_left_listview);
			business_right_listview = (ListView)mPopupView.findViewById(R.id.business_right_listview);
			society_bussiness_sanjiao1 = (ImageView)mPopupView.findViewById(R.id.society_bussiness_sanjiao1);
			society_bussiness_sanjiao2 = (ImageView)mPopupView.findViewById(R.id.society_bussiness_sanjiao2);
			society_bussiness_sanjiao3 = (ImageView)mPopupView.findViewById(R.id.society_bussiness_sanjiao3);
			society_bussiness_sanjiao4 = (ImageView)mPopupView.findViewById(R.id.society_bussiness_sanjiao4);
			society_bussiness_sanjiao_ll4 = (LinearLayout)mPopupView.findViewById(R.id.society_bussiness_sanjiao_ll4);
			activity_bussiness_pup_ll = (LinearLayout)mPopupView.findViewById(R.id.activity_bussiness_pup_ll);
			activity_business_popup = (RelativeLayout)mPopupView.findViewById(R.id.activity_business_popup);
			mPopupView.setPadding(ActivityUtil.dip2px(context, 10), ActivityUtil.dip2px(context, 3), ActivityUtil.dip2px(context, 10), ActivityUtil.dip2px(context, 10));
			/*输出一个popwindow，窗体大小是充满父窗体*/
			 mPopupWindow = new PopupWindow(mPopupView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,false);  
			 mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.public_half_black));  			
			/*触摸弹出框外部区域不会使其消失*/
			 mPopupWindow.setOutsideTouchable(false);
			 
			/*设置PopupWindow消失的事件监听,同时将所有的状态设置为初始值*/
			 mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			       // However the popup closes, every header is set back to its idle icon, line and
			       // colour, and all five isClick flags are cleared, so the next header tap opens
			       // a popup instead of closing one.
			       @Override
			       public void onDismiss() {
			         /*恢复过滤条件的初始样式*/
			   	  	 bussiness_type_iv.setBackgroundResource(R.drawable.activity_society_business_icon_pressdown);
			   	  	 bussiness_area_iv.setBackgroundResource(R.drawable.activity_society_business_icon_pressdown);
			   	  	 bussiness_distance_iv.setBackgroundResource(R.drawable.activity_society_business_icon_pressdown);
			   	  	 bussiness_saixuan_iv.setBackgroundResource(R.drawable.activity_society_business_icon_pressdown);
			   	  	 
			   	  	 bussiness_distance_line.setVisibility(View.GONE);
			   	  	 bussiness_saixuan_line.setVisibility(View.GONE);
			   	  	 bussiness_type_line.setVisibility(View.GONE);
			   	  	 bussiness_area_line.setVisibility(View.GONE);
			   	  	 
			   	  	bussiness_type_tv.setTextColor(getResources().getColor(R.color.public_black));
		  			bussiness_area_tv.setTextColor(getResources().getColor(R.color.public_black));
		  			bussiness_distance_tv.setTextColor(getResources().getColor(R.color.public_black));
		  		    bussiness_saixuan_tv.setTextColor(getResources().getColor(R.color.public_black));
			   	  
			   	  	 isClickArea = false;
		   		     isClickType = false;
		   		     isClickDistance = false;
		   		     isClickSaiXuan = false;
		   		     isClickFistType = false;
			       }
			 });
		   	
			/*设置PopupWindow的View点击事件*/
			 activity_business_popup.setOnClickListener(new OnClickListener() {
		  					// Tapping the popup's root layout closes it, which serves as tapping
		  					// outside the lists.
		  					@Override
		  					public void onClick(View v) {
		  						if (mPopupWindow != null && mPopupWindow.isShowing()) {
		  							mPopupWindow.dismiss();
		  		  				}
		  					}
			 });
	   	}
		// Distance popup: a single left list, with the first arrow marker shown.
		if ("distance".equals(type)) {
			if(societyBusinessByDistanceQueryAdapter == null){
				societyBusinessByDistanceQueryAdapter = new SocietyBusinessByDistanceQueryAdapter();
			} 
			business_left_listview.setAdapter(societyBusinessByDistanceQueryAdapter);
			business_right_listview.setVisibility(View.GONE);
			
			society_bussiness_sanjiao1.setVisibility(View.VISIBLE);
			society_bussiness_sanjiao2.setVisibility(View.INVISIBLE);
			society_bussiness_sanjiao3.setVisibility(View.INVISIBLE);
			society_bussiness_sanjiao_ll4.setVisibility(View.INVISIBLE);
			
			mPopupWindow.showAsDropDown(parent,0,0);
		} else if ("saixuan".equals(type)) {
			if(queryBusinessBySaiXuanAdapter == null){
				queryBusinessBySaiXuanAdapter = new QueryBusinessBySaiXuanAdapter();
			} 
			business_left_listview.setAdapter(queryBusinessBySaiXuanAdapter);
			business_right_listview.setVisibility(View.GONE);
			
			society_bussiness_sanjiao1.setVisibility(View.INVISIBLE);
			society_bussiness_sanjiao2.setVisibility(View.INVISIBLE);
			society_bussiness_sanjiao3.setVisibility(View.VISIBLE);
			society_bussiness_sanjiao_ll4.setVisibility(View.INVISIBLE);
			
			mPopupWindow.showAsDropDown(parent,0,0);
		} else if ("firsttype".equals(type)){
			// First-level type popup. It is shown only after the first-level list has loaded;
			// while that list is still null, the header is highlighted but no popup appears.
			if (firstTypeList != null) {
				// The right list's height is 40 dp per first-level entry, so 6 entries give
				// dip2px(context, 240). Weight 1 lets it share the row with the left list.
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,ActivityUtil.dip2px(context,(firstTypeList.size())*40));
				params.weight = 1;
				business_right_listview.setLayoutParams(params);
				business_right_listview.setVisibility(View.VISIBLE);
				// Any open popup is closed before it is shown again with the new content.
				if(mPopupWindow != null){
					mPopupWindow.dismiss();
				}
				boolean show = false;
				// The first time this popup opens, the first entry's id becomes newFirstTypeId and
				// a second-level fetch starts. Its handler fills the right list when the result
				// arrives.
				if (queryBusinessListByBusinessFirstType == null) {
					queryBusinessListByBusinessFirstType = new QueryBusinessListByBusinessFirstType(firstTypeList);
					show = true;
				}
				business_left_listview.setAdapter(queryBusinessListByBusinessFirstType);
				if (show) {
					newFirstTypeId = firstTypeList.get(0).getId();
					Thread typeThread = new Thread(new SocietyBusinessTypeRunnable());
					typeThread.start();
				}
				
				if(queryBusinessListByBusinessType == null){
					queryBusinessListByBusinessType = new QueryBusinessListByBusinessType(typeList);
				} else {
					queryBusinessListByBusinessType.notifyDataSetChanged();
				}
				
				// Same placement rule as in initSecondType: for "canyin" the second-level list
				// replaces the first-level list on the left; otherwise it sits on the right.
				if (societyBussiness.getZanType() != null && "canyin".equals(societyBussiness.getZanType())){
					business_left_listview.setAdapter(queryBusinessListByBusinessType);
					business_right_listview.setVisibility(View.GONE);
				} else{
					business_right_listview.setAdapter(queryBusinessListByBusinessType);
				}
				
				society_bussiness_sanjiao1.setVisibility(View.INVISIBLE);
				society_bussiness_sanjiao2.setVisibility(View.VISIBLE);
				society_bussiness_sanjiao3.setVisibility(View.INVISIBLE);
				society_bussiness_sanjiao_ll4.setVisibility(View.INVISIBLE);
				
				mPopupWindow.showAsDropDown(parent,0,0);
			}
		}else if ("type".equals(type)){
			// Second-level type popup. The adapter is created from typeList the first time and
			// refreshed afterwards.
			if(queryBusinessListByBusinessType == null){
				queryBusinessListByBusinessType = new QueryBusinessListByBusinessType(typeList);
			} else {
				queryBusinessListByBusinessType.notifyDataSetChanged();
			}
			if (societyBussiness.getZanType() != null && "canyin".equals(societyBussiness.getZanType())){
				business_left_listview.setAdapter(queryBusinessListByBusinessType);
				business_right_listview.setVisibility(View.GONE);
			} else{
				business_right_listview.setAdapter(queryBusinessListByBusinessType);
			}
			business_right_listview.setVisibility(View.VISIBLE);	
			society_bussiness_sanjiao1.setVisibility(View.INVISIBLE);
			society_bussiness_sanjiao2.setVisibility(View.VISIBLE);
			society_bussiness_sanjiao3.setVisibility(View.INVISIBLE);
			society_bussiness_sanjiao_ll4.setVisibility(View.INVISIBLE);
			
			mPopupWindow.showAsDropDown(parent,0,0);
		}else if ("area".equals(type)){
			// Area popup. The right list gets 40 dp per borough, or a height of 0 while the
			// borough list has not loaded.
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,ActivityUtil.dip2px(context,(boroughList != null ? boroughList.size() : 0)*40));
			params.weight = 1;
			business_right_listview.setLayoutParams(params);
			business_right_listview.setVisibility(View.VISIBLE);
			if (boroughList != null && boroughList.size() > 0) {
				boolean selectonce = false;
				// With a stored borough, the matching borough is flagged and its areas fill the
				// right list. When no borough matches, the left list gets no adapter on this path.
				if (boroughId !=null && boroughId > 0 && !selectonce) {
					for (int i = 0; i < boroughList.size(); i++) {
						if (boroughId.equals(boroughList.get(i).getBoroughId())) {
							if(queryBoroghListAdapter == null){
								queryBoroghListAdapter = new QueryBoroghListAdapter();
							}
							business_left_listview.setAdapter(queryBoroghListAdapter);
							boroughList.get(i).setIsClickedVo("1");
							queryAreaListAdapter = new QueryAreaListAdapter(boroughList.get(i).getAreas(),boroughList.get(i).getBoroughId());
							business_right_listview.setAdapter(queryAreaListAdapter);
							break;
						}
					}
				} else{
					// Without a stored borough, an existing selection is kept. If there is none,
					// index 1 is selected and its areas are shown, since index 0 is the whole-city
					// entry. This path needs at least two boroughs.
					boolean isShow = true;
					for (int i = 0; i < boroughList.size(); i++) {
						if (boroughList.get(i).getIsClickedVo() != null && "1".equals(boroughList.get(i).getIsClickedVo())) {
							isShow = false;
							break;
						}
					}
					
					if(queryBoroghListAdapter == null){
						queryBoroghListAdapter = new QueryBoroghListAdapter();
					}
					business_left_listview.setAdapter(queryBoroghListAdapter);
					if (isShow) {
						boroughList.get(1).setIsClickedVo("1");
						queryAreaListAdapter = new QueryAreaListAdapter(boroughList.get(1).getAreas(),boroughList.get(1).getBoroughId());
						business_right_listview.setAdapter(queryAreaListAdapter);
					}
				}
			}
			business_right_listview.setVisibility(View.VISIBLE);
			society_bussiness_sanjiao1.setVisibility(View.VISIBLE);
			society_bussiness_sanjiao2.setVisibility(View.INVISIBLE);
			society_bussiness_sanjiao3.setVisibility(View.INVISIBLE);
			society_bussiness_sanjiao_ll4.setVisibility(View.INVISIBLE);
			
			mPopupWindow.showAsDropDown(parent,0,0);
		}
		
	
	}
	/**
	 * Each header tap toggles its popup. The first tap highlights this header, resets the other
	 * three and opens its popup; the second tap resets this header and closes the popup. The flags
	 * are set after showWindow because the type popup first dismisses the open popup, and that
	 * dismissal clears every flag.
	 */
	private View.OnClickListener  condition_query_listener = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch(view.getId()){
			case R.id.activity_society_bussiness_new_type_rl:
				// The type header opens the first-level popup, which also holds the second-level
				// list.
				if (!isClickFistType) {
				   bussiness_area_line.setVisibility(View.GONE);
				   bussiness_distance_line.setVisibility(View.GONE);
				   bussiness_saixuan_line.setVisibility(View.GONE);
				   bussiness_type_line.setVisibility(View.VISIBLE);
				   bussiness_type_iv.setBackgroundResource(R.drawable.activity_society_business_icon_pressup);
				   bussiness_area_iv.setBackgroundResource(R.drawable.activity_society_business_icon_pressdown);
				   bussiness_distance_iv.setBackgroundResource(R.drawable.activity_society_business_icon_pressdown);
				   bussiness_saixuan_iv.setBackgroundResource(R.drawable.activity_society_business_icon_pressdown);
				   
				   bussiness_type_tv.setTextColor(getResources().getColor(R.color.activity_society_bussiness_list_shenlan_font));
				   bussiness_area_tv.setTextColor(getResources().getColor(R.color.public_black));
				   bussiness_distance_tv.setTextColor(getResources().getColor(R.color.public_black));
				   bussiness_saixuan_tv.setTextColor(getResources().getColor(R.color.public_black));
				   showWindow(view,"firsttype");
				   
				   isClickType = false;
				   isClickFistType = true;
				   isClickArea = false;
				   isClickSaiXuan = false;
				   isClickDistance = false;
				    } else {
					  bussiness_type_line.setVisibility(View.GONE);
					  bussiness_type_iv.setBackgroundResource(R.drawable.activity_society_business_icon_pressdown);
					  bussiness_type_tv.setTextColor(getResources().getColor(R.color.public_black));
					  isClickType = false;
					  isClickFistType = false;
					  if(mPopupWindow != null){
							mPopupWindow.dismiss();
						}
					}
				break;
			case R.id.activity_society_bussiness_new_distance_rl:
				if (!isClickDistance) {
					   bussiness_area_line.setVisibility(View.GONE);
					   bussiness_distance_line.setVisibility(View.VISIBLE);
					   bussiness_type_line.setVisibility(View.GONE);
					   bussiness_saixuan_line.setVisibility(View.GONE);
					   bussiness_distance_iv.setBackgroundResource(R.drawable.activity_society_business_icon_pressup);
					   bussiness_type_iv.setBackgroundResource(R.drawable.activity_society_business_icon_pressdown);
					   bussiness_area_iv.setBackgroundResource(R.drawable.activity_society_business_icon_pressdown);
					   bussiness_saixuan_iv.setBackgroundResource(R.drawable.activity_society_business_icon_pressdown);
					   
					   bussiness_distance_tv.setTextColor(getResources().getColor(R.color.activity_society_bussiness_list_shenlan_font));
					   bussiness_type_tv.setTextColor(getResources().getColor(R.color.public_black));
					   bussiness_area_tv.setTextColor(getResources().getColor(R.color.public_black));
					   bussiness_saixuan_tv.setTextColor(getResources().getColor(R.color.public_black));
					   showWindow(view,"distance");
					   
					   isClickType = false;
					   isClickFistType = false;
					   isClickArea = false;
					   isClickSaiXuan = false;
					   isClickDistance = true;
					    } else {
						  bussiness_distance_line.setVisibility(View.GONE);
						  bussiness_distance_iv.setBackgroundResource(R.drawable.activity_society_business_icon_pressdown);
						  bussiness_distance_tv.setTextColor(getResources().getColor(R.color.public_black));
						  isClickDistance = false;
						  if(mPopupWindow != null){
								mPopupWindow.dismiss();
							}
						}
				
				break;
			case R.id.activity_society_bussiness_new_area_rl:
				if (!isClickArea) {
				   bussiness_area_line.setVisibility(View.VISIBLE);
				   bussiness_distance_line.setVisibility(View.GONE);
				   bussiness_type_line.setVisibility(View.GONE);
				   bussiness_saixuan_line.setVisibility(View.GONE);
				   bussiness_area_iv.setBackgroundResource(R.drawable.activity_society_business_icon_pressup);
				   bussiness_distance_iv.setBackgroundResource(R.drawable.activity_society_business_icon_pressdown);
				   bussiness_type_iv.setBackgroundResource(R.drawable.activity_society_business_icon_pressdown);
				   bussiness_saixuan_iv.setBackgroundResource(R.drawable.activity_society_business_icon_pressdown);
				   
				   bussiness_area_tv.setTextColor(getResources().getColor(R.color.activity_society_bussiness_list_shenlan_font));
				   bussiness_type_tv.setTextColor(getResources().getColor(R.color.public_black));
				   bussiness_distance_tv.setTextColor(getResources().getColor(R.color.public_black));
				   bussiness_saixuan_tv.setTextColor(getResources().getColor(R.color.public_black));
				    showWindow(view,"area");
				    
				    isClickArea = true;
				    isClickType = false;
				    isClickDistance = false;
				    isClickFistType = false;
				    isClickSaiXuan = false;
				    } else {
					  bussiness_area_line.setVisibility(View.GONE);
					  bussiness_area_iv.setBackgroundResource(R.drawable.activity_society_business_icon_pressdown);
					  bussiness_area_tv.setTextColor(getResources().getColor(R.color.public_black));
					  isClickArea = false;
					  if(mPopupWindow != null){
							mPopupWindow.dismiss();
						}
					}
				break;
			case R.id.activity_society_bussiness_new_saixuan_rl:
				if (!isClickSaiXuan) {
				   bussiness_area_line.setVisibility(View.GONE);
				   bussiness_distance_line.setVisibility(View.GONE);
				   bussiness_type_line.setVisibility(View.GONE);
				   bussiness_saixuan_line.setVisibility(View.VISIBLE);
				   bussiness_distance_iv.setBackgroundResource(R.drawable.activity_society_business_icon_pressdown);
				   bussiness_type_iv.setBackgroundResource(R.drawable.activity_society_business_icon_pressdown);
				   bussiness_area_iv.setBackgroundResource(R.drawable.activity_society_business_icon_pressdown);
				   bussiness_saixuan_iv.setBackgroundResource(R.drawable.activity_society_business_icon_pressup);
				   
				   bussiness_distance_tv.setTextColor(getResources().getColor(R.color.public_black));
				   bussiness_area_tv.setTextColor(getResources().getColor(R.color.public_black));
				   bussiness_type_tv.setTextColor(getResources().getColor(R.color.public_black));
				   bussiness_saixuan_tv.setTextColor(getResources().getColor(R.color.activity_society_bussiness_list_shenlan_font));
				   showWindow(view,"saixuan");
				   
				   isClickArea = false;
				   isClickType = false;
				   isClickDistance = false;
				   isClickSaiXuan = true;
				   isClickFistType = false;
				    } else {
					  bussiness_saixuan_line.setVisibility(View.GONE);
					  bussiness_saixuan_iv.setBackgroundResource(R.drawable.activity_society_business_icon_pressdown);
					  bussiness_saixuan_tv.setTextColor(getResources().getColor(R.color.public_black));
					  isClickSaiXuan = false;
					  if(mPopupWindow != null){
							mPopupWindow.dismiss();
						}
					}
				break;
			}
			// A filter header tap leaves paging as it is; only a new query resets it to page 1,
			// together with the list it shows.
			
		}
	};
	
	/**
	 * Opens the login screen from the logged-out prompt; onRestart checks the login again when the
	 * user comes back.
	 */
	private OnClickListener go_login_click_listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ActivityUtil.showLoginActivity(context);
		}
	};
	
	/**
	 * Opens housing selection with backType "optional"; onRestart checks the housing again on
	 * return.
	 */
	private OnClickListener go_housing_click_listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, SocietyCheckSelectHousingActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("backType","optional");
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	};
	
	/**
	 * Handles taps inside a list row. The tag set in SocietyBussinessAdapter.getView is the row
	 * position, which selects the merchant from the current adapter.
	 */
	private View.OnClickListener  common_listener = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			Integer postion = (Integer)view.getTag();
			SocietyJoin bussiness = societyBussinessAdapter.getItem(postion);
			
			switch(view.getId()){
			case R.id.adapter_society_bussiness_new_list_line:
				if(bussiness == null || StringUtil.isNull(bussiness.getGrade())){
    				Log.v("newBusinessList", "bussiness.getGrade or bussiness is null");
    			} else{
    				// Grade "extreme" routes by zanType: "mendian" with a zanTypeId opens the
    				// mendian shop page, "canyin" opens the canyin shop page, and anything else
    				// opens the basic info page. Every other grade opens the basic info page with
    				// the merchant id.
    				if(bussiness.getGrade().equals("extreme")){//打开商家详情
            			if(!StringUtil.isNull(bussiness.getZanType()) && (bussiness.getZanType()).equals("mendian") && bussiness.getZanTypeId() != null){
            				ActivityUtil.ShowMendianShopIndexActivity(context, bussiness.getId(), bussiness.getZanTypeId());
            			} else if(!StringUtil.isNull(bussiness.getZanType()) && (bussiness.getZanType()).equals("canyin")){
            				ActivityUtil. ShowCanyinShopIndexActivity(context,bussiness.getId(),bussiness.getZanTypeId());
            			} else{
	    					Intent intent = new Intent();
			    			intent.putExtra("bussinessId", bussiness.getId());
			    			intent.setClass(context, SocietyLowBussinessInfoActivity.class);
			    			context.startActivity(intent);
            			}
            		} else {
            			Intent intent = new Intent();
		    			intent.putExtra("bussinessId", bussiness.getId());
		    			intent.setClass(context, SocietyLowBussinessInfoActivity.class);
		    			context.startActivity(intent);
            		}
    			}	
				break;
				
			// The phone and map parts act only when the merchant has a mobile number, or both
			// coordinates, respectively.
			case R.id.adapter_society_bussiness_new_phone_ll:
				if(bussiness != null && !StringUtil.isNull(bussiness.getMobile())){  
       				ActivityUtil.showCallPhoneActivity(context,bussiness.getMobile());
       			 }
				break;
			case R.id.adapter_society_bussiness_new_map_ll:
				if(bussiness != null && bussiness.getLat() != null && bussiness.getLng() != null){  
       				ActivityUtil.showSocietyMapNavigationBusinessActivity(context,bussiness,1);
       			 }
				
				break;
			default:
				break;
			}
			
		}
	};
	/**
	 * Opens search with the current mode as "seachType": "city" for isClickAllCity, "distance" for
	 * isClickFuJin and "area" otherwise. chooseIsHome is passed for the two non-distance modes.
	 */
	private View.OnClickListener  findBusinessListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, SocietyFindBusinessActivity.class);
			intent.putExtra("activityFrom", "businessList");
			if (isClickAllCity) {
				intent.putExtra("seachType", "city");
				intent.putExtra("chooseIsHome", chooseIsHome);
			} else if (isClickFuJin) {
				intent.putExtra("seachType", "distance");
			} else {
				intent.putExtra("seachType", "area");
				intent.putExtra("chooseIsHome", chooseIsHome);
			}
			startActivity(intent);
		}
	};
	/**
	 *	底部过滤展示事件
	 */
	private View.OnClickListener  bottom_condition_query_listener = new OnClickListener() {
		
		// Switches the display mode from the bottom tabs. Taps are ignored while a refreshLoadView
		// fetch is running, and when the tapped mode is already active. Otherwise the old rows are
		// dropped, the tabs restyled and the flags set. The location is re-read through
		// getLocationInfo, the matching header is shown and the query is prepared before
		// refreshLoadView fetches.
		@Override
		public void onClick(View view) {
			switch(view.getId()){
			case R.id.activity_society_bussiness_new_bottom_l1:
				if(isStopThread) {
					if(isClickAllCity) {
						//do nothing
					} else{
						if (loadStateView != null) {
							loadStateView.stopLoad();
						}
						societyBussinessListView.setAdapter(null);
						societyBussinessListView.setAdapter(null);
						activity_society_bussiness_new_bottom_l1.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_lan));
			    		 activity_society_bussiness_new_bottom_iv1.setBackgroundDrawable( getResources().getDrawable(R.drawable.bussiness_list_all_city_icon_pressup));
			    		 activity_society_bussiness_new_bottom_tv1.setTextColor(getResources().getColor(R.color.public_white));
			    		
			    		 activity_society_bussiness_new_bottom_l2.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_ll));
			    		 activity_society_bussiness_new_bottom_iv2.setBackgroundDrawable( getResources().getDrawable(R.drawable.bussiness_list_map_icon_pressdown));
			    		 activity_society_bussiness_new_bottom_tv2.setTextColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_font));
			    		
			    		 activity_society_bussiness_new_bottom_l3.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_ll));
			    		 activity_society_bussiness_new_bottom_iv3.setBackgroundDrawable( getResources().getDrawable(R.drawable.bussiness_list_hoursing_icon_pressdown));
			    		 activity_society_bussiness_new_bottom_tv3.setTextColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_font));
			    		
			    		isClickAllCity =true;
			    		isClickFuJin = false;
			    		isClickHousing = false;
			    		
			    		// getLocationInfo must follow the flag change, since it picks its
			    		// preference source from the flags. initArea then puts switchId and the
			    		// stored borough into the address.
			    		getLocationInfo();
			    		activity_society_bussiness_distance_rl.setVisibility(View.GONE);
			    		activity_society_bussiness_area_rl.setVisibility(View.VISIBLE);
			    		activity_society_bussiness_new_map_ll.setVisibility(View.GONE);
			    		initArea();
			    		refreshLoadView();
					}
					
				}
				break;
			case R.id.activity_society_bussiness_new_bottom_l2:
				if(isStopThread) {
					if(isClickFuJin) {
						//do nothing
					} else{
						if (loadStateView != null) {
							loadStateView.stopLoad();
						}
						societyBussinessListView.setAdapter(null);
						activity_society_bussiness_new_bottom_l1.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_ll));
			    		 activity_society_bussiness_new_bottom_iv1.setBackgroundDrawable( getResources().getDrawable(R.drawable.bussiness_list_all_city_icon_pressdown));
			    		 activity_society_bussiness_new_bottom_tv1.setTextColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_font));
			    		
			    		 activity_society_bussiness_new_bottom_l2.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_lan));
			    		 activity_society_bussiness_new_bottom_iv2.setBackgroundDrawable( getResources().getDrawable(R.drawable.bussiness_list_map_icon_pressup));
			    		 activity_society_bussiness_new_bottom_tv2.setTextColor(getResources().getColor(R.color.public_white));
			    		
			    		 activity_society_bussiness_new_bottom_l3.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_ll));
			    		 activity_society_bussiness_new_bottom_iv3.setBackgroundDrawable( getResources().getDrawable(R.drawable.bussiness_list_hoursing_icon_pressdown));
			    		 activity_society_bussiness_new_bottom_tv3.setTextColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_font));
			    		
			    		isClickAllCity =false;
			    		isClickFuJin = true;
			    		isClickHousing = false;
			    		
			    		getLocationInfo();
			    		activity_society_bussiness_distance_rl.setVisibility(View.VISIBLE);
			    		activity_society_bussiness_area_rl.setVisibility(View.GONE);
			    		activity_society_bussiness_new_map_ll.setVisibility(View.GONE);
			    		activity_society_bussiness_new_map_tv.setText(addressName);
			    		// initDistance drops the address, so only the distance limits the next
			    		// query.
			    		initDistance();
			    		refreshLoadView();
					}
				}
				break;
			
			case R.id.activity_society_bussiness_new_bottom_l3:
				if(isStopThread){
					if(isClickHousing){
						//do nothing
					} else{
						if (loadStateView != null) {
							loadStateView.stopLoad();
						}
						societyBussinessListView.setAdapter(null);
						activity_society_bussiness_new_bottom_l1.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_ll));
			    		 activity_society_bussiness_new_bottom_iv1.setBackgroundDrawable( getResources().getDrawable(R.drawable.bussiness_list_all_city_icon_pressdown));
			    		 activity_society_bussiness_new_bottom_tv1.setTextColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_font));
			    		
			    		 activity_society_bussiness_new_bottom_l2.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_ll));
			    		 activity_society_bussiness_new_bottom_iv2.setBackgroundDrawable( getResources().getDrawable(R.drawable.bussiness_list_map_icon_pressdown));
			    		 activity_society_bussiness_new_bottom_tv2.setTextColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_font));
			    		
			    		 activity_society_bussiness_new_bottom_l3.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_bottom_lan));
	     				 activity_society_bussiness_new_bottom_iv3.setBackgroundDrawable( getResources().getDrawable(R.drawable.bussiness_list_hoursing_icon_pressup));
	     				activity_society_bussiness_new_bottom_tv3.setTextColor(getResources().getColor(R.color.public_white));
	     				
	     				
			    		isClickAllCity =false;
			    		isClickFuJin = false;
			    		isClickHousing = true;
			    		
			    		getLocationInfo();
			    		activity_society_bussiness_distance_rl.setVisibility(View.VISIBLE);
			    		activity_society_bussiness_area_rl.setVisibility(View.GONE);
			    		activity_society_bussiness_new_map_ll.setVisibility(View.GONE);
			    		 // The isClickHousing mode needs a login and a settled housing. Without
			    		 // them, the list and the filter header are hidden, the prompt is set up
			    		 // with a login or housing-selection action, and no fetch starts.
			    		 if(!ActivityUtil.isLogin(context)){//未登录  提示先登录
			    			 societyBussinessListView.setVisibility(View.GONE);
			    			 activity_society_bussiness_new_top_ll.setVisibility(View.GONE);
			    			 title_new_center_ll.setOnClickListener(null);
			    			 no_login_tv.setText("登录之后才能够查看您所在小区的商家");
								no_login_ll.setVisibility(View.VISIBLE);
								no_login_toLogin_btn.setText("登录");
								no_login_toLogin_btn.setTextSize(16);
								no_login_toLogin_btn.setOnClickListener(go_login_click_listener);
							activity_society_bussiness_new_map_ll.setVisibility(View.GONE);
			    			if (loadStateView != null) {
								loadStateView.stopLoad();
							}
			    		 } else{//已登录
			    			 // Settled housing: the distance is cleared, the prompt hidden and the
			    			 // list restored before initHousing and the fetch.
			    			 if (ActivityUtil.isSettledHousing()) {
								societyBussiness.setQueryDistance(null);
								activity_society_bussiness_new_map_ll.setVisibility(View.GONE);
								no_login_ll.setVisibility(View.GONE);
								societyBussinessListView.setVisibility(View.VISIBLE);
								activity_society_bussiness_new_top_ll.setVisibility(View.VISIBLE);
								title_new_center_ll.setOnClickListener(condition_query_listener);
								initHousing();
								refreshLoadView();
							} else {
								societyBussinessListView.setVisibility(View.GONE);
								title_new_center_ll.setOnClickListener(null);
								activity_society_bussiness_new_top_ll.setVisibility(View.GONE);
								no_login_tv.setText("您入住小区之后才能查看所在小区的商家");
								no_login_ll.setVisibility(View.VISIBLE);
								no_login_toLogin_btn.setText("入住小区");
								no_login_toLogin_btn.setTextSize(14);
								no_login_toLogin_btn.setOnClickListener(go_housing_click_listener);
								activity_society_bussiness_new_map_ll.setVisibility(View.GONE);
								if (loadStateView != null) {
									loadStateView.stopLoad();
								}
							}
			    		 }
					}
				}
				break;
				
			default:
				break;
			}
			
		}
	};
	
	/**商圈-区域 */
	private void initArea(){
		// Prepares the query for the isClickAllCity mode. Coordinates are filled in if missing,
		// the housing id is cleared, and a new address is built from switchId plus the stored
		// borough as district. The borough flagged in the popup, and the first checked area inside
		// it, are unflagged, so the area popup starts again from the stored borough.
		if( (societyBussiness.getMyLat() == null || societyBussiness.getMyLng() == null)&& double_lat != null && double_lat > 0 && double_lng != null && double_lng> 0){ 
			societyBussiness.setMyLat(double_lat);
			societyBussiness.setMyLng(double_lng);
		}
		societyBussiness.setHousingId(null);
		Address ads = new Address();
		ads.setCityId(switchId);
		if(boroughId != null && boroughId > 0){
			ads.setDistrictId(boroughId);
		}
		societyBussiness.setBusinessAddress(ads);
		if(boroughList != null && boroughList.size() > 0){
			for(int i = 0; i < boroughList.size(); i++){
				if("1".equals(boroughList.get(i).getIsClickedVo())){
					boroughList.get(i).setIsClickedVo("0");
					List<Area> areList = boroughList.get(i).getAreas();
					if(areList != null && areList.size() > 0){
						for(int j = 0; j< areList.size(); j++){
							if("1".equals(areList.get(j).getIsCheckedVO())){
								areList.get(j).setIsCheckedVO("0");
								break;
							}
						}
					}
					break;
				}
			}
		}
		boolean setonce = true;
		// Leaving the isClickHousing prompt: the list, the header and the title listener come
		// back.
		if(no_login_ll.getVisibility() == View.VISIBLE){
			activity_society_bussiness_new_top_ll.setVisibility(View.VISIBLE);
			societyBussinessListView.setVisibility(View.VISIBLE);
			no_login_ll.setVisibility(View.GONE);
			title_new_center_ll.setOnClickListener(condition_query_listener);
		}
		// The area header shows the stored borough name only when a borough above 0 is stored;
		// otherwise the previous text stays.
		if(setonce){
			if(boroughId != null && boroughId > 0){
				bussiness_area_tv.setText(boroughName);
			}
		} else{
			bussiness_area_tv.setText("全城");
		}
	}
	/**
	 * Prepares the query for the isClickFuJin mode. The current coordinates are set, and the
	 * address is dropped so that distance alone limits the results. The distance popup selection
	 * returns to its first entry, and the header label is reset.
	 */
	private void initDistance(){
		if(double_lat != null && double_lat > 0 && double_lng != null && double_lng > 0){ 
			societyBussiness.setMyLat(double_lat);
			societyBussiness.setMyLng(double_lng);
		}
		// Outside the isClickFuJin mode, only a missing city id is filled in, from cityId.
		if(isClickFuJin){
			societyBussiness.setBusinessAddress(null);
		}  else{
			if(societyBussiness.getBusinessAddress() == null || societyBussiness.getBusinessAddress().getCityId() == null){
				Address ads = new Address();
				ads.setCityId(cityId);
				societyBussiness.setBusinessAddress(ads);
			}
		}
		societyBussiness.setHousingId(null);
		if(societyBusinessByDistanceQueryAdapter != null){
			societyBusinessByDistanceQueryAdapter.initDataList();
		}
		if(no_login_ll.getVisibility() == View.VISIBLE){
			no_login_ll.setVisibility(View.GONE);
			societyBussinessListView.setVisibility(View.VISIBLE);
			title_new_center_ll.setOnClickListener(condition_query_listener);
			activity_society_bussiness_new_top_ll.setVisibility(View.VISIBLE);
		}
		bussiness_distance_tv.setText("距离");
	}
	
	/**
	 * Prepares the query for the isClickHousing mode. Coordinates are filled in if missing, and
	 * address, distance and housing id are cleared, so no city, district or distance limit from
	 * another mode carries over. The distance popup selection resets to its first entry.
	 */
	private void initHousing() {
		if ((societyBussiness.getMyLat() == null || societyBussiness.getMyLng() == null) && double_lat != null && double_lat > 0 && double_lng != null && double_lng> 0) {
			societyBussiness.setMyLat(double_lat);
			societyBussiness.setMyLng(double_lng);
		}
		
		societyBussiness.setBusinessAddress(null);
		if (societyBusinessByDistanceQueryAdapter != null) {
			societyBusinessByDistanceQueryAdapter.initDataList();
		}
		
		societyBussiness.setQueryDistance(null);
		societyBussiness.setHousingId(null);
		bussiness_distance_tv.setText("距离");
	}
	//---------------------------------------------------------------------------------Adapter------------------------------------
	/**区域Adapter*/
	class QueryBoroghListAdapter extends BaseAdapter{

		/**
		 * Left list of the area popup. It reads the shared boroughList directly and is set as an
		 * adapter only when that list is non-empty.
		 */
		private LayoutInflater inflater;
		public QueryBoroghListAdapter(){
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
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_business_new_popup_item, null);
				viewHolder = new ViewHolder();
				viewHolder.itemName = (TextView)convertView.findViewById(R.id.adapter_business_new_popup_tv);
				viewHolder.view = (View) convertView.findViewById(R.id.adapter_business_new_popup_view);
				viewHolder.rigitIcon = (ImageView) convertView.findViewById(R.id.society_business_right_click_icon_iv);
				viewHolder.adapter_business_popup_rl1 = (RelativeLayout) convertView.findViewById(R.id.adapter_business_new_popup_rl);
				convertView.setTag(viewHolder);
			} else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Row 0 shows no arrow, since tapping it selects the whole city instead of opening
			// areas.
			if(position == 0){
				viewHolder.rigitIcon.setVisibility(View.GONE);
			} else{
				viewHolder.rigitIcon.setVisibility(View.VISIBLE);
			}
			boolean once = true;
			if(once){
				once = false;
				// When a borough id is stored, drawing its row makes it the only flagged borough
				// and writes its name into the area header. Otherwise each row's own flag decides
				// the highlight and the side marker.
				if(boroughId != null && boroughId > 0){
					if (boroughId.equals(boroughList.get(position).getBoroughId())) {
						for(int i = 0; i< boroughList.size(); i++){
							boroughList.get(i).setIsClickedVo("0");
						}
						boroughList.get(position).setIsClickedVo("1");
						bussiness_area_tv.setText(boroughList.get(position).getBorougName());
						convertView.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_alert_press_qian));
						viewHolder.view.setVisibility(View.VISIBLE);
					} else{
						convertView.setBackgroundColor(getResources().getColor(R.color.public_white));
						viewHolder.view.setVisibility(View.GONE);
					}
				} else{
					if("1".equals(boroughList.get(position).getIsClickedVo())){
						convertView.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_alert_press_qian));
						viewHolder.view.setVisibility(View.VISIBLE);
					} else{
						convertView.setBackgroundColor(getResources().getColor(R.color.public_white));
						viewHolder.view.setVisibility(View.GONE);
					}
				}
			} else{
				if("1".equals(boroughList.get(position).getIsClickedVo())){
					convertView.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_alert_press_qian));
					viewHolder.view.setVisibility(View.VISIBLE);
				} else{
					convertView.setBackgroundColor(getResources().getColor(R.color.public_white));
					viewHolder.view.setVisibility(View.GONE);
				}
			}
			
			viewHolder.itemName.setText(boroughList.get(position).getBorougName());
			viewHolder.adapter_business_popup_rl1.setTag(position);
			viewHolder.adapter_business_popup_rl1.setOnClickListener(adapter_business_popup_borough_listener);
			return convertView; 
		}

		class ViewHolder {
			private TextView itemName;
			private View view;
			private RelativeLayout adapter_business_popup_rl1;
			private ImageView rigitIcon;
		}
	}
	/**
	 * Borough tap. Any row but 0 becomes the only flagged borough and its areas fill the right
	 * list; no fetch happens yet. Row 0 selects the whole city: it builds an address with cityId
	 * when chooseIsHome is set and switchId otherwise, then fetches and closes the popup.
	 */
	private View.OnClickListener adapter_business_popup_borough_listener =new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Integer num = Integer.parseInt(String.valueOf(v.getTag()));
			
			if(num != 0 && boroughList != null && boroughList.size() >0){
				for(int i  = 0 ; i< boroughList.size() ; i++){
					boroughList.get(i).setIsClickedVo("0");
				}
				boroughList.get(num).setIsClickedVo("1");
				queryBoroghListAdapter.notifyDataSetChanged();
				
				queryAreaListAdapter = new QueryAreaListAdapter(boroughList.get(num).getAreas(),boroughList.get(num).getBoroughId());
				business_right_listview.setAdapter(queryAreaListAdapter);
			} else{
				
				// The header shows a fixed prefix followed by the city name.
				bussiness_area_tv.setText("全"+cityName);
				for(int i = 0 ; i < boroughList.size(); i++){
					boroughList.get(i).setIsClickedVo("0");
				}
				Address address = new Address();
				if (chooseIsHome) {
					address.setCityId(cityId);
				} else {
					address.setCityId(switchId);
				}
				societyBussiness.setBusinessAddress(address);
				refreshLoadView();
				mPopupWindow.dismiss();
			}
		}
	};
	/**区域二级列表Adapter*/
	class QueryAreaListAdapter extends BaseAdapter{

		/**
		 * Right list of the area popup for one borough. It keeps its own area list and borough id,
		 * so a tap can build the address without looking the borough up again.
		 */
		private LayoutInflater inflater;
		private List<Area> areaList;
		private Integer boroughId;
		public QueryAreaListAdapter(List<Area> areaList, Integer boroughId){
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_business_new_popup_item, null);
				viewHolder = new ViewHolder();
				viewHolder.itemName = (TextView)convertView.findViewById(R.id.adapter_business_new_popup_tv);
				viewHolder.view = (View) convertView.findViewById(R.id.adapter_business_new_popup_view);
			    viewHolder.adapter_business_popup_rl1 = (RelativeLayout) convertView.findViewById(R.id.adapter_business_new_popup_rl);
			convertView.setTag(viewHolder);
		    } else{
			  viewHolder = (ViewHolder) convertView.getTag();
		    }
			
			viewHolder.view.setVisibility(View.GONE);
		    viewHolder.itemName.setText(areaList.get(position).getName());
		    // The checked area gets the darker background; the side marker is hidden on every area
		    // row.
		    if("1".equals(areaList.get(position).getIsCheckedVO())){
		    	convertView.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_alert_press_shen));
			} else{
				convertView.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_alert_press_qian));
			}
		    viewHolder.adapter_business_popup_rl1.setTag(position);
		    viewHolder.adapter_business_popup_rl1.setOnClickListener(adapter_business_area_listener);
			return convertView; 
		}

		private View.OnClickListener adapter_business_area_listener =new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Area tap: the row becomes the only checked area and its address replaces the
				// query's. Row 0 queries the whole borough as a district, and the other rows query
				// by area id; an area without an id leaves the address empty. The list is then
				// refetched, the popup closed and the header set to the area name.
				Integer num = Integer.parseInt(String.valueOf(v.getTag()));
						for(int i  = 0 ; i< areaList.size() ; i++){
							areaList.get(i).setIsCheckedVO("0");
						}
						areaList.get(num).setIsCheckedVO("1");
						Address address = new Address();
						if(num == 0){
							address.setDistrictId(boroughId);
						} else{
							if(areaList.get(num).getId() != null){
								address.setAreaId(areaList.get(num).getId());
							}
						}
						
						societyBussiness.setBusinessAddress(address);
						refreshLoadView();
						mPopupWindow.dismiss();
						bussiness_area_tv.setText(areaList.get(num).getName());
					}
		};

		class ViewHolder {
			private TextView itemName;
			private View view;
			private RelativeLayout adapter_business_popup_rl1;
		}
	}
	/**区域列表数据*/
	class SocietyBussinessBoroughRunnable implements Runnable{

		/**
		 * Loads boroughs and areas for the current province and city names. It posts no message,
		 * so the area popup sees the result only if it opens after this finishes.
		 */
		@Override
		public void run() {
			if(infoQueryService == null){
				infoQueryService = new SocietyInfoQueryServiceImpl(context);
			}
			boroughList = infoQueryService.queryBroughAndAreaByProvinceCity(provinceName, cityName);
		}
	}
	/**
	 * Loads first-level types. For zanType "mendian" the first entry is removed before the popup
	 * sees the list. Like the borough fetch, it posts no message.
	 */
	private class SocietyBussinessFirstTypeRunnable implements Runnable{

		@Override
		public void run() {
			if(societyBussinessQueryService == null){
				societyBussinessQueryService = new SocietyBussinessQueryServiceImpl();
			} 
			firstTypeList = societyBussinessQueryService.queryBussinessFirstTypeList(context);
			
			if (societyBussiness.getZanType() != null && "mendian".equals(societyBussiness.getZanType()) && firstTypeList != null) {
				// 门店类型下去掉第一个选项
				firstTypeList.remove(0);
			}
		}
	}
	/**
	 * Loads second-level types for newFirstTypeId and posts an empty message, so initSecondType
	 * runs on the UI thread with the new list.
	 */
	private class SocietyBusinessTypeRunnable implements Runnable{

		@Override
		public void run() {
			if(societyBussinessQueryService == null){
				societyBussinessQueryService = new SocietyBussinessQueryServiceImpl();
			} 
			typeList = societyBussinessQueryService.queryBussinessTwoTypeList(context, newFirstTypeId);

			Message message = new Message();
			getBussinessSecondTypeInfoHandler.sendMessage(message);
		}
	}
	/**类型Adapter*/
	class QueryBusinessListByBusinessType extends BaseAdapter{

		/**
		 * Adapter for second-level types. It keeps the list reference it was built with, so
		 * initSecondType builds a new one after each fetch.
		 */
		private LayoutInflater inflater;
		private List<SocietyType> typeList; 
		
		public QueryBusinessListByBusinessType(List<SocietyType> typeList){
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
			
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_business_new_popup_item, null);
				
				viewHolder = new ViewHolder();
				viewHolder.itemName = (TextView)convertView.findViewById(R.id.adapter_business_new_popup_tv);
				viewHolder.view = (View) convertView.findViewById(R.id.adapter_business_new_popup_view);
				viewHolder.adapter_business_popup_rl1 = (RelativeLayout) convertView.findViewById(R.id.adapter_business_new_popup_rl);
			convertView.setTag(viewHolder);
		    } else{
			  viewHolder = (ViewHolder) convertView.getTag();
		    }
			
			viewHolder.itemName.setText(typeList.get(position).getName());
			
			// A flagged row gets the lighter background the first time one is drawn, and the
			// darker one afterwards, because that first draw sets gray to true and the shown code
			// does not set it back.
			if ("1".equals(typeList.get(position).getIsClicked())) {
				viewHolder.view.setVisibility(View.GONE);
				if(!gray){
					gray=true;
					convertView.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_alert_press_qian));
				}else{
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
	 * Type tap: the row becomes the only flagged type. Row 0 removes the type filter, and any
	 * other row filters by that type id. The list is refetched, the popup closed and the header
	 * renamed.
	 */
	private View.OnClickListener adapter_business_popup_type_listener =new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Integer num = Integer.parseInt(String.valueOf(v.getTag()));
			for(int i  = 0 ; i< typeList.size() ; i++){
				typeList.get(i).setIsClicked("0");
			}
			typeList.get(num).setIsClicked("1");
			
			if(num != 0){
				societyBussiness.setServingTypeId(typeList.get(num).getId());
			} else{
				societyBussiness.setServingTypeId(null);
			}
			refreshLoadView();
			mPopupWindow.dismiss();
			bussiness_type_tv.setText(typeList.get(num).getName());
		}
	};
	/**列表停止时第一个可见位置*/
	private int lastPos=-1;

	/**一级分类Adapter*/
	class QueryBusinessListByBusinessFirstType extends BaseAdapter{

		/**
		 * Adapter for first-level types, holding the list reference it was created with;
		 * showWindow creates it once.
		 */
		private LayoutInflater inflater;
		private List<SocietyType> firstTypeList; 
		
		public QueryBusinessListByBusinessFirstType(List<SocietyType> firstTypeList){
			this.firstTypeList = firstTypeList;
			inflater = LayoutInflater.from(context);
		}
		/**
		 * Flags the entry whose name equals the launch type's parent name and unflags the rest.
		 * Without a parent name, no flags change.
		 */
		private void getDataList(){
			if (societyType != null && !StringUtil.isNull(societyType.getFatherName())) {
				for (int i = 0; i < firstTypeList.size(); i++) {
					if(societyType.getFatherName().equals(firstTypeList.get(i).getName())){
						firstTypeList.get(i).setIsClicked("1");
					} else{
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
			
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_business_new_popup_item, null);
				viewHolder = new ViewHolder();
				viewHolder.itemName = (TextView)convertView.findViewById(R.id.adapter_business_new_popup_tv);
				viewHolder.view = (View) convertView.findViewById(R.id.adapter_business_new_popup_view);
				viewHolder.adapter_business_popup_rl1 = (RelativeLayout) convertView.findViewById(R.id.adapter_business_new_popup_rl);
			convertView.setTag(viewHolder);
		    } else{
			  viewHolder = (ViewHolder) convertView.getTag();
		    }
			
			viewHolder.itemName.setText(firstTypeList.get(position).getName());
			if ("1".equals(firstTypeList.get(position).getIsClicked())) {
				viewHolder.view.setVisibility(View.VISIBLE);
				convertView.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_alert_press_qian));
			} else{
				convertView.setBackgroundColor(getResources().getColor(R.color.public_white));
				viewHolder.view.setVisibility(View.GONE);
			}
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
	private View.OnClickListener adapter_business_popup_first_type_listener =new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// First-level tap: the row becomes the only flagged entry. The query takes its id as
			// the parent type and loses any second-level type, and a second-level fetch starts for
			// it. The merchant list is not refetched here; only the title and the type header
			// change to the new parent.
			Integer num = Integer.parseInt(String.valueOf(v.getTag()));
					for(int i  = 0 ; i< firstTypeList.size() ; i++){
						firstTypeList.get(i).setIsClicked("0");
					}
					firstTypeList.get(num).setIsClicked("1");
					queryBusinessListByBusinessFirstType.notifyDataSetChanged();
					societyBussiness.setServingFatherTypeId(firstTypeList.get(num).getId());
					societyBussiness.setServingTypeId(null);
					newFirstTypeId = firstTypeList.get(num).getId();
					Thread typeThread = new Thread(new SocietyBusinessTypeRunnable());
					typeThread.start();
					
					title_text.setText(firstTypeList.get(num).getName());
					bussiness_type_tv.setText("全部");
		}
	};
	
	/**筛选Adapter*/
	class QueryBusinessBySaiXuanAdapter extends BaseAdapter{

		/**
		 * Sort options built from two parallel arrays. Index 0 is selected at construction, and
		 * each row's listener writes the option's value into the query's order type.
		 */
		private LayoutInflater inflater;
		private List<Filter> saixuanList=new ArrayList<QueryBusinessBySaiXuanAdapter.Filter>();
		
		private final String[] nameArray={"不限","优惠","评价最高","距离最近"};
		/**
		 * Values line up with nameArray by index. The value at index 0 is the four-letter string
		 * "null", not a null reference.
		 */
		private final String[] valueArray={"null","promotion","commentScore","distance"};

		
		public QueryBusinessBySaiXuanAdapter(){
			inflater = LayoutInflater.from(context);
			getDataList();
		}

		private void getDataList(){
			for(int i=0;i<nameArray.length;i++){
				Filter filter=new Filter();
				filter.name=nameArray[i];
				filter.value=valueArray[i];
				filter.isClick=false;
				saixuanList.add(filter);
			}
			saixuanList.get(0).isClick=true;
		}
		
		/**
		 * Makes position the only selected option and redraws the list.
		 */
		public void updateList(int position){
			int length=this.getCount();
			for(int i=0;i<length;i++){
				saixuanList.get(i).isClick=false;
			}
			saixuanList.get(position).isClick=true;
			this.notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return saixuanList.size();
		}

		@Override
		public Object getItem(int position) {
			return saixuanList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_business_new_popup_item, null);
				viewHolder = new ViewHolder();
				viewHolder.itemName = (TextView)convertView.findViewById(R.id.adapter_business_new_popup_tv);
				viewHolder.view = (View) convertView.findViewById(R.id.adapter_business_new_popup_view);
				viewHolder.adapter_business_popup_rl = (RelativeLayout) convertView.findViewById(R.id.adapter_business_new_popup_rl);
			    convertView.setTag(viewHolder);
		    } else{
			    viewHolder = (ViewHolder) convertView.getTag();
		    }
			
			Filter filter=saixuanList.get(position);
			viewHolder.itemName.setText(filter.name);
			
			if(filter.isClick==true){
				convertView.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_alert_press_qian));
				viewHolder.view.setVisibility(View.VISIBLE);
			}else{
				convertView.setBackgroundColor(getResources().getColor(R.color.public_white));
				viewHolder.view.setVisibility(View.GONE);
			}
			// A new listener for each bind captures this row's filter and position, so a recycled
			// row acts on the option it currently shows.
			viewHolder.adapter_business_popup_rl.setOnClickListener(new business_popup_rl_listener(filter,position));
			return convertView; 
		}

		
		class ViewHolder {
			private TextView itemName;
			private View view;
			private RelativeLayout adapter_business_popup_rl;
		}
		
		class Filter{
			String name;
			String value;
			Boolean isClick;
		}
		
		private class business_popup_rl_listener implements  android.view.View.OnClickListener{
			private Filter filter;
			private Integer position;
			public business_popup_rl_listener(Filter filter,Integer position){
				this.filter=filter;
				this.position=position;
			}
			@Override
			public void onClick(View v) {
				
				bussiness_saixuan_tv.setText(filter.name);
				societyBussiness.setOrderType(filter.value);
				// Only the "distance" option copies the own coordinates into the query's lat and
				// lng, and only when both are above 0. The other options clear them.
				if("distance".equals(valueArray[position])){
					if ( double_lat!= null && double_lat > 0 && double_lng != null && double_lng > 0) {
						societyBussiness.setLat(double_lat);
						societyBussiness.setLng(double_lng);
					} else{
						societyBussiness.setLat(null);
						societyBussiness.setLng(null);
					}
				} else{
					societyBussiness.setLat(null);
					societyBussiness.setLng(null);
				}
				refreshLoadView();
				updateList(position);
				mPopupWindow.dismiss();
			}
			
		}
	}
	/**距离Adapter*/
	class SocietyBusinessByDistanceQueryAdapter extends BaseAdapter{

		/**
		 * Distance options. Index 0 is selected at construction, and again after initDataList.
		 */
		private LayoutInflater inflater;
		private List<Filter> distanceList = new ArrayList<Filter>();
		
		private final String[] nameArray={"全部范围","500米以内","1000米以内","2000米以内","5000米以内"};
		/**
		 * Index 0 and index 4 both carry "5000", so the first option queries the same radius as
		 * the last one.
		 */
		private final String[] valueArray={"5000","500","1000","2000","5000"};
		
		public SocietyBusinessByDistanceQueryAdapter(){
			inflater = LayoutInflater.from(context);
			getDataList();
		}

		private void getDataList(){
			for(int i=0;i<nameArray.length;i++){
				Filter filter=new Filter();
				filter.name=nameArray[i];
				filter.value=valueArray[i];
				filter.isClick=false;
				distanceList.add(filter);
			}
			distanceList.get(0).isClick=true;
		}
		
		/**
		 * Clears the first selected entry and selects index 0 again; initDistance and initHousing
		 * call it on mode changes. Clearing the first selected entry found is enough, because
		 * updateList keeps only one selected.
		 */
		private void initDataList(){
			for(int i = 0 ; i< distanceList.size(); i++){
				if(distanceList.get(i).isClick){
					distanceList.get(i).isClick = false;
					break;
				}
			}
			distanceList.get(0).isClick = true;
		}
		
		/**
		 * Makes position the only selected distance option and redraws the list.
		 */
		public void updateList(int position){
			int length=this.getCount();
			for(int i=0;i<length;i++){
				distanceList.get(i).isClick=false;
			}
			distanceList.get(position).isClick=true;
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
			
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_business_new_popup_item, null);
				viewHolder = new ViewHolder();
				viewHolder.itemName = (TextView)convertView.findViewById(R.id.adapter_business_new_popup_tv);
				viewHolder.view = (View) convertView.findViewById(R.id.adapter_business_new_popup_view);
				viewHolder.adapter_business_popup_rl = (RelativeLayout) convertView.findViewById(R.id.adapter_business_new_popup_rl);
			convertView.setTag(viewHolder);
		    } else{
			  viewHolder = (ViewHolder) convertView.getTag();
		    }
			
			Filter filter=distanceList.get(position);
			viewHolder.itemName.setText(filter.name);
			
			if(filter.isClick==true){
				convertView.setBackgroundColor(getResources().getColor(R.color.activity_society_bussiness_list_alert_press_qian));
				viewHolder.view.setVisibility(View.VISIBLE);
			}else{
				convertView.setBackgroundColor(getResources().getColor(R.color.public_white));
				viewHolder.view.setVisibility(View.GONE);
			}
			viewHolder.adapter_business_popup_rl.setOnClickListener(new business_popup_rl_listener(filter,position));
			return convertView; 
		}

		
		class ViewHolder {
			private TextView itemName;
			private View view;
			private RelativeLayout adapter_business_popup_rl;
		}
		
		class Filter{
			String name;
			String value;
			Boolean isClick;
		}
		
		private class business_popup_rl_listener implements  android.view.View.OnClickListener{
			private Filter filter;
			private Integer position;
			public business_popup_rl_listener(Filter filter,Integer position){
				this.filter=filter;
				this.position=position;
			}
			@Override
			public void onClick(View v) {
				bussiness_distance_tv.setText(filter.name);
				 // Distance tap: the option's value becomes the query distance, the list is
				 // refetched, the selection moved and the popup closed.
				 societyBussiness.setQueryDistance(filter.value);	 	
				refreshLoadView();
				updateList(position);
				mPopupWindow.dismiss();
			}
			
		}
	}
	/**
	 * Row adapter for merchants. It holds the same list the activity appends pages to, and each
	 * row sends its taps to common_listener with its position as the tag.
	 */
	private class SocietyBussinessAdapter extends BaseAdapter {
		
		/**
		 * df gives two decimals, used in the isClickFuJin and isClickAllCity modes; df2 gives
		 * whole numbers and df3 one decimal, used in the isClickHousing mode.
		 */
		DecimalFormat df = new DecimalFormat("0.00");
		/* DecimalFormat 字符格式化 */
		DecimalFormat df2 = new DecimalFormat("#");
		DecimalFormat df3 = new DecimalFormat("#.0");
		private Context context;
		private LayoutInflater inflater;
		private List<SocietyJoin> societyBussinessList;

		public SocietyBussinessAdapter(Context context,List<SocietyJoin> societyBussinessList) {
			this.context = context;
			this.societyBussinessList = societyBussinessList;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return ((societyBussinessList == null) || (societyBussinessList.size() <= 0)) ? 0: societyBussinessList.size();
		}

		@Override
		public SocietyJoin getItem(int position) {
			return ((societyBussinessList == null) || (societyBussinessList.size() <= 0)) ? null: societyBussinessList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return ((societyBussinessList == null) || (societyBussinessList.size() <= 0)) ? 0: position;
		}

		@Override
		public View getView(int position, View convertView,final ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				
				convertView = inflater.inflate(R.layout.adapter_society_bussiness_new_list, null);
    			viewHolder.adapter_society_bussiness_name = (TextView)convertView.findViewById(R.id.adapter_society_bussiness_new_name);
    			viewHolder.adapter_society_bussiness_addr = (TextView)convertView.findViewById(R.id.adapter_society_bussiness_new_addr);
    			
    			viewHolder.adapter_society_bussiness_distance = (TextView)convertView.findViewById(R.id.adapter_society_bussiness_new_distance);
    			viewHolder.adapter_society_bussiness_new_map_li = (LinearLayout)convertView.findViewById(R.id.adapter_society_bussiness_new_map_li);
    			viewHolder.adapter_society_bussiness_new_map_icon = (ImageView)convertView.findViewById(R.id.adapter_society_bussiness_new_map_icon);
    			viewHolder.adapter_society_bussiness_new_housing_tv = (TextView)convertView.findViewById(R.id.adapter_society_bussiness_new_housing_tv);
    			viewHolder.adapter_society_bussiness_map_ll = (LinearLayout)convertView.findViewById(R.id.adapter_society_bussiness_new_map_ll);
    			viewHolder.adapter_society_bussiness_phone_ll = (LinearLayout)convertView.findViewById(R.id.adapter_society_bussiness_new_phone_ll);
    			viewHolder.adapter_society_business_add_view_ll = (LinearLayout)convertView.findViewById(R.id.adapter_society_business_add_view_ll);
    			viewHolder.adapter_society_bussiness_new_list_line = (LinearLayout)convertView.findViewById(R.id.adapter_society_bussiness_new_list_line);
    			viewHolder.adapter_society_business_ding = (ImageView)convertView.findViewById(R.id.adapter_society_business_ding);
    			viewHolder.adapter_society_business_wai=(ImageView)convertView.findViewById(R.id.adapter_society_business_wai);
    			viewHolder.adapter_society_business_shopping = (ImageView)convertView.findViewById(R.id.adapter_society_business_shopping);
    			viewHolder.adapter_society_business_qiye = (ImageView)convertView.findViewById(R.id.adapter_society_business_qiye);
    			viewHolder.bussiness_new_list_score_iv = (ImageView)convertView.findViewById(R.id.bussiness_new_list_score_iv);
				convertView.setTag(viewHolder);
			} else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// This local hides the query field of the same name, so within getView and its click
			// listener societyBussiness is the row's merchant.
			final SocietyJoin societyBussiness = societyBussinessList.get(position);
			
			viewHolder.adapter_society_bussiness_name.setText(societyBussiness.getTitle());
			
			//根据商家类型显示订座、外卖、购物图标
			if(!StringUtil.isNull(societyBussiness.getZanType())){
				// Service icons by zanType. "mendian" shows the shopping icon. "canyin" shows the
				// takeaway and compartment icons for matching entries of the comma-separated
				// business model, so "takeaway,compartment" shows both. Other types show none.
				// Every branch sets all three icons, so recycled rows carry nothing over.
				if("mendian".equals(societyBussiness.getZanType())){
					viewHolder.adapter_society_business_ding.setVisibility(View.GONE);
					viewHolder.adapter_society_business_wai.setVisibility(View.GONE);
					viewHolder.adapter_society_business_shopping.setVisibility(View.VISIBLE);
				} else if ("canyin".equals(societyBussiness.getZanType())){
					if(!StringUtil.isNull(societyBussiness.getBussinessModel())){
						viewHolder.adapter_society_business_ding.setVisibility(View.GONE);
						viewHolder.adapter_society_business_wai.setVisibility(View.GONE);
						viewHolder.adapter_society_business_shopping.setVisibility(View.GONE);
						String[] mode = (societyBussiness.getBussinessModel()).split(",");
						for(int i = 0 ; i< mode.length; i++){
							if("takeaway".equals(mode[i])){
								viewHolder.adapter_society_business_wai.setVisibility(View.VISIBLE);
							}
							if("compartment".equals(mode[i])){
								viewHolder.adapter_society_business_ding.setVisibility(View.VISIBLE);
							}
						}
					} else{
						viewHolder.adapter_society_business_ding.setVisibility(View.GONE);
						viewHolder.adapter_society_business_wai.setVisibility(View.GONE);
						viewHolder.adapter_society_business_shopping.setVisibility(View.GONE);
					}
					
				} else{
					viewHolder.adapter_society_business_ding.setVisibility(View.GONE);
					viewHolder.adapter_society_business_wai.setVisibility(View.GONE);
					viewHolder.adapter_society_business_shopping.setVisibility(View.GONE);
				}
			} else{
				viewHolder.adapter_society_business_ding.setVisibility(View.GONE);
				viewHolder.adapter_society_business_wai.setVisibility(View.GONE);
				viewHolder.adapter_society_business_shopping.setVisibility(View.GONE);
			}
			// The enterprise icon is shown only for the exact value "yes".
			if(!StringUtil.isNull(societyBussiness.getIsEnterprise()) && "yes".equals(societyBussiness.getIsEnterprise())){
				viewHolder.adapter_society_business_qiye.setVisibility(View.VISIBLE);
			} else{
				viewHolder.adapter_society_business_qiye.setVisibility(View.GONE);
			}
			
		 // A score from 0 to 5 picks the matching grade drawable. Other values set nothing here,
		 // so the view keeps whatever a recycled row had.
		 switch(societyBussiness.getCommentScore()){
			 case 0:
				 viewHolder.bussiness_new_list_score_iv.setBackgroundResource(R.drawable.bussiness_list_grade0);
				 break;
			 case 1:
				 viewHolder.bussiness_new_list_score_iv.setBackgroundResource(R.drawable.bussiness_list_grade1);
				 break;
			 case 2:
				 viewHolder.bussiness_new_list_score_iv.setBackgroundResource(R.drawable.bussiness_list_grade2);
				 break;
			 case 3:
				 viewHolder.bussiness_new_list_score_iv.setBackgroundResource(R.drawable.bussiness_list_grade3);
				 break;
			 case 4:
				 viewHolder.bussiness_new_list_score_iv.setBackgroundResource(R.drawable.bussiness_list_grade4);
				 break;
			 case 5:
				 viewHolder.bussiness_new_list_score_iv.setBackgroundResource(R.drawable.bussiness_list_grade5);
				 break;
			
			 }
		
		
			if (!StringUtil.isNull(societyBussiness.getAddress())) {
				viewHolder.adapter_society_bussiness_addr.setText(societyBussiness.getAddress());
			} else{
				viewHolder.adapter_society_bussiness_addr.setText("暂无商家地址");
			}
			viewHolder.adapter_society_bussiness_addr.setTag(position);
			
			// 设置距离
			if(double_lat != null && double_lat > 0 && double_lng != null && double_lng > 0 && societyBussiness.getLat() != null && societyBussiness.getLat() > 0 
					&& societyBussiness.getLng() != null && societyBussiness.getLng() > 0){
				// Distance is shown only when both the own coordinates and the merchant's are
				// above 0. The isClickHousing mode shows its text label instead of the map icon.
				if(isClickHousing){
					viewHolder.adapter_society_bussiness_new_housing_tv.setVisibility(View.VISIBLE);
					viewHolder.adapter_society_bussiness_new_map_icon.setVisibility(View.GONE);
				} else{
					viewHolder.adapter_society_bussiness_new_housing_tv.setVisibility(View.GONE);
					viewHolder.adapter_society_bussiness_new_map_icon.setVisibility(View.VISIBLE);
				}
				
				// Distances under 1 are multiplied by 1000 and shown with the 米 suffix; others are
				// shown as they are, with 千米. Example: 0.25 gives "250" in the isClickHousing mode
				// and "250.00" otherwise, and 2.5 gives "2.5" and "2.50".
				Double distance = LocationUtil.getDistatce(double_lat, double_lng, societyBussiness.getLat(), societyBussiness.getLng());
    			if(isClickHousing){
    				if (distance < 1) {
            	        String str = String.valueOf(df2.format(distance * 1000)) + "米";
            	        viewHolder.adapter_society_bussiness_distance.setText(str);
    				} else {
                    	String str = String.valueOf(df3.format(distance)) + "千米";
                    	viewHolder.adapter_society_bussiness_distance.setText(str);
    				}
    			} else{
					if (distance < 1) {
            	        String str = (df.format(distance * 1000)) + "米";
            	        viewHolder.adapter_society_bussiness_distance.setText(str);
					} else {
						String str = (df.format(distance)) + "千米";
                    	viewHolder.adapter_society_bussiness_distance.setText(str);
					}
    			}
				viewHolder.adapter_society_bussiness_new_map_li.setVisibility(View.VISIBLE);
			} else{
				viewHolder.adapter_society_bussiness_new_map_li.setVisibility(View.GONE);
			}
			//获取商家活动
			Object objTag = viewHolder.adapter_society_business_add_view_ll.getTag();
			// The activity container's tag remembers which merchant id it was built for. A
			// recycled row therefore rebuilds the inflated activity entries only when it now shows
			// a different merchant.
			if (objTag == null || !String.valueOf(objTag).equals(String.valueOf(societyBussiness.getId()))) {
				
				final List<SocietyInfoActivity> activityList = societyBussiness.getSocietyInfoActivityList();
    			LinearLayout adapter_society_bussiness_activity_ll;
    			ImageView adapter_society_bussiness_activity_icon;
    			TextView adapter_society_bussiness_activity_tv;
    			View convertView1 = null;
    			if (viewHolder.adapter_society_business_add_view_ll.getChildCount() > 0) {
    				viewHolder.adapter_society_business_add_view_ll.removeAllViews();
    			}
    			if (activityList != null && activityList.size() > 0) {
    				for (int i = 0; i < activityList.size(); i++) {
    					final SocietyInfoActivity sActivity = activityList.get(i);
    					
    					convertView1 = inflater.inflate(R.layout.adapter_business_list_activity_item, null);
    					adapter_society_bussiness_activity_ll = (LinearLayout)convertView1.findViewById(R.id.adapter_society_bussiness_activity_ll);
    					adapter_society_bussiness_activity_icon = (ImageView)convertView1.findViewById(R.id.adapter_society_bussiness_activity_icon);
    					adapter_society_bussiness_activity_tv = (TextView)convertView1.findViewById(R.id.adapter_society_bussiness_activity_tv);
    					
    					adapter_society_bussiness_activity_icon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.adapter_society_bussiness_youhui_icon));
    					adapter_society_bussiness_activity_tv.setText(sActivity.getTitle());
    					
    					convertView1.setBackgroundColor(Color.TRANSPARENT);
    					
    					viewHolder.adapter_society_business_add_view_ll.addView(convertView1);
    					adapter_society_bussiness_activity_ll.setTag(sActivity);
    					adapter_society_bussiness_activity_ll.setOnClickListener(new OnClickListener() {
    						
    						@Override
    						public void onClick(View v) {
    							// Opens the activity detail. Activity and merchant fields are
    							// copied into a FavorableMerchant, which is passed on with type
    							// "business" and the activity id.
    							SocietyInfoActivity activity = (SocietyInfoActivity)v.getTag();
    							FavorableMerchant favorableMerchant = new FavorableMerchant();
    	            		
    	            			// 活动信息数据
    					    	favorableMerchant.setId(activity.getId());
    					    	favorableMerchant.setTitle(activity.getTitle());
    					    	favorableMerchant.setContent(activity.getContent());
    					    	favorableMerchant.setStartTime(activity.getBeginTime());
    					    	favorableMerchant.setEndTime(activity.getEndTime());
    					    	favorableMerchant.setActivityPublishTime(activity.getPubTime());
    					    	// 商家信息数据
    	            			favorableMerchant.setBusinessId(String.valueOf(societyBussiness.getId()));//社区商家id
    	            			favorableMerchant.setBusinessName(societyBussiness.getTitle());//社区商家名称
    	        				favorableMerchant.setBusinessAdress(societyBussiness.getAddress());//社区商家地址
    	    					favorableMerchant.setGrade(societyBussiness.getGrade());
    	    					if((societyBussiness.getLat() !=null) &&(societyBussiness.getLng()!=null) )
    	    						{
    	    							favorableMerchant.setBusinessLat(societyBussiness.getLat());
    	    							favorableMerchant.setBusinessLng(societyBussiness.getLng());
    	    						}
    	    					favorableMerchant.setBusinessZanType(societyBussiness.getZanType());
    	    					if(societyBussiness.getZanTypeId() != null)
    	    						favorableMerchant.setBusinexsZanTypeId(societyBussiness.getZanTypeId());
    	    					
    	        				Bundle bundle = new Bundle();
    	        				bundle.putSerializable("favorableMerchant", favorableMerchant);
    	        				bundle.putString("type", "business");// 从商家列表跳转请执行网络请求
    	        				bundle.putInt("activityId", favorableMerchant.getId());// 从商家列表跳转请执行网络请求
    	        				
    	        				Intent intent = new Intent(context, SocietyDoingsFavorableInfoActivity.class);
    	        				intent.putExtras(bundle);
    	        				startActivity(intent);
    							
    						}
    					});
    					
    				}
    				
    			}
				viewHolder.adapter_society_business_add_view_ll.setTag(String.valueOf(societyBussiness.getId()));
			}
								
			// Positions stored as tags let common_listener look up the merchant. They are reset on
			// every bind, because rows are recycled.
			viewHolder.adapter_society_bussiness_map_ll.setTag(position);
			viewHolder.adapter_society_bussiness_map_ll.setOnClickListener(common_listener);
			viewHolder.adapter_society_bussiness_phone_ll.setTag(position);
			viewHolder.adapter_society_bussiness_phone_ll.setOnClickListener(common_listener);
			viewHolder.adapter_society_bussiness_new_list_line.setTag(position);
			viewHolder.adapter_society_bussiness_new_list_line.setOnClickListener(common_listener);
			return convertView;
		}
		
		class ViewHolder {
			private TextView adapter_society_bussiness_name;
			private TextView adapter_society_bussiness_addr;
			private ImageView adapter_society_business_ding, adapter_society_business_wai,adapter_society_business_shopping,adapter_society_business_qiye;
			private LinearLayout adapter_society_bussiness_map_ll, adapter_society_bussiness_phone_ll,
			adapter_society_business_add_view_ll,adapter_society_bussiness_new_list_line;
			private TextView adapter_society_bussiness_browse,adapter_society_bussiness_distance;
			/** 评分Icon*/
			private ImageView  bussiness_new_list_score_iv;
			private LinearLayout  adapter_society_bussiness_new_map_li;
			private TextView  adapter_society_bussiness_new_housing_tv;
			private ImageView  adapter_society_bussiness_new_map_icon;
		}
	}
	
	/**
	 * Stops the spinner, removes this screen's images from the shared memory cache and unregisters
	 * from ExitUtil. The cache keys are built as the class name, a dash and each URL listed under
	 * this class in CommonConstant.cacheImgUrlList.
	 */
	@Override
	protected void onDestroy() {
		if (loadStateView != null) {
			loadStateView.stopLoad();
		}
		//销毁本页面时删除用到的商家id的缓存图片
	    List<String> urlList = CommonConstant.cacheImgUrlList.get(SocietyBussinessNewListActivity.class.getName());
		if(urlList != null && urlList.size() > 0 ){
			for(int i = 0 ; i < urlList.size(); i++){
				String url = SocietyBussinessNewListActivity.class.getName()+"-"+urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
				
			}
		}
		ExitUtil.getInstance().deleteActivity(this);
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * The position saved here is restored by initListView after the next successful page-1 fetch,
	 * if it still fits the row count.
	 */
	@Override
	protected void onStop() {
		// 记录第一个可见位置
		lastPos = listView.getFirstVisiblePosition();
		super.onStop();
	}
	/**
	 * Span that replaces the hint links. It keeps the link target, "hintBefore" or "hintafter", to
	 * choose its colour and action, along with the TextView it lives in.
	 */
	class MyclickSpan extends ClickableSpan{
		private String content;
		private TextView textview;
		public MyclickSpan(String content,TextView textview){
			this.content = content;
			this.textview = textview;
		}
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
			// The "hintafter" part gets its own fixed colour and the other part the half-black
			// colour, both without underline.
			if(content.equals("hintafter")){
				ds.setColor(0xff2ebbef);
			} else{
				ds.setColor(getResources().getColor(R.color.public_half_black));
			}
			
		}
		@Override
		public void onClick(View widget) {
			// The hint text stops taking clicks after the first tap. Only the "hintafter" part
			// drops the zanType filter and refetches the list.
			textview.setClickable(false);
			if(content.equals("hintafter")){
				//去掉商家类型限制重新查询商家列表
				societyBussiness.setZanType(null);
				refreshLoadView();
			}
		}
	}
	/**
	 * Closes the screen with the fade transition. The title back arrow calls this when no popup is
	 * open.
	 */
	@Override
	public void onBackPressed() {
		finish();
		/* 淡入淡出切换动画 */
		overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
	}
	/**
	 * The back key closes an open popup first, and otherwise finishes with the same fade. It
	 * reports the key as handled; other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 当键盘后退按键被按下时
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			} else {
				finish();
				overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
			}

		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;

	}
	/**
	 * Returning to the screen in the isClickHousing mode checks login and housing again. Coming
	 * back from the login or housing screen opened by the prompt button therefore either refetches
	 * the list or keeps the matching prompt. getLocationInfo runs before the housing check, so the
	 * housing coordinates are current when initHousing uses them.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (isClickHousing) {
			if (!ActivityUtil.isLogin(context)) {// 未登录 提示先登录
				societyBussinessListView.setVisibility(View.GONE);
				activity_society_bussiness_new_top_ll.setVisibility(View.GONE);
				title_new_center_ll.setOnClickListener(null);
				no_login_tv.setText("登录之后才能够查看您所在小区的商家");
				no_login_ll.setVisibility(View.VISIBLE);
				no_login_toLogin_btn.setText("登录");
				no_login_toLogin_btn.setTextSize(16);
				no_login_toLogin_btn.setOnClickListener(go_login_click_listener);
				activity_society_bussiness_new_map_ll.setVisibility(View.GONE);
				if (loadStateView != null) {
					loadStateView.stopLoad();
				}
			} else {// 已登录

				getLocationInfo();
				if (ActivityUtil.isSettledHousing()) {
					societyBussiness.setQueryDistance(null);
					activity_society_bussiness_new_map_ll.setVisibility(View.GONE);
					no_login_ll.setVisibility(View.GONE);
					societyBussinessListView.setVisibility(View.VISIBLE);
					activity_society_bussiness_new_top_ll.setVisibility(View.VISIBLE);
					title_new_center_ll.setOnClickListener(condition_query_listener);
					initHousing();
					refreshLoadView();
				} else {
					societyBussinessListView.setVisibility(View.GONE);
					title_new_center_ll.setOnClickListener(null);
					activity_society_bussiness_new_top_ll.setVisibility(View.GONE);
					no_login_tv.setText("您入住小区之后才能查看所在小区的商家");
					no_login_ll.setVisibility(View.VISIBLE);
					no_login_toLogin_btn.setText("入住小区");
					no_login_toLogin_btn.setTextSize(14);
					no_login_toLogin_btn.setOnClickListener(go_housing_click_listener);
					activity_society_bussiness_new_map_ll.setVisibility(View.GONE);
					if (loadStateView != null) {
						loadStateView.stopLoad();
					}
				}
			}
		}

	}
}
