/*
 * Shows the details of one circle: its name, logo, member and post counts, the owner's profile,
 * its introduction and a list of its hot posts. It also lets a logged-in user join or quit the
 * circle and follow or unfollow the owner. Every network call runs on a plain Thread that calls a
 * service and writes into the shared fields detailsGroup, cardsList or CommonConstant.MEMBER_INFO.
 * The thread then posts a Message whose "result" string (success, error or timeout) selects what a
 * Handler does to the views. onCreate binds views, shows any Group passed in the intent, binds
 * listeners and starts loading. Showing the details always starts a hot-post fetch, and that
 * fetch's handler installs pull-to-refresh.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.view.LeapScrollView;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.control.view.MeasuredListView;
import cn.welsavik.control.view.RoundImageView;
import cn.welsavik.pojo.Group;
import cn.welsavik.pojo.Member;
import cn.welsavik.pojo.SocietyCard;
import cn.welsavik.service.MemberAttentionAddService;
import cn.welsavik.service.MemberQueryService;
import cn.welsavik.service.SocietyCircleService;
import cn.welsavik.service.impl.MemberAttentionAddServiceImpl;
import cn.welsavik.service.impl.MemberQueryServiceImpl;
import cn.welsavik.service.impl.SocietyCircleServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.FaceConversionUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Results from background work reach the views only through the Handler fields below; the click
 * and touch listeners start threads and never wait for them.
 */
public class SocietyCircleDetailsActivity extends BaseActivity {

	/**
	 * Set to this activity in onCreate and then passed to the services, toasts, image URL
	 * conversion and inflation.
	 */
	private Context detail_context;
	private LinearLayout title_left_ll;
	// 支持下拉刷新的滚动容器
	private LeapScrollView circle_show_detaile_info;

	private TextView title;
	private ImageView circle_details_logo;
	private TextView circle_detail_name;
	private TextView cirlce_member_number;
	private TextView cirlce_post_number;
	private RoundImageView circle_member_photo;
	private TextView circle_member_name;
	private ImageView circle_member_sex;
	private TextView circle_member_signature;
	private TextView cirlce_member_fans_number;
	private LinearLayout circle_member_add_attention_ll;
	private ImageView circle_member_add_attention_iv;// 关注状态图标
	private TextView circle_member_add_attention; // 加关注

	private TextView circle_details_introduce;

	private RelativeLayout circle_details_hotpost_ll;
	private MeasuredListView circle_details_hotpost;

	/**
	 * Copied from the Group passed in the intent; every details, hot-post, join and join-status
	 * query sends it. It stays at the int default of 0 when no Group extra is passed.
	 */
	private int groupId; // 圈子ID

	private TextView circle_add;

	private LoadStateView loadStateView; // 数据加载状态视图

	// 获取圈子详情业务逻辑
	private SocietyCircleService societyCircleService = null;

	// 加关注业务逻辑类
	private MemberAttentionAddService attentionAddService = null;

	// 个人各项数目查询业务逻辑
	private MemberQueryService memberService;

	/**
	 * Written by the worker threads, which replace or change it, and read by the handlers and
	 * listeners. A null value, or a Group with a null id, means no details are on screen yet;
	 * StartThreadGetData and the details handler both test for that.
	 */
	private Group detailsGroup = null; // 圈子详情信息，来自跳转参数或网络加载

	/**
	 * The hot-post thread replaces the whole list, and the adapter reads this field directly, so
	 * the handler's notifyDataSetChanged is what makes the rows show the new contents.
	 */
	private List<SocietyCard> cardsList = null;

	// 热门帖子加载完成后是否重新设置下拉刷新
	private boolean isRefresh = true;

