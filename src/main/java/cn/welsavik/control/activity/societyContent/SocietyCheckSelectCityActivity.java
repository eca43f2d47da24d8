/*
 * Shows a city picker: a header grid of hot cities above a list with one row per distinct first
 * letter of the covered cities' signs, each row holding a nested list of its cities, and a side
 * bar that jumps to a letter's row. Loading runs in two chained steps: a background thread fetches
 * hot cities and posts a result code to a main-thread handler, which fills the header and then
 * starts a second thread for covered cities, whose handler builds the letter rows. Both threads
 * share one lazily created query service. Tapping any city opens SocietyCheckSelectBoroughActivity
 * with that City under the extra key "city".
 */
package cn.welsavik.control.activity.societyContent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.control.view.SideBar;
import cn.welsavik.pojo.City;
import cn.welsavik.service.SocietyInfoQueryService;
import cn.welsavik.service.impl.SocietyInfoQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Screen that loads hot and covered cities in sequence and lets the user pick one; the static
 * city_instance points at the live screen from onCreate until onDestroy.
 */
public class SocietyCheckSelectCityActivity extends BaseActivity {
	
	/**
	 * The activity itself, kept as a Context for adapters, toasts and the query service.
	 */
	private Context check_context;
	
	private TextView title_tv;
	private LinearLayout title_left_ll,title_right_ll;
	
	/** 浮动城市名称显示框 **/
	private TextView select_city_fudong_text;
	private ListView check_select_city_lv;
	private LinearLayout check_select_all_city_ll;
	
