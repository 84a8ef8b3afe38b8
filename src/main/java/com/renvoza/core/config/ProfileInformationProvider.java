package com.renvoza.core.config;

/**
 * Provides information about the current profile.
 */
public interface ProfileInformationProvider {
  /**
   * Returns the current profile name.
   *
   * @return the profile name.
   */
  String getProfileName();
}
