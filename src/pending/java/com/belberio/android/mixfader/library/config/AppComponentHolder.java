package com.belberio.android.mixfader.library.config;

/**
 * Singleton Holder for {@link ActivityComponent}.
 */
public final class AppComponentHolder {

    private static AppComponentHolder instance;

    private ActivityComponent component;

    /**
     * @return instance of {@link AppComponentHolder}.
     */
    public static AppComponentHolder getInstance() {
        // Never creates the instance. It must already be set up, or every caller fails here,
        // including each injected activity.
        synchronized (AppComponentHolder.class) {
            if (instance == null) {
                throw new IllegalStateException("Please call initialize in your Application#onCreate");
            }
            return instance;
        }
    }

    /**
     * @return {@link ActivityComponent} linked to current {@link AppComponentHolder}.
     */
    public ActivityComponent getComponent() {
        return component;
    }
}
