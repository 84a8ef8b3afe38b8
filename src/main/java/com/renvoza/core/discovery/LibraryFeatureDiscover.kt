package com.renvoza.core.discovery

import androidx.annotation.MainThread

/**
 * Manages feature discoveries on the library
 */
interface  LibraryFeatureDiscover {

    enum class LibraryFeature {
        FIRST_EXPERIENCE_TUTORIAL
    }


    /**
     * Must be called on the main thread, per the annotation.
     */
    @MainThread
    fun discover(feature: LibraryFeature)
}
