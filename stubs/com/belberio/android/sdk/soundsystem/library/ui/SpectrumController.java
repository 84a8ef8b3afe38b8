/* Stand-in for the native audio engine's GL spectrum renderer (no rendering). */
package com.belberio.android.sdk.soundsystem.library.ui;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;

import java.util.ArrayList;
import java.util.List;

/**
 * The renderers of the spectrum and vinyl views. Each init gives a renderer id (the lowest one free
 * for its kind) bound to a deck; destroy frees it. The renderer keeps its deck, mode and data count;
 * the drawing calls (colours, update, seek preview) draw nothing. The BPM edit buttons correct the
 * BPM of the renderer's deck.
 */
public class SpectrumController {

    private static final String LARGE = "large";
    private static final String LITTLE = "little";
    private static final String BPM_EDIT = "bpmEdit";
    private static final String DUAL_LARGE = "dualLarge";
    private static final String DUAL_LITTLE = "dualLittle";
    private static final String ZOOMABLE = "zoomable";
    private static final String VINYL = "vinyl";

    private static SpectrumController sInstance;

    private final List<Renderer> mRenderers = new ArrayList<>();

    /** One renderer of a view. */
    private static class Renderer {
        String kind;
        byte id;
        int deckId;
        int mode;
        int nbData;
    }

    public static synchronized SpectrumController getInstance() {
        if (sInstance == null) {
            sInstance = new SpectrumController();
        }
        return sInstance;
    }

    public byte initNewLargeTimeSpectrumRenderer(int deckId, float displaySeconds, float displayBeats) {
        return create(LARGE, deckId, 1);
    }

    public byte initNewLittleTimeSpectrumRenderer(int deckId, int width, int mode) {
        return create(LITTLE, deckId, mode);
    }

    public byte initNewBpmEditSpectrumRenderer(int deckId) {
        return create(BPM_EDIT, deckId, 0);
    }

    public byte initNewDualLargeSpectrumRenderer(int topDeckId, int bottomDeckId, int width, int mode) {
        return create(DUAL_LARGE, topDeckId, mode);
    }

    public byte initNewDualLittleSpectrumRenderer(int topDeckId, int bottomDeckId, int width, int mode) {
        return create(DUAL_LITTLE, topDeckId, mode);
    }

    public byte initNewZoomableSpectrumRenderer(int deckId, float displaySeconds, int width, float displayBeats) {
        return create(ZOOMABLE, deckId, 1);
    }

    public byte initNewVinylRenderer(int deckId, float displaySeconds, float displayBeats, float textureHeight,
                                     float textureY0, float textureY1) {
        return create(VINYL, deckId, 0);
    }

    public void destroyLargeTimeSpectrumRenderer(byte rendererId) {
        destroy(LARGE, rendererId);
    }

    public void destroyLittleTimeSpectrumRenderer(byte rendererId) {
        destroy(LITTLE, rendererId);
    }

    public void destroyBpmEditSpectrumRenderer(byte rendererId) {
        destroy(BPM_EDIT, rendererId);
    }

    public void destroyDualLargeSpectrumRenderer(byte rendererId) {
        destroy(DUAL_LARGE, rendererId);
    }

    public void destroyDualLittleSpectrumRenderer(byte rendererId) {
        destroy(DUAL_LITTLE, rendererId);
    }

    public void destroyZoomableSpectrumRenderer(byte rendererId) {
        destroy(ZOOMABLE, rendererId);
    }

    public void setLargeTimeSpectrumDeckId(byte rendererId, int deckId) {
        renderer(LARGE, rendererId).deckId = deckId;
    }

    public void setVinylDeckId(byte rendererId, int deckId) {
        renderer(VINYL, rendererId).deckId = deckId;
    }

    public void setLargeTimeSpectrumNbData(byte rendererId, short nbData) {
        renderer(LARGE, rendererId).nbData = nbData;
    }

    public int getLargeSpectrumMode(byte rendererId) {
        return renderer(LARGE, rendererId).mode;
    }

    public void setLargeSpectrumMode(byte rendererId, int mode) {
        renderer(LARGE, rendererId).mode = mode;
    }

    public int getZoomableSpectrumMode(byte rendererId) {
        return renderer(ZOOMABLE, rendererId).mode;
    }

    public void setZoomableSpectrumMode(byte rendererId, int mode) {
        renderer(ZOOMABLE, rendererId).mode = mode;
    }

    /**
     * The freeze position: the read position of the renderer's deck, as a ratio of its track.
     */
    public double getFreezePosition(byte rendererId) {
        int deckId = renderer(LARGE, rendererId).deckId;
        SSDeck deck = SSDeck.getInstance();
        int total = deck.getTotalNumberFrames(deckId);
        double position = deck.getDeckControllersForId(deckId).isEmpty() ? 0
                : deck.getDeckControllersForId(deckId).get(0).getReadPosition();
        return total > 0 ? position / total : 0;
    }

