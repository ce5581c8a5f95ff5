/*
 * Turns the data text of an ID-card reply into an LFIDCardData. parseIDCardData parses it with
 * org.json, copies side and face image, folds the validity object into one flag and copies the
 * eight info fields through optField. Any JSON error is printed and turns into null, so callers
 * get the same result for bad input as for empty input.
 */
package cn.welvarex.idcard;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Reads the data object of the ID-card reply:
 * {"side":"back","validity":{"name":true,...},"info":{"name":"...",...},"face_image":"Base64"}.
 */
public class LFIDCardParser {

    /**
     * Null for empty or invalid JSON. validity and info stay null when the reply has none; the
     * card is valid when every entry of validity is true.
     */
    public static LFIDCardData parseIDCardData(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(data);
            LFIDCardData cardData = new LFIDCardData();
            cardData.side = json.optString("side");
            // org.json's optString turns JSON null into the text null; checking isNull first keeps
            // both a missing key and JSON null as a real null.
            cardData.faceImage = json.isNull("face_image") ? null : json.optString("face_image");
            JSONObject validity = json.optJSONObject("validity");
            if (validity != null) {
                // Starts false for an empty object, so {} is not valid; each entry then ANDs in
                // its value, e.g. {"name":true,"number":false} gives true, true, then false.
                boolean valid = validity.length() > 0;
                Iterator<String> keys = validity.keys();
                while (keys.hasNext()) {
                    // optBoolean gives false for a missing or non-boolean value, except the string
                    // true.
                    valid &= validity.optBoolean(keys.next());
                }
                cardData.validity = new LFIDCardValidity(valid);
            }
            JSONObject info = json.optJSONObject("info");
            if (info != null) {
                LFIDCard card = new LFIDCard();
                card.name = optField(info, "name");
                card.sex = optField(info, "sex");
                card.nation = optField(info, "nation");
                card.birthday = optField(info, "birthday");
                card.address = optField(info, "address");
                card.number = optField(info, "number");
                card.authority = optField(info, "authority");
                card.timelimit = optField(info, "timelimit");
                cardData.info = card;
            }
            return cardData;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String optField(JSONObject info, String key) {
        // Same null rule as face_image; any other value becomes its string form, so the number
        // 1990 becomes 1990 as text.
        return info.isNull(key) ? null : info.optString(key);
    }
}