	// 获取圈子详情信息Handler:success，成功 error，失败，无该圈子信息，timeout，链接超时
	private Handler GetCricleDetialsHandler = new Handler() {
		// On success the data is shown, which also starts the hot-post fetch. The error and
		// timeout branches change the state view only when no details with an id are known, so
		// Group data passed in the intent stays visible after a failed reload.
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			if ("success".equals(result)) {
				// 显示详情数据
				setDataShowPage();
			} else if ("error".equals(result)) {
				if (detailsGroup == null || detailsGroup.getId() == null) {
					loadStateView.showNoResult();
				}
			} else if ("timeout".equals(result)) {
				// The thread overwrites detailsGroup before it posts, and a timeout is only
				// reported when the result was null, so on timeout this test always passes.
				if (detailsGroup == null || detailsGroup.getId() == null) {
					loadStateView.showError();
					// Tapping the error view runs StartThreadGetData(true) again, which shows the
					// loading state and retries.
					loadStateView
							.setOnLoadErrorRlOnClick(reload_tv_click_listener);
				}
			}
		}
	};

	// 获取圈子热门帖子列表Handler:success，成功 error，失败，无该帖子信息，timeout，链接超时
	private Handler GetCricleHotCardHandler = new Handler() {
		// Stops the loading indicator whatever the result. Success shows the section and fills the
		// list, error hides it, and timeout hides it and shows a toast. Pull-to-refresh is then
		// installed while isRefresh is still true.
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			if (loadStateView != null) {
				loadStateView.stopLoad();
			}
			if ("success".equals(result)) {
				// 显示数据
				circle_details_hotpost_ll.setVisibility(View.VISIBLE);
				// The adapter is created on the first successful fetch and set on the list once;
				// later fetches only notify it, because it always reads the current cardsList.
				if (cardAdapter == null) {
					cardAdapter = new CircleHotCardAdapter();
					circle_details_hotpost.setAdapter(cardAdapter);
				} else {
					cardAdapter.notifyDataSetChanged();
				}
				// 滚动到页面顶部附近
				circle_show_detaile_info.smoothScrollTo(0, 20);
				circle_details_hotpost.setFocusable(false);
			} else if ("error".equals(result)) {
				// 无数据，可以隐藏控件
				circle_details_hotpost_ll.setVisibility(View.GONE);
			} else if ("timeout".equals(result)) {
				circle_details_hotpost_ll.setVisibility(View.GONE);
				ToastUtil.showToast(detail_context, "热门帖子请求失败，可以刷新重试！",
						Toast.LENGTH_SHORT);
			}

			// The refresh callback sets isRefresh to false, so after the first pull this handler
			// stops reinstalling the callback.
			if (isRefresh) {
				// 重新设置下拉刷新
				refreshCenterData();
			}
		}
	};

	// 判断用户是否加入该论坛，并设置动态显示标志
	private Handler isAddCricleHandle = new Handler() {
		// Only the button label changes here, because IsAddCricleThread has already written the
		// join flag into detailsGroup before posting.
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			if ("success".equals(result)) {
				// 显示已加入
				circle_add.setText("退出");
			} else if ("error".equals(result)) {
				circle_add.setText("加入");
			}
		}
	};

	// 加入论坛Handler:success，成功 error，失败
	private Handler AddCircleHandle = new Handler() {
		// On success the member count is updated locally rather than reloaded, and the raw number
		// is shown, so a count shown as "1W" turns into the full number after joining.
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			if ("success".equals(result)) {
				ToastUtil
						.showToast(detail_context, "加入论坛成功！", Toast.LENGTH_SHORT);
				// Example: 41 members become 42, and the label shows "42".
				detailsGroup.setMemberCount(detailsGroup.getMemberCount() + 1);
				cirlce_member_number.setText(detailsGroup.getMemberCount() + "");
				circle_add.setText("退出");
			} else if ("error".equals(result)) {
				ToastUtil.showToast(detail_context, "加入论坛失败！",
						Toast.LENGTH_SHORT);
				circle_add.setText("加入");
			}
		}
	};

	// 退出论坛Handler:success，成功 error，失败
	private Handler QuitCircleHandle = new Handler() {
		// Mirrors the join handler. On failure the label goes back to "退出", because
		// QuitCircleThread has already set the join flag back to true.
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			if ("success".equals(result)) {
				ToastUtil
						.showToast(detail_context, "退出论坛成功！", Toast.LENGTH_SHORT);
				detailsGroup.setMemberCount(detailsGroup.getMemberCount() - 1);
				// Keeps the count from going negative: a count of 0 becomes -1 here, is reset to 0
				// and is shown as "0".
				if (detailsGroup.getMemberCount() < 0) {
					detailsGroup.setMemberCount(0);
					cirlce_member_number.setText(0 + "");
				} else {
					cirlce_member_number
							.setText(detailsGroup.getMemberCount() + "");
				}
				circle_add.setText("加入");
			} else if ("error".equals(result)) {
				ToastUtil.showToast(detail_context, "退出论坛失败！",
						Toast.LENGTH_SHORT);
				circle_add.setText("退出");
			}
		}
	};

	// 加关注Handler:success，成功 error，失败
	private Handler AddAttentionHandler = new Handler() {
		// The icon and label change only after the server answers, never on the click itself. On
		// success the fan count string is parsed, with an empty value taken as 0, then increased
		// and stored back as a string.
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			if ("success".equals(result)) {
				// 关注成功，粉丝数加一
				ToastUtil
						.showToast(detail_context, "加关注成功！", Toast.LENGTH_SHORT);
				circle_member_add_attention_iv
						.setBackgroundResource(R.drawable.activity_member_friend_center_add_attention_yes);
				circle_member_add_attention.setText("取消关注");

				// Example: a null fan count becomes "1", and "7" becomes "8".
				detailsGroup.getMember().setFansCount(
						((StringUtil.isNull(detailsGroup.getMember()
								.getFansCount()) ? 0 : Integer.parseInt(detailsGroup
								.getMember().getFansCount())) + 1)
								+ "");
				cirlce_member_fans_number.setText(detailsGroup.getMember()
						.getFansCount());
			} else if ("error".equals(result)) {
				ToastUtil
						.showToast(detail_context, "加关注失败！", Toast.LENGTH_SHORT);
				circle_member_add_attention_iv
						.setBackgroundResource(R.drawable.activity_member_friend_center_add_attention_im);
				circle_member_add_attention.setText("加关注");
			}
		}
	};

	// 取消关注Handler:success，成功 error，失败
	private Handler QuitAttentionHandler = new Handler() {
		// On success the fan count is parsed, decreased and clamped at zero. On error the followed
		// icon and label are restored.
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			if ("success".equals(result)) {
				// 取消关注成功，粉丝数减一
				ToastUtil
						.showToast(detail_context, "取消关注成功！", Toast.LENGTH_SHORT);
				circle_member_add_attention_iv
						.setBackgroundResource(R.drawable.activity_member_friend_center_add_attention_im);
				circle_member_add_attention.setText("加关注");

				detailsGroup.getMember().setFansCount(
						(Integer.parseInt(detailsGroup.getMember()
								.getFansCount()) - 1)
								+ "");
				// Example: "0" becomes "-1", which is then reset to "0" in both the model and the
				// view.
				if (Integer.parseInt(detailsGroup.getMember().getFansCount()) < 0) {
					detailsGroup.getMember().setFansCount("0");
					cirlce_member_fans_number.setText("0");
				} else {
					cirlce_member_fans_number.setText(detailsGroup.getMember()
							.getFansCount());
				}
			} else if ("error".equals(result)) {
				ToastUtil
						.showToast(detail_context, "取消关注失败！", Toast.LENGTH_SHORT);
				circle_member_add_attention_iv
						.setBackgroundResource(R.drawable.activity_member_friend_center_add_attention_yes);
				circle_member_add_attention.setText("取消关注");
			}
		}
	};

	/**
	 * Left null until the first successful hot-post fetch creates it.
	 */
	private CircleHotCardAdapter cardAdapter;

	/**
	 * Rebuilt on each refreshCenterData call and detached from the scroll view in onDestroy.
	 */
	private LeapScrollView.Refresh refresh;

	// 返回
	private View.OnClickListener title_left_ll_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	// 加关注，取消关注
	private View.OnClickListener circle_member_add_attention_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Login is checked first, then the network. The current attention flag in the model
			// decides whether the cancel or the add thread runs.
			if (ActivityUtil.isLogin(detail_context)) {
				if (ActivityUtil.checkNetWork(detail_context)) {
					if (detailsGroup.getMember().isAttention()) {
						Thread th = new Thread(new QuitAttentionThread());
						th.start();
					} else {
						Thread th = new Thread(new AddAttentionThread());
						th.start();
					}
				} else {
					ToastUtil.showToast(detail_context, getResources()
							.getString(R.string.network_failure),
							Toast.LENGTH_SHORT);
				}
			} else {
				// 未登录
				ActivityUtil.showLoginActivity(detail_context);
			}
		}
	};

	// 触摸事件改变背景图片
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		// Pressing the owner's photo darkens it and releasing it restores it. Releasing also opens
		// the owner's profile with request code 1. Returning true consumes every event, so the
		// photo never gets a separate click.
		public boolean onTouch(View view, MotionEvent motionevent) {
			switch (motionevent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Adds -80 to each of the red, green and blue channels, which darkens the photo
				// while it is pressed.
				changeLight((ImageView) view, -80);
				break;
			case MotionEvent.ACTION_CANCEL:
				changeLight((ImageView) view, 0);
				break;
			case MotionEvent.ACTION_UP:
				changeLight((ImageView) view, 0);
				// 跳转到用户详情信息页面
				if (detailsGroup != null && detailsGroup.getMember() != null) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("friendId", detailsGroup.getMember()
							.getMemId());
					intent.setClass(detail_context,
							MemberFriendDataActivity.class);
					intent.putExtras(bundle);
					// The profile page answers in onActivityResult, which may reload the details
					// if the follow state changed there.
					startActivityForResult(intent, 1);
				}
				break;
			default:
				break;
			}
			return true;
		}
	};

	// 加入或退出论坛，最多加入5个论坛
	private View.OnClickListener circle_add_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Quitting has no limit. Joining is allowed only while the user's global circle count
			// is known and below 5.
			if (ActivityUtil.isLogin(detail_context)) {
				if (detailsGroup.isAddGroup()) {
					// 已加入--退出
					Thread th = new Thread(new QuitCircleThread());
					th.start();
				} else {
					// 未加入--加入
					// 限制操作
					if (CommonConstant.MEMBER_INFO.getCircleNum() != null
							&& CommonConstant.MEMBER_INFO.getCircleNum() < 5) {
						Thread th = new Thread(new AddCircleThread());
						th.start();
					} else {
						ToastUtil
								.showToast(detail_context,
										"您加入的论坛数量已经超过限制了，不能再加入了呦！",
										Toast.LENGTH_SHORT);
					}
				}
			} else {
				// 未登录
				ActivityUtil.showLoginActivity(detail_context);
			}
		}
	};

	// 点击热门帖子，即可跳转到帖子详情信息显示！
	private AdapterView.OnItemClickListener circle_details_hotpost_listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View cenverView,
				int position, long id) {
			// The row position indexes cardsList directly, because the adapter returns cardsList
			// items in list order.
			if (ActivityUtil.isLogin(detail_context)) {
				// 登陆后可以跳转到帖子详细页面
				ActivityUtil.showCardDetailActivity(detail_context,
						cardsList.get(position));
			} else {
				ActivityUtil.showLoginActivity(detail_context);
			}
		}
	};

	// 重新刷新数据
	private View.OnClickListener reload_tv_click_listener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Passing true makes the reload show the loading or no-network state again.
			StartThreadGetData(true);
		}
	};

	/*
	 * 创建活动页面
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: views must be found before initializePage writes to them, and
		// StartThreadGetData runs last so a Group passed in with an id skips the details request.
		super.onCreate(savedInstanceState);
		// The Android window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_society_circle_details);
		detail_context = SocietyCircleDetailsActivity.this;
		// Registered with ExitUtil and removed again in onDestroy.
		ExitUtil.getInstance().addActivity(this);

		// 定义控件
		registerView();
		// 初始化页面数据
		initializePage();
		// 绑定监听器
		bindListener();

		// 开启子线程请求数据
		StartThreadGetData(true);
	}

	/*
	 * 控件定义
	 */
	private void registerView() {
		// Every view field used later is assigned here from the activity layout; the handlers and
		// listeners use them without null checks.
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title = (TextView) findViewById(R.id.title_tv);
		circle_show_detaile_info = (LeapScrollView) findViewById(R.id.circle_show_detaile_info);
		circle_details_logo = (ImageView) findViewById(R.id.circle_details_logo);
		circle_detail_name = (TextView) findViewById(R.id.circle_detail_name);
		cirlce_member_number = (TextView) findViewById(R.id.cirlce_member_number);
		cirlce_post_number = (TextView) findViewById(R.id.cirlce_post_number);
		circle_member_photo = (RoundImageView) findViewById(R.id.circle_member_photo);
		circle_member_name = (TextView) findViewById(R.id.circle_member_name);
		circle_member_sex = (ImageView) findViewById(R.id.circle_member_sex);
		circle_member_signature = (TextView) findViewById(R.id.circle_member_signature);
		cirlce_member_fans_number = (TextView) findViewById(R.id.cirlce_member_fans_number);
		circle_member_add_attention_ll = (LinearLayout) findViewById(R.id.circle_member_add_attention_ll);
		circle_member_add_attention_iv = (ImageView) findViewById(R.id.circle_member_add_attention_iv);
		circle_member_add_attention = (TextView) findViewById(R.id.circle_member_add_attention);
		circle_details_introduce = (TextView) findViewById(R.id.circle_details_introduce);
		circle_details_hotpost_ll = (RelativeLayout) findViewById(R.id.circle_details_hotpost_ll);
		circle_details_hotpost = (MeasuredListView) findViewById(R.id.circle_details_hotpost);
		circle_add = (TextView) findViewById(R.id.circle_add);
		loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
	}

	/*
	 * 初始化数据，有跳转参数时先显示传入的圈子信息
	 */
	private void initializePage() {
		// A placeholder title, replaced by the circle name plus "简介" once setDataShowPage runs.
		title.setText("……简介");
		// With extras, the Group under "group" is shown at once and its id becomes groupId.
		// setDataShowPage also starts the hot-post fetch here, before any listener is bound.
		if (getIntent().getExtras() != null) {
			detailsGroup = (Group) getIntent().getExtras().getSerializable(
					"group");
			groupId = detailsGroup.getId();
			setDataShowPage();
		}
		title_left_ll.setVisibility(View.VISIBLE);

		// The hot-post section stays hidden until a fetch returns at least one post.
		circle_details_hotpost_ll.setVisibility(View.GONE);

		// The join/leave button is shown; its label is set by setDataShowPage and the membership
		// handlers.
		circle_add.setVisibility(View.VISIBLE);
	}

	/*
	 * 绑定监听器，title_left_ll，circle_member_photo，circle_add，circle_details_hotpost
	 */
	private void bindListener() {
		// Back button, owner photo touch, follow button, join button and hot-post rows.
		title_left_ll.setOnClickListener(title_left_ll_listener);
		circle_member_photo.setOnTouchListener(onTouchListener);
		circle_member_add_attention_ll
				.setOnClickListener(circle_member_add_attention_listener);

		circle_add.setOnClickListener(circle_add_listener);

		circle_details_hotpost
				.setOnItemClickListener(circle_details_hotpost_listener);
	}

	/*
	 * 开启子线程请求数据
	 */
	private void StartThreadGetData(boolean flag) {
		// flag is true for the first load and for retries, which show the load state and also
		// refresh the member counts. It is false for pull-to-refresh, which skips both. Details
		// are requested only while no details with an id are known, so a passed-in Group is never
		// reloaded from here.
		if (ActivityUtil.checkNetWork(detail_context)) {
			if (detailsGroup == null || detailsGroup.getId() == null) {
				// 添加线程
				if (flag && loadStateView != null) {
					loadStateView.startLoad();
				}
				Thread th = new Thread(new GetCricleDetialsThread());
				th.start();
			}
			// The member-count thread refreshes the global circle count that the five-circle join
			// limit reads.
			if (ActivityUtil.isLogin(detail_context) && flag) {
				// 获取个人各项数目
				Thread thread = new Thread(new GetMemberEveryNumberThread());
				thread.start();
			}
		} else {
			// When offline with nothing shown, the no-network view offers a retry, but only when
			// flag is true. When details are already shown, a toast is enough.
			if (detailsGroup == null || detailsGroup.getId() == null) {
				if (flag && loadStateView != null) {
					loadStateView.showNoIntent();
					loadStateView
							.setOnNoIntentRefresh(reload_tv_click_listener);
				}
			} else {
				ToastUtil.showToast(detail_context, getResources().getString(
						R.string.network_failure), Toast.LENGTH_SHORT);
			}
		}
	}

	/*
	 * 显示页面数据
	 */
	private void setDataShowPage() {

		// 获取热门帖子列表
		GetCircleHotcardsList(true);
		// 获取关注标志
		if (detailsGroup.getMember().isAttention()) {
			// The icon and label for the follow state use the same pair of drawables and texts as
			// the attention handlers.
			circle_member_add_attention_iv
					.setBackgroundResource(R.drawable.activity_member_friend_center_add_attention_yes);
			circle_member_add_attention.setText("取消关注");
		} else {
			circle_member_add_attention_iv
					.setBackgroundResource(R.drawable.activity_member_friend_center_add_attention_im);
			circle_member_add_attention.setText("加关注");
		}
		// The join button label follows the join flag, which the join, quit and join-status
		// threads keep up to date.
		if (detailsGroup.isAddGroup()) {
			// 已加入--显示退出
			circle_add.setText("退出");
		} else {
			// 未加入--显示加入
			circle_add.setText("加入");
		}
		// 设置值
		title.setText(detailsGroup.getName() + "简介");
		circle_detail_name.setText(detailsGroup.getName());

		// 下载论坛大图标
		if (StringUtil.isNull(detailsGroup.getLogo())) {
			// Without a logo the placeholder is drawn as the background.
			circle_details_logo
					.setBackgroundResource(R.drawable.member_photo);
		} else {
			// The stored logo path is converted with changeImageUrl. The view's tag is compared
			// with the URL followed by ",true", and only on a mismatch is the placeholder set and
			// a download queued. doTask is called with this class name in either case.
			String img_url = ActivityUtil.changeImageUrl(detail_context,
					SocietyCircleDetailsActivity.class, detailsGroup.getLogo());
			String icon = img_url + "," + true;
			if (!icon.equals(String.valueOf(circle_details_logo.getTag()))) {
				circle_details_logo.setImageResource(R.drawable.member_photo);
				CommonConstant.downloadImage.addTask(img_url, circle_details_logo);
			}
			// This class name is also the key that onDestroy uses to find and clear this page's
			// cached images.
			CommonConstant.downloadImage.doTask(SocietyCircleDetailsActivity.class.getName());
		}

		// Counts above 10000 are shown in units of 10000 using integer division, e.g. 25300
		// becomes "2W", while exactly 10000 is shown as "10000". A null count leaves the text as
		// it was.
		if (detailsGroup.getMemberCount() != null
				&& detailsGroup.getMemberCount() > 10000) {
			cirlce_member_number.setText((detailsGroup.getMemberCount() / 10000)
					+ "W");
		} else if (detailsGroup.getMemberCount() != null) {
			cirlce_member_number.setText(detailsGroup.getMemberCount() + "");
		}
		// The post count uses the same rule as the member count.
		if (detailsGroup.getCardCount() != null
				&& detailsGroup.getCardCount() > 10000) {
			cirlce_post_number.setText((detailsGroup.getCardCount() / 10000)
					+ "W");
		} else if (detailsGroup.getCardCount() != null) {
			cirlce_post_number.setText(detailsGroup.getCardCount() + "");
		}

		// 圈主头像
		if (StringUtil.isNull(detailsGroup.getMember().getMemberPhoto())) {
			circle_member_photo.setBackgroundResource(R.drawable.member_photo);
		} else {
			String img_url = ActivityUtil.changeImageUrl(detail_context,
					SocietyCircleDetailsActivity.class, detailsGroup
							.getMember().getMemberPhoto());
			String icon = img_url + "," + true;
			if (!icon.equals(String.valueOf(circle_member_photo.getTag()))) {
				circle_member_photo.setImageResource(R.drawable.member_photo);
				CommonConstant.downloadImage.addTask(img_url, circle_member_photo);
			}
			CommonConstant.downloadImage.doTask(SocietyCircleDetailsActivity.class.getName());
		}

		// The name falls back from nickname to user name to "保密".
		if (!StringUtil.isNull(detailsGroup.getMember().getNickName())) {
			circle_member_name
					.setText(detailsGroup.getMember().getNickName());
		} else if (!StringUtil.isNull(detailsGroup.getMember().getUserName())) {
			circle_member_name
					.setText(detailsGroup.getMember().getUserName());
		} else {
			circle_member_name.setText("保密");
		}

		// The sex icon is shown only for the exact values "boy" or "girl"; any other value hides
		// it.
		if (!StringUtil.isNull(detailsGroup.getMember().getSex())
				&& "boy".equals(detailsGroup.getMember().getSex())) {
			circle_member_sex.setVisibility(View.VISIBLE);
			circle_member_sex
					.setBackgroundResource(R.drawable.circle_member_list_boy);
		} else if (!StringUtil.isNull(detailsGroup.getMember().getSex())
				&& "girl".equals(detailsGroup.getMember().getSex())) {
			circle_member_sex.setVisibility(View.VISIBLE);
			circle_member_sex
					.setBackgroundResource(R.drawable.circle_member_list_girl);
		} else {
			circle_member_sex.setVisibility(View.GONE);
		}
		if (!StringUtil.isNull(detailsGroup.getMember().getSignature())) {
			circle_member_signature.setText(detailsGroup.getMember()
					.getSignature());
		} else {
			circle_member_signature.setText("该会员暂无签名！");
		}

		// The fan count is a string and is parsed here. For example "15000" is shown as "1W",
		// "800" as "800", and an empty value as "0".
		if (!StringUtil.isNull(detailsGroup.getMember().getFansCount())
				&& Integer.parseInt(detailsGroup.getMember().getFansCount()) > 10000) {
			cirlce_member_fans_number.setText((Integer.parseInt(detailsGroup
					.getMember().getFansCount()) / 10000) + "W");
		} else if (!StringUtil.isNull(detailsGroup.getMember().getFansCount())) {
			cirlce_member_fans_number.setText(detailsGroup.getMember()
					.getFansCount());
		} else {
			cirlce_member_fans_number.setText("0");
		}
		// An empty introduction is replaced by a fixed message.
		if (!StringUtil.isNull(detailsGroup.getContent())) {
			circle_details_introduce.setText(detailsGroup.getContent());
		} else {
			circle_details_introduce.setText("该论坛暂无简介");
		}
	}

	/*
	 * 设置下拉刷新
	 */
	private void refreshCenterData() {
		// Looks the scroll view up again and installs a new Refresh callback. loadMoreData is
		// empty, so only pulling down does anything.
		circle_show_detaile_info = (LeapScrollView) findViewById(R.id.circle_show_detaile_info);
		refresh = new LeapScrollView.Refresh() {
			@Override
			public void loadMoreData() {
			}

			@Override
			public void refreshData() {
				// 开启线程刷新数据
				if (ActivityUtil.isLogin(detail_context)) {
					StartThreadGetData(false);
					GetCircleHotcardsList(false);
					isRefresh = false;
				}
			}
		};
		circle_show_detaile_info.setRefresh(refresh);
	}

	/*
	 * 获取圈子热门帖子列表
	 */
	private void GetCircleHotcardsList(boolean flag) {
		// Starts the hot-post thread when the network is available; without it, only a toast is
		// shown and the load view is not stopped.
		if (ActivityUtil.checkNetWork(detail_context)) {
			Thread th = new Thread(new GetCricleHotCardThread());
			th.start();
		} else {
			ToastUtil.showToast(detail_context, "网络链接失败！", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 动态改变亮度
	 */
	private void changeLight(ImageView imageView, int brightness) {
		// The array is a 4x5 color matrix in row order. The fifth entry of each of the first three
		// rows adds brightness to red, green and blue, and alpha is left as it is. A value of 0
		// gives the identity, which restores the original colors.
		ColorMatrix cMatrix = new ColorMatrix();
		cMatrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0,
				brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0 });
		imageView.setColorFilter(new ColorMatrixColorFilter(cMatrix));
	}

	/*
	 * 从其他页面返回时，根据结果刷新数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reinstalls the refresh callback. When the profile page returns result code 1 with
		// "resultAttention" equal to "true", the details are reloaded so the follow state and fan
		// count match. That reload goes straight to GetCricleDetialsThread, skipping the id check
		// in StartThreadGetData.
		refreshCenterData();
		if (resultCode == 1 && data != null && data.getExtras() != null) {
			String re = data.getExtras().getString("resultAttention");
			if ("true".equals(re) && ActivityUtil.checkNetWork(detail_context)) {
				new Thread(new GetCricleDetialsThread()).start();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onRestart() {
		// Coming back to this page reinstalls pull-to-refresh and asks the server again whether
		// the user is in this circle.
		refreshCenterData();
		Thread th = new Thread(new IsAddCricleThread());
		th.start();
		super.onRestart();
	}

	/*
	 * 当该活动页面销毁，监听器销毁，放于堆栈中数据，清除
	 */
	@Override
	protected void onDestroy() {
		// Detaches the refresh callback and unregisters from ExitUtil. It then removes each
		// memory-cached image recorded under this class name, whose cache key is the class name,
		// "-", and the URL.
		circle_show_detaile_info.setRefresh(null);
		ExitUtil.getInstance().deleteActivity(this);
		List<String> list = CommonConstant.cacheImgUrlList
				.get(SocietyCircleDetailsActivity.class.getName());
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				String tabName = SocietyCircleDetailsActivity.class.getName()
						+ "-" + list.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(tabName);
			}
		}
		System.gc();
		super.onDestroy();
	}

	/*
	 * 获取圈子详情
	 */
	private class GetCricleDetialsThread implements Runnable {

		@Override
		public void run() {
			// The service is created lazily and shared with the other worker threads. detailsGroup
			// is overwritten even with a null result. A Group with a name means success, one
			// without a name means error, and null means timeout.
			Message msg = new Message();
			Bundle bundle = new Bundle();
			if (societyCircleService == null) {
				societyCircleService = new SocietyCircleServiceImpl(
						detail_context);
			}
			detailsGroup = societyCircleService
					.queryCircleDetails(groupId);

			if (detailsGroup != null && !StringUtil.isNull(detailsGroup.getName())) {
				bundle.putString("result", "success");
			} else if (detailsGroup != null
					&& StringUtil.isNull(detailsGroup.getName())) {
				bundle.putString("result", "error");
			} else if (detailsGroup == null) {
				bundle.putString("result", "timeout");
			}
			msg.setData(bundle);
			GetCricleDetialsHandler.sendMessage(msg);
		}
	}

	/*
	 * 获取圈子热门帖子列表
	 */
	private class GetCricleHotCardThread implements Runnable {

		@Override
		public void run() {
			// cardsList is replaced by the query result. A non-empty list means success, an empty
			// list means error, and null, taken as a failed connection, means timeout.
			Message msg = new Message();
			Bundle bundle = new Bundle();
			if (societyCircleService == null) {
				societyCircleService = new SocietyCircleServiceImpl(
						detail_context);
			}
			cardsList = societyCircleService
					.queryCircleDetailHotCard(groupId);
			if (cardsList != null && cardsList.size() > 0) {
				bundle.putString("result", "success");
			} else if (cardsList != null && cardsList.size() <= 0) {
				bundle.putString("result", "error");
			} else if (cardsList == null) { // 网络链接不通
				bundle.putString("result", "timeout");
			}
			msg.setData(bundle);
			GetCricleHotCardHandler.sendMessage(msg);
		}

	}

	/*
	 * 获取个人各种数目数据
	 */
	private class GetMemberEveryNumberThread implements Runnable {

		@Override
		public void run() {
			// Posts no message and only updates the global CommonConstant.MEMBER_INFO circle
			// count, which the join limit reads. A negative count is stored as 0.
			if (memberService == null) {
				memberService = new MemberQueryServiceImpl(detail_context);
			}
			Member member = memberService.queryMemberEveryNumber();
			if (member != null && member.getCircleNum() != null) {
				if (CommonConstant.MEMBER_INFO != null) {
					if (member.getCircleNum() != null
							&& member.getCircleNum() >= 0) {
						CommonConstant.MEMBER_INFO
								.setCircleNum(member.getCircleNum());
					} else {
						CommonConstant.MEMBER_INFO.setCircleNum(0);
					}
				}
			} else {
				// When the query gives nothing and the user is logged in, the count is set to 0,
				// which still allows joining because 0 is below 5.
				if (ActivityUtil.isLogin(detail_context)) {
					CommonConstant.MEMBER_INFO.setCircleNum(0);
				}
			}
		}
	}

	/*
	 * 加关注，子线程
	 */
	private class AddAttentionThread implements Runnable {

		@Override
		public void run() {
			// Success requires the returned member to be following. The flag and any positive
			// attention id are then copied into the owner stored in detailsGroup, and
			// QuitAttentionThread later cancels by that id.
			Message msg = new Message();
			Bundle bundle = new Bundle();
			if (attentionAddService == null) {
				attentionAddService = new MemberAttentionAddServiceImpl();
			}

			Member member = attentionAddService.memberAddAttention(
					detail_context,
					CommonConstant.MEMBER_INFO.getMemId(), detailsGroup
							.getMember().getMemId());

			if (member != null && member.isAttention()) {
				detailsGroup.getMember().setAttention(member.isAttention());
				bundle.putString("result", "success");
				if (member.getAttentionId() != null
						&& member.getAttentionId() > 0) {
					detailsGroup.getMember().setAttentionId(
							member.getAttentionId());
				}
			} else {
				bundle.putString("result", "error");
			}
			msg.setData(bundle);
			AddAttentionHandler.sendMessage(msg);
		}
	}

	/*
	 * 加入论坛，子线程类
	 */
	private class AddCircleThread implements Runnable {

		@Override
		public void run() {
			// The returned Group's join flag decides the result. On success its group-member id is
			// saved, because QuitCircleThread sends that id to quit. The model is updated before
			// posting, so the next tap on circle_add chooses the right action.
			Message msg = new Message();
			Bundle bundle = new Bundle();
			if (societyCircleService == null) {
				societyCircleService = new SocietyCircleServiceImpl(
						detail_context);
			}
			Group group = societyCircleService
					.addSocietyCircle(groupId);
			if (group.isAddGroup()) {
				bundle.putString("result", "success");
				detailsGroup.setAddGroup(true);
				detailsGroup.setGroupMemberId(group.getGroupMemberId());
			} else {
				bundle.putString("result", "error");
				detailsGroup.setAddGroup(false);
			}
			msg.setData(bundle);
			AddCircleHandle.sendMessage(msg);
		}

	}

	/*
	 * 退出论坛，子线程类
	 */
	private class QuitCircleThread implements Runnable {

		@Override
		public void run() {
			// Quits by the group-member id saved by AddCircleThread or IsAddCricleThread. A true
			// answer clears the join flag and false keeps it set.
			Message msg = new Message();
			Bundle bundle = new Bundle();
			if (societyCircleService == null) {
				societyCircleService = new SocietyCircleServiceImpl(
						detail_context);
			}
			boolean flag = societyCircleService
					.quitSocietyCircle(detailsGroup.getGroupMemberId());
			if (flag) {
				bundle.putString("result", "success");
				detailsGroup.setAddGroup(false);
			} else {
				bundle.putString("result", "error");
				detailsGroup.setAddGroup(true);
			}
			msg.setData(bundle);
			QuitCircleHandle.sendMessage(msg);
		}
	}

	/*
	 * 取消关注，子线程
	 */
	private class QuitAttentionThread implements Runnable {

		@Override
		public void run() {
			// Cancels by the attention id saved when following. The returned member's flag is
			// written into the model first, and the result is success only when it is no longer
			// following.
			Message msg = new Message();
			Bundle bundle = new Bundle();
			if (attentionAddService == null) {
				attentionAddService = new MemberAttentionAddServiceImpl();
			}
			Member member = attentionAddService.memberCancelAttention(
					detail_context, detailsGroup.getMember().getAttentionId());
			detailsGroup.getMember().setAttention(member.isAttention());
			if (!member.isAttention()) {
				bundle.putString("result", "success");
			} else {
				bundle.putString("result", "error");
			}
			msg.setData(bundle);
			QuitAttentionHandler.sendMessage(msg);
		}
	}

	/*
	 * 判断是否加入了某个论坛，子线程
	 */
	private class IsAddCricleThread implements Runnable {

		@Override
		public void run() {
			// When the query or the details are missing, the thread returns without posting, so
			// the join button label stays as it was.
			Message msg = new Message();
			Bundle bundle = new Bundle();
			if (societyCircleService == null) {
				societyCircleService = new SocietyCircleServiceImpl(
						detail_context);
			}
			Group group = new Group();
			group = societyCircleService.queryIsAddCircle(groupId);
			if (group == null || detailsGroup == null) {
				return;
			}
			// The join flag is replaced whenever the query answers. The group-member id is kept only when the server
			// returns a positive one.
			detailsGroup.setAddGroup(group.isAddGroup());
			if (group.isAddGroup()) {
				bundle.putString("result", "success");
				if (group.getGroupMemberId() != null
						&& group.getGroupMemberId() > 0) {
					detailsGroup.setGroupMemberId(group.getGroupMemberId());
				}
			} else {
				bundle.putString("result", "error");
			}
			msg.setData(bundle);
			isAddCricleHandle.sendMessage(msg);
		}
	}

	/*
	 * 圈子热门帖子列表List适配器类
	 */
	private class CircleHotCardAdapter extends BaseAdapter {

		/**
		 * Returns 0 when the list is null or empty, so the list draws no rows before the first
		 * successful fetch.
		 */
		@Override
		public int getCount() {
			return (cardsList != null && cardsList.size() > 0) ? cardsList
					.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null when there are no posts, and otherwise the post at that position.
			return (cardsList != null && cardsList.size() > 0) ? cardsList
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// The row position is used as its id whenever posts exist.
			return (cardsList != null && cardsList.size() > 0) ? position : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row's views are looked up once, kept in a CircleHotCardBuffer stored as the
			// row's tag, and reused when the row is recycled.
			CircleHotCardBuffer buffer;
			if (convertView == null) {
				convertView = LinearLayout
						.inflate(detail_context,
								R.layout.adapter_circle_details_hotcard_item,
								null);
				buffer = new CircleHotCardBuffer(convertView);
				convertView.setTag(buffer);
			} else {
				buffer = (CircleHotCardBuffer) convertView.getTag();
			}

			buffer.circle_detail_card_title.setText(cardsList.get(position)
					.getCardTitle());

			// The picture field holds URLs separated by ";". The size field holds width,height
			// pairs separated by ";", which become one flat list after ";" is replaced by ",".
			// Example: "a;b" with "120,300;80,200" gives sizes [120,300,80,200]. Picture b has
			// width 80, below 100, so it is dropped, and only a remains.
			if (!StringUtil.isNull(cardsList.get(position).getCardPicture())) {
				// 循环显示帖子图片，宽或高小于100的图片不显示
				String[] picture_url = cardsList.get(position).getCardPicture()
						.split(";");
				String[] picture_size = cardsList.get(position)
						.getCardPictureSize().replace(";", ",").split(",");
				List<String> imgList = new ArrayList<String>();
				if (picture_url != null && picture_url.length > 0
						&& picture_size != null && picture_size.length > 0) {
					// There must be exactly two size numbers for each URL; otherwise the whole
					// image row is hidden.
					if (picture_url.length * 2 == picture_size.length) {
						// i walks through the flat size list two numbers at a time, while k points
						// at the matching URL.
						for (int i = 0, k = 0; i < picture_size.length; i = i + 2, k++) {
							if (Integer.parseInt(picture_size[i]) < 100
									|| Integer.parseInt(picture_size[i + 1]) < 100) {
								picture_url[k] = null;
							}
						}
						if (picture_url != null && picture_url.length > 0) {
							for (int j = 0; j < picture_url.length; j++) {
								if (!StringUtil.isNull(picture_url[j])) {
									imgList.add(picture_url[j]);
								}
							}
						}
						if (imgList != null && imgList.size() > 0) {
							buffer.circle_detail_card_img_ll
									.setVisibility(View.VISIBLE);
							// Unused slots are set INVISIBLE rather than GONE, so the slots that
							// are shown keep their positions; at most three are shown however many
							// images pass.
							if (imgList.size() == 1) {
								buffer.circle_detail_card_list_rl1
										.setVisibility(View.VISIBLE);
								buffer.circle_detail_card_list_rl2
										.setVisibility(View.INVISIBLE);
								buffer.circle_detail_card_list_rl3
										.setVisibility(View.INVISIBLE);
							} else if (imgList.size() == 2) {
								buffer.circle_detail_card_list_rl1
										.setVisibility(View.VISIBLE);
								buffer.circle_detail_card_list_rl2
										.setVisibility(View.VISIBLE);
								buffer.circle_detail_card_list_rl3
										.setVisibility(View.INVISIBLE);
							} else if (imgList.size() >= 3) {
								buffer.circle_detail_card_list_rl1
										.setVisibility(View.VISIBLE);
								buffer.circle_detail_card_list_rl2
										.setVisibility(View.VISIBLE);
								buffer.circle_detail_card_list_rl3
										.setVisibility(View.VISIBLE);
							}
						} else {
							buffer.circle_detail_card_img_ll
									.setVisibility(View.GONE);
						}
					} else {
						buffer.circle_detail_card_img_ll
								.setVisibility(View.GONE);
					}
				} else {
					buffer.circle_detail_card_img_ll.setVisibility(View.GONE);
				}

				if (imgList != null && imgList.size() > 0) {
					// Loads at most three images, one per slot, using the same tag check as the
					// logo before queuing each download.
					for (int j = 0; j < imgList.size() && j < 3; j++) {
						if (!StringUtil.isNull(imgList.get(j))) {
							// 显示图片
							String img_url = ActivityUtil.changeImageUrl(detail_context,
									SocietyCircleDetailsActivity.class, imgList.get(j));
							String icon = img_url + "," + true;
							if (!icon.equals(String.valueOf(buffer.circle_detail_card_list_iv[j].getTag()))) {
								CommonConstant.downloadImage.addTask(img_url, buffer.circle_detail_card_list_iv[j]);
							}
							CommonConstant.downloadImage.doTask(SocietyCircleDetailsActivity.class.getName());
						}
					}
				}

			} else {
				buffer.circle_detail_card_img_ll.setVisibility(View.GONE);
			}

			if (!StringUtil.isNull(cardsList.get(position)
					.getPostsClientContent())) {

				// The content is passed through StringUtil.ToDBC and then
				// FaceConversionUtil.getExpressionString, and the resulting SpannableString is
				// shown.
				SpannableString replaycontent = FaceConversionUtil.getInstace()
						.getExpressionString(
								detail_context,
								StringUtil.ToDBC(cardsList.get(position)
										.getPostsClientContent()));
				buffer.circle_detail_card_content.setText(replaycontent);
			} else {
				buffer.circle_detail_card_content.setText("帖子内容为空！");
			}

			// Browse, reply and like counts are capped for display: 1200 becomes "999+" and 999
			// stays "999". A null count leaves the text unchanged.
			if (cardsList.get(position).getCardBrowseCount() != null) {
				if (cardsList.get(position).getCardBrowseCount() > 999) {
					buffer.circle_detail_card_browse_num.setText("999+");
				} else {
					buffer.circle_detail_card_browse_num.setText(cardsList
							.get(position).getCardBrowseCount() + "");
				}
			}

			if (cardsList.get(position).getCardAnswerCount() != null) {
				if (cardsList.get(position).getCardAnswerCount() > 999) {
					buffer.circle_detail_card_reply_num.setText("999+");
				} else {
					buffer.circle_detail_card_reply_num.setText(cardsList
							.get(position).getCardAnswerCount() + "");
				}

			}
			if (cardsList.get(position).getCardGoodCount() != null) {
				if (cardsList.get(position).getCardGoodCount() > 999) {
					buffer.circle_detail_card_zan_num.setText("999+");
				} else {
					buffer.circle_detail_card_zan_num.setText(cardsList.get(
							position).getCardGoodCount()
							+ "");
				}
			}

			// The poster's photo uses the placeholder background, with the same tag check and
			// download queue as above.
			if (StringUtil.isNull(cardsList.get(position).getMemberPhoto())) {
				buffer.circle_detail_member_photo
						.setBackgroundResource(R.drawable.member_photo);
			} else {
				String img_url = ActivityUtil.changeImageUrl(detail_context,
						SocietyCircleDetailsActivity.class, cardsList.get(
								position).getMemberPhoto());
				String icon = img_url + "," + true;
				if (!icon.equals(String.valueOf(buffer.circle_detail_member_photo.getTag()))) {
					buffer.circle_detail_member_photo.setBackgroundResource(R.drawable.member_photo);
					CommonConstant.downloadImage.addTask(img_url, buffer.circle_detail_member_photo);
				}
				CommonConstant.downloadImage.doTask(SocietyCircleDetailsActivity.class.getName());
			}

			// The nickname is used first and the member name second; with neither, the text is not
			// changed.
			if (!StringUtil.isNull(cardsList.get(position).getNickName())) {
				buffer.circle_detail_card_member_name.setText(cardsList.get(
						position).getNickName());
			} else if (!StringUtil
					.isNull(cardsList.get(position).getMemberName())) {
				buffer.circle_detail_card_member_name.setText(cardsList.get(
						position).getMemberName());
			}
			// The last operation time is shown when present, otherwise the time the post was
			// added.
			if (!StringUtil
					.isNull(cardsList.get(position).getLastOperatTime())) {
				buffer.circle_detail_card_member_time.setText(cardsList.get(
						position).getLastOperatTime());
			} else {
				buffer.circle_detail_card_member_time.setText(cardsList.get(
						position).getCardAddtime());
			}
			return convertView;
		}

		/**
		 * Holds one row's views, found once when the row is inflated.
		 */
		class CircleHotCardBuffer {
			private ImageView circle_detail_member_photo; // 头像

			private TextView circle_detail_card_title; // 大标题

			private TextView circle_detail_card_content; // 帖子内容相关

			private TextView circle_detail_card_member_name;
			private TextView circle_detail_card_member_time;

			private TextView circle_detail_card_browse_num;
			private TextView circle_detail_card_reply_num;
			private TextView circle_detail_card_zan_num;

			private RelativeLayout circle_detail_card_list_rl1;
			private RelativeLayout circle_detail_card_list_rl2;
			private RelativeLayout circle_detail_card_list_rl3;

			private ImageView circle_detail_card_list_iv1;
			private ImageView circle_detail_card_list_iv2;
			private ImageView circle_detail_card_list_iv3;

			private LinearLayout circle_detail_card_img_ll;
			/**
			 * Groups the three thumbnail views so the image loop in getView can reach slot j by
			 * index.
			 */
			private ImageView circle_detail_card_list_iv[] = null;

			public CircleHotCardBuffer(View convertView) {
				circle_detail_member_photo = (ImageView) convertView
						.findViewById(R.id.circle_detail_member_photo);
				circle_detail_card_title = (TextView) convertView
						.findViewById(R.id.circle_detail_card_title);
				circle_detail_card_content = (TextView) convertView
						.findViewById(R.id.circle_detail_card_content);
				circle_detail_card_member_name = (TextView) convertView
						.findViewById(R.id.circle_detail_card_member_name);
				circle_detail_card_member_time = (TextView) convertView
						.findViewById(R.id.circle_detail_card_member_time);
				circle_detail_card_browse_num = (TextView) convertView
						.findViewById(R.id.circle_detail_card_browse_num);
				circle_detail_card_reply_num = (TextView) convertView
						.findViewById(R.id.circle_detail_card_reply_num);
				circle_detail_card_zan_num = (TextView) convertView
						.findViewById(R.id.circle_detail_card_zan_num);
				circle_detail_card_list_rl1 = (RelativeLayout) convertView
						.findViewById(R.id.circle_detail_card_list_rl1);
				circle_detail_card_list_rl2 = (RelativeLayout) convertView
						.findViewById(R.id.circle_detail_card_list_rl2);
				circle_detail_card_list_rl3 = (RelativeLayout) convertView
						.findViewById(R.id.circle_detail_card_list_rl3);
				circle_detail_card_list_iv1 = (ImageView) convertView
						.findViewById(R.id.circle_detail_card_list_iv1);
				circle_detail_card_list_iv2 = (ImageView) convertView
						.findViewById(R.id.circle_detail_card_list_iv2);
				circle_detail_card_list_iv3 = (ImageView) convertView
						.findViewById(R.id.circle_detail_card_list_iv3);
				// The order here matches rl1 to rl3, so image j goes into the slot that the
				// visibility rules made visible.
				circle_detail_card_list_iv = new ImageView[] {
						circle_detail_card_list_iv1,
						circle_detail_card_list_iv2,
						circle_detail_card_list_iv3 };
				circle_detail_card_img_ll = (LinearLayout) convertView
						.findViewById(R.id.circle_detail_card_img_ll);
			}
		}
	}
}
