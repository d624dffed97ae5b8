/*
 * Pairs a display text with the value it stands for; both are strings with setters.
 */
package com.ralrono.zhibo.bean;

/**
 * 选项：显示文字及对应的值
 */
public class ItemOption {
	/** 显示文字 */
	String text;
	/** 值 */
	String value;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
