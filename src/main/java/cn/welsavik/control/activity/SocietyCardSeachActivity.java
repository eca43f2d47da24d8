/*
 * Lets the user search posts by keyword, either across all posts or within one of three post types
 * picked from tabs, and keeps a list of past searches. On creation it needs at least three post
 * types, taken from the launching intent or fetched on a worker thread; once it has them it labels
 * the tabs, places the cursor and loads the stored history. Worker threads call the query and
 * history services and pass results back to main-thread handlers as messages, after writing shared
 * fields (card list, page counters, history array) that those handlers then render. One ListView
 * shows either history rows with a clear-history footer or result rows, and paging appends later
 * result pages to the current list.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.PostsType;
import cn.welsavik.pojo.SocietyCard;
import cn.welsavik.service.SocietyCardHistoryService;
import cn.welsavik.service.SocietyCardQueryService;
import cn.welsavik.service.impl.SocietyCardHistoryServiceImpl;
import cn.welsavik.service.impl.SocietyCardQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.FooterLoadingLayout;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SocietyCardSeachActivity extends BaseActivity
{
    private TextView title_tv;                                                              // 标题视图
    private LinearLayout title_left_li;                                                      // 标题向左箭头
    private TextView cardSeachAll;                                                          // 全部帖子
    private TextView cardSeachHelp;                                                         // 求助帖子
    private TextView cardSeachExperience;                                                   // 经验帖子
    private TextView cardSeachChat;                                                           // 谈心帖子
    private ImageView cursor_img;                                                              // 游标
    private EditText cardSeachEdt;                                                            // 搜索类容
    private LinearLayout cardSeachHistoryLl;                                                // 历史搜索布局
    private TextView noHistoryResultTv;                                                    // 无数据提示视图
    private LinearLayout society_card_seach_ll;												// 搜索
    private PullToRefreshListView mPullToRefreshListView;									// 下拉刷新
    private ListView listView;
    
    /**
     * Shows loading, no-network and error states while post types are fetched; its retry hooks
     * call startPostTypeThread again.
     */
    private LoadStateView loadStateView;
    /**
     * Set once the clear-history footer has been added to listView, so iniHistorytView does not
     * add a second footer on each redraw.
     */
    private boolean isHistoryFoorView;
    private ProgressBar progressBar;
    private Button cardSeachClearhosityBtn;                                                 // 清空历史
    private RelativeLayout historyFooterRl;                                                 // adapter底部View
    
    
    private Context context;
    private String searchName;                                                                    // 搜索内容
    private int bmpW;                                                                         // 游标宽度
    private int offset = 0;                                                                // 游标偏移量
    /**
     * Tab-to-list mapping: the help, experience and chat tabs read postsTypeList entries 0, 1 and
     * 2; -1 marks the all tab, which has no list entry.
     */
    private static int INDEX_ALL = -1;                                                        // 全部搜索
    private static int INDEX_HELP = 0;                                                        // 求助索引
    private static int INDEX_EXPERIENCE = 1;                                                // 经验索引
    private static int INDEX_CHAT = 2;                                                        // 谈心索引
    /**
     * Holds the cursor's tab position (0 to 3, with 0 for all), one more than the matching INDEX_
     * value; changeCursorImg uses it as the animation's start column.
     */
    private int currIndex = 0;                                                                // 当前索引
    
    /**
     * History entries in display order, first row on top; written by the history handler and by
     * the delete runnable on a worker thread, and set to null when history is cleared.
     */
    private String[] searchContentArray;    
    
    /**
     * Starts at 1 for a fresh search; loadMore raises it before each request and lowers it again
     * when the request returns nothing.
     */
    private Integer currentPage = 1;                                                      //当前页
    private Integer totalPage = 0;                                                         //总页数
    /**
     * Holds the last page returned by the query service, either from a fresh search or from
     * loadMore.
     */
    private PageBean pageBean = null;
    private int flagLastFootView= 0;
    
    /**
     * Replaced by each successful fresh search and extended in place by loadMore; the result
     * adapter keeps this same list object, so additions show up after notifyDataSetChanged.
     */
    private List<SocietyCard> societyCardList; 												//帖子列表
    private SocietyCardQueryService societyCardQueryService;
    private SocietyCardHistoryService societyCardHistoryService;
    private List<PostsType> postsTypeList;                                                    // 帖子类型
    /**
     * Null means no type filter and is what the all tab sets; it is passed straight to
     * querySocietyCardList for the first and all later pages.
     */
    private PostsType selectedPostsType;                                                    // 所选的帖子类型，搜索通过此参数
    private int postsTypeID = -1;                                                            // 帖子类型ID
    
    private SeachHistoryAdapter seachHistoryAdapter;										//搜索历史adapter    
    private SearchResultAdapter searchResultAdapter;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	// Registers with the shared activity list; onDestroy removes it again.
    	ExitUtil.getInstance().addActivity(this);
    	context = this;
        // The layout must be set before registerView, and registerView before bindListener,
        // because the listeners attach to views found there.
        setContentView(R.layout.activity_society_card_seach);
        registerView();
        bindListener();
        
        // The caller may pass the post types under the key "bundle"; the same key is used when
        // this activity opens the detail screen.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if(bundle != null)
        	postsTypeList = (List<PostsType>)bundle.getSerializable("postsTypeList");
        
        // Fewer than three types cannot label the three type tabs, since initPostTypeBtn reads
        // indices 0 to 2, so they are fetched from the server instead.
        if(postsTypeList != null && postsTypeList.size() >= 3){
        	initView();
        }else{
        	startPostTypeThread();
        }
    }
    
	@Override
    protected void onDestroy()
	{    	
    	// Drops references to loaded data so large lists are not kept after the activity ends.
    	societyCardList = null;
    	pageBean = null;
    	postsTypeList = null;
    	selectedPostsType = null;
    	
    	ExitUtil.getInstance().deleteActivity(this);
    	// Image URLs cached for this screen are listed under the class name; each memory cache key
    	// is that name, a dash and the URL, so the same prefix is rebuilt here to evict them.
    	List<String> urlList = CommonConstant.cacheImgUrlList.get(SocietyCardSeachActivity.class.getName()); 
		if (urlList != null && urlList.size()>0){
			for(int i=0;i<urlList.size();i++){
				String url = SocietyCardSeachActivity.class.getName()+"-"+urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
    	
		System.gc();
		super.onDestroy();
	} 
    
	private void startPostTypeThread() {
		// Without a network connection no thread starts; the load view shows the no-network state
		// and tapping it retries this method.
		if(ActivityUtil.checkNetWork(context)){
			loadStateView.startLoad();
			Thread thread = new Thread(new queryPostTypeThread());
			thread.start();
		}else{
			loadStateView.showNoIntent();
			loadStateView.setOnNoIntentRefresh(reload_type_click_listener);
		}
	}
	
	private void startSearchThread(String content) {
		if(ActivityUtil.checkNetWork(context)){
			// The progress bar is shown here and hidden by sendSocietyCardHandler when the worker
			// reports back.
			showProgressBar();
			// Stored before the thread starts so later pages and the title highlighting use this
			// text even if the edit box changes afterwards.
			searchName = content;
			Thread thread = new Thread(new GetSocietyCardInfo(content));
	        thread.start();
		}else{
			ToastUtil.showToast(context, "网络连接错误",0);
		}
	}
	
    /**
     * Used by tab switches: runs the search and records the text in history. The search button
     * does the same.
     */
    private void startThread(String search){
		startSearchThread(search);
		// Recording history runs on its own thread alongside the search; the displayed history
		// list is not refreshed by it.
		Thread thread = new Thread(new AddSocietyCardHistoryRunnable(search));
		thread.start();  	
    }
    /**
     * 绑定视图
     */
    private void registerView()
    {
        title_tv = (TextView)findViewById(R.id.title_tv);
        title_tv.setText("搜索帖子");
        title_left_li = (LinearLayout)findViewById(R.id.title_left_ll);
        cardSeachAll = (TextView)findViewById(R.id.card_seach_all);
        cardSeachHelp = (TextView)findViewById(R.id.card_seach_help);
        cardSeachExperience = (TextView)findViewById(R.id.card_seach_experience);
        cardSeachChat = (TextView)findViewById(R.id.card_seach_chat);
        cursor_img = (ImageView)findViewById(R.id.society_card_seach_cursor_img);
        noHistoryResultTv = (TextView)findViewById(R.id.society_card_seach_no_history_tv);
        society_card_seach_ll = (LinearLayout)findViewById(R.id.society_card_seach_ll);
        cardSeachEdt = (EditText)findViewById(R.id.society_card_seach_ev);
        cardSeachHistoryLl = (LinearLayout)findViewById(R.id.society_card_seach_history_li);
        mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.society_card_seach_history);
        // The pull-to-refresh widget wraps a plain ListView; adapters, footers and the empty view
        // are set on this inner list.
        listView = mPullToRefreshListView.getRefreshableView();
        loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
        progressBar = (ProgressBar) findViewById(R.id.society_card_seach_no_history_progress);

    }
    
    /**
     * 监听事件
     */
    private void bindListener()
    {
    	title_left_li.setOnClickListener(title_left_li_listener);
        cardSeachAll.setOnClickListener(cardSeach_btn_listener);
        cardSeachHelp.setOnClickListener(cardSeach_btn_listener);
        cardSeachExperience.setOnClickListener(cardSeach_btn_listener);
        cardSeachChat.setOnClickListener(cardSeach_btn_listener);
        society_card_seach_ll.setOnClickListener(societyCardSeach_btn_listener);
        // Whenever the adapter is null or empty, the list is hidden and this text view is shown,
        // so each empty branch sets its text before clearing the adapter.
        listView.setEmptyView(noHistoryResultTv);
        changeListView();
        
    }
    

    /**
     * Needs postsTypeList with at least three entries; afterwards the saved history is read off
     * the main thread and drawn by sendSocietyCardHistoryHandler.
     */
    private void initView()
    {
    	InitImageView();
    	initPostTypeBtn();
        // Highlights the all tab first, matching the cursor's start column and the null
        // selectedPostsType.
        setbgcolor(cardSeachAll);
        
        Thread thread = new Thread(new GetSocietyCardHistoryRunnable());
        thread.start();       
    }
    
    
    /**
     * Only the first three post types get tabs; any further entries are ignored.
     */
    private void initPostTypeBtn(){
    	cardSeachAll.setText("全部");
    	cardSeachHelp.setText(postsTypeList.get(INDEX_HELP).getTypeName());
    	cardSeachExperience.setText(postsTypeList.get(INDEX_EXPERIENCE).getTypeName());
    	cardSeachChat.setText(postsTypeList.get(INDEX_CHAT).getTypeName());
    }

    /**
     * 初始化游标
     */
    private void InitImageView()
    {
        // The cursor image is decoded only to learn its width, which sets both the start offset
        // and the step between tabs.
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.cursor_card_search).getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        // 初始化位移，相当于动画效果从哪里开始
        offset = (screenW / 4 - bmpW) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        cursor_img.setImageMatrix(matrix);
    }
    /**
     * 初始化历史数据
     */
    private void iniHistorytView()
    {
    	// With entries, builds a fresh adapter and adds the footer at most once; with none,
    	// removes the footer and shows the no-history text through the empty view.
    	if(searchContentArray !=null && searchContentArray.length > 0)
    	{
    		seachHistoryAdapter = new SeachHistoryAdapter(context,searchContentArray);
    		if(!isHistoryFoorView)
    		{
    			historyFooterRl = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_society_card_seach_footer, listView, false);
    			cardSeachClearhosityBtn = (Button) historyFooterRl.findViewById(R.id.society_card_seach_clearhosity);
    			cardSeachClearhosityBtn.setOnClickListener(cardSeachClearhosity_listener);
    			// Passing false for isSelectable keeps the footer from acting as a list item; only
    			// its button responds.
    			listView.addFooterView(historyFooterRl, null, false);
    			isHistoryFoorView = true;
    		}
    		listView.setAdapter(seachHistoryAdapter);   	
    	}
    	else
    	{
    		if(isHistoryFoorView)
    			listView.removeFooterView(historyFooterRl);
    		
    		noHistoryResultTv.setText("暂无搜索历史");
    		listView.setAdapter(null);
    	}
    }
    
    /**
     * 初始化搜索数据
     */
    private void initSeachView()
    {
		// The clear-history footer belongs to the history view, so it is taken off before results
		// are shown.
		if(isHistoryFoorView)
			listView.removeFooterView(historyFooterRl);
    	if(societyCardList !=null && societyCardList.size() > 0)
    	{
    		// A new adapter wraps the shared list object, so a later loadMore can append to it and
    		// call notifyDataSetChanged.
    		searchResultAdapter = new SearchResultAdapter(this, societyCardList);
    		listView.setAdapter(searchResultAdapter);
    	}
    	else
    	{
    		noHistoryResultTv.setText("暂无搜索历史");
    		listView.setAdapter(null);
    	} 	   
    }
    
    private void changeListView(){
		
		// Pull gestures are disabled; more pages arrive only through the footer loading callback
		// below.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullToRefreshListView.setLoadingMoreListener(new FooterLoadingLayout.LoadingMoreListener() {

			@Override
			public void loadingMore() {

				// Skips the request while a refresh is already running, so one scroll to the
				// bottom does not start overlapping page loads.
				if (!mPullToRefreshListView.isRefreshing()) {
					loadMore();
				}
			}
		});

		mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Page 1 is skipped so a single-page result does not toast at once; after paging,
				// reaching the last page reports that nothing more exists.
				if(currentPage != 1){
					if(currentPage >= totalPage){
						Toast.makeText(getApplicationContext(), "已无更多数据", Toast.LENGTH_SHORT).show();
					}	
				}
			}
		});
	}
    
    private void showProgressBar(){
		if(progressBar.getVisibility() != ProgressBar.VISIBLE){
			progressBar.setVisibility(ProgressBar.VISIBLE);
		}
	}
	
	private void hideProgressBar(){
		if(progressBar.getVisibility() != ProgressBar.GONE){
			progressBar.setVisibility(ProgressBar.GONE);
		}
	}
	
    
    /**
     * 设置按钮文字颜色
     * 
     * @param v
     */
    private void setbgcolor(TextView v)
    {
        // Every tab is reset to the default colour first, so only the tapped tab keeps the
        // highlight colour.
        TextView[] view = { cardSeachAll, cardSeachHelp, cardSeachExperience, cardSeachChat };
        for (int i = 0; i < view.length; i++)
        {
            view[i].setTextColor(Color.parseColor("#474646"));
        }
        v.setTextColor(getResources().getColor(R.color.title_bg_new));
    }
    
    /**
     * 移动游标
     * 
     * @param position
     */
    private void changeCursorImg(int position)
    {
        // Width of one tab column: both margins plus the cursor, e.g. 85 * 2 + 100 = 270, one
        // quarter of a 1080-pixel screen.
        int one = offset * 2 + bmpW;
        // Moves from the old column to the new one; going from tab 0 to tab 2 with the numbers
        // above animates x from 0 to 540.
        Animation animation = new TranslateAnimation(currIndex * one, position * one, 0, 0);
        // Must be updated after the animation is built, because the start position is read from
        // the old value.
        currIndex = position;
        animation.setFillAfter(true);// 动画终止时停留在最后一帧，不然会回到没有执行之前的状态
        animation.setDuration(300);
        cursor_img.startAnimation(animation);
    }
  
    
    /**
     * Runs off the main thread and writes postsTypeList directly, then reports success for three
     * or more types, error for an empty list and time_out for null or one or two types.
     */
    private class queryPostTypeThread implements Runnable {
		public void run() {		
			SocietyCardQueryService societyCardQueryService = new SocietyCardQueryServiceImpl(context);
			postsTypeList = societyCardQueryService.querySocietyPostType();
	
			Message msg = new Message();
			Bundle bundle = new Bundle();
			if (postsTypeList != null && postsTypeList.size() >= 3)
				bundle.putString("result", "success");
			else if (postsTypeList != null && postsTypeList.size() == 0)
				bundle.putString("result", "error");
			else
				bundle.putString("result", "time_out");
			
			msg.setData(bundle);
			queryPostTypeHandle.sendMessage(msg);
		}
	}

    /**
     * Created on the main thread, so its messages are handled there and may touch views; success
     * labels the tabs, error only stops the loader, and anything else shows a retryable error.
     */
    private Handler queryPostTypeHandle = new Handler() {
   	    @Override
   	    public void handleMessage(Message msg) {
   		  String result = msg.getData().getString("result");
   		  if(!StringUtil.isNull(result) && "success".equals(result)){
   			  loadStateView.stopLoad();
   			  initView();
   		  }else if(!StringUtil.isNull(result) && "error".equals(result)){
   			  loadStateView.stopLoad();	  
   		  }else{
   			  loadStateView.showError();
   			  loadStateView.setOnLoadErrorRlOnClick(reload_type_click_listener);
   		  }	 
   	    }  	   
   	};
  
    /** 顶部返回按钮，返回上一页 */
    private View.OnClickListener title_left_li_listener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
        	onBackPressed();
        }
    };
        
    
    /** 重新加载帖子类型 */ 
	private View.OnClickListener reload_type_click_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			startPostTypeThread();
		}
	};

    
    /** 帖子类型点击响应 */
    private View.OnClickListener cardSeach_btn_listener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
        	// The tab colour changes even when post types are missing, but the cursor, hint and
        	// selection change only when at least three types exist.
        	setbgcolor((TextView)v);
        	String search = cardSeachEdt.getText().toString().trim();
        	
        	if(postsTypeList != null && postsTypeList.size() >= 3){
        		switch (v.getId())
	        	{
	        		case R.id.card_seach_all:
	                    selectedPostsType = null;
	                    postsTypeID = INDEX_ALL;
	                    changeCursorImg(0);
	                    changeEdtHint(0);
	                    // With an empty search box the tap only changes the selected type; the
	                    // next search button press uses it.
	                    if(!StringUtil.isNull(search))
	                    	startThread(search);
	                    break;
	                case R.id.card_seach_help:
	                    selectedPostsType = postsTypeList.get(INDEX_HELP);
	                    postsTypeID = postsTypeList.get(INDEX_HELP).getId();
	                    // Cursor and hint positions are one more than the list index, since
	                    // position 0 is the all tab.
	                    changeCursorImg(1);
	                    changeEdtHint(1);
	                    if(!StringUtil.isNull(search))
	                    	startThread(search);
	                    break;
	                case R.id.card_seach_experience:
	                    selectedPostsType = postsTypeList.get(INDEX_EXPERIENCE);
	                    postsTypeID = postsTypeList.get(INDEX_EXPERIENCE).getId();
	                    changeCursorImg(2);
	                    changeEdtHint(2);
	                    if(!StringUtil.isNull(search))
	                    	startThread(search);
	                    break;
	                case R.id.card_seach_chat:
	                    selectedPostsType = postsTypeList.get(INDEX_CHAT);
	                    postsTypeID = postsTypeList.get(INDEX_CHAT).getId();
	                    changeCursorImg(3);
	                    changeEdtHint(3);
	                    if(!StringUtil.isNull(search))
	                    	startThread(search);
	                    break;
	                default:
	                    break;
	        	}
        	}
        }
    };
    
    
    /**
     * 切换类型后修正搜索框提示
     * @param index
     */
    private void changeEdtHint(int index)
    {
    	// Index is the tab position, so 1 to 3 read postsTypeList entries 0 to 2; e.g. index 2
    	// shows the name of entry 1.
    	if(index == 0)
    	{
    		cardSeachEdt.setHint("搜全部");
    	}
    	else
    	{
    		cardSeachEdt.setHint("搜"+postsTypeList.get(index-1).getTypeName());
    	}
    }
    
   
    /** 搜索按钮点击响应 */ 
    private View.OnClickListener societyCardSeach_btn_listener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
        	String search = cardSeachEdt.getText().toString().trim();
        	// Sets the field used for highlighting and for loading more pages. startSearchThread
        	// also sets it.
        	searchName = search;
        	
        	// Only non-empty text is searched and saved to history; an empty box resets paging and
        	// clears the list instead.
        	if(!StringUtil.isNull(search)){
        		startSearchThread(search);
        		//搜索历史
        		Thread thread = new Thread(new AddSocietyCardHistoryRunnable(search));
        		thread.start();  
        	}else{
        		currentPage = 1;
        		listView.setAdapter(null);
        		ToastUtil.showToast(context, "请输入搜索内容",0);
        	}        	
        }      
    };  
    


    private Handler sendSocietyCardHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Passes the page counters so the list footer can tell whether more pages remain.
			mPullToRefreshListView.onRefreshComplete(currentPage, totalPage);
			loadStateView.stopLoad();
			hideProgressBar();
			String result = msg.getData().getString("result");
			// On success the worker has already replaced societyCardList and totalPage; any other
			// result clears the list and resets to page 1.
			if ("success".equals(result)){		
				initSeachView();
			}else{
				noHistoryResultTv.setText("无相关帖子");
				currentPage = 1;
				listView.setAdapter(null);
			}
			
			super.handleMessage(msg);
		}
	};
	
	
    private void loadMore() {

		// Fetches the next page off the main thread; doInBackground must not touch views, so the
		// list update happens in onPostExecute.
		new AsyncTask<Void, Void, java.util.List<SocietyCard>>() {
			@Override
			protected java.util.List<SocietyCard> doInBackground(Void... params) {
				List<SocietyCard> list = null;
				if (societyCardQueryService == null)
					societyCardQueryService = new SocietyCardQueryServiceImpl(context);
				// Raised before the request; when the request fails onPostExecute lowers it again,
				// so page 3 failing leaves currentPage at 2 and the next attempt asks for page 3
				// again.
				currentPage ++;
				// Uses the searchName field, which is assigned whenever a search starts, so later
				// pages follow the current search.
				pageBean = societyCardQueryService.querySocietyCardList(null, selectedPostsType, currentPage, searchName);
				// An empty page counts as failure just like a null result.
				if (pageBean != null&& pageBean.getList() != null && pageBean.getList().size() > 0)
					list = pageBean.getList();
				return list;
			}

			
			@Override
			protected void onPostExecute(java.util.List<SocietyCard> result) {		
				if (result == null){
					currentPage --;
					ToastUtil.showToast(context,getResources().getString(R.string.load_more_failure),1);
				}else{	
					// Appending to the list the adapter wraps and then notifying redraws the new
					// rows without rebuilding the adapter.
					societyCardList.addAll(result);
					searchResultAdapter.notifyDataSetChanged();				
				}
				mPullToRefreshListView.onRefreshComplete(currentPage, totalPage);
			}
		}.execute();
	}
    
    
    private Handler sendSocietyCardHistoryHandler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg)
    	{
    		String result = msg.getData().getString("result");
			// History comes back as one comma-separated string and is reversed for display: stored
			// "a,b,c" is shown as c, b, a; on error nothing is redrawn.
			if(!StringUtil.isNull(result) && "success".equals(result))
			{
				String content = msg.getData().getString("content");
				String[] array = content.split(",");
				searchContentArray = new String[array.length];
				int j = array.length-1;
				for(int i=0;i<searchContentArray.length;i++){
					searchContentArray[i] = array[j];
					j--;
				}
	            iniHistorytView();
			}	
    		super.handleMessage(msg);
    	}
    };
    
    /**
     * Creates the history service, storing it in the shared field that the add, clear and delete
     * runnables reuse, then reads the saved history and posts it to sendSocietyCardHistoryHandler.
     */
    private class GetSocietyCardHistoryRunnable implements Runnable
    {
		@Override
		public void run() {
			societyCardHistoryService = new SocietyCardHistoryServiceImpl();
			String result = societyCardHistoryService.readSearchSocietyCard(context, 0);		 
			 Bundle bundle = new Bundle();
			 Message message = new Message();
			 if(!StringUtil.isNull(result)){
				 bundle.putString("result", "success");
				 bundle.putString("content", result);
			 }else{
				 bundle.putString("result", "error");
			 }
			 message.setData(bundle);
	         sendSocietyCardHistoryHandler.sendMessage(message);		
		}
    }
    
    /**
     * Clears stored history off the main thread; the listener has already emptied the on-screen
     * list, so the message it sends only reaches a handler that does nothing more.
     */
    private class ClearSocietyCardHistoryRunnable implements Runnable
    {
		@Override
		public void run() {
			if(societyCardHistoryService == null)
				societyCardHistoryService = new SocietyCardHistoryServiceImpl();
			societyCardHistoryService.clearSearchSocietyCard(context, 0);
			 Message message = new Message();
			 societyCardHistoryHandler.sendMessage(message);		
		}
    }
    
    
    private Handler societyCardHistoryHandler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg)
    	{
    		super.handleMessage(msg);
    	}
    	
    };
    
    /** 清空历史 */
    private View.OnClickListener cardSeachClearhosity_listener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
        	// Stored history is cleared in the background while the view is emptied at once,
        	// without waiting for the clear to finish.
        	Thread thread = new Thread(new ClearSocietyCardHistoryRunnable());
        	thread.start();
        	searchContentArray = null;
            iniHistorytView();
        }
    };
    
    /** 添加新的搜索历史 */
    private class AddSocietyCardHistoryRunnable implements Runnable
    {
    	private String searchContent;
    	
    	public AddSocietyCardHistoryRunnable(String searchContent)
    	{
    		this.searchContent = searchContent;
    	}

		@Override
		public void run() 
		{
			if(societyCardHistoryService == null)
				societyCardHistoryService = new SocietyCardHistoryServiceImpl();
			
			
			// Text already stored is not added again, so repeated searches do not create duplicate
			// entries.
			if(!societyCardHistoryService.hasResultSocietyCard(context, 0, searchContent))
				societyCardHistoryService.addSearchSocietyCard(context, 0, searchContent);	
		}
    	
    	
    }
    
    /**
     * 搜索历史adapter
     *
     */
    private class SeachHistoryAdapter extends BaseAdapter
    {
        private Context context;
        private LayoutInflater inflater;
        private String[] seachContent;
        
        public SeachHistoryAdapter(Context context, String[] seachContent)
        {
            this.context = context;
            this.seachContent = seachContent;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            return seachContent.length;
        }

        @Override
        public Object getItem(int position)
        {
            return seachContent[position];
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Reuses row views through the holder tag; since rows are recycled, each call sets every
         * visibility again instead of relying on the inflated defaults.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
        	ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.adapter_society_card_history, null);
				viewHolder.adapter_seach_history_tv = (TextView) convertView.findViewById(R.id.adapter_seach_history_tv);
				viewHolder.adapter_seach_history_delete_ll = (LinearLayout) convertView.findViewById(R.id.adapter_seach_history_delete_ll);
				viewHolder.adapter_seach_result_time_tv = (TextView) convertView.findViewById(R.id.adapter_seach_history_time_tv);
				viewHolder.bottomView = convertView.findViewById(R.id.adapter_society_card_history_bottom_line);
				viewHolder.topView = convertView.findViewById(R.id.adapter_society_card_history_top_line);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
          
			// The history layout is shared with search results, so the time field is hidden and
			// the delete control shown for history rows.
			viewHolder.adapter_seach_result_time_tv.setVisibility(View.GONE);
			viewHolder.adapter_seach_history_delete_ll.setVisibility(View.VISIBLE);
			
			// Only the last row shows the bottom line.
			if(position == getCount()-1){
				viewHolder.bottomView.setVisibility(View.VISIBLE);
			}else{
				viewHolder.bottomView.setVisibility(View.GONE);
			}
			
            final String content = seachContent[position];

            viewHolder.adapter_seach_history_tv.setText(content);
            convertView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                	if(!TextUtils.isEmpty(content))
                	{
                		cardSeachEdt.setText(content);
                		// Places the cursor after the inserted text.
                		cardSeachEdt.setSelection(content.length());
                		// Unlike the search button, this does not record history.
                		startSearchThread(content);
                	}	
                }
            });
            
            viewHolder.adapter_seach_history_delete_ll.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                	// Deletion runs on a worker thread, which rereads history and asks
                	// deleteSocietyCardHistoryHandler to redraw the list.
                	Thread thread = new Thread(new deleteSocietyCardHistoryRunnable(content));
                	thread.start();
                }
            });
            
            return convertView;
        }
        
		class ViewHolder {
			private TextView adapter_seach_history_tv, adapter_seach_result_time_tv;
			private LinearLayout adapter_seach_history_delete_ll;
			private View bottomView,topView;
		}
        
    }
    
    /**
     * Shows search results in the same row layout as history, with the matched text coloured in
     * each title and a tap opening the post's detail screen.
     */
    private class SearchResultAdapter extends BaseAdapter
    {
        private Context context;
        private LayoutInflater inflater;
        private List<SocietyCard> societyCardList;        
        public SearchResultAdapter(Context context, List<SocietyCard> societyCardList)
        {
            this.context = context;
            this.societyCardList = societyCardList;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            return societyCardList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return societyCardList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Uses the card id as the stable row id instead of the position.
            return societyCardList.get(position).getId();
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
        	ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.adapter_society_card_history, null);
				viewHolder.adapter_seach_result_tv = (TextView) convertView.findViewById(R.id.adapter_seach_history_tv);
				viewHolder.adapter_seach_history_delete_ll = (LinearLayout) convertView.findViewById(R.id.adapter_seach_history_delete_ll);
				viewHolder.adapter_seach_result_type_tv = (TextView) convertView.findViewById(R.id.adapter_seach_history_type_tv);
				viewHolder.adapter_seach_result_time_tv = (TextView) convertView.findViewById(R.id.adapter_seach_history_time_tv);
				viewHolder.bottomView = convertView.findViewById(R.id.adapter_society_card_history_bottom_line);
				viewHolder.topView = convertView.findViewById(R.id.adapter_society_card_history_top_line);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
          
			// The reverse of the history adapter: the time field is shown and the delete control
			// hidden.
			viewHolder.adapter_seach_result_time_tv.setVisibility(View.VISIBLE);
			viewHolder.adapter_seach_history_delete_ll.setVisibility(View.GONE);
			
			if(position == getCount()-1){
				viewHolder.bottomView.setVisibility(View.VISIBLE);
			}else{
				viewHolder.bottomView.setVisibility(View.GONE);
			}
			
			final SocietyCard societyCard = societyCardList.get(position);
            String content = societyCard.getCardTitle();
            
            // Reads the activity's searchName, so highlighting follows the most recent search
            // rather than the one that produced this row.
            if(searchName != null){
            	// 按字面文本高亮关键字，而非正则
            	content = content.replace(searchName, "<font color=\"#f03f35\">"+searchName+"</font>");
            }
            
            // The whole title, not only the inserted tag, is parsed as HTML, so any markup-like
            // characters already in the title are interpreted as well.
            Spanned sp = Html.fromHtml(content);

            viewHolder.adapter_seach_result_tv.setText(sp);
            
            // The type name appears in parentheses, e.g. "(help)", and a missing name gives an
            // empty field rather than empty brackets.
            if(StringUtil.isNull(societyCard.getCardTypeName()))
            	viewHolder.adapter_seach_result_type_tv.setText("");
            else
            	viewHolder.adapter_seach_result_type_tv.setText("(" + societyCard.getCardTypeName() +")");
            
            viewHolder.adapter_seach_result_time_tv.setText(societyCard.getCardAddtime());

            convertView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
					// The detail screen receives the card wrapped in a bundle under the key
					// "bundle", the same key convention this activity reads in onCreate.
					Intent intent = new Intent();
					intent.setClass(context, SocietyCardDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("societyCard", societyCard);
					intent.putExtra("bundle", bundle);
					startActivity(intent);
                }
            });
            
            return convertView;
        }
        
		class ViewHolder {
			private TextView adapter_seach_result_tv, adapter_seach_result_type_tv,adapter_seach_result_time_tv;
			private LinearLayout adapter_seach_history_delete_ll;
			private View bottomView,topView;
		}
        
    }
    
    /**
     * 删除搜索历史
     *
     */
    private class deleteSocietyCardHistoryRunnable implements Runnable
    {
    	private String searchStr;
    	
    	public deleteSocietyCardHistoryRunnable(String searchStr)
    	{
    		this.searchStr = searchStr;
    	}

		@Override
		public void run() 
		{
			if(societyCardHistoryService == null)
				societyCardHistoryService = new SocietyCardHistoryServiceImpl();
			
			// 删除搜索历史
			societyCardHistoryService.deleteSocietyCard(context, 0, searchStr);
			// 重新读取历史
			String resultContent = societyCardHistoryService.readSearchSocietyCard(context, 0);
			if(!StringUtil.isNull(resultContent))
			{
				searchContentArray = resultContent.split(",");
				// Sorts entries by descending string comparison instead of reversing the stored
				// order, e.g. a, c, b becomes c, b, a.
				Arrays.sort(searchContentArray, Collections.reverseOrder());
			}
			else
			{
				// Null makes iniHistorytView remove the footer and show the no-history text.
				searchContentArray = null;
			}
			Message msg = new Message();
			deleteSocietyCardHistoryHandler.sendMessage(msg);
		}
    }
    
    /**删除搜索历史后更新View*/
    private Handler deleteSocietyCardHistoryHandler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg)
    	{
    		// Runs on the main thread and redraws from searchContentArray, which the delete
    		// runnable set before sending this message.
    		iniHistorytView();
    		super.handleMessage(msg);
    	}
    };
    
    /** 获取帖子 */
    private class GetSocietyCardInfo implements Runnable
    {
    	private String searchName;

		public GetSocietyCardInfo(String searchName) {
			this.searchName = searchName;
		}
		
		
		@Override
		public void run() {
			// A new search always starts at page 1, discarding any paging from the previous
			// search.
			currentPage = 1;
			if(societyCardQueryService == null)
				societyCardQueryService = new SocietyCardQueryServiceImpl(context);
			pageBean = societyCardQueryService.querySocietyCardList(null, selectedPostsType, currentPage, searchName);
			
			Bundle bundle = new Bundle();
			Message message = new Message();
			// Only a non-empty page replaces societyCardList and totalPage; on error they keep
			// their previous values and the handler clears the list from view.
			if (pageBean != null&& pageBean.getList() != null && pageBean.getList().size() > 0) {
				totalPage = pageBean.getTotalPage();
				societyCardList = pageBean.getList();
				bundle.putString("result", "success");
			} else {
				bundle.putString("result", "error");
			}	
			message.setData(bundle);
			sendSocietyCardHandler.sendMessage(message);
		}
    }
    

}
