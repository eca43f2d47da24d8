/*
 * Shows a pull-to-refresh list of circles (groups) fetched page by page from SocietyCircleService,
 * with the first page cached on disk. onCreate binds the views and calls StartThreadGetData(true).
 * That method shows any cached page at once, then fetches page 1 either by triggering a refresh or
 * by starting GetCricleListThread directly. The worker posts its PageBean to GetCricleListHandler
 * on the main thread, which replaces currentPage, totalPage, groupsList and pageBean and saves the
 * cache. loadMore appends later pages through an AsyncTask. The adapter reads groupsList directly,
 * so every change to that list is followed by notifyDataSetChanged or a new adapter.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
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
import cn.welsavik.pojo.PageBean;
import cn.welsavik.service.SocietyCircleService;
import cn.welsavik.service.impl.SocietyCircleServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.CacheObjectUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.FooterLoadingLayout;

import java.util.List;

/**
 * @ClassName: SocietyCircleListActivity.java
 * @Description: 圈子列表
 */
public class SocietyCircleListActivity extends BaseActivity{
    private Context circle_context;
	private LinearLayout title_left_ll;
    private TextView title;
    private LoadStateView loadStateView;
    
    private PullToRefreshListView society_cricle_list;
    private ListView circleListView;
    private SocietyCricleListAdapter cricleListAdapter=null;
    
