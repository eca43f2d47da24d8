/*
 * Shows the result of a member check-in, passed in as the "result" extra, and then fills five
 * reward hint lines whose numbers are drawn in color. onCreate sets the window feature, layout and
 * view fields in that order, so that initializePage can read the views. initializePage picks one
 * of five display states. Only the "yes" state copies housing name, popularity, streak and balance
 * from the shared CommonConstant.MEMBER_INFO. The activity is registered with ExitUtil on create
 * and removed on destroy, where its cached images are also evicted from the shared memory cache.
 */
package cn.welsavik.control.activity.memberCenter;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.zan_society.R;

import java.util.List;

/**
 * 会员签到
 * 
 */
public class MemberCheckInActivity extends BaseActivity {

	// 上下文
	private Context check_context;
	// 标题栏的布局
	private TextView title_tv; // 标题
	private LinearLayout title_left_ll; // 标题返回按钮
	// 布局
	private ImageView member_checkin_logo; // 签到LOGO
	private TextView member_checkin_hint; // 签到提示标题
	private TextView member_checkin_housing_name; // 签到小区名
	private TextView housing_popularity; // 小区人气
	private TextView member_continuous_checkin; // 会员连续签到天数
	private TextView member_total_integral; // 会员总积分
	private TextView member_checkin_hint_other; // 其他提示
	private LinearLayout member_checkin_info_ll; // 小区信息布局
	private TextView integral_hint1,integral_hint2,integral_hint3,integral_hint4,integral_hint5;
	// 字符串
	private String result = "no"; // 结果
	
	/**
	 * Activity生命周期：创建
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_member_check_in);
		check_context = this;
		ExitUtil.getInstance().addActivity(this);
		// View lookups run before initializePage and bindListener, which would otherwise
		// dereference null fields.
		registerView();
		initializePage();
		bindListener();
	}

	/**
	 * 物理返回键监听
	 */
	@Override
	public void onBackPressed() {
		// The fade is set right after finish so it applies to this exit; the title back button
		// also routes here, so both ways out animate the same.
		finish();
		overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
	}

	/**
	 * 注册布局
	 */
	private void registerView() {
		// 标题栏
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		member_checkin_logo = (ImageView) findViewById(R.id.member_checkin_logo);
		member_checkin_hint = (TextView) findViewById(R.id.member_checkin_hint);
		member_checkin_housing_name = (TextView) findViewById(R.id.member_checkin_housing_name);
		housing_popularity = (TextView) findViewById(R.id.housing_popularity);
		member_continuous_checkin = (TextView) findViewById(R.id.member_continuous_checkin);
		member_total_integral = (TextView) findViewById(R.id.member_total_integral);
		member_checkin_hint_other = (TextView) findViewById(R.id.member_checkin_hint_other);
		member_checkin_info_ll = (LinearLayout) findViewById(R.id.member_checkin_info_ll);
		integral_hint1 = (TextView) findViewById(R.id.integral_hint1);
		integral_hint2 = (TextView) findViewById(R.id.integral_hint2);
		integral_hint3 = (TextView) findViewById(R.id.integral_hint3);
		integral_hint4 = (TextView) findViewById(R.id.integral_hint4);
		integral_hint5 = (TextView) findViewById(R.id.integral_hint5);
	}

