/*
 * Hosts one permission request started by EasyPermission.PermissionRequest.start(). It reads the
 * request code and permission list from its intent extras. When the base class calls onInitData,
 * it either asks for the permissions, reports them granted right away, or opens the
 * unknown-sources settings page for REQUEST_INSTALL_PACKAGES. The system dialog's answer comes
 * back through onRequestPermissionsResult and settings screens come back through onActivityResult.
 * Both go to EasyPermission, which notifies the callback and finishes this activity.
 */
package com.dalviria.easyandroid.easypermission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.util.ToastUtils;
import com.dalviria.easyandroid.util.system.AppUtils;

import java.util.Arrays;

public class EasyPermissionActivity extends EasyActivity {
    public static final String EX_REQUEST_CODE = "EX_REQUEST_CODE";
    public static final String EX_PERMISSIONS = "EX_PERMISSIONS";

    protected int requestCode;
    protected String[] permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to 0 when absent, though start() always passes a positive code.
        requestCode = getIntent().getIntExtra(EX_REQUEST_CODE, 0);
        permissions = getIntent().getStringArrayExtra(EX_PERMISSIONS);
        // A missing or empty list cancels the request and closes with the fade-out animation.
        if (permissions == null || permissions.length < 1) {
            ToastUtils.show(this, "permissions is null");
            setResult(Activity.RESULT_CANCELED);
            finish(R.anim.easy_hold, R.anim.easy_fade_out);
        }
    }

    @Override
    public void onInitData() {
        // REQUEST_INSTALL_PACKAGES alone is not granted through the runtime dialog. On O and later
        // it is granted through the unknown-sources page for this package, and below O, or when
        // already allowed, it is reported granted at once.
        if (permissions.length == 1 && TextUtils.equals(permissions[0], Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !AppUtils.canRequestPackageInstalls(this)) {
                startActivityForResult(
                        new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                Uri.parse("package:" + getPackageName())), requestCode);
            } else {
                EasyPermission.onRequestPermissionsResult(this, requestCode, Arrays.asList(permissions), PackageManager.PERMISSION_GRANTED);
            }
        } else {
            if (!EasyPermission.hasPermissions(this, permissions)) {
                EasyPermission.requestPermissions(this, requestCode, permissions);
            } else {
                // Already granted, so no dialog is shown and the result is reported directly.
                EasyPermission.onRequestPermissionsResult(this, requestCode, Arrays.asList(permissions), PackageManager.PERMISSION_GRANTED);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is not passed on, because EasyPermission re-checks each permission itself.
        EasyPermission.onRequestPermissionsResult(this, requestCode, permissions);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the unknown-sources page and the app-settings page opened from the never-ask dialog
        // return here with this code. Since they give no grant result, the state is re-checked
        // after returning.
        if (requestCode == this.requestCode) {
            if (permissions.length == 1 && TextUtils.equals(permissions[0], Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !AppUtils.canRequestPackageInstalls(this)) {
                    EasyPermission.onRequestPermissionsResult(this, requestCode, Arrays.asList(permissions), PackageManager.PERMISSION_DENIED);
                } else {
                    EasyPermission.onRequestPermissionsResult(this, requestCode, Arrays.asList(permissions), PackageManager.PERMISSION_GRANTED);
                }
            } else {
                if (!EasyPermission.hasPermissions(this, permissions)) {
                    EasyPermission.onRequestPermissionsResult(this, requestCode, Arrays.asList(permissions), PackageManager.PERMISSION_DENIED);
                } else {
                    EasyPermission.onRequestPermissionsResult(this, requestCode, Arrays.asList(permissions), PackageManager.PERMISSION_GRANTED);
                }
            }
        }
    }

    /**
     * Clears the shared handlers on every finish path so they are not held or reused by the next
     * request.
     */
    @Override
    public void finish() {
        // Clears the shared callback and listener when the activity finishes.
        EasyPermission.setPermissionCallback(null);
        EasyPermission.setPermissionListener(null);
        super.finish();
    }

}
