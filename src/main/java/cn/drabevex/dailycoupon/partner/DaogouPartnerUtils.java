/*
 * Partner helpers: read partner status from preferences, turn it into commission strings, and
 * render invite images with a QR code. partnerState grades the user from the stored relation id,
 * commission rate, master id and login, and getCommissionMoney depends on that grade.
 * getShareInviteImage downloads a template image, scales it, draws a QR code for the share URL
 * into the template's box, and caches the result as a file.
 */
package cn.drabevex.dailycoupon.partner;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.dailycoupon.ui.goods.Goods;
import cn.drabevex.dailycoupon.ui.goods.GoodsUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.easypermission.EasyPermission;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.utils.FileDownloadUtils;
import com.dalviria.easyandroid.util.LogUtils;
import com.dalviria.easyandroid.util.PreferencesUtils;
import com.dalviria.easyandroid.util.encryption.MD5Utils;
import com.dalviria.easyandroid.util.file.CacheUtils;
import com.dalviria.easyandroid.util.image.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

public class DaogouPartnerUtils {
    /**
     * Checks run in order and the first match wins. 22: relation id set and rate at least 0.7. 21:
     * relation id set and rate above 0. 20: no relation id, and either rate above 0 or a master
     * id. 11: no relation id but a logged-in user. Otherwise 0, which includes a relation id with
     * rate 0.
     */
    public static int partnerState(Context activity) {
        if (!TextUtils.isEmpty(getRelationId(activity)) && getCommissionRate(activity) >= 0.7f) {
            return 22;
        } else if (!TextUtils.isEmpty(getRelationId(activity)) && getCommissionRate(activity) > 0) {
            return 21;
        } else if (TextUtils.isEmpty(getRelationId(activity)) && (getCommissionRate(activity) > 0 || UserBaseUtils.hasMasterId(activity))) {
            return 20;
        } else if (TextUtils.isEmpty(getRelationId(activity)) && UserBaseUtils.getCurUser(activity, false) != null) {
            return 11;
        }
        return 0;
    }

    public static float getCommissionRate(Context activity) {
        // Defaults to 0 when nothing is stored.
        return PreferencesUtils.get(activity, "daogou_partner_commission_rate", 0f);
    }

    public static String getRelationId(Context activity) {
        return PreferencesUtils.get(activity, "daogou_partner_relation_id", "");
    }

    public static String getCommissionMoney(Context activity, Goods goods) {
        // The couponed price string is parsed with Double.parseDouble, which throws if it is not
        // numeric.
        return getCommissionMoney(activity, Double.parseDouble(GoodsUtils.getCouponedPrice(goods)), goods.getFanLiPercent());
    }

    public static String getCommissionMoney(Context activity, double price, double fanLiPercent) {
        // Needs grade 21 or 22. fanLiPercent is a percentage and must lie strictly between 0 and
        // 100. Example: price 50, 20 percent, rate 0.5 gives 50*20*0.5/100 = 5.0 before
        // formatting.
        if (partnerState(activity) > 20 && getCommissionRate(activity) > 0 && fanLiPercent > 0 && fanLiPercent < 100) {
            return GoodsUtils.formatPrice(price * fanLiPercent * getCommissionRate(activity) / 100);
        }

        return "";
    }

    public static String getCommissionMoneyMax(Context activity, Goods goods) {
        return getCommissionMoneyMax(activity, Double.parseDouble(GoodsUtils.getCouponedPrice(goods)), goods.getFanLiPercent());
    }

    public static String getCommissionMoneyMax(Context activity, double price, double fanLiPercent) {
        // Uses the fixed 0.7 rate, the grade 22 threshold, and needs only a logged-in user.
        // Example: price 50 at 20 percent gives 50*20*0.7/100 = 7.0.
        if (UserBaseUtils.getCurUser(activity, false) != null && fanLiPercent > 0 && fanLiPercent < 100) {
            return GoodsUtils.formatPrice(price * fanLiPercent * 0.7f / 100);
        }

        return "";
    }

