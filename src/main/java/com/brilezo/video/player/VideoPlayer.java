/*
 * Video player built on GSY's normal player. It adds a volume toggle, a screen lock with its own
 * icons, custom play-button images and a callback for entering and leaving full screen. init binds
 * the extra views from the layout and wires the volume button. The overridden UI hooks keep the
 * volume icon in step: it shows only while playing in full screen and hides with the other
 * widgets. The speed, next, episode and ad views are only looked up here and handed out through
 * getters for the host to drive.
 */
package com.brilezo.video.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilezo.R;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.NormalGSYVideoPlayer;

import moe.codeest.enviews.ENPlayView;

public class VideoPlayer extends NormalGSYVideoPlayer {
    protected TextView speedView, episodeView;
    protected ImageView nextView,volumeView;
    protected RelativeLayout adLayout;
    protected ImageView adImageView;
    protected TextView adTimeView;
    /**
     * Called after every configuration change, so it can fire repeatedly with the same full-screen
     * state.
     */
    protected FullScreenListener fullScreenListener;
    public VideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public VideoPlayer(Context context) {
        super(context);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public void setOnFullListener(FullScreenListener fullScreenListener) {
        this.fullScreenListener = fullScreenListener;
    }

    @Override
    protected void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        // If reading the volume throws, volume stays 0 and the muted icon is shown.
        int volume = 0;
        try {
            volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {

        }
        if (volume == 0) {
            volumeView.setImageResource(R.drawable.s_voice_1);
        } else {
            volumeView.setImageResource(R.drawable.s_voice_2);
        }
        setViewShowState(volumeView, mIfCurrentIsFullscreen ? VISIBLE : GONE);
    }

    @Override
    protected void hideAllWidget() {
        super.hideAllWidget();
        setViewShowState(volumeView, GONE);
    }

    @Override
    protected void lockTouchLogic() {
        // Toggles the lock. Locking also calls hideAllWidget, which hides the volume button
        // through the override above.
        if (mLockCurScreen) {
            mLockScreen.setImageResource(R.drawable.s_suo_2);
            mLockCurScreen = false;
        } else {
            mLockScreen.setImageResource(R.drawable.s_suo_1);
            mLockCurScreen = true;
            hideAllWidget();
        }
        // While locked, automatic rotation is switched off; after unlocking, it follows
        // isRotateViewAuto again.
        if (!mLockCurScreen) {
            if (mOrientationUtils != null) {
                mOrientationUtils.setEnable(isRotateViewAuto());
            }
        } else {
            if (mOrientationUtils != null) {
                mOrientationUtils.setEnable(false);
            }
        }
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // The layout from getLayoutId must contain these ids. volumeView is used right away below,
        // so a layout without lock_volume fails inside init.
        speedView = findViewById(R.id.switchSpeed);
        nextView = findViewById(R.id.iv_next);
        episodeView = findViewById(R.id.tv_xuanji);
        volumeView = findViewById(R.id.lock_volume);
        adLayout = findViewById(R.id.rlVideoAD);
        adImageView = findViewById(R.id.ivVideoADImg);
        adTimeView = findViewById(R.id.tvVideoADTime);
        volumeView.setOnClickListener(v -> {
            try {
                int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // From mute, the volume goes to a fifth of the maximum by integer division, e.g.
                // max 15 gives 3; any other level mutes. Flag 0 asks the system to show no volume
                // UI.
                if (volume == 0) {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume / 5, 0);
                    volumeView.setImageResource(R.drawable.s_voice_2);
                } else {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    volumeView.setImageResource(R.drawable.s_voice_1);
                }
            } catch (Exception e) {

            }
        });
    }

    public TextView getSpeedView() {
        return speedView;
    }

    public ImageView getIv_next() {
        return nextView;
    }

    public TextView getTv_xuanji() {
        return episodeView;
    }

    public ImageView getLockVolumeView() {
        return volumeView;
    }

    public RelativeLayout getRlVideoAD() {
        return adLayout;
    }

    public ImageView getIvVideoADImg() {
        return adImageView;
    }

    public TextView getTvVideoADTime() {
        return adTimeView;
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils, boolean isLand, boolean statusBar) {
        super.onConfigurationChanged(activity, newConfig, orientationUtils, isLand, statusBar);
        // All widgets are hidden after every orientation change. Then the listener learns whether
        // the player is now full screen.
        hideAllWidget();
        if (fullScreenListener != null){
            if (isIfCurrentIsFullscreen()){
                fullScreenListener.onFullScreen();
            }else {
                fullScreenListener.onExitFullScreen();
            }
        }
    }
    @Override
    protected void updateStartImage() {
        // For ENPlayView, only the playing state runs the play animation, over 500 ms; error and
        // every other state pause it. A plain ImageView gets a separate drawable for playing, for
        // error and for everything else.
        if (mStartButton instanceof ENPlayView) {
            ENPlayView playView = (ENPlayView) mStartButton;
            playView.setDuration(500);
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                playView.play();
            } else if (mCurrentState == CURRENT_STATE_ERROR) {
                playView.pause();
            } else {
                playView.pause();
            }
        } else if (mStartButton instanceof ImageView) {
            ImageView imageView = (ImageView) mStartButton;
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                imageView.setImageResource(R.drawable.play_zanting_2);
            } else if (mCurrentState == CURRENT_STATE_ERROR) {
                imageView.setImageResource(R.drawable.video_click_error_selector);
            } else {
                imageView.setImageResource(R.drawable.play_bofang_2);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_video_normal;
    }
    public interface FullScreenListener {
        void onFullScreen();
        void onExitFullScreen();
    }
}
