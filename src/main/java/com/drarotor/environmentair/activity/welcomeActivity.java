/*
 * Acts as a splash screen that tries an automatic login before choosing the next screen. A
 * background thread reads the saved user, pwd and login values, waits 2.5 seconds, and then either
 * sends a login request or opens LoginActivity. The login reply comes back through the handler. A
 * status of "0" stores the user id in MyApplication.userId and opens MainActivity. Any other
 * status, a reply that cannot be parsed, or a network failure leads to LoginActivity. Every path
 * ends this activity with finish().
 */
package com.drarotor.environmentair.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.drarotor.environmentair.R;
import com.drarotor.environmentair.app.MyApplication;
import com.drarotor.environmentair.base.MyBaseActivity;
import com.drarotor.environmentair.http.HttpHelper;
import com.drarotor.environmentair.http.MycommonCallback;
import com.drarotor.environmentair.utils.SpHelper;
import com.drarotor.environmentair.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class welcomeActivity extends MyBaseActivity {
    String TAG = "welcomeActivity";
    /**
     * Tag passed as the last argument of HttpHelper.LOGIN and compared with msg.arg1 so that only
     * the login reply is acted on.
     */
    private final int LOGIN = 10;

    /**
     * Created in a field initializer while the activity is being built on the main thread, so it
     * is bound to the main looper and handleMessage runs on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MycommonCallback.HTTP_OK:
                    String obj = (String) msg.obj;
                    Log.e("tag", "handleMessage: " + obj);
                    // HTTP_OK messages carrying any other arg1 are ignored, and this screen stays
                    // open.
                    if (msg.arg1 == LOGIN){
                        try {
                            JSONObject jsb = new JSONObject(obj);
                            if("0".equals(jsb.optString("status"))){
                                MyApplication.userId = jsb.optJSONObject("data").optString("id");

                                jumpTo(MainActivity.class);
                                finish();
                            } else {
                                showToast(jsb.optString("msg"));
                                jumpTo(LoginActivity.class);
                                finish();
                            }
                        } catch (JSONException e) {
                            Log.e("tag", "handleMessage: ", e);
                            jumpTo(LoginActivity.class);
                            finish();
                        }
                    }
                    break;
                case MycommonCallback.HTTP_FALSE:
                    showToast("网络错误，请重新登录");
                    jumpTo(LoginActivity.class);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String user = SpHelper.getString(welcomeActivity.this, "user");
                String pwd = SpHelper.getSecret(welcomeActivity.this, "pwd");
                String login = SpHelper.getString(welcomeActivity.this, "login");
                MyApplication.login = login;
                try {
                    // The delay runs off the UI thread, so the welcome layout stays visible for
                    // about 2.5 seconds before any request is made.
                    Thread.sleep(2500);
                }catch (Exception e){
                    Log.d(TAG, "run: ", e);
                }
                // Both user and pwd must be non-empty to try an automatic login.
                if(!StringUtils.isEmpty(user) && !StringUtils.isEmpty(pwd)) {
                    Map<String, String> map = new HashMap<>();
                    map.put("userName", user);
                    map.put("pwd", pwd);
                    Log.e("tag", "onClick: userName=" + user);
                    // The handler is passed so that the reply is delivered to handleMessage above.
                    HttpHelper.LOGIN(handler, welcomeActivity.this, gson.toJson(map), false, LOGIN);
                } else {
                    // With no stored credentials there is nothing to send, so the app goes
                    // straight to the login screen.
                    jumpTo(LoginActivity.class);
                    finish();
                }
            }
        }).start();
    }
}
