package cn.drabevex.dailycoupon.partner;

/**
 * An invite poster template: the image and the QR code box, as {x, y} corners in image pixels.
 */
public class DaogouPartnerInviteTemplate {
    private String imageUrl;
    private String[] pointStart;
    private String[] pointEnd;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String[] getPointStart() {
        return pointStart;
    }

    public void setPointStart(String[] pointStart) {
        this.pointStart = pointStart;
    }

    public String[] getPointEnd() {
        return pointEnd;
    }

    public void setPointEnd(String[] pointEnd) {
        this.pointEnd = pointEnd;
    }
}
