/*
 * Helpers for sharing text, links and images from an EasyActivity, and for opening chat, profile
 * or group pages in other installed apps. Each open method takes an id or falls back to a
 * ConfigUtils value. It checks that the target package is installed, then passes a URI or class
 * name to EasyTypeAction.startAction with one of the request codes. shareDisplayList asks for
 * storage permission and opens a share board; its clicks call shareTo or saveImageToPictures, or
 * copy the text built by getShareMergeContent. shareTo and saveImageToPictures turn image paths or
 * URLs into Uris on an IO thread and finish on the main thread, and getShareQRCodeBitmap joins an
 * image with a QR code.
 */
package com.dalviria.easyandroid.util.share;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.dialog.LoadingDialogFragment;
import com.dalviria.easyandroid.easypermission.EasyPermission;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.utils.FileDownloadUtils;
import com.dalviria.easyandroid.qrcode.QRCodeUtils;
import com.dalviria.easyandroid.util.ConfigUtils;
import com.dalviria.easyandroid.util.PreferencesUtils;
import com.dalviria.easyandroid.util.ToastUtils;
import com.dalviria.easyandroid.util.character.Spanny;
import com.dalviria.easyandroid.util.encryption.MD5Utils;
import com.dalviria.easyandroid.util.file.CacheUtils;
import com.dalviria.easyandroid.util.image.ImageUtils;
import com.dalviria.easyandroid.util.res.DimenUtils;
import com.dalviria.easyandroid.util.system.ActivityUtils;
import com.dalviria.easyandroid.util.system.AppUtils;
import com.dalviria.easyandroid.util.system.ClipboardUtils;
import com.dalviria.easyandroid.util.system.PackageManagerUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * Stateless holder of static methods; the only shared state is the request-code constants, plus
 * values read from ConfigUtils and PreferencesUtils on each call.
 */
public class ShareUtils {

    /**
     * Passed to startActivityForResult for the share chooser, so the activity's onActivityResult
     * can tell the share result apart from other requests.
     */
    public static final int REQUEST_SHARE = 10061;
    /**
     * The remaining codes are handed to EasyTypeAction.startAction by the matching open method,
     * one code per target page.
     */
    public static final int REQUEST_OPEN_QQ = 10062;
    public static final int REQUEST_OPEN_QQ_CARD = 10063;
    public static final int REQUEST_OPEN_QQ_GROUP = 10064;
    public static final int REQUEST_OPEN_WEIXIN = 10065;
    public static final int REQUEST_OPEN_WEIBO = 10066;

    /**
     * Returns false without launching anything when no number is given or configured, or when the
     * package is missing; otherwise returns whatever startAction reports.
     */
    public static boolean openQQChat(Activity activity, String qqNumber) {
        // A null or empty argument falls back to the "qq_number" config value, so callers may pass
        // null to use the app-wide default.
        String mQQNumber = qqNumber;
        if (TextUtils.isEmpty(mQQNumber)) {
            mQQNumber = ConfigUtils.getConfig(activity, "qq_number");
        }
        if (TextUtils.isEmpty(mQQNumber)) {
            return false;
        }
        if (!AppUtils.hasInstall(activity, "com.tencent.mobileqq")) {
            return false;
        }

        // The number is appended to the URI unencoded, so it must already be a plain digit string
        // for the URI to stay valid.
        return EasyTypeAction.startAction(activity, "", "action", "mqqwpa://im/chat?chat_type=wpa&version=1&uin=" + mQQNumber, "pkgname=com.tencent.mobileqq", REQUEST_OPEN_QQ);
    }

    /**
     * Same fallback and install checks as openQQChat; only the URI and the request code differ.
     */
    public static boolean openQQCard(Activity activity, String qqNumber) {
        String mQQNumber = qqNumber;
        if (TextUtils.isEmpty(mQQNumber)) {
            mQQNumber = ConfigUtils.getConfig(activity, "qq_number");
        }
        if (TextUtils.isEmpty(mQQNumber)) {
            return false;
        }
        if (!AppUtils.hasInstall(activity, "com.tencent.mobileqq")) {
            return false;
        }

        return EasyTypeAction.startAction(activity, "", "action", "mqqapi://card/show_pslcard?src_type=internal&source=sharecard&version=1&uin=" + mQQNumber, "pkgname=com.tencent.mobileqq", REQUEST_OPEN_QQ_CARD);
    }

