package com.tortelin.extremely.entity;

import com.tortelin.extremely.base.BaseEntity;

/**
 * 发表评论结果（product/evalute）
 */
public class CommentEntity extends BaseEntity {

    /**
     * msg : 评论成功
     * return_code : 0
     * data : {}
     */
}
