/*
 * Shows the details of one table reservation order and lets the user cancel it while it is still
 * awaiting confirmation. onCreate reads the order code from the launch bundle and starts a worker
 * thread that fetches the order through MemberOrderService. The result goes back as a "result"
 * string in a Message to a Handler on the main thread, which either fills the screen through
 * initView or switches LoadStateView to an empty, error or no-network state. Cancelling runs the
 * same way: a confirm dialog, then a worker thread, then a handler that marks the order closed. On
 * back navigation the current roomOrder is returned to the calling list.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.CanYinShop;
import cn.welsavik.pojo.RoomOrder;
import cn.welsavik.pojo.RoomOrderItem;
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
import java.util.Locale;

public class MemberOrderSeatInfoActivity extends BaseActivity implements DialogListener.ISimpleDialogListener {
	/**
	 * Passed to setResult as the result code when the order is handed back to the list screen.
	 */
	private static final int ORDER_SEAT_REQUEST_CODE = 1;
	// 座位预订状态：
	// 待确认-wait_confirm
	private static final String SEAT_ORDER_STATE_WAIT_CONFIRM = "wait_confirm";
	//已确认-wait_send
	private static final String SEAT_ORDER_STATE_WAIT_SEND = "wait_send";
	//已取消-trade_closed
	private static final String SEAT_ORDER_STATE_TRADE_CLOSED = "trade_closed";
	//已就餐-trade_sending
	private static final String SEAT_ORDER_STATE_TRADE_SENDING = "trade_sending";
	//用餐完成-trade_finished
	private static final String SEAT_ORDER_STATE_TRADE_FINISHED = "trade_finished";
	//已付款,等待就餐
	private static final String SEAT_ORDER_STATE_PAY = "payment";
	private RelativeLayout shopInfoRl;
	private RelativeLayout foodListAllRl;
	private Context context;
	private TextView title_tv;
	private LinearLayout title_left_ll;
	private Button title_left_btn;
	private Button orderCancleBtn;
	private ImageView seatStateIv;
	private TextView seatStateTv;
	private TextView shopNameTv;
	private TextView totalPriceTv;
	private TextView seatTimeTv;
	private TextView seatNumAddressTv;
	private TextView seatNameTv;
	private TextView seatPhoneTv;
	private TextView order_seat_shop_info_adress_tv,
			order_seat_location_tv, order_seat_shop_info_dingdanbianhao;
	private LinearLayout foodListLl;
	private LoadStateView loadStateView;
	private MemberOrderService memberOrderService;
	/**
	 * Order key taken from the launch bundle and used only by the query thread.
	 */
	private String orderCode;
	/**
	 * Written by the query thread and read on the main thread by the handlers, initView and
	 * setListBackValue, and by the cancel thread. It is null until a query returns an order.
	 */
	private RoomOrder roomOrder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_order_seat_info);
		ExitUtil.getInstance().addActivity(this);
		this.context = this;
		// registerView must run before bindListener and initTitle, because both of those use the
		// views it looks up.
		registerView();
		bindListener();
		initTitle();
		Intent intent= this.getIntent();
		// The query starts only when the "bundle" extra exists, holds an "orderCode" and the user
		// is logged in. Otherwise nothing is loaded.
		Bundle bundle = intent.getBundleExtra("bundle");
		if(bundle!=null){
			this.orderCode = bundle.getString("orderCode");
			if (orderCode != null) {
				if(ActivityUtil.isLogin(context)){
				startQueryThread();
				}
				
			}
		}

		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is set before finish() so the calling list receives the possibly cancelled
		// order. The event still goes on to super afterwards.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			this.setListBackValue();
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Pairs with addActivity in onCreate, so the exit registry no longer holds this activity.
		ExitUtil.getInstance().deleteActivity(this);
		System.gc();
		super.onDestroy();
	}

	private void startQueryThread() {
		// With a network, the load indicator shows while the worker thread runs. Without one, the
		// no-network view is shown, and its refresh callback calls this method again.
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
	 * 把订单返回给list界面
	 */
	private void setListBackValue(){
		Bundle bundle2= getIntent().getBundleExtra("bundle");
		// A missing bundle or missing "position" both give -1, which means no result is returned.
		int position = bundle2 != null ? bundle2.getInt("position",-1) : -1;
		if(position!=-1){
			// The order is returned only if a query succeeded, that is, if roomOrder exists and
			// has an order code.
			if(roomOrder!=null&&roomOrder.getOrderCode()!=null){
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("roomOrder", roomOrder);
				bundle.putInt("position", position);
				intent.putExtra("bundle", bundle);
				this.setResult(ORDER_SEAT_REQUEST_CODE, intent);
			}
		}
	}
	
	/**
	 * 开启线程取消订单
	 */
	private void startCancleOrderThread() {
		// Unlike the query, a missing network only shows a toast and leaves the current screen as
		// it is.
		if (ActivityUtil.checkNetWork(context)) {
			loadStateView.startLoad();
			Thread thread = new Thread(new cancleSeatOrderThread());
			thread.start();
		} else {
			ToastUtil.showToast(context,
					this.getResources().getString(R.string.network_failure),
					Toast.LENGTH_SHORT);
		}
	}

	// 开启线程查询订单详情
	private class queryOrderInfoThread implements Runnable {

		@Override
		public void run() {
			// The service is created lazily on the first worker thread that needs it and then
			// reused by later queries and cancellations.
			if (memberOrderService == null) {
				memberOrderService = new MemberOrderServiceImpl();
			}
			// This call blocks the worker thread, and its return value replaces roomOrder
			// directly.
			roomOrder = memberOrderService.queryCanYinRoomOrderDetail(context,
					orderCode);
			Message message = new Message();
			Bundle bundle = new Bundle();
			// There are three outcomes. An order with a code maps to "success". An order without a
			// code maps to "error", which the handler shows as no result. A null order maps to
			// "time_out", which the handler shows as an error with a retry option.
			if (roomOrder != null&&roomOrder.getOrderCode()!=null) {
				bundle.putString("result", "success");
			} else if(roomOrder != null&&roomOrder.getOrderCode()==null){
				bundle.putString("result", "error");
			}else{
				bundle.putString("result", "time_out");
			}
			message.setData(bundle);
			// The UI is not touched here. The message carries the outcome to queryOrderInfoHandle,
			// which handles it on the main thread.
			queryOrderInfoHandle.sendMessage(message);

		}

	}

	// 开启线程取消订座
	private class cancleSeatOrderThread implements Runnable {

		@Override
		public void run() {
			if (memberOrderService == null) {
				memberOrderService = new MemberOrderServiceImpl();
			}
			// This uses the code of the loaded order, so roomOrder must already be set by a
			// successful query.
			Boolean flag = memberOrderService.cancleSeatOrder(context,roomOrder.getOrderCode());
			Message message = new Message();
			Bundle bundle = new Bundle();
			// A null Boolean from the service maps to "time_out". Otherwise true maps to "success"
			// and false maps to "error".
			if (flag != null) {
				if (flag == Boolean.TRUE) {
					bundle.putString("result", "success");
				} else {
					bundle.putString("result", "error");
				}
			} else {
				bundle.putString("result", "time_out");
			}
			message.setData(bundle);
			cancleSeatOrderHandle.sendMessage(message);

		}

	}

	private void registerView() {
		title_left_ll = (LinearLayout) this.findViewById(R.id.title_left_ll);
		title_left_btn = (Button) this.findViewById(R.id.title_left);
		title_tv = (TextView) this.findViewById(R.id.title_tv);
		seatStateTv = (TextView) this.findViewById(R.id.order_seat_state_tv);
		seatStateIv = (ImageView) this.findViewById(R.id.order_seat_state_iv);
		shopInfoRl = (RelativeLayout) this.findViewById(R.id.order_seat_shop_rl);
		foodListLl = (LinearLayout) this
				.findViewById(R.id.order_seat_food_list_rl);
		foodListAllRl = (RelativeLayout) this.findViewById(R.id.order_seat_info_food_rl);
		totalPriceTv = (TextView) this
				.findViewById(R.id.order_seat_shop_info_food_price_tv);
		shopNameTv = (TextView) this
				.findViewById(R.id.order_seat_shop_info_name_tv);
		seatTimeTv = (TextView) this
				.findViewById(R.id.order_seat_time_tv);
		seatNumAddressTv = (TextView) this
				.findViewById(R.id.order_seat_num_addr_tv);
		seatNameTv = (TextView) this
				.findViewById(R.id.order_seat_user_name_tv);
		seatPhoneTv = (TextView) this
				.findViewById(R.id.order_seat_user_phone_tv);
		orderCancleBtn =(Button) this.findViewById(R.id.activity_member_order_seat_cancle);
		loadStateView = (LoadStateView) this.findViewById(R.id.loadStateView);
		order_seat_shop_info_adress_tv = (TextView) this.findViewById(R.id.order_seat_shop_info_adress_tv);
		order_seat_location_tv = (TextView) this.findViewById(R.id.order_seat_location_tv);
		order_seat_shop_info_dingdanbianhao = (TextView) this.findViewById(R.id.order_seat_shop_info_dingdanbianhao);

	}

	private void bindListener() {
		title_left_ll.setOnClickListener(title_left_ll_listener);
		orderCancleBtn.setOnClickListener(orderCancleBtn_click_listener);
	}

	private void initTitle() {
		title_left_btn.setBackgroundResource(R.drawable.title_back);
		title_tv.setText("我的订座详情");

	}

	private void initView() {
		// Only the wait_confirm state sets this flag, so the cancel button is visible only for
		// orders that are still awaiting confirmation.
		boolean isShowCancleBtn = false;
		order_seat_shop_info_dingdanbianhao.setText(roomOrder.getOrderCode());
		// wait_send and trade_sending show the same label and color. A state matching none of the
		// constants leaves the state icon and text as they were laid out.
		String state = roomOrder.getState();
		if (SEAT_ORDER_STATE_WAIT_CONFIRM.equals(state)) {
			seatStateIv
					.setBackgroundResource(R.drawable.order_state_wait_confirm);
			seatStateTv.setText("等待确认");
			seatStateTv
					.setTextColor(getResources().getColor(R.color.order_state_wait_confirm));
			isShowCancleBtn = true;
		} else if (SEAT_ORDER_STATE_WAIT_SEND.equals(state)) {
			seatStateIv
					.setBackgroundResource(R.drawable.order_state_success);
			seatStateTv.setText("等待就餐");
			seatStateTv
					.setTextColor(getResources().getColor(R.color.order_state_success));
		} else if (SEAT_ORDER_STATE_TRADE_CLOSED.equals(state)) {
			seatStateIv
					.setBackgroundResource(R.drawable.order_state_cancle);
			seatStateTv.setText("已取消");
			seatStateTv
					.setTextColor(getResources().getColor(R.color.order_state_cancle));
		} else if (SEAT_ORDER_STATE_TRADE_SENDING.equals(state)) {
			seatStateIv
					.setBackgroundResource(R.drawable.order_state_success);
			seatStateTv.setText("等待就餐");
			seatStateTv.setTextColor(getResources()
					.getColor(R.color.order_state_success));
		} else if (SEAT_ORDER_STATE_TRADE_FINISHED.equals(state)) {
			seatStateIv
					.setBackgroundResource(R.drawable.order_state_finish);
			seatStateTv.setText("交易成功");
			seatStateTv.setTextColor(getResources()
					.getColor(R.color.order_state_finish));
		} else if (SEAT_ORDER_STATE_PAY.equals(state)) {//payment
			seatStateIv.setBackgroundResource(R.drawable.order_state_wait_confirm);
			seatStateTv.setText("支付成功,等待就餐");
			seatStateTv.setTextColor(getResources().getColor(R.color.order_state_finish));
		}
		
		if(isShowCancleBtn){
			orderCancleBtn.setVisibility(View.VISIBLE);
		}else{
			orderCancleBtn.setVisibility(View.GONE);
		}
		// The shop name is set only when both the shop and its name are present. Otherwise the
		// layout's text stays.
		CanYinShop shop = roomOrder.getShop();
		
		if (shop != null) {
			if (!StringUtil.isNull(shop.getShopName())) {
				shopNameTv.setText(shop.getShopName());
			}
		}
		String startTime = roomOrder.getStartTime();
		if (!StringUtil.isNull(startTime)) {
			// A start time such as "yyyy-MM-dd HH:mm:ss" is shown as "MM/dd   星期X   HH:mm". The
			// weekday character comes from the weeks array.
			SimpleDateFormat format1 = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss",Locale.CHINA);
			SimpleDateFormat format2 = new SimpleDateFormat(
					"MM/dd",Locale.CHINA);
			SimpleDateFormat format3 = new SimpleDateFormat(
					"HH:mm",Locale.CHINA);
			Date date;
			try {

				date = format1.parse(startTime);
				String tiemstr1 = format2.format(date.getTime());
				String tiemstr2 = format3.format(date.getTime());
				// Date.getDay() returns 0 for Sunday through 6 for Saturday, which matches the
				// order of the weeks array. For example, index 3 gives "星期三".
				int idate = date.getDay();
				String[] weeks = { "日", "一", "二", "三", "四","五", "六" };
				seatTimeTv.setText(tiemstr1 + "   " + "星期" + weeks[idate]
						+ "   " + tiemstr2);
			} catch (ParseException e) {
				seatTimeTv.setText(roomOrder.getStartTime());
				e.printStackTrace();
			}
		} else {
			seatTimeTv.setText("");
		}
		seatNameTv.setText(roomOrder.getCreateUser());
		seatPhoneTv.setText(roomOrder.getTelPhone());
		StringBuffer stringbuffer = new StringBuffer();
		// The party size is shown only when it is positive. For example, 4 guests and room name
		// "A" give "4人     A". A size of 0 with no room name gives an empty text.
		if(roomOrder.getPartInNum()>0){
			stringbuffer.append(roomOrder.getPartInNum() + "人     ");
		}
		if(!StringUtil.isNull(roomOrder.getRoomName())){
			stringbuffer.append(roomOrder.getRoomName());
		}
		seatNumAddressTv.setText(stringbuffer);
		List<RoomOrderItem> foodList = roomOrder.getRoomOrderItem();
		// The food section is hidden when there are no items. Otherwise one inflated row is added
		// to foodListLl for each item.
		if (foodList != null && foodList.size() > 0) {
			foodListAllRl.setVisibility(View.VISIBLE);
			double totle = 0;
			DecimalFormat df = new DecimalFormat("0.00");
			for (int i = 0; i < foodList.size(); i++) {
				RoomOrderItem roomOrderItem = foodList.get(i);
				View itemView = LayoutInflater.from(context).inflate(
						R.layout.adapter_order_goods_item, null);
				TextView foodNameTv = (TextView) itemView
						.findViewById(R.id.goods_name);
				TextView foodPriceTv = (TextView) itemView
						.findViewById(R.id.goods_price);
				TextView foodNuMTv = (TextView) itemView
						.findViewById(R.id.goods_num);
				View bottomView = (View) itemView
						.findViewById(R.id.goods_bottom_view);
				foodNameTv.setText(roomOrderItem.getProductName());
				
				
				// The quantity is prefixed with "×", so a quantity of 2 shows as "×2".
				String num="×"+ roomOrderItem.getNumber();
				SpannableString span = new SpannableString(
						num);
				span.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0,
						num.length(), 33);
				foodNuMTv.setText(span);
				// Items whose buy type is "give" show the gift label instead of a price.
				if(!StringUtil.isNull(roomOrderItem.getProductBuyType())&&"give".equals(roomOrderItem.getProductBuyType())){
					foodPriceTv.setText("赠品");
				}else{
					// The price is shown with two decimals, so 8 becomes "8.00".
					String price=df.format(roomOrderItem.getPrice());
					SpannableString span2= new SpannableString(price);
					span2.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0,
							price.length(), 33);
					foodPriceTv.setText(price);
				}
				// The divider is hidden only under the last row. For 3 items, rows 0 and 1 show it
				// and row 2 does not.
				if (i == foodList.size() - 1) {
					bottomView.setVisibility(View.GONE);
				} else {
					bottomView.setVisibility(View.VISIBLE);
				}
				itemView.setBackgroundColor(Color.TRANSPARENT);
				foodListLl.addView(itemView);
				// The total adds each item's getTotal(), not the displayed price. Gift rows are
				// included too. For example, item totals of 12.5 and 30 show as "42.50".
				totle = totle + roomOrderItem.getTotal();
			}
			totalPriceTv.setText(df.format(totle));
		} else {
			foodListAllRl.setVisibility(View.GONE);
		}

	}

	
	/**
	 * Turns "yyyy-MM-dd HH:mm:ss" into "yyyy-MM-dd HH:mm" by dropping the seconds. Input that
	 * cannot be parsed returns "".
	 */
	private String paraseTime(String time) {
		String datestr = "";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date1;
		try {
			date1 = format.parse(time);
			SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			datestr = format2.format(date1.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return datestr;
	}

	/**
	 * Switches the state display to cancelled and hides the cancel button without reloading the
	 * order.
	 */
	private void updateView() {
		seatStateTv.setText("已取消");
		seatStateTv.setVisibility(View.VISIBLE);
		seatStateTv.setTextColor(getResources().getColor(R.color.order_state_cancle));
		seatStateIv.setBackgroundResource(R.drawable.order_state_cancle);
		orderCancleBtn.setVisibility(View.GONE);
	}

	/******************************************* 监听事件创建 ***********************************************************/
	
	//左上角返回按钮
	private OnClickListener title_left_ll_listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Sets the result before leaving, the same as the hardware back key handling in
			// onKeyDown.
			setListBackValue();
			onBackPressed();
		}
	};

	private OnClickListener orderCancleBtn_click_listener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			setTheme(R.style.DefaultLightTheme);
			// The dialog's request code 42 must match the check in onPositiveButtonClicked, or
			// confirming the dialog does nothing.
			SimpleDialogFragment.createBuilder(
					context, getSupportFragmentManager())
					.setTitle("提示:").setMessage("是否取消订单?")
					.setPositiveButtonText("确定")
					.setNegativeButtonText("取消").setRequestCode(42)
					.setTag("custom-tag").show();
					
		}
	};
	
	private OnClickListener shopinforl_click_listener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			
		}
	};
	
	/**
	 * Used as the retry callback for both the no-network view and the load-error view. It repeats
	 * the network check and the query.
	 */
	private OnClickListener reload_tv_click_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			startQueryThread();
		}
	};
	
	/******************************************* Handle 创建 ***********************************************************/
	
	
	private Handler queryOrderInfoHandle = new Handler() {
		// Created in a field initializer while the activity is constructed, so messages are
		// handled on the main thread, where touching views is allowed.
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			// "success" renders the order, and "error" shows the empty-result view. Any other
			// value, including null, shows the error view and sets the retry listener.
			if (!StringUtil.isNull(result) && "success".equals(result)) {
				loadStateView.stopLoad();
				initView();
			} else if (!StringUtil.isNull(result) && "error".equals(result)) {
				loadStateView.showNoResult();
			} else {
				loadStateView.showError();
				loadStateView.setOnLoadErrorRlOnClick(reload_tv_click_listener);
			}

		}
	};

	private Handler cancleSeatOrderHandle = new Handler() {
		// The load indicator stops for every outcome, and each outcome shows its own toast.
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			loadStateView.stopLoad();
			if (!StringUtil.isNull(result) && "success".equals(result)) {
				ToastUtil.showToast(context, "取消订单成功", Toast.LENGTH_SHORT);
				// Changing the state locally means the order returned by setListBackValue already
				// reads as closed.
				roomOrder.setState("trade_closed");
				updateView();
			} else if (!StringUtil.isNull(result) && "error".equals(result)) {
				ToastUtil.showToast(context, "取消订单失败", Toast.LENGTH_SHORT);
			} else {
				ToastUtil.showToast(context, getResources().getString(R.string.network_time_out), Toast.LENGTH_SHORT);
			}
		}
	};

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Only the cancel-confirmation dialog uses request code 42, so only that dialog's positive
		// button starts the cancellation.
		if(requestCode==42){
			startCancleOrderThread();
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		
	}

}
