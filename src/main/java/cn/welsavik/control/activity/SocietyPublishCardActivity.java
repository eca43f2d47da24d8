/*
 * Screen for composing and publishing a post: a title, body text with emoji, images from an album
 * or the camera, and a post type. Post types come from the launching intent's "bundle" extra, or
 * are fetched on a worker thread when that extra has no list. Publishing checks the input, builds
 * a SocietyCard and sends it from a worker thread. Handlers created on the main thread receive the
 * outcome, so UI updates happen there. The isClickRight flag blocks double submits, and the tag on
 * chooseImeViewRl switches the view between the soft keyboard and the emoji/image panel.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.societyContent.SocietyCustomAlbumActivity;
import cn.welsavik.control.adapter.FaceAdapter;
import cn.welsavik.control.adapter.ViewPagerAdapter;
import cn.welsavik.control.view.ImageViewContainer;
import cn.welsavik.pojo.CardType;
import cn.welsavik.pojo.ChatEmoji;
import cn.welsavik.pojo.PostsType;
import cn.welsavik.pojo.SocietyCard;
import cn.welsavik.service.SocietyCardAddService;
import cn.welsavik.service.SocietyCardQueryService;
import cn.welsavik.service.impl.SocietyCardAddServiceImpl;
import cn.welsavik.service.impl.SocietyCardQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.CharacterParser;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.FaceConversionUtil;
import cn.welsavik.util.LocalConstantUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.util.dialog.DialogListener;
import cn.welsavik.util.dialog.ListViewDialogFragment;
import cn.welsavik.util.dialog.SimpleDialogFragment;
import cn.welsavik.zan_society.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 发布帖子
 */
