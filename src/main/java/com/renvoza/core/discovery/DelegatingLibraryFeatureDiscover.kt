package com.renvoza.core.discovery

class DelegatingLibraryFeatureDiscover : LibraryFeatureDiscover
{
  private var delegate: LibraryFeatureDiscover? = null

  override fun discover(libraryFeature: LibraryFeatureDiscover.LibraryFeature)
  {
    // Requires a delegate: the non-null assertion throws NullPointerException while none is set.
    delegate!!.discover(libraryFeature)
  }

}
