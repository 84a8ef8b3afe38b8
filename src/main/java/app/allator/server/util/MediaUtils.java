package app.allator.server.util;

/**
 * Builds the urls of the music server's items.
 */
public final class MediaUtils {

    private MediaUtils() {
    }

    /**
     * @param serverCode the base url of the server, like "http://192.168.1.2:1616"
     * @param template   a route holding "{id}", like "/allator/v1/track/{id}/art"
     * @return the url of the route for this id
     */
    public static String buildUrl(String serverCode, String template, long id) {
        return serverCode + template.replace("{id}", String.valueOf(id));
    }

    /**
     * @return the lower-case extension of the file name, like "mp3", or null when it has none.
     */
    public static String getFileExtension(String fileName) {
        if (fileName == null) {
            return null;
        }
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot < fileName.lastIndexOf('/')) {
            return null;
        }
        return fileName.substring(dot + 1).toLowerCase();
    }
}
