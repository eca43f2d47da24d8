/*
 * Shows the members of one circle, whose id comes in the "groupId" intent extra, as a paged list.
 * onCreate finds the views, sets up the list footer and calls startThread. startThread runs
 * QueryMemberListThread off the main thread to fetch page 1. That thread posts the rows and a
 * "result" code to QMemberHandle, which fills memberList and builds the adapter, or shows a
 * no-result or error state. Reaching the footer calls loadMore, an AsyncTask that fetches the next
 * page and appends it; both paths share currentPage, totalPage, pageBean and societyCircleService.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.Member;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.service.SocietyCircleService;
import cn.welsavik.service.impl.SocietyCircleServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.FooterLoadingLayout;

import java.util.List;

/**
 * 圈友显示窗口
 * 
 */

public class SocietyCircleMemberList extends BaseActivity {
	// 参数
	private Context context;

	// 数据
	private SocietyCircleService societyCircleService;
	private List<Member> memberList;
	private MemberListAdapter memberListAdapter;
	private PageBean pageBean;
	/**
	 * Starts at 1 and is reset to 1 by each full load; loadMore raises it before fetching and
	 * lowers it again when that page comes back empty.
	 */
	private Integer currentPage = 1;
	/**
	 * Set only when the first page loads; the last-item toast and onRefreshComplete compare
	 * currentPage against it.
	 */
	private Integer totalPage = 0;
	/**
	 * Left at -1, startThread skips the query entirely.
	 */
	private int groupId = -1;
	// 控件
	private ListView memberListView;
	private PullToRefreshListView mPullToRefreshListView;
	private LinearLayout title_left_ll;
	private Button title_left_btn;
	private TextView title_tv;
	private LoadStateView loadStateView; // 加载状态
	// 点击事件
	private OnClickListener title_left_ll_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	private OnClickListener member_circle_friend_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the row's list position, set in getView, so it is parsed back from its
			// string form.
			int position = Integer.parseInt(String.valueOf(v.getTag()));
			// Only a logged-in user tapping their own memId gets the own-data page with
			// CommonConstant.MEMBER_INFO; a null memId, another member or a logged-out user opens
			// the friend page.
			if (ActivityUtil.isLogin(context)) {
				Integer memId = memberList.get(position).getMemId();
				if (memId != null && memId.equals(CommonConstant.MEMBER_INFO
						.getMemId())) {
					ActivityUtil.showMemberDataActivity(context,
							CommonConstant.MEMBER_INFO, null);
				} else {
					ActivityUtil.showMemberFriendDataActivity(context,
							memberList.get(position).getMemId(), null);
				}
			} else {
				ActivityUtil.showMemberFriendDataActivity(context,
						memberList.get(position).getMemId(), null);
			}
		}
	};
	private OnClickListener reload_click_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Used both as the no-network refresh action and the load-error retry, so either
			// restarts a full first-page load.
			startThread();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_circle_friend_list);
		ExitUtil.getInstance().addActivity(this);
		context = this;
		// getExtras must not be null here; if "groupId" is absent getInt gives 0, not -1, so a
		// query for group 0 still runs.
		groupId = getIntent().getExtras().getInt("groupId");
		// 注册控件
		registerView();
		// 给控件绑定监听器
		bingListener();
		// 初始化标题
		initTitle();
		// 开启线程
		startThread();
	}

	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);
		// 释放本页面图片的内存缓存
		List<String> urlList = CommonConstant.cacheImgUrlList
				.get(SocietyCircleMemberList.class.getName());
		// Each memory cache key is this class name, "-" and the url, e.g.
		// "cn.welsavik.control.activity.SocietyCircleMemberList-" + url.
		if (urlList != null && urlList.size() > 0) {
			for (int i = 0; i < urlList.size(); i++) {
				String url = SocietyCircleMemberList.class.getName() + "-"
						+ urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		// Runs after the cached images for this page are dropped from memory and before the
		// superclass teardown.
		System.gc();
		super.onDestroy();
	}

	/**
	 * With network and a groupId other than -1 it shows loading and starts the thread; with
	 * network but groupId -1 nothing happens; without network it shows the no-network view wired
	 * to retry.
	 */
	private void startThread() {
		if (ActivityUtil.checkNetWork(context)) {
			if (groupId != -1) {
				loadStateView.startLoad();
				Thread queryCiecleFriendListThred = new Thread(
						new QueryMemberListThread());
				queryCiecleFriendListThred.start();
			}
		} else {
			loadStateView.showNoIntent();
			loadStateView.setOnNoIntentRefresh(reload_click_listener);
		}
	}

	// 注册控件
	private void registerView() {
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_left_btn = (Button) findViewById(R.id.title_left);
		title_tv = (TextView) findViewById(R.id.title_tv);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.member_circle_friend_list_listview);
		// The inner ListView, which initViews later gives the adapter.
		memberListView = mPullToRefreshListView.getRefreshableView();

		loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
	}

	// 绑定监听器
	private void bingListener() {
		title_left_ll.setOnClickListener(title_left_ll_listener);
		// Sets up the list listeners here, so they exist before startThread fetches the first
		// page.
		changeListView();
	}

	// 初始化标题
	private void initTitle() {
		title_left_btn.setBackgroundResource(R.drawable.title_back);
		title_tv.setText("圈友");
	}

	private void initViews() {
		memberListAdapter = new MemberListAdapter(context, memberList);
		memberListView.setAdapter(memberListAdapter);
	}

	private void changeListView() {
		// Only the footer load-more path fetches data; pull-down refresh is off.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED); // 关闭下拉刷新
		mPullToRefreshListView
				.setLoadingMoreListener(new FooterLoadingLayout.LoadingMoreListener() {
					@Override
					public void loadingMore() {
						// Skips load-more while the list reports a refresh in progress, so two
						// page requests don't overlap.
						if (!mPullToRefreshListView.isRefreshing()) {
							loadMore();
						}
					}
				});
		mPullToRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// Example: totalPage 3, currentPage 3 shows the toast; with one page,
						// currentPage stays 1 and the toast never shows because of currentPage >
						// 1.
						if ((currentPage > 1 && currentPage >= totalPage)) {
							Toast.makeText(getApplicationContext(), "已无更多数据",
									Toast.LENGTH_SHORT).show();
						}

					}
				});
	}

	// 更多
	private void loadMore() {
		new AsyncTask<Void, Void, List<Member>>() {
			@Override
			protected List<Member> doInBackground(Void... params) {
				// Created lazily and shared with QueryMemberListThread, whichever runs first.
				if (societyCircleService == null) {
					societyCircleService = new SocietyCircleServiceImpl(context);
				}
				// Advanced before the query, so from page 2 this asks for page 3.
				currentPage += 1;
				pageBean = societyCircleService.queryCircleMemberList(groupId,
						currentPage);
				// A null bean, null list or empty list all count as failure and return null.
				if (pageBean == null || pageBean.getList() == null
						|| pageBean.getList().size() <= 0) {
					return null;
				} else {
					return pageBean.getList();
				}
			}

			protected void onPostExecute(List<Member> result) {
				if (result == null) {
					// Rolls the page back, so after page 3 fails currentPage is 2 and the next
					// attempt asks for 3 again.
					currentPage -= 1;
					// 获取更多数据失败！
					ToastUtil.showToast(
							context,
							getResources().getString(R.string.load_more_failure),
							Toast.LENGTH_LONG);
				} else {
					// The adapter holds this same list object, so appending and notifying shows
					// the new rows.
					memberList.addAll(result);
					memberListAdapter.notifyDataSetChanged();
				}
				// Called on both success and failure so the footer leaves its loading state, given
				// the page counts.
				mPullToRefreshListView.onRefreshComplete(currentPage.intValue(), totalPage.intValue());
			};
		}.execute();
	}

	// 线程
	private class QueryMemberListThread implements Runnable {
		@Override
		public void run() {
			if (societyCircleService == null) {
				societyCircleService = new SocietyCircleServiceImpl(context);
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			// Every full load restarts at page 1, discarding any pages loadMore advanced to.
			currentPage = 1;
			pageBean = societyCircleService.queryCircleMemberList(groupId,
					currentPage);
			if (pageBean != null && pageBean.getList() != null
					&& pageBean.getList().size() > 0) {
				// totalPage only changes on a non-empty first page; failures keep the old value.
				totalPage = pageBean.getTotalPage();
				// The rows go to the handler, which refills the list on the main thread.
				message.obj = pageBean.getList();
				bundle.putString("result", "success");
			} else {
				// A bean with a null list gives "error" (no-result view); a null bean or an empty
				// list gives "time_out" (error view with retry).
				if (pageBean != null && pageBean.getList() == null) {
					bundle.putString("result", "error");
				} else {
					bundle.putString("result", "time_out");
				}
			}
			message.setData(bundle);
			// The Handler is built during field setup on the main thread, so handleMessage runs
			// there and may touch views.
			QMemberHandle.sendMessage(message);
		}
	}

	// 线程加载数据
	private Handler QMemberHandle = new Handler() {
		public void handleMessage(Message msg) {
			// Ends the list's refresh state before the result is checked, whatever the outcome.
			mPullToRefreshListView.onRefreshComplete(currentPage.intValue(), totalPage.intValue());
			String result = msg.getData().getString("result");
			if (!StringUtil.isNull(result) && "success".equals(result)) {
				loadStateView.stopLoad();
				// On the first success memberList takes the message's list; later reloads clear
				// and refill the same object instead of replacing it.
				if (memberList != null) {
					memberList.clear();
					memberList.addAll((List<Member>) msg.obj);
				} else {
					memberList = (List<Member>) msg.obj;
				}
				// A new adapter is built and set on each successful full load.
				initViews();
			} else if (!StringUtil.isNull(result) && "error".equals(result)) {
				loadStateView.showNoResult();
			} else if (!StringUtil.isNull(result) && "time_out".equals(result)) {
				loadStateView.showError();
				loadStateView.setOnLoadErrorRlOnClick(reload_click_listener);
			}
		}
	};

	// 适配器
	private class MemberListAdapter extends BaseAdapter {
		/** logo的tag **/
		private String sign = SocietyCircleMemberList.class.getName();
		private Context context;
		private List<Member> memberList;
		private LayoutInflater inflater;

		public MemberListAdapter(Context context, List<Member> memberList) {
			this.context = context;
			this.memberList = memberList;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return memberList.size();
		}

		@Override
		public Object getItem(int position) {
			return memberList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return memberList.get(position).getMemId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder is created with a fresh row and stored in its tag; recycled rows get it
			// back from the tag instead of finding views again.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.adapter_member_circle_friend, null);

				viewHolder = new ViewHolder();
				viewHolder.adapter_member_circle_friend_rr = (RelativeLayout) convertView
						.findViewById(R.id.adapter_member_circle_friend_rr);
				viewHolder.headIv = (ImageView) convertView
						.findViewById(R.id.adapter_member_circle_friend_left_img);
				viewHolder.nameTv = (TextView) convertView
						.findViewById(R.id.adapter_member_circle_friend_membername_tv);
				viewHolder.sexIv = (ImageView) convertView
						.findViewById(R.id.adapter_member_circle_friend_sex_tv);
				viewHolder.descTv = (TextView) convertView
						.findViewById(R.id.adapter_member_circle_friend_signature);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			/** 给控件赋值 **/
			Member member = memberList.get(position);
			// logo
			String url = ActivityUtil.changeImageUrl(context,
					SocietyCircleMemberList.class, member.getMemberPhoto());
			// A view whose tag already equals url + ",true" is left alone; otherwise the
			// placeholder is shown and a download queued, so recycled rows don't keep an old
			// photo.
			String tag = url + ",true";
			if (!tag.equals(String.valueOf(viewHolder.headIv.getTag()))) {
				viewHolder.headIv.setImageResource(R.drawable.member_photo);
				CommonConstant.downloadImage.addTask(url, viewHolder.headIv);
			}
			// 执行异步下载的线程
			CommonConstant.downloadImage.doTask(sign);
			// 昵称
			if (!StringUtil.isNull(member.getNickName())) {
				viewHolder.nameTv.setText(member.getNickName());
			} else {
				// Falls back to the user name when no nickname is set.
				viewHolder.nameTv.setText(member.getUserName());
			}
			// 签名
			if (!StringUtil.isNull(member.getSignature())) {
				viewHolder.descTv.setText(member.getSignature());
			} else {
				// Cleared explicitly so a recycled row doesn't keep the previous member's
				// signature.
				viewHolder.descTv.setText("");
			}
			// 性别
			if (member.getSex().equals("girl")) {
				viewHolder.sexIv.setVisibility(View.VISIBLE);
				viewHolder.sexIv
						.setBackgroundResource(R.drawable.circle_member_list_girl);
			} else if (member.getSex().equals("boy")) {
				viewHolder.sexIv.setVisibility(View.VISIBLE);
				viewHolder.sexIv
						.setBackgroundResource(R.drawable.circle_member_list_boy);
			} else {
				// Any value other than "girl" or "boy" hides the icon, so a recycled row can't
				// keep the previous member's icon.
				viewHolder.sexIv.setVisibility(View.GONE);
			}
			// Read back by member_circle_friend_listener to find which member was tapped.
			viewHolder.adapter_member_circle_friend_rr.setTag(position);
			viewHolder.adapter_member_circle_friend_rr
					.setOnClickListener(member_circle_friend_listener);
			return convertView;
		}

		/**
		 * Caches the row's child views so getView doesn't call findViewById for reused rows.
		 */
		private class ViewHolder {
			private RelativeLayout adapter_member_circle_friend_rr;
			private ImageView headIv;
			private TextView nameTv;
			private ImageView sexIv;
			private TextView descTv;
		}
	}
}
