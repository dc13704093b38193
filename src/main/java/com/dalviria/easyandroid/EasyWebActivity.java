/*
 * Hosts EasyWebFragment. onCreate copies the web options from the start intent into string fields,
 * and onInitData passes those fields plus themeColor to a new fragment placed in the blank
 * layout's container. Activity results and destruction are also forwarded to SocialUtils.
 */
package com.dalviria.easyandroid;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalviria.easyandroid.util.umeng.SocialUtils;

/**
 * 前往Web页面Activity
 */
public class EasyWebActivity extends EasyActivity {
    /**
     * Options are kept as raw strings, matching the string extras EasyTypeAction sets from args.
     * An option converted by a "_boolean" or "_integer" arg is no longer a string extra and reads
     * as null here.
     */
    protected String title;
    protected String url;
    protected String showTitleBar;
    protected String showBackAction;
    protected String rightAction;
    protected String canChangeTitle;
    protected String showBottomBar;
    protected String canGoBack;
    protected String openClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blank_activity);
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        showTitleBar = getIntent().getStringExtra("showTitleBar");
        // When "showBackAction" is absent or empty, the value of the "backAction" extra is used
        // instead.
        showBackAction = TextUtils.isEmpty(getIntent().getStringExtra("showBackAction")) ? getIntent().getStringExtra("backAction") : getIntent().getStringExtra("showBackAction");
        showBottomBar = getIntent().getStringExtra("showBottomBar");
        rightAction = getIntent().getStringExtra("rightAction");
        canChangeTitle = getIntent().getStringExtra("canChangeTitle");
        canGoBack = getIntent().getStringExtra("canGoBack");
        openClient = getIntent().getStringExtra("openClient");
    }

    @Override
    public void onInitData() {
        // replace keeps a single fragment in the container. commitNowAllowingStateLoss applies the
        // change synchronously and does not throw if the state was already saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.blank_activity, new EasyWebFragment()
                        .put("themeColor", themeColor)
                        .put("title", title)
                        .put("url", url)
                        .put("showTitleBar", showTitleBar)
                        .put("showBackAction", showBackAction)
                        .put("showBottomBar", showBottomBar)
                        .put("rightAction", rightAction)
                        .put("canChangeTitle", canChangeTitle)
                        .put("canGoBack", canGoBack)
                        .put("openClient", openClient)
                )
                .commitNowAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result this activity receives is also passed to SocialUtils.
        SocialUtils.onActivityResult(EasyWebActivity.this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // SocialUtils is released after the base teardown, so it is not used past this point.
        SocialUtils.release(EasyWebActivity.this);
    }

}
