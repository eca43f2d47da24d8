/*
 * Shows a paged list of businesses marked as enterprises, loaded with the filter value "yes" and
 * drawn in a pull-to-refresh list whose pull gestures are turned off. On creation, if the network
 * is up, a background thread fetches page 1 into the activity's fields and posts a result string
 * to a main-thread Handler, which either binds the adapter or shows an empty or timeout state.
 * Later pages come from an AsyncTask that the footer's loading-more callback starts. That task
 * moves currentPage forward, appends to the list and undoes the move on failure. Map, phone and
 * row taps share one listener that reads the row position from the tapped view's tag.
 */
package cn.welsavik.control.activity.societyContent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.control.activity.SocietyLowBussinessInfoActivity;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.FavorableMerchant;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyInfoActivity;
import cn.welsavik.pojo.SocietyJoin;
import cn.welsavik.service.SocietyBussinessQueryService;
import cn.welsavik.service.impl.SocietyBussinessQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.LocationUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.FooterLoadingLayout;

import java.text.DecimalFormat;
import java.util.List;

public class SocietyEnterpriseBusinessListActivity extends BaseActivity {
    private TextView titleTv;
    private LinearLayout backBtn;
    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private LoadStateView loadStateView;
    private Context context;
    private RelativeLayout enterprise_business_seach_rl;
    
