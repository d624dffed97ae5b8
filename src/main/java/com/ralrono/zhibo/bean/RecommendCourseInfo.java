/*
 * Models a recommended-courses response: status and description strings plus an ItemRecommend,
 * which holds a total and a list of ItemCourse rows. Every value is a string passed through
 * setters and getters untouched. The list is stored and returned by reference.
 */
package com.ralrono.zhibo.bean;

import java.io.Serializable;
import java.util.List;

public class RecommendCourseInfo implements Serializable {
	ItemRecommend data;
	String resStatus;
	String desc;
	public ItemRecommend getData() {
		return data;
	}

	public void setData(ItemRecommend data) {
		this.data = data;
	}

	public String getResStatus() {
		return resStatus;
	}

	public void setResStatus(String resStatus) {
		this.resStatus = resStatus;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public class ItemRecommend implements Serializable{
		/**
		 * total is not derived from courseList. The two are set separately and may disagree, and
		 * courseList stays null until it is set.
		 */
		String total;
		List<ItemCourse> courseList;
		public String getTotal() {
			return total;
		}

		public void setTotal(String total) {
			this.total = total;
		}

		public List<ItemCourse> getCourseList() {
			return courseList;
		}

		public void setCourseList(List<ItemCourse> courseList) {
			this.courseList = courseList;
		}

		/**
		 * ItemCourse is a two-level inner class, so it cannot be created without an ItemRecommend
		 * and a RecommendCourseInfo, and its serialized form includes both. Its fields match
		 * ItemPublish in MyPublishedCouserInfo name for name. The two types are unrelated,
		 * however, so code written for one cannot take the other.
		 */
		public class ItemCourse implements Serializable{
			/**
			 * course_type keeps its underscore spelling, so its accessors are getCourse_type and
			 * setCourse_type. Renaming the field means renaming both accessors and every caller.
			 */
			String course_type;
			/** 课程名称 result */
			String courseName;
			/** 课程id result */
			String courseId;
			/** 课程关注数 */
			String courseAttentionNum;
			/** 课程价格类型名称 result */
			String coursePriceTypeName;
			/** 课程类型名称 result */
			String cateName;
			/** 课程类型名称 result */
			String courseTypeName;
			/** 主播id result */
			String anchorId;
			/** 主播名称 */
			String userNickName;
			/** 主播头像 result */
			String anchorLogo;
			/** 开播时间 result */
			String scheduleStartTime;

			public String getCourseName() {
				return courseName;
			}

			public void setCourseName(String courseName) {
				this.courseName = courseName;
			}

			public String getCourseTypeName() {
				return courseTypeName;
			}

			public void setCourseTypeName(String courseTypeName) {
				this.courseTypeName = courseTypeName;
			}

			public String getCoursePriceTypeName() {
				return coursePriceTypeName;
			}

			public void setCoursePriceTypeName(String coursePriceTypeName) {
				this.coursePriceTypeName = coursePriceTypeName;
			}

			public String getUserNickName() {
				return userNickName;
			}

			public void setUserNickName(String userNickName) {
				this.userNickName = userNickName;
			}

			public String getAnchorId() {
				return anchorId;
			}

			public void setAnchorId(String anchorId) {
				this.anchorId = anchorId;
			}

			public String getAnchorLogo() {
				return anchorLogo;
			}

			public void setAnchorLogo(String anchorLogo) {
				this.anchorLogo = anchorLogo;
			}

			public String getCourseId() {
				return courseId;
			}

			public void setCourseId(String courseId) {
				this.courseId = courseId;
			}

			public String getCateName() {
				return cateName;
			}

			public void setCateName(String cateName) {
				this.cateName = cateName;
			}

			/**
			 * scheduleStartTime is raw text with no format enforced here. Any parsing, or
			 * comparison with the current time, happens in callers.
			 */
			public String getScheduleStartTime() {
				return scheduleStartTime;
			}

			public void setScheduleStartTime(String scheduleStartTime) {
				this.scheduleStartTime = scheduleStartTime;
			}

			public String getCourseAttentionNum() {
				return courseAttentionNum;
			}

			public void setCourseAttentionNum(String courseAttentionNum) {
				this.courseAttentionNum = courseAttentionNum;
			}

			public String getCourse_type() {
				return course_type;
			}

			public void setCourse_type(String course_type) {
				this.course_type = course_type;
			}
		}
	}
}
