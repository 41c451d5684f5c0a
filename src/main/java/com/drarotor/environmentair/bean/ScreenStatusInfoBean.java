/*
 * Holds one status snapshot of a controlled screen unit: creation and update times; cooling,
 * heating, mode and power codes; the current temperature and ring colour; and two connection
 * flags. Every code is a String, so a caller compares against "1", "2" or "0" as text rather than
 * as numbers. Getters and setters read and write single fields with no checks. Unlike AirBean and
 * PopAddDeviceBean, this class is not Serializable.
 */
package com.drarotor.environmentair.bean;

public class ScreenStatusInfoBean {
    /**
     * Timestamps are kept as raw longs; nothing here converts or compares them.
     */
    private long createTime;
    private long updateTime;

    /**
     * 制冷状态：1制冷2关闭
     */
    private String cryogenStatus;
    /**
     * 是否开启加热：1开启 2关闭
     */
    private String heatingStatus;
    /**
     * Identifier is kept as text, and no format is checked.
     */
    private String id;
    /**
     * 模式状态
     * 		1热风
     * 		2冷风
     * 		3空调
     */
    private String modelStatus;
    /**
     * 开关状态
     * 		1开机
     * 		0关机
     */
    private String switchStatus;
    /**
     *
     * 当前温度
     */
    private String temp;
    /**
     * 当前灯光颜色：如果值为0  则不亮
     */
    private String ringColor;
    /**
     * Starts true, so a newly built object reports this link as true until setJDQConnect is
     * called.
     */
    private boolean isJDQConnect = true;//继电器及环境的连接状态
    private boolean isENVConnect = true;//  true:单片机接收不到环境 ，false :单片机能接收到环境

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getCryogenStatus() {
        return cryogenStatus;
    }

    public void setCryogenStatus(String cryogenStatus) {
        this.cryogenStatus = cryogenStatus;
    }

    public String getHeatingStatus() {
        return heatingStatus;
    }

    public void setHeatingStatus(String heatingStatus) {
        this.heatingStatus = heatingStatus;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getModelStatus() {
        return modelStatus;
    }

    public void setModelStatus(String modelStatus) {
        this.modelStatus = modelStatus;
    }

    public String getSwitchStatus() {
        return switchStatus;
    }

    public void setSwitchStatus(String switchStatus) {
        this.switchStatus = switchStatus;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public String getRingColor() {
        return ringColor;
    }

    public void setRingColor(String ringColor) {
        this.ringColor = ringColor;
    }

    /**
     * The accessor pair drops the "is" prefix from the field name: the field isJDQConnect is read
     * by isJDQConnect() and written by setJDQConnect(). The same pattern holds for isENVConnect.
     */
    public boolean isJDQConnect() {
        return isJDQConnect;
    }

    public void setJDQConnect(boolean JDQConnect) {
        isJDQConnect = JDQConnect;
    }

    public boolean isENVConnect() {
        return isENVConnect;
    }

    public void setENVConnect(boolean ENVConnect) {
        isENVConnect = ENVConnect;
    }
}
