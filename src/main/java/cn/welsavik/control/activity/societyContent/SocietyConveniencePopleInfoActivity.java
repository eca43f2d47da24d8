/*
 * Shows the detail of one convenience entry passed in the intent as a serialized Convenient: its
 * title, its distance from the saved city coordinates, the address, the time and HTML content.
 * onCreate reads the coordinates from shared preferences before the views are bound and filled,
 * because initView uses them to work out the distance. When no extras are present, it shows a
 * no-result state with a fixed title. The right title button either just finishes, when the screen
 * was opened from the map, or builds a SocietyJoin from the entry and opens the map navigation
 * screen.
 */
package cn.welsavik.control.activity.societyContent;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.control.view.HtmlTextView;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.Convenient;
import cn.welsavik.pojo.SocietyJoin;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.LocationUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.zan_society.R;

import java.text.DecimalFormat;

/**
 * 便民服务详情介绍
 * 
 */
public class SocietyConveniencePopleInfoActivity extends BaseActivity {

	private TextView title;
	private LinearLayout back;
	private Button title_right;
	private LinearLayout into_map;
	private ImageView map_icon;
	private LoadStateView loadStateView;
	private Context context;

	private TextView bus_name;// 公交站名称
	private TextView distance;// 距离
	private ImageView distance_iv;

	private TextView address;// 地址
	private TextView time;// 时间
	private HtmlTextView all_bus;// 所经过的线路
	/**
	 * Kept as strings from the "switch_title" preferences, with an empty string when nothing was
	 * saved; they are parsed as doubles only after the non-empty check.
	 */
	private String myLat;// 纬度
	private String myLng;// 经度

	/**
	 * Holds the "mapNavigation" extra; when it equals "mapNavigation", the map button only closes
	 * this screen.
	 */
	private String activityFlag = null;
	/**
	 * Always two decimals, for example 2.5 is shown as "2.50".
	 */
	private DecimalFormat format = new DecimalFormat("0.00");
	private Convenient convenient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitUtil.getInstance().addActivity(this);
		setContentView(R.layout.activity_convenience_info);
		context = this;
		// 获取首页切换时城市的位置经纬度
		SharedPreferences preferencesTitle = context
				.getSharedPreferences("switch_title", 0);
		myLat = preferencesTitle.getString("switch_lat", "");
		myLng = preferencesTitle.getString("switch_lng", "");

		registerView();
		initView();
		bindListener();
	}

	private void registerView() {
		title = (TextView) findViewById(R.id.title_tv);
		back = (LinearLayout) findViewById(R.id.title_left_ll);
		into_map = (LinearLayout) findViewById(R.id.title_right_ll);
		title_right = (Button) findViewById(R.id.title_right);

		bus_name = (TextView) findViewById(R.id.activity_convenience_info_busstation_name);
		distance = (TextView) findViewById(R.id.activity_convenience_info_distance);
		distance_iv = (ImageView) findViewById(R.id.activity_convenience_info_distance_iv);
		address = (TextView) findViewById(R.id.activity_convenience_info_address);
		time = (TextView) findViewById(R.id.activity_convenience_info_time);
		all_bus = (HtmlTextView) findViewById(R.id.activity_convenience_info_all_bus);
		map_icon = (ImageView) findViewById(R.id.title_right_ll_icon);
		loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
	}

	private void initView() {
		// 初始化UI控件
		into_map.setVisibility(View.VISIBLE);
		title_right
				.setBackgroundResource(R.drawable.society_convenience_right_navigation);
		if (getIntent().getExtras() != null) {
			convenient = (Convenient) getIntent().getExtras().getSerializable(
					"convenient");
			activityFlag = getIntent().getExtras().getString("mapNavigation");
			title.setText(convenient.getTitle());

			bus_name.setText(convenient.getTitle());

			// The distance is shown only when the entry and the saved city both have coordinates;
			// in every other case the text and the icon are both hidden.
			if (convenient.getLat() != null && convenient.getLng() != null) {
				if (!StringUtil.isNull(myLat) && !StringUtil.isNull(myLng)) {
					distance.setVisibility(View.VISIBLE);
					distance_iv.setVisibility(View.VISIBLE);
					Double distance_dt = LocationUtil.getDistatce(
							Double.valueOf(myLat), Double.valueOf(myLng),
							convenient.getLat(), convenient.getLng());
					// The code treats the result as kilometres. For example, 0.35 becomes 350.00
					// followed by the metre unit, and 2.5 becomes 2.50 followed by the kilometre
					// unit.
					if (distance_dt < 1) {
						distance.setText(format
							.format((distance_dt * 1000))
							+ "米");
					} else {
						distance.setText(format.format(distance_dt) + "千米");
					}
				} else {
					distance.setVisibility(View.GONE);
					distance_iv.setVisibility(View.GONE);
				}
			} else {
				distance.setVisibility(View.GONE);
				distance_iv.setVisibility(View.GONE);
			}
			// Address, time and content each fall back to the same placeholder text when they are
			// empty.
			if (!StringUtil.isNull(convenient.getAddress())) {
				address.setText(convenient.getAddress());
			} else {
				address.setText("暂无");
			}
			if (!StringUtil.isNull(convenient.getAddTime())) {
				time.setText(convenient.getAddTime());
			} else {
				time.setText("暂无");
			}
			if (!StringUtil.isNull(convenient.getContent())) {
				all_bus.setTextHtml(convenient.getContent());
			} else {
				all_bus.setTextHtml("暂无");
			}

		} else {
			// No extras means there is no entry to show, so only the no-result state and a generic
			// title are set.
			if (loadStateView != null) {
				loadStateView.showNoResult();
			}
			title.setText("便民详情");
		}
	}

	private void bindListener() {
		back.setOnClickListener(backListener);
		into_map.setOnClickListener(into_map_listener);
	}

	private View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			finish();
		}
	};

	private View.OnClickListener into_map_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!StringUtil.isNull(activityFlag) && activityFlag.equals("mapNavigation")
					) {
				// Finishing returns to the map screen that opened this one.
				finish();
			} else {
				// Without coordinates, the tap does nothing.
				if (convenient != null && convenient.getLat() != null && convenient.getLng() != null) {
					// The map screen gets a SocietyJoin copied from the entry, along with the
					// entry itself and jmpType 4.
					SocietyJoin societyJoin = new SocietyJoin();
					societyJoin.setId(convenient.getId());
					societyJoin.setLat(convenient.getLat());
					societyJoin.setLng(convenient.getLng());
					societyJoin.setTitle(convenient.getTitle());
					societyJoin.setAddress(convenient.getAddress());
					societyJoin.setLogo(convenient.getClientSmallImage());
					Intent intent = new Intent();
					intent.setClass(context,
						SocietyMapNavigationBusinessActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("societyJoin", societyJoin);
					bundle.putSerializable("convenient", convenient);
					bundle.putInt("jmpType", 4);
					// Both objects go inside a nested Bundle under the key "bundle", not as
					// top-level extras, so the receiving screen must read that bundle.
					intent.putExtra("bundle", bundle);
					startActivity(intent);
				}
			}
		}
	};

}
