/*
 * Shows the payment-success screen for a community goods order, filled from the address and order
 * objects serialized into the intent extras. onCreate sets up the window and layout, registers the
 * activity with ExitUtil, then runs registerView, initializePage and bindListener in that order,
 * because each later step uses views found by registerView. initializePage writes the receiver,
 * order and remark fields and hands the order items to an inner adapter that works out each row's
 * price. The track-order button closes the goods detail and online payment screens through their
 * static instance fields, opens the order info screen with the order id, and finishes this screen.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.control.view.MeasuredListView;
import cn.welsavik.pojo.MemberAddress;
import cn.welsavik.pojo.MenDianOrderitem;
import cn.welsavik.pojo.MenDianOrders;
import cn.welsavik.util.DateUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.zan_society.R;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 社区商品支付成功界面
 */
public class SocietyGoodsPaymentSuccessActivity extends BaseActivity{
	/**
	 * Holds this activity as a Context, used by the adapter's inflater and by the intent built in
	 * the track-order listener.
	 */
	private Context payment_context;
	private LinearLayout title_left_ll;
	private TextView title;
	private TextView payment_success_order_number;//订单编号
	private TextView payment_success_name;//收货人姓名
	private TextView payment_success_phone;//联系电话
	private TextView payment_success_address;//收货地址
	private TextView payment_success_total_price;//订单总价
	private TextView payment_success_leave_message;// 会员留言
	private MeasuredListView payment_success_order_lv;// 订单列表
	private Button payment_success_order_track;// 查看订单按钮
	private LoadStateView loadStateView;
	
	/**
	 * Set only when the intent carries extras, so it stays null on the no-result path.
	 */
	private MemberAddress address;
	/**
	 * The track-order listener returns early while this is null, so the button does nothing if no
	 * extras arrived.
	 */
	private MenDianOrders menDianOrders;//订单实体
	private List<MenDianOrderitem> orderItemList;//订单商品
	
