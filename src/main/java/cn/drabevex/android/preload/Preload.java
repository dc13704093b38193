package cn.drabevex.android.preload;

/**
 * A remote config entry, stored as a preference under its key.
 */
public class Preload {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
