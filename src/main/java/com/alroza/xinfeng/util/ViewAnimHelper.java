/*
 * Flips a view group around its Y axis with RotationAnimator and reports completion through
 * AnimationEndCallback.
 */
package com.alroza.xinfeng.util;

import android.animation.Animator;
import android.view.ViewGroup;
import android.view.animation.Animation;

public class ViewAnimHelper {

    /**
     * 三维旋转动画，结束时回调
     */
    public static void animateFlip(ViewGroup viewGroup, float fromDegrees, float toDegrees, final AnimationEndCallback callback) {
        int distance = 16000;
        // Camera distance scales with screen density so the perspective looks alike across
        // densities; a short distance would distort the view strongly mid-turn.
        float scale = viewGroup.getContext().getResources().getDisplayMetrics().density * distance;
        viewGroup.setCameraDistance(scale);
        RotationAnimator.startRotationY(fromDegrees, toDegrees, viewGroup, 400).addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    // The callback always receives null, because the end is reported by an
                    // Animator and not by an Animation.
                    callback.onAnimationEnd(null);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    public interface AnimationEndCallback {
        void onAnimationEnd(Animation animation);
    }
}
