package com.brasanix.lowest.base.utils;

public class StringUtil {

    /** True for null or blank text. */
    public static boolean isEmpty(String text) {
        // trim drops only characters up to U+0020, so a lone non-breaking space counts as text.
        return text == null || text.trim().length() == 0;
    }
}
