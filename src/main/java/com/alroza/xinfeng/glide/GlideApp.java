/*
 * Fetches Glide's request manager for an activity or a view and casts it to AppRequestManager. The
 * cast succeeds only when Glide is set up to create AppRequestManager instances; otherwise it
 * throws ClassCastException.
 */
package com.alroza.xinfeng.glide;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

/**
 * 更适用于个具体项目的Glide
 */

public final class GlideApp {

    @NonNull
    public static AppRequestManager with(@NonNull FragmentActivity fragment) {
        return (AppRequestManager) Glide.with(fragment);
    }

    @NonNull
    public static AppRequestManager with(@NonNull View view) {
        return (AppRequestManager) Glide.with(view);
    }

}
