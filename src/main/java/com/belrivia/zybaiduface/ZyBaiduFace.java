/*
 * Bridges JavaScript calls to a face SDK. jsmethod_init copies options into the shared FaceConfig
 * and starts SDK initialization, while jsmethod_faceDetect and jsmethod_faceLive start full-screen
 * activities after setConfig builds the action list. jsmethod_openRectface instead embeds a
 * SurfaceView in the current window, opens a camera in startPreview and feeds each preview frame
 * to a detect or liveness strategy chosen by rectType. The strategy callbacks send progress as
 * non-final messages; on OK they pick the highest-scoring crop and source images, save or return
 * them, and stop the preview. mIsCompletion gates frames and callbacks so a session reports one
 * result, and stopPreview releases the camera, the volume receiver and both strategies.
 */
package com.belrivia.zybaiduface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceEnvironment;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.IDetectStrategy;
import com.baidu.idl.face.platform.IDetectStrategyCallback;
import com.baidu.idl.face.platform.ILivenessStrategy;
import com.baidu.idl.face.platform.ILivenessStrategyCallback;
import com.baidu.idl.face.platform.ILivenessViewCallback;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.listener.IInitCallback;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.utils.APIUtils;
import com.baidu.idl.face.platform.utils.CameraPreviewUtils;
import com.belrivia.ui.FaceSDKResSettings;
import com.belrivia.ui.utils.Base64RequestBody;
import com.belrivia.ui.utils.CameraUtils;
import com.belrivia.ui.utils.ImageSaveUtil;
import com.belrivia.ui.utils.VolumeUtils;
import com.belrivia.ui.widget.FaceDetectRoundView;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the module, the surface holder callback, the camera preview and error
 * callback, the volume listener and both strategy callbacks, so all session state lives in the
 * instance fields declared further down and is shared across these roles.
 */
public class ZyBaiduFace extends UZModule implements SurfaceHolder.Callback,Camera.PreviewCallback,Camera.ErrorCallback,VolumeUtils.VolumeCallback, IDetectStrategyCallback, ILivenessStrategyCallback {
	/**
	 * Sent as the failure text by each retired entry point below: open, getPic, register and
	 * login.
	 */
	public static String returnMsg = "此API新版本已废弃,需要请使用1.0.9及以前版本，推荐使用百度API操作登录注册等功能：https://ai.baidu.com/ai-doc/FACE/7k37c1twu";

	public ZyBaiduFace(UZWebView webView) {
		super(webView);
	}

