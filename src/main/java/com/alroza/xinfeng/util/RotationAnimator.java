/*
 * Starts a rotationY animation on a view at once and returns it, so the caller can cancel it or
 * add listeners.
 */
package com.alroza.xinfeng.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 绕Y轴旋转动画
 */
public class RotationAnimator {

    public static Animator startRotationY(float fromDegrees, float toDegrees, View view, int duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotationY", fromDegrees, toDegrees);
        // Duration is in milliseconds.
        animator.setDuration(duration);
        animator.start();
        return animator;
    }
}
