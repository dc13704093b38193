/*
 * Builds a looping pager of invite images and shares the one on screen together with a share link.
 * onInitData does the build in a deferred task on the io thread: it gets the app share URL, tries
 * to shorten it, parses the stored template list, and has DaogouPartnerUtils.getShareInviteImage
 * render each template to a cached file. The list of file paths then comes back on the main thread
 * and fills the adapter. The shareUrl field links the background build to the share button, which
 * does nothing until that field is set. Every failure screen offers a retry that calls onInitData
 * again.
 */
package cn.drabevex.dailycoupon.partner;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drabevex.android.R;
import cn.drabevex.android.sharetoken.ShareTokenActivity;
import cn.drabevex.android.shorturl.ShortUrl;
import cn.drabevex.android.shorturl.ShortUrlUtils;

import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.eventbus.bean.EasyListEvent;
import com.dalviria.easyandroid.eventbus.bean.EasyObjectEvent;
import com.dalviria.easyandroid.util.ClickUtils;
import com.dalviria.easyandroid.util.NetworkUtils;
import com.dalviria.easyandroid.util.ToastUtils;
import com.dalviria.easyandroid.util.file.CacheUtils;
import com.dalviria.easyandroid.util.image.GlideUtils;
import com.dalviria.easyandroid.util.share.ShareUtils;
import com.dalviria.easyandroid.util.system.ClipboardUtils;
import com.dalviria.easyandroid.util.umeng.SocialUtils;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.titlebar.TitleBar;
import com.dalviria.easyandroid.view.viewpager.EasyViewPager;
import com.dalviria.easyandroid.view.viewpager.EasyViewPagerLoopAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class DaogouPartnerInviteActivity extends ShareTokenActivity implements View.OnClickListener {
    private LoadingLayout mLoadingLayout;
    private TitleBar mTitleBar;
    private TextView savePathTextView;
    private EasyViewPagerLoopAdapter<String> mPagerAdapter;
    private EasyViewPager mEasyViewPager;
    /**
     * Written on the io thread and read on the main thread in onClick; volatile makes the write
     * visible there. It stays null until a build finishes.
     */
    private volatile String shareUrl;
    /**
     * Held so onDestroy can stop a build that is still running.
     */
    private Disposable mDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daogou_partner_invite_activity);

        mLoadingLayout = ViewFindUtils.findView(this, R.id.loading_layout);
        mTitleBar = ViewFindUtils.findView(this, R.id.titlebar);
        savePathTextView = ViewFindUtils.findView(this, R.id.daogou_partner_invite_bottom_save_path);
        mEasyViewPager = ViewFindUtils.findView(this, R.id.daogou_partner_invite_view_pager);
        ViewFindUtils.setOnClickListener(this, R.id.daogou_partner_invite_bottom_share, this);

        mTitleBar.setTitle(R.string.daogou_partner_info_invite);
        mTitleBar.setLeftAction(new TitleBar.BackAction(this));
        // The shown directory is the one getShareInviteImage writes the finished images into.
        savePathTextView.setText(getString(R.string.daogou_partner_invite_bottom_save_path) + CacheUtils.getCacheImgDir(this));

        mPagerAdapter = new EasyViewPagerLoopAdapter<String>(this, R.layout.daogou_partner_invite_item_layout) {
            @Override
            public void convert(View itemView, String item, int position) {
                // A null item loads no image into the page.
                if (item != null) {
                    GlideUtils.with(activity).load(item).placeholder(R.drawable.image_default).into((ImageView) ViewFindUtils.findView(itemView, R.id.daogou_partner_invite_item_image));
                }
            }
        };
        mEasyViewPager.setAdapter(mPagerAdapter);
    }

    @Override
    public void onInitData() {
        if (NetworkUtils.isConnected(this)) {
            // Shows the loading state with no text while the background build runs.
            mLoadingLayout.showLoadingText("");
            // Because of defer, the supplier runs only at subscription, so subscribeOn moves all
            // of its work (network calls, downloads, file writes) onto the io thread.
            mDisposable = Observable.defer(new Supplier<ObservableSource<EasyListEvent<String>>>() {
                @Override
                public ObservableSource<EasyListEvent<String>> get() throws Throwable {
                    // This runs on the io thread, so shareUrl is published once, when it is final.
                    // If shortening returns a non-zero code, the long share URL is kept.
                    String url = SocialUtils.getShareAppUrl(DaogouPartnerInviteActivity.this);
                    EasyObjectEvent<ShortUrl> urlEasyObjectEvent = ShortUrlUtils.shorten(DaogouPartnerInviteActivity.this, url).executeToEasyObject(ShortUrl.class);
                    if (urlEasyObjectEvent.code == 0) {
                        url = urlEasyObjectEvent.data.getShortUrl();
                    }

                    // The template list is entries split by ";", each
                    // "imageUrl,startX_startY,endX_endY". For example, "a.png,100_200,300_400"
                    // gives start {100,200} and end {300,400}.
                    List<String> items = new ArrayList<>();
                    String spDaogouPartnerInviteTemplateList = DaogouPartnerUtils.getSpDaogouPartnerInviteTemplateList(DaogouPartnerInviteActivity.this);
                    if (!TextUtils.isEmpty(spDaogouPartnerInviteTemplateList)) {
                        for (String item : spDaogouPartnerInviteTemplateList.split(";")) {
                            if (!TextUtils.isEmpty(item)) {
                                DaogouPartnerInviteTemplate template = new DaogouPartnerInviteTemplate();
                                String[] split = item.split(",");
                                // Entries with fewer than three comma fields are skipped, and
                                // templates that fail to render are dropped, so items can be
                                // empty.
                                if (split.length >= 3) {
                                    template.setImageUrl(split[0]);
                                    template.setPointStart(split[1].split("_"));
                                    template.setPointEnd(split[2].split("_"));

                                    // Each QR code encodes the final url, which is short if
                                    // shortening worked. The image is rendered 720 pixels wide.
                                    String shareInviteImage = DaogouPartnerUtils.getShareInviteImage(DaogouPartnerInviteActivity.this, template, url, 720);
                                    if (!TextUtils.isEmpty(shareInviteImage)) {
                                        items.add(shareInviteImage);
                                    }
                                }
                            }
                        }
                    }

                    shareUrl = url;
                    // Always code 0 with no message; failures inside the supplier reach the error
                    // consumer as thrown exceptions instead.
                    return Observable.just(new EasyListEvent(0, "", items, null));
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<EasyListEvent<String>>() {
                @Override
                public void accept(EasyListEvent<String> event) throws Throwable {
                    mLoadingLayout.hide();
                    if (event.code == 0) {
                        // Keeps every page alive offscreen, so swiping through the looped pages
                        // does not reload images; a null list falls back to 1.
                        mEasyViewPager.setOffscreenPageLimit(event.list != null ? event.list.size() : 1);
                    }
                    // The adapter gets the code, message, list and a retry listener that reruns
                    // the whole build.
                    mPagerAdapter.setPageItems(DaogouPartnerInviteActivity.this, mLoadingLayout, mEasyViewPager, event.code, event.message, event.list, 1, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onInitData();
                        }
                    });

                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable e) throws Throwable {
                    // Exceptions from the build, such as network or parsing errors, show their
                    // message with a retry action.
                    mLoadingLayout.showText(e.getMessage(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onInitData();
                        }
                    });
                }
            });
        } else {
            // Without a connection nothing is started; only the retry text is shown.
            mLoadingLayout.showText(getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInitData();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing stops results from reaching views after the activity is gone.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Repeated fast taps are ignored.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.daogou_partner_invite_bottom_share) {
            // Sharing is ignored until the background build has set shareUrl.
            if (TextUtils.isEmpty(shareUrl)) {
                return;
            }
            ToastUtils.show(this, getString(R.string.social_copy_text_success));
            // The title and link, separated by a newline, are copied to the clipboard before the
            // share dialog opens.
            ClipboardUtils.copyToClipboard(this, SocialUtils.getShareTitle(this) + "\n" + shareUrl);
            String shareTitle = SocialUtils.getShareTitle(this);
            List<String> items = new ArrayList<>();
            // Shares only the image on the current page, looked up by the pager's current index.
            items.add(mPagerAdapter.getItem(mEasyViewPager.getCurrentItem()));
            ShareUtils.shareDisplayList(this, shareTitle, shareUrl, items);
        }
    }
}
