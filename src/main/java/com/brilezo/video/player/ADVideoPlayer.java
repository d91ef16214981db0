/*
 * Ad player that reuses GSY's ad player with its own layout and counts the remaining whole seconds
 * down in mADTime as playback progresses.
 */
package com.brilezo.video.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.brilezo.R;
import com.shuyu.gsyvideoplayer.video.GSYADVideoPlayer;

/**
 * 广告播放
 */

public class ADVideoPlayer extends GSYADVideoPlayer {
    public ADVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public ADVideoPlayer(Context context) {
        super(context);
    }

    public ADVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime) {
        super.setProgressAndTime(progress, secProgress, currentTime, totalTime);
        if (mADTime != null && currentTime > 0){
            // Both times are truncated to whole seconds before subtracting, e.g. total 15000 ms
            // and current 4300 ms give 15 - 4 = 11. The label stays untouched until currentTime is
            // above zero, and it is hidden if the result goes negative.
            int time = totalTime/1000 - currentTime/1000;
            if (time>=0) {
                mADTime.setText(time + "");
                mADTime.setVisibility(View.VISIBLE);
            }else {
                mADTime.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_layout_ad_new;
    }
}
