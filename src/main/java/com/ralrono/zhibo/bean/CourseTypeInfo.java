/*
 * Holds a course category reply: status and description strings plus ItemType entries, each
 * pairing a category id with its name.
 */
package com.ralrono.zhibo.bean;

import java.util.List;

/**
 * 课程类型列表
 */
public class CourseTypeInfo {
	String resStatus;
	String desc;
	List<ItemType> data;

	public String getResStatus() {
		return resStatus;
	}

	public String getDesc() {
		return desc;
	}

	public List<ItemType> getData() {
		return data;
	}

	/**
	 * 课程类型
	 */
	public class ItemType {
		/** 类型id */
		String cateId;
		/** 类型名称 */
		String cateName;

		public String getCateId() {
			return cateId;
		}

		public String getCateName() {
			return cateName;
		}
	}
}
