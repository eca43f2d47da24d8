/*
 * Collects a restaurant seat reservation: party size, date, time, seating preference, contact
 * details, a message and the payment method, plus dishes held in the global
 * CommonConstant.RESERVE_FOOD_LIST. The "点菜" button leaves for the dish list, which reopens this
 * page with the shop when the user is done. Submitting validates the fields, then sends a string
 * map and the dish list to MemberOrderService on a worker thread. addRoomOrderHandler treats any
 * reply other than a known failure word as the new order code, clears the dish list, and opens
 * either the online payment page with a built RoomOrder or the reservation success page with a
 * string array.
 */
package cn.welsavik.control.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.CanYinShop;
import cn.welsavik.pojo.FoodWare;
import cn.welsavik.pojo.RoomOrder;
import cn.welsavik.service.MemberOrderService;
import cn.welsavik.service.impl.MemberOrderServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 餐厅预订座位页面：填写人数、时间和联系人，可先点菜（菜品存于CommonConstant.RESERVE_FOOD_LIST），
 * 提交后到店付款的进入订座成功页，在线支付的进入订座支付页
 */
public class SocietyReserveSeatActivity extends BaseActivity {
	private Context seat_context;
	private LinearLayout title_left_ll;
	private TextView title;
	private TextView reserve_seat_shop_name;// 餐厅名称
	private TextView reserve_seat_shop_address;// 餐厅地址
	private EditText reserve_seat_num;// 就餐人数
	private EditText reserve_seat_date;// 就餐日期，年-月-日
	private EditText reserve_seat_time;// 就餐时间，时:分
	private CheckBox reserve_seat_hall;// 是否坐大厅
	private EditText reserve_seat_name;// 联系人
	private EditText reserve_seat_phone;// 联系电话
	private EditText reserve_seat_message;// 留言
	private Button reserve_seat_dishes_btn;// 点菜
	private LinearLayout reserve_seat_dishes_ll;// 已点菜品
	private TextView reserve_seat_total_price;// 菜品总价
	private RadioButton reserve_seat_pay_online_rb;// 在线支付
	private Button reserve_seat_submit;// 提交

	/** 餐厅信息，由上一页以"canYinShop"传入 **/
	private CanYinShop canYinShop;
	private MemberOrderService memberOrderService;
	private ProgressDialog progressDialog;
	/**
	 * Prices are shown with two decimals, so a dish at 8 is shown as ¥8.00.
	 */
	private DecimalFormat format = new DecimalFormat("0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reserve_seat);
		seat_context = this;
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
		reserve_seat_shop_name = (TextView) findViewById(R.id.reserve_seat_shop_name);
		reserve_seat_shop_address = (TextView) findViewById(R.id.reserve_seat_shop_address);
		reserve_seat_num = (EditText) findViewById(R.id.reserve_seat_num);
		reserve_seat_date = (EditText) findViewById(R.id.reserve_seat_date);
		reserve_seat_time = (EditText) findViewById(R.id.reserve_seat_time);
		reserve_seat_hall = (CheckBox) findViewById(R.id.reserve_seat_hall);
		reserve_seat_name = (EditText) findViewById(R.id.reserve_seat_name);
		reserve_seat_phone = (EditText) findViewById(R.id.reserve_seat_phone);
		reserve_seat_message = (EditText) findViewById(R.id.reserve_seat_message);
		reserve_seat_dishes_btn = (Button) findViewById(R.id.reserve_seat_dishes_btn);
		reserve_seat_dishes_ll = (LinearLayout) findViewById(R.id.reserve_seat_dishes_ll);
		reserve_seat_total_price = (TextView) findViewById(R.id.reserve_seat_total_price);
		reserve_seat_pay_online_rb = (RadioButton) findViewById(R.id.reserve_seat_pay_online_rb);
		reserve_seat_submit = (Button) findViewById(R.id.reserve_seat_submit);
	}

