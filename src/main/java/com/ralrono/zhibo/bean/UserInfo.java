/*
 * Response wrapper holding status and description plus an ItemUser with the account fields. Every
 * field, including the type, gender and membership codes and the dates, is kept as a string.
 * Callers therefore compare codes such as "1" or "0" as text, not as numbers. ItemUser is an inner
 * class, so each instance belongs to its enclosing UserInfo.
 */
package com.ralrono.zhibo.bean;

/**
 * 用户信息返回结果（登录、注册、获取个人信息）
 */
public class UserInfo {
	String resStatus;
	String desc;
	ItemUser data;

	public String getResStatus() {
		return resStatus;
	}

	public String getDesc() {
		return desc;
	}

	public ItemUser getData() {
		return data;
	}

	/**
	 * 用户信息
	 */
	public class ItemUser {
		/** 用户凭证 */
		String token;
		/** 用户类型 1：主播 */
		String userType;
		/** 头像url */
		String userHeadUrl;
		/** 登录名 */
		String userLoginName;
		/** 昵称 */
		String userNickName;
		/** 会员标识 0：非会员 */
		String userMember;
		/** 手机号码 */
		String userMobile;
		/** 会员过期时间 */
		String userExpireDate;
		/** 性别 1：男 2：女 */
		String userGender;
		/** 生日 */
		String userBirthday;
		/** 邮箱 */
		String userEmail;

		public String getToken() {
			return token;
		}

		public String getUserType() {
			return userType;
		}

		public String getUserHeadUrl() {
			return userHeadUrl;
		}

		public String getUserLoginName() {
			return userLoginName;
		}

		public String getUserNickName() {
			return userNickName;
		}

		/**
		 * This is a string flag, and Session reads a missing stored value as "0".
		 */
		public String getUserMember() {
			return userMember;
		}

		public String getUserMobile() {
			return userMobile;
		}

		public String getUserExpireDate() {
			return userExpireDate;
		}

		public String getUserGender() {
			return userGender;
		}

		public String getUserBirthday() {
			return userBirthday;
		}

		public String getUserEmail() {
			return userEmail;
		}
	}
}
