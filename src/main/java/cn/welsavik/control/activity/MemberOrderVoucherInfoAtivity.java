/*
 * Shows one voucher order, fetched by the integer "id" intent extra, and lets the member pay for
 * it or cancel it. onCreate binds the views, then initializePage starts VoucherOrderThread, which
 * asks SocietyVoucherService for the order and posts success, error or timeout to
 * VoucherOrderHandle; on success that handler fills the gift list and calls setPageShow.
 * Cancelling goes through a lazily built confirmation dialog, then CancleOrderThread, then
 * CancleOrderHandle, which switches the page to the closed look and returns result 1001. The
 * worker threads write voucherOrder and voucherService, which the handlers and listeners then
 * read; the static voucherOrderState flag makes onRestart reload.
 */
package cn.welsavik.control.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.societyContent.SocietyVoucherApliyPayActivity;
import cn.welsavik.control.activity.societyContent.SocietyVoucherListActivity;
import cn.welsavik.control.view.ElasticScrollView;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.control.view.MeasuredListView;
import cn.welsavik.pojo.HandselVoucher;
import cn.welsavik.pojo.VoucherItem;
import cn.welsavik.pojo.VoucherOrder;
import cn.welsavik.service.SocietyVoucherService;
import cn.welsavik.service.impl.SocietyVoucherServiceIml;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.DateUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the details of a voucher order and lets the member pay or cancel it.
 */
public class MemberOrderVoucherInfoAtivity extends BaseActivity{
	/**
	 * The activity itself, assigned in onCreate; used for dialogs, toasts, inflation and building
	 * the service.
	 */
	private Context voucher_context = null;
	// ID of the order to show
	private Integer voucherId = null;
	/**
	 * Created by whichever worker thread runs first, then reused by later loads and cancels.
	 */
	private SocietyVoucherService voucherService = null;
	// confirmation dialog for cancelling the order
	private Dialog cancleOrderDialog = null;

	/**
	 * Assigned by VoucherOrderThread from each load, including failed ones; the handler reads it
	 * only on the success path, where it is non-null with a positive order ID.
	 */
	private VoucherOrder voucherOrder = null;
	/**
	 * Backing data for handselAdapter, taken from voucherOrder when a successful load carries
	 * gifts.
	 */
	private List<HandselVoucher> vouchersList = null;

	private TextView title_tv = null;
	private TextView voucher_order_info_state_tv, voucher_order_info_number, 
	voucher_order_info_num, voucher_order_info_price, voucher_order_info_shopname, 
	voucher_order_info_title, voucher_order_info_time, voucher_order_info_price_da,
	voucher_order_info_price_xiao;
	private ImageView voucher_order_info_state_iv = null;
	private MeasuredListView order_info_handsel_list = null;
	private Button voucher_order_info_cancel,voucher_order_info_goto = null;
	private LinearLayout voucher_order_info_zeng_ll = null;
	private LinearLayout title_left_ll = null;
	private LoadStateView loadStateView = null;
	private ElasticScrollView voucher_order_info_sv = null;
	/**
	 * Created on the first load that has gifts; reset to null when a reload has none, so the next
	 * load with gifts attaches a fresh adapter.
	 */
	private VoucherHandselAdapter handselAdapter = null;

