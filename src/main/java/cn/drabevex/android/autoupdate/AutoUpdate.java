/*
 * Read-only record of an update offer: three version codes, a display name and text, a download
 * URL and package names. It only carries values, so any comparison of the version codes with the
 * installed app happens outside this class.
 */
package cn.drabevex.android.autoupdate;

/**
 * The latest version of the app (or of another app to offer) and where to download it.
 */
public class AutoUpdate {
    /**
     * Version codes are longs, so they compare numerically rather than by the verName string.
     */
    private long verCode;
    private long minVerCode;
    private long storeVerCode;
    private String verName;
    private String updateContent;
    private String downloadUrl;
    private String appPackage;
    private String downloadAppPackage;
    private String downloadAppName;

    public long getVerCode() {
        return verCode;
    }

    public long getMinVerCode() {
        return minVerCode;
    }

    public long getStoreVerCode() {
        return storeVerCode;
    }

    public String getVerName() {
        return verName;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public String getDownloadAppPackage() {
        return downloadAppPackage;
    }

    public String getDownloadAppName() {
        return downloadAppName;
    }
}
