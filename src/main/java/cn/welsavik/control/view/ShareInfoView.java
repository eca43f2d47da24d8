/*
 * Share panel built on AlertView: onCreate sets its layout and looks up two share rows and a close
 * button, and callers attach click handlers through the three setters. The setters use fields that
 * are assigned only in onCreate, so they must run after it; before that the fields are null and
 * the setters throw NullPointerException.
 */
package cn.welsavik.control.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.welsavik.zan_society.R;

public class ShareInfoView extends AlertView {

	private LinearLayout share_info_pengyouquan_btn;
	private LinearLayout share_info_pengyou_btn;
	private Button share_info_close_btn;
	private Context context;

	/**
	 * This constructor leaves context unset.
	 */
	protected ShareInfoView(Context context) {
		super(context);
	}
	
	public ShareInfoView(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	@Override
	public void show() {
		super.show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.view_share_info);
		
		
		share_info_pengyouquan_btn = (LinearLayout)this.findViewById(R.id.share_info_pengyouquan_btn);
		share_info_pengyou_btn = (LinearLayout)this.findViewById(R.id.share_info_pengyou_btn);
		share_info_close_btn = (Button)this.findViewById(R.id.share_info_close_btn);


	}
	
	/**
	 * Replaces any click listener already set on this row.
	 */
	public void setShare_info_pengyouquan_btn_listener(View.OnClickListener listener){
		this.share_info_pengyouquan_btn.setOnClickListener(listener);
	}
	
	public void setShare_info_pengyou_btn_listener(View.OnClickListener listener){
		this.share_info_pengyou_btn.setOnClickListener(listener);
	}
	
	public void setShare_info_close_btn_listener(View.OnClickListener listener){
		this.share_info_close_btn.setOnClickListener(listener);
	}
}
