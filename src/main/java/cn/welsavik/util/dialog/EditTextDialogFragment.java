/*
 * Shows a single input field in an AlertDialog and sends the trimmed text to the host activity.
 * show stores the title, starting text, request code and input type in the fragment arguments, and
 * onCreateDialog builds the EditText from them. The positive button passes the text along with the
 * request code. The type string picks the keyboard and line mode; any value other than the two
 * constants, including null, gives a plain single-line field.
 */
package cn.welsavik.util.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.widget.EditText;

/**
 * 类功能说明：输入对话框：点击确定时把输入内容回调给页面的DialogListener.IEditTextDialogListener<br/>
 */
public class EditTextDialogFragment extends DialogFragment {

	private static final String TAG = "edit_text_dialog";
	private static final String ARG_TITLE = "title";
	private static final String ARG_CONTENT = "content";
	private static final String ARG_REQUEST_CODE = "request_code";
	private static final String ARG_TYPE = "type";

	/** 输入类型：多行文字 */
	public static final String TYPE_CONTENT = "text_content";
	/** 输入类型：手机号码 */
	public static final String TYPE_MOBILE = "mobile";

	/**
	 * 显示输入对话框
	 * 
	 * @param activity 页面，实现DialogListener.IEditTextDialogListener
	 * @param title 标题
	 * @param content 输入框中原有的内容
	 * @param requestCode 回调时传回的请求码
	 * @param type 输入类型："text_title"单行文字，"text_content"多行文字，"mobile"手机号码
	 */
	public static void show(FragmentActivity activity, String title, String content, int requestCode, String type) {
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_CONTENT, content);
		args.putInt(ARG_REQUEST_CODE, requestCode);
		args.putString(ARG_TYPE, type);
		EditTextDialogFragment fragment = new EditTextDialogFragment();
		fragment.setArguments(args);
		fragment.show(activity.getSupportFragmentManager(), TAG);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Bundle args = getArguments();
		final EditText editText = new EditText(getActivity());
		// A fixed id lets the framework save and restore the typed text when the dialog is
		// recreated.
		editText.setId(android.R.id.edit);
		String type = args.getString(ARG_TYPE);
		if (TYPE_MOBILE.equals(type)) {
			// Mobile type uses a phone keyboard on a single line.
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
			editText.setSingleLine(true);
		} else if (TYPE_CONTENT.equals(type)) {
			// Content type allows multi-line text with at least three visible lines.
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			editText.setMinLines(3);
		} else {
			editText.setSingleLine(true);
		}
		// The starting text is applied only on first creation. After recreation, the restored
		// typed text is kept instead of being overwritten.
		if (savedInstanceState == null && args.getString(ARG_CONTENT) != null) {
			editText.setText(args.getString(ARG_CONTENT));
			// Puts the cursor at the end of the starting text.
			editText.setSelection(editText.getText().length());
		}
		return new AlertDialog.Builder(getActivity()).setTitle(args.getString(ARG_TITLE)).setView(editText)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Input made only of spaces arrives as an empty string. Hosts that do not
						// implement the listener get nothing.
						if (getActivity() instanceof DialogListener.IEditTextDialogListener) {
							((DialogListener.IEditTextDialogListener) getActivity()).onEditText(
									editText.getText().toString().trim(), args.getInt(ARG_REQUEST_CODE));
						}
					}
				}).setNegativeButton("取消", null).create();
	}
}
