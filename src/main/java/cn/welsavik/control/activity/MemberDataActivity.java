/*
 * Shows and edits the signed-in member's profile: photo, nickname, sex, birthday, signature,
 * mobile, address and housing. The data comes either as a serialized Member in the launching
 * intent, or by memberId; in the second case startThread shows a locally cached copy and refreshes
 * it on a worker thread, and the result returns through queryMemberDataHandle into initView. Each
 * dialog callback writes the new value into both a change-marker field and resultMember, so
 * isNeedUpdate can tell whether anything is pending. Saving sends the merged values and any
 * cropped photo through updateMMDataThread. updateMMDataHandle then copies the accepted values
 * into CommonConstant.MEMBER_INFO, memberResult and the cache, clears the markers and sets result
 * code 2 for the caller.
 */
package cn.welsavik.control.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.societyContent.SocietyCheckSelectHousingActivity;
import cn.welsavik.control.activity.societyContent.SocietyCustomAlbumActivity;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.Borough;
import cn.welsavik.pojo.City;
import cn.welsavik.pojo.Housing;
import cn.welsavik.pojo.Member;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.Province;
import cn.welsavik.service.MemberAddressQueryService;
import cn.welsavik.service.MemberQueryService;
import cn.welsavik.service.impl.MemberAddressQueryServiceImpl;
import cn.welsavik.service.impl.MemberQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.CacheObjectUtil;
import cn.welsavik.util.DateUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.FileUtil;
import cn.welsavik.util.HttpRequestUtil;
import cn.welsavik.util.ImageTools;
import cn.welsavik.util.LocalConstantUtil;
import cn.welsavik.util.NoticeUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.util.dialog.ChooseCityDialogFragment;
import cn.welsavik.util.dialog.DialogListener;
import cn.welsavik.util.dialog.EditTextDialogFragment;
import cn.welsavik.util.dialog.ListViewDialogFragment;
import cn.welsavik.util.dialog.SimpleDialogFragment;
import cn.welsavik.util.localPic.ImageItem;
import cn.welsavik.zan_society.R;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the simple, edit-text, list and city dialog listener interfaces, so those dialogs
 * report the user's choice back through the callback methods of this activity.
 */
