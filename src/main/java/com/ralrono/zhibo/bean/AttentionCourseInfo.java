/*
 * Models a followed-courses response: status and description strings plus an ItemAttention, which
 * pairs a total with a list of ItemFocus entries, one per followed course. Values pass through
 * setters and getters unchanged. The list is handed over by reference, so changes a caller makes
 * to a list it passed in or got back are seen by this object.
 */
package com.ralrono.zhibo.bean;

import java.io.Serializable;
import java.util.List;

public class AttentionCourseInfo implements Serializable {
	ItemAttention data;
	String resStatus;
	String desc;
	
	public ItemAttention getData() {
		return data;
	}

	public void setData(ItemAttention data) {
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

	public class ItemAttention implements Serializable{
		/**
		 * total is stored separately from courseList and is never checked against its size, so the
		 * two may differ.
		 */
		String total;
		List<ItemFocus> courseList;
		public String getTotal() {
			return total;
		}

		public void setTotal(String total) {
			this.total = total;
		}

		/**
		 * Returns the stored list itself, which is null until setCourseList is called, so callers
		 * that iterate it should check for null first.
		 */
		public List<ItemFocus> getCourseList() {
			return courseList;
		}

		public void setCourseList(List<ItemFocus> courseList) {
			this.courseList = courseList;
		}

		/**
		 * ItemFocus is nested two levels deep, so it needs an ItemAttention instance to be
		 * created. Both enclosing objects are carried into its serialized form.
		 */
		public class ItemFocus implements Serializable {
			String courseName;
			String courseTypeName;
			String attentionId;
			String anchorId;
			String anchorName;
			String anchorLogo;
			/**
			 * scheduleStartTime and addTime are kept as raw strings with no format imposed. Any
			 * date parsing happens outside this class.
			 */
			String scheduleStartTime;
			String addTime;
			String courseId;

			public String getCourseName() {
				return courseName;
			}

			public void setCourseName(String courseName) {
				this.courseName = courseName;
			}

			public String getAttentionId() {
				return attentionId;
			}

			public void setAttentionId(String attentionId) {
				this.attentionId = attentionId;
			}

			public String getAnchorId() {
				return anchorId;
			}

			public void setAnchorId(String anchorId) {
				this.anchorId = anchorId;
			}

			public String getAnchorName() {
				return anchorName;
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

			public String getScheduleStartTime() {
				return scheduleStartTime;
			}

			public void setScheduleStartTime(String scheduleStartTime) {
				this.scheduleStartTime = scheduleStartTime;
			}

			public String getAddTime() {
				return addTime;
			}

			public void setAddTime(String addTime) {
				this.addTime = addTime;
			}

			public String getCourseTypeName() {
				return courseTypeName;
			}

			public void setCourseTypeName(String courseTypeName) {
				this.courseTypeName = courseTypeName;
			}
		}
	}

}
