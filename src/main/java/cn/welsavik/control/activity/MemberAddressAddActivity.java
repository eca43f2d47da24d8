/*
 * Lets a member add a new delivery address or edit an existing one, with the mode chosen by the
 * "type" string in the launching Intent's "bundle" extra. onCreate binds the views, reads the
 * intent, fills the form and starts a worker thread that loads every province, city and district;
 * a main-thread Handler then keeps those lists and, in modify mode, narrows the cities and
 * districts to the received address. Choosing an entry in the popup list writes it to both the
 * text views and submitMemberAddress, and clears the lower levels. Submit copies the text fields
 * into submitMemberAddress, validates them, then runs add or update on a worker thread whose
 * result string goes to a Handler. On success that Handler returns the address to the caller and
 * finishes.
 */
package cn.welsavik.control.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.pojo.Borough;
import cn.welsavik.pojo.City;
import cn.welsavik.pojo.MemberAddress;
import cn.welsavik.pojo.Province;
import cn.welsavik.service.MemberAddressQueryService;
import cn.welsavik.service.MemberAddressUpdService;
import cn.welsavik.service.impl.MemberAddressQueryServiceImpl;
import cn.welsavik.service.impl.MemberAddressUpdServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.LocationUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.util.dialog.DialogListener;
import cn.welsavik.util.dialog.SimpleDialogFragment;
import cn.welsavik.zan_society.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 会员添加地址
 */
public class MemberAddressAddActivity extends BaseActivity implements DialogListener.ISimpleDialogListener{

	/**
	 * Field field type:{@link String} description:请求地址列表得类型key  add添加  modify修改
	 */
	public static final String ADD_TYPE = "add";
	/**
	 * Compared against the bundle's "type"; in this mode the received address is cloned into
	 * submitMemberAddress, and isModity compares the two to detect edits.
	 */
	public static final String MODITY_TYPE = "modify";

	/**
	 * Field field type:{@link int} description:返回结果码 3 修改 4 添加
	 */
	public static final int ADDRESS_RESULTCODE_MODIFY = 3;
	/**
	 * Result codes given to setResult by setListBackValue: the add code returns only the address,
	 * while the modify code also returns the list position.
	 */
	public static final int ADDRESS_RESULTCODE_ADD = 4;


	/**
	 * Field field type:{@link int} description:定位请求码
	 */
	private static final int REQUESTCODE_LOCATION = 1;

	/**
	 * Field field type:{@link EditText} description: 真实姓名 
	 */
	private EditText realNameEdt;

	/**
	 * Field field type:{@link EditText} description: 手机号
	 */
	private EditText mobileEdt;

	/**
	 * Field field type:{@link EditText} description: 详细地址
	 */
	private EditText addressDetailEdt;

	/**
	 * Field field type:{@link Button} description: 提交地址按钮
	 */
	private Button submitBtn;

	/**
	 * Field field type:{@link CheckBox} description: 是否是默认地址
	 */
	private CheckBox isDefaultcheckBox;

	/**
	 * Field field type:{@link TextView} description: 省份选择
	 */
	private TextView provinceTv;

	/**
	 * Field field type:{@link TextView} description: 城市选择
	 */
	private TextView cityTv;

	/**
	 * Field field type:{@link TextView} description: 区/县选择
	 */
	private TextView districtTv;

	/**
	 * Field field type:{@link Context} description: 上下文
	 */
	private Context context;

	/**
	 * Field field type:{@link MemberAddressUpdService} description: 会员地址增加或修改服务类
	 */
	private MemberAddressUpdService memberAddressUpdService;

	/**
	 * Field field type:{@link MemberAddress} description: 用户提交的地址
	 */
	private MemberAddress submitMemberAddress;

	/**
	 * Field field type:{@link MemberAddress} description: 接收到的会员地址
	 */
	private MemberAddress receiveMAddress;

	/**
	 * Field field type:{@link int} description: 接受的地址在列表中的位置
	 */
	private int receivePosition;

	/**
	 * Field field type:{@link ProgressDialog} description: 提交时的进度框
	 */
	private ProgressDialog progressDialog;

	/**
	 * Field field type:{@link LinearLayout} description:title 左边布局
	 */
	private LinearLayout title_left_ll;

	/**
	 * Field field type:{@link Button} description:back按钮
	 */
	private Button title_left_btn;

	/**
	 * Field field type:{@link TextView} description:title 标题 
	 */
	private TextView title_tv;

	/**
	 * Field field type:{@link String} description: 请求服务的类型 
	 */
	private String type;

	/**
	 * Field field type:{@link LinearLayout} description: 地址定位布局 
	 */
	private LinearLayout addressLocationll;

	/**
	 * Field field type:{@link Map<String,String>} description: 当前位置得经纬度 
	 */
	private Map<String, String> locationInfoMap;

	/**
	 * Field field type:{@link View} description: 弹出框显示时的背景遮罩
	 */
	private View foregroundview;

	/**
	 * Field field type:{@link WindowManager} description: 屏幕管理类
	 */
	private WindowManager m;

	/**
	 * Field field type:{@link int} description:弹出框高 
	 */
	private int popupHeight;

	/**
	 * Field field type:{@link int} description:弹出框宽
	 */
	private int popupWidth;

	/**
	 * Field field type:{@link MemberAddressQueryService} description: 省市区查询服务类
	 */
	private MemberAddressQueryService addressQueryService;

