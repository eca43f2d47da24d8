/*
 * Exposes the consecutive integers from minValue to maxValue, both included, as wheel items in
 * text form, with index 0 being minValue.
 */
package cn.welsavik.control.adapter;

/**
 * 数字转轮的数据适配器：从最小值到最大值的整数
 */
public class NumericWheelAdapter implements WheelAdapter {

	/** 默认最大值 */
	public static final int DEFAULT_MAX_VALUE = 9;
	/** 默认最小值 */
	private static final int DEFAULT_MIN_VALUE = 0;

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter() {
		this(DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
	}

	/**
	 * @param minValue 最小值
	 * @param maxValue 最大值
	 */
	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public String getItem(int index) {
		// Out-of-range indexes yield null. For example, min -5 and max 10 give 16 items, and
		// getItem(0) is "-5".
		if (index >= 0 && index < getItemsCount()) {
			return Integer.toString(minValue + index);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		// The widest label is the larger magnitude's digit count, plus one for a minus sign. Min
		// -5 and max 10 give 2 + 1 = 3.
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int maxLen = Integer.toString(max).length();
		if (minValue < 0) {
			maxLen++;
		}
		return maxLen;
	}
}
