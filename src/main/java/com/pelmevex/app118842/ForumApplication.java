/*
 * Application object holding one ForumCacheData for the process lifetime, so every screen reads
 * and writes the same flags.
 */
package com.pelmevex.app118842;

import android.app.Application;

public class ForumApplication extends Application {

    private final ForumCacheData forumCacheData = new ForumCacheData();

    public ForumCacheData getForumCacheData() {
        return forumCacheData;
    }
}
