/*
 * Shows the member's fans as a list sorted by pinyin, with text and voice search and a letter
 * sidebar for jumping through it. On create, startThread shows any cached list at once, then
 * starts a GetMemberFansRunnable on a background thread. That thread sets the shared memberList
 * field and posts a result string to sendMemberFansHandler, which rebuilds the adapter and
 * rewrites the cache, or shows an empty or error state. Each change to the search text goes
 * through filterData, which filters, sorts and updates the adapter. Voice results are written into
 * the same search box, so they take the same filtering path.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.adapter.SortAdapter;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.control.view.SideBar;
import cn.welsavik.pojo.Member;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.service.MemberFansQueryService;
import cn.welsavik.service.impl.MemberFansQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.CacheObjectUtil;
import cn.welsavik.util.CharacterParser;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.PinyinComparator;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 我的粉丝Activity
 */
public class MemberFansActivity extends BaseActivity implements
		RecognizerDialogListener {

	private Context context;
	private EditText mClearEditText;
	private TextView dialog;
	private SortAdapter adapter;
	private SideBar sideBar;
	private ListView sortListView;
	private List<Member> memberList;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;

	private MemberFansQueryService memberFansQueryService;

	/** 缓存名字 */
	private String cache_name;

	private ImageView ivDeleteText;

	private TextView titleText;

	private LoadStateView loadStateView;

	private boolean isCached;

	private TextView listNoneTv;

	private RecognizerDialog iatDialog;
	private LinearLayout voicell;
	private LinearLayout title_left_ll;
	private String mInitParams;

	/**
	 * A Handler built with no arguments binds to the Looper of the constructing thread, which here
	 * is the main thread, so the UI changes in handleMessage are made there; it receives
	 * "success", "error" or "time_out" from the runnable.
	 */
	private Handler sendMemberFansHandler = new Handler() {
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			// "success" means memberList has at least one member; the list is shown and saved
			// under cache_name so the next start can display it before the network answers.
			if (!StringUtil.isNull(result) && "success".equals(result)) {
				loadStateView.stopLoad();
				initView();
				// 将PageBean对象序列化
				PageBean pageBean = new PageBean();
				pageBean.setList(memberList);
				CacheObjectUtil.getInstance(context).saveObject(pageBean,
						cache_name);
			} else if (!StringUtil.isNull(result) && "error".equals(result)) {
				// "error" is sent when the query leaves memberList empty, so it is shown as having
				// no fans rather than as a failure.
				loadStateView.showNoResultTwo();
				loadStateView
						.setNoResultTwoText("您还没有粉丝哦");
			} else {
				// "time_out" (memberList still null) shows the retry view only when no cached list
				// is on screen; with a cache the old list simply stays.
				if (!isCached) {
					// 出错了
					loadStateView.showError();
					loadStateView
							.setOnLoadErrorRlOnClick(reload_tv_click_listener);
				}
			}
			super.handleMessage(msg);
		}

	};

	/** 线程类 */
	private class GetMemberFansRunnable implements Runnable {

		@Override
		public void run() {
			// A new service instance is created on every run, on the worker thread.
			memberFansQueryService = new MemberFansQueryServiceImpl(context);
			List<Member> list = memberFansQueryService
					.queryMemberFans(CommonConstant.MEMBER_INFO);
			// A null result keeps the previous list; for example, with 3 cached members and a
			// failed query, memberList still has 3 entries and "success" is reported.
			if (list != null) {
				memberList = list;
			}

			Bundle bundle = new Bundle();
			Message message = new Message();
			// 根据查询结果设置返回状态
			if (memberList != null && memberList.size() > 0) {
				bundle.putString("result", "success");
			} else if (memberList != null && memberList.size() == 0) {
				bundle.putString("result", "error");
			} else {
				bundle.putString("result", "time_out");
			}
			message.setData(bundle);
			/* 发送消息修改应用程序的UI */
			sendMemberFansHandler.sendMessage(message);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_member_fans);

		/** 在全局的变量中，存储创建的Activity */
		ExitUtil.getInstance().addActivity(this);

		/** 防止虚拟软键盘被弹出菜单遮住 */
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		context = this;

		/** 初始化字符转换类对象 */
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		/** 注册所有控件 */
		registerView();

		/** 初始化语音输入 */
		initVoiceSearch();

		/** 绑定事件监听器 */
		bindListener();

		/** 初始化页面 */
		startThread();
	}
	
	@Override
	public void onBackPressed() {
		// Result code 3 is returned to the calling Activity before the fade transition.
		setResult(3);
		finish();
		overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
	}

	@Override
	protected void onDestroy() {
		/** 释放列表数据 */
		memberList = null;
		/** 在全局的变量中，删除创建的Activity */
		ExitUtil.getInstance().deleteActivity(this);
		/** 清空此界面使用的图片内存对象 */
		List<String> urlList = CommonConstant.cacheImgUrlList
				.get(MemberFansActivity.class.getName());
		if (urlList != null && urlList.size() > 0) {
			for (int i = 0; i < urlList.size(); i++) {
				String url = MemberFansActivity.class.getName() + "-"
						+ urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * 启动线程
	 */
	private void startThread() {

		// The cache key is per member, e.g. member id 42 gives "fanslist42"; without a login the
		// key is plain "fanslist".
		if (ActivityUtil.isLogin(context)) {
			cache_name = "fanslist" + CommonConstant.MEMBER_INFO.getMemId();
		} else {
			cache_name = "fanslist";
		}
		// 检查有没有缓存文件
		PageBean pageBean = (PageBean) CacheObjectUtil.getInstance(context).readObject(
				cache_name);
		if (pageBean != null && pageBean.getList() != null) {
			// 先加载缓存信息，再在线程中更新页面
			if (memberList == null) {
				memberList = pageBean.getList();
			} else {
				memberList.clear();
				memberList.addAll(pageBean.getList());
			}

			// Marks that data is already on screen, so a later failed query does not replace it
			// with the error view.
			isCached = true;
			initView();

			if (ActivityUtil.checkNetWork(context)) {
				Thread queryFriendListThred = new Thread(
						new GetMemberFansRunnable());
				queryFriendListThred.start();
			} else {
				// Without network the cached list stays visible and only a toast reports the
				// failure.
				ToastUtil.showToast(context, getResources().getString(R.string.network_failure), 0);
			}
		} else {
			if (ActivityUtil.checkNetWork(context)) {
				// With no cache, the loading state stays until the handler replies; offline, the
				// no-network view's refresh runs startThread again.
				loadStateView.startLoad();
				Thread queryFriendListThred = new Thread(
						new GetMemberFansRunnable());
				queryFriendListThred.start();
			} else {
				loadStateView.showNoIntent();
				loadStateView.setOnNoIntentRefresh(reload_tv_click_listener);
			}

		}
	}

	/**
	 * 注册所有控件
	 */
	private void registerView() {
		// 标题
		titleText = (TextView) findViewById(R.id.title_tv);
		titleText.setText("我的粉丝");

		// 搜索EditText
		mClearEditText = (EditText) findViewById(R.id.activity_search_member_fans_edt);
		ivDeleteText = (ImageView) findViewById(R.id.activity_search_member_fans_delete_text);

		// 列表及侧边字母栏
		sortListView = (ListView) findViewById(R.id.activity_member_fans_list_view);
		sideBar = (SideBar) findViewById(R.id.activity_member_fans_sidrbar);
		dialog = (TextView) findViewById(R.id.activity_member_fans_dialog);
		sideBar.setTextView(dialog);

		// 语音输入
		voicell = (LinearLayout) findViewById(R.id.activity_search_member_fans_ll);

		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);

		// 加载状态
		loadStateView = (LoadStateView) findViewById(R.id.loadStateView);

		// 当列表为空时显示
		listNoneTv = (TextView) findViewById(R.id.activity_member_fans_list_none_tv);

	}

	/**
	 * 初始化语音输入
	 */
	private void initVoiceSearch() {
		// 初始化云服务
		mInitParams = "appid=YOUR_APP_ID";
		// 初始化识别对象
		iatDialog = new RecognizerDialog(MemberFansActivity.this,
				mInitParams);
		// 设置识别监听器
		iatDialog.setListener(this);
	}

	/**
	 * 绑定事件监听器
	 */
	private void bindListener() {
		// The back area in the title behaves like the system back key, returning the same result
		// code.
		title_left_ll.setOnClickListener(title_left_ll_listener);
		// 侧边字母栏触摸监听器
		sideBar.setOnTouchingLetterChangedListener(sideBar_listener);
		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(editWatcher);
		// 清空输入框
		ivDeleteText.setOnClickListener(deleteText_click_listener);
		// 语音输入
		voicell.setOnClickListener(voiceBtn_click_listener);
		// 跳转到好友资料ListView绑定监听器
		sortListView.setOnItemClickListener(listView_onitem_click_listener);
	}

	/** 刷新加载监听器 */
	private View.OnClickListener reload_tv_click_listener = new View.OnClickListener() {
		// Retry reruns the whole startup, re-reading the cache before querying again.
		public void onClick(View v) {
			startThread();
		}
	};

	private View.OnClickListener title_left_ll_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	/**
	 * 跳转到好友资料ListView绑定监听器
	 */
	private AdapterView.OnItemClickListener listView_onitem_click_listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			// The id the adapter reports for the tapped row is cast to int and used as the member
			// id of the profile to open.
			int memberId = (int) ((Adapter) adapterView.getAdapter())
					.getItemId(position);
			// 跳转到好友详细资料，不可编辑
			ActivityUtil.showMemberFriendDataActivity(context, memberId, null);
		}
	};

	/**
	 * 初始化页面
	 */
	private void initView() {
		// A fresh adapter over memberList is built on each call, both for the cached list and for
		// the fetched list.
		adapter = new SortAdapter(MemberFansActivity.this, memberList);
		sortListView.setAdapter(adapter);
	}

	/**
	 * 根据ListView里面的数据，计算出拼音集合
	 */
	@SuppressWarnings("unused")
	private void word2letter() {

		// For each member, the first letter of the pinyin of the nickname, or of the username when
		// the nickname is empty, is upper-cased; a result outside A–Z is stored as "#".
		for (int j = 0; j < memberList.size(); j++) {
			String name = "";
			if (!StringUtil.isNull(memberList.get(j).getNickName())) {
				name = memberList.get(j).getNickName();
			} else {
				name = memberList.get(j).getUserName();
			}
			// 获取拼音首字母并转成大写
			String sortString = characterParser.getSelling(name).substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				memberList.get(j).setSignFirst(sortString.toUpperCase());
			} else {
				memberList.get(j).setSignFirst("#");
			}
		}
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<Member> filterDateList = new ArrayList<Member>();
		// Filtering only runs once data exists; the empty view set here is shown when a filter
		// matches nobody.
		if (memberList != null && memberList.size() > 0) {
			sortListView.setEmptyView(listNoneTv);
			// An empty filter uses the full list instead of a filtered copy.
			if (TextUtils.isEmpty(filterStr)) {
				filterDateList = memberList;
			} else {
				filterDateList.clear();
				for (Member member : memberList) {
					String name = "";
					if (!StringUtil.isNull(member.getNickName())) {
						name = member.getNickName();
					} else {
						name = member.getUserName();
					}
					// A member matches when the name contains the filter text or the name's pinyin
					// starts with it; the check is case-sensitive, so typed Chinese matches by
					// substring and typed lowercase pinyin matches by prefix.
					if (name.indexOf(filterStr.toString()) != -1
							|| characterParser.getSelling(name).startsWith(
									filterStr.toString())) {
						filterDateList.add(member);
					}
				}
			}
			// 根据a-z进行排序
			Collections.sort(filterDateList, pinyinComparator);
			adapter.updateListView(filterDateList);
		}
	}

	/** 语音输入监听器 */
	private final View.OnClickListener voiceBtn_click_listener = new View.OnClickListener() {
		public void onClick(View paramAnonymousView) {
			// Shows the speech dialog; recognised text arrives in onResults.
			iatDialog.show();
		};
	};

	/** 根据输入框输入值的改变来过滤搜索 */
	private final TextWatcher editWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The clear icon is visible only while there is text; every change, including clearing
			// the box, refilters the list.
			if (s.length() == 0) {
				ivDeleteText.setVisibility(View.GONE);
			} else {
				ivDeleteText.setVisibility(View.VISIBLE);
			}
			// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
			filterData(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/** 清空输入框 */
	private final android.view.View.OnClickListener deleteText_click_listener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clearing the text fires onTextChanged with an empty string, which restores the full
			// sorted list.
			mClearEditText.setText("");
		}
	};

	/** 侧边字母栏触摸监听器 */
	private final SideBar.OnTouchingLetterChangedListener sideBar_listener = new SideBar.OnTouchingLetterChangedListener() {

		@Override
		public void onTouchingLetterChanged(String s) {
			// 该字母首次出现的位置
			if (memberList != null && memberList.size() > 0) {
				// The adapter gives the first row of the section for that letter; -1 means no
				// member is filed under it, and the list does not move.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		}
	};

	@Override
	public void onEnd(SpeechError arg0) {

	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		// The non-empty texts of one batch are processed by StringUtil.getResult and joined; a
		// non-empty result replaces the search text, which triggers the same filtering as typing.
		if (results != null) {
			StringBuilder ret = new StringBuilder();
			for (RecognizerResult result : results) {
				if (!StringUtil.isNull(result.text)) {
					String text = StringUtil.getResult(result.text);
					if (!StringUtil.isNull(text))
						ret.append(text);
				}
			}
			String text = ret.toString();
			if (!StringUtil.isNull(text))
				mClearEditText.setText(text);
		}

	}
}
