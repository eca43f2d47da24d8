/*
 * Lets the user pick photos from the device's image folders, or take a new photo, and hands the
 * result back to the screen that started it. onCreate reads the launch extras, shows a progress
 * dialog and starts RequestPicture. Its background step builds the folder list with a leading
 * "所有图片" folder, and its UI-thread step fills the folder ListView and the photo GridView. itemList
 * points at the list of the folder on show, and imageList gathers the picked ImageItem objects,
 * whose isSelected flags drive the check marks. Picks go back under "imagePathList", either from
 * here or forwarded by the preview screen.
 */
package cn.welsavik.control.activity.societyContent;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.control.view.RecycleImageView;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.ImageTools;
import cn.welsavik.util.NoticeUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.util.localPic.AlbumHelper;
import cn.welsavik.util.localPic.BitmapCache;
import cn.welsavik.util.localPic.BitmapCache.ImageCallback;
import cn.welsavik.util.localPic.ImageBucket;
import cn.welsavik.util.localPic.ImageItem;
import cn.welsavik.zan_society.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 系统相册 */
public class SocietyCustomAlbumActivity extends BaseActivity
{
	/**
	 * Set to the newest instance in onCreate; this class never resets it.
	 */
	public static SocietyCustomAlbumActivity album_instance = null; // 该Activity实例化对象
	/**
	 * Created on the first grid tap. It holds the same ImageItem objects the folders hold, so
	 * removing an entry here leaves the folders untouched.
	 */
	private List<ImageItem> imageList = null; // 存储用户选择的图片信息值
	private TextView title_tv; // 页面标题
	private LinearLayout title_left_ll; // 页面返回
	private LinearLayout title_right_ll; // 页面标题右侧布局
	private Button title_right; // 页面右键完成
	private GridView custom_album_gv; // 预览所有系统图片并显示
	private LinearLayout select_folder_name_ll; // 所有图片文件夹布局
	private TextView select_folder_name; // 所有图片文件夹展示
	private ImageView select_folder_sanjiao; // 展示图片文件夹展开、收缩三角标
	private ListView custom_album_folder_lv; // 所有文件夹列表展示
	private RelativeLayout select_picture_preview_rl; // 选中图片预览展示布局
	private TextView select_picture_preview_tv; // 选中图片预览展示
	private SlidingDrawer custom_album_sd; // 抽屉式的布局

	private Context album_context = null; // 该Activity的上下文Context
	private List<ImageBucket> dataList = null; // 所有图片文件夹数据
	private List<ImageItem> itemList = null; // 单个文件夹下所有图片数据
	private AlbumHelper helper;
	private File sdcardDir = null; // SD卡目录
	/**
	 * Built in initializePage from the external storage directory's parent and name plus
	 * "/zan_society/imagecache/". A folder named "imagecache" is dropped from the list in
	 * requestSDAllPicture, so shots kept here do not show as a folder.
	 */
	private String camerasPath; // 相机拍摄之后存放照片的路径
	private Bitmap bimap; // 默认加载的图片
	private ImageBucketAdapter bucketAdapter; // 所有图片文件夹适配器
	private PictureShowAdapter showAdapter; // 系统所有图片展示适配器
	private BitmapCache cacheShow; // 图片缓存
	private BitmapCache cacheBucket; // 图片缓存
	private int callAlbumBackCode = -1; // 启动该页面回调默认标识
	/**
	 * Serves both as the request code for the camera Intent and as the result code sent back after
	 * a shot. Bundle.getInt gives 0 when "call_camera_code" is absent, which leaves the camera
	 * cell off.
	 */
	private int callCameraBackCode = -1; // 是否开启拍照功能，如果值大于0，则开启拍照功能，否则不开启拍照功能
	/**
	 * In single-choice mode initializePage forces this and callAllImageNum to 1. In
	 * multiple-choice mode a missing "call_image_num" reads as 0, so the size check in the grid
	 * listener refuses every pick.
	 */
	private int callImageNum = 1; // 一次最多能够选择的图片数量
	/**
	 * Used only after loading. When it is larger than callImageNum, a toast tells the user how
	 * many images can still be chosen.
	 */
	private int callAllImageNum = 1; 
	/**
	 * Falls back to the current time in milliseconds plus "_vipshequ.jpg" when the caller gives no
	 * name. The same name goes back to the caller after a shot.
	 */
	private String pictureSaveName; // 拍摄图片需要保存的名称
	private boolean isMultipleChoice = false; // 是否能够复选图片
	private ProgressDialog progressDialog = null; // 加载对话框
	/**
	 * Replaced in onRestart when it was cancelled, because an AsyncTask instance can run only
	 * once.
	 */
	private RequestPicture requestPicture = null; // 异步请求系统图片数据