	/**
	 * 初始化界面：餐厅信息、默认就餐时间（明天18:00）、已点菜品；餐厅未开通支付宝时不能在线支付
	 */
	private void initializePage() {
		title.setText("预订座位");
		title_left_ll.setVisibility(View.VISIBLE);
		canYinShop = (CanYinShop) getIntent().getExtras().getSerializable("canYinShop");
		reserve_seat_shop_name.setText(canYinShop.getShopName());
		reserve_seat_shop_address.setText(canYinShop.getAddress());
		Calendar calendar = Calendar.getInstance();
		// Calendar.add moves into the next month or year when needed, so the default date is
		// always the day after today.
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		reserve_seat_date.setText(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
		reserve_seat_time.setText("18:00");
		// Online payment can be chosen only when the shop flag is exactly "yes"; otherwise only
		// cash on arrival remains possible.
		reserve_seat_pay_online_rb.setEnabled("yes".equals(CommonConstant.CANYIN_ISOPENALIPAY));
		double total = 0;
		// Each chosen dish becomes one line of text, and the total adds up price × quantity; for
		// example 12.5 ×2 plus 8 ×1 gives ¥33.00, and an empty list gives ¥0.00.
		for (FoodWare foodWare : CommonConstant.RESERVE_FOOD_LIST) {
			TextView item = new TextView(seat_context);
			item.setText(foodWare.getName() + " ×" + foodWare.getNumber() + " ¥" + format.format(foodWare.getPrice()));
			reserve_seat_dishes_ll.addView(item);
			total += foodWare.getPrice() * foodWare.getNumber();
		}
		reserve_seat_total_price.setText("¥" + format.format(total));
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
		reserve_seat_dishes_btn.setOnClickListener(dishes_listener);
		reserve_seat_submit.setOnClickListener(submit_listener);
	}

	/**
	 * 点菜：菜品页以订座方式打开，点完后带着餐厅重新打开本页
	 */
	private View.OnClickListener dishes_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// This page is finished and rebuilt after ordering dishes, so any form fields already
			// filled in are lost and reset to their defaults.
			Intent intent = new Intent(seat_context, SocietyDishesListNewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("canYinShop", canYinShop);
			bundle.putString("activityFlag", "reserveSeat");
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}
	};

