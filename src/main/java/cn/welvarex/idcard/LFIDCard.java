/*
 * Holds the text fields of one ID-card side as LFIDCardParser fills them. The fields are
 * package-private, so code in this package sets them and the getters read them back; each is null
 * when the reply's info lacks the key or holds JSON null.
 */
package cn.welvarex.idcard;

/**
 * The fields read from an ID card: name to number on the portrait side, authority and timelimit
 * (the validity period) on the emblem side. A field the side does not carry stays null.
 */
public class LFIDCard {

    String name;
    String sex;
    String nation;
    String birthday;
    String address;
    String number;
    String authority;
    /**
     * Kept as the server's text; no format is checked here.
     */
    String timelimit;

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getNation() {
        return nation;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getAddress() {
        return address;
    }

    public String getNumber() {
        return number;
    }

    public String getAuthority() {
        return authority;
    }

    public String getTimelimit() {
        return timelimit;
    }
}
