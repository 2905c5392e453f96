/*
 * Runs a camera preview for face capture and passes its frames to a subclass until a good result
 * comes back. onResume and surfaceChanged both call startPreview, which opens the camera once and
 * then sets the orientation, the preview size and the frame callback. onPreviewFrame forwards
 * frames to onFrame while mIsCompletion is false. The subclass's strategy answers through
 * onCompletion, which shows the tip and, on OK, stops the frames and keeps the best images.
 * stopPreview runs on pause and on finish, releasing the camera and nulling it so that the next
 * start reopens it.
 */
package com.belrivia.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.utils.CameraPreviewUtils;
import com.belrivia.ui.utils.CameraUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The full-screen camera preview that detection and liveness share: the front camera (else camera
 * 0), a line of tip text over it, and each preview frame handed to onFrame until completion. The
 * camera is released when the activity pauses or finishes.
 */
public abstract class FaceCameraActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    protected SurfaceView mSurfaceView;
    protected TextView mTipsTextView;
    /**
     * Null whenever no camera is open: startPreview opens it only when null, and stopPreview or a
     * failed start releases it and sets it back to null.
     */
    protected Camera mCamera;
    /**
     * Chosen by open() and read by displayOrientation(), so the camera must be opened before its
     * orientation is computed.
     */
    protected int mCameraId;
    /**
     * Screen size in pixels from onCreate; startPreview passes it to the SDK helper to choose a
     * preview size, and the detect rect uses the width.
     */
    protected int mDisplayWidth, mDisplayHeight;
    protected int mPreviewWidth; // 预览图像宽
    protected int mPreviewHight; // 预览图像高
    protected int mPreviewDegree;
    protected Rect mPreviewRect = new Rect();
    protected volatile boolean mIsEnableSound = true;
    /**
     * Becomes true only on an OK completion; from then on onPreviewFrame drops frames.
     */
    protected volatile boolean mIsCompletion = false;
    /**
     * Base64 of the best source and crop images; each OK completion replaces them only when its
     * map holds an image, and otherwise keeps the earlier ones.
     */
    protected String mSrcBmpStr, mCropBmpStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mDisplayWidth = dm.widthPixels;
        mDisplayHeight = dm.heightPixels;
        // Tips go to the SDK before any strategy exists, since strategies are built later, on the
        // first frame.
        FaceSDKResSettings.initializeResId();
        mIsEnableSound = FaceSDKManager.getInstance().getFaceConfig().isSound();

        FrameLayout root = new FrameLayout(this);
        mSurfaceView = new SurfaceView(this);
        mSurfaceView.getHolder().addCallback(this);
        root.addView(mSurfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mTipsTextView = new TextView(this);
        mTipsTextView.setTextColor(Color.WHITE);
        mTipsTextView.setBackgroundColor(0x99000000);
        mTipsTextView.setTextSize(20);
        mTipsTextView.setGravity(Gravity.CENTER);
        mTipsTextView.setPadding(0, 24, 0, 24);
        // The tip must stay the root's second child, above the surface: the tests read it as child
        // 1.
        root.addView(mTipsTextView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume reopens the camera, since onPause released it.
        startPreview();
    }

    @Override
    protected void onPause() {
        stopPreview();
        super.onPause();
    }

    @Override
    public void finish() {
        // Releases the camera at once when the activity finishes itself, before onPause runs;
        // stopPreview does nothing once the camera is null.
        stopPreview();
        super.finish();
    }

    /** Gives one preview frame to the SDK's strategy. */
    protected abstract void onFrame(byte[] imageData);

    /** Shows the tip; on OK keeps the best crop and source image, as the module picks them. */
    protected void onCompletion(FaceStatusNewEnum status, String message, HashMap<String, ImageInfo> base64ImageCropMap,
                                HashMap<String, ImageInfo> base64ImageSrcMap) {
        // Every status shows its message, but only OK stops the frames and takes images.
        mTipsTextView.setText(message);
        if (status == FaceStatusNewEnum.OK) {
            mIsCompletion = true;
            mCropBmpStr = best(base64ImageCropMap, mCropBmpStr);
            mSrcBmpStr = best(base64ImageSrcMap, mSrcBmpStr);
        }
    }

    /** The image whose key has the highest score in its third "_" field, or fallback for none. */
    private static String best(HashMap<String, ImageInfo> images, String fallback) {
        String best = fallback;
        float bestScore = Float.NEGATIVE_INFINITY;
        if (images != null) {
            for (Map.Entry<String, ImageInfo> image : images.entrySet()) {
                // Keys are split on "_" and the third field is parsed: "b_Eye_0.9" scores 0.9 and
                // beats "a_Eye_0.5", so its image wins. A key with fewer than three fields, or
                // with a non-number in that field, throws.
                float score = Float.parseFloat(image.getKey().split("_")[2]);
                // Strict greater keeps the first of equal scores in the map's iteration order; a
                // NaN score never wins.
                if (score > bestScore) {
                    bestScore = score;
                    best = image.getValue().getBase64();
                }
            }
        }
        return best;
    }

    @Override
    public void onPreviewFrame(byte[] imageData, Camera camera) {
        if (!mIsCompletion) {
            onFrame(imageData);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The camera may have opened before the surface existed; its preview starts again on it.
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    protected void startPreview() {
        try {
            if (mCamera == null) {
                mCamera = open();
            }
            // With no camera on the device there is no preview and there are no frames, and no
            // error is raised.
            if (mCamera == null) {
                return;
            }
            Camera.Parameters params = mCamera.getParameters();
            mPreviewDegree = displayOrientation();
            mCamera.setDisplayOrientation(mPreviewDegree);
            Point point = CameraPreviewUtils.getBestPreview(params, new Point(mDisplayWidth, mDisplayHeight));
            mPreviewWidth = point.x;
            mPreviewHight = point.y;
            // The detect rect is in portrait coordinates, the preview size in the sensor's landscape.
            mPreviewRect.set(0, 0, mPreviewHight, mPreviewWidth);
            params.setPreviewSize(mPreviewWidth, mPreviewHight);
            mCamera.setParameters(params);
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
            // surfaceChanged can call this while the preview runs, so the preview is stopped and
            // started again with the callback set.
            mCamera.stopPreview();
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed start releases the camera and nulls it, so the next startPreview opens it
            // afresh.
            if (mCamera != null) {
                CameraUtils.releaseCamera(mCamera);
                mCamera = null;
            }
        }
    }

    protected void stopPreview() {
        if (mCamera != null) {
            try {
                // Clears the callback first so that no further frame reaches onFrame; the finally
                // releases the camera even if stopping throws.
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
            } finally {
                CameraUtils.releaseCamera(mCamera);
                mCamera = null;
            }
        }
    }

    /** The front camera, else camera 0; null on a device without a camera. */
    private Camera open() {
        int numCameras = Camera.getNumberOfCameras();
        if (numCameras == 0) {
            return null;
        }
        mCameraId = 0;
        for (int index = 0; index < numCameras; index++) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(index, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mCameraId = index;
                break;
            }
        }
        return Camera.open(mCameraId);
    }

    /** The rotation of the frames on the screen; the front camera's image is mirrored. */
    private int displayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera, mirrored: orientation 270 on an upright screen gives (360 - 270) % 360
            // = 90.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Back camera: orientation 90 with the screen turned 90 gives (90 - 90 + 360) % 360 = 0.
        return (info.orientation - degrees + 360) % 360;
    }
}
