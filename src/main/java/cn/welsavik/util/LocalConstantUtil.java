/*
 * Holds point amounts awarded for member actions and adjusts the cached member's two balance
 * fields in CommonConstant.MEMBER_INFO, an int balance and a string balancesNum, by adding,
 * subtracting or overwriting both with the same number.
 */
package cn.welsavik.util;

import cn.welsavik.common.CommonConstant;

/**
 * ClassName: LocalConstantUtil <br/>
 * function: 本地积分常量工具类
 */
public class LocalConstantUtil {
	/*
	 * 想餐币（用户积分）：修改和增加用户积分-操作类型
	 */
	public enum OperationType {
		INCREASE, //增加
		DECREASE, //减少
		MODIFY; //修改
	}

	/**
	 * 会员关注支持想餐币
	 */
	public static final int ATTENTION_INTEGRAL = 1;
	/**
	 * 关注企业支持想餐币
	 */
	public static final int COLLECTION_BUSINESS_INTEGRAL = 1;
	/**
	 * 发布捡卡信息支持想餐币
	 */
	public static final int PUBLISH_CARD_INTEGRAL = 3;
	/**
	 * 完善个人资料支持想餐币
	 */
	public static final int MEMBER_PROFILE_INTEGRAL = 5;

	/*
	 * 修改积分余额（可用、不可用）
	 */
	public static void changeUserIntegral(OperationType type, int num) {

		// Does nothing when no member is cached or no type is given.
		if (CommonConstant.MEMBER_INFO == null || type == null)
			return;

		int balance1 = CommonConstant.MEMBER_INFO.getBalance();
		String balancesNumStr = CommonConstant.MEMBER_INFO.getBalancesNum();
		int balance2 = 0;
		if (balancesNumStr != null && !StringUtil.isNull(balancesNumStr)) {
			// Non-numeric text here throws NumberFormatException, which is not caught.
			balance2 = Integer.valueOf(balancesNumStr);
		}

		if (type == OperationType.INCREASE) {
			// Example: balance 10 and balancesNum "7" with INCREASE 3 become 13 and "10"; DECREASE
			// has no floor and can go negative.
			balance1 = balance1 + num;
			balance2 = balance2 + num;
		} else if (type == OperationType.DECREASE) {
			balance1 = balance1 - num;
			balance2 = balance2 - num;
		} else if (type == OperationType.MODIFY) {
			balance1 = num;
			balance2 = num;
		}
		CommonConstant.MEMBER_INFO.setBalance(balance1);
		CommonConstant.MEMBER_INFO.setBalancesNum(String.valueOf(balance2));
		return;
	}
}
