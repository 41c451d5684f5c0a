/*
 * Holds the logged-in user's id, the login code and the repair phone number as process-wide
 * statics, and initialises the xUtils library when the process starts.
 */
package com.drarotor.environmentair.app;

import android.app.Application;

import org.xutils.x;

public class MyApplication extends Application {
    /** 登录后服务器返回的用户id，HTTP请求头Authorization和socket注册都用它 **/
    public static String userId = "";
    /** 当前登录码 **/
    public static String login = "";
    /** 报修电话，设备列表到达后由getPhoneByMac的结果填入 **/
    public static String PHONE_BAOXIU = "4000000000";

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
    }
}
