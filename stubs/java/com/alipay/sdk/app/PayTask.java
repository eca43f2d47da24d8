// Stand-in for the Alipay SDK's PayTask (online payment; the app's ISOPENALIPAY flags). There is no
// payment service here, so pay() answers as if the payer cancelled: resultStatus 6001, not paid.
// Only a test may make it answer paid (resultStatus 9000), through PayTask.setPaidForTest(true).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile boolean paidForTest;

	/**
	 * The activity is unused here, whereas Alipay's PayTask shows its payment pages from it.
	 */
	public PayTask(Activity activity) {
	}

	/** Test hook: whether the following pay() calls answer paid. */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	/** Pays an order (blocking, call it off the main thread); returns the SDK's result string. */
	public String pay(String orderInfo) {
		if (paidForTest) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={操作已经取消。};result={}";
	}
}
