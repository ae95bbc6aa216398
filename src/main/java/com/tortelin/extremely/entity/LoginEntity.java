/*
 * Gson target for a login reply; the only payload is the uid string inside data.
 */
package com.tortelin.extremely.entity;

import com.tortelin.extremely.base.BaseEntity;

/**
 * 登录结果（user/login）
 */
public class LoginEntity extends BaseEntity {

    /**
     * data : {"uid":"1"}
     */

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        /**
         * A string even when numeric, as in the sample.
         */
        private String uid;

        public String getUid() {
            return uid;
        }
    }
}
