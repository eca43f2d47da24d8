/*
 * Shows a scrolling feed of the signed-in member's friends' items (moods, posts, businesses and
 * activities) in a pull-to-refresh list, and lets the member like moods, comment on them and reply
 * to comments. onCreate first shows any cached first page stored under a per-member key, then
 * refreshes from MemberFriendsQueryService on a worker thread; later pages are appended by an
 * AsyncTask when the footer asks for more. Every network call runs off the main thread, mutates
 * the shared row maps in friendRingList, and posts a Bundle whose "result" is "success", "error"
 * or "timeout" to a Handler that updates views and shows toasts. The reply-to-comment flow passes
 * its context through activity fields that AddReplayMoodCommentThread's constructor writes and
 * AddReplayMoodCommentHandler reads, so only one such reply can be pending at a time.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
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
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.societyContent.SocietyDoingsDetailActivity;
import cn.welsavik.control.view.FaceRelativeLayout;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.control.view.MeasuredListView;
import cn.welsavik.control.view.RoundImageView;
import cn.welsavik.pojo.Member;
import cn.welsavik.pojo.MemberBreast;
import cn.welsavik.pojo.MemberBreastAdvisors;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyCard;
import cn.welsavik.pojo.SocietyInfoActivity;
import cn.welsavik.pojo.SocietyJoin;
import cn.welsavik.service.MemberFriendsQueryService;
import cn.welsavik.service.impl.MemberFriendsQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.CacheObjectUtil;
import cn.welsavik.util.DateUtil;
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
import java.util.Map;

/** 朋友圈 */
public class MemberFriendRingActivity extends BaseActivity {
	/**
	 * Set to this activity in onCreate and used as the Context by the handlers, worker runnables,
	 * adapters and toasts.
	 */
	private Context context;
	private LinearLayout titleLeft;// 左边标题栏
	private TextView titleCenter;// 标题名称
	private LoadStateView loadStateView;
	/**
	 * currentPage is reset to 1 by each full load, incremented by loadMore, and passed with
	 * totalPage to onRefreshComplete, which uses both to drive the list footer.
	 */
	private Integer currentPage = 1;
	private Integer totalPage = 0;
	/**
	 * Holds the last first page fetched or read from cache; the load handler saves it under
	 * FRIEND_RING, and initLoadView checks it to decide between a toast and the no-network view.
	 */
	private PageBean pageBean = null;
	/**
	 * Bottom popup that holds the face-enabled reply input; it is built once in
	 * initializeReplayView and shown again for every comment or reply through initPopuWindow.
	 */
	private PopupWindow selectPopupWindow = null;// 弹窗
	private View popupWindowView = null;// 回复视图
	private PullToRefreshListView friendRingListView;// 下拉刷新listview
	private ListView listview;// 加载详细列表
	private MemberFriendsQueryService friendsQueryService;// 数据查询
	private FriendRingAdapter friendRingAdapter;// 朋友圈列表适配器
	/**
	 * Reassigned in getView each time a mood row that has replies is bound, so it refers to the
	 * reply adapter of the most recently bound row, and the handlers notify only that one.
	 */
	private FriendReplayAdapter msgadapter;// 心情回复适配器
	private FaceRelativeLayout faceRelativeLayout;// 回复输入
	/**
	 * The four type values must stay in the range 0 to 3, because getViewTypeCount returns 4 and
	 * ListView recycles views by type index.
	 */
	private final int TYPE_POST = 0;// 卡片
	private final int TYPE_BUSSINESS = 1;// 商家
	private final int TYPE_ACTIVITY = 2;// 活动
	private final int TYPE_MOOD = 3;// 心情
	/**
	 * Each row is a map keyed by server field names such as "contentType", "contentId" and
	 * "replaySign". After the first initListView the adapter holds this same list object, so rows
	 * are refilled or appended in place rather than by replacing the reference.
	 */
	private List<Map<String, Object>> friendRingList;
	/**
	 * Receives the page loaded by loadMore's background step; onPostExecute reads it to decide
	 * whether anything arrived.
	 */
	private List<Map<String, Object>> tempList = null;
	/**
	 * Cache key for the first page, set in initView: a member id of 42 gives "42_ring", and
	 * "friend_ring" is used when no member id is known.
	 */
	private String FRIEND_RING = "";
	private boolean isExistCache = false;// 是否存在缓存
	/**
	 * Cleared in onDestroy so that a load result arriving after the screen is gone skips every
	 * view update except completing the refresh.
	 */
	private boolean isSetAdapter = true;// 是否设置适配器

