/*
 * Finishes a liveness capture. On an OK, completed result it gathers the main crop, the source
 * image and one image per entry of base64ImageCropMap into a single JSON object, as base64 strings
 * or as JPEG files. It passes that object to T.moduleCallBack and closes the activity, while a
 * DetectRemindCodeTimeout status reports failure instead. Unlike the detect variant, a given
 * filePath is treated as a directory prefix that is created if missing, and file names are
 * appended to it.
 */
package com.belrivia.zybaiduface;

import android.os.Bundle;

import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.belrivia.ui.FaceLivenessActivity;
import com.belrivia.ui.utils.ImageSaveUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceLivenessExpActivity extends FaceLivenessActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLivenessCompletion(FaceStatusNewEnum status,
                                     String message, HashMap<String, ImageInfo> base64ImageCropMap,
                                     HashMap<String, ImageInfo> base64ImageSrcMap, int currentLivenessCount) {
        super.onLivenessCompletion(status, message, base64ImageCropMap, base64ImageSrcMap, currentLivenessCount);
        if (status == FaceStatusNewEnum.OK && mIsCompletion) {
            JSONObject addOBj = new JSONObject();
            String nFilePath = mCropBmpStr;
            String filePath = T.activityModule.optString("filePath", "");
            boolean base64 = T.activityModule.optBoolean("base64");
            try {
                if (!base64) {
                    if (filePath.equals("")) {
                        nFilePath = ImageSaveUtil.saveCameraBitmap(T.activityModule.getContext(), T.base64ToBitmap(mCropBmpStr), "liveness.jpg");
                    } else {
                        filePath = T.activityModule.makeRealPath(filePath);
                        // Creates the directory, with any missing parents, before the crop and the
                        // per-action images are written under it.
                        File file = new File(filePath);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // The name is appended directly to filePath, so the path needs its own
                        // trailing separator; for example, /x/y/ gives /x/y/liveness.jpg.
                        nFilePath = ImageSaveUtil.saveCameraBitmap2(T.activityModule.getContext(), T.base64ToBitmap(mCropBmpStr), filePath + "liveness.jpg");
                    }
                }
                // The source image is saved as livenessSrc.jpg beside the crop, using the text
                // before the last slash of nFilePath. In base64 mode the raw source string is kept
                // instead.
                addOBj.put("srcPath", !base64 ?
                        ImageSaveUtil.saveCameraBitmap2(T.activityModule.getContext(), T.base64ToBitmap(mSrcBmpStr), nFilePath.substring(0, nFilePath.lastIndexOf("/")) + "/livenessSrc.jpg") : mSrcBmpStr);
                // bestimage0 repeats the main crop result, whether that is a path or a base64
                // string.
                addOBj.put("bestimage0", nFilePath);
                for (Map.Entry<String, ImageInfo> item : base64ImageCropMap.entrySet()) {
                    // The key becomes its second "_"-separated part in lowercase, so "a_Blink_1"
                    // gives "blink". A key without "_" throws ArrayIndexOutOfBoundsException,
                    // which the JSONException handler does not catch.
                    String enKey = item.getKey().split("_")[1].toLowerCase();
                    if (!base64) {
                        String nnFilePath;
                        // filePath has already been turned into a real path above, so the
                        // per-action images land in the same directory as liveness.jpg.
                        if (filePath.equals("")) {
                            // Without filePath, each action image is saved by name only, the same
                            // way as the main crop.
                            nnFilePath = ImageSaveUtil.saveCameraBitmap(T.activityModule.getContext(), T.base64ToBitmap(item.getValue().getBase64()), enKey + ".jpg");
                        } else {
                            nnFilePath = ImageSaveUtil.saveCameraBitmap2(T.activityModule.getContext(), T.base64ToBitmap(item.getValue().getBase64()), filePath + enKey + ".jpg");
                        }
                        // Entries are keyed by the derived name, so two map keys that reduce to
                        // the same name overwrite each other.
                        addOBj.put(enKey, nnFilePath);
                    } else {
                        addOBj.put(enKey, item.getValue().getBase64());
                    }
                }
            } catch (JSONException e) {
                // A JSON error is only logged, and the callback below still runs with whatever
                // addOBj already holds.
                e.printStackTrace();
            }
            // No separate path argument is passed here, because every result is carried inside
            // addOBj.
            T.moduleCallBack(T.activityModule, true, addOBj, true);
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
