/*
 * WebView whose onDestroy stops any page still loading and then destroys the view, after which it
 * must not be used.
 */
package com.brasanix.base.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The forum's web view. */
public class MCWebview extends WebView {

    public MCWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onDestroy() {
        stopLoading();
        destroy();
    }
}
