/*
 * Converts the bank card response JSON into an LFBankCardResult. It takes the top-level request
 * id, status and image id, and builds an LFBankCard only when a "result" object is present; that
 * card also carries the request id.
 */
package cn.welvarex.bankcard;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LFBankcardParser {
    public LFBankcardParser() {}

    public static LFBankCardResult getBankCardResultFromJsonStr(String jsonStr) {
        LFBankCardResult bankCardResult = null;
        // Null or empty input returns null.
        if (!TextUtils.isEmpty(jsonStr)) {
            JSONObject responseJson = null;
            try {
                responseJson = new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If parsing failed, responseJson is null here and getBankCardResult's catch absorbs
            // the resulting exception, so a result with no fields set comes back rather than null.
            bankCardResult = getBankCardResult(responseJson);
        }
        return bankCardResult;
    }

    public static LFBankCardResult getBankCardResult(JSONObject response) {
        LFBankCardResult bankCardResult = new LFBankCardResult();
        try {
            // optString yields an empty string for absent keys, so missing fields become "" rather
            // than null.
            String requestId = response.optString("request_id");
            bankCardResult.setRequestId(requestId);
            bankCardResult.setStatus(response.optString("status"));
            bankCardResult.setImageId(response.optString("image_id"));

            JSONObject resultObject = response.optJSONObject("result");
            if (resultObject != null) {
                LFBankCard bankCard = new LFBankCard();
                bankCard.setBankName(resultObject.optString("bank_name"));
                bankCard.setCardName(resultObject.optString("card_name"));
                bankCard.setCardType(resultObject.optString("card_type"));
                bankCard.setCardNumber(resultObject.optString("card_number"));
                bankCard.setRequestID(requestId);
                bankCard.setBankIdentificationNumber(resultObject.optString("bank_identification_number"));
                bankCardResult.setBankCard(bankCard);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bankCardResult;
    }
}
