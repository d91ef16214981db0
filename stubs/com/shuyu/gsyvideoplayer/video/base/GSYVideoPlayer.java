// Stand-in for GSYVideoPlayer's GSYVideoPlayer (the served GSYVideoPlayer is the AndroidX 11.x
// line, with other signatures): the player the activities hold. Full screen keeps this same view,
// so the current player is always this one.
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.util.AttributeSet;

public abstract class GSYVideoPlayer extends GSYBaseVideoPlayer {

    public GSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public GSYVideoPlayer(Context context) {
        super(context);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GSYVideoPlayer getCurrentPlayer() {
        return this;
    }
}
