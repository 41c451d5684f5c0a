package com.drarotor.environmentair.activity;

import android.content.Intent;

import com.drarotor.environmentair.app.MyApplication;
import com.drarotor.environmentair.utils.SpHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class SplashTest extends AppTest {

    private void splash(String user, String pwd) {
        SpHelper.putdata(app, "user", user);
        SpHelper.putdata(app, "pwd", pwd);
        open(welcomeActivity.class, new Intent(app, welcomeActivity.class));
    }

    @Test
    public void storedCredentialsLogInAndOpenMain() {
        splash("demo", "123456");
        started(MainActivity.class);
        assertEquals("1001", MyApplication.userId);
    }

    @Test
    public void refusedLoginShowsServerMessageAndOpensLogin() {
        splash("demo", "wrong");
        started(LoginActivity.class);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("", MyApplication.userId);
    }

    @Test
    public void noStoredCredentialsOpensLogin() {
        splash("", "");
        started(LoginActivity.class);
    }
}
