/*
 * Gson target for a list of third-level categories, each with an int id and a title. Unlike the
 * paged entities, data here is a JSON array rather than an object.
 */
package com.tortelin.extremely.entity;

import com.tortelin.extremely.base.BaseEntity;

import java.util.List;

/**
 * 二级分类下的三级分类（welcome/get_coltype）
 */
public class ColType extends BaseEntity {

    /**
     * data : [{"id":1,"title":""}]
     */

    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        /**
         * An int here, while most other entities keep ids as strings.
         */
        private int id;
        private String title;

        public void setId(int id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
