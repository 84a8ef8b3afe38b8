package app.allator.server.exception.notloaded;

import app.allator.server.exception.LibraryException;

/**
 * Thrown when the media library has not loaded the requested kind of item yet.
 */
public class NotLoadedException extends LibraryException {
}
