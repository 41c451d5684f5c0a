/*
 * Drives DeviceActivity through its add, delete and open-panel flows, and checks each outcome on
 * the activity that acted and again on a freshly opened DeviceActivity, so the list is shown to
 * outlast one instance. The add helper opens the add popup, fills address and name, and confirms,
 * and rows are then read from the activity's recycler. The panel test takes the intent
 * DeviceActivity started, opens AirActivity from it, and hands AirActivity's result back to the
 * list activity.
 */
package com.drarotor.environmentair.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.drarotor.environmentair.R;
import com.drarotor.environmentair.bean.PopAddDeviceBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LocalDevicesTest extends AppTest {

    private DeviceActivity devices() {
        return open(DeviceActivity.class, new Intent(app, DeviceActivity.class));
    }

    /**
     * Clicking tv_add comes first so that popAddDevice has content to fill, and both fields are
     * set before tv_ok so the check on confirm sees both values.
     */
    private static void add(DeviceActivity a, String addr, String name) {
        a.findViewById(R.id.tv_add).performClick();
        View v = a.popAddDevice.getContentView();
        ((EditText) v.findViewById(R.id.edt_device_addr)).setText(addr);
        ((EditText) v.findViewById(R.id.edt_device_name)).setText(name);
        v.findViewById(R.id.tv_ok).performClick();
    }

    @Test
    public void addedDeviceIsListedAndKept() {
        add(devices(), "A4CF12B40009", "客厅");
        View r = row(devices().recycler, 0);
        assertEquals("客厅", text(r, R.id.tv_roomname));
        assertEquals("Offline", text(r, R.id.tvOnline));
    }

    @Test
    public void addNeedsAddressAndName() {
        DeviceActivity a = devices();
        add(a, "", "客厅");
        assertEquals("请输入设备地址", ShadowToast.getTextOfLatestToast());
        add(a, "A4CF12B40009", "");
        assertEquals("请输入设备名称", ShadowToast.getTextOfLatestToast());
        // Neither rejected attempt leaves a row, on this instance or on a new one, so nothing was
        // stored.
        assertNull(row(a.recycler, 0));
        assertNull(row(devices().recycler, 0));
    }

    @Test
    public void longPressAsksThenDeletes() {
        DeviceActivity a = devices();
        add(a, "A4CF12B40009", "书房");
        row(a.recycler, 0).performLongClick();
        View v = a.popDelDevice.getContentView();
        assertEquals("您确定要删除设备\u201c书房\u201d", text(v, R.id.tv_content));
        v.findViewById(R.id.tv_ok).performClick();
        assertNull(row(a.recycler, 0));
        assertNull(row(devices().recycler, 0));
    }

    @Test
    public void tapOpensPanelWhoseResultUpdatesRow() {
        main();
        DeviceActivity a = devices();
        add(a, "A4CF12B40001", "客厅");
        row(a.recycler, 0).performClick();
        Intent in = started(AirActivity.class);
        PopAddDeviceBean info = (PopAddDeviceBean) in.getBundleExtra("bundle").getSerializable("info");
        assertEquals("A4CF12B40001", info.getMac());
        AirActivity air = open(AirActivity.class, in);
        // Waits until the panel reports on at 24, the values the list row must then show as
        // "24.0℃" and the on-state text.
        until(() -> air.check_open.isChecked() && air.temp == 24f);
        air.findViewById(R.id.back).performClick();
        // The back click sets AirActivity's result, which is passed with the original intent to
        // the list activity so that its result handling can update the row.
        shadowOf(a).receiveResult(in, shadowOf(air).getResultCode(), shadowOf(air).getResultIntent());
        for (DeviceActivity d : new DeviceActivity[]{a, devices()}) {
            View r = row(d.recycler, 0);
            assertEquals("24.0℃", text(r, R.id.tv_temp));
            assertEquals("已开启", text(r, R.id.tv_open_state));
        }
    }
}
