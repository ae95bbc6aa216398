/*
 * Holds the parsed reply of the recharge record request, with the same shape as the other record
 * replies: a return code and message around a DataEntity with total_count and a list of entries.
 * Each ListEntity keeps points, amount and timeline as strings exactly as sent, e.g. amount "6.00"
 * with two decimals, so any arithmetic needs parsing first. Field names mirror the JSON keys in
 * the sample comment.
 */
package com.tortelin.extremely.entity;

import java.util.List;

/**
 * 充值
 */
public class PayRecordEntity {

    /**
     * msg :
     * return_code : 1
     * data : {"total_count":"1","list":[{"points":"1","amount":"6.00","timeline":"1466321407"}]}
     */

    private String msg;
    private int return_code;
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

    public DataEntity getData() {
        return data;
    }

    /**
     * total_count is an int here while the sample sends it quoted, so whatever fills the bean must
     * accept the numeric string "1".
     */
    public static class DataEntity {
        /**
         * total_count : 1
         * list : [{"points":"1","amount":"6.00","timeline":"1466321407"}]
         */

        private int total_count;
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

        public static class ListEntity {
            /**
             * points : 1
             * amount : 6.00
             * timeline : 1466321407
             */

            private String points;
            /**
             * Decimal text such as "6.00"; new BigDecimal("6.00") keeps both decimals exact, where
             * double arithmetic could introduce rounding.
             */
            private String amount;
            private String timeline;

            public void setPoints(String points) {
                this.points = points;
            }

            public void setAmount(String amount) {
                this.amount = amount;
            }

            public void setTimeline(String timeline) {
                this.timeline = timeline;
            }

            public String getPoints() {
                return points;
            }

            public String getAmount() {
                return amount;
            }

            public String getTimeline() {
                return timeline;
            }
        }
    }
}
