/*
 * Builds an image URL from a domain prefix chosen by a type name, opens an HTTP GET and returns
 * the body stream only on status 200, otherwise null. The second method copies such a stream into
 * a file, creating the parent directory if needed, and closes both streams. A stream from
 * getInputStream can be handed straight to saveInputStream, which closes it when done.
 */
package cn.welsavik.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**   
 * ClassName: DownloadBitmap <br/> 
 * function: 网络图片下载与保存
 */
public class DownloadBitmap {

	/**
	 * 
	 * 获取网络图片流
	 * 
	 * @param context
	 * @param boothAddressTypeName
	 *            ‘no’不加地址头，直接获取图片，‘’加加系统图片地址头
	 * @param url
	 * @return
	 */
	public static InputStream getInputStream(Context context,
			String boothAddressTypeName, String url) {

		InputStream inputStream = null;
		String bitmapUrl = "";
		// canyin and mendian use their own domain keys, no uses url unchanged, and anything else,
		// including null or empty, uses imageDomain; equals on the literal keeps a null type from
		// throwing.
		if ("canyin".equals(boothAddressTypeName)) {

			String urlPrefixUrl = ActivityUtil.getUrlPrefixUrl(context,
					"imageDomainCanyin");
			bitmapUrl = urlPrefixUrl + url;
		} else if ("mendian".equals(boothAddressTypeName)) {
			String urlPrefixUrl = ActivityUtil.getUrlPrefixUrl(context,
					"imageDomainMendian");
			bitmapUrl = urlPrefixUrl + url;
		} else if ("no".equals(boothAddressTypeName)) {
			bitmapUrl = url;

		} else {
			String urlPrefixUrl = ActivityUtil.getUrlPrefixUrl(context,
					"imageDomain");
			bitmapUrl = urlPrefixUrl + url;
		}
		try {

			// A malformed URL throws here and is caught below, giving null.
			URL bitmapUrl2 = new URL(bitmapUrl);
			String bitmapUrlPath = bitmapUrl2.toString();
			if (!StringUtil.isNull(bitmapUrlPath)) {
				HttpURLConnection uRLConnection = (HttpURLConnection) bitmapUrl2
						.openConnection();

				// The 5000 ms limit applies to connecting.
				uRLConnection.setConnectTimeout(5000);// 5秒
				uRLConnection.setDoInput(true);// 是否读入
				uRLConnection.setRequestMethod("GET");// 请求方法
				// Any other status, for example 404, leaves inputStream null.
				if (200 == uRLConnection.getResponseCode()) {
					inputStream = uRLConnection.getInputStream();

				} else {
					Log.v("inputStream", bitmapUrl2 + "_链接失败");

				}
			}

		} catch (Exception e) {

			Log.w("url", e.toString());
			e.printStackTrace();
		}
		return inputStream;

	}

	/**
	 * 
	 * 保存bitmap到指定文件
	 * 
	 * @param inputStream
	 * @param savePahe
	 */
	public static void saveInputStream(InputStream inputStream, String savePahe) {

		FileOutputStream out = null;
		// Copies in 1024-byte chunks.
		byte[] data = new byte[1024];
		if (inputStream == null) {
			Log.v("inputStream", "data数组为空");
			return;
		}
		try {

			int len = 0;

			// 创建根目录
			File part = new File(savePahe.substring(0,
					savePahe.lastIndexOf("/")));
			// The parent is the text before the last slash, so savePahe must contain a slash.
			if (part.exists()) {
				// A null inputStream returns earlier, so no empty file is created here.
				out = new FileOutputStream(savePahe);
				if (inputStream != null) {
					// Only len bytes are written per read, so a short final chunk adds no padding;
					// read returns -1 at end of stream.
					while (-1 != (len = inputStream.read(data))) {
						out.write(data, 0, len);

					}
				} else {
					Log.v("inputStream", "data数组为空");
				}
			} else {
				// mkdirs also creates any missing ancestor directories.
				part.mkdirs();
				out = new FileOutputStream(savePahe);
				if (inputStream != null) {
					while (-1 != (len = inputStream.read(data))) {
						out.write(data, 0, len);
					}
				}

			}

		} catch (IOException e) {
			e.printStackTrace();

		} finally {
			// The input stream is closed even after an error, so callers cannot reuse it.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();

				}
			}

		}

	}

}
