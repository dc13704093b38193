/*
 * Shows a web page in a fragment whose behaviour is driven by string flags, mostly "1" or "0",
 * that are looked up per url with getUrlArgs. onCreate fills the url-keyed argument map from the
 * fragment arguments and the entry url's query string. onViewCreated builds the title bar, the
 * optional bottom bar and the web view, and onInitData starts the first load through onRefresh.
 * Link clicks, JavaScript prompts and new-window requests all pass through onEasyWebCalled, which
 * either turns special urls into native actions or result codes, or lets the web view load them.
 * The web view client can also answer resource requests from assets or a disk cache.
 */
package com.dalviria.easyandroid;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.collection.ArrayMap;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.easypermission.EasyPermission;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpCookie;
import com.dalviria.easyandroid.http.download.DownloadService;
import com.dalviria.easyandroid.http.utils.FileDownloadUtils;
import com.dalviria.easyandroid.util.ArgsParseUtils;
import com.dalviria.easyandroid.util.NetworkUtils;
import com.dalviria.easyandroid.util.PreferencesUtils;
import com.dalviria.easyandroid.util.ToastUtils;
import com.dalviria.easyandroid.util.encryption.MD5Utils;
import com.dalviria.easyandroid.util.file.CacheUtils;
import com.dalviria.easyandroid.util.file.FileUtils;
import com.dalviria.easyandroid.util.share.ShareUtils;
import com.dalviria.easyandroid.util.system.ActivityUtils;
import com.dalviria.easyandroid.util.system.ScreenShotUtils;
import com.dalviria.easyandroid.util.taobao.TaobaoUtils;
import com.dalviria.easyandroid.util.umeng.SocialUtils;
import com.dalviria.easyandroid.view.bottomnavbar.BottomNavBar;
import com.dalviria.easyandroid.view.easyweb.EasyWebView;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Acts as the key listener, web view listener and pull-to-refresh listener for its own views, so
 * those callbacks land in the methods of this class.
 */
@SuppressWarnings({"deprecation", "unused"})
public class EasyWebFragment extends EasyFragment implements View.OnKeyListener, EasyWebView.Listener, SwipeRefreshLayout.OnRefreshListener {
    protected LoadingLayout mLoadingLayout;
    protected RefreshLayout mRefreshLayout;
    protected TitleBar mTitleBar;
    // Created in code in onViewCreated rather than inflated, then added to the layout's frame, so
    // it is null until the view exists.
    protected EasyWebView mWebView;
    protected BottomNavBar mBottomNavBar;

    // Entry url taken from the "url" argument. onRefresh always reloads this url, not the current
    // page, and getUrlArgs uses it as the fallback key prefix.
    protected String mUrl = "";
    // Url of the latest navigation seen by shouldOverrideUrlLoading; the one-argument setUrlArgs
    // and getUrlArgs key against it.
    protected String curUrl = "";
    protected ArrayMap<String, String> urlArgsMap;

    // Set when the first page finishes. Until then, most redirecting branches of onEasyWebCalled
    // also finish the activity.
    protected boolean firstFinish;
    // Set in onInitData just before the first load. While it is still false, a "class" link is
    // started with the extra arguments 0 and true.
    protected boolean firstCheck;

    // Registers default values through put; every flag uses "1" for on and "0" for off.
    public EasyWebFragment() {
        put("title", "");
        put("url", "");
        put("showTitleBar", "1");
        put("showBackAction", "1");
        put("showBottomBar", "0");
        put("rightAction", "");
        put("canChangeTitle", "1");
        put("canGoBack", "1");
        put("openClient", "1");
    }

    public void setUrlArgs(String key, String arg) {
        setUrlArgs(curUrl, key, arg);
    }

    // Later calls with the same url and key overwrite the earlier value.
    public void setUrlArgs(String url, String key, String arg) {
        if (urlArgsMap == null) {
            urlArgsMap = new ArrayMap<>();
        }
        urlArgsMap.put(url + key, arg);
    }

    public String getUrlArgs(String key) {
        return getUrlArgs(curUrl, key);
    }

    public String getUrlArgs(String url, String key) {
        return getUrlArgs(url, key, "");
    }

