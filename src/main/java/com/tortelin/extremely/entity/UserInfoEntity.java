/*
 * Holds the profile data returned after a user edit: a data object whose photo, nickname, sex,
 * birthday, email, area and description are all strings. Only getters exist and the fields are
 * private, so values can be filled only by reflection-based deserialization.
 */
package com.tortelin.extremely.entity;

import com.tortelin.extremely.base.BaseEntity;

/**
 * 修改后的用户资料（user/edit）
 */
public class UserInfoEntity extends BaseEntity {

    /**
     * data : {"photo":"","nickname":"","sex":"0","birthday":"","email":"","area":"","description":""}
     */

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    /**
     * Static nested, so it can be created without an enclosing UserInfoEntity instance.
     */
    public static class DataEntity {
        private String photo;
        private String nickname;
        /**
         * 性别下标文本，"0" 或 "1"
         */
        private String sex;
        private String birthday;
        private String email;
        private String area;
        private String description;

        public String getPhoto() {
            return photo;
        }

        public String getNickname() {
            return nickname;
        }

        public String getSex() {
            return sex;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getEmail() {
            return email;
        }

        public String getArea() {
            return area;
        }

        public String getDescription() {
            return description;
        }
    }
}
