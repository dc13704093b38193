/*
 * Wraps WebView so that its own client objects always stay installed. A page listener receives
 * start, finish, error and download events, and any client set from outside is only stored and
 * then called from inside those objects. A load error sets a flag that keeps the listener's finish
 * callback from firing until the next page starts. When the page asks for files, a system picker
 * is launched from a weakly held Activity. The picker result must be passed back through
 * onActivityResult, which hands it to the stored callback and then clears it.
 */
package com.dalviria.easyandroid.view.easyweb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

/**
 * WebView：页面开始、结束、出错和下载通过Listener回调，并支持网页选择文件
 * <p>
 * 自己的WebViewClient/WebChromeClient始终生效，外部设置的client会被转发调用
 */
@SuppressWarnings("deprecation")
public class EasyWebView extends WebView {
    /**
     * 网页选择文件的请求码
     */
    public static final int REQUEST_CODE_FILE_PICKER = 51426;

    /**
     * Held weakly so the view does not keep a finished Activity alive. It comes from the
     * constructor context when that context is an Activity, or from setListener.
     */
    private WeakReference<Activity> mActivity;
    private Listener mListener;
    /**
     * The client set from outside. The page start, finish and error methods call it after the
     * listener. The navigation, intercept and SSL hooks hand the decision to it when it is set.
     */
    private WebViewClient mCustomWebViewClient;
    private WebChromeClient mCustomWebChromeClient;
    /**
     * The page's pending file chooser callback. It is non-null from the moment the picker is
     * launched until a result is delivered, the launch fails, or a newer request answers it with
     * null.
     */
    private ValueCallback<Uri[]> mFileUploadCallback;
    /**
     * 当前页面是否加载出错（出错时不回调onPageFinished）
     */
    private boolean mPageError;

    public EasyWebView(Context context) {
        super(context);
        init(context);
    }