	/**
	 * Field field type:{@link List<Province>} description: 全部省份
	 */
	private List<Province> provinceListAll;

	/**
	 * Field field type:{@link List<City>} description: 全部城市
	 */
	private List<City> cityListAll;

	/**
	 * Field field type:{@link List<Borough>} description: 全部区县
	 */
	private List<Borough> boroughListAll;

	/**
	 * Field field type:{@link List<City>} description: 所选省份下的城市
	 */
	private List<City> cityListSingle;

	/**
	 * Field field type:{@link List<Borough>} description: 所选城市下的区县
	 */
	private List<Borough> boroughListSingle;

	/**
	 * Field field type:{@link HashMap<String,List>} description: 查询到的省市区数据
	 */
	private HashMap<String, List> hashMap;

	/**
	 * Field field type:{@link ChooseCityAdapter} description: 省份适配器
	 */
	private ChooseCityAdapter provinceAdapter;

	/**
	 * Field field type:{@link ChooseCityAdapter} description: 城市适配器
	 */
	private ChooseCityAdapter cityAdapter;

	/**
	 * Field field type:{@link ChooseCityAdapter} description: 区县适配器
	 */
	private ChooseCityAdapter boroughAdapter;

	/**
	 * Field field type:{@link PopupWindow} description: 地址选择弹出框
	 */
	private PopupWindow mPopupWindow;

	/**
	 * Field field type:{@link View} description: 弹出框布局
	 */
	private View mPopupView;

	/**
	 * Field field type:{@link ImageView} description: 弹出框关闭按钮
	 */
	private ImageView closeIv;

	/**
	 * Field field type:{@link ListView} description: 弹出框列表
	 */
	private ListView listView;

	/**
	 * Field field type:{@link View} description: 标题栏
	 */
	private View titleAll;

	/**
	 * Description:（实现地址选择）
	 */
	public class ChooseCityAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private List<Province> list;
		private List<City> cityList;
		private List<Borough> boroughList;
		/**
		 * Which list this adapter serves; stays 0 when all three lists are null, so getCount then
		 * returns 0.
		 */
		private int type;

		/**
		 * Callers pass exactly one non-null list; the first non-null one in the order province,
		 * city, borough decides the type. For example, showCityDilaog passes (null,
		 * cityListSingle, null), which gives Type.CITY.
		 */
		public ChooseCityAdapter(Context context,List<Province> list,List<City> cityList,List<Borough> boroughList){
			inflater=LayoutInflater.from(context);
			this.list=list;
			this.cityList=cityList;
			this.boroughList=boroughList;
			if(list != null){
				type=Type.PROVINCE;
			}else if(cityList != null){
				type=Type.CITY;
			}else if(boroughList != null){
				type=Type.BOROUGH;
			}
		}


		public int getType() {
			return type;
		}


		@Override
		public int getCount() {
			// Row count comes from the list that matches type; an adapter with no type has no
			// rows.
			return type==Type.PROVINCE?list.size():(
					type==Type.CITY?cityList.size():(
							type==Type.BOROUGH?boroughList.size():0));
		}

		@Override
		public Object getItem(int position) {
			// With no matching type, the boxed position itself is returned as the item.
			return type==Type.PROVINCE?list.get(position):(
					type==Type.CITY?cityList.get(position):(
							type==Type.BOROUGH?boroughList.get(position):position));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = new ViewHolder();
			if (convertView == null) {
				// The row views are found once and stored in the tag, so recycled rows reuse them
				// through the else branch.
				convertView= inflater.inflate(R.layout.adapter_goods_list_popup, null);
				viewHolder.item=(TextView) convertView.findViewById(R.id.adapter_goods_list_popup_tv);
				viewHolder.viewRight =convertView.findViewById(R.id.adapter_goods_list_popup_view);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Only the name of each entry is shown; the ids needed for filtering are read later
			// from getItem in the popup click listener.
			if (type == Type.PROVINCE) {
				viewHolder.item.setText(list.get(position).getProvinceName());
			} else if (type == Type.CITY) {
				viewHolder.item.setText(cityList.get(position).getCityName());
			} else if (type == Type.BOROUGH) {
				viewHolder.item.setText(boroughList.get(position).getBorougName());
			}

			// The right-hand view is reset to the public_lucency colour each time a row is bound.
			viewHolder.viewRight.setBackgroundColor(getResources().getColor(R.color.public_lucency));

			return convertView;
		}

		class ViewHolder {
			private TextView item;
			private View viewRight;

		}
	}

	/**
	 * interface Type 地址类型
	 */
	public interface Type{
		/**
		 * Level codes stored by ChooseCityAdapter and checked by the popup item listener to decide
		 * what a click selects.
		 */
		int PROVINCE = 1;
		int CITY = 2;
		int BOROUGH = 3;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: views are found before listeners are bound, and getIntentValue sets type
		// before initTitle and initView read it. getPopupWh also sizes the popup before
		// createDialog can build it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_address_add);
		//添加activity（activity 的生命周期集中管理）
		ExitUtil.getInstance().addActivity(this);
		// Kept as a field so the listeners, runnables and handlers can reach the activity as a
		// Context.
		context = this;

		registerView();
		bingListener();
		getIntentValue();
		getPopupWh();
		initTitle();
		getLatLng();
		initView();

		startQueryPcbThread();
	}