	/*
		js调sdk初始化方法
		 */
	public void jsmethod_init(final UZModuleContext moduleContext) {
		// 获取配置实例
		FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
		// 设置最小人脸阀值，取值范围为[80, 200]，表示被检测的最小人脸，默认为200，
		// 值越小检测到的人脸就越小，越大则检测到的人脸就越大。
		int minFaceSize = moduleContext.optInt("VALUE_MIN_FACE_SIZE",200);
		// optInt and optDouble return the given default when a key is missing; no value is clamped
		// to the ranges described in these comments before it is handed to the config.
		config.setMinFaceSize(minFaceSize);
		// 设置非人脸阀值，默认为0.6
		float notFaceValue = (float) moduleContext.optDouble("VALUE_NOT_FACE_THRESHOLD",0.60);
		config.setNotFaceValue(notFaceValue);
		// 设置模糊度阀值，取值范围为[0, 1]，表示检测到的人脸的模糊程度，默认为0.3，
		// 值越小对人脸的模糊度检测就越严格，越大则检测越宽松。
		float blurnessValue = (float) moduleContext.optDouble("VALUE_BLURNESS",0.3);
		config.setBlurnessValue(blurnessValue);
		// 设置最低光照阀值，取值范围为[0, 255]，表示检测最低光照强度，默认为82，
		// 值越小对人脸是否低在暗处的检测就越严格，越大则检测越宽松。
		float brightnessValue = (float) moduleContext.optDouble("VALUE_BRIGHTNESS",82);
		config.setBrightnessValue(brightnessValue);
		// 设置最大光照阀值，取值范围为[0, 255]，表示检测最大光照强度，默认为200，
		// 值越小对人脸是否处在曝光区域的检测就越严格，越大则检测越宽松。
		float maxBrightnessValue = (float) moduleContext.optDouble("VALUE_MAX_BRIGHTNESS",200);
		config.setBrightnessMaxValue(maxBrightnessValue);
		// 设置遮挡阀值，取值范围为[0, 1]，表示检测到的人脸的遮挡程度，默认为0.5，
		// 值越小对人脸是否存在遮挡的检测就越严格，越大则检测越宽松。
		float occlusionValue = (float) moduleContext.optDouble("VALUE_OCCLUSION",0.5);
		config.setOcclusionValue(occlusionValue);
		// 设置人脸上下偏转角度阀值，表示人脸上下偏转的角度，默认为8度，
		// 值越小对人脸的角度检测就越严格，越大则检测越宽松。
		int headPitchValue = moduleContext.optInt("VALUE_HEAD_PITCH",8);
		config.setHeadPitchValue(headPitchValue);
		// 设置人脸左右偏转角度阀值，表示人脸左右偏转的角度，默认为8度，
		// 值越小对人脸的角度检测就越严格，越大则检测越宽松。
		int headYawValue = moduleContext.optInt("VALUE_HEAD_YAW",8);
		config.setHeadYawValue(headYawValue);
		// 设置人脸旋转角度阀值，表示人脸平面内旋转的角度，默认为8度，
		// 值越小对人脸的角度检测就越严格，越大则检测越宽松。
		int headRollValue = moduleContext.optInt("VALUE_HEAD_ROLL",8);
		config.setHeadRollValue(headRollValue);
		// 设置闭眼阀值，默认为0.7
		float eyeClosedValue = (float) moduleContext.optDouble("VALUE_CLOSE_EYES",0.7);
		config.setEyeClosedValue(eyeClosedValue);
		// 设置缓存图片数量，默认为3
		int cacheImageNum = moduleContext.optInt("VALUE_CACHE_IMAGE_NUM",3);
		config.setCacheImageNum(cacheImageNum);
		// 设置是否开启在线活体检测
		boolean openOnline = moduleContext.optBoolean("VALUE_OPEN_ONLINE",true);
		config.setOpenOnline(openOnline);
		// 设置质量检测模块是否开启口罩检测
		boolean openMask = moduleContext.optBoolean("VALUE_OPEN_MASK",true);
		config.setOpenMask(openMask);
		// 口罩检测的阈值，默认为0.7，越趋近于1，检测口罩越严格。
		float maskValue = (float) moduleContext.optDouble("VALUE_MASK_THRESHOLD",0.7);
		config.setMaskValue(maskValue);
		// 设置缩放比例，默认为1.0
		double scale = moduleContext.optDouble("VALUE_SCALE",1.0);
		config.setScale((float) scale);
		// 抠图最小高度设定，该配置用于提升抠图质量
		int cropHeight = moduleContext.optInt("VALUE_CROP_HEIGHT",640);
		config.setCropHeight(cropHeight);

		//设置扩大抠图后不同位置截取图片的位置比例，默认为1.5
		float enlargeRatio = (float) moduleContext.optDouble("VALUE_CROP_ENLARGERATIO",1.5);
		config.setEnlargeRatio(enlargeRatio);

		// 设置人脸检测超时时间，单位为毫秒ms，默认为15 * 1000ms
		FaceEnvironment.TIME_DETECT_MODULE = moduleContext.optInt("VALUE_CONDITION_TIMEOUT",15) * 1000;
		// 设置活体检测操作超时时间，与人脸检测超时时间相同
		FaceEnvironment.TIME_LIVENESS_MODULE = FaceEnvironment.TIME_DETECT_MODULE;
		// 设置人脸检测、活体检测动作间隔TIPS提示时间，单位为毫秒ms，默认为5 * 1000ms
		FaceEnvironment.TIME_TIPS_REPEAT = moduleContext.optInt("VALUE_TIME_TIPS_REPEAT",5) * 1000;
		// 设置配置信息
		FaceSDKManager.getInstance().setFaceConfig(config);



		// The JS callback is answered only from inside IInitCallback: true from initSuccess, or
		// false with "code:message" from initFailure (errCode 5 and errMsg "x" give "5:x"). The
		// license file name falls back to the given default when the option is absent.
		FaceSDKManager.getInstance().initialize(T.getApplication(),moduleContext.optString("licenseID"),moduleContext.optString("licenseFileName","idl-license.face-android"), new IInitCallback() {
			@Override
			public void initSuccess() {
				T.moduleCallBack(moduleContext, true);
			}

			@Override
			public void initFailure(final int errCode, final String errMsg) {
				T.moduleCallBack(moduleContext, false, errCode + ":" + errMsg);
			}
		});

		// Zero is the default and means unset; jsmethod_openRectface then uses the default
		// display's metrics instead.
		T.widthPixels = moduleContext.optInt("widthPixels",0);//获取到的屏幕宽度，单位像素
		T.heightPixels = moduleContext.optInt("heightPixels",0);//获取到的屏幕高度，单位像素
	}

	//SDK授权方式（已废弃）
	public void jsmethod_open(final UZModuleContext moduleContext){
		// Retired entry points answer failure with returnMsg and do nothing else.
		T.moduleCallBack(moduleContext, false,returnMsg);
	}

	//截图（已废弃）
	public void jsmethod_getPic(final UZModuleContext moduleContext){
		T.moduleCallBack(moduleContext, false,returnMsg);
	}

	//注册（已废弃）
	public void jsmethod_register(final UZModuleContext moduleContext){
		T.moduleCallBack(moduleContext, false,returnMsg);
	}

	//登录（已废弃）
	public void jsmethod_login(final UZModuleContext moduleContext){
		T.moduleCallBack(moduleContext, false,returnMsg);
	}

