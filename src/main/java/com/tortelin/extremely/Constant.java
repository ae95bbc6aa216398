/*
 * Holds app-wide static settings and state, and caches the signed-in user's uid, which is loaded
 * from the auth preferences when the class is first used and written back through setUid.
 */
package com.tortelin.extremely;

import android.content.Context;
import android.content.SharedPreferences;

import com.tortelin.extremely.entity.ColType;
import com.tortelin.extremely.enums.ENetState;
import com.tortelin.extremely.util.MyApplication;

import java.util.HashMap;

public class Constant {

    /**
     * Starts as NET_NO until something updates it.
     */
    public static ENetState sNetState = ENetState.NET_NO;

    public static int sLimit=10;

    public static HashMap<String,ColType> sColTypeMap = new HashMap<>();

    public static int sPoints=-1;//用户积分，不做持久化

    //服务器地址，运行与测试时由系统属性 extremely.server 指向本机
    public static final String BASE_URL = System.getProperty("extremely.server", "http://203.0.113.10:8105");

    public static final String CODE = "bocweb";

    //当前选中的二级栏目（MainActivity2.setSelect 的下标，5 为首页）
    public static int sCtypSec = 5;

    //保存认证信息的标识
    public static final String AUTH_NAME = "auth";

    //保存进度信息的标识
    public static final String PROGRESS_NAME = "progress";


    //保存设置的标识
    public static final String SETTING_NAME = "setting";


    //保存发现页面信息的标识
    public static final String FIND_NAME = "find";


    //用户登录的ID
    private static String sUid = "";

    static {
        // Runs on first use of Constant, so MyApplication.getInstance() must already return the
        // application by then; a missing uid reads as "".
        sUid = MyApplication.getInstance().getSharedPreferences(AUTH_NAME, Context.MODE_PRIVATE)
                .getString("uid","");
    }

    public static String getUid() {
        return sUid;
    }

    public static void setUid(String uid){
        SharedPreferences sharedPreferences = MyApplication.getInstance()
                .getSharedPreferences(AUTH_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("uid",uid);
        // commit writes synchronously, so the uid is on disk before the cached copy changes.
        editor.commit();
        sUid = uid;
    }

}
