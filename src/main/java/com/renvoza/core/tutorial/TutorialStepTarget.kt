/*
 * Enumerates the screen elements a tutorial step can point at, per deck and for shared controls,
 * and maps a few of them to library playback event steps for logging.
 */
package com.renvoza.core.tutorial

import com.renvoza.core.event.LibraryEventManager

enum class TutorialStepTarget{
    TRACKS_LIST,
    DECK_A__BPM,
    DECK_A__PITCH,
    DECK_A__FX,
    DECK_A__LOOP,
    DECK_A__EQ,
    DECK_A__HOT_CUES,
    DECK_A__CUE,
    DECK_A__PLAY,
    DECK_A__SAMPLER,
    DECK_A__ADD_TRACK,
    DECK_A__PRE_CUING,
    DECK_A__VOLUME,
    DECK_A__ARM,
    DECK_A__PLATINUM,
    DECK_A__PLUS,
    DECK_A__MINUS,
    DECK_A__TRACK_DATA,
    DECK_A__WAVEFORM,
    DECK_B__BPM,
    DECK_B__PITCH,
    DECK_B__FX,
    DECK_B__LOOP,
    DECK_B__EQ,
    DECK_B__HOT_CUES,
    DECK_B__CUE,
    DECK_B__PLAY,
    DECK_B__SAMPLER,
    DECK_B__ADD_TRACK,
    DECK_B__PRE_CUING,
    DECK_B__VOLUME,
    DECK_B__ARM,
    DECK_B__PLATINUM,
    DECK_B__PLUS,
    DECK_B__MINUS,
    DECK_B__TRACK_DATA,
    DECK_B__WAVEFORM,
    REC,
    SETTINGS,
    AUTOMIX,
    SYNC,
    CROSSFADER,

    // Detailed tutorial steps
    DECK_A__PITCH_SLIDER,
    DECK_A__PITCH_RESET_BUTTON,
    DECK_B__PITCH_SLIDER,
    DECK_B__PITCH_RESET_BUTTON,
    DECK_A__FX_TOP_FILTER_LEFT_ARROW,
    DECK_A__FX_TOP_FILTER_RIGHT_ARROW,
    DECK_A__FX_TOP_FILTER_SELECTOR,
    DECK_A__FX_TOP_FILTER_LOCK_BUTTON,
    DECK_A__FX_BOTTOM_FILTER_LEFT_ARROW,
    DECK_A__FX_BOTTOM_FILTER_RIGHT_ARROW,
    DECK_A__FX_BOTTOM_FILTER_SELECTOR,
    DECK_A__FX_BOTTOM_FILTER_LOCK_BUTTON,
    DECK_B__FX_TOP_FILTER_LEFT_ARROW,
    DECK_B__FX_TOP_FILTER_RIGHT_ARROW,
    DECK_B__FX_TOP_FILTER_SELECTOR,
    DECK_B__FX_TOP_FILTER_LOCK_BUTTON,
    DECK_B__FX_BOTTOM_FILTER_LEFT_ARROW,
    DECK_B__FX_BOTTOM_FILTER_RIGHT_ARROW,
    DECK_B__FX_BOTTOM_FILTER_SELECTOR,
    DECK_B__FX_BOTTOM_FILTER_LOCK_BUTTON,
    DECK_A__LOOP_ITEM_8,
    DECK_A__LOOP_ITEM_4,
    DECK_A__LOOP_ITEM_1,
    DECK_A__LOOP_ITEM_2,
    DECK_A__LOOP_ITEM_HALF,
    DECK_A__LOOP_ITEM_QUARTER,
    DECK_B__LOOP_ITEM_8,
    DECK_B__LOOP_ITEM_4,
    DECK_B__LOOP_ITEM_1,
    DECK_B__LOOP_ITEM_2,
    DECK_B__LOOP_ITEM_HALF,
    DECK_B__LOOP_ITEM_QUARTER,
    DECK_A__EQ_LOW_SLIDER,
    DECK_A__EQ_MID_SLIDER,
    DECK_A__EQ_HIGH_SLIDER,
    DECK_A__EQ_GAIN_SLIDER,
    DECK_B__EQ_LOW_SLIDER,
    DECK_B__EQ_MID_SLIDER,
    DECK_B__EQ_HIGH_SLIDER,
    DECK_B__EQ_GAIN_SLIDER,
    DECK_A__SAMPLER_BUTTON_0,
    DECK_A__SAMPLER_BUTTON_1,
    DECK_A__SAMPLER_BUTTON_2,
    DECK_A__SAMPLER_BUTTON_3,
    DECK_A__SAMPLER_BUTTON_4,
    DECK_A__SAMPLER_BUTTON_5,
    DECK_A__SAMPLER_BUTTON_6,
    DECK_A__SAMPLER_BUTTON_7,
    DECK_B__SAMPLER_BUTTON_0,
    DECK_B__SAMPLER_BUTTON_1,
    DECK_B__SAMPLER_BUTTON_2,
    DECK_B__SAMPLER_BUTTON_3,
    DECK_B__SAMPLER_BUTTON_4,
    DECK_B__SAMPLER_BUTTON_5,
    DECK_B__SAMPLER_BUTTON_6,
    DECK_B__SAMPLER_BUTTON_7;

    companion object
    {
        // Maps a step target to the playback step logged when that step is advanced. Only five
        // targets are handled and every other one throws IllegalStateException, so a step list may
        // only use those five or advance would fail before moving the index.
        fun toLibraryEventType(stepTarget: TutorialStepTarget): LibraryEventManager.PlaybackStep {
            return when (stepTarget) {
                // Both decks share one event value: DECK_B__PLAY yields PLAY_TRACK just like
                // DECK_A__PLAY, so the logged event does not tell which deck was used.
                DECK_A__PLAY, DECK_B__PLAY ->
                    LibraryEventManager.PlaybackStep.PLAY_TRACK

                // Both add-track targets map to LIBRARY_ACCESS; in the short tutorial this is the
                // first logged step.
                DECK_A__ADD_TRACK, DECK_B__ADD_TRACK ->
                    LibraryEventManager.PlaybackStep.LIBRARY_ACCESS

                // TRACKS_LIST has no per-deck variant and maps to LOAD_TRACK; SYNC or CROSSFADER,
                // for example, reach the else branch and throw.
                TRACKS_LIST ->
                    LibraryEventManager.PlaybackStep.LOAD_TRACK

                else -> throw IllegalStateException("Step Target Not managed : '$stepTarget'")
            }
        }
    }
}
