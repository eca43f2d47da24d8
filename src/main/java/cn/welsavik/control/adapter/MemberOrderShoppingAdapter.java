/*
 * Shows a member's shopping orders as list rows, each with shop name, order code, total, one line
 * per ordered item, a status label and icon, and for some statuses an urge button. Urging is
 * limited to once every five minutes per order; the time of the last successful urge is kept in
 * SharedPreferences under the order id and checked both when a row is drawn and when the button is
 * clicked. A click sends the urge request on a worker thread, and addUrgeHandle handles the result
 * on the main thread by saving the time and redrawing. A thread started in the constructor
 * triggers a redraw every three seconds until setRrfresh(false) is called, so a gray button turns
 * clickable once its wait is over.
 */
package cn.welsavik.control.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.MenDianOrderitem;
import cn.welsavik.pojo.MenDianOrders;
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
 * 会员-购物订单列表适配器
 *
 */
public class MemberOrderShoppingAdapter extends BaseAdapter{

	private Context context;
	private List list;
	private LoadStateView loadStateView;//加载管理
	private boolean isRefresh;//界面刷新标示
	/**
	 * Opened from the PREFS_URGE_TIME_NAME file; keys are order ids as strings and values are the
	 * last successful urge time as text.
	 */
	private SharedPreferences sharedPreferences;
	private static final String PREFS_URGE_TIME_NAME = "orderMesTime_goods";//记录上次催单的时间

	private static final String ORDER_STATUS_ZHIFU = "payment";//支付成功后，状态
	private static final String ORDER_STATUS_WAIT_OPERATE = "wait_operate";//生成订单，待操作
	private static final String ORDER_STATUS_CONFIRM_ORDER = "confirm";//商家已确认商品，准备出货
	private static final String ORDER_STATUS_PRODUCT_SENDING = "product_sending";//商家发货，配送中
	private static final String ORDER_STATUS_SUCCESS = "success";//交易成功
	private static final String ORDER_STATUS_CLOSE = "close";//交易关闭

	public MemberOrderShoppingAdapter(Context context, List list,LoadStateView loadStateView) {
		super();
		this.context = context;
		this.list = list;
		this.loadStateView = loadStateView;
		// The constructor must run on a thread with a Looper, normally the main thread, because
		// the no-argument Handler fields are bound to the creating thread's Looper.
		sharedPreferences = context.getSharedPreferences(PREFS_URGE_TIME_NAME, Context.MODE_PRIVATE);
		isRefresh = true;
		// The refresh loop starts with the adapter and runs until setRrfresh(false) clears
		// isRefresh.
		new Thread(refreshRunnable).start();//刷新页面
	}
	
	/**
	 * Passing false ends the refresh loop after its current three-second sleep.
	 */
	public void setRrfresh(boolean isRefresh){
		this.isRefresh = isRefresh;
	}

	public int getCount() {
		return list != null ? list.size() : 0;
	}

	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	public long getItemId(int position) {
		// The id is the row position, not the order id.
		return list != null ? position : 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_member_shopping_order, null);
			viewHolder.shopNameTv = (TextView) convertView.findViewById(R.id.adapter_member_shop_name);
			viewHolder.goodsListLl = (LinearLayout) convertView.findViewById(R.id.adapter_order_goods_list_ll);
			viewHolder.dingdanbianhao = (TextView) convertView.findViewById(R.id.adapter_member_dingdanbianhao);
			viewHolder.priceTotalTv = (TextView) convertView.findViewById(R.id.member_shopping_total_price_tv);
			viewHolder.orderStateTv = (TextView) convertView.findViewById(R.id.adapter_order_goods_state_tv);
			viewHolder.orderStateIv = (ImageView) convertView.findViewById(R.id.adapter_order_goods_state_iv);
			viewHolder.orderUrgeTv = (TextView) convertView.findViewById(R.id.adapter_order_goods_urge_tv);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Items must be MenDianOrders, and getOrderState must not be null because equals is called
		// on it below.
		MenDianOrders po = (MenDianOrders)list.get(position);

