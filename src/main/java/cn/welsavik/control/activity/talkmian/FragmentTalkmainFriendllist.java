/*
 * Shows the signed-in member's friend list in a ListView, with a footer row and an A–Z sidebar. It
 * reads the list from a cache named after the member, then starts a background query whose handler
 * replaces the list and rewrites that cache. Typing or speech results in the search box set sData
 * and filter the cached list; refresh reruns getContactList on the UI thread, which then shows the
 * filtered rows. A long press stores the row's position and friend id in fields that the remark
 * and delete dialogs later read. Worker threads call the service and post results to Handlers,
 * which show toasts, update the list and clear that stored state.
 */
package cn.welsavik.control.activity.talkmian;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.MemberFriendDataActivity;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.Member;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.service.MemberFriendsQueryService;
import cn.welsavik.service.impl.MemberFriendsQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.CacheObjectUtil;
import cn.welsavik.util.CharacterParser;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.util.dialog.DialogListener;
import cn.welsavik.zan_society.R;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.tencent.mm.sdk.platformtools.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 好友列表
 * 
 */
@SuppressLint("InflateParams")
public class FragmentTalkmainFriendllist extends Fragment implements
		RecognizerDialogListener, DialogListener.ISimpleDialogListener {

	/**
	 * Replaced by a new ContactAdapter each time getContactList or queryFriendHandle rebuilds the
	 * list, so refresh always notifies the current one.
	 */
	private ContactAdapter adapter;
	/**
	 * The rows behind the adapter. Click positions index into it directly, and its contents are
	 * mostly replaced in place with clear/addAll rather than reassigned.
	 */
	private List<Member> contactList;
	private LoadStateView loadStateView;

	private MemberFriendsQueryService friendsQueryService;
	private Context context;
	// 声明缓存的对象的名称
	private String cache_name;

	private boolean isCached;
	/**
	 * Written by queryFriendListThread on a worker thread and read by queryFriendHandle on the
	 * thread the handler is bound to, after the message arrives.
	 */
	private List<Member> tmpList;

	private LayoutInflater infalter;

	private Sidebar sidebar;
	private ListView listView;

	private TextView listNoneTv;
	private LinearLayout voicell;

	private EditText mClearEditText;
	private ImageView ivDeleteText;

	private Integer myuserId;

	/**
	 * Set by a long press and read by the remark and delete dialogs and their worker threads; the
	 * handlers reset them to null when they finish.
	 */
	private Integer longClicFriendId;
	private String longClickremarkName;
	private Integer longClickPosition;
	private RecognizerDialog iatDialog;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.activity_talkmain_friendlist,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// When restored after a conflict, no views are looked up and no listeners are attached.
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("isConflict", false))
			return;

		context = getActivity().getApplicationContext();
		listView = (ListView) getView().findViewById(R.id.list);
		contactList = new ArrayList<Member>();

		// 获取设置contactlist
		infalter = LayoutInflater.from(getActivity());
		View footerView = infalter.inflate(
				R.layout.item_contact_list_footer, null);
		// The footer is added after the contacts, so its position equals contactList.size(). For
		// example, with 5 contacts the rows are 0–4 and the footer is 5; both click listeners rely
		// on this.
		listView.addFooterView(footerView);
		// Runs before the sidebar check so the adapter is set. getCount includes the footer, so a
		// count above 1 means at least one contact row.
		getContactList();
		// 设置item触摸监听
		sidebar = (Sidebar) getView().findViewById(R.id.sidebar);
		if (listView.getCount() > 1) {
			sidebar.setListView(listView);
		} else {
			sidebar.setVisibility(View.INVISIBLE);
		}

		myuserId = CommonConstant.MEMBER_INFO.getMemId();

		voicell = (LinearLayout) getView().findViewById(
				R.id.activity_search_friend_list_ll); // 声音搜索栏
		voicell.setOnClickListener(voiceBtn_click_listener); // 声音搜索事件监听

		mClearEditText = (EditText) getView().findViewById(
				R.id.activity_search_friend_list_edt);
		mClearEditText.addTextChangedListener(editWatcher);
		ivDeleteText = (ImageView) getView().findViewById(R.id.ivDeleteText);
		ivDeleteText.setOnClickListener(deleteText_click_listener);

		listNoneTv = (TextView) getView().findViewById(
				R.id.activity_member_friend_list_none_tv);

		// 设置item点击事件，跳转到会员信息
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position != contactList.size()) { // 跳过列表底部的footer
					Member user = contactList.get(position);
					// Passed on as an empty string when the friend has no remark name.
					String remarkname = "";
					if (!StringUtil.isNull(user.getRemarkName())) {
						remarkname = user.getRemarkName();
					}
					int friendId = user.getMemId();
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					String fromActivity = CommonConstant.FRIEND_DATA_AC_FROM_FRIENDLIST;
					bundle.putString("remarkname", remarkname);
					bundle.putInt("friendId", friendId);
					if (fromActivity != null)
						bundle.putString("fromActivity", fromActivity);
					intent.setClass(getActivity(),
							MemberFriendDataActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}

			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Returning false leaves a long press on the footer unconsumed.
				if (position == contactList.size()) // 跳过列表底部的footer
					return false;
				Member longClickedMember = adapter.getItem(position);
				longClickPosition = position;
				longClicFriendId = longClickedMember.getMemId();
				longClickremarkName = longClickedMember.getRemarkName();
				// The fields set above are what the follow-up dialogs and threads read, since they
				// receive no arguments for the friend.
				showDialog(longClickPosition, longClickedMember);
				return true;
			}
		});
		initVoiceSearch();
		// filterData needs characterParser, so it must be set before any text is typed into the
		// search box.
		characterParser = CharacterParser.getInstance();
	}

	protected void showDialog(final Integer clickPosition,
			Member longClickedMember) {

		// The dialog is shown first so that the custom layout set on its window replaces the
		// default content.
		final AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.alertdialog);

		TextView tv_content1 = (TextView) window.findViewById(R.id.tv_content1);
		TextView tv_content2 = (TextView) window.findViewById(R.id.tv_content2);
		tv_content1.setText("设置备注");
		tv_content2.setText("删除好友");

		tv_content1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each option opens its own follow-up dialog and then cancels this two-item menu.
				showEditTextDialog();
				dlg.cancel();
			}
		});

		tv_content2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				showSimpleDialog();

				dlg.cancel();
			}
		});
	}

	@SuppressLint("NewApi")
	protected void showSimpleDialog() {

		getActivity().setTheme(R.style.DefaultLightTheme);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
				AlertDialog.THEME_HOLO_DARK);
		builder.setTitle("提示");
		builder.setMessage("是否删除此好友");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The null checks stop a confirm from doing anything once a previous delete or
				// remark handler has already cleared the long-press state.
				if (longClicFriendId != null && longClickPosition != null) {
					// The service call runs off the UI thread; deleteFriendHandle receives the
					// outcome.
					Thread thread = new Thread(new deleteFriendThread(
							longClicFriendId, longClickPosition));
					thread.start();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	@SuppressLint("NewApi")
	protected void showEditTextDialog() {

		getActivity().setTheme(R.style.DefaultLightTheme);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
				AlertDialog.THEME_HOLO_DARK);
		builder.setTitle("设置备注");

		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_edittext_item_item, null);
		final EditText editText = (EditText) view
				.findViewById(R.id.dialog_item_edt_edt);

		// If the long-pressed row is no longer among the visible children, getChildAt returns
		// null. The exception is then logged, and mText keeps whatever value it already had.
		try {
			// getChildAt 的下标是相对于第一个可见行的
			mText = ((TextView) listView.getChildAt(
					longClickPosition - listView.getFirstVisiblePosition())
					.findViewById(R.id.tv_name)).getText().toString().trim();
		} catch (Exception e) {
			Log.i("FragmentTalkmainFriendllist", "mText");
		}
		builder.setView(view);
		// Pre-fills the row's current name and puts the cursor at its end.
		if (!StringUtil.isNull(mText)) {
			editText.setText(mText);
			editText.setSelection(mText.length());
		}
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				input = editText.getText().toString().trim();
				if (!StringUtil.isNull(input)) {
					// Only trimmed input of 11 characters or fewer is accepted. Longer text shows
					// a toast and leaves the dialog's fields as they are.
					if (input.length() < 12) {
						// The visible row is relabelled immediately, before the server answers; a
						// failed update only shows a toast and does not restore the old text.
						TextView tv = ((TextView) listView.getChildAt(
								longClickPosition - listView.getFirstVisiblePosition())
								.findViewById(R.id.tv_name));
						tv.setText(input);
						nickNameVale = input;
						resultMember.setRemarkName(input);
						// updateRemarkThread reads input and longClicFriendId from fields when it
						// runs, so both must be set before this call.
						startThread();
						dialog.dismiss();
					} else {
						ToastUtil.showToast(getActivity(), "您输入的内容过长,限制在12个字符",
								Toast.LENGTH_SHORT);
					}
				} else {
					ToastUtil.showToast(getActivity(), "您输入的内容为空",
							Toast.LENGTH_SHORT);
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();

	}

	protected void startThread() {
		Thread updateRemarkThread1 = new Thread(new updateRemarkThread());
		updateRemarkThread1.start();
	}

	private String mText;
	// 备注输入框的内容
	private String input;

	private String mInitParams;

	private final View.OnClickListener voiceBtn_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			iatDialog.show();
		}
	};

	private final View.OnClickListener deleteText_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mClearEditText.setText("");
		}
	};

	private boolean hidden;

	/**
	 * The hidden flag is stored so that onResume reloads only while the fragment is visible.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
		if (!hidden) {
			refresh();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!hidden) {
			refresh();
		}
	}

	private void initVoiceSearch() {
		mInitParams = "appid=YOUR_IFLYTEK_APP_ID";
		iatDialog = new RecognizerDialog(getActivity(), mInitParams);
		iatDialog.setListener(this);
	}

	/**
	 * Posts the reload and adapter notification to the UI thread, because worker handlers and the
	 * text watcher call this. An exception such as a null activity after detach is caught and
	 * printed.
	 */
	public void refresh() {
		try {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					getContactList();
					adapter.notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The position must be a valid index into contactList. The remaining list is written back to
	 * the cache so that the refresh, which rereads the cache, does not bring the row back.
	 */
	public void updateView(int position) {
		contactList.remove(position);
		PageBean pageBean = new PageBean();
		pageBean.setList(contactList);
		CacheObjectUtil.getInstance(context).saveObject(pageBean, cache_name);
		refresh();
	}

	private boolean sData = false;
	private CharacterParser characterParser;
	private List<Member> filterDateList = null;
	private Member resultMember = new Member();
	private String nickNameVale = null;

	/**
	 * 获取联系人列表
	 */
	private void getContactList() {

		// The cache is keyed per member, so a member with id 42 reads and writes "friendlist42";
		// without a login, the shared "friendlist" is used.
		boolean isLogin = ActivityUtil.isLogin(context);
		if (isLogin) { // 已登录
			cache_name = "friendlist" + CommonConstant.MEMBER_INFO.getMemId();
		} else {
			cache_name = "friendlist";
		}

		PageBean pageBean = (PageBean) CacheObjectUtil.getInstance(context)
				.readObject(cache_name);

		// Filling the existing list in place keeps the same object that the adapter and the click
		// listeners hold.
		if (pageBean != null && pageBean.getList() != null) {
			if (contactList == null) {
				contactList = pageBean.getList();
			} else {
				contactList.clear();
				contactList.addAll(pageBean.getList());
			}
			isCached = true;
			// 若进行模糊搜索，则进行此操作
			if (filterDateList != null && sData) {
				contactList.clear();
				contactList.addAll(filterDateList);
				PageBean pageBean11 = new PageBean();
				pageBean11.setList(pageBean.getList());
				CacheObjectUtil.getInstance(context).saveObject(pageBean11,
						cache_name);
			}
				adapter = new ContactAdapter(getActivity(),
						R.layout.item_contact_list, contactList);
				listView.setAdapter(adapter);
				// The server is queried only when no search is active, so typing does not start a
				// network request on each keystroke.
				if (!sData) {
					if (ActivityUtil.checkNetWork(context)) { // 能获取到网络的状态
						Thread queryFriendListThred = new Thread(
								new queryFriendListThread());
						queryFriendListThred.start();
					} else { // 未获取到网络的状态
						ToastUtil.showToast(context, getResources().getString(
								R.string.network_failure), Toast.LENGTH_SHORT);
					}
					sData = false;
				}
			
		} else {
			// With no cache, a query starts only when the network is available, and no toast is
			// shown otherwise.
			if (ActivityUtil.checkNetWork(context)) { // 能获取到网络的状态
				Thread queryFriendListThred = new Thread(
						new queryFriendListThread());
				queryFriendListThred.start();
			}
		}
		/**
		 * 根据a-z进行排序源数据
		 */
		Collections.sort(contactList, new PinyinComparator());

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Assumes the host activity is a TalkmainActivity; any other host makes this cast throw.
		if (((TalkmainActivity) getActivity()).isConflict) {
			outState.putBoolean("isConflict", true);
		} else if (((TalkmainActivity) getActivity())
				.getCurrentAccountRemoved()) {
			outState.putBoolean("account_removed", true);
		}

	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {

		switch (requestCode) {
		// Request code 51 is the delete confirmation arriving through DialogListener; it starts
		// the same delete thread as the positive button in showSimpleDialog.
		case 51:
			if (longClicFriendId != null && longClickPosition != null) {
				Thread thread = new Thread(new deleteFriendThread(
						longClicFriendId, longClickPosition));
				thread.start();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
	}

	/**
	 * 查询好友列表
	 * 
	 */
	private class queryFriendListThread implements Runnable {
		@Override
		public void run() {
			// The service is created lazily by whichever worker runs first and is then shared by
			// all the worker threads.
			if (friendsQueryService == null)
				friendsQueryService = new MemberFriendsQueryServiceImpl(context);
			Message message = new Message();
			Bundle bundle = new Bundle();
			// A non-empty list maps to "success", an empty list to "error", and null to
			// "time_out". Only "success" changes the shown list.
			tmpList = friendsQueryService.queryFriendList();
			if (tmpList != null && tmpList.size() > 0) {
				bundle.putString("result", "success");
			} else {
				if (tmpList != null && tmpList.size() == 0) {
					bundle.putString("result", "error");
				} else if (tmpList == null) {
					// 超时
					bundle.putString("result", "time_out");
				}
			}
			message.setData(bundle);
			// The handler was created with the no-arg constructor when the fragment was
			// constructed, so handleMessage runs on that thread's looper rather than on this
			// worker.
			queryFriendHandle.sendMessage(message);
		}
	}

	/**
	 * 查询好友列表
	 */
	@SuppressLint("HandlerLeak")
	private final Handler queryFriendHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			if (!StringUtil.isNull(result) && "success".equals(result)) { // 成功获取到好友数据
				// The server list is copied into the existing contactList when one exists, so
				// earlier references to that list stay valid.
				if (contactList == null) {
					contactList = tmpList;
				} else {
					if (tmpList != null) {
						contactList.clear(); // 先清空，再缓存
						contactList.addAll(tmpList);
					}
				}
				adapter = new ContactAdapter(getActivity(),
						R.layout.item_contact_list, contactList);
				listView.setAdapter(adapter);
				// The fresh server list becomes the cache that later getContactList and filterData
				// calls read.
				PageBean pageBean1 = new PageBean();
				pageBean1.setList(contactList);
				CacheObjectUtil.getInstance(context).saveObject(pageBean1,
						cache_name);
			} else if (!StringUtil.isNull(result) && "time_out".equals(result)) {
			}
		}
	};

	public class deleteFriendThread implements Runnable {
		private Integer friendId;
		private int position;

		/**
		 * The position is the list index at the moment of the long press. It is used after the
		 * server reply to remove that row.
		 */
		public deleteFriendThread(Integer friendId, int position) {
			this.friendId = friendId;
			this.position = position;
		}

		@Override
		public void run() {
			if (friendsQueryService == null)
				friendsQueryService = new MemberFriendsQueryServiceImpl(context);
			Message message = new Message();
			Bundle bundle = new Bundle();
			boolean flag = friendsQueryService.deleteFriend(friendId);
			if (flag) {
				// The position is only put on success; the handler treats its default of -1 as "do
				// not touch the list".
				bundle.putInt("position", position);
				bundle.putString("result", "success");
			} else {
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			deleteFriendHandle.sendMessage(message);
		}
	}

	/**
	 * 删除好友 *
	 */
	@SuppressLint("HandlerLeak")
	private Handler deleteFriendHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			int position = msg.getData().getInt("position", -1);
			if (!StringUtil.isNull(result) && "success".equals(result)) { // 删除成功
				ToastUtil.showToast(context, "删除成功", Toast.LENGTH_SHORT);
				if (position != -1) {
					updateView(position);
				}
			} else {// 删除失败
				ToastUtil.showToast(context, "删除失败", Toast.LENGTH_SHORT);
			}
			// The long-press state is cleared on both success and failure, so a stale confirm
			// later finds nulls and does nothing.
			longClicFriendId = null;
			longClickPosition = null;

		}
	};

	public class updateRemarkThread implements Runnable {
		@Override
		public void run() {
			if (friendsQueryService == null)
				friendsQueryService = new MemberFriendsQueryServiceImpl(context);
			Message message = new Message();
			Bundle bundle = new Bundle();
			// Sends the current member id, the long-pressed friend id and the trimmed remark text,
			// all read from fields at run time.
			boolean flag = friendsQueryService.updateRemark(myuserId,
					longClicFriendId, input);// myuserId, friendId, remarkName
			if (flag) {
				bundle.putString("result", "success");
			} else {
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			updateRemarkHandle.sendMessage(message);
		}
	}

	/**
	 * 修改备注
	 */
	@SuppressLint("HandlerLeak")
	private Handler updateRemarkHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			if (!StringUtil.isNull(result) && "success".equals(result)) { // 修改成功
				ToastUtil.showToast(context, "修改成功", Toast.LENGTH_SHORT);
			} else {// 修改失败
				ToastUtil.showToast(context, "修改失败", Toast.LENGTH_SHORT);
			}
			// Only the id and remark name are cleared here; longClickPosition is left as it was.
			longClicFriendId = null;
			longClickremarkName = null;
		}
	};

	@Override
	public void onEnd(SpeechError arg0) {
	}

	@Override
	public void onResults(ArrayList<RecognizerResult> recognizerResults,
			boolean arg1) {
		// Concatenates the text from each recognizer result through StringUtil.getResult. A
		// non-empty result goes into the search box, which triggers editWatcher and therefore
		// filterData.
		if (recognizerResults != null) {
			StringBuilder builder = new StringBuilder();
			for (RecognizerResult recognizerResult : recognizerResults) {
				if (!StringUtil.isNull(recognizerResult.text)) {
					String result = StringUtil.getResult(recognizerResult.text);
					if (!StringUtil.isNull(result)) {
						builder.append(result);
					}
				}
			}
			String str = String.valueOf(builder);
			if (!StringUtil.isNull(str)) {
				mClearEditText.setText(str);// 给editText赋值
			}
		}
	}

	private final TextWatcher editWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Clearing the box turns the search mode off, so the next getContactList shows the
			// full list and queries the server again.
			if (s.length() == 0) {
				ivDeleteText.setVisibility(View.GONE);
				sData = false;
			} else {
				ivDeleteText.setVisibility(View.VISIBLE);
				sData = true;
			}
			filterData(s.toString());
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {

		filterDateList = new ArrayList<Member>();
		// The search runs over the whole cached list, not over the rows an earlier search left shown.
		PageBean pageBean = (PageBean) CacheObjectUtil.getInstance(context)
				.readObject(cache_name);
		// Falls back to contactList when the cache has nothing, which may already hold filtered
		// rows.
		List<Member> allList = pageBean != null && pageBean.getList() != null
				? pageBean.getList() : contactList;

		if (allList != null && allList.size() > 0) {
			listView.setEmptyView(listNoneTv);
			if (TextUtils.isEmpty(filterStr)) {
				// An empty filter makes filterDateList the same object as contactList instead of a
				// copy.
				filterDateList = contactList;
			} else {
				filterDateList.clear();
				for (Member member : allList) {
					String name = null;
					if (!StringUtil.isNull(member.getNickName())) {
						name = member.getNickName();
					} else {
						name = member.getUserName();
					}
					// A member matches if its display name, nickname or else user name, contains
					// the text, or if its spelling from characterParser starts with it. For
					// example, "ab" matches the nickname "Cabot".
					if (name.indexOf(filterStr.toString()) != -1
							|| characterParser.getSelling(name).startsWith(
									filterStr.toString())) {
						filterDateList.add(member);
					}
				}
			}
			// 根据a-z进行排序
			Collections.sort(filterDateList, new PinyinComparator());
			// Both branches refresh; getContactList then copies filterDateList into contactList
			// while sData is true.
			refresh();
		} else {
			refresh();
		}
	}

	/**
	 * 根据A-Z排序
	 */
	@SuppressLint("DefaultLocale")
	public class PinyinComparator implements Comparator<Member> {
		@SuppressLint("DefaultLocale")
		@Override
		public int compare(Member o1, Member o2) {
			// Members with a blank signFirst sort first, and two blanks are equal. Otherwise only
			// the upper-cased first character is compared, so "beta" against "Alpha" compares "B"
			// with "A" and places Alpha first. Ties keep their order because Collections.sort is
			// stable.
			String py1 = o1.getSignFirst();
			String py2 = o2.getSignFirst();
			// 判断是否为空""
			if (isEmpty(py1) && isEmpty(py2))
				return 0;
			if (isEmpty(py1))
				return -1;
			if (isEmpty(py2))
				return 1;
			String str1 = "";
			String str2 = "";
			try {
				str1 = o1.getSignFirst().toUpperCase().substring(0, 1);
				str2 = o2.getSignFirst().toUpperCase().substring(0, 1);
			} catch (Exception e) {
			}
			return str1.compareTo(str2);
		}

		/**
		 * Whitespace-only strings count as empty because the string is trimmed before the
		 * comparison.
		 */
		private boolean isEmpty(String str) {
			return "".equals(str.trim());
		}
	}

}
