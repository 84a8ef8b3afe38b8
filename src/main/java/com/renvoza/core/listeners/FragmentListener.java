/*
 * Signals a fragment refresh by its id, or a successful source login by its tag.
 */
package com.renvoza.core.listeners;

public interface FragmentListener {

  void onFragmentNeedRefresh(int idFragment);

  void onSourceLoginSucceeded(int sourceTag);
}
