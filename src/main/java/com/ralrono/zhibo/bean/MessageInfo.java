/*
 * Holds the system message reply, where data wraps an ItemMessage whose msgList holds ItemMsg
 * entries with title, content and time.
 */
package com.ralrono.zhibo.bean;

import java.util.List;

/**
 * 系统消息列表
 */
public class MessageInfo {
	String resStatus;
	String desc;
	ItemMessage data;

	public String getResStatus() {
		return resStatus;
	}

	public String getDesc() {
		return desc;
	}

	public ItemMessage getData() {
		return data;
	}

	/**
	 * 消息列表
	 */
	public class ItemMessage {
		List<ItemMsg> msgList;

		/**
		 * List behind MessageAdapter rows; this is null when the data has no msgList.
		 */
		public List<ItemMsg> getMsgList() {
			return msgList;
		}

		/**
		 * 系统消息
		 */
		public class ItemMsg {
			/** 标题 */
			String msgTitle;
			/** 内容 */
			String msgContent;
			/** 时间 */
			String addTime;

			public String getMsgTitle() {
				return msgTitle;
			}

			public String getMsgContent() {
				return msgContent;
			}

			public String getAddTime() {
				return addTime;
			}
		}
	}
}
