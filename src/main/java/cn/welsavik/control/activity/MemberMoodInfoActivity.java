/*
 * Shows the signed-in member's own posts in a pull-to-refresh list, with paging, deletion and
 * threaded replies to comments. GetMemberMood first shows any cached first page stored under a
 * per-member key, then fetches page one on a worker thread. Worker threads and an AsyncTask call
 * MemberFriendsQueryService and pass a "result" string in a Bundle to Handlers on the main thread.
 * Those Handlers update the shared breastList, rebind or notify the adapter, and write the page
 * back to the cache. Positions such as moodId and moodPostion must be stored before the worker
 * that reads them starts. Replies are regrouped into threads by SortBreastAdvisors before they are
 * displayed.
 */
package cn.welsavik.control.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.view.FaceRelativeLayout;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.control.view.MeasuredListView;
import cn.welsavik.pojo.Member;
import cn.welsavik.pojo.MemberBreast;
import cn.welsavik.pojo.MemberBreastAdvisors;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.service.MemberFriendsQueryService;
import cn.welsavik.service.impl.MemberFriendsQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.CacheObjectUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.FaceConversionUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.FooterLoadingLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的心情
 * 
 */
public class MemberMoodInfoActivity extends BaseActivity {
	
	/**
	 * Latest page from the server or the cache; the worker thread replaces it, and the handlers
	 * write its list back to the cache after each change.
	 */
	private PageBean pageBean;
	private Context mood_context;
	
	/**
	 * One-based page index. loadMore raises it before each request and lowers it again when the
	 * request fails; totalPage comes from the server.
	 */
	private Integer currentPage = 1;
	private Integer totalPage = 0;
	/**
	 * The list the row adapter renders. The adapter keeps this same object, so in-place changes
	 * followed by notifyDataSetChanged show up without building a new adapter.
	 */
	private List<MemberBreast> breastList = new ArrayList<MemberBreast>();
	private ProgressDialog progressDialog = null;
	private MemberFriendsQueryService queryService;
	private PopupWindow selectPopupWindow = null;
	private View popupWindowView = null;
	private FaceRelativeLayout faceRelativeLayout;
	private Button btn_send;
	private EditText et_sendmessage;
	/**
	 * Cache key for this member's posts. For example, member id 42 gives "42_mood"; with no member
	 * id, a shared "member_mood" key is used.
	 */
	private String MEMBER_MOOD = null;
	/**
	 * True when the last cache read found a non-empty list. On a failed fetch it picks a toast
	 * over the full-screen error view.
	 */
	private boolean isExitCache = false;
	/**
	 * Confirmation dialog built once in setDeleteMoodFlag and reused for every delete.
	 */
	private Dialog deleteMemberMood = null;
	
	private TextView title; // 标题栏中间文字
	private LinearLayout title_left_ll;
	private Button title_left;
	private LinearLayout title_right_ll;
	private Button title_right;
	private ListView activity_member_mood_lv;
	private PullToRefreshListView mPullToRefreshListView;
	
	private LoadStateView loadStateView;
	