    /**
     * Returns an absolute file path, or "" when storage permission is missing, the template or its
     * image URL is absent, or rendering throws.
     */
    public static String getShareInviteImage(EasyActivity activity, DaogouPartnerInviteTemplate template, String shareUrl, int width) {
        if (EasyPermission.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) && template != null && !TextUtils.isEmpty(template.getImageUrl())) {
            String imageUrl = template.getImageUrl();
            // The cache file is keyed by the template image URL, shareUrl and width. An existing
            // non-empty file for the same key is returned as it is.
            String saveName = MD5Utils.md5(imageUrl + "\n" + shareUrl + "\n" + width) + (imageUrl.endsWith("png") ? ".png" : ".jpg");
            try {
                File newFile = new File(CacheUtils.getCacheImgDir(activity), saveName);
                if (!newFile.exists() || newFile.length() <= 0) {
                    // Downloads the template into the temp directory under the same name.
                    File temp = FileDownloadUtils.saveFile(activity, EasyHttp.get(activity).url(imageUrl).execute(), CacheUtils.getCacheTmpDir(activity), saveName);
                    if (temp != null && temp.exists()) {
                        // Width is the target width and width*10 is the height bound.
                        Bitmap scaledBitmap = ImageUtils.getScaledBitmap(temp.getAbsolutePath(), width, width * 10);
                        int bitmapWidth = scaledBitmap.getWidth();
                        // Copying onto a white ARGB canvas turns transparent areas white in the
                        // saved image.
                        Bitmap result = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(result);
                        canvas.drawColor(Color.WHITE);
                        canvas.drawBitmap(scaledBitmap, 0, 0, new Paint());
                        scaledBitmap.recycle();

                        // Template points are in original image pixels; scale them to the drawn width
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        // Example: an original 1080 pixels wide drawn at 720 gives scale 0.667, so
                        // point 300_600 maps to 200,400.
                        BitmapFactory.decodeFile(temp.getAbsolutePath(), options);
                        float scale = (float) bitmapWidth / (float) options.outWidth;

                        float qrLeft = scale * Float.parseFloat(template.getPointStart()[0]);
                        float qrTop = scale * Float.parseFloat(template.getPointStart()[1]);
                        float qrRight = scale * Float.parseFloat(template.getPointEnd()[0]);
                        float qrBottom = scale * Float.parseFloat(template.getPointEnd()[1]);
                        // The box size is the absolute difference of the scaled points. A
                        // non-numeric coordinate throws here; the catch below logs it and the
                        // method returns "".
                        int qrWidth = (int) Math.abs(qrLeft - qrRight);
                        int qrHeight = (int) Math.abs(qrTop - qrBottom);

                        Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
                        // Uses a one-module quiet zone around the QR code.
                        hints.put(EncodeHintType.MARGIN, 1);
                        Bitmap qrcode = new BarcodeEncoder().encodeBitmap(shareUrl, BarcodeFormat.QR_CODE, qrWidth, qrHeight, hints);
                        canvas.drawBitmap(qrcode, qrLeft, qrTop, new Paint());
                        // Saved at quality 80 under the cache name, so later calls with the same
                        // key skip rendering.
                        ImageUtils.saveToFile(result, newFile.getAbsolutePath(), 80);
                    }
                }
                // Success is judged by the file itself: it must exist and be non-empty.
                return newFile.exists() && newFile.length() > 0 ? newFile.getAbsolutePath() : "";
            } catch (IOException e) {
                // Both catches only log, and control falls through to return "".
                LogUtils.e(e, e.getMessage());
            } catch (Exception e) {
                LogUtils.e(e, e.getMessage());
            }
        }

        return "";
    }

    public static String getSpDaogouPartnerInviteTemplateList(Context context) {
        // Raw template list string, "" when unset; parsing happens in the invite activity.
        return PreferencesUtils.get(context, "daogou_partner_invite_template_list", "");
    }
}
