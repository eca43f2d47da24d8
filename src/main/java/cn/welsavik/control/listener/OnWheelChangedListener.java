package cn.welsavik.control.listener;

import cn.welsavik.control.view.WheelView;

/**
 * 描    述：翻转时的监听器接口
 */

public interface OnWheelChangedListener {
	
    /**
     * 回调方法会在滚轮翻转后被触发.
     * 
     * @param wheel    被转动的滚轮
     * @param oldValue 老的选择项
     * @param newValue 新的选择项
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
