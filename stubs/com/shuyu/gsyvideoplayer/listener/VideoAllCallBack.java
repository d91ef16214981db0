// Stand-in for GSYVideoPlayer's all-callbacks listener (the served GSYVideoPlayer is the AndroidX
// 11.x line, with other signatures): the player events that the app's activities receive. Every
// call gets the URL, then the title and the player as objects[0] and objects[1].
package com.shuyu.gsyvideoplayer.listener;

public interface VideoAllCallBack {

    /**
     * These events have empty defaults here, unlike GSYVideoPlayer, where these methods are
     * abstract.
     */
    default void onPrepared(String url, Object... objects) {
    }

    default void onAutoComplete(String url, Object... objects) {
    }

    default void onPlayError(String url, Object... objects) {
    }

    default void onEnterFullscreen(String url, Object... objects) {
    }

    default void onQuitFullscreen(String url, Object... objects) {
    }
}
