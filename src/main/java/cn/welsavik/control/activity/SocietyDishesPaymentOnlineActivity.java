/*
 * Shows a takeaway order with its delivery address and pays for it through Alipay. onCreate binds
 * the views, fills them from the serialized order and address in the launching intent, and wires
 * the buttons. The pay button builds an order-info string and hands it to the shared
 * SocietyGoodsPaymentOnlineActivity.payInThread. That helper runs the blocking payment off the UI
 * thread and posts the raw result to payHandler. On resultStatus 9000 the handler forwards the
 * same order and address to the success page and closes this screen; any other status is shown
 * through the shared showUnpaid.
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

import cn.welsavik.pojo.FoodOrder;
import cn.welsavik.pojo.MemberAddress;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import java.text.DecimalFormat;

/**
 * 外卖订单在线支付界面：显示订单与送餐信息，通过支付宝付款，付款成功后进入支付成功页
 */
public class SocietyDishesPaymentOnlineActivity extends BaseActivity {
	private Context payment_context;
	private LinearLayout title_left_ll;
	private TextView title;
	private TextView payment_online_order_number;// 订单编号
	private TextView payment_online_name;// 收餐人姓名
	private TextView payment_online_phone;// 联系电话
	private TextView payment_online_address;// 送餐地址
	private TextView payment_online_total_price;// 订单总价
	private TextView payment_online_state;// 支付状态
	private Button payment_online_pay_btn;// 支付按钮

	/**
	 * Both objects come from the intent extras and are passed on to the success page as they are;
	 * initializePage dereferences both, so the caller must always supply "address" and
	 * "foodOrder".
	 */
	private MemberAddress address;
	private FoodOrder foodOrder;// 外卖订单
	/**
	 * Always prints two decimals, so a total of 25.5 is shown as ¥25.50 and sent as total_fee
	 * "25.50".
	 */
	private DecimalFormat format = new DecimalFormat("0.00");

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
	 * 初始化界面：订单和送餐地址由上一页以"foodOrder"和"address"传入
	 */
	private void initializePage() {
		title.setText("在线支付");
		title_left_ll.setVisibility(View.VISIBLE);
		Bundle bundle = getIntent().getExtras();
		address = (MemberAddress) bundle.getSerializable("address");
		foodOrder = (FoodOrder) bundle.getSerializable("foodOrder");
		payment_online_order_number.setText(foodOrder.getOrderCode());
		payment_online_name.setText(address.getRealName());
		payment_online_phone.setText(address.getPhone());
		payment_online_address.setText(address.getAddress());
		// With a null total the price view keeps whatever the layout gives it; the pay button then
		// sends an empty total_fee.
		if (foodOrder.getTotal() != null) {
			payment_online_total_price.setText("¥" + format.format(foodOrder.getTotal()));
		}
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
				// Disabled so a second tap cannot start another payment while one is in progress;
				// payHandler enables it again whatever the result.
				payment_online_pay_btn.setEnabled(false);
				// Each value is quoted and the pairs are joined with &, for example
				// out_trade_no="<code>"&subject="外卖订单"&total_fee="25.50".
				String orderInfo = "out_trade_no=\"" + foodOrder.getOrderCode() + "\"&subject=\"外卖订单\"&total_fee=\""
						+ (foodOrder.getTotal() == null ? "" : format.format(foodOrder.getTotal())) + "\"";
				SocietyGoodsPaymentOnlineActivity.payInThread(SocietyDishesPaymentOnlineActivity.this, orderInfo, payHandler);
			}
		});
	}

	/**
	 * 付款结果：resultStatus为9000时付款成功，进入支付成功页；其余为未支付
	 */
	private Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Enabled on every outcome, so after a cancel or failure the user can simply tap pay
			// again.
			payment_online_pay_btn.setEnabled(true);
			String resultStatus = SocietyGoodsPaymentOnlineActivity.getResultStatus(msg.getData().getString("result"));
			if ("9000".equals(resultStatus)) {
				ToastUtil.showToast(payment_context, "支付成功！", Toast.LENGTH_SHORT);
				Intent intent = new Intent(payment_context, SocietyDishesPaymentSuccessActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("address", address);
				bundle.putSerializable("foodOrder", foodOrder);
				intent.putExtras(bundle);
				startActivity(intent);
				// Finishing here means that pressing back on the success page does not return to
				// an order that is already paid.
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
