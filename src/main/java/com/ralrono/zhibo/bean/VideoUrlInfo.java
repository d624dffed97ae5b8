/*
 * Models a video-address response, with status and description strings and a data field that holds
 * a list of ItemUrl entries directly, with no total. Values pass through unchanged.
 */
package com.ralrono.zhibo.bean;

import java.io.Serializable;
import java.util.List;

public class VideoUrlInfo implements Serializable {
	List<ItemUrl> data;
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

	public List<ItemUrl> getData() {
		return data;
	}

	public void setData(List<ItemUrl> data) {
		this.data = data;
	}

	/**
	 * ItemUrl is a non-static inner class, so it needs a VideoUrlInfo instance to be created.
	 * Serializing it writes that outer object too.
	 */
	public class ItemUrl implements Serializable{
		String vedioUrl;
		/**视频名称*/
		String videoName;
		String scheduleId;

		public String getVedioUrl() {
			return vedioUrl;
		}

		public void setVedioUrl(String vedioUrl) {
			this.vedioUrl = vedioUrl;
		}

		public String getVideoName() {
			return videoName;
		}

		public void setVideoName(String videoName) {
			this.videoName = videoName;
		}

		public String getScheduleId() {
			return scheduleId;
		}

		public void setScheduleId(String scheduleId) {
			this.scheduleId = scheduleId;
		}
	}
}
