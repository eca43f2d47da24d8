/*
 * Binds favorable-merchant offers to list rows showing title, activity period, merchant address
 * and distance from the current location. Each row view is reused through a ViewHolder stored as
 * its tag.
 */
package cn.welsavik.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.welsavik.pojo.FavorableMerchant;
import cn.welsavik.util.DateUtil;
import cn.welsavik.util.LocationUtil;
import cn.welsavik.zan_society.R;

import java.util.List;

public class FavorableMerchantAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<FavorableMerchant> list;

	public FavorableMerchantAdapter(Context context,
			List<FavorableMerchant> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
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
		ViewHolder viewHolder = null;
		// Inflates the row and looks up its five views only for a new view; recycled views get
		// their holder back from the tag.
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_favorable, null);
			
			viewHolder.merchantTile = (TextView) convertView
					.findViewById(R.id.adapter_favorable_title);
			viewHolder.activityTime = (TextView) convertView
					.findViewById(R.id.adapter_favorable_activity_time);
			viewHolder.merchant = (TextView) convertView
					.findViewById(R.id.adapter_favorable_merchant);
			viewHolder.merchantTag = (TextView) convertView
					.findViewById(R.id.adapter_favorable_merchant_tag);
			viewHolder.distance = (TextView) convertView
					.findViewById(R.id.adapter_favorable_distance);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		FavorableMerchant favorableMerchant = list.get(position);
		viewHolder.merchantTile.setText(favorableMerchant.getTitle());
		// The period is the start and end times, each converted by
		// DateUtil.getDateFromPrecisionTime, joined with a hyphen.
		String time = DateUtil.getDateFromPrecisionTime(favorableMerchant.getStartTime()) +
				"-" + DateUtil.getDateFromPrecisionTime(favorableMerchant.getEndTime());
		viewHolder.activityTime.setText(time);
		viewHolder.merchant.setText(favorableMerchant.getBusinessAdress());
		// The current location is read again for every row bound; its elements 0 and 1 are passed
		// as latitude and longitude.
		double[] latlng = LocationUtil.getCurrentLocation(context);
		double merchantLat = favorableMerchant.getBusinessLat();
		double merchantLng = favorableMerchant.getBusinessLng();
		double distance = LocationUtil.getDistatce(latlng[0], latlng[1], 
				merchantLat, merchantLng);
		// Distances below 1 are multiplied by 1000 and shown in metres, and larger ones are shown
		// in kilometres, both rounded to whole numbers. For example, 0.4567 gives 457米 and 3.6
		// gives 4千米.
		if (distance < 1) {
			viewHolder.distance.setText(String.format("%.0f",distance * 1000) + "米");
		} else {
			viewHolder.distance.setText(String.format("%.0f",distance) + "千米");
		}
		return convertView;
	}

	class ViewHolder {
		private TextView merchantTile;
		private TextView activityTime;
		private TextView merchant;
		private TextView merchantTag;
		private TextView distance;
	}

}
