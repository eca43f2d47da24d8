/*
 * Shows one carpool post passed in the starting Intent and lets the user read and add replies to
 * it. onCreate finds the views, fills them from the post, binds listeners and then starts a
 * background reply query only if a post was supplied. Worker threads call the carpool service and
 * report back through main-thread Handlers with a "success" or "error" result string; the query
 * handler nests follow replies under their top-level replies before the adapters draw them. Reply
 * sending uses one shared popup input; replayFlag, replayPosition and carpoolReplay are set by the
 * tap that opened it and read when Send is pressed.
 */
package cn.welsavik.control.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.societyContent.SocietyCustomAlbumActivity;
import cn.welsavik.control.view.CustomTextView;
import cn.welsavik.control.view.FaceRelativeLayout;
import cn.welsavik.control.view.FaceRelativeLayout.ImageMode;
import cn.welsavik.control.view.FaceRelativeLayout.Mode;
import cn.welsavik.control.view.ImageViewContainer;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.control.view.MeasuredListView;
import cn.welsavik.control.view.RoundImageView;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyCarpool;
import cn.welsavik.pojo.SocietyCarpoolReplay;
import cn.welsavik.service.SocietyCarPoolService;
import cn.welsavik.service.impl.SocietyCarPoolServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.DownloadBitmap;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.FaceConversionUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 拼车列表点击item进入的界面，即拼车详细信息界面
 */
