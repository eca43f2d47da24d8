/*
 * Shows the voucher help screen. Tapping the phone-number text opens the dialer with that text
 * filled in as the number, and the title's left area goes back. The activity is added to ExitUtil
 * on creation and removed in onDestroy.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welsavik.util.ExitUtil;
import cn.welsavik.zan_society.R;

/**
 * 个人中心   我的代金券   “使用帮助” 页面   
 */
public class MemberVoucherUseHelpActivity extends BaseActivity {
	
	private Context context;
	private LinearLayout left_ll;
	private TextView title_tv;
	private TextView call;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_voucher_use_help);
		ExitUtil.getInstance().addActivity(this);

		context = this;
		registerView();
		bindListener();
		initPage();
	}
	
	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);
		System.gc();
		super.onDestroy();
	}
	
	private void registerView(){
		left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_tv = (TextView) findViewById(R.id.title_tv);
		call = (TextView) findViewById(R.id.member_voucher_use_help_phone);
	}
	
	private void bindListener() {
		left_ll.setOnClickListener(backOnClickListener);
		call.setOnClickListener(callOnClickListener);
	}

	// 界面初始化
	private void initPage() {
		title_tv.setText("代金券帮助");
	}
	
	// 返回按钮
	private View.OnClickListener backOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	
	// 电话Button的点击
	private View.OnClickListener callOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//直接跳转到电话拨号界面
			Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + call.getText().toString())); 
			// ACTION_DIAL only opens the dialer with the number filled in and places no call; the
			// flag starts the dialer as a new task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	};
}