    //图片转64
	public void jsmethod_pictureToBase64(final UZModuleContext moduleContext){
		String filePath = moduleContext.optString("filePath","");
		// An empty filePath is rejected before any file access. A read failure is answered with an
		// error.
		if(!filePath.equals("")){
			File file=new File(moduleContext.makeRealPath(filePath));
			if (!file.exists()) {
				T.moduleCallBack(moduleContext, false, "filePath文件不存在");
				return;
			}
			try {
				byte[] buf = Base64RequestBody.readFile(file);
				// NO_WRAP leaves out line breaks, so the whole image comes back as a single
				// unbroken string.
				String base64Img = new String(Base64.encode(buf, Base64.NO_WRAP));
				T.moduleCallBack(moduleContext, true, base64Img);
			} catch (Exception e) {
				e.printStackTrace();
				T.moduleCallBack(moduleContext, false, "filePath文件读取失败");
			}
		}else{
			T.moduleCallBack(moduleContext, false, "图片地址不能为空");
		}

	}

    //保存64
	public void jsmethod_base64ToPicture(final UZModuleContext moduleContext){
		String base64 = moduleContext.optString("base64","");
		String filePath = moduleContext.optString("filePath","");
		String nFilePath;
		// Without a filePath, the bitmap goes to saveCameraBitmap under the name "picture.jpg".
		// With one, the resolved path goes to saveCameraBitmap2. The path returned by either call
		// is the success value.
		if(!base64.equals("")){
			if(filePath.equals("")){
				nFilePath = ImageSaveUtil.saveCameraBitmap(moduleContext.getContext(), T.base64ToBitmap(base64), "picture.jpg");
			}else{
				filePath = moduleContext.makeRealPath(filePath);
				nFilePath = ImageSaveUtil.saveCameraBitmap2(moduleContext.getContext(), T.base64ToBitmap(base64),filePath);
			}
			T.moduleCallBack(moduleContext, true, nFilePath);
		}else{
			T.moduleCallBack(moduleContext, false, "base64不能为空");
		}
	}

    //默认动作检测
	public void jsmethod_faceDetect(final UZModuleContext moduleContext){
		// The context must be stored in T.activityModule before setConfig, because setConfig reads
		// its options from there rather than from a parameter.
		T.activityModule = moduleContext;
		setConfig();
		Intent intent = new Intent(moduleContext.getContext(), FaceDetectExpActivity.class);
		startActivity(intent);
	}

	//默认活体检测
	public void jsmethod_faceLive(final UZModuleContext moduleContext){
		T.activityModule = moduleContext;
		setConfig();
		Intent intent = new Intent(moduleContext.getContext(), FaceLivenessExpActivity.class);
		startActivity(intent);
	}

	//参数控制
	private void setConfig(){
		// Callers must store the context in T.activityModule first. livenessList is cleared and
		// refilled in a fixed order (eye, mouth, head up, head down, head left, head right,
		// left-or-right), whatever the order of the JS options. For example, mouth and eye both
		// true give [Eye, Mouth].
		final UZModuleContext moduleContext = T.activityModule;
		FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
		//开启声音提示
		config.setSound(moduleContext.optBoolean("isSound",true));
		//设置活体动作列表，未选择任何动作时使用默认列表
		T.livenessList.clear();
		boolean eye = moduleContext.optBoolean("eye",false);
		if(eye){
			T.livenessList.add(LivenessTypeEnum.Eye);
		}
		boolean mouth = moduleContext.optBoolean("mouth",false);
		if(mouth){
			T.livenessList.add(LivenessTypeEnum.Mouth);
		}
		boolean head_up = moduleContext.optBoolean("head_up",false);
		if(head_up){
			T.livenessList.add(LivenessTypeEnum.HeadUp);
		}
		boolean head_down = moduleContext.optBoolean("head_down",false);
		if(head_down){
			T.livenessList.add(LivenessTypeEnum.HeadDown);
		}
		boolean head_left = moduleContext.optBoolean("head_left",false);
		if(head_left){
			T.livenessList.add(LivenessTypeEnum.HeadLeft);
		}
		boolean head_right = moduleContext.optBoolean("head_right",false);
		if(head_right){
			T.livenessList.add(LivenessTypeEnum.HeadRight);
		}
		boolean left_right = moduleContext.optBoolean("left_right",false);
		if(left_right){
			T.livenessList.add(LivenessTypeEnum.HeadLeftOrRight);
		}
		// With every flag false the list is still empty here, so the SDK's default list is copied
		// in.
		if(T.livenessList.size() ==0){
			T.livenessList.addAll(FaceEnvironment.livenessTypeDefaultList);
		}
		// onPreviewFrame later passes this same T.livenessList to setLivenessStrategyConfig.
		config.setLivenessTypeList(T.livenessList);
		//是否随机活体动作
		config.setLivenessRandom(moduleContext.optBoolean("isLivenessRandom",false));
	}

