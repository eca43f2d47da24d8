/*
 * Shows a horizontal strip of picked or photographed images and keeps a scaled file for each,
 * keyed by a time-prefixed path. After inflation it looks up its child views and sends clicks on
 * the add group to an AddImageClickListener. onActivityResult decodes on a background thread,
 * writes each scaled file into fileMap, and sends the map of thumbnails to the caller's Handler as
 * a MESSAGE_WHAT message. The caller passes that message to insertImageView on the UI thread. A
 * thumbnail's delete button removes the view and the map entry through the same path key, and
 * getFiles and clearFiles read or reset that map.
 */
package cn.welsavik.control.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welsavik.pojo.PageBean;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.FileUtil;
import cn.welsavik.util.ImageTools;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.util.localPic.ImageItem;
import cn.welsavik.zan_society.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 母类为RelativeLayout，标记：
 * 1.获取本地相册图片后载入控件
 * 2.自动获取拍照后的图片并缩放
 * 3.载入获取的图片数据，并加入到内部文件集中，另外需自行上传图片
 */
public class ImageViewContainer extends RelativeLayout{
	/**
	 * The what value on the message that onActivityResult sends, so the caller's Handler can route
	 * it to insertImageView.
	 */
	public static final int MESSAGE_WHAT=1;//加载图片时发送的消息
	private HorizontalScrollView horizontalScrollView;
	private LinearLayout imageScrollLl,addImageLl;//显示图片的容器和图片添加控件组容器
	private AddImageClickListener addImageClickListener;
	private Context context;
	/**
	 * Keys come from appendTime and are also set as the thumbnail view tags, so a delete can find
	 * both the view and the file from one string.
	 */
	private HashMap<String, File> fileMap=new HashMap<String, File>();//文件集key=path，File
	private String savePath;//保存图片文件的根目录位置
	/**
	 * Maximum bounds passed to the thumbnail loaders for every request type.
	 */
	private static final int IMAGE_WIDTH=480,IMAGE_HEIGHT=800;//缩放图片的最大宽高
	/**
	 * Thumbnail size for the multi-select path only, filled in once from 80x100 dp on first use.
	 */
	private int imageWidth,imageHeight;//缩放图片的宽高
	/**
	 * Set through setImagePath before a camera result arrives; only requestCode 1 reads it.
	 */
	private String cameraImagePath;//照相的文件路径
	private TextView messageTv;//显示消息的文本控件
	
	public ImageViewContainer(Context context) {
		super(context);
		this.context=context;
	}
	
