/*
 * Forwards crash reports to the FirebaseCrashlytics instance given at construction.
 */
package com.renvoza.core.di;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashlyticsReporter implements CrashReporter {
  @NonNull private final FirebaseCrashlytics crashlytics;

  public CrashlyticsReporter(@NonNull FirebaseCrashlytics crashlytics) {
    this.crashlytics = crashlytics;
  }

  @Override
  public void recordException(Throwable throwable) {
    crashlytics.recordException(throwable);
  }

  @Override
  public void log(String tag, String entry) {
    // Joins tag and entry with one space, so tag "Deck" and entry "loaded" log "Deck loaded"; a
    // null tag is written as "null".
    crashlytics.log(tag + " " + entry);
  }
}
