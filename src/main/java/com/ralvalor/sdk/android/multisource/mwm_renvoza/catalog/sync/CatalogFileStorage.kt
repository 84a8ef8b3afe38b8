/*
 * Copies a catalog stream into a file in a fixed folder under the given files directory and parses
 * that file back into a CatalogPlaylist kept in memory. writeCatalog deletes the old file and
 * clears the in-memory value before copying. The in-memory value is set only by loadCatalog, so
 * callers must load after writing before catalog returns the new content. When loadCatalog meets a
 * missing file, a null parse result or any exception, it deletes the file and clears the value, so
 * a bad file does not outlive a failed load. Resolving the file path creates the folder if it is
 * missing.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza.catalog.sync

import androidx.annotation.WorkerThread
import com.ralvalor.sdk.android.multisource.mwm_renvoza.catalog.sync.CatalogStorage.LoadResult
import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.CatalogPlaylist
import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.errors.ErrorHandler
import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.files.FileUtils
import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.logging.Logger2
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.InvocationTargetException

/**
 * Keeps one catalog file at <filesDir>/mwm_renvoza_source/catalog.json and an in-memory copy of its
 * parsed content.
 */
internal class CatalogFileStorage(
    private val internalStorageFilesDir: File,
    private val catalogSynchronizationParser: CatalogSynchronizationParser,
    private val logger: Logger2,
    private val errorManager: ErrorHandler
) : CatalogStorage {

    /**
     * Null until loadCatalog parses successfully; writeCatalog and every failure path in
     * loadCatalog reset it to null.
     */
    private var cachedCatalog: CatalogPlaylist? = null

    override val catalog: CatalogPlaylist?
        get() = cachedCatalog

    @Throws(IOException::class, IllegalAccessException::class, InvocationTargetException::class)
    override fun writeCatalog(catalogInputStream: InputStream) {
        val catalogFile = getCatalogFile()
        // Drop the previous catalog file and cached value before writing the new one
        clearCache()
        FileUtils.copyToFile(catalogFile, catalogInputStream)
    }

    @WorkerThread
    override fun loadCatalog(): LoadResult {
        val catalogFile = getCatalogFile()
        // A missing file also clears the cache, so a catalog loaded earlier is dropped once its
        // file is gone.
        if (!catalogFile.exists()) {
            val content = "Catalog File not found : " + catalogFile.absoluteFile
            logger.debug(TAG, content)
            clearCache()
            return LoadResult.FILE_NOT_FOUND
        }
        try {
            val catalogContent = FileUtils.readFile(catalogFile)
            cachedCatalog = catalogSynchronizationParser.parseCatalog(catalogContent)
            // A null result from the parser counts as a failure and the file is deleted, so the
            // next call reports FILE_NOT_FOUND rather than ERROR again.
            return if (cachedCatalog != null) {
                LoadResult.LOADED
            } else {
                val content = "Error during parsing JSON of Catalog : " + catalogFile.absoluteFile
                logger.error(TAG, content)
                clearCache()
                LoadResult.ERROR
            }
        } catch (e: Exception) {
            val content = "Error during reading/Parsing File : " + catalogFile.absoluteFile
            logger.error(TAG, content, e)
            clearCache()
            return LoadResult.ERROR
        }
    }

    private fun clearCache() {
        val file = getCatalogFile()
        file.delete()
        cachedCatalog = null
    }

    private fun getCatalogFile(): File {
        val catalogDir = getCatalogDirectory()
        return File(catalogDir, CATALOG_FILENAME)
    }

    /**
     * The folder is created whenever it is missing, so writeCatalog can copy into it without a
     * separate setup step.
     */
    private fun getCatalogDirectory(): File {
        val fileDir = File(internalStorageFilesDir, STORAGE_MODULE_FOLDER_NAME)
        if (!fileDir.exists()) {
            fileDir.mkdirs()
        }
        return fileDir
    }

    companion object {
        private const val TAG = "CatalogSyncStorageFile"
        private const val STORAGE_MODULE_FOLDER_NAME = "mwm_renvoza_source"
        private const val CATALOG_FILENAME = "catalog.json"
    }
}
