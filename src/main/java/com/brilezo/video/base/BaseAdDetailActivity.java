/*
 * Template activity that plays a video with an optional ad in front of it. onCreate applies window
 * flags chosen by overridable hooks, locks portrait, calls the subclass's setLayout and initData,
 * and registers on EventBus. The subclass then calls onPlayReady, which builds both players and
 * wires the full screen button. The ad callback hands control to the main player, while this
 * activity takes the main player's callbacks and keeps it in step with pause, resume, rotation,
 * back and destroy.
 */
package com.brilezo.video.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lzy.okgo.OkGo;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.GSYADVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.tbruyelle.rxpermissions2.RxPermissions;

import org.simple.eventbus.EventBus;

/**
 * Base of the player screens: a player with an optional ad player in front of it. The subclass
 * gives the layout, the players and their options, and starts playback itself after onPlayReady;
 * the player's callbacks come here and can be overridden.
 */
public abstract class BaseAdDetailActivity extends AppCompatActivity implements VideoAllCallBack {
    protected OrientationUtils orientationUtils;
    protected RxPermissions permissions;
    protected Context context;
    /**
     * Written in every onPause and read in the next onResume.
     */
    private boolean pausedPlaying;

    /** The ad player's end starts the main video, or dismisses the ad. A failed ad is only hidden. */
    private final VideoAllCallBack adCallBack = new VideoAllCallBack() {
        @Override
        public void onAutoComplete(String url, Object... objects) {
            // Once the ad ends, its player is hidden and the main player is shown in its place.
            getAdPlayer().setVisibility(View.GONE);
            showPlayerView();
            if (isAutoStart()) {
                getPlayerView().startPlayLogic();
            } else {
                onAdDismissed();
            }
        }

        @Override
        public void onPlayError(String url, Object... objects) {
            // Only the ad is hidden; the main player is neither shown nor started, and
            // onAdDismissed is not called.
            getAdPlayer().setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setLayout, because a window feature has to be requested before the
        // content is set.
        if (isTitleBarHidden()) {
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        if (isStatusBarHidden()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (isKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Starts in portrait; OrientationUtils rotates from here only after onPlayReady enables
        // it.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setLayout();
        // context and permissions are assigned after setLayout, so only initData and later code
        // can use them.
        context = this;
        permissions = new RxPermissions(this);
        // Rotation stays off until the player is built.
        orientationUtils = new OrientationUtils(this);
        orientationUtils.setEnable(false);
        initData();
        // Registered last; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    protected abstract void setLayout();

    protected abstract void initData();

    public abstract GSYBaseVideoPlayer getPlayerView();

    public abstract GSYADVideoPlayer getAdPlayer();

    public abstract GSYVideoOptionBuilder buildPlayOptions();

    public abstract GSYVideoOptionBuilder buildAdOptions();

    protected boolean isStatusBarHidden() {
        return false;
    }

    protected boolean isTitleBarHidden() {
        return false;
    }

    protected boolean isKeepScreenOn() {
        return false;
    }

    /** Whether the screen may follow the device's rotation while the video plays. */
    public boolean getOrientationRotateAuto() {
        return true;
    }

    /** Whether the ad player starts when the players are built. */
    public boolean shouldShowAd() {
        return false;
    }

    /** Whether a prepared video starts playing by itself. */
    public boolean isAutoPlayEnabled() {
        return true;
    }

    /** Whether the end of the ad starts the main video; otherwise onAdDismissed is called. */
    public boolean isAutoStart() {
        return false;
    }

    /** Called after the full screen button has put the player in full screen. */
    public void showFullscreenControls() {
    }

    /**
     * Called when the ad ends and isAutoStart is false; empty by default.
     */
    public void onAdDismissed() {
    }

    public void showPlayerView() {
        getPlayerView().setVisibility(View.VISIBLE);
    }

    /**
     * Applies the subclass's options to its players, with this activity as their callback, and
     * starts the ad player when shouldShowAd says so.
     */
    public void onPlayReady() {
        final GSYBaseVideoPlayer player = getPlayerView();
        // From here on, rotation follows getOrientationRotateAuto.
        orientationUtils.setEnable(getOrientationRotateAuto());
        // This activity becomes the main player's callback, so onPrepared and the methods below
        // fire for it.
        buildPlayOptions().setVideoAllCallBack(this).build(player);
        // Setting this listener replaces any click listener the button already had.
        player.getFullscreenButton().setOnClickListener(v -> {
            if (player.isIfCurrentIsFullscreen()) {
                player.exitWindowFullscreen();
            } else {
                // resolveByClick turns the screen before the full screen window opens.
                orientationUtils.resolveByClick();
                player.startWindowFullscreen(this, true, true);
                showFullscreenControls();
            }
        });
        GSYADVideoPlayer adPlayer = getAdPlayer();
        // A subclass with no ad player returns null here, and the ad set-up is skipped.
        if (adPlayer != null) {
            // The ad player gets adCallBack, not this activity, so its end and errors are handled
            // separately.
            buildAdOptions().setVideoAllCallBack(adCallBack).build(adPlayer);
            if (shouldShowAd()) {
                adPlayer.setVisibility(View.VISIBLE);
                adPlayer.startPlayLogic();
            }
        }
    }

    @Override
    public void onPrepared(String url, Object... objects) {
        if (isAutoPlayEnabled()) {
            // With auto-play off, the prepared video is left unstarted here.
            getPlayerView().startAfterPrepared();
        }
    }

    @Override
    public void onAutoComplete(String url, Object... objects) {
    }

    @Override
    public void onEnterFullscreen(String url, Object... objects) {
    }

    @Override
    public void onQuitFullscreen(String url, Object... objects) {
        // When full screen ends, orientation goes back through OrientationUtils.
        orientationUtils.backToProtVideo();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The player gets the change together with orientationUtils, so its full screen state
        // follows the rotation.
        if (getPlayerView() != null) {
            getPlayerView().onConfigurationChanged(this, newConfig, orientationUtils, true, true);
        }
    }

    @Override
    public void onBackPressed() {
        // While in full screen, Back only leaves full screen; a later press finishes the activity.
        if (getPlayerView() != null && getPlayerView().isIfCurrentIsFullscreen()) {
            getPlayerView().exitWindowFullscreen();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a video that was playing is resumed with the activity.
        pausedPlaying = getPlayerView() != null
                && getPlayerView().getCurrentState() == GSYBaseVideoPlayer.CURRENT_STATE_PLAYING;
        if (pausedPlaying) {
            getPlayerView().onVideoPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pausedPlaying) {
            getPlayerView().onVideoResume();
        }
    }

    @Override
    protected void onDestroy() {
        // Requests tagged with this screen are cancelled, as in BaseAPPActivity.
        OkGo.getInstance().cancelTag(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // Both players are reset after super.onDestroy; a null player is skipped.
        if (getPlayerView() != null) {
            getPlayerView().onVideoReset();
        }
        if (getAdPlayer() != null) {
            getAdPlayer().onVideoReset();
        }
    }
}
