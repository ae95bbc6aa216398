package com.tortelin.extremely.entity;

import com.tortelin.extremely.base.BaseEntity;

/**
 * 发送验证码结果
 */
public class SmsCodeEntity extends BaseEntity {

    /**
     * msg : 发送成功
     * return_code : 0
     * data : {}
     */
}
