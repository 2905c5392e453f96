package com.belrivia.zybaiduface;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the module and its two activities share: the call that opened the current detection, its
 * settings, and the callback helpers.
 */
public class T {
    /** The call that opened the current detection; the activities read its options and answer it. */
    public static UZModuleContext activityModule;
    /** The liveness actions asked for. */
    public static List<LivenessTypeEnum> livenessList = new ArrayList<>();
    /** The screen size given to init, in pixels; 0 means the measured one. */
    public static int widthPixels, heightPixels;

    /**
     * With no msg and delete true, the callback closes after this answer.
     */
    public static void moduleCallBack(UZModuleContext moduleContext, boolean status) {
        moduleCallBack(moduleContext, status, (String) null, null, true);
    }

    public static void moduleCallBack(UZModuleContext moduleContext, boolean status, String msg) {
        moduleCallBack(moduleContext, status, msg, null, true);
    }

    public static void moduleCallBack(UZModuleContext moduleContext, boolean status, String msg, boolean delete) {
        moduleCallBack(moduleContext, status, msg, null, delete);
    }

    public static void moduleCallBack(UZModuleContext moduleContext, boolean status, JSONObject addObj, boolean delete) {
        moduleCallBack(moduleContext, status, null, addObj, delete);
    }

    /**
     * Answers {"status": status, "msg": msg} plus every key of addObj (no msg when it is null).
     * delete false keeps the callback open for later messages.
     */
    public static void moduleCallBack(UZModuleContext moduleContext, boolean status, String msg, JSONObject addObj, boolean delete) {
        try {
            JSONObject ret = new JSONObject();
            ret.put("status", status);
            // org.json removes a key put with null, so a null msg leaves no "msg" key at all.
            ret.put("msg", msg);
            if (addObj != null) {
                Iterator<String> keys = addObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Keys from addObj overwrite "status" and "msg" when they share a name.
                    ret.put(key, addObj.get(key));
                }
            }
            moduleContext.success(ret, delete);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static Bitmap base64ToBitmap(String base64) {
        // Invalid Base64 throws IllegalArgumentException. Bytes that are not an image give a null
        // bitmap.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** The running Application, before any context of the page has been saved. */
    public static Application getApplication() {
        try {
            // The hidden ActivityThread.currentApplication is reached by reflection. Any failure
            // becomes an IllegalStateException.
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static JSONObject ConversionJSON(JSONObject object) {
        return object != null ? object : new JSONObject();
    }
}
