/*
 * Shows one merchant's detail screen, identified by the "bussinessId" int extra, and lets a
 * signed-in member collect or uncollect it, share it, call it, see it on a map and open its
 * comments. onCreate binds views and listeners and then starts up to three background threads,
 * which fetch base info, comment statistics and collection state. Each thread stores its result in
 * a field and posts a Message with a "result" string to its own Handler, which fills the views on
 * the main thread and sets a loaded flag. The loading view stops once all three flags are true,
 * and a failure clears all three. Collect and uncollect go through a confirmation dialog whose
 * positive callback runs DealCollectionRunnable, and its outcome flips isCollect between "true"
 * and "false".
 */
package cn.welsavik.control.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.SocietyComment;
import cn.welsavik.pojo.SocietyJoin;
import cn.welsavik.pojo.SocietyJoinCollection;
import cn.welsavik.service.MemberCollectQueryService;
import cn.welsavik.service.SocietyBussinessQueryService;
import cn.welsavik.service.impl.MemberCollectQueryServiceImpl;
import cn.welsavik.service.impl.SocietyBussinessQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.LocationUtil;
import cn.welsavik.util.ShareUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.util.dialog.DialogListener;
import cn.welsavik.util.dialog.SimpleDialogFragment;
import cn.welsavik.zan_society.R;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 社区部落-商家详情Activity
 */
