/*
 * Shows a multi-choice AlertDialog inside a DialogFragment and reports the ticked items to the
 * host activity. show packs the title and items into the fragment arguments, and onCreateDialog
 * builds the list from them together with a checked-state array. That array is the shared state:
 * list clicks write into it, onSaveInstanceState stores it, and onCreateDialog restores it after
 * recreation, so ticks survive rotation. The positive button turns the ticks into a map and
 * delivers it.
 */
package cn.welsavik.util.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import java.util.HashMap;

/**
 * 类功能说明：多选对话框：点击确定时把选中项回调给页面的DialogListener.ICheckBoxDialogListener<br/>
 */
public class CheckBoxDialogFragment extends DialogFragment {

	private static final String TAG = "check_box_dialog";
	private static final String ARG_TITLE = "title";
	private static final String ARG_ITEMS = "items";
	private static final String STATE_CHECKED = "checked";

	/**
	 * Holds one flag per item, indexed like items. The AlertDialog shows it as the initial ticks,
	 * and the click listener keeps it current.
	 */
	private boolean[] checked;

	/**
	 * 显示多选对话框
	 * 
	 * @param activity 页面，实现DialogListener.ICheckBoxDialogListener
	 * @param title 标题
	 * @param items 选项
	 */
	public static void show(FragmentActivity activity, String title, String[] items) {
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putStringArray(ARG_ITEMS, items);
		CheckBoxDialogFragment fragment = new CheckBoxDialogFragment();
		fragment.setArguments(args);
		fragment.show(activity.getSupportFragmentManager(), TAG);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final String[] items = getArguments().getStringArray(ARG_ITEMS);
		// Restoring from saved state keeps the ticks across recreation. On a first show, or when
		// no array was saved, every item starts unchecked.
		checked = savedInstanceState != null ? savedInstanceState.getBooleanArray(STATE_CHECKED) : null;
		if (checked == null) {
			checked = new boolean[items.length];
		}
		return new AlertDialog.Builder(getActivity()).setTitle(getArguments().getString(ARG_TITLE))
				.setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						checked[which] = isChecked;
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Builds pairs of item text and index. For example, items {A,B,C} with B
						// and C ticked give {B=1, C=2}. Two items with equal text keep only the
						// later index. When nothing is ticked, an empty map is still delivered.
						HashMap<String, String> map = new HashMap<String, String>();
						for (int i = 0; i < items.length; i++) {
							if (checked[i]) {
								map.put(items[i], String.valueOf(i));
							}
						}
						// The activity gets the result only if it implements the listener;
						// otherwise the choice goes nowhere.
						if (getActivity() instanceof DialogListener.ICheckBoxDialogListener) {
							((DialogListener.ICheckBoxDialogListener) getActivity()).onListItemCheckSelected(map);
						}
					}
				}).setNegativeButton("取消", null).create();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBooleanArray(STATE_CHECKED, checked);
	}
}
