// Stand-in for GSYVideoPlayer's GSYVideoType (the served GSYVideoPlayer is the AndroidX 11.x line,
// with other signatures): keeps the picture scaling type of later players. The stand-in players
// draw no picture, so the type is only kept.
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {
    public static final int SCREEN_TYPE_DEFAULT = 0;

    private static int showType = SCREEN_TYPE_DEFAULT;

    public static void setShowType(int type) {
        showType = type;
    }
}