    public EasyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EasyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init(Context context) {
        // In the layout editor preview, the settings, clients and download listener are all left
        // out.
        if (isInEditMode()) {
            return;
        }
        if (context instanceof Activity) {
            mActivity = new WeakReference<>((Activity) context);
        }
        WebSettings settings = getSettings();
        // Turns on JavaScript, DOM storage and scripted multiple windows. With multiple windows
        // supported, new-window requests reach onCreateWindow below.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);

        // These call super directly, because the overridden setters below only store a client and
        // would never install these forwarding ones.
        super.setWebViewClient(new InnerWebViewClient());
        super.setWebChromeClient(new InnerWebChromeClient());
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Download requests get a file name guessed from the URL, the Content-Disposition
                // header and the MIME type. With no listener set, nothing happens.
                if (mListener != null) {
                    mListener.onDownloadRequested(url, URLUtil.guessFileName(url, contentDisposition, mimetype), mimetype, contentLength, contentDisposition, userAgent);
                }
            }
        });
    }

    /**
     * A null activity keeps the earlier reference, so the Activity taken from the constructor
     * stays in use.
     */
    public void setListener(Activity activity, Listener listener) {
        if (activity != null) {
            mActivity = new WeakReference<>(activity);
        }
        mListener = listener;
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // Stores the client instead of installing it, so the inner client keeps receiving every
        // event and forwards it.
        mCustomWebViewClient = client;
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        mCustomWebChromeClient = client;
    }

    /**
     * 是否允许https页面加载http内容
     */
    public void setMixedContentAllowed(boolean allowed) {
        getSettings().setMixedContentMode(allowed ? WebSettings.MIXED_CONTENT_ALWAYS_ALLOW : WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }

    public void setCookiesEnabled(boolean enabled) {
        // Cookie acceptance is a process-wide CookieManager setting, so this affects every WebView
        // in the app.
        CookieManager.getInstance().setAcceptCookie(enabled);
    }

    public void setThirdPartyCookiesEnabled(boolean enabled) {
        // Third-party cookie acceptance, by contrast, is set for this WebView only.
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, enabled);
    }

    /**
     * 把选择文件的结果交给网页，需要在Activity/Fragment的onActivityResult里调用
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, and results that arrive with no pending callback, are ignored. This
        // lets the method be called for every activity result.
        if (requestCode == REQUEST_CODE_FILE_PICKER && mFileUploadCallback != null) {
            Uri[] results = null;
            // A cancelled pick sends null, which tells the page that no file was chosen. The
            // callback is cleared afterwards so a later result cannot answer it a second time.
            if (resultCode == Activity.RESULT_OK) {
                results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
            }
            mFileUploadCallback.onReceiveValue(results);
            mFileUploadCallback = null;
        }
    }

    private class InnerWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The flag is reset on every page start so that an error on the previous page does not
            // hide this page's finish.
            mPageError = false;
            if (mListener != null) {
                mListener.onPageStarted(url, favicon);
            }
            if (mCustomWebViewClient != null) {
                mCustomWebViewClient.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The listener hears a finish only when no error was reported since the start. The
            // outside client is told either way.
            if (!mPageError && mListener != null) {
                mListener.onPageFinished(url);
            }
            if (mCustomWebViewClient != null) {
                mCustomWebViewClient.onPageFinished(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The page is marked failed before anyone is notified, so the onPageFinished that
            // follows is not passed to the listener.
            mPageError = true;
            if (mListener != null) {
                mListener.onPageError(errorCode, description, failingUrl);
            }
            if (mCustomWebViewClient != null) {
                mCustomWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // With an outside client, the SSL decision is left entirely to it. Otherwise the
            // default WebViewClient handling applies, which cancels the load.
            if (mCustomWebViewClient != null) {
                mCustomWebViewClient.onReceivedSslError(view, handler, error);
            } else {
                super.onReceivedSslError(view, handler, error);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The outside client decides whether to take over a navigation. Otherwise the default
            // behaviour is used. The request-based overload below follows the same rule.
            if (mCustomWebViewClient != null) {
                return mCustomWebViewClient.shouldOverrideUrlLoading(view, url);
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (mCustomWebViewClient != null) {
                return mCustomWebViewClient.shouldOverrideUrlLoading(view, request);
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // A non-null response from the outside client replaces the network load for that URL.
            // With no outside client, the default answer is used.
            if (mCustomWebViewClient != null) {
                return mCustomWebViewClient.shouldInterceptRequest(view, url);
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (mCustomWebViewClient != null) {
                return mCustomWebViewClient.shouldInterceptRequest(view, request);
            }
            return super.shouldInterceptRequest(view, request);
        }
    }

    private class InnerWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Titles and progress go only to the outside client. Without one, they are dropped.
            if (mCustomWebChromeClient != null) {
                mCustomWebChromeClient.onReceivedTitle(view, title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (mCustomWebChromeClient != null) {
                mCustomWebChromeClient.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // For JavaScript dialogs and new-window requests, the outside client's answer is
            // returned. Without one, WebChromeClient's default result is used.
            if (mCustomWebChromeClient != null) {
                return mCustomWebChromeClient.onJsPrompt(view, url, message, defaultValue, result);
            }
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            if (mCustomWebChromeClient != null) {
                return mCustomWebChromeClient.onJsAlert(view, url, message, result);
            }
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            if (mCustomWebChromeClient != null) {
                return mCustomWebChromeClient.onJsConfirm(view, url, message, result);
            }
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            if (mCustomWebChromeClient != null) {
                return mCustomWebChromeClient.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // With no live Activity, returning false tells WebView that the chooser was not
            // handled, and the callback is never stored.
            Activity activity = mActivity != null ? mActivity.get() : null;
            if (activity == null) {
                return false;
            }
            // Only one callback is kept, so an earlier request that was never answered gets null
            // first and the page is not left waiting.
            if (mFileUploadCallback != null) {
                mFileUploadCallback.onReceiveValue(null);
            }
            mFileUploadCallback = filePathCallback;
            Intent intent;
            // The page's parameters normally build a matching intent. The fallback accepts any
            // openable content type.
            if (fileChooserParams != null) {
                intent = fileChooserParams.createIntent();
            } else {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
            }
            try {
                // If the picker cannot be started, the stored callback is cleared and the request
                // is reported as not handled.
                activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE_FILE_PICKER);
            } catch (Exception e) {
                mFileUploadCallback = null;
                return false;
            }
            return true;
        }
    }

    /**
     * 网页加载回调
     */
    public interface Listener {
        /**
         * Called from every page start, before the outside client, and after the error flag has
         * been reset.
         */
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        /**
         * Comes from onReceivedError. After it fires, onPageFinished is not delivered for that
         * page.
         */
        void onPageError(int errorCode, String description, String failingUrl);

        /**
         * suggestedFilename is the result of URLUtil.guessFileName applied to the url,
         * contentDisposition and mimeType.
         */
        void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent);

        void onExternalPageRequest(String url);
    }
}
