package com.drarotor.environmentair.activity;

import android.Manifest;
import android.view.View;

import com.drarotor.environmentair.R;
import com.drarotor.environmentair.pop.PopProgress;

import org.junit.Test;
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
        assertFalse(a.popUpVersion.isShowing());
        assertTrue(shadowOf(app).getLatestPopupWindow() instanceof PopProgress);
        until(() -> "安装包校验失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void deniedStoragePermissionToastsAndClosesApp() {
        popup().findViewById(R.id.tv_ok).performClick();
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{-1, -1});
        assertEquals("下载安装包需要读内存和写内存的权限，否则无法使用", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
