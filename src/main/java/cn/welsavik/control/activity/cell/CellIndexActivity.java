/*
 * Drives an estate home screen. Logged out, it shows only a login prompt. Logged in, it shows a
 * two-page shortcut grid, middle and bottom ad blocks, a paged merchant list sorted by distance,
 * and a sign-in button in the title bar. onCreate finds the views, copies the estate's coordinates
 * and ids from the shared CommonConstant state into the query object societyBussiness, then starts
 * background work. Each worker Thread or AsyncTask stores its result in an activity field and
 * posts a Bundle with a "result" string to a Handler, which updates the views on the main thread.
 * onResume reloads the list and the ads whenever the screen returns, and onRestart re-checks
 * whether the login or the member changed. Sign-in state is cached in isSignMap and in
 * CommonConstant.MEMBER_INFO, and is written back through MemberXmlUpdateService.
 */
package cn.welsavik.control.activity.cell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.control.activity.SocietyAnnouncementListActivity;
import cn.welsavik.control.activity.SocietyBusinessActivityListActivity;
import cn.welsavik.control.activity.SocietyCarpoolListActivity;
import cn.welsavik.control.activity.SocietyLowBussinessInfoActivity;
import cn.welsavik.control.activity.SocietyPetListActivity;
import cn.welsavik.control.activity.memberCenter.MemberCheckInActivity;
import cn.welsavik.control.activity.memberCenter.MemberInIndexActivity;
import cn.welsavik.control.activity.societyContent.SocietyBussinessNewListActivity;
import cn.welsavik.control.activity.societyContent.SocietyCheckSelectHousingActivity;
import cn.welsavik.control.activity.societyContent.SocietyConveniencePeopleListPopActivity;
import cn.welsavik.control.activity.societyContent.SocietyDoingsFavorableInfoActivity;
import cn.welsavik.control.activity.societyContent.SocietyIndexActivity;
import cn.welsavik.control.activity.societyContent.SocietyLifeKnowledgeListActivity;
import cn.welsavik.control.activity.societyContent.SocietyMapNearByBusinessActivity;
import cn.welsavik.control.activity.societyContent.SocietyServiceActivity;
import cn.welsavik.control.activity.societyContent.SocietyVoucherDetailActivity;
import cn.welsavik.control.activity.societyContent.SocietyVoucherListActivity;
import cn.welsavik.control.view.ElasticScrollView;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.Address;
import cn.welsavik.pojo.FavorableMerchant;
import cn.welsavik.pojo.IndexAdv;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyInfoActivity;
import cn.welsavik.pojo.SocietyJoin;
import cn.welsavik.pojo.SocietyType;
import cn.welsavik.service.MemberIntegrationQueryService;
import cn.welsavik.service.MemberXmlUpdateService;
import cn.welsavik.service.SocietyBussinessQueryService;
import cn.welsavik.service.SocietyIndexQueryService;
import cn.welsavik.service.impl.MemberIntegrationQueryServiceImpl;
import cn.welsavik.service.impl.MemberXmlUpdateServiceImpl;
import cn.welsavik.service.impl.SocietyBussinessQueryServiceImpl;
import cn.welsavik.service.impl.SocietyIndexQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.DateUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.util.WeatherUtil;
import cn.welsavik.zan_society.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.FooterLoadingLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen activity built on BaseActivity; the tab helpers and beginBaseActivityThread it calls in
 * onCreate and initLoadView come from that base class.
 */
public class CellIndexActivity extends BaseActivity {
	
	/**
	 * Holds this activity as a Context, so listeners, adapters and worker runnables can start
	 * activities and call services without naming the outer class.
	 */
	private Context context;
	private LinearLayout no_login_ll;		//未登录的父布局
	private TextView no_login_tv;			//未登录的提示语
	private Button no_login_toLogin_btn;	//未登录的登录按钮
	private LinearLayout title_left_ll;		//标题的左侧整个布局
	
	private Button title_left;				//标题的左侧（切换小区）
	private TextView title;					//标题（小区名称）
	private Button title_right;				//标题的右侧（签到）
	private ElasticScrollView local_service_sv;		//滚动布局
	private RelativeLayout cell_index_search_left;	//搜索栏的左侧布局（全部服务）
	private RelativeLayout cell_index_search_center; //搜索栏的中央布局（跳转商家搜索）
	private TextView cell_index_search_edit;		//搜索内容
	private RelativeLayout cell_index_search_edit_delete;		//搜索内容的“X”
	private RelativeLayout cell_index_search_right;				//搜索栏的右侧布局（附近商家地图）
	private LinearLayout cell_index_shortcut_menu_li;			//快捷服务的父布局
	private ViewPager cell_index_shortcut_vg;					//快捷服务的滚动父布局
	private LoadStateView loadStateView_cell;					//加载失败，无网络
	
	//----------------快捷服务第一屏
	private View pageView1;									//滚动的view
	private LinearLayout index_other_cell_shequbianming_li;			//社区便民
	private LinearLayout index_other_cell_lingju_li;			//零距离
	private LinearLayout index_other_cell_chongwu_li;			//宠物小窝
	private LinearLayout index_other_cell_pinche_li;			//拼车联盟
	private LinearLayout index_other_cell_jinritehui_li;		//今日特惠
	private LinearLayout index_other_cell_meishi_li;			//餐饮美食
	private LinearLayout index_other_cell_shenghuofuwu_li;		//生活服务
	private LinearLayout index_other_cell_gouwuxiaofei_li;		//购物消费
	//----------------快捷服务第二屏
	private View pageView2;									//滚动的view
	private LinearLayout index_other_cell_liren_li;			//丽人频道
	private LinearLayout index_other_cell_yule_li;			//休闲娱乐
	private LinearLayout index_other_cell_jiaoyu_li;		//亲子教育
	private LinearLayout index_other_cell_yundong_li;		//运动健身
	private LinearLayout index_other_cell_homefour_li;		//代金券
	private LinearLayout index_other_cell_wuye_li;			//物业公告
	private LinearLayout index_other_cell_shenghuozhishi_li;		//生活知识
	private LinearLayout index_other_cell_quanbu_li;		//标签-查看全部
	private List<View> pageViewList;					//快捷服务所有屏的合集
	private LinearLayout cell_index_shortcut_dian1;		//快捷服务第几页的dot(圆点)
	private ImageView[] imageViews ;					//快捷服务的分页圆点
	/**
	 * The dot-switching listener compares page positions against this count (2, from
	 * setSeiviceShow); any position beyond it is ignored.
	 */
	private int viewCount;								//viewPage一共有多少项
	/**
	 * The index of the enabled dot, shared by every OnPageChangeListener instance, including the
	 * one attached to the center ad pager.
	 */
	private int curSel ;								//viewpage显示到了第几项
	
	private LinearLayout index_center_adv_rl;					//中部广告的父布局
	private ViewPager society_index_center_adv_pager;			//中部广告的滚动父布局
	
	private LinearLayout cell_index_shortcut_dian2;				//中部广告第几页的dot(圆点)
	private ImageView[] imageViews2;					//中部广告的分页圆点
	private int viewCount2;								//viewPage一共有多少项
	private int curSel2 ;								//viewpage显示到了第几项
	
	private LinearLayout index_bottom_adv_li;					//下部广告的父布局
	private ListView index_bottom_adv_listview;					//下部广告listView
	private RelativeLayout cell_index_allshopping;				//所有的商家
	private PullToRefreshListView cell_index_list;				//所有商家的列表
	private ListView ListView;									//所有商家的列表
	private TextView cell_index_list_noresult;					//暂无数据列表
	private SocietyCellBussinessAdapter societyCellBussinessAdapter;	//所有商家的列表适配器
	
	/**
	 * The query criteria object reused for every merchant-list request: it carries my coordinates,
	 * the estate coordinates, a city address and the "distance" ordering. The map and all-merchant
	 * screens receive it as an extra.
	 */
	private SocietyJoin societyBussiness;						//转到所有商家的时候，封装的商家对象。标准对象。
	/**
	 * Starts true and is never reassigned in this class; it is only forwarded as the
	 * "chooseIsHome" extra to the screens opened from here.
	 */
	private Boolean chooseIsHome=true;							//判断是不是在小区选取的。
	private WeatherUtil weatherUtil=null;
	/**
	 * Login state captured at creation and refreshed in onRestart; a mismatch with
	 * ActivityUtil.isLogin there triggers a full member refresh.
	 */
	private boolean isLogin=false;								//判断是否刚进入初始状态是否登录
	/**
	 * String form of the member id seen at the last check; onRestart compares it with the current
	 * member to detect an account switch without a logout.
	 */
	private String isMemberId=null; 							//判断是否刚进入时候存在的memId：为空则刚进入未登录，不为空则获取刚进入时登录的memberId
	
	/**
	 * Stays 0.0 unless getLatlng parses a positive value from latStr, so a missing estate leaves
	 * the query at coordinates 0.0.
	 */
	private Double double_housing_lat=0.0;						//小区的lat
	private Double double_housing_lng=0.0;						//小区的lng
	private String latStr;										//小区的lat
	private String lngStr;										//小区的lng
	/**
	 * Filled only from CommonConstant.HOUSING_INFO. Several click handlers unbox it with putInt,
	 * so it must be set before the shortcut or all-merchant buttons are used.
	 */
	private Integer housing_cityId;								//小区的cityId
	private Integer housing_Id;
	private Integer housing_boroughId;							//小区的boroughId
	/**
	 * Holds the keys "lat", "lng" and "city" read once from the "location_title" preferences; the
	 * sign-in button needs lat and lng to be non-empty and compares city with the estate city.
	 */
	private Map<String, String> locationInfoMap;				//当前定位信息
	
	/**
	 * Page counter: the list runnable resets it to 1, loadMore increments it before each request,
	 * and loadMore decrements it back when a request with network available returns nothing.
	 */
	private Integer currentPage=1;							//分页参数
	/**
	 * Set only from a successful first-page response; together with currentPage it decides whether
	 * the end-of-list toast appears.
	 */
	private Integer totalPage=0;							//分页参数
	private PageBean busPageBean;							//分页参数
	/**
	 * The adapter keeps this same list object, so the rows loadMore appends here appear after
	 * notifyDataSetChanged without building a new adapter.
	 */
	private List<SocietyJoin> societyBussinessList;			//商家列表集合
	/**
	 * Written by GetIndexAdvThread on a worker thread and read on the main thread by initCenterAdv
	 * and initBottomAdv after the handler receives "success".
	 */
	private IndexAdv indexAdv;								//广告标准对象，里面有中部和底部为标准对象
	private SocietyType societyType;			//标签查询的standard对象
	private SocietyBussinessQueryService societyBussinessQueryService;		//商家查询service
	private SocietyIndexQueryService queryService;			//广告查询service
	
	/**
	 * Used only by queryIsCheckThread to ask whether the member has signed in; it is created
	 * lazily on that worker thread.
	 */
	private MemberIntegrationQueryService integrationQueryService;		//签到查询service
	/**
	 * Used only by GetRegistrationRunnable to submit a sign-in; it is created lazily on that
	 * worker thread.
	 */
	private MemberIntegrationQueryService memberIntegrationQueryService;		//签到service
	/**
	 * Cached sign-in flag under the key "isSign" with the value "true" or "false".
	 * queryIsCheckThread replaces the whole map, and the handlers and afreshMemberInfo update the
	 * flag.
	 */
	private Map<String, String> isSignMap;//签到信息
	/**
	 * The sign-in response map. sendRegistrationHandler reads its "result", "balancesNum" and
	 * "signNum" entries.
	 */
	private Map<String, String> signMap;//签到结果返回信息
	private String cache_name;
	
