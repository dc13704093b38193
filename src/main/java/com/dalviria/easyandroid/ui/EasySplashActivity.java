/*
 * Shows a launch screen that first obtains a configurable set of runtime permissions, then
 * displays a logo and background image while startup work runs, and finally opens the main screen
 * the subclass supplies. onInitData asks for the permissions; a grant calls onSplash, and a
 * refusal leads to dialogs that either retry or close the screen. onSplash starts a one-second
 * counter on an IO thread plus three startup tasks that set the update, login and preload flags.
 * Each counter tick on the main thread checks the elapsed seconds, the resumed state and those
 * flags before it navigates. Lifecycle callbacks keep resumeNow and forceGoMain current, and
 * onDestroy stops the counter.
 */
package com.dalviria.easyandroid.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;

import cn.drabevex.android.R;
import cn.drabevex.android.alimama.AliMamaUtils;
import cn.drabevex.android.preload.Preload;
import cn.drabevex.android.preload.PreloadHttpClient;
import cn.drabevex.android.user.UserBaseHttpClient;
import cn.drabevex.android.user.UserBaseUtils;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.JsonObject;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyPreferences;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;
import com.dalviria.easyandroid.easypermission.EasyPermission;
import com.dalviria.easyandroid.eventbus.bean.EasyListEvent;
import com.dalviria.easyandroid.http.EasyHttpCookie;
import com.dalviria.easyandroid.statusbar.StatusBarUtils;
import com.dalviria.easyandroid.util.ClickUtils;
import com.dalviria.easyandroid.util.NetworkUtils;
import com.dalviria.easyandroid.util.PreferencesUtils;
import com.dalviria.easyandroid.util.image.GlideUtils;
import com.dalviria.easyandroid.util.res.ResourceUtils;
import com.dalviria.easyandroid.util.system.ActivityUtils;
import com.dalviria.easyandroid.util.system.PackageManagerUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public abstract class EasySplashActivity extends EasyActivity implements View.OnClickListener {
    /**
     * Minimum number of ticks before the main screen may open. With the value 2, the second tick,
     * about two seconds after onSplash, is the first that can navigate.
     */
    protected int showSeconds = 2;
    /**
     * Incremented on the IO thread before each emission, so the ticks arrive as 1, 2, 3 and so on.
     * This class never resets it.
     */
    protected int curSeconds;
    /**
     * True only between onResume and onPause. A tick that arrives while the screen is paused is
     * skipped, and a later tick tries again.
     */
    private boolean resumeNow;
    /**
     * Set in onStop, so coming back to this screen after it was hidden goes straight to the main
     * screen in onResume.
     */
    private boolean forceGoMain;
    /**
     * Completion flags for the version check, the token login and the preload. Each is set on the
     * main thread by its task's callback, and all three must be true before the counter navigates
     * while the network is connected.
     */
    private boolean update, login, preload;
    /**
     * Kept so the repeating counter can be disposed, either after navigating or in onDestroy;
     * otherwise its IO loop keeps sleeping and emitting.
     */
    private Disposable timingStartDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launch that only brings an existing task to the front carries
        // FLAG_ACTIVITY_BROUGHT_TO_FRONT. In that case this instance closes at once without a
        // layout, and the return skips the rest of onCreate.
        if (getIntent() != null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish(R.anim.easy_hold, R.anim.easy_fade_out);
            return;
        }
        // setStatusBar reads splash_ad_layout without a null check, so this layout must contain
        // that view as well as splash_logo and splash_image.
        setContentView(R.layout.splash_activity);
    }

    /**
     * Also called again from the rationale dialog's OK button, which repeats the whole permission
     * request.
     */
    @Override
    public void onInitData() {
        // The preference holds permission names joined by ';'. The default splits into the two
        // external storage permissions, while an empty stored value splits into a single empty
        // entry.
        String appRequiredPermission = PreferencesUtils.get(this, "app_required_permission", "android.permission.READ_EXTERNAL_STORAGE;android.permission.WRITE_EXTERNAL_STORAGE");
        String[] permissions = appRequiredPermission.split(";");
        EasyPermission.with(this)
                .permissions(permissions)
                .listener(new EasyPermission.PermissionListener() {
                    @Override
                    public void onShowRationale(int requestCode, List<String> perms) {
                        // The system wants an explanation shown before it asks again.
                        showRationale();
                    }

                    @Override
                    public void onShowNeverAsk(int requestCode, List<String> perms) {
                        // The user chose not to be asked again, so only the settings screen can
                        // grant these permissions.
                        showNeverAsk();
                    }
                })
                .start(new EasyPermission.PermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode, List<String> perms) {
                        // onSplash, and with it the counter and all startup tasks, runs only from
                        // this granted callback.
                        onSplash();
                    }

                    @Override
                    public void onPermissionDenied(int requestCode, List<String> perms) {
                        // A denial shows the same dialog as a rationale, so the user can retry or
                        // leave.
                        showRationale();
                    }
                });
    }

    /**
     * A dialog that cannot be cancelled, so the user must choose. OK runs onInitData to request
     * again, and Cancel closes the splash, so the main screen is never reached from this path.
     */
    public void showRationale() {
        EasyAlertDialogFragment.newInstance()
                .title(R.string.easypermission_rationale_dialog_title)
                .message(R.string.easypermission_rationale_dialog_message)
                .cancelable(false)
                .positiveButton(R.string.easypermission_rationale_dialog_ok, new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment fragment, int which) {
                        onInitData();
                    }
                })
                .negativeButton(android.R.string.cancel, new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment fragment, int which) {
                        finish(R.anim.easy_hold, R.anim.easy_fade_out);
                    }
                })
                .show(this);
    }

    /**
     * OK opens the app settings with request code 10031. Leaving for settings stops this activity,
     * so onStop sets forceGoMain and the next onResume goes straight to the main screen.
     */
    public void showNeverAsk() {
        EasyAlertDialogFragment.newInstance()
                .title(R.string.easypermission_settings_dialog_title)
                .message(R.string.easypermission_settings_dialog_message)
                .cancelable(false)
                .positiveButton(R.string.easypermission_settings_dialog_ok, new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment fragment, int which) {
                        EasyPermission.startAppSettings(EasySplashActivity.this, 10031);
                    }
                })
                .negativeButton(android.R.string.cancel, new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment fragment, int which) {
                        finish(R.anim.easy_hold, R.anim.easy_fade_out);
                    }
                })
                .show(this);
    }

    /**
     * 执行SplashActivity初始化
     */
    public void onSplash() {
        // 设置默认的启动页Logo
        setSplashLogo();

        // 设置默认的启动页背景图
        setSplashImage();

        // 设置阿里妈妈推广ID到Cookie
        if (!TextUtils.isEmpty(AliMamaUtils.getToolKey(this))) {
            // The cookie is scoped to the configured server URL, so it is set only when the tool
            // key is non-empty.
            EasyHttpCookie.setCookie(this, EasyPreferences.getServerUrl(this), "toolKey", AliMamaUtils.getToolKey(this));
        }

        // app使用次数+1
        PreferencesUtils.set(this, "app_open_times", PreferencesUtils.get(this, "app_open_times", 0) + 1);

        // defer builds a fresh source on each subscription and repeat() resubscribes after each
        // completion. Each cycle therefore sleeps one second on an IO thread, increments
        // curSeconds and emits it, until the subscription is disposed; results are observed on the
        // main thread.
        timingStartDisposable = Observable.defer(new Supplier<ObservableSource<? extends Integer>>() {
            @Override
            public ObservableSource<? extends Integer> get() throws Throwable {
                // A blocking sleep is acceptable here because the supplier runs on an IO scheduler
                // thread, never on the main thread.
                Thread.sleep(1000);
                curSeconds++;
                return Observable.just(curSeconds);
            }
        }).subscribeOn(Schedulers.io()).repeat().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Throwable {
                        // Every condition must hold at the same tick. For example, with
                        // showSeconds 2, a connected network, and login finishing at 3.4 s after
                        // the others, navigation happens at tick 4. With no network the task flags
                        // are ignored, so an offline start waits only for the seconds and the
                        // resumed state.
                        if (integer >= showSeconds && resumeNow && ((update && login && preload) || !NetworkUtils.isConnected(EasySplashActivity.this)) && !ActivityUtils.isDestroyed(EasySplashActivity.this)) {
                            // CLEAR_TOP removes any activities above an existing main activity in
                            // the task instead of stacking another one on top.
                            startActivity(getMainActivityIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            finish(R.anim.easy_fade_in, R.anim.easy_fade_out);
                            // Disposing stops later ticks, which could otherwise meet the same
                            // conditions and start the main screen again.
                            if (timingStartDisposable != null && !timingStartDisposable.isDisposed()) {
                                timingStartDisposable.dispose();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // Any error in the counter, for example an interrupted sleep, goes to the
                        // main screen regardless of seconds or flags, unless the activity is
                        // already destroyed.
                        if (!ActivityUtils.isDestroyed(EasySplashActivity.this)) {
                            startActivity(getMainActivityIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            finish(R.anim.easy_fade_in, R.anim.easy_fade_out);
                            if (timingStartDisposable != null && !timingStartDisposable.isDisposed()) {
                                timingStartDisposable.dispose();
                            }
                        }
                    }
                });

        // Version check task, run once on an IO thread. update becomes true on both success and
        // error. For example, a non-numeric last_ver_code makes parseInt throw, and the error
        // consumer still sets the flag so the splash can continue.
        Observable.defer(new Supplier<ObservableSource<? extends Integer>>() {
                    @Override
                    public ObservableSource<? extends Integer> get() throws Throwable {
                        // 执行版本升级判断
                        if (Integer.parseInt(PreferencesUtils.get(EasySplashActivity.this, "last_ver_code", "0")) < PackageManagerUtils.getVersionCode((EasySplashActivity.this))) {
                        }
                        // Only completion matters; the value 1 itself is ignored.
                        return Observable.just(1);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Throwable {
                        update = true;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        update = true;
                    }
                });

        // 启动时登陆
        UserBaseHttpClient.tokenLogin(this, new Consumer<JsonObject>() {
            @Override
            public void accept(JsonObject jsonObject) throws Throwable {
                // The flag is set before parsing, so an exception from parseUserLogin still leaves
                // login marked as done.
                login = true;
                // 解析用户登录数据
                UserBaseUtils.parseUserLogin(EasySplashActivity.this, jsonObject, "TOKEN", false);
            }
        });

        // 启动时执行预加载任务
        PreloadHttpClient.preloadList(this, new Consumer<EasyListEvent<Preload>>() {
            @Override
            public void accept(EasyListEvent<Preload> event) throws Throwable {
                // Set first, so an exception later in this callback still counts the preload as
                // done.
                preload = true;
                // 预加载完成后,重新设置启动页Logo和背景图或广告
                setSplashLogo();
                // The ad layout and the background image are toggled as opposites, so only one of
                // them is visible at a time.
                if (EasyPreferences.isShowAD(EasySplashActivity.this)) {
                    ViewFindUtils.setVisible(EasySplashActivity.this, R.id.splash_ad_layout, true);
                    ViewFindUtils.setVisible(EasySplashActivity.this, R.id.splash_image, false);
                    setSplashAd();
                } else {
                    ViewFindUtils.setVisible(EasySplashActivity.this, R.id.splash_ad_layout, false);
                    ViewFindUtils.setVisible(EasySplashActivity.this, R.id.splash_image, true);
                    setSplashImage();
                }
                // The subclass is told only after the splash views reflect the preloaded data.
                onPreloadFinish(event);
            }
        });
    }

    /**
     * 版本更新
     */
    public abstract void onVersionUpdate(long oldVersionCode, long newVersionCode);

    /**
     * 预加载完成
     */
    public abstract void onPreloadFinish(EasyListEvent<Preload> event);

    /**
     * 设置启动页Logo
     */
    public void setSplashLogo() {
        // The URL for channel key "splash_logo_<channel>" overrides the generic "splash_logo" URL.
        // An http or https URL loads from the network. With no URL at all, a drawable named
        // splash_logo is used if one exists. Otherwise the logo is hidden, including for a
        // non-empty URL that is not a network URL.
        ImageView splashLogo = ViewFindUtils.findView(this, R.id.splash_logo);
        if (splashLogo != null) {
            String splashLogoUrl = PreferencesUtils.get(this, "splash_logo", "");
            String channel = PackageManagerUtils.getMetaDataValue(this, "UMENG_CHANNEL");
            String channelSplashLogoUrl = PreferencesUtils.get(this, "splash_logo_" + channel, "");
            if (!TextUtils.isEmpty(channelSplashLogoUrl)) {
                splashLogoUrl = channelSplashLogoUrl;
            }
            if (!TextUtils.isEmpty(splashLogoUrl) && URLUtil.isNetworkUrl(splashLogoUrl)) {
                splashLogo.setVisibility(View.VISIBLE);
                GlideUtils.with(this).load(splashLogoUrl).fitCenter().listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide handle the failure itself.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Once a logo is shown, the status bar switches from the light mode set in
                        // setStatusBar to dark mode.
                        StatusBarUtils.setDarkMode(EasySplashActivity.this);
                        // Returning false still lets Glide put the drawable into the view.
                        return false;
                    }
                }).into(splashLogo);
            } else if (TextUtils.isEmpty(splashLogoUrl) && ResourceUtils.getDrawableId(this, "splash_logo") > 0) {
                // getDrawableId looks the drawable up by name; a value above zero means it exists.
                splashLogo.setVisibility(View.VISIBLE);
                GlideUtils.with(this).load(ResourceUtils.getDrawableId(this, "splash_logo")).fitCenter().listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        StatusBarUtils.setDarkMode(EasySplashActivity.this);
                        return false;
                    }
                }).into(splashLogo);
            } else {
                // Hiding and clearing the view keeps a logo from an earlier call, such as the one
                // before preload, from staying on screen.
                splashLogo.setVisibility(View.GONE);
                splashLogo.setImageDrawable(null);
            }
        }
    }

    /**
     * Hook for subclasses to fill splash_ad_layout; it is called only after preload finishes with
     * ads enabled.
     */
    public void setSplashAd() {

    }

    /**
     * 设置启动页背景图
     */
    public void setSplashImage() {
        // Uses the same channel-override and fallback rules as setSplashLogo, applied to the
        // "splash_image" keys with centerCrop scaling.
        ImageView splashImage = ViewFindUtils.findView(this, R.id.splash_image);
        if (splashImage != null) {
            String splashImageUrl = PreferencesUtils.get(this, "splash_image", "");
            String channel = PackageManagerUtils.getMetaDataValue(this, "UMENG_CHANNEL");
            String channelSplashImageUrl = PreferencesUtils.get(this, "splash_image_" + channel, "");
            if (!TextUtils.isEmpty(channelSplashImageUrl)) {
                splashImageUrl = channelSplashImageUrl;
            }
            if (!TextUtils.isEmpty(splashImageUrl) && URLUtil.isNetworkUrl(splashImageUrl)) {
                // Only a network image is tappable, which lets onClick open the main screen with
                // the stored splash action.
                splashImage.setOnClickListener(this);
                GlideUtils.with(this).load(splashImageUrl).centerCrop().listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        StatusBarUtils.setDarkMode(EasySplashActivity.this);
                        return false;
                    }
                }).into(splashImage);
            } else if (TextUtils.isEmpty(splashImageUrl) && ResourceUtils.getDrawableId(this, "splash_image") > 0) {
                // The click listener is removed so that a local drawable, or an emptied view,
                // never triggers the splash action.
                splashImage.setOnClickListener(null);
                GlideUtils.with(this).load(ResourceUtils.getDrawableId(this, "splash_image")).centerCrop().listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        StatusBarUtils.setDarkMode(EasySplashActivity.this);
                        return false;
                    }
                }).into(splashImage);
            } else {
                splashImage.setOnClickListener(null);
                splashImage.setImageDrawable(null);
            }
        }
    }

    /**
     * 获取主页面的Intent
     */
    public abstract Intent getMainActivityIntent();

    /**
     * 禁用返回键
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View view) {
        // Quick repeated taps are ignored, so the main screen is not started twice.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (view.getId() == R.id.splash_image) {
            // Both splash_type and splash_action must be non-empty. The stored title, type, action
            // and args are then passed as extras for the main screen to handle, and this screen
            // closes.
            if (!TextUtils.isEmpty(PreferencesUtils.get(this, "splash_type", "")) && !TextUtils.isEmpty(PreferencesUtils.get(this, "splash_action", ""))) {
                startActivity(getMainActivityIntent()
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("splash_title", PreferencesUtils.get(this, "splash_title", ""))
                        .putExtra("splash_type", PreferencesUtils.get(this, "splash_type", ""))
                        .putExtra("splash_action", PreferencesUtils.get(this, "splash_action", ""))
                        .putExtra("splash_args", PreferencesUtils.get(this, "splash_args", "")));
                finish(R.anim.easy_fade_in, R.anim.easy_fade_out);
            }
        }
    }

    @Override
    protected void setStatusBar() {
        // On API 19 and above the status bar overlays the content, so the ad layout is pushed down
        // by its height. The margin adds to the current value, so each call lowers the layout by
        // one more status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View splash_ad_layout = findViewById(R.id.splash_ad_layout);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) splash_ad_layout.getLayoutParams();
            lp.setMargins(lp.leftMargin, lp.topMargin + StatusBarUtils.getStatusBarHeight(this), lp.rightMargin, lp.bottomMargin);
        }
        // The status bar starts in light mode; it switches to dark mode once a logo or image has
        // loaded.
        StatusBarUtils.setTranslucentForImageView(this, 0, null);
        StatusBarUtils.setLightMode(this);
    }

    @Override
    protected void onResume() {
        // finish() does not cut this callback short, so resumeNow is still set and super.onResume
        // still runs.
        if (forceGoMain) {
            startActivity(getMainActivityIntent());
            finish();
        }
        resumeNow = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so that ticks arriving while the screen is hidden do not navigate.
        resumeNow = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any stop, such as pressing Home, opening app settings or another screen covering this
        // one, makes the next resume skip the rest of the splash.
        forceGoMain = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the IO loop so it no longer sleeps and delivers ticks to a destroyed activity.
        if (timingStartDisposable != null && !timingStartDisposable.isDisposed()) {
            timingStartDisposable.dispose();
        }
    }
}
