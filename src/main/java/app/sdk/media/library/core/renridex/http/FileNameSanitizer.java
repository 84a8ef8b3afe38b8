package app.sdk.media.library.core.renridex.http;

/**
 * Makes a file name safe to send to the mix server: every character other than a letter, a digit,
 * '.', '_' or '-' becomes '_'.
 */
public final class FileNameSanitizer {

    private FileNameSanitizer() {
    }

    public static String sanitize(String fileName) {
        return fileName.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
