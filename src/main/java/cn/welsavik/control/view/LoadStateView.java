/*
 * Overlays the page with one state panel at a time: loading animation, no network, no result,
 * error, or the shared login/housing panel. Panel views are looked up after inflation, and each
 * show method, startLoad and stopLoad set one panel visible and the others gone. The isStartLoad
 * flag, read through isStart, records whether loading was the last state set. Callers attach retry
 * and refresh handlers through setters, and the shared panel's button text and target depend on
 * whether showNoLogin or showNoHousing ran last.
 */
package cn.welsavik.control.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welsavik.control.activity.societyContent.SocietyCheckSelectHousingActivity;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.zan_society.R;

/**
 * 内部放置多个页面视图
 */
public class LoadStateView extends RelativeLayout{
	private Context context;	
	/**
	 * Each panel is given a null click listener when shown; that still makes it clickable, so taps
	 * on it do not pass to views underneath.
	 */
	private RelativeLayout load_nointent_rl,load_noresult2_rl,load_error_rl;
	private LinearLayout load_no_login_ll;
	private LinearLayout load_nointent_refresh,load_nointent_setting,load_animation;
	private LinearLayout loading_no_login_other;//未登录中跳转的布局
	private TextView load_no_login_hint,load_noresult2_text;//无登录提示文字  ,无结果提示文字
	private Button load_error_btn,load_no_login_btn;//重新加载按钮，跳转登录按钮
	private ImageView load_nointent_img,load_error_img,loadImage;
	/**
	 * Comes from loadImage's background, so the layout must give that image an animation-list
	 * background or the cast in onFinishInflate fails.
	 */
	private AnimationDrawable animationDrawable;//加载动画资源
	/**
	 * Set true by startLoad and false by most other state methods; showNoLogin and showNoHousing
	 * leave it unchanged.
	 */
	private boolean isStartLoad;
	
