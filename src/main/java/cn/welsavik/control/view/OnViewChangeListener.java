/*
 * Callback that reports a view change as one integer.
 */
package cn.welsavik.control.view;

public interface OnViewChangeListener {
	public void OnViewChange(int view);
}
