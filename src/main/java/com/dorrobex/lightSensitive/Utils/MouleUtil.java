/*
 * Sends the module's answers. A success carries status true plus any given values and either
 * closes the callback or keeps it open; an error carries status false, with the message in a
 * separate error object.
 */
package com.dorrobex.lightSensitive.Utils;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class MouleUtil {

    // 成功回调 {"status": true}
    public static void succes(UZModuleContext moduleContext) {
        // With no values and keepCallback false, this is a bare {"status": true} that closes the
        // callback.
        succes(moduleContext, null, false);
    }

    // 成功回调 {"status": true} 加上 values；keepCallback 为 true 时回调保持打开，可继续返回结果
    public static void succes(UZModuleContext moduleContext, Map<String, Object> values, boolean keepCallback) {
        try {
            JSONObject ret = new JSONObject();
            ret.put("status", true);
            if (values != null) {
                for (Map.Entry<String, Object> entry : values.entrySet()) {
                    // Values go in after status, so a "status" entry in values replaces true.
                    ret.put(entry.getKey(), entry.getValue());
                }
            }
            moduleContext.success(ret, !keepCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 失败回调 {"status": false}，错误信息 {"msg": msg}
    public static void error(UZModuleContext moduleContext, String msg) {
        try {
            JSONObject ret = new JSONObject();
            ret.put("status", false);
            JSONObject err = new JSONObject();
            err.put("msg", msg);
            // An error always closes the callback.
            moduleContext.error(ret, err, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
