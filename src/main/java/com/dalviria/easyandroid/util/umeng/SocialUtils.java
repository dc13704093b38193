/*
 * Wraps the Umeng social SDK so the app can share media to QQ, Qzone, WeChat, WeChat Moments and
 * Weibo and read a platform's user profile. When social sharing is switched off, or a platform has
 * no app id configured, it falls back to the system share sheet through ShareUtils. initSocial
 * registers the share config and the per-platform keys that the SDK's share and auth calls use.
 * shareDisplayList asks for storage permission, opens the share board and routes each tap to
 * sharePlatform, the clipboard or the system sheet, building the fallback text and image with
 * getShareMergeContent and getShareImageUriFromMedia. onActivityResult and release pass the host
 * activity's result and teardown on to UMShareAPI.
 */
package com.dalviria.easyandroid.util.umeng;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyPreferences;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.dialog.LoadingDialogFragment;
import com.dalviria.easyandroid.easypermission.EasyPermission;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpCookie;
import com.dalviria.easyandroid.util.ConfigUtils;
import com.dalviria.easyandroid.util.PreferencesUtils;
import com.dalviria.easyandroid.util.ToastUtils;
import com.dalviria.easyandroid.util.character.Spanny;
import com.dalviria.easyandroid.util.encryption.MD5Utils;
import com.dalviria.easyandroid.util.share.ShareUtils;
import com.dalviria.easyandroid.util.system.AppUtils;
import com.dalviria.easyandroid.util.system.ClipboardUtils;

import java.util.ArrayList;
import java.util.List;

public class SocialUtils {

    public static void initSocial(Context context) {
        // 获取用户信息时需要授权
        UMShareConfig config = new UMShareConfig();
        // With this flag set, the SDK runs an authorization step before returning user info, which
        // is the request getPlatformInfo makes.
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(context).setShareConfig(config);
        // App ids are read as plain config and secrets through getDecryptConfig; an empty app id
        // read from the same keys is what checkPlatFormAppId later treats as "not enabled".
        PlatformConfig.setQQZone(ConfigUtils.getConfig(context, "social_qq_appid"),
                ConfigUtils.getDecryptConfig(context, "social_qq_appsecret"));
        PlatformConfig.setWeixin(ConfigUtils.getConfig(context, "social_weixin_appid"),
                ConfigUtils.getDecryptConfig(context, "social_weixin_appsecret"));
        // Weibo takes a redirect callback URL as a third argument, which the other two platforms
        // do not.
        PlatformConfig.setSinaWeibo(ConfigUtils.getConfig(context, "social_sina_appid"),
                ConfigUtils.getDecryptConfig(context, "social_sina_appsecret"),
                "https://sns.whalecloud.com/sina2/callback");
    }

    /**
     * Shows the share board for one media object, but only after storage permission is granted; on
     * denial no board opens and only a toast is shown.
     */
    public static void shareDisplayList(final EasyActivity activity, final BaseMediaObject media,
            final UMShareListener shareListener) {
        EasyPermission.with(activity)
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .start(new EasyPermission.PermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode, List<String> permissions) {
                        // Both callbacks dismiss any current loading dialog, so a caller may show
                        // one before calling this and rely on it being closed on either outcome.
                        LoadingDialogFragment.dismissCurrent(activity);
                        ShareAction shareAction = new ShareAction(activity)
                                .setDisplayList(getShareMediaDisplayList(activity))
                                .withText(media.getTitle());
                        // The copy-link button is added only for web media, because only UMWeb
                        // contributes a URL to the merged text that gets copied.
                        if (media instanceof UMWeb) {
                            // The keyword passed here is what onclick compares against
                            // snsPlatform.mKeyword, so both strings must stay identical or the tap
                            // does nothing.
                            shareAction.addButton(activity.getString(R.string.social_copy_link),
                                    "social_copy_link", "social_copy_link", "social_copy_link");
                        }
                        shareAction
                                .addButton(activity.getString(R.string.social_more), "social_more", "social_more",
                                        "social_more")
                                .setShareboardclickCallback(new ShareBoardlistener() {
                                    @Override
                                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                                        // Built-in platforms arrive with a non-null SHARE_MEDIA,
                                        // while buttons added through addButton arrive with null
                                        // media and are told apart only by their keyword.
                                        if (share_media != null) {
                                            sharePlatform(activity, share_media, media, shareListener);
                                        } else if (snsPlatform != null && snsPlatform.mKeyword.equals(
                                                "social_copy_link")) {
                                            // The success toast is shown before the copy and does
                                            // not depend on its result.
                                            ToastUtils.show(activity, R.string.social_copy_link_success);
                                            ClipboardUtils.copyToClipboard(activity,
                                                    getShareMergeContent(activity, media));
                                        } else if (snsPlatform != null && snsPlatform.mKeyword.equals("social_more")) {
                                            // "More" hands the merged text and any image to the
                                            // system share sheet with a null platform, so the user
                                            // picks the target app.
                                            ShareUtils.shareTo(activity, getShareMergeContent(activity, media),
                                                    null, getShareImageUriFromMedia(activity, media),
                                                    null);
                                        }
                                    }
                                })
                                .open(new ShareBoardConfig().setCancelButtonVisibility(false));
                    }

