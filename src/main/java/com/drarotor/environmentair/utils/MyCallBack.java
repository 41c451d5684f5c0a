/*
 * Single-method callback taking an untyped object; LeastServer implements it with an empty body.
 */
package com.drarotor.environmentair.utils;

public interface MyCallBack {
    void airCallBack(Object object);
}
