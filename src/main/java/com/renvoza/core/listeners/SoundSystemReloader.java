package com.renvoza.core.listeners;

/**
 * Defines the interface to reload the audio engine when requested.
 */
public interface SoundSystemReloader {

  /** @return true if the sound system has been reloaded. False if nothing has been done. */
  boolean reloadSoundSystemIfNeeded();
}
