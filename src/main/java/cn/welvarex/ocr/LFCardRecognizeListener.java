/*
 * The detector tests treat a call to either method as the end of a detection; faceBitmap can be
 * null, as for the 1018 reply with no face image.
 */
package cn.welvarex.ocr;

import android.graphics.Bitmap;

/**
 * card is an LFIDCard for the ID-card detector and an LFBankCard for the bank-card detector.
 */
public interface LFCardRecognizeListener {
    void onRecognizeSuccess(Bitmap originalBitmap, Bitmap standardBitmap, Bitmap faceBitmap, Object card);

    void onRecognizeFail(String code, String msg);
}
