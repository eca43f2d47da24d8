/*
 * Shows the detail of one favorable activity whose id comes from the launching intent under
 * "activityId". onCreate binds the views, reads the id and, if the network check passes, starts a
 * worker thread. The worker fetches the record through FavorableMerchantService, stores it in the
 * favorableMerchant field and posts a "success", "error" or "timeout" tag to
 * QueryFavorableInfoHandle. That handler runs on the main thread and either fills the views or
 * switches LoadStateView to an empty or retry state. The retry listener reruns the same query.
 */
package cn.welsavik.control.activity.societyContent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.control.view.CustomTextView;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.FavorableMerchant;
import cn.welsavik.service.FavorableMerchantService;
import cn.welsavik.service.impl.FavorableMerchantServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.DateUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.zan_society.R;

import java.util.List;

public class SocietyDoingsFavorableInfoActivity extends BaseActivity {
	
	private Context context;
	private LinearLayout society_doings_favorable_info_back; 		// 返回键
	private TextView society_doings_favorable_info__title; 			// 标题
	private TextView society_doings_favorable_info__activity_title;// 优惠信息对应的活动
	private TextView society_doings_favorable_info__activity_address;// 优惠信息对应的活动地址
	private TextView society_doings_favorable_info__activity_time;  // 优惠信息对应的活动举办时间
	private TextView society_doings_favorable_info__activity_merchant;// 优惠信息对应的活动商家
	private CustomTextView society_doings_favorable_info__activity_content;	// 优惠信息对应的活动描述
	private View bottomView;
	private LoadStateView loadStateView; 						 	  // 提示语控件
	/**
	 * Written by the worker thread before it posts its message, and read by initView only after
	 * the handler receives "success".
	 */
	private FavorableMerchant favorableMerchant;					  // 优惠信息对象
	private FavorableMerchantService favorableMerchantService;		  // 优惠商家业务
	private int activityId;								  			  // 优惠活动ID
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_society_doings_favorable_info_list);
		context = this;
		ExitUtil.getInstance().addActivity(this);
		registerView();
		bindListener();
		// getData must run before startQueryThread because the worker reads activityId.
		getData();
		startQueryThread();
	}
	
	@Override
	protected void onDestroy() {
		// Images shown by this screen are kept in memory under a key made of this class name, a
		// "-" and the stored URL, and every URL listed for this class is dropped here.
		ExitUtil.getInstance().deleteActivity(this);
		// 需要移除图像在内存中的缓存
		List<String> urlList = CommonConstant.cacheImgUrlList.get(SocietyDoingsFavorableInfoActivity.class.getName());
		if(urlList != null && urlList.size() > 0) {
			for(int i=0; i<urlList.size(); i++) {
				String url = SocietyDoingsFavorableInfoActivity.class.getName() + "-" + urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		System.gc();
		super.onDestroy();
	}
	
	private void registerView() {
		society_doings_favorable_info_back = (LinearLayout)findViewById(R.id.title_left_ll);
		society_doings_favorable_info__title = (TextView)findViewById(R.id.title_tv);
		society_doings_favorable_info__title.setText("优惠活动");
		society_doings_favorable_info__activity_title = (TextView)findViewById(R.id.activity_society_doings_favorable_info_list_title);
		society_doings_favorable_info__activity_address = (TextView)findViewById(R.id.activity_society_doings_favorable_info_list_address);
		society_doings_favorable_info__activity_time = (TextView)findViewById(R.id.activity_society_doings_favorable_info_list_activity_time);
		society_doings_favorable_info__activity_merchant = (TextView)findViewById(R.id.activity_society_doings_favorable_info_list_merchant);
		society_doings_favorable_info__activity_content = (CustomTextView)findViewById(R.id.activity_society_doings_favorable_info_list_content);
		bottomView = findViewById(R.id.activity_society_doings_favorable_info_list_bottom_rl);
		loadStateView = (LoadStateView)findViewById(R.id.loadStateView);
	}
	
	private void initView() {
		society_doings_favorable_info__activity_title.setText(favorableMerchant.getTitle());
		society_doings_favorable_info__activity_address.setText(favorableMerchant.getBusinessAdress());
		// Both ends go through DateUtil and are joined by a single dash, giving "start-end".
		String activityTime = DateUtil.getDateFromPrecisionTime(favorableMerchant.getStartTime()) + "-" + DateUtil.getDateFromPrecisionTime(favorableMerchant.getEndTime());
		society_doings_favorable_info__activity_time.setText(activityTime);
		society_doings_favorable_info__activity_merchant.setText(favorableMerchant.getBusinessName());
		society_doings_favorable_info__activity_content.setIsSingleColumn(true);
		society_doings_favorable_info__activity_content.setText(favorableMerchant.getContainerList());	
		// The bottom bar stays hidden on this screen once the content is filled in.
		bottomView.setVisibility(View.GONE);
	}
	
	private void bindListener() {
		this.society_doings_favorable_info_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	/**
	 * 获取传值
	 */
	private void getData() {
		Intent intent = getIntent();
		// getExtras() must return a Bundle here; if "activityId" is absent, getInt yields 0 and
		// that id is what the service is asked for.
		activityId = intent.getExtras().getInt("activityId");
	}
	
	/**
	 * 加载“重新加载”按钮的点击事件
	 */
	private View.OnClickListener reload_tv_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startQueryThread();
		}
	};
	
	/**
	 * 开启线程查询优惠活动信息
	 */
	private void startQueryThread() {
		// When offline, the no-network view is shown and its refresh button calls this method
		// again, so the network check repeats on each tap.
		if(ActivityUtil.checkNetWork(context)) {
			if(loadStateView != null) {
				loadStateView.startLoad();
			}
			// The query runs off the main thread, and its outcome reaches the UI only through
			// QueryFavorableInfoHandle.
			Thread thread = new Thread(new QueryFavorableInfoThread());
			thread.start();
		} else {
			if(loadStateView != null) {
				loadStateView.showNoIntent();
				loadStateView.setOnNoIntentRefresh(reload_tv_click_listener);
			}
		}
	}
	
	/**
	 * 线程内部类--QueryFavorableInfoThread，用于查询优惠活动信息
	 */
	private class QueryFavorableInfoThread implements Runnable {
		@Override
		public void run() {
			// Created lazily on the first run and reused by later retries.
			if(favorableMerchantService == null) {
				favorableMerchantService = new FavorableMerchantServiceImpl();
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			favorableMerchant = favorableMerchantService.getFavorableMerchantInfoDetail(context, activityId);
			// Result mapping: an id above 0 gives "success" and an id of exactly 0 gives "error".
			// A null record and a negative id both fall through to "timeout".
			if(favorableMerchant != null && favorableMerchant.getId() > 0) {
				bundle.putString("result", "success");
			} else if(favorableMerchant != null && favorableMerchant.getId() == 0) {
				bundle.putString("result", "error");
			} else {
				bundle.putString("result", "timeout");
			}
			message.setData(bundle);
			// The Bundle carries only the tag; the record itself reaches initView through the
			// shared field.
			QueryFavorableInfoHandle.sendMessage(message);
		}
	}
	
	/**
	 * Built during construction on the main thread, so handleMessage runs there and may change
	 * views.
	 */
	private Handler QueryFavorableInfoHandle = new Handler() {
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			if(!StringUtil.isNull(result) && "success".equals(result)) {
				loadStateView.stopLoad();
				initView();
			} else if(!StringUtil.isNull(result) && "error".equals(result)) {
				// "error" shows empty-state text in place of the content, with no retry listener
				// attached.
				loadStateView.showNoResultTwo();
				loadStateView.setNoResultTwoText("暂无活动");
			} else if(!StringUtil.isNull(result) && "timeout".equals(result)) {
				// "timeout" shows the error view, and tapping it reruns the query.
				loadStateView.stopLoad();
				loadStateView.showError();
				loadStateView.setOnLoadErrorRlOnClick(reload_tv_click_listener);
			}
		};
	};
	
}
