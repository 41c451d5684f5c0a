package com.drarotor.environmentair.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drarotor.environmentair.bean.PopAddDeviceBean;
import com.drarotor.environmentair.view.CirqueProgressControlView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cloudstub.CloudServer;

import static com.drarotor.environmentair.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ControlPanelTest extends AppTest {
    private static final String MAC = "A4CF12B40001", LIVING = "26.5℃ 45.5% 18μg/m³ 560ppm 0.03mg/m³ 0.12mg/m³";
    /**
     * The panel under test, set by panel().
     */
    private AirActivity a;

    /** Opens row i of the device list and waits for the device's "init" readings. */
    private void panel(int i, String readings) {
        RecyclerView r = main().findViewById(recycler);
        until(() -> r.getAdapter().getItemCount() == 2);
        // Clicking the row only records the started intent, so the activity is built by hand from
        // it.
        row(r, i).performClick();
        a = open(AirActivity.class, started(AirActivity.class));
        // Waiting on the full readings string ensures the init message has been applied before any
        // assertion.
        until(() -> readings().equals(readings));
    }

    private String t(int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private String readings() {
        return t(tv_cu_temp) + " " + t(tv_humidity) + " " + t(tv_pm) + " " + t(tv_cu_ppm) + " " + t(tv_hcho) + " " + t(tv_tvoc);
    }

    private String checked(int... ids) {
        StringBuilder s = new StringBuilder();
        // e.g. two boxes, the first checked and the second not, give "10".
        for (int id : ids) s.append(((CheckBox) a.findViewById(id)).isChecked() ? 1 : 0);
        return s.toString();
    }

    private void tap(int id) {
        View v = a.findViewById(id);
        // The view is marked pressed around the click, as a real tap would leave it.
        v.setPressed(true);
        v.performClick();
        v.setPressed(false);
    }

    /** Waits until the stand-in's ControlStatus redraws the target temperature; returns the intent and content sent. */
    private String sent() {
        TextView v = a.findViewById(tv_temp);
        // Clearing the text first means the wait can only end on a fresh redraw, not on the old
        // value.
        v.setText("");
        until(() -> v.length() > 0);
        // The content field is itself a JSON string, so getAsString returns it unparsed and it is
        // compared verbatim, e.g. SetTemp followed by {"temp":24.5}.
        JsonObject o = JsonParser.parseString(CloudServer.lastMessage(MAC)).getAsJsonObject();
        return o.get("intent").getAsString() + o.get("content").getAsString();
    }

    private boolean banner() {
        return a.findViewById(tvDevicesStatus).getVisibility() == View.VISIBLE;
    }

    /** Leaves through the back button; returns the temperature and switch status handed back. */
    private String leave() {
        tap(back);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The panel hands the device back in the "info" extra, with its current target temperature
        // and switch status.
        PopAddDeviceBean i = (PopAddDeviceBean) shadowOf(a).getResultIntent().getSerializableExtra("info");
        return i.getTemp() + " " + i.getSwitchStatus();
    }

    @Test
    public void panelShowsTheDeviceSendsControlsAndFollowsMessages() {
        panel(0, LIVING);
        // Row 0 starts on, in cooling mode, with a 24.0℃ target.
        assertEquals("客厅 24.0℃ 制冷模式", t(tv_location) + " " + t(tv_temp) + " " + t(tv_mode));
        // Order: power, cool, heat, daily mode.
        assertEquals("1101", checked(check_open, check_cool, check_hot, check_daily));
        assertFalse(banner());

        // Plus raises the target by 0.5℃, from 24.0 to 24.5, and sends it.
        tap(img_jia);
        assertEquals("SetTemp{\"temp\":24.5}", sent());
        assertEquals("24.5℃", t(tv_temp));
        tap(check_open);
        // Turning off sends isOpen false, and the temperature view shows 未开启 instead of a value.
        assertEquals("Switch{\"isOpen\":false}", sent());
        assertEquals("未开启", t(tv_temp));

        // Simulated socket messages: Disconnect shows the banner, and a new EnvironmentalDetector
        // reading clears it and replaces all six readings.
        a.airCallBack("{\"mac\":\"" + MAC + "\",\"intent\":\"Disconnect\"}");
        until(this::banner);
        a.airCallBack("{\"mac\":\"" + MAC + "\",\"intent\":\"EnvironmentalDetector\",\"content\":{\"temp\":27.0,"
                + "\"humidity\":50.5,\"pM25\":20,\"cO2\":600,\"formaldehyde\":0.05,\"tvoc\":0.2}}");
        until(() -> !banner());
        assertEquals("27.0℃ 50.5% 20μg/m³ 600ppm 0.05mg/m³ 0.2mg/m³", readings());

        tap(check_open);
        assertEquals("Switch{\"isOpen\":true}", sent());
        tap(img_jian);
        assertEquals("SetTemp{\"temp\":24.0}", sent());
        // Turning power back on leaves the earlier boxes as they were: cool and daily mode still
        // set.
        assertEquals("1101", checked(check_open, check_cool, check_hot, check_daily));
        // The result carries the final target of 24.0 and a switch status of 0.
        assertEquals("24.0 0", leave());
    }

    @Test
    public void offlineDeviceShowsOfflineBanner() {
        // Row 1's device has init readings but shows the banner, its temperature shows 未开启, and it
        // hands back a switch status of 1.
        panel(1, "22.0℃ 50.0% 25μg/m³ 610ppm 0.05mg/m³ 0.2mg/m³");
        until(this::banner);
        assertEquals("主卧 未开启", t(tv_location) + " " + t(tv_temp));
        assertTrue(leave().endsWith(" 1"));
    }

    @Test
    public void plusAndMinusStopAt35And5AndBackReturnsThePanelsTemperature() {
        panel(0, LIVING);
        String before = CloudServer.lastMessage(MAC);
        // temp is set straight to each limit, so the taps must neither move it nor send anything.
        a.temp = 35f;
        tap(img_jia);
        assertEquals(35f, a.temp, 0);
        a.temp = 5f;
        tap(img_jian);
        assertEquals(5f, a.temp, 0);
        long end = System.currentTimeMillis() + 500;
        until(() -> System.currentTimeMillis() > end);
        assertEquals(before, CloudServer.lastMessage(MAC));
        // Leaving hands back the clamped 5.0, even though no message carried it.
        assertEquals("5.0 0", leave());
    }

    @Test
    public void modeBoxesExcludeEachOtherAndClearingAwayOrSavingSendsNormal() {
        panel(0, LIVING);
        // Away and energy-saving modes exclude daily mode and each other; checking one sends its
        // intent with isOpen true.
        tap(check_out);
        assertEquals("010", checked(check_daily, check_out, check_energy_saving));
        assertEquals("LJ{\"isOpen\":true}", sent());
        // Waits 1.5 s so a status poll can run, then checks that the ring is still locked in away
        // mode.
        long polled = System.currentTimeMillis() + 1500;
        until(() -> System.currentTimeMillis() > polled);
        assertFalse("the status poll unlocked the ring", a.controlView.isCandraw());
        // Unchecking away mode falls back to daily mode and sends Normal with isOpen false.
        tap(check_out);
        assertEquals("100", checked(check_daily, check_out, check_energy_saving));
        assertEquals("Normal{\"isOpen\":false}", sent());

        // Re-enters away mode and waits for its reply, so the energy-saving tap starts from a
        // settled state.
        tap(check_out);
        sent();
        tap(check_energy_saving);
        assertEquals("001", checked(check_daily, check_out, check_energy_saving));
        assertEquals("JN{\"isOpen\":true}", sent());
        tap(check_energy_saving);
        assertEquals("100", checked(check_daily, check_out, check_energy_saving));
        assertEquals("Normal{\"isOpen\":false}", sent());

        // Cool and heat exclude each other, and each tap sends its own intent: Heating, then
        // Cryogen.
        tap(check_hot);
        assertEquals("01", checked(check_cool, check_hot));
        assertEquals("Heating{\"isOpen\":true}", sent());
        tap(check_cool);
        assertEquals("10", checked(check_cool, check_hot));
        assertEquals("Cryogen{\"isOpen\":true}", sent());
        leave();
    }

    @Test
    public void statusPollEndsWhenThePanelIsDestroyed() {
        RecyclerView r = main().findViewById(recycler);
        until(() -> r.getAdapter().getItemCount() == 2);
        row(r, 0).performClick();
        Intent intent = started(AirActivity.class);
        // Threads already alive are excluded, so a new thread running an AirActivity inner class
        // is taken to be the status poll.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        ActivityController<AirActivity> c = Robolectric.buildActivity(AirActivity.class, intent).setup();
        Thread poll = null;
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
            for (StackTraceElement e : t.getValue())
                if (!before.contains(t.getKey()) && e.getClassName().startsWith(AirActivity.class.getName() + "$")) poll = t.getKey();
        assertNotNull(poll);
        // Destroying the activity must end that thread; until fails after 10 s if it is still
        // alive.
        c.pause().stop().destroy();
        Thread p = poll;
        until(() -> !p.isAlive());
    }

    /**
     * Sends a touch at the given angle on a radius-150 circle around (200, 200), the centre of a
     * 400×400 view.
     */
    private static boolean touch(View v, int action, double degrees) {
        double r = Math.toRadians(degrees);
        return v.onTouchEvent(MotionEvent.obtain(0, 0, action,
                (float) (200 + 150 * Math.cos(r)), (float) (200 + 150 * Math.sin(r)), 0));
    }

    @Test
    public void ringTakesProgressFromTheTouchAngleAndClampsInTheGap() {
        CirqueProgressControlView v = new CirqueProgressControlView(app);
        // A parent is needed because onTouchEvent calls
        // getParent().requestDisallowInterceptTouchEvent.
        new FrameLayout(app).addView(v);
        v.setProgressRange(10, 70);
        // layout sets the 400×400 size without a measure pass, placing the centre at (200, 200).
        v.layout(0, 0, 400, 400);
        List<String> got = new ArrayList<>();
        v.setOnCirqueProgressChangeListener(new CirqueProgressControlView.OnCirqueProgressChangeListener() {
            public void onChange(int min, int max, int p) {
                got.add("" + p);
            }

            public void onChangeEnd(int min, int max, int p) {
                got.add("end " + p);
            }
        });
        // Expected values: 135° is the start, giving 10; 270° is the top, giving 40; 45° is the
        // end, giving 70. In the gap, 60° is nearer the end, giving 70, and 90° is a tie, giving
        // 10. The UP at 270° ends at 40.
        touch(v, MotionEvent.ACTION_DOWN, 135);
        touch(v, MotionEvent.ACTION_MOVE, 270);
        touch(v, MotionEvent.ACTION_MOVE, 45);
        touch(v, MotionEvent.ACTION_MOVE, 60);
        touch(v, MotionEvent.ACTION_MOVE, 90);
        touch(v, MotionEvent.ACTION_UP, 270);
        assertEquals("[10, 40, 70, 70, 10, end 40]", got.toString());

        // With candraw off and no drag running, a new DOWN is refused and no callback fires.
        v.setCandraw(false, 0);
        assertFalse(touch(v, MotionEvent.ACTION_DOWN, 270));
        assertEquals(6, got.size());
    }
}
