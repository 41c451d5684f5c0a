/*
 * Opens the system dialer with the given number filled in, leaving the user to place the call.
 */
package com.drarotor.environmentair.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class ControlUtils {

    /** 打开拨号界面 **/
    public static void callPhone(Activity activity, String phone) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }
}
