/*
 * Serializable response wrapper for the recommended teacher list. A status string and a
 * description sit beside data, and data's anchor list holds one entry per anchor. Every class in
 * the chain is Serializable, so an anchor entry can be sent between screens as an Intent extra.
 * The nested classes are inner, not static, so each instance keeps a link to its enclosing object,
 * and that object is serialized along with it.
 */
package com.ralrono.zhibo.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 推荐老师列表
 */
public class RecommendTeacherInfo implements Serializable {
	String resStatus;
	String desc;
	ItemTeacher data;

	public String getResStatus() {
		return resStatus;
	}

	public String getDesc() {
		return desc;
	}

	public ItemTeacher getData() {
		return data;
	}

	/**
	 * 老师列表
	 */
	public class ItemTeacher implements Serializable {
		List<ItemAnchor> anchorList;

		public List<ItemAnchor> getAnchorList() {
			return anchorList;
		}

		/**
		 * 老师（主播）信息，随Intent传递
		 */
		public class ItemAnchor implements Serializable {
			/** 主播id */
			String anchorId;
			/** 头像 */
			String anchorImg;
			/** 主播name */
			String anchorName;
			/** 主播描述 */
			String anchorDesc;
			/** 主播介绍 */
			String anchorInfo;
			/** 主播课程总数 */
			String anchorCourseTotal;

			public String getAnchorId() {
				return anchorId;
			}

			public String getAnchorImg() {
				return anchorImg;
			}

			public String getAnchorName() {
				return anchorName;
			}

			public String getAnchorDesc() {
				return anchorDesc;
			}

			public String getAnchorInfo() {
				return anchorInfo;
			}

			/**
			 * This is a string, not a number, so parse it before doing any arithmetic.
			 */
			public String getAnchorCourseTotal() {
				return anchorCourseTotal;
			}
		}
	}
}
