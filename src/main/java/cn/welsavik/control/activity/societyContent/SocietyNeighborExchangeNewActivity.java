/*
 * Shows community posts in four pager tabs: three tabs list posts of the first three post
 * categories, and the fourth lists the user's own posts. chooseIsLogin runs when fragment loading
 * completes and in some onRestart and onNewIntent cases. It either shows a prompt to log in or
 * settle into a housing, or it loads post categories from a per-housing cache and then refreshes
 * them on a worker thread. The worker fills the shared postsTypeList and messages a main-thread
 * Handler, which sets tab titles, reloads the visible tab and rewrites the cache. A popup from the
 * title bar opens publishing or search; a publish result switches to and reloads the matching tab.
 */
package cn.welsavik.control.activity.societyContent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.IndicatorFragmentActivity;
import cn.welsavik.control.activity.SocietyPublishCardActivity;
import cn.welsavik.control.fragment.MyPostListFragment;
import cn.welsavik.control.fragment.PostListFragment;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.PostsType;
import cn.welsavik.service.SocietyCardQueryService;
import cn.welsavik.service.impl.SocietyCardQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.CacheObjectUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import java.io.Serializable;
import java.util.List;

/**
 * mPager, mTabs and mIndicator come from the base class; tab positions here index into both mTabs
 * and postsTypeList.
 */
public class SocietyNeighborExchangeNewActivity extends IndicatorFragmentActivity {

	/**
	 * Joined with the housing id in chooseIsLogin, so each housing has its own cached category
	 * list, e.g. "neighbor_type_" followed by the id.
	 */
	private static final String CACHE_TYPE_NAME = "neighbor_type";
	public static final int NEIGHBOR_REQUESTCODE_ADD = 1;
	
	private Context context;
	private FragmentManager fm;
	
	/**
	 * Tab positions must match the order used in supplyTabs, and positions 0 to 2 pair with
	 * postsTypeList entries 0 to 2.
	 */
	private static final int FRAGMENT_ONE = 0;
	private static final int FRAGMENT_TWO = 1;
	private static final int FRAGMENT_THREE = 2;
	private static final int FRAGMENT_FOUR = 3;

	private PopupWindow mPopupWindow;
	private View popupView; 
	
	/**
	 * Set only in chooseIsLogin when the user is settled; startTypeThread and the handler read it,
	 * so they depend on chooseIsLogin having run first.
	 */
	private String CACHE_TYPE_NAME_PATH;
	/**
	 * Written by the worker thread and read on the UI thread; once it exists it is cleared and
	 * refilled rather than replaced.
	 */
	private List<PostsType> postsTypeList;
	
	private LinearLayout title_left_ll;
	private Button title_left_btn;
	private LinearLayout title_right_ll;
	private Button title_right_btn;
	private TextView title_tv;

	private LoadStateView loadStateView;
	//登录、入住及缓存状态
	private boolean isLogin;
	private boolean isHosuing;
	/**
	 * True once cached categories were shown, so a later network timeout leaves them in place
	 * instead of showing the error view.
	 */
	private boolean isCached;
	
	private View noLoginLl;
	private TextView noLoginTv;
	private Button noLoginBtn;
	
