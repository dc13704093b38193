/*
 * Scan screen hosting a DecoratedBarcodeView driven by a zxing CaptureManager, under a transparent
 * title bar with back, torch and, optionally, gallery actions. Each lifecycle, permission and
 * saved-state callback is forwarded to the manager, which runs the camera decode started in
 * onCreate. A picture picked from the gallery is decoded with QRCodeUtils. If it yields text, it
 * is returned in the same result Intent form as a camera scan, so ZxingCapture.parseActivityResult
 * reads both alike.
 */
package com.dalviria.easyandroid.qrcode;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.imageselector.ImageSelector;
import com.dalviria.easyandroid.statusbar.StatusBarUtils;
import com.dalviria.easyandroid.util.res.DimenUtils;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

public class ZxingCaptureActivity extends EasyActivity {

    private CaptureManager capture;
    private DecoratedBarcodeView mBarcodeScannerView;
    private TitleBar mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zxing_capture_activity);

        mBarcodeScannerView = ViewFindUtils.findView(this, R.id.zxing_barcode_scanner);
        // The manager reads its scan options from the launching Intent and restores saved state,
        // and decode() starts decoding from the camera.
        capture = new CaptureManager(this, mBarcodeScannerView);
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();
        mTitleBar = ViewFindUtils.findView(this, R.id.titlebar);
        mTitleBar.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        mTitleBar.setLeftAction(getResources().getDimensionPixelSize(R.dimen.titlebar_item_padding), DimenUtils.dp2px(this, 6), new TitleBar.BackAction(this));
        mTitleBar.setRightAction(getResources().getDimensionPixelSize(R.dimen.titlebar_item_padding), DimenUtils.dp2px(this, 6), new TitleBar.AbstractAction(R.drawable.zxing_capture_flashlight) {
            @Override
            public void performAction(View view) {
                // 开关手电筒
                if (view.isSelected()) {
                    mBarcodeScannerView.setTorchOff();
                    view.setSelected(false);
                } else {
                    mBarcodeScannerView.setTorchOn();
                    view.setSelected(true);
                }
            }
        });
        // The gallery action appears only when ZxingCapture.decodePictureEnabled(true) put a true
        // DECODE_PICTURE into the Intent.
        if(getIntent().hasExtra("DECODE_PICTURE") && getIntent().getBooleanExtra("DECODE_PICTURE", false)){
            mTitleBar.setThirdAction(getResources().getDimensionPixelSize(R.dimen.titlebar_item_padding), DimenUtils.dp2px(this, 6), new TitleBar.AbstractAction(R.drawable.zxing_capture_picture) {
                @Override
                public void performAction(View view) {
                    // 选择图片识别
                    ImageSelector.create()
                            .start(ZxingCaptureActivity.this);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarding each lifecycle callback keeps the manager's camera and decoder state in step
        // with the activity.
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the first chance at each key event, and only keys it does not
        // handle reach the default handling.
        return mBarcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10041：图片选择的请求码
        if(requestCode == 10041 && resultCode == RESULT_OK && data != null){
            // Only the first selected entry is used, cast to a path String and decoded.
            List<?> selectList = ImageSelector.getSelectList(data);
            QRCodeUtils.decodeQRCodeBitmap(this, (String) selectList.get(0), new Consumer<Result>() {
                @Override
                public void accept(Result result) throws Throwable {
                    // An empty-text Result means nothing was found, so the screen stays open
                    // without setting a result.
                    if(result != null && !TextUtils.isEmpty(result.getText())){
                        // Wraps the decoded Result in a BarcodeResult with no source image, so
                        // CaptureManager builds the same result Intent a camera scan produces.
                        Intent intent = CaptureManager.resultIntent(new BarcodeResult(result, null), null);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }
    }

    @Override
    protected void setStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // statusbar margin
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) findViewById(R.id.titlebar).getLayoutParams();
            marginLayoutParams.setMargins(marginLayoutParams.leftMargin, marginLayoutParams.topMargin + StatusBarUtils.getStatusBarHeight(this), marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin);
        }
        StatusBarUtils.setTranslucentForImageView(this, 0, null);
    }
}
