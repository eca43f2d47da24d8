/*
 * Horizontal bar that inflates its own layout; a tap on the top row opens the system Wi-Fi
 * settings screen.
 */
package cn.welsavik.control.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.welsavik.zan_society.R;

public class NetStatusBar extends LinearLayout {

	private LinearLayout layout;
	private Context mContext;
	
	public NetStatusBar(Context context, AttributeSet attributes){
		super(context, attributes);
		
		mContext = context;
		// Inflating with this view as root adds the layout's views as children, so findViewById
		// below can find the top row.
		View.inflate(context, R.layout.net_status_bar, this);

		layout = (LinearLayout)findViewById(R.id.net_status_bar_top);
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(
						android.provider.Settings.ACTION_WIFI_SETTINGS));
			}
		});
	}
}