	private SocietyCardQueryService societyCardQueryService; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ExitUtil.getInstance().addActivity(this);
		this.context = this;
		this.fm = this.getSupportFragmentManager();
		this.setOnPageChangeListener(myOnPageChangeListener);
		this.setContentView(R.layout.tab_fragment_post_list_activity);
		super.onCreate(savedInstanceState);
		this.tabRegisterView(this);
		// No content loads here; the first chooseIsLogin(true) comes from
		// onFragmentLoadingComplete.
		this.changeTable("card",this);
		this.registerView();
		this.bindListener();
		this.initTitle();
	}

	@Override
    protected int supplyTabs(List<TabInfo> tabs) {
	    // Titles start empty and are filled by initPostType once categories arrive.
	    tabs.add(new TabInfo(FRAGMENT_ONE, "", PostListFragment.class));
	    tabs.add(new TabInfo(FRAGMENT_TWO, "", PostListFragment.class));
	    tabs.add(new TabInfo(FRAGMENT_THREE, "", PostListFragment.class));
	    tabs.add(new TabInfo(FRAGMENT_FOUR, "", MyPostListFragment.class));
	    return 0;
    }

	@Override
	protected void onRestart() {
		//判断用户的登录状态
		if(!isLogin&&(isLogin = ActivityUtil.isLogin(context))){
			this.chooseIsLogin(true);
		}else if(!isHosuing&&(isHosuing = ActivityUtil.isSettledHousing())){
			this.chooseIsLogin(true);
		}
		super.onRestart();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reloads only when there is no network; startTypeThread then shows cached categories or
		// the no-network view.
		if(!ActivityUtil.checkNetWork(context)){
			this.chooseIsLogin(true);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			overridePendingTransition(R.anim.zoom_out_enter,
					R.anim.zoom_out_exit);
		}
		// Before the first title tap mPopupWindow is still null, so the menu key is consumed
		// without showing anything.
		if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {
			if (mPopupWindow != null && !mPopupWindow.isShowing()) {
				mPopupWindow.showAsDropDown(title_right_ll);
			}
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(SocietyNeighborExchangeNewActivity.this);
		// Image URLs are grouped by activity class name, and each memory-cache key is that name
		// plus '-' plus the URL, so only this screen's images are dropped.
		List<String> urlList = CommonConstant.cacheImgUrlList.get(SocietyNeighborExchangeNewActivity.class.getName());
		if(urlList!=null&&urlList.size()>0){
			for(int i = 0;i < urlList.size(); i++){
				String url = SocietyNeighborExchangeNewActivity.class.getName()+'-'+urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * 根据是否登录、是否入住小区显示内容
	 */
	private void chooseIsLogin(boolean flag) {
		// The assignments in the conditions refresh isLogin and isHosuing, so onRestart later
		// compares against the latest state.
		if (isLogin = ActivityUtil.isLogin(context)) {
			this.beginBaseActivityThread(this);
			if (isHosuing = ActivityUtil.isSettledHousing()) {
				// Must be set before startTypeThread, which reads the cache under this key.
				CACHE_TYPE_NAME_PATH = CACHE_TYPE_NAME+"_"+CommonConstant.HOUSING_INFO.getId();
				if(noLoginLl.getVisibility()==View.VISIBLE){
					noLoginLl.setVisibility(View.GONE);
				}
				this.startTypeThread(flag);
			}else{
				// Reuses the not-logged-in overlay with housing text and a button that opens
				// housing selection.
				noLoginLl.setVisibility(View.VISIBLE);
				noLoginLl.setBackgroundColor(Color.WHITE);
				noLoginLl.setOnClickListener(null);
				noLoginTv.setText("很抱歉，您还未入驻小区，不能查看小区发表的帖子");
				noLoginBtn.setText("入住小区");
				noLoginBtn.setTextSize(14);
				noLoginBtn.setOnClickListener(noHousing_btn_click_listener);
			}
		}else {
			noLoginLl.setVisibility(View.VISIBLE);
			noLoginLl.setBackgroundColor(Color.WHITE);
			noLoginLl.setOnClickListener(null);
			noLoginBtn.setText("登录");
			noLoginBtn.setTextSize(16);
			noLoginTv.setText("很抱歉，您还未登录，不能查看小区发表的帖子");
			noLoginBtn.setOnClickListener(noLogin_btn_click_listener);
		}
	}
	
	/**
	 * 读取缓存的帖子分类，并开启请求帖子分类的线程
	 */
	private void startTypeThread(boolean flag){
		// Missing, empty-list and zero-size caches all count as no cache.
		PageBean<PostsType> pageBean = (PageBean<PostsType>) CacheObjectUtil.getInstance(context).readObject(CACHE_TYPE_NAME_PATH);
		if(pageBean==null||pageBean.getList()==null||pageBean.getList().size()<=0){
			// Without a cache: when online, show loading and fetch; when offline, show the
			// no-network view, whose refresh runs startTypeThread(true) again.
			if(ActivityUtil.checkNetWork(context)){
				this.startLoad();
				Thread threadPostType = new Thread(new queryPostTypeThread(flag));
				threadPostType.start();
			}else{
				loadStateView.showNoIntent();
				loadStateView.setOnNoIntentRefresh(reload_type_click_listener);
			}
		}else{
			if(postsTypeList==null){
				postsTypeList = pageBean.getList();
			}else{
				postsTypeList.clear();
				postsTypeList.addAll(pageBean.getList());
			}
			// Titles are set only for at least three categories, matching the three category tabs.
			if(postsTypeList.size()>=3){
				this.initPostType(flag);
			}
			isCached = true;
			// Even with a cache, an online device refreshes in the background; the handler then
			// overwrites titles and the cache.
			if(ActivityUtil.checkNetWork(context)){
				Thread threadPostType = new Thread(new queryPostTypeThread(flag));
				threadPostType.start();
			}
		}
	}

	/**
	 * 注册view
	 */
	private void registerView() {
		title_left_ll = (LinearLayout) this.findViewById(R.id.title_left_ll);//title_left_ll
		title_left_ll.setVisibility(View.GONE);
		title_right_ll = (LinearLayout) this.findViewById(R.id.title_right_ll);//title_right_ll
		title_left_btn = (Button) findViewById(R.id.title_left);//title_left_btn
		title_right_btn = (Button) findViewById(R.id.title_right);//title_right_btn
		title_tv = (TextView) findViewById(R.id.title_tv);
		// 没有登录的布局
		noLoginLl = findViewById(R.id.no_login_ll);
		noLoginTv = (TextView) findViewById(R.id.no_login_tv);
		noLoginBtn = (Button) this.findViewById(R.id.no_login_toLogin_btn);
		loadStateView = (LoadStateView) this.findViewById(R.id.loadStateView);
	}

	/**
	 * 绑定监听方法
	 */
	private void bindListener() {
		title_right_ll.setOnClickListener(title_right_ll_listener);
	}
	
	/**
	 * 初始化标题
	 */
	private void initTitle() {
		title_left_btn.setBackgroundResource(R.drawable.title_back);
		title_right_btn.setBackgroundResource(R.drawable.activity_card_detail_title_right);
		title_right_ll.setVisibility(View.VISIBLE);
		title_tv.setText("邻里交流");
	}
	
	/**
	 * 初始化帖子类型
	 */
	private void initPostType(boolean flag){
		// Each category's name becomes the title of the tab at the same position.
		for(int i = 0; i < postsTypeList.size(); i++){
			PostsType  postsType = postsTypeList.get(i);
			StringBuffer content = new StringBuffer();
			content.append(postsType.getTypeName());
			//设置title
			mIndicator.updateChildTitle(i, content); 
		}
		// Runs after the loop, so tab 3 ends up titled as the user's posts even when four or more
		// categories were set.
		mIndicator.updateChildTitle(3, new StringBuffer("我的帖子"));
		// Only a true flag loads data into the visible tab; titles are updated either way.
		if(flag){
			this.updateFragement();
		}
	}
	
	/**
	 * 更新当前Fragment视图
	 */
	private void updateFragement() {
		// The visible page picks the fragment, found by the tab's tag. A missing fragment, or too
		// few categories for a category tab, skips the query.
		int index = mPager.getCurrentItem();
		String tagName = mTabs.get(index).getTagName();
		switch (index) {
		case FRAGMENT_ONE:
		case FRAGMENT_TWO:
		case FRAGMENT_THREE:
			PostListFragment postListFragment = (PostListFragment) fm.findFragmentByTag(tagName);
			if(postListFragment!=null&&postsTypeList!=null&&postsTypeList.size()>index){
				postListFragment.startQueryThread(postsTypeList.get(index));
			}
			break;
		case FRAGMENT_FOUR:
			MyPostListFragment myPostFragment = (MyPostListFragment) fm.findFragmentByTag(tagName);
			if(myPostFragment!=null){
				myPostFragment.startQueryThread();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 重新更新指定位置的fragment
	 */
	private void reUpdateFragement(int index){
		// onActivityResult passes only 0 to 2 after checking that postsTypeList has at least three
		// entries, so get(index) stays in range.
		String tagName = mTabs.get(index).getTagName();
		switch (index) {
			case FRAGMENT_FOUR:
				MyPostListFragment myPostfragment = (MyPostListFragment) fm.findFragmentByTag(tagName);
				if(myPostfragment!=null){
					myPostfragment.reStartQueryThread();
				}
			case FRAGMENT_ONE:
			case FRAGMENT_TWO:
			case FRAGMENT_THREE:
				PostListFragment postListfragment = (PostListFragment) fm.findFragmentByTag(tagName);
				if(postListfragment!=null){
					postListfragment.reStartQueryThread(postsTypeList.get(index));
				}
				break;
		}
	}
	
	/**
	 * 隐藏pop
	 */
	private void dismissPopup() {
		// 隐藏PopupWindow
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	private void showPublishCardActivityForResult(List<PostsType> pTypes,int currentItem){
		final Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The category list and current tab go to the publish screen in a bundle under "bundle".
		bundle.putSerializable("postsTypeList", (Serializable) pTypes);
		bundle.putInt("currentItem", currentItem);
		intent.putExtra("bundle", bundle);
		intent.setClass(context, SocietyPublishCardActivity.class);
		startActivityForResult(intent,NEIGHBOR_REQUESTCODE_ADD);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only publish results that carry data are handled; resultCode is not checked.
		if(requestCode==NEIGHBOR_REQUESTCODE_ADD&&data!=null){
			Bundle bundle = data.getBundleExtra("bundle");
			if(bundle!=null){
				int typeIdSelected = bundle.getInt("typeIdSelected",-1);
				if(typeIdSelected!=-1&&postsTypeList!=null&&postsTypeList.size() >= 3){
					// Maps the returned type id to a tab. With ids [5, 8, 9] and typeIdSelected 8,
					// index becomes 1; an id matching none of the first three leaves index 0.
					int index = 0;
					if(postsTypeList.get(0).getId().intValue()==typeIdSelected){
						index = 0;
					}else if(postsTypeList.get(1).getId().intValue()==typeIdSelected){
						index = 1;
					}else if(postsTypeList.get(2).getId().intValue()==typeIdSelected){
						index = 2;
					}
					mPager.setCurrentItem(index);
					this.reUpdateFragement(index);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * //没有登录点击登录按钮事件
	 */
	private View.OnClickListener noLogin_btn_click_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ActivityUtil.showLoginActivity(context);
		}
	};
	
	/**
	 * //没有入住填写房间按钮点击事件
	 */
	private OnClickListener noHousing_btn_click_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, SocietyCheckSelectHousingActivity.class);
			Bundle bundle = new Bundle();
			// The selection screen receives backType "optional".
			bundle.putString("backType", "optional");
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	};
	
	/**
	 * 标题布局点击事件
	 */
	private View.OnClickListener title_right_ll_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup is built on the first tap and reused. Its content view is focusable with a
			// key listener so the menu key closes it while it holds focus.
			if(popupView==null){
				popupView = getLayoutInflater().inflate(R.layout.dialog_post_list_operate, null);
				TextView publicTv = (TextView) popupView.findViewById(R.id.dialog_post_list_public_tv);
				TextView searchTv = (TextView) popupView.findViewById(R.id.dialog_post_list_search_tv);
				View publicview = popupView.findViewById(R.id.dialog_post_list_public_ll);
				View searchview = popupView.findViewById(R.id.dialog_post_list_search_ll);
				
				publicTv.setText("发布新帖");
				searchTv.setText("搜索帖子");
				publicview.setOnClickListener(popupwindow_click_listener);
				searchview.setOnClickListener(popupwindow_click_listener);
				// 140 dp converted to pixels; the popup is then shown 100 pixels left of the
				// tapped view.
				int width = ActivityUtil.dip2px(context, 140);
				mPopupWindow = new PopupWindow(popupView, width,
						ViewGroup.LayoutParams.WRAP_CONTENT, true);
				mPopupWindow.setTouchable(true);
				mPopupWindow.setOutsideTouchable(true);
				// A background drawable, even one with no bitmap, lets PopupWindow handle outside
				// touches and dismiss.
				mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
				mPopupWindow.getContentView().setFocusableInTouchMode(true);
				mPopupWindow.getContentView().setFocusable(true);
				mPopupWindow.getContentView().setOnKeyListener(new OnKeyListener() {
							@Override
							public boolean onKey(View v, int keyCode, KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0&& event.getAction() ==KeyEvent.ACTION_DOWN) {
									dismissPopup();
									return true;
								}
								return false;
							}
				});
			}
			mPopupWindow.showAsDropDown(v, -100 , 0);
		}
	};
	
	/**
	 * popupWindow的点击事件
	 */
	private View.OnClickListener popupwindow_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Each action closes the popup first, then checks login before housing. Both are read
			// again from ActivityUtil, not from the cached fields.
			case R.id.dialog_post_list_public_ll://发帖
				dismissPopup();
				if(ActivityUtil.isLogin(context)){
					if(ActivityUtil.isSettledHousing()){
						showPublishCardActivityForResult(postsTypeList,mPager.getCurrentItem());
					}else{
						ToastUtil.showToast(context, "入住小区后才能发帖哦", 0);
					}
				}else{
					ToastUtil.showToast(context, "登录后才能发帖哦", 0);
				}
				break;
			case R.id.dialog_post_list_search_ll://搜索
				dismissPopup();
				if(ActivityUtil.isLogin(context)){
					if(ActivityUtil.isSettledHousing()){
						ActivityUtil.showCardSeachActivity(context,postsTypeList);
					}else{
						ToastUtil.showToast(context, "入住小区后才能搜索帖子哦", 0);
					}
				}else{
					ToastUtil.showToast(context, "登录后才能搜索帖子哦", 0);
				}
				break;
			}
		}
	};
	
	/**
	 * @Description:表格切换事件监听
	 */
	private ViewPager.OnPageChangeListener myOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Every page switch queries the newly shown tab through updateFragement.
			SocietyNeighborExchangeNewActivity.this.updateFragement();
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};
	
	/**
	 * 
	 * @Description: 申请重新加载信息
	 */
	private View.OnClickListener reload_type_click_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Passes true so the visible tab reloads once categories arrive.
			SocietyNeighborExchangeNewActivity.this.startTypeThread(true);
		}
	};
	
	/**
	 * 查询帖子分类
	 */
	private class queryPostTypeThread implements Runnable{
		private boolean flag;
		
		public queryPostTypeThread(boolean flag){
			this.flag = flag;
		}
		
		@Override
		public void run() {
			if(societyCardQueryService==null){
				societyCardQueryService = new SocietyCardQueryServiceImpl(context);
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			List<PostsType> tempList = societyCardQueryService.querySocietyPostType();
			// Three or more categories count as success. An empty list gives "error", and null or
			// one or two categories all give "time_out".
			if(tempList!=null&&tempList.size()>=3){
				if(postsTypeList==null){
					postsTypeList = tempList;
				}else{
					postsTypeList.clear();
					postsTypeList.addAll(tempList);
				}
				bundle.putString("result", "success");
				// The flag is stored only on success; for other results getBoolean in the handler
				// falls back to false.
				bundle.putBoolean("flag", flag);
			}else if(tempList!=null&&tempList.size()==0){
				bundle.putString("result", "error");
			}else{
				bundle.putString("result", "time_out");
			}
			message.setData(bundle);
			queryPostTypeHandle.sendMessage(message);
		}
		
	}
	
	/**
	 * Created while the activity is constructed, so messages run on that thread's looper, where
	 * the views can be touched.
	 */
	private Handler queryPostTypeHandle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			boolean flag = msg.getData().getBoolean("flag");
			// Success stops loading, sets titles, reloads the visible tab when flagged and caches
			// the list under the per-housing key.
			if(!StringUtil.isNull(result)&&"success".equals(result)){
				loadStateView.stopLoad();
				initPostType(flag);
				PageBean<PostsType> pageBean = new PageBean<PostsType>();
				pageBean.setList(postsTypeList);
				CacheObjectUtil.getInstance(context).saveObject(pageBean, CACHE_TYPE_NAME_PATH);
			}else if(!StringUtil.isNull(result)&&"error".equals(result)){
				showNoResult();
			}else{
				// A timeout shows the error view only when nothing was shown from the cache.
				if(!isCached){
					showError();
				}
			}
		}
	};
	
	/**
	 * 开始加载
	 */
	private void startLoad(){
		// Skips startLoad when loading has already started.
		if(!loadStateView.isStart()){
			loadStateView.startLoad();
		}
	}
	
	/**
	 * 显示没有网络
	 */
	private void showNoInternet(){
		loadStateView.showNoIntent();
		loadStateView.setNoInterntBgColor(getResources().getColor(R.color.adapter_neighbor_exchange_card_bg));
		loadStateView.setOnNoIntentRefresh(reload_type_click_listener);
		loadStateView.setOnClickListener(null);
	}
	
	/**
	 * 显示没有找到结果
	 */
	private void showNoResult(){
		loadStateView.showNoResultTwo();
		loadStateView.setNoResultTwoText("还没有帖子分类哦");
		loadStateView.setNoResult2BgColor(getResources().getColor(R.color.adapter_neighbor_exchange_card_bg));
		loadStateView.setOnClickListener(null);
	}
	
	/**
	 * 显示错误
	 */
	private void showError(){
		loadStateView.showError();
		loadStateView.setErrorBgColor(getResources().getColor(R.color.adapter_neighbor_exchange_card_bg));
		loadStateView.setOnLoadErrorRlOnClick(reload_type_click_listener);
		loadStateView.setOnClickListener(null);
	}

	@Override
	public void onFragmentLoadingComplete() {
		// Called through the base class when fragment loading completes; it starts the first
		// login, housing and category check with the visible tab reloading.
		this.chooseIsLogin(true);
	}
	
	
}
