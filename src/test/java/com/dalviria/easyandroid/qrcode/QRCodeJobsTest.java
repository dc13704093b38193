/*
 * Checks the round trip from a generated share poster to the scanner's gallery decode. A poster
 * bitmap carrying a link is written as a PNG, and the capture screen is started and opened. Its
 * third title-bar slot is tapped to ask for an image, and a pick result naming the PNG path is
 * handed back. The test waits until the scanner finishes, then reads its result through
 * parseActivityResult with the capture request code, expecting the original link.
 */
package com.dalviria.easyandroid.qrcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.imageselector.ImageSelector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import cn.drabevex.bijia.AppRunner;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeJobsTest {

    @Test
    public void aSharePosterPickedFromTheGalleryIsReadBackByTheScanner() throws Exception {
        // The permissions in AppRunner.PERMISSIONS are granted first, so the capture screen can
        // reach its views without stopping at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppRunner.PERMISSIONS);
        EasyActivity caller = Robolectric.buildActivity(EasyActivity.class).setup().get();
        String link = "https://shop.test/invite?code=A7";
        Bitmap poster = QRCodeUtils.getShareQRCodeBitmap(caller, "", link);
        File file = new File(caller.getCacheDir(), "poster.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG at quality 100 is lossless, so the code modules reach the decoder exactly as
            // they were drawn.
            poster.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // decodePictureEnabled(true) gives the scanner its gallery entry; the intent is captured
        // from the caller and opened by AppRunner rather than launched directly.
        ZxingCapture.create(caller).decodePictureEnabled(true).start();
        Intent scan = shadowOf(caller).getNextStartedActivity();
        Activity scanner = AppRunner.open(scan);
        ((ViewGroup) scanner.findViewById(R.id.titlebar_third_layout)).getChildAt(0).performClick();
        // The tap must start the image selector's activity, named from ImageSelector's own
        // package.
        Intent pick = shadowOf(scanner).getNextStartedActivity();
        assertEquals(ImageSelector.class.getPackage().getName() + ".ImageSelectorActivity", pick.getComponent().getClassName());
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(file.getAbsolutePath());
        // The chosen file goes back as a one-element path list under "EXTRA_RESULT", with
        // RESULT_OK.
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("EXTRA_RESULT", chosen));
        // Decoding runs after the result arrives, so the test polls for up to 10000 ms until the
        // scanner is finishing.
        AppRunner.runUntil(scanner::isFinishing, 10000);

        ShadowActivity shadow = shadowOf(scanner);
        assertEquals(link, ZxingCapture.parseActivityResult(ZxingCapture.REQUEST_ZXING_CAPTURE, shadow.getResultCode(), shadow.getResultIntent()).getContents());
    }
}
