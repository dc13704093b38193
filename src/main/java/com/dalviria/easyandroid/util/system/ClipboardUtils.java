/*
 * Writes text, intents or URIs to the system clipboard as a single-item ClipData, and reads back
 * the first item of the primary clip. Each reader goes through getClipboard, which returns null
 * when nothing is on the clipboard.
 */
package com.dalviria.easyandroid.util.system;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ClipboardUtils {
    public static void copyToClipboard(Context context, String text) {
        // The first argument of each ClipData factory is only the clip's label; every overload
        // ends in the ClipData version, which replaces the current primary clip.
        copyToClipboard(context, ClipData.newPlainText("text", text));
    }

    public static void copyToClipboard(Context context, Intent intent) {
        copyToClipboard(context, ClipData.newIntent("intent", intent));
    }

    public static void copyToClipboard(Context context, Uri uri) {
        copyToClipboard(context, ClipData.newRawUri("rawuri", uri));
    }

    public static void copyToClipboard(Context context, ClipData clipData) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(clipData);
    }

    public static CharSequence getClipboardText(Context context) {
        ClipData clipData = getClipboard(context);
        if (clipData != null && clipData.getItemCount() > 0) {
            // coerceToText also turns a URI or intent item into text, so any clip type yields
            // something; "" means the clipboard is empty or has no items.
            return clipData.getItemAt(0).coerceToText(context);
        } else {
            return "";
        }
    }

    public static Intent getClipboardIntent(Context context) {
        ClipData clipData = getClipboard(context);
        // Returns null when the first item holds text or a URI instead of an intent; items after
        // the first are never read.
        if (clipData != null && clipData.getItemCount() > 0 && clipData.getItemAt(0).getIntent() != null) {
            return clipData.getItemAt(0).getIntent();
        } else {
            return null;
        }
    }

    public static Uri getClipboardUri(Context context) {
        ClipData clipData = getClipboard(context);
        if (clipData != null && clipData.getItemCount() > 0 && clipData.getItemAt(0).getUri() != null) {
            return clipData.getItemAt(0).getUri();
        } else {
            return null;
        }
    }

    public static ClipData getClipboard(Context context) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager.hasPrimaryClip()) {
            return manager.getPrimaryClip();
        } else {
            return null;
        }
    }
}
