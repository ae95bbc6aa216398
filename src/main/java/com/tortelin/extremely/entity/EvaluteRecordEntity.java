/*
 * Holds the parsed reply of the evaluation record request: a return code and message around a
 * DataEntity with the total count and a list of ListEntity entries. Each entry keeps its content
 * text, timeline and title as strings. Field names mirror the JSON keys in the sample comments.
 * total_count is declared int though the sample sends "1", so whatever fills this bean has to turn
 * that numeric string into a number.
 */
package com.tortelin.extremely.entity;

import java.util.List;

/**
 * 评价记录
 */
public class EvaluteRecordEntity {

    /**
     * data : {"total_count":"1","list":[{"content":"天神下凡偶发","timeline":"1466842807","title":""}]}
     * return_code : 1
     * msg :
     */

    private DataEntity data;
    /**
     * Kept as received; nothing here checks it, so callers decide success from it.
     */
    private int return_code;
    private String msg;

    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setReturn_code(int return_code) {
        this.return_code = return_code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataEntity getData() {
        return data;
    }

    public int getReturn_code() {
        return return_code;
    }

    public String getMsg() {
        return msg;
    }

    public static class DataEntity {
        /**
         * total_count : 1
         * list : [{"content":"天神下凡偶发","timeline":"1466842807","title":""}]
         */

        private int total_count;
        /**
         * Null until set; setList stores the given reference without copying, so the caller's list
         * is shared.
         */
        private List<ListEntity> list;

        public void setTotal_count(int total_count) {
            this.total_count = total_count;
        }

        public void setList(List<ListEntity> list) {
            this.list = list;
        }

        public int getTotal_count() {
            return total_count;
        }

        public List<ListEntity> getList() {
            return list;
        }

        /**
         * Title is empty in the sample reply, so code showing an entry needs a fallback text when
         * it is blank.
         */
        public static class ListEntity {
            /**
             * content : 天神下凡偶发
             * timeline : 1466842807
             * title :
             */

            private String content;
            private String timeline;
            private String title;

            public void setContent(String content) {
                this.content = content;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setTimeline(String timeline) {
                this.timeline = timeline;
            }

            public String getContent() {
                return content;
            }

            public String getTitle() {
                return title;
            }

            public String getTimeline() {
                return timeline;
            }
        }
    }
}