	//通用打开摄像头方法，api传参
	// 选择使用前置摄像头
	public void jsmethod_openRectface(final UZModuleContext moduleContext){
		// jsmethod_close(null) ends any earlier embedded session first (camera, strategies, view).
		// Passing null skips the interrupt at its end.
		T.activityModule = moduleContext;
		jsmethod_close(null);

		// isRectFace marks an embedded session as open; pause, resume and setSound touch the
		// camera or strategies only while it is set.
		isRectFace = true;
		// A new session reports frames and its result again, after an earlier one completed.
		mIsCompletion = false;
		DisplayMetrics dm = new DisplayMetrics();
		Display display = activity().getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		// A nonzero size passed to jsmethod_init takes priority over the display metrics.
		// mDisplayWidth later sizes the detection rectangle.
		mDisplayWidth = T.widthPixels != 0 ? T.widthPixels : dm.widthPixels ;
		mDisplayHeight = T.heightPixels != 0 ? T.heightPixels : dm.heightPixels ;

		JSONObject rectObj = T.ConversionJSON(moduleContext.optJSONObject("rect"));
		x = rectObj.optInt("x",0);
		y = rectObj.optInt("y",0);
		// Missing x and y default to 0. Missing w or h default to -1, which equals MATCH_PARENT as
		// a layout size. w and h are also the target passed to getBestPreview.
		w = rectObj.optInt("w",-1);
		h = rectObj.optInt("h",-1);

		String fixedOn = moduleContext.optString("fixedOn");
		boolean fixed = moduleContext.optBoolean("fixed", true);
		boolean needVerScroll = moduleContext.optBoolean("needVerScroll", true);

		mSurfaceLayout = new FrameLayout(moduleContext.getContext());
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(w, h);
		rlp.leftMargin = x;
		rlp.topMargin = y;

		rectType = moduleContext.optString("type","faceDetect");   //faceDetect 默认认脸   其他值为活检

		// The container is added to the window before the SurfaceView is attached below. Once that
		// surface gets a size, surfaceChanged calls startPreview again.
		insertViewToCurWindow(mSurfaceLayout, rlp, fixedOn, fixed, needVerScroll);
		// The final flag false keeps the JS callback open for later progress and result messages.
		T.moduleCallBack(moduleContext, false, "open,已打开", false);
		// setConfig must fill the config and T.livenessList before any frame arrives, since
		// strategies are created lazily on the first frame.
		setConfig();
		// An empty value lets open() look for the first front camera. Otherwise the string must
		// parse as an integer camera index; a non-numeric value makes parseInt throw, and
		// startPreview catches it.
		mDesignationCamera = moduleContext.optString("DesignationCamera","");
		mDegree = moduleContext.optInt("degree",-1);
		filePath = moduleContext.optString("filePath","");
		if(!filePath.equals("")){
			filePath = moduleContext.makeRealPath(filePath);
		}

		// Registered here and again in jsmethod_resume. stopPreview unregisters it and clears the
		// field.
		mVolumeReceiver = VolumeUtils.registerVolumeReceiver(moduleContext.getContext(), this);
		// 初始化默认布局的色值和提示信息
		FaceSDKResSettings.initializeResId();

		AudioManager am = (AudioManager) moduleContext.getContext().getSystemService(Context.AUDIO_SERVICE);
		int cv = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Sound starts on only when the music stream volume is above zero and isSound is not
		// false. With volume 0, it is off whatever isSound says.
		mIsEnableSound = cv > 0 ? moduleContext.optBoolean("isSound",true) : false;
		mSurfaceView = new SurfaceView(moduleContext.getContext());
		mSurfaceHolder = mSurfaceView.getHolder();
		// 按照布局的尺寸显示
		mSurfaceHolder.setSizeFromLayout();
		mSurfaceHolder.addCallback(this);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		FrameLayout.LayoutParams cameraFL = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		cameraFL.gravity = Gravity.CENTER;
		mSurfaceView.setLayoutParams(cameraFL);
		mSurfaceLayout.addView(mSurfaceView);

		// This first call can open the camera before the surface exists. The later call from
		// surfaceChanged reuses the open camera and its cached parameters.
		startPreview();
	}

	/**
	 * Accepts null, as jsmethod_openRectface passes. The camera is released before its view is
	 * taken out of the window.
	 */
	public void jsmethod_close(UZModuleContext moduleContext){
		stopPreview();
		if(mSurfaceLayout != null){
			removeViewFromCurWindow(mSurfaceLayout);
			mSurfaceLayout = null;
		}
		isRectFace = false;
		if(moduleContext != null){
			moduleContext.interrupt();
		}
	}

	/**
	 * Only the camera stops; the view stays in the window and isRectFace stays true, so
	 * jsmethod_resume can restart it. stopPreview also unregisters the volume receiver, which
	 * resume registers again.
	 */
	public void jsmethod_pause(UZModuleContext moduleContext){
		if(isRectFace){
			stopPreview();
		}
		moduleContext.interrupt();
	}

	/**
	 * setVolumeControlStream makes the hardware volume keys adjust the music stream, the stream
	 * whose level volumeChanged checks.
	 */
	public void jsmethod_resume(UZModuleContext moduleContext){
		if(isRectFace){
			activity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mVolumeReceiver = VolumeUtils.registerVolumeReceiver(moduleContext.getContext(), this);
			startPreview();
		}
		moduleContext.interrupt();
	}

