package com.tortelin.extremely.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.tortelin.extremely.Constant;
import com.tortelin.extremely.ServerTestBase;
import com.tortelin.extremely.enums.ENetState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SystemBroadcastReceiverTest extends ServerTestBase {

    @Test
    public void aConnectivityChangeUpdatesTheNetState() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));

        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, 0, NetworkInfo.State.CONNECTED);
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        cm.setActiveNetworkInfo(wifi);
        assertEquals(ENetState.NET_WIFI, stateAfterBroadcast(app));

        NetworkInfo lte = network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, NetworkInfo.State.CONNECTED);
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, 0, NetworkInfo.State.DISCONNECTED));
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, lte);
        cm.setActiveNetworkInfo(lte);
        assertEquals(ENetState.NET_4G, stateAfterBroadcast(app));

        cm.setActiveNetworkInfo(null);
        assertEquals(ENetState.NET_NO, stateAfterBroadcast(app));
    }

    @Test
    public void aMissingWifiOrMobileRadioReadsAsNoSuchNetwork() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));

        NetworkInfo lte = network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, NetworkInfo.State.CONNECTED);
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, lte);
        cm.setActiveNetworkInfo(lte);
        assertEquals(ENetState.NET_4G, stateAfterBroadcast(app));

        NetworkInfo ethernet = network(ConnectivityManager.TYPE_ETHERNET, 0, NetworkInfo.State.CONNECTED);
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        cm.setActiveNetworkInfo(ethernet);
        assertEquals(ENetState.NET_UNKNOWN, stateAfterBroadcast(app));
    }

    private static NetworkInfo network(int type, int subType, NetworkInfo.State state) {
        NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        return ShadowNetworkInfo.newInstance(detailed, type, subType, true, state);
    }

    private static ENetState stateAfterBroadcast(Context app) {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        return Constant.sNetState;
    }
}
