/*
 * Static string check; the class has no instances.
 */
package com.belvofen.webtv.client.api.entities.utils;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * True for null, "" and whitespace-only text.
     */
    public static boolean isBlank(String s) {
        // trim drops only characters up to U+0020, so text made of a no-break space is not blank.
        return (s == null) || s.trim().isEmpty();
    }
}
