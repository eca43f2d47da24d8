/*
 * Shows a member's friend list in a ListView with a letter side bar, first from an on-device cache
 * and then refreshed through MemberFriendsQueryService on a background thread. The public entry is
 * startThreadAndChoose. It calls chooseIsLogin, which either shows the not-logged-in panel or
 * calls startThread. startThread reads the cache, binds the adapter and starts
 * queryFriendListThread when the network is up. Worker threads post a Bundle with a "result"
 * string to a Handler, which updates sourceDateList and the cache on the thread that created the
 * Handler. Long-pressing a row opens a confirm dialog with request code 51, and confirming runs
 * deleteFriendThread.
 */
package cn.welsavik.control.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.adapter.FragementSortAdapter;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.control.view.SideBar;
import cn.welsavik.pojo.Member;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.service.MemberFriendsQueryService;
import cn.welsavik.service.impl.MemberFriendsQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.CacheObjectUtil;
import cn.welsavik.util.CharacterParser;
import cn.welsavik.util.PinyinComparator;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.util.dialog.DialogListener;
import cn.welsavik.util.dialog.SimpleDialogFragment;
import cn.welsavik.zan_society.R;

import java.util.List;

/**
 * 显示好友列表
 * @ClassName FriendListFragment
 * @PackageName cn.welsavik.control.fragment
 */
