/*
 * Shows the merchant-service screen: a row of shortcut tiles that open listing screens with
 * hard-coded categories, and a list of category groups whose sub-categories appear in nested
 * grids. Groups are first shown from an on-disk object cache. When the network is up, they are
 * refreshed by a two-stage chain: a background card-type query posts to a main-thread handler,
 * which starts a background convenience-category query whose result is merged in, shown and
 * written back to the cache. The shared list field, the city id and the home-switch flag are read
 * by the adapters and click listeners to build the Intents for the next screen.
 */
package cn.welsavik.control.activity.societyContent;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.control.activity.SocietyCarpoolListActivity;
import cn.welsavik.control.activity.SocietyPetListActivity;
import cn.welsavik.control.view.ElasticScrollView;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.control.view.MeasuredGridView;
import cn.welsavik.control.view.MeasuredListView;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyType;
import cn.welsavik.service.SocietyCardQueryService;
import cn.welsavik.service.SocietyIndexQueryService;
import cn.welsavik.service.impl.SocietyCardQueryServiceImpl;
import cn.welsavik.service.impl.SocietyIndexQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.CacheObjectUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.zan_society.R;

import java.util.ArrayList;
import java.util.List;

//商家服务页面
public class SocietyServiceActivity extends BaseActivity {

	/**
	 * Key under which the category groups are stored in the object cache; it is read in
	 * queryServiceData and written in GetConvenienceSortHandle, so both uses must keep the same
	 * value.
	 */
	private String LOCATION_SERVICE = "location_service";
	
	/**
	 * Set to this activity in onCreate and used as the Context by the background runnables,
	 * adapters and listeners; it is null until onCreate runs.
	 */
	private Context service_context=null;
	
	/**
	 * View references filled by registerView; they must be looked up before initializePage,
	 * bindListener and queryServiceData touch them.
	 */
	private TextView title;
	private LinearLayout title_left_ll;
	private ElasticScrollView local_service_sv;
	private RelativeLayout loacl_service_market;
	private RelativeLayout loacl_service_pet;
	private RelativeLayout loacl_service_carpool;
	private RelativeLayout loacl_service_nurse;
	private RelativeLayout loacl_service_cleaning;
	private RelativeLayout loacl_service_education;
	private MeasuredListView loacl_service_list;
	private LoadStateView loadStateView;
	
	//城市id
	private Integer cityId=-1;
	//小区id
	private Integer boroughId=-1;
	//判断是否是从首页切换进来的
	private Boolean chooseIsHome=false;
	
	//便民类型实体类
	private List<SocietyType> societyTypeList;
	
	//查询数据服务类
	private SocietyIndexQueryService queryService;
	//查询社区卡类型数据服务类
	private SocietyCardQueryService societyCardQueryService;
	
