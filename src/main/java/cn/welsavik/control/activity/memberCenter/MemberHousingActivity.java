/*
 * Shows the "my community" menu screen: a back button and three entries that open the property
 * announcement list, the member index screen and the neighbour forum. Views are looked up in
 * register, given their listeners in bindListener, and the title is set in initTitle, in that
 * order within onCreate.
 */
package cn.welsavik.control.activity.memberCenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.control.activity.SocietyAnnouncementListActivity;
import cn.welsavik.control.activity.societyContent.SocietyNeighborExchangeNewActivity;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.zan_society.R;

/**
 *我的小区
 */
public class MemberHousingActivity extends BaseActivity {
	// 上下文
	private Context context;
	// 标题栏控件
	private LinearLayout title_left;
	private TextView title_tv;
	// 物业公告
	private LinearLayout activity_my_neighborhood_tenement;
	// 邻居
	private LinearLayout activity_my_neighborhood_neighbors;
	// 邻里论坛
	private LinearLayout activity_my_neighborhood_forum;

	/** 返回按钮单击监听事件 */
	private View.OnClickListener title_left_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	/** 物业公告监听事件 */
	private View.OnClickListener activity_my_neighborhood_tenement_listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Opens the announcement list with an explicit intent; no entry on this screen makes a
			// login check.
			Intent intent = new Intent(context,SocietyAnnouncementListActivity.class);
			startActivity(intent);

		}
	};
	/** 邻居监听事件 */
	private View.OnClickListener activity_my_neighborhood_neighbors_listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			
			// Opens the neighbour list through ActivityUtil with argument 0 rather than with an
			// explicit intent like the other two entries.
			ActivityUtil.showMemberInIndexActivity(context, 0);

		}
	};
	/** 邻里论坛监听事件 */
	private View.OnClickListener activity_my_neighborhood_forum_listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Intent intent = new Intent(context,
					SocietyNeighborExchangeNewActivity.class);
			startActivity(intent);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_neighborhood);
		this.context = this;
		// The registration with ExitUtil is undone in onDestroy; keep the two calls paired.
		ExitUtil.getInstance().addActivity(this);
		// register must run after setContentView and before bindListener, since the listeners are
		// attached to the fields it fills.
		register();
		bindListener();
		initTitle();

	}
	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);
		System.gc();
		super.onDestroy();
	}

	private void register() {
		title_left = (LinearLayout) findViewById(R.id.title_left_ll);
		title_tv = (TextView) findViewById(R.id.title_tv);

		activity_my_neighborhood_tenement = (LinearLayout) findViewById(R.id.activity_my_neighborhood_tenement);
		activity_my_neighborhood_neighbors = (LinearLayout) findViewById(R.id.activity_my_neighborhood_neighbors);
		activity_my_neighborhood_forum = (LinearLayout) findViewById(R.id.activity_my_neighborhood_forum);
	}

	private void bindListener() {

		title_left.setOnClickListener(title_left_listener);
		activity_my_neighborhood_tenement
				.setOnClickListener(activity_my_neighborhood_tenement_listener);
		activity_my_neighborhood_neighbors
				.setOnClickListener(activity_my_neighborhood_neighbors_listener);
		activity_my_neighborhood_forum
				.setOnClickListener(activity_my_neighborhood_forum_listener);

	}

	private void initTitle() {

		// Only the title text is set; unlike the friend-add screen, the back button's background
		// is left as the layout defines it.
		title_tv.setText("我的小区");

	}

}
