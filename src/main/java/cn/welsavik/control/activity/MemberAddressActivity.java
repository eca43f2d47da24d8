/*
 * Shows the logged-in member's saved addresses in a list, reading a per-member cached copy first
 * and then refreshing it from a background server query, and lets the user add, edit, delete or,
 * when opened for an order, pick an address. Worker threads call the query and update services and
 * pass their results back through two Handlers, which update addressList, refresh the adapter and
 * rewrite the cache. addressList is the same list object the adapter reads, so updates change its
 * contents in place rather than replace it. Adding and editing go through MemberAddressAddActivity
 * for a result, and onActivityResult merges the returned address. A delete goes from the row icon
 * to a confirmation dialog, a worker thread and then deleteAddressHandle.
 */
package cn.welsavik.control.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.MemberAddress;
import cn.welsavik.service.MemberAddressQueryService;
import cn.welsavik.service.MemberAddressUpdService;
import cn.welsavik.service.impl.MemberAddressQueryServiceImpl;
import cn.welsavik.service.impl.MemberAddressUpdServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.CacheObjectUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.util.dialog.DialogListener;
import cn.welsavik.util.dialog.SimpleDialogFragment;
import cn.welsavik.zan_society.R;

import java.util.ArrayList;
import java.util.List;

public class MemberAddressActivity extends BaseActivity implements DialogListener.ISimpleDialogListener{
	/**
	 * Request codes 1 and 2 tell onActivityResult which screen returned; result code 3 goes back
	 * to the caller when an address is picked in "order" mode.
	 */
	public static final int ADDRESS_REQUESTCODE_MODIFY = 1;
	public static final int ADDRESS_REQUESTCODE_ADD = 2;
	public static final int ADDRESS_RESULTCODE_ORDER = 3;
	public static final String ACTIVITY_TYPE_ORDER = "order";
	public static final String ACTIVITY_TYPE_OTHER = "other";
	
	private LinearLayout title_left_ll;
	private Button title_left_btn;
	private TextView title_tv;
	
	private ListView addressListView;
	private List<MemberAddress> addressList;
	private AddressAdapter addressAdapter;
	private LoadStateView loadStateView;
	private Context context;
	private String activityType;
	private MemberAddressQueryService memberAddressQueryService;
	private MemberAddressUpdService memberAddressUpdService;

