/*
 * Declares an injection method for each of four activities. Each activity passes itself to its own
 * method from setupActivityComponent, which BaseInjectedActivity calls during onCreate with the
 * component taken from AppComponentHolder.
 */
package com.belberio.android.mixfader.library.config;

import com.belberio.android.mixfader.library.calibration.CalibrationActivity;
import com.belberio.android.mixfader.library.settings.MixfaderChooseJobActivity;
import com.belberio.android.mixfader.library.settings.MixfaderConnectionActivity;
import com.belberio.android.mixfader.library.settings.MixfaderSettingsActivity;

/**
 * Component for activity.
 */
public interface ActivityComponent {

    void injectCalibrationActivity(CalibrationActivity calibrationActivity);

    void injectMixfaderConnectionActivity(MixfaderConnectionActivity mixfaderConnectionActivity);

    void injectMixfaderSettingsActivity(MixfaderSettingsActivity mixfaderSettingsActivity);

    void injectMixfaderChooseJobActivity(MixfaderChooseJobActivity mixfaderChooseJobActivity);
}
