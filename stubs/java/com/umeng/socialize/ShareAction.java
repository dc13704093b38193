// Stand-in for the UMeng share SDK: the share board is a plain dialog; sharing to a platform answers onError.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private final List<SnsPlatform> buttons = new ArrayList<>();
    private ShareBoardlistener boardListener;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction withText(String text) {
        // The text is dropped, where UMeng's ShareAction keeps it as share content.
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        // Media of every kind is dropped the same way.
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        return this;
    }

    public ShareAction withMedia(UMVideo media) {
        return this;
    }

    public ShareAction withMedia(UMusic media) {
        return this;
    }

    /**
     * A custom board button; the listener gets it with a null platform.
     */
    public ShareAction addButton(String showWord, String keyword, String icon, String grayIcon) {
        // Icon names are ignored, so the board shows words only.
        SnsPlatform button = new SnsPlatform();
        button.mShowWord = showWord;
        button.mKeyword = keyword;
        buttons.add(button);
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    /**
     * Opens the board: the display list's platforms, then the custom buttons; the tapped one goes to the listener.
     */
    public void open(ShareBoardConfig config) {
        final List<SnsPlatform> items = new ArrayList<>();
        for (SHARE_MEDIA media : displayList) {
            SnsPlatform item = new SnsPlatform();
            item.mShowWord = getShowWord(media);
            item.mKeyword = media.name();
            item.mPlatform = media;
            items.add(item);
        }
        items.addAll(buttons);
        String[] words = new String[items.size()];
        for (int i = 0; i < words.length; i++) {
            words[i] = items.get(i).mShowWord;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setItems(words, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (boardListener != null) {
                            boardListener.onclick(items.get(which), items.get(which).mPlatform);
                        }
                    }
                });
        if (config.isCancelButtonVisibility()) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        builder.show();
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Answers the callback's onError on the main thread: the platform isn't available here.
     */
    public void share() {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(platform, new Throwable((platform == null ? "" : platform.name()) + " is not available here"));
            }
        });
    }

    private static String getShowWord(SHARE_MEDIA media) {
        switch (media) {
            case QQ:
                return "QQ";
            case QZONE:
                return "QQ空间";
            case WEIXIN:
                return "微信";
            case WEIXIN_CIRCLE:
                return "朋友圈";
            case SINA:
                return "新浪微博";
            case FACEBOOK:
                return "Facebook";
            default:
                return "Twitter";
        }
    }
}
