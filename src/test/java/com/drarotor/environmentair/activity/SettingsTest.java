/*
 * Opens MainActivity, switches to the settings tab and taps its rows for repair, privacy and
 * account cancel, plus the logout button. settings() first resets PHONE_BAOXIU and waits for
 * MainActivity to load the repair number, then drains the started-activity queue so each test sees
 * only the intents its own taps start. The MainActivity is kept in a so logout can check that it
 * finishes.
 */
package com.drarotor.environmentair.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;

import com.drarotor.environmentair.R;
import com.drarotor.environmentair.app.MyApplication;
import com.drarotor.environmentair.pop.PopBaoXiu;
import com.drarotor.environmentair.utils.SpHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    private MainActivity a;

    private View settings() {
        // Setting a different number first makes the wait below prove that this MainActivity
        // loaded the number.
        MyApplication.PHONE_BAOXIU = "4000000000";
        a = main();
        until(() -> "4001234567".equals(MyApplication.PHONE_BAOXIU));
        ((RadioButton) a.findViewById(R.id.rb2)).setChecked(true);
        until(() -> a.findViewById(R.id.tv_logout) != null && a.findViewById(R.id.tv_logout).isShown());
        while (shadowOf(app).getNextStartedActivity() != null) ;
        return a.findViewById(R.id.fragment);
    }

    private void tap(View f, int i) {
        row((RecyclerView) f.findViewById(R.id.recycler), i).performClick();
    }

    @Test
    public void repairRowShowsAndDialsTheFirstDevicesPhone() {
        tap(settings(), 0);
        View pop = shadowOf(app).getLatestPopupWindow().getContentView();
        // The popup shows the loaded number grouped 3-3-4, and its ok starts a dial intent with
        // the raw digits.
        assertTrue(shadowOf(app).getLatestPopupWindow() instanceof PopBaoXiu);
        assertEquals("400-123-4567", text(pop, R.id.tv_content));
        pop.findViewById(R.id.tv_ok).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());
    }

    @Test
    public void privacyRowOpensBrowserAndCancelRowToasts() {
        View f = settings();
        tap(f, 1);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.vendor.example/agreement.html", view.getDataString());
        tap(f, 2);
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutNeedsTwoTapsThenClearsPasswordAndCode() {
        SpHelper.putdata(app, "pwd", "123456");
        SpHelper.putdata(app, "login", "HJL8001");
        View out = settings().findViewById(R.id.tv_logout);
        out.performClick();
        assertEquals("再点一次退出登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        // After the 2.1 second window lapses, the next tap counts as a first tap again and starts
        // nothing; the tap right after it completes the pair.
        long late = System.currentTimeMillis() + 2100;
        until(() -> System.currentTimeMillis() > late);
        out.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(a.isFinishing());
        out.performClick();
        started(LoginActivity.class);
        assertTrue(a.isFinishing());
        // Logout leaves both the saved password and the login code empty.
        assertEquals("", SpHelper.getString(app, "pwd"));
        assertEquals("", SpHelper.getString(app, "login"));
    }
}
