package com.renvoza.core.listeners;

/**
 * Exposes the current Theme; onThemeChanged signals that getTheme may now return another value.
 */
public interface ThemeProvider {

  void onThemeChanged();

  ThemeProvider.Theme getTheme();

  enum Theme {
    DEFAULT,
    CHRISTMAS_1,
    CHRISTMAS_2
  }
}
