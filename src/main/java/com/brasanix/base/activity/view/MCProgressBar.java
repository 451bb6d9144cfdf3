/*
 * ProgressBar with show and hide shortcuts. hide uses GONE, so the hidden bar gives up its layout
 * space instead of leaving a gap.
 */
package com.brasanix.base.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The small loading view. */
public class MCProgressBar extends ProgressBar {

    public MCProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
