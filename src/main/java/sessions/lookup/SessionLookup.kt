package sessions.lookup

/**
 * Singleton giving access to the [Fetcher].
 */
class SessionLookup {

    // MARK: - Stored props

    private lateinit var fetcher: Fetcher

    companion object Accessor {

        // MARK: - Stored props

        private var instance: SessionLookup? = null

        // MARK: - Public instance API

        fun getFetcher(): Fetcher {
            val instance = SessionLookup.instance
            // Throws NullPointerException while instance is null, or
            // UninitializedPropertyAccessException if fetcher was never assigned.
            return instance!!.fetcher
        }

        /**
         * Sets the [Fetcher] that [getFetcher] gives; the first call only.
         */
        fun init(fetcher: Fetcher) {
            if (instance == null) {
                instance = SessionLookup().also { it.fetcher = fetcher }
            }
        }

    }

}
