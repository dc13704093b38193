package cn.drabevex.android.shorturl;

/**
 * A short URL and the long URL it stands for.
 */
public class ShortUrl {
    private String shortUrl;
    private String longUrl;

    public ShortUrl() {
    }

    public ShortUrl(String shortUrl, String longUrl) {
        this.shortUrl = shortUrl;
        this.longUrl = longUrl;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public String getLongUrl() {
        return longUrl;
    }
}
