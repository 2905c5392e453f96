/*
 * Finishes a face-detection capture. Once status is OK and mIsCompletion is set, it either keeps
 * the cropped and source images as base64 strings or writes them as JPEG files. It then passes the
 * result to T.moduleCallBack and closes the activity. A DetectRemindCodeTimeout status reports
 * failure instead, and this method does nothing further for any other status. The "filePath" and
 * "base64" options are read again from T.activityModule on every completion.
 */
package com.belrivia.zybaiduface;

import android.os.Bundle;

import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.belrivia.ui.FaceDetectActivity;
import com.belrivia.ui.utils.ImageSaveUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceDetectExpActivity extends FaceDetectActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetectCompletion(FaceStatusNewEnum status,
                                   String message, HashMap<String, ImageInfo> base64ImageCropMap,
                                   HashMap<String, ImageInfo> base64ImageSrcMap) {
        // The inherited handling runs before mIsCompletion, mCropBmpStr and mSrcBmpStr are read
        // below.
        super.onDetectCompletion(status, message, base64ImageCropMap, base64ImageSrcMap);

        if (status == FaceStatusNewEnum.OK && mIsCompletion) {
            JSONObject addOBj = new JSONObject();
            // Starts as the cropped base64 string, which is what gets reported when base64 is
            // true.
            String nFilePath = mCropBmpStr;
            String filePath = T.activityModule.optString("filePath", "");
            boolean base64 = T.activityModule.optBoolean("base64");
            try {
                if (!base64) {
                    // With no filePath the crop is saved under the name detect.jpg. Otherwise
                    // filePath is resolved and used as the crop's full target path, not as a
                    // directory.
                    if (filePath.equals("")) {
                        nFilePath = ImageSaveUtil.saveCameraBitmap(T.activityModule.getContext(), T.base64ToBitmap(mCropBmpStr), "detect.jpg");
                    } else {
                        filePath = T.activityModule.makeRealPath(filePath);
                        nFilePath = ImageSaveUtil.saveCameraBitmap2(T.activityModule.getContext(), T.base64ToBitmap(mCropBmpStr), filePath);
                    }
                }
                // The source image goes into the crop's directory, found from the text before the
                // last slash of nFilePath; for example, /a/b/detect.jpg gives /a/b/detectSrc.jpg.
                // In base64 mode the raw source string is stored instead.
                addOBj.put("srcPath", !base64 ?
                        ImageSaveUtil.saveCameraBitmap2(T.activityModule.getContext(), T.base64ToBitmap(mSrcBmpStr), nFilePath.substring(0, nFilePath.lastIndexOf("/")) + "/detectSrc.jpg") : mSrcBmpStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The crop path, or its base64 string, is the main result, and addOBj carries srcPath.
            T.moduleCallBack(T.activityModule, true, nFilePath, addOBj, true);
            this.finish();
        } else if (status == FaceStatusNewEnum.DetectRemindCodeTimeout) {
            T.moduleCallBack(T.activityModule, false, "采集超时");
            this.finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

}
