// Stand-in for GSYVideoPlayer's CacheFactory (the served GSYVideoPlayer is the AndroidX 11.x line,
// with other signatures): keeps which cache later players use. The stand-in players fetch
// nothing, so the choice is only kept.
package com.shuyu.gsyvideoplayer.cache;

public class CacheFactory {
    private static Class<?> cacheManager;

    public static void setCacheManager(Class<?> manager) {
        cacheManager = manager;
    }
}
