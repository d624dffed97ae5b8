/*
 * Models a reply-list response: status and description strings plus a PostItem, which pairs a
 * total with a list of PostChapter replies. Setters store values and getters return them
 * unchanged. The list is shared by reference, not copied.
 */
package com.ralrono.zhibo.bean;

import java.io.Serializable;
import java.util.List;

public class PostInfo implements Serializable {
    String resStatus;
    String desc;
    PostItem data;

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

    public PostItem getData() {
        return data;
    }

    public void setData(PostItem data) {
        this.data = data;
    }

    /**
     * total and responseList are independent. The class never checks that the total equals
     * responseList.size(), or that the list is non-null.
     */
    public class PostItem implements Serializable {
        String total;
        List<PostChapter> responseList;

        public String getTotal() {
            return total;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        /**
         * Returns null if setResponseList was never called, so loops over it need a null check.
         */
        public List<PostChapter> getResponseList() {
            return responseList;
        }

        public void setResponseList(List<PostChapter> responseList) {
            this.responseList = responseList;
        }

        /**
         * PostChapter is an inner class of PostItem, which is itself inner to PostInfo. Creating a
         * reply therefore needs both enclosing instances, and serializing one also writes them.
         */
        public class PostChapter implements Serializable {
            /** 户昵称 关注的for result */
            String userNickname;
            /** 回复用户id for result */
            String responseUserId;
            /** 回复用户昵称 for result  */
            String responseNickname;
            /** 用户id 关注的for result  */
            String userId;

            /** 留言content for result s*/
            String responseContent;
            /** 留言id for result s*/
            String responseId;
            /** 回复时间  for result s*/
            String addTime;

            /**
             * addTime is raw text. Sorting replies by time or formatting the time requires parsing
             * outside this class.
             */
            public String getAddTime() {
                return addTime;
            }

            public void setAddTime(String addTime) {
                this.addTime = addTime;
            }

            public String getUserNickname() {
                return userNickname;
            }

            public void setUserNickname(String userNickname) {
                this.userNickname = userNickname;
            }

            /**
             * A reply carries two id-and-nickname pairs: userId with userNickname, and
             * responseUserId with responseNickname. The class keeps each pair separately and never
             * checks that an id matches its nickname.
             */
            public String getResponseUserId() {
                return responseUserId;
            }

            public void setResponseUserId(String responseUserId) {
                this.responseUserId = responseUserId;
            }

            public String getResponseNickname() {
                return responseNickname;
            }

            public void setResponseNickname(String responseNickname) {
                this.responseNickname = responseNickname;
            }

            public String getUserId() {
                return userId;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }

            public String getResponseContent() {
                return responseContent;
            }

            public void setResponseContent(String responseContent) {
                this.responseContent = responseContent;
            }

            public String getResponseId() {
                return responseId;
            }

            public void setResponseId(String responseId) {
                this.responseId = responseId;
            }
        }
    }
}
