/*
 * Shows the list of circles the current member has joined. onCreate sets up the layout, looks up
 * the views and sets the title, then starts a background load. The worker thread asks
 * SocietyCircleService for the list and stores it in the shared groupsList field. It then posts a
 * "success", "error" or "timeout" result to a Handler. On the main thread, that Handler either
 * builds the list adapter or switches the LoadStateView to its no-result or error state. onRestart
 * repeats the load, and onDestroy drops this screen's cached images from memory.
 */
package cn.welsavik.control.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.control.view.RoundImageView;
import cn.welsavik.pojo.Group;
import cn.welsavik.service.SocietyCircleService;
import cn.welsavik.service.impl.SocietyCircleServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.zan_society.R;

import java.util.List;

/**
 * 加入的社团 Activity
 */
public class SocietyCircleJoinActivity extends BaseActivity  {
	
	
	private LinearLayout title_left_ll;					//后退按钮
	private TextView title;								//标题
	
	private LoadStateView loadStateView;				//加载页面
	
	private ListView society_cricle_list;				//社团列表
	
	/**
	 * Created by the worker thread on its first run and reused by later loads.
	 */
	private SocietyCircleService societyCircleService = null;
	
	private Context circle_context;					//上下文
	
	/**
	 * Written by the worker thread and read by the adapter and the click listeners; a null result
	 * is reported as "timeout", an empty one as "error".
	 */
	private List<Group> groupsList = null;
	
