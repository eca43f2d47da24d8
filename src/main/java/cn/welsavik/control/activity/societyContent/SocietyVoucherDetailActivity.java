/*
 * Shows the detail page for one sold voucher and lets the user pick free gift vouchers before
 * ordering. onCreate binds the views and listeners, then startThread reads the "voucherId" extra
 * and, if the network check passes, runs QueryGiveVoucherRunable on a worker thread. That runnable
 * stores the fetched VoucherItem and its gift list in fields and posts a result string to
 * queryVoucherHandler. On "success" the handler fills the page through initPage and the gift list
 * through initListView; otherwise it shows an error view whose retry calls startThread again. Gift
 * selection lives on the HandselVoucher items, and the buy button and the dialog's positive button
 * both read it to build the order.
 */
package cn.welsavik.control.activity.societyContent;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.control.activity.SocietyLowBussinessInfoActivity;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.HandselVoucher;
import cn.welsavik.pojo.VoucherItem;
import cn.welsavik.service.SocietyVoucherService;
import cn.welsavik.service.impl.SocietyVoucherServiceIml;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.DownloadBitmap;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.LocationUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.util.dialog.DialogListener;
import cn.welsavik.util.dialog.SimpleDialogFragment;
import cn.welsavik.zan_society.R;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 代金券详情页
 *
 */
