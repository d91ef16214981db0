// Stand-in for GSYVideoPlayer's PlayerFactory (the served GSYVideoPlayer is the AndroidX 11.x line,
// with other signatures): keeps which decoding engine later players use. The stand-in players
// decode nothing, so the choice is only kept.
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {
    private static Class<?> playManager;

    public static void setPlayManager(Class<?> manager) {
        playManager = manager;
    }
}
