/*
 * Serializable holder for one product image address, read through its getter.
 */
package com.ralrono.zhibo.bean;

import java.io.Serializable;

/**
 * 商品图片
 */
public class ProductPic implements Serializable {
	/** 图片地址 */
	String imgUrl;

	public String getImgUrl() {
		return imgUrl;
	}
}
