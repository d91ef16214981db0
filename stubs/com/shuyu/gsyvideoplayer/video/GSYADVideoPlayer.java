// Stand-in for GSYVideoPlayer's GSYADVideoPlayer (the served GSYVideoPlayer is the AndroidX 11.x
// line, with other signatures): the ad player, over the app's ad layout, with its countdown label
// (id ad_time). It decodes nothing (see GSYBaseVideoPlayer).
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brilezo.R;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public class GSYADVideoPlayer extends GSYVideoPlayer {
    protected TextView mADTime;

    public GSYADVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public GSYADVideoPlayer(Context context) {
        super(context);
    }

    public GSYADVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mADTime = findViewById(R.id.ad_time);
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_layout_ad_new;
    }
}