	/**
	 * 提交订座：须已登录，人数、日期（年-月-日）、时间（时:分）、联系人和电话都要填写
	 */
	private View.OnClickListener submit_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!ActivityUtil.isLogin(seat_context)) {
				ActivityUtil.showLoginActivity(seat_context);
				return;
			}
			String message = null;
			// Only the first failed check is reported, checked in the order of the fields on
			// screen.
			if (StringUtil.isNull(reserve_seat_num.getText().toString().trim())) {
				message = "请填写就餐人数！";
			} else if (!reserve_seat_date.getText().toString().trim().matches("\\d{4}-\\d{2}-\\d{2}")) {
				message = "请按年-月-日填写就餐日期！";
			} else if (!reserve_seat_time.getText().toString().trim().matches("\\d{2}:\\d{2}")) {
				message = "请按时:分填写就餐时间！";
			} else if (StringUtil.isNull(reserve_seat_name.getText().toString().trim())) {
				message = "请填写联系人！";
			} else if (StringUtil.isNull(reserve_seat_phone.getText().toString().trim())) {
				message = "请填写联系电话！";
			}
			if (message != null) {
				ToastUtil.showToast(seat_context, message, Toast.LENGTH_SHORT);
				return;
			}
			// The dialog is replaced on every submit and dismissed in addRoomOrderHandler.
			progressDialog = ProgressDialog.show(seat_context, null, "正在提交订座...");
			new Thread(new AddRoomOrderRunnable(getLookMap())).start();
		}
	};

	/**
	 * 订座信息，键为服务所读的shopId、num、date、time、createUser、telPhone、sellType、message
	 */
	private Map<String, String> getLookMap() {
		Map<String, String> map = new HashMap<String, String>();
		// The hall checkbox is not part of this map; it is read again later only for the success
		// page.
		map.put("shopId", String.valueOf(canYinShop.getId()));
		map.put("num", reserve_seat_num.getText().toString().trim());
		map.put("date", reserve_seat_date.getText().toString().trim());
		map.put("time", reserve_seat_time.getText().toString().trim());
		map.put("createUser", reserve_seat_name.getText().toString().trim());
		map.put("telPhone", reserve_seat_phone.getText().toString().trim());
		// The payment method chosen here also decides, after submission, which page opens next.
		map.put("sellType", reserve_seat_pay_online_rb.isChecked() ? "alipay" : "cash_on_delivery");
		map.put("message", reserve_seat_message.getText().toString().trim());
		return map;
	}

	/**
	 * 提交订座的线程
	 */
	private class AddRoomOrderRunnable implements Runnable {
		private Map<String, String> lookMap;

		public AddRoomOrderRunnable(Map<String, String> lookMap) {
			this.lookMap = lookMap;
		}

		public void run() {
			if (memberOrderService == null) {
				memberOrderService = new MemberOrderServiceImpl();
			}
			String result = memberOrderService.addCanYinRoomOrder(seat_context, lookMap, CommonConstant.RESERVE_FOOD_LIST);
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("result", result);
			// The map goes back with the result, so the handler uses exactly the values that were
			// submitted rather than re-reading the fields.
			bundle.putSerializable("lookMap", (HashMap<String, String>) lookMap);
			message.setData(bundle);
			addRoomOrderHandler.sendMessage(message);
		}
	}

	/**
	 * 提交结果：成功时服务返回订单号
	 */
	private Handler addRoomOrderHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			String result = msg.getData().getString("result");
			Map<String, String> lookMap = (Map<String, String>) msg.getData().getSerializable("lookMap");
			// A timeout reply keeps the form and the dish list, so the user can submit again.
			if ("time_out".equals(result)) {
				ToastUtil.showToast(seat_context, "请求网络超时，请您重新提交！", Toast.LENGTH_SHORT);
			} else if (StringUtil.isNull(result) || "error".equals(result) || "presentNumNoHave".equals(result)) {
				ToastUtil.showToast(seat_context, "提交失败，请您重新提交！", Toast.LENGTH_SHORT);
			} else {
				ToastUtil.showToast(seat_context, "提交订座成功！", Toast.LENGTH_SHORT);
				// The total must be summed before the list is cleared below, because clearing the
				// list empties it.
				double total = 0;
				for (FoodWare foodWare : CommonConstant.RESERVE_FOOD_LIST) {
					total += foodWare.getPrice() * foodWare.getNumber();
				}
				// Cleared only after a successful submit, so the dishes do not carry over into the
				// next reservation.
				CommonConstant.RESERVE_FOOD_LIST.clear();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				if ("alipay".equals(lookMap.get("sellType"))) {
					RoomOrder roomOrder = new RoomOrder();
					roomOrder.setOrderCode(result);
					roomOrder.setState("wait_pay");
					roomOrder.setShop(canYinShop);
					// Joins date and time with a space, for example "<date> 18:00", which the
					// payment page shows as the dining time.
					roomOrder.setStartTime(lookMap.get("date") + " " + lookMap.get("time"));
					roomOrder.setDiningTime(roomOrder.getStartTime());
					// Party size was only checked for being non-empty, and here it is parsed as an
					// integer.
					roomOrder.setPartInNum(Integer.valueOf(lookMap.get("num")));
					roomOrder.setCreateUser(lookMap.get("createUser"));
					roomOrder.setTelPhone(lookMap.get("telPhone"));
					roomOrder.setMessage(lookMap.get("message"));
					roomOrder.setSellType("alipay");
					roomOrder.setTotal(format.format(total));
					bundle.putSerializable("roomOrder", roomOrder);
					intent.setClass(seat_context, SocietyReservePaymentOnlineActivity.class);
				} else {
					// 人数、月-日、时:分、姓名、电话、是否大厅、订单号、留言
					String[] memberInfo = { lookMap.get("num"), lookMap.get("date").substring(5), lookMap.get("time"),
							lookMap.get("createUser"), lookMap.get("telPhone"), String.valueOf(reserve_seat_hall.isChecked()),
							result, lookMap.get("message") };
					// The date entry drops its first five characters, the year and its dash,
					// leaving month-day; the hall choice is passed as "true" or "false".
					bundle.putStringArray("memberInfo", memberInfo);
					bundle.putSerializable("canYinShop", canYinShop);
					intent.setClass(seat_context, SocietyReserveSuccessActivity.class);
				}
				intent.putExtras(bundle);
				startActivity(intent);
				// Finished so that back from either next page does not return to a form that has
				// already been submitted.
				finish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);
		super.onDestroy();
	}
}
