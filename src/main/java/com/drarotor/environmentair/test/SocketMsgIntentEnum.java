/*
 * Maps each message intent to the string carried in SocketMessageInfo's intent field; LeastServer
 * compares incoming intents with ENVIRONMENTALDETECTOR's string.
 */
package com.drarotor.environmentair.test;

public enum SocketMsgIntentEnum {
    REGISTER("register"),
    INIT("init"),
    CONTROLSTATUS("ControlStatus"),
    ENVIRONMENTALDETECTOR("EnvironmentalDetector"),
    CRYOGEN("Cryogen"),
    HEATING("Heating"),
    SWITCH("Switch"),
    LJ("LJ"),
    JN("JN"),
    NORMAL("Normal"),
    SETTEMP("SetTemp"),
    REBOOT("ReBoot"),
    SENDLOG("SendLog"),
    DISCONNECT("Disconnect");
    public String intent;

    public String getIntent() {
        return intent;
    }

    /**
     * Enum constants are single shared instances, so changing this alters the string for every
     * user of that constant.
     */
    public void setIntent(String intent) {
        this.intent = intent;
    }

    SocketMsgIntentEnum(String intent) {
        this.intent = intent;
    }
}
