/*
 * Shows one pet post (adoption, transfer or dating) handed in through the launching Intent, loads
 * its comments and their nested replies on worker threads, and lets the user post a comment with
 * pictures or answer an existing comment. onCreate runs registerView, initPage, bindListener and
 * startThread in that order, because initPage fills the views and sets societyPets, which
 * bindListener and every later query read. Worker threads call SocietyPetService and pass results
 * to Handlers created on the UI thread, which rebuild the comment tree (top-level comments from
 * the page list, replies from its other list, linked by followId) and bind it to
 * PetCommentAdapter. Pictures for a new comment flow from the album or camera through
 * onActivityResult into the shared files list and the preview row, and getImageUrl collects them
 * when the comment is sent. Back navigation sets result code 20 and adds the list position and new
 * reply count once a top-level comment has succeeded.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.societyContent.SocietyCustomAlbumActivity;
import cn.welsavik.control.view.FaceRelativeLayout;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.Image;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyPets;
import cn.welsavik.pojo.SocietyPetsReplay;
import cn.welsavik.service.SocietyPetService;
import cn.welsavik.service.impl.SocietyPetServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.FileUtil;
import cn.welsavik.util.ImageTools;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.util.dialog.DialogListener;
import cn.welsavik.util.dialog.ListViewDialogFragment;
import cn.welsavik.util.localPic.ImageItem;
import cn.welsavik.zan_society.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Vector;

/**
 * 宠物领养详情Activity
 */
public class SocietyPetDetailActivity extends BaseActivity implements DialogListener.ListViewDialogListener {
	/**
	 * The post shown on this page, read from the "societyPets" extra in initPage; bindListener,
	 * the query threads and every send handler read it, so it must be set before any of them run.
	 */
	private SocietyPets societyPets;
	// 帖子评论
	private List<SocietyPetsReplay> themeRplayList = null;
	// 评论跟帖
	private List<SocietyPetsReplay> followRplayList = null;
	// 返回
	private LinearLayout title_left_ll;
	// 标题
	private TextView title_tv;
	// 发布者头像
	private ImageView publish_head_photo;
	// 发布者姓名
	private TextView publish_name;
	// 门牌号
	private TextView publish_hourse_name;
	// 帖子标题
	private TextView publish_title;
	// 帖子图片
	private LinearLayout publish_image_ll;
	// 宠物品种
	private TextView pet_variety;
	// 宠物年龄
	private TextView pet_age;
	// 宠物习性
	private TextView pet_habit;
	// 宠物性别
	private TextView pet_sex;
	// 发布时间
	private TextView publish_time;
	// 评论条数
	private TextView reply_number;

	// 评论
	private LinearLayout comment_ll;
	// 加载状态
	private LoadStateView loadStateView;
	// 上下文
	private Context context;
	// 页面父布局
	private RelativeLayout pet_detail_parent;
	// 评论列表
	private ListView commentListView;
	// 自定义的PopupWindow
	private PopupWindow commentPopupWindow,commentToCommentPopupWindow;
	// 输入框
	private EditText commentContent,commentToCommentContent;
	// 回复输入布局
	private FaceRelativeLayout replayFaceRelativeLayout;
	// 被回复的评论id
	private Integer memberFollowId;
	// 滚动的窗口
	private ScrollView pet_detail_scroll;
	// 品种上面的线
	private View pet_detail_variety_top_line;
	// 性别上面的线
	private View pet_detail_sex_top_line;
	// 年龄上面的线
	private View pet_detail_age_top_line;
	// 习性上面的线
	private View pet_detail_habit_top_line;
	// 品种
	private LinearLayout pet_detail_variety_ll;
	// 性别
	private LinearLayout pet_detail_sex_ll;
	// 年龄
	private LinearLayout pet_detail_age_ll;
	// 习性
	private LinearLayout pet_detail_habit_ll;
	// 图片数组
	private String[] imageArr;
	// 屏幕宽度
	private int screenWidth;
	// 返回的PageBean
	private PageBean pageBean;

	/**
	 * Recreated by initListView after every successful query rather than refreshed, because the
	 * handler replaces themeRplayList with a new list object.
	 */
	private PetCommentAdapter petCommentAdapter;
	// 拍照图片的小图和大图路径
	private String theThumbnail, theLarge;
	// SD卡中图片存放地址
	private String savePath;
	// 待上传的图片文件集合
	private List<File> files = new ArrayList<File>();
	// 拍照生成的小图文件
	private File imgFile;
	// 使用ViewGroup来装载添加的ImageView
	private LinearLayout scrollerll;
	// 显示图片imageList
	private List<RelativeLayout> imageList = new ArrayList<RelativeLayout>();
	// 选择图片布局
	private RelativeLayout commentImageRl;
	// 图片按钮
	private ImageButton imageImgBtn;
	// 自定义的详情内容
	private TextView pet_detaile_list_pet_info_content;

