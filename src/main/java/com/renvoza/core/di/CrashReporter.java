/*
 * Defines the two calls used to report crashes: recording a throwable and logging a tagged entry.
 */
package com.renvoza.core.di;

public interface CrashReporter {
  void recordException(Throwable throwable);

  void log(String tag, String entry);
}
