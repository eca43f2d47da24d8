/*
 * Lays out a list of content items vertically. Each "text" item becomes an HtmlTextView, and each
 * "image" item becomes a grey frame holding a placeholder icon under an image that
 * CommonConstant.downloadImage loads; items of any other type are ignored. In the default
 * two-column mode, consecutive images are paired into rows of half-width cells. In single-column
 * mode, each image gets its own row scaled against the control width. That width comes from the
 * constructor, setWidth or the first layout pass. Tapping an image opens the big-image view over
 * every image in the list.
 */
package cn.welsavik.control.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.ShowBigImageActivity;
import cn.welsavik.pojo.SocietyCard;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.loadImage.LoadImageCache;
import cn.welsavik.util.loadImage.LoadImageCacheMode;
import cn.welsavik.zan_society.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义富文本控件类
 * @description :
 * 该控件可以渲染显示标签html文件
 */

public class CustomTextView extends LinearLayout {

	// 控件的宽度
	private int textViewWidth;
	private Context context;
	// 自定义属性的节点数组
	private TypedArray typedArray;
	// 是否单列显示，默认是双列
	private boolean isSingleColumn = false;

	public CustomTextView(Context context, int textViewWidth) {
		super(context);
		this.context = context;
		this.textViewWidth = textViewWidth;
		// Built in code there is no AttributeSet, so text color and size come from the theme or
		// from the defaults in setText. No layout listener is added either, so the width is only
		// what is passed here or to setWidth.
		typedArray = context.obtainStyledAttributes(null, R.styleable.customTextView);
		setOrientation(LinearLayout.VERTICAL);
	}
	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOrientation(LinearLayout.VERTICAL);
		// 获取自定义属性值
		typedArray = context.obtainStyledAttributes(attrs,R.styleable.customTextView);
		// 监听控件本身,目的获取控件宽度
		getWidthHeight();
	}

	/**
	 * 设置是否单列显示(默认为双列)
	 * @param isSingleColumn
	 */
	public void setIsSingleColumn(boolean isSingleColumn) {
		this.isSingleColumn = isSingleColumn;
	}

	/** 监听控件本身 */
	private void getWidthHeight() {
		ViewTreeObserver vto2 = getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				
				// The listener removes itself, so the width is read once, after the first layout.
				// A setText call made before that sees 0 unless setWidth was used.
				textViewWidth = getWidth();
			}
		});
	}
	
	/**
	 * 设置控件宽度
	 * @param textViewWidth
	 */
	public void setWidth(int textViewWidth){
		this.textViewWidth = textViewWidth;
	}

	/**
	 * 设置富文本内容
	 * @param data
	 */
	public void setText(List<SocietyCard.ContentContainer> data) {
		// A null list adds nothing. Children from an earlier call are not removed, so each call
		// appends to what is already shown.
		if (data != null) {
			LinearLayout layoutDouble = null;
			// 获取5dp数值
			int fivedp = ActivityUtil.dip2px(context, 5);
			// 默认颜色
			int defaultColor = Color.BLUE;
			int defaultSize = 16;
			// 文字颜色
			defaultColor = typedArray.getColor(2, defaultColor);
			// 文字大小
			float textSize = typedArray.getFloat(3, defaultSize);

			int dataSize = data.size();
			for (int i = 0; i < dataSize; i++) {
				SocietyCard.ContentContainer contentContainer = data.get(i);
				String type = contentContainer.type;
				final String value = contentContainer.value;
				if (type.equals("image")) {
					// 判断是否单列显示
					if(!isSingleColumn){
						double imgTmpWidth = Integer.valueOf(contentContainer.width);
						double imgTmpHeight = Integer.valueOf(contentContainer.height);
						// Items with a zero width or height get no view, though they still appear
						// in the image list used by the click handler.
						if(imgTmpWidth == 0 || imgTmpHeight == 0) continue;

						// 最外层布局
						RelativeLayout relativeLayout = new RelativeLayout(context);
						// 行布局参数
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						// 设置边距
						layoutParams.setMargins(0, 0, fivedp/2, fivedp/2);
						// Each cell is half the width left after one 5dp gap. For example, a
						// 1080px control at 15px per 5dp gives cells of (1080 - 15) / 2 = 532px,
						// with a 7px right and bottom margin.
						layoutParams.width = (textViewWidth - fivedp)/2;
						relativeLayout.setLayoutParams(layoutParams);
						
						ExactlyImageView contentImageView = new ExactlyImageView(context);
						// 图片布局参数
						RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
						contentImageView.setLayoutParams(layoutParams2);
						// 默认图片
						ImageView defaultImageView = null;
						// 判断图片如果小于默认值，则为初始状态
						int defaultWidth = ActivityUtil.dip2px(context, imgDefaultWidth); 
						int defaultHeight = ActivityUtil.dip2px(context, imgDefaultHeight);
						// The placeholder is 60x31dp unless the image is no larger than that on
						// either side. In that case it becomes as wide as the image and half that
						// width in height: a 100x300 image at 3x density (default placeholder
						// 180x93) gets a 100x50 placeholder.
						if(imgTmpWidth <= defaultWidth || imgTmpHeight <= defaultHeight){
							defaultWidth = (int) imgTmpWidth;
							defaultHeight = (int) imgTmpWidth/2;
						}

						defaultImageView = new ImageView(context);
						// 根据默认图片参数设置
						RelativeLayout.LayoutParams layoutParamssss = new RelativeLayout.LayoutParams(defaultWidth, defaultHeight);
						layoutParamssss.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
						defaultImageView.setLayoutParams(layoutParamssss);
						defaultImageView.setBackgroundResource(R.drawable.card_default_icon);
						relativeLayout.addView(defaultImageView);
						
						// 最后再添加图片，使其显示在默认图上层
						relativeLayout.addView(contentImageView);
						// 添加点击事件,点击显示大图
						contentImageView.setOnClickListener(new ShowBigImageListener(data,value));
						relativeLayout.setBackgroundColor(Color.parseColor("#ededed"));

						// An image goes into a pending row only when the next item is also an
						// image; the second image completes the row, which is then attached, and a
						// full row is replaced by a new one. For images A, B, C: A waits in a row,
						// B fills and attaches it, and C starts a fresh row but, being last, is
						// added on its own. The pairing looks only at the next item's type.
						if(layoutDouble == null){
							layoutDouble = new LinearLayout(context);
							layoutDouble.setOrientation(LinearLayout.HORIZONTAL);;
						}
						// 双图判断
						if(layoutDouble.getChildCount() == 2){
							layoutDouble = new LinearLayout(context);
							layoutDouble.setOrientation(LinearLayout.HORIZONTAL);
						}
						if(layoutDouble.getChildCount() == 1){
							layoutDouble.addView(relativeLayout);
							addView(layoutDouble);
						}else if(i < dataSize - 1 && data.get(i+1).type.equals("image")){
							layoutDouble.addView(relativeLayout);
						}else{
							addView(relativeLayout);
						}
						// 显示图片
						String urlimg = "";
						// Values starting with "http" (which also covers "https") or "www" go
						// through changeImageUrlNoDomain; all others go through changeImageUrl.
						// Both are given the host context's class.
						if(value.startsWith("http") || value.startsWith("https") || value.startsWith("www")){
							// 域名头过滤
							urlimg = ActivityUtil.changeImageUrlNoDomain(context, context.getClass(), value);
						}else{
							// 域名头添加
							urlimg = ActivityUtil.changeImageUrl(context, context.getClass(), value);
						}
						String tagimg = urlimg+","+true;
						// The load is queued unless the view's tag already equals the URL followed
						// by ",true".
						if(!tagimg.equals(String.valueOf(contentImageView.getTag()))){
							CommonConstant.downloadImage.addTask(urlimg, contentImageView, 
									new LoadImageCache.ImageCallback() {
										@Override
										public void imageLoaded(ImageView imageView, Bitmap imageBitmap, String imageUrl) {
										}
										// When the bitmap arrives, the grey background of the
										// enclosing frame is cleared and the bitmap is set. The
										// other callback overload does nothing.
										@Override
										public void imageLoaded(ImageView imageView, Bitmap imageBitmap, 
												LoadImageCacheMode callBackTag) {
											((View)imageView.getParent()).setBackgroundColor(Color.TRANSPARENT);
											imageView.setImageBitmap(imageBitmap);
										}
									});
						}
						CommonConstant.downloadImage.doTask(context.getClass().getName());
					}else{
						double imgTmpWidth = Integer.valueOf(contentContainer.width);
						// Single-column width: an image wider than the control is clamped to the
						// control width, and one under half of it is enlarged to two thirds of it;
						// otherwise the raw width is kept. With a 1080px control, 2000 becomes
						// 1080, 400 becomes 720 and 700 stays 700. A control width of 0 keeps the
						// raw width.
						double checkWidth = imgTmpWidth;
						// 图片如果大于控件宽度
						if (textViewWidth != 0 && imgTmpWidth > textViewWidth) {
							checkWidth = textViewWidth;
						// 图片如果不到控件宽度一半
						}else if(textViewWidth != 0 && imgTmpWidth < textViewWidth/2){
							checkWidth = textViewWidth * 2.0 / 3.0;
						}
						// 判断高度
						double checkHeight = 0;
						// Height is scaled by the same factor as the width, so a 2000x1000 image
						// shown 1080 wide gives 1000 / (2000 / 1080) = 540. A zero raw width keeps
						// the raw height and is skipped just below.
						if(checkWidth == 0 || imgTmpWidth/checkWidth == 0){
							checkHeight = Integer.valueOf(contentContainer.height);
						}else{
							checkHeight = Integer.valueOf(contentContainer.height) / (imgTmpWidth/checkWidth);
						}
						if(checkWidth == 0 || checkHeight == 0) continue;
						// 最外层布局
						RelativeLayout relativeLayout = new RelativeLayout(context);
						// 行布局参数
						LinearLayout.LayoutParams reLayoutParamss = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						// 设置边距
						reLayoutParamss.setMargins(0, 0, 0, fivedp/2);
						relativeLayout.setLayoutParams(reLayoutParamss);
						
						RecycleImageView contentImageView = new RecycleImageView(context);
						// 图片布局参数
						RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams((int)checkWidth, (int)checkHeight);
						layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
						contentImageView.setLayoutParams(layoutParams2);
						// 默认图片
						ImageView defaultImageView = null;
						// 判断图片如果小于默认值，则为初始状态
						int defaultWidth = ActivityUtil.dip2px(context, imgDefaultWidth); 
						int defaultHeight = ActivityUtil.dip2px(context, imgDefaultHeight);
						if(checkWidth <= defaultWidth || checkHeight <= defaultHeight){
							defaultWidth = (int) checkWidth;
							defaultHeight = (int) checkWidth/2;
						}
							defaultImageView = new ImageView(context);
							// 根据默认图片参数设置
							RelativeLayout.LayoutParams layoutParamssss = new RelativeLayout.LayoutParams(defaultWidth, defaultHeight);
							layoutParamssss.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
							defaultImageView.setLayoutParams(layoutParamssss);
							defaultImageView.setBackgroundResource(R.drawable.card_default_icon);
							relativeLayout.addView(defaultImageView);
						
						// 最后再添加图片，使其显示在默认图上层
						relativeLayout.addView(contentImageView);
						// 添加点击事件,点击显示大图
						contentImageView.setOnClickListener(new ShowBigImageListener(data,value));
						relativeLayout.setBackgroundColor(Color.parseColor("#ededed"));

						addView(relativeLayout);
						// 显示图片
						String urlimg = "";
						if(value.startsWith("http") || value.startsWith("https") || value.startsWith("www")){
							// 域名头过滤
							urlimg = ActivityUtil.changeImageUrlNoDomain(context, context.getClass(), value);
						}else{
							// 域名头添加
							urlimg = ActivityUtil.changeImageUrl(context, context.getClass(), value);
						}
						String tagimg = urlimg+","+true;
						if(!tagimg.equals(String.valueOf(contentImageView.getTag()))){
							CommonConstant.downloadImage.addTask(urlimg, contentImageView);
						}
						CommonConstant.downloadImage.doTask(context.getClass().getName());
					}
				} else if (type.equals("text")) {
					// Text items span the full width and are rendered through HtmlTextView. They
					// take the color and size read from the attributes, with the size in dp, and
					// 1.3x line spacing.
					HtmlTextView textView = new HtmlTextView(context);
					textView.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					textView.setTextHtml(value);
					textView.setTextColor(defaultColor);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
					// 行距
					textView.setLineSpacing(0f, 1.3f);
					addView(textView);
				}
			}
		}

	}
	/** 默认图片宽度 */
	private static final int imgDefaultWidth = 60;
	/** 默认读图片高度 */
	private static final int imgDefaultHeight = 31;
	/**
	 * 图片点击事件类
	 * @description :
	 *	自定义图片点击事件，加载大图显示
	 */
	private class ShowBigImageListener implements View.OnClickListener {

		/**
		 * Holds the whole content list, so a click can show every image and not only the one in
		 * its own row.
		 */
		private List<SocietyCard.ContentContainer> data;
		private String currentUrl;

		public ShowBigImageListener(List<SocietyCard.ContentContainer> data, String currentUrl) {
			this.data = data;
			this.currentUrl = currentUrl;
		}

		@Override
		public void onClick(View v) {
			if (data != null) {
				// 默认显示第一张
				int positon = 0;
				StringBuffer uBuffer = new StringBuffer();
				List<String> urls = new ArrayList<String>();
				int dataSize = data.size();
				// 整理所有的图片链接
				for (int i = 0; i < dataSize; i++) {
					SocietyCard.ContentContainer contentContainer = data.get(i);
					if (contentContainer.type.equals("image")) {
						urls.add(contentContainer.value);
					}
				}
				// 封装链接，最终形成 url1,url2
				for (int j = 0; j < urls.size(); j++) {
					// URLs are rebuilt here with ShowBigImageActivity as the class argument rather
					// than the host class, then joined with commas.
					String value = urls.get(j);
					String urlimg = "";
					if(value.startsWith("http") || value.startsWith("https") || value.startsWith("www")){
						// 域名头过滤
						urlimg = ActivityUtil.changeImageUrlNoDomain(context, ShowBigImageActivity.class, value);
					}else{
						// 域名头添加
						urlimg = ActivityUtil.changeImageUrl(context, ShowBigImageActivity.class, value);
					}
					if(j == 0){
						uBuffer.append(urlimg);
					}else{
						uBuffer.append("," + urlimg);
					}
					// The position is the clicked image's index among image items only. If the
					// same value appears twice the last match wins, and an unmatched value keeps
					// position 0. For items [text, a, b], a click on b sends both rebuilt URLs
					// with position 1.
					if(currentUrl != null && currentUrl.equals(value)){
						positon = j;
					}
				}
				// If there are no image items the buffer is empty, and nothing opens.
				if(!StringUtil.isNull(uBuffer.toString())){
					ActivityUtil.showBigImageActivity(context, uBuffer.toString(), positon, 0);
				}
			}
		}

	}

}
