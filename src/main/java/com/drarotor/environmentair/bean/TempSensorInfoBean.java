/*
 * Holds one reading from the indoor air sensor: air quality index, carbon dioxide and PM2.5 as
 * ints, and formaldehyde, humidity, temperature and TVOC as doubles. Every field starts at zero
 * and is read or written through a single getter or setter, with no range or unit checks.
 */
package com.drarotor.environmentair.bean;

public class TempSensorInfoBean {

    //空气质量指数
    private int aQI;
    //二氧化碳
    private int cO2;
    //pm2.5
    private int pM25;
    //甲醛
    private double formaldehyde;
    //室内湿度
    private double humidity;
    //室内温度
    private double temp;
    //tvoc
    private double tvoc;

    /**
     * Accessor names keep the field's lower-case first letter after get or set, as in getaQI,
     * getcO2 and getpM25, so any code that looks them up by name must match this casing.
     */
    public int getaQI() {
        return aQI;
    }

    public void setaQI(int aQI) {
        this.aQI = aQI;
    }

    public int getcO2() {
        return cO2;
    }

    public void setcO2(int cO2) {
        this.cO2 = cO2;
    }

    public int getpM25() {
        return pM25;
    }

    public void setpM25(int pM25) {
        this.pM25 = pM25;
    }

    public double getFormaldehyde() {
        return formaldehyde;
    }

    public void setFormaldehyde(double formaldehyde) {
        this.formaldehyde = formaldehyde;
    }

    public double getHumidity() {
        return humidity;
    }

    public void setHumidity(double humidity) {
        this.humidity = humidity;
    }

    public double getTemp() {
        return temp;
    }

    public void setTemp(double temp) {
        this.temp = temp;
    }

    public double getTvoc() {
        return tvoc;
    }

    public void setTvoc(double tvoc) {
        this.tvoc = tvoc;
    }
}
