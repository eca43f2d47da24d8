/*
 * Base activity that attaches a bottom navigation bar to any page and keeps a badge on its member
 * item. A page calls tabRegisterView once to wrap its own content and add the bar, and calls
 * changeTable to mark which item it stands for. It calls beginBaseActivityThread to fetch badge
 * counts on a worker thread. The result is stored in mimMap and posted to the main thread, where
 * the badge is shown or hidden. getAllMim lets a page read those counts and waits briefly while a
 * query is still running.
 */
package cn.welsavik.control.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.cell.CellIndexActivity;
import cn.welsavik.control.activity.memberCenter.MemberCommonUsedActivity;
import cn.welsavik.control.activity.memberCenter.MemberFriendAddScanActivity;
import cn.welsavik.control.activity.societyContent.SocietyIndexActivity;
import cn.welsavik.control.activity.societyContent.SocietyNeighborExchangeNewActivity;
import cn.welsavik.service.MemberNewMimService;
import cn.welsavik.service.impl.MemberNewMimServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.zan_society.R;

import java.util.Map;

/**
 * 所有页面的基类：底部导航栏（首页、小区、邻里、扫一扫、常用、我的）及其红点
 */
public class BaseActivity extends FragmentActivity {

	/** 底部导航栏各项的标识，与changeTable的参数一致 */
	private static final String[] TAB_NAMES = { "index", "business", "card", "capture", "oftenuse", "member" };
	/** 各标识对应的导航项、文字和红点的控件ID */
	private static final int[] TAB_RL_IDS = { R.id.base_tab_index_rl, R.id.base_tab_business_rl, R.id.base_tab_card_rl,
			R.id.base_tab_capture_rl, R.id.base_tab_oftenuse_rl, R.id.base_tab_member_rl };
	/**
	 * TAB_RL_IDS and TAB_TV_IDS are read by the same index as TAB_NAMES, so an entry added to one
	 * array must go at the same position in the other two.
	 */
	private static final int[] TAB_TV_IDS = { R.id.base_tab_index_tv, R.id.base_tab_business_tv, R.id.base_tab_card_tv,
			R.id.base_tab_capture_tv, R.id.base_tab_oftenuse_tv, R.id.base_tab_member_tv };

	/** 底部导航栏 */
	private View tabBar;
	/** 当前页面所在的导航项 */
	private String currentTab;

	/** 红点数量服务 */
	private MemberNewMimService memberNewMimService;
	/** 最近一次查询到的红点数量：newFansNumber、newVisitorNumber、newNoticeNumber */
	private volatile Map<String, String> mimMap;
	/** 查询红点数量的线程 */
	private Thread mimThread;
	/**
	 * Bound to the main looper, so the badge update posted from the worker thread touches views
	 * only on the UI thread.
	 */
	private Handler baseHandler = new Handler(Looper.getMainLooper());

