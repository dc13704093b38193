/*
 * Extends the ExoPlayer PlayerView and owns a SimpleExoPlayer that initPlayer creates. The player
 * shows the controller when paused or finished and hides it while playing. prepare loads a URL as
 * a progressive media source and remembers it. The onStart, onResume, onPause and onStop handlers
 * act only after a URL has been remembered. onStop clears the media and onStart prepares the
 * remembered URL again, and onPause saves the play state that onResume restores.
 */
package com.dalviria.easyandroid.video;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class VideoPlayView extends PlayerView {
    /**
     * Set only by prepare, and only when the current player is a SimpleExoPlayer. While it is
     * empty, the lifecycle handlers other than onDestroy do nothing.
     */
    private String videoUrl;

    public VideoPlayView(Context context) {
        super(context);
    }

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 创建播放器，并设置循环模式和是否自动播放
     *
     * @param repeatMode
     * @param playWhenReady
     */
    public void initPlayer(int repeatMode, boolean playWhenReady) {
        setShowMultiWindowTimeBar(true);
        showController();
        // The player is created and owned by this view, and onDestroy releases it. Calling
        // initPlayer twice replaces the player without releasing the first one.
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(getContext()).build();
        player.setRepeatMode(repeatMode);
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                //就绪时按是否播放切换控制栏，播放结束时显示控制栏
                if (playbackState == Player.STATE_READY) {
                    if (playWhenReady) {
                        hideController();
                    } else {
                        showController();
                    }
                }
                if (playbackState == Player.STATE_ENDED) {
                    showController();
                }
            }
        });
        // This is set before the player is attached, so the first prepare either starts playback
        // at once or waits in the ready state with the controller shown.
        player.setPlayWhenReady(playWhenReady);
        super.setPlayer(player);
    }

    public void setPlayer(SimpleExoPlayer player) {
        super.setPlayer(player);
    }

    public void prepare(String videoUrl) {
        if (getPlayer() instanceof SimpleExoPlayer) {
            this.videoUrl = videoUrl;
            SimpleExoPlayer player = (SimpleExoPlayer) getPlayer();
            // Builds a fresh progressive source on each call, using a user agent derived from the
            // app context. onStart reuses this path to reload after stop.
            player.prepare(new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), "Mozilla/5.0 Application")))
                    .createMediaSource(Uri.parse(videoUrl)));
        }
    }

    /**
     * onStop called stop(true), which cleared the media, so it has to be prepared again here
     * before anything can play.
     */
    public void onStart() {
        if (!TextUtils.isEmpty(videoUrl)) {
            if (getPlayer() != null) {
                prepare(videoUrl);
            }
        }
    }

    @Override
    public void onResume() {
        if (!TextUtils.isEmpty(videoUrl)) {
            if (getPlayer() != null) {
                // Resumes only when playback was running at the last onPause. For example, if the
                // user paused manually, onPause records false and onResume leaves the video
                // paused.
                if (!getPlayer().getPlayWhenReady() && playWhenReady) {
                    getPlayer().setPlayWhenReady(true);
                }
            }
        }
    }

    /**
     * Starts as false, so an onResume that comes before any onPause never forces playback on.
     * onStop also resets it to false.
     */
    private boolean playWhenReady;

    @Override
    public void onPause() {
        if (!TextUtils.isEmpty(videoUrl)) {
            if (getPlayer() != null) {
                playWhenReady = getPlayer().getPlayWhenReady();
                getPlayer().setPlayWhenReady(false);
            }
        }
    }

    public void onStop() {
        if (!TextUtils.isEmpty(videoUrl)) {
            if (getPlayer() != null) {
                playWhenReady = false;
                getPlayer().stop(true);
            }
        }
    }

    /**
     * Unlike the other handlers this does not check videoUrl, so the player is released even if
     * nothing was ever prepared.
     */
    public void onDestroy() {
        if (getPlayer() != null) {
            getPlayer().release();
        }
    }
}
