/*
 * Collects a recommended business (name, type, phone, address, map location and photos) and
 * submits it through SocietyBussinessQueryService on a background thread. Each worker thread (type
 * loading, image processing, submission) hands its result to a Handler created on the UI thread,
 * and that Handler updates the views. Business types are fetched at startup and shown in a
 * two-column popup: picking a parent fills the child column, and picking a child writes
 * "parent-child" into the type field and records both ids. Each picked photo is shown as a
 * thumbnail and compressed into a file kept in filesfiles, where a deleted photo leaves a null so
 * each thumbnail's 1-based tag still indexes its file. Leaving with any field filled first asks
 * for confirmation in a dialog with request code 42.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.SocietyType;
import cn.welsavik.pojo.SubmitBussiness;
import cn.welsavik.service.SocietyBussinessQueryService;
import cn.welsavik.service.impl.SocietyBussinessQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.ImageTools;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.util.dialog.DialogListener;
import cn.welsavik.util.dialog.ListViewDialogFragment;
import cn.welsavik.util.dialog.SimpleDialogFragment;
import cn.welsavik.zan_society.R;

import com.baidu.location.LocationClient;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * @功能: 发现商家界面
 */
public class MemberFindBussinessActivity extends BaseActivity implements
		DialogListener.ListViewDialogListener, DialogListener.ISimpleDialogListener {
	// 当前上下文
	private Context context;
	/**
	 * Spinner shown while types load or a submission runs; the handlers that receive the results
	 * stop it.
	 */
	private LoadStateView loadStateView;
	private PopupWindow mPopupWindow;
	private TextView titleText;
	private LinearLayout title_left_ll;
	private Button title_right;
	private EditText find_bs_et_name;
	private EditText find_bs_et_type;
	private EditText find_bs_et_phone;
	private EditText find_bs_et_addr;
	private RelativeLayout find_bs_location_map;
	private LinearLayout activity_bussiness_pup_li_top;
	private LinearLayout activity_bussiness_pup_ll;

	/**
	 * Directory under external storage that holds camera shots and compressed thumbnails; set once
	 * in onCreate and read by the camera and image-processing code.
	 */
	private String savePath;
	private TextView addImgTv;
	private HorizontalScrollView imageHScrollView;
	private LinearLayout scrollerll;
	/**
	 * Full path of the image being processed: set before the camera starts (request 1) or resolved
	 * from the gallery Uri (request 3), then read by the worker thread in onActivityResult.
	 */
	private String theLarge;
	private String theThumbnail;
	/**
	 * Last compressed thumbnail file. It is appended to filesfiles after each image is processed.
	 */
	private File imgFile;

	// 获取输入内容
	private String bsName = null, bsType = null, bsPhone = null, bsAddr = null;
	// 选择的商家类型
	private String bsTypeFirst = null;
	/**
	 * Ids of the chosen parent and child types. The popup listeners set them and the submit
	 * listener copies them into SubmitBussiness.
	 */
	private Integer bsTypeFirstId = null;
	private String bsTypeSecond = null;
	private Integer bsTypeSecondId = null;
	// 记录数据是否加载
	private boolean isLoadType = false;

	// 推荐商家图片集合
	private List<File> filesfiles = new ArrayList<File>();

	// Service接口
	private SocietyBussinessQueryService societyBussinessQueryService;
	/**
	 * Parent types returned by the service, each holding its children. It is replaced from a
	 * worker thread, and the popup and adapters read it on the UI thread; isClicked "1" marks the
	 * selected parent.
	 */
	private List<SocietyType> typeList;

	// 百度地图
	private Double lat, lng;
	private Map<String, String> locationInfoMap;
	private LocationClient locationClient;

	private ListView business_left_listview;
	private ListView business_right_listview;

	/**
	 * Receives the result of SocietyBusinessTypeRunnable. what is 1 only when a non-empty list
	 * arrived, so the popup opens only when types exist and the click that started the load asked
	 * for it.
	 */
	private Handler sendHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				// 加载成功，显示数据
				boolean isShowpop = msg.getData().getBoolean("isShowpop");
				if (isShowpop) {
					showPupWindow();
				}
				break;
			default:
				break;
			}
			// 记录加载状态
			isLoadType = true;
			// The spinner is stopped whether or not any types came back.
			loadStateView.stopLoad();
			isLoadType = false;
		}
	};
	/**
	 * Receives "success" or "error" from SubmitBussinessRunnable; a missing result is handled as a
	 * failure.
	 */
	private Handler sendSubmitBussiness = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loadStateView.stopLoad();

			String result = msg.getData().getString("result");
			if (!StringUtil.isNull(result)) {
				if ("success".equals(result)) {
					// 请求成功
					ToastUtil.showToast(context, "提交成功！感谢您的推荐！",
							Toast.LENGTH_SHORT);
					find_bs_et_name.setText("");
					find_bs_et_type.setText("");
					find_bs_et_phone.setText("");
					find_bs_et_addr.setText("");
					// Removes each thumbnail from the front until the strip is empty.
					while (scrollerll.getChildCount() > 0) {
						scrollerll.removeViewAt(0);
					}
					// 清空本地缓存的已添加图片
					filesfiles.clear();
				} else {
					ToastUtil.showToast(context, "提交失败！请您重新提交！",
							Toast.LENGTH_SHORT);
				}
			} else {
				ToastUtil.showToast(context, "提交失败！请您重新提交！",
						Toast.LENGTH_SHORT);
			}

		}

	};

	// 取消点击事件
	private OnClickListener title_left_ll_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Reads all four fields to decide whether anything would be lost by leaving.
			bsName = find_bs_et_name.getText().toString().trim();
			bsType = find_bs_et_type.getText().toString().trim();
			bsPhone = find_bs_et_phone.getText().toString().trim();
			bsAddr = find_bs_et_addr.getText().toString().trim();
			// With every field empty it leaves at once; otherwise the confirmation dialog decides,
			// and only its positive button (request code 42) leaves.
			if (StringUtil.isNull(bsName) && StringUtil.isNull(bsType)
					&& StringUtil.isNull(bsPhone) && StringUtil.isNull(bsAddr)) {
				onBackPressed();
			} else {
				setTheme(R.style.DefaultLightTheme);
				SimpleDialogFragment.SimpleDialogBuilder builder = (SimpleDialogFragment.SimpleDialogBuilder) SimpleDialogFragment.createBuilder(
						context, getSupportFragmentManager())
						.setTitle("提示").setMessage("尚未提交，确定放弃添加吗?")
						.setPositiveButtonText("确定")
						.setNegativeButtonText("取消")
						.setRequestCode(42);
				((SimpleDialogFragment.SimpleDialogBuilder) builder.setTag("custom-tag")).show();
			}
		}
	};
	// 提交点击事件
	private OnClickListener title_right_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Fields are checked in a fixed order: name, type, phone, phone format, address, then
			// at least one photo. The first check that fails shows its own toast and stops.
			bsName = find_bs_et_name.getText().toString().trim();
			bsType = find_bs_et_type.getText().toString().trim();
			bsPhone = find_bs_et_phone.getText().toString().trim();
			bsAddr = find_bs_et_addr.getText().toString().trim();

			if (!StringUtil.isNull(bsName)) {
				if (!StringUtil.isNull(bsType)) {
					if (!StringUtil.isNull(bsPhone)) {
						// The number is accepted if it passes either the mobile or the landline
						// check. If it passes neither, the field is cleared so it can be typed
						// again.
						if (StringUtil.isMobileNum(bsPhone)
								|| StringUtil.isPhoneNum(bsPhone)) {
							if (!StringUtil.isNull(bsAddr)) {
								// getImageUrl drops the null placeholders, so an empty array here
								// means every photo that was added has been deleted.
								if (getImageUrl() != null
										&& getImageUrl().length > 0) {
									// 上传推荐的商家信息
									SubmitBussiness submitBussiness = new SubmitBussiness();
									submitBussiness
											.setServingFatherTypeId(bsTypeFirstId);
									submitBussiness
											.setServingTypeId(bsTypeSecondId);
									submitBussiness.setLat(lat);
									submitBussiness.setLng(lng);
									submitBussiness.setTitle(bsName);
									submitBussiness.setAddress(bsAddr);
									// A number is stored as mobile when it matches the mobile
									// pattern and as phone otherwise, so only one of the two
									// fields is set.
									if (StringUtil.isMobileNum(bsPhone)) {
										submitBussiness.setMobile(bsPhone);
									} else {
										submitBussiness.setPhone(bsPhone);
									}
									// Nothing is sent without a network; the worker gets its own
									// copy of the file array from a fresh getImageUrl call.
									if (ActivityUtil.checkNetWork(context)) {
										if (null != loadStateView) {
											loadStateView.startLoad();
										}
										// 启动新线程请求后台
										Thread thread = new Thread(
												new SubmitBussinessRunnable(
														context, getImageUrl(),
														submitBussiness));
										thread.start();
									} else {
										ToastUtil.showToast(context,
												"您的网络异常，请先检查您的网络！",
												Toast.LENGTH_LONG);
									}

								} else {
									ToastUtil.showToast(context,
											"请添加您推荐的商家图片！",
											Toast.LENGTH_LONG);
								}

							} else {
								ToastUtil.showToast(context, "请输入您推荐的商家地址！",
										Toast.LENGTH_LONG);
							}
						} else {
							ToastUtil.showToast(context,
									"您输入的电话有误，请您重新输入！",
									Toast.LENGTH_LONG);
							find_bs_et_phone.setText("");
						}
					} else {
						ToastUtil.showToast(context, "请输入您推荐的商家联系电话！",
								Toast.LENGTH_LONG);
					}
				} else {
					ToastUtil.showToast(context, "请输入您推荐的商家类型！",
							Toast.LENGTH_LONG);
				}
			} else {
				ToastUtil.showToast(context, "请输入您推荐的商家名称！",
						Toast.LENGTH_LONG);
			}
		}
	};

	// 商家类型点击事件
	private OnClickListener find_bs_et_type_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (ActivityUtil.checkNetWork(MemberFindBussinessActivity.this)) {
				// Types are loaded on demand only while none are cached. Passing true makes
				// sendHandler open the popup once the load finishes.
				if (typeList == null || typeList.size() <= 0) {
					loadStateView.startLoad();
					isLoadType = true;
					Thread typeThread = new Thread(
							new SocietyBusinessTypeRunnable(true));
					typeThread.start();
				} else {
					showPupWindow();
				}
			} else {
				Toast.makeText(MemberFindBussinessActivity.this,
						"未连接网络，请连接", 3000).show();
			}
		}
	};

	// 选择商家的位置
	private OnClickListener find_bs_location_map_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// 添加地理位置点击事件
			Intent intent = new Intent();
			// The map screen gets locationInfoMap in a bundle. Its reply is handled in
			// onActivityResult by the branch that checks for result code 120.
			intent.setClass(context, MemberFindMapActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("locationInfoMap",
					(Serializable) locationInfoMap);
			intent.putExtra("bundle", bundle);
			startActivityForResult(intent, 120);
		}
	};
	// 添加图片点击事件
	private OnClickListener addImg_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The two labels must match the strings compared in onListItemSelected, which routes
			// the choice to the camera or the gallery.
			String[] string = { "相机", "相册" };
			setTheme(R.style.DefaultLightTheme);
			ListViewDialogFragment.show(MemberFindBussinessActivity.this,
					"请选择：", string);
		}
	};
	// 商家类型父类的item的监听事件
	private OnClickListener adapter_business_popup_rl_listener = new OnClickListener() {

		/**
		 * 更新view背景颜色
		 *
		 */
		@Override
		public void onClick(View v) {

			// The tag holds the adapter position set in ChooseFatherTypeAdapter.getView, not the
			// index of a visible row.
			int num = Integer.parseInt(String.valueOf(v.getTag()));
			bsTypeFirst = typeList.get(num).getName();
			bsTypeFirstId = typeList.get(num).getId();
			// Only one parent keeps isClicked "1". This lets getView repaint recycled rows
			// correctly and lets showPupWindow know a choice already exists.
			for (int i = 0; i < typeList.size(); i++) {
				typeList.get(i).setIsClicked("0");
			}
			typeList.get(num).setIsClicked("1");

			View view;
			RelativeLayout adapter_business_popup_rl;
			View adapter_business_popup_view;
			// First paints every visible row transparent, because getChildAt only reaches rows
			// currently on screen.
			int count = business_left_listview.getChildCount();
			for (int i = 0; i < count; i++) {
				view = business_left_listview.getChildAt(i);
				adapter_business_popup_rl = (RelativeLayout) view
						.findViewById(R.id.adapter_business_popup_rl);
				adapter_business_popup_rl
						.setBackgroundColor(getResources().getColor(
								R.color.public_lucency));
				adapter_business_popup_view = (View) view
						.findViewById(R.id.adapter_business_popup_view);
				adapter_business_popup_view
						.setBackgroundColor(getResources().getColor(
								R.color.public_lucency));
			}
			// Converts the adapter position to the index of a visible row: with position 7 and
			// first visible position 5, the row is child 2.
			view = business_left_listview.getChildAt(num
					- business_left_listview.getFirstVisiblePosition());
			// 先从listView中取出你要设置的View
			adapter_business_popup_rl = (RelativeLayout) view
					.findViewById(R.id.adapter_business_popup_rl);

			adapter_business_popup_rl.setBackgroundColor(getResources()
					.getColor(R.color.activity_society_map_popup_item_right_press));
			adapter_business_popup_view = (View) view
					.findViewById(R.id.adapter_business_popup_view);
			adapter_business_popup_view.setBackgroundColor(getResources()
					.getColor(
							R.color.activity_society_map_popup_item_selected_view));
			SocietyType sType = (SocietyType) business_left_listview
					.getAdapter().getItem(num);

			// The child list height is the number of parent types times 40 dip, so 5 parents give
			// 200 dip whatever the number of children.
			LayoutParams params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, ActivityUtil.dip2px(context,
							typeList.size() * 40));
			params.weight = 1;
			business_right_listview.setLayoutParams(params);

			ChooseChildTypeAdapter chooseChildTypeAdapter = new ChooseChildTypeAdapter(
					context, sType.getChildren());
			business_right_listview.setAdapter(chooseChildTypeAdapter);
		}
	};
	// 商家类型子类的item的监听事件
	private OnClickListener adapter_business_popup_rl1_listener = new OnClickListener() {

		/**
		 * 选中子类型并关闭弹框
		 */
		@Override
		public void onClick(View v) {

			// The tag is the SocietyType object itself, set in ChooseChildTypeAdapter.getView.
			SocietyType societyType = (SocietyType) v.getTag();

			bsTypeSecond = societyType.getName();
			bsTypeSecondId = societyType.getId();

			mPopupWindow.dismiss();
			// The field text is display only. The ids stored above are what is submitted, and the
			// non-empty text is what the type check reads.
			find_bs_et_type.setText(bsTypeFirst + "-" + bsTypeSecond);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_bussiness);
		// context must be set before any listener, handler or worker that uses it can run.
		context = this;
		// 通过addActivity函数将当前活动添加到活动管理器中
		ExitUtil.getInstance().addActivity(this);
		// 图片缓存储存路径
		savePath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/zan_society/imagecache/";
		// 从父布局开始，依次为节点元素
		registerView();
		// 绑定事件
		bindListener();
		// 初始化添加图片控件
		initAddImgTv();
		// 请求商家类型
		Thread typeThread = new Thread(new SocietyBusinessTypeRunnable(false));
		// The startup load passes false, so the types are only cached and the popup stays closed.
		typeThread.start();
	}

	/**
	 * 重写回退键返回键监听
	 */
	@Override
	public void onBackPressed() {
		// Shared exit path for the title bar, the back key and the positive dialog button; it
		// finishes with a fade.
		finish();
		overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// The popup is dismissed before the window goes away, and its reference is dropped.
		if (mPopupWindow != null) {
			if (mPopupWindow.isShowing())
				mPopupWindow.dismiss();
			mPopupWindow = null;
		}
		// 结束当前活动，删除当前活动在活动管理器中的实例
		ExitUtil.getInstance().deleteActivity(this);
		// Evicts this screen's entries from the shared image memory cache. Each key is the class
		// name, a hyphen, then the cached URL.
		List<String> urlList = CommonConstant.cacheImgUrlList
				.get(MemberFindBussinessActivity.class.getName());
		String url;
		if (urlList != null && urlList.size() > 0) {
			for (int i = 0; i < urlList.size(); i++) {
				url = MemberFindBussinessActivity.class.getName() + "-"
						+ urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the title bar cancel listener for the hardware back key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 处理物理返回键
			bsName = find_bs_et_name.getText().toString().trim();
			bsType = find_bs_et_type.getText().toString().trim();
			bsPhone = find_bs_et_phone.getText().toString().trim();
			bsAddr = find_bs_et_addr.getText().toString().trim();
			if (StringUtil.isNull(bsName) && StringUtil.isNull(bsType)
					&& StringUtil.isNull(bsPhone) && StringUtil.isNull(bsAddr)) {
				this.finish();
				overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
			} else {
				setTheme(R.style.DefaultLightTheme);
				SimpleDialogFragment.SimpleDialogBuilder builder = (SimpleDialogFragment.SimpleDialogBuilder) SimpleDialogFragment.createBuilder(
						context, getSupportFragmentManager())
						.setTitle("提示").setMessage("尚未提交，确定放弃添加吗?")
						.setPositiveButtonText("确定")
						.setNegativeButtonText("取消")
						.setRequestCode(42);
				((SimpleDialogFragment.SimpleDialogBuilder) builder.setTag("custom-tag")).show();
			}
			// Returning true consumes the back key, so the system never finishes the activity by
			// itself.
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	// 从父布局开始，依次为节点元素
	private void registerView() {
		loadStateView = (LoadStateView) findViewById(R.id.loadStateView);

		titleText = (TextView) findViewById(R.id.title_tv);
		titleText.setText("发现商家");
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_right = (Button) findViewById(R.id.title_right);
		title_right.setText("完成");
		find_bs_et_name = (EditText) findViewById(R.id.find_bs_et_name);
		find_bs_et_type = (EditText) findViewById(R.id.find_bs_et_type);
		find_bs_et_phone = (EditText) findViewById(R.id.find_bs_et_phone);
		find_bs_et_addr = (EditText) findViewById(R.id.find_bs_et_addr);
		find_bs_location_map = (RelativeLayout) findViewById(R.id.find_bs_location_map);

		addImgTv = (TextView) findViewById(R.id.find_bs_imgchoose_tv);
		imageHScrollView = (HorizontalScrollView) findViewById(R.id.find_bs_scroll);
		scrollerll = (LinearLayout) findViewById(R.id.find_bs_scroll_ll);

	}

	/**
	 * @方法：bindListener() 绑定事件
	 */
	private void bindListener() {
		title_left_ll.setOnClickListener(title_left_ll_listener);
		title_right.setOnClickListener(title_right_listener);
		find_bs_et_type.setOnClickListener(find_bs_et_type_listener);
		find_bs_location_map.setOnClickListener(find_bs_location_map_listener);
		// 使用如下方法后，用户只能选择不能自己输入了
		find_bs_et_type.setKeyListener(null);

		addImgTv.setOnClickListener(addImg_listener);
	}

	/**
	 * @function 初始化添加图片控件
	 */
	private void initAddImgTv() {
		// 为文字加入图标
		int[] mIcons = { R.drawable.activity_public_card_img_add, };

		// The add icon is drawn above the text at half its intrinsic width and height.
		Drawable[] icon = new Drawable[1];
		for (int i = 0; i < mIcons.length; i++) {
			icon[i] = getResources().getDrawable(mIcons[i]);
			icon[i].setBounds(0, 0, icon[i].getIntrinsicWidth() / 2,
					icon[i].getIntrinsicHeight() / 2);
		}
		addImgTv.setCompoundDrawables(null, icon[0], null, null);

	}

	/**
	 * @方法：商家类型弹框
	 */
	private void showPupWindow() {
		// The popup and both list views are built once and reused. Later calls only refresh the
		// adapters.
		if (mPopupWindow == null) {
			// 加载弹框布局
			View mPopupView = getLayoutInflater().inflate(
					R.layout.activity_bussiness_popupwindow, null);
			// 初始化控件
			business_left_listview = (ListView) mPopupView
					.findViewById(R.id.business_left_listview);
			business_right_listview = (ListView) mPopupView
					.findViewById(R.id.business_right_listview);
			activity_bussiness_pup_li_top = (LinearLayout) mPopupView
					.findViewById(R.id.activity_bussiness_pup_li_top);
			// Hides the popup's top bar and gives the list area 15 dip side margins.
			activity_bussiness_pup_li_top.setVisibility(LinearLayout.GONE);
			activity_bussiness_pup_ll = (LinearLayout) mPopupView
					.findViewById(R.id.activity_bussiness_pup_ll);
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params1.leftMargin = ActivityUtil.dip2px(context, 15);
			params1.rightMargin = ActivityUtil.dip2px(context, 15);

			activity_bussiness_pup_ll.setLayoutParams(params1);
			// 创建PopupWindow
			mPopupWindow = new PopupWindow(mPopupView,
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, false);
			// 设置背景，点击外部可关闭
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			// A background drawable is set together with outside touch, which lets a tap outside
			// the popup dismiss it.
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
				}
			});
		}
		// If no parent is marked clicked, the first parent is selected and its children are shown.
		// Otherwise the earlier selection and the child list already in the reused popup stay as
		// they are.
		if (typeList != null && typeList.size() > 0) {
			boolean isFirst = true;

			for (int i = 0; i < typeList.size(); i++) {
				if (typeList.get(i).getIsClicked() != null
						&& "1".equals(typeList.get(i).getIsClicked())) {
					isFirst = false;
					break;
				}
			}
			// A new adapter is set on each showing, so the highlight always reflects the current
			// isClicked flags.
			ChooseFatherTypeAdapter chooseFatherTypeAdapter = new ChooseFatherTypeAdapter(
					context, typeList);
			business_left_listview.setAdapter(chooseFatherTypeAdapter);

			if (isFirst) {
				typeList.get(0).setIsClicked("1");
				bsTypeFirst = typeList.get(0).getName();
				bsTypeFirstId = typeList.get(0).getId();

				LayoutParams params = new LayoutParams(
						LayoutParams.WRAP_CONTENT,
						ActivityUtil.dip2px(context, typeList.size() * 40));
				params.weight = 1;
				business_right_listview.setLayoutParams(params);

				ChooseChildTypeAdapter chooseChildTypeAdapter = new ChooseChildTypeAdapter(
						context, typeList.get(0).getChildren());
				business_right_listview.setAdapter(chooseChildTypeAdapter);
			}
		}
		// 显示界面并指定位置
		mPopupWindow.showAsDropDown(find_bs_et_type, 0, 0);
	}

	/**
	 * 商家类型（父）
	 *
	 */
	class ChooseFatherTypeAdapter extends BaseAdapter {
		private Context context;
		private List<SocietyType> typeList;
		private LayoutInflater inflater;

		/**
		 * Keeps a reference to the activity's type list, so selection flags set by the listeners
		 * show up in getView.
		 */
		public ChooseFatherTypeAdapter(Context context,
				List<SocietyType> typeList) {
			this.context = context;
			this.typeList = typeList;
			inflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {

			return typeList.size();
		}

		@Override
		public Object getItem(int position) {
			return typeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.adapter_business_popup_item, null);
				viewHolder = new ViewHolder();
				viewHolder.itemName = (TextView) convertView
						.findViewById(R.id.adapter_business_popup_tv);
				viewHolder.view = (View) convertView
						.findViewById(R.id.adapter_business_popup_view);
				viewHolder.adapter_business_popup_rl = (RelativeLayout) convertView
						.findViewById(R.id.adapter_business_popup_rl);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.itemName.setText(typeList.get(position).getName());

			// Every row is repainted on each bind, because recycled rows would otherwise keep an
			// old highlight.
			if ("1".equals(typeList.get(position).getIsClicked())) {
				viewHolder.adapter_business_popup_rl
						.setBackgroundColor(getResources()
								.getColor(
										R.color.activity_society_map_popup_item_right_press));
				viewHolder.view.setBackgroundColor(getResources().getColor(
						R.color.activity_society_map_popup_item_selected_view));
			} else {
				viewHolder.adapter_business_popup_rl
						.setBackgroundColor(getResources().getColor(
								R.color.public_lucency));
				viewHolder.view.setBackgroundColor(getResources().getColor(
						R.color.public_lucency));
			}
			// The position is stored for adapter_business_popup_rl_listener. A recycled row gets
			// the tag of its new position.
			viewHolder.adapter_business_popup_rl.setTag(position);
			viewHolder.adapter_business_popup_rl
					.setOnClickListener(adapter_business_popup_rl_listener);

			return convertView;
		}

		class ViewHolder {
			private RelativeLayout adapter_business_popup_rl;
			private TextView itemName;
			private View view;
		}
	}

	/**
	 * 商家类型（子）
	 *
	 */
	class ChooseChildTypeAdapter extends BaseAdapter {
		private Context context;
		private List<SocietyType> typeList;
		private LayoutInflater inflater;

		/**
		 * Adapter for the children of the selected parent; each row carries its SocietyType so a
		 * click needs no lookup.
		 */
		public ChooseChildTypeAdapter(Context context,
				List<SocietyType> typeList) {
			this.context = context;
			this.typeList = typeList;
			inflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {

			return typeList.size();
		}

		@Override
		public Object getItem(int position) {
			return typeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.adapter_business_popup_item, null);
				viewHolder = new ViewHolder();
				viewHolder.itemName = (TextView) convertView
						.findViewById(R.id.adapter_business_popup_tv);
				

				viewHolder.view = (View) convertView
						.findViewById(R.id.adapter_business_popup_view);

				viewHolder.adapter_business_popup_rl1 = (RelativeLayout) convertView
						.findViewById(R.id.adapter_business_popup_rl);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.itemName.setText(typeList.get(position).getName());
			// Child rows always draw the marker color; a child has no selected state.
			viewHolder.view.setBackgroundColor(getResources().getColor(
					R.color.activity_society_map_popup_item_selected_view));

			viewHolder.adapter_business_popup_rl1.setTag(typeList.get(position));

			viewHolder.adapter_business_popup_rl1
					.setOnClickListener(adapter_business_popup_rl1_listener);
			return convertView;
		}

		class ViewHolder {
			private RelativeLayout adapter_business_popup_rl1;
			private TextView itemName;
			private View view;
		}
	}
	
	/**
	 * 获取商家类型
	 * 
	 * 
	 */
	private class SocietyBusinessTypeRunnable implements Runnable {
		/**
		 * true when the load came from a tap on the type field and the popup should open once
		 * types arrive.
		 */
		boolean isShowpop;

		public SocietyBusinessTypeRunnable(boolean isShowpop) {
			this.isShowpop = isShowpop;
		}

		public void run() {
			// The service is created lazily and kept in the activity field for later loads.
			if (societyBussinessQueryService == null) {
				societyBussinessQueryService = new SocietyBussinessQueryServiceImpl();
			}

			// Runs on the worker thread and replaces the shared list; the UI learns of it only
			// through sendHandler.
			typeList = societyBussinessQueryService
					.queryBussinessTypeList(context);

			// 将给主线程发回请求消息加载数据
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putBoolean("isShowpop", isShowpop);
			// An empty or null result is sent as what 0, so the popup stays closed and only the
			// spinner stops.
			if (typeList != null && typeList.size() > 0) {
				message.what = 1;
			} else {
				message.what = 0;
			}
			message.setData(bundle);
			sendHandler.sendMessage(message);
		}
	}

	/**
	 * @功能: 获取已添加的图片文件（去除已删除的空项）
	 */
	private File[] getImageUrl() {
		Collection<File> nuCon = new Vector<File>();
		// removeAll with a collection holding one null removes every null placeholder left by
		// deleted thumbnails. It works on a copy, so filesfiles keeps its placeholders and the
		// 1-based thumbnail indexes stay aligned with it.
		nuCon.add(null);
		List<File> files = new ArrayList<File>(filesfiles);
		files.removeAll(nuCon);
		// The array size equals the number of real files, so the result can be empty but never
		// holds nulls.
		int length = files.size();
		File[] fileArray = files.toArray(new File[length]);
		return fileArray;
	}

	@Override
	public void onListItemSelected(String value, int number) {
		// The value is the label chosen in the dialog shown by addImg_listener.
		if (value.equals("相册")) {
			getImagePhone();
		} else if (value.equals("相机")) {
			getImageCamera();
		}
	}

	/**
	 * @function 从相册中获取图片
	 */
	private void getImagePhone() {
		// Request code 3 marks a gallery pick in onActivityResult.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(Intent.createChooser(intent, "选择图片"), 3);
	}

	/**
	 * @function 从相机获取图片
	 */
	private void getImageCamera() {
		Intent intentFromCapture;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The cache directory is created only when external storage is mounted.
			File savedir = new File(savePath);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		}
		// With an empty savePath there is nowhere to put the photo, so the camera never starts.
		if (StringUtil.isNull(savePath)) {
			Toast.makeText(context, "无法保存照片，请检查SD卡是否挂载",
					Toast.LENGTH_SHORT).show();
		} else {
			// 点击相机图标后，启动相机程序,指定了拍照存储的路径
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date());
			// The name starts with "thumb_" and then the time to the second. onActivityResult
			// checks that prefix to decide whether the shot can be compressed in place.
			String fileName = "thumb_" + timeStamp + ".jpg";
			Uri uri = Uri.fromFile(new File(savePath, fileName));
			// Saved before the camera starts, because the camera result returns no path for the
			// file it wrote.
			theLarge = savePath + fileName;

			intentFromCapture = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			// Request code 1 marks a camera shot in onActivityResult.
			startActivityForResult(intentFromCapture, 1);
		}
	}

	/**
	 * @function 将选中图片加入滚动视图中
	 */
	private View insertImage(Bitmap bitmap, int i) {
		// Builds one 90x110 dip tile: the photo is 80x100 dip at the bottom left, and a 12 dip
		// delete button sits at the top right with 10 dip margins.
		RelativeLayout relativeLayout = new RelativeLayout(
				getApplicationContext());
		LayoutParams paramsLayout = new LayoutParams(
				ActivityUtil.dip2px(context, 90),
				ActivityUtil.dip2px(context, 110));
		relativeLayout.setLayoutParams(paramsLayout);

		// 处理点击删除按钮事件
		ImageView delImageView = new ImageView(getApplicationContext());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ActivityUtil.dip2px(context, 12),
				ActivityUtil.dip2px(context, 12));
		// -1 is RelativeLayout.TRUE, which turns the alignment rule on.
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		layoutParams.topMargin = ActivityUtil.dip2px(context, 10);
		layoutParams.rightMargin = ActivityUtil.dip2px(context, 10);

		delImageView.setLayoutParams(layoutParams);
		delImageView.setBackgroundResource(R.drawable.image_delete);

		ImageView imageView = new ImageView(getApplicationContext());
		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
				ActivityUtil.dip2px(context, 80),
				ActivityUtil.dip2px(context, 100));
		layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);

		imageView.setLayoutParams(layoutParams1);
		imageView.setImageBitmap(bitmap);

		relativeLayout.addView(imageView);
		relativeLayout.addView(delImageView);
		// The tile id is the index times 1000 and the delete button's tag is the index. With index
		// 3, the button finds tile 3000.
		relativeLayout.setId(i * 1000);
		delImageView.setTag(i);
		delImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletes the tile by id, then replaces filesfiles entry index-1 with null. Other
				// positions do not shift, so every other tile's tag still matches its file.
				scrollerll.removeView(scrollerll
						.findViewById(((Integer) v.getTag()) * 1000));
				// 清除加入图片集合容器信息
				filesfiles.remove(((Integer) v.getTag()) - 1);
				// Re-inserting null at the same slot keeps the list length unchanged.
				filesfiles.add(((Integer) v.getTag()) - 1, null);
			}
		});
		return relativeLayout;
	}

	private void scrollToEnd() {
		// 稍微延迟一段时间后再调用ScrollView的滚动方法
		Handler handler = new Handler();
		// Runs after the layout pass already queued on the main looper. The 10 ms sleep runs on
		// the UI thread before the widths are read.
		handler.post(new Runnable() {

			@Override
			public void run() {
				int delx = 0;
				try {
					Thread.sleep(10);
					delx = scrollerll.getMeasuredWidth()
							- imageHScrollView.getWidth();
					// The offset is content width minus viewport width, never below zero. Content
					// 600 px wide in a 400 px view scrolls to 200; content 300 px wide stays at 0.
					delx = (delx < 0 ? 0 : delx);
					imageHScrollView.scrollTo(delx, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 动态填充ImageView内容
	 */
	private void fillImageView(Message msg) {
		// Called after the worker appended the file, so filesfiles.size() is the new photo's
		// 1-based index. The tile goes in at the front, putting the newest photo first.
		scrollerll.addView(insertImage((Bitmap) msg.obj, filesfiles.size()), 0);
		scrollToEnd();
	}

	/**
	 * 处理选择位置、拍照和相册返回的结果
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// The branch is chosen by result code: 120 carries the address bundle from the map screen.
		// A null Intent clears the address but leaves lat and lng unchanged.
		if (resultCode == 120) {
			if (data != null) {
				String addr = data.getBundleExtra("addr_bundle").getString(
						"addr");
				lat = data.getBundleExtra("addr_bundle").getDouble("lat");
				lng = data.getBundleExtra("addr_bundle").getDouble("lng");
				find_bs_et_addr.setText(addr);
			} else {
				find_bs_et_addr.setText("");
			}
		} else if (resultCode == RESULT_OK) {
			// Created here on the UI thread, so fillImageView runs on the main thread even though
			// the message comes from the worker below.
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						if (msg.obj != null) {
							fillImageView(msg);
						}
						break;
					}
				}
			};
			new Thread() {
				@Override
				public void run() {
					Bitmap bitmap = null;
					// Request 3 is a gallery pick, and returns early when no Intent came back.
					// Request 1 is a camera shot, read from theLarge.
					if (requestCode == 3) {
						if (data == null) {
							return;
						}
						// A path from a non-standard Uri is tried first. If that gives nothing,
						// ImageTools.getPath resolves it as a standard content Uri.
						Uri thisUri = data.getData();
						String thePath = ImageTools
								.getAbsolutePathFromNoStandardUri(thisUri);
						// 如果是标准Uri
						if (StringUtil.isNull(thePath)) {
							theLarge = ImageTools.getPath(
									MemberFindBussinessActivity.this, thisUri);
						} else {
							theLarge = thePath;
						}
						// 判断图片格式
						if (!ImageTools.JudgeImageForm(theLarge)) {
							// The toast is shown on the UI thread, and this worker thread ends.
							handler.post(new Runnable() {
								@Override
								public void run() {
									ToastUtil.makeText(
											MemberFindBussinessActivity.this.context,
											"请选择图片文件");
								}
							});
							return;
						}
						// 判断版本
						if (Build.VERSION.SDK_INT >= 7) {
							// On API 7 and up, the system micro thumbnail is tried first. If none
							// is found, the image is decoded directly at 150x150.
							String imgName = ImageTools.getFileName(theLarge);
							bitmap = ImageTools.loadImgThumbnail(
									MemberFindBussinessActivity.this, imgName,
									MediaStore.Images.Thumbnails.MICRO_KIND);
						}

						// Runs only when theLarge is non-empty, so a missing path leaves bitmap
						// null and nothing is added.
						if (bitmap == null
								&& !StringUtil.isNull(theLarge)) {
							bitmap = ImageTools.loadImgThumbnail(theLarge, 150,
									150);
						}
					} else if (requestCode == 1 && !StringUtil.isNull(theLarge)) {
						// 将拍照保存在本地的图片取出并缩小
						bitmap = ImageTools.getSmallBitmap(theLarge, 480, 800);
					}

					// Without a bitmap the whole step is skipped: no file is recorded and no tile
					// is shown.
					if (bitmap != null) {
						bitmap = ImageTools.zoomBitmap(bitmap,
								ActivityUtil.dip2px(context, 80),
								ActivityUtil.dip2px(context, 100));
						// 判断储存图片路径文件夹是否存在，若不存在就重新创建
						File savedir = new File(savePath);
						// Recreated here because the directory may have been removed since the
						// camera was opened.
						if (!savedir.exists()) {
							savedir.mkdirs();
						}
						// 取出文件名称
						String largeFileName = ImageTools.getFileName(theLarge);
						// 取出文件存储路径
						String largeFilePath = savePath + largeFileName;
						// 判断图片是否为缩略图
						if (largeFileName.startsWith("thumb_")
								&& new File(largeFilePath).exists()) {
							// 如果前辍包含thumb_，则直接作为缩略图路径
							theThumbnail = largeFilePath;

							try {
								// 压缩图片
								ImageTools.createImageThumbnail(
										MemberFindBussinessActivity.this,
										theLarge, theThumbnail, 480, 800, 80);
								// A camera shot already lives in savePath under a "thumb_" name,
								// so it is compressed into its own file and no copy is made.
								imgFile = new File(theThumbnail);
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else {
							// 如果前辍不包含thumb_,则生成缩略图路径
							String thumbFileName = "thumb_" + largeFileName;
							// Any other image gets "thumb_" plus its own name in savePath. Both
							// branches below rewrite that file with the same 480, 800, 80
							// arguments.
							theThumbnail = savePath + thumbFileName;
							// 判断缩略图文件是否不存在，如果不存在，则新建一个缩略图文件
							if (!new File(theThumbnail).exists()) {
								// Creates the thumbnail file from the full-size image.
								try {
									ImageTools
											.createImageThumbnail(
													MemberFindBussinessActivity.this,
													theLarge, theThumbnail,
													480, 800, 80);
									imgFile = new File(theThumbnail);
								} catch (IOException e) {
									e.printStackTrace();
								}
							} else {
								try {
									// 压缩图片
									ImageTools
											.createImageThumbnail(
													MemberFindBussinessActivity.this,
													theLarge, theThumbnail,
													480, 800, 80);
									imgFile = new File(theThumbnail);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						// 将图片加入文件集合对象中
						if (imgFile != null) {
							// A null is appended when no file exists, so the list index still
							// matches the tile added next.
							filesfiles.add(imgFile);
						} else {
							filesfiles.add(null);
						}
						// 将处理好的图片动态加入图片滚动视图中
						Message msg = new Message();
						// what 1 is the only case the UI handler acts on; msg.obj carries the
						// display bitmap.
						msg.what = 1;
						msg.obj = bitmap;
						handler.sendMessage(msg);
					}
				}
			}.start();
		}
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// 42 is the code given to the discard confirmation dialog, so only that dialog's positive
		// button leaves.
		if (requestCode == 42) {
			onBackPressed();
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
	}
	
	/**
	 * 执行推荐信息提交
	 */
	private class SubmitBussinessRunnable implements Runnable {
		/**
		 * Holds the activity context, the file array taken at click time and the assembled
		 * request, so later edits to the form do not change this submission.
		 */
		private Context context;
		private File[] files;
		private SubmitBussiness submitBussiness;

		public SubmitBussinessRunnable(Context context, File[] files,
				SubmitBussiness submitBussiness) {
			this.context = context;
			this.files = files;
			// 提交的对象
			this.submitBussiness = submitBussiness;
		}

		public void run() {
			// A fresh service instance is used for each submission and is not shared with the type
			// loader.
			SocietyBussinessQueryService societyBussinessQueryService = new SocietyBussinessQueryServiceImpl();
			// 调用service的方法，返回结果，提交商家信息
			boolean result = societyBussinessQueryService.submitBussiness(
					context, files, submitBussiness);
			Message message = new Message();
			Bundle bundle = new Bundle();
			// The boolean result is turned into the "success" or "error" string that
			// sendSubmitBussiness compares.
			if (result) {
				// 提交成功
				bundle.putString("result", "success");
			} else {
				// 提交失败
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			sendSubmitBussiness.sendMessage(message);
		}
	}
}
