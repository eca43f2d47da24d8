/*
 * Shows the confirmation screen for a placed order. onCreate sets the layout and registers the
 * activity with ExitUtil. It then runs registerView, which looks up the widgets, and
 * initializePage, which fills them from the "address" and "menDianOrders" serializable extras.
 * Finally bindListener wires the back and view-order clicks. Order lines go through the inner
 * TakeawayOrderAdapter, which computes each row's price from that item's own fields. The
 * view-order button opens the order detail screen with the order id and closes this one, and
 * onDestroy unregisters the activity and evicts memory-cached images keyed by this class name.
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

import cn.welsavik.common.CommonConstant;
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
 * 名称：SocietyGoodsSuccessActivity<br>
 * 描述：商圈提交订单成功Activity<br>
 */
public class SocietyGoodsSuccessActivity extends BaseActivity {

	private Context single_context;
	/**
	 * Always gives two decimals, so 12.5 becomes "12.50". The total and every row price share this
	 * one instance.
	 */
	private DecimalFormat format = new DecimalFormat("0.00");

	private MemberAddress address;
	private MenDianOrders menDianOrders;
	private List<MenDianOrderitem> orderItemList;

	// 头部
	private LinearLayout title_left_ll;
	private TextView title;

	// 收货信息布局
	private TextView goods_success_shop_name;
	private TextView goods_success_name;
	private TextView goods_success_phone;
	private TextView goods_success_address;

	// 订单
	private MeasuredListView goods_success_order_lv;
	// 合计金额
	private TextView goods_success_total_price;

	// 留言
	private LinearLayout goods_success_message_info;
	private TextView goods_success_message;

	// 按钮
	private Button goods_success_order_track;

	private LoadStateView loadStateView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView and throws if content was
		// already added, so these two calls cannot be swapped.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_goods_success);

		this.single_context = this;

