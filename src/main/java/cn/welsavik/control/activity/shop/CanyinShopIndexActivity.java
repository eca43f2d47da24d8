/*
 * Drives a restaurant shop's home screen: the shop name, opening hours and delivery price,
 * recommended dishes shown two per row, the advert carousel, up to two promotions, the latest
 * review, and buttons for calling, sharing, bookmarking, takeaway, seat booking and activities.
 * onCreate reads two shop ids from the intent, and loadView then starts one background thread per
 * remote query. Each thread stores its result in a field of the activity and posts a "result" code
 * to its own Handler, which updates the views on the UI thread. Four loading flags record which
 * page queries are still running, and the loading overlay stops only after all four have been
 * cleared.
 */
package cn.welsavik.control.activity.shop;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.control.activity.SocietyCommentAddActivity;
import cn.welsavik.control.activity.SocietyDishesDetailActivity;
import cn.welsavik.control.activity.SocietyDishesListNewActivity;
import cn.welsavik.control.activity.SocietyReserveSeatActivity;
import cn.welsavik.control.activity.societyContent.SocietyDoingsFavorableInfoActivity;
import cn.welsavik.control.view.AdvertView;
import cn.welsavik.control.view.ElasticScrollView;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.control.view.RoundImageView;
import cn.welsavik.pojo.CanYinShop;
import cn.welsavik.pojo.FavorableMerchant;
import cn.welsavik.pojo.FoodOrder;
import cn.welsavik.pojo.FoodWare;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyComment;
import cn.welsavik.pojo.SocietyJoin;
import cn.welsavik.pojo.SocietyJoinAdv;
import cn.welsavik.pojo.SocietyJoinCollection;
import cn.welsavik.service.FavorableMerchantService;
import cn.welsavik.service.MemberCollectQueryService;
import cn.welsavik.service.ShopCarService;
import cn.welsavik.service.ShopIndexService;
import cn.welsavik.service.SocietyBussinessQueryService;
import cn.welsavik.service.SocietyDishesQueryService;
import cn.welsavik.service.impl.FavorableMerchantServiceImpl;
import cn.welsavik.service.impl.MemberCollectQueryServiceImpl;
import cn.welsavik.service.impl.ShopCarServiceImpl;
import cn.welsavik.service.impl.ShopIndexServiceImpl;
import cn.welsavik.service.impl.SocietyBussinessQueryServiceImpl;
import cn.welsavik.service.impl.SocietyDishesQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.DateUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.LocalConstantUtil;
import cn.welsavik.util.LocationUtil;
import cn.welsavik.util.ShareUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 餐饮商家首页
 *
 */
public class CanyinShopIndexActivity extends BaseActivity{

	/**
	 * Set to the activity itself in onCreate; the runnables and listeners use it for services,
	 * resources and starting activities.
	 */
	private Context context;
	//标题相关控件
	private TextView titleText;
	/**
	 * The right title area opens the drop-down menu; initTitle only makes it visible once the shop
	 * index query succeeds.
	 */
	private LinearLayout title_left_ll,title_right_ll;
	private Button title_right_btn;
	
	//广告相关
	private LinearLayout index_ad_lc_ll;//轮播圆点
	/**
	 * Carousel image views; AdvertView takes both when there are several adverts, while a single
	 * advert uses only iv1 and hides iv2.
	 */
	private ImageView index_ad_iv1,index_ad_iv2;
	private FrameLayout index_ad_fl;//广告图布局
	private RelativeLayout index_ad_layout;//广告图总布局
	/**
	 * Created lazily on the index thread and used only to save the shop's food activity.
	 */
	private SocietyDishesQueryService queryService;
	
	/**
	 * sendPriceTv shows the delivery base price; timeTv shows opening hours, or "不限" when none are
	 * given.
	 */
	private TextView canyin_index_shop_name,shopDistance,locationTv,timeTv,timeTv1,sendPriceTv,sendTv;//名字+地址+最低消费
	private RoundImageView canyin_index_shop_logo;//商家logo
	private ImageView timeIv,sendIv;
	
	/**
	 * Given a fixed height in initRecommentShown, so every row of two dishes is laid out inside
	 * the outer scroll view.
	 */
	private ListView canyin_index_shop_tuijian_listview;//推荐菜
	private TextView canyin_index_shop_tuijian_noresult;
	
	//评论相关控件
	private View commentView,commentNumView,commentInfoView,commentHas,commentNoHas,commentTimeOut;
	private TextView commentNumTv,commentTimeTv,commentContentTv,commentNameTv,commentNoHasTv;
	private Button commentTimeOutBtn;
	/**
	 * Five star icons, looked up by tag in registerView and filled from the comment score in
	 * initBussinessCommentInfo.
	 */
	private ImageView[] commentStartArrayIv=new ImageView[5];
	//底部操作按钮
	private LinearLayout businessTel,shareBtn,businessCollection;
	//外卖-活动-点单
	private View waiMai,seat,send,businessActivity;
	private TextView collectionSateTv,activityTv,waiMaiTv,seatTv;
	private ImageView waiMaiIv,seatIv,activityIv;
	/**
	 * Scrolled back to the top by initView after the shop index loads.
	 */
	private ElasticScrollView elasticScrollView;
	
	private RelativeLayout business_index_map_ll;
	
	/**
	 * Loading overlay: loadView starts it, stopLoading ends it, and it shows the no-network state
	 * with a refresh callback.
	 */
	private LoadStateView loadStateView;
	
	/**
	 * Services are created lazily inside the runnables on first use, so they are built on a worker
	 * thread.
	 */
	private ShopIndexService shopIndexService;
	private SocietyBussinessQueryService busQueryService;
	private MemberCollectQueryService collectionService;
	private ShopCarService shopCarService;
	
	/**
	 * Built once by setOrUpdateAdaper; later calls keep the first instance.
	 */
	private IndexFoodListAdapter indexFoodListAdapter;
	
	/**
	 * Side length in pixels of each dish image: half the window width left after 35dp of margins.
	 */
	private int productWidth;
	/**
	 * Built once by createPopupWindow together with popupView and reused on every click of the
	 * title's right area.
	 */
	private PopupWindow mPopupWindow;
	private View popupView;
	
	/**
	 * Both are reset on each promotion query, which always asks for page 1.
	 */
	private Integer currentPage=1;
	private Integer totalPage=0;
	private PageBean pageBean=null;
	/**
	 * Replaced in place by the promotion thread (cleared, then refilled) so that the click
	 * listeners built in the handler read the current first and second entries.
	 */
	private List<FavorableMerchant> merchantList=new ArrayList<FavorableMerchant>();
	
	/**
	 * One flag per page query; each start method sets its flag and the matching handler clears it
	 * before calling stopLoading.
	 */
	private boolean isLoadingIndex,isLoadingBaseBusiness,isLoadingOffer,isLoadingComment;
	
	/**
	 * shopId keys the business, comment, promotion and bookmark queries; zanShopId keys the
	 * restaurant index query and becomes canYinShop's id. Both are 0 when the intent bundle lacks
	 * them.
	 */
	private Integer shopId,zanShopId;
	/**
	 * Written by the base-info thread and read by the share, phone, seat, map and advert code;
	 * downloadAdvertise replaces null with an empty SocietyJoin.
	 */
	private SocietyJoin societyBussiness;
	private SocietyComment societyComment;
	private SocietyJoinCollection bussinessCollection;
	/**
	 * Set by the bookmark query handler or by a successful add; the cancel thread sends it to the
	 * server.
	 */
	private Integer collectionId;
	/**
	 * isLogin holds the login state captured by the last startQueryIsCollectedThread, which
	 * onRestart uses to decide whether to check again.
	 */
	private boolean isCollected=false,isLogin;
	private CanYinShop canYinShop;
	/**
	 * The list returned by canYinShop.getList(); resortList appends an empty padding item to it
	 * when its size is odd.
	 */
	private List<FoodWare> foodWareList;
	/**
	 * Refreshed from the local cart on every dish click by judgeIsAddShopCar.
	 */
	private List<FoodWare> shopCarList=null;
	//分享
	private Dialog dialog;
	/**
	 * Cart totals for this shop recomputed by judgeIsAddShopCar and copied into the FoodOrder
	 * passed to the dish detail screen.
	 */
	private Double totalPrice=0.0;
	private int totalNum=0;
	//商家资源图相关
	private Bitmap[] bitmaps;
	/**
	 * Number of advert images; it sizes the bitmaps array and is passed to AdvertView.
	 */
	private int count;//商家资源图个数
	/**
	 * Shared by the add and cancel bookmark flows; created on first use and dismissed by whichever
	 * handler answers.
	 */
	private ProgressDialog progressDialog=null;

	//优惠活动相关控件
	private RelativeLayout canyin_shop_index_offer_center,canyin_shop_index_offer_center_rl1,canyin_shop_index_offer_center_rl2;
	private TextView canyin_shop_index_offer_center_name,canyin_shop_index_offer_center_time;
	private ImageView canyin_shop_index_offer_center_icon;
	private TextView canyin_shop_index_offer_center_name2,canyin_shop_index_offer_center_time2,canyin_shop_offer_tv1;
	private ImageView canyin_shop_index_offer_center_icon2;

