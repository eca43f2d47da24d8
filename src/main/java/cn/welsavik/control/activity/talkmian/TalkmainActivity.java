/*
 * Hosts the chat home's two tabs, the conversation list and the friend list, as fragments in one
 * container. Switching hides one and shows the other, so both keep their state. A fresh start adds
 * both fragments by tag with the friend list hidden; a recreation looks them up by those tags
 * instead of adding duplicates. onResume loads the conversation list once and refreshes it on
 * every later return. isConflict and isCurrentAccountRemoved are restored from the saved state and
 * exposed to other code.
 */
package cn.welsavik.control.activity.talkmian;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.control.fragment.PmMessageListFragment;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.zan_society.R;

/**
 * 聊天主页：“消息”页为私信对话列表（PmMessageListFragment），“好友”页为好友列表（FragmentTalkmainFriendllist），
 * 两页放在同一容器中切换显示与隐藏。从会员中心和首页的聊天入口进入。
 * 
 */
public class TalkmainActivity extends BaseActivity {

	private static final String TAG_MESSAGE = "talkmain_message";
	private static final String TAG_FRIEND = "talkmain_friend";

	/** 聊天账号在别处登录 */
	public boolean isConflict = false;
	/** 聊天账号已被移除 */
	private boolean isCurrentAccountRemoved = false;

	private LinearLayout title_left_ll;
	private Button title_left_btn;
	private TextView title_tv;
	private Button messageTabBtn, friendTabBtn;

	private PmMessageListFragment pmMessageListFragment;
	private FragmentTalkmainFriendllist friendListFragment;
	/** 首次显示时加载对话列表，之后返回本页时刷新 */
	private boolean isFirstResume = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 好友列表保存的状态
		if (savedInstanceState != null) {
			// Missing keys default to false, so a fresh start assumes no conflict and no removed
			// account.
			isConflict = savedInstanceState.getBoolean("isConflict", false);
			isCurrentAccountRemoved = savedInstanceState.getBoolean("account_removed", false);
		}
		setContentView(R.layout.activity_talkmain);
		ExitUtil.getInstance().addActivity(this);

		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_left_btn = (Button) findViewById(R.id.title_left);
		title_tv = (TextView) findViewById(R.id.title_tv);
		messageTabBtn = (Button) findViewById(R.id.talkmain_tab_message_btn);
		friendTabBtn = (Button) findViewById(R.id.talkmain_tab_friend_btn);
		title_left_btn.setBackgroundResource(R.drawable.title_back);
		title_tv.setText("聊天");
		title_left_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		messageTabBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(false);
			}
		});
		friendTabBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(true);
			}
		});

		// 重建时两页由FragmentManager恢复
		FragmentManager fm = getSupportFragmentManager();
		// Adding the fragments again on recreation would stack a second pair over the ones the
		// FragmentManager restores.
		if (savedInstanceState == null) {
			pmMessageListFragment = new PmMessageListFragment();
			friendListFragment = new FragmentTalkmainFriendllist();
			// Only the message tab is visible at first.
			fm.beginTransaction()
					.add(R.id.talkmain_fragment_container, pmMessageListFragment, TAG_MESSAGE)
					.add(R.id.talkmain_fragment_container, friendListFragment, TAG_FRIEND)
					.hide(friendListFragment).commit();
		} else {
			// These tags must match the ones used in the add calls above; otherwise the fields
			// stay null and onResume fails.
			pmMessageListFragment = (PmMessageListFragment) fm.findFragmentByTag(TAG_MESSAGE);
			friendListFragment = (FragmentTalkmainFriendllist) fm.findFragmentByTag(TAG_FRIEND);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag belongs to the instance, so a recreated activity loads the list again on its
		// first resume.
		if (isFirstResume) {
			pmMessageListFragment.startThreadAndChoose(true);
			isFirstResume = false;
		} else {
			// 从私信对话返回：重新注册消息监听并刷新未读数
			pmMessageListFragment.refresh();
		}
	}

	/**
	 * 切换“消息”与“好友”页
	 */
	private void showTab(boolean friend) {
		// Both fragments stay added; hide and show only change visibility, so neither reloads when
		// the tabs switch.
		getSupportFragmentManager().beginTransaction()
				.hide(friend ? pmMessageListFragment : friendListFragment)
				.show(friend ? friendListFragment : pmMessageListFragment).commit();
		// Keeps exactly one tab button selected, matching the visible fragment.
		messageTabBtn.setSelected(!friend);
		friendTabBtn.setSelected(friend);
	}

	/**
	 * 聊天账号是否已被移除
	 */
	public boolean getCurrentAccountRemoved() {
		return isCurrentAccountRemoved;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitUtil.getInstance().deleteActivity(this);
	}
}