    /**
     * The freeze cue under x: the freeze cues share the view's width in equal slots.
     */
    public int getIndexOfCueFreeze(byte rendererId, float posX) {
        int first = SSDeck.getFreezeCueRangeMin();
        int count = SSDeck.getFreezeCueRangeMax() - first + 1;
        int width = Math.max(1, renderer(LARGE, rendererId).nbData);
        return first + Math.max(0, Math.min(count - 1, (int) (posX * count / width)));
    }

    public void onBpmEditSpectrumDivisionButtonClick(byte rendererId) {
        SSDeck.getInstance().onManualAnalyzeCorrectionDivisionButtonClick(renderer(BPM_EDIT, rendererId).deckId);
    }

    public void onBpmEditSpectrumMultiplicationButtonClick(byte rendererId) {
        SSDeck.getInstance().onManualAnalyzeCorrectionMultiplicationButtonClick(renderer(BPM_EDIT, rendererId).deckId);
    }

    public void onBpmEditSpectrumPan(byte rendererId, float value, int phase) {
    }

    public void onBpmEditSpectrumPinch(byte rendererId, float value, int phase) {
    }

    public void onDualLargeSpectrumComputationComplete(byte rendererId, int deckId) {
    }

    public void onEditBpmSpectrumComputationComplete(byte rendererId) {
    }

    public void onLargeSpectrumComputationComplete(byte rendererId) {
    }

    public void onZoomableSpectrumComputationComplete(byte rendererId) {
    }

    public void setBpmEditSpectrumBackgroundColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setBpmEditSpectrumHighFreqColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setBpmEditSpectrumLowFreqColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setBpmEditSpectrumMedFreqColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setBpmEditSpectrumNbData(byte rendererId, short nbData) {
    }

    public void setDualLargeBottomSpectrumAlpha(byte rendererId, float alpha) {
    }

    public void setDualLargeCurrentSeekRatio(byte rendererId, int deckId, float ratio) {
    }

    public void setDualLargeSeeking(byte rendererId, int deckId, boolean seeking) {
    }

    public void setDualLargeSpectrumBackgroundColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setDualLargeSpectrumBeatListColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setDualLargeSpectrumBeatListSequenceColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setDualLargeSpectrumBottomHighFreqColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setDualLargeSpectrumBottomLoopBorderColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setDualLargeSpectrumBottomLoopRectColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setDualLargeSpectrumBottomLowFreqColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setDualLargeSpectrumBottomMedFreqColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setDualLargeSpectrumBottomProgressLimitColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setDualLargeSpectrumCueColorForIndex(byte rendererId, int index, float red, float green, float blue, float alpha) {
    }

    public void setDualLargeSpectrumEndOfTrackColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setDualLargeSpectrumNbData(byte rendererId, short nbData) {
    }

    public void setDualLargeSpectrumProgressBarColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setDualLargeSpectrumRepereColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setDualLargeSpectrumRollColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setDualLargeSpectrumSeekLineColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setDualLargeSpectrumSleepPositionColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setDualLargeSpectrumTopHighFreqColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setDualLargeSpectrumTopLoopBorderColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setDualLargeSpectrumTopLoopRectColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setDualLargeSpectrumTopLowFreqColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setDualLargeSpectrumTopMedFreqColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setDualLargeSpectrumTopProgressLimitColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setDualLargeTopSpectrumAlpha(byte rendererId, float alpha) {
    }

    public void setDualLittleCurrentSeekRatio(byte rendererId, int deckId, float ratio) {
    }

    public void setDualLittleSeeking(byte rendererId, int deckId, boolean seeking) {
    }

    public void setDualLittleSpectrumBackgroundColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setDualLittleSpectrumBottomEndOfTrackColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setDualLittleSpectrumBottomLoopBorderColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setDualLittleSpectrumBottomLoopRectColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setDualLittleSpectrumBottomProgressBarOpacityColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setDualLittleSpectrumBottomProgressLimitColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setDualLittleSpectrumBottomRemainingColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setDualLittleSpectrumBottomSeekLineColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setDualLittleSpectrumBottomWaveFormColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setDualLittleSpectrumCueColorForIndex(byte rendererId, int index, float red, float green, float blue, float alpha) {
    }

    public void setDualLittleSpectrumNbData(byte rendererId, short nbData) {
    }

