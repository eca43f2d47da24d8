/*
 * Shows the signed-in member's sign-in prizes as a paged list, where tapping a row opens that
 * prize's detail screen. onCreate finds the views, binds the listeners and starts the first load.
 * A worker thread fetches page 1 and reports the outcome to a Handler, which either fills the
 * adapter or shows a no-result or timeout state. Later pages come from loadMore, an AsyncTask
 * triggered by the list footer, which appends to the same list. currentPage, totalPage, pageBean
 * and signMemberPrizeList are shared by the worker thread, the Handler and the AsyncTask.
 */
package cn.welsavik.control.activity.memberCenter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SignMemberPrize;
import cn.welsavik.service.MemberIntegrationQueryService;
import cn.welsavik.service.impl.MemberIntegrationQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.FooterLoadingLayout;

import java.util.List;

/*****************************************************************************
 * 会员签到获取的奖品
 ****************************************************************************/
public class MemberSignPrizeListActivity extends BaseActivity
{
    private Button									backBtn;
    private TextView								titleText;
    private ListView								listView;
    /**
     * Holds the rows on screen, replaced wholesale by a successful first-page load and grown in
     * place by loadMore, and the adapter reads it by reference.
     */
    private List<SignMemberPrize>					signMemberPrizeList;
    /**
     * memberId is copied from the global member info on each first-page load, currentPage is the
     * last page fetched, and totalPage is set only by a successful first-page load.
     */
    private Integer									memberId, currentPage, totalPage;
    private PageBean								pageBean;
    /**
     * Created lazily by whichever background path runs first, then reused by both.
     */
    private MemberIntegrationQueryService			memberIntegrationQueryService;
    private PullToRefreshListView					pullToRefreshListView;
    private LoadStateView							loadStateView;
    private Context									context;
    private MemberSignPrizeListAdapter				memberSignPrizeListAdapter;
    
    /** 返回 */
    private View.OnClickListener	backBtn_listener	= new View.OnClickListener()
												{
													@Override
													public void onClick(View v)
													{
														onBackPressed();
													}
												};
    
    /** listView的onItemClick() */
    private AdapterView.OnItemClickListener	listViewOnItemClickListener	= new AdapterView.OnItemClickListener()
															{
																@Override
																public void onItemClick(AdapterView<?> partentView, View view, int position, long arg3)
																{
																	// The row is read back through the view's own
																	// adapter, so the tapped position maps to the
																	// SignMemberPrize in that adapter's current list.
																	SignMemberPrize signMemberPrize = (SignMemberPrize) ((Adapter) partentView.getAdapter()).getItem(position);
																	
																	Intent intent = new Intent();
																	intent.setClass(context, MemberSignPrizeInfoActivity.class);
																	// The detail screen gets only the prize id under the
																	// key "memberSignPrizeId", not the whole object.
																	intent.putExtra("memberSignPrizeId", signMemberPrize.getId());
																	startActivity(intent);
																}
															};
    
    /** 断网或者服务器超时,加载失败点击事件 */
    private View.OnClickListener	reload_tv_click_listener	= new View.OnClickListener()
														{
															@Override
															public void onClick(View v)
															{
																// One retry handler serves both the no-network state
																// and the error state, and it restarts from page 1.
																loadMemberSignPrizeThread();
															}
														};
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Views must be looked up before listeners are bound, and both before loading, because the
        // load touches loadStateView and the Handler later touches listView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_sign_prize_list);
        
        context = MemberSignPrizeListActivity.this;
        ExitUtil.getInstance().addActivity(this);
        registerView();
        bindListenerView();
        