	/**
	 * The order of the setup calls matters. Views must be found before bindListener attaches
	 * listeners. getLatlng must fill the coordinates, housing_cityId and housing_boroughId before
	 * initLoadView builds the query and initializePageLocation decides on the ads. onResume runs
	 * the last three of these calls again right after onCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cell_index);
		context=this;
		ExitUtil.getInstance().addActivity(this);
		
		
		// Created before getLatlng, because getLatlng writes myLat and myLng into it.
		societyBussiness=new SocietyJoin();
		
		// Captures the starting login state and member id so onRestart can tell whether either
		// changed while another screen was on top.
		isLogin=ActivityUtil.isLogin(context);
		if(isLogin){
			isMemberId=String.valueOf(CommonConstant.MEMBER_INFO.getMemId());
		}
		tabRegisterView(this);
		changeTable("business",this);
		registerView();
		bindListener();
		getLatlng();
		initLoadView();
		initializePageLocation();
		initializePageMmeber(true);
	}
	
	/**
	 * Shows the ad blocks and starts the ad query only for a positive borough id. For example, a
	 * null id or 0 hides both blocks and sends no request.
	 */
	private void initializePageLocation(){
		if(housing_boroughId!=null&&housing_boroughId>0){
			index_center_adv_rl.setVisibility(View.VISIBLE);
			index_bottom_adv_li.setVisibility(View.VISIBLE);
			setIndexAdvData(housing_boroughId);
			// Returns the scroll view to the top so the header is in view while the ads load.
			local_service_sv.smoothScrollTo(0, 0);
		}else{
			index_center_adv_rl.setVisibility(View.GONE);
			index_bottom_adv_li.setVisibility(View.GONE);
		}
	}
	
	//设置广告
	private void setIndexAdvData(Integer boroughId){
		// Hides both blocks until the result arrives; sendIndexAdvHandler then shows them, or
		// leaves them hidden when the response has no ads.
		index_center_adv_rl.setVisibility(View.GONE);
		index_bottom_adv_li.setVisibility(View.GONE);
		Thread thread=new Thread(new GetIndexAdvThread(housing_cityId, boroughId));
		thread.start();
	}
	
