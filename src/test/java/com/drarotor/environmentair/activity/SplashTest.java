/*
 * Saves a user and a secret password through SpHelper, opens welcomeActivity, and checks where it
 * leads. A good login leads to MainActivity with userId set. A refusal leads to LoginActivity with
 * the server's message. An unreadable reply, no network or empty credentials also lead to
 * LoginActivity.
 */
package com.drarotor.environmentair.activity;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.drarotor.environmentair.app.MyApplication;
import com.drarotor.environmentair.utils.SpHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends AppTest {

    private welcomeActivity splash(String user, String pwd) {
        SpHelper.putdata(app, "user", user);
        SpHelper.putSecret(app, "pwd", pwd);
        return open(welcomeActivity.class, new Intent(app, welcomeActivity.class));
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
    public void unreadableReplyOrNoNetworkOpensLogin() throws Exception {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        welcomeActivity w = splash("demo", "123456");
        // handler is private, so reflection is used to send it a what-1 message whose obj is HTML
        // rather than JSON, as a bad reply would arrive.
        Field handler = welcomeActivity.class.getDeclaredField("handler");
        handler.setAccessible(true);
        ((Handler) handler.get(w)).obtainMessage(1, 10, 0, "<html>502 Bad Gateway</html>").sendToTarget();
        // Idling runs that message so the activity has reacted before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("still on the splash", w.isFinishing());
        started(LoginActivity.class);
        // the stored credentials are sent once the splash delay ends, with no network
        until(() -> "网络错误，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // A further start of LoginActivity is expected after the network-error toast, apart from
        // the one caused by the bad reply.
        started(LoginActivity.class);
    }

    @Test
    public void noStoredCredentialsOpensLogin() {
        splash("", "");
        started(LoginActivity.class);
    }
}