	public ImageViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}
	
	public ImageViewContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
	}
	
	/**
	 * The child views exist only after inflation, so they are looked up here; the layout must
	 * contain all four ids or later calls fail on null fields.
	 */
	protected void onFinishInflate() {
		super.onFinishInflate();
		init();
	}
	
	private void init(){
		registerView();
		bindListener();
	}
	
	private void registerView(){
		horizontalScrollView=(HorizontalScrollView) findViewById(R.id.image_container_scroll);
		imageScrollLl=(LinearLayout) findViewById(R.id.image_container_scroll_ll);
		addImageLl=(LinearLayout) findViewById(R.id.image_container_add_ll);
		messageTv=(TextView) findViewById(R.id.image_container_message_tv);
	}
	
	private void bindListener(){
		addImageLl.setOnClickListener(add_image_click_listener);
	}
	
	public void setAddImageClickListener(AddImageClickListener addImageClickListener){
		this.addImageClickListener=addImageClickListener;
	}
	
	/**
	 * Yields an empty string when no storage card is mounted, and that empty string is passed on
	 * as the save directory.
	 */
	private String getDefaultSavePath(){
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)){// 当有可用的储存卡
			return new StringBuilder(Environment.getExternalStorageDirectory()
					.getAbsolutePath()).append("/zan_society/imagecache/").toString();
		}else{
			return "";
		}
	}
	
	private View.OnClickListener add_image_click_listener=new View.OnClickListener() {
		public void onClick(View v) {
			if(addImageClickListener!=null){
				addImageClickListener.onClick();
			}
		}
	};
	
	/**
	 * 自动将视图移到最后
	 */
	private void scrollToEnd(){
		//延迟10毫秒，让layout完成后，才滚动至最右端
		new Handler().post(new Runnable() {
			@SuppressWarnings("deprecation")
			public void run() {	
				try {
					Thread.sleep(10);
					// Scroll distance is the row's content width minus the visible width, clamped
					// at 0 when everything fits; for example, a 900px row in a 720px viewport
					// scrolls to 180.
					int scrollX=(imageScrollLl.getMeasuredWidth() - horizontalScrollView.getWidth());
					if(scrollX<0){
						scrollX=0;
					}
					 horizontalScrollView.scrollTo(scrollX, 0);
				} catch (Exception e) {e.printStackTrace();}
			}
		});
	}
	
	/**
	 * 创建图片视图
	 * @param bitmap
	 * @param path
	 * @return
	 */
	private View createImage(Bitmap bitmap,String path){
		// Inflated without a parent, so addView supplies the layout params.
		View view=LayoutInflater.from(context).inflate(R.layout.image_container_single, null, false);
		ImageView originalImageView=(ImageView) view.findViewById(R.id.image_container_iv);
		ImageView deleteImageView=(ImageView) view.findViewById(R.id.image_container_delete_iv);
		// Both the root and the delete button carry the path, so findViewWithTag on the row
		// matches the root before its child.
		view.setTag(path);
		originalImageView.setImageBitmap(bitmap);
		deleteImageView.setTag(path);
		deleteImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//删除图片
				String path=(String) v.getTag();
				// Removes the view and the file entry together, so the strip and getFiles stay in
				// step.
				imageScrollLl.removeView(imageScrollLl.findViewWithTag(path));
				fileMap.remove(path);
			}
		});
		return view;
	}
	
	/**
	 * 在视图中加入图片
	 * @param msg
	 */
	public void insertImageView(Message msg){
		// msg.obj must be the path-to-Bitmap map that onActivityResult built; a null obj is
		// ignored.
		@SuppressWarnings("unchecked")
		Map<String,Bitmap> bitmapMap=(Map<String,Bitmap>) msg.obj;
		if(bitmapMap!=null){
		      Iterator<Map.Entry<String, Bitmap>> iterator=bitmapMap.entrySet().iterator();
		      while(iterator.hasNext()){
		    	     Map.Entry<String, Bitmap> entry=iterator.next();
		    	     String path=entry.getKey();
		    	     Bitmap bmp=entry.getValue();
		    	     if(bmp!=null){
		    	    		 View view =createImage(bmp, path);
		    	    		 if(view!=null){
		    	    			 // Inserting at index 0 keeps the add group as the last child,
		    	    			 // which clearImageView relies on; within one batch the order
		    	    			 // follows HashMap iteration, not the order of selection.
		    	    			 imageScrollLl.addView(view, 0);
		    	    		 }
		    	     }
		      }
		      scrollToEnd();
		}
	}
	
	/**
	 * 获取图片的宽长
	 */
	private int[] getBitmapWidthHeight(String filePath){
		// inJustDecodeBounds reads only the header, so the size comes back without decoding the
		// pixels.
		int[] size=new int[2];       
		BitmapFactory.Options options = new BitmapFactory.Options();       
		options.inJustDecodeBounds = true;//这里设为true让decodeFile 不分配内存空间        
		BitmapFactory.decodeFile(filePath, options);       
		size[0] = options.outWidth;        
		size[1] = options.outHeight;  
		options.inJustDecodeBounds = false;       
		return size;
	}
	
	/**
	 * 在文件名前加上当前时间
	 */
	public static String appendTime(String filePath){
		// Puts the current millis between the last separator and the name, so "/dir/a.jpg" becomes
		// "/dir/" + millis + "a.jpg"; a null path or one without a separator gives null.
		String newFilePath=null;
		if(filePath!=null){
			int index=filePath.lastIndexOf(File.separator);
			if(index!=-1){
				StringBuffer buffer=new StringBuffer();
				buffer.append(filePath.substring(0,index+1));
				buffer.append(System.currentTimeMillis());
				buffer.append(filePath.substring(index+1));
				newFilePath=buffer.toString();
			}
		}
		return newFilePath;
	}
	
	/**
	 * 读取图片后放到控件上
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @param handler
	 */
	public void onActivityResult(final int requestCode, int resultCode,final Intent data,final Handler handler) {
		// Falls back to the external-storage directory only when no path was set through
		// setSavePath.
		if(StringUtil.isNull(savePath)){
			savePath=getDefaultSavePath();
		}
		// Any other result code, such as a cancel, does nothing.
		if(resultCode==Activity.RESULT_OK||resultCode==19){
			// fileMap is written from this thread, so getFiles should run after the message
			// arrives.
			new Thread(){//开一个线程解析，避免卡顿，线程结束，局部变量跟着销毁
				public void run() {
					Map<String,Bitmap> bitmapMap=new HashMap<String, Bitmap>();//图片对象容器
					Bitmap bitmap=null;
					// Code 3 is a single gallery pick, 1 is the camera shot at cameraImagePath,
					// and 19 is the multi-select list.
					if(requestCode==3){
						//选择本地图片
						if(data==null){
							return;
						}
						Uri thisUri = data.getData();
						// A non-standard URI path is tried first; otherwise the path is resolved
						// through the context, which must then be an Activity.
						String thePath = ImageTools.getAbsolutePathFromNoStandardUri(thisUri);
						String imagePath=null;
						if(StringUtil.isNull(thePath)){
							imagePath = ImageTools.getAbsoluteImagePath((Activity) context, thisUri);
						} else{
							imagePath=thePath;
						}
						if(!ImageTools.JudgeImageForm(imagePath)){
							// The toast is posted to the main looper because this code runs off
							// the UI thread; no message is sent afterwards.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								public void run() {
									ToastUtil.makeText(context, "请选择图片文件");
								}
							});
							return;
						}
						if(!StringUtil.isNull(imagePath)){
							// The thumbnail and the file share this time-prefixed key, while the
							// scaled file itself is written from the original path into savePath.
							String filePath=appendTime(imagePath);
							bitmap=ImageTools.loadImgThumbnail(imagePath, IMAGE_WIDTH, IMAGE_HEIGHT);
							bitmapMap.put(filePath, bitmap);
							File fileImg=FileUtil.createFileByBitmap(context,bitmap, imagePath, savePath);
							fileMap.put(filePath, fileImg);
						}
					}else if(requestCode==1){
						// m is always 0, so this branch runs whenever cameraImagePath has been
						// set.
						int m=0;
						if(m==0){
							//相机照相
							if(m==0&&!StringUtil.isNull(cameraImagePath)){
								String filePath=appendTime(cameraImagePath);
								bitmap=ImageTools.getSmallBitmap(cameraImagePath, IMAGE_WIDTH, IMAGE_HEIGHT);
								bitmapMap.put(filePath, bitmap);
								File file=FileUtil.createFileByBitmap(context,bitmap, cameraImagePath, savePath);
								fileMap.put(filePath, file);
							}
						}
					}else if(requestCode==19){
						//多选界面完成后进行操作
						if(data==null||data.getExtras()==null){
							return;
						}
						//获取图片路径
						PageBean pageBean=(PageBean) data.getExtras().getSerializable("imagePathList");
						// The selection arrives as a PageBean under "imagePathList"; an empty or
						// missing list sends nothing.
						if(pageBean!=null&&pageBean.getList()!=null&&pageBean.getList().size()>0){
							List<ImageItem> pathList=pageBean.getList();
							Iterator<ImageItem> it=pathList.iterator();  
						    while(it.hasNext()){  
						    	String innerCameraPath=it.next().imagePath;  
						    	// A non-image entry is skipped with a toast, and the rest of the
						    	// list goes on.
						    	if(!ImageTools.JudgeImageForm(innerCameraPath)){
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										public void run() {
											ToastUtil.makeText(context, "请选择图片文件");
										}
									});
									continue;
								}
								if(!StringUtil.isNull(innerCameraPath)){
									bitmap=ImageTools.loadImgThumbnail(innerCameraPath, IMAGE_WIDTH, IMAGE_HEIGHT);
								}
								try {
									// The thumbnail size is computed once and reused for later
									// results.
									if(imageWidth==0||imageHeight==0){
										imageWidth=ActivityUtil.dip2px(context, 80);
										imageHeight=ActivityUtil.dip2px(context, 100);
									}
									String filePath=appendTime(innerCameraPath);
									File file=FileUtil.createFileByBitmap(context,bitmap, innerCameraPath, savePath);
									fileMap.put(filePath, file);
									bitmap=ImageTools.zoomBitmap(bitmap, imageWidth, imageHeight);
									bitmapMap.put(filePath, bitmap);
								} catch (OutOfMemoryError e) {
								}
						    }  
						}
					}
					// Nothing is sent when no bitmap was produced; the Handler must run on the UI
					// thread because insertImageView touches views.
					if(!bitmapMap.isEmpty()){
						Message msg=new Message();
						msg.what=MESSAGE_WHAT;
						msg.obj=bitmapMap;
						handler.sendMessage(msg);
					}
				};
			}.start();
		}
	}
	
	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}
	
	public void setImagePath(String imagePath) {
		this.cameraImagePath = imagePath;
	}

	/**
	 * 获取文件列表
	 * @return
	 */
	public List<File> getFiles(){
		// Returns a new list each time, in HashMap order, so callers can change it without
		// touching the map.
		return fileMap.isEmpty()?new ArrayList<File>():new ArrayList<File>(fileMap.values());
	}

	/**
	 * 清空文件集
	 */
	public void clearFiles(){
		fileMap.clear();
		clearImageView();
	}
	
	/**
	 * 清除已载入视图中的图片
	 * 父布局中只保留最后的添加按钮
	 */
	private void clearImageView(){
		// Removes every child before the last one, the add group; with one child or none, nothing
		// changes.
		int count=imageScrollLl.getChildCount();
		if(count>1){
			imageScrollLl.removeViews(0, count-1);
		}
	}
	
	/**
	 * 用于监听添加图片点击事件
	 */
	public interface AddImageClickListener{
		/**
		 * Called with no arguments; the listener decides whether to start the camera, the gallery
		 * or the multi-select screen.
		 */
		public void onClick();
	}
}
