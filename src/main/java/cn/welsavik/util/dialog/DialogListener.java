/*
 * Groups the callback interfaces that the dialog fragments look for on their host activity, or on
 * SimpleDialogFragment's target fragment. A host implements only the ones it needs. A dialog whose
 * host lacks its interface delivers nothing.
 */
package cn.welsavik.util.dialog;

import java.util.HashMap;

import cn.welsavik.pojo.Borough;
import cn.welsavik.pojo.City;
import cn.welsavik.pojo.Province;

/**
 * 类功能说明：对话框的回调接口<br/>
 * 对话框回调打开它的页面（或目标Fragment），页面实现对应的接口。
 */
public interface DialogListener {

	/**
	 * 提示对话框（SimpleDialogFragment）的按钮
	 */
	public interface ISimpleDialogListener {
		/** 确定按钮 */
		public void onPositiveButtonClicked(int requestCode);

		/** 取消按钮 */
		public void onNegativeButtonClicked(int requestCode);
	}

	/**
	 * 列表对话框（ListViewDialogFragment）的选中项
	 */
	public interface ListViewDialogListener {
		/**
		 * @param value 选中项的文字
		 * @param number 选中项的位置
		 */
		public void onListItemSelected(String value, int number);
	}

	/**
	 * 输入对话框（EditTextDialogFragment）的输入内容
	 */
	public interface IEditTextDialogListener {
		/**
		 * requestCode is the value given to EditTextDialogFragment.show, so one activity can tell
		 * several input dialogs apart. content arrives already trimmed.
		 */
		public void onEditText(String content, int requestCode);
	}

	/**
	 * 多选对话框（CheckBoxDialogFragment）的选中项
	 */
	public interface ICheckBoxDialogListener {
		/**
		 * @param map 键为选中项的文字，值为其位置
		 */
		public void onListItemCheckSelected(HashMap<String, String> map);
	}

	/**
	 * 省市区对话框（ChooseCityDialogFragment）的选择结果
	 */
	public interface IChooseCityListener {
		/**
		 * All three objects come from the lists handed to the picker, and the call happens only
		 * when every level has a selection.
		 */
		public void onChooseCitySelected(Province province, City city, Borough borough);
	}
}
