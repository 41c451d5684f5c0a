/*
 * Carries one device row for the device list: its MAC, location, temperature, switch status and
 * device status as strings, plus a delete flag. Being Serializable, it can travel in a Bundle, as
 * MineFragment does when it opens the device screen and reads the edited row back.
 */
package com.drarotor.environmentair.bean;

import java.io.Serializable;

public class PopAddDeviceBean  implements Serializable {
    String mac;
    /**
     * Temperature is kept as text and starts at "0", so getTemp returns "0" rather than null until
     * setTemp is called.
     */
    String temp="0";
    String switchStatus;
    /**
     * Starts false with either constructor; only setCanDel changes it.
     */
    boolean canDel = false;
    String location;
    String deviceStatus;

    public PopAddDeviceBean(){}

    /**
     * Sets only mac and location; the status strings stay null, while temp and canDel keep their
     * defaults.
     */
    public PopAddDeviceBean(String mac, String location) {
        this.mac = mac;
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public String getSwitchStatus() {
        return switchStatus;
    }

    public void setSwitchStatus(String switchStatus) {
        this.switchStatus = switchStatus;
    }

    public boolean isCanDel() {
        return canDel;
    }

    public void setCanDel(boolean canDel) {
        this.canDel = canDel;
    }

    public String getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(String deviceStatus) {
        this.deviceStatus = deviceStatus;
    }
}
