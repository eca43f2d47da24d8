/*
 * Shows the logged-in member's private-letter conversations in a pull-to-refresh list, or a login
 * prompt when no one is logged in. A load first fills the list from a per-member cache and then
 * starts a pull refresh. With no cache, it queries the letter service on a background thread
 * instead. queryPricateLetterHandler receives the outcome as a result string, refills the list and
 * saves the cache again. While the fragment is in MyPushMessageReceiver.ehList, pushed letters
 * arrive through onMessage, go to messageHandler, play the notification sound and are merged into
 * the same list by sender.
 */
package cn.welsavik.control.fragment;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.MemberChatActivity;
import cn.welsavik.control.message.MyPushMessageReceiver;
import cn.welsavik.control.view.HtmlTextView;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.PrivateLetter;
import cn.welsavik.service.MemberPrivateLetterQueryService;
import cn.welsavik.service.impl.MemberPrivateLetterQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.CacheObjectUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementing EventHandler lets the push receiver call onMessage on each fragment held in its
 * static ehList.
 */
public class PmMessageListFragment extends Fragment implements MyPushMessageReceiver.EventHandler {

	public final static int REQUESTCODE = 1;
	/**
	 * The only message code messageHandler acts on; it uses this code with obtainMessage in
	 * onMessage.
	 */
	public final static int NEW_MESSAGE = 2;
	private PullToRefreshListView mPullRefreshListView;
	private ListView pmListView;
	private LoadStateView loadStateView;
	/**
	 * Shared by reference with PmListAdapter once the adapter exists, so later changes clear and
	 * refill this object instead of replacing it.
	 */
	private List<PrivateLetter> pmList;
	private PmListAdapter pmListAdapter;
	private Context context;
	private View noLoginLl;
	private TextView noLoginTv;
	private Button noLoginBtn;
	/**
	 * Login state seen at the last startThreadAndChoose call, compared against the current state
	 * to detect a login made since then.
	 */
	private boolean isLogin;
	/**
	 * Set in startThread and reused by the handler when saving fresh results, e.g. a member id of
	 * 42 gives the key "pmlist42".
	 */
	private String cache_name;
	/**
	 * Set once cached letters are on screen, so a later time-out keeps that list instead of
	 * showing the error state.
	 */
	private boolean isCached;
	private boolean isStartThread = false;
	/**
	 * Set in onDestroy so a query that finishes afterwards leaves the views alone.
	 */
	private boolean isDestory = false;
	private MemberPrivateLetterQueryService pmService;
	
	public static PmMessageListFragment newInstance(String content) {
		PmMessageListFragment fragmentFirst = new PmMessageListFragment();

		return fragmentFirst;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registers for pushed letters each time the view is built; onPause removes the fragment
		// and refresh adds it back.
		MyPushMessageReceiver.ehList.add(this);
		View view = inflater.inflate(R.layout.fragement_listview_base,
				container, false);
		loadStateView = (LoadStateView) view.findViewById(R.id.loadStateView);
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.listview_base);
		pmListView = mPullRefreshListView.getRefreshableView();
		noLoginLl = view.findViewById(R.id.no_login_ll);
		noLoginTv = (TextView) view.findViewById(R.id.no_login_tv);
		noLoginBtn = (Button) view.findViewById(R.id.no_login_toLogin_btn);

		bingListener();

