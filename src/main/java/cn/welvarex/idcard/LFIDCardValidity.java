/*
 * Immutable flag built by LFIDCardParser through the package-private constructor: true only when
 * the validity object is non-empty and all its entries are true.
 */
package cn.welvarex.idcard;

/**
 * Whether every field the server checked on the card was read as valid.
 */
public class LFIDCardValidity {

    private final boolean valid;

    LFIDCardValidity(boolean valid) {
        this.valid = valid;
    }

    public boolean isValid() {
        return valid;
    }
}
