/*
 * Gson target for the play-page footer: the praise count, the previous and next lesson ids, and
 * whether the user has already praised. The types are mixed: praise, prev and next are strings,
 * while praised_state is an int.
 */
package com.tortelin.extremely.entity;

import com.tortelin.extremely.base.BaseEntity;

/**
 * 播放页底部信息：点赞数、上一课时、下一课时（product/product_bottom）
 */
public class ProductBottom extends BaseEntity {

    /**
     * data : {"praise":"0","prev":"0","next":"0","praised_state":0}
     */

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        /**
         * The count as text, for example "0".
         */
        private String praise;
        /**
         * 上一/下一课时 id，"0" 表示没有
         */
        private String prev;
        /**
         * Follows the same rule as prev, so "0" means there is no next lesson; compare it as a
         * string, as in "0".equals(next).
         */
        private String next;
        /**
         * 1 表示已点赞
         */
        private int praised_state;

        public String getPraise() {
            return praise;
        }

        public String getPrev() {
            return prev;
        }

        public String getNext() {
            return next;
        }

        public int getPraised_state() {
            return praised_state;
        }
    }
}
