/*
 * Lets the user pick friends to invite to the post whose id arrives as the "postsId" intent extra.
 * A background thread loads the friends through MemberFriendsQueryService and posts the outcome to
 * a main-thread Handler, which fills the top list. Tapping rows copies the same Member objects
 * into resultList, shown in the bottom list. Two InviteAdapter instances, told apart by a tag
 * string, read and change these shared lists. Each Member's balancesNum string serves as the
 * selection flag, with "check" for selected and "" for not selected. Confirming sends the
 * digit-only member ids to the service on a second thread and closes the page on success.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.Member;
import cn.welsavik.service.MemberFriendsQueryService;
import cn.welsavik.service.impl.MemberFriendsQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.util.ViewTool;
import cn.welsavik.zan_society.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 成员邀请好友页面
 *
 */
public class MemberFriendInviteActivity extends BaseActivity {

	/**
	 * Holds the activity itself, used to build the service, the adapters and the toasts.
	 */
	private Context context;

	// 好友搜索相关服务类
	private MemberFriendsQueryService friendsQueryService;

	// 标题栏
	private LinearLayout title_left_ll;
	private LinearLayout title_right_ll;

	private Button title_left_btn;
	private Button title_right_btn;
	private TextView title_tv;

	private Button addAllBtn;
	private Button clearAllBtn;
	private ListView friendListView;
	private ListView resultListView;

	private View top_View;
	private View bottom_View;

	private TextView emptyFriend;
	private TextView emptyResult;
	
	private LoadStateView loadStateView;
	
	/**
	 * Filled from the worker thread by queryFriendListThread; it is null until the first query
	 * returns.
	 */
	private List<Member> friendList;
	/**
	 * Holds references to the same Member objects as friendList, so the balancesNum flag can be
	 * changed through either list; it stays null until the first selection.
	 */
	private List<Member> resultList;

