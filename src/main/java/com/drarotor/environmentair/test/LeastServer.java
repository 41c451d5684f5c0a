/*
 * Android service that, on creation, listens on TCP port 6789 and answers one client as a minimal
 * HTTP server on a background thread. A request line "GET /<url-encoded JSON>" is decoded into
 * SocketMessageInfo. The reply is a JSON SocketMessageInfo holding only the same intent, sent with
 * a 200 status and byte-accurate Content-Length, after which the connection is closed. accept is
 * called only once, so when that connection closes the thread ends. onDestroy closes both sockets,
 * which also ends a blocked accept or read. onBind returns null and airCallBack is empty.
 */
package com.drarotor.environmentair.test;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.drarotor.environmentair.socket.SocketMessageInfo;
import com.drarotor.environmentair.utils.MyCallBack;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.StringTokenizer;

public class LeastServer extends Service implements MyCallBack {

    String TAG = "LeastServer";
    DataOutputStream outToClient;
    ServerSocket serverSocket;
    Socket connectionSocket;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate: LeastServer------------------------------------111");

        try {
            // If the port is already in use this throws, the catch at the end logs it, and no
            // thread is started.
            serverSocket = new ServerSocket(6789);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 在后台线程等待连接，不阻塞主线程
                    final BufferedReader inFromClient;
                    try {
                        // Blocks until a client connects; if onDestroy closes serverSocket first,
                        // this throws, is logged, and the thread returns.
                        connectionSocket = serverSocket.accept();
                        inFromClient = new BufferedReader(new InputStreamReader(connectionSocket.getInputStream()));
                        outToClient = new DataOutputStream(connectionSocket.getOutputStream());
                    } catch (IOException e) {
                        Log.e(TAG, "onCreate: ", e);
                        return;
                    }
                    while (!connectionSocket.isClosed()) {
                        try {
                            String strLine = inFromClient.readLine();
                            // A null line means the client reached end of stream.
                            if (strLine == null) {
                                // 客户端已断开
                                connectionSocket.close();
                                break;
                            }
                            Log.e(TAG, "onCreate: LeastServer------------------------------------2222" + new Gson().toJson(strLine));
                            // Tokens are split on whitespace, so the first is the method and the
                            // second is the path. A blank line makes nextToken throw, which the
                            // generic catch logs before the loop reads on.
                            StringTokenizer st = new StringTokenizer(strLine);
                            if (st.nextToken().equals("GET")) {
                                // 检验是否是GET请求

                                String theData = URLDecoder.decode(st.nextToken(), "UTF-8");
                                // Keeps the text between the first and second slash. For example,
                                // "/%7B%22intent%22%3A%22Init%22%7D" decodes to
                                // "/{"intent":"Init"}" and splits into "" and the JSON. JSON that
                                // itself contains a slash is cut off there.
                                String redata = theData.split("/")[1];

                                Log.e(TAG, "onCreate: LeastServer------------------------------------333" + redata);

                                // If the JSON has no intent, getIntent is null and the equals
                                // below throws NullPointerException, which the generic catch logs.
                                SocketMessageInfo msg = new Gson().fromJson(redata, SocketMessageInfo.class);
                                SocketMessageInfo info = new SocketMessageInfo();
                                info.setIntent(msg.getIntent());

                                if (msg.getIntent().equals(SocketMsgIntentEnum.ENVIRONMENTALDETECTOR.getIntent())) {
                                    // 该请求暂无处理
                                }
                                String messageSend = new Gson().toJson(info);
                                // Content-Length must count UTF-8 bytes, not characters, since the
                                // JSON may hold multi-byte text.
                                byte[] body = messageSend.getBytes("UTF-8");
                                int length = body.length;

                                // writeBytes keeps only the low byte of each char, so these header
                                // lines must stay ASCII.
                                outToClient.writeBytes("HTTP/1.1 200 ok \r\n");
                                outToClient.writeBytes("Content-Language:zh-CN \r\n");
                                outToClient.writeBytes("Content-Type:text/html;charset=UTF-8 \r\n");
                                outToClient.writeBytes("Content-Length:" + length + "\r\n");
                                outToClient.writeBytes("\r\n");
                                outToClient.write(body, 0, length);
                                // Closing here makes isClosed true, so the loop ends after a
                                // single response.
                                connectionSocket.close();

                            } else {
                                // 输出错误消息
                                System.out.println("Bad Request Message");
                            }
                        } catch (IOException e) {
                            // 连接出错，关闭后结束循环
                            Log.e(TAG, "onCreate: ", e);
                            // An I/O error closes the socket, which also ends the loop.
                            try {
                                connectionSocket.close();
                            } catch (IOException e1) {
                                Log.e(TAG, "onCreate: ", e1);
                            }
                        } catch (Exception e) {
                            // Any other error leaves the connection open, and the loop reads the
                            // next line.
                            Log.e(TAG, "onCreate: ", e);
                        }
                    }
                }
            }).start();


        } catch (Exception e) {
            Log.e(TAG, "onCreate: ", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Either socket may be null if onCreate failed or no client ever connected.
            if (connectionSocket != null)
                connectionSocket.close();
            if (serverSocket != null)
                serverSocket.close();
        } catch (IOException e) {
            Log.e(TAG, "onDestroy: ", e);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public void airCallBack(Object o) {

    }
}
