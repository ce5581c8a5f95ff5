/*
 * Runs the base class's corner model on a bank-card bitmap, rejects the frame through a fixed
 * series of checks, and only when every check passes hands the image to LFBANKCardResultPresenter
 * for recognition. Each rejection reports its own code ("10" to "14") through recognizeListener
 * and returns at once, so a rejected frame gets exactly one failure call. For an accepted frame,
 * the presenter's callback or fail delivers the outcome later. A null listener means results are
 * dropped without notice.
 */
package cn.welvarex.ocr.bankcard;

import android.content.Context;
import android.graphics.Bitmap;

import cn.welvarex.bankcard.LFBANKCardResultPresenter;
import cn.welvarex.bankcard.LFBankCard;
import cn.welvarex.ocr.LFCardDetector;
import cn.welvarex.ocr.LFCardRecognizeListener;
import cn.welvarex.ocr.LFSDKInitCallback;
import cn.welvarex.utils.LFBitmapUtils;
import cn.welvarex.utils.LFLog;
import cn.welvarex.utils.LogDebug;

import java.util.Map;

public class LFBankCardDetector extends LFCardDetector {

    public LFBankCardDetector(Context context, LFSDKInitCallback initCallback) {
        super(context, initCallback);
    }

    @Override
    public void detectCard(int cardType, final boolean compress, final boolean isCorrect, final Bitmap bitmap, final int side, Map<String, Object> options, final LFCardRecognizeListener recognizeListener) {
        // The result array is read by index: 1 is logged as label, 2 as score and 7 to 14 as
        // corner values. Any array with fewer than 15 values is therefore treated as a model
        // failure with code "10".
        float[] positions = modelDetectCard(bitmap);

        if (positions == null || positions.length < 15) {
            LFLog.e("LFCardDetector,output error");
            if (recognizeListener != null) {
                recognizeListener.onRecognizeFail("10", "\u89d2\u70b9\u6a21\u578b\u8bc6\u522b\u9519\u8bef");
            }
            return;
        }

        LogDebug.d("LFCardDetector,score:" + positions[2]);
        LogDebug.d("LFCardDetector,label:" + positions[1]);
        LogDebug.d("LFCardDetector,corner:" + positions[7] + "," + positions[8] + "," + positions[9] + "," + positions[10] + "," + positions[11] + "," + positions[12] + "," + positions[13] + "," + positions[14]);

        // Score gate against the base-class threshold. Example: a score of 0.4 against a minimum
        // of 0.6 fails with code "11" before any later check runs.
        if (positions[2] < getMinScore()) {
            LFLog.e("LFCardDetector,low score");
            if (recognizeListener != null) {
                recognizeListener.onRecognizeFail("11", "\u89d2\u70b9\u6a21\u578b\u8bc4\u5206\u8fc7\u4f4e");
            }
            return;
        }
        // checkCardSide returning true means the detected label does not fit the requested side,
        // and the frame is rejected with code "12".
        if(checkCardSide(positions[1],side)){
            if (recognizeListener != null) {
                recognizeListener.onRecognizeFail("12", "\u8eab\u4efd\u8bc1\u653e\u53cd\u4e86");
            }
            return;
        }
        // Copies the eight corner values at indices 7 to 14 into their own array for
        // getStandardBitmap; the location check below still reads the full positions array.
        float[] candiList = new float[8];
        System.arraycopy(positions, 7, candiList, 0, 8);

        if (!isLocated(positions)) {
            LogDebug.d("LFCardDetector,invalid location");
            if (recognizeListener != null) {
                recognizeListener.onRecognizeFail("13", "\u89d2\u70b9\u6a21\u578b\u8fd4\u56de\u5750\u6807\u4fe1\u606f\u4e0d\u6b63\u786e");
            }
            return;
        }

        if (isBlur(bitmap)) {
            LogDebug.d("LFCardDetector,is blur");
            if (recognizeListener != null) {
                recognizeListener.onRecognizeFail("14", "\u56fe\u7247\u592a\u6a21\u7cca");
            }
            return;
        }

        // Its boolean result is not checked on this path. The presenter below receives the input
        // bitmap, and the success callback reports both that bitmap and the base class's
        // mStandardBitmap.
        getStandardBitmap(candiList,isCorrect,bitmap);

        LFBANKCardResultPresenter presenter = new LFBANKCardResultPresenter();

        // The callback may run after detectCard has returned. On success it reports the original
        // bitmap and the card; on failure it forwards the presenter's own error code and message
        // unchanged.
        presenter.getBankCardData(cardType,compress, LFBitmapUtils.getBytesByBitmap(bitmap), options, new LFBANKCardResultPresenter.IBankCardResultCallback() {

            @Override
            public void callback(LFBankCard card) {
                LogDebug.d("isResponse ok");
                if (recognizeListener != null) {
                    recognizeListener.onRecognizeSuccess(bitmap,mStandardBitmap,null,card);
                }
            }

            @Override
            public void fail(String err_code, String err_message) {
                LogDebug.d("isResponse fail");
                if (recognizeListener != null) {
                    recognizeListener.onRecognizeFail(err_code,err_message);
                }
            }
        });
    }
}
