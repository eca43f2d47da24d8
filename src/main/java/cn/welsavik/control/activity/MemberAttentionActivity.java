/*
 * Shows the signed-in member's list of followed members and lets the user open a member's page or
 * unfollow one. loadView first shows any list cached under cache_name, then fetches a fresh list
 * on a background thread. sendAttentionDataHandler takes that list back to the UI thread, rebuilds
 * the adapter and rewrites the cache. Typed or spoken search text filters rows by display name or
 * pinyin prefix, and the SideBar jumps to letter sections. A long press stores the row's attention
 * id and full-list index in fields, which a confirm dialog (request code 51), unFollowThread and
 * unFollowHandler read and then clear in that order.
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
import cn.welsavik.service.MemberAttentionAddService;
import cn.welsavik.service.MemberAttentionQueryService;
import cn.welsavik.service.impl.MemberAttentionAddServiceImpl;
import cn.welsavik.service.impl.MemberAttentionQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.CacheObjectUtil;
import cn.welsavik.util.CharacterParser;
import cn.welsavik.util.ExitUtil;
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
import java.util.List;

/**
 * 这个activity实现两个主要功能 
 * 点击一条记录跳转到friend
 * 长按一条记录弹出一个对话框询问是否删除关注
 * 
 */
public class MemberAttentionActivity extends BaseActivity implements
		DialogListener.ISimpleDialogListener, RecognizerDialogListener {
	// 返回button
	private LinearLayout title_left_ll;
	// 全局上下文对象
	private Context context;
	// 主页面标题
	private TextView title_tv;
	// 搜索输入框
	private EditText attention_search_friend_edt;
	// 搜索输入框右面删除按钮
	private ImageView attention_deletetext_iv;
	// sidebar弹出显示的字母显示
	private TextView attention_text_dialog;
	// 字母筛选
	private SideBar attention_sidrbar;
	// 关注列表
	private ListView attention_listview;
	// 关注数据列表
	private List<Member> attentionMemberList = null;
	/**
	 * Attention id of the last long-pressed member. The long-click listener sets it,
	 * onPositiveButtonClicked reads it, and unFollowHandler resets it to null after every unfollow
	 * attempt, so a second confirm without a new long press starts nothing.
	 */
	private Integer longClicMentionId;
	/**
	 * Index in attentionMemberList, not in the filtered rows. If indexOf finds no equal member it
	 * is -1, which travels to unFollowHandler so that no row is removed.
	 */
	private Integer longClickPosition;
	// 关注adapter
	private SortAdapter attentionAdapter;
	// 汉字转拼音
	private CharacterParser characterParser;
	// 无关注时显示的tv
	private TextView listNoneTv;
	// 语音搜索
	private LinearLayout attention_search_friend_ll;
	// 语音识别对象
	private RecognizerDialog iatDialog;
	// 初始化参数
	private String mInitParams;
	//title_right_ll
	private LinearLayout title_right_ll;
	//title_right_btn
	private Button title_right_btn;
	// 加载关注人集合的service
	private MemberAttentionQueryService memberAttentionQueryService;
	//缓存名
	private String cache_name;
	//判断缓存
	private boolean isCached;
	/**
	 * Shows the loading, no-network, no-result and error states. Its refresh callbacks rerun
	 * loadView.
	 */
	private LoadStateView loadStateView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_attention);
		context = this;
		ExitUtil.getInstance().addActivity(this);
		characterParser = CharacterParser.getInstance();
		// registerView must run before bindListener and loadView, because both use the view fields
		// it assigns.
		registerView();
		initVoiceSearch();
		bindListener();
		loadView();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
	}

	@Override
	protected void onDestroy() {
		// Removes the in-memory images this activity recorded under its class name. Each key is
		// the class name, a hyphen, then the stored url.
		List<String> urlList = CommonConstant.cacheImgUrlList
				.get(MemberAttentionActivity.class.getName());
		if (urlList != null && urlList.size() > 0) {
			for (int i = 0; i < urlList.size(); i++) {
				String url = MemberAttentionActivity.class.getName() + "-"
						+ urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		ExitUtil.getInstance().deleteActivity(this);
		System.gc();
		super.onDestroy();
	}

	/**
	 * 加载view
	 */
	private void loadView() {
		// A signed-in member gets a cache key with the member id appended, so different accounts
		// keep separate lists. Otherwise the plain key is used.
		if(ActivityUtil.isLogin(context)){
			cache_name = "attentionlist"+CommonConstant.MEMBER_INFO.getMemId();
		}else{
			cache_name = "attentionlist";
		}
		PageBean tempPageBean = (PageBean) CacheObjectUtil
				.getInstance(context).readObject(cache_name);
		// With a cached list the rows are shown at once, and isCached stops a later failed fetch
		// from replacing them with the error view. An existing list object is refilled in place
		// rather than replaced.
		if(tempPageBean!=null&&tempPageBean.getList()!=null){
			if (attentionMemberList == null) {
				attentionMemberList = tempPageBean.getList();
			} else {
				attentionMemberList.clear();
				attentionMemberList.addAll(tempPageBean.getList());
			}
			isCached = true;
			initView();
			if(ActivityUtil.checkNetWork(context)){
				// 线程加载关注数据
				Thread queryFriendListThred = new Thread(
						new GetMemberAttentionRunnable(context));
				queryFriendListThred.start();
			}else{
				ToastUtil.showToast(context,
						getResources().getString(R.string.network_failure),Toast.LENGTH_SHORT);
			}
		}else{
			// With no cache, a spinner runs while the fetch is in progress. Without a network the
			// no-network view is shown, and its refresh button calls loadView again.
			if(ActivityUtil.checkNetWork(context)){
				loadStateView.startLoad();
				Thread queryFriendListThred = new Thread(
						new GetMemberAttentionRunnable(context));
				queryFriendListThred.start();
			}else{
				loadStateView.showNoIntent();
				loadStateView.setOnNoIntentRefresh(refresh_listener);
			}
		}
	}

	/**
	 * 注册view
	 */
	private void registerView() {
		// 页面标题
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("我的关注");
		//title_right_ll
		title_right_ll=(LinearLayout)findViewById(R.id.title_right_ll);
		title_right_ll.setVisibility(View.VISIBLE);
		//title_right_btn
		title_right_btn=(Button)findViewById(R.id.title_right);
		title_right_btn.setText("动态");
		// 搜索输入框
		attention_search_friend_edt = (EditText) findViewById(R.id.attention_search_friend_edt);
		// 语音搜索输入框
		attention_search_friend_ll = (LinearLayout) findViewById(R.id.attention_search_friend_ll);
		// 搜索输入框右面删除按钮
		attention_deletetext_iv = (ImageView) findViewById(R.id.attention_deletetext_iv);
		// 关注列表
		attention_listview = (ListView) findViewById(R.id.attention_listview);
		// sidebar弹出显示的字母显示
		attention_text_dialog = (TextView) findViewById(R.id.attention_text_dialog);
		// 字母筛选
		attention_sidrbar = (SideBar) findViewById(R.id.attention_sidrbar);
		// The sidebar shows the touched letter in this text view.
		attention_sidrbar.setTextView(attention_text_dialog);
		// back返回按钮
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		// 加载状态
		loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
		// 搜到无结果时提示字
		listNoneTv = (TextView) findViewById(R.id.attention_list_none_tv);
	}

	/**
	 * 绑定监听事件
	 */
	private void bindListener() {
		attention_sidrbar
				.setOnTouchingLetterChangedListener(attention_sidrbar_listener);
		attention_search_friend_edt
				.addTextChangedListener(attention_search_friend_edt_listener);
		attention_deletetext_iv
				.setOnClickListener(deleteText_click_listener);
		attention_search_friend_ll
				.setOnClickListener(attention_search_friend_ll_listener);
		title_right_ll.setOnClickListener(title_right_ll_listener);
		title_left_ll.setOnClickListener(title_left_ll_listener);
		attention_listview
				.setOnItemClickListener(listview_onitem_click_listener);
		attention_listview
				.setOnItemLongClickListener(listView_onitem_long_click_listener);
	}

	/**
	 * 加载完数据后初始化view数据
	 */
	private void initView() {
		// A new adapter is built over the shared list on every call, once after a cache read and
		// again after each successful fetch.
		attentionAdapter = new SortAdapter(context, attentionMemberList);
		attention_listview.setAdapter(attentionAdapter);
	}
	
	/**
	 * position must index the full list. The adapter is then given the whole list and the cache is
	 * rewritten, so the next launch starts without the removed member.
	 */
	private void updateView(int position){
		attentionMemberList.remove(position);
		attentionAdapter.updateListView(attentionMemberList);
		PageBean tempPageBean = new PageBean();
		tempPageBean.setList(attentionMemberList);
		CacheObjectUtil.getInstance(context).saveObject(
				tempPageBean, cache_name);
	}

	/**
	 * 初始化语音识别对话框
	 */
	private void initVoiceSearch() {
		// These parameters go to the recognizer. Registering this activity as listener routes
		// results to onResults and onEnd.
		mInitParams = "appid=YOUR_APP_ID";
		// 1.创建RecognizerDialog对象
		iatDialog = new RecognizerDialog(this, mInitParams);
		iatDialog.setListener(this);
	}

	/**
	 * 对字符串实现字母排序
	 */
	private void word2letter() {
		// Gives each member a section letter from the first pinyin character of its nickname, or
		// of its username when the nickname is empty. Pinyin "zhang" gives "Z"; a first character
		// such as "7" gives "#".
		for (int j = 0; j < attentionMemberList.size(); j++) {
			String name;
			if (!StringUtil.isNull(attentionMemberList.get(j).getNickName())) {
				name = attentionMemberList.get(j).getNickName();
			} else {
				name = attentionMemberList.get(j).getUserName();
			}
			String pinyin = characterParser.getSelling(name);
			String sortString = pinyin.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				attentionMemberList.get(j).setSignFirst(sortString.toUpperCase());
			} else {
				attentionMemberList.get(j).setSignFirst("#");
			}
		}
	}

	/**
	 * 根据输入框中的值来过滤数据并更新listview
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		// An empty filter shows the full list object itself. Otherwise a new list keeps members
		// whose display name contains the text or whose pinyin starts with it, so "li" matches a
		// name whose pinyin begins "li". Matching is case-sensitive. When the list is null or
		// empty the adapter is left alone.
		List<Member> filterDateList = new ArrayList<Member>();
		if (attentionMemberList != null && attentionMemberList.size() > 0) {
			// listNoneTv appears whenever the filtered adapter has no rows.
			attention_listview.setEmptyView(listNoneTv);
			if (TextUtils.isEmpty(filterStr)) {
				filterDateList = attentionMemberList;
			} else {
				filterDateList.clear();
				for (Member member : attentionMemberList) {
					String name;
					if (!StringUtil.isNull(member.getNickName())) {
						name = member.getNickName();
					} else {
						name = member.getUserName();
					}
					if (name.indexOf(filterStr.toString()) != -1
							|| characterParser.getSelling(name).startsWith(
									filterStr.toString())) {
						filterDateList.add(member);
					}
				}
			}
			attentionAdapter.updateListView(filterDateList);
		}
	}

	/**
	 * Created on the UI thread during construction, so handleMessage runs there. msg.obj is the
	 * raw query result, and when it is null the current list is kept.
	 */
	private Handler sendAttentionDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String result = bundle.getString("result");
			List<Member> rows = (List<Member>) msg.obj;
			if (attentionMemberList == null) {
				attentionMemberList = rows;
			} else if (rows != null) {
				attentionMemberList.clear();
				attentionMemberList.addAll(rows);
			}
			// "success" means a non-empty list, "error" an empty one, and any other value a failed
			// fetch with nothing cached.
			if (!StringUtil.isEmail(result)) {
				if ("success".equals(result)) {
					loadStateView.stopLoad();
					initView();
					PageBean tempPageBean = new PageBean();
					tempPageBean.setList(attentionMemberList);
					CacheObjectUtil.getInstance(context).saveObject(
							tempPageBean, cache_name);
				} else if ("error".equals(result)) {
					// An adapter built over a cached list is told that the list is now empty.
					if (attentionAdapter != null) {
						attentionAdapter.notifyDataSetChanged();
					}
					loadStateView.showNoResultTwo();
					loadStateView.setNoResultTwoText("您还没有关注其他人哦");
				} else if (!isCached){
					loadStateView.showError();
					loadStateView.setOnLoadErrorRlOnClick(refresh_listener);
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Shared by the no-network and error views; it retries the whole load, including the cache
	 * read.
	 */
	private View.OnClickListener refresh_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			loadView();
		}
	};

	/**
	 * 字母筛选事件
	 */
	private SideBar.OnTouchingLetterChangedListener attention_sidrbar_listener = new SideBar.OnTouchingLetterChangedListener() {
		@Override
		public void onTouchingLetterChanged(String s) {
			// The adapter exists only once a list has been loaded, hence the guard.
			// getPositionForSection returns -1 for a letter with no rows, and then the list does
			// not scroll.
			if (attentionMemberList != null && attentionMemberList.size() > 0) {
				int position = attentionAdapter
						.getPositionForSection(s.charAt(0));
				if (position != -1) {
					attention_listview.setSelection(position);
				}
			}
		}
	};

	/**
	 * 文本监听事件
	 */
	private TextWatcher attention_search_friend_edt_listener = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The clear icon is visible only while there is text. Filtering runs on every change,
			// including setText from the clear icon and from voice results.
			if (s.length() == 0) {
				attention_deletetext_iv.setVisibility(View.GONE);
			} else {
				attention_deletetext_iv.setVisibility(View.VISIBLE);
			}
			// 根据输入的值来过滤数据并用更新listview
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
	/**
	 * 清空输入框
	 */
	private android.view.View.OnClickListener deleteText_click_listener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Setting empty text fires onTextChanged, which puts the full list back.
			attention_search_friend_edt.setText("");
		}
	};

	private android.view.View.OnClickListener attention_search_friend_ll_listener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Recognized text comes back through onResults.
			iatDialog.show();
		}

	};
	
	/**
	 * 返回事件
	 */
	private android.view.View.OnClickListener title_left_ll_listener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	
	/**
	 * 跳到关注动态页
	 */
	private android.view.View.OnClickListener title_right_ll_listener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ActivityUtil.showAttentionMovingActivity(context);
		}
	};

	/**
	 * listview item_onclick时间 跳转到friend情报
	 */
	private AdapterView.OnItemClickListener listview_onitem_click_listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// parent's adapter is the one showing the current, possibly filtered, rows. Its item
			// id for the row is cast to int and passed as the member to open.
			ActivityUtil.showMemberFriendDataActivity(context, (int) ((Adapter) parent
					.getAdapter()).getItemId(position),null);
		}
	};

	/**
	 * listView_onitem_long_click_listener item_onclick时间
	 * 弹出一个对话框询问是否取消对这个用户的关注，并跟新界面
	 */
	private AdapterView.OnItemLongClickListener listView_onitem_long_click_listener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The member comes from the adapter, so the row may belong to a filtered list.
			Member member = (Member) ((Adapter) parent.getAdapter())
					.getItem(position);
			longClicMentionId = member.getAttentionId();
			// The row may come from a filtered list, so its index in the full list is kept.
			longClickPosition = attentionMemberList.indexOf(member);
			// DefaultLightTheme is applied to the activity before the dialog is built.
			setTheme(R.style.DefaultLightTheme);
			// Request code 51 links this dialog to onPositiveButtonClicked. Returning true
			// consumes the press, so the item click does not also fire.
			SimpleDialogFragment.createBuilder(context,
					getSupportFragmentManager()).setTitle("提示:")
					.setMessage("是否取消关注").setPositiveButtonText("确定")
					.setNegativeButtonText("取消").setRequestCode(51)
					.setTag("custom-tag").show();
			return true;
		}
	};

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		if (requestCode == 51) {
			// Both fields are null after a finished attempt or before any long press.
			if (longClicMentionId != null && longClickPosition != null) {
				Thread thread = new Thread(
						new unFollowThread(longClicMentionId, longClickPosition));
				thread.start();
			}
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {

	}

	/**
	 * Runs the cancel-attention call off the UI thread and reports to unFollowHandler. The
	 * position goes into the bundle only on success.
	 */
	private class unFollowThread implements Runnable {

		private Integer attentionId;
		private Integer position;

		/**
		 * 
		 * @param attentionId
		 *            要取消关注用户的Id position 要从集合中删除这个用户的位置
		 */
		public unFollowThread(Integer attentionId, Integer position) {
			super();
			this.attentionId = attentionId;
			this.position = position;
		}

		@Override
		public void run() {
			MemberAttentionAddService memberAttentionAddService = new MemberAttentionAddServiceImpl();
			Member member = memberAttentionAddService.memberCancelAttention(
					context, attentionId);
			Bundle bundle = new Bundle();
			Message msg = new Message();
			// Success requires a returned member that is no longer followed and has a non-null
			// relationship. A null member, for example, reports "error".
			if (member != null && !member.isAttention()
					&& member.getRelationShip() != null) {
				bundle.putInt("position", position);
				bundle.putString("result", "success");
			} else {
				bundle.putString("result", "error");
			}
			msg.setData(bundle);
			unFollowHandler.sendMessage(msg);
		}
	}

	// 取消关注后根据返回的成功失败进行相应处理
	private Handler unFollowHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String result = bundle.getString("result");
			// An error bundle carries no position, so the default -1 is read and no row is
			// removed.
			Integer position = bundle.getInt("position", -1);
			if(!StringUtil.isNull(result)&&"success".equals(result)){
				ToastUtil.showToast(context,"取消关注成功",Toast.LENGTH_SHORT);
				if(position!=-1){
					updateView(position);
				}
			}else{
				ToastUtil.showToast(context,"取消关注失败",Toast.LENGTH_SHORT);
			}
			// Cleared after either outcome, so a stale dialog confirmation cannot unfollow again.
			longClickPosition=null;
			longClicMentionId=null;
			super.handleMessage(msg);
		}
	};

	@Override
	public void onResults(ArrayList<RecognizerResult> result, boolean isLast) {
		// Each callback joins the non-empty texts from StringUtil.getResult and replaces the
		// search text with them when the joined text is not empty, which triggers filtering.
		if (result != null) {
			StringBuilder sb = new StringBuilder();
			for (RecognizerResult rs : result) {
				if (!StringUtil.isNull(rs.text)) {
					String text = StringUtil.getResult(rs.text);
					if (!StringUtil.isNull(text)) {
						sb.append(text);
					}
				}
			}
			String finalResult = String.valueOf(sb);
			if (!StringUtil.isNull(finalResult)) {
				attention_search_friend_edt.setText(finalResult);
			}
		}
	}

	@Override
	public void onEnd(SpeechError arg0) {

	}

	/**
	 * Fetches the followed members of CommonConstant.MEMBER_INFO's id and posts the outcome to
	 * sendAttentionDataHandler.
	 */
	private class GetMemberAttentionRunnable implements Runnable {
		private Context context;

		/**
		 * 加载关在人的线程构造卡
		 * 
		 * @param context
		 */
		public GetMemberAttentionRunnable(Context context) {
			this.context = context;
		}

		@Override
		public void run() {
			memberAttentionQueryService = new MemberAttentionQueryServiceImpl();
			List<Member> tempAttentionMembers = memberAttentionQueryService
					.queryMemberAttention(context,
							CommonConstant.MEMBER_INFO.getMemId());
			// This runs off the UI thread, so the handler writes the list the adapter shows. A
			// null query result leaves any existing list untouched. If a cached list exists, a
			// failed query still reports "success" with the old data.
			List<Member> rows = tempAttentionMembers != null ? tempAttentionMembers : attentionMemberList;
			Bundle data = new Bundle();
			if (rows != null) {
				if (rows.size() > 0) {
					data.putString("result", "success");
				} else {
					data.putString("result", "error");
				}
			} else {
				data.putString("result", "timeOut");
			}
			Message msg = new Message();
			// The raw result rather than rows is sent, so a null result makes the handler keep its
			// current list.
			msg.obj = tempAttentionMembers;
			msg.setData(data);
			sendAttentionDataHandler.sendMessage(msg);
		}
	}
}
