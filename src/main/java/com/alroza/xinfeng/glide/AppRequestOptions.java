package com.alroza.xinfeng.glide;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.h;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.f;

/**
 * Each override only narrows the return type to AppRequestOptions, so chained calls keep this
 * type. Every cast assumes the superclass returns this object or a copy of the same class.
 */
@SuppressWarnings("unused")
public final class AppRequestOptions extends f implements Cloneable {

    @NonNull
    @Override
    public AppRequestOptions a(com.bumptech.glide.request.a_2<?> o) {
        return (AppRequestOptions) super.a(o);
    }

    @NonNull
    @Override
    public AppRequestOptions b() {
        return (AppRequestOptions) super.b();
    }

    /**
     * Copies must stay AppRequestOptions, or the casts in the other overrides would fail.
     */
    @NonNull
    @Override
    public AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions d(@NonNull Class<?> clazz) {
        return (AppRequestOptions) super.d(clazz);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions e(@NonNull h strategy) {
        return (AppRequestOptions) super.e(strategy);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions f(@NonNull DownsampleStrategy strategy) {
        return (AppRequestOptions) super.f(strategy);
    }

    /**
     * The superclass result is ignored and this object is returned, so the call changes this
     * instance rather than a copy.
     */
    @Override
    @NonNull
    public AppRequestOptions I() {
        super.I();
        return this;
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions J() {
        return (AppRequestOptions) super.J();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions K() {
        return (AppRequestOptions) super.K();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions L() {
        return (AppRequestOptions) super.L();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions O(int overrideWidth, int overrideHeight) {
        return (AppRequestOptions) super.O(overrideWidth, overrideHeight);
    }


    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions P(@NonNull Priority priority) {
        return (AppRequestOptions) super.P(priority);
    }

    @NonNull
    @CheckResult
    @Override
    public <Y> AppRequestOptions T(@NonNull com.bumptech.glide.load.d_2<Y> option, @NonNull Y value) {
        return (AppRequestOptions) super.T(option, value);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions U(@NonNull com.bumptech.glide.load.c_2 key) {
        return (AppRequestOptions) super.U(key);
    }

    @NonNull
    @CheckResult

    @Override
    public AppRequestOptions V(float sizeMultiplier) {
        return (AppRequestOptions) super.V(sizeMultiplier);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestOptions W(boolean skipMemoryCache) {
        return (AppRequestOptions) super.W(skipMemoryCache);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions X(@NonNull com.bumptech.glide.load.h<Bitmap> transformation) {
        return (AppRequestOptions) super.X(transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions b0(boolean skipMemoryCache) {
        return (AppRequestOptions) super.b0(skipMemoryCache);
    }

}
