package app.allator.server.exception;

/**
 * Thrown by the media library when a request cannot be answered.
 */
public class LibraryException extends Exception {

    public LibraryException() {
        super();
    }
}
