/*
 * Shares a fixed text through the system share chooser. Every public share method goes through
 * share, which builds a plain-text ACTION_SEND Intent and differs only in the chooser title; the
 * receiving app is whichever the user picks. shareBussinessWX and shareWb also close the optional
 * dialog afterwards.
 */
package cn.welsavik.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

/**
 * 类功能说明：分享文字<br/>
 * 通过系统的分享(ACTION_SEND)选择器把文字交给微信、微博等应用。
 */
public class ShareUtil {

	/**
	 * Used to start the chooser; share adds NEW_TASK when this is not an Activity.
	 */
	private Context context;
	// 分享的文字
	private String shareText;
	// 分享对话框，分享后关闭
	private Dialog dialog;

	public ShareUtil(Context context, String shareText) {
		this(context, shareText, null);
	}

	public ShareUtil(Context context, String shareText, Dialog dialog) {
		this.context = context;
		this.shareText = shareText;
		this.dialog = dialog;
	}

	/**
	 * 注册到微信：分享经由系统选择器完成，无需注册
	 */
	public void registWX() {
	}

	/**
	 * 是否支持分享到朋友圈：系统选择器列出所有可接收文字的应用，始终支持
	 */
	public boolean checkVersion() {
		return true;
	}

	/**
	 * 分享商家信息到微信
	 * 
	 * @param isTimeline true 朋友圈，false 好友
	 */
	public void shareBussinessWX(boolean isTimeline) {
		// Only the chooser title changes with isTimeline; the user may still pick any app. The
		// dialog is closed after the chooser is started.
		share(isTimeline ? "分享到朋友圈" : "分享给微信好友");
		dismissDialog();
	}

	/**
	 * 分享应用到微信
	 * 
	 * @param isTimeline true 朋友圈，false 好友
	 */
	public void shareWX(boolean isTimeline) {
		// Unlike shareBussinessWX, this leaves the dialog open.
		share(isTimeline ? "分享到朋友圈" : "分享给微信好友");
	}

	/**
	 * 分享到微博
	 */
	public void shareWb() {
		share("分享到微博");
		dismissDialog();
	}

	private void share(String title) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		Intent chooser = Intent.createChooser(intent, title);
		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof android.app.Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
