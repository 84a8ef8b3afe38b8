package com.ralvalor.sdk.adskit.banner;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.ralvalor.sdk.adskit.internal.precondition.Precondition;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Base Banner event class, should be extended by Banner event classes.
 * Always filled Meta information.
 */
@SuppressWarnings("unused")
public abstract class BannerEvent {

    /**
     * Status codes for banner events. Only the values listed in BannerStatus are accepted by lint
     * where the annotation is applied.
     */
    public static final int AD_NETWORK_LOAD = 3001;
    public static final int AD_NETWORK_SHOWN = 3002;
    public static final int AD_NETWORK_ERROR = 3005;

    /**
     * The Banner status type. Either loaded, show or error
     */
    @IntDef({AD_NETWORK_LOAD,
            AD_NETWORK_SHOWN,
            AD_NETWORK_ERROR
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface BannerStatus {
    }

    /**
     * The value is not checked at runtime. BannerStatus has SOURCE retention, so only lint checks
     * it and any int compiles.
     */
    private final int status;
    @NonNull
    private final String metaPlacement;

    /**
     * Constructs a new Banner event.
     *
     * @param status        The Banner status.
     * @param metaPlacement The meta placement.
     */
    public BannerEvent(@BannerStatus final int status, @NonNull final String metaPlacement) {
        // A null placement is rejected here, so getMetaPlacement never returns null.
        Precondition.checkNotNull(metaPlacement);
        this.status = status;
        this.metaPlacement = metaPlacement;
    }

    /**
     * @return The meta placement.
     */
    @NonNull
    public String getMetaPlacement() {
        return metaPlacement;
    }

    /**
     * Returns the Banner status, from {@link BannerStatus}.
     *
     * @return The Banner status.
     */
    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        // Prints the raw status int, for example 3005, not the constant's name.
        return "BannerEvent: " +
                "{ status: " + getStatus() +
                ", metaPlacement: " + getMetaPlacement() +
                " }";
    }
}