	/**
	 * (重写destroy方法 实现回收)  
	 */
	@Override
	protected void onDestroy() {
		//移除一个activity
		ExitUtil.getInstance().deleteActivity(this);
		//回收
		System.gc();
		super.onDestroy();
	}
	/**
	 * (重写onKeyDown方法实现监听返回键)  
	 * @param keyCode
	 * @param event
	 * @return 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A true flag means the back key is consumed because a confirm dialog was shown. In modify
		// mode fillMemberAddress runs first, so isModity compares the current field values; in add
		// mode any typed input triggers the dialog.
		boolean flag =false;
		if(keyCode== KeyEvent.KEYCODE_BACK) {
			if(type.equals(MODITY_TYPE)){
				fillMemberAddress();
				if(isModity()){
					showIsQuiteDialog();
					flag=true;
				}
			}else if(type.equals(ADD_TYPE)){
				if(isModity2()){
					showIsQuiteDialog2();
					flag=true;
				}
			}

		}
		// When no dialog was shown, the key goes to the default handling, which leaves the screen.
		return !flag?super.onKeyDown(keyCode, event):flag;
	}


	/**
	 * Description: 启动添加地址线程
	 */
	private void startAddThread() {
		//检测网络
		if(ActivityUtil.checkNetWork(context)){
			// The progress dialog is shown before the thread starts and dismissed by
			// addAddressHandle. Without a network nothing is sent and only a toast appears.
			progressDialog.show();
			Thread thread = new Thread(new addAddressThread());
			thread.start();
		}else{
			ToastUtil.showToast(context, getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
		}

	}
	/**
	 * Description: 启动修改地址线程
	 */
	private void startModityThread() {
		//检测网络
		if(ActivityUtil.checkNetWork(context)){
			progressDialog.show();
			Thread thread = new Thread(new modifyAddressThread());
			thread.start();
		}else{
			ToastUtil.showToast(context, getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Description: 查询省，市，区
	 */
	private void startQueryPcbThread() {
		// The load starts with no network check; if it fails, queryPCBHandle starts this method
		// again.
		Thread thread = new Thread(new queryPCBThread());
		thread.start();
	}


	//--------------------------------监听------------------------------------

	private OnClickListener title_left_ll_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Same decision as onKeyDown for the title back button; any type other than add or
			// modify leaves the screen at once.
			if(type.equals(MODITY_TYPE)){
				fillMemberAddress();
				if(isModity()){
					showIsQuiteDialog();
				}else{
					onBackPressed();
				}
			}else if(type.equals(ADD_TYPE)){
				if(isModity2()){
					showIsQuiteDialog2();
				}else{
					onBackPressed();
				}
				
			}else{
				onBackPressed();
			}
			
		}
	};

	private OnClickListener submit_btn_click_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			//填充用户的地址
			fillMemberAddress();
			//验证用户的输入
			if(verifyInput()){
				// Submit only runs after verifyInput passes. In modify mode it also needs isModity
				// to find a change, otherwise the user is told nothing was edited.
				if(type.equals(MODITY_TYPE)){
					if(isModity()){
						startModityThread();
					}else{
						ToastUtil.showToast(context, "您还没有修改哦", Toast.LENGTH_SHORT);
					}

				}else if(type.equals(ADD_TYPE)){
					// In add mode the checkbox choice decides isDefault.
					submitMemberAddress.setIsDefault(isDefaultcheckBox.isChecked()?"yes":"no");
					startAddThread();
				}
			}
		}
	};


