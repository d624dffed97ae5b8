/*
 * Payment parameters returned as three strings, checked together by isValid.
 */
package com.ralrono.zhibo.bean;

/**
 * 微信统一下单返回的支付参数
 */
public class PayInfo {
	/** 应用id */
	String app_id;
	/** 商户号 */
	String mch_id;
	/** 预支付交易会话id */
	String prepay_id;

	public String getApp_id() {
		return app_id;
	}

	public String getMch_id() {
		return mch_id;
	}

	public String getPrepay_id() {
		return prepay_id;
	}

	/**
	 * 支付参数是否齐全
	 */
	public boolean isValid() {
		// True only when all three fields are non-null and non-empty, e.g. an empty prepay_id
		// gives false.
		return app_id != null && !"".equals(app_id) && mch_id != null && !"".equals(mch_id)
				&& prepay_id != null && !"".equals(prepay_id);
	}
}
