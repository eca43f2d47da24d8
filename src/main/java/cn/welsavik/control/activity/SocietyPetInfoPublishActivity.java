/*
 * Lets a logged-in user publish a pet post with a title, content, variety, sex, age, habits and up
 * to three album images. onCreate maps the list page's "title" extra to a content type. The
 * add-image listener opens the custom album for the slots that are still free, and
 * onActivityResult loads the chosen images on a worker thread and inserts them through a UI-thread
 * handler. The publish button validates the input, shows a progress dialog and runs
 * PublishPetThread, which uploads through SocietyPetService. publishHandler then closes the dialog
 * and either returns result code 18 or reports the failure.
 */
package cn.welsavik.control.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.societyContent.SocietyCustomAlbumActivity;
import cn.welsavik.control.view.ImageViewContainer;
import cn.welsavik.pojo.SocietyPets;
import cn.welsavik.service.SocietyPetService;
import cn.welsavik.service.impl.SocietyPetServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import java.io.File;
import java.util.List;

/**
 * 发布宠物信息（转送、领养、约会）
 * 由宠物列表页以 startActivityForResult(intent, 2) 启动，extra "title" 为所选类型的名称；
 * 发布成功后以结果码18返回，extra "isPublish" 为 true。
 */
public class SocietyPetInfoPublishActivity extends BaseActivity {

	/** 最多上传的图片数量 */
	private static final int MAX_IMAGE_NUM = 3;

	private Context context;
	private LinearLayout title_left_ll;
	private TextView title_tv;
	private EditText titleEdt; // 标题
	private EditText contentEdt; // 内容
	private EditText varietyEdt; // 品种
	private RadioGroup sexRg; // 性别
	private EditText ageEdt; // 年龄
	private EditText habitEdt; // 习性
	private ImageViewContainer imageViewContainer; // 图片区域
	private Button publishBtn; // 发布
	private ProgressDialog progressDialog = null;
	private SocietyPetService societyPetService;
	private String contentType; // 信息类型：transfer、adoption、dating
	/**
	 * Set to false when a submission starts and back to true only in publishHandler, so taps
	 * during an upload are ignored.
	 */
	private boolean isClicking = true; // 防止重复提交

