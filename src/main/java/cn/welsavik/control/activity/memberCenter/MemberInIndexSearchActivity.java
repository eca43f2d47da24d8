/*
 * Searches the friend and neighbor lists handed over by the member screen and shows the matches,
 * updating on every edit of the search box. Text can be typed, or it can come from a speech
 * recognizer dialog whose results are written into the box; that edit triggers the same search.
 * Results go into two result lists that are passed to one PmSearchAdapter, created on the first
 * search and updated after that. Tapping a result opens a member profile or a chat, depending on
 * the result's type.
 */
package cn.welsavik.control.activity.memberCenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.control.activity.MemberChatActivity;
import cn.welsavik.control.adapter.PmSearchAdapter;
import cn.welsavik.pojo.Member;
import cn.welsavik.pojo.PrivateLetter;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.zan_society.R;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

import java.util.ArrayList;
import java.util.List;

public class MemberInIndexSearchActivity extends BaseActivity implements RecognizerDialogListener{
	private Context context;
	
	private View title_left;
	private View contentRl;
	//从intent获取的数据
	private List<Member> friendList = null;
	private List<Member> neighborsList = null;
	
	//根据关键字找出的结果
	private List<Member> resultFriendList = new ArrayList<Member>();
	private List<Member> resultNeighborsList = new ArrayList<Member>();
	
	private TextView noResultTv;
	private EditText searchEdt;
	//听写UI
	private RecognizerDialog iatDialog;
	private ImageView voiceIv;
	private ListView searchListView;
 
	//init voice search params
	private String mInitParams;
	
