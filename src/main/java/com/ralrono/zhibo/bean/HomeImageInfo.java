/*
 * Holds the home page ad reply: status, description and ItemAd entries, each with one ad image
 * URL.
 */
package com.ralrono.zhibo.bean;

import java.util.List;

/**
 * 首页广告图片列表
 */
public class HomeImageInfo {
	String resStatus;
	String desc;
	List<ItemAd> data;

	public String getResStatus() {
		return resStatus;
	}

	public String getDesc() {
		return desc;
	}

	public List<ItemAd> getData() {
		return data;
	}

	/**
	 * 广告
	 */
	public class ItemAd {
		/** 广告图片地址 */
		String adImgUrl;

		public String getAdImgUrl() {
			return adImgUrl;
		}
	}
}
