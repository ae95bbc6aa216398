package com.tortelin.extremely.entity;

import com.tortelin.extremely.base.BaseEntity;

/**
 * 忘记密码实体类
 */
public class ForgetPwdEntity extends BaseEntity {

    /**
     * msg : 操作成功
     * return_code : 1
     * data : {}
     */
}
