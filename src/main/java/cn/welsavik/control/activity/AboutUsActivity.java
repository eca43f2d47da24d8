/*
 * Shows the About screen. onCreate registers the activity with ExitUtil, inflates the layout,
 * looks up the views, wires the back row, then fills in the title and the version text; onDestroy
 * unregisters it. The version shown is the versionName that the package manager reports for this
 * app's own package.
 */
package cn.welsavik.control.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welsavik.util.ExitUtil;
import cn.welsavik.zan_society.R;

public class AboutUsActivity extends BaseActivity {

	/**
	 * 界面控件
	 */
	private LinearLayout title_left_ll;
	private Button title_left_btn;
	private TextView title_tv;
	private TextView versionTv;

	/**
	 * 监听器
	 */
	private View.OnClickListener title_left_ll_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	// -----------------------------------------------------------------------------------------------

	/**
	 * 生命周期方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration here is paired with deleteActivity in onDestroy, so each created instance
		// is removed again when it is destroyed.
		ExitUtil.getInstance().addActivity(this);
		setContentView(R.layout.activity_about_us);
		// registerView must run before the binding and init calls, because they all use the view
		// fields it fills.
		registerView();
		bingListener();
		initTitle();
		initView();
	}

	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);
		System.gc();
		super.onDestroy();
	}

	/**
	 * 注册界面控件
	 */
	private void registerView() {
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_left_btn = (Button) findViewById(R.id.title_left);
		title_tv = (TextView) findViewById(R.id.title_tv);
		versionTv = (TextView) findViewById(R.id.activity_about_us_center_version_num);
	}

	/**
	 * 绑定监听器
	 */
	private void bingListener() {
		title_left_ll.setOnClickListener(title_left_ll_listener);
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		title_left_btn.setBackgroundResource(R.drawable.title_back);
		title_tv.setText("关于我们");
	}

	/**
	 * 初始化布局信息
	 */
	private void initView() {
		versionTv.setText(getLocalVersionCode());
	}

	// ----------------------------------------------------------------------------------------------

	/**
	 * 自定义方法
	 */
	private String getLocalVersionCode() {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = new PackageInfo();
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo.versionName;
	}

}
