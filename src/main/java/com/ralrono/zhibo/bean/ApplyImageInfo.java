/*
 * Holds a server reply to an image upload: status and description strings plus ItemImage entries,
 * each giving one image URL.
 */
package com.ralrono.zhibo.bean;

import java.util.List;

/**
 * 图片上传返回结果：每个上传的文件一项，按上传顺序
 */
public class ApplyImageInfo {
	String resStatus;
	String desc;
	List<ItemImage> data;

	public String getResStatus() {
		return resStatus;
	}

	public String getDesc() {
		return desc;
	}

	public List<ItemImage> getData() {
		return data;
	}

	/**
	 * 上传后的图片
	 */
	public class ItemImage {
		/** 图片地址 */
		String imgUrl;

		public String getImgUrl() {
			return imgUrl;
		}
	}
}
