package cn.welsavik.control.zxing;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码图片生成工具
 */
public class QRCodeUtil {

	/** 二维码图片的边长（像素） */
	private static final int QR_SIZE = 400;
	/** 中间头像占二维码边长的比例 */
	private static final int LOGO_RATIO = 5;

	/**
	 * 生成中间带头像的二维码名片
	 * @param content 二维码内容
	 * @param logo 中间的头像，为null时不加头像
	 * @return 二维码图片，生成失败时为null
	 */
	public static Bitmap createQRCode(String content, Bitmap logo) {
		int[] pixels;
		try {
			// 高容错级别，中间被头像遮住的部分仍可识别
			pixels = encode(content, QR_SIZE, ErrorCorrectionLevel.H);
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
		if (logo != null && logo.getWidth() > 0 && logo.getHeight() > 0) {
			int logoSize = QR_SIZE / LOGO_RATIO;
			int start = (QR_SIZE - logoSize) / 2;
			for (int y = 0; y < logoSize; y++) {
				for (int x = 0; x < logoSize; x++) {
					pixels[(start + y) * QR_SIZE + start + x] = logo.getPixel(x * logo.getWidth() / logoSize,
							y * logo.getHeight() / logoSize);
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, QR_SIZE, 0, 0, QR_SIZE, QR_SIZE);
		return bitmap;
	}

	/**
	 * 生成二维码图片
	 * @param content 二维码内容
	 * @return 二维码图片
	 * @throws WriterException 内容无法编码时
	 */
	public static Bitmap cretaeBitmap(String content) throws WriterException {
		int[] pixels = encode(content, QR_SIZE, ErrorCorrectionLevel.M);
		Bitmap bitmap = Bitmap.createBitmap(QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, QR_SIZE, 0, 0, QR_SIZE, QR_SIZE);
		return bitmap;
	}

	/**
	 * 把内容编码成黑白像素
	 */
	private static int[] encode(String content, int size, ErrorCorrectionLevel level) throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.ERROR_CORRECTION, level);
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
		int[] pixels = new int[size * size];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				pixels[y * size + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		return pixels;
	}
}
