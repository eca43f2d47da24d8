/*
 * Lists a member's food delivery orders, one row per FoodOrder, showing the shop name, the order
 * code, a two-decimal total, a state label and icon chosen from the order's state string, and the
 * ordered items. Rows in the wait_send, trade_sending and payment states get an urge button. Each
 * order can be urged at most once per five minutes, based on the last urge time stored under its
 * order code in a private SharedPreferences file. An allowed press runs the service call on a new
 * thread, and addUrgeHandle receives the outcome, stores the new time, updates the order and
 * redraws the list.
 */
package cn.welsavik.control.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.FoodOrder;
import cn.welsavik.pojo.FoodOrderItem;
import cn.welsavik.service.impl.MemberOrderServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.DateUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

/**
 * 用户中心外卖订单
 */
public class MemberOrderWaimaiAdapter extends BaseAdapter {
	// 订单状态
	private static final String WAI_ORDER_STATE_PAY = "payment";
	private static final String WAI_ORDER_STATE_UNPAY = "wait_pay";// 待支付
	private static final String WAI_ORDER_STATE_WAIT_CONFIRM = "wait_confirm";
	private static final String WAI_ORDER_STATE_WAIT_SEND = "wait_send";
	private static final String WAI_ORDER_STATE_TRADE_SENDING = "trade_sending";
	private static final String WAI_ORDER_STATE_TRADE_FINISHED=  "trade_finished";
	private static final String WAI_ORDER_STATE_TRADE_CLOSED = "trade_closed";
	/** 保存催促时间的sharedPreferences名字 */
	private static final String PREFS_URGE_TIME_NAME = "orderMesTime_wai";
	
	private Context context;
	private List<FoodOrder> orderList;
	private LayoutInflater layoutInflater;
	private SharedPreferences sharedPreferences;// 保存发送催促时间的缓存
	private LoadStateView loadStateView;
	/**
	 * Loop flag read by refreshRunnable; the constructor sets it true and setRrfresh changes it.
	 */
	private boolean isRefresh; // 是否刷新外卖状态
	
