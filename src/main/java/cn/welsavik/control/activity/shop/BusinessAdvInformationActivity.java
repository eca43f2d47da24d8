/*
 * Shows the details of one advertisement whose id comes from the launching intent's "advId" extra.
 * onCreate binds the views, wires the back button and calls startThread, which either runs
 * GetAdvInfo on a new thread or shows the no-network panel. GetAdvInfo stores the query result in
 * the shared societyJoinAdv field and posts a "result" string to sendAdvInfoHandler. The handler
 * then fills the text views on the main thread or shows the empty or error panel. The reload
 * listener reruns startThread from the no-network and error panels.
 */
package cn.welsavik.control.activity.shop;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.SocietyJoinAdv;
import cn.welsavik.service.SocietyBussinessQueryService;
import cn.welsavik.service.impl.SocietyBussinessQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.zan_society.R;

/**
 * 广告详情页面
 *
 */
public class BusinessAdvInformationActivity extends BaseActivity {

	private Context context;	
	private LoadStateView loadStateView;
	//头部组件
	private LinearLayout title_left_ll;
	private TextView title_tv;
	//内容组件
	private TextView enterprise_name_tv,enterprise_addr_tv;
	private TextView enterprise_scope_tv,enterprise_abstract_tv;
	private TextView enterprise_linkman_tv,enterprise_linkman_phone_tv;
	//数据
	private SocietyJoinAdv societyJoinAdv;
	//对象
	private SocietyBussinessQueryService societyBussinessQueryService;
	//数据
	private Integer id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_adv_information);
		context=this;
		//加入收集器
		ExitUtil.getInstance().addActivity(this);
		registerView();
		bindViewClick();
		// startThread must follow registerView, because its no-network branch uses loadStateView.
		startThread();
	}
	
	//事件
	/**
	 * 刷新界面内容
	 */
	private Handler sendAdvInfoHandler=new Handler(){
		// The no-argument Handler binds to the looper of the thread that built the activity, so
		// this runs on the main thread; any result other than the three known strings is ignored.
		public void handleMessage(Message msg) {
			//获取数据
			String result=msg.getData().getString("result");
			if ("success".equals(result)) {
				// initView reads societyJoinAdv, which the worker thread assigned before sending
				// the message.
				initView();
			}else if ("error".equals(result)) {
				showNoresult();
			}else if ("time_out".equals(result)) {
				showError();
			}
		}
	};
	
	/**
	 * 控制页面进退
	 */
	private View.OnClickListener title_left_ll_listener=new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			onBackPressed();
		}
	};

	//重载监听事件
		/**
		 * 重载数据
		 */
		private View.OnClickListener reload_tv_click_listener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startThread();
			}
		};
	
	//方法
	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * 根据条件选择启动线程
	 */
	private void startThread(){
		//获取参数
		id=getIntent().getExtras().getInt("advId");
		//检查网络
		if (ActivityUtil.checkNetWork(context)) {
			//启动线程
			Thread thread=new Thread(new GetAdvInfo());
			// The id is read again on every call, so a reload queries the same advertisement;
			// getInt yields 0 if the key is absent.
			thread.start();
		}else {
			//显示无网络
			showNoInternet();
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void registerView(){
		//头部
		title_left_ll=(LinearLayout)findViewById(R.id.title_left_ll);
		title_tv=(TextView)findViewById(R.id.title_tv);
		//内容	
		enterprise_name_tv=(TextView)findViewById(R.id.enterprise_name_tv);
		enterprise_addr_tv=(TextView)findViewById(R.id.enterprise_addr_tv);
		enterprise_scope_tv=(TextView)findViewById(R.id.enterprise_scope_tv);
		enterprise_abstract_tv=(TextView)findViewById(R.id.enterprise_abstract_tv);
		enterprise_linkman_tv=(TextView)findViewById(R.id.enterprise_linkman_tv);
		enterprise_linkman_phone_tv=(TextView)findViewById(R.id.enterprise_linkman_phone_tv);
		//其他
		loadStateView=(LoadStateView)findViewById(R.id.loadStateView);
	}

	/**
	 * 为每个控件赋值
	 */
	private void initView(){
		// Keeps initView a no-op when no advertisement has been loaded.
		if (null!=societyJoinAdv) {
			//标题
			title_tv.setText(societyJoinAdv.getAdvName());
			//其他
			enterprise_name_tv.setText(societyJoinAdv.getEnterpriseName());
			enterprise_addr_tv.setText(societyJoinAdv.getEnterpriseAddr());
			// Only scope and abstract fall back to "暂无" when StringUtil.isNull reports them empty;
			// the other fields are shown as returned.
			enterprise_scope_tv.setText(StringUtil.isNull(societyJoinAdv.getEnterpriseScope()) ? "暂无" : societyJoinAdv.getEnterpriseScope());
			enterprise_abstract_tv.setText(StringUtil.isNull(societyJoinAdv.getEnterpriseAbstract()) ? "暂无" :  societyJoinAdv.getEnterpriseAbstract());
			enterprise_linkman_tv.setText(societyJoinAdv.getAdvLinkMan());
			enterprise_linkman_phone_tv.setText(societyJoinAdv.getAdvLinkManPhone());
		}
	}
	
	/**
	 * 绑定控件事件
	 */
	private void bindViewClick(){
		title_left_ll.setOnClickListener(title_left_ll_listener);//返回
	}
	
	/**
	 * 显示无网络的情况
	 */
	private void showNoInternet(){
		loadStateView.showNoIntent();
		// The same reload listener is attached each time the panel is shown, so a tap restarts the
		// whole check-and-load sequence.
		loadStateView.setOnNoIntentRefresh(reload_tv_click_listener);
	}
	
	/**
	 * 显示加载出错的情况
	 */
	private void showError(){
		loadStateView.showError();
		loadStateView.setOnLoadErrorRlOnClick(reload_tv_click_listener);
	}
	
	/**
	 * 显示没有结果情况
	 */
	private void showNoresult(){
		loadStateView.showNoResultTwo();
		// The no-result panel gets no reload hook, so from there the user can only go back.
		loadStateView.setNoResultTwoText("抱歉，没有找到您所需要的信息");
	}
	
	/**
	 * 线程类获取广告信息
	 *
	 */
	private class GetAdvInfo implements Runnable{
		@Override
		public void run() {	
			//对象
			if (null==societyBussinessQueryService) {
				// The service is created on the first run and reused by later reloads.
				societyBussinessQueryService=new SocietyBussinessQueryServiceImpl();
			}
			//查询数据
			societyJoinAdv=societyBussinessQueryService.queryBusinessAdvInfo(context,id);
			//传参
			Bundle bundle=new Bundle();
			if (null!=societyJoinAdv) {
				// Example: an object with id 7 gives "success"; id 0 or a null id gives "error"; a
				// null object from the service gives "time_out".
				if (null!=societyJoinAdv.getId() && societyJoinAdv.getId()>0) {
					bundle.putString("result", "success");
				}else {
					bundle.putString("result", "error");
				}
			}else {
				bundle.putString("result", "time_out");
			}
			//发送消息给主线程
			Message message=new Message();
			message.setData(bundle);
			sendAdvInfoHandler.sendMessage(message);
		}
	}
	
}