	/**
	 * Second link of the refresh chain. It is created while the activity is constructed on the
	 * main thread, so its messages are handled on the main looper. Each message, whatever its
	 * result value, starts the convenience-category query on a new thread.
	 */
	private Handler sendSocietyServiceHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// The card-type result is already stored in societyTypeList by now, so the convenience
			// query runs strictly after it and the merge in GetConvenienceSortHandle sees that
			// list.
			Thread thread=new Thread(new GetConvenienceSortThread());
			thread.start();
		}
	};
	
	//便民信息类型
	private SocietyType convenienceType = null;
	
	/**
	 * Last link of the chain, run on the main thread: it ends the loading state, appends the
	 * convenience group when that query succeeded, then rebinds the list and caches it.
	 */
	private Handler GetConvenienceSortHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			if (loadStateView != null) {
				// Stopped for both success and error, so the indicator started in queryServiceData
				// is turned off whatever the outcome.
				loadStateView.stopLoad();
			}
			if ("success".equals(result)) {
				// A null or empty card-type result is replaced by a new list so the convenience
				// group can still be shown alone; for example, zero card types plus a successful
				// query gives a one-row list.
				if (societyTypeList == null
						|| societyTypeList.size() <= 0) {
					societyTypeList = new ArrayList<SocietyType>();
				}
				// Appended after the card types, so the convenience group becomes the final row;
				// societyTypeList was reassigned from the card-type query just before this, rather
				// than kept from the cache.
				societyTypeList.add(convenienceType);
			}
			// On an error with no card types the list stays empty, so nothing is rebound or cached
			// and any rows already bound, such as cached ones, stay on screen.
			if (societyTypeList != null
					&& societyTypeList.size() > 0) {
				loacl_service_list.setAdapter(new ServiceFristTypeAdapter(service_context,societyTypeList));
				//将便民信息分类放入到cache中
				PageBean pageBean = new PageBean();
				// The list is wrapped in a PageBean because that is the type queryServiceData
				// casts the cached object back to.
				pageBean.setList(societyTypeList);
				CacheObjectUtil.getInstance(service_context).saveObject(
						pageBean, LOCATION_SERVICE);
			}
		}
	};
	
	/**
	 * The steps run in a fixed order: views are looked up, then the city id and title are set,
	 * then listeners are bound, and only then is data loaded, since each step uses fields the one
	 * before fills.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_society_service);
		// Must be set before queryServiceData starts the background runnables, which use it as
		// their Context.
		service_context=this;
		//将Activity添加到集合中
		ExitUtil.getInstance().addActivity(this);
		
		//获取页面控件
		registerView();
		//初始化页面信息
		initializePage();
		//页面绑定事件监听器
		bindListener();
		//读取缓存并查询分类数据
		queryServiceData(true);
	}
	
	/**
	 * 
	 * @Method: registerView
	 * @Description: 获取页面控件
	 *
	 */
	private void registerView() {
		title=(TextView)this.findViewById(R.id.title_tv);
		title_left_ll=(LinearLayout)this.findViewById(R.id.title_left_ll);
		local_service_sv=(ElasticScrollView)this.findViewById(R.id.local_service_sv);
		loacl_service_market=(RelativeLayout)this.findViewById(R.id.loacl_service_market);
		loacl_service_pet=(RelativeLayout)this.findViewById(R.id.loacl_service_pet);
		loacl_service_carpool=(RelativeLayout)this.findViewById(R.id.loacl_service_carpool);
		loacl_service_nurse=(RelativeLayout)this.findViewById(R.id.loacl_service_nurse);
		loacl_service_cleaning=(RelativeLayout)this.findViewById(R.id.loacl_service_cleaning);
		loacl_service_education=(RelativeLayout)this.findViewById(R.id.loacl_service_education);
		loacl_service_list=(MeasuredListView)this.findViewById(R.id.loacl_service_list);
		loadStateView=(LoadStateView)this.findViewById(R.id.loadStateView);
	}
	
	/**
	 * 
	 * @Method: initializePage
	 * @Description: 初始化页面信息
	 *
	 */
	private void initializePage(){
		// With no extras, chooseIsHome keeps its false default.
		if(getIntent().getExtras()!=null){
			//从Intent中获取判断是否是首页切换
			chooseIsHome=getIntent().getExtras().getBoolean("chooseIsHome");
		}
		
		//从缓存中获取切换的城市id
		SharedPreferences switchCityTitleSP=service_context.getSharedPreferences("switch_title", MODE_PRIVATE);
		// The city id comes from the switched-city preference; when StringUtil.isNull reports the
		// stored string, "-1" is parsed instead, so with nothing switched cityId becomes -1 and
		// the located-city fallback below runs.
		cityId=Integer.parseInt(!StringUtil.isNull(switchCityTitleSP.getString("switch_city_id", ""))?switchCityTitleSP.getString("switch_city_id", ""):"-1");
		
		//如果缓存中的切换城市id为空
		if(cityId<=0)
		{
			//获取定位的城市id
			SharedPreferences locationTitleSP=service_context.getSharedPreferences("location_title", MODE_PRIVATE);
			// Same parsing for the located city; if that value is also missing, cityId stays -1.
			cityId=Integer.parseInt(!StringUtil.isNull(locationTitleSP.getString("location_city_id", ""))?locationTitleSP.getString("location_city_id", ""):"-1");
		}
		// When the screen was entered from the home switch, both preference values are dropped and
		// the city id of CommonConstant.HOUSING_INFO is used instead, even if it is not positive.
		if(chooseIsHome){
			cityId=null;
			//获取小区信息中的城市id
			cityId=CommonConstant.HOUSING_INFO.getCityId();
		}
		
		title.setText("商家");
	}
	
	//页面绑定事件监听器
	private void bindListener(){
		// Only the back area and the six shortcut tiles get listeners here; clicks on
		// sub-categories are bound per cell inside ServiceSecondTypeAdapter.
		title_left_ll.setOnClickListener(title_left_listener);
		
		loacl_service_market.setOnClickListener(loacl_service_market_listener);
		loacl_service_pet.setOnClickListener(loacl_service_pet_listener);
		loacl_service_carpool.setOnClickListener(loacl_service_carpool_listener);
		loacl_service_nurse.setOnClickListener(loacl_service_nurse_listener);
		loacl_service_cleaning.setOnClickListener(loacl_service_cleaning_listener);
		loacl_service_education.setOnClickListener(loacl_service_education_listener);
	}
	
	/**
	 * Loads category groups, optionally from cache first, then starts a network refresh when a
	 * connection is available. With isLoadCache false, as from onRestart, the cache is skipped and
	 * only the network refresh can fill the list.
	 */
	private void queryServiceData(boolean isLoadCache){
		
		if(isLoadCache){
			//读取缓存中的数据
			PageBean pageBean = (PageBean) CacheObjectUtil.getInstance(
					service_context).readObject(LOCATION_SERVICE);
			// Cached data is bound only when non-empty, so an empty cached list leaves the list
			// without an adapter and lets the offline branch below show its message.
			if (pageBean != null && pageBean.getList() != null
					&& pageBean.getList().size() > 0) {
				societyTypeList=pageBean.getList();
				loacl_service_list.setAdapter(new ServiceFristTypeAdapter(service_context,societyTypeList));
			}
		}
		// The refresh chain starts only when ActivityUtil reports a connection; otherwise nothing
		// is queried.
		Boolean isConectNetWork=ActivityUtil.checkNetWork(service_context);
		if(isConectNetWork){
			
			if(loadStateView!=null){
				loadStateView.startLoad();
			}
			//启动查询社区卡类型分类列表信息的线程
			Thread thread=new Thread(new GetSocietyServiceListRunnable());
			thread.start();
		}else{
			// The no-network view appears only when nothing has been bound, not even cached rows;
			// cached rows stay visible when offline.
			if(loacl_service_list.getAdapter()==null){
				if(loadStateView!=null){
					loadStateView.showNoIntent();
				}
			}
		}
		// Scrolls the elastic scroll view back to the top after each load request, on both the
		// online and offline paths.
		local_service_sv.smoothScrollTo(0, 0);
	}
	
	//返回键监听事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The back key runs onBackPressed and then swaps in the zoom-out transition; the event is
	    // still handed on to super.onKeyDown afterwards.
	    if (keyCode == KeyEvent.KEYCODE_BACK) { 
	        onBackPressed();
	        //重写页面默认的动画效果
	        this.overridePendingTransition(R.anim.zoom_out_enter, R.anim.zoom_out_exit);
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onRestart() {
		
		// Returning to this screen retries the network query only when the list is still null or
		// empty, for example after an offline start; a filled list is not refreshed.
		if(societyTypeList==null||societyTypeList.size()<=0){
			queryServiceData(false);
		}
		super.onRestart();
	}
	
	@Override
	protected void onDestroy() {
		//从集合中移除该Activity
		ExitUtil.getInstance().deleteActivity(this);
		
		// Image URLs loaded for this screen are tracked in CommonConstant.cacheImgUrlList under
		// the class name; each one is removed from the image memory cache by the key built as
		// class name plus "-" plus URL.
		List<String> urlList = CommonConstant.cacheImgUrlList
				.get(SocietyServiceActivity.class.getName());
		if (urlList != null && urlList.size() > 0) {
			for (int i = 0; i < urlList.size(); i++) {
				String pageCacheImageKey = SocietyServiceActivity.class.getName()
						+ "-" + urlList.get(i);
				CommonConstant.downloadImage
						.deleteImageMemoryCache(pageCacheImageKey);
			}
		}
		// Asks the VM for a garbage collection after the cache entries are dropped; the VM may
		// ignore the request.
		System.gc();
		super.onDestroy();
	}
	//查询便民信息分类线程类
	private class GetConvenienceSortThread implements Runnable{

		/**
		 * Runs on a worker thread started by sendSocietyServiceHandler; it builds the convenience
		 * group and reports success or error to GetConvenienceSortHandle.
		 */
		@Override
		public void run() {
			// The query service is created lazily and reused on later refreshes.
			if(queryService==null){
				queryService=new SocietyIndexQueryServiceImpl();
			}
			//创建并获取消息
			Message message=new Message();
			//创建数据包
			Bundle b=new Bundle();
		
			List<SocietyType> convenienceTypesList = new ArrayList<SocietyType>();
			// The empty list created above is discarded and replaced by the query result; "no" is
			// passed through as given.
			convenienceTypesList = queryService
					.queryIndexConvenienceSort(service_context, "no");
			// A null or empty result counts as an error, so the handler only appends a group built
			// here with children.
			if (convenienceTypesList != null
					&& convenienceTypesList.size() > 0) {
				//将结果信息放入数据包中
				b.putString("result", "success");
				
				//将便民信息分类合并为一个类型
				convenienceType = new SocietyType();
				// All convenience categories are folded into one synthetic group named 便民信息, the
				// name the first-level adapter matches to pick its icon.
				convenienceType.setClientName("便民信息");
				convenienceType.setChildren(convenienceTypesList);
			}else{
				//将结果信息放入数据包中
				b.putString("result", "error");
			}
			
			//将数据包传递给消息对象
			message.setData(b);
			//返回主线程
			GetConvenienceSortHandle.sendMessage(message);
		}
		
	}
	//查询社区卡类型数据线程类
	private class GetSocietyServiceListRunnable implements Runnable{

		/**
		 * First link of the refresh chain, run on a worker thread. It overwrites societyTypeList
		 * with the card-type query result and reports success even when that result is null or
		 * empty, so the convenience query still follows.
		 */
		@Override
		public void run() {
			// Created lazily with the activity context and kept for later refreshes.
			if(societyCardQueryService==null){
				//初始化数据服务类
				societyCardQueryService=new SocietyCardQueryServiceImpl(service_context);
			}
			//创建并获取消息
			Message message=new Message();
			//创建数据包
			Bundle b=new Bundle();
			
			societyTypeList=societyCardQueryService.querySocietyCardType();
			//将结果信息放入数据包中
			b.putString("result", "success");
			
			//将数据包传递给消息对象
			message.setData(b);
			//返回主线程
			sendSocietyServiceHandler.sendMessage(message);
			
		}
		
	}
	//便民第一层列表适配器
	private class ServiceFristTypeAdapter extends BaseAdapter{
		/**
		 * Holds the list it was built with; a new adapter is created each time the list is
		 * rebound, so it does not follow later reassignments of societyTypeList.
		 */
		private Context mContext;
		private List<SocietyType> typeList;
		
		private ServiceFristTypeAdapter(Context context,List<SocietyType> list){
			mContext=context;
			typeList=list;
		}

		@Override
		public int getCount() {
			// Each accessor gives an empty answer for a null or empty list: count 0, item null, id
			// 0.
			return typeList!=null&&typeList.size()>0?typeList.size():0;
		}

		@Override
		public Object getItem(int position) {
			return typeList!=null&&typeList.size()>0?typeList.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			// Item ids are simply the row positions.
			return typeList!=null&&typeList.size()>0?position:0;
		}

		@Override
		public View getView(int position, View converView, ViewGroup parentView) {
			ServiceFristTypeBuffer typeBuffer;
			// A new row inflates the layout and stores a ServiceFristTypeBuffer as its tag, while
			// a recycled row reuses the stored one, so every field below must be set again on each
			// call.
			if(converView==null){
				converView=LayoutInflater.from(mContext).inflate(
	    				R.layout.adapter_society_service_item, null);
				typeBuffer=new ServiceFristTypeBuffer(converView);
				converView.setTag(typeBuffer);
			}else{
				typeBuffer=(ServiceFristTypeBuffer)converView.getTag();
			}
			typeBuffer.society_service_tv.setText(typeList.get(position).getClientName());
			typeBuffer.society_service_tv.setTag(position);
			// The icon is chosen by exact group name: the eight listed names map to fixed
			// drawables, and any other name falls back to imgcache_housing.
			if("便民信息".equals(typeList.get(position).getClientName())){
				typeBuffer.society_service_iv.setBackgroundResource(R.drawable.society_service_type_bianmin);
			}else if("休闲娱乐".equals(typeList.get(position).getClientName())){
				typeBuffer.society_service_iv.setBackgroundResource(R.drawable.society_service_type_xiuxian);
			}else if("购物消费".equals(typeList.get(position).getClientName())){
				typeBuffer.society_service_iv.setBackgroundResource(R.drawable.society_service_type_gouwu);
			}else if("餐饮美食".equals(typeList.get(position).getClientName())){
				typeBuffer.society_service_iv.setBackgroundResource(R.drawable.society_service_type_canyin);
			}else if("健康运动".equals(typeList.get(position).getClientName())){
				typeBuffer.society_service_iv.setBackgroundResource(R.drawable.society_service_type_yundong);
			}else if("生活服务".equals(typeList.get(position).getClientName())){
				typeBuffer.society_service_iv.setBackgroundResource(R.drawable.society_service_type_shenghuo);
			}else if("亲子教育".equals(typeList.get(position).getClientName())){
				typeBuffer.society_service_iv.setBackgroundResource(R.drawable.society_service_type_jiaoyu);
			}else if("丽人频道".equals(typeList.get(position).getClientName())){
				typeBuffer.society_service_iv.setBackgroundResource(R.drawable.society_service_type_liren);
			}else{
				typeBuffer.society_service_iv.setBackgroundResource(R.drawable.imgcache_housing);
			}
			
			//给GridView控件绑定数据
			if(typeList.get(position).getChildren()!=null&&typeList.get(position).getChildren().size()>0){
				// Groups with children get a nested grid backed by a new ServiceSecondTypeAdapter;
				// childless groups hide the grid, which also hides a grid left visible on a
				// recycled row.
				typeBuffer.society_service_gv.setVisibility(View.VISIBLE);
				typeBuffer.society_service_gv.setAdapter(new ServiceSecondTypeAdapter(mContext,typeList.get(position).getChildren()));
			}else{
				typeBuffer.society_service_gv.setVisibility(View.GONE);
			}
			return converView;
		}
		/**
		 * Keeps a row's child views after the single findViewById pass so recycled rows skip the
		 * lookups.
		 */
		class ServiceFristTypeBuffer{
			private LinearLayout society_service_ll;
			private ImageView society_service_iv;
			private TextView society_service_tv;
			private MeasuredGridView society_service_gv;

			private ServiceFristTypeBuffer(View view) {
				society_service_ll = (LinearLayout) view.findViewById(R.id.society_service_ll);
				society_service_iv=(ImageView)view.findViewById(R.id.society_service_iv);
				society_service_tv=(TextView)view.findViewById(R.id.society_service_tv);
				society_service_gv=(MeasuredGridView)view.findViewById(R.id.society_service_gv);
			}
		
		}
	}
	//便民第二层gridView适配器
	private class ServiceSecondTypeAdapter extends BaseAdapter{
		/**
		 * Holds the children of one group as given by ServiceFristTypeAdapter; it is rebuilt every
		 * time that group's row is bound.
		 */
		private Context mContext;
		private List<SocietyType> typeList;
		
		private ServiceSecondTypeAdapter(Context context,List<SocietyType> list){
			mContext=context;
			typeList=list;
		}

		@Override
		public int getCount() {
			return typeList!=null&&typeList.size()>0?typeList.size():0;
		}

		@Override
		public Object getItem(int position) {
			return typeList!=null&&typeList.size()>0?typeList.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return typeList!=null&&typeList.size()>0?position:0;
		}

		@Override
		public View getView(final int position, View converView, ViewGroup parentView) {
			ServiceSecondTypeBuffer typeBuffer;
			if(converView==null){
				converView=LayoutInflater.from(mContext).inflate(
	    				R.layout.adapter_society_index_type, null);
				typeBuffer=new ServiceSecondTypeBuffer(converView);
				converView.setTag(typeBuffer);
			}else{
				// Recycled cells reuse their ServiceSecondTypeBuffer, so the separator, text and
				// click listener below are reset on every call.
				typeBuffer=(ServiceSecondTypeBuffer)converView.getTag();
			}
			//判断间隔线
			if(position%3==0){
				// The separator is hidden at positions 0, 3, 6 and so on, and shown everywhere
				// else; for example, positions 1 and 2 show it and 3 hides it.
				typeBuffer.view_line.setVisibility(View.GONE);
			}else{
				typeBuffer.view_line.setVisibility(View.VISIBLE);
			}
			
			typeBuffer.type_name.setText(typeList.get(position).getClientName());
			// The click listener set next is rebuilt on each getView, so a recycled cell captures
			// its current position, not the one it was first made for.
			typeBuffer.type_name.setTag(position);
		
			//绑定分类点击事件监听器
			typeBuffer.type_name.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//获取点击分类的对象
					SocietyType societyType=typeList.get(position);
					// A sub-category with a father id and a father name opens the business list
					// with the category, city id and home flag. Otherwise, only type bianMin opens
					// the convenience-people list by id and name; any other click does nothing.
					if(societyType.getFatherId()!=null&&!StringUtil.isNull(societyType.getFatherName())){
						Intent intent=new Intent(mContext,SocietyBussinessNewListActivity.class);
						Bundle bundle=new Bundle();
						bundle.putSerializable("societyType", societyType);
						bundle.putInt("cityId", cityId);
						bundle.putBoolean("chooseIsHome", chooseIsHome);
						intent.putExtras(bundle);
						startActivity(intent);
						//重写页面默认的动画效果
						SocietyServiceActivity.this.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
					}else{
						if(!StringUtil.isNull(societyType.getType())){
							// The type check happens only when StringUtil.isNull does not report
							// the type, so a sub-category without a type and without father data
							// gets no navigation.
							if("bianMin".equals(societyType.getType())){
								Intent intent=new Intent(mContext,SocietyConveniencePeopleListActivity.class);
								Bundle bundle=new Bundle();
								bundle.putInt("typeId", societyType.getId());
								bundle.putString("typeName", societyType.getClientName());
								intent.putExtras(bundle);
								startActivity(intent);
								//重写页面默认的动画效果
								SocietyServiceActivity.this.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
							}
						}
					}
				}
			});
			
			
			return converView;
		}
		class ServiceSecondTypeBuffer{
			private View view_line;
			private TextView type_name;

			private ServiceSecondTypeBuffer(View view) {
				view_line=(View)view.findViewById(R.id.adapter_society_index_service_line);
				type_name=(TextView)view.findViewById(R.id.adapter_society_index_service_name);
			}
		
		}
	}
	
	//标题左监听器
	private View.OnClickListener title_left_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The title back area takes the same onBackPressed path as the back key, but keeps the
			// default transition.
			onBackPressed();
		}
	};
	/**
	 * Shared by the shortcut listeners; each click replaces it with a freshly built category
	 * before it is serialized into the Intent.
	 */
	private SocietyType clickSocietyType=null;
	//餐馆饭店监听器
	private View.OnClickListener loacl_service_market_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Builds a fixed category, father 242 named 餐饮美食 with child 439 named 餐馆饭店, and opens
			// the business list with it plus the current city id and home flag.
			clickSocietyType=new SocietyType();
			clickSocietyType.setFatherId(242);
			clickSocietyType.setFatherName("餐饮美食");
			clickSocietyType.setId(439);
			clickSocietyType.setClientName("餐馆饭店");
			Intent intent=new Intent(service_context,SocietyBussinessNewListActivity.class);
			Bundle bundle=new Bundle();
			bundle.putSerializable("societyType", clickSocietyType);
			bundle.putInt("cityId", cityId);
			bundle.putBoolean("chooseIsHome", chooseIsHome);
			intent.putExtras(bundle);
			startActivity(intent);
			//重写页面默认的动画效果
			SocietyServiceActivity.this.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		}
	};
	
	//宠物（小区宠物）监听器
	private View.OnClickListener loacl_service_pet_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the pet list with no extras.
			Intent intent=new Intent(service_context,SocietyPetListActivity.class);
			startActivity(intent);
			//重写页面默认的动画效果
			SocietyServiceActivity.this.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		}
	};
	
	//拼车监听器
	private View.OnClickListener loacl_service_carpool_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the carpool list with no extras.
			Intent intent=new Intent(service_context,SocietyCarpoolListActivity.class);
			startActivity(intent);
			//重写页面默认的动画效果
			SocietyServiceActivity.this.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		}
	};
	
	//超市/便利店监听器
	private View.OnClickListener loacl_service_nurse_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Same as the market tile, but with father 240 named 购物消费 and child 276 named 超市/便利店.
			clickSocietyType=new SocietyType();
			clickSocietyType.setFatherId(240);
			clickSocietyType.setFatherName("购物消费");
			clickSocietyType.setId(276);
			clickSocietyType.setClientName("超市/便利店");
			Intent intent=new Intent(service_context,SocietyBussinessNewListActivity.class);
			Bundle bundle=new Bundle();
			bundle.putSerializable("societyType", clickSocietyType);
			bundle.putInt("cityId", cityId);
			bundle.putBoolean("chooseIsHome", chooseIsHome);
			intent.putExtras(bundle);
			startActivity(intent);
			//重写页面默认的动画效果
			SocietyServiceActivity.this.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		}
	};
	
	//快递监听器
	private View.OnClickListener loacl_service_cleaning_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Unlike the other category tiles, this opens the convenience-people list directly
			// with type id 2 and name 快递 instead of passing a SocietyType.
			Intent intent=new Intent(service_context,SocietyConveniencePeopleListActivity.class);
			Bundle bundle=new Bundle();
			bundle.putInt("typeId", 2);
			bundle.putString("typeName", "快递");
			intent.putExtras(bundle);
			startActivity(intent);
			//重写页面默认的动画效果
			SocietyServiceActivity.this.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		}
	};
	
	//KTV监听器
	private View.OnClickListener loacl_service_education_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Same pattern again, with father 239 named 休闲娱乐 and child 453 named KTV.
			clickSocietyType=new SocietyType();
			clickSocietyType.setFatherId(239);
			clickSocietyType.setFatherName("休闲娱乐");
			clickSocietyType.setId(453);
			clickSocietyType.setClientName("KTV");
			Intent intent=new Intent(service_context,SocietyBussinessNewListActivity.class);
			Bundle bundle=new Bundle();
			bundle.putSerializable("societyType", clickSocietyType);
			bundle.putInt("cityId", cityId);
			bundle.putBoolean("chooseIsHome", chooseIsHome);
			intent.putExtras(bundle);
			startActivity(intent);
			//重写页面默认的动画效果
			SocietyServiceActivity.this.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		}
	};
	
	
}
