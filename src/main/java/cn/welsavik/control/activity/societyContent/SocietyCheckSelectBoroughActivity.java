/*
 * Lists the districts of a city, passed as the Serializable "city" extra, in a grid and keeps the
 * tapped one in the static borough field. initializePage sets the title and, when the city has an
 * id, calls queryCitySources. That method checks the network, starts the loading view and launches
 * GetCountyRunnale. The runnable fills boroughList, links each entry to the city and posts
 * "success", "error" or "timeout" to GetCountyHandler, which binds ShowBoroughAdapter or shows a
 * feedback panel. A tap stores the chosen district, finishes the city-list activity through its
 * static instance, and then finishes this one.
 */
package cn.welsavik.control.activity.societyContent;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.Borough;
import cn.welsavik.pojo.City;
import cn.welsavik.service.SocietyInfoQueryService;
import cn.welsavik.service.impl.SocietyInfoQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.zan_society.R;

import java.util.List;

/**
 * 城市列表中，点击城市后，显示该城市下的县区列表
 */
public class SocietyCheckSelectBoroughActivity extends BaseActivity {

	//头部组件
	private LinearLayout title_left_ll,title_right_ll;
	private TextView title_tv;

	//区域选择查询结果
	private GridView check_select_borough_gv;
	private LoadStateView loadStateView;
	
	//数据
	private City city=null;
	/**
	 * Static, so the chosen district stays readable after this activity finishes; it keeps its
	 * last value until the next tap overwrites it.
	 */
	public static Borough borough=null;
	private List<Borough> boroughList;
	
	//对象
	private Context check_context;
	private SocietyInfoQueryService societyInfoService;
	
