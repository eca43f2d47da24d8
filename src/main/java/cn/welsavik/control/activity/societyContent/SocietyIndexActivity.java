package cn.welsavik.control.activity.societyContent;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.control.activity.GoodsSearchActivity;
import cn.welsavik.control.activity.LoginNewActivity;
import cn.welsavik.control.activity.SocietyBusinessActivityListActivity;
import cn.welsavik.control.activity.memberCenter.MemberCheckInActivity;
import cn.welsavik.control.activity.memberCenter.MemberHousingActivity;
import cn.welsavik.control.activity.talkmian.TalkmainActivity;
import cn.welsavik.control.view.ElasticScrollView;
import cn.welsavik.pojo.Borough;
import cn.welsavik.pojo.City;
import cn.welsavik.pojo.IndexAdv;
import cn.welsavik.pojo.SocietyJoin;
import cn.welsavik.service.MemberIntegrationQueryService;
import cn.welsavik.service.MemberUpdateService;
import cn.welsavik.service.MemberXmlUpdateService;
import cn.welsavik.service.SocietyIndexQueryService;
import cn.welsavik.service.VersionQueryService;
import cn.welsavik.service.impl.MemberIntegrationQueryServiceImpl;
import cn.welsavik.service.impl.MemberUpdateServiceImpl;
import cn.welsavik.service.impl.MemberXmlUpdateServiceImpl;
import cn.welsavik.service.impl.SocietyIndexQueryServiceImpl;
import cn.welsavik.service.impl.VersionQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.CacheObjectUtil;
import cn.welsavik.util.DateUtil;
import cn.welsavik.util.DownloadBitmap;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.FileUtil;
import cn.welsavik.util.ImageTools;
import cn.welsavik.util.NoticeUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.util.UpdateUtil;
import cn.welsavik.util.WeatherUtil;
import cn.welsavik.zan_society.R;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.StreetNumber;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.easemob.chat.ConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 社区
 */
