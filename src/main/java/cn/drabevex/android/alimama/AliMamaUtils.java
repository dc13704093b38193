/*
 * Turns a goods item into user actions: copying a share text with a token, opening a coupon or
 * item link, and sharing posters that carry a QR code. It also offers small configuration getters.
 * Each public action first calls askForAuthTaobao, which may show a dialog and stop the action.
 * The work then runs inside Observable.defer on the io scheduler, and the result comes back on the
 * main thread, where the loading dialog shown beforehand is dismissed and either the result is
 * used or a toast shows its message. Sharing also needs the external storage permission before
 * createShareGoodsImage draws an 800-pixel-wide poster into the image cache and returns its path.
 */
package cn.drabevex.android.alimama;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.webkit.URLUtil;

import androidx.core.content.ContextCompat;

import cn.drabevex.android.R;
import cn.drabevex.android.shorturl.ShortUrl;
import cn.drabevex.android.shorturl.ShortUrlUtils;
import cn.drabevex.android.taotoken.TaoTokenHttpClient;
import cn.drabevex.android.taotoken.TaoTokenUtils;
import cn.drabevex.dailycoupon.partner.DaogouPartnerUtils;
import cn.drabevex.dailycoupon.ui.goods.Goods;
import cn.drabevex.dailycoupon.ui.goods.GoodsUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyPreferences;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;
import com.dalviria.easyandroid.dialog.LoadingDialogFragment;
import com.dalviria.easyandroid.easypermission.EasyPermission;
import com.dalviria.easyandroid.eventbus.bean.EasyObjectEvent;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpCookie;
import com.dalviria.easyandroid.http.utils.FileDownloadUtils;
import com.dalviria.easyandroid.util.LogUtils;
import com.dalviria.easyandroid.util.PreferencesUtils;
import com.dalviria.easyandroid.util.ToastUtils;
import com.dalviria.easyandroid.util.character.HanziFantiUtils;
import com.dalviria.easyandroid.util.character.Spanny;
import com.dalviria.easyandroid.util.encryption.MD5Utils;
import com.dalviria.easyandroid.util.file.CacheUtils;
import com.dalviria.easyandroid.util.image.ImageUtils;
import com.dalviria.easyandroid.util.share.ShareUtils;
import com.dalviria.easyandroid.util.system.ClipboardUtils;
import com.dalviria.easyandroid.util.taobao.TaobaoUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Holds only static helpers and the request code constants, so it keeps no state between calls.
 */
public class AliMamaUtils {
    /**
     * One request code per public action that calls askForAuthTaobao; each is passed unchanged to
     * the start of the login activity.
     */
    public static final int REQUEST_ASK_FOR_COPY_TAO_TOKEN = 20011;
    public static final int REQUEST_ASK_FOR_OPEN_URL = 20012;
    public static final int REQUEST_ASK_FOR_SHARE_GOODS = 20013;
    public static final int REQUEST_ASK_FOR_SHARE_GOODS_LIST = 20014;