	//标记
	public static SocietyCheckSelectBoroughActivity borough_instance=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_check_select_borough);
		check_context=this;
		borough_instance=this;
		//加入收集器
		ExitUtil.getInstance().addActivity(this);
		
		registerView();
		// Runs after registerView because it writes to title_tv and the title bar layouts.
		initializePage();
		bindListener();
	}
	
	//事件
	/**
	 * 初始化控件
	 */
	private void registerView(){
		//头部
		title_tv=(TextView)findViewById(R.id.title_tv);
		title_left_ll=(LinearLayout)findViewById(R.id.title_left_ll);
		title_right_ll=(LinearLayout)findViewById(R.id.title_right_ll);
		//区域选择查询结果
		check_select_borough_gv=(GridView)findViewById(R.id.check_select_borough_gv);
		loadStateView=(LoadStateView)findViewById(R.id.loadStateView);//加载反馈面板
	}
	
	/**
	 * 查询对应城市下的县区信息
	 */
	private void initializePage(){
		//接收参数
		if (null!=getIntent().getExtras()) {
			city=(City)getIntent().getExtras().getSerializable("city");
			//加载数据
			if (null!=city && null!=city.getCityId()) {
				title_tv.setText(city.getCityName());
				//查询县区信息
				queryCitySources();
			}else {
				title_tv.setText("选择区域");				
			}
		}else {
			title_tv.setText("选择区域");
		}
		title_left_ll.setVisibility(View.VISIBLE);//显示返回键
		title_right_ll.setVisibility(View.GONE);//隐藏页面更换键
		
	}
	
	//监听事件
	/**
	 * 绑定控件事件
	 */
	private void bindListener(){
		title_left_ll.setOnClickListener(title_left_listener);//监听返回键
	}
	
	/**
	 * 查询县信息
	 */
	private void queryCitySources(){
		if (ActivityUtil.checkNetWork(check_context)) {
			//开始加载
			if (null!=loadStateView) {
				// Every loadStateView use is guarded in case the layout lacks that view.
				loadStateView.startLoad();
			}
			//开启线程
			Thread th = new Thread(new GetCountyRunnale());
			th.start();
		} else {
			if (null!=loadStateView) {
				loadStateView.showNoIntent();
				loadStateView.setOnNoIntentRefresh(reload_city_click_listener);//重新加载事件
			}
		}
	}
	
	/**
	 * 返回上一页
	 */
	private View.OnClickListener title_left_listener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	
	/**
	 * 重新加载信息
	 */
	private View.OnClickListener reload_city_click_listener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			queryCitySources();
		}
	};
	
	/**
	 * 用户点击查询结果
	 */
	private View.OnClickListener search_soreicy_district_listener=new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			// The position comes from the tag_first tag set in getView; a boxed 3 becomes "3" and
			// parses back to 3.
			int soreice_position=Integer.parseInt(String.valueOf(v.getTag(R.id.tag_first)));
			//传输最近点击的县范围
			borough=boroughList.get(soreice_position);
			// The tapped district is linked to the current city again before it is stored.
			borough.setCity(city);
			//关闭界面
			if (null!=SocietyCheckSelectCityActivity.city_instance) {
				// The city list is closed too, so the user goes back past both selection screens.
				SocietyCheckSelectCityActivity.city_instance.finish();
			}
			finish();
		}
	};
	
	//方法
	@Override
	protected void onDestroy() {
		borough_instance=null;
		//移出收集器
		ExitUtil.getInstance().deleteActivity(this);
		//清楚加载图片
		List<String> urlList=CommonConstant.cacheImgUrlList.get(SocietyCheckSelectBoroughActivity.class.getName());
		// Cached images are tracked per activity class name, and each memory-cache key is built as
		// "<class name>-<url>". For example, "a.png" becomes
		// "cn.welsavik.control.activity.societyContent.SocietyCheckSelectBoroughActivity-a.png".
		if(null!=urlList && urlList.size()>0){
			for (int i = 0; i < urlList.size(); i++) {
				String url=SocietyCheckSelectBoroughActivity.class.getName()+"-"+urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		System.gc();
		super.onDestroy();
	}
	
	 /**
	  * 信息初始化
	  *
	  */
	 private Handler GetCountyHandler=new Handler(){
		 public void handleMessage(Message msg) {
			 String result=msg.getData().getString("result");
			 // The isNull check runs before equals, so a message without a result does nothing.
			 if (!StringUtil.isNull(result) && result.equals("success")) {
				 //加载完毕
				 if (null!=loadStateView) {
					 loadStateView.stopLoad();
				}
				 //列表数据
				 check_select_borough_gv.setAdapter(new ShowBoroughAdapter(check_context, boroughList));
				 //更新标题
				 title_tv.setText(city.getCityName());
			 } else if (!StringUtil.isNull(result) && result.equals("error")) {
				 //暂无县区数据
				 if (null!=loadStateView) {
					 loadStateView.stopLoad();
					 loadStateView.showNoResultTwo();
					 loadStateView.setNoResultTwoText("该城市下暂无县区信息！");
				}
			 } else if (!StringUtil.isNull(result) && result.equals("timeout")) {
				 if (null!=loadStateView) {
					 loadStateView.stopLoad();
					 loadStateView.showError();
					 loadStateView.setOnLoadErrorRlOnClick(reload_city_click_listener);//重新加载事件
				}
			}
		 };
	};
	
	//内部类
	/**
	 * 启用子线程，查询县信息
	 *
	 */
	private class GetCountyRunnale implements Runnable{
		@Override
		public void run() {
			//创建消息
			Message message=new Message();
			//原始数据
			Bundle bundle=new Bundle();
			//对象
			if (null==societyInfoService) {
				societyInfoService=new SocietyInfoQueryServiceImpl(check_context);
			}
			//查询数据
			boroughList=societyInfoService.queryCountyByCityId(city.getCityId(), null, null);
			// A list of three districts gives "success" and each gets the city; an empty list
			// gives "error"; null from the service gives "timeout".
			if(null!=boroughList && boroughList.size()>0){
				bundle.putString("result", "success");
				for (int i = 0; i < boroughList.size(); i++) {
					boroughList.get(i).setCity(city);
				}
			}else if(null!=boroughList && boroughList.size()<=0){
				bundle.putString("result", "error");
			}else if(null==boroughList){
				bundle.putString("result", "timeout");
			}
			message.setData(bundle);
			// The bundle always holds one of the three strings, because the branches cover the
			// non-empty, empty and null list.
			GetCountyHandler.sendMessage(message);
		}
	}
	
	/**
	 * 优化适配器
	 *
	 */
	private class ViewHolder{
		private TextView search_soreicy_district_name;
		public ViewHolder(View view){
			search_soreicy_district_name=(TextView)view.findViewById(R.id.search_soreicy_district_name);
		}
	}
	
	/**
	 * 填充列表
	 *
	 */
	private class ShowBoroughAdapter extends BaseAdapter{
		private Context mcontext;
		private List<Borough> boroughList;
		private LayoutInflater inflater;
		
		public ShowBoroughAdapter(Context context,List<Borough> boroughList) {
			this.mcontext=context;
			this.boroughList=boroughList;
			inflater=LayoutInflater.from(mcontext);
		}
		
		@Override
		public int getCount() {
			// A null or empty list gives a count of 0, so getView is never asked for a row.
			return (null!=boroughList && boroughList.size()>0) ? boroughList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (null!=boroughList && boroughList.size()>0) ? boroughList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply the positions.
			return (null!=boroughList && boroughList.size()>0) ? position : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view=null;
			ViewHolder viewHolder=null;
			// Recycled cells reuse the ViewHolder stored as the view's tag, which avoids repeated
			// findViewById calls.
			if (null==convertView) {
				//项
				view=inflater.inflate(R.layout.adapter_search_district_gv_item, null);
				viewHolder=new ViewHolder(view);
				view.setTag(viewHolder);
			}else {
				view=convertView;
				viewHolder=(ViewHolder)view.getTag();
			}
			//赋值
			viewHolder.search_soreicy_district_name.setText(boroughList.get(position).getBorougName());
			// The position tag is rewritten on every bind, because a recycled cell still carries
			// the position of its previous row.
			viewHolder.search_soreicy_district_name.setTag(R.id.tag_first,position);
			//事件
			viewHolder.search_soreicy_district_name.setOnClickListener(search_soreicy_district_listener);
			return view;
		}
		
	}
	
}
