/*
 * Collects a ride request (text, start place, destination, departure time) from a form, checks it,
 * and submits it on a background thread through the carpool service. The worker posts a "result"
 * string to a Handler on the UI thread, which either returns result code 21 and closes the screen
 * or shows a failure toast. A shared isClicking flag blocks repeat submissions until the handler
 * or a failed check clears it. onCreate must find the views before listeners and the title are set
 * up, since both use those fields.
 */
package cn.welsavik.control.activity;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.SocietyCarpool;
import cn.welsavik.service.SocietyCarPoolService;
import cn.welsavik.service.impl.SocietyCarPoolServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import java.util.Calendar;
import java.util.List;

/**
 * 发布找车主信息
 * 
 */
public class SocietyCarpoolPublishOwnersActivity extends BaseActivity {

	// 进度条
	private ProgressDialog progressDialog = null;
	// 时间选择对话框
	private TimePickerDialog pickerDialog = null;
	private SocietyCarPoolService societyCarPoolService;
	private Context context;
	// 头部标题栏对象
	private LinearLayout title_left_ll;
	private Button title_left_btn;
	private TextView title_tv;
	// 内容
	private EditText contentEdt;
	// 起始地点
	private EditText startAddressEdt;
	// 终点地点
	private EditText endAddressEdt;
	// 出发时间
	private TextView startTimeEdt;
	// 发布按钮
	private Button publishBtn;
	/**
	 * Runs on the UI thread for the message sent by PublishFindCarThread. It always hides the
	 * progress dialog and clears the isClicking lock first, so the user can retry after any
	 * outcome.
	 */
	private Handler publishFindCarHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			if ((null != progressDialog) && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			isClicking = true;
			// "success" hands a bundle with public_result=success back to the caller under result
			// code 21 before finishing; "error" only toasts; any other or missing value gets the
			// network time-out text.
			if (!StringUtil.isNull(result) && "success".equals(result)) {
				ToastUtil.showToast(context, "发布成功", 0);
				Intent intent = new Intent(context,
						SocietyCarpoolListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("public_result", "success");
				intent.putExtras(bundle);
				setResult(21, intent);
				finish();
			} else if (!StringUtil.isNull(result) && "error".equals(result)) {
				ToastUtil.showToast(context, "发布失败", 0);
			} else {
				ToastUtil.showToast(context,
						getResources().getString(R.string.network_time_out),
						0);
			}
		}
	};
	private OnClickListener title_left_ll_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	/**
	 * Creates the picker on demand if it does not exist yet, though initTitle normally builds it
	 * during onCreate.
	 */
	private OnClickListener start_time_edt_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (pickerDialog == null) {
				initTimeDialog();
			}
			pickerDialog.show();
		}
	};
	/**
	 * True means a publish may start. The publish listener sets it to false on click, and each
	 * path that does not reach the handler sets it back to true.
	 */
	private boolean isClicking = true;
	private OnClickListener publish_btn_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isClicking) {
				isClicking = false;
				// Order matters: input is checked before login, so an incomplete form never opens
				// the login screen, and a redirect to login releases the lock at once.
				if (isCompleteInput()) {
					if (ActivityUtil.isLogin(context)) {
						startPublishFindCarThread();
					} else {
						ActivityUtil.showLoginActivity(context);
						isClicking = true;
					}
				} else {
					isClicking = true;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_find_car);
		ExitUtil.getInstance().addActivity(this);
		context = this;
		// registerView must run first because bindListener and initTitle dereference the views it
		// looks up.
		registerView();
		bindListener();
		initTitle();
	}

	/**
	 * 启动发布拼车线程
	 */
	private void startPublishFindCarThread() {

		// The dialog is reused across submissions and is dismissed by publishFindCarHandler when
		// the worker reports back.
		if (null == progressDialog) {
			progressDialog = new ProgressDialog(context);
		}
		progressDialog.setMessage("正在提交信息，请稍后");
		progressDialog.show();
		Thread thread = new Thread(new PublishFindCarThread());
		thread.start();
	}

	/**
	 * 注册相关的视图
	 */
	private void registerView() {
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_left_btn = (Button) findViewById(R.id.title_left);
		title_tv = (TextView) findViewById(R.id.title_tv);
		// 内容
		contentEdt = (EditText) findViewById(R.id.activity_publish_find_car_content_edt);
		// 起始地址
		startAddressEdt = (EditText) findViewById(R.id.activity_publish_find_car_start_address_edt);
		// 结束地址
		endAddressEdt = (EditText) findViewById(R.id.activity_publish_find_car_end_address_edt);
		// 出发时间
		startTimeEdt = (TextView) findViewById(R.id.activity_publish_find_car_start_time);
		// 发布按钮
		publishBtn = (Button) findViewById(R.id.activity_publish_find_car_publish_btn);
	}

	/**
	 * 视图点击事件监听
	 */
	private void bindListener() {
		title_left_ll.setOnClickListener(title_left_ll_listener);
		startTimeEdt.setOnClickListener(start_time_edt_listener);
		publishBtn.setOnClickListener(publish_btn_listener);
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitle() {

		title_left_btn.setBackgroundResource(R.drawable.title_back);
		title_tv.setText("找车主");
		// Builds the time picker up front, so its initial time is the clock time when the screen
		// opened.
		initTimeDialog();
	}

	/**
	 * 初始化时间选择对话框
	 */
	private void initTimeDialog() {

		// 初始化选择时间对话框
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int mHour = calendar.get(Calendar.HOUR_OF_DAY);
		int mMinute = calendar.get(Calendar.MINUTE);
		// The last argument selects 24-hour mode. The listener zero-pads both fields, so hour 9
		// and minute 5 become "09:05", and it recolours the field to show a time was chosen.
		pickerDialog = new TimePickerDialog(context, new OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay,
					int minuteOfHour) {
				String hour = null;
				String minute = null;
				if (hourOfDay < 10) {
					hour = "0" + hourOfDay;
				} else {
					hour = String.valueOf(hourOfDay);
				}
				if (minuteOfHour < 10) {
					minute = "0" + minuteOfHour;
				} else {
					minute = String.valueOf(minuteOfHour);
				}
				startTimeEdt.setTextColor(getResources().getColor(
						R.color.find_car_start_tag));
				startTimeEdt.setText(new StringBuilder(String.valueOf(hour))
						.append(":").append(minute).toString());
			}
		}, mHour, mMinute, true);
	}

	/**
	 * 内部类
	 * 发布找车主线程
	 * 
	 */
	private class PublishFindCarThread implements Runnable {

		@Override
		public void run() {

			// Lazily created on the worker thread the first time a publish runs, then kept for
			// later submissions.
			if (null == societyCarPoolService) {
				societyCarPoolService = new SocietyCarPoolServiceImpl(context);
			}

			Message message = new Message();
			Bundle bundle = new Bundle();
			SocietyCarpool carpool = new SocietyCarpool();
			// Builds the record from the trimmed form fields and the logged-in member id. The info
			// state "find_carowners" tags it as a request looking for a car owner.
			carpool.setMemberId(CommonConstant.MEMBER_INFO.getMemId());
			carpool.setContent(contentEdt.getText().toString().trim());
			carpool.setStartingPlace(startAddressEdt.getText().toString()
					.trim());
			carpool.setEndPlace(endAddressEdt.getText().toString().trim());
			carpool.setStartTime(startTimeEdt.getText().toString().trim());
			carpool.setInfoState("find_carowners");
			// The boolean from addCarPool is mapped to the "success" or "error" string that the
			// handler checks.
			Boolean flag = societyCarPoolService.addCarPool(carpool, null);
			if (flag) {
				bundle.putString("result", "success");
			} else if (!flag) {
				bundle.putString("result", "error");
			} else {
				bundle.putString("result", "time_out");
			}
			message.setData(bundle);
			publishFindCarHandler.sendMessage(message);
		}
	}

	/**
	 * 判断是否完全输入相关信息
	 * 
	 * @return
	 */
	private boolean isCompleteInput() {

		// Checks the fields in screen order and toasts only the first empty one. For example, if
		// both the destination and the time are blank, only "请输入目的地" is shown.
		boolean complete = false;
		if (TextUtils.isEmpty(contentEdt.getText().toString().trim())) {
			ToastUtil
					.showToast(context, "请输入内容", 0);
		} else if (TextUtils.isEmpty(startAddressEdt.getText().toString()
				.trim())) {
			ToastUtil.showToast(context, "请输入出发地点",
					0);
		} else if (TextUtils
				.isEmpty(endAddressEdt.getText().toString().trim())) {
			ToastUtil.showToast(context, "请输入目的地",
					0);
		} else if (TextUtils
				.isEmpty(startTimeEdt.getText().toString().trim())) {
			ToastUtil.showToast(context, "请输入出发时间",
					0);
		} else {
			complete = true;
		}

		return complete;
	}

	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);
		// Image URLs cached under this class name are evicted from the memory cache. Each key is
		// the class name, a dash, and the URL, matching how the keys are built here.
		List<String> urlList = CommonConstant.cacheImgUrlList
				.get(SocietyCarpoolPublishOwnersActivity.class.getName());
		if (urlList != null && urlList.size() > 0) {
			for (int i = 0; i < urlList.size(); i++) {
				String url = new StringBuilder(
						SocietyCarpoolPublishOwnersActivity.class.getName())
						.append("-").append(urlList.get(i)).toString();
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		System.gc();
		super.onDestroy();
	}
}
