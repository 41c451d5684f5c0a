/*
 * Holds the parsed content of a device's "init" message: the outer object holds only data, whose
 * screen status, temperature sensor readings and connect string are read through getters.
 */
package com.drarotor.environmentair.bean;

/**
 * The "init" message's content: {"data":{"screenStatusInfo":{..},"tempSensorInfo":{..},"connect":".."}}.
 */
public class ContentBean {
    DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        ScreenStatusInfoBean screenStatusInfo;
        TempSensorInfoBean tempSensorInfo;
        String connect;

        public ScreenStatusInfoBean getScreenStatusInfo() {
            return screenStatusInfo;
        }

        public TempSensorInfoBean getTempSensorInfo() {
            return tempSensorInfo;
        }

        public String getConnect() {
            return connect;
        }
    }
}
