/*
 * Displays the logged-in member's activity center, with the avatar, name and point balance read
 * from the shared CommonConstant.MEMBER_INFO, and routes taps on each section to another screen.
 * onCreate registers the activity with ExitUtil, looks up the views, attaches the click listeners
 * and then fills the page. Each later step depends on the views found in the first step. onRestart
 * re-reads the balance, so points changed on a screen opened from here are shown on return.
 * onDestroy removes the activity from ExitUtil again.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.memberCenter.MemberSignActivity;
import cn.welsavik.pojo.Member;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.ImageTools;
import cn.welsavik.util.StringUtil;
import cn.welsavik.zan_society.R;

import java.io.File;

/**
 * 描述：活动中心页面
 */
public class MemberActivityCenterActivity extends BaseActivity {
	/**
	 * The activity itself, kept as a Context for the anonymous listeners and the ActivityUtil
	 * helpers.
	 */
	private Context context;

	/** 标题栏左侧布局 */
	private LinearLayout left_ll;
	/** 标题 */
	private TextView title_tv;

	/** 头像 */
	private ImageView memberPhoto;
	/** 会员名字 */
	private TextView memberName;
	/** 用户积分数 */
	private TextView memberScoreNumber;
	/** 积分记录 布局 */
	private LinearLayout scoreRecord;
	/** 拿积分 布局 */
	private LinearLayout makeScore;
	/** 积分抽奖 布局 */
	private LinearLayout scoreLottey;
	/** 积分说明 布局 */
	private LinearLayout socreExplain;
	/** 我的奖品 布局 */
	private LinearLayout socreMyPrize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_activity_center);

		// Paired with deleteActivity in onDestroy, so ExitUtil's list never keeps this instance
		// after it is destroyed.
		ExitUtil.getInstance().addActivity(this);

		context = this;

		// Must run before bindListener and initPage, because both dereference the view fields this
		// call fills.
		registerView();
		bindListener();
		initPage();
	}

	/**
	 * Runs when the user comes back from a screen started here. Only the balance is refreshed, and
	 * only while logged in; the name and avatar are left as they were set in onCreate.
	 */
	@Override
	protected void onRestart() {
		// 积分数刷新
		if (ActivityUtil.isLogin(context)) {
			if (CommonConstant.MEMBER_INFO.getBalance() != null) {
				// For example, a balance of 120 shows "120", and a null balance shows "0".
				memberScoreNumber.setText("" + CommonConstant.MEMBER_INFO.getBalance());
			} else {
				memberScoreNumber.setText("0");
			}
		}

		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);
		System.gc();

		super.onDestroy();
	}

	/**
	 * 描述：注册页面上的控件
	 */
	private void registerView() {
		left_ll = (LinearLayout) this.findViewById(R.id.title_left_ll);
		title_tv = (TextView) this.findViewById(R.id.title_tv);
		memberPhoto = (ImageView) this
				.findViewById(R.id.member_activity_center_member_photo);
		memberName = (TextView) this
				.findViewById(R.id.member_activity_center_member_name);
		memberScoreNumber = (TextView) this
				.findViewById(R.id.member_activity_center_accout_number);
		scoreRecord = (LinearLayout) this
				.findViewById(R.id.member_activity_center_score_record);
		makeScore = (LinearLayout) this
				.findViewById(R.id.member_activity_center_make_score_ll);
		scoreLottey = (LinearLayout) this
				.findViewById(R.id.member_activity_center_score_lottery_ll);
		socreExplain = (LinearLayout) this
				.findViewById(R.id.member_activity_center_score_explain_ll);
		socreMyPrize = (LinearLayout) this
				.findViewById(R.id.member_activity_center_myprize_score_ll);
	}

	/**
	 * 描述：绑定事件监听器
	 */
	private void bindListener() {
		left_ll.setOnClickListener(backOnClickListener);
		memberPhoto.setOnClickListener(memberPhotoOnClickListener);
		scoreRecord.setOnClickListener(scoreRecordOnClickListener);
		makeScore.setOnClickListener(makeScoreOnClickListener);
		scoreLottey.setOnClickListener(scoreLotteryOnClickListener);
		socreExplain.setOnClickListener(scoreExplainOnClickListener);
		socreMyPrize.setOnClickListener(scoreMyPrizeOnClickListener);
		// 签到日历（标题栏右侧）和我的账户（积分数）只从这里进入
		findViewById(R.id.title_right_ll).setVisibility(View.VISIBLE);
		// The right-hand title area, made visible here, opens the sign-in calendar, and tapping
		// the score number opens the account screen.
		findViewById(R.id.title_right_ll).setOnClickListener(signOnClickListener);
		memberScoreNumber.setOnClickListener(accountOnClickListener);
	}

	/**
	 * 描述：签到日历 监听
	 */
	private View.OnClickListener signOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startActivity(new Intent(context, MemberSignActivity.class));
		}
	};

	/**
	 * 描述：我的账户 监听
	 */
	private View.OnClickListener accountOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startActivity(new Intent(context, MemberAccountActivity.class));
		}
	};

	/**
	 * 描述：初始化页面
	 */
	private void initPage() {
		// 标题
		title_tv.setText("活动中心");

		// 头像
		setUserPhoto();

		// 用户名
		if (!StringUtil.isNull(CommonConstant.MEMBER_INFO.getNickName())) {
			// The nickname is preferred; the user name is shown only when the nickname is empty.
			memberName.setText(CommonConstant.MEMBER_INFO.getNickName());
		} else {
			memberName.setText(CommonConstant.MEMBER_INFO.getUserName());
		}

		// 用户积分数
		Integer score = CommonConstant.MEMBER_INFO.getBalance();
		// The Integer is turned into text by concatenation before the emptiness check.
		if (!StringUtil.isNull(score + "")) {
			memberScoreNumber.setText(score + "");
		} else {
			memberScoreNumber.setText("0");
		}
	}

	/**
	 * 描述：设置用户的头像
	 */
	private void setUserPhoto() {
		// The avatar is first loaded from the local image cache and is downloaded only when no
		// cached file can be decoded.
		Member member = CommonConstant.MEMBER_INFO;

		// 先读取SD卡目录下 zan_society/imagecache/ 中缓存的头像，没有再下载
		File sdcardDir = Environment.getExternalStorageDirectory();
		// Rebuilds the external storage path from its parent and name and adds the cache folder; a
		// user named "amy" maps to the file ".../zan_society/imagecache/amy_photo".
		String bitmap_save_path = sdcardDir.getParent() + "/"
				+ sdcardDir.getName() + "/zan_society/imagecache/";
		String user_name = CommonConstant.MEMBER_INFO.getUserName() + "_photo";

		// The cached file is decoded at a size bounded by 50dp on each side, converted to pixels
		// for this screen's density.
		Bitmap bitmap = ImageTools.getPhotoFromSDCard(bitmap_save_path
				+ user_name, ActivityUtil.dip2px(context, 50),
				ActivityUtil.dip2px(context, 50));
		if (bitmap != null) {
			memberPhoto.setImageBitmap(bitmap);
		} else {
			String photo = null;
			// The large photo URL is used when present; otherwise the regular photo is used. Both
			// are converted with MemberCenterActivity as the key.
			if (!StringUtil.isNull(member.getMemberPhotoBig())) {
				photo = ActivityUtil.changeImageUrl(context,
						MemberCenterActivity.class,
						member.getMemberPhotoBig());
			} else {
				photo = ActivityUtil.changeImageUrl(context,
						MemberCenterActivity.class, member.getMemberPhoto());
			}
			String url = photo + ",true";
			// The task is queued only when the view's tag differs from the URL with ",true"
			// appended, so a view already tagged with this URL is not queued again.
			if (!url.equals(String.valueOf(memberPhoto.getTag()))) {
				CommonConstant.downloadImage.addTask(photo, memberPhoto);
			}
			// doTask runs for the MemberCenterActivity group even when nothing new was queued.
			CommonConstant.downloadImage.doTask(MemberCenterActivity.class
					.getName());
		}
	}

	/**
	 * 标题栏返回按钮 监听事件
	 */
	private View.OnClickListener backOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	/**
	 * 描述：会员头像监听
	 */
	private View.OnClickListener memberPhotoOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Nothing happens when the member id is null. When logged in, the member's own data
			// screen opens; otherwise the friend data screen opens with the same id.
			Integer id = CommonConstant.MEMBER_INFO.getMemId();
			if (id != null) {
				if (ActivityUtil.isLogin(context)
						&& id.equals(CommonConstant.MEMBER_INFO.getMemId())) {
					ActivityUtil.showMemberDataActivity(context, null, id);
				} else {
					ActivityUtil
							.showMemberFriendDataActivity(context, id, null);
				}
			}
		}
	};

	/**
	 * 描述：积分记录监听
	 */
	private View.OnClickListener scoreRecordOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,
					MemberScoreRecordListActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * 描述：拿积分页面 监听
	 */
	private View.OnClickListener makeScoreOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, MemberMakeScoreActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * 描述：积分抽奖 监听
	 */
	private View.OnClickListener scoreLotteryOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ActivityUtil.showSocietyLotteryListActivity(context);

		}
	};

	/**
	 * 描述：积分说明 监听
	 */
	private View.OnClickListener scoreExplainOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, MemberScoreRuleActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * 描述：我的奖品 监听
	 */
	private View.OnClickListener scoreMyPrizeOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ActivityUtil.showMemberPriseActivity(context);
		}
	};
}
