/*
 * Parsed reply of the version check: a return code and message around a DataEntity holding a
 * version string under the key "android" and an address under "url".
 */
package com.tortelin.extremely.entity;

/**
 * 应用版本实体类
 */
public class VersionEntity {

    /**
     * data : {"android":"1.0","url":""}
     * msg :
     * return_code : 1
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
     * The version stays a string such as "1.0", so comparing it with an installed version means
     * splitting on dots and comparing numbers; plain text comparison would put "1.10" before
     * "1.9".
     */
    public static class DataEntity {
        /**
         * android : 1.0
         * url :
         */

        private String android;
        private String url;

        public void setAndroid(String android) {
            this.android = android;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getAndroid() {
            return android;
        }

        public String getUrl() {
            return url;
        }
    }
}
