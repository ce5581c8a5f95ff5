/*
 * Sends a bank card image to a fixed OCR endpoint and turns the outcome into a call on an optional
 * IBankCardResultCallback. getBankCardData hands the bytes, the credentials from LFCardOcr and the
 * extra parameters to LFHttpRequestUtils.postDecodeCard. Its network callback parses the body with
 * LFBankcardParser and picks between success and fail. Transport errors pass their own code
 * through. An empty body gives code "1", an unparsable body or an OK response without a card gives
 * "16", and any other status is reported as both code and message.
 */
package cn.welvarex.bankcard;

import android.text.TextUtils;
import android.util.Log;

import cn.welvarex.ocr.LFCardOcr;
import cn.welvarex.utils.LogDebug;
import cn.welvarex.utils.net.LFHttpRequestUtils;
import cn.welvarex.utils.net.LFNetworkCallback;

import java.util.Map;

public class LFBANKCardResultPresenter {

    private static final String TAG = "LFCardDetector";
    private static final String BANKCARD_URL = "https://api.ocr-vendor.example/api/inte/ocr/bankcard/sdk";

    public LFBANKCardResultPresenter() {

    }

    public void getBankCardData(int cardType, boolean compressPic, byte[] imageData, Map<String, Object> extraParams, final IBankCardResultCallback bankCardResultCallback) {
        // imageData must not be null, because its length is read here before any request is made.
        LogDebug.d("file length:" + imageData.length);
        LFHttpRequestUtils.postDecodeCard(BANKCARD_URL, LFCardOcr.appId, LFCardOcr.appSecret, cardType, compressPic, imageData, extraParams, new LFNetworkCallback() {

            @Override
            public void failed(String errorCode, String errorMsg) {
                Log.e(TAG,  "error:" + errorCode + ";" + errorMsg);
                if (bankCardResultCallback != null) {
                    bankCardResultCallback.fail(errorCode, errorMsg);
                }
            }

            @Override
            public void completed(String result) {
                if (!TextUtils.isEmpty(result)) {
                    LFBankCardResult bankCardResult = LFBankcardParser.getBankCardResultFromJsonStr(result);
                    if (bankCardResult != null) {
                        LogDebug.d("response:" + result);
                        // Comparing from the literal side means a missing status simply counts as
                        // not OK.
                        if ("OK".equals(bankCardResult.getStatus())) {
                            if (bankCardResultCallback != null) {
                                if (bankCardResult.getBankCard() != null) {
                                    bankCardResultCallback.callback(bankCardResult.getBankCard());
                                } else {
                                    Log.e(TAG,"解析数据失败");
                                    bankCardResultCallback.fail("16", "解析数据失败" );
                                }
                            }
                        } else {
                            Log.e(TAG, "errorCode:" + bankCardResult.getStatus());
                            if (bankCardResultCallback != null) {
                                // The status string fills both the code and the message of the
                                // failure.
                                bankCardResultCallback.fail(bankCardResult.getStatus(), bankCardResult.getStatus());
                            }
                        }
                    } else {
                        Log.e(TAG,"解析数据失败");
                        if (bankCardResultCallback != null) {
                            bankCardResultCallback.fail("16", "解析数据失败");
                        }
                    }
                } else {
                    Log.e(TAG,  "请求失败");
                    if (bankCardResultCallback != null) {
                        bankCardResultCallback.fail("1", "请求失败" );
                    }
                }
            }
        });
    }

    /**
     * Receives either the parsed card or an error code and message. Every branch above checks for
     * a null callback, so passing none is allowed.
     */
    public interface IBankCardResultCallback {
        void callback(LFBankCard bankCard);

        void fail(String errorCode, String errorMsg);
    }

}
