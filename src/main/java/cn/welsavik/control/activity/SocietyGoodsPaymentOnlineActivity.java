/*
 * Shows a community goods order with the shipping address and pays for it through Alipay, and also
 * holds the payment helpers that the takeaway and seat-reservation payment pages reuse.
 * payInThread runs the blocking PayTask call on a new thread and delivers its raw result string to
 * a Handler under the key "result". getResultStatus extracts the status code from that string, and
 * showUnpaid turns any status other than success into a state label and a toast. The static
 * instance field points at the live page between onCreate and onDestroy.
 */
package cn.welsavik.control.activity;

import android.app.Activity;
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

import cn.welsavik.pojo.MemberAddress;
import cn.welsavik.pojo.MenDianOrders;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import com.alipay.sdk.app.PayTask;

import java.text.DecimalFormat;

/**
 * 社区商品订单在线支付界面：显示订单与收货信息，通过支付宝付款，付款成功后进入支付成功页
 */
public class SocietyGoodsPaymentOnlineActivity extends BaseActivity {
	/** 供支付成功页关闭本页，onDestroy时清空 */
	public static Activity instance;
	private Context payment_context;
	private LinearLayout title_left_ll;
	private TextView title;
	private TextView payment_online_order_number;// 订单编号
	private TextView payment_online_name;// 收货人姓名
	private TextView payment_online_phone;// 联系电话
	private TextView payment_online_address;// 收货地址
	private TextView payment_online_total_price;// 订单总价
	private TextView payment_online_state;// 支付状态
	private Button payment_online_pay_btn;// 支付按钮

	private MemberAddress address;
	private MenDianOrders menDianOrders;// 订单实体
	private DecimalFormat format = new DecimalFormat("0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_payment_online);
		payment_context = this;
		// Set before anything else can fail, so the success page can close this screen; onDestroy
		// clears it again.
		instance = this;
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
	 * 初始化界面：订单和收货地址由上一页以"menDianOrders"和"address"传入
	 */
	private void initializePage() {
		title.setText("在线支付");
		title_left_ll.setVisibility(View.VISIBLE);
		Bundle bundle = getIntent().getExtras();
		address = (MemberAddress) bundle.getSerializable("address");
		menDianOrders = (MenDianOrders) bundle.getSerializable("menDianOrders");
		payment_online_order_number.setText(menDianOrders.getOrderCode());
		payment_online_name.setText(address.getRealName());
		payment_online_phone.setText(address.getPhone());
		// The province, city, district and street parts are joined with no separator, skipping
		// parts that StringUtil.isNull rejects; if every part is rejected, the placeholder text is
		// shown instead.
		StringBuffer addressBuffer = new StringBuffer();
		for (String part : new String[] { address.getProvince(), address.getCity(), address.getDistrict(), address.getStreet() }) {
			if (!StringUtil.isNull(part)) {
				addressBuffer.append(part);
			}
		}
		payment_online_address.setText(addressBuffer.length() > 0 ? addressBuffer.toString() : "暂无收货地址");
		if (menDianOrders.getOrderTotal() != null) {
			payment_online_total_price.setText("¥" + format.format(menDianOrders.getOrderTotal()));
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
				// Blocks repeated taps until payHandler gets a result and enables the button
				// again.
				payment_online_pay_btn.setEnabled(false);
				// Same quoted key=value format as the other payment pages; a null total becomes an
				// empty total_fee.
				String orderInfo = "out_trade_no=\"" + menDianOrders.getOrderCode() + "\"&subject=\"商品订单\"&total_fee=\""
						+ (menDianOrders.getOrderTotal() == null ? "" : format.format(menDianOrders.getOrderTotal())) + "\"";
				payInThread(SocietyGoodsPaymentOnlineActivity.this, orderInfo, payHandler);
			}
		});
	}

	/**
	 * 付款结果：resultStatus为9000时付款成功，进入支付成功页；其余为未支付
	 */
	private Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that created the handler, here the UI thread, so touching views
			// is allowed.
			payment_online_pay_btn.setEnabled(true);
			String resultStatus = getResultStatus(msg.getData().getString("result"));
			if ("9000".equals(resultStatus)) {
				ToastUtil.showToast(payment_context, "支付成功！", Toast.LENGTH_SHORT);
				Intent intent = new Intent(payment_context, SocietyGoodsPaymentSuccessActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("address", address);
				bundle.putSerializable("menDianOrders", menDianOrders);
				intent.putExtras(bundle);
				// Unlike the other payment pages, this screen stays open after starting the
				// success page; it is reached and closed through the static instance field.
				startActivity(intent);
			} else {
				showUnpaid(payment_context, payment_online_state, resultStatus);
			}
		}
	};

	/**
	 * 在线程中调用支付宝付款（付款会阻塞），结果以"result"交给handler
	 */
	public static void payInThread(final Activity activity, final String orderInfo, final Handler handler) {
		// PayTask.pay blocks until the Alipay flow ends, so it must not run on the UI thread; the
		// handler carries the result back to the caller's thread.
		new Thread(new Runnable() {
			public void run() {
				Message message = new Message();
				Bundle bundle = new Bundle();
				// The whole raw result string is stored, and callers parse it with
				// getResultStatus.
				bundle.putString("result", new PayTask(activity).pay(orderInfo));
				message.setData(bundle);
				// The caller's handler must outlive the payment; it is always an activity field
				// here.
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * 未付款的结果：8000为结果确认中，其余为未支付（6001为用户取消）
	 */
	public static void showUnpaid(Context context, TextView state, String resultStatus) {
		// 8000 shows only a pending label with no toast, because the payment may still complete.
		if ("8000".equals(resultStatus)) {
			state.setText("支付结果确认中");
		} else {
			state.setText("未支付");
			// Every status other than 8000 is treated as unpaid, including a null status from an
			// unparseable result; 6001 gets the cancel wording and everything else gets the
			// failure wording.
			ToastUtil.showToast(context, "6001".equals(resultStatus) ? "支付已取消，订单未支付" : "支付失败，订单未支付", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 取出支付宝结果中的resultStatus，如"resultStatus={6001};memo={...};result={}"得到"6001"
	 */
	public static String getResultStatus(String result) {
		// A null string, or one that does not start with the expected prefix, yields null, which
		// later falls into the unpaid branch.
		if (result == null || !result.startsWith("resultStatus={")) {
			return null;
		}
		// The code runs from just after the 14-character prefix up to the first closing brace; for
		// "resultStatus={6001};..." the brace is at index 18, so substring(14, 18) gives "6001".
		return result.substring("resultStatus={".length(), result.indexOf("}"));
	}

	@Override
	protected void onDestroy() {
		// Cleared so the success page never finishes a page that is already destroyed.
		instance = null;
		ExitUtil.getInstance().deleteActivity(this);
		super.onDestroy();
	}
}
