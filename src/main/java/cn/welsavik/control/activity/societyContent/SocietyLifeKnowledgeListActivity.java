/*
 * Shows life-knowledge categories as three tabs, each a LifeTipsFragment. startThread first fills
 * lkType from a cached PageBean, then, when the network is up, queries the category service on a
 * worker thread. The worker posts a success, error or time_out result to queryLKTypeHandler, which
 * titles the tabs and rewrites the cache. initType names the first three tabs, and updateFragement
 * asks the current tab's fragment to load the category at the same index. isCached keeps a failed
 * refresh from replacing categories already shown from cache.
 */
package cn.welsavik.control.activity.societyContent;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.IndicatorFragmentActivity;
import cn.welsavik.control.fragment.LifeTipsFragment;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.LKType;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.service.LifeKnowledgeTypeService;
import cn.welsavik.service.impl.LifeKnowledgeTypeServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.CacheObjectUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.zan_society.R;

import java.util.List;

/**
 * @ClassName:SocietyLifeKnowledgeListActivity
 * @Description:生活知识列表
 */
public class SocietyLifeKnowledgeListActivity extends IndicatorFragmentActivity {

	/** 生活知识--分类的缓存名称 */
	private static final String CACHE_TYPE_NAME = "lifeknowledge_type";
	/** 生活知识--分类的缓存名称 */
	private String CACHE_TYPE_NAME_PATH;
	/**
	 * Set to true once cached categories have been read and never reset, so later time_out or
	 * error results leave the screen as it is instead of showing an error or empty view.
	 */
	private boolean isCached;

	/**
	 * Titles of every category in lkType, in order; only the first three reach the tab indicator.
	 */
	private String[] titleName = null;

	private Context context;
	/** 第一个分类Fragment */
	public static final int FRAGMENT_ONE = 0;
	/** 第二个分类Fragment */
	public static final int FRAGMENT_TWO = 1;
	/** 第三个分类Fragment */
	public static final int FRAGMENT_THREE = 2;

	private FragmentManager fm;

	private TextView title_tv;
	private View title_left;// 返回键

	private LifeKnowledgeTypeService lktService;
	/**
	 * Current categories, with tab position n using entry n. The worker thread replaces it on a
	 * non-empty result, and the main thread reads it after queryLKTypeHandler receives the
	 * message; startThread refills it from the cache.
	 */
	List<LKType> lkType;

	private LoadStateView loadStateView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The page listener, layout and view lookups are set before super.onCreate; initTitle,
		// which starts the first load, and bindListener run after it.
		context = SocietyLifeKnowledgeListActivity.this;
		fm = getSupportFragmentManager();
		setOnPageChangeListener(myOnPageChangeListener);
		// 将activity添加进activity管理集中
		ExitUtil.getInstance().addActivity(SocietyLifeKnowledgeListActivity.this);
		setContentView(R.layout.tab_fragment_lifeknowledge_list);
		registerView();
		super.onCreate(savedInstanceState);
		initTitle();
		bindListener();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onBackPressed() {
		// Closes with the alpha fade transition; the title bar's back view also ends up here.
		finish();
		overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
	}

