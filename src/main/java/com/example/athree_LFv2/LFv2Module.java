/*
 * Bridges a Weex page to two native flows, ID-card OCR scanning and liveness detection. Camera_UP
 * and Face_UP each store the page's callback and token, then check the camera permission and
 * either start their flow or request permissions. onRequestPermissionsResult resumes the matching
 * flow by request code, 111 or 222. OCR results come back through onActivityResult, which pulls
 * the scan data out of the SDK's shared transport store, while liveness results arrive in a
 * listener. Both paths build a JSONObject with a code field and pass it to detailData; the
 * activity, context and callbacks are static, so each call overwrites them for all instances.
 */
package com.example.athree_LFv2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import cn.welvarex.idcard.LFIDCard;
import cn.welvarex.ocr.LFCardOcr;
import cn.welvarex.utils.LoadingDialog;
import cn.welvarex.utils.LogDebug;

import com.alibaba.fastjson.JSONObject;
import com.welvarex.idcard.IDCardActivity;
import com.welvarex.sdk.bean.LivenessFrame;
import com.welvarex.sdk.detect.LivenessResult;
import com.welvarex.ui.LFLivenessBuilder;
import com.welvarex.ui.LFLivenessListener;
import com.welvarex.ui.LFLivenessManager;
import com.welvarex.utils.LFIntentTransportData;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

public class LFv2Module extends WXSDKEngine.DestroyableModule {
    public static Activity Mainactivity; // 定义Activity变量
    public static Context mContext; // 定义内容
    /**
     * Set by each Camera_UP call and read by onActivityResult for both card sides, so a result
     * that arrives after a newer Camera_UP call is delivered to the newer callback.
     */
    public static JSCallback Camera_CB;//身份证ocr回调函数
    public static JSCallback Face_CB;//活体检测回调函数
    public static final String HOST = "https://api.lfv2.cn/";
    /**
     * The two request codes select the branch in onActivityResult; each scan method starts
     * IDCardActivity with its own code.
     */
    private static final int LF_SCAN_ID_CARD_BACK_REQUEST = 100;//身份证反面扫描请求码
    private static final int LF_SCAN_ID_CARD_FRONT_REQUEST = 101;//身份证正面扫描请求码
    private static final String TAG = "####mirror"; //检测Debug