    public void setDualLittleSpectrumTopEndOfTrackColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setDualLittleSpectrumTopLoopBorderColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setDualLittleSpectrumTopLoopRectColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setDualLittleSpectrumTopProgressBarOpacityColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setDualLittleSpectrumTopProgressLimitColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setDualLittleSpectrumTopRemainingColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setDualLittleSpectrumTopSeekLineColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setDualLittleSpectrumTopWaveFormColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setFreezeTouchIndicatorAlpha(byte rendererId, float alpha) {
    }

    public void setLargeSpectrumAlpha(byte rendererId, float alpha) {
    }

    public void setLargeSpectrumBackgroundColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setLargeSpectrumCueColorForIndex(byte rendererId, int index, float red, float green, float blue, float alpha) {
    }

    public void setLargeSpectrumHighFreqColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setLargeSpectrumLoopBorderColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setLargeSpectrumLoopRectColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setLargeSpectrumLowFreqColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setLargeSpectrumMedFreqColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setLittleCurrentSeekRatio(byte rendererId, float ratio) {
    }

    public void setLittleSeeking(byte rendererId, boolean seeking) {
    }

    public void setLittleSpectrumBackgroundColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setLittleSpectrumCueColorForIndex(byte rendererId, int index, float red, float green, float blue, float alpha) {
    }

    public void setLittleSpectrumEndOfTrackColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setLittleSpectrumProgressBarColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setLittleSpectrumProgressLimitColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setLittleSpectrumRemainingColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setLittleSpectrumSeekLineColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setLittleSpectrumWaveFormColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setLittleTimeSpectrumNbData(byte rendererId, int nbData) {
    }

    public void setVinylNbData(byte rendererId, short nbData, int width, int height, float leftOffset, float radius, int nbVisibleCues) {
    }

    public void setVinylSpectrumBackgroundColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setVinylSpectrumCueColorForIndex(byte rendererId, int index, float red, float green, float blue, float alpha) {
    }

    public void setVinylSpectrumHighFreqColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setVinylSpectrumLoopBorderColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setVinylSpectrumLoopRectColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setVinylSpectrumLowFreqColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setVinylSpectrumMedFreqColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setVinylSpectrumRollColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setZoomableCurrentSeekRatio(byte rendererId, float ratio) {
    }

    public void setZoomableSpectrumBackgroundColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setZoomableSpectrumBeatListColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setZoomableSpectrumBeatListSequenceColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setZoomableSpectrumCueColorForIndex(byte rendererId, int index, float red, float green, float blue, float alpha) {
    }

    public void setZoomableSpectrumEndOfTrackColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setZoomableSpectrumHighFreqColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setZoomableSpectrumLoopBorderColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setZoomableSpectrumLoopRectColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setZoomableSpectrumLowFreqColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setZoomableSpectrumMedFreqColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setZoomableSpectrumNbData(byte rendererId, short nbData) {
    }

    public void setZoomableSpectrumReadPositionColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setZoomableSpectrumRemainingColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setZoomableSpectrumRollColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setZoomableSpectrumSeekLineColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void setZoomableSpectrumSeeking(byte rendererId, boolean seeking) {
    }

    public void setZoomableSpectrumSleepPositionColor(byte rendererId, float red, float green, float blue, float alpha) {
    }

    public void updateBpmEditSpectrumRenderer(byte rendererId) {
    }

    public void updateDualLargeSpectrumRenderer(byte rendererId) {
    }

    public void updateDualLittleSpectrumRenderer(byte rendererId) {
    }

    public void updateLargeTimeSpectrumRenderer(byte rendererId) {
    }

    public void updateLittleTimeSpectrumRenderer(byte rendererId) {
    }

    public void updateVinylRenderer(byte rendererId) {
    }

    public void updateZoomablespectrumRenderer(byte rendererId) {
    }

    private synchronized byte create(String kind, int deckId, int mode) {
        byte id = 0;
        while (find(kind, id) != null) {
            id++;
        }
        Renderer renderer = new Renderer();
        renderer.kind = kind;
        renderer.id = id;
        renderer.deckId = deckId;
        renderer.mode = mode;
        mRenderers.add(renderer);
        return id;
    }

    private synchronized void destroy(String kind, byte rendererId) {
        mRenderers.remove(find(kind, rendererId));
    }

    /**
     * The renderer, or an unbound one when the id is not (or no longer) given: what is set on it is
     * dropped.
     */
    private Renderer renderer(String kind, byte rendererId) {
        Renderer renderer = find(kind, rendererId);
        return renderer != null ? renderer : new Renderer();
    }

    private synchronized Renderer find(String kind, byte rendererId) {
        for (Renderer renderer : mRenderers) {
            if (renderer.kind.equals(kind) && renderer.id == rendererId) {
                return renderer;
            }
        }
        return null;
    }
}
