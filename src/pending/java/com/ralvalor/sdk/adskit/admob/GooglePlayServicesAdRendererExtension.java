package com.ralvalor.sdk.adskit.admob;

import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.MediaViewBinder;
import com.mopub.nativeads.MoPubAdAdapter;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.ViewBinder;
import com.ralvalor.sdk.adskit.internal.precondition.Precondition;

/**
 * Static helpers that register a GooglePlayServicesAdRenderer on a MoPub adapter. The renderer is
 * built from a media binder derived from the caller's ViewBinder.
 */
public final class GooglePlayServicesAdRendererExtension {

    /**
     * Converts the un-customized {@link com.mopub.nativeads.ViewBinder} into a
     * {@link MediaViewBinder}, the main image id becoming the media layout id.
     *
     * @param binder an un-customized {@link com.mopub.nativeads.ViewBinder}.
     */
    private static MediaViewBinder generateMediaViewBinder(ViewBinder binder) {
        // The layout, title, text, call-to-action, icon and privacy icon ids and the extras carry
        // over unchanged. Only the main image id changes role and becomes the media layout id.
        return new MediaViewBinder.Builder(binder.getLayoutId())
                .titleId(binder.getTitleId())
                .textId(binder.getTextId())
                .callToActionId(binder.getCallToActionId())
                .mediaLayoutId(binder.getMainImageId())
                .iconImageId(binder.getIconImageId())
                .addExtras(binder.getExtras())
                .privacyInformationIconImageId(binder.getPrivacyInformationIconImageId()).build();
    }

    /**
     * Use a custom binder to tell MoPubAdAdapter what media view it should bind to.
     */
    public static void registerAdRenderer(ViewBinder binder,
                                          MoPubAdAdapter adapter) {
        // Both checks run before any conversion, so a null argument fails before a renderer is
        // created.
        Precondition.checkNotNull(binder);
        Precondition.checkNotNull(adapter);
        // Convert binder to media binder
        MediaViewBinder mediaBinder = generateMediaViewBinder(binder);

        // Tell MoPubAdAdapter to render the ad using mediaBinder
        GooglePlayServicesAdRenderer adRenderer = new GooglePlayServicesAdRenderer(mediaBinder);
        adapter.registerAdRenderer(adRenderer);
    }

    /**
     * Use a custom binder to tell MoPubRecyclerAdapter what media view it should bind to.
     */
    public static void registerAdRenderer(ViewBinder binder,
                                          MoPubRecyclerAdapter adapter) {
        // Same steps as the MoPubAdAdapter overload. Keep both in step when changing the binder
        // mapping.
        Precondition.checkNotNull(binder);
        Precondition.checkNotNull(adapter);
        // Convert binder to media binder
        MediaViewBinder mediaBinder = generateMediaViewBinder(binder);

        // Tell MoPubRecyclerAdapter to render the ad using mediaBinder
        GooglePlayServicesAdRenderer adRenderer = new GooglePlayServicesAdRenderer(mediaBinder);
        adapter.registerAdRenderer(adRenderer);
    }

}
