/*
 * Login screen that checks the user name, the password and the privacy-agreement checkbox, then
 * posts the credentials as JSON through HttpHelper.LOGIN and handles the reply on a main-thread
 * Handler. A background thread waits two seconds and shows the bldia dialog only if no reply has
 * cleared needDialog by then, so fast replies never show it. On status "0" it stores the returned
 * id in MyApplication.userId, saves the user name, the password (through putSecret) and the login
 * field, and opens MainActivity. Creation also starts the LeastServer service, and each send tap
 * first passes a "ControlStatus" message to the MyCallBack, if one is set.
 */
package com.drarotor.environmentair.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.drarotor.environmentair.R;
import com.drarotor.environmentair.app.MyApplication;
import com.drarotor.environmentair.base.MyBaseActivity;
import com.drarotor.environmentair.http.HttpHelper;
import com.drarotor.environmentair.http.MycommonCallback;
import com.drarotor.environmentair.socket.SocketMessageInfo;
import com.drarotor.environmentair.test.LeastServer;
import com.drarotor.environmentair.utils.MyCallBack;
import com.drarotor.environmentair.utils.MyUtils;
import com.drarotor.environmentair.utils.SpHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends MyBaseActivity {

    EditText edt_login;
    String userName;
    String pwd;
    String login;
    Button send;
    CheckBox ckb_ys;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The service is started every time this activity is created, before the form is set up.
        startService(new Intent(this, LeastServer.class));
        EditText edt_user = findViewById(R.id.edt_user);
        EditText edt_pwd = findViewById(R.id.edt_pwd);
        ckb_ys= findViewById(R.id.ckb_ys);
        edt_login = findViewById(R.id.edt_login);
        ((TextView)findViewById(R.id.tv_v)).setText("版本"+MyUtils.getVersionCode(context)+"\nV"+MyUtils.getVersionName(this));
        // Prefills the user name that the last successful login saved.
        edt_user.setText(SpHelper.getString(this, "user"));
        send = findViewById(R.id.send);
        findViewById(R.id.tv_ys).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://www.vendor.example/agreement.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only runs when a callback was registered through setMyCallBack; otherwise
                    // the tap goes straight to validation.
                    if(myCallBack!=null)
                    {
                        SocketMessageInfo messageInfo=new SocketMessageInfo();
                        messageInfo.setIntent("ControlStatus");
                        myCallBack.airCallBack(messageInfo);
                    }
                    // Set back to true for every attempt, because a previous reply may have
                    // cleared it; without this the delayed dialog could never appear again.
                    needDialog = true;
                    // Disabled to block repeated submits while a request is in flight; each early
                    // return below enables it again.
                    send.setEnabled(false);
                    userName = edt_user.getText().toString();
                    if (userName==null||userName.isEmpty()) {
                        showToast("请输入用户名");
                        send.setEnabled(true);
                        return;
                    }
                    pwd = edt_pwd.getText().toString();
                    if (pwd==null||pwd.isEmpty()) {
                        showToast("请输入密码");
                        send.setEnabled(true);
                        return;
                    }
                    // The login field is not validated; it is saved as entered once the login
                    // succeeds.
                    login = edt_login.getText().toString();
                    if (ckb_ys.isChecked()==false){
                        showToast("请勾选我已阅读并同意《用户隐私政策》");
                        send.setEnabled(true);
                        return;
                    }
                    Map<String, String> map = new HashMap<>();
                    map.put("userName", userName);
                    map.put("pwd", pwd);
                    // The LOGIN constant passed here comes back as msg.arg1, which the handler
                    // uses to tell this reply from others.
                    HttpHelper.LOGIN(handler, LoginActivity.this, gson.toJson(map), false, LOGIN);

                    // After 2000 ms the dialog is shown and the button enabled, but only if
                    // needDialog is still true, meaning no reply has arrived yet.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(2 * 1000);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.e("tag", "run: bldia.show();");
                                        if (needDialog) {
                                            bldia.show();
                                            send.setEnabled(true);
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                send.setEnabled(true);
                            }
                        }
                    }).start();
                } catch (Exception e) {
                    send.setEnabled(true);
                    Log.e("tag", "onClick send...: ", e);
                }
            }
        });
        findViewById(R.id.tv_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpTo(RegisitActivity.class);
            }
        });
    }


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case MycommonCallback.HTTP_OK:
                    String data = (String) msg.obj;
                    Log.e("tag", "handleMessage: " + data);
                    // Only replies tagged with LOGIN are parsed; other HTTP_OK messages are logged
                    // and ignored.
                    if (msg.arg1 == LOGIN) {
                        JSONObject jsonObject;
                        try {
                            // Clearing needDialog before parsing means the delayed thread, if it
                            // has not run yet, will not show the dialog afterwards.
                            if (needDialog)
                                bldia.dismiss();
                            needDialog = false;
                            send.setEnabled(true);
                            jsonObject = new JSONObject(data);
                            // Status "0" is success; any other status shows the server's "msg"
                            // text and keeps the user on this screen.
                            if ("0".equals(jsonObject.optString("status"))) {
                                MyApplication.userId = jsonObject.optJSONObject("data").optString("id");
                                SpHelper.putdata(LoginActivity.this, "user", userName);
                                // The password is stored through putSecret, while the user name
                                // and login field go through putdata.
                                SpHelper.putSecret(LoginActivity.this, "pwd", pwd);
                                SpHelper.putdata(LoginActivity.this, "login", login);
                                jumpTo(MainActivity.class);
                                finish();
                            } else {
                                showToast(jsonObject.optString("msg"));
                            }
                        } catch (JSONException e) {
                            Log.e("tag", "handleMessage: ", e);
                        }
                    }
                    break;
                // A network failure gets the same cleanup as a reply: the dialog is dismissed,
                // needDialog is cleared and the button enabled again.
                case MycommonCallback.HTTP_FALSE:
                    showToast("网络异常");
                    if (needDialog)
                        bldia.dismiss();
                    needDialog = false;
                    send.setEnabled(true);
                    break;

            }
        }
    };
    /**
     * Shared by the handler and the delayed thread; true means no reply has arrived for the
     * current attempt.
     */
    boolean needDialog = true;
    /**
     * Tag that links the login request to its reply in handleMessage.
     */
    private final int LOGIN = 10;
    MyCallBack myCallBack = null;

    public void setMyCallBack(MyCallBack myCallBack) {
        this.myCallBack = myCallBack;
    }
}
