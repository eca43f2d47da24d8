/*
 * Lets a logged-in member write a post with a title, a body and up to eight pictures, then submit
 * it to the group passed in the launching intent. Pictures return through onActivityResult from
 * the camera, a gallery pick or the custom album. A worker thread there builds thumbnails, appends
 * each file to files, and hands the bitmap to a main-thread handler that adds a thumbnail with a
 * delete button to the horizontal row. Publishing validates the text, builds a SocietyCard and
 * uploads it on another thread; addSocietyCardHandler then updates the cached member balance and
 * finishes with result 1. The picture area's view tag is a shared flag that decides whether the
 * keyboard or the picture area is showing.
 */
package cn.welsavik.control.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.societyContent.SocietyCustomAlbumActivity;
import cn.welsavik.pojo.Group;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyCard;
import cn.welsavik.service.SocietyCircleService;
import cn.welsavik.service.impl.SocietyCircleServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.CharacterParser;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.ImageTools;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.util.dialog.DialogListener;
import cn.welsavik.util.dialog.SimpleDialogFragment;
import cn.welsavik.util.localPic.ImageItem;
import cn.welsavik.zan_society.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 发布帖子
 * 
 */
public class SocietyCircleAddCardActivity extends BaseActivity implements DialogListener.ISimpleDialogListener {
	private Context context;// 上下文对象
	/**
	 * Read from the "group" extra in onCreate; the upload thread copies its ids into the card, so
	 * the launching intent must carry it.
	 */
	private Group group;// 社团对象
	private LinearLayout title_right_ll;
	private LinearLayout title_left_ll;
	private TextView title_tv;
	private Button title_right_btn;
	private EditText activity_cricle_add_card_title;
	private EditText activity_cricle_add_card_content;

	private LinearLayout activity_cricle_add_card_operate_img;
	private RelativeLayout activity_publish_card_ll_imgchoose;
	private LinearLayout activity_cricle_add_card_operate_camera;
	private TextView activity_cricle_add_card_ll_imgchoose_tv;
	private ImageView activity_cricle_add_card_operate_image;
	private ImageView activity_cricle_add_card_operate_camera_image;
	private LinearLayout activity_cricle_add_card_scroll_ll;
	private HorizontalScrollView activity_cricle_add_card_scroll;

	/**
	 * Directory on external storage where camera shots are written; camera capture and the
	 * requestCode 1 result both build the photo path from it plus fileName.
	 */
	private String savePath;
	/**
	 * Path of the picture being processed, reused by camera launch, result handling and the
	 * thumbnail loop, so it only holds the latest path.
	 */
	private String theLarge;// 大图的路径
	private String fileName;// 文件名
	private String theThumbnail;// 缩略图的路径

	/**
	 * Set when an upload starts and cleared when its result is handled, so a second tap on publish
	 * during an upload shows a toast instead of starting another.
	 */
	private boolean isClickRight = false; // 右侧文字是否被点击
	private InputMethodManager imm;

	/**
	 * Picture files in the order they were added; a deleted picture leaves a null slot so that
	 * later 1-based positions stay valid.
	 */
	private List<File> files = new ArrayList<File>();

	
	// 上传的图片数量
	private final int addImageNum = 8;

