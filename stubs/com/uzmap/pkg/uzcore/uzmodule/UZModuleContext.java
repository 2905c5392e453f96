/*
 * Stand-in of the hybrid-app host (not its code): one call of a module's jsmethod_, with the
 * page's JSON parameters. Its results go to the Listener of whoever made it; after a result that
 * deletes the callback, or interrupt(), later results are dropped, as the host does.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import com.uzmap.pkg.uzcore.UZWebView;

import org.json.JSONObject;

public class UZModuleContext {

    public interface Listener {
        void onResult(boolean success, JSONObject ret, JSONObject err, boolean delete);
    }

    private final JSONObject mParam;
    private final UZWebView mWebView;
    private final Listener mListener;
    private boolean mDone;

    public UZModuleContext(JSONObject param, UZWebView webView, Listener listener) {
        mParam = param;
        mWebView = webView;
        mListener = listener;
    }

    public String optString(String name) {
        return mParam.optString(name);
    }

    public String optString(String name, String fallback) {
        return mParam.optString(name, fallback);
    }

    public int optInt(String name, int fallback) {
        return mParam.optInt(name, fallback);
    }

    public double optDouble(String name, double fallback) {
        return mParam.optDouble(name, fallback);
    }

    public boolean optBoolean(String name) {
        return mParam.optBoolean(name);
    }

    public boolean optBoolean(String name, boolean fallback) {
        return mParam.optBoolean(name, fallback);
    }

    public JSONObject optJSONObject(String name) {
        return mParam.optJSONObject(name);
    }

    public Context getContext() {
        return mWebView.getContext();
    }

    public String makeRealPath(String path) {
        return makeRealPath(getContext(), path);
    }

    public void success(JSONObject ret, boolean delete) {
        result(true, ret, null, delete);
    }

    public void error(JSONObject ret, JSONObject err, boolean delete) {
        result(false, ret, err, delete);
    }

    public synchronized void interrupt() {
        mDone = true;
    }

    private synchronized void result(boolean success, JSONObject ret, JSONObject err, boolean delete) {
        if (mDone) {
            return;
        }
        mDone = delete;
        mListener.onResult(success, ret, err, delete);
    }

    /** fs:// is the app's files folder and cache:// its cache folder; any other path stays as it is. */
    static String makeRealPath(Context context, String path) {
        if (path.startsWith("fs://")) {
            return context.getFilesDir() + "/" + path.substring(5);
        }
        if (path.startsWith("cache://")) {
            return context.getCacheDir() + "/" + path.substring(8);
        }
        return path;
    }
}
