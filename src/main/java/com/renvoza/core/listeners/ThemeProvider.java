package com.renvoza.core.listeners;

/**
 * Exposes the current Theme; onThemeChanged signals that getBannerTheme may now return another value.
 */
public interface ThemeProvider {

  void onThemeChanged();

  ThemeProvider.Theme getBannerTheme();

  enum Theme {
    DEFAULT,
    CHRISTMAS_1,
    CHRISTMAS_2
  }
}