        loadMemberSignPrizeThread();// 加载数据
    }
    
    @Override
    protected void onDestroy()
    {
        ExitUtil.getInstance().deleteActivity(this);
        
        /** 清除图片缓存 */
        List<String> urlList = CommonConstant.cacheImgUrlList.get(MemberSignPrizeListActivity.class.getName());
        if (urlList != null && urlList.size() > 0) {
            String cacheKey;
            for (int j = 0; j < urlList.size(); j++) {
                cacheKey = MemberSignPrizeListActivity.class.getName() + "-" + urlList.get(j);
                CommonConstant.downloadImage.deleteImageMemoryCache(cacheKey);
            }
        }
        System.gc();
        
        super.onDestroy();
    }
    
    /**
     * 方法名称：registerView <br>
     * 功能描述：注册控件 <br>
     */
    private void registerView()
    {
        titleText = (TextView) findViewById(R.id.title_tv);
        titleText.setText("我的奖品");
        backBtn = (Button) findViewById(R.id.title_left);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.member_sign_prize_list_view);
        // The PullToRefreshListView wraps a plain ListView, and the adapter and item clicks go on
        // that inner view.
        listView = pullToRefreshListView.getRefreshableView();
        loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
    }
    
    /**
     * 方法名称：bindListenerView <br>
     * 功能描述：绑定监听器 <br>
     */
    private void bindListenerView()
    {
        backBtn.setOnClickListener(backBtn_listener);
        setListViewDownAndUpEffect();
        listView.setOnItemClickListener(listViewOnItemClickListener);
    }
    
    /**
     * 方法名称：loadMemberSignPrizeThread <br>
     * 功能描述：加载页面数据子线程<br>
     */
    private void loadMemberSignPrizeThread()
    {
        // With no network the no-network state is shown, but with network and no signed-in member
        // (null info, null id, or id of zero or less) nothing is shown or loaded.
        if (ActivityUtil.checkNetWork(context)) {
            if (CommonConstant.MEMBER_INFO != null && CommonConstant.MEMBER_INFO.getMemId() != null && CommonConstant.MEMBER_INFO.getMemId() > 0) {
                memberId = CommonConstant.MEMBER_INFO.getMemId();
                // Any reload, including a retry after an error, starts over at page 1.
                currentPage = 1;
                loadStateView.startLoad();
                
                // The query runs on a plain thread, and its result returns to the UI thread only
                // through the sendMemberSignPrizeMessage Handler.
                Thread thread = new Thread(new GetMemberSignPrizeList());
                thread.start();
            }
        } else {
            showNoInternet();
        }
    }
    
    /**
     * 方法名称：initView <br>
     * 功能描述：初始化控件 <br>
     */
    private void initView()
    {
        // The adapter is created once. Later successful loads swap in the new list and notify, so
        // the ListView keeps the same adapter.
        if (memberSignPrizeListAdapter == null) {
            memberSignPrizeListAdapter = new MemberSignPrizeListAdapter(context, signMemberPrizeList);
            listView.setAdapter(memberSignPrizeListAdapter);
        } else {
            memberSignPrizeListAdapter.list = signMemberPrizeList;
            memberSignPrizeListAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * 方法名称：showNoInternet <br>
     * 功能描述：显示没网络状态 <br>
     */
    private void showNoInternet()
    {
        loadStateView.showNoIntent();
        // The retry listener is attached each time the state is shown.
        loadStateView.setOnNoIntentRefresh(reload_tv_click_listener);
    }
    
    /**
     * 方法名称：showTimeOut <br>
     * 功能描述：显示超时状态 <br>
     */
    private void showTimeOut()
    {
        loadStateView.showError();
        loadStateView.setOnLoadErrorRlOnClick(reload_tv_click_listener);
    }
    
    /**
     * 方法名称：showNoresult <br>
     * 功能描述：显示未领取奖品状态 <br>
     */
    private void showNoresult()
    {
        // Used when the server reports "noResult" for page 1.
        loadStateView.showNoResultTwo();
        loadStateView.setNoResultTwoText("抱歉，您还未过领取签到奖品！");
    }
    
    /**
     * 方法名称：setListViewDownAndUpEffect <br>
     * 功能描述：设置listView上啦和刷新 <br>
     */
    private void setListViewDownAndUpEffect()
    {
        // Pull gestures stay off, so further pages are reached only through the footer's load-more
        // callback.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED); // 设置刚进入不能刷新
        
        // The footer calls back here when more rows are wanted, and loadMore fetches the next
        // page.
        pullToRefreshListView.setLoadingMoreListener(new FooterLoadingLayout.LoadingMoreListener() {
            
            @Override
            public void loadingMore()
            {
                loadMore();
            }
        });
        
        pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible()
            {
                // The toast appears only for multi-page results once the last page is loaded, for
                // example currentPage 3 of totalPage 3, and a single-page result never shows it.
                if (totalPage > 1) {
                    if (currentPage >= totalPage)
                        Toast.makeText(getApplicationContext(), "已无更多数据", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    
    /**
     * 方法名称：loadMore <br>
     * 功能描述：加载更多<br>
     */
    private void loadMore()
    {
        // Runs the next-page query off the UI thread, then appends on the UI thread in
        // onPostExecute.
        new AsyncTask<Void, Void, List<SignMemberPrize>>() {
            @Override
            protected List<SignMemberPrize> doInBackground(Void... param)
            {
                // currentPage is advanced before the query so it names the page requested, for
                // example from 2 to 3.
                currentPage = currentPage + 1;
                if (memberIntegrationQueryService == null)
                    memberIntegrationQueryService = new MemberIntegrationQueryServiceImpl();
                pageBean = memberIntegrationQueryService.queryMemberSignPrizePageBean(context, memberId, currentPage);
                
                if (pageBean != null && pageBean.getList() != null && pageBean.getList().size() > 0)
                    return pageBean.getList();
                else
                    return null;
            }
            
            @Override
            protected void onPostExecute(List<SignMemberPrize> result)
            {
                if (result == null) {
                    // A null or empty page undoes the increment, so the next attempt asks for the
                    // same page again, for example 3 back to 2.
                    currentPage = currentPage - 1;
                    ToastUtil.showToast(context, getResources().getString(R.string.load_more_failure), 1);
                } else {
                    signMemberPrizeList.addAll(result);
                    memberSignPrizeListAdapter.notifyDataSetChanged();
                }
                // The footer is told the current and total page counts, so it can settle its own
                // state after either outcome.
                pullToRefreshListView.onRefreshComplete(currentPage, totalPage);
            }
        }.execute();
    }
    
    /*****************************************************************************
     * 字类
     ****************************************************************************/
    private class GetMemberSignPrizeList implements Runnable
    {
        @Override
        public void run()
        {
            // Shares the lazily created service with loadMore.
            if (memberIntegrationQueryService == null)
                memberIntegrationQueryService = new MemberIntegrationQueryServiceImpl();
            pageBean = memberIntegrationQueryService.queryMemberSignPrizePageBean(context,memberId, currentPage);
            
            // The outcome travels as a string under the key "result". If pageBean is null or its
            // state matches none of the three below, the bundle stays empty.
            Message message = new Message();
            Bundle bundle = new Bundle();
            
            // 成功刷新页面
            if (pageBean != null && "success".equals(pageBean.getResultState())) {
                // On success the list and page count are written from this worker thread, before
                // the message is sent, so the Handler sees them when it calls initView.
                bundle.putString("result", "success");
                
                signMemberPrizeList = pageBean.getList();
                totalPage = pageBean.getTotalPage();
            }
            
            // 超时
            else if (pageBean != null && "time_out".equals(pageBean.getResultState())) {
                bundle.putString("result", "time_out");
            }
            // 无结果
            else if (pageBean != null && "noResult".equals(pageBean.getResultState())) {
                bundle.putString("result", "noResult");
            }
            
            // The message is always sent, even with an empty bundle, so the loading indicator is
            // always stopped.
            message.setData(bundle);
            sendMemberSignPrizeMessage.sendMessage(message);
        }
    }
    
    /**
     * 方法名称：Handler <br>
     * 功能描述：刷新页面调用页面交互<br>
     */
    private Handler	sendMemberSignPrizeMessage	= new Handler()
												{
													// Created on the UI thread as an instance field,
													// this Handler runs handleMessage on the main
													// thread, where views may be touched.
													@Override
													public void handleMessage(Message msg)
													{
														String result = msg.getData().getString("result");
														// Loading stops before any branch, so an empty
														// result only hides the indicator and shows nothing
														// else.
														loadStateView.stopLoad();
														
														if (StringUtil.isNull(result)) {
														} else if ("success".equals(result))
															initView();
														
														else if ("noResult".equals(result))
															showNoresult();
														
														else if ("time_out".equals(result))
															showTimeOut();
													}
												};
    
    /*****************************************************************************
     * 字类
     ****************************************************************************/
    private class MemberSignPrizeListAdapter extends BaseAdapter
    {
        /**
         * Points at the activity's signMemberPrizeList, so rows appended by loadMore show after
         * notifyDataSetChanged without reassignment.
         */
        private List<SignMemberPrize>	list;
        private LayoutInflater			inflater;
        private Context					context;
        
        public MemberSignPrizeListAdapter(Context context, List<SignMemberPrize> list)
        {
            this.context = context;
            this.list = list;
            inflater = LayoutInflater.from(context);
        }
        
        @Override
        public int getCount()
        {
            // A null list counts as zero rows, so the adapter may be built before any data
            // arrives.
            return list != null && list.size() > 0 ? list.size() : 0;
        }
        
        @Override
        public Object getItem(int position)
        {
            // Returns null when the list is null or empty, and otherwise indexes it directly.
            return list != null && list.size() > 0 ? list.get(position) : null;
        }
        
        @Override
        public long getItemId(int position)
        {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup)
        {
            ViewHolder viewHolder = null;
            
            // Rows are inflated once and their child views cached in a ViewHolder tag, so recycled
            // rows skip findViewById.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                
                convertView = inflater.inflate(R.layout.adapter_member_sign_prize_list, null);
                
                viewHolder.member_sign_prize_list_picture = (ImageView) convertView.findViewById(R.id.member_sign_prize_list_picture);
                viewHolder.member_sign_prize_list_name = (TextView) convertView.findViewById(R.id.member_sign_prize_list_name);
                viewHolder.member_sign_prize_list_code = (TextView) convertView.findViewById(R.id.member_sign_prize_list_code);
                viewHolder.member_sign_prize_list_state_tv = (TextView) convertView.findViewById(R.id.member_sign_prize_list_state_tv);
                
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            
            SignMemberPrize vo = list.get(position);
            
            /** 图片 */
            String url = ActivityUtil.changeImageUrl(context, MemberSignPrizeListActivity.class, vo.getPrizePicture());
            String tag = url + "," + true;
            String oldTag = String.valueOf(viewHolder.member_sign_prize_list_picture.getTag());
            // When the ImageView's tag already equals this key, neither the placeholder nor a new
            // download task is applied.
            if (!tag.equals(oldTag)) {
                viewHolder.member_sign_prize_list_picture.setImageResource(R.drawable.voucher_value_bg);
                CommonConstant.downloadImage.addTask(url, viewHolder.member_sign_prize_list_picture);
            }
            // Queued downloads are run under this activity's class name, the same name onDestroy
            // uses to find cached URLs.
            CommonConstant.downloadImage.doTask(MemberSignPrizeListActivity.class.getName());
            
            /** 商品名称 */
            viewHolder.member_sign_prize_list_name.setText(vo.getPrizeName());
            
            /** 兑换码 */
            if ("unaccepted".equals(vo.getState())) {
                // Unredeemed prizes show the redemption code, redeemed ones show the redemption
                // time, and any other state sets neither text.
                viewHolder.member_sign_prize_list_state_tv.setText("未兑换");
                viewHolder.member_sign_prize_list_code.setText("兑换码：" + vo.getCode());
            } else if ("accepted".equals(vo.getState())) {
                viewHolder.member_sign_prize_list_state_tv.setText("已兑换");
                viewHolder.member_sign_prize_list_code.setText("兑换时间：" + vo.getAcceptPrizeTime());
            }
            
            return convertView;
        }
        
        /**
         * Holds one row's child views, set as the row view's tag.
         */
        class ViewHolder
        {
            private ImageView	member_sign_prize_list_picture;
            private TextView	member_sign_prize_list_name, member_sign_prize_list_code, member_sign_prize_list_state_tv;
        }
    }
}
