/*
 * Turns accelerometer readings into shake callbacks; the constructor registers the listener at
 * game rate. Each reading that arrives at least 70 ms after the last accepted one is compared with
 * the previous accepted values. When that change, scaled by elapsed time, reaches the threshold,
 * the OnShakeListener is notified once per qualifying reading, so a long shake fires repeatedly.
 */
package cn.welsavik.control.adapter;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇监听：通过加速度传感器判断手机是否在摇动
 */
public class ShakeListener implements SensorEventListener {

	/** 速度阈值，超过时认为在摇动 */
	private static final int SPEED_SHRESHOLD = 3000;
	/** 两次检测的最小间隔（毫秒） */
	private static final int UPTATE_INTERVAL_TIME = 70;

	private SensorManager sensorManager;
	private Sensor sensor;
	private OnShakeListener onShakeListener;
	private Context context;
	/** 上一次的加速度和检测时间 */
	private float lastX;
	/**
	 * These fields hold the last accepted reading and start at zero.
	 */
	private float lastY;
	private float lastZ;
	private long lastUpdateTime;

	public ShakeListener(Context context) {
		this.context = context;
		registerSensor();
	}

	/**
	 * 开始监听加速度传感器
	 */
	public void registerSensor() {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		if (sensor != null) {
			// Without an accelerometer nothing is registered and no shake is ever reported.
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/**
	 * 停止监听
	 */
	public void unRegisterSensor() {
		if (sensorManager != null) {
			// Removes this listener from every sensor; registerSensor can be called again to
			// resume.
			sensorManager.unregisterListener(this);
		}
	}

	/**
	 * 设置摇动时的处理
	 */
	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long currentUpdateTime = System.currentTimeMillis();
		long timeInterval = currentUpdateTime - lastUpdateTime;
		// Readings closer than 70 ms to the last accepted one are dropped without updating the
		// stored values.
		if (timeInterval < UPTATE_INTERVAL_TIME) {
			return;
		}
		lastUpdateTime = currentUpdateTime;

		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;

		// The change magnitude is divided by elapsed milliseconds and multiplied by 10000. A
		// change of 21 over 70 ms gives 21 / 70 * 10000 = 3000, which just triggers.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
		if (speed >= SPEED_SHRESHOLD && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * 摇动时的处理接口
	 */
	public interface OnShakeListener {
		public void onShake();
	}
}
