/*
 * Shows the mood posts of one friend, passed in the launching intent as a Member under "member",
 * and lets the user like or unlike a post, comment on it, reply to comments, and open a post's
 * detail screen. onCreate builds the title and a reusable comment popup, then initLoadView fetches
 * page 1 on a worker thread, and its handler builds the list adapter. Later pages are appended by
 * loadMore. Each network action runs off the UI thread, changes the shared friendMoodList or
 * fields of this activity in place, and sends a Bundle with a "result" string to a Handler that
 * refreshes the adapters or shows a toast. Comment lists are reordered by reSetList so that each
 * reply follows the comment it answers.
 */
package cn.welsavik.control.activity;

import android.annotation.SuppressLint;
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
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
 * 朋友圈二级页面
 */
public class MemberFriendMoodActivity extends BaseActivity
{
	private TextView titleCenter;
	private LinearLayout titleLeft;

	private ProgressDialog progressDialog;
	private Context context;

	/**
	 * Built only after the first successful load. The handlers return early while it is null, and
	 * onDestroy sets it back to null so that messages arriving late are ignored.
	 */
	private FriendMoodAdapter friendMoodAdapter;
	private PullToRefreshListView friendMoodListView;
	/**
	 * Shared between worker threads and the UI thread. The runnables change its MemberBreast items
	 * in place, and the adapter holds this same list object, so any change appears once
	 * notifyDataSetChanged runs.
	 */
	private List<MemberBreast> friendMoodList;
	private LoadStateView loadStateView;
	private ListView listView;
	/**
	 * Holds the FriendReplayAdapter from the most recent getView call whose row had comments,
	 * which need not be the row being changed. The handlers refresh it together with the outer
	 * adapter.
	 */
	private FriendMoodAdapter.FriendReplayAdapter msgadapter;

	private PageBean pageBean;
	/**
	 * Page index starting at 1. loadMore raises it before fetching and lowers it again when an
	 * online fetch returns nothing.
	 */
	private Integer currentPage = 1;
	/**
	 * Set from the first page's PageBean and compared with currentPage to tell whether more pages
	 * remain.
	 */
	private Integer totalPage = 0;

	private Button btn_send;
	private FaceRelativeLayout faceRelativeLayout;
	private EditText et_sendmessage;
	/**
	 * One popup is reused for every comment and reply. Each opening rebinds btn_send's listener,
	 * so a send goes to the post or comment that opened it most recently.
	 */
	private PopupWindow selectPopupWindow = null;
	private View popupWindowView = null;
	private FaceConversionUtil faceConversionUtil;

