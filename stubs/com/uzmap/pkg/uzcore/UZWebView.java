/*
 * Stand-in of the hybrid-app host (not its code): the page that the modules belong to. It is the
 * content of its UZAppActivity, and views that a module inserts are laid out on it.
 */
package com.uzmap.pkg.uzcore;

import android.widget.RelativeLayout;

public class UZWebView extends RelativeLayout {

    public UZWebView(UZAppActivity activity) {
        super(activity);
        activity.setContentView(this);
    }
}
