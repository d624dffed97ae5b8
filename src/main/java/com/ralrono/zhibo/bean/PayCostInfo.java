/*
 * Holds the reply to a membership order: status, description and one ItemPay with a needPay flag
 * and an order number.
 */
package com.ralrono.zhibo.bean;

/**
 * 会员开通下单结果
 */
public class PayCostInfo {
	String resStatus;
	String desc;
	ItemPay data;

	public String getResStatus() {
		return resStatus;
	}

	public String getDesc() {
		return desc;
	}

	public ItemPay getData() {
		return data;
	}

	/**
	 * 会员订单
	 */
	public class ItemPay {
		/** 是否需要支付 Y：需要 */
		String needPay;
		/** 订单号 */
		String orderNo;

		/**
		 * "Y" means payment is required, per the field note; callers compare the string.
		 */
		public String getNeedPay() {
			return needPay;
		}

		public String getOrderNo() {
			return orderNo;
		}
	}
}
