package sessions.lookup

import androidx.annotation.WorkerThread

/**
 * Fetches the resource for a key.
 */
interface Fetcher {

    /**
     * Fetch the resource at [key].
     */
    @WorkerThread
    @Throws(LookupException::class)
    fun fetch(key: String): String?

}
