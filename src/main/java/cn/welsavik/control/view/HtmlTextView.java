/*
 * TextView with two text setters: one renders the string as HTML through Html.fromHtml, and the
 * other only swaps expression characters for images via FaceConversionUtil. Both show null as
 * empty text.
 */
package cn.welsavik.control.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.welsavik.util.FaceConversionUtil;

/**
 * 显示HTML文本（及表情）的TextView
 */
public class HtmlTextView extends TextView {

	public HtmlTextView(Context context) {
		super(context);
	}

	public HtmlTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HtmlTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 按HTML显示文本，null显示为空
	 * @param html HTML文本
	 */
	public void setTextHtml(String html) {
		if (html == null) {
			setText("");
			return;
		}
		// Markup is interpreted, so tags in the text are rendered rather than shown literally.
		setText(Html.fromHtml(html));
	}

	/**
	 * 只把表情字符换成表情图片显示，其余按原文显示
	 * @param text 文本
	 * @param faceConversionUtil 表情转换工具
	 */
	public void setTextEmojiOnly(String text, FaceConversionUtil faceConversionUtil) {
		if (text == null) {
			setText("");
			return;
		}
		// Unlike setTextHtml, the text is not parsed as HTML here.
		setText(faceConversionUtil.getExpressionString(getContext(), text));
	}
}
