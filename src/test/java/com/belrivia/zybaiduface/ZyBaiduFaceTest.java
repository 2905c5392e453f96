/*
 * Drives the ZyBaiduFace module through its jsmethods under Robolectric, with ModuleHost supplying
 * the page and a camera shadow that delivers preview frames on demand. Each test invokes a method
 * through Call, which records every callback result of that invocation in order. The test then
 * pushes camera frames, or calls onDetectCompletion and onLivenessCompletion directly as the face
 * SDK would, and checks the JSON results, the saved files and whether the camera was released.
 * setUp cuts both SDK timeouts to 1000 ms so the timeout path can be reached by waiting one
 * second.
 */
package com.belrivia.zybaiduface;

import static com.belrivia.zybaiduface.Images.assertImage;
import static com.belrivia.zybaiduface.Images.jpeg;
import static com.belrivia.zybaiduface.Images.map;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.util.Base64;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.baidu.idl.face.platform.FaceEnvironment;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.belrivia.ui.utils.VolumeUtils;
import com.uzmap.pkg.uzcore.UZWebView;

import host.Call;
import host.ModuleHost;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

/**
 * Installs ModuleHost.PhoneCamera as a shadow; the tests use its frames(n) to feed preview frames
 * and its previewing field to inspect the camera in use.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ModuleHost.PhoneCamera.class)
public class ZyBaiduFaceTest {
    /**
     * The answer each frame gets while no face is found; progress messages carry a prefix such as
     * "rect,", "open,", "count," or "volume," and status false.
     */
    private static final String NO_FACE = "{\"status\":false,\"msg\":\"rect,请将脸移入取景框\"}";
    private UZWebView page;
    private ZyBaiduFace module;
    /**
     * Solid-colour JPEGs as base64, built in setUp, so a test can tell by string equality which
     * image the module chose.
     */
    private String red, green, blue;

    @Before
    public void setUp() {
        page = ModuleHost.phone();
        module = new ZyBaiduFace(page);
        // Both timeouts are static and shared by all tests; resetting them here shortens the
        // timeout case and undoes the 3000 ms that the init test leaves behind.
        FaceEnvironment.TIME_DETECT_MODULE = FaceEnvironment.TIME_LIVENESS_MODULE = 1000;
        red = jpeg(Color.RED);
        green = jpeg(Color.GREEN);
        blue = jpeg(Color.BLUE);
    }

    /**
     * The returned Call keeps collecting results after this returns, so frames and completions
     * pushed later show up as further indexes on it.
     */
    private Call call(String method, String param) throws Exception {
        return Call.call(module, page, method, param);
    }

    private String files(String name) {
        return page.getContext().getFilesDir() + "/" + name;
    }

    @Test
    public void initIsRefusedByTheLicenceCheck() throws Exception {
        // VALUE_CONDITION_TIMEOUT is taken in seconds: 3 becomes 3000 ms for both timeouts, and
        // the pixel sizes are stored, even though the licence check then fails.
        JSONObject ret = call("init", "{licenseID: 'mine', VALUE_CONDITION_TIMEOUT: 3, widthPixels: 720, heightPixels: 1280}").json(0);
        assertFalse(ret.getBoolean("status"));
        // The message begins with the refusal code given to initFailure, -1, followed by a colon.
        assertTrue(ret.getString("msg").startsWith("-1:"));
        assertEquals(3000, FaceEnvironment.TIME_DETECT_MODULE);
        assertEquals(3000, FaceEnvironment.TIME_LIVENESS_MODULE);
        assertEquals(720, T.widthPixels);
        assertEquals(1280, T.heightPixels);
    }

    @Test
    public void retiredMethodsAnswerTheNotice() throws Exception {
        // Each of these four methods answers once, with status false and ZyBaiduFace.returnMsg as
        // msg.
        for (String method : new String[] {"open", "getPic", "register", "login"}) {
            JSONObject ret = call(method, "{}").json(0);
            assertFalse(ret.getBoolean("status"));
            assertEquals(ZyBaiduFace.returnMsg, ret.getString("msg"));
        }
    }

    @Test
    public void pictureToBase64() throws Exception {
        // The 0xff byte makes this no valid image, so the round trip proves the file is read raw,
        // byte for byte, not decoded.
        byte[] data = {1, 2, 3, (byte) 0xff};
        Files.write(new File(files("pic.jpg")).toPath(), data);
        assertArrayEquals(data, Base64.decode(call("pictureToBase64", "{filePath: 'fs://pic.jpg'}").json(0).getString("msg"), 0));
        // Both a missing filePath and a filePath to an absent file come back through the success
        // channel, with status false inside the JSON.
        assertEquals("success {\"status\":false,\"msg\":\"图片地址不能为空\"}", call("pictureToBase64", "{}").result(0));
        assertEquals("success {\"status\":false,\"msg\":\"filePath文件不存在\"}", call("pictureToBase64", "{filePath: 'fs://none.jpg'}").result(0));
    }

    @Test
    public void base64ToPicture() throws Exception {
        // Without filePath the image goes to Pictures/picture.jpg; assertImage decodes it to check
        // it is a 16-pixel-wide JPEG again.
        String saved = call("base64ToPicture", "{base64: '" + red + "'}").json(0).getString("msg");
        assertTrue(saved.endsWith("/Pictures/picture.jpg"));
        assertImage(saved);
        assertEquals(files("out.jpg"), call("base64ToPicture", "{base64: '" + red + "', filePath: 'fs://out.jpg'}").json(0).getString("msg"));
        assertImage(files("out.jpg"));
        assertEquals("success {\"status\":false,\"msg\":\"base64不能为空\"}", call("base64ToPicture", "{}").result(0));
    }

    @Test
    public void openRectfaceDetectsInTheRect() throws Exception {
        // Result 0 arrives during the call itself and reports the preview open, still with status
        // false like every progress message.
        Call open = call("openRectface", "{rect: {x: 10, y: 20, w: 300, h: 400}}");
        assertEquals("success {\"status\":false,\"msg\":\"open,已打开\"}", open.result(0));
        // The preview is a FrameLayout added as the page's first child, positioned by rect x and y
        // as margins and sized by w and h, with the SurfaceView inside.
        FrameLayout rect = (FrameLayout) page.getChildAt(0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rect.getLayoutParams();
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertEquals(300, params.width);
        assertTrue(rect.getChildAt(0) instanceof SurfaceView);

        // One frame gives exactly one NO_FACE result, index 1.
        ModuleHost.PhoneCamera.frames(1);
        assertEquals("success " + NO_FACE, open.result(1));
        // The first frame starts the 1000 ms clock, so after this wait the next frame reports the
        // timeout as result 2 instead of another NO_FACE.
        ModuleHost.waitFor(1000);
        ModuleHost.PhoneCamera.frames(1);
        assertEquals("success {\"status\":false,\"msg\":\"rect,采集超时\"}", open.result(2));

        // Keys end in a score after the last underscore; the first map holds best images, the
        // second source images, saved as detect.jpg and detectSrc.jpg. Completion yields two
        // results and the paths come in the second, index 4 here.
        module.onDetectCompletion(FaceStatusNewEnum.OK, "采集成功", map("a_Eye_0.5", red, "b_Eye_0.9", green), map("s_Eye_0.7", blue));
        JSONObject done = open.json(4);
        assertTrue(done.getBoolean("status"));
        assertTrue(done.getString("msg").endsWith("/Pictures/detect.jpg"));
        assertEquals(done.getString("msg").replace("detect.jpg", "detectSrc.jpg"), done.getString("srcPath"));
        assertImage(done.getString("msg"));
        assertImage(done.getString("srcPath"));
        // A successful detection ends the session by releasing the camera.
        assertTrue(shadowOf(ModuleHost.PhoneCamera.previewing).isReleased());

        // A new session reports again.
        Call again = call("openRectface", "{rect: {w: 300, h: 400}, filePath: 'fs://my.jpg'}");
        // Results of the new Call start again at 0, so this frame's answer is again index 1.
        ModuleHost.PhoneCamera.frames(1);
        assertEquals("success " + NO_FACE, again.result(1));
        module.onDetectCompletion(FaceStatusNewEnum.OK, "采集成功", map("a_Eye_0.5", red), map("s_Eye_0.7", blue));
        // filePath renames only the best image; srcPath stays detectSrc.jpg in the files
        // directory. With no timeout this time, the final result is index 3.
        assertEquals(files("my.jpg"), again.json(3).getString("msg"));
        assertEquals(files("detectSrc.jpg"), again.json(3).getString("srcPath"));
    }

    @Test
    public void openRectfaceTakesTheParametersOfTheCameraItOpens() throws Exception {
        // Registers camera id 1 so that DesignationCamera '1' has a camera to open.
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        call("openRectface", "{rect: {w: 300, h: 400}, zoom: 3}");
        assertEquals(3, ModuleHost.PhoneCamera.previewing.getParameters().getZoom());
        call("close", "{}");
        call("openRectface", "{rect: {w: 300, h: 400}, DesignationCamera: '1'}");
        // The camera opened without zoom reports 0, so the zoom of the earlier session is not
        // carried over.
        assertEquals(0, ModuleHost.PhoneCamera.previewing.getParameters().getZoom());
    }

    @Test
    public void openRectfaceDetectGivesTheBestImagesAsBase64() throws Exception {
        // With base64: true, msg and srcPath hold image data, not paths. Green (0.9) beats red
        // (0.5) among best images and blue (0.7) beats red (0.2) among sources, so the highest
        // score wins.
        Call open = call("openRectface", "{rect: {w: 300, h: 400}, base64: true}");
        module.onDetectCompletion(FaceStatusNewEnum.OK, "采集成功", map("a_Eye_0.5", red, "b_Eye_0.9", green),
                map("s_Eye_0.7", blue, "t_Eye_0.2", red));
        assertEquals(green, open.json(2).getString("msg"));
        assertEquals(blue, open.json(2).getString("srcPath"));
    }

    @Test
    public void openRectfaceChecksLiveness() throws Exception {
        // A filePath ending in "/" is used as a directory: liveness.jpg, livenessSrc.jpg and one
        // file per requested action, eye.jpg and mouth.jpg, are written inside it.
        Call open = call("openRectface", "{type: 'liveness', eye: true, mouth: true, rect: {w: 300, h: 400}, filePath: 'fs://live/'}");
        ModuleHost.PhoneCamera.frames(1);
        assertEquals("success " + NO_FACE, open.result(1));
        // An action-complete status reports "count," followed by the last argument, 1 here, as
        // result 3 after two results for this call.
        module.onLivenessCompletion(FaceStatusNewEnum.FaceLivenessActionComplete, "动作完成", null, null, 1);
        assertEquals("success {\"status\":false,\"msg\":\"count,1\"}", open.result(3));

        // The action name in each key picks the output field: x_Eye_0.8 becomes eye, y_Mouth_0.6
        // becomes mouth, and the final JSON is index 5.
        module.onLivenessCompletion(FaceStatusNewEnum.OK, "采集成功", map("x_Eye_0.8", green, "y_Mouth_0.6", red), map("s_Eye_0.7", blue), 2);
        JSONObject done = open.json(5);
        assertEquals(files("live/liveness.jpg"), done.getString("bestimage0"));
        assertEquals(files("live/livenessSrc.jpg"), done.getString("srcPath"));
        assertEquals(files("live/eye.jpg"), done.getString("eye"));
        assertEquals(files("live/mouth.jpg"), done.getString("mouth"));
        assertImage(files("live/mouth.jpg"));

        // With a single best image, bestimage0 and eye are both the green data in base64 mode.
        Call base64 = call("openRectface", "{type: 'liveness', eye: true, rect: {w: 300, h: 400}, base64: true}");
        module.onLivenessCompletion(FaceStatusNewEnum.OK, "采集成功", map("x_Eye_0.8", green), map("s_Eye_0.7", blue), 1);
        assertEquals(green, base64.json(2).getString("bestimage0"));
        assertEquals(green, base64.json(2).getString("eye"));
        assertEquals(blue, base64.json(2).getString("srcPath"));
    }

    @Test
    public void closePauseResumeSetSoundAndVolume() throws Exception {
        // pause releases the camera; resume opens it again, and the next frame still reports on
        // the original open Call.
        Call open = call("openRectface", "{rect: {w: 300, h: 400}}");
        call("pause", "{}");
        assertTrue(shadowOf(ModuleHost.PhoneCamera.previewing).isReleased());
        call("resume", "{}");
        ModuleHost.PhoneCamera.frames(1);
        assertEquals("success " + NO_FACE, open.result(1));

        // setSound with false clears mIsEnableSound.
        call("setSound", "{isSound: false}");
        assertFalse(module.mIsEnableSound);
        AudioManager audio = (AudioManager) page.getContext().getSystemService(Context.AUDIO_SERVICE);
        // The volume change reaches the module through the volume broadcast for the music stream,
        // and it answers "volume,true" on the open Call as result 2.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        page.getContext().sendBroadcast(new Intent(VolumeUtils.VOLUME_CHANGED_ACTION)
                .putExtra(VolumeUtils.EXTRA_VOLUME_STREAM_TYPE, AudioManager.STREAM_MUSIC));
        assertEquals("success {\"status\":false,\"msg\":\"volume,true\"}", open.result(2));

        // close removes the preview layout from the page and releases the camera.
        call("close", "{}");
        assertEquals(0, page.getChildCount());
        assertTrue(shadowOf(ModuleHost.PhoneCamera.previewing).isReleased());
    }
}
