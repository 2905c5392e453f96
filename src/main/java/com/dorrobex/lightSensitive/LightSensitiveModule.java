/*
 * Streams readings from the device's light sensor to script callers. start registers a listener on
 * the default light sensor at normal delay, and each light event is sent back through the context
 * of that start call as a "light" value. end unregisters it. The manager and listener fields are
 * shared, so end reports "no start" unless start has registered a listener first.
 */
package com.dorrobex.lightSensitive;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.dorrobex.lightSensitive.Utils.MouleUtil;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.HashMap;

public class LightSensitiveModule extends UZModule {

    private SensorManager mSensroMgr;
    private LineListener listener;

    public LightSensitiveModule(UZWebView webView) {
        super(webView);
    }

    public void jsmethod_test(UZModuleContext moduleContext) {
        MouleUtil.succes(moduleContext);
    }

    // 开始获取数据
    public void jsmethod_start(UZModuleContext moduleContext) {
        // 不重复开启监听
        if (mSensroMgr != null && listener != null) {
            // Dropping the previous listener first keeps one registration at a time, so only the
            // newest start caller receives readings.
            mSensroMgr.unregisterListener(listener);
        }

        //获取传感器管理服务
        mSensroMgr = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
        if (mSensroMgr == null) {
            MouleUtil.error(moduleContext, "device not support");
        } else {
            listener = new LineListener(moduleContext);
            mSensroMgr.registerListener(listener, mSensroMgr.getDefaultSensor(Sensor.TYPE_LIGHT), SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    // 结束获取数据
    public void jsmethod_end(UZModuleContext moduleContext) {
        // The fields are not cleared here, so calling end twice unregisters again without
        // reporting an error.
        if (mSensroMgr != null&& listener != null) {
            //取消传感器管理
            mSensroMgr.unregisterListener(listener);
        } else {
            MouleUtil.error(moduleContext, "no start");
        }
    }

    class LineListener implements SensorEventListener {

        private UZModuleContext uzModuleContext;

        public LineListener(UZModuleContext moduleContext) {
            uzModuleContext = moduleContext;
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
                // For a light sensor, values[0] is the ambient illuminance in lux.
                float value = event.values[0];
                HashMap<String, Object> par = new HashMap<String, Object>();
                par.put("light", value);
                MouleUtil.succes(uzModuleContext, par, true);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
}
