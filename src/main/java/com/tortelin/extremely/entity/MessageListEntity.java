/*
 * Gson target for a paged list of messages: total_count plus a list of rows. Each row has string
 * id, title, content and timeline fields.
 */
package com.tortelin.extremely.entity;

import com.tortelin.extremely.base.BaseEntity;

import java.util.List;

/**
 * 消息列表（recruit、recruit/article），分页
 */
public class MessageListEntity extends BaseEntity {

    /**
     * data : {"total_count":1,"list":[{"id":"1","title":"","content":"","timeline":""}]}
     */

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        /**
         * Read on its own, so it need not equal the size of list.
         */
        private int total_count;
        /**
         * Null when the reply has no list key.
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

        public static class ListEntity {
            private String id;
            private String title;
            private String content;
            /**
             * Kept as the server's text; nothing here parses it.
             */
            private String timeline;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getContent() {
                return content;
            }

            public String getTimeline() {
                return timeline;
            }
        }
    }
}
