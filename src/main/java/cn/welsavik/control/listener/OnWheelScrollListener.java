package cn.welsavik.control.listener;

import cn.welsavik.control.view.WheelView;

/**
 * 描    述：滚动的监听器接口
 */

public interface OnWheelScrollListener {
    /**
     * 在滚动开始时执行回调
     * 
     * @param wheel 被转动的滚轮
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * 在滚轮完成转动后被执行回调
     * 
     * @param wheel 被转动的滚轮
     */
    void onScrollingFinished(WheelView wheel);
}
