/*
 * Models a single-course detail response: status and description strings plus one ItemCurrent
 * describing the course, its anchor, its price and its counters. Every field, including prices,
 * counts and the attention flag, is a String copied in and out by plain setters and getters.
 * Parsing and null checks therefore fall to the code that reads it.
 */
package com.ralrono.zhibo.bean;

import java.io.Serializable;

public class CurrentCourseInfo implements Serializable {
	String resStatus;
	String desc;
	ItemCurrent data;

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

	public ItemCurrent getData() {
		return data;
	}

	public void setData(ItemCurrent data) {
		this.data = data;
	}

	/**
	 * ItemCurrent is a non-static inner class, so it can only be built from a CurrentCourseInfo
	 * instance. Serializing it also writes that outer instance.
	 */
	public class ItemCurrent implements Serializable {
		/**评论总数*/
		String commentNum;
		/** 课程类型名称 result */
		String cateName;
		/** 课程名称 result */
		String courseName;
		/** 课程id result */
		String courseId;
		/** 课程价格 */
		String coursePrice;
		/** 课程价格类型 */
		String coursePriceType;
		/** 是否已经关注本课程 */
		String ifAttentionCourse;
		/** 主播id result */
		String anchorId;
		/** 主播头像 result */
		String anchorLogo;
		/** 主播级别 result */
		String anchorLevel;
		/**主播昵称*/
		String anchorNickName;
		/**课程描述*/
		String courseDesc;
		/**关注数量*/
		String attentionNum;
		/**课程分级*/
		String courseSpec;
		/**课程适合人群*/
		String courseSuitPerson;

		public String getCourseSpec() {
			return courseSpec;
		}

		public void setCourseSpec(String courseSpec) {
			this.courseSpec = courseSpec;
		}

		/**
		 * attentionNum and commentNum are counts held as text. Turning them into numbers, and
		 * coping with null or non-numeric values, is the caller's job.
		 */
		public String getAttentionNum() {
			return attentionNum;
		}

		public void setAttentionNum(String attentionNum) {
			this.attentionNum = attentionNum;
		}

		public String getCourseDesc() {
			return courseDesc;
		}

		public void setCourseDesc(String courseDesc) {
			this.courseDesc = courseDesc;
		}

		public String getAnchorNickName() {
			return anchorNickName;
		}

		public void setAnchorNickName(String anchorNickName) {
			this.anchorNickName = anchorNickName;
		}

		/**
		 * courseUserNumber is declared among the methods rather than with the other fields. It is
		 * otherwise an ordinary member of ItemCurrent, stored and returned unchanged.
		 */
		String courseUserNumber;

		public String getCourseUserNumber() {
			return courseUserNumber;
		}

		public void setCourseUserNumber(String courseUserNumber) {
			this.courseUserNumber = courseUserNumber;
		}

		public String getCourseSuitPerson() {
			return courseSuitPerson;
		}

		public void setCourseSuitPerson(String courseSuitPerson) {
			this.courseSuitPerson = courseSuitPerson;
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

		public String getAnchorLevel() {
			return anchorLevel;
		}

		public void setAnchorLevel(String anchorLevel) {
			this.anchorLevel = anchorLevel;
		}

		public String getCateName() {
			return cateName;
		}

		public void setCateName(String cateName) {
			this.cateName = cateName;
		}

		public String getCommentNum() {
			return commentNum;
		}

		public void setCommentNum(String commentNum) {
			this.commentNum = commentNum;
		}

		public String getCourseName() {
			return courseName;
		}

		public void setCourseName(String courseName) {
			this.courseName = courseName;
		}

		/**
		 * The price is held as a string alongside coursePriceType. The class does not combine or
		 * check the two, so a caller showing a price should read both.
		 */
		public String getCoursePrice() {
			return coursePrice;
		}

		public void setCoursePrice(String coursePrice) {
			this.coursePrice = coursePrice;
		}

		public String getCourseId() {
			return courseId;
		}

		public void setCourseId(String courseId) {
			this.courseId = courseId;
		}

		public String getCoursePriceType() {
			return coursePriceType;
		}

		public void setCoursePriceType(String coursePriceType) {
			this.coursePriceType = coursePriceType;
		}

		/**
		 * ifAttentionCourse is a string rather than a boolean, so no fixed true/false encoding is
		 * enforced here. Callers must compare the text themselves.
		 */
		public String getIfAttentionCourse() {
			return ifAttentionCourse;
		}

		public void setIfAttentionCourse(String ifAttentionCourse) {
			this.ifAttentionCourse = ifAttentionCourse;
		}
	}

}
