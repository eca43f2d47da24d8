/*
 * Shows a voucher order awaiting payment and starts a payment for it. onCreate reads the voucher,
 * gift list, price, count and order from the intent and fills the labels. The pay button builds an
 * order string and passes it, together with payHandler, to
 * SocietyGoodsPaymentOnlineActivity.payInThread. The handler then re-enables the button and either
 * opens the success page, carrying the same extras forward, or marks the order unpaid. The static
 * instance is set in onCreate and cleared in onDestroy.
 */
package cn.welsavik.control.activity.societyContent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.control.activity.SocietyGoodsPaymentOnlineActivity;
import cn.welsavik.pojo.HandselVoucher;
import cn.welsavik.pojo.VoucherItem;
import cn.welsavik.pojo.VoucherOrder;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.zan_society.R;

import java.io.Serializable;
import java.util.List;

/**
 * 代金券订单支付页：通过支付宝付款，付款成功后进入购买成功页
 */
public class SocietyVoucherApliyPayActivity extends BaseActivity {

	/** 供购买成功页关闭本页，onDestroy时清空 */
	public static Activity instance;

	private Context context;
	private LinearLayout left_ll;
	private TextView title_tv;
	private TextView orderCode;// 订单编号
	private TextView voucherName;// 代金券名称
	private TextView voucherNum;// 购买份数
	private TextView totalPrice;// 应付总价
	private TextView payState;// 支付状态
	private Button payBtn;// 支付按钮

	private VoucherItem voucherItem;// 购买的代金券
	private List<HandselVoucher> giveList;// 赠券
	private String totalPriceString;// 总价
	private int voucherNumberInt;// 购买份数
	private VoucherOrder voucherOrder;// 订单

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voucher_apliy_pay);
		ExitUtil.getInstance().addActivity(this);
		instance = this;
		context = this;
		left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_tv = (TextView) findViewById(R.id.title_tv);
		orderCode = (TextView) findViewById(R.id.voucher_pay_order_code);
		voucherName = (TextView) findViewById(R.id.voucher_pay_voucher_name);
		voucherNum = (TextView) findViewById(R.id.voucher_pay_voucher_num);
		totalPrice = (TextView) findViewById(R.id.voucher_pay_total_price);
		payState = (TextView) findViewById(R.id.voucher_pay_state);
		payBtn = (Button) findViewById(R.id.voucher_pay_btn);

		// 由确认订单页或我的代金券订单传入
		Intent intent = getIntent();
		// Both voucherItem and voucherOrder are dereferenced below without null checks, so the
		// caller must supply them; totalPrice is shown and charged exactly as passed.
		voucherItem = (VoucherItem) intent.getSerializableExtra("voucherItem");
		giveList = (List<HandselVoucher>) intent.getSerializableExtra("giveList");
		totalPriceString = intent.getStringExtra("totalPrice");
		// The key "voucherNume" must match what callers put; when it is missing, the count
		// defaults to 1 copy.
		voucherNumberInt = intent.getIntExtra("voucherNume", 1);
		voucherOrder = (VoucherOrder) intent.getSerializableExtra("voucherOrder");

		title_tv.setText("订单支付");
		orderCode.setText(voucherOrder.getOrderCode());
		voucherName.setText(voucherItem.getVsVoucherName());
		voucherNum.setText("×" + voucherNumberInt);
		totalPrice.setText("¥" + totalPriceString);
		payState.setText("待支付");

		left_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		payBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stays disabled until payHandler receives a result, so repeated taps cannot start
				// a second payment for the same order.
				payBtn.setEnabled(false);
				// Each field is a key="value" pair joined by &. For order code A1, name X and
				// price 10.00 this gives out_trade_no="A1"&subject="X"&total_fee="10.00".
				String orderInfo = "out_trade_no=\"" + voucherOrder.getOrderCode() + "\"&subject=\"" + voucherItem.getVsVoucherName()
						+ "\"&total_fee=\"" + totalPriceString + "\"";
				SocietyGoodsPaymentOnlineActivity.payInThread(SocietyVoucherApliyPayActivity.this, orderInfo, payHandler);
			}
		});
	}

	/**
	 * 付款结果：resultStatus为9000时进入购买成功页（非免费类型）；其余为未支付
	 */
	private Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Re-enabled on every outcome so the user can retry after a failed or cancelled
			// payment.
			payBtn.setEnabled(true);
			String resultStatus = SocietyGoodsPaymentOnlineActivity.getResultStatus(msg.getData().getString("result"));
			// Only the status "9000" counts as paid; any other status, including null, goes to the
			// unpaid branch.
			if ("9000".equals(resultStatus)) {
				Intent intent = new Intent(context, SocietyVoucherBuySuccessActivity.class);
				intent.putExtra("type", SocietyVoucherBuySuccessActivity.NO_FREE_TYPE);
				intent.putExtra("voucherItem", voucherItem);
				intent.putExtra("orderCode", voucherOrder.getOrderCode());
				intent.putExtra("totalPrice", totalPriceString);
				intent.putExtra("voucherNume", voucherNumberInt);
				// The cast is needed because putExtra takes a Serializable rather than a List;
				// this list itself came from a serializable extra.
				intent.putExtra("giveList", (Serializable) giveList);
				startActivity(intent);
			} else {
				SocietyGoodsPaymentOnlineActivity.showUnpaid(context, payState, resultStatus);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Cleared so the static field does not keep a destroyed activity reachable.
		instance = null;
		ExitUtil.getInstance().deleteActivity(this);
		super.onDestroy();
	}
}