	// 服务
	private SocietyPetService societyPetService;
	// 回复条数 是否发生变化
	private int replyCount = 0;
	/**
	 * Becomes true only in commentHandler after a top-level comment succeeds; onBackPressed adds
	 * its extras only when this is set, so replies to replies never change what the caller
	 * receives.
	 */
	private boolean isReplyCountChange = false;
	/**
	 * The post's row position in the calling list, taken from the "postion" extra and sent back
	 * under the same key so the caller can update that row's count.
	 */
	private int postion = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order of the calls below matters: initPage writes into views found by registerView
		// and sets societyPets, which bindListener dereferences at once.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activty_pet_detail);
		// Registers the activity with the ExitUtil singleton before any view work is done.
		ExitUtil.getInstance().addActivity(this);
		context = this;
		// 注册View
		registerView();
		// 初始化页面
		initPage();
		// 绑定事件
		bindListener();
		// 开启线程
		startThread();
	}

	@Override
	public void onBackPressed() {
		// An empty Intent is returned when nothing changed, so the caller still receives code 20
		// but finds no "replyCount" extra.
		Intent intent = new Intent();
		if (isReplyCountChange) {
			Bundle bundle = new Bundle();
			// Example: a post opened with 5 replies and 2 successful top-level comments returns
			// its position and replyCount 7.
			bundle.putInt("postion", postion);
			bundle.putInt("replyCount", replyCount);
			intent.putExtras(bundle);
		}
		// Result code 20 is set on every back path, including the title bar's back button, which
		// routes through this method.
		setResult(20, intent);
		this.finish();
	}

	/**
	 * 注册View
	 */
	private void registerView() {
		// Each field below is looked up from activty_pet_detail; initPage and bindListener assume
		// all of them were found.
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_tv = (TextView) findViewById(R.id.title_tv);
		publish_head_photo = (ImageView) findViewById(R.id.pet_detaile_list_member_photo);
		publish_name = (TextView) findViewById(R.id.pet_detaile_list_member_name);
		publish_hourse_name = (TextView) findViewById(R.id.pet_detaile_list_member_hourse);
		publish_title = (TextView) findViewById(R.id.pet_detaile_list_pet_info_title);
		publish_image_ll = (LinearLayout) findViewById(R.id.pet_detaile_list_pet_image);
		pet_variety = (TextView) findViewById(R.id.pet_detaile_list_pet_variey);
		pet_age = (TextView) findViewById(R.id.pet_detaile_list_pet_age);
		pet_habit = (TextView) findViewById(R.id.pet_detaile_list_pet_habit);
		pet_sex = (TextView) findViewById(R.id.pet_detaile_list_pet_sex);
		publish_time = (TextView) findViewById(R.id.pet_detaile_list_publish_time);
		reply_number = (TextView) findViewById(R.id.pet_detaile_reply_number);
		comment_ll = (LinearLayout) findViewById(R.id.pet_detail_comment);
		loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
		pet_detail_parent = (RelativeLayout) findViewById(R.id.pet_detail_parent);
		commentListView = (ListView) findViewById(R.id.pet_detail_listview);
		pet_detail_scroll = (ScrollView) findViewById(R.id.pet_detail_scroll);
		pet_detail_variety_top_line = findViewById(R.id.pet_detail_variety_top_line);
		pet_detail_sex_top_line = findViewById(R.id.pet_detail_sex_top_line);
		pet_detail_age_top_line = findViewById(R.id.pet_detail_age_top_line);
		pet_detail_habit_top_line = findViewById(R.id.pet_detail_habit_top_line);
		pet_detail_variety_ll = (LinearLayout) findViewById(R.id.pet_detail_variety_ll);
		pet_detail_sex_ll = (LinearLayout) findViewById(R.id.pet_detail_sex_ll);
		pet_detail_age_ll = (LinearLayout) findViewById(R.id.pet_detail_age_ll);
		pet_detail_habit_ll = (LinearLayout) findViewById(R.id.pet_detail_habit_ll);
		pet_detaile_list_pet_info_content = (TextView) findViewById(R.id.pet_detaile_list_pet_info_content);
	}

	/**
	 * 绑定事件
	 */
	private void bindListener() {
		// The title bar's back area and the system back key share onBackPressed, so both set the
		// same activity result.
		title_left_ll.setOnClickListener(backOnClickListener);
		// The poster's nickname travels as the view tag; commentOnClickListener reads it to build
		// the "回复：" hint of the comment popup.
		comment_ll.setTag(societyPets.getMemberNickName());
		comment_ll.setOnClickListener(commentOnClickListener);
	}

	/**
	 * 初始化页面
	 */
	private void initPage() {
		// Screen width in pixels sizes the post's pictures here and each comment's pictures in
		// PetCommentAdapter.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		// Camera photos and compressed album copies are written under this external storage folder
		// before upload.
		savePath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/zan_society/imagecache/";
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Precondition: the launching Intent must carry a SocietyPets under "societyPets"; without
		// extras societyPets stays null and the next statement dereferences it.
		if (bundle != null) {
			societyPets = (SocietyPets) bundle.getSerializable("societyPets");
			postion = bundle.getInt("postion");
		}
		// Seeds the local counter with the server's count; commentHandler adds one per successful
		// top-level comment and onBackPressed reports the total.
		replyCount = societyPets.getReplyCount();
		// 标题
		String contentType = societyPets.getContentType();
		// Any content type other than these three leaves the title text as defined in the layout.
		if ("adoption".equals(contentType)) {
			title_tv.setText("领养");
		} else if ("transfer".equals(contentType)) {
			title_tv.setText("转送");
		} else if ("dating".equals(contentType)) {
			title_tv.setText("约会");
		}
		if (!StringUtil.isNull(societyPets.getMemberPhoto())) {
			// 头像地址
			String url = ActivityUtil.changeImageUrl(context, context
					.getClass(), societyPets.getMemberPhoto());
			// The placeholder is set and a download queued only when the avatar's tag differs from
			// the URL with ",true" appended.
			String tag = url + ",true";
			if (!tag.equals(String
					.valueOf(publish_head_photo.getTag()))) {
				// The default avatar shows until the queued download completes, which starts when
				// doTask runs near the end of this method.
				publish_head_photo.setImageResource(R.drawable.member_photo);
				// 下载
				CommonConstant.downloadImage.addTask(url, publish_head_photo);
			}
		} else {
			publish_head_photo.setImageResource(R.drawable.member_photo);
		}
		// 点击查看个人信息
		publish_head_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 用户id
				Integer id = societyPets.getMemberId();
				if (id != null) {
					if (ActivityUtil.isLogin(context)) {// 判断是否登录
						if (id
								.equals(CommonConstant.MEMBER_INFO
										.getMemId())) {
							// 登录用户是自己
							ActivityUtil.showMemberDataActivity(context, null,
									id);
						} else {
							// 登录用户不是自己
							ActivityUtil.showMemberFriendDataActivity(
									context, id, null);
						}
					} else {
						ActivityUtil.showMemberFriendDataActivity(context,
								id, null);
					}

				}
			}
		});
		// 会员昵称
		if (!StringUtil.isNull(societyPets.getMemberNickName())) {
			// Nickname wins over member name; when both are empty the view is cleared to an empty
			// string.
			publish_name.setText(societyPets.getMemberNickName());
		} else if (!StringUtil.isNull(societyPets.getMemberName())) {
			publish_name.setText(societyPets.getMemberName());
		} else {
			publish_name.setText("");
		}
		// 住户名称
		if (!StringUtil.isNull(societyPets.getHousingName())) {
			publish_hourse_name.setText(societyPets.getHousingName());
		} else {
			publish_hourse_name.setText("");
		}
		// 标题
		publish_title.setText(societyPets.getTitle());
		// Four leading spaces indent the first line of the post body.
		pet_detaile_list_pet_info_content.setText("    "
				+ societyPets.getContent());
		// Pictures are shown only when the detail picture list is non-empty; ClientPic supplies
		// the larger versions opened on click.
		if (!StringUtil.isNull(societyPets.getClientPicDetail())) {
			String picture = societyPets.getClientPicDetail();
			String bigPicture = societyPets.getClientPic();
			String bigImagePath = "";
			if (!StringUtil.isNull(bigPicture)) {
				// Both picture fields hold semicolon-separated entries.
				String[] bigPictrueArr = bigPicture.split(";");
				StringUtil.removeBlankStringInArr(bigPictrueArr);
				if (bigPictrueArr != null && bigPicture.length() > 0) {
					// 把小图地址转成大图
					for (int i = 0; i < bigPictrueArr.length; i++) {
						String urlimg = ActivityUtil.changeImageUrl(context,
								ShowBigImageActivity.class, bigPictrueArr[i]);
						// Example: "a;b" becomes ",A,B" after the loop, where A and B are the
						// converted URLs, and replaceFirst drops the leading comma to give "A,B".
						bigImagePath += "," + urlimg;
					}
					bigImagePath = bigImagePath.replaceFirst(",", "");
				}
			}
			// One ImageView is built per detail entry, and getImgList must hold at least as many
			// Image sizes as there are entries, since entry i reads size i.
			imageArr = picture.split(";");
			StringUtil.removeBlankStringInArr(imageArr);
			if (imageArr != null && imageArr.length > 0) {
				// 如果图片不为空
				for (int i = 0; i < imageArr.length; i++) {
					ImageView imageView = new ImageView(context);
					Image image = societyPets.getImgList().get(i);
					int tempWidth = image.getWidth();
					int tempHeight = image.getHeight();
					// A scale of 1 keeps pictures whose width lies between half the screen and the
					// picture area width at their own size.
					float scale = 1;
					// The picture area is the screen width minus 32dp; with a 1080px screen and
					// 32dp equal to 96px it is 984px.
					int imageLlWidth = screenWidth
							- ActivityUtil.dip2px(context, 32);
					// A narrow picture is enlarged to two thirds of the area: width 400 on that
					// screen gives scale 1200/1968, about 0.61, so 400 divided by it is about 656,
					// which is 984*2/3.
					if (tempWidth < screenWidth / 2) {
						scale = (float) (tempWidth * 3) / (imageLlWidth * 2);
					} else if (tempWidth > imageLlWidth) {
						scale = (float) tempWidth / imageLlWidth;
					}
					// Width and height are divided by the same scale, so the aspect ratio is kept
					// apart from integer truncation.
					tempWidth = (int) (tempWidth / scale);
					tempHeight = (int) (tempHeight / scale);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							tempWidth, tempHeight);
					layoutParams.topMargin = ActivityUtil
							.dip2px(context, 12);
					// 设置宽高
					imageView.setLayoutParams(layoutParams);
					// The default card icon shows until the download task for this view completes.
					imageView.setImageResource(R.drawable.card_default_icon);
					// 设置居中范围显示
					imageView.setScaleType(ScaleType.FIT_CENTER);
					// 图片地址
					String urlimg = ActivityUtil.changeImageUrl(context,
							context.getClass(), imageArr[i]);
					String tagimg = urlimg + ",true";
					if (!tagimg.equals(String.valueOf(imageView))) {
						// 下载
						CommonConstant.downloadImage.addTask(urlimg, imageView);
					}
					// 点击监听查看大图
					imageView.setOnClickListener(new ShowBitmapOnClickListener(
							bigImagePath, i));
					// Views are appended in entry order, so the index passed above matches the
					// picture's position in the large-URL list.
					publish_image_ll.addView(imageView);
				}
			} else {
				// Hides the picture area when the split leaves no entries.
				publish_image_ll.setVisibility(View.GONE);
			}

		} else {
			publish_image_ll.setVisibility(View.GONE);
		}
		// 品种
		if (!StringUtil.isNull(societyPets.getPetVarieties())) {
			// Each optional pet field hides both its row and the divider above it when empty, so
			// no stray separator lines remain.
			pet_variety.setText(societyPets.getPetVarieties());
		} else {
			pet_detail_variety_top_line.setVisibility(View.GONE);
			pet_detail_variety_ll.setVisibility(View.GONE);
		}
		// 性别
		if (!StringUtil.isNull(societyPets.getPetSex())) {
			// Shows "公" when the stored sex string is a suffix of "boy" (for example "boy"); any
			// other non-empty value shows "母".
			if ("boy".endsWith(societyPets.getPetSex())) {
				pet_sex.setText("公");
			} else {
				pet_sex.setText("母");
			}
		} else {
			pet_detail_sex_top_line.setVisibility(View.GONE);
			pet_detail_sex_ll.setVisibility(View.GONE);
		}
		// 年龄
		if (societyPets.getPetAge() != null) {
			// Age is checked for null rather than emptiness because it is not a String;
			// concatenation turns it into text.
			pet_age.setText("" + societyPets.getPetAge());
		} else {
			pet_detail_age_top_line.setVisibility(View.GONE);
			pet_detail_age_ll.setVisibility(View.GONE);
		}
		// 习性
		if (!StringUtil.isNull(societyPets.getPetHabits())) {
			pet_habit.setText(societyPets.getPetHabits());
		} else {
			pet_detail_habit_top_line.setVisibility(View.GONE);
			pet_detail_habit_ll.setVisibility(View.GONE);
		}
		// 发布时间
		publish_time.setText(societyPets.getPublishTime());
		// 评论数量
		reply_number.setText("" + societyPets.getReplyCount());
		// 执行下载
		CommonConstant.downloadImage.doTask(context.getClass().getName());

		// The browse count is raised only when a network is available, on its own thread so the UI
		// is not blocked.
		if (ActivityUtil.checkNetWork(context)) {
			// 开启线程增加浏览量
			Thread threadBrow = new Thread(new AddBrowNumberRunable());
			threadBrow.start();
		}
	}

	/**
	 * 开启线程
	 */
	private void startThread() {
		// Without a network the loading view is never started and comments are not requested; the
		// user only sees a toast.
		if (ActivityUtil.checkNetWork(context)) {
			// The loading indicator is stopped by aueryPetCommentHandler whatever the query
			// result.
			loadStateView.startLoad();
			// The post id is the theme id the service uses to find its comments.
			Integer id = societyPets.getId();
			// 根据帖子ID查询评论
			QueryPetCommentRunable queryPetCommentRunable = new QueryPetCommentRunable(
					id);
			Thread queryPetCommentThread = new Thread(queryPetCommentRunable);
			queryPetCommentThread.start();
		} else {
			Toast.makeText(context, "网络连接错误，请检查是否联网", 2000).show();
		}
	}

	/**
	 * 为每条评论挂上它的全部跟帖
	 */
	private List<SocietyPetsReplay> SortBreastAdvisors() {
		// Precondition: themeRplayList is non-null; followRplayList may be null, which replayArray
		// treats as having no replies.
		List<SocietyPetsReplay> tagAdvisorsList = new ArrayList<SocietyPetsReplay>();
		for (int i = 0; i < themeRplayList.size(); i++) {
			// The empty list set here is replaced by the call below, so each comment ends with a
			// fresh list of its replies.
			if (themeRplayList.get(i).getPetReplyList() == null) {
				List<SocietyPetsReplay> list = new ArrayList<SocietyPetsReplay>();
				themeRplayList.get(i).setPetReplyList(list);
			}
			// Each top-level comment receives all its descendants, children and deeper replies
			// alike, in one flat list.
			themeRplayList.get(i).setPetReplyList(
					SortAdvisorsBreastAdvisors(themeRplayList.get(i).getId(),
							followRplayList));
			// The returned list holds the same comment objects in the same order as
			// themeRplayList.
			tagAdvisorsList.add(themeRplayList.get(i));
		}
		return tagAdvisorsList;
	}

	/**
	 * 根据评论ID取出其全部跟帖
	 * 
	 * @param advisorId
	 * @param mAdvisorsList
	 * @return
	 */
	private List<SocietyPetsReplay> SortAdvisorsBreastAdvisors(
			int advisorId, List<SocietyPetsReplay> mAdvisorsList) {
		// The id becomes a String because replayArray compares ids as strings.
		List<SocietyPetsReplay> backList = new ArrayList<SocietyPetsReplay>();
		replayArray(String.valueOf(advisorId),
				mAdvisorsList, backList);
		return backList;
	}

	/**
	 * 递归算法循环跟帖
	 * 
	 * @param advisorId
	 * @param societyPetReplayList
	 * @param mbaList
	 */
	public void replayArray(String advisorId,
			List<SocietyPetsReplay> societyPetReplayList, List<SocietyPetsReplay> mbaList) {
		// A null or empty list adds nothing, leaving mbaList as it was.
		if (societyPetReplayList != null && societyPetReplayList.size() > 0) {
			for (int i = 0; i < societyPetReplayList.size(); i++) {
				// Ids are compared as strings, so a null followId becomes "null" and matches no
				// numeric id.
				if (String.valueOf(
						societyPetReplayList.get(i).getFollowId())
						.equals(advisorId)) {
					// Depth first: each match is added and then its own replies are collected
					// before the scan continues. Example: comment 10 with A(id 20, follows 10),
					// B(id 21, follows 20) and C(id 22, follows 10) yields A, B, C.
					mbaList.add(societyPetReplayList.get(i));
					// Follow ids must form a tree; a reply chain that loops back on itself would
					// recurse without end.
					replayArray(String.valueOf(
							societyPetReplayList.get(i).getId()),
							societyPetReplayList, mbaList);
				}
			}
		}
	}

	private void initListView() {
		// The adapter wraps themeRplayList itself, so later changes to that list show after notify
		// or rebind.
		petCommentAdapter = new PetCommentAdapter(context, themeRplayList);
		commentListView.setAdapter(petCommentAdapter);
		// Resets the list's own scroll offset to the top after rebinding.
		commentListView.scrollTo(0, 0);
	}

	/**
	 * 点击评论按钮
	 */
	private void showCommentPopWindow(String commentName) {
		// The comment popup is built once and reused; each call below only resets its hint, text
		// and picture area.
		if (commentPopupWindow == null) {
			// 回复内容的布局文件
			replayFaceRelativeLayout = (FaceRelativeLayout) LayoutInflater
					.from(context).inflate(
							R.layout.custom_facerelativelayout, null);
			commentContent = (EditText) replayFaceRelativeLayout
					.findViewById(R.id.et_sendmessage);
			Button reply = (Button) replayFaceRelativeLayout
					.findViewById(R.id.btn_send);
			// Width -1 and height -2 are MATCH_PARENT and WRAP_CONTENT, giving a full-width bar
			// sized to its content.
			commentPopupWindow = new PopupWindow(replayFaceRelativeLayout, -1,
					-2);
			imageImgBtn = (ImageButton) replayFaceRelativeLayout
					.findViewById(R.id.btn_image_2);
			// The picture button is shown only in this popup; the reply-to-reply popup stays
			// text-only.
			imageImgBtn.setVisibility(View.VISIBLE);
			scrollerll = (LinearLayout) replayFaceRelativeLayout
					.findViewById(R.id.image_container_scroll_ll);
			commentImageRl = (RelativeLayout) replayFaceRelativeLayout
					.findViewById(R.id.ll_imgchoose);
			scrollerll = (LinearLayout) replayFaceRelativeLayout
					.findViewById(R.id.image_container_scroll_ll);
			ImageView addImage = (ImageView) replayFaceRelativeLayout
					.findViewById(R.id.image_container_add_iv);
			// Toggles the picture chooser between visible and gone on each tap.
			imageImgBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (commentImageRl.getVisibility() != View.VISIBLE) {
						commentImageRl.setVisibility(View.VISIBLE);
					} else {
						commentImageRl.setVisibility(View.GONE);
					}
				}
			});
			addImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Applies a light theme before showing the chooser dialog; the chosen label
					// comes back through onListItemSelected.
					setTheme(R.style.DefaultLightTheme);
					ListViewDialogFragment.show(SocietyPetDetailActivity.this,
							"请选择：", new String[] { "相册", "相机" });
				}
			});
			// The send button reads the text at click time; pictures are collected later by
			// ReplayRunnable through getImageUrl.
			reply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 回复内容
					String strContent = commentContent.getText().toString()
							.trim();
					// Blank or whitespace-only text shows a toast and leaves the popup open with
					// the text kept.
					if (StringUtil.isNull(strContent)) {
						Toast.makeText(context, "评论的内容不能为空", 2000).show();
					} else {
						// The popup closes before the send thread starts; no followId is set, so
						// the server sees a top-level comment on the post.
						commentPopupWindow.dismiss();
						// 开启线程去回复主题
						SocietyPetsReplay societyPetsReplay = new SocietyPetsReplay();
						// 帖子ID
						societyPetsReplay.setThemeId(societyPets.getId());
						// 回复人的ID
						societyPetsReplay
								.setMemberId(CommonConstant.MEMBER_INFO
										.getMemId());
						// 回复内容
						societyPetsReplay.setContent(strContent);
						// 住户ID
						societyPetsReplay
								.setHousingId(CommonConstant.HOUSING_INFO
										.getId());
						// 住户名称
						societyPetsReplay
								.setHousingName(CommonConstant.HOUSING_INFO
										.getName());
						// 开启回复线程
						ReplayRunnable replayRunnable = new ReplayRunnable(
								societyPetsReplay);
						Thread replayThread = new Thread(replayRunnable);
						replayThread.start();
					}
				}
			});
		}
		// 设置文本输入框模式
		replayFaceRelativeLayout.setMode(FaceRelativeLayout.Mode.TEXT_IMAGE);
		// The picture chooser starts hidden on each opening, but previews and files stay until a
		// successful comment clears them.
		commentImageRl.setVisibility(View.GONE);
		// 设置空BitmapDrawable背景
		commentPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置PopupWindow可获取焦点
		commentPopupWindow.setFocusable(true);
		// 触摸popupwindow外部，popupwindow消失
		commentPopupWindow.setOutsideTouchable(true);
		// With a poster name the hint reads "回复：name"; otherwise it is empty.
		if (!StringUtil.isNull(commentName)) {
			commentContent.setHint("回复：" + commentName);
		} else {
			commentContent.setHint("");
		}
		// Text typed earlier, including text from a failed send, is discarded on every opening.
		commentContent.setText("");
		// Resize mode keeps the popup above the soft keyboard instead of under it.
		commentPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 显示PopupWindow
		commentPopupWindow.showAtLocation(replayFaceRelativeLayout,
				Gravity.BOTTOM, 0, 0);
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 点击评论的回复按钮
	 */
	private void showCommenttoComentPopWindow(String commentName, Integer followId) {
		// The target id is stored in a field before the popup is reused, so the shared send
		// listener always answers the most recently chosen comment or reply.
		memberFollowId = followId;
		// Built once; unlike the comment popup, its background, focus and outside-touch settings
		// are applied only at creation.
		if (commentToCommentPopupWindow == null) {
			// 回复内容的布局文件
			FaceRelativeLayout view = (FaceRelativeLayout) LayoutInflater
					.from(context).inflate(
							R.layout.custom_facerelativelayout, null);
			commentToCommentContent = (EditText) view
					.findViewById(R.id.et_sendmessage);
			Button reply = (Button) view
					.findViewById(R.id.btn_send);
			commentToCommentPopupWindow = new PopupWindow(view, -1,
					-2);
			// 设置空BitmapDrawable背景
			commentToCommentPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			// 设置PopupWindow可获取焦点
			commentToCommentPopupWindow.setFocusable(true);
			// 触摸popupwindow外部，popupwindow消失
			commentToCommentPopupWindow.setOutsideTouchable(true);
			// 设置文本输入框模式
			view.setMode(FaceRelativeLayout.Mode.TEXT);
			reply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 回复内容
					String strContent = commentToCommentContent.getText().toString()
							.trim();
					// Empty or whitespace-only text gives a toast and keeps the popup open.
					if (StringUtil.isNull(strContent)) {
						Toast.makeText(context, "评论的内容不能为空", 2000).show();
					} else {
						
						// 开启线程去回复评论
						SocietyPetsReplay societyPetsReplay = new SocietyPetsReplay();
						// 帖子ID
						societyPetsReplay.setThemeId(societyPets.getId());
						// 回复人的ID
						societyPetsReplay
								.setMemberId(CommonConstant.MEMBER_INFO
										.getMemId());
						
						// followId links this reply to the comment or reply it answers;
						// replayArray later groups replies by this value.
						societyPetsReplay
						.setFollowId(memberFollowId);
						// 回复内容
						societyPetsReplay.setContent(strContent);
						// 住户ID
						societyPetsReplay
								.setHousingId(CommonConstant.HOUSING_INFO
										.getId());
						// 住户名称
						societyPetsReplay
								.setHousingName(CommonConstant.HOUSING_INFO
										.getName());
						// 开启回复线程
						ReplayToReplyRunnable replayToReplyRunnable = new ReplayToReplyRunnable(societyPetsReplay);
						Thread thread1 = new Thread(replayToReplyRunnable);
						thread1.start();
						
						// This popup is dismissed after the thread starts, while the comment popup
						// is dismissed before.
						commentToCommentPopupWindow.dismiss();
					}
				}
			});
		}
		// Clearing before setting the hint means a reply that failed earlier is not shown again.
		commentToCommentContent.setText("");
		if (!StringUtil.isNull(commentName)) {
			commentToCommentContent.setHint("回复：" + commentName);
		} else {
			commentToCommentContent.setHint("");
		}
		commentToCommentPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 显示PopupWindow
		commentToCommentPopupWindow.showAtLocation(pet_detail_parent,
				Gravity.BOTTOM, 0, 0);
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 获取图片的dialog
	 */
	@Override
	public void onListItemSelected(String itemValue, int position) {
		// These labels must equal the strings passed to ListViewDialogFragment.show, otherwise
		// neither picker runs.
		if ("相机".equals(itemValue)) {
			getBmpByCamera();

		} else if ("相册".equals(itemValue)) {
			getBmpByPhoto();
		}
	}

	/**
	 * 拍照获取图片
	 */
	private void getBmpByCamera() {
		// The folder is created only when external storage is mounted; the camera is still
		// launched either way.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File savedir = new File(savePath);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		}
		if (StringUtil.isNull(savePath)) {
			ToastUtil.showToast(context, "无法保存照片，请检查SD卡是否挂载", 0);
		} else {
			// 照片的命名，目标文件夹下，以当前时间数字串为名称，即可确保每张照片名称不相同。
			String timeStamp = (new SimpleDateFormat("yyyyMMddHHmmss"))
					.format(new java.util.Date());
			String thumbFileName = "thumb_" + timeStamp + ".jpg";
			// 生成的照片转换成图像的Uri保存的路径
			Uri uri = Uri.fromFile(new File(savePath, thumbFileName));
			// The path is remembered because, with EXTRA_OUTPUT set, onActivityResult reads the
			// photo from this path rather than from the returned Intent.
			theLarge = savePath + thumbFileName;
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 指定调用相机拍照后照片的储存路径
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			// Request code 1 selects the camera branch in onActivityResult.
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * 相册获取图片
	 */
	private void getBmpByPhoto() {
		Intent intent = new Intent(context,
				SocietyCustomAlbumActivity.class);
		Bundle bundle = new Bundle();
		// Request code 19 selects the album branch in onActivityResult; the album returns a
		// PageBean under "imagePathList".
		bundle.putInt("call_album_code", 19);// 调用相册的code为　19
		bundle.putBoolean("multiple_choice", true);// 是否启用多选
		// Each album visit allows up to 3 pictures; repeated visits keep adding to files.
		bundle.putInt("call_image_num", 3);// 启用多选时可选图片张数
		intent.putExtras(bundle);
		startActivityForResult(intent, 19);
	}

	/**
	 * 添加图片，回调方法
	 */
	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			final Intent data) {

		/**
		 * 主要逻辑为 ：
		 * 
		 * 判断请求为相册调起 还是相机调起 然后生成小图 将bitmap添加到
		 * LinearLayout中 ， 将压缩处理后的图片文件添加到
		 * files 中 等待上传时使用
		 */
		Handler handler = new Handler() {
			// This Handler is created during onActivityResult on the UI thread, so fillImageView
			// touches views on that thread while decoding runs on the worker.
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1 && msg.obj != null) {
					fillImageView(msg);
				}
			}

		};

		// resultCode is not read; each branch relies on data or on the camera file being present.
		new Thread() {

			public void run() {
				// 相册
				if (requestCode == 19) {
					// Keyed by path, so picking the same path twice yields one entry, and the
					// HashMap's iteration order need not match selection order.
					Map<String, Bitmap> bitmapMap = new HashMap<String, Bitmap>();
					Bitmap bitmap = null;
					if (data != null && data.getExtras() != null) {
						PageBean pageBean = (PageBean) data
								.getExtras().getSerializable(
										"imagePathList");
						if (pageBean != null && pageBean.getList() != null
								&& pageBean.getList().size() > 0) {
							List<ImageItem> pathList = pageBean.getList();
							for (ImageItem imageItem : pathList) {
								String imagePath = imageItem.imagePath;
								// A path not recognised as an image shows a toast on the UI thread
								// and is skipped.
								if (!ImageTools.JudgeImageForm(imagePath)) {// 判断图片格式
									handler.post(new Runnable() {
										@Override
										public void run() {
											ToastUtil.makeText(context, "请选择图片文件");
										}
									});
									continue;
								}
								// The system thumbnail is tried first; a 150 by 150 decode from
								// the path is the fallback when it gives nothing.
								if (Build.VERSION.SDK_INT >= 7) {
									String imgName = ImageTools
											.getFileName(imagePath);
									bitmap = ImageTools.loadImgThumbnail(
											SocietyPetDetailActivity.this,
											imgName,
											Images.Thumbnails.MICRO_KIND);
								}
								if (bitmap == null
										&& !StringUtil.isNull(imagePath)) {
									// 调用系统生成小图失败时，自己压缩小图
									bitmap = ImageTools
											.loadImgThumbnail(
													imagePath,
													150,
													150);
								}
								bitmapMap.put(imagePath, bitmap);
							}
						}
					}
					Iterator<Entry<String, Bitmap>> iterator = bitmapMap
							.entrySet().iterator();
					while (iterator.hasNext()) {
						Entry<String, Bitmap> entry = iterator.next();
						String path = entry.getKey();
						Bitmap bmp = entry.getValue();
						// A null bitmap adds no file, and its message carries a null object, which
						// the UI handler ignores.
						if (bmp != null) {
							files.add(FileUtil.createFileByBitmap(context,
									bmp, path, savePath));
						}
						Message msg = new Message();
						msg.obj = bmp;
						msg.what = 1;
						// files.size() after the append is the 1-based index of this picture's
						// file: two picks into an empty list give 1 and 2, and the preview ids
						// become 1000 and 2000.
						msg.arg1 = files.size();
						handler.sendMessage(msg);
					}
				} else if (requestCode == 1) {
					// The camera branch ignores data and works from theLarge set in
					// getBmpByCamera.
					Bitmap bitmap = null;
					// 不使用返回的Data 直接按拍照路径处理
					if (!StringUtil.isNull(theLarge)) {
						// 拍照图片的地址//
						bitmap = ImageTools.getSmallBitmap(theLarge, 480, 800);// 压缩图片
					}
					if (bitmap != null) {
						bitmap = ImageTools.zoomBitmap(
								bitmap,
								ActivityUtil.dip2px(
										context, 80),
								ActivityUtil.dip2px(
										context, 100));
						// 图片地址
						File savedir = new File(savePath);
						if (!savedir.exists()) {
							savedir.mkdirs();
						}
						// Files written by getBmpByCamera are always named "thumb_...", so the
						// first branch runs whenever that photo exists, writing the thumbnail to
						// the same path as the photo.
						String fileName = ImageTools.getFileName(theLarge);
						// 大图路径
						String fullPath = savePath + fileName;
						if (fileName.startsWith("thumb_") && new File(fullPath).exists()) {
							// 小图路径
							theThumbnail = fullPath;
							try {
								ImageTools.createImageThumbnail(
										SocietyPetDetailActivity.this,
										theLarge, theThumbnail, 480, 800, 80);
								imgFile = new File(theThumbnail);
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else {
							// Other names get a "thumb_" prefix and the thumbnail is written
							// beside the original.
							String tName = "thumb_" + fileName;
							theThumbnail = savePath + tName;
							File thumb1 = new File(theThumbnail);
							// 文件存在
							if (thumb1.exists()) {
								try {
									ImageTools.createImageThumbnail(
											SocietyPetDetailActivity.this,
											theLarge, theThumbnail, 480, 800,
											80);
									imgFile = new File(theThumbnail);
								} catch (IOException e) {
									e.printStackTrace();
								}
							} else {
								try {
									ImageTools.createImageThumbnail(
											SocietyPetDetailActivity.this,
											theLarge, theThumbnail, 480, 800,
											80);
									imgFile = new File(theThumbnail);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						// imgFile is reassigned only when thumbnail creation succeeds; the file
						// and preview message are sent whenever a bitmap was decoded.
						files.add(imgFile);
						Message msg = new Message();
						msg.what = 1;
						msg.obj = bitmap;
						msg.arg1 = files.size();
						handler.sendMessage(msg);
					}
				}
			}

		}.start();

	}
	
	/**
	 * 更新View
	 * 
	 * @param msg
	 */
	private void fillImageView(Message msg) {
		// msg.arg1 is files.size() read on the background thread right after it appended the file
		// for this bitmap, so the value is the 1-based index of that file. insertImage uses it as
		// both the view id seed and the delete index.
		scrollerll.addView(insertImage((Bitmap) msg.obj, msg.arg1), 0);
	}

	/**
	 * 往scrollerll中放入获取的图 并返回带ImageView的RelativeLayout 方便取用
	 */
	private View insertImage(Bitmap bitmap, int position) {
		// The bitmap is rescaled to the 90dp square that the container and image view use.
		Bitmap bitmapTemp = ImageTools.zoomBitmap(bitmap, ActivityUtil.dip2px(context,90), ActivityUtil.dip2px(context,90));
		/**
		 * 生成存放图片的主RelativeLayout
		 */
		RelativeLayout relativeLayout = new RelativeLayout(getApplicationContext());
		relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(
						ActivityUtil.dip2px(context,90), ActivityUtil.dip2px(context,90)));
		/**
		 * 生成删去按钮
		 */
		ImageView delImageView = new ImageView(getApplicationContext());
		android.widget.RelativeLayout.LayoutParams delParams = new RelativeLayout.LayoutParams(
				ActivityUtil.dip2px(context,12), ActivityUtil.dip2px(context,12));
		delParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		delParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		// The 3px offsets keep the delete icon just inside the container's corner.
		delParams.topMargin = 3;
		delParams.rightMargin = 3;
		delImageView.setLayoutParams(delParams);
		delImageView.setBackgroundResource(R.drawable.image_delete);
		/**
		 * 生成承载的图片
		 */
		ImageView imageView = new ImageView(getApplicationContext());
		android.widget.RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ActivityUtil.dip2px(context,90), ActivityUtil.dip2px(context,90));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		layoutParams.rightMargin = ActivityUtil.dip2px(context,8);
		imageView.setLayoutParams(layoutParams);
		imageView.setImageBitmap(bitmapTemp);
		/**
		 * 将生成的控件加入RelativeLayout中 并把RelativeLayout返回到viewGroup开始的ScrollView中
		 */
		relativeLayout.addView(imageView);
		relativeLayout.addView(delImageView);
		// The container id is position times 1000, e.g. 2 gives 2000; position starts at 1, so the
		// id is never zero.
		relativeLayout.setId(position * 1000);
		// The delete icon carries the same 1-based position, from which it finds its container and
		// its slot in files.
		delImageView.setTag(Integer.valueOf(position));
		delImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Removing then inserting null at index position-1 blanks that slot without
				// shifting later files, so the other delete buttons still point at their own
				// files.
				scrollerll.removeView(scrollerll.findViewById((Integer) view.getTag() * 1000));
				files.remove(((Integer) view.getTag() - 1));
				files.add((Integer) view.getTag() - 1, null);
			}
		});
		// Kept so clearReplyImageContent can remove every preview without touching other children
		// of scrollerll.
		imageList.add(relativeLayout);
		return relativeLayout;
	}
	
	/**
	 * 清空回复内容上的数据
	 */
	private void clearReplyImageContent() {
		// Removes only the previews added through insertImage, leaving the rest of the row in
		// place.
		for (int i = 0; i < imageList.size(); i++) {
			scrollerll.removeView(imageList.get(i));
		}
		// 清空图片集合
		imageList.clear();
		// Emptying files after the previews are gone means the next comment starts with no
		// pictures and new indexes start at 1 again.
		files.clear();
	}
	
	/**
	 * 得到增加图片上传的路径
	 * 
	 * @return
	 */
	private File[] getImageUrl() {
		// removeAll with a collection holding one null removes every null entry, meaning every
		// picture deleted in the preview. It works on a copy, so files keeps its null slots and
		// the 1-based delete-button indexes stay aligned with it.
		Collection nuCon = new Vector();
		// A Vector is used because it accepts a null element for removeAll to match.
		nuCon.add(null);
		List<File> imageFiles = new ArrayList<File>(files);
		imageFiles.removeAll(nuCon);
		int length = imageFiles.size();
		// With no pictures, or every picture deleted, this gives an empty array.
		File[] fileArray = imageFiles.toArray(new File[length]);
		return fileArray;
	}

	/**
	 * 增加浏览量线程
	 */
	private class AddBrowNumberRunable implements Runnable {
		@Override
		public void run() {
			// The service is created lazily by whichever worker thread runs first; every runnable
			// here shares this one field.
			if(societyPetService==null){
				societyPetService = new SocietyPetServiceImpl();
			}
			// 新增浏览量
			societyPetService.addPetInfoBrowse(context, societyPets);
		}
	}

	/**
	 * 评论列表Adapter
	 * 
	 */
	private class PetCommentAdapter extends BaseAdapter {

		Context myContext;
		/**
		 * A raw List holding SocietyPetsReplay items, cast back in getView.
		 */
		List list;

		public PetCommentAdapter(Context context, List list) {
			this.myContext = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list shows an empty list instead of failing.
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list != null ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return list != null ? position : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(myContext).inflate(
						R.layout.adapter_pet_detail, null);
				viewHolder = new ViewHolder();
				viewHolder.memberPhoto = (ImageView) convertView
						.findViewById(R.id.adapter_pet_detail_member_photo); // 头像
				viewHolder.memberName = (TextView) convertView
						.findViewById(R.id.adapter_pet_detail_member_name); // 昵称
				viewHolder.hourseName = (TextView) convertView
						.findViewById(R.id.adapter_pet_detail_member_hourse); // 门牌号
				viewHolder.content = (TextView) convertView
						.findViewById(R.id.adapter_pet_detail_info_title); // 内容
				viewHolder.publishTime = (TextView) convertView
						.findViewById(R.id.adapter_pet_detail_publish_time); // 发布时间
				viewHolder.comment = (LinearLayout) convertView
						.findViewById(R.id.adapter_pet_detail_comment); // 评论
				viewHolder.listView = (ListView) convertView
						.findViewById(R.id.adapter_pet_detail_listview); // 跟帖列表
				viewHolder.listViewLinearLayout = (LinearLayout) convertView
						.findViewById(R.id.adapter_pet_detail_listview_ll);
				viewHolder.commentNumber = (TextView) convertView
						.findViewById(R.id.adapter_pet_detail_reply_number);// 评论回复条数
				// 图片
				viewHolder.imageLl = (LinearLayout) convertView
						.findViewById(R.id.adapter_pet_detail_image_ll);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// 评论内容
			final SocietyPetsReplay societyPetsReplay = (SocietyPetsReplay) list
					.get(position);
			// 图片数组
			String[] imageArr = null;
			// Small picture URLs are semicolon-separated; the array stays null when the field is
			// empty.
			if (!StringUtil.isNull(societyPetsReplay.getClientPicSmall())) {
				imageArr = societyPetsReplay.getClientPicSmall().split(";");
			}
			// 去除图片数组中的空白字符
			StringUtil.removeBlankStringInArr(imageArr);
			// 图片区域宽度
			int imageLlWidth = screenWidth
					- ActivityUtil.dip2px(context, 32);
			// 先删除所有图片
			viewHolder.imageLl.removeAllViews();
			// 大图
			String bigPicture = societyPetsReplay.getClientPicbig();
			String bigImagePath = "";
			if (!StringUtil.isNull(bigPicture)) {
				String[] bigPictrueArr = bigPicture.split(";");
				StringUtil.removeBlankStringInArr(bigPictrueArr);
				if (bigPictrueArr != null && bigPicture.length() > 0) {
					// 把小图地址转成大图
					for (int i = 0; i < bigPictrueArr.length; i++) {
						String urlimg = ActivityUtil.changeImageUrl(context,
								ShowBigImageActivity.class, bigPictrueArr[i]);
						// Example: "a;b" becomes ",A,B" and then "A,B" once the first comma is
						// removed.
						bigImagePath += "," + urlimg;
					}
					bigImagePath = bigImagePath.replaceFirst(",", "");
				}
			}

			if (imageArr != null && imageArr.length > 0) {
				viewHolder.imageLl.setVisibility(View.VISIBLE);
				for (int i = 0; i < imageArr.length; i++) {
					ImageView imageView = new ImageView(context);
					// getImgList must hold a size for every small-picture entry, as in initPage.
					Image image = societyPetsReplay.getImgList().get(i);

					int tempWidth = image.getWidth();
					int tempHeight = image.getHeight();
					float scale = 1;
					// Same sizing rule as the post's pictures: narrow images go to two thirds of
					// the area width, wide ones to the full width, others keep their size; only
					// the top margin differs, 10dp here.
					if (tempWidth < screenWidth / 2) {
						scale = (float) (tempWidth * 3) / (imageLlWidth * 2);
					} else if (tempWidth > imageLlWidth) {
						scale = (float) tempWidth / imageLlWidth;
					}
					tempWidth = (int) (tempWidth / scale);
					tempHeight = (int) (tempHeight / scale);

					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							tempWidth, tempHeight);
					layoutParams.topMargin = ActivityUtil.dip2px(context,
							10);
					imageView.setLayoutParams(layoutParams);
					imageView.setScaleType(ScaleType.FIT_CENTER);
					String urlimg = ActivityUtil.changeImageUrl(context, context
							.getClass(), imageArr[i]);
					String tagimg = urlimg + ",true";
					if (!tagimg.equals(String.valueOf(imageView))) {
						// The placeholder is set here, inside the check, before the download is
						// queued.
						imageView.setImageResource(R.drawable.card_default_icon);
						CommonConstant.downloadImage.addTask(urlimg, imageView);
					}
					imageView.setOnClickListener(new ShowBitmapOnClickListener(
							bigImagePath, i));
					viewHolder.imageLl.addView(imageView);
				}
			} else {
				viewHolder.imageLl.setVisibility(View.GONE);
			}
			// Same avatar rule as the post header: placeholder and download only when the tag
			// differs from the URL with ",true".
			if (!StringUtil.isNull(societyPetsReplay.getMemberPhoto())) {
				// 头像地址
				String url = ActivityUtil.changeImageUrl(context, context
						.getClass(), societyPetsReplay.getMemberPhoto());
				String tag = url + ",true";
				if (!tag.equals(String
						.valueOf(viewHolder.memberPhoto.getTag()))) {
					viewHolder.memberPhoto
							.setImageResource(R.drawable.member_photo);
					// 下载
					CommonConstant.downloadImage.addTask(url,
							viewHolder.memberPhoto);
				}
			} else {
				viewHolder.memberPhoto.setImageResource(R.drawable.member_photo);
			}
			// 点击查看个人信息
			viewHolder.memberPhoto
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// 用户id
							Integer id = societyPetsReplay.getMemberId();
							if (id != null) {
								if (ActivityUtil.isLogin(context)) {// 判断是否登录
									if (id
											.equals(CommonConstant.MEMBER_INFO
													.getMemId())) {
										// 登录用户是自己
										ActivityUtil.showMemberDataActivity(
												context, null, id);
									} else {
										// 登录用户不是自己
										ActivityUtil.showMemberFriendDataActivity(
												context, id, null);
									}
								} else {
									ActivityUtil.showMemberFriendDataActivity(
											context, id, null);
								}

							}
						}
					});

			// 昵称
			if (!StringUtil.isNull(societyPetsReplay.getNickName())) {
				viewHolder.memberName.setText(societyPetsReplay.getNickName());
			} else if (!StringUtil.isNull(societyPetsReplay.getMemberName())) {
				viewHolder.memberName.setText(societyPetsReplay.getMemberName());
			} else {
				viewHolder.memberName.setText("");
			}
			// 住户名称
			if (!StringUtil.isNull(societyPetsReplay.getHousingName())) {
				viewHolder.hourseName.setText(societyPetsReplay.getHousingName());
			} else {
				viewHolder.hourseName.setText("");
			}
			// 回复的内容
			viewHolder.content.setText(societyPetsReplay.getContent());
			// 评论回复列表
			if (societyPetsReplay.getPetReplyList() != null && societyPetsReplay.getPetReplyList().size() > 0) {
				viewHolder.listViewLinearLayout
						.setVisibility(LinearLayout.VISIBLE);
				// 跟帖的Adapter
				ReplyToReplyAdapter replyToReplyAdapter = new ReplyToReplyAdapter(
						context, societyPetsReplay.getPetReplyList());
				viewHolder.listView.setAdapter(replyToReplyAdapter);
			} else {
				viewHolder.listViewLinearLayout
						.setVisibility(LinearLayout.GONE);
			}

			// Set on every bind so a recycled row answers its current comment's replies.
			viewHolder.listView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							SocietyPetsReplay rePetsReplayPetsReplay = (SocietyPetsReplay) parent
									.getAdapter().getItem(position);
							if (ActivityUtil.checkNetWork(context)) {
								// Both ids are unboxed to int, so the comparison is by value; a
								// user's own reply gives a toast instead of a popup.
								int replyMemberId = rePetsReplayPetsReplay.getMemberId();
								int memberId = CommonConstant.MEMBER_INFO
										.getMemId();
								if (replyMemberId == memberId) {
									ToastUtil.showToast(context,
											"用户自己不能评论自己", 1);
								} else {
									// The popup targets the tapped reply's id and names its author
									// in the hint.
									showCommenttoComentPopWindow(
											rePetsReplayPetsReplay.getNickName(),
											rePetsReplayPetsReplay.getId());
								}
							} else {
								Toast.makeText(context, "请检查你的网络", 2000).show();
							}
						}
					});

			// 设置时间样式
			SimpleDateFormat sdf = new SimpleDateFormat(
					"EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
			try {
				Date date = sdf.parse(societyPetsReplay.getPublishTime());
				String newString = date.toLocaleString();
				viewHolder.publishTime.setText(newString);
			} catch (Exception e) {
				e.printStackTrace();
				viewHolder.publishTime.setText(societyPetsReplay.getPublishTime());
			}
			// 评论回复数量
			List<SocietyPetsReplay> replyList = societyPetsReplay.getPetReplyList();
			// The count is the size of the flattened list, so replies at every depth under this
			// comment are counted.
			if (replyList != null && replyList.size() > 0) {
				viewHolder.commentNumber.setText(replyList.size() + "");
			} else {
				viewHolder.commentNumber.setText("0");
			}
			// The row's comment object rides on the tag so commentOnClickListener1 can target it.
			viewHolder.comment.setTag(list.get(position));
			viewHolder.comment.setOnClickListener(commentOnClickListener1);
			// 执行下载
			CommonConstant.downloadImage.doTask(context.getClass().getName());
			return convertView;
		}

		class ViewHolder {
			/**
			 * Holds the row's views so recycled rows skip the findViewById calls.
			 */
			ImageView memberPhoto; // 头像
			TextView memberName; // 昵称
			TextView hourseName; // 门牌号
			TextView content; // 内容
			LinearLayout imageLl; // 图片
			LinearLayout listViewLinearLayout; // 跟帖列表的外层 LinearLayout
			LinearLayout comment;
			TextView commentNumber;// 评论回复条数
			TextView publishTime; // 发布时间
			ListView listView;
		}
	}

	/**
	 * 显示大图的点击
	 * 
	 */
	private class ShowBitmapOnClickListener implements View.OnClickListener {

		/**
		 * Comma-joined large-picture URLs, as built in initPage and PetCommentAdapter.getView.
		 */
		String imagePath;
		/**
		 * Index of the tapped picture within that list.
		 */
		int position;

		public ShowBitmapOnClickListener(String imagePath, int position) {
			this.imagePath = imagePath;
			this.position = position;
		}

		public void onClick(View view) {
			ActivityUtil.showBigImageActivity(context, imagePath, position, 0);
		}

	}

	/**
	 * 返回按钮点击事件
	 */
	private OnClickListener backOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			// Goes through onBackPressed so the activity result is set the same way as for the
			// system back key.
			onBackPressed();
		}
	};

	/**
	 * 回复帖子点击事件
	 */
	private OnClickListener commentOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (ActivityUtil.checkNetWork(context)) {
				// The tag is the poster's nickname set in bindListener; it may be null, which
				// gives an empty hint.
				String memberName = (String) v.getTag();
				showCommentPopWindow(memberName);
			} else {
				Toast.makeText(context, "请检查你的网络", 2000).show();
			}
		}
	};

	/**
	 * 弹出框中的评论
	 */
	private OnClickListener commentOnClickListener1 = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tag is the comment set in PetCommentAdapter.getView.
			SocietyPetsReplay societyPetsReplay = (SocietyPetsReplay) view
					.getTag();
			if (ActivityUtil.checkNetWork(context)) {
				// Unlike taps on nested replies, this path has no check against answering one's
				// own comment.
				showCommenttoComentPopWindow(
						societyPetsReplay.getNickName(),
						societyPetsReplay.getId());
			} else {
				Toast.makeText(context, "请检查你的网络", 2000).show();
			}
		}
	};

	// 查询评论结果处理
	private Handler aueryPetCommentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The loading indicator stops for every outcome, including queries started after a
			// send.
			loadStateView.stopLoad();
			String result = msg.getData().getString("result");
			if ("success".equals(result)) {
				// The first success adopts the sent list; later ones clear and refill the existing
				// list.
				if (themeRplayList == null) {
					themeRplayList = (List<SocietyPetsReplay>) msg.obj;
				} else {
					themeRplayList.clear();
					themeRplayList.addAll((List<SocietyPetsReplay>) msg.obj);
				}
				// pageBean is the field the worker wrote before sending; it is non-null here
				// because only a non-empty result sends "success".
				if (pageBean.getOrterList() != null && pageBean.getOrterList().size() > 0) {
					if (followRplayList == null) {
						followRplayList = pageBean.getOrterList();
					} else {
						followRplayList.clear();
						followRplayList.addAll(pageBean.getOrterList());
					}
					// 循环跟帖
					for (int a = 0; a < followRplayList.size(); a++) {
						// For each pair where reply b answers reply a, b is marked "advisors" and
						// copies a's names and member id, so ReplyToReplyAdapter can show whom b
						// answered. Example: B following A (id 20) takes A's nickname; a reply
						// that follows the top-level comment gets no such names from this loop.
						for (int b = followRplayList.size() - 1; b >= 0; b--) {
							if (followRplayList.get(b).getFollowId().equals(followRplayList
									.get(a).getId())) {
								followRplayList.get(b).setAdvisorType("advisors");
								followRplayList.get(b)
										.setReplayMemberNickName(
												followRplayList
														.get(a).getNickName());
								followRplayList.get(b)
										.setReplayMemberName(
												followRplayList
														.get(a).getMemberName());
								followRplayList.get(b)
										.setReplayMemberId(
												followRplayList
														.get(a).getMemberId());
							}
						}
					}
				}
				if (followRplayList != null && followRplayList.size() > 0) {
					// Reversing here flips the order of sibling replies, because replayArray keeps
					// the list's order when it collects them.
					Collections.reverse(followRplayList);
				}
				// A new list object replaces themeRplayList, so initListView must build a fresh
				// adapter.
				themeRplayList = SortBreastAdvisors();
				if (themeRplayList != null && themeRplayList.size() > 0) {
					// The top-level comments are shown in the reverse of the server's order.
					Collections.reverse(themeRplayList);
				}
				initListView();
				// 滚动页面
				pet_detail_scroll.smoothScrollTo(0, 20);
			} else if ("error".equals(result)) {
				// The list on screen keeps its earlier contents.
				loadStateView.stopLoad();
			} else {
				loadStateView.stopLoad();
			}
		}
	};

	/**
	 * 查询评论线程
	 * 
	 */
	private class QueryPetCommentRunable implements Runnable {
		Integer themeId;// 主题ID

		public QueryPetCommentRunable(Integer themeId) {
			this.themeId = themeId;
		}

		@Override
		public void run() {
			// Lazy creation shared with the other runnables.
			if (societyPetService == null) {
				societyPetService = new SocietyPetServiceImpl();
			}
			SocietyPetsReplay societyPetsReplay = new SocietyPetsReplay();
			// 主题ID
			societyPetsReplay.setThemeId(themeId);
			// Written on the worker thread; aueryPetCommentHandler reads it only after receiving
			// this message.
			pageBean = societyPetService
					.queryPetComment(context, societyPetsReplay);
			Message message = new Message();
			Bundle bundle = new Bundle();
			if (pageBean != null && pageBean.getList() != null
					&& pageBean.getList().size() > 0) {
				// The comments go to the handler, which refills themeRplayList on the UI thread,
				// and pageBean is stored in a field for the handler. "success" is sent only when
				// pageBean and its list are non-empty, and the handler dereferences pageBean only on
				// "success". An empty result sends "error", and the list on screen keeps its
				// previous contents.
				message.obj = pageBean.getList();
				bundle.putString("result", "success");
			} else {
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			aueryPetCommentHandler.sendMessage(message);
		}
	}

	/**
	 * 回复任务线程
	 * 
	 * 
	 */
	private class ReplayRunnable implements Runnable {

		SocietyPetsReplay societyPetsReplay;

		public ReplayRunnable(SocietyPetsReplay societyPetsReplay) {
			this.societyPetsReplay = societyPetsReplay;
		}

		@Override
		public void run() {
			// Lazy creation shared with the other runnables.
			if (societyPetService == null) {
				societyPetService = new SocietyPetServiceImpl();
			}
			// getImageUrl runs here at send time, so the pictures sent are those in files, minus
			// deleted slots, when the send was pressed.
			boolean isSuccess = societyPetService.addPetInfoAply(context,
					societyPetsReplay, getImageUrl());
			Bundle bundle = new Bundle();
			if (isSuccess) {
				bundle.putString("result", "success");
			} else {
				bundle.putString("result", "error");
			}
			Message message = new Message();
			message.setData(bundle);
			// The outcome is only "success" or "error"; commentHandler decides the UI update on
			// the UI thread.
			commentHandler.sendMessage(message);
		}

	}

	/**
	 * 异步处理
	 */
	private Handler commentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			// Only top-level comments reach this handler, so only they raise the counter reported
			// in onBackPressed.
			if (!StringUtil.isNull(result) && "success".equals(result)) {
				replyCount += 1;
				isReplyCountChange = true;
				// The counter is shown from the local value, not re-read from the server.
				reply_number.setText(String.valueOf(replyCount));
				Toast.makeText(context, "评论成功", 2000).show();
				// 清空回复内容上的数据
				clearReplyImageContent();
				
				// A fresh query rebuilds the tree so the new comment appears.
				Integer id = societyPets.getId();
				// 根据帖子ID查询评论
				QueryPetCommentRunable queryPetCommentRunable = new QueryPetCommentRunable(
						id);
				Thread queryPetCommentThread = new Thread(queryPetCommentRunable);
				queryPetCommentThread.start();
			} else {
				Toast.makeText(context, "评论失败", 2000).show();
			}
		}
	};
	
	/**
	 * 评论回复的线程
	 * 
	 */
	private class ReplayToReplyRunnable implements Runnable {

		SocietyPetsReplay societyPetsReplay;

		public ReplayToReplyRunnable(SocietyPetsReplay societyPetsReplay) {
			this.societyPetsReplay = societyPetsReplay;
		}

		@Override
		public void run() {
			// Lazy creation shared with the other runnables.
			if (societyPetService == null) {
				societyPetService = new SocietyPetServiceImpl();
			}
			// 回复评论
			boolean isSuccess = societyPetService.addPetAplyPersonAply(context,
					societyPetsReplay);
			Bundle bundle = new Bundle();
			if (isSuccess) {
				bundle.putString("result", "success");
			} else {
				bundle.putString("result", "error");
			}
			Message message = new Message();
			message.setData(bundle);
			// Handled by commentHandler1, which does not change replyCount.
			commentHandler1.sendMessage(message);
		}
	}

	private Handler commentHandler1 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String result = msg.getData().getString("result");
			// On success the comments are queried again, but the reply counter and the changed
			// flag are untouched.
			if (!StringUtil.isNull(result) && "success".equals(result)) {
				Toast.makeText(context, "评论成功", 2000).show();
				
				// 根据帖子ID重新查询评论
				Integer id = societyPets.getId();
				Thread t1 = new Thread(new QueryPetCommentRunable(id));
				t1.start();
			} else {
				Toast.makeText(context, "评论失败", 2000).show();
			}
		}
	};

	/**
	 * 跟帖列表Adapter
	 *
	 */
	class ReplyToReplyAdapter extends BaseAdapter {
		// 上下文
		Context context;
		// 跟帖回复的集合
		List<SocietyPetsReplay> replyToReplyList;

		public ReplyToReplyAdapter(Context context,
				List<SocietyPetsReplay> replyToReplyList) {
			this.context = context;
			this.replyToReplyList = replyToReplyList;
		}

		@Override
		public int getCount() {
			// A null list shows no rows.
			return replyToReplyList != null ? replyToReplyList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return replyToReplyList != null ? replyToReplyList.get(position)
					: null;
		}

		@Override
		public long getItemId(int position) {
			return replyToReplyList != null ? position : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.adapter_pet_reply, null);
				// 用户名
				viewHolder = new ViewHolder();
				viewHolder.memberName = (TextView) convertView
						.findViewById(R.id.pet_member_name);
				viewHolder.replyKey = (TextView) convertView
						.findViewById(R.id.pet_reply_key);
				// 回复的用户名
				viewHolder.replyName = (TextView) convertView
						.findViewById(R.id.pet_rely_name);
				// 回复内容
				viewHolder.replyValue = (TextView) convertView
						.findViewById(R.id.pet_reply_value);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Each row is one reply from a comment's flattened descendant list.
			final SocietyPetsReplay societyPetsReplay = replyToReplyList.get(position);

			// 1.判断是回复谁的还是回复帖子
			if (!StringUtil.isNull(societyPetsReplay.getReplayMemberNickName())) {
				viewHolder.replyName.setVisibility(View.VISIBLE);
				viewHolder.replyName.setText(societyPetsReplay.getReplayMemberNickName() + ":");
				viewHolder.replyKey.setVisibility(View.VISIBLE);
			} else if (!StringUtil.isNull(societyPetsReplay.getReplayMemberName())) {
				viewHolder.replyName.setVisibility(View.VISIBLE);
				viewHolder.replyName
						.setText(societyPetsReplay.getReplayMemberName() + ":");
				viewHolder.replyKey.setVisibility(View.VISIBLE);
			} else {
				// The text is cleared, not just hidden, so step 2 sees it as empty on a recycled
				// row.
				viewHolder.replyName.setText("");
				viewHolder.replyName.setVisibility(View.GONE);
				viewHolder.replyKey.setVisibility(View.GONE);
			}
			// 2.显示回复人名称
			if (!StringUtil.isNull(societyPetsReplay.getNickName())) {
				// The colon goes after whichever name ends the prefix: the target name when
				// present, otherwise the author.
				if (!StringUtil.isNull(viewHolder.replyName.getText()
						.toString())) {
					viewHolder.memberName.setText(societyPetsReplay.getNickName());
				} else {
					viewHolder.memberName.setText(societyPetsReplay.getNickName() + ":");
				}
			} else if (!StringUtil.isNull(societyPetsReplay.getMemberName())) {
				if (!StringUtil.isNull(viewHolder.replyName.getText()
						.toString())) {

					viewHolder.memberName
							.setText(societyPetsReplay.getMemberName());
				} else {
					viewHolder.memberName.setText(societyPetsReplay
							.getMemberName() + ":");
				}
			} else {
				viewHolder.memberName.setVisibility(View.GONE);
			}
			// 3.评论的内容
			if (!StringUtil.isNull(societyPetsReplay.getContent())) {
				viewHolder.replyValue.setText(societyPetsReplay.getContent());
			} else {
				viewHolder.replyValue.setVisibility(View.GONE);
			}
			// 点击查看个人信息
			viewHolder.memberName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 用户id
					Integer id = societyPetsReplay.getMemberId();
					if (id != null) {
						if (ActivityUtil.isLogin(context)) {// 判断是否登录
							if (id.equals(CommonConstant.MEMBER_INFO.getMemId())) {
								// 登录用户是自己
								ActivityUtil.showMemberDataActivity(
										context, null, id);
							} else {
								// 登录用户不是自己
								ActivityUtil.showMemberFriendDataActivity(
										context, id, null);
							}
						} else {
							ActivityUtil.showMemberFriendDataActivity(
									context, id, null);
						}

					}
				}
			});
			// Uses the answered member's id copied in aueryPetCommentHandler; for replies to a
			// top-level comment it has no value from there and the tap may do nothing.
			viewHolder.replyName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 用户id
					Integer id = societyPetsReplay.getReplayMemberId();
					if (id != null) {
						if (ActivityUtil.isLogin(context)) {// 判断是否登录
							if (id.equals(CommonConstant.MEMBER_INFO.getMemId())) {
								// 登录用户是自己
								ActivityUtil.showMemberDataActivity(
										context, null, id);
							} else {
								// 登录用户不是自己
								ActivityUtil.showMemberFriendDataActivity(
										context, id, null);
							}
						} else {
							ActivityUtil.showMemberFriendDataActivity(
									context, id, null);
						}

					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			/**
			 * Author, the key text between names, the answered member's name and the reply text.
			 */
			TextView memberName, replyKey, replyName, replyValue;
		}
	}
}