	/**
	 * 初始化界面
	 */
	private void initializePage() {
		// 标题
		title_tv.setText("签到");
		// With no extras the page shows the same failure state as "no". With extras but no
		// "result" key, getString gives null, no literal matches and the final else also shows
		// failure.
		if(getIntent().getExtras() != null){
			result = getIntent().getExtras().getString("result");
			// The literal is on the left of each equals, so a null result cannot throw.
			if("no".equals(result)){
				member_checkin_hint.setText("签到未成功");
				member_checkin_hint_other.setVisibility(View.GONE);
				member_checkin_info_ll.setVisibility(View.GONE);
				member_checkin_logo.setBackgroundResource(R.drawable.member_check_in_logo_no);
			}else if("otherNo".equals(result)){
				member_checkin_hint.setText("签到未成功");
				member_checkin_hint_other.setVisibility(View.VISIBLE);
				member_checkin_hint_other.setText("您签到的小区不在您所在的城市！");
				member_checkin_info_ll.setVisibility(View.GONE);
				member_checkin_logo.setBackgroundResource(R.drawable.member_check_in_logo_no);
			}else if("yes".equals(result)){
				member_checkin_hint.setText("签到成功");
				member_checkin_hint_other.setVisibility(View.GONE);
				member_checkin_info_ll.setVisibility(View.VISIBLE);
				member_checkin_logo.setBackgroundResource(R.drawable.member_check_in_logo_yes);
				member_checkin_housing_name.setText(CommonConstant.MEMBER_INFO.getHoursing());
				// Popularity falls back to "1" when either the housing object or its current
				// member count is missing.
				if(CommonConstant.MEMBER_INFO.getHousing() != null && CommonConstant.MEMBER_INFO.getHousing().getCurrentMem() != null){
					housing_popularity.setText(""+CommonConstant.MEMBER_INFO.getHousing().getCurrentMem());
				}else
					housing_popularity.setText("1");
				member_continuous_checkin.setText(CommonConstant.MEMBER_INFO.getSignNum());
				// Concatenating with an empty string turns the balance into its string form for
				// display.
				member_total_integral.setText(""+CommonConstant.MEMBER_INFO.getBalance());
			}else if("signNo".equals(result)){
				member_checkin_hint.setText("您今天已经签过到了，明天再来吧！");
				member_checkin_hint_other.setVisibility(View.GONE);
				member_checkin_hint_other.setText("");
				member_checkin_info_ll.setVisibility(View.GONE);
				member_checkin_logo.setBackgroundResource(R.drawable.member_check_in_logo_no);
			}else{
				member_checkin_hint.setText("签到未成功");
				member_checkin_hint_other.setVisibility(View.GONE);
				member_checkin_info_ll.setVisibility(View.GONE);
				member_checkin_logo.setBackgroundResource(R.drawable.member_check_in_logo_no);
			}
		} else {
			member_checkin_hint.setText("签到未成功");
			member_checkin_hint_other.setVisibility(View.GONE);
			member_checkin_info_ll.setVisibility(View.GONE);
			member_checkin_logo.setBackgroundResource(R.drawable.member_check_in_logo_no);
		}
		String integralHint1 = "连续签到1天，可以获得1个积分！";
		String integralHint2 = "连续签到2天，可以获得2个积分！";
		String integralHint3 = "连续签到3天，可以获得3个积分！";
		String integralHint4 = "连续签到4天，可以获得4个积分！";
		String integralHint5 = "连续签到5天及以上，每天可获得5个积分！";
		SpannableString spannable1 = new SpannableString(integralHint1);
		SpannableString spannable2 = new SpannableString(integralHint2);
		SpannableString spannable3 = new SpannableString(integralHint3);
		SpannableString spannable4 = new SpannableString(integralHint4);
		SpannableString spannable5 = new SpannableString(integralHint5);
		// Each span colors one character with 0xffee5502 (alpha ff). Counting from 0 in
		// "连续签到1天，可以获得1个积分！", index 4 is the first "1" and index 11 the second, so spans [4,5) and
		// [11,12) color both numbers.
		spannable1.setSpan(new ForegroundColorSpan(0xffee5502), 4, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		spannable1.setSpan(new ForegroundColorSpan(0xffee5502), 11, 12, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		spannable2.setSpan(new ForegroundColorSpan(0xffee5502), 4, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		spannable2.setSpan(new ForegroundColorSpan(0xffee5502), 11, 12, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		spannable3.setSpan(new ForegroundColorSpan(0xffee5502), 4, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		spannable3.setSpan(new ForegroundColorSpan(0xffee5502), 11, 12, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		spannable4.setSpan(new ForegroundColorSpan(0xffee5502), 4, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		spannable4.setSpan(new ForegroundColorSpan(0xffee5502), 11, 12, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		spannable5.setSpan(new ForegroundColorSpan(0xffee5502), 4, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		// The fifth hint has more text before its second number: "5" sits at index 4 and again at
		// 15, so its second span is [15,16). Rewording any hint shifts these offsets.
		spannable5.setSpan(new ForegroundColorSpan(0xffee5502), 15, 16, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		integral_hint1.setText(spannable1);
		integral_hint2.setText(spannable2);
		integral_hint3.setText(spannable3);
		integral_hint4.setText(spannable4);
		integral_hint5.setText(spannable5);
	}

	/**
	 * 添加监听事件
	 */
	private void bindListener() {
		// 返回
		title_left_ll.setOnClickListener(title_left_listener);
	}

	/**
	 * 点击标题栏左边按钮的监听
	 */
	private View.OnClickListener title_left_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	/**
	 * Activity生命周期：销毁
	 */
	@Override
	protected void onDestroy() {
		// This mirrors the addActivity call in onCreate.
		ExitUtil.getInstance().deleteActivity(this);
		// Image URLs are listed under this class's name alone. Each memory cache key is the class
		// name, a hyphen and the URL, e.g.
		// "cn.welsavik.control.activity.memberCenter.MemberCheckInActivity-<url>".
		List<String> urlList = CommonConstant.cacheImgUrlList.get(MemberCheckInActivity.class.getName());
		// A null or empty list skips eviction entirely.
		if(urlList != null && urlList.size() > 0){
			for(int i=0; i<urlList.size(); i++){
				String url = MemberCheckInActivity.class.getName()+"-"+urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		// A collection is requested after eviction so the released bitmaps can be reclaimed; the
		// VM treats the call only as a hint.
		System.gc();
		super.onDestroy();
	}
}
