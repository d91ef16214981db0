/*
 * A VideoPlayer used as the React Native view; constructing it sets the process-wide player
 * factory to the Exo player manager and the cache factory to the Exo cache manager.
 */
package com.brilezo.video;

import android.content.Context;

import com.brilezo.video.player.VideoPlayer;
import com.shuyu.gsyvideoplayer.cache.CacheFactory;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;
import tv.danmaku.ijk.media.exo2.ExoPlayerCacheManager;

public class ReactVideoView extends VideoPlayer {
    public ReactVideoView(Context context) {
        super(context);

        PlayerFactory.setPlayManager(Exo2PlayerManager.class);
        CacheFactory.setCacheManager(ExoPlayerCacheManager.class);
    }
}