	/**
	 * Always formats with two decimal places, for example 8 becomes "8.00" and 3.5 becomes "3.50".
	 */
	private DecimalFormat format =new DecimalFormat("0.00");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// must stay above the next line.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sciety_goods_payment_success);
		payment_context=this;
		ExitUtil.getInstance().addActivity(this);
		// Views must be found first, since both initializePage and bindListener call methods on
		// these fields.
		registerView();
		initializePage();
		bindListener();

	}
	/**
	 * 注册控件
	 */
	private void registerView(){
		title_left_ll=(LinearLayout)findViewById(R.id.title_left_ll);
		title=(TextView)findViewById(R.id.title_tv);
		payment_success_order_number=(TextView)findViewById(R.id.payment_success_order_number);
		payment_success_name=(TextView)findViewById(R.id.payment_success_name);
		payment_success_phone=(TextView)findViewById(R.id.payment_success_phone);
		payment_success_address=(TextView)findViewById(R.id.payment_success_address);
		payment_success_total_price=(TextView)findViewById(R.id.payment_success_total_price);
		payment_success_leave_message=(TextView)findViewById(R.id.payment_success_leave_message);
		payment_success_order_lv=(MeasuredListView)findViewById(R.id.payment_success_order_lv);
		payment_success_order_track=(Button)findViewById(R.id.payment_success_order_track);
		loadStateView=(LoadStateView)findViewById(R.id.loadStateView);
	}
	/**
	 * 初始化界面
	 */
	private void initializePage(){
		title.setText("支付成功");
		title_left_ll.setVisibility(View.VISIBLE);
		Bundle bundle=getIntent().getExtras();
		// With no extras, none of the order fields are filled; only the load-state view's
		// no-result state is shown.
		if(bundle!=null){
			address=(MemberAddress)bundle.getSerializable("address");
			menDianOrders = (MenDianOrders) bundle.getSerializable("menDianOrders");//订单信息
			payment_success_name.setText(address.getRealName());
			payment_success_phone.setText(address.getPhone());
			payment_success_order_number.setText(menDianOrders.getOrderCode()+"");
			// Joins the address parts with no separator, skipping any part that StringUtil.isNull
			// rejects. If every part is skipped, the placeholder text is shown instead.
			StringBuffer addressBuffer = new StringBuffer();
			if(!StringUtil.isNull(address.getProvince())){
				addressBuffer.append(address.getProvince());
			}
			if(!StringUtil.isNull(address.getCity())){
				addressBuffer.append(address.getCity());
			}
			if(!StringUtil.isNull(address.getDistrict())){
				addressBuffer.append(address.getDistrict());
			}
			if(!StringUtil.isNull(address.getStreet())){
				addressBuffer.append(address.getStreet());
			}
			if(!StringUtil.isNull(addressBuffer.toString())){
				payment_success_address.setText(addressBuffer.toString());
			}else{
				payment_success_address.setText("暂无收货地址");
			}
			orderItemList=menDianOrders.getOrderitemList();//订单商品
			// The adapter is attached only for a non-empty item list; otherwise the list view is
			// left without an adapter.
			if(orderItemList!=null&&orderItemList.size()>0){
				payment_success_order_lv.setAdapter(new TakeawayOrderAdapter(orderItemList));		
			}
			// A null order total is shown as "0.00" rather than being formatted.
			payment_success_total_price.setText(menDianOrders.getOrderTotal()!=null ? format.format(menDianOrders.getOrderTotal()):"0.00");
			if(!StringUtil.isNull(menDianOrders.getTranRemark())){
				payment_success_leave_message.setText(menDianOrders.getTranRemark());
			}else{
				payment_success_leave_message.setText("暂无留言");
			}
		}else{
			if(loadStateView!=null){
				loadStateView.showNoResult();
			}
		}
		
	}
	/**
	 * 绑定监听器
	 */
	private void bindListener() {
		title_left_ll.setOnClickListener(title_left_ll_listener);
		payment_success_order_track.setOnClickListener(payment_success_order_track_listener);		
	}
	/**
	 * 返回按钮监听器
	 */
	private OnClickListener title_left_ll_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	/**
	 * 查看订单监听
	 */
	private OnClickListener payment_success_order_track_listener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(menDianOrders==null){
				return;
			}
			// Finishing these screens through their static instance fields removes them from the
			// back stack before the order info screen opens.
			if(SocietyGoodsSingleActivity.instance!=null){//关闭商品详细info界面
				SocietyGoodsSingleActivity.instance.finish();
			}
			if(SocietyGoodsPaymentOnlineActivity.instance!=null){//支付页面
				SocietyGoodsPaymentOnlineActivity.instance.finish();
			}	
			Intent intent=new Intent();
			intent.setClass(payment_context, MemberOrderGoodsInfoActivity.class);
			Bundle bundle=new Bundle();
			bundle.putInt("orderId", menDianOrders.getId());//订单id
			// The order id is nested in a Bundle stored under the "bundle" extra, so the receiving
			// screen must read that extra first and then "orderId".
			intent.putExtra("bundle", bundle);
			startActivity(intent);
			// Finishing here keeps the back button on the order info screen from returning to this
			// success screen.
			finish();
		}
	};
	/**
	 * 订单列表Adapter
	 */
	private class TakeawayOrderAdapter extends BaseAdapter{
		private List<MenDianOrderitem> orderItemsList=null;
		public TakeawayOrderAdapter(List<MenDianOrderitem> orderItemsList){
			this.orderItemsList=orderItemsList;
		}
		@Override
		public int getCount() {
			// A null or empty list counts as zero rows.
			return orderItemsList != null && orderItemsList.size() >0 ? orderItemsList.size():0;
		}
		@Override
		public Object getItem(int position) {
			return orderItemsList != null && orderItemsList.size() >0 ? orderItemsList.get(position):null;
		}
		@Override
		public long getItemId(int position) {
			return orderItemsList != null && orderItemsList.size() >0 ? position:0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Follows the view-holder pattern: a new row view is inflated only when no recycled
			// convertView is given, and its holder travels in the view's tag.
			TakeawayOrderBuffer orderBuffer = null;
			if(convertView==null){
				convertView=LayoutInflater.from(payment_context).inflate(R.layout.adapter_takeaway_success_item, null);
				orderBuffer = new TakeawayOrderBuffer(convertView);
				convertView.setTag(orderBuffer);
			}else{
				orderBuffer = (TakeawayOrderBuffer) convertView.getTag();
			}
			orderBuffer.adapter_success_order_name.setText(orderItemsList.get(position).getProdName());//商品名称
			orderBuffer.adapter_success_order_num.setText("x "+orderItemsList.get(position).getItemNum());//商品数量
			// Price choice, checked in order: a "give" buy type shows the gift label; otherwise a
			// positive activity price that passes the DateUtil.isTimeInNow check on its start and
			// stop times is multiplied by the quantity; otherwise the sell price is. For example,
			// an activity price of 12.5 with quantity 3 shows "¥ 37.50".
			if(!StringUtil.isNull(orderItemsList.get(position).getProductBuyType())&&"give".equals(orderItemsList.get(position).getProductBuyType())){
				orderBuffer.adapter_success_order_price.setText("赠品");
			}else if(orderItemsList.get(position).getProdActivityPrice()!=null&&orderItemsList.get(position).getProdActivityPrice()>0&&DateUtil.isTimeInNow(orderItemsList.get(position).getProdActivityStartTime(), orderItemsList.get(position).getProdActivityStopTime())){
				orderBuffer.adapter_success_order_price.setText("¥ "+format.format(orderItemsList.get(position).getProdActivityPrice().doubleValue()*orderItemsList.get(position).getItemNum().intValue()));
			}else{
				orderBuffer.adapter_success_order_price.setText("¥ "+format.format(orderItemsList.get(position).getProdSellPrice().doubleValue()*orderItemsList.get(position).getItemNum().intValue()));
			}
			return convertView;
		}
		/**
		 * Caches the row's three TextViews so recycled rows skip findViewById.
		 */
		class TakeawayOrderBuffer{
			private TextView adapter_success_order_name;
			private TextView adapter_success_order_num;
			private TextView adapter_success_order_price;
			public TakeawayOrderBuffer(View convertView){
				adapter_success_order_name=(TextView)convertView.findViewById(R.id.adapter_success_order_name);
				adapter_success_order_num=(TextView)convertView.findViewById(R.id.adapter_success_order_num);
				adapter_success_order_price=(TextView)convertView.findViewById(R.id.adapter_success_order_price);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Undoes the ExitUtil registration made in onCreate.
		ExitUtil.getInstance().deleteActivity(this);
		// System.gc only asks the runtime to collect; it does not force a collection.
		System.gc();
		super.onDestroy();
	}

}
