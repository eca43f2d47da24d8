/*
 * Shows the property announcements and property phone numbers for the logged-in user's settled
 * community, with pull-up paging of the announcements. onCreate binds the views, then
 * GetAnnouncemnetListInfo checks login, settlement and network. When all three pass, it starts two
 * parallel worker threads: one for the first announcement page and one for the phone list. Each
 * thread stores its result in activity fields and posts a Message to a main-thread Handler, which
 * builds the list adapter or inserts the phone header. Loading more raises currentPage on another
 * thread and appends the new page through a third Handler. All threads share announcementList,
 * phoneList, the page counters and the service instance.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.adapter.PhoneNumAdapter;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.Announcement;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.Phone;
import cn.welsavik.service.SocietyAnnouncementService;
import cn.welsavik.service.impl.SocietyAnnouncementServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.zan_society.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.FooterLoadingLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 入住小区公告列表
 * 
 */
public class SocietyAnnouncementListActivity extends BaseActivity {
	/**
	 * 入住小区公告Service层接口
	 */
	private SocietyAnnouncementService societyAnnouncementService;
	/**
	 * Holds the result of the last first-page query; null after a query leads the handler to the
	 * timeout branch.
	 */
	private PageBean pageBean = null;

	/**
	 * One-based page number. loadingMore raises it before each query and lowers it again when that
	 * page fails.
	 */
	private Integer currentPage = 1;
	/**
	 * Stays 0 until a first page succeeds, then holds the total page count reported by the
	 * service.
	 */
	private Integer totalPage = 0;

	/**
	 * Created once, in initView; later loads only notify it, so it must keep seeing the same list
	 * instance.
	 */
	private AnnouncementAdapter announcementAdapter;
	/**
	 * Null until the first page arrives. After that it is read by the adapter, the row click
	 * listener and the paging handler.
	 */
	private List<Announcement> announcementList;
	/** 上下文 */
	private Context context;

	/** 标题栏 */
	private TextView titleText;
	/**
	 * Container of the title bar's back button.
	 */
	private LinearLayout title_leftli;

	/**
	 * Pull-to-refresh wrapper; its inner ListView below receives the adapter and the phone header.
	 */
	private PullToRefreshListView mPullRefreshListView;
	private ListView announcement_list_lv;
	/** 加载页 */
	private LoadStateView loadStateView;

	/**
	 * Overlay shown instead of the list when the user is not logged in or not settled.
	 */
	private LinearLayout no_login_ll;
	private Button no_login_toLogin_btn;
	private TextView no_login_tv;

	/** 是登录还是入驻小区 */
	private String isLoginOrSettled;