public class FriendListFragment extends Fragment implements
        DialogListener.ISimpleDialogListener{
	/** 上下文 **/
	private Context context;
	/** 开始加载操作 **/
	private boolean isStartThread = false;
	/** 登录状态判断 **/
	private boolean isLogin;
	/**
	 * 显示好友的ListView控件
	 */
	private ListView sortListView;
	/**
	 * 快速定位的侧边栏
	 */
	private SideBar sideBar;
	/**
	 * 显示首字母的控件
	 */
	private TextView dialog;
	/**
	 * 列表排序布局展示者
	 */
	private FragementSortAdapter sortAdapter;
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	/** 存放好友的容器 **/
	private List<Member> sourceDateList;
	/**
	 * Written by queryFriendListThread and read by queryFriendHandle after the message arrives:
	 * null means time out, an empty list means no friends.
	 */
	private List<Member> tmpList;
	/** 当服务器出错的时候显示 **/
	private LoadStateView loadStateView;
	/** 当服务器处于无数据状态的时候显示 **/
	private TextView listNoneTv;
	/** 读取缓存使用的key值 **/
	private String cache_name;
	/** 判断是否从缓存之中加载好友 **/
	private boolean isCached;
	/** 查询好友的服务类 **/
	private MemberFriendsQueryService friendsQueryService;

	/** 当用户长按要删除的好友的时候，记录用户的长按到的好友ID **/
	private Integer longClicFriendId;
	/** 当用户长按要删除的好友的时候，记录用户的长按到的好友ID的索引 **/
	private Integer longClickPosition;

	/** 布局之中没有登录的元素 **/
	private View noLoginLl;
	/**
	 * Text and button inside noLoginLl; chooseIsLogin fills the text and attaches the login
	 * listener.
	 */
	private TextView noLoginTv;
	private Button noLoginBtn;

	/** Fragment是否已经被销毁 **/
	private boolean isDestory = false;
	/**
	 * 处理查询好友列表的结果
	 **/
	private final Handler queryFriendHandle = new Handler() {
		// The result strings come from queryFriendListThread: "success" for a non-empty list,
		// "time_out" for null, "error" for an empty list.
		public void handleMessage(android.os.Message msg) {
			/** 当Fragment已经被销毁之时 **/
			if (isDestory) {
				// A query can finish after onDestroy, so returning here avoids touching views of a
				// destroyed fragment.
				return;
			}
			String result = msg.getData().getString("result");
			if (!StringUtil.isNull(result) && "success".equals(result)) {
				/* 停止loadstateView */
				loadStateView.stopLoad();
				// On first load the fetched list object itself is adopted. Later loads copy into
				// the existing list, so a reference obtained from getSourceList keeps seeing
				// current data.
				if (sourceDateList == null) {
					sourceDateList = tmpList;
				} else {
					if (tmpList != null) {
						sourceDateList.clear();
						sourceDateList.addAll(tmpList);
					}
				}
				initViews();
				/* 保存到缓存之中 */
				PageBean pageBean = new PageBean();
				pageBean.setList(sourceDateList);
				CacheObjectUtil.getInstance(context).saveObject(pageBean,
						cache_name);

			} else if (!StringUtil.isNull(result)
					&& "time_out".equals(result)) {
				// When a cached list is already on screen, a time out leaves it in place. The
				// error view with retry appears only when nothing was cached.
				if (!isCached) {
					loadStateView.showError();
					loadStateView
							.setOnLoadErrorRlOnClick(reload_click_listener);
				}
			} else {
				// Reached for "error" (empty list) or when no result string was set.
				loadStateView.showNoResultTwo();
				loadStateView.setNoResultTwoText("赶快添加好友吧");
			}
		};  
	};
	/** 删除好友 **/
	private Handler deleteFriendHandle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String result = msg.getData().getString("result");
			// Defaults to -1 because deleteFriendThread puts a position only on success.
			int position = msg.getData().getInt("position", -1);
			if (!StringUtil.isNull(result) && "success".equals(result)) {
				ToastUtil.showToast(context, "删除成功", Toast.LENGTH_SHORT);
				if (position != -1) {
					updateView(position);
				}
			} else {
				ToastUtil.showToast(context, "删除失败", Toast.LENGTH_SHORT);
			}
			// Cleared so that a later positive dialog click without a new long press is ignored by
			// onPositiveButtonClicked's null checks.
			longClicFriendId = null;
			longClickPosition = null;
		}
	};
	private View.OnClickListener reload_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Retry reruns the whole cache-then-network sequence, including rebuilding the cache
			// key.
			startThread();
		}
	};
	/** 重新登录的按钮 **/
	private View.OnClickListener noLogin_btn_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			/** 跳转到登录中去 **/
			ActivityUtil.showLoginActivity(context);
		}
	};
	/**
	 * 为sideBar设置事件监听，当用户触摸到侧边栏的时候所作出的各种变换
	 */
	private final SideBar.OnTouchingLetterChangedListener sideBar_listener = new SideBar.OnTouchingLetterChangedListener() {

		@Override
		public void onTouchingLetterChanged(String s) {
			if ((sourceDateList != null) && (sourceDateList.size() > 0)) {
				// 该字母首次出现的位置
				int position = sortAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		}
	};
	/**
	 * 长按好友时弹出删除确认框
	 */
	private AdapterView.OnItemLongClickListener list_onLongClick_istener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Position and member id are kept in fields until the dialog answers. Request code 51
			// below is matched in onPositiveButtonClicked.
			Member longClickedMember = (Member) sortAdapter.getItem(position);
			longClickPosition = position;
			longClicFriendId = longClickedMember.getMemId();
			getActivity().setTheme(R.style.DefaultLightTheme);
			SimpleDialogFragment.createBuilder(
					context,
					getFragmentManager())
					.setTitle("提示:")
					.setMessage("是否删除此好友")
					.setPositiveButtonText("确定")
					.setNegativeButtonText("取消")
					.setTag("custom-tag")
					.setTargetFragment(FriendListFragment.this, 51)
					.show();
			return true;
		}
	};
    private AdapterView.OnItemClickListener list_itemClick_listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter's item id, narrowed to int, is passed together with
            // FRIEND_DATA_AC_FROM_FRIENDLIST to open the friend data screen.
            ActivityUtil.showMemberFriendDataActivity(context, (int) parent.getAdapter().getItemId(position), CommonConstant.FRIEND_DATA_AC_FROM_FRIENDLIST);
        }
    };

	/**
	 * 创建一个Fragment对象
	 */
	public static FriendListFragment newInstance(String content) {
		FriendListFragment fragment = new FriendListFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		// The hosting activity is used as the context for services, the cache, toasts and dialogs.
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_friend_list, container,
				false);

		sortListView = (ListView) view
				.findViewById(R.id.fragement_friend_listview);
		sideBar = (SideBar) view.findViewById(R.id.fragement_sidrbar);
		dialog = (TextView) view.findViewById(R.id.fragement_dialog);
		// The side bar shows the touched letter in this TextView.
		sideBar.setTextView(dialog);
		listNoneTv = (TextView) view
				.findViewById(R.id.fragement_member_friend_list_none_tv);

		loadStateView = (LoadStateView) view
				.findViewById(R.id.loadStateView);

		noLoginLl = view.findViewById(R.id.no_login_ll);
		noLoginTv = (TextView) view.findViewById(R.id.no_login_tv);
		noLoginBtn = (Button) view.findViewById(R.id.no_login_toLogin_btn);
		// Listeners are bound here, but the adapter is only set later by initViews once data
		// exists.
		bindListener();
		return view;
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        /** Fragment已经被销毁 **/
        isDestory = true;
    }
    private void bindListener() {
		sideBar.setOnTouchingLetterChangedListener(sideBar_listener);
		sortListView.setOnItemLongClickListener(list_onLongClick_istener);
        sortListView.setOnItemClickListener(list_itemClick_listener);
	}

	private void initViews() {
		// A fresh adapter is built each time, after a cache load and after each successful query.
		sortAdapter = new FragementSortAdapter(context, sourceDateList);
		sortListView.setAdapter(sortAdapter);
	}

	/**
	 * 删除存在Cache之中的数据,并刷新界面
	 * 
	 * @param position
	 */
	private void updateView(int position) {
		// position is the long-pressed index. The shortened list is then saved under cache_name,
		// so the next startThread does not bring the deleted friend back.
		sourceDateList.remove(position);
		sortAdapter.updateListView(sourceDateList);

		PageBean pageBean = new PageBean();
		pageBean.setList(sourceDateList);
		CacheObjectUtil.getInstance(context).saveObject(pageBean, cache_name);
	}
	/**
	 * 查询好友列表
	 */
	private class queryFriendListThread implements Runnable {
		@Override
		public void run() {
			// Created lazily on the worker thread; deleteFriendThread does the same check.
			if(friendsQueryService == null){
				friendsQueryService = new MemberFriendsQueryServiceImpl(context);
			}
            Message message = new Message();
            Bundle bundle = new Bundle();
            // Blocking network call, which is why this runs on a separate thread.
            tmpList = friendsQueryService.queryFriendList();
            if (tmpList != null && tmpList.size() > 0) {
                bundle.putString("result", "success");
            } else if (tmpList != null && tmpList.size() == 0) {
                bundle.putString("result", "error");
            } else if (tmpList == null) {
                bundle.putString("result", "time_out");
            }
            message.setData(bundle);
            queryFriendHandle.sendMessage(message);
        }
	}
	/*加载key值，先读缓存再根据网络状况加载好友列表*/
	private void startThread(){
		// The key is per member when logged in: member id 42 gives "friendlist42", so accounts do
		// not share cached lists.
		if(ActivityUtil.isLogin(context)){
			cache_name = "friendlist" + CommonConstant.MEMBER_INFO.getMemId();
		}else {
			cache_name = "friendlist";
		}
		PageBean pageBean = (PageBean) CacheObjectUtil.getInstance(context)
				.readObject(cache_name);
		/* 缓存之中有数据 */
		if (pageBean != null && pageBean.getList() != null) {
			// Cached entries fill the list shown before any network result arrives.
			if (sourceDateList == null) {
				sourceDateList = (pageBean.getList());
			} else {
				sourceDateList.clear();
				sourceDateList.addAll(pageBean.getList());
			}
			// Marks that a list is already visible, so a later time out in queryFriendHandle shows
			// no error view.
			isCached = true;
			initViews();
			/* 判断网络状况 */
			if (ActivityUtil.checkNetWork(context)) {
				/* 跟新数据 */
				Thread queryFriendListThred = new Thread(
						new queryFriendListThread());
				queryFriendListThred.start();
			} else {
				// The cached list stays visible; only a toast reports the missing network.
				ToastUtil.showToast(context, getResources().getString(R.string.network_failure), 0);
			}
		} else {
			// 缓存之中没有数据
			if (ActivityUtil.checkNetWork(context)) {
				/* 显示动画 */
				loadStateView.startLoad();
				/* 跟新数据 */
				Thread queryFriendListThred = new Thread(
						new queryFriendListThread());
				queryFriendListThred.start();
			} else {
				// No cache and no network: a no-network state with a refresh action that calls
				// startThread again.
				loadStateView.showNoIntent();
				loadStateView.setOnNoIntentRefresh(reload_click_listener);
			}
		}
	}
	/**在更加用户是否登录的状态之中执行加载好友列表的操作或则显示布局里面的元素**/
	private void chooseIsLogin(){
		if (ActivityUtil.isLogin(context)) {
			// Hides the panel if it was shown during an earlier logged-out call.
			if(noLoginLl.getVisibility() == View.VISIBLE){
				noLoginLl.setVisibility(View.GONE);
			}
			startThread();
		} else {
			noLoginLl.setVisibility(View.VISIBLE);
			noLoginTv.setText("登录之后才能够查看");
			noLoginBtn.setOnClickListener(noLogin_btn_click_listener);
		}
	}
	/**用户需要首次显示此Fragment的时候需要从缓存之中读取数据或则从服务器加载新数据**/
	public void startThreadAndChoose(){
		// Runs on the first call, or again after a login. For example, a first call while logged
		// out shows the panel and records isLogin false; a later call after login passes because
		// !isLogin and isLogin(context) are both true. Repeated calls while logged in do nothing.
		if(!isStartThread || (!isLogin && ActivityUtil.isLogin(context))){
			chooseIsLogin();
			isStartThread = true;  
		}
		/**记录当前的登录状态**/
		isLogin = ActivityUtil.isLogin(context);
 	}

	private class deleteFriendThread implements Runnable {
		private Integer friendId;
		private int position;
		public deleteFriendThread(Integer friendId,int position) {
			this.friendId = friendId;
			this.position = position;
		}  

		@Override
		public void run() {
			if(friendsQueryService == null){
				friendsQueryService = new MemberFriendsQueryServiceImpl(context);
			}  
			Message message = new Message();
			Bundle bundle = new Bundle();
			// Blocking service call on this worker thread.
			boolean flag = friendsQueryService.deleteFriend(friendId);
			if (flag) {
				// 删除成功，传递被删除好友的索引
				bundle.putInt("position", position);
				bundle.putString("result", "success");
			} else {
				// 删除失败
				bundle.putString("result", "error");
			}
			message.setData(bundle);  
			deleteFriendHandle.sendMessage(message);
		}
	}
	/**
	 * 转换字串为拼音
	 */
	private void word2letter() {
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		// Each member gets signFirst set from the first letter of its spelled form, uppercased,
		// and "#" when that letter is not A–Z.
		for (int j = 0; j < sourceDateList.size(); j++) {
			// 汉字转换成拼音
			String name = "";
			if (!StringUtil.isNull(sourceDateList.get(j).getNickName())) {
				//将空格和其他"\\s"去掉
				name = sourceDateList.get(j).getNickName()
						.replaceAll("\\s*", "");
			} else {
				name = sourceDateList.get(j).getUserName()
						.replaceAll("\\s*", "");
			}
			String sortString = characterParser.getSelling(name).substring(0,
					1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sourceDateList.get(j).setSignFirst(sortString.toUpperCase());
			} else {
				sourceDateList.get(j).setSignFirst("#");
			}
		}
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// 51 is the request code given to setTargetFragment. The null checks require a recorded
		// long press that has not been cleared by a finished delete.
		if(requestCode ==  51 && longClicFriendId != null && longClickPosition != null){
			Thread thread = new Thread(new deleteFriendThread(longClicFriendId,longClickPosition));
			thread.start();
		}
		
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		
	}
	/**
	 * 获取好友列表
	 */
	public List<Member> getSourceList(){
		// Returns the live list object, which the handlers clear, refill and shrink in place.
		return sourceDateList;
	} 
 

}