    // Looks in two places in turn: under the given url, then under the entry url mUrl, then falls
    // back to defval. For example, asking for "showTitleBar" on a page reached later finds the
    // entry page's value unless that page's own query set one.
    public String getUrlArgs(String url, String key, String defval) {
        if (urlArgsMap != null && urlArgsMap.containsKey(url + key)) {
            return urlArgsMap.get(url + key);
        } else if (urlArgsMap != null && urlArgsMap.containsKey(mUrl + key)) {
            return urlArgsMap.get(mUrl + key);
        }
        return defval;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-empty "url" argument is required; without it the hosting activity is finished at
        // once.
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("url"))) {
            mUrl = curUrl = getArguments().getString("url");
            Bundle bundle = getArguments();
            // Every argument is stored as text under the entry url, so bundle values of any type
            // become strings such as "1".
            for (String key : bundle.keySet()) {
                setUrlArgs(key, bundle.get(key) + "");
            }

            ArrayMap<String, String> arrayMap;
            if (mUrl != null && mUrl.contains("?")) {
                arrayMap = ArgsParseUtils.parseArgs(mUrl.substring(mUrl.indexOf("?") + 1));
            } else {
                arrayMap = new ArrayMap<>();
            }

            if (arrayMap != null && arrayMap.size() > 0) {
                for (Map.Entry<String, String> entry : arrayMap.entrySet()) {
                    setUrlArgs(entry.getKey(), entry.getValue());
                }
            }
        } else {
            if (!ActivityUtils.isDestroyed(activity)) {
                activity.finish();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.easyweb_fragment, container, false);
        return view;
    }

    // Finds the views first, because initTitleBar and initWebView, called last, use them.
    // Pull-to-refresh is registered but left disabled.
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.mLoadingLayout = ViewFindUtils.findView(view, R.id.loading_layout);
        this.mRefreshLayout = ViewFindUtils.findView(view, R.id.refresh_layout);
        this.mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        this.mWebView = new EasyWebView(activity);
        FrameLayout easywebViewLayout = ViewFindUtils.findView(view, R.id.easyweb_webview_layout);
        easywebViewLayout.addView(mWebView);
        this.mRefreshLayout.setOnRefreshListener(this);
        this.mRefreshLayout.setRefreshEnabled(false);

        // The bottom bar is shown only when showBottomBar is "1". Each button carries a text tag
        // that the click listener compares to choose its action.
        if (TextUtils.equals(getUrlArgs("showBottomBar"), "1")) {
            mBottomNavBar = ViewFindUtils.findView(view, R.id.easyweb_bottom_layout);
            mBottomNavBar.setVisibility(View.VISIBLE);
            mBottomNavBar.addBottomNav(mBottomNavBar.newBottomNav().icon(R.drawable.ic_action_back).tag("ic_action_back"));
            mBottomNavBar.addBottomNav(mBottomNavBar.newBottomNav().icon(R.drawable.ic_action_forward).tag("ic_action_forward"));
            mBottomNavBar.addBottomNav(mBottomNavBar.newBottomNav().icon(R.drawable.ic_action_delete).tag("ic_action_delete"));
            mBottomNavBar.addBottomNav(mBottomNavBar.newBottomNav().icon(R.drawable.ic_action_share).tag("ic_action_share"));
            mBottomNavBar.addBottomNav(mBottomNavBar.newBottomNav().icon(R.drawable.ic_action_refresh).tag("ic_action_refresh"));
            mBottomNavBar.setOnBottomNavClickListener(new BottomNavBar.OnBottomNavClickListener() {
                @Override
                public void onBottomNavClick(View view, int position, BottomNavBar.BottomNav bottombar) {
                    // The tags are distinct, so at most one of these independent checks matches a
                    // click.
                    if (TextUtils.equals(bottombar.tag().toString(), "ic_action_back")) {
                        onBackClick();
                    }
                    if (TextUtils.equals(bottombar.tag().toString(), "ic_action_forward")) {
                        onForwardClick();
                    }
                    if (TextUtils.equals(bottombar.tag().toString(), "ic_action_delete")) {
                        onCloseClick();
                    }
                    if (TextUtils.equals(bottombar.tag().toString(), "ic_action_share")) {
                        onShareClick();
                    }
                    if (TextUtils.equals(bottombar.tag().toString(), "ic_action_refresh")) {
                        onRefreshClick();
                    }
                }
            });
        }

        initTitleBar();
        initWebView();
    }

    // If onEasyWebCalled handles the entry url itself, there is nothing to show and the activity
    // is finished with a slide animation. Otherwise the loading view is shown and onRefresh loads
    // the page. When offline, a retry text calls this method again.
    @Override
    public void onInitData() {
        if (NetworkUtils.isConnected(getContext())) {
            if (onEasyWebCalled(mWebView, mUrl)) {
                if (!ActivityUtils.isDestroyed(activity)) {
                    activity.finish(R.anim.easy_push_right_in, R.anim.easy_push_left_out);
                }
            } else {
                firstCheck = true;
                mLoadingLayout.showLoadingText("");
                onRefresh();
            }
        } else {
            mLoadingLayout.showText(getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInitData();
                }
            });
        }
    }

    // Changes the title only when both showTitleBar and canChangeTitle are "1". A title that is
    // itself an http or https url is ignored.
    public void setTitle(String title) {
        if (TextUtils.equals(getUrlArgs("showTitleBar"), "1")
                && TextUtils.equals(getUrlArgs("canChangeTitle"), "1")
                && !URLUtil.isNetworkUrl(title)) {
            mTitleBar.setTitle(TextUtils.isEmpty(title) ? "" : title);
        }
    }

    // Reads the three title bar flags for the current url. rightAction chooses one of three icons;
    // any other value leaves no right action.
    protected void initTitleBar() {
        String showTitlebar = getUrlArgs("showTitleBar");
        String showBackAction = getUrlArgs("showBackAction");
        String rightAction = getUrlArgs("rightAction");
        setTitle("" + (getArguments() != null ? getArguments().getString("title") : ""));
        if (TextUtils.equals(showTitlebar, "1")) {
            mTitleBar.setVisibility(View.VISIBLE);
        } else {
            mTitleBar.setVisibility(View.GONE);
        }

        if (TextUtils.equals(showBackAction, "1")) {
            mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        }

        if (TextUtils.equals(rightAction, "close")) {
            // The "close" icon calls onBackClick, so it steps back in web history first when it
            // can.
            mTitleBar.setRightAction(new TitleBar.AbstractAction(R.drawable.ic_action_delete) {
                @Override
                public void performAction(View view) {
                    onBackClick();
                }
            });
        } else if (TextUtils.equals(rightAction, "share")) {
            mTitleBar.setRightAction(new TitleBar.AbstractAction(R.drawable.ic_action_share) {
                @Override
                public void performAction(View view) {
                    onShareClick();
                }
            });
        } else if (TextUtils.equals(rightAction, "refresh")) {
            mTitleBar.setRightAction(new TitleBar.AbstractAction(R.drawable.ic_action_refresh) {
                @Override
                public void performAction(View view) {
                    onRefreshClick();
                }
            });
        }
    }

    // Routes page events to this fragment through setListener and sets both client classes, so
    // navigation and prompts reach onEasyWebCalled.
    protected void initWebView() {
        mWebView.setListener(activity, this);
        mWebView.setOnKeyListener(this);
        mWebView.setWebViewClient(new EasyWebViewClient());
        mWebView.setWebChromeClient(new EasyWebChromeClient());
        mWebView.setMixedContentAllowed(true);
        mWebView.setCookiesEnabled(true);
        mWebView.setThirdPartyCookiesEnabled(true);
    }

    // Steps back in web history only when canGoBack is "1" and there is history; otherwise hands
    // the back press to the activity.
    public void onBackClick() {
        if (TextUtils.equals(getUrlArgs("canGoBack"), "1") && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            activity.onBackPressed();
        }
    }

    public void onForwardClick() {
        if (mWebView.canGoForward()) {
            mWebView.goForward();
        }
    }

    public void onCloseClick() {
        activity.onBackPressed();
    }

    // The share card uses the page url and title. Its description comes from the web view's
    // content description, and its image is a QR code bitmap built from the url and a screenshot
    // of the web view.
    public void onShareClick() {
        String shareUrl = mWebView.getUrl();
        String shareTitle = mWebView.getTitle();
        String shareThumb = TextUtils.isEmpty(mWebView.getContentDescription()) ? "" : mWebView.getContentDescription().toString();
        Bitmap thumbBitmap = ShareUtils.getShareQRCodeBitmap(activity, "", shareUrl, ScreenShotUtils.viewShot(mWebView));
        UMWeb web = new UMWeb(shareUrl, shareTitle, shareThumb, new UMImage(activity, thumbBitmap));
        SocialUtils.shareDisplayList(activity, web, null);
    }

    public void onRefreshClick() {
        mWebView.reload();
    }

    // Returns early once the activity is destroyed. Online, it loads mUrl after passing it through
    // EasyHttp.getUrl. Offline after a page has already been shown, it stops the spinners and
    // shows a toast. Offline before the first page, it shows a retry text.
    @Override
    public void onRefresh() {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }

        if (NetworkUtils.isConnected(getContext())) {
            mWebView.loadUrl(EasyHttp.getUrl(getContext(), mUrl).toString());
        } else if (firstFinish) {
            mLoadingLayout.hide();
            mRefreshLayout.setRefreshing(false);
            mRefreshLayout.setLoading(false);
            ToastUtils.show(activity, R.string.tips_no_network);
        } else {
            mLoadingLayout.showText(getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInitData();
                }
            });
        }
    }

    // Colours the bottom bar from themeColor only when the value starts with '#', because
    // Color.parseColor expects that form.
    @Override
    public void onResume() {
        super.onResume();
        if (this.mWebView != null) {
            this.mWebView.onResume();
        }

        if (mBottomNavBar != null && mBottomNavBar.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(themeColor) && themeColor.startsWith("#")) {
                mBottomNavBar.setBackgroundColor(Color.parseColor(themeColor));
            }
        }
    }

    // Pauses the web view before the base class handles the pause.
    @Override
    public void onPause() {
        if (this.mWebView != null) {
            this.mWebView.onPause();
        }
        super.onPause();
    }

    // Destroys the web view before the base class handles the destroy.
    @Override
    public void onDestroy() {
        if (this.mWebView != null) {
            this.mWebView.destroy();
        }
        super.onDestroy();
    }

    // Forwards the result to the web view first. RESULT_OK reloads the entry url for any request
    // code except 10031. RESULT_CANCELED for request 10012 leaves the screen only when
    // backOnCancel is "1".
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mWebView.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (mWebView != null && requestCode != 10031) {
                mRefreshLayout.setRefreshing(true);
                onRefresh();
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == 10012
                    && TextUtils.equals(getUrlArgs("backOnCancel"), "1")) {
                activity.onBackPressed();
            }
        }
    }

    // Consumes the back key on key-down, either going back in history or passing it to the
    // activity. All other keys and actions return false so the web view still gets them.
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (TextUtils.equals(getUrlArgs("canGoBack"), "1") && mWebView.canGoBack()) {
                    mWebView.goBack();
                    return true;
                } else {
                    activity.onBackPressed();
                    return true;
                }
            }
        }
        return false;
    }

    // Clearing the tag marks that no page is finished yet. When the preference
    // "easy_web_block_network_image" is "1", images are blocked while loading and unblocked in
    // onPageFinished.
    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        mWebView.setTag(R.string.app_name, "");
        if (TextUtils.equals(PreferencesUtils.get(activity, "easy_web_block_network_image", "0"), "1")) {
            mWebView.getSettings().setBlockNetworkImage(true);
        }
    }

    // Hides every loading indicator and stores the finished url in the tag, which onEasyWebCalled
    // compares against to detect a request for the page already shown.
    @Override
    public void onPageFinished(String url) {
        firstFinish = true;
        mLoadingLayout.hide();
        mRefreshLayout.setRefreshing(false);
        mRefreshLayout.setLoading(false);
        mWebView.setTag(R.string.app_name, url);
        setTitle(mWebView.getTitle());
        if (TextUtils.equals(PreferencesUtils.get(activity, "easy_web_block_network_image", "0"), "1")) {
            mWebView.getSettings().setBlockNetworkImage(false);
            if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
                mWebView.getSettings().setLoadsImagesAutomatically(true);
            }
        }

        String regex = PreferencesUtils.get(activity, "webview_load_js_regex", "");
        String script = PreferencesUtils.get(activity, "webview_load_js_content", "");
        if (!TextUtils.isEmpty(regex)
                && !TextUtils.isEmpty(script)
                && Pattern.matches(regex, url)) {
            mWebView.loadUrl("javascript:" + script);
        }
    }

    // Any load error replaces the page with an error text whose click restarts from onInitData.
    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        mLoadingLayout.showText(getString(R.string.tips_loading_error), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onInitData();
            }
        });
    }

    // A url containing ".apk" anywhere goes to the "download" action. Any other non-empty url goes
    // to the download service.
    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
        if (!TextUtils.isEmpty(url) && url.contains(".apk")) {
            EasyTypeAction.startAction(activity, "", "download", url);
        } else if (!TextUtils.isEmpty(url)) {
            DownloadService.newDownloadIntent().url(url).start(activity);
        }
    }

    @Override
    public void onExternalPageRequest(String url) {
    }

    // Returns true when it has dealt with the url itself, so the caller must not load it, and
    // false when the web view should load it normally. An empty url counts as handled. A url equal
    // to the last finished page is reloaded directly.
    public boolean onEasyWebCalled(WebView webView, String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }

        if (webView.getTag(R.string.app_name) != null
                && TextUtils.equals(webView.getTag(R.string.app_name).toString(), url)) {
            webView.loadUrl(url);
            return true;
        }

        ArrayMap<String, String> arrayMap;
        if (!url.contains("?")) {
            arrayMap = new ArrayMap<>();
        } else {
            arrayMap = ArgsParseUtils.parseArgs(url.substring(url.indexOf("?") + 1));
        }

        if (TextUtils.isEmpty(arrayMap.get("args"))) {
            arrayMap.put("args", url.substring(url.indexOf("?") + 1));
        }
        // Parameters are stored under this url, and lookups fall back to the entry url's values,
        // so openClient is "1" unless this url or the entry page's arguments say otherwise.
        if (arrayMap != null && arrayMap.size() > 0) {
            for (Map.Entry<String, String> entry : arrayMap.entrySet()) {
                setUrlArgs(url, entry.getKey(), entry.getValue());
            }
        }

        String openClient = getUrlArgs(url, "openClient");
        String target = getUrlArgs(url, "target");
        String title = getUrlArgs(url, "title");
        String type = getUrlArgs(url, "type");
        String action = getUrlArgs(url, "action");
        String args = getUrlArgs(url, "args");

        // && binds tighter than ||. The first branch is taken when openClient is "1" and the
        // external client call returns true, or when openClient is "0" and the url has one of the
        // three app schemes. In the second case the link is simply not loaded.
        if (TextUtils.equals(openClient, "1") && TaobaoUtils.openTaobaoClient(activity, url)
                || TextUtils.equals(openClient, "0")
                && (url.startsWith("taobao://") || url.startsWith("tmall://") || url.startsWith("tbopen://"))) {
            // 调用淘宝
            if (!firstFinish) {
                webView.stopLoading();
                activity.setResult(Activity.RESULT_CANCELED);
                if (!ActivityUtils.isDestroyed(activity)) {
                    activity.finish();
                }
            }
            return true;
        } else if ("class".equalsIgnoreCase(type) && !TextUtils.isEmpty(action)
                && ActivityUtils.hasActivity(activity, arrayMap.containsKey("pkgname") ? arrayMap.get("pkgname") : activity.getPackageName(), action)) {
            webView.stopLoading();
            if (!firstCheck) {
                EasyTypeAction.startAction(activity, "" + title, type, action, args, 0, true);
            } else if (TextUtils.equals(action, "cn.drabevex.android.user.UserLoginActivity")) {
                EasyTypeAction.startAction(activity, "" + title, type, action, args);
            } else {
                EasyTypeAction.startAction(activity, "" + title, type, action, args);
                if (!firstFinish) {
                    webView.stopLoading();
                    activity.setResult(Activity.RESULT_CANCELED);
                    if (!ActivityUtils.isDestroyed(activity)) {
                        activity.finish();
                    }
                }
            }
            return true;
        } else if ("app".equalsIgnoreCase(type) && !TextUtils.isEmpty(action)) {
            if (EasyTypeAction.startAction(activity, "" + title, type, action, args)) {
                webView.stopLoading();
                if (!firstFinish) {
                    webView.stopLoading();
                    activity.setResult(Activity.RESULT_CANCELED);
                    if (!ActivityUtils.isDestroyed(activity)) {
                        activity.finish();
                    }
                }
            } else {
                ToastUtils.show(activity, getString(R.string.tips_no_install) + title);
            }
            return true;
        } else if ("action".equalsIgnoreCase(type) && !TextUtils.isEmpty(action)) {
            if (EasyTypeAction.startAction(activity, "" + title, type, action, args)) {
                webView.stopLoading();
                if (!firstFinish) {
                    webView.stopLoading();
                    activity.setResult(Activity.RESULT_CANCELED);
                    if (!ActivityUtils.isDestroyed(activity)) {
                        activity.finish();
                    }
                }
            }
            return true;
        } else if (TextUtils.equals(target, "pay")) {
            // 支付链接
            webView.stopLoading();
            if (!firstFinish) {
                webView.stopLoading();
                activity.setResult(Activity.RESULT_CANCELED);
                if (!ActivityUtils.isDestroyed(activity)) {
                    activity.finish();
                }
            }
            return true;
        } else if (TextUtils.equals(target, "back")) {
            // 返回
            webView.stopLoading();
            activity.setResult(Activity.RESULT_CANCELED);
            if (!ActivityUtils.isDestroyed(activity)) {
                activity.finish();
            }
            return true;
        } else if (TextUtils.equals(target, "close")) {
            // 关闭浏览器
            webView.stopLoading();
            Intent resultIntent = new Intent();
            for (Map.Entry<String, String> item : arrayMap.entrySet()) {
                resultIntent.putExtra(item.getKey() + "", item.getValue() + "");
            }
            activity.setResult(Activity.RESULT_OK, resultIntent);
            if (!ActivityUtils.isDestroyed(activity)) {
                activity.finish();
            }
            return true;
        } else if (TextUtils.equals(target, "logout")) {
            // 退出登录
            webView.stopLoading();
            EasyHttpCookie.setCookie(activity, EasyPreferences.getServerUrl(activity), "token", "");
            activity.setResult(Activity.RESULT_OK);
            if (!ActivityUtils.isDestroyed(activity)) {
                activity.finish();
            }
            return true;
        } else if (firstFinish && TextUtils.equals(target, "blank")) {
            // 打开新窗口
            webView.stopLoading();
            EasyTypeAction.startAction(activity, TextUtils.isEmpty(title) ? "" : title, "url", url, args);
            return true;
        } else if (!TextUtils.equals(url, "about:blank")
                && !url.trim().startsWith("http:") && !url.trim().startsWith("https:")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (ActivityUtils.hasIntentActivity(activity, intent)) {
                EasyTypeAction.startAction(activity, "", "action", url);
                if (!firstFinish) {
                    webView.stopLoading();
                    activity.setResult(Activity.RESULT_CANCELED);
                    if (!ActivityUtils.isDestroyed(activity)) {
                        activity.finish();
                    }
                }
            }
            return true;
        }
        // Plain http and https urls, and about:blank, reach here and are loaded by the web view.
        return false;
    }

    public class EasyWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (TextUtils.equals(PreferencesUtils.get(view.getContext(), "use_ssl_socket_factory", "0"), "1")) {
                handler.proceed();
            } else {
                super.onReceivedSslError(view, handler, error);
            }
        }

        /**
         * Updates curUrl before routing, so the one-argument getUrlArgs calls during
         * onEasyWebCalled look under this url.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            curUrl = url;
            return onEasyWebCalled(view, url) || super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * This overload is used only below API 21; from 21 the request-object overload below does
         * the same lookup.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && !TextUtils.isEmpty(url)) {
                WebResourceResponse response = interceptCacheWebRequest(view.getContext(), url);
                if (response != null) {
                    return response;
                }
            }
            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(21)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && request != null
                    && request.getUrl() != null) {
                WebResourceResponse response = interceptCacheWebRequest(view.getContext(), request.getUrl().toString());
                if (response != null) {
                    return response;
                }
            }
            return super.shouldInterceptRequest(view, request);
        }

        public WebResourceResponse interceptCacheWebRequest(Context context, String url) {
            if (url.trim().startsWith("http:") || url.trim().startsWith("https:")) {

                String pathUrl;
                if (url.contains("?")) {
                    pathUrl = url.substring(0, url.indexOf("?"));
                } else {
                    pathUrl = url;
                }

                String type = pathUrl.contains(".") ? pathUrl.substring(pathUrl.lastIndexOf(".")) : "";
                String host = Uri.parse(pathUrl).getHost();
                String file = urlToFilePath(url);
                List<String> hostList = Arrays.asList(PreferencesUtils.get(context, "intercept_cache_web_request_domains", "").split(";"));
                if (!EasyPreferences.getServerUrl(context).contains(host) && !hostList.contains(host)) {
                } else if (TextUtils.equals(PreferencesUtils.get(context, "intercept_cache_web_request_enable", "1"), "1")
                        && EasyPermission.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // A file bundled in assets under the mapped path is served first, with its
                    // MIME type taken from the extension without the dot.
                    if (FileUtils.isAssetsFileExists(context, file)) {
                        try {
                            return new WebResourceResponse(MimeTypeMap.getSingleton().getMimeTypeFromExtension(type.substring(1)), "utf-8", context.getAssets().open(file));
                        } catch (Exception ignore) {
                        }
                    }

                    // Only scripts, style sheets and the five image extensions get a cache file;
                    // other types keep cacheFile null and return null.
                    File cacheFile = null;
                    if (pathUrl.endsWith(".js") || pathUrl.endsWith(".css")) {
                        cacheFile = new File(CacheUtils.getCacheFileDir(context), file);
                    }

                    if (pathUrl.endsWith(".jpg") || pathUrl.endsWith(".jpeg") || pathUrl.endsWith(".png") || pathUrl.endsWith(".webp") || pathUrl.endsWith(".gif")) {
                        cacheFile = new File(CacheUtils.getCacheImgHideDir(context), file);
                    }

                    try {
                        if (cacheFile != null && cacheFile.exists()) {
                            return new WebResourceResponse(FileUtils.getMimeType(cacheFile), "UTF-8", new FileInputStream(cacheFile));
                        } else if (cacheFile != null && NetworkUtils.isConnected(context)) {
                            cacheFile = FileDownloadUtils.saveFile(context, EasyHttp.get(context).url(url).execute(), cacheFile.getParent(), cacheFile.getName());
                            return new WebResourceResponse(FileUtils.getMimeType(cacheFile), "UTF-8", new FileInputStream(cacheFile));
                        }
                    } catch (Exception ignore) {
                    }
                }
            }
            return null;
        }

        public String urlToFilePath(String url) {
            Uri uri = Uri.parse(url);
            String urlPath = uri.getPath();
            String filename = uri.getLastPathSegment();
            if (!TextUtils.isEmpty(filename)) {
                urlPath = urlPath.replace(filename, MD5Utils.md5(url.replace("https://", "").replace("http://", "")) + "/" + filename);
            }
            return urlPath.replace("/", File.separator);
        }
    }

    public class EasyWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            setTitle(title);
        }

        /**
         * Hides the loading views at 100 percent, in case onPageFinished has not run yet.
         */
        public void onProgressChanged(WebView view, int progress) {
            if (progress == 100 && mLoadingLayout.getVisibility() != View.GONE) {
                mLoadingLayout.hide();
                mRefreshLayout.setRefreshing(false);
                mRefreshLayout.setLoading(false);
            }
        }

        /**
         * Treats the prompt message as a url to route, so page script can trigger native actions.
         * It always confirms without a value and returns true, so no dialog is shown.
         */
        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            onEasyWebCalled(view, message);
            result.confirm();
            return true;
        }

        /**
         * Shows alert text as a toast and confirms at once, so the page script does not wait for a
         * dialog.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            ToastUtils.show(activity, "" + message);
            result.confirm();
            return true;
        }

        /**
         * Gives the page a throwaway web view that stops every load as soon as it starts. Its url
         * goes to onEasyWebCalled, and if that does not handle it, the url opens as a new "url"
         * screen. Returns true after sending the transport, so the window request is answered.
         */
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            WebView newWebView = new WebView(getActivity());
            newWebView.setWebViewClient(new WebViewClient() {
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    view.stopLoading();
                    if (onEasyWebCalled(view, url)) {
                        return;
                    }

                    EasyTypeAction.startAction(activity, "", "url", url);
                }
            });
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            return true;
        }
    }

}
