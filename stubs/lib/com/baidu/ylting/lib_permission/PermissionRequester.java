/*
 * A small stand-in for the lib_permission runtime-permission library (not served by any registry),
 * written from the app's callers, over Android's own runtime permissions.
 */
package com.baidu.ylting.lib_permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.baidu.ylting.lib_permission.callback.PermissionCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions not yet granted through a headless fragment of the activity, and reports
 * the answer to the callback.
 */
public class PermissionRequester {

    private static final PermissionRequester instance = new PermissionRequester();

    public static PermissionRequester getInstance() {
        return instance;
    }

    public void request(Activity activity, String[] permissions, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onFinished();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = missing.toArray(new String[0]);
        fragment.callback = callback;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, "permission_request").commitNow();
    }

    public static class RequestFragment extends Fragment {
        String[] permissions;
        PermissionCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                getParentFragmentManager().beginTransaction().remove(this).commit();
                return;
            }
            requestPermissions(permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] results) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            List<String> forever = new ArrayList<>();
            for (int i = 0; i < names.length; i++) {
                if (results[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(names[i]);
                } else {
                    denied.add(names[i]);
                    if (!shouldShowRequestPermissionRationale(names[i])) {
                        forever.add(names[i]);
                    }
                }
            }
            if (denied.isEmpty()) {
                callback.onFinished();
            } else {
                if (!granted.isEmpty()) {
                    callback.onGranted(granted.toArray(new String[0]));
                }
                callback.onDenied(denied.toArray(new String[0]));
                if (!forever.isEmpty()) {
                    callback.onDeniedForever(forever.toArray(new String[0]));
                }
            }
            getParentFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
