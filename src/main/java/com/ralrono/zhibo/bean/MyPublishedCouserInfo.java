/*
 * Models a response listing the courses the user has published: status and description strings
 * plus an ItemMy. ItemMy carries a total and a list of ItemPublish course rows. Beside these it
 * holds a diffTime and a separate set of just-prefixed fields naming one course and one schedule.
 * All values are strings passed through unchanged, so formatting, number parsing and null handling
 * belong to the reader.
 */
package com.ralrono.zhibo.bean;

import java.io.Serializable;
import java.util.List;

public class MyPublishedCouserInfo implements Serializable{
    String resStatus;
    String desc;
    ItemMy data;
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

    public ItemMy getData() {
        return data;
    }

    public void setData(ItemMy data) {
        this.data = data;
    }

    /**
     * ItemMy is a non-static inner class, so it must be created through a MyPublishedCouserInfo
     * instance. Serializing it carries that outer object along.
     */
    public class ItemMy implements Serializable {
        /**
         * The just-prefixed fields and diffTime stand apart from courseList. Nothing here requires
         * justCourseId to match any courseId in the list.
         */
        String justCourseId;
        String justCourseName;
        String diffTime;
        String justScheduleName;
        String total;
        List<ItemPublish> courseList;

        public String getTotal() {
            return total;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        public String getJustScheduleName() {
            return justScheduleName;
        }

        public void setJustScheduleName(String justScheduleName) {
            this.justScheduleName = justScheduleName;
        }

        /**
         * diffTime is kept as raw text. The class does no time arithmetic and imposes no unit or
         * format on it.
         */
        public String getDiffTime() {
            return diffTime;
        }

        public void setDiffTime(String diffTime) {
            this.diffTime = diffTime;
        }

        public String getJustCourseName() {
            return justCourseName;
        }

        public void setJustCourseName(String justCourseName) {
            this.justCourseName = justCourseName;
        }

        public String getJustCourseId() {
            return justCourseId;
        }

        public void setJustCourseId(String justCourseId) {
            this.justCourseId = justCourseId;
        }

        /**
         * Returns the stored list itself, or null if it was never set, so callers must check
         * before iterating. Any change a caller makes to the list is visible here.
         */
        public List<ItemPublish> getCourseList() {
            return courseList;
        }

        public void setCourseList(List<ItemPublish> courseList) {
            this.courseList = courseList;
        }

        /**
         * Each ItemPublish is one course row. As an inner class of ItemMy, it needs an ItemMy
         * instance to exist.
         */
        public class ItemPublish implements Serializable {
            /**
             * course_type uses an underscore name, unlike the camel-case fields beside it, and its
             * accessors getCourse_type and setCourse_type follow that spelling. Renaming the field
             * also means renaming both accessors and their callers.
             */
            String course_type;
            String courseId;
            String cateName;
            String courseName;
            String courseTypeName;
            String courseAttentionNum;
            String userNickName;
            String scheduleStartTime;
            String anchorId;
            String anchorLogo;
            String coursePriceTypeName;

            public String getCourseName() {
                return courseName;
            }

            public void setCourseName(String courseName) {
                this.courseName = courseName;
            }

            public String getCourseTypeName() {
                return courseTypeName;
            }

            public void setCourseTypeName(String courseTypeName) {
                this.courseTypeName = courseTypeName;
            }

            /**
             * courseAttentionNum is a count held as text. Callers must parse it and handle null or
             * non-numeric values.
             */
            public String getCourseAttentionNum() {
                return courseAttentionNum;
            }

            public void setCourseAttentionNum(String courseAttentionNum) {
                this.courseAttentionNum = courseAttentionNum;
            }

            public String getCoursePriceTypeName() {
                return coursePriceTypeName;
            }

            public void setCoursePriceTypeName(String coursePriceTypeName) {
                this.coursePriceTypeName = coursePriceTypeName;
            }

            public String getUserNickName() {
                return userNickName;
            }

            public void setUserNickName(String userNickName) {
                this.userNickName = userNickName;
            }

            public String getAnchorId() {
                return anchorId;
            }

            public void setAnchorId(String anchorId) {
                this.anchorId = anchorId;
            }

            public String getAnchorLogo() {
                return anchorLogo;
            }

            public void setAnchorLogo(String anchorLogo) {
                this.anchorLogo = anchorLogo;
            }

            public String getCourseId() {
                return courseId;
            }

            public void setCourseId(String courseId) {
                this.courseId = courseId;
            }

            public String getCateName() {
                return cateName;
            }

            public void setCateName(String cateName) {
                this.cateName = cateName;
            }

            public String getScheduleStartTime() {
                return scheduleStartTime;
            }

            public void setScheduleStartTime(String scheduleStartTime) {
                this.scheduleStartTime = scheduleStartTime;
            }

            public String getCourse_type() {
                return course_type;
            }

            public void setCourse_type(String course_type) {
                this.course_type = course_type;
            }
        }
    }
}
