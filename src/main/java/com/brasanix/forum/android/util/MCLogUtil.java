/*
 * Passes error messages straight to Android's Log.e under the given tag.
 */
package com.brasanix.forum.android.util;

import android.util.Log;

public class MCLogUtil {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
