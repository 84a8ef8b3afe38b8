/*
 * Callbacks for a dialog's lifecycle: shown, dismissed, confirmed or cancelled.
 */
package com.renvoza.core.listeners;

public interface DialogCallback {

  void onShow();

  void onDismiss();

  void onConfirm();

  void onCancel();
}