                    @Override
                    public void onPermissionDenied(int requestCode, List<String> permissions) {
                        // Denial shows the permission rationale text as a toast and does not retry
                        // the request.
                        LoadingDialogFragment.dismissCurrent(activity);
                        ToastUtils.show(activity, R.string.easypermission_rationale_dialog_message);
                    }
                });
    }

    /**
     * 根据平台分享，而非dialog
     *
     * @param activity
     * @param platform 分享平台
     * @param media 分享对象
     * @param shareListener 分享监听
     */
    public static void sharePlatform(EasyActivity activity, SHARE_MEDIA platform, BaseMediaObject media,
            UMShareListener shareListener) {
        // 如果未开启分享，则直接系统分享
        if (!TextUtils.equals(PreferencesUtils.get(activity, "social_enable",
                activity.getString(R.string.social_enable)), "1")) {
            // Taken whenever the stored flag, or the string resource default when nothing is
            // stored, is anything other than exactly "1"; the platform is still passed so
            // ShareUtils can aim at that app.
            ShareUtils.shareTo(activity, getShareMergeContent(activity, media), null,
                    getShareImageUriFromMedia(activity, media), platform);
        } else {
            // 检查是否开通对应AppId，未开通则系统分享
            if (checkPlatFormAppId(activity, platform)) {
                // checkUMShareListener replaces a null listener with a toast-only one, so the SDK
                // always receives a callback object.
                ShareAction shareAction = new ShareAction(activity).setPlatform(platform)
                        .setCallback(checkUMShareListener(activity, shareListener));
                // A null media, or a type other than the four checked below, ends without calling
                // share(), so nothing is sent and no callback fires.
                if (media != null) {
                    if (media instanceof UMWeb) {
                        if (platform == SHARE_MEDIA.SINA) {
                            // On Weibo a web link is sent as its thumbnail image plus the merged
                            // text (topic, title, description and, when enabled, the URL) instead
                            // of as a web card.
                            shareAction.withMedia(media.getThumbImage())
                                    .withText(getShareMergeContent(activity, media))
                                    .share();
                        } else {
                            // Other platforms receive the UMWeb card itself, with only the title
                            // as accompanying text.
                            shareAction.withMedia((UMWeb) media)
                                    .withText(media.getTitle())
                                    .share();
                        }
                    } else if (media instanceof UMImage) {
                        shareAction.withMedia((UMImage) media)
                                .withText(media.getTitle())
                                .share();
                    } else if (media instanceof UMVideo) {
                        shareAction.withMedia((UMVideo) media)
                                .withText(media.getTitle())
                                .share();
                    } else if (media instanceof UMusic) {
                        shareAction.withMedia((UMusic) media)
                                .withText(media.getTitle())
                                .share();
                    }
                }
            } else {
                ShareUtils.shareTo(activity, getShareMergeContent(activity, media), null,
                        getShareImageUriFromMedia(activity, media), platform);
            }
        }
    }

    /**
     * 获取平台用户信息，需已安装对应app
     *
     * @param activity
     * @param platform
     * @param umAuthListener
     */
    public static void getPlatformInfo(Activity activity, SHARE_MEDIA platform,
            UMAuthListener umAuthListener) {
        // A null activity or platform returns silently, and the listener is never called.
        if (activity != null && platform != null) {
            // If the client app is missing, checkPlatFormInstall has already shown a toast, and
            // the request is skipped without notifying the listener.
            if (checkPlatFormInstall(activity, platform)) {
                UMShareAPI.get(activity).getPlatformInfo(activity, platform, umAuthListener);
            }
        }
    }

    /**
     * 分享，目前不需要进行回调操作，直接转发给平台
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (activity != null) {
            // The host activity has to call this from its own onActivityResult so the SDK receives
            // the results of the platform apps it launched.
            UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 释放
     * @param activity
     */
    public static void release(Activity activity) {
        if (activity != null) {
            // The host activity's teardown should call this to let UMShareAPI free what it holds
            // for the session.
            UMShareAPI.get(activity).release();
        }
    }

    /**
     * 检测是否安装app
     */
    public static boolean checkPlatFormInstall(Context context, SHARE_MEDIA platform) {
        // QQ and Qzone share the QQ client, and WeChat and Moments share the WeChat client; for
        // example, WEIXIN_CIRCLE without com.tencent.mm shows the WeChat toast and returns false.
        if (SHARE_MEDIA.QQ == platform || SHARE_MEDIA.QZONE == platform) {
            if (!AppUtils.hasInstall(context, "com.tencent.mobileqq")) {
                ToastUtils.show(context, R.string.social_qq_not_install);
                return false;
            }
        } else if (SHARE_MEDIA.WEIXIN == platform || SHARE_MEDIA.WEIXIN_CIRCLE == platform) {
            if (!AppUtils.hasInstall(context, "com.tencent.mm")) {
                ToastUtils.show(context, R.string.social_weixin_not_install);
                return false;
            }
        } else if (SHARE_MEDIA.SINA == platform) {
            if (!AppUtils.hasInstall(context, "com.sina.weibo")) {
                ToastUtils.show(context, R.string.social_weibo_not_install);
                return false;
            }
        } else if (SHARE_MEDIA.FACEBOOK == platform) {
            if (!AppUtils.hasInstall(context, "com.facebook.katana")) {
                ToastUtils.show(context, R.string.social_facebook_not_install);
                return false;
            }
        } else if (SHARE_MEDIA.TWITTER == platform) {
            if (!AppUtils.hasInstall(context, "com.twitter.android")) {
                ToastUtils.show(context, R.string.social_twitter_not_install);
                return false;
            }
        }
        // Platforms not matched above are reported as installed without any check.
        return true;
    }

    /**
     * 检测是否开通AppId
     */
    public static boolean checkPlatFormAppId(Context context, SHARE_MEDIA platform) {
        // Uses the same platform grouping as the install check, but tests whether the config value
        // for the platform's app id is non-empty; it shows no toast.
        if (SHARE_MEDIA.QQ == platform || SHARE_MEDIA.QZONE == platform) {
            if (TextUtils.isEmpty(ConfigUtils.getConfig(context, "social_qq_appid"))) {
                return false;
            }
        } else if (SHARE_MEDIA.WEIXIN == platform || SHARE_MEDIA.WEIXIN_CIRCLE == platform) {
            if (TextUtils.isEmpty(ConfigUtils.getConfig(context, "social_weixin_appid"))) {
                return false;
            }
        } else if (SHARE_MEDIA.SINA == platform) {
            if (TextUtils.isEmpty(ConfigUtils.getConfig(context, "social_sina_appid"))) {
                return false;
            }
        } else if (SHARE_MEDIA.FACEBOOK == platform) {
            if (TextUtils.isEmpty(ConfigUtils.getConfig(context, "social_facebook_appid"))) {
                return false;
            }
        } else if (SHARE_MEDIA.TWITTER == platform) {
            if (TextUtils.isEmpty(ConfigUtils.getConfig(context, "social_twitter_appid"))) {
                return false;
            }
        }
        // Platforms not matched above are treated as having an app id, so sharePlatform uses the
        // SDK for them.
        return true;
    }

    /**
     * 检测是否需要空的监听
     */
    public static UMShareListener checkUMShareListener(final Context context, UMShareListener shareListener) {
        // The default listener toasts on start and on error and stays silent on result and cancel;
        // a caller-supplied listener is returned unchanged.
        if (shareListener == null) {
            shareListener = new UMShareListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                    ToastUtils.show(context, R.string.social_share_start);
                }

                @Override
                public void onResult(SHARE_MEDIA share_media) {
                }

                @Override
                public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                    // String concatenation turns a null exception message into the text "null"
                    // after the error prefix.
                    ToastUtils.show(context,
                            context.getString(R.string.social_share_error) + throwable.getMessage());
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media) {
                }
            };
        }
        return shareListener;
    }

    /**
     * 系统默认的分享渠道排列
     */
    public static SHARE_MEDIA[] getShareMediaDisplayList(Context context) {
        // The fixed order QQ, Qzone, WeChat, Moments, Weibo is the order of the platform icons on
        // the board.
        List<SHARE_MEDIA> displayList = new ArrayList<>();
        displayList.add(SHARE_MEDIA.QQ);
        displayList.add(SHARE_MEDIA.QZONE);
        displayList.add(SHARE_MEDIA.WEIXIN);
        displayList.add(SHARE_MEDIA.WEIXIN_CIRCLE);
        displayList.add(SHARE_MEDIA.SINA);
        return displayList.toArray(new SHARE_MEDIA[displayList.size()]);
    }

    /**
     * 获取分享内容
     */
    public static String getShareMergeContent(Context context, BaseMediaObject mediaObject) {
        // 拼凑内容
        Spanny spanny = new Spanny();
        // A null media yields an empty string. Otherwise, with topic "News", title "Hi" and
        // description "Read", the text starts "#News# Hi \nRead \n", and web media then gets its
        // URL appended.
        if (mediaObject != null) {
            String shareTopic = PreferencesUtils.get(context, "share_topic", "");
            if (!TextUtils.isEmpty(shareTopic)) {
                spanny.append("#" + shareTopic + "# ");
            }
            if (!TextUtils.isEmpty(mediaObject.getTitle())) {
                spanny.append(mediaObject.getTitle() + " \n");
            }
            if (!TextUtils.isEmpty(mediaObject.getDescription())) {
                spanny.append(mediaObject.getDescription() + " \n");
            }
            if (mediaObject instanceof UMWeb) {
                // share_with_link defaults to "1", so links are included unless that preference
                // holds some other value.
                boolean needLink = TextUtils.equals(PreferencesUtils.get(context,
                        "share_with_link", "1"), "1");
                if (needLink) {
                    spanny.append(mediaObject.toUrl());
                }
            }
        }
        return spanny.toString();
    }

    /**
     * 获取分享图片的路径或链接
     */
    public static List<String> getShareImageUriFromMedia(Context context, BaseMediaObject mediaObject) {
        UMImage umimage = null;
        // Web media contributes its thumbnail, which is cast to UMImage, and image media is used
        // directly; every other type leaves umimage null and the method returns null.
        if (mediaObject instanceof UMWeb && mediaObject.getThumbImage() != null) {
            umimage = (UMImage) mediaObject.getThumbImage();
        } else if (mediaObject instanceof UMImage) {
            umimage = (UMImage) mediaObject;
        }
        // 转发给系统
        if (umimage != null) {
            // An existing local file takes priority over a URL. A URL is used only if
            // URLUtil.isNetworkUrl accepts it (http or https). The result is always a one-element
            // list or null.
            if (umimage.asFileImage() != null && umimage.asFileImage().exists()) {
                List<String> imageUri = new ArrayList<>();
                imageUri.add(umimage.asFileImage().getAbsolutePath());
                return imageUri;
            } else if (umimage.asUrlImage() != null && URLUtil.isNetworkUrl(umimage.asUrlImage())) {
                List<String> imageUri = new ArrayList<>();
                imageUri.add(umimage.asUrlImage());
                return imageUri;
            }
        }
        return null;
    }

    /**
     * 获取分享App链接
     */
    public static String getShareAppUrl(Context context) {
        // The base comes from the share_url preference. The path is the MD5 of the current
        // millisecond count, so each call produces a different path; at 1000 ms the path would be
        // md5("1000"). The query carries d=share, the userId cookie for the server URL and the
        // package name.
        return EasyHttp.getUrl(context, PreferencesUtils.get(context, "share_url",
                "http://share-host.example") + "/" + MD5Utils.md5((System.currentTimeMillis() + "")) + "?d=share")
                .param("uid", EasyHttpCookie.getCookie(EasyPreferences.getServerUrl(context), "userId"))
                .param("pkgname", context.getPackageName())
                .toString();
    }

    /**
     * 获取分享标题
     */
    public static String getShareTitle(Context context) {
        // A stored preference overrides the string resource, which is returned only when nothing
        // is stored under social_share_title.
        return PreferencesUtils.get(context, "social_share_title",
                context.getString(R.string.social_share_title));
    }

    /**
     * 获取分享描述
     */
    public static String getShareDescription(Context context) {
        // Follows the same rule as the title: the social_share_description preference is used if
        // present, otherwise the string resource.
        return PreferencesUtils.get(context, "social_share_description",
                context.getString(R.string.social_share_description));
    }
}
