/*
 * Gson target for a paged course list: BaseEntity's msg and return_code plus a data object with
 * total_count and one page of course rows. Each row keeps every field as a String, including
 * numeric ones such as click and the free and hot flags, so callers compare text, for example free
 * equal to "0". LearnRecordEntity reuses this shape, and SyEntity's recommended courses extend its
 * row class.
 */
package com.tortelin.extremely.entity;

import com.tortelin.extremely.base.BaseEntity;

import java.util.List;

/**
 * 课程列表（分类、搜索、讲师课程、学习记录），分页
 */
public class ClassEntity extends BaseEntity {

    /**
     * data : {"total_count":1,"list":[{"pro_id":"1","title":"","intro":"","click":"0","whenlong":"","free":"0","hot":"0","flag":"0","imgurl":""}]}
     */

    private DataEntity data;

    /**
     * Null when the JSON has no data key.
     */
    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        /**
         * Read from the JSON on its own, so it need not equal the size of list.
         */
        private int total_count;
        /**
         * Null when the reply has no list key; an empty array gives an empty list.
         */
        private List<ListEntity> list;

        public void setTotal_count(int total_count) {
            this.total_count = total_count;
        }

        public int getTotal_count() {
            return total_count;
        }

        public List<ListEntity> getList() {
            return list;
        }

        /**
         * Static so Gson can build rows without an outer instance; SyEntity.FlagListEntity extends
         * it.
         */
        public static class ListEntity {
            private String pro_id;
            private String title;
            private String intro;
            /**
             * 点赞数
             */
            private String click;
            /**
             * 时长文本
             */
            private String whenlong;
            /**
             * "0" 收费，其他免费
             */
            private String free;
            /**
             * "1" 显示热门/推荐角标
             */
            private String hot;
            private String flag;
            /**
             * Image address as sent; empty in the sample.
             */
            private String imgurl;

            public String getPro_id() {
                return pro_id;
            }

            public String getTitle() {
                return title;
            }

            public String getIntro() {
                return intro;
            }

            public String getClick() {
                return click;
            }

            public String getWhenlong() {
                return whenlong;
            }

            public String getFree() {
                return free;
            }

            public String getHot() {
                return hot;
            }

            public String getFlag() {
                return flag;
            }

            public String getImgurl() {
                return imgurl;
            }
        }
    }
}
