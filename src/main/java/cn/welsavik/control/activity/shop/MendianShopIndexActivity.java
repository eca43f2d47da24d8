/*
 * Drives a shop home screen. onCreate binds views and listeners, reads two shop ids from the
 * launching intent, and calls loadView. loadView starts five worker threads in parallel: shop
 * index with products, business base info, offers, latest comment, and collection state. Each
 * worker stores its result in a field and posts a Message, with a "result" string or a what code,
 * to its own Handler. The handler then updates views on the main thread. Four loading flags are
 * set before each load starts and cleared by the matching handler. stopLoading hides the loading
 * view only after all four are false. A successful base-info load triggers a second thread that
 * fetches ad bitmaps, which then feed the ad view.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.control.activity.MipcaActivityCapture;
import cn.welsavik.control.activity.SocietyCommentAddActivity;
import cn.welsavik.control.activity.societyContent.SocietyDoingsFavorableInfoActivity;
import cn.welsavik.control.view.AdvertView;
import cn.welsavik.control.view.ElasticScrollView;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.control.view.RoundImageView;
import cn.welsavik.pojo.FavorableMerchant;
import cn.welsavik.pojo.MenDianShop;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.Product;
import cn.welsavik.pojo.SocietyComment;
import cn.welsavik.pojo.SocietyJoin;
import cn.welsavik.pojo.SocietyJoinAdv;
import cn.welsavik.pojo.SocietyJoinCollection;
import cn.welsavik.service.FavorableMerchantService;
import cn.welsavik.service.MemberCollectQueryService;
import cn.welsavik.service.ShopIndexService;
import cn.welsavik.service.SocietyBussinessQueryService;
import cn.welsavik.service.impl.FavorableMerchantServiceImpl;
import cn.welsavik.service.impl.MemberCollectQueryServiceImpl;
import cn.welsavik.service.impl.ShopIndexServiceImpl;
import cn.welsavik.service.impl.SocietyBussinessQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.DateUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.LocalConstantUtil;
import cn.welsavik.util.LocationUtil;
import cn.welsavik.util.ShareUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Fields in this class are written by worker threads and read by the handlers and click listeners
 * on the main thread. Most views stay null until registerView has run in onCreate.
 */
public class MendianShopIndexActivity extends BaseActivity {

	/**
	 * Rebuilt each time the share entry is tapped. The submit, close and SMS paths dismiss it, and
	 * it is also passed to ShareUtil.
	 */
	private Dialog dialog;
	/**
	 * Set to this in onCreate. Listeners, adapters and worker-thread service calls all use it as
	 * their Context.
	 */
	private Context context;
	// 店铺ID
	private Integer shopId;
	/**
	 * Used for the shop index query and the product scanner bundle. shopId is used for comments,
	 * base info, offers and collection. Both come from getIntentValue.
	 */
	private Integer zanShopId;

	private LinearLayout index_ad_lc_ll;
	private RelativeLayout index_ad_layout, mendian_index_offer_center,
			mendian_index_offer_center_rl1, mendian_index_offer_center_rl2,
			mendian_index_goods_type_btn, mendian_index_scangoods,
			mendian_index_shop_map_rl, mendian_index_shop_activity_rl;
	private ImageView index_ad_iv1, index_ad_iv2, mendian_index_shop_time,
			mendian_index_shop_deliveryBase,
			mendian_index_offer_center_icon,
			mendian_index_offer_center_icon2;
	private RoundImageView mendian_index_shop_logo;
	private LinearLayout title_left_ll, title_right_ll, mendian_index_callphone,
			mendian_index_share, mendian_index_collection_business,
			mendian_index_shop_tuijian_li;
	private FrameLayout index_ad_fl;
	private ListView mendian_index_shop_tuijian_listview;
	private TextView titleText, commentNumTv, commentTimeTv, commentContentTv,
			commentNameTv, commentNoHasTv, mendian_index_shop_name,
			mendian_index_shop_addr, mendian_index_shop_distance,
			mendian_index_shop_time_tv, mendian_index_shop_time_tv1,
			mendian_index_shop_deliveryBase_tv,
			mendian_index_shop_deliveryBase_tv1,
			mendian_index_offer_center_name, mendian_offer_tv2, 
			mendian_index_offer_center_name2,
			mendian_index_offer_center_time, mendian_index_offer_center_time2,
			mendian_index_collection_business_tv,
			mendian_index_shop_tuijian_noresult;
	private Button title_right_btn, commentTimeOutBtn;
	private PopupWindow mPopupWindow;
	/**
	 * The three comment states share one area. commentHas, commentNoHas and commentTimeOut are
	 * switched so only one is visible at a time.
	 */
	private View commentTimeOut, commentHas, commentNoHas, commentInfoView,popupView,
			commentView, commentNumView;
	private ProgressDialog progressDialog = null;
	/**
	 * Created and attached once by setOrUpdateAdaper; later data does not replace it.
	 */
	private IndexGoodsListAdapter indexGoodsListAdapter;

	// 是否正在加载首页
	private boolean isLoadingIndex;
	// 商家信息
	private MenDianShop menDianShop;
	// 点评级别
	private ImageView[] commentStartArrayIv = new ImageView[5];
	private LoadStateView loadStateView;
	private ElasticScrollView elasticScrollView;
	private SocietyComment societyComment;
	/**
	 * Each flag is set true by its start method just before the thread starts, and set false at
	 * the top of the matching handler, so stopLoading can tell when every load has reported.
	 */
	private boolean isLoadingComment, isLoadingBaseBusiness,isLoadingOffer;
	/**
	 * Number of ad bitmaps. It is 1 for the default image, otherwise the ad list size, and is
	 * handed to AdvertView.
	 */
	private int count;
	/**
	 * Filled by the base-info worker. It stays null until that thread finishes, so listeners check
	 * it before use. downloadAdvertise replaces a null value with an empty SocietyJoin.
	 */
	private SocietyJoin societyBussiness;
	/**
	 * One bitmap per ad slot. Entries can be null until initAdvView substitutes the default
	 * resource. They are recycled in onDestroy.
	 */
	private Bitmap[] bitmaps;
	/**
	 * Returned by the add-collection service or by the collection query. The cancel request sends
	 * it, and the toggle listener only cancels when it is non-null.
	 */
	private Integer collectionId;
	private SocietyBussinessQueryService busQueryService;
	// 商家收藏信息对象
	private SocietyJoinCollection bussinessCollection;
	// 所有商品的集合
	private List<Product> productList;
	/**
	 * isLogin holds the login state seen by the last startQueryIsCollectedThread call. onRestart
	 * uses it to decide whether to query again.
	 */
	private boolean isCollected = false, isLogin;
	private MemberCollectQueryService collectionService;
	// 加载首页数据
	private ShopIndexService shopIndexService;

	// 添加评论请求码
	public static final int REQUEST_CODE_SHOP_COMMENT = 1;

	/**
	 * Reset to page 1 by every offer query; only that first page is ever requested.
	 */
	private Integer currentPage = 1;
	private Integer totalPage = 0;
	private PageBean pageBean = null;
	/**
	 * The same list object is cleared and refilled by the offer worker. The offer click listeners
	 * read it at click time, so they always see its current contents.
	 */
	private List<FavorableMerchant> merchantList = new ArrayList<FavorableMerchant>();

	/** Handle */

