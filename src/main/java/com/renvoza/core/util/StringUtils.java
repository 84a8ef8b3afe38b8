/*
 * Returns defaultValue when the string starts with a NUL character, otherwise the string itself,
 * and empty input throws.
 */
package com.renvoza.core.util;

public class StringUtils {

    public static String valueOrDefault(String trackTitle, String defaultValue) {
        if (trackTitle.charAt(0) == '\0') {
            return defaultValue;
        }
        return trackTitle;
    }

}
