package com.drarotor.environmentair.http;

public class HttpUrl {

    /** 版本调试 **/
    public static final boolean DEBUG = false;
    
    
    public static final String HJL_BASE_URL = "http://203.0.113.1:9208";
    public static final String HJL_SOCKET_URL = "http://203.0.113.1:9207/";

    /** 登录 **/
    public static final String LOGIN = HJL_BASE_URL + "/hvProgramApi/login/loginApp";
    /** 通过设备ID获取报修电话 **/
    public static final String getPhoneByMac = HJL_BASE_URL + "/hvProgramApi/deviceInfoCodeLocationLink/getPhoneByMac";
    public static final String selectByCondition = HJL_BASE_URL + "/hvProgramApi/deviceInfoCodeLocationLink/selectByCondition";
    public static final String CHECKUSESTATUS = HJL_BASE_URL + "/hvProgramApi/version/checkUseStatus";


}
