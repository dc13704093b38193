/*
 * Plays one video in an ExoPlayer-based VideoPlayView, driven entirely by string arguments whose
 * defaults the constructor sets. onCreateView picks one of three layouts from timeBarMode,
 * onViewCreated configures the title bar and creates the player, and onInitData prepares the URL.
 * Depending on showTitleBar and title, the title bar is hidden, shown as a bare close bar, or
 * shown and hidden together with the player's controller. Lifecycle callbacks are forwarded to the
 * player only once hasInit is true, and onResume also reapplies the status-bar padding.
 */
package com.dalviria.easyandroid.video;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.dalviria.easyandroid.EasyFragment;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.statusbar.StatusBarUtils;
import com.dalviria.easyandroid.util.res.DimenUtils;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

public class VideoPlayFragment extends EasyFragment {
    /**
     * Defaults are put in the constructor, so arguments a caller does not supply still resolve to
     * these strings.
     */
    public VideoPlayFragment() {
        put("title", "");
        put("showTitleBar", "1");
        put("showBackAction", "1");
        put("showStatusBar", "0");
        //0没时间条,1有时间条,2不加载缓冲条
        put("timeBarMode", "1");
        // VideoPlayActivity does not forward repeatMode, so when the fragment is launched through
        // that activity it stays "0". The value is later parsed with Integer.parseInt and passed
        // to the player as its repeat mode.
        put("repeatMode", "0");
        put("playWhenPrepared", "1");
        put("videoUrl", "");
    }

    private VideoPlayView playerView;
    private TitleBar mTitleBar;
    /**
     * Cached in onViewCreated because updateStatusBar runs from onResume and reads it from this
     * field instead of from the arguments.
     */
    private String showStatusBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // "0" selects the layout without a time bar and "2" selects the one without a buffer bar.
        // Any other value, including null, falls back to the full layout.
        return inflater.inflate(TextUtils.equals(getArguments().getString("timeBarMode"), "0") ? R.layout.video_play_no_timebar_fragment : TextUtils.equals(getArguments().getString("timeBarMode"), "2") ? R.layout.video_play_no_buffer_fragment : R.layout.video_play_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showStatusBar = getArguments().getString("showStatusBar");
        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        playerView = ViewFindUtils.findView(view, R.id.goods_video_play_view);
        // Any value other than exactly "1" hides the bar. In that case no back action is installed
        // and the controller listener is never attached.
        if (!TextUtils.equals(getArguments().getString("showTitleBar", "1"), "1")) {
            mTitleBar.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(getArguments().getString("title"))) {
            if (TextUtils.equals(getArguments().getString("showBackAction"), "1")) {
                mTitleBar.setLeftAction(getResources().getDimensionPixelSize(R.dimen.titlebar_item_padding), DimenUtils.dp2px(activity, 6.0f), new TitleBar.AbstractAction(R.drawable.ic_action_delete) {
                    @Override
                    public void performAction(View view) {
                        activity.onBackPressed();
                    }
                });
            }
            mTitleBar.setTitle("");
            mTitleBar.setBackground(null);
        } else {
            if (TextUtils.equals(getArguments().getString("showBackAction"), "1")) {
                mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
            }
            mTitleBar.setTitle(getArguments().getString("title"));
            mTitleBar.setBackgroundColor(ContextCompat.getColor(activity, R.color.videoPlayControllerBackgroundColor));
            // The bar starts hidden here. After that, the listener below shows it exactly when the
            // player controller is visible, so both appear and disappear together.
            mTitleBar.setVisibility(View.GONE);
            playerView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
                @Override
                public void onVisibilityChange(int visibility) {
                    mTitleBar.setVisible(playerView.isControllerVisible());
                }
            });
        }
        // A repeatMode value that is not numeric makes parseInt throw NumberFormatException. Only
        // the exact string "1" turns on auto-play.
        playerView.initPlayer(Integer.parseInt(getArguments().getString("repeatMode", "0")), TextUtils.equals(getArguments().getString("playWhenPrepared", "1"), "1"));
    }

    @Override
    public void onInitData() {
        // An empty or absent URL skips prepare. VideoPlayView's videoUrl then stays unset, and its
        // start, resume, pause and stop handlers do nothing.
        if (!TextUtils.isEmpty(getArguments().getString("videoUrl"))) {
            playerView.prepare(getArguments().getString("videoUrl"));
        }
    }

    /**
     * 状态栏隐藏时，为标题栏留出状态栏高度并设置透明状态栏
     */
    public void updateStatusBar() {
        // Only "0" triggers the adjustment. For example, a 24 px status bar gives the title bar 24
        // px of top padding and raises the computed height from titlebar_height to titlebar_height
        // plus 24.
        if (TextUtils.equals(showStatusBar, "0")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mTitleBar.setPadding(0, StatusBarUtils.getStatusBarHeight(activity), 0, 0);
                ViewGroup.MarginLayoutParams mTitleBarLayoutParams = (ViewGroup.MarginLayoutParams) mTitleBar.getLayoutParams();
                mTitleBarLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.titlebar_height) + StatusBarUtils.getStatusBarHeight(activity);
            }
            StatusBarUtils.setTranslucentForImageView(activity, 0, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateStatusBar();
        if (hasInit) {
            //初始化后才同步播放器的生命周期
            playerView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (hasInit) {
            // Pausing remembers whether playback was running, so the next onResume can continue
            // it.
            playerView.onPause();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (hasInit) {
            playerView.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (hasInit) {
            // Stopping releases the loaded media. onStart then prepares the same URL again.
            playerView.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (hasInit) {
            // Releases the player that initPlayer created. After this the player cannot be reused.
            playerView.onDestroy();
        }
    }
}
