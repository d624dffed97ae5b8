/*
 * Cart line created from a Product by copying its id, title, price in cents and image. Quantity
 * and selection are filled in later through setters, and Serializable lets a cart list be passed
 * in an Intent.
 */
package com.ralrono.zhibo.bean;

import java.io.Serializable;

/**
 * 购物车商品（价格单位：分），随Intent传递
 */
public class CartVO implements Serializable {
	/** 商品id */
	Long productId;
	/** 名称 */
	String productTitle;
	/** 价格（分） */
	Integer productPrice;
	/** 图片 */
	String productImg;
	/** 数量 */
	Integer number;
	/** 是否选中 */
	boolean selected;

	public Long getProductId() {
		return productId;
	}

	public String getProductTitle() {
		return productTitle;
	}

	public Integer getProductPrice() {
		return productPrice;
	}

	public String getProductImg() {
		return productImg;
	}

	public Integer getNumber() {
		return number;
	}

	public void setNumber(Integer number) {
		this.number = number;
	}

	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * number stays null until setNumber is called, and selected starts false.
	 */
	public CartVO(Product product) {
		this.productId = product.getProductId();
		this.productTitle = product.getProductTitle();
		this.productPrice = product.getProductPrice();
		this.productImg = product.getProductImg();
	}
}