	private OnClickListener province_click_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// A null list means the province query has not yet returned a result.
			if(provinceListAll == null){
				ToastUtil.showToast(context, "地址加载失败", Toast.LENGTH_SHORT);
				return;
			}else{
				//展示地址选择的界面
				showProvinceDilaog();
			}
		}
	}; 

	private OnClickListener city_click_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(cityListAll == null){
				ToastUtil.showToast(context, "地址加载失败", Toast.LENGTH_SHORT);
				return;
			}else{
				// With no province chosen yet, cityListSingle is null and the tap does nothing,
				// with no toast.
				if(cityListSingle != null){
					//展示地址选择的界面
					showCityDilaog();
				}
			}
		}
	};
	private OnClickListener district_click_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(boroughListAll == null){
				ToastUtil.showToast(context, "地址加载失败", Toast.LENGTH_SHORT);
				return;
			}else{
				// boroughListSingle is null until a city is chosen or the modify data loads; ins
				// also sets it back to null when the province changes.
				if(boroughListSingle != null){
					//展示地址选择的界面
					showDistrictDilaog();
				}else if(boroughListSingle == null){
					ToastUtil.showToast(context, "请先选择市一级", Toast.LENGTH_SHORT);
				}
			}
		}
	};

	private OnClickListener locationIv_click_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// The current lat/lng map is sent to MemberFindMapActivity under "locationInfoMap" in
			// the "bundle" extra; onActivityResult picks up the chosen street under
			// REQUESTCODE_LOCATION.
			Intent intent = new Intent();
			intent.setClass(context, MemberFindMapActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("locationInfoMap", (Serializable) locationInfoMap);
			intent.putExtra("bundle", bundle);
			startActivityForResult(intent, REQUESTCODE_LOCATION);
		}
	};
	//---------------------------Handle----------------------------------------
	/**
	 * Description:处理查询pcb
	 */
	private Handler queryPCBHandle = new Handler(){

		// Runs on the main thread, because the Handler is created while the activity is
		// constructed. It reads hashMap, which the worker thread wrote before sending the message.
		public void handleMessage(Message msg) {
			//获取返回值
			String result = msg.getData().getString("result");
			// On success the three full lists are taken by key. Any other result restarts the
			// query at once, with no delay, until queryPCB returns a map.
			if(!StringUtil.isNull(result) && "success".equals(result)){
				provinceListAll = hashMap.get("provinceList");
				cityListAll = hashMap.get("cityList");
				boroughListAll = hashMap.get("boroughList");
				//显示修改地址
				if(type.equals(MODITY_TYPE) && receiveMAddress != null){
					//根据省份获取城市列表
					cityListSingle = getCityListByName(receiveMAddress.getProvince());
					//根据城市字符串获取区列表
					boroughListSingle = getBoroughListByName(receiveMAddress.getCity());
				}

			}else{
				startQueryPcbThread();
			}
		};
	};
	/**
	 * Description:处理添加地址
	 */
	private Handler addAddressHandle = new Handler(){

		// Maps the worker's result string to a toast: "success" returns the address and finishes,
		// "faile" and "more" have their own messages, and anything else is shown as a network
		// timeout.
		public void handleMessage(Message msg) {
			//获取返回值
			String result = msg.getData().getString("result");
			// Dismissed before the branches, so every outcome clears the progress dialog.
			progressDialog.dismiss();
			if(!StringUtil.isNull(result) && "success".equals(result)){
				ToastUtil.showToast(context, "添加成功", Toast.LENGTH_SHORT);
				//把最终的地址过给list
				setListBackValue();

				//销毁
				finish();

			}else if(!StringUtil.isNull(result) && "faile".equals(result)){
				ToastUtil.showToast(context, "添加失败，请重新添加", Toast.LENGTH_SHORT);
			}else if(!StringUtil.isNull(result) && "more".equals(result)){
				ToastUtil.showToast(context, "您添加的地址多于5条，请删除后重新添加", Toast.LENGTH_SHORT);
			}else{
				ToastUtil.showToast(context, getResources().getString(R.string.network_time_out), Toast.LENGTH_SHORT);
			}
		};
	};
	/**
	 * Description:处理修改地址
	 */
	private Handler modifyAddressHandle = new Handler(){

		// "success" returns the edited address and finishes, "error" asks the user to retry, and
		// any other value (the worker sends "time_out") is shown as a network timeout.
		public void handleMessage(Message msg) {
			//获取返回值
			String result = msg.getData().getString("result");
			progressDialog.dismiss();
			if(!StringUtil.isNull(result) && "success".equals(result)){
				ToastUtil.showToast(context, "修改成功", Toast.LENGTH_SHORT);
				//把最终的地址过给list
				setListBackValue();

				//销毁
				finish();

			}else if(!StringUtil.isNull(result) && "error".equals(result)){
				ToastUtil.showToast(context, "修改失败，请重新尝试", Toast.LENGTH_SHORT);
			}else{
				ToastUtil.showToast(context, getResources().getString(R.string.network_time_out), Toast.LENGTH_SHORT);
			}
		};
	};

	//----------------------------------------地址操作------------------------------------------------------------
	/**
	 * Description:（添加地址的线程）
	 */
	private class addAddressThread implements Runnable{

		@Override
		public void run() {
			// The service is created on first use and kept for later submissions, whether add or
			// update.
			if(memberAddressUpdService == null){
				memberAddressUpdService = new MemberAddressUpdServiceImpl(context);
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			//提交新地址
			MemberAddress result  = memberAddressUpdService.addAddress(submitMemberAddress);
			// A null result is reported as "more" (the more-than-5-addresses message), a result
			// without an id as "faile", and a result with an id as "success".
			if(result == null){
				bundle.putString("result", "more");
			}else if(result != null && result.getId() == null){
				bundle.putString("result", "faile");
			}else if(result != null&& result.getId() != null){
				bundle.putString("result", "success");
				// The new id is copied before the message is sent, so setListBackValue returns an
				// address that carries its id.
				submitMemberAddress.setId(result.getId());
			}



			message.setData(bundle);
			//发送message
			addAddressHandle.sendMessage(message);

		}

	}
	/**
	 * Description:（修改地址的线程）
	 */
	private class modifyAddressThread implements Runnable{

		@Override
		public void run() {
			if(memberAddressUpdService == null){
				memberAddressUpdService = new MemberAddressUpdServiceImpl(context);
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			//提交修改后的地址
			String result  = memberAddressUpdService.updAddress(submitMemberAddress);
			// updAddress returns a status string: "updsuccess" becomes success, "faile" becomes
			// error, and any other value becomes time_out.
			if(result.equals("updsuccess")){
				bundle.putString("result", "success");
			}else if(result.equals("faile")){
				bundle.putString("result", "error");
			}else{
				bundle.putString("result", "time_out");
			}

			message.setData(bundle);
			//发送message
			modifyAddressHandle.sendMessage(message);

		}

	}
	/**
	 * Description:（查询省，市，区列表）
	 */
	private class queryPCBThread implements Runnable{

		@Override
		public void run() {
			// Created on first use; the retry loop through queryPCBHandle reuses it.
			if(addressQueryService == null){
				addressQueryService = new MemberAddressQueryServiceImpl(context);
			}
			// Written on this worker thread and read by queryPCBHandle after the message arrives.
			hashMap = addressQueryService.queryPCB();

			Message message = new Message();
			Bundle bundle = new Bundle();
			// A null map is reported as "error", which makes the handler start the query again.
			if(hashMap != null){
				bundle.putString("result", "success");
			}else{
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			queryPCBHandle.sendMessage(message);
		}

	}

	//------------------------------------------------------工具方法---------------------------------------------------------------------
	/**
	 * Description: 获取传入的界面类型和地址
	 */
	private void getIntentValue() {
		// Expects a "bundle" extra holding "type"; modify mode also reads "MemberAddress" and an
		// optional "position".
		Bundle bundle = getIntent().getBundleExtra("bundle");
		type = bundle.getString("type");
		//如果是修改界面
		if(MODITY_TYPE.equals(type)){
			//地址的设置
			receiveMAddress = (MemberAddress) bundle.getSerializable("MemberAddress");
			// -1 when no position was passed; setListBackValue sends this value back unchanged.
			receivePosition = bundle.getInt("position", -1);
			//克隆
			submitMemberAddress = (MemberAddress) receiveMAddress.clone();
		}

	}

	/**
	 * Description: 获得popwindow的长和宽
	 */
	private void getPopupWh() {
		//获得屏幕的宽高
		WindowManager m =getWindowManager();
		// The popup is 70% of the screen height and the full width; for example, a 1920-pixel-high
		// screen gives a popup 1344 pixels high.
		Display d = m.getDefaultDisplay();  //为获取屏幕宽、高  
		popupHeight = (int) (d.getHeight()*0.7);
		popupWidth = d.getWidth();
	}

	/**
	 * Description: 获取当前位位置的经纬度
	 */
	private void getLatLng() {
		// Element 0 is stored as "lat" and element 1 as "lng", both as decimal strings, for the
		// map screen.
		double[] location = LocationUtil.getCurrentLocation(context);
		locationInfoMap = new HashMap<String,String>();
		locationInfoMap.put("lat", String.valueOf(location[0]));
		locationInfoMap.put("lng", String.valueOf(location[1]));
	}

	/**
	 * Description:注册view
	 */
	private void registerView() {

		//title
		titleAll =findViewById(R.id.activity_member_address_add_title);

		// Title bar parts; title_left_ll takes the back click, and title_tv and the button text
		// change with the mode in initTitle.
		title_left_ll= (LinearLayout) findViewById(R.id.title_left_ll);
		title_left_btn  = (Button) findViewById(R.id.title_left);
		title_tv		= (TextView) findViewById(R.id.title_tv);

		//realName
		realNameEdt = (EditText) findViewById(R.id.activity_member_address_add_realname_edt);
		//mobile
		mobileEdt	= (EditText) findViewById(R.id.activity_member_address_add_mobile_edt);
		//address_detail
		addressDetailEdt	= (EditText) findViewById(R.id.activity_member_address_add_address_detail_edt);
		//location
		addressLocationll = (LinearLayout) findViewById(R.id.activity_member_address_location_ll);
		//submitBtn
		submitBtn	= (Button) findViewById(R.id.activity_member_address_submit_btn);
		//isDefaultcheckBox
		isDefaultcheckBox=(CheckBox) findViewById(R.id.activity_member_address_add_isdefault_chb);
		//provinceTv
		provinceTv =(TextView) findViewById(R.id.activity_member_address_add_address_edt);
		//cityTv
		cityTv	= (TextView) findViewById(R.id.activity_member_address_add_address_city_tv);
		//districtTv
		districtTv	= (TextView) findViewById(R.id.activity_member_address_add_address_districe_tv);
		
		// Screen-covering mask shown while the address popup is open and hidden by the popup's
		// dismiss listener.
		foregroundview= findViewById(R.id.activity_member_address_add_foreground_view);
	}


	private void bingListener() {

		// The three address text views open the level pickers, and the location row opens the map
		// screen.
		title_left_ll.setOnClickListener(title_left_ll_listener);
		submitBtn.setOnClickListener(submit_btn_click_listener);
		addressLocationll.setOnClickListener(locationIv_click_listener);
		provinceTv.setOnClickListener(province_click_listener);
		cityTv.setOnClickListener(city_click_listener);
		districtTv.setOnClickListener(district_click_listener);
	}

	//initTitle
	private void initTitle() {
		// Title and submit text follow the mode; any other type keeps the layout's default texts.
		title_left_btn.setBackgroundResource(R.drawable.title_back);
		if(type.equals(MODITY_TYPE)){
			title_tv.setText("修改地址");
			submitBtn.setText("确认修改");
		}else if(type.equals(ADD_TYPE)){
			title_tv.setText("添加地址");
			submitBtn.setText("确定");
		}


	}

	/**
	 * Description:初始化界面数据
	 */
	private void initView() {
		//initdailog
		progressDialog=new ProgressDialog(context);
		// Created here, before any submit can run, because both start-thread methods call show on
		// it.
		progressDialog.setMessage(getResources().getString(R.string.submit_message));
		//initData
		if(type.equals(MODITY_TYPE) && receiveMAddress != null){
			// Fills the form from the received address; null or empty province, city, district and
			// street are shown as "".
			realNameEdt.setText(receiveMAddress.getRealName());
			mobileEdt.setText(receiveMAddress.getPhone());
			provinceTv.setText(StringUtil.isNull(receiveMAddress.getProvince())?"":receiveMAddress.getProvince());
			cityTv.setText(StringUtil.isNull(receiveMAddress.getCity())?"":receiveMAddress.getCity());
			districtTv.setText(StringUtil.isNull(receiveMAddress.getDistrict())?"":receiveMAddress.getDistrict());
			addressDetailEdt.setText(StringUtil.isNull(receiveMAddress.getStreet())?"":receiveMAddress.getStreet());
			// An address that is already the default stays checked and the box is hidden, so an
			// edit cannot clear the default flag; otherwise the box is shown unchecked.
			if("yes".equals(receiveMAddress.getIsDefault())){
				isDefaultcheckBox.setChecked(true);
				isDefaultcheckBox.setVisibility(View.GONE);
			}else{
				isDefaultcheckBox.setChecked(false);
				isDefaultcheckBox.setVisibility(View.VISIBLE);
			}
		}
	}


	/**
	 * Description: 把最终的地址作为结果回传给地址列表
	 */
	private void setListBackValue() {
		// Called by both result handlers before finish. Add mode returns only the address;
		// otherwise the position is added so the caller knows which entry to replace.
		if(submitMemberAddress != null){
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			//如果是添加界面
			if(type.equals(ADD_TYPE)){
				bundle.putSerializable("MemberAddress", submitMemberAddress);
				intent.putExtra("bundle", bundle);
				setResult(ADDRESS_RESULTCODE_ADD, intent);
			}else{
				bundle.putInt("position", receivePosition);
				bundle.putSerializable("MemberAddress", submitMemberAddress);
				intent.putExtra("bundle", bundle);
				setResult(ADDRESS_RESULTCODE_MODIFY, intent);
			}
		}
	}

	/**
	 * Description: 显示是否放弃修改对话框
	 */
	private void showIsQuiteDialog() {
		// The theme is set before the dialog is built. Request code 23 is matched in
		// onPositiveButtonClicked, where confirming leaves the screen.
		setTheme(R.style.DefaultLightTheme);
		SimpleDialogFragment.createBuilder(context, getSupportFragmentManager())
		.setTitle("提示")
		.setMessage("是否放弃修改?")
		.setPositiveButtonText("确定")
		.setNegativeButtonText("取消")
		.setRequestCode(23)
		.setTag("custom-tag")
		.show();
	}
	/**
	 * Description: 显示是否放弃添加对话框
	 */
	private void showIsQuiteDialog2() {
		// Same dialog and request code as showIsQuiteDialog, with the discard-add message, so
		// confirming also goes back.
		setTheme(R.style.DefaultLightTheme);
		SimpleDialogFragment.createBuilder(context, getSupportFragmentManager())
		.setTitle("提示")
		.setMessage("是否放弃添加?")
		.setPositiveButtonText("确定")
		.setNegativeButtonText("取消")
		.setRequestCode(23)
		.setTag("custom-tag")
		.show();
	}



	/**
	 * Description: 验证用户输入的信息是否合乎要求
	 */
	private boolean verifyInput() {
		// Checks run in a fixed order and stop at the first failure: name, digits in name,
		// province, detail address, mobile present, mobile format. Only the province text is
		// checked, not city or district. For example, the name "Li3" fails on the second check,
		// and the mobile is then not examined.
		boolean flag = false;
		if(TextUtils.isEmpty(realNameEdt.getText().toString().trim())){
			realNameEdt.setError(String2Spannable("请输入姓名"));
		}else if(StringUtil.isContainsNum(realNameEdt.getText().toString().trim())){
			realNameEdt.setError(String2Spannable("姓名中不允许包含数字"));
		}else if(TextUtils.isEmpty(provinceTv.getText().toString().trim())){
			ToastUtil.showToast(context, "请选择地址",Toast.LENGTH_SHORT);

		}else if(TextUtils.isEmpty(addressDetailEdt.getText().toString().trim())){
			addressDetailEdt.setError(String2Spannable("请输入详细地址"));
		}else if(TextUtils.isEmpty(mobileEdt.getText().toString().trim())){
			mobileEdt.setError(String2Spannable("请输入手机号"));
		}else if(!StringUtil.isMobileNum(mobileEdt.getText().toString().trim())){
			mobileEdt.setError(String2Spannable("请输入正确的手机号码"));
		}else{
			flag = true;
		}

		return flag;
	}


	/**
	 * Description: set error向string转化
	 */
	private SpannableString String2Spannable(String str){
		SpannableString spannableString;
		if(str!=null){
			spannableString = new SpannableString(str);
			// The colour span covers the whole message, from 0 to its length; a null message
			// becomes an empty span string.
			spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.public_half_black)), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else{
			spannableString = new SpannableString("");
		}
		return spannableString;
	}


	/**
	 * Description: 填充修改后的物流地址
	 */
	private void fillMemberAddress() {
		// Each field is trimmed and has its newlines removed. Province, city and district are not
		// read here; ins stores them when a popup item is chosen.
		String realName = replaceBlank(realNameEdt.getText().toString().trim());
		String mobileStr = replaceBlank(mobileEdt.getText().toString().trim());
		String detailAddress = replaceBlank(addressDetailEdt.getText().toString().trim());

		// In add mode no address exists until the first fill or popup choice, so one is created
		// here.
		if(submitMemberAddress == null){
			submitMemberAddress = new MemberAddress();
		}

		submitMemberAddress.setRealName(realName);
		submitMemberAddress.setPhone(mobileStr);
		submitMemberAddress.setStreet(detailAddress);
		if(isDefaultcheckBox.isChecked()){
			submitMemberAddress.setIsDefault("yes");
		}else{
			submitMemberAddress.setIsDefault("no");
		}


	}
	/**
	 * Description: 去除字符串中的换行符
	 */
	private String replaceBlank(String str) {
		// Only "\n" is removed, and a null input gives ""; for example "Room 5\nBlock B" becomes
		// "Room 5Block B".
		String dest = "";
		if (str!=null) {
			Pattern p = Pattern.compile("\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}


	/**
	 * Description: 判断地址是否被修改
	 */
	private boolean isModity() {
		// Compares name, phone, province, city, district, street and default flag in that order,
		// and stops at the first difference. It calls equals on receiveMAddress's values and needs
		// submitMemberAddress to have been filled just before.
		boolean flag = false;
		// 对比收货名称
		if (!receiveMAddress.getRealName().equals(submitMemberAddress.getRealName())) {
			flag = true;
		}// 对比手机
		else if (!receiveMAddress.getPhone().equals(submitMemberAddress.getPhone())) {
			flag = true;
		}// 对比省
		else if (!receiveMAddress.getProvince().equals(submitMemberAddress.getProvince())) {
			flag = true;
		}// 对比市
		else if (!receiveMAddress.getCity().equals(submitMemberAddress.getCity())) {
			flag = true;
		}// 对比区
		else if (!receiveMAddress.getDistrict().equals(submitMemberAddress.getDistrict())) {
			flag = true;
		}// 对比详细地址
		else if (!receiveMAddress.getStreet().equals(submitMemberAddress.getStreet())) {
			flag = true;
		}// 对比是否是默认地址
		else if (!receiveMAddress.getIsDefault().equals(submitMemberAddress.getIsDefault())) {
			flag = true;
		}
		return flag;

	}
	/**
	 * Description: 判断添加界面是否已有输入
	 */
	private boolean isModity2() {
		// True when any of name, province text, detail address or mobile has non-blank text; the
		// default checkbox is not considered.
		return TextUtils.isEmpty(realNameEdt.getText().toString().trim()) && TextUtils.isEmpty(provinceTv.getText().toString().trim())
				&& TextUtils.isEmpty(addressDetailEdt.getText().toString().trim())
				&& TextUtils.isEmpty(mobileEdt.getText().toString().trim())? false:true;

	}


	//重写onActivityResult获取定位之后的详细地址
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the location request is handled, and resultCode is not checked: any returned
		// "addr_bundle" with a "detailStreet" fills the detail field.
		switch (requestCode) {
		case REQUESTCODE_LOCATION:
			if(data != null){
				Bundle bundle = data.getBundleExtra("addr_bundle");
				if(bundle != null){
					String housingAddress = bundle.getString("detailStreet");
					if(housingAddress != null){
						addressDetailEdt.setText(housingAddress);
						addressDetailEdt.setError(null);
						// The error hint is cleared and the cursor is placed after the inserted
						// street.
						addressDetailEdt.setSelection(housingAddress.length());
					}
				}
			}
			break;

		default:
			break;
		}
	}

	//-------------------------------------------获取地址------------------------------------------------
	/**
	 * Description: 省
	 */
	private void showProvinceDilaog() {
		// The popup is built once and reused; each show sets a new adapter whose type tells the
		// shared item listener which level is being picked.
		createDialog(context);
		provinceAdapter=new ChooseCityAdapter(context, provinceListAll, null, null);
		listView.setAdapter(provinceAdapter);
		showPop();
	}

	/**
	 * Description: 市
	 */
	private void showCityDilaog() {
		createDialog(context);
		cityAdapter=new ChooseCityAdapter(context, null, cityListSingle, null);
		listView.setAdapter(cityAdapter);
		showPop();
	}

	/**
	 * Description: 区县
	 */
	private void showDistrictDilaog() {
		createDialog(context);
		boroughAdapter=new ChooseCityAdapter(context, null, null, boroughListSingle);
		listView.setAdapter(boroughAdapter);
		showPop();
	}

	/**
	 * Description:显示地址选择弹出框
	 */
	private void showPop(){
		//显示黑色背景
		foregroundview.setVisibility(View.VISIBLE);
		// Anchored under the title bar with the mask made visible first; the mask stays until the
		// dismiss listener hides it.
		mPopupWindow.showAsDropDown(titleAll, 0, 0);
	}

	/**
	 * Description: 创建地址选择pop界面
	 * @param context 
	 */
	public void createDialog(Context context) {
		// The views, listeners and window are created only on the first call; later calls reuse
		// them, so popupWidth and popupHeight must already be set by then.
		if (mPopupWindow == null) {
			mPopupView = getLayoutInflater().inflate(
					R.layout.activity_address_choose_popup, null);
			listView = (ListView) mPopupView.findViewById(R.id.activity_address_choose_popup_listview);
			closeIv = (ImageView) mPopupView.findViewById(R.id.activity_address_choose_popup_img);
			closeIv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mPopupWindow.dismiss();
				}
			});
			//地址选择
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					//适配器
					ChooseCityAdapter adapter = (ChooseCityAdapter) parent.getAdapter();
					//获取类型
					if(adapter.getType() == Type.PROVINCE){//省
						// A chosen province replaces cityListSingle with the cities whose province
						// id equals its id, parsed from a String to an int.
						Province province = (Province) adapter.getItem(position);
						cityListSingle = filterCityList(Integer.parseInt(province.getProvinceId()));
						ins("province", province.getProvinceName());
					}else if(adapter.getType() == Type.CITY){//市
						City city = (City) adapter.getItem(position);
						// A chosen city replaces boroughListSingle with its districts before ins
						// updates the text views.
						boroughListSingle = filterBoroughList(city.getCityId());
						ins("city", city.getCityName());
					}else if(adapter.getType() == Type.BOROUGH){//区县
						Borough borough = (Borough) adapter.getItem(position);
						ins("borough", borough.getBorougName());
					}
					// Closes the popup after every choice, which also hides the mask through the
					// dismiss listener.
					mPopupWindow.dismiss();
				}
			});

			// 创建PopupWindow 指定宽度和高度
			mPopupWindow = new PopupWindow(mPopupView,popupWidth,popupHeight);
			// Focusable with outside touch and a background drawable, so a tap outside the popup
			// closes it.
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					// Runs on every dismissal, whether by the close icon, an outside tap or a list
					// choice, so the mask never stays visible.
					foregroundview.setVisibility(View.GONE);
				}
			});
		}

	}

	/**
	 * Description: 存值添值
	 */
	private void ins(String type,String name){
		// A name equal to the one already shown changes nothing. A new province clears city and
		// district in both the address and the views, and nulls boroughListSingle so the district
		// picker asks for a city first. A new city clears only the district.
		if(submitMemberAddress == null){
			submitMemberAddress = new MemberAddress();
		}
		if(type.equals("province")){
			if(!name.equals(provinceTv.getText().toString().trim())){
				submitMemberAddress.setProvince(name);
				submitMemberAddress.setCity("");
				submitMemberAddress.setDistrict("");
				
				boroughListSingle = null;
				
				provinceTv.setText(name);
				cityTv.setText("");
				districtTv.setText("");
			}
		}else if(type.equals("city")){
			if(!name.equals(cityTv.getText().toString().trim())){
				submitMemberAddress.setCity(name);
				submitMemberAddress.setDistrict("");
				cityTv.setText(name);
				districtTv.setText("");
			}
		}else if(type.equals("borough")){
			if(!name.equals(districtTv.getText().toString().trim())){
				submitMemberAddress.setDistrict(name);
				districtTv.setText(name);
			}
		}
	}

	/**
	 * Description:根据省的ID筛选市的列表
	 * @param provinceId
	 * @return 
	 */
	private List<City> filterCityList(int provinceId) {
		// A linear scan that keeps the original order; for example provinceId 5 keeps every city
		// whose getProvinceId() is 5, and gives an empty list when none match.
		List<City> resultList = new ArrayList<City>();
		Iterator<City> iterator = cityListAll.iterator();
		while (iterator.hasNext()) {
			City city = iterator.next();
			if(city.getProvinceId() == provinceId){
				resultList.add(city);
			}
		}
		return resultList;
	}
	/**
	 * Description:根据市的ID筛选区县的列表
	 * @param cityId
	 * @return 
	 */
	private List<Borough> filterBoroughList(int cityId) {
		// The same scan for districts, matching getCityId() against the chosen city's id.
		List<Borough> resultList = new ArrayList<Borough>();
		Iterator<Borough> iterato = boroughListAll.iterator();
		while (iterato.hasNext()) {
			Borough borough= iterato.next();
			if(borough.getCityId() == cityId){
				resultList.add(borough);
			}
		}
		return resultList;
	}
	/**
	 * Description:根据省份名称查询市列表
	 * @param provinceName
	 * @return 
	 */
	private List<City> getCityListByName(String provinceName) {
		// Used when editing: the first province whose name equals provinceName supplies the id. An
		// unmatched name or an empty id gives an empty list.
		List<City> resultList = new ArrayList<City>();
		if(provinceListAll != null){
			Iterator<Province> iterator = provinceListAll.iterator();
			while (iterator.hasNext()) {
				Province province= iterator.next();
				if(province.getProvinceName().equals(provinceName)){
					if(!StringUtil.isNull(province.getProvinceId())){
						resultList = filterCityList(Integer.parseInt(province.getProvinceId()));
					}
					break;
				}
			}
		}
		return resultList;
	}
	/**
	 * Description:根据城市名称查询区县列表
	 * @param cityName
	 * @return 
	 */
	private List<Borough> getBoroughListByName(String cityName) {
		// Searches cityListSingle, so the handler must call getCityListByName first; otherwise the
		// list is still null and an empty list is returned.
		List<Borough> resultList = new ArrayList<Borough>();
		if(cityListSingle != null){
			Iterator<City> iterato = cityListSingle.iterator();
			while (iterato.hasNext()) {
				City city= iterato.next();
				if(city.getCityName().equals(cityName)){
					resultList = filterBoroughList(city.getCityId());
					break;
				}
			}
		}
		return resultList;
	}

	/*
	 * Description: 重写回调dialog点击事件
	 * @param requestCode
	 * @see cn.welsavik.util.dialog.DialogListener.ISimpleDialogListener#onPositiveButtonClicked(int)
	 */
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Both discard dialogs use code 23, so confirming either one leaves the screen without
		// saving; cancelling is handled by the empty onNegativeButtonClicked and keeps the form.
		if(requestCode == 23){
			onBackPressed();
		}
		
	}

	/*
	 * Description: 空
	 * @param requestCode
	 * @see cn.welsavik.util.dialog.DialogListener.ISimpleDialogListener#onNegativeButtonClicked(int)
	 */
	@Override
	public void onNegativeButtonClicked(int requestCode) {
		
	}


}