public class SocietyVoucherDetailActivity extends BaseActivity implements
		DialogListener.ISimpleDialogListener {

	private LinearLayout left_ll;
	private TextView title_tv;

	private TextView voucherName;// 优惠券名称
	private TextView voucherUseDateLimit;// 优惠券使用时间限定
	private TextView voucherValue;// 优惠券面值
	private ListView giveVoucherListView;// 可选择赠劵编辑栏
	private RelativeLayout voucher_detail_shop_rl;// 商家快速跳转
	private TextView voucherSellPrice;// 代金券售价
	private Button addToShopCar;// 添加至购物车按钮
	private RelativeLayout giveVoucherListViewLl;// 可选代金券快
	private TextView businessName;// 商家名称
	private TextView chooseAny;// 可用赠支数量
	private LoadStateView loadStateView;// 异步网络执行状态类
	private TextView voucher_detail_shop_addr;
	private TextView voucher_detail_shop_distance;
	private ImageView voucher_detail_img;// 代金券图片
	private TextView voucher_detail_instructions_tv;// 代金券说明
	private TextView voucherLeftNum;// 代金券剩余数量

	private Context context;// activity上下文
	private SocietyVoucherService service;// 优惠券服务类

	/**
	 * Request code given to the confirm dialog; onPositiveButtonClicked does not read it, so this
	 * is the only dialog the activity handles.
	 */
	private static final int SELECT_GIVE_VOUCHER = 1;// 弹出对话框请求值
	/**
	 * Written by the worker thread and read on the UI thread only after queryVoucherHandler
	 * receives the result message.
	 */
	private VoucherItem voucherItem = null;
	/**
	 * The list the gift adapter shows; selection flags are kept on its items and later read by the
	 * checkout paths.
	 */
	private List<HandselVoucher> giveVoucherList;// 赠劵列表
	/**
	 * Filled by the worker thread from voucherItem, then moved into giveVoucherList by the handler
	 * on the UI thread.
	 */
	private List<HandselVoucher> tempGiveVoucherList;// 中间变量，接收后台赠劵列表
	/**
	 * Rebuilt on each initPage call with keys 1 to 10; used for the gift-limit text and the dialog
	 * message.
	 */
	private HashMap<Integer, String> numMap;// 1-10阿拉伯数字对应中文
	private GiveVoucherAdapter adapter;
	/**
	 * Stays 0 until initPage sets it from getVsGiveNumber; while it is 0, parentClickListener
	 * refuses every selection because any count is at least 0.
	 */
	private int giveVoucherMaxNum = 0;
	/**
	 * Refreshed on each buy click and each positive dialog click, so it reflects the login state
	 * at that moment.
	 */
	private boolean isLogin;
	/**
	 * Created on the thread that builds the activity, so handleMessage runs on the UI thread and
	 * may touch views.
	 */
	private Handler queryVoucherHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The loading indicator is stopped before the result is checked, so it ends even when
			// the message carries no known result.
			loadStateView.stopLoad();
			String reuslt = msg.getData().getString("result");
			if ("success".equals(reuslt)) {
				// The first load adopts the fetched list; later reloads clear it and copy the new
				// items in, keeping the same list object.
				if (giveVoucherList == null) {
					giveVoucherList = tempGiveVoucherList;
				} else {
					giveVoucherList.clear();
					giveVoucherList.addAll(tempGiveVoucherList);
				}
				// initPage runs before initListView because it sets giveVoucherMaxNum, which the
				// adapter's click handling depends on.
				initPage();
				initListView();
			} else if ("error".equals(reuslt)) {
				// "error" and "timeOut" lead to the same error view, whose retry restarts the
				// query.
				showNoIntent();
			} else if ("timeOut".equals(reuslt)) {
				showNoIntent();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voucher_detail);
		ExitUtil.getInstance().addActivity(this);
		this.context = this;
		// registerView must run first: bindListener and startThread use the view fields it
		// assigns.
		registerView();
		bindListener();
		startThread();
	}

	@Override
	protected void onDestroy() {

		// Removes each image this page recorded in the shared cache list from the download cache's
		// memory, using the key form class name, a dash, then the url.
		ExitUtil.getInstance().deleteActivity(this);
		// ---------------清空网络资源---------------
		List<String> list = CommonConstant.cacheImgUrlList
				.get(SocietyVoucherDetailActivity.class.getName());

		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				String url = SocietyVoucherDetailActivity.class.getName()
						+ "-" + list.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}

		// ---------------清空网络资源---------------
		System.gc();
		super.onDestroy();
	}

	private void registerView() {
		left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_tv = (TextView) findViewById(R.id.title_tv);
		voucherName = (TextView) findViewById(R.id.voucher_detail_shop_voucher_name);
		voucherUseDateLimit = (TextView) findViewById(R.id.voucher_detail_use_time_limit);
		voucherValue = (TextView) findViewById(R.id.voucher_detail_voucher_value);
		giveVoucherListView = (ListView) findViewById(R.id.voucher_detail_list);
		voucher_detail_shop_rl = (RelativeLayout) this
				.findViewById(R.id.voucher_detail_shop_rl);
		voucherSellPrice = (TextView) findViewById(R.id.voucher_detail_voucher_price);
		addToShopCar = (Button) findViewById(R.id.voucher_detail_buy);
		giveVoucherListViewLl = (RelativeLayout) findViewById(R.id.voucher_detail_rl3);
		businessName = (TextView) findViewById(R.id.voucher_detail_shop_name);
		chooseAny = (TextView) findViewById(R.id.voucher_detail_choose_any);
		loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
		voucher_detail_shop_addr = (TextView) findViewById(R.id.voucher_detail_shop_addr);
		voucher_detail_shop_distance = (TextView) findViewById(R.id.voucher_detail_shop_distance);
		voucher_detail_img = (ImageView) findViewById(R.id.voucher_detail_img);
		voucher_detail_instructions_tv = (TextView) findViewById(R.id.voucher_detail_instructions_tv);
		voucherLeftNum = (TextView) findViewById(R.id.voucher_detail_left_num);
	}

	private void bindListener() {
		left_ll.setOnClickListener(backOnClickListener);
		voucher_detail_shop_rl.setOnClickListener(shopOnClickListener);
	}

	/**
	 * 开始异步线程
	 * 
	 */
	private void startThread() {
		// Bundle.getInt returns 0 when the extra is missing, and the boxed value is never null, so
		// a missing id is caught by the greater-than-zero test.
		Integer sellVoucherId = getIntent().getExtras().getInt("voucherId");
		// An id of 0 or below starts no query and changes no view.
		if (sellVoucherId != null && sellVoucherId > 0) {
			// With a network the loading view starts and the query runs off the main thread;
			// without one the gift list is cleared and the no-network view is shown with a retry.
			if (ActivityUtil.checkNetWork(context)) {// 网络可用
				loadStateView.startLoad();
				Thread thread = new Thread(new QueryGiveVoucherRunable(
						sellVoucherId));
				thread.start();
			} else {
				giveVoucherListView.setAdapter(null);
				showNoInternet();
			}
		}
	}

	/**
	 * 初始化界面
	 * 
	 */
	private void initPage() {
		title_tv.setText("代金券详情");
		numMap = new HashMap<Integer, String>();
		numMap.put(1, "一");
		numMap.put(2, "两");
		numMap.put(3, "三");
		numMap.put(4, "四");
		numMap.put(5, "五");
		numMap.put(6, "六");
		numMap.put(7, "七");
		numMap.put(8, "八");
		numMap.put(9, "九");
		numMap.put(10, "十");

		// The stock is read before the null check that follows, and drives the remaining-count
		// label.
		int leftNum = voucherItem.getVsVoucherAvailableStoc();
		// For example 12 left shows "仅剩12张"; 31 or more hides the label.
		if (leftNum <= 30) {// 剩余数量不超过30才显示
			voucherLeftNum.setVisibility(View.VISIBLE);
			voucherLeftNum.setText("仅剩" + leftNum + "张");
		} else {
			voucherLeftNum.setVisibility(View.GONE);
		}

		if (voucherItem != null) {
			voucherName.setText(voucherItem.getVsVoucherName());
			// Only the text before the first space of each time is shown, dropping any time-of-day
			// part.
			String useTime = "使用期限:"
					+ voucherItem.getVsVoucherStartTime().split(" ")[0] + "至"
					+ voucherItem.getVsVoucherEndTime().split(" ")[0];

			voucherUseDateLimit.setText(useTime);

			// The price is split on the decimal point: "25" gives "￥25.00", while "25.5" keeps its
			// one digit and gives "￥25.5".
			String[] denominationArr = voucherItem.getVsVoucherPrice().split(
					"\\.");
			String[] strArr = new String[3];
			if (denominationArr.length == 1) {// 钱数没有角和分时
				strArr[0] = "￥";
				strArr[1] = denominationArr[0];
				strArr[2] = ".00";
			} else {
				strArr[0] = "￥";
				strArr[1] = denominationArr[0];
				strArr[2] = "." + denominationArr[1];
			}
			// 设置代金券售价样式
			SpannableString ss = new SpannableString(strArr[0] + strArr[1]
					+ strArr[2]);

			// Three size spans: the currency sign at 20dp, the whole part at 30dp, the decimal
			// part at 20dp. For "￥25.00" the ranges are 0 to 1, 1 to 3 and 3 to 6.
			ss.setSpan(new AbsoluteSizeSpan(ActivityUtil.dip2px(context, 20)),
					0, strArr[0].length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			ss.setSpan(new AbsoluteSizeSpan(ActivityUtil.dip2px(context, 30)),
					strArr[0].length(), strArr[0].length() + strArr[1].length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			ss.setSpan(new AbsoluteSizeSpan(ActivityUtil.dip2px(context, 20)),
					strArr[0].length() + strArr[1].length(), strArr[0].length()
							+ strArr[1].length() + strArr[2].length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			voucherSellPrice.setText(ss);
			voucherValue.setText(voucherItem.getVsVoucherDenomination());
			// The face value is drawn struck through, set against the sale price above.
			voucherValue.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

			// 最多能选
			giveVoucherMaxNum = voucherItem.getVsGiveNumber();
			// For example a limit of 2 reads "最多可选择其中的两款赠品".
			chooseAny.setText("最多可选择其中的" + numMap.get(giveVoucherMaxNum) + "款赠品");
			businessName.setText(voucherItem.getVsBusinessName());
			voucher_detail_shop_addr.setText(voucherItem.getVsBusinessAddress());
			SharedPreferences sButton = context.getSharedPreferences(
					"location_title", MODE_PRIVATE);
			String myLat = sButton.getString("location_lat", "");
			String myLng = sButton.getString("location_lng", "");
			// Distance is shown only when both saved coordinates are non-empty; they are parsed as
			// doubles and compared with the business location.
			if (!StringUtil.isNull(myLat) && !StringUtil.isNull(myLng)) {
				voucher_detail_shop_distance
						.setText(LocationUtil.getDistanceText(Double
								.parseDouble(myLat), Double.parseDouble(myLng),
								voucherItem.getVsBusinessLat(), voucherItem
										.getVsBusinessLng()));
			}

			// 判断代金券是否卖完
			if (voucherItem.getVsVoucherAvailableStoc() <= 0) {// 无库存
				// When sold out the button is greyed and relabelled, and no click listener is
				// attached to it here.
				addToShopCar.setBackgroundColor(Color.parseColor("#cccccc"));
				addToShopCar.setText("已售罄");
			} else {
				addToShopCar.setOnClickListener(addToShopCarOnClickListener);
			}
			// Sizing the image view runs in its own background task, separate from the picture
			// download below.
			setVoucherImageHeight();
			if (voucherItem.getVsVoucherPicture() != null) {
				setVouherImage(voucherItem.getVsVoucherPicture());// 设置图片
			} else {
				voucher_detail_img
						.setBackgroundResource(R.drawable.voucher_image);
			}
			// Default rules, shown when the voucher carries no instructions of its own.
			String instructionsText = "1.此优惠券仅限每人使用一张；" + "\n"
					+ "2.本券不可兑换现金，只能应用于指定商家消费使用；" + "\n" + "3.本券需在有效期内使用，过期不予使用；" + "\n"
					+ "4.本券最后的解释权归社区部落所有.";
			if (!StringUtil.isNull(voucherItem.getVsVoucherInstructions())) {
				voucher_detail_instructions_tv.setText(setVouhcerInstructions(voucherItem.
								getVsVoucherInstructions()));
			} else {
				voucher_detail_instructions_tv.setText(instructionsText);
			}
		}
	}

	/**
	 * Splits the text on the literal marker "(#enter#)", numbers each piece from 1, and joins the
	 * pieces with CRLF, with no break after the last one.
	 */
	private String setVouhcerInstructions(String vouhcerInstructions) {
		String[] instructionsArr = vouhcerInstructions.split("\\(#enter#\\)");// 代金券使用说明以(#enter#)分隔
		StringBuffer instructionsBuffer = new StringBuffer();
		if (instructionsArr != null && instructionsArr.length > 0) {
			for (int i = 0; i < instructionsArr.length; i++) {
				// A piece that already contains its own number anywhere is kept as it is. For
				// example "a(#enter#)2.b" gives "1.a", CRLF, "2.b"; a first piece "10元" also
				// contains "1" and stays unnumbered.
				if (instructionsArr[i].indexOf(String.valueOf(i + 1)) >= 0) {
					if ((i + 1) == instructionsArr.length) {
						instructionsBuffer.append(instructionsArr[i]);
					} else {
						instructionsBuffer.append(instructionsArr[i]
								+ "\r\n");
					}
				} else {
					if ((i + 1) == instructionsArr.length) {
						instructionsBuffer.append((i + 1) + "."
								+ instructionsArr[i]);
					} else {
						instructionsBuffer.append((i + 1) + "."
								+ instructionsArr[i] + "\r\n");
					}
				}
			}
		}
		return String.valueOf(instructionsBuffer);
	}

	/**
	 * 设置代金券图片高度
	 * 
	 */
	private void setVoucherImageHeight() {
		// The picture is fetched off the main thread, and the view is sized once it is in.
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... arg0) {
				Bitmap bitmap;
				// Opens the picture through DownloadBitmap under "shequ"; when no stream comes
				// back, the bundled voucher drawable is decoded instead.
				InputStream is = DownloadBitmap.getInputStream(context, "shequ", voucherItem.getVsVoucherPicture());
				if(is != null){
					bitmap = BitmapFactory.decodeStream(is);
			
				}else{
					bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.voucher_image);
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				int bmWidth = bitmap.getWidth();
				int bmHeight = bitmap.getHeight();
				int imageWidth = ActivityUtil.getWindowWidth(context);
				// Height scales with the window width to keep the aspect ratio; a 600x300 picture
				// on a 1080-pixel-wide window gives 1080*300/600 = 540. Multiplying before
				// dividing keeps integer precision.
				int imageHeight = imageWidth * bmHeight / bmWidth;

				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
						imageWidth, imageHeight);

				voucher_detail_img.setLayoutParams(param);
			}
		}.execute();
	}

	/**
	 * 设置代金券图片
	 * 
	 */
	private void setVouherImage(String image) {
		String url = ActivityUtil.changeImageUrl(context,
				SocietyVoucherDetailActivity.class, image);
		// Only when the view's tag differs from the url plus ",true" is the placeholder shown and
		// a download task queued; doTask is called with this class name every time.
		String tag = url + ",true";
		if (!tag.equals(String.valueOf(voucher_detail_img.getTag()))) {
			voucher_detail_img.setImageResource(R.drawable.voucher_image);
			CommonConstant.downloadImage.addTask(url, voucher_detail_img);
		}
		CommonConstant.downloadImage.doTask(SocietyVoucherDetailActivity.class
				.getName());
	}

	/**
	 * 初始化listView
	 * 
	 */
	private void initListView() {
		// With no gifts the whole gift block is hidden and the list gets no adapter.
		if (giveVoucherList != null && giveVoucherList.size() > 0) {
			adapter = new GiveVoucherAdapter(giveVoucherList);
			giveVoucherListView.setAdapter(adapter);
		} else {
			giveVoucherListViewLl.setVisibility(View.GONE);
			giveVoucherListView.setAdapter(null);
		}
	}

	/**
	 * 无网络提示
	 * 
	 */
	private void showNoInternet() {
		// Both error views use the same retry listener, which reruns startThread.
		loadStateView.showNoIntent();
		loadStateView.setOnNoIntentRefresh(reload_tv_click_listener);
	}

	/**
	 * 显示异步获得数据出错
	 * 
	 */
	private void showNoIntent() {
		loadStateView.showError();
		loadStateView.setOnLoadErrorRlOnClick(reload_tv_click_listener);
	}

	/**
	 * Shows the gift vouchers; each row toggles its item's select flag and has a button that opens
	 * the gift's shop.
	 */
	private class GiveVoucherAdapter extends BaseAdapter {

		private List list;

		public GiveVoucherAdapter(List list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			if (list != null && list.size() > 0) {
				return list.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			Object object = null;
			if (list != null && list.size() > 0) {
				object = list.get(position);
			}
			return object;
		}

		@Override
		public long getItemId(int position) {
			long id = 0;
			if (list != null && list.size() > 0) {
				id = position;
			}
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			// Rows are recycled: the holder is built once per inflated view and fetched from the
			// tag afterwards.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.adapter_voucher_detail, null);
				viewHolder.selectImg = (ImageView) convertView
						.findViewById(R.id.adapter_voucher_detail_select_iv);
				viewHolder.voucherValue = (TextView) convertView
						.findViewById(R.id.adapter_voucher_detail_value);
				viewHolder.useTime = (TextView) convertView
						.findViewById(R.id.adapter_voucher_detail_use_limit_time);
				viewHolder.shopName = (TextView) convertView
						.findViewById(R.id.adapter_voucher_detail_shop_name);
				viewHolder.parentRl = (RelativeLayout) convertView
						.findViewById(R.id.adapter_voucher_detail_parent_rl);
				viewHolder.goShop = (Button) convertView
						.findViewById(R.id.adapter_voucher_detail_shop);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			HandselVoucher handselVoucher = (HandselVoucher) list.get(position);

			// Same price layout as the page price, but at 12dp, 16dp and 12dp.
			String[] denominationArr = handselVoucher.getDenomination().split(
					"\\.");
			String[] strArr = new String[3];
			if (denominationArr.length == 1) {// 钱数没有角和分时
				strArr[0] = "￥";
				strArr[1] = denominationArr[0];
				strArr[2] = ".00";
			} else {
				strArr[0] = "￥";
				strArr[1] = denominationArr[0];
				strArr[2] = "." + denominationArr[1];
			}
			// 设置赠劵面值样式
			SpannableString ss = new SpannableString(strArr[0] + strArr[1]
					+ strArr[2]);

			ss.setSpan(new AbsoluteSizeSpan(ActivityUtil.dip2px(context, 12)),
					0, strArr[0].length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			ss.setSpan(new AbsoluteSizeSpan(ActivityUtil.dip2px(context, 16)),
					strArr[0].length(), strArr[0].length() + strArr[1].length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			ss.setSpan(new AbsoluteSizeSpan(ActivityUtil.dip2px(context, 12)),
					strArr[0].length() + strArr[1].length(), strArr[0].length()
							+ strArr[1].length() + strArr[2].length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			viewHolder.voucherValue.setText(ss);
			viewHolder.shopName.setText(handselVoucher.getName());
			// Keeps the date part of each time and turns dashes into slashes.
			String startTimeStr = handselVoucher.getStartTime().split(" ")[0]
					.replaceAll("-", "/");
			String endTimeStr = handselVoucher.getEndTime().split(" ")[0]
					.replaceAll("-", "/");
			viewHolder.useTime.setText("使用期限:" + startTimeStr + "至" + endTimeStr);

			if (handselVoucher.isSelect()) {
				viewHolder.selectImg.setVisibility(View.VISIBLE);
			} else {
				viewHolder.selectImg.setVisibility(View.INVISIBLE);
			}
			// ------------------给控件添加监听器----------------------
			viewHolder.parentRl.setTag(position);
			viewHolder.parentRl.setOnClickListener(parentClickListener);
			viewHolder.goShop.setTag(position);
			viewHolder.goShop.setOnClickListener(goShopOnClickListener);
			// ------------------给控件添加监听器----------------------
			return convertView;
		}

		private View.OnClickListener goShopOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				int postion = (Integer) view.getTag();
				HandselVoucher handselVoucher = (HandselVoucher) list.get(postion);
				Integer businessZanTypeId = handselVoucher.getBusinessZanTypeId();
				String businessZanType = handselVoucher.getBusinessZanType();
				Integer bussinessId = handselVoucher.getBusinessId();
				// Here a "canyin" type with an id opens the canyin shop page, and any other
				// non-empty type with an id the mendian shop page.
				if (StringUtil.isNull(businessZanType)
						|| businessZanTypeId == null) {
					// With an empty type or no type id, the generic business page opens with only
					// the business id.
					Intent intent = new Intent();
					intent.putExtra("bussinessId", bussinessId);
					intent.setClass(context,
							SocietyLowBussinessInfoActivity.class);
					context.startActivity(intent);
				} else if ("canyin".equals(businessZanType)) {
					ActivityUtil.ShowCanyinShopIndexActivity(context, bussinessId,
							businessZanTypeId);
				} else {
					ActivityUtil.ShowMendianShopIndexActivity(context, bussinessId,
							businessZanTypeId);
				}
			}
		};

		private View.OnClickListener parentClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Selecting first counts every selected item; with a limit of 2 and two already
				// selected, a third tap only shows a toast. Deselecting is always allowed.
				Integer position = (Integer) view.getTag();
				HandselVoucher handselVoucher = (HandselVoucher) list.get(position);
				if (!handselVoucher.isSelect()) {
					int num = 0;
					for (int i = 0; i < list.size(); i++) {
						HandselVoucher tempHandselVoucher = (HandselVoucher) list
								.get(i);
						if (tempHandselVoucher.isSelect()) {
							num++;
						}
					}
					if (num >= giveVoucherMaxNum) {
						ToastUtil
								.showToast(
										context,
										"你选择数量已经达到最大值，如要继续选择，请把其他的选择项去掉一个",
										1);
					} else {
						handselVoucher.setSelect(true);
					}
				} else {
					handselVoucher.setSelect(false);
				}
				// Redraws the rows so the check marks match the new flags.
				notifyDataSetChanged();
			}
		};

		class ViewHolder {
			TextView voucherValue;
			TextView useTime;
			TextView shopName;
			RelativeLayout parentRl;
			ImageView selectImg;
			Button goShop;
		}
	}

	// -------------------------view监听器-----------------------
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Reached when the user agrees to give up further gift choices; like the buy path it sends
		// the current selection and voucher to the order page, or opens login when signed out.
		isLogin = ActivityUtil.isLogin(context);

		if (isLogin) {
			List<HandselVoucher> list = new ArrayList<HandselVoucher>();
			if (giveVoucherList != null && giveVoucherList.size() > 0) {
				for (HandselVoucher handselVoucher : giveVoucherList) {
					if (handselVoucher.isSelect()) {// 选中的赠劵
						list.add(handselVoucher);
					}
				}
			}
			Intent intent = new Intent(SocietyVoucherDetailActivity.this,
					SocietyVoucherMakeSureOrderActivity.class);
			intent.putExtra("voucherItem", voucherItem);
			intent.putExtra("giveList", (Serializable) list);
			startActivity(intent);
		} else {
			ActivityUtil.showLoginActivity(context);
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {

	}

	private View.OnClickListener backOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			SocietyVoucherDetailActivity.this.onBackPressed();
		}
	};

	private View.OnClickListener reload_tv_click_listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Retry from either error view reruns the whole query.
			startThread();
		}
	};

	/**
	 * 进入商家主页监听器
	 * 
	 */
	private View.OnClickListener shopOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Routes like the gift shop button, except that only "mendian" and "canyin" open a
			// shop; any other non-empty type with an id does nothing.
			Integer businessZanTypeId = voucherItem.getVsBusinessZanTypeId();
			String businessZanType = voucherItem.getVsBusinessZanType();
			Integer bussinessId = voucherItem.getVsBusinessId();
			if (StringUtil.isNull(businessZanType) || businessZanTypeId == null) {
				Intent intent = new Intent();
				intent.putExtra("bussinessId", bussinessId);
				intent.setClass(context, SocietyLowBussinessInfoActivity.class);
				context.startActivity(intent);
			} else {
				if ("mendian".equals(businessZanType)) {
					ActivityUtil.ShowMendianShopIndexActivity(context, bussinessId,
							businessZanTypeId);
				} else if ("canyin".equals(businessZanType)) {
					ActivityUtil.ShowCanyinShopIndexActivity(context, bussinessId,
							businessZanTypeId);
				}
			}
		}
	};

	/**
	 * 前去确认购物车
	 * 
	 */
	private View.OnClickListener addToShopCarOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Login is checked up front but acted on only when no dialog is shown; the dialog's
			// positive button checks it again.
			isLogin = ActivityUtil.isLogin(context);

			List<HandselVoucher> list = new ArrayList<HandselVoucher>();
			if (giveVoucherList != null && giveVoucherList.size() > 0) {
				for (HandselVoucher handselVoucher : giveVoucherList) {
					if (handselVoucher.isSelect()) {// 选中的赠劵
						list.add(handselVoucher);
					}
				}
			}

			int giveVoucherSize = 0;
			if (giveVoucherList != null && giveVoucherList.size() > 0) {
				giveVoucherSize = giveVoucherList.size();
			}

			int selectGiveVoucherSize = list.size();
			// The dialog appears only when fewer gifts are picked than both the list size and the
			// limit. With 3 gifts and a limit of 2, one pick shows it and two picks go on; with no
			// gifts it never shows.
			if ((selectGiveVoucherSize < giveVoucherSize)
					&& (selectGiveVoucherSize < giveVoucherMaxNum)) {
				setTheme(R.style.DefaultLightTheme);
				SimpleDialogFragment
						.createBuilder(
								context,
								SocietyVoucherDetailActivity.this
										.getSupportFragmentManager())
						.setTitle("提示")
						.setMessage(
								"您最多可以免费选择"
										+ numMap.get(giveVoucherMaxNum)
										+ "款代金券，是否放弃选择？")
						.setPositiveButtonText("确定")
						.setNegativeButtonText("取消")
						.setRequestCode(SELECT_GIVE_VOUCHER).show();
			} else {
				if (isLogin) {
					Intent intent = new Intent(
							SocietyVoucherDetailActivity.this,
							SocietyVoucherMakeSureOrderActivity.class);
					intent.putExtra("voucherItem", voucherItem);
					intent.putExtra("giveList", (Serializable) list);
					startActivity(intent);
				} else {
					ActivityUtil.showLoginActivity(context);
				}

			}
		}
	};

	// -------------------------view监听器-----------------------
	// -------------------------------service访问---------------------------
	/**
	 * 查询代金券信息
	 * 
	 * 
	 */
	private class QueryGiveVoucherRunable implements Runnable {
		/**
		 * Loads the voucher detail for one id and reports the outcome to queryVoucherHandler.
		 */
		private Integer sellVoucherId;

		public QueryGiveVoucherRunable(Integer sellVoucherId) {
			this.sellVoucherId = sellVoucherId;
		}

		@Override
		public void run() {
			// The service is made on the first run and reused on later retries.
			if (service == null) {
				service = new SocietyVoucherServiceIml(context);
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			// The result is chosen from the reply: a positive id means success, an item with a
			// null id means error, and no item means timeOut. An item whose id is 0 or below
			// matches none, so no result is put and the handler only stops the loading view.
			voucherItem = service.queryVoucherDetail(context, sellVoucherId);

			if (voucherItem != null && voucherItem.getVsId() != null
					&& voucherItem.getVsId() > 0) {
				tempGiveVoucherList = voucherItem.getHandselVoucherList();
				bundle.putString("result", "success");
			} else if (voucherItem != null && voucherItem.getVsId() == null) {
				bundle.putString("result", "error");
			} else if (voucherItem == null) {
				bundle.putString("result", "timeOut");
			}
			message.setData(bundle);
			// Hands the result to the UI thread, where the handler updates the views.
			queryVoucherHandler.sendMessage(message);
		}
	}

	// --------------------------service访问---------------------------
}
