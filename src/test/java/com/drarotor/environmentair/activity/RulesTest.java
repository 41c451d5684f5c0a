/*
 * Checks helpers one at a time instead of through a screen flow: ChartUtils arc end points,
 * PopBaoXiu phone formatting, Adapter_AddDevice row counts and view types, MycommonCallback
 * delivery to a Handler, and LoginActivity's toast limit. Activities are opened only where a
 * context or a send button is needed.
 */
package com.drarotor.environmentair.activity;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

import com.drarotor.environmentair.R;
import com.drarotor.environmentair.adapter.Adapter_AddDevice;
import com.drarotor.environmentair.bean.PopAddDeviceBean;
import com.drarotor.environmentair.http.MycommonCallback;
import com.drarotor.environmentair.pop.PopBaoXiu;
import com.drarotor.environmentair.utils.ChartUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class RulesTest extends AppTest {

    @Test
    public void arcEndPointInEachQuadrantAndOnAxes() {
        // Steps of 45 degrees hit both axes and each quadrant's diagonal; the expected point is
        // centre plus radius times cos and sin, so 90 gives (100, 250).
        for (int a = 0; a < 360; a += 45) {
            PointF p = ChartUtils.calcArcEndPointXY(100, 200, 50, a);
            assertEquals("x " + a, 100 + 50 * Math.cos(Math.toRadians(a)), p.x, 1e-3);
            assertEquals("y " + a, 200 + 50 * Math.sin(Math.toRadians(a)), p.y, 1e-3);
        }
        // The two angles 300 and 105 add up to 405, which is 45 after a full turn, and the
        // expected point is the one at 45 degrees.
        PointF p = ChartUtils.calcArcEndPointXY(100, 200, 50, 300, 105);
        assertEquals(100 + 50 * Math.cos(Math.toRadians(45)), p.x, 1e-3);
        assertEquals(200 + 50 * Math.sin(Math.toRadians(45)), p.y, 1e-3);
    }

    @Test
    public void repairPhoneFormats() {
        RegisitActivity a = open(RegisitActivity.class, new Intent(app, RegisitActivity.class));
        // Ten digits are grouped 3-3-4 and eleven digits 3-4-4.
        String[][] cases = {{"4001234567", "400-123-4567"}, {"13800138000", "138-0013-8000"}};
        for (String[] c : cases) {
            // The anonymous subclass gives onOkButtonClick an empty body, so the popup can be
            // built with nothing to do on confirm.
            PopBaoXiu pop = new PopBaoXiu(a, a.getWindow().getDecorView(), c[0]) {
                public void onOkButtonClick() {
                }
            };
            assertEquals(c[1], text(pop.getContentView(), R.id.tv_content));
        }
    }

    @Test
    public void deviceAdapterRowsAndTypes() {
        List<PopAddDeviceBean> none = new ArrayList<>();
        Adapter_AddDevice empty = new Adapter_AddDevice(app, none);
        // An empty list still yields one row of type 1 with the two-argument constructor, while
        // the three-argument form with true yields none; with items, the count equals the list
        // size and rows are type 2.
        assertEquals(1, empty.getItemCount());
        assertEquals(1, empty.getItemViewType(0));
        assertEquals(0, new Adapter_AddDevice(app, none, true).getItemCount());
        Adapter_AddDevice two = new Adapter_AddDevice(app,
                Arrays.asList(new PopAddDeviceBean("m1", "a"), new PopAddDeviceBean("m2", "b")));
        assertEquals(2, two.getItemCount());
        assertEquals(2, two.getItemViewType(1));
    }

    @Test
    public void callbackDeliversRepliesToHandler() throws Exception {
        List<Message> got = new ArrayList<>();
        // Each message is copied with Message.obtain because the looper recycles the original
        // after dispatch.
        Handler h = new Handler(Looper.getMainLooper(), m -> got.add(Message.obtain(m)));
        new MycommonCallback(h, "", app, false, "f1", 7).onSuccess("{\"status\":\"0\"}");
        new MycommonCallback(h, "", app, false, 8).onSuccess("{\"status\":\"0\"}");
        new MycommonCallback(h, "", app, false, 9).onError(new Exception("x"), false);
        // Idling the main looper runs the posted messages before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, got.size());
        // With a file id, success arrives as what 1 with the id merged into the reply JSON and the
        // last argument as arg1; without one, the raw reply string is the obj; an error arrives as
        // what 2 with its argument.
        JSONObject o = new JSONObject((String) got.get(0).obj);
        assertEquals("f1", o.getString("signFileId"));
        assertEquals("0", o.getString("status"));
        assertEquals(1, got.get(0).what);
        assertEquals(7, got.get(0).arg1);
        assertEquals("{\"status\":\"0\"}", got.get(1).obj);
        assertEquals(2, got.get(2).what);
        assertEquals(9, got.get(2).arg1);
    }

    @Test
    public void toastsAtMostOnceIn2s() throws InterruptedException {
        LoginActivity a = open(LoginActivity.class, new Intent(app, LoginActivity.class));
        // Three presses fall within two seconds: two with no user, and one with only the user set.
        // Only the first shows a toast.
        a.send.performClick();
        a.send.performClick();
        ((EditText) a.findViewById(R.id.edt_user)).setText("demo");
        a.send.performClick();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        // Sleeping past two seconds lets the next press show a toast again, now the password
        // message because the user is filled in.
        Thread.sleep(2100);
        a.send.performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
    }
}
