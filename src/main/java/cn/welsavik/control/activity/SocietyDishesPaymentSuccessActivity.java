/*
 * Shows a payment-success summary for a food order from a serialized MemberAddress and FoodOrder
 * passed in the launching Intent's extras. onCreate registers the activity with ExitUtil and then
 * runs registerView, initializePage and bindListener in that order. initializePage fills the name,
 * phone, order code, address, item list, total and message, and uses placeholder text for a blank
 * address or message. Item rows come from the inner TakeawayOrderAdapter, which shares the
 * activity's context and DecimalFormat. The order-track button passes the order code to
 * MemberOrderWaiInfoActivity and closes this screen.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.control.view.MeasuredListView;
import cn.welsavik.pojo.FoodOrder;
import cn.welsavik.pojo.FoodOrderItem;
import cn.welsavik.pojo.MemberAddress;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.zan_society.R;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 支付成功页面
 * 
 */
public class SocietyDishesPaymentSuccessActivity extends BaseActivity {

	/**
	 * Set to this activity in onCreate; the track listener builds its Intent with it and the
	 * adapter inflates rows with it.
	 */
	private Context payment_context;
	
	private LinearLayout title_left_ll;
	
	private TextView title;
	
	private TextView dishes_payment_success_order_number;
	
	private TextView dishes_payment_success_name;
	
	private TextView dishes_payment_success_phone;
	
	private TextView dishes_payment_success_address;
	
	private MeasuredListView dishes_payment_success_order_lv;
	
	private TextView dishes_payment_success_total_price;
	
	private TextView dishes_payment_success_leave_message;
	
	private Button dishes_payment_success_order_track;
	
	private LoadStateView loadStateView;
	
	/**
	 * Stays null when the activity starts without extras; the track button checks for that before
	 * navigating.
	 */
	private FoodOrder foodOrder;
	
	private MemberAddress address;
	
	private List<FoodOrderItem> orderItemList;
	
