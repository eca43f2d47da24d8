/*
 * Builds a message dialog with an optional title, text and two buttons. SimpleDialogBuilder
 * collects the settings, and its show writes them to the fragment arguments and shows the
 * fragment. onCreateDialog reads them back and adds only the parts that were set. On each button
 * click, getDialogListener picks a receiver (the target fragment first, then the activity), and
 * getRequestCode supplies the code to pass. Because everything lives in the arguments and the
 * target link, the dialog rebuilds the same way after recreation.
 */
package cn.welsavik.util.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * 类功能说明：提示对话框：标题、内容与确定/取消按钮<br/>
 * 点击按钮时回调目标Fragment（若设置且实现了DialogListener.ISimpleDialogListener），否则回调页面，
 * 并传回创建时给定的请求码。用法：
 * 
 * <pre>
 * SimpleDialogFragment.createBuilder(context, getSupportFragmentManager()).setTitle("提示")
 * 		.setMessage("...").setPositiveButtonText("确定").setNegativeButtonText("取消").setRequestCode(42).show();
 * </pre>
 */
public class SimpleDialogFragment extends DialogFragment {

	// 未设置请求码时的请求码
	public static final int DEFAULT_REQUEST_CODE = -42;
	// 默认的标签
	public static final String DEFAULT_TAG = "simple_dialog";

	/**
	 * These argument keys are shared by the builder's show and by onCreateDialog, so both sides
	 * must use the same names.
	 */
	private static final String ARG_TITLE = "title";
	private static final String ARG_MESSAGE = "message";
	private static final String ARG_POSITIVE = "positive_button";
	private static final String ARG_NEGATIVE = "negative_button";
	private static final String ARG_REQUEST_CODE = "request_code";

	/**
	 * 创建对话框的构建器
	 */
	public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
		// Each call gives a fresh builder with the default request code and tag.
		return new SimpleDialogBuilder(fragmentManager);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		String title = args.getString(ARG_TITLE);
		// A null title, message or button text leaves that part out. For example, with no negative
		// text, the dialog shows only the positive button.
		if (title != null) {
			builder.setTitle(title);
		}
		String message = args.getString(ARG_MESSAGE);
		if (message != null) {
			builder.setMessage(message);
		}
		String positive = args.getString(ARG_POSITIVE);
		if (positive != null) {
			builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The receiver is looked up at click time rather than at creation, so it
					// reflects the current activity after recreation.
					DialogListener.ISimpleDialogListener listener = getDialogListener();
					if (listener != null) {
						listener.onPositiveButtonClicked(getRequestCode());
					}
				}
			});
		}
		String negative = args.getString(ARG_NEGATIVE);
		if (negative != null) {
			builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DialogListener.ISimpleDialogListener listener = getDialogListener();
					if (listener != null) {
						listener.onNegativeButtonClicked(getRequestCode());
					}
				}
			});
		}
		return builder.create();
	}

	/**
	 * 请求码：有目标Fragment时为其请求码，否则为构建时设置的请求码
	 */
	protected int getRequestCode() {
		// When the target was set through the builder, this code equals the stored one, because
		// the builder's setTargetFragment writes both.
		if (getTargetFragment() != null) {
			return getTargetRequestCode();
		}
		// Without a target, this returns the stored code, or DEFAULT_REQUEST_CODE if the arguments
		// hold none.
		return getArguments().getInt(ARG_REQUEST_CODE, DEFAULT_REQUEST_CODE);
	}

	/**
	 * 回调对象：目标Fragment优先，其次为页面
	 */
	protected DialogListener.ISimpleDialogListener getDialogListener() {
		Fragment target = getTargetFragment();
		// A target that does not implement the interface is skipped and the activity is tried
		// next. A null result means the click only closes the dialog.
		if (target instanceof DialogListener.ISimpleDialogListener) {
			return (DialogListener.ISimpleDialogListener) target;
		}
		if (getActivity() instanceof DialogListener.ISimpleDialogListener) {
			return (DialogListener.ISimpleDialogListener) getActivity();
		}
		return null;
	}

	/**
	 * 类功能说明：提示对话框的构建器<br/>
	 */
	public static class SimpleDialogBuilder {
		private final FragmentManager fragmentManager;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		/**
		 * Starts at DEFAULT_REQUEST_CODE. Both setRequestCode and setTargetFragment overwrite it,
		 * so whichever is called last wins.
		 */
		private int requestCode = DEFAULT_REQUEST_CODE;
		private String tag = DEFAULT_TAG;
		private Fragment targetFragment;

		/**
		 * Instances are obtained through createBuilder.
		 */
		protected SimpleDialogBuilder(FragmentManager fragmentManager) {
			this.fragmentManager = fragmentManager;
		}

		public SimpleDialogBuilder setTitle(String title) {
			this.title = title;
			return this;
		}

		public SimpleDialogBuilder setMessage(String message) {
			this.message = message;
			return this;
		}

		public SimpleDialogBuilder setPositiveButtonText(String text) {
			this.positiveButtonText = text;
			return this;
		}

		public SimpleDialogBuilder setNegativeButtonText(String text) {
			this.negativeButtonText = text;
			return this;
		}

		/**
		 * 回调时传回的请求码
		 */
		public SimpleDialogBuilder setRequestCode(int requestCode) {
			this.requestCode = requestCode;
			return this;
		}

		public SimpleDialogBuilder setTag(String tag) {
			this.tag = tag;
			return this;
		}

		/**
		 * 回调目标Fragment，并以requestCode为请求码
		 */
		public SimpleDialogBuilder setTargetFragment(Fragment fragment, int requestCode) {
			this.targetFragment = fragment;
			this.requestCode = requestCode;
			return this;
		}

		/**
		 * 显示对话框
		 */
		public DialogFragment show() {
			// Null texts are still put in the bundle and read back as null, which is what makes
			// onCreateDialog leave those parts out.
			Bundle args = new Bundle();
			args.putString(ARG_TITLE, title);
			args.putString(ARG_MESSAGE, message);
			args.putString(ARG_POSITIVE, positiveButtonText);
			args.putString(ARG_NEGATIVE, negativeButtonText);
			args.putInt(ARG_REQUEST_CODE, requestCode);
			SimpleDialogFragment fragment = new SimpleDialogFragment();
			fragment.setArguments(args);
			// The target is linked only when one was set, and the link decides which receiver and
			// which code the clicks use.
			if (targetFragment != null) {
				fragment.setTargetFragment(targetFragment, requestCode);
			}
			fragment.show(fragmentManager, tag);
			return fragment;
		}
	}
}