	// 电话列表
	private List<Phone> phoneList;
	/**
	 * Adapter for the phone list; created on the first header build and only notified afterwards.
	 */
	private PhoneNumAdapter phoneNumAdapter;
	private TextView phone_view_more_text;
	private ImageView phone_view_more_img;
	private ListView phone_list_view;
	private LinearLayout phone_view_more_li;
	/**
	 * Header view holding the phone list; inflated again on each initTenement call.
	 */
	private View phoneView;
	// 是否展开
	private boolean isOpen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_announcement_list);
		context = this;
		ExitUtil.getInstance().addActivity(this);
		
		// registerView must run after setContentView and before the next two calls, because they
		// use the view fields it fills.
		registerView();
		bindListener();
		GetAnnouncemnetListInfo();
	}

	@Override
	public void onBackPressed() {
		// Closes with a fade animation; the title back button also comes here.
		finish();
		overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
	}

	@Override
	protected void onRestart() {
		// Reloads only when neither list has been assigned, as after returning from the login or
		// housing-selection screen where nothing was fetched.
		if(null == announcementList){
			if(null == phoneList){
				GetAnnouncemnetListInfo();
			}
		}
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// Unregisters from ExitUtil, pairing the addActivity call in onCreate.
		ExitUtil.getInstance().deleteActivity(this);
		System.gc();
		super.onDestroy();
	}

	private void registerView() {
		// 标题栏
		titleText = (TextView) findViewById(R.id.title_tv);
		titleText.setText("物业");
		title_leftli = (LinearLayout) findViewById(R.id.title_left_ll);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.announcement_list_lv);
		// The inner ListView is the one that takes the header and the adapter, not the wrapper.
		announcement_list_lv = mPullRefreshListView.getRefreshableView();
		loadStateView = (LoadStateView) findViewById(R.id.loadStateView);

		no_login_ll = (LinearLayout) findViewById(R.id.no_login_ll);
		no_login_tv = (TextView) findViewById(R.id.no_login_tv);
		no_login_toLogin_btn = (Button) findViewById(R.id.no_login_toLogin_btn);
	}

	private void bindListener() {
		// Only the back button is bound here; the overlay button gets its listener when the
		// overlay is shown.
		title_leftli.setOnClickListener(title_leftli_listener);
	}

	/**
	 * 获取公告列表信息
	 */
	private void GetAnnouncemnetListInfo() {
		// 当前有用户登陆
		if (ActivityUtil.isLogin(context)) {
			// 已入住小区
			if (ActivityUtil.isSettledHousing()) {
				if (ActivityUtil.checkNetWork(context)) {
					// Hides an overlay that an earlier check may have left visible.
					if (no_login_ll.getVisibility() == View.VISIBLE) {
						no_login_ll.setVisibility(View.GONE);
					}
					// Both result handlers call stopLoad, so whichever answers first ends the
					// loading view.
					loadStateView.startLoad();
					// The two threads have no ordering between them, so the header and the adapter
					// may be set in either order.
					Thread queryAnnouncementListThred = new Thread(
							new GetAnnouncementRunnable());
					queryAnnouncementListThred.start();
					// 查询物业电话
					Thread quertTenementThread = new Thread(
							new GetTenementPhoneNum());
					quertTenementThread.start();
				} else {
					// No network: shows the no-network view, whose refresh click reruns the whole
					// check chain.
					loadStateView.showNoIntent();
					loadStateView
							.setOnNoIntentRefresh(new OnClickListener() {
								@Override
								public void onClick(View v) {
									GetAnnouncemnetListInfo();
								}
							});
				}
			} else {
				// 未入住小区
				no_login_toLogin_btn.setText("入住");
				no_login_toLogin_btn.setOnClickListener(no_login_toLogin_btn_listener);
				no_login_ll.setVisibility(View.VISIBLE);
				no_login_tv
				.setText("您还未入驻小区，不能查看您入住小区的物业信息！");
				// Tells the overlay button to open housing selection instead of login.
				isLoginOrSettled = "settled";
			}
		} else {
			// 当前无用户登陆
			no_login_toLogin_btn.setText("登录");
			no_login_toLogin_btn.setOnClickListener(no_login_toLogin_btn_listener);
			no_login_ll.setVisibility(View.VISIBLE);
			no_login_tv.setText("您还未登录，不能查看您入住小区的物业信息！");
			// Tells the overlay button to open the login screen.
			isLoginOrSettled = "login";
		}
	}

	/**
	 * 初始化方法
	 */
	private void initView() {

		// Re-registers the paging listeners on every successful first-page load.
		initRefresh();
		if (announcementAdapter == null) {
			announcementAdapter = new AnnouncementAdapter(context,
					announcementList);
			announcement_list_lv.setAdapter(announcementAdapter);
		} else {
			announcementAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * 初始化物业横条的方法
	 */
	private void initTenement() {
		// Removes the previous header so repeated loads do not stack headers.
		if (phoneView != null) {
			announcement_list_lv.removeHeaderView(phoneView);
		}
		LayoutInflater inflater = getLayoutInflater();
		// Inflated against the list for its layout params but not attached; addHeaderView attaches
		// it below.
		phoneView = inflater.inflate(
				R.layout.announcement_list_phone_view,
				announcement_list_lv, false);
		phone_list_view = (ListView) phoneView
				.findViewById(R.id.phone_list_view);
		phone_view_more_li = (LinearLayout) phoneView
				.findViewById(R.id.phone_view_more_li);
		phone_view_more_img = (ImageView) phoneView
				.findViewById(R.id.phone_view_more_img);
		phone_view_more_text = (TextView) phoneView
				.findViewById(R.id.phone_view_more_text);

		// Each phone row is 50dp and the "more" strip 53dp. With 5 phones the list is clipped to
		// 150dp and the header is 203dp. With 2 phones the list is 100dp and the header 153dp.
		// dip2px turns these into pixels.
		AbsListView.LayoutParams params;
		RelativeLayout.LayoutParams listviewParams;
		if (phoneList != null && phoneList.size() > 0) {
			if (phoneList.size() >= 3) {
				params = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.FILL_PARENT,
						ActivityUtil.dip2px(context, 50) * 3
						+ ActivityUtil.dip2px(context, 53));
				listviewParams = new RelativeLayout.LayoutParams(
						android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
						ActivityUtil.dip2px(context, 50) * 3);
				isOpen = true;
			} else {
				params = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.FILL_PARENT,
						phoneList.size() * ActivityUtil.dip2px(context, 50)
						+ ActivityUtil.dip2px(context, 53));
				listviewParams = new RelativeLayout.LayoutParams(
						android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
						phoneList.size() * ActivityUtil.dip2px(context, 50));
				isOpen = false;
			}
			// With three or fewer phones all rows fit, so the "more" strip is hidden. With exactly
			// 3, isOpen is still true.
			if(phoneList.size() <= 3){
				phone_view_more_li.setVisibility(View.INVISIBLE);
			}
			if (phoneNumAdapter == null) {
				phoneNumAdapter = new PhoneNumAdapter(context, phoneList);
				phone_list_view.setAdapter(phoneNumAdapter);
			} else {
				phoneNumAdapter.notifyDataSetChanged();
			}
		} else {
			// Null or empty phone list: the header is just the 53dp strip, with a zero-height list
			// and the strip hidden.
			params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT,
					ActivityUtil.dip2px(context, 53));
			listviewParams = new RelativeLayout.LayoutParams(
					android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 0);
			phone_view_more_li.setVisibility(View.INVISIBLE);
		}

		phone_list_view.setLayoutParams(listviewParams);
		phoneView.setLayoutParams(params);
		announcement_list_lv.addHeaderView(phoneView);
		// Until initView runs, a separate unstored adapter is set here. initView later creates
		// announcementAdapter and sets it in its place.
		if (announcementAdapter == null) {
			announcement_list_lv.setAdapter(new AnnouncementAdapter(context,
					announcementList));
		}
		phone_view_more_li.setOnClickListener(pack_up_listener);
	}

	/** 刷新配置 */
	private void initRefresh() {
		// Starts a loadingMore thread from the footer callback only while no refresh is in
		// progress.
		mPullRefreshListView
		.setLoadingMoreListener(new FooterLoadingLayout.LoadingMoreListener() {
			@Override
			public void loadingMore() {
				if (!mPullRefreshListView.isRefreshing()) {
					Thread loadingMoreThread = new Thread(
							new loadingMore());
					loadingMoreThread.start();
				}
			}
		});
		// Disables the pull gestures, leaving the footer callback as the only way to load more.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullRefreshListView
		.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// For example, after the first page with totalPage 1, reaching the bottom shows
				// the "finished loading" toast.
				if (currentPage >= totalPage) {
					Toast.makeText(
							context,
							getResources().getString(
									R.string.loading_finish),
									Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Created with the activity on the main thread, so it updates views safely from the query
	 * thread's messages.
	 */
	private Handler sendAnnouncementHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			if (loadStateView != null) {
				loadStateView.stopLoad();
			}
			// Passes the page counters to the list widget when finishing the refresh.
			mPullRefreshListView.onRefreshComplete(currentPage, totalPage.intValue());
			String result = msg.getData().getString("result");
			// "success" builds or refreshes the list, "error" shows the no-information view, and
			// "timeout" shows an error view with a retry. A missing result only stops loading.
			if (!StringUtil.isNull(result)
					&& "success".equals(result)) {
				initView();
			} else if (!StringUtil.isNull(result)
					&& "error".equals(result)) {
				loadStateView.showNoResultTwo();
				loadStateView.setNoResultTwoText("您入住的小区暂时没有发布物业信息！");
			} else if (!StringUtil.isNull(result)
					&& "timeout".equals(result)) {
				loadStateView.showError();
				loadStateView
				.setOnLoadErrorRlOnClick(new OnClickListener() {

					@Override
					public void onClick(View v) {
						GetAnnouncemnetListInfo();
					}
				});
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 未登录或未入住时的按钮监听
	 */
	private OnClickListener no_login_toLogin_btn_listener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// isLoginOrSettled is set by GetAnnouncemnetListInfo when it shows the overlay.
			if (!StringUtil.isNull(isLoginOrSettled)) {
				if ("settled".equals(isLoginOrSettled)) {
					ActivityUtil.showSocietyCheckSelectHousingActivity(context);
				} else if ("login".equals(isLoginOrSettled)) {
					ActivityUtil.showLoginActivity(context);
				}
			}
		}
	};


	/**
	 * 标题返回按钮监听
	 */
	private OnClickListener title_leftli_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	/**
	 * 公告列表适配器
	 * 
	 * 
	 */
	private class AnnouncementAdapter extends BaseAdapter {
		/**
		 * Shadows the activity's context field; both refer to the same activity.
		 */
		private Context context;

		private List<Announcement> announcementList;

		private LayoutInflater inflater;

		public AnnouncementAdapter(Context context,
				List<Announcement> announcementList) {
			this.context = context;
			// Keeps the caller's list reference, so notifyDataSetChanged reflects in-place changes
			// to announcementList.
			this.announcementList = announcementList;
			this.inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			// A null or empty list reports zero rows.
			if (announcementList != null && announcementList.size() > 0) {
				return announcementList.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (announcementList != null && announcementList.size() > 0) {
				return announcementList.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Uses the adapter position as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Reuses a recycled row and its ViewHolder when one is offered; otherwise inflates one
			// and attaches a holder.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.adapter_announcement_list, null);
				viewHolder = new ViewHolder();
				viewHolder.adapter_announcement_publishtime = (TextView) convertView
						.findViewById(R.id.adapter_announcement_publishtime);
				viewHolder.adapter_announcement_publistitle = (TextView) convertView
						.findViewById(R.id.adapter_announcement_publistitle);
				viewHolder.adapter_announcement_list_rl = (RelativeLayout) convertView
						.findViewById(R.id.adapter_announcement_list_rl);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Announcement announcement = announcementList.get(position);
			if (!StringUtil.isNull(announcement.getAddTime())) {
				viewHolder.adapter_announcement_publishtime
				.setText(announcement.getAddTime());
			} else {
				viewHolder.adapter_announcement_publishtime.setText("时间不详");
			}
			viewHolder.adapter_announcement_publistitle.setText(announcement
					.getTitle());
			// RelativeLayout的监听
			viewHolder.adapter_announcement_list_rl.setTag(position);
			// The position stored on the row layout as its tag is read back by this one shared
			// listener. It is the adapter's own index, so the header row does not shift it.
			viewHolder.adapter_announcement_list_rl
			.setOnClickListener(adapter_announcement_list_rl_listner);
			return convertView;
		}

		class ViewHolder {
			private TextView adapter_announcement_publishtime;
			private TextView adapter_announcement_publistitle;
			private RelativeLayout adapter_announcement_list_rl;
		}
	}

	/**
	 * 跳到公告详细的监听
	 */
	private OnClickListener adapter_announcement_list_rl_listner = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Turns the row's tag back into an index into announcementList.
			Integer num = Integer.parseInt(String.valueOf(v.getTag()));
			Announcement announcement = announcementList.get(num);
			if (announcement != null) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(context,
						SocietyAnnouncementInfoActivity.class);
				// The chosen announcement goes to the detail screen as a Serializable extra under
				// the key "announcement".
				bundle.putSerializable("announcement", announcement);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	};

	/**
	 * 电话收起监听器
	 */
	private OnClickListener pack_up_listener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			AbsListView.LayoutParams params;
			RelativeLayout.LayoutParams listviewParams;
			// true means the list is clipped to three rows; this branch expands it to every phone.
			// With 5 phones that gives a 250dp list and a 303dp header, and the label changes to
			// "收起".
			if (isOpen) {
				params = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.FILL_PARENT,
						phoneList.size()
						* ActivityUtil.dip2px(context, 50)
						+ ActivityUtil.dip2px(context, 53));
				listviewParams = new RelativeLayout.LayoutParams(
						android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
						phoneList.size() * ActivityUtil.dip2px(context, 50));
				phone_view_more_img
				.setBackgroundResource(R.drawable.phone_view_up);
				phone_view_more_text.setText("收起");
				isOpen = false;
			} else {
				// Clips back to three rows (150dp list, 203dp header) and shows "更多".
				if(phoneList.size() >= 3){
					params = new AbsListView.LayoutParams(
							AbsListView.LayoutParams.FILL_PARENT,
							ActivityUtil.dip2px(context, 50) * 3
							+ ActivityUtil.dip2px(context, 53));
					listviewParams = new RelativeLayout.LayoutParams(
							android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
							ActivityUtil.dip2px(context, 50) * 3);
					phone_view_more_img
					.setBackgroundResource(R.drawable.phone_view_down);
					phone_view_more_text.setText("更多");
					isOpen = true;
				}else{
					// Fewer than three phones: every row already fits, so the height stays full
					// and isOpen stays false.
					params = new AbsListView.LayoutParams(
							AbsListView.LayoutParams.FILL_PARENT,
							phoneList.size()
							* ActivityUtil.dip2px(context, 50)
							+ ActivityUtil.dip2px(context, 53));
					listviewParams = new RelativeLayout.LayoutParams(
							android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
							phoneList.size() * ActivityUtil.dip2px(context, 50));
					isOpen = false;
				}
			}
			// Resizes both the inner list and the header in place, without rebuilding the header.
			phone_list_view.setLayoutParams(listviewParams);
			phoneView.setLayoutParams(params);
		}
	};

	/** 用于上拉加载更多 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			// The "list" key is absent when the page came back empty, which yields null and
			// appends nothing.
			List<Announcement> list = (List<Announcement>) msg
					.getData().getSerializable("list");
			if (announcementList == null) {
				announcementList = new ArrayList<Announcement>();
			}

			if (list != null && list.size() > 0) {
				announcementList.addAll(list);
				// Notifies the adapter that initView created for this same list.
				announcementAdapter.notifyDataSetChanged();
			}
			// Sends the counters updated by loadingMore back to the list widget.
			mPullRefreshListView.onRefreshComplete(currentPage,
					totalPage);
		}
	};

	// 查询公告信息线程
	private class GetAnnouncementRunnable implements Runnable {
		@Override
		public void run() {
			// Creates the service on first use. All three workers share this one instance.
			if (societyAnnouncementService == null) {
				societyAnnouncementService = new SocietyAnnouncementServiceImpl();
			}
			// Without a housing id, an empty PageBean is used instead of querying.
			if (CommonConstant.HOUSING_INFO != null
					&& CommonConstant.HOUSING_INFO.getId() != null) {
				pageBean = societyAnnouncementService
						.querySocietyAnnouncement(context, currentPage,
								CommonConstant.HOUSING_INFO.getId());
			} else {
				pageBean = new PageBean();
			}

			android.os.Bundle bundle = new android.os.Bundle();
			Message message = new Message();
			// A non-empty list gives "success", a null list "error" and a null bean "timeout". A
			// non-null but empty list matches none, so no result is sent.
			if (pageBean != null && pageBean.getList() != null
					&& pageBean.getList().size() > 0) {
				// Refills the existing list in place so an existing adapter keeps seeing it.
				if (announcementList != null) {
					announcementList.clear();
					announcementList.addAll(pageBean.getList());
				} else {
					announcementList = pageBean.getList();
				}
				// Only a successful first page sets totalPage.
				totalPage = pageBean.getTotalPage();
				bundle.putString("result", "success");
			} else if (pageBean != null && pageBean.getList() == null) {
				bundle.putString("result", "error");
			} else if (pageBean == null) {
				bundle.putString("result", "timeout");
			}
			message.setData(bundle);
			sendAnnouncementHandler.sendMessage(message);
		}
	};

	// 查询物业电话线程
	private class GetTenementPhoneNum implements Runnable {

		/**
		 * Created when the runnable is built on the main thread in GetAnnouncemnetListInfo, so it
		 * runs there. It shadows the activity's field of the same name.
		 */
		private Handler sendAnnouncementHandler = new Handler() {

			@Override
			public void handleMessage(android.os.Message msg) {
				if (loadStateView != null) {
					loadStateView.stopLoad();
				}
				// Rebuilds the header from phoneList, which the worker set before posting.
				initTenement();
				super.handleMessage(msg);
			}
		};

		@Override
		public void run() {
			if (societyAnnouncementService == null) {
				societyAnnouncementService = new SocietyAnnouncementServiceImpl();
			}
			if (CommonConstant.HOUSING_INFO != null
					&& CommonConstant.HOUSING_INFO.getId() != null) {
				Integer societyId = CommonConstant.HOUSING_INFO.getId();
				// The service result is stored directly; initTenement treats null the same as an
				// empty list.
				phoneList = societyAnnouncementService
						.queryTenementPhoneNumber(context, societyId);
			} else {
				phoneList = new ArrayList<Phone>();
			}

			// The message carries no data; the handler reads phoneList from the field.
			Message message = new Message();
			sendAnnouncementHandler.sendMessage(message);
		}
	};

	// 上拉加载更多线程
	private class loadingMore implements Runnable {
		@Override
		public void run() {
			if (societyAnnouncementService == null) {
				societyAnnouncementService = new SocietyAnnouncementServiceImpl();
			}
			// Stays null without a housing id and is passed to the service as null.
			Integer societyId = null;
			if (CommonConstant.HOUSING_INFO != null
					&& CommonConstant.HOUSING_INFO.getId() != null) {
				societyId = CommonConstant.HOUSING_INFO.getId();
			}
			// The next page is requested. With currentPage 2, this asks for page 3.
			currentPage += 1;
			PageBean pagebean = societyAnnouncementService
					.querySocietyAnnouncement(context, currentPage, societyId);
			List<Announcement> list;
			if (pagebean != null && pagebean.getList() != null
					&& pagebean.getList().size() > 0) {
				list = pagebean.getList();
			} else {
				// A null bean or null list lowers the page back so a retry asks for the same page.
				// A non-null empty list keeps the raised number.
				if (pagebean == null || pagebean.getList() == null) {
					currentPage -= 1;
				}
				list = new ArrayList<Announcement>();
			}

			android.os.Bundle bundle = new android.os.Bundle();
			Message message = new Message();
			// Only a non-empty page is put in the bundle; the handler treats a missing key as
			// nothing to append.
			if (list != null && list.size() > 0) {
				bundle.putSerializable("list", (Serializable) list);
			}
			message.setData(bundle);
			// Always posts, so the paging handler always ends the footer's loading state.
			handler.sendMessage(message);
		}
	};
}
