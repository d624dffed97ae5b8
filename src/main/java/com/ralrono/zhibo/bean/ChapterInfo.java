/*
 * Holds a course schedule reply: status and description strings plus ItemChapter entries with id,
 * name, course name, state and note, all kept as strings.
 */
package com.ralrono.zhibo.bean;

import java.util.List;

/**
 * 课程章节（课程安排）列表
 */
public class ChapterInfo {
	String resStatus;
	String desc;
	List<ItemChapter> data;

	public String getResStatus() {
		return resStatus;
	}

	public String getDesc() {
		return desc;
	}

	public List<ItemChapter> getData() {
		return data;
	}

	/**
	 * 章节
	 */
	public class ItemChapter {
		/** 章节id */
		String scheduleId;
		/** 章节名称 */
		String scheduleName;
		/** 课程名称 */
		String courseName;
		/** 章节状态 1：直播中 2：录播 */
		String shceduleState;
		/** 章节备注 */
		String shceduleDesc;

		public String getScheduleId() {
			return scheduleId;
		}

		public String getScheduleName() {
			return scheduleName;
		}

		public String getCourseName() {
			return courseName;
		}

		/**
		 * State is a string, so callers compare it with "1" or "2", not with numbers.
		 */
		public String getShceduleState() {
			return shceduleState;
		}

		public String getShceduleDesc() {
			return shceduleDesc;
		}
	}
}
