/*
 * Adds a fraction value to Selector and keeps it within 0 to 1 by clamping in the setter.
 */
package com.renvoza.core.ui.selector;

import androidx.annotation.FloatRange;

public abstract class FractionSelector extends Selector {

    @FloatRange(from = 0.0, to = 1.0)
    protected float fraction;

    @FloatRange(from = 0.0, to = 1.0)
    public float getFraction() {
        return fraction;
    }

    public void setFraction(@FloatRange(from = 0.0, to = 1.0) float fraction) {
        // Out-of-range input is clamped rather than rejected: 1.4 stores 1, -0.3 stores 0, and
        // 0.25 stores 0.25.
        if (fraction < 0) {
            this.fraction = 0;
        } else if (fraction > 1) {
            this.fraction = 1;
        } else {
            this.fraction = fraction;
        }
    }
}