	private InviteAdapter friendInviteAdapter;
	private InviteAdapter resultInviteAdapter;
	private int postsId;
	/**
	 * These tags switch InviteAdapter between checkable friend rows and removable selected rows.
	 */
	private final static String FRIENDTAG = "friendList";
	private final static String RESULTTAG = "resultList";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_invite);
		ExitUtil.getInstance().addActivity(this);
		context = this;
		registerView();
		bingListener();
		initTitle();
		
		// Becomes -1 when the extra is missing; startInviteFriendThread checks for -1 before
		// sending anything.
		this.postsId = this.getIntent().getIntExtra("postsId", -1);
		startqueryFriendThread();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);
		// Cached image keys are the class name, a "-" and the url, so the url "a.png" gives
		// "cn.welsavik.control.activity.MemberFriendInviteActivity-a.png".
		List<String> urlList = CommonConstant.cacheImgUrlList.get(MemberFriendInviteActivity.class.getName());
	    if(urlList!=null&&urlList.size()>0){
	    	for(int i=0 ;i<urlList.size();i++){
	    		String key = MemberFriendInviteActivity.class.getName()+"-"+urlList.get(i);
	    		CommonConstant.downloadImage.deleteImageMemoryCache(key);
	    	}
	    }
	    System.gc();
		super.onDestroy();
	}
	
	/**
	 * 线程-获取好友列表
	 */
	private class queryFriendListThread implements Runnable {
		/**
		 * Maps the query outcome to one of three result strings: a non-empty list gives "success",
		 * an empty list gives "error", and null gives "time_out", which queryFriendHandle reads.
		 */
		public void run() {
			if (friendsQueryService == null) {
				// The service is created lazily on whichever worker runs first and then shared by
				// both thread types.
				friendsQueryService = new MemberFriendsQueryServiceImpl(context);
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			friendList = friendsQueryService.queryFriendList();
			if (friendList != null && friendList.size() > 0) {
				bundle.putString("result", "success");
			}  else if(friendList != null && friendList.size() == 0){
				bundle.putString("result", "error");
			} else {
				bundle.putString("result", "time_out");
			}
			message.setData(bundle);
			queryFriendHandle.sendMessage(message);
		}
	}
	
	/**
	 * 线程-邀请好友
	 */
	private class inviteFriendThread implements Runnable {
		/**
		 * The int postsId field of the activity is autoboxed into this Integer when the
		 * constructor is called.
		 */
		private Integer postsId;
		private  String[] friendIds;
		public inviteFriendThread( String[] friendIds,Integer postsId) {
			this.friendIds = friendIds;
			this.postsId = postsId;
		}

		public void run() {
			if (friendsQueryService == null) {
				friendsQueryService = new MemberFriendsQueryServiceImpl(context);
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			// A true return is reported as "success" and false as "error"; inviteFriendHandle
			// reads the result.
			boolean flag = friendsQueryService.inviteFriendSocietyCrad(friendIds,postsId);
			if (flag) {
				bundle.putString("result", "success");
			}  else {
				bundle.putString("result", "error");
			} 
			message.setData(bundle);
			inviteFriendHandle.sendMessage(message);
		}
	}

	/**
	 * Without a network, this shows the no-network state, and that state's refresh listener calls
	 * this method again to retry.
	 */
	private void startqueryFriendThread() {
		// 检查网络状态，没有网络提示连接网络
		if (ActivityUtil.checkNetWork(context)) {
			loadStateView.startLoad();
			Thread queryFriendListThred = new Thread(new queryFriendListThread());
			queryFriendListThred.start();
		} else {
			loadStateView.showNoIntent();
			loadStateView.setOnNoIntentRefresh(reload_tv_click_listener);
		}
	}
	
	/**
	 * Receives the member id strings built by title_right_ll_listener.
	 */
	private void startInviteFriendThread( String[] bindFolderIds) {
		// 检查网络状态，没有网络提示连接网络
		if (ActivityUtil.checkNetWork(context)) {
			loadStateView.startLoad();
			if(postsId != -1){
				Thread thread = new Thread(new inviteFriendThread(bindFolderIds,postsId));
				thread.start();
			}else{
				ToastUtil.showToast(context, "异常错误", Toast.LENGTH_SHORT);
			}
		} else {
			ToastUtil.showToast(context, "网络连接错误", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Must run before bingListener and initTitle, because both use the views found here.
	 */
	private void registerView() {
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_right_ll = (LinearLayout) findViewById(R.id.title_right_ll);
		title_left_btn = (Button) findViewById(R.id.title_left);
		title_right_btn = (Button) findViewById(R.id.title_right);
		title_tv = (TextView) findViewById(R.id.title_tv);

		addAllBtn = (Button) findViewById(R.id.activity_member_friend_invite_top_all_btn);
		clearAllBtn = (Button) findViewById(R.id.activity_member_friend_invite_bottom_all_btn);
		friendListView = (ListView) findViewById(R.id.activity_member_friend_invite_top_listview);
		resultListView = (ListView) findViewById(R.id.activity_member_friend_invite_bottom_listview);
		top_View = (View)findViewById(R.id.activity_member_friend_invite_top_view);
		bottom_View = (View)findViewById(R.id.activity_member_friend_invite_bottom_view);
		emptyFriend = (TextView) findViewById(R.id.activity_member_friend_invite_top_listview_empty);
		emptyResult = (TextView) findViewById(R.id.activity_member_friend_invite_bottom_listview_empty);
		
		loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
	}

	private void bingListener() {
		title_left_ll.setOnClickListener(title_left_ll_listener);
		title_right_ll.setOnClickListener(title_right_ll_listener);
		
		// Both buttons get the same selector, built from the normal and pressed colours.
		addAllBtn.setBackgroundDrawable(ViewTool.newSelector(context,
				R.color.activity_member_friend_invite_btn_normal,
				R.color.activity_member_friend_invite_btn_press,
				R.color.activity_member_friend_invite_btn_press,
				R.color.activity_member_friend_invite_btn_normal));
		clearAllBtn.setBackgroundDrawable(ViewTool.newSelector(context,
				R.color.activity_member_friend_invite_btn_normal,
				R.color.activity_member_friend_invite_btn_press,
				R.color.activity_member_friend_invite_btn_press,
				R.color.activity_member_friend_invite_btn_normal));
		addAllBtn.setOnClickListener(addAll_click_listener);
		clearAllBtn.setOnClickListener(clearAll_click_listener);
	}

	private void initTitle() {
		title_left_btn.setBackgroundResource(R.drawable.title_back);
		title_right_ll.setVisibility(View.VISIBLE);
		title_right_btn.setText("确定");
		title_tv.setText("邀请好友");
	}

	private OnClickListener title_right_ll_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only ids whose string form is all digits are sent, so memId 1024 becomes "1024". If
			// no id passes, no invite starts and no toast appears.
			if (resultList != null && resultList.size() > 0) {
				List<String> arrayList = new ArrayList<String>();
				for (int i = 0; i < resultList.size(); i++) {
					if(TextUtils.isDigitsOnly(String.valueOf(resultList.get(i).getMemId())))	{
						arrayList.add(String.valueOf(resultList.get(i).getMemId()));
					} 					
				}
				int length = arrayList.size();
				if(length >0){
					String[] array =arrayList.toArray(new String[length]);
					startInviteFriendThread(array);
				}
			} else {
				ToastUtil.showToast(context, "您还没有选择好友", Toast.LENGTH_SHORT);
			}
		}
	};
	
	private OnClickListener reload_tv_click_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			startqueryFriendThread();
		}
	};
	
	/**
	 * Replaces the selection with every friend, in friend order, then flags each friend "check" so
	 * every top row draws as checked.
	 */
	private OnClickListener addAll_click_listener =  new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(friendList !=null && friendList.size() > 0){
				if(resultList ==null){
					resultList = new ArrayList<Member>();
				}else{
					// The existing list is cleared rather than replaced because
					// resultInviteAdapter keeps the list reference it was built with.
					resultList.clear();
				}
				resultList.addAll(friendList);
				updateResultListViewAdapter();
				for (int i = 0 ;i < friendList.size() ;i++){
					friendList.get(i).setBalancesNum("check");
				}
				initFriendListView();
			}			
		}
	};
	
	private OnClickListener clearAll_click_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// friendList is used below without a null check; it is non-null whenever resultList
			// has entries, because entries only come from friendList.
			if(resultList !=null && resultList.size() > 0){
				resultList.clear();
				updateResultListViewAdapter();
				for (int i = 0 ;i < friendList.size() ;i++){
					friendList.get(i).setBalancesNum("");
				}
				initFriendListView();
			}			
		}
	};

	private OnClickListener title_left_ll_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			MemberFriendInviteActivity.this.onBackPressed();
		}
	};

	/**
	 * The first call clears every flag before it builds the adapter, so the selection starts
	 * empty. Later calls only refresh the adapter. top_View is visible only while there are
	 * friends.
	 */
	private void initFriendListView() {
		if (friendInviteAdapter == null) {
			for (int i = 0; i < friendList.size(); i++) {
				friendList.get(i).setBalancesNum("");
			}
			friendInviteAdapter = new InviteAdapter(context, friendList,FRIENDTAG);
			friendListView.setAdapter(friendInviteAdapter);
		} else {
			friendInviteAdapter.notifyDataSetChanged();
		}
		if(friendInviteAdapter.getCount()>0){
			top_View.setVisibility(View.VISIBLE);
		}else{
			top_View.setVisibility(View.GONE);
		}
		friendListView.setEmptyView(emptyFriend);	
	}

	/**
	 * The adapter is built once around the current resultList, so later changes must happen in
	 * place on that list to show up.
	 */
	private void updateResultListViewAdapter() {
		if(resultInviteAdapter == null){
			resultInviteAdapter = new InviteAdapter(context, resultList,RESULTTAG);
			resultListView.setAdapter(resultInviteAdapter);
		} else{
			resultInviteAdapter.notifyDataSetChanged();
		}
		if(resultInviteAdapter.getCount()>0){
			bottom_View.setVisibility(View.VISIBLE);
		}else{
			bottom_View.setVisibility(View.GONE);
		}
		resultListView.setEmptyView(emptyResult);		
	}

	/**
	 * The Handler is created as a field on the main thread, so handleMessage runs on the UI thread
	 * and can touch views that the worker thread must not.
	 */
	private final Handler queryFriendHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			if (!StringUtil.isNull(result)) {
				if ("success".equals(result)) {
					loadStateView.stopLoad();
					initFriendListView();
				} else if ("error".equals(result)) {
					loadStateView.stopLoad();
					ToastUtil.showToast(context, "您没有添加好友哦",Toast.LENGTH_SHORT);
				} else if ("time_out".equals(result)) {
					// A "time_out" result shows the error state, which retries through the same
					// reload listener used for the no-network case.
					loadStateView.showError();
					loadStateView.setOnLoadErrorRlOnClick(reload_tv_click_listener);
				} 
			} 
		}
	};
	
	private final Handler inviteFriendHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Loading stops for every outcome. Only "success" closes the page; any other or
			// missing result only shows the failure toast.
			loadStateView.stopLoad();
			String result = msg.getData().getString("result");
			if (!StringUtil.isNull(result)) {
				if ("success".equals(result)) {
					ToastUtil.showToast(context, "邀请成功",Toast.LENGTH_SHORT);
					finish();
				} else {
					ToastUtil.showToast(context, "邀请失败",Toast.LENGTH_SHORT);
				} 
			} else {
				ToastUtil.showToast(context, "邀请失败",Toast.LENGTH_SHORT);
			}
		}
	};

	/**
	 * One adapter class serves both lists, and typeName decides the row behaviour. Friend rows
	 * toggle the selection, while result rows offer a delete icon.
	 */
	class InviteAdapter extends BaseAdapter {

		private String typeName;
		private LayoutInflater layoutInflater;
		private List<Member> mFriendList;

		public InviteAdapter(Context context, List<Member> friendList,String typeName) {
			this.typeName =typeName;
			this.mFriendList = friendList;
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mFriendList != null ? mFriendList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mFriendList != null ? mFriendList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Uses the member id as the row id, or the position when there is no list.
			return mFriendList != null ? mFriendList.get(position).getMemId(): position;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			// A fresh holder is replaced by the tagged one when a row view is recycled.
			ViewHolder viewHolder = new ViewHolder();
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.adapter_member_invite, null);
				viewHolder.checkBoxIv = (ImageView) convertView.findViewById(R.id.adapter_invite_cb);
				viewHolder.nameTv = (TextView) convertView.findViewById(R.id.adapter_invite_name);
				viewHolder.sexIv = (ImageView) convertView.findViewById(R.id.adapter_invite_sex);
				viewHolder.delIv = (ImageView) convertView.findViewById(R.id.adapter_invite_del);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Listeners are set again on every bind, because the recycled view may have carried
			// the other mode's listener or an older position.
			if(typeName.equals(FRIENDTAG)){
				viewHolder.checkBoxIv.setVisibility(View.VISIBLE);
				viewHolder.delIv.setVisibility(View.GONE);
				viewHolder.delIv.setOnClickListener(null);
				// Any non-empty balancesNum counts as selected, and "check" is the only non-empty
				// value set here.
				if (!mFriendList.get(position).getBalancesNum().equals("")) {
					viewHolder.checkBoxIv.setBackgroundResource(R.drawable.invite_check);
				} else {
					viewHolder.checkBoxIv.setBackgroundResource(R.drawable.invite_uncheck);
				}
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// An unselected friend is appended to resultList and flagged. A selected
						// one is unflagged and removed from resultList by matching memId.
						if (mFriendList.get(position).getBalancesNum().equals("")){
							if(resultList  == null ){
								resultList = new ArrayList<Member>();
							}
							resultList.add(mFriendList.get(position));
							updateResultListViewAdapter();
							friendList.get(position).setBalancesNum("check");
							initFriendListView();
						}else{
							if (resultList == null || resultList.size() <= 0) {
								return;
							} else {
								int result = -1;
								// Keeps the last index whose memId equals the tapped friend's id;
								// if id 7 sits at index 2, the result is 2. No match leaves -1,
								// and nothing changes.
								for (int i = 0; i < resultList.size();i++){
									if (resultList.get(i).getMemId().equals(mFriendList.get(position).getMemId())) {
										result = i;
									}
								}
								if (result != -1) {
									friendList.get(position).setBalancesNum("");
									initFriendListView();
									resultList.remove(result);
									updateResultListViewAdapter();
								}
							}
						}	
					}
				});				
			} else if(typeName.equals(RESULTTAG)){
				viewHolder.checkBoxIv.setVisibility(View.GONE);
				viewHolder.delIv.setVisibility(View.VISIBLE);
				viewHolder.delIv.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int result = -1;
						// position indexes resultList, so the matching friend is found by memId to
						// clear its check mark in the top list.
						for (int j = 0; j < friendList.size();j++){
							if (friendList.get(j).getMemId().
									equals(resultList.get(position).getMemId())) {
								result = j;
							}
						}
						if (result != -1) {
							friendList.get(result).setBalancesNum("");
							initFriendListView();
						}
						// Removal comes after the lookup, because the lookup reads
						// resultList.get(position).
						resultList.remove(position);
						updateResultListViewAdapter();						
					}
				});
				convertView.setOnClickListener(null);				
			}
			
			// Shows nickName unless StringUtil.isNull reports it empty, and falls back to userName
			// in that case.
			if(!StringUtil.isNull(mFriendList.get(position).getNickName())){
				viewHolder.nameTv.setText(mFriendList.get(position).getNickName());
			} else {
				viewHolder.nameTv.setText(mFriendList.get(position).getUserName());
			}
			// "boy" and "girl" choose an icon. Any other value, or none, clears the background so
			// a recycled row does not keep the previous member's icon.
			String sexStr = mFriendList.get(position).getSex();
			if(!StringUtil.isNull(sexStr)){
			if(sexStr.equals("boy")){
				viewHolder.sexIv.setBackgroundResource(R.drawable.comment_boy);
			} else if(sexStr.equals("girl")){
				viewHolder.sexIv.setBackgroundResource(R.drawable.comment_girl);
			} else {
				viewHolder.sexIv.setBackgroundDrawable(null);
			}
			} else {
				viewHolder.sexIv.setBackgroundDrawable(null);
			}
			return convertView;
		}
		
		@SuppressWarnings("unused")
		private class ViewHolder {
			private ImageView checkBoxIv;
			private TextView  nameTv;
			private ImageView  sexIv;
			private ImageView  delIv;		
		}
	}
}
