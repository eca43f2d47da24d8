/*
 * Drives a single cyclic numeric WheelView, found in the supplied view under R.id.people_number,
 * that lists START_NUMBER to END_NUMBER. initDateTimePicker must run before either getter, because
 * both read wv_number.
 */
package cn.welsavik.control.view;

import android.content.Context;
import android.view.View;

import cn.welsavik.control.adapter.NumericWheelAdapter;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.zan_society.R;

public class WheelMain {

	private View view;
	private WheelView wv_number;
	private static int START_NUMBER = 1;
	private static int END_NUMBER = 20;
	private String position;
	
	private Context context;
	
	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}
	
	
	
	public static int getSTART_NUMBER() {
		return START_NUMBER;
	}


	public static void setSTART_NUMBER(int sTART_NUMBER) {
		START_NUMBER = sTART_NUMBER;
	}


	public static int getEND_NUMBER() {
		return END_NUMBER;
	}


	public static void setEND_NUMBER(int eND_NUMBER) {
		END_NUMBER = eND_NUMBER;
	}


	public WheelMain(Context c,View view,String pos) {
		this.context = c;
		this.view = view;
		// When StringUtil.isNull(pos) holds, the wheel starts at index 3, which shows 4 when
		// START_NUMBER is 1.
		if(StringUtil.isNull(pos))
		{
			position="3";
		}
		else 
		{
			position=pos;
		}
		setView(view);
	}
	
	public void initDateTimePicker() {
		wv_number = (WheelView) view.findViewById(R.id.people_number);
		wv_number.setAdapter(new NumericWheelAdapter(START_NUMBER,END_NUMBER));
		wv_number.setCyclic(true);
		wv_number.setLabel("");
		// position is an item index, not the number shown; a non-numeric pos makes
		// Integer.parseInt throw NumberFormatException.
		wv_number.setCurrentItem(Integer.parseInt(position));
		int textSize = ActivityUtil.dip2px(context, 18.0f);
			wv_number.TEXT_SIZE = textSize;
	}
	
	/**
	 * Turns the index back into the number shown: index 3 plus START_NUMBER 1 gives "4".
	 */
	public String getSelectData(){
		StringBuffer sb = new StringBuffer();
				sb.append((wv_number.getCurrentItem()+START_NUMBER));
		return sb.toString();
	}
	
	
	/**
	 * Returns the raw index, the form the constructor's pos expects.
	 */
	public String getSelectPosition(){
		return String.valueOf(wv_number.getCurrentItem());
	}
}
