/*
 * Models a discover-feed response: status and description strings plus a FindInfo holding a total
 * and a list of DiscoverItem posts. Nothing is computed: setters store the given values and
 * getters return them, the same list reference included. Callers therefore share the list and may
 * mutate it.
 */
package com.ralrono.zhibo.bean;

import java.io.Serializable;
import java.util.List;

public class DiscoverInfo implements Serializable {
	FindInfo data;
	String resStatus;
	String desc;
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

	public FindInfo getData() {
		return data;
	}

	public void setData(FindInfo data) {
		this.data = data;
	}

	/**
	 * total and discoverList are set independently. The class never checks that the total matches
	 * the list size, or that the list is non-null.
	 */
	public class FindInfo implements Serializable{
		String total;
		List<DiscoverItem> discoverList;
		public String getTotal() {
			return total;
		}

		public void setTotal(String total) {
			this.total = total;
		}

		public List<DiscoverItem> getDiscoverList() {
			return discoverList;
		}

		public void setDiscoverList(List<DiscoverItem> discoverList) {
			this.discoverList = discoverList;
		}

		/**
		 * DiscoverItem is an inner class two levels deep. Creating one requires a FindInfo, which
		 * in turn requires a DiscoverInfo, and serializing an item writes both enclosing objects
		 * as well.
		 */
		public class DiscoverItem implements Serializable{
			/** 发现时间  for result */
			String addTime;
			/** 发现内容 for result */
			String discoverContent;
			/** like数量 for result */
			String discoverLikeNum;
			/** 用户昵称 for result */
			String userNickname;
			/** 用户id  for result*/
			String userId;
			/** 主键id for result */
			String discoverId;
			/** 用户头像  for result*/
			String userHeaderUrl;
			/**url**/
			String url;
			/** 发现类型 for result */
			String discoverType;
			/** 用户是否点赞 for result */
			String curUserHasLike;
			/**发现主题*/
			String discoverTitle;

			public String getAddTime() {
				return addTime;
			}

			public void setAddTime(String addTime) {
				this.addTime = addTime;
			}

			public String getDiscoverContent() {
				return discoverContent;
			}

			public void setDiscoverContent(String discoverContent) {
				this.discoverContent = discoverContent;
			}

			/**
			 * Any arithmetic on the like count needs the caller to parse it first, guarding
			 * against null or non-numeric text.
			 */
			public String getDiscoverLikeNum() {
				return discoverLikeNum;
			}

			public void setDiscoverLikeNum(String discoverLikeNum) {
				this.discoverLikeNum = discoverLikeNum;
			}

			public String getUserNickname() {
				return userNickname;
			}

			public void setUserNickname(String userNickname) {
				this.userNickname = userNickname;
			}

			public String getUserId() {
				return userId;
			}

			public void setUserId(String userId) {
				this.userId = userId;
			}

			public String getDiscoverId() {
				return discoverId;
			}

			public void setDiscoverId(String discoverId) {
				this.discoverId = discoverId;
			}

			public String getUserHeaderUrl() {
				return userHeaderUrl;
			}

			public void setUserHeaderUrl(String userHeaderUrl) {
				this.userHeaderUrl = userHeaderUrl;
			}

			public String getUrl() {
				return url;
			}

			public void setUrl(String url) {
				this.url = url;
			}

			public String getDiscoverType() {
				return discoverType;
			}

			public void setDiscoverType(String discoverType) {
				this.discoverType = discoverType;
			}

			/**
			 * curUserHasLike is a string flag with no encoding fixed here. This class neither
			 * interprets it nor keeps it in step with discoverLikeNum.
			 */
			public String getCurUserHasLike() {
				return curUserHasLike;
			}

			public void setCurUserHasLike(String curUserHasLike) {
				this.curUserHasLike = curUserHasLike;
			}

			public String getDiscoverTitle() {
				return discoverTitle;
			}

			public void setDiscoverTitle(String discoverTitle) {
				this.discoverTitle = discoverTitle;
			}
		}
	}
}
