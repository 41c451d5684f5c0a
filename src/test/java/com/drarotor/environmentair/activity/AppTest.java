package com.drarotor.environmentair.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.drarotor.environmentair.app.MyApplication;
import com.drarotor.environmentair.socket.SocketHelper;
import com.drarotor.environmentair.utils.SpHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import cloudstub.CloudServer;
import hostkeystore.AndroidKeyStoreStandIn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the server stand-in (started once per JVM). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;

    @BeforeClass
    public static void server() {
        CloudServer.ensureStarted();
    }

    @Before
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        AndroidKeyStoreStandIn.install();
        MyApplication.userId = "";
        MyApplication.login = "";
    }

    /** Runs the main looper until cond holds, 10 s at most. */
    protected static void until(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the app to start an activity of this class and returns its intent. */
    protected Intent started(Class<? extends Activity> cls) {
        Intent[] found = {null};
        until(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Logs in as the data file's user "demo" (id 1001) and opens the main screen, waiting for its
     * socket: the one connection of the JVM registers with the user id it finds.
     */
    protected MainActivity main() {
        MyApplication.userId = "1001";
        SpHelper.putdata(app, "user", "demo");
        MainActivity a = open(MainActivity.class, new Intent(app, MainActivity.class));
        until(() -> SocketHelper.getInstance().isConnected());
        return a;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Row i of a laid-out RecyclerView. */
    protected static View row(RecyclerView recycler, int i) {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        return recycler.getLayoutManager().findViewByPosition(i);
    }
}
