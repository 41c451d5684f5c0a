/*
 * Abstract base for the app's activities. Its onCreate locks the screen to portrait, makes the
 * status bar translucent, reads the incoming "bundle" extra, and creates a Gson instance and a
 * "please wait" BlockDialog. Subclasses must call super.onCreate before using bundle_get, gson or
 * bldia. jumpTo puts its Bundle under that same "bundle" key, so the started activity finds it in
 * bundle_get. showToast shows toasts centred and limits how often they appear.
 */
package com.drarotor.environmentair.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.drarotor.environmentair.view.BlockDialog;

import java.text.SimpleDateFormat;

public abstract class MyBaseActivity extends Activity {
	protected Bundle bundle_get;
	protected Context context;
	protected  Gson gson;
	Toast toast;
	/**
	 * SimpleDateFormat is not thread-safe; these per-activity instances should be used from one
	 * thread.
	 */
	protected SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	protected SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	protected SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
	protected BlockDialog bldia;
	String lastmsg = "";
	long lastShowTime = 0;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		context = this;
		transparentStatusBar(this);
		// Null when the starting intent carries no "bundle" extra.
		bundle_get = getIntent().getBundleExtra("bundle");
		gson=new Gson();
		bldia = new BlockDialog(this, "请稍后...");
	}

	/**
	 * Throttling depends only on time, because lastmsg is set to msg just before the comparison. A
	 * toast shows only if more than 2000 ms have passed since the last shown one; for example, a
	 * call 1500 ms after a shown toast is dropped.
	 */
	protected void showToast(String msg){
		toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		lastmsg = msg;
		toast.setGravity(Gravity.CENTER, 0, 0);
		if(msg.equals(lastmsg) && System.currentTimeMillis() - lastShowTime > 2000 ){
			toast.show();
			lastShowTime = System.currentTimeMillis();
		}
	}
	
	protected void jumpTo(Class<?> cls) {
		jumpTo(cls, null);
	}

	protected void jumpTo(Class<?> cls, Bundle inData) {
		jumpTo(cls, inData, -100);
	}
	/**
	 * A requestCode of -100 means a plain startActivity; any other value starts the activity for a
	 * result with that code.
	 */
	protected void jumpTo(Class<?> cls, Bundle inData, int  requestCode) {
		Intent in = new Intent(this, cls);
		if (inData != null)
			in.putExtra("bundle", inData);
		if(requestCode != -100){
			startActivityForResult(in, requestCode);
		} else {
			startActivity(in);
		}
	}

	protected void hideBottomUIMenu() {
		// API 12 to 18 can only hide the navigation bar. From API 19 on, the flags add fullscreen
		// and sticky immersive mode and make the navigation bar translucent.
		if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
			View v = this.getWindow().getDecorView();
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		} else if (Build.VERSION.SDK_INT >= 19) {
			//for new api versions.
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			decorView.setSystemUiVisibility(uiOptions);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}

	/**
	 * FLAG_TRANSLUCENT_STATUS exists from API 19. The annotation only silences lint and adds no
	 * version check.
	 */
	@TargetApi(19)
    protected void transparentStatusBar(Activity activity) {
        Window window=  activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

    }
}
