package com.renvoza.core.listeners;

import androidx.appcompat.widget.Toolbar;

/**
 * An interface for an object containing a Toolbar.
 */
public interface ToolbarHost {

  /**
   * Set the view of the host's toolbar.
   *
   * @param toolbar The toolbar instance.
   */
  void setToolbar(Toolbar toolbar);
}
