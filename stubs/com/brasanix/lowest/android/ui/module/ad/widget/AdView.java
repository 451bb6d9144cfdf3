/*
 * Stand-in for the ad service's banner view: the ad service is not part of this project.
 * It shows only a placeholder naming the ad position asked for.
 */
package com.brasanix.lowest.android.ui.module.ad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showAd(int position) {
        setText("Ad " + position);
    }

    public void free() {
        setText(null);
    }
}
