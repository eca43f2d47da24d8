/*
 * Shows the details of one member's goods order. onCreate reads an order id from the "bundle"
 * extra and, if the user is logged in, a background Runnable fetches the order through
 * MemberOrderService. That Runnable posts a result string ("success", "error" or "time_out") to a
 * Handler, which fills the views or switches the LoadStateView to its no-result or error state. A
 * cancel button, visible only while the order waits for confirmation, opens a confirm dialog; a
 * positive click starts a second Runnable whose success marks the order closed. The fetched order
 * lives in the menDianOrder field, shared by the worker threads and the UI. On back navigation the
 * order is handed back to the caller together with the list position it came from.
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

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.MenDianOrderitem;
import cn.welsavik.pojo.MenDianOrders;
import cn.welsavik.pojo.MenDianShop;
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
 * 订单商品详情
 */
public class MemberOrderGoodsInfoActivity extends BaseActivity implements
		DialogListener.ISimpleDialogListener {

	private LinearLayout title_left_ll;
	private Button title_left_btn;
	private TextView title_tv;
	private Context context;

	/**
	 * Result code given to setResult in setListBackValue, so the caller can recognise that the
	 * returned bundle carries an updated order.
	 */
	private static final int REQUEST_CODE_ORDER_GOODS = 1;
	/**
	 * These strings are compared with getOrderState() in initView. A state matching none of them
	 * leaves the state views as the layout set them and keeps the cancel button hidden.
	 */
	private static final String ORDER_STATUS_WAIT_OPERATE = "wait_operate";	// 待操作
	private static final String ORDER_STATUS_CONFIRM_ORDER = "confirm";			// 确认订单
	private static final String ORDER_STATUS_PRODUCT_SENDING = "product_sending"; // 配送中
	private static final String ORDER_STATUS_SUCCESS = "success";				// 交易完成
	private static final String ORDER_STATUS_CLOSE = "close";			// 交易关闭
	
	private MemberOrderService memberOrderService;
	/**
	 * Read from the extra in onCreate; -1 means it was absent, and then no query is started.
	 */
	private int orderId;

	/**
	 * Written by queryOrderInfoThread on a worker thread and read on the main thread only after
	 * the handler's message arrives. The cancel thread reads its id, and setListBackValue returns
	 * it to the caller.
	 */
	private MenDianOrders menDianOrder;

	private TextView order_shop_dingdanbianhao;		// 订单编号
	private TextView orderStateTv;					// 订单状态
	private ImageView orderStateIv;
	private TextView shopinfoTv;
	private RelativeLayout shopinfoRl;
	private LinearLayout goodsLl;
	private TextView totalPriceTv;					// 总共
	private TextView nameTv;						// 收货人姓名
	private TextView phoneTv;						// 收货人电话
	private TextView addressTv;						// 收货人地址
	private Button cancleOrderBtn;

	private LoadStateView loadStateView;			// 加载视图

	// ------------------------------------------------------------------- 监听 ----
	private View.OnClickListener title_left_ll_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The result must be set before leaving, or the caller's list would not receive the
			// possibly changed order.
			setListBackValue();
			MemberOrderGoodsInfoActivity.this.onBackPressed();
		}
	};

	// 确定取消订单
	private View.OnClickListener orderCancleBtn_click_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			setTheme(R.style.DefaultLightTheme);
			SimpleDialogFragment.SimpleDialogBuilder builder =
					SimpleDialogFragment.createBuilder(context, getSupportFragmentManager())
					.setTitle("提示:")
					.setMessage("是否取消订单?")
					.setPositiveButtonText("确定")
					.setNegativeButtonText("取消")
					.setRequestCode(42)
					;
			builder.setTag("custom-tag").show();
		}
	};

	private View.OnClickListener shopInfo_click_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	// 重新加载
	private View.OnClickListener reload_tv_click_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startQueryThread();
		}
	};

	// ---------------------------------------------------------------- Handler ----
	// 取消订单
	private Handler cancleGoodsOrderHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The result comes from cancleGoodsOrderThread: "success" when the service returned
			// TRUE, "error" when it returned false, and no known value when it returned null,
			// which falls through to the timeout toast.
			String rs = msg.getData().getString("result");
			loadStateView.stopLoad();
			if (!StringUtil.isNull(rs) && "success".equals(rs)) {
				ToastUtil.showToast(context, "订单已取消", 0);
				// Updating the local copy to closed means the order handed back by
				// setListBackValue carries the new state, so the caller's list can refresh that
				// row.
				menDianOrder.setOrderState(ORDER_STATUS_CLOSE);
				updateView();
			} else if (!StringUtil.isNull(rs) && "error".equals(rs)) {
				ToastUtil.showToast(context, "订单取消失败", 0);
			} else {
				ToastUtil.showToast(context, getResources().getString(R.string.network_time_out), 0);
			}
		}
	};

	private Handler queryOrderInfoHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String rs = msg.getData().getString("result");
			if (!StringUtil.isNull(rs) && "success".equals(rs)) {
				loadStateView.stopLoad();
				// initView runs only on this branch, where menDianOrder is known to be non-null
				// with an id.
				initView();
			} else if (!StringUtil.isNull(rs) && "error".equals(rs)) {
				loadStateView.showNoResult();
			} else {
				loadStateView.showError();
				// The error view's click re-runs startQueryThread through
				// reload_tv_click_listener, which checks the network again before retrying.
				loadStateView.setOnLoadErrorRlOnClick(reload_tv_click_listener);
			}
		}
	};

	// ------------------------------------------------------------------------------------------ 按键 ----
	/** 按下Android手机返回键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key: the result is set before finish(), and super still receives the event
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setListBackValue();
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 当Activity即将被销毁时，释放资源 */
	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);
		// Image URLs cached by this screen are listed under its class name. Each memory cache
		// entry is keyed as class name plus "-" plus the URL, so the same key is rebuilt here to
		// evict each one.
		List<String> list = CommonConstant.cacheImgUrlList.get(MemberOrderGoodsInfoActivity.class.getName());
		if(list != null && list.size() > 0) {
			for(int i = 0; i < list.size(); i++) {
				String url = MemberOrderGoodsInfoActivity.class.getName() + "-" + list.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		System.gc();
		super.onDestroy();
	}

	// ------------------------------------------------------------------------------ onCreate ----
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_order_goods_info);
		ExitUtil.getInstance().addActivity(this);
		context = this;
		// 注册组件
		registerView();
		// 绑定监听
		bindListener();
		// 初始化title
		initTitle();
		// 初始化数据组件
		Bundle bundle = getIntent().getBundleExtra("bundle");
		// No query starts when the bundle is missing, the id is -1, or the user is not logged in;
		// in that case the load view is left untouched.
		if (bundle != null) {
			orderId = bundle.getInt("orderId", -1);
			if (orderId != -1) {
				if (ActivityUtil.isLogin(context)) {
					// 获取信息
					startQueryThread();
				}
			}
		}
	}

	// ------------------------------------------------------------------------ 功能函数 ----
	// 发送查询订单详情请求
	private void startQueryThread() {
		// Without a network connection, no thread is started; the no-network view is shown with a
		// refresh action that calls this method again.
		if (ActivityUtil.checkNetWork(context)) {
			// 显示加载动画
			loadStateView.startLoad();
			Thread thread = new Thread(new queryOrderInfoThread());
			thread.start();
		} else {
			loadStateView.showNoIntent();
			loadStateView.setOnNoIntentRefresh(reload_tv_click_listener);
		}
	}

	/**
	 * 设置回显值
	 */
	private void setListBackValue() {
		Bundle extras = getIntent().getBundleExtra("bundle");
		// A result is set only when the caller passed a position and the order has been loaded
		// with an id; otherwise the caller receives the default result with no data.
		int position = extras != null ? extras.getInt("position", -1) : -1;
		if (position != -1 && menDianOrder != null && menDianOrder.getId() != null) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("menDianOrders", menDianOrder);
			bundle.putInt("position", position);
			intent.putExtra("bundle", bundle);
			setResult(REQUEST_CODE_ORDER_GOODS, intent);
		}
	}

	// 发送取消订单请求
	private void startCancleOrderThread() {
		// Unlike the query, a cancel attempt without a network connection only shows a toast and
		// leaves the current views in place.
		if (ActivityUtil.checkNetWork(context)) {
			loadStateView.startLoad();
			Thread thread = new Thread(new cancleGoodsOrderThread());
			thread.start();
		} else {
			ToastUtil.showToast(context, getResources().getString(R.string.network_failure), 0);
		}
	}

	// 注册组件
	private void registerView() {
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_left_btn = (Button) findViewById(R.id.title_left);
		title_tv = (TextView) findViewById(R.id.title_tv);

		order_shop_dingdanbianhao = (TextView) findViewById(R.id.order_shop_dingdanbianhao);
		orderStateTv = (TextView) findViewById(R.id.order_state_tv);
		orderStateIv = (ImageView) findViewById(R.id.order_state_iv);
		shopinfoTv = (TextView) findViewById(R.id.order_shop_name_tv);
		shopinfoRl = (RelativeLayout) findViewById(R.id.order_shop_rl);
		goodsLl = (LinearLayout) findViewById(R.id.order_goods_ll);
		totalPriceTv = (TextView) findViewById(R.id.order_total_price_tv);
		nameTv = (TextView) findViewById(R.id.order_member_name_tv);
		phoneTv = (TextView) findViewById(R.id.order_member_phone_tv);
		addressTv = (TextView) findViewById(R.id.order_member_address_tv);
		cancleOrderBtn = (Button) findViewById(R.id.activity_member_order_goods_cancle);
		loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
	}

	// 绑定监听
	private void bindListener() {
		title_left_ll.setOnClickListener(title_left_ll_listener);
		cancleOrderBtn.setOnClickListener(orderCancleBtn_click_listener);
	}

	// 初始化title
	private void initTitle() {
		title_left_btn.setBackgroundResource(R.drawable.title_back);
		title_tv.setText("商品订单详情");
	}

	/**
	 * 显示数据
	 */
	private void initView() {
		// 订单编号
		order_shop_dingdanbianhao.setText(menDianOrder.getOrderCode());
		// 订单状态
		boolean isShowCancleBtn = false;
		String state = menDianOrder.getOrderState();
		if(state.equals(ORDER_STATUS_WAIT_OPERATE)) {
			orderStateTv.setText("等待确认");
			orderStateTv.setVisibility(View.VISIBLE);
			orderStateTv.setTextColor(getResources().getColor(R.color.order_state_wait_confirm));
			orderStateIv.setBackgroundResource(R.drawable.order_state_wait_confirm);
			// Only the waiting-for-confirmation state allows cancelling; every other state hides
			// the button below.
			isShowCancleBtn = true;
		} else if(state.equals(ORDER_STATUS_CONFIRM_ORDER)) {
			orderStateTv.setText("正在配货");
			orderStateTv.setTextColor(getResources().getColor(R.color.order_state_success));
			orderStateTv.setVisibility(View.VISIBLE);
			orderStateIv.setBackgroundResource(R.drawable.order_state_success);
		} else if(state.equals(ORDER_STATUS_PRODUCT_SENDING)) {
			orderStateTv.setText("配送中");
			orderStateTv.setVisibility(View.VISIBLE);
			orderStateTv.setTextColor(getResources().getColor(R.color.order_state_success));
			orderStateIv.setBackgroundResource(R.drawable.order_state_success);
		} else if(state.equals(ORDER_STATUS_SUCCESS)) {
			orderStateTv.setText("已送达");
			orderStateTv.setVisibility(View.VISIBLE);
			orderStateTv.setTextColor(getResources().getColor(R.color.order_state_finish));
			orderStateIv.setBackgroundResource(R.drawable.order_state_finish);
		} else if(state.equals(ORDER_STATUS_CLOSE)) {
			orderStateTv.setText("交易失败");
			orderStateTv.setVisibility(View.VISIBLE);
			orderStateTv.setTextColor(getResources().getColor(R.color.order_state_cancle));
			orderStateIv.setBackgroundResource(R.drawable.order_state_cancle);
		}
		// 设置取消订单按钮
		if(isShowCancleBtn) {
			cancleOrderBtn.setVisibility(View.VISIBLE);
		} else {
			cancleOrderBtn.setVisibility(View.GONE);
		}
		
		// 商店信息
		MenDianShop shop = menDianOrder.getShop();
		if (shop != null) {
			if (StringUtil.isNull(shop.getAddress())) {
				shopinfoTv.setText(shop.getShopName());
			} else {
				shopinfoTv.setText(shop.getShopName());
			}
		}
		// 商品信息
		List<MenDianOrderitem> list = menDianOrder.getOrderitemList();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				MenDianOrderitem orderitem = list.get(i);
				// Each order item gets its own inflated row, which is added to goodsLl after any
				// rows already there.
				View view = LayoutInflater.from(context).inflate(R.layout.adapter_order_goods_item, null);
				TextView goodsName = (TextView) view.findViewById(R.id.goods_name);
				TextView price = (TextView) view.findViewById(R.id.goods_price);
				TextView num = (TextView) view.findViewById(R.id.goods_num);
				goodsName.setText(orderitem.getProdName());
				
				// Items whose buy type is "give" show a gift label instead of a price.
				if(!StringUtil.isNull(orderitem.getProductBuyType()) && 
						"give".equals(orderitem.getProductBuyType())) {
					price.setText("赠品");
				} else {
					// The line total is the unit sell price times the quantity, for example 12.5 ×
					// 3 = 37.5, formatted by StringUtil.formatPrice.
					price.setText(StringUtil.formatPrice(orderitem.getProdSellPrice() * orderitem.getItemNum()));
				}
				
				num.setText("×" + orderitem.getItemNum());
				// The last row hides its bottom divider so the list does not end with a separator
				// line.
				if (i == list.size() - 1) {
					view.findViewById(R.id.goods_bottom_view).setVisibility(View.GONE);
				} else {
					view.findViewById(R.id.goods_bottom_view).setVisibility(View.VISIBLE);
				}
				goodsLl.addView(view);
			}
		}
		// 总共
		DecimalFormat  format= new DecimalFormat("0.00");
		String f = format.format(menDianOrder.getOrderPrice());
		totalPriceTv.setText(f);
		// 收货信息
		nameTv.setText(menDianOrder.getTranRealname());
		phoneTv.setText(menDianOrder.getTranPhone());
		addressTv.setText(menDianOrder.getTranAddr());
	}

	/**
	 * Called after a successful cancel. It changes only the state views and the cancel button
	 * instead of re-running initView, which would append the item rows a second time.
	 */
	private void updateView() {
		orderStateTv.setText("已取消");
		orderStateTv.setVisibility(View.VISIBLE);
		orderStateTv.setTextColor(getResources().getColor(R.color.order_state_cancle));
		orderStateIv.setBackgroundResource(R.drawable.order_state_cancle);
		cancleOrderBtn.setVisibility(View.GONE);
	}

	/**
	 * Reformats a "yyyy-MM-dd HH:mm:ss" string to minute precision by dropping the seconds. If
	 * parsing fails, the stack trace is printed and an empty string is returned.
	 */
	private String paraseTime(String time) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date_tmp = null;
		String to_date = "";
		try {
			date_tmp = dateFormat.parse(time);
			SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			to_date = dateFormat2.format(date_tmp.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return to_date;
	}

	// -------------------------------------------------------------------------------------- 继承函数 ----
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Only request code 42, set by the cancel dialog, triggers an action here.
		switch(requestCode) {
		case 42:
			startCancleOrderThread();
			break;
		}
	}

	/**
	 * Declining the dialog needs no action; the order stays as it is.
	 */
	@Override
	public void onNegativeButtonClicked(int requestCode) {

	}
	// --------------------------------------------------------------------------------------- 线程组 ----

	/**
	 * 数据请求线程
	 */
	private class queryOrderInfoThread implements Runnable {

		@Override
		public void run() {
			// The service is created lazily by whichever worker thread runs first, and later
			// requests reuse it.
			if (memberOrderService == null) {
				memberOrderService = new MemberOrderServiceImpl();
			}
			// 获取订单信息
			menDianOrder = memberOrderService.queryMenDianOrderDetail(context, orderId);
			Message msg = new Message();
			Bundle bundle = new Bundle();
			// The three outcomes are: an order with an id means found; an order without an id
			// means the server answered with no content; null means the request failed and is
			// reported as "time_out".
			if (menDianOrder != null && menDianOrder.getId() != null) {
				bundle.putString("result", "success");
			} else if (menDianOrder != null && menDianOrder.getId() == null) {
				// 服务端返回了数据，但是无内容
				bundle.putString("result", "error");
			} else {
				bundle.putString("result", "time_out");
			}
			msg.setData(bundle);
			queryOrderInfoHandle.sendMessage(msg);
		}
	}

	// 取消订单
	private class cancleGoodsOrderThread implements Runnable {

		@Override
		public void run() {
			if(memberOrderService == null) {
				memberOrderService = new MemberOrderServiceImpl();
			}
			// This reads the id of the order loaded earlier; the cancel button only becomes
			// visible after initView has displayed a loaded order.
			Boolean flag = memberOrderService.cancleGoodsOrder(context, menDianOrder.getId());
			Message msg = new Message();
			Bundle bundle = new Bundle();
			// A null flag means no answer was received and is reported as "time_out"; TRUE maps to
			// "success", and anything else maps to "error".
			if(flag != null) {
				if(flag == Boolean.TRUE) {
					bundle.putString("result", "success");
				} else {
					bundle.putString("result", "error");
				}
			} else {
				bundle.putString("result", "time_out");
			}
			msg.setData(bundle);
			cancleGoodsOrderHandle.sendMessage(msg);
		}
	}
}