	/**
	 * 刷新外卖订单状态线程
	 */
	Runnable refreshRunnable = new Runnable() {
		public void run() {
			// Each pass sleeps three seconds and then posts an empty message to handler, so the
			// rows are redrawn about every three seconds and an urge button turns blue again once
			// its five-minute wait has passed.
			while (isRefresh) {
				try {
					Thread.sleep(3 * 1000);
					handler.sendEmptyMessage(0);
				} catch (InterruptedException e) {
					// An interrupt does not end the loop; only a false isRefresh does, checked
					// after each message is sent.
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * 刷新外卖订单状态  更新ui
	 */
	Handler handler = new Handler() {
		// The Handler is built without an explicit Looper, so it runs on the looper of the thread
		// that created the adapter, not on the sleeping thread.
		public void handleMessage(android.os.Message msg) {
			notifyDataSetChanged();
		};
	};
	
	/**
	 * 构造方法
	 */
	public MemberOrderWaimaiAdapter(Context ctx, List<FoodOrder> orderList,
			LoadStateView loadStateView) {
		this.context = ctx;
		this.orderList = orderList;
		this.layoutInflater = LayoutInflater.from(ctx);
		this.loadStateView = loadStateView;
		// Keys in this store are order codes, and values are the last urge time as text written by
		// saveSharedPreferences.
		sharedPreferences = context.getSharedPreferences(PREFS_URGE_TIME_NAME,
				Context.MODE_PRIVATE);
		isRefresh = true;
	}
	
	
	/**
	 * Setting false makes refreshRunnable's loop end at its next check; setting it back to true
	 * does not restart a loop that has already returned.
	 */
	public  void setRrfresh(boolean isRefresh) {
		this.isRefresh = isRefresh;
	}
	
	
	@Override
	public int getCount() {
		// A null list is shown as empty, and getView reads orderList only for positions below this
		// count.
		return orderList != null ? orderList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return orderList != null ? orderList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 外卖 催促按钮点击事件
	 */
	private View.OnClickListener urge_btn_click_listener=new View.OnClickListener(){
		@Override
		public void onClick(View v){
			// Both tags are set by getView under view-id keys; if either is missing, the click
			// does nothing.
			FoodOrder order =(FoodOrder) v.getTag(R.id.adapter_member_shop_name);
			Integer position=(Integer) v.getTag(R.id.adapter_order_goods_list_ll);
			if(order!=null && position!=null){
				String time = sharedPreferences.getString(order.getOrderCode(), "");
				boolean flag = false;// 是否发送催促信息
				// The limit is five minutes. jiangeshijian holds the seconds still to wait and
				// starts at the full 300, which the toast shows if the stored time cannot be
				// parsed and lastDate is null.
				long limitTime = 300000;// 限制发送时间的间隔 毫秒
				long jiangeshijian=limitTime/1000;
				if (TextUtils.isEmpty(time)) {
					flag = true;
				} else {
					Date nowDate = DateUtil.getNowDate();
					Date lastDate = DateUtil.ToDateTime(time, 1);
					if (lastDate != null) {
						// Strictly more than 300000 ms must have passed; exactly five minutes
						// still counts as too soon.
						if (nowDate.getTime() - lastDate.getTime() > limitTime) {
							flag = true;
						}else{
							// Example: a last urge 100 s ago gives (300000 - 100000) / 1000 = 200
							// s left, which the toast below shows as 200 / 60 = 3 minutes after
							// integer division.
							jiangeshijian=(limitTime-(nowDate.getTime() - lastDate.getTime()))/1000;
						}
					}
				}
				if (flag) {
					startAddUrgeThread(order.getOrderCode(),position);
				} else {
					// Above 60 seconds the wait is shown in whole minutes, rounded down, so 61 to
					// 119 seconds read as 1 minute; 60 seconds or less is shown in seconds.
					if(jiangeshijian>60){
						ToastUtil.showToast(context,
								"已经催过啦，再等"+(jiangeshijian/60)+"分钟吧", Toast.LENGTH_SHORT);
					}else{
						ToastUtil.showToast(context,
								"已经催过啦，再等"+jiangeshijian+"秒吧", Toast.LENGTH_SHORT);
					}
				}
			}
		}
	};
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_member_shopping_order, null);
			viewHolder.shopNameTv = (TextView) convertView.findViewById(R.id.adapter_member_shop_name);
			viewHolder.goodsListLl = (LinearLayout) convertView.findViewById(R.id.adapter_order_goods_list_ll);
			viewHolder.dingdanbianhao=(TextView) convertView.findViewById(R.id.adapter_member_dingdanbianhao);
			viewHolder.priceTotalTv = (TextView) convertView.findViewById(R.id.member_shopping_total_price_tv);
			viewHolder.stateTv = (TextView) convertView.findViewById(R.id.adapter_order_goods_state_tv);
			viewHolder.stateIv = (ImageView) convertView.findViewById(R.id.adapter_order_goods_state_iv);
			viewHolder.urgeBtn = (TextView) convertView.findViewById(R.id.adapter_order_goods_urge_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		FoodOrder order = (FoodOrder) orderList.get(position);

		// Both texts are set only when the order has a shop; otherwise the views keep their
		// current text.
		if (order.getCanYinShop() != null) {
			viewHolder.shopNameTv.setText(order.getCanYinShop().getShopName());
			viewHolder.dingdanbianhao.setText(order.getOrderCode());
		}

		// The pattern 0.00 always prints two decimals, so a total of 12.5 becomes 12.50.
		DecimalFormat decimalFormat = new DecimalFormat("0.00");// 数字格式化
		String priceStr = decimalFormat.format(order.getTotal());
		viewHolder.priceTotalTv.setText(priceStr);// 设置总价钱

		// 订单状态
		boolean isShowUrgeBtn = false;// 是否显示催单按钮
		// getState must not be null, because the first comparison calls equals on it. A state that
		// matches no branch leaves the label and icon as they were, and the urge button is hidden
		// below.
		String orderState = order.getState();
		
		if (orderState.equals(WAI_ORDER_STATE_WAIT_CONFIRM)) {
			viewHolder.stateTv.setText("等待确认");
			viewHolder.stateIv.setVisibility(View.VISIBLE);
			viewHolder.stateIv.setBackgroundResource(R.drawable.order_state_wait_confirm);
			viewHolder.stateTv.setVisibility(View.VISIBLE);
			viewHolder.stateTv.setTextColor(context.getResources().getColor(
							R.color.order_state_wait_confirm));
			viewHolder.urgeBtn.setVisibility(View.GONE);//等待确认 不显示催单按钮
			isShowUrgeBtn = false;
		} else if (WAI_ORDER_STATE_UNPAY.equals(orderState)) {
			viewHolder.stateTv.setText("未支付");
			viewHolder.stateTv.setVisibility(View.VISIBLE);
			viewHolder.stateTv.setTextColor(context.getResources().getColor(
					R.color.order_state_cancle));
			viewHolder.stateIv.setBackgroundResource(R.drawable.order_state_unpay);
			viewHolder.stateIv.setVisibility(View.VISIBLE);
			viewHolder.urgeBtn.setVisibility(View.GONE);//未支付 不显示催单按钮
			isShowUrgeBtn = false;
		} else if (orderState.equals(WAI_ORDER_STATE_WAIT_SEND)) {
			viewHolder.stateTv.setText("正在配餐");
			viewHolder.stateIv.setVisibility(View.GONE);
			viewHolder.stateTv.setTextColor(context.getResources().getColor(
					R.color.order_state_success));
			
			viewHolder.stateIv.setBackgroundResource(R.drawable.order_state_success);
			viewHolder.stateIv.setVisibility(View.VISIBLE);
			viewHolder.urgeBtn.setVisibility(View.VISIBLE);//待发送 显示催单按钮
			isShowUrgeBtn = true;
		} else if (orderState.equals(WAI_ORDER_STATE_TRADE_CLOSED)) {
			viewHolder.stateTv.setText("交易失败");
			viewHolder.stateIv.setVisibility(View.VISIBLE);
			viewHolder.stateIv.setBackgroundResource(R.drawable.order_state_cancle);
			viewHolder.stateTv.setTextColor(context.getResources().getColor(
					R.color.order_state_cancle));
			viewHolder.urgeBtn.setVisibility(View.GONE);//交易失败 不显示催单按钮
			isShowUrgeBtn = false;
		}else if (orderState.equals(WAI_ORDER_STATE_TRADE_SENDING)) {
			viewHolder.stateTv.setText("送餐中");
			viewHolder.stateIv.setVisibility(View.GONE);
			viewHolder.stateTv.setTextColor(context.getResources().getColor(
					R.color.order_state_success));
			viewHolder.urgeBtn.setVisibility(View.VISIBLE);//送餐中 显示催单按钮
			isShowUrgeBtn = true;
		} else if (orderState.equals(WAI_ORDER_STATE_TRADE_FINISHED)) {
			viewHolder.stateTv.setText("已收到外卖");
			viewHolder.stateIv.setVisibility(View.VISIBLE);
			viewHolder.stateIv.setBackgroundResource(R.drawable.order_state_finish);
			viewHolder.stateTv.setTextColor(context.getResources().getColor(
					R.color.order_state_finish));
			viewHolder.urgeBtn.setVisibility(View.GONE);//已完成 不显示催单按钮
			isShowUrgeBtn = false;
		}else if(WAI_ORDER_STATE_PAY.equals(orderState)){
			viewHolder.stateTv.setText("正在配餐");
			viewHolder.stateTv.setVisibility(View.VISIBLE);
			viewHolder.stateTv.setTextColor(context.getResources().getColor(R.color.order_state_success));
			viewHolder.stateIv.setBackgroundResource(R.drawable.order_state_success);
			isShowUrgeBtn = true;
		}

		if (isShowUrgeBtn) {// 显示催单按钮
			viewHolder.urgeBtn.setVisibility(View.VISIBLE);
			// The order and its position are stored under two view ids that serve only as tag
			// keys, and urge_btn_click_listener reads them back. The plain tag carries the order
			// code.
			viewHolder.urgeBtn.setTag(R.id.adapter_member_shop_name, order);
			viewHolder.urgeBtn.setTag(R.id.adapter_order_goods_list_ll, position);
			viewHolder.urgeBtn.setTag(order.getOrderCode());
			viewHolder.urgeBtn.setOnClickListener(urge_btn_click_listener);

			// This repeats the click listener's five-minute test only to color the button: a blue
			// selector when an urge is allowed, flat gray while the last urge is under five
			// minutes old or cannot be parsed.
			String time = sharedPreferences.getString(order.getOrderCode(), "");
			boolean flag = false;// 是否发送催促信息
			long limitTime = 300000;// 限制发送时间的间隔 毫秒
			if (TextUtils.isEmpty(time)) {
				flag = true;
			} else {
				Date nowDate = DateUtil.getNowDate();
				Date lastDate = DateUtil.ToDateTime(time, 1);
				if (lastDate != null) {
					if (nowDate.getTime() - lastDate.getTime() > limitTime) {
						flag = true;
					}
				}
			}
			if (flag) {
				viewHolder.urgeBtn
						.setBackgroundResource(R.drawable.btn_blue_selector);
			} else {
				viewHolder.urgeBtn.setBackgroundColor(context.getResources()
						.getColor(R.color.btn_urge_gray_bg));
			}
		} else {
			viewHolder.urgeBtn.setVisibility(View.GONE);
		}

		// 订单详细
		Object tag = viewHolder.goodsListLl.getTag();
		List<FoodOrderItem> itemList = order.getFoodOrderItem();
		// The item container's tag remembers which order code its rows were built for, so a
		// recycled row showing the same order skips the rebuild. Only a new or different order
		// clears and re-inflates the item rows.
		if (tag == null || !String.valueOf(tag).equals(order.getOrderCode())) {
			if (viewHolder.goodsListLl.getChildCount() > 0) {
				viewHolder.goodsListLl.removeAllViews();
			}
			if (itemList != null && itemList.size() > 0) {
				for (int i = 0; i < itemList.size(); i++) {
					FoodOrderItem item = itemList.get(i);
					View itemView = layoutInflater.inflate(R.layout.adapter_order_goods_item, null);

					TextView nameTv = (TextView) itemView.findViewById(R.id.goods_name);
					TextView priceTv = (TextView) itemView.findViewById(R.id.goods_price);
					TextView numTv = (TextView) itemView.findViewById(R.id.goods_num);
					nameTv.setText(item.getProuductName());
					numTv.setText("×" + item.getItemNumber());

					// The line amount is unit price times quantity, so 3.5 × 2 formats as 7.00.
					String itemPriceStr = decimalFormat.format(item.getItemPrice()*item.getItemNumber());
					priceTv.setText(itemPriceStr);

					// The last item hides its bottom separator view.
					if (i == itemList.size() - 1) {
						itemView.findViewById(R.id.goods_bottom_view).setVisibility(View.GONE);
					} else {
						itemView.findViewById(R.id.goods_bottom_view).setVisibility(View.VISIBLE);
					}

					itemView.setBackgroundColor(Color.WHITE);
					viewHolder.goodsListLl.addView(itemView);
				}
			}
			// The tag is set even when the order has no items, so an empty list is not rebuilt for
			// the same order.
			viewHolder.goodsListLl.setTag(order.getOrderCode());
		}

		return convertView;
	}

	class ViewHolder {
		TextView shopNameTv;
		LinearLayout goodsListLl;
		TextView dingdanbianhao;
		TextView priceTotalTv;
		TextView stateTv;
		ImageView stateIv;
		TextView urgeBtn;// 催单按钮
	}
	
	/**
	 * A value that StringUtil.isNull rejects is stored as an empty string, which both urge checks
	 * treat as never urged. commit writes synchronously before returning.
	 */
	private void saveSharedPreferences(String orderCode, String value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(orderCode, StringUtil.isNull(value) ? "" : value);
		editor.commit();// 提交修改
	}
	
	/**
	 * Runs on a worker thread: it calls the service for one order code and passes the outcome in a
	 * Bundle to addUrgeHandle, which processes it on its own thread.
	 */
	private class addUrgeThread implements Runnable{
		private String orderCode;
		private Integer position;
		public addUrgeThread(String orderCode,Integer position){
			this.orderCode=orderCode;
			this.position=position;
		}
		@Override
		public void run() {
			MemberOrderServiceImpl memberOrderService=new MemberOrderServiceImpl();
			String result=memberOrderService.addUrgeMesCanyin(context, orderCode);
			Message message=new Message();
			Bundle bundle=new Bundle();
			// The service result must be non-null. Exactly "success" becomes success, carrying the
			// order code and position; "false" becomes error; any other string becomes time_out.
			if (result.equals("success")) {
				bundle.putString("result", "success");
				bundle.putString("orderCode", orderCode);
				bundle.putInt("position", position);
			}else if(result.equals("false")){
				bundle.putString("result", "error");
			}else {
				bundle.putString("result", "time_out");
			}
			message.setData(bundle);
			addUrgeHandle.sendMessage(message);
		}
	}
	
	/**
	 * 开启add催单线程
	 */
	private void startAddUrgeThread(String orderCode,Integer position){
		// With no network the loading view is never started and only the toast appears; otherwise
		// startLoad is matched by stopLoad in addUrgeHandle for every outcome.
		if (ActivityUtil.checkNetWork(context)) {
			loadStateView.startLoad();
			Thread thread = new Thread(
					new addUrgeThread(orderCode,position));
			thread.start();
		} else {
			ToastUtil.showToast(context,
					context.getResources().getString(R.string.network_failure),
					Toast.LENGTH_SHORT);
		}
	}
	
	
	/**
	 * 外卖催促Handle
	 */
	private Handler addUrgeHandle = new Handler() {
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			loadStateView.stopLoad();
			// Only success stores a new urge time. Error and time_out leave the stored time
			// unchanged, so the user can press again at once.
			if (!StringUtil.isNull(result) && "success".equals(result)) {
				String orderCode=msg.getData().getString("orderCode");
				int position=msg.getData().getInt("position");
				// The time is written with format code 1, the same code the two checks pass to
				// DateUtil.ToDateTime when reading it back.
				String currentDateStr=DateUtil.ToStringTime(1, new Date());
				saveSharedPreferences(orderCode, currentDateStr);//保存催单时间
				Date nowDate = DateUtil.getNowDate();
				Log.d("tag", "发送成功的时间"+nowDate);
				Log.d("tag", "存储在本地的时间"+currentDateStr);
				// This updates the order at the position captured when the button was pressed. The
				// redraw that follows lets getView's check find the fresh time and gray the
				// button.
				orderList.get(position).setSfRemindTime(currentDateStr);
				MemberOrderWaimaiAdapter.this.notifyDataSetChanged();
				ToastUtil.showToast(context,"店长已收到消息，马上就可已收货啦",Toast.LENGTH_SHORT);
			}else if(!StringUtil.isNull(result) && "error".equals(result)) {
				ToastUtil.showToast(context,"操作失败，请重试",Toast.LENGTH_SHORT);
			} else {
				ToastUtil.showToast(
						context,
						context.getResources().getString(
								R.string.network_time_out),
						Toast.LENGTH_SHORT);
			}
		}

	};
	
}
