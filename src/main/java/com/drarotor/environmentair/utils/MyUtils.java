/*
 * Reads this app's own version code and version name from the package manager, returning 0 or ""
 * when the lookup fails.
 */
package com.drarotor.environmentair.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class MyUtils {

    /** 版本号 versionCode **/
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /** 版本名 versionName **/
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flag 0 asks for no extra package details; a NameNotFoundException is logged and
            // turned into null, which both callers map to their default.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("tag", "getPackageInfo: ", e);
            return null;
        }
    }
}
