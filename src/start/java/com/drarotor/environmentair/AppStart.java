package com.drarotor.environmentair;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cloudstub.CloudServer;
import hostkeystore.AndroidKeyStoreStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host: Robolectric stands in for the phone. Starts the server stand-in unless one runs, puts in the
 * keystore stand-in, launches the manifest's launcher activity, runs the main looper and follows each
 * activity the app starts, printing its name and the texts it shows, for -Dstart.seconds (default 30).
 * With -Dstart.user and -Dstart.pwd it types them into the login screen and taps its button, as a user
 * would.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        CloudServer.ensureStarted();
        AndroidKeyStoreStandIn.install();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 30) * 1000;
        Activity screen = null;
        String shown = "";
        while (System.currentTimeMillis() < end) {
            if (intent != null && intent.getComponent() != null
                    && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(cls, intent).setup().get();
                shown = "";
                System.out.println("== screen: " + cls.getSimpleName());
                typeLogin(screen);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            if (screen != null) {
                String texts = String.join(" | ", texts(screen.getWindow().getDecorView(), new ArrayList<>()));
                if (!texts.equals(shown)) System.out.println("   " + (shown = texts));
            }
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    private static List<String> texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    private static void typeLogin(Activity screen) {
        String user = System.getProperty("start.user"), pwd = System.getProperty("start.pwd");
        if (user == null || pwd == null || screen.findViewById(R.id.edt_pwd) == null) return;
        ((EditText) screen.findViewById(R.id.edt_user)).setText(user);
        ((EditText) screen.findViewById(R.id.edt_pwd)).setText(pwd);
        ((CheckBox) screen.findViewById(R.id.ckb_ys)).setChecked(true);
        screen.findViewById(R.id.send).performClick();
    }
}
