/*
 * Runs the image selector flows against MediaStoreProvider, registered under MediaStore.AUTHORITY:
 * picking a gallery picture, taking a photo across activity recreation, and opening
 * ImageDetailListActivity at a given index. putImage writes a real PNG and adds a row to the
 * shared ROWS cursor. query returns that cursor for every URI, so the selector sees the images the
 * test put in. Native graphics mode gives Bitmap real pixel and compression work, which putImage
 * needs in order to write actual image bytes.
 */
package com.dalviria.easyandroid.imageselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.util.ClickUtils;
import com.dalviria.easyandroid.view.banner.EasyBannerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import cn.drabevex.bijia.AppRunner;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSelectorJobsTest {

    /** The device's media store, holding the rows a test puts in. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * One static cursor serves every query. Projection, selection and sort order are ignored,
         * so rows stay in the order they were added and are never filtered.
         */
        static final MatrixCursor ROWS = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE});

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded, so Robolectric.setupContentProvider
            // can register it.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return ROWS;
        }

        @Override
        public String getType(Uri uri) {
            // This and the write overrides below do nothing; the tests only read from the store.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Writes a small PNG to the camera folder and lists it in the media store. */
    static File putImage(String name, long dateAdded) throws Exception {
        // Files go under DCIM/Camera on external storage; mkdirs returning false because the
        // folder already exists is harmless.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File file = new File(dir, name);
        // An 8 by 8 red bitmap is enough for a decodable PNG with a non-zero length.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // dateAdded fills both _ID and DATE_ADDED, so the two images get ids 200 and 100. The file
        // length is read after the stream has closed.
        MediaStoreProvider.ROWS.addRow(new Object[]{dateAdded, file.getAbsolutePath(), name, dateAdded, "image/png", file.length()});
        return file;
    }

    @Test
    public void aPictureChosenInTheGalleryIsHandedBackToTheCaller() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppRunner.PERMISSIONS);
        // newest has the later dateAdded, 200 against 100. The test expects it at grid position 1,
        // after the camera cell at position 0 that showCamera(true) adds, so the grid lists the
        // newest image first.
        File newest = putImage("newest.png", 200);
        putImage("older.png", 100);
        EasyActivity caller = Robolectric.buildActivity(EasyActivity.class).setup().get();

        ImageSelector.create().showCamera(true).start(caller);
        Intent pick = shadowOf(caller).getNextStartedActivity();
        Activity selector = AppRunner.open(pick);
        AppRunner.follow(selector, 2000);
        RecyclerView grid = selector.findViewById(R.id.image_selector_recyclerview);
        // Three children means the camera cell and both images have been bound.
        AppRunner.runUntil(() -> grid.getChildCount() >= 3, 3000);
        ClickUtils.lastClickTime = 0;
        grid.getChildAt(1).performClick();
        AppRunner.run(100);
        ArrayList<View> done = new ArrayList<>();
        // The finish button is located by its label. After one selection the label shows 1 chosen
        // out of a limit of 9.
        selector.getWindow().getDecorView().findViewsWithText(done, "完成(1/9)", View.FIND_VIEWS_WITH_TEXT);
        ClickUtils.lastClickTime = 0;
        done.get(0).performClick();

        ShadowActivity shadow = shadowOf(selector);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result is also delivered to the caller, as it would be on return. The chosen paths
        // are read from the result intent with getSelectList.
        shadowOf(caller).receiveResult(pick, shadow.getResultCode(), shadow.getResultIntent());
        assertEquals("[" + newest.getAbsolutePath() + "]", ImageSelector.getSelectList(shadow.getResultIntent()).toString());
    }

    @Test
    public void aPhotoTakenWhileTheSelectorWasRecreatedIsStillHandedBack() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppRunner.PERMISSIONS);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // An activity with an ACTION_IMAGE_CAPTURE filter and the default category is registered,
        // so the capture intent has something to resolve to.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capturing);
        // EXTRA_MULTI_MODE false puts the selector in single mode, and the test expects one
        // captured photo to finish with RESULT_OK straight away.
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), ImageSelectorActivity.class).putExtra(ImageSelectorActivity.EXTRA_MULTI_MODE, false);
        ActivityController<ImageSelectorActivity> selector = Robolectric.buildActivity(ImageSelectorActivity.class, pick).setup();
        AppRunner.follow(selector.get(), 2000);
        selector.get().showCameraAction();
        AppRunner.follow(selector.get(), 2000);
        Intent capture = shadowOf(selector.get()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        // recreate destroys and rebuilds the selector before the camera result arrives, and the
        // result carries a null data intent. The .jpg path in the result can therefore only come
        // from state the selector kept across recreation.
        selector.recreate();
        shadowOf(selector.get()).receiveResult(capture, Activity.RESULT_OK, null);
        ShadowActivity shadow = shadowOf(selector.get());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(ImageSelector.getSelectList(shadow.getResultIntent()).get(0).endsWith(".jpg"));
    }

    @Test
    public void theImageViewerOpensAtTheIndexItIsGiven() {
        EasyActivity goods = Robolectric.buildActivity(EasyActivity.class).setup().get();
        // index=2 with _integer=index makes index an int extra, and list carries a JSON array of
        // three URLs as one string. The viewer should open on the third page, position 2.
        EasyTypeAction.startAction(goods, "", "class", ImageDetailListActivity.class.getName(),
                "index=2&_integer=index&list=[\"https://img.test/a.png\",\"https://img.test/b.png\",\"https://img.test/c.png\"]");
        Activity viewer = AppRunner.open(shadowOf(goods).getNextStartedActivity());
        RecyclerView pages = ((EasyBannerLayout) viewer.findViewById(R.id.image_detail_list_image_banner)).getEasyBannerView();
        // The position is read from the banner's RecyclerView, so 2 means the viewer scrolled to
        // the given index when it opened.
        assertEquals(2, ((LinearLayoutManager) pages.getLayoutManager()).findFirstVisibleItemPosition());
    }
}
