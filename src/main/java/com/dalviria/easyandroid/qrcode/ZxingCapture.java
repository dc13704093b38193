/*
 * Configures and launches the ZXing IntentIntegrator scan flow under a fixed request code, and
 * reads the result back. create presets the integrator to ZxingCaptureActivity and all the listed
 * 1D and 2D formats. The chainable setters adjust it, start launches the scan, and
 * parseActivityResult is meant for the host's onActivityResult.
 */
package com.dalviria.easyandroid.qrcode;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.Arrays;
import java.util.Collections;

public class ZxingCapture {
    /**
     * The scan is launched with this request code. parseActivityResult ignores results that carry
     * any other code.
     */
    public static final int REQUEST_ZXING_CAPTURE = 10051;
    public IntentIntegrator intentIntegrator;

    /**
     * 创建二维码扫描
     */
    public static ZxingCapture create(Activity activity) {
        return new ZxingCapture(activity);
    }

    private ZxingCapture(Activity activity) {
        this.intentIntegrator = new IntentIntegrator(activity);
        this.intentIntegrator.setRequestCode(REQUEST_ZXING_CAPTURE);
        // This is the default scan screen. captureActivity can replace it, but only before start
        // is called.
        this.intentIntegrator.setCaptureActivity(ZxingCaptureActivity.class);
        // 扫描所有类型的码
        this.intentIntegrator.setDesiredBarcodeFormats(Collections.unmodifiableList(Arrays.asList("UPC_A", "UPC_E", "EAN_8", "EAN_13", "RSS_14", "CODE_39", "CODE_93", "CODE_128", "ITF", "RSS_EXPANDED", "QR_CODE", "DATA_MATRIX", "PDF_417")));
    }

    /**
     * 定制化二维码扫码页面，见 zxing_capture_activity.xml
     */
    public ZxingCapture captureActivity(Class<?> captureActivityClass) {
        this.intentIntegrator.setCaptureActivity(captureActivityClass);
        return this;
    }

    /**
     * 扫描的声音
     */
    public ZxingCapture beepEnabled(boolean enabled){
        this.intentIntegrator.setBeepEnabled(enabled);
        return this;
    }

    /**
     * 显示扫描返回截取的二维码图片，这不是整个屏幕的截图
     */
    public ZxingCapture barcodeImageEnabled(boolean enabled){
        this.intentIntegrator.setBarcodeImageEnabled(enabled);
        return this;
    }

    /**
     * 扫码界面开启从图库选择二维码图片
     */
    public ZxingCapture decodePictureEnabled(boolean enabled){
        // ZxingCaptureActivity reads this DECODE_PICTURE extra to decide whether to offer the
        // gallery button.
        this.intentIntegrator.addExtra("DECODE_PICTURE", enabled);
        return this;
    }


    /**
     * 启动扫描
     */
    public void start() {
        this.intentIntegrator.initiateScan();
    }

    /**
     * 解析结果，onActivityResult使用
     */
    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns null for other request codes, so a caller can pass every activity result through
        // and check for null.
        if (requestCode == REQUEST_ZXING_CAPTURE) {
            IntentResult result = IntentIntegrator.parseActivityResult(resultCode, data);
            return result;
        }
        return null;
    }

}
