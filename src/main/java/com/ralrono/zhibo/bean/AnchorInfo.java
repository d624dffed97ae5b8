/*
 * Holds one anchor profile response: a status string, a description string and a single nested
 * ItemAnchorer that carries the profile fields. Setters and field access fill the values and
 * getters read them back, with no validation or conversion. Every value, counts included,
 * therefore stays a String that callers must parse themselves.
 */
package com.ralrono.zhibo.bean;

import java.io.Serializable;

public class AnchorInfo implements Serializable {
	String resStatus;
	String desc;
	ItemAnchorer data;

	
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

	public ItemAnchorer getData() {
		return data;
	}

	public void setData(ItemAnchorer data) {
		this.data = data;
	}

	/**
	 * ItemAnchorer is a non-static inner class, so it can only be created through an enclosing
	 * AnchorInfo instance. Serializing it also writes that enclosing instance.
	 */
	public class ItemAnchorer implements Serializable {
		String anchorLogo;
		/** 主播id */
		String anchorId;
		/** 主播name */
		String anchorName;
		/** 主播Nickname */
		String anchorNickName;
		/** 主播描述 result */
		String anchorDesc;
		/** 主播描述*/
		String anchorInfo;
		/** 主播课程总数 result */
		String anchorCourseTotal;

		public String getAnchorNickName() {
			return anchorNickName;
		}

		public void setAnchorNickName(String anchorNickName) {
			this.anchorNickName = anchorNickName;
		}

		public String getAnchorInfo() {
			return anchorInfo;
		}

		public void setAnchorInfo(String anchorInfo) {
			this.anchorInfo = anchorInfo;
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

		public String getAnchorName() {
			return anchorName;
		}

		public void setAnchorName(String anchorName) {
			this.anchorName = anchorName;
		}

		public String getAnchorDesc() {
			return anchorDesc;
		}

		public void setAnchorDesc(String anchorDesc) {
			this.anchorDesc = anchorDesc;
		}

		/**
		 * The course total is kept as text. Converting it to a number, and handling null or
		 * non-numeric text, is left to the caller.
		 */
		public String getAnchorCourseTotal() {
			return anchorCourseTotal;
		}

		public void setAnchorCourseTotal(String anchorCourseTotal) {
			this.anchorCourseTotal = anchorCourseTotal;
		}

	}
}
