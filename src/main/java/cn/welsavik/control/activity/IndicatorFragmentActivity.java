/*
 * Base activity that shows a set of fragments in a ViewPager, with a row of clickable titles above
 * it. In onCreate, initViews adds the pager if the layout lacks one, asks supplyTabs for the tab
 * list and the start position, and connects the adapter, the title row and the page listener. Page
 * changes reach onPageSelected, which updates mCurrentTab and the title highlight and passes the
 * event on to an optional listener. The adapter's first finishUpdate with at least one tab calls
 * onFragmentLoadingComplete once.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welsavik.zan_society.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 带标题指示器的多页面（Fragment）切换基类。子类在supplyTabs中添加各页面，
 * 在调用super.onCreate之前设置自己的布局；布局中没有ViewPager（id为pager）时，指示器和ViewPager加在布局下方。
 */
public class IndicatorFragmentActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	/** 当前选中的页面 */
	protected int mCurrentTab = 0;
	/** 各页面信息 */
	protected ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
	/** 页面适配器 */
	protected MyAdapter myAdapter = null;
	/** 页面容器 */
	protected ViewPager mPager;
	/** 标题指示器 */
	protected TitleIndicator mIndicator;
	/** 子类的页面切换监听 */
	private ViewPager.OnPageChangeListener onPageChangeListener;
	/** 各页面的Fragment是否已经第一次加载完成 */
	private boolean fragmentLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate. If the subclass set no layout, addPagerView finds an empty
		// content frame, and the pager alone fills the screen.
		initViews();
	}

	/**
	 * 初始化指示器、ViewPager和各页面
	 */
	private void initViews() {
		if (findViewById(R.id.pager) == null) {
			addPagerView();
		}
		// After addPagerView these ids come from view_indicator_fragment_pager. mIndicator can
		// still be null when the subclass layout has a pager but no indicator, which is why it is
		// checked wherever it is used.
		mPager = (ViewPager) findViewById(R.id.pager);
		mIndicator = (TitleIndicator) findViewById(R.id.pagerindicator);

		// The subclass fills mTabs and returns the start position; the default adds nothing and
		// returns 0.
		mCurrentTab = supplyTabs(mTabs);
		// Example: with pager id 100, tab 2 gets the tag android:switcher:100:2.
		for (int i = 0; i < mTabs.size(); i++) {
			// 与FragmentPagerAdapter给Fragment的tag一致，可用findFragmentByTag取得
			mTabs.get(i).tagName = "android:switcher:" + mPager.getId() + ":" + i;
		}
		myAdapter = new MyAdapter(getSupportFragmentManager(), mTabs);
		mPager.setAdapter(myAdapter);
		mPager.setOnPageChangeListener(this);
		// Setting the limit to the tab count keeps every page attached while the user swipes,
		// instead of dropping those far from the current one.
		mPager.setOffscreenPageLimit(mTabs.size());
		if (mIndicator != null) {
			mIndicator.init(mCurrentTab, mTabs, mPager);
		}
		// The title row was already initialised at mCurrentTab. This matters because moving to
		// item 0 on a fresh pager triggers no onPageSelected.
		mPager.setCurrentItem(mCurrentTab);
	}

	/**
	 * 页面布局中没有ViewPager时，把指示器和ViewPager加在原布局的下方
	 */
	private void addPagerView() {
		FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
		LinearLayout wrapper = new LinearLayout(this);
		wrapper.setOrientation(LinearLayout.VERTICAL);
		// Here the original children keep wrap_content height and the pager below takes weight 1.
		// This is the reverse of BaseActivity.tabRegisterView, where the page content takes the
		// remaining height.
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			wrapper.addView(child, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		View pagerView = LayoutInflater.from(this).inflate(R.layout.view_indicator_fragment_pager, wrapper, false);
		wrapper.addView(pagerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		content.addView(wrapper, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 添加各页面，由子类实现
	 * @param tabs 页面列表
	 * @return 默认显示的页面位置
	 */
	protected int supplyTabs(List<TabInfo> tabs) {
		return 0;
	}

	/**
	 * 各页面的Fragment第一次加载完成之后调用，由子类处理
	 */
	public void onFragmentLoadingComplete() {
	}

	/**
	 * 设置页面切换监听
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		onPageChangeListener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (onPageChangeListener != null) {
			onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentTab = position;
		if (mIndicator != null) {
			mIndicator.setTabSelected(position);
		}
		if (onPageChangeListener != null) {
			onPageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (onPageChangeListener != null) {
			onPageChangeListener.onPageScrollStateChanged(state);
		}
	}

	/**
	 * 页面适配器：按位置创建各页面的Fragment
	 */
	public class MyAdapter extends FragmentPagerAdapter {
		private List<TabInfo> tabs;

		public MyAdapter(FragmentManager fm, List<TabInfo> tabs) {
			super(fm);
			this.tabs = tabs;
		}

		@Override
		public Fragment getItem(int pos) {
			// Returns the fragment cached in TabInfo, so TabInfo.fragment and the adapter refer to
			// the same instance.
			return tabs.get(pos).createFragment();
		}

		@Override
		public int getCount() {
			return tabs.size();
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
			// 第一次提交各页面之后通知子类
			if (!fragmentLoaded && getCount() > 0) {
				// fragmentLoaded belongs to the outer activity, so the callback fires once per
				// activity even though finishUpdate runs after every pager update.
				fragmentLoaded = true;
				onFragmentLoadingComplete();
			}
		}
	}

	/**
	 * 单个页面的信息
	 */
	public static class TabInfo {
		private String name;
		private Class<?> fragmentClass;
		public Fragment fragment;
		/** 页面Fragment的tag */
		private String tagName;

		public TabInfo(int id, String name, Class<?> clazz) {
			this.name = name;
			this.fragmentClass = clazz;
		}

		public String getName() {
			return name;
		}

		public String getTagName() {
			return tagName;
		}

		/**
		 * 创建页面的Fragment
		 */
		public Fragment createFragment() {
			if (fragment == null) {
				try {
					// newInstance needs an accessible no-argument constructor. Its checked
					// exceptions are rethrown as RuntimeException when the adapter first asks for
					// that position.
					fragment = (Fragment) fragmentClass.newInstance();
				} catch (InstantiationException e) {
					throw new RuntimeException(e);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
			return fragment;
		}
	}

	/**
	 * 标题指示器：每个页面一个标题，点击切换页面，选中的标题高亮
	 */
	public static class TitleIndicator extends LinearLayout {
		private List<TextView> titles = new ArrayList<TextView>();

		public TitleIndicator(Context context) {
			super(context);
		}

		public TitleIndicator(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		/**
		 * 按页面列表生成标题
		 */
		public void init(int startPos, List<TabInfo> tabs, final ViewPager pager) {
			// Clearing first lets init run again with a new tab list without keeping the old
			// titles.
			removeAllViews();
			titles.clear();
			setOrientation(HORIZONTAL);
			for (int i = 0; i < tabs.size(); i++) {
				final int index = i;
				TextView tv = new TextView(getContext());
				tv.setGravity(Gravity.CENTER);
				tv.setText(tabs.get(i).getName());
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pager.setCurrentItem(index);
					}
				});
				// Zero width with weight 1 gives each title an equal share of the row.
				addView(tv, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
				titles.add(tv);
			}
			setTabSelected(startPos);
		}

		/**
		 * 更新指定位置的标题
		 */
		public void updateChildTitle(int index, CharSequence title) {
			// An out-of-range index is ignored.
			if (index >= 0 && index < titles.size()) {
				titles.get(index).setText(title);
			}
		}

		/**
		 * 高亮选中的标题
		 */
		public void setTabSelected(int index) {
			for (int i = 0; i < titles.size(); i++) {
				titles.get(i).setSelected(i == index);
				// Uses the same orange and dark grey as the bottom bar in BaseActivity.
				titles.get(i).setTextColor(i == index ? Color.rgb(0xFF, 0x66, 0x00) : Color.DKGRAY);
			}
		}
	}
}
