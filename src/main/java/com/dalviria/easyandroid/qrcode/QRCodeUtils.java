/*
 * Decodes barcodes from local images and draws shareable QR code images. The path overload loads
 * the file scaled to the screen width and hands the bitmap to the bitmap overload. That overload
 * shows a loading dialog, retries decoding on an IO thread at growing sizes, and delivers the
 * Result on the main thread. Every failure or empty input yields a QR_CODE Result with empty text
 * instead of an error, so callers must test getText(). The sharing methods encode the content with
 * the ZXing encoder and draw it centred above a line of tip text on one canvas.
 */
package com.dalviria.easyandroid.qrcode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.WriterException;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.dialog.LoadingDialogFragment;
import com.dalviria.easyandroid.util.image.ImageUtils;
import com.dalviria.easyandroid.util.res.DimenUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Hashtable;

/**
 * 二维码相关
 */
public class QRCodeUtils {

    /**
     * 本地图片解析二维码
     *
     * @param callback 解析结果回调
     */
    @SuppressLint("CheckResult")
    public static void decodeQRCodeBitmap(EasyActivity activity, String picturePath, Consumer<Result> callback) {
        // An empty path skips decoding and reports the empty-text Result at once, and any
        // exception the callback throws here is swallowed.
        if (TextUtils.isEmpty(picturePath)) {
            if (callback != null) {
                try {
                    callback.accept(new Result("", new byte[0], new ResultPoint[0], BarcodeFormat.QR_CODE));
                } catch (Throwable throwable) {
                }
            }
            return;
        }
        // Loads the file through ImageUtils with the screen width as target width and twice that
        // as target height, the same 2:1 ratio the retry loop uses.
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        int metricsWidth = displayMetrics.widthPixels;
        Bitmap bitmap = ImageUtils.getScaledBitmap(picturePath, metricsWidth, 2*metricsWidth);
        decodeQRCodeBitmap(activity, bitmap, callback);
    }

