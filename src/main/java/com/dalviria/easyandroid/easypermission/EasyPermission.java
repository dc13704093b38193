/*
 * Runs runtime permission requests through a separate EasyPermissionActivity. A caller builds a
 * PermissionRequest with with(...), sets the code, permissions and callback, and start() launches
 * that activity with the code and permissions as extras. The activity then calls back into the
 * static methods here. These check the grant state and show a rationale dialog or a go-to-settings
 * dialog, or hand those cases to a PermissionListener. Once an outcome is reached they report it
 * to the PermissionCallback and finish the activity. The callback and listener are static fields
 * shared by all requests, so the last one set wins.
 */
package com.dalviria.easyandroid.easypermission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyFragment;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;
import com.dalviria.easyandroid.util.ClickUtils;
import com.dalviria.easyandroid.util.LogUtils;
import com.dalviria.easyandroid.util.system.ActivityUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EasyPermission {
    /**
     * Default code used by start() when no positive requestCode was set.
     */
    public static final int REQUEST_CODE_PERMISSION = 10031;

    /**
     * Shared by every request. start() refuses to run while it is null, and results are only
     * reported when it is set.
     */
    protected static PermissionCallback callback;
    /**
     * Optional; when set, it replaces the built-in rationale and settings dialogs in showRationale
     * and showNeverAsk.
     */
    protected static PermissionListener listener;

    public static void setPermissionCallback(PermissionCallback callback) {
        EasyPermission.callback = callback;
    }

    public static void setPermissionListener(PermissionListener listener) {
        EasyPermission.listener = listener;
    }

    public static PermissionRequest with(EasyActivity activity) {
        return new PermissionRequest(activity);
    }

    public static PermissionRequest with(EasyFragment fragment) {
        return new PermissionRequest(fragment);
    }

    /**
     * Accepts any Context, such as a non-activity one; start() then launches in a new task and
     * cannot get an activity result back, so the outcome reaches the caller only through the
     * callback.
     */
    public static PermissionRequest with(Context activity) {
        return new PermissionRequest(activity);
    }

    /**
     * True if any one of perms qualifies for a rationale, and always false below Android M. For
     * example, with CAMERA and LOCATION, where only LOCATION was denied once without "don't ask
     * again", the result is true.
     */
    public static boolean shouldShowRationale(EasyActivity activity, String... perms) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String perm : perms) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * With a listener set, the listener is told and the activity finishes with RESULT_OK without
     * any callback call. Otherwise, the dialog's positive button asks again and its negative
     * button reports denial through the callback and finishes.
     */
    public static void showRationale(final EasyActivity activity, final int requestCode, final String... perms) {
        PermissionListener listener = EasyPermission.listener;
        if (listener != null) {
            listener.onShowRationale(requestCode, Arrays.asList(perms));
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            EasyAlertDialogFragment.newInstance()
                    .title(R.string.easypermission_rationale_dialog_title)
                    .message(R.string.easypermission_rationale_dialog_message)
                    .cancelable(false)
                    .positiveButton(R.string.easypermission_rationale_dialog_ok, new EasyAlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(EasyAlertDialogFragment dialog, int which) {
                            // Drops rapid repeat taps so one dialog cannot trigger two requests or
                            // two reports.
                            if (ClickUtils.isFastClick()) {
                                return;
                            }
                            requestPermissions(activity, requestCode, perms);
                        }
                    })
                    .negativeButton(android.R.string.cancel, new EasyAlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(EasyAlertDialogFragment dialog, int which) {
                            if (ClickUtils.isFastClick()) {
                                return;
                            }
                            onRequestPermissionsResult(activity, requestCode, Arrays.asList(perms), PackageManager.PERMISSION_DENIED);
                        }
                    })
                    .show(activity);
        }
    }

    /**
     * Used when a denial can no longer be re-asked. The positive button opens the app settings
     * with the same requestCode, so returning lands in the activity's onActivityResult, which
     * re-checks the grant state.
     */
    public static void showNeverAsk(final EasyActivity activity, final int requestCode, final String... perms) {
        PermissionListener listener = EasyPermission.listener;
        if (listener != null) {
            listener.onShowNeverAsk(requestCode, Arrays.asList(perms));
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            EasyAlertDialogFragment.newInstance()
                    .title(R.string.easypermission_settings_dialog_title)
                    .message(R.string.easypermission_settings_dialog_message)
                    .cancelable(false)
                    .positiveButton(R.string.easypermission_settings_dialog_ok, new EasyAlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(EasyAlertDialogFragment dialog, int which) {
                            if (ClickUtils.isFastClick()) {
                                return;
                            }
                            startAppSettings(activity, requestCode);
                        }
                    })
                    .negativeButton(android.R.string.cancel, new EasyAlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(EasyAlertDialogFragment dialog, int which) {
                            if (ClickUtils.isFastClick()) {
                                return;
                            }
                            onRequestPermissionsResult(activity, requestCode, Arrays.asList(perms), PackageManager.PERMISSION_DENIED);
                        }
                    })
                    .show(activity);
        }
    }

    public static boolean hasPermissions(Context context, String... perms) {
        // PERMISSION_GRANTED is 0, so either negative code from checkSelfPermission counts as not
        // granted.
        return checkSelfPermission(context, perms) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Stops at the first failing permission and returns -1 if the platform check fails, or -2 if
     * that check passes but PermissionChecker, which also weighs app-op state, refuses. A null
     * context or a device below M counts as all granted.
     */
    public static int checkSelfPermission(Context context, String... perms) {
        if (context == null) {
            return PackageManager.PERMISSION_GRANTED;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String perm : perms) {
                if (ActivityCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                    LogUtils.d("checkSelfPermission -1 " + perm);
                    return -1;
                }
                if (PermissionChecker.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                    LogUtils.d("checkSelfPermission -2 " + perm);
                    return -2;
                }
            }
        }
        return PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(EasyActivity activity, int requestCode, String... perms) {
        // The system dialog's answer arrives in EasyPermissionActivity.onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity, perms, requestCode);
    }

    /**
     * Ignores the system's grant results and re-checks each permission itself. For example, with
     * two permissions and one still denied, granted has size 1, which is not 2, so the rationale
     * check decides what to show next.
     */
    public static void onRequestPermissionsResult(EasyActivity activity, int requestCode, String[] permissions) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (!hasPermissions(activity, permission)) {
                //授权被拒绝
                denied.add(permission);
            } else {
                //授权已通过
                granted.add(permission);
            }
        }
        if (callback != null) {
            if (granted.size() == permissions.length) {
                //授权已通过
                onRequestPermissionsResult(activity, requestCode, granted, PackageManager.PERMISSION_GRANTED);
            } else {
                //检查权限说明,如果权限说明为返回false,则说明授权被拒绝并勾选了不再提醒.
                //而没有勾选时弹出提示，用户点击拒绝后可以再次申请
                if (shouldShowRationale(activity, permissions)) {
                    showRationale(activity, requestCode, permissions);
                } else {
                    showNeverAsk(activity, requestCode, permissions);
                }
            }
        }
    }

    /**
     * Reports the given outcome for the whole list, then always finishes the activity with
     * RESULT_OK, even on denial. The activity's finish override then clears the shared callback
     * and listener.
     */
    public static void onRequestPermissionsResult(EasyActivity activity, int requestCode, List<String> permissions, int result) {
        if (callback != null) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                callback.onPermissionGranted(requestCode, permissions);
            } else {
                callback.onPermissionDenied(requestCode, permissions);
            }
        }
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    /**
     * Opens this app's details page in system settings. The requestCode ties the return to the
     * activity's onActivityResult.
     */
    public static void startAppSettings(EasyActivity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Tries the Android O notification-settings intent with EXTRA_APP_PACKAGE first, then the same
     * action with "app_package"/"app_uid" extras from Lollipop. Each is started only if some
     * activity resolves it, and the app details page is the last fallback.
     */
    public static void startAppNotificationSettings(EasyActivity activity, int requestCode) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            if (ActivityUtils.hasIntentActivity(activity, intent)) {
                activity.startActivityForResult(intent, requestCode);
                return;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", activity.getPackageName());
            intent.putExtra("app_uid", activity.getApplicationInfo().uid);
            if (ActivityUtils.hasIntentActivity(activity, intent)) {
                activity.startActivityForResult(intent, requestCode);
                return;
            }
        }

        startAppSettings(activity, requestCode);
    }

    /**
     * Fluent builder holding the target and request parameters. callback() and listener() write
     * the shared static fields, not per-request state.
     */
    public static class PermissionRequest {
        /**
         * Holds an EasyActivity, an EasyFragment or a plain Context, and start() dispatches on
         * which it is.
         */
        private Object activityOrFragment;
        private int requestCode;
        private String[] permissions;

        public PermissionRequest(EasyActivity activity) {
            activityOrFragment = activity;
        }

        public PermissionRequest(EasyFragment fragment) {
            activityOrFragment = fragment;
        }

        public PermissionRequest(Context context) {
            activityOrFragment = context;
        }

        public PermissionRequest requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public PermissionRequest permissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public PermissionRequest callback(PermissionCallback callback) {
            setPermissionCallback(callback);
            return this;
        }

        public PermissionRequest listener(PermissionListener listener) {
            setPermissionListener(listener);
            return this;
        }

        /**
         * Does nothing beyond logging if no callback has been set, since the outcome could not be
         * delivered.
         */
        public void start() {
            if (callback == null) {
                LogUtils.e("permission callback is null");
                return;
            }

            // An unset code of 0 becomes 10031, while a code of 5 stays 5.
            int code = requestCode > 0 ? requestCode : REQUEST_CODE_PERMISSION;
            // EasyActivity is also a Context, so it must be tested before the Context branch or it
            // would lose the activity-result path.
            if (activityOrFragment instanceof EasyActivity) {
                Intent intent = new Intent(((EasyActivity) activityOrFragment), EasyPermissionActivity.class);
                intent.putExtra(EasyPermissionActivity.EX_REQUEST_CODE, code);
                intent.putExtra(EasyPermissionActivity.EX_PERMISSIONS, permissions);
                ((EasyActivity) activityOrFragment).startActivityForResult(intent, code);
            } else if (activityOrFragment instanceof EasyFragment) {
                Intent intent = new Intent(((EasyFragment) activityOrFragment).getContext(), EasyPermissionActivity.class);
                intent.putExtra(EasyPermissionActivity.EX_REQUEST_CODE, code);
                intent.putExtra(EasyPermissionActivity.EX_PERMISSIONS, permissions);
                ((EasyFragment) activityOrFragment).startActivityForResult(intent, code);
            } else if (activityOrFragment instanceof Context) {
                Intent intent = new Intent(((Context) activityOrFragment), EasyPermissionActivity.class);
                intent.putExtra(EasyPermissionActivity.EX_REQUEST_CODE, code);
                intent.putExtra(EasyPermissionActivity.EX_PERMISSIONS, permissions);
                // A non-activity Context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ((Context) activityOrFragment).startActivity(intent);
            }
        }

        /**
         * Sets the shared callback, then starts in one call.
         */
        public void start(PermissionCallback callback) {
            callback(callback).start();
        }
    }

    public interface PermissionCallback {
        void onPermissionGranted(int requestCode, List<String> permissions);

        void onPermissionDenied(int requestCode, List<String> permissions);
    }

    public interface PermissionListener {
        void onShowRationale(int requestCode, List<String> permissions);

        void onShowNeverAsk(int requestCode, List<String> permissions);
    }
}
