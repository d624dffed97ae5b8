/*
 * Upload response wrapper whose data is a list of uploaded videos, each giving only the address it
 * can be reached at.
 */
package com.ralrono.zhibo.bean;

import java.util.List;

/**
 * 视频上传返回结果
 */
public class VideoInfo {
	String resStatus;
	String desc;
	List<ItemVideo> data;

	public String getResStatus() {
		return resStatus;
	}

	public String getDesc() {
		return desc;
	}

	public List<ItemVideo> getData() {
		return data;
	}

	/**
	 * 上传后的视频
	 */
	public class ItemVideo {
		/** 视频访问地址 */
		String accessUrl;

		public String getAccessUrl() {
			return accessUrl;
		}
	}
}
