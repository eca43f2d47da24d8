/*
 * Shows the details of one takeaway order and lets the user cancel it while it still awaits
 * confirmation. onCreate reads an order code from the launch bundle, and the query runnable then
 * fetches the order on a worker thread and stores it in foodOrder. A result string is posted to a
 * Handler, which fills the views through initView on the main thread. Cancelling runs from the
 * button, through the confirm dialog (request code 42), the cancel runnable and its Handler, to
 * updateView. Leaving through back or the title button hands the loaded order and its list
 * position back to the opening screen.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.CanYinShop;
import cn.welsavik.pojo.FoodOrder;
import cn.welsavik.pojo.FoodOrderItem;
import cn.welsavik.service.MemberOrderService;
import cn.welsavik.service.impl.MemberOrderServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.util.dialog.DialogListener;
import cn.welsavik.util.dialog.SimpleDialogFragment;
import cn.welsavik.zan_society.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Implements the simple-dialog listener so that the confirm dialog's button clicks are delivered
 * back to this activity.
 */
public class MemberOrderWaiInfoActivity extends BaseActivity implements
		DialogListener.ISimpleDialogListener {

	/**
	 * Passed to setResult as the result code that the opening list screen receives together with
	 * the order.
	 */
	private static final int ORDER_WAI_REQUEST_CODE = 2;

	// 等待确认
	private static final String WAI_ORDER_STATE_WAIT_CONFIRM = "wait_confirm";
	// 等待制餐
	private static final String WAI_ORDER_STATE_WAIT_SEND = "wait_send";
	// 交易撤销
	private static final String WAI_ORDER_STATE_TRADE_CLOSED = "trade_closed";
	// 送餐中
	private static final String WAI_ORDER_STATE_TRADE_SENDING = "trade_sending";
	// 交易完成
	private static final String WAI_ORDER_STATE_TRADE_FINISHED = "trade_finished";
    // 已付款
    private static final String WAI_ORDER_STATE_PAY = "payment";

	/**
	 * Holds this activity; the worker runnables pass it to the service, and the handlers use it
	 * for toasts.
	 */
	private Context context;

	/**
	 * Created lazily by whichever runnable runs first, then shared by both the query and the
	 * cancel runnables.
	 */
	private MemberOrderService memberOrderService;

	// view
	private LinearLayout title_left_ll;
	private Button title_left_btn;
	private TextView title_tv;

	private TextView order_shop_dingdanbianhao;
	private TextView orderStateTv;
	private ImageView orderStateIv;
	private TextView shopNameTv;
	private RelativeLayout shopinfoRl;
	private LinearLayout goodsLl;
	private TextView totalPriceTv;
	private TextView nameTv;
	private TextView phoneTv;
	private TextView addressTv;
	private Button orderCancleBtn;
	// 订单信息
	private FoodOrder foodOrder;
	/**
	 * Key used to fetch foodOrder; if it stays null, no query is started and the views keep their
	 * layout defaults.
	 */
	private String orderCode;

	/**
	 * Switches between the loading, no-network, error and no-result displays around the content.
	 */
	private LoadStateView loadStateView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_order_wai_info);
		ExitUtil.getInstance().addActivity(this);
		this.context = this;

		registerView();
		bindListener();
		initTitle();

		// The launch intent must carry a "bundle" extra with "orderCode" and, optionally,
		// "position". With no bundle, no code or no login, nothing is loaded.
		Bundle bundle = this.getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			orderCode = bundle.getString("orderCode");
			if (orderCode != null && ActivityUtil.isLogin(context)) {
				startQueryThread();
			}
		}

	}

	// 物理建按下处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is set before finishing so that the caller's list can pick up the order's
		// current state, for example after a cancel.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setListBackValue();
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);
		System.gc();
		super.onDestroy();
	}

	private void startQueryThread() {
		// Without a network, no thread is started; the no-network view's refresh reruns this
		// method.
		if (ActivityUtil.checkNetWork(context)) {
			loadStateView.startLoad();
			Thread thread = new Thread(new queryOrderInfoThread());
			thread.start();
		} else {
			loadStateView.showNoIntent();
			loadStateView.setOnNoIntentRefresh(reload_tv_click_listener);
		}
	}

	/**
	 * 设置列表返回的值
	 */
	private void setListBackValue() {
		Bundle b = getIntent().getBundleExtra("bundle");
		if (b == null) {
			return;
		}
		// A default of -1 means the caller gave no list position, and then no result is set at
		// all.
		int position = b.getInt("position", -1);
		// A result is set only after a successful load, recognised by a non-null order code.
		if (position != -1 && foodOrder != null && foodOrder.getOrderCode() != null) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The same foodOrder instance is sent back, so a state changed by a successful cancel
			// reaches the caller as trade_closed.
			bundle.putSerializable("foodOrder", foodOrder);
			bundle.putInt("position", position);
			intent.putExtra("bundle", bundle);
			this.setResult(ORDER_WAI_REQUEST_CODE, intent);
		}
	}

	/**
	 * 启动取消订单线程
	 */
	private void startCancleOrderThread() {
		// Unlike the query path, a missing network here only shows a toast and does not switch the
		// load-state view.
		if (ActivityUtil.checkNetWork(context)) {
			loadStateView.startLoad();
			Thread thread = new Thread(new cancleWaiOrderThread());
			thread.start();
		} else {
			ToastUtil.showToast(context,
					getResources().getString(R.string.network_failure),
					Toast.LENGTH_SHORT);
		}
	}

	// activity上控件的注册
	private void registerView() {
		title_left_ll = (LinearLayout) this.findViewById(R.id.title_left_ll);
		title_left_btn = (Button) this.findViewById(R.id.title_left);
		title_tv = (TextView) this.findViewById(R.id.title_tv);

		order_shop_dingdanbianhao = (TextView) this
				.findViewById(R.id.order_shop_dingdanbianhao);
		orderStateTv = (TextView) this.findViewById(R.id.order_state_tv);
		orderStateIv = (ImageView) this.findViewById(R.id.order_state_iv);
		shopNameTv = (TextView) this.findViewById(R.id.order_shop_name_tv);
		shopinfoRl = (RelativeLayout) this.findViewById(R.id.order_shop_rl);

		goodsLl = (LinearLayout) this.findViewById(R.id.order_goods_ll);

		totalPriceTv = (TextView) this
				.findViewById(R.id.order_total_price_tv);

		nameTv = (TextView) this.findViewById(R.id.order_member_name_tv);
		phoneTv = (TextView) this.findViewById(R.id.order_member_phone_tv);
		addressTv = (TextView) this.findViewById(R.id.order_member_address_tv);

		orderCancleBtn = (Button) this
				.findViewById(R.id.activity_member_order_goods_cancle);

		loadStateView = (LoadStateView) this.findViewById(R.id.loadStateView);
	}

	// 控制器的监听
	private void bindListener() {
		title_left_ll.setOnClickListener(title_left_ll_listener);
		orderCancleBtn.setOnClickListener(orderCancleBtn_click_listener);
	}

	// title的统一设置
	private void initTitle() {
		title_left_btn.setBackgroundResource(R.drawable.title_back);
		title_tv.setText("外卖订单详情");
	}

	// 填充界面
	private void initView() {
		// Only the wait_confirm state sets this flag, so cancelling is offered only before the
		// shop confirms.
		boolean isShowCancleBtn = false;
		order_shop_dingdanbianhao.setText(foodOrder.getOrderCode());

		// getState() must be non-null here. A state not among the six constants leaves the state
		// text and icon at their layout defaults.
		String orderState = foodOrder.getState();
		// 等待确认
		if (orderState.equals(WAI_ORDER_STATE_WAIT_CONFIRM)) {
			orderStateTv.setText("等待确认");
			orderStateIv.setVisibility(View.VISIBLE);
			orderStateIv.setBackgroundResource(R.drawable.order_state_wait_confirm);
			orderStateTv.setTextColor(getResources().getColor(R.color.order_state_wait_confirm));
			isShowCancleBtn = true;
		} else if (orderState.equals(WAI_ORDER_STATE_WAIT_SEND)) {
			orderStateTv.setText("正在配餐");
			orderStateIv.setVisibility(View.VISIBLE);
			orderStateIv.setBackgroundResource(R.drawable.order_state_success);
			orderStateTv.setTextColor(getResources().getColor(R.color.order_state_success));
		} else if (orderState.equals(WAI_ORDER_STATE_TRADE_CLOSED)) {
			orderStateTv.setText("交易失败");
			orderStateIv.setVisibility(View.VISIBLE);
			orderStateIv.setBackgroundResource(R.drawable.order_state_cancle);
			orderStateTv.setTextColor(getResources().getColor(R.color.order_state_cancle));
		} else if (orderState.equals(WAI_ORDER_STATE_TRADE_SENDING)) {
			orderStateTv.setText("送餐中");
			orderStateIv.setVisibility(View.VISIBLE);
			orderStateIv.setBackgroundResource(R.drawable.order_state_success);
			orderStateTv.setTextColor(getResources().getColor(R.color.order_state_success));
		} else if (orderState.equals(WAI_ORDER_STATE_TRADE_FINISHED)) {
			orderStateTv.setText("已收到外卖");
			orderStateIv.setVisibility(View.VISIBLE);
			orderStateIv.setBackgroundResource(R.drawable.order_state_finish);
			orderStateTv.setTextColor(getResources().getColor(R.color.order_state_finish));
		} else if(orderState.equals(WAI_ORDER_STATE_PAY)) {
            orderStateTv.setText("正在配餐");
            orderStateIv.setVisibility(View.VISIBLE);
            orderStateIv.setBackgroundResource(R.drawable.order_state_success);
            orderStateTv.setTextColor(getResources().getColor(R.color.order_state_success));
        }

		if (isShowCancleBtn) {
			orderCancleBtn.setVisibility(View.VISIBLE);
		} else {
			orderCancleBtn.setVisibility(View.GONE);
		}

		// 餐厅的信息
		CanYinShop canYinShop = foodOrder.getCanYinShop();
		if (canYinShop != null) {
			if (StringUtil.isNull(canYinShop.getAddress())) {
				shopNameTv.setText(canYinShop.getShopName());
			} else {
				shopNameTv.setText(canYinShop.getShopName());
			}
		}

		// Each item inflates one row that is appended to goodsLl; goodsLl is not cleared first, so
		// every call adds its rows after any already present.
		List<FoodOrderItem> foodOrderItems = foodOrder.getFoodOrderItem();
		if (foodOrderItems != null && foodOrderItems.size() > 0) {
			for (int i = 0; i < foodOrderItems.size(); i++) {
				FoodOrderItem foodOrderItem = foodOrderItems.get(i);
				// 动态绑定
				View view = LayoutInflater.from(context).inflate(
						R.layout.adapter_order_goods_item, null);
				TextView foodName = (TextView) view
						.findViewById(R.id.goods_name);
				TextView foodPrice = (TextView) view
						.findViewById(R.id.goods_price);
				TextView foodNum = (TextView) view
						.findViewById(R.id.goods_num);

				foodName.setText(foodOrderItem.getProuductName());
				// Items whose buy type is "give" show a gift label in place of a price.
				if (!StringUtil.isNull(foodOrderItem.getProductBuyType())
						&& "give".equals(foodOrderItem.getProductBuyType())) {
					foodPrice.setText("赠品");
				} else {
					// The line price is unit price times quantity; for example, 12.5 × 2 gives
					// 25.0, which is then passed to formatPrice.
					foodPrice.setText(StringUtil
							.formatPrice((foodOrderItem.getItemPrice() * foodOrderItem.getItemNumber())));
				}
				foodNum.setText("×" + foodOrderItem.getItemNumber());

				// The divider is hidden on the last row so that the list does not end with a
				// separator line.
				if (i == foodOrderItems.size() - 1) {
					view.findViewById(R.id.goods_bottom_view).setVisibility(
							View.GONE);
				} else {
					view.findViewById(R.id.goods_bottom_view).setVisibility(
							View.VISIBLE);
				}

				view.setTag(foodOrderItem);
				view.setOnClickListener(food_click_listener);
				goodsLl.addView(view);
			}
		}

		// The "0.00" pattern always gives two decimals; for example, a total of 25 shows as
		// "25.00" and 3.1 as "3.10".
		DecimalFormat df = new DecimalFormat("0.00");
		String price = df.format(foodOrder.getTotal());
		totalPriceTv.setText(price);

		nameTv.setText(foodOrder.getMemberName());
		phoneTv.setText(foodOrder.getPostTel());
		addressTv.setText(foodOrder.getPostAddress());

	}

	/**
	 * Parses a "yyyy-MM-dd HH:mm:ss" string and reformats it without the seconds. Input that
	 * cannot be parsed is logged, and an empty string is returned.
	 */
	private String paraseTime(String orderTime) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		String zeroSts = "";
		try {
			date = format.parse(orderTime);
			format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			zeroSts = format.format(date.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return zeroSts;
	}

	/**
	 * Applied after a successful cancel; it changes only the state display and hides the cancel
	 * button, and does not rebuild the rest of the page.
	 */
	private void updateView() {
		orderStateTv.setText("已取消");
		orderStateTv.setVisibility(View.VISIBLE);
		orderStateTv.setTextColor(getResources().getColor(R.color.order_state_cancle));
		orderStateIv.setBackgroundResource(R.drawable.order_state_cancle);
		orderCancleBtn.setVisibility(View.GONE);
	}

	/**
	 * 返回按钮
	 */
	private View.OnClickListener title_left_ll_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setListBackValue();
			// The result is set before onBackPressed finishes the activity, because a result set
			// after finishing would not reach the caller.
			MemberOrderWaiInfoActivity.this.onBackPressed();
		}
	};

	/**
	 * 取消订单
	 */
	private View.OnClickListener orderCancleBtn_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setTheme(R.style.DefaultLightTheme);
			// Request code 42 is the value that onPositiveButtonClicked checks before starting the
			// cancel.
			SimpleDialogFragment.createBuilder(context, getSupportFragmentManager())
					.setTitle("提示:")
					.setMessage("是否取消订单?")
					.setPositiveButtonText("确定")
					.setNegativeButtonText("取消")
					.setRequestCode(42)
					.setTag("custom-tag").show();
		}
	};

	/**
	 * 查看外卖商品
	 */
	private View.OnClickListener food_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	/**
	 * 重新加载
	 */
	private View.OnClickListener reload_tv_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startQueryThread();
		}
	};

	/**
	 * 取消订单
	 */
	private class cancleWaiOrderThread implements Runnable {
		@Override
		public void run() {
			if (memberOrderService == null) {
				memberOrderService = new MemberOrderServiceImpl();
			}

			// The service answer has three states: TRUE means success, FALSE means an error, and
			// null is treated as a timeout.
			Boolean result = memberOrderService.cancleFoodOrder(
					context, foodOrder);

			Message msg = new Message();
			Bundle bundle = new Bundle();
			if (result != null) {
				if (result == Boolean.TRUE) {
					bundle.putString("result", "success");
				} else {
					bundle.putString("result", "error");
				}
			} else {
				bundle.putString("result", "time_out");
			}
			msg.setData(bundle);
			cancleWaiOrderHandle.sendMessage(msg);
		}
	}

	private class queryOrderInfoThread implements Runnable {
		@Override
		public void run() {
			if (memberOrderService == null) {
				memberOrderService = new MemberOrderServiceImpl();
			}

			// foodOrder is written on this worker thread; the handler reads it only after
			// receiving the message sent below.
			foodOrder = memberOrderService.queryCanYinFoodOrderDetail(
					context, orderCode);

			Message msg = new Message();
			Bundle bundle = new Bundle();
			// An order with a code counts as success, an order without a code as no result, and a
			// null order as a timeout.
			if (foodOrder != null && foodOrder.getOrderCode() != null) {
				bundle.putString("result", "success");
			} else if (foodOrder != null && foodOrder.getOrderCode() == null) {
				bundle.putString("result", "error");
			} else {
				bundle.putString("result", "time_out");
			}
			msg.setData(bundle);
			queryOrderInfoHandle.sendMessage(msg);
		}
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread, where the views may be touched.
	 */
	private Handler queryOrderInfoHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			if (!StringUtil.isNull(result) && "success".equals(result)) {
				loadStateView.stopLoad();
				initView();
			} else if (!StringUtil.isNull(result) && "error".equals(result)) {
				// No retry listener is attached here; only the timeout and error branch below
				// wires up the reload.
				loadStateView.showNoResult();
			} else {
				loadStateView.showError();
				loadStateView
						.setOnLoadErrorRlOnClick(reload_tv_click_listener);
			}
		}
	};

	/**
	 * 取消订单
	 */
	private Handler cancleWaiOrderHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			// The loading display is stopped first, so the spinner ends whichever outcome follows.
			loadStateView.stopLoad();
			if (!StringUtil.isNull(result) && "success".equals(result)) {
				ToastUtil.showToast(context, "取消订单成功", Toast.LENGTH_SHORT);
				// Updating the local state matters, because setListBackValue later returns this
				// order to the list as closed.
				foodOrder.setState(WAI_ORDER_STATE_TRADE_CLOSED);
				updateView();
			} else if (!StringUtil.isNull(result) && "error".equals(result)) {
				ToastUtil.showToast(context, "取消订单失败", Toast.LENGTH_SHORT);
			} else {
				ToastUtil.showToast(context, getResources().getString(R.string.network_time_out), Toast.LENGTH_SHORT);
			}
		}
	};
	
	/**
	 * Choosing the negative button leaves the order unchanged and starts no work.
	 */
	@Override
	public void onNegativeButtonClicked(int requestCode) {
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Only the cancel-confirmation dialog's code triggers the cancel; any other request code
		// is ignored.
		if (requestCode == 42) {
			startCancleOrderThread();
		}
	}
}
