/*
 * Parsed reply whose data holds a single class_id string beside the usual return code and message,
 * as a plain bean whose field names mirror the JSON keys.
 */
package com.tortelin.extremely.entity;

public class DefaultClass {

    /**
     * msg :
     * return_code : 1
     * data : {"class_id":""}
     */

    private DataEntity data;
    private String msg;
    private int return_code;

    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setReturn_code(int return_code) {
        this.return_code = return_code;
    }

    public DataEntity getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getReturn_code() {
        return return_code;
    }

    /**
     * class_id stays null until setClass_id is called, and the getter returns it unchanged.
     */
    public static class DataEntity {
        /**
         * class_id :
         */

        private String class_id;


        public void setClass_id(String class_id) {
            this.class_id = class_id;
        }


        public String getClass_id() {
            return class_id;
        }

    }
}