    /**
     * Created lazily by the first-page thread. loadMore uses it without a null check, so it relies
     * on that first load having run.
     */
    private SocietyBussinessQueryService societyBussinessQueryService = null;
    /**
     * Null until a first page with at least one item arrives. After that, loadMore appends later
     * pages to this object, and the adapter was built on it.
     */
    private List<SocietyJoin> societyBussinessList = null;
    /**
     * Query filter reused for every page. The first-page thread creates it and marks it as an
     * enterprise filter.
     */
    private SocietyJoin societyBusiness;
    /**
     * Holds the page object from the most recent loadMore query.
     */
    private PageBean busPageBean;
    /**
     * The user's coordinates. While either this or double_lat is null, every row hides its
     * distance block.
     */
    private Double double_lng;
    private Double double_lat;
    private SocietyBussinessAdapter societyBussinessAdapter;
    /**
     * One-based page counter. The first load resets it to 1, loadMore increments it before
     * querying, and loadMore decrements it again if that query yields nothing.
     */
    private Integer currentPage;
    /**
     * Set only from a successful first page, so it stays 0 when the first load found nothing or
     * timed out.
     */
    private Integer totalPage = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_business_list);
        // Assigned first because registerView, loadView and the adapter all use this context.
        context = this;
        // Registers with the shared exit tracker. onDestroy removes this same instance.
        ExitUtil.getInstance().addActivity(this);
        // Views must be looked up before listeners are bound, and loadView needs loadStateView to
        // exist.
        registerView();
        bindListener();
        loadView();
    }
    
    @Override
    protected void onDestroy() {
        
        ExitUtil.getInstance().deleteActivity(SocietyEnterpriseBusinessListActivity.this);
        // The image cache list is keyed by this class's name. Each memory-cache entry is keyed by
        // that name, a dash and the URL, e.g. the class name followed by "-a.png". Only those
        // entries are evicted here.
        List<String> urlList = CommonConstant.cacheImgUrlList.get(SocietyEnterpriseBusinessListActivity.class.getName());
        if (urlList != null&&urlList.size()>0) {
            for (int i = 0; i < urlList.size(); i++) {
                String imgUrl_ = SocietyEnterpriseBusinessListActivity.class.getName()+"-"+urlList.get(i);
                CommonConstant.downloadImage.deleteImageMemoryCache(imgUrl_);
            }
        }
        System.gc();
        super.onDestroy();
    }
    /**
     * 实例化组件.
     */
    private void registerView() {
        titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText("名企联盟");
        backBtn = (LinearLayout) findViewById(R.id.title_left_ll);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.enterprise_business_lv);
        // The inner ListView is what receives the adapter. The wrapper only manages refresh state
        // and the footer.
        listView = pullToRefreshListView.getRefreshableView();
        // Pull gestures are off. More pages load only through the footer's loading-more listener
        // set up in initRefresh.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
        enterprise_business_seach_rl = (RelativeLayout) findViewById(R.id.enterprise_business_seach_rl);
    }

    /**
     * 处理按钮事件.
     */
    private void bindListener() {
        backBtn.setOnClickListener(backBtn_listener);
        enterprise_business_seach_rl.setOnClickListener(seachListener);
    }
    private void initView(){
        // The adapter is created once and keeps the list reference it was given. Later calls only
        // re-attach it.
        if (societyBussinessAdapter==null) {
            societyBussinessAdapter = new SocietyBussinessAdapter(context, societyBussinessList);
        }
        listView.setAdapter(societyBussinessAdapter);
        // Passes the page counters along with the refresh-complete call so the list view knows how
        // far paging has gone.
        pullToRefreshListView.onRefreshComplete(currentPage,totalPage);
        // Paging listeners are bound only after the first page is shown, so loadMore never runs
        // before the service, filter and list exist.
        initRefresh();
    }
    /**
     * 加载.
     */
    private void loadView() {
        // 判断网络是否正常
        if (ActivityUtil.checkNetWork(context)) {
            // 加载数据
            // 1-获取
            Thread societyEnterpriseBusinessRunnable = new Thread(new GetEnterpriseBusinessRunnable());
            // The thread is started before startLoad. This is safe because the Handler's stopLoad
            // runs on the main thread only after this method returns.
            societyEnterpriseBusinessRunnable.start();
            loadStateView.startLoad();
        } else {
            // No request is made offline. The retry listener installed below calls loadView again,
            // starting over from page 1.
            showNoInternet();
        }
    }

    /**
     * 提示无网络.
     */
    private void showNoInternet() {
        loadStateView.showNoIntent();
        // 无网络-重新刷新监听
        loadStateView.setOnNoIntentRefresh(reload_tv_click_listener);
    }
    /**
     * 提示链接超时.
     */
    private void showTimeOut() {
        // Reached when the first-page query returned no page object at all. Retry restarts the
        // whole first load.
        loadStateView.showError();
        // 提示链接超时-重新刷新监听
        loadStateView.setOnLoadErrorRlOnClick(reload_tv_click_listener);
    }
    /**
     * 提示查询结果为空.
     */
    private void showNoresult() {
        // Unlike the other two states, this one installs no retry listener.
        loadStateView.showNoResultTwo();
        loadStateView.setNoResultTwoText("抱歉，还没有企业商家入住！");
    }
    private void initRefresh() {

        pullToRefreshListView.setLoadingMoreListener(new FooterLoadingLayout.LoadingMoreListener() {

            @Override
            public void loadingMore() {
                // Skips the request while a refresh is already running, so two page requests
                // cannot overlap and bump currentPage twice.
                if (!pullToRefreshListView.isRefreshing()) {
                    loadMore();
                }
            }
        });
        
        pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
        
            @Override
            public void onLastItemVisible() {
                // Toasts the end-of-data message only when all pages are loaded and the list holds
                // at least 10 items. For example, page 3 of 3 with 25 items toasts, while page 1
                // of 1 with 4 items stays silent.
                if(currentPage.intValue()>=totalPage.intValue()){
                    if(societyBussinessList!=null&&societyBussinessList.size()>=10){
                        ToastUtil.showToast(context, getResources().getString(R.string.loading_finish), Toast.LENGTH_SHORT);  
                    }
                }
            }
        });
        
    }
    
    /**
     * 加载更多.
     */
    private void loadMore() {

        new AsyncTask<Void, Void, List<SocietyJoin>>() {
            // Tells a query that ran and failed (counter already advanced) apart from one skipped
            // because the network check failed (counter untouched).
            private boolean pageAdvanced = false;

            @Override
            protected List<SocietyJoin> doInBackground(Void... params) {
                List<SocietyJoin> societyBussinessL = null;
                // 判断网络是否正常
                if (ActivityUtil.checkNetWork(context)) {
                    // Advances before querying, so the service is asked for the next page. This
                    // runs on the background thread.
                    currentPage++;
                    pageAdvanced = true;
                    // Stores the fetched page object in the activity field. A null page leaves the
                    // result null, which onPostExecute treats as failure.
                    busPageBean = societyBussinessQueryService.queryBussinessInfo(context, societyBusiness, currentPage);
                    if (busPageBean != null) {
                        societyBussinessL = busPageBean.getList();
                    }
                }
                return societyBussinessL;
            }

            protected void onPostExecute(List<SocietyJoin> result) {
                // An empty but non-null page list goes to the success branch and simply appends
                // nothing.
                if (result == null) {
                    if (pageAdvanced) {
                        // Rolls the counter back so the next attempt asks for the same page. For
                        // example, 2 goes to 3, the query fails, and the counter returns to 2, so
                        // page 3 is requested again.
                        currentPage--;
                        ToastUtil.showToast(context, getResources().getString(R.string.data_refresh_failure), Toast.LENGTH_SHORT);  
                    }else{
                        ToastUtil.showToast(context, getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);  
                    }
                    pullToRefreshListView.onRefreshComplete(currentPage,totalPage);
                } else {
                    // Requires the list and adapter from the first load. The append plus notify
                    // makes the adapter show the new rows, because it holds this same list.
                    societyBussinessList.addAll(result);
                    societyBussinessAdapter.notifyDataSetChanged();
                    // Reports completion on both branches so the footer leaves its loading state.
                    pullToRefreshListView.onRefreshComplete(currentPage,totalPage);
                    super.onPostExecute(result);
                }
            }

        }.execute();
    }
    /**
     * Loads page 1 off the main thread. Its outcome reaches the UI only as the "result" string in
     * a Message, read by sendEnterpriseBusinessHandler.
     */
    private class GetEnterpriseBusinessRunnable implements Runnable{

        @Override
        public void run() {
            if (societyBussinessQueryService == null) {
                societyBussinessQueryService = new SocietyBussinessQueryServiceImpl();
            }
            if (societyBusiness == null) {
                societyBusiness = new SocietyJoin();
            }
            // Restricts the query to businesses flagged as enterprises. Every page request reuses
            // this filter.
            societyBusiness.setIsEnterprise("yes");
            // Each run restarts paging from the first page.
            currentPage=1;
            PageBean pageBean = societyBussinessQueryService.queryBussinessInfo(context, societyBusiness, currentPage);
            Message msg = new Message();
            Bundle b = new Bundle();
            if (pageBean != null) {
                // A non-empty list gives "success" and stores both the list and the total page
                // count. An empty or null list gives "noResult". A null page object gives
                // "time_out".
                if (pageBean.getList() != null && pageBean.getList().size() > 0) {
                    societyBussinessList = pageBean.getList();
                    totalPage = pageBean.getTotalPage();
                    b.putString("result", "success");
                } else {
                    b.putString("result", "noResult");
                }
            } else {
                b.putString("result", "time_out");
            }
            msg.setData(b);
            // The Handler was created on the main thread with the activity, so handleMessage runs
            // there and may touch views.
            sendEnterpriseBusinessHandler.sendMessage(msg);
            
        }
        
    }
    /**
     * 加载界面重新刷新按钮事件响应.
     */

    private OnClickListener reload_tv_click_listener = new OnClickListener() {
        public void onClick(View v) {
            loadView();
        }
    };

    private OnClickListener backBtn_listener = new OnClickListener() {
        public void onClick(View v) {
            onBackPressed();
        }
    };
    private OnClickListener seachListener = new OnClickListener() {
        
        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent();
            intent.setClass(context, SocietyFindBusinessActivity.class);
            // Tells the search screen which list it was opened from.
            intent.putExtra("activityFrom", "enterpriseBusiness");
            startActivity(intent);
            
        }
    };
    /**
     * Draws one business per row. The list reference is captured when it is built, so appends
     * elsewhere show only after notifyDataSetChanged.
     */
    private class SocietyBussinessAdapter extends BaseAdapter{
        
        private Context context;
        private LayoutInflater inflater;
        private List<SocietyJoin> societyBussinessList;
        /**
         * Formats distances with exactly two decimals, e.g. 345.6 becomes "345.60".
         */
        DecimalFormat df = new DecimalFormat("0.00");
        
        public SocietyBussinessAdapter(Context context,List<SocietyJoin> societyBussinessList){
            this.context=context;
            this.societyBussinessList = societyBussinessList;
            this.inflater = LayoutInflater.from(context);
        }
        
        @Override
        public int getCount() {
            // A null or empty list yields 0 rows, so getView is never asked for a row in that
            // case.
            return (societyBussinessList != null && societyBussinessList.size() > 0) ? societyBussinessList.size() : 0;
        }

        @Override
        public SocietyJoin getItem(int position) {
            // Returns null when the list is null or empty. Callers of getItem check for null
            // before use.
            return (societyBussinessList != null && societyBussinessList.size() > 0) ? societyBussinessList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return (societyBussinessList != null && societyBussinessList.size() > 0) ? position : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // View-holder pattern: child views are looked up once per inflated row and stored in
            // the tag. Recycled rows reuse them.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.adapter_society_bussiness_new_list, null);
                
                
                viewHolder.adapter_society_bussiness_name = (TextView) convertView.findViewById(R.id.adapter_society_bussiness_new_name);
                viewHolder.adapter_society_bussiness_addr = (TextView) convertView.findViewById(R.id.adapter_society_bussiness_new_addr);
                viewHolder.adapter_society_bussiness_distance = (TextView) convertView.findViewById(R.id.adapter_society_bussiness_new_distance);
                
                viewHolder.adapter_society_bussiness_new_map_li = (LinearLayout) convertView.findViewById(R.id.adapter_society_bussiness_new_map_li);
                viewHolder.adapter_society_bussiness_map_ll = (LinearLayout) convertView.findViewById(R.id.adapter_society_bussiness_new_map_ll);
                
                viewHolder.adapter_society_bussiness_phone_ll = (LinearLayout) convertView.findViewById(R.id.adapter_society_bussiness_new_phone_ll);
                viewHolder.adapter_society_business_add_view_ll = (LinearLayout) convertView.findViewById(R.id.adapter_society_business_add_view_ll);
                viewHolder.adapter_society_bussiness_new_list_line = (LinearLayout) convertView.findViewById(R.id.adapter_society_bussiness_new_list_line);
                viewHolder.adapter_society_business_ding = (ImageView) convertView.findViewById(R.id.adapter_society_business_ding);
                viewHolder.adapter_society_business_wai = (ImageView) convertView.findViewById(R.id.adapter_society_business_wai);
                viewHolder.adapter_society_business_shopping =(ImageView) convertView.findViewById(R.id.adapter_society_business_shopping);
                viewHolder.adapter_society_business_qiye =(ImageView) convertView.findViewById(R.id.adapter_society_business_qiye);
                
                viewHolder.bussiness_new_list_score_iv =(ImageView) convertView.findViewById(R.id.bussiness_new_list_score_iv);
                
                convertView.setTag(viewHolder);
            }else{
                viewHolder=(ViewHolder) convertView.getTag();
            }
            
            // Reads the list directly. This is valid because getCount guarantees that position is
            // in range.
            final SocietyJoin societyBussiness = societyBussinessList.get(position);
            viewHolder.adapter_society_bussiness_name.setText(societyBussiness.getTitle());
            // Every branch below sets all three icons, because a recycled row may still show icons
            // from its previous business.
            if(!StringUtil.isNull(societyBussiness.getZanType())){
                // Storefront type ("mendian") shows only the shopping icon.
                if("mendian".equals(societyBussiness.getZanType())){
                    viewHolder.adapter_society_business_ding.setVisibility(View.GONE);
                    viewHolder.adapter_society_business_wai.setVisibility(View.GONE);
                    viewHolder.adapter_society_business_shopping.setVisibility(View.VISIBLE);
                }else if("canyin".equals(societyBussiness.getZanType())){
                    //餐饮显示model
                    if(!StringUtil.isNull(societyBussiness.getBussinessModel())){
                        viewHolder.adapter_society_business_ding.setVisibility(View.GONE);
                        viewHolder.adapter_society_business_wai.setVisibility(View.GONE);
                        viewHolder.adapter_society_business_shopping.setVisibility(View.GONE);
                        // The business model is a comma-separated list. For "takeaway,compartment"
                        // both the takeaway and compartment icons appear, for "takeaway" only the
                        // takeaway one, and unknown entries show nothing.
                        String[] mode = societyBussiness.getBussinessModel().split(",");
                        for (int i = 0; i < mode.length; i++) {
                            if("takeaway".equals(mode[i])){
                                viewHolder.adapter_society_business_wai.setVisibility(View.VISIBLE);
                            }
                            if("compartment".equals(mode[i])){
                                viewHolder.adapter_society_business_ding.setVisibility(View.VISIBLE);
                            }
                        }
                    }else{
                        viewHolder.adapter_society_business_ding.setVisibility(View.GONE);
                        viewHolder.adapter_society_business_wai.setVisibility(View.GONE);
                        viewHolder.adapter_society_business_shopping.setVisibility(View.GONE);
                    }
                }else{
                    viewHolder.adapter_society_business_ding.setVisibility(View.GONE);
                    viewHolder.adapter_society_business_wai.setVisibility(View.GONE);
                    viewHolder.adapter_society_business_shopping.setVisibility(View.GONE);
                }
                
            }else{
                viewHolder.adapter_society_business_ding.setVisibility(View.GONE);
                viewHolder.adapter_society_business_wai.setVisibility(View.GONE);
                viewHolder.adapter_society_business_shopping.setVisibility(View.GONE);
            }
            
            // The enterprise badge shows only when the flag equals "yes". Any other value, or
            // none, hides it.
            if(!StringUtil.isNull(societyBussiness.getIsEnterprise())&&"yes".equals(societyBussiness.getIsEnterprise())){
                viewHolder.adapter_society_business_qiye.setVisibility(View.VISIBLE);
            }else{
                viewHolder.adapter_society_business_qiye.setVisibility(View.GONE);
            }
            
            // Scores 0 to 5 pick the matching grade image. Any other score leaves the image's
            // background as it was.
            switch (societyBussiness.getCommentScore()) {
            case 0:
                viewHolder.bussiness_new_list_score_iv.setBackgroundResource(R.drawable.bussiness_list_grade0);
                break;
            case 1:
                viewHolder.bussiness_new_list_score_iv.setBackgroundResource(R.drawable.bussiness_list_grade1);
                break;
            case 2:
                viewHolder.bussiness_new_list_score_iv.setBackgroundResource(R.drawable.bussiness_list_grade2);
                break;
            case 3:
                viewHolder.bussiness_new_list_score_iv.setBackgroundResource(R.drawable.bussiness_list_grade3);
                break;
            case 4:
                viewHolder.bussiness_new_list_score_iv.setBackgroundResource(R.drawable.bussiness_list_grade4);
                break;
            case 5:
                viewHolder.bussiness_new_list_score_iv.setBackgroundResource(R.drawable.bussiness_list_grade5);
                break;

            default:
                break;
            }
            if(!StringUtil.isNull(societyBussiness.getAddress())){
                viewHolder.adapter_society_bussiness_addr.setText(societyBussiness.getAddress());
            }else{
                // Placeholder text for a missing address.
                viewHolder.adapter_society_bussiness_addr.setText("暂无商家地址");
            }
            viewHolder.adapter_society_bussiness_addr.setTag(position);
            
            // Distance is shown only when both user coordinates exist and the business latitude
            // and longitude are both present and greater than zero.
            if ((!(double_lat==null)) && (!(double_lng==null)) && societyBussiness.getLat() != null
                    && societyBussiness.getLng() != null&&(societyBussiness.getLat()>0.0)&&(societyBussiness.getLng()>0.0)) {
                
                Double distance = LocationUtil.getDistatce(double_lat, double_lng, societyBussiness.getLat(),
                        societyBussiness.getLng());
                // The distance is treated as kilometres. For example, 0.3456 becomes 345.60 metres
                // ("米"), and 2.5 is shown as 2.50 kilometres ("千米").
                if(distance<1.0){
                    double mi = distance*1000;
                    String dis = df.format(mi); 
                    String meter = String.valueOf(dis) + "米";
                    viewHolder.adapter_society_bussiness_distance.setText(meter);
                }else{
                    String dis = df.format(distance); 
                    String meter1 = String.valueOf(dis) + "千米";
                    viewHolder.adapter_society_bussiness_distance.setText(meter1);
                }
                viewHolder.adapter_society_bussiness_new_map_li.setVisibility(View.VISIBLE);
                
            }else{
                viewHolder.adapter_society_bussiness_new_map_li.setVisibility(View.GONE);
            }
            
            // The container's tag records which business id its child views were built for.
            Object obj = viewHolder.adapter_society_business_add_view_ll.getTag();
            
            // Rebuilds only when the row is new or was recycled from another business. For
            // example, tag "12" with business 12 keeps its children, while business 15 clears them
            // and inflates new ones.
            if (obj == null || (!String.valueOf(obj).equals(String.valueOf(societyBussiness.getId())))) {
                List<SocietyInfoActivity> socitfoActivityList = societyBussiness.getSocietyInfoActivityList();
                // Clears entries left from the previous business before inflating the new ones.
                if (viewHolder.adapter_society_business_add_view_ll.getChildCount() > 0) {
                    viewHolder.adapter_society_business_add_view_ll.removeAllViews();
                }
                if (socitfoActivityList != null && socitfoActivityList.size() > 0) {
                    for (int i = 0, m = socitfoActivityList.size(); i < m; i++) {
                        final SocietyInfoActivity sActivity = socitfoActivityList.get(i);
                        View itemAddView = inflater.inflate(R.layout.adapter_business_list_activity_item, null);
                        LinearLayout activityLi = (LinearLayout) itemAddView
                                .findViewById(R.id.adapter_society_bussiness_activity_ll);
                        ImageView activityIcon = (ImageView) itemAddView
                                .findViewById(R.id.adapter_society_bussiness_activity_icon);
                        TextView activityTitle = (TextView) itemAddView
                                .findViewById(R.id.adapter_society_bussiness_activity_tv);
                        activityIcon.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.adapter_society_bussiness_youhui_icon));
                        activityTitle.setText(sActivity.getTitle());
                        // Color.alpha(0) is 0, which as a colour is fully transparent.
                        itemAddView.setBackgroundColor(Color.alpha(0));
                        viewHolder.adapter_society_business_add_view_ll.addView(itemAddView);

                        // The click handler reads the promotion back from this tag rather than
                        // from the loop variable.
                        activityLi.setTag(sActivity);
                        activityLi.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Copies the promotion and its captured business into a
                                // FavorableMerchant for the detail screen.
                                SocietyInfoActivity activity = (SocietyInfoActivity) v.getTag();
                                FavorableMerchant favorableMerchant = new FavorableMerchant();
                                favorableMerchant.setId(activity.getId());
                                favorableMerchant.setTitle(activity.getTitle());
                                favorableMerchant.setContent(activity.getContent());
                                favorableMerchant.setStartTime(activity.getBeginTime());
                                favorableMerchant.setEndTime(activity.getEndTime());
                                favorableMerchant.setActivityPublishTime(activity.getPubTime());
                                favorableMerchant.setBusinessId(String.valueOf(societyBussiness.getId()));
                                favorableMerchant.setBusinessName(societyBussiness.getTitle());
                                favorableMerchant.setBusinessAdress(societyBussiness.getAddress());
                                favorableMerchant.setGrade(societyBussiness.getGrade());
                                // Coordinates are copied only when both are present, so a
                                // half-filled pair is never passed on.
                                if (societyBussiness.getLat() != null && societyBussiness.getLng() != null) {

                                    favorableMerchant.setBusinessLat(societyBussiness.getLat());
                                    favorableMerchant.setBusinessLng(societyBussiness.getLng());
                                }
                                favorableMerchant.setBusinessZanType(societyBussiness.getZanType());
                                if(societyBussiness.getZanTypeId()!=null){
                                    favorableMerchant.setBusinexsZanTypeId(societyBussiness.getZanTypeId());
                                }                               
                                Bundle bundleActivity = new Bundle();
                                bundleActivity.putSerializable("favorableMerchant", favorableMerchant);
                                bundleActivity.putString("type", "business");
                                // The detail screen receives the promotion id both inside the
                                // serialized object and as a separate integer.
                                bundleActivity.putInt("activityId", favorableMerchant.getId());
                                Intent intent = new Intent(context, SocietyDoingsFavorableInfoActivity.class);
                                intent.putExtras(bundleActivity);
                                startActivity(intent);
                            }
                        });
                    }

                }
                // Set even when there are no promotions, so an empty row for the same business is
                // not cleared again on its next bind.
                viewHolder.adapter_society_business_add_view_ll.setTag(String.valueOf(societyBussiness.getId()));
            }
            
            // Position tags let common_listener find the business behind the tapped view.
            viewHolder.adapter_society_bussiness_map_ll.setTag(position);
            viewHolder.adapter_society_bussiness_map_ll.setOnClickListener(common_listener);
            
            viewHolder.adapter_society_bussiness_phone_ll.setTag(position);
            viewHolder.adapter_society_bussiness_phone_ll.setOnClickListener(common_listener);
            
            viewHolder.adapter_society_bussiness_new_list_line.setTag(position);
            viewHolder.adapter_society_bussiness_new_list_line.setOnClickListener(common_listener);
            
            return convertView;
        }
        
        /**
         * Holds the child views found once per inflated row. The adapter reads them on every bind.
         */
        class ViewHolder{
            private TextView adapter_society_bussiness_name;
            private ImageView bussiness_new_list_score_iv;
            private TextView adapter_society_bussiness_addr;
            private TextView adapter_society_bussiness_distance;
            private TextView adapter_society_bussiness_browse;
            private LinearLayout adapter_society_bussiness_new_map_li;
            private LinearLayout adapter_society_bussiness_map_ll;
            private LinearLayout adapter_society_bussiness_phone_ll;
            private LinearLayout adapter_society_business_add_view_ll;
            private LinearLayout adapter_society_bussiness_new_list_line;
            private ImageView adapter_society_business_ding;
            private ImageView adapter_society_business_wai;
            private ImageView adapter_society_business_shopping;
            private ImageView adapter_society_business_qiye;
            
        }
    }
    /**
     * One listener serves the map, phone and row-body views. It tells them apart by view id and
     * gets the row index from the view's tag.
     */
    private OnClickListener common_listener = new OnClickListener() {
        
        @Override
        public void onClick(View view) {
            Integer postion = (Integer) view.getTag();
            // getItem returns null on an empty list, and each case below checks for that.
            final SocietyJoin bussiness = societyBussinessAdapter.getItem(postion);
            switch (view.getId()) {
            case R.id.adapter_society_bussiness_new_map_ll:
                // Navigation opens only for a business with both coordinates.
                if (bussiness != null && bussiness.getLat() != null && bussiness.getLng() != null) {
                    
                    ActivityUtil.showSocietyMapNavigationBusinessActivity(context, bussiness,1);
                }
                break;
            case R.id.adapter_society_bussiness_new_phone_ll:
                
                // Dialing starts only when a mobile number is present.
                if (bussiness != null && !StringUtil.isNull(bussiness.getMobile())) {
                    ActivityUtil.showCallPhoneActivity(context, bussiness.getMobile());
                }
                break;
            case R.id.adapter_society_bussiness_new_list_line:
                
                // Routing depends on grade. A null business or missing grade only logs.
                if (bussiness != null && !StringUtil.isNull(bussiness.getGrade())) {
                    // For "extreme" grade, a storefront with a type id opens the store page and a
                    // dining business opens the dining page. Anything else, and every other grade,
                    // opens the basic business info screen.
                    if(bussiness.getGrade().equals("extreme")){
                        
                        if(!StringUtil.isNull(bussiness.getZanType()) && bussiness.getZanType().equals("mendian") && bussiness.getZanTypeId()!= null){
                            //跳转到门店
                            ActivityUtil.ShowMendianShopIndexActivity(context, bussiness.getId(), bussiness.getZanTypeId());
                        }else if(!StringUtil.isNull(bussiness.getZanType()) && bussiness.getZanType().equals("canyin")){
                            //跳转到餐饮
                            ActivityUtil.ShowCanyinShopIndexActivity(context, bussiness.getId(), bussiness.getZanTypeId());
                        }else{
                            Intent intent = new Intent();
                            // The detail screen receives the business id under the extra
                            // "bussinessId".
                            intent.putExtra("bussinessId", bussiness.getId());

                            intent.setClass(context, SocietyLowBussinessInfoActivity.class);
                            context.startActivity(intent);
                        }
                        
                    }else{
                        Intent intent = new Intent();
                        intent.putExtra("bussinessId", bussiness.getId());

                        intent.setClass(context, SocietyLowBussinessInfoActivity.class);
                        context.startActivity(intent);
                    }
                    
                    
                } else {
                    Log.v("newBusinessList", "bussiness.getGrade or bussiness is null");
                }
                break;

            default:
                break;
            }
            
        }
    };
    /**
     * Turns the first-page thread's result string into a screen state. The loader stops before any
     * branch, so an empty or unknown result just leaves the loader stopped.
     */
    private Handler sendEnterpriseBusinessHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String result = msg.getData().getString("result");
            loadStateView.stopLoad();
            if (!StringUtil.isNull(result)) {
                if ("success".equals(result)) {
                    // initView also binds the paging listeners, so paging becomes possible only
                    // after a successful first page.
                    initView();
                } else if ("noResult".equals(result)) {
                    showNoresult();
                } else if ("time_out".equals(result)) {
                    showTimeOut();
                }
            }
        }
    };
    
}
