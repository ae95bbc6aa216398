/*
 * Holds the parsed reply of the points consumption record request: a return code and message
 * around a DataEntity that carries the total count and one ListEntity per record. It is a plain
 * setter and getter bean whose field names mirror the JSON keys in the sample comments. The sample
 * sends total_count as the string "2" while the field is an int, so whatever fills this bean has
 * to turn that numeric string into a number. Points, product_id and timeline stay strings, so
 * callers parse them before doing any arithmetic.
 */
package com.tortelin.extremely.entity;

import java.util.List;

/**
 * 消费记录（消费积分）
 */
public class ConsumeRecordEntity {

    /**
     * msg :
     * return_code : 1
     * data : {"total_count":"2","list":[{"points":"-14","product_id":"3","timeline":"1466842334","title":"超极军火库","intro":"配军火，找BOSS！不断更新的武器等你领","imgurl":""},{"points":"-14","product_id":"3","timeline":"1466842334","title":"超极军火库","intro":"配军火，找BOSS！不断更新的武器等你领","imgurl":""}]}
     */

    private String msg;
    /**
     * Kept exactly as received; nothing in this class checks it, so callers decide from it whether
     * the reply succeeded.
     */
    private int return_code;
    /**
     * total_count : 2
     * list : [{"points":"-14","product_id":"3","timeline":"1466842334","title":"超极军火库","intro":"配军火，找BOSS！不断更新的武器等你领","imgurl":""},{"points":"-14","product_id":"3","timeline":"1466842334","title":"超极军火库","intro":"配军火，找BOSS！不断更新的武器等你领","imgurl":""}]
     */

    private DataEntity data;

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setReturn_code(int return_code) {
        this.return_code = return_code;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public int getReturn_code() {
        return return_code;
    }

    /**
     * Stays null until setData is called, so callers check it before reading the count or list.
     */
    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        /**
         * Declared int, while the sample reply carries it quoted as "2".
         */
        private int total_count;
        /**
         * points : -14
         * product_id : 3
         * timeline : 1466842334
         * title : 超极军火库
         * intro : 配军火，找BOSS！不断更新的武器等你领
         * imgurl :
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

        /**
         * Returns the stored list itself and not a copy, so changes made by a caller are seen by
         * every other holder of this entity.
         */
        public List<ListEntity> getList() {
            return list;
        }

        public static class ListEntity {
            /**
             * Signed text as sent, e.g. "-14"; Integer.parseInt("-14") gives -14 before any sum
             * over records.
             */
            private String points;
            private String product_id;
            /**
             * Raw text from the reply, e.g. "1466842334", which callers parse before formatting.
             */
            private String timeline;
            private String title;
            private String intro;
            /**
             * Empty in the sample reply, so callers cannot assume an image address is present.
             */
            private String imgurl;

            public void setPoints(String points) {
                this.points = points;
            }

            public void setProduct_id(String product_id) {
                this.product_id = product_id;
            }

            public void setTimeline(String timeline) {
                this.timeline = timeline;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setIntro(String intro) {
                this.intro = intro;
            }

            public void setImgurl(String imgurl) {
                this.imgurl = imgurl;
            }

            public String getPoints() {
                return points;
            }

            public String getProduct_id() {
                return product_id;
            }

            public String getTimeline() {
                return timeline;
            }

            public String getTitle() {
                return title;
            }

            public String getIntro() {
                return intro;
            }

            public String getImgurl() {
                return imgurl;
            }
        }
    }
}
