/*
 * Hands each subclass instance to the shared ActivityComponent during onCreate, right after the
 * platform's own creation step.
 */
package com.belberio.android.mixfader.library.config;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity that receives its dependencies through an {@link ActivityComponent}.
 */
public abstract class BaseInjectedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInstance throws IllegalStateException while no holder instance exists.
        ActivityComponent component = AppComponentHolder.getInstance().getComponent();
        setupActivityComponent(component);
    }

    /**
     * Each subclass calls its own inject method on the component here.
     */
    abstract protected void setupActivityComponent(ActivityComponent component);

}