		ExitUtil.getInstance().addActivity(this);
		// registerView must run first, because initializePage and bindListener dereference the
		// widget fields it assigns.
		this.registerView();
		this.initializePage();
		this.bindListener();
	}

	/**
	 * 名称：registerView() <br>
	 * 描述：获取视图组件<br>
	 */
	private void registerView() {
		this.title_left_ll = (LinearLayout) this.findViewById(R.id.title_left_ll);
		this.title = (TextView) this.findViewById(R.id.title_tv);
		this.goods_success_shop_name = (TextView) this.findViewById(R.id.goods_success_shop_name);
		this.goods_success_name = (TextView) this.findViewById(R.id.goods_success_name);
		this.goods_success_phone = (TextView) this.findViewById(R.id.goods_success_phone);
		this.goods_success_address = (TextView) this.findViewById(R.id.goods_success_address);
		this.goods_success_order_lv = (MeasuredListView) this.findViewById(R.id.goods_success_order_lv);
		this.goods_success_total_price = (TextView) this.findViewById(R.id.goods_success_total_price);
		this.goods_success_message_info = (LinearLayout) this.findViewById(R.id.goods_success_message_info);
		this.goods_success_message = (TextView) this.findViewById(R.id.goods_success_message);
		this.goods_success_order_track = (Button) this.findViewById(R.id.goods_success_order_track);

		this.loadStateView = (LoadStateView) this.findViewById(R.id.loadStateView);
	}

	/**
	 * 名称：initializePage() <br>
	 * 描述：初始化<br>
	 */
	private void initializePage() {
		this.title.setText("提交订单");
		this.title_left_ll.setVisibility(View.VISIBLE);

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// Both "address" and "menDianOrders" must be in the extras whenever a bundle exists,
			// because their getters are called directly below.
			this.address = (MemberAddress) bundle.getSerializable("address");
			this.menDianOrders = (MenDianOrders) bundle.getSerializable("menDianOrders");

			this.goods_success_shop_name.setText(menDianOrders.getShop().getShopName());
			this.goods_success_name.setText(this.address.getRealName());
			this.goods_success_phone.setText(this.address.getPhone());
			// The address parts are joined with no separator, in province, city, district, street
			// order. Parts that StringUtil.isNull rejects are skipped, and if all four are skipped
			// the placeholder text is shown.
			StringBuffer sb_success_address = new StringBuffer();
			if (!StringUtil.isNull(this.address.getProvince())) {
				sb_success_address.append(this.address.getProvince());
			}
			if (!StringUtil.isNull(this.address.getCity())) {
				sb_success_address.append(this.address.getCity());
			}
			if (!StringUtil.isNull(this.address.getDistrict())) {
				sb_success_address.append(this.address.getDistrict());
			}
			if (!StringUtil.isNull(this.address.getStreet())) {
				sb_success_address.append(this.address.getStreet());
			}
			if (!StringUtil.isNull(sb_success_address.toString())) {
				this.goods_success_address.setText(sb_success_address.toString());
			} else {
				this.goods_success_address.setText("暂无收货地址");
			}
			this.orderItemList = menDianOrders.getOrderitemList();
			// A null or empty item list gets a null adapter, so the list shows no rows instead of
			// an empty adapter.
			if (this.orderItemList != null && this.orderItemList.size() > 0) {
				TakeawayOrderAdapter takeawayOrderAdapter = new TakeawayOrderAdapter(this.orderItemList);
				this.goods_success_order_lv.setAdapter(takeawayOrderAdapter);
			} else {
				this.goods_success_order_lv.setAdapter(null);
			}
			this.goods_success_total_price
					.setText(menDianOrders.getOrderTotal() != null ? this.format.format(menDianOrders.getOrderTotal()) : "0.00");
			// The message panel is visible only when the order carries a non-empty remark, and it
			// is hidden otherwise.
			if (!StringUtil.isNull(menDianOrders.getTranRemark())) {
				this.goods_success_message_info.setVisibility(View.VISIBLE);
				this.goods_success_message.setText(menDianOrders.getTranRemark());
			} else {
				this.goods_success_message_info.setVisibility(View.GONE);
			}

		} else {
			// With no extras the widgets keep their layout defaults and menDianOrders stays null,
			// and only the no-result state is shown.
			this.loadStateView.showNoResult();
		}
	}

	/**
	 * 名称：bindListener() <br>
	 * 描述：绑定事件<br>
	 */
	private void bindListener() {
		this.title_left_ll.setOnClickListener(title_left_ll_listener);
		this.goods_success_order_track.setOnClickListener(goods_success_order_track_listener);
	}

	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);
		// cacheImgUrlList maps a class name to image URLs. Each memory-cache key is rebuilt as
		// this class name, a hyphen and the URL, then evicted.
		List<String> tmpCacheImgUrlList = CommonConstant.cacheImgUrlList.get(SocietyGoodsSuccessActivity.class.getName());
		if (tmpCacheImgUrlList != null && tmpCacheImgUrlList.size() > 0) {
			for (int i = 0; i < tmpCacheImgUrlList.size(); i++) {
				String key_image = SocietyGoodsSuccessActivity.class.getName() + "-" + tmpCacheImgUrlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(key_image);
			}
		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * 名称：title_left_ll_listener <br>
	 * 描述：头部'返回'点击事件<br>
	 */
	private OnClickListener title_left_ll_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Delegating to onBackPressed makes the header back button behave like the system back
			// key.
			SocietyGoodsSuccessActivity.this.onBackPressed();
		}
	};

	/**
	 * 名称：goods_success_order_track_listener
	 * <br>
	 * 描述：查看订单点击事件<br>
	 */
	private OnClickListener goods_success_order_track_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(SocietyGoodsSuccessActivity.this.single_context, MemberOrderGoodsInfoActivity.class);
			Bundle bundle = new Bundle();
			// The order id is put in a nested Bundle stored under the "bundle" extra, not in the
			// top-level extras.
			bundle.putInt("orderId", SocietyGoodsSuccessActivity.this.menDianOrders.getId());
			intent.putExtra("bundle", bundle);
			// The detail screen is started before finish(), so pressing back from it skips this
			// confirmation page.
			SocietyGoodsSuccessActivity.this.startActivity(intent);
			// 关闭当前页面
			SocietyGoodsSuccessActivity.this.finish();
		}
	};

	/**
	 * 名称：TakeawayOrderAdapter <br>
	 * 描述：订单列表Adapter<br>
	 */
	private class TakeawayOrderAdapter extends BaseAdapter {
		private List<MenDianOrderitem> orderItemsList = null;

		public TakeawayOrderAdapter(List<MenDianOrderitem> orderItemsList) {
			this.orderItemsList = orderItemsList;
		}

		@Override
		public int getCount() {
			// Returns 0 for a null or empty list, so the list view asks for no rows.
			return this.orderItemsList != null && this.orderItemsList.size() > 0 ? this.orderItemsList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return this.orderItemsList != null && this.orderItemsList.size() > 0 ? this.orderItemsList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position, because items have no separate key here.
			return this.orderItemsList != null && this.orderItemsList.size() > 0 ? position : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TakeawayOrderBuffer takeawayOrderBuffer = null;
			// View-holder reuse: a fresh view is inflated once and its holder is stored in the
			// tag, and recycled views read the holder back instead of calling findViewById again.
			if (convertView == null) {
				convertView = LayoutInflater.from(SocietyGoodsSuccessActivity.this.single_context).inflate(R.layout.adapter_takeaway_success_item, null);
				takeawayOrderBuffer = new TakeawayOrderBuffer(convertView);
				convertView.setTag(takeawayOrderBuffer);
			} else {
				takeawayOrderBuffer = (TakeawayOrderBuffer) convertView.getTag();
			}

			takeawayOrderBuffer.adapter_success_order_name.setText(this.orderItemsList.get(position).getProdName());
			// Shows the quantity as, for example, "x 3".
			takeawayOrderBuffer.adapter_success_order_num.setText("x " + this.orderItemsList.get(position).getItemNum());
			// Items whose buy type is "give" show the gift label in place of any price.
			if (StringUtil.isNull(this.orderItemsList.get(position).getProductBuyType()) == false && "give".equals(this.orderItemsList.get(position).getProductBuyType())) {
				takeawayOrderBuffer.adapter_success_order_price.setText("赠品");
			} else {
				// The activity price is used only when it is non-null and above zero and
				// DateUtil.isTimeInNow accepts the item's activity start and stop times. Otherwise
				// the sell price is used. Either way the row shows the line total, not the unit
				// price: an activity price of 8.5 with quantity 2 gives "¥ 17.00".
				if (this.orderItemsList.get(position).getProdActivityPrice() != null && this.orderItemsList.get(position).getProdActivityPrice() > 0
						&& DateUtil.isTimeInNow(this.orderItemsList.get(position).getProdActivityStartTime(), this.orderItemsList.get(position).getProdActivityStopTime())) {
					// 特价金额
					takeawayOrderBuffer.adapter_success_order_price
							.setText("¥ " + format.format(this.orderItemsList.get(position).getProdActivityPrice() * this.orderItemsList.get(position).getItemNum()));
				} else {
					// 售价金额
					takeawayOrderBuffer.adapter_success_order_price
							.setText("¥ " + format.format(this.orderItemsList.get(position).getProdSellPrice() * this.orderItemsList.get(position).getItemNum()));
				}
			}

			return convertView;
		}

		/**
		 * Holds the three text views of one row so that recycled rows can be refilled without new
		 * lookups.
		 */
		class TakeawayOrderBuffer {
			// 标题
			private TextView adapter_success_order_name;
			// 数量
			private TextView adapter_success_order_num;
			// 金额
			private TextView adapter_success_order_price;

			public TakeawayOrderBuffer(View convertView) {
				this.adapter_success_order_name = (TextView) convertView.findViewById(R.id.adapter_success_order_name);
				this.adapter_success_order_num = (TextView) convertView.findViewById(R.id.adapter_success_order_num);
				this.adapter_success_order_price = (TextView) convertView.findViewById(R.id.adapter_success_order_price);
			}
		}
	}
}
