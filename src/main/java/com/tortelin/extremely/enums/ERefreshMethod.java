/*
 * Has two values naming how a list request is made: refresh or load.
 */
package com.tortelin.extremely.enums;

/**
 * 刷新的方式
 */
public enum ERefreshMethod {
    REFRESH, LOAD
}