public class SocietyIndexActivity extends BaseActivity implements
		GeocodeSearch.OnGeocodeSearchListener {

	/* 组件声明 */
	private ElasticScrollView society_index_esv;// 变形页面

	private SharedPreferences preferences;// 轻量级存储
	private SharedPreferences preferences2;// 轻量级存储

	// 用户操作
	private Button society_index_qiandao_bt;// 签到
	private RelativeLayout index_into_weather_ll;
	private ImageView index_into_weather_iv;

	private RelativeLayout index_refersh_location_rl;// 刷新位置
	private TextView society_index_city_tv;// 定位城市
	private TextView society_index_city_tv2;// 定位城市
	private LinearLayout society_index_city_ll;// 开始定位
	private LinearLayout society_index_city_ll2;// 开始定位
	private TextView society_index_login_address_tv;// 详细地址-已登录
	private TextView society_index_member_name;// 用户昵称-已登录

	private ImageView society_index_member_sex;// 用户性别

	private LinearLayout society_index_dian;

	// 入住小区
	private LinearLayout society_index_housing_name_ll;

	// 设施服务
	private ViewPager society_index_service_pager1;// 创建ViewPager

	private LinearLayout index_tologin_li;// 没有登录
	private List<View> pageViewList1;

	private View pageView3;

	// 标识各个服务--模块3

	private LinearLayout index_other_service_chaoshipeisong_li;// 超市配送
	private LinearLayout index_other_service_dingcanwaimai_li;// 订餐外卖
	private LinearLayout index_other_service_qiyelianmeng_li;// 企业联盟
	private LinearLayout index_other_service_quanquan_li;// 社区圈圈
	private LinearLayout index_other_service_choujiang_li;// 幸运抽奖
	private LinearLayout index_other_service_bianminfuwu_rl;// 便民服务
	private LinearLayout index_other_service_wodexiaoqu_li;// 我的小区
	private LinearLayout index_other_service_more_li;// 更多
	// 标识各个服务的图标

	private ImageView index_other_service_chaoshipeisong_img;// 超市配送
	private ImageView index_other_service_dingcanwaimai_img;// 订餐外卖
	private ImageView index_other_service_qiyelianmeng_img;// 企业联盟
	private ImageView index_other_service_quanquan_img;// 社区圈圈
	private ImageView index_other_service_choujiang_img;// 幸运抽奖
	private ImageView index_other_service_bianminfuwu_img;// 便民服务
	private ImageView index_other_service_wodexiaoqu_img;// 我的小区
	private ImageView index_other_service_more_img;// 更多-2

	private LinearLayout index_findgood_li;// 查商品
	private LinearLayout index_findshop_li;// 找商家
	private LinearLayout index_im_chat;// im聊天
	private TextView unreadLabel;

	// 登录
	private RelativeLayout society_index_nologin_ll;// 未登录显示
	private RelativeLayout society_index_yeslogin_rl;// 已登录显示

	// 创建标题广告图片
	private ImageView index_title_iv;

	// 创建天气背景
	private ElasticScrollView.pageMonitor monitor;// 页面监听

	// 中部广告参数
	private LinearLayout index_center_adv_rl;// 中广告位
	private ViewPager society_index_center_adv_pager;

	private int curSel;
	private ImageView[] imageViews;
	private int viewCount;

	// 底部广告参数
	private LinearLayout index_bottom_adv_li;// 底部广告位
	private ListView index_bottom_adv_listview;

	private IndexAdv indexAdv; // 根据城市获取首页广告
	private String cache_name;
	// 频繁使用的字段
	private GeocodeSearch geocoderSearch;
	private LocationClient locationClient;
	private Double double_lat;
	private Double double_lng;
	private Map<String, String> locationInfoMap;
	private String formIndex;

	// 变量声明
	private long mExitTime;
	private Context indext_context;// 上下文

	private boolean isLogin = false;
	private String isMemberId = null;
	private ProgressDialog dialog = null;

	private Integer cityId = -1; // 城市ID（获取到的城市ID）
	private Integer switchCityId = -1; // 城市ID（切换的可以跟定位的区分开）
	private Integer boroughId = -1; // 区（Id）

	private WeatherUtil weatherUtil = null;// 天气工具类

	private Map<String, String> signMap;// 签到
	private Map<String, String> isSignMap;// 是否签到

	private MemberIntegrationQueryService integrationQueryService; // 查询签到
	private MemberIntegrationQueryService memberIntegrationQueryService; // 发送签到
	private VersionQueryService queryUpdateService;
	private String INDEX_ADV = "index_adv";

	/**
	 * 环信需要用到的变量
	 */
	private boolean isConflict = false;
	private boolean isConflictDialogShow;
	private AlertDialog.Builder conflictBuilder;

	private File sdcardDir;
	private String bitmap_save_path;// 区为空，放到城市id内；区有值，放到区里

	private HashMap<String, List> hashMapAll = new HashMap<String, List>(); // 全城信息
	private List<Borough> boroughListAll = new ArrayList<Borough>(); // 区域集合

	private SocietyIndexQueryService queryService;

	/**
	 * 全城弹框变量
	 */
	private ChooseCityAdapter boroughAdapter;// 区域适配器

	private Integer switchCityIdclick = 0;
	private View mPopupView;
	private RelativeLayout popviewall;
	private PopupWindow mPopupWindow;

	private String switchName = null;
	private GridView gridview;
	private TextView tvwhere;
	private TextView tvchange;
	private int popupWidth, popupHeight;
	private RelativeLayout rlall;
	private AlphaAnimation animation_after, animation_before;
	private LinearLayout sanjiao;
	private ImageView sanjiao2;

	private int selectItem = -1;

	private Boolean chooseIsHome = false; // 是否已安家
	private Boolean chooseIsBorough = false;

	/**
	 * 获取首页广告类列表
	 */
	List<IndexAdv> centerIndexAdvList = null;

	/**
	 * 创建OnCreate方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_society_index);
		indext_context = this;
		ExitUtil.getInstance().addActivity(this); // 加入到Exit管理类中
		isLogin = ActivityUtil.isLogin(indext_context);
		if (isLogin) {
			isMemberId = String.valueOf(CommonConstant.MEMBER_INFO.getMemId());
		}

		// 注册页面所有组件
		registerView();
		tabRegisterView(this);
		changeTable("index", SocietyIndexActivity.this);
		bindListener();
		initializePageLocation();
		initializePageMmeber(true);
		checkVersion();
		updateUnreadLabel();

		// 注册一个监听连接
		EMChatManager.getInstance().addConnectionListener(
				new MyConnectionListener());

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (isLogin) {
			if (EMChatManager.getInstance().getUnreadMsgsCount() == 0) {
				unreadLabel.setVisibility(View.GONE);
			} else {
				unreadLabel.setVisibility(View.VISIBLE);
				refreshunreadLabel();
			}
		}

	}

	/**
	 * 注册页面所有组件
	 */
	private void registerView() {
		society_index_esv = (ElasticScrollView) findViewById(R.id.society_index_esv);

		society_index_qiandao_bt = (Button) findViewById(R.id.society_index_qiandao_bt);// 签到
		index_into_weather_ll = (RelativeLayout) findViewById(R.id.index_into_weather_ll);
		index_into_weather_iv = (ImageView) findViewById(R.id.index_into_weather_iv);
		index_refersh_location_rl = (RelativeLayout) findViewById(R.id.index_refersh_location_rl); // 城市定位
		society_index_nologin_ll = (RelativeLayout) findViewById(R.id.society_index_nologin_ll); // 未登录
		society_index_city_tv = (TextView) findViewById(R.id.society_index_city_tv); // 定位城市
		society_index_city_tv2 = (TextView) findViewById(R.id.society_index_city_tv2); // 定位城市
		society_index_city_ll = (LinearLayout) findViewById(R.id.society_index_city_ll); // 开始定位
		society_index_city_ll2 = (LinearLayout) findViewById(R.id.society_index_city_ll2); // 开始定位
		society_index_yeslogin_rl = (RelativeLayout) findViewById(R.id.society_index_yeslogin_rl); // 已登录
		society_index_member_sex = (ImageView) findViewById(R.id.society_index_member_sex); // 用户性别
		society_index_member_name = (TextView) findViewById(R.id.society_index_member_name); // 用户昵称
		// 已安家/已入住小区
		society_index_housing_name_ll = (LinearLayout) findViewById(R.id.society_index_housing_name_ll);
		// 详细地址
		society_index_login_address_tv = (TextView) findViewById(R.id.society_index_login_address_tv);

		society_index_service_pager1 = (ViewPager) findViewById(R.id.society_index_service_pager1);
		index_tologin_li = (LinearLayout) findViewById(R.id.index_tologin_li);
		// 视图3
		pageView3 = LayoutInflater.from(indext_context).inflate(
				R.layout.society_index_service_view3, null);

		index_other_service_chaoshipeisong_li = (LinearLayout) pageView3
				.findViewById(R.id.index_other_service_chaoshipeisong_li);
		index_other_service_dingcanwaimai_li = (LinearLayout) pageView3
				.findViewById(R.id.index_other_service_dingcanwaimai_li);
		index_other_service_qiyelianmeng_li = (LinearLayout) pageView3
				.findViewById(R.id.index_other_service_qiyelianmeng_li);
		index_other_service_quanquan_li = (LinearLayout) pageView3
				.findViewById(R.id.index_other_service_quanquan_li);
		index_other_service_choujiang_li = (LinearLayout) pageView3
				.findViewById(R.id.index_other_service_choujiang_li);
		index_other_service_bianminfuwu_rl = (LinearLayout) pageView3
				.findViewById(R.id.index_other_service_bianminfuwu_rl);
		index_other_service_wodexiaoqu_li = (LinearLayout) pageView3
				.findViewById(R.id.index_other_service_wodexiaoqu_li);
		index_other_service_more_li = (LinearLayout) pageView3
				.findViewById(R.id.index_other_service_more_li);
		// 服务图标

		index_other_service_chaoshipeisong_img = (ImageView) pageView3
				.findViewById(R.id.index_other_service_chaoshipeisong_img);
		index_other_service_dingcanwaimai_img = (ImageView) pageView3
				.findViewById(R.id.index_other_service_dingcanwaimai_img);
		index_other_service_qiyelianmeng_img = (ImageView) pageView3
				.findViewById(R.id.index_other_service_qiyelianmeng_img);
		index_other_service_quanquan_img = (ImageView) pageView3
				.findViewById(R.id.index_other_service_quanquan_img);
		index_other_service_choujiang_img = (ImageView) pageView3
				.findViewById(R.id.index_other_service_choujiang_img);
		index_other_service_bianminfuwu_img = (ImageView) pageView3
				.findViewById(R.id.index_other_service_bianminfuwu_img);
		index_other_service_wodexiaoqu_img = (ImageView) pageView3
				.findViewById(R.id.index_other_service_wodexiaoqu_img);
		index_other_service_more_img = (ImageView) pageView3
				.findViewById(R.id.index_other_service_more_img);
		// 查商品、找商家、聊天
		index_findgood_li = (LinearLayout) findViewById(R.id.index_findgood_li);
		index_findshop_li = (LinearLayout) findViewById(R.id.index_findshop_li);
		index_im_chat = (LinearLayout) findViewById(R.id.index_im_chat);
		unreadLabel = (TextView) findViewById(R.id.unread_msg_number);

		index_title_iv = (ImageView) findViewById(R.id.index_title_iv);

		society_index_dian = (LinearLayout) findViewById(R.id.society_index_dian); // 点

		// 首页广告位
		index_center_adv_rl = (LinearLayout) findViewById(R.id.index_center_adv_rl);
		society_index_center_adv_pager = (ViewPager) findViewById(R.id.society_index_center_adv_pager);

		// 首页广告位
		index_bottom_adv_li = (LinearLayout) findViewById(R.id.index_bottom_adv_li);
		index_bottom_adv_listview = (ListView) findViewById(R.id.index_bottom_adv_listview);

		animation_before = new AlphaAnimation(0.1f, 1.0f);
		animation_before.setDuration(600);
		animation_before.setFillAfter(true);

		animation_after = new AlphaAnimation(1.0f, 0.1f);
		animation_after.setDuration(600);
		animation_after.setFillAfter(true);

		setSeiviceShow();
	};

	// 传递参数两个，区id可能为NULL
	private void setIndexAdvData(Integer cityId, Integer boroughId) {
		// 区域获取获取缓存
		if (boroughId != null && boroughId > 0) {
			cache_name = "index_cache" + boroughId;
		} else {
			cache_name = "index_cache" + cityId;
		}
		indexAdv = (IndexAdv) CacheObjectUtil.getInstance(indext_context)
				.readObject(cache_name);// 从缓存中获取广告商
		if (indexAdv != null) {
			initView(cityId, boroughId);
		}

		// 首页头部大图
		String indexTitleAdvPath = null;
		if (boroughId != null && boroughId > 0) {
			indexTitleAdvPath = "index_adv_" + boroughId;
		} else {
			indexTitleAdvPath = "index_adv_" + cityId;
		}
		String titleImgPath = indext_context.getSharedPreferences(
				indexTitleAdvPath, Context.MODE_PRIVATE).getString(
				"index_adv_title_path", "");
		if (!StringUtil.isNull(titleImgPath)) {
			Bitmap bitmap = ImageTools.getPhotoFromSDCard(titleImgPath,
					ActivityUtil.getWindowWidth(indext_context),
					ActivityUtil.dip2px(indext_context, 80));
			if (bitmap != null) {
				index_title_iv.setImageBitmap(bitmap);
			} else {
				// 设置标题广告位ImageUrls
				SharedPreferences sharedPreferences = indext_context
						.getSharedPreferences(indexTitleAdvPath,
								Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("index_adv_title_path", indexTitleAdvPath);
				editor.commit();
			}
		} else {
			index_title_iv.setImageResource(R.drawable.society_index_top_image);
		}

		// 在单独线程中获取广告位
		Thread thread = new Thread(new GetIndexAdvThread(cityId, boroughId));
		thread.start();
	}

	/**
	 * 初始化页面控件
	 */
	private void initView(Integer switchCityId, Integer boroughId) {
		initTopAdv(switchCityId, boroughId);
		initCenterAdv();
		initBottomAdv();
		// 页面滑动
		society_index_esv.smoothScrollTo(0, 0);
	}

	// 初始化顶部大广告
	private void initTopAdv(Integer switchCityId, Integer boroughId) {
		if (indexAdv != null && indexAdv.getTopIndexAdv() != null) {
			IndexAdv topIndexAdv = indexAdv.getTopIndexAdv();
			if (!StringUtil.isNull(topIndexAdv.getState())
					&& "open".equals(topIndexAdv.getState())) {
				if (!StringUtil.isNull(topIndexAdv.getAdvPic())) {
					// 判断图片是否变化
					if (isChangeIndexTitleImgeUrls2(boroughId,
							topIndexAdv.getAdvPic())) {
						if (boroughId != null && boroughId > 0) {
							// 保存图片
							if (sdcardDir == null) {
								sdcardDir = Environment
										.getExternalStorageDirectory();
							}
							bitmap_save_path = sdcardDir.getParent() + "/"
									+ sdcardDir.getName()
									+ "/zan_society/imagecache/";
							String indexAdvTitle = bitmap_save_path
									+ "/indexAdvTitle_" + boroughId;
							Bitmap bitmap = ImageTools
									.getPhotoFromSDCard(
											indexAdvTitle,
											ActivityUtil
													.getWindowWidth(indext_context),
											ActivityUtil.dip2px(indext_context,
													80));
							if (bitmap != null) {
								index_title_iv.setImageBitmap(bitmap);
							}

							// 设置标题广告位ImageUrls
							String indexTitleAdvPath = "index_adv_" + boroughId;
							SharedPreferences sharedPreferences = indext_context
									.getSharedPreferences(indexTitleAdvPath,
											Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPreferences
									.edit();
							editor.putString("index_adv_title_path",
									indexAdvTitle);
							editor.commit();

							// 设置判断标题广告位ImageUrls
							String indexTitleAdvIntent = "index_adv_title_intent_"
									+ boroughId;
							SharedPreferences sharedPreferences2 = indext_context
									.getSharedPreferences(indexTitleAdvIntent,
											Context.MODE_PRIVATE);
							SharedPreferences.Editor editor2 = sharedPreferences2
									.edit();
							editor2.putString("index_adv_title_intent_path",
									topIndexAdv.getAdvPic());
							editor2.commit();

						} else {
							if (isChangeIndexTitleImgeUrls(switchCityId,
									topIndexAdv.getAdvPic())) {
								// 保存图片
								if (sdcardDir == null) {
									sdcardDir = Environment
											.getExternalStorageDirectory();
								}
								bitmap_save_path = sdcardDir.getParent() + "/"
										+ sdcardDir.getName()
										+ "/zan_society/imagecache/";
								String indexAdvTitle = bitmap_save_path
										+ "/indexAdvTitle_" + switchCityId;
								Bitmap bitmap = ImageTools
										.getPhotoFromSDCard(
												indexAdvTitle,
												ActivityUtil
														.getWindowWidth(indext_context),
												ActivityUtil.dip2px(
														indext_context, 80));
								if (bitmap != null) {
									index_title_iv.setImageBitmap(bitmap);
								}

								// 设置标题广告位ImageUrls
								String indexTitleAdvPath = "index_adv_"
										+ switchCityId;
								SharedPreferences sharedPreferences = indext_context
										.getSharedPreferences(
												indexTitleAdvPath,
												Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sharedPreferences
										.edit();
								editor.putString("index_adv_title_path",
										indexAdvTitle);
								editor.commit();

								// 设置判断标题广告位ImageUrls
								String indexTitleAdvIntent = "index_adv_title_intent_"
										+ switchCityId;
								SharedPreferences sharedPreferences2 = indext_context
										.getSharedPreferences(
												indexTitleAdvIntent,
												Context.MODE_PRIVATE);
								SharedPreferences.Editor editor2 = sharedPreferences2
										.edit();
								editor2.putString(
										"index_adv_title_intent_path",
										topIndexAdv.getAdvPic());
								editor2.commit();

							}
						}

					}

				} else {// 将所有属性全设为空,之后设置默认图片
					if (boroughId != null && boroughId > 0) {
						String indexTitleAdvPath = "index_adv_" + boroughId;
						SharedPreferences sharedPreferences = indext_context
								.getSharedPreferences(indexTitleAdvPath,
										Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences
								.edit();
						editor.putString("index_adv_title_path", "");
						editor.commit();

						// 设置判断标题广告位ImageUrls
						String indexTitleAdvIntent = "index_adv_title_intent_"
								+ boroughId;
						SharedPreferences sharedPreferences2 = indext_context
								.getSharedPreferences(indexTitleAdvIntent,
										Context.MODE_PRIVATE);
						SharedPreferences.Editor editor2 = sharedPreferences2
								.edit();
						editor2.putString("index_adv_title_intent_path", "");
						editor2.commit();
						// 若是图片为空，加载默认图片
						index_title_iv
								.setImageResource(R.drawable.society_index_top_image);
					} else {
						String indexTitleAdvPath = "index_adv_" + switchCityId;
						SharedPreferences sharedPreferences = indext_context
								.getSharedPreferences(indexTitleAdvPath,
										Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences
								.edit();
						editor.putString("index_adv_title_path", "");
						editor.commit();

						// 设置判断标题广告位ImageUrls
						String indexTitleAdvIntent = "index_adv_title_intent_"
								+ switchCityId;
						SharedPreferences sharedPreferences2 = indext_context
								.getSharedPreferences(indexTitleAdvIntent,
										Context.MODE_PRIVATE);
						SharedPreferences.Editor editor2 = sharedPreferences2
								.edit();
						editor2.putString("index_adv_title_intent_path", "");
						editor2.commit();
						// 若是图片为空，加载默认图片
						index_title_iv
								.setImageResource(R.drawable.society_index_top_image);
					}
				}

			} else {
				index_title_iv
						.setImageResource(R.drawable.society_index_top_image);
			}
		} else {
			index_title_iv.setImageResource(R.drawable.society_index_top_image);
		}

	}

	// 初始化中部广告位
	private void initCenterAdv() {
		if (centerIndexAdvList != null && centerIndexAdvList.size() > 0) {
			centerIndexAdvList = new ArrayList<IndexAdv>();
		}

		if (indexAdv != null && indexAdv.getCenterIndexAdvList() != null
				&& indexAdv.getCenterIndexAdvList().size() > 0) {
			centerIndexAdvList = new ArrayList<IndexAdv>();
			for (int i = 0; i < indexAdv.getCenterIndexAdvList().size(); i++) {

				if (!"disable".equals(indexAdv.getCenterIndexAdvList().get(i)
						.getState())) {

					centerIndexAdvList.add(indexAdv.getCenterIndexAdvList()
							.get(i));
				}
			}
		}

		if (centerIndexAdvList != null && centerIndexAdvList.size() > 0) {
			index_center_adv_rl.setVisibility(View.VISIBLE);

			CenterIndexAdvAdapter centerIndexAdvAdapter = new CenterIndexAdvAdapter(
					indext_context, centerIndexAdvList);
			society_index_center_adv_pager.setAdapter(centerIndexAdvAdapter);
			society_index_center_adv_pager
					.setOnPageChangeListener(new OnPageChangeListener());
			viewCount = centerIndexAdvList.size();
			imageViews = new ImageView[viewCount];
			if (society_index_dian.getChildCount() > 0) {
				society_index_dian.removeAllViews();
			}
			for (int i = 0; i < viewCount; i++) {
				LinearLayout.LayoutParams chooseIvll = new LinearLayout.LayoutParams(
						ActivityUtil.dip2px(indext_context, 5),
						ActivityUtil.dip2px(indext_context, 5));
				chooseIvll.setMargins(ActivityUtil.dip2px(indext_context, 2),
						0, ActivityUtil.dip2px(indext_context, 2), 0);
				ImageView chooseIV = new ImageView(indext_context);
				chooseIV.setLayoutParams(chooseIvll);
				chooseIV.setClickable(false);
				chooseIV.setBackgroundResource(R.drawable.guide_round2);
				chooseIV.setEnabled(false);
				chooseIV.setTag(i);
				society_index_dian.addView(chooseIV);
				imageViews[i] = chooseIV;
			}
			curSel = 0;
			imageViews[curSel].setEnabled(true);

		} else {
			index_center_adv_rl.setVisibility(View.GONE);
		}
	}

	// 首页下面广告
	private void initBottomAdv() {
		List<IndexAdv> bottomIndexAdvList = null;
		if (indexAdv != null && indexAdv.getBottomIndexAdvList() != null
				&& indexAdv.getBottomIndexAdvList().size() > 0) {
			bottomIndexAdvList = new ArrayList<IndexAdv>();
			for (int i = 0; i < indexAdv.getBottomIndexAdvList().size(); i++) {
				if (!"closed".equals(indexAdv.getBottomIndexAdvList().get(i)
						.getState())) {
					bottomIndexAdvList.add(indexAdv.getBottomIndexAdvList().get(
							i));
				}
			}
		}

		if (bottomIndexAdvList != null && bottomIndexAdvList.size() > 0) {
			int layoutParamsHeight = ActivityUtil
					.getWindowWidth(indext_context) / 2
					+ ActivityUtil.dip2px(indext_context, 46);
			int imageHeight = ActivityUtil.getWindowWidth(indext_context) / 2;

			index_bottom_adv_li.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					bottomIndexAdvList.size() * (layoutParamsHeight));
			index_bottom_adv_listview.setLayoutParams(layoutParams);

			BottomIndexAdvAdapter bottomIndexAdvAdapter = new BottomIndexAdvAdapter(
					indext_context, bottomIndexAdvList, imageHeight);
			index_bottom_adv_listview.setAdapter(bottomIndexAdvAdapter);
		} else {
			index_bottom_adv_li.setVisibility(View.GONE);
		}
	}

	// 设置服务内容
	private void setSeiviceShow() {
		pageViewList1 = new ArrayList<View>();
		pageViewList1.add(pageView3);
		VisitorPagerAdapter viewPagerAdapter1 = new VisitorPagerAdapter(
				pageViewList1);
		society_index_service_pager1.setAdapter(viewPagerAdapter1);
	};

	// 重新加载会员信息
	private void afreshMemberInfo() {
		if (ActivityUtil.isLogin(indext_context)) {
			if (!StringUtil.isNull(CommonConstant.MEMBER_INFO.getSignAddTime())) {
				if (DateUtil.isToday(CommonConstant.MEMBER_INFO.getSignAddTime())) {
					// 实例会员信息Sign
					if ("yes".equals(CommonConstant.MEMBER_INFO.getIsSign())) {
						society_index_qiandao_bt.setText("已签到");
						if (isSignMap != null) {
							isSignMap.put("isSign", "true");
						}
					} else {
						society_index_qiandao_bt.setText("签到");
						if (isSignMap != null) {
							isSignMap.put("isSign", "false");
						}
					}

				} else {
					// 不是当天的签到信息，清除签到状态
					society_index_qiandao_bt.setText("签到");
					if (isSignMap != null) {
						isSignMap.put("isSign", "false");
					}
					CommonConstant.MEMBER_INFO.setIsSign("no");
					MemberXmlUpdateService memberUpdateXmlService = new MemberXmlUpdateServiceImpl(
							SocietyIndexActivity.this);
					// 更新缓存
					memberUpdateXmlService
							.addMemberToXml(CommonConstant.MEMBER_INFO);
				}
			} else {
				Thread thread = new Thread(new queryIsCheckThread());
				thread.start();
			}
		} else {
			society_index_qiandao_bt.setText("签到");
			if (isSignMap != null) {
				isSignMap.put("isSign", "false");
			}
		}
	}

	// 登录已登录未登录
	private void judgeLoginIsShow(boolean loggedIn) {
		if (loggedIn) {// 已登录
			society_index_yeslogin_rl.setVisibility(View.VISIBLE);
			society_index_nologin_ll.setVisibility(View.GONE);
			society_index_housing_name_ll.setVisibility(View.VISIBLE);
		} else {// 未登录
			society_index_yeslogin_rl.setVisibility(View.GONE);
			society_index_nologin_ll.setVisibility(View.VISIBLE);
			society_index_housing_name_ll.setVisibility(View.GONE);
		}
	}

	// 用户重新登录时，再做初始化动作
	private void initializePageMmeber(boolean checkSign) {
		if (isLogin && CommonConstant.MEMBER_INFO != null) {
			if (checkSign) {
				if (!StringUtil.isNull(CommonConstant.MEMBER_INFO.getIsSign())) {
					if (isSignMap == null) {
						isSignMap = new HashMap<String, String>();
					}
					// 依次查询当前日期，该用户是否签到过
					if (!StringUtil.isNull(CommonConstant.MEMBER_INFO
							.getSignAddTime())) {
						if (DateUtil.isToday(CommonConstant.MEMBER_INFO
								.getSignAddTime())) {
							if ("yes".equals(CommonConstant.MEMBER_INFO
									.getIsSign())) {
								society_index_qiandao_bt.setText("已签到");
								isSignMap.put("isSign", "true");
							} else if ("no".equals(CommonConstant.MEMBER_INFO
									.getIsSign())) {
								society_index_qiandao_bt.setText("签到");
								isSignMap.put("isSign", "false");
							} else {
								society_index_qiandao_bt.setText("签到");
								isSignMap.put("isSign", "false");
							}
						} else {
							// 不是当前日期进行查询
							Thread thread = new Thread(new queryIsCheckThread());
							thread.start();
						}
					} else {
						Thread thread = new Thread(new queryIsCheckThread());
						thread.start();
					}
				} else {
					// 表示空，从服务器获取数据
					Thread thread = new Thread(new queryIsCheckThread());
					thread.start();
				}
			}

			if (!StringUtil.isNull(CommonConstant.MEMBER_INFO.getSex())
					&& CommonConstant.MEMBER_INFO.getSex().equals("girl")) {
				society_index_member_sex.setBackgroundResource(R.drawable.index_girl);
			} else {
				society_index_member_sex.setBackgroundResource(R.drawable.index_boy);
			}

			String name = "";
			if (!StringUtil.isNull(CommonConstant.MEMBER_INFO.getNickName())) {
				name = CommonConstant.MEMBER_INFO.getNickName();
			} else if (!StringUtil.isNull(CommonConstant.MEMBER_INFO
					.getUserName())) {
				name = CommonConstant.MEMBER_INFO.getUserName();
			}
			society_index_member_name.setText(name);

			// 已经入住小区
			if (ActivityUtil.isSettledHousing()) {
				society_index_housing_name_ll.setVisibility(View.VISIBLE);
				society_index_housing_name_ll.setOnClickListener(null);
			} else {
				// 没有入住小区
				society_index_housing_name_ll.setVisibility(View.VISIBLE);

				society_index_housing_name_ll.setOnClickListener(null);
			}
			judgeLoginIsShow(true);

		} else {
			judgeLoginIsShow(false);
		}

	}

	// 设置天气
	private void setWeatherImage(boolean today, String city) {
		if (weatherUtil == null) {
			weatherUtil = new WeatherUtil(indext_context);
		}
		weatherUtil.requstTodayWeather(today, city, index_into_weather_iv);

	}

	// 加载页面，判断定位；是否显示
	private void initializePageLocation() {

		preferences = indext_context.getSharedPreferences("get_choose_borough",
				Context.MODE_PRIVATE);
		String borough_city = preferences
				.getString("get_choose_boroughname_select", "");
		boroughId = Integer
				.parseInt(String
						.valueOf((!StringUtil.isNull(preferences.getString(
								"get_choose_boroughid_select", "")) ? preferences
								.getString("get_choose_boroughid_select", "")
								: "-1")));
		// 加载页面第一步，判断切换城市是否有效
		society_index_city_tv.setText(borough_city);
		society_index_city_tv2.setText(borough_city);

		preferences = indext_context.getSharedPreferences("switch_title",
				Context.MODE_PRIVATE);
		String switch_city = preferences.getString("switch_city_name", "");

		switchName = switch_city;

		switchCityId = Integer
				.parseInt(String
						.valueOf((!StringUtil.isNull(preferences.getString(
								"switch_city_id", "")) ? preferences.getString(
								"switch_city_id", "") : "-1")));
		// 没有选择区时显示切换的城市
		if (boroughId <= 0 || boroughId == null) {
			society_index_city_tv.setText(switch_city);
			society_index_city_tv2.setText(switch_city);
		}

		// 加载页面第二步，判断定位是否有效
		preferences = indext_context.getSharedPreferences("location_title",
				Context.MODE_PRIVATE);
		locationInfoMap = new HashMap<String, String>();
		locationInfoMap.put("lat", preferences.getString("location_lat", ""));
		locationInfoMap.put("lng", preferences.getString("location_lng", ""));
		locationInfoMap.put("city", preferences.getString("location_city", ""));

		String location_province = preferences.getString("location_privince",
				"");
		String location_city = preferences.getString("location_city", "");
		String location_borough = preferences.getString("location_district",
				"");
		String location_address = preferences.getString("location_address", "");
		if (!StringUtil.isNull(preferences.getString("location_city_id", ""))) {
			cityId = Integer.parseInt(preferences.getString("location_city_id",
					""));
			if (switchCityId <= 0 && boroughId <= 0) {
				switchCityId = cityId;
				switchName = location_city;
			}
		}
		if (cityId <= 0 && !StringUtil.isNull(location_province)
				&& !StringUtil.isNull(location_city)) {
			Thread thread = new Thread(new QueryCityIdThread(location_city,
					location_province, location_borough));
			thread.start();
		}

		if (switchCityId != null && switchCityId > 0) {
			// 加载唯一广告位
			setIndexAdvData(switchCityId, boroughId);
		}

		if (!StringUtil.isNull(location_city)
				&& !StringUtil.isNull(location_address)) {// 定位有效
			setWeatherImage(true, location_city);
			if (StringUtil.isNull(switch_city)) {
				society_index_city_tv
						.setText(location_city);
				society_index_city_tv2
						.setText(location_city);
			}

			Thread thread = new Thread(new queryboroughIdByCityIdThread(
					switchCityId));
			thread.start();

			society_index_login_address_tv.setText(location_address);
			society_index_login_address_tv.setVisibility(View.VISIBLE);
			society_index_login_address_tv.setOnClickListener(null);

			society_index_city_ll.setOnClickListener(index_switch_city_listener);
			society_index_city_ll2.setOnClickListener(index_switch_city_listener);
		} else {
			setWeatherImage(false, null);
			if (StringUtil.isNull(switch_city)) {
				society_index_city_tv.setText("切换城市");
				society_index_city_tv2.setText("切换城市");
			}
			if (isLogin) {
				society_index_login_address_tv.setText("开始定位");
				society_index_login_address_tv
						.setOnClickListener(start_location_listener);
			} else {
				society_index_city_tv.setText("开始定位");
				society_index_city_tv2.setText("开始定位");

				society_index_city_ll.setOnClickListener(start_location_listener);
				society_index_city_ll2.setOnClickListener(start_location_listener);
			}
			// 执行定位
			startGetLocation();
		}
	}

	// 设置天气view，天气背景
	private void setIntoWeather(boolean showMonitor) {
		if (CommonConstant.INDEX_WEATHER_BG != null
				&& CommonConstant.INDEX_WEATHER_BG != 0) {
			index_into_weather_iv
					.setBackgroundResource(CommonConstant.INDEX_WEATHER_BG);
		} else {
			if ("AM".equals(DateUtil.judgeAmOrPm1())) {
				index_into_weather_iv.setBackgroundResource(R.drawable.qing_day);
			} else {
				index_into_weather_iv
						.setBackgroundResource(R.drawable.qing_night);
			}
		}
		if (society_index_esv == null) {
			society_index_esv = new ElasticScrollView(indext_context, null);
		}
		if (showMonitor) {
			monitor = new ElasticScrollView.pageMonitor() {
				@Override
				public void jumpPageTop() {
					// 跳转到天气预告
					Intent intent = new Intent(indext_context,
							SocietyWeatherForecastActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.index_to_weather_in,
							R.anim.index_to_weather_out);
				}

				@Override
				public void jumpPageBottom() {

				}
			};
			society_index_esv.setMonitor(monitor);
		} else {
			society_index_esv.setMonitor(null);
		}
	}

	// 绑定事件处理方法
	private void bindListener() {
		society_index_qiandao_bt.setOnClickListener(society_index_qiandao_listener);// 签到

		index_into_weather_ll.setOnClickListener(index_into_weather_listener);// 查看天气详情

		index_refersh_location_rl
				.setOnClickListener(start_location_listener);// 刷新定位
		index_tologin_li.setOnClickListener(index_tologin_li_listener); // 跳转至登录

		index_other_service_chaoshipeisong_li.setOnTouchListener(mendian_listener);// 超市配送
		index_other_service_dingcanwaimai_li.setOnTouchListener(canyin_listener);// 订餐外卖
		index_other_service_qiyelianmeng_li.setOnTouchListener(qiyelianmeng_listener);// 企业联盟
		index_other_service_quanquan_li.setOnTouchListener(society_index_quanquan_listener);// 社区圈圈
		index_other_service_choujiang_li.setOnTouchListener(member_datum_show_prize_listener);// 幸运抽奖
		index_other_service_bianminfuwu_rl.setOnTouchListener(index_other_service_bianminfuwu_rl_listener);// 便民服务
		index_other_service_wodexiaoqu_li.setOnTouchListener(index_other_service_wodexiaoqu_li_listener);
		index_other_service_more_li.setOnTouchListener(index_other_service_more_li_listener);// 更多

		index_findgood_li.setOnClickListener(index_findgood_li_click);
		index_findshop_li.setOnClickListener(index_findshop_li_click);
		index_im_chat.setOnClickListener(index_im_chat_click);

		setIntoWeather(true);
	}

	// 第一次加载页面时候，提示用户升级地方
	private void checkVersion() {
		if (ActivityUtil.checkNetWork(indext_context)) {
			if (CommonConstant.INDEX_ISFIRST) {
				Thread checkVersionThread = new Thread(new CheckVersionRunnable());
				checkVersionThread.start();
				CommonConstant.INDEX_ISFIRST = false;
			}
		} else {
			ToastUtil.showToast(indext_context, "网络链接失败！",
					Toast.LENGTH_SHORT);
		}
	}

	// 开始定位
	private void startGetLocation() {
		NoticeUtil.setGpsHelper(indext_context);

		if (dialog == null) {
			dialog = new ProgressDialog(indext_context);
		}
		dialog.setMessage("位置获取中，请稍等……");
		dialog.show();// 显示进度条

		locationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");
		option.setCoorType("gcj02");// gcj02:国测局 加密国测局坐标
		option.setProdName("zan_society");
		option.setScanSpan(999);
		option.setPriority(LocationClientOption.GpsFirst);// 设置优先返回的定位结果
		option.disableCache(true);// 禁止启用缓存定位
		option.setPoiNumber(5); // 最多返回POI个数
		option.setPoiDistance(5000); // poi查询距离
		option.setPoiExtraInfo(true); // 是否需要POI的电话和地址等详细信息
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new LocationListener());
		if (locationClient != null) {
			if (!locationClient.isStarted()) {
				locationClient.start();
			}
			locationClient.requestLocation();
		}
		Thread thread = new Thread(new GetLocationRunnable());
		thread.start();
	}

	private void getAddress(Double lat, Double lng) {
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		// 坐标转换
		LatLonPoint latLonPoint = new LatLonPoint(lat, lng);
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200000,
				GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}

	// 监听返回按钮，跳出提示
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean statusFlag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - mExitTime) > 2000
					&& StringUtil.isNull(formIndex)) {
				ToastUtil.showToast(getBaseContext(), "再按一次退出社区部落",
						Toast.LENGTH_SHORT);
				mExitTime = System.currentTimeMillis();
			} else {
				ExitUtil.getInstance().exit();
			}
			statusFlag = true;
		} else {
			statusFlag = super.onKeyDown(keyCode, event);
		}
		return statusFlag;
	}

	/**
	 * 重新启动时，重新获取数据
	 */
	@Override
	protected void onRestart() {
		// 第一步；重新设置天气背景
		index_into_weather_iv
				.setBackgroundResource(CommonConstant.INDEX_WEATHER_BG);
		setIntoWeather(true);
		// 第二步；重新获取登录用户
		afreshMemberInfo();
		// 第三步：重新加载定位地址
		if (locationInfoMap == null
				|| !locationInfoMap.containsKey("lat")
				|| StringUtil.isNull(locationInfoMap.get("lat"))) {

			if (preferences == null) {
				preferences = indext_context.getSharedPreferences(
						"location_title", Context.MODE_PRIVATE);
			}
			locationInfoMap = new HashMap<String, String>();
			String location_city = preferences.getString("location_city", ""); // 城市
			String location_address = preferences
					.getString("location_address", ""); // 详细地址
			if (!StringUtil.isNull(location_city)
					&& !StringUtil.isNull(location_address)) {
				locationInfoMap
						.put("lat", preferences.getString("location_lat", ""));
				locationInfoMap
						.put("lng", preferences.getString("location_lng", ""));
				society_index_city_tv.setText(location_city);
				society_index_login_address_tv.setText(location_address);
				society_index_login_address_tv.setVisibility(View.VISIBLE);
				society_index_login_address_tv.setOnClickListener(null);

				society_index_city_ll.setOnClickListener(null);
			}
		}
		if (isLogin != ActivityUtil.isLogin(indext_context)) {
			isLogin = ActivityUtil.isLogin(indext_context);
			initializePageMmeber(true);
		} else {
			if (ActivityUtil.isLogin(indext_context)
					&& !String.valueOf(CommonConstant.MEMBER_INFO.getMemId())
							.equals(isMemberId)) {
				initializePageMmeber(true);
			} else {
				initializePageMmeber(false);
			}
		}
		if (isLogin) {
			isMemberId = String.valueOf(CommonConstant.MEMBER_INFO.getMemId());
		} else {
			isMemberId = null;
		}
		super.onRestart();
	}

	@Override
	protected void onStop() {
		setIntoWeather(false);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		dialog = null;
		if (locationClient != null) {
			locationClient.stop();
		}
		ExitUtil.getInstance().deleteActivity(this); // 从Exit管理类移除
		List<String> urlList = CommonConstant.cacheImgUrlList
				.get(SocietyIndexActivity.class.getName());
		if (urlList != null && urlList.size() > 0) {
			for (int i = 0; i < urlList.size(); i++) {
				String url = SocietyIndexActivity.class.getName() + "-"
						+ urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}

		if (conflictBuilder != null) {
			conflictBuilder.create().dismiss();
			conflictBuilder = null;
		}

		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 301) {
			if (data != null && data.getExtras() != null) {
				City city = (City) data.getExtras().getSerializable(
						"switch_city");
				society_index_city_tv.setText(city.getCityName());
				society_index_city_tv2.setText(city.getCityName());
				switchCityId = city.getCityId();
				switchName = city.getCityName();
				setWeatherImage(false, null); // 手动选择不加载天气
				setIndexAdvData(switchCityId, null);
				Thread thread = new Thread(new queryboroughIdByCityIdThread(
						switchCityId));
				thread.start();
			}
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geodocodeResult, int rCodeId) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCodeId) {
		// 逆地理编码结果
		if ((rCodeId == 0) && (result != null)
				&& (result.getRegeocodeAddress() != null)
				&& (result.getRegeocodeAddress().getFormatAddress() != null)) {
			// 解析result获取地址信息
			try {
				RegeocodeAddress regeocodeAddress = result
						.getRegeocodeAddress();
				StreetNumber streetNumber = regeocodeAddress.getStreetNumber();
				regeocodeAddress.getTownship();
				streetNumber.getStreet();
				String addr = regeocodeAddress.getFormatAddress();

				SharedPreferences sharedPreferences = indext_context
						.getSharedPreferences("location_title",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor sharedEditor = sharedPreferences
						.edit();
				sharedEditor.putString("location_lat",
						String.valueOf(locationInfoMap.get("lat")));
				sharedEditor.putString("location_lng",
						String.valueOf(locationInfoMap.get("lng")));
				sharedEditor.putString("location_privince",
						locationInfoMap.get("province"));
				sharedEditor.putString("location_city",
						locationInfoMap.get("city"));
				sharedEditor.putString("location_city_id",
						String.valueOf(cityId));
				sharedEditor.putString("location_district",
						locationInfoMap.get("district"));
				sharedEditor.putString("location_district_id",
						String.valueOf(boroughId));
				sharedEditor.putString("location_street",
						locationInfoMap.get("street"));
				sharedEditor.putString("location_address", addr);
				sharedEditor.commit();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/***************** 监听函数 *****************/

	// 签到
	private View.OnClickListener society_index_qiandao_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isClick) {
				isClick = false;
				if (isSignMap != null && isSignMap.containsKey("isSign")
						&& "true".equals(isSignMap.get("isSign"))) {// 已签到
					Intent intent = new Intent(indext_context,
							MemberCheckInActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("result", "signNo");
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);

					isClick = true;
				} else {// 未签到
					if (CommonConstant.HOUSING_INFO != null
							&& !StringUtil.isNull(CommonConstant.MEMBER_INFO
									.getHoursing())
							&& (CommonConstant.MEMBER_INFO.getHoursingId() != null)) {
						if (locationInfoMap != null
								&& locationInfoMap.containsKey("lat")
								&& !StringUtil.isNull(locationInfoMap
										.get("lat"))
								&& !StringUtil.isNull(locationInfoMap
										.get("lng"))) {
							if (CommonConstant.HOUSING_INFO.getCityName() != null
									&& CommonConstant.HOUSING_INFO
											.getCityName().equals(
													locationInfoMap.get("city"))) {
								Thread thread = new Thread(
										new GetRegistrationRunnable());
								thread.start();
							} else {
								Intent intent = new Intent(indext_context,
										MemberCheckInActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("result", "otherNo");
								intent.putExtras(bundle);
								startActivity(intent);
								overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
								isClick = true;
							}
						} else {
							Log.w("LOCATION.定位：",
									"societyIndexActivity get location result is fail");
							ToastUtil.showToast(indext_context,
									"还没有确定您的位置哦！", Toast.LENGTH_SHORT);
							isClick = true;
						}
					} else {
						Log.w("HOUSING_INFO.入住：",
								"CommonConstant.HOUSING_INFO is null");
						ToastUtil.showToast(indext_context,
								"您还没有入住小区，不能签到！", Toast.LENGTH_SHORT);
						isClick = true;
					}
				}
			}
		}
	};

	// 跳转至天气预告
	private View.OnClickListener index_into_weather_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(indext_context,
					SocietyWeatherForecastActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.index_to_weather_in, R.anim.index_to_weather_out);
		}
	};

	// 跳转到登录页面
	private View.OnClickListener index_tologin_li_listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			ActivityUtil.showLoginActivity(indext_context);
		}
	};

	// 当前超市配送
	private View.OnTouchListener mendian_listener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				index_other_service_chaoshipeisong_img
						.setBackgroundResource(R.drawable.index_chaoshipeisong_down);// 按下
			}
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				index_other_service_chaoshipeisong_img
						.setBackgroundResource(R.drawable.index_chaoshipeisong_up);// 移动
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				index_other_service_chaoshipeisong_img
						.setBackgroundResource(R.drawable.index_chaoshipeisong_up);// 抬起

				Intent intent = new Intent(indext_context, SocietyBussinessNewListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("cityId",switchCityId);
				bundle.putString("shopType", "mendian");
				bundle.putBoolean("chooseIsHome", chooseIsHome);
				intent.putExtras(bundle);
				startActivity(intent);

			}
			return true;
		}
	};

	// 订餐外卖
	private View.OnTouchListener canyin_listener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				index_other_service_dingcanwaimai_img
						.setBackgroundResource(R.drawable.index_dingcanwaimai_down);// 按下
			}
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				index_other_service_dingcanwaimai_img
						.setBackgroundResource(R.drawable.index_dingcanwaimai_up);// 移动
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				index_other_service_dingcanwaimai_img
						.setBackgroundResource(R.drawable.index_dingcanwaimai_up);// 抬起

				Intent intent = new Intent(indext_context, SocietyBussinessNewListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("cityId",switchCityId);
				bundle.putString("shopType", "canyin");
				bundle.putBoolean("chooseIsHome", chooseIsHome);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			return true;
		}
	};

	// 企业联盟
	private View.OnTouchListener qiyelianmeng_listener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				index_other_service_qiyelianmeng_img
						.setBackgroundResource(R.drawable.index_qiyelianmeng_down);// 按下
			}
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				index_other_service_qiyelianmeng_img
						.setBackgroundResource(R.drawable.index_qiyelianmeng_up);// 移动
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				index_other_service_qiyelianmeng_img
						.setBackgroundResource(R.drawable.index_qiyelianmeng_up);// 抬起

				Intent intent = new Intent();
				intent.setClass(indext_context,
						SocietyEnterpriseBusinessListActivity.class);
				startActivity(intent);
			}
			return true;
		}
	};

	// 圈圈
	private View.OnTouchListener society_index_quanquan_listener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				index_other_service_quanquan_img
						.setBackgroundResource(R.drawable.index_quanquan_down);// 按下
			}
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				index_other_service_quanquan_img
						.setBackgroundResource(R.drawable.index_quanquan_up);// 移动
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				index_other_service_quanquan_img
						.setBackgroundResource(R.drawable.index_quanquan_up);// 抬起
				ActivityUtil.showSocietyCircleListActivity(indext_context);// 社区圈圈
			}
			return true;
		}
	};

	// 幸运抽奖
	private View.OnTouchListener member_datum_show_prize_listener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				index_other_service_choujiang_img
						.setBackgroundResource(R.drawable.index_xingyunchoujiang_down);// 按下
			}
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				index_other_service_choujiang_img
						.setBackgroundResource(R.drawable.index_xingyunchoujiang_up);// 移动
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				index_other_service_choujiang_img
						.setBackgroundResource(R.drawable.index_xingyunchoujiang_up);// 抬起
				if (isLogin) {
					ActivityUtil.showSocietyLotteryListActivity(indext_context);
				} else {
					ToastUtil.showToast(indext_context, "您还没有登录哦，赶紧去登录吧！",
							Toast.LENGTH_SHORT);
				}
			}
			return true;
		}
	};

	// 便民服务
	private View.OnTouchListener index_other_service_bianminfuwu_rl_listener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				index_other_service_bianminfuwu_img
						.setBackgroundResource(R.drawable.index_bianminfuwu_down);// 按下
			}
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				index_other_service_bianminfuwu_img
						.setBackgroundResource(R.drawable.index_bianminfuwu_up);// 移动
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				index_other_service_bianminfuwu_img
						.setBackgroundResource(R.drawable.index_bianminfuwu_up);// 抬起

				Intent intent = null;
				intent = new Intent(indext_context,	SocietyConveniencePeopleListPopActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("cityId",switchCityId);
				bundle.putBoolean("chooseIsHome", chooseIsHome);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			return true;
		}

	};

	// 我的小区
	private View.OnTouchListener index_other_service_wodexiaoqu_li_listener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				index_other_service_wodexiaoqu_img
						.setBackgroundResource(R.drawable.index_wodexiaoqu_down);// 按下
			}
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				index_other_service_wodexiaoqu_img
						.setBackgroundResource(R.drawable.index_wodexiaoqu_up);// 移动
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				index_other_service_wodexiaoqu_img
						.setBackgroundResource(R.drawable.index_wodexiaoqu_up);// 抬起

				Intent intent = new Intent(indext_context,
						MemberHousingActivity.class);
				startActivity(intent);
			}
			return true;
		}
	};

	// 更多
	private View.OnTouchListener index_other_service_more_li_listener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				index_other_service_more_img
						.setBackgroundResource(R.drawable.index_gengduo_down);// 按下
			}
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				index_other_service_more_img
						.setBackgroundResource(R.drawable.index_gengduo_up);// 移动
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				index_other_service_more_img
						.setBackgroundResource(R.drawable.index_gengduo_up);// 抬起

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(indext_context, SocietyServiceActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				bundle.putBoolean("chooseIsHome", chooseIsHome);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			return true;
		}
	};

	// 查商品
	private View.OnClickListener index_findgood_li_click = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Intent intent = new Intent(indext_context,
					GoodsSearchActivity.class);
			startActivity(intent);
		}
	};

	// 找商家
	private View.OnClickListener index_findshop_li_click = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Intent intent = new Intent(indext_context,
					SocietyFindBusinessActivity.class);
			intent.putExtra("activityFrom", "index");
			startActivity(intent);
		}
	};

	// 聊天
	private View.OnClickListener index_im_chat_click = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (isLogin && isLoggedIn()) {
				Intent intent = new Intent(SocietyIndexActivity.this,
						TalkmainActivity.class);
				intent.putExtra("fromactivity", "SocietyIndexActivity");
				startActivity(intent);
			} else {
				ActivityUtil.showLoginActivity(indext_context);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);

			}
		}
	};

	// 点击选择小区进入小区选择模块
	private View.OnClickListener society_index_housing_name_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(indext_context,
					SocietyCheckSelectHousingActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("backType", "optional");
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	// 切换城市
	private View.OnClickListener index_switch_city_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!society_index_city_tv.getText().toString().equals("切换城市")
					&& !society_index_city_tv2.getText().toString()
							.equals("切换城市")) {
				// 显示当前城市的区域选择
				showDistrictDilaog();

			} else {
				Intent intent = new Intent(indext_context,
						SocietySwitchCityActivity.class);
				startActivityForResult(intent, 301);
			}
		}
	};

	private View.OnClickListener start_location_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startGetLocation();
		}
	};

	// 中部广告点击
	private View.OnClickListener centerIndexAdvsOnclick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Integer position = Integer.parseInt(String.valueOf(view.getTag()));
			IndexAdv centenerIndexAdv = centerIndexAdvList.get(position);
			if (centenerIndexAdv != null
					&& !StringUtil.isNull(centenerIndexAdv.getState())
					&& "tobegin".equals(centenerIndexAdv.getState())) {
				ToastUtil.showToast(indext_context, "活动即将开始，敬请期待！", Toast.LENGTH_SHORT);
			} else if (centenerIndexAdv != null
					&& !StringUtil.isNull(centenerIndexAdv.getState())
					&& "underway".equals(centenerIndexAdv.getState())) {
				Intent intent = new Intent(indext_context, SocietyBusinessActivityListActivity.class);
				intent.putExtra("cityId", switchCityId);
				startActivity(intent);
			}
		}
	};

	// 底部广告，点击第一项
	private View.OnClickListener index_bottom_adv_img_click1 = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			IndexAdv bottomIndexAdv = (IndexAdv) view.getTag();
			if ("index_bottom_shop".equals(bottomIndexAdv.getAdvLocation())) {// 店铺
				IndexAdv shopIndexAdv = bottomIndexAdv
						.getBottomIndexAdvContentList().get(0);
				SocietyJoin business = new SocietyJoin();
				business.setId(shopIndexAdv.getBusinessId());
				business.setZanType(shopIndexAdv.getZanType());
				business.setZanTypeId(shopIndexAdv.getZanTypeId());
				business.setGrade("extreme");
				ActivityUtil.showBusinessActivity(indext_context, business);
			} else if ("index_bottom_voucher".equals(bottomIndexAdv
					.getAdvLocation())) {

				Integer voucherId = bottomIndexAdv
						.getBottomIndexAdvContentList().get(0).getVoucherId();
				Intent intent = new Intent(indext_context,
						SocietyVoucherDetailActivity.class);
				intent.putExtra("voucherId", voucherId);
				startActivity(intent);
			}
		}
	};

	// 底部广告，点击第二项
	private View.OnClickListener index_bottom_adv_img_click2 = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			IndexAdv bottomIndexAdv = (IndexAdv) view.getTag();
			if ("index_bottom_shop".equals(bottomIndexAdv.getAdvLocation())) {// 店铺

				IndexAdv shopIndexAdv = bottomIndexAdv
						.getBottomIndexAdvContentList().get(1);
				SocietyJoin business = new SocietyJoin();
				business.setId(shopIndexAdv.getBusinessId());
				business.setZanType(shopIndexAdv.getZanType());
				business.setZanTypeId(shopIndexAdv.getZanTypeId());
				business.setGrade("extreme");
				ActivityUtil.showBusinessActivity(indext_context, business);
			} else if ("index_bottom_voucher".equals(bottomIndexAdv
					.getAdvLocation())) {

				Integer voucherId = bottomIndexAdv
						.getBottomIndexAdvContentList().get(1).getVoucherId();
				Intent intent = new Intent(indext_context,
						SocietyVoucherDetailActivity.class);
				intent.putExtra("voucherId", voucherId);
				startActivity(intent);
			}
		}
	};

	// 底部广告，点击第三项
	private View.OnClickListener index_bottom_adv_img_click3 = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			IndexAdv bottomIndexAdv = (IndexAdv) view.getTag();
			if ("index_bottom_shop".equals(bottomIndexAdv.getAdvLocation())) {// 店铺

				IndexAdv shopIndexAdv = bottomIndexAdv
						.getBottomIndexAdvContentList().get(2);
				SocietyJoin business = new SocietyJoin();
				business.setId(shopIndexAdv.getBusinessId());
				business.setZanType(shopIndexAdv.getZanType());
				business.setZanTypeId(shopIndexAdv.getZanTypeId());
				business.setGrade("extreme");
				ActivityUtil.showBusinessActivity(indext_context, business);
			} else if ("index_bottom_voucher".equals(bottomIndexAdv
					.getAdvLocation())) {
				Integer voucherId = bottomIndexAdv
						.getBottomIndexAdvContentList().get(2).getVoucherId();
				Intent intent = new Intent(indext_context,
						SocietyVoucherDetailActivity.class);
				intent.putExtra("voucherId", voucherId);
				startActivity(intent);
			}
		}
	};

	/**************** 点 ******************************/

	// 中部广告翻页时切换指示点
	private class OnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int pos) {
			if (pos < 0 || pos > viewCount - 1 || curSel == pos) {
				return;
			}
			imageViews[curSel].setEnabled(false);
			imageViews[pos].setEnabled(true);
			curSel = pos;
		}
	}

	/***************** 线程定义 *****************/

	private class CheckVersionRunnable implements Runnable {
		@Override
		public void run() {
			String url = FileUtil.getConfigProperty(SocietyIndexActivity.this, "forApkVersion"); // 获得url
			CommonConstant.UPDATE_URL = url;
			if (queryUpdateService == null) {
				queryUpdateService = new VersionQueryServiceImpl();
			}
			int result = queryUpdateService
					.checkVersion(SocietyIndexActivity.this, url);

			// 发送消息,更新系统
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("result", result);
			message.setData(bundle);
			checkVersionHandler.sendMessage(message);
		}
	}

	private class GetIndexAdvThread implements Runnable {
		private Integer cityId;
		private Integer boroughId;

		public GetIndexAdvThread(Integer cityId, Integer boroughId) {
			this.cityId = cityId;
			this.boroughId = boroughId;
		}

		@Override
		public void run() {
			if (queryService == null) {
				queryService = new SocietyIndexQueryServiceImpl();
			}
			if (indexAdv != null) {
				indexAdv = new IndexAdv();
			}
			indexAdv = queryService.queryIndexAdv(indext_context,// 重新赋值
					cityId, boroughId); // 获取广告位
			Message message = new Message();
			Bundle bundle = new Bundle();
			if (!StringUtil.isNull(indexAdv.getRequestState())) {

				if ("success".equals(indexAdv.getRequestState())) {
					if (indexAdv.getTopIndexAdv() != null
							&& !StringUtil.isNull(indexAdv.getTopIndexAdv()
									.getAdvPic())
							&& isChangeIndexTitleImgeUrls2(boroughId, indexAdv
									.getTopIndexAdv().getAdvPic())) {
						if (boroughId != null && boroughId > 0) {
							// 保存图片
							if (sdcardDir == null) {
								sdcardDir = Environment
										.getExternalStorageDirectory();
							}
							bitmap_save_path = sdcardDir.getParent() + "/"
									+ sdcardDir.getName()
									+ "/zan_society/imagecache/";
							DownloadBitmap.saveInputStream(
									DownloadBitmap.getInputStream(
											indext_context, null, indexAdv
													.getTopIndexAdv()
													.getAdvPic()),
									bitmap_save_path + "/indexAdvTitle_"
											+ boroughId + ".png");// 同步保存在本地

						} else {
							if (isChangeIndexTitleImgeUrls(cityId, indexAdv
									.getTopIndexAdv().getAdvPic())) {
								// 保存图片
								if (sdcardDir == null) {
									sdcardDir = Environment
											.getExternalStorageDirectory();
								}
								bitmap_save_path = sdcardDir.getParent() + "/"
										+ sdcardDir.getName()
										+ "/zan_society/imagecache/";
								if (indexAdv.getTopIndexAdv().getAdvPic() != null) {
									DownloadBitmap.saveInputStream(
											DownloadBitmap.getInputStream(
													indext_context, null,
													indexAdv.getTopIndexAdv()
															.getAdvPic()),
											bitmap_save_path + "/indexAdvTitle_"
													+ cityId + ".png");// 同步保存在本地
								}

							}
						}

					}
					bundle.putString("result", "success");
				} else {
					bundle.putString("result", "error");
				}
			}
			bundle.putInt("cityId", cityId);
			if (boroughId != null && boroughId > 0) {
				bundle.putInt("boroughId", boroughId);
			} else {
				bundle.putInt("boroughId", 0);
			}
			message.setData(bundle);
			sendIndexAdvHandler.sendMessage(message);
		}
	}

	// 获取当前位置
	private class GetLocationRunnable implements Runnable {
		@Override
		public void run() {
			locationInfoMap = null;
			for (int i = 0; i < 5; i++) {
				if (locationInfoMap == null || locationInfoMap.size() <= 0) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					break;
				}
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			if (locationInfoMap != null && locationInfoMap.size() > 0) {
				bundle.putString("result", "success");
			} else {
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			getLocationHandler.sendMessage(message);
		}
	}

	// 发送签到
	private class GetRegistrationRunnable implements Runnable {
		@Override
		public void run() {
			if (memberIntegrationQueryService == null) {
				memberIntegrationQueryService = new MemberIntegrationQueryServiceImpl();
			}
			signMap = memberIntegrationQueryService.addSign(indext_context);
			Bundle bundle = new Bundle();
			Message message = new Message();
			if (signMap != null && signMap.size() > 0) {
				bundle.putString("result", "success");
			} else {
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			sendRegistrationHandler.sendMessage(message);
		}
	}

	// 定位监听
	private class LocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				int locType = location.getLocType();
				// 61：GPS定位；65：缓存定位；161：网络定位
				if (locType == 61 || locType == 65 || locType == 161) {
					locationInfoMap = new HashMap<String, String>();
					BigDecimal decimal_lat = new BigDecimal(location.getLatitude());
					BigDecimal decimal_lng = new BigDecimal(location.getLongitude());
					double_lat = decimal_lat.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
					double_lng = decimal_lng.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
					try {
						locationInfoMap.put("lat", String.valueOf(double_lat));
						locationInfoMap.put("lng", String.valueOf(double_lng));
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (!StringUtil.isNull(location.getAddrStr())) {
						locationInfoMap.put("address", location.getAddrStr());
					}
					if (!StringUtil.isNull(location.getCity())) {
						locationInfoMap.put("city", location.getCity());
					}
					if (!StringUtil.isNull(location.getProvince())) {
						locationInfoMap.put("province", location.getProvince());
					}
					if (!StringUtil.isNull(location.getDistrict())) {
						locationInfoMap.put("district", location.getDistrict());
					}
					if (!StringUtil.isNull(location.getStreet())) {
						locationInfoMap.put("street", location.getStreet());
					}
					Thread thread = new Thread(new QueryCityIdThread(
							location.getCity(), location.getProvince(),
							location.getDistrict()));
					thread.start();
				}
			}
		}

		@Override
		public void onReceivePoi(BDLocation location) {
		}
	}

	// 查询城市Id
	private class QueryCityIdThread implements Runnable {
		private String cityName;
		private String provideName;
		private String boroughName;

		public QueryCityIdThread(String cName, String pName, String bName) {
			this.cityName = cName;
			this.provideName = pName;
			this.boroughName = bName;
		}

		@Override
		public void run() {
			if (queryService == null) {
				queryService = new SocietyIndexQueryServiceImpl();
			}
			Message message = QueryCityIdHandler.obtainMessage();
			Map<String, Integer> resultMap = new HashMap<String, Integer>();
			resultMap = queryService.queryCityIdByCityName(
					indext_context, cityName, provideName, boroughName);
			cityId = resultMap.containsKey("cityId") ? resultMap.get("cityId")
					: -1;
			if (switchCityId <= 0) {
				switchCityId = cityId;
				message.what = 1;
			} else {
				message.what = 2;
			}
			QueryCityIdHandler.sendMessage(message);
		}
	}

	// 是否签到
	private class queryIsCheckThread implements Runnable {
		@Override
		public void run() {
			if (integrationQueryService == null) {
				integrationQueryService = new MemberIntegrationQueryServiceImpl();
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			isSignMap = integrationQueryService.queryIsSign(indext_context);
			if (isSignMap != null && isSignMap.size() > 0) {
				bundle.putString("result", "success");
			} else {
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			queryIsCheckHandle.sendMessage(message);
		}
	}

	// 适配器类
	private class CenterIndexAdvAdapter extends PagerAdapter {

		private List<IndexAdv> centerIndexAdvsList;
		private Context context;
		private LayoutInflater inflater;

		public CenterIndexAdvAdapter(Context context,
				List<IndexAdv> centerIndexAdvsList) {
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
			((ViewPager) container).removeView((RelativeLayout) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(
					R.layout.adapter_product_img, null);
			relativeLayout.setTag(position);
			ImageView imageView = (ImageView) relativeLayout
					.findViewById(R.id.product_info_pic_iv);

			LinearLayout linearLayout = (LinearLayout) relativeLayout
					.findViewById(R.id.product_info_pic_li);
			linearLayout.setTag(position);
			linearLayout.setOnClickListener(centerIndexAdvsOnclick);
			String url = ActivityUtil.changeImageUrl(context,
					SocietyIndexActivity.class, centerIndexAdvsList.get(position)
							.getAdvPic());// 解决重复加载在重新赋值
			CommonConstant.downloadImage.addTask(url, imageView);
			CommonConstant.downloadImage
					.doTask(SocietyIndexActivity.class.getName());
			((ViewPager) container).addView(relativeLayout);
			return relativeLayout;
		}
	}

	private class BottomIndexAdvAdapter extends BaseAdapter {

		private List<IndexAdv> bottomIndexAdvList;
		private Context context;
		private LayoutInflater inflater;
		private int imageHeight = 0;

		public BottomIndexAdvAdapter(Context context,
				List<IndexAdv> bottomIndexAdvList, int imageHeight) {
			this.context = context;
			this.bottomIndexAdvList = bottomIndexAdvList;
			this.imageHeight = imageHeight;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			if (bottomIndexAdvList != null && bottomIndexAdvList.size() > 0) {
				return bottomIndexAdvList.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (bottomIndexAdvList != null && bottomIndexAdvList.size() > 0) {
				return bottomIndexAdvList.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.adapter_society_index_bottom_adv, null);

				viewHolder.index_bottom_adv_shop_li = (LinearLayout) convertView
						.findViewById(R.id.index_bottom_adv_shop_li); // 商家推荐
				viewHolder.index_bottom_adv_shop_li_name = (TextView) convertView
						.findViewById(R.id.index_bottom_adv_shop_li_name);
				viewHolder.adapter_recommend_shop_li1 = (LinearLayout) convertView
						.findViewById(R.id.adapter_recommend_shop_li1); // 商家推荐

				// 店铺的属性
				viewHolder.index_bottom_adv_shop_img1 = (ImageView) convertView
						.findViewById(R.id.index_bottom_adv_shop_img1);
				viewHolder.index_bottom_adv_shop_img2 = (ImageView) convertView
						.findViewById(R.id.index_bottom_adv_shop_img2);
				viewHolder.index_bottom_adv_shop_img3 = (ImageView) convertView
						.findViewById(R.id.index_bottom_adv_shop_img3);
				viewHolder.adapter_recommend_shop_ll1 = (LinearLayout) convertView
						.findViewById(R.id.adapter_recommend_shop_ll1);
				viewHolder.adapter_recommend_shop_li2 = (LinearLayout) convertView
						.findViewById(R.id.adapter_recommend_shop_li2);
				viewHolder.adapter_recommend_shop_li3 = (LinearLayout) convertView
						.findViewById(R.id.adapter_recommend_shop_li3);

				// 小票推荐
				viewHolder.index_bottom_adv_voucher_li = (LinearLayout) convertView
						.findViewById(R.id.index_bottom_adv_voucher_li); // 小票位
				viewHolder.index_bottom_adv_voucher_name = (TextView) convertView
						.findViewById(R.id.index_bottom_adv_voucher_name);
				viewHolder.adapter_recommend_voucher_li1 = (LinearLayout) convertView
						.findViewById(R.id.adapter_recommend_voucher_li1);

				// 小票的属性
				viewHolder.index_bottom_adv_voucher_img1 = (ImageView) convertView
						.findViewById(R.id.index_bottom_adv_voucher_img1);
				viewHolder.index_bottom_adv_voucher_img2 = (ImageView) convertView
						.findViewById(R.id.index_bottom_adv_voucher_img2);
				viewHolder.index_bottom_adv_voucher_img3 = (ImageView) convertView
						.findViewById(R.id.index_bottom_adv_voucher_img3);
				viewHolder.adapter_recommend_voucher_img_li1 = (LinearLayout) convertView
						.findViewById(R.id.adapter_recommend_voucher_img_li1);

				viewHolder.adapter_recommend_voucher_img_li2 = (LinearLayout) convertView
						.findViewById(R.id.adapter_recommend_voucher_img_li2);

				viewHolder.adapter_recommend_voucher_img_li3 = (LinearLayout) convertView
						.findViewById(R.id.adapter_recommend_voucher_img_li3);

				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			IndexAdv bottomIndexAdv = bottomIndexAdvList.get(position);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, imageHeight);
			if ("3".equals(bottomIndexAdv.getAdvStyleNum())) {// 商家推荐
				viewHolder.index_bottom_adv_shop_li.setVisibility(View.VISIBLE); // 商家推荐图组件
				viewHolder.index_bottom_adv_shop_li_name.setText(bottomIndexAdv
						.getAdvName()); // 标题
				viewHolder.adapter_recommend_shop_li1.setLayoutParams(params); // 店铺

				String url1 = ActivityUtil.changeImageUrl(context,
						SocietyIndexActivity.class, bottomIndexAdv
								.getBottomIndexAdvContentList().get(0)
								.getBusinessPic());
				CommonConstant.downloadImage.addTask(url1,
						viewHolder.index_bottom_adv_shop_img1);
				CommonConstant.downloadImage
						.doTask(SocietyIndexActivity.class.getName());

				String url2 = ActivityUtil.changeImageUrl(context,
						SocietyIndexActivity.class, bottomIndexAdv
								.getBottomIndexAdvContentList().get(1)
								.getBusinessPic());

				CommonConstant.downloadImage.addTask(url2,
						viewHolder.index_bottom_adv_shop_img2);
				CommonConstant.downloadImage
						.doTask(SocietyIndexActivity.class.getName());
				String url3 = ActivityUtil.changeImageUrl(
						context, SocietyIndexActivity.class, bottomIndexAdv
								.getBottomIndexAdvContentList().get(2)
								.getBusinessPic());
				CommonConstant.downloadImage.addTask(url3,
						viewHolder.index_bottom_adv_shop_img3);

				CommonConstant.downloadImage
						.doTask(SocietyIndexActivity.class.getName());
			} else if ("4".equals(bottomIndexAdv.getAdvStyleNum())) {// 该页面显示小票
				viewHolder.index_bottom_adv_voucher_li.setVisibility(View.VISIBLE); // 在加载小票图标
				viewHolder.index_bottom_adv_voucher_name
						.setText(bottomIndexAdv.getAdvName());
				viewHolder.adapter_recommend_voucher_li1.setLayoutParams(params);// 填充小票

				String url1 = ActivityUtil.changeImageUrl(context,
						SocietyIndexActivity.class, bottomIndexAdv
								.getBottomIndexAdvContentList().get(0)
								.getVoucherImage());
				CommonConstant.downloadImage.addTask(url1,
						viewHolder.index_bottom_adv_voucher_img1);
				CommonConstant.downloadImage
						.doTask(SocietyIndexActivity.class.getName());

				String url2 = ActivityUtil.changeImageUrl(context,
						SocietyIndexActivity.class, bottomIndexAdv
								.getBottomIndexAdvContentList().get(1)
								.getVoucherImage());

				CommonConstant.downloadImage.addTask(url2,
						viewHolder.index_bottom_adv_voucher_img2);
				CommonConstant.downloadImage
						.doTask(SocietyIndexActivity.class.getName());
				String url3 = ActivityUtil.changeImageUrl(context,
						SocietyIndexActivity.class, bottomIndexAdv
								.getBottomIndexAdvContentList().get(2)
								.getVoucherImage());
				CommonConstant.downloadImage.addTask(url3,
						viewHolder.index_bottom_adv_voucher_img3);
				CommonConstant.downloadImage
						.doTask(SocietyIndexActivity.class.getName());
			}

			/** 店铺监听 */
			viewHolder.adapter_recommend_shop_ll1.setTag(bottomIndexAdv);
			viewHolder.adapter_recommend_shop_li2.setTag(bottomIndexAdv);
			viewHolder.adapter_recommend_shop_li3.setTag(bottomIndexAdv);

			viewHolder.adapter_recommend_shop_ll1
					.setOnClickListener(index_bottom_adv_img_click1);
			viewHolder.adapter_recommend_shop_li2
					.setOnClickListener(index_bottom_adv_img_click2);
			viewHolder.adapter_recommend_shop_li3
					.setOnClickListener(index_bottom_adv_img_click3);

			/** 小票监听 */
			viewHolder.adapter_recommend_voucher_img_li1
					.setTag(bottomIndexAdv);
			viewHolder.adapter_recommend_voucher_img_li2
					.setTag(bottomIndexAdv);
			viewHolder.adapter_recommend_voucher_img_li3
					.setTag(bottomIndexAdv);

			viewHolder.adapter_recommend_voucher_img_li1
					.setOnClickListener(index_bottom_adv_img_click1);
			viewHolder.adapter_recommend_voucher_img_li2
					.setOnClickListener(index_bottom_adv_img_click2);
			viewHolder.adapter_recommend_voucher_img_li3
					.setOnClickListener(index_bottom_adv_img_click3);

			return convertView;
		}

		class ViewHolder {
			private LinearLayout index_bottom_adv_shop_li; // 商家推荐图组件
			private TextView index_bottom_adv_shop_li_name;
			private LinearLayout adapter_recommend_shop_li1;
			private LinearLayout adapter_recommend_shop_ll1;
			private LinearLayout adapter_recommend_shop_li2;
			private LinearLayout adapter_recommend_shop_li3;

			// 填充店铺
			private ImageView index_bottom_adv_shop_img1;
			private ImageView index_bottom_adv_shop_img2;
			private ImageView index_bottom_adv_shop_img3;

			private LinearLayout index_bottom_adv_voucher_li; // 小票推荐图组件
			private TextView index_bottom_adv_voucher_name;
			private LinearLayout adapter_recommend_voucher_li1;
			private LinearLayout adapter_recommend_voucher_img_li1;
			private LinearLayout adapter_recommend_voucher_img_li2;
			private LinearLayout adapter_recommend_voucher_img_li3;
			private ImageView index_bottom_adv_voucher_img1;
			private ImageView index_bottom_adv_voucher_img2;
			private ImageView index_bottom_adv_voucher_img3;
		}
	}

	// 服务页面适配器
	private class VisitorPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public VisitorPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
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

	private Handler getLocationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			if (!StringUtil.isNull(result) && "success".equals(result)) {
				initializePageLocation();
			} else {
				ToastUtil.showToast(indext_context,
						"获取您的位置失败，可点击提示重新获取！", Toast.LENGTH_SHORT);
			}

			if (dialog != null) {
				dialog.dismiss();
			}
			if (NoticeUtil.isGPSEnable(indext_context)) {
				// 设置系统定位gps
				NoticeUtil.setGpsHelper(indext_context);
			}

		}
	};
	private Handler QueryCityIdHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (double_lat != null && double_lng != null && double_lat > 0
						&& double_lng > 0) {
					getAddress(double_lat, double_lng);
				}
				setIndexAdvData(switchCityId, null);
				Thread thread = new Thread(new queryboroughIdByCityIdThread(
						switchCityId));
				thread.start();
			} else if (msg.what == 2) {
				if (double_lat != null && double_lng != null && double_lat > 0
						&& double_lng > 0) {
					getAddress(double_lat, double_lng);
				}
			}
		}
	};

	private final Handler queryIsCheckHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			if (!StringUtil.isNull(result) && "success".equals(result)) {
				if ("true".equals(isSignMap.get("isSign"))) {
					society_index_qiandao_bt.setText("已签到");
					CommonConstant.MEMBER_INFO.setIsSign("yes");
				} else {
					society_index_qiandao_bt.setText("签到");
					CommonConstant.MEMBER_INFO.setIsSign("no");
				}
				CommonConstant.MEMBER_INFO.setSignAddTime(DateUtil
						.ToStringTime(1, new Date()));
				MemberXmlUpdateService memberUpdateXmlService = new MemberXmlUpdateServiceImpl(
						SocietyIndexActivity.this);
				memberUpdateXmlService.addMemberToXml(CommonConstant.MEMBER_INFO); // 缓存

			} else {
				// 请求失败
				society_index_qiandao_bt.setText("签到");
				ToastUtil.showToast(indext_context, "签到信息请求失败！",
						Toast.LENGTH_SHORT);
			}
		}
	};

	/**
	 * 向服务器发送签到信息
	 */
	private Handler sendRegistrationHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = msg.getData().getString("result");
			Intent intent = new Intent(indext_context,
					MemberCheckInActivity.class);
			Bundle bundle = new Bundle();
			if (!StringUtil.isNull(result) && "success".equals(result)) {
				if ("success".equals(signMap.get("result"))) {// 签到成功
					if (isSignMap != null) {
						isSignMap.put("isSign", "true");
					}
					society_index_qiandao_bt.setText("已签到");

					bundle.putString("result", "yes");
					intent.putExtras(bundle);
					CommonConstant.MEMBER_INFO.setIsSign("yes");
					CommonConstant.MEMBER_INFO.setBalance(Integer
							.valueOf(signMap.get("balancesNum")));
					CommonConstant.MEMBER_INFO.setSignNum(signMap
							.get("signNum"));

				} else if ("signBefore".equals(signMap.get("result"))) {// 重复签到

					if (isSignMap != null) {
						isSignMap.put("isSign", "true");
					}
					bundle.putString("result", "signNo");
					intent.putExtras(bundle);
					CommonConstant.MEMBER_INFO.setIsSign("yes");
				} else if ("error".equals(signMap.get("result"))) {// 签到失败
					if (isSignMap != null) {
						isSignMap.put("isSign", "false");
					}
					bundle.putString("result", "no");
					intent.putExtras(bundle);
					CommonConstant.MEMBER_INFO.setIsSign("no");
				}
				CommonConstant.MEMBER_INFO.setSignAddTime(DateUtil
						.ToStringTime(1, new Date()));
				MemberXmlUpdateService memberUpdateXmlService = new MemberXmlUpdateServiceImpl(
						SocietyIndexActivity.this);
				memberUpdateXmlService.addMemberToXml(CommonConstant.MEMBER_INFO); // 缓存
			} else {// 请求失败

				if (isSignMap != null) {
					isSignMap.put("isSign", "false");
				}
				bundle.putString("result", "no");
				intent.putExtras(bundle);
			}

			// 跳转签到页面
			startActivity(intent);
			isClick = true;

		}
	};

	private Handler checkVersionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int result = msg.getData().getInt("result");
			if (result != 0) {
				UpdateUtil updateUtil = new UpdateUtil(SocietyIndexActivity.this);
				updateUtil.checkUpdateInfo(result, "IndexActivity");
			}
		}
	};

	private Handler sendIndexAdvHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			String result = msg.getData().getString("result");
			Integer cityId = msg.getData().getInt("cityId");
			Integer boroughId = msg.getData().getInt("boroughId");
			if (boroughId == 0) {
				boroughId = null;
			}
			if (!StringUtil.isNull(result)) {
				if ("success".equals(result)) {
					initView(cityId, boroughId);
					// 将indexAdv对象写入缓存
					CacheObjectUtil.getInstance(indext_context).saveObject(
							indexAdv, cache_name);
				} else {
					initView(cityId, boroughId);
				}
			}
		}

	};

	private boolean isClick = true;

	// 判断城市的标题广告图片是否变化
	private boolean isChangeIndexTitleImgeUrls(Integer cityId, String imagePath) {
		boolean result = false;

		// 首页头部大图
		String indexTitleAdvPath = "index_adv_title_intent_" + cityId;

		String indexAdvTitle = indext_context.getSharedPreferences(
				indexTitleAdvPath, Context.MODE_PRIVATE).getString(
				"index_adv_title_intent_path", "");
		if (!StringUtil.isNull(indexAdvTitle)) {
			if (!indexAdvTitle.equals(imagePath)) {
				result = true;
			}
		} else {
			result = true;
		}
		return result;
	}

	// 判断区的标题广告图片是否变化
	private boolean isChangeIndexTitleImgeUrls2(Integer boroughId,
			String imagePath) {
		boolean result = false;

		// 首页头部大图
		String indexTitleAdvPath = "index_adv_title_intent_" + boroughId;
		String indexAdvTitle = indext_context.getSharedPreferences(
				indexTitleAdvPath, Context.MODE_PRIVATE).getString(
				"index_adv_title_intent_path", "");
		if (!StringUtil.isNull(indexAdvTitle)) {
			if (!indexAdvTitle.equals(imagePath)) {
				result = true;

			}

		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 更新未读消息条目
	 */
	public void updateUnreadLabel() {
		if (isLogin) {
			int count = EMChatManager.getInstance().getUnreadMsgsCount();
			if (count > 0) {
				unreadLabel.setText(String.valueOf(count));
				unreadLabel.setVisibility(View.VISIBLE);
			} else {
				unreadLabel.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 刷新未读消息数
	 */
	private void refreshunreadLabel() {
		runOnUiThread(new Runnable() {
			public void run() {
				updateUnreadLabel();
			}
		});
	}

	/**
	 * MyConnectionListener 连接监听listener
	 * 
	 */
	private class MyConnectionListener implements ConnectionListener {

		@Override
		public void onConnecting(String arg0) {

		}

		@Override
		public void onConnected() {
			refreshunreadLabel();
		}

		@Override
		public void onReConnecting() {

		}

		@Override
		public void onReConnected() {

		}

		@Override
		public void onDisConnected(String errorString) {
			if (errorString != null && errorString.contains("conflict")) {
				showConflictDialog();
			}
		}

	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (getIntent().getBooleanExtra("conflict", false)
				&& !isConflictDialogShow) {
			showConflictDialog();
		}
	}

	/**
	 * 下线弹框
	 */
	private void showConflictDialog() {

		isConflictDialogShow = true;
		logout();
		if (!this.isFinishing()) {
			try {
				if (conflictBuilder == null)
					conflictBuilder = new android.app.AlertDialog.Builder(this);
				conflictBuilder.setTitle("下线通知");
				conflictBuilder.setMessage(R.string.connect_conflict);
				conflictBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								conflictBuilder = null;
								startActivity(new Intent(
										SocietyIndexActivity.this,
										LoginNewActivity.class));
							}
						});
				conflictBuilder.setCancelable(false);
				conflictBuilder.create().show();
				isConflict = true;
			} catch (Exception e) {
			}

		}
	}

	/**
	 * 退出登录
	 */
	private void logout() {
		Thread thread = new Thread(new MemberExit());
		thread.start();
		EMChatManager.getInstance().logout();
	}

	private class MemberExit implements Runnable {

		@Override
		public void run() {
			// 通知服务器退出登录
			MemberUpdateService memberUpdateService = new MemberUpdateServiceImpl();
			boolean result = memberUpdateService.loginOut(
					SocietyIndexActivity.this,
					CommonConstant.MEMBER_INFO.getMemId());
			// 更新本地缓存
			MemberXmlUpdateService memberXmlUpdateService = new MemberXmlUpdateServiceImpl(
					SocietyIndexActivity.this);
			if (CommonConstant.MEMBER_INFO != null) {
				CommonConstant.MEMBER_INFO.setLogState("logout");
				memberXmlUpdateService
						.updateMemberXml(CommonConstant.MEMBER_INFO);
			}

			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putBoolean("result", result);
			message.setData(bundle);
			memberExitHandler.sendMessage(message);
		}
	}

	private Handler memberExitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			boolean result = msg.getData().getBoolean("result");
			if (result) {
				// 清空通知消息
				NoticeUtil.emptyNotificationMessage(SocietyIndexActivity.this);
				// 置空用户缓存背景信息
				CommonConstant.bitmap_bg = null;
				// 置空用户登录信息
				CommonConstant.MEMBER_INFO = null;

				// 清除腾讯登录对象信息
				if (!StringUtil.isNull(CommonConstant.QQ_OPEN_ID)
						|| !StringUtil.isNull(CommonConstant.QQ_ACCESS_TOKEN)) {
					CommonConstant.QQ_OPEN_ID = null;
					CommonConstant.QQ_ACCESS_TOKEN = null;
				}
				// 清除新浪登录对象信息
				if (!StringUtil.isNull(CommonConstant.SINA_ACCESSTOKEN)) {
					CommonConstant.SINA_ACCESSTOKEN = null;
				}

				// 清除会员购物车信息
				CommonConstant.SHOPCAR_LIST = null;
				// 清除已加入社区信息
				CommonConstant.SOCIETY_INFO = null;

				// 清除已入住小区信息
				CommonConstant.HOUSING_INFO = null;

			} else {
				ToastUtil.showToast(SocietyIndexActivity.this, "注销失败",
						Toast.LENGTH_SHORT);
			}
		}
	};

	public boolean isLoggedIn() {
		return EMChat.getInstance().isLoggedIn();
	}

	private class queryboroughIdByCityIdThread implements Runnable {
		private Integer switchCityIdenborough;

		public queryboroughIdByCityIdThread(Integer switchCityId) {
			this.switchCityIdenborough = switchCityId;
		}

		@Override
		public void run() {
			if (queryService == null) {
				queryService = new SocietyIndexQueryServiceImpl();
			}
			hashMapAll = queryService.queryboroughIdByCityId(
					indext_context, switchCityIdenborough);
			Message message = new Message();
			Bundle bundle = new Bundle();
			if (hashMapAll != null) {
				bundle.putString("result", "success");
				bundle.putInt("switchCityIdenborough", switchCityIdenborough);
			} else {
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			queryboroughIdByCityIdHandle.sendMessage(message);
		}
	}

	private final Handler queryboroughIdByCityIdHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			Integer switchCityIdenborough = msg.getData().getInt(
					"switchCityIdenborough");
			if (!StringUtil.isNull(result) && "success".equals(result)) {

				try {
					boroughListAll = hashMapAll.get("boroughList");

					CommonConstant.boroughlistAll = new ArrayList<Borough>();
					for (int i = 0; i < boroughListAll.size(); i++) {

						CommonConstant.boroughlistAll.add(boroughListAll.get(i));

					}

				} catch (Exception e) {
					Log.i("SocietyIndexActivity",
							"CommonConstant.boroughlistAll is null");
				}

				selectItem = -1;
				setIndexAdvData(switchCityIdenborough, null);

			}
		}
	};

	/**
	 * 切换城市弹框内容
	 */
	private void showDistrictDilaog() {

		if (CommonConstant.boroughlistAll != null) {

			// 获取当前区域;有些城市没有区域
			createDialog(indext_context);

			boroughAdapter = new ChooseCityAdapter(indext_context,
					CommonConstant.boroughlistAll);
			gridview.setAdapter(boroughAdapter);
		} else {

			SharedPreferences preferences = indext_context.getSharedPreferences("switch_title",
					Context.MODE_PRIVATE);
			Integer switchCityId = Integer.parseInt(String
							.valueOf((!StringUtil.isNull(preferences.getString(
									"switch_city_id", "")) ? preferences.getString(
									"switch_city_id", "") : "-1")));

			if (switchCityId != null && switchCityId > 0) {

				Thread thread = new Thread(new queryboroughIdByCityIdThread(
						switchCityId));
				thread.start();
			}
		}
		showPop();
	}

	/**
	 * 获取popuwindow宽高
	 */
	private void getPopupWh() {
		// 获取屏幕宽高
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		popupHeight = display.getHeight();
		popupWidth = (int) (display.getWidth() * 0.8);// 宽度为屏幕的0.8

	}

	/**
	 * 显示popuwindow
	 */
	private void showPop() {

		boroughAdapter.notifyDataSetChanged();

		setListViewHeightBasedOnChildren(indext_context, gridview);// 根据子项的多少设置GridView的高度
		mPopupWindow.update();
		sanjiao.setVisibility(View.VISIBLE);
		sanjiao2.setVisibility(View.VISIBLE);

		mPopupWindow.showAtLocation(society_index_city_ll, Gravity.FILL, 0, 0);
	}

	/**
	 * 创建popuwindow
	 * 
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public void createDialog(final Context context) {
		if (mPopupWindow == null) {
			mPopupView = getLayoutInflater().inflate(
					R.layout.activity_index_borough_pop, null);
			mPopupView.setPadding(ActivityUtil.dip2px(context, 10), ActivityUtil.dip2px(context, 70),
					ActivityUtil.dip2px(context, 10), ActivityUtil.dip2px(context, 10));
			// 获取布局组件
			gridview = (GridView) mPopupView.findViewById(R.id.avtivity_index_borough_gridview);
			popviewall = (RelativeLayout) mPopupView.findViewById(R.id.activity_index_borough_pop_all);
			rlall = (RelativeLayout) mPopupView.findViewById(R.id.activity_index_borough_pop_rlall);
			tvwhere = (TextView) mPopupView.findViewById(R.id.activity_index_borough_pop_where);
			tvchange = (TextView) mPopupView.findViewById(R.id.activity_index_borough_pop_change);
			sanjiao = (LinearLayout) mPopupView.findViewById(R.id.society_bussiness_sanjiao_li);
			sanjiao2 = (ImageView) mPopupView.findViewById(R.id.society_bussiness_sanjiao2);
			// 初始化PopupWindow
			mPopupWindow = new PopupWindow(mPopupView, LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);

			mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.public_half_black));
			// 切换全城监听
			rlall.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(indext_context,
							SocietySwitchCityActivity.class);
					startActivityForResult(intent, 301);
					mPopupView.startAnimation(animation_after);
					mPopupWindow.dismiss();
				}
			});
			// 设置监听
			popviewall.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (mPopupWindow.isShowing()) {
						mPopupView.startAnimation(animation_after);
						mPopupWindow.dismiss();
					}
				}
			});
		}
		// 显示动画并设置当前城市
		mPopupView.startAnimation(animation_before);
		tvwhere.setText(switchName);
	}

	/**
	 * 用于自定义gridview的高度
	 * 
	 * @param context
	 *            上下文
	 * @param gv
	 *            gridview组件
	 */
	public void setListViewHeightBasedOnChildren(Context context, GridView gv) {
		// 获取GridView对应的Adapter
		ListAdapter listAdapter = gv.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int col = 3;
		for (int i = 0; i < listAdapter.getCount(); i += col) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, gv);
			listItem.measure(0, 0);
			// 计算子项的高度
			totalHeight += listItem.getMeasuredHeight();
		}
		// 获取gridview的属性
		ViewGroup.LayoutParams params = gv.getLayoutParams();
		// 超过280dp时限定高度
		if (totalHeight <= ActivityUtil.dip2px(context, 280)) {
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			params.height = ActivityUtil.dip2px(context, 280);

		}

		gv.setLayoutParams(params);
	}

	/**
	 * 全城区域选择适配器
	 * 
	 */
	public class ChooseCityAdapter extends BaseAdapter {
		private List<Borough> boroughList; // 区域集合
		private LayoutInflater inflater;

		public ChooseCityAdapter(Context context, List<Borough> boroughList) {
			this.inflater = LayoutInflater.from(context);
			this.boroughList = boroughList;
		}

		@Override
		public int getCount() {

			if (boroughList != null) {
				return boroughList.size() + 1;
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (position > 0) {
				return boroughList.get(position - 1);
			}
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// 增加不同的布局内容
		@Override
		public int getItemViewType(int position) {

			return position == 0 ? 0 : 1;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = new ViewHolder();
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.activity_index_borough_pop_item, null);
				viewHolder.button = (Button) convertView
						.findViewById(R.id.activity_index_borough_pop_item_button);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (position == selectItem) {
				viewHolder.button
						.setBackgroundResource(R.drawable.button_solid_all_blue);
				viewHolder.button.setTextColor(Color.parseColor("#37c0f1"));
			} else {
				viewHolder.button
						.setBackgroundResource(R.drawable.button_solid_all);
				viewHolder.button.setTextColor(Color.parseColor("#aaaaaa"));
			}
			final int index = position;
			if (getItemViewType(position) == 0) {// 第一个是全城
				viewHolder.button.setText("全城");
				viewHolder.button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						selectItem = index;
						SharedPreferences preferencesclick = indext_context.getSharedPreferences("switch_title",
										Context.MODE_PRIVATE);
						String switch_city = preferencesclick.getString("switch_city_name","");
						switchCityIdclick = Integer.parseInt(String.valueOf((!StringUtil.isNull(preferencesclick.getString("switch_city_id", ""))?preferencesclick
												.getString("switch_city_id", ""): "-1")));
						switchCityId = switchCityIdclick;
						SharedPreferences sharedPreferences1 = indext_context
								.getSharedPreferences("get_choose_borough",
										Context.MODE_PRIVATE);
						SharedPreferences.Editor editor1 = sharedPreferences1
								.edit();
						editor1.putString(
								"get_choose_boroughid_select",
								"");
						editor1.putString(
								"get_choose_boroughname_select",
								"");
						editor1.putString(
								"get_choose_boroughsign_select",
								"");
						editor1.commit();

						switchName = switch_city;

						society_index_city_tv.setText(switch_city);
						society_index_city_tv2.setText(switch_city);

						setWeatherImage(false, null); // 手动选择不加载天气

						mPopupView.startAnimation(animation_after);
						mPopupWindow.dismiss();

						setIndexAdvData(switchCityIdclick, null);
						boroughAdapter.notifyDataSetInvalidated();
					}
				});

			} else {// 排除第一个其对应区域
				final Borough borough = boroughList.get(position - 1);
				if (boroughList.get(position - 1).getBorougName().toString()
						.length() > 4) {
					String one = boroughList.get(position - 1).getBorougName()
							.toString()
							.substring(0, 3);
					String two = "...";
					String result = one + two;
					viewHolder.button.setText(result);
				} else {
					viewHolder.button.setText(boroughList.get(position - 1)
							.getBorougName());
				}

				viewHolder.button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						selectItem = index;
						society_index_city_tv.setText(borough.getBorougName());
						society_index_city_tv2.setText(borough.getBorougName());

						SharedPreferences sharedPreferences1 = indext_context
								.getSharedPreferences("get_choose_borough",
										Context.MODE_PRIVATE);
						SharedPreferences.Editor editor1 = sharedPreferences1
								.edit();
						editor1.putString("get_choose_boroughid_select",
								String.valueOf(borough.getBoroughId()));
						editor1.putString("get_choose_boroughname_select",
								borough.getBorougName());
						editor1.putString("get_choose_boroughsign_select",
								borough.getBoroughSign());
						editor1.commit();

						mPopupView.startAnimation(animation_after);
						mPopupWindow.dismiss();

						setIndexAdvData(switchCityId,
								borough.getBoroughId());
						boroughAdapter.notifyDataSetInvalidated();
					}
				});
			}
			return convertView;
		}

		class ViewHolder {

			private Button button;

		}
	}
}
