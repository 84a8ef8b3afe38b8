package sessions.lookup

/**
 * Thrown when [Fetcher.fetch] fails.
 */
open class LookupException: Exception() {

    /**
     * Nested subtype, so catching LookupException also catches this one.
     */
    class NotInitializedException: LookupException()

}
