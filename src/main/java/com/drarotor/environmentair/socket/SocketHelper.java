/*
 * Keeps one socket.io client to HttpUrl.HJL_SOCKET_URL, created in the private constructor with a
 * 10-second timeout, and registers its event handlers there. Callers get the instance with
 * getInstance and call connect. On each connect event it sends a register message built from
 * MyApplication.userId and then calls the OnInitListener. Messages on the "hjl-hv-app" event go to
 * OnReceiveListener as strings, and send emits on that same event name. The listeners are public
 * fields that any caller can replace.
 */
package com.drarotor.environmentair.socket;

import android.util.Log;

import com.google.gson.Gson;
import com.drarotor.environmentair.app.MyApplication;
import com.drarotor.environmentair.http.HttpUrl;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;

/**
 * 通讯连接管理
 **/
public class SocketHelper {
    String TAG = "SocketHelper";
    private static SocketHelper socketHelper;
    private Socket mSocket;

    /**
     * Event name used both to receive server messages and to emit outgoing ones.
     */
    private String SOCKET_HJKT_STR = "hjl-hv-app";
    private boolean connected = false;

    private SocketHelper() {
        if (mSocket == null) {
            try {
                IO.Options o = new IO.Options();
                // Connection timeout in milliseconds.
                o.timeout = 10000L;
                mSocket = IO.socket(HttpUrl.HJL_SOCKET_URL, o);
                addListensEvent();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isConnected() {
       return    mSocket.connected();
    }


    /**
     * Synchronized so that two threads calling this first at the same time still build a single
     * client and a single set of handlers.
     */
    public static synchronized SocketHelper getInstance() {
        if (socketHelper == null) {
            socketHelper = new SocketHelper();
        }
        return socketHelper;
    }

    /**
     * Runs from the EVENT_CONNECT handler, so it fires again after every reconnect.
     * MyApplication.userId fills the userId, mac and content fields. It goes out through send,
     * which emits only while the socket reports connected.
     */
    private void connectInit() {
        SocketMessageInfo info = new SocketMessageInfo();
        info.setUserId(MyApplication.userId);
        info.setMac(MyApplication.userId);
        info.setDescription("连接成功，发送userId");
        info.setType("1");
        info.setIntent("register");
        info.setContent(MyApplication.userId);
        send(new Gson().toJson(info));
        if (onInitBegin != null) {
            onInitBegin.initBegin();
        }
    }

    public void connect() {
        mSocket.connect();
    }

    public void disConnect() {
        mSocket.disconnect();
    }

    public void addListensEvent() {
        // Passes only the first event argument on, as a string; without a listener the message is
        // just logged.
        mSocket.on(SOCKET_HJKT_STR, objects -> {
            if (onReceiveListener != null) {
                onReceiveListener.receive(objects[0].toString());
            } else {
                Log.e(TAG, "Socket没有接收消息的监听，收到了服务器的消息:" + objects);
            }
        });
        mSocket.on(Socket.EVENT_CONNECT, objects -> {
            Log.i(TAG,"Socket Connect");
            connectInit();
        });
        mSocket.on("connecting", objects -> {
            Log.i(TAG,"Socket Connecting");
        });
        mSocket.on(Socket.EVENT_DISCONNECT, objects -> {
            Log.i(TAG,"Socket Disconnect");
        });
        mSocket.on("connect_failed", objects -> {
            Log.e(TAG,"Socket Connect Failed");
        });
        mSocket.on("error", objects -> {
            Log.e(TAG,"Socket Error "+new Gson().toJson(objects));
        });
        mSocket.on("reconnect_failed", objects -> {
            Log.e(TAG,"Socket Reconnect Failed");
        });
        // A reconnect or a connect timeout calls connect again.
        mSocket.on("reconnect", objects -> {
            Log.i(TAG,"Socket Reconnect");
            connect();
        });
        mSocket.on("connect_timeout", objects -> {
            Log.i(TAG,"Socket Connect TimeOut");
            connect();
        });
    }

    /**
     * Returns true once the string is emitted. When not connected, the string is dropped rather
     * than queued, the socket is disconnected and reconnected, and false is returned so the caller
     * can retry.
     */
    public boolean send(String string) {
        if (mSocket.connected()) {
            Log.i(TAG,"Socket发送数据:"+string);
            mSocket.emit(SOCKET_HJKT_STR, string);
            return true;
        } else {
            Log.e(TAG,"Socket未能连接,无法发送");
            disConnect();
            connect();
            return false;
        }
    }

    public OnReceiveListener onReceiveListener;
    /**
     * Has no setter; callers assign this field directly.
     */
    public OnInitListener onInitBegin;

    public OnReceiveListener getOnReceiveListener() {
        return onReceiveListener;
    }

    public void setOnReceiveListener(OnReceiveListener onReceiveListener) {
        this.onReceiveListener = onReceiveListener;
    }

    public interface OnReceiveListener {
        public void receive(String receive);
    }

    public interface OnInitListener {
        public void initBegin();
    }

}
