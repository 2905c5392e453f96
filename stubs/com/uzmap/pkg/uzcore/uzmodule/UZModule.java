/*
 * Stand-in of the hybrid-app host (not its code): the base of every module, giving it the page's
 * activity, its window and the host's path mapping.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZAppActivity;
import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {

    private final UZWebView mWebView;

    public UZModule(UZWebView webView) {
        mWebView = webView;
    }

    public Context context() {
        return getContext();
    }

    public Activity activity() {
        return getContext();
    }

    public UZAppActivity getContext() {
        return (UZAppActivity) mWebView.getContext();
    }

    public void startActivity(Intent intent) {
        getContext().startActivity(intent);
    }

    /** Lays the view over the page at its params; where it is fixed and how it scrolls is the host's affair. */
    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params, String fixedOn, boolean fixed, boolean needVerScroll) {
        mWebView.addView(view, params);
    }

    public void removeViewFromCurWindow(View view) {
        mWebView.removeView(view);
    }

    public String makeRealPath(String path) {
        return UZModuleContext.makeRealPath(getContext(), path);
    }
}
