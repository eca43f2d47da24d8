/*
 * Tells an ImageCallback where a loaded bitmap came from.
 */
package cn.welsavik.util.loadImage;

/**
 * 图片的来源：内存缓存、本地缓存文件或网络
 */
public enum LoadImageCacheMode {
	MEMORY, FILE, NETWORK
}
