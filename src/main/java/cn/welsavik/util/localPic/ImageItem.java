/*
 * A serializable record of one album picture: its media-store id, thumbnail and full-size paths,
 * and whether the user has selected it.
 */
package cn.welsavik.util.localPic;

import java.io.Serializable;

/**
 * 类功能说明：相册中的一张图片<br/>
 * imageId不大于0的项是相册页中的拍照格，不是图片。
 */
public class ImageItem implements Serializable {
	private static final long serialVersionUID = 1L;

	// 媒体库中的图片ID
	public int imageId;
	// 缩略图路径
	public String thumbnailPath;
	// 图片路径
	public String imagePath;
	// 是否已选中
	public boolean isSelected = false;
}
