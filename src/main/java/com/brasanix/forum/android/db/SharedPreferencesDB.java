/*
 * Reads the access token and secret from a private preferences file. Each getter returns an empty
 * string when its key was never stored, so callers test for emptiness rather than null.
 */
package com.brasanix.forum.android.db;

import android.content.Context;
import android.content.SharedPreferences;

/** The signed-in user's stored access token and secret. */
public class SharedPreferencesDB {

    private final SharedPreferences preferences;

    public SharedPreferencesDB(Context context) {
        preferences = context.getSharedPreferences("mc_forum_shared_preferences", Context.MODE_PRIVATE);
    }

    public String getAccessToken() {
        return preferences.getString("accessToken", "");
    }

    public String getAccessSecret() {
        return preferences.getString("accessSecret", "");
    }
}
