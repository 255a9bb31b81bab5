/*
 * Stand-in for SpringyAnimator of com.zach.salman.springylib, which no registry here serves: hands
 * the spring to Facebook's Rebound and moves the view's translationY (TRANSLATEY, the only type)
 * from the start value to the end value.
 */
package com.zach.salman.springylib;

import android.view.View;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

public class SpringyAnimator {
    /** One system, and so one frame callback, drives the springs of all the views. */
    private final SpringSystem springSystem = SpringSystem.create();
    private final SpringConfig config;
    private final float startValue;
    private final float endValue;

    public SpringyAnimator(SpringAnimationType type, double tension, double friction,
                           float startValue, float endValue) {
        config = SpringConfig.fromOrigamiTensionAndFriction(tension, friction);
        this.startValue = startValue;
        this.endValue = endValue;
    }

    public void startSpring(final View view) {
        Spring spring = springSystem.createSpring().setSpringConfig(config);
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                view.setTranslationY((float) spring.getCurrentValue());
            }
        });
        spring.setCurrentValue(startValue);
        spring.setEndValue(endValue);
    }
}
