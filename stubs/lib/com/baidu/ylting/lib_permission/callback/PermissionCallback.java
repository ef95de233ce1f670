/*
 * A small stand-in for the lib_permission runtime-permission library (not served by any registry),
 * written from the app's callers, over Android's own runtime permissions.
 */
package com.baidu.ylting.lib_permission.callback;

/**
 * The answer to one request: onFinished when every permission is held; otherwise onGranted with
 * those the user allowed (if any), onDenied with those refused, and onDeniedForever with those
 * refused for good.
 */
public interface PermissionCallback {

    default void onGranted(String... permissions) {
    }

    default void onDenied(String... permissions) {
    }

    default void onDeniedForever(String... permissions) {
    }

    default void onShowRationale(String... permissions) {
    }

    default void onFinished() {
    }
}
