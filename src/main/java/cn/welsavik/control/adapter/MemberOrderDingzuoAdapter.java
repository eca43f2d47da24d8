/*
 * Adapter that shows seat and room orders, one row per order. Each row shows the shop name, a
 * status label and icon, a formatted start time, the party size, and the customer's name, phone
 * and room. The status is picked by matching the order's state string against seven constants. The
 * start time is parsed into month/day, a weekday and hour:minute. The time view's tag stores the
 * order code it was last built for, so recycled rows skip re-parsing when they show the same order
 * again. A null list gives zero rows.
 */
package cn.welsavik.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsavik.pojo.RoomOrder;
import cn.welsavik.util.StringUtil;
import cn.welsavik.zan_society.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * @description: 订座订单适配器
 */
public class MemberOrderDingzuoAdapter extends BaseAdapter {
	
    /** 等待进餐 */
	private static final String SEAT_ORDER_STATE_WAIT_SEND = "wait_send";
    /** 未支付 */
	private static final String SEAT_ORDER_STATE_UNPAY = "wait_pay";
	/** 等待确认*/
	private static final String SEAT_ORDER_STATE_WAIT_CONFIRM = "wait_confirm";
	/** 取消*/
	private static final String SEAT_ORDER_STATE_TRADE_CLOSED = "trade_closed";
	/** 等待进就餐*/
	private static final String SEAT_ORDER_STATE_TRADE_SENDING = "trade_sending";
	/** 交易成功*/
	private static final String SEAT_ORDER_STATE_TRADE_FINISHED = "trade_finished";
	/** 支付成功,等待就餐*/
	private static final String SEAT_ORDER_STATE_PAY = "payment";
	
	private List<RoomOrder> orderList;
	private LayoutInflater layoutInflater;
	private Context context;

