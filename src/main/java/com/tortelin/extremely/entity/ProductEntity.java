/*
 * Gson target for a lesson's video, whose data holds its title and url as strings.
 */
package com.tortelin.extremely.entity;

import com.tortelin.extremely.base.BaseEntity;

/**
 * 课时视频信息（app product）
 */
public class ProductEntity extends BaseEntity {

    /**
     * data : {"title":"","url":""}
     */

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private String title;
        /**
         * Video address as sent; empty in the sample.
         */
        private String url;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
