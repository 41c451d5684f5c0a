/*
 * Fills LoginActivity's user, password and login-code fields, sets the privacy checkbox and
 * presses send, then checks what follows. On success, MainActivity is started,
 * MyApplication.userId is set and the inputs are saved through SpHelper. Otherwise a toast is
 * shown and no activity starts. Offline and refused logins wait on their toast, and the privacy
 * and register links are judged by the intents they start.
 */
package com.drarotor.environmentair.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.drarotor.environmentair.R;
import com.drarotor.environmentair.app.MyApplication;
import com.drarotor.environmentair.utils.SpHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    /**
     * The login code is the same in every call, so tests vary only user, password and the tick.
     */
    private LoginActivity login(String user, String pwd, boolean ticked) {
        LoginActivity a = open(LoginActivity.class, new Intent(app, LoginActivity.class));
        ((EditText) a.findViewById(R.id.edt_user)).setText(user);
        ((EditText) a.findViewById(R.id.edt_pwd)).setText(pwd);
        ((EditText) a.findViewById(R.id.edt_login)).setText("HJL8001");
        ((CheckBox) a.findViewById(R.id.ckb_ys)).setChecked(ticked);
        a.findViewById(R.id.send).performClick();
        return a;
    }

    @Test
    public void goodLoginStoresCredentialsAndOpensMain() {
        login("demo", "123456", true);
        started(MainActivity.class);
        assertEquals("1001", MyApplication.userId);
        assertEquals("demo", SpHelper.getString(app, "user"));
        String stored = SpHelper.getString(app, "pwd");
        // The plain "pwd" entry must be non-empty and must not contain the typed password, while
        // getSecret must still return it, so only a transformed form is kept under that key.
        assertFalse("password stored as typed: " + stored, stored.isEmpty() || stored.contains("123456"));
        assertEquals("123456", SpHelper.getSecret(app, "pwd"));
        assertEquals("HJL8001", SpHelper.getString(app, "login"));
    }

    @Test
    public void missingInputsToastAndOpenNothing() {
        login("", "123456", true);
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        login("demo", "", true);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        login("demo", "123456", false);
        assertEquals("请勾选我已阅读并同意《用户隐私政策》", ShadowToast.getTextOfLatestToast());
        // Waits a full second before asserting that nothing started, so a delayed start would
        // still be seen.
        long end = System.currentTimeMillis() + 1000;
        until(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(app).getNextStartedActivity());
        // userId staying empty shows that no login reply was applied.
        assertEquals("", MyApplication.userId);
    }

    @Test
    public void refusedLoginShowsServerMessage() {
        login("demo", "wrong", true);
        until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("", MyApplication.userId);
    }

    @Test
    public void offlineLoginReportsNetworkErrorAndShowsNoDialogLater() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        login("demo", "123456", true);
        until(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        // The 2.5 second wait gives any delayed dialog time to appear before checking that none is
        // showing.
        long end = System.currentTimeMillis() + 2500;
        until(() -> System.currentTimeMillis() > end);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d == null || !d.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void privacyLinkOpensBrowserAndRegisterClosesByEitherButton() {
        LoginActivity a = open(LoginActivity.class, new Intent(app, LoginActivity.class));
        a.findViewById(R.id.tv_ys).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.vendor.example/agreement.html", view.getDataString());
        // Each pass reopens the register screen from tv_go and closes it with a different button,
        // send and then tv_go, and each must finish it.
        for (int id : new int[]{R.id.send, R.id.tv_go}) {
            a.findViewById(R.id.tv_go).performClick();
            RegisitActivity r = open(RegisitActivity.class, started(RegisitActivity.class));
            r.findViewById(id).performClick();
            assertTrue(r.isFinishing());
        }
    }
}