		return view;
	}

	@Override
	public void onPause() {
		MyPushMessageReceiver.ehList.remove(this);
		super.onPause();
	}

	 @Override
	 public void onDestroy() {
		 isDestory = true;
	 super.onDestroy();
	 }

	private void bingListener() {
		pmListView.setOnItemClickListener(pmlistview_click_listener);
	}

	private void startThread(boolean isNeedLoadState) {
		if (ActivityUtil.isLogin(context)) {
			// Keying the cache by member id keeps each account's cached conversation list
			// separate.
			cache_name = "pmlist" + CommonConstant.MEMBER_INFO.getMemId();
		} else {
			cache_name = "pmlist";
		}
		PageBean pageBean = (PageBean) CacheObjectUtil.getInstance(context)
				.readObject(cache_name);
		if (pageBean != null && pageBean.getList() != null
				&& pageBean.getList().size() > 0) {
			// Once the adapter holds pmList, assigning a new list would leave the adapter showing
			// the old one, so an existing list is cleared and refilled instead.
			if (pmList == null) {
				pmList = pageBean.getList();
			} else {
				pmList.clear();
				pmList.addAll(pageBean.getList());
			}
			isCached = true;
			// initListView installs the refresh listener before the delayed setRefreshing below
			// fires, so that pull refresh runs the query thread.
			initListView();
			// 刷新列表
			if (ActivityUtil.checkNetWork(context)) {
				// The 300 ms delay lets the cached list appear before the pull refresh starts,
				// which replaces the list once the query returns.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mPullRefreshListView.setRefreshing();
					}
				}, 300);
			} else {
				ToastUtil.showToast(context, getResources().getString(
						R.string.network_failure), Toast.LENGTH_SHORT);
			}
		} else if (ActivityUtil.checkNetWork(context)) {
			// 显示正在加载
			if (isNeedLoadState) {
				loadStateView.startLoad();
			}
			// 请求私信网络数据
			Thread thread = new Thread(new queryPricateLetterThread());
			thread.start();
		} else if (isNeedLoadState) {// 显示无网状态
			loadStateView.showNoIntent();
			loadStateView.setOnNoIntentRefresh(reload_click_listener);
		}
	}

	private void chooseIsLogin(boolean isNeedLoadState) {
		if (ActivityUtil.isLogin(context)) {
			// Hides the login prompt left from an earlier logged-out call before loading letters.
			if (noLoginLl.getVisibility() == View.VISIBLE) {
				noLoginLl.setVisibility(View.GONE);
			}
			startThread(isNeedLoadState);
		} else {
			noLoginLl.setVisibility(View.VISIBLE);
			noLoginTv.setText("很抱歉，您还没有登录，不能查看我的对话信息");
			noLoginBtn.setOnClickListener(noLogin_btn_click_listener);
		}
	}

	/**
	 * Runs chooseIsLogin on the first call, or again when a login has happened since the last
	 * call. For example, a first call while logged out shows the prompt and records isLogin false;
	 * a later call after logging in sees !isLogin and a true login check, so it loads.
	 * updateIsStartThread(false) forces the next call to load.
	 */
	public void startThreadAndChoose(boolean isNeedLoadState) {
		if (!isStartThread
				|| (!isLogin && ActivityUtil.isLogin(context))) {
			chooseIsLogin(isNeedLoadState);
			isStartThread = true;
		}
		isLogin = ActivityUtil.isLogin(context);
	}

	/**
	 * 初始化列表
	 */
	private void initListView() {
		initRefresh();
		setOrUpdateAdapter();
	}

	/**
	 * 初始化刷新
	 */
	private void initRefresh() {
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Skips the refresh when the fragment is no longer attached, since the
						// label needs an activity.
						if (getActivity() != null) {
							// Shows the refresh time as an abbreviated date and time in the pull
							// header.
							String label = DateUtils.formatDateTime(
									getActivity(), System.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME
											| DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);
							Thread thread = new Thread(
									new queryPricateLetterThread());
							thread.start();
						}
						
					}

				});
	}

	// Handler - 加载列表数据
	private Handler queryPricateLetterHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The no-argument Handler is tied to the looper of the thread that built the fragment,
			// so list and view changes run there rather than on the query thread.
			if (!isDestory) {
				// Ends the pull indicator first, so it stops whatever the result is.
				mPullRefreshListView.onRefreshComplete();
				String result = msg.getData().getString("result");
				if (!StringUtil.isNull(result) && "success".equals(result)) {
					// The load state is only changed when it is showing, i.e. on a first load
					// without cache.
					if (loadStateView != null && loadStateView.isShown()) {
						loadStateView.stopLoad();
					}
					@SuppressWarnings("unchecked")
					List<PrivateLetter> listTmp = (List<PrivateLetter>) msg.obj;
					// Refills the existing list so the adapter bound to it sees the new rows.
					if (pmList != null) {
						pmList.clear();
						pmList.addAll(listTmp);
					} else {
						pmList = listTmp;
					}
					initListView();

					// 缓存
					PageBean pageBean = new PageBean();
					// Saves the fresh list under cache_name so the next startThread can show it at
					// once before refreshing.
					pageBean.setList(pmList);
					CacheObjectUtil.getInstance(context).saveObject(pageBean,
							cache_name);
				} else if (!StringUtil.isNull(result)
						&& "time_out".equals(result)) {// 超时
					// With cached rows already shown, a time-out keeps them and shows no error.
					if (!isCached) {
						if (loadStateView != null && loadStateView.isShown()) {
							loadStateView.showError();
							loadStateView
									.setOnLoadErrorRlOnClick(reload_click_listener);
						}
					}
				} else if (!StringUtil.isNull(result)
						&& "error".equals(result)) {
					// An empty server list clears the shown rows, so conversations removed on the
					// server disappear here too.
					if (pmList != null) {
						pmList.clear();
						setOrUpdateAdapter();
					}
					if (loadStateView != null && loadStateView.isShown()) {
						loadStateView.showNoResultTwo();
						loadStateView.setNoResultTwoText("暂时没有消息");
					}
				}
			}

		}
	};

	/**
	 * 设置或者刷新 adapter
	 */
	private void setOrUpdateAdapter() {
		// The adapter is created once and bound to the current pmList object; after that, only a
		// change notice is needed.
		if (pmListAdapter == null) {
			pmListAdapter = new PmListAdapter(context, pmList);
			pmListView.setAdapter(pmListAdapter);
		} else {
			pmListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Adapter for the conversation rows, reading from the same list object the fragment fills.
	 */
	private class PmListAdapter extends BaseAdapter {

		private List<PrivateLetter> pmList;
		private Context context;
		private LayoutInflater inflater;

		public PmListAdapter(Context context, List<PrivateLetter> list) {
			this.context = context;
			this.pmList = list;
			// 初始化LayoutInflater
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return pmList.size();
		}

		@Override
		public Object getItem(int position) {

			return pmList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Narrows the letter's id to an int before widening it to the long row id.
			return pmList.get(position).getId().intValue();
		}

		class ViewHolder {

			private ImageView pmHeadimg;
			private TextView pmNickname;
			private HtmlTextView messagePreview;
			private TextView pmTime;
			private TextView pmMessageNumTv;
			private LinearLayout pmMessageNumLL;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder;
			// Inflates and caches the child views only for new rows; recycled rows reuse the
			// ViewHolder stored in the tag.
			if (convertView == null) {
				// 创建view时将ViewHolder和刚读取的布局文件绑定在一起
				convertView = inflater.inflate(R.layout.fragement_pm_list, null);
				viewHolder = new ViewHolder();
				viewHolder.pmHeadimg = (ImageView) convertView
						.findViewById(R.id.activity_pm_headimg);
				viewHolder.pmNickname = (TextView) convertView
						.findViewById(R.id.activity_pm_nickname);
				viewHolder.messagePreview = (HtmlTextView) convertView
						.findViewById(R.id.activity_pm_message_preview_tv);
				viewHolder.pmTime = (TextView) convertView
						.findViewById(R.id.activity_pm_time);
				viewHolder.pmMessageNumTv = (TextView) convertView
						.findViewById(R.id.activity_pm_message_num);
				viewHolder.pmMessageNumLL = (LinearLayout) convertView
						.findViewById(R.id.activity_pm_message_num_bg);
				convertView.setTag(viewHolder);
			} else {
				// 通过View的Tag获取已绑定好的ViewHolder
				viewHolder = (ViewHolder) convertView.getTag();
			}
			PrivateLetter privateLetter = pmList.get(position);

			String url = ActivityUtil.changeImageUrl(context, context.getClass(), privateLetter.getSenderPhoto());
			String tag = url + ",true";
			// When the image view's tag already equals the url plus ",true", the avatar is not
			// requested again. Otherwise the default photo is shown and a download for this view
			// is queued.
			if (!tag.equals(String.valueOf(viewHolder.pmHeadimg.getTag()))) {
				viewHolder.pmHeadimg
						.setImageResource(R.drawable.member_photo);
				CommonConstant.downloadImage.addTask(url,
						viewHolder.pmHeadimg);
			}
			// Starts the queued downloads, grouped by the context's class name, on every row bind.
			CommonConstant.downloadImage.doTask(context.getClass().getName());

			// Uses the sender's member name when StringUtil.isNull reports no nickname.
			if (!StringUtil.isNull(privateLetter.getSenderNickName())) {
				viewHolder.pmNickname.setText(privateLetter.getSenderNickName());
			} else {
				viewHolder.pmNickname.setText(privateLetter.getSenderMemberName());
			}

			// Text or a missing type shows the content itself, pictures and voice show a bracketed
			// label, and any other type shows an empty preview.
			if (TextUtils.equals("text", privateLetter.getContentType())
					|| StringUtil.isNull(privateLetter.getContentType())) {
				viewHolder.messagePreview.setText(privateLetter
						.getLetterContent());
			} else {
				if (TextUtils.equals("picture", privateLetter.getContentType())) {
					viewHolder.messagePreview.setText("[图片]");
				} else if (TextUtils.equals("voice", privateLetter.getContentType())) {
					viewHolder.messagePreview.setText("[语音]");
				} else {
					viewHolder.messagePreview.setText("");
				}
			}

			viewHolder.pmTime.setText(privateLetter.getSendTime());
			int num = privateLetter.getUnReadCount();
			// The unread badge appears only for a positive count, e.g. 3 shows "3" and 0 hides it.
			if (num > 0) {
				viewHolder.pmMessageNumLL.setVisibility(View.VISIBLE);
				viewHolder.pmMessageNumTv.setText(String.valueOf(num));
			} else {
				viewHolder.pmMessageNumLL.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/********************************* onclick事件 ******************************/

	/**
	 * reload_click_listener - 重新加载数据
	 */
	private android.view.View.OnClickListener reload_click_listener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Reloads with the load state visible, used from the no-network and error views.
			startThread(true);

		}
	};

	/**
	 * pmlistview_click_listener - 对话列表单击事件
	 */
	private AdapterView.OnItemClickListener pmlistview_click_listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Reads the row through the parent's adapter, passing the click position as given.
			PrivateLetter privateLetter = (PrivateLetter) ((Adapter) parent
					.getAdapter()).getItem(position);
			if (privateLetter != null) {
				showMemberChatActivity(position, privateLetter);
			}
		}
	};

	/**
	 * noLogin_btn_click_listener - 未登录时的登录按钮单击事件
	 */
	private android.view.View.OnClickListener noLogin_btn_click_listener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ActivityUtil.showLoginActivity(context);
		}
	};

	/**
	 * showMemberChatActivity - 跳转私信对话界面
	 */
	private void showMemberChatActivity(int position,
			PrivateLetter privateLetter) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The chat screen gets the letter and its click position inside a Bundle stored under the
		// extra "bundle".
		bundle.putSerializable("PrivateLetter", privateLetter);
		bundle.putInt("position", position);
		intent.setClass(context, MemberChatActivity.class);
		intent.putExtra("bundle", bundle);
		startActivity(intent);
	}

	/**
	 * 播放声音
	 */
	private void playSound() {
		// A new player is made for each sound and released in its completion listener.
		MediaPlayer mp = new MediaPlayer();
		mp.reset();
		try {
			mp.setDataSource(context, RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			mp.prepare();// 缓冲
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				player.release();
			}
		});
		mp.start();
	}

	/********************************* Handler ******************************/
	/**
	 * Handler - 接受到最新的消息
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Plays the sound before merging, then the list is refreshed through
			// setOrUpdateAdapter.
			if (msg.what == NEW_MESSAGE) {
				PrivateLetter privateLetter = (PrivateLetter) msg.obj;
				playSound();
				resetList(privateLetter);
			}

		}

	};

	@Override
	public void onMessage(PrivateLetter privateLetter) {
		// Hands the letter to messageHandler, so the sound and list change run on its looper
		// thread rather than on the caller's.
		Message message = messageHandler.obtainMessage(NEW_MESSAGE);
		message.obj = privateLetter;
		messageHandler.sendMessage(message);
	}

	/**
	 * 根据收到的消息，更新对话列表中的未读信息数
	 */
	private void resetList(PrivateLetter privateLetter) {
		if (privateLetter != null) {
			if (pmList == null) {
				pmList = new ArrayList<PrivateLetter>();
			}
			boolean isAddorUpdate = true;
			// The loop does not stop at a match, so every entry with the same sender id gets the
			// new content and type, and its unread count rises by one, e.g. 2 becomes 3.
			for (int i = 0; i < pmList.size(); i++) {
				if (pmList.get(i).getSenderId().equals(privateLetter.getSenderId())) {
					pmList.get(i).setLetterContent(privateLetter.getLetterContent());
					int nowCount = pmList.get(i).getUnReadCount();
					pmList.get(i).setUnReadCount(nowCount+1);
					pmList.get(i).setContentType(privateLetter.getContentType());
					isAddorUpdate = false;
				}
			}
			// A letter from a sender not in the list is added at the end, keeping whatever unread
			// count it arrived with.
			if (isAddorUpdate) {
				pmList.add(privateLetter);
			}
			// Creates the adapter if no load has made one yet, so the first pushed letter can
			// still appear.
			setOrUpdateAdapter();
		}	
	}

	/********************************* 线程 ******************************/

	/**
	 * queryPricateLetterThread - 获取私信列表数据
	 */
	private class queryPricateLetterThread implements Runnable {

		@Override
		public void run() {
			// The service is created lazily on the first query and reused by later pull refreshes.
			if (pmService == null) {
				pmService = new MemberPrivateLetterQueryServiceImpl(context);
			}
			List<PrivateLetter> listTmp = pmService.queryMemberPrivateLetter();
			Message message = new Message();
			Bundle bundle = new Bundle();
			// The service's result maps to the handler's result string: a non-empty list gives
			// "success", an empty list gives "error" and empties the shown list, and null gives
			// "time_out".
			if (listTmp != null && listTmp.size() > 0) {
				// The list is handed to the handler, which refills the adapter's list.
				message.obj = listTmp;
				bundle.putString("result", "success");
			} else if (listTmp != null && listTmp.size() == 0) {
				bundle.putString("result", "error");
			} else if (listTmp == null) {
				bundle.putString("result", "time_out");
			}
			message.setData(bundle);
			queryPricateLetterHandler.sendMessage(message);

		}

	}
	
	/**
	 * Returns the live list the adapter reads, not a copy; it is null until a load or pushed
	 * letter fills it.
	 */
	public List<PrivateLetter> getSourceList() {
		return pmList;
	}
	
	/**
	 * 重新注册消息监听并刷新列表
	 */
	public void refresh(){
		// Adds the fragment back to the push listeners after onPause removed it, then reloads
		// without showing the load state.
		MyPushMessageReceiver.ehList.add(this);
		startThread(false);
	}
	
	/**
	 * Setting false makes the next startThreadAndChoose call load again, whatever the login state.
	 */
	public void updateIsStartThread(boolean flag) {
		isStartThread = flag;
	}
}
