/*
 * Presenter contract for a locked-feature screen, with lifecycle, view attach and detach, and
 * preview playback calls.
 */
package com.renvoza.core.locked_feature

interface LockedFeaturePresenter {

  fun start()

  fun attachView(view: LockedFeatureView2)

  fun stop()

  fun resume()

  fun detachView(view: LockedFeatureView2)

  fun play2()

  fun pause()

  fun preview()

  fun release()
}
