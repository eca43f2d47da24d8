/*
 * Shows the score rules screen from a static layout. onCreate registers the activity with
 * ExitUtil, finds the title bar views, sets the title text and wires the left title area to
 * onBackPressed, and onDestroy removes it from ExitUtil.
 */
package cn.welsavik.control.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welsavik.util.ExitUtil;
import cn.welsavik.zan_society.R;

/**
 * 会员积分规则页面
 *
 */
public class MemberScoreRuleActivity extends BaseActivity {

	/**
	 * Registration with ExitUtil here is paired with deleteActivity in onDestroy.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitUtil.getInstance().addActivity(this);
		setContentView(R.layout.activity_member_score_rule);
		registerView();
		bindListener();
	}

	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);
		System.gc();
		super.onDestroy();
	}
	
	private void registerView() {
		left_ll=(LinearLayout) findViewById(R.id.title_left_ll);
		title_tv=(TextView) findViewById(R.id.title_tv);
		title_tv.setText("积分规则");
	}
	
	private void bindListener() {
		left_ll.setOnClickListener(backOnClickListener);
	}
	
	private LinearLayout left_ll;
	private TextView title_tv;
	
	/**
	 * 退出按钮点击事件
	 */
	private View.OnClickListener backOnClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
}
