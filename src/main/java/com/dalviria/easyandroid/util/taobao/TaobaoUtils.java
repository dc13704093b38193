/*
 * Decides whether a web link belongs to one of the listed shop domains and, if so, tries to open
 * it in the installed com.taobao.taobao app instead of a browser. openTaobaoClient checks a
 * preference gate and isTaobaoUrl, then rewrites any partner id in the link from stored values. It
 * then launches either a tbopen deep link or the plain URL, and returns true only when an activity
 * was actually started.
 */
package com.dalviria.easyandroid.util.taobao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.util.PreferencesUtils;
import com.dalviria.easyandroid.util.ToastUtils;
import com.dalviria.easyandroid.util.character.URLEncoderUtils;
import com.dalviria.easyandroid.util.res.ResourceUtils;
import com.dalviria.easyandroid.util.system.ActivityUtils;
import com.dalviria.easyandroid.util.system.AppUtils;

public class TaobaoUtils {

    /**
     * Request code for startActivityForResult when the context is an Activity, so its
     * onActivityResult can recognise the return from the app.
     */
    public static final int REQUEST_ACTION_TAOBAO = 10081;

    public static final String[] DOMAINS = {
            "taobao.com",
            "tmall.com",
            "tmall.hk",
    };

    /**
     * Accepts only http or https links whose host equals a listed domain or ends with "." plus it.
     * For example, "s.taobao.com" matches, while "nottaobao.com" does not, because the dot is part
     * of the suffix test. Null or empty input returns false.
     */
    public static boolean isTaobaoUrl(String url) {
        if (!TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url)) {
            Uri uri = Uri.parse(url);
            for (String domain : DOMAINS) {
                if (uri != null && uri.getHost() != null && (uri.getHost().equals(domain) || uri.getHost().endsWith("." + domain))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean openTaobaoClient(Context context, String url) {
        String isOpen = PreferencesUtils.get(context, "open_taobao_client", "1");
        if (!TextUtils.equals(isOpen, "1")) {
            return false;
        }
        if (!isTaobaoUrl(url)) {
            return false;
        }
        if (AppUtils.hasInstall(context, "com.taobao.taobao")) {
            // Any pid shaped like mm_ followed by three digit groups is replaced. The pid comes
            // from daogou_partner_pid, else ali_mama_pid, else the ali_mama_pid string resource,
            // and these fallbacks are evaluated on every call.
            url = url.replaceAll("mm_[0-9]+_[0-9]+_[0-9]+", PreferencesUtils.get(context, "daogou_partner_pid", PreferencesUtils.get(context, "ali_mama_pid", context.getString(ResourceUtils.getStringId(context, "ali_mama_pid")))));
            Intent guide = new Intent();
            guide.setPackage("com.taobao.taobao");
            guide.setAction(Intent.ACTION_VIEW);
            Uri guide_uri = Uri.parse("tbopen://m.taobao.com/tbopen/index.html?action=ali.open.nav&module=h5&h5Url=" + URLEncoderUtils.encode(url, "UTF-8"));
            guide.setData(guide_uri);
            // The deep link is used only when open_taobao_by_tbopen_link is "1" (default "0") and
            // something resolves it. Otherwise the same package-bound VIEW intent is reused with
            // the plain URL.
            if (TextUtils.equals(PreferencesUtils.get(context, "open_taobao_by_tbopen_link", "0"), "1") && ActivityUtils.hasIntentActivity(context, guide)) {
                ToastUtils.show(context, R.string.tips_entering_taobao);
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(guide, REQUEST_ACTION_TAOBAO);
                } else {
                    context.startActivity(guide.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                return true;
            } else {
                guide.setData(Uri.parse(url));
                if (ActivityUtils.hasIntentActivity(context, guide)) {
                    ToastUtils.show(context, R.string.tips_entering_taobao);
                    if (context instanceof Activity) {
                        ((Activity) context).startActivityForResult(guide, REQUEST_ACTION_TAOBAO);
                    } else {
                        context.startActivity(guide.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                    return true;
                }
            }
        }

        return false;
    }
}
