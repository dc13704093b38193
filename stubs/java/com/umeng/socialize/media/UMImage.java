// Stand-in for the UMeng share SDK: an image to share, from a URL or a bitmap (a bitmap is written to a cache file).
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UMImage extends BaseMediaObject {

    private Context context;
    private Bitmap bitmap;
    private File file;

    public UMImage(Context context, String imageUrl) {
        this.url = imageUrl;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.context = context.getApplicationContext();
        this.bitmap = bitmap;
    }

    /**
     * The bitmap as a JPEG in the app's cache dir, written on first call; null for a URL image.
     */
    public File asFileImage() {
        if (file == null && bitmap != null) {
            File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            File out = new File(dir, "umimage_" + System.identityHashCode(bitmap) + ".jpg");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                file = out;
            } catch (IOException e) {
                return null;
            }
        }
        return file;
    }

    public String asUrlImage() {
        return url;
    }
}
