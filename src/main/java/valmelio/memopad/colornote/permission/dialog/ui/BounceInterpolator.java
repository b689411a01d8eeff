/*
 * Maps time t to 1 − e^(−t/amplitude)·cos(frequency·t), which starts at 0 when t is 0 and swings
 * around 1 with a shrinking swing.
 */
package valmelio.memopad.colornote.permission.dialog.ui;

import android.view.animation.Interpolator;

public class BounceInterpolator implements Interpolator {
    double mAmplitude = 1;
    double mFrequency = 10;

    public BounceInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        // With amplitude 1 and frequency 10, t=1 gives 1 + 0.368·0.839 ≈ 1.31, an overshoot past
        // the end value.
        return (float) (-1 * Math.pow(Math.E, -time/ mAmplitude) *
                Math.cos(mFrequency * time) + 1);
    }
}
