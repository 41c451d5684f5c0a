/*
 * Home screen with two fragment tabs, a date line and a greeting, which also owns the socket
 * connection and the app-update flow. A worker thread connects SocketHelper and forwards each
 * received string to every MyCallBack in the static callBacks list, then runs a Looper that
 * onDestroy quits. onResume reconnects when the socket reports it is not connected. At start it
 * calls HttpHelper.CHECKUSESTATUS; a status "0" reply with a non-empty updateUrl opens
 * PopUpVersion, whose OK path checks storage permissions and downloads the APK. It then checks
 * that the package name and signatures match the installed app, and only after that builds and
 * launches an install intent, asking for the unknown-sources permission first on API 26 and above.
 */
package com.drarotor.environmentair.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.drarotor.environmentair.R;
import com.drarotor.environmentair.fragment.MineFragment;
import com.drarotor.environmentair.fragment.SettingFragment;
import com.drarotor.environmentair.http.HttpHelper;
import com.drarotor.environmentair.http.MycommonCallback;
import com.drarotor.environmentair.pop.PopProgress;
import com.drarotor.environmentair.pop.PopUpVersion;
import com.drarotor.environmentair.socket.SocketHelper;
import com.drarotor.environmentair.utils.MyCallBack;
import com.drarotor.environmentair.utils.SpHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class MainActivity extends FragmentActivity {


    RadioGroup radio;
    TextView tvWelcome;
    MineFragment mine;
    SettingFragment setting;
    Context context;
 TextView tv_day;
    String TAG="MainActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context=this;
        transparentStatusBar(this);
        initview();
        // The socket is connected and its listener set before Looper.loop, which keeps this thread
        // alive; socketLooper is kept so onDestroy can stop it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                openSocketFunction();
                Looper.prepare();
                socketLooper = Looper.myLooper();
                Looper.loop();
            }
        }).start();
        // The reply arrives in handler tagged with UPVERSION and decides whether the update dialog
        // appears.
        HttpHelper.CHECKUSESTATUS(handler, this, UPVERSION);
    }
    Looper socketLooper;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // socketLooper stays null if the worker thread has not reached Looper.prepare yet, in
        // which case there is nothing to quit.
        if (socketLooper != null)
            socketLooper.quit();
    }

    Gson gson=new Gson();
     SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    @Override
    protected void onResume() {
        super.onResume();
        Date date = new Date(System.currentTimeMillis());
        // The date is refreshed on every resume, so it stays current after the screen has been in
        // the background.
        tv_day.setText(simpleDateFormat.format(date));
        // A disconnect is issued before connect so that a half-open connection is torn down first.
        if (!SocketHelper.getInstance().isConnected()) {
            SocketHelper.getInstance().disConnect();
            SocketHelper.getInstance().connect();
        }
    }

    private void initview() {
        img_hd = findViewById(R.id.img_hd);
         tv_day = findViewById(R.id.tv_day);
         tvWelcome = findViewById(R.id.tvWelcome);
         mine = new MineFragment();
         setting = new SettingFragment();
         radio = findViewById(R.id.radio);
         web = findViewById(R.id.web);
        tvWelcome.setText(SpHelper.getString(this, "user") + ",欢迎回家");
        radio.setOnCheckedChangeListener(checkedChangeListener);
       // mine is shown first; the same two fragment instances are reused on every tab switch.
       setDefaultFragment(mine);
    }

    RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            switch (checkedId) {
                case R.id.rb1:
                    setDefaultFragment(mine);
                    break;
                case R.id.rb2:
                    setDefaultFragment(setting);
                    break;
            }
        }
    };

    private void setDefaultFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // replace removes whatever fragment is in the container, so only one tab's fragment is
        // attached at a time.
        transaction.replace(R.id.fragment, fragment);
        transaction.commit();

    }

    WebView web;
    @TargetApi(19)
    protected void transparentStatusBar(Activity activity) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
    //连接socket，并把收到的数据转发给所有已注册的回调
    private void openSocketFunction() {
        SocketHelper.getInstance().connect();
        SocketHelper.getInstance().setOnReceiveListener(new SocketHelper.OnReceiveListener() {
            @Override
            public void receive(String data) {
                Log.e(TAG, "receive: "+data );
                // Callbacks come from addCallBack and the list is static, so every registered
                // listener gets each message, whichever instance added it.
                if (callBacks.isEmpty()==false){
                    for (MyCallBack mycallBack : callBacks) {
                        mycallBack.airCallBack(data);
                    }
                }
            }
        });

    }

    private static final int PERMISSION_REQ_ID = 22;
    private static final String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Returns true only when the permission is already granted; otherwise it requests both storage
     * permissions at once and returns false, and the download then continues from
     * onRequestPermissionsResult.
     */
    private boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, REQUESTED_PERMISSIONS, requestCode);
            return false;
        }
        return true;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == PERMISSION_REQ_ID) {
            // Both results must be granted; fewer than two results counts as a denial, and the
            // activity closes after the toast.
            if (grantResults.length < 2 || grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "下载安装包需要读内存和写内存的权限，否则无法使用", Toast.LENGTH_LONG).show();
                finish();
            } else {
                downloadapk();
            }
        }
    }
    File file_apk =null;
    ImageView img_hd;
    private final int UPVERSION=12;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MycommonCallback.HTTP_OK:
                    String data = (String) msg.obj;
                    Log.e("tag", msg.arg1+"handleMessage: " + data);
                    // Only the reply tagged UPVERSION is parsed; other successful replies are only
                    // logged.
                    if (msg.arg1 == UPVERSION) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(data);
                            if ("0".equals(jsonObject.optString("status"))) {
                                JSONObject versionData = jsonObject.optJSONObject("data");
                               if (versionData!=null){
                                   apkurl=   versionData.optString("updateUrl");
                                   // An empty updateUrl means there is no update, so the method
                                   // returns before any dialog is built.
                                   if (apkurl==null||apkurl.isEmpty())return;
                                   if (Build.VERSION.SDK_INT>=26){
                                       // On API 26 and above without install permission, the user
                                       // is sent to settings before the dialog appears; that
                                       // result reaches onActivityResult while file_apk is still
                                       // null, so nothing is installed at that point.
                                       if (!context.getPackageManager().canRequestPackageInstalls()){
                                           //请求安装未知应用来源的权限
                                           String selfPackageName=context.getPackageName();
                                           Uri packageURI = Uri.parse("package:" + selfPackageName);
                                           Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                                           startActivityForResult(intent,  INSTALL_PERMISS_CODE);
                                       }
                                   }

                                   String description = versionData.optString("description");
                                   String useStatus = versionData.optString("useStatus");
                                   popUpVersion=new PopUpVersion(MainActivity.this,img_hd,description) {
                                       @Override
                                       public void onOkButtonClick(int ID) {
                                           switch (ID) {
                                               case R.id.tv_cancel:
                                                  // useStatus "1" lets the user dismiss the dialog;
                                                  // any other value closes the activity, so cancelling
                                                  // does not lead back into the app.
                                                  if(useStatus.equals("1"))
                                                   {
                                                       popUpVersion.dismiss();
                                                   }else
                                                       finish();
                                                   break;
                                               case R.id.tv_ok:
                                                   // The && stops at the first missing permission;
                                                   // either call requests both permissions, so one
                                                   // request covers the pair.
                                                   if (checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID) &&
                                                           checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID)) {
                                                       downloadapk();

                                                   }
                                                   break;
                                           }

                                       }
                                   };
                               }
                            }
                        } catch (Exception e) {
                            Log.e("tag", "handleMessage: ", e);
                        }
                    }
                    break;
            }

        }
    };
    PopUpVersion popUpVersion;
    Intent intent_install = new Intent();
    private String apkurl = "";
    private final int INSTALL_PERMISS_CODE = 13;
    /**
     * Dismisses the update dialog and shows PopProgress anchored on img_hd, which onLoading
     * updates and onSuccess or onError dismisses.
     */
    private void  downloadapk(){
        popUpVersion.dismiss();
        PopProgress popProgress=new PopProgress(context,img_hd);
        HttpHelper.downloadUpdateApk(MainActivity.this, apkurl, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(final File result) {
                Log.e("tag", "下载成功");
                Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT).show();
                popProgress.dismiss();
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The file to install is built from the fixed name temp.apk in the
                            // app's files directory, not taken from the result argument.
                            String fp = context.getFilesDir() + "/" + "temp.apk";
                            file_apk = new File(fp);
                            // The signature check runs before any install intent is built; on a
                            // mismatch the user sees a toast and nothing is installed.
                            if (!isSignedLikeThisApp(file_apk)) {
                                Log.e("tag", "downloadUpdateApk: package signature does not match");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, "安装包校验失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                return;
                            }
                            intent_install = new Intent(Intent.ACTION_VIEW);
                            intent_install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // API 24 and above get a FileProvider content URI through installApk;
                            // older versions get a plain file URI below.
                            if (Build.VERSION.SDK_INT >= 24) {
                                if (Build.VERSION.SDK_INT >= 26) {
                                    if (context.getPackageManager().canRequestPackageInstalls()) {
                                        installApk();
                                    } else {
                                        //请求安装未知应用来源的权限
                                        String selfPackageName = context.getPackageName();
                                        Uri packageURI = Uri.parse("package:" + selfPackageName);
                                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                                        // Returning here skips startActivity on an intent that has
                                        // no data yet; installation then happens in
                                        // onActivityResult once the user grants permission.
                                        startActivityForResult(intent, INSTALL_PERMISS_CODE);
                                        // 授权返回后在onActivityResult中安装
                                        return;
                                    }
                                } else {
                                    installApk();
                                }

                            } else {
                                intent_install.setDataAndType(Uri.fromFile(file_apk), "application/vnd.android.package-archive");
                            }
                            context.startActivity(intent_install);
                        }
                    }).start();
                } catch (Exception e) {
                    Log.e("tag", "downloadUpdateApk DeviceControlService.getInstance Exception", e);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(context, "下载失败" + ex, Toast.LENGTH_SHORT).show();
                popProgress.dismiss();
                Log.e("tag", "下载失败downloadUpdateApk onError ", ex);

            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.e("tag", "取消下载");
            }
            @Override
            public void onFinished() {
                Log.e("tag", "结束下载");
            }
            @Override
            public void onWaiting() {
                Log.e("tag", "等待下载");
            }

            @Override
            public void onStarted() {
                Log.e("tag", "开始下载");
            }
            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                Log.e("tag", "正在下载中......current=" + current + "   total = " + total);
                // Percent done: with current 512 and total 2048 this is 512 * 100 / 2048 = 25.
                int progress = (int) (current * 100 / total);
                popProgress.setProgress(progress);
            }
        });
    }
    /**
     * Static, so it outlives any single MainActivity and is shared with whoever calls addCallBack
     * or removeCallBack.
     */
    static List<MyCallBack> callBacks = new ArrayList<>();

    public static void addCallBack(MyCallBack myCallBack) {
        callBacks.add(myCallBack);
    }

    public static void removeCallBack(MyCallBack myCallBack) {
        callBacks.remove(myCallBack);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // file_apk is only set after a download succeeds, so a grant that returns before any
        // download does not start an install.
        if (resultCode == RESULT_OK && requestCode == INSTALL_PERMISS_CODE && file_apk != null) {
            installApk();
            startActivity(intent_install);
        }
    }

    private boolean isSignedLikeThisApp(File apk) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            // The archive must be readable, carry at least one signature and have the same package
            // name as this app.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals needs the same signatures in the same order as the installed package
            // before the APK counts as matching.
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            Log.e("tag", "isSignedLikeThisApp: ", e);
            return false;
        }
    }

    private void installApk() {
        // The authority must match the FileProvider declared for this app, or getUriForFile cannot
        // build the content URI.
        Uri apkUri = FileProvider.getUriForFile(context, "com.drarotor.environmentair.fileprovider", file_apk);
        // The read grant lets the package installer open the content URI it receives.
        intent_install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent_install.setDataAndType(apkUri, "application/vnd.android.package-archive");
    }
}
