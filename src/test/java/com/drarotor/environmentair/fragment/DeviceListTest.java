/*
 * Checks the device list on MainActivity's first tab and MineFragment's login-code popup, and that
 * a changed user id sends the app back to login with the saved password and login code cleared.
 * line() joins a row's room, temperature, on-state and online texts into one string, so a row is
 * compared in a single assertion.
 */
package com.drarotor.environmentair.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.drarotor.environmentair.R;
import com.drarotor.environmentair.activity.AppTest;
import com.drarotor.environmentair.activity.LoginActivity;
import com.drarotor.environmentair.activity.MainActivity;
import com.drarotor.environmentair.app.MyApplication;
import com.drarotor.environmentair.utils.SpHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static com.drarotor.environmentair.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DeviceListTest extends AppTest {

    private static String line(RecyclerView r, int i) {
        View v = row(r, i);
        return text(v, tv_roomname) + " " + text(v, tv_temp) + " " + text(v, tv_open_state) + " " + text(v, tvOnline);
    }

    @Test
    public void listsUserDevicesAndReloadsByLoginCode() {
        MainActivity m = main();
        RecyclerView r = m.findViewById(recycler);
        // Waits until the adapter holds the two rows loaded for the opening user.
        until(() -> r.getAdapter().getItemCount() == 2);
        assertEquals("客厅 24.0℃ 已开启 Online", line(r, 0));
        assertEquals("主卧 26.0℃ 未开启 Offline", line(r, 1));

        MineFragment f = (MineFragment) m.getSupportFragmentManager().findFragmentById(R.id.fragment);
        View pop = f.pop.getContentView();
        // Clicking tvLoginCode shows f.pop; entering a code and pressing ok reloads the list, so
        // row 1 changes while row 0 stays and the label shows the new code.
        f.tvLoginCode.performClick();
        until(pop::isShown);
        ((TextView) pop.findViewById(edLoginCode)).setText("HJL8001");
        pop.findViewById(btn_ok).performClick();
        until(() -> line(r, 1).startsWith("书房") && !pop.isShown());
        assertEquals("客厅 24.0℃ 已开启 Online", line(r, 0));
        assertEquals("当前登录码：HJL8001(点击切换)", f.tvLoginCode.getText().toString());
    }

    @Test
    public void expiredLoginClearsPwdAndCodeAndReturnsToLogin() {
        main(); // the device channel registers as 1001 before the user id changes
        // A second MainActivity opened with user 9999 must show the expired-login toast and start
        // LoginActivity.
        MyApplication.userId = "9999";
        SpHelper.putdata(app, "pwd", "123456");
        SpHelper.putdata(app, "login", "HJL8001");
        MainActivity m = open(MainActivity.class, new Intent(app, MainActivity.class));
        started(LoginActivity.class);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        // An empty concatenation means both entries were cleared.
        assertEquals("", SpHelper.getString(app, "pwd") + SpHelper.getString(app, "login"));
        assertTrue(m.isFinishing());
    }
}
