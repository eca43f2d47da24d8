/*
 * Shows a list of Phone contacts, each row with a name, a fixed-line number, a mobile number and a
 * dial icon, hiding any number that is empty. Tapping the icon calls callPhone, which opens a
 * dialog for that row with one entry per available number. Tapping an entry opens the dial screen
 * through ActivityUtil.showCallPhoneActivity and dismisses the dialog, and cancel only dismisses
 * it. The dialog and its two number views live in fields that each callPhone call replaces, and
 * the listeners read those fields, so they act on the dialog opened last.
 */
package cn.welsavik.control.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.pojo.Phone;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import java.util.List;

public class PhoneNumAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Must be non-null: getCount, getItem and getView use it directly.
	 */
	private List<Phone> list;

	private String phone_num;

	private Dialog dialog = null;

	private TextView phone_num_tv;

	private TextView cancel;

	private String fixation_phone_num;

	private TextView fixation_phone_num_tv;

	/**
	 * 构造方法
	 */
	public PhoneNumAdapter(Context context, List<Phone> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_phone_list, null);
			viewHolder.tenement_housing_tv = (TextView) convertView
					.findViewById(R.id.tenement_housing_tv);
			viewHolder.tenement_housing_phone_num_tv = (TextView) convertView
					.findViewById(R.id.tenement_housing_phone_num_tv);
			viewHolder.tenement_housing_fixation_phone_num_tv = (TextView) convertView
					.findViewById(R.id.tenement_housing_fixation_phone_num_tv);

			viewHolder.adapter_tenement_list_dial_phone = (ImageView) convertView
					.findViewById(R.id.adapter_tenement_list_dial_phone);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Phone tenement = list.get(position);
		viewHolder.tenement_housing_tv.setText(tenement.getpName());

		// The 0.99 horizontal text scale is applied only when both numbers are non-null, even if
		// one of them is empty.
		if (tenement.getpFixedTelephone() != null
				&& tenement.getpMobilePhone() != null) {

			viewHolder.tenement_housing_fixation_phone_num_tv
					.setTextScaleX((float) 0.99);
			viewHolder.tenement_housing_phone_num_tv.setTextScaleX((float) 0.99);
		}

		// Each number view is shown only when StringUtil.isNull finds its number non-empty;
		// otherwise it is set to GONE so it takes no space.
		if (!StringUtil.isNull(tenement.getpFixedTelephone())) {
			viewHolder.tenement_housing_fixation_phone_num_tv.setText(tenement
					.getpFixedTelephone());
			viewHolder.tenement_housing_fixation_phone_num_tv
					.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tenement_housing_fixation_phone_num_tv
					.setVisibility(View.GONE);
		}
		if (!StringUtil.isNull(tenement.getpMobilePhone())) {
			viewHolder.tenement_housing_phone_num_tv.setText(tenement
					.getpMobilePhone());
			viewHolder.tenement_housing_phone_num_tv.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tenement_housing_phone_num_tv.setVisibility(View.GONE);
		}
		// The row position travels on the icon's tag, and one listener serves every row.
		viewHolder.adapter_tenement_list_dial_phone.setTag(Integer
				.valueOf(position));
		viewHolder.adapter_tenement_list_dial_phone
				.setOnClickListener(adapter_tenement_list_dial_phone_click);
		return convertView;
	}

	class ViewHolder {
		private TextView tenement_housing_tv;
		private TextView tenement_housing_phone_num_tv;
		private TextView tenement_housing_fixation_phone_num_tv;
		private ImageView adapter_tenement_list_dial_phone;
	}

	private View.OnClickListener adapter_tenement_list_dial_phone_click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 弹出拨打电话对话框
			Integer position = Integer.parseInt(String.valueOf(v.getTag()));

			callPhone(position);
	
		}
	};

	/**
	 * dialog拨打电话层布局
	 */
	private void callPhone(int position) {

	 // A new Dialog is built on each tap and replaces the field, so dismiss calls in the listeners
	 // target the newest one.
	 dialog = new Dialog(context, R.style.dialog);
	View view = LinearLayout.inflate(context,
			R.layout.dialog_part_dial_phone, null);
	dialog.setCanceledOnTouchOutside(true);
	dialog.setContentView(view);

	phone_num_tv = (TextView) view.findViewById(R.id.phone_num_tv);
	fixation_phone_num_tv = (TextView) view
			.findViewById(R.id.fixation_phone_num_tv);
	cancel = (TextView) view.findViewById(R.id.cancel);
	// With no mobile number, the entry and its divider phone_num_view2 are hidden and no listener
	// is attached; the fixed-line block below does the same with phone_num_view3.
	if(!StringUtil.isNull(list.get(position).getpMobilePhone())){
		phone_num = list.get(position).getpMobilePhone();
		phone_num_tv.setText(phone_num);
		phone_num_tv.setOnClickListener(dial_phone_number_listener);
		
	}else{
		View phone_num_view2=view.findViewById(R.id.phone_num_view2);
		phone_num_tv.setVisibility(View.GONE);
		phone_num_view2.setVisibility(View.GONE);

	}
	if(!StringUtil.isNull(list.get(position).getpFixedTelephone()))
	{	fixation_phone_num = list.get(position).getpFixedTelephone();
		fixation_phone_num_tv.setText(fixation_phone_num);
		fixation_phone_num_tv.setOnClickListener(dial_fixation_phone_listener);
	}else {
		View phone_num_view3=view.findViewById(R.id.phone_num_view3);
		fixation_phone_num_tv.setVisibility(View.GONE);
		phone_num_view3.setVisibility(View.GONE);
		
	}
	cancel.setOnClickListener(cancel_listener);
	dialog.show();
	}
	/**
	 *  拨打固定电话
	 */
	private View.OnClickListener dial_fixation_phone_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dials the text shown in the dialog's fixed-line view and closes the dialog; empty
			// text only shows a toast and leaves the dialog open.
			if (!StringUtil.isNull(fixation_phone_num_tv.getText()
					.toString())) {
				ActivityUtil.showCallPhoneActivity(context,
						fixation_phone_num_tv.getText().toString());
				dialog.dismiss();
			} else {
				ToastUtil.showToast(context,
						"暂无电话", Toast.LENGTH_SHORT);
			}

		}
		
	};
	/**
	 *  拨打手机号
	 */
	private View.OnClickListener dial_phone_number_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!StringUtil.isNull(phone_num_tv.getText().toString())) {
				ActivityUtil.showCallPhoneActivity(context, phone_num_tv
						.getText().toString());
				dialog.dismiss();
			} else {
				ToastUtil.showToast(context,
						"暂无电话", Toast.LENGTH_SHORT);
			}

		}
	};
	/**
	 *  点击取消
	 */
	private View.OnClickListener cancel_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	};

}
