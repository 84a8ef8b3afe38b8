package app.allator.server.exception.notfound;

import app.allator.server.exception.LibraryException;

/**
 * Thrown when the requested item is not in the media library.
 */
public class NotFoundException extends LibraryException {
}
