/*
 * Opens MainActivity, waits for its version popup, then checks cancel, the download with a
 * progress popup, the signature check of the downloaded package, the install-permission round
 * trip, and a storage-permission denial. For the signed case, package-manager shadows give the
 * app's own package and the archive at files/temp.apk the same signature, so the download passes
 * the check. popup() keeps the activity in a so each test can reach popUpVersion afterwards.
 */
package com.drarotor.environmentair.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.provider.Settings;
import android.view.View;

import com.drarotor.environmentair.R;
import com.drarotor.environmentair.pop.PopProgress;

import org.junit.Test;

import java.io.File;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class VersionCheckTest extends AppTest {

    private MainActivity a;

    private View popup() {
        a = main();
        until(() -> a.popUpVersion != null);
        assertTrue(a.popUpVersion.isShowing());
        return a.popUpVersion.getContentView();
    }

    @Test
    public void updatePopupShowsDescriptionAndCancelClosesOnlyIt() {
        View v = popup();
        assertEquals("1. 优化设备列表加载速度\n2. 修复若干已知问题", text(v, R.id.tv_content));
        v.findViewById(R.id.tv_cancel).performClick();
        assertFalse(a.popUpVersion.isShowing());
        assertFalse(a.isFinishing());
    }

    @Test
    public void okDownloadsWithProgressAndRejectsUnsignedPackage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        popup().findViewById(R.id.tv_ok).performClick();
        // Ok hides the version popup and shows PopProgress; with no signatures set, the check
        // fails, shows its toast and closes the progress popup.
        assertFalse(a.popUpVersion.isShowing());
        assertTrue(shadowOf(app).getLatestPopupWindow() instanceof PopProgress);
        until(() -> "安装包校验失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    /** The next activity the app starts with this action; others are passed over. */
    private Intent next(String action) {
        Intent[] found = {null};
        until(() -> {
            // Drains started intents, dropping those with other actions, until a match appears;
            // found is a one-element array because the lambda cannot assign a local.
            for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; )
                if (action.equals(i.getAction())) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void signedPackageIsKeptPrivateAndInstallsOnceInstallsAreAllowed() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File apk = new File(app.getFilesDir(), "temp.apk");
        // The same Signature array on the installed package and on the archive makes the two
        // signatures match.
        Signature[] sig = {new Signature("3082")};
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = sig;
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = sig;
        shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), archive);

        View v = popup();
        // the version check asks for installs first; allowing them before any download installs nothing
        Intent ask = next(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        // Allowing installs before any download must start nothing.
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, null);
        assertNull(shadowOf(app).getNextStartedActivity());

        v.findViewById(R.id.tv_ok).performClick();
        ask = next(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        // After ok, temp.apk exists in the files directory, yet nothing starts until the install
        // permission comes back.
        assertTrue(apk.isFile());
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, null);
        Intent install = next(Intent.ACTION_VIEW);
        // The install intent carries a file-provider content URI, the package-archive MIME type
        // and a read grant.
        assertEquals("content://com.drarotor.environmentair.fileprovider/files/temp.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertNotEquals(0, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void deniedStoragePermissionToastsAndClosesApp() {
        popup().findViewById(R.id.tv_ok).performClick();
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        // Both permissions are answered with -1, the value of PERMISSION_DENIED.
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{-1, -1});
        assertEquals("下载安装包需要读内存和写内存的权限，否则无法使用", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