	public MemberOrderDingzuoAdapter(Context context, List<RoomOrder> orderList) {
		super();
		this.context = context;
		this.orderList = orderList;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the list view asks for no rows.
		return orderList!=null?orderList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return orderList!=null?orderList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an order when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.adapter_order_seat, parent, false);
			viewHolder.shopNameTv = (TextView) convertView.findViewById(R.id.adapter_order_seat_shop_name_tv);
			viewHolder.orderStateTv = (TextView) convertView.findViewById(R.id.adapter_order_seat_state_tv);
			viewHolder.timeTv = (TextView) convertView.findViewById(R.id.adapter_order_seat_time_tv);
			viewHolder.memberNumTv = (TextView) convertView.findViewById(R.id.adapter_order_seat_renshu_tv);
			viewHolder.unameTv = (TextView) convertView.findViewById(R.id.adapter_order_seat_user_name_tv);
			viewHolder.uPhoneTv = (TextView) convertView.findViewById(R.id.adapter_order_seat_user_phone_tv);
			viewHolder.roomNmaeTv = (TextView) convertView.findViewById(R.id.adapter_order_seat_address_tv);
			viewHolder.orderStateIv = (ImageView) convertView.findViewById(R.id.adapter_order_seat_state_iv);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		RoomOrder roomOrder = orderList.get(position);
		// With no shop, the shop name view is not touched on this bind.
		if(roomOrder.getShop()!=null){
			viewHolder.shopNameTv.setText(roomOrder.getShop().getShopName());
		}
		// Calling equals on the constant means a null state matches no branch without throwing. A
		// state that matches none of the seven leaves the label and icon as they were.
		if(SEAT_ORDER_STATE_WAIT_CONFIRM.equals(roomOrder.getState())){
			viewHolder.orderStateTv.setText("等待确认");
			viewHolder.orderStateTv.setTextColor(context.getResources().getColor(R.color.order_state_wait_confirm));
			viewHolder.orderStateTv.setVisibility(View.VISIBLE);
               
			viewHolder.orderStateIv.setBackgroundResource(R.drawable.order_state_wait_confirm);
			viewHolder.orderStateIv.setVisibility(View.VISIBLE);
		}else if(SEAT_ORDER_STATE_UNPAY.equals(roomOrder.getState())){
			viewHolder.orderStateTv.setText("未支付");
			viewHolder.orderStateTv.setTextColor(context.getResources().getColor(R.color.order_state_cancle));
			viewHolder.orderStateTv.setVisibility(View.VISIBLE);
			
			viewHolder.orderStateIv.setBackgroundResource(R.drawable.order_state_unpay);
			viewHolder.orderStateIv.setVisibility(View.VISIBLE);
		}else if(SEAT_ORDER_STATE_WAIT_SEND.equals(roomOrder.getState())){
			viewHolder.orderStateIv.setBackgroundResource(R.drawable.order_state_success);
			viewHolder.orderStateIv.setVisibility(View.VISIBLE);
			
			viewHolder.orderStateTv.setText("等待就餐");
			viewHolder.orderStateTv.setTextColor(context.getResources().getColor(R.color.order_state_success));
			viewHolder.orderStateTv.setVisibility(View.VISIBLE);
		}else if(SEAT_ORDER_STATE_TRADE_CLOSED.equals(roomOrder.getState())){
			viewHolder.orderStateIv.setBackgroundResource(R.drawable.order_state_cancle);
			viewHolder.orderStateIv.setVisibility(View.VISIBLE);
			
			viewHolder.orderStateTv.setText("已取消");
			viewHolder.orderStateTv.setTextColor(context.getResources().getColor(R.color.order_state_cancle));
			viewHolder.orderStateTv.setVisibility(View.VISIBLE);
		}else if(SEAT_ORDER_STATE_TRADE_SENDING.equals(roomOrder.getState())){
			viewHolder.orderStateIv.setBackgroundResource(R.drawable.order_state_success);
			viewHolder.orderStateIv.setVisibility(View.VISIBLE);
			
			viewHolder.orderStateTv.setText("等待就餐");
			viewHolder.orderStateTv.setTextColor(context.getResources().getColor(R.color.order_state_success));
			viewHolder.orderStateTv.setVisibility(View.VISIBLE);
		}else if(SEAT_ORDER_STATE_TRADE_FINISHED.equals(roomOrder.getState())){
			viewHolder.orderStateIv.setBackgroundResource(R.drawable.order_state_finish);
			viewHolder.orderStateIv.setVisibility(View.VISIBLE);
			
			viewHolder.orderStateTv.setText("交易成功");
			viewHolder.orderStateTv.setTextColor(context.getResources().getColor(R.color.order_state_finish));
			viewHolder.orderStateTv.setVisibility(View.VISIBLE);
		}else if(SEAT_ORDER_STATE_PAY.equals(roomOrder.getState())){
			// payment uses the cancel colour for its label and the wait-confirm icon.
			viewHolder.orderStateTv.setText("支付成功,等待就餐");
			viewHolder.orderStateTv.setVisibility(View.VISIBLE);
			viewHolder.orderStateTv.setTextColor(context.getResources().getColor(R.color.order_state_cancle));
			
			viewHolder.orderStateIv.setBackgroundResource(R.drawable.order_state_wait_confirm);
			viewHolder.orderStateIv.setVisibility(View.VISIBLE);
		}
		Object tagObj = viewHolder.timeTv.getTag();
		boolean isSet = true;
		if(tagObj != null && ((String)tagObj).equals(roomOrder.getOrderCode())){
			isSet = false;
		}
		if(isSet){
			String dateStr_time = roomOrder.getStartTime();
			if(!StringUtil.isNull(dateStr_time)){
				// The start time must be in "yyyy-MM-dd HH:mm:ss" form. The output is month/day,
				// the weekday and hour:minute, separated by three spaces each.
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
				SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd",Locale.CHINA);
				SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm",Locale.CHINA);
				
				try {
					Date date_r = sdf1.parse(dateStr_time);
					String dateStr_dateMD = sdf2.format(date_r.getTime());
					String dateStr_time_mmHH = sdf3.format(date_r.getTime());
					
					// Date.getDay gives 0 for Sunday up to 6 for Saturday in the default time
					// zone. For example, 3 becomes "星期三".
					int day = date_r.getDay();
					String dateDay = "";
					switch (day) {
					case 0:
						dateDay = "日";
						break;
					case 1:
						dateDay = "一";
						break;
					case 2:
						dateDay = "二";
						break;
					case 3:
						dateDay = "三";
						break;
					case 4:
						dateDay = "四";
						break;
					case 5:
						dateDay = "五";
						break;
					case 6:
						dateDay = "六";
						break;
					default:
						break;
					}
					dateDay = "星期"+dateDay;
					
					viewHolder.timeTv.setText(dateStr_dateMD + 
							"   " + dateDay + "   " + dateStr_time_mmHH);
				} catch (ParseException e) {
					// When the string does not parse, the raw start time is shown unchanged.
					viewHolder.timeTv.setText(roomOrder.getStartTime());
					e.printStackTrace();
				}
				
			}else{
				// An empty start time clears text left over from a recycled row.
				viewHolder.timeTv.setText("");
			}
			// The tag is stored even after a parse failure or an empty time, so the same order
			// code is not processed again on this view.
			viewHolder.timeTv.setTag(roomOrder.getOrderCode());
		}
		// The participant count is joined with "人", so 4 shows as "4人".
		viewHolder.memberNumTv.setText(roomOrder.getPartInNum()+"人");
		// Empty or null name, phone and room values are shown as blank text.
		viewHolder.unameTv.setText(StringUtil.isNull(roomOrder.getCreateUser())?"":roomOrder.getCreateUser());
		viewHolder.uPhoneTv.setText(StringUtil.isNull(roomOrder.getTelPhone())?"":roomOrder.getTelPhone());
		viewHolder.roomNmaeTv.setText(StringUtil.isNull(roomOrder.getRoomName())?"":roomOrder.getRoomName());
		return convertView;
	}
	
	
	/**
	 * Holds the row's child views, found once when the row is inflated and reused on each later
	 * bind.
	 */
	class ViewHolder{
		TextView shopNameTv;
		TextView timeTv;
		TextView memberNumTv;
		TextView unameTv;
		TextView uPhoneTv;
		TextView roomNmaeTv;
		TextView orderStateTv;
		ImageView orderStateIv;
	}
}
