/*
 * Shows a swipeable preview of the album images passed in the intent and hands the kept images
 * back to the caller. onCreate binds the views first, then initializePage reads the PageBean extra
 * and drops items whose imageId is not positive. Only after that filtering does it install the
 * pager adapter and listeners, so the counter and the pages both see the filtered imageList. Each
 * page is a TouchImageView filled asynchronously by BitmapCache, and a single tap toggles full
 * screen through the shared isFullScreen flag. Confirming closes the album picker as well and
 * returns the list with callAlbumBackCode as the result code.
 */
package cn.welsavik.control.activity.societyContent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.control.view.ExtendedViewPager;
import cn.welsavik.control.view.TouchImageView;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.localPic.BitmapCache;
import cn.welsavik.util.localPic.ImageItem;
import cn.welsavik.zan_society.R;

import java.util.ArrayList;
import java.util.List;

public class SocietyPreviewAlbumActivity extends BaseActivity {
	
	/**
	 * Set to this activity in onCreate; the adapter uses it to build page views and its
	 * BitmapCache, so the adapter must be created after that assignment.
	 */
	private Context preview_context;
	
	private TextView title_tv;//标题
	private LinearLayout title_left_ll;//标题左侧布局
	private LinearLayout title_right_ll;//标题右侧布局
	private Button title_right;//标题右侧按钮
	
	private View preview_album_title;
	private ExtendedViewPager preview_album_pager;
	
	/**
	 * The filtered list shown by the pager and returned on confirm; it stays null when the intent
	 * has no usable list, and then getCount reports zero.
	 */
	private List<ImageItem> imageList = null;
	private PageBean pageBean = new PageBean();
	
	/**
	 * Shared by the tap listener of every page, so a tap on any page flips the same window state.
	 */
	private boolean isFullScreen = false;//是否全屏,默认非全屏
	/**
	 * Used as the result code in setResult; Bundle.getInt returns 0 when the extra is absent,
	 * which replaces this -1 default.
	 */
	private int callAlbumBackCode = -1;
	
	/*初始化程序入口方法*/
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题
		setContentView(R.layout.activity_society_preview_album);// 指定主界面Layout文件
		preview_context = this;
		ExitUtil.getInstance().addActivity(this);//添加activity到堆栈中
		
