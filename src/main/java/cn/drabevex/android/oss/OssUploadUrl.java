package cn.drabevex.android.oss;

/**
 * A signed URL to PUT a file to, and the public URL the file then has.
 */
public class OssUploadUrl {
    private String uploadUrl;
    private String fileUrl;

    public String getUploadUrl() {
        return uploadUrl;
    }

    public String getFileUrl() {
        return fileUrl;
    }
}
