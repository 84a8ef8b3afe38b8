/*
 * Builds the app-wide dependency graph in onCreate and keeps it, with the device year class, in
 * static fields, so getCoreComponent and isLowDevice work from anywhere once onCreate has run.
 * Subclasses supply the profile provider the graph is built with.
 */
package com.renvoza.core.config;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDexApplication;

import com.renvoza.core.di.CoreModule;
import com.renvoza.core.util.SessionTimestamp;
import com.facebook.device.yearclass.YearClass;

public abstract class BaseApplication extends MultiDexApplication {
  private static CoreComponent coreComponent;
  protected static int deviceYear;

  @NonNull
  public static CoreComponent getCoreComponent() {
    if (coreComponent == null) {
      throw new IllegalStateException(
          "CoreComponent must not be null when we call \"getCoreComponent\"");
    }

    return coreComponent;
  }

  public static boolean isLowDevice() {
    // A year class of 2012 or earlier counts as low. Before onCreate the field is still 0, so this
    // returns true.
    return deviceYear <= 2012;
  }

  private void setupGraph() {
    coreComponent =
        CoreComponentImpl.builder()
            .coreModule(new CoreModule(getApplicationContext(), createProfileInformationProvider()))
            .build();
  }

  @Override
  public void onCreate() {
    super.onCreate();

    SessionTimestamp.touchSession(this);

    BaseApplication.deviceYear = YearClass.get(this);
    setupGraph();
  }

  protected abstract ProfileInformationProvider createProfileInformationProvider();
}