	/** 加载朋友圈数据处理 */
	private Handler loadFriendInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Handles the result of loadFriendInfoRunnable on the main thread; when isSetAdapter
			// is false it only closes the refresh header.
			if (isSetAdapter) {
				String result = msg.getData().getString("result");
				if (loadStateView != null) {
					loadStateView.stopLoad();
				}
				// A message without a "result" string changes nothing apart from completing the
				// refresh below.
				if (!StringUtil.isNull(result)) {
					if ("success".equals(result)) {
						// The existing list is refilled in place on the main thread. The adapter
						// holds this same list object, so replacing the reference would leave the
						// adapter showing stale data.
						List<Map<String, Object>> newList = (List<Map<String, Object>>) msg.obj;
						if (friendRingList != null) {
							friendRingList.clear();
							friendRingList.addAll(newList);
						} else {
							friendRingList = newList;
						}
						// On a first load without cache, friendRingList was null, so the new list
						// becomes the one handed to the adapter created here.
						initListView();
						// Only pages produced by loadFriendInfoRunnable reach this save, so the
						// cache always holds a first page together with its totalPage.
						CacheObjectUtil.getInstance(context).saveObject(
								pageBean, FRIEND_RING);
					} else if ("error".equals(result)) {
						// "error" means the service returned a page whose list is null; with
						// cached rows on screen the adapter is detached first, so only the
						// no-result state remains visible.
						if (isExistCache) {
							listview.setAdapter(null);
						}
						loadStateView.showNoResult();
					} else if ("timeout".equals(result)) {
						// On "timeout", cached rows stay on screen without a message, while an
						// empty screen shows the error view, whose click reruns initLoadView.
						if (!isExistCache) {
							loadStateView.showError();
							loadStateView
									.setOnLoadErrorRlOnClick(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											initLoadView();
										}
									});
						}
					}
				}
			}
			// Runs for every outcome so that the pull-to-refresh header never stays open after a
			// load finishes.
			friendRingListView.onRefreshComplete(currentPage, totalPage);
			super.handleMessage(msg);
		}
	};
	/** 取消下拉刷新 */
	private Handler CancelHeadViewHandle = new Handler() {
		// Receives the what == 1 message posted by CancelHeadViewThread about 500 ms after an
		// offline pull, and closes the refresh header.
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				friendRingListView.onRefreshComplete(currentPage, totalPage);
			}
		}
	};
	/** 添加心情赞 */
	private Handler moodZan_handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Stops the spinner that the like button started. On success the worker has already
			// updated the row map, so a redraw is enough; otherwise the toast depends on whether
			// the network is up.
			if (loadStateView != null) {
				loadStateView.stopLoad();
			}
			String result = msg.getData().getString("result");
			if (!StringUtil.isNull(result) && "success".equals(result)) {
				friendRingAdapter.notifyDataSetChanged();
			} else if (ActivityUtil.checkNetWork(context)) {
				ToastUtil.showToast(context, "赞失败，可尝试重试！",
						Toast.LENGTH_SHORT);
			} else {
				ToastUtil.showToast(context, "网络连接失败！", Toast.LENGTH_SHORT);
			}
		}
	};

	/** 取消添加心情赞 */
	private Handler moodCancelZan_handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Same contract as the like handler; on success the cancel runnable has already marked
			// the row as not liked and trimmed its liker names.
			if (loadStateView != null) {
				loadStateView.stopLoad();
			}
			String result = msg.getData().getString("result");
			if (!StringUtil.isNull(result) && "success".equals(result)) {
				friendRingAdapter.notifyDataSetChanged();
			} else if (ActivityUtil.checkNetWork(context)) {
				ToastUtil.showToast(context, "取消赞失败，可尝试重试！",
						Toast.LENGTH_SHORT);
			} else {
				ToastUtil.showToast(context, "网络连接失败！", Toast.LENGTH_SHORT);
			}
		}
	};
	/**
	 * Comment returned by memberAddMoodComment; it is filled in and appended to the row's reply
	 * list on the worker thread before the handler runs.
	 */
	private MemberBreastAdvisors transReplay = null;

	/** 心情评论 */
	private Handler moodReplay_handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The popup closes whatever the outcome. With the network up, only "timeout" shows a
			// toast, so an "error" result ends silently.
			selectPopupWindow.dismiss();
			String result = msg.getData().getString("result");
			if (!StringUtil.isNull(result)) {
				if ("success".equals(result)) {
					friendRingAdapter.notifyDataSetChanged();
					if (msgadapter != null) {
						msgadapter.notifyDataSetChanged();
					}
					// The input is cleared only on success, so after a failure the typed text is
					// still there when the popup is opened again.
					et_sendmessage.setText(null);
				} else if (ActivityUtil.checkNetWork(context)) {// 如果异常或超时，检测网络是否连接
					if ("timeout".equals(result)) {
						ToastUtil.showToast(context, "请求网络超时，请重试!",
								Toast.LENGTH_SHORT);
					}
				} else {
					ToastUtil.showToast(context, "网络连接失败，请重试!", Toast.LENGTH_SHORT);
				}
			}
		}
	};

	private FaceConversionUtil faceConversionUtil;
	private Button btn_send;
	private EditText et_sendmessage;
	/**
	 * replaymember and breastAdvisors are written by AddReplayMoodCommentThread: the first in its
	 * constructor and the second on the worker thread, and both are read by
	 * AddReplayMoodCommentHandler.
	 */
	private Member replaymember = null;
	private MemberBreastAdvisors breastAdvisors = null;
	private Handler AddReplayMoodCommentHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String result = msg.getData().getString("result");
			// On success, the reply object returned by the service is completed with the context
			// that the thread constructor stored (mood id, parent reply id, text) and with the
			// signed-in member's names before it is shown.
			if ("success".equals(result)) {
				breastAdvisors.setBreastId(transMoodId);
				breastAdvisors.setReplayAdvisorId(replayId);
				breastAdvisors.setContent(commentContent);
				breastAdvisors
						.setMemberUserName(CommonConstant.MEMBER_INFO
								.getUserName());
				breastAdvisors
						.setMemberNickName(CommonConstant.MEMBER_INFO
								.getNickName());
				breastAdvisors.setReplyNickName(replaymember.getNickName());
				breastAdvisors.setReplyMemberName(replaymember.getUserName());
				breastAdvisors.setAdvisorType("advisors");
				// fatherPosition is the feed row that holds the mood; its "replaySign" list must
				// already exist, which it does, because clickReplay was reached from one of its
				// replies.
				List<MemberBreastAdvisors> listBreast = (List<MemberBreastAdvisors>) friendRingList
						.get(fatherPosition).get("replaySign");
				listBreast.add(breastAdvisors);
				// The new reply is appended at the end and then regrouped by reSetList. Replies A
				// (id 5, top level), B (id 6, to 5) and C (id 7, to 6), plus a new D (to 5), come
				// out as A, B, C, D, so D sits under its parent thread.
				reSetList(friendRingList);
				friendRingAdapter.notifyDataSetChanged();
				msgadapter.notifyDataSetChanged();
				et_sendmessage.setText(null);
				selectPopupWindow.dismiss();
				return;
			} else {
				// Failures keep the popup open with its text. With the network up, "error" and
				// "timeout" each get their own toast; offline gets a connection toast.
				if (ActivityUtil.checkNetWork(context)) {
					if ("error".equals(result))
						ToastUtil.showToast(context, "心情评论失败，请重试!",
								Toast.LENGTH_SHORT);
					else if ("timeout".equals(result))
						ToastUtil.showToast(context, "网络超时，请稍后重试!",
								Toast.LENGTH_SHORT);
				} else {
					ToastUtil.showToast(context, "网络连接失败，请重试!",
							Toast.LENGTH_SHORT);
				}
			}
		}
	};

	/**
	 * The order of these steps matters: initView sets FRIEND_RING before queryRingCache reads the
	 * cache, and queryRingCache sets isExistCache and registers the refresh listeners before
	 * initLoadView relies on both.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_friend_ring);
		ExitUtil.getInstance().addActivity(this);
		context = this;
		faceConversionUtil = FaceConversionUtil.getInstace();
		initView();
		bindListener();
		queryRingCache();// 加载朋友圈缓存
		initLoadView();// 初始化加载
	}

	/**
	 * isSetAdapter is cleared first, so a load still running delivers no list updates. Each image
	 * URL recorded under this class name is evicted from memory under the key "<class
	 * name>-<url>".
	 */
	@Override
	protected void onDestroy() {
		isSetAdapter = false;
		ExitUtil.getInstance().deleteActivity(this);
		List<String> urlList = CommonConstant.cacheImgUrlList
				.get(MemberFriendRingActivity.class.getName());
		if (urlList != null && urlList.size() > 0) {
			for (int i = 0; i < urlList.size(); i++) {
				String url = MemberFriendRingActivity.class.getName() + "-"
						+ urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		System.gc();// 释放图片缓存
		super.onDestroy();
	}

	/** 初始化界面 */
	public void initView() {
		// The 12 lookups below bind the title bar, state view and pull-to-refresh list; listview
		// is the inner ListView that actually holds the adapter.
		tempList = new ArrayList<Map<String, Object>>();
		loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
		titleLeft = (LinearLayout) findViewById(R.id.title_left_ll);
		titleCenter = (TextView) findViewById(R.id.title_tv);
		friendRingListView = (PullToRefreshListView) findViewById(R.id.friend_ring_lv);
		listview = friendRingListView.getRefreshableView();

		if (CommonConstant.MEMBER_INFO != null
				&& CommonConstant.MEMBER_INFO.getMemId() != null) {
			// Keying the cache by member id keeps one member's cached feed from being shown after
			// another member signs in on the same device.
			FRIEND_RING = CommonConstant.MEMBER_INFO.getMemId() + "_ring";
		} else {
			FRIEND_RING = "friend_ring";
		}
		initializeReplayView();
	}

	/** 初始化弹窗视图 */
	private void initializeReplayView() {
		// The popup is created unfocusable; initPopuWindow makes it focusable only when it is
		// shown, so the EditText can take the keyboard.
		popupWindowView = this.getLayoutInflater().inflate(
				R.layout.custom_facerelativelayout, null);
		selectPopupWindow = new PopupWindow(popupWindowView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		selectPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		faceRelativeLayout = (FaceRelativeLayout) popupWindowView
				.findViewById(R.id.FaceRelativeLayout);
		// Configures the shared input panel for plain-text replies with the face picker at the
		// bottom and a confirm label on the send button; btn_send and et_sendmessage are looked up
		// so the click listeners can rebind the send action per reply.
		faceRelativeLayout.clearEditTextHint();
		faceRelativeLayout.setSendBtnTextAndColor("确定",getResources().getColor(R.color.public_white));
		faceRelativeLayout.setMode(FaceRelativeLayout.Mode.TEXT);
		faceRelativeLayout.setImageMode(FaceRelativeLayout.ImageMode.BOTTOM);
		btn_send = (Button) popupWindowView.findViewById(R.id.btn_send);
		et_sendmessage = (EditText) popupWindowView.findViewById(R.id.et_sendmessage);
	}

	/** 绑定监听器 */
	public void bindListener() {
		// The back arrow shares member_first_click_listener, which tells it apart from the row
		// clicks by view id.
		titleLeft.setOnClickListener(member_first_click_listener);
		titleCenter.setText("蜗友圈");
	}

	/** 加载朋友圈缓存 */
	private void queryRingCache() {
		// Only a cached page with a non-empty list counts. The page is shown at once and
		// currentPage is set to 1, because the cache holds only a first page.
		pageBean = (PageBean) CacheObjectUtil.getInstance(context).readObject(
				FRIEND_RING);
		if (pageBean != null && pageBean.getList() != null
				&& pageBean.getList().size() > 0) {
			currentPage = 1;// 当前页
			totalPage = pageBean.getTotalPage();// 总页数
			friendRingList = pageBean.getList();// 数据列表
			initListView();
			isExistCache = true;
		} else {
			isExistCache = false;
		}
	}

	/** 初始化加载 */
	private void initLoadView() {
		// With the network up and a cache present, setRefreshing(true) fires the onRefresh
		// listener that initListView registered during queryRingCache, which calls refreshData;
		// without a cache, the thread starts directly behind the loading view.
		if (ActivityUtil.checkNetWork(context)) {
			if (isExistCache) {// 如果存在缓存，则刷新数据
				friendRingListView.setRefreshing(true);
			} else {
				if (loadStateView != null) {
					loadStateView.startLoad();
				}
				Thread thread = new Thread(new loadFriendInfoRunnable());
				thread.start();
			}
		} else {
			// Offline with cached rows only shows a toast; offline with nothing to show displays
			// the no-network view, whose refresh click retries this method.
			if (pageBean != null && pageBean.getList() != null) {
				ToastUtil.showToast(context, getResources().getString(
						R.string.network_failure), Toast.LENGTH_SHORT);
			} else {
				loadStateView.showNoIntent();
				loadStateView.setOnNoIntentRefresh(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						initLoadView();
					}
				});
			}
		}
	}

	/**
	 * Always fetches page 1 and resets currentPage, so the next loadMore asks for page 2. A page
	 * with rows is "success", a page with a null list is "error", and a null page or a page with
	 * an empty list is "timeout". The rows themselves are passed in message.obj, and totalPage is
	 * set here on the worker thread before the message is sent.
	 */
	private class loadFriendInfoRunnable implements Runnable {
		@Override
		public void run() {
			if (friendsQueryService == null) {
				friendsQueryService = new MemberFriendsQueryServiceImpl(context);
			}
			currentPage = 1;
			pageBean = friendsQueryService.queryFriendsRing(currentPage);
			Message message = new Message();
			Bundle bundle = new Bundle();
			if (pageBean != null && pageBean.getList() != null
					&& pageBean.getList().size() > 0) {
				// The new rows are handed to the main thread, which refills the adapter's list.
				message.obj = pageBean.getList();
				totalPage = pageBean.getTotalPage();
				bundle.putString("result", "success");
			} else if (pageBean != null && pageBean.getList() == null) {
				bundle.putString("result", "error");
			} else {
				bundle.putString("result", "timeout");
			}
			message.setData(bundle);
			loadFriendInfoHandler.sendMessage(message);
		}
	}

	/** 刷新 */
	private void refreshData() {
		// Runs the same first-page load as the initial load; the header is closed by
		// loadFriendInfoHandler when the result arrives.
		if (ActivityUtil.checkNetWork(context)) {
			Thread thread = new Thread(new loadFriendInfoRunnable());
			thread.start();
		} else {
			ToastUtil.showToast(context,
					getResources().getString(R.string.network_failure),
					Toast.LENGTH_SHORT);
		}
	}

	/** PullToRefresh控件 */
	private void initRefresh() {
		// Called from every initListView, so the listeners are set again on each reload and
		// replace the earlier ones.
		friendRingListView
				.setLoadingMoreListener(new FooterLoadingLayout.LoadingMoreListener() {
					@Override
					public void loadingMore() {
						// Loading more is skipped while a pull-to-refresh is running, because that
						// refresh resets currentPage to 1.
						if (!friendRingListView.isRefreshing()) {
							loadMore();
						}
					}
				});
		friendRingListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Online, the header's last-updated label is set to the current date and
						// time before the reload starts; offline, CancelHeadViewThread closes the
						// header after a short delay and a toast is shown.
						if (ActivityUtil.checkNetWork(context)) {
							String label = DateUtils.formatDateTime(
									getApplicationContext(),
									System.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME
											| DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);
							refreshData();
						} else {
							new Thread(new CancelHeadViewThread()).start();
							ToastUtil.showToast(
									context,
									getResources().getString(
											R.string.network_failure),
									Toast.LENGTH_SHORT);
						}
					}
				});
		friendRingListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// The end-of-list toast appears only when the last known page has been
						// reached and the feed holds at least 10 rows, so a short feed never shows
						// it.
						if (currentPage >= totalPage && friendRingList != null
								&& friendRingList.size() >= 10) {
							ToastUtil
									.showToast(
											context,
											getResources().getString(
													R.string.loading_finish),
											Toast.LENGTH_SHORT);
						}
					}
				});
	}

	/** 取消刷新线程 */
	private class CancelHeadViewThread implements Runnable {
		/**
		 * Waits 500 ms on its own thread and then posts what == 1, so the offline pull header
		 * closes from the main thread.
		 */
		@Override
		public void run() {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Message message = new Message();
			message.what = 1;
			CancelHeadViewHandle.sendMessage(message);
		}
	}

	/**
	 * Turns expression codes in the text into image spans through FaceConversionUtil, for mood,
	 * post and reply text.
	 */
	public SpannableString faceChange(String str) {
		return faceConversionUtil.getExpressionString(context, str);
	}

	/** 加载朋友圈列表 */
	private void initListView() {
		// The adapter is created only once, with reSetList's result, which is the same list object
		// as friendRingList; later calls reattach it and redraw. setSelection(0) scrolls back to
		// the top after each reload.
		initRefresh();
		if (friendRingAdapter == null) {
			friendRingAdapter = new FriendRingAdapter(reSetList(friendRingList),
					context);
			listview.setAdapter(friendRingAdapter);
		} else {
			listview.setAdapter(friendRingAdapter);
			friendRingAdapter.notifyDataSetChanged();
		}
		listview.setSelection(0);
	}

	/**
	 * 循环递归遍历所有回复
	 * 
	 * @param advisorId
	 */
	public void replayArray(String advisorId,
			List<MemberBreastAdvisors> memberBreastAdvisorsList,
			List<MemberBreastAdvisors> mbaList) {
		// Appends, depth first, every reply whose parent id equals advisorId, each followed by its
		// own descendants. For advisorId "5" with B (id 6, to 5), C (id 7, to 6) and D (id 8, to
		// 5), the output is B, C, D. Replies whose parent chain never reaches a top-level reply
		// are not added.
		for (int i = 0; i < memberBreastAdvisorsList.size(); i++) {
			if (String.valueOf(memberBreastAdvisorsList.get(i).getReplayAdvisorId()).equals(advisorId)) {
				mbaList.add(memberBreastAdvisorsList.get(i));
				replayArray(String.valueOf(memberBreastAdvisorsList.get(i).getId()),
						memberBreastAdvisorsList, mbaList);
			}
		}
	}

	/**
	 * 重新排列列表
	 */
	public List<Map<String, Object>> reSetList(
			List<Map<String, Object>> friendRingList) {
		// Only mood rows ("edit_breast") with a non-empty "replaySign" are touched; that list is
		// replaced by a new one in thread order, top-level replies first in their own order, each
		// followed by its subtree.
		if (friendRingList != null && friendRingList.size() > 0) {
			for (int i = 0; i < friendRingList.size(); i++) {
				if (friendRingList.get(i).get("contentType")
						.equals("edit_breast")
						&& friendRingList.get(i).get("replaySign") != null
						&& ((List<MemberBreastAdvisors>) friendRingList.get(i)
								.get("replaySign")).size() > 0) {
					List<MemberBreastAdvisors> memberBreastAdvisorsList = (List<MemberBreastAdvisors>) friendRingList
							.get(i).get("replaySign");
					List<MemberBreastAdvisors> mbaList = new ArrayList<MemberBreastAdvisors>();
					if (memberBreastAdvisorsList != null
							&& memberBreastAdvisorsList.size() > 0) {
						for (int j = 0; j < memberBreastAdvisorsList.size(); j++) {
							// A reply counts as top level when StringUtil.isNull accepts the
							// string form of its parent id; only these start a thread.
							if (StringUtil
									.isNull(String
											.valueOf(memberBreastAdvisorsList
													.get(j).getReplayAdvisorId()))) {
								mbaList.add(memberBreastAdvisorsList.get(j));
								replayArray(
										String.valueOf(memberBreastAdvisorsList
												.get(j).getId()),
										memberBreastAdvisorsList, mbaList);
							}
						}
					}
					// Writes a new list into the row rather than sorting in place, so any
					// FriendReplayAdapter still bound to the old list keeps the old order until
					// getView runs again.
					friendRingList.get(i).put("replaySign", mbaList);
				}
			}
			// The same outer list is returned, so callers may use either the argument or the
			// result. Running it again on an already ordered list gives the same order, which is
			// why the repeated call in loadMore is harmless.
			return friendRingList;
		} else {
			return friendRingList;
		}
	}

	/** 加载更多(分页加载) */
	private void loadMore() {
		// Increments currentPage in the background and fetches that page into a local PageBean, so
		// the cached first page in the pageBean field is left alone.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// tempList is renewed at the start of every run, so rows from an earlier page are
				// never appended a second time.
				tempList = new ArrayList<Map<String, Object>>();
				if (friendsQueryService == null) {
					friendsQueryService = new MemberFriendsQueryServiceImpl(
							context);
				}
				currentPage++;
				PageBean pageBean = friendsQueryService
						.queryFriendsRing(currentPage);
				if (pageBean != null && pageBean.getList() != null
						&& pageBean.getList().size() > 0) {
					tempList = reSetList(pageBean.getList());
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (tempList != null && tempList.size() > 0) {
					// addList appends to the adapter's list, which is friendRingList itself, so
					// new rows get positions after the existing ones and the position tags on
					// views stay valid.
					friendRingAdapter.addList(reSetList(tempList));
					friendRingAdapter.notifyDataSetChanged();
					friendRingListView.onRefreshComplete(currentPage, totalPage);
					super.onPostExecute(result);
				} else {
					if (ActivityUtil.checkNetWork(context)) {
						// With the network up, an empty or failed page rolls currentPage back, so
						// the next footer request asks for the same page again.
						currentPage--;
						ToastUtil.showToast(
								context,
								getResources().getString(
										R.string.data_refresh_failure),
								Toast.LENGTH_SHORT);
					} else {
						ToastUtil.showToast(
								context,
								getResources().getString(
										R.string.network_failure),
								Toast.LENGTH_SHORT);
					}
					friendRingListView.onRefreshComplete(currentPage, totalPage);
				}
			}
		}.execute();
	}

	/** 朋友圈列表适配器 */
	class FriendRingAdapter extends BaseAdapter {
		/**
		 * Passed to every doTask call after image tasks are queued; it is also the class name that
		 * onDestroy uses to evict this screen's cached images.
		 */
		private String sign = MemberFriendRingActivity.class.getName();
		private Context context;
		private LayoutInflater inflater;
		private List<Map<String, Object>> friendRingList;

		/**
		 * Stores the list reference without copying it, which is what lets the handlers refill or
		 * append rows in place.
		 */
		public FriendRingAdapter(List<Map<String, Object>> list, Context context) {
			this.context = context;
			this.friendRingList = list;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return friendRingList.size();
		}

		/**
		 * Maps "contentType" to a view type: "edit_breast" to mood, "edit_posts" and
		 * "collection_posts" to post, "collection_activity" to activity and "collection_business"
		 * to business. Any other value yields IGNORE_ITEM_VIEW_TYPE, and getView returns an empty
		 * View for it.
		 */
		@Override
		public int getItemViewType(int position) {
			if (friendRingList.get(position).get("contentType")
					.equals("edit_breast")) {
				return TYPE_MOOD;
			} else if (friendRingList.get(position).get("contentType")
					.equals("edit_posts")
					|| friendRingList.get(position).get("contentType")
							.equals("collection_posts")) {
				return TYPE_POST;
			}
			else if (friendRingList.get(position).get("contentType")
					.equals("collection_activity")) {
				return TYPE_ACTIVITY;
			} else if (friendRingList.get(position).get("contentType")
					.equals("collection_business")) {
				return TYPE_BUSSINESS;
			} else {
				return IGNORE_ITEM_VIEW_TYPE;
			}
		}

		@Override
		public int getViewTypeCount() {
			return 4;
		}

		@Override
		public Object getItem(int position) {
			return friendRingList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * addList appends a page; addReList replaces the contents but keeps the same list object.
		 */
		public void addList(List list) {
			friendRingList.addAll(list);
		}

		public void addReList(List list) {
			friendRingList.clear();
			friendRingList.addAll(list);
		}

		/**
		 * Works in two steps: inflate a layout and fill a holder for the row's type (or take the
		 * holder from a recycled view of the same type), then bind that type's fields from the row
		 * map. Every clickable part is tagged with its position so the shared listeners can find
		 * the row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			viewHolder_mood holder_mood = null;
			viewHolder_post holder_post = null;
			viewHolder_bussiness holder_bussiness = null;
			viewHolder_activity holder_activity = null;
			int type = getItemViewType(position);
			if (convertView == null) {
				switch (type) {
				case TYPE_MOOD:
					convertView = inflater.inflate(
							R.layout.adapter_friend_ring_mood, parent, false);
					holder_mood = new viewHolder_mood();
					holder_mood.adapter_friend_member_img = (RoundImageView) convertView
							.findViewById(R.id.adapter_friend_member_img);
					holder_mood.adapter_friend_member_name = (TextView) convertView
							.findViewById(R.id.adapter_friend_member_name);
					holder_mood.adapter_friend_member_addmood_time = (TextView) convertView
							.findViewById(R.id.adapter_friend_member_addmood_time);
					holder_mood.adapter_friend_ring_mood_content = (TextView) convertView
							.findViewById(R.id.adapter_friend_ring_mood_content);
					holder_mood.adapter_friend_ring_zan_tv = (TextView) convertView
							.findViewById(R.id.adapter_friend_ring_zan_tv);
					holder_mood.adapter_friend_ring_mood_zan_iv = (ImageView) convertView
							.findViewById(R.id.adapter_friend_ring_mood_zan_iv);
					holder_mood.adapter_friend_member_commont_tv = (TextView) convertView
							.findViewById(R.id.adapter_friend_member_commont_tv);
					holder_mood.adapter_friend_member_zan_btn = (LinearLayout) convertView
							.findViewById(R.id.adapter_friend_ring_mood_zan_btn);
					holder_mood.adapter_friend_ring_mood_line = (View) convertView
							.findViewById(R.id.adapter_friend_ring_mood_line);
					holder_mood.adapter_friend_ring_mood_zan_content = (TextView) convertView
							.findViewById(R.id.adapter_friend_ring_mood_zan_content);
					holder_mood.adapter_friend_ring_mood_zan_ll = (LinearLayout) convertView
							.findViewById(R.id.adapter_friend_ring_mood_zan_ll);
					holder_mood.adapter_friend_ring_mood_ll = (LinearLayout) convertView
							.findViewById(R.id.adapter_friend_ring_mood_ll);
					holder_mood.adapter_friend_member_commont_ll = (LinearLayout) convertView
							.findViewById(R.id.adapter_friend_member_commont_ll);
					holder_mood.adapter_friend_ring_ll = (LinearLayout) convertView
							.findViewById(R.id.adapter_friend_ring_ll);
					holder_mood.adapter_friend_ring_v_line = (View) convertView
							.findViewById(R.id.adapter_friend_ring_v_line);
					holder_mood.replayListView = (MeasuredListView) convertView
							.findViewById(R.id.adapter_friend_ring_mood_replaylv);
					convertView.setTag(holder_mood);
					break;
				case TYPE_POST:
					convertView = inflater.inflate(
							R.layout.adapter_friend_ring_card, parent, false);
					holder_post = new viewHolder_post();
					holder_post.adapter_friend_member_img = (RoundImageView) convertView
							.findViewById(R.id.adapter_friend_member_img);
					holder_post.adapter_friend_member_name = (TextView) convertView
							.findViewById(R.id.adapter_friend_member_name);
					holder_post.adapter_friend_ring_addcard_time = (TextView) convertView
							.findViewById(R.id.adapter_friend_ring_addcard_time);
					holder_post.adapter_friend_ring_card_title = (TextView) convertView
							.findViewById(R.id.adapter_friend_ring_card_title);
					holder_post.adapter_friend_ring_card_content = (TextView) convertView
							.findViewById(R.id.adapter_friend_ring_card_content);
					holder_post.adapter_friend_ring_card_ll = (LinearLayout) convertView
							.findViewById(R.id.adapter_friend_ring_card_ll);
					holder_post.adapter_friend_member_scan_num = (TextView) convertView
							.findViewById(R.id.adapter_friend_ring_card_scan_tv);
					holder_post.adapter_friend_member_replay_num = (TextView) convertView
							.findViewById(R.id.adapter_friend_ring_card_replay_tv);
					holder_post.adapter_friend_member_zan_num = (TextView) convertView
							.findViewById(R.id.adapter_friend_ring_card_zan_tv);
					holder_post.adapter_friend_ring_card_img_ll = (LinearLayout) convertView
							.findViewById(R.id.adapter_friend_ring_card_img_ll);
					holder_post.adapter_friend_ring_card_img[0] = (ImageView) convertView
							.findViewById(R.id.adapter_friend_ring_card_img_1);
					holder_post.adapter_friend_ring_card_img[1] = (ImageView) convertView
							.findViewById(R.id.adapter_friend_ring_card_img_2);
					holder_post.adapter_friend_ring_card_img[2] = (ImageView) convertView
							.findViewById(R.id.adapter_friend_ring_card_img_3);
					holder_post.adapter_friend_ring_card_img_default_rl[0] = (RelativeLayout) convertView
							.findViewById(R.id.adapter_friend_ring_card_img_default_rl1);
					holder_post.adapter_friend_ring_card_img_default_rl[1] = (RelativeLayout) convertView
							.findViewById(R.id.adapter_friend_ring_card_img_default_rl2);
					holder_post.adapter_friend_ring_card_img_default_rl[2] = (RelativeLayout) convertView
							.findViewById(R.id.adapter_friend_ring_card_img_default_rl3);
					convertView.setTag(holder_post);
					break;
				case TYPE_BUSSINESS:
					convertView = inflater.inflate(
							R.layout.adapter_friend_ring_business, parent,
							false);
					holder_bussiness = new viewHolder_bussiness();
					holder_bussiness.adapter_friend_member_img = (RoundImageView) convertView
							.findViewById(R.id.adapter_friend_member_img);
					holder_bussiness.adapter_friend_ring_mem_name = (TextView) convertView
							.findViewById(R.id.adapter_friend_member_name);
					holder_bussiness.adapter_friend_ring_bus_ll = (LinearLayout) convertView
							.findViewById(R.id.adapter_friend_ring_bus_ll);
					holder_bussiness.adapter_friend_ring_add_bus_time = (TextView) convertView
							.findViewById(R.id.adapter_friend_ring_addbus_time);
					holder_bussiness.adapter_friend_ring_bus_name = (TextView) convertView
							.findViewById(R.id.adapter_friend_ring_bus_name);
					holder_bussiness.adapter_friend_ring_bus_addr = (TextView) convertView
							.findViewById(R.id.adapter_friend_ring_bus_addr);
					holder_bussiness.adapter_friend_ring_bus_tel = (TextView) convertView
							.findViewById(R.id.adapter_friend_ring_bus_tel);
					convertView.setTag(holder_bussiness);
					break;
				case TYPE_ACTIVITY:
					convertView = inflater.inflate(
							R.layout.adapter_friend_ring_activity, parent,
							false);
					holder_activity = new viewHolder_activity();
					holder_activity.adapter_friend_member_img = (RoundImageView) convertView
							.findViewById(R.id.adapter_friend_member_img);
					holder_activity.adapter_friend_ring_member_name = (TextView) convertView
							.findViewById(R.id.adapter_friend_ring_member_name);
					holder_activity.adapter_friend_ring_add_activity_time = (TextView) convertView
							.findViewById(R.id.adapter_friend_ring_add_activity_time);
					holder_activity.adapter_friend_ring_activity_img = (ImageView) convertView
							.findViewById(R.id.adapter_friend_ring_activity_img);
					holder_activity.adapter_friend_ring_activity_title = (TextView) convertView
							.findViewById(R.id.adapter_friend_ring_activity_title);
					holder_activity.adapter_friend_ring_activity_content = (TextView) convertView
							.findViewById(R.id.adapter_friend_ring_activity_content);
					holder_activity.adapter_friend_ring_activity_ll = (LinearLayout) convertView
							.findViewById(R.id.adapter_friend_ring_activity_ll);
					convertView.setTag(holder_activity);
					break;
				default:
					convertView = new View(context);
					break;
				}
			} else {
				switch (type) {
				case TYPE_MOOD:
					holder_mood = (viewHolder_mood) convertView.getTag();
					break;
				case TYPE_POST:
					holder_post = (viewHolder_post) convertView.getTag();
					break;
				case TYPE_BUSSINESS:
					holder_bussiness = (viewHolder_bussiness) convertView
							.getTag();
					break;
				case TYPE_ACTIVITY:
					holder_activity = (viewHolder_activity) convertView.getTag();
					break;
				}
			}
			String url;
			String tag;
			switch (type) {
			case TYPE_MOOD:
				Map<String, Object> memBreast = friendRingList.get(position);
				url = ActivityUtil.changeImageUrl(context,
						MemberFriendRingActivity.class,
						(String) memBreast.get("memberPhoto"));
				// The avatar gets its placeholder and a download task only when its tag does not
				// already equal the URL plus ",true"; otherwise the existing image is left alone.
				tag = url + ",true";
				if (!tag.equals(String
						.valueOf(holder_mood.adapter_friend_member_img.getTag()))) {
					holder_mood.adapter_friend_member_img
							.setImageResource(R.drawable.member_photo);
					CommonConstant.downloadImage.addTask(url,
							holder_mood.adapter_friend_member_img);
				}
				CommonConstant.downloadImage.doTask(sign);
				if (!StringUtil.isNull((String) memBreast.get("nickName"))) {
					holder_mood.adapter_friend_member_name.setText(String
							.valueOf(memBreast.get("nickName")));
				} else {
					holder_mood.adapter_friend_member_name.setText(String
							.valueOf(memBreast.get("memberName")));
				}
				// The avatar tag becomes the row position, which onTouchListener reads to find the
				// member to open.
				holder_mood.adapter_friend_member_img.setTag(position);
				holder_mood.adapter_friend_member_img
						.setOnTouchListener(onTouchListener);
				holder_mood.adapter_friend_member_addmood_time.setText(String
						.valueOf(memBreast.get("lastTime")));
				holder_mood.adapter_friend_ring_mood_content.setText(faceChange(String
						.valueOf(memBreast.get("content"))));
				holder_mood.adapter_friend_ring_mood_ll.setTag(position);
				holder_mood.adapter_friend_ring_mood_ll
						.setOnClickListener(member_first_click_listener);
				// A mood shows as liked only when "alreadyGood" is the string "true" and a
				// "goodId" is present; the goodId is what a later cancel sends to the server.
				if ("true".equals(memBreast.get("alreadyGood"))
						&& memBreast.get("goodId") != null) {
					holder_mood.adapter_friend_ring_zan_tv.setText("已赞");
					holder_mood.adapter_friend_ring_mood_zan_iv
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.comment_zan_new_pressdown));
					holder_mood.adapter_friend_member_zan_btn
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.selector_blue_tou_bg_fanxuan));
				} else {
					holder_mood.adapter_friend_ring_mood_zan_iv
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.comment_zan_new_pressup));
					holder_mood.adapter_friend_member_zan_btn
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.selector_blue_tou_bg));
					holder_mood.adapter_friend_ring_zan_tv.setText("赞");
				}
				holder_mood.adapter_friend_member_commont_tv.setText(String.valueOf(memBreast.get("answerCount")));
				// The like button and the comment area share member_commont_click_listener, which
				// tells them apart by view id and finds the row through the position tag.
				holder_mood.adapter_friend_member_zan_btn.setTag(position);
				holder_mood.adapter_friend_member_zan_btn.setOnClickListener(member_commont_click_listener);
				holder_mood.adapter_friend_member_commont_ll.setTag(position);
				holder_mood.adapter_friend_member_commont_ll.setOnClickListener(member_commont_click_listener);
				if (memBreast.get("replaySign") != null
						&& ((List<MemberBreastAdvisors>) memBreast.get("replaySign")).size() > 0) {
					holder_mood.adapter_friend_ring_ll.setVisibility(View.VISIBLE);
					holder_mood.adapter_friend_ring_v_line.setVisibility(View.VISIBLE);
					// A fresh reply adapter is built on every bind of a mood row that has replies,
					// and it becomes the one the handlers notify.
					msgadapter = new FriendReplayAdapter(position, context,(List<MemberBreastAdvisors>) memBreast.get("replaySign"));
					holder_mood.replayListView.setAdapter(msgadapter);
					// The liker line is shown only when "goodMembers" has text and "goodCount"
					// parses above 0; names "Ann,Bo" with a count of 2 render as "Ann,Bo 等2人",
					// with the count part in a fixed grey.
					if (!StringUtil.isNull(String.valueOf(memBreast.get("goodMembers")))
							&& memBreast.get("goodCount") != null&& Integer.parseInt(String.valueOf(memBreast.get("goodCount"))) > 0) {
						holder_mood.adapter_friend_ring_mood_line
								.setVisibility(View.VISIBLE);
						holder_mood.adapter_friend_ring_mood_zan_ll.setVisibility(View.VISIBLE);
						Spanned distanceSp = Html.fromHtml(memBreast
								.get("goodMembers")
								+ "<font color=\"#494949\"> 等"
								+ memBreast.get("goodCount") + "人</font>");
						holder_mood.adapter_friend_ring_mood_zan_content
								.setText(distanceSp);
					} else {
						holder_mood.adapter_friend_ring_mood_line
								.setVisibility(View.GONE);
						holder_mood.adapter_friend_ring_mood_zan_ll.setVisibility(View.GONE);
					}
				} else {
					// Clearing the adapter keeps a recycled view from showing replies that belong
					// to another mood.
					holder_mood.replayListView.setAdapter(null);
					holder_mood.adapter_friend_ring_mood_line.setVisibility(View.GONE);
					if (!StringUtil.isNull(String.valueOf(memBreast.get("goodMembers")))
							&& memBreast.get("goodCount") != null
							&& Integer.parseInt(String.valueOf(memBreast.get("goodCount"))) > 0) {
						holder_mood.adapter_friend_ring_ll.setVisibility(View.VISIBLE);
						holder_mood.adapter_friend_ring_v_line.setVisibility(View.VISIBLE);
						holder_mood.adapter_friend_ring_mood_zan_ll
								.setVisibility(View.VISIBLE);
						Spanned distanceSp = Html.fromHtml(memBreast
								.get("goodMembers")
								+ "<font color=\"#494949\"> 等"
								+ memBreast.get("goodCount") + "人</font>");
						holder_mood.adapter_friend_ring_mood_zan_content
								.setText(distanceSp);
					} else {
						// With neither replies nor likes, the whole like-and-reply block and its
						// divider are hidden.
						holder_mood.adapter_friend_ring_v_line
						.setVisibility(View.GONE);
						holder_mood.adapter_friend_ring_ll
								.setVisibility(View.GONE);
					}
				}
				break;
			case TYPE_POST:
				Map<String, Object> memPost = friendRingList.get(position);
				url = ActivityUtil.changeImageUrl(context,
						MemberFriendRingActivity.class,
						(String) memPost.get("memberPhoto"));
				tag = url + ",true";
				if (!tag.equals(String
						.valueOf(holder_post.adapter_friend_member_img.getTag()))) {
					holder_post.adapter_friend_member_img
							.setImageResource(R.drawable.member_photo);
					CommonConstant.downloadImage.addTask(url,
							holder_post.adapter_friend_member_img);
				}
				CommonConstant.downloadImage.doTask(sign);
				// "postsPicture" is a ";"-separated list of images, and "postsPictureSize" gives
				// "width,height" pairs separated by ";".
				String cardPicture = String.valueOf(memPost
						.get("postsPicture"));
				if (cardPicture != null && !StringUtil.isNull(cardPicture)) {
					String cardPictureSize = String.valueOf(memPost.get("postsPictureSize"));
					String[] size = cardPictureSize.replace(";", ",").split(",");
					String[] array = cardPicture.split(";");
					// 宽或高小于100的图片不显示
					if (size.length == array.length * 2) {
						for (int i = 0, j = 0; i < size.length; i += 2, j++) {
							if (Integer.parseInt(size[i]) < 100
									|| Integer.parseInt(size[i + 1]) < 100) {
								array[j] = "";
							}
						}
					}
					List<String> arrayList = new ArrayList<String>();
					for (int i = 0; i < array.length; i++) {
						if (!StringUtil.isNull(array[i])) {
							arrayList.add(array[i]);
						}
					}
					if (arrayList.size() > 0) {
						holder_post.adapter_friend_ring_card_img_ll
								.setVisibility(View.VISIBLE);
						// 控制图片显示
						if (arrayList.size() == 1) {
							holder_post.adapter_friend_ring_card_img_default_rl[0]
									.setVisibility(View.VISIBLE);
							holder_post.adapter_friend_ring_card_img_default_rl[1]
									.setVisibility(View.INVISIBLE);
							holder_post.adapter_friend_ring_card_img_default_rl[2]
									.setVisibility(View.INVISIBLE);
						} else if (arrayList.size() == 2) {
							holder_post.adapter_friend_ring_card_img_default_rl[0]
									.setVisibility(View.VISIBLE);
							holder_post.adapter_friend_ring_card_img_default_rl[1]
									.setVisibility(View.VISIBLE);
							holder_post.adapter_friend_ring_card_img_default_rl[2]
									.setVisibility(View.INVISIBLE);
						} else if (arrayList.size() >= 3) {
							holder_post.adapter_friend_ring_card_img_default_rl[0]
									.setVisibility(View.VISIBLE);
							holder_post.adapter_friend_ring_card_img_default_rl[1]
									.setVisibility(View.VISIBLE);
							holder_post.adapter_friend_ring_card_img_default_rl[2]
									.setVisibility(View.VISIBLE);
						}

						// At most three images are loaded, one per slot; unlike the avatar, no
						// placeholder is set before a card image is queued.
						for (int i = 0; i < arrayList.size()
								&& i < 3; i++) {
							String urlimg = ActivityUtil.changeImageUrl(
									context, MemberFriendRingActivity.class,
									arrayList.get(i));
							String tagimg = urlimg + ",true";
							if (!tagimg.equals(String
									.valueOf(holder_post.adapter_friend_ring_card_img[i]
											.getTag()))) {
								CommonConstant.downloadImage
										.addTask(
												urlimg,
												holder_post.adapter_friend_ring_card_img[i]);
							}
						}
						CommonConstant.downloadImage.doTask(sign);
					} else {
						holder_post.adapter_friend_ring_card_img_ll
								.setVisibility(View.GONE);
					}
				} else {
					holder_post.adapter_friend_ring_card_img_ll
							.setVisibility(View.GONE);
				}
				if (!StringUtil.isNull(String.valueOf(memPost.get("nickName")))) {
					holder_post.adapter_friend_member_name
							.setText(String.valueOf(memPost.get("nickName")));
				} else {
					holder_post.adapter_friend_member_name
							.setText(String.valueOf(memPost.get("memberName")));
				}
				holder_post.adapter_friend_member_img.setTag(position);
				holder_post.adapter_friend_member_img
						.setOnTouchListener(onTouchListener);
				holder_post.adapter_friend_ring_addcard_time.setText(String
						.valueOf(memPost.get("lastTime")));
				// The card row tag is the row position, which member_first_click_listener reads to
				// build the post it opens.
				holder_post.adapter_friend_ring_card_ll.setTag(position);
				holder_post.adapter_friend_ring_card_ll
						.setOnClickListener(member_first_click_listener);
				holder_post.adapter_friend_ring_card_title.setText(String.valueOf(memPost
								.get("postTitle")));
				holder_post.adapter_friend_ring_card_content.setText(faceChange(String
						.valueOf(memPost.get("postClientListContent"))));
				 holder_post.adapter_friend_member_scan_num.setText(String
						.valueOf(memPost.get("postsBroweCount")));
				holder_post.adapter_friend_member_replay_num.setText(String
						.valueOf(memPost.get("postsAnswerCount")));
				holder_post.adapter_friend_member_zan_num.setText(String
						.valueOf(memPost.get("postsGoodCount")));
				break;
			case TYPE_BUSSINESS:
				Map<String, Object> memBussiness = friendRingList.get(position);
				url = ActivityUtil.changeImageUrl(context,
						MemberFriendRingActivity.class,
						(String) memBussiness.get("memberPhoto"));
				tag = url + ",true";
				if (!tag.equals(String
						.valueOf(holder_bussiness.adapter_friend_member_img
								.getTag()))) {
					holder_bussiness.adapter_friend_member_img
							.setImageResource(R.drawable.member_photo);
					CommonConstant.downloadImage.addTask(url,
							holder_bussiness.adapter_friend_member_img);
				}
				CommonConstant.downloadImage.doTask(sign);
				if (!StringUtil.isNull(String.valueOf(memBussiness
						.get("nickName")))) {
					holder_bussiness.adapter_friend_ring_mem_name
							.setText(String.valueOf(memBussiness
									.get("nickName")));
				} else {
					holder_bussiness.adapter_friend_ring_mem_name
							.setText(String.valueOf(memBussiness
									.get("memberName")));
				}
				holder_bussiness.adapter_friend_member_img.setTag(position);
				holder_bussiness.adapter_friend_member_img
						.setOnTouchListener(onTouchListener);
				holder_bussiness.adapter_friend_ring_bus_ll.setTag(position);
				holder_bussiness.adapter_friend_ring_bus_ll
						.setOnClickListener(member_first_click_listener);
				if (!StringUtil.isNull(String.valueOf(memBussiness
						.get("lastTime")))) {
					holder_bussiness.adapter_friend_ring_add_bus_time
							.setText(String.valueOf(memBussiness
							.get("lastTime")));
				}
				holder_bussiness.adapter_friend_ring_bus_name.setText(String.valueOf(memBussiness
						.get("title")));
				holder_bussiness.adapter_friend_ring_bus_addr.setText("地址: "
						+ memBussiness.get("address"));
				holder_bussiness.adapter_friend_ring_bus_tel.setText("电话: "
						+ memBussiness.get("mobile"));
				break;
			case TYPE_ACTIVITY:
				Map<String, Object> memActivity = friendRingList.get(position);
				url = ActivityUtil.changeImageUrl(context,
						MemberFriendRingActivity.class,
						(String) memActivity.get("memberPhoto"));
				tag = url + ",true";
				if (!tag.equals(String.valueOf(holder_activity.adapter_friend_member_img.getTag()))) {
					holder_activity.adapter_friend_member_img.setImageResource(R.drawable.member_photo);
					CommonConstant.downloadImage.addTask(url,holder_activity.adapter_friend_member_img);
				}
				CommonConstant.downloadImage.doTask(sign);
				if (!StringUtil.isNull(String.valueOf(memActivity.get("nickName")))) {
					holder_activity.adapter_friend_ring_member_name.setText(String
							.valueOf(memActivity.get("nickName")));
				} else {
					holder_activity.adapter_friend_ring_member_name.setText(String
							.valueOf(memActivity.get("memberName")));
				}
				holder_activity.adapter_friend_member_img.setTag(position);
				holder_activity.adapter_friend_member_img
						.setOnTouchListener(onTouchListener);
				holder_activity.adapter_friend_ring_add_activity_time
						.setText(String.valueOf(memActivity.get("lastTime")));
				// url and tag are reused for the activity's background image, which shows the
				// business icon as its placeholder until the download replaces it.
				url = ActivityUtil.changeImageUrl(context,
						MemberFriendRingActivity.class,
						(String) memActivity.get("activityBackground"));
				tag = url + ",true";
				if (!tag.equals(String
						.valueOf(holder_activity.adapter_friend_ring_activity_img
								.getTag()))) {
					holder_activity.adapter_friend_ring_activity_img
							.setImageResource(R.drawable.adapter_business_icon);
					CommonConstant.downloadImage.addTask(url,
							holder_activity.adapter_friend_ring_activity_img);
				}
				CommonConstant.downloadImage.doTask(sign);
				holder_activity.adapter_friend_ring_activity_title
						.setText(String.valueOf(memActivity.get("title")));
				holder_activity.adapter_friend_ring_activity_content
						.setText(String.valueOf(memActivity.get("content")));
				holder_activity.adapter_friend_ring_activity_ll.setTag(position);
				holder_activity.adapter_friend_ring_activity_ll
						.setOnClickListener(member_first_click_listener);
				break;
			}
			return convertView;
		}

		/**
		 * 调整图片亮度
		 * 
		 * @param imageview
		 *            图片控件
		 * @param brightness
		 *            亮度偏移值
		 */
		private void changeLight(ImageView imageview, int brightness) {
			// Adds the same offset to the red, green and blue channels and leaves alpha unchanged;
			// with -80, a pixel (200, 150, 100) becomes (120, 70, 20), and results are clamped at
			// 0. An offset of 0 gives the identity matrix and restores the image.
			ColorMatrix matrix = new ColorMatrix();
			matrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0,
					brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0 });
			imageview.setColorFilter(new ColorMatrixColorFilter(matrix));
		}

		/**
		 * Darkens the avatar while it is pressed and restores it on release or cancel. On release
		 * it opens the member's center page, but only when "memberId" parses above 0; returning
		 * true consumes every event, so the view's own click handling does not run.
		 */
		private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					changeLight((ImageView) view, -80);
					break;
				}
				case MotionEvent.ACTION_UP: {
					changeLight((ImageView) view, 0);
					int clickPosition = (Integer) view.getTag();
					Map<String, Object> moodObj = friendRingList.get(clickPosition);
					if (moodObj.get("memberId") != null
							&& Integer.parseInt(String.valueOf(moodObj.get("memberId"))) > 0) {
						Intent intent = new Intent(MemberFriendRingActivity.this, MemberFriendCenterActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("friend_id", Integer.parseInt(String
								.valueOf(moodObj.get("memberId"))));
						intent.putExtras(bundle);
						MemberFriendRingActivity.this.startActivity(intent);
					}
					break;
				}
				case MotionEvent.ACTION_CANCEL: {
					changeLight((ImageView) view, 0);
					break;
				}
				}
				return true;
			}
		};

		/**
		 * Holders keep the looked-up child views with the row view so a recycled view is rebound
		 * without calling findViewById again.
		 */
		class viewHolder_activity {
			public RoundImageView adapter_friend_member_img;
			public TextView adapter_friend_ring_member_name;
			public TextView adapter_friend_ring_add_activity_time;
			public ImageView adapter_friend_ring_activity_img;
			public TextView adapter_friend_ring_activity_title;
			public TextView adapter_friend_ring_activity_content;
			public LinearLayout adapter_friend_ring_activity_ll;
		}

		class viewHolder_bussiness {
			private RoundImageView adapter_friend_member_img;
			private TextView adapter_friend_ring_mem_name;
			private LinearLayout adapter_friend_ring_bus_ll;
			private TextView adapter_friend_ring_add_bus_time;
			private TextView adapter_friend_ring_bus_name;
			private TextView adapter_friend_ring_bus_addr;
			private TextView adapter_friend_ring_bus_tel;
		}

		/**
		 * The two arrays hold the three card image views and their surrounding slots, filled in
		 * getView and indexed 0 to 2.
		 */
		class viewHolder_post {
			private RoundImageView adapter_friend_member_img;// 用户头像
			private TextView adapter_friend_member_name;// 用户名称
			private TextView adapter_friend_ring_addcard_time;// 卡片添加时间
			private TextView adapter_friend_ring_card_title;// 用户所发卡片标题
			private TextView adapter_friend_ring_card_content;// 用户所发卡片内容
			private LinearLayout adapter_friend_ring_card_ll;// 用户所发卡片点击条
			private TextView adapter_friend_member_scan_num;// 浏览数
			private TextView adapter_friend_member_replay_num;// 回复数
			private TextView adapter_friend_member_zan_num;// 赞
			private LinearLayout adapter_friend_ring_card_img_ll;// 用户所发卡片图片条
			private ImageView[] adapter_friend_ring_card_img = new ImageView[3];//图片数组
			private RelativeLayout[] adapter_friend_ring_card_img_default_rl = new RelativeLayout[3];//图片默认布局数组
		}

		/**
		 * Mood row parts, including the like-and-reply block whose visibility getView sets from
		 * the row's likes and replies.
		 */
		class viewHolder_mood {
			private RoundImageView adapter_friend_member_img;// 用户头像
			private TextView adapter_friend_member_name;// 用户名称
			private TextView adapter_friend_member_addmood_time;// 心情发布时间
			private TextView adapter_friend_ring_mood_content;// 心情内容
			private TextView adapter_friend_ring_zan_tv;// 赞属性“赞”，“已赞”
			private ImageView adapter_friend_ring_mood_zan_iv;// 赞图标
			private TextView adapter_friend_member_commont_tv;// 心情评论数
			private LinearLayout adapter_friend_member_zan_btn;// 赞按钮
			private LinearLayout adapter_friend_ring_mood_ll;// 点击心情详细
			private LinearLayout adapter_friend_member_commont_ll;// 心情评论
			private LinearLayout adapter_friend_ring_ll;// 整个心情赞及评论区域
			private View adapter_friend_ring_v_line;// 整个view
			private View adapter_friend_ring_mood_line;// 分割线
			private LinearLayout adapter_friend_ring_mood_zan_ll;// 心情赞条
			private TextView adapter_friend_ring_mood_zan_content;// 心情赞内容
			private MeasuredListView replayListView;// 心情回复
		}

	}

	/**
	 * One listener for the back arrow and the four row kinds; the position tag set in getView
	 * selects the row in friendRingList.
	 */
	private View.OnClickListener member_first_click_listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_ll:// 左边标题栏
				MemberFriendRingActivity.this.onBackPressed();
				break;
			case R.id.adapter_friend_ring_card_ll:// 帖子点击
				int postDetailPosition = (Integer) v.getTag();
				Map<String, Object> postObj = friendRingList.get(postDetailPosition);
				SocietyCard sc = new SocietyCard();
				// Every count field parsed below must be present and numeric in the row map,
				// because Integer.parseInt throws otherwise.
				sc.setMemberId(Integer.parseInt(String.valueOf(postObj.get("memberId"))));//作者id
				sc.setMemberName((String)postObj.get("memberName"));//作者用户名
				sc.setNickName((String)postObj.get("nickName"));//作者昵称
				sc.setId(Integer.parseInt(String.valueOf(postObj.get("contentId"))));//帖子id
				sc.setCardTitle((String)postObj.get("postTitle"));//帖子标题
				sc.setCardContent((String)postObj.get("postClientListContent"));//帖子内容
				sc.setCardBrowseCount(Integer.parseInt(String.valueOf(postObj.get("postsBroweCount"))));//浏览数
				sc.setCardAnswerCount(Integer.parseInt(String.valueOf(postObj.get("postsAnswerCount"))));//回复数
				sc.setCardGoodCount(Integer.parseInt(String.valueOf(postObj.get("postsGoodCount"))));//赞数
				sc.setCardStepCount(Integer.parseInt(String.valueOf(postObj.get("postsStepCount"))));//踩数
				sc.setPostsMarkCount(Integer.parseInt(String.valueOf(postObj
						.get("postsMarkCount"))));//收藏数
				sc.setGoodState((String) postObj.get("postMarrowState"));//状态
				sc.setCardAddtime((String)postObj.get("postsAddTime"));//添加时间
				sc.setHousingName((String)postObj.get("housingName"));//园区名称
				Intent intent1 = new Intent(context,SocietyCardDetailActivity.class);
				Bundle bundle1 = new Bundle();
				bundle1.putSerializable("societyCard", sc);
				intent1.putExtra("bundle", bundle1);
				startActivity(intent1);
				break;
			case R.id.adapter_friend_ring_activity_ll://活动点击
				int activityDetailPosition = (Integer) v.getTag();
				Map<String, Object> activityObj = friendRingList.get(activityDetailPosition);
				String activityId = String.valueOf(activityObj.get("contentId"));
				String activityType = String.valueOf(activityObj.get("activityType"));
				// When the id or type is empty, a warning is logged and nothing opens.
				if (StringUtil.isNull(activityId) || StringUtil.isNull(activityType)) {
					Log.v("Warning", "society event ActivityType info is null");
					break;
				}
				SocietyInfoActivity product = new SocietyInfoActivity();
				product.setTitle(String.valueOf(activityObj.get("title")));
				product.setContent(String.valueOf(activityObj.get("content")));
				product.setBeginTime(String.valueOf(activityObj.get("beginTime")));
				product.setEndTime(String.valueOf(activityObj.get("endTime")));
				product.setStartTime(String.valueOf(activityObj.get("startTime")));
				product.setStopTime(String.valueOf(activityObj.get("stopTime")));
				product.setPubTime(String.valueOf(activityObj.get("pubTime")));
				product.setActivityBackground(String.valueOf(activityObj.get("activityBackground")));
				if (!StringUtil.isNull(String.valueOf(activityObj.get("housingId")))) {
					product.setHousingId(Integer.parseInt(String.valueOf(activityObj.get("housingId"))));
				}
				product.setExchangeExpiredTime(String.valueOf(activityObj.get(
						"exchangeExpiredTime")));
				product.setLotteryPlan(String.valueOf(activityObj.get("lotteryPlan")));
				product.setActivityType(String.valueOf(activityObj.get("activityType")));
				product.setInitiating(String.valueOf(activityObj.get("initiating")));
				if (!StringUtil.isNull(String.valueOf(activityObj.get("businessId")))) {
					product.setSocietyJoinId(Integer.parseInt(String.valueOf(activityObj.get("businessId"))));
				}
				product.setGrade(String.valueOf(activityObj.get("businessGrade")));
				if (!StringUtil.isNull(String.valueOf(activityObj.get("societyId")))) {
					product.setSocietyId(Integer.parseInt(String.valueOf(activityObj
							.get("societyId"))));
				}
				if (!StringUtil.isNull(String.valueOf(activityObj.get("beginTime")))
						&& !StringUtil.isNull(String.valueOf(activityObj.get("endTime")))) {
					product.setState(DateUtil.compareDate(false, String.valueOf(activityObj.get("beginTime")), String.valueOf(String.valueOf(activityObj.get("endTime"))), 3));
				}
				Intent intent3 = new Intent(context, SocietyDoingsDetailActivity.class);
				Bundle bundle3 = new Bundle();
				// The detail screen receives only the numeric activity id through its Bundle.
				bundle3.putInt("activityId", Integer.parseInt(activityId));
				intent3.putExtras(bundle3);
				startActivity(intent3);
				break;
			case R.id.adapter_friend_ring_bus_ll://商家点击
				int busDetailPosition = (Integer) v.getTag();
				Map<String, Object> busObj = friendRingList.get(busDetailPosition);
				String grade = String.valueOf(busObj.get("grade"));
				int bussinessId = Integer.parseInt(String.valueOf(busObj.get("contentId")));
				String zanType = String.valueOf(busObj.get("zanType"));
				// "contentId" and "zanTypeId" must be numeric for the business page to open.
				int zanTypeId = Integer.parseInt(String.valueOf(busObj.get("zanTypeId")));
				SocietyJoin business = new SocietyJoin();
				business.setId(bussinessId);
				business.setGrade(grade);
				business.setZanType(zanType);
				business.setZanTypeId(zanTypeId);
				ActivityUtil.showBusinessActivity(context, business);
				break;
			case R.id.adapter_friend_ring_mood_ll://点击心情详细
				int moodDetailPosition = (Integer) v.getTag();
				Map<String, Object> moodObj = friendRingList.get(moodDetailPosition);
				// The mood is opened with request code 1 and its list position, so
				// onActivityResult can put the edited row back in the same place.
				String moodId = (String) moodObj.get("contentId");
				if (!StringUtil.isNull(moodId)) {
					Intent intent2 = new Intent(context,MemberMoodDetailsActivity.class);
					Bundle bundle2 = new Bundle();
					Member friend_member = new Member();//好友
					friend_member.setMemId(Integer.parseInt(String.valueOf(moodObj.get("memberId"))));//好友编号
					friend_member.setMemberPhoto(String.valueOf(moodObj.get("memberPhoto")));//好友头像
					friend_member.setNickName(String.valueOf(moodObj.get("nickName")));//昵称
					friend_member.setSex(String.valueOf(moodObj.get("memberSex")));//好友性别
					bundle2.putInt("mood_id", Integer.parseInt(moodId));
					bundle2.putString("relationship", "nomyself");
					bundle2.putString("fromActivity", "memberFriendRing");
					bundle2.putInt("moodListPosition", moodDetailPosition);
					bundle2.putSerializable("member", friend_member);
					intent2.putExtras(bundle2);
					startActivityForResult(intent2, 1);
				}
				break;
			}
		}
	};

	/**
	 * Replaces the row at the returned position with the map the detail screen sends back under
	 * "moodObj", then redraws the feed and the current reply adapter; a result without extras or
	 * without a map changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && data != null && data.getExtras() != null) {
			int resultPosition = data.getExtras().getInt("moodListPosition");
			Map<String, Object> resultMap = (Map<String, Object>) data.getExtras().getSerializable("moodObj");
			if (resultMap != null) {
				friendRingList.set(resultPosition, resultMap);
				friendRingAdapter.notifyDataSetChanged();
				if (msgadapter != null) {
					msgadapter.notifyDataSetChanged();
				}
			}
		}
	}

	private View.OnClickListener member_commont_click_listener = new View.OnClickListener() {
		public void onClick(View v) {
			// Reads the row position from the tag that getView set; both branches use it.
			final int clickPosition = (Integer) v.getTag();
			switch (v.getId()) {
			case R.id.adapter_friend_member_commont_ll://评论按钮点击
				Map<String, Object> moodObj = friendRingList.get(clickPosition);
				if (!StringUtil.isNull(String.valueOf(moodObj.get("nickName")))) {
					// The hint names the mood author by nickname, or by user name when there is
					// none. The send button's listener is replaced each time, so it always posts
					// to the row that was clicked last.
					et_sendmessage.setHint("回复" + moodObj.get("nickName") + ":");
				} else {
					et_sendmessage.setHint("回复" + moodObj.get("memberName")+ ":");
				}
				initPopuWindow();
				
				btn_send.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!StringUtil.isNull(String
								.valueOf(et_sendmessage.getText()))) {
							String content = et_sendmessage.getText()
									.toString();
							Thread thread = new Thread(
									new AddMoodCommonRunnable(clickPosition,
											content));
							thread.start();
						}
					}
				});
				break;
			case R.id.adapter_friend_ring_mood_zan_btn://心情赞
				if (loadStateView != null) {
					loadStateView.startLoad();
				}
				// "alreadyGood" equal to "true" sends a cancel; any other value sends a like. The
				// spinner started here is stopped by the matching handler.
				if ("true".equals(friendRingList.get(clickPosition).get("alreadyGood"))) {
					Thread cancelthread = new Thread(new CancelMemberMoodPraiseRunnable(clickPosition));
					cancelthread.start();
				} else {
					Thread addthread = new Thread(new AddMemberMoodPraiseRunnable(clickPosition));
					addthread.start();
				}
				break;
			}
		}
	};

	/** 添加心情评论 */
	private class AddMoodCommonRunnable implements Runnable {
		/**
		 * Posts a top-level comment on the mood at position. On success the returned comment is
		 * completed with the signed-in member and the mood author, appended to "replaySign" (or a
		 * new list is made), and "answerCount" is raised by 1; a comment with no id is "error",
		 * and a null one or one with an id of 0 or less is "timeout".
		 */
		private int position;
		private String content;

		public AddMoodCommonRunnable(int position, String content) {
			this.position = position;
			this.content = content;
		}

		@Override
		public void run() {
			Map<String, Object> moodObj = friendRingList.get(position);
			Message message = new Message();
			Bundle bundle = new Bundle();
			if (friendsQueryService == null) {
				friendsQueryService = new MemberFriendsQueryServiceImpl(context);
			}
			transReplay = friendsQueryService.memberAddMoodComment(
					Integer.parseInt(String.valueOf(moodObj.get("contentId"))),
					content);
			if (transReplay != null && transReplay.getId() != null
					&& transReplay.getId().intValue() > 0) {
				transReplay.setMemberId(CommonConstant.MEMBER_INFO.getMemId());
				transReplay.setMemberUserName(CommonConstant.MEMBER_INFO.getUserName());
				transReplay.setMemberNickName(CommonConstant.MEMBER_INFO.getNickName());
				transReplay.setAdvisorType("advisor");
				transReplay.setBreastId(Integer.parseInt(String.valueOf(moodObj
						.get("contentId"))));
				transReplay.setContent(content);
				transReplay.setReplyMemberId(Integer.parseInt(String
						.valueOf(moodObj.get("memberId"))));
				transReplay.setReplyMemberName((String)moodObj.get("memberName"));
				transReplay.setReplyNickName((String)moodObj.get("nickName"));
				// An empty or missing reply list is replaced by a new one, so getView shows the
				// reply area once this comment exists.
				if (moodObj.get("replaySign") != null&& ((List<MemberBreastAdvisors>) moodObj.get("replaySign")).size() > 0) {
					List<MemberBreastAdvisors> lMBA = (List<MemberBreastAdvisors>) moodObj
							.get("replaySign");
					lMBA.add(transReplay);
				} else {
					List<MemberBreastAdvisors> list = new ArrayList<MemberBreastAdvisors>();
					list.add(transReplay);
					moodObj.put("replaySign", list);
				}
				// "answerCount" must already hold a number; 3 becomes the Integer 4.
				moodObj.put("answerCount",
						Integer.parseInt(String.valueOf(moodObj
								.get("answerCount"))) + 1);
				bundle.putString("result", "success");
			} else if (transReplay != null && transReplay.getId() == null) {
				bundle.putString("result", "error");
			} else {
				bundle.putString("result", "timeout");
			}
			message.setData(bundle);
			moodReplay_handler.sendMessage(message);
		}
	}

	/** 取消添加心情赞 */
	private class CancelMemberMoodPraiseRunnable implements Runnable {
		/**
		 * Removes the signed-in member's like from the mood at moodZanPosition using the stored
		 * "goodId". The server's answer counts as success only when it returns a goodId above 0.
		 */
		private int moodZanPosition;

		public CancelMemberMoodPraiseRunnable(int moodZanPosition) {
			this.moodZanPosition = moodZanPosition;
		}

		@Override
		public void run() {
			Map<String, Object> moodZanObj = friendRingList.get(moodZanPosition);
			Message message = new Message();
			Bundle bundle = new Bundle();
			if (friendsQueryService == null) {
				friendsQueryService = new MemberFriendsQueryServiceImpl(context);
			}
			MemberBreast praiseMemberBreast = friendsQueryService.memberCancleMoodPraise(Integer.parseInt(String.valueOf(moodZanObj.get("goodId"))),
											Integer.parseInt(String.valueOf(moodZanObj.get("contentId"))));
			if (praiseMemberBreast != null
					&& praiseMemberBreast.getGoodId() != null
					&& praiseMemberBreast.getGoodId().intValue() > 0) {
				if (!StringUtil.isNull((String) moodZanObj.get("goodMembers"))
						&& moodZanObj.get("goodCount") != null) {
					// Lowers the count and drops every name equal to the member's nickname or user
					// name. Names "Ann,Me,Bo" with a count of 3 become "Ann,Bo" with a count of 2.
					moodZanObj.put("goodCount", Integer.parseInt(String.valueOf(moodZanObj.get("goodCount"))) - 1);
					String[] goodNames = String.valueOf(
							moodZanObj.get("goodMembers")).split(",");// 按逗号拆分点赞人名称
					String goodMembers = "";
					// 去掉当前用户，其余名称重新以逗号拼接
					for (int i = 0; i < goodNames.length; i++) {
						String nickName = goodNames[i];
						if (!nickName.equals(CommonConstant.MEMBER_INFO.getNickName()) && !nickName.equals(CommonConstant.MEMBER_INFO.getUserName())) {
							if (goodMembers.length() > 0) {
								goodMembers += ",";
							}
							goodMembers += goodNames[i];
						}
					}
					moodZanObj.put("goodMembers", goodMembers);
				} else {
					// Without liker names or a count, both fields are set to empty strings;
					// getView then hides the liker line, since the names are empty.
					moodZanObj.put("goodCount", "");
					moodZanObj.put("goodMembers", "");
				}
				moodZanObj.put("alreadyGood", "false");
				bundle.putString("result", "success");
			} else {
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			moodCancelZan_handler.sendMessage(message);
		}
	}

	/** 添加心情赞 */
	private class AddMemberMoodPraiseRunnable implements Runnable {
		/**
		 * Likes the mood at moodZanPosition under the member's nickname, or the user name when the
		 * nickname is empty.
		 */
		private int moodZanPosition;

		public AddMemberMoodPraiseRunnable(int moodZanPosition) {
			this.moodZanPosition = moodZanPosition;
		}

		@Override
		public void run() {
			Map<String, Object> moodZanObj = friendRingList.get(moodZanPosition);
			Message message = new Message();
			Bundle bundle = new Bundle();
			if (friendsQueryService == null) {
				friendsQueryService = new MemberFriendsQueryServiceImpl(context);
			}
			String memberName ;
			if(!StringUtil.isNull(CommonConstant.MEMBER_INFO.getNickName())){
				memberName = CommonConstant.MEMBER_INFO.getNickName();
			}else{
				memberName = CommonConstant.MEMBER_INFO.getUserName();
			}
			MemberBreast praiseMemberBreast = friendsQueryService.memberAddMoodPraise(Integer.parseInt(String.valueOf(moodZanObj.get("contentId"))));
			if (praiseMemberBreast != null && praiseMemberBreast.isPraise()) {
				// An existing like list gets the member's name put in front: "Ann" with a count of
				// 1 becomes "Me,Ann" with a count of 2. Otherwise the count becomes "1" and the
				// member is the only name.
				if (!StringUtil.isNull((String) moodZanObj.get("goodMembers"))
						&& moodZanObj.get("goodCount") != null && Integer.parseInt(String.valueOf(moodZanObj.get("goodCount"))) > 0) {
					moodZanObj.put("goodCount", Integer.parseInt(String.valueOf(moodZanObj.get("goodCount"))) + 1);
					moodZanObj.put("goodMembers", memberName+ ","+ moodZanObj.get("goodMembers"));
				} else {
					moodZanObj.put("goodCount", "1");
					moodZanObj.put("goodMembers", memberName);
				}
				// The returned goodId is stored because CancelMemberMoodPraiseRunnable later sends
				// it back to remove this like.
				moodZanObj.put("goodId", praiseMemberBreast.getGoodId());
				moodZanObj.put("alreadyGood", "true");
				bundle.putString("result", "success");
			} else {
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			moodZan_handler.sendMessage(message);
		}
	}

	/**
	 * Context of the one pending reply to a comment; the thread constructor writes these fields
	 * and AddReplayMoodCommentHandler reads them, so they hold only the reply started most
	 * recently.
	 */
	private Integer fatherPosition;
	private Integer transMoodId;
	private Integer replayId;
	private String commentContent;

	/**
	 * The constructor stores its arguments in the activity fields rather than in the runnable,
	 * because the handler needs them after the worker returns. Success requires a returned reply
	 * that reports isReplayAdvisor and has an id above 0.
	 */
	private class AddReplayMoodCommentThread implements Runnable {
		public AddReplayMoodCommentThread(Integer fPosition, Member member,
				Integer moodId, Integer Id, String content) {
			fatherPosition = fPosition;
			replaymember = member;
			transMoodId = moodId;
			replayId = Id;
			commentContent = content;
		}

		@Override
		public void run() {
			Message message = new Message();
			Bundle bundle = new Bundle();
			if (friendsQueryService == null) {
				friendsQueryService = new MemberFriendsQueryServiceImpl(context);
			}
			breastAdvisors = friendsQueryService.memberAddReplayMoodComment(
					replaymember, transMoodId, replayId, commentContent);
			if (breastAdvisors != null && breastAdvisors.isReplayAdvisor()
					&& breastAdvisors.getId() != null
					&& breastAdvisors.getId().intValue() > 0) {
				bundle.putString("result", "success");
			} else if (breastAdvisors != null && breastAdvisors.getId() == null) {
				bundle.putString("result", "error");
			} else {
				bundle.putString("result", "timeout");
			}
			message.setData(bundle);
			AddReplayMoodCommentHandler.sendMessage(message);
		}
	}

	/**
	 * Lists the replies of one mood; gposition is that mood's row in friendRingList, and the click
	 * handlers use it to find the reply list again.
	 */
	class FriendReplayAdapter extends BaseAdapter {
		private int gposition;
		private Context context;
		private List<MemberBreastAdvisors> replayList;

		public FriendReplayAdapter(int gposition, Context c,
				List<MemberBreastAdvisors> list) {
			this.context = c;
			this.gposition = gposition;
			this.replayList = list;
		}

		public int getCount() {
			return replayList.size();
		}

		public Object getItem(int position) {
			return replayList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds each reply as HTML links whose href is "username", "text" or "othermember", then
		 * replaces those links with MyclickSpan objects carrying the href, and appends the reply
		 * text with expressions converted. A reply to another reply reads "name 回复 other: text",
		 * and a top-level reply reads "name: text".
		 */
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(this.context).inflate(R.layout.adapter_friend_ring_replay, null);
				viewHolder.textView = (TextView) view.findViewById(R.id.adapter_friend_ring_replay_tv);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			StringBuilder actionText = new StringBuilder();
			String userName;
			if (!StringUtil.isNull(replayList.get(position).getMemberNickName())) {
				userName = replayList.get(position).getMemberNickName();
			} else {
				userName = replayList.get(position).getMemberUserName();
			}
			if (replayList.get(position).getReplayAdvisorId() != null) {
				actionText.append("<a style=\"text-decoration:none;\" href='username'>" + userName + "</a>");
				actionText.append("<a style=\"text-decoration:none;\" href='text'>回复</a>");
				if (!StringUtil.isNull(replayList.get(position).getReplyNickName())) {
					actionText.append("<a style=\text-decoration:none;\" href='othermember'>"+ replayList.get(position).getReplyNickName()+ ": </a>");
				} else {
					actionText.append("<a style=\text-decoration:none;\" href='othermember'>"+ replayList.get(position).getReplyMemberName()+ ": </a>");
				}
			} else {
				actionText.append("<a style=\"text-decoration:none;\" href='username'>" + userName + ":  </a>");
			}
			viewHolder.textView.setText(Html.fromHtml(actionText.toString()));
			// A tap on the line outside the spans starts a reply, unless the reply was written by
			// the signed-in member.
			viewHolder.textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (replayList.get(position).getMemberId() != null && !String.valueOf(CommonConstant.MEMBER_INFO.getMemId()).equals(String.valueOf(replayList.get(position).getMemberId()))) {
						clickReplay(gposition, position);
					}
				}
			});
			// LinkMovementMethod is what sends taps to the ClickableSpans. It is set before the
			// text is read back, so the TextView holds its text as a Spannable and the cast below
			// works.
			viewHolder.textView.setMovementMethod(LinkMovementMethod.getInstance());
			CharSequence text = viewHolder.textView.getText();
			int ends = text.length();
			Spannable spannable = (Spannable) viewHolder.textView.getText();
			URLSpan[] urlspan = (URLSpan[]) spannable.getSpans(0, ends,URLSpan.class);
			SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(text);
			// clearSpans drops the copied URLSpans, so the custom spans set in the loop are the
			// only click targets.
			stylesBuilder.clearSpans();
			// 用自定义点击事件替换链接
			for (URLSpan url : urlspan) {
				MyclickSpan myURLSpan = new MyclickSpan(url.getURL(),context, viewHolder.textView, gposition, position);
				stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(url),spannable.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			viewHolder.textView.setText(stylesBuilder.append(faceChange(String
					.valueOf(replayList.get(position).getContent()))));
			return view;
		}

		class ViewHolder {
			TextView textView;
		}
	}

	/** 自定义textview点击事件 */
	class MyclickSpan extends ClickableSpan {
		/**
		 * content is the href taken from the reply's HTML; it decides the colour and what a tap
		 * does, and gposition with position locate the reply in the feed.
		 */
		private String content;
		private Context context;
		private TextView textview;
		private int position;
		private int gposition;

		MyclickSpan(String content, Context context, TextView textView,
				int gposition, int position) {
			this.content = content;
			this.context = context;
			this.textview = textView;
			this.gposition = gposition;
			this.position = position;
		}

		/**
		 * Names ("username" and "othermember") share one colour and the "text" link gets another;
		 * the underline is removed for all of them.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
			if (content.equals("username")) {
				ds.setColor(getResources().getColor(
						R.color.activity_friend_ring_lan_font_color));
			} else if (content.equals("othermember")) {
				ds.setColor(getResources().getColor(
						R.color.activity_friend_ring_lan_font_color));
			} else {
				ds.setColor(getResources().getColor(
						R.color.activity_member_friend_center_sign_tv_bg));
			}
		}

		/**
		 * A tap on a name opens that member's center page unless it is the signed-in member, then
		 * disables further clicks on this TextView; a tap on the "text" link starts a reply to
		 * this comment.
		 */
		@Override
		public void onClick(View widget) {
			et_sendmessage.setText("");
			if (selectPopupWindow != null || selectPopupWindow.isShowing()) {
				selectPopupWindow.dismiss();// 关闭窗口
			}
			List<MemberBreastAdvisors> replayList = (List<MemberBreastAdvisors>) friendRingList.get(gposition).get("replaySign");
			if (content.equals("username")) {
				if (!String.valueOf(replayList.get(position).getMemberId()).
						equals(String.valueOf(CommonConstant.MEMBER_INFO.getMemId()))) {
					Intent intent = new Intent(MemberFriendRingActivity.this, MemberFriendCenterActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("friend_id", replayList.get(position).getMemberId());
					intent.putExtras(bundle);
					MemberFriendRingActivity.this.startActivity(intent);
					textview.setClickable(false);
				}
			} else if (content.equals("othermember")) {
				if (!String.valueOf(replayList.get(position).getReplyMemberId()).equals(String.valueOf(CommonConstant.MEMBER_INFO.getMemId()))) {
					Intent intent = new Intent(MemberFriendRingActivity.this, MemberFriendCenterActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("friend_id", replayList.get(position).getReplyMemberId());
					intent.putExtras(bundle);
					MemberFriendRingActivity.this.startActivity(intent);
					textview.setClickable(false);
				}
			} else {
				clickReplay(gposition, position);
			}
		}
	}

	/**
	 * Sets the hint to the comment author's name and shows the popup. Send then starts
	 * AddReplayMoodCommentThread with the author as the reply target, the mood's "contentId" and
	 * the comment's id as the parent reply.
	 */
	public void clickReplay(final int gposition, final int position) {
		final List<MemberBreastAdvisors> replayList = (List<MemberBreastAdvisors>) friendRingList.get(gposition).get("replaySign");
		if (!StringUtil.isNull(replayList.get(position).getMemberNickName())) {
			et_sendmessage.setHint("回复"+ replayList.get(position).getMemberNickName()+":");
		} else {
			et_sendmessage.setHint("回复"+ replayList.get(position).getMemberUserName()+":");
		}
		initPopuWindow();
		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtil.isNull(String.valueOf(et_sendmessage.getText()))) {
					Member memParam = new Member();
					memParam.setMemId(replayList.get(position).getMemberId());
					memParam.setUserName(replayList.get(position).getMemberUserName());
					memParam.setNickName(replayList.get(position).getMemberNickName());
					String content = et_sendmessage.getText().toString();
					Thread thread = new Thread(
							new AddReplayMoodCommentThread(
									gposition,
									memParam,
									Integer.parseInt(String.valueOf(friendRingList.get(gposition).get("contentId"))),
									replayList.get(position).getId(), content));
					thread.start();
				}
			}
		});

	}

	/** 弹出底部回复输入框 */
	private void initPopuWindow() {
		// Each call clears the old text and makes the popup focusable so the EditText takes input.
		// The background drawable lets a touch outside the popup dismiss it, and the soft keyboard
		// is toggled open as the popup appears at the bottom.
		et_sendmessage.setText("");
		selectPopupWindow.setFocusable(true);
		selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		selectPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		selectPopupWindow.showAtLocation(popupWindowView,Gravity.BOTTOM, 0, 0);
		((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
