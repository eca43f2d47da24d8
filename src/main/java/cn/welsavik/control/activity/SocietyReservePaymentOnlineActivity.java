/*
 * Shows a seat reservation order and pays for it through Alipay. initializePage reads the
 * serialized RoomOrder from the intent and fills in the dining time, shop address and total when
 * they are missing, so the same object can be displayed and passed to the success page. Payment
 * reuses the shared payInThread, getResultStatus and showUnpaid helpers from
 * SocietyGoodsPaymentOnlineActivity. On resultStatus 9000 the order is forwarded to
 * SocietyReservePaymentSuccessActivity and this page finishes.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.pojo.RoomOrder;
import cn.welsavik.pojo.RoomOrderItem;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import java.text.DecimalFormat;

/**
 * 订座订单在线支付界面：显示订座信息，通过支付宝付款，付款成功后进入订座支付成功页
 */
public class SocietyReservePaymentOnlineActivity extends BaseActivity {
	private Context payment_context;
	private LinearLayout title_left_ll;
	private TextView title;
	private TextView payment_online_order_number;// 订单号
	private TextView payment_online_name;// 姓名
	private TextView payment_online_phone;// 电话号码
	private TextView payment_online_address;// 餐厅、入座时间和人数
	private TextView payment_online_total_price;// 总价
	private TextView payment_online_state;// 支付状态
	private Button payment_online_pay_btn;// 支付按钮

	/** 订座订单，其餐厅不可为空 **/
	private RoomOrder roomOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_payment_online);
		payment_context = this;
		ExitUtil.getInstance().addActivity(this);
		registerView();
		initializePage();
		bindListener();
	}

	/**
	 * 注册控件
	 */
	private void registerView() {
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title = (TextView) findViewById(R.id.title_tv);
		payment_online_order_number = (TextView) findViewById(R.id.payment_online_order_number);
		payment_online_name = (TextView) findViewById(R.id.payment_online_name);
		payment_online_phone = (TextView) findViewById(R.id.payment_online_phone);
		payment_online_address = (TextView) findViewById(R.id.payment_online_address);
		payment_online_total_price = (TextView) findViewById(R.id.payment_online_total_price);
		payment_online_state = (TextView) findViewById(R.id.payment_online_state);
		payment_online_pay_btn = (Button) findViewById(R.id.payment_online_pay_btn);
	}

	/**
	 * 初始化界面：订单由上一页以"roomOrder"传入。订单列表传来的订单只有开始时间、餐厅地址和菜品，
	 * 这里补上支付成功页要读的就餐时间、餐厅地址和总价
	 */
	private void initializePage() {
		title.setText("在线支付");
		title_left_ll.setVisibility(View.VISIBLE);
		roomOrder = (RoomOrder) getIntent().getExtras().getSerializable("roomOrder");
		// Orders coming from the order list carry only a start time, so the start time is used as
		// the dining time.
		if (roomOrder.getDiningTime() == null) {
			roomOrder.setDiningTime(roomOrder.getStartTime());
		}
		// getShop() is dereferenced without a check, so every caller must supply an order with a
		// shop.
		if (roomOrder.getShop().getAddress() == null) {
			roomOrder.getShop().setAddress(roomOrder.getShopAddress());
		}
		// The total is stored as text; an order from the seat page already has one, while one from
		// the list is summed from its items.
		if (roomOrder.getTotal() == null) {
			double total = 0;
			if (roomOrder.getRoomOrderItem() != null) {
				for (RoomOrderItem item : roomOrder.getRoomOrderItem()) {
					// For example, items at 12.5 ×2 and 8 ×1 sum to 33, which is stored as
					// "33.00"; an order with no item list is stored as "0.00".
					total += item.getPrice() * item.getNumber();
				}
			}
			roomOrder.setTotal(new DecimalFormat("0.00").format(total));
		}
		payment_online_order_number.setText(roomOrder.getOrderCode());
		payment_online_name.setText(roomOrder.getCreateUser());
		payment_online_phone.setText(roomOrder.getTelPhone());
		// The address row is reused here to show the shop name, the dining time and the party size
		// followed by 位.
		payment_online_address.setText(roomOrder.getShop().getShopName() + " " + roomOrder.getDiningTime() + " "
				+ roomOrder.getPartInNum() + "位");
		payment_online_total_price.setText("¥" + roomOrder.getTotal());
		payment_online_state.setText("待支付");
	}

	/**
	 * 绑定事件
	 */
	private void bindListener() {
		title_left_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		payment_online_pay_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payment_online_pay_btn.setEnabled(false);
				// The stored total string is sent as it is, so total_fee matches the price shown
				// on screen.
				String orderInfo = "out_trade_no=\"" + roomOrder.getOrderCode() + "\"&subject=\"订座订单\"&total_fee=\""
						+ roomOrder.getTotal() + "\"";
				SocietyGoodsPaymentOnlineActivity.payInThread(SocietyReservePaymentOnlineActivity.this, orderInfo, payHandler);
			}
		});
	}

	/**
	 * 付款结果：resultStatus为9000时付款成功，进入支付成功页；其余为未支付
	 */
	private Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Enabled on every result, so the user can retry after a cancel or a failure.
			payment_online_pay_btn.setEnabled(true);
			String resultStatus = SocietyGoodsPaymentOnlineActivity.getResultStatus(msg.getData().getString("result"));
			if ("9000".equals(resultStatus)) {
				ToastUtil.showToast(payment_context, "支付成功！", Toast.LENGTH_SHORT);
				Intent intent = new Intent(payment_context, SocietyReservePaymentSuccessActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("roomOrder", roomOrder);
				intent.putExtras(bundle);
				startActivity(intent);
				// Finished after starting the success page, so back navigation skips the paid
				// order.
				finish();
			} else {
				SocietyGoodsPaymentOnlineActivity.showUnpaid(payment_context, payment_online_state, resultStatus);
			}
		}
	};

	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);
		super.onDestroy();
	}
}
