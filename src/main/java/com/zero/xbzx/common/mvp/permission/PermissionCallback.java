package com.zero.xbzx.common.mvp.permission;

/** The answer to a runtime permission request. */
public interface PermissionCallback {
    /** Every asked permission is granted. */
    void onGetPermission();

    /** The user refused (in the explanation dialog or the system one). */
    void onPermissionDenied();
}
