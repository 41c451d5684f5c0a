package com.drarotor.environmentair.socket;

/**
 * A message on the device channel. content is a JSON string in "init" and in what the app sends,
 * and an object in ControlStatus and EnvironmentalDetector.
 */
public class SocketMessageInfo {
    String mac;
    String userId;
    String type;
    String intent;
    Object content;
    String description;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIntent() {
        return intent;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
