/*
 * Opens MainActivity and checks the date and welcome texts, that CloudServer sees user 1001
 * registered, and that radio buttons rb2 and rb1 swap the fragment between settings rows and
 * device rows.
 */
package com.drarotor.environmentair.activity;

import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;

import com.drarotor.environmentair.R;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import cloudstub.CloudServer;

import static org.junit.Assert.assertEquals;

public class MainScreenTest extends AppTest {

    @Test
    public void showsDateAndWelcomeAndRegistersUser() {
        MainActivity a = main();
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()), text(a.getWindow().getDecorView(), R.id.tv_day));
        assertEquals("demo,欢迎回家", text(a.getWindow().getDecorView(), R.id.tvWelcome));
        until(() -> CloudServer.registered("1001"));
    }

    @Test
    public void tabsSwitchBetweenSettingsAndDevices() {
        MainActivity a = main();
        ((RadioButton) a.findViewById(R.id.rb2)).setChecked(true);
        // Waits on the third row because the rows appear some time after the switch; rows 0 and 1
        // are then read directly.
        until(() -> rowText(a, 2, R.id.tv_name).equals("注销账号"));
        assertEquals("保修", rowText(a, 0, R.id.tv_name));
        assertEquals("隐私政策", rowText(a, 1, R.id.tv_name));
        ((RadioButton) a.findViewById(R.id.rb1)).setChecked(true);
        until(() -> rowText(a, 0, R.id.tv_roomname).equals("客厅"));
    }

    /**
     * Returns an empty string while the recycler, row or field is missing, so a condition passed
     * to until gets a value instead of throwing.
     */
    private static String rowText(MainActivity a, int i, int id) {
        RecyclerView r = a.findViewById(R.id.fragment).findViewById(R.id.recycler);
        android.view.View v = r == null ? null : row(r, i);
        return v == null || v.findViewById(id) == null ? "" : text(v, id);
    }
}