		//商家名,订单编码
		if(po.getShop() != null){
			viewHolder.shopNameTv.setText(po.getShop().getShopName());
			viewHolder.dingdanbianhao.setText(po.getOrderCode());
		}

		//金额
		DecimalFormat df = new DecimalFormat("0.00");
		String totalPrice = df.format(po.getOrderPrice());
		viewHolder.priceTotalTv.setText(totalPrice);

		boolean isShowUrge = false;
		//订单状态
		String orderState = po.getOrderState();//订单状态
		// For a waiting order, the pay type alone decides the label: "alipay" means not yet paid,
		// and any other value means awaiting the shop's confirmation.
		if(orderState.equals(ORDER_STATUS_WAIT_OPERATE)){
			String sellType = po.getSellType();//支付类型
			if("alipay".equals(sellType)){
				viewHolder.orderStateTv.setText("未支付");
				viewHolder.orderStateTv.setVisibility(View.VISIBLE);
				viewHolder.orderStateTv.setTextColor(context.getResources().getColor(R.color.order_state_cancle));
				viewHolder.orderStateIv.setBackgroundResource(R.drawable.order_state_unpay);//未支付图标
				viewHolder.orderStateIv.setVisibility(View.VISIBLE);
				viewHolder.orderUrgeTv.setVisibility(View.GONE);
				isShowUrge = false;//隐藏催单按钮
			}else{
				viewHolder.orderStateTv.setText("等待确认");
				viewHolder.orderStateTv.setVisibility(View.VISIBLE);
				viewHolder.orderStateTv.setTextColor(context.getResources().getColor(R.color.order_state_wait_confirm));
				viewHolder.orderUrgeTv.setVisibility(View.GONE);
				viewHolder.orderStateIv.setBackgroundResource(R.drawable.order_state_wait_confirm);//等待确认图标
				viewHolder.orderStateIv.setVisibility(View.VISIBLE);
				isShowUrge = false;//隐藏催单按钮
			}
		}else if(orderState.equals(ORDER_STATUS_CONFIRM_ORDER)){
			viewHolder.orderStateTv.setText("正在配货");
			viewHolder.orderStateTv.setTextColor(context.getResources().getColor(R.color.order_state_success));
			viewHolder.orderStateTv.setVisibility(View.VISIBLE);
			viewHolder.orderUrgeTv.setVisibility(View.VISIBLE);
			viewHolder.orderStateIv.setBackgroundResource(R.drawable.order_state_success);//success图标
			viewHolder.orderStateIv.setVisibility(View.VISIBLE);
			isShowUrge = true;//显示催单按钮
		}else if(orderState.equals(ORDER_STATUS_PRODUCT_SENDING)){
			viewHolder.orderStateTv.setText("配送中");
			viewHolder.orderStateTv.setVisibility(View.VISIBLE);
			viewHolder.orderStateTv.setTextColor(context.getResources().getColor(R.color.order_state_success));
			viewHolder.orderUrgeTv.setVisibility(View.VISIBLE);
			viewHolder.orderStateIv.setBackgroundResource(R.drawable.order_state_success);//success图标
			viewHolder.orderStateIv.setVisibility(View.VISIBLE);
			isShowUrge = true;//显示催单按钮
		}else if(orderState.equals(ORDER_STATUS_SUCCESS)){
			viewHolder.orderStateTv.setText("已送达");
			viewHolder.orderStateTv.setVisibility(View.VISIBLE);
			viewHolder.orderStateTv.setTextColor(context.getResources().getColor(R.color.order_state_finish));
			viewHolder.orderStateIv.setBackgroundResource(R.drawable.order_state_finish);//finish图标
			viewHolder.orderStateIv.setVisibility(View.VISIBLE);
			viewHolder.orderUrgeTv.setVisibility(View.GONE);
			isShowUrge = false;//隐藏催单按钮
		}else if(orderState.equals(ORDER_STATUS_CLOSE)){
			viewHolder.orderStateTv.setText("交易失败");
			viewHolder.orderStateTv.setVisibility(View.VISIBLE);
			viewHolder.orderStateTv.setTextColor(context.getResources().getColor(R.color.order_state_cancle));
			viewHolder.orderStateIv.setBackgroundResource(R.drawable.order_state_cancle);//cancle图标
			viewHolder.orderStateIv.setVisibility(View.VISIBLE);
			viewHolder.orderUrgeTv.setVisibility(View.GONE);
			isShowUrge = false;//隐藏催单按钮
		}else if(orderState.equals(ORDER_STATUS_ZHIFU)){//支付
			viewHolder.orderStateTv.setText("支付成功，正在配货");
			viewHolder.orderStateTv.setVisibility(View.VISIBLE);
			viewHolder.orderStateTv.setTextColor(context.getResources().getColor(R.color.order_state_cancle));
			viewHolder.orderStateIv.setVisibility(View.GONE);
			isShowUrge = true;//显示催单按钮
		}

