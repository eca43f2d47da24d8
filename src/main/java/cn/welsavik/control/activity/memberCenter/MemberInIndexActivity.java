/*
 * Shows a two-tab screen of neighbors and friends, with a title bar whose right-hand buttons
 * change with the selected tab. The base tab activity builds the pages from supplyTabs, and page
 * changes, returns to the screen and a one-shot timer all call updateFragement to make the visible
 * tab's fragment reload. Each fragment is found through the fragment manager by its tab tag and
 * cached in a field for later calls. The search button hands both fragments' current lists to the
 * search screen, and the filter button opens a reusable sex filter dialog that applies only to the
 * neighbor list.
 */
package cn.welsavik.control.activity.memberCenter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.IndicatorFragmentActivity;
import cn.welsavik.control.fragment.FriendListFragment;
import cn.welsavik.control.fragment.NeighborListFragment;
import cn.welsavik.pojo.Member;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import java.io.Serializable;
import java.util.List;

public class MemberInIndexActivity extends IndicatorFragmentActivity{
	/**
	 * Tab indexes: they are used both as positions in mTabs and as ViewPager page positions, so
	 * they must stay 0 and 1 in the order supplyTabs adds the tabs.
	 */
	public static final int FRAGMENT_TWO = 0; 
	public static final int FRAGMENT_THREE = 1;

	private String[] titleName = {"邻居", "好友"};
	
	private FragmentManager fm;
	private Context context;
	private View title_left;
	private TextView title_tv;
	//男 女 切换dialog
	private Dialog sexFilterDialog;
	//title右侧所有按钮
	private View title_right_search_ll;
	private View title_right_filter_ll;
	private View title_right_add_ll;
	//title 右侧按钮之间分割线
	private View title_right_filter_line;
	private View title_right_add_line;
	
	private NeighborListFragment neighborListFragment;
	private FriendListFragment friendListFragment;
		
	//倒计时相关参数
	private static final int COUNT_DONW_TOTAL_TIME = 30*10; //倒计时总时间
	private static final int COUNT_DONW_PER_TIME = 30*10;//倒计时单位时间
	private MyCountDown mc;
	
	private View allView; // 所有
	private View boyView;//男
	private View girlView;//女
	private View cancleView;//取消
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// registerView runs before super.onCreate because supplyTabs calls updateTitle, which uses
		// the title views; they must be looked up before anything can trigger supplyTabs.
		context = this; 
		fm = getSupportFragmentManager();
		ExitUtil.getInstance().addActivity(this);
		//添加切换界面的监听器
		setOnPageChangeListener(myOnPageChangeListener);
			