	// 处理店铺首页加载结果
	private Handler queryMendianIndexHandler = new Handler() {
		// Receives the shop index result. "success" fills the title, delivery info and product
		// grid. "error" shows the no-recommendation text. Any other value, including a missing
		// one, shows the retryable time-out state.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Cleared first so that the stopLoading call at the end sees this load as finished,
			// whichever branch runs.
			isLoadingIndex = false;
			// 结果
			String result = msg.getData().getString("result");
			if (!StringUtil.isNull(result) && "success".equals(result)) {
				initView();
				initListView();
			} else if (!StringUtil.isNull(result) && "error".equals(result)) {
				initRecommendNoResult();
			} else {
				initRecommendTimeOut();
			}
			// Hides the loading view only if the other three loads have also reported.
			stopLoading();
		}
	};
	
	// 处理商家基础信息加载结束
	private Handler queryBusinessBaseInfoHandler = new Handler() {
		// Receives the base-info result. Only success fills address, distance and logo, and only
		// success starts the ad download thread. Both other outcomes just prepare the single
		// default bitmap in bitmaps.
		@Override
		public void handleMessage(Message msg) {
			// 结果
			String result = msg.getData().getString("result");
			isLoadingBaseBusiness = false;
			if (!StringUtil.isNull(result) && "success".equals(result)) {
				initBussinessBaseInfo();
				startDownloadAdImgThread();
			} else if (!StringUtil.isNull(result) && "error".equals(result)) {
				initDefatulAd();
			} else {
				initDefatulAd();
			}
			stopLoading();
		}
	};
	
	// 获取优惠商家信息
	private Handler getFavorableMerchantHandler = new Handler() {
		// what codes come from GetFavorableMerchantRunnable. 0 means a non-empty offer list is in
		// merchantList. 1 means the page came back with a null list. 2 means the page was null or
		// its list was empty. Codes 1 and 2 both hide the offer block.
		public void handleMessage(Message msg) {
			isLoadingOffer = false;
			switch (msg.what) {
			case 0:
				// Code 0 guarantees at least one entry, so the first row is always filled from
				// merchantList.get(0).
				mendian_index_offer_center.setVisibility(View.VISIBLE);
				mendian_index_offer_center_rl1.setVisibility(View.VISIBLE);
				// 优惠活动名称
				mendian_index_offer_center_name.setText(merchantList.get(0)
						.getTitle());
				// 活动时间
				String activityTime = (new StringBuilder(String
						.valueOf(DateUtil.getDateFromPrecisionTime(merchantList
								.get(0).getStartTime())))).append("-").append(
						DateUtil.getDateFromPrecisionTime(merchantList.get(0)
								.getEndTime())).toString();
				mendian_index_offer_center_time.setText("(" + activityTime + ")");
				// The listener looks up get(0) when tapped, not when bound. A later refill of
				// merchantList therefore changes which activity id opens.
				mendian_index_offer_center_rl1
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Bundle bundle = new Bundle();
								Intent intent = new Intent(context,
										SocietyDoingsFavorableInfoActivity.class);
								bundle.putInt("activityId",
										merchantList.get(0).getId());
								intent.putExtras(bundle);
								startActivity(intent);
							}
						});
				// The same as size >= 2: a second offer row is shown only when there are at least
				// two entries. Any entries past index 1 are not displayed.
				if (merchantList.size() > 2 || merchantList.size() == 2) {
					mendian_index_offer_center_rl2
							.setVisibility(View.VISIBLE);
					// 优惠活动名称
					mendian_index_offer_center_name2.setText(merchantList
							.get(1).getTitle());
					// 活动时间
					String activityTime2 = (new StringBuilder(String
							.valueOf(DateUtil
									.getDateFromPrecisionTime(merchantList
											.get(1).getStartTime()))))
							.append("-")
							.append(DateUtil.getDateFromPrecisionTime(merchantList
									.get(1).getEndTime())).toString();
					if (activityTime2 != null) {
						mendian_index_offer_center_time2.setText("(" + activityTime2 + ")");
					} else {
						mendian_index_offer_center_time2.setText("");
					}
					mendian_index_offer_center_rl2
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Bundle bundle = new Bundle();
									Intent intent = new Intent(context,
											SocietyDoingsFavorableInfoActivity.class);
									bundle.putInt("activityId",
											merchantList.get(1).getId());
									intent.putExtras(bundle);
									startActivity(intent);
								}
							});
				} else {
					// With exactly one offer, the second row and its companion text are hidden.
					mendian_offer_tv2.setVisibility(View.GONE);
					mendian_index_offer_center_rl2
							.setVisibility(View.GONE);
				}
				break;
			case 1:
				mendian_index_offer_center.setVisibility(View.GONE);
				break;
			case 2:
				mendian_index_offer_center.setVisibility(View.GONE);
				break;

			default:
				break;
			}
			// Offer loading counts toward the shared loading state like the other three loads.
			stopLoading();
		}
	};

	// 处理第一条评论加载结束
	private Handler queryCommentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Same three-way outcome as the worker produces: success shows the latest comment,
			// error shows the empty state with an add-comment link, and anything else shows a
			// retry button.
			super.handleMessage(msg);

			isLoadingComment = false;
			// 结果
			String result = msg.getData().getString("result");
			if (!StringUtil.isNull(result) && "success".equals(result)) {
				// 显示最新评论
				initBussinessCommentInfo();
			} else if (!StringUtil.isNull(result) && "error".equals(result)) {
				// 显示无评论
				initEmptyBussinessCommentInfo();
			} else {
				// 显示加载超时
				initTimeTouBussinessCommentInfo();
			}
			stopLoading();
		}
	};
	// 处理第一次广告图片加载结束
	private Handler downloadAdImgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Runs after downloadAdvertise has filled bitmaps on the worker thread, so the ad
			// views are built on the main thread.
			initAdvView();
		}
	};
	// 处理商家是否收藏过
	private Handler queryIsCollectedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 结果
			String result = msg.getData().getString("result");
			// Only a successful query with a collection id sets the collected state. Neither
			// branch clears isCollected, so a failed query leaves the previous label in place.
			if ("success".equals(result)) {
				// 已收藏
				if (bussinessCollection != null
						&& bussinessCollection.getCollectionId() != null) {
					isCollected = true;
					collectionId = bussinessCollection
							.getCollectionId();
				}
			}
			updateCollectionState(isCollected);
		}
	};
	// 处理添加商家购物收藏结果
	private Handler addCollectionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closes the progress dialog opened by startAddCollectionThread before reporting the
			// outcome.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// 结果
			String result = msg.getData().getString("result");
			if (!StringUtil.isNull(result) && "success".equals(result)) {
				ToastUtil.showToast(context, "收藏成功！", 0);
				isCollected = true;
				// A successful add also raises the locally stored user integral by 1.
				LocalConstantUtil.changeUserIntegral(LocalConstantUtil.OperationType.INCREASE, 1);
			} else {
				ToastUtil.showToast(context, "加入收藏失败！", 0);
			}
			updateCollectionState(isCollected);
		}
	};
	// 处理取消商家购物收藏结果
	private Handler cancleCollectionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Mirrors the add handler. Only success flips isCollected back to false; a failure
			// keeps the current label.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// 结果
			String result = msg.getData().getString("result");
			if (!StringUtil.isNull(result) && "success".equals(result)) {
				ToastUtil.showToast(context, "取消收藏成功！", 0);
				isCollected = false;
			} else {
				ToastUtil.showToast(context, "取消收藏失败！", 0);
			}
			updateCollectionState(isCollected);
		}
	};

	/** Listener */
	// 主页第一张广告监听
	private OnClickListener index_ad_iv1_listener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Opens the first ad's detail screen. The listener is attached only when a single ad
			// image is shown, and does nothing if the ad list is null or empty.
			if (societyBussiness.getSocietyJoinAdvList() != null
					&& societyBussiness.getSocietyJoinAdvList().size() > 0) {
				Intent intent = new Intent();
				// 广告主键
				Integer advId = societyBussiness.getSocietyJoinAdvList()
						.get(0).getId();
				intent.setClass(context, BusinessAdvInformationActivity.class);
				intent.putExtra("advId", advId);
				context.startActivity(intent);
			}
		}
	};
	// 没网络时可重新连接
	private OnClickListener no_intent_refresh_listener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Reruns the whole loadView sequence, including the network check, after the
			// no-network state was shown.
			loadView();
		}
	};

	private OnClickListener title_left_ll_listener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			onBackPressed();
		}
	};
	private OnClickListener title_right_ll_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			createPopupWindow();
			// The popup is built lazily on first use and then reused. The x offset of -100 shifts
			// it left of the anchor.
			mPopupWindow.showAsDropDown(v, -100, 0);
		}
	};
	private OnClickListener popupwindow_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each popup item closes the popup before navigating. The order item sends logged-out
			// users to login instead.
			switch (v.getId()) {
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
				// 已登录进入订单，否则去登录
				if (ActivityUtil.isLogin(context)) {
					ActivityUtil.showMemberShoppingActivity(context);
				} else {
					ActivityUtil.showLoginActivity(context);
				}
				break;
			}
		}
	};

	// 添加评论监听
	private OnClickListener comment_add_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Without a shopId nothing opens. The comment screen is started for a result so
			// onActivityResult can reload the latest comment.
			if (shopId != null) {
				Intent intent = new Intent();
				intent.setClass(context, SocietyCommentAddActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("businessId", shopId);
				intent.putExtras(bundle);
				MendianShopIndexActivity.this.startActivityForResult(intent,
						REQUEST_CODE_SHOP_COMMENT);
			}
		}
	};

	// 查看评论详情监听
	private View.OnClickListener comment_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the comment list only after a comment has loaded into societyComment.
			if (societyComment != null) {
				ActivityUtil.ShowSocietyCommentActivity(context,
						societyComment);
			}
		}
	};
	// 定位监听
	private OnClickListener location_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Navigation needs both coordinates; a missing latitude or longitude makes the tap do
			// nothing.
			if (societyBussiness != null
					&& societyBussiness.getLat() != null
					&& societyBussiness.getLng() != null) {
				ActivityUtil.showSocietyMapNavigationBusinessActivity(
						context, societyBussiness, 1);
			}
		}
	};
	// 商家电话监听
	private OnClickListener business_tel_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dials only when base info has loaded and has a mobile number; otherwise a toast
			// reports there is no phone.
			if (societyBussiness != null
					&& !StringUtil.isNull(societyBussiness.getMobile())) {
				ActivityUtil.showCallPhoneActivity(context,
						societyBussiness.getMobile());
			} else {
				ToastUtil.showToast(context, "暂无电话", 0);
			}
		}
	};
	/**
	 * Holds the generated share message, then the edited and trimmed text from the dialog at
	 * submit time.
	 */
	private String shareText = null;
	// 分享
	private OnClickListener mendian_index_share_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Builds a default share message from the shop name plus address and phone, using a
			// placeholder word when either is missing. It shows the message in an editable dialog.
			// menDianShop must already be loaded, since its name is read without a null check.
			dialog = new Dialog(context, R.style.dialog);
			StringBuffer sbuf = new StringBuffer();
			sbuf.append("我正在玩【社区部落】，刚刚在里面发现了一家不错的商家：");
			sbuf.append(menDianShop.getShopName());
			sbuf.append("，地址：");
			if (societyBussiness != null && !StringUtil.isNull(societyBussiness.getAddress())) {
				sbuf.append(societyBussiness.getAddress());
			} else {
				sbuf.append("暂无");
			}
			sbuf.append("，电话：");
			if (societyBussiness != null && !StringUtil.isNull(societyBussiness.getMobile())) {
				sbuf.append(societyBussiness.getMobile());
			} else {
				sbuf.append("暂无");
			}
			sbuf.append("。详情请下载[社区部落]客户端：http://a.app.qq.com/o/simple.jsp?pkgname=cn.welsavik.zan_society");
			shareText = sbuf.toString();
			// 设置对话框 布局
			LayoutInflater inflater = LayoutInflater.from(context);
			// 引入窗口配置文件
			View shareDailogView = inflater.inflate(
					R.layout.activity_bussiness_share_dialog, null);
			// 得到布局中对应的控件
			LinearLayout closeIv = (LinearLayout) shareDailogView
					.findViewById(R.id.bussiness_share_dialog_close_btn);
			final TextView titleTv = (TextView) shareDailogView
					.findViewById(R.id.business_share_dialog_title_tv);
			final Button msgBtn = (Button) shareDailogView
					.findViewById(R.id.bussiess_share_dialog_message);
			final Button weiXinBtn = (Button) shareDailogView
					.findViewById(R.id.bussiess_share_dialog_weixin);
			final Button weiBoBtn = (Button) shareDailogView
					.findViewById(R.id.bussiess_share_dialog_weibo);
			final Button shareSubmitBtn = (Button) shareDailogView
					.findViewById(R.id.bussiess_share_dialog_submit);
			final EditText contentEdt = (EditText) shareDailogView
					.findViewById(R.id.bussiess_share_content);
			contentEdt.setText(shareText);
			// 微信
			shareSubmitBtn.setTag(1);
			weiXinBtn.setBackgroundResource(R.drawable.share_dialog_weixin_press);
			// Each target button sets the dialog title, marks itself pressed, resets the other two
			// backgrounds, and stores its code on the submit button.
			weiXinBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					titleTv.setText("微信朋友圈");
					weiXinBtn
							.setBackgroundResource(R.drawable.share_dialog_weixin_press);
					weiBoBtn.setBackgroundResource(R.drawable.share_dialog_weibo_normal);
					msgBtn.setBackgroundResource(R.drawable.share_dialog_message_normal);
					shareSubmitBtn.setTag(1);
				}
			});
			// 微博
			weiBoBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					titleTv.setText("新浪微博");
					weiBoBtn
							.setBackgroundResource(R.drawable.share_dialog_weibo_press);
					weiXinBtn.setBackgroundResource(R.drawable.share_dialog_weixin_normal);
					msgBtn.setBackgroundResource(R.drawable.share_dialog_message_normal);
					shareSubmitBtn.setTag(2);
				}
			});
			// 短信
			msgBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					titleTv.setText("短信好友");
					msgBtn.setBackgroundResource(R.drawable.share_dialog_message_press);
					weiBoBtn.setBackgroundResource(R.drawable.share_dialog_weibo_normal);
					weiXinBtn.setBackgroundResource(R.drawable.share_dialog_weixin_normal);
					shareSubmitBtn.setTag(4);
				}
			});
			// 分享点击事件
			shareSubmitBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sharing uses the edited text. If it is empty after trimming, a toast is
					// shown and the dialog stays open.
					shareText = contentEdt.getText().toString().trim();
					if (!StringUtil.isNull(shareText)) {
						// Reads the target code stored by the button handlers. Code 1 registers
						// and shares through ShareUtil, passing checkVersion's result as the flag.
						// Code 2 calls shareWb. Code 4 opens the messaging app.
						Integer position = (Integer) v.getTag();
						switch (position) {
						case 1:
							ShareUtil shareUtil = new ShareUtil(context,
									shareText, dialog);
							shareUtil.registWX();
							if (shareUtil.checkVersion()) {
								shareUtil.shareBussinessWX(true);
							} else {
								shareUtil.shareBussinessWX(false);
							}
							break;
						case 2:
							ShareUtil shareUtilWb = new ShareUtil(context,
									shareText, dialog);
							shareUtilWb.shareWb();
							break;
						case 4:
							// An ACTION_SENDTO intent on an "smsto:" URI with no number lets the
							// user pick the recipient. The text goes in the sms_body extra.
							Uri smsToUri = Uri.parse("smsto:");
							Intent mIntent = new Intent(Intent.ACTION_SENDTO,
									smsToUri);
							mIntent.putExtra("sms_body", shareText);
							context.startActivity(mIntent);
							// Only the SMS branch closes the dialog here. The other branches pass
							// the dialog to ShareUtil.
							dialog.dismiss();
							break;
						}
					} else {
						ToastUtil.showToast(context, "请填写您的分享内容!",
								0);
					}
				}
			});
			closeIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setContentView(shareDailogView);
			dialog.show();
		}

	};

	// 收藏商家监听
	private OnClickListener business_collection_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Logged-in users toggle the collection. Cancel is chosen only when isCollected is set
			// and a collectionId is known; every other case adds. Logged-out users go to login.
			if (ActivityUtil.isLogin(context)) {
				if (isCollected && collectionId != null) {
					startCancleCollectionThread();
				} else {
					startAddCollectionThread();
				}
			} else {
				ActivityUtil.showLoginActivity(context);
			}
		}
	};

	// 扫描商品
	private View.OnClickListener business_scan_goods_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("activityFlag", "commodity");
			// zanShopId is unboxed here and comes from getIntentValue.
			bundle.putInt("shopId", zanShopId);
			intent.setClass(context, MipcaActivityCapture.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	// 商家分类按钮监听
	private View.OnClickListener business_goods_type_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Requires the index load to have succeeded, because that is where the shop's id is
			// set on menDianShop.
			if (menDianShop != null && menDianShop.getShopId() != null) {
				ActivityUtil.ShowGoodsTypeActivity(context,
						menDianShop);
			}
		}
	};

	// 优惠活动按钮监听
	private View.OnClickListener business_activity_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ActivityUtil.ShowSocietyDoingsFavorableListActivity(context, shopId);
		}
	};

	// 热销商品列表
	private View.OnClickListener shop_product_rl_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the Product that getView stored on the tapped cell.
			Product product = (Product) v.getTag();
			ActivityUtil.showSocietyGoodsInfoActivityById(context,
					product.getProductId());
		}
	};

	/** Life Cycle */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before registerView looks up views, and listeners are bound
		// before any load starts. Nothing loads when the intent lacks its bundle.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mendian_shop_index);

		ExitUtil.getInstance().addActivity(MendianShopIndexActivity.this);
		context = this;
		registerView();
		bindListener();
		boolean isReceiveValue = getIntentValue();
		if (isReceiveValue) {
			loadView();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-checks collection only when the screen was last seen logged out, for example after
		// returning from the login screen. startQueryIsCollectedThread reads the login state
		// again.
		if (!isLogin) {
			startQueryIsCollectedThread();
		}
	}

	@Override
	protected void onDestroy() {
		// Removes this screen's in-memory image cache entries and recycles its ad bitmaps.
		ExitUtil.getInstance().deleteActivity(MendianShopIndexActivity.this);
		// 删除相应的imageView任务对象
		List<String> urlList = CommonConstant.cacheImgUrlList
				.get(MendianShopIndexActivity.class.getName());
		if (urlList != null && urlList.size() > 0) {
			for (int i = 0; i < urlList.size(); i++) {
				// Cache keys are the activity class name, a dash, then the url, for example
				// "<class name>-<url>".
				String url = new StringBuilder(String
						.valueOf(MendianShopIndexActivity.class.getName()))
						.append("-").append(urlList.get(i)).toString();
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		// 释放资源
		if (bitmaps != null && bitmaps.length > 0) {
			for (int i = 0; i < bitmaps.length; i++) {
				if (bitmaps[i] != null && !bitmaps[i].isRecycled()) {
					bitmaps[i].recycle();
					bitmaps[i] = null;
				}
			}
		}
		System.gc();
		super.onDestroy();
	}

	// 显示加载内容
	private void loadView() {
		// 若网络可用
		if (ActivityUtil.checkNetWork(context)) {
			// startLoad is called only when loading is not already running, so a retry does not
			// restart it.
			if (!loadStateView.isStart()) {
				loadStateView.startLoad();
			}

			// 加载商家首页的全部数据
			startQueryMendianIndexThread();
			// 加载商家基本信息
			startQueryBusinessBaseInfoThread();
			// 加载优惠信息
			startQueryBusinessOfferThread();
			// 加载最新评论
			startQueryCommentThread();
			// 查询是否已收藏
			startQueryIsCollectedThread();
		} else {
			// 网络不可用
			loadStateView.showNoIntent();
			loadStateView.setOnNoIntentRefresh(no_intent_refresh_listener);
		}
	}

	// 加载店铺首页信息
	private void startQueryMendianIndexThread() {
		isLoadingIndex = true;
		Thread thread = new Thread(new queryMendianIndexRunnable());
		thread.start();
	}

	// 加载商家基本信息
	private void startQueryBusinessBaseInfoThread() {
		isLoadingBaseBusiness = true;
		Thread thread = new Thread(new queryBusinessBaseInfoRunnable());
		thread.start();
	}

	// 加载优惠信息
	private void startQueryBusinessOfferThread() {
		isLoadingOffer = true;
		Thread thread = new Thread(new GetFavorableMerchantRunnable());
		thread.start();
	}
	
	// 加载最新评论
	private void startQueryCommentThread() {
		isLoadingComment = true;
		Thread thread = new Thread(new queryCommentRunnable());
		thread.start();
	}

	// 查询是否已收藏
	private void startQueryIsCollectedThread() {
		// Login is re-read on each call. When logged out no thread starts and no handler runs, so
		// the collection label keeps its previous text.
		isLogin = ActivityUtil.isLogin(context);
		if (isLogin) {
			Thread thread = new Thread(new queryIsCollectedRunnable());
			thread.start();
		}
	}

	// 添加商家购物收藏
	private void startAddCollectionThread() {
		if (ActivityUtil.checkNetWork(context)) {
			// The progress dialog is created once and reused by both add and cancel. The matching
			// handler dismisses it.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context);
			}
			progressDialog.setMessage("正在提交信息，请稍后……");
			progressDialog.show();
			Thread thread = new Thread(new addCollectionRunnable());
			thread.start();
		} else {
			ToastUtil.showToast(context, getResources().getString(
					R.string.network_failure), 0);
		}
	}

	// 取消商家购物收藏
	private void startCancleCollectionThread() {
		if (ActivityUtil.checkNetWork(context)) {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context);
			}
			progressDialog.setMessage("正在提交信息，请稍后……");
			progressDialog.show();
			Thread thread = new Thread(new cancleCollectionRunnable());
			thread.start();
		} else {
			ToastUtil.showToast(context, getResources().getString(
					R.string.network_failure), 0);
		}
	}

	// 下载广告图片
	private void startDownloadAdImgThread() {
		// Started only from the base-info handler on success, so societyBussiness is already set
		// when downloadAdvertise reads it.
		Thread thread = new Thread(new downloadAdImgRunnable());
		thread.start();
	}

	// 获取传过来的数据
	private boolean getIntentValue() {
		// Both ids come from a nested Bundle under the extra key "bundle". Bundle.getInt returns 0
		// for a missing key, so an absent id arrives as 0, not null.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle == null) {
			return false;
		}
		shopId = bundle.getInt("shopId");
		zanShopId = bundle.getInt("zanShopId");
		return true;
	}

	// 绑定控件
	private void registerView() {
		// 标题栏
		titleText = (TextView) findViewById(R.id.title_tv);
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_right_ll = (LinearLayout) findViewById(R.id.title_right_ll);
		title_right_btn = (Button) findViewById(R.id.title_right);
		// 广告相关控件
		index_ad_lc_ll = (LinearLayout) findViewById(R.id.business_index_ad_lc_ll);
		index_ad_iv1 = (ImageView) findViewById(R.id.business_index_ad_iv1);
		index_ad_iv2 = (ImageView) findViewById(R.id.business_index_ad_iv2);
		index_ad_fl = (FrameLayout) findViewById(R.id.business_index_ad_fl);
		index_ad_layout = (RelativeLayout) findViewById(R.id.business_index_ad_layout);
		
		// 点评相关控件
		commentView = findViewById(R.id.business_index_comment_level_ll);
		commentNumView = findViewById(R.id.business_index_comment_num_ll);
		commentInfoView = findViewById(R.id.business_index_comment_last_content_info);
		commentHas = findViewById(R.id.business_index_comment_has_result);
		commentNoHas = findViewById(R.id.business_index_comment_no_result);
		commentNoHasTv = (TextView) findViewById(R.id.business_index_comment_no_result_tv);
		commentTimeOut = findViewById(R.id.business_index_comment_time_out);
		commentTimeOutBtn = (Button) findViewById(R.id.business_index_comment_time_out_btn);
		commentNumTv = (TextView) findViewById(R.id.business_index_comment_num_tv);
		commentTimeTv = (TextView) findViewById(R.id.business_index_comment_time_tv);
		commentContentTv = (TextView) findViewById(R.id.business_index_comment_content_tv);
		commentNameTv = (TextView) findViewById(R.id.business_index_comment_name_tv);
		// 点评级别
		for (int i = 0; i < commentStartArrayIv.length; i++) {
			commentStartArrayIv[i] = (ImageView) commentView
					.findViewWithTag("business_index_comment_rank_start" + i);
		}
		// 商家商品类别
		mendian_index_goods_type_btn =  (RelativeLayout) findViewById(R.id.mendian_index_goods_type_btn);
		// 扫描商品
		mendian_index_scangoods =(RelativeLayout) findViewById(R.id.mendian_index_scangoods);
		// 打电话
		mendian_index_callphone =(LinearLayout) findViewById(R.id.mendian_index_callphone);
		// 分享
		mendian_index_share =(LinearLayout) findViewById(R.id.mendian_index_share);
		// 商家地址
		mendian_index_shop_map_rl=(RelativeLayout) findViewById(R.id.mendian_index_shop_map_rl);
		// 活动
		mendian_index_shop_activity_rl =( RelativeLayout) findViewById(R.id.mendian_index_shop_activity_rl);
		// 商家基本信息控件
		mendian_index_shop_name = (TextView) findViewById(R.id.mendian_index_shop_name);
		// 商家收藏
		mendian_index_collection_business = (LinearLayout) findViewById(R.id.mendian_index_collection_business);
		mendian_index_collection_business_tv = (TextView) findViewById(R.id.mendian_index_collection_business_tv);
		// 商家头像
		mendian_index_shop_logo=(RoundImageView) findViewById(R.id.mendian_index_shop_logo);
		// 商家地址
		mendian_index_shop_addr =(TextView) findViewById(R.id.mendian_index_shop_addr);
		// 商家距离
		mendian_index_shop_distance=(TextView) findViewById(R.id.mendian_index_shop_distance);
		// 配送时间
		mendian_index_shop_time_tv=(TextView) findViewById(R.id.mendian_index_shop_time_tv);
		mendian_index_shop_time_tv1=(TextView) findViewById(R.id.mendian_index_shop_time_tv1);
		mendian_index_shop_time = (ImageView) findViewById(R.id.mendian_index_shop_time);
		// 配送起送价
		mendian_index_shop_deliveryBase_tv =(TextView) findViewById(R.id.mendian_index_shop_deliveryBase_tv);
		mendian_index_shop_deliveryBase_tv1=(TextView) findViewById(R.id.mendian_index_shop_deliveryBase_tv1);
		mendian_index_shop_deliveryBase =(ImageView) findViewById(R.id.mendian_index_shop_deliveryBase);
		// 商家推荐li
		mendian_index_shop_tuijian_li =(LinearLayout) findViewById(R.id.mendian_index_shop_tuijian_li);
		// 商家推荐
		mendian_index_shop_tuijian_listview=(ListView) findViewById(R.id.mendian_index_shop_tuijian_listview);
		mendian_index_shop_tuijian_noresult=(TextView) findViewById(R.id.mendian_index_shop_tuijian_noresult);
		// view相关控件
		elasticScrollView = (ElasticScrollView) findViewById(R.id.mendian_index_scrollView);
		loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
		
		// 优惠相关UI
		mendian_index_offer_center = (RelativeLayout) findViewById(R.id.mendian_index_offer_center);
		mendian_index_offer_center_rl1 = (RelativeLayout) findViewById(R.id.mendian_index_offer_center_rl1);
		mendian_index_offer_center_rl2 = (RelativeLayout) findViewById(R.id.mendian_index_offer_center_rl2);
		mendian_index_offer_center_icon = (ImageView) findViewById(R.id.mendian_index_offer_center_icon);
		mendian_index_offer_center_icon2 = (ImageView) findViewById(R.id.mendian_index_offer_center_icon2);
		mendian_index_offer_center_name = (TextView) findViewById(R.id.mendian_index_offer_center_name);
		mendian_index_offer_center_name2 = (TextView) findViewById(R.id.mendian_index_offer_center_name2);
		mendian_index_offer_center_time = (TextView) findViewById(R.id.mendian_index_offer_center_time);
		mendian_index_offer_center_time2 = (TextView) findViewById(R.id.mendian_index_offer_center_time2);
		mendian_offer_tv2 = (TextView) findViewById(R.id.mendian_offer_tv2);
	}

	// 绑定监听
	private void bindListener() {
		// The ad image and offer rows get their listeners later, once their data has loaded.
		title_left_ll.setOnClickListener(this.title_left_ll_listener);
		title_right_ll.setOnClickListener(this.title_right_ll_listener);
		
		this.commentNumView.setOnClickListener(this.comment_click_listener);
		this.commentInfoView.setOnClickListener(this.comment_click_listener);
		this.commentNoHasTv.setOnClickListener(this.comment_add_click_listener);
		this.mendian_index_goods_type_btn
				.setOnClickListener(this.business_goods_type_click_listener);
		this.mendian_index_scangoods
				.setOnClickListener(this.business_scan_goods_click_listener);
		this.mendian_index_callphone
		 .setOnClickListener(this.business_tel_click_listener);
		this.mendian_index_share
		 .setOnClickListener(this.mendian_index_share_click_listener);
		this.mendian_index_shop_map_rl
		 .setOnClickListener(this.location_click_listener);
		this.mendian_index_shop_activity_rl
		 .setOnClickListener(this.business_activity_click_listener);
		this.mendian_index_collection_business
				.setOnClickListener(this.business_collection_click_listener);
	}
	// 设置商家信息
	private void initView() {
		// Runs only after a successful index load, then scrolls the outer scroll view back to the
		// top.
		initTitle();
		initSendPrice();
		elasticScrollView.smoothScrollTo(0, 0);
	}

	// 设置标题栏商家相关信息
	private void initTitle() {
		titleText.setText(menDianShop.getShopName());
		mendian_index_shop_name.setText(menDianShop.getShopName());
		title_right_ll.setVisibility(View.VISIBLE);
		// Resizes the title-bar menu button to a 20dp square before setting its icon.
		LayoutParams params = new LayoutParams(ActivityUtil.dip2px(context, 20),
				ActivityUtil.dip2px(context, 20));
		title_right_btn.setLayoutParams(params);
		title_right_btn.setBackgroundResource(R.drawable.title_filter_3);
	}
	
	// 配送起送价及配送时间
	private void initSendPrice(){
		// 配送起送价
		if (menDianShop.getDeliveryBase() != null
				&& menDianShop.getDeliveryBase() >= 0) {
			// A non-negative delivery base is shown with two decimals, so 5 appears as "￥5.00" and
			// 12.5 as "￥12.50". A null or negative value hides the amount and greys the label and
			// icon.
			DecimalFormat decimalFormat = new DecimalFormat("0.00");
			mendian_index_shop_deliveryBase_tv.setText("￥"
					+ decimalFormat.format(menDianShop.getDeliveryBase()));
		} else {
			// 不存在该信息
			mendian_index_shop_deliveryBase_tv.setVisibility(View.GONE);
			// 设置文字灰色
			mendian_index_shop_deliveryBase_tv1.setTextColor(Color
					.parseColor("#999999"));
			// 设置图片灰色
			mendian_index_shop_deliveryBase
					.setBackgroundResource(R.drawable.mendian_index_shop_deliverybase_img_hui);
		}
		
		// 配送时间
		mendian_index_shop_time_tv.setText(StringUtil.isNull(menDianShop
				.getTime()) ? "全天" : menDianShop.getTime());
		if(!StringUtil.isNull(menDianShop
				.getTime())){
			if (menDianShop.getTime().indexOf(" ") != -1) {
				menDianShop.getTime().replaceAll(" ", "");
			}
			// When StringUtil.isTimeOut returns false for the trimmed time string, the time text,
			// its label and its icon are all greyed.
			if (!StringUtil.isTimeOut(menDianShop
					.getTime().trim())) {
				// 设置因非营业时间文字灰色
				mendian_index_shop_time_tv.setTextColor(Color
						.parseColor("#cfcfcf"));
				mendian_index_shop_time_tv1.setTextColor(Color
						.parseColor("#999999"));
				// 设置图片灰色
				mendian_index_shop_time
						.setBackgroundResource(R.drawable.mendian_index_shop_time_img_hui);
			}
		}
	}

	// 初始化商品列表
	private void initListView() {
		// Products are grouped into rows of two. A null or empty result shows the
		// no-recommendation state.
		List<List<Product>> productDataList = resortList();
		if (productDataList == null || productDataList.size() == 0) {
			initRecommendNoResult();
		} else {
			// Each cell is half of the window width minus 35dp. If 35dp is 105 pixels on a
			// 1080-pixel window, the cell is (1080-105)/2 = 487 pixels with integer division.
			int productWidth = (ActivityUtil.getWindowWidth(context) - ActivityUtil
					.dip2px(context, 35)) / 2;
			initRecommentShown(productDataList, productWidth);
		}
	}

	// 初始化列表商品
	private void initRecommentShown(List<List<Product>> productDataList,
			int productWidth) {
		if (mendian_index_shop_tuijian_listview.getVisibility() == View.GONE) {
			mendian_index_shop_tuijian_listview.setVisibility(View.VISIBLE);
		}
		mendian_index_shop_tuijian_noresult.setVisibility(View.GONE);
		// The list gets the full height of all rows, rows × (73dp + productWidth), so it lays out
		// every row inside the outer scroll view. With 3 rows, 73dp as 219px and a 487px cell,
		// that is 3 × 706 = 2118 pixels.
		LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				productDataList.size() * (ActivityUtil.dip2px(context, 73) + productWidth));
		mendian_index_shop_tuijian_listview.setLayoutParams(params);
		setOrUpdateAdaper(productDataList, productWidth);
	}
	
	// 初始化无推荐
	private void initRecommendNoResult() {
		// Hides the list and gives the placeholder text a fixed 80dp height.
		mendian_index_shop_tuijian_listview.setVisibility(View.GONE);
		LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				ActivityUtil.dip2px(context, 80));
		mendian_index_shop_tuijian_noresult.setVisibility(View.VISIBLE);
		mendian_index_shop_tuijian_noresult.setLayoutParams(params);
	}
	
	// 初始化超时
	private void initRecommendTimeOut() {
		mendian_index_shop_tuijian_listview.setVisibility(View.GONE);
		LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				ActivityUtil.dip2px(context, 80));
		mendian_index_shop_tuijian_noresult.setVisibility(View.VISIBLE);
		mendian_index_shop_tuijian_noresult.setLayoutParams(params);
		// In the time-out state, tapping the placeholder reruns only the shop index query, not the
		// other loads.
		mendian_index_shop_tuijian_noresult.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startQueryMendianIndexThread();
			}
		});
	}
	private void setOrUpdateAdaper(List<List<Product>> productDataList,
			int productWidth) {
		// The adapter is created and attached only on the first call. Later calls leave the
		// existing adapter and its data in place.
		if (indexGoodsListAdapter == null) {
			indexGoodsListAdapter = new IndexGoodsListAdapter(context,
					productDataList, productWidth);
			mendian_index_shop_tuijian_listview.setAdapter(indexGoodsListAdapter);
		}
	}
	

	// 初始化广告
	private void initAdvView() {
		// 若图片集合不为空
		if (bitmaps != null && bitmaps.length > 0) {
			// 总数
			int length = bitmaps.length;
			// Any slot whose download returned null gets the default ad resource. An out-of-memory
			// error while decoding is printed and leaves that slot null.
			for (int i = 0; i < length; i++) {
				// 若图片为空
				if (bitmaps[i] == null) {
					try {
						bitmaps[i] = BitmapFactory.decodeResource(context
								.getResources(), R.drawable.business_adv_img);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
			}
		}
		// 多张图片时轮播显示，否则只显示第一张
		if (bitmaps != null && bitmaps.length > 1) {
			// Two or more bitmaps go to AdvertView, along with count, the ad views and the ad
			// list. The single-image path hides the second image view and opens the first ad on
			// tap.
			new AdvertView(context, bitmaps, count, index_ad_lc_ll, index_ad_iv1,
					index_ad_iv2, index_ad_fl, index_ad_layout, societyBussiness
							.getSocietyJoinAdvList());
		} else {
			index_ad_iv2.setVisibility(View.GONE);
			index_ad_iv1.setImageBitmap(bitmaps[0]);
			index_ad_iv1.setOnClickListener(index_ad_iv1_listener);
		}
	}

	// 初始化默认广告
	private void initDefatulAd() {
		// Sets up exactly one slot holding the default ad resource. It is used when the base info
		// failed or the business has no ads.
		count = 1;
		bitmaps = new Bitmap[count];
		try {
			bitmaps[0] = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.business_adv_img);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	// 初始化商家基本信息
	private void initBussinessBaseInfo() {
		// 地址
		mendian_index_shop_addr.setText(StringUtil.isNull(societyBussiness
				.getAddress()) ? "暂无" : societyBussiness.getAddress());
		// The user's last location is read from the "location_title" preferences as strings.
		SharedPreferences preferences = context
				.getSharedPreferences("location_title",
						android.content.Context.MODE_PRIVATE);
		String myLat = preferences.getString("location_lat", "").trim();
		String myLng = preferences.getString("location_lng", "").trim();
		// 若商家坐标无效
		if ((societyBussiness.getLat() == null
				|| societyBussiness.getLat() <= 0 || societyBussiness.getLng() == null
				|| societyBussiness.getLng() <= 0)) {
			mendian_index_shop_distance.setVisibility(View.GONE);
		} else {
			// A stored coordinate that is not a number makes parseDouble throw. The exception is
			// caught and the distance text is left as it was.
			try {
				mendian_index_shop_distance.setText("距离"
						+ LocationUtil.getDistanceText(societyBussiness
								.getLat().doubleValue(), societyBussiness.getLng()
								.doubleValue(), Double.parseDouble(myLat), Double
								.parseDouble(myLng)));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		// 头像
		String url = ActivityUtil.changeImageUrl(context, context.getClass(),
				societyBussiness.getLogo());
		// The logo is reset to the placeholder and queued for download only when the view's tag
		// differs from url+",true". doTask is then called with this activity's class name.
		String tag = new StringBuilder(String.valueOf(url)).append(",true")
				.toString();
		if (!tag.equals(String.valueOf(mendian_index_shop_logo.getTag()))) {
			mendian_index_shop_logo
					.setImageResource(R.drawable.mendian_index_shop_logo);
			CommonConstant.downloadImage.addTask(url, mendian_index_shop_logo);
		}
		CommonConstant.downloadImage.doTask(context.getClass().getName());
	}
	
	
	// 初始化评论
	private void initBussinessCommentInfo() {
		commentHas.setVisibility(View.VISIBLE);
		commentNoHas.setVisibility(View.GONE);
		commentTimeOut.setVisibility(View.GONE);

		// 评论总数
		int commentNum = societyComment.getHighCommentNum().intValue()
				+ societyComment.getCenterCommentNum().intValue()
				+ societyComment.getLowCommentNum().intValue();
		commentNumTv.setText("(" + commentNum + ")");
		// 评论人
		commentNameTv.setText(!StringUtil.isNull(societyComment
				.getCommentUser()) ? societyComment.getCommentUser() : "游客");
		// 评论时间
		commentTimeTv.setText(!StringUtil.isNull(societyComment
				.getCommentTime()) ? societyComment.getCommentTime() : "");
		// 点评内容
		commentContentTv.setText(!StringUtil.isNull(societyComment.getComment()) ? societyComment.getComment() : "");
		// 评论星级分
		int score = 0;
		// A null score counts as 0, so all stars are unpressed.
		if (societyComment.getCommentScore() != null) {
			score = societyComment.getCommentScore();
		}
		// Stars with an index below the score are pressed. A score of 3 fills stars 0 to 2 and
		// leaves 3 and 4 empty, and any score of 5 or more fills all five.
		for (int i = 0; i < commentStartArrayIv.length; i++) {
			if (i < score) {
				commentStartArrayIv[i].setBackgroundResource(R.drawable.star_pressdown);
			} else {
				commentStartArrayIv[i].setBackgroundResource(R.drawable.star_pressup);
			}
		}
	}

	// 初始化为空
	private void initEmptyBussinessCommentInfo() {
		// INVISIBLE keeps the comment block's space, while the empty-state view takes the visible
		// slot.
		commentHas.setVisibility(View.INVISIBLE);
		commentNoHas.setVisibility(View.VISIBLE);
		commentTimeOut.setVisibility(View.GONE);
	}

	// 加载超时
	private void initTimeTouBussinessCommentInfo() {
		commentHas.setVisibility(View.INVISIBLE);
		commentNoHas.setVisibility(View.GONE);
		commentTimeOut.setVisibility(View.VISIBLE);
		// The retry button reloads only the latest comment.
		commentTimeOutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startQueryCommentThread();
			}
		});
	}

	// 下载商家广告
	private void downloadAdvertise() {
		// Runs on the download worker thread. A missing business is replaced with an empty
		// SocietyJoin so the ad list lookup has an object to call.
		if (societyBussiness == null) {
			societyBussiness = new SocietyJoin();
		}
		List<SocietyJoinAdv> societyJoinAdvList = societyBussiness
				.getSocietyJoinAdvList();
		// 若广告集合不为空
		if (societyJoinAdvList != null && societyJoinAdvList.size() > 0) {
			// bitmaps gets one slot per ad, filled in list order by blocking getBitmap calls. Null
			// results stay null until initAdvView replaces them.
			count = societyJoinAdvList.size();
			bitmaps = new Bitmap[count];
			for (int j = 0; j < bitmaps.length; j++) {
				String url = ActivityUtil.changeImageUrl(context, context
						.getClass(), societyJoinAdvList.get(j).getAdvImage());
				bitmaps[j] = CommonConstant.downloadImage.getBitmap(url);
			}
		} else {
			initDefatulAd();
		}
	}
	
	// 商家所有商品结果集重新组合
	private List<List<Product>> resortList(){
		// 组合list x2，做适配器list
		List<List<Product>> productDataList = null;
		// 所有商家商品数据
		productList = menDianShop.getProductList();
		// 若所有商品数据集合不为空
		if (productList != null && productList.size() > 0) {
			// 在结尾添加空数据对象，保证为偶数
			if (productList.size() % 2 > 0) {
				// An odd count gets an empty Product appended, so 5 products become 6 and form
				// three rows: [p0,p1], [p2,p3], [p4,empty].
				Product product = new Product();
				productList.add(product);
			}

			// 遍历集合，2个数据组合成一个新的集合
			productDataList = new ArrayList<List<Product>>();
			List<Product> list = null;
			for (int i = 0; i < productList.size(); i++) {
				// Even indexes start a new row, and odd indexes add the finished row. For example,
				// index 2 starts row two and index 3 closes it.
				if (i % 2 == 0) {
					list = new ArrayList<Product>();
				}
				list.add(productList.get(i));
				if ((i + 1) % 2 == 0) {
					productDataList.add(list);
				}
			}
		}
		return productDataList;
	}
	// 创建弹出窗口
	private void createPopupWindow() {
		// The popup and its listeners are built once; later calls reuse the same window.
		if(popupView == null){
			popupView = getLayoutInflater().inflate(R.layout.dialog_business_index_operate, null);
			// 三个按钮
			View indexView = popupView.findViewById(R.id.dialog_business_index_shouye_ll);
			View shopCarView = popupView.findViewById(R.id.dialog_business_index_car_ll);
			View orderView = popupView.findViewById(R.id.dialog_business_index_order_ll);
			//分别设置按钮点击事件
			indexView.setOnClickListener(popupwindow_click_listener);
			shopCarView.setOnClickListener(popupwindow_click_listener);
			orderView.setOnClickListener(popupwindow_click_listener);
			int width = ActivityUtil.dip2px(context, 140);
			mPopupWindow = new PopupWindow(popupView,width , LayoutParams.WRAP_CONTENT, true );  
			mPopupWindow .setTouchable(true); 
			mPopupWindow .setOutsideTouchable(true); 
			// A background drawable is set along with the outside-touchable flag, so touches
			// outside the window can close it.
			mPopupWindow .setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
			mPopupWindow.getContentView().setFocusableInTouchMode(true);
			mPopupWindow.getContentView().setFocusable(true);   
			// 菜单键关闭弹出窗口
			mPopupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() { 
			        public boolean onKey(View v, int keyCode, KeyEvent event) { 
			            // Only the first key-down of the menu key closes the popup, and the event
			            // is then consumed. Other keys pass through.
			            if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getRepeatCount() == 0) && (event.getAction() == KeyEvent.ACTION_DOWN)) { 
			            					    dismissPopup();
			                        return true; 
			                } 
			      return false; 
			             } 
			});
		}
	}
	private void dismissPopup(){
		if(mPopupWindow
				!=null&&mPopupWindow.isShowing()){
			mPopupWindow
			.dismiss();
			}

	}
	// 是否可以停止加载
	private boolean isStopLoading() {
		// True only once all four tracked loads have reported.
		return !isLoadingIndex && !isLoadingBaseBusiness && !isLoadingComment && !isLoadingOffer;
	}

	// 停止加载
	private synchronized void stopLoading() {
		// 若不是在加载
		if (isStopLoading() && loadStateView.isStart()) {
			loadStateView.stopLoad();
		}
	}

	// 更新收藏状态
	private void updateCollectionState(boolean isCollected) {
		// The label always reflects the flag passed in; the flag itself is set by the callers.
		if (isCollected) {
			mendian_index_collection_business_tv.setText("取消收藏");
		} else {
			mendian_index_collection_business_tv.setText("收藏商家");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 商家评论结果
		if (requestCode == REQUEST_CODE_SHOP_COMMENT) {
			// Any non-null result intent reloads the latest comment, whatever the result code.
			if (data != null) {
				// 添加点评成功，重新加载商家最新一条评论
				startQueryCommentThread();
			}
		}
	}

	/** ListView Adapter */
	private class IndexGoodsListAdapter extends BaseAdapter {
		/**
		 * Each item is a two-product row from resortList, and each row fills a left and a right
		 * cell.
		 */
		private List<List<Product>> data;
		private LayoutInflater inflater;
		private Context context;
		private int productWidth;

		public IndexGoodsListAdapter(Context context,
				List<List<Product>> data,int productWidth) {
			this.context = context;
			this.data = data;
			this.productWidth = productWidth;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null or empty list reports zero rows.
			return data == null || data.size() <= 0 ? 0
					: data.size();
		}

		@Override
		public Object getItem(int position) {
			return data == null || data.size() <= 0 ? null
					: data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			// Row views are recycled. A new view is inflated only when none is passed in, and its
			// child views are cached in a ViewHolder tag.
			if (view == null) {
				view = inflater.inflate(
						R.layout.adapter_mendian_index_product, null);
				viewHolder = new ViewHolder();
				viewHolder.mendian_index_product_left_rl = (RelativeLayout) view
						.findViewById(R.id.mendian_index_product_left_rl);
				viewHolder.mendian_index_product_left_img = (ImageView) view
						.findViewById(R.id.mendian_index_product_left_img);
				viewHolder.mendian_index_product_left_name = (TextView) view
						.findViewById(R.id.mendian_index_product_left_name);
				viewHolder.mendian_index_product_left_activity_price = (TextView) view
						.findViewById(R.id.mendian_index_product_left_activity_price);
				viewHolder.mendian_index_product_left_price = (TextView) view
				.findViewById(R.id.mendian_index_product_left_price);
				viewHolder.mendian_index_product_right_rl = (RelativeLayout) view
				.findViewById(R.id.mendian_index_product_right_rl);
				viewHolder.mendian_index_product_right_img = (ImageView) view
				.findViewById(R.id.mendian_index_product_right_img);
				viewHolder.mendian_index_product_right_name = (TextView) view
				.findViewById(R.id.mendian_index_product_right_name);
				viewHolder.mendian_index_product_right_activity_price = (TextView) view
				.findViewById(R.id.mendian_index_product_right_activity_price);
				viewHolder.mendian_index_product_right_price = (TextView) view
				.findViewById(R.id.mendian_index_product_right_price);
				viewHolder.mendian_index_product_right_li = (LinearLayout) view
				.findViewById(R.id.mendian_index_product_right_li);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			List<Product> productList = data.get(position);
			// Both images get a square of productWidth on each side.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					productWidth, productWidth);
			viewHolder.mendian_index_product_left_img
					.setLayoutParams(params);
			String leftUrl = ActivityUtil.changeImageUrlMendian(context,
					context.getClass(), productList.get(0).getIndexPicture());
			String leftTag = new StringBuilder(String.valueOf(leftUrl))
					.append(",true").toString();
			// The left image is reset to the placeholder and queued only when its tag differs from
			// url+",true". A recycled view showing the same url is left alone.
			if (!leftTag.equals(String
					.valueOf(viewHolder.mendian_index_product_left_img.getTag()))) {
				viewHolder.mendian_index_product_left_img
						.setImageResource(R.drawable.mendian_icon);
				CommonConstant.downloadImage.addTask(leftUrl,
						viewHolder.mendian_index_product_left_img);
			}
			CommonConstant.downloadImage.doTask(context.getClass().getName());
			viewHolder.mendian_index_product_left_name.setText(productList.get(0)
					.getProductName());
		
		
			// 活动价不为空 && 活动价有效 && 在活动时间内
			if (productList.get(0).getActivityPrice() != null
					&& productList.get(0).getActivityPrice() > 0
					&& DateUtil.isTimeInNow(productList.get(0).getActivityStartTime(), 
							productList.get(0).getActivityStopTime())) {
				viewHolder.mendian_index_product_left_activity_price
						.setText("￥"
								+ StringUtil.formatPrice(productList.get(0)
										.getActivityPrice()));
				viewHolder.mendian_index_product_left_price
				.setText("￥"
						+ StringUtil.formatPrice(productList.get(0).getPrice()));
				// Recycled rows may have hidden the second price field, so it is made visible
				// again before use.
				if(viewHolder.mendian_index_product_left_price.getVisibility() == View.GONE){
					viewHolder.mendian_index_product_left_price.setVisibility(View.VISIBLE);
				}
				// Paint.setFlags replaces the paint's whole flag set with the strike-through flag.
				viewHolder.mendian_index_product_left_price.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG); // 中间线
			} else {
				// Without an active discount, the list price goes in the main field and the second
				// price field is hidden.
				viewHolder.mendian_index_product_left_activity_price.setText("￥"
						+ StringUtil.formatPrice(productList.get(0).getPrice()));
				viewHolder.mendian_index_product_left_price.setVisibility(View.GONE);
			}
			
			// The Product is stored on the cell so the shared click listener knows which item to
			// open.
			viewHolder.mendian_index_product_left_rl.setTag(productList.get(0));
			viewHolder.mendian_index_product_left_rl
					.setOnClickListener(shop_product_rl_listener);
			
			// 若右边商品不为空 && 商品id不为空
			if (productList != null && productList.size() > 1
					&& productList.get(1) != null && productList.get(1).getProductId() !=null && productList.get(1)
							.getProductId()
							.intValue() > 0) {
				viewHolder.mendian_index_product_right_img
						.setLayoutParams(params);
				String rightUrl = ActivityUtil.changeImageUrlMendian(context,
						context.getClass(), productList.get(1)
								.getIndexPicture());
				String rightTag = new StringBuilder(String.valueOf(rightUrl))
						.append(",true").toString();
				if (!rightTag
						.equals(String
								.valueOf(viewHolder.mendian_index_product_right_img
										.getTag()))) {
					viewHolder.mendian_index_product_right_img
							.setImageResource(R.drawable.mendian_icon);
					CommonConstant.downloadImage.addTask(rightUrl,
							viewHolder.mendian_index_product_right_img);
				}
				CommonConstant.downloadImage.doTask(context.getClass().getName());
				viewHolder.mendian_index_product_right_name.setText(productList.get(1)
						.getProductName());
				// 活动价不为空 && 活动价有效 && 在活动时间内
				if (productList.get(1).getActivityPrice() != null
						&& productList.get(1).getActivityPrice() > 0
						&& DateUtil.isTimeInNow(productList.get(1).getActivityStartTime(), productList.get(1).getActivityStopTime())) {
					viewHolder.mendian_index_product_right_activity_price
							.setText("￥"
									+ StringUtil.formatPrice(productList
											.get(1).getActivityPrice()));
					if(viewHolder.mendian_index_product_right_price.getVisibility() == View.GONE){
						viewHolder.mendian_index_product_right_price.setVisibility(View.VISIBLE);
					}
					viewHolder.mendian_index_product_right_price
					.setText("￥"
							+ StringUtil.formatPrice(productList
									.get(1).getPrice()));
					viewHolder.mendian_index_product_right_price.getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG); // 中间线
				} else {
					viewHolder.mendian_index_product_right_activity_price
							.setText("￥"
									+ StringUtil.formatPrice(productList
											.get(1).getPrice()));
					viewHolder.mendian_index_product_right_price.setVisibility(View.GONE);
				}
				viewHolder.mendian_index_product_right_rl
						.setTag(productList.get(1));
				viewHolder.mendian_index_product_right_rl.setOnClickListener(shop_product_rl_listener);
			}  else {
				viewHolder.mendian_index_product_right_li.setVisibility(View.INVISIBLE);
			}
			return view;
		}
		/**
		 * Holds one row's left and right child views, so getView avoids repeating findViewById on
		 * recycled rows.
		 */
		class ViewHolder {
			// 左
			private RelativeLayout mendian_index_product_left_rl;
			private ImageView mendian_index_product_left_img;
			private TextView mendian_index_product_left_name;
			private TextView mendian_index_product_left_activity_price;
			private TextView mendian_index_product_left_price;
			// 右
			private RelativeLayout mendian_index_product_right_rl;
			private LinearLayout mendian_index_product_right_li;
			private ImageView mendian_index_product_right_img;
			private TextView mendian_index_product_right_name;
			private TextView mendian_index_product_right_activity_price;
			private TextView mendian_index_product_right_price;
		}
	}

	/** Runnable */
	// 查询商家是否已收藏
	private class queryIsCollectedRunnable implements Runnable {
		@Override
		public void run() {
			// Runs off the main thread. Any non-null collection record counts as success, and the
			// handler then checks its collection id.
			Message message = new Message();
			Bundle bundle = new Bundle();
			// 若对象为空
			if (collectionService == null) {
				collectionService = new MemberCollectQueryServiceImpl(
						context);
			}
			bussinessCollection = collectionService
					.isCollectionBussiness(shopId);
			if (bussinessCollection != null) {
				bundle.putString("result", "success");
			} else {
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			queryIsCollectedHandler.sendMessage(message);
		}
	}
	// 添加商家购物收藏
	private class addCollectionRunnable implements Runnable {
		@Override
		public void run() {
			// 若对象为空
			if (collectionService == null) {
				collectionService = new MemberCollectQueryServiceImpl(
						context);
			}
			// The new collection id is stored in the shared field, and a null id is reported as a
			// failure.
			collectionId = collectionService
					.addMemberBussinessCollection(societyBussiness);

			Bundle bundle = new Bundle();
			Message message = new Message();
			if (collectionId != null) {
				bundle.putString("result", "success");
			} else {
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			addCollectionHandler.sendMessage(message);
		}
	}

	// 取消商家购物收藏
	private class cancleCollectionRunnable implements Runnable {
		@Override
		public void run() {
			// 若对象为空
			if (collectionService == null) {
				collectionService = new MemberCollectQueryServiceImpl(
						context);
			}
			// Cancels using the collectionId stored by the last add or query.
			boolean flag = collectionService
					.cancelMemberBussinessCollection(collectionId);
			Bundle bundle = new Bundle();
			Message message = new Message();
			if (flag) {
				bundle.putString("result", "success");
			} else {
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			cancleCollectionHandler.sendMessage(message);
		}
	}


	// 加载最新评论
	private class queryCommentRunnable implements Runnable {
		@Override
		public void run() {
			Message message = new Message();
			Bundle bundle = new Bundle();
			// 若对象为空
			if (busQueryService == null) {
				busQueryService = new SocietyBussinessQueryServiceImpl();
			}
			// A null comment means time-out. A comment with a null business id means the shop has
			// no comments. Otherwise it is success.
			societyComment = busQueryService
					.queryBussinessCommonInfo(context, shopId);
			// 若成功
			if (societyComment != null
					&& societyComment.getBussinessId() != null) {
				bundle.putString("result", "success");
			} else if (societyComment != null
					&& societyComment.getBussinessId() == null) {
				bundle.putString("result", "error");
			} else {
				bundle.putString("result", "time_out");
			}
			message.setData(bundle);
			queryCommentHandler.sendMessage(message);
		}
	}

	// 加载商家基本信息
	private class queryBusinessBaseInfoRunnable implements Runnable {
		@Override
		public void run() {
			Message message = new Message();
			Bundle bundle = new Bundle();
			// 若对象为空
			if (busQueryService == null) {
				busQueryService = new SocietyBussinessQueryServiceImpl();
			}
			// Success needs a positive id. A null id means "error". Both a null object and a
			// non-null object with id 0 or below fall through to "time_out".
			societyBussiness = busQueryService.queryBussinessBaseInfo(context,
					shopId);
			// 若成功
			if (societyBussiness != null
					&& societyBussiness.getId() != null
					&& societyBussiness.getId() > 0) {
				bundle.putString("result", "success");
			} else if (societyBussiness != null
					&& societyBussiness.getId() == null) {
				bundle.putString("result", "error");
			} else {
				bundle.putString("result", "time_out");
			}
			message.setData(bundle);
			queryBusinessBaseInfoHandler.sendMessage(message);
		}
	}

	// 第一次加载店铺首页
	private class queryMendianIndexRunnable implements Runnable {
		@Override
		public void run() {
			if (shopIndexService == null) {
				shopIndexService = new ShopIndexServiceImpl();

			}
			// The index is queried by zanShopId. On success that id is also set as the shop's id,
			// which the goods-type listener checks.
			menDianShop = shopIndexService.queryMendianIndex(context, zanShopId);
			Bundle bundle = new Bundle();
			if (menDianShop != null
					&& menDianShop.getShopName() != null) {
				menDianShop.setShopId(zanShopId);
				bundle.putString("result", "success");
			} else if (menDianShop != null
					&& menDianShop.getShopName() == null) {
				bundle.putString("result", "error");
			} else {
				bundle.putString("result", "time_out");
			}
			Message message = new Message();
			message.setData(bundle);
			queryMendianIndexHandler.sendMessage(message);
		}
	}

	// 第一次加载首页下载广告
	private class downloadAdImgRunnable implements Runnable {
		@Override
		public void run() {
			// Downloads are done before the empty message is sent, so the handler always finds
			// bitmaps filled.
			downloadAdvertise();
			Message message = new Message();
			downloadAdImgHandler.sendMessage(message);
		}
	}
	// 查询商家优惠信息
	class GetFavorableMerchantRunnable implements Runnable {
		@Override
		public void run() {
			// Always asks for page 1 for shopId with the "yes" select value. totalPage is
			// recorded, but no further pages are requested.
			FavorableMerchantService favorableMerchantService = new FavorableMerchantServiceImpl();
			currentPage = 1;
			totalPage = 0;
			String select = "yes";
			pageBean = favorableMerchantService.getFavorableMerchantInfo(context, currentPage, null, shopId, select);
			// 若对象不为空
			if (pageBean != null
					&& pageBean.getList() != null
					&& pageBean.getList().size() > 0) {
				// 若集合为空
				if (merchantList == null) {
					// When the list already exists, it is cleared and refilled in place, so the
					// same object stays shared with the handler and the offer click listeners.
					merchantList = (List<FavorableMerchant>) pageBean.getList();
				} else {
					merchantList.clear();
					merchantList.addAll((List<FavorableMerchant>) pageBean.getList());
				}
				// 总页数
				totalPage = pageBean.getTotalPage();
				getFavorableMerchantHandler.sendEmptyMessage(0);
			} else if (pageBean != null && pageBean.getList() == null) {
				getFavorableMerchantHandler.sendEmptyMessage(1);
			} else {
				getFavorableMerchantHandler.sendEmptyMessage(2);
			}
		}
	}
}
