package com.renvilio.srkvideostatus;

import android.view.animation.Interpolator;

/** A damped swing around the end value, for the like and bookmark buttons. */
public class MyBounceInterpolator implements Interpolator {
    private final double amplitude;
    private final double frequency;

    public MyBounceInterpolator(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        // Computes 1 − e^(−t/amplitude)·cos(frequency·t): 0 at t = 0, overshooting 1, then
        // settling towards it as the swings decay.
        return (float) (-1 * Math.pow(Math.E, -time / amplitude) * Math.cos(frequency * time) + 1);
    }
}