	/**
	 * Views are looked up and listeners bound before the intent is read, and nothing is loaded
	 * when the intent carries no "bundle" extra, so the screen stays empty.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.canyin_shop_index);
		ExitUtil.getInstance().addActivity(this);
		context=this;
		registerView();
		bindListener();
		boolean isReceiveValue=getIntentValue();
		if(isReceiveValue){
			loadView();
		}
	}

	/**
	 * Only re-checks the bookmark state when the user was logged out at the last check, for
	 * example after returning from the login screen; the call also refreshes isLogin.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if(!isLogin){
			startQueryIsCollectedThread();
		}
	}

	/**
	 * Removes this screen's images from the shared memory cache, using keys formed as the class
	 * name, "-", then the URL. It also recycles the advert bitmaps before the activity is torn
	 * down.
	 */
	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);
		List<String> urlList=CommonConstant.cacheImgUrlList.get(CanyinShopIndexActivity.class.getName());
		if(urlList!=null && urlList.size()>0){
			for(int i=0;i<urlList.size();i++){
				String url=CanyinShopIndexActivity.class.getName()+"-"+urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		if(bitmaps!=null && bitmaps.length>0){
			for(int i=0;i<bitmaps.length;i++){
				if(bitmaps[i]!=null && !bitmaps[i].isRecycled()){
					bitmaps[i].recycle();
					bitmaps[i]=null;
				}
			}
		}
		System.gc();
		super.onDestroy();
	}

	//加载首页
	private void loadView() {
		// With a network, starts the overlay and launches all five queries at once, in no fixed
		// completion order. Without one, shows the no-network view, whose refresh button calls
		// loadView again.
		if(ActivityUtil.checkNetWork(context)){//有网络
			if(!loadStateView.isStart()){
				loadStateView.startLoad();
			}
			startQueryMendianIndexThread();//首页
			startQueryBusinessBaseInfoThread();//基础信息-部分首页信息+轮播信息
			startQueryBusinessOfferThread();;//商家优惠信息
			startQueryCommentThread();//评论信息
			startQueryIsCollectedThread();//是否收藏
		}else{
			loadStateView.showNoIntent();
			loadStateView.setOnNoIntentRefresh(no_intent_refresh_listener);
		}
	}

	//联网查询首页数据---外卖
	private void startQueryMendianIndexThread(){
		// The flag is set before the thread starts so that a fast-finishing query elsewhere cannot
		// end the overlay too early.
		isLoadingIndex=true;
		Thread thread=new Thread(new queryCayinIndexRunnable());
		thread.start();
	}
	
	//联网查询商家基础信息---外卖
	private void startQueryBusinessBaseInfoThread(){
		isLoadingBaseBusiness=true;
		Thread thread=new Thread(new queryBusinessBaseInfoRunnable());
		thread.start();
	}
	
	//查询商家活动信息
	private void startQueryBusinessOfferThread(){
		isLoadingOffer=true;
		Thread thread=new Thread(new GetFavorableMerchantRunnable());
		thread.start();
	}
	
	//查询评论信息
	private void startQueryCommentThread(){
		isLoadingComment=true;
		Thread thread=new Thread(new queryCommentRunnable());
		thread.start();
	}
	
	//查询收藏商家
	private void startQueryIsCollectedThread(){
		// Assigns isLogin as a side effect; the query runs only for a logged-in user, and no
		// loading flag is involved, so it never holds up the overlay.
		if(isLogin=ActivityUtil.isLogin(context)){
			Thread thread=new Thread(new queryIsCollectedRunnable());
			thread.start();
		}
	}
	
	//联网提交商家收藏
	private void startAddCollectionThread(){
		// The progress dialog is reused across add and cancel; the handler hides it when the
		// thread reports back.
		if(ActivityUtil.checkNetWork(context)){
			if(progressDialog==null){
				progressDialog=new ProgressDialog(context);
			}
			progressDialog.setMessage("正在提交信息，请稍后……");
			progressDialog.show();
			Thread thread=new Thread(new addCollectionRunnable());
			thread.start();
		}else{
			ToastUtil.showToast(context, getResources().getString(R.string.network_failure),Toast.LENGTH_SHORT);
		}
	}
	
	//取消商家收藏
	private void startCancleCollectionThread(){
		if(ActivityUtil.checkNetWork(context)){
			if(progressDialog==null){
				progressDialog=new ProgressDialog(context);
			}
			progressDialog.setMessage("正在提交信息，请稍后……");
			progressDialog.show();
			Thread thread=new Thread(new cancleCollectionRunnable());
			thread.start();
		}else{
			ToastUtil.showToast(context, getResources().getString(R.string.network_failure),Toast.LENGTH_SHORT);
		}
	}
	
	//下载资源图
	private void startDownloadAdImgThread() {
		// Started by the base-info handler whatever its result, because downloadAdvertise falls
		// back to a default image when no adverts exist.
		Thread thread=new Thread(new downloadAdImgRunnable());
		thread.start();
	}
	
	private boolean getIntentValue() {
		// Reads the ids from a nested Bundle stored under "bundle", not from top-level extras.
		Bundle bundle=getIntent().getBundleExtra("bundle");
		boolean hasBundle=false;
		if(bundle!=null){
			shopId=bundle.getInt("shopId");
			zanShopId=bundle.getInt("zanShopId");
			hasBundle=true;
		}
		return hasBundle;
	}

	//确定控件
	private void registerView() {
		//标题相关
		titleText=(TextView)findViewById(R.id.title_tv);
		// Plain lookups by id; the comment stars are found by tag,
		// "business_index_comment_rank_start0" through "...4", inside commentView.
		title_left_ll=(LinearLayout)findViewById(R.id.title_left_ll);
		title_right_ll=(LinearLayout)findViewById(R.id.title_right_ll);
		title_right_btn=(Button)findViewById(R.id.title_right);
		//广告相关
		index_ad_lc_ll=(LinearLayout)findViewById(R.id.business_index_ad_lc_ll);
		index_ad_iv1=(ImageView)findViewById(R.id.business_index_ad_iv1);
		index_ad_iv2=(ImageView)findViewById(R.id.business_index_ad_iv2);
		index_ad_fl=(FrameLayout)findViewById(R.id.business_index_ad_fl);
		index_ad_layout=(RelativeLayout)findViewById(R.id.business_index_ad_layout);
		//首页相关
		canyin_index_shop_name=(TextView)findViewById(R.id.canyin_index_shop_name);
		shopDistance=(TextView)findViewById(R.id.canyin_index_shop_distance);
		canyin_index_shop_logo=(RoundImageView)findViewById(R.id.canyin_index_shop_logo);
		canyin_index_shop_tuijian_listview=(ListView)findViewById(R.id.canyin_index_shop_tuijian_listview);
		canyin_index_shop_tuijian_noresult=(TextView)findViewById(R.id.canyin_index_shop_tuijian_noresult);
		locationTv=(TextView)findViewById(R.id.canyin_index_shop_addr);
		timeTv=(TextView)findViewById(R.id.business_index_shop_time_tv);
		timeTv1=(TextView)findViewById(R.id.business_index_shop_time_tv1);
		timeIv=(ImageView)findViewById(R.id.business_index_shop_time_iv);
		sendPriceTv=(TextView)findViewById(R.id.business_index_price_tv);
		sendIv=(ImageView)findViewById(R.id.business_index_price_iv);
		sendTv=(TextView)findViewById(R.id.business_index_price_tv1);
		//评论相关
		commentView=findViewById(R.id.business_index_comment_level_ll);
		commentNumView=findViewById(R.id.business_index_comment_num_ll);
		commentInfoView=findViewById(R.id.business_index_comment_last_content_info);
		commentHas=findViewById(R.id.business_index_comment_has_result);
		commentNoHas=findViewById(R.id.business_index_comment_no_result);
		commentNoHasTv=(TextView)findViewById(R.id.business_index_comment_no_result_tv);
		commentTimeOut=findViewById(R.id.business_index_comment_time_out);
		commentTimeOutBtn=(Button)findViewById(R.id.business_index_comment_time_out_btn);
		commentNumTv=(TextView)findViewById(R.id.business_index_comment_num_tv);
		commentTimeTv=(TextView)findViewById(R.id.business_index_comment_time_tv);
		commentContentTv=(TextView)findViewById(R.id.business_index_comment_content_tv);
		commentNameTv=(TextView)findViewById(R.id.business_index_comment_name_tv);
		for(int i=0;i<commentStartArrayIv.length;i++){
			commentStartArrayIv[i]=(ImageView)commentView.findViewWithTag("business_index_comment_rank_start"+i);
		}
		//底部相关
		businessTel=(LinearLayout)findViewById(R.id.business_index_bottom_operate_tel_ll);
		shareBtn=(LinearLayout)findViewById(R.id.business_index_bottom_operate_share_ll);
		businessCollection=(LinearLayout)findViewById(R.id.canyin_index_collection_business);
		collectionSateTv=(TextView)findViewById(R.id.canyin_index_collection_business_tv);
		waiMai=findViewById(R.id.business_index_operate_wai_mai_ll);
		seat=findViewById(R.id.business_index_operate_seat_ll);
		send=findViewById(R.id.business_index_price_ll);
		waiMaiIv=(ImageView)findViewById(R.id.business_index_wai_mai_iv);
		seatIv=(ImageView)findViewById(R.id.business_index_seat_iv);
		activityIv=(ImageView)findViewById(R.id.business_index_activity_canyin_iv);
		waiMaiTv=(TextView)findViewById(R.id.business_index_wai_mai_tv);
		seatTv=(TextView)findViewById(R.id.business_index_seat_tv);
		activityTv=(TextView)findViewById(R.id.business_index_operate_activity_canyin_tv);
		businessActivity=findViewById(R.id.business_index_operate_activity_canyin_ll);
		elasticScrollView=(ElasticScrollView)findViewById(R.id.canyin_index_scrollView);
		//加载等待布局
		loadStateView=(LoadStateView)findViewById(R.id.loadStateView);
		
		//外卖首页地图ll
		business_index_map_ll=(RelativeLayout)findViewById(R.id.business_index_map_ll);
		
		//优惠活动相关控件
		canyin_shop_index_offer_center=(RelativeLayout)findViewById(R.id.canyin_shop_index_offer_center);
		canyin_shop_index_offer_center_rl1=(RelativeLayout)findViewById(R.id.canyin_shop_index_offer_center_rl1);
		canyin_shop_index_offer_center_rl2=(RelativeLayout)findViewById(R.id.canyin_shop_index_offer_center_rl2);
		canyin_shop_index_offer_center_icon=(ImageView)findViewById(R.id.canyin_shop_index_offer_center_icon);
		canyin_shop_index_offer_center_icon2=(ImageView)findViewById(R.id.canyin_shop_index_offer_center_icon2);
		canyin_shop_index_offer_center_name=(TextView)findViewById(R.id.canyin_shop_index_offer_center_name);
		canyin_shop_index_offer_center_name2=(TextView)findViewById(R.id.canyin_shop_index_offer_center_name2);
		canyin_shop_index_offer_center_time=(TextView)findViewById(R.id.canyin_shop_index_offer_center_time);
		canyin_shop_index_offer_center_time2=(TextView)findViewById(R.id.canyin_shop_index_offer_center_time2);
		canyin_shop_offer_tv1=(TextView)findViewById(R.id.canyin_shop_offer_tv1);
	}

	//绑定监听器
	private void bindListener(){
		// Only listeners that need no loaded data are bound here; the takeaway, seat and activity
		// buttons are bound in initOperateBtn after the shop loads.
		title_left_ll.setOnClickListener(title_left_ll_listener);
		title_right_ll.setOnClickListener(title_right_ll_listener);
		businessTel.setOnClickListener(business_tel_click_listener);
		shareBtn.setOnClickListener(business_share_click_listener);
		businessCollection.setOnClickListener(business_collection_click_listener);
		business_index_map_ll.setOnClickListener(location_click_listener);
		commentNumView.setOnClickListener(comment_click_listener);
		commentInfoView.setOnClickListener(comment_click_listener);
		commentNoHasTv.setOnClickListener(comment_add_click_listener);
	}

	//初始化首页
	private void initView() {
		//初始化各项
		initTitle();
		// Needs canYinShop to be loaded, so only the index handler calls it on success.
		initOperateBtn();
		initSendPrice();
		elasticScrollView.smoothScrollTo(0, 0);
	}
	
	/**
	 * 初始化标题栏相关控件
	 */
	private void initTitle() {
		// The right button is resized to 20dp square before its filter icon is set.
		titleText.setText(canYinShop.getShopName());
		title_right_ll.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ActivityUtil.dip2px(context, 20),ActivityUtil.dip2px(context, 20));
		title_right_btn.setLayoutParams(params);
		title_right_btn.setBackgroundResource(R.drawable.title_filter_3);
	}

	/**
	 * 初始化最低消费区域
	 */
	private void initSendPrice(){
		// The delivery base price is formatted by StringUtil.formatPrice after a "￥" prefix. Hours
		// and the opening-time check read canYinShop.getShopTime().
		canyin_index_shop_name.setText(canYinShop.getShopName());
		sendPriceTv.setText("￥"+StringUtil.formatPrice(canYinShop.getDeliveryBase()));
		timeTv.setText(StringUtil.isNull(canYinShop.getShopTime())? "不限":canYinShop.getShopTime());
		if(!StringUtil.isNull(canYinShop.getShopTime())){
			if(canYinShop.getShopTime().indexOf(" ")!=-1){//中间有空格
				canYinShop.getShopTime().replaceAll(" ", "");
			}
			// When StringUtil.isTimeOut returns false for the trimmed hours, the hours text, label
			// and icon switch to grey; an empty value skips the check and leaves the default
			// colours.
			if(!StringUtil.isTimeOut(canYinShop.getShopTime().trim())){
				timeTv.setTextColor(Color.parseColor("#cfcfcf"));
				timeTv1.setTextColor(Color.parseColor("#999999"));
				timeIv.setBackgroundResource(R.drawable.mendian_index_shop_time_img_hui);
			}
		}
	}
	
	/**
	 * 展示所需数据
	 */
	private void initListView(){
		// Pairs the dishes into rows; a null result (no dishes) shows the empty message instead of
		// the list.
		List<List<FoodWare>> foodWareDataList=resortList();
		if(foodWareDataList!=null && foodWareDataList.size()>0){
			initRecommentShown(foodWareDataList);
		}else{
			initRecommendNoResult();
		}
	}

	/**
	 * 展示推荐菜数据
	 */
	private void initRecommentShown(List<List<FoodWare>> foodWareDataList){
		// The list height is fixed at rows × (productWidth + 73dp). For example, with a 720px
		// window at density 2, productWidth = (720 − 70) / 2 = 325, and 3 rows give 3 × (325 +
		// 146) = 1413px.
		if(canyin_index_shop_tuijian_noresult.getVisibility()==View.VISIBLE){
			canyin_index_shop_tuijian_noresult.setVisibility(View.GONE);
		}
		canyin_index_shop_tuijian_listview.setVisibility(View.VISIBLE);
		productWidth=(ActivityUtil.getWindowWidth(context)-ActivityUtil.dip2px(context, 35))/2;
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, foodWareDataList.size()*(productWidth+ActivityUtil.dip2px(context, 73)));
		canyin_index_shop_tuijian_listview.setLayoutParams(params);
		setOrUpdateAdaper(foodWareDataList, productWidth);
	}
	
	/**
	 * 展示推荐菜无数据
	 */
	private void initRecommendNoResult(){
		// Used when the index query answers "error"; the message is not clickable here.
		canyin_index_shop_tuijian_noresult.setVisibility(View.VISIBLE);
		canyin_index_shop_tuijian_listview.setVisibility(View.GONE);
	}

	/**
	 * 展示推荐菜超时
	 */
	private void initRecommendTimeOut(){
		// Same views as the empty state, but a click on the message re-runs the index query. Its
		// handler clears isLoadingIndex again and calls stopLoading.
		canyin_index_shop_tuijian_noresult.setVisibility(View.VISIBLE);
		canyin_index_shop_tuijian_listview.setVisibility(View.GONE);
		canyin_index_shop_tuijian_noresult.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startQueryMendianIndexThread();
			}
		});
	}
	
	/**
	 * 设置推荐菜适配器
	 */
	private void setOrUpdateAdaper(List<List<FoodWare>> foodWareDataList,int productWidth){
		// Creates and attaches the adapter only on the first call; a later call leaves the
		// existing adapter and its rows as they were.
		if(indexFoodListAdapter==null){
			indexFoodListAdapter=new IndexFoodListAdapter(context, foodWareDataList, productWidth);
			canyin_index_shop_tuijian_listview.setAdapter(indexFoodListAdapter);
		}
	}
	
	//轮播图相关
	private OnClickListener index_ad_iv1_listener=new OnClickListener() {
		
		// Opens the detail of the first advert only when the advert list is non-empty; in the
		// single-image case this is the only advert.
		@Override
		public void onClick(View view) {
			if(!(societyBussiness.getSocietyJoinAdvList()==null || societyBussiness.getSocietyJoinAdvList().size()==0)){
				Intent intent=new Intent();
				Integer advId=societyBussiness.getSocietyJoinAdvList().get(0).getId();
				intent.setClass(context, BusinessAdvInformationActivity.class);
				intent.putExtra("advId", advId);
				context.startActivity(intent);
			}
		}
	};

	/**
	 * 初始化轮播图
	 */
	private void initAdvView(){
		//资源图为空
		if(bitmaps!=null && bitmaps.length>0){
			// Fills every slot whose download returned null with the bundled default advert image.
			// If decoding runs out of memory, the error is caught and the slot stays null.
			int length=bitmaps.length;
			for(int i=0;i<length;i++){
				if(bitmaps[i]==null){
					try {
						bitmaps[i]=BitmapFactory.decodeResource(context.getResources(), R.drawable.business_adv_img);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
			}
		}
		//各种初始化
		if(!(bitmaps==null || bitmaps.length<=1)){
			// Two or more images get the AdvertView carousel with the advert list; otherwise only
			// the first image is shown, and it opens the first advert's detail.
			new AdvertView(context,bitmaps,count,index_ad_lc_ll,index_ad_iv1,index_ad_iv2,index_ad_fl,index_ad_layout,societyBussiness.getSocietyJoinAdvList()); 
		}else{
			index_ad_iv2.setVisibility(View.GONE);
			index_ad_iv1.setImageBitmap(bitmaps[0]);
			index_ad_iv1.setOnClickListener(index_ad_iv1_listener);
		}
	}
	
	/**
	 * 初始化图片为空
	 */
	private void initDefatulAd(){
		// Sets up a one-slot array holding the default advert image, so initAdvView takes its
		// single-image branch.
		count=1;
		bitmaps=new Bitmap[count];
		try {
			bitmaps[0]=BitmapFactory.decodeResource(context.getResources(), R.drawable.business_adv_img);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化外卖-订座-活动操作按钮
	 */
	private void initOperateBtn(){
		// takeaway and seat start disabled and are enabled only by the shop's model string, while
		// the activity button is always enabled.
		boolean isWiamaiShow=false,isSeatShow=false,isActivityShow=true;
		//根据商家提供的业务标识展示商家提供的服务业务
		String shopModel=canYinShop.getBussinessModel();
		// bussinessModel is a comma list matched exactly. For example, "takeaway,compartment"
		// enables both, while " takeaway" with a space enables neither.
		if(!StringUtil.isNull(shopModel)){
			String[] model=shopModel.split(",");
			for(int i=0;i<model.length;i++){
				if(model[i].equals("takeaway")){
					isWiamaiShow=true;
				}
				if(model[i].equals("compartment")){
					isSeatShow=true;
				}
			}
		}
		//图标
		waiMaiIv.setBackgroundResource(isWiamaiShow? R.drawable.business_index_waimai:R.drawable.business_index_waimai_no_use);
		// The delivery-price icon and text follow the takeaway flag, since delivery applies only
		// to takeaway.
		sendIv.setBackgroundResource(isWiamaiShow? R.drawable.mendian_index_shop_deliverybase_img:R.drawable.mendian_index_shop_deliverybase_img_hui);
		seatIv.setBackgroundResource(isSeatShow? R.drawable.business_index_seat:R.drawable.business_index_seat_no_use);
		activityIv.setBackgroundResource(isActivityShow? R.drawable.business_index_activity:R.drawable.business_index_activity_no_use);
		//文字
		waiMaiTv.setTextColor(getResources().getColor(isWiamaiShow? R.color.business_index_operate_tv_scan_use:R.color.business_index_operate_tv_scan_no_use));
		sendTv.setTextColor(getResources().getColor(isWiamaiShow? R.color.business_index_operate_tv_scan_use:R.color.business_index_operate_tv_scan_no_use));
		sendPriceTv.setTextColor(getResources().getColor(isWiamaiShow? R.color.business_index_operate_tv_send_use:R.color.business_index_operate_tv_scan_no_use));
		seatTv.setTextColor(getResources().getColor(isSeatShow? R.color.business_index_operate_tv_scan_use:R.color.business_index_operate_tv_scan_no_use));
		activityTv.setTextColor(getResources().getColor(isActivityShow? R.color.business_index_operate_tv_scan_use:R.color.business_index_operate_tv_scan_no_use));
		//背景
		waiMai.setBackgroundResource(isWiamaiShow? R.drawable.selector_lucency_common_bg:0);
		seat.setBackgroundResource(isSeatShow? R.drawable.selector_lucency_common_bg:0);
		businessActivity.setBackgroundResource(isActivityShow? R.drawable.selector_lucency_common_bg:0);
		//监听
		waiMai.setOnClickListener(isWiamaiShow? wai_mai_click_listener:null);
		// A disabled button gets no background and a null listener, so a click on it does nothing.
		seat.setOnClickListener(isSeatShow? seat_click_listener:null);
		businessActivity.setOnClickListener(isActivityShow? business_activity_click_listener:null);
	}


	/**
	 * 初始化商家基础信息
	 */
	private void initBussinessBaseInfo() {
		//地址+距离
		locationTv.setText(StringUtil.isNull(societyBussiness.getAddress())?"暂无":societyBussiness.getAddress());
		// The user's position is read as strings from the "location_title" preferences. An empty
		// or bad value makes parseDouble throw; the exception is caught, and the distance text
		// keeps its layout default.
		SharedPreferences preferences=context.getSharedPreferences("location_title", Context.MODE_PRIVATE);
		String myLat=preferences.getString("location_lat", "").trim();
		String myLng=preferences.getString("location_lng", "").trim();
		// The distance is shown only when the shop has a positive latitude and longitude;
		// otherwise the distance view is hidden.
		if(societyBussiness.getLat()!=null && societyBussiness.getLat()>0 && societyBussiness.getLng()!=null && societyBussiness.getLng()>0){
			try {
				shopDistance.setText("距离:"+LocationUtil.getDistanceText(societyBussiness.getLat(), societyBussiness.getLng(), Double.parseDouble(myLat), Double.parseDouble(myLng)));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}else{
			shopDistance.setVisibility(View.GONE);
		}
		// The logo URL is rewritten by ActivityUtil.changeImageUrl for this class. The placeholder
		// and download are queued only when the view's tag differs from "<url>,true", so an
		// already loaded logo is not fetched again.
		String url=ActivityUtil.changeImageUrl(context, context.getClass(), societyBussiness.getLogo());
		String tag=new StringBuilder(String.valueOf(url)).append(",true").toString();
		if(!tag.equals(String.valueOf(canyin_index_shop_logo.getTag()))){//根据tag判断是否需要重新下载
			canyin_index_shop_logo.setImageResource(R.drawable.mendian_index_shop_logo);
			CommonConstant.downloadImage.addTask(url, canyin_index_shop_logo);
		}
		// Runs the queued downloads for this screen, keyed by the class name.
		CommonConstant.downloadImage.doTask(context.getClass().getName());
	}
	
	/**
	 * 初始化最新商家评论
	 */
	private void initBussinessCommentInfo(){
		// Shows the review block and hides the empty and time-out blocks; the three are mutually
		// exclusive.
		commentHas.setVisibility(View.VISIBLE);
		commentNoHas.setVisibility(View.GONE);
		commentTimeOut.setVisibility(View.GONE);
		// The review count is the sum of the high, middle and low counts; for example, 4 + 2 + 1
		// shows "(7)".
		int commentNum=societyComment.getHighCommentNum()+societyComment.getCenterCommentNum()+societyComment.getLowCommentNum();
		commentNumTv.setText("("+commentNum+")");
		commentNameTv.setText(!StringUtil.isNull(societyComment.getCommentUser())? societyComment.getCommentUser():"");
		commentTimeTv.setText(!StringUtil.isNull(societyComment.getCommentTime())? societyComment.getCommentTime():"");
		commentContentTv.setText(!StringUtil.isNull(societyComment.getComment())? societyComment.getComment():"");
		// A null score counts as 0. Star i is filled when i < score, so a score of 3 fills the
		// first three stars and leaves two empty.
		int score=0;
		if(societyComment.getCommentScore()!=null){
			score=societyComment.getCommentScore();
		}
		for(int i=0;i<commentStartArrayIv.length;i++){
			if(i<score){
				commentStartArrayIv[i].setBackgroundResource(R.drawable.star_pressdown);
			}else{
				commentStartArrayIv[i].setBackgroundResource(R.drawable.star_pressup);
			}
		}
	}
	
	/**
	 * 初始化评论完全为空
	 */
	private void initEmptyBussinessCommentInfo(){
		// INVISIBLE rather than GONE keeps the review block's space in the layout, so the section
		// height does not jump.
		commentHas.setVisibility(View.INVISIBLE);
		commentNoHas.setVisibility(View.VISIBLE);
		commentTimeOut.setVisibility(View.GONE);
	}
	
	/**
	 * 初始化评论超时提示
	 */
	private void initTimeTouBussinessCommentInfo(){
		// The retry button re-runs only the comment query, which sets isLoadingComment again
		// before its thread starts.
		commentHas.setVisibility(View.INVISIBLE);
		commentNoHas.setVisibility(View.GONE);
		commentTimeOut.setVisibility(View.VISIBLE);
		commentTimeOutBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startQueryCommentThread();
			}
		});
	}

	/**
	 * 申请轮播图Bitmap
	 */
	private void downloadAdvertise(){
		// Runs on the download thread. A missing base-info result becomes an empty SocietyJoin, so
		// the advert list reads as null and the default image is used.
		if(societyBussiness==null){
			societyBussiness=new SocietyJoin();
		}
		List<SocietyJoinAdv> societyJoinAdvList=societyBussiness.getSocietyJoinAdvList();
		if(societyJoinAdvList==null || societyJoinAdvList.size()==0){//广告信息为空
			initDefatulAd();
		}else{
			// One slot per advert, in list order, so a bitmap index matches an advert index when
			// AdvertView or the click listener uses it.
			count=societyJoinAdvList.size();
			bitmaps=new Bitmap[count];
			for(int j=0;j<bitmaps.length;j++){
				String url=ActivityUtil.changeImageUrl(context, context.getClass(), societyJoinAdvList.get(j).getAdvImage());
				// getBitmap may return null on failure; initAdvView later replaces such slots with
				// the default image.
				bitmaps[j]=CommonConstant.downloadImage.getBitmap(url);
			}
		}
	}
	
	/**
	 * 转化为Ui所需数据结构
	 */
	private List<List<FoodWare>> resortList(){
		// Returns null when the shop has no dishes, which initListView treats as the empty state.
		List<List<FoodWare>> foodWareDataList=null;
		foodWareList=canYinShop.getList();
		if(foodWareList!=null && foodWareList.size()>0){
			// Pads an odd count with an empty FoodWare so every row has two entries. For example,
			// 5 dishes become 6 and give 3 rows; the adapter hides the right cell of the padded
			// row.
			if(foodWareList.size()%2>0){//奇数
				FoodWare foodWare=new FoodWare();
				foodWareList.add(foodWare);
			}
			foodWareDataList=new ArrayList<List<FoodWare>>();
			List<FoodWare> list=null;
			// A new row starts at every even index and is added to the result after every odd
			// index. Items 0 and 1 form row 0, items 2 and 3 form row 1, and so on.
			for(int i=0;i<foodWareList.size();i++){
				if(i%2==0){
					list=new ArrayList<FoodWare>();
				}
				list.add(foodWareList.get(i));
				if((i+1)%2==0){
					foodWareDataList.add(list);
				}
			}
		}
		return foodWareDataList;
	}
	
	/**
	 * 产生PopupWindow
	 */
	private void createPopupWindow() {
		// Built only on first use; the three menu entries share one listener that switches on the
		// view id.
		if(popupView==null){
			popupView=getLayoutInflater().inflate(R.layout.dialog_business_index_operate, null);
			View indexView=popupView.findViewById(R.id.dialog_business_index_shouye_ll);
			View shopCarView=popupView.findViewById(R.id.dialog_business_index_car_ll);
			View orderView=popupView.findViewById(R.id.dialog_business_index_order_ll);
			indexView.setOnClickListener(popupwindow_click_listener);
			shopCarView.setOnClickListener(popupwindow_click_listener);
			orderView.setOnClickListener(popupwindow_click_listener);
			int width=ActivityUtil.dip2px(context, 140);
			// 140dp wide and focusable, so it takes key events while shown.
			mPopupWindow = new PopupWindow(popupView, width,LinearLayout.LayoutParams.WRAP_CONTENT, true);
			mPopupWindow.setTouchable(true);
			mPopupWindow.setOutsideTouchable(true);
			// A non-null background drawable is set, which older platform versions need before
			// outside touches dismiss a PopupWindow.
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),(Bitmap)null));
			mPopupWindow.getContentView().setFocusableInTouchMode(true);
    		mPopupWindow.getContentView().setFocusable(true);
    		mPopupWindow.getContentView().setOnKeyListener(new OnKeyListener() {
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean handled=false;
					// Only the first menu-key press closes the popup; repeats and key-up events
					// are not consumed.
					if(keyCode==KeyEvent.KEYCODE_MENU&&event.getRepeatCount()==0&&event.getAction()==KeyEvent.ACTION_DOWN){
						dismissPopup();
						handled=true;
					}
					return handled;
				}
			});
		}
	}
	
	/**
	 * 关闭PopupWindow
	 */
	private void dismissPopup(){
		if(mPopupWindow!=null && mPopupWindow.isShowing()){
			mPopupWindow.dismiss();
		}
	}

	/**
	 *判断线程是否加载结束
	 */
	private boolean isStopLoading(){
		// The bookmark query is not counted, so the overlay can stop before the bookmark state is
		// known.
		return !isLoadingIndex && !isLoadingBaseBusiness && !isLoadingComment && !isLoadingOffer;
	}

	/**
	 *结束或超时
	 */
	private synchronized void stopLoading(){
		// Called from each handler after it clears its own flag. The overlay stops only when the
		// last of the four has finished, whatever their order.
		if(isStopLoading()){
			if(loadStateView.isStart()){
				loadStateView.stopLoad();
			}
		}
	}
	
	/**
	 * Only changes the button label; the isCollected field is updated by the callers.
	 */
	private void updateCollectionState(boolean isCollected) {
		if(isCollected){
			collectionSateTv.setText("取消收藏");
		}else{
			collectionSateTv.setText("收藏商家");
		}
	}

	//添加评论返回后刷新评论
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the comment-add screen. The comments are reloaded only when it
		// returned result data, whatever the result code.
		if(requestCode==1 && data!=null){
			startQueryCommentThread();
		}
	}

	//进一步操作Listener封装
	//--------------------------------------------------------进行一定操作的Listener----------------------------------------------------//
	//无网络时点击刷新
	private OnClickListener no_intent_refresh_listener=new OnClickListener() {
		
		// Re-runs the full load, including the network check.
		@Override
		public void onClick(View view) {
			loadView();
		}
	};
	
	//点击标题栏左侧
	private OnClickListener title_left_ll_listener=new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			onBackPressed();
		}
	};
	
	//点击弹出操作面板
	private OnClickListener title_right_ll_listener=new OnClickListener() {
		
		// The popup is shown below the tapped view, shifted 100px to the left.
		@Override
		public void onClick(View v) {
			createPopupWindow();
			mPopupWindow.showAsDropDown(v, -100, 0);
		}
	};
	
	// 点击PopupWindow上按钮
	private OnClickListener popupwindow_click_listener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Each entry closes the popup before navigating, so it is not left open over the next
			// screen.
			switch(v.getId()){
			case R.id.dialog_business_index_shouye_ll:
				dismissPopup();
				ActivityUtil.ShowSocietyIndexActivity(context);
				break;
			case R.id.dialog_business_index_car_ll:
				dismissPopup();
				ActivityUtil.ShowSocietyShopCarActivity(context);
				break;
			case R.id.dialog_business_index_order_ll:
				dismissPopup();
				// The order list requires login; otherwise the login screen opens.
				if(ActivityUtil.isLogin(context)){
					ActivityUtil.showMemberShoppingActivity(context);
				}else{
					ActivityUtil.showLoginActivity(context); 
				}
				break;
			}
		}
	};
	
	//点击添加评论
	private OnClickListener comment_add_click_listener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Started for result with request code 1, so onActivityResult can refresh the comments
			// afterwards.
			Intent intent=new Intent();
			intent.setClass(context, SocietyCommentAddActivity.class);
			Bundle bundle=new Bundle();
			bundle.putInt("businessId", shopId);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
		}
	};
	
	//点击进入商家总评论
	private OnClickListener comment_click_listener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Does nothing until a comment result has been stored, including after a time-out
			// result left the field null.
			if(societyComment!=null){
				ActivityUtil.ShowSocietyCommentActivity(context, societyComment);
			}
		}
	};
		
	/**
	 * 位置
	 */
	private OnClickListener location_click_listener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			//商家位置信息完整时打开地图导航
			if(societyBussiness!=null && societyBussiness.getLat()!=null && societyBussiness.getLng()!=null){
				// Opens map navigation only once the business's latitude and longitude are both
				// known.
				ActivityUtil.showSocietyMapNavigationBusinessActivity(context, societyBussiness, 1);
			}
		}
	};
	
	//点击拨打商家电话
	private OnClickListener business_tel_click_listener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Calls when the business loaded and has a phone number; otherwise shows a "no phone"
			// toast.
			if(!(societyBussiness == null || StringUtil.isNull(societyBussiness.getMobile()))){
				ActivityUtil.showCallPhoneActivity(context, societyBussiness.getMobile());
			}else{
			    ToastUtil.showToast(context, "暂无电话", Toast.LENGTH_SHORT);
			}
		}
	};
	
	/**
	 * Logged-out users are sent to login. Cancelling needs both the collected state and a known
	 * collectionId; any other case adds a bookmark.
	 */
	private View.OnClickListener business_collection_click_listener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(ActivityUtil.isLogin(context)){//判断登陆
				if(isCollected && collectionId!=null){
					startCancleCollectionThread();
				}else{
					startAddCollectionThread();
				}
			}else{
				ActivityUtil.showLoginActivity(context);
			}
		}
	};

	/**
	 * 分享
	 */
	private String shareText=null;
	/**
	 * Builds a default share message from the shop name and the business address and phone, with
	 * "暂无" for missing values, and shows it in an editable dialog.
	 */
	private OnClickListener business_share_click_listener=new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// Sharing waits for the shop index. The message also reads societyBussiness, which the
			// base-info thread sets.
			if(canYinShop==null){
				return;
			}
			// A new dialog is created on each click; the dialog field always refers to the latest
			// one, which ShareUtil and the close button dismiss.
			dialog=new Dialog(context,R.style.dialog);
			StringBuffer sbuf=new StringBuffer();
			sbuf.append("我正在玩【社区部落】，刚刚在里面发现了一家不错的商家：");
			sbuf.append(canYinShop.getShopName());
			sbuf.append("，地址：");
			if(!StringUtil.isNull(societyBussiness.getAddress())){
				sbuf.append(societyBussiness.getAddress());
			}else{
				sbuf.append("暂无");
			}
			sbuf.append("，电话：");
			if(!StringUtil.isNull(societyBussiness.getMobile())){
				sbuf.append(societyBussiness.getMobile());
			}else{
				sbuf.append("暂无");
			}
			sbuf.append("。详情请下载[社区部落]客户端：http://a.app.qq.com/o/simple.jsp?pkgname=cn.welsavik.zan_society");
			shareText=sbuf.toString();
			LayoutInflater inflater=LayoutInflater.from(context);
			View shareDailogView=inflater.inflate(R.layout.activity_bussiness_share_dialog,null);
			LinearLayout closeIv=(LinearLayout)shareDailogView.findViewById(R.id.bussiness_share_dialog_close_btn);
			final TextView titleTv=(TextView)shareDailogView.findViewById(R.id.business_share_dialog_title_tv);
			final Button msgBtn=(Button)shareDailogView.findViewById(R.id.bussiess_share_dialog_message);
			final Button weiXinBtn=(Button)shareDailogView.findViewById(R.id.bussiess_share_dialog_weixin);
			final Button weiBoBtn=(Button)shareDailogView.findViewById(R.id.bussiess_share_dialog_weibo);
			final Button shareSubmitBtn=(Button)shareDailogView.findViewById(R.id.bussiess_share_dialog_submit);
			final EditText contentEdt=(EditText)shareDailogView.findViewById(R.id.bussiess_share_content);
			contentEdt.setText(shareText);
			//默认微信分享
			shareSubmitBtn.setTag(Integer.valueOf(1));
			// The submit button's tag records the chosen channel: 1 for the weixin button (the
			// default), 2 for weibo and 4 for message. Each channel button resets the other two
			// icons to normal.
			weiXinBtn.setBackgroundResource(R.drawable.share_dialog_weixin_press);
			weiXinBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					titleTv.setText("微信朋友圈");
					weiXinBtn.setBackgroundResource(R.drawable.share_dialog_weixin_press);
					weiBoBtn.setBackgroundResource(R.drawable.share_dialog_weibo_normal);
					msgBtn.setBackgroundResource(R.drawable.share_dialog_message_normal);
					shareSubmitBtn.setTag(Integer.valueOf(1));
				}
			});
			weiBoBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					titleTv.setText("新浪微博");
					weiBoBtn.setBackgroundResource(R.drawable.share_dialog_weibo_press);
					weiXinBtn.setBackgroundResource(R.drawable.share_dialog_weixin_normal);
					msgBtn.setBackgroundResource(R.drawable.share_dialog_message_normal);
					shareSubmitBtn.setTag(Integer.valueOf(2));
				}
			});
			msgBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					titleTv.setText("短信好友");
					msgBtn.setBackgroundResource(R.drawable.share_dialog_message_press);
					weiBoBtn.setBackgroundResource(R.drawable.share_dialog_weibo_normal);
					weiXinBtn.setBackgroundResource(R.drawable.share_dialog_weixin_normal);
					shareSubmitBtn.setTag(Integer.valueOf(4));
				}
			});
			shareSubmitBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Uses the edited, trimmed text; blank text shows a prompt and shares nothing.
					shareText=contentEdt.getText().toString().trim();
					if(!StringUtil.isNull(shareText)){
						// Channel taken from the tag set by the channel buttons; it is always one
						// of 1, 2 or 4, so the switch needs no default.
						Integer position=(Integer)v.getTag();
						//1:微信 2:微博 4:短信
						switch (position) {
						case 2:
							ShareUtil shareUtilWb=new ShareUtil(context, shareText,dialog);
							shareUtilWb.shareWb();
							break;
						case 1:
							ShareUtil shareUtil=new ShareUtil(context, shareText, dialog);
							shareUtil.registWX();
							// ShareUtil.checkVersion decides the boolean passed to
							// shareBussinessWX.
							if(shareUtil.checkVersion()){
								shareUtil.shareBussinessWX(true);
							}else{
								shareUtil.shareBussinessWX(false);
							}
							break;
						case 4:
							// Opens an SMS composer with an empty recipient and the text in
							// "sms_body", then closes the share dialog.
							Uri smsToUri=Uri.parse("smsto:");
							Intent mIntent=new Intent(android.content.Intent.ACTION_SENDTO,smsToUri);
							mIntent.putExtra("sms_body",shareText);
							context.startActivity(mIntent);
							dialog.dismiss();
							break;
						}
					}else{
						ToastUtil.showToast(context,"请填写您的分享内容!",Toast.LENGTH_SHORT);
					}
				}
			});
			closeIv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setContentView(shareDailogView);
			dialog.show();
		}
	};
	
	//点击外卖事件
	private OnClickListener wai_mai_click_listener=new OnClickListener() {
			
		@Override
		public void onClick(View v) {
			// Passes the whole loaded shop to the dish list screen as a Serializable extra.
			Intent intent=new Intent();
			intent.setClass(context, SocietyDishesListNewActivity.class);
			Bundle bundle=new Bundle();
			bundle.putSerializable("canYinShop", canYinShop);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
		
	//点击预定座位事件
	private OnClickListener seat_click_listener=new OnClickListener() {
			
		@Override
		public void onClick(View v) {
			// Copies the business address into canYinShop before passing it, falling back to "暂无",
			// because the booking screen receives only the shop object.
			if(!(societyBussiness==null ||  societyBussiness.getAddress()==null)){
				canYinShop.setAddress(societyBussiness.getAddress());
			}else{
				canYinShop.setAddress("暂无");
			}
			Intent intent=new Intent();
			intent.setClass(context, SocietyReserveSeatActivity.class);
			Bundle bundle=new Bundle();
			bundle.putSerializable("canYinShop", canYinShop);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
	
	//点击活动事件
	private OnClickListener business_activity_click_listener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Passes shopId, the business id, not zanShopId.
			ActivityUtil.ShowSocietyDoingsFavorableListActivity(context,shopId);
		}
	};
	
	/**
	 * The clicked cell's tag holds the FoodWare set by the adapter. The detail screen gets that
	 * dish with its cart flag, the cart totals in a FoodOrder, and activityFlag "index".
	 */
	private OnClickListener shop_product_rl_listener=new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			FoodWare foodWare=(FoodWare) view.getTag();
		    Intent intent=new Intent();
		    intent.setClass(context, SocietyDishesDetailActivity.class);
		    Bundle bundle=new Bundle();
			//判断是否已经加入购物车
			bundle.putSerializable("foodWare", judgeIsAddShopCar(foodWare));
		    // totalPrice and totalNum were just recomputed by judgeIsAddShopCar, so the order
		    // reflects the current cart.
		    FoodOrder foodOrder=new FoodOrder();
		    foodOrder.setCanYinShop(canYinShop);
		    foodOrder.setTotal(totalPrice);
		    foodOrder.setFoodNumber(totalNum);
		    bundle.putSerializable("foodOrder", foodOrder);
	        intent.putExtra("activityFlag","index");
		    intent.putExtras(bundle);
		    startActivity(intent);
		}
	};

	/**
	 * 判断是否已加入购物车，并统计购物车总价与总数
	 */
	private FoodWare judgeIsAddShopCar(FoodWare food){
		// Totals are reset on every call and rebuilt from the local cart for this shop's id, which
		// is zanShopId.
		totalNum=0;
		totalPrice=0.0d;
		if(shopCarService==null){
			shopCarService=new ShopCarServiceImpl(context);
		}
		// The service is created on first use; the query runs on the UI thread during the click.
		shopCarList=shopCarService.queryShopCarCanyinPojoByShopId(canYinShop.getId());
		food.setAddCar(false);
		if(shopCarList!=null && shopCarList.size()>0){
			for(int i=0;i<shopCarList.size();i++){
				// A dish counts as in the cart when the ids are equal, with two null ids treated
				// as equal; the flag is set on the passed FoodWare itself.
				if(shopCarList.get(i).getId()==null? food.getId()==null : shopCarList.get(i).getId().equals(food.getId())){
					food.setAddCar(true);
				}
				// Price × quantity summed over every cart line. For example, 12.5 × 2 plus 8 × 1
				// gives totalPrice 33.0 and totalNum 3.
				totalPrice+=shopCarList.get(i).getPrice()*shopCarList.get(i).getNumber();
				totalNum+=shopCarList.get(i).getNumber();
			}
		}
		return food;
	}
	
	//--------------------------------------------------------线程----------------------------------------------------//
	//下载资源图
	private class downloadAdImgRunnable implements Runnable{

		@Override
		public void run() {
			// Fetches all images off the UI thread and then posts an empty message, so the views
			// are built in the handler.
			downloadAdvertise();
			Message message=new Message();
			downloadAdImgHandler.sendMessage(message);
		}
	}
	
	//查询商家首页相关
	private class queryCayinIndexRunnable implements Runnable{

		@Override
		public void run() {
			// A null result means time-out, a result without a shop name means "error", and any
			// other result means "success".
			if(shopIndexService==null){
				shopIndexService=new ShopIndexServiceImpl();
			}
			canYinShop=shopIndexService.queryCanYinIndex(context,zanShopId);
			Bundle bundle=new Bundle();
			if(canYinShop!=null && canYinShop.getShopName()!=null){
				bundle.putString("result", "success");
				// The index result does not carry its id, so zanShopId is set on it. The cart
				// lookup and the screens given canYinShop rely on this id.
				canYinShop.setId(zanShopId);
				//处理首页活动数据
				if(queryService==null){
					queryService=new SocietyDishesQueryServiceImpl(context);
				}
				// The food activity is saved locally only when it has a positive id.
				if(canYinShop.getFoodActivity()!=null && canYinShop.getFoodActivity().getId()!=null && canYinShop.getFoodActivity().getId()>0){
					queryService.saveCanYinActivity(canYinShop.getFoodActivity());
				}
			}else if(canYinShop!=null && canYinShop.getShopName()==null){
				bundle.putString("result", "error");
			}else{
				bundle.putString("result", "time_out");
			}
			Message message=new Message();
			message.setData(bundle);
			queryCanyinIndexHandler.sendMessage(message);
		}
	}
	
	//查询商家基础信息
	private class queryBusinessBaseInfoRunnable implements Runnable{

		@Override
		public void run() {
			Message message=new Message();
			Bundle bundle=new Bundle();
			if(busQueryService==null){
				busQueryService=new SocietyBussinessQueryServiceImpl();
			}
			// "success" needs a positive id. A result with a null id is "error", and a null result
			// or an id of 0 or less falls to "time_out".
			societyBussiness=busQueryService.queryBussinessBaseInfo(context, shopId);
			if(!(societyBussiness==null || societyBussiness.getId()==null || societyBussiness.getId()<=0)){
				bundle.putString("result", "success");
			}else if(societyBussiness!=null && societyBussiness.getId()==null){
				bundle.putString("result", "error");
			}else{
				bundle.putString("result", "time_out");
			}
			message.setData(bundle);
			queryBusinessBaseInfoHandler.sendMessage(message);
		}
	}
	
	//查询商家活动信息
	class GetFavorableMerchantRunnable implements Runnable{
		
		@Override
		public void run() {	
			// 优惠商家service
			FavorableMerchantService favorableMerchantService = new FavorableMerchantServiceImpl();
			// Always asks for the first page with select "yes" and no second filter, so each run
			// replaces the earlier list.
			currentPage = 1;
			totalPage = 0;
			String select="yes";
			pageBean = favorableMerchantService.getFavorableMerchantInfo(context,currentPage,null,shopId,select);
			// what 0 means at least one promotion, what 1 means a page with a null list, and what
			// 2 covers a null page or an empty list.
			if (pageBean != null && pageBean.getList()!=null && pageBean.getList().size() > 0) {
				if (merchantList == null) {
					merchantList = pageBean.getList();
				} else {
					merchantList.clear();
					merchantList.addAll(pageBean.getList());
				}
				// totalPage is stored for paging.
				totalPage = pageBean.getTotalPage();
				getFavorableMerchantHandler.sendEmptyMessage(0);
			} else if(pageBean!=null && pageBean.getList()==null){
				getFavorableMerchantHandler.sendEmptyMessage(1);
			}else {
				getFavorableMerchantHandler.sendEmptyMessage(2);
			}
		}
	}
	
	//查询评论
	private class queryCommentRunnable implements Runnable{

		@Override
		public void run() {
			Message message=new Message();
			Bundle bundle=new Bundle();
			if(busQueryService==null){
				busQueryService=new SocietyBussinessQueryServiceImpl();
			}
			societyComment=busQueryService.queryBussinessCommonInfo(context, shopId);
			// The business id decides the result: set means "success", a comment with a null
			// business id means "error", and a null comment means "time_out".
			if(!(societyComment==null || societyComment.getBussinessId()==null)){
				bundle.putString("result", "success");
			}else if(societyComment!=null && societyComment.getBussinessId()==null){
				bundle.putString("result", "error");
			}else{
				bundle.putString("result", "time_out");
			}
			message.setData(bundle);
			queryCommentHandler.sendMessage(message);
		}
	}
	
	//是否已经收藏商家
	private class queryIsCollectedRunnable implements Runnable{

		@Override
		public void run() {
			Message message=new Message();
			Bundle bundle=new Bundle();
			if(collectionService==null){
				collectionService=new MemberCollectQueryServiceImpl(context);
			}
			// Any non-null answer is "success"; whether it is really bookmarked is decided later
			// from its collectionId.
			bussinessCollection=collectionService.isCollectionBussiness(shopId);
			if(bussinessCollection!=null){
				bundle.putString("result", "success");
			}else{
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			queryIsCollectedHandler.sendMessage(message);
		}
	}
	
	//添加商家收藏
	private class addCollectionRunnable implements Runnable{

		@Override
		public void run() {
			if(collectionService==null){
				collectionService=new MemberCollectQueryServiceImpl(context);
			}
			// The new bookmark id is stored directly in collectionId, so a later tap can cancel
			// it; null means the add failed.
			collectionId=collectionService.addMemberBussinessCollection(societyBussiness);
			Bundle bundle=new Bundle();
			Message message=new Message();
			if(collectionId!=null){
				bundle.putString("result", "success");
			}else{
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			addCollectionHandler.sendMessage(message);
		}
	}
	
	//取消商家收藏
	private class cancleCollectionRunnable implements Runnable{

		@Override
		public void run() {
			if(collectionService==null){
				collectionService=new MemberCollectQueryServiceImpl(context);
			}
			// Sends the id of the current bookmark; the handler clears isCollected only on
			// success.
			boolean flag=collectionService.cancelMemberBussinessCollection(collectionId);
			Bundle bundle=new Bundle();
			Message message=new Message();
			if(flag){
				bundle.putString("result", "success");
			}else{
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			cancleCollectionHandler.sendMessage(message);
		}
	}
	
	//--------------------------------------------------------Handler处理----------------------------------------------------//
	//查询首页信息后
	private Handler queryCanyinIndexHandler=new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The flag is cleared before any view work so that stopLoading sees this query as
			// finished.
			isLoadingIndex=false;
			String result=msg.getData().getString("result");
			// "success" fills the title, buttons, price and dish rows, "error" shows the empty
			// dish message, and anything else shows the retry message.
			if(!StringUtil.isNull(result) && "success".equals(result)){
				initView();
				initListView();
			}else if(!StringUtil.isNull(result) && "error".equals(result)){
				initRecommendNoResult();
			}else{
				initRecommendTimeOut();
			}
			stopLoading();
		}
	};
	
	//查询基础信息后
	private Handler queryBusinessBaseInfoHandler=new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// The advert download starts whatever the result, and the address, distance and logo
			// are filled only on success.
			String result=msg.getData().getString("result");
			isLoadingBaseBusiness=false;
			startDownloadAdImgThread();
			if("success".equals(result)){
				initBussinessBaseInfo();
			}
			stopLoading();
		}
	};
	
	//查询活动信息后
	private Handler getFavorableMerchantHandler=new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// The offer section is hidden for both the null-list case and the failed or empty
				// case; only what 0 fills it.
				isLoadingOffer=false;
				switch (msg.what) {
				// 如果优惠商家查询数据成功
				case 0:
					// 显示优惠商家中心
					canyin_shop_index_offer_center.setVisibility(View.VISIBLE);
					// 显示第一条优惠商家条目
					canyin_shop_index_offer_center_rl1.setVisibility(View.VISIBLE);
					// 商家活动信息
					canyin_shop_index_offer_center_name.setText(merchantList.get(0).getTitle());
					// The period shows as "(start-end)", with each bound formatted by
					// DateUtil.getDateFromPrecisionTime.
					String activityTime = DateUtil.getDateFromPrecisionTime(merchantList.get(0).getStartTime())+ "-"+ DateUtil.getDateFromPrecisionTime(merchantList.get(0).getEndTime());
					canyin_shop_index_offer_center_time.setText("("+activityTime+ ")");
					// 设置点击查看详情
					canyin_shop_index_offer_center_rl1.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										Bundle bundle = new Bundle();
										Intent intent = new Intent(context,SocietyDoingsFavorableInfoActivity.class);
										// The listener reads merchantList when clicked, not when
										// built, so it opens whatever entry is first at that
										// moment.
										bundle.putInt("activityId", merchantList.get(0).getId());
										intent.putExtras(bundle);
										startActivity(intent);
									}
								});
					//处理第二条优惠商家条目
					if (merchantList.size() <= 2&& merchantList.size()!=2) {
						//隐藏第二条优惠商家条目
						canyin_shop_offer_tv1.setVisibility(View.GONE);
						// The second row and its caption are hidden only when there are fewer than
						// two promotions; with two or more, the first two are shown.
						canyin_shop_index_offer_center_rl2.setVisibility(View.GONE);
					} else {
						//显示第二条优惠商家条目
						canyin_shop_index_offer_center_rl2.setVisibility(View.VISIBLE);
						// 商家活动信息1
						canyin_shop_index_offer_center_name2.setText(merchantList.get(1).getTitle());
						// Only the first two promotions are shown; further entries stay in
						// merchantList unused.
						String activityTime2 = DateUtil.getDateFromPrecisionTime(merchantList.get(1).getStartTime())+ "-"+ DateUtil.getDateFromPrecisionTime(merchantList.get(1).getEndTime());
						canyin_shop_index_offer_center_time2.setText("("+activityTime2+ ")");
						// 设置点击查看详情
						canyin_shop_index_offer_center_rl2.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											Bundle bundle = new Bundle();
											Intent intent = new Intent(context,SocietyDoingsFavorableInfoActivity.class);
											bundle.putInt("activityId", merchantList.get(1).getId());
											intent.putExtras(bundle);
											startActivity(intent);
										}
									});
					}
					break;
				case 1:
					// 如果优惠商家查询数据为空 隐藏优惠商家中心
					canyin_shop_index_offer_center.setVisibility(View.GONE);
					break;
				case 2:
						// 如果优惠商家查询数据失败 隐藏优惠商家中心
					canyin_shop_index_offer_center.setVisibility(View.GONE);
					break;
				default:
					break;
				}
				stopLoading();
			}
	};
			
	//查询评论后
	private Handler queryCommentHandler=new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Same three-way result as the index handler: a review, an empty state, or a retry
			// button.
			isLoadingComment=false;
			String result=msg.getData().getString("result");
			if(!StringUtil.isNull(result) && "success".equals(result)){
				initBussinessCommentInfo();
			}else if(!StringUtil.isNull(result) && "error".equals(result)){
				initEmptyBussinessCommentInfo();
			}else{
				initTimeTouBussinessCommentInfo();
			}
			stopLoading();
		}
	};
	
	//初始化广告
	private Handler downloadAdImgHandler=new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs on the UI thread after downloadAdvertise has filled or defaulted the bitmaps.
			initAdvView();
		}
	};
	
	//查询商家是否已被收藏
	private Handler queryIsCollectedHandler=new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result=msg.getData().getString("result");
			// Marks the shop as bookmarked only when the answer has a collectionId; this handler
			// only ever sets isCollected to true, so a stale true is cleared only by a successful
			// cancel.
			if("success".equals(result)){
				if(bussinessCollection!=null && bussinessCollection.getCollectionId()!=null){
					isCollected=true;
					collectionId=bussinessCollection.getCollectionId();
				}
				updateCollectionState(isCollected);
			}
		}
	};
	
	//添加商家收藏
	private Handler addCollectionHandler=new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is hidden before the result is shown, whether the add succeeded
			// or failed.
			if(progressDialog!=null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			String result=msg.getData().getString("result");
			if(!StringUtil.isNull(result) && "success".equals(result)){
				ToastUtil.showToast(context, "收藏成功！", Toast.LENGTH_SHORT);
				isCollected=true;
				// A successful bookmark raises the local user points by 1; a failure leaves
				// isCollected unchanged.
				LocalConstantUtil.changeUserIntegral(LocalConstantUtil.OperationType.INCREASE, 1);
			}else{
				ToastUtil.showToast(context, "加入收藏失败！", Toast.LENGTH_SHORT);
			}
			updateCollectionState(isCollected);
		}
	};
	
	//取消商家收藏
	private Handler cancleCollectionHandler=new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			if(progressDialog!=null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			String result=msg.getData().getString("result");
			if(!StringUtil.isNull(result) && "success".equals(result)){
				ToastUtil.showToast(context, "取消收藏成功！", Toast.LENGTH_SHORT);
				// On failure the state stays as it was, and the label is refreshed either way.
				isCollected=false;
			}else{
				ToastUtil.showToast(context, "取消收藏失败！", Toast.LENGTH_SHORT);
			}
			updateCollectionState(isCollected);
		}
	};


	/**
	 * Each row is a list of two dishes from resortList. The left cell is always filled, while the
	 * right cell is hidden for a padding or invalid entry.
	 */
	private class IndexFoodListAdapter extends BaseAdapter{
		
		private LayoutInflater inflater;
		private List<List<FoodWare>> foodWareDataList;
		private Context context;
		private int productWidth;
		
		/**
		 * Holds its own context, the row list and the image size; the row list is the one passed
		 * in and is never replaced.
		 */
		public IndexFoodListAdapter(Context context,List<List<FoodWare>> foodWareDataList,int productWidth){
			this.context=context;
			this.foodWareDataList=foodWareDataList;
			this.productWidth=productWidth;
			inflater=LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Returns 0 for a null or empty row list.
			return foodWareDataList!=null && foodWareDataList.size()>0? foodWareDataList.size():0;
		}

		@Override
		public Object getItem(int position) {
			return (foodWareDataList!=null && foodWareDataList.size()>0)? foodWareDataList.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup group) {
			ViewHolder viewHolder;
			// Rows are inflated once and reused through the ViewHolder stored as the view's tag.
			if(convertView==null){
				convertView=inflater.inflate(R.layout.adapter_mendian_index_product, null);
				viewHolder=new ViewHolder();
                //左图
				viewHolder.canyin_index_product_left_rl=(RelativeLayout)convertView.findViewById(R.id.mendian_index_product_left_rl);
				viewHolder.canyin_index_product_left_img=(ImageView)convertView.findViewById(R.id.mendian_index_product_left_img);
				viewHolder.canyin_index_product_left_name=(TextView)convertView.findViewById(R.id.mendian_index_product_left_name);
				viewHolder.canyin_index_product_left_activity_price=(TextView)convertView.findViewById(R.id.mendian_index_product_left_activity_price);
				viewHolder.canyin_index_product_left_price=(TextView)convertView.findViewById(R.id.mendian_index_product_left_price);
				//右图
				viewHolder.canyin_index_product_right_rl=(RelativeLayout)convertView.findViewById(R.id.mendian_index_product_right_rl);
				viewHolder.mendian_index_product_right_li=(LinearLayout)convertView.findViewById(R.id.mendian_index_product_right_li);
				viewHolder.canyin_index_product_right_img=(ImageView)convertView.findViewById(R.id.mendian_index_product_right_img);
				viewHolder.canyin_index_product_right_name=(TextView)convertView.findViewById(R.id.mendian_index_product_right_name);
				viewHolder.canyin_index_product_right_price=(TextView)convertView.findViewById(R.id.mendian_index_product_right_price);
				viewHolder.canyin_index_product_right_activity_price=(TextView)convertView.findViewById(R.id.mendian_index_product_right_activity_price);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder)convertView.getTag();
			}
			//数据
			List<FoodWare> foodWareList=foodWareDataList.get(position);
			//左图
			LayoutParams params=new LayoutParams(productWidth, productWidth);
			// The same square size is used for both images, so the two columns stay aligned.
			viewHolder.canyin_index_product_left_img.setLayoutParams(params);
			String leftUrl=ActivityUtil.changeImageUrlCanyin(context, context.getClass(), foodWareList.get(0).getPicture());
			String leftTag=new StringBuilder(String.valueOf(leftUrl)).append(",true").toString();
			// The image is replaced with the placeholder and a download queued only when the view
			// does not already carry this URL's tag, which avoids reloading a recycled row with
			// the same dish.
			if(!leftTag.equals(String.valueOf(viewHolder.canyin_index_product_left_img.getTag()))){//根据tag判断是否需要重新下载
				viewHolder.canyin_index_product_left_img.setImageResource(R.drawable.canyin_icon);
				CommonConstant.downloadImage.addTask(leftUrl, viewHolder.canyin_index_product_left_img);
			}
			CommonConstant.downloadImage.doTask(context.getClass().getName());
			//左图文字
			viewHolder.canyin_index_product_left_name.setText(foodWareList.get(0).getName());
			viewHolder.canyin_index_product_left_activity_price.setText("￥"+StringUtil.formatPrice(foodWareList.get(0).getPrice()));
			// The old price is shown struck through only for a special dish with a positive old
			// price; otherwise it is hidden, so a reused row does not keep the last dish's old
			// price.
			if(foodWareList.get(0).isSpecial() && foodWareList.get(0).getOldPrice()!=null && foodWareList.get(0).getOldPrice()>0){
				if(viewHolder.canyin_index_product_left_price.getVisibility()==View.GONE){
					viewHolder.canyin_index_product_left_price.setVisibility(View.VISIBLE);
				}
				viewHolder.canyin_index_product_left_price.setText("￥"+StringUtil.formatPrice(foodWareList.get(0).getOldPrice()));
				viewHolder.canyin_index_product_left_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
			}else{
				viewHolder.canyin_index_product_left_price.setVisibility(View.GONE);
			}
			// The dish is stored as the cell's tag so shop_product_rl_listener can read it on
			// click.
			viewHolder.canyin_index_product_left_rl.setTag(foodWareList.get(0));
			viewHolder.canyin_index_product_left_rl.setOnClickListener(shop_product_rl_listener);
			//右图
			if(foodWareList==null || foodWareList.size()<=1 || foodWareList.get(1)==null || foodWareList.get(1).getId()==null || foodWareList.get(1).getId()<=0){
				// INVISIBLE keeps the right half's space, so the left cell of a one-dish row keeps
				// its width.
				viewHolder.mendian_index_product_right_li.setVisibility(View.INVISIBLE);
			}else{
				// Mirrors the left cell for the second dish, including the tag check, the
				// struck-through old price and the click tag.
				viewHolder.canyin_index_product_right_img.setLayoutParams(params);
				String rightUrl=ActivityUtil.changeImageUrlCanyin(context, context.getClass(), foodWareList.get(1).getPicture());
				String rightTag=new StringBuilder(String.valueOf(rightUrl)).append(",true").toString();
				if(!rightTag.equals(String.valueOf(viewHolder.canyin_index_product_right_img.getTag()))){//根据tag判断是否需要重新下载
					viewHolder.canyin_index_product_right_img.setImageResource(R.drawable.canyin_icon);
				    CommonConstant.downloadImage.addTask(rightUrl, viewHolder.canyin_index_product_right_img);
				}
				CommonConstant.downloadImage.doTask(context.getClass().getName());
				//右图文字
				viewHolder.canyin_index_product_right_name.setText(foodWareList.get(1).getName());
				viewHolder.canyin_index_product_right_activity_price.setText("￥"+StringUtil.formatPrice(foodWareList.get(1).getPrice()));
				if(foodWareList.get(1).isSpecial() && foodWareList.get(1).getOldPrice()!=null && foodWareList.get(1).getOldPrice()>0){
					if(viewHolder.canyin_index_product_right_price.getVisibility()==View.GONE){
						viewHolder.canyin_index_product_right_price.setVisibility(View.VISIBLE);
					}
					viewHolder.canyin_index_product_right_price.setText("￥"+StringUtil.formatPrice(foodWareList.get(1).getOldPrice()));
					viewHolder.canyin_index_product_right_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
				}else{
					viewHolder.canyin_index_product_right_price.setVisibility(View.GONE);
				}
				viewHolder.canyin_index_product_right_rl.setTag(foodWareList.get(1));
				viewHolder.canyin_index_product_right_rl.setOnClickListener(shop_product_rl_listener);
			}
			return convertView;
		}
		
		/**
		 * Caches the view lookups for one row: the cell, image, name and both prices for each
		 * side, plus the right side's container used for hiding it.
		 */
		class ViewHolder{
			//左图
			private RelativeLayout canyin_index_product_left_rl;
			private ImageView canyin_index_product_left_img;
			private TextView canyin_index_product_left_name;
			private TextView canyin_index_product_left_activity_price;
			private TextView canyin_index_product_left_price;
			//右图
			private RelativeLayout canyin_index_product_right_rl;
			private LinearLayout mendian_index_product_right_li;
			private ImageView canyin_index_product_right_img;
			private TextView canyin_index_product_right_name;
			private TextView canyin_index_product_right_price;
			private TextView canyin_index_product_right_activity_price;
		}
	}
}
