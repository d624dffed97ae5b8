/*
 * Holds a live-stream address reply: status, description and one ItemFlow with the pull URL, the
 * push URL and the anchor id.
 */
package com.ralrono.zhibo.bean;

/**
 * 直播流地址
 */
public class FlowInfo {
	String resStatus;
	String desc;
	ItemFlow data;

	public String getResStatus() {
		return resStatus;
	}

	public String getDesc() {
		return desc;
	}

	public ItemFlow getData() {
		return data;
	}

	/**
	 * 推流、拉流地址
	 */
	public class ItemFlow {
		/** 拉流地址 */
		String pullStreamUrl;
		/** 推流地址 */
		String pushStreamUrl;
		/** 主播id */
		String anchorId;

		/**
		 * URL for watching the stream, as distinct from the push URL the anchor uses to broadcast.
		 */
		public String getPullStreamUrl() {
			return pullStreamUrl;
		}

		public String getPushStreamUrl() {
			return pushStreamUrl;
		}

		public String getAnchorId() {
			return anchorId;
		}
	}
}
