/*
 * Extends Product with a quantity and a total price, both boxed Integers that stay null until set.
 * The total is stored as given and is never computed from the quantity.
 */
package com.ralrono.zhibo.bean;

import java.io.Serializable;

public class OrderProduct extends Product implements Serializable {
	private Integer productNum;
	private Integer productTotalPrice;

	public Integer getProductNum() {
		return productNum;
	}

	public void setProductNum(Integer productNum) {
		this.productNum = productNum;
	}

	public Integer getProductTotalPrice() {
		return productTotalPrice;
	}

	public void setProductTotalPrice(Integer productTotalPrice) {
		this.productTotalPrice = productTotalPrice;
	}

}
