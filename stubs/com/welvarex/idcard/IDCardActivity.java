/*
 * Stand-in for the scan SDK's camera screen, which cannot be had here. Its "camera" is the image
 * file named by the setting camera.frame.portrait or camera.frame.emblem for the side asked for,
 * else by camera.frame. It runs the project's LFIDCardDetector on that frame for
 * the side in recognizeMode, hands the card and the asked-for images (JPEG bytes) back through
 * LFIntentTransportData and finishes with result code 1. A failed detection finishes with its
 * code, a frame that cannot be read or a time-out with RESULT_CANCELED.
 */
package com.welvarex.idcard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.welvarex.ocr.LFCardDetector;
import cn.welvarex.ocr.LFCardRecognizeListener;
import cn.welvarex.ocr.LFSDKInitCallback;
import cn.welvarex.ocr.idcard.LFIDCardDetector;
import cn.welvarex.utils.LFBitmapUtils;

import com.welvarex.utils.LFIntentTransportData;

public class IDCardActivity extends Activity implements LFSDKInitCallback, LFCardRecognizeListener {

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int recognizeMode = getIntent().getIntExtra("com.welvarex.idcard.recognizeMode", 1);
        String side = recognizeMode == 1 ? "portrait" : "emblem";
        Bitmap frame = BitmapFactory.decodeFile(System.getProperty("camera.frame." + side, System.getProperty("camera.frame", "")));
        if (frame == null) {
            finishWith(RESULT_CANCELED);
            return;
        }
        handler.postDelayed(() -> finishWith(RESULT_CANCELED),
                getIntent().getIntExtra("com.welvarex.card.scan.time.out", 30) * 1000L);
        LFCardDetector.setBlurThreshold(getIntent().getFloatExtra("com.welvarex.card.blur.threshold", 0.5f));
        LFIDCardDetector detector = new LFIDCardDetector(this, this);
        if (!isFinishing()) {
            detector.detectCard(0, false, true, frame, recognizeMode, null, this);
        }
    }

    @Override
    public void success() {
    }

    @Override
    public void error(String code, String msg) {
        onRecognizeFail(code, msg);
    }

    @Override
    public void onRecognizeSuccess(Bitmap originalBitmap, Bitmap standardBitmap, Bitmap faceBitmap, Object card) {
        LFIntentTransportData data = LFIntentTransportData.getInstance();
        data.putData("com.welvarex.card.scanResult", card);
        putImage("com.welvarex.card.image", originalBitmap);
        putImage("key_standard_card_bitmap", standardBitmap);
        putImage("key_face_card_bitmap", faceBitmap);
        finishWith(1);
    }

    @Override
    public void onRecognizeFail(String code, String msg) {
        int resultCode;
        try {
            resultCode = Integer.parseInt(code);
        } catch (NumberFormatException e) {
            resultCode = RESULT_CANCELED;
        }
        finishWith(resultCode);
    }

    private void putImage(String key, Bitmap bitmap) {
        if (bitmap != null && getIntent().getBooleanExtra(key, false)) {
            LFIntentTransportData.getInstance().putData(key, LFBitmapUtils.getBytesByBitmap(bitmap));
        }
    }

    private void finishWith(int resultCode) {
        if (!isFinishing()) {
            handler.removeCallbacksAndMessages(null);
            setResult(resultCode);
            finish();
        }
    }
}
