package cn.drabevex.android.alimama;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.content.ContextCompat;

import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.util.encryption.MD5Utils;
import com.dalviria.easyandroid.util.file.CacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import cn.drabevex.android.R;
import cn.drabevex.bijia.AppRunner;
import cn.drabevex.dailycoupon.ui.goods.GoodsDetailActivity;
import cn.drabevex.stub.BackendStandIn;

import static cn.drabevex.dailycoupon.ui.goods.GoodsJobsTest.clipboard;
import static cn.drabevex.dailycoupon.ui.goods.GoodsJobsTest.main;
import static cn.drabevex.dailycoupon.ui.goods.GoodsJobsTest.tap;
import static cn.drabevex.dailycoupon.ui.goods.GoodsJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Taobao actions of the goods detail: token, open, poster.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h2400dp")
public class AliMamaUtilsTest {

    @Test
    public void taobaoActionsFromDetail() {
        BackendStandIn.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppRunner.PERMISSIONS);
        Activity main = main();
        // Starts the detail page through a class action with an item id; the activity is opened
        // from the intent the main screen started.
        EasyTypeAction.startAction(main, "", "class", GoodsDetailActivity.class.getName(), "itemId=610000000001");
        Activity detail = AppRunner.open(shadowOf(main).getNextStartedActivity());
        waitFor(detail, "领券购买");

        tap(detail, "复制口令");
        // Copying the token must put text with a currency sign on the clipboard within 5 seconds.
        assertTrue(AppRunner.runUntil(() -> clipboard(detail).contains("￥"), 5000));

        Activity web = tap(detail, "领券购买");
        // Buy opens a web page whose url extra carries the same item id.
        assertTrue(web.getIntent().getStringExtra("url").contains("/uland?itemId=610000000001"));

        tap(detail, "分享");
        // The poster is cached under the MD5 of its image URL plus .png.
        File poster = new File(CacheUtils.getCacheImgDir(detail), MD5Utils.md5(
                "https://api.shopping-guide.example/img/goods_01_1.png") + ".png");
        // The share board asks for storage once the poster is written whole.
        assertTrue(AppRunner.runUntil(() -> shadowOf(detail).peekNextStartedActivity() != null && shadowOf(detail)
                .peekNextStartedActivity().getComponent().getClassName().endsWith("EasyPermissionActivity"), 10000));
        Bitmap bitmap = BitmapFactory.decodeFile(poster.getAbsolutePath());
        int badge = ContextCompat.getColor(detail, R.color.goods_list_item_coupon_background);
        // The coupon badge, the widest run of its colour, sits at the end of the price line and leaves the price free.
        int widest = 0;
        // Scans every row for the longest unbroken run of pixels exactly matching the badge
        // colour.
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0, run = 0; x < bitmap.getWidth(); x++) {
                run = bitmap.getPixel(x, y) == badge ? run + 1 : 0;
                widest = Math.max(widest, run);
            }
        }
        // For a 720-pixel-wide poster the run must be over 72 and under 360 pixels.
        assertTrue("badge width " + widest, widest > bitmap.getWidth() / 10 && widest < bitmap.getWidth() / 2);
    }

    @Test
    public void posterImageKeepsItsShape() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wide.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // 1000x500 scaled to width 720 gives 720 * 500 / 1000 = 360, the same 2:1 shape.
        Bitmap bitmap = AliMamaUtils.getBitmap(file.getAbsolutePath(), 720);
        assertEquals(720, bitmap.getWidth());
        assertEquals(360, bitmap.getHeight());
    }
}
