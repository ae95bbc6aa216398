/*
 * Classifies the device's current connection into a network-state value: no network, Wi-Fi, 2G,
 * 3G, 4G or unknown. The application calls it once at startup, and the connectivity receiver calls
 * it again on each change.
 */
package com.tortelin.extremely.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.tortelin.extremely.enums.ENetState;

/***
 * 网络连接状态工具类
 */
public class NetConnectionUtil
{
	
	private static final String TAG = "NetConnectionUtil";
    /**
     * Same string as ConnectivityManager.CONNECTIVITY_ACTION, the broadcast the application
     * registers for.
     */
    public final static String ACTION_NET_CHENGE = "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * 获取当前网络环境
     */
    public static ENetState getNetState(Context context)
    {
    	// Starts as no network, which is returned unchanged when there is no active network or it
    	// is neither connected nor connecting.
    	ENetState net_state = ENetState.NET_NO;
		Log.d(TAG, "onReceive");
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();

        if (activeNetInfo != null && activeNetInfo.isConnectedOrConnecting())
        {
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // A missing Wi-Fi record counts as UNKNOWN, so only a CONNECTED Wi-Fi state yields
            // NET_WIFI. The other branches leave the result untouched.
            State wifiState = wifiInfo == null ? State.UNKNOWN : wifiInfo.getState();

            if (wifiState == State.CONNECTED)
            {
                Log.i(TAG, context.toString());
                net_state = ENetState.NET_WIFI;
				Log.d(TAG, "NET_WIFI");
            } else if (wifiState == State.DISCONNECTED)
            {
            } else if (wifiState == State.DISCONNECTING)
            {
            }

            // Otherwise the generation comes from the mobile network's subtype, even when the
            // active network is another type. The active type is only logged.
            if(net_state!=ENetState.NET_WIFI)
            {
    			Log.d(TAG + "connect info", ""+activeNetInfo.getType());
                NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                // A missing mobile record falls to NETWORK_TYPE_UNKNOWN and so to NET_UNKNOWN. For
                // example, LTE gives NET_4G, HSPAP gives NET_3G and EDGE gives NET_2G.
                switch(mobileInfo == null ? TelephonyManager.NETWORK_TYPE_UNKNOWN : mobileInfo.getSubtype())
                {
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                	net_state = ENetState.NET_3G;
        			Log.d(TAG, "NET_3G");
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                	net_state = ENetState.NET_4G;
        			Log.d(TAG, "NET_4G");
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                	net_state = ENetState.NET_2G;
        			Log.d(TAG, "NET_2G");
                    break;
                // Any subtype not listed here is reported as unknown.
                default:
                	net_state =ENetState.NET_UNKNOWN;
        			Log.d(TAG, "NET_UNKNOWN");
                    break;
                }
            }
        }
        
        return net_state;
    }


}
