package cn.welsavik.util.localPic;

import java.util.List;

/**
 * 类功能说明：相册中的一个图片文件夹<br/>
 */
public class ImageBucket {
	// 图片数
	public int count = 0;
	// 文件夹名
	public String bucketName;
	// 文件夹中的图片
	public List<ImageItem> imageList;
	// 是否为当前选中的文件夹
	public boolean isSelect = false;
}
