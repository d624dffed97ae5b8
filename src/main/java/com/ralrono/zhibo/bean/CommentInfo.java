/*
 * Holds a course comment reply: status, description and ItemComment entries with nickname, mobile,
 * content, time and score. ItemComment is a non-static inner class, so serializing one also writes
 * its enclosing CommentInfo, which works because that class is Serializable too.
 */
package com.ralrono.zhibo.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 课程评价列表，随Intent传递
 */
public class CommentInfo implements Serializable {
	String resStatus;
	String desc;
	List<ItemComment> data;

	public String getResStatus() {
		return resStatus;
	}

	public String getDesc() {
		return desc;
	}

	public List<ItemComment> getData() {
		return data;
	}

	/**
	 * 评价
	 */
	public class ItemComment implements Serializable {
		/** 评价人昵称 */
		String userNickName;
		/** 评价人手机号 */
		String userMobile;
		/** 评价内容 */
		String commentContent;
		/** 评价时间 */
		String addTime;
		/** 评分 */
		String courseScore;

		public String getUserNickName() {
			return userNickName;
		}

		public String getUserMobile() {
			return userMobile;
		}

		public String getCommentContent() {
			return commentContent;
		}

		public String getAddTime() {
			return addTime;
		}

		/**
		 * Score is returned as a string and must be parsed before arithmetic.
		 */
		public String getCourseScore() {
			return courseScore;
		}
	}
}
