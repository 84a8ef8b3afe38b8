/*
 * Serves native ads built locally from a fixed JSON body rather than from network responses.
 * Renderers are registered through a(MoPubAdRenderer), and the three-argument a records the
 * activity and the desired assets, then signals the listener at once. b() builds a fresh ad on
 * each call, adds only the requested assets, and pairs the ad with a registered renderer. b()
 * returns null until a request has set an activity, after the no-argument a() clears it, or when
 * no registered renderer accepts the ad.
 */
package com.mopub.nativeads;

import android.app.Activity;
import android.util.Log;

import com.ralvalor.sdk.adskit.internal.nativead.CustomEventNativeAdListenerWrapper;
import com.ralvalor.sdk.adskit.internal.nativead.NativeAdTracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A native ad source that builds fake native ads locally instead of requesting them.
 */
public class NativeAdSourceFake extends f_2 {

    /**
     * Shared by b(), which needs a renderer for each built ad, and by the view-type lookups, so
     * all of them see the same registrations.
     */
    private final AdRendererRegistry mAdRendererRegistry;
    private Activity mActivity;
    private e_2.c_2 mAdSourceListener;

    /**
     * Starts empty, so before any request no asset check matches and b() sets only the trackers
     * and the click destination.
     */
    private String mDesiredAssets = "";

    /**
     * Passed to every built ad. Both callbacks are empty, so the ad's load success or failure has
     * no effect here.
     */
    private final CustomEventNativeAdListenerWrapper.NativeAdListener nativeAdListener = CustomEventNativeAdListenerWrapper.wrapSilently(
            new CustomEventNative.CustomEventNativeListener() {
                @Override
                public void onNativeAdLoaded(final BaseNativeAd baseNativeAd) {
                }

                @Override
                public void onNativeAdFailed(NativeErrorCode errorCode) {
                }
            });

    public NativeAdSourceFake() {
        mAdRendererRegistry = new AdRendererRegistry();
        new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(final NativeAd nativeAd) {
            }
            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
            }
        };
    }


    // Registers a renderer
    @Override
    void a(MoPubAdRenderer adRenderer) {
        mAdRendererRegistry.registerAdRenderer(adRenderer);
    }


    // Builds and returns a fake ad, or null when none can be rendered
    @Override
    NativeAd b() {
        Log.d("NativeAdSourceFake", "dequeueAd: ");

        // The activity is needed to construct the ad, tracker, click handler and NativeAd. It is
        // null before the first request and after a().
        if (mActivity == null) {
            return null;
        }

        try {
            JSONArray dummyImpressionTrackers = new JSONArray(new String[]{
                    "a-dummy-impression-tracker"
            });

            JSONObject jsonBody = new JSONObject();
            jsonBody.put(MoPubCustomEventNative.c_2.b_2.CLICK_TRACKER.a, "a-dummy-click-tracker");
            jsonBody.put(MoPubCustomEventNative.c_2.b_2.IMPRESSION_TRACKER.a,
                    dummyImpressionTrackers);
            jsonBody.put(MoPubCustomEventNative.c_2.b_2.CLICK_DESTINATION.a, "http://www.example.com/");


            /* Only the assets that were requested are filled in */
            if (mDesiredAssets.contains(RequestParameters.NativeAdAsset.TITLE.toString()))
                jsonBody.put(MoPubCustomEventNative.c_2.b_2.TITLE.a, "This is a title that should support at least 50 chars.");
            // Each check is a plain substring test of the enum's toString against the string from
            // getDesiredAssets.
            if (mDesiredAssets.contains(RequestParameters.NativeAdAsset.TEXT.toString()))
                jsonBody.put(MoPubCustomEventNative.c_2.b_2.TEXT.a, "This is a description that should support at least 150 characters to be compliant with the different ad networks. Be sure that this text is not cropped.");
            if (mDesiredAssets.contains(RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT.toString()))
                jsonBody.put(MoPubCustomEventNative.c_2.b_2.CALL_TO_ACTION.a, "Call to action!");
            //noinspection SpellCheckingInspection
            if (mDesiredAssets.contains(RequestParameters.NativeAdAsset.ICON_IMAGE.toString()))
                jsonBody.put(MoPubCustomEventNative.c_2.b_2.ICON_IMAGE.a, "https://i.imgur.com/kbp2edy.jpg");
            //noinspection SpellCheckingInspection
            if (mDesiredAssets.contains(RequestParameters.NativeAdAsset.MAIN_IMAGE.toString()))
                jsonBody.put(MoPubCustomEventNative.c_2.b_2.MAIN_IMAGE.a, "https://i.imgur.com/50rIR7q.jpg");

            final MoPubCustomEventNative.c_2 customEventNativeAdFake = new MoPubCustomEventNative.c_2(
                    mActivity,
                    jsonBody,
                    new NativeAdTracker(mActivity),
                    new NativeClickHandler(mActivity),
                    nativeAdListener);

            customEventNativeAdFake.c();

            // The registry picks a renderer for the built ad. Without a matching registration, no
            // ad is returned.
            final MoPubAdRenderer adRenderer = mAdRendererRegistry.getRendererForAd(customEventNativeAdFake);

            if (adRenderer == null) {
                return null;
            }

            // Wraps the built ad and its renderer with an empty list and fixed URL and ad-unit
            // strings.
            return new NativeAd(mActivity,
                    new ArrayList<String>(), "a-dummy-url", "a-native-ad-unit",
                    customEventNativeAdFake, adRenderer);

        } catch (JSONException e) {
            return null;
        }
    }


    // Number of registered renderers
    @Override
    int c() {
        return mAdRendererRegistry.getAdRendererCount();
    }

    @Override
    public MoPubAdRenderer getAdRendererForViewType(int viewType) {
        return mAdRendererRegistry.getRendererForViewType(viewType);
    }

    @Override
    public int getViewTypeForAd(NativeAd nativeAd) {
        return mAdRendererRegistry.getViewTypeForAd(nativeAd);
    }

    // Sets the listener notified when ads are available
    @Override
    void a(e_2.c_2 adSourceListener) {
        mAdSourceListener = adSourceListener;
    }

    // Stores the request and reports ads as available right away
    @Override
    void a(final Activity activity, String adUnitId,
           RequestParameters requestParameters) {

        // The ad unit id is ignored. Each request replaces the desired assets that later b() calls
        // filter on.
        mDesiredAssets = requestParameters.getDesiredAssets();

        mActivity = activity;
        // The listener hears about availability only if it was set before this request; a listener
        // set later gets no call for it.
        if (mAdSourceListener != null) {
            mAdSourceListener.onAdsAvailable();
        }
    }

    // Releases the activity
    @Override
    void a() {
        mActivity = null;
    }
}
