/*
 * Shows an order-placed confirmation for a food order from a serialized MemberAddress and
 * FoodOrder in the launching Intent's extras. It follows the same order of setup calls as the
 * payment-success screen, and it also shows the shop name taken from the order's CanYinShop. The
 * address is built from its province, city, district and street parts, and the message row is
 * hidden when there is no message. On destroy it drops its order and address references,
 * unregisters from ExitUtil and evicts memory-cached images recorded for this class. The track
 * button sends the order code to MemberOrderWaiInfoActivity and finishes.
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

import cn.welsavik.common.CommonConstant;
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

public class SocietyDishesSuccessActivity extends BaseActivity {
	private LinearLayout title_left_ll;
	private TextView title;
	private TextView takeaway_success_shop_name;
	private TextView takeaway_success_name;
	private TextView takeaway_success_phone;
	private TextView takeaway_success_address;
	private MeasuredListView takeaway_success_order_lv;
	private TextView takeaway_success_total_price;
	private LinearLayout takeaway_success_message_info;
	private TextView takeaway_success_message;
	private Button takeaway_success_order_track;
	/**
	 * The loaded order's items; stays null when no extras were passed.
	 */
	private List<FoodOrderItem> foodWareList = null;
	/**
	 * Always two decimals, e.g. 8 becomes "8.00"; shared by the total and the adapter rows.
	 */
	private DecimalFormat format = new DecimalFormat("0.00");
	private MemberAddress address;
	private FoodOrder foodOrder;
	/**
	 * This activity, kept for the track Intent and for inflating adapter rows.
	 */
	private Context success_context;
	private LoadStateView loadStateView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_takeaway_success);
		success_context = this;
		ExitUtil.getInstance().addActivity(this);
		// registerView must run first because the other two calls use the views it looks up.
		registerView();
		initializePage();
		bindListener();
	}

	/**
	 * 该方法用于注册组件
	 */
	private void registerView() {

		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title = (TextView) findViewById(R.id.title_tv);
		takeaway_success_shop_name = (TextView) findViewById(R.id.takeaway_success_shop_name);
		takeaway_success_name = (TextView) findViewById(R.id.takeaway_success_name);
		takeaway_success_phone = (TextView) findViewById(R.id.takeaway_success_phone);
		takeaway_success_address = (TextView) findViewById(R.id.takeaway_success_address);
		takeaway_success_order_lv = (MeasuredListView) findViewById(R.id.takeaway_success_order_lv);
		takeaway_success_message_info = (LinearLayout) findViewById(R.id.takeaway_success_message_info);
		takeaway_success_total_price = (TextView) findViewById(R.id.takeaway_success_total_price);
		takeaway_success_message = (TextView) findViewById(R.id.takeaway_success_message);
		takeaway_success_order_track = (Button) findViewById(R.id.takeaway_success_order_track);
		loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
	}
	
	/**
	 * 该方法用于初始化页面
	 */
	private void initializePage() {
		title.setText("下单成功");
		title_left_ll.setVisibility(View.VISIBLE);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			address = (MemberAddress) bundle.getSerializable("address");
			foodOrder = (FoodOrder) bundle.getSerializable("foodOrder");
			// When extras exist, "foodOrder" and "address" are both used without null checks, so
			// the launcher must supply both.
			foodWareList = foodOrder.getFoodOrderItem();
			if (foodWareList != null && foodWareList.size() > 0) {
				takeaway_success_order_lv.setAdapter(new TakeawayOrderAdapter(foodWareList));
			}
			// The order's nested CanYinShop must be set, since its shop name is read directly.
			takeaway_success_shop_name.setText(foodOrder.getCanYinShop().getShopName());
			takeaway_success_name.setText(address.getRealName());
			takeaway_success_phone.setText(address.getPhone());
			// A null total becomes 0.0 and displays as "0.00"; 19.9 displays as "19.90".
			takeaway_success_total_price.setText(format.format(foodOrder.getTotal() != null ? foodOrder.getTotal().doubleValue() : 0.0));
			// Parts are joined with no separator in province, city, district, street order, and
			// blank parts are skipped, e.g. only city "A" and street "B" gives "AB".
			StringBuffer addr = new StringBuffer();
			if (!StringUtil.isNull(address.getProvince())) {
				addr.append(address.getProvince());
			}
			if (!StringUtil.isNull(address.getCity())) {
				addr.append(address.getCity());
			}
			if (!StringUtil.isNull(address.getDistrict())) {
				addr.append(address.getDistrict());
			}
			if (!StringUtil.isNull(address.getStreet())) {
				addr.append(address.getStreet());
			}
			// An empty buffer means all four parts were blank, so the placeholder text is shown.
			if (!StringUtil.isNull(addr.toString())) {
				takeaway_success_address.setText(addr.toString());
			} else {
				takeaway_success_address.setText("暂无收货地址");
			}
			if (!StringUtil.isNull(foodOrder.getMessage())) {
				// The message row is switched on only when there is text, and GONE otherwise so it
				// takes no layout space.
				takeaway_success_message_info.setVisibility(View.VISIBLE);
				takeaway_success_message.setText(foodOrder.getMessage());
			} else {
				takeaway_success_message_info.setVisibility(View.GONE);
			}
		} else {
			// Without extras, foodOrder and foodWareList stay null and only the no-result state is
			// shown.
			loadStateView.showNoResult();
		}
	}

	/**
	 * 标题的监听事件
	 */
	private android.view.View.OnClickListener title_left_ll_listener = new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	
	/**
	 * 跳订单的监听事件
	 */
	private android.view.View.OnClickListener takeaway_success_order_track_listener = new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(success_context, MemberOrderWaiInfoActivity.class);
				Bundle bundle = new Bundle();
				// Uses the order loaded in initializePage; the code travels in a nested Bundle
				// under the extra "bundle".
				bundle.putString("orderCode", foodOrder.getOrderCode());
				intent.putExtra("bundle", bundle);
				startActivity(intent);
				// Closing this screen keeps Back from the order details from returning to it.
				finish();
		};
	};
	
	/**
	 * 绑定监听
	 */
	private void bindListener() {
		title_left_ll.setOnClickListener(title_left_ll_listener);
		takeaway_success_order_track.setOnClickListener(takeaway_success_order_track_listener);
	}

	@Override
	protected void onDestroy() {
		// Releases the deserialized order and address with the activity.
		foodOrder = null;
		address = null;
		ExitUtil.getInstance().deleteActivity(this);
		// Memory-cache entries for this screen are keyed as class name + "-" + url, for example
		// "cn.welsavik.control.activity.SocietyDishesSuccessActivity-" followed by the url. Each one
		// listed for this class is evicted here.
		List<String> imgUrlList = CommonConstant.cacheImgUrlList.get(SocietyDishesSuccessActivity.class.getName());
		// No list is recorded when this screen cached no images; then nothing is evicted.
		if (imgUrlList != null && imgUrlList.size() > 0) {
			for (int i = 0; i < imgUrlList.size(); i++) {
				String urlStr = SocietyDishesSuccessActivity.class.getName() + "-" + imgUrlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(urlStr);
			}
		}
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * 视图适配器
	 */
	private class TakeawayOrderAdapter extends BaseAdapter {
		
		private List<FoodOrderItem> orderItemsList = null;
		
		public TakeawayOrderAdapter(List<FoodOrderItem> list) {
			orderItemsList = list;
		}
		
		@Override
		public int getCount() {
			// Returns 0 for a null or empty list.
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
			// The first use of a row inflates it and stores a holder with its TextViews in the
			// tag; recycled rows reuse that holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(success_context).inflate(R.layout.adapter_takeaway_success_item, null);
				buffer = new TakeawayOrderBuffer(convertView);
				convertView.setTag(buffer);
			} else {
				buffer = (TakeawayOrderBuffer) convertView.getTag();
			}
			buffer.adapter_success_order_name.setText(orderItemsList.get(position).getProuductName());
			buffer.adapter_success_order_num.setText("x " + orderItemsList.get(position).getItemNumber());
			// Items whose buy type is "give" are labelled "赠品" and show no price.
			if (!StringUtil.isNull(orderItemsList.get(position).getProductBuyType()) && "give".equals(orderItemsList.get(position).getProductBuyType())) {
				buffer.adapter_success_order_price.setText("赠品");
			} else {
				// Unit price times quantity, e.g. 4.5 × 2 = 9.0, shown as "¥ 9.00".
				buffer.adapter_success_order_price.setText("¥ " + format.format(orderItemsList.get(position).getItemPrice().doubleValue() * orderItemsList.get(position).getItemNumber()));
			}
			return convertView;
		}
		
		/**
		 * Caches one row's TextViews for reuse by getView.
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
