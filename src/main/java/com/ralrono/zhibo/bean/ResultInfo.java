/*
 * Generic response wrapper whose data is a plain string, sitting beside the status and the
 * description.
 */
package com.ralrono.zhibo.bean;

/**
 * 通用返回结果：data为字符串（提示信息、数量等）
 */
public class ResultInfo {
	String resStatus;
	String desc;
	String data;

	public String getResStatus() {
		return resStatus;
	}

	public String getDesc() {
		return desc;
	}

	public String getData() {
		return data;
	}
}
