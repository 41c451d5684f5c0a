/*
 * Holds the server endpoints as constants, each built by appending a path to HJL_BASE_URL. That
 * base is read once when the class loads, so changing the system property afterwards does not
 * change these strings.
 */
package com.drarotor.environmentair.http;

public class HttpUrl {

    /** 版本调试 **/
    public static final boolean DEBUG = false;
    
    
    /** 服务器地址：可由系统属性 hjl.base.url / hjl.socket.url 指定，运行时读取 **/
    public static final String HJL_BASE_URL = System.getProperty("hjl.base.url", "https://203.0.113.1:9208");
    public static final String HJL_SOCKET_URL = System.getProperty("hjl.socket.url", "https://203.0.113.1:9207/");

    /** 登录 **/
    public static final String LOGIN = HJL_BASE_URL + "/hvProgramApi/login/loginApp";
    /** 通过设备ID获取报修电话 **/
    public static final String getPhoneByMac = HJL_BASE_URL + "/hvProgramApi/deviceInfoCodeLocationLink/getPhoneByMac";
    /**
     * Shared by HttpHelper.selectByCondition and selectByLoginId; only selectByLoginId adds
     * type=2.
     */
    public static final String selectByCondition = HJL_BASE_URL + "/hvProgramApi/deviceInfoCodeLocationLink/selectByCondition";
    public static final String CHECKUSESTATUS = HJL_BASE_URL + "/hvProgramApi/version/checkUseStatus";


}
