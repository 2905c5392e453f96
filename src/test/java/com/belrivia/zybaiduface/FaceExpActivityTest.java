/*
 * Drives the face module end to end under Robolectric. Each test calls a module method on the fake
 * phone, opens the activity that the method starts, and checks tips, answers, saved files and the
 * camera's release. Frames come from the camera shadow. The SDK's detect and liveness timeouts are
 * set to 1000 to match the waitFor(1000) calls that make a strategy time out.
 */
package com.belrivia.zybaiduface;

import static com.belrivia.zybaiduface.Images.assertImage;
import static com.belrivia.zybaiduface.Images.jpeg;
import static com.belrivia.zybaiduface.Images.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceEnvironment;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.uzmap.pkg.uzcore.UZWebView;

import host.Call;
import host.ModuleHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The camera shadow must be installed here too, or PhoneCamera.frames would find no previewing
 * camera.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ModuleHost.PhoneCamera.class)
public class FaceExpActivityTest {
    private UZWebView page;
    private String red, green, blue;

    @Before
    public void setUp() {
        page = ModuleHost.phone();
        FaceEnvironment.TIME_DETECT_MODULE = FaceEnvironment.TIME_LIVENESS_MODULE = 1000;
        red = jpeg(Color.RED);
        green = jpeg(Color.GREEN);
        blue = jpeg(Color.BLUE);
    }

    /** Calls the module's method and opens the activity that it starts, as Android would. */
    private <A extends Activity> A open(String method, String param, Class<A> type, Call[] call) throws Exception {
        // call is an out-parameter, so each test can read the answers of the call that opened the
        // activity; a second open overwrites call[0].
        call[0] = Call.call(new ZyBaiduFace(page), page, method, param);
        Intent started = shadowOf((Activity) page.getContext()).getNextStartedActivity();
        // Fails unless the module started exactly the expected activity.
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private static String tip(Activity activity) {
        // The content view's child 0 is the FrameLayout root built in onCreate, and its child 1 is
        // the tip.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) root.getChildAt(1)).getText().toString();
    }

    @Test
    public void faceDetectShowsTipsUntilTheTimeout() throws Exception {
        Call[] call = new Call[1];
        FaceDetectExpActivity activity = open("faceDetect", "{}", FaceDetectExpActivity.class, call);
        // A blank frame has no face, so the tip shows and the call is still unanswered.
        ModuleHost.PhoneCamera.frames(1);
        assertEquals("请将脸移入取景框", tip(activity));
        assertEquals(0, call[0].count());
        ModuleHost.waitFor(1000);
        // After the wait, the next frame reports the timeout: the call gets status false with the
        // timeout tip, the activity finishes and the camera is released.
        ModuleHost.PhoneCamera.frames(1);
        assertEquals("success {\"status\":false,\"msg\":\"采集超时\"}", call[0].result(0));
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(ModuleHost.PhoneCamera.previewing).isReleased());
    }

    @Test
    public void faceDetectSavesTheBestImages() throws Exception {
        Call[] call = new Call[1];
        FaceDetectExpActivity activity = open("faceDetect", "{filePath: 'fs://face.jpg'}", FaceDetectExpActivity.class, call);
        // Crop scores of 0.5 and 0.9 make green the best crop; blue is the only source image.
        activity.onDetectCompletion(FaceStatusNewEnum.OK, "采集成功", map("a_Eye_0.5", red, "b_Eye_0.9", green), map("s_Eye_0.7", blue));
        JSONObject done = call[0].json(0);
        assertTrue(done.getBoolean("status"));
        String files = page.getContext().getFilesDir().getPath();
        assertEquals(files + "/face.jpg", done.getString("msg"));
        assertEquals(files + "/detectSrc.jpg", done.getString("srcPath"));
        assertImage(done.getString("srcPath"));
        assertTrue(activity.isFinishing());

        FaceDetectExpActivity base64 = open("faceDetect", "{base64: true}", FaceDetectExpActivity.class, call);
        base64.onDetectCompletion(FaceStatusNewEnum.OK, "采集成功", map("a_Eye_0.5", red, "b_Eye_0.9", green), map("s_Eye_0.7", blue));
        // With base64 set, the answer carries the chosen images themselves instead of paths.
        assertEquals(green, call[0].json(0).getString("msg"));
        assertEquals(blue, call[0].json(0).getString("srcPath"));
    }

    @Test
    public void faceLiveChecksTheActions() throws Exception {
        Call[] call = new Call[1];
        FaceLivenessExpActivity activity = open("faceLive", "{eye: true, filePath: 'fs://live/'}", FaceLivenessExpActivity.class, call);
        ModuleHost.PhoneCamera.frames(1);
        assertEquals("请将脸移入取景框", tip(activity));
        activity.onLivenessCompletion(FaceStatusNewEnum.OK, "采集成功", map("x_Eye_0.8", green), map("s_Eye_0.7", blue), 1);
        JSONObject done = call[0].json(0);
        String live = page.getContext().getFilesDir() + "/live/";
        // With a folder as filePath, the images get fixed names inside it, the eye action's image
        // is answered under its own key, and no msg is sent.
        assertEquals(live + "liveness.jpg", done.getString("bestimage0"));
        assertEquals(live + "livenessSrc.jpg", done.getString("srcPath"));
        assertEquals(live + "eye.jpg", done.getString("eye"));
        assertImage(live + "eye.jpg");
        assertFalse(done.has("msg"));
        assertTrue(activity.isFinishing());

        FaceLivenessExpActivity base64 = open("faceLive", "{base64: true}", FaceLivenessExpActivity.class, call);
        ModuleHost.PhoneCamera.frames(1);
        // Liveness times out the same way as detection.
        ModuleHost.waitFor(1000);
        ModuleHost.PhoneCamera.frames(1);
        assertEquals("success {\"status\":false,\"msg\":\"采集超时\"}", call[0].result(0));
        assertTrue(base64.isFinishing());
    }
}