		//显示和隐藏　催单按钮
		if(isShowUrge){
			viewHolder.orderUrgeTv.setVisibility(View.VISIBLE);
			// The order and its position are stored on the button under two view ids used as tag
			// keys, so the shared click listener can tell which row was clicked.
			viewHolder.orderUrgeTv.setTag(R.id.adapter_member_shop_name, po);
			viewHolder.orderUrgeTv.setTag(R.id.adapter_order_goods_list_ll, position);
			viewHolder.orderUrgeTv.setOnClickListener(orderUrgeTv_click_listener);

			//是否可以点击
			boolean isCanClick = false;//是否可以点击，false:不可以；true:可以
			long jiangeshijian = 0;//时间差，多长时间后刷新按钮
			// Five minutes is 300000 ms, the same window the click listener uses.
			long spaceTime = 5 * 60 * 1000;//毫秒
			String lastUrgeTime = sharedPreferences.getString(String.valueOf(po.getId()), "");//上次催单，成功的时间
			// An empty string is the default when no urge has been saved for this order, and it
			// counts as the first urge.
			if(TextUtils.isEmpty(lastUrgeTime)){//第一次催单
				isCanClick = true;
			}else{
				Date nowDate = DateUtil.getNowDate();//当前时间
				// Format code 1 must match the one passed to DateUtil.ToStringTime in
				// addUrgeHandle, or the saved time will not parse back. If parsing returns null,
				// isCanClick stays false and the button shows gray.
				Date lastDate = DateUtil.ToDateTime(lastUrgeTime, 1);//上次催单成功时间
				if(lastDate != null){
					// Example: with the last urge 120 s ago, 120000 is not more than 300000, so
					// the button stays gray and the remaining wait is (300000 - 120000) / 1000 =
					// 180 s.
					if((nowDate.getTime() - lastDate.getTime() > spaceTime)){//如果大于5分钟，可以催单
						isCanClick = true;
					}else{
						//时间差为：={spaceTime - (当前时间 - 上次催单成功的时间)}
						jiangeshijian = (spaceTime - (nowDate.getTime() - lastDate.getTime()))/ 1000;//单位：秒
					}
				}
			}

			// Only the button's look changes. The listener is always attached, and a click inside
			// the wait window shows a toast instead of sending the request.
			if(isCanClick){//可以点击
				viewHolder.orderUrgeTv.setBackgroundResource(R.drawable.btn_blue_selector);//添加按钮背景
			}else{
				viewHolder.orderUrgeTv.setBackgroundColor(context.getResources().getColor(R.color.btn_urge_gray_bg));//灰色
			}
		}else{
			viewHolder.orderUrgeTv.setVisibility(View.GONE);
		}

