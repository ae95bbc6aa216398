package com.tortelin.extremely.entity;

/**
 * 学习记录（user/learn_record），与课程列表同形
 */
public class LearnRecordEntity extends ClassEntity {
}
