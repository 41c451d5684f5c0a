/*
 * Holds an air unit's three on/off flags and an integer temperature as a serializable value
 * object. The constructor sets all four fields at once, and each getter or setter reads or writes
 * one field without checks.
 */
package com.drarotor.environmentair.bean;

import java.io.Serializable;

public class AirBean implements Serializable{
    boolean iscool;
    boolean ishot;
    boolean isair;
    /**
     * Plain int with no range enforced here, so any value a caller passes is stored as is.
     */
    int temp;

    public AirBean(boolean iscool, boolean ishot, boolean isair, int temp) {
        this.iscool = iscool;
        this.ishot = ishot;
        this.isair = isair;
        this.temp = temp;
    }

    public boolean isIscool() {
        return iscool;
    }

    public void setIscool(boolean iscool) {
        this.iscool = iscool;
    }

    public boolean isIshot() {
        return ishot;
    }

    public void setIshot(boolean ishot) {
        this.ishot = ishot;
    }

    public boolean isIsair() {
        return isair;
    }

    public void setIsair(boolean isair) {
        this.isair = isair;
    }

    public int getTemp() {
        return temp;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }
}
