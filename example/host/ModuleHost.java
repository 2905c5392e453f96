package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.uzmap.pkg.uzcore.UZAppActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import local.OssServer;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

/**
 * The start: plays the host and the phone for the modules, under Robolectric.
 *   mvn -q test -Dtest=ModuleHost -Dcalls=FILE
 * FILE holds one JSON object a line:
 *   {"module": "<class>", "method": "<name>", "param": {...}}  calls the module's jsmethod_<name>
 *   {"light": 123.4}   the light sensor reports a value
 *   {"frame": 3}       the camera hands 3 preview frames to whoever runs its preview
 *   {"wait": 500}      lets 500 ms pass, for results that come later
 * The local OSS and STS server (stubs/local/OssServer) runs meanwhile: "{oss}" in a line stands
 * for its address, http://127.0.0.1:PORT.
 * Every result is printed as it arrives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ModuleHost.PhoneCamera.class)
public class ModuleHost {

    /** The phone's camera: it remembers which camera runs its preview, to hand it frames. */
    @Implements(Camera.class)
    public static class PhoneCamera extends ShadowCamera {
        /**
         * The camera that last started a preview. Only startPreview sets it, and it stays set
         * after that camera is released. frames() throws a NullPointerException until some camera
         * has started a preview.
         */
        public static Camera previewing;
        @RealObject private Camera camera;

        @Implementation
        protected void startPreview() {
            // Calling the ShadowCamera version first keeps the shadow's own preview state, which
            // tests read through shadowOf(previewing).
            super.startPreview();
            previewing = camera;
        }

        /** Hands n frames, as the camera would, to the preview callback that the code set. */
        public static void frames(int n) {
            Camera.Size size = previewing.getParameters().getPreviewSize();
            for (int i = 0; i < n; i++) {
                // The buffer is sized as an NV21 frame: one byte per pixel plus half that again.
                // For example, 640x480 gives 460800 bytes.
                shadowOf(previewing).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
            }
        }
    }

    /** The phone: a light sensor and a front camera. */
    public static UZWebView phone() {
        Activity activity = Robolectric.buildActivity(UZAppActivity.class).setup().get();
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Without this, getDefaultSensor(TYPE_LIGHT) in light() finds no sensor.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera 0 is declared front-facing, so a front-camera search stops at index 0.
        ShadowCamera.addCameraInfo(0, front);
        return new UZWebView((UZAppActivity) activity);
    }

    /** The light sensor reports lux. */
    public static void light(Context context, float lux) {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_LIGHT);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {lux}).build());
    }

    /** Lets ms pass, on the clock of the main thread and for the threads that work aside. */
    public static void waitFor(long ms) throws InterruptedException {
        // The real sleep lets worker threads, such as HTTP calls to the local server, finish.
        // idleFor then advances the main looper's clock, so delayed posts and timeouts fall due.
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void run() throws Exception {
        UZWebView page = phone();
        OssServer oss = OssServer.start();
        Map<String, Object> modules = new HashMap<>();
        // The calls file is named by the "calls" system property. Blank lines are skipped, and a
        // line without any of the four keys is only echoed.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            // "{oss}" is replaced before parsing, so the address can appear inside any string
            // value.
            JSONObject call = new JSONObject(line.replace("{oss}", oss.url()));
            if (call.has("module")) {
                String name = call.getString("module");
                // There is one instance per class name, reused by later lines, so module state
                // carries from call to call. The class needs a public constructor taking a
                // UZWebView.
                if (!modules.containsKey(name)) {
                    modules.put(name, Class.forName(name).getConstructor(UZWebView.class).newInstance(page));
                }
                Object module = modules.get(name);
                String method = call.getString("method");
                JSONObject param = call.optJSONObject("param");
                // A missing "param" becomes an empty object, not null.
                UZModuleContext context = new UZModuleContext(param == null ? new JSONObject() : param, page,
                        (success, ret, err, delete) -> System.out.println(method + (success ? " success " + ret : " error " + (ret == null ? "" : ret + " ") + err)));
                try {
                    // The method must be public, named jsmethod_<method>, and take one
                    // UZModuleContext. Otherwise NoSuchMethodException ends the whole run.
                    // Exceptions thrown inside it are only printed.
                    module.getClass().getMethod("jsmethod_" + method, UZModuleContext.class).invoke(module, context);
                } catch (InvocationTargetException e) {
                    System.out.println(method + " threw " + e.getCause());
                }
            } else if (call.has("light")) {
                light(page.getContext(), (float) call.getDouble("light"));
            } else if (call.has("frame")) {
                PhoneCamera.frames(call.getInt("frame"));
            } else if (call.has("wait")) {
                waitFor(call.getLong("wait"));
            }
            // Runs what the line posted to the main thread before looking for a started activity.
            shadowOf(Looper.getMainLooper()).idle();
            // An activity that a module started opens, as Android would open it.
            Intent started = shadowOf((Activity) page.getContext()).getNextStartedActivity();
            // At most one started activity is opened per line.
            if (started != null) {
                Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
                System.out.println("opened " + started.getComponent().getShortClassName());
            }
        }
        // The server is only stopped when every line has run. An exception skips this.
        oss.stop();
    }
}