public class SocietyPublishCardActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, DialogListener.ISimpleDialogListener,
		DialogListener.ListViewDialogListener {
	/**
	 * Set to the activity itself in onCreate; the handlers, listeners and worker threads use it
	 * for toasts, dialogs and service construction.
	 */
	private Context context;
	private InputMethodManager imm;

	// 标题模块
	private LinearLayout title_left_ll;
	private LinearLayout title_right_ll;
	private Button title_left_btn;
	private Button title_right_btn;
	private TextView title_tv;

	// 数据输入模块
	private EditText cardTitleEdt;
	private EditText cardContentEdt;
	private LinearLayout addImgBtn;
	private LinearLayout addCameraBtn;
	private TextView cardTypeSpTv;
	/**
	 * Stays null until it is read from the intent bundle or assigned by queryPostTypeThread; while
	 * it is null, tapping the type selector does nothing.
	 */
	private List<PostsType> postsTypeList = null;
	/**
	 * Index into postsTypeList that initPostType preselects; an out-of-range value leaves no type
	 * selected.
	 */
	private int currentItem;//当前选择的
	/**
	 * A null value means no type has been chosen, and publishing stops with a prompt; the value is
	 * also handed back to the caller by setReturnBackValue.
	 */
	private Integer typeIdSelected = null;
	private SocietyCardAddService societyCardAddService;

	// 表情模块
	private View chooseImeViewRl;
	private ViewPager vp_face;
	private LinearLayout layout_point;
	private ArrayList<View> pageViews;
	private ArrayList<ImageView> pointViews;
	private List<List<ChatEmoji>> emojis;
	private List<FaceAdapter> faceAdapters;
	/**
	 * Index into faceAdapters, which is the pager position minus one, because pager page 0 is a
	 * blank padding view.
	 */
	private int current = 0;
	private OnCorpusSelectedListener mListener;

	// 图片选择模块
	private ImageViewContainer imageViewContainer;
	/**
	 * Absolute path of the last camera photo, built as savePath plus the file name; it is passed
	 * to imageViewContainer before a picker or the camera returns.
	 */
	private String theLarge;
	private String savePath;
	private View moreArea;

	// 是否正在发布
	private boolean isClickRight;

	/**
	 * Created on the main thread during field initialisation, so the worker's result is handled on
	 * the UI thread; on success it shows a toast, clears the images, adds 3 to the user's
	 * integral, sets the activity result and finishes.
	 */
	private Handler addSocietyCardHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			String result = msg.getData().getString("result");
			if (!StringUtil.isNull(result) && "success".equals(result)) {
				ToastUtil.showToast(context, "发布成功", 0);
				imageViewContainer.clearFiles();

				// 发送者积分增加
				LocalConstantUtil.changeUserIntegral(
						LocalConstantUtil.OperationType.INCREASE, 3);
				setReturnBackValue();
				finish();
			} else {
				// A failure is reported as a network problem when no connection is found,
				// otherwise as a generic publish failure.
				if (!ActivityUtil.checkNetWork(context)) {
					ToastUtil.showToast(context, "网络连接失败", 0);
				} else {
					ToastUtil.showToast(context, "发布失败", 0);
				}
			}
			isClickRight = false;
		};
	};

	/**
	 * When the worker loaded a non-empty type list, this preselects the entry at currentItem; on
	 * an error nothing changes.
	 */
	private Handler queryPostTypeHandle = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			String result = msg.getData().getString("result");
			if (!StringUtil.isNull(result) && "success".equals(result)) {// 成功
				initPostType();
			}
		};

	};

	private View.OnClickListener title_left_ll_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	/**
	 * Builds the dialog entries from the type names in list order; onListItemSelected later
	 * matches the chosen name back to its type.
	 */
	private View.OnClickListener choose_card_tyoe_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (postsTypeList != null) { // 进行类型的选择操作
				setTheme(R.style.DefaultLightTheme);

				List<String> socityPostTypeStr = new ArrayList<String>();

				for (int i = 0; i < postsTypeList.size(); i++) {
					socityPostTypeStr.add(postsTypeList.get(i).getTypeName());
				}

				String[] dropDown = (String[]) socityPostTypeStr
						.toArray(new String[socityPostTypeStr.size()]);

				ListViewDialogFragment
						.show(SocietyPublishCardActivity.this, "帖子类型：",
								dropDown);
			}
		}
	};

	/**
	 * Publish flow: the checks run in order and the first one that fails shows a dialog and
	 * returns, so a card is only built when every check passes and the user is logged in.
	 */
	private View.OnClickListener title_right_ll_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			setTheme(R.style.DefaultLightTheme);

			String title = cardTitleEdt.getText().toString().trim();
			String content = cardContentEdt.getText().toString().trim();

			// When both fields are empty, the title message is assigned last and is the one shown.
			if (StringUtil.isNull(title) || StringUtil.isNull(content)) {// 提示输入
				String dialogMsg = "";

				if (StringUtil.isNull(content)) {
					dialogMsg = "\n您还没有输入正文内容";
				}
				if (StringUtil.isNull(title)) {
					dialogMsg = "\n您还没有输入标题";
				}

				SimpleDialogFragment.createBuilder(
						SocietyPublishCardActivity.this,
						getSupportFragmentManager()).setMessage(dialogMsg)
						.show();

				return;
			}

			// Length is measured on the trimmed title, so 5 to 30 characters pass; for example, 4
			// or 31 characters are rejected.
			if (!StringUtil.isNull(title) && title.length() > 30) {// 文章的标题过长
				SimpleDialogFragment.createBuilder(
						SocietyPublishCardActivity.this,
						getSupportFragmentManager())
						.setMessage("\n您输入的标题过长，最大长度30").show();
				return;
			}

			if (!StringUtil.isNull(title) && title.length() < 5) {// 文章标题过短
				SimpleDialogFragment.createBuilder(
						SocietyPublishCardActivity.this,
						getSupportFragmentManager())
						.setMessage("\n您输入的标题过短，最小长度5").show();
				return;
			}

			if (typeIdSelected == null) {// 提示请选择类型
				SimpleDialogFragment.createBuilder(
						SocietyPublishCardActivity.this,
						getSupportFragmentManager()).setMessage("\n您还没有选择类别")
						.show();

				return;
			}

			// When the user is not logged in, a confirm dialog with request code 42 appears;
			// onPositiveButtonClicked answers it by opening login.
			if (ActivityUtil.isLogin(context)) {
				CharacterParser characterParser = CharacterParser.getInstance();
				// The pinyin form of the title is stored as the card's title search keyword.
				String pinyin = characterParser.getSelling(title);// 是将中文转化成拼音的方法

				SocietyCard card = new SocietyCard();
				card.setCardTitle(title);
				card.setPostsClientContent(content);
				// The same text goes into both content fields; the worker later HTML-encodes only
				// postsClientContent.
				card.setCardContent(content);
				// Society id and domain are copied only when the global society info has a
				// positive id or a non-empty domain; otherwise they stay unset.
				if (CommonConstant.SOCIETY_INFO != null
						&& CommonConstant.SOCIETY_INFO.getId() != null
						&& CommonConstant.SOCIETY_INFO.getId() > 0) {
					card.setSocietyId(CommonConstant.SOCIETY_INFO.getId());
				}
				if (CommonConstant.SOCIETY_INFO != null
						&& !StringUtil.isNull(CommonConstant.SOCIETY_INFO.getDomain())) {
					card.setSocietyDomain(CommonConstant.SOCIETY_INFO
							.getDomain());
				}
				CardType cardType = new CardType();
				cardType.setId(typeIdSelected);
				card.setCardType(cardType);
				card.setCardTitleSearchKeyWord(pinyin);

				// A repeated tap while a submit is in flight builds a card that is then discarded,
				// and only a toast is shown.
				if (isClickRight) {// 正在添加中，重复点击
					ToastUtil.showToast(context, "发布中...", 0);
				} else {// 开始插入操作
					Thread societyThraed = new Thread(new addSocietyCradThread(
							card));
					societyThraed.start();

					isClickRight = true;
				}

			} else {
				((SimpleDialogFragment.SimpleDialogBuilder) ((SimpleDialogFragment.SimpleDialogBuilder) SimpleDialogFragment
						.createBuilder(SocietyPublishCardActivity.this,
								getSupportFragmentManager())
						.setTitle("您还没有登录").setMessage("请问您是否登录？")
						.setPositiveButtonText("确定").setNegativeButtonText("取消")
						.setRequestCode(42)).setTag("custom-tag")).show();
			}
		}
	};

	/**
	 * While the title has focus the image and camera buttons lose their listeners, so they do
	 * nothing; focusing the content field attaches them again.
	 */
	private View.OnFocusChangeListener cardTitleEdt_change = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				showIMM();

				addImgBtn.setOnClickListener(null);
				addCameraBtn.setOnClickListener(null);
			}
		}
	};

	/**
	 * Gaining focus shows the keyboard and re-enables the image and camera buttons; losing focus
	 * switches to the panel through hidenIMM.
	 */
	private View.OnFocusChangeListener cardContentEdt_change = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				showIMM();

				addImgBtn
						.setOnClickListener(SocietyPublishCardActivity.this.photoBtn_click_listener);
				addCameraBtn
						.setOnClickListener(SocietyPublishCardActivity.this.cameraBtn_click_listener);
			} else {
				hidenIMM();
			}
		}
	};

	private View.OnClickListener cardContentEdt_click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showIMM();
		}
	};

	/**
	 * Toggles between the soft keyboard and the emoji/image panel, depending on the current tag
	 * state.
	 */
	private View.OnClickListener photoBtn_click_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showOrHideIMM();
		}
	};

	/**
	 * Limits attachments to 8 images in total: with 3 already attached, the album is asked for 5
	 * more. Request code 19 reaches imageViewContainer through onActivityResult.
	 */
	private ImageViewContainer.AddImageClickListener addImageClickListener = new ImageViewContainer.AddImageClickListener() {

		@Override
		public void onClick() {
			int num = imageViewContainer.getFiles().size();
			if (num < 8) {
				Intent intent = new Intent(context,
						SocietyCustomAlbumActivity.class);
				Bundle extras = new Bundle();
				extras.putInt("call_album_code", 19);
				extras.putBoolean("multiple_choice", true);
				extras.putInt("call_image_num", 8 - num);
				intent.putExtras(extras);

				startActivityForResult(intent, 19);
				// The container gets the save directory and the last camera path; theLarge may
				// still be null if no photo has been taken.
				imageViewContainer.setSavePath(savePath);
				imageViewContainer.setImagePath(theLarge);
			} else {
				ToastUtil.showToast(context, "图片个数超过限制了", 0);
			}
		}
	};

	/**
	 * Creates the save directory only when external storage is mounted, then opens the camera to
	 * write a file named "thumb_" plus a 14-digit timestamp.
	 */
	private View.OnClickListener cameraBtn_click_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File savedir = new File(savePath);
				if (!savedir.exists()) {
					savedir.mkdirs();
				}
			}
			// 没有挂载SD卡，无法保存文件
			if (StringUtil.isNull(savePath)) {
				Toast.makeText(context, "无法保存照片，请检查SD卡是否挂载", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date());
			String fileName = "thumb_" + timeStamp + ".jpg";// 照片命名
			Uri uri = Uri.fromFile(new File(savePath, fileName));
			// The concatenation works only because savePath ends with "/".
			theLarge = savePath + fileName;// 该照片的绝对路径
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, 1);

			imageViewContainer.setSavePath(savePath);
			imageViewContainer.setImagePath(theLarge);
		}
	};

	/**
	 * The order matters: views are found before listeners are bound, imm is obtained before any
	 * focus callback can use it, and emoji lists are loaded before initEmojo builds pages from
	 * them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_publish);

		ExitUtil.getInstance().addActivity(this);
		context = this;

		registerView();
		bingListener();
		initTitle();

		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Keeps the keyboard closed when the screen opens.
		imm.hideSoftInputFromWindow(cardContentEdt.getWindowToken(), 0);
		savePath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/zan_society/imagecache/";

		// 初始化表情
		FaceConversionUtil.getInstace().getFileText(context);
		this.emojis = FaceConversionUtil.getInstace().emojiLists;
		initEmojo();

		// 获取传递的参数
		Bundle bundle = getIntent().getBundleExtra("bundle");
		// When there is no "bundle" extra, no types are loaded or queried, so no type can be
		// chosen and publishing stays blocked.
		if (bundle != null) {
			postsTypeList = (List<PostsType>) bundle
					.getSerializable("postsTypeList");
			currentItem = bundle.getInt("currentItem");
			if (postsTypeList != null) {
				initPostType();
			} else {
				Thread querySocityThread = new Thread(new queryPostTypeThread());
				querySocityThread.start();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	};

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Removes the memory-cache images recorded for this class; each cache key is the class name, a
	 * "-" and the URL.
	 */
	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);

		// 释放内存
		List<String> imgUrlList = CommonConstant.cacheImgUrlList
				.get(SocietyPublishCardActivity.class.getName());
		if (imgUrlList != null && imgUrlList.size() > 0) {
			for (int guid = 0; guid < imgUrlList.size(); guid++) {
				String imgUrl = (SocietyPublishCardActivity.class.getName()
						+ "-" + imgUrlList.get(guid));
				CommonConstant.downloadImage.deleteImageMemoryCache(imgUrl);
			}
		}

		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private void registerView() {
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_right_ll = (LinearLayout) findViewById(R.id.title_right_ll);
		title_left_btn = (Button) findViewById(R.id.title_left);
		title_right_btn = (Button) findViewById(R.id.title_right);
		title_tv = (TextView) findViewById(R.id.title_tv);
		cardTitleEdt = (EditText) findViewById(R.id.activity_publish_card_title);
		cardContentEdt = (EditText) findViewById(R.id.activity_publish_card_content);
		addImgBtn = (LinearLayout) findViewById(R.id.activity_publish_card_operate_img);
		addCameraBtn = (LinearLayout) findViewById(R.id.activity_publish_card_operate_camera);
		cardTypeSpTv = (TextView) findViewById(R.id.activity_publish_card_operate_type);
		vp_face = (ViewPager) findViewById(R.id.activity_publish_card_vp_contains);
		layout_point = (LinearLayout) findViewById(R.id.activity_publish_card_iv_image);
		chooseImeViewRl = findViewById(R.id.activity_publish_card_ll_imgchoose);

		imageViewContainer = (ImageViewContainer) findViewById(R.id.image_container_rl);
		imageViewContainer.setAddImageClickListener(addImageClickListener);

		moreArea = findViewById(R.id.activity_publish_card_operate_more_area);
	}

	private void bingListener() {
		title_left_ll.setOnClickListener(title_left_ll_listener);
		title_right_ll.setOnClickListener(title_right_ll_listener);
		addImgBtn.setOnClickListener(photoBtn_click_listener);
		addCameraBtn.setOnClickListener(cameraBtn_click_listener);
		cardTitleEdt.setOnFocusChangeListener(cardTitleEdt_change);
		cardContentEdt.setOnFocusChangeListener(cardContentEdt_change);
		cardContentEdt.setOnClickListener(cardContentEdt_click);
		cardTypeSpTv.setOnClickListener(choose_card_tyoe_listener);
	}

	private void initTitle() {
		this.title_left_btn.setBackgroundResource(R.drawable.title_back);
		this.title_right_ll.setVisibility(View.VISIBLE);

		this.title_right_btn.setText("发表");
		this.title_tv.setText("发表帖子");
	}

	/**
	 * 初始化板块数据信息
	 */
	private void initPostType() {

		// Guards against both a negative index and one past the end of postsTypeList.
		if (currentItem >= 0 && currentItem < postsTypeList.size()) {
			cardTypeSpTv.setText(postsTypeList.get(currentItem).getTypeName());
			typeIdSelected=postsTypeList.get(currentItem).getId();
		}
	}

	/**
	 * 显示输入法
	 */
	private void showIMM() {
		// Setting the tag before the toggle makes showOrHideIMM take its keyboard branch; hidenIMM
		// clears the tag to take the panel branch.
		chooseImeViewRl.setTag(1);
		showOrHideIMM();
	}

	/**
	 * 隐藏输入法
	 */
	private void hidenIMM() {
		chooseImeViewRl.setTag(null);
		showOrHideIMM();
	}

	/**
	 * 显示或者隐藏表情
	 */
	private void showOrHideIMM() {
		// A null tag hides the keyboard and shows moreArea and the panel, and showImg sets the tag
		// to 1; a non-null tag shows the keyboard and hides both, and hideImg clears the tag.
		// Repeated calls therefore alternate.
		if (chooseImeViewRl.getTag() == null) {
			imm.hideSoftInputFromWindow(cardContentEdt.getWindowToken(), 0);

			moreArea.setVisibility(View.VISIBLE);
			showImg();
		} else {
			imm.showSoftInput(cardContentEdt, 0); // 显示输入法

			hideImg();// 隐藏图片
			moreArea.setVisibility(View.GONE);
		}
	}

	private void showImg() {
		chooseImeViewRl.setTag(1);
		chooseImeViewRl.setVisibility(View.VISIBLE);
	}

	private void hideImg() {
		chooseImeViewRl.setTag(null);
		chooseImeViewRl.setVisibility(View.GONE);
	}

	/**
	 * 设置返回数据
	 */
	private void setReturnBackValue() {

		// Returns result code 1 with a "bundle" holding typeIdSelected, and only when a type was
		// chosen; otherwise no result is set.
		if (typeIdSelected != null) {
			Intent intent = new Intent();
			
			Bundle bundle=new Bundle();
			bundle.putInt("typeIdSelected", typeIdSelected);
			
			intent.putExtra("bundle", bundle);
			this.setResult(1, intent);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This handler is created on the main thread, so when the container's background
		// processing posts what == 1 with a non-null obj, the image is inserted and the panel is
		// shown there.
		Handler handler = new Handler() {

			@Override
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 1) {
					if (msg.obj != null) {
						imageViewContainer.insertImageView(msg);

						chooseImeViewRl.setTag(null);
						showOrHideIMM();
					}
				}
			};
		};

		new Thread() {
			public void run() {
				imageViewContainer.onActivityResult(requestCode, resultCode,
						data, handler);
			};
		}.start();
	}

	/**
	 * 将表情信息显示到输入入框中
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The delete icon removes text before the cursor: if the preceding character is "]",
		// everything back to the nearest "[" goes. For example, "hi[smile]" with the cursor at 9
		// deletes 2..9 and leaves "hi"; otherwise one character is removed.
		ChatEmoji emoji = (ChatEmoji) faceAdapters.get(current).getItem(arg2);
		if (emoji.getId() == R.drawable.face_del_icon) {
			int selection = cardContentEdt.getSelectionStart();
			String text = cardContentEdt.getText().toString();
			if (selection > 0) {
				String text2 = text.substring(selection - 1, selection);
				if ("]".equals(text2)) {
					int start = text.lastIndexOf("[", selection - 1);
					if (start >= 0) {
						int end = selection;
						cardContentEdt.getText().delete(start, end);
						return;
					}
				}
				cardContentEdt.getText().delete(selection - 1, selection);
			}
		}
		// An emoji with a non-empty character notifies mListener and is appended to the end of the
		// content, not inserted at the cursor.
		if (!TextUtils.isEmpty(emoji.getCharacter())) {
			if (mListener != null)
				mListener.onCorpusSelected(emoji);
			SpannableString spannableString = FaceConversionUtil.getInstace()
					.addFace(context, emoji.getId(), emoji.getCharacter());
			cardContentEdt.append(spannableString);
		}
	}

	private void initEmojo() {
		Init_viewPager();
		Init_Point();
		Init_Data();
	}

	public interface OnCorpusSelectedListener {
		void onCorpusSelected(ChatEmoji emoji);

		void onCorpusDeleted();
	}

	public void setOnCorpusSelectedListener(OnCorpusSelectedListener listener) {
		this.mListener = listener;
	}

	/**
	 * Pages are laid out as a blank view, one 7-column grid per emoji list, then a blank view, so
	 * pageViews has emojis.size() + 2 entries and faceAdapters lines up with pages 1..n.
	 */
	private void Init_viewPager() {
		pageViews = new ArrayList<View>();
		View nullView1 = new View(context);
		nullView1.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView1);
		faceAdapters = new ArrayList<FaceAdapter>();
		for (int i = 0; i < emojis.size(); i++) {
			GridView view = new GridView(context);
			FaceAdapter adapter = new FaceAdapter(context, emojis.get(i));
			view.setAdapter(adapter);
			faceAdapters.add(adapter);
			view.setOnItemClickListener(this);
			view.setNumColumns(7);
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setHorizontalSpacing(1);
			view.setVerticalSpacing(1);
			view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			view.setCacheColorHint(0);
			view.setPadding(5, 0, 5, 0);
			view.setSelector(new ColorDrawable(Color.TRANSPARENT));
			view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			view.setGravity(Gravity.CENTER);
			pageViews.add(view);
		}
		View nullView2 = new View(context);
		nullView2.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView2);
	}

	/**
	 * One dot per page; the dots for the two blank edge pages are hidden, and dot 1 starts
	 * highlighted to match the first grid page.
	 */
	private void Init_Point() {
		pointViews = new ArrayList<ImageView>();
		ImageView imageView;
		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(context);
			imageView.setBackgroundResource(R.drawable.d1);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
			android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			layoutParams.width = 8;
			layoutParams.height = 8;
			layout_point.addView(imageView, layoutParams);
			if (i == 0 || i == pageViews.size() - 1) {
				imageView.setVisibility(View.GONE);
			}
			if (i == 1) {
				imageView.setBackgroundResource(R.drawable.d2);
			}
			pointViews.add(imageView);

		}
	}

	/**
	 * Opens on page 1, which is faceAdapters index 0. Selecting an edge page bounces back inward:
	 * with 3 emoji pages, 5 pages exist, and selecting page 4 jumps to 3 while selecting 0 jumps
	 * to 1.
	 */
	private void Init_Data() {
		vp_face.setAdapter(new ViewPagerAdapter(pageViews));

		vp_face.setCurrentItem(1);
		current = 0;
		vp_face.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				current = arg0 - 1;
				draw_Point(arg0);
				if (arg0 == pointViews.size() - 1 || arg0 == 0) {
					if (arg0 == 0) {
						vp_face.setCurrentItem(arg0 + 1);
						pointViews.get(1).setBackgroundResource(R.drawable.d2);
					} else {
						vp_face.setCurrentItem(arg0 - 1);
						pointViews.get(arg0 - 1).setBackgroundResource(
								R.drawable.d2);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * 绘制占位的底部小圆点
	 */
	public void draw_Point(int index) {
		// Starts at 1, so the hidden dot 0 is never touched; for index 0 no dot is lit, and the
		// page listener then lights dot 1.
		for (int i = 1; i < pointViews.size(); i++) {
			if (index == i) {
				pointViews.get(i).setBackgroundResource(R.drawable.d2);
			} else {
				pointViews.get(i).setBackgroundResource(R.drawable.d1);
			}
		}
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// 42 is the request code set on the not-logged-in dialog in the publish listener.
		if (requestCode == 42) {// 登录对话显示
			ActivityUtil.showLoginActivity(context);
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
	}

	@Override
	public void onListItemSelected(String value, int number) {
		// Matches the chosen name against the type names and ignores number; with duplicate names
		// the first match wins.
		for (int index = 0; index < postsTypeList.size(); index++) {
			if (value.equals(postsTypeList.get(index).getTypeName())) {
				typeIdSelected = postsTypeList.get(index).getId();
				cardTypeSpTv.setText(postsTypeList.get(index).getTypeName());

				break;
			}
		}
	}

	/**
	 * 添加社团帖子
	 */
	private class addSocietyCradThread implements Runnable {

		/**
		 * The card is built on the main thread and then finished and sent here on a worker thread.
		 */
		private SocietyCard societyCard;

		public addSocietyCradThread(SocietyCard societyCard) {
			this.societyCard = societyCard;
		}

		@Override
		public void run() {
			// The add service is created lazily on first submit and reused for later attempts.
			if (societyCardAddService == null) {
				societyCardAddService = new SocietyCardAddServiceImpl(context);
			}

			Message msg = new Message();
			Bundle bundle = new Bundle();

			// html 编码
			societyCard.setPostsClientContent(StringUtil.string2Html(context,
					societyCard.getPostsClientContent()));

			// 图片操作
			List<File> fileList = imageViewContainer.getFiles();
			// Copies the attached files into an array in container order for upload together with
			// the card.
			File[] filrArr = fileList.toArray(new File[fileList.size()]);

			Boolean result = societyCardAddService.addSocietyCard(filrArr,
					societyCard);

			if (result) {// 成功
				bundle.putString("result", "success");

			} else {
				bundle.putString("result", "error");
			}

			msg.setData(bundle);
			// Posting to addSocietyCardHandler hands the "success" or "error" result back to the
			// main thread, where isClickRight is cleared.
			addSocietyCardHandler.sendMessage(msg);
		}
	}

	/**
	 * 查询社团板块信息
	 */
	private class queryPostTypeThread implements Runnable {

		@Override
		public void run() {
			SocietyCardQueryService service = new SocietyCardQueryServiceImpl(
					context);

			// Assigns the shared field from this worker thread; the handler then reads it on the
			// main thread through initPostType.
			postsTypeList = service.querySocietyPostType();

			Message msg = new Message();
			Bundle bundle = new Bundle();
			// A null or empty list is reported as "error", so no type is preselected.
			if (postsTypeList != null && postsTypeList.size() > 0) {// 可以
				bundle.putString("result", "success");
			} else {
				bundle.putString("result", "error");
			}
			msg.setData(bundle);
			queryPostTypeHandle.sendMessage(msg);

		}

	}
}