		setContentView(R.layout.tab_fragment_tab_activity);
		registerView();
		super.onCreate(savedInstanceState);
		bindListener();
		startCountDown();
	}
		
	@Override
	public void onBackPressed() {
		// overridePendingTransition is called after finish so the fade animations replace the
		// default exit transition.
		finish();
		overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit); 
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the visible tab whenever the user comes back to this screen.
		updateFragement();
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling the timer stops onFinish from calling updateFragement after the activity is
		// gone.
		if(mc != null){
			mc.cancel();
		}
		 //删除activity
		ExitUtil.getInstance().deleteActivity(MemberInIndexActivity.this);
		
		//释放图片内存
		List<String> urlList = CommonConstant.cacheImgUrlList.get(MemberInIndexActivity.class.getName());
		if(urlList != null && urlList.size() > 0){
			for(int i = 0; i < urlList.size(); i++){
				// Cache keys are the class name, a hyphen and the stored URL, so only this
				// screen's images are dropped.
				String url = MemberInIndexActivity.class.getName() + "-" + urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		
		//内存回收
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * 开始倒计时 
	 */
	private void startCountDown(){
		// The timer is created once and reused if startCountDown runs again.
		if(mc == null){
			mc = new MyCountDown(COUNT_DONW_TOTAL_TIME,  COUNT_DONW_PER_TIME);
		}
		mc.start();
	}
	
	
	/**
	 * 注册界面
	 */
	private void registerView(){
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_left = findViewById(R.id.title_left_ll);
		title_right_search_ll = findViewById(R.id.title_right_search_ll);
		title_right_filter_ll = findViewById(R.id.title_right_filter_ll);
		title_right_add_ll = findViewById(R.id.title_right_add_ll);
		title_right_filter_line = findViewById(R.id.title_right_filter_divider_line);
		title_right_add_line = findViewById(R.id.title_right_add_divider_line);
	}
	
	/**
	 * 绑定监听器
	 */
	private void bindListener(){
		title_left.setOnClickListener(title_tv_click_listener);
		title_right_search_ll.setOnClickListener(right_search_iv_click_listener);
		title_right_filter_ll.setOnClickListener(right_filter_iv_click_listener);
		title_right_add_ll.setOnClickListener(add_friend_click_listener);
	}
	
	
	/**
	 * 添加子页面
	 */
	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
		//init一些菜单
		TabInfo tab = new TabInfo(FRAGMENT_TWO, titleName[0], NeighborListFragment.class);
		tabs.add(tab);
		tab = new TabInfo(FRAGMENT_THREE, titleName[1], FriendListFragment.class);
		tabs.add(tab);
		//返回当前tab的index
		//获取Intent返回的值
		int index = getIntent().getIntExtra("index", 0);
		//update title
		updateTitle(index);
		if(index == 0){
			return 0;
		}else if(index == 1){
			return 1;
		}else{
			return 0;
		}
	}
	
	/**
	 * 标题返回监听器
	 */
	private View.OnClickListener title_tv_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed(); 
		}
	};
	
	/**
	 * 右侧搜索监听器
	 */
	private View.OnClickListener right_search_iv_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// With no tag, the search screen receives both source lists; either list is null if
			// its fragment has not been created yet. A view tag is treated as a ready-made Intent
			// and started as is.
			if(v.getTag() == null){
				String neighborTagName = mTabs.get(MemberInIndexActivity.FRAGMENT_TWO).getTagName();
				String friendTagName = mTabs.get(MemberInIndexActivity.FRAGMENT_THREE).getTagName();
				if(neighborListFragment == null){
					neighborListFragment = (NeighborListFragment) fm.findFragmentByTag(neighborTagName);
				}
				if(friendListFragment == null){
					friendListFragment = (FriendListFragment) fm.findFragmentByTag(friendTagName);
				}
				
				List<Member> friendList = null;
				List<Member> neighborsList = null;
				
				if(friendListFragment != null){
					friendList = friendListFragment.getSourceList();
				}
				if(neighborListFragment != null){
					neighborsList = neighborListFragment.getSourceList();
				}
				
				Intent intent = new Intent();
				intent.setClass(context, MemberInIndexSearchActivity.class);
				Bundle bundle = new Bundle();
				// Both lists travel in one bundle under the "bundle" extra, which the search
				// screen reads back by the same keys.
				bundle.putSerializable("friendList", (Serializable) friendList);
				bundle.putSerializable("neighborsList", (Serializable) neighborsList);
				intent.putExtra("bundle", bundle);
				
				startActivity(intent);
			}else{
				Intent intent = (Intent) v.getTag();
				startActivity(intent);
			}
		}
	};
	
	/**
	 * 右侧添加好友监听器
	 */
	private View.OnClickListener add_friend_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ActivityUtil.showMemberFriendAddActivity(context);
		}
	};
	
	/**
	 * 右侧过滤监听器
	 */
	private View.OnClickListener right_filter_iv_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			createDialog();
		}
	};
	
	//界面切换时的监听事件
	private  ViewPager.OnPageChangeListener myOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			updateTitle(position);
			updateFragement();
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	};
	
	/**
	 * 更新title部分数据
	 */
	private void updateTitle(int position){
		//update title
		title_tv.setText(position < titleName.length ? titleName[position]: "");
		// Neighbor page (0) shows the filter button and its divider and hides add; friend page (1)
		// does the reverse; any other position hides all four.
		title_right_filter_ll.setVisibility(position == FRAGMENT_TWO ? View.VISIBLE : View.GONE);
		title_right_filter_line.setVisibility(position == FRAGMENT_TWO ? View.VISIBLE : View.GONE);
		title_right_add_ll.setVisibility(position == FRAGMENT_THREE ? View.VISIBLE : View.GONE);
		title_right_add_line.setVisibility(position == FRAGMENT_THREE ? View.VISIBLE : View.GONE);		
	}
	
	/**
	 * 更新tab界面的总方法
	 */
	private void updateFragement(){
		// Looks up the current page's fragment by that tab's tag, caches it, and calls
		// startThreadAndChoose; if the fragment does not exist yet, nothing happens.
		int currentItem = mPager.getCurrentItem();
		String tag = mTabs.get(currentItem).getTagName();
		switch(currentItem){
		case FRAGMENT_TWO:
			if(neighborListFragment == null){
				neighborListFragment = (NeighborListFragment) fm.findFragmentByTag(tag);
			}
			if(neighborListFragment != null){
				neighborListFragment.startThreadAndChoose();
			}
			break;
		case FRAGMENT_THREE:
			if(friendListFragment == null){
				friendListFragment = (FriendListFragment) fm.findFragmentByTag(tag);
			}
			if(friendListFragment != null){
				friendListFragment.startThreadAndChoose();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 邻居模块过滤条件方法
	 * null-- 所有，boy--男，girl--女
	 */
	private void updateNeighborFragment(String sex){
		int currentItem = mPager.getCurrentItem();
		// The filter button is only visible on the neighbor page, so the current tab tag here is
		// the neighbor tab's tag.
		String tag = mTabs.get(currentItem).getTagName();
		if(neighborListFragment == null){
			neighborListFragment = (NeighborListFragment) fm.findFragmentByTag(tag);
		}
		if(neighborListFragment != null){
			neighborListFragment.updateNeighborList(sex);
		}
	}
	
	//刷新私聊界面的list列表
	private void refreshPmListFragment(){
		int currentItem = mPager.getCurrentItem();
		mTabs.get(currentItem).getTagName();
	}
	
	/**
	 * 创建男女区别Dialog
	 */
	private void createDialog(){
		// The dialog and its listeners are built on first use and reused on later taps.
		if(sexFilterDialog == null){
			sexFilterDialog = new Dialog(this, R.style.dialog);
			
			View view = LinearLayout.inflate(context, R.layout.dialog_sex_filter, null);
			
			sexFilterDialog.setContentView(view);
			//点击外部区域取消显示
			sexFilterDialog.setCanceledOnTouchOutside(true);
			
			Window window = sexFilterDialog.getWindow();
			//设置窗口大小
			WindowManager.LayoutParams params = window.getAttributes();
			// Width is 80% of the window width, e.g. 1080 px gives 864 px.
			params.width = (int) (ActivityUtil.getWindowWidth(context) * 0.8);
			window.setAttributes(params);
			
			//section
			allView = view.findViewById(R.id.dialog_sex_filter_all_ll);
			boyView = view.findViewById(R.id.dialog_sex_filter_boy_ll);
			girlView = view.findViewById(R.id.dialog_sex_filter_girl_ll);
			cancleView = view.findViewById(R.id.dialog_filter_sex_cancle_ll);
		
			//listener
			allView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each option dismisses first, then requires login and then a settled housing
					// estate, otherwise it shows a toast instead of filtering.
					sexFilterDialog.dismiss();
					if(ActivityUtil.isLogin(context)){
						if(ActivityUtil.isSettledHousing()){
							// The all option passes the string "null", not a null reference.
							updateNeighborFragment("null");
						}else{
							ToastUtil.showToast(context, "您还未入驻小区，不能查看邻居信息", Toast.LENGTH_SHORT);
						}
					}else{
						ToastUtil.showToast(context, "请登录后查看", Toast.LENGTH_SHORT);
					}
				}
			});
			
			boyView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sexFilterDialog.dismiss();
					if(ActivityUtil.isLogin(context)){
						if(ActivityUtil.isSettledHousing()){
							updateNeighborFragment("boy");
						}else{
							ToastUtil.showToast(context, "您还未入驻小区，不能查看邻居信息", Toast.LENGTH_SHORT);
						}
					}else{
						ToastUtil.showToast(context, "请登录后查看", Toast.LENGTH_SHORT);
					}
				}
			});
			
			girlView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sexFilterDialog.dismiss();
					if(ActivityUtil.isLogin(context)){
						if(ActivityUtil.isSettledHousing()){
							updateNeighborFragment("girl");
						}else{
							ToastUtil.showToast(context, "您还未入驻小区，不能查看邻居信息", Toast.LENGTH_SHORT);
						}
					}else{
						ToastUtil.showToast(context, "请登录后查看", Toast.LENGTH_SHORT);
					}
				}
			});
			
			cancleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sexFilterDialog.dismiss();
				}
			});
		}
		
		//show
		sexFilterDialog.show();
	}
	
	//===================================private class==================================
	//倒计时操作
	class MyCountDown extends CountDownTimer{
		public MyCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
	
		@Override
		public void onFinish() {
			// Runs one reload of the visible tab once the short timer ends.
			updateFragement();
		}
	
		@Override
		public void onTick(long millisUntilFinished) {
		}
	}
}