	/**
	 * Created once on first submit and reused for later submits.
	 */
	private ProgressDialog progressDialog = null;
	private File imgFile;
	private SocietyCircleService societyCircleService;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_society_circle_add_card);
		context = this;
		// getExtras() is dereferenced directly, so the activity must be started with extras
		// holding a serialized Group under "group".
		group = (Group) getIntent().getExtras().getSerializable("group");
		ExitUtil.getInstance().addActivity(this);
		registerView();
		bindListener();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Keeps the keyboard closed when the screen first opens, before either text field is used.
		imm.hideSoftInputFromWindow(activity_cricle_add_card_content.getWindowToken(), 0);
		savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zan_society/imagecache/";
	}

	/**
	 * 注册控件
	 */
	private void registerView() {
		// Only looks up views and sets fixed texts; listeners are attached separately in
		// bindListener, which onCreate calls after this.
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_right_ll = (LinearLayout) findViewById(R.id.title_right_ll);
		title_right_ll.setVisibility(View.VISIBLE);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("发表帖子");
		title_right_btn = (Button) findViewById(R.id.title_right);
		title_right_btn.setText("发表");

		activity_cricle_add_card_title = (EditText) findViewById(R.id.activity_cricle_add_card_title);
		activity_cricle_add_card_content = (EditText) findViewById(R.id.activity_cricle_add_card_content);
		activity_cricle_add_card_operate_img = (LinearLayout) findViewById(R.id.activity_cricle_add_card_operate_img);
		activity_publish_card_ll_imgchoose = (RelativeLayout) findViewById(R.id.activity_publish_card_ll_imgchoose);
		activity_cricle_add_card_operate_camera = (LinearLayout) findViewById(R.id.activity_cricle_add_card_operate_camera);
		activity_cricle_add_card_ll_imgchoose_tv = (TextView) findViewById(R.id.activity_cricle_add_card_ll_imgchoose_tv);
		activity_cricle_add_card_operate_image = (ImageView) findViewById(R.id.activity_cricle_add_card_operate_image);
		activity_cricle_add_card_operate_camera_image = (ImageView) findViewById(R.id.activity_cricle_add_card_operate_camera_image);
		
		// Runs before the row views are looked up; it only touches the add-picture text view,
		// which is already assigned above.
		addTvPic();
		activity_cricle_add_card_scroll_ll = (LinearLayout) findViewById(R.id.activity_cricle_add_card_scroll_ll);
		activity_cricle_add_card_scroll = (HorizontalScrollView) findViewById(R.id.activity_cricle_add_card_scroll);
	}

	/**
	 * 为控件绑定事件
	 */
	private void bindListener() {
		// The gallery and camera listeners set here are removed and restored later by the focus
		// listeners of the title and body fields.
		title_left_ll.setOnClickListener(title_left_ll_listener);
		title_right_ll.setOnClickListener(add_card_listener);
		activity_cricle_add_card_operate_img.setOnClickListener(photoBtn_click_listener);
		activity_cricle_add_card_operate_camera.setOnClickListener(cameraBtn_click_listener);
		activity_cricle_add_card_title.setOnFocusChangeListener(cardTitleEdt_change);
		activity_cricle_add_card_content.setOnFocusChangeListener(cardContentEdt_change);
		activity_cricle_add_card_content.setOnClickListener(cardContentEdt_click);
		activity_cricle_add_card_ll_imgchoose_tv.setOnClickListener(addImg_listener);
	}

	/**
	 * 回退按钮的事件
	 */
	private OnClickListener title_left_ll_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// isEmpty() returns true when the title or body holds text, and a child count of 2 or
			// more means at least one picture beside the row's fixed child; either case asks for
			// confirmation before leaving.
			if (isEmpty() || activity_cricle_add_card_scroll_ll.getChildCount() >= 2) {
				setTheme(R.style.DefaultLightTheme);
				SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment.createBuilder(context, SocietyCircleAddCardActivity.this.getSupportFragmentManager());
				builder.setTitle("提示:");
				builder.setMessage("帖子信息还未发布，确定取消吗？");
				builder.setPositiveButtonText("确定");
				builder.setNegativeButtonText("取消");
				// Request code 44 is handled in onPositiveButtonClicked, which then leaves the
				// screen.
				builder.setRequestCode(44);
				builder.setTag("custom-tag");
				builder.show();
			} else {
				onBackPressed();
			}
		}
	};

	/**
	 * “图库”按钮点击事件
	 */
	private OnClickListener photoBtn_click_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Toggles between keyboard and picture area according to the current tag; see
			// showOrHideIMM.
			showOrHideIMM();
		}
		

	};
	
	/**
	 * Tapping the body field forces the keyboard up and hides the picture area, even if the field
	 * already has focus.
	 */
	private OnClickListener cardContentEdt_click = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			showIMM();
		}
	};

	/**
	 * 标题内容的焦点监听事件
	 */
	private OnFocusChangeListener cardTitleEdt_change = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View arg0, boolean tag) {
			// While the title has focus, the gallery and camera icons switch to their plain
			// drawables and lose their click listeners, so pictures can only be added while the
			// body field has focus.
			if (tag) {
				showIMM();
				//显示图库和拍照图片
				activity_cricle_add_card_operate_image.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_public_card_img));
				activity_cricle_add_card_operate_camera_image.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_public_card_camera));
				activity_cricle_add_card_operate_img.setOnClickListener(null);
				activity_cricle_add_card_operate_camera.setOnClickListener(null);
			}
		}
	};

	/**
	 * 按钮点击后显示出正文内容的焦点监听事件
	 */
	private OnFocusChangeListener cardContentEdt_change = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View arg0, boolean tag) {
			// Gaining focus restores the pressed-style icons and both listeners; losing focus
			// hides the keyboard and shows the picture area.
			if (tag) {
				showIMM();
				//显示拍照和图库图片
				activity_cricle_add_card_operate_image.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_public_card_img_press));
				activity_cricle_add_card_operate_camera_image.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_public_card_camera_press));
				activity_cricle_add_card_operate_img.setOnClickListener(photoBtn_click_listener);
				activity_cricle_add_card_operate_camera.setOnClickListener(cameraBtn_click_listener);
			} else {
				hidenIMM();
			}
		}
	};
	
	/**
	 * 添加图片的按钮
	 */
	private OnClickListener addImg_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, SocietyCustomAlbumActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("call_album_code", 19);
			// Asks the album for only the free slots: with 3 pictures the row has 4 children, so 8
			// - (4 - 1) = 5 more may be chosen.
			bundle.putInt("call_image_num", addImageNum	- (activity_cricle_add_card_scroll_ll.getChildCount() - 1));
			bundle.putInt("call_all_image_num", addImageNum);
			bundle.putBoolean("multiple_choice", true);
			intent.putExtras(bundle);
			// Code 19 is matched in onActivityResult, which reads the chosen paths from the
			// "imagePathList" extra.
			startActivityForResult(intent, 19);
		}
	};

	/**
	 * 提交帖子
	 */
	private void releaseCard(SocietyCard societyCard) {
		// Without a network only a toast is shown and isClickRight stays false, so the user can
		// try again.
		if (ActivityUtil.checkNetWork(context)) {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context);
			}
			progressDialog.setMessage("正在提交信息，请稍后");
			progressDialog.show();
			// Set before the thread starts so a quick second tap already sees the upload in
			// progress.
			isClickRight = true;
			Thread thread = new Thread(new addSocietyCircleCardThread(societyCard));
			thread.start();
		} else {
			ToastUtil.showToast(context, getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Sets the flag first so the toggle below always takes its keyboard branch: keyboard up,
	 * picture area hidden.
	 */
	private void showIMM() {
		activity_publish_card_ll_imgchoose.setTag(1);
		showOrHideIMM();
	}

	/**
	 * Clears the flag so the toggle always takes its picture branch: keyboard down, picture area
	 * shown.
	 */
	private void hidenIMM() {
		activity_publish_card_ll_imgchoose.setTag(null);
		showOrHideIMM();
	}

	/**
	 * 切换软键盘和图片选择区域
	 */
	private void showOrHideIMM() {
		// A null tag means the picture area is hidden: the keyboard is closed and the area shown;
		// otherwise the keyboard opens and the area goes away. Each branch flips the tag through
		// showImg or hideImg, so repeated calls alternate.
		if (activity_publish_card_ll_imgchoose.getTag() == null) {
			imm.hideSoftInputFromWindow(activity_cricle_add_card_content.getWindowToken(), 0);
			showImg();
		} else {
			imm.showSoftInput(activity_cricle_add_card_content, 0);
			hideImg();
		}

	}

	/**
	 * 显示出图片
	 */
	private void showImg() {
		// The tag is set together with visibility so the next showOrHideIMM call hides the area
		// again.
		activity_publish_card_ll_imgchoose.setTag(1);
		activity_publish_card_ll_imgchoose.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏图片
	 */
	private void hideImg() {
		activity_publish_card_ll_imgchoose.setTag(null);
		activity_publish_card_ll_imgchoose.setVisibility(View.GONE);
	}

	/**
	 * 点击拍照后的事件
	 */
	@SuppressLint("SimpleDateFormat")
	private OnClickListener cameraBtn_click_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The row's fixed child is counted too, so with 7 pictures (8 children) one more shot
			// is allowed, and with 8 pictures the limit toast appears.
			if (activity_cricle_add_card_scroll_ll.getChildCount() <= addImageNum) {
				// The directory is created only when external storage is mounted; otherwise the
				// camera is still launched with the same path.
				if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
					File savedir = new File(savePath);
					if (!savedir.exists()) {
						savedir.mkdirs();
					}
				}
				if (StringUtil.isNull(savePath)) {
					Toast.makeText(context, "无法保存照片，请检查SD卡是否挂载", Toast.LENGTH_SHORT).show();
				} else {
					// 文件名称
					fileName = "thumb_cricle" + System.currentTimeMillis() + ".jpg";
					// The camera app writes the full-size photo to this file URI; the requestCode
					// 1 result then rebuilds the same path from savePath and fileName.
					Uri uri = Uri.fromFile(new File(savePath, fileName));
					// 照片的原始资源将保存到这个文件里
					theLarge = savePath + fileName;
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					// 调用手机系统的照相机
					startActivityForResult(intent, 1);
				}
			} else {
				ToastUtil.showToast(context, "您添加的图片已经上线，不能再添加了", Toast.LENGTH_SHORT);
			}
		}
	};
	
	private OnClickListener add_card_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			setTheme(R.style.DefaultLightTheme);
			String title = activity_cricle_add_card_title.getText().toString().trim();
			String content = activity_cricle_add_card_content.getText().toString().trim();
			// Both fields are trimmed first, so text made only of spaces counts as missing.
			if (!StringUtil.isNull(title) && !StringUtil.isNull(content)) {
				// The trimmed title must be 5 to 30 characters long: a 2-character title gets the
				// too-short dialog and a 31-character title the too-long one.
				if (!StringUtil.isNull(title) && title.length() > 30) {
					SimpleDialogFragment.createBuilder(SocietyCircleAddCardActivity.this, getSupportFragmentManager()).setMessage("\n您输入的标题过长，最大长度30").show();
				} else if (!StringUtil.isNull(title) && title.length() < 5) {
					SimpleDialogFragment.createBuilder(SocietyCircleAddCardActivity.this, getSupportFragmentManager()).setMessage("\n您输入的标题过短，最小长度5").show();
				} else if (ActivityUtil.isLogin(context)) {
					// The pinyin spelling of the title is stored as the card's search keyword.
					final CharacterParser characterParser = CharacterParser.getInstance();
					String pinyin = characterParser.getSelling(title);
					SocietyCard societyCard = new SocietyCard();
					societyCard.setCardTitle(title);
					societyCard.setPostsClientContent(content);
					societyCard.setCardContent(content);
					// The society id is copied only when it is positive; the domain only when it
					// is not blank. Otherwise those card fields stay unset.
					if(CommonConstant.SOCIETY_INFO != null && CommonConstant.SOCIETY_INFO.getId() != null && CommonConstant.SOCIETY_INFO.getId() > 0){
						societyCard.setSocietyId(CommonConstant.SOCIETY_INFO.getId());
					}
					if(CommonConstant.SOCIETY_INFO != null && !StringUtil.isNull(CommonConstant.SOCIETY_INFO.getDomain())){
						societyCard.setSocietyDomain(CommonConstant.SOCIETY_INFO.getDomain());
					}
					societyCard.setCardTitleSearchKeyWord(pinyin);
					// Guards against duplicate uploads; the flag is cleared in
					// addSocietyCardHandler after a result arrives.
					if(isClickRight){
						ToastUtil.showToast(context, "发布中...", Toast.LENGTH_SHORT);
					}else{
						releaseCard(societyCard);
					}
				} else {
					SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment.createBuilder(SocietyCircleAddCardActivity.this, getSupportFragmentManager());
					builder.setTitle("您还没有登录");
					builder.setMessage("请问您是否登录？");
					builder.setPositiveButtonText("确定");
					builder.setNegativeButtonText("取消");
					builder.setRequestCode(42);
					builder.setTag("custom-tag");
					builder.show();
				}
			} else {
				// When both fields are empty the title message is assigned last, so it is the one
				// shown.
				String dialogMessage = "";
				if (StringUtil.isNull(content)) {
					dialogMessage = "\n您还没有输入正文内容";
				}
				if (StringUtil.isNull(title)) {
					dialogMessage = "\n您还没有输入标题";
				}
				// Request code 42 on the login dialog above leads onPositiveButtonClicked to open
				// the login screen.
				SimpleDialogFragment.createBuilder(SocietyCircleAddCardActivity.this, getSupportFragmentManager()).setMessage(dialogMessage).show();
			}
		}
	};
	
	/** 发布帖子数据线程 */
	private class addSocietyCircleCardThread implements Runnable {
		/**
		 * Built on the main thread and finished off here with group data before upload.
		 */
		private SocietyCard societyCard;
		public addSocietyCircleCardThread(SocietyCard societyCard) {
			this.societyCard = societyCard;
		}
		@Override
		public void run() {
			// The service is created lazily on the first upload and reused by later ones in this
			// activity.
			if(societyCircleService == null){
				 societyCircleService = new SocietyCircleServiceImpl(context);
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			// group must be non-null here, as onCreate guarantees by reading it from the intent
			// extras.
			societyCard.setGroupId(group.getId());
			societyCard.setGroupTypeFatherId(group.getGroupTypeFatherId());
			societyCard.setGroupTypeId(group.getGroupTypeChildId());
			// Only the client-content field is converted with string2Html; the card content keeps
			// the plain trimmed body.
			societyCard.setPostsClientContent(StringUtil.string2Html(context, societyCard.getPostsClientContent()));
			// Deleted pictures leave null slots in files. removeAll with a collection holding only
			// null strips every one of them from a copy, so only live pictures are uploaded and
			// files keeps the slots that the 1-based delete-button indexes rely on.
			Collection nuCon = new Vector();
			nuCon.add(null);
			List<File> imageFiles = new ArrayList<File>(files);
			imageFiles.removeAll(nuCon);
			int length = imageFiles.size();
			File[] fileArray = imageFiles.toArray(new File[length]);
			// Blocks this worker thread until the service returns; true maps to "success" and
			// false to "error" in the message bundle.
			Boolean flag = societyCircleService.addSocietyCircleCard(fileArray, societyCard);
			if (flag) {
				bundle.putString("result", "success");
			} else {
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			// The handler is created when the activity is constructed on the main thread, so the
			// result is processed there and may touch views.
			addSocietyCardHandler.sendMessage(message);
		}
		
	}

	private Handler addSocietyCardHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			String result = data.getString("result");
			// The dialog is dismissed on both success and failure.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			//如果不为空
			if (!StringUtil.isNull(result) && "success".equals(result)) {
				// On success the cached member balance grows by 3, or is set to 3 when it was
				// null; the string count follows the same rule, e.g. "12" becomes "15".
				if(CommonConstant.MEMBER_INFO != null && CommonConstant.MEMBER_INFO.getBalance() != null){
					CommonConstant.MEMBER_INFO.setBalance(CommonConstant.MEMBER_INFO.getBalance() + 3);
				}else if(CommonConstant.MEMBER_INFO != null){
					CommonConstant.MEMBER_INFO.setBalance(3);
				}
				if(CommonConstant.MEMBER_INFO != null && CommonConstant.MEMBER_INFO.getBalancesNum() != null){
					CommonConstant.MEMBER_INFO.setBalancesNum(String.valueOf(Integer.parseInt(CommonConstant.MEMBER_INFO.getBalancesNum()) + 3));
				}else if(CommonConstant.MEMBER_INFO != null){
					CommonConstant.MEMBER_INFO.setBalancesNum("3");
				}
				// Result code 1 tells the caller a post was published before this screen finishes.
				ToastUtil.showToast(context, "发布成功", Toast.LENGTH_SHORT);
				Intent returnIntent = new Intent(context, SocietyCircleContentActivity.class);
				SocietyCircleAddCardActivity.this.setResult(1, returnIntent);
				SocietyCircleAddCardActivity.this.finish();
			} else {
				// A failed upload is reported as a network failure when no connection is available
				// now, and as a publish failure otherwise.
				if(ActivityUtil.checkNetWork(context)){
					ToastUtil.showToast(context, "发布失败", Toast.LENGTH_SHORT);
				}else{
					ToastUtil.showToast(context, "网络连接失败", Toast.LENGTH_SHORT);
				}
			}
			// Cleared on every result so publishing is possible again after a failure.
			isClickRight = false;
		}
	};

	/**
	 * Puts the add-picture icon above the text of the add button at half its natural size.
	 */
	private void addTvPic() {
		int[] mIcons = new int[] { R.drawable.activity_public_card_img_add };
		Drawable[] icon = new Drawable[1];
		for (int i = 0; i < mIcons.length; i++) {
			icon[i] = getResources().getDrawable(mIcons[i]);
			// setCompoundDrawables draws a drawable only within bounds already set on it, so
			// halving the intrinsic width and height here also sets the displayed size.
			icon[i].setBounds(0, 0, icon[i].getIntrinsicWidth() / 2, icon[i].getIntrinsicHeight() / 2);// 这一步必须要做,否则不会显示.
		}
		activity_cricle_add_card_ll_imgchoose_tv.setCompoundDrawables(null, icon[0], null, null);
	}

	/**
	 * 返回照片
	 */
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// A cancelled result is ignored; every other result code is processed with its request
		// code on a worker thread.
		if (resultCode != Activity.RESULT_CANCELED) {
			// Created on the main thread, so fillImageView runs there; messages with a null bitmap
			// are dropped.
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						if (null != msg.obj) {
							fillImageView(msg);
						}
						break;
					}
				}
			};
			new Thread() {
				public void run() {
					// Keyed by path, so choosing the same file twice in one batch yields one
					// entry, and the thumbnails are added in HashMap order rather than selection
					// order.
					Map<String, Bitmap> bitmapMap = new HashMap<String, Bitmap>();
					Bitmap bitmap = null;

					// Request code 3 is a single gallery URI, 1 is the camera photo written to
					// savePath plus fileName, and 19 is a list from the custom album.
					if (requestCode == 3) {
						if (data == null) {
							return;
						}
						// 因照片可能从非系统图库获取
						Uri thisUri = data.getData();
						// The non-standard URI lookup is tried first; a blank result falls back to
						// resolving the URI as a media image.
						String thePath = ImageTools.getAbsolutePathFromNoStandardUri(thisUri);
						if (StringUtil.isNull(thePath)) {
							theLarge = ImageTools.getAbsoluteImagePath(SocietyCircleAddCardActivity.this, thisUri);
						} else {
							theLarge = thePath;
						}
						/** 判断用户选择的是否是图片 */
						if (!ImageTools.JudgeImageForm(theLarge)) {
							// This worker thread has no Looper of its own, so the toast is shown
							// on the main thread.
							handler.post(new Runnable() {
								@Override
								public void run() {
									ToastUtil.makeText(context, "请选择图片文件");
								}
							});
							return;
						}
						/** 构建SDK_INT=7的获取图片缩略图工具类 */
						if (Build.VERSION.SDK_INT >= 7) {
							// First tries a thumbnail looked up by file name; when that yields
							// null, the file is decoded directly at 150 by 150.
							String imgName = ImageTools.getFileName(theLarge);
							bitmap = ImageTools.loadImgThumbnail(SocietyCircleAddCardActivity.this, imgName, 3);
						}
						if (bitmap == null && !StringUtil.isNull(theLarge)) {
							bitmap = ImageTools.loadImgThumbnail(theLarge, 150, 150);
						}
						bitmapMap.put(theLarge, bitmap);
					} else if (requestCode == 1) {
						// Rebuilt from the fields set when the camera was launched, since the
						// camera returns no path for an EXTRA_OUTPUT capture.
						theLarge = savePath + fileName;

						// bitmap is still null in this branch, so the photo is always decoded and
						// scaled to fit within 480 by 800.
						if (bitmap == null && !StringUtil.isNull(theLarge)) {
							bitmap = ImageTools.getSmallBitmap(theLarge, 480, 800);
						}
						bitmapMap.put(theLarge, bitmap);
					} else if (requestCode == 19) {
						// A missing result, missing extras or an empty PageBean list ends the
						// worker without adding anything.
						if (data == null || data.getExtras() == null) {
							return;
						}
						PageBean pageBean = (PageBean) data.getExtras().getSerializable("imagePathList");
						if (null == pageBean || null == pageBean.getList() || pageBean.getList().size() <= 0) {
							Log.e("carpool_publish", "custom album callback pageBean is null");
							return;
						}
						@SuppressWarnings("unchecked")
						List<ImageItem> pathList = pageBean.getList();
						if (null == pathList || pathList.size() <= 0) {
							return;
						}
						for (int i = 0; i < pathList.size(); i++) {
							// Each entry goes through the same thumbnail steps as a single gallery
							// pick.
							theLarge = pathList.get(i).imagePath;
							/** 判断用户选择的是否是图片 */
							if (!ImageTools.JudgeImageForm(theLarge)) {
								// A non-image entry ends the whole worker before the loop further
								// down runs, so no picture from this batch is added.
								handler.post(new Runnable() {
									@Override
									public void run() {
										ToastUtil.makeText(context, "请选择图片文件");
									}
								});
								return;
							}
							/** 构建SDK_INT=7的获取图片缩略图工具类 */
							if (Build.VERSION.SDK_INT >= 7) {
								String imgName = ImageTools.getFileName(theLarge);
								bitmap = ImageTools.loadImgThumbnail(SocietyCircleAddCardActivity.this, imgName, 3);
							}
							if (bitmap == null && !StringUtil.isNull(theLarge)) {
								bitmap = ImageTools.loadImgThumbnail(theLarge, 150, 150);
							}
							bitmapMap.put(theLarge, bitmap);
						}

					}

					// Entries whose bitmap is null are skipped, so an unreadable picture is never
					// added to files.
					if (bitmapMap != null && bitmapMap.size() > 0) {
						Iterator<Map.Entry<String, Bitmap>> iter = bitmapMap.entrySet().iterator();
						while (iter.hasNext()) {
							Map.Entry<String, Bitmap> entry = (Map.Entry<String, Bitmap>) iter.next();
							theLarge = entry.getKey();
							bitmap = entry.getValue();
							if (bitmap != null) {
								// Every thumbnail is scaled to 65 by 65 dp before it is sent to
								// the main thread.
								bitmap = ImageTools.zoomBitmap(bitmap, ActivityUtil.dip2px(context, 65), ActivityUtil.dip2px(context, 65));
								// The file is added before the message is sent, so files.size() is
								// the new picture's 1-based position.
								files.add(new File(theLarge));
								Message msg = new Message();
								msg.what = 1;
								msg.obj = bitmap;
								// That position becomes the delete button's tag and, times 1000,
								// the thumbnail container's view id.
								msg.arg1 = files.size();
								handler.sendMessage(msg);
							}
						}
					}
				}

			}.start();
		}
	}

	/**
	 * Clearing the tag before the toggle makes it show the picture area and close the keyboard, so
	 * the new thumbnail is visible.
	 */
	private void fillImageView(Message msg) {
		activity_publish_card_ll_imgchoose.setTag(null);
		showOrHideIMM();

		// Inserting at index 0 keeps the fixed child at the end of the row. msg.arg1 carries
		// the position the delete button later uses.
		activity_cricle_add_card_scroll_ll.addView(insertImage((Bitmap) msg.obj, msg.arg1), 0);
		scrollToEnd();
	}

	/**
	 * Builds one thumbnail cell: a 90 by 110 dp container holding an 80 by 100 dp picture at the
	 * bottom left and a 12 dp delete icon at the top right.
	 */
	private View insertImage(Bitmap bm, int flag) {
		RelativeLayout delImg = new RelativeLayout(getApplicationContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ActivityUtil.dip2px(context, 90), ActivityUtil.dip2px(context, 110));
		delImg.setLayoutParams(layoutParams);
		ImageView delImageView = new ImageView(getApplicationContext());
		RelativeLayout.LayoutParams delLayoutParams = new RelativeLayout.LayoutParams(ActivityUtil.dip2px(context, 12), ActivityUtil.dip2px(context, 12));
		// -1 is the value of RelativeLayout.TRUE, turning each alignment rule on.
		delLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		delLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		delLayoutParams.topMargin = 30;
		delLayoutParams.rightMargin = 15;
		delImageView.setLayoutParams(delLayoutParams);
		delImageView.setBackgroundResource(R.drawable.image_delete);

		ImageView imageView = new ImageView(getApplicationContext());
		RelativeLayout.LayoutParams iamgeLayoutParams = new RelativeLayout.LayoutParams(ActivityUtil.dip2px(context, 80), ActivityUtil.dip2px(context, 100));
		iamgeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		iamgeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		imageView.setLayoutParams(iamgeLayoutParams);
		imageView.setImageBitmap(bm);
		delImg.addView(imageView);
		delImg.addView(delImageView);
		// The id is the position times 1000, e.g. position 3 gives 3000, which the delete handler
		// uses to find this cell in the row.
		delImg.setId(flag * 1000);
		delImageView.setTag(flag);
		delImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cell is found by id from the tag, so deleting the cell of picture 3 removes
				// the view with id 3000.
				activity_cricle_add_card_scroll_ll.removeView(activity_cricle_add_card_scroll_ll.findViewById(((Integer) v.getTag()) * 1000));

				// Replacing the entry with null instead of only removing it keeps later positions
				// stable: with files [a, b, c], deleting position 2 gives [a, null, c], and the
				// button of position 3 still reaches c at index 2.
				files.remove(((Integer) v.getTag()) - 1);
				files.add(((Integer) v.getTag()) - 1, null);
				// Once a cell is removed the row has at most 8 children, so the add button is
				// shown again.
				if (activity_cricle_add_card_scroll_ll.getChildCount() <= addImageNum) {
					activity_cricle_add_card_ll_imgchoose_tv.setVisibility(View.VISIBLE);
				}
			}
		});
		return delImg;
	}

	/**
	 * 让图片可以滚动
	 */
	private void scrollToEnd() {
		// Posted so it runs after the current layout pass and the new cell's width is measured.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(10);
					// Scrolls so the right edge of the row is visible: a 600 px row in a 400 px
					// viewport scrolls to 200, and a row narrower than the viewport stays at 0.
					int paddingRight = activity_cricle_add_card_scroll_ll.getMeasuredWidth() - activity_cricle_add_card_scroll.getWidth();
					if (paddingRight < 0)
						paddingRight = 0;
					activity_cricle_add_card_scroll.scrollTo(paddingRight, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Nine children means eight pictures plus the fixed child, the maximum, so the add button
		// is hidden.
		if (activity_cricle_add_card_scroll_ll.getChildCount() >= 9) {
			activity_cricle_add_card_ll_imgchoose_tv.setVisibility(View.GONE);
		}
	}

	/** 判断标题内容是否为空 ,如果不为空返回一个true否则返回一个false*/
	private boolean isEmpty() {
		// Returns true when either the trimmed title or the trimmed body has text.
		return !TextUtils.isEmpty(activity_cricle_add_card_title.getText().toString().trim()) || !TextUtils.isEmpty(activity_cricle_add_card_content.getText().toString().trim());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Evicts this screen's images from the shared memory cache, keyed as the class name, a dash
	 * and each cached URL.
	 */
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);
		List<String> urlList = CommonConstant.cacheImgUrlList.get(SocietyCircleAddCardActivity.class.getName());
		if (urlList != null && urlList.size() > 0) {
			for (int i = 0; i < urlList.size(); i++) {
				String url = SocietyCircleAddCardActivity.class.getName() + "-" + urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		// System.gc() only suggests a collection to the runtime.
		System.gc();
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Same check as the title bar's back button: text or at least one picture prompts
			// before leaving.
			if (isEmpty() || activity_cricle_add_card_scroll_ll.getChildCount() >= 2) {
				setTheme(R.style.DefaultLightTheme);
				SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment.createBuilder(context, SocietyCircleAddCardActivity.this.getSupportFragmentManager());
				builder.setTitle("提示:");
				builder.setMessage("帖子信息还未发布，确定取消吗？");
				builder.setPositiveButtonText("确定");
				builder.setNegativeButtonText("取消");
				builder.setRequestCode(44);
				builder.setTag("custom-tag");
				builder.show();
				// Returning true consumes the back key so the dialog decides whether to leave.
				return true;
			} else {
				onBackPressed();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Code 42 comes from the login prompt and 44 from the leave prompt.
		if (requestCode == 42) {
			ActivityUtil.showLoginActivity(context);
		} else if (requestCode == 44) {
			onBackPressed();
		}
	}

	/**
	 * Both dialogs need no action on cancel, so the dialog just closes.
	 */
	@Override
	public void onNegativeButtonClicked(int requestCode) {

	}

}