	/**
	 * Rebuilt on every successful load, so each reload replaces the list's adapter.
	 */
	private SocietyCricleListAdapter cricleListAdapter = null;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_society_circle_join_list);
		
		circle_context = this;
		
		ExitUtil.getInstance().addActivity(this);
		
		// The views must be looked up before the title is set and listeners are bound; the load
		// starts last because its callbacks use loadStateView and the list view.
		this.registerView();
		
		this.initializePage();
		
		this.bindListener();
		
		this.StartThreadGetData();
	}

	/**
	 * 注册控件
	 */
	private void registerView() {
		title_left_ll = (LinearLayout)this.findViewById(R.id.title_left_ll);
		// The back button is hidden on this screen, though a listener is still bound to it.
		title_left_ll.setVisibility(View.GONE);
		title = (TextView)this.findViewById(R.id.title_tv);
		
		society_cricle_list = (ListView)this.findViewById(R.id.society_cricle_join_list);
		
		loadStateView = (LoadStateView)this.findViewById(R.id.loadStateView);
	}

	/**
	 * 初始化页面
	 */
	private void initializePage() {
		title.setText("我的论坛");
	}

	/**
	 * 绑定事件
	 */
	private void bindListener() {
		title_left_ll.setOnClickListener(title_left_ll_listener);
	}
	
	/**
	 * 加载网络数据
	 */
	private void StartThreadGetData() {
		// With no network no thread is started; the load view shows its no-network state, and its
		// refresh action calls this method again.
		if(ActivityUtil.checkNetWork(circle_context)) {
			if(loadStateView != null) {
				loadStateView.startLoad();
			}
			Thread GetCommitteeDetailsThread = new Thread(new GetMemberCricleListThread());
			GetCommitteeDetailsThread.start();
		} else {
			if(loadStateView != null) {
				loadStateView.showNoIntent();
				loadStateView.setOnNoIntentRefresh(reload_tv_click_listener);
			}
		}
	}
	
	/**
	 * 向页面设置数据
	 */
	private void setDataShowPage() {
		// The adapter keeps the reference to the current groupsList, so it reflects whatever the
		// last successful load stored.
		this.cricleListAdapter = new SocietyCricleListAdapter(circle_context, groupsList);
		this.society_cricle_list.setAdapter(cricleListAdapter);
	}

	@Override
	protected void onRestart() {
		// Reloads each time the activity returns from being stopped, for example after coming back
		// from a circle's details screen.
		this.StartThreadGetData();
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// Unregisters this activity from the receiver's list and from ExitUtil, undoing the
		// registration made in onCreate.
		NetCheckeReceiver.ehList.remove(this);
		ExitUtil.getInstance().deleteActivity(this);
		List<String> urlList = CommonConstant.cacheImgUrlList.get(SocietyCircleJoinActivity.class.getName());
		if(urlList != null && urlList.size() > 0) {
			for (int i = 0; i < urlList.size(); i++) {
				// Cache tags are the class name, "-" and the URL; for URL "a.png" the tag is
				// "cn.welsavik.control.activity.SocietyCircleJoinActivity-a.png".
				String tag = SocietyCircleJoinActivity.class.getName() + "-" +urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(tag);
			}
		}
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * 后退事件
	 */
	private View.OnClickListener title_left_ll_listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			onBackPressed();
		} 
	};
	
	/**
	 * 重新加载
	 */
	private View.OnClickListener reload_tv_click_listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			StartThreadGetData();
		}
	};
	
	/**
	 * 进入简介
	 */
	private View.OnClickListener cricle_into_introduce_listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag is the row position set in getView, read back as text and parsed; the
			// "position" extra is one-based, so row 0 sends 1.
			int num = Integer.parseInt(String.valueOf(v.getTag()));
			Intent intent = new Intent(circle_context, SocietyCircleDetailsActivity.class);
			intent.putExtra("groupId", groupsList.get(num).getId());
			intent.putExtra("position", num + 1);
			startActivity(intent);
		}
	};
	
	/**
	 * 进入详情
	 */
	private View.OnClickListener cricle_into_detailed_listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Uses the same position tag, but passes groupId as an int in a Bundle together with
			// activityType "circleList".
			int num = Integer.parseInt(String.valueOf(v.getTag()));
			Intent intent = new Intent(circle_context, SocietyCircleContentActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("activityType", "circleList");
			bundle.putInt("groupId", groupsList.get(num).getId());
			intent.putExtras(bundle);
			startActivity(intent);
		} 
	};
	
	/**
	 * Built during field initialisation on the main thread, so handleMessage runs on the UI thread
	 * and may touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler GetMemberCricleListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The result string is one of the three values set by GetMemberCricleListThread.
			String result = msg.getData().getString("result");
			if("success".equals(result)) {
				setDataShowPage();
				if(loadStateView != null) {
					loadStateView.stopLoad();
				}
			} else if("error".equals(result)) {
				loadStateView.showNoResult();
			} else if("timeout".equals(result)) {
				loadStateView.showError();
				loadStateView.setOnLoadErrorRlOnClick(reload_tv_click_listener);
			}
		}
	};
	
	/**
	 * 获取社团列表详情
	 */
	private class GetMemberCricleListThread implements Runnable {

		@Override
		public void run() {
			Message message = new Message();
			Bundle bundle = new Bundle();
			
			if(societyCircleService == null) {
				societyCircleService = new SocietyCircleServiceImpl(circle_context);
			}
			groupsList = societyCircleService.queryMemberCircleList();
			
			// A non-empty list means success, an empty list means nothing was found, and null
			// means the query failed.
			if(groupsList != null && groupsList.size() > 0) {
				bundle.putString("result", "success");
			} else if(groupsList != null && groupsList.size() <= 0) {
				bundle.putString("result", "error");
			} else if(groupsList == null) {
				bundle.putString("result", "timeout");
			}
			
			message.setData(bundle);
			// Sent through the Handler because this runs off the UI thread and must not update
			// views directly.
			GetMemberCricleListHandler.sendMessage(message);
		}
	}
	
	private class SocietyCricleListAdapter extends BaseAdapter  {
		
		private Context mContext;
		private List<Group> groupList = null;
		
		public SocietyCricleListAdapter(Context context, List<Group> list) {
			this.mContext = context;
			this.groupList = list;
		}
		
		@Override
		public int getCount() {
			// Returns zero for a null list, so the ListView shows no rows instead of failing.
			return groupList != null && groupList.size() > 0 ? groupList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return groupList != null && groupList.size() > 0 ? groupList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return groupList != null && groupList.size() > 0 ? position : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			SocietyCricleListBuffer cricleBuffer;
			if(view == null) {
				// Inflates and builds a holder only when no recycled row is passed in; recycled
				// rows reuse the holder stored in their tag.
				view = LinearLayout.inflate(mContext, R.layout.adapter_society_cricle_list_item, null);
				cricleBuffer = new SocietyCricleListBuffer(view);
				view.setTag(cricleBuffer);
			} else {
				cricleBuffer = (SocietyCricleListBuffer) view.getTag();
			}
			// Without a logo, the default icon is shown and the image tag is cleared, so a later
			// row with a logo that reuses this view queues its download again.
			if(StringUtil.isNull(groupList.get(position).getLogo())) {
				cricleBuffer.cricle_show_picture.setBackgroundResource(R.drawable.adapter_business_icon);
				cricleBuffer.cricle_show_picture.setImageResource(R.drawable.adapter_business_icon);
				cricleBuffer.cricle_show_picture.setTag(null);
			} else {
				String url = ActivityUtil.changeImageUrl(mContext, SocietyCircleListActivity.class, groupList.get(position).getLogo());
				String tag = url +",true";
				// A new download task is queued only when the image view's current tag differs
				// from the URL plus ",true"; otherwise no task is added for this view.
				if(!tag.equals(String.valueOf(cricleBuffer.cricle_show_picture.getTag()))) {
					cricleBuffer.cricle_show_picture.setImageResource(R.drawable.adapter_business_icon);
					CommonConstant.downloadImage.addTask(url, cricleBuffer.cricle_show_picture);
				}
				// Runs the queued image tasks under SocietyCircleListActivity's name, the same
				// class used to build the URL above.
				CommonConstant.downloadImage.doTask(SocietyCircleListActivity.class.getName());
			}
			
			cricleBuffer.cricle_name.setText(groupList.get(position).getName());
			// Counts above 10000 are shown in whole ten-thousands with "W": 25300 becomes "2W",
			// while exactly 10000 is shown as "10000".
			if(groupList.get(position).getMemberCount() > 10000) {
				cricleBuffer.cricle_member_number.setText(groupList.get(position).getMemberCount() / 10000 + "W");
			} else {
				cricleBuffer.cricle_member_number.setText(groupList.get(position).getMemberCount() + "");
			}
			if(groupList.get(position).getCardCount() > 10000) {
				cricleBuffer.cricle_member_post.setText(groupList.get(position).getCardCount() / 10000 + "W");
			} else {
				cricleBuffer.cricle_member_post.setText(groupList.get(position).getCardCount() + "");
			}
			if(!StringUtil.isNull(groupList.get(position).getContent())) {
				cricleBuffer.cricle_introduce.setText(groupList.get(position).getContent());
			} else {
				// Fallback text saying the forum has no introduction yet.
				cricleBuffer.cricle_introduce.setText("该论坛还没有介绍！");
			}
			// Stores the row position that cricle_into_introduce_listener parses to find the
			// group.
			cricleBuffer.cricle_into_introduce.setTag(position);
			cricleBuffer.cricle_into_introduce.setOnClickListener(cricle_into_introduce_listener);
			return view;
		}
		
		/**
		 * Holds the row's child views so getView avoids repeated findViewById calls on recycled
		 * rows.
		 */
		class SocietyCricleListBuffer {
			private LinearLayout cricle_into_introduce;
			private RoundImageView cricle_show_picture;
			private TextView cricle_name;
			private TextView cricle_member_number;
			private TextView cricle_member_post;
			private TextView cricle_introduce;
			
			private SocietyCricleListBuffer(View view) {
				cricle_into_introduce = (LinearLayout)view.findViewById(R.id.cricle_into_introduce);
				cricle_show_picture = (RoundImageView)view.findViewById(R.id.cricle_show_picture);
				cricle_name = (TextView)view.findViewById(R.id.cricle_name);
				cricle_member_number = (TextView)view.findViewById(R.id.cricle_member_number);
				cricle_member_post = (TextView)view.findViewById(R.id.cricle_member_post);
				cricle_introduce = (TextView)view.findViewById(R.id.cricle_introduce);
			}
		}
	}
	
}
