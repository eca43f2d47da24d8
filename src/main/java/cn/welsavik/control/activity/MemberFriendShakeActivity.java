/*
 * Runs a shake-to-find screen. A sensor shake starts a one-second-delayed background query for a
 * member and sends the outcome to a main-thread Handler, which fills an animated member card or
 * shows a load-state message. Listening stops in onShake and resumes in the Handler, so only one
 * query runs at a time, and pageDestroyed stops late results from resuming it. The member kept in
 * shownMember decides which profile page a tap on the card opens. onDestroy clears this page's
 * image memory cache and stops sensor listening.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.adapter.ShakeListener;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.control.view.RoundImageView;
import cn.welsavik.pojo.Member;
import cn.welsavik.service.MemberFriendsAddService;
import cn.welsavik.service.impl.MemberFriendsAddServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.zan_society.R;

import java.util.List;

public class MemberFriendShakeActivity extends BaseActivity {

	/**
	 * The activity itself, used for services, network checks, image URLs and intents.
	 */
	private Context shake_context;
	
	/**
	 * Created in onCreate; unregistered in onShake and onDestroy, registered again by the Handler
	 * after each query.
	 */
	private ShakeListener mShakeListener = null;
	
	// 震动
	private Vibrator mVibrator;
	
	// 好友查询实现
	private MemberFriendsAddService friendsAddService;
	
	// 摇一摇动画帧动画
	private AnimationDrawable animationDrawable; 
	
	// 如果搜索到好友数据
	private Member sharkMember;
	// The member the card shows; a later shake that finds no one leaves it
	private Member shownMember;
	
	// 控件初始化数据
	private Button title_left;
	private LinearLayout title_left_ll;
	private TextView title;
	private TextView shake_friend_hint_tv;
	private RelativeLayout shake_friend_show_ll;
	private ImageView shake_friend_hint_iv;
	private TextView shake_friend_member_name_tv;
	private TextView shake_friend_member_address_tv;
	private ImageView shake_friend_member_sex_tv;
	
	// 页面加载数据
	private LoadStateView loadStateView;
	
	// 图片加载数据
	private RoundImageView shake_friend_member_photo_iv;
	

	// 好友信息展示动画
	private AnimationSet animationSet;
	private AlphaAnimation alphaAnimation;
	private TranslateAnimation translateAnimation_before;

	// 控件动画运动终点坐标
	private int[] Location=new int[2];

	// Set in onDestroy, so a late query result does not listen for shakes again
	private boolean pageDestroyed = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_friend_shake);
		shake_context=MemberFriendShakeActivity.this;
		ExitUtil.getInstance().addActivity(this);
		// Built before bindListener, which attaches onShakeListeners to it.
		mShakeListener = new ShakeListener(shake_context);
		mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
		// Views are looked up first because bindListener sets click listeners on them.
		registerView();
		bindListener();
	}

	// 页面元素事件处理
	private View.OnClickListener title_left_ll_listener=new View.OnClickListener() {
		public void onClick(View v) {
			onBackPressed();
		}
	};
	
	// 摇一摇监听事件处理
	private ShakeListener.OnShakeListener onShakeListeners=new ShakeListener.OnShakeListener() {
			public void onShake() {
				// Without a network, no query starts and the no-network state is shown instead.
				if (ActivityUtil.checkNetWork(shake_context)) {
					// Stops further shakes from starting a second query thread while this one
					// runs.
					mShakeListener.unRegisterSensor();

					// Relies on the hint image's background in the layout being a frame animation.
					animationDrawable = (AnimationDrawable) shake_friend_hint_iv.getBackground();
					// Starting through post queues the call on the view's message loop rather than
					// running it during the sensor callback.
					shake_friend_hint_iv.post(new Runnable(){
						public void run(){
							animationDrawable.start();
						}
					});

					// Pattern: wait 500 ms, vibrate 200 ms, wait 500 ms, vibrate 200 ms; -1 plays
					// it once without repeating.
					mVibrator.vibrate(new long[]{500,200,500,200},-1);

					// 创建一个线程
					Thread thread = new Thread(new GetShakeThread());
					thread.start();
					
					// Hides any error or no-network state left from an earlier shake.
					if(loadStateView!=null){
						loadStateView.setVisibility(View.GONE);
					}
				} else {
					if(loadStateView!=null){
						loadStateView.setVisibility(View.VISIBLE);
						loadStateView.showNoIntent();
					}
				}
			}
		};
		
	private class GetShakeThread implements Runnable {
			public void run() {
				try {
					// The one-second pause keeps the animation and vibration running at least that
					// long before any result.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// 获取线程的数据并传递到handler
				Message message = new Message();
				Bundle bundle = new Bundle();
				// Created lazily on the worker thread at the first shake and reused by later ones.
				if (friendsAddService == null) {
					friendsAddService = new MemberFriendsAddServiceImpl(shake_context);
				}
				// Written on the worker thread and read by setPageShowByData on the main thread
				// after the message arrives.
				sharkMember = friendsAddService.queryFriendShake();

				// A member with an id is success, a member without an id is error (no result), and
				// null is timeout.
				if (sharkMember != null && sharkMember.getMemId() != null) {
					bundle.putString("result", "success");
				} else if (sharkMember != null && sharkMember.getMemId() == null) {
					bundle.putString("result", "error");
				} else if (sharkMember == null) {
					bundle.putString("result", "timeout");
				}
				message.setData(bundle);
				GetShakeHandler.sendMessage(message);
			}
		}

	/**
	 * Created without a Looper during field initialisation on the main thread, so handleMessage
	 * runs on the UI thread and may touch views.
	 */
	private Handler GetShakeHandler = new Handler() {
			public void handleMessage(Message msg) {
				String result=msg.getData().getString("result");
				if ("success".equals(result)) {
					shake_friend_hint_tv.setVisibility(View.INVISIBLE);
					setPageShowByData();
				} else if ("error".equals(result)) {
					shake_friend_hint_tv.setVisibility(View.VISIBLE);
					loadStateView.showNoResult();
				} else if ("timeout".equals(result)) {
					shake_friend_hint_tv.setVisibility(View.VISIBLE);
					loadStateView.showError();
				}
				
				// Set in onShake before the worker starts, so it is non-null whenever a message
				// arrives.
				if(animationDrawable!=null){
					shake_friend_hint_iv.post(new Runnable(){
						public void run(){
		                	animationDrawable.stop();
		                }
		            });
				}
				
				// Every outcome stops the animation and vibration and, while the page is still
				// alive, listens for shakes again, which undoes the unregister done in onShake.
				mVibrator.cancel();
				// Set by onDestroy; checking it keeps a result arriving after destruction from
				// listening for shakes again.
				if (!pageDestroyed) {
					mShakeListener.registerSensor();
				}
			}
	};

	// 设定动画
	private void detAanmintion(){
		// 动画设定
		animationSet = new AnimationSet(true);

		alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
		// X offsets are equal, so the card does not move sideways; Y goes from three quarters of
		// the window height to Location[1], e.g. a 1600-pixel window starts at 1600 - 400 = 1200.
		translateAnimation_before=new TranslateAnimation(Location[0], Location[0], ActivityUtil.getWindowHeight(shake_context)-ActivityUtil.getWindowHeight(shake_context)/4, Location[1]);

		animationSet.addAnimation(alphaAnimation);
		animationSet.addAnimation(translateAnimation_before);
		// A count of -1 equals Animation.INFINITE, and RESTART begins each cycle from the start.
		animationSet.setRepeatCount(-1);
		animationSet.setRepeatMode(Animation.RESTART);
		animationSet.setDuration(1000l);
		animationSet.setFillAfter(true);
		animationSet.setInterpolator(shake_context,android.R.anim.anticipate_overshoot_interpolator);
	}
	
	// 设置页面控件
	private void registerView() {
		// 初始化控件
		title_left_ll=(LinearLayout)findViewById(R.id.title_left_ll);
		title_left=(Button)findViewById(R.id.title_left);
		
		title=(TextView)findViewById(R.id.title_tv);
		
		shake_friend_hint_tv=(TextView)findViewById(R.id.shake_friend_hint_tv);
		shake_friend_show_ll=(RelativeLayout)findViewById(R.id.shake_friend_show_ll);
		shake_friend_hint_iv=(ImageView)findViewById(R.id.shake_friend_hint_iv);
		shake_friend_member_photo_iv=(RoundImageView)findViewById(R.id.shake_friend_member_photo_iv);
		shake_friend_member_name_tv=(TextView)findViewById(R.id.shake_friend_member_name_tv);
		shake_friend_member_address_tv=(TextView)findViewById(R.id.shake_friend_member_address_tv);
		shake_friend_member_sex_tv=(ImageView)findViewById(R.id.shake_friend_member_sex_tv);
		
		loadStateView=(LoadStateView)findViewById(R.id.loadStateView);
		
		setPageShow();
	}
	
	// 初始化页面数据
	private void setPageShow(){
		// 初始化数据
		title_left_ll.setVisibility(View.VISIBLE);
		title_left.setVisibility(View.VISIBLE);
		title.setText("摇一摇");
		title.setTextSize(18);
		
		// The card stays hidden until the first successful shake.
		shake_friend_show_ll.setVisibility(View.INVISIBLE);
		shake_friend_show_ll.getLocationOnScreen(Location);
		
		loadStateView.setVisibility(View.GONE);
		
		shake_friend_member_sex_tv.setVisibility(View.GONE);
	}

	// 页面元素监听事件
	private void bindListener(){
		title_left_ll.setOnClickListener(title_left_ll_listener);
		
		mShakeListener.setOnShakeListener(onShakeListeners);
		
		shake_friend_show_ll.setOnClickListener(shake_friend_show_ll_listener);
	}
	
	// 通过用户数据设置页面数据
	private void setPageShowByData(){
		// Kept separately so a later error or timeout, which replaces sharkMember, does not change
		// the member a card tap opens.
		shownMember=sharkMember;
		if (StringUtil.isNull(sharkMember.getMemberPhoto())) {
			shake_friend_member_photo_iv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.member_photo));
		} else {
			String imgUrl=ActivityUtil.changeImageUrl(shake_context,MemberFriendShakeActivity.class, sharkMember.getMemberPhoto());
			String tag = imgUrl + "," + "true";
			// The placeholder and download task are added only when the view's tag differs from
			// the URL plus ",true"; doTask runs either way.
			if (!tag.equals(String.valueOf(shake_friend_member_photo_iv.getTag()))) {
				shake_friend_member_photo_iv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.member_photo));
				CommonConstant.downloadImage.addTask(imgUrl, shake_friend_member_photo_iv);
			}
			CommonConstant.downloadImage.doTask(MemberFriendShakeActivity.class.getName());
		}
		
		if (!StringUtil.isNull(sharkMember.getNickName())) {
			// Names over 10 characters are cut to 9 plus an ellipsis, e.g. a 12-character name
			// shows as 10 characters.
			if (sharkMember.getNickName().length() > 10) {
				shake_friend_member_name_tv.setText(sharkMember.getNickName().substring(0, 9)+ "\u2026");
			} else {
				shake_friend_member_name_tv.setText(sharkMember.getNickName());
			}
		} else if (!StringUtil.isNull(sharkMember.getUserName())) {
			if (sharkMember.getUserName().length() > 10) {
				shake_friend_member_name_tv.setText(sharkMember.getUserName().substring(0, 9)+ "\u2026");
			} else {
				shake_friend_member_name_tv.setText(sharkMember.getUserName());
			}
		}
		
		// A non-empty real name replaces whatever nickname or user name was set above.
		if (!StringUtil.isNull(sharkMember.getRealName())) {
			if (sharkMember.getRealName().length() > 10) {
				shake_friend_member_name_tv.setText(sharkMember.getRealName().substring(0, 9)+ "\u2026");
			} else {
				shake_friend_member_name_tv.setText(sharkMember.getRealName());
			}
		}
		
		if(!StringUtil.isNull(sharkMember.getSex())){
			shake_friend_member_sex_tv.setVisibility(View.VISIBLE);
			// "男" or "boy" gives the boy icon; any other non-empty value gives the girl icon.
			if("男".equals(sharkMember.getSex())||"boy".equals(sharkMember.getSex())){
				shake_friend_member_sex_tv.setBackgroundResource(R.drawable.circle_member_list_boy);
			}else{
				shake_friend_member_sex_tv.setBackgroundResource(R.drawable.circle_member_list_girl);
			}
		}else{
			shake_friend_member_sex_tv.setVisibility(View.GONE);
		}
		
		// City and borough are joined with no separator between them.
		if(!StringUtil.isNull(sharkMember.getCity())&&!StringUtil.isNull(sharkMember.getBorough())){
			shake_friend_member_address_tv.setText(sharkMember.getCity()+ sharkMember.getBorough());
		}else if(!StringUtil.isNull(sharkMember.getCity())){
			shake_friend_member_address_tv.setText(sharkMember.getCity());
		}else if(!StringUtil.isNull(sharkMember.getBorough())){
			shake_friend_member_address_tv.setText(sharkMember.getBorough());
		}else{
			shake_friend_member_address_tv.setText("无地址信息");
		}
		
		if(shake_friend_show_ll.getVisibility()==View.INVISIBLE){
			shake_friend_show_ll.setVisibility(View.VISIBLE);
		}

		// A new animation set is built on each success, so every result replays the slide-in.
		detAanmintion();
		shake_friend_show_ll.setAnimation(animationSet);
	}
	
	// 页面跳转
	private View.OnClickListener shake_friend_show_ll_listener=new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent=new Intent();
			// Uses shownMember, the last successful result, not sharkMember.
			intent.putExtra("friendId", shownMember.getMemId());
			// Comparing String.valueOf forms matches ids as text, so the own-profile page opens
			// when the shown member is the logged-in member.
			if(String.valueOf(CommonConstant.MEMBER_INFO.getMemId()).equals(String.valueOf(shownMember.getMemId()))){
				intent.setClass(shake_context, MemberDataActivity.class);
			}else{
				intent.setClass(shake_context, MemberFriendDataActivity.class);
			}
			startActivity(intent);
		}
	};
	
	@Override
	protected void onRestart() {
		// Hides the card when the user comes back, so the next shown result appears fresh.
		shake_friend_show_ll.setVisibility(View.INVISIBLE);
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// Set first so a result already queued for the Handler does not register the sensor again.
		pageDestroyed = true;
		ExitUtil.getInstance().deleteActivity(this);
		
		// Entries are keyed by this class name plus "-" plus each URL cached for this page.
		List<String> urlList=CommonConstant.cacheImgUrlList.get(MemberFriendShakeActivity.class.getName());
		if(urlList!=null&&urlList.size()>0){
			for(int i=0;i<urlList.size();i++){
				String currentUrl=MemberFriendShakeActivity.class.getName()+"-"+urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(currentUrl);
			}
		}
		
		if (mShakeListener != null) {
			// Null-checked, though onCreate always assigns it.
			mShakeListener.unRegisterSensor();
		}
		System.gc();
		super.onDestroy();
	}
}
