/*
 * Holds a device-list response: a status string, a message and the list of devices, each a
 * PopAddDeviceBean.
 */
package com.drarotor.environmentair.bean;

import java.util.List;

public class DevicesBean {
    String status;
    String msg;
    List<PopAddDeviceBean> data;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<PopAddDeviceBean> getData() {
        return data;
    }
}