	/** 发布结果 */
	private Handler publishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is checked before dismissing, because the handler can run after the
			// dialog has already been closed.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Reset on both success and failure, so a failed post can be submitted again.
			isClicking = true;
			if (msg.getData().getBoolean("isPublish")) {
				// The container's file list is emptied before leaving, so those files are not
				// carried into a later post.
				imageViewContainer.clearFiles();
				ToastUtil.showToast(context, "发布成功", Toast.LENGTH_SHORT);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putBoolean("isPublish", true);
				intent.putExtras(bundle);
				// The list page checks code 18 and "isPublish" to know that it should refresh.
				setResult(18, intent);
				finish();
			} else {
				ToastUtil.showToast(context, "发布失败", Toast.LENGTH_SHORT);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pet_publish);
		ExitUtil.getInstance().addActivity(this);
		context = this;
		registerView();
		String title = getIntent().getStringExtra("title");
		// 列表页传来的类型名称对应服务端的信息类型
		if ("转送".equals(title)) {
			contentType = "transfer";
		} else if ("领养".equals(title)) {
			contentType = "adoption";
		} else if ("约会".equals(title)) {
			contentType = "dating";
		}
		// A missing title still gives a readable header, "发布信息".
		title_tv.setText("发布" + (title == null ? "" : title) + "信息");
	}

	/**
	 * 注册控件并绑定事件
	 */
	private void registerView() {
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_tv = (TextView) findViewById(R.id.title_tv);
		titleEdt = (EditText) findViewById(R.id.activity_pet_publish_title_edt);
		contentEdt = (EditText) findViewById(R.id.activity_pet_publish_content_edt);
		varietyEdt = (EditText) findViewById(R.id.activity_pet_publish_variety_edt);
		sexRg = (RadioGroup) findViewById(R.id.activity_pet_publish_sex_rg);
		ageEdt = (EditText) findViewById(R.id.activity_pet_publish_age_edt);
		habitEdt = (EditText) findViewById(R.id.activity_pet_publish_habit_edt);
		imageViewContainer = (ImageViewContainer) findViewById(R.id.image_container_rl);
		publishBtn = (Button) findViewById(R.id.activity_pet_publish_btn);

		title_left_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		imageViewContainer.setAddImageClickListener(add_picture_listener);
		publishBtn.setOnClickListener(publish_btn_listener);
	}

	/** 从相册添加图片 */
	private ImageViewContainer.AddImageClickListener add_picture_listener = new ImageViewContainer.AddImageClickListener() {
		@Override
		public void onClick() {
			// The count of already chosen images decides whether the album may open at all and how
			// many more images it may return.
			int num = imageViewContainer.getFiles().size();
			if (num >= MAX_IMAGE_NUM) {
				ToastUtil.showToast(context, "对不起，您不能再添加更多的图片了！", Toast.LENGTH_SHORT);
				return;
			}
			Intent intent = new Intent(context, SocietyCustomAlbumActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("call_album_code", 19);
			// For example, with one image already chosen the album may return at most 2 more,
			// keeping the total at 3.
			bundle.putInt("call_image_num", MAX_IMAGE_NUM - num);
			bundle.putInt("call_all_image_num", MAX_IMAGE_NUM);
			bundle.putBoolean("multiple_choice", true);
			intent.putExtras(bundle);
			startActivityForResult(intent, 19);
		}
	};

	/** 发布按钮 */
	private View.OnClickListener publish_btn_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Checked in order: the busy flag, then the input (which shows its own toast), then
			// login, then the network.
			if (!isClicking || !isCompleteInput()) {
				return;
			}
			if (!ActivityUtil.isLogin(context)) {
				ActivityUtil.showLoginActivity(context);
				return;
			}
			if (!ActivityUtil.checkNetWork(context)) {
				ToastUtil.showToast(context, getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
				return;
			}
			// Set before the thread starts, so a fast second tap cannot queue a second upload.
			isClicking = false;
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context);
			}
			progressDialog.setMessage("正在提交信息，请稍后");
			progressDialog.show();
			// The post object is built here on the UI thread from the current field values; only
			// the upload runs on the worker thread.
			new Thread(new PublishPetThread(getSocietyPets())).start();
		}
	};

	/**
	 * 判断是否填写了标题和内容
	 */
	private boolean isCompleteInput() {
		if (TextUtils.isEmpty(titleEdt.getText().toString().trim())) {
			ToastUtil.showToast(context, "请输入标题", Toast.LENGTH_SHORT);
			return false;
		}
		if (TextUtils.isEmpty(contentEdt.getText().toString().trim())) {
			ToastUtil.showToast(context, "请输入内容", Toast.LENGTH_SHORT);
			return false;
		}
		return true;
	}

	/**
	 * 由输入内容组成宠物信息
	 */
	private SocietyPets getSocietyPets() {
		SocietyPets pets = new SocietyPets();
		pets.setTitle(titleEdt.getText().toString().trim());
		pets.setContent(contentEdt.getText().toString().trim());
		pets.setContentType(contentType);
		pets.setPetVarieties(varietyEdt.getText().toString().trim());
		// 性别：公为boy，母为girl（列表与详情按此显示）
		if (sexRg.getCheckedRadioButtonId() == R.id.activity_pet_publish_sex_male_rb) {
			pets.setPetSex("boy");
		} else if (sexRg.getCheckedRadioButtonId() == R.id.activity_pet_publish_sex_female_rb) {
			pets.setPetSex("girl");
		}
		String age = ageEdt.getText().toString().trim();
		// A blank age leaves the field unset; a non-blank age is parsed as a whole number.
		if (!TextUtils.isEmpty(age)) {
			pets.setPetAge(Integer.valueOf(age));
		}
		pets.setPetHabits(habitEdt.getText().toString().trim());
		// These values come from the globally held logged-in member and selected housing, which
		// login must already have filled.
		pets.setMemberId(CommonConstant.MEMBER_INFO.getMemId());
		pets.setMemberPhoto(CommonConstant.MEMBER_INFO.getMemberPhoto());
		pets.setHousingId(CommonConstant.HOUSING_INFO.getId());
		return pets;
	}

	/** 发布宠物信息线程 */
	private class PublishPetThread implements Runnable {
		private SocietyPets pets;

		public PublishPetThread(SocietyPets pets) {
			this.pets = pets;
		}

		@Override
		public void run() {
			// The service is created lazily on first use and kept for later submissions.
			if (societyPetService == null) {
				societyPetService = new SocietyPetServiceImpl();
			}
			// The image files are read at submit time, so images added while the upload runs are
			// not sent.
			List<File> fileList = imageViewContainer.getFiles();
			boolean isPublish = societyPetService.publishPetInfo(context, pets,
					fileList.toArray(new File[fileList.size()]));
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putBoolean("isPublish", isPublish);
			message.setData(bundle);
			publishHandler.sendMessage(message);
		}
	}

	/** 相册返回的图片 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Created here on the UI thread so that insertImageView runs where views can be changed,
		// even though the images are loaded on a worker thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only messages tagged with the container's MESSAGE_WHAT and carrying an object
				// are inserted; anything else is ignored.
				if (msg.what == ImageViewContainer.MESSAGE_WHAT && msg.obj != null) {
					imageViewContainer.insertImageView(msg);
				}
			}
		};
		// Image decoding in the container's onActivityResult may be slow, so it runs off the UI
		// thread and reports each image through the handler.
		new Thread() {
			@Override
			public void run() {
				imageViewContainer.onActivityResult(requestCode, resultCode, data, handler);
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);
		super.onDestroy();
	}
}
