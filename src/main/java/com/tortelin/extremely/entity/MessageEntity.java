/*
 * Gson target for the unread-message reply, whose data holds a single int count.
 */
package com.tortelin.extremely.entity;

import com.tortelin.extremely.base.BaseEntity;

/**
 * 未读消息数（recruit/read_state）
 */
public class MessageEntity extends BaseEntity {

    /**
     * data : {"total_count":0}
     */

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        /**
         * Zero both when nothing is unread and when the field is absent.
         */
        private int total_count;

        public int getTotal_count() {
            return total_count;
        }
    }
}