    /**
     * Copies a share text built around a token for the goods to the clipboard. The token request
     * runs only when the coupon click URL is a non-empty network URL. If that URL is missing, or
     * the request returns a nonzero code, the code falls back to aliMamaULandUrl with "1" as its
     * third argument.
     */
    public static void copyTaoToken(final EasyActivity activity, final Goods goods) {
        // This check comes before the null check, so the partner dialog can appear even for null
        // goods.
        if (AliMamaUtils.askForAuthTaobao(activity, REQUEST_ASK_FOR_COPY_TAO_TOKEN)) {return;}

        if (goods == null) {return;}
        LoadingDialogFragment.newInstance().show(activity);
        // defer delays both network calls until subscription, so they run on the io thread chosen
        // below rather than on the caller's thread.
        Observable.defer(new Supplier<ObservableSource<EasyObjectEvent<AliMamaULandInfo>>>() {
            @Override
            public ObservableSource<EasyObjectEvent<AliMamaULandInfo>> get() throws Throwable {
                if (!TextUtils.isEmpty(goods.getCoupon_click_url()) && URLUtil.isNetworkUrl(goods.getCoupon_click_url())) {
                    EasyObjectEvent<AliMamaULandInfo> result = TaoTokenHttpClient.createTaoToken(activity, goods.getItemId(), goods.getCoupon_click_url()).executeToEasyObject(AliMamaULandInfo.class);
                    // Only code 0 is accepted here; any other token result is dropped rather than
                    // shown, and the fallback request below decides the outcome.
                    if (result.code == 0) {
                        return Observable.just(result);
                    }
                }
                return Observable.just(AliMamaHttpClient.aliMamaULandUrl(activity, goods, "1"));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<EasyObjectEvent<AliMamaULandInfo>>() {
            @Override
            public void accept(EasyObjectEvent<AliMamaULandInfo> result) throws Throwable {
                // Dismissed first on both the success and failure paths, so the dialog never stays
                // open after the request ends.
                LoadingDialogFragment.dismissCurrent(activity);
                // Code 0 with null data counts as a failure and shows result.message.
                if (result.code == 0 && result.data != null) {
                    String taoTokenInfo = TaoTokenUtils.getTaoTokenTemplateInfo(activity, goods, result.data.getTaoToken());
                    ClipboardUtils.copyToClipboard(activity, ShareUtils.getShareMergeContent(activity, taoTokenInfo, ""));
                    ToastUtils.show(activity, R.string.taotoken_copy_success);
                } else {
                    ToastUtils.show(activity, result.message);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                LoadingDialogFragment.dismissCurrent(activity);
                // Any exception thrown in the deferred supplier, such as a failed request, ends
                // here, and the toast shows its message.
                ToastUtils.show(activity, throwable.getMessage());
            }
        });
    }

    /**
     * Opens the goods page: the coupon (uland) URL when the coupon value is above zero, the plain
     * click URL otherwise. When the goods already carry a valid coupon click URL, no request is
     * made and a local result with code 0 is built from the goods' own fields. Otherwise
     * aliMamaULandUrl is called with "0".
     */
    public static void openUrl(final EasyActivity activity, final Goods goods) {
        if (AliMamaUtils.askForAuthTaobao(activity, REQUEST_ASK_FOR_OPEN_URL)) {return;}

        if (goods == null) {return;}
        LoadingDialogFragment.newInstance().show(activity);
        Observable.defer(new Supplier<ObservableSource<EasyObjectEvent<AliMamaULandInfo>>>() {
            @Override
            public ObservableSource<EasyObjectEvent<AliMamaULandInfo>> get() throws Throwable {
                if (!TextUtils.isEmpty(goods.getCoupon_click_url()) && URLUtil.isNetworkUrl(goods.getCoupon_click_url())) {
                    AliMamaULandInfo result = new AliMamaULandInfo();
                    result.setCouponValue(goods.getCouponValue());
                    result.setUlandUrl(goods.getCoupon_click_url());
                    result.setClickUrl(goods.getClick_url());
                    // Wrapping the local result in the same event type lets one subscriber handle
                    // both sources.
                    return Observable.just(new EasyObjectEvent<AliMamaULandInfo>(0, "", result, ""));
                }
                return Observable.just(AliMamaHttpClient.aliMamaULandUrl(activity, goods, "0"));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<EasyObjectEvent<AliMamaULandInfo>>() {
            @Override
            public void accept(EasyObjectEvent<AliMamaULandInfo> result) throws Throwable {
                LoadingDialogFragment.dismissCurrent(activity);
                if (result.code == 0 && result.data != null) {
                    String url;
                    // Example: a coupon value of 5 opens the uland URL, while 0 or a negative
                    // value opens the click URL, which in the local branch is
                    // goods.getClick_url().
                    if (result.data.getCouponValue() > 0) {
                        url = result.data.getUlandUrl();
                    } else {
                        url = result.data.getClickUrl();
                    }
                    // Falls back to the generic url action when the Taobao client does not open
                    // the link.
                    if (!TaobaoUtils.openTaobaoClient(activity, url)) {
                        EasyTypeAction.startAction(activity, "", "url", url);
                    }
                } else {
                    ToastUtils.show(activity, result.message);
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
     * Shares one goods item as text plus a generated poster. After storage permission is granted,
     * the io work builds a detail URL, tries to shorten it, optionally adds a token and renders
     * the poster. The main-thread part then hands the token text, link and poster path to
     * shareDisplayList.
     */
    public static void shareGoods(final EasyActivity activity, final Goods goods) {
        if (AliMamaUtils.askForAuthTaobao(activity, REQUEST_ASK_FOR_SHARE_GOODS)) {return;}

        if (goods == null) {return;}
        EasyPermission.with(activity)
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .start(new EasyPermission.PermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode, List<String> permissions) {
                        LoadingDialogFragment.newInstance().show(activity);
                        Observable.defer(new Supplier<ObservableSource<EasyObjectEvent<AliMamaULandInfo>>>() {
                            @Override
                            public ObservableSource<EasyObjectEvent<AliMamaULandInfo>> get() throws Throwable {
                                // Each call to getShareGoodsDetailUrl gives a new last path
                                // segment. The uid from the server cookie, the tool key and the
                                // item id are added as query parameters.
                                String preGoodsInfoUrl = EasyHttp.getUrl(activity, AliMamaUtils.getShareGoodsDetailUrl(activity))
                                        .param("uid", EasyHttpCookie.getCookie(EasyPreferences.getServerUrl(activity), "userId"))
                                        .param("toolKey", AliMamaUtils.getToolKey(activity))
                                        .param("itemId", goods.getItemId()).toString();
                                String shareUrl = preGoodsInfoUrl;
                                // Shortening is best effort: on any nonzero code the long URL
                                // stays as shareUrl, and that long URL is then what the poster's
                                // QR code encodes.
                                EasyObjectEvent<ShortUrl> shortUrlEasyEvent = ShortUrlUtils.shorten(activity, preGoodsInfoUrl).executeToEasyObject(ShortUrl.class);
                                if (shortUrlEasyEvent.code == 0) {
                                    shareUrl = shortUrlEasyEvent.data.getShortUrl();
                                }
                                // 按配置生成淘口令
                                if (TextUtils.equals(PreferencesUtils.get(activity, "share_goods_with_taotoken", "1"), "1")) {
                                    // The token path runs only when the preference
                                    // share_goods_with_taotoken is "1", which is also its default;
                                    // any other value goes straight to sharing without a token.
                                    EasyObjectEvent<AliMamaULandInfo> result = TaoTokenHttpClient.createTaoToken(activity, goods.getItemId(), goods.getCoupon_click_url())
                                            .executeToEasyObject(AliMamaULandInfo.class);
                                    if (result.code == 0) {
                                        result.data.setShareUrl(shareUrl);
                                        // extra carries the poster path as a string;
                                        // createShareGoodsImage returns an empty string rather
                                        // than null when rendering fails.
                                        result.extra = createShareGoodsImage(activity, goods, shareUrl, 800);
                                        return Observable.just(result);
                                    }
                                    // If the token request fails, the uland request with "1" is
                                    // tried; if both fail, control falls through and the goods is
                                    // still shared, just without a token.
                                    result = AliMamaHttpClient.aliMamaULandUrl(activity, goods, "1");
                                    if (result.code == 0) {
                                        result.data.setShareUrl(shareUrl);
                                        result.extra = createShareGoodsImage(activity, goods, shareUrl, 800);
                                        return Observable.just(result);
                                    }
                                }
                                // 不带口令分享
                                EasyObjectEvent<AliMamaULandInfo> result = new EasyObjectEvent<AliMamaULandInfo>(0, "", new AliMamaULandInfo(), null);
                                // A fresh info object under code 0 carries only the share URL and
                                // no token, so the share text is built without one.
                                result.data.setShareUrl(shareUrl);
                                result.extra = createShareGoodsImage(activity, goods, shareUrl, 800);
                                return Observable.just(result);
                            }
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<EasyObjectEvent<AliMamaULandInfo>>() {
                            @Override
                            public void accept(EasyObjectEvent<AliMamaULandInfo> result) throws Throwable {
                                LoadingDialogFragment.dismissCurrent(activity);
                                // Any nonzero code shows the event message; a null event shows an
                                // empty toast.
                                if (result != null && result.code == 0) {
                                    String shareUrl = result.data.getShareUrl();
                                    String taoTokenTemplateInfo = TaoTokenUtils.getTaoTokenTemplateInfo(activity, goods, result.data.getTaoToken());
                                    if (result.extra != null) {
                                        List<String> shareImgs = new ArrayList<>();
                                        shareImgs.add(result.extra.toString());
                                        ShareUtils.shareDisplayList(activity, taoTokenTemplateInfo, shareUrl, shareImgs);
                                    } else {
                                        ToastUtils.show(activity, R.string.social_share_error);
                                    }
                                } else {
                                    ToastUtils.show(activity, result != null ? result.message : "");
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

                    @Override
                    public void onPermissionDenied(int requestCode, List<String> permissions) {
                        // Denial only shows the rationale text; nothing is retried.
                        ToastUtils.show(activity, R.string.easypermission_rationale_dialog_message);
                    }
                });
    }

    /**
     * Shares a list as a set of images under one title and link supplied by the caller. Each item
     * with an item id gets a generated poster, in list order. An item without one contributes all
     * its own image URLs instead, and an item with neither adds nothing. A null or empty list
     * returns before any permission request.
     */
    public static void shareGoodsList(final EasyActivity activity, final String shareTitle, final String shareUrl, final List<? extends Goods> list) {
        if (AliMamaUtils.askForAuthTaobao(activity, REQUEST_ASK_FOR_SHARE_GOODS_LIST)) {return;}

        if (list == null || list.size() <= 0) {return;}
        EasyPermission.with(activity)
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .start(new EasyPermission.PermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode, List<String> permissions) {
                        LoadingDialogFragment.newInstance().show(activity);
                        Observable.defer(new Supplier<ObservableSource<List<String>>>() {
                            @Override
                            public ObservableSource<List<String>> get() throws Throwable {
                                List<String> shareImgs = new ArrayList<>();
                                // Items are handled one after another on the io thread, so each
                                // item's shorten call, and any image download, adds to the wait
                                // behind the loading dialog.
                                for (int i = 0; i < list.size(); i++) {
                                    Goods goods = list.get(i);
                                    if (!TextUtils.isEmpty(goods.getItemId())) {
                                        String preGoodsInfoUrl = EasyHttp.getUrl(activity, AliMamaUtils.getShareGoodsDetailUrl(activity))
                                                .param("uid", EasyHttpCookie.getCookie(EasyPreferences.getServerUrl(activity), "userId"))
                                                .param("toolKey", AliMamaUtils.getToolKey(activity))
                                                .param("itemId", goods.getItemId())
                                                .toString();
                                        // This local shareUrl shadows the method parameter: only
                                        // the parameter reaches shareDisplayList, while the
                                        // shortened link only goes into that item's QR code.
                                        String shareUrl = preGoodsInfoUrl;
                                        EasyObjectEvent<ShortUrl> shortUrlEasyEvent = ShortUrlUtils.shorten(activity, preGoodsInfoUrl).executeToEasyObject(ShortUrl.class);
                                        if (shortUrlEasyEvent.code == 0) {
                                            shareUrl = shortUrlEasyEvent.data.getShortUrl();
                                        }
                                        // Each item with an id adds exactly one entry: the poster
                                        // path, or an empty string when rendering fails.
                                        shareImgs.add(AliMamaUtils.createShareGoodsImage(activity, goods, shareUrl, 800));
                                    } else if (goods.getImg() != null) {
                                        shareImgs.addAll(goods.getImg());
                                    }
                                }
                                return Observable.just(shareImgs);
                            }
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<String>>() {
                            @Override
                            public void accept(List<String> result) throws Throwable {
                                LoadingDialogFragment.dismissCurrent(activity);
                                // The error toast appears only when no entries at all were
                                // collected.
                                if (result != null && result.size() > 0) {
                                    ShareUtils.shareDisplayList(activity, shareTitle, shareUrl, result);
                                } else {
                                    ToastUtils.show(activity, R.string.social_share_error);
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

                    @Override
                    public void onPermissionDenied(int requestCode, List<String> permissions) {
                        ToastUtils.show(activity, R.string.easypermission_rationale_dialog_message);
                    }
                });
    }

    /**
     * Returns true when the calling action must stop. If partnerState reports 20, a dialog is
     * shown whose positive button starts the login activity by class name with the given request
     * code; any other state returns false and the caller carries on. The method returns as soon as
     * the dialog is shown; nothing waits for the user.
     */
    public static boolean askForAuthTaobao(final EasyActivity activity, final int requestCode) {
        if (DaogouPartnerUtils.partnerState(activity) == 20) {
            EasyAlertDialogFragment.newInstance()
                    .title(R.string.daogou_partner_relation_dialog_title)
                    .content(R.string.daogou_partner_relation_dialog_message2)
                    .positiveButton(R.string.daogou_partner_relation_dialog_ok, new EasyAlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(EasyAlertDialogFragment fragment, int which) {
                            // The request code passed in reaches the login activity start here,
                            // which is how each action's constant travels with it.
                            EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.android.alimama.AliMamaLoginActivity", "", requestCode);
                        }
                    }).show(activity);
            return true;
        }
        return false;
    }

    /**
     * Renders a poster for one goods item and returns its absolute path, or an empty string on any
     * failure. The file name is the MD5 of the first image URL plus .png or .jpg, so a later call
     * with the same first image reuses the saved file. Example with imageSize 800: the canvas is
     * 800 by 1422, the margin 40, the top offset 80, the text size 32 and the content width 720.
     */
    private static String createShareGoodsImage(EasyActivity context, Goods goods, String goodsInfoUrl, int imageSize) {
        // 检查是否有读写权限，否则直接返回
        if (!EasyPermission.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) || goods == null || goods.getImg() == null || goods.getImg().size() <= 0) {
            return "";
        }
        String imgUrl = goods.getImg().get(0);
        // Only an ending of png picks .png; any other ending saves as .jpg.
        String shareSaveImgName = MD5Utils.md5(imgUrl) + (imgUrl.endsWith("png") ? ".png" : ".jpg");
        try {
            File shareImgFile = new File(CacheUtils.getCacheImgDir(context), shareSaveImgName);
            // A missing or zero-length file triggers the download and the drawing. An existing
            // non-empty file is reused as is, whatever goodsInfoUrl is passed.
            if (!shareImgFile.exists() || shareImgFile.length() <= 0) {
                // The source image is downloaded into the temp directory, while the finished
                // poster is saved in the image cache directory under the same name.
                File downloadFile = FileDownloadUtils.saveFile(context, EasyHttp.get(context).url(imgUrl).execute(), CacheUtils.getCacheTmpDir(context), shareSaveImgName);
                if (downloadFile != null && downloadFile.exists()) {
                    // The height is 16/9 of the width in integer math, so 800 gives 12800 / 9 =
                    // 1422.
                    Bitmap output = Bitmap.createBitmap(imageSize, imageSize * 16 / 9, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(output);
                    canvas.drawColor(Color.WHITE);

                    // All sizes scale with imageSize: at 800 the margin is 40, the top offset 80
                    // and the text size 32.
                    int margin = imageSize / 20;
                    int top = imageSize / 10;
                    int textSize = imageSize / 25;

                    int textColorPrimary = ContextCompat.getColor(context, R.color.easy_item_text);
                    int textColorSecondary = ContextCompat.getColor(context, R.color.easy_item_second_text);
                    int colorAccent = ContextCompat.getColor(context, R.color.goods_list_item_coupon_background);

                    // Width minus both side margins, 720 at 800, is shared by the title, image and
                    // price layouts.
                    int contentWidth = canvas.getWidth() - margin * 2;
                    TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                    paint.setTextSize(textSize);
                    paint.setColor(textColorPrimary);

                    // Every later drawing position is relative to this moved origin, and each
                    // block moves it down past itself, so the blocks must be drawn in this order.
                    canvas.translate(margin, top);
                    // 标题显示
                    Spanny spanny = new Spanny();
                    // The market type, pre-sale and activity tags come before the goods name in
                    // one title layout, wrapped to contentWidth.
                    spanny.append(GoodsUtils.getItemMarketTypeSpanny(context, goods));
                    spanny.append(GoodsUtils.getPreSaleSpanny(context, goods));
                    spanny.append(GoodsUtils.getActivitySpanny(context, goods));
                    spanny.append(goods.getGoodsName());
                    StaticLayout sl = staticLayout(spanny, paint, contentWidth);
                    sl.draw(canvas);
                    // Moves the origin below the title plus one margin, so the image starts 40
                    // pixels under the title's last line at 800.
                    canvas.translate(0, sl.getHeight() + margin);

                    // 图片显示
                    Bitmap imgBitmap = getBitmap(downloadFile.getAbsolutePath(), contentWidth);
                    // getBitmap first decodes down-sampled near contentWidth, then getScaledBitmap
                    // fits the image into a contentWidth square. The bitmap is recycled right
                    // after drawing, since only its copy on the poster is needed.
                    imgBitmap = ImageUtils.getScaledBitmap(imgBitmap, contentWidth, contentWidth);
                    if(imgBitmap != null) {
                        canvas.drawBitmap(imgBitmap, 0, 0, paint);
                        imgBitmap.recycle();
                    }
                    // Moves the origin down by the output width minus one margin, 760 at 800,
                    // which is the 720 image plus one 40 margin, so the price line starts below
                    // the image.
                    canvas.translate(0, output.getWidth() - margin);

                    // 价格显示
                    spanny = new Spanny();
                    // The price tips and the couponed price use the accent color, with the price
                    // at double size, and each passes through HanziFantiUtils.convert; two spaces
                    // then separate them from the struck-through sale price.
                    spanny.append(HanziFantiUtils.convert(context, GoodsUtils.getPriceTips(context, goods) + "￥"), new ForegroundColorSpan(colorAccent))
                            .append(HanziFantiUtils.convert(context, GoodsUtils.getCouponedPrice(goods)), new ForegroundColorSpan(colorAccent), new RelativeSizeSpan(2F)).append("  ");
                    // The original sale price is added, struck through in the secondary color,
                    // only when the goods has a coupon value above zero.
                    if(goods.getCouponValue() > 0) {
                        spanny.append(HanziFantiUtils.convert(context, "￥" + GoodsUtils.getSalePrice(goods)), new ForegroundColorSpan(textColorSecondary), new StrikethroughSpan());
                    }
                    // After drawing, the origin stays at the top of the price line; the coupon and
                    // QR steps position themselves from here.
                    StaticLayout priceSL = staticLayout(spanny, paint, contentWidth);
                    priceSL.draw(canvas);

                    // 优惠券
                    if(goods.getCouponValue() > 0) {
                        Drawable couponBackground = ContextCompat.getDrawable(context, R.drawable.goods_list_item_coupon_background);
                        if (couponBackground != null) {
                            // The coupon drawable is drawn into a bitmap at its intrinsic size,
                            // then scaled to 20 by 2 text sizes, 640 by 64 at 800.
                            Bitmap couponDraw = Bitmap.createBitmap(couponBackground.getIntrinsicWidth(), couponBackground.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                            couponBackground.setBounds(0, 0, couponDraw.getWidth(), couponDraw.getHeight());
                            couponBackground.draw(new Canvas(couponDraw));
                            couponDraw = ImageUtils.getScaledBitmap(couponDraw, textSize*20, textSize * 2);
                            if(couponDraw != null) {
                                // Places the badge against the right edge of the content area and
                                // a quarter margin lower, 10 pixels at 800.
                                canvas.translate(contentWidth - couponDraw.getWidth(), margin/4f);
                                canvas.drawBitmap(couponDraw, 0, 0, paint);
                                couponDraw.recycle();

                                spanny = new Spanny();
                                spanny.append(String.format(context.getString(R.string.goods_list_item_tips_coupon_info), GoodsUtils.getCouponValue(goods)), new ForegroundColorSpan(Color.WHITE));
                                // The coupon text is centered across the badge width, and the next
                                // translate centers it vertically by half the leftover height.
                                sl = staticLayout(spanny, paint, couponDraw.getWidth(), Layout.Alignment.ALIGN_CENTER);
                                canvas.translate(0, (couponDraw.getHeight() - sl.getHeight()) / 2f);
                                sl.draw(canvas);
                                // Reverses both badge translations exactly, returning the origin
                                // to the top of the price line, so the QR code lands in the same
                                // place whether or not a coupon was drawn.
                                canvas.translate(-(contentWidth - couponDraw.getWidth()), -margin/4f - (couponDraw.getHeight() - sl.getHeight()) / 2f);
                            }
                        }
                    }

                    // 移动到二维码位置
                    int qrSize = canvas.getWidth() / 5;
                    // The QR side is a fifth of the canvas width, 160 at 800. It is placed against
                    // the right edge of the content area, one margin plus the price height plus
                    // another margin below the top of the price line.
                    canvas.translate(contentWidth - qrSize, margin + priceSL.getHeight() + margin);
                    // 生成二维码
                    Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
                    // Sets a quiet zone of one module around the code instead of ZXing's larger
                    // default.
                    hints.put(EncodeHintType.MARGIN, 1);
                    // goodsInfoUrl, the shortened or long detail URL, is what the QR code encodes.
                    canvas.drawBitmap(new BarcodeEncoder().encodeBitmap(goodsInfoUrl,
                            BarcodeFormat.QR_CODE, qrSize, qrSize, hints), 0, 0, paint);

                    // 移动到左侧显示二维码提示
                    canvas.translate(-margin, qrSize / 2f - textSize * 1.5f);
                    // The tips are laid out in the space left of the QR code, after moving one
                    // margin left and down by half the QR side minus 1.5 text sizes, 80 - 48 = 32
                    // at 800.
                    paint.setTextAlign(Paint.Align.RIGHT);
                    spanny = new Spanny();
                    spanny.append(context.getString(R.string.goods_share_qrcode_tips), new ForegroundColorSpan(textColorSecondary), new RelativeSizeSpan(1.5f));
                    sl = staticLayout(spanny, paint, contentWidth - qrSize);
                    sl.draw(canvas);

                    // The second tip starts two text sizes, 64 pixels at 800, below the origin of
                    // the first tip, and is drawn smaller at 0.75 scale.
                    canvas.translate(0, textSize * 2f);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    spanny = new Spanny();
                    spanny.append(context.getString(R.string.goods_share_qrcode_tips2), new ForegroundColorSpan(textColorSecondary), new RelativeSizeSpan(0.75f));
                    sl = staticLayout(spanny, paint, contentWidth - qrSize);
                    sl.draw(canvas);

                    // Saved at quality 80 into the cache file, which the existence check below
                    // then finds.
                    ImageUtils.saveToFile(output, shareImgFile.getAbsolutePath(), 80);
                }
            }
            // Covers both a fresh render and a cached file; a failed download or save leaves no
            // non-empty file, and the method returns an empty string.
            if(shareImgFile.exists() && shareImgFile.length() > 0) {
                return shareImgFile.getAbsolutePath();
            }
        } catch (IOException exception) {
            // Exceptions from the download, decoding, drawing or QR encoding are logged and turned
            // into an empty-path result, so they never reach the share flow.
            LogUtils.e(exception, exception.getMessage());
        } catch (Exception exception) {
            LogUtils.e(exception, exception.getMessage());
        }
        return "";
    }

    /**
     * Decodes an image file in two passes: first the bounds only, then the pixels with a sample
     * size from ImageUtils.findBestSampleSize. If the sampled bitmap still exceeds the target, it
     * is scaled down to the exact size. Returns null when the file cannot be decoded.
     */
    public static Bitmap getBitmap(String pathObj, int maxSize) {
        BitmapFactory.Options decodeOption = new BitmapFactory.Options();
        decodeOption.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathObj, decodeOption);
        int originalWidth = decodeOption.outWidth;
        int originalHeight = decodeOption.outHeight;
        //检查图片是否溢出，溢出则重新生成图片（水平或垂直缩放容易出现OOM）
        int resizedWidth = ImageUtils.getResizedDimension(maxSize, maxSize * 10, originalWidth, originalHeight);
        int resizedHeight = ImageUtils.getResizedDimension(maxSize * 10, maxSize, originalHeight, originalWidth);
        decodeOption.inJustDecodeBounds = false;
        // inPurgeable and inInputShareable are deprecated flags that newer Android versions
        // ignore.
        decodeOption.inPurgeable = true;
        decodeOption.inInputShareable = true;
        decodeOption.inTempStorage = new byte[16 * 1024];
        decodeOption.inSampleSize = ImageUtils.findBestSampleSize(originalWidth, originalHeight, resizedWidth, resizedHeight);
        Bitmap tempBitmap = BitmapFactory.decodeFile(pathObj, decodeOption);

        // If necessary, scale down to the maximal acceptable size.
        if (tempBitmap != null && (tempBitmap.getWidth() > resizedWidth || tempBitmap.getHeight() > resizedHeight)) {
            // The sampled bitmap is recycled once the scaled copy exists, so only one full bitmap
            // is returned.
            Bitmap bitmap = Bitmap.createScaledBitmap(tempBitmap, resizedWidth, resizedHeight, true);
            tempBitmap.recycle();
            tempBitmap = bitmap;
        }

        return tempBitmap;
    }

    /**
     * Returns the value of the first query parameter that contains e=, or an empty string when the
     * URL is empty, has no question mark, or has no such parameter. Example: a?x=1&e=abc splits
     * into x=1 and e=abc, and the second gives abc.
     */
    public static String getE(String goodsInfoUrl) {
        if(!TextUtils.isEmpty(goodsInfoUrl) && goodsInfoUrl.contains("?")) {
            String params = goodsInfoUrl.substring(goodsInfoUrl.indexOf("?") + 1);
            String[] paramArray = params.split("&");
            for (String param : paramArray) {
                if (param.contains("e=")) {
                    return param.replace("e=", "");
                }
            }
        }

        return "";
    }

    /**
     * Lookup order is the daogou_partner_pid preference, then the ali_mama_pid preference, then
     * the string resource; the inner lookup runs on every call because it is the default argument.
     */
    public static String getAliMamaPid(Context context) {
        return PreferencesUtils.get(context, "daogou_partner_pid",
                PreferencesUtils.get(context, "ali_mama_pid", context.getString(R.string.ali_mama_pid)));
    }

    /**
     * Keeps everything up to the last slash and replaces the final segment with the MD5 of the
     * current time in milliseconds followed by ?d=detail, so each call gives a different URL. A
     * value with no slash, or whose first slash is at index 0, is returned unchanged.
     */
    public static String getShareGoodsDetailUrl(Context context) {
        String detailUrl = PreferencesUtils.get(context, "url_share_goods_detail", context.getString(R.string.url_share_goods_detail));
        if(detailUrl.indexOf("/") <= 0) {
            return detailUrl;
        }
        detailUrl = detailUrl.substring(0, detailUrl.lastIndexOf("/")) + "/" +MD5Utils.md5(System.currentTimeMillis() + "") + "?d=detail";
        return detailUrl;
    }

    /**
     * Same rewrite as getShareGoodsDetailUrl, but with its own preference key and ?d=search as the
     * suffix.
     */
    public static String getShareGoodsSearchListUrl(Context context) {
        String listUrl = PreferencesUtils.get(context, "url_share_goods_search_list", context.getString(R.string.url_share_goods_search_list));
        if(listUrl.indexOf("/") <= 0) {
            return listUrl;
        }
        listUrl = listUrl.substring(0, listUrl.lastIndexOf("/")) + "/" + MD5Utils.md5(System.currentTimeMillis() + "") + "?d=search";
        return listUrl;
    }

    /**
     * Read straight from resources with no preference override, unlike the other getters here.
     */
    public static String getToolKey(Context context) {
        return context.getString(R.string.tool_key);
    }

    /**
     * Each filter getter returns the stored preference when set, otherwise the string resource of
     * the same name.
     */
    public static String mamaSearchFilterBaoyou(Context context) {
        return PreferencesUtils.get(context, "mama_search_filter_baoyou", context.getString(R.string.mama_search_filter_baoyou));
    }

    public static String mamaSearchFilterTmall(Context context) {
        return PreferencesUtils.get(context, "mama_search_filter_tmall", context.getString(R.string.mama_search_filter_tmall));
    }

    public static String mamaSearchFilterCoupon(Context context) {
        return PreferencesUtils.get(context, "mama_search_filter_coupon", context.getString(R.string.mama_search_filter_coupon));
    }

    /**
     * Shorthand for left-aligned text.
     */
    public static StaticLayout staticLayout(final CharSequence source, final TextPaint paint, final int width) {
        return staticLayout(source, paint, width, Layout.Alignment.ALIGN_NORMAL);
    }

    /**
     * Builds a layout with a 1.2 line spacing multiplier, no added spacing and no font padding.
     * Android P and later use the Builder and earlier versions the older constructor, with the
     * same settings in both branches.
     */
    public static StaticLayout staticLayout(final CharSequence source, final TextPaint paint, final int width, Layout.Alignment align) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return StaticLayout.Builder.obtain(source, 0, source.length(), paint, width)
                    .setAlignment(align)
                    .setLineSpacing(0.0F, 1.2F)
                    .setIncludePad(false)
                    .build();
        } else {
            return new StaticLayout(source, 0, source.length(), paint, width, align, 1.2F, 0F, false);
        }
    }
}