		registerView();
		initializePage();
		bindListener();
	}
	
	/*注册控件*/
	private void registerView()
	{
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_right_ll = (LinearLayout) findViewById(R.id.title_right_ll);
		title_right = (Button) findViewById(R.id.title_right);
		
		preview_album_title = findViewById(R.id.preview_album_title);
		preview_album_pager = (ExtendedViewPager) findViewById(R.id.preview_album_pager);	
	}
	
	/*初始化数据*/
	private void initializePage()
	{
		title_tv.setText("查看大图");//设置标题名称
		
		// With no extras the screen stays empty: there is no adapter and the confirm area is
		// hidden.
		if(this.getIntent()!=null&&this.getIntent().getExtras()!=null)
		{
			//获取图片路径集合
			pageBean = (PageBean)this.getIntent().getExtras().getSerializable("imagePathList");
			// 获取从那个页面进入该页面的标识
			callAlbumBackCode = this.getIntent().getExtras().getInt("callAlbumBackCode");
			
			// A missing or empty list takes the same empty path as a missing intent.
			if(pageBean!=null&&pageBean.getList()!=null&&pageBean.getList().size()>0)
			{
				imageList = new ArrayList<ImageItem>();
				imageList = (ArrayList<ImageItem>) pageBean.getList();
				
				// 去除无效图片
				for (int i = 0; i < imageList.size(); i++) {
					if (imageList.get(i).imageId <= 0) {
						imageList.remove(i);
						i--;
					}
				}
				
				title_right_ll.setVisibility(View.VISIBLE);
				// The counter starts at 1 because the pager opens on position 0; onPageSelected
				// updates it after that.
				title_right.setText("确定" + "(1/" + imageList.size() + ")");
				title_right_ll.setOnClickListener(title_right_listener);
				
				preview_album_pager.setAdapter(new PreviewPictureAdapter());
				preview_album_pager.setOnPageChangeListener(preview_album_pager_listener);
			}
			else
			{
				title_right_ll.setVisibility(View.GONE);
				title_right_ll.setOnClickListener(null);
				
				preview_album_pager.setAdapter(null);
				preview_album_pager.setOnPageChangeListener(null);
			}
		}
		else
		{
			title_right_ll.setVisibility(View.GONE);
			title_right_ll.setOnClickListener(null);
			
			preview_album_pager.setAdapter(null);
			preview_album_pager.setOnPageChangeListener(null);
		}	
	}
	
	/*设置控件监听器*/
	private void bindListener()
	{
		title_left_ll.setOnClickListener(title_left_listener);
	}
	
	/* 标题界面左侧按钮监听事件处理 */
	private View.OnClickListener title_left_listener = new View.OnClickListener() {

		public void onClick(View view) {
			onBackPressed();
		}
	};
	
	/* 标题界面右侧文字监听事件处理 */
	private View.OnClickListener title_right_listener = new View.OnClickListener() {

		public void onClick(View view) {
			SocietyCustomAlbumActivity.album_instance.finish();//结束相册页面
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			PageBean pageBean = new PageBean();
			// The filtered list goes back under the same "imagePathList" key this screen read,
			// wrapped in a new PageBean.
			pageBean.setList(imageList);//已选图片路径
			bundle.putSerializable("imagePathList",pageBean);
			intent.putExtras(bundle);
			setResult(callAlbumBackCode, intent);
			finish();
		}
	};
	
	/* 图片集合页面滑动监听器 */
	private ViewPager.OnPageChangeListener preview_album_pager_listener = new ViewPager.OnPageChangeListener() {

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageSelected(int position) {
			// position is zero-based, so index 2 of 5 images shows 确定(3/5).
			title_right.setText("确定" + "(" + (position + 1) + "/" + imageList.size() + ")");
		}

		public void onPageScrollStateChanged(int state) {
		}
	};
	
	/**
     * 底层按键盘触发动作
     * @param keyCode 按键盘代码
     * @param event KeyEvent对象
     * @return 返回是否按键盘处理完毕
     */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/* 预览图片适配器 */
	private class PreviewPictureAdapter extends PagerAdapter {

		/**
		 * A loaded bitmap is applied only if the view's tag still equals the path in the first
		 * extra parameter; a bitmap for any other path is logged and dropped.
		 */
		BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {

			public void imageLoad(ImageView imageView, Bitmap bitmap,
					Object... params) {
				if (imageView != null && bitmap != null) {
					String url = (String) params[0];
					if (url != null && url.equals((String) imageView.getTag())) {
						imageView.setImageBitmap(bitmap);
					} else {
						Log.e("TAG", "callback, bitmap not match");
					}
				} else {
					Log.e("TAG", "callback, bitmap null");
				}
			}
		};

		private BitmapCache cache = new BitmapCache(preview_context);

		/**
		 * Captured once when the adapter is built; the tap handler mutates and reapplies this same
		 * object on every toggle.
		 */
		WindowManager.LayoutParams attrs = getWindow().getAttributes();

		public int getCount() {
			return imageList != null && imageList.size() > 0 ? imageList.size() : 0;
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		public Object instantiateItem(View container, int position) {
			TouchImageView touchImage = new TouchImageView(preview_context);
			ImageItem item = imageList.get(position);
			// The tag must be set before displayBmp so that the callback can compare it with the
			// path of the loaded bitmap.
			touchImage.setTag(item.imagePath);
			cache.displayBmp(touchImage, null, item.imagePath,
					callback, true);
			((ViewPager) container).addView(touchImage,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// 单击切换全屏显示
			touchImage.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
				// Entering full screen adds FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS and hides
				// the title bar; leaving reverses all three. Returning false leaves the tap
				// unconsumed.
				public boolean onSingleTapConfirmed(MotionEvent e) {
					if (isFullScreen) {
						attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
						getWindow().setAttributes(attrs);
						getWindow().clearFlags(
								WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
						preview_album_title.setVisibility(View.VISIBLE);
						isFullScreen = false;
					} else {
						attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
						getWindow().setAttributes(attrs);
						getWindow().addFlags(
								WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
						preview_album_title.setVisibility(View.GONE);
						isFullScreen = true;
					}
					return false;
				}

				public boolean onDoubleTapEvent(MotionEvent e) {
					return false;
				}

				public boolean onDoubleTap(MotionEvent e) {
					return false;
				}
			});
			return touchImage;
		}

	}
	
	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);//从堆栈中移除activity
		
		//清除缓存
		List<String> tempUrls=CommonConstant.cacheImgUrlList.get(SocietyPreviewAlbumActivity.class.getName());
		// Removes the memory-cache entries listed for this screen in
		// CommonConstant.cacheImgUrlList, each keyed as this class's full name, a hyphen, then the
		// stored URL.
		if(tempUrls!=null&&tempUrls.size()>0){
			for (int i = 0; i < tempUrls.size(); i++) {
				String key=SocietyPreviewAlbumActivity.class.getName()+"-"+tempUrls.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(key);
			}
		}
		//回收内存中的垃圾对象	
		System.gc();			
		super.onDestroy();
	}
	
}