	/**
	 * Created on the main thread with the no-argument constructor, so messages from
	 * VoucherOrderThread are handled on the UI thread, where views may be touched.
	 */
	private Handler VoucherOrderHandle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (loadStateView != null) {
				loadStateView.stopLoad();
			}
			// VoucherOrderThread sends "success" for an order with a positive ID, "error" for one
			// with ID 0 or below, and "timeout" when the service returned null.
			String result = msg.getData().getString("result");
			if ("success".equals(result)) {
				if (voucherOrder.getVouchersList() != null && voucherOrder.getVouchersList().size() > 0) {
					voucher_order_info_zeng_ll.setVisibility(View.VISIBLE);
					vouchersList = voucherOrder.getVouchersList();
					// The adapter reads the vouchersList field directly, so after the field is
					// reassigned a notify is enough to show the new gifts.
					if (handselAdapter == null) {
						handselAdapter = new VoucherHandselAdapter();
						order_info_handsel_list.setAdapter(handselAdapter);
					} else {
						handselAdapter.notifyDataSetChanged();
					}
				} else {
					// Detaching the adapter keeps a stale gift list from a previous load from
					// being shown.
					handselAdapter = null;
					order_info_handsel_list.setAdapter(null);
					voucher_order_info_zeng_ll.setVisibility(View.GONE);
				}
				// Runs after the gift list is set, so both the header and the list reflect the
				// same order.
				setPageShow();
				// Posting defers the scroll until after the view changes queued above, so the page
				// opens at the top.
				voucher_order_info_sv.post(new Runnable() {
					@Override
					public void run() {
						voucher_order_info_sv.smoothScrollTo(0, 0);
					}
				});
			} else if ("error".equals(result)) {
				if (loadStateView != null) {
					loadStateView.showNoResult();
				}
			} else if ("timeout".equals(result)) {
				// A retry tap on the error view goes through querySeiviceData, which checks the
				// network again.
				if (loadStateView != null) {
					loadStateView.showError();
					loadStateView
							.setOnLoadErrorRlOnClick(refresh_data_listener);
				}
			}
		}
	};

	/**
	 * Handles the result of CancleOrderThread on the UI thread; on success the page takes the
	 * closed look, and both buttons are hidden so the order cannot be paid or cancelled again.
	 */
	private Handler CancleOrderHandle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String result = msg.getData().getString("result");
			if ("success".equals(result)) {
				voucher_order_info_state_iv
						.setBackgroundResource(R.drawable.voucher_order_info_cancle);
				voucher_order_info_state_tv.setText("");
				voucher_order_info_goto.setVisibility(View.GONE);
				voucher_order_info_goto.setText("");
				voucher_order_info_cancel.setVisibility(View.GONE);
				// Keeping the local state in step means setPageShow and the goto listener now
				// treat the order as closed rather than wait_pay.
				voucherOrder.setOrderState("closed");
				ToastUtil.showToast(voucher_context, "", 0);
				Intent data=new Intent();
				Bundle bundle=new Bundle();
				// The static flag outlives this screen; onRestart checks it to reload and report
				// the change again.
				voucherOrderState="yes";
				bundle.putString("isChange",voucherOrderState);
				data.putExtras(bundle);
				// Result code 1001 with "isChange" set to "yes" tells the opener that the order
				// changed.
				setResult(1001,data);
			} else {
				ToastUtil.showToast(voucher_context, "", 0);
			}
			// Dismissed on both outcomes so the progress dialog never stays up after the call
			// returns.
			if (progressDialog!=null&&progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		};
	};

	/**
	 * Back button in the title bar
	 */
	private View.OnClickListener title_left_listener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			onBackPressed();
		}
	};

	/**
	 * Reloads the order data
	 */
	private View.OnClickListener refresh_data_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Shared by the no-network view and the timeout error view as their retry action.
			querySeiviceData();
		}
	};

	/**
	 * Set to "yes" once the order state has changed, so callers can refresh
	 */
	public static String voucherOrderState="";
	/**
	 * Goes to payment for an unpaid order, otherwise to the voucher list
	 */
	private View.OnClickListener voucher_order_info_goto_listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// For wait_pay, the order is repackaged as a VoucherItem plus its gifts, total price,
			// count and the order itself for the payment screen; any other non-empty state opens
			// the voucher list.
			Intent intent = new Intent();
			if ("wait_pay".equals(voucherOrder.getOrderState())) {
				VoucherItem voucherItem = new VoucherItem();
				voucherItem.setVsVoucherName(voucherOrder.getVoucherName());
				voucherItem.setVsVoucherDenomination(voucherOrder
						.getVoucherWorth());
				voucherItem.setVsVoucherStartTime(voucherOrder
						.getVoucherStartTime());
				voucherItem.setVsVoucherEndTime(voucherOrder.getVoucherEndTime());
				List<HandselVoucher> giveList = new ArrayList<HandselVoucher>();
				giveList = voucherOrder.getVouchersList();
				intent.setClass(voucher_context,SocietyVoucherApliyPayActivity.class);
				intent.putExtra("voucherItem", voucherItem);
				// The cast selects the Serializable overload of putExtra for the list.
				intent.putExtra("giveList", (Serializable) giveList);
				intent.putExtra("totalPrice", voucherOrder.getOrderPrice());
				intent.putExtra("voucherNume", voucherOrder.getVoucherNum());
				intent.putExtra("voucherOrder", voucherOrder);
			} else if (!StringUtil.isNull(voucherOrder.getOrderState())) {
				intent.setClass(voucher_context, SocietyVoucherListActivity.class);
			}
			startActivity(intent);
			// Applies the zoom transition to the screen just started.
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		}
	};

	/**
	 * Closes the cancel confirmation dialog
	 */
	private View.OnClickListener cancleDelete_listener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if ((cancleOrderDialog != null) && cancleOrderDialog.isShowing()) {
				cancleOrderDialog.dismiss();
			}
		}
	};

	/**
	 * Created on the first confirmed cancel and reused afterwards; CancleOrderHandle dismisses it.
	 */
	private ProgressDialog progressDialog=null;
	/**
	 * Confirms cancelling the order
	 */
	private View.OnClickListener determineDelete_listener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// The confirmation dialog is closed before the progress dialog appears, so only one is
			// visible at a time.
			if ((cancleOrderDialog != null) && cancleOrderDialog.isShowing()) {
				cancleOrderDialog.dismiss();
			}
			if (progressDialog==null) {
				progressDialog=new ProgressDialog(voucher_context);
			}
			progressDialog.setMessage("");
			progressDialog.show();
			// The cancel call runs off the UI thread, and its result comes back through
			// CancleOrderHandle.
			Thread thread = new Thread(new CancleOrderThread());
			thread.start();
		}
	};

	/**
	 * Opens the cancel confirmation dialog
	 */
	private View.OnClickListener order_info_cancel_listener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// The dialog is built on the first tap only and then shown again on later taps.
			if (cancleOrderDialog == null) {
				setDeleteMoodFlag();
			}
			cancleOrderDialog.show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or the framework rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_member_order_voucher_info);

		voucher_context = this;

		// Registered with ExitUtil here and removed again in onDestroy.
		ExitUtil.getInstance().addActivity(this);

		// Views must be bound before initializePage, which writes the title and may start loading
		// into loadStateView.
		registerView();

		initializePage();

		bindListener();
	}

	/**
	 * Binds every view once; nothing here depends on order data.
	 */
	private void registerView() {
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		voucher_order_info_sv = (ElasticScrollView) findViewById(R.id.voucher_order_info_sv);
		voucher_order_info_state_iv = (ImageView) findViewById(R.id.voucher_order_info_state_iv);
		voucher_order_info_state_tv = (TextView) findViewById(R.id.voucher_order_info_state_tv);
		voucher_order_info_number = (TextView) findViewById(R.id.voucher_order_info_number);
		voucher_order_info_num = (TextView) findViewById(R.id.voucher_order_info_num);
		voucher_order_info_price = (TextView) findViewById(R.id.voucher_order_info_price);
		voucher_order_info_price_da = (TextView) findViewById(R.id.voucher_order_info_price_da);
		voucher_order_info_price_xiao = (TextView) findViewById(R.id.voucher_order_info_price_xiao);
		voucher_order_info_goto = (Button) findViewById(R.id.voucher_order_info_goto);
		voucher_order_info_shopname = (TextView) findViewById(R.id.voucher_order_info_shopname);
		voucher_order_info_title = (TextView) findViewById(R.id.voucher_order_info_title);
		voucher_order_info_time = (TextView) findViewById(R.id.voucher_order_info_time);
		voucher_order_info_zeng_ll = (LinearLayout) findViewById(R.id.voucher_order_info_zeng_ll);
		order_info_handsel_list = (MeasuredListView) findViewById(R.id.order_info_handsel_list);
		voucher_order_info_cancel = (Button) findViewById(R.id.voucher_order_info_cancel);
		// Hidden until setPageShow finds a wait_pay order, so no cancel button shows while the
		// page loads.
		voucher_order_info_cancel.setVisibility(View.GONE);
		loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
	}

	private void initializePage() {
		title_tv.setText("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		if (getIntent().getExtras() != null) {
			// Bundle.getInt yields 0 when the extras exist but lack "id", and the query then runs
			// with 0.
			voucherId = getIntent().getExtras().getInt("id");
			querySeiviceData();
		} else {
			if (loadStateView != null) {
				loadStateView.showNoResult();
			}
		}
	}

	private void bindListener() {
		title_left_ll.setOnClickListener(title_left_listener);
		voucher_order_info_goto.setOnClickListener(voucher_order_info_goto_listener);
		voucher_order_info_cancel.setOnClickListener(order_info_cancel_listener); 
	}

	/**
	 * Loads the order in the background if the network is available
	 */
	private void querySeiviceData() {
		// Without a network, the worker thread is not started and the no-network view offers a
		// refresh that retries this method.
		if (ActivityUtil.checkNetWork(voucher_context)) {
			if (loadStateView != null) {
				loadStateView.startLoad();
			}
			Thread thread = new Thread(new VoucherOrderThread());
			thread.start();
		} else {
			if (loadStateView != null) {
				loadStateView.showNoIntent();
				loadStateView.setOnNoIntentRefresh(refresh_data_listener);
			}
		}
	}

	/**
	 * Fills the page from the loaded order
	 */
	private void setPageShow() {
		// Picks the status image, text and button visibility from the order state; a state outside
		// these four leaves them as they were.
		if ("wait_pay".equals(voucherOrder.getOrderState())) {
			voucher_order_info_state_iv
					.setBackgroundResource(R.drawable.order_state_unpay);
			voucher_order_info_state_tv.setText("");
			voucher_order_info_goto.setVisibility(View.VISIBLE);
			voucher_order_info_goto.setText("");
			// Only a wait_pay order shows the cancel button.
			voucher_order_info_cancel.setVisibility(View.VISIBLE);
		} else if ("already_pay".equals(voucherOrder.getOrderState())) {
			voucher_order_info_state_iv
					.setBackgroundResource(R.drawable.order_state_success);
			voucher_order_info_state_tv.setText("");
			voucher_order_info_goto.setVisibility(View.GONE);
			voucher_order_info_goto.setText("");
		} else if ("already_consume".equals(voucherOrder.getOrderState())) {
			voucher_order_info_state_iv
					.setBackgroundResource(R.drawable.order_state_success);
			voucher_order_info_state_tv.setText("\ufffd\ufffd\ufffd\ufffd\ufffd");
			voucher_order_info_goto.setVisibility(View.GONE);
			voucher_order_info_goto.setText("");
		} else if ("closed".equals(voucherOrder.getOrderState())) {
			voucher_order_info_state_iv
					.setBackgroundResource(R.drawable.voucher_order_info_cancle);
			voucher_order_info_state_tv.setText("");
			voucher_order_info_goto.setVisibility(View.GONE);
			voucher_order_info_goto.setText("");
		}
		
		// split the price into integer and decimal parts
		String voucherWorth = voucherOrder.getVoucherWorth();
		// Splits the formatted worth at its last dot, so a value such as 12.50 shows "12" large
		// and ".50" small, keeping the dot; with no dot the small part becomes "00", and an empty
		// worth shows "00" for both parts.
		if (!StringUtil.isNull(voucherWorth)) {
			voucherWorth = StringUtil.formatPrice(Double.valueOf(voucherWorth));
			if (voucherWorth.contains(".")) {
				voucher_order_info_price_da.setText(voucherWorth.substring(0, voucherWorth.lastIndexOf(".")));
				voucher_order_info_price_xiao.setText(voucherWorth.substring(voucherWorth.lastIndexOf("."), voucherWorth.length()));
			} else {
				voucher_order_info_price_da.setText(voucherWorth);
				voucher_order_info_price_xiao.setText("00");
			}
		} else {
			voucher_order_info_price_da.setText("00");
			voucher_order_info_price_xiao.setText("00");
		}
		voucher_order_info_number.setText(voucherOrder.getOrderCode());
		voucher_order_info_num.setText("" + voucherOrder.getVoucherNum() + "\ufffd\ufffd");
		// The order price is parsed as a double and passed through the same StringUtil.formatPrice
		// as the worth.
		voucher_order_info_price.setText("\ufffd\ufffd" + StringUtil.formatPrice(Double.parseDouble(voucherOrder.getOrderPrice())));
		voucher_order_info_shopname.setText(voucherOrder.getBusinessName());
		voucher_order_info_title.setText(voucherOrder.getVoucherName());
		// Start and end dates are both converted with DateUtil format mode 1.
		voucher_order_info_time.setText(""
				+ DateUtil.changeTimeFormat(voucherOrder.getVoucherStartTime(), 1)
				+ ""
				+ DateUtil.changeTimeFormat(voucherOrder.getVoucherEndTime(), 1));
	}

	/**
	 * Builds the cancel confirmation dialog
	 */
	private void setDeleteMoodFlag() {
		// Reuses the delete mood-flag dialog layout with the dialog style; the two buttons close
		// the dialog or confirm the cancel.
		cancleOrderDialog = new Dialog(voucher_context, R.style.dialog);
		View view = LinearLayout.inflate(voucher_context, R.layout.dialog_delete_member_mood_flag, null);
		cancleOrderDialog.setContentView(view);
		TextView dialog_message_tv = (TextView) view.findViewById(R.id.dialog_message_tv);
		dialog_message_tv.setText("");
		Button  cancleDelete = (Button) view.findViewById(R.id.dialog_cancle_delete_member_mood_flag), 
		 determineDelete = (Button) view.findViewById(R.id.doalog_determine_delete_member_mood_flag);
		cancleDelete.setOnClickListener(cancleDelete_listener);
		determineDelete.setOnClickListener(determineDelete_listener);
	}
	
	/**
	 * Returning to this screen with the flag at "yes", for example after the payment screen,
	 * reloads the order and sets result 1001 again so the opener still sees the change.
	 */
	protected void onRestart() {
		if("yes".equals(voucherOrderState)){
			querySeiviceData();
			Intent data=new Intent();
			Bundle bundle=new Bundle();
			bundle.putString("isChange",voucherOrderState);
			data.putExtras(bundle);
			setResult(1001,data);
		}
		super.onRestart();
	}

	/**
	 * Images shown here are cached in memory under keys built from this class name, so they are
	 * released when the screen goes away.
	 */
	protected void onDestroy() {
		// release the images this activity cached in memory
		ExitUtil.getInstance().deleteActivity(this);
		List<String> urlList = CommonConstant.cacheImgUrlList
				.get(MemberOrderVoucherInfoAtivity.class.getName());
		if (urlList != null && urlList.size() > 0) {
			for (int i = 0; i < urlList.size(); i++) {
				// The key is the class name, a hyphen and the stored URL, matching how the images
				// were cached for this activity.
				String url = MemberOrderVoucherInfoAtivity.class.getName() + "-" + urlList.get(i);
				CommonConstant.downloadImage
						.deleteImageMemoryCache(url);
			}
		}
		// Only a hint to the runtime to collect the released images.
		System.gc();
		super.onDestroy();
	}

	/**
	 * Cancels the order in the background
	 */
	private class CancleOrderThread implements Runnable {

		@Override
		public void run() {
			// Collects the outcome in a Bundle under "result", the key CancleOrderHandle reads.
			Message message = new Message();
			Bundle bundle = new Bundle();
			if (voucherService == null) {
				voucherService = new SocietyVoucherServiceIml(voucher_context);
			}
			// The service's boolean maps straight to "success" or "error"; there is no timeout
			// case for cancelling.
			boolean isSuccess = voucherService.cancleVoucherOrder(voucherId);
			if (isSuccess) {
				bundle.putString("result", "success");
			} else {
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			CancleOrderHandle.sendMessage(message);
		}
	}

	/**
	 * Loads the order details in the background
	 */
	private class VoucherOrderThread implements Runnable {

		/**
		 * Runs the order query off the UI thread and always sends exactly one message to
		 * VoucherOrderHandle.
		 */
		@Override
		public void run() {
			Message message = new Message();
			Bundle bundle = new Bundle();
			if (voucherService == null) {
				voucherService = new SocietyVoucherServiceIml(voucher_context);
			}
			voucherOrder = voucherService.queryVoucherOrderInfo(voucherId);
			// For example, an order with ID 57 gives "success", one with ID 0 gives "error", and a
			// null result gives "timeout".
			if (voucherOrder != null && voucherOrder.getOrderId() > 0) {
				bundle.putString("result", "success");
			} else if (voucherOrder != null && voucherOrder.getOrderId() <= 0) {
				bundle.putString("result", "error");
			} else if (voucherOrder == null) {
				bundle.putString("result", "timeout");
			}
			message.setData(bundle);
			VoucherOrderHandle.sendMessage(message);
		}
	}

	/**
	 * Lists the vouchers given with the order
	 */
	private class VoucherHandselAdapter extends BaseAdapter {

		/**
		 * Reports 0 rows when the list is null or empty, so the ListView never asks for a missing
		 * item.
		 */
		@Override
		public int getCount() {
			return (vouchersList != null && vouchersList.size() > 0) ? vouchersList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (vouchersList != null && vouchersList.size() > 0) ? vouchersList.get(position) : null;
		}

		@Override
		public long getItemId(int id) {
			// The row position serves as the item ID.
			return (vouchersList != null && vouchersList.size() > 0) ? id : 0;
		}

		/**
		 * Rows are recycled: a new row is inflated and gets a holder only when no old view is
		 * passed in; otherwise the holder is read back from the tag.
		 */
		@Override
		public View getView(int position, View view, ViewGroup group) {
			VoucherHandselBuffer handselBuffer = null;
			if (view == null) {
				view = LayoutInflater.from(voucher_context).inflate(R.layout.adapter_voucher_order_info,null);
				handselBuffer = new VoucherHandselBuffer(view);
				view.setTag(handselBuffer);
			} else {
				handselBuffer = (VoucherHandselBuffer) view.getTag();
			}
			
			// Same split as setPageShow: the integer part goes in the large view and the dot-led
			// fraction in the small view, or "00" when absent.
			String voucherWorth = vouchersList.get(position).getDenomination();
			if (!StringUtil.isNull(voucherWorth)) {
				voucherWorth = StringUtil.formatPrice(Double.valueOf(voucherWorth));
				if (voucherWorth.contains(".")) {
					handselBuffer.voucher_order_info_handsel_price_da.setText(voucherWorth.substring(0, voucherWorth.lastIndexOf(".")));
					handselBuffer.voucher_order_info_handsel_price_xiao.setText(voucherWorth.substring(voucherWorth.lastIndexOf("."), voucherWorth.length()));
				} else {
					handselBuffer.voucher_order_info_handsel_price_da.setText(voucherWorth);
					handselBuffer.voucher_order_info_handsel_price_xiao.setText("00");
				}
			} else {
				handselBuffer.voucher_order_info_handsel_price_da.setText("00");
				handselBuffer.voucher_order_info_handsel_price_xiao.setText("00");
			}
			handselBuffer.voucher_order_info_handsel_title.setText(vouchersList.get(position).getName());
			// Every row shows the order's voucher count rather than a count of its own.
			handselBuffer.voucher_order_info_handsel_num.setText("" + voucherOrder.getVoucherNum() + "\ufffd\ufffd");
			handselBuffer.voucher_order_info_handsel_time
					.setText(""
							+ DateUtil.changeTimeFormat(vouchersList.get(
									position).getStartTime(), 1)
							+ ""
							+ DateUtil.changeTimeFormat(vouchersList.get(
									position).getEndTime(), 1));
			return view;
		}

		/**
		 * Holds the views of one list row
		 */
		class VoucherHandselBuffer {
			/**
			 * Caches the five text views of one row so findViewById runs once per inflated row.
			 */
			private TextView voucher_order_info_handsel_price_da, voucher_order_info_handsel_price_xiao,
			voucher_order_info_handsel_title,voucher_order_info_handsel_num, voucher_order_info_handsel_time;

			/**
			 * Looks up the row's views once, when the row is first inflated.
			 */
			public VoucherHandselBuffer(View view) {
				voucher_order_info_handsel_price_da = (TextView) view.findViewById(R.id.voucher_order_info_handsel_price_da);
				voucher_order_info_handsel_price_xiao = (TextView) view.findViewById(R.id.voucher_order_info_handsel_price_xiao);
				voucher_order_info_handsel_title = (TextView) view.findViewById(R.id.voucher_order_info_handsel_title);
				voucher_order_info_handsel_num = (TextView) view.findViewById(R.id.voucher_order_info_handsel_num);
				voucher_order_info_handsel_time = (TextView) view.findViewById(R.id.voucher_order_info_handsel_time);
			}
		}
	}
}
