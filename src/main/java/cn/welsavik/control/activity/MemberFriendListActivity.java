/*
 * Shows the member's friends in a letter-indexed list with text and voice search and long-press
 * deletion. onCreate binds the views and listeners, then startThread shows any cached list at once
 * and queries the server on a background thread. The server result comes back through
 * queryFriendHandle on the main thread, which fills sourceDateList, rebuilds the adapter and
 * rewrites the cache. Typed or spoken text reaches filterData through editWatcher. A long press
 * stores the friend's id and index and opens a confirm dialog; its positive button starts
 * deleteFriendThread, whose result reaches deleteFriendHandle, which removes the row and saves the
 * cache again.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.adapter.SortAdapter;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.control.view.SideBar;
import cn.welsavik.pojo.Member;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.service.MemberFriendsQueryService;
import cn.welsavik.service.impl.MemberFriendsQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.CacheObjectUtil;
import cn.welsavik.util.CharacterParser;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.PinyinComparator;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.util.dialog.DialogListener;
import cn.welsavik.util.dialog.SimpleDialogFragment;
import cn.welsavik.zan_society.R;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// 好友列表界面
public class MemberFriendListActivity extends BaseActivity implements RecognizerDialogListener,
		DialogListener.ISimpleDialogListener, NetCheckeReceiver.EventHandler {

	private Context context;
	/**
	 * Cache key chosen in startThread; queryFriendHandle and updateView write under the same key.
	 */
	private String cache_name;
	/**
	 * Set once a cached list has been shown, so that a later network timeout keeps that list on
	 * screen instead of the error view.
	 */
	private boolean isCached;// 缓存存在标识
	/**
	 * The full friend list that the adapter, search filter, side bar and delete index all work
	 * from; it stays null until the cache or the server supplies data.
	 */
	private List<Member> sourceDateList;
	/**
	 * Written by the query thread and read by queryFriendHandle after the message arrives, so the
	 * handler always sees the value from the latest query.
	 */
	private List<Member> tmpList;// 中间变量
	private ImageView ivDeleteText;
	private Button title_left_btn, title_right_btn;
	private LinearLayout title_left_ll, title_right_ll, voicell;
	private EditText mClearEditText;
	private TextView title_tv, listNoneTv;// 提示文字
	private SideBar sideBar;
	private TextView dialog;
	private ListView sortListView;
	private SortAdapter adapter;

	private PinyinComparator pinyinComparator;
	private CharacterParser characterParser;// 汉字转拼音
	private RecognizerDialog iatDialog;// 语音识别动画
	private String mInitParams;// 当前语音信息

	/**
	 * Set by a long press and cleared by deleteFriendHandle; a delete thread is started only while
	 * both this and longClickPosition are non-null.
	 */
	private Integer longClicFriendId;// 发生长按事件的好友id
	/**
	 * Index in sourceDateList, not in the possibly filtered adapter list.
	 */
	private Integer longClickPosition;// 发生长按事件的好友所在的位置

	private MemberFriendsQueryService friendsQueryService;// 好友列表服务
	private LoadStateView loadStateView;// 加载进度视图

	// 实例化该好友页面对象
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_friend_list);

		// Registered here and removed in onDestroy, so ExitUtil and NetCheckeReceiver only hold
		// this activity while it is alive.
		ExitUtil.getInstance().addActivity(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);// 设置默认键盘模式，弹出输入法面板时，平移界面，以保证显示输入法
		context = this;
		NetCheckeReceiver.ehList.add(this);
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		// 注册控件
		registerView();

		// 绑定监听事件
		bindListener();

		// 初始化标题信息
		initTitle();

		// 初始化语音搜索动画
		initVoiceSearch();

		// 开始读取界面缓存数据
		startThread();
	}

	// 回退
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
	}

	// 销毁该对象
	@Override
	protected void onDestroy() {
		// Unregisters from network events first, so onNetChange is not called during teardown.
		NetCheckeReceiver.ehList.remove(this);

		ExitUtil.getInstance().deleteActivity(this);

		// 消除对象的缓存图片
		List<String> urlList = CommonConstant.cacheImgUrlList.get(MemberFriendListActivity.class.getName());
		// Each cached image was stored under the key "activity class name-url", so the same prefix
		// is rebuilt here before each memory entry is dropped.
		if (urlList != null && urlList.size() > 0) {
			for (int i = 0; i < urlList.size(); i++) {
				String url = MemberFriendListActivity.class.getName() + "-" + urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		System.gc();
		super.onDestroy();
	}

	// 注册控件
	private void registerView() {
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_right_ll = (LinearLayout) findViewById(R.id.title_right_ll);
		title_right_ll.setVisibility(View.VISIBLE);
		title_left_btn = (Button) findViewById(R.id.title_left);
		title_right_btn = (Button) findViewById(R.id.title_right);
		title_tv = (TextView) findViewById(R.id.title_tv);
		mClearEditText = (EditText) findViewById(R.id.activity_search_friend_list_edt);
		ivDeleteText = (ImageView) findViewById(R.id.ivDeleteText);
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		// The side bar shows the touched letter in this text view.
		sideBar.setTextView(dialog);
		voicell = (LinearLayout) findViewById(R.id.activity_search_friend_list_ll);
		listNoneTv = (TextView) findViewById(R.id.activity_member_friend_list_none_tv);
		loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
	}

	// 绑定监听器
	private void bindListener() {
		title_left_ll.setOnClickListener(title_left_ll_listener);
		title_right_ll.setOnClickListener(title_right_ll_listener);

		// 输入框相关监听器
		mClearEditText.addTextChangedListener(editWatcher);
		ivDeleteText.setOnClickListener(deleteText_click_listener);

		// 语音搜索动画启动按钮监听器
		voicell.setOnClickListener(voiceBtn_click_listener);

		// 右侧边栏监听器
		sideBar.setOnTouchingLetterChangedListener(sideBar_listener);

		// 列表监听器
		sortListView.setOnItemLongClickListener(list_onLongClick_istener);
		sortListView.setOnItemClickListener(list_itemClick_listener);
	}

	// 设置标题信息
	private void initTitle() {
		title_left_btn.setBackgroundResource(R.drawable.title_back);
		title_right_btn.setText("添加");
		title_tv.setText("我的好友");
	}

	// 语音搜索动画相关方法
	private void initVoiceSearch() {
		mInitParams = "appid=YOUR_APP_ID";
		// The recognizer dialog reports back through this activity's onResults and onEnd.
		iatDialog = new RecognizerDialog(this, mInitParams);
		iatDialog.setListener(this);
	}

	// 界面回退监听器
	private final View.OnClickListener title_left_ll_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	// 好友添加界面跳转监听器
	private final View.OnClickListener title_right_ll_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ActivityUtil.showMemberFriendAddActivity(context);
		}
	};

	// 好友查询进度处理器
	private final Handler queryFriendHandle = new Handler() {// 处理异步的对象

		// The Handler was created while the activity was being constructed on the main thread, so
		// this runs on the UI thread and can touch views.
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			if (!StringUtil.isNull(result) && "success".equals(result)) {
				// 取消读条
				loadStateView.stopLoad();

				// 存储好友列表
				if (sourceDateList == null) {// 首次获取或者未获取到数据
					// The first result is adopted as the list itself; later results replace its
					// contents instead, so that a list reference already handed to the adapter
					// still holds the same object.
					sourceDateList = tmpList;
				} else {// 添加了更新之后
					if (tmpList != null) {
						sourceDateList.clear();
						sourceDateList.addAll(tmpList);
					}
				}

				// 初始化视图
				initViews();

				// 把结果缓存在本地
				PageBean mPageBean = new PageBean();
				mPageBean.setList(sourceDateList);
				CacheObjectUtil.getInstance(context).saveObject(mPageBean, cache_name);
				// 连接超时
			} else if (!StringUtil.isNull(result) && "time_out".equals(result)) {
				// A timeout only replaces the screen when no cached list is showing; returning
				// here leaves the cache untouched.
				if (!isCached) {
					loadStateView.showError();
					loadStateView.setOnLoadErrorRlOnClick(reload_click_listener);
				}

				return;
			} else {// 无数据
				// Reached for "error", which the query thread sends when the server returns an
				// empty list.
				loadStateView.showNoResultTwo();
				loadStateView.setNoResultTwoText("赶快添加好友吧");
			}
		};
	};

	private Handler deleteFriendHandle = new Handler() {// 处理异步的对象

		// 好友删除结果返回
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			// -1 is the default when the key is missing; the failure branch of deleteFriendThread
			// never puts a position.
			int position = msg.getData().getInt("position", -1);
			if (!StringUtil.isNull(result) && "success".equals(result)) {
				ToastUtil.showToast(context, "删除成功", Toast.LENGTH_SHORT);
				// 更新界面
				if (position != -1) {
					updateView(position);
				}

			} else {
				ToastUtil.showToast(context, "删除失败", Toast.LENGTH_SHORT);
			}

			// Cleared on both outcomes, so a later positive click cannot repeat the delete for the
			// same friend.
			longClicFriendId = null;
			longClickPosition = null;
		};
	};

	// 网络异常时，重新读取数据的
	private View.OnClickListener reload_click_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startThread();
		}
	};

	// 语音搜索监听器
	private final View.OnClickListener voiceBtn_click_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			iatDialog.show();
		}
	};

	// 侧边栏事件监听器
	private final SideBar.OnTouchingLetterChangedListener sideBar_listener = new SideBar.OnTouchingLetterChangedListener() {

		@Override
		public void onTouchingLetterChanged(String s) {
			// Before any data has loaded, adapter can still be null, so this guard skips the
			// lookup.
			if (sourceDateList != null && sourceDateList.size() > 0) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		}
	};

	// 清空输入删除监听器
	private final View.OnClickListener deleteText_click_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mClearEditText.setText("");
		}
	};

	// 搜索输入框监听器
	private final TextWatcher editWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The clear icon is shown only while there is text. Every change, including clearing
			// the field or voice input, filters the list again.
			if (s.length() == 0) {
				ivDeleteText.setVisibility(View.GONE);
			} else {
				ivDeleteText.setVisibility(View.VISIBLE);
			}
			filterData(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	// 列表长按事件处理器
	private AdapterView.OnItemLongClickListener list_onLongClick_istener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// The row is taken from the adapter, whose list may be filtered. indexOf then maps it
			// back to sourceDateList; for example, the second row of a filtered list might be
			// index 7 in the full list.
			Member longClickedMember = (Member) adapter.getItem(position);
			longClickPosition = sourceDateList.indexOf(longClickedMember);
			longClicFriendId = longClickedMember.getMemId();
			setTheme(R.style.DefaultLightTheme);
			// The request code 51 set here is the case that onPositiveButtonClicked checks for.
			SimpleDialogFragment.SimpleDialogBuilder builder = (SimpleDialogFragment.SimpleDialogBuilder) ((SimpleDialogFragment.SimpleDialogBuilder) SimpleDialogFragment.createBuilder(context,
					getSupportFragmentManager()).setTitle("提示:").setMessage("是否删除此好友")
					.setPositiveButtonText("确定").setNegativeButtonText("取消").setRequestCode(51)).setTag("custom-tag");
			builder.show();
			// Returning true consumes the long click, so no item click follows.
			return true;
		}
	};

	// 列表每项点击事件监听器
	private AdapterView.OnItemClickListener list_itemClick_listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Opens the friend's detail screen with the id the adapter reports for the row, cast
			// to int, and marks the friend list as the source.
			ActivityUtil.showMemberFriendDataActivity(context, (int) ((Adapter) parent.getAdapter()).getItemId(position),CommonConstant.FRIEND_DATA_AC_FROM_FRIENDLIST);
		}
	};

	// 加载数据
	private void startThread() {
		// The cache key depends on the member. For example, a logged-in member with id 42 reads
		// and writes "friendlist42"; when no one is logged in the key is "friendlist".
		if (ActivityUtil.isLogin(context)) {
			cache_name = "friendlist" + CommonConstant.MEMBER_INFO.getMemId();
		} else {
			cache_name = "friendlist";
		}
		// 读取缓存数据
		PageBean pageData = (PageBean) CacheObjectUtil.getInstance(context).readObject(cache_name);
		// With a cached list, it is shown at once and the server query runs only as a background
		// refresh. Without a network, the user gets just a toast.
		if (pageData != null && pageData.getList() != null) {
			if (sourceDateList == null) {// 首次获取或者未获取到数据
				sourceDateList = pageData.getList();
			} else {// 添加了更新之后
				sourceDateList.clear();
				sourceDateList.addAll(pageData.getList());
			}
			isCached = true;
			initViews();
			// 组件数据刷新
			if (ActivityUtil.checkNetWork(context)) {
				Thread queryFriendListThred = new Thread(new queryFriendListThread());
				queryFriendListThred.start();
			} else {
				ToastUtil.showToast(context, getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
			}
		} else {
			// 存在网络
			if (ActivityUtil.checkNetWork(context)) {
				// With no cache there is nothing to show, so a loading state or the no-network
				// view with a reload action fills the screen.
				loadStateView.startLoad();
				Thread queryFriendListThred = new Thread(new queryFriendListThread());
				queryFriendListThred.start();
			} else {
				loadStateView.showNoIntent();
				loadStateView.setOnNoIntentRefresh(reload_click_listener);
			}
		}
	}

	// 初始化列表
	private void initViews() {
		// A new adapter is built each time over the current sourceDateList; the side bar, long
		// press and filter all read this field.
		adapter = new SortAdapter(context, sourceDateList);
		sortListView.setAdapter(adapter);
	}

	// 更新列表
	private void updateView(int position) {
		// Position is an index into sourceDateList, as mapped at long-press time. The shortened
		// list is also written back to the cache.
		sourceDateList.remove(position);
		adapter.updateListView(sourceDateList);
		PageBean mPageBean = new PageBean();
		mPageBean.setList(sourceDateList);
		CacheObjectUtil.getInstance(context).saveObject(mPageBean, cache_name);
	}

	// 好友列表数据加载
	private class queryFriendListThread implements Runnable {

		public void run() {
			// Created lazily on the worker thread and shared by the query and delete runnables.
			if (friendsQueryService == null) {// 远程连接服务实例化
				friendsQueryService = new MemberFriendsQueryServiceImpl(context);
			}
			Message message = new Message();
			Bundle bundle = new Bundle();

			tmpList = friendsQueryService.queryFriendList();
			// The result code depends on the returned list. A non-empty list gives "success", an
			// empty list gives "error", and null is treated as a timeout.
			if (tmpList != null && tmpList.size() > 0) {
				bundle.putString("result", "success");
				// 后台数据无
			} else if (tmpList != null && tmpList.size() == 0) {
				bundle.putString("result", "error");
				// 连接超时
			} else if (tmpList == null) {
				bundle.putString("result", "time_out");
			}

			message.setData(bundle);
			// Hands the result to the main thread; tmpList is left set for the handler to read.
			queryFriendHandle.sendMessage(message);
		}
	}

	// 好友删除线程
	private class deleteFriendThread implements Runnable {

		private Integer friendId;
		private int position;

		/**
		 * The friend id and index are copied at dialog confirmation, so the thread uses the values
		 * from that moment.
		 */
		public deleteFriendThread(Integer friendId, int position) {
			this.friendId = friendId;
			this.position = position;
		}

		public void run() {
			if (friendsQueryService == null) {// 远程连接服务实例化
				friendsQueryService = new MemberFriendsQueryServiceImpl(context);
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			boolean flag = friendsQueryService.deleteFriend(friendId);
			if (flag) {
				// The position is sent only on success, so the handler removes a row only for a
				// confirmed delete.
				bundle.putInt("position", position);
				bundle.putString("result", "success");
			} else {
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			deleteFriendHandle.sendMessage(message);
		}
	}

	// 为每个好友设置拼音首字母
	private void word2letter() {
		for (int j = 0; j < sourceDateList.size(); j++) {
			String name;
			// Uses the nickname when present, otherwise the user name. Whitespace is removed
			// before conversion.
			if (!StringUtil.isNull(sourceDateList.get(j).getNickName())) {
				name = sourceDateList.get(j).getNickName().replaceAll("\\s*", "");
			} else {
				name = sourceDateList.get(j).getUserName().replaceAll("\\s*", "");
			}
			// Only the first character of the converted name is kept and upper-cased. For example,
			// a converted name starting with "z" gives "Z", and one starting with "3" fails the
			// A-Z test below and is filed under "#".
			String sortString = characterParser.getSelling(name).substring(0, 1).toUpperCase();
			// 非字母开头的归入"#"
			if (sortString.matches("[A-Z]")) {
				sourceDateList.get(j).setSignFirst(sortString.toUpperCase());
			} else {
				sourceDateList.get(j).setSignFirst("#");
			}
		}
	}

	// 根据搜索框内容进行过滤
	private void filterData(String filterStr) {
		List<Member> filterDateList = new ArrayList<Member>();
		if (sourceDateList != null && sourceDateList.size() > 0) {
			// The empty view is attached only once data exists, so that listNoneTv appears when a
			// search matches nothing.
			sortListView.setEmptyView(listNoneTv);

			if (TextUtils.isEmpty(filterStr)) {
				// With an empty query this is sourceDateList itself, not a copy, so the sort below
				// reorders sourceDateList in place.
				filterDateList = sourceDateList;
			} else {
				filterDateList.clear();
				for (Member sortModel : sourceDateList) {
					String name = "";
					if (!StringUtil.isNull(sortModel.getNickName())) {
						name = sortModel.getNickName();
					} else {
						name = sortModel.getUserName();
					}
					// 姓名，拼音,拼音头字母(从头开始)
					if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
						filterDateList.add(sortModel);
					}
				}
			}

			// 根据a-z进行排序
			Collections.sort(filterDateList, pinyinComparator);
			adapter.updateListView(filterDateList);
		}
	}

	@Override
	public void onEnd(SpeechError arg0) {
	}

	// 语音搜索结果
	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		// Appends the parsed text of each non-empty result. Setting the text triggers editWatcher,
		// so a spoken query filters the list like typed input; an empty result leaves the field as
		// it was.
		if (results != null) {
			StringBuilder ret = new StringBuilder();
			for (RecognizerResult recognizerResult : results) {
				if (!StringUtil.isNull(recognizerResult.text)) {
					String tmp = StringUtil.getResult(recognizerResult.text);
					if (!StringUtil.isNull(tmp)) {
						ret.append(tmp);
					}
				}
			}
			String sub = ret.toString();

			if (!StringUtil.isNull(sub)) {
				mClearEditText.setText(sub);
			}
		}
	}

	// 网络变化监听
	@Override
	public void onNetChange(boolean isNetConnected) {
		// Hides the status bar while connected and shows it when the connection drops.
		if (isNetConnected) {
			findViewById(R.id.activity_fiend_list_net_status_bar).setVisibility(View.GONE);
		} else {
			findViewById(R.id.activity_fiend_list_net_status_bar).setVisibility(View.VISIBLE);
		}
	}

	// 长按事件发生时，如果确认删除，则启动删除线程
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		switch (requestCode) {
			case 51: {
				// Both values come from the long press that opened this dialog; if either is
				// missing, nothing is deleted.
				if (longClicFriendId != null && longClickPosition != null) {
					Thread thread = new Thread(new deleteFriendThread(longClicFriendId, longClickPosition));
					thread.start();
				}
			}
			break;
			default:
				break;
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
	}
}