	/**
	 * Pattern "0.00" always prints two decimals, e.g. 12.5 gives "12.50" and 3 gives "3.00"; both
	 * the total and every row price use it.
	 */
	private DecimalFormat format = new DecimalFormat("0.00");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sciety_dishes_payment_success);
		payment_context = this;
		// Paired with deleteActivity in onDestroy, so the ExitUtil registry holds this activity
		// only while it lives.
		ExitUtil.getInstance().addActivity(this);
		// Order matters: registerView fills the view fields that initializePage and bindListener
		// dereference.
		registerView();
		initializePage();
		bindListener();
	}
	
	/**
	 * 注册组件
	 */
	private void registerView() {
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title = (TextView) findViewById(R.id.title_tv);
		dishes_payment_success_order_number = (TextView) findViewById(R.id.dishes_payment_success_order_number);
		dishes_payment_success_name = (TextView) findViewById(R.id.dishes_payment_success_name);
		dishes_payment_success_phone = (TextView) findViewById(R.id.dishes_payment_success_phone);
		dishes_payment_success_address = (TextView) findViewById(R.id.dishes_payment_success_address);
		dishes_payment_success_total_price = (TextView) findViewById(R.id.dishes_payment_success_total_price);
		dishes_payment_success_leave_message = (TextView) findViewById(R.id.dishes_payment_success_leave_message);
		dishes_payment_success_order_lv = (MeasuredListView) findViewById(R.id.dishes_payment_success_order_lv);
		dishes_payment_success_order_track = (Button) findViewById(R.id.dishes_payment_success_order_track);
		loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
	}
	
	/**
	 * 初始化页面
	 */
	private void initializePage() {
		title.setText("支付成功");
		title_left_ll.setVisibility(View.VISIBLE);
		// When there are no extras, the order is not shown and LoadStateView shows its no-result
		// state instead.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			address = (MemberAddress) bundle.getSerializable("address");
			foodOrder = (FoodOrder) bundle.getSerializable("foodOrder");
			dishes_payment_success_name.setText(address.getRealName());
			dishes_payment_success_phone.setText(address.getPhone());
			// Appending "" makes the display text a String; a null order code would show as the
			// text "null".
			dishes_payment_success_order_number.setText(foodOrder.getOrderCode() + "");
			if (!StringUtil.isNull(address.getAddress())) {
				dishes_payment_success_address.setText(address.getAddress());
			} else {
				dishes_payment_success_address.setText("暂无收货地址");
			}
			orderItemList = foodOrder.getFoodOrderItem();
			// The adapter is attached only for a non-empty item list; otherwise the list shows no
			// rows.
			if (orderItemList != null && orderItemList.size() > 0) {
				dishes_payment_success_order_lv.setAdapter(new TakeawayOrderAdapter(orderItemList));
			}
			// A null total shows "0.00"; a total of 25 is formatted as "25.00".
			dishes_payment_success_total_price.setText(foodOrder.getTotal() != null ? format.format(foodOrder.getTotal()) : "0.00");
			if (!StringUtil.isNull(foodOrder.getMessage())) {
				dishes_payment_success_leave_message.setText(foodOrder.getMessage());
			} else {
				dishes_payment_success_leave_message.setText("暂无留言");
			}
		} else {
			if (loadStateView != null) {
				loadStateView.showNoResult();
			}
		}
	}
	
	/**
	 * 绑定监听事件
	 */
	private void bindListener() {
		title_left_ll.setOnClickListener(title_left_listener);
		dishes_payment_success_order_track.setOnClickListener(order_track_listener);
	}
	
	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);
		// Only a hint to the VM to collect garbage; the VM may ignore it.
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * 标题的监听事件
	 */
	private android.view.View.OnClickListener title_left_listener = new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	
	/**
	 * 跳订单的监听事件
	 */
	private android.view.View.OnClickListener order_track_listener = new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Without a loaded order there is no order code to send, so the click does nothing.
			if (foodOrder == null) {
				return;
			}
			Intent intent = new Intent();
			intent.setClass(payment_context, MemberOrderWaiInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("orderCode", foodOrder.getOrderCode());
			// The order code sits in a nested Bundle under the extra "bundle", so the receiver
			// must read getBundleExtra("bundle") and then "orderCode".
			intent.putExtra("bundle", bundle);
			startActivity(intent);
			// Closing this screen means Back from the order details does not return to the success
			// page.
			finish();
		}
	};
	
	/**
	 * 订单项的adapter
	 */
	private class TakeawayOrderAdapter extends BaseAdapter {
		
		private List<FoodOrderItem> orderItemsList = null;
		
		public TakeawayOrderAdapter(List<FoodOrderItem> list) {
			orderItemsList = list;
		}
		
		@Override
		public int getCount() {
			// Returns 0 for a null or empty list, so the list view asks for no rows.
			return orderItemsList !=null && orderItemsList.size() > 0 ? orderItemsList.size() : 0;
		}
		
		@Override
		public Object getItem(int position) {
			return orderItemsList != null && orderItemsList.size() > 0 ? orderItemsList.get(position) : null;
		}
		
		@Override
		public long getItemId(int position) {
			// Row ids are just the positions.
			return orderItemsList != null && orderItemsList.size() > 0 ? position : 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TakeawayOrderBuffer buffer;
			// Rows are recycled: a new row is inflated once and its three TextViews are cached in
			// a holder through setTag, so rebinding a recycled row skips the findViewById lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(payment_context).inflate(R.layout.adapter_takeaway_success_item, null);
				buffer = new TakeawayOrderBuffer(convertView);
				convertView.setTag(buffer);
			} else {
				buffer = (TakeawayOrderBuffer) convertView.getTag();
			}
			buffer.adapter_success_order_name.setText(orderItemsList.get(position).getProuductName());
			buffer.adapter_success_order_num.setText("x " + orderItemsList.get(position).getItemNumber());
			// Items whose buy type is "give" show "赠品" in place of a price.
			if (!StringUtil.isNull(orderItemsList.get(position).getProductBuyType()) && "give".equals(orderItemsList.get(position).getProductBuyType())) {
				buffer.adapter_success_order_price.setText("赠品");
			} else {
				// The row price is unit price times quantity, e.g. 12.5 × 3 = 37.5, shown as "¥
				// 37.50".
				buffer.adapter_success_order_price.setText("¥ " + format.format(orderItemsList.get(position).getItemPrice().doubleValue() * orderItemsList.get(position).getItemNumber()));
			}
			return convertView;
		}
		
		/**
		 * Holds one row's three TextViews so getView can rebind a recycled row.
		 */
		class TakeawayOrderBuffer {
			
			private TextView adapter_success_order_name;
			
			private TextView adapter_success_order_num;
			
			private TextView adapter_success_order_price;

			public TakeawayOrderBuffer(View view) {
				this.adapter_success_order_name = (TextView) view.findViewById(R.id.adapter_success_order_name);
				this.adapter_success_order_num = (TextView) view.findViewById(R.id.adapter_success_order_num);
				this.adapter_success_order_price = (TextView) view.findViewById(R.id.adapter_success_order_price);
			}
		}
	}
}
