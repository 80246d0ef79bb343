package com.zero.xbzx.common.mvp.presenter;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.zero.xbzx.common.mvp.permission.PermissionCallback;
import com.zero.xbzx.common.mvp.permission.PermissionUtils;

/**
 * Root of the app's Activities: runtime permissions. {@link #requestPermission} explains why
 * with {@code message}, asks the system for the missing permissions and answers the callback.
 */
public class PresenterActivity extends AppCompatActivity {
    private static final int PERMISSION_REQUEST_CODE = 0x7A01;

    private PermissionCallback permissionCallback;

    /** Whether every one of {@code permissions} is granted. */
    public boolean checkPermission(String... permissions) {
        return PermissionUtils.hasPermissions(this, permissions);
    }

    /**
     * Answers {@code callback} at once when everything is granted; otherwise shows {@code message}
     * and, if the user goes on, asks the system for the missing ones.
     */
    public void requestPermission(String message, String[] permissions, PermissionCallback callback) {
        final String[] missing = PermissionUtils.missingPermissions(this, permissions);
        if (missing.length == 0) {
            if (callback != null) {
                callback.onGetPermission();
            }
            return;
        }
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("去开通", (dialog, which) -> {
                    permissionCallback = callback;
                    ActivityCompat.requestPermissions(this, missing, PERMISSION_REQUEST_CODE);
                })
                .setNegativeButton("取消", (dialog, which) -> {
                    if (callback != null) {
                        callback.onPermissionDenied();
                    }
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        PermissionCallback callback = permissionCallback;
        permissionCallback = null;
        if (callback == null) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        if (granted) {
            callback.onGetPermission();
        } else {
            callback.onPermissionDenied();
        }
    }
}
