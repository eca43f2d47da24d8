/*
 * Shows a plain list in an AlertDialog; tapping a row reports that row's text and index to the
 * host activity, and AlertDialog then closes. show passes the title and items through the fragment
 * arguments. There are no buttons, so closing the dialog any other way gives no callback.
 */
package cn.welsavik.util.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

/**
 * 类功能说明：列表对话框：点击一项即回调页面的DialogListener.ListViewDialogListener<br/>
 */
public class ListViewDialogFragment extends DialogFragment {

	private static final String TAG = "list_view_dialog";
	private static final String ARG_TITLE = "title";
	private static final String ARG_ITEMS = "items";

	/**
	 * 显示列表对话框
	 * 
	 * @param activity 页面，实现DialogListener.ListViewDialogListener
	 * @param title 标题
	 * @param items 列表项
	 */
	public static void show(FragmentActivity activity, String title, String[] items) {
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putStringArray(ARG_ITEMS, items);
		ListViewDialogFragment fragment = new ListViewDialogFragment();
		fragment.setArguments(args);
		fragment.show(activity.getSupportFragmentManager(), TAG);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The click handler uses this same array, so which always indexes a shown row. For
		// example, tapping the second row sends items[1] and 1.
		final String[] items = getArguments().getStringArray(ARG_ITEMS);
		return new AlertDialog.Builder(getActivity()).setTitle(getArguments().getString(ARG_TITLE))
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (getActivity() instanceof DialogListener.ListViewDialogListener) {
							((DialogListener.ListViewDialogListener) getActivity()).onListItemSelected(items[which],
									which);
						}
					}
				}).create();
	}
}