    private SocietyCircleService societyCircleService=null;
    private PageBean pageBean;
    private List<Group> groupsList=null;
    /**
     * Paging state shared by the refresh handler, loadMore and the last-item check; loadMore
     * changes currentPage from its background thread.
     */
    private int currentPage=1;
    private int totalPage=0;
    /**
     * Key under which CacheObjectUtil stores the first page's PageBean between launches.
     */
    private String CIRCLE_LIST="circle_list";
    /**
     * True when the cache held a non-empty list at the last StartThreadGetData call; the handler
     * uses it to decide between full-screen states and a toast.
     */
    private boolean isExistCache=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Android requires requestWindowFeature before setContentView, so this order must be kept.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_society_circle_list);
		circle_context=this;
		// Paired with deleteActivity in onDestroy, so the activity stays registered only while it
		// is alive.
		ExitUtil.getInstance().addActivity(this);
		
		registerView();
		
		initializePage();
		
		bindListener();
		
		StartThreadGetData(true);
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.alpha_enter,R.anim.alpha_exit);
	}
	
	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);
		
		List<String> urlList=CommonConstant.cacheImgUrlList.get(SocietyCircleListActivity.class.getName());
		if(urlList!=null&&urlList.size()>0){
			for(int i=0;i<urlList.size();i++){
				String url=SocietyCircleListActivity.class.getName()+"-"+urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		System.gc();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Back key goes through onBackPressed so the fade transition is applied.
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void registerView(){
		title_left_ll=(LinearLayout) findViewById(R.id.title_left_ll);
		title_left_ll.setVisibility(View.VISIBLE);
		title=(TextView) findViewById(R.id.title_tv);
	    society_cricle_list=(PullToRefreshListView) findViewById(R.id.society_cricle_list);
	    // The inner ListView is where the adapter is set; the wrapper only supplies the refresh
	    // header and footer.
	    circleListView=society_cricle_list.getRefreshableView();
		loadStateView=(LoadStateView) findViewById(R.id.loadStateView);
		
	}
	
	private void initializePage(){
		title.setText("圈圈");
	}
	
	private void bindListener(){
		title_left_ll.setOnClickListener(title_left_listener);
		
	}
	
	/**
	 * When first is true, failures show full-screen load states; otherwise they only show a toast.
	 */
	private void StartThreadGetData(boolean first){
		pageBean=(PageBean) CacheObjectUtil.getInstance(circle_context).readObject(CIRCLE_LIST);
        // A cache entry counts only when its list is non-empty; an empty cached list is treated
        // like no cache.
        if(pageBean!=null&&pageBean.getList()!=null&&pageBean.getList().size()>0){
        	isExistCache=true;
        	currentPage=pageBean.getCurrentPage();
			totalPage=pageBean.getTotalPage();
			groupsList=pageBean.getList();
			setDataShowPage();
        }else{
        	isExistCache=false;
        }
        
		if(ActivityUtil.checkNetWork(circle_context)){
			if(isExistCache){
				// No thread is started in this branch; the fetch is left to the refresh listener
				// that setDataShowPage registered just above.
				society_cricle_list.setRefreshing(true);
			}else{
				if(first&&loadStateView!=null){
					loadStateView.startLoad();
				}
				Thread getCricleListThread=new Thread(new GetCricleListThread());
				getCricleListThread.start();
			}
		}else{
			// First call with cached data gives a toast over the shown list; first call without
			// data gives the no-network view with a retry; later calls always toast.
			if(first){
				if(pageBean!=null&&pageBean.getList()!=null&&pageBean.getList().size()>0){
					ToastUtil.showToast(circle_context, getResources().getString(R.string.network_failure), 0);
				}else{
					if(loadStateView!=null){
	        			loadStateView.showNoIntent();
	        			loadStateView.setOnNoIntentRefresh(reload_tv_click_listener);
	        		}
				}
			}else{
				ToastUtil.showToast(circle_context, getResources().getString(R.string.network_failure), 0);		
			}
			
			// Closes any open refresh header after a short delay, since no fetch will complete it.
			Thread cancelHeadViewThread=new Thread(new CancelHeadViewThread());
			cancelHeadViewThread.start();
		}
	}
	/**
	 * 刷新圈子列表 
	 */
	private void RefreshMemberMood(){
		// Reached from the pull-down listener. GetCricleListThread reloads page 1, so a refresh
		// discards any pages appended by loadMore.
		if(ActivityUtil.checkNetWork(circle_context)){
			Thread getCricleListThread=new Thread(new GetCricleListThread());
		    getCricleListThread.start();
		}else{
			ToastUtil.showToast(circle_context, getResources().getString(R.string.network_failure), 0);
		}
	}
	
	private void setDataShowPage(){
		// The adapter is created once; later data changes only notify it.
		if(cricleListAdapter==null){
			cricleListAdapter=new SocietyCricleListAdapter();
			circleListView.setAdapter(cricleListAdapter);
		}else{
		    cricleListAdapter.notifyDataSetChanged();
		}
		// Refresh, load-more and last-item listeners are registered only here, so none of them
		// exist until data has been shown once.
		initRefresh();
	}
	
	private void initRefresh(){
		//加载更多
		society_cricle_list.setLoadingMoreListener(new FooterLoadingLayout.LoadingMoreListener() {
			@Override
			public void loadingMore() {
				// Skips load-more while a pull refresh is running, so two fetches do not change
				// currentPage and groupsList at the same time.
				if(!society_cricle_list.isRefreshing()){
					loadMore();
				}
			}
		});
		
		//下拉刷新
		society_cricle_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if(ActivityUtil.checkNetWork(circle_context)){
				    // Stamps the header with the refresh time before the fetch starts.
				    String label=DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), 
				    		DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
				    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					RefreshMemberMood();
				}else{
					Thread cancelHeadViewThread=new Thread(new CancelHeadViewThread());
					cancelHeadViewThread.start();
					ToastUtil.showToast(circle_context, getResources().getString(R.string.network_failure), 0);
				}
			}
			
		});
		
		//滑过最后一条
		society_cricle_list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible() {
				// Toasts only when the last page has been reached and at least 10 items are
				// loaded: currentPage 3, totalPage 3 with 25 items toasts; a single page of 8
				// items does not.
				if(currentPage>=totalPage&&groupsList!=null&&groupsList.size()>=10){
					ToastUtil.showToast(circle_context, getResources().getString(R.string.loading_finish), 0);
				}
			}
		});
	}
	
	private class CancelHeadViewThread implements Runnable{
		@Override
		public void run() {
			try {
				// The 500 ms pause lets the header's refreshing state settle before it is closed.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Message msg=new Message();
        	msg.what=1;
			// Hands off to a Handler created on the main thread, because onRefreshComplete touches
			// views.
			CancelHeadViewHandle.sendMessage(msg);
		}
		
	}
	
	//取消正在加载的View
	private Handler CancelHeadViewHandle=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				// The current paging numbers are passed so the list can decide whether more pages
				// remain.
				society_cricle_list.onRefreshComplete(currentPage, totalPage);
			}
		}
		
	};
	
	/**
	 * Runs on a worker thread and always reloads from page 1; the handler then replaces currentPage,
	 * totalPage, groupsList and pageBean. A non-empty list gives "success", a null list gives "error" and a
	 * null page gives "timeout". An empty list puts no result key, so the handler only stops
	 * loading and closes the header.
	 */
	private class GetCricleListThread implements Runnable{
		@Override
		public void run() {
			Message msg=new Message();
			Bundle bundle=new Bundle();
			// Created lazily and shared with loadMore; whichever runs first creates it.
			if(societyCircleService==null){
				societyCircleService=new SocietyCircleServiceImpl(circle_context);
			}
			PageBean bean=societyCircleService.queryCircleList(1);
			if(bean!=null&&bean.getList()!=null&&bean.getList().size()>0){
				bundle.putString("result", "success");
			}else if(bean!=null&&bean.getList()==null){
				bundle.putString("result", "error");
			}else if(bean==null){
				bundle.putString("result", "timeout");
			}
			msg.obj=bean;
			msg.setData(bundle);
			GetCricleListHandler.sendMessage(msg);
		}
		
	}
	
	private Handler GetCricleListHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String result=msg.getData().getString("result");
			pageBean=(PageBean) msg.obj;
			// Reset before the result is checked, so after an error, timeout or empty list
			// currentPage stays 1.
			currentPage=1;
			if(loadStateView!=null){
    			loadStateView.stopLoad();
    		}
			if("success".equals(result)){
				currentPage=pageBean.getCurrentPage();
				totalPage=pageBean.getTotalPage();
				groupsList=pageBean.getList();
				setDataShowPage();
				// Only a successful page-1 result is written to the cache; load-more pages are
				// never saved.
				CacheObjectUtil.getInstance(circle_context).saveObject(pageBean, CIRCLE_LIST);
			}else if("error".equals(result)){//网络正常 返回数据为null
				if(isExistCache){
					// Removes the stale cached rows so the no-result view is not shown over old
					// data.
					circleListView.setAdapter(null);
				}
				loadStateView.showNoResult();
			}else if("timeout".equals(result)){// 网络超时
				if(!isExistCache){
					// Without cached data the timeout takes over the screen with a retry; with
					// cached data it stays visible and only a toast appears.
					loadStateView.showError();
    				loadStateView.setOnLoadErrorRlOnClick(reload_tv_click_listener);
				}else{
					ToastUtil.showToast(circle_context, getResources().getString(R.string.data_refresh_failure), 0);				
				}
			}
			// Runs for every result, including an empty list with no result key, so the header is
			// always closed.
			society_cricle_list.onRefreshComplete(currentPage, totalPage);
		}
		
	};
	
	/**
	 * 
	 * @ClassName: SocietyCricleListAdapter 
	 * @Description: 圈圈列表的内容适配器
	 */
	private class SocietyCricleListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// A null or empty list gives zero rows, so getView is never called before data
			// arrives.
			return (groupsList!=null&&groupsList.size()>0)?groupsList.size():0;
		}

		@Override
		public Object getItem(int position) {
			return (groupsList!=null&&groupsList.size()>0)?groupsList.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return (groupsList!=null&&groupsList.size()>0)?position:0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SocietyCricleListBuffer cricleBuffer = null;
			if (convertView == null) {
				// A new row is inflated only when there is no view to recycle; its holder is kept
				// in the view's tag to avoid repeated findViewById calls.
				convertView=LinearLayout.inflate(circle_context, R.layout.adapter_society_cricle_list_item, null);
				cricleBuffer=new SocietyCricleListBuffer(convertView);
				convertView.setTag(cricleBuffer);
			}else{
				cricleBuffer=(SocietyCricleListBuffer) convertView.getTag();
			}
			
			// With no logo the default icon is shown, and the tag is cleared so a later row with a
			// real logo will queue a download.
			if(StringUtil.isNull(groupsList.get(position).getLogo())){
				cricleBuffer.cricle_show_picture.setBackgroundResource(R.drawable.adapter_business_icon);
				cricleBuffer.cricle_show_picture.setImageResource(R.drawable.adapter_business_icon);
				cricleBuffer.cricle_show_picture.setTag(null);
			}else{
				String request_url=ActivityUtil.changeImageUrl(circle_context, SocietyCircleListActivity.class,groupsList.get(position).getLogo());
				String showpicture=request_url+",true";
				// A download is queued only when the view's tag differs from the url followed by
				// ",true", so a row whose tag already matches is left as is.
				if(!showpicture.equals(String.valueOf(cricleBuffer.cricle_show_picture.getTag()))){
					cricleBuffer.cricle_show_picture.setImageResource(R.drawable.adapter_business_icon);
					CommonConstant.downloadImage.addTask(request_url,cricleBuffer.cricle_show_picture);
			    }
				// Runs the queued tasks under this class's name, the same name onDestroy uses to
				// look up urls to evict.
				CommonConstant.downloadImage.doTask(SocietyCircleListActivity.class.getName());
			}
			
			cricleBuffer.cricle_name.setText(groupsList.get(position).getName());
			// Counts above 10000 are shown in whole units of 10000 with "W": 25300 becomes "2W",
			// while exactly 10000 is shown as "10000".
			if(groupsList.get(position).getMemberCount()>10000){
				cricleBuffer.cricle_member_number.setText(groupsList.get(position).getMemberCount()/10000+"W");
			}else{
				cricleBuffer.cricle_member_number.setText(groupsList.get(position).getMemberCount()+"");
			}
			if(groupsList.get(position).getCardCount()>10000){
				cricleBuffer.cricle_member_post.setText(groupsList.get(position).getCardCount()/10000+"W");
			}else{
			    cricleBuffer.cricle_member_post.setText(groupsList.get(position).getCardCount()+"");
			}
			
			if(!StringUtil.isNull(groupsList.get(position).getContent())){
				cricleBuffer.cricle_introduce.setText(groupsList.get(position).getContent());
			}else{
				cricleBuffer.cricle_introduce.setText("该论坛还没有介绍！");
			}
			
			// The row position is stored on the clickable area so cricle_into_introduce_listener
			// can find the group.
			cricleBuffer.cricle_into_introduce.setTag(position);
			cricleBuffer.cricle_into_introduce.setOnClickListener(cricle_into_introduce_listener);
			return convertView;
		}
		
	    class SocietyCricleListBuffer{
	    	private LinearLayout cricle_into_introduce;
	    	private RoundImageView cricle_show_picture;
	    	private TextView cricle_name;
	    	private TextView cricle_member_number;
	    	private TextView cricle_member_post;
	    	private TextView cricle_introduce;
	    	private SocietyCricleListBuffer(View view){
	    		cricle_into_introduce=(LinearLayout) view.findViewById(R.id.cricle_into_introduce);
	    		cricle_show_picture=(RoundImageView) view.findViewById(R.id.cricle_show_picture);
	    		cricle_name=(TextView) view.findViewById(R.id.cricle_name);
	    		cricle_member_number=(TextView) view.findViewById(R.id.cricle_member_number);
	    		cricle_member_post=(TextView) view.findViewById(R.id.cricle_member_post);
	    		cricle_introduce=(TextView) view.findViewById(R.id.cricle_introduce);
	    	}
	    }
		
		
		
	}
	
	/**
	 * 
	 * @Description: 加载更多 
	 */
	private void loadMore(){
		AsyncTask<Void, Void, List<Group>> groupsAsyncTask=new AsyncTask<Void, Void, List<Group>>(){
		    @Override
		    protected List<Group> doInBackground(Void... as) {
		    	// Stays null when there is no network, when the service returns no page, or when
		    	// the page has a null list; onPostExecute treats all three alike.
		    	List<Group> mgroupList=null;
		    	if(ActivityUtil.checkNetWork(circle_context)){
				    // The page is advanced before the request: with currentPage 2, page 3 is
				    // fetched. pageBean is also replaced with the new page.
				    currentPage=currentPage+1;
				    if(societyCircleService==null){
				    	societyCircleService=new SocietyCircleServiceImpl(circle_context);
				    }
				    pageBean=societyCircleService.queryCircleList(currentPage);
				    if(pageBean!=null){
				    	mgroupList=pageBean.getList();
				    }
		    	}
		    	return mgroupList;
		    }
		    @Override
		    protected void onPostExecute(List<Group> result) {
		    	if(result==null){
		    		if(ActivityUtil.checkNetWork(circle_context)){
		    			// The network is checked again here; when it is up, the earlier increment
		    			// is undone so the same page is requested next time.
		    			currentPage=currentPage-1;
		    			ToastUtil.showToast(circle_context, getResources().getString(R.string.data_refresh_failure), 0);
		    		}else{
		    			 ToastUtil.showToast(circle_context, getResources().getString(R.string.network_failure), 0);		
		    		}
		    		society_cricle_list.onRefreshComplete(currentPage, totalPage);
		    	}else{
		    		// groupsList is non-null here because loadMore can only be reached through the
		    		// listener set in setDataShowPage, after groupsList was assigned.
		    		groupsList.addAll(result);
		    	    cricleListAdapter.notifyDataSetChanged();
				    society_cricle_list.onRefreshComplete(currentPage, totalPage);
					super.onPostExecute(result);
		    	}
		    };
		};
		groupsAsyncTask.execute(new Void[0]);
	}
	
	/**
     * 重新载入按钮点击监听器
     */
    private View.OnClickListener reload_tv_click_listener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(loadStateView!=null){
    			loadStateView.stopLoad();
    		}
			// Retrying repeats the first-load path, including the cache read and the full-screen
			// states.
			StartThreadGetData(true);
		}
	};
    
	private View.OnClickListener title_left_listener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	
	private View.OnClickListener cricle_into_introduce_listener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads the position set in getView and opens SocietyCircleContentActivity with the
			// group id under "groupId" inside a "list_bundle" bundle.
			int position=Integer.parseInt(String.valueOf(v.getTag()));
			Intent intent=new Intent(circle_context,SocietyCircleContentActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("groupId", groupsList.get(position).getId());
			intent.putExtra("list_bundle", bundle);
			startActivity(intent);
		}
	};

}
