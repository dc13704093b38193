/*
 * Looks for a share code in the clipboard and, if the server resolves it, shows a dialog that
 * opens the linked target. Otherwise it may offer to search goods with the clipboard text. The
 * share path calls ShareTokenHttpClient.parseShareToken and records rejected codes with
 * CacheUtils, so the same code is not looked up again within the cache window.
 */
package cn.drabevex.android.sharetoken;

import android.net.Uri;
import android.text.TextUtils;

import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.ui.goods.GoodsSearchHistoryUtils;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.dialog.EasyTypeDialogFragment;
import com.dalviria.easyandroid.eventbus.bean.EasyObjectEvent;
import com.dalviria.easyandroid.util.PreferencesUtils;
import com.dalviria.easyandroid.util.file.CacheUtils;
import com.dalviria.easyandroid.util.system.ActivityUtils;
import com.dalviria.easyandroid.util.system.ClipboardUtils;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareTokenHelper {

    public static void parseShareToken(EasyActivity activity) {
        CharSequence clipboardText = ClipboardUtils.getClipboardText(activity);
        if (!TextUtils.isEmpty(clipboardText)) {
            // The pattern comes from preferences and falls back to letters, digits and hyphens
            // wrapped in & or ∞ on each side.
            Pattern pattern = Pattern.compile(PreferencesUtils.get(activity, "share_token_regex", "(&|∞)[0-9a-z-A-Z]+(&|∞)"));
            Matcher matcher = pattern.matcher(clipboardText);
            // Only the first match counts. Its first and last characters must be the same, so
            // "&abc&" passes but "&abc∞" does not, and a code found in the URL cache for the
            // 24*60*60 age is skipped.
            if (matcher.find() && TextUtils.equals(matcher.group().substring(0, 1), matcher.group().substring(matcher.group().length() - 1)) &&
                    TextUtils.isEmpty(CacheUtils.readUrlCache(activity, matcher.group(), 24 * 60 * 60))) {
                String code = matcher.group();
                ShareTokenHttpClient.parseShareToken(activity, code)
                        .observeToEasyObject(ShareToken.class)
                        .subscribe(new Consumer<EasyObjectEvent<ShareToken>>() {
                            @Override
                            public void accept(EasyObjectEvent<ShareToken> data) throws Throwable {
                                // A dialog follows only from code 0 with non-null data; every
                                // other response caches the code.
                                if (data.code == 0 && data.data != null) {
                                    // For type "class" the action must name an activity present in
                                    // this app's package; other types are shown without that
                                    // check.
                                    if (!TextUtils.equals(data.data.getType(), "class") || ActivityUtils.hasActivity(activity, activity.getPackageName(), data.data.getAction())) {
                                        // The clipboard is emptied before the dialog so a later
                                        // call does not prompt again for the same text.
                                        ClipboardUtils.copyToClipboard(activity, "");
                                        EasyTypeDialogFragment.newInstance()
                                                .title(R.string.share_token_dialog_title)
                                                .content(data.data.getTitle())
                                                .img(data.data.getImg() != null && data.data.getImg().size() > 0 ? data.data.getImg().get(0) : "")
                                                .type(data.data.getType())
                                                .action(data.data.getAction())
                                                .args(data.data.getArgs())
                                                .positiveButton(R.string.dialog_look, null)
                                                .negativeButton(R.string.dialog_cancel, null)
                                                .cancelable(false)
                                                .show(activity);
                                    } else {
                                        // Caching the code as its own value marks it as seen, so a
                                        // later call skips it at the readUrlCache check above.
                                        CacheUtils.writeUrlCache(activity, code, code);
                                    }
                                } else {
                                    CacheUtils.writeUrlCache(activity, code, code);
                                }
                            }
                        });
            } else if (TextUtils.equals(PreferencesUtils.get(activity, "goods_search_clipboard_dialog_enable", activity.getString(R.string.goods_search_clipboard_dialog_enable)), "1")) {
                String searchInfo = clipboardText.toString();
                // Text longer than 50 characters is ignored and the clipboard is left untouched.
                if (!TextUtils.isEmpty(searchInfo) && searchInfo.length() <= 50) {
                    ClipboardUtils.copyToClipboard(activity, "");
                    EasyTypeDialogFragment.newInstance()
                            .title(R.string.goods_search_clipboard_dialog_title)
                            .content(searchInfo)
                            .positiveButton(R.string.goods_search_clipboard_dialog_ok, new EasyTypeDialogFragment.OnClickListener() {
                                @Override
                                public void onClick(EasyTypeDialogFragment dialogFragment, int checkedPosition) {
                                    // Records the text in search history, then opens the goods
                                    // list with the text URL-encoded as the searchInfo argument.
                                    GoodsSearchHistoryUtils.historyAdd(activity, "" + searchInfo);
                                    EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.dailycoupon.ui.goods.GoodsListActivity", "searchInfo=" + Uri.encode(searchInfo));
                                }
                            })
                            .negativeButton(R.string.dialog_cancel, null)
                            .cancelable(false)
                            .show(activity);
                }
            }
        }
    }
}
