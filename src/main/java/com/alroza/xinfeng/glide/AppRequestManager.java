package com.alroza.xinfeng.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.e;
import com.bumptech.glide.i;
import com.bumptech.glide.m.h;
import com.bumptech.glide.m.m;
import com.bumptech.glide.request.f;

public class AppRequestManager extends i {

    public AppRequestManager(@NonNull e glide,
                             @NonNull h lifecycle,
                             @NonNull m treeNode,
                             @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Options of another type are wrapped in an AppRequestOptions through a() before being passed
     * on. This keeps the stored options castable by AppRequestOptions callers.
     */
    @Override
    protected void u(@NonNull f options) {
        if (options instanceof AppRequestOptions) {
            super.u(options);
        } else {
            super.u(new AppRequestOptions().a(options));
        }
    }

    @NonNull
    @Override
    @CheckResult
    public <ResourceType> AppRequestBuilder<ResourceType> k(@NonNull Class<ResourceType> resourceClass) {
        return new AppRequestBuilder<>(a, this, resourceClass, b);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<Bitmap> l() {
        return (AppRequestBuilder<Bitmap>) super.l();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<Drawable> m() {
        return (AppRequestBuilder<Drawable>) super.m();
    }

    @NonNull
    @Override
    @CheckResult
    public AppRequestBuilder<Drawable> r(@Nullable String string) {
        return (AppRequestBuilder<Drawable>) super.r(string);
    }
}
