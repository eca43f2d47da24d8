/*
 * Callback that receives the Reward the LotteryView wheel stops on.
 */
package cn.welsavik.control.view;

import cn.welsavik.pojo.Reward;

public interface RotateListener {

	public abstract void showEndRotate(Reward reward);
}
