/*
 * VideoPlayer variant that keeps all of the parent's behaviour but inflates a different layout;
 * its getDuration and seekTo overrides only pass through to the parent.
 */
package com.brilezo.video.player;

import android.content.Context;
import android.util.AttributeSet;

import com.brilezo.R;

public class SimpleVideoPlayer extends VideoPlayer {

    public SimpleVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public SimpleVideoPlayer(Context context) {
        super(context);
    }

    public SimpleVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public int getDuration() {
        return super.getDuration();
    }

    @Override
    public void seekTo(long time) {
        super.seekTo(time);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_video_simple;
    }
}