    /**
     * Chooses between two URIs: a key stored in config under "qq_group_key_" plus the group number
     * wins, otherwise the group number itself is used.
     */
    public static boolean openQQGroupCard(Activity activity, String qqGroupNumber) {
        String mQQGroupNumber = qqGroupNumber;
        if (TextUtils.isEmpty(mQQGroupNumber)) {
            mQQGroupNumber = ConfigUtils.getConfig(activity, "qq_group_number");
        }
        // The key is looked up for the number after the config fallback, so a group taken from
        // "qq_group_number" can still find its key.
        String uinKey = ConfigUtils.getConfig(activity, "qq_group_key_" + mQQGroupNumber);
        if (TextUtils.isEmpty(mQQGroupNumber)) {
            return false;
        }
        if (!AppUtils.hasInstall(activity, "com.tencent.mobileqq")) {
            return false;
        }
        if (!TextUtils.isEmpty(uinKey)) {
            // The key is appended to an already percent-encoded URL that sits inside the URI, so
            // the key must need no escaping of its own.
            return EasyTypeAction.startAction(activity, "", "action", "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + uinKey, "pkgname=com.tencent.mobileqq", REQUEST_OPEN_QQ_GROUP);
        } else {
            return EasyTypeAction.startAction(activity, "", "action", "mqqapi://card/show_pslcard?src_type=internal&source=qrcode&version=1&card_type=group&uin=" + mQQGroupNumber, "pkgname=com.tencent.mobileqq", REQUEST_OPEN_QQ_GROUP);
        }
    }

    /**
     * Unlike the other open methods, this one launches the app by package name only and does not
     * pass the name to the launched app.
     */
    public static boolean openWeixin(Activity activity, String weixinName) {
        String mWeixinName = weixinName;
        if (TextUtils.isEmpty(mWeixinName)) {
            mWeixinName = ConfigUtils.getConfig(activity, "weixin_name");
        }
        if (TextUtils.isEmpty(mWeixinName)) {
            return false;
        }
        if (!AppUtils.hasInstall(activity, "com.tencent.mm")) {
            return false;
        }
        // The name is put on the clipboard before the launch, and this happens only after both
        // checks have passed.
        ClipboardUtils.copyToClipboard(activity, mWeixinName);
        return EasyTypeAction.startAction(activity, "微信", "app", "com.tencent.mm", "", REQUEST_OPEN_WEIXIN);
    }

    /**
     * The id goes into the extras string as "uid" next to the package name, and startAction opens
     * the profile class by class name.
     */
    public static boolean openWeiboProfileInfo(Activity activity, String weiboId) {
        String mWeiboId = weiboId;
        if (TextUtils.isEmpty(mWeiboId)) {
            mWeiboId = ConfigUtils.getConfig(activity, "weibo_id");
        }
        if (TextUtils.isEmpty(mWeiboId)) {
            return false;
        }
        if (!AppUtils.hasInstall(activity, "com.sina.weibo")) {
            return false;
        }

        return EasyTypeAction.startAction(activity, "", "class", "com.sina.weibo.page.ProfileInfoActivity", "pkgname=com.sina.weibo&uid=" + mWeiboId, REQUEST_OPEN_WEIBO);
    }

    /**
     * The board is built only after storage permission is granted; on denial the loading dialog is
     * dismissed and a rationale toast shown, and no board appears.
     */
    public static void shareDisplayList(final EasyActivity activity, final String text, final String url, final List<String> imageList) {
        EasyPermission.with(activity).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).start(new EasyPermission.PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode, List<String> grantedList) {
                LoadingDialogFragment.dismissCurrent(activity);
                // The image count drives which platforms appear: a null or empty list hides the
                // two platforms that getShareMediaDisplayList adds only for images.
                ShareAction shareAction = new ShareAction(activity).withText(text).setDisplayList(getShareMediaDisplayList(activity, imageList == null ? 0 : imageList.size()));
                // The copy-link button appears only for a non-empty network URL, so a relative
                // path or a local file path gets no such button.
                if (!TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url)) {
                    shareAction.addButton(activity.getString(R.string.social_copy_link), "social_copy_link", "social_copy_link", "social_copy_link");
                }
                if (imageList != null && imageList.size() > 0) {
                    shareAction.addButton(activity.getString(R.string.social_save_image), "social_save_image", "social_save_image", "social_save_image");
                }
                // The "more" button is always added, so the board has at least this custom entry
                // even with no text, URL or images.
                shareAction.addButton(activity.getString(R.string.social_more), "social_more", "social_more", "social_more");

                // Custom buttons arrive with a null SHARE_MEDIA and are told apart by their
                // keyword; real platforms arrive with a non-null value.
                shareAction.setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        if (share_media != null) {
                            // The merged text goes to the clipboard before shareTo, so the user
                            // can paste it in a target that drops EXTRA_TEXT.
                            ClipboardUtils.copyToClipboard(activity, getShareMergeContent(activity, text, url));
                            shareTo(activity, text, url, imageList, share_media);
                        } else {
                            if (snsPlatform != null && snsPlatform.mKeyword.equals("social_copy_link")) {
                                ToastUtils.show(activity, R.string.social_copy_link_success);
                                ClipboardUtils.copyToClipboard(activity, getShareMergeContent(activity, text, url));
                            } else if (snsPlatform != null && snsPlatform.mKeyword.equals("social_save_image")) {
                                saveImageToPictures(activity, imageList);
                            } else if (snsPlatform != null && snsPlatform.mKeyword.equals("social_more")) {
                                // Passing null media leaves the intent without a component, so the
                                // system chooser lists every matching app.
                                shareTo(activity, text, url, imageList, null);
                            }
                        }
                    }
                });
                // The board opens with its cancel button hidden.
                shareAction.open(new ShareBoardConfig().setCancelButtonVisibility(false));
            }

            @Override
            public void onPermissionDenied(int requestCode, List<String> deniedList) {
                LoadingDialogFragment.dismissCurrent(activity);
                ToastUtils.show(activity, R.string.easypermission_rationale_dialog_message);
            }
        });
    }

    /**
     * Resolves each image path to a Uri off the main thread and, when done, dismisses any loading
     * dialog and shows the success toast; the collected Uris are not used further here.
     */
    public static void saveImageToPictures(final EasyActivity activity, final List<String> imageList) {
        Observable.defer(new Supplier<ObservableSource<ArrayList<Uri>>>() {
            @Override
            public ObservableSource<ArrayList<Uri>> get() throws Throwable {
                final ArrayList<Uri> uriArrayList = new ArrayList<>();
                if (imageList != null && imageList.size() > 0) {
                    ArrayList<Uri> tmpUriArrayList = new ArrayList<>();
                    // Walks the list from the end; empty paths are skipped and failed lookups add
                    // nothing, so the result may be shorter than the input.
                    for (int i = imageList.size() - 1; i >= 0; i--) {
                        String path = imageList.get(i);
                        if (!TextUtils.isEmpty(path)) {
                            if (URLUtil.isNetworkUrl(path)) {
                                // A synchronous download, allowed here because
                                // subscribeOn(Schedulers.io()) runs this supplier off the main
                                // thread; an exception aborts the whole batch and goes to the
                                // error consumer.
                                Response download = EasyHttp.get(activity).url(path).execute();
                                // The cache name is the MD5 of the URL, so the same URL always
                                // maps to the same file; for example a path ending in "png" gets
                                // ".png", while one ending in ".webp" gets ".jpg".
                                String filename = MD5Utils.md5(path) + (path.endsWith("png") ? ".png" : ".jpg");
                                File saveFile = FileDownloadUtils.saveFile(activity, download, CacheUtils.getCacheTmpDir(activity), filename);
                                if (saveFile != null && saveFile.exists()) {
                                    Uri mImageUri = ImageUtils.getUriForImage(activity, saveFile);
                                    if (mImageUri != null) {
                                        tmpUriArrayList.add(mImageUri);
                                    }
                                }
                            } else {
                                File file = new File(path);
                                Uri mImageUri = ImageUtils.getUriForImage(activity, file);
                                if (mImageUri != null) {
                                    tmpUriArrayList.add(mImageUri);
                                }
                            }
                        }
                    }

                    // Restore the original order of the collected uris
                    for (int i = tmpUriArrayList.size() - 1; i >= 0; i--) {
                        uriArrayList.add(tmpUriArrayList.get(i));
                    }
                }
                // An empty list is still emitted, so the success toast also shows when nothing was
                // resolved.
                return Observable.just(uriArrayList);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<Uri>>() {
            @Override
            public void accept(ArrayList<Uri> uriArrayList) throws Throwable {
                LoadingDialogFragment.dismissCurrent(activity);
                ToastUtils.show(activity, R.string.social_save_image_success);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                LoadingDialogFragment.dismissCurrent(activity);
                // The throwable's message is shown as is; this is the only feedback when a
                // download or save fails.
                ToastUtils.show(activity, throwable.getMessage());
            }
        });
    }

    /**
     * A null shareMedia shows the system chooser with every matching app; a non-null value sets an
     * explicit component first, but the intent is still wrapped in a chooser.
     */
    public static void shareTo(final EasyActivity activity, final String text, final String url, final List<String> imageList, final SHARE_MEDIA shareMedia) {
        ToastUtils.show(activity, R.string.social_share_start);
        // Same path-to-Uri resolution as saveImageToPictures, run on the IO thread, with the
        // result handled on the main thread.
        Observable.defer(new Supplier<ObservableSource<ArrayList<Uri>>>() {
            @Override
            public ObservableSource<ArrayList<Uri>> get() throws Throwable {
                final ArrayList<Uri> uriArrayList = new ArrayList<>();
                if (imageList != null && imageList.size() > 0) {
                    ArrayList<Uri> tmpUriArrayList = new ArrayList<>();
                    for (int i = imageList.size() - 1; i >= 0; i--) {
                        String path = imageList.get(i);
                        if (!TextUtils.isEmpty(path)) {
                            if (URLUtil.isNetworkUrl(path)) {
                                // Blocking network call; running it here, off the main thread,
                                // keeps it legal on Android.
                                Response download = EasyHttp.get(activity).url(path).execute();
                                String filename = MD5Utils.md5(path) + (path.endsWith("png") ? ".png" : ".jpg");
                                File saveFile = FileDownloadUtils.saveFile(activity, download, CacheUtils.getCacheTmpDir(activity), filename);
                                if (saveFile != null && saveFile.exists()) {
                                    Uri mImageUri = ImageUtils.getUriForImage(activity, saveFile);
                                    if (mImageUri != null) {
                                        tmpUriArrayList.add(mImageUri);
                                    }
                                }
                            } else {
                                File file = new File(path);
                                Uri mImageUri = ImageUtils.getUriForImage(activity, file);
                                if (mImageUri != null) {
                                    tmpUriArrayList.add(mImageUri);
                                }
                            }
                        }
                    }

                    // Restore the original order of the collected uris
                    for (int i = tmpUriArrayList.size() - 1; i >= 0; i--) {
                        uriArrayList.add(tmpUriArrayList.get(i));
                    }
                }
                return Observable.just(uriArrayList);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<Uri>>() {
            @Override
            public void accept(ArrayList<Uri> uriArrayList) throws Throwable {
                LoadingDialogFragment.dismissCurrent(activity);

                Intent shareIntent = new Intent();
                // Both grant flags are needed so the receiving app can open the content Uris
                // produced by ImageUtils.getUriForImage.
                shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (uriArrayList.size() > 0) {
                    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    shareIntent.setType("image/*");
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriArrayList);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getShareMergeContent(activity, text, url));
                    // The merged text is added a second time under the extra key "Kdescription",
                    // next to EXTRA_TEXT.
                    shareIntent.putExtra("Kdescription", getShareMergeContent(activity, text, url));
                } else {
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getShareMergeContent(activity, text, url));
                }
                // When no activity can handle the intent, nothing is launched and no message is
                // shown.
                if (ActivityUtils.hasIntentActivity(activity, shareIntent)) {
                    if (shareMedia != null) {
                        // Each branch sets the component before checking that its package is
                        // installed; a missing package ends the method with a toast, so the
                        // chooser is not shown.
                        if (shareMedia == SHARE_MEDIA.QQ) {
                            shareIntent.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
                            if (!AppUtils.hasInstall(activity, "com.tencent.mobileqq")) {
                                ToastUtils.show(activity, R.string.social_qq_not_install);
                                return;
                            }
                        } else if (shareMedia == SHARE_MEDIA.QZONE) {
                            shareIntent.setComponent(new ComponentName("com.qzone", "com.qzonex.module.operation.ui.QZonePublishMoodActivity"));
                            if (!AppUtils.hasInstall(activity, "com.qzone")) {
                                ToastUtils.show(activity, R.string.social_qzone_not_install);
                                return;
                            }
                        } else if (shareMedia == SHARE_MEDIA.WEIXIN_CIRCLE) {
                            if (uriArrayList != null && uriArrayList.size() > 0) {
                                // Reads the installed version code with flag 16384. At or above
                                // 1380 the intent becomes a single ACTION_SEND, and EXTRA_STREAM
                                // is replaced by the first Uri alone, so later images are not
                                // sent.
                                long version = PackageManagerUtils.getVersionCode(activity, "com.tencent.mm", 16384);
                                if (version >= 1380) {
                                    shareIntent.setAction(Intent.ACTION_SEND);
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, uriArrayList.get(0));
                                }
                                shareIntent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
                            } else {
                                // With no images this branch sends the text intent to the same
                                // component that the SHARE_MEDIA.WEIXIN branch uses.
                                shareIntent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
                            }
                            if (!AppUtils.hasInstall(activity, "com.tencent.mm")) {
                                ToastUtils.show(activity, R.string.social_weixin_not_install);
                                return;
                            }
                        } else if (shareMedia == SHARE_MEDIA.WEIXIN) {
                            shareIntent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
                            if (!AppUtils.hasInstall(activity, "com.tencent.mm")) {
                                ToastUtils.show(activity, R.string.social_weixin_not_install);
                                return;
                            }
                        } else if (shareMedia == SHARE_MEDIA.SINA) {
                            // The component depends on whether any image was resolved: one class
                            // is used for image posts, another for text-only shares.
                            if (uriArrayList != null && uriArrayList.size() > 0) {
                                shareIntent.setComponent(new ComponentName("com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity"));
                            } else {
                                shareIntent.setComponent(new ComponentName("com.sina.weibo", "com.sina.weibo.weiyou.share.WeiyouShareDispatcher"));
                            }
                            if (!AppUtils.hasInstall(activity, "com.sina.weibo")) {
                                ToastUtils.show(activity, R.string.social_weibo_not_install);
                                return;
                            }
                        }
                    }
                    // Any other SHARE_MEDIA value falls through with no component set and behaves
                    // like the null case.
                    activity.startActivityForResult(Intent.createChooser(shareIntent, activity.getString(R.string.social_title)), REQUEST_SHARE);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                LoadingDialogFragment.dismissCurrent(activity);
                ToastUtils.show(activity, throwable.getMessage());
            }
        });
    }

    /**
     * For example imageSize 0 gives QQ, QZONE and WEIXIN, while imageSize 2 adds WEIXIN_CIRCLE and
     * SINA for five entries; the order fixed here is the order on the board.
     */
    public static SHARE_MEDIA[] getShareMediaDisplayList(Context context, int imageSize) {
        ArrayList<SHARE_MEDIA> shareMediaArrayList = new ArrayList<>();
        shareMediaArrayList.add(SHARE_MEDIA.QQ);
        shareMediaArrayList.add(SHARE_MEDIA.QZONE);
        shareMediaArrayList.add(SHARE_MEDIA.WEIXIN);
        if (imageSize > 0) {
            shareMediaArrayList.add(SHARE_MEDIA.WEIXIN_CIRCLE);
            shareMediaArrayList.add(SHARE_MEDIA.SINA);
        }

        // Passing a presized array makes toArray fill it and return it as is.
        return (SHARE_MEDIA[]) shareMediaArrayList.toArray(new SHARE_MEDIA[shareMediaArrayList.size()]);
    }

    /**
     * Joins an optional topic, the text and the URL. With topic "news", text "Hi", URL "u" and
     * "share_with_link" unset (default "1"), the result is "#news# Hi \nu".
     */
    public static String getShareMergeContent(Context context, String text, String url) {
        Spanny spanny = new Spanny();
        String topic = PreferencesUtils.get(context, "share_topic", "");
        if (!TextUtils.isEmpty(topic)) {
            spanny.append("#" + topic + "# ");
        }
        if (!TextUtils.isEmpty(text)) {
            spanny.append(text + " \n");
        }
        if (!TextUtils.isEmpty(url)) {
            // Any stored value other than "1" drops the URL from the result while keeping the
            // topic and the text.
            if (TextUtils.equals(PreferencesUtils.get(context, "share_with_link", "1"), "1")) {
                spanny.append(url);
            }
        }
        // Empty input and an empty topic give an empty string, never null.
        return spanny.toString();
    }

    public static Bitmap getShareQRCodeBitmap(Context context, String title, String url, Bitmap bitmap) {
        // Gravity -2 matches none of the special cases, so the QR code goes below the image, with
        // a 20dp margin on a white background.
        return getShareQRCodeBitmap(context, title, url, bitmap, -2, DimenUtils.dp2px(context, 20), Color.WHITE);
    }

    /**
     * gravity: 2 puts the QR code above the image, 1 draws it over the top of the image,
     * -1 draws it over the bottom of the image, any other value appends it below the image.
     */
    public static Bitmap getShareQRCodeBitmap(Context context, String title, String url, Bitmap bitmap, int gravity, int qrcodeMargin, int bgColor) {
        // The QR code is built at the image's width, so both bitmaps line up at x = 0 and the
        // result has the same width as the input.
        Bitmap qrcodeBitmap = QRCodeUtils.getShareQRCodeBitmap(context, title, url, bitmap.getWidth(),qrcodeMargin,bgColor);
        int mBitmapHeight;
        // Gravity 1 and -1 draw the code over the image and keep its height; every other value
        // makes room for it. For example a 1000px image with a 300px code gives 1000px for ±1 and
        // 1300px otherwise.
        if (Math.abs(gravity) == 1) {
            mBitmapHeight = bitmap.getHeight();
        } else {
            mBitmapHeight = bitmap.getHeight() + qrcodeBitmap.getHeight();
        }
        int originalY = 0;
        // The default position is right below the image; with the numbers above, the code is drawn
        // at y = 1000.
        int watermarkY = bitmap.getHeight();
        if (gravity == 2) {
            // Gravity 2 moves the image down by the code's height and puts the code at the top:
            // the image at y = 300, the code at y = 0.
            originalY = qrcodeBitmap.getHeight();
            watermarkY = 0;
        } else if (gravity == 1) {
            watermarkY = 0;
        } else if (gravity == -1) {
            // Gravity -1 puts the code flush with the image's bottom edge, at y = 700 in the
            // example.
            watermarkY = bitmap.getHeight() - qrcodeBitmap.getHeight();
        }

        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), mBitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        // Filling with bgColor first sets the colour of any part that neither bitmap covers.
        canvas.drawColor(bgColor);
        canvas.drawBitmap(bitmap, 0, originalY, new Paint());
        canvas.drawBitmap(qrcodeBitmap, 0, watermarkY, new Paint());
        // Both source bitmaps are recycled, so the caller must not use the bitmap it passed in
        // after this returns; only the new bitmap stays valid.
        bitmap.recycle();
        qrcodeBitmap.recycle();
        return newBitmap;
    }
}