	/**
	 * The order matters: registerView finds the views and builds the cache key before bindListener
	 * attaches listeners to them, and GetMemberMood needs the key to read the cache.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE); //设置为无标题
		setContentView(R.layout.activity_member_mood);
		mood_context = this;
		// Registered with ExitUtil here and removed again in onDestroy.
		ExitUtil.getInstance().addActivity(this);
		registerView();
		bindListener();
		GetMemberMood(true);
	}

	/**
	 * 注册页面控件
	 */
	private void registerView() {
		//头文件
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_left = (Button) findViewById(R.id.title_left);
		title_right_ll = (LinearLayout) findViewById(R.id.title_right_ll);
		title_right = (Button) findViewById(R.id.title_right);
		title = (TextView) findViewById(R.id.title_tv);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_member_mood_lv);
		// Adapters are set on this inner ListView, not on the pull-to-refresh wrapper.
		activity_member_mood_lv = mPullToRefreshListView.getRefreshableView();
		setPageShow();
	}

	/**
	 * 页面显示设置
	 */
	private void setPageShow() {
		title_left_ll.setVisibility(View.VISIBLE);
		title_left.setVisibility(View.VISIBLE);
		title_right_ll.setVisibility(View.VISIBLE);
		title_right.setVisibility(View.VISIBLE);
		title_right.setBackgroundResource(R.drawable.activity_member_mood_release);
		title.setText("我的心情");
		loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
		// The key depends on the global member info, so it is computed before any cache read.
		if (CommonConstant.MEMBER_INFO != null && CommonConstant.MEMBER_INFO.getMemId() != null) {
			MEMBER_MOOD = CommonConstant.MEMBER_INFO.getMemId() + "_mood";
		} else {
			MEMBER_MOOD = "member_mood";
		}
		initializeReplayView();
		setDeleteMoodFlag();
	}

	/**
	 * 初始化回复布局
	 */
	private void initializeReplayView() {
		// The reply popup is inflated once and reused for every reply. btn_send and et_sendmessage
		// are found inside it, so this must run before bindListener.
		popupWindowView = getLayoutInflater().inflate(R.layout.custom_facerelativelayout, null);
		// Created non-focusable; initPopuWindow makes it focusable just before showing so the
		// EditText can take typing.
		selectPopupWindow = new PopupWindow(popupWindowView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		selectPopupWindow.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		faceRelativeLayout = (FaceRelativeLayout) popupWindowView.findViewById(R.id.FaceRelativeLayout);
		// Sets up the face input layout as a text reply box with a "confirm" send button.
		faceRelativeLayout.clearEditTextHint();
		faceRelativeLayout.setSendBtnTextAndColor("确定", getResources().getColor(R.color.public_white));
		faceRelativeLayout.setMode(FaceRelativeLayout.Mode.TEXT);
		faceRelativeLayout.setImageMode(FaceRelativeLayout.ImageMode.BOTTOM);
		btn_send = (Button) popupWindowView.findViewById(R.id.btn_send);//发送按钮
		et_sendmessage = (EditText) popupWindowView.findViewById(R.id.et_sendmessage);
	}
	
	/**
	 * 绑定页面控件监听
	 */
	private void bindListener() {
		title_left_ll.setOnClickListener(title_left_ll_listener);
		title_right.setOnClickListener(title_right_listener);
		btn_send.setOnClickListener(btn_send_listener);
		// Attaches load-more, pull-to-refresh and last-item listeners.
		changeListView();
	}
	
	/**
	 * 查询缓存数据
	 */
	private void queryDataCache() {
		// 得到缓存对象
		pageBean = (PageBean) CacheObjectUtil.getInstance(mood_context).readObject(MEMBER_MOOD);
		// Only a non-empty cached list counts as a cache hit. The page index then resets to 1, and
		// the cached rows are shown at once.
		if (pageBean != null && pageBean.getList() != null && pageBean.getList().size() > 0) { // 判断是否有缓存
			isExitCache = true;
			currentPage = 1;
			totalPage = pageBean.getTotalPage();
			// breastList now shares the list object held by the cached page.
			breastList = pageBean.getList();
			friendMoodAdapter = new ShowMemberMoodAdapter(mood_context, breastList);
			activity_member_mood_lv.setAdapter(friendMoodAdapter);
		} else {
			isExitCache = false;
		}
	}
	
	/**
	 * bool is true on first open and on retry, where the full-screen load state is used. It is
	 * false after returning from another screen, where a toast is used instead.
	 */
	private void GetMemberMood(boolean bool) {
		queryDataCache();
		if (ActivityUtil.checkNetWork(mood_context)) { // 判断网络情况
			// Cleared until the worker thread sets it from the server response.
			totalPage = 0;
			if (pageBean != null && pageBean.getList() != null && pageBean.getList().size() > 0) {
				// With cached rows already shown, the pull-to-refresh header is used instead of
				// the full-screen loading view. This branch starts no thread itself.
				mPullToRefreshListView.setRefreshing(true); // 如果有缓存的情况下，默认刷新
			} else {
				if (bool && loadStateView != null) {
					loadStateView.startLoad();
				}
				// Without a cache, page one is fetched directly on a new thread.
				Thread thread = new Thread(new GetFriendMoodThread());
				thread.start();
			}
		} else {
			// Offline case. A cache gives only a toast, while no cache shows the no-network view
			// with a retry listener.
			if (bool) {
				//判断是否有缓存
				if (pageBean != null && pageBean.getList() != null){
					ToastUtil.showToast(mood_context, getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
				} else {
					if (loadStateView != null) {
						loadStateView.showNoIntent();
						loadStateView.setOnNoIntentRefresh(reload_tv_click_listener);
					}
				}
			} else {
				ToastUtil.showToast(mood_context, getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
			}
		}
	}

	// 加载失败重新加载事件
	private OnClickListener reload_tv_click_listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (loadStateView != null) {
				loadStateView.stopLoad();
			}
			GetMemberMood(true);
		}
	};
	
	/**
	 * 下拉刷新事件
	 */
	private void changeListView() {
		// 加载更多
		mPullToRefreshListView.setLoadingMoreListener(new FooterLoadingLayout.LoadingMoreListener() {
					@Override
					public void loadingMore() {
						// 避免在刷新时加载更多
						if (!mPullToRefreshListView.isRefreshing()) {
							loadMore();
						} 
					}
				});
		// 下拉刷新
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// 更新时间
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// 更新显示标签
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						// 执行获取我的心情界面心情
						Thread thread = new Thread(new GetFriendMoodThread());
						thread.start();
					}
				});
		//最后一个Item显示监听器
		mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// Only shows a toast once the last page is reached; it does not block
						// loading.
						if (currentPage.intValue() >= totalPage.intValue()) {
							Toast.makeText(getApplicationContext(), "已无更多数据", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	
	/**
	 * 设置删除心情提示框
	 */
	private void setDeleteMoodFlag() {
		// The confirm button deletes the row whose position was stored in num when its delete
		// button was tapped.
		deleteMemberMood = new Dialog(mood_context, R.style.dialog);
		View view = LinearLayout.inflate(mood_context, R.layout.dialog_delete_member_mood_flag, null);
		deleteMemberMood.setContentView(view);
		Button cancleDelete = (Button) view.findViewById(R.id.dialog_cancle_delete_member_mood_flag);
		Button determineDelete = (Button) view.findViewById(R.id.doalog_determine_delete_member_mood_flag);
		cancleDelete.setOnClickListener(doalog_cancle_delete_member_mood_flag_linear);
		determineDelete.setOnClickListener(doalog_determine_delete_member_mood_flag_linear);
	}
	
	private OnClickListener title_left_ll_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();// 返回
		}
	};
	
	/**
	 * Records which child screen was opened, so onActivityResult can tell the two results apart.
	 */
	private String activityFlag = null;
	private OnClickListener title_right_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			activityFlag = "moodRelease";
			Intent intent = new Intent(mood_context, MemberMoodReleaseActivity.class);
			// Request code 1; the release screen's result is checked in onActivityResult.
			startActivityForResult(intent, 1);
		}
	};
	
	private OnClickListener doalog_cancle_delete_member_mood_flag_linear = new OnClickListener() {	
		@Override
		public void onClick(View v) {
			// 关闭删除提示框
			if (deleteMemberMood != null || deleteMemberMood.isShowing()) {
				deleteMemberMood.dismiss();
			}
		}
	};
	
	/**
	 * Starts the delete for the row stored in num, then closes the dialog.
	 */
	private OnClickListener doalog_determine_delete_member_mood_flag_linear = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Thread thread = new Thread(new DeleteMemberMoodThread(num));
			thread.start();
			// 关闭提示框
			if (deleteMemberMood != null || deleteMemberMood.isShowing()) {
				deleteMemberMood.dismiss();
			}
		}
	};
	
	/** ListView的删除心情Button点击事件监听 */
	private int num;
	private OnClickListener adapter_member_delete_mood_bt_listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (deleteMemberMood != null || !deleteMemberMood.isShowing()) {
				deleteMemberMood.show(); // 提示框
			}
			// getView tags the delete button with an Integer position, read here as text and
			// parsed.
			num = Integer.parseInt(String.valueOf(v.getTag()));
		}
	};
	
	private OnClickListener btn_send_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The text is captured here and passed to the thread before the field is cleared
			// below.
			String content = et_sendmessage.getText().toString();
			if (StringUtil.isNull(content)
					&& TextUtils.isEmpty(content.trim())) {
				ToastUtil.showToast(mood_context, "回复内容不能为空哦！", Toast.LENGTH_SHORT);
			} else {
				// One progress dialog is created lazily and reused; SendReplayInfoHandler
				// dismisses it.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(mood_context);
				}
				progressDialog.setMessage("数据提交中，请稍等……");
				progressDialog.show();
				// The thread also reads moodPostion, replayposition and replayMoodId, which
				// initPopuWindow set when the popup opened.
				Thread thread = new Thread(new SendReplayInfoThread(content));
				thread.start();

				et_sendmessage.setText("");
				// 关闭输入框
				if (selectPopupWindow != null || selectPopupWindow.isShowing()) {
					selectPopupWindow.dismiss();
				}
			}
		}
	};
	
	/**
	 * List position, not server id, of the post being deleted. The delete thread turns it into an
	 * id, and the handler removes that same index.
	 */
	private int moodId;

	/**
	 * 删除当前用户发表的心情线程
	 *
	 */
	private class DeleteMemberMoodThread implements Runnable{
		
		private Message message;
		private Bundle bundle;
		private boolean deleteBool;
		
		/**
		 * Stored in the outer field so DeleteMemberMoodHandler can remove the same row after the
		 * call returns.
		 */
		public DeleteMemberMoodThread(int moodId){
			MemberMoodInfoActivity.this.moodId = moodId;
		}

		@Override
		public void run() {
			// The service is created lazily by whichever background task needs it first, then
			// shared.
			if (queryService == null) {
				queryService = new MemberFriendsQueryServiceImpl(mood_context);
			}
			message = new Message();
			bundle = new Bundle();
			// Turns the row position into the post's server id before calling delete.
			deleteBool = queryService.deleteMemberMood(breastList.get(MemberMoodInfoActivity.this.moodId).getId());
			if (deleteBool) { //删除成功返回
				bundle.putString("result", "success");
			} else {
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			// The Handler was created on the main thread as a field, so the result is handled
			// there.
			DeleteMemberMoodHandler.sendMessage(message);
		}
	}
	
	private ShowMemberMoodAdapter friendMoodAdapter;
	
	/**
	 * 初始化心情数据页面Handler
	 */
	private Handler GetFriendMoodHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Runs for every result, so the refresh header and footer always stop, passing the
			// page counts.
			mPullToRefreshListView.onRefreshComplete(currentPage, totalPage); //刷新加载完毕
			String result = msg.getData().getString("result");
			if (loadStateView != null) {
				loadStateView.stopLoad();
			}
			// On success the same breastList object is refilled with sorted rows, and a new
			// adapter is set.
			if ("success".equals(result)) {
				if (breastList != null && breastList.size() > 0) {
					breastList.clear();
				}
				if (breastList == null) {
					breastList = new ArrayList<MemberBreast>();
				}
				// pageBean was replaced by the worker thread before it posted. Clearing breastList
				// above therefore cannot empty the list being copied here.
				breastList.addAll(SortBreastAdvisors(pageBean.getList())); //整理回复顺序
				friendMoodAdapter = new ShowMemberMoodAdapter(mood_context, breastList);
				activity_member_mood_lv.setAdapter(friendMoodAdapter);
				// 保存缓存数据
				CacheObjectUtil.getInstance(mood_context).saveObject(pageBean, MEMBER_MOOD);
			} else if ("error".equals(result)) {
				// "error" means the server answered without a list. Cached rows are dropped and
				// the no-result view is shown.
				if (isExitCache) {
					activity_member_mood_lv.setAdapter(null);
				}
				loadStateView.showNoResult();
			} else if ("timeout".equals(result)) {
				if (!isExitCache) {
					loadStateView.showError();
					loadStateView.setOnLoadErrorRlOnClick(reload_tv_click_listener);
				} else {
					ToastUtil.showToast(mood_context, getResources().getString(R.string.data_refresh_failure), Toast.LENGTH_SHORT);
				}
			}
		};
	};
	
	/**
	 * 初始化回复心情数据Handler
	 */
	private MemberBreastAdvisors breastAdvisors = null;
	/**
	 * On success, adds the new reply to its post, rebinds just that visible row's reply list, and
	 * updates the cache.
	 */
	private Handler SendReplayInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			if ("success".equals(result)) { // 返回成功
				ToastUtil.showToast(mood_context, "心情回复成功！", Toast.LENGTH_SHORT);
				// If the post already has replies, the new one is appended and the list re-sorted
				// so it sits under its parent. Otherwise a one-item list is set without sorting.
				if (breastList != null && breastList.size() > 0
						&& breastList.get(moodPostion).getMemberBreastAdvisorList() != null 
						&& breastList.get(moodPostion).getMemberBreastAdvisorList().size() > 0) {
					breastList.get(moodPostion).getMemberBreastAdvisorList().add(breastAdvisors);
					// SortBreastAdvisors returns the same list object, so the row adapter still
					// points at breastList.
					breastList = SortBreastAdvisors(breastList);
				} else {
					List<MemberBreastAdvisors> list = new ArrayList<MemberBreastAdvisors>();
					list.add(breastAdvisors);
					breastList.get(moodPostion).setMemberBreastAdvisorList(list);
				}
				// Turns the adapter position into an index among the visible children. For
				// example, moodPostion 5 with first visible position 3 gives child 5 - (3 - 1) =
				// 3.
				int position = moodPostion - (activity_member_mood_lv.getFirstVisiblePosition()-1); //取PositionView
				View view = activity_member_mood_lv.getChildAt(position);
				MeasuredListView listview = (MeasuredListView) view.findViewById(R.id.adapter_member_mood_member_replaylv);
				LinearLayout adapter_member_mood_ring_ll = (LinearLayout) view.findViewById(R.id.adapter_member_mood_ring_ll);
				MemberReplayAdapter replayAdapter = new MemberReplayAdapter(mood_context, moodPostion, breastList.get(moodPostion).getMemberBreastAdvisorList());
				listview.setAdapter(replayAdapter);
				selectPopupWindow.dismiss();
				if (adapter_member_mood_ring_ll.getVisibility() == View.GONE) {
					adapter_member_mood_ring_ll.setVisibility(View.VISIBLE);
				}
				// 保存缓存数据
				pageBean.setList(breastList);
				CacheObjectUtil.getInstance(mood_context).saveObject(pageBean, MEMBER_MOOD);
			} else {
				if (ActivityUtil.checkNetWork(mood_context)) { // 判断网络情况
					ToastUtil.showToast(mood_context, "数据获取失败，请重试！", Toast.LENGTH_SHORT);
				} else {
					ToastUtil.showToast(mood_context, getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
				}
			}
			// Whatever the result, the spinner and progress dialog are closed.
			if (loadStateView != null) {
				loadStateView.stopLoad();
			}
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Unregisters from ExitUtil, then evicts this screen's images from memory. Their keys are
		// the class name, a dash, and the URL.
		ExitUtil.getInstance().deleteActivity(this);
		List<String> urlList = CommonConstant.cacheImgUrlList.get(MemberMoodInfoActivity.class.getName());
		if (urlList != null && urlList.size() > 0 ) {
			for (int i = 0; i < urlList.size(); i++) {
				String url = new StringBuilder(
						MemberMoodInfoActivity.class.getName()).append("-")
						.append(urlList.get(i)).toString();
				CommonConstant.downloadImage.deleteImageMemoryCache(url);  //删除内存中缓存
			}
		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * Reply text set by the SendReplayInfoThread constructor and read in its run.
	 */
	private String replayContent;
	
	/**
	 * 回复心情信息线程
	 *
	 */
	private class SendReplayInfoThread implements Runnable{
		
		public SendReplayInfoThread(String content){
			replayContent = content;
		}

		@Override
		public void run() {
			if (queryService == null) {
				queryService = new MemberFriendsQueryServiceImpl(mood_context);
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			// The replied-to member comes from the comment at replayposition in post moodPostion.
			// It is sent with the post id, the comment id and the text.
			Member member = new Member();
			member.setMemId(breastList.get(moodPostion).getMemberBreastAdvisorList().get(replayposition).getMemberId());
			member.setUserName(breastList.get(moodPostion).getMemberBreastAdvisorList().get(replayposition).getMemberUserName());
			member.setNickName(breastList.get(moodPostion).getMemberBreastAdvisorList().get(replayposition).getMemberNickName());
			breastAdvisors = queryService.memberAddReplayMoodComment(member, breastList.get(moodPostion).getId(), replayMoodId, replayContent);
			// Success needs a returned comment that is marked as a reply and has a server id.
			if (breastAdvisors != null && breastAdvisors.isReplayAdvisor() && breastAdvisors.getId() != null) {
				bundle.putString("result", "success");
			} else {
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			SendReplayInfoHandler.sendMessage(message);
		}
	}
	
	// 得到所有直接的和间接的数据
	public void replayArray(String advisorId,
			List<MemberBreastAdvisors> memberBreastAdvisorsList,
			List<MemberBreastAdvisors> mbaList) {
		// Depth-first walk. Each entry whose parent id equals advisorId is appended, then its own
		// replies are found. For example, A(id 7), B(parent 7, id 9) and C(parent 9) give A, B, C.
		// Ids are compared as strings, so a null parent becomes "null". It relies on the reply
		// links forming a tree, since it keeps no record of visited entries.
		for (int i = 0; i < memberBreastAdvisorsList.size(); i++) {
			if (String.valueOf(memberBreastAdvisorsList.get(i)
					.getReplayAdvisorId()).equals(advisorId)) {
				mbaList.add(memberBreastAdvisorsList.get(i));
				replayArray(
						String.valueOf(memberBreastAdvisorsList.get(i).getId()),
						memberBreastAdvisorsList, mbaList);
			}
		}
	}

	// 排序
	private List<MemberBreast> SortBreastAdvisors(List<MemberBreast> list) {
		// Rebuilds each post's reply list. Entries of type "advisor" keep their order, and each is
		// followed by its reply chain from replayArray. Entries that cannot be reached from one
		// are dropped. The list passed in is changed in place and returned.
		for (int i = 0; i < list.size(); i++) {

			List<MemberBreastAdvisors> advisorsList1 = new ArrayList<MemberBreastAdvisors>();
			List<MemberBreastAdvisors> advisorsList2 = new ArrayList<MemberBreastAdvisors>();
			List<MemberBreastAdvisors> advisorsList = list.get(i)
					.getMemberBreastAdvisorList();
			if (advisorsList != null && advisorsList.size() > 0) {
				for (int j = 0; j < advisorsList.size(); j++) {
					if ("advisor".equals(advisorsList.get(j).getAdvisorType())) {
						advisorsList1.add(advisorsList.get(j));
						replayArray(String.valueOf(advisorsList.get(j).getId()),
								advisorsList, advisorsList1);
					}
				}
			}
			// Set even when the old list was null or empty, so afterwards every post has a
			// non-null, possibly empty list.
			list.get(i).setMemberBreastAdvisorList(advisorsList1);
		}
		return list;
	}

	// 加载更多数据
	private void loadMore() {
		// Loads the next page in the background and appends it. For example, with currentPage 2 it
		// requests page 3; if nothing comes back, the index returns to 2 and a toast is shown.
		new AsyncTask<Void, Void, List<MemberBreast>>() {

			@Override
			protected List<MemberBreast> doInBackground(Void... params) {
				if (queryService == null) {
					queryService = new MemberFriendsQueryServiceImpl(mood_context);
				}
				// Raised before the request, so the failure branch in onPostExecute must undo it.
				currentPage++; // 当前页数加1
				PageBean morePage = queryService.queryMemberMoods(CommonConstant.MEMBER_INFO.getMemId(), currentPage);
				// An empty list is treated the same as a failed request.
				return morePage != null && morePage.getList() != null && morePage.getList().size() > 0 ? morePage.getList() : null;
			}

			@Override
			protected void onPostExecute(List<MemberBreast> result) {
				if (result == null) { // 加载更多赋null
					currentPage--;
					ToastUtil.showToast(mood_context, getResources()
							.getString(R.string.load_more_failure),
							Toast.LENGTH_LONG);
				} else {
					// The adapter wraps this same breastList, so appending and notifying is enough
					// to show the new rows.
					breastList.addAll(SortBreastAdvisors(result));
					friendMoodAdapter.notifyDataSetChanged();
				}

				// 刷新加载完毕
				mPullToRefreshListView.onRefreshComplete(currentPage, totalPage);
			}
		}.execute();
	}
	
	/**
	 * 查询当前用户发表的心情线程
	 *
	 */
	private class GetFriendMoodThread implements Runnable{
		
		@Override
		public void run() {
			// A refresh always reloads from the first page.
			currentPage = 1;
			if (queryService == null) {
				queryService = new MemberFriendsQueryServiceImpl(mood_context);
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			// Needs a signed-in member, since the member id comes from the global member info.
			pageBean = queryService.queryMemberMoods(CommonConstant.MEMBER_INFO.getMemId(), currentPage);
			if (pageBean != null && pageBean.getList() != null && pageBean.getList().size() > 0) { // 查询成功返回
				// Page index and total come from the server's answer.
				currentPage = pageBean.getCurrentPage();
				totalPage = pageBean.getTotalPage();
				bundle.putString("result", "success");

			} else if (pageBean != null && pageBean.getList() == null) { // 查询失败返回
				bundle.putString("result", "error");
			} else if (pageBean == null) { // 超时返回
				bundle.putString("result", "timeout");
			}
			message.setData(bundle);
			GetFriendMoodHandler.sendMessage(message);
		}
	}
	
	/**
	 * 我的心情数据适配器
	 *
	 */
	private class ShowMemberMoodAdapter extends BaseAdapter{
		/**
		 * Holds a reference to the list it is given, not a copy.
		 */
		private Context mContext;
		private List<MemberBreast> breastsList = null;
		
		public ShowMemberMoodAdapter(Context context, List<MemberBreast> list){
			mContext = context;
			breastsList = list;
		}

		@Override
		public int getCount() {
			// A null or empty list counts as zero rows.
			return breastsList != null && breastsList.size() > 0 ? breastsList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return breastsList != null && breastsList.size() > 0 ? breastsList.get(position) : 0;
		}

		@Override
		public long getItemId(int position) {
			return breastsList != null && breastsList.size() > 0 ? position : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ShowFriendMoodBuffer viewBuffer = null;
			View view = convertView;
			// Rows are inflated once and reused; the holder caches the view lookups.
			if (view == null) {
				view = LinearLayout.inflate(mContext, R.layout.adapter_member_mood_item, null);
				viewBuffer = new ShowFriendMoodBuffer(view);
				view.setTag(viewBuffer);
			} else {
				viewBuffer = (ShowFriendMoodBuffer) view.getTag();
			}
			//添加心情时间
			viewBuffer.adapter_member_mood_member_addmood_time.setText(breastsList.get(position).getAddTime());
			//心情内容
			viewBuffer.adapter_member_mood_member_content.setText(breastsList.get(position).getContent());
			// The position tag is read back by the delete and row click listeners.
			viewBuffer.adapter_member_delete_mood_bt.setTag(position);
			viewBuffer.adapter_member_delete_mood_bt.setOnClickListener(adapter_member_delete_mood_bt_listener);
			//赞显示人数
			String praiseMan = null;
			// The praise line appears only when there are praise names and a count.
			if (!StringUtil.isNull(breastsList.get(position).getPraiseMan()) && breastsList.get(position).getGoodCount() != null) {
				viewBuffer.adapter_member_mood_zan_rl.setVisibility(View.VISIBLE);
				// Names are added to the front, so their order is reversed. A name of 5 or more
				// characters is cut to 5 and gets "…" when names already follow it. For example,
				// "bob,charlie" becomes "charl…,bob".
				String praString[] = breastsList.get(position).getPraiseMan().split(",");
				for (int i = 0; i < praString.length; i++) {
					if(praString[i].length() >= 5){
						if (!StringUtil.isNull(praiseMan)) {
							praiseMan = new StringBuilder(praString[i].substring(0, 5)).append("…,")
									.append(praiseMan).toString();
						}else {
							praiseMan = praString[i].substring(0, 5);
						}
					}else{
						if (!StringUtil.isNull(praiseMan)) {
							praiseMan = new StringBuilder(praString[i]).append(",").append(praiseMan).toString();
						}else {
							praiseMan = praString[i];
						}
					}
				}
				// Builds "names等N人". The names are coloured up to the last "等", and the count
				// suffix gets a second colour.
				SpannableString string = new SpannableString(new StringBuilder(String.valueOf(praiseMan)).append("等").append(breastsList.get(position).getGoodCount()).append("人").toString());
				string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.activity_member_friend_center_friend_info_tv_bg)), 0, string.toString().lastIndexOf("等"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//赞人字体颜色
				string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.activity_member_mood_details_info_tv_bg)), string.toString().lastIndexOf("等"), string.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);//赞字体颜色
				viewBuffer.adapter_member_mood_zan_tv.setText(string);
			} else {
				viewBuffer.adapter_member_mood_zan_rl.setVisibility(View.GONE);
			}
			//回复内容
			if (breastsList.get(position).getMemberBreastAdvisorList() != null 
					&& breastsList.get(position).getMemberBreastAdvisorList().size() > 0) {
				// Replies go into a nested MeasuredListView, with a new adapter that knows this
				// post's position.
				viewBuffer.adapter_member_mood_member_replayrl.setVisibility(View.VISIBLE);
				MemberReplayAdapter msgadapter = new MemberReplayAdapter(mContext, position, breastsList.get(position).getMemberBreastAdvisorList());
				viewBuffer.adapter_member_mood_member_replaylv.setAdapter(msgadapter);
			} else {
				// The adapter is cleared when there are no replies, so a reused row does not show
				// another post's replies.
				viewBuffer.adapter_member_mood_member_replaylv.setAdapter(null);
				viewBuffer.adapter_member_mood_member_replayrl.setVisibility(View.GONE);
			}
			//每条心情点击跳转
			viewBuffer.adapter_member_mood_item_ll.setTag(position);
			viewBuffer.adapter_member_mood_item_ll.setOnClickListener(adapter_member_mood_item_ll_listener);
			
			return view;
		}
		
		/**
		 * 我的心情列表项控件
		 */
		class ShowFriendMoodBuffer {
			private TextView adapter_member_mood_member_addmood_time;
			private TextView adapter_member_mood_member_content;
			private Button adapter_member_delete_mood_bt;
			private MeasuredListView adapter_member_mood_member_replaylv;
			private LinearLayout adapter_member_mood_ring_ll;
			private RelativeLayout adapter_member_mood_zan_rl;
			private RelativeLayout adapter_member_mood_member_replayrl;
			private TextView adapter_member_mood_zan_tv;
			private LinearLayout adapter_member_mood_item_ll;

			public ShowFriendMoodBuffer(View view) {
				this.adapter_member_mood_member_addmood_time = (TextView) view.findViewById(R.id.adapter_member_mood_member_addmood_time);
				this.adapter_member_mood_member_content = (TextView) view.findViewById(R.id.adapter_member_mood_member_content);
				this.adapter_member_delete_mood_bt = (Button) view.findViewById(R.id.adapter_member_delete_mood_bt);
				this.adapter_member_mood_member_replaylv = (MeasuredListView) view.findViewById(R.id.adapter_member_mood_member_replaylv);
				this.adapter_member_mood_ring_ll = (LinearLayout) view.findViewById(R.id.adapter_member_mood_ring_ll);
				this.adapter_member_mood_zan_rl = (RelativeLayout) view.findViewById(R.id.adapter_member_mood_zan_rl);
				this.adapter_member_mood_member_replayrl = (RelativeLayout) view.findViewById(R.id.adapter_member_mood_member_replayrl);
				this.adapter_member_mood_zan_tv = (TextView) view.findViewById(R.id.adapter_member_mood_zan_tv);
				this.adapter_member_mood_item_ll = (LinearLayout) view.findViewById(R.id.adapter_member_mood_item_ll);
			}
		}
	}
	
	/**
	 * 初始化删除个人发表的心情Handler方法
	 */
	private Handler DeleteMemberMoodHandler = new Handler() {
		// remove gets an int here, so it removes by index, the same index the delete thread used.
		public void handleMessage(android.os.Message msg) {
			String result = msg.getData().getString("result");
			if ("success".equals(result)) {
				ToastUtil.showToast(mood_context, "删除心情成功!", Toast.LENGTH_SHORT);
				breastList.remove(moodId);
				friendMoodAdapter.notifyDataSetChanged();
				// 保存缓存数据
				pageBean.setList(breastList);
				CacheObjectUtil.getInstance(mood_context).saveObject(pageBean, MEMBER_MOOD);
			} else {
				if (ActivityUtil.checkNetWork(mood_context)) { // 判断网络情况
					ToastUtil.showToast(mood_context, "删除心情失败，请重试！", Toast.LENGTH_SHORT);
				} else {
					ToastUtil.showToast(mood_context, getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
				}
			}
		}
	};
	
	private View.OnClickListener adapter_member_mood_item_ll_listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Opens the details screen with request code 2, passing the server id, the member, and
			// that it is the member's own post.
			int num = Integer.parseInt(String.valueOf(v.getTag()));
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			if (breastList != null && breastList.size() > 0) {
				activityFlag = "moodDetails";
				bundle.putInt("mood_id", breastList.get(num).getId());
				bundle.putSerializable("member", CommonConstant.MEMBER_INFO);
				bundle.putString("relationship", "myself");
				intent.putExtras(bundle);
				intent.setClass(mood_context, MemberMoodDetailsActivity.class);
				startActivityForResult(intent, 2);
			}
		}
	};
	
	/**
	 * Renders one post's reply rows. gposition is the post's index in breastList and is passed on
	 * to the spans and the reply popup.
	 */
	private class MemberReplayAdapter extends BaseAdapter {

		private Context mContext;
		private List<MemberBreastAdvisors> replayList;
		private int gposition;

		public MemberReplayAdapter(Context c, int gposition,
				List<MemberBreastAdvisors> replayList) {
			mContext = c;
			this.gposition = gposition;
			this.replayList = replayList;
		}

		@Override
		public int getCount() {
			// Callers only build it with a non-null list.
			return replayList.size();
		}

		@Override
		public Object getItem(int position) {
			return replayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_friend_ring_replay, null);
				holder.textView = (TextView) convertView.findViewById(R.id.adapter_friend_ring_replay_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			StringBuilder actionText = new StringBuilder();
			String usedName = "";
			// Display name falls back from nickname to user name to remark name, then to a
			// placeholder.
			if (!StringUtil.isNull(replayList.get(position).getMemberNickName())) {
				usedName = replayList.get(position).getMemberNickName();
			} else if (!StringUtil.isNull(replayList.get(position).getMemberUserName())) {
				usedName = replayList.get(position).getMemberUserName();
			} else if (!StringUtil.isNull(replayList.get(position).getMemberRemarkName())) {
				usedName = replayList.get(position).getMemberRemarkName();
			} else {
				usedName = "无名氏";
			}
			// Reply text is turned into a SpannableString with emoji images.
			SpannableString replaycontent = FaceConversionUtil.getInstace().getExpressionString(mContext, replayList.get(position).getContent());
			// Entries with a parent id and type "advisors" show as "name reply target". Any other
			// entry shows only the name.
			if (replayList.get(position).getReplayAdvisorId() != null && "advisors".equals(replayList.get(position).getAdvisorType())) {
				actionText.append("<a style=\"text-decoration:none;\" href='username'>"+ usedName + "</a>");
				actionText.append("<a style=\"text-decoration:none;\" href='text'>" + "回复" + "</a>");
				if (!StringUtil.isNull(replayList.get(position).getReplyNickName())) {
					actionText.append("<a style=\text-decoration:none;\" href='singstar'>" + replayList.get(position).getReplyNickName()
							+ "</a>");
				} else if (!StringUtil
						.isNull(replayList.get(position).getReplyMemberName())) {
					actionText.append("<a style=\text-decoration:none;\" href='singstar'>" + replayList.get(position).getReplyMemberName()
							+ "</a>");
				} else {
					actionText.append("<a style=\text-decoration:none;\" href='singstar'>" + "无名氏" + "</a>");
				}
			} else {
				actionText.append("<a style=\"" + "text-decoration:none;\"" + " " + "href='username'>" + usedName + "</a>");
			}
			// Html.fromHtml turns each anchor into a URLSpan whose href ("username", "text" or
			// "singstar") is a marker.
			holder.textView.setText(Html.fromHtml(actionText.toString()));
			// Tapping the row sets the input hint and opens the reply popup, unless the comment is
			// the signed-in member's own.
			holder.textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (replayList != null && replayList.size() > 0) {
						if (!StringUtil.isNull(replayList.get(position).getMemberNickName())) {
							et_sendmessage.setHint("回复" + replayList.get(position).getMemberNickName() + ":");
						} else if (!StringUtil.isNull(replayList.get(position).getMemberUserName())) {
							et_sendmessage.setHint("回复" + replayList.get(position).getMemberUserName() + ":");
						} else {
							et_sendmessage.setHint("回复无名氏");
						}
					}
					if (replayList.get(position).getMemberId() != null
							&& !String.valueOf(CommonConstant.MEMBER_INFO.getMemId()).equals(String.valueOf(replayList.get(position).getMemberId()))) {
						// Passes the post index, the reply index and the reply's server id.
						initPopuWindow(gposition, position, replayList.get(position).getId());
					}
				}
			});

			// Setting LinkMovementMethod first makes the TextView hold its text as a Spannable,
			// which the cast below relies on, and sends taps to the spans.
			holder.textView.setMovementMethod(LinkMovementMethod.getInstance());
			CharSequence text = holder.textView.getText();
			int ends = text.length();
			Spannable spannable = (Spannable) holder.textView.getText();
			URLSpan[] urlspan = spannable.getSpans(0, ends, URLSpan.class);
			SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(
					text);
			// All spans are removed from the copy. Each URLSpan is then replaced by a MyclickSpan
			// over the same range, keyed by its href.
			stylesBuilder.clearSpans();
			for (URLSpan url : urlspan) {
				MyclickSpan myURLSpan = new MyclickSpan(url.getURL(), mContext,
						holder.textView, gposition, position);
				stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(url),
						spannable.getSpanEnd(url),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// Adds a full-width colon and the emoji-converted reply text after the names.
			holder.textView.setText(stylesBuilder.append("：").append(replaycontent));
			return convertView;
		}

		class ViewHolder {
			TextView textView;
		}
	}
	
	/**
	 * Set by initPopuWindow when the popup opens; later read by the reply thread and
	 * SendReplayInfoHandler.
	 */
	private Integer replayposition, moodPostion, replayMoodId;
	
	/**
	 * Stores which post and reply are being answered, and tags the view as "post,reply", such as
	 * "2,0". The popup is then made focusable and shown at the bottom with the keyboard.
	 */
	private void initPopuWindow(int postion, int positions, int id) {
		moodPostion = postion;
		replayposition = positions;
		replayMoodId = id;
		popupWindowView.setTag(moodPostion + "," + replayposition);
		selectPopupWindow.setFocusable(true);
		// A background drawable is set, which older PopupWindow versions need to close on outside
		// touches and the back key.
		selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		selectPopupWindow.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		selectPopupWindow.showAtLocation(popupWindowView, Gravity.BOTTOM, 0, 0);
		//open inputSoft
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Brings up the soft keyboard for the reply field.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * A link span for one marker in a reply row. It sets the marker's colour and opens a profile
	 * screen when tapped.
	 */
	class MyclickSpan extends ClickableSpan {
		private TextView textview;
		private String content;
		private Context context;
		private int gposition;
		private int position;

		public MyclickSpan(String url, Context context, TextView textView,
				int gposition, int position) {
			content = url;
			this.context = context;
			textview = textView;
			this.gposition = gposition;
			this.position = position;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Links are drawn without underline; the name markers share one colour, and other text
			// gets another.
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
			if (content.equals("username")) {
				ds.setColor(getResources().getColor(R.color.activity_member_friend_center_friend_info_tv_bg));
			} else if (content.equals("singstar")) {
				ds.setColor(getResources().getColor(R.color.activity_member_friend_center_friend_info_tv_bg));
			} else {
				ds.setColor(getResources().getColor(R.color.activity_member_friend_center_sign_tv_bg));
			}
		}

		@Override
		public void onClick(View widget) {
			textview.setClickable(false);
			// Clears the input and closes the reply popup before leaving the screen.
			et_sendmessage.setText("");
			if (selectPopupWindow != null || selectPopupWindow.isShowing()) {
				selectPopupWindow.dismiss();
			}
			List<MemberBreastAdvisors> replayList = breastList.get(gposition)
					.getMemberBreastAdvisorList();
			// "username" opens the commenter's profile: the friend page for another member, or the
			// member's own data page.
			if (content.equals("username")) {
				Intent intent = new Intent();
				if (!String
						.valueOf(replayList.get(position).getMemberId())
						.equals(String
								.valueOf(CommonConstant.MEMBER_INFO.getMemId()))) {
					intent.putExtra("friendId", replayList.get(position)
							.getMemberId());
					intent.setClass(mood_context,
							MemberFriendDataActivity.class);
				} else {
					Bundle bundle = new Bundle();
					bundle.putInt("memberId", replayList.get(position).getMemberId());
					intent.putExtras(bundle);
					intent.setClass(mood_context, MemberDataActivity.class);
				}
				startActivity(intent);
			} else if (content.equals("singstar")) {
				Intent intent = new Intent();
				// "singstar" does the same for the replied-to member. The friend page is used only
				// when that id is positive and is not the signed-in member's.
				if (replayList.get(position).getReplyMemberId() > 0
						&& !String
								.valueOf(
										replayList.get(position)
												.getReplyMemberId())
								.equals(String
										.valueOf(CommonConstant.MEMBER_INFO
												.getMemId()))) {
					intent.putExtra("friendId", replayList.get(position)
							.getReplyMemberId());
					intent.setClass(mood_context,
							MemberFriendDataActivity.class);

				} else {
					Bundle bundle = new Bundle();
					bundle.putInt("memberId", replayList.get(position).getReplyMemberId());
					intent.putExtras(bundle);
					intent.setClass(mood_context, MemberDataActivity.class);
				}
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The release screen reports a new post with result code 1 and "yes". Page one is then
		// reloaded, with toasts instead of the full-screen load state.
		if ("moodRelease".equals(activityFlag)) {
			if (resultCode == 1 && data != null && data.getExtras() != null) {
				String result = data.getExtras().getString("result");
				if ("yes".equals(result)) {
					currentPage = 1;
					GetMemberMood(false);
				}
			}
			activityFlag = null;
		} else if (activityFlag != null && "moodDetails".equals(activityFlag)) {
			// The details screen reports a change with result code 2 and "yes" in
			// "result_details", which also reloads page one.
			if (resultCode == 2 && data != null && data.getExtras() != null) {
				String result = data.getExtras().getString("result_details");
				if ("yes".equals(result)) {
					currentPage = 1;
					GetMemberMood(false);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		finish();
		// Applies a fade animation when the screen closes.
		overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
	}
}
