/*
 * Gson target for one recharge item: the same title and content as a PayEntity row, but without an
 * id.
 */
package com.tortelin.extremely.entity;

import com.tortelin.extremely.base.BaseEntity;

/**
 * 充值项详情（user/recharge_info）：title 为积分数，content 为价格（元）
 */
public class OrderDetailsEntity extends BaseEntity {

    /**
     * data : {"title":"100","content":"10"}
     */

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        /**
         * Text such as "100"; parse it before doing any arithmetic.
         */
        private String title;
        private String content;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}
