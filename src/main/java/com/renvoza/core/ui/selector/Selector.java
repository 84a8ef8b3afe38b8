package com.renvoza.core.ui.selector;

import android.animation.ObjectAnimator;

import androidx.annotation.Keep;

/**
 * Represent a Selector. Every selector contains a pressed fraction, allowing for partially lit
 * drawable.
 */
public abstract class Selector {

    /**
     * Stays -1 until setIndex is called, so -1 means no index has been assigned yet.
     */
    private int index = -1;

    private boolean pressed;
    private float pressedFraction;

    /**
     * Animator for animating the button state change.
     */
    private ObjectAnimator animator = ObjectAnimator.ofFloat(this, "pressedFraction", 0);

    /**
     * Animate the button to the correct state.
     */
    protected void animateToState() {
        // Cancel first so a running animation stops writing frames toward the old target before
        // the new range is set.
        animator.cancel();

        if (pressed) {
            // Starts from the current fraction, not from 0, so a press during a release continues
            // smoothly, e.g. from 0.4 up to 1.
            animator.setFloatValues(pressedFraction, 1f);
        } else {
            animator.setFloatValues(pressedFraction, 0f);
        }

        animator.start();
    }

    /**
     * @return the index of the selector.
     */
    public int getIndex() {
        return index;
    }

    /**
     * @return the fraction of which the button should be pressed, from 0 to 1.
     */
    public float getPressedFraction() {
        return pressedFraction;
    }

    /**
     * @return true if the button is currently pressed.
     */
    public boolean isPressed() {
        return pressed;
    }

    /**
     * @param pressed true if the button should be pressed, false otherwise.
     */
    public void setPressed(boolean pressed) {
        // Stored before animating because animateToState reads pressed to choose the target.
        this.pressed = pressed;
        // animating to the correct state.
        animateToState();
    }

    /**
     * @param index the index of the selector.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Method called when the fraction of which the button is pressed is changed.
     */
    protected abstract void onFractionChanged();

    /**
     * @param pressedFraction the fraction of which the button should be pressed, from 0 to 1.
     *                        WARNING : This method should not be used outside of animateToState()
     */
    @Keep
    public void setPressedFraction(float pressedFraction) {
        // ObjectAnimator reaches this setter by the property name "pressedFraction"; renaming it
        // stops the animation.
        this.pressedFraction = pressedFraction;
        // Runs on every animation frame, so onFractionChanged should stay cheap.
        onFractionChanged();
    }
}
