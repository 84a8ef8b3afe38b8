package com.renvoza.core.discovery

class DelegatingLibraryFeatureDiscover : LibraryFeatureDiscover
{
  private var delegate: LibraryFeatureDiscover? = null

  override fun discover(libraryFeature: LibraryFeatureDiscover.LibraryFeature)
  {
    // Does nothing while no delegate is set.
    delegate?.discover(libraryFeature)
  }

}