public class MemberDataActivity extends BaseActivity
		implements DialogListener.ISimpleDialogListener, DialogListener.IEditTextDialogListener,
		DialogListener.ListViewDialogListener, DialogListener.IChooseCityListener {
	private MemberQueryService queryMemberService;
	private MemberAddressQueryService addressQueryService;
	private Context context;
	/**
	 * Member currently on screen, filled from the intent extra, the local cache or the server; it
	 * is written back to the cache after each successful load and each successful save.
	 */
	private Member memberResult;
	/**
	 * Holds only the values edited since the last successful save. A null property means
	 * unchanged, so the upload map and the success handler fall back to the shown or global values
	 * for it.
	 */
	private Member resultMember = new Member();
	private Integer memberId;
	private LinearLayout title_left_ll, title_right_ll;
	private Button title_left_btn, title_right_btn;
	private TextView title_tv;
	/**
	 * Change markers: each becomes non-null when its field is edited, isNeedUpdate reads them and
	 * reset clears them after a successful save.
	 */
	private String nickNameVale = null, signVale = null, address = null,
			sex = null, provinceName = null, cityName = null,
			boroughName = null, phone = null, birthdayStr = null;// 昵称，签名，地址，性别，手机号，生日
	/**
	 * Province, city and borough lists filled by queryPCBThread and handed to the city dialog by
	 * queryPCBHandle.
	 */
	private HashMap<String, List> hashMap;
	private String houdingName;

	private ImageView memberHeader;
	private RelativeLayout nickNameRl, signatureRl, photoRl, sexRl, birthdayRl,
			addressRl, mobileRl, housingRl;
	private TextView emailTv, nickNameTv, sexTv, birthdayTv, ageTv, starSignTv,
			signatureTv, mobileTv, addressTv, housingTv;
	private String cache_name;
	private boolean isCached;
	private LoadStateView loadStateView;
	private String user_name;
	private String bitmap_save_path;
	/**
	 * Cropped header photo waiting to be uploaded; while non-null it also counts as a pending
	 * change in isNeedUpdate and is deleted when the user discards edits.
	 */
	private File file = null;
	private File filePath = null;
	private File sdcardDir = null;
	private File imagePath = null;

	/* 拍照 */
	private static final int TAKE_PICTURE = 2001;
	/* 本地相册 */
	private static final int CHOOSE_PICTURE = 2002;
	/* 裁剪图片 */
	private static final int CROP_PICTURE = 2003;
	/* 自定义相册 */
	private static final int CHOOSE_DIY_PICTURE = 2004;
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	private static final int DATE_PICKER = 0;

	/**
	 * Created during activity construction on the main thread, so messages posted by
	 * queryMemberDataThread are handled there; the "result" string is "success", "error" or
	 * "time_out" as chosen by that thread.
	 */
	private Handler queryMemberDataHandle = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String result = bundle.getString("result");
			if (!StringUtil.isNull(result)) {
				loadStateView.stopLoad();
				if ("success".equals(result)) {
					memberResult = (Member) msg.obj;
					// Restores the id the request was made with, so later uploads send the right
					// memberId.
					memberResult.setMemId(memberId);
					user_name = memberResult.getUserName() + "_photo";
					sdcardDir = Environment.getExternalStorageDirectory();
					bitmap_save_path = sdcardDir.getParent() + "/"
							+ sdcardDir.getName()
							+ "/zan_society/imagecache/";
					// initView recomputes user_name with a ".png" suffix and the storage paths
					// before filling the labels, then the fresh copy replaces the cached one.
					initView();
					/* 本地缓存memberResult */
					CacheObjectUtil.getInstance(context).saveObject(
							memberResult, cache_name);
				} else if ("error".equals(result)) {
					loadStateView.showNoResult();
				} else if ("time_out".equals(result) && !isCached) {
					loadStateView.showError();
					loadStateView.setOnLoadErrorRlOnClick(reload_click_listener);
				}
			}
		}
	};

	private Handler queryPCBHandle = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String result = bundle.getString("result");
			// "success" means queryPCBThread got a non-null map into hashMap, which the city
			// dialog then reads.
			if (!StringUtil.isNull(result) && "success".equals(result)) {
				showChooseCityDialog(hashMap);
			} else {
				ToastUtil.showToast(context, "未请求到数据", Toast.LENGTH_SHORT);
			}
		};
	};

	/**
	 * Handles the raw string returned by HttpRequestUtil.uploadFile; only the exact text "true"
	 * counts as saved, any other text or null is treated as failure.
	 */
	private Handler updateMMDataHandle = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String result = bundle.getString("result");
			Intent intent;
			intent = new Intent(context, MemberCenterActivity.class);
			Bundle b = new Bundle();
			if (!StringUtil.isNull(result)) {
				if (result.equals("true")) {
					ToastUtil.showToast(context, "保存成功", Toast.LENGTH_SHORT);

					// For each property the newly edited value wins, otherwise the global member
					// keeps its current value; the same rule is applied to all eight edited
					// fields.
					CommonConstant.MEMBER_INFO
							.setNickName(resultMember.getNickName() != null ? resultMember
									.getNickName() : CommonConstant.MEMBER_INFO
									.getNickName());
					CommonConstant.MEMBER_INFO
							.setSex(resultMember.getSex() != null ? resultMember
									.getSex() : CommonConstant.MEMBER_INFO
									.getSex());
					CommonConstant.MEMBER_INFO
							.setSignature(resultMember.getSignature() != null ? resultMember
									.getSignature() : CommonConstant.MEMBER_INFO
									.getSignature());
					CommonConstant.MEMBER_INFO
							.setBirthday(resultMember.getBirthday() != null ? resultMember
									.getBirthday() : CommonConstant.MEMBER_INFO
									.getBirthday());
					CommonConstant.MEMBER_INFO
							.setPhone(resultMember.getPhone() != null ? resultMember
									.getPhone() : CommonConstant.MEMBER_INFO
									.getPhone());
					CommonConstant.MEMBER_INFO
							.setProvince(resultMember.getProvince() != null ? resultMember
									.getProvince() : CommonConstant.MEMBER_INFO
									.getProvince());
					CommonConstant.MEMBER_INFO
							.setCity(resultMember.getCity() != null ? resultMember
									.getCity() : CommonConstant.MEMBER_INFO
									.getCity());
					CommonConstant.MEMBER_INFO
							.setBorough(resultMember.getBorough() != null ? resultMember
									.getBorough() : CommonConstant.MEMBER_INFO
									.getBorough());
					// Checked after MEMBER_INFO has been updated, so sex, signature and birthday
					// filled in this save already count toward the one-time reward.
					if (isCanGainIntegral()) {
						LocalConstantUtil.changeUserIntegral(
								LocalConstantUtil.OperationType.INCREASE, 5);
						// Marking both copies "yes" makes isCanGainIntegral false from then on, so
						// the 5 points are granted at most once per member.
						memberResult.setUpdateInfoState("yes");
						CommonConstant.MEMBER_INFO.setUpdateInfoState("yes");
						ToastUtil.showToast(context, "完善资料成功,增加5积分",
								Toast.LENGTH_SHORT);
					}
					// The fallbacks here read MEMBER_INFO, which already holds the merged values
					// written just above.
					memberResult
							.setNickName(resultMember.getNickName() != null ? resultMember
									.getNickName() : CommonConstant.MEMBER_INFO
									.getNickName());
					memberResult.setSex(resultMember.getSex() != null ? resultMember
							.getSex() : CommonConstant.MEMBER_INFO.getSex());
					memberResult
							.setSignature(resultMember.getSignature() != null ? resultMember
									.getSignature() : CommonConstant.MEMBER_INFO
									.getSignature());
					memberResult
							.setBirthday(resultMember.getBirthday() != null ? resultMember
									.getBirthday() : CommonConstant.MEMBER_INFO
									.getBirthday());
					memberResult.setPhone(resultMember.getPhone() != null ? resultMember
							.getPhone() : CommonConstant.MEMBER_INFO.getPhone());
					memberResult
							.setProvince(resultMember.getProvince() != null ? resultMember
									.getProvince() : CommonConstant.MEMBER_INFO
									.getProvince());
					memberResult.setCity(resultMember.getCity() != null ? resultMember
							.getCity() : CommonConstant.MEMBER_INFO.getCity());
					memberResult
							.setBorough(resultMember.getBorough() != null ? resultMember
									.getBorough() : CommonConstant.MEMBER_INFO
									.getBorough());
					/* 更新缓存 */
					CacheObjectUtil.getInstance(context).saveObject(
							memberResult, cache_name);
					// A fresh resultMember together with reset() drops all pending edits, so
					// isNeedUpdate returns false and the back key no longer asks before leaving.
					resultMember = null;
					resultMember = new Member();
					reset();
					b.putString("dataResult", "yes");
				} else {
					b.putString("dataResult", "no");
					ToastUtil.showToast(context, "保存失败", Toast.LENGTH_SHORT);
				}
			} else {
				b.putString("dataResult", "no");
				ToastUtil.showToast(context, "保存失败", Toast.LENGTH_SHORT);
				// With no reply the cropped photo is removed from disk; for example a path ending
				// in "/zan_society/imagecache/bob_photo.png" is split at its last "/" into the
				// directory part and the name "bob_photo.png".
				if (file != null) {
					ImageTools
							.deletePhotoAtPathAndName(
									file.getPath().substring(
											0,
											file.getPath().lastIndexOf("/")),
									file.getPath().substring(
											file.getPath().lastIndexOf("/") + 1,
											file.getPath().length()));
				}
			}
			intent.putExtras(b);
			// The caller receives result code 2 with "dataResult" set to "yes" or "no".
			setResult(2, intent);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are looked up before listeners are bound and titles set, because both steps read
		// the view fields. A serialized "member" extra is shown directly without any network call;
		// otherwise a "memberId" other than -1 starts loading; with neither, nothing is loaded.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_profile);
		ExitUtil.getInstance().addActivity(this);
		context = this;
		registerView();
		bindListener();
		initTitle();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			memberResult = (Member) bundle.getSerializable("member");
			if (memberResult != null) {
				initView();
			} else {
				if (bundle.getInt("memberId", -1) != -1) {
					memberId = bundle.getInt("memberId", -1);
					startThread();
				}
			}
		}
	}

	/* (non-Javadoc) 
	 * 带动画的返回
	 */ 
	@Override
	public void onBackPressed() {
		// Finishes first, then swaps in the fade animations for the transition away.
		finish();
		overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
	}

	/* (non-Javadoc) 
	 * 若从新入住的小区页面返回,重新显示入住小区和地址信息
	 */ 
	@Override
	protected void onRestart() {
		// Re-reads the housing held in CommonConstant.MEMBER_INFO after returning from the housing
		// screen. The address joins the non-empty province, city and borough names, each followed
		// by a space, so an empty borough gives "A B ".
		if (ActivityUtil.isLogin(context)) {
			Housing housing = CommonConstant.MEMBER_INFO.getHousing();
			if (housing != null) {
				housingTv.setText(housing.getName());
				StringBuffer stringBuffer = new StringBuffer();
				if (!StringUtil.isNull(housing.getProvinceName()))
					stringBuffer.append(housing.getProvinceName() + " ");
				if (!StringUtil.isNull(housing.getCityName()))
					stringBuffer.append(housing.getCityName() + " ");
				if (!StringUtil.isNull(housing.getBoroughName()))
					stringBuffer.append(housing.getBoroughName() + " ");
				addressTv.setText(stringBuffer);
			}
		}

		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// Drops this screen's entries from the image memory cache; each key is the class name, a
		// "-" and the image url as listed under this class in cacheImgUrlList.
		ExitUtil.getInstance().deleteActivity(this);
		List<String> urlList = CommonConstant.cacheImgUrlList
				.get(MemberDataActivity.class.getName());
		if (urlList != null && urlList.size() > 0) {
			for (int i = 0; i < urlList.size(); i++) {
				String url = MemberDataActivity.class.getName() + "-"
						+ urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		System.gc();
		super.onDestroy();
	}

	private void startThread() {
		if (ActivityUtil.isLogin(context)) {
			// The cache key is per logged-in member, for example memId 42 gives "memberdata42";
			// without login the shared key "memberdata" is used.
			cache_name = "memberdata" + CommonConstant.MEMBER_INFO.getMemId();
		} else {
			cache_name = "memberdata";
		}
		memberResult = (Member) CacheObjectUtil.getInstance(context)
				.readObject(cache_name);
		if (memberResult != null) {
			// A cached member is shown at once, and isCached keeps a later timeout from replacing
			// it with the error view; the network query then refreshes it in the background.
			isCached = true;
			initView();
			if (ActivityUtil.checkNetWork(context)) {
				Member member = new Member();
				member.setMemId(memberId);
				Thread thread = new Thread(new queryMemberDataThread(member));
				thread.start();
			} else {
				ToastUtil.showToast(context, getResources().getString(
						R.string.network_failure), Toast.LENGTH_SHORT);
			}
		} else {
			if (ActivityUtil.checkNetWork(context)) {
				// Without a cache the loading view covers the screen until the handler answers;
				// offline, the no-network view is shown and its refresh button runs this method
				// again.
				loadStateView.startLoad();
				Member member = new Member();
				member.setMemId(memberId);
				Thread thread = new Thread(new queryMemberDataThread(member));
				thread.start();
			} else {
				loadStateView.showNoIntent();
				loadStateView.setOnNoIntentRefresh(reload_click_listener);
			}
		}
	}

	private void startUpdateThread() {
		if (ActivityUtil.checkNetWork(context)) {
			// Every form field is sent on each save: edited values come from resultMember, the
			// rest from memberResult, including fields this screen never edits such as realName,
			// email and street. file is null when no new photo was cropped.
			if (isNeedUpdate()) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("memberId", String.valueOf(memberResult.getMemId()));
				map.put("societyMember.nickName",
						resultMember.getNickName() != null ? resultMember
								.getNickName() : memberResult.getNickName());
				map.put("societyMember.sex",
						resultMember.getSex() != null ? resultMember.getSex()
								: memberResult.getSex());
				map.put("societyMember.realName", memberResult.getRealName());
				map.put(
						"societyMember.signature",
						resultMember.getSignature() != null ? resultMember
								.getSignature() : memberResult.getSignature());
				map.put(
						"societyMember.birthday",
						resultMember.getBirthday() != null ? resultMember
								.getBirthday() : memberResult.getBirthday());
				map.put("societyMember.email", memberResult.getEmail());
				map.put("societyMember.phone",
						resultMember.getPhone() != null ? resultMember
								.getPhone() : memberResult.getPhone());
				map.put(
						"societyMember.province",
						resultMember.getProvince() != null ? resultMember
								.getProvince() : memberResult.getProvince());
				map.put("societyMember.city",
						resultMember.getCity() != null ? resultMember.getCity()
								: memberResult.getCity());
				map.put("societyMember.borough",
						resultMember.getBorough() != null ? resultMember
								.getBorough() : memberResult.getBorough());

				map.put("societyMember.street", memberResult.getStreet());

				Thread fileThread = new Thread(new updateMMDataThread(file, map));
				fileThread.start();
			} else {
				// Reached only when isNeedUpdate is false, so the message shown depends on
				// houdingName alone.
				if (isNeedUpdate() || houdingName == null) {
					ToastUtil.showToast(context, "您没有修改信息哦", Toast.LENGTH_SHORT);
				} else {
					ToastUtil.showToast(context, "保存成功", Toast.LENGTH_SHORT);
				}
			}
		} else {
			ToastUtil.showToast(context, context.getResources().getString(
					R.string.network_failure), Toast.LENGTH_SHORT);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With pending edits, the back key opens the discard dialog under request code 43 and the
		// event is consumed; its positive button is handled in onPositiveButtonClicked.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isNeedUpdate()) {
				setTheme(R.style.DefaultLightTheme);
				SimpleDialogFragment.SimpleDialogBuilder simpleDialogBuilder = (SimpleDialogFragment.SimpleDialogBuilder) SimpleDialogFragment
						.createBuilder(context, getSupportFragmentManager())
						.setTitle("提示:").setMessage("是否放弃修改")
						.setPositiveButtonText("确定")
						.setNegativeButtonText("取消").setRequestCode(43);
				((SimpleDialogFragment.SimpleDialogBuilder) simpleDialogBuilder.setTag("custom-tag")).show();
				return true;
			} else {
				// Without edits the activity finishes, and the key event then still passes on to
				// super.onKeyDown.
				onBackPressed();
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Must run after setContentView; every view field read later by the listeners and initView is
	 * assigned here.
	 */
	private void registerView() {
		sexTv = (TextView) findViewById(R.id.member_sex_tv2);
		birthdayTv = (TextView) findViewById(R.id.member_birthday_tv2);
		ageTv = (TextView) findViewById(R.id.member_age_tv2);
		starSignTv = (TextView) findViewById(R.id.member_star_sign_tv2);
		signatureTv = (TextView) findViewById(R.id.member_signature_tv2);
		emailTv = (TextView) findViewById(R.id.member_email_auto);
		memberHeader = (ImageView) findViewById(R.id.memberHeader);
		mobileTv = (TextView) findViewById(R.id.member_mobile_tv2);
		nickNameTv = (TextView) findViewById(R.id.member_nickname_tv);
		housingTv = (TextView) findViewById(R.id.member_housing_tag_tv);
		addressTv = (TextView) findViewById(R.id.member_address_tag_tv);
		addressRl = (RelativeLayout) findViewById(R.id.member_address_rl);
		photoRl = (RelativeLayout) findViewById(R.id.member_photo_rl);
		sexRl = (RelativeLayout) findViewById(R.id.member_sex_rl);
		signatureRl = (RelativeLayout) findViewById(R.id.member_signature_rl);
		birthdayRl = (RelativeLayout) findViewById(R.id.member_birthday_rl);
		mobileRl = (RelativeLayout) findViewById(R.id.member_mobile_rl);
		nickNameRl = (RelativeLayout) findViewById(R.id.member_nickname_rl);
		housingRl = (RelativeLayout) findViewById(R.id.member_housing_rl);

		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_right_ll = (LinearLayout) findViewById(R.id.title_right_ll);
		title_left_btn = (Button) findViewById(R.id.title_left);
		title_right_btn = (Button) findViewById(R.id.title_right);
		title_tv = (TextView) findViewById(R.id.title_tv);
		loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
	}

	/* 标题返回键监听 */
	private View.OnClickListener title_left_ll_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Same rule as the back key: the discard dialog under request code 43 appears only
			// when edits are pending.
			if (isNeedUpdate()) {
				setTheme(R.style.DefaultLightTheme);
				SimpleDialogFragment.SimpleDialogBuilder simpleDialogBuilder = (SimpleDialogFragment.SimpleDialogBuilder) SimpleDialogFragment
						.createBuilder(context, getSupportFragmentManager())
						.setTitle("提示:").setMessage("是否放弃修改")
						.setPositiveButtonText("确定")
						.setNegativeButtonText("取消").setRequestCode(43);
				((SimpleDialogFragment.SimpleDialogBuilder) simpleDialogBuilder.setTag("custom-tag")).show();
			} else {
				onBackPressed();
			}

		}
	};

	/* 标题保存键监听 */
	private View.OnClickListener title_right_ll_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Checks the network before startUpdateThread, which checks it again on its own.
			if (ActivityUtil.checkNetWork(context)) {
				startUpdateThread();
			} else {
				ToastUtil.showToast(context, "请连接网络", Toast.LENGTH_SHORT);
			}
		}
	};

	/**
	 * @描述：重新加载点击监听
	 */
	private View.OnClickListener reload_click_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startThread();
		}
	};

	/**
	 * Each profile row opens the editor for its field; the numbers 124, 125 and 126 are the
	 * request codes onEditText uses to tell nickname, signature and mobile apart, and 125 is also
	 * used for the signature length argument position.
	 */
	private View.OnClickListener list_item_click_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// The light theme is set before any dialog is built so the dialogs pick it up.
			setTheme(R.style.DefaultLightTheme);
			switch (v.getId()) {

			case R.id.member_signature_rl:
				EditTextDialogFragment.show(MemberDataActivity.this, "个性签名",
						signatureTv.getText().toString(), 125, "text_content");
				break;
			case R.id.member_photo_rl:
				// The custom album is asked for a single image with multiple choice off. The codes
				// passed as call_album_code and call_camera_code go to that screen;
				// onActivityResult matches TAKE_PICTURE against resultCode and CHOOSE_DIY_PICTURE
				// against requestCode with RESULT_OK.
				intent.setClass(context, SocietyCustomAlbumActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("call_image_num", 1);

				// 回调code参数
				bundle.putInt("call_album_code", CHOOSE_DIY_PICTURE);
				bundle.putInt("call_camera_code", TAKE_PICTURE);
				bundle.putBoolean("multiple_choice", false);
				// 保存图片名称
				bundle.putString("save_name", user_name);
				intent.putExtras(bundle);
				startActivityForResult(intent, CHOOSE_DIY_PICTURE);
				break;
			case R.id.member_nickname_rl:
				EditTextDialogFragment.show(MemberDataActivity.this, "昵称",
						nickNameTv.getText().toString(), 124, "text_title");
				break;
			case R.id.member_sex_rl:
				ListViewDialogFragment.show(MemberDataActivity.this, "请选择：",
						new String[] { "男", "女" });
				break;
			case R.id.member_birthday_rl:

				// The first call builds the picker in onCreateDialog; onPrepareDialog resyncs it
				// with the label each time it is shown.
				showDialog(DATE_PICKER);

				break;
			case R.id.member_mobile_rl:
				// A number already in the label is offered for editing; the placeholder text is
				// not all digits, so the editor opens empty instead.
				if (TextUtils.isDigitsOnly(mobileTv.getText().toString().trim())) {
					EditTextDialogFragment.show(MemberDataActivity.this, "手机",
							mobileTv.getText().toString(), 126, "mobile");
				} else {
					EditTextDialogFragment.show(MemberDataActivity.this, "手机",
							"", 126, "mobile");
				}

				break;
			case R.id.member_housing_rl:
				// No result is awaited here; onRestart refreshes housing and address when this
				// screen comes back.
				intent.setClass(context, SocietyCheckSelectHousingActivity.class);
				startActivity(intent);
				break;
			case R.id.member_address_rl:
				// The address row only tells the user that the address follows from the housing;
				// it does not open the city picker.
				SimpleDialogFragment.createBuilder(MemberDataActivity.this,
						getSupportFragmentManager())
						.setMessage("入住小区可确定您的居住地！").setTitle("提示")
						.setPositiveButtonText("确定").show();
				break;
			}
		}
	};

	/**
	 * Fills every label from memberResult; it runs after each load and must cope with any field
	 * being null or empty.
	 */
	private void initView() {

		// The photo file is the user name plus "_photo.png" under zan_society/imagecache in
		// external storage; getParent() + "/" + getName() rebuilds the storage directory's own
		// path.
		user_name = memberResult.getUserName() + "_photo.png";
		sdcardDir = Environment.getExternalStorageDirectory();
		bitmap_save_path = sdcardDir.getParent() + "/" + sdcardDir.getName()
				+ "/zan_society/imagecache/";
		filePath = new File(bitmap_save_path);
		imagePath = new File(filePath, user_name);
		// Only "boy" and "girl" are shown as text; any other value blanks the label, while a null
		// sex leaves the label as it was.
		if (memberResult.getSex() != null) {
			if (memberResult.getSex().equals("boy")) {
				sexTv.setText("男");
			} else if (memberResult.getSex().equals("girl")) {
				sexTv.setText("女");
			} else {
				sexTv.setText("");
			}
		}

		if (StringUtil.isNull(memberResult.getBirthday())) {
			birthdayTv.setText("未填写");
		} else {
			String birthday = memberResult.getBirthday().trim();
			// Only the date part is shown, for example "1990-05-07 00:00:00" displays as
			// "1990-05-07"; strings shorter than ten characters leave the label unchanged.
			if (birthday.length() >= 10) {
				birthdayTv.setText(birthday.substring(0, 10));
			}
		}
		if (!StringUtil.isNull(memberResult.getSignature())) {
			signatureTv.setText(memberResult.getSignature());
		} else {
			signatureTv.setText("");
		}
		if (!StringUtil.isNull(memberResult.getEmail())) {
			emailTv.setText(memberResult.getEmail());
		} else {
			emailTv.setText("暂无邮箱");
		}
		StringBuffer stringBuffer = new StringBuffer();
		if (!StringUtil.isNull(memberResult.getProvince()))
			stringBuffer.append(memberResult.getProvince() + " ");
		if (!StringUtil.isNull(memberResult.getCity()))
			stringBuffer.append(memberResult.getCity() + " ");
		if (!StringUtil.isNull(memberResult.getBorough()))
			stringBuffer.append(memberResult.getBorough() + " ");
		addressTv.setText(stringBuffer);
		if (!StringUtil.isNull(memberResult.getHoursing())) {
			housingTv.setText(memberResult.getHoursing());
		} else {
			housingTv.setText("暂未入住小区");
		}
		if (!StringUtil.isNull(memberResult.getPhone())) {
			mobileTv.setText(memberResult.getPhone());
		} else {
			mobileTv.setText("未填写");
		}

		// The first ten characters are split on "-", so "1990-05-07" gives 1990, 5 and 7 for the
		// age and the star sign; an age of 0 is shown as 1.
		if (!StringUtil.isNull(memberResult.getBirthday())) {
			String memberBirthday = memberResult.getBirthday().substring(0, 10);
			String[] birthday = memberBirthday.split("-");
			int birth_year = Integer.parseInt(birthday[0]);
			int birth_month = Integer.parseInt(birthday[1]);
			int birth_day = Integer.parseInt(birthday[2]);
			if (DateUtil.fileAge(birth_year, birth_month, birth_day) == 0) {
				ageTv.setText("1");
			} else {
				ageTv.setText(String.valueOf(DateUtil.fileAge(birth_year,
						birth_month, birth_day)));
			}
			starSignTv.setText(DateUtil.getSign(memberBirthday));
		}
		if (!StringUtil.isNull(memberResult.getNickName())) {
			nickNameTv.setText(memberResult.getNickName());
		} else {
			nickNameTv.setText(memberResult.getUserName());
		}

		// The header's tag is compared with url + ",true"; when they already match no placeholder
		// is set and no download task is queued. doTask then runs with this class name as its
		// sign.
		String sign = MemberDataActivity.class.getName();
		String url = ActivityUtil.changeImageUrl(context,
				MemberDataActivity.class, memberResult.getMemberPhoto());
		String tag = url + ",true";
		if (!tag.equals(String.valueOf(memberHeader.getTag()))) {
			memberHeader.setImageResource(R.drawable.member_photo);
			CommonConstant.downloadImage.addTask(url, memberHeader);
		}
		CommonConstant.downloadImage.doTask(sign);
	}

	private void bindListener() {
		title_left_ll.setOnClickListener(title_left_ll_listener);
		title_right_ll.setOnClickListener(title_right_ll_listener);
		sexRl.setOnClickListener(list_item_click_listener);
		signatureRl.setOnClickListener(list_item_click_listener);
		birthdayRl.setOnClickListener(list_item_click_listener);
		nickNameRl.setOnClickListener(list_item_click_listener);
		photoRl.setOnClickListener(list_item_click_listener);
		addressRl.setOnClickListener(list_item_click_listener);
		housingRl.setOnClickListener(list_item_click_listener);
		mobileRl.setOnClickListener(list_item_click_listener);
	}

	private void initTitle() {
		title_left_btn.setBackgroundResource(R.drawable.title_back);
		title_right_ll.setVisibility(View.VISIBLE);
		title_right_btn.setText("保存");
		title_tv.setText("我的资料");
	}

	/**
	 * True only when the member has a non-null update state other than "yes", the global member
	 * has a nickname and non-empty sex, signature and birthday, and
	 * ActivityUtil.isSettledHousing() holds.
	 */
	private boolean isCanGainIntegral() {
		return memberResult != null && CommonConstant.MEMBER_INFO != null
				&& memberResult.getUpdateInfoState() != null
				&& !memberResult.getUpdateInfoState().equals("yes")
				&& CommonConstant.MEMBER_INFO.getNickName() != null
				&& !StringUtil.isNull(CommonConstant.MEMBER_INFO.getSex())
				&& !StringUtil.isNull(CommonConstant.MEMBER_INFO.getSignature())
				&& !StringUtil.isNull(CommonConstant.MEMBER_INFO.getBirthday())
				&& ActivityUtil.isSettledHousing();
	}

	/**
	 * @描述：跳转至拍照页面
	 */
	private void getPictureByCamera() {
		// The directory is created first so the camera can write the photo to
		// bitmap_save_path/user_name.
		if (!filePath.exists()) {
			filePath.mkdirs();// 创建照片的存储目录
		}
		Intent camera = NoticeUtil
				.intoCameras(new File(bitmap_save_path, user_name));
		startActivityForResult(camera, TAKE_PICTURE);
	}

	/**
	 * @描述：跳转至选取相册页面
	 */
	private void getPictureByAlbum() {
		// The album's answer returns under CHOOSE_PICTURE and is resolved to a file path in
		// onActivityResult.
		Intent album = NoticeUtil.intoAlbum();
		startActivityForResult(album, CHOOSE_PICTURE);
	}

	@Override
	public void onEditText(String content, int requestCode) {
		if (requestCode == 124) {
			nickNameTv.setText(content);
			nickNameVale = content;
			resultMember.setNickName(content);
		}
		if (requestCode == 125) {
			signatureTv.setText(content);
			signVale = content;
			resultMember.setSignature(content);
		}
		if (requestCode == 126) {
			mobileTv.setText(content);
			phone = content;
			resultMember.setPhone(content);
		}
	}

	/**
	 * Camera and plain album results are matched on resultCode, custom album and crop results on
	 * requestCode with RESULT_OK. Every photo source ends in a crop whose output file is
	 * imagePath.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == TAKE_PICTURE) {// 拍照返回
			// The camera has already written to imagePath, so that file is both the crop source
			// and its output, at 76dp square.
			Intent camera = NoticeUtil.intoCropImageView(context,
					imagePath.getPath(), ActivityUtil.dip2px(context, 76),
					ActivityUtil.dip2px(context, 76), imagePath
							.getAbsolutePath());
			startActivityForResult(camera, CROP_PICTURE);
			overridePendingTransition(R.anim.zoom_out_enter,
					R.anim.zoom_out_exit);

		} else if (resultCode == CHOOSE_PICTURE) {// 相册
			if (data != null) {
				Uri uri = data.getData();
				// A URI with an authority is looked up in MediaStore's DATA column to get a file
				// path; one without an authority has its path used directly.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					// 查询选择图片
					Cursor cursor = getContentResolver().query(uri,
							new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					// 返回 没找到选择图片
					if (null == cursor) {
						// A null cursor means the picture could not be found, so the user is told
						// and no crop starts.
						Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					// 光标移动至开头 获取图片路径
					cursor.moveToFirst();
					String path = cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Images.Media.DATA));
					cursor.close();
					Intent album = NoticeUtil.intoCropImageView(context,
							imagePath.getPath(), ActivityUtil.dip2px(context,
									76), ActivityUtil.dip2px(context, 76), path);
					startActivityForResult(album, CROP_PICTURE);
					overridePendingTransition(R.anim.zoom_out_enter,
							R.anim.zoom_out_exit);
				} else {
					Intent album = NoticeUtil.intoCropImageView(context,
							imagePath.getPath(), ActivityUtil.dip2px(context,
									76), ActivityUtil.dip2px(context, 76), uri
									.getPath());
					startActivityForResult(album, CROP_PICTURE);
					overridePendingTransition(R.anim.zoom_out_enter,
							R.anim.zoom_out_exit);
				}
			}
		} else if (resultCode == Activity.RESULT_OK) {// -1
			if (requestCode == CHOOSE_DIY_PICTURE) {// 自定义相册返回
				if (data != null && data.getExtras() != null) {
					PageBean pageBean = (PageBean) data.getExtras()
							.getSerializable("imagePathList");
					if (pageBean != null && pageBean.getList() != null
							&& pageBean.getList().size() > 0) {
						List<ImageItem> pathList = pageBean.getList();
						// Only the first selected image is cropped, here at 155 by 155 given
						// directly rather than converted from dp.
						Intent album = NoticeUtil.intoCropImageView(context,
								imagePath.getPath(), 155, 155,
								pathList.get(0).imagePath);
						startActivityForResult(album, CROP_PICTURE);
						overridePendingTransition(R.anim.zoom_out_enter,
								R.anim.zoom_out_exit);
					} else {
						Log.e("center_theme", "custom album callback pageBean is null");
					}
				}

			} else if (requestCode == CROP_PICTURE) {// 裁剪图片返回
				if (data != null) {
					// The crop output is decoded and scaled to 155 by 155 for the header, and file
					// is set so the next save uploads it and isNeedUpdate reports a change.
					String path = imagePath.getPath();// 裁剪输出到imagePath
					memberHeader.setImageBitmap(ImageTools.zoomBitmap(
							BitmapFactory.decodeFile(path), 155, 155));
					file = new File(path);// 图片转化为File用于上传
				}

			}
		}
	}

	private boolean isNeedUpdate() {
		// Returns true when any change marker or the photo file is set; for example picking "男"
		// alone sets sex to "boy" and makes this true.
		if (nickNameVale != null || signVale != null || address != null
				|| sex != null || birthdayStr != null || provinceName != null
				|| cityName != null || boroughName != null || phone != null
				|| file != null) {
			return true;
		}
		return false;
	}

	private void reset() {
		// Clearing file as well stops an already uploaded photo from being sent again or counted
		// as a pending change.
		nickNameVale = null;
		signVale = null;
		address = null;
		sex = null;
		provinceName = null;
		cityName = null;
		boroughName = null;
		phone = null;
		birthdayStr = null;
		file = null;
	}

	protected Dialog onCreateDialog(int id) {
		// With managed dialogs this runs once per id. The start date comes from the birthday
		// label, for example "1990-05-07" gives month index 4 because Calendar months start at 0;
		// the placeholder text splits into one piece, so today is used instead.
		Dialog dialog = null;
		Calendar c = null;
		// d captures today when the dialog is built, and the listener compares each pick against
		// that date.
		final Calendar d = Calendar.getInstance();
		switch (id) {
		case DATE_PICKER:
			c = Calendar.getInstance();
			String timeStr = birthdayTv.getText().toString();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			String[] str = timeStr.split("-");
			if (str.length == 3) {
				year = Integer.parseInt(str[0]);
				month = Integer.parseInt(str[1]) - 1;
				day = Integer.parseInt(str[2]);
			}
			final int newYear = d.get(Calendar.YEAR);
			final int newMoth = d.get(Calendar.MONTH);
			final int newDay = d.get(Calendar.DAY_OF_MONTH);
			dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year,
								int month, int day) {
							// The picked date and today are built the same way, so after()
							// compares them consistently; a date after today is rejected with a
							// toast.
							Date date = new Date(year, month + 1, day);
							Date date1 = new Date(newYear, newMoth + 1, newDay);
							if (!date.after(date1)) {
								String moth = "";
								// month is 0-based and padded to two digits, so 4 becomes "05" and
								// 11 becomes "12"; day 7 becomes "07". The result, for example
								// "1990-05-07", is the format initView and onPrepareDialog parse.
								if (month < 9) {
									moth = "0" + Integer.toString(month + 1);
								} else {
									moth = Integer.toString(month + 1);
								}
								String days = "";
								if (day < 10) {
									days = "0" + Integer.toString(day);
								} else {
									days = Integer.toString(day);
								}
								// Setting birthdayStr marks the birthday as changed, and
								// resultMember carries it to the upload.
								birthdayStr = year + "-" + moth + "-" + days;
								birthdayTv.setText(birthdayStr);
								resultMember.setBirthday(birthdayStr);
								if (DateUtil.fileAge(year, month + 1, day) == 0) {
									ageTv.setText("1");
								} else {
									ageTv.setText(String.valueOf(DateUtil
											.fileAge(year, month + 1, day)));
								}
								starSignTv.setText(DateUtil
										.getSign(birthdayStr));
							} else {
								Toast.makeText(MemberDataActivity.this,
										"日期不对哦", Toast.LENGTH_SHORT).show();
							}

						}
					}, year, month, day);
			break;

		}
		return dialog;

	}

	@Deprecated
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_PICKER:
			Calendar c = Calendar.getInstance();
			String timeStr = birthdayTv.getText().toString();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			String[] str = timeStr.split("-");
			if (str.length == 3) {
				year = Integer.parseInt(str[0]);
				month = Integer.parseInt(str[1]) - 1;
				day = Integer.parseInt(str[2]);
			}
			((DatePickerDialog) dialog).updateDate(year, month, day);
			break;
		}
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Discard confirmed: the screen closes and the cropped photo is deleted from disk, using
		// the same path split as the failed-save branch.
		if (requestCode == 43) {
			onBackPressed();
			if (file != null) {
				ImageTools.deletePhotoAtPathAndName(
						file.getPath().substring(0,
								file.getPath().lastIndexOf("/")),
						file.getPath().substring(
								file.getPath().lastIndexOf("/") + 1,
								file.getPath().length()));
			}
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {

	}

	@Override
	public void onListItemSelected(String value, int number) {

		if (value.equals("相册")) {
			getPictureByAlbum();
		} else if (value.equals("相机")) {
			getPictureByCamera();
		}

		if (value.equals("男")) {
			sexTv.setText("男");
			sex = "boy";
			resultMember.setSex(sex);
		} else if (value.equals("女")) {
			sexTv.setText("女");
			sex = "girl";
			resultMember.setSex(sex);
		}

	}

	/**
	 * Runs the blocking query off the main thread and classifies the answer: a member with a user
	 * name is "success", a member without one is "error", and null is "time_out".
	 */
	private class queryMemberDataThread implements Runnable {
		private Member member;

		public queryMemberDataThread(Member member) {
			this.member = member;
		}

		@Override
		public void run() {
			// The service is created on first use and reused for later reloads.
			if (queryMemberService == null) {
				queryMemberService = new MemberQueryServiceImpl(context);
			}
			Member queried = queryMemberService.queryMemberData(member);
			Message message = new Message();
			message.obj = queried;
			Bundle bundle = new Bundle();
			if (queried != null && queried.getUserName() != null) {
				bundle.putString("result", "success");
			} else if (queried != null && queried.getUserName() == null) {
				bundle.putString("result", "error");
			} else {
				bundle.putString("result", "time_out");
			}
			message.setData(bundle);
			queryMemberDataHandle.sendMessage(message);

		}
	}

	private class updateMMDataThread implements Runnable {
		private File uploadFile;
		private Map<String, String> map;

		public updateMMDataThread(File uploadfile, Map<String, String> map) {
			uploadFile = uploadfile;
			this.map = map;
		}

		@Override
		public void run() {
			// The endpoint is read from the "updateMemberData" config property; the form fields go
			// in the map and the photo, when present, under the "memberPhoto" part name.
			String url = FileUtil
					.getConfigProperty(context, "updateMemberData");
			File[] fileArray = null;
			if (uploadFile != null) {
				fileArray = new File[] { uploadFile };
			}
			String result = HttpRequestUtil.uploadFile(url, "memberPhoto",
					fileArray, map);
			Message message = new Message();
			Bundle bundle = new Bundle();
			// The raw result string is passed on unchanged; a null result reaches the handler as a
			// missing value and counts as a failed save.
			bundle.putString("result", result);
			message.setData(bundle);
			updateMMDataHandle.sendMessage(message);

		}
	}

	private void showChooseCityDialog(HashMap<String, List> hashMap) {
		// Opens the city picker over the province, city and borough lists; its choice returns
		// through onChooseCitySelected.
		ChooseCityDialogFragment.show(MemberDataActivity.this, "请选择", hashMap);
	}

	/**
	 * @描述：初始化地址
	 */
	private void initAddress() {
		// Joins the three names with single spaces, for example "A B C", and shows the result as
		// the new address.
		address = provinceName + " " + cityName + " " + boroughName;
		addressTv.setText(address);
	}

	@Override
	public void onChooseCitySelected(final Province province, City city,
			Borough borough) {
		// resultMember stores an empty string for any null name, so the upload sends empty text
		// rather than falling back; the markers keep the raw names.
		provinceName = province.getProvinceName();
		resultMember.setProvince(provinceName != null ? provinceName : "");
		cityName = city.getCityName();
		resultMember.setCity(cityName != null ? cityName : "");
		boroughName = borough.getBorougName();
		resultMember.setBorough(boroughName != null ? boroughName : "");
		initAddress();

	}

	/**
	 * Loads the address lists into the shared hashMap and then signals queryPCBHandle; the map is
	 * assigned before the message is sent because the handler reads hashMap after receiving it.
	 */
	private class queryPCBThread implements Runnable {

		@Override
		public void run() {

			if (addressQueryService == null) {
				addressQueryService = new MemberAddressQueryServiceImpl(context);
			}
			hashMap = addressQueryService.queryPCB();
			Message message = new Message();
			Bundle bundle = new Bundle();
			if (hashMap != null) {
				bundle.putString("result", "success");
			} else {
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			queryPCBHandle.sendMessage(message);

		}
	}

}
