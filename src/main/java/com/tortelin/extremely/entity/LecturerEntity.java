/*
 * Gson target for paged lecturer search results: total_count plus a lec_list array of lecturers,
 * each with string fields for id, image, names, job and intro. The list key is lec_list rather
 * than list, which sets this apart from the other paged replies.
 */
package com.tortelin.extremely.entity;

import com.tortelin.extremely.base.BaseEntity;

import java.util.List;

/**
 * 讲师搜索结果（welcome/search，stype 0），分页
 */
public class LecturerEntity extends BaseEntity {

    /**
     * data : {"total_count":1,"lec_list":[{"id":"1","imgurl":"","name":"","nickname":"","job":"","intro":""}]}
     */

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        /**
         * Read separately from lec_list, so it need not match that list's size.
         */
        private int total_count;
        /**
         * Gson matches by field name, so renaming this without an annotation would leave it null.
         */
        private List<LecListEntity> lec_list;

        public void setTotal_count(int total_count) {
            this.total_count = total_count;
        }

        public int getTotal_count() {
            return total_count;
        }

        public List<LecListEntity> getLec_list() {
            return lec_list;
        }

        /**
         * Every field is a String, id included, and a field missing from the JSON stays null.
         */
        public static class LecListEntity {
            private String id;
            private String imgurl;
            private String name;
            private String nickname;
            private String job;
            private String intro;

            public String getId() {
                return id;
            }

            public String getImgurl() {
                return imgurl;
            }

            public String getName() {
                return name;
            }

            public String getNickname() {
                return nickname;
            }

            public String getJob() {
                return job;
            }

            public String getIntro() {
                return intro;
            }
        }
    }
}