    /**
     * 本地图片解析二维码
     *
     * @param bitmap   本地图片bitmap
     * @param callback 解析结果回调
     */
    @SuppressLint("CheckResult")
    public static void decodeQRCodeBitmap(EasyActivity activity, Bitmap bitmap, Consumer<Result> callback) {
        // A missing or zero-width bitmap gets the same immediate empty result, and no dialog is
        // shown.
        if ((bitmap == null || bitmap.getWidth() <= 0)) {
            if (callback != null) {
                try {
                    callback.accept(new Result("", new byte[0], new ResultPoint[0], BarcodeFormat.QR_CODE));
                } catch (Throwable throwable) {
                }
            }
            return;
        }
        // The dialog is shown on the calling thread before the background work starts, and it is
        // dismissed in both the success and error handlers.
        LoadingDialogFragment.newInstance().text(R.string.loading).show(activity);
        // defer postpones the whole decode until subscription, so it runs on the io scheduler
        // chosen below instead of the caller's thread.
        Observable.defer(new Supplier<ObservableSource<Result>>() {
            @Override
            public ObservableSource<Result> get() throws Throwable {
                int opType = 0;
                // 缩放后的高度为宽度的2倍
                final int factor = 2;
                DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
                int metricsWidth = displayMetrics.widthPixels;
                int maxOptType = 10;
                int imageWidth = bitmap.getWidth();
                // 逐步放大图片尝试解析，直到解析成功
                for (opType = 0; opType <= maxOptType; opType++) {
                    // Precedence makes the step (opType * metricsWidth) / maxOptType with integer
                    // division. For a 500 px image on a 1080 px screen the target widths run 500,
                    // 608, 716 and so on up to 1580, over 11 attempts, each with a target height
                    // of twice the width.
                    int width = (imageWidth + opType * metricsWidth / maxOptType);
                    Bitmap bitmapTmp = ImageUtils.getScaledBitmap(bitmap, width, factor * width);
                    int picWidth = bitmapTmp.getWidth();
                    int picHeight = bitmapTmp.getHeight();
                    int[] pixels = new int[picWidth * picHeight];
                    // Copies the ARGB pixels row by row with stride picWidth, so
                    // RGBLuminanceSource can turn them into luminance for the binarizer.
                    bitmapTmp.getPixels(pixels, 0, picWidth, 0, 0, picWidth, picHeight);
                    RGBLuminanceSource source = new RGBLuminanceSource(picWidth, picHeight, pixels);

                    BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
                    Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
                    hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
                    Result result = null;
                    // A failed decode throws, and the exception is swallowed so the loop tries the
                    // next size. The temporary copy is recycled either way.
                    try {
                        result = new MultiFormatReader().decode(binaryBitmap, hints);
                    } catch (Exception e) {
                    } finally {
                        bitmapTmp.recycle();
                    }
                    if (result != null) {
                        // The caller's bitmap is recycled on success and after the last attempt,
                        // so it must not be used after this method is called.
                        bitmap.recycle();
                        return Observable.just(result);
                    }
                }
                bitmap.recycle();
                // All attempts failed, so an empty-text Result is emitted instead of an error.
                return Observable.just(new Result("", new byte[0], new ResultPoint[0], BarcodeFormat.QR_CODE));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Result>() {
                    @Override
                    public void accept(Result result) throws Throwable {
                        LoadingDialogFragment.dismissCurrent(activity);
                        if (callback != null) {
                            callback.accept(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Reached when the deferred work throws. The dialog is still dismissed, and
                    // the caller gets the empty-text Result.
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        LoadingDialogFragment.dismissCurrent(activity);
                        if (callback != null) {
                            callback.accept(new Result("", new byte[0], new ResultPoint[0], BarcodeFormat.QR_CODE));
                        }
                    }
                });
    }

    /**
     * 创建用于分享的二维码图片，等同于调用 QRCodeUtils.getShareQRCodeBitmap(context, tipString, qrContentString, 屏幕宽度, 20dp, -1);
     *
     * @param context         上下文对象
     * @param qrContentString 二维码内容字符串
     * @param tipString       二维码下方提示语
     */
    public static Bitmap getShareQRCodeBitmap(Context context, String tipString, String qrContentString) {
        // Uses the full screen width, a 20 dp margin and -1 as the tint, which as an ARGB int is
        // opaque white.
        Resources resources = context.getResources();
        return getShareQRCodeBitmap(context, tipString, qrContentString, resources.getDisplayMetrics().widthPixels, DimenUtils.dp2px(context, 20), -1);
    }

    /**
     * 创建用于分享的二维码图片
     *
     * @param context         上下文对象
     * @param qrContentString 二维码内容字符串
     * @param tipString       二维码下方提示语
     * @param width           图片宽度
     * @param margin          边距
     * @param qrCodeTintColor 图片背景色，为-1时提示文字使用默认文字颜色，否则为白色
     */
    public static Bitmap getShareQRCodeBitmap(Context context, String tipString, String qrContentString, int width, int margin, int qrCodeTintColor) {
        Bitmap bitmap = null;
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // 字体大小
        textPaint.setTextSize(width / 25);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(true);
        // With the default -1 background (opaque white) the tip uses the item text colour
        // resource. Any other background gets white text (-1).
        textPaint.setColor(qrCodeTintColor == -1 ? ContextCompat.getColor(context, R.color.easy_item_text) : -1);
        // 计算文字高度
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // This height, from the top to the bottom font metric, both sizes the canvas and places
        // the text baseline.
        float tipTextHeight = fm.bottom - fm.top;
        // The code is a quarter of the width, for example 270 px on a 1080 px canvas. The canvas
        // height is then 2 * margin + 270 + text height.
        int qrCodeWidth = width / 4;
        // 创建指定宽高的二维码，将二维码和文字内容绘制到一张图片里面进行缓存，用于分享
        Bitmap qrCodeCanvasBitmap = Bitmap.createBitmap(width, (int) (margin * 2 + qrCodeWidth + tipTextHeight), Bitmap.Config.ARGB_8888);
        // 创建一个新的画布
        Canvas canvas = new Canvas(qrCodeCanvasBitmap);
        // 设置画布背景色
        canvas.drawColor(qrCodeTintColor);
        // 调整translateX，让二维码水平居中
        int translateX = width - qrCodeWidth;

        try {
            // This is half the leftover width: (1080 - 270) / 2 = 405 px on each side.
            int offsetX = translateX / 2;
            // 生成二维码图片属性
            Hashtable<EncodeHintType, Object> encodeHintMap = new Hashtable<>();
            // Keeps a quiet zone of one module around the code inside the encoded bitmap.
            encodeHintMap.put(EncodeHintType.MARGIN, 1);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            bitmap = barcodeEncoder.encodeBitmap(qrContentString, BarcodeFormat.QR_CODE, qrCodeWidth, qrCodeWidth, encodeHintMap);
            // 将二维码内容绘制到画布上方
            canvas.drawBitmap(bitmap, offsetX, margin, new Paint());
            // 绘制二维码下方提示文字
            float startX = width / 2;
            // startX is the canvas centre because the paint is centre-aligned. The baseline sits
            // one text height below the code's bottom edge.
            float startY = margin + bitmap.getHeight() + tipTextHeight;
            // An empty or null tip falls back to the tips_long_press_to_scan string resource.
            canvas.drawText(TextUtils.isEmpty(tipString) ? context.getString(R.string.tips_long_press_to_scan) : tipString, startX, startY, textPaint);
            // 回收bitmap
            bitmap.recycle();
            bitmap = null;
        } catch (WriterException e) {
        }
        // On WriterException the canvas comes back with only the background colour, with no code
        // and no text.
        return qrCodeCanvasBitmap;
    }
}