		//商品列表
		Object tag = viewHolder.goodsListLl.getTag();//tag：用来判断，该商品列表项是否已经初始化过
		if(tag == null || (tag != null && !String.valueOf(tag).equals(String.valueOf(po.getId())))){
			List<MenDianOrderitem> goodsList =  po.getOrderitemList();//商品列表
			if(viewHolder.goodsListLl.getChildCount() > 0){//移除所有子项
				viewHolder.goodsListLl.removeAllViews();
			}
			if(goodsList != null && goodsList.size() > 0){
				for(int i = 0; i < goodsList.size(); i++){
					MenDianOrderitem po2 = goodsList.get(i);
					View goodsView = LayoutInflater.from(context).inflate(R.layout.adapter_order_goods_item, null);
					TextView goodsNameTv = (TextView) goodsView.findViewById(R.id.goods_name);
					TextView goodsPriceTv = (TextView) goodsView.findViewById(R.id.goods_price);
					TextView goodsCountTv = (TextView) goodsView.findViewById(R.id.goods_num);
					View  bottomLineView = goodsView.findViewById(R.id.goods_bottom_view);

					goodsNameTv.setText(po2.getProdName());
					goodsCountTv.setText("×" + po2.getItemNum());
					// Each line shows sell price times quantity. For example, 12.5 × 3 is shown as
					// 37.50.
					goodsPriceTv.setText(df.format(po2.getProdSellPrice().doubleValue() * po2.getItemNum().intValue()));

					//如果是最后一项，则把底部横格线去掉
					if(i == goodsList.size() - 1){
						bottomLineView.setVisibility(View.GONE);
					}else{
						bottomLineView.setVisibility(View.VISIBLE);
					}

					goodsView.setBackgroundColor(Color.TRANSPARENT);
					viewHolder.goodsListLl.addView(goodsView);
				}
			}
			// Recording the order id here makes the next getView for the same order skip the
			// rebuild.
			viewHolder.goodsListLl.setTag(String.valueOf(po.getId()));
		}
		return convertView;
	}

	private class ViewHolder{
		TextView shopNameTv;
		LinearLayout goodsListLl;
		TextView dingdanbianhao;
		TextView priceTotalTv;
		TextView orderStateTv;
		ImageView orderStateIv;
		TextView orderUrgeTv;
	}

	//刷新页面
	Runnable refreshRunnable = new Runnable() {
		// Runs on a background thread, so it only posts a message; notifyDataSetChanged happens in
		// handler on the Looper thread.
		public void run() {
			while (isRefresh) {
				try {
					Thread.sleep(3000);
					handler.sendEmptyMessage(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	//刷新页面
	Handler handler = new Handler(){
		// A full redraw re-runs the five-minute check in getView for every visible row.
		public void handleMessage(android.os.Message msg) {
			notifyDataSetChanged();
		};
	};

	//催单按钮
	private View.OnClickListener orderUrgeTv_click_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// These tags were set in getView; if either is missing the click does nothing.
			MenDianOrders po = (MenDianOrders) v.getTag(R.id.adapter_member_shop_name);
			Integer position = (Integer) v.getTag(R.id.adapter_order_goods_list_ll);
			if(po != null && position != null){
				//得到该订单上次催单的时间
				boolean isCanClick = false;//是否可以点击，false:不可以；true:可以
				long spaceTime = 5 * 60 * 1000;//毫秒
				// Starts at the full 300 s, so a saved time that cannot be parsed leads to a "5
				// minutes" toast.
				long jiangeshijian = spaceTime / 1000;//秒
				String lastUrgeTime = sharedPreferences.getString(String.valueOf(po.getId()), "");//上次催单成功的时间
				if(TextUtils.isEmpty(lastUrgeTime)){//第一次催单
					isCanClick = true;
				}else{
					Date nowDate = DateUtil.getNowDate();//当前时间
					Date lastDate = DateUtil.ToDateTime(lastUrgeTime, 1);//格式化后的上次催单成功的时间
					if(lastDate != null){
						if((nowDate.getTime() - lastDate.getTime() > spaceTime)){//如果大于5分钟，可以催单
							isCanClick = true;
						}else{
							//时间差为：{spaceTime - (当前时间 - 上次催单成功的时间)}
							jiangeshijian = (spaceTime - (nowDate.getTime() - lastDate.getTime()))/ 1000;//单位：秒
						}
					}
				}

				//判断是否能点击
				if(isCanClick){
					startAddUrgeThread(po.getId(), position);//添加催单信息
				}else{
					//提示用户，什么时候可以催单
					if(jiangeshijian > 60){
						ToastUtil.showToast(context, "已经催过啦，再等" + (jiangeshijian/60) + "分钟吧", Toast.LENGTH_SHORT);
					}else{
						ToastUtil.showToast(context, "已经催过啦，再等" + jiangeshijian + "秒吧", Toast.LENGTH_SHORT);
					}
				}
			}
		}
	};

	//添加催单信息
	private class addUrgeThread implements Runnable{

		private Integer orderId;
		private int position;

		public addUrgeThread(Integer orderId, int position) {
			super();
			this.orderId = orderId;
			this.position = position;
		}

		@Override
		public void run() {
			MemberOrderServiceImpl service = new MemberOrderServiceImpl();
			// A null result is treated as a timeout, true as success, and false as failure.
			Boolean isa = service.addUrgeMes(context, orderId);
			Message msg = new Message();
			Bundle data = new Bundle();
			if(isa != null){
				if(isa == true){
					data.putString("result", "success");
					// Only a successful result carries the order id and position that
					// addUrgeHandle needs to save the time.
					data.putInt("orderId", orderId);
					data.putInt("position", position);
				}else if(isa == false){
					data.putString("result", "error");
				}
			}else{
				data.putString("result", "time_out");
			}
			msg.setData(data);
			// Sent to addUrgeHandle so the UI update happens on the Looper thread rather than this
			// worker thread.
			addUrgeHandle.sendMessage(msg);
		}
	}

	private void startAddUrgeThread(Integer orderId, int position){
		// With no network, no loading indicator is shown and no thread is started; only a toast
		// appears.
		if(ActivityUtil.checkNetWork(context)){
			loadStateView.startLoad();
			Thread thread = new Thread(new addUrgeThread(orderId, position));
			thread.start();
		}else{
			ToastUtil.showToast(context, context.getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
		}
	}

	private Handler addUrgeHandle = new Handler(){
		public void handleMessage(android.os.Message msg) {
			String resultStr = msg.getData().getString("result");
			// The loading indicator started in startAddUrgeThread is stopped first, whatever the
			// result.
			loadStateView.stopLoad();
			if(!StringUtil.isNull(resultStr) && "success".equals(resultStr)){//催单成功
				Integer  orderId = msg.getData().getInt("orderId");
				int position = msg.getData().getInt("position");
				// Format code 1 matches the code getView and the click listener use with
				// DateUtil.ToDateTime to read the time back.
				String Time = DateUtil.ToStringTime(1, new Date());
				saveSharedPreferences(orderId, Time);//保存该次催单成功的时间
				// The position comes from the button's tag at click time and is used to find the
				// order to update.
				MenDianOrders po = (MenDianOrders) list.get(position);
				po.setExpeditingLastTime(Time);//修改该条催单时间，并刷新数据源
				// The redraw turns this order's button gray, since the newly saved time starts a
				// new five-minute wait.
				notifyDataSetChanged();
				ToastUtil.showToast(context, "店长已收到消息，马上就可以收货啦", Toast.LENGTH_SHORT);
			}else if(!StringUtil.isNull(resultStr) && "error".equals(resultStr)){
				ToastUtil.showToast(context, "操作失败，请重试", Toast.LENGTH_SHORT);
			}else{
				ToastUtil.showToast(context, context.getResources().getString(R.string.network_time_out), Toast.LENGTH_SHORT);
			}
		};
	};

	/**
	 * 保存订单催单记录
	 */
	private void saveSharedPreferences(Integer orderId, String time) {
		Editor editor = sharedPreferences.edit();
		// A null time is saved as an empty string, which the checks above read as "never urged".
		time = StringUtil.isNull(time) ? "" : time;
		editor.putString(String.valueOf(orderId), time);// 保存时间
		// commit writes to disk synchronously before returning, so the saved time is already
		// stored when the next redraw reads it.
		editor.commit();
	}

}
