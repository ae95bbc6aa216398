/*
 * Gson target for the list of recharge items under data.list, with each row's id, title and
 * content as strings. There is no total_count, so this list is not paged.
 */
package com.tortelin.extremely.entity;

import com.tortelin.extremely.base.BaseEntity;

import java.util.List;

/**
 * 充值项列表（user/recharge）：title 为积分数，content 为价格（元）
 */
public class PayEntity extends BaseEntity {

    /**
     * data : {"list":[{"id":"1","title":"100","content":"10"}]}
     */

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        /**
         * Null when the reply has no list key.
         */
        private List<ListEntity> list;

        public List<ListEntity> getList() {
            return list;
        }

        public static class ListEntity {
            /**
             * Identifies the item; OrderDetailsEntity carries no such field.
             */
            private String id;
            private String title;
            private String content;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getContent() {
                return content;
            }
        }
    }
}
