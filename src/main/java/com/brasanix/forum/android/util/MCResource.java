/*
 * Resolves layout, view-id and string resources by name at run time, through getIdentifier against
 * the app's own package. An unknown name yields id 0, which makes getString throw
 * Resources.NotFoundException.
 */
package com.brasanix.forum.android.util;

import android.content.Context;

/** Looks up the app's resources by name. */
public class MCResource {

    private final Context context;

    public MCResource(Context context) {
        this.context = context.getApplicationContext();
    }

    public int getLayoutId(String name) {
        return getId(name, "layout");
    }

    public int getViewId(String name) {
        return getId(name, "id");
    }

    public String getString(String name) {
        return context.getString(getId(name, "string"));
    }

    private int getId(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
