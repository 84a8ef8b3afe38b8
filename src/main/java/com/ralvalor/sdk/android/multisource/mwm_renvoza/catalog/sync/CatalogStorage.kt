/*
 * Write raw catalog bytes with writeCatalog, then call loadCatalog to parse them into the value
 * exposed by catalog; LoadResult reports whether loading succeeded, found no file, or failed.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza.catalog.sync

import androidx.annotation.WorkerThread
import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.CatalogPlaylist
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.InvocationTargetException

internal interface CatalogStorage {
    enum class LoadResult {
        LOADED, FILE_NOT_FOUND, ERROR,
    }

    val catalog: CatalogPlaylist?

    @Throws(IOException::class, IllegalAccessException::class, InvocationTargetException::class)
    fun writeCatalog(catalogInputStream: InputStream)

    @WorkerThread
    fun loadCatalog(): LoadResult
}