	/**
	 * Created on the main thread at field initialisation, so dispatchMessage runs on the UI
	 * thread. If the request state was empty, the "result" key is absent and the blocks stay
	 * hidden as setIndexAdvData left them.
	 */
	private Handler sendIndexAdvHandler=new Handler(){//广告查询结果
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			String result = msg.getData().getString("result");
			// getInt yields 0 when the key is missing; the worker always writes 0 for a null or
			// non-positive borough.
			Integer boroughId = msg.getData().getInt("boroughIdone");
			if(boroughId.intValue()==0){
			}
			if(!StringUtil.isNull(result)){
				if("success".equals(result)){
					initCenterAdv();
					initBottomAdv();
				}else{
					index_center_adv_rl.setVisibility(View.GONE);
					index_bottom_adv_li.setVisibility(View.GONE);
				}
			}
		}
	};
	
	/**
	 * Worker that fetches the ad set for a city and borough, stores it in the shared indexAdv
	 * field, and reports "success" or "error" to sendIndexAdvHandler.
	 */
	private class GetIndexAdvThread implements Runnable{	//广告查询线程
		private Integer cityId;
		private Integer boroughIdone;
		
		public GetIndexAdvThread(Integer cityId, Integer boroughId){
			this.cityId=cityId;
			boroughIdone=boroughId;
		}
		
		@Override
		public void run() {
			if(queryService==null){
				queryService=new SocietyIndexQueryServiceImpl();
			}
			if(indexAdv!=null){
				indexAdv=new IndexAdv();
			}
			// This blocking service call is why the method runs off the main thread; the returned
			// object replaces whatever indexAdv held before.
			indexAdv=queryService.queryIndexAdv(context, cityId, boroughIdone);
			Message message = new Message();
			Bundle bundle = new Bundle();
			// Leaves "result" unset when the response state is empty, which the handler treats as
			// no outcome.
			if(!StringUtil.isNull(indexAdv.getRequestState())){
				if("success".equals(indexAdv.getRequestState())){
					bundle.putString("result", "success");
				}else{
					bundle.putString("result", "error");
				}
			}
			bundle.putInt("cityId", cityId);
			if(boroughIdone!=null&&boroughIdone>0){
				bundle.putInt("boroughIdone", boroughIdone);
			}else{
				bundle.putInt("boroughIdone", 0);
			}
			message.setData(bundle);
			sendIndexAdvHandler.sendMessage(message);
		}
	}
	
	//注册控件
	private void registerView(){
		// Finds the activity's views. The two shortcut pages are inflated on their own because
		// they live inside the ViewPager rather than the activity layout, so their cells are
		// looked up on pageView1 and pageView2.
		title = (TextView) findViewById(R.id.title_tv_cell);
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll_cell);
		title_left = (Button) findViewById(R.id.title_left_cell);
		title_right = (Button) findViewById(R.id.title_right_cell);
		local_service_sv = (ElasticScrollView) findViewById(R.id.cell_index_elasticscrollview);
		cell_index_search_left = (RelativeLayout) findViewById(R.id.cell_index_search_left);
		cell_index_search_center = (RelativeLayout) findViewById(R.id.cell_index_search_center);
		cell_index_search_edit =(TextView)findViewById(R.id.cell_index_search_edit);
		cell_index_search_edit_delete = (RelativeLayout) findViewById(R.id.cell_index_search_edit_delete);
		cell_index_search_right = (RelativeLayout) findViewById(R.id.cell_index_search_right);
		cell_index_shortcut_menu_li = (LinearLayout) findViewById(R.id.cell_index_shortcut_menu_li);
		cell_index_shortcut_vg = (ViewPager) findViewById(R.id.cell_index_shortcut_vg);
		cell_index_shortcut_dian1 = (LinearLayout) findViewById(R.id.cell_index_shortcut_dian1);
		index_center_adv_rl =(LinearLayout)findViewById(R.id.index_center_adv_rl);
		society_index_center_adv_pager =(ViewPager) findViewById(R.id.society_index_center_adv_pager);
		cell_index_shortcut_dian2 = (LinearLayout) findViewById(R.id.cell_index_shortcut_dian2);
		index_bottom_adv_li =(LinearLayout)findViewById(R.id.index_bottom_adv_li);
		index_bottom_adv_listview =(ListView) findViewById(R.id.index_bottom_adv_listview);
		cell_index_allshopping = (RelativeLayout) findViewById(R.id.cell_index_allshopping);
		cell_index_list =(PullToRefreshListView) findViewById(R.id.cell_index_list);
		// The inner ListView of the pull-to-refresh wrapper; adapters, visibility and the height
		// helper all work on this inner list.
		ListView=cell_index_list.getRefreshableView();
		// Pull gestures are turned off; the next pages come only through the loading-more listener
		// set in initRefresh.
		cell_index_list.setMode(PullToRefreshBase.Mode.DISABLED);
		cell_index_list_noresult = (TextView) findViewById(R.id.cell_index_list_noresult);
		no_login_ll =(LinearLayout) findViewById(R.id.no_login_ll);
		no_login_tv =(TextView)findViewById(R.id.no_login_tv);
		no_login_toLogin_btn =(Button) findViewById(R.id.no_login_toLogin_btn);
		loadStateView_cell =(LoadStateView) findViewById(R.id.loadStateView);
		
		
		// Inflated with a null parent, so these pages get layout parameters only when
		// VisitorPagerAdapter adds them to the pager.
		pageView1 =LayoutInflater.from(context).inflate(R.layout.cell_index_view1, null);
		index_other_cell_shequbianming_li = (LinearLayout) pageView1.findViewById(R.id.index_other_cell_shequbianming_li);
		index_other_cell_lingju_li = (LinearLayout) pageView1.findViewById(R.id.index_other_cell_lingju_li);
		index_other_cell_chongwu_li= (LinearLayout) pageView1.findViewById(R.id.index_other_cell_chongwu_li);
		index_other_cell_pinche_li= (LinearLayout) pageView1.findViewById(R.id.index_other_cell_pinche_li);
		index_other_cell_jinritehui_li= (LinearLayout) pageView1.findViewById(R.id.index_other_cell_jinritehui_li);
		index_other_cell_meishi_li= (LinearLayout) pageView1.findViewById(R.id.index_other_cell_meishi_li);
		index_other_cell_shenghuofuwu_li= (LinearLayout) pageView1.findViewById(R.id.index_other_cell_shenghuofuwu_li);
		index_other_cell_gouwuxiaofei_li= (LinearLayout) pageView1.findViewById(R.id.index_other_cell_gouwuxiaofei_li);
		
		pageView2 =LayoutInflater.from(context).inflate(R.layout.cell_index_view2, null);
		index_other_cell_liren_li = (LinearLayout) pageView2.findViewById(R.id.index_other_cell_liren_li);
		index_other_cell_yule_li = (LinearLayout) pageView2.findViewById(R.id.index_other_cell_yule_li);
		index_other_cell_jiaoyu_li= (LinearLayout) pageView2.findViewById(R.id.index_other_cell_jiaoyu_li);
		index_other_cell_yundong_li= (LinearLayout) pageView2.findViewById(R.id.index_other_cell_yundong_li);
		index_other_cell_homefour_li= (LinearLayout) pageView2.findViewById(R.id.index_other_cell_homefour_li);
		index_other_cell_wuye_li= (LinearLayout) pageView2.findViewById(R.id.index_other_cell_wuye_li);
		index_other_cell_shenghuozhishi_li= (LinearLayout) pageView2.findViewById(R.id.index_other_cell_shenghuozhishi_li);
		index_other_cell_quanbu_li= (LinearLayout) pageView2.findViewById(R.id.index_other_cell_quanbu_li);
		
		// The clear button of the search bar is kept invisible but still takes up its space, since
		// the bar only opens a search screen and holds no typed text.
		cell_index_search_edit_delete.setVisibility(View.INVISIBLE);
		// Builds the shortcut pager and its dots; it needs pageView1 and pageView2, which are
		// inflated just above.
		setSeiviceShow();
	}
	
	/**
	* 初始化当前页面上的数据 
	*
	*/
	private void initializePage(){
		// Fills the title bar. A settled estate shows its name with no click action on the title;
		// otherwise the title shows the move-in text. The left button always opens the estate
		// picker.
		title_left.setText("切换小区");
		title.setText("我的小区");
		if(ActivityUtil.isSettledHousing()){
			title.setText(CommonConstant.HOUSING_INFO.getName());
			title.setVisibility(View.VISIBLE);
			title.setOnClickListener(null);
		}else{
			title.setText("入住小区");
			title.setVisibility(View.VISIBLE);
		}
		title_left.setOnClickListener(society_index_housing_name_listener);
	}
	
	private void bindListener(){
		// The three search-bar areas share one listener, which tells them apart by view id.
		cell_index_search_left.setOnClickListener(Search_Listener);
		cell_index_search_center.setOnClickListener(Search_Listener);
		cell_index_search_right.setOnClickListener(Search_Listener);
		cell_index_allshopping.setOnClickListener(All_shopping_Listener);
		no_login_toLogin_btn.setOnClickListener(go_login_click_listener);
		title_right.setOnClickListener(society_index_qiandao_listener);
		// All sixteen shortcut cells share one listener, which tells them apart by view id.
		index_other_cell_shequbianming_li.setOnClickListener(cell_index_shortcut_vg_Listener);
		index_other_cell_lingju_li.setOnClickListener(cell_index_shortcut_vg_Listener);
		index_other_cell_chongwu_li.setOnClickListener(cell_index_shortcut_vg_Listener);
		index_other_cell_pinche_li.setOnClickListener(cell_index_shortcut_vg_Listener);
		index_other_cell_jinritehui_li.setOnClickListener(cell_index_shortcut_vg_Listener);
		index_other_cell_meishi_li.setOnClickListener(cell_index_shortcut_vg_Listener);
		index_other_cell_shenghuofuwu_li.setOnClickListener(cell_index_shortcut_vg_Listener);
		index_other_cell_gouwuxiaofei_li.setOnClickListener(cell_index_shortcut_vg_Listener);
		index_other_cell_liren_li.setOnClickListener(cell_index_shortcut_vg_Listener);
		index_other_cell_yule_li.setOnClickListener(cell_index_shortcut_vg_Listener);
		index_other_cell_jiaoyu_li.setOnClickListener(cell_index_shortcut_vg_Listener);
		index_other_cell_yundong_li.setOnClickListener(cell_index_shortcut_vg_Listener);
		index_other_cell_homefour_li.setOnClickListener(cell_index_shortcut_vg_Listener);
		index_other_cell_wuye_li.setOnClickListener(cell_index_shortcut_vg_Listener);
		index_other_cell_shenghuozhishi_li.setOnClickListener(cell_index_shortcut_vg_Listener);
		index_other_cell_quanbu_li.setOnClickListener(cell_index_shortcut_vg_Listener);
		ListView.setVisibility(View.VISIBLE);
		// Sets the loading-more and last-item listeners; initLoadView calls this again, and each
		// call replaces the earlier listeners.
		initRefresh();
	}
	
	private OnClickListener go_login_click_listener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Opens the login screen; on return, onRestart sees the changed login state and
			// rebuilds the page.
			ActivityUtil.showLoginActivity(context);
		}
	};
	
	/**
	 * Opens the screen for the tapped search-bar area: the left part opens all services with
	 * chooseIsHome, the centre opens the full search, and the right opens the nearby-merchant map
	 * with the current query object.
	 */
	private OnClickListener Search_Listener =new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			switch (v.getId()) {
			case R.id.cell_index_search_left:       //跳转全部服务页面
				intent.setClass(context, SocietyServiceActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				bundle.putBoolean("chooseIsHome",chooseIsHome);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.cell_index_search_center:
				intent.setClass(context, CellSearchAllActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
			case R.id.cell_index_search_right:
				Bundle buudle = new Bundle();
				intent.setClass(context, SocietyMapNearByBusinessActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The map screen receives the query object inside a nested Bundle under the key
				// "bundle", unlike the other screens, which get their extras flat through
				// putExtras.
				buudle.putSerializable("societyJoin", societyBussiness);
				intent.putExtra("bundle", buudle);
				startActivity(intent);
				
				break;
			default:
				break;
			}
			
			
		}
	};
	
	/**
	 * Opens the all-merchant list with the current query object under "CellsocietyBus", the
	 * chooseIsHome flag and the estate city id.
	 */
	private OnClickListener All_shopping_Listener =new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			intent.setClass(context, SocietyBussinessNewListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			bundle.putSerializable("CellsocietyBus", societyBussiness);
			bundle.putBoolean("chooseIsHome",chooseIsHome);
			bundle.putInt("cityId", housing_cityId);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
	/**
	 * Routes a shortcut tap by view id. Six category cells open the same merchant list and differ
	 * only in the fatherId and fatherName pair they send; the other cells open their own screens,
	 * and some of them forward the city id and chooseIsHome.
	 */
	private OnClickListener cell_index_shortcut_vg_Listener =new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// A fresh SocietyType per tap, so one category's id and name never carry over into the
			// next tap.
			societyType=new SocietyType();
			switch (v.getId()) {
			case R.id.index_other_cell_shequbianming_li://社区便民
				intent.setClass(context, SocietyConveniencePeopleListPopActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				bundle.putInt("cityId",housing_cityId);
				bundle.putBoolean("chooseIsHome",chooseIsHome);
				intent.putExtras(bundle);
				startActivity(intent);
				// Applied right after startActivity, so the zoom animation replaces the default
				// transition into the new screen.
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				break;

			case R.id.index_other_cell_lingju_li://零距离
				intent.setClass(context, MemberInIndexActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("index", 0);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				break;
			case R.id.index_other_cell_chongwu_li://宠物小窝
				intent.setClass(context, SocietyPetListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				break;
			case R.id.index_other_cell_pinche_li://拼车联盟
				intent.setClass(context, SocietyCarpoolListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				break;
			case R.id.index_other_cell_jinritehui_li:	//跳转今日特惠列表
				intent.setClass(context, CellTodaySpecialOfferActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				bundle.putInt("cityId",housing_cityId);
				bundle.putBoolean("chooseIsHome",chooseIsHome);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				break;
			case R.id.index_other_cell_meishi_li:			//餐饮美食
				intent.setClass(context, SocietyBussinessNewListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				societyType.setFatherId(242);
				societyType.setFatherName("餐饮美食");
				bundle.putSerializable("societyType", societyType);
				bundle.putBoolean("chooseIsHome",chooseIsHome);
				bundle.putInt("cityId", housing_cityId);
				// Writes the city id to standard output on every tap of this cell.
				System.out.println("美食的id"+String.valueOf(housing_cityId));
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				break;
			case R.id.index_other_cell_shenghuofuwu_li:			//生活服务
				intent.setClass(context, SocietyBussinessNewListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				societyType.setFatherId(241);
				societyType.setFatherName("生活服务");
				bundle.putSerializable("societyType", societyType);
				bundle.putBoolean("chooseIsHome",chooseIsHome);
				bundle.putInt("cityId", housing_cityId);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				break;
			case R.id.index_other_cell_gouwuxiaofei_li:			//购物消费
				intent.setClass(context, SocietyBussinessNewListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				societyType.setFatherId(240);
				societyType.setFatherName("购物消费");
				bundle.putSerializable("societyType", societyType);
				bundle.putBoolean("chooseIsHome",chooseIsHome);
				bundle.putInt("cityId", housing_cityId);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				break;
				
			case R.id.index_other_cell_liren_li://丽人频道
				intent.setClass(context, SocietyBussinessNewListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				societyType.setFatherId(245);
				societyType.setFatherName("丽人频道");
				bundle.putSerializable("societyType", societyType);
				bundle.putBoolean("chooseIsHome",chooseIsHome);
				bundle.putInt("cityId", housing_cityId);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				break;
			case R.id.index_other_cell_yule_li://休闲娱乐
				intent.setClass(context, SocietyBussinessNewListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				societyType.setFatherId(239);
				societyType.setFatherName("休闲娱乐");
				bundle.putSerializable("societyType", societyType);
				bundle.putBoolean("chooseIsHome",chooseIsHome);
				bundle.putInt("cityId", housing_cityId);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				break;
			case R.id.index_other_cell_jiaoyu_li://亲子教育
				intent.setClass(context, SocietyBussinessNewListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				societyType.setFatherId(244);
				societyType.setFatherName("亲子教育");
				bundle.putSerializable("societyType", societyType);
				bundle.putBoolean("chooseIsHome",chooseIsHome);
				bundle.putInt("cityId", housing_cityId);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				break;
			case R.id.index_other_cell_yundong_li://运动健身
				intent.setClass(context, SocietyBussinessNewListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				societyType.setFatherId(243);
				societyType.setFatherName("健康活动");
				bundle.putSerializable("societyType", societyType);
				bundle.putBoolean("chooseIsHome",chooseIsHome);
				bundle.putInt("cityId", housing_cityId);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				break;
				
				
			case R.id.index_other_cell_homefour_li://代金券
				intent.setClass(context, SocietyVoucherListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				bundle.putBoolean("chooseIsHome",chooseIsHome);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				break;
			case R.id.index_other_cell_wuye_li://物业公告
				intent.setClass(context, SocietyAnnouncementListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				break;
			case R.id.index_other_cell_shenghuozhishi_li://生活知识
				intent.setClass(context, SocietyLifeKnowledgeListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				break;
			case R.id.index_other_cell_quanbu_li://全部服务
				intent.setClass(context, SocietyServiceActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				bundle.putBoolean("chooseIsHome",chooseIsHome);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				break;
			
			default:
				break;
			}
		}
	};
	
	//获取经纬度
	private void getLatlng() {
		// Copies the estate's coordinates and ids from the shared HOUSING_INFO. When it is null,
		// latStr and lngStr keep their previous values and the ids keep theirs, starting as null.
		if(CommonConstant.HOUSING_INFO!=null){	//有小区的时候
			latStr=String.valueOf(CommonConstant.HOUSING_INFO.getLat());
			lngStr=String.valueOf(CommonConstant.HOUSING_INFO.getLng());
			housing_cityId=CommonConstant.HOUSING_INFO.getCityId();
			housing_Id=CommonConstant.HOUSING_INFO.getId();
			housing_boroughId=CommonConstant.HOUSING_INFO.getBoroughId();
			// The member's own housing record supplies the coordinates when this check passes,
			// overriding the values just read from HOUSING_INFO.
			if(StringUtil.isNull(String.valueOf(double_housing_lat))||StringUtil.isNull(String.valueOf(double_housing_lng))){
				latStr=String.valueOf(CommonConstant.MEMBER_INFO.getHousing().getLat());
				lngStr=String.valueOf(CommonConstant.MEMBER_INFO.getHousing().getLng());
			}
		}
		//定位信息
			if(locationInfoMap==null){
				locationInfoMap=new HashMap<String, String>();
				SharedPreferences preferences = context.getSharedPreferences("location_title", Context.MODE_PRIVATE);
				locationInfoMap=new HashMap<String, String>();
				locationInfoMap.put("lat", preferences.getString("location_lat", ""));
				locationInfoMap.put("lng", preferences.getString("location_lng", ""));
				locationInfoMap.put("city", preferences.getString("location_city", ""));
			}
			// Accepts only positive values. For example, "31.2" sets both double_housing_lat and
			// myLat to 31.2, while "0.0" leaves the previous coordinate in place.
			if(!StringUtil.isNull(latStr)&&Double.parseDouble(latStr)>0){
				double_housing_lat=Double.parseDouble(latStr);
				societyBussiness.setMyLat(double_housing_lat);
			}
			
			if(!StringUtil.isNull(lngStr)&&Double.parseDouble(lngStr)>0){
				double_housing_lng=Double.parseDouble(lngStr);
				societyBussiness.setMyLng(double_housing_lng);
		}
	}
	
	//初始加载页面数据
	private void initLoadView(){
		// Chooses one of three states. Logged in with a network, it shows the content and starts
		// the first-page query. Logged in without one, it shows the no-network view with a retry
		// that reruns getLatlng and this method. Logged out, it shows the login prompt.
		if(ActivityUtil.isLogin(context)){
			if(ActivityUtil.checkNetWork(context)){
				// Starts the BaseActivity worker with this activity before the list request is
				// sent.
				beginBaseActivityThread(this);
				// Restores the content views only when the login prompt is still showing, which is
				// the state left by an earlier logged-out pass.
				if (no_login_ll.getVisibility() == View.VISIBLE) {
					no_login_ll.setVisibility(View.GONE);
					local_service_sv.setVisibility(View.VISIBLE);
					title_left_ll.setVisibility(View.VISIBLE);
					title_right.setVisibility(View.VISIBLE);
				}
				cell_index_list.setVisibility(View.VISIBLE);
				ListView.setVisibility(View.VISIBLE);
				initRefresh();
				// Removes the old rows while the new page loads. With a null adapter, the height
				// helper returns at once, so the list keeps its previous measured height.
				ListView.setAdapter(null);
				setListViewHeightBasedOnChildren(context,ListView);
				
				// Completes the query object before the worker reads it: estate coordinates, a
				// city-only address and "distance" ordering. The worker then always asks for page
				// 1.
				societyBussiness.setLat(double_housing_lat);
				societyBussiness.setLng(double_housing_lng);
				Address address = new Address();
				address.setCityId(housing_cityId);
				societyBussiness.setBusinessAddress(address);
				societyBussiness.setOrderType("distance");
				Thread thread = new Thread(new SocietyCellBussinessListRunnable());  
				thread.start();
			}else{
				loadStateView_cell.showNoIntent();
				loadStateView_cell.setOnNoIntentRefresh(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getLatlng();
						initLoadView();
					}
				});
			}
			
		}else{
			// Hides the content and title actions behind the login prompt, and stops any loading
			// animation still running from an earlier pass.
			no_login_tv.setText("登录之后才能够查看您的常用");
			no_login_ll.setVisibility(View.VISIBLE);
			local_service_sv.setVisibility(View.GONE);
			title_left_ll.setVisibility(View.GONE);
			title_right.setVisibility(View.GONE);
			if(loadStateView_cell!=null){
				loadStateView_cell.stopLoad();
			}
		}
		
	}
	/**
	* 加载更多配置
	*
	*/
	private void initRefresh(){
		// A loading-more event triggers loadMore only when the list is not refreshing, so two page
		// requests do not overlap.
		cell_index_list.setLoadingMoreListener(new FooterLoadingLayout.LoadingMoreListener() {
			@Override
			public void loadingMore() {
				if(!cell_index_list.isRefreshing()){
					 loadMore();
					
				}
			}
			
		});
		
		cell_index_list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Shows the finished toast only on the last page of a list with at least 10 rows.
				// For example, page 3 of 3 with 25 rows shows it, while a single page of 8 rows
				// stays silent.
				if(currentPage>=totalPage&&societyBussinessList!=null&&societyBussinessList.size()>=10){
					ToastUtil.showToast(context, getResources().getString(R.string.loading_finish), Toast.LENGTH_SHORT);
				}
			}
		});
	}
	
	/**
	* 加载更多
	*
	*/
	private void loadMore(){
		// Fetches the next page off the main thread and appends it to the shared list in
		// onPostExecute, which runs on the UI thread.
		AsyncTask<Void, Void, List<SocietyJoin>> task =new AsyncTask<Void, Void, List<SocietyJoin>>() {
			@Override
			protected List<SocietyJoin> doInBackground(Void... params) {
				// This local variable shadows the field of the same name; only onPostExecute
				// touches the field.
				List<SocietyJoin> societyBussinessList = null;
				if(ActivityUtil.checkNetWork(context)){
					// The counter is advanced before the request, and only when a network is
					// available; so a call made offline leaves the page number unchanged.
					currentPage++;
					busPageBean =societyBussinessQueryService.queryBussinessInfo(context, societyBussiness, currentPage);
					//判断查询结果
					if(busPageBean!=null){
						societyBussinessList =busPageBean.getList();
					}
				}
				return societyBussinessList;
			}
			
			@Override
			protected void onPostExecute(List<SocietyJoin> result) {
				// A null result means no network, no page bean, or a page bean whose list is null.
				// With a network, the increment is undone: for example, a failed request for page
				// 3 moves the counter back to 2 so the next attempt asks for page 3 again.
				if(result==null){
					if(ActivityUtil.checkNetWork(context)){
						currentPage--;
						ToastUtil.showToast(context, getResources().getString(R.string.data_refresh_failure),Toast.LENGTH_SHORT);
					}else{
						ToastUtil.showToast(context, getResources().getString(R.string.network_failure),Toast.LENGTH_SHORT);
					}
					cell_index_list.onRefreshComplete(currentPage,totalPage);
				}else{
					// Appends to the same list the adapter holds, then recomputes the height
					// because the list sits inside a scroll view and must be sized to all its
					// rows.
					societyBussinessList.addAll(result);
					societyCellBussinessAdapter.notifyDataSetChanged();
					setListViewHeightBasedOnChildren(context,ListView);
					cell_index_list.onRefreshComplete(currentPage,totalPage);
					super.onPostExecute(result);
				}
			};
		};
		task.execute();
	}
	
	/**
	* 设置当前页面快捷服务
	*
	*/
	private void setSeiviceShow(){
		
		// Builds the two-page shortcut pager and one dot per page. Each dot is 5dp square with 2dp
		// side margins; the dot for the current page is the one that is enabled.
		pageViewList =new ArrayList<View>();
		pageViewList.add(pageView1);
		pageViewList.add(pageView2);
		VisitorPagerAdapter viewPagerAdapter=new VisitorPagerAdapter(pageViewList);
		
		cell_index_shortcut_vg.setAdapter(viewPagerAdapter);
		cell_index_shortcut_vg.setOnPageChangeListener(new OnPageChangeListener());
		viewCount = pageViewList.size();
		imageViews = new ImageView[viewCount];
		//分页原点生成
		if(cell_index_shortcut_dian1.getChildCount()>0){
			cell_index_shortcut_dian1.removeAllViews();
		}
		
		for (int i = 0;i < viewCount; i++) {
			LinearLayout.LayoutParams chooseIvll = new LinearLayout.LayoutParams(ActivityUtil.dip2px(context, 5),ActivityUtil.dip2px(context, 5));
			chooseIvll.setMargins(ActivityUtil.dip2px(context, 2), 0,ActivityUtil.dip2px(context, 2), 0);
			ImageView chooseIV = new ImageView(context);
			chooseIV.setLayoutParams(chooseIvll);
			chooseIV.setClickable(false);
			chooseIV.setBackgroundResource(R.drawable.guide_round2);
			chooseIV.setEnabled(false);
			chooseIV.setTag(i);
			cell_index_shortcut_dian1.addView(chooseIV);
			imageViews[i] = chooseIV;
		}
		// The first page starts selected; the page listener then moves the enabled state from dot
		// to dot.
		curSel = 0;
		imageViews[curSel].setEnabled(true);
	}
	
	/**
	 * Pager adapter over a fixed list of prebuilt views. instantiateItem returns the view itself,
	 * so isViewFromObject can compare by identity.
	 */
	private class VisitorPagerAdapter extends PagerAdapter {	//快捷服务的分页适配器
		private List<View> mListViews;
		
		public VisitorPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; the same instance is added back when the page returns, which
			// keeps the listeners bound to its cells.
			container.removeView(mListViews.get(position));
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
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
	
	List<IndexAdv> centerIndexAdvList=null;
	List<IndexAdv> bottomIndexAdvList=null;
	/**
	* 初始化广告位列表
	*
	*/
	private void initCenterAdv(){
		// A leftover non-empty list is swapped for an empty one; if the new response has no center
		// ads, that empty list hides the block below.
		if(centerIndexAdvList!=null&&centerIndexAdvList.size()>0){
			centerIndexAdvList=new ArrayList<IndexAdv>();
		}
		if(indexAdv==null||indexAdv.getCenterIndexAdvList()==null||indexAdv.getCenterIndexAdvList().size()<=0){//广告列表为空
			
		}else{																//广告列表不为空
			centerIndexAdvList=new ArrayList<IndexAdv>();
			// Keeps every ad whose state is not "disable". For example, the states underway,
			// disable and tobegin give two pages.
			for(int i=0;i<indexAdv.getCenterIndexAdvList().size();i++){
				if(!"disable".equals(indexAdv.getCenterIndexAdvList().get(i).getState())){//除去不能显示的数据
					centerIndexAdvList.add(indexAdv.getCenterIndexAdvList().get(i));
				}
			}
		}	
		if(centerIndexAdvList==null||centerIndexAdvList.size()<=0){							//首页广告不显示
			index_center_adv_rl.setVisibility(View.GONE);
		}else{												//首页广告显示
			index_center_adv_rl.setVisibility(View.VISIBLE);
			CenterIndexAdvAdapter centerIndexAdvAdapter=new CenterIndexAdvAdapter(context, centerIndexAdvList);
			society_index_center_adv_pager.setAdapter(centerIndexAdvAdapter);
			// The same OnPageChangeListener class as the shortcut pager, so swiping the ads
			// changes the shortcut dots; positions from 2 upward are ignored because viewCount is
			// 2.
			society_index_center_adv_pager.setOnPageChangeListener(new OnPageChangeListener());
			
			// The second dot row is hidden, so the ad pager shows no page dots.
			cell_index_shortcut_dian2.setVisibility(View.GONE);
		}
	}
	
/**
 * Pager adapter for the center ads, using the View-based instantiateItem and destroyItem
 * overloads. Each page's clickable layout is tagged with its position for centerIndexAdvsOnclick.
 */
private class CenterIndexAdvAdapter extends PagerAdapter {
	List<IndexAdv> centerIndexAdvsList;
	private LayoutInflater inflater;
	private Context context;

	public CenterIndexAdvAdapter(Context context, List<IndexAdv> centerIndexAdvsList) {
		this.context = context;
		this.centerIndexAdvsList = centerIndexAdvsList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return centerIndexAdvsList.size();
	}
	
	@Override
    public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override    
	public void destroyItem(View container, int position, Object object) {    
		((ViewPager) container).removeView((RelativeLayout)object);
	}  
	 
	@SuppressLint("ResourceAsColor")
	@Override
	public Object instantiateItem(View view, int position) {
		RelativeLayout relativeLayout=(RelativeLayout)inflater.inflate(R.layout.adapter_product_img, null);
		// The position tag on the inner layout is what centerIndexAdvsOnclick parses; it indexes
		// centerIndexAdvList, the same list given to this adapter.
		relativeLayout.setTag(position);
		ImageView imageView =(ImageView)relativeLayout.findViewById(R.id.product_info_pic_iv);
		LinearLayout linearLayout =(LinearLayout)relativeLayout.findViewById(R.id.product_info_pic_li);
		linearLayout.setTag(position);
		linearLayout.setOnClickListener(centerIndexAdvsOnclick);
		// The image URL is rewritten and queued under SocietyIndexActivity's class name, and
		// doTask is run for that name after each page's task is queued.
		String url=ActivityUtil.changeImageUrl(context, SocietyIndexActivity.class, centerIndexAdvsList.get(position).getAdvPic());
		CommonConstant.downloadImage.addTask(url, imageView);
        CommonConstant.downloadImage.doTask(SocietyIndexActivity.class.getName());
		((ViewPager) view).addView(relativeLayout);
		return relativeLayout;
	}

	

}
private OnClickListener centerIndexAdvsOnclick=new OnClickListener() {
	
	@Override
	public void onClick(View view) {
		
		// Reads the page position from the tag and acts on the ad's state: "tobegin" shows a
		// coming-soon toast, "underway" opens the business activity list for the estate city, and
		// any other state does nothing.
		Integer position=Integer.parseInt(String.valueOf(view.getTag()));
		IndexAdv centenerIndexAdv=centerIndexAdvList.get(position);
		if(centenerIndexAdv!=null&&!StringUtil.isNull(centenerIndexAdv.getState())&&"tobegin".equals(centenerIndexAdv.getState())){
			ToastUtil.showToast(context, "活动即将开始，敬请期待！", 0);
		}else if(centenerIndexAdv!=null&&!StringUtil.isNull(centenerIndexAdv.getState())&&"underway".equals(centenerIndexAdv.getState())){
			Intent intent=new Intent(context, SocietyBusinessActivityListActivity.class);
			intent.putExtra("cityId",housing_cityId);
			startActivity(intent);
		}
	}
};

/**
* 初始化底部特价推荐
*
*/
private void initBottomAdv(){
	// Keeps every bottom ad whose state is not "closed". When the response has none,
	// bottomIndexAdvList keeps its previous contents; onRestart sets it to null.
	if(indexAdv==null||indexAdv.getBottomIndexAdvList()==null||indexAdv.getBottomIndexAdvList().size()<=0){//特价举荐不存在
		
	}else{																					//特价举荐存在
		bottomIndexAdvList=new ArrayList<IndexAdv>();
		for(int i=0;i<indexAdv.getBottomIndexAdvList().size();i++){
			if(!"closed".equals(indexAdv.getBottomIndexAdvList().get(i).getState())){//除去不能显示的数据
				bottomIndexAdvList.add(indexAdv.getBottomIndexAdvList().get(i));
			}
		}	
	}
	
	if(bottomIndexAdvList!=null&&bottomIndexAdvList.size()>0){
		// Each row is half the window width minus 10dp, and the list is fixed at that height times
		// the row count, because it sits inside a scroll view. For example, with a 1080px width
		// and dip2px(10) returning 30, each row is 510px and two rows take 1020px.
		int layoutParamsHeight=ActivityUtil.getWindowWidth(context)/2-ActivityUtil.dip2px(context, 10);
		// Half the window width minus 5dp, passed to the adapter and stored there.
		int imageHeight=ActivityUtil.getWindowWidth(context)/2-ActivityUtil.dip2px(context, 5);
		index_bottom_adv_li.setVisibility(View.VISIBLE);
		
		LayoutParams layoutParams=new LayoutParams(LayoutParams.MATCH_PARENT, layoutParamsHeight*bottomIndexAdvList.size());
		index_bottom_adv_listview.setLayoutParams(layoutParams);
		BottomIndexAdvAdapter bottomIndexAdvAdapter=new BottomIndexAdvAdapter(context, bottomIndexAdvList, imageHeight);
		index_bottom_adv_listview.setAdapter(bottomIndexAdvAdapter);
	}else{
		index_bottom_adv_li.setVisibility(View.GONE);
	}
	
}

/**
 * Builds the bottom ad rows. advStyleNum "3" shows three business pictures and "4" shows three
 * voucher images. Both styles read entries 0, 1 and 2 of the ad's content list, so those styles
 * need at least three entries.
 */
private class BottomIndexAdvAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<IndexAdv> bottomIndexAdvList;
	private int imageHeight;
	
	public BottomIndexAdvAdapter(Context context,  List<IndexAdv> bottomIndexAdvList, int imageHeight) {
		this.context = context;
		this.bottomIndexAdvList = bottomIndexAdvList;
		this.imageHeight = imageHeight;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return bottomIndexAdvList != null&&bottomIndexAdvList.size()>0 ? bottomIndexAdvList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return bottomIndexAdvList != null&&bottomIndexAdvList.size()>0 ? bottomIndexAdvList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=inflater.inflate(R.layout.adapter_society_index_bottom_adv, null);
			viewHolder.index_bottom_adv_shop_li_rll=(RelativeLayout)convertView.findViewById(R.id.index_bottom_adv_shop_li_rll);
			// This part of the row is hidden when the row is created and is not shown again by
			// this adapter.
			viewHolder.index_bottom_adv_shop_li_rll.setVisibility(View.GONE);
			viewHolder.index_bottom_adv_shop_li=(LinearLayout)convertView.findViewById(R.id.index_bottom_adv_shop_li);
			viewHolder.adapter_recommend_shop_li1=(LinearLayout)convertView.findViewById(R.id.adapter_recommend_shop_li1);
			viewHolder.index_bottom_adv_shop_img1=(ImageView)convertView.findViewById(R.id.index_bottom_adv_shop_img1);
			viewHolder.index_bottom_adv_shop_img2=(ImageView)convertView.findViewById(R.id.index_bottom_adv_shop_img2);
			viewHolder.index_bottom_adv_shop_img3=(ImageView)convertView.findViewById(R.id.index_bottom_adv_shop_img3);
			viewHolder.adapter_recommend_shop_ll1=(LinearLayout)convertView.findViewById(R.id.adapter_recommend_shop_ll1);
			viewHolder.adapter_recommend_shop_li2=(LinearLayout)convertView.findViewById(R.id.adapter_recommend_shop_li2);
			viewHolder.adapter_recommend_shop_li3=(LinearLayout)convertView.findViewById(R.id.adapter_recommend_shop_li3);
			viewHolder.index_bottom_adv_voucher_li=(LinearLayout)convertView.findViewById(R.id.index_bottom_adv_voucher_li);
			viewHolder.adapter_recommend_voucher_li1=(LinearLayout)convertView.findViewById(R.id.adapter_recommend_voucher_li1);
			viewHolder.index_bottom_adv_voucher_img1=(ImageView)convertView.findViewById(R.id.index_bottom_adv_voucher_img1);
			viewHolder.index_bottom_adv_voucher_img2=(ImageView)convertView.findViewById(R.id.index_bottom_adv_voucher_img2);
			viewHolder.index_bottom_adv_voucher_img3=(ImageView)convertView.findViewById(R.id.index_bottom_adv_voucher_img3);
			viewHolder.adapter_recommend_voucher_img_li1=(LinearLayout)convertView.findViewById(R.id.adapter_recommend_voucher_img_li1);
			viewHolder.adapter_recommend_voucher_img_li2=(LinearLayout)convertView.findViewById(R.id.adapter_recommend_voucher_img_li2);
			viewHolder.adapter_recommend_voucher_img_li3=(LinearLayout)convertView.findViewById(R.id.adapter_recommend_voucher_img_li3);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		
		IndexAdv bottomIndexAdv=bottomIndexAdvList.get(position);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		
		// Picks the visible section by style number and queues the three images for it. A style
		// other than "3" or "4" sets no images and turns no section visible.
		if ("3".equals(bottomIndexAdv.getAdvStyleNum())) {
			viewHolder.index_bottom_adv_shop_li.setVisibility(View.VISIBLE);
			viewHolder.adapter_recommend_shop_li1.setLayoutParams(params);
			String url1=ActivityUtil.changeImageUrl(context, SocietyIndexActivity.class, bottomIndexAdv.getBottomIndexAdvContentList().get(0).getBusinessPic());
			CommonConstant.downloadImage.addTask(url1, viewHolder.index_bottom_adv_shop_img1);
	        CommonConstant.downloadImage.doTask(SocietyIndexActivity.class.getName());
	        String url2=ActivityUtil.changeImageUrl(context, SocietyIndexActivity.class, bottomIndexAdv.getBottomIndexAdvContentList().get(1).getBusinessPic());
			CommonConstant.downloadImage.addTask(url2, viewHolder.index_bottom_adv_shop_img2);
	        CommonConstant.downloadImage.doTask(SocietyIndexActivity.class.getName());
	        String url3=ActivityUtil.changeImageUrl(context, SocietyIndexActivity.class, bottomIndexAdv.getBottomIndexAdvContentList().get(2).getBusinessPic());
			CommonConstant.downloadImage.addTask(url3, viewHolder.index_bottom_adv_shop_img3);
	        CommonConstant.downloadImage.doTask(SocietyIndexActivity.class.getName());
		}
		else if ("4".equals(bottomIndexAdv.getAdvStyleNum())) {
			viewHolder.index_bottom_adv_voucher_li.setVisibility(View.VISIBLE);
			viewHolder.adapter_recommend_voucher_li1.setLayoutParams(params);
			
			String url1=ActivityUtil.changeImageUrl(context, SocietyIndexActivity.class, bottomIndexAdv.getBottomIndexAdvContentList().get(0).getVoucherImage());
			CommonConstant.downloadImage.addTask(url1, viewHolder.index_bottom_adv_voucher_img1);
	        CommonConstant.downloadImage.doTask(SocietyIndexActivity.class.getName());
	        String url2=ActivityUtil.changeImageUrl(context, SocietyIndexActivity.class, bottomIndexAdv.getBottomIndexAdvContentList().get(1).getVoucherImage());
			CommonConstant.downloadImage.addTask(url2, viewHolder.index_bottom_adv_voucher_img2);
	        CommonConstant.downloadImage.doTask(SocietyIndexActivity.class.getName());
	        String url3=ActivityUtil.changeImageUrl(context, SocietyIndexActivity.class, bottomIndexAdv.getBottomIndexAdvContentList().get(2).getVoucherImage());
			CommonConstant.downloadImage.addTask(url3, viewHolder.index_bottom_adv_voucher_img3);
	        CommonConstant.downloadImage.doTask(SocietyIndexActivity.class.getName());
		}
		// Every clickable area carries the whole ad. The three listeners differ only in which
		// content entry, 0, 1 or 2, they open.
		viewHolder.adapter_recommend_shop_ll1.setTag(bottomIndexAdv);
		viewHolder.adapter_recommend_shop_li2.setTag(bottomIndexAdv);
		viewHolder.adapter_recommend_shop_li3.setTag(bottomIndexAdv);
		viewHolder.adapter_recommend_shop_ll1.setOnClickListener(index_bottom_adv_img_click1);
		viewHolder.adapter_recommend_shop_li2.setOnClickListener(index_bottom_adv_img_click2);
		viewHolder.adapter_recommend_shop_li3.setOnClickListener(index_bottom_adv_img_click3);
		
		viewHolder.adapter_recommend_voucher_img_li1.setTag(bottomIndexAdv);
		viewHolder.adapter_recommend_voucher_img_li2.setTag(bottomIndexAdv);
		viewHolder.adapter_recommend_voucher_img_li3.setTag(bottomIndexAdv);
		viewHolder.adapter_recommend_voucher_img_li1.setOnClickListener(index_bottom_adv_img_click1);
		viewHolder.adapter_recommend_voucher_img_li2.setOnClickListener(index_bottom_adv_img_click2);
		viewHolder.adapter_recommend_voucher_img_li3.setOnClickListener(index_bottom_adv_img_click3);
		
		return convertView;
	}
	
	/**
	 * Caches the row's views in the row's tag, so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder{
		private RelativeLayout index_bottom_adv_shop_li_rll;
		
		private LinearLayout index_bottom_adv_shop_li;					//底部广告的父布局
		
		private LinearLayout adapter_recommend_shop_ll1;				//底部广告的具体布局
		private LinearLayout adapter_recommend_shop_li1;				//底部广告的具体布局
		private ImageView index_bottom_adv_shop_img1;					//底部广告左边图片
		private LinearLayout adapter_recommend_shop_li2;					//底部广告的具体布局
		private ImageView index_bottom_adv_shop_img2;					//底部广告右边图片上边图片
		private LinearLayout adapter_recommend_shop_li3;					//底部广告的具体布局
		private ImageView index_bottom_adv_shop_img3;					//底部广告右边图片下边图片
		
		
		private LinearLayout index_bottom_adv_voucher_li;					//底部代金券广告的父布局
		private LinearLayout adapter_recommend_voucher_li1;				//底部广告的具体布局
		private ImageView index_bottom_adv_voucher_img1;					//底部广告左边图片
		private ImageView index_bottom_adv_voucher_img2;					//底部广告右边图片上边图片
		private ImageView index_bottom_adv_voucher_img3;					//底部广告右边图片下边图片
		
		private LinearLayout adapter_recommend_voucher_img_li1;				//底部广告的具体布局
		private LinearLayout adapter_recommend_voucher_img_li2;					//底部广告的具体布局
		private LinearLayout adapter_recommend_voucher_img_li3;					//底部广告的具体布局
	}
	
}

/**
 * Opens content entry 0. A location of "index_bottom_shop" opens a business built from that entry
 * with grade "extreme", "index_bottom_voucher" opens the voucher detail, and any other location
 * does nothing. The choice depends on advLocation, not on the style number used for layout.
 */
private OnClickListener index_bottom_adv_img_click1=new OnClickListener() {
	
	@Override
	public void onClick(View view) {
		IndexAdv bottomIndexAdv=(IndexAdv)view.getTag();
		if("index_bottom_shop".equals(bottomIndexAdv.getAdvLocation())){//商家
			IndexAdv shopIndexAdv=bottomIndexAdv.getBottomIndexAdvContentList().get(0);
			SocietyJoin business =new SocietyJoin();
			business.setId(shopIndexAdv.getBusinessId());
			business.setZanType(shopIndexAdv.getZanType());
			business.setZanTypeId(shopIndexAdv.getZanTypeId());
			business.setGrade("extreme");
			ActivityUtil.showBusinessActivity(context, business);
		}else if("index_bottom_voucher".equals(bottomIndexAdv.getAdvLocation())){//代金券
			Integer voucherId=bottomIndexAdv.getBottomIndexAdvContentList().get(0).getVoucherId();
			Intent intent=new Intent(context, SocietyVoucherDetailActivity.class);
			intent.putExtra("voucherId", voucherId);
			startActivity(intent);
		}
		
	}
};

/**
 * Same as index_bottom_adv_img_click1, but opens content entry 1.
 */
private OnClickListener index_bottom_adv_img_click2=new OnClickListener() {
	
	@Override
	public void onClick(View view) {
		IndexAdv bottomIndexAdv=(IndexAdv)view.getTag();
		if("index_bottom_shop".equals(bottomIndexAdv.getAdvLocation())){//商家
			IndexAdv shopIndexAdv=bottomIndexAdv.getBottomIndexAdvContentList().get(1);
			SocietyJoin business =new SocietyJoin();
			business.setId(shopIndexAdv.getBusinessId());
			business.setZanType(shopIndexAdv.getZanType());
			business.setZanTypeId(shopIndexAdv.getZanTypeId());
			business.setGrade("extreme");
			ActivityUtil.showBusinessActivity(context, business);
		}else if("index_bottom_voucher".equals(bottomIndexAdv.getAdvLocation())){//代金券
			Integer voucherId=bottomIndexAdv.getBottomIndexAdvContentList().get(1).getVoucherId();
			Intent intent=new Intent(context, SocietyVoucherDetailActivity.class);
			intent.putExtra("voucherId", voucherId);
			startActivity(intent);
		}
		
	}
};

/**
 * Same as index_bottom_adv_img_click1, but opens content entry 2.
 */
private OnClickListener index_bottom_adv_img_click3=new OnClickListener() {
	
	@Override
	public void onClick(View view) {
		IndexAdv bottomIndexAdv=(IndexAdv)view.getTag();
		if("index_bottom_shop".equals(bottomIndexAdv.getAdvLocation())){//商家
			IndexAdv shopIndexAdv=bottomIndexAdv.getBottomIndexAdvContentList().get(2);
			SocietyJoin business =new SocietyJoin();
			business.setId(shopIndexAdv.getBusinessId());
			business.setZanType(shopIndexAdv.getZanType());
			business.setZanTypeId(shopIndexAdv.getZanTypeId());
			business.setGrade("extreme");
			ActivityUtil.showBusinessActivity(context, business);
		}else if("index_bottom_voucher".equals(bottomIndexAdv.getAdvLocation())){//代金券
			Integer voucherId=bottomIndexAdv.getBottomIndexAdvContentList().get(2).getVoucherId();
			Intent intent=new Intent(context, SocietyVoucherDetailActivity.class);
			intent.putExtra("voucherId", voucherId);
			startActivity(intent);
		}
		
	}
};
	
	/**
	* 商家列表适配器
	*/
	private class SocietyCellBussinessAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<SocietyJoin> societyBussinessList;
		
		/**
		 * Merchant list adapter that shares the activity's societyBussinessList object, so rows
		 * appended by loadMore show up after notifyDataSetChanged.
		 */
		public SocietyCellBussinessAdapter(Context context, List<SocietyJoin> societyBussinessList) {
			this.context = context;
			this.societyBussinessList = societyBussinessList;
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return societyBussinessList != null&&societyBussinessList.size()>0 ? societyBussinessList.size() : 0;
		}

		@Override
		public SocietyJoin getItem(int position) {
			return societyBussinessList != null&&societyBussinessList.size()>0 ? societyBussinessList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return societyBussinessList != null&&societyBussinessList.size()>0 ? position : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.adapter_cell_index_list, null);
				viewHolder.adapter_left_logo_rl=(RelativeLayout) convertView.findViewById(R.id.adapter_left_logo_rl);
				viewHolder.adapter_cell_today_special_offer_left_logo = (ImageView) convertView.findViewById(R.id.adapter_left_logo);
				viewHolder.adapter_cell_today_special_offer_name = (TextView)convertView.findViewById(R.id.adapter_new_name);
				viewHolder.adapter_cell_today_special_offer_addr = (TextView)convertView.findViewById(R.id.adapter_new_addr);
				viewHolder.adapter_cell_today_special_offer_new_list_line = (LinearLayout)convertView.findViewById(R.id.adapter_cell_new_list_line);
				viewHolder.adapter_add_view_ll = (LinearLayout)convertView.findViewById(R.id.adapter_add_view_ll);
				viewHolder.adapter_cell_today_special_offer_ding = (ImageView) convertView.findViewById(R.id.adapter_ding);
				viewHolder.adapter_cell_today_special_offer_wai = (ImageView) convertView.findViewById(R.id.adapter_wai);
				viewHolder.adapter_cell_today_special_offer_shopping = (ImageView) convertView.findViewById(R.id.adapter_shopping);
				viewHolder.adapter_cell_today_special_offer_qiye = (ImageView) convertView.findViewById(R.id.adapter_qiye);
				viewHolder.cell_new_list_score_iv=(ImageView)convertView.findViewById(R.id.bussiness_new_list_score_iv);
				
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			// Declared final so the activity-item click listeners created below can build their
			// detail request from this row's merchant.
			final SocietyJoin societyBussiness = societyBussinessList.get(position);
			viewHolder.adapter_cell_today_special_offer_name.setText(societyBussiness.getTitle());
			String rightUrl = ActivityUtil.changeImageUrl(context, context.getClass(), societyBussiness.getLogo());
			if (!StringUtil.isNull(rightUrl)) {
				String rightTag=rightUrl+",true";
				// Queues a download only when the view's tag differs from the URL followed by
				// ",true"; doTask runs either way. An empty URL shows the default photo instead.
				if(!rightTag.equals(String.valueOf(viewHolder.adapter_cell_today_special_offer_left_logo.getTag()))){
					CommonConstant.downloadImage.addTask(rightUrl, viewHolder.adapter_cell_today_special_offer_left_logo);
				}
				CommonConstant.downloadImage.doTask(context.getClass().getName());
			}else{
				viewHolder.adapter_cell_today_special_offer_left_logo.setBackgroundResource(R.drawable.member_photo);
			}
			// Badge rules: "mendian" shows only the shopping badge; "canyin" splits the business
			// model on commas, so "takeaway,compartment" shows both the takeaway and the booking
			// badges; any other type, or an empty one, hides all three.
			if(!StringUtil.isNull(societyBussiness.getZanType())){
				if("mendian".equals(societyBussiness.getZanType())){//门店
					viewHolder.adapter_cell_today_special_offer_ding.setVisibility(View.GONE);
					viewHolder.adapter_cell_today_special_offer_wai.setVisibility(View.GONE);
					viewHolder.adapter_cell_today_special_offer_shopping.setVisibility(View.VISIBLE);
				}else if("canyin".equals(societyBussiness.getZanType())){//餐饮
					//商家模式  外卖/订位    
					if(!StringUtil.isNull(societyBussiness.getBussinessModel())){
						viewHolder.adapter_cell_today_special_offer_ding.setVisibility(View.GONE);
						viewHolder.adapter_cell_today_special_offer_wai.setVisibility(View.GONE);
						viewHolder.adapter_cell_today_special_offer_shopping.setVisibility(View.GONE);
						String[] mode = societyBussiness.getBussinessModel().split(",");
						for(int i = 0;i<mode.length;i++){
							if("takeaway".equals(mode[i])){// 外卖
								viewHolder.adapter_cell_today_special_offer_wai.setVisibility(View.VISIBLE);
							}
							if("compartment".equals(mode[i])){// 订位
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
			if(!StringUtil.isNull(societyBussiness.getIsEnterprise())&&"yes".equals(societyBussiness.getIsEnterprise())){
				viewHolder.adapter_cell_today_special_offer_qiye.setVisibility(View.VISIBLE);
			}else{
				viewHolder.adapter_cell_today_special_offer_qiye.setVisibility(View.GONE);
			}
			
			// Scores 0 to 5 pick the matching grade drawable; any other value leaves whatever
			// background the recycled row already had.
			switch(societyBussiness.getCommentScore()){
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
			if(!StringUtil.isNull(societyBussiness.getAddress())){
				viewHolder.adapter_cell_today_special_offer_addr.setText(societyBussiness.getAddress());
			}else{
				viewHolder.adapter_cell_today_special_offer_addr.setText("暂无商家地址");
			}
			
			// Falls back to the default photo while the logo has no drawable yet, for example
			// while its download is still pending.
			if(viewHolder.adapter_cell_today_special_offer_left_logo.getDrawable()==null){
				viewHolder.adapter_cell_today_special_offer_left_logo.setBackgroundResource(R.drawable.member_photo);
			}
			
			//添加活动
			Object addViewObject=viewHolder.adapter_add_view_ll.getTag();
			// Rebuilds the activity rows only when the container's tag does not match this
			// merchant's id. For example, a recycled row last used for id 12 keeps its children
			// for id 12 and is rebuilt for id 15.
			if(addViewObject==null||!String.valueOf(addViewObject).equals(String.valueOf(societyBussiness.getId()))){
				List<SocietyInfoActivity> activityList = societyBussiness.getSocietyInfoActivityList();
				if(viewHolder.adapter_add_view_ll.getChildCount()>0){
					viewHolder.adapter_add_view_ll.removeAllViews();
				}
				if(activityList!=null&&activityList.size()>0){
					for(int i=0;i<activityList.size();i++){
						SocietyInfoActivity sActivity=activityList.get(i);
						View itemView=inflater.inflate(R.layout.adapter_business_list_activity_item, null);
						LinearLayout activityLi	= (LinearLayout)itemView.findViewById(R.id.adapter_society_bussiness_activity_ll);
						ImageView activityIcon	= (ImageView)itemView.findViewById(R.id.adapter_society_bussiness_activity_icon);
						TextView activityTitle	= (TextView)itemView.findViewById(R.id.adapter_society_bussiness_activity_tv);
						activityIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.adapter_society_bussiness_youhui_icon));
						activityTitle.setText(sActivity.getTitle());
						itemView.setBackgroundColor(Color.TRANSPARENT);
						viewHolder.adapter_add_view_ll.addView(itemView);
						
						activityLi.setTag(sActivity);
						activityLi.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View view) {
								// Copies the activity and its merchant into a FavorableMerchant
								// and opens the offer detail with type "business". The merchant's
								// coordinates are copied only when both are present, and the zan
								// type id only when it is present.
								SocietyInfoActivity activity=(SocietyInfoActivity)view.getTag();
								FavorableMerchant favorableMerchant = new FavorableMerchant();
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
								if(societyBussiness.getLat()!=null&&societyBussiness.getLng()!=null){
									favorableMerchant.setBusinessLat(societyBussiness.getLat());
									favorableMerchant.setBusinessLng(societyBussiness.getLng());
								}
								favorableMerchant.setBusinessZanType(societyBussiness.getZanType());
								if(societyBussiness.getZanTypeId()!=null){
									favorableMerchant.setBusinexsZanTypeId(societyBussiness.getZanTypeId());
								}
								Bundle bundle = new Bundle();
								bundle.putSerializable("favorableMerchant", favorableMerchant);
								bundle.putString("type", "business");	
								bundle.putInt("activityId", favorableMerchant.getId());//活动ID
								Intent intent = new Intent(SocietyCellBussinessAdapter.this.context, SocietyDoingsFavorableInfoActivity.class);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						});
					}
				}
				// Records which merchant the activity rows were built for, which the check above
				// compares against.
				viewHolder.adapter_add_view_ll.setTag(String.valueOf(societyBussiness.getId()));
			}
						
			// The position tag is what common_listener reads to fetch the merchant from the
			// adapter.
			viewHolder.adapter_cell_today_special_offer_addr.setTag(position);//把当前的position保存在按钮中	
			viewHolder.adapter_cell_today_special_offer_new_list_line.setTag(position);//把当前的position保存在按钮中	

			viewHolder.adapter_cell_today_special_offer_new_list_line.setOnClickListener(common_listener);
			return convertView;
		}
		
		class ViewHolder {		
			private TextView adapter_cell_today_special_offer_addr;//商户地址
			private LinearLayout adapter_cell_today_special_offer_new_list_line;
			private LinearLayout adapter_add_view_ll;
			private TextView adapter_cell_today_special_offer_name;//商户名字
			private RelativeLayout adapter_left_logo_rl;
			private ImageView adapter_cell_today_special_offer_left_logo;//商户图片
			private ImageView adapter_cell_today_special_offer_ding;
			private ImageView adapter_cell_today_special_offer_wai;
			private ImageView adapter_cell_today_special_offer_shopping;
			private ImageView adapter_cell_today_special_offer_qiye;
			
			private ImageView cell_new_list_score_iv;
		}
	}
	
	/**
	 * Opens a merchant's page by grade and type. An "extreme" merchant opens the mendian shop when
	 * its zan type is mendian with an id, or the canyin shop for canyin; every other case opens
	 * the basic info screen. A merchant with no grade opens nothing.
	 */
	private OnClickListener common_listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Integer postion=(Integer)v.getTag();
			SocietyJoin bussiness=societyCellBussinessAdapter.getItem(postion);
			if(bussiness!=null&&!StringUtil.isNull(bussiness.getGrade())){
				if(bussiness.getGrade().equals("extreme")){	//极品商家
					if(!StringUtil.isNull(bussiness.getZanType())&&bussiness.getZanType().equals("mendian")&&bussiness.getZanTypeId()!=null){
						ActivityUtil.ShowMendianShopIndexActivity(context, bussiness.getId(), bussiness.getZanTypeId());
					}else if(!StringUtil.isNull(bussiness.getZanType())&&bussiness.getZanType().equals("canyin")){
						ActivityUtil.ShowCanyinShopIndexActivity(context, bussiness.getId(), bussiness.getZanTypeId());
					}else{
						Intent intent=new Intent();
						intent.putExtra("bussinessId", bussiness.getId());
						intent.setClass(context, SocietyLowBussinessInfoActivity.class);
						context.startActivity(intent);
	
					}
				}else{										//普通商家
					Intent intent=new Intent();
					intent.putExtra("bussinessId", bussiness.getId());
					intent.setClass(context, SocietyLowBussinessInfoActivity.class);
					context.startActivity(intent);
					}
			}
		}
	};
	
	
	/**
	 * Worker for the first page. A non-empty list gives "success" and sets totalPage and the
	 * shared list; a page bean whose list is null gives "error"; a null page bean or an empty list
	 * gives "timeout".
	 */
	private class SocietyCellBussinessListRunnable implements Runnable{

		@Override
		public void run() {
			if(societyBussinessQueryService==null){
				societyBussinessQueryService=new SocietyBussinessQueryServiceImpl();
			}
			// Every first-page load starts from page 1, so paging after a reload continues from
			// page 2.
			currentPage=1;
			busPageBean=societyBussinessQueryService.queryBussinessInfo(context, societyBussiness, currentPage);
			Bundle bundle = new Bundle();
			if(busPageBean!=null&&busPageBean.getList()!=null&&busPageBean.getList().size()>0){
				totalPage=busPageBean.getTotalPage();
				societyBussinessList=busPageBean.getList();
				bundle.putString("result", "success");
			}else if(busPageBean!=null&&busPageBean.getList()==null){
				bundle.putString("result", "error");
			}else{
				bundle.putString("result", "timeout");
			}
			
			Message message = new Message();
			message.setData(bundle);
			getBussinessInfoHandler.sendMessage(message);
		}
	}
	
	/**
	 * Applies the first-page result on the main thread, and only while the user is still logged
	 * in; a result that arrives after logout is dropped. It ends by passing the page counters to
	 * onRefreshComplete.
	 */
	private Handler getBussinessInfoHandler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(loadStateView_cell!=null){
				loadStateView_cell.stopLoad();
			}
			if(ActivityUtil.isLogin(context)){
				String str = msg.getData().getString("result");
				if(!StringUtil.isNull(str) && str.equals("success")){
					cell_index_list_noresult.setVisibility(View.GONE);
					
					// A new adapter over the freshly fetched list, so the adapter and the activity
					// share the same list object from here on.
					societyCellBussinessAdapter=new SocietyCellBussinessAdapter(context, societyBussinessList);
					ListView.setAdapter(societyCellBussinessAdapter);
					societyCellBussinessAdapter.notifyDataSetChanged();

					setListViewHeightBasedOnChildren(context,ListView);
					 // Restores the first visible row saved in onStop, when it lies between 1 and
					 // the last row. For example, 7 with 10 rows scrolls to row 7; 7 with 5 rows,
					 // or 0, leaves the list at the top.
					 if (lastPos > 0 && ListView.getAdapter() != null && lastPos < ListView.getAdapter().getCount()) {
				            ListView.setSelection(lastPos);
				     }				
				}else if(!StringUtil.isNull(str) && str.equals("error")){//暂无数据
					// No data: the list is hidden and the no-result text is shown, but only if the
					// list was visible.
					cell_index_list.setAdapter(null);
					if(cell_index_list != null&&cell_index_list.getVisibility() == View.VISIBLE){
						cell_index_list.setVisibility(View.GONE);
						cell_index_list_noresult.setVisibility(View.VISIBLE);
					}
				}else if(!StringUtil.isNull(str) && str.equals("timeout")){	//超时
					cell_index_list.setAdapter(null);
					if(cell_index_list != null&&cell_index_list.getVisibility() == View.VISIBLE){
						cell_index_list.setVisibility(View.GONE);
					}
					// Timeout: the error view offers a retry that reruns getLatlng and
					// initLoadView, which builds the query and the first-page request again.
					loadStateView_cell.showError();
					loadStateView_cell.setOnLoadErrorRlOnClick(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getLatlng();
							initLoadView();
						}
					});
				}
				cell_index_list.onRefreshComplete(currentPage,totalPage);
			}
			}
		};
		/**
		 * Starts at -1, meaning no position has been saved; onStop fills it in.
		 */
		private int lastPos = -1;
		@Override
	    protected void onStop() {
	        lastPos = ListView.getFirstVisiblePosition();
	        super.onStop();
	    }
		/**
		 * Sizes the list and its pull-to-refresh wrapper to the full content, because the list
		 * sits inside a scroll view. It adds every row's unconstrained height, one fifth of row
		 * 1's height when there are two or more rows, and one divider per row. For example, three
		 * 100px rows with a 1px divider give 300 + 20 + 3 = 323px.
		 */
		public void setListViewHeightBasedOnChildren(Context context,
				ListView gv) {
			ListAdapter listAdapter = gv.getAdapter();
			if (listAdapter == null) {
				return;
			} else {
				int totalHeight = 0;
				for (int i = 0; i < listAdapter.getCount(); i++) {
					// Asks the adapter for a new row for each position and measures it with no
					// constraint; each call builds every row again, so the cost grows with the
					// list length.
					View listItem = listAdapter.getView(i, null, gv);
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}
				//额外留出五分之一条目的高度
				if (listAdapter.getCount() > 1) {
					View listitem1 = listAdapter.getView(1, null, gv);
					listitem1.measure(0, 0);
					totalHeight += listitem1.getMeasuredHeight() / 5;
				}
				ViewGroup.LayoutParams params2 = cell_index_list.getLayoutParams();
				params2.height = totalHeight
						+ (ListView.getDividerHeight() * (listAdapter.getCount()));
				cell_index_list.setLayoutParams(params2);
				ViewGroup.LayoutParams params = gv.getLayoutParams();
				params.height = totalHeight
						+ (ListView.getDividerHeight() * (listAdapter.getCount()));
				gv.setLayoutParams(params);
			}
		}
		
		/**
		 * Opens the estate picker with backType "optional"; a new estate is read in onResume
		 * through getLatlng.
		 */
		private OnClickListener society_index_housing_name_listener=new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(context,SocietyCheckSelectHousingActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("backType","optional");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		};
/**
 * Moves the enabled state of the shortcut dots. It is attached to both the shortcut pager and the
 * center ad pager, and always works on viewCount, curSel and imageViews.
 */
private class OnPageChangeListener implements ViewPager.OnPageChangeListener {
			
	@Override
	public void onPageScrollStateChanged(int arg0) {
				
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
				
	}

	@Override
	public void onPageSelected(int position) {
		// Skips positions outside 0 to viewCount - 1 and repeats of the current page; otherwise
		// disables the old dot and enables the new one.
		if (position < 0 || position > viewCount - 1 || curSel == position) {
			return;
		}
		imageViews[curSel].setEnabled(false);
		imageViews[position].setEnabled(true);
		curSel = position;
	}
}
	/**
	 * Handles the sign-in button, using isClick to block taps until the current attempt finishes.
	 * Already signed: opens the check-in screen with "signNo". No estate: toast. No stored
	 * location: toast. Estate city matching the located city: submits the sign-in. Otherwise:
	 * opens the check-in screen with "otherNo".
	 */
	private OnClickListener society_index_qiandao_listener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(isClick){
				isClick=false;
				if(isSignMap!=null&&isSignMap.containsKey("isSign")&&"true".equals(isSignMap.get("isSign"))){//已经签到过
					Intent intent = new Intent(context, MemberCheckInActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("result","signNo");
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
					isClick=true;
				}else{
					if(CommonConstant.HOUSING_INFO!=null&&!StringUtil.isNull(CommonConstant.MEMBER_INFO.getHoursing())&&CommonConstant.MEMBER_INFO.getHoursingId()!=null){
						if(locationInfoMap==null||!locationInfoMap.containsKey("lat")||StringUtil.isNull(locationInfoMap.get("lat"))||StringUtil.isNull(locationInfoMap.get("lng"))){//定位失败
							Log.w("LOCATION.定位：", "societyIndexActivity get location result is fail");
							ToastUtil.showToast(context, "还没有确定您的位置哦！", Toast.LENGTH_SHORT);
							isClick=true;
							return;
						}else{		//定位成功
							if(CommonConstant.HOUSING_INFO.getCityName()!=null&&CommonConstant.HOUSING_INFO.getCityName().equals(locationInfoMap.get("city"))){//在入住城市签到
								// isClick stays false while this thread runs;
								// sendRegistrationHandler sets it back to true after showing the
								// outcome.
								Thread thread=new Thread(new GetRegistrationRunnable());
								thread.start();
							}else{//在其他城市签到
								Intent intent = new Intent(context, MemberCheckInActivity.class);
								Bundle bundle=new Bundle();
								bundle.putString("result","otherNo");
								intent.putExtras(bundle);
								startActivity(intent);
								overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
								isClick=true;
							}
							
						}
					}else{
						Log.w("HOUSING_INFO.入住：", "CommonConstant.HOUSING_INFO is null");
						ToastUtil.showToast(context, "您还没有入住小区，不能签到！", Toast.LENGTH_SHORT);
						isClick=true;
						return;
					}
				}
			}
		}
	};
	
	/**
	 * Applies the sign-in query on the main thread. On success it sets the button text and
	 * MEMBER_INFO's flag from the "isSign" entry of the map the thread just stored, stamps the
	 * current time, and writes the member back. On failure it shows the default text and a toast.
	 */
	private final Handler queryIsCheckHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			if(!StringUtil.isNull(result)&&"success".equals(result)){//有签到信息
				if("true".equals(isSignMap.get("isSign"))){
					title_right.setText("已签到");
					CommonConstant.MEMBER_INFO.setIsSign("yes");
				}else{
					title_right.setText("签到");
					CommonConstant.MEMBER_INFO.setIsSign("no");
				}
				// The stamp lets initializePageMmeber and afreshMemberInfo trust the cached flag
				// for the rest of the day without asking again.
				CommonConstant.MEMBER_INFO.setSignAddTime(DateUtil.ToStringTime(1, new Date()));
				MemberXmlUpdateService memberUpdateXmlService =new MemberXmlUpdateServiceImpl(CellIndexActivity.this);
				memberUpdateXmlService.addMemberToXml(CommonConstant.MEMBER_INFO);
			}else{//请求错误
				title_right.setText("签到");
				ToastUtil.showToast(context, "签到信息请求失败！",Toast.LENGTH_SHORT);
			}
		}
	};
	
	/**
	 * Always opens MemberCheckInActivity, then sets isClick back to true. It sends "yes" for a new
	 * sign-in, "signNo" for an earlier one, and "no" for an error response or a failed request. An
	 * unknown result value sends no extras.
	 */
	private Handler sendRegistrationHandler=new Handler(){//签到
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = msg.getData().getString("result");
            Intent intent =new Intent(context, MemberCheckInActivity.class);
            Bundle bundle=new Bundle();
            		if(!StringUtil.isNull(result)&&"success".equals(result)){	//请求成功
            			if("success".equals(signMap.get("result"))){//签到成功
                    		if(isSignMap!=null){
                				isSignMap.put("isSign", "true");
                			}
                			title_right.setText("已签到");
                			bundle.putString("result","yes");
                			intent.putExtras(bundle);
                			CommonConstant.MEMBER_INFO.setIsSign("yes");
                			// A successful sign-in also updates the member's balance and sign-in
                			// count from the response; "balancesNum" must parse as an integer.
                			CommonConstant.MEMBER_INFO.setBalance(Integer.valueOf(signMap.get("balancesNum")));
                			CommonConstant.MEMBER_INFO.setSignNum(signMap.get("signNum"));
                		}else if("signBefore".equals(signMap.get("result"))){//说明已经签到
                    		if(isSignMap!=null){
                				isSignMap.put("isSign", "true");
                			}
                    		bundle.putString("result","signNo");
                			intent.putExtras(bundle);
                			CommonConstant.MEMBER_INFO.setIsSign("yes");
                		}else if("error".equals(signMap.get("result"))){//签到失败
                			if(isSignMap!=null){
                				isSignMap.put("isSign", "false");
                			}
                			bundle.putString("result","no");
                			intent.putExtras(bundle);
                			CommonConstant.MEMBER_INFO.setIsSign("no");
                		}
            			// Any response that reached the server is stamped and written back,
            			// whatever its result, so the cached state survives a restart.
            			CommonConstant.MEMBER_INFO.setSignAddTime(DateUtil.ToStringTime(1, new Date()));
            			MemberXmlUpdateService memberUpdateXmlService =new MemberXmlUpdateServiceImpl(CellIndexActivity.this);
            			memberUpdateXmlService.addMemberToXml(CommonConstant.MEMBER_INFO);
            		}else{	//请求错误
            			if(isSignMap!=null){
            				isSignMap.put("isSign", "false");
            			}
            			bundle.putString("result","no");
            			intent.putExtras(bundle);
            		}
            startActivity(intent);
            isClick=true;
		}
	};
	
	/**
	 * Set to false while a sign-in tap is being handled and set back to true when the attempt
	 * ends, so repeated taps send only one request.
	 */
	private boolean isClick=true;	//防止重复提交的
	
	/**
	 * Worker that submits the sign-in and reports "success" for any non-empty response map; the
	 * handler then reads signMap for the actual outcome.
	 */
	private class GetRegistrationRunnable implements Runnable{	//签到线程
		@Override
		public void run() {
			if(memberIntegrationQueryService==null){
				memberIntegrationQueryService=new MemberIntegrationQueryServiceImpl();
			}
			signMap=memberIntegrationQueryService.addSign(context);
			Bundle bundle = new Bundle();
			Message message = new Message();
			if(signMap!=null&&signMap.size()>0){
				bundle.putString("result", "success");
			}else{
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			sendRegistrationHandler.sendMessage(message);
		}
	}
	
	/**
	 * Worker that replaces isSignMap with the server's answer and reports "success" when the map
	 * is non-empty.
	 */
	private class queryIsCheckThread implements Runnable{		//是否签到查询线程
		@Override
		public void run() {
			if(integrationQueryService==null){
				integrationQueryService=new MemberIntegrationQueryServiceImpl();
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			isSignMap=integrationQueryService.queryIsSign(context);
			if(isSignMap!=null&&isSignMap.size()>0){
				bundle.putString("result", "success");
			}else{
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			queryIsCheckHandle.sendMessage(message);
		}
	}
	
	
	/**
	 * With refresh set and a logged-in member, it sets the button from a flag cached today without
	 * a request. For example, isSign "yes" stamped today shows signed. A stamp from another day,
	 * no stamp, or no flag starts a query instead. It always ends by refreshing the title bar.
	 */
	private void initializePageMmeber(boolean refresh){
		if(isLogin&&CommonConstant.MEMBER_INFO!=null&&refresh){
			if(!StringUtil.isNull(CommonConstant.MEMBER_INFO.getIsSign())){//有签到状态
				if(isSignMap==null){
					isSignMap=new HashMap<String, String>();
				}
				if(!StringUtil.isNull(CommonConstant.MEMBER_INFO.getSignAddTime())){//有签到时间
					if(DateUtil.isToday(CommonConstant.MEMBER_INFO.getSignAddTime())){//当签到时间为今天
						if("yes".equals(CommonConstant.MEMBER_INFO.getIsSign())){//已签到
							title_right.setText("已签到");
							isSignMap.put("isSign", "true");
						}else if("no".equals(CommonConstant.MEMBER_INFO.getIsSign())){//不可签到
							title_right.setText("签到");
							isSignMap.put("isSign", "false");
						}else{
							title_right.setText("签到");
							isSignMap.put("isSign", "false");
						}
					}else{//签到时间不是今天
						Thread thread=new Thread(new queryIsCheckThread());
						thread.start();
					}
				}else{//没有签到时间
					Thread thread=new Thread(new queryIsCheckThread());
					thread.start();
				}
			}else{
				Thread thread=new Thread(new queryIsCheckThread());
				thread.start();
			}
		}
		initializePage();
	}
	
	/**
	 * Refreshes the button in onRestart. A stamp from today shows the cached flag. A stamp from an
	 * earlier day resets the flag to "no" and writes it back, so a new day allows signing in again
	 * without a request. No stamp starts a query. Unlike initializePageMmeber, it does not create
	 * isSignMap when it is null.
	 */
	private void afreshMemberInfo(){
		if(ActivityUtil.isLogin(context)){		//已登录
			if(!StringUtil.isNull(CommonConstant.MEMBER_INFO.getSignAddTime())){//有签到时间
				if(DateUtil.isToday(CommonConstant.MEMBER_INFO.getSignAddTime())){//当签到时间为今天
					if("yes".equals(CommonConstant.MEMBER_INFO.getIsSign())){//已签到
						title_right.setText("已签到");
						if(isSignMap!=null){
							isSignMap.put("isSign", "true");
						}
					}else{																//不可签到（含查询不到数据）
						title_right.setText("签到");
						if(isSignMap!=null){
							isSignMap.put("isSign", "false");
						}
					}
				}else{//签到时间不是今天
					title_right.setText("签到");
					if(isSignMap!=null){
						isSignMap.put("isSign", "false");
					}
					CommonConstant.MEMBER_INFO.setIsSign("no");
					MemberXmlUpdateService memberUpdateXmlService =new MemberXmlUpdateServiceImpl(this);
					memberUpdateXmlService.addMemberToXml(CommonConstant.MEMBER_INFO);
				}
			}else{
				Thread thread=new Thread(new queryIsCheckThread());
				thread.start();
			}
		}else{		//未登录
			title_right.setText("签到");
			if(isSignMap!=null){
				isSignMap.put("isSign", "false");
			}
		}
	}
	
	
	//释放页面资源
	@Override
	protected void onDestroy() {
			// Stops the loading view and removes this activity from ExitUtil. Then it drops
			// in-memory images cached under this class's name, each keyed as the class name, a
			// dash, and the URL.
			if(loadStateView_cell!=null){
				loadStateView_cell.stopLoad();
			}
			ExitUtil.getInstance().deleteActivity(this);
			//清除缓存图片
			List<String> urlList = CommonConstant.cacheImgUrlList.get(CellIndexActivity.class.getName());
			if(null != urlList&&urlList.size()>0){
			    for(int i=0;i<urlList.size();i++){
			        String url = CellIndexActivity.class.getName()+"-"+urlList.get(i);
			        CommonConstant.downloadImage.deleteImageMemoryCache(url);
			    }
			}
			System.gc();
			super.onDestroy();
	}
	
	/**
	 * The back key calls onBackPressed, then sets the zoom-out animation; the event is still
	 * passed on to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			overridePendingTransition(R.anim.zoom_out_enter, R.anim.zoom_out_exit);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Runs when the activity returns from being stopped, before onResume. It nulls both ad lists
	 * so the next ad result rebuilds them from scratch, then rebuilds the member state when the
	 * login or the member id changed.
	 */
	@Override
	protected void onRestart() {
		afreshMemberInfo();
		centerIndexAdvList=null;
		bottomIndexAdvList=null;
		if(isLogin!=ActivityUtil.isLogin(context)){		//判断登录是否变化
			isLogin=ActivityUtil.isLogin(context);
			initializePageMmeber(true);
		}else if(ActivityUtil.isLogin(context)&&!String.valueOf(CommonConstant.MEMBER_INFO.getMemId()).equals(isMemberId)){//登录的会员已变化
    		initializePageMmeber(true);
    		getLatlng();
    		initLoadView();
    	}else{
    		initializePageMmeber(false);
    	}
		//初始化isMemberId
		if(isLogin){
			isMemberId=String.valueOf(CommonConstant.MEMBER_INFO.getMemId());
		}else{
			isMemberId=null;
		}
		super.onRestart();
	}

	/**
	 * Runs on every return to the foreground, so the estate, list and ads are read again, for
	 * example after picking another estate.
	 */
	@Override
	protected void onResume() {
		 super.onResume();
		 getLatlng();
		 initLoadView();
		 initializePageLocation();
	}
}
