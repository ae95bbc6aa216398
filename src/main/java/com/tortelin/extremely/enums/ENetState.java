/*
 * Enumerates network connection states: none, 2G, 3G, 4G, Wi-Fi, or unknown.
 */
package com.tortelin.extremely.enums;

/**
 * 网络类型的枚举类型
 */
public enum ENetState {
    NET_NO,
    NET_2G,
    NET_3G,
    NET_4G,
    NET_WIFI,
    NET_UNKNOWN
}
