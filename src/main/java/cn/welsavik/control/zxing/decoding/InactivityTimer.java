package cn.welsavik.control.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫描页面无操作计时：一段时间内没有扫描结果则关闭页面
 */
public final class InactivityTimer {

	/** 无操作关闭页面的时间：5分钟 */
	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Activity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finishRunnable = new Runnable() {
		@Override
		public void run() {
			activity.finish();
		}
	};

	public InactivityTimer(Activity activity) {
		this.activity = activity;
		onActivity();
	}

	/**
	 * 有操作，重新计时
	 */
	public void onActivity() {
		handler.removeCallbacks(finishRunnable);
		handler.postDelayed(finishRunnable, INACTIVITY_DELAY_MS);
	}

	/**
	 * 停止计时
	 */
	public void shutdown() {
		handler.removeCallbacks(finishRunnable);
	}
}
