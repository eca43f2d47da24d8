/*
 * Builds a swipeable intro from two parallel arrays. onCreate inflates one page per drawable and
 * caption into pageViews, and GuidePagerAdapter hands those same prebuilt views to the ViewPager
 * instead of inflating them on demand. A page-change listener shows the start button only on the
 * last page. The button opens the index screen and finishes this activity, so Back does not return
 * to the intro.
 */
package cn.welsavik.control.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsavik.util.ActivityUtil;
import cn.welsavik.zan_society.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页：第一次启动（或升级后第一次启动）时由启动页打开，左右滑动介绍应用，最后一页点击进入首页
 */
public class WelcomeActivity extends Activity {

	/** 每页的图标与介绍 */
	private static final int[] GUIDE_IMAGES = { R.drawable.activity_load_app_sing_up,
			R.drawable.activity_load_app_shoping_up, R.drawable.activity_load_app_environment_up,
			R.drawable.activity_load_app_diet_up, R.drawable.activity_load_app_chat_up };
	/**
	 * Read with the same index as GUIDE_IMAGES in onCreate, so it needs at least as many entries;
	 * any extra texts are never shown.
	 */
	private static final String[] GUIDE_TEXTS = { "每日签到，积分换好礼", "周边商家，购物送到家", "小区公告，邻里互助",
			"订餐外卖，美食优惠", "好友私信，邻里畅聊" };

	private ViewPager welcome_pager;
	private Button welcome_start_btn;
	/**
	 * Built once in onCreate and shared with the adapter; its size is both the page count and the
	 * test for the last page.
	 */
	private List<View> pageViews = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		welcome_pager = (ViewPager) findViewById(R.id.welcome_pager);
		welcome_start_btn = (Button) findViewById(R.id.welcome_start_btn);

		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < GUIDE_IMAGES.length; i++) {
			// Inflated with a null parent because the adapter attaches each view to the pager only
			// while that page is instantiated.
			View page = inflater.inflate(R.layout.activity_welcome_item, null);
			((ImageView) page.findViewById(R.id.welcome_item_iv)).setBackgroundResource(GUIDE_IMAGES[i]);
			((TextView) page.findViewById(R.id.welcome_item_tv)).setText(GUIDE_TEXTS[i]);
			pageViews.add(page);
		}
		welcome_pager.setAdapter(new GuidePagerAdapter());
		welcome_pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 最后一页显示进入按钮
				welcome_start_btn.setVisibility(position == pageViews.size() - 1 ? View.VISIBLE : View.GONE);
			}
		});
		welcome_start_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 进入首页
				ActivityUtil.ShowSocietyIndexActivity(WelcomeActivity.this);
				finish();
			}
		});
	}

	/** 引导页的页面适配器 */
	private class GuidePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are their own keys: instantiateItem returns the view itself, so an identity
			// comparison matches a page to its key.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view but keeps it in pageViews, so it can be added again when the user
			// swipes back.
			container.removeView((View) object);
		}
	}
}