	private PmSearchAdapter searchAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitUtil.getInstance().addActivity(this);
		context = this;
		// bindListener runs last, after the views are looked up and the lists are read from the
		// intent, so no text change can search before the data is in place.
		setContentView(R.layout.activity_search_pm);
		registerView();
		initVoiceSearch();
		getIntentValue();
		bindListener();
	}
	
	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);
		//释放图片内存
		List<String> urlList = CommonConstant.cacheImgUrlList.get(MemberInIndexSearchActivity.class.getName());
		if(urlList != null && urlList.size() > 0){
			for(int i = 0; i < urlList.size(); i++){
				String url = MemberInIndexSearchActivity.class.getName() + "-" + urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		//内存回收
		System.gc();
		super.onDestroy();
	}

	/**
	 * 获取intent返回的值
	 */
	private void getIntentValue(){
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if(bundle != null){
			// The lists come back as null when the sender had no fragment list to pass; the search
			// loops check for that.
			friendList = (List<Member>) bundle.getSerializable("friendList");
			neighborsList = (List<Member>) bundle.getSerializable("neighborsList");
		}
	}
	
	/*
	 * 注册一些界面
	 */
	private void registerView(){
		title_left = findViewById(R.id.title_left_ll);
		contentRl = findViewById(R.id.activity_search_listview_pm_rl);
		noResultTv = (TextView) findViewById(R.id.activity_search_pm_no_result_tv);
		searchEdt = (EditText) findViewById(R.id.activity_search_pm_edt);
		voiceIv = (ImageView) findViewById(R.id.activity_search_pm_voice);
		searchListView = (ListView) findViewById(R.id.activity_search_pm_listview);
	}
	
	/*
	 * 注册监听器
	 */
	private void bindListener(){
		title_left.setOnClickListener(title_left_click_listener);
		contentRl.setOnClickListener(allRl_click_listener);
		noResultTv.setOnClickListener(hiddenkeyboard_click_listener);
		searchEdt.addTextChangedListener(search_textWatcher);
		voiceIv.setOnClickListener(voiceIv_click_listener);
		searchListView.setOnItemClickListener(searchlistview_item_click_listener);
	}

	/*
	 * 初始化语音搜索
	 */
	private void initVoiceSearch(){
		//init facade
		this.mInitParams = "appid=YOUR_IFLYTEK_APP_ID"; 
		// The dialog reports back through this activity's onResults and onEnd.
		this.iatDialog = new RecognizerDialog(this, mInitParams);
		this.iatDialog.setListener(this);
	}
	
	/**
	 * 隐藏软件盘
	 * @return
	 */
	private boolean hiddenKeyboard(){
		InputMethodManager imm = (InputMethodManager)  getSystemService(Context.INPUT_METHOD_SERVICE);
		// Returns true only when a keyboard was actually hidden, which the content-area listener
		// uses to decide between closing the keyboard and leaving.
		return imm.hideSoftInputFromWindow(searchEdt.getWindowToken(), 0);
	}
	
	/*
	 * 跳转至聊天界面
	 */
	private void showMemberChatActivity(int position, PrivateLetter pm){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Position -1 is what the search result path passes, as no list position applies here.
		bundle.putSerializable("PrivateLetter", pm);
		bundle.putInt("position", position);
		intent.setClass(context, MemberChatActivity.class);
		intent.putExtra("bundle", bundle);
		startActivity(intent);
	}
	
	/*
	 *函数名称:searchContentInList 
	 *函数功能:根据关键字，搜索列表中符合的list 
	 *参数列表:keyWorld-关键字
	 *返回值	:无返回值
	 */
	private void searchContentInList(String keyWorld){
		//首先清空结果列表
		clearResultList();
		// Matching is a case-sensitive substring test on nickname or signature; "an" matches the
		// nickname "Jane" but not "ANN". An empty keyword leaves both result lists empty.
		if(!TextUtils.isEmpty(keyWorld)){
			//循环上面list，找出keyWorld中包含的字符串
			for(int i = 0; friendList != null && i < friendList.size(); i++){
				Member memeber = friendList.get(i);
				if(memeber.getNickName().contains(keyWorld) || memeber.getSignature().contains(keyWorld)){
					resultFriendList.add(memeber);
				}
			}
			for(int i = 0; neighborsList != null && i < neighborsList.size(); i++){
				Member member = neighborsList.get(i);
				if(member.getNickName().contains(keyWorld) || member.getSignature().contains(keyWorld)){
					resultNeighborsList.add(member);
				}
			}
		}
	
		//update list view 
		initListView(keyWorld);
	}
	
	/*
	 * 清空结果数据
	 */
	private void clearResultList(){
		// The same two list objects are cleared and refilled on every search and handed to the
		// adapter each time.
		if(resultFriendList != null && resultFriendList .size() > 0){
			resultFriendList .clear();
		}
		if(resultNeighborsList != null && resultNeighborsList .size() > 0){
			resultNeighborsList .clear();
		}
	}
	
	/*
	 *函数名称:initListView 
	 *函数功能:根据key值 显示搜索结果列表 
	 *参数列表:keyWorld-关键字
	 *返回值	:无返回值
	 */
	private void initListView(String keyWorld){
		//设置或更新adapter
		serOrUpdateAdapter(keyWorld);
		// The "init" tag marks that the adapter and empty view are attached, so this setup runs
		// only on the first search; before that the list is not shown.
		if(searchListView.getTag() == null){
			searchListView.setVisibility(View.VISIBLE);
			searchListView.setAdapter(searchAdapter);
			searchListView.setEmptyView(noResultTv);
			searchListView.setTag("init");
		}
	}
	
	/*
	 *函数名称: serOrUpdateAdapter
	 *函数功能: 判断adapter是否存在，存在就更新list，不存在就创建adapter
	 *参数列表: keyWorld-关键字
	 *返回值	：无
	 */
	private void serOrUpdateAdapter(String keyWorld){
		//设置或更新adapter
		if(searchAdapter == null){
			// The trailing argument is passed as null both here and in updateAdapter.
			searchAdapter = new PmSearchAdapter(context, keyWorld, resultFriendList, resultNeighborsList, null);
		}else{
			searchAdapter.updateAdapter(keyWorld, resultFriendList, resultNeighborsList, null);
		}
	}
	
	//================================监听器===============================
	/*
	 *函数名称: title_left_click_listener
	 *函数功能: 事件处理
	 */
	private View.OnClickListener title_left_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	
	/*
	 *函数名称: allRl_click_listener
	 *函数功能: 事件处理
	 */
	private View.OnClickListener allRl_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//隐藏软件盘
			boolean isKeybordShowing = hiddenKeyboard();
			// The first tap on the content area only closes an open keyboard; a tap while no
			// keyboard is shown goes back.
			if(!isKeybordShowing){
				onBackPressed();
			}
		}
	};
	
	/*
	 *函数名称: hiddenkeyboard_click_listener
	 *函数功能: 隐藏软件盘事件处理
	 */
	private View.OnClickListener hiddenkeyboard_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hiddenKeyboard();
		}
	};
	
	
	//搜索内容列表事件处理
	private AdapterView.OnItemClickListener searchlistview_item_click_listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			Adapter adapter = adapterView.getAdapter();
			
			PmSearchAdapter.Search  search = (PmSearchAdapter.Search) adapter.getItem(position);
			if(search != null){
				//members。from 0---friend   1---neighbors  2----privateLetter
				if(search.getSearchType() == 0){
					ActivityUtil.showMemberFriendDataActivity(context, search.getId(), CommonConstant.FRIEND_DATA_AC_FROM_FRIENDLIST);
				}else if(search.getSearchType() == 1){
					ActivityUtil.showMemberFriendDataActivity(context, search.getId(), null);
				}else if(search.getSearchType() == 2){
					PrivateLetter pLetter = new PrivateLetter();
					pLetter.setSenderId(search.getId());
					pLetter.setSenderNickName(search.getNickName());
					pLetter.setSenderPhoto(search.getPhoto());
					// The letter is built from the result's id, nickname and photo, with an unread
					// count of 1.
					pLetter.setUnReadCount(1);
					
					showMemberChatActivity(-1, pLetter);
				}
			}
		}
	};
	/*
	 *函数名称: search_textWatcher
	 *函数功能: 输入内容变化时搜索列表
	 */
	private TextWatcher search_textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Input is trimmed, so "  ab " searches for "ab" and input made only of spaces acts as
			// an empty search.
			searchContentInList(s.toString().trim());
		}
	};

	/*
	 *函数名称: voiceIv_click_listener
	 *函数功能: 语音搜索事件监听
	 */
	private View.OnClickListener voiceIv_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The same dialog built in initVoiceSearch is shown again on each tap.
			iatDialog.show();
		}
	};
	
	//PM语音在线
	@Override
	public void onEnd(SpeechError error) {
	}

	//语音在线返回参数
	@Override
	public void onResults(ArrayList<RecognizerResult> recognizerResults, boolean isLast) {
		// Each text piece is parsed with StringUtil.getResult, and the non-empty parts are joined
		// in order.
		if(recognizerResults == null){
			return;
		}
		StringBuilder sb = new StringBuilder();
		for(RecognizerResult rr:recognizerResults){
			if(!StringUtil.isNull(rr.text)){
				String result = StringUtil.getResult(rr.text);
				if(!StringUtil.isNull(result)){
					sb.append(result);
				}
			}
		}
		String dst = sb.toString();
		if(!StringUtil.isNull(dst)){
			// Setting the text fires the TextWatcher, which runs the search. Each callback with
			// non-empty text replaces the whole box, and isLast is not checked.
			searchEdt.setText(dst);
			//设置光标数
			searchEdt.setSelection(dst.length());
		}
	}
}
