package cn.welsavik.control.listener;

/**
 * 描    述：加载侦听
 */

public interface OnFragmentLoadingListener {

	/**
	 * 加载完成
	 */
	public void onFragmentLoadingComplete();

}