public class SocietyLowBussinessInfoActivity extends BaseActivity implements
		DialogListener.ISimpleDialogListener {

	/**
	 * Set to this activity in onCreate; the handlers, runnables, dialogs and adapter all use it as
	 * their Context.
	 */
	private Context context;
	private LoadStateView loadStateView;
	/**
	 * The default of 1 is replaced in onCreate by the intent extra; Bundle.getInt yields 0 when
	 * the key is absent.
	 */
	private Integer bussinessId = 1;
	private SocietyBussinessQueryService busQueryService;
	/**
	 * Written by the background runnables and read on the main thread only after their handler has
	 * received the matching message.
	 */
	private SocietyJoin societyBussiness = null;
	private SocietyComment societyComment = null;
	private SocietyJoinCollection bussinessCollection = null;

	/**
	 * The loading view is stopped only when all three flags are true; a failure in any handler
	 * resets all three to false, so a later success cannot reach the all-true check.
	 */
	private boolean isLoadBaseInfoSign = false;// 是否已加载过基本信息
	private boolean isloadCommonInfoSign = false;// 是否已加载过评论信息
	private boolean isLoadCollectionInfoSign = false;// 是否已加判断过收藏信息

	/**
	 * 顶部Layout相关控件
	 */
	private Button title_right_btn;
	private LinearLayout title_left_ll;
	private LinearLayout title_right_ll;
	private TextView title_text;

	/**
	 * 商家介绍VIew
	 */
	private TextView society_low_bussiness_name;
	private LinearLayout activity_society_low_bussiness_top_point_li;
	private ViewPager activity_society_low_bussiness_vp;
	private ImageView activity_society_low_bussiness_top_empty;
	private LinearLayout society_low_bussiness_contact_ll;
	private TextView society_low_bussiness_contact_info;
	private LinearLayout society_low_bussiness_addr_ll;
	private TextView society_low_bussiness_addr;
	private TextView society_low_bussiness_time;
	private LinearLayout society_low_bussiness_distance_ll;
	private TextView society_low_bussiness_distance;
	private LinearLayout society_low_bussiness_commont_ll;
	private ImageView society_low_bussiness_rank_star_iv;
	private TextView society_low_bussiness_common_num_tv;
	private TextView activity_society_low_bussiness_good_comment;
	private TextView activity_society_low_bussiness_center_comment;
	private TextView activity_society_low_bussiness_bad_comment;

	/**
	 * Layout页面底部
	 */
	private ImageView society_low_bussiness_collection_btn;
	private TextView bussiness_operating_collect_tv;
	// 底部收藏分享事件有关的组件
	private LinearLayout society_bussiness_operating_share;
	private LinearLayout society_bussiness_operating_collect;

	// 分享对话框
	private Dialog dialog;

	/**
	 * Holds the strings "true" or "false", or null until the collection state is known; while it
	 * is null, both the collect button and DealCollectionRunnable do nothing.
	 */
	private String isCollect = null;
	/**
	 * Built by initBussinessBaseInfo and overwritten by whatever the user submits in the share
	 * dialog, so the next dialog is prefilled with the last submitted text.
	 */
	private String shareText = null;
	/**
	 * Comes from the collection query or from a successful add; a cancel request needs it to be
	 * non-null.
	 */
	private Integer collectionId = null;

	/**
	 * Picture paths split from the ';'-separated pictureShow string, for example "a.jpg;b.jpg"
	 * gives two entries.
	 */
	private String[] busImage = null;

	/**
	 * 获取商家基本信息异步加载
	 */
	private Handler getBussinessBaseInfoHandler = new Handler() {
		// Receives "success" or "error" from getBusBaseInfoRunnable and runs on the thread that
		// created the Handler, so the views can be touched here.
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			if ("success".equals(result)) {
				initBussinessBaseInfo();
				isLoadBaseInfoSign = true;
				// For example, if base info arrives first the flags are (true, false, false) and
				// loading continues; it stops when the last of the three handlers sets its flag.
				if (isLoadBaseInfoSign && isloadCommonInfoSign
						&& isLoadCollectionInfoSign) {
					loadStateView.stopLoad();
				}
			} else {
				// On failure the loading view is hidden at once, and all flags are cleared so that
				// later successes from the other threads leave it hidden.
				if (loadStateView != null && loadStateView.isShown()) {
					loadStateView.stopLoad();
				}
				isLoadBaseInfoSign = false;
				isloadCommonInfoSign = false;
				isLoadCollectionInfoSign = false;
				// The toast text depends on whether a network is available now, which separates a
				// server failure from lost connectivity.
				if (ActivityUtil.checkNetWork(context)) {
					ToastUtil.showToast(context, "数据获取失败，请重试！",
							Toast.LENGTH_SHORT);
				} else {
					ToastUtil.showToast(context, "网络链接失败，请打开网络后重试！",
							Toast.LENGTH_SHORT);
				}
			}
		};
	};

	/**
	 * Two fixed decimals, for example 0.3456 km becomes "345.60" followed by the metre suffix.
	 */
	private DecimalFormat format = new DecimalFormat("0.00");
	private String imagePath = null;

	/**
	 * 获取商家收藏信息异步加载
	 */
	private Handler getBussinessCollectionHandler = new Handler() {
		// Answers getCollectionInfoRunnable; "success" means only that the service returned an
		// object, and whether it is actually collected is decided in initBussinessCollectionInfo.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = msg.getData().getString("result");
			if ("success".equals(result)) {
				initBussinessCollectionInfo();
				isLoadCollectionInfoSign = true;
				if (isLoadBaseInfoSign && isloadCommonInfoSign
						&& isLoadCollectionInfoSign
						&& isLoadCollectionInfoSign) {
					loadStateView.stopLoad();
				}
			} else {
				if (loadStateView != null && loadStateView.isShown()) {
					loadStateView.stopLoad();
				}
				// A failed collection query clears the flags without any toast.
				isLoadBaseInfoSign = false;
				isloadCommonInfoSign = false;
				isLoadCollectionInfoSign = false;
			}

		};
	};

	// 收藏异步处理
	private Handler productInfoCollectHandler = new Handler() {
		// Answers DealCollectionRunnable; the progress dialog shown in onPositiveButtonClicked is
		// dismissed first, whatever the result.
		@Override
		public void handleMessage(android.os.Message msg) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			String result = msg.getData().getString("result");
			// isCollect still holds the state from before the request, so "true" here means a
			// cancel has just succeeded and "false" means an add has.
			if (!StringUtil.isNull(result) && "success".equals(result)) {
				if (!StringUtil.isNull(isCollect)
						&& "true".equals(isCollect)) {
					ToastUtil.showToast(context, "取消收藏成功！",
							Toast.LENGTH_SHORT);
					isCollect = "false";
					bussiness_operating_collect_tv.setText("收藏");
					society_low_bussiness_collection_btn
							.setBackgroundResource(R.drawable.society_business_collect_image_no);
				} else if (!StringUtil.isNull(isCollect)
						&& "false".equals(isCollect)) {
					// A successful add increments the member's balance by 1, or sets it to 1 when
					// it was null.
					if (CommonConstant.MEMBER_INFO != null
							&& CommonConstant.MEMBER_INFO.getBalance() != null) {
						CommonConstant.MEMBER_INFO.setBalance(CommonConstant.MEMBER_INFO.getBalance() + 1);
					} else if (CommonConstant.MEMBER_INFO != null){
						CommonConstant.MEMBER_INFO.setBalance(1);
					}
					// balancesNum is kept as a string and must hold a decimal integer, since
					// Integer.parseInt is applied to it; for example "7" becomes "8", and null
					// becomes "1".
					if (CommonConstant.MEMBER_INFO != null
							&& CommonConstant.MEMBER_INFO.getBalancesNum() != null) {
						CommonConstant.MEMBER_INFO.setBalancesNum(String.valueOf(Integer
								.parseInt(CommonConstant.MEMBER_INFO.getBalancesNum()) + 1));
					}else if (CommonConstant.MEMBER_INFO != null) {
						CommonConstant.MEMBER_INFO.setBalancesNum("1");
					}
					bussiness_operating_collect_tv.setText("取消收藏");
					ToastUtil.showToast(context, "收藏成功！",
							Toast.LENGTH_SHORT);
					isCollect = "true";
					society_low_bussiness_collection_btn
							.setBackgroundResource(R.drawable.society_business_collect_image_no);
				}
			} else {
				// On failure isCollect is left unchanged and the label is reset to match it;
				// without a network only the connectivity toast is shown.
				if (ActivityUtil.checkNetWork(context)) {
					if (!StringUtil.isNull(isCollect)
							&& "true".equals(isCollect)) {
						bussiness_operating_collect_tv.setText("取消收藏");
						ToastUtil.showToast(context, "取消收藏失败！",
								Toast.LENGTH_SHORT);
					} else if (!StringUtil.isNull(isCollect)
							&& "false".equals(isCollect)) {
						bussiness_operating_collect_tv.setText("收藏");
						ToastUtil.showToast(context, "加入收藏失败！",
								Toast.LENGTH_SHORT);
					}
				} else {
					ToastUtil.showToast(context, "网络链接失败，请开始后重试！",
							Toast.LENGTH_SHORT);
				}
			}
		};
	};

	/**
	 * 获取商家评论信息异步加载
	 */
	private Handler getBussinessCommentInfoHandler = new Handler() {
		// Answers getBusCommentInfoRunnable with one of three results: "success", "error" when the
		// returned object has no business id, or "timeout" when nothing came back.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = msg.getData().getString("result");
			if ("success".equals(result)) {
				initBussinessCommentInfo();
				isloadCommonInfoSign = true;
				if (isLoadBaseInfoSign && isloadCommonInfoSign
						&& isLoadCollectionInfoSign
						&& isLoadCollectionInfoSign) {
					loadStateView.stopLoad();
				}
			} else if ("error".equals(result)) {
				if (loadStateView != null && loadStateView.isShown()) {
					loadStateView.stopLoad();
				}
				isLoadBaseInfoSign = false;
				isloadCommonInfoSign = false;
				isLoadCollectionInfoSign = false;
				society_low_bussiness_common_num_tv.setText("0人评价");
				activity_society_low_bussiness_good_comment.setText("（0）");
				activity_society_low_bussiness_center_comment.setText("（0）");
				activity_society_low_bussiness_bad_comment.setText("（0）");
			} else if ("timeout".equals(result)) {
				if (loadStateView != null && loadStateView.isShown()) {
					loadStateView.stopLoad();
				}
				isLoadBaseInfoSign = false;
				isloadCommonInfoSign = false;
				isLoadCollectionInfoSign = false;
				society_low_bussiness_common_num_tv.setText("0人评价");
				activity_society_low_bussiness_good_comment.setText("（0）");
				activity_society_low_bussiness_center_comment.setText("（0）");
				activity_society_low_bussiness_bad_comment.setText("（0）");
			}
		};
	};

	/**
	 * 销毁当前Activity
	 */
	private OnClickListener title_left_click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Goes back through the normal back-press path rather than calling finish directly.
			onBackPressed();
		}
	};

	/**
	 * 跳转到地图显示具体位置信息
	 */
	private OnClickListener title_right_click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The map screen opens only when both coordinates are non-null; until base info has
			// loaded, societyBussiness is null and the toast is shown instead.
			if (societyBussiness != null && societyBussiness.getLat() != null
					&& societyBussiness.getLng() != null) {
				ActivityUtil.showSocietyMapNavigationBusinessActivity(context,
						societyBussiness, 2);
			} else {
				ToastUtil.showToast(context, "该商家没有留下自己的位置信息！",
						Toast.LENGTH_SHORT);
			}
		}
	};

	/**
	 * 跳转到地图显示具体位置信息
	 */
	private OnClickListener society_low_bussiness_addr_liclick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tapping the address row behaves exactly like the map button in the title bar.
			if (societyBussiness != null && societyBussiness.getLat() != null
					&& societyBussiness.getLng() != null) {
				ActivityUtil.showSocietyMapNavigationBusinessActivity(context,
						societyBussiness, 2);
			} else {
				ToastUtil.showToast(context, "该商家没有留下自己的位置信息！",
						Toast.LENGTH_SHORT);
			}
		}
	};

	/**
	 * 跳转到分享对话框布局
	 */
	private OnClickListener share_click_listener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// Nothing happens until base info has loaded with a positive id; each tap builds a new
			// Dialog and stores it in the dialog field for the nested listeners to use.
			if (societyBussiness != null && societyBussiness.getId() > 0) {
				dialog = new Dialog(context, R.style.dialog);
				LayoutInflater inflater = LayoutInflater.from(context);
				View shareDailogView = inflater.inflate(
						R.layout.activity_bussiness_share_dialog, null);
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
				// The tag on the submit button records the chosen target as 1, 2 or 4; target 1 is
				// the default, and its button is drawn pressed at first.
				final int WEIXIN_CIRCLE = 1;
				final int WEIBO = 2;
				final int MESSAGE = 4;
				contentEdt.setText(shareText);
				shareSubmitBtn.setTag(WEIXIN_CIRCLE);// 默认微信分享
				weiXinBtn
						.setBackgroundResource(R.drawable.share_dialog_weixin_press);
				// Each target button updates the title, draws itself pressed, resets the other two
				// and stores its code in the submit button's tag.
				weiXinBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						titleTv.setText("微信朋友圈");
						weiXinBtn
								.setBackgroundResource(R.drawable.share_dialog_weixin_press);
						weiBoBtn
								.setBackgroundResource(R.drawable.share_dialog_weibo_normal);
						msgBtn.setBackgroundResource(R.drawable.share_dialog_message_normal);
						shareSubmitBtn.setTag(WEIXIN_CIRCLE);
					}
				});
				weiBoBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						titleTv.setText("新浪微博");
						weiBoBtn
								.setBackgroundResource(R.drawable.share_dialog_weibo_press);
						weiXinBtn
								.setBackgroundResource(R.drawable.share_dialog_weixin_normal);
						msgBtn.setBackgroundResource(R.drawable.share_dialog_message_normal);
						shareSubmitBtn.setTag(WEIBO);
					}
				});
				msgBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						titleTv.setText("短信好友");
						msgBtn.setBackgroundResource(R.drawable.share_dialog_message_press);
						weiBoBtn.setBackgroundResource(R.drawable.share_dialog_weibo_normal);
						weiXinBtn
								.setBackgroundResource(R.drawable.share_dialog_weixin_normal);
						shareSubmitBtn.setTag(MESSAGE);
					}
				});
				shareSubmitBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The trimmed text is stored back into shareText before the check, so an
						// empty submission also blanks the stored share text.
						shareText = contentEdt.getText().toString().trim();
						if (!StringUtil.isNull(shareText)) {
							// The tag is read back from the clicked view, which is the submit
							// button, and unboxed to choose the branch.
							Integer position = (Integer) v.getTag();
							switch (position) {
							case WEIXIN_CIRCLE:
								// ShareUtil receives the dialog itself; this listener dismisses
								// the dialog only in the SMS branch.
								ShareUtil shareUtil = new ShareUtil(context,
										shareText, dialog);
								shareUtil.registWX();
								// The boolean passed to shareBussinessWX is taken directly from
								// checkVersion.
								if (shareUtil.checkVersion()) {
									shareUtil.shareBussinessWX(true);
								} else {
									shareUtil.shareBussinessWX(false);
								}
								break;
							case WEIBO:
								ShareUtil shareUtilWb = new ShareUtil(context,
										shareText, dialog);
								shareUtilWb.shareWb();
								break;
							case MESSAGE:
								// An "smsto:" URI with no recipient, plus the "sms_body" extra,
								// opens a messaging compose screen with the text prefilled.
								Uri smsToUri = Uri.parse("smsto:");
								Intent mIntent = new Intent(
										android.content.Intent.ACTION_SENDTO,
										smsToUri);
								mIntent.putExtra("sms_body", shareText);
								context.startActivity(mIntent);
								dialog.dismiss();
								break;
							default:
								break;
							}
						} else {
							ToastUtil.showToast(context, "请填写您的分享内容!",
									Toast.LENGTH_SHORT);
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
		}
	};

	/**
	 * 点击跳转拨号界面
	 */
	private OnClickListener to_call_phone_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Does nothing silently when base info is missing or has no mobile number.
			if (societyBussiness != null
					&& !StringUtil.isNull(societyBussiness.getMobile())) {
				ActivityUtil
						.showCallPhoneActivity(context, societyBussiness.getMobile());
			}
		}
	};

	/**
	 * 点击进入评论展示页面
	 */
	private OnClickListener to_bussiness_comment_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// With both base info and comment statistics loaded, the whole comment object is
			// passed on with queryType null for all comments, or "good", "medium" or "error" for
			// the row tapped.
			if (societyBussiness != null && societyBussiness.getId() != null
					&& societyComment != null) {
				switch (v.getId()) {
				case R.id.society_low_bussiness_commont_ll:
					societyComment.setQueryType(null);
					break;

				case R.id.activity_society_low_bussiness_good_comment:
					societyComment.setQueryType("good");
					break;
				case R.id.activity_society_low_bussiness_center_comment:
					societyComment.setQueryType("medium");
					break;
				case R.id.activity_society_low_bussiness_bad_comment:
					societyComment.setQueryType("error");
					break;
				}
				Intent intent = new Intent(context,
						SocietyCommentActivity.class);
				Bundle bundle = new Bundle();
				// The total is the sum of the three counts, for example 5 + 2 + 1 = 8, and it is
				// stored on the object before it is serialized.
				societyComment.setCommentCount(societyComment
						.getHighCommentNum()
						+ societyComment.getCenterCommentNum()
						+ societyComment.getLowCommentNum());
				societyComment.setBussinessId(bussinessId);
				bundle.putSerializable("societyBussinessComment", societyComment);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				// Without loaded data only the summary row opens the comment screen, passing just
				// "shopId"; the three count labels do nothing.
				switch (v.getId()) {
				case R.id.society_low_bussiness_commont_ll:
					Intent intent = new Intent(context,
							SocietyCommentActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("shopId", bussinessId);
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				}
			}
		}
	};

	/**
	 * 收藏商家
	 */
	private OnClickListener collection_bussiness_Listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only a member with a non-null memId can collect; anyone else is sent to login with
			// activityFlag set to "login", which lets onRestart reload the collection state.
			if (CommonConstant.MEMBER_INFO != null
					&& CommonConstant.MEMBER_INFO.getMemId() != null) {
				// Both prompts use request code 1, which is handled by onPositiveButtonClicked;
				// the current isCollect value decides there whether to add or cancel.
				if (!StringUtil.isNull(isCollect)
						&& "true".equals(isCollect) && collectionId != null) {
					setTheme(R.style.DefaultLightTheme);
					SimpleDialogFragment
							.createBuilder(context,
									getSupportFragmentManager())
							.setTitle("提示:").setMessage("是否取消收藏该商家?")
							.setPositiveButtonText("是")
							.setNegativeButtonText("否").setRequestCode(1)
							.setTag("custom-tag").show();
				} else if (!StringUtil.isNull(isCollect)
						&& "false".equals(isCollect) && societyBussiness != null
						&& societyBussiness.getId() != null) {
					setTheme(R.style.DefaultLightTheme);
					SimpleDialogFragment
							.createBuilder(context,
									getSupportFragmentManager())
							.setTitle("提示:").setMessage("是否收藏该商家?")
							.setPositiveButtonText("是").setNegativeButtonText("否")
							.setRequestCode(1).setTag("custom-tag").show();
				}
			} else {
				activityFlag = "login";
				Intent intent = new Intent(context,
						LoginNewActivity.class);
				startActivity(intent);
			}
		}
	};

	/**
	 * Static, so it outlives this instance and is shared with any other. Within this class it is
	 * only assigned "login" or null; a value of "yes" makes onRestart reload the comments and then
	 * clear it.
	 */
	public static String activityFlag = null;// 是否从登录界面跳转来的标志

	/**
	 * The order matters: the layout must be set before registerView looks up views, listeners are
	 * bound after that, and loading starts last. getExtras() must be non-null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_society_low_bussiness);
		context = this;
		// Registered here and removed again in onDestroy.
		ExitUtil.getInstance().addActivity(this);
		bussinessId = getIntent().getExtras().getInt("bussinessId");
		registerView();
		bindListener();
		initLoadView();
	}

	/**
	 * 初始化界面视图
	 */
	private void registerView() {
		// Looks up every view once so that the handlers and listeners can refer to them through
		// fields.
		loadStateView = (LoadStateView) findViewById(R.id.loadStateView);

		/**
		 * 初始化头部布局
		 */
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_right_ll = (LinearLayout) findViewById(R.id.title_right_ll);
		title_right_btn = (Button) findViewById(R.id.title_right);
		title_text = (TextView) findViewById(R.id.title_tv);
		// The right title button is always shown, with the navigation icon, and it opens the map.
		title_right_ll.setVisibility(View.VISIBLE);
		title_right_btn
				.setBackgroundResource(R.drawable.society_convenience_right_navigation);
		title_right_btn.setVisibility(View.VISIBLE);

		/**
		 * 商家介绍VIew
		 */
		activity_society_low_bussiness_top_empty = (ImageView) findViewById(R.id.activity_society_low_bussiness_top_empty);
		society_low_bussiness_name = (TextView) findViewById(R.id.society_low_bussiness_name);
		activity_society_low_bussiness_top_point_li = (LinearLayout) findViewById(R.id.activity_society_low_bussiness_top_point_li);
		society_low_bussiness_collection_btn = (ImageView) findViewById(R.id.society_low_bussiness_collection_btn);
		bussiness_operating_collect_tv = (TextView) findViewById(R.id.bussiness_operating_collect_tv);
		society_low_bussiness_contact_ll = (LinearLayout) findViewById(R.id.society_low_bussiness_contact_ll);
		society_low_bussiness_addr_ll = (LinearLayout) findViewById(R.id.society_low_bussiness_addr_ll);
		society_low_bussiness_contact_info = (TextView) findViewById(R.id.society_low_bussiness_contact_info);
		society_low_bussiness_addr = (TextView) findViewById(R.id.society_low_bussiness_addr);
		society_low_bussiness_time = (TextView) findViewById(R.id.society_low_bussiness_time);
		society_low_bussiness_distance_ll = (LinearLayout) findViewById(R.id.society_low_bussiness_distance_ll);
		society_low_bussiness_distance = (TextView) findViewById(R.id.society_low_bussiness_distance);
		society_low_bussiness_commont_ll = (LinearLayout) findViewById(R.id.society_low_bussiness_commont_ll);
		society_low_bussiness_rank_star_iv = (ImageView) findViewById(R.id.society_low_bussiness_rank_star_iv);
		society_low_bussiness_common_num_tv = (TextView) findViewById(R.id.society_low_bussiness_common_num_tv);
		activity_society_low_bussiness_good_comment = (TextView) findViewById(R.id.activity_society_low_bussiness_good_comment);
		activity_society_low_bussiness_center_comment = (TextView) findViewById(R.id.activity_society_low_bussiness_center_comment);
		activity_society_low_bussiness_bad_comment = (TextView) findViewById(R.id.activity_society_low_bussiness_bad_comment);

		/**
		 * 底部收藏分享事件有关的组件
		 */
		society_bussiness_operating_share = (LinearLayout) findViewById(R.id.society_bussiness_operating_share);
		society_bussiness_operating_collect = (LinearLayout) findViewById(R.id.society_bussiness_operating_collect);

		// 展示商家图片
		activity_society_low_bussiness_vp = (ViewPager) findViewById(R.id.activity_society_low_bussiness_vp);
	}

	/**
	 * 绑定监听器
	 */
	private void bindListener() {
		// The summary row and the three count labels share one listener, which decides its action
		// by the id of the view tapped.
		title_left_ll.setOnClickListener(title_left_click);
		title_right_ll.setOnClickListener(title_right_click);
		society_low_bussiness_contact_ll
				.setOnClickListener(to_call_phone_listener);
		society_low_bussiness_addr_ll
				.setOnClickListener(society_low_bussiness_addr_liclick);
		society_bussiness_operating_share.setOnClickListener(share_click_listener);
		society_bussiness_operating_collect
				.setOnClickListener(collection_bussiness_Listener);
		society_low_bussiness_commont_ll
				.setOnClickListener(to_bussiness_comment_listener);
		activity_society_low_bussiness_good_comment
				.setOnClickListener(to_bussiness_comment_listener);
		activity_society_low_bussiness_center_comment
				.setOnClickListener(to_bussiness_comment_listener);
		activity_society_low_bussiness_bad_comment
				.setOnClickListener(to_bussiness_comment_listener);
	}

	/**
	 * 初始化加载页面
	 */
	private void initLoadView() {
		// Base info and comments are always requested when a network is available; all three
		// threads write their fields concurrently, and each reports back through its own Handler.
		if (ActivityUtil.checkNetWork(context)) {
			loadStateView.startLoad();
			Thread baseThread = new Thread(new getBusBaseInfoRunnable());
			baseThread.start();

			Thread commentThread = new Thread(new getBusCommentInfoRunnable());
			commentThread.start();
			if (CommonConstant.MEMBER_INFO != null
					&& CommonConstant.MEMBER_INFO.getMemId() != null
					&& bussinessId != null) {
				Thread collectionThread = new Thread(
						new getCollectionInfoRunnable());
				collectionThread.start();
			} else {
				// With no signed-in member there is nothing to query, so this flag starts as true
				// and only the other two flags decide when loading stops.
				isLoadCollectionInfoSign = true;
			}

		} else {
			if (loadStateView != null) {
				// The no-network state offers a refresh that simply calls this method again.
				loadStateView.showNoIntent();
				loadStateView
						.setOnNoIntentRefresh(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								initLoadView();
							}
						});
			}
			ToastUtil.showToast(context, "网络链接失败!", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 初始化商家基本信息
	 */

	@SuppressLint("SetTextI18n")
	public void initBussinessBaseInfo() {

		// 分享内容拼接
		StringBuffer sbuf = new StringBuffer();
		// Runs only after the base handler has seen a non-null business with a positive id. The
		// share text is built from title, address and mobile, and the placeholder "暂无" replaces
		// any missing value.
		sbuf.append("我正在玩【社区部落】，刚刚在里面发现了一家不错的商家：");
		sbuf.append(societyBussiness.getTitle());
		sbuf.append("，地址：");
		if (!StringUtil.isNull(societyBussiness.getAddress())) {
			sbuf.append(societyBussiness.getAddress());
			society_low_bussiness_addr.setText(societyBussiness.getAddress());
		} else {
			sbuf.append("暂无");
			society_low_bussiness_addr.setText("暂无");
		}
		sbuf.append("，电话：");
		if (!StringUtil.isNull(societyBussiness.getMobile())) {
			sbuf.append(societyBussiness.getMobile());
		} else {
			sbuf.append("暂无");
		}
		sbuf.append("。详情请下载[社区部落]客户端：http://a.app.qq.com/o/simple.jsp?pkgname=cn.welsavik.zan_society");
		shareText = sbuf.toString();
		// 商家详情展示
		title_text.setText(societyBussiness.getTitle());
		society_low_bussiness_name.setText(societyBussiness.getTitle());
		if (!StringUtil.isNull(societyBussiness.getMobile())) {
			society_low_bussiness_contact_info.setText(societyBussiness
					.getMobile());
		} else {
			society_low_bussiness_contact_info.setText("暂无");
		}
		if (!StringUtil.isNull(societyBussiness.getBusinessTime())) {
			society_low_bussiness_time
					.setText(societyBussiness.getBusinessTime());
		} else {
			society_low_bussiness_time.setText("暂无");
		}

		// The user's position is stored as strings under "location_title". Double.valueOf is used
		// only when both strings are non-empty, and it needs them to be numeric.
		SharedPreferences preferences = context.getSharedPreferences(
				"location_title", Context.MODE_PRIVATE);
		String location_lat = preferences.getString("location_lat", "");
		String location_lng = preferences.getString("location_lng", "");
		// The distance row is shown only when the business has positive coordinates and a stored
		// user location exists; otherwise it is hidden.
		if (societyBussiness.getLat() != null && societyBussiness.getLat() > 0.00
				&& societyBussiness.getLng() != null
				&& societyBussiness.getLng() > 0.00) {
			if (!StringUtil.isNull(location_lat)
					&& !StringUtil.isNull(location_lng)) {
				society_low_bussiness_distance_ll.setVisibility(View.VISIBLE);
				Double distatce = LocationUtil.getDistatce(Double
						.valueOf(location_lat), Double.valueOf(location_lng),
						societyBussiness.getLat(), societyBussiness.getLng());
				// The value is treated as kilometres: below 1 it is shown in metres, for example
				// 0.25 gives "250.00米", and otherwise 3.456 gives "3.46千米".
				if (distatce < 1) {
					society_low_bussiness_distance.setText(format
							.format(distatce * 1000)
							+ "米");
				} else {
					society_low_bussiness_distance.setText(format
							.format(distatce)
							+ "千米");
				}
			} else {
				society_low_bussiness_distance_ll.setVisibility(View.GONE);
			}
		} else {
			society_low_bussiness_distance_ll.setVisibility(View.GONE);
		}

		// 图片展示
		int i;
		if (societyBussiness != null
				&& !StringUtil.isNull(societyBussiness.getPictureShow())) {
			// Splitting on ';' drives the pager adapter, the big-image path list and the page
			// dots.
			busImage = societyBussiness.getPictureShow().split(";");
			bussinessImageAdapter = new BussinessImageAdapter(context,
					busImage);
			activity_society_low_bussiness_vp
					.setAdapter(bussinessImageAdapter);
			activity_society_low_bussiness_top_empty
					.setVisibility(View.GONE);
			if (busImage != null && busImage.length > 0) {
				// Builds a comma-joined list whose entries are class name + "-" + image prefix +
				// path, for example "X-pa.jpg,X-pb.jpg" for two images. It is later passed to the
				// big-image screen together with the tapped position.
				for (i = 0; i < busImage.length; i++) {
					if (i == 0) {
						imagePath = ShowBigImageActivity.class.getName()
								+ "-"
								+ ActivityUtil.getUrlPrefixUrl(context,
										"imageDomain") + busImage[i];
					} else {
						imagePath = imagePath
								+ ","
								+ ShowBigImageActivity.class.getName()
								+ "-"
								+ ActivityUtil.getUrlPrefixUrl(context,
										"imageDomain") + busImage[i];
					}
				}
			}
			// Dots appear only for two or more images; any existing children are removed first, so
			// a repeated call does not stack a second set of dots.
			if (busImage.length > 1) {
				busTopImageViewCount = busImage.length;
				busTopImagePointIV = new ImageView[busTopImageViewCount];
				activity_society_low_bussiness_top_point_li
						.setVisibility(View.VISIBLE);
				if (activity_society_low_bussiness_top_point_li
						.getChildCount() > 0) {
					activity_society_low_bussiness_top_point_li
							.removeAllViews();
				}
				// Each dot is 5dp square with 2dp side margins and is created disabled; the
				// enabled dot marks the current page.
				for (i = 0; i < busTopImageViewCount; i++) {
					LinearLayout.LayoutParams chooseIvll = new LinearLayout.LayoutParams(
							ActivityUtil.dip2px(context, 5),
							ActivityUtil.dip2px(context, 5));
					chooseIvll.setMargins(ActivityUtil.dip2px(context, 2), 0,
							ActivityUtil.dip2px(context, 2), 0);
					ImageView chooseIV = new ImageView(context);
					chooseIV.setLayoutParams(chooseIvll);
					chooseIV.setClickable(false);
					chooseIV
							.setBackgroundResource(R.drawable.guide_white_round);
					chooseIV.setEnabled(false);
					chooseIV.setTag(i);
					activity_society_low_bussiness_top_point_li
							.addView(chooseIV);
					busTopImagePointIV[i] = chooseIV;
				}
				// The first page starts selected, matching the pager's initial position.
				busTopImageCurSel = 0;
				busTopImagePointIV[busTopImageCurSel].setEnabled(true);
				activity_society_low_bussiness_vp
						.setOnPageChangeListener(new BusTopImageChangeListener());
			} else {
				activity_society_low_bussiness_top_point_li
						.setVisibility(View.GONE);
			}
		} else {
			// Without pictures the adapter is cleared, the pager is hidden and the placeholder
			// image is shown instead.
			activity_society_low_bussiness_vp.setAdapter(null);
			activity_society_low_bussiness_vp.setVisibility(View.GONE);
			activity_society_low_bussiness_top_empty
					.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Index of the enabled dot; it is kept in step with the pager by BusTopImageChangeListener.
	 */
	private int busTopImageCurSel;
	private ImageView[] busTopImagePointIV;
	private BussinessImageAdapter bussinessImageAdapter;
	private int busTopImageViewCount;

	/**
	 * 页卡滑动监听类
	 */
	private class BusTopImageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Only onPageSelected does any work: it moves the enabled state from the old dot to the
		 * new one.
		 */
		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int position) {
			// The range check and the same-page check stop an out-of-bounds index and a redundant
			// toggle.
			if (position >= 0 && position <= busTopImageViewCount - 1
					&& busTopImageCurSel != position) {
				busTopImagePointIV[busTopImageCurSel].setEnabled(false);
				busTopImagePointIV[position].setEnabled(true);
				busTopImageCurSel = position;
			}
		}
	}

	/**
	 * 商家上顶部图片适配器
	 */
	private class BussinessImageAdapter extends PagerAdapter {

		/**
		 * Builds one page per picture path, using the older overloads that take a View container.
		 */
		private Context context;
		private LayoutInflater inflater;
		private String[] busImage;

		public BussinessImageAdapter(Context context, String[] busImage) {
			this.context = context;
			this.busImage = busImage;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so an identity check is enough to
			// match a view with its object.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((RelativeLayout) object);

		}

		@Override
		public int getCount() {
			// A null or empty array gives zero pages.
			return busImage != null && busImage.length > 0 ? busImage.length
					: 0;
		}

		/**
		 * Each page starts with a default drawable while the image URL is queued; doTask is keyed
		 * by this class's name, the same key that onDestroy uses to evict cached images.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(
					R.layout.adapter_society_business_img_change, null);
			String topImg = busImage[position];
			ImageView iv = (ImageView) relativeLayout
					.findViewById(R.id.adapter_society_bussiness_img);
			String url = ActivityUtil.changeImageUrl(context,
					SocietyLowBussinessInfoActivity.class, topImg);
			iv.setBackgroundResource(R.drawable.society_business_default_img);// 默认图片
			CommonConstant.downloadImage.addTask(url, iv);
			CommonConstant.downloadImage
					.doTask(SocietyLowBussinessInfoActivity.class.getName());
			((ViewPager) container).addView(relativeLayout);
			relativeLayout.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// A tap opens the big-image viewer with the full imagePath list and the index
					// of this page.
					if (busImage != null && busImage.length > 0) {
						ActivityUtil
								.showBigImageActivity(context, imagePath, position, 0);
					}
				}
			});
			return relativeLayout;
		}
	}

	/**
	 * 初始化商家收藏信息
	 */
	public void initBussinessCollectionInfo() {
		// A non-null collectionId means the business is already collected, so isCollect becomes
		// "true" and the id is kept for a later cancel; otherwise isCollect becomes "false".
		if (bussinessCollection != null
				&& bussinessCollection.getCollectionId() != null) {
			isCollect = "true";
			collectionId = bussinessCollection.getCollectionId();
			bussiness_operating_collect_tv.setText("取消收藏");
			society_low_bussiness_collection_btn
					.setBackgroundResource(R.drawable.society_business_collect_image_no);
		} else {
			bussiness_operating_collect_tv.setText("收藏");
			isCollect = "false";
		}
	}

	/**
	 * 初始化商家评论相关信息
	 */
	@SuppressLint("SetTextI18n")
	public void initBussinessCommentInfo() {
		// All four values must be non-null. The counts are added as numbers before the suffix is
		// appended, so 5, 2 and 1 show "8人评价".
		if (societyComment != null
				&& societyComment.getHighCommentNum() != null
				&& societyComment.getCenterCommentNum() != null
				&& societyComment.getLowCommentNum() != null && societyComment.getAverageScore() != null) {
			showBussinessGrade(societyComment.getAverageScore());
			society_low_bussiness_common_num_tv.setText(societyComment
					.getHighCommentNum()
					+ societyComment.getCenterCommentNum()
					+ societyComment.getLowCommentNum() + "人评价");
			activity_society_low_bussiness_good_comment
					.setText("（" + societyComment.getHighCommentNum() + "）");
			activity_society_low_bussiness_center_comment.setText("（"
					+ societyComment.getCenterCommentNum() + "）");
			activity_society_low_bussiness_bad_comment
					.setText("（" + societyComment.getLowCommentNum() + "）");
		} else {
			// Missing statistics fall back to zero stars and zero counts.
			showBussinessGrade(0);
			society_low_bussiness_common_num_tv.setText("0人评价");
			activity_society_low_bussiness_good_comment.setText("（0）");
			activity_society_low_bussiness_center_comment.setText("（0）");
			activity_society_low_bussiness_bad_comment.setText("（0）");
		}
	}

	/**
	 * Runs on return from a stopped state, for example after the login screen. The collection
	 * state is re-queried only for "login" when the user is now logged in, and that flag value is
	 * left as it is; "yes" reloads the comments and clears the flag.
	 */
	@Override
	protected void onRestart() {
		if (!StringUtil.isNull(activityFlag) && "login".equals(activityFlag)
				&& ActivityUtil.isLogin(context)) {
			Thread collectionThread = new Thread(new getCollectionInfoRunnable());
			collectionThread.start();
		}
		if (!StringUtil.isNull(activityFlag) && "yes".equals(activityFlag)) {
			Thread commentThread = new Thread(new getBusCommentInfoRunnable());
			commentThread.start();
			activityFlag = null;
		}
		super.onRestart();
	}

	/**
	 * Resets the load flags and unregisters from ExitUtil. It then evicts each memory-cached image
	 * recorded under this class name, rebuilding the key as class name + "-" + url.
	 */
	@Override
	protected void onDestroy() {
		isLoadBaseInfoSign = false;
		isloadCommonInfoSign = false;
		isLoadCollectionInfoSign = false;
		ExitUtil.getInstance().deleteActivity(this);
		List<String> urlList = CommonConstant.cacheImgUrlList
				.get(SocietyLowBussinessInfoActivity.class.getName());
		if (urlList != null && urlList.size() > 0) {
			for (int i = 0; i < urlList.size(); i++) {
				String url = SocietyLowBussinessInfoActivity.class.getName()
						+ "-" + urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * 根据等级设置星级
	 * 
	 * @param num
	 */
	private void showBussinessGrade(int num) {
		// Scores 1 to 5 select the matching star drawable, and any other value, including 0 or a
		// negative one, selects the zero-star drawable.
		switch (num) {
		case 1:
			society_low_bussiness_rank_star_iv.setBackgroundResource(R.drawable.bussiness_list_grade1);
			break;
		case 2:
			society_low_bussiness_rank_star_iv.setBackgroundResource(R.drawable.bussiness_list_grade2);
			break;
		case 3:
			society_low_bussiness_rank_star_iv.setBackgroundResource(R.drawable.bussiness_list_grade3);
			break;
		case 4:
			society_low_bussiness_rank_star_iv.setBackgroundResource(R.drawable.bussiness_list_grade4);
			break;
		case 5:
			society_low_bussiness_rank_star_iv.setBackgroundResource(R.drawable.bussiness_list_grade5);
			break;
		default:
			society_low_bussiness_rank_star_iv.setBackgroundResource(R.drawable.bussiness_list_grade0);
			break;
		}
	}

	/**
	 * 获取商家基本信息线程
	 */
	private class getBusBaseInfoRunnable implements Runnable {

		/**
		 * Runs off the main thread. The result is stored in the field before the message is sent,
		 * so the handler can read it; success needs a non-null id greater than 0.
		 */
		@Override
		public void run() {
			Message message = new Message();
			Bundle bundle = new Bundle();
			// The service is created lazily and shared with the comment thread.
			if (busQueryService == null) {
				busQueryService = new SocietyBussinessQueryServiceImpl();
			}
			societyBussiness = busQueryService.queryBussinessBaseInfo(context,
					bussinessId);
			if (societyBussiness != null && societyBussiness.getId() != null
					&& societyBussiness.getId() > 0) {
				bundle.putString("result", "success");
			} else {
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			getBussinessBaseInfoHandler.sendMessage(message);
		}
	}

	/**
	 * 获取商家评论信息线程
	 */
	private class getBusCommentInfoRunnable implements Runnable {

		/**
		 * A null result maps to "timeout" and an object without a business id maps to "error"; the
		 * handler treats the two the same way.
		 */
		@Override
		public void run() {
			Message message = new Message();
			Bundle bundle = new Bundle();
			if (busQueryService == null) {
				busQueryService = new SocietyBussinessQueryServiceImpl();
			}
			societyComment = busQueryService.queryBussinessCommonInfo(context, bussinessId);
			if (societyComment != null && societyComment.getBussinessId() != null) {
				bundle.putString("result", "success");
			} else if (societyComment != null
					&& societyComment.getBussinessId() == null) {
				bundle.putString("result", "error");
			} else if (societyComment == null) {
				bundle.putString("result", "timeout");
			}
			message.setData(bundle);
			getBussinessCommentInfoHandler.sendMessage(message);
		}
	}

	/**
	 * 获取商家收藏信息线程
	 */
	private class getCollectionInfoRunnable implements Runnable {

		/**
		 * Any non-null answer counts as "success", and whether the business is collected is
		 * decided later from its collectionId.
		 */
		@Override
		public void run() {
			Message message = new Message();
			Bundle bundle = new Bundle();
			if (collectionService == null) {
				collectionService = new MemberCollectQueryServiceImpl(context);
			}
			bussinessCollection = collectionService
					.isCollectionBussiness(bussinessId);
			if (bussinessCollection != null) {
				bundle.putString("result", "success");
			} else {
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			getBussinessCollectionHandler.sendMessage(message);
		}
	}

	/**
	 * Created on the first confirmation and then reused; productInfoCollectHandler dismisses it
	 * when the request returns.
	 */
	private ProgressDialog progressDialog = null;
	private MemberCollectQueryService collectionService;

	/**
	 * 处理收藏
	 */
	private class DealCollectionRunnable implements Runnable {

		/**
		 * Cancels when isCollect is "true" and an id is known, and adds when it is "false" and
		 * base info has an id. With any other state nothing is called and "error" is reported.
		 */
		@Override
		public void run() {
			if (collectionService == null) {
				collectionService = new MemberCollectQueryServiceImpl(context);
			}
			boolean flag = false;
			if (!StringUtil.isNull(isCollect)
					&& "true".equals(isCollect)
					&& collectionId != null) {
				flag = collectionService.cancelMemberBussinessCollection(collectionId);
			} else if (!StringUtil.isNull(isCollect)
					&& "false".equals(isCollect)
					&& societyBussiness != null
					&& societyBussiness.getId() != null) {
				// A successful add returns the new id, which is stored so that the next tap can
				// cancel it.
				collectionId = collectionService
						.addMemberBussinessCollection(societyBussiness);
				if (collectionId != null) {
					flag = true;
				}
			}
			Bundle bundle = new Bundle();
			Message message = new Message();
			if (flag) {
				bundle.putString("result", "success");
			} else {
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			productInfoCollectHandler.sendMessage(message);
		}
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		if (requestCode == 1) {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context);
			}
			progressDialog.setMessage("正在提交信息，请稍后……");
			progressDialog.show();
			Thread collThread = new Thread(new DealCollectionRunnable());
			collThread.start();
		}
	}

	/**
	 * Choosing "否" leaves the collection state unchanged.
	 */
	@Override
	public void onNegativeButtonClicked(int requestCode) {

	}

	
}