	/**
	 * 引入底部导航栏：加在页面内容的底部，点击各项进入对应页面
	 * @param activity 当前页面
	 */
	public void tabRegisterView(final Activity activity) {
		// Stops a second call from nesting another wrapper and adding a second bar.
		if (tabBar != null) {
			return;
		}
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		// 页面原有的内容占满剩余高度，导航栏在其下方
		LinearLayout wrapper = new LinearLayout(activity);
		wrapper.setOrientation(LinearLayout.VERTICAL);
		// Moves every child of the content frame into the vertical wrapper with height 0 and
		// weight 1, so the page fills the space left above the bar. Removing index 0 each time
		// empties the frame, which ends the loop.
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			wrapper.addView(child, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		}
		tabBar = LayoutInflater.from(activity).inflate(R.layout.view_base_tab_bar, wrapper, false);
		wrapper.addView(tabBar);
		content.addView(wrapper, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Each listener captures its own tab name and compares it with currentTab when clicked, so
		// a later call to changeTable still takes effect.
		for (int i = 0; i < TAB_NAMES.length; i++) {
			final String name = TAB_NAMES[i];
			tabBar.findViewById(TAB_RL_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 点击当前所在的导航项不做处理
					if (!name.equals(currentTab)) {
						showTabActivity(name, activity);
					}
				}
			});
		}
	}

	/**
	 * 改变底部导航栏的选中项
	 * @param tabName index 首页，business 小区，card 邻里，member 我的，oftenuse 常用，capture 扫一扫
	 * @param activity 当前页面
	 */
	public void changeTable(String tabName, Activity activity) {
		// Stored before the null check, so clicks are filtered even if this runs before
		// tabRegisterView; the highlight is applied only when the bar already exists.
		currentTab = tabName;
		if (tabBar == null) {
			return;
		}
		for (int i = 0; i < TAB_NAMES.length; i++) {
			boolean selected = TAB_NAMES[i].equals(tabName);
			TextView tv = (TextView) tabBar.findViewById(TAB_TV_IDS[i]);
			tabBar.findViewById(TAB_RL_IDS[i]).setSelected(selected);
			tv.setSelected(selected);
			// The selected item gets orange text, rgb(255,102,0), and every other item gets dark
			// grey.
			tv.setTextColor(selected ? Color.rgb(0xFF, 0x66, 0x00) : Color.DKGRAY);
		}
	}

	/**
	 * 进入导航项对应的页面
	 */
	private void showTabActivity(String tabName, Activity activity) {
		// A name that matches no branch leaves cls null, and no page is started.
		Class<?> cls = null;
		if ("index".equals(tabName)) {
			cls = SocietyIndexActivity.class;
		} else if ("business".equals(tabName)) {
			cls = CellIndexActivity.class;
		} else if ("card".equals(tabName)) {
			cls = SocietyNeighborExchangeNewActivity.class;
		} else if ("member".equals(tabName)) {
			cls = MemberCenterActivity.class;
		} else if ("oftenuse".equals(tabName)) {
			cls = MemberCommonUsedActivity.class;
		} else if ("capture".equals(tabName)) {
			// 扫一扫：扫描好友的二维码名片
			cls = MemberFriendAddScanActivity.class;
		}
		if (cls != null) {
			Intent intent = new Intent(activity, cls);
			// REORDER_TO_FRONT brings an existing instance of the target page forward instead of
			// stacking a new copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			activity.startActivity(intent);
		}
	}

	/**
	 * 开启线程查询登录会员的红点数量（新增粉丝、访客、通知），查询完成后更新导航栏“我的”上的红点
	 * @param activity 当前页面
	 */
	public void beginBaseActivityThread(final Activity activity) {
		if (!ActivityUtil.isLogin(activity)) {
			return;
		}
		if (memberNewMimService == null) {
			memberNewMimService = new MemberNewMimServiceImpl(activity);
		}
		// Read on the calling thread before the worker starts, so the query uses the member who
		// was logged in at call time.
		final Integer memberId = CommonConstant.MEMBER_INFO.getMemId();
		mimThread = new Thread(new Runnable() {
			@Override
			public void run() {
				final Map<String, String> resultMap = memberNewMimService.getMimRedbyMemberId(memberId);
				// A null result keeps the previous counts in mimMap. The badge update is still
				// posted, and showMemberRedDot ignores null.
				if (resultMap != null) {
					mimMap = resultMap;
				}
				baseHandler.post(new Runnable() {
					@Override
					public void run() {
						showMemberRedDot(resultMap);
					}
				});
			}
		});
		// Each call replaces mimThread, so getAllMim waits only on the most recent query.
		mimThread.start();
	}

	/**
	 * 获取最近一次查询到的红点数量；查询尚在进行时等它完成
	 * @return newFansNumber、newVisitorNumber、newNoticeNumber，未查询到时为null
	 */
	public Map<String, String> getAllMim() {
		Thread thread = mimThread;
		// Blocks the calling thread for at most 5000 ms. If the query has not finished by then,
		// the previous counts, or null, are returned.
		if (thread != null && thread.isAlive()) {
			try {
				thread.join(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return mimMap;
	}

	/**
	 * 有新增的粉丝、访客或通知时显示“我的”上的红点，否则隐藏
	 */
	private void showMemberRedDot(Map<String, String> resultMap) {
		if (tabBar == null || resultMap == null) {
			return;
		}
		int num = 0;
		// Example: the values "2", empty and "x" give num 2. The empty value is skipped, and "x"
		// is logged and skipped.
		String[] keys = { "newFansNumber", "newVisitorNumber", "newNoticeNumber" };
		for (String key : keys) {
			String value = resultMap.get(key);
			if (!StringUtil.isNull(value)) {
				try {
					num += Integer.parseInt(value.trim());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		// The badge shows when the three counts add up to more than zero, and is hidden otherwise,
		// including when every value is empty.
		tabBar.findViewById(R.id.base_tab_member_red_tv).setVisibility(num > 0 ? View.VISIBLE : View.GONE);
	}
}