	private OnClickListener title_left_listener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// The drawer is checked first, so the title back button closes an open folder list
			// instead of leaving the page. The isMoving check stops it from acting while the
			// drawer is animating.
			if (custom_album_sd.isOpened() && !custom_album_sd.isMoving())
			{
				custom_album_sd.animateClose();
				// 图片文件夹切换下拉展示背景设置三角形向下切换
				select_folder_sanjiao
						.setBackgroundResource(R.drawable.activity_society_business_icon_pressdown2);
			} else
			{
				onBackPressed();
			}

		}
	};
	private OnClickListener title_right_listener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// This is the done button in multiple-choice mode. It wraps the picks in a PageBean
			// under "imagePathList" with RESULT_OK; with no picks it only shows a toast.
			if (imageList != null && imageList.size() > 0)
			{
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				PageBean pageBean = new PageBean();
				pageBean.setList(imageList);
				bundle.putSerializable("imagePathList", pageBean);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			} else
			{
				ToastUtil.showToast(album_context, "您还没有选择照片哦！",
						Toast.LENGTH_SHORT);
			}

		}
	};
	private OnItemClickListener custom_album_listener = new OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> view, View converView,
				int position, long id)
		{
			if (imageList == null)
			{
				imageList = new ArrayList<ImageItem>();
			}
			// 开启拍照功能
			if (((ImageItem) itemList.get(position)).imageId <= 0)
			{
				// A non-positive imageId marks the camera cell, which is inserted with imageId -1.
				// The directory is created first so the camera app can write camerasPath plus
				// pictureSaveName, and the outcome arrives in onActivityResult under
				// callCameraBackCode.
				File files = new File(camerasPath);
				if (!files.exists())
				{
					files.mkdirs();// 创建照片的存储目录
				}
				Intent intent = NoticeUtil.intoCameras(new File(camerasPath,
						pictureSaveName));
				startActivityForResult(intent, callCameraBackCode);
			} else
			{
				// 是否可以多个图片发送
				if (isMultipleChoice)
				{

					// The check mark is looked up in the tapped cell itself, so it changes at once
					// without redrawing the grid.
					ImageView select_state = (ImageView) converView
							.findViewById(R.id.select_sd_picture_hint);
					// 这里是判定是否选中临时使用选中图片的标识去操作
					if (((ImageItem) itemList.get(position)).isSelected)
					{
						// 在imageList中寻找是否缓存该图片，如果缓存，则移除
						for (int i = 0; i < imageList.size(); i++)
						{
							// Matches by imagePath and then clears the tapped item's flag. The
							// same ImageItem object sits in its own folder and in "所有图片", so the
							// mark disappears in both.
							if (((ImageItem) imageList.get(i)).imagePath
									.equals(((ImageItem) itemList
											.get(position)).imagePath))
							{
								imageList.remove(i);// 移除选中图像标识
								i--;
								select_state
										.setBackgroundResource(R.drawable.custom_album_select_no); // 切换图片选中状态标识
								((ImageItem) itemList.get(position)).isSelected = false; // 将所选图片的选中状态归为否,确切的说是临时标识
								break;
							}
						}
					} else
					{
						// 首先判定当前选择的图片是否达到规定上线，如果达到上限，则给出相关提示
						if (imageList != null
								&& imageList.size() < callImageNum)
						{
							// Example: with callImageNum 3 and two picks, a third tap is accepted.
							// A fourth tap shows the limit toast and leaves the item's flag
							// unchanged.
							select_state
									.setBackgroundResource(R.drawable.custom_album_select_yes); // 切换图片选中状态标识
							((ImageItem) itemList.get(position)).isSelected = true; // 将所选图片的选中状态设置为是
							imageList.add((ImageItem) itemList.get(position));
						}
						else
						{
							ToastUtil
							.showToast(
									album_context,
									"一次最多只能发送 " + callImageNum + " 张照片哦！",
									Toast.LENGTH_SHORT);
						}
					}
					// 更改图片发送中描述标识
					if (imageList != null && imageList.size() > 0)
					{
						// Shows the count against the limit, such as "完成(2/3)" and "预览(2)". Both
						// labels go back to plain text once the last pick is removed.
						title_right.setText("完成(" + imageList.size() + "/"
								+ callImageNum + ")");
						select_picture_preview_tv.setText("预览("
								+ imageList.size() + ")");
					} else
					{
						title_right.setText("完成");
						select_picture_preview_tv.setText("预览全部");
					}

				} else
				{
					// Single choice: the tapped item becomes the only pick and is returned at
					// once, the same way the done button returns picks.
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					PageBean pageBean = new PageBean();
					imageList.add((ImageItem) itemList.get(position));
					pageBean.setList(imageList);
					bundle.putSerializable("imagePathList", pageBean);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}
	};
	private OnClickListener select_folder_name_listener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// The folder name bar toggles the drawer. It opens only once the ListView has its
			// adapter, which happens after loading, and the triangle icon follows the drawer's
			// state.
			if (dataList != null && dataList.size() > 0)
			{
				if (custom_album_sd.isOpened() && !custom_album_sd.isMoving())
				{
					custom_album_sd.animateClose();
					// 图片文件夹切换下拉展示背景设置三角形向下切换
					select_folder_sanjiao
							.setBackgroundResource(R.drawable.activity_society_business_icon_pressdown2);
				} else
				{
					if (custom_album_folder_lv.getAdapter() != null
							&& !custom_album_sd.isMoving())
					{
						custom_album_sd.animateOpen();
						// 图片文件夹切换图片背景设置三角形向上切换
						select_folder_sanjiao
								.setBackgroundResource(R.drawable.activity_society_business_icon_pressup);
					}
				}
			}
		}
	};
	/**
	 * The folder-delete confirmation is built on the first long press and then reused.
	 */
	private Dialog checkHousingDialog = null;
	/**
	 * This is the path of the first image in the long-pressed folder. The confirm button cuts it
	 * at the last "/" to get the folder, so "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM".
	 */
	private String pathpath = null;

	// 删除文件夹
	private OnItemLongClickListener custom_album_folder_long_listener = new OnItemLongClickListener()
	{

		@Override
		public boolean onItemLongClick(AdapterView<?> parentView, View converView,int position, long id)
		{
			if (checkHousingDialog == null)
			{
				setCheckHousingDialog();
			}
			// The dialog is shown before pathpath is set, but the path is read only when the
			// confirm button is tapped, so it is in place by then.
			checkHousingDialog.show();
			pathpath = ((ImageBucket) dataList.get(position)).imageList.get(0).imagePath;
			return false;
		}
	};
	private OnItemClickListener custom_album_folder_listener = new OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parentView, View converView,
				int position, long id)
		{
			// 收起文件夹列表，复原三角形背景
			if (custom_album_sd.isOpened() && !custom_album_sd.isMoving())
			{
				custom_album_sd.animateClose();
				// 图片文件夹切换下拉展示背景设置三角形向下切换
				select_folder_sanjiao
						.setBackgroundResource(R.drawable.activity_society_business_icon_pressdown2);
			}
			select_folder_name
					.setText(((ImageBucket) dataList.get(position)).bucketName);
			// itemList now points at the folder's own list, so the camera cell added below stays
			// inside that ImageBucket. Checking imageId > 0 at index 0 keeps repeat taps on the
			// same folder from adding a second camera cell.
			itemList = new ArrayList<ImageItem>();
			// 对数据进行分类显示
			itemList = ((ImageBucket) dataList.get(position)).imageList;
			if (callCameraBackCode > 0)
			{
				if (itemList != null
						&& itemList.size() > 0
						&& ((ImageItem) itemList.get(0)).imageId > 0)
				{
					ImageItem item = new ImageItem();
					item.imageId = -1;
					item.imagePath = "";
					itemList.add(0, item);
				}
			}
			showAdapter.notifyDataSetChanged();
			// Only the chosen folder keeps isSelect true, and the folder adapter shows that as the
			// check mark.
			for (int i = 0; i < dataList.size(); i++)
			{
				((ImageBucket) dataList.get(i)).isSelect = false;
			}
			((ImageBucket) dataList.get(position)).isSelect = true;
			// 提示图片文件夹已经更换
			bucketAdapter.notifyDataSetChanged();
		}
	};
	private OnClickListener select_picture_preview_listener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Preview shows the picks when there are any. Otherwise it shows the whole current
			// folder, including the camera cell when one is present.
			PageBean bean = new PageBean();
			if (imageList != null && imageList.size() > 0)
			{
				bean.setList(imageList);
			} else
			{
				bean.setList(itemList);
			}
			Intent intent = new Intent(album_context,
					SocietyPreviewAlbumActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("imagePathList", bean);
			bundle.putInt("callAlbumBackCode", callAlbumBackCode);
			intent.putExtras(bundle);
			// FLAG_ACTIVITY_FORWARD_RESULT makes the preview screen's result go straight to this
			// page's caller. This page itself stays open.
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			startActivity(intent);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_society_custom_album);

		this.album_context = this;
		album_instance = this;
		ExitUtil.getInstance().addActivity(this);

		// The order matters: views are looked up first, initializePage uses them and starts
		// loading, and listeners are bound last.
		registerView();
		initializePage();
		bindListener();
	}

	/** 获取页面所有控件 */
	private void registerView()
	{
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_right_ll = (LinearLayout) findViewById(R.id.title_right_ll);
		title_right = (Button) findViewById(R.id.title_right);

		custom_album_gv = (GridView) findViewById(R.id.custom_album_gv);

		select_folder_name_ll = (LinearLayout) findViewById(R.id.select_folder_name_ll);
		select_folder_name = (TextView) findViewById(R.id.select_folder_name);
		select_folder_sanjiao = (ImageView) findViewById(R.id.select_folder_sanjiao);
		custom_album_folder_lv = (ListView) findViewById(R.id.custom_album_folder_lv);
		select_picture_preview_rl = (RelativeLayout) findViewById(R.id.select_picture_preview_rl);
		select_picture_preview_tv = (TextView) findViewById(R.id.select_picture_preview_tv);
		custom_album_sd = (SlidingDrawer) findViewById(R.id.custom_album_sd);
	}

	/** 初始化页面对应信息 */
	private void initializePage()
	{
		// 设置页面标题
		title_tv.setText("选择照片");
		select_picture_preview_tv.setText("预览全部");
		//更新相册媒体库
		NoticeUtil.updataMedia(album_context);
		// Without extras there are no mode, limits or codes, so the page logs the problem and
		// closes.
		if (getIntent() != null && getIntent().getExtras() != null)
		{
			// 设置回调标识
			callAlbumBackCode = getIntent().getExtras().getInt(
					"call_album_code");
			
			callCameraBackCode = getIntent().getExtras().getInt(
					"call_camera_code");
			
			callImageNum = getIntent().getExtras().getInt(
					"call_image_num");
			
			callAllImageNum = getIntent().getExtras().getInt(
					"call_all_image_num");
			
			isMultipleChoice = getIntent().getExtras().getBoolean(
					"multiple_choice");
			pictureSaveName = getIntent().getExtras().getString(
					"save_name");
			// 判断是否可以多张图片发送
			if (isMultipleChoice)
			{
				title_right_ll.setVisibility(View.VISIBLE);
				select_picture_preview_rl.setVisibility(View.VISIBLE);
				title_right.setText("完成");
			} else
			{
				// Single choice hides the done bar and the preview bar and caps both counts at 1.
				callImageNum = 1;
				callAllImageNum = 1;
				title_right_ll.setVisibility(View.GONE);
				select_picture_preview_rl.setVisibility(View.GONE);
			}

			/** 获取SD卡目录 */
			sdcardDir = Environment.getExternalStorageDirectory();
			// 拍照图片存放路径
			camerasPath = sdcardDir.getParent() + "/" + sdcardDir.getName()
					+ "/zan_society/imagecache/";
			if(StringUtil.isNull(pictureSaveName)){
				pictureSaveName = System.currentTimeMillis() + "_vipshequ.jpg";
			}
			// The dialog stays up until loadPictureAdapter dismisses it; onDestroy also dismisses
			// it if the page closes first.
			if (progressDialog == null)
			{
				progressDialog = new ProgressDialog(album_context);
			}
			progressDialog.setMessage("照片读取中，请稍等……");
			progressDialog.show();
			// 加载系统相册数据
			if (requestPicture == null)
			{
				requestPicture = new RequestPicture();
			}
			requestPicture.execute();
		} else
		{
			Log.d("Album", "getintent bundle is null");
			finish();
		}

	}

	/** 绑定页面监听事件 */
	private void bindListener()
	{
		title_left_ll.setOnClickListener(title_left_listener);
		title_right_ll.setOnClickListener(title_right_listener);
		custom_album_gv.setOnItemClickListener(custom_album_listener);
		// 图片展示抽屉View设置监听器
		select_folder_name_ll.setOnClickListener(select_folder_name_listener);
		custom_album_folder_lv.setOnItemClickListener(custom_album_folder_listener);
		// 删除文件夹(现阶段为隐藏)
		custom_album_folder_lv.setOnItemLongClickListener(null);
		select_picture_preview_rl
				.setOnClickListener(select_picture_preview_listener);
	}

	/** 请求系统照片，并获取绘制文件夹的图标以及文件夹的信息 */
	private void requestSDAllPicture()
	{
		// Runs on RequestPicture's background thread. It builds the data lists only and touches no
		// views.
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		// 获得所有文件夹的信息
		dataList = helper.getImagesBucketList(false);
		
		// 加载默认图片
		bimap = BitmapFactory.decodeResource(getResources(),
				R.drawable.custom_album_defult_image);

		// 拍摄图片的缓存文件夹不在系统相册中显示
		if (dataList != null && dataList.size() > 0)
		{
			for (int i = 0; i < dataList.size(); i++)
			{
				// Only the first folder named "imagecache" is removed, so the loop stops after one
				// removal.
				if ("imagecache".equals(((ImageBucket) dataList
						.get(i)).bucketName))
				{
					dataList.remove(i);
					i--;
					break;
				}
			}
		}
		if (dataList != null && dataList.size() > 0)
		{
			// 添加所有图片文件夹
			itemList = new ArrayList<ImageItem>();
			// Clears every folder's isSelect and every image's isSelected, so a new scan starts
			// with nothing marked.
			for (int i = 0; i < dataList.size(); i++)
			{
				((ImageBucket) dataList.get(i)).isSelect = false;
				// 临时标识，用来计算改文件夹下用户选择的图片
				if (((ImageBucket) dataList.get(i)).imageList != null
						&& ((ImageBucket) dataList.get(i)).imageList.size() > 0)
				{
					for (int j = 0; j < ((ImageBucket) dataList.get(i)).imageList
							.size(); j++)
					{
						((ImageBucket) dataList.get(i)).imageList.get(j).isSelected = false;
					}
				}

				// addAll copies references, so "所有图片" shares its ImageItem objects with the real
				// folders.
				itemList.addAll(((ImageBucket) dataList.get(i)).imageList);
			}
			// The synthetic "所有图片" folder goes at index 0, and its imageList is itemList itself.
			// Its count keeps the ImageBucket default when no images were found.
			ImageBucket bucket = new ImageBucket();
			bucket.bucketName = "所有图片";
			if (itemList != null && itemList.size() > 0)
			{
				bucket.count = itemList.size();
			}
			bucket.isSelect = false;
			bucket.imageList = itemList;
			dataList.add(0, bucket);
		}

	}

	/** 加载展示照片列表 */
	private void loadPictureAdapter()
	{
		// When no folders exist, it shows a toast and calls finish, but the rest of this method
		// still runs.
		if (dataList == null || dataList.size() <= 0)
		{
			ToastUtil.showToast(album_context, "您的手机上还未保存任何图片哦！",
					Toast.LENGTH_SHORT);
			finish();
		}
		// 是否拍照功能开启的标识，值大于0则开启拍照功能
		if (callCameraBackCode > 0 && itemList != null)
		{
			// The camera cell goes at the front of itemList, which is also the "所有图片" folder's
			// list. ImageBucketAdapter therefore takes that folder's cover from index 1.
			ImageItem item = new ImageItem();
			item.imageId = -1;
			item.imagePath = "";
			itemList.add(0, item);
		}
		// 加载所有文件夹适配器
		if (bucketAdapter == null)
		{
			// The adapters are created once. A reload after onRestart only notifies the existing
			// adapters.
			bucketAdapter = new ImageBucketAdapter();
			custom_album_folder_lv.setAdapter(bucketAdapter);
		} else
		{
			bucketAdapter.notifyDataSetChanged();
		}
		// 加载照片展示适配器
		if (showAdapter == null)
		{
			showAdapter = new PictureShowAdapter();
			custom_album_gv.setAdapter(showAdapter);
		} else
		{
			showAdapter.notifyDataSetChanged();
		}
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
		// Example: callAllImageNum 9 with callImageNum 3 shows "您还能选择3张图片哦".
		if(callAllImageNum > callImageNum){
			ToastUtil.showToast(album_context, "您还能选择"+callImageNum +"张图片哦", Toast.LENGTH_SHORT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The result code sent back is callCameraBackCode, not RESULT_OK, so the caller can tell a
		// shot apart from returned picks.
		if ((resultCode == RESULT_OK) && requestCode == callCameraBackCode)
		{
			// The shot's file name goes back under "save_name", as the caller may not know it.
			if (data == null)
			{
				data = new Intent();
			}
			data.putExtra("save_name", pictureSaveName);
			setResult(callCameraBackCode, data);
			finish();
		}
	}

	/** 图片选择适配器 */
	private class PictureShowAdapter extends BaseAdapter
	{
		public PictureShowAdapter()
		{
			// The constructor creates the grid's bitmap cache and removes camera cells after index
			// 0. Starting the loop at 1 keeps the cell at the front, and i-- rechecks the slot the
			// removal shifted down.
			cacheShow = new BitmapCache(album_context);
			cacheShow.isLoad(true);
			if (itemList != null && itemList.size() > 0)
			{
				for (int i = 1; i < itemList.size(); i++)
				{
					if (((ImageItem) itemList.get(i)).imageId < 0)
					{
						itemList.remove(i);
						i--;
					}
				}
			}
		}

		@Override
		public int getCount()
		{
			return (itemList != null && itemList.size() > 0) ? itemList.size()
					: 0;
		}

		@Override
		public Object getItem(int position)
		{
			return (itemList != null && itemList.size() > 0) ? itemList
					.get(position) : null;
		}

		@Override
		public long getItemId(int position)
		{
			return (itemList != null && itemList.size() > 0) ? position : 0L;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			PictureShowBuffer buffer;
			if (convertView == null)
			{
				convertView = LayoutInflater.from(album_context).inflate(
						R.layout.adapter_picture_custom_album, null);
				buffer = new PictureShowBuffer(convertView);
				convertView.setTag(buffer);

			} else
			{
				Object object = convertView.getTag();
				buffer = (PictureShowBuffer) object;
			}

			// The camera cell gets the camera drawable and a caption, and no check mark.
			if (((ImageItem) itemList.get(position)).imageId <= 0)
			{
				buffer.select_sd_picture
						.setImageBitmap(BitmapFactory.decodeResource(
								getResources(),
								R.drawable.custom_album_camera_image));
				buffer.select_sd_picture_hint.setVisibility(View.GONE);
				buffer.select_Shooting_picture.setVisibility(View.VISIBLE);
			} else
			{
				buffer.select_sd_picture_hint.setVisibility(View.VISIBLE);
				buffer.select_Shooting_picture.setVisibility(View.GONE);
				ImageItem item = (ImageItem) itemList.get(position);
				// The view is tagged with imagePath before the async load, and the callback
				// compares against this tag. A recycled cell therefore never shows a bitmap meant
				// for an earlier row, and the default bitmap fills the cell in the meantime.
				buffer.select_sd_picture.setTag(item.imagePath);
				buffer.select_sd_picture
						.setImageBitmap(bimap);
				cacheShow.displayBmp(buffer.select_sd_picture,
						item.thumbnailPath, item.imagePath, callback, false);
				buffer.select_sd_picture_hint.setVisibility(View.VISIBLE);

				if (((ImageItem) itemList.get(position)).isSelected)
				{
					buffer.select_sd_picture_hint
							.setBackgroundResource(R.drawable.custom_album_select_yes);
				} else
				{
					buffer.select_sd_picture_hint
							.setBackgroundResource(R.drawable.custom_album_select_no);
				}
			}
			// Single choice hides the check mark on every cell, including the photo cells set
			// visible above.
			if (!isMultipleChoice)
			{
				buffer.select_sd_picture_hint.setVisibility(View.GONE);
			}
			return convertView;
		}

		ImageCallback callback = new ImageCallback()
		{

			@Override
			public void imageLoad(ImageView imageView, Bitmap bitmap,
					Object... params)
			{
				// On a path mismatch the cell keeps whatever it already shows; unlike the folder
				// callback, this one does not reset it to bimap.
				if (imageView != null && bitmap != null)
				{
					String path = (String) params[0];
					if (path != null && path.equals((String) imageView.getTag()))
					{
						imageView.setImageBitmap(bitmap);
					} else
					{
						Log.e("TAG", "callback, bitmap not match");
					}
				} else
				{
					Log.e("TAG", "callback, bitmap null");
				}
			}
		};

		/**
		 * The view holder is stored as the convertView tag, so findViewById runs only once per
		 * inflated cell.
		 */
		class PictureShowBuffer
		{
			private RecycleImageView select_sd_picture;
			private ImageView select_sd_picture_hint;
			private TextView select_Shooting_picture;

			private PictureShowBuffer(View view)
			{
				select_sd_picture = (RecycleImageView) view
						.findViewById(R.id.select_sd_picture);
				select_sd_picture_hint = (ImageView) view
						.findViewById(R.id.select_sd_picture_hint);
				select_Shooting_picture = (TextView) view
						.findViewById(R.id.select_Shooting_picture);
			}
		}
	}

	/** 图片文件夹适配器 */
	private class ImageBucketAdapter extends BaseAdapter
	{
		public ImageBucketAdapter()
		{
			// This bitmap cache belongs to the folder list, separate from cacheShow. Both are
			// turned off in onDestroy.
			cacheBucket = new BitmapCache(album_context);
			cacheBucket.isLoad(true);
		}

		@Override
		public int getCount()
		{
			return (dataList != null && dataList.size() > 0) ? dataList.size()
					: 0;
		}

		@Override
		public Object getItem(int position)
		{
			return (dataList != null && dataList.size() > 0) ? dataList
					.get(position) : null;
		}

		@Override
		public long getItemId(int position)
		{
			return (dataList != null && dataList.size() > 0) ? position : 0L;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Holder holder = null;

			if (convertView == null)
			{
				convertView = View.inflate(album_context,
						R.layout.adapter_custom_album_list_item, null);
				holder = new Holder(convertView);
				convertView.setTag(holder);
			} else
			{
				holder = (Holder) convertView.getTag();
			}
			ImageBucket item = (ImageBucket) dataList.get(position);
			holder.custom_album_count.setText(item.count + "");
			holder.custom_album_name.setText(item.bucketName);
			if (item.isSelect)
			{
				holder.custom_album_isselected.setVisibility(View.VISIBLE);
			} else
			{
				holder.custom_album_isselected.setVisibility(View.GONE);
			}
			// The cover is the first real image. When index 0 is the camera cell (imageId <= 0),
			// index 1 is used instead.
			if (item.imageList != null && (item.imageList).size() > 0)
			{
				String thumbPath = null;
				String sourcePath = null;
				if (((ImageItem) item.imageList.get(0)).imageId <= 0)
				{
					thumbPath = ((ImageItem) item.imageList.get(1)).thumbnailPath;
					sourcePath = ((ImageItem) item.imageList.get(1)).imagePath;
				} else
				{
					thumbPath = ((ImageItem) item.imageList.get(0)).thumbnailPath;
					sourcePath = ((ImageItem) item.imageList.get(0)).imagePath;
				}
				holder.custom_album_logo.setTag(sourcePath);
				cacheBucket.displayBmp(holder.custom_album_logo, thumbPath,
						sourcePath, callback, false);
			} else
			{
				holder.custom_album_logo.setImageBitmap(bimap);
			}
			return convertView;
		}

		ImageCallback callback = new ImageCallback()
		{

			@Override
			public void imageLoad(ImageView imageView, Bitmap bitmap,
					Object... params)
			{
				// A path mismatch and a null bitmap both fall back to bimap, so a reused row shows
				// the default instead of another folder's cover.
				if (imageView != null && bitmap != null)
				{
					String path = (String) params[0];
					if (path != null && path.equals((String) imageView.getTag()))
					{
						imageView.setImageBitmap(bitmap);
					} else
					{
						imageView.setImageBitmap(bimap);
						Log.e("TAG", "callback, bmp not match");
					}
				} else
				{
					imageView.setImageBitmap(bimap);
					Log.e("TAG", "callback, bmp null");
				}
			}
		};

		class Holder
		{
			private ImageView custom_album_logo;// 第一张图片
			private ImageView custom_album_isselected; // 是否为当前选中的文件夹
			private TextView custom_album_name; // 文件夹的名子
			private TextView custom_album_count; // 文件夹中有几个照片

			private Holder(View view)
			{
				custom_album_logo = (ImageView) view
						.findViewById(R.id.custom_album_logo);
				custom_album_isselected = (ImageView) view
						.findViewById(R.id.custom_album_isselected);
				custom_album_name = (TextView) view
						.findViewById(R.id.custom_album_name);
				custom_album_count = (TextView) view
						.findViewById(R.id.custom_album_count);
			}
		}
	}

	/**
	 * On confirm, the photos under pathpath's folder are deleted and the media store is asked to
	 * rescan. The on-screen lists are not rebuilt here.
	 */
	private void setCheckHousingDialog()
	{
		checkHousingDialog = new Dialog(album_context, R.style.dialog);
		View layout = LinearLayout.inflate(
				album_context, R.layout.dialog_delete_member_mood_flag, null);
		checkHousingDialog.setContentView(layout);
		((TextView) layout.findViewById(R.id.dialog_message_tv))
				.setText("您确定要删除该文件夹吗？");
		Button cancleCheck = (Button) layout
				.findViewById(R.id.dialog_cancle_delete_member_mood_flag);
		Button determineCheck = (Button) layout
				.findViewById(R.id.doalog_determine_delete_member_mood_flag);
		cancleCheck.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				checkHousingDialog.dismiss();
			}
		});
		determineCheck.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				ImageTools.deleteAllPhoto(pathpath.substring(0,pathpath.lastIndexOf("/")));
				//更新媒体库
				NoticeUtil.updataMedia(album_context);
				checkHousingDialog.dismiss();
			}
		});
	}

	/** 返回键监听事件 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back first closes an open drawer and consumes the key; otherwise the key goes to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && custom_album_sd.isOpened()
				&& !custom_album_sd.isMoving())
		{
			custom_album_sd.animateClose();
			select_folder_sanjiao
					.setBackgroundResource(R.drawable.activity_society_business_icon_pressdown2);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onStop()
	{
		// A scan still running when the page is hidden is cancelled, and onRestart starts a fresh
		// one.
		if (requestPicture != null
				&& requestPicture.getStatus() != AsyncTask.Status.FINISHED)
		{
			requestPicture.cancel(true);
		}
		super.onStop();
	}
	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Starts the folder scan again if it was stopped before it could finish.
		if (requestPicture != null && requestPicture.isCancelled())
		{
			requestPicture = new RequestPicture();
			requestPicture.execute();
		}
	}
	@Override
	protected void onDestroy()
	{

		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
		progressDialog = null;
		// Both caches are told to stop loading before being dropped, and the adapters are then
		// detached from their views.
		if (cacheShow != null)
		{
			cacheShow.isLoad(false);
			cacheShow = null;
		}
		if(cacheBucket != null){
			cacheBucket.isLoad(false);
			cacheBucket = null;
		}
		custom_album_gv.setAdapter(null);
		custom_album_folder_lv.setAdapter(null);
		ExitUtil.getInstance().deleteActivity(this);
		
		// Memory cache entries are keyed "<class name>-<url>", e.g.
		// "cn.welsavik.control.activity.societyContent.SocietyCustomAlbumActivity-a.jpg". Each one
		// recorded for this page is evicted.
		List<String> urlList = CommonConstant.cacheImgUrlList.get(
				SocietyCustomAlbumActivity.class.getName());
		// For each recorded url, the matching memory-cache entry is removed.
		if (urlList != null && urlList.size() > 0) {
			for (int i = 0; i < urlList.size(); i++) {
				String url = SocietyCustomAlbumActivity.class.getName() + "-"
						+ urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		System.gc();
		super.onDestroy();

	}

	/** 异步请求系统上的所有图片 */
	class RequestPicture extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params)
		{
			// Only data is built off the main thread; all view work waits for onPostExecute.
			requestSDAllPicture();
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// Runs on the UI thread, where the adapters can be attached and the progress dialog
			// dismissed.
			loadPictureAdapter();
		}

		@Override
		protected void onCancelled()
		{
			// Runs instead of onPostExecute after cancel, so on this path loadPictureAdapter is
			// not called and the dialog is not dismissed here.
			if (cacheShow != null)
			{
				cacheShow.isLoad(true);
			}
			super.onCancelled();
		}

	}

}
