/*
 * Collects a ride offer for passengers and publishes it on a background thread. The offer is built
 * from text fields, a departure time picked in a 24-hour dialog, and up to three images taken by
 * camera or picked from the album. The publish button validates the input, checks login, shows a
 * progress dialog and starts PublishFindPartenerThread. That thread builds a SocietyCarpool marked
 * "find_passengers", calls the service and hands a "result" string to publishFindPatenerHandler on
 * the main thread. Image results come back through onActivityResult and are processed by the image
 * container off the main thread, and leaving with unsent data asks for confirmation under request
 * code 44.
 */
package cn.welsavik.control.activity;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.societyContent.SocietyCustomAlbumActivity;
import cn.welsavik.control.view.ImageViewContainer;
import cn.welsavik.pojo.SocietyCarpool;
import cn.welsavik.service.SocietyCarPoolService;
import cn.welsavik.service.impl.SocietyCarPoolServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.NoticeUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.util.dialog.DialogListener;
import cn.welsavik.util.dialog.ListViewDialogFragment;
import cn.welsavik.util.dialog.SimpleDialogFragment;
import cn.welsavik.zan_society.R;

import java.io.File;
import java.util.Calendar;
import java.util.List;

/**
 * 找乘客界面
 */
public class SocietyCarpoolPublishPartnerActivity extends BaseActivity implements
		DialogListener.ISimpleDialogListener, DialogListener.ListViewDialogListener {
	private ProgressDialog progressDialog = null;
	private Button title_left_btn;
	private LinearLayout title_left_ll;
	private TextView title_tv;
	private EditText contentEdt, // 内容
			startAddressEdt, // 出发地
			endAddressEdt, // 目的地
			carNumEdt, // 车牌号
			carNameEdt, // 车辆品牌
			carTypeEdt; // 车型
	private TextView startTimeEdt; // 出发时间
	private Button publishBtn; // 发布
	private ImageViewContainer imageViewContainer; // 自定义图片区域
	private String savePath;
	private String fileName;
	private TimePickerDialog pickerDialog = null; // 时间选择框
	private Context context;
	private SocietyCarPoolService societyCarPoolService;
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread and may touch views. "success" clears the container's files, returns result code 21
	 * and finishes. "error" shows a failure toast, and any other value, or a null or empty result,
	 * shows the network timeout message.
	 */
	private Handler publishFindPatenerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String result = bundle.getString("result");
			if (progressDialog != null && progressDialog.isShowing()
					&& progressDialog != null) {
				progressDialog.dismiss();
			}
			// The guard is reset before branching so that, whatever the outcome, the publish
			// button accepts a press again; on success the activity finishes anyway.
			isClicking = true;
			if (!StringUtil.isNull(result)) {
				if ("success".equals(result)) {
					imageViewContainer.clearFiles();
					ToastUtil.showToast(context, "发布成功", Toast.LENGTH_SHORT);
					Intent intent = new Intent(context,
							SocietyCarpoolListActivity.class);
					Bundle bundle1 = new Bundle();// 创建Bundle对象
					bundle1.putString("public_result", "success");
					intent.putExtras(bundle1);// 把参数放入Intent对象
					// The caller receives result code 21 with the extra "public_result" set to
					// "success".
					setResult(21, intent);
					finish();
				} else if ("error".equals(result)) {
					ToastUtil.showToast(context, "发布失败", Toast.LENGTH_SHORT);
				} else {
					ToastUtil.showToast(context, getResources()
							.getString(R.string.network_time_out),
							Toast.LENGTH_SHORT);
				}
			} else {
				ToastUtil.showToast(context, getResources()
						.getString(R.string.network_time_out),
						Toast.LENGTH_SHORT);
			}
		}
	};

	/** 链接后台，请求数据 */
	private class PublishFindPartenerThread implements Runnable {
		@Override
		public void run() {
			// The service is created on the first publish, on the worker thread, and reused by
			// later publishes.
			if (societyCarPoolService == null) {
				societyCarPoolService = new SocietyCarPoolServiceImpl(context);
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			// Starts as an empty array rather than null, so addCarPool gets an array even when no
			// images are attached.
			File[] fileArray = new File[] {};
			if (imageViewContainer.getFiles() != null
					&& imageViewContainer.getFiles().size() > 0) {
				fileArray = imageViewContainer.getFiles().toArray(
						new File[imageViewContainer.getFiles().size()]);
			}
			SocietyCarpool carpool = new SocietyCarpool();
			// The publish listener starts this thread only after ActivityUtil.isLogin returns
			// true.
			carpool.setMemberId(CommonConstant.MEMBER_INFO.getMemId());
			carpool.setStartingPlace(startAddressEdt.getText().toString()
					.trim());
			carpool.setEndPlace(endAddressEdt.getText().toString().trim());
			carpool.setStartTime(startTimeEdt.getText().toString().trim());
			carpool.setContent(contentEdt.getText().toString().trim());
			// The three car fields are optional: each is set only when its trimmed text is
			// non-blank, otherwise it is left unset on the carpool.
			if (!TextUtils.isEmpty(carNameEdt.getText().toString().trim())) {
				carpool.setCarBrand(carNameEdt.getText().toString().trim());
			}
			if (!TextUtils.isEmpty(carNumEdt.getText().toString().trim())) {
				carpool.setCarPlateNumber(carNumEdt.getText().toString().trim());
			}
			if (!TextUtils.isEmpty(carTypeEdt.getText().toString().trim())) {
				carpool.setCarModels(carTypeEdt.getText().toString().trim());
			}
			carpool.setInfoState("find_passengers");

			// Blocking call made on this worker thread. A true result maps to "success" and false
			// maps to "error" for the handler.
			Boolean flag = societyCarPoolService.addCarPool(carpool, fileArray);
			if (flag) {
				bundle.putString("result", "success");
			} else if (!flag) {
				bundle.putString("result", "error");
			} else {
				bundle.putString("result", "time_out");
			}
			message.setData(bundle);
			// Hands the outcome to the main-thread handler, which dismisses the progress dialog
			// and re-enables publishing.
			publishFindPatenerHandler.sendMessage(message);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_find_partener);
		ExitUtil.getInstance().addActivity(this);
		context = this;
		// The camera writes to savePath plus fileName, i.e.
		// ".../zan_society/imagecache/thumb_carpool.jpg" under external storage. Both must be set
		// before registerView, which passes them to the image container.
		savePath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/zan_society/imagecache/";
		fileName = "thumb_carpool.jpg";
		// Order matters: registerView looks up the views that bindListener and initTitle then use.
		registerView();
		bindListener();
		initTitle();
	}

	/**
	 * 发布拼车信息
	 */
	private void startPublishFindPartenerThread() {
		// A single progress dialog is reused across attempts; the handler dismisses it when the
		// result arrives.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
		}
		progressDialog.setMessage("正在提交信息，请稍后");
		progressDialog.show();
		Thread thread = new Thread(new PublishFindPartenerThread());
		thread.start();

	}

	private void registerView() {
		title_left_ll = (LinearLayout) this.findViewById(R.id.title_left_ll);
		title_left_btn = (Button) this.findViewById(R.id.title_left);
		title_tv = (TextView) this.findViewById(R.id.title_tv);
		contentEdt = (EditText) this
				.findViewById(R.id.activity_publish_find_partner_content_edt);
		startAddressEdt = (EditText) this
				.findViewById(R.id.activity_publish_find_partner_start_address_edt);
		endAddressEdt = (EditText) this
				.findViewById(R.id.activity_publish_find_partner_end_address_edt);
		startTimeEdt = (TextView) this
				.findViewById(R.id.activity_publish_find_partner_start_time);
		carNumEdt = (EditText) this
				.findViewById(R.id.activity_publish_find_partner_car_num_edt);
		carNameEdt = (EditText) this
				.findViewById(R.id.activity_publish_find_partner_car_name_edt);
		carTypeEdt = (EditText) this
				.findViewById(R.id.activity_publish_find_partner_car_type_edt);
		publishBtn = (Button) this
				.findViewById(R.id.activity_publish_find_partener_publish_btn);
		imageViewContainer = (ImageViewContainer) this
				.findViewById(R.id.image_container_rl);
		imageViewContainer.setSavePath(savePath);
		imageViewContainer.setImagePath(savePath + fileName);
		// Builds the time dialog up front; the start-time listener rebuilds it only if it is still
		// null.
		initTimeDialog();
	}

	private void bindListener() {
		title_left_ll.setOnClickListener(title_left_ll_listener);
		startTimeEdt.setOnClickListener(start_time_edt_listener);
		publishBtn.setOnClickListener(publish_btn_listener);
		imageViewContainer.setAddImageClickListener(add_picture_listener);
	}

	/** 初始化标题 */
	private void initTitle() {
		title_left_btn.setBackgroundResource(R.drawable.title_back);
		title_tv.setText("找乘客");
	}

	/** 标题左按钮返回 */
	private View.OnClickListener title_left_ll_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// isEmpty returns true when any text field has content, so the prompt appears if
			// anything was typed or any image is attached. Otherwise the screen goes back
			// directly. The positive button reports request code 44 to onPositiveButtonClicked.
			if (isEmpty()
					|| (imageViewContainer.getFiles() != null && imageViewContainer
							.getFiles().size() > 0)) {

				setTheme(R.style.DefaultLightTheme);
				SimpleDialogFragment
						.createBuilder(context, getSupportFragmentManager())
						.setTitle("提示:").setMessage("拼车信息还未发布，确定取消吗？")
						.setPositiveButtonText("确定")
						.setNegativeButtonText("取消").setRequestCode(44)
						.setTag("custom-tag").show();
			} else {
				onBackPressed();
			}
		}
	};

	/** 设置出发时间 */
	private View.OnClickListener start_time_edt_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (pickerDialog == null) {
				initTimeDialog();
			}
			pickerDialog.show();
		}
	};

	/**
	 * The dialog's initial hour and minute are the clock time when it is built, which is during
	 * registerView. The final true argument selects 24-hour mode.
	 */
	private void initTimeDialog() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		int mMinute = c.get(Calendar.MINUTE);
		pickerDialog = new TimePickerDialog(context,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minuteOfHour) {
						String hour = "";
						String minute = "";
						// Zero-pads both parts, e.g. 7 and 5 give "07:05", while 14 and 30 give
						// "14:30".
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
						// Recolours the label once a time has been chosen; isCompleteInput then
						// sees non-empty text.
						startTimeEdt.setTextColor(getResources().getColor(
								R.color.find_car_start_tag));
						startTimeEdt.setText(hour + ":" + minute);
					}
				}, mHour, mMinute, true);
	}

	/** 判断发布内容*/
	private boolean isCompleteInput() {
		// Fields are checked in order: content, start, destination, time. The first blank field
		// shows its toast and returns false, so a press yields at most one message. Car details
		// are not required.
		if (TextUtils.isEmpty(contentEdt.getText().toString().trim())) {
			ToastUtil.showToast(context, "请输入内容", Toast.LENGTH_SHORT);
			return false;
		}
		if (TextUtils.isEmpty(startAddressEdt.getText().toString().trim())) {
			ToastUtil.showToast(context, "请输入出发地点", Toast.LENGTH_SHORT);
			return false;
		}
		if (TextUtils.isEmpty(endAddressEdt.getText().toString().trim())) {
			ToastUtil.showToast(context, "请输入目的地", Toast.LENGTH_SHORT);
			return false;
		}
		if (TextUtils.isEmpty(startTimeEdt.getText().toString().trim())) {
			ToastUtil.showToast(context, "请输入出发时间", Toast.LENGTH_SHORT);
			return false;
		}
		return true;
	}

	/** 任一输入框有内容时返回true */
	private boolean isEmpty() {
		// Returns false only when all seven fields are blank after trimming. For example, filling
		// just the plate number makes it return true.
		if (TextUtils.isEmpty(contentEdt.getText().toString().trim())
				&& TextUtils
						.isEmpty(startAddressEdt.getText().toString().trim())
				&& TextUtils.isEmpty(endAddressEdt.getText().toString().trim())
				&& TextUtils.isEmpty(startTimeEdt.getText().toString().trim())
				&& TextUtils.isEmpty(carNumEdt.getText().toString().trim())
				&& TextUtils.isEmpty(carNameEdt.getText().toString().trim())
				&& TextUtils.isEmpty(carTypeEdt.getText().toString().trim())) {
			return false;
		} else {
			return true;
		}
	}

	/** 防止重复点击发布 */
	private boolean isClicking = true;
	private View.OnClickListener publish_btn_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// isClicking is cleared on a press and restored on failed validation, on a missing
			// login, or when the handler receives a result. While it is false, presses are
			// ignored, so a second publish thread cannot start during a pending one.
			if (isClicking) {
				isClicking = false;
				if (isCompleteInput()) {
					if (ActivityUtil.isLogin(context)) {
						startPublishFindPartenerThread();
					} else {
						ActivityUtil.showLoginActivity(context);
						// Restored so the user can press publish again after returning from the
						// login screen.
						isClicking = true;
					}
				} else {
					isClicking = true;
				}
			}
		}
	};

	/** 设置添加图片 */
	private ImageViewContainer.AddImageClickListener add_picture_listener = new ImageViewContainer.AddImageClickListener() {
		@Override
		public void onClick() {
			setTheme(R.style.DefaultLightTheme);
			// The chosen label, "相册" or "相机", comes back through onListItemSelected.
			ListViewDialogFragment.show(SocietyCarpoolPublishPartnerActivity.this,
					"请选择：", new String[] { "相册", "相机" });
		}
	};

	/** 相册获取图片 */
	private void getPictureByAlbum() {
		// 设置跳转的activity
		Intent intent = new Intent(context,
				SocietyCustomAlbumActivity.class);
		Bundle bundle = new Bundle();
		// The limit is three images in total, and at three or more attached the album is not
		// opened. Otherwise it asks for the remaining count, e.g. one attached gives
		// call_image_num 2. The album code 19 matches the request code passed to
		// startActivityForResult.
		if (imageViewContainer.getFiles() != null
				&& imageViewContainer.getFiles().size() >= 3) {
			ToastUtil.showToast(context, "对不起，您不能再添加更多的图片了！",
					Toast.LENGTH_SHORT);
		} else {
			if (imageViewContainer.getFiles() != null
					&& imageViewContainer.getFiles().size() > 0) {
				bundle.putInt("call_image_num",
						3 - imageViewContainer.getFiles().size());
			} else {
				bundle.putInt("call_image_num", 3);
			}
			bundle.putInt("call_all_image_num", 3);
			bundle.putInt("call_album_code", 19);
			bundle.putBoolean("multiple_choice", true);
			// 把参数放到intent中去
			intent.putExtras(bundle);
			// 开启相册界面并设置回调 19为请求码
			startActivityForResult(intent, 19);
		}
	}

	/** 拍照获取图片 */
	private void getPictureByCamera() {
		if (imageViewContainer.getFiles() != null
				&& imageViewContainer.getFiles().size() >= 3) {
			ToastUtil.showToast(context, "对不起，您不能再添加更多的图片了！",
					Toast.LENGTH_SHORT);
		} else {// 设置跳转的activity
			// Every capture targets the same fixed file under savePath, with request code 1.
			startActivityForResult(
					NoticeUtil.intoCameras(new File(savePath, fileName)), 1);
		}
	}

	/** 从图片选择界面或拍照界面返回的结果 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This handler is created on the main thread. The container's onActivityResult runs on a
		// new thread and posts messages here, and only what == 1 with a non-null obj inserts an
		// image view, so view changes stay on the UI thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1 && msg.obj != null) {
					imageViewContainer.insertImageView(msg);
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				imageViewContainer.onActivityResult(requestCode, resultCode,
						data, handler);
			}
		}.start();
	}

	/**
	 * 系统返回键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Shows the same confirmation as the title back button and returns true, consuming the
			// key so the screen stays open while the dialog is shown.
			if (isEmpty()
					|| (imageViewContainer.getFiles() != null && imageViewContainer
							.getFiles().size() > 0)) {
				setTheme(R.style.DefaultLightTheme);
				SimpleDialogFragment
						.createBuilder(context, getSupportFragmentManager())
						.setTitle("提示:").setMessage("拼车信息还未发布，确定取消吗？")
						.setPositiveButtonText("确定")
						.setNegativeButtonText("取消").setRequestCode(44)
						.setTag("custom-tag").show();
				return true;
			} else {
				onBackPressed();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// 释放内存，删除对应的图片
		ExitUtil.getInstance().deleteActivity(this);
		// Evicts memory-cache entries recorded under this class name. Each key is "<class
		// name>-<entry>", e.g. entry "a.jpg" gives
		// "cn.welsavik.control.activity.SocietyCarpoolPublishPartnerActivity-a.jpg".
		List<String> urlList = CommonConstant.cacheImgUrlList
				.get(SocietyCarpoolPublishPartnerActivity.class.getName());
		if (urlList != null && urlList.size() > 0) {
			for (int i = 0; i < urlList.size(); i++) {
				String url = SocietyCarpoolPublishPartnerActivity.class
						.getName()
						+ "-" + urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		System.gc();
		super.onDestroy();

	}

	/** 单选框 */
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Only request code 44, the leave confirmation, triggers going back. The negative button
		// does nothing, so the form keeps its data.
		if (requestCode == 44) {
			onBackPressed();
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
	}

	/** 拍照或是相册 */
	@Override
	public void onListItemSelected(String value, int number) {
		// Matches the labels passed in add_picture_listener; any other value is ignored.
		if ("相机".equals(value)) {
			getPictureByCamera();
		} else if ("相册".equals(value)) {
			getPictureByAlbum();
		}
	}
}