public class SocietyCarpoolDetailsActivity extends BaseActivity implements
		OnClickListener {

	/****************************************** 自定义变量 **************************************/
	/** SocietyCarPoolService对象 */
	private SocietyCarPoolService carPoolService = null;

	/** 上下文对象 */
	private Context carpool_context = null;

	/** 拼车回复信息列表 */
	private List<SocietyCarpoolReplay> themeRplayList = null;

	/** 跟随回复信息列表 */
	private List<SocietyCarpoolReplay> followRplayList = null;

	/**
	 * 回复标记
	 * <p>
	 * mainPost：点击拼车主题下面的回复图标
	 * <p>
	 * replayPost：点击拼车回复下面的回复图标
	 * <p>
	 * againReplayPost ：点击帖子的任一人头像或者姓名
	 * <p>
	 * 默认为NULL
	 */
	private String replayFlag = null;

	/** popupWindow对象，用来当输入框(当包含表情时) */
	private PopupWindow selectPopupWindow = null;

	/** popupWindow父视图对象 */
	private View popupWindowView = null;

	/** 在本地存的名字 */
	private String fileName = "thumb_carpool.jpg";

	/** 存图片路径 */
	private String savePath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/zan_society/imagecache/";

	/** 图片路径 */
	private String imagePath = "";

	/** 回复适配器 */
	private CarpoolReplayAdapter replayAdapter = null;

	/****************************************** 其它变量 ***************************************/
	/** 分页对象 */
	private PageBean pageBean;

	/** 后退按钮 */
	private LinearLayout title_left_ll;

	/** 页面标题 */
	private TextView title;

	/** 主题信息布局 */
	private LinearLayout carpool_details_info_ll;

	/**
	 * popupView布局
	 */
	private FaceRelativeLayout faceRelativeLayout = null;

	/** 图片布局容器 */
	private ImageViewContainer imageViewContainer;

	/** 加载页面布局、子布局 */
	private LoadStateView loadStateView;

	/** 列表布局和图脚布局 */
	private View footView;

	/** 回复列表 */
	private MeasuredListView carpool_details_list;

	/** 会员头像 */
	private RoundImageView carpool_detail_member_photo;

	/** 会员昵称或用户名称 */
	private TextView carpool_detail_member_name;

	/** 楼盘名称 */
	private TextView carpool_detail_housing_name;

	/** 拼车主题信息内容 */
	private TextView carpool_detail_content;

	/** 拼车图片信息布局 */
	private LinearLayout carpool_detail_pic_ll;

	/** 拼车图片信息布局内的3个图片 */
	private ImageView carpool_detaipic1, carpool_detaipic2, carpool_detaipic3;

	/** 起始地点 */
	private TextView carpool_detai_start_place;

	/** 目的地 */
	private TextView carpool_detai_end_place;

	/** 出发时间 */
	private TextView carpool_detail_start_time;

	/** 车型信息布局 */
	private LinearLayout carpool_detai_car_models_ll;

	/** 车型信息 */
	private TextView carpool_detai_car_models;

	/** 车牌号布局 */
	private LinearLayout carpool_detai_car_brand_ll;

	/** 车牌号 */
	private TextView carpool_detai_car_brand;

	/** 回复数量布局 */
	private LinearLayout carpool_detai_replay_num_rl;

	/** 回复数量 */
	private TextView carpool_detai_replay_num;

	/** 发布时间 */
	private TextView carpool_detai_publish_time;

	/** 拼车图片数组 */
	private ImageView[] carpool_details_item_pic;

	/** 回复发送 */
	private Button btn_send;

	/**
	 * Reply being sent. The send listener builds it for mainPost and replayPost; for
	 * againReplayPost it is filled by a tap in MemberReplayAdapter and only gets its content at
	 * send time. The worker threads read it after they are started.
	 */
	private SocietyCarpoolReplay carpoolReplay;

	/**
	 * Text field inside the popup input; its text is the reply content and it is cleared after
	 * each successful send.
	 */
	private EditText et_sendmessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because the platform rejects window features requested
		// after content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_carpool_details);

		carpool_context = SocietyCarpoolDetailsActivity.this;
		// Registered here and removed in onDestroy, so ExitUtil only holds this activity while it
		// is alive.
		ExitUtil.getInstance().addActivity(this);

		// The call order matters: initializePage writes to views found by registerView and builds
		// the popup whose send button bindListener then wires.
		registerView();

		initializePage();

		bindListener();

		// societyCarpool stays null when no extras came in, and the worker thread dereferences it,
		// so replies are fetched only for a supplied post.
		if (societyCarpool != null) {
			queryServerData();
		}
	}

	/**
	 * 组件注册
	 */
	private void registerView() {
		title = (TextView) findViewById(R.id.title_tv);
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);

		carpool_details_info_ll = (LinearLayout) findViewById(R.id.carpool_details_info_ll);

		// 主题信息相关
		carpool_detail_member_photo = (RoundImageView) findViewById(R.id.carpool_detail_member_photo);
		carpool_detail_member_name = (TextView) findViewById(R.id.carpool_detail_member_name);
		carpool_detail_housing_name = (TextView) findViewById(R.id.carpool_detail_housing_name);

		carpool_detail_content = (TextView) findViewById(R.id.carpool_detail_content);

		carpool_detail_pic_ll = (LinearLayout) findViewById(R.id.carpool_detail_pic_ll);

		// 图片信息相关
		carpool_detaipic1 = (ImageView) findViewById(R.id.carpool_details_pic1);
		carpool_detaipic2 = (ImageView) findViewById(R.id.carpool_details_pic2);
		carpool_detaipic3 = (ImageView) findViewById(R.id.carpool_details_pic3);

		carpool_detai_start_place = (TextView) findViewById(R.id.carpool_detai_start_place);
		carpool_detai_end_place = (TextView) findViewById(R.id.carpool_detai_end_place);

		carpool_detail_start_time = (TextView) findViewById(R.id.carpool_detail_start_time);
		carpool_detai_car_models_ll = (LinearLayout) findViewById(R.id.carpool_detai_car_models_ll);

		carpool_detai_car_models = (TextView) findViewById(R.id.carpool_detai_car_models);
		carpool_detai_car_brand_ll = (LinearLayout) findViewById(R.id.carpool_detai_car_brand_ll);

		carpool_detai_car_brand = (TextView) findViewById(R.id.carpool_detai_car_brand);
		carpool_detai_replay_num_rl = (LinearLayout) findViewById(R.id.carpool_detai_replay_num_rl);

		carpool_detai_replay_num = (TextView) findViewById(R.id.carpool_detai_replay_num);
		carpool_detai_publish_time = (TextView) findViewById(R.id.carpool_detai_publish_time);

		loadStateView = (LoadStateView) findViewById(R.id.loadStateView);

		// Holds the reply list. It is inflated detached here and only attached to the details
		// layout once a reply query succeeds, so posts without replies never show an empty list.
		footView = LayoutInflater.from(carpool_context).inflate(
				R.layout.activity_carpool_details_head, null);
		carpool_details_list = (MeasuredListView) footView
				.findViewById(R.id.carpool_details_list);

	}

	/**
	 * 初始化popupView
	 */
	@SuppressLint("InflateParams")
	@SuppressWarnings("deprecation")
	private void initializeReplayView() {
		// Builds the reply popup once; every reply target reuses it, and only its hint, mode and
		// focus change per use.
		popupWindowView = (View) getLayoutInflater().inflate(
				R.layout.custom_facerelativelayout, null);
		// Created non-focusable; setReplayMoodPopuWindow turns focus on just before showing, so
		// the EditText can take keyboard input.
		selectPopupWindow = new PopupWindow(popupWindowView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

		selectPopupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		faceRelativeLayout = (FaceRelativeLayout) popupWindowView
				.findViewById(R.id.FaceRelativeLayout);

		faceRelativeLayout.clearEditTextHint();
		faceRelativeLayout.setSendBtnTextAndColor("确定", getResources()
				.getColor(R.color.public_white));
		faceRelativeLayout.setMode(Mode.TEXT_IMAGE);
		faceRelativeLayout.setImageMode(ImageMode.BOTTOM);

		btn_send = (Button) popupWindowView.findViewById(R.id.btn_send);
		et_sendmessage = (EditText) popupWindowView
				.findViewById(R.id.et_sendmessage);

		imageViewContainer = (ImageViewContainer) popupWindowView
				.findViewById(R.id.image_container_rl);

		// A tap on the add-image slot goes to carpool_replay_add_image, which enforces the
		// three-image limit.
		imageViewContainer
				.setAddImageClickListener(carpool_replay_add_image);
	}

	/**
	 * 初始化页面
	 */
	private void initializePage() {
		initializeReplayView();

		if (getIntent() != null && getIntent().getExtras() != null) {// 进入界面时检测有无传递数据过来，有则进行初始化
			Bundle extras = getIntent().getExtras();
			// Read unchecked; every later line in this branch assumes the extra held a
			// SocietyCarpool.
			societyCarpool = (SocietyCarpool) extras
					.getSerializable("societyCarpool");

			// Picture paths are separated by ";". A null or blank value gives an empty array, so
			// imagePath stays "".
			String[] path = StringUtil.isNull(societyCarpool.getClientPicDetail()) ? new String[0]
					: societyCarpool.getClientPicDetail().split(";");
			if (path != null && path.length > 0) {
				// Builds a comma-joined list of up to three entries, each of the form
				// ShowBigImageActivity class name + "-" + image domain prefix + path. For
				// "a.jpg;b.jpg" that is "<name>-<prefix>a.jpg,<name>-<prefix>b.jpg". onClick
				// passes indexes 0 to 2 into this list.
				for (int i = 0; i < path.length && i < 3; i++) {
					if (StringUtil.isNull(imagePath)) {
						imagePath = ShowBigImageActivity.class.getName() + "-"
								+ ActivityUtil.getUrlPrefixUrl(carpool_context, "imageDomain")
								+ path[i];
					} else {
						imagePath += ","
								+ ShowBigImageActivity.class.getName() + "-"
								+ ActivityUtil.getUrlPrefixUrl(carpool_context, "imageDomain")
								+ path[i];
					}
				}
			}

			// 标题设置
			if (societyCarpool != null && "find_passengers".equals(societyCarpool.getInfoState())) {
				title.setText("找乘客");
			} else if (societyCarpool != null
					&& "find_carowners".equals(societyCarpool.getInfoState())) {
				title.setText("找车主");
			} else {
				title.setText("拼车详情");
			}
			// 会员头像设置
			if (StringUtil.isNull(societyCarpool.getMemberPhoto())) {
				carpool_detail_member_photo.setBackgroundResource(R.drawable.member_photo);
			} else {
				String url = ActivityUtil.changeImageUrl(carpool_context,
						SocietyCircleContentActivity.class,
						societyCarpool.getMemberPhoto());
				// A download is queued only when the photo view's tag differs from this url +
				// ",true" string, so re-entering with the same photo already bound does not queue
				// it again.
				String tag = url + "," + true;

				if (!tag.equals(String
						.valueOf(carpool_detail_member_photo.getTag()))) {
					carpool_detail_member_photo.setBackgroundResource(R.drawable.member_photo);
					CommonConstant.downloadImage.addTask(url,
							carpool_detail_member_photo);
				}
				// Runs the queued downloads registered under SocietyCircleContentActivity's name;
				// the replies adapter uses the same key.
				CommonConstant.downloadImage
						.doTask(SocietyCircleContentActivity.class.getName());
			}

			// 设置昵称或者是用户名字
			if (!StringUtil.isNull(societyCarpool.getMemberNickName())) {
				carpool_detail_member_name.setText(societyCarpool
						.getMemberNickName());
			} else {
				carpool_detail_member_name.setText(societyCarpool
						.getMemberUserName());
			}

			// 设置楼盘
			carpool_detail_housing_name.setText(societyCarpool.getHousingName());

			// 设置主题信息内容
			carpool_detail_content.setText(societyCarpool.getContent());

			// 如主题的有图片信息，则显示
			if (!StringUtil.isNull(societyCarpool.getClientPicDetail())) {

				// Indexed by thumbnail position so the loop below can pair the i-th path with the
				// i-th view.
				carpool_details_item_pic = new ImageView[] {
						carpool_detaipic1, carpool_detaipic2, carpool_detaipic3 };

				carpool_detail_pic_ll.setVisibility(View.VISIBLE);

				String[] smallPic = societyCarpool.getClientPicDetail().split(
						";");

				// Shows as many of the three slots as there are pieces, capped at three. A value
				// made only of separators, such as ";", splits to zero pieces and hides the whole
				// row.
				if (smallPic.length == 1) {
					carpool_detaipic1.setVisibility(View.VISIBLE);
					carpool_detaipic2.setVisibility(View.GONE);
					carpool_detaipic3.setVisibility(View.GONE);
				} else if (smallPic.length == 2) {
					carpool_detaipic1.setVisibility(View.VISIBLE);
					carpool_detaipic2.setVisibility(View.VISIBLE);
					carpool_detaipic3.setVisibility(View.GONE);
				} else if (smallPic.length >= 3) {
					carpool_detaipic1.setVisibility(View.VISIBLE);
					carpool_detaipic2.setVisibility(View.VISIBLE);
					carpool_detaipic3.setVisibility(View.VISIBLE);
				} else {
					carpool_detail_pic_ll.setVisibility(View.GONE);
				}

				if (smallPic != null && smallPic.length > 0) {
					// Loads each thumbnail on its own AsyncTask. A blank piece, such as the middle
					// of "a.jpg;;b.jpg", hides its slot instead.
					for (int i = 0; i < smallPic.length && i < 3; i++) {

						final String url = smallPic[i];
						final ImageView imageView = carpool_details_item_pic[i];

						if (!StringUtil.isNull(url)) {
							new AsyncTask<Void, Void, Bitmap>() {

								@Override
								protected Bitmap doInBackground(Void... arg0) {
									Bitmap bitmap = BitmapFactory
											.decodeStream(DownloadBitmap
													.getInputStream(carpool_context, null, url));

									return bitmap;
								}

								@Override
								protected void onPostExecute(Bitmap result) {
									LinearLayout.LayoutParams layoutParams = null;

									if (result != null) {
										// The screen width minus 34 px is the widest a thumbnail
										// may be, and half the screen width is the narrowest.
										// Height scales with the same ratio in integer math. On a
										// 720 px screen, 1000x500 becomes 686x343 and 200x100
										// becomes 360x180, while 500x300 keeps its own size.
										if (result.getWidth() > ActivityUtil
												.getWindowWidth(carpool_context) - 34) {
											layoutParams = new LinearLayout.LayoutParams(
													ActivityUtil
															.getWindowWidth(carpool_context) - 34,
													result.getHeight()
															* (ActivityUtil
																	.getWindowWidth(carpool_context) - 34)
															/ result.getWidth());
										} else if (result.getWidth() < ActivityUtil
												.getWindowWidth(carpool_context) / 2) {
											layoutParams = new LinearLayout.LayoutParams(
													ActivityUtil
															.getWindowWidth(carpool_context) / 2,
													result.getHeight()
															* (ActivityUtil
																	.getWindowWidth(carpool_context) / 2)
															/ result.getWidth());
										} else {
											layoutParams = new LinearLayout.LayoutParams(
													result.getWidth(),
													result.getHeight());
										}
										// Each branch shares the same 5 dp top margin, so it is
										// set after the size has been chosen.
										layoutParams.topMargin = ActivityUtil
												.dip2px(carpool_context, 5.0F);

										imageView
												.setLayoutParams(layoutParams);
										// Clears the placeholder background so it does not show
										// around the decoded picture.
										imageView
												.setBackgroundResource(0);
										imageView
												.setImageBitmap(result);
									} else {
										// A failed download or decode leaves a fixed 155x110 dp
										// slot showing the default card icon, so the row keeps its
										// layout.
										layoutParams = new LinearLayout.LayoutParams(
												ActivityUtil.dip2px(
														carpool_context, 155.0F),
												ActivityUtil.dip2px(
														carpool_context, 110.0F));

										layoutParams.topMargin = ActivityUtil
												.dip2px(carpool_context, 5.0F);

										imageView
												.setLayoutParams(layoutParams);
										imageView
												.setBackgroundResource(R.drawable.card_default_icon);
									}

									super.onPostExecute(result);
								}

							}.execute();
						} else {
							imageView.setVisibility(View.GONE);
						}

					}
				}
			} else {
				carpool_detail_pic_ll.setVisibility(View.GONE);
			}

			// 设置出发地
			carpool_detai_start_place.setText(societyCarpool.getStartingPlace());

			// 设置目的点
			carpool_detai_end_place.setText(societyCarpool.getEndPlace());

			// 设置出发时间
			carpool_detail_start_time.setText(societyCarpool.getStartTime());

			if (!StringUtil.isNull(societyCarpool.getCarBrand())
					&& !StringUtil.isNull(societyCarpool.getCarModels())) {
				carpool_detai_car_models_ll.setVisibility(View.VISIBLE);

				carpool_detai_car_models.setText(societyCarpool.getCarBrand()
						+ " " + societyCarpool.getCarModels());
			} else if (!StringUtil.isNull(societyCarpool.getCarBrand())) {
				carpool_detai_car_models_ll.setVisibility(View.VISIBLE);

				carpool_detai_car_models.setText(societyCarpool.getCarBrand());
			} else {
				carpool_detai_car_models_ll.setVisibility(View.GONE);
			}

			if (!StringUtil.isNull(societyCarpool.getCarPlateNumber())) {
				carpool_detai_car_brand_ll.setVisibility(View.VISIBLE);
				carpool_detai_car_brand
						.setText(societyCarpool.getCarPlateNumber());
			} else {
				carpool_detai_car_brand_ll.setVisibility(View.GONE);
			}

			// 设置回复个数
			carpool_detai_replay_num.setText(societyCarpool.getReplyCount()
					+ "");

			// 设置发布时间
			carpool_detai_publish_time.setText(societyCarpool.getPublishTime());

			// Fire-and-forget: the service result is ignored and no message is posted back.
			Thread thread = new Thread(new AddCarPoolBrowseNumThread());
			thread.start();

		} else {
			title.setText("拼车详情");

			if (loadStateView != null) {
				// With no extras, the page shows only the empty-state text, and onCreate skips the
				// reply query.
				loadStateView.showNoResultTwo();
				loadStateView.setNoResultTwoText("暂无拼车详细信息！");
			}

		}
	}

	/**
	 * 绑定监听器
	 */
	private void bindListener() {
		title_left_ll.setOnClickListener(title_left_listener);

		carpool_detai_replay_num_rl
				.setOnClickListener(carpool_detai_replay_num_listener);

		btn_send.setOnClickListener(carpool_details_send_bt_listener);

		// All three thumbnails share this activity's onClick, which maps the view id to an index
		// in imagePath.
		carpool_detaipic1.setOnClickListener(this);
		carpool_detaipic2.setOnClickListener(this);
		carpool_detaipic3.setOnClickListener(this);

	}

	/**
	 * 显示popupWindow，即弹出输入框
	 * 
	 * @param name
	 */
	@SuppressWarnings("deprecation")
	private void setReplayMoodPopuWindow(String name) {
		// The hint names the reply target; callers pass the nickname, or the user name when the
		// nickname is blank.
		et_sendmessage.setHint("回复：" + name);

		selectPopupWindow.setFocusable(true);
		// Focus and a background drawable are set together; PopupWindow needs a background to
		// handle outside touches and the back key on older platform versions.
		selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		selectPopupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// Anchored at the bottom of the window, and the toggle below then brings up the soft
		// keyboard for the EditText.
		selectPopupWindow
				.showAtLocation(popupWindowView, Gravity.BOTTOM, 0, 0);
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 通过网络查询服务器，返回给客户端要显示的数据
	 */
	private void queryServerData() {
		// Without a network connection only a toast is shown, and no worker thread starts.
		if (ActivityUtil.checkNetWork(carpool_context)) {
			Thread thread = new Thread(new QueryCarpoolRepalyMsgThread());
			thread.start();
		} else {
			ToastUtil.showToast(carpool_context, "网络连接失败！",
					Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 按树状结构排列拼车回复
	 * 
	 * @param advisorId
	 *            跟随帖id
	 * @param memberId
	 *            跟随帖会员id
	 */
	public void replayArray(String advisorId, Integer memberId,
			List<SocietyCarpoolReplay> mbaList) {

		// With no follow replies there is nothing to attach, so every top-level reply ends up with
		// an empty nested list.
		if (followRplayList == null || followRplayList.size() <= 0) {
			return;
		}

		// Depth-first walk. Each follow reply whose followId matches advisorId gets the parent's
		// member id as its replay member, is appended, and then its own children are appended
		// right after it. Example: top reply 10 (member 5), reply 11 following 10 (member 6),
		// reply 12 following 11 gives [11 with replay member 5, 12 with replay member 6].
		for (int i = 0; i < followRplayList.size(); i++) {
			// Ids are compared as strings, so the Integer parameter and the getFollowId value
			// match by their decimal text.
			if (String.valueOf(followRplayList.get(i).getFollowId()).equals(
					advisorId)) {
				followRplayList.get(i).setReplayMemberId(memberId);
				mbaList.add(followRplayList.get(i));
				replayArray(
						String.valueOf(followRplayList.get(i).getId()),
						followRplayList.get(i).getMemberId(), mbaList);

			}
		}
	}

	/**
	 * 把拼车回复按照树状模式进行排列
	 * 
	 * @return
	 */
	private List<SocietyCarpoolReplay> SortBreastAdvisors() {
		// Keeps the server's order of top-level replies and gives each one its flattened
		// descendant list; the objects are the same ones, only re-listed.
		List<SocietyCarpoolReplay> advisorsList = new ArrayList<SocietyCarpoolReplay>();
		for (int i = 0; i < themeRplayList.size(); i++) {

			if (themeRplayList.get(i).getCarpoolReplaysList() == null) {
				List<SocietyCarpoolReplay> list = new ArrayList<SocietyCarpoolReplay>();
				themeRplayList.get(i).setCarpoolReplaysList(list);
			}

			// Replaces whatever list the reply already had with a fresh tree walk from its own id
			// and member id.
			themeRplayList.get(i).setCarpoolReplaysList(
					SortAdvisorsBreastAdvisors(themeRplayList.get(i).getId(),
							themeRplayList.get(i).getMemberId()));

			advisorsList.add(themeRplayList.get(i));
		}

		return advisorsList;
	}

	/**
	 * 把拼车跟随回复按照树状模式进行排列
	 * 
	 * @param advisorsId
	 *            跟随帖id
	 * @param memerId
	 *            跟随帖会员id
	 * @return
	 */
	private List<SocietyCarpoolReplay> SortAdvisorsBreastAdvisors(
			int advisorsId, int memerId) {
		// Thin wrapper that seeds replayArray with a new list and returns it filled.
		List<SocietyCarpoolReplay> advisorsList = new ArrayList<SocietyCarpoolReplay>();
		replayArray(String.valueOf(advisorsId), memerId, advisorsList);
		return advisorsList;
	}

	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);

		// Only memory-cache entries registered under this activity's class name are evicted. Each
		// key is rebuilt as class name + "-" + url, so this prefix must match the one used when
		// the entries were cached.
		List<String> urlList = CommonConstant.cacheImgUrlList
				.get(SocietyCarpoolDetailsActivity.class.getName());
		if (urlList != null && urlList.size() > 0) {
			for (int i = 0; i < urlList.size(); i++) {

				String url = SocietyCarpoolDetailsActivity.class.getName() + "-"
						+ urlList.get(i);

				CommonConstant.downloadImage.deleteImageMemoryCache(url);

			}
		}
		// Only asks the VM to collect; it does not wait for or force a collection.
		System.gc();

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Created here on the main thread, so insertImageView runs on the UI thread even though
		// the message is sent from the worker below. Only what == 1 with a non-null obj inserts a
		// picture.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (msg.what == 1 && msg.obj != null) {
					imageViewContainer.insertImageView(msg);
				}
			}
		};

		// The picked-image result is handed to the container off the main thread, and the
		// container posts each prepared image back through the handler.
		Thread thread = new Thread() {
			@Override
			public void run() {

				imageViewContainer.onActivityResult(requestCode, resultCode,
						data, handler);
			}

		};
		thread.start();
	}

	@Override
	public void onClick(View view) {
		// The index follows the view: pic1 opens entry 0 of imagePath, pic2 entry 1 and pic3 entry
		// 2.
		switch (view.getId()) {
		case R.id.carpool_details_pic1:
			ActivityUtil.showBigImageActivity(
					carpool_context, imagePath, 0, 0);
			break;
		case R.id.carpool_details_pic2:
			ActivityUtil.showBigImageActivity(
					carpool_context, imagePath, 1, 0);
			break;
		case R.id.carpool_details_pic3:
			ActivityUtil.showBigImageActivity(
					carpool_context, imagePath, 2, 0);
			break;
		}

	}

	/**
	 * 增加拼车浏览次数的线程任务
	 */
	private class AddCarPoolBrowseNumThread implements Runnable {

		@Override
		public void run() {
			// The service is created lazily by whichever worker runs first and is then shared
			// through the field by the other workers.
			if (carPoolService == null) {
				carPoolService = new SocietyCarPoolServiceImpl(carpool_context);
			}

			// Calls getId on the post, so this thread must only be started after societyCarpool
			// has been read from the extras.
			carPoolService.addCarPoolBrowseNum(societyCarpool.getId());

		}
	}

	/**
	 * 查询拼车回复的线程任务
	 */
	private class QueryCarpoolRepalyMsgThread implements Runnable {

		@Override
		public void run() {
			// Reports back through the main-thread handler; "result" carries "success" only when
			// the page has at least one top-level reply.
			Message message = new Message();
			Bundle bundle = new Bundle();

			if (carPoolService == null) {
				carPoolService = new SocietyCarPoolServiceImpl(carpool_context);
			}

			// pageBean is written here and read later by the handler; sendMessage runs after this
			// assignment, so the handler sees this page.
			pageBean = carPoolService.queryCarpoolRepalyMsg(societyCarpool
					.getId());

			if (pageBean != null
					&& (pageBean.getList() != null && pageBean.getList().size() > 0)) {

				// The adapter reads themeRplayList, so the handler replaces it on the main thread.
				message.obj = pageBean.getList();

				bundle.putString("result", "success");
			} else {
				bundle.putString("result", "error");
			}

			message.setData(bundle);

			QueryCarpoolRepalyMsgHandle.sendMessage(message);
		}
	}

	/************************************* 以下是消息处理机制 *****************************/
	/**
	 * 查询拼车回复线程处理
	 */
	private Handler QueryCarpoolRepalyMsgHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");

			// The load view and progress dialog are dismissed on both outcomes. The dialog is the
			// one shown by the post-reply handlers while they refresh.
			if (loadStateView != null) {
				loadStateView.stopLoad();
			}

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			if ("success".equals(result)) {
				// Replaced here on the main thread; the adapters read this list from the main
				// thread, so swapping it here keeps them consistent.
				themeRplayList = (List<SocietyCarpoolReplay>) msg.obj;
				if (pageBean.getOrterList() != null
						&& pageBean.getOrterList().size() > 0) {
					// Follow replies come from the page's second list and replace the previous
					// set.
					followRplayList = pageBean.getOrterList();

					// Marks each follow reply whose followId equals another follow reply's id as
					// "advisors" and copies that parent's nickname and name onto it. Replies that
					// follow a top-level reply stay unmarked, and MemberReplayAdapter then shows
					// them without a "回复" target.
					for (int i = 0; i < followRplayList.size(); i++) {
						for (int j = followRplayList.size() - 1; j >= 0; j--) {
							if (followRplayList.get(j).getFollowId().equals(followRplayList
									.get(i).getId())) {
								followRplayList.get(j).setAdvisorType(
										"advisors");

								followRplayList
										.get(j)
										.setReplayMemberNickName(
												followRplayList.get(i)
														.getMemberNickName());
								followRplayList.get(j).setReplayMemberName(
										followRplayList.get(i).getMemberName());
							}
						}

					}
				}

				// Nests the follow replies under their top-level reply. The result is a new list
				// that the adapter then reads.
				themeRplayList = SortBreastAdvisors();

				// First success creates and binds the adapter; later refreshes after a reply only
				// notify it.
				if (replayAdapter == null) {
					replayAdapter = new CarpoolReplayAdapter();
					carpool_details_list.setAdapter(replayAdapter);
				} else {
					replayAdapter.notifyDataSetChanged();
				}

				// Attaches the reply list below the post. A view can have only one parent and
				// adding it twice throws, so the threshold must stay below the child count the
				// layout reaches once footView is in it.
				if (carpool_details_info_ll.getChildCount() <= 12) {
					carpool_details_info_ll.addView(footView);
				}

			}
		}
	};

	/**
	 * 添加拼车回复（含图片）线程处理
	 */
	private Handler AddCarPoolReplayMsgHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");

			if ("success".equals(result)) {

				// Picked images are dropped only after a successful send, so a failed send keeps
				// them for another try.
				imageViewContainer.clearFiles();

				if (progressDialog == null) { // 进度条
					progressDialog = new ProgressDialog(carpool_context);
				}
				// The dialog stays up while queryServerData runs, and QueryCarpoolRepalyMsgHandle
				// dismisses it. If there is no network, that query never starts.
				progressDialog.setMessage("数据刷新中，请稍等……");

				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}

				ToastUtil.showToast(carpool_context, "回复成功！",
						Toast.LENGTH_SHORT);

				queryServerData();

				// Cleared only on success; on failure the text stays so it can be sent again.
				et_sendmessage.setText("");

			} else {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				ToastUtil.showToast(carpool_context, "回复失败！",
						Toast.LENGTH_SHORT);
			}
		}
	};

	/**
	 * 添加拼车回复需要处理图片的线程任务
	 */
	private class AddCarPoolReplayMsgThread implements Runnable {

		@Override
		public void run() {
			Message message = new Message();
			Bundle bundle = new Bundle();

			if (carPoolService == null) {
				carPoolService = new SocietyCarPoolServiceImpl(carpool_context);
			}

			// An empty array, never null, is passed when no images were picked.
			File[] fileArray = new File[] {};

			if (imageViewContainer.getFiles() != null
					&& imageViewContainer.getFiles().size() > 0) {
				fileArray = imageViewContainer.getFiles().toArray(
						new File[imageViewContainer.getFiles().size()]);
			}

			// Sends the reply together with its image files. Only the top-level reply path
			// (mainPost) starts this thread.
			boolean isAdd = carPoolService.addCarPoolReplayMsg(
					carpoolReplay, fileArray);

			if (isAdd) {
				bundle.putString("result", "success");
			} else {
				bundle.putString("result", "error");
			}

			message.setData(bundle);

			// Result goes to AddCarPoolReplayMsgHandle, which, unlike the text-only handler,
			// leaves replayFlag and replayPosition as they were.
			AddCarPoolReplayMsgHandle.sendMessage(message);

		}

	}
	
	/**
	 * 添加拼车回复没有图片的线程任务
	 */
	private class AddReplayCarPoolReplayMsgThread implements Runnable {

		@Override
		public void run() {
			Message message = new Message();
			Bundle bundle = new Bundle();

			if (carPoolService == null) {
				carPoolService = new SocietyCarPoolServiceImpl(carpool_context);
			}

			// Text-only send used by replayPost and againReplayPost; picked images are not read
			// here.
			boolean isAdd = carPoolService.addReplayCarPoolReplayMsg(carpoolReplay);

			if (isAdd) {
				bundle.putString("result", "success");
			} else {
				bundle.putString("result", "error");
			}

			message.setData(bundle);

			AddReplayCarPoolReplayMsgHandle.sendMessage(message);

		}
	}
	
	/**
	 * 添加拼车回复的线程处理
	 */
	private Handler AddReplayCarPoolReplayMsgHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");

			if ("success".equals(result)) {

				if (progressDialog == null) { // 进度条
					progressDialog = new ProgressDialog(carpool_context);
				}
				progressDialog.setMessage("数据刷新中，请稍等……");

				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}

				queryServerData();

				et_sendmessage.setText("");

				// Resets the reply target so the next send needs a fresh tap to choose whom it
				// answers.
				replayPosition = -1;
				replayFlag = null;

				ToastUtil.showToast(carpool_context, "回复成功！",
						Toast.LENGTH_SHORT);
			} else {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				ToastUtil.showToast(carpool_context, "回复失败！",
						Toast.LENGTH_SHORT);
			}
		}
	};

	/**
	 * 回复时添加图片事件监听器
	 */
	private ImageViewContainer.AddImageClickListener carpool_replay_add_image = new ImageViewContainer.AddImageClickListener() {

		@Override
		public void onClick() {
			// Caps a reply at three pictures; with three already picked only a toast is shown.
			if (imageViewContainer.getFiles() != null
					&& imageViewContainer.getFiles().size() >= 3) {
				ToastUtil.showToast(carpool_context, "最多只能回复3张图片哦！",
						Toast.LENGTH_SHORT);
			} else {
				Intent intent = new Intent(carpool_context,
						SocietyCustomAlbumActivity.class);
				Bundle bundle = new Bundle();
				// Request code 19 is used both for the album's call code and for
				// startActivityForResult, and the result comes back through onActivityResult.
				bundle.putInt("call_album_code", 19);
				bundle.putBoolean("multiple_choice", true);
				if (imageViewContainer.getFiles() != null
						&& imageViewContainer.getFiles().size() > 0) {

					// Asks the album for only the remaining slots: with one picture picked it may
					// return two more.
					bundle.putInt(
							"call_image_num",
							3 - imageViewContainer.getFiles().size());
				} else {
					bundle.putInt("call_image_num", 3);
				}
				bundle.putInt("call_all_image_num", 3);
				intent.putExtras(bundle);
				startActivityForResult(intent, 19);

				// Set right after launching the album. The result arrives only once the album
				// finishes, so the container has these paths before onActivityResult runs.
				imageViewContainer.setSavePath(savePath);
				imageViewContainer.setImagePath(savePath + "/" + fileName);

			}

		}
	};

	private OnClickListener title_left_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	/**
	 * Post shown on this page; it stays null when the Intent had no extras.
	 */
	private SocietyCarpool societyCarpool;

	/**
	 * 主题回复事件监听器
	 */
	private OnClickListener carpool_detai_replay_num_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Marks a reply to the post itself; the send listener then builds the reply with the
			// poster as the target.
			replayFlag = "mainPost"; // 对主题回复标识

			// TEXT_IMAGE keeps the image slot, because only the top-level reply path uploads
			// pictures.
			faceRelativeLayout.setMode(Mode.TEXT_IMAGE);

			if (!StringUtil.isNull(societyCarpool.getMemberNickName())) {
				setReplayMoodPopuWindow(societyCarpool.getMemberNickName());
			} else {
				setReplayMoodPopuWindow(societyCarpool.getMemberUserName());
			}

		}
	};

	/**
	 * Shared by the send listener and all result handlers; created on first use and then reused.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * 底部发布事件监听器(含有回复主题和回复其他人的)
	 */
	private OnClickListener carpool_details_send_bt_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// A blank text never reaches the login check or a worker thread.
			if(!StringUtil.isNull(et_sendmessage.getText().toString())){
				if (ActivityUtil.isLogin(carpool_context)) {
					if (progressDialog == null) {
						progressDialog = new ProgressDialog(carpool_context);
					}
					progressDialog.setMessage("正在提交信息，请稍后");
					// Shown before the branches and dismissed by whichever result handler runs.
					progressDialog.show();

					if ("mainPost".equals(replayFlag)) { // 点击拼车主题下面的回复图标

						carpoolReplay = new SocietyCarpoolReplay();
						carpoolReplay.setMemberId(CommonConstant.MEMBER_INFO.getMemId());
						carpoolReplay.setThemeId(societyCarpool.getId()); // 拼车id
						carpoolReplay.setContent(et_sendmessage.getText()
								.toString()); // 回复内容
						carpoolReplay.setMemberNickName(CommonConstant.MEMBER_INFO.getNickName()); // 会员昵称
						carpoolReplay.setMemberName(CommonConstant.MEMBER_INFO.getUserName()); // 会员名称

						// The poster becomes the replied-to member, and themeId ties the reply to
						// this post.
						carpoolReplay.setReplayMemberId(societyCarpool.getMemberId());
						carpoolReplay.setReplayMemberNickName(societyCarpool.getMemberNickName());
						carpoolReplay.setReplayMemberName(societyCarpool.getMemberUserName());
						
						carpoolReplay.setContent(et_sendmessage.getText().toString()); // 回复内容
						
						// Housing fields are set only when the user's housing is known; otherwise
						// they are left unset.
						if (CommonConstant.HOUSING_INFO != null) {
							carpoolReplay.setReplayHousing(CommonConstant.HOUSING_INFO.getName());
							carpoolReplay.setReplayHousingId(CommonConstant.HOUSING_INFO.getId());
						}

						Thread mainThread = new Thread(
								new AddCarPoolReplayMsgThread());
						mainThread.start();
					} else if ("replayPost".equals(replayFlag)) { // 点击拼车回复下面的回复图标

						carpoolReplay = new SocietyCarpoolReplay();
						carpoolReplay.setMemberId(CommonConstant.MEMBER_INFO.getMemId());
						carpoolReplay.setThemeId(societyCarpool.getId()); // 拼车id
						// replayPosition indexes themeRplayList and was set from the row tag by
						// carpool_tetails_replay_time_listener. The chosen top-level reply becomes
						// the follow parent.
						carpoolReplay.setFollowId(themeRplayList.get(
								replayPosition).getId()); // 跟随id
						carpoolReplay.setMemberNickName(CommonConstant.MEMBER_INFO.getNickName());// 会员昵称
						carpoolReplay.setMemberName(CommonConstant.MEMBER_INFO.getUserName()); // 会员名称
						carpoolReplay.setReplayMemberId(themeRplayList.get(
								replayPosition).getMemberId()); // 被回复会员id
						carpoolReplay
								.setReplayMemberNickName(themeRplayList.get(
										replayPosition).getMemberNickName()); // 被回复会员昵称
						carpoolReplay.setReplayMemberName(themeRplayList.get(
								replayPosition).getMemberName()); // 被回复会员名称
						carpoolReplay.setContent(et_sendmessage.getText()
								.toString()); // 回复内容
						
						if (CommonConstant.HOUSING_INFO != null) {
							carpoolReplay.setReplayHousing(CommonConstant.HOUSING_INFO.getName());
							carpoolReplay.setReplayHousingId(CommonConstant.HOUSING_INFO.getId());
						}

						Thread replayThread = new Thread(
								new AddReplayCarPoolReplayMsgThread());
						replayThread.start();

					} else if ("againReplayPost".equals(replayFlag)) { // 点击会员昵称或用户名称

						// carpoolReplay was already built when the member line in
						// MemberReplayAdapter was tapped; only the content is added here.
						carpoolReplay.setContent(et_sendmessage.getText()
								.toString()); // 回复内容

						Thread replayThread = new Thread(
								new AddReplayCarPoolReplayMsgThread());
						replayThread.start();
					}

					// The popup closes once the send branches have run, whether or not a thread
					// was started.
					if (selectPopupWindow != null
							&& selectPopupWindow.isShowing()) {
						selectPopupWindow.dismiss();
					}
				} else {
					ToastUtil.showToast(carpool_context, "您还没有登录哦！",
							Toast.LENGTH_SHORT);
				}
			}else{
				ToastUtil.showToast(carpool_context, "您还没有添加回复内容哦！",
						Toast.LENGTH_SHORT);
			}
		}
	};

	/**
	 * Index into themeRplayList of the reply being answered; -1 means no target is chosen.
	 */
	private int replayPosition = -1;
	/**
	 * 拼车回复时间事件监听器
	 */
	private OnClickListener carpool_tetails_replay_time_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// The row index comes from the tag getView put on the tapped view.
			replayPosition = Integer.parseInt(String.valueOf(v.getTag()));
			replayFlag = "replayPost"; // 对回复回复的标识

			// TEXT mode hides image picking, matching the text-only send used for replies to a
			// reply.
			faceRelativeLayout.setMode(Mode.TEXT);

			if (!StringUtil.isNull(themeRplayList.get(replayPosition)
					.getMemberNickName())) {
				setReplayMoodPopuWindow(themeRplayList.get(replayPosition)
						.getMemberNickName());
			} else {
				setReplayMoodPopuWindow(themeRplayList.get(replayPosition)
						.getMemberName());
			}
		}
	};

	/**
	 * Overwritten for every row that has nested replies; each row's nested list keeps its own
	 * adapter instance.
	 */
	private MemberReplayAdapter replayAdapterAgain = null;

	/***************************************** 适配器 ****************************************/
	/**
	 * 拼车回复列表适配器
	 */
	private class CarpoolReplayAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 when the list is null or empty, so the list shows nothing until a query
			// succeeds.
			return themeRplayList != null && themeRplayList.size() > 0 ? themeRplayList
					.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return themeRplayList != null && themeRplayList.size() > 0 ? themeRplayList
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return themeRplayList != null && themeRplayList.size() > 0 ? position
					: 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View converView,
				ViewGroup prentView) {
			CarpoolReplayBuffer replayBuffer = null;
			// Reuses recycled rows. The buffer built here holds the row's views, and every field
			// is rebound below because a recycled row still shows the previous reply.
			if (converView == null) {
				converView = LayoutInflater.from(carpool_context).inflate(
						R.layout.adapter_carpool_tetails_item, null);

				replayBuffer = new CarpoolReplayBuffer(converView);
				converView.setTag(replayBuffer);
			} else {
				replayBuffer = (CarpoolReplayBuffer) converView.getTag();
			}

			if (StringUtil.isNull(themeRplayList.get(position)
							.getMemberPhoto())) {
				replayBuffer.carpool_tetails_replay_photo.setBackgroundResource(R.drawable.member_photo);
			} else {
				String url = ActivityUtil.changeImageUrl(carpool_context,
						SocietyCircleContentActivity.class,
						themeRplayList.get(position).getMemberPhoto());
				// Same tag rule as the post's photo: a download is queued only when the view is
				// not already tagged with this url string.
				String tag = url + "," + true;

				if (!tag.equals(String
						.valueOf(replayBuffer.carpool_tetails_replay_photo.getTag()))) {
					replayBuffer.carpool_tetails_replay_photo.setBackgroundResource(R.drawable.member_photo);
					CommonConstant.downloadImage.addTask(url,
							replayBuffer.carpool_tetails_replay_photo);
				}

				CommonConstant.downloadImage
						.doTask(SocietyCircleContentActivity.class.getName());
			}

			if (!StringUtil.isNull(themeRplayList.get(position)
					.getMemberNickName())) {
				replayBuffer.carpool_tetails_replay_name
						.setText(themeRplayList.get(position)
								.getMemberNickName());
			} else {
				replayBuffer.carpool_tetails_replay_name
						.setText(themeRplayList.get(position).getMemberName());
			}

			replayBuffer.carpool_tetails_replay_housing
					.setText(themeRplayList.get(position).getReplayHousing());

			replayBuffer.carpool_tetails_replay_content
					.setText(themeRplayList.get(position).getContent());
			replayBuffer.carpool_tetails_replay_last_time
					.setText(themeRplayList.get(position).getPublishTime());

			// Rows with nested replies get a new MemberReplayAdapter over that row's list. Others
			// clear the adapter so a recycled row drops the old nested replies.
			if ((themeRplayList.get(position).getCarpoolReplaysList() != null)
					&& (themeRplayList.get(position).getCarpoolReplaysList()
							.size() > 0)) {

				replayBuffer.carpool_tetails_replay_ll
						.setVisibility(View.VISIBLE);
				replayAdapterAgain = new MemberReplayAdapter(
						carpool_context,
						position,
						themeRplayList.get(position).getCarpoolReplaysList());
				replayBuffer.carpool_tetails_replay_replaylv
						.setAdapter(replayAdapterAgain);
			} else {
				replayBuffer.carpool_tetails_replay_ll.setVisibility(View.GONE);
				replayBuffer.carpool_tetails_replay_replaylv.setAdapter(null);
			}

			// Recycled rows may still hold the previous reply's child views, so they are removed
			// before the new content is set.
			if (replayBuffer.carpool_tetails_replay_image.getChildCount() > 0) {
				replayBuffer.carpool_tetails_replay_image.removeAllViews();
			}
			// Uses the screen width minus 34 px, the same limit applied to the post's thumbnails.
			replayBuffer.carpool_tetails_replay_image.setWidth(
					ActivityUtil.getWindowWidth(carpool_context) - 34);

			replayBuffer.carpool_tetails_replay_image
					.setText(themeRplayList.get(position).getContainerList());

			// The row index is stored as the tag so the single shared listener can tell which
			// reply was tapped.
			replayBuffer.carpool_tetails_replay_time_ll.setTag(position);
			replayBuffer.carpool_tetails_replay_time_ll
					.setOnClickListener(carpool_tetails_replay_time_listener);

			return converView;
		}

		/**
		 * Row view cache kept in the row's tag and filled once when the row is inflated.
		 */
		class CarpoolReplayBuffer {

			private RoundImageView carpool_tetails_replay_photo;

			private TextView carpool_tetails_replay_name;

			private TextView carpool_tetails_replay_housing;

			private TextView carpool_tetails_replay_content;

			private TextView carpool_tetails_replay_last_time;

			private LinearLayout carpool_tetails_replay_time_ll;

			private LinearLayout carpool_tetails_replay_ll;

			private MeasuredListView carpool_tetails_replay_replaylv;

			private CustomTextView carpool_tetails_replay_image;

			private CarpoolReplayBuffer(View view) {
				carpool_tetails_replay_photo = (RoundImageView) view
						.findViewById(R.id.carpool_tetails_replay_photo);
				carpool_tetails_replay_name = (TextView) view
						.findViewById(R.id.carpool_tetails_replay_name);
				carpool_tetails_replay_housing = (TextView) view
						.findViewById(R.id.carpool_tetails_replay_housing);
				carpool_tetails_replay_content = (TextView) view
						.findViewById(R.id.carpool_tetails_replay_content);
				carpool_tetails_replay_last_time = (TextView) view
						.findViewById(R.id.carpool_tetails_replay_last_time);

				carpool_tetails_replay_time_ll = (LinearLayout) view
						.findViewById(R.id.carpool_tetails_replay_time_ll);

				carpool_tetails_replay_ll = (LinearLayout) view
						.findViewById(R.id.carpool_tetails_replay_ll);

				carpool_tetails_replay_replaylv = (MeasuredListView) view
						.findViewById(R.id.carpool_tetails_replay_replaylv);

				carpool_tetails_replay_image = (CustomTextView) view
						.findViewById(R.id.carpool_tetails_replay_image);
			}
		}
	}

	/**
	 * Lists one top-level reply's nested replies. gposition is that reply's row in themeRplayList,
	 * and replayList is its flattened descendant list, which MyclickSpan looks up again through
	 * both indexes.
	 */
	private class MemberReplayAdapter extends BaseAdapter {

		private Context mContext;

		private List<SocietyCarpoolReplay> replayList;

		private int gposition;

		public MemberReplayAdapter(Context c, int position,
				List<SocietyCarpoolReplay> replayList) {
			this.mContext = c;
			this.gposition = position;

			this.replayList = replayList;
		}

		@Override
		public int getCount() {
			return replayList.size();
		}

		@Override
		public Object getItem(int position) {
			return replayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(
						R.layout.adapter_friend_ring_replay, null);

				holder.textView = (TextView) view.findViewById(R.id.adapter_friend_ring_replay_tv);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Builds an HTML line of links whose href values ("username", "text", "singstar")
			// later choose the color and the click action of each span.
			StringBuilder actionText = new StringBuilder();

			String usedName;
			if (!StringUtil.isNull(replayList.get(position).getMemberNickName())) {
				usedName = replayList.get(position).getMemberNickName();
			} else if (!StringUtil.isNull(replayList.get(position)
					.getMemberName())) {
				usedName = replayList.get(position).getMemberName();
			} else {
				// Falls back to nickname, then user name, then a fixed anonymous label.
				usedName = "无名氏";
			}
			SpannableString replaycontent = FaceConversionUtil
					.getInstace().getExpressionString(mContext,
							replayList.get(position).getContent());
			// Only replies marked "advisors" (those following another follow reply) show "name 回复
			// target". For example, B answering A shows "B回复A：…", while a reply to a top-level
			// reply shows just "A：…".
			if (replayList.get(position).getFollowId() != null
					&& "advisors".equals(replayList.get(position)
							.getAdvisorType())) {
				actionText
						.append("<a style=\"text-decoration:none;\" href='username'>"
								+ usedName + "</a>");
				actionText
						.append("<a style=\"text-decoration:none;\" href='text'>回复</a>");
				if (!StringUtil.isNull(replayList.get(position)
						.getReplayMemberNickName())) {
					actionText
							.append("<a style=\text-decoration:none;\" href='singstar'>"
									+ replayList.get(position)
											.getReplayMemberNickName()
									+ "</a>");
				} else if (!StringUtil.isNull(replayList.get(position)
						.getReplayMemberName())) {
					actionText
							.append("<a style=\text-decoration:none;\" href='singstar'>"
									+ replayList.get(position)
											.getReplayMemberName() + "</a>");
				} else {
					actionText
							.append("<a style=\text-decoration:none;\" href='singstar'>无名氏</a>");
				}
			} else {
				actionText
						.append("<a style=\"text-decoration:none;\" href='username'>"
								+ usedName + "</a>");
			}
			holder.textView.setText(Html.fromHtml(actionText.toString()));
			// A tap on the line sets up an againReplayPost reply to this nested reply. Tapping
			// one's own reply does nothing, and a logged-out user only gets a toast.
			holder.textView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (ActivityUtil.isLogin(mContext)) {
						if (!String.valueOf(CommonConstant.MEMBER_INFO.getMemId()).equals(
								String.valueOf(replayList.get(position)
										.getMemberId()))) {

							// Only the parent row index is stored; the actual target is saved in
							// carpoolReplay, which the send listener reuses.
							replayPosition = gposition;
							replayFlag = "againReplayPost"; // 点击帖子的任一人头像或者姓名

							if (!StringUtil.isNull(replayList.get(position)
									.getMemberNickName())) {
								setReplayMoodPopuWindow(replayList
										.get(position).getMemberNickName());
							} else {
								setReplayMoodPopuWindow(replayList
										.get(position).getMemberName());
							}

							carpoolReplay = new SocietyCarpoolReplay();
							carpoolReplay.setMemberId(CommonConstant.MEMBER_INFO.getMemId());
							carpoolReplay.setThemeId(societyCarpool.getId());
							// followId is this nested reply's own id, so the new reply attaches
							// under it in the tree walk.
							carpoolReplay.setFollowId(replayList.get(position)
									.getId());
							carpoolReplay.setMemberNickName(CommonConstant.MEMBER_INFO.getNickName());
							carpoolReplay.setMemberName(CommonConstant.MEMBER_INFO.getUserName());
							carpoolReplay.setReplayMemberId(replayList.get(
									position).getMemberId());
							carpoolReplay.setReplayMemberNickName(replayList
									.get(position).getMemberNickName());
							carpoolReplay.setReplayMemberName(replayList.get(
									position).getMemberName());
							
							if (CommonConstant.HOUSING_INFO != null) {
								carpoolReplay.setReplayHousing(CommonConstant.HOUSING_INFO.getName());
								carpoolReplay.setReplayHousingId(CommonConstant.HOUSING_INFO.getId());
							}
							
						}
					} else {
						ToastUtil.showToast(mContext, "您还没有登录哦！",
								Toast.LENGTH_SHORT);
					}
				}
			});
			// Set before the cast below; with a movement method set, TextView keeps its text as a
			// Spannable, which the cast relies on.
			holder.textView.setMovementMethod(LinkMovementMethod.getInstance());
			CharSequence text = holder.textView.getText();
			int ends = text.length();
			Spannable spannable = (Spannable) holder.textView.getText();
			URLSpan[] urlspan = spannable.getSpans(0, ends, URLSpan.class);
			// Copies the text and strips every span, including the URLSpans from fromHtml, so that
			// only the MyclickSpans added below react to taps.
			SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(
					text);
			stylesBuilder.clearSpans();
			// Each link range gets a MyclickSpan with the same start and end. No spans are added
			// when the reply has no member id, leaving the line as plain text.
			for (URLSpan url : urlspan) {
				if (replayList != null
						&& replayList.get(position).getMemberId() != null) {
					MyclickSpan myURLSpan = new MyclickSpan(url.getURL(),
							holder.textView, gposition, position);
					stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(url),
							spannable.getSpanEnd(url),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}

			// The name part is followed by a full-width colon and the content with its emoji codes
			// turned into images.
			holder.textView.setText(stylesBuilder.append("：").append(
					replaycontent));

			return view;
		}

		class ViewHolder {
			TextView textView;
		}
	}

	/**
	 * Link span for one name in a nested reply line; content is the href value and decides color
	 * and action, while gposition and position locate the reply in themeRplayList.
	 */
	class MyclickSpan extends ClickableSpan {
		private String content;
		private int gposition;
		private int position;
		private TextView textview;

		public MyclickSpan(String content, TextView textview, int gposition,
				int position) {
			this.content = content;
			this.textview = textview;
			this.gposition = gposition;
			this.position = position;
		}

		@Override
		public void updateDrawState(TextPaint ds) {

			super.updateDrawState(ds);
			// No underline. Both name links share one color, and any other href, such as the
			// "text" link, gets the second color.
			ds.setUnderlineText(false);
			if (content.equals("username")) {
				ds.setColor(getResources().getColor(
						R.color.activity_member_friend_center_friend_info_tv_bg));
			} else if (content.equals("singstar")) {
				ds.setColor(getResources().getColor(
						R.color.activity_member_friend_center_friend_info_tv_bg));
			} else {
				ds.setColor(getResources().getColor(
						R.color.activity_member_friend_center_sign_tv_bg));
			}

		}

		@Override
		public void onClick(View widget) {
			// Turns off the row's own click and focus; getView's setOnClickListener makes the view
			// clickable again when the row is rebound.
			textview.setClickable(false);
			textview.setFocusable(false);

			if (content.equals("username")) { // 点进去跳转到会员资料页面
				// A logged-in user tapping their own name opens their own profile; any other name
				// opens that member's page.
				if (ActivityUtil.isLogin(carpool_context)
						&& CommonConstant.MEMBER_INFO.getMemId() == themeRplayList
								.get(gposition).getCarpoolReplaysList()
								.get(position).getMemberId()) {
					ActivityUtil.showMemberDataActivity(
							carpool_context, CommonConstant.MEMBER_INFO,
							CommonConstant.MEMBER_INFO.getMemId());
				} else {
					ActivityUtil.showMemberFriendDataActivity(carpool_context,themeRplayList
							.get(gposition).getCarpoolReplaysList()
							.get(position).getMemberId(), null);
				}

			} else if (content.equals("singstar")) {// 点进去跳转到被回复会员资料页面
				// Same rule for the replied-to member, using replayMemberId, which the tree walk
				// set from the parent reply.
				if (ActivityUtil.isLogin(carpool_context)
						&& CommonConstant.MEMBER_INFO.getMemId() == themeRplayList
								.get(gposition).getCarpoolReplaysList()
								.get(position).getReplayMemberId()) {
					ActivityUtil.showMemberDataActivity(
							carpool_context, CommonConstant.MEMBER_INFO,
							CommonConstant.MEMBER_INFO.getMemId());
				} else {
					ActivityUtil.showMemberFriendDataActivity(
							carpool_context,
							themeRplayList.get(gposition).getCarpoolReplaysList()
									.get(position).getReplayMemberId(),null);
				}

			}
		}

	}

}