    private String tokenCamera;//身份证ocrtoken
    /**
     * Kept in a field so onRequestPermissionsResult can resume the same side once the camera is
     * granted.
     */
    private String typeCamera;//正面、反面
    private String tokenFace;//活体检测token
    /**
     * Entry point for OCR from JS; data must carry token, type, key and secret. The SDK is
     * initialised on every call, before the permission check. Only "Front" or "Back" start a scan;
     * any other type starts nothing and never calls back.
     */
    @JSMethod(uiThread = true) //表明该方法是不是在ui线程执行，true 主线程，false表示非主线程
    public void Camera_UP(JSONObject data, JSCallback callback) {
        Camera_CB = callback;
        mContext = mWXSDKInstance.getContext();
        // The Weex instance context must be an Activity, or this cast throws ClassCastException.
        Mainactivity = (Activity) mWXSDKInstance.getContext();
        tokenCamera = data.getString("token");//令牌
        typeCamera = data.getString("type");//正反面
        String key = data.getString("key");//key
        String secret = data.getString("secret");//秘钥
        LFCardOcr.init(Mainactivity.getApplication(), key, secret);
        LogDebug.setDebug(false);
        // Below Android 6 permissions are granted at install, so the scan starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Mainactivity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Code 111 routes the answer to the OCR branch of onRequestPermissionsResult;
                // returning here means the scan resumes only from there.
                Mainactivity.requestPermissions(new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
                return;
            }
        }
        if(typeCamera.equals("Front")) {
            toScanIdCardFront();
        }
        else if(typeCamera.equals("Back")) {
            toScanIdCardBack();
        }
    }
    /**
     * Entry point for liveness from JS; data needs only a token. Face_CB is answered once, from
     * onDetectFinish.
     */
    @JSMethod(uiThread = true) //表明该方法是不是在ui线程执行，true 主线程，false表示非主线程
    public void Face_UP(JSONObject data, JSCallback callback) {
        Face_CB = callback;
        mContext = mWXSDKInstance.getContext();
        Mainactivity = (Activity) mWXSDKInstance.getContext();
        tokenFace = data.getString("token");//令牌
        // Only the camera permission decides whether to prompt. If camera is granted but storage
        // is not, startLiveness shows a toast below Android 13 instead of requesting storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Mainactivity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Code 222 routes the answer to the liveness branch of onRequestPermissionsResult.
                Mainactivity.requestPermissions(new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 222);
                return;
            }
        }
        startLiveness();
    }



    /**
     * 活体检测
     */

    private LoadingDialog mLoadingDialog;
    /**
     * The dialog is created lazily on the activity current at first use and reused for later
     * detections.
     */
    private void showLoading()  {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(Mainactivity);
        }
        mLoadingDialog.show();
    }
    private void hideLoading() {
        mLoadingDialog.dismiss();
    }

    /**
     * Reached from Face_UP when the camera is already granted, or from onRequestPermissionsResult
     * after code 222.
     */
    private void startLiveness() {
        // 版本适配，android 6.0系统动态获取权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Storage is checked before camera, below Android 13 only: from 13 on it is never
            // granted. On either denial a toast is shown and Face_CB is not invoked.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && Mainactivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(Mainactivity, "请同意读写权限", Toast.LENGTH_SHORT).show();
                return;
            }
            if ( Mainactivity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(Mainactivity, "请同意相机权限", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        showLoading();
        // The auth endpoint is HOST with the liveness path appended, passed to the builder
        // together with tokenFace.
        LFLivenessBuilder builder = LivenessBuildUtils.getSettingBuilder(Mainactivity, HOST + "v2/sdk/liveness_auth",tokenFace);
        LFLivenessManager.getInstance().startDetect(builder, new LFLivenessListener() {
            @Override
            public void onDetectFinish(LivenessResult result) {
                hideLoading();
                // A null result closes the dialog but leaves Face_CB uninvoked.
                if (result == null) return;

                JSONObject json =new JSONObject();
                json.put("code",result.getErrorCode());
                json.put("msg",result.getErrorMsg());


                // Only code 1000 adds an image; 1001, 1006 to 1009 and every other code return
                // just code and msg.
                switch (result.getErrorCode()) {
                    case 1000:
                        // 检测成功，取第一帧图像返回
                        LivenessFrame frame = result.getFrameArrayList().get(0);
                        // Base64.DEFAULT wraps lines every 76 characters, so the JS side receives
                        // line breaks inside the string.
                        json.put("image", Base64.encodeToString(frame.getImage(),Base64.DEFAULT));
                        break;
                    case 1001:
                    case 1006:
                    case 1007:
                    case 1008:
                    case 1009:
                        break;
                    default:
                        break;
                }
                // keepAlive false, so each Face_UP call gets one reply.
                detailData(Face_CB,false,json);
            }
        });
    }



    /**
     * 身份证OCR
     */

    private void toScanIdCardFront() {
        Intent intent = null;
        // The manual-recognize setting changes only the tip text; mode 1 scans the portrait side.
        if (!getScanIsManualRecognize()) {
            intent = getScanIdCardIntent(1,
                    "请将身份证人像面放入扫描框内，\n" +
                            "并保证合适光源避免图片曝光"
                    ,false,tokenCamera);
        } else {
            intent = getScanIdCardIntent(1,
                    "请将身份证置于拍照框内，\n" +
                            "并保证合适光源避免图片曝光"
                    ,false,tokenCamera);
        }

        // The result returns to onActivityResult with code 101.
        Mainactivity.startActivityForResult(intent, LF_SCAN_ID_CARD_FRONT_REQUEST);
    }

    private void toScanIdCardBack() {
        Intent intent = null;
        // Mode 0 scans the emblem side; otherwise this mirrors toScanIdCardFront.
        if (!getScanIsManualRecognize()) {
            intent = getScanIdCardIntent(0,
                    "请将身份证国徽面放入扫描框内，\n" +
                            "并保证合适光源避免图片曝光"
                    ,false,tokenCamera);
        } else {
            intent = getScanIdCardIntent(0,
                    "请将身份证置于拍照框内，\n" +
                            "并保证合适光源避免图片曝光"
                    ,false,tokenCamera);
        }

        // The result returns to onActivityResult with code 100.
        Mainactivity.startActivityForResult(intent, LF_SCAN_ID_CARD_BACK_REQUEST);
    }

    /**
     * 获取调用扫描身份证sdk的intent，并绑定返回数据
     *
     * @param recognizeMode 扫描正面传1，扫描反面传0
     */
    private Intent getScanIdCardIntent(int recognizeMode, String tips, boolean isCustom,String token) {
        Intent idcardScanIntent = new Intent(Mainactivity, IDCardActivity.class);
        idcardScanIntent.putExtra("com.welvarex.card.backDrawable", R.mipmap.icon_scan_back);
        idcardScanIntent.putExtra("com.welvarex.idcard.recognizeMode", recognizeMode);
        idcardScanIntent.putExtra("com.welvarex.card.scanTips", tips);
        // Both callers pass isCustom false, so the title is set whenever manual recognition is on.
        if (getScanIsManualRecognize() && !isCustom) {
            idcardScanIntent.putExtra("com.welvarex.card.title", "请拍摄身份证");
        }
        idcardScanIntent.putExtra("com.welvarex.card.orientation", getScanOrientation());
        idcardScanIntent.putExtra("com.welvarex.card.image", true);

        // The standard cropped card image is requested and the face crop is not; the front branch
        // still adds faceImage whenever the transport store returns it.
        idcardScanIntent.putExtra("key_standard_card_bitmap", true);
        idcardScanIntent.putExtra("key_face_card_bitmap", false);

        // ARGB with alpha 0x78, 120 of 255, so the guide is drawn as white at about 47% opacity.
        idcardScanIntent.putExtra("com.welvarex.card.guideColor", Color.parseColor("#78FFFFFF"));
        idcardScanIntent.putExtra("com.welvarex.card.scan.time.out", getScanTimeOut());
        idcardScanIntent.putExtra("com.welvarex.card.scan.auto.focus", getScanIsAutoFocus());
        idcardScanIntent.putExtra("com.welvarex.card.blur.threshold", LFSpUtils.getBlurThreshold(Mainactivity));
        idcardScanIntent.putExtra("com.welvarex.card.token", token);
        if (!isCustom) {
            boolean isManualRecognize = getScanIsManualRecognize();
            // The auto.recognize extra receives the value of the manual-recognize setting
            // unchanged.
            idcardScanIntent.putExtra("com.welvarex.card.scan.auto.recognize", isManualRecognize);
            // The scan line follows the stored cursor setting only without manual recognition;
            // with it, the line is forced off.
            if (!isManualRecognize) {
                idcardScanIntent.putExtra("com.welvarex.card.scan.line.status", LFSpUtils.getIsShowScanCursor(Mainactivity));
            } else {
                idcardScanIntent.putExtra("com.welvarex.card.scan.line.status", false);
            }
        }
        return idcardScanIntent;
    }

    /**
     * 获取配置，是否自动进行身份证识别
     */
    private boolean getScanIsManualRecognize() {
        return LFSpUtils.getManualRecognize(Mainactivity);
    }

    /**
     * 获取配置，扫描身份证超时时间，超时返回
     */
    private int getScanTimeOut() {
        // Passes 30 as the second argument to LFSpUtils.getScanTimeOut.
        return LFSpUtils.getScanTimeOut(Mainactivity, 30);
    }

    /**
     * 获取配置，是否开启自动对焦
     */
    private boolean getScanIsAutoFocus() {
        return LFSpUtils.getScanAutoFocus(Mainactivity);
    }

    /**
     * 获取配置，扫描身份证时屏幕方向
     */
    private int getScanOrientation() {
        int orientation = LFSpUtils.getScanOrientation(Mainactivity, 0);
        // Maps the stored setting to the value sent in the orientation extra: 0 or any unknown
        // value gives 1, 1 gives 4, 2 gives 2.
        switch (orientation) {
            case 0:
            default:
                return 1;
            case 1:
                return 4;
            case 2:
                return 2;
        }
    }

    /**
     * 扫描结果回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResultresultCode   " + resultCode);
        // Only the two scan request codes are handled; any other code is ignored after the super
        // call.
        if (requestCode == LF_SCAN_ID_CARD_FRONT_REQUEST ) {
            JSONObject json =new JSONObject();
            json.put("code",resultCode);

            // Any resultCode other than 1 sends only the code; for example resultCode 0 yields
            // {"code":0}.
            if (resultCode != 1) {
                detailData(Camera_CB,false,json);
                return;
            }
            // getReturnResult removes each key after reading it, so each scan's data can be taken
            // from the store only once.
            LFIDCard idCard = getReturnResult("com.welvarex.card.scanResult");
            byte[] cameraApertureFrontImage = getReturnResult("com.welvarex.card.image");
            byte[] cameraApertureFrontCropCardImage = getReturnResult("key_standard_card_bitmap");
            byte[] cameraApertureFrontFaceImage = getReturnResult("key_face_card_bitmap");

            // The card is serialised with fastjson and parsed back, so "info" holds a JSONObject
            // of its properties rather than the SDK object.
            json.put("info",JSONObject.parseObject(JSONObject.toJSONString(idCard)));
            // Each image is added only when present; front keys are cameraApertureFrontImage,
            // standardImage and faceImage.
            if (cameraApertureFrontImage != null) {
                json.put("cameraApertureFrontImage",Base64.encodeToString(cameraApertureFrontImage,Base64.DEFAULT));
            }
            if(cameraApertureFrontCropCardImage != null) {
                json.put("standardImage",Base64.encodeToString(cameraApertureFrontCropCardImage,Base64.DEFAULT));
            }
            if (cameraApertureFrontFaceImage != null) {
                json.put("faceImage",Base64.encodeToString(cameraApertureFrontFaceImage,Base64.DEFAULT));
            }
            detailData(Camera_CB,false,json);
        } else if (requestCode == LF_SCAN_ID_CARD_BACK_REQUEST) {
            JSONObject json =new JSONObject();
            json.put("code",resultCode);

            if (resultCode != 1) {
                detailData(Camera_CB,false,json);
                return;
            }

            // The back branch reads no face image and stores its photo under
            // cameraApertureBackImage.
            LFIDCard backIdCard = getReturnResult("com.welvarex.card.scanResult");
            byte[] backCameraApertureImage = getReturnResult("com.welvarex.card.image");
            byte[] backCardImage = getReturnResult("key_standard_card_bitmap");
            json.put("info",JSONObject.parseObject(JSONObject.toJSONString(backIdCard)));
            if(backCameraApertureImage != null) {
                json.put("cameraApertureBackImage",Base64.encodeToString(backCameraApertureImage, Base64.DEFAULT));
            }
            if(backCardImage != null) {
                json.put("standardImage",Base64.encodeToString(backCardImage,Base64.DEFAULT));
            }
            detailData(Camera_CB,false,json);
        }
    }

    /**
     * 函数通过键获取返回值
     */
    @SuppressWarnings("unchecked")
    private <T> T getReturnResult(String key) {
        // The cast is unchecked: a mismatched T fails with ClassCastException at the caller's
        // assignment, not here.
        T result = (T) LFIntentTransportData.getInstance().getData(key);
        LFIntentTransportData.getInstance().removeData(key);
        return result;
    }

    /**
     * 权限请求结果回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 请求权限后进行回调
        if (requestCode == 111) {
            boolean granted = true;
            // granted stays true only if the camera entry is granted; storage may be denied, and
            // from Android 13 it is never granted. An empty grantResults, which Android delivers
            // when the request is interrupted, also leaves it true.
            for (int i = 0; i < grantResults.length; i++) {
                // Entries other than CAMERA are ignored; for example [granted, denied] for
                // [CAMERA, WRITE_EXTERNAL_STORAGE] leaves granted true.
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED || !Manifest.permission.CAMERA.equals(permissions[i])) {
                    granted &= true;
                } else {
                    granted = false;
                }
            }
            // Uses the side stored by the last Camera_UP call.
            if (granted) {
                if(typeCamera.equals("Front")) {
                    toScanIdCardFront();
                }
                else if(typeCamera.equals("Back")) {
                    toScanIdCardBack();
                }
            } else {
                Toast.makeText(Mainactivity, "没有相机权限", Toast.LENGTH_LONG).show();
            }
        }

        if (requestCode == 222) {
            // Same camera-only rule as code 111; startLiveness then rechecks storage below Android
            // 13 and may show a toast instead of detecting.
            boolean granted = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED || !Manifest.permission.CAMERA.equals(permissions[i])) {
                    granted &= true;
                } else {
                    granted = false;
                }
            }
            if (granted) {
                startLiveness();
            } else {
                Toast.makeText(Mainactivity, "没有相机权限", Toast.LENGTH_LONG).show();
            }
        }
    }



    /**
     * The lifecycle overrides below only forward to the superclass.
     */
    @Override
    public void onActivityResume() {
        super.onActivityResume();
    }



    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
    }
    @Override
    public void onActivityPause() {
        super.onActivityPause();
    }
    /**
     * Releases nothing; the static fields keep their last values.
     */
    @Override
    public void destroy() {

    }
    /**
     * Logs the code at error level, then answers JS; in Weex, invoke allows the callback to fire
     * once, while invokeAndKeepAlive allows repeated calls. Every caller here passes false.
     */
    public static void detailData(JSCallback cb, boolean keepAlive, JSONObject jsonObject) {
        Log.e("###", "code " + jsonObject.get("code"));
        if (keepAlive) {
            cb.invokeAndKeepAlive(jsonObject);
        } else {
            cb.invoke(jsonObject);
        }
    }
}
