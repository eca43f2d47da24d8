/*
 * Lets a member pick the background image for their member centre, either one of six bundled
 * presets or a photo from the camera or the app's own album, and uploads the chosen image to the
 * server. A preset tap decodes its drawable into the shared CommonConstant.bitmap_bg, and the
 * title's right button then writes that bitmap to the SD-card cache file and uploads it. Camera
 * and album pictures first go through a crop screen that writes to the same cache file, and the
 * crop result is uploaded at once. The upload runs on a worker thread and reports back through a
 * Handler on the main thread, which closes the page with result code 1 on success.
 * CommonConstant.theme_num is shared state: 0 marks a custom image, 1 to 6 a preset.
 */
package cn.welsavik.control.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.societyContent.SocietyCustomAlbumActivity;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.FileUtil;
import cn.welsavik.util.HttpRequestUtil;
import cn.welsavik.util.ImageTools;
import cn.welsavik.util.NoticeUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.util.localPic.ImageItem;
import cn.welsavik.zan_society.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会员中心主题设置页面
 * 
 */
public class MemberCenterThemeActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 1001;
	private static final int CHOOSE_PICTURE = 1002;
	private static final int CROP_PICTURE = 1003;
	/**
	 * Sent to the custom album both as the request code and as its "call_album_code" extra.
	 */
	private static final int CHOOSE_DIY_PICTURE = 1004;

	private TextView title_tv;
	private LinearLayout title_left_ll;
	private LinearLayout title_right_ll;
	private Button title_right_bt;

	private LinearLayout member_select_theme_photograph_ll;// 拍照

	private TextView member_select_theme_photograph_tv;

	private LinearLayout member_select_theme_album_ll;// 相册

	private TextView member_select_theme_album_tv;

	/**
	 * The six preset thumbnails; each one is a click target handled in onClick.
	 */
	private ImageView member_select_theme_bg1;

	private ImageView member_select_theme_bg2;

	private ImageView member_select_theme_bg3;

	private ImageView member_select_theme_bg4;

	private ImageView member_select_theme_bg5;

	private ImageView member_select_theme_bg6;

	/**
	 * Check-mark overlays; at most one is shown at a time, marking the current preset.
	 */
	private ImageView member_select_theme_hint_bg1;
	private ImageView member_select_theme_hint_bg2;
	private ImageView member_select_theme_hint_bg3;
	private ImageView member_select_theme_hint_bg4;
	private ImageView member_select_theme_hint_bg5;
	private ImageView member_select_theme_hint_bg6;

	private LoadStateView loadStateView;// 页面加载状态

	/**
	 * File name of the cached background, built from the member's user name, such as
	 * "alice_background.png" for user "alice".
	 */
	private String center_background;// 图片名称

	/**
	 * filePath is the cache directory and imagePath the background file inside it; the camera, the
	 * crop screen and the upload all use this same file.
	 */
	private File filePath = null;
	private File imagePath = null;
	private File sdcardDir;
	/**
	 * Cache directory path with a trailing slash, used where a directory string is needed rather
	 * than a File.
	 */
	private String bitmap_save_path;// SD卡路径
	/**
	 * Activity context kept so that anonymous listeners and the upload thread can reach it.
	 */
	private Context theme_context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_member_center_theme);
		theme_context = this;
		// Registers the page with ExitUtil; onDestroy removes it again.
		ExitUtil.getInstance().addActivity(this);
		registerView();
		bindListener();
		// Restores the check mark for the saved preset. theme_select is still false here, so no
		// drawable is decoded and the shared bitmap is left as it is; theme_num 0, or any value
		// outside 1 to 6, leaves every hint hidden.
		setPageHideOrShow(CommonConstant.theme_num);
	}

	/**
	 * 注册组件
	 */
	private void registerView() {
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_right_ll = (LinearLayout) findViewById(R.id.title_right_ll);
		title_right_bt = (Button) findViewById(R.id.title_right);

		member_select_theme_photograph_ll = (LinearLayout) findViewById(R.id.member_select_theme_photograph_ll);
		member_select_theme_photograph_tv = (TextView) findViewById(R.id.member_select_theme_photograph_tv);
		member_select_theme_album_ll = (LinearLayout) findViewById(R.id.member_select_theme_album_ll);
		member_select_theme_album_tv = (TextView) findViewById(R.id.member_select_theme_album_tv);

		member_select_theme_bg1 = (ImageView) findViewById(R.id.member_select_theme_bg1);
		member_select_theme_bg2 = (ImageView) findViewById(R.id.member_select_theme_bg2);
		member_select_theme_bg3 = (ImageView) findViewById(R.id.member_select_theme_bg3);
		member_select_theme_bg4 = (ImageView) findViewById(R.id.member_select_theme_bg4);
		member_select_theme_bg5 = (ImageView) findViewById(R.id.member_select_theme_bg5);
		member_select_theme_bg6 = (ImageView) findViewById(R.id.member_select_theme_bg6);
		member_select_theme_hint_bg1 = (ImageView) findViewById(R.id.member_select_theme_hint_bg1);
		member_select_theme_hint_bg2 = (ImageView) findViewById(R.id.member_select_theme_hint_bg2);
		member_select_theme_hint_bg3 = (ImageView) findViewById(R.id.member_select_theme_hint_bg3);
		member_select_theme_hint_bg4 = (ImageView) findViewById(R.id.member_select_theme_hint_bg4);
		member_select_theme_hint_bg5 = (ImageView) findViewById(R.id.member_select_theme_hint_bg5);
		member_select_theme_hint_bg6 = (ImageView) findViewById(R.id.member_select_theme_hint_bg6);

		loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
		// Fills in the title texts and resolves the cache paths, so those paths exist before any
		// listener can fire.
		setPageShow();
	}

	/**
	 * 初始化组件显示
	 */
	private void setPageShow() {
		title_tv.setText("主题设置");
		title_right_ll.setVisibility(View.VISIBLE);
		title_right_bt.setText("使用");

		// All hints start hidden; setPageHideOrShow then shows the one for the current theme.
		member_select_theme_hint_bg1.setVisibility(View.GONE);
		member_select_theme_hint_bg2.setVisibility(View.GONE);
		member_select_theme_hint_bg3.setVisibility(View.GONE);
		member_select_theme_hint_bg4.setVisibility(View.GONE);
		member_select_theme_hint_bg5.setVisibility(View.GONE);
		member_select_theme_hint_bg6.setVisibility(View.GONE);

		setImagePath();
	}

	/**
	 * 设置图片路径
	 */
	private void setImagePath() {
		// Reads CommonConstant.MEMBER_INFO, so a member must already be loaded when this page is
		// created.
		center_background = CommonConstant.MEMBER_INFO.getUserName()
				+ "_background.png";
		sdcardDir = Environment.getExternalStorageDirectory();
		// Rebuilds the external storage path from its parent and name, so "/storage/emulated/0"
		// becomes "/storage/emulated/0/zan_society/imagecache/".
		bitmap_save_path = sdcardDir.getParent() + "/" + sdcardDir.getName()
				+ "/zan_society/imagecache/";
		filePath = new File(bitmap_save_path);
		imagePath = new File(filePath, center_background);
	}

	/**
	 * 绑定事件
	 */
	private void bindListener() {
		title_left_ll.setOnClickListener(title_left_ll_listener);
		title_right_ll.setOnClickListener(title_right_ll_listener);
		// Touch listeners instead of click listeners, so the label can turn blue while pressed and
		// the action can fire on release.
		member_select_theme_photograph_ll
				.setOnTouchListener(member_select_theme_photograph_ll_touch);
		member_select_theme_album_ll
				.setOnTouchListener(member_select_theme_album_ll_touch);
		// All six thumbnails share this activity's onClick, which tells them apart by view id.
		member_select_theme_bg1.setOnClickListener(this);
		member_select_theme_bg2.setOnClickListener(this);
		member_select_theme_bg3.setOnClickListener(this);
		member_select_theme_bg4.setOnClickListener(this);
		member_select_theme_bg5.setOnClickListener(this);
		member_select_theme_bg6.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == TAKE_PICTURE)
				&& (resultCode == Activity.RESULT_OK)) {// 拍照
			// The camera wrote its picture straight into imagePath, so that file is both the crop
			// source and the crop target; the crop height is 170 dp converted to pixels and the
			// width is the full window width.
			startActivityForResult(NoticeUtil.intoCropImageView(theme_context,
					imagePath.getPath(),
					ActivityUtil.getWindowWidth(theme_context),
					ActivityUtil.dip2px(theme_context, 170),
					imagePath.getAbsolutePath()), 1003);
			overridePendingTransition(R.anim.zoom_out_enter,
					R.anim.zoom_out_exit);
		} else if ((requestCode == CHOOSE_PICTURE)
				&& (resultCode == Activity.RESULT_OK)) {// 相册选择
			if (data != null) {
				Uri uri = data.getData();
				// A URI with an authority is a content URI, so the file path is read from the
				// MediaStore DATA column; a URI without one is treated as a plain file URI and its
				// path is used directly.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					Cursor cursor = getContentResolver().query(uri,
							new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					// A null cursor means the resolver could not answer the query, so the user is
					// told and no crop is started.
					if (null == cursor) {
						Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					// Only the first row is read, since a single picked image gives a single row.
					cursor.moveToFirst();
					String imgPath = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					cursor.close();
					startActivityForResult(NoticeUtil.intoCropImageView(
							theme_context, imagePath.getPath(),
							ActivityUtil.getWindowWidth(theme_context),
							ActivityUtil.dip2px(theme_context, 170), imgPath),
							1003);
					overridePendingTransition(R.anim.zoom_out_enter,
							R.anim.zoom_out_exit);
				} else {
					startActivityForResult(NoticeUtil.intoCropImageView(
							theme_context, imagePath.getPath(),
							ActivityUtil.getWindowWidth(theme_context),
							ActivityUtil.dip2px(theme_context, 170),
							uri.getPath()), 1003);
					overridePendingTransition(R.anim.zoom_out_enter,
							R.anim.zoom_out_exit);
				}
			}
		} else if (requestCode == 1004) {// 自定义相册
			// The custom album returns its selection as a serialized PageBean under
			// "imagePathList".
			if ((data != null) && (data.getExtras() != null)) {
				PageBean pageBean = (PageBean) data.getExtras()
						.getSerializable("imagePathList");// 图片数据
				if (pageBean != null && pageBean.getList() != null
						&& pageBean.getList().size() > 0) {
					List<ImageItem> itemList = pageBean.getList();
					// Only the first item is cropped; the album was opened with multiple_choice
					// false and call_image_num 1.
					startActivityForResult(NoticeUtil.intoCropImageView(
							theme_context, imagePath.getPath(),
							ActivityUtil.getWindowWidth(theme_context),
							ActivityUtil.dip2px(theme_context, 170),
							itemList.get(0).imagePath), 1003);
					overridePendingTransition(R.anim.zoom_out_enter,
							R.anim.zoom_out_exit);
				} else {
					Log.e("center_theme", "custom album callback pageBean is null");
				}
			}
		} else if (requestCode == CROP_PICTURE) {// 图片裁剪回调
			// Any crop callback that carries data is taken as a finished crop, and the result is
			// read back from imagePath rather than from the Intent.
			if (data != null) {
				String imgPath = imagePath.getPath();// 裁剪输出到imagePath
				// Keeps the cropped bitmap in shared state so that the right title button can save
				// and upload it again.
				CommonConstant.bitmap_bg = BitmapFactory.decodeFile(imgPath);

				// 0 marks a custom image, so the next time this page opens no preset check mark is
				// shown.
				CommonConstant.theme_num = 0;

				// A cropped image is uploaded at once, without waiting for the "使用" button.
				loadMemberBackground(new File(imgPath));
			}
		}
	}

	/**
	 * 标题左按钮点击事件监听
	 */
	private View.OnClickListener title_left_ll_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Goes through onBackPressed so the back button and this title button close the page
			// with the same fade.
			onBackPressed();
		}
	};

	/**
	 * 标题右按钮点击事件监听
	 */
	private View.OnClickListener title_right_ll_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Does nothing until a preset has been tapped or a crop has finished, and after a
			// failed upload, which clears bitmap_bg.
			if (CommonConstant.bitmap_bg != null) {
				// Writes the shared bitmap over the cache file and uploads that file.
				File file = ImageTools.savePhotoToSDCard(
						CommonConstant.bitmap_bg, bitmap_save_path,
						center_background);
				loadMemberBackground(file);
			}
		}
	};

	/**
	 * 拍照按钮触摸事件
	 */
	private View.OnTouchListener member_select_theme_photograph_ll_touch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// DOWN and MOVE keep the label blue while the finger is on it; UP restores the normal
			// colour and starts the action.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				member_select_theme_photograph_tv
						.setTextColor(getResources().getColor(
								R.color.public_bule));
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				member_select_theme_photograph_tv
						.setTextColor(getResources().getColor(
								R.color.public_bule));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				member_select_theme_photograph_tv.setTextColor(getResources()
						.getColor(R.color.activity_member_theme_tv_bg));
				// The camera writes into this directory, so it is created first if it is missing.
				if (!filePath.exists()) {
					filePath.mkdirs();
				}
				// Asks the camera to save its picture to the cache file, which the TAKE_PICTURE
				// branch of onActivityResult then crops.
				startActivityForResult(
						NoticeUtil.intoCameras(new File(bitmap_save_path,
								center_background)), 1001);
			}
			// Returning true consumes the whole gesture, so this view gets no click events from
			// it.
			return true;
		}
	};

	/**
	 * 相册按钮触摸事件
	 */
	private View.OnTouchListener member_select_theme_album_ll_touch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				member_select_theme_album_tv.setTextColor(getResources()
						.getColor(R.color.public_bule));
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				member_select_theme_album_tv.setTextColor(getResources()
						.getColor(R.color.public_bule));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				member_select_theme_album_tv.setTextColor(getResources()
						.getColor(R.color.activity_member_theme_tv_bg));
				// Opens the app's own album for a single picture; its result returns under
				// CHOOSE_DIY_PICTURE.
				Intent intent = new Intent(theme_context,
						SocietyCustomAlbumActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("call_album_code", CHOOSE_DIY_PICTURE);
				bundle.putBoolean("multiple_choice", false);
				bundle.putInt("call_image_num", 1);
				intent.putExtras(bundle);
				startActivityForResult(intent, CHOOSE_DIY_PICTURE);
			}
			// As with the camera button, the gesture is consumed here.
			return true;
		}
	};

	/**
	 * 会员中心背景图片修改
	 */
	private class UploadMemberCenterBackground implements Runnable {
		/**
		 * Image to send and the form fields to send with it, fixed when the task is built.
		 */
		private File uploadFile;
		private Map<String, String> uploadMap;

		public UploadMemberCenterBackground(File file, Map<String, String> map) {
			uploadFile = file;
			uploadMap = map;
		}

		@Override
		public void run() {
			// The outcome goes back as "success" or "error" in the message's Bundle, because this
			// runs off the main thread and must not touch views.
			Message message = new Message();
			Bundle bundle = new Bundle();
			// The upload URL comes from a config property, not from a constant in this class.
			String url = FileUtil
					.getConfigProperty(theme_context, "uploadMemberCenterBackground");
			// Sends the file as the multipart field "themeBg"; any non-empty response text counts
			// as success and the response is not parsed further.
			String result = HttpRequestUtil.uploadFile(url, "themeBg", new File[] { uploadFile },
					uploadMap);
			if (!StringUtil.isNull(result)) {
				bundle.putString("result", "success");
			} else {
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			// The handler was created on the main thread, so handleMessage runs there.
			UploadMemberCenterBackgroundHandle
					.sendMessage(message);
		}
	}

	/**
	 * 会员中心背景图片修改回调
	 */
	private Handler UploadMemberCenterBackgroundHandle = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// Reads back the flag set by the upload thread.
			String result = message.getData().getString("result");
			if ("success".equals(result)) {
				ToastUtil.showToast(theme_context, "背景图设置成功！", 0);
				Intent intent = new Intent(theme_context,
						MemberCenterActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("result", "yes");
				intent.putExtras(bundle);
				// Returns result code 1 with "result" = "yes" to the page that started this one.
				setResult(1, intent);
				finish();
			} else {
				// After a failure the shared bitmap is cleared, so the user must choose a
				// background again before "使用" does anything.
				CommonConstant.bitmap_bg = null;
				ToastUtil.showToast(theme_context, "背景图设置失败！", 0);
			}
			// The dialog is closed on both outcomes; it may not exist if no upload was started
			// from this page.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		};
	};

	/**
	 * Made on the first upload and reused by later ones.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * 加载会员中心背景图片数据
	 */
	private void loadMemberBackground(File file) {
		// Without a network no thread is started and the page shows its no-network state.
		if (ActivityUtil.checkNetWork(theme_context)) {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(theme_context);
			}
			progressDialog.setMessage("数据提交中，请稍等……");
			progressDialog.show();
			Map<String, String> map = new HashMap<String, String>();
			// The server receives the member id as a form field alongside the image.
			map.put("memberId",
					String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
			// Each call starts a new thread, so repeated taps can send overlapping uploads.
			Thread thread = new Thread(new UploadMemberCenterBackground(file,
					map));
			thread.start();
		} else {
			loadStateView.showNoIntent();
		}
	}

	/**
	 * Set by a thumbnail tap; while false, setPageHideOrShow only moves the check mark and does
	 * not decode a drawable or change the shared theme state.
	 */
	private boolean theme_select = false;// 主题选择、设置

	/**
	 * 主题说明隐藏显示
	 * 
	 * @param showype
	 */
	private void setPageHideOrShow(int showype) {
		// Shows the hint for theme n and hides the rest. For example, a tap on the third thumbnail
		// makes theme_num 3, decodes member_center_bg_image_13 into bitmap_bg and shows only hint
		// 3.
		switch (showype) {
		case 0:// 全部不显示
			member_select_theme_hint_bg1.setVisibility(View.GONE);
			member_select_theme_hint_bg2.setVisibility(View.GONE);
			member_select_theme_hint_bg3.setVisibility(View.GONE);
			member_select_theme_hint_bg4.setVisibility(View.GONE);
			member_select_theme_hint_bg5.setVisibility(View.GONE);
			member_select_theme_hint_bg6.setVisibility(View.GONE);
			break;
		case 1:// 主题1显示
			// Only after a real tap is the preset made the pending background, ready for "使用" to
			// upload.
			if (theme_select) {
				CommonConstant.theme_num = 1;
				CommonConstant.bitmap_bg = BitmapFactory.decodeResource(
						getResources(), R.drawable.member_center_bg_image_11);
			}
			member_select_theme_hint_bg1.setVisibility(View.VISIBLE);
			member_select_theme_hint_bg2.setVisibility(View.GONE);
			member_select_theme_hint_bg3.setVisibility(View.GONE);
			member_select_theme_hint_bg4.setVisibility(View.GONE);
			member_select_theme_hint_bg5.setVisibility(View.GONE);
			member_select_theme_hint_bg6.setVisibility(View.GONE);
			break;
		case 2:// 主题2显示
			if (theme_select) {
				CommonConstant.theme_num = 2;
				CommonConstant.bitmap_bg = BitmapFactory.decodeResource(
						getResources(), R.drawable.member_center_bg_image_12);
			}
			member_select_theme_hint_bg1.setVisibility(View.GONE);
			member_select_theme_hint_bg2.setVisibility(View.VISIBLE);
			member_select_theme_hint_bg3.setVisibility(View.GONE);
			member_select_theme_hint_bg4.setVisibility(View.GONE);
			member_select_theme_hint_bg5.setVisibility(View.GONE);
			member_select_theme_hint_bg6.setVisibility(View.GONE);
			break;
		case 3:// 主题3显示
			if (theme_select) {
				CommonConstant.theme_num = 3;
				CommonConstant.bitmap_bg = BitmapFactory.decodeResource(
						getResources(), R.drawable.member_center_bg_image_13);
			}
			member_select_theme_hint_bg1.setVisibility(View.GONE);
			member_select_theme_hint_bg2.setVisibility(View.GONE);
			member_select_theme_hint_bg3.setVisibility(View.VISIBLE);
			member_select_theme_hint_bg4.setVisibility(View.GONE);
			member_select_theme_hint_bg5.setVisibility(View.GONE);
			member_select_theme_hint_bg6.setVisibility(View.GONE);
			break;
		case 4:// 主题4显示
			if (theme_select) {
				CommonConstant.theme_num = 4;
				CommonConstant.bitmap_bg = BitmapFactory.decodeResource(
						getResources(), R.drawable.member_center_bg_image_14);
			}
			member_select_theme_hint_bg1.setVisibility(View.GONE);
			member_select_theme_hint_bg2.setVisibility(View.GONE);
			member_select_theme_hint_bg3.setVisibility(View.GONE);
			member_select_theme_hint_bg4.setVisibility(View.VISIBLE);
			member_select_theme_hint_bg5.setVisibility(View.GONE);
			member_select_theme_hint_bg6.setVisibility(View.GONE);
			break;
		case 5:// 主题5显示
			if (theme_select) {
				CommonConstant.theme_num = 5;
				CommonConstant.bitmap_bg = BitmapFactory.decodeResource(
						getResources(), R.drawable.member_center_bg_image_15);
			}
			member_select_theme_hint_bg1.setVisibility(View.GONE);
			member_select_theme_hint_bg2.setVisibility(View.GONE);
			member_select_theme_hint_bg3.setVisibility(View.GONE);
			member_select_theme_hint_bg4.setVisibility(View.GONE);
			member_select_theme_hint_bg5.setVisibility(View.VISIBLE);
			member_select_theme_hint_bg6.setVisibility(View.GONE);
			break;
		case 6:// 主题6显示
			if (theme_select) {
				CommonConstant.theme_num = 6;
				CommonConstant.bitmap_bg = BitmapFactory.decodeResource(
						getResources(), R.drawable.member_center_bg_image_16);
			}
			member_select_theme_hint_bg1.setVisibility(View.GONE);
			member_select_theme_hint_bg2.setVisibility(View.GONE);
			member_select_theme_hint_bg3.setVisibility(View.GONE);
			member_select_theme_hint_bg4.setVisibility(View.GONE);
			member_select_theme_hint_bg5.setVisibility(View.GONE);
			member_select_theme_hint_bg6.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);
		// Image URLs this page registered in the shared cache are listed under its class name.
		List<String> imgUrlList = CommonConstant.cacheImgUrlList.get(MemberCenterThemeActivity.class.getName());
		if ((imgUrlList != null) && (imgUrlList.size() > 0)) {
			for (int i = 0; i < imgUrlList.size(); i++) {
				// Memory-cache entries are keyed "class name-URL", so each entry is rebuilt that
				// way before it is evicted.
				String imgId = MemberCenterThemeActivity.class.getName()
						+ "-" + imgUrlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(imgId);
			}
		}
		// Only a hint to the runtime; it does not have to collect anything.
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		// Adds nothing beyond the base class.
		super.onRestart();
	}

	@Override
	public void onClick(View v) {
		// Each case saves the preset number in shared state and marks the tap as a real choice
		// before updating the hints and the pending bitmap.
		switch (v.getId()) {
		case R.id.member_select_theme_bg1:// 主题1
			CommonConstant.theme_num = 1;
			theme_select = true;
			setPageHideOrShow(1);
			break;
		case R.id.member_select_theme_bg2:// 主题2
			CommonConstant.theme_num = 2;
			theme_select = true;
			setPageHideOrShow(2);
			break;
		case R.id.member_select_theme_bg3:// 主题3
			CommonConstant.theme_num = 3;
			theme_select = true;
			setPageHideOrShow(3);
			break;
		case R.id.member_select_theme_bg4:// 主题4
			CommonConstant.theme_num = 4;
			theme_select = true;
			setPageHideOrShow(4);
			break;
		case R.id.member_select_theme_bg5:// 主题5
			CommonConstant.theme_num = 5;
			theme_select = true;
			setPageHideOrShow(5);
			break;
		case R.id.member_select_theme_bg6:// 主题6
			CommonConstant.theme_num = 6;
			theme_select = true;
			setPageHideOrShow(6);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes with a fade instead of the default transition; the result set on a successful
		// upload is not overwritten here.
		finish();
		overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
	}
}
