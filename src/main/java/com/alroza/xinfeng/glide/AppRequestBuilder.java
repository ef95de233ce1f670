package com.alroza.xinfeng.glide;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.e;
import com.bumptech.glide.h;
import com.bumptech.glide.i;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * The overrides only narrow return types to AppRequestBuilder so chained calls keep this type. The
 * casts assume the superclass returns this builder or a clone of it.
 */
public class AppRequestBuilder<TranscodeType> extends h<TranscodeType> implements Cloneable {

    AppRequestBuilder(@NonNull e glide,
                      @NonNull i requestManager,
                      @NonNull Class<TranscodeType> transcodeClass,
                      @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * The superclass result is dropped and this is returned, so any builder it returns is not
     * used.
     */
    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> p0(@Nullable Object model) {
        super.p0(model);
        return this;
    }

    /**
     * Like p0, this returns this builder and not what the superclass returns.
     */
    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> q0(@Nullable String string) {
        super.q0(string);
        return this;
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> J() {
        return (AppRequestBuilder<TranscodeType>) super.J();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> K() {
        return (AppRequestBuilder<TranscodeType>) super.K();
    }

    @NonNull
    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> L() {
        return (AppRequestBuilder<TranscodeType>) super.L();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> O(int overrideWidth, int overrideHeight) {
        return (AppRequestBuilder<TranscodeType>) super.O(overrideWidth, overrideHeight);
    }

    @NonNull
    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> P(@NonNull Priority priority) {
        return (AppRequestBuilder<TranscodeType>) super.P(priority);
    }


    @NonNull
    @CheckResult
    @Override
    public <Y> AppRequestBuilder<TranscodeType> T(@NonNull com.bumptech.glide.load.d_2<Y> option, @NonNull Y value) {
        return (AppRequestBuilder<TranscodeType>) super.T(option, value);
    }

    @NonNull
    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> U(@NonNull com.bumptech.glide.load.c_2 key) {
        return (AppRequestBuilder<TranscodeType>) super.U(key);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> V(float sizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>) super.V(sizeMultiplier);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> W(boolean skipMemoryCache) {
        return (AppRequestBuilder<TranscodeType>) super.W(skipMemoryCache);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> X(@NonNull com.bumptech.glide.load.h<Bitmap> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.X(transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> b0(boolean skipMemoryCache) {
        return (AppRequestBuilder<TranscodeType>) super.b0(skipMemoryCache);
    }


    /**
     * This also returns this builder rather than the superclass result, so the listener change
     * applies to this instance.
     */
    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> c0(@Nullable com.bumptech.glide.request.e<TranscodeType> requestListener) {
        super.c0(requestListener);
        return this;
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> a(@NonNull com.bumptech.glide.request.a_2<?> o) {
        return (AppRequestBuilder<TranscodeType>) super.a(o);
    }

    /**
     * A clone must keep the AppRequestBuilder class, or the casts in the other overrides would
     * fail.
     */
    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> d(@NonNull Class<?> clazz) {
        return (AppRequestBuilder<TranscodeType>) super.d(clazz);
    }


    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> e(@NonNull com.bumptech.glide.load.engine.h strategy) {
        return (AppRequestBuilder<TranscodeType>) super.e(strategy);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> f(@NonNull DownsampleStrategy strategy) {
        return (AppRequestBuilder<TranscodeType>) super.f(strategy);
    }
}
