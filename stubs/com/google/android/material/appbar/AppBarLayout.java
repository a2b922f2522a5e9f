/*
 * Unlike Material's AppBarLayout, this has no scroll behavior or lift-on-scroll elevation.
 */
package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Stand-in for Material's AppBarLayout, whose resources can't be linked by the aapt here: a
 * vertical LinearLayout holding the bar.
 */
public class AppBarLayout extends LinearLayout {
    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