	public LoadStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}
	
	protected void onFinishInflate() {
		super.onFinishInflate();
		load_nointent_rl=(RelativeLayout) findViewById(R.id.load_no_internet_rl);
		load_animation=(LinearLayout) findViewById(R.id.load_animation);
		load_noresult2_rl=(RelativeLayout) findViewById(R.id.load_noresult2_rl);
		load_error_rl=(RelativeLayout) findViewById(R.id.load_error_rl);
		
		load_noresult2_text=(TextView) findViewById(R.id.load_noresult2_text);
		load_no_login_ll=(LinearLayout) findViewById(R.id.load_no_login_ll);
		load_no_login_hint=(TextView) findViewById(R.id.loading_no_login_tv);
		load_nointent_refresh=(LinearLayout) findViewById(R.id.load_nointent_refresh);
		load_nointent_setting=(LinearLayout) findViewById(R.id.load_nointent_setting);
		loadImage=(ImageView) findViewById(R.id.loading_iv);
		loading_no_login_other=(LinearLayout) findViewById(R.id.loading_no_login_other_ll);
		load_error_btn=(Button) findViewById(R.id.load_error_btn);
		load_no_login_btn=(Button) findViewById(R.id.loading_no_login_toLogin_btn);
		// The animation is taken once here and then started and stopped by startLoad and stopLoad.
		animationDrawable = (AnimationDrawable) loadImage.getBackground();
		
		load_nointent_img=(ImageView) findViewById(R.id.load_nointent_img);
		load_error_img=(ImageView) findViewById(R.id.load_error_img);
	}
	
	/**
	 * 开始加载动画
	 */
	public void startLoad(){	
		// Only startLoad and showNoIntent make the container itself visible; the other show
		// methods assume it is already shown.
		setVisibility(RelativeLayout.VISIBLE);
		load_animation.setVisibility(RelativeLayout.VISIBLE);
		load_nointent_rl.setVisibility(RelativeLayout.GONE);
		load_no_login_ll.setVisibility(RelativeLayout.GONE);
		load_error_rl.setVisibility(RelativeLayout.GONE);
		if(load_noresult2_rl.getVisibility()==RelativeLayout.VISIBLE){
			load_noresult2_rl.setVisibility(RelativeLayout.GONE);
		}
		load_animation.setOnClickListener(null);
		// The start is posted to the image, so it runs from the message queue rather than during
		// this call.
		loadImage.post(new Runnable() {
			public void run() {
				animationDrawable.start();
			}
		});
		isStartLoad=true;
	}
	
	private boolean checkIsLogin(){
		return ActivityUtil.isLogin(context);
	}
	
	/**
	 * Hides every panel but leaves the container visible, so callers hide it themselves if it must
	 * stop covering content.
	 */
	public void stopLoad(){
		load_animation.setVisibility(RelativeLayout.GONE);
		load_nointent_rl.setVisibility(RelativeLayout.GONE);
		load_no_login_ll.setVisibility(RelativeLayout.GONE);
		load_error_rl.setVisibility(RelativeLayout.GONE);
		if(load_noresult2_rl.getVisibility()==RelativeLayout.VISIBLE){
			load_noresult2_rl.setVisibility(RelativeLayout.GONE);
		}
		loadImage.post(new Runnable() {
			public void run() {
				animationDrawable.stop();
			}
		});	
		isStartLoad=false;
	}
	
	/**
	 * 显示无网络
	 */
	public void showNoIntent(){
		setVisibility(RelativeLayout.VISIBLE);
		load_nointent_rl.setVisibility(RelativeLayout.VISIBLE);
		load_nointent_rl.setOnClickListener(null);

		load_no_login_ll.setVisibility(RelativeLayout.GONE);
		load_animation.setVisibility(RelativeLayout.GONE);
		load_error_rl.setVisibility(RelativeLayout.GONE);
		if(load_noresult2_rl.getVisibility()==RelativeLayout.VISIBLE){
			load_noresult2_rl.setVisibility(RelativeLayout.GONE);
		}
		// Only this state binds the settings button; the refresh button is bound through
		// setOnNoIntentRefresh.
		load_nointent_setting.setOnClickListener(load_nointent_setting_listener);

		load_nointent_img.setBackgroundResource(R.drawable.load_nointent);
		isStartLoad=false;
	}
	
	/**
	 * 无搜索结果
	 */
	public void showNoResult(){
		// Does not make the container visible, unlike startLoad, and sets the same visibilities as
		// showNoResultTwo.
		load_noresult2_rl.setVisibility(RelativeLayout.VISIBLE);
		load_noresult2_rl.setOnClickListener(null);
		load_animation.setVisibility(RelativeLayout.GONE);
		load_nointent_rl.setVisibility(RelativeLayout.GONE);
		load_error_rl.setVisibility(RelativeLayout.GONE);
		load_no_login_ll.setVisibility(RelativeLayout.GONE);
		isStartLoad=false;
	}
	
	/**
	 * 无搜索结果
	 */
	public void showNoResultTwo(){
		load_noresult2_rl.setVisibility(RelativeLayout.VISIBLE);
		load_noresult2_rl.setOnClickListener(null);
		load_animation.setVisibility(RelativeLayout.GONE);
		load_nointent_rl.setVisibility(RelativeLayout.GONE);
		load_no_login_ll.setVisibility(RelativeLayout.GONE);
		load_error_rl.setVisibility(RelativeLayout.GONE);
		isStartLoad=false;
	}
	
	/**
	 * The retry button gets its handler from setOnLoadErrorRlOnClick, not from this method.
	 */
	public void showError(){
		load_error_rl.setVisibility(RelativeLayout.VISIBLE);
		load_error_rl.setOnClickListener(null);
		load_animation.setVisibility(RelativeLayout.GONE);
		load_nointent_rl.setVisibility(RelativeLayout.GONE);
		load_no_login_ll.setVisibility(RelativeLayout.GONE);
		if(load_noresult2_rl.getVisibility()==RelativeLayout.VISIBLE){
			load_noresult2_rl.setVisibility(RelativeLayout.GONE);
		}
		load_error_img.setBackgroundResource(R.drawable.load_error);
		isStartLoad=false;
	}
	
	/**
	 * 未登录提示文字更改
	 * @param content
	 */
	public void showNoLogin(String content){
		// The login and housing states share one panel, so this rewrites the hint, button text,
		// size and handler set by showNoHousing.
		load_no_login_ll.setVisibility(RelativeLayout.VISIBLE);
		load_no_login_ll.setOnClickListener(null);
		load_noresult2_rl.setVisibility(RelativeLayout.GONE);
		load_animation.setVisibility(RelativeLayout.GONE);
		load_nointent_rl.setVisibility(RelativeLayout.GONE);
		load_error_rl.setVisibility(RelativeLayout.GONE);
		
		load_no_login_hint.setText(content);
		load_no_login_btn.setText("登录");
		load_no_login_btn.setTextSize(16);
		load_no_login_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ActivityUtil.showLoginActivity(context);
			}
		});
	}
	
	/**
	 * 居民未入住小区
	 * @param content
	 */
	public void showNoHousing(String content){
		// The button opens SocietyCheckSelectHousingActivity with backType "optional" in its
		// extras.
		load_no_login_ll.setVisibility(RelativeLayout.VISIBLE);
		load_no_login_ll.setOnClickListener(null);
		load_noresult2_rl.setVisibility(RelativeLayout.GONE);
		load_animation.setVisibility(RelativeLayout.GONE);
		load_nointent_rl.setVisibility(RelativeLayout.GONE);
		load_error_rl.setVisibility(RelativeLayout.GONE);
		
		load_no_login_hint.setText(content);
		load_no_login_btn.setText("入住小区");
		load_no_login_btn.setTextSize(14);
		load_no_login_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent(context,SocietyCheckSelectHousingActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("backType", "optional");
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
	}
	
	/**
	 * Reuses the login panel but hides its inner sub-layout, which no other method makes visible
	 * again; the no-result panel is left as it was.
	 */
	public void showNoSearchPage(){
		load_animation.setVisibility(RelativeLayout.GONE);
		load_nointent_rl.setVisibility(RelativeLayout.GONE);
		load_no_login_ll.setVisibility(RelativeLayout.VISIBLE);
		loading_no_login_other.setVisibility(RelativeLayout.GONE);
		load_error_rl.setVisibility(RelativeLayout.GONE);
		isStartLoad=false;
	}
	
	/**
	 * LinkMovementMethod is needed for clickable spans in the text to respond to taps.
	 */
	public void showNoSearchText(Spanned text){
		load_no_login_hint.setText(text);
		load_no_login_hint.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	public TextView getNoSearchText(){
		return load_no_login_hint;
	}
	
	public void setNoResultTwoText(String text){
		load_noresult2_text.setText(text);
	}
	
	public void setNoResultTwoTextOther(Spanned text){
		load_noresult2_text.setText(text);
		load_noresult2_text.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * Returns the no-result text view despite the setter-style name.
	 */
	public TextView setNoResultTwoText4(){
		return load_noresult2_text;
 	}
	
	/**
	 * The handler goes on the retry button, not on the error panel.
	 */
	public void setOnLoadErrorRlOnClick(View.OnClickListener listener){
		load_error_btn.setOnClickListener(listener);
	}
	
	public void setOnNoIntentRefresh(View.OnClickListener listener){
		load_nointent_refresh.setOnClickListener(listener);
	}
	
	public void setNoResult2BgColor(int color){
		load_noresult2_rl.setBackgroundColor(color);
	}
	
	public void setNoInterntBgColor(int color){
		load_nointent_rl.setBackgroundColor(color);
	}
	
	public void setErrorBgColor(int color){
		load_error_rl.setBackgroundColor(color);
	}
	
	private OnClickListener load_nointent_setting_listener=new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent("/");
            ComponentName cm = new ComponentName("com.android.settings",
                            "com.android.settings.Settings");
            intent.setComponent(cm);
            intent.setAction("android.intent.action.VIEW");
            try{
            	// Above API 10 it opens the general settings screen, otherwise the wireless
            	// settings; any failure to start either is swallowed.
            	if(Build.VERSION.SDK_INT>10){
            		context.startActivity(new Intent(Settings.ACTION_SETTINGS));
            	}else{
            		context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            	}
            }catch(Exception e){
            	
            }
		}
	};
	
	/**
	 * Reports whether startLoad was the last state call that changed the flag.
	 */
	public boolean isStart(){
		return isStartLoad;
	}
}