	/**
	 * Written by GetHostCityRunnable on a background thread and read on the main thread only after
	 * GetHostCityHandle receives its message; non-empty means the list has a header row at index
	 * 0.
	 */
	private List<City> hotCityList;
	/**
	 * Written by GetAlreadyCoverCityRunnable and read by loadPageAdapter only on the "success"
	 * result, so it is non-null and non-empty there.
	 */
	private List<City> coverCityList;
	/**
	 * Inflated without a parent and added to the city list as a header only when hot cities load
	 * successfully.
	 */
	private View city_head_view;
	private GridView check_hot_ciey_gv;
	/**
	 * Created on first use by whichever loading thread runs first and reused by the second.
	 */
	private SocietyInfoQueryService societyInfoService;
	/**
	 * May be absent from the layout, so every use is null-checked.
	 */
	private LoadStateView loadStateView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_check_select_city);
		this.check_context = this;
		// Cleared again in onDestroy.
		this.city_instance = this;
		// 将当前Activity放入到Activity管理器中
		ExitUtil.getInstance().addActivity(this);
		// 注册page_view
		this.registerView();
		// 初始化页面控件状态
		this.initializePage();
		// 添加控件事件
		this.bindListener();
		// 查询数据源信息
		this.queryCitySources();
	}
	
	/***
	 * 注册page_view
	 */
	private void registerView(){
		this.title_tv = (TextView) findViewById(R.id.title_tv);
		this.title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		this.title_right_ll = (LinearLayout) findViewById(R.id.title_right_ll);
		this.select_city_fudong_text = (TextView) findViewById(R.id.select_city_fudong_text);
		this.check_select_city_lv = (ListView) findViewById(R.id.check_select_city_lv);
		
		this.check_select_all_city_ll = (LinearLayout) findViewById(R.id.check_select_all_city_ll);
		this.check_select_city_sidrbar = (SideBar) findViewById(R.id.check_select_city_sidrbar);
		this.loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
		// The head view's grid is looked up inside the inflated view, not the activity, because
		// the view is not yet attached.
		this.city_head_view = LayoutInflater.from(check_context).inflate(R.layout.activity_check_select_borough_head_view, null);
		this.check_hot_ciey_gv = (GridView) city_head_view.findViewById(R.id.check_hot_ciey_gv);
	}
	
	/***
	 * 初始化页面
	 */
	private void initializePage(){
		this.title_tv.setText("切换城市");
		this.title_left_ll.setVisibility(View.VISIBLE);
		this.title_right_ll.setVisibility(View.GONE);

		// 添加侧边栏显示文本，如"A、B..."和浮动控件
		this.check_select_city_sidrbar.setTextView(select_city_fudong_text);
		// 隐藏浮动框
		this.select_city_fudong_text.setVisibility(View.GONE);
	}
	
	/***
	 * 添加控件事件
	 */
	private void bindListener(){
		this.check_select_city_sidrbar.setOnTouchingLetterChangedListener(sideBar1_listener);
		this.title_left_ll.setOnClickListener(title_left_listener);
	}
	
	/***
	 * 查询数据源信息
	 */
	private void queryCitySources(){
		// Without a network the hot-city thread is never started, and the no-network view's
		// refresh button calls this method again.
		if(ActivityUtil.checkNetWork(check_context)){
			if(this.loadStateView!=null){
				this.loadStateView.startLoad();
			}
			// 获取热门城市信息
			Thread queryThread = new Thread(new GetHostCityRunnable());
			queryThread.start();
		}else{
			if(this.loadStateView!=null){
				this.loadStateView.showNoIntent();
				this.loadStateView.setOnNoIntentRefresh(reload_city_click_listener);
			}
		}
	}
	
	
	//************************************内部类集合**********************************************
	
	/***
	 *  GridView榜显示list_adapter
	 */
	private class ShowHotCityAdapter extends BaseAdapter{
		
		private Context mcontext;
		private List<City> hotCityList;
		private LayoutInflater inflater;

		public ShowHotCityAdapter(Context context,List<City> list) {
			this.mcontext = context;
			this.hotCityList = list;
			this.inflater = LayoutInflater.from(this.mcontext);
		}
		
		@Override
		public int getCount() {
			// A null or empty list yields zero cells, so the grid stays empty instead of failing.
			return (this.hotCityList!=null && this.hotCityList.size()>0) ? this.hotCityList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (this.hotCityList!=null && this.hotCityList.size()>0) ? this.hotCityList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return (this.hotCityList!=null && this.hotCityList.size()>0) ? position : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			class ViewHolder{                  //类ViewHolder
				private TextView search_soreicy_city_name;
				private View select_city_left_line;
				private View select_city_right_line;
				
				public ViewHolder(View view) {
					this.search_soreicy_city_name = (TextView) view.findViewById(R.id.adapter_check_select_city_tv);
					this.select_city_left_line = view.findViewById(R.id.adapter_check_select_city_left_line);
					this.select_city_right_line = view.findViewById(R.id.adapter_check_select_city_right_line);
				}
			}
			
			ViewHolder viewHolder = null;
			
	        if(convertView == null){                //没有可重用的View，显示该布局
	        	// 把R.layout.adapter_check_housing_select_city这个布局解析成一个View对象
	        	convertView = this.inflater.inflate(R.layout.adapter_check_housing_select_city, null);
	        	
	        	viewHolder = new ViewHolder(convertView);            //构造ViewHolder对象，
				convertView.setTag(viewHolder);           //将ViewHolder对象bang在View对象中
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
	        
	        // 控制左/右侧边防线
	        if(position % 4 ==3){
	        	viewHolder.select_city_left_line.setVisibility(View.INVISIBLE);
	        	viewHolder.select_city_right_line.setVisibility(View.INVISIBLE);
	        }else{
	        	viewHolder.select_city_left_line.setVisibility(View.INVISIBLE);
	        	viewHolder.select_city_right_line.setVisibility(View.VISIBLE);
	        }
	        
	        //  动态设置TextView的内容
	        viewHolder.search_soreicy_city_name.setText(this.hotCityList.get(position).getCityName());
			viewHolder.search_soreicy_city_name.setTag(R.id.tag_first, position);  // 将Position赋值给TextView的Tag属性
			// 添加text的点击事件
			viewHolder.search_soreicy_city_name.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mcontext, SocietyCheckSelectBoroughActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("city", (Serializable) hotCityList.get(position));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
	        
			return convertView;
		}
		
	}
	
	/***
	 * ListView显示所有城市list_adapter de ListView Adapter
	 */
	private class alreadyCoverCityAdapter extends BaseAdapter{
		
		private Context mcontext;
		private List<City> allCityList;
		/**
		 * Distinct first letters in first-seen order, one per row; the row count comes from this
		 * list, not from the cities.
		 */
		private List<String> signList;

		// 构造器
		public alreadyCoverCityAdapter(Context context,List<City> list,List<String> signLit) {
			this.mcontext = context;
			this.allCityList = list;
			this.signList = signLit;
		}
		
		@Override
		public int getCount() {
			return (this.signList!=null && this.signList.size()>0) ? this.signList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (this.signList!=null && this.signList.size()>0) ? this.signList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return (this.signList!=null && this.signList.size()>0) ? position : 0;
		}
		
		/**
		 * 根据首字母的Char获取该字母在列表中首次出现的位置，未找到时有热门城市返回-2，否则返回-1
		 */
		public int getPositionForSection(int section) {
			for (int i = 0; i < getCount(); i++) {
				String sortStr = signList.get(i);
				char firstChar = sortStr.toUpperCase(Locale.US).charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			// The -2 versus -1 result lets the side bar listener tell "not found" apart after it
			// adds one for the header row.
			return (hotCityList!=null && hotCityList.size()>0) ? -2 : -1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			viewHolder viewHolder;
			
			if (convertView == null) {
				convertView = LinearLayout.inflate(mcontext, R.layout.adapter_check_housing_select_borough_item, null);
				viewHolder = new viewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (viewHolder) convertView.getTag();
			}
			
			// 设置字母显示TextView
			String city_hint = this.signList.get(position);
			// "#" is shown as the hot-city label instead of the raw sign.
			if("#".equals(city_hint)){
				viewHolder.allcity_sign_tv.setText("热门城市");
			}else{
				viewHolder.allcity_sign_tv.setText(city_hint);
			}
			
			// Each bind rescans the whole city list and collects copies of the cities for this
			// row's letter.
			List<City> cityNameList = new ArrayList<City>();
			for (int i = 0; i < this.allCityList.size(); i++) {
				String citySign = this.allCityList.get(i).getCitySign();
				String sign = null;
				if(!StringUtil.isNull(citySign)){
					sign = citySign.substring(0, 1);
				}
				City city = new City();
				// This matches cities whose sign starts with this row's letter. A null or empty
				// sign leaves sign null and never matches. The copy carries only name, id,
				// sign and state.
				if (city_hint.equals(sign)) {
					city.setCityName(this.allCityList.get(i).getCityName());
					city.setCityId(this.allCityList.get(i).getCityId());
					city.setCitySign(this.allCityList.get(i).getCitySign());
					city.setState(this.allCityList.get(i).getState());
					cityNameList.add(city);
				} 
			}
			if(cityNameList!=null && cityNameList.size()>0){
				viewHolder.allcity_name_listview.setAdapter(new allCityNameAdapter(this.mcontext, cityNameList));
				
				// 设置ListView的高度
				ViewGroup.LayoutParams params = viewHolder.allcity_name_listview.getLayoutParams();
				// Height is each city's 40dp row plus (count/2 - 4) dp with integer division; for
				// 3 cities that is 120dp + (1 - 4) * 1dp = 117dp, converted to pixels.
				params.height = cityNameList.size() * ActivityUtil.dip2px(mcontext, 40) + ((cityNameList.size()/2 -4) * ActivityUtil.dip2px(mcontext, 1));
				viewHolder.allcity_name_listview.setLayoutParams(params);
			}else{
				// Clearing the adapter drops cities left over from a recycled row.
				viewHolder.allcity_name_listview.setAdapter(null);
			}
			return convertView;
		}
		
	}
	
	/**
	 * Holds the letter label and the nested city list of one letter row so a recycled row skips
	 * findViewById.
	 */
	class viewHolder{
		 private TextView allcity_sign_tv;
		 private ListView allcity_name_listview;
		 
		 public viewHolder(View view) {
			this.allcity_sign_tv = (TextView) view.findViewById(R.id.check_housing_allcity_sign_tv);
			this.allcity_name_listview = (ListView) view.findViewById(R.id.check_housing_allcity_name_listview);
		}
	}
	
	/**
	 * Lists the cities of one letter row inside its nested ListView.
	 */
	private class allCityNameAdapter extends BaseAdapter{
		private Context mcontext;
		private List<City> allCityNameList;
		public allCityNameAdapter(Context mcontext,List<City> cityNameList) {
			this.mcontext = mcontext;
			this.allCityNameList = cityNameList;
		}
		
		@Override
		public int getCount() {
			return (this.allCityNameList!=null && this.allCityNameList.size()>0) ? this.allCityNameList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (this.allCityNameList!=null && this.allCityNameList.size()>0) ? this.allCityNameList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return (this.allCityNameList!=null && this.allCityNameList.size()>0) ? position : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;  
            if (convertView != null) {  
            	viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LinearLayout.inflate(mcontext, R.layout.adapter_choose_city_name_list, null);  
                viewHolder = new ViewHolder();
                viewHolder.letter_name = (TextView) convertView.findViewById(R.id.city_name);  
                convertView.setTag(viewHolder);
            }  
            viewHolder.letter_name.setText(this.allCityNameList.get(position).getCityName());
            
            // 给listview字母设置颜色
            if ("enabled".equals(this.allCityNameList.get(position).getState())) {
            	viewHolder.letter_name.setTextColor(getResources().getColorStateList(R.drawable.activity_search_society_city_bg)); 
            } else {
            	viewHolder.letter_name.setTextColor(getResources().getColorStateList(R.drawable.activity_search_society_city_bg_other)); 
            }
            viewHolder.letter_name.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				Intent intent = new Intent(mcontext, SocietyCheckSelectBoroughActivity.class);
    				Bundle bundle = new Bundle();
    				// The City passed on here is the copy built in alreadyCoverCityAdapter, so it
    				// holds only name, id, sign and state.
    				bundle.putSerializable("city", (Serializable) allCityNameList.get(position));
    				intent.putExtras(bundle);
    				startActivity(intent);
    			}
            });
           
			return convertView;
		}
		
		private class ViewHolder {  
            TextView letter_name;
        }
	}
	
	
	//*******************************Handler**
	private Handler GetHostCityHandle = new Handler(){
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			// On success the "all cities" layout is hidden; on "error" or "timeout" it is shown
			// with a toast.
			if(!StringUtil.isNull(result) && "success".equals(result)){	
				check_select_all_city_ll.setVisibility(View.GONE);
				// 将热门城市GridView添加到ListView Header中
				check_select_city_lv.addHeaderView(city_head_view);
				
				// 热门城市
				check_hot_ciey_gv.setAdapter(new ShowHotCityAdapter(check_context,hotCityList));
			}else if(!StringUtil.isNull(result) && "error".equals(result)){
				ToastUtil.showToast(check_context, "暂无热门城市！", 1);
				check_select_all_city_ll.setVisibility(View.VISIBLE);
			}else if(!StringUtil.isNull(result) && "timeout".equals(result)){
				check_select_all_city_ll.setVisibility(View.VISIBLE);
				ToastUtil.showToast(check_context, "热门城市查询失败！", 1);
			}
			// 查询所有已覆盖城市
			Thread coverCityThread = new Thread(new GetAlreadyCoverCityRunnable());
			coverCityThread.start();
		};
	};
	
	/***
	 * 获取所有已覆盖城市信息
	 */
	private class GetAlreadyCoverCityRunnable implements Runnable{

		@Override
		public void run() {
			Message message = new Message();
			Bundle bundle = new Bundle();
			
			if(societyInfoService==null){
				societyInfoService = new SocietyInfoQueryServiceImpl(check_context);
			}
			coverCityList = societyInfoService.queryAlreadyCoverCityInfo();
			// A null list maps to "timeout", an empty one to "error" and a non-empty one to
			// "success", so exactly one result is always set.
			if(coverCityList!= null && coverCityList.size()>0){
				bundle.putString("result", "success");
			}else if((coverCityList!=null && coverCityList.size()<=0)){
				bundle.putString("result", "error");
			}else if(coverCityList==null){
				bundle.putString("result", "timeout");
			}
			
			message.setData(bundle);
			// Handing the result to the handler moves the view work back to the main thread.
			GetAlreadyCoverCityHandler.sendMessage(message);
		}
		
	}
	
	/***
	 * 获取数据源Handler
	 */
	private Handler GetAlreadyCoverCityHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			String result = msg.getData().getString("result");
			if(!StringUtil.isNull(result) && "success".equals(result)){	
				// ListView界面适配器加载
				loadPageAdapter();
				
			}else if(!StringUtil.isNull(result) && "error".equals(result)){
				ToastUtil.showToast(check_context, "暂无全部城市！", 0);
			}else if(!StringUtil.isNull(result) && "timeout".equals(result)){
				ToastUtil.showToast(check_context, "全部城市查询失败！", 0);
			}
			
			// The loading view stops here after both queries, whatever the covered-city result.
			if(loadStateView!=null){
				loadStateView.stopLoad();
			}
		};
	};
	
	/***
	 * ListView界面适配器加载
	 */
	private void loadPageAdapter(){
		// 将所有城市的首字母存放到list中
		List<String> signList1 = new ArrayList<String>();
		// Takes the first character of each sign, giving one entry per city before duplicates are
		// removed.
		for (int i = 0; i < coverCityList.size(); i++) {
			String citySign = coverCityList.get(i).getCitySign();
			// The first letter of the sign. Every covered city must have a non-null, non-empty sign
			// here, whereas getView tolerates a null sign.
			String str = citySign.substring(0, 1);
			signList1.add(str);
		}
		
		// 利用循环实现简易去重
		for (int i = 0; i < signList1.size() - 1; i++) {
			for (int j = signList1.size() - 1; j > i; j--) {
				if (signList1.get(j).equals(signList1.get(i))) {
					signList1.remove(j);
				}
			}
		}
		
		// 为listview设置适配器
		coverCityAdapter = new alreadyCoverCityAdapter(check_context, coverCityList,signList1);
		check_select_city_lv.setAdapter(this.coverCityAdapter);
	}
	
	/***
	 * 获取热门城市信息线程
	 */
	private class GetHostCityRunnable implements Runnable{
		@Override
		public void run() {
			Message message = new Message();
			Bundle bundle = new Bundle();
			
			if(societyInfoService==null){
				societyInfoService = new SocietyInfoQueryServiceImpl(check_context);
			}
			// The same null/empty/non-empty mapping as the covered-city query decides the result
			// code.
			hotCityList = societyInfoService.queryHostCityInfo();
			if(hotCityList!= null && hotCityList.size()>0){
				bundle.putString("result", "success");
			}else if((hotCityList!=null && hotCityList.size()<=0)){
				bundle.putString("result", "error");
			}else if(hotCityList==null){
				bundle.putString("result", "timeout");
			}
			
			message.setData(bundle);
			GetHostCityHandle.sendMessage(message);
		}
	}
	
	@Override
	protected void onDestroy() {
		this.city_instance = null;
		ExitUtil.getInstance().deleteActivity(this);
		//清除当前页面和图片缓存
		List<String> urlList = CommonConstant.cacheImgUrlList.get(SocietyCheckSelectCityActivity.class.getName());
		if(urlList!=null && urlList.size()>0){
			for(int i=0;i<urlList.size();i++){
				// 将类名-url从缓存中删除
				String url = SocietyCheckSelectCityActivity.class.getName() + "-" + urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		
		System.gc();  // 提醒系统及时回收
		super.onDestroy();
	}
	//*************************************************************************************************************
	
	
	/***
	 * title左侧方块点击事件监听器
	 */
	private OnClickListener title_left_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The title's left block acts like the back key.
			onBackPressed();
		}
	};
	
	/***
	 * 重新加载城市信息
	 */
	private OnClickListener reload_city_click_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			queryCitySources();
		}
	};
	
	/***
	 * SideBar onTouchingLetterChanged
	 */
	private alreadyCoverCityAdapter coverCityAdapter = null;
	private SideBar check_select_city_sidrbar;
	/**
	 * Maps a touched letter to a list row, shifting by one when the hot-city header occupies index
	 * 0.
	 */
	private final SideBar.OnTouchingLetterChangedListener sideBar1_listener = new SideBar.OnTouchingLetterChangedListener() {
		@Override
		public void onTouchingLetterChanged(String s) {
			if(coverCityAdapter!= null){
				// 该字母首次出现的位置
				int position = coverCityAdapter.getPositionForSection(s.charAt(0));
				// 粗犷的解决方案： 当热门城市不为空时，相应字母位置加1
				if(hotCityList!=null && hotCityList.size()>0){
					// position + 1 equals -1 only for the -2 "not found" result; otherwise a
					// letter at row 2 selects list index 3.
					if(position+1 != -1){
						 // 将position位置处的数据显示在ListView的第一行
						check_select_city_lv.setSelection(position+1);
					}else if ("#".equals(String.valueOf(s.charAt(0)))) {
						// "#" has no letter row of its own and jumps to the hot-city header at
						// index 0.
						check_select_city_lv.setSelection(0);
					}
				}else{
					// With no hot cities there is no header, so the row index is used as is and -1
					// means not found.
					if(position != -1){
						 check_select_city_lv.setSelection(position);
					}
				}
			}
		}
	};
	
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no instance is alive.
	 */
	public static SocietyCheckSelectCityActivity city_instance;
	
}
