/*
 * Runs EasyPermission requests started from the Application and checks the outcomes delivered to
 * PermissionCallback. request starts a request and then opens, through AppRunner, the screen that
 * request launched; the test feeds onRequestPermissionsResult into that screen by hand. outcomes
 * records each callback as name, verdict and permission list, so one string comparison checks both
 * order and content. The second test shows that a request that has already completed does not
 * block a later request's denial from reaching its own callback.
 */
package com.dalviria.easyandroid.easypermission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;

import com.dalviria.easyandroid.util.ClickUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.drabevex.bijia.AppRunner;

@RunWith(RobolectricTestRunner.class)
public class EasyPermissionTest {

    /**
     * JUnit creates a new instance for each test method, so each test starts with an empty list.
     */
    private final List<String> outcomes = new ArrayList<>();

    private EasyPermission.PermissionCallback record(String name) {
        return new EasyPermission.PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode, List<String> permissions) {
                outcomes.add(name + " granted " + permissions);
            }

            @Override
            public void onPermissionDenied(int requestCode, List<String> permissions) {
                outcomes.add(name + " denied " + permissions);
            }
        };
    }

    /** Starts a request from the application and brings up the permission screen it opens. */
    private Activity request(EasyPermission.PermissionRequest request, String name) {
        Application app = RuntimeEnvironment.getApplication();
        // The permission screen is taken from the application's queue of started activities, so
        // start has to run before that read.
        request.start(record(name));
        return AppRunner.open(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aPermissionGrantedAtThePromptIsReportedGranted() {
        Application app = RuntimeEnvironment.getApplication();
        // CAMERA starts out denied so that the request has to prompt. It is granted before the
        // result is fed in, and the screen is expected to report granted and then finish.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Activity screen = request(EasyPermission.with(app).permissions(Manifest.permission.CAMERA), "scan");
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(EasyPermission.REQUEST_CODE_PERMISSION,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("[scan granted [android.permission.CAMERA]]", outcomes.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRefusalAfterTheSplashRequestStillReachesItsCaller() {
        Application app = RuntimeEnvironment.getApplication();
        // WRITE_EXTERNAL_STORAGE is already granted. The splash request is expected to report
        // granted without any result being fed in and without its rationale or never-ask hooks
        // adding entries.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        request(EasyPermission.with(app).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .listener(new EasyPermission.PermissionListener() {
                    @Override
                    public void onShowRationale(int requestCode, List<String> permissions) {
                        outcomes.add("splash rationale");
                    }

                    @Override
                    public void onShowNeverAsk(int requestCode, List<String> permissions) {
                        outcomes.add("splash never ask");
                    }
                }), "splash");

        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Activity screen = request(EasyPermission.with(app).permissions(Manifest.permission.CAMERA), "scan");
        // The denial brings up an AlertDialog. Pressing its negative button delivers "scan
        // denied", which the assertion expects right after the splash entry.
        screen.onRequestPermissionsResult(EasyPermission.REQUEST_CODE_PERMISSION,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        AppRunner.run(200);
        ClickUtils.lastClickTime = 0;
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.run(200);
        assertEquals("[splash granted [android.permission.WRITE_EXTERNAL_STORAGE], scan denied [android.permission.CAMERA]]",
                outcomes.toString());
    }
}
