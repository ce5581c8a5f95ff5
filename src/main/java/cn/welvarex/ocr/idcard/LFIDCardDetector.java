/*
 * Applies the same gate sequence as the bank-card path (codes "10" to "14"), plus code "15" when
 * getStandardBitmap reports failure. A passing frame is sent to LFIDCardResultPresenter as the
 * bytes of mAdjustOriginBitmap, together with the side, the "idcard_ocr" label, the card type and
 * the compress flag. Its callback decodes an optional Base64 face image and reports it with
 * mAdjustOriginBitmap and mStandardBitmap. Both presenter outcomes call LFMoveRateHelper.clear()
 * before the listener is told.
 */
package cn.welvarex.ocr.idcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import cn.welvarex.idcard.LFIDCard;
import cn.welvarex.idcard.LFIDCardResultPresenter;
import cn.welvarex.ocr.LFCardDetector;
import cn.welvarex.ocr.LFCardRecognizeListener;
import cn.welvarex.ocr.LFSDKInitCallback;
import cn.welvarex.utils.LFBitmapUtils;
import cn.welvarex.utils.LFLog;

import java.util.Map;

public class LFIDCardDetector extends LFCardDetector {

    public LFIDCardDetector(Context context, LFSDKInitCallback initCallback) {
        super(context, initCallback);
    }

    @Override
    public void detectCard(int cardType, final boolean compress, final boolean isCorrect, final Bitmap bitmap, final int side, Map<String, Object> options, final LFCardRecognizeListener recognizeListener) {
        float[] positions = modelDetectCard(bitmap);

        if (positions == null || positions.length < 15) {
            LFLog.e("LFCardDetector,output error");
            if (recognizeListener != null) {
                recognizeListener.onRecognizeFail("10", "\u89d2\u70b9\u6a21\u578b\u8bc6\u522b\u9519\u8bef");
            }
            return;
        }

        // Score, label and corners are logged through LFLog.e on this path, while the bank-card
        // path logs them through LogDebug.d.
        LFLog.e("LFCardDetector,score:" + positions[2]);
        LFLog.e("LFCardDetector,label:" + positions[1]);
        LFLog.e("LFCardDetector,corner:" + positions[7] + "," + positions[8] + "," + positions[9] + "," + positions[10] + "," + positions[11] + "," + positions[12] + "," + positions[13] + "," + positions[14]);

        if (positions[2] < getMinScore()) {
            LFLog.e("LFCardDetector,low score");
            if (recognizeListener != null) {
                recognizeListener.onRecognizeFail("11", "\u89d2\u70b9\u6a21\u578b\u8bc4\u5206\u8fc7\u4f4e");
            }
            return;
        }
        if(checkCardSide(positions[1],side)){
            if (recognizeListener != null) {
                recognizeListener.onRecognizeFail("12", "\u8eab\u4efd\u8bc1\u653e\u53cd\u4e86");
            }
            return;
        }
        // Only runs once score and side have passed, so a frame that fails several checks reports
        // the earliest failing one.
        if (!isLocated(positions)) {
            LFLog.e("LFCardDetector,invalid location");
            if (recognizeListener != null) {
                recognizeListener.onRecognizeFail("13", "\u89d2\u70b9\u6a21\u578b\u8fd4\u56de\u5750\u6807\u4fe1\u606f\u4e0d\u6b63\u786e");
            }
            return;
        }
        if (isBlur(bitmap)) {
            LFLog.e("LFCardDetector,is blur");
            if (recognizeListener != null) {
                recognizeListener.onRecognizeFail("14", "\u56fe\u7247\u592a\u6a21\u7cca");
            }
            return;
        }

        // The corner copy is made only after the blur check, so rejected frames never reach it.
        float[] candiList = new float[8];
        System.arraycopy(positions, 7, candiList, 0, 8);
        // A false result stops the flow with code "15". The upload below is therefore reached only
        // when getStandardBitmap returned true.
        if(! getStandardBitmap(candiList,isCorrect,bitmap)){
            if (recognizeListener != null) {
                recognizeListener.onRecognizeFail("15", "\u56fe\u7247\u83b7\u53d6\u5931\u8d25");
            }
            return;
        }

        LFIDCardResultPresenter presenter = new LFIDCardResultPresenter(context, new LFIDCardResultPresenter.IIDCardResultCallback() {
            @Override
            public void callback(LFIDCard mIdCard, String faceB64) {
                // Cleared on both success and failure, before the listener sees the result.
                LFMoveRateHelper.clear();
                Bitmap faceBitmap = null;
                // A null faceB64 leaves faceBitmap null in the success call.
                // BitmapFactory.decodeByteArray also returns null for bytes it cannot decode.
                if (faceB64 != null) {
                    byte[] bytes = Base64.decode(faceB64, Base64.DEFAULT);
                    faceBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
                if (recognizeListener != null) {
                    recognizeListener.onRecognizeSuccess(mAdjustOriginBitmap,mStandardBitmap,faceBitmap,mIdCard);
                }
            }

            @Override
            public void fail(String err_code, String err_message) {
                LFMoveRateHelper.clear();
                if (recognizeListener != null) {
                    recognizeListener.onRecognizeFail(err_code,err_message);
                }
            }
        });
        // The request starts only here, after the callback has been attached in the constructor.
        // Its result may arrive after detectCard has returned.
        presenter.getIDCard(LFBitmapUtils.getBytesByBitmap(mAdjustOriginBitmap), side, "idcard_ocr", cardType, compress);
    }

}
