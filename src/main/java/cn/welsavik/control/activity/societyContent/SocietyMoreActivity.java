/*
 * Shows a menu screen whose rows each open another part of the app: pet listings, carpools,
 * vouchers, life tips or nearby businesses. onCreate adds the activity to ExitUtil's shared
 * instance, sets the layout, looks up the views, attaches one click listener per row and sets the
 * title, and onDestroy removes it again. The nearby-business row is the only one that reads stored
 * state: it takes a city id from shared preferences before handing off to ActivityUtil.
 */
package cn.welsavik.control.activity.societyContent;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.control.activity.SocietyCarpoolListActivity;
import cn.welsavik.control.activity.SocietyPetListActivity;
import cn.welsavik.pojo.SocietyType;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.zan_society.R;

/**
 * 更多
 *
 */
public class SocietyMoreActivity extends BaseActivity{
	private LinearLayout title_left;// 标题栏左边
	private TextView title_tv;// 标题栏
	private LinearLayout activity_more_pet;// 宠物寄养
	private LinearLayout activity_morecar_sharing;// 拼车
	private LinearLayout activity_more_voucher;// 优惠券商家
	private LinearLayout activity_more_life_knowledge;// 开心小常识
	private LinearLayout activity_more_nearbusiness;//周边商家

	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context  =SocietyMoreActivity.this;
		// Added before the layout is set; onDestroy removes it again with deleteActivity.
		ExitUtil.getInstance().addActivity(this);
		setContentView(R.layout.activity_more);
		register();
		// Must follow register, since the listeners attach to the views it finds; the listener
		// fields themselves are already set when the activity object is constructed.
		bindListener();
		initTitle();
	}
	
	@Override
	protected void onDestroy() {
		// Removed from ExitUtil before super.onDestroy; System.gc only requests a collection, and
		// the runtime may ignore it.
		ExitUtil.getInstance().deleteActivity(this);
		System.gc();
		super.onDestroy();
	}

	/**
	 * 注册视图
	 */
	private void register() {
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_left = (LinearLayout) findViewById(R.id.title_left_ll);
		activity_more_pet = (LinearLayout) findViewById(R.id.activity_more_pet);
		activity_morecar_sharing = (LinearLayout) findViewById(R.id.activity_morecar_sharing);
		activity_more_voucher = (LinearLayout) findViewById(R.id.activity_more_voucher);
		activity_more_life_knowledge = (LinearLayout) findViewById(R.id.activity_more_life_knowledge);
		activity_more_nearbusiness = (LinearLayout) findViewById(R.id.activity_more_nearbusiness);
	}
	
	/**
	 * 绑定监听器
	 */
	private void bindListener() {
		title_left.setOnClickListener(title_left_listener);
		activity_more_pet.setOnClickListener(activity_more_pet_listener);
		activity_morecar_sharing.setOnClickListener(activity_morecar_sharing_listener);
		activity_more_voucher.setOnClickListener(activity_more_voucher_listener);
		activity_more_life_knowledge.setOnClickListener(activity_more_life_knowledge_listener);
		activity_more_nearbusiness.setOnClickListener(activity_more_nearbusiness_listener);
	}
	
	/**
	 * 标题栏初始化
	 */
	private void initTitle() {
		title_tv.setText("更多");
	}
	
	private OnClickListener title_left_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	
	private OnClickListener activity_more_pet_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent	intent = new Intent(context,SocietyPetListActivity.class);
			startActivity(intent);
		}
	};
	
	private OnClickListener activity_morecar_sharing_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent	intent = new Intent(context,SocietyCarpoolListActivity.class);
			startActivity(intent);
		}
	};
	
	private OnClickListener activity_more_voucher_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent	intent = new Intent(context,SocietyVoucherListActivity.class);
			startActivity(intent);
		}
	};
	
	private OnClickListener activity_more_life_knowledge_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent	intent = new Intent(context,SocietyLifeKnowledgeListActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * 周边商家侦听
	 */
	private OnClickListener activity_more_nearbusiness_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			SharedPreferences shared_data = context
					.getSharedPreferences("switch_title", 0);
			// Stays -1 when no city id is stored or when StringUtil.isNull rejects the stored
			// value.
			String cityIDString = "-1";
			String cityIDString1 = shared_data.getString("switch_city_id", "");
			if (!StringUtil.isNull(cityIDString1)) {
				cityIDString = shared_data.getString(
						"switch_city_id", "");
			}
			// Integer.parseInt throws NumberFormatException if the stored id is not a plain
			// integer, for example 12a.
			Integer cityId = Integer.parseInt(String.valueOf(cityIDString));
			// A new SocietyType with no fields set is passed along with the city id.
			SocietyType type = new SocietyType();
			ActivityUtil.showBusinessNewListActivity(context, type, cityId);
		}
	};
}
