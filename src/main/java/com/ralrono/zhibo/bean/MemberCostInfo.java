/*
 * Holds the membership price reply: status, description and ItemMember entries with id, name, day
 * span, price in cents and label, all as strings. ItemMember is a non-static inner class, so
 * serializing it also writes the enclosing MemberCostInfo.
 */
package com.ralrono.zhibo.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 会员价格列表
 */
public class MemberCostInfo implements Serializable {
	String resStatus;
	String desc;
	List<ItemMember> data;

	public String getResStatus() {
		return resStatus;
	}

	public String getDesc() {
		return desc;
	}

	public List<ItemMember> getData() {
		return data;
	}

	/**
	 * 会员价格项，随Intent传递
	 */
	public class ItemMember implements Serializable {
		/** 价格项id */
		String itemId;
		/** 名称 */
		String itemName;
		/** 时长（天） */
		String itemDateSpan;
		/** 价格（分） */
		String itemSalePrice;
		/** 标签 */
		String itemLabel;

		public String getItemId() {
			return itemId;
		}

		public String getItemName() {
			return itemName;
		}

		public String getItemDateSpan() {
			return itemDateSpan;
		}

		/**
		 * Price in cents as a string, e.g. "1990" means 19.90 yuan, so it must be parsed before
		 * formatting.
		 */
		public String getItemSalePrice() {
			return itemSalePrice;
		}

		public String getItemLabel() {
			return itemLabel;
		}
	}
}