	private Member member_friendObj;
	/**
	 * Created lazily by whichever background task first needs it.
	 */
	private MemberFriendsQueryService friendsQueryService;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_friend_mood);
		ExitUtil.getInstance().addActivity(this);
		context = this;
		faceConversionUtil = FaceConversionUtil.getInstace();

		// Expects extras holding a Serializable Member under "member". The friend's id and names
		// drive the title, the queries and the hint for top-level comments.
		member_friendObj = (Member) getIntent().getExtras().getSerializable("member");

		// initView must run first, because bindListener and initLoadView use the views it looks
		// up.
		initView();
		bindListener();
		initLoadView();
	}

	@Override
	protected void onDestroy()
	{

		// With these nulled, the handlers' checks on friendMoodAdapter and friendMoodListView skip
		// work for messages that arrive after the screen is destroyed.
		pageBean = null;
		friendMoodList = null;
		friendMoodAdapter = null;
		friendMoodListView = null;

		ExitUtil.getInstance().deleteActivity(this);

		// 清除图片缓存
		List<String> urlList = CommonConstant.cacheImgUrlList.get(MemberFriendMoodActivity.class.getName());

		// This screen's cache keys have the form "<class name>-<stored url>". Each listed key is
		// removed from the image memory cache.
		if (urlList != null && urlList.size() > 0)
		{

			for (int i = 0; i < urlList.size(); i++)
			{
				String url = MemberFriendMoodActivity.class.getName() + "-" + urlList.get(i);

				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}

		System.gc();

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The detail screen is started with request code 2 and reports an edited post with result
		// code 2. The extras carry the index first sent as "moodListPosition" and the updated post
		// as "moodObj".
		if (resultCode == 2)
		{
			if (data != null && data.getExtras() != null)
			{
				int resultPosition = data.getExtras().getInt("moodListPosition");
				MemberBreast resultMap = (MemberBreast) data.getExtras().getSerializable("moodObj");

				if (resultMap != null)
				{
					// The returned post replaces the entry at the same index without passing
					// through reSetList, so its comments keep the order the detail screen gave
					// them.
					friendMoodList.set(resultPosition, resultMap);
					friendMoodAdapter.notifyDataSetChanged();
					if (msgadapter != null)
						msgadapter.notifyDataSetChanged();
				}
			}
		}
	}

	// 加载数据
	private void initLoadView()
	{

		// Online, it shows the loading state and fetches page currentPage on a plain thread, which
		// reports to loadFriendInfoHandler. Offline, it shows the no-network state, and tapping
		// refresh calls this method again.
		if (ActivityUtil.checkNetWork(context))
		{

			loadStateView.startLoad();

			Thread thread = new Thread(new loadFriendMoodRunnable());
			thread.start();
		}
		else
		{

			loadStateView.showNoIntent();

			loadStateView.setOnNoIntentRefresh(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{

					initLoadView();
				}
			});
		}
	}

	/**
	 * 初始化页面组件
	 */
	public void initView()
	{

		// 获取标题组件
		titleLeft = (LinearLayout) findViewById(R.id.title_left_ll);
		titleCenter = (TextView) findViewById(R.id.title_tv);

		friendMoodListView = (PullToRefreshListView) findViewById(R.id.friend_mood_lv);
		// The adapter is set on the inner ListView. Pull gestures are disabled, so further pages
		// come only through the footer listener added in initRefresh.
		listView = friendMoodListView.getRefreshableView();
		friendMoodListView.setMode(PullToRefreshBase.Mode.DISABLED);

		loadStateView = (LoadStateView) findViewById(R.id.loadStateView);

		// 初始化评论输入弹窗
		popupWindowView = getLayoutInflater().inflate(R.layout.custom_facerelativelayout, null);
		// The popup is created without focus. initPopuWindow makes it focusable and gives it a
		// background each time it opens, so the EditText can take keyboard input.
		selectPopupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		selectPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		faceRelativeLayout = (FaceRelativeLayout) popupWindowView.findViewById(R.id.FaceRelativeLayout);
		faceRelativeLayout.clearEditTextHint();
		faceRelativeLayout.setSendBtnTextAndColor("确定", this.getResources().getColor(R.color.public_white));
		faceRelativeLayout.setMode(FaceRelativeLayout.Mode.TEXT);
		faceRelativeLayout.setImageMode(FaceRelativeLayout.ImageMode.BOTTOM);

		// The send button and the input field belong to the popup's layout, so they are found
		// through popupWindowView and not the activity.
		btn_send = (Button) popupWindowView.findViewById(R.id.btn_send);
		et_sendmessage = (EditText) popupWindowView.findViewById(R.id.et_sendmessage);
	}

	/**
	 * 注册监听器
	 */
	public void bindListener()
	{

		titleLeft.setOnClickListener(backBtnListener);

		// The title uses the friend's nickname followed by a fixed suffix, and falls back to the
		// user name when the nickname is empty.
		if (member_friendObj != null && !StringUtil.isNull(member_friendObj.getNickName()))
		{

			titleCenter.setText(member_friendObj.getNickName() + "的心情");
		}
		else
		{

			titleCenter.setText(member_friendObj.getUserName() + "的心情");
		}
	}

	// 将文字集成系统表情
	public SpannableString faceChange(String content)
	{

		// Turns emoticon markers in the text into image spans through FaceConversionUtil. Both
		// post text and comment text go through here.
		return faceConversionUtil.getExpressionString(context, content);
	}

	// 递归收集对某条评论的回复
	public void replayArray(String advisorId, List<MemberBreastAdvisors> memberBreastAdvisorsList, List<MemberBreastAdvisors> mbaList)
	{
		// Depth-first walk: each entry whose replayAdvisorId, as a string, equals advisorId is
		// appended and then used as the parent for a further search. Example: comment 5, reply 7
		// to 5 and reply 9 to 7 come out as 5, 7, 9. Each level scans the whole list again.
		for (int i = 0; i < memberBreastAdvisorsList.size(); i++)
		{
			if (String.valueOf(memberBreastAdvisorsList.get(i).getReplayAdvisorId()).equals(advisorId))
			{
				mbaList.add(memberBreastAdvisorsList.get(i));
				replayArray(String.valueOf(memberBreastAdvisorsList.get(i).getId()), memberBreastAdvisorsList, mbaList);
			}
		}
	}

	public List<MemberBreast> reSetList(List<MemberBreast> list)
	{
		// For each post, the new comment list holds top-level entries (type "advisor") in their
		// original order, each followed by its reply chain. Entries that do not chain back to a
		// top-level comment are left out. Posts are changed in place, and the same list object is
		// returned; null or empty input comes back unchanged.
		if (list != null && list.size() > 0)
		{
			for (int i = 0; i < list.size(); i++)
			{
				List<MemberBreastAdvisors> memberBreastAdvisorsList = list.get(i).getMemberBreastAdvisorList();
				List<MemberBreastAdvisors> mbaList = new ArrayList<MemberBreastAdvisors>();

				if (memberBreastAdvisorsList != null && memberBreastAdvisorsList.size() > 0)
				{
					for (int j = 0; j < memberBreastAdvisorsList.size(); j++)
					{
						if ("advisor".equals(memberBreastAdvisorsList.get(j).getAdvisorType()))
						{
							mbaList.add(memberBreastAdvisorsList.get(j));
							replayArray(String.valueOf(memberBreastAdvisorsList.get(j).getId()), memberBreastAdvisorsList, mbaList);
						}
					}
				}
				// Runs even when a post had no comment list, so afterwards every post has a
				// non-null list, which may be empty.
				list.get(i).setMemberBreastAdvisorList(mbaList);
			}
			return list;
		}
		return list;
	}

	private void initListView()
	{

		// The item handler subtracts one from the position it receives, treating index 0 as the
		// wrapper's header row.
		friendMoodListView.setOnItemClickListener(moodItemListener);

		initRefresh();

		// The first page is threaded before the adapter is built. The adapter keeps the same list
		// object as friendMoodList, so later appends and in-place edits show up in it.
		friendMoodAdapter = new FriendMoodAdapter(context, reSetList(friendMoodList));
		listView.setAdapter(friendMoodAdapter);
	}

	/**
	 * 初始化刷新
	 */
	private void initRefresh()
	{

		friendMoodListView.setLoadingMoreListener(new FooterLoadingLayout.LoadingMoreListener()
		{
			public void loadingMore()
			{
				// A footer trigger while a refresh is in progress does not start another loadMore.
				if (!friendMoodListView.isRefreshing())
					loadMore();
			}
		});

		friendMoodListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
		{

			@Override
			public void onLastItemVisible()
			{

				// Once the last page is loaded, a "loading finished" toast appears when the list
				// holds at least 10 posts. Shorter lists show nothing.
				if (currentPage >= totalPage)
				{

					if (friendMoodList != null && friendMoodList.size() >= 10)
						ToastUtil.showToast(context, getResources().getString(R.string.loading_finish), Toast.LENGTH_SHORT);
				}
			}
		});
	}

	private AdapterView.OnItemClickListener moodItemListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{

			Intent intent = new Intent();
			intent.setClass(context, MemberMoodDetailsActivity.class);
			Bundle bundle = new Bundle();

			// Example: tapping the first post arrives as position 1 and maps to list index 0. The
			// same index goes out as "moodListPosition", so onActivityResult can replace that
			// entry.
			bundle.putInt("mood_id", ((MemberBreast) friendMoodAdapter.getItem(position - 1)).getId());
			bundle.putSerializable("member", member_friendObj);
			bundle.putString("relationship", "nomyself");
			bundle.putInt("moodListPosition", position - 1);
			bundle.putString("fromActivity", "memberFriendMood");

			intent.putExtras(bundle);
			// onActivityResult checks only the result code 2, not this request code.
			startActivityForResult(intent, 2);
		}
	};

	/**
	 * 后台加载数据
	 */
	private void loadMore()
	{

		new AsyncTask<Void, Void, List<MemberBreast>>()
		{

			@Override
			protected List<MemberBreast> doInBackground(Void... params)
			{
				// Runs in the background and returns null when offline or when the service returns
				// no PageBean.
				List<MemberBreast> memberFriendList = null;

				if (ActivityUtil.checkNetWork(context))
				{

					// Raised before the query so the service is asked for the next page.
					currentPage = currentPage + 1;

					// 加载下一页心情
					pageBean = friendsQueryService.queryFriendMoods(member_friendObj.getMemId(), currentPage);

					if (pageBean != null)
					{

						memberFriendList = pageBean.getList();
					}
				}
				return memberFriendList;
			}

			protected void onPostExecute(List<MemberBreast> result)
			{
				// A null result means no page was obtained. Online, the increment is undone, so
				// the next attempt asks for the same page: failing to fetch page 3 resets
				// currentPage to 2. Offline, doInBackground skipped the increment, so nothing
				// needs undoing.
				if (result == null)
				{

					if (ActivityUtil.checkNetWork(context))
					{
						currentPage = currentPage - 1;
						ToastUtil.showToast(context, getResources().getString(R.string.data_refresh_failure), Toast.LENGTH_SHORT);
					}
					else
					{
						ToastUtil.showToast(context, getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
					}

					// Both branches end the footer's loading state and pass the current page
					// counters.
					friendMoodListView.onRefreshComplete(currentPage, totalPage);
				}
				else
				{

					// The new posts are threaded before being appended. totalPage is not updated
					// here, so it keeps the value from the first load.
					friendMoodList.addAll(reSetList(result));

					friendMoodAdapter.notifyDataSetChanged();

					friendMoodListView.onRefreshComplete(currentPage, totalPage);
					super.onPostExecute(result);
				}
			};

		}.execute();
	}

	private void initPopuWindow()
	{
		// Clears any earlier draft. The caller sets the hint before calling this.
		et_sendmessage.setText("");
		selectPopupWindow.setFocusable(true);
		selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		selectPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		selectPopupWindow.showAtLocation(popupWindowView, Gravity.BOTTOM, 0, 0);

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggling shows the soft keyboard along with the popup; a keyboard that is already
		// visible would be hidden by the toggle.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void clickReplay(int gposition, int position)
	{

		// gposition indexes friendMoodList, and position indexes that post's already threaded
		// comment list, which is the order FriendReplayAdapter shows.
		final List<MemberBreastAdvisors> replayList = friendMoodList.get(gposition).getMemberBreastAdvisorList();

		if (!StringUtil.isNull(replayList.get(position).getMemberNickName()))
		{
			et_sendmessage.setHint("回复" + replayList.get(position).getMemberNickName() + ":");
		}
		else
		{
			et_sendmessage.setHint("回复" + replayList.get(position).getMemberUserName() + ":");
		}
		initPopuWindow();

		// Replaced on every opening so the send goes to this comment. Empty input is ignored, and
		// no progress dialog is shown for replies.
		btn_send.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				if (!StringUtil.isNull(String.valueOf(et_sendmessage.getText())))
				{

					// 读取评论人信息
					Member memParam = new Member();
					// memParam describes the author being replied to. It goes to the service and
					// later fills the reply's target name fields in AddReplayMoodCommentHandler.
					memParam.setMemId(replayList.get(position).getMemberId());
					memParam.setUserName(replayList.get(position).getMemberUserName());
					memParam.setNickName(replayList.get(position).getMemberNickName());

					final String content = et_sendmessage.getText().toString();

					Thread thread = new Thread(new AddReplayMoodCommentThread(gposition, position, memParam, friendMoodList.get(gposition).getId(), replayList.get(position).getId(), content));
					thread.start();
				}
			}
		});
	}

	/**
	 * 心情评论、点赞
	 */
	private OnClickListener member_friend_mood_click_listener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{

			// getView stores the row index in each button's tag, so this one listener serves every
			// row.
			int clickPosition = (Integer) v.getTag();

			switch (v.getId())
			{
			case R.id.adapter_friend_mood_commont_btn: // 留言
				// Created on first use and shared by the comment and like paths.
				if (progressDialog == null)
				{

					progressDialog = new ProgressDialog(context);
				}

				final MemberBreast breast = friendMoodList.get(clickPosition);

				// A top-level comment answers the post's owner, so the hint uses the friend's
				// name.
				if (!StringUtil.isNull(member_friendObj.getNickName()))
				{
					et_sendmessage.setHint("回复" + member_friendObj.getNickName() + ":");
				}
				else
				{
					et_sendmessage.setHint("回复" + member_friendObj.getUserName() + ":");
				}

				initPopuWindow();

				btn_send.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{

						if (!StringUtil.isNull(String.valueOf(et_sendmessage.getText())))
						{

							final String content = et_sendmessage.getText().toString();

							progressDialog.setMessage("数据提交中，请稍等……");
							// Dismissed by moodReplay_handler on either outcome.
							progressDialog.show();

							Thread thread = new Thread(new AddMoodCommonRunnable(clickPosition, content));
							thread.start();
						}
					}
				});

				break;

			case R.id.adapter_friend_mood_zan_btn: // 赞

				if (progressDialog == null)
				{

					progressDialog = new ProgressDialog(context);
				}

				progressDialog.setMessage("数据提交中，请稍等……");
				progressDialog.show();

				MemberBreast moodObj = friendMoodList.get(clickPosition);

				// An already liked post is unliked using its goodId; otherwise a like is sent. The
				// post's state changes only in the runnable, after the service answers.
				if (moodObj.isPraise())
				{

					Thread cancelthread = new Thread(new CancelMemberMoodPraiseRunnable(clickPosition));
					cancelthread.start();
				}
				else
				{

					Thread addthread = new Thread(new AddMemberMoodPraiseRunnable(clickPosition));
					addthread.start();
				}
				break;
			}
		}
	};

	private Handler moodZan_handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{

			super.handleMessage(msg);

			// Drops messages that arrive after onDestroy or before the first load has built the
			// adapter.
			if (friendMoodAdapter == null)
				return;

			if (loadStateView != null)
			{

				loadStateView.stopLoad();
			}

			String result = msg.getData().getString("result");

			// "success" is sent only after the runnable has already updated the post in place, so
			// a redraw is all that remains. On error the post is unchanged, and the toast says
			// whether the network was reachable.
			if (!StringUtil.isNull(result) && "success".equals(result))
			{

				friendMoodAdapter.notifyDataSetChanged();
			}
			else
			{

				if (ActivityUtil.checkNetWork(context))
				{
					ToastUtil.showToast(context, "赞失败，可尝试重试！", Toast.LENGTH_SHORT);
				}
				else
				{

					ToastUtil.showToast(context, "网络链接失败！", Toast.LENGTH_SHORT);
				}
			}

			if (progressDialog != null && progressDialog.isShowing())
			{

				progressDialog.dismiss();
			}
		};
	};

	private Handler moodCancelZan_handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{

			super.handleMessage(msg);

			// Same flow as moodZan_handler, for unlikes.
			if (friendMoodAdapter == null)
				return;

			if (loadStateView != null)
			{

				loadStateView.stopLoad();
			}

			String result = msg.getData().getString("result");

			if (!StringUtil.isNull(result) && "success".equals(result))
			{

				friendMoodAdapter.notifyDataSetChanged();
			}
			else
			{

				if (ActivityUtil.checkNetWork(context))
				{
					ToastUtil.showToast(context, "取消赞失败，可尝试重试！", Toast.LENGTH_SHORT);
				}
				else
				{

					ToastUtil.showToast(context, "网络链接失败！", Toast.LENGTH_SHORT);
				}
			}

			if (progressDialog != null && progressDialog.isShowing())
			{

				progressDialog.dismiss();
			}
		};
	};

	// 心情点赞
	private class AddMemberMoodPraiseRunnable implements Runnable
	{
		/**
		 * Index into friendMoodList taken when the button was clicked.
		 */
		private int moodZanPosition;

		public AddMemberMoodPraiseRunnable(int moodZanPosition)
		{

			this.moodZanPosition = moodZanPosition;
		}

		/**
		 * Calls the service on this worker thread and changes the shared post object here, before
		 * the UI is notified.
		 */
		public void run()
		{

			MemberBreast moodZanObj = friendMoodList.get(moodZanPosition);

			android.os.Message message = new android.os.Message();
			Bundle bundle = new Bundle();

			if (friendsQueryService == null)
			{
				friendsQueryService = new MemberFriendsQueryServiceImpl(context);
			}

			String memberName;

			// The liker's display name is the current user's nickname, or the user name when the
			// nickname is empty.
			if (!StringUtil.isNull(CommonConstant.MEMBER_INFO.getNickName()))
			{

				memberName = CommonConstant.MEMBER_INFO.getNickName();
			}
			else
			{

				memberName = CommonConstant.MEMBER_INFO.getUserName();
			}

			MemberBreast praiseMemberBreast = friendsQueryService.memberAddMoodPraise(moodZanObj.getId());

			// Success needs a returned object marked as praised. Its goodId is stored because
			// unliking needs it.
			if (praiseMemberBreast != null && praiseMemberBreast.isPraise())
			{

				// Puts the user's name in front of the comma-separated likers. Example: "Ann" with
				// count 1 becomes "Me,Ann" with count 2. When there are no likers or the count is
				// missing or zero, it starts again at 1 with only this user.
				if (!StringUtil.isNull(moodZanObj.getPraiseMan()) && moodZanObj.getGoodCount() != null && moodZanObj.getGoodCount() > 0)
				{

					moodZanObj.setGoodCount(moodZanObj.getGoodCount() + 1);
					moodZanObj.setPraiseMan(memberName + "," + moodZanObj.getPraiseMan());
				}
				else
				{

					moodZanObj.setGoodCount(1);
					moodZanObj.setPraiseMan(memberName);
				}
				moodZanObj.setGoodId(praiseMemberBreast.getGoodId());
				moodZanObj.setPraise(true);
				bundle.putString("result", "success");
			}
			else
			{

				bundle.putString("result", "error");
			}

			message.setData(bundle);
			moodZan_handler.sendMessage(message);
		}
	}

	// 取消心情点赞
	private class CancelMemberMoodPraiseRunnable implements Runnable
	{
		private int moodZanPosition;

		public CancelMemberMoodPraiseRunnable(int moodZanPosition)
		{

			this.moodZanPosition = moodZanPosition;
		}

		public void run()
		{

			MemberBreast moodZanObj = friendMoodList.get(moodZanPosition);

			android.os.Message message = new android.os.Message();
			Bundle bundle = new Bundle();

			if (friendsQueryService == null)
			{
				friendsQueryService = new MemberFriendsQueryServiceImpl(context);
			}

			// Needs the like record's goodId and the post id.
			MemberBreast praiseMemberBreast = friendsQueryService.memberCancleMoodPraise(moodZanObj.getGoodId(), moodZanObj.getId());

			// Success is a returned object with a positive goodId.
			if (praiseMemberBreast != null && praiseMemberBreast.getGoodId() != null && praiseMemberBreast.getGoodId() > 0)
			{

				if (!StringUtil.isNull(moodZanObj.getPraiseMan()) && moodZanObj.getGoodCount() != null)
				{

					moodZanObj.setGoodCount(moodZanObj.getGoodCount() - 1);

					// 从点赞人列表中去掉当前用户
					String[] str = moodZanObj.getPraiseMan().split(",");
					// Rebuilds the likers string from its comma-split names, leaving out any name
					// equal to the current user's nickname or user name.
					String goodMembers = "";

					for (int i = 0; i < str.length; i++)
					{
						if (i > 1)
						{
							goodMembers = goodMembers + ",";
						}

						String name = str[i];

						if (!name.equals(CommonConstant.MEMBER_INFO.getNickName()) && !name.equals(CommonConstant.MEMBER_INFO.getUserName()))
						{
							goodMembers = goodMembers + str[i];
						}
					}
					moodZanObj.setPraiseMan(goodMembers);
				}
				else
				{

					// With no likers string or no count, both fields become null, which getView
					// treats as no likes.
					moodZanObj.setGoodCount(null);
					moodZanObj.setPraiseMan(null);
				}
				// Marks the post as not liked in both branches.
				moodZanObj.setPraise(false);
				bundle.putString("result", "success");
			}
			else
			{

				bundle.putString("result", "error");
			}

			message.setData(bundle);
			moodCancelZan_handler.sendMessage(message);
		}
	}

	// 添加评论
	private MemberBreastAdvisors transReplay = null;

	private Handler moodReplay_handler = new Handler()
	{

		public void handleMessage(android.os.Message msg)
		{

			super.handleMessage(msg);

			// On success both adapters refresh, the input is cleared and the popup closes. On
			// failure the popup stays open with the text, so the user can send again.
			if (friendMoodAdapter == null)
				return;

			String result = msg.getData().getString("result");

			if (!StringUtil.isNull(result) && "success".equals(result))
			{

				friendMoodAdapter.notifyDataSetChanged();
				if (msgadapter != null)
					msgadapter.notifyDataSetChanged();

				et_sendmessage.setText(null);
				selectPopupWindow.dismiss();
			}
			else
			{

				if (ActivityUtil.checkNetWork(context))
				{
					ToastUtil.showToast(context, "心情评论失败，请重试!", Toast.LENGTH_SHORT);
				}
				else
				{

					ToastUtil.showToast(context, "网络链接失败，请重试!", Toast.LENGTH_SHORT);
				}
			}

			if (progressDialog != null && progressDialog.isShowing())
			{

				progressDialog.dismiss();
			}
		}
	};

	private class AddMoodCommonRunnable implements Runnable
	{
		/**
		 * Index of the post being commented on, taken at click time.
		 */
		private int position;
		private String content;

		public AddMoodCommonRunnable(int position, String content)
		{

			this.position = position;
			this.content = content;
		}

		public void run()
		{

			MemberBreast moodObj = friendMoodList.get(position);

			android.os.Message message = new android.os.Message();
			Bundle bundle = new Bundle();

			if (friendsQueryService == null)
			{
				friendsQueryService = new MemberFriendsQueryServiceImpl(context);
			}

			// The service returns the new comment with its id. The local copy is filled with the
			// current user as author, type "advisor", and the post owner as target, so the row can
			// show it without reloading.
			transReplay = friendsQueryService.memberAddMoodComment(moodObj.getId(), content);

			if (transReplay != null && transReplay.getId() != null && transReplay.getId() > 0)
			{

				transReplay.setMemberId(CommonConstant.MEMBER_INFO.getMemId());
				transReplay.setMemberUserName(CommonConstant.MEMBER_INFO.getUserName());
				transReplay.setMemberNickName(CommonConstant.MEMBER_INFO.getNickName());
				transReplay.setAdvisorType("advisor");
				transReplay.setBreastId(moodObj.getId());
				transReplay.setContent(content);
				transReplay.setReplyMemberId(moodObj.getMemberId());
				transReplay.setReplyMemberName(moodObj.getMemberUserName());
				transReplay.setReplyNickName(moodObj.getMemberNickName());

				// Appended at the end. Its type "advisor" makes reSetList treat it as a top-level
				// comment.
				if (moodObj.getMemberBreastAdvisorList() != null && moodObj.getMemberBreastAdvisorList().size() > 0)
				{

					moodObj.getMemberBreastAdvisorList().add(transReplay);
				}
				else
				{

					List<MemberBreastAdvisors> list = new ArrayList<MemberBreastAdvisors>();
					list.add(transReplay);

					moodObj.setMemberBreastAdvisorList(list);
				}
				// The count goes through String.valueOf and Integer.parseInt and is then raised by
				// one; 3 becomes 4.
				int answerNum = Integer.parseInt(String.valueOf(moodObj.getAnswerCount())) + 1;
				moodObj.setAnswerCount(answerNum);
				bundle.putString("result", "success");
			}
			else
			{

				bundle.putString("result", "error");
			}

			message.setData(bundle);
			moodReplay_handler.sendMessage(message);
		}
	}

	/**
	 * Written by AddReplayMoodCommentThread and read by AddReplayMoodCommentHandler.
	 */
	private MemberBreastAdvisors breastAdvisors = null;

	/**
	 * These fields carry a pending reply's parameters from the thread's constructor to its
	 * handler. They hold one reply's values at a time.
	 */
	private Integer fatherPosition;
	private Integer replayPosition;
	private Member replaymember = null;
	private Integer transMoodId;
	private Integer replayId;
	private String commentContent = null;

	private Handler AddReplayMoodCommentHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			if (friendMoodAdapter == null)
				return;

			String result = msg.getData().getString("result");

			// Completes the returned reply locally with the post id, the id of the comment being
			// answered, the text, the current user's names, and the target's names. Type
			// "advisors" makes FriendReplayAdapter show it as "author reply target:".
			if ("success".equals(result))
			{

				breastAdvisors.setBreastId(transMoodId);
				breastAdvisors.setReplayAdvisorId(replayId);
				breastAdvisors.setContent(commentContent);
				breastAdvisors.setMemberUserName(CommonConstant.MEMBER_INFO.getUserName());
				breastAdvisors.setMemberNickName(CommonConstant.MEMBER_INFO.getNickName());
				breastAdvisors.setReplyNickName(replaymember.getNickName());
				breastAdvisors.setReplyMemberName(replaymember.getUserName());
				breastAdvisors.setAdvisorType("advisors");
				// fatherPosition is the post index captured when the reply was sent.
				friendMoodList.get(fatherPosition).getMemberBreastAdvisorList().add(breastAdvisors);
				// Reorders every post. The new reply stays only because its replayAdvisorId
				// matches an existing comment id, which places it right after that comment's chain
				// position.
				reSetList(friendMoodList);
				friendMoodAdapter.notifyDataSetChanged();
				msgadapter.notifyDataSetChanged();
	
				et_sendmessage.setText(null);
				selectPopupWindow.dismiss();
			}
			else
			{

				if (ActivityUtil.checkNetWork(context))
				{
					ToastUtil.showToast(context, "心情评论失败，请重试!", Toast.LENGTH_SHORT);
				}
				else
				{

					ToastUtil.showToast(context, "网络链接失败，请重试!", Toast.LENGTH_SHORT);
				}
			}
		}
	};

	private class AddReplayMoodCommentThread implements Runnable
	{

		/**
		 * Runs on the UI thread and copies its arguments into activity fields, not its own, so
		 * that the handler can read them.
		 */
		public AddReplayMoodCommentThread(Integer fPosition, Integer rPosition, Member member, Integer moodId, Integer Id, String content)
		{
			fatherPosition = fPosition;
			replayPosition = rPosition;
			replaymember = member;
			transMoodId = moodId;
			replayId = Id;
			commentContent = content;
		}

		public void run()
		{

			android.os.Message message = new android.os.Message();
			Bundle bundle = new Bundle();

			if (friendsQueryService == null)
			{
				friendsQueryService = new MemberFriendsQueryServiceImpl(context);
			}

			breastAdvisors = friendsQueryService.memberAddReplayMoodComment(replaymember, transMoodId, replayId, commentContent);

			// Success needs a returned reply whose isReplayAdvisor flag is set and whose id is not
			// null.
			if (breastAdvisors != null && breastAdvisors.isReplayAdvisor() && breastAdvisors.getId() != null)
			{

				bundle.putString("result", "success");
			}
			else
			{

				bundle.putString("result", "error");
			}
			message.setData(bundle);
			AddReplayMoodCommentHandler.sendMessage(message);
		}
	}

	// 初始化数据
	private Handler loadFriendInfoHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);

			// Handles three outcomes from loadFriendMoodRunnable. "success" runs initListView,
			// which builds a new adapter each time. "error" shows the empty state. Any other value
			// shows an error view whose tap calls initLoadView again.
			if (loadStateView != null)
			{
				loadStateView.stopLoad();
			}

			if (friendMoodListView != null)
			{

				String result = msg.getData().getString("result");

				if ("success".equals(result))
				{

					initListView();
				}
				else if ("error".equals(result))
				{

					loadStateView.showNoResult();
				}
				else
				{
					loadStateView.showError();
					loadStateView.setOnLoadErrorRlOnClick(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							initLoadView();
						}
					});
				}

				// Called on every outcome to end any loading state on the list.
				friendMoodListView.onRefreshComplete(currentPage, totalPage);
			}
		};
	};

	// 加载好友心情
	private class loadFriendMoodRunnable implements Runnable
	{
		@Override
		public void run()
		{

			if (friendsQueryService == null)
			{
				friendsQueryService = new MemberFriendsQueryServiceImpl(context);
			}

			// Fetches page currentPage for the friend's member id.
			pageBean = friendsQueryService.queryFriendMoods(member_friendObj.getMemId(), currentPage);

			Message message = new Message();
			Bundle bundle = new Bundle();

			// Success needs a PageBean with a positive allRow and a non-empty list. On first load
			// friendMoodList takes the page's own list object; later loads clear and refill it, so
			// existing references stay valid.
			if (pageBean != null && pageBean.getAllRow() != null && pageBean.getAllRow() > 0 && pageBean.getList() != null && pageBean.getList().size() > 0)
			{
				totalPage = pageBean.getTotalPage();

				if (friendMoodList == null)
				{

					friendMoodList = pageBean.getList();
				}
				else
				{

					friendMoodList.clear();
					friendMoodList.addAll(pageBean.getList());
				}
				bundle.putString("result", "success");

			}
			else if (pageBean != null && pageBean.getList() == null)
			{

				bundle.putString("result", "error");
			}
			else
			{

				bundle.putString("result", "time_out");
			}

			message.setData(bundle);
			loadFriendInfoHandler.sendMessage(message);
		}
	}

	/**
	 * 返回按钮监听器
	 */
	private OnClickListener backBtnListener = new OnClickListener()
	{

		public void onClick(View v)
		{

			onBackPressed();
		}
	};

	class FriendMoodAdapter extends BaseAdapter
	{
		/**
		 * Shadows the activity's field but holds the same list object passed in from initListView.
		 */
		private List<MemberBreast> friendMoodList;
		private LayoutInflater inflater;
		private Context context;

		public FriendMoodAdapter(Context context, List<MemberBreast> friendMoodList)
		{
			this.context = context;
			this.friendMoodList = friendMoodList;

			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{

			return friendMoodList.size();
		}

		@Override
		public Object getItem(int position)
		{

			return friendMoodList.get(position);
		}

		@Override
		public long getItemId(int position)
		{

			return position;
		}

		@SuppressWarnings("deprecation")
		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			viewHolder_mood holder_mood;

			// Inflates and caches the row's views only when no recycled view is given; otherwise
			// it reuses the holder stored in the tag.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.adapter_member_friend_mood, null);
				holder_mood = new viewHolder_mood();

				holder_mood.adapter_friend_member_addmood_time = (TextView) convertView.findViewById(R.id.adapter_member_friend_mood_add_time); // 心情添加时间;
				holder_mood.adapter_friend_mood_content = (TextView) convertView.findViewById(R.id.adapter_member_friend_mood_content); // 心情内容

				holder_mood.adapter_friend_mood_zan_ll = (LinearLayout) convertView.findViewById(R.id.adapter_friend_mood_zan_ll);
				holder_mood.adapter_friend_mood_zan_btn = (LinearLayout) convertView.findViewById(R.id.adapter_friend_mood_zan_btn);
				holder_mood.adapter_friend_mood_commont_tv = (TextView) convertView.findViewById(R.id.adapter_friend_mood_commont_tv);
				holder_mood.adapter_friend_mood_zan_iv = (ImageView) convertView.findViewById(R.id.adapter_friend_mood_zan_iv);
				holder_mood.adapter_friend_mood_zan_content = (TextView) convertView.findViewById(R.id.adapter_friend_mood_zan_content);
				holder_mood.adapter_friend_mood_line = convertView.findViewById(R.id.adapter_friend_mood_line);
				holder_mood.adapter_friend_mood_commont_btn = (LinearLayout) convertView.findViewById(R.id.adapter_friend_mood_commont_btn);
				holder_mood.adapter_friend_mood_ll = (LinearLayout) convertView.findViewById(R.id.adapter_member_friend_mood_ll);
				holder_mood.adapter_member_friend_mood_line = convertView.findViewById(R.id.adapter_member_friend_mood_line);
				holder_mood.adapter_friend_mood_zan_tv = (TextView) convertView.findViewById(R.id.adapter_friend_mood_zan_tv);
				
				holder_mood.replayListView = (MeasuredListView) convertView.findViewById(R.id.adapter_member_friend_mood_replaylv);

				convertView.setTag(holder_mood);
			}
			else
			{
				holder_mood = (viewHolder_mood) convertView.getTag();
			}

			MemberBreast memBreast = friendMoodList.get(position);

			holder_mood.adapter_friend_member_addmood_time.setText(memBreast.getAddTime());
			holder_mood.adapter_friend_mood_content.setText(faceChange(String.valueOf(memBreast.getContent())));

			// The liked look needs both the praise flag and a goodId; otherwise the default look
			// and text are restored, which resets recycled rows.
			if (memBreast.isPraise() && memBreast.getGoodId() != null)
			{

				holder_mood.adapter_friend_mood_zan_tv.setText("已赞");
				holder_mood.adapter_friend_mood_zan_iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.comment_zan_new_pressdown));
				holder_mood.adapter_friend_mood_zan_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_blue_tou_bg_fanxuan));
			}
			else
			{
				holder_mood.adapter_friend_mood_zan_iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.comment_zan_new_pressup));
				holder_mood.adapter_friend_mood_zan_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_blue_tou_bg));
				holder_mood.adapter_friend_mood_zan_tv.setText("赞");
			}
			holder_mood.adapter_friend_mood_commont_tv.setText(String.valueOf(memBreast.getAnswerCount()));
			// Row index in the tag, read by member_friend_mood_click_listener.
			holder_mood.adapter_friend_mood_zan_btn.setTag(position);
			holder_mood.adapter_friend_mood_zan_btn.setOnClickListener(member_friend_mood_click_listener);

			holder_mood.adapter_friend_mood_commont_btn.setTag(position);
			holder_mood.adapter_friend_mood_commont_btn.setOnClickListener(member_friend_mood_click_listener);

			if (memBreast.getMemberBreastAdvisorList() != null && memBreast.getMemberBreastAdvisorList().size() > 0)
			{

				holder_mood.adapter_friend_mood_ll.setVisibility(View.VISIBLE); // 赞信息
				holder_mood.adapter_member_friend_mood_line.setVisibility(View.VISIBLE); // 分割线

				// Each bind makes a new comment adapter for this row and also stores it in
				// msgadapter.
				msgadapter = new FriendReplayAdapter(position, context, memBreast.getMemberBreastAdvisorList());
				holder_mood.replayListView.setAdapter(msgadapter);
				
				// The likers line shows only when praiseMan is non-empty and goodCount is above
				// zero.
				if(!StringUtil.isNull(memBreast.getPraiseMan()) && memBreast.getGoodCount() != null && memBreast.getGoodCount() > 0)
				{
					
					holder_mood.adapter_friend_mood_line.setVisibility(View.VISIBLE);
					holder_mood.adapter_friend_mood_zan_ll.setVisibility(View.VISIBLE);
					
					// Rendered as HTML: the likers, then a grey count suffix. Example: "Ann,Bob"
					// with count 2 shows both names followed by the suffix with 2.
					Spanned distanceSp = Html.fromHtml(memBreast.getPraiseMan() + "<font color=\"#494949\"> 等" + memBreast.getGoodCount() + "人</font>");

					holder_mood.adapter_friend_mood_zan_content.setText(distanceSp);
				}
				else
				{
					
					holder_mood.adapter_friend_mood_line.setVisibility(View.GONE);
					holder_mood.adapter_friend_mood_zan_ll.setVisibility(View.GONE);
				}
			}
			else
			{
				// The recycled row's comment adapter is removed so old comments do not appear. The
				// section then shows only if there are likes.
				holder_mood.replayListView.setAdapter(null);
				holder_mood.adapter_friend_mood_line.setVisibility(View.GONE);
				
				if(StringUtil.isNull(memBreast.getPraiseMan()) || memBreast.getGoodCount() == null || memBreast.getGoodCount() <= 0)
				{
					
					holder_mood.adapter_member_friend_mood_line.setVisibility(View.GONE); // 分割线
					holder_mood.adapter_friend_mood_ll.setVisibility(View.GONE); // 赞信息
				}
				else
				{
					
					holder_mood.adapter_friend_mood_ll.setVisibility(View.VISIBLE); // 赞信息
					holder_mood.adapter_member_friend_mood_line.setVisibility(View.VISIBLE); // 分割线
					holder_mood.adapter_friend_mood_zan_ll.setVisibility(View.VISIBLE);
					
					Spanned distanceSp = Html.fromHtml(memBreast.getPraiseMan() + "<font color=\"#494949\"> 等" + memBreast.getGoodCount() + "人</font>");

					holder_mood.adapter_friend_mood_zan_content.setText(distanceSp);
				}
				
			}

			return convertView;
		}

		// 数据填充
		class viewHolder_mood
		{
			private TextView adapter_friend_member_addmood_time; // 心情时间
			private TextView adapter_friend_mood_content; // 心情内容
			
			private LinearLayout adapter_friend_mood_zan_ll;
			private LinearLayout adapter_friend_mood_zan_btn;
			private TextView adapter_friend_mood_commont_tv;
			private ImageView adapter_friend_mood_zan_iv;
			private TextView adapter_friend_mood_zan_tv;
			private TextView adapter_friend_mood_zan_content;
			private View adapter_friend_mood_line;
			private LinearLayout adapter_friend_mood_commont_btn;
			private LinearLayout adapter_friend_mood_ll;
			private View adapter_member_friend_mood_line;

			private MeasuredListView replayListView; // 评论列表
		}

		class FriendReplayAdapter extends BaseAdapter
		{
			/**
			 * Index of the owning post in friendMoodList, passed to clickReplay and to each
			 * MyclickSpan.
			 */
			private int gposition;
			private List<MemberBreastAdvisors> replayList;
			private Context context;

			public FriendReplayAdapter(int gposition, Context c, List<MemberBreastAdvisors> replayList)
			{
				context = c;
				this.gposition = gposition;
				this.replayList = replayList;
			}

			@Override
			public int getCount()
			{
				return replayList.size();
			}

			@Override
			public Object getItem(int position)
			{
				return replayList.get(position);
			}

			@Override
			public long getItemId(int position)
			{
				return position;
			}

			@SuppressWarnings("deprecation")
			@Override
			public View getView(int position, View view, ViewGroup parent)
			{
				ViewHolder viewHolder;

				if (view == null)
				{
					viewHolder = new ViewHolder();

					view = LayoutInflater.from(context).inflate(R.layout.adapter_friend_ring_replay, null);

					viewHolder.textView = (TextView) view.findViewById(R.id.adapter_friend_ring_replay_tv);

					view.setTag(viewHolder);
				}
				else
				{

					viewHolder = (ViewHolder) view.getTag();
				}

				StringBuilder actionText = new StringBuilder();

				String usedName;

				if (!StringUtil.isNull(replayList.get(position).getMemberNickName()))
				{

					usedName = replayList.get(position).getMemberNickName();
				}
				else
				{

					usedName = replayList.get(position).getMemberUserName();
				}

				// A reply (type "advisors" with a replayAdvisorId) gets "author reply target:";
				// anything else gets "author:". Each part is a link whose marker href ('username',
				// 'text', 'othermember') later sets its color and its click action.
				if (replayList.get(position).getReplayAdvisorId() != null && "advisors".equals(replayList.get(position).getAdvisorType()))
				{

					actionText.append("<a style=\"text-decoration:none;\" href='username'>" + usedName + " </a>");
					actionText.append("<a style=\"text-decoration:none;\" href='text'>回复 </a>");

					if (!StringUtil.isNull(replayList.get(position).getReplyNickName()))
					{
						actionText.append("<a style=\text-decoration:none;\" href='othermember'> " + replayList.get(position).getReplyNickName() + ": </a>");
					}
					else
					{
						actionText.append("<a style=\text-decoration:none;\" href='othermember'> " + replayList.get(position).getReplyMemberName() + ": </a>");
					}
				}
				else
				{
					actionText.append("<a style=\"text-decoration:none;\" href='username'>" + usedName + ":  </a>");
				}

				viewHolder.textView.setText(Html.fromHtml(actionText.toString()));

				viewHolder.textView.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{

						// Tapping the row opens the reply popup, except for the user's own
						// comments or ones with no author id.
						if (replayList.get(position).getMemberId() == null || String.valueOf(CommonConstant.MEMBER_INFO.getMemId()).equals(String.valueOf(replayList.get(position).getMemberId())))
						{
							return;
						}
						else
						{

							clickReplay(gposition, position);
						}
					}
				});

				// LinkMovementMethod lets the spans receive taps.
				viewHolder.textView.setMovementMethod(LinkMovementMethod.getInstance());
				CharSequence text = viewHolder.textView.getText();
				int ends = text.length();
				// Reads back the parsed HTML and swaps each URLSpan for a MyclickSpan over the
				// same range. The text stays, but taps are handled in the app and do not open the
				// href. clearSpans removes the copied spans first.
				Spannable spannable = (Spannable) viewHolder.textView.getText();
				URLSpan[] urlspan = spannable.getSpans(0, ends, URLSpan.class);
				SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(text);
				stylesBuilder.clearSpans();
				for (URLSpan url : urlspan)
				{
					MyclickSpan myURLSpan = new MyclickSpan(url.getURL(), context, viewHolder.textView, gposition, position);
					stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(url), spannable.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				// The comment body, with emoticons converted, is appended after the name prefix
				// and carries no link spans.
				viewHolder.textView.setText(stylesBuilder.append(faceChange(replayList.get(position).getContent())));

				return view;
			}

			class ViewHolder
			{
				TextView textView;
			}

			class MyclickSpan extends ClickableSpan
			{
				private TextView textview;
				/**
				 * Holds the marker href of the tapped part, not the comment text.
				 */
				private String content;
				private Context context;
				private int position;
				private int gposition;

				MyclickSpan(String content, Context context, TextView textview, int gposition, int position)
				{
					this.content = content;
					this.context = context;
					this.textview = textview;
					this.gposition = gposition;
					this.position = position;

				}

				@SuppressWarnings("deprecation")
				@Override
				public void updateDrawState(TextPaint ds)
				{
					super.updateDrawState(ds);

					// Removes the underline. Name parts use one color, and the 'text' part uses
					// another.
					ds.setUnderlineText(false);

					if (content.equals("username"))
					{
						ds.setColor(getResources().getColor(R.color.activity_friend_ring_lan_font_color));
					}
					else if (content.equals("othermember"))
					{
						ds.setColor(getResources().getColor(R.color.activity_friend_ring_lan_font_color));
					}
					else
					{
						ds.setColor(getResources().getColor(R.color.activity_member_friend_center_sign_tv_bg));
					}
				}

				@Override
				public void onClick(View widget)
				{

					et_sendmessage.setText("");

					if (selectPopupWindow != null || selectPopupWindow.isShowing())
					{

						selectPopupWindow.dismiss();
					}

					// The comment list is read again from friendMoodList at tap time, so position
					// refers to the current threaded order.
					List<MemberBreastAdvisors> replayList = friendMoodList.get(gposition).getMemberBreastAdvisorList();

					// 'username' opens the author's profile and 'othermember' opens the target's
					// profile, in each case unless the id is missing or belongs to the current
					// user. Any other marker opens the reply popup for this comment.
					if (content.equals("username")) // 用户名
					{
						if (replayList.get(position).getMemberId() != null && !String.valueOf(replayList.get(position).getMemberId()).equals(String.valueOf(CommonConstant.MEMBER_INFO.getMemId())))
						{

							Intent intent = new Intent(MemberFriendMoodActivity.this, MemberFriendCenterActivity.class);
							Bundle bundle = new Bundle();

							bundle.putInt("friend_id", replayList.get(position).getMemberId());
							intent.putExtras(bundle);
							startActivity(intent);

							textview.setClickable(false);
						}
					}
					else if (content.equals("othermember")) // 回复人
					{

						if (replayList.get(position).getReplyMemberId() != null && !String.valueOf(replayList.get(position).getReplyMemberId()).equals(String.valueOf(CommonConstant.MEMBER_INFO.getMemId())))
						{

							Intent intent = new Intent(MemberFriendMoodActivity.this, MemberFriendCenterActivity.class);
							Bundle bundle = new Bundle();

							bundle.putInt("friend_id", replayList.get(position).getReplyMemberId());
							intent.putExtras(bundle);
							startActivity(intent);

							textview.setClickable(false);
						}
					}
					else
					{

						clickReplay(gposition, position);
					}
				}
			}
		}
	}
}
