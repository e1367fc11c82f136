/*
 * Checks and requests the camera runtime permission. Requests use PERMISSION_MULTIPLE as the
 * request code, which SelectKeyActivity matches in onRequestPermissionsResult.
 */
package com.ixratra.gunsounds.alarmcarkey;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {
    public static final int PERMISSION_MULTIPLE = 1;

    /**
     * Returns true only if every listed permission is granted, and an empty list yields true.
     * After the first denial the flag stays false, and the || skips the remaining checks.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        boolean hasAllPermissions = true;
        for (String permission : permissions) {
            if (!hasAllPermissions || ContextCompat.checkSelfPermission(context, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                hasAllPermissions = false;
            }
        }
        return hasAllPermissions;
    }

    // Below API 23 permissions are granted at install time.
    public static boolean hasCameraPermission(Context context) {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                hasPermissions(context, Manifest.permission.CAMERA,
                        Manifest.permission.CAMERA)) ||
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.M);
    }

    public static void requestCameraPermission(AppCompatActivity activity) {
        // The result arrives asynchronously in the activity's onRequestPermissionsResult, with
        // request code PERMISSION_MULTIPLE.
        ActivityCompat.requestPermissions(activity, new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.CAMERA
        }, PERMISSION_MULTIPLE);
    }
}
