/*
 * Mutable chat-room message holding its text and a boxed sender id, which stays null until it is
 * set.
 */
package com.ralrono.zhibo.bean;

/**
 * 聊天室消息
 */
public class ZbTalkInfoVO {
	/** 消息内容 */
	String desc;
	/** 用户id */
	Long userId;

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}
}
