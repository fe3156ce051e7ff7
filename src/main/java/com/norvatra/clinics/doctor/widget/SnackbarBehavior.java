/*
 * Keeps a FloatingTextButton clear of a Snackbar inside a CoordinatorLayout. The button is lifted
 * as the Snackbar slides in and eased back down when the Snackbar is removed. The animator field
 * lets a new Snackbar cancel a return animation that is still running.
 */
package com.norvatra.clinics.doctor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.google.android.material.snackbar.Snackbar;

/**
 * Behavior that specifies how to handle FAB when transition for snackbar occurs.
 */

public class SnackbarBehavior extends CoordinatorLayout.Behavior<FloatingTextButton> {
    private static final Interpolator interpolator = new FastOutSlowInInterpolator();
    private static final Long durationMillis = 250L;

    private ViewPropertyAnimatorCompat animator = null;

    public SnackbarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingTextButton child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingTextButton child, View dependency) {
        // A button already pushed downward is left where it is.
        if (child.getTranslationY() > 0) {
            return true;
        }

        // Cancels any running return animation so it does not fight the new position.
        if (animator != null) {
            animator.cancel();
            this.animator = null;
        }

        // Lifts the button by the visible part of the Snackbar. A height of 120 with translationY
        // 40 while sliding in gives -80; min keeps the button from ever moving down.
        float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        child.setTranslationY(translationY);
        return true;
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, FloatingTextButton child, View dependency) {
        if (dependency instanceof Snackbar.SnackbarLayout) {
            // Eases back to rest over 250 ms.
            this.animator = ViewCompat.animate(child)
                    .translationY(0)
                    .setInterpolator(interpolator)
                    .setDuration(durationMillis);
            animator.start();
        }
        super.onDependentViewRemoved(parent, child, dependency);
    }
}
