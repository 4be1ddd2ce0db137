/*
 * Stand-in for the DxLoadingButton library's LoadingButton, which no registry serves.
 * Only the members the app calls. A button that shows its text; startLoading() greys it and
 * shows "...", loadingSuccessful() / loadingFailed() run a short colour animation to green / red
 * and then call the AnimationEndListener; after a failure it resets itself when asked to.
 */
package com.dx.dxloadingbutton.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

public class LoadingButton extends Button {

    public enum AnimationType {
        SUCCESSFUL, FAILED
    }

    public interface AnimationEndListener {
        void onAnimationEnd(AnimationType animationType);
    }

    private static final int IDLE = Color.parseColor("#3F51B5");
    private static final int LOADING = Color.parseColor("#9E9E9E");
    private static final int SUCCESS = Color.parseColor("#2E7D32");
    private static final int FAILURE = Color.parseColor("#C62828");

    private AnimationEndListener animationEndListener;
    private boolean resetAfterFailed;
    private CharSequence idleText;

    /**
     * This stub ignores the layout's attributes: colours are fixed and resetAfterFailed starts
     * false. The library's LoadingButton reads its colours, text and reset flag from XML.
     */
    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setBackgroundColor(IDLE);
    }

    public void setAnimationEndListener(AnimationEndListener listener) {
        animationEndListener = listener;
    }

    public void setResetAfterFailed(boolean reset) {
        resetAfterFailed = reset;
    }

    public void startLoading() {
        if (idleText == null) {
            idleText = getText();
        }
        setEnabled(false);
        setText("...");
        setBackgroundColor(LOADING);
    }

    public void loadingSuccessful() {
        finish(SUCCESS, AnimationType.SUCCESSFUL);
    }

    public void loadingFailed() {
        finish(FAILURE, AnimationType.FAILED);
    }

    public void reset() {
        if (idleText != null) {
            setText(idleText);
        }
        setEnabled(true);
        setBackgroundColor(IDLE);
    }

    /**
     * A 400 ms background colour fade stands in for the library's drawn morph with a tick or
     * cross. The listener still fires when it ends.
     */
    private void finish(int color, final AnimationType type) {
        ValueAnimator animator = ValueAnimator.ofArgb(LOADING, color);
        animator.setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (type == AnimationType.FAILED && resetAfterFailed) {
                    reset();
                }
                if (animationEndListener != null) {
                    animationEndListener.onAnimationEnd(type);
                }
            }
        });
        animator.start();
    }
}
