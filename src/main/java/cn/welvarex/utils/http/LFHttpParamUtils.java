/*
 * Request helpers: extra fields as a single JSON text and a random sequence ID.
 */
package cn.welvarex.utils.http;

import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

public class LFHttpParamUtils {

    public static String getExtraData(Map<String, Object> extra) {
        // The map's values are wrapped into JSON values of one object.
        return new JSONObject(extra).toString();
    }

    public static String getSequenceID() {
        // A random UUID with its dashes removed: 32 lowercase hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
