package app.sdk.media.library.core.renridex.http;

/**
 * Splits a full file url, as given by the mix server, for the file services: the base url is
 * everything before the last path segment, and the path is that last segment. For example
 * "http://host/files/mixes/42.wav" gives "http://host/files/mixes" and "42.wav".
 */
public final class UrlHelper {

    private UrlHelper() {
    }

    public static String getBaseUrl(String url) {
        return url.substring(0, lastSlash(url));
    }

    public static String getPath(String url) {
        return url.substring(lastSlash(url) + 1);
    }

    private static int lastSlash(String url) {
        int slash = url.lastIndexOf('/');
        if (slash < 0 || slash < url.indexOf("://") + 3) {
            throw new IllegalArgumentException("No path in url: " + url);
        }
        return slash;
    }
}
