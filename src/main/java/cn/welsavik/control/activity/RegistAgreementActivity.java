/*
 * Shows the registration agreement and reports the user's choice back to the registration screen
 * that opened it. The caller's "activityFlag" extra decides the result code: 11 for "user", 12 for
 * "business". Agree, disagree, the title back area and the hardware back key each put a "result"
 * string into a Bundle ("sure" for agree, "noSure" for every other exit), set the result and close
 * the screen. When the flag is missing or has any other value, no result is set. The activity
 * registers itself with ExitUtil on create and removes itself on destroy.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.zan_society.R;

/**
 * 注册协议
 */
public class RegistAgreementActivity extends BaseActivity {
	
	private Context context;
	
	private TextView title_tv;
	private LinearLayout title_left_li;
	private String activityFlag = null;//调用页面标志
	private Button treaty_sure;  //同意
	private Button treaty_nosure;  //不同意
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_treaty);
		context = this;
		ExitUtil.getInstance().addActivity(this);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("注册协议");
		
		// Extras are null when the screen is started without a bundle. The flag then stays null
		// and every exit below closes without setting a result.
		if(getIntent().getExtras() != null){
			activityFlag = getIntent().getExtras().getString("activityFlag");
		}
		
		title_left_li = (LinearLayout) findViewById(R.id.title_left_ll);  
		title_left_li.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("result", "noSure");
						intent.putExtras(bundle);
						// Result code 11 goes with the "user" flag and 12 with "business". The
						// caller tells the two apart by this code, and by the "result" string
						// which exit was taken.
						if(!StringUtil.isNull(activityFlag) && "user".equals(activityFlag)){
							intent.setClass(context, RegisterNewActivity.class);
							setResult(11,intent);
						}else if(!StringUtil.isNull(activityFlag) && "business".equals(activityFlag)){
							intent.setClass(context, MemberBusinessRegistActivity.class);
							setResult(12,intent);
						}
						finish();
					}
				});
		
		// Agree is the only exit that reports "sure". The title back area, disagree and the back
		// key all report "noSure".
		treaty_sure = (Button) findViewById(R.id.treaty_sure);  
		treaty_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("result", "sure");
				intent.putExtras(bundle);
				if(!StringUtil.isNull(activityFlag) && "user".equals(activityFlag)){
					intent.setClass(context, RegisterNewActivity.class);
					setResult(11,intent);
				}else if(!StringUtil.isNull(activityFlag) && "business".equals(activityFlag)){
					intent.setClass(context, MemberBusinessRegistActivity.class);
					setResult(12,intent);
				}
				finish();
			}
		});
		treaty_nosure = (Button) findViewById(R.id.treaty_nosure); 
		treaty_nosure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("result", "noSure");
				intent.putExtras(bundle);
				if(!StringUtil.isNull(activityFlag) && "user".equals(activityFlag)){
					intent.setClass(context, RegisterNewActivity.class);
					setResult(11,intent);
				}else if(!StringUtil.isNull(activityFlag) && "business".equals(activityFlag)){
					intent.setClass(context, MemberBusinessRegistActivity.class);
					setResult(12,intent);
				}
				finish();
			}
		});
		
	}

	/**
	 * 捕获back事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key reports the same "noSure" result as disagree. The result is set before
		// onBackPressed so that it is already in place when the activity finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("result", "noSure");
			intent.putExtras(bundle);
			if(!StringUtil.isNull(activityFlag) && "user".equals(activityFlag)){
				intent.setClass(context, RegisterNewActivity.class);
				setResult(11,intent);
			}else if(!StringUtil.isNull(activityFlag) && "business".equals(activityFlag)){
				intent.setClass(context, MemberBusinessRegistActivity.class);
				setResult(12,intent);
			}
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);
		System.gc();
		super.onDestroy();
	}
}
