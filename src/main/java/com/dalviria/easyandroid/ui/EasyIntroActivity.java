/*
 * Shows a swipeable slideshow of layout resources and then hands off to a target activity.
 * onCreate sets up the banner and its adapter, which inflates each item as its own layout id, then
 * resolves the target intent and loads the slides. A scroll listener shows the done button only
 * when the last slide is fully in view. The done button and Enter-style keys go through
 * onNextClick, which scrolls forward or, on the last slide, calls startMainActivity. The skip
 * button calls startMainActivity directly, which starts the target if one was found and always
 * finishes with fade animations.
 */
package com.dalviria.easyandroid.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.util.ClickUtils;
import com.dalviria.easyandroid.util.system.ActivityUtils;
import com.dalviria.easyandroid.view.banner.EasyBannerLayout;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.base.ItemViewDelegate;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.MultiItemLoopAdapter;

import java.util.ArrayList;
import java.util.List;

public class EasyIntroActivity extends EasyActivity implements View.OnClickListener {

    private EasyBannerLayout mEasyBanner;
    /**
     * Holds the slide layout ids, taken from the "layoutIds" extra or from four built-in layouts.
     */
    private int[] mLayoutIds;
    /**
     * Stays null when no resolvable target was found.
     */
    private Intent mIntent;
    /**
     * Null until later in onCreate, so the scroll listener checks it before use.
     */
    private EasyIntroAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_layout);

        ViewFindUtils.setOnClickListener(this, R.id.intro_jump, this);
        ViewFindUtils.setOnClickListener(this, R.id.intro_bottom_done, this);

        mEasyBanner = ViewFindUtils.findView(this, R.id.intro_easy_banner_layout);
        mEasyBanner.setSquareWeight(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        mEasyBanner.getEasyBannerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (mAdapter != null) {
                    RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                    if (manager != null && manager instanceof LinearLayoutManager) {
                        // This returns -1 when no item is fully visible, which hides the done
                        // button while a swipe is between slides.
                        int currentItem = ((LinearLayoutManager) manager).findFirstCompletelyVisibleItemPosition();
                        // With an item count of 4, position 3 or beyond counts as the last slide.
                        if (currentItem >= (mAdapter.getItemCount() - 1)) {
                            ViewFindUtils.setVisibility(EasyIntroActivity.this, R.id.intro_bottom_done, View.VISIBLE);
                        } else {
                            ViewFindUtils.setVisibility(EasyIntroActivity.this, R.id.intro_bottom_done, View.INVISIBLE);
                        }
                    }
                }
            }
        });
        mAdapter = new EasyIntroAdapter(this);
        mEasyBanner.setEasyBannerAdapter(mAdapter);
        // All slides share one view type, so a pooled slide could be bound at another slide's
        // position. None is pooled: a slide that is neither shown nor cached is inflated again.
        mEasyBanner.getEasyBannerView().getRecycledViewPool().setMaxRecycledViews(0, 0);

        // The target comes from the "activity" extra when present; otherwise it is whatever
        // resolves for the "cn.drabevex.MAIN" action. It is kept only if resolvable. When it is
        // null, leaving the intro just finishes.
        if (getIntent().hasExtra("activity")) {
            // The class name from the extra is resolved within this app's package, and CLEAR_TOP
            // reuses an existing instance of it in the task.
            Intent intent = new Intent().setClassName(this, getIntent().getStringExtra("activity")).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (ActivityUtils.hasIntentActivity(this, intent)) {
                mIntent = intent;
            }
        } else {
            Intent intent = new Intent("cn.drabevex.MAIN");
            // MATCH_DEFAULT_ONLY limits the match to activities that declare the default category.
            ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo != null) {
                // The resolved class is turned into an explicit intent in this app's package, so
                // it is checked for resolvability again.
                intent = new Intent().setClassName(this, resolveInfo.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (ActivityUtils.hasIntentActivity(this, intent)) {
                    mIntent = intent;
                }
            }
        }

        if (getIntent().hasExtra("layoutIds")) {
            // A "layoutIds" extra that is not an int array yields null here; the loop below then
            // produces an empty slide list.
            mLayoutIds = getIntent().getIntArrayExtra("layoutIds");
        } else {
            mLayoutIds = new int[]{R.layout.intro_silde1, R.layout.intro_silde2, R.layout.intro_silde3, R.layout.intro_silde4};
        }
        List<Integer> list = new ArrayList<>();
        for (int i = 0; mLayoutIds != null && i < mLayoutIds.length; i++) {
            list.add(mLayoutIds[i]);
        }
        mEasyBanner.setItems(list);
    }
    /**
     * Each slide's item value is its own layout id, so one delegate inflates every slide.
     */
    class EasyIntroAdapter extends MultiItemLoopAdapter<Integer> {
        public EasyIntroAdapter(EasyActivity activity) {
            super(activity);
            addItemViewDelegate(new ItemViewDelegate<Integer>() {
                // Shared between the two methods below: getItemViewLayoutId returns the layout for
                // whichever position isForViewType last matched, so the two must be called in that
                // order for the same position.
                private int pos;

                @Override
                public int getItemViewLayoutId() {
                    return getItem(pos);
                }

                @Override
                public boolean isForViewType(Integer item, int position) {
                    if (item == getItem(position)) {
                        pos = position;
                        return true;
                    }
                    return false;
                }

                @Override
                public void convert(ViewHolder holder, Integer item, int position) {

                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only Enter, gamepad A and D-pad center advance the slides; every other key gets default
        // handling.
        if (keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_BUTTON_A && keyCode != KeyEvent.KEYCODE_DPAD_CENTER) {
            return super.onKeyDown(keyCode, event);
        }
        onNextClick(null);
        return false;
    }
    
    public void onNextClick(View v) {
        // With 4 slides, index 3 starts the target, and any lower index scrolls one slide forward.
        if (mEasyBanner.getEasyBannerIndicatorAdapter().getCurrentItem() == (mEasyBanner.getEasyBannerAdapter().getList().size()-1)) {
            startMainActivity();
        } else {
            mEasyBanner.getEasyBannerView().smoothScrollToPosition(mEasyBanner.getEasyBannerIndicatorAdapter().getCurrentItem() + 1);
        }
    }

    public void startMainActivity() {
        // Without a resolvable target, leaving the intro only closes this screen.
        if (mIntent != null) {
            startActivity(mIntent);
            finish(R.anim.easy_fade_in, R.anim.easy_fade_out);
        } else {
            finish(R.anim.easy_fade_in, R.anim.easy_fade_out);
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) return;
        // Skip leaves the intro immediately from any slide.
        if (v.getId() == R.id.intro_jump) {
            startMainActivity();
        }
        // Done goes through onNextClick, so it leaves only on the last slide and otherwise scrolls
        // forward.
        if (v.getId() == R.id.intro_bottom_done) {
            onNextClick(v);
        }
    }
}
