/*
 * Loads and shows one community activity by id: its title, introduction, address and time range.
 * onCreate binds the views and the title bar, reads activityId and starts a query only when the id
 * is not -1. startQueryThread checks the network and shows the loading state, and a worker stores
 * the result in infoActivity. It then sends "success", "error" or "time_out" to a handler, which
 * fills the page, shows an empty-state text or shows an error view with a retry. The no-network
 * and error views both retry through the same listener, which runs startQueryThread again.
 * onDestroy removes the activity from ExitUtil and clears the memory-cached images stored under
 * this class's name.
 */
package cn.welsavik.control.activity.societyContent;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.control.view.CustomTextView;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.SocietyInfoActivity;
import cn.welsavik.service.SocietyEventQueryService;
import cn.welsavik.service.impl.SocietyEventQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.DateUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.zan_society.R;

import java.util.List;

/**
 * 描述:社区活动详情
 * 
 */
public class SocietyDoingsDetailActivity extends BaseActivity {
    
    private TextView title_tv;
    private LinearLayout title_left_ll;
    private LinearLayout title_right_ll;
    
    private TextView doing_detail_title;
    private CustomTextView doing_detail_introduction; 
    private TextView doing_detail_address;
    private TextView doing_detail_doing_time;
    private LoadStateView loadStateView;
    
    private SocietyEventQueryService societyEventQueryService;
    
    private SocietyInfoActivity infoActivity;
    
    /**
     * -1 means no id was passed; then no query is made and the page stays empty.
     */
    private int activityId;
    
    private Context doing_context;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, or Android throws an
        // exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  //去掉标题栏
        setContentView(R.layout.activity_society_doings_detail);
        doing_context = this;
        ExitUtil.getInstance().addActivity(this);
        
        registerView();
        initTitle();
        bindListener();
        
        if (getIntent().getExtras() != null) {
        	activityId = getIntent().getExtras().getInt("activityId", -1);
        	if (activityId != -1) {
        		//开始请求
        		startQueryThread();
        	}
        }
    }

    /**
     * 初始化控件
     */
    private void registerView() {
        title_tv = (TextView)findViewById(R.id.title_tv);
        title_left_ll = (LinearLayout)findViewById(R.id.title_left_ll);
        title_right_ll = (LinearLayout)findViewById(R.id.title_right_ll);
        
        doing_detail_title = (TextView)findViewById(R.id.doing_detail_title);
        doing_detail_introduction = (CustomTextView)findViewById(R.id.doing_detail_introduction);
        doing_detail_address = (TextView)findViewById(R.id.doing_detail_address);
        doing_detail_doing_time = (TextView)findViewById(R.id.doing_detail_doing_time);
        loadStateView = (LoadStateView)findViewById(R.id.loadStateView);
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        title_tv.setText("活动详情");
        
        title_left_ll.setVisibility(View.VISIBLE);
        title_right_ll.setVisibility(View.GONE);
    }

    /**
     * 初始化数据
     */
    private void initializePage() {
        doing_detail_title.setText(infoActivity.getTitle());
        // Filled only after a "success" message, which guarantees that infoActivity is not null
        // and has an id.
        doing_detail_introduction.setText(infoActivity.getContainerList());
        doing_detail_address.setText(infoActivity.getActivityAddress());
        
        // The dash is always added, so a missing end shows "<start>-" plus the unknown-time text,
        // and a missing start puts that text before the dash.
        StringBuffer stringBuffer = new StringBuffer();
        if (!StringUtil.isNull(infoActivity.getStartTime())) {
        	stringBuffer.append(DateUtil.getDateFromPrecisionTime(infoActivity.getStartTime()));
            stringBuffer.append("-");
        } else {
        	stringBuffer.append("时间不详");
            stringBuffer.append("-");
        }
        if (!StringUtil.isNull(infoActivity.getEndTime())) {
        	stringBuffer.append(DateUtil.getDateFromPrecisionTime(infoActivity.getEndTime()));
        } else {
        	stringBuffer.append("时间不详");
        }
        doing_detail_doing_time.setText(stringBuffer);
    }
    
    /**
     * 初始化按键监听
     */
    private void bindListener() {
        title_left_ll.setOnClickListener(title_left_listener);
    }
    
    /**
     * 
     * 大标题栏的后退按钮监听
     * 
     */
    private View.OnClickListener title_left_listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };
    
    /* 开启线程，用来进行请求 */
    private void startQueryThread() {
        // Without a network, no thread is started; the no-network view gets the retry listener.
        boolean netState = ActivityUtil.checkNetWork(doing_context);
        if (netState) {
            // The isStart check keeps a retry from restarting a load that is already running.
            if (!loadStateView.isStart()) {
                loadStateView.startLoad();
            }
            Thread thread = new Thread(new queryActivityDetailThread());
            thread.start();
        } else {
            loadStateView.showNoIntent();
            loadStateView.setOnNoIntentRefresh(reload_tv_click_listener);
        }
    }
    
    private View.OnClickListener reload_tv_click_listener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // Shared by the no-network view and the error view, so both retry through the network
            // check again.
            startQueryThread();
        }
    };
    
    /* 请求活动详情 */
    private class queryActivityDetailThread implements Runnable {
        public void run() {
            if (societyEventQueryService == null) {
            	societyEventQueryService = new SocietyEventQueryServiceImpl(doing_context);
            }
            // The field is written on the worker thread and read by initializePage only after the
            // handler gets "success".
            infoActivity = societyEventQueryService.queryDoingDetail(activityId);
            Bundle bundle = new Bundle();
            // An object with an id counts as success, an object without an id means the server had
            // no data, and a null result is reported as "time_out".
            if (infoActivity != null && infoActivity.getId() != null) {
                //有数据返回
                bundle.putString("result", "success");
            } else if (infoActivity != null && infoActivity.getId() == null) {
                //服务器端无数据
                bundle.putString("result", "error");
            } else {
                bundle.putString("result", "time_out");
            }
            Message message = new Message();
            message.setData(bundle);
            queryActivityDetailHandler.sendMessage(message);
        }
        
    }
    
    private Handler queryActivityDetailHandler = new Handler(){
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
            String result = msg.getData().getString("result");
            if (!StringUtil.isNull(result) && "success".equals(result )) {
                // The loading state is stopped before the views are filled.
                loadStateView.stopLoad();
                initializePage();
            } else if (!StringUtil.isNull(result) && "error".equals(result)) {
                loadStateView.showNoResultTwo();
                loadStateView.setNoResultTwoText("暂无活动");
            } else {
                loadStateView.showError();
                loadStateView.setOnLoadErrorRlOnClick(reload_tv_click_listener);
            }
        }
    };
    
    @Override
    protected void onDestroy() {
        //关闭后把activity封装的对象移除
        ExitUtil.getInstance().deleteActivity(SocietyDoingsDetailActivity.this);
        
        // The cache list is keyed by this activity's class name; each memory-cache key is the
        // class name, "-" and the stored entry.
        List<String> weekKeyList = CommonConstant.cacheImgUrlList.get(
                SocietyDoingsDetailActivity.class.getName());
        if (weekKeyList != null && weekKeyList.size() > 0) {
            for (int i = 0; i < weekKeyList.size(); ++i) {
                String izKey = SocietyDoingsDetailActivity.class.getName()
                        + "-" + weekKeyList.get(i);
                CommonConstant.downloadImage.deleteImageMemoryCache(izKey);
            }
        }
        
        // An explicit garbage-collection request is made before the superclass tear-down.
        System.gc();
        super.onDestroy();
    }

}