	/**
	 * A missing isSound means false here, unlike jsmethod_openRectface, where it defaults to true.
	 * Existing strategies get the new value now; strategies built later read mIsEnableSound when
	 * they are created.
	 */
	public void jsmethod_setSound(UZModuleContext moduleContext){
		mIsEnableSound = moduleContext.optBoolean("isSound",false);
		if(isRectFace){
			if (mIDetectStrategy != null) {
				mIDetectStrategy.setDetectStrategySoundEnable(mIsEnableSound);
			}
			if (mILivenessStrategy != null) {
				mILivenessStrategy.setLivenessStrategySoundEnable(mIsEnableSound);
			}
		}
		moduleContext.interrupt();
	}

	/**
	 * Container inserted into the window. It is null whenever no embedded session is open.
	 */
	FrameLayout mSurfaceLayout;
	/**
	 * Left and top margins and the width and height of the embedded view, in pixels, taken from
	 * the rect option.
	 */
	public int x = 0,y = 0,w = 0,h = 0;
	/**
	 * Screen size from the init options or display metrics; only the width feeds
	 * getPreviewDetectRect.
	 */
	protected int mDisplayWidth = 0,mDisplayHeight = 0;
	/**
	 * "faceDetect" routes frames to the detect strategy; any other value routes them to the
	 * liveness strategy.
	 */
	public String rectType = "";
    protected BroadcastReceiver mVolumeReceiver;
    protected IDetectStrategy mIDetectStrategy;
    protected ILivenessStrategy mILivenessStrategy;
    protected int mDegree;
    protected String mDesignationCamera;
	protected int mPreviewDegree; // cameraDisplayOrientation
    protected int mSurfaceWidth = 0;
    protected int mSurfaceHeight = 0;
    protected int mPreviewWidth; // 预览图像宽
    protected int mPreviewHight; // 预览图像高
    protected SurfaceView mSurfaceView;
    protected SurfaceHolder mSurfaceHolder; // 如果相机要显示在一个SurfaceView中
    protected Camera mCamera;
    protected Camera.Parameters mCameraParam;
    protected int mCameraId;
    /**
     * Spans (0,0) to (preview height, preview width), with the axes swapped against the camera's
     * preview size. For example, a 640x480 preview gives a rect 480 wide and 640 tall.
     */
    private Rect mPreviewRect = new Rect();
    protected volatile boolean mIsEnableSound = true;
    /**
     * Set once a result has been reported. Until jsmethod_openRectface clears it, later frames and
     * strategy callbacks do nothing.
     */
    protected volatile boolean mIsCompletion = false;
    /**
     * Base64 of the best crop and source images from the latest saveImage call. Each keeps its old
     * value if its map was null or empty.
     */
    protected String mSrcBmpStr, mCropBmpStr;
    protected boolean isRectFace = false;
	protected String filePath;