	@Override
	protected void onDestroy() {
		// 将activity从activity管理集中删除
		ExitUtil.getInstance().deleteActivity(SocietyLifeKnowledgeListActivity.this);
		// 清除内存中所能缓存的所有图片
		List<String> urlList = CommonConstant.cacheImgUrlList.get(SocietyLifeKnowledgeListActivity.class.getName());
		// Only images recorded under this activity's class name are evicted from the memory cache.
		if (urlList != null && urlList.size() > 0) {
			for (int i = 0; i < urlList.size(); i++) {
				// Memory-cache keys are the class name, "-" and the url, for example
				// "cn.welsavik.control.activity.societyContent.SocietyLifeKnowledgeListActivity-" +
				// url.
				String url = SocietyLifeKnowledgeListActivity.class.getName() + "-" + urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * @Title: registerView
	 * @Description: 初始化控件
	 */
	private void registerView() {
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_left = findViewById(R.id.title_left_ll);
		loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
	}

	/**
	 * @Title: bindListener
	 * @Description: 绑定监听器
	 */
	private void bindListener() { // 给TitleBar添加事件监听器
		title_left.setOnClickListener(title_tv_click_listener);
	}

	/**
	 * @Title: initTitle
	 * @Description: 初始化标题
	 */
	private void initTitle() {
		title_tv.setText("生活知识");
		startThread();
	}

	/**
	 * @Title: initType
	 * @Description: 初始化生活知识类型
	 */
	private void initType() {
		// Requires at least three categories, since the loop below reads titleName[0] to
		// titleName[2]; both callers check lkType.size() >= 3 first. For example, five categories
		// A to E give five titles, the tabs show A, B and C, and D and E get no tab.
		titleName = new String[lkType.size()];
		for (int i = 0; i < lkType.size(); i++) {
			LKType lkTypeDetail = lkType.get(i);
			titleName[i] = lkTypeDetail.getLkTypeTitle();
		}

		for (int j = 0; j < 3; j++) {
			StringBuffer string = new StringBuffer();
			string.append(titleName[j]);
			mIndicator.updateChildTitle(j, string);
		}
		// Titles are set before the current tab's fragment is asked to load its category.
		updateFragement();
	}

	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
		// Tabs start with empty titles, which initType fills once categories are known. Every tab
		// uses LifeTipsFragment and learns its category only through startThreadAndChoose.
		tabs.add(new TabInfo(0, "", LifeTipsFragment.class));
		tabs.add(new TabInfo(1, "", LifeTipsFragment.class));
		tabs.add(new TabInfo(2, "", LifeTipsFragment.class));
		return 0;
	}

	@Override
	public void onFragmentLoadingComplete() {// fragment加载完成之后的事件处理
		// Each completed fragment load runs startThread again, rereading the cache and, when
		// online, querying the categories anew.
		startThread();
	}

	/**
	 * @Title: updateFragement
	 * @Description: 更新fragment
	 */
	private void updateFragement() {
		// Tab position n maps to lkType.get(n); until lkType holds position + 1 entries nothing is
		// loaded. A fragment not created yet is skipped.
		int currentItem = mPager.getCurrentItem();
		if (lkType == null || lkType.size() <= currentItem) {
			return;
		}
		// The fragment is looked up by its tab's tag name each time rather than kept as a field,
		// so it may not exist yet.
		String tagName = mTabs.get(currentItem).getTagName();
		switch (currentItem) {
			case FRAGMENT_ONE:
				LifeTipsFragment fragmentOne = (LifeTipsFragment) fm.findFragmentByTag(tagName);
				// 判断fragment是否为空，这里固定写法
				if (fragmentOne != null) {
					// 刷新UI
					fragmentOne.startThreadAndChoose(lkType.get(0).getLkTypeId());
				}
				break;
			case FRAGMENT_TWO:
				LifeTipsFragment fragmentTwo = (LifeTipsFragment) fm.findFragmentByTag(tagName);
				// 判断fragment是否为空，这里固定写法
				if (fragmentTwo != null) {
					// 刷新UI
					fragmentTwo.startThreadAndChoose(lkType.get(1).getLkTypeId());
				}
				break;
			case FRAGMENT_THREE:
				LifeTipsFragment fragmentThree = (LifeTipsFragment) fm.findFragmentByTag(tagName);
				// 判断fragment是否为空，这里固定写法
				if (fragmentThree != null) {
					// 刷新UI
					fragmentThree.startThreadAndChoose(lkType.get(2).getLkTypeId());
				}
				break;
		}
	}

	/**
	 * @Title: startThread
	 * @Description: 开始thread, 刷新界面
	 */
	private void startThread() {

		// The cache key is always the fixed CACHE_TYPE_NAME; queryLKTypeHandler later saves under
		// this same key.
		CACHE_TYPE_NAME_PATH = CACHE_TYPE_NAME;
		// 获取缓存的查询结果
		PageBean pageBean = (PageBean) CacheObjectUtil.getInstance(context).readObject(CACHE_TYPE_NAME_PATH);
		// Cached, non-empty categories are shown at once, and the network query then only
		// refreshes them. With no cache, the loading view stays until the worker answers, or the
		// no-network view offers a retry.
		if (pageBean != null && pageBean.getList() != null && pageBean.getList().size() > 0) {
			if (lkType == null) {
				lkType = pageBean.getList();
			} else {
				// An existing list is refilled in place rather than replaced by the cached one.
				lkType.clear();
				lkType.addAll(pageBean.getList());
			}
			// Fewer than three cached categories leave the tabs untitled, yet isCached still
			// becomes true.
			if (lkType.size() >= 3) {
				initType();
			}
			isCached = true;
			if (ActivityUtil.checkNetWork(context)) {
				// 异步获取生活知识类型
				Thread thread = new Thread(new queryLKTypeThread());
				thread.start();
			}
		} else {
			if (ActivityUtil.checkNetWork(context)) {
				startLoad();
				// 异步获取生活知识类型
				Thread thread = new Thread(new queryLKTypeThread());
				thread.start();
			} else {
				loadStateView.showNoIntent();
				loadStateView.setOnNoIntentRefresh(reload_type_click_listener);
			}
		}
	}

	private void startLoad() {
		// Avoids restarting the loading state when it is already running.
		if (!loadStateView.isStart()) {
			loadStateView.startLoad();
		}
	}

	private void showNoResult() {
		loadStateView.showNoResultTwo();
		loadStateView.setNoResultTwoText("还没有生活知识分类哦");
		loadStateView.setNoResult2BgColor(getResources()
				.getColor(R.color.adapter_neighbor_exchange_card_bg));
		// The empty view offers no retry, because its click listener is cleared.
		loadStateView.setOnClickListener(null);
	}

	private void showError() {
		loadStateView.showError();
		loadStateView.setErrorBgColor(getResources().getColor(
				R.color.adapter_neighbor_exchange_card_bg));
		// Only the error view's retry area reruns startThread.
		loadStateView.setOnLoadErrorRlOnClick(reload_type_click_listener);
		loadStateView.setOnClickListener(null);
	}

	// 定义一个运行线程的内部类
	private class queryLKTypeThread implements Runnable {
		@Override
		public void run() {
			// The service is created on the first run and reused by later queries.
			if (lktService == null) {
				lktService = new LifeKnowledgeTypeServiceImpl();
			}
			List<LKType> types = lktService.queryLifeKnowledgeType(context);
			Message msg = new Message();
			Bundle data = new Bundle();
			// A non-empty list counts as success and replaces lkType, an empty list is reported as
			// error, and null is reported as time_out.
			if (types != null && types.size() > 0) {
				lkType = types;
				data.putString("result", "success");
			} else if (types != null && types.size() == 0) {
				data.putString("result", "error");
			} else {
				data.putString("result", "time_out");
			}
			msg.setData(data);
			queryLKTypeHandler.sendMessage(msg);
		}

	}

	// 获取生活知识类型的返回处理
	private Handler queryLKTypeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			// On success the fetched list is written to the cache even when it is shorter than
			// three, so the next startThread reads it back.
			if (!StringUtil.isNull(result) && "success".equals(result)) {
				loadStateView.stopLoad();
				// 三个标签页需要至少三个分类
				if (lkType.size() >= 3) {
					initType();
				}
				// 写入缓存
				PageBean pageBean = new PageBean();
				pageBean.setList(lkType);
				CacheObjectUtil.getInstance(context).saveObject(pageBean, CACHE_TYPE_NAME_PATH);
			} else if (!StringUtil.isNull(result) && "time_out".equals(result)) {
				// A failure shows an error or empty view only when no cached categories were
				// loaded.
				if (!isCached) {
					showError();
				}
			} else {
				if (!isCached) {
					showNoResult();
				}
			}
		}

	};

	/** 点击重新加载-view的监听 */
	private View.OnClickListener reload_type_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startThread();
		}
	};

	/** 点击返回键-view的监听 */
	private View.OnClickListener title_tv_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	private ViewPager.OnPageChangeListener myOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Selecting a tab asks its fragment to load its category, or does nothing until lkType
			// covers that position.
			updateFragement();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

}
