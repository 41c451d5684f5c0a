/*
 * A named entry with an integer id, read and written through plain getters and setters.
 */
package com.drarotor.environmentair.bean;

public class SettingBean {
    String name;
    int id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
