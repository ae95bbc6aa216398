/*
 * Gson target for the personal-center reply: photo, nickname, points and description, all strings,
 * inside data. points is numeric text, so any arithmetic on it needs a parse first.
 */
package com.tortelin.extremely.entity;

import com.tortelin.extremely.base.BaseEntity;

/**
 * 个人中心信息（user/p_center）
 */
public class MyCenterEntity extends BaseEntity {

    /**
     * data : {"photo":"","nickname":"","points":"0","description":""}
     */

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        /**
         * Image address as sent; empty in the sample.
         */
        private String photo;
        private String nickname;
        /**
         * 积分，数字文本
         */
        private String points;
        private String description;

        public String getPhoto() {
            return photo;
        }

        public String getNickname() {
            return nickname;
        }

        public String getPoints() {
            return points;
        }

        public String getDescription() {
            return description;
        }
    }
}
