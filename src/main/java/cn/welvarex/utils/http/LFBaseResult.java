/*
 * Immutable reply, built through the package-private constructor by LFHttpUtils in this package.
 */
package cn.welvarex.utils.http;

/**
 * A reply of the recognition server: {"code":1000,"message":"...","data":{...}}; data is kept as
 * its JSON text.
 */
public class LFBaseResult {

    /**
     * Kept as text, so the number 1000 in a reply is compared as the string 1000.
     */
    private final String code;
    private final String message;
    /**
     * Null when the reply has no data or data is JSON null; an object is kept as its JSON text for
     * parsing later.
     */
    private final String data;

    LFBaseResult(String code, String message, String data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