	/**
	 * Read from the launching intent's "bundle" extra and kept at -1 when absent.
	 */
	private int receivedAddressId = -1;
	private ProgressDialog progressDialog;
	/**
	 * These two hold the delete target between the row icon tap and the dialog confirmation;
	 * deleteAddressHandle resets both to null once the delete finishes.
	 */
	private Integer longClicAddressId;
	private Integer longClickPosition;
	/**
	 * Cache key of the form "<memberId>_MemberAddressActivity", so each member gets a separate
	 * cached list.
	 */
	private String cachePath;
	/**
	 * True when the cache supplied rows, which tells the handlers to keep the list on screen and
	 * show a toast on failure instead of the load-state view.
	 */
	private boolean isExistCache = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_address_list);
		ExitUtil.getInstance().addActivity(this);
		context = this;
		
		// Views must be looked up before listeners are bound, and cachePath and the header row
		// must exist before startQueryThread reads the cache and attaches the adapter.
		registerView();
		bingListener();
		getIntentValue();
		initTitle();
		initCachePath();
		addBtnFootView();
		startQueryThread();
	}
	

	
	private void initCachePath(){
		cachePath = CommonConstant.MEMBER_INFO.getMemId() + "_" + "MemberAddressActivity";
	}
	
	
	@Override
	protected void onDestroy() {
		// Undoes the addActivity registration made in onCreate.
		ExitUtil.getInstance().deleteActivity(this);
		System.gc();
		super.onDestroy();
		
	}
	
	

	/**
	 * With a non-empty cache the cached rows are shown at once and the server query only refreshes
	 * them; with no cache the load-state view spins until the query answers, or the no-network
	 * view offers a retry.
	 */
	private void startQueryThread() {
		ArrayList<MemberAddress> cacheList = (ArrayList<MemberAddress>) CacheObjectUtil.getInstance(context).readObject(cachePath);
		if(cacheList !=null && cacheList.size() > 0){
			this.isExistCache = true;
			// Copying into the existing list keeps the adapter, which holds this list object,
			// pointed at current data.
			if(this.addressList == null){
				this.addressList = cacheList;
			}else{
				this.addressList.clear();
				this.addressList.addAll(cacheList);
			}
			initListView();
			// Without network the cached rows stay on screen and only a toast reports the failure.
			if(ActivityUtil.checkNetWork(context)){
				Thread queryAddressThread = new Thread(new queryAddressThread());
				queryAddressThread.start();
			}else{
				ToastUtil.showToast(context, getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
			}
		}else{
			isExistCache = false;
			if(ActivityUtil.checkNetWork(context)){
				loadStateView.startLoad();
				Thread queryAddressThread = new Thread(new queryAddressThread());
				queryAddressThread.start();
			}else{
				showNoInternet();
			}
		}
	}
	
	/**
	 * The cast assumes addressList is an ArrayList, which holds for every list this class assigns:
	 * the cache, the query result and new ArrayLists.
	 */
	private void saveToCache(){
		ArrayList<MemberAddress> list = (ArrayList<MemberAddress>) addressList;
		CacheObjectUtil.getInstance(context).saveObject(list, cachePath);
	}
	
	/**
	 * Checks the network again, so the no-network view and its retry listener are shown only while
	 * the connection is down.
	 */
	private void showNoInternet() {
		if(!ActivityUtil.checkNetWork(context)){
			loadStateView.showNoIntent();
			loadStateView.setOnNoIntentRefresh(reload_tv_click_listener);
		}
	}

	/**
	 * activityType "order" turns a row tap into a pick; null or "other" opens the edit screen.
	 */
	private void getIntentValue(){
		Intent indent = this.getIntent();
		Bundle bundle = indent.getBundleExtra("bundle");
		
		if(bundle != null){
			activityType =  bundle.getString("activityType");
			receivedAddressId = bundle.getInt("addressId",-1);
		}
	}

	
	private void registerView(){
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_left_btn = (Button) findViewById(R.id.title_left);
		title_tv = (TextView) findViewById(R.id.title_tv);
		addressListView = (ListView) findViewById(R.id.activity_member_address_listview);
		loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
	}

	private void bingListener() {
		title_left_ll.setOnClickListener(title_left_ll_listener);
		addressListView.setOnItemClickListener(address_listview_onitem_listener);
	}
	
	
	
	private void initTitle(){
		title_left_btn.setBackgroundResource(R.drawable.title_back);
		title_tv.setText("我的地址");
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.submit_message));
	}
	
	/**
	 * Moves every entry whose isDefault is "yes" to index 0, e.g. [A, B(default), C] becomes [B,
	 * A, C] at i = 1. The adapter is then created once and only notified on later calls, because
	 * it shares this list.
	 */
	private void initListView(){
		// 设置默认地址排在前面
		for(int i = 0; i < addressList.size(); i++){
			MemberAddress memberAddress = addressList.get(i);
			if("yes".equals(memberAddress.getIsDefault())){
				addressList.remove(i);
				addressList.add(0, memberAddress);
			}
		}
		
		if(addressAdapter == null){
			addressAdapter = new AddressAdapter(context, addressList);
			addressListView.setAdapter(addressAdapter);
		}else{
			addressAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 添加新添地址按钮
	 */
	private void addBtnFootView(){
		// The "add address" row is added as a non-selectable list header, so list positions seen
		// by the item listener are one higher than addressList indexes.
		RelativeLayout addAddressRl = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_member_address_list_foodview,addressListView, false);
		RelativeLayout addAddressRlBtn = (RelativeLayout) addAddressRl.findViewById(R.id.activity_member_address_add_rl);
		addAddressRlBtn.setOnClickListener(title_right_ll_listener);
		addressListView.addHeaderView(addAddressRl,null,false);
	}
	
	
	private View.OnClickListener title_left_ll_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	
	/**
	 * Caps the list at five addresses; at five or more only a toast is shown and the add screen is
	 * not opened.
	 */
	private View.OnClickListener title_right_ll_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(addressList != null && addressList.size() >= 5){
				ToastUtil.showToast(context, "您添加的地址多于5条，请删除后再添加", Toast.LENGTH_SHORT);
			}else{
				showMemberAddressAddActivity();
			}
		}
	};
	
	
	/**
	 * Used by both the no-network and the load-error views to run the whole cache-then-query
	 * sequence again.
	 */
	private View.OnClickListener reload_tv_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startQueryThread();
		}
	};
	
	private AdapterView.OnItemClickListener address_listview_onitem_listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// In "order" mode getItem is called on the header-wrapping adapter, so the position
			// already accounts for the header; any other non-null, non-"other" type ignores the
			// tap.
			if(activityType != null && (!activityType.equals(ACTIVITY_TYPE_OTHER))){
				if(activityType.equals(ACTIVITY_TYPE_ORDER)){
					MemberAddress address =  (MemberAddress) parent.getAdapter().getItem(position);
					if(address != null){
						setListBackValue(address);
						finish();
					}
				}
			}else{
				MemberAddress memberAddress = (MemberAddress) parent.getAdapter().getItem(position);
				// position - 1 removes the header offset and gives the addressList index that the
				// edit screen returns for onActivityResult to replace.
				showMemberAddressModifyActivity(position - 1, memberAddress);
			}
		}
	};
	
	/** 返回选中的地址 */
	private void setListBackValue(MemberAddress address){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("MemberAddress", address);
		intent.putExtra("bundle", bundle);
		
		// Result code 3 plus the address under "bundle"/"MemberAddress" is what the calling screen
		// receives before finish().
		this.setResult(ADDRESS_RESULTCODE_ORDER, intent);
	}
	
	private void showMemberAddressModifyActivity(int position,MemberAddress memberAddress){
		if(memberAddress != null){
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The edit screen gets the address and its list index and is expected to send both
			// back under the same keys.
			bundle.putString("type", "modify");
			bundle.putSerializable("MemberAddress", memberAddress);
			bundle.putInt("position", position);
			intent.putExtra("bundle", bundle);
			intent.setClass(context, MemberAddressAddActivity.class);
			startActivityForResult(intent, ADDRESS_REQUESTCODE_MODIFY);
		}
	}
	private void showMemberAddressAddActivity(){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("type", "add");
		intent.putExtra("bundle", bundle);
		intent.setClass(context, MemberAddressAddActivity.class);
		startActivityForResult(intent, ADDRESS_REQUESTCODE_ADD);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A returned default address clears the flag on every stored entry first, so at most one
		// entry stays marked "yes" before initListView moves it to the front.
		if(requestCode == ADDRESS_REQUESTCODE_MODIFY && data != null){
			Bundle bundle = data.getBundleExtra("bundle");
			if(bundle != null){
				int position = bundle.getInt("position", -1);
				MemberAddress memberAddress = (MemberAddress) bundle.getSerializable("MemberAddress");
				// A position of -1 means the edit screen sent no index, and the result is dropped.
				if(position != -1){
					if(memberAddress != null){
						if(memberAddress.getIsDefault().equals("yes")){
							for(int i = 0; i < addressList.size(); i++){
								addressList.get(i).setIsDefault("no");
							}
						}
						addressList.set(position, memberAddress);
						initListView();
						saveToCache();
					}
				}
			}
		}else if(requestCode == ADDRESS_REQUESTCODE_ADD && data != null){
				Bundle bundle = data.getBundleExtra("bundle");
				if(bundle != null){
					MemberAddress memberAddress = (MemberAddress) bundle.getSerializable("MemberAddress");
					
					// The list may still be null if neither the cache nor the server ever supplied
					// rows.
					if(addressList == null)addressList = new ArrayList<MemberAddress>();
					if(memberAddress != null){
						if(memberAddress.getIsDefault().equals("yes")){
							for(int i = 0; i < addressList.size(); i++){
								addressList.get(i).setIsDefault("no");
							}
						}
						this.addressList.add(memberAddress);
					}
					initListView();
					saveToCache();
				}
		}
	}
	
	/**
	 * Reads the activity's list object directly, so any change must be followed by
	 * notifyDataSetChanged or a new adapter.
	 */
	private class AddressAdapter extends BaseAdapter  {

		private List<MemberAddress> addressList;
		private Context context;
		private LayoutInflater layoutInflater;
		
		public AddressAdapter(Context context,List<MemberAddress> addressList){
			this.context = context;
			this.addressList = addressList;
			layoutInflater = LayoutInflater.from(context);
		}
		
		
		@Override
		public int getCount() {
			// A null or empty list gives a count of 0, so getView is never asked for a row.
			return (addressList != null && addressList.size() > 0) ? addressList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (addressList != null && addressList.size() > 0) ? addressList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return (addressList != null && addressList.size() > 0) ? position : position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row is inflated and its views cached in the tag only when
			// convertView is null.
			ViewHouder viewHouder;
			
			if(convertView == null){
				viewHouder = new ViewHouder();
				convertView = this.layoutInflater.inflate(R.layout.adapter_address_list, parent, false);
				viewHouder.unameTv = (TextView)convertView.findViewById(R.id.member_address_uname_tv);
				viewHouder.mobileTv = (TextView)convertView.findViewById(R.id.member_address_umobile_tv);
				viewHouder.adddressTv = (TextView)convertView.findViewById(R.id.member_address_value_tv);
				viewHouder.addressTagTv = (TextView)convertView.findViewById(R.id.member_address_detault_tag_tv);
				viewHouder.delIv = (ImageView)convertView.findViewById(R.id.member_address_del_iv);
				
				convertView.setTag(viewHouder);
			}else{
				viewHouder = (ViewHouder) convertView.getTag();
			}
			if(addressList != null){
				Log.d("tag", "postion的大小" + position + "addressList的大小" + addressList.size());
			}else{
				Log.d("tag", "postion的大小" + position + "addressList的大小" + addressList);
			}
			// Here position is an addressList index, because the header-wrapping adapter subtracts
			// the header before calling this adapter.
			MemberAddress memberAddress = addressList.get(position);
			viewHouder.unameTv.setText((StringUtil.isNull(memberAddress.getRealName()) ? "" : memberAddress.getRealName()));
			viewHouder.mobileTv.setText((StringUtil.isNull(memberAddress.getPhone()) ? "" : memberAddress.getPhone()));
			
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append((StringUtil.isNull(memberAddress.getProvince()) ? "" : memberAddress.getProvince()));
			stringBuffer.append((StringUtil.isNull(memberAddress.getCity()) ? "" : memberAddress.getCity()));
			stringBuffer.append((StringUtil.isNull(memberAddress.getDistrict()) ? "" : memberAddress.getDistrict()));
			stringBuffer.append((StringUtil.isNull(memberAddress.getStreet()) ? "" : memberAddress.getStreet()));
			viewHouder.adddressTv.setText(stringBuffer);
			
			if(receivedAddressId != -1){
				memberAddress.getId().intValue();
			}
			
			// A default address shows its tag and hides the delete icon; any other address gets a
			// delete listener bound to its current index and id.
			if(memberAddress.getIsDefault().equals("yes")){
				viewHouder.addressTagTv.setVisibility(View.VISIBLE);
				viewHouder.delIv.setVisibility(View.GONE);
			}else{
				viewHouder.addressTagTv.setVisibility(View.GONE);
				viewHouder.delIv.setVisibility(View.VISIBLE);
				viewHouder.delIv.setOnClickListener(new addressDelListener(position,memberAddress.getId()));
			}
			
			return convertView;
		}

		
		class ViewHouder {
			TextView unameTv;
			TextView mobileTv;
			TextView adddressTv;
			TextView addressTagTv;
			ImageView delIv;
		}
		
		/**
		 * Captures the row's index and address id when the row is drawn, so a later reorder or
		 * removal can leave those values stale until the list is redrawn.
		 */
		private class addressDelListener implements View.OnClickListener{
			
			private Integer position;
			private Integer addressId;
			
			public addressDelListener(Integer position,Integer addressId){
				this.position = position;
				this.addressId =addressId;
			}
			
			@Override
			public void onClick(View v) {
				// Stores the target in activity fields because the dialog callback gets only the
				// request code.
				longClickPosition = position;
				longClicAddressId= addressId ;
				
				setTheme(R.style.DefaultLightTheme);
				// Request code 51 is the value onPositiveButtonClicked checks to recognise this
				// confirmation.
				SimpleDialogFragment.createBuilder(context, getSupportFragmentManager())
					.setTitle("提示:")
					.setMessage("是否删除该地址？")
					.setPositiveButtonText("确定")
					.setNegativeButtonText("取消")
					.setRequestCode(51)
					.setTag("custom-tag")
					.show();
			}
			
		}
		
	}
	
	/**
	 * Runs on the thread that created the activity, so the worker thread's results touch the views
	 * safely from here; "success" carries the new list in msg.obj.
	 */
	private Handler queryAddressHandle = new Handler(){
		public void handleMessage(android.os.Message msg) {
			Bundle data = msg.getData();
			String result = data.getString("result");
			
			if(!StringUtil.isNull(result) && "success".equals(result)){
				if(!isExistCache)loadStateView.stopLoad();
				// The list is refilled in place so the existing adapter keeps reading the same
				// object.
				if(addressList == null){
					addressList = (List<MemberAddress>) msg.obj;
				}else{
					addressList.clear();
					addressList.addAll((List<MemberAddress>) msg.obj);
				}
				initListView();
				saveToCache();
			}else if(!StringUtil.isNull(result) && "error".equals(result)){
				if(!isExistCache){
					loadStateView.stopLoad();
				}else{
					ToastUtil.showToast(context, getResources().getString(R.string.data_refresh_failure), Toast.LENGTH_SHORT);
				}
				// An empty server list is reported as "error". The adapter is rebuilt over the
				// current list, which still holds any cached entries, or over a new empty list that
				// a later add fills.
				if(addressList == null)addressList = new ArrayList<MemberAddress>();
				addressAdapter = new AddressAdapter(context, addressList);
				addressListView.setAdapter(addressAdapter);
			}else{
				// With no cached rows to fall back on, a query that returns null clears the list
				// and shows the error view with a retry.
				if(!isExistCache){
					addressListView.setAdapter(null);
					loadStateView.showError();
					loadStateView.setOnLoadErrorRlOnClick(reload_tv_click_listener);
				}else{
					ToastUtil.showToast(context, getResources().getString(R.string.data_refresh_failure), Toast.LENGTH_SHORT);
				}
			}
		};
	};
	
	private Handler deleteAddressHandle = new Handler(){
		public void handleMessage(android.os.Message msg) {
			Bundle data = msg.getData();
			String result = data.getString("result");
			// The progress dialog opened in onPositiveButtonClicked is closed whatever the result.
			progressDialog.dismiss();
			int position = msg.getData().getInt("position",-1);
			
			if(!StringUtil.isNull(result) && "success".equals(result)){
				ToastUtil.showToast(context, "删除成功", Toast.LENGTH_SHORT);
				
				// Only a "success" message carries a position; the row at that index is removed
				// and the list is redrawn and cached.
				if(position != -1){
					addressList.remove(position);
					initListView();
				}
				saveToCache();
			}else if(!StringUtil.isNull(result) && "error".equals(result)){
				ToastUtil.showToast(context, "删除失败", Toast.LENGTH_SHORT);
			}else{
				ToastUtil.showToast(context, getResources().getString(R.string.network_time_out), Toast.LENGTH_SHORT);
			}
			// Clearing the pending target means a repeated confirmation cannot start a second
			// delete.
			longClicAddressId = null;
			longClickPosition = null;
		};
	};
	
	
	/** 确认删除地址 */
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Ignores the confirmation unless a delete target is pending.
		if(requestCode == 51 && longClicAddressId != null && longClickPosition != null ){
			// Index 0 is where initListView puts the default address, so a delete there is refused
			// with a toast instead of reaching the server.
			if(longClickPosition == 0){
				ToastUtil.showToast(context, "默认地址不能删除", Toast.LENGTH_SHORT);
			}else{
				progressDialog.show();
				Thread thread = new Thread(new deleteAddressThread(longClicAddressId, longClickPosition));
				thread.start();
			}
		}
	}
	
	@Override
	public void onNegativeButtonClicked(int requestCode) {
		
	}
	
	/**
	 * Maps the service's Boolean to a result string: TRUE is "success" with the position, FALSE is
	 * "error", and null is "time_out".
	 */
	private class deleteAddressThread implements Runnable{
		private Integer addressId;
		private int position;
		
		public deleteAddressThread(Integer addressId,int position){
			this.addressId = addressId;
			this.position = position;
		}
		
		public void run() {
			// The service is created lazily on the worker thread the first time a delete runs.
			if(memberAddressUpdService == null){
				memberAddressUpdService = new MemberAddressUpdServiceImpl(context);
			}

			Message message = new Message();
			Bundle bundle = new Bundle();
			Boolean flag = memberAddressUpdService.deleteAddress(this.addressId);
			
			if(flag != null && flag == Boolean.TRUE){
				bundle.putInt("position", this.position);
				bundle.putString("result", "success");
			}else if(flag != null && flag == Boolean.FALSE){
				bundle.putString("result", "error");
			}else{
				bundle.putString("result", "time_out");
			}
			message.setData(bundle);
			deleteAddressHandle.sendMessage(message);
		}
	}
	
	/**
	 * Maps the query result to a result string: a non-empty list is "success" and travels in
	 * msg.obj, an empty list is "error", and null is "time_out".
	 */
	private class queryAddressThread implements Runnable {

		@Override
		public void run() {
			if(memberAddressQueryService == null){
				memberAddressQueryService = new MemberAddressQueryServiceImpl(context);
			}
			
			Message message = new Message();
			Bundle bundle = new Bundle();
			ArrayList<MemberAddress> newList = (ArrayList<MemberAddress>) memberAddressQueryService.queryAddressByMemberId();
			
			if(newList != null && newList.size() > 0){
				message.obj = newList;
				bundle.putString("result", "success");
			}else if(newList != null && newList.size() == 0){
				bundle.putString("result", "error");
			}else{
				bundle.putString("result", "time_out");
			}
			message.setData(bundle);
			// Hands the result to queryAddressHandle, since this Runnable runs off the UI thread.
			queryAddressHandle.sendMessage(message);
		}
		 
	}
}
