/*
 * Shop product with id, title, price in cents, list image, HTML description and detail pictures.
 * CartVO copies its id, title, price and image when it is put in the cart.
 */
package com.ralrono.zhibo.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 商品（价格单位：分）
 */
public class Product implements Serializable {
	/** 商品id */
	Long productId;
	/** 名称 */
	String productTitle;
	/** 价格（分） */
	Integer productPrice;
	/** 列表图片 */
	String productImg;
	/** 详细介绍（html） */
	String productInfo;
	/** 详细图片 */
	List<ProductPic> productImgs;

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

	/**
	 * HTML text, meant for a view that renders markup rather than a plain TextView.
	 */
	public String getProductInfo() {
		return productInfo;
	}

	public List<ProductPic> getProductImgs() {
		return productImgs;
	}
}