	/**
	 * Until completion, each call passes the status message prefixed with "rect," as a non-final
	 * message. Only status OK ends the session: the best images are chosen, written to files
	 * unless the base64 option is true, and returned with srcPath in the extra object. The preview
	 * is then stopped.
	 */
	@Override
	public void onDetectCompletion(FaceStatusNewEnum status, String message, HashMap<String,
			ImageInfo> base64ImageCropMap, HashMap<String, ImageInfo> base64ImageSrcMap) {
		if (!mIsCompletion) {
			T.moduleCallBack(T.activityModule, false, "rect,"+message, false);

			if (status == FaceStatusNewEnum.OK) {
				mIsCompletion = true;
				saveImage(base64ImageCropMap, base64ImageSrcMap);

				JSONObject addOBj = new JSONObject();
				String nFilePath = mCropBmpStr;
				// This local filePath shadows the field and is read again from the options. When
				// present, it is used as the full file path of the crop image.
				String filePath = T.activityModule.optString("filePath","");
				boolean base64 = T.activityModule.optBoolean("base64");
				try {
					// With base64 true, nFilePath stays the crop's base64 string and srcPath
					// carries the source base64, so no file is written.
					if(!base64){
						if(filePath.equals("")){
							nFilePath = ImageSaveUtil.saveCameraBitmap(T.activityModule.getContext(), T.base64ToBitmap(mCropBmpStr), "detect.jpg");
						}else{
							filePath = T.activityModule.makeRealPath(filePath);
							nFilePath = ImageSaveUtil.saveCameraBitmap2(T.activityModule.getContext(), T.base64ToBitmap(mCropBmpStr),filePath);
						}
					}
					File file=new File(nFilePath);
					// The source image is saved beside the crop as "detectSrc.jpg", in the parent
					// directory of its absolute path. Example: "/a/b/detect.jpg" gives
					// "/a/b/detectSrc.jpg".
					addOBj.put("srcPath",!base64?ImageSaveUtil.saveCameraBitmap2(T.activityModule.getContext(), T.base64ToBitmap(mSrcBmpStr),file.getAbsoluteFile().getParent()+"/detectSrc.jpg"):mSrcBmpStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Unlike the progress messages above, this call passes true as its last flag.
				T.moduleCallBack(T.activityModule, true, nFilePath, addOBj,true);
				stopPreview();
			}
		}
	}

	/**
	 * Works like onDetectCompletion, with two differences. FaceLivenessActionComplete also sends
	 * "count,n", where n is currentLivenessCount. On OK, each crop image is returned too, under a
	 * key derived from its map key.
	 */
	@Override
	public void onLivenessCompletion(FaceStatusNewEnum status, String message, HashMap<String,
			ImageInfo> base64ImageCropMap, HashMap<String, ImageInfo> base64ImageSrcMap, int currentLivenessCount) {
		if (!mIsCompletion) {
			T.moduleCallBack(T.activityModule, false, "rect,"+message, false);
			if(status == FaceStatusNewEnum.FaceLivenessActionComplete){
				T.moduleCallBack(T.activityModule, false, "count,"+currentLivenessCount, false);
			}
			if (status == FaceStatusNewEnum.OK) {
				mIsCompletion = true;
				saveImage(base64ImageCropMap, base64ImageSrcMap);
				JSONObject addOBj = new JSONObject();
				String nFilePath = mCropBmpStr;
				String filePath = T.activityModule.optString("filePath","");
				boolean base64 = T.activityModule.optBoolean("base64");
				try {
					if(!base64){
						if(filePath.equals("")){
							nFilePath = ImageSaveUtil.saveCameraBitmap(T.activityModule.getContext(), T.base64ToBitmap(mCropBmpStr), "liveness.jpg");
						}else{
							// Here filePath is a directory prefix. It is created if missing, and
							// file names are appended without a separator, so it needs a trailing
							// slash: "/a/b/" gives "/a/b/liveness.jpg".
							filePath = T.activityModule.makeRealPath(filePath);
							File file=new File(filePath);
							if (!file.exists()) {
								file.mkdirs();
							}
							nFilePath = ImageSaveUtil.saveCameraBitmap2(T.activityModule.getContext(), T.base64ToBitmap(mCropBmpStr),filePath+"liveness.jpg");
						}
					}

					File file=new File(nFilePath);
					addOBj.put("srcPath",!base64?ImageSaveUtil.saveCameraBitmap2(T.activityModule.getContext(), T.base64ToBitmap(mSrcBmpStr),file.getAbsoluteFile().getParent()+"/livenessSrc.jpg"):mSrcBmpStr);
					// bestimage0 repeats the chosen crop as a path, or as base64 when the base64
					// option is true.
					addOBj.put("bestimage0",nFilePath);
					for (Map.Entry<String,ImageInfo> item:base64ImageCropMap.entrySet()){
						// The second "_"-separated part of the key, lowercased, names the entry. A
						// key "x_Eye_0.9" gives "eye", saved as "eye.jpg" next to the prefix or
						// through saveCameraBitmap. saveImage also needs a third part, so keys
						// must have at least three parts.
						String enKey = item.getKey().split("_")[1].toLowerCase();
						if(!base64){
							String nnFilePath;
							if(filePath.equals("")){
								nnFilePath = ImageSaveUtil.saveCameraBitmap(T.activityModule.getContext(), T.base64ToBitmap(item.getValue().getBase64()), enKey+".jpg");
							}else{
								nnFilePath = ImageSaveUtil.saveCameraBitmap2(T.activityModule.getContext(), T.base64ToBitmap(item.getValue().getBase64()), filePath+enKey+".jpg");
							}
							addOBj.put(enKey, nnFilePath);
						}else{
							addOBj.put(enKey, item.getValue().getBase64());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The extra object is the whole result here; no separate path value is passed,
				// unlike the detect callback.
				T.moduleCallBack(T.activityModule, true, addOBj,true);
				stopPreview();
			}
		}
	}

	/**
	 * Sorts each map's entries by the float after the second "_" in the key, highest first, and
	 * keeps the first entry's base64. For example, scores 0.8 and 0.95 put the 0.95 entry first. A
	 * part that does not parse as a float makes Float.valueOf throw during the sort.
	 */
	private void saveImage(HashMap<String, ImageInfo> imageCropMap,
			HashMap<String, ImageInfo> imageSrcMap) {
		if (imageCropMap != null && imageCropMap.size() > 0) {
			List<Map.Entry<String, ImageInfo>> cropEntries = new ArrayList<Map.Entry<String, ImageInfo>>(imageCropMap.entrySet());
			Collections.sort(cropEntries,new Comparator<Map.Entry<String, ImageInfo>>() {
				@Override
				public int compare(Map.Entry<String, ImageInfo> o1,Map.Entry<String, ImageInfo> o2)
				{
					String score1 = o1.getKey().split("_")[2];
					String score2 = o2.getKey().split("_")[2];
					return Float.valueOf(score2).compareTo(Float.valueOf(score1));
				}
			});
			mCropBmpStr = cropEntries.get(0).getValue().getBase64();
		}

		if (imageSrcMap != null && imageSrcMap.size() > 0) {
			List<Map.Entry<String, ImageInfo>> srcEntries = new ArrayList<Map.Entry<String, ImageInfo>>(imageSrcMap.entrySet());
			Collections.sort(srcEntries,new Comparator<Map.Entry<String, ImageInfo>>() {
				@Override
				public int compare(Map.Entry<String, ImageInfo> o1,Map.Entry<String, ImageInfo> o2)
				{
					String score1 = o1.getKey().split("_")[2];
					String score2 = o2.getKey().split("_")[2];
					return Float.valueOf(score2).compareTo(Float.valueOf(score1));
				}
			});
			mSrcBmpStr = srcEntries.get(0).getValue().getBase64();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	/**
	 * Records the surface size, then restarts the preview once a surface exists. startPreview
	 * keeps an open camera and its cached parameters.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		mSurfaceWidth = width;
		mSurfaceHeight = height;
		if (holder.getSurface() != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * Strategies are built lazily on the first frame after each stopPreview, when startPreview has
	 * already set mPreviewDegree, the preview size and mPreviewRect. The detection rectangle is
	 * computed from the display width, then the preview height, then the preview width.
	 */
	@Override
	public void onPreviewFrame(byte[] imageData, Camera camera) {
		if (!mIsCompletion) {
			if(rectType.equals("faceDetect")){
				if (mIDetectStrategy == null) {
					mIDetectStrategy = FaceSDKManager.getInstance().getDetectStrategyModule();
					mIDetectStrategy.setPreviewDegree(mPreviewDegree);
					mIDetectStrategy.setDetectStrategySoundEnable(mIsEnableSound);
					Rect detectRect = FaceDetectRoundView.getPreviewDetectRect(mDisplayWidth, mPreviewHight, mPreviewWidth);
					mIDetectStrategy.setDetectStrategyConfig(mPreviewRect, detectRect, this);
				}
				if (mIDetectStrategy != null) {
					mIDetectStrategy.detectStrategy(imageData);
				}
			}else{
				if (mILivenessStrategy == null) {
					// Both view callbacks are empty, so in this mode action changes reach JS only
					// through the onLivenessCompletion messages.
					mILivenessStrategy = FaceSDKManager.getInstance().getLivenessStrategyModule(new ILivenessViewCallback() {
						@Override
						public void viewReset() {

						}

						@Override
						public void setCurrentLiveType(LivenessTypeEnum livenessTypeEnum) {

						}
					});
					mILivenessStrategy.setPreviewDegree(mPreviewDegree);
					mILivenessStrategy.setLivenessStrategySoundEnable(mIsEnableSound);
					Rect detectRect = FaceDetectRoundView.getPreviewDetectRect(mDisplayWidth, mPreviewHight, mPreviewWidth);
					mILivenessStrategy.setLivenessStrategyConfig(T.livenessList, mPreviewRect, detectRect, this);
				}
				if (mILivenessStrategy != null) {
					mILivenessStrategy.livenessStrategy(imageData);
				}
			}
		}
	}

	@Override
	public void onError(int error, Camera camera) {

	}

	/**
	 * Sound here follows the volume alone, overriding the isSound option: raising the volume from
	 * 0 to 3 turns sound on even if isSound was false. The state goes to JS as "volume,true" or
	 * "volume,false". Any exception, including one from an unset activityModule, is only logged.
	 */
	@Override
	public void volumeChanged() {
		try {
			AudioManager am = (AudioManager) T.activityModule.getContext().getSystemService(Context.AUDIO_SERVICE);
			if (am != null) {
				int cv = am.getStreamVolume(AudioManager.STREAM_MUSIC);
				// 根据音量大小设置播放声音
				mIsEnableSound = cv > 0;
				if (mILivenessStrategy != null) {
					mILivenessStrategy.setLivenessStrategySoundEnable(mIsEnableSound);
				}

				if (mIDetectStrategy != null) {
					mIDetectStrategy.setDetectStrategySoundEnable(mIsEnableSound);
				}
				T.moduleCallBack(T.activityModule, false, "volume,"+mIsEnableSound, false);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Opens a camera only when none is held. If open() throws or returns null, mCamera stays null
	 * and the method ends without a preview.
	 */
	protected void startPreview() {
		// 如果相机要显示在一个SurfaceView中
		if (mSurfaceView != null && mSurfaceView.getHolder() != null) {
			mSurfaceHolder = mSurfaceView.getHolder();
			mSurfaceHolder.addCallback(this);
		}
        if (mCamera == null) {
            // A camera that opens here gets its own parameters below.
            mCameraParam = null;
            try {
                mCamera = open();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
		if (mCamera != null) {
            if (mCameraParam == null) {
                // The parameters are cached while this camera stays open, so a restart from
                // surfaceChanged keeps the values set earlier (zoom, preview size).
                mCameraParam = mCamera.getParameters();
            }
			// 设置拍照格式为JPEG
			mCameraParam.setPictureFormat(ImageFormat.JPEG);
			int previewDegree = T.activityModule.optInt("degree",-1);


			// displayOrientation reads mCameraId, so it has to run after open() has set the id for
			// the camera in use.
			int degree = displayOrientation(T.activityModule.getContext());
			mCamera.setDisplayOrientation(degree);
			// The same angle is stored as the "rotation" parameter, which takes effect with
			// setParameters below.
			mCameraParam.set("rotation", degree);

            if (previewDegree == -1) {
                previewDegree = degree;
            }
			// The "degree" option overrides the rotation that the strategies see, both those built
			// on the first frame and those that already exist. When it is absent (-1), the
			// computed display orientation is used.
			mPreviewDegree = previewDegree;

			if (mIDetectStrategy != null) {
				mIDetectStrategy.setPreviewDegree(mPreviewDegree);
			}
			if (mILivenessStrategy != null) {
				mILivenessStrategy.setPreviewDegree(mPreviewDegree);
			}

            // getBestPreview picks a supported size against w by h from the rect option. Its x and
            // y become the preview width and height, which the preview rect then swaps.
            Point point = CameraPreviewUtils.getBestPreview(mCameraParam, new Point(w, h));// 最佳预览图
            mPreviewWidth = point.x;
            mPreviewHight = point.y;
            mPreviewRect.set(0, 0, mPreviewHight, mPreviewWidth);
			mCameraParam.setPreviewSize(mPreviewWidth, mPreviewHight);
			// Zoom comes from the zoom option. It defaults to the camera's current zoom, so an
			// absent option leaves it unchanged.
			mCameraParam.setZoom(T.activityModule.optInt("zoom",mCameraParam.getZoom()));
			mCamera.setParameters(mCameraParam);
            try {
                // If attaching the surface or starting the preview fails, the camera is released
                // and mCamera cleared, so the next startPreview opens a camera again.
                mCamera.setPreviewDisplay(mSurfaceHolder);
                mCamera.stopPreview();
                mCamera.setErrorCallback(this);
                mCamera.setPreviewCallback(this);// 每一帧自动回调
                mCamera.startPreview();
            } catch (RuntimeException e) {
                e.printStackTrace();
                CameraUtils.releaseCamera(mCamera);
                mCamera = null;
            } catch (Exception e) {
                e.printStackTrace();
                CameraUtils.releaseCamera(mCamera);
                mCamera = null;
            }
		}
	}

	/**
	 * Callbacks are cleared before the preview stops so that no further frame reaches
	 * onPreviewFrame. The finally block releases the camera even if stopping throws.
	 */
	protected void stopPreview() {
        if (mCamera != null) {
            try {
                mCamera.setErrorCallback(null);
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CameraUtils.releaseCamera(mCamera);
                mCamera = null;
            }
        }
		// 如果相机要显示在一个SurfaceView中
		if (mSurfaceHolder != null) {
			mSurfaceHolder.removeCallback(this);
		}

		if (mVolumeReceiver != null) {
			// Uses the context stored in T.activityModule, not the one registration used, so that
			// field must still be set here.
			VolumeUtils.unRegisterVolumeReceiver(T.activityModule.getContext(), mVolumeReceiver);
			mVolumeReceiver = null;
		}
		// Strategies are reset and dropped, so the first frame after a restart builds new ones
		// with the current degree, sound and preview size.
		if (mIDetectStrategy != null) {
			mIDetectStrategy.reset();
			mIDetectStrategy = null;
		}
		if (mILivenessStrategy != null) {
			mILivenessStrategy.reset();
			mILivenessStrategy = null;
		}
	}
	/**
	 * Searches for the first front-facing camera. If none exists, index ends equal to numCameras
	 * and camera 0 is opened: cameras [back, front] give index 1, and [back] gives camera 0. A
	 * designated index bypasses this result.
	 */
	private Camera open() {
		Camera camera = null;
		int numCameras = Camera.getNumberOfCameras();
		if (numCameras == 0) {
			return null;
		}

		int index = 0;
		while (index < numCameras) {
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			Camera.getCameraInfo(index, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				break;
			}
			index++;
		}

		if(mDesignationCamera.equals("")){
			if (index < numCameras) {
				camera = Camera.open(index);
				mCameraId = index;
			} else {
				camera = Camera.open(0);
				mCameraId = 0;
			}
		}else{
			int designationCamera = Integer.parseInt(mDesignationCamera);
			camera = Camera.open(designationCamera);
			mCameraId = designationCamera;
		}

		return camera;
	}

	private int displayOrientation(Context context) {
		// 获取屏幕旋转方向
		int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getRotation();
		int degrees = 0;

		switch (rotation) {
			case Surface.ROTATION_0: {
				degrees = 0;
				break;
			}
			case Surface.ROTATION_90: {
				degrees = 90;
				break;
			}
			case Surface.ROTATION_180: {
				degrees = 180;
				break;
			}
			case Surface.ROTATION_270: {
				degrees = 270;
				break;
			}
			default:
				degrees = 0;
				break;
		}
		// 得到当前屏幕的方向
		int result = (0 - degrees + 360) % 360;
		// Front cameras add the screen angle and mirror the result: sensor orientation 270 with
		// rotation 90 gives (270+90)%360 = 0, then (360-0)%360 = 0. Back cameras subtract it:
		// orientation 90 with rotation 0 gives 90. Without this check the value stays
		// (360-degrees)%360.
		if (APIUtils.hasGingerbread()) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(mCameraId, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				// 根据手机屏幕的方向得到当前frame的方向
				result = (info.orientation + degrees) % 360;
				result = (360 - result) % 360;
			} else {
				result = (info.orientation - degrees + 360) % 360;
			}
		}
		return result;
	}
}
