/*
 * Product order with number, amount in cents, status code, receiver details and the list of
 * ordered products. OrderListAdaper reads the status, the first product and every product's
 * quantity from it.
 */
package com.ralrono.zhibo.bean;

import java.util.List;

/**
 * 商品订单（价格单位：分）
 */
public class OrderVO {
	/** 订单id */
	Long orderId;
	/** 订单号 */
	String orderNo;
	/** 订单金额（分） */
	Integer orderPrice;
	/** 订单状态 1：未支付 2：已支付 4：已完成 */
	Integer orderStatus;
	/** 收货人 */
	String receiveUser;
	/** 收货人电话 */
	String receiveTel;
	/** 收货地址 */
	String receiveAddress;
	/** 订单商品 */
	List<OrderProduct> products;

	public Long getOrderId() {
		return orderId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public Integer getOrderPrice() {
		return orderPrice;
	}

	/**
	 * Boxed Integer; code that compares it with int literals unboxes it, so null throws there.
	 */
	public Integer getOrderStatus() {
		return orderStatus;
	}

	public String getReceiveUser() {
		return receiveUser;
	}

	public String getReceiveTel() {
		return receiveTel;
	}

	public String getReceiveAddress() {
		return receiveAddress;
	}

	/**
	 * OrderListAdaper expects this list to be non-empty, because it reads its first element.
	 */
	public List<OrderProduct> getProducts() {
		return products;
	}
}
