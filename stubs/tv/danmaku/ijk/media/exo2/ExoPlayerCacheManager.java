// Stand-in for GSYVideoPlayer's exo2 module cache manager (the served GSYVideoPlayer is the AndroidX
// 11.x line, with other signatures): the name the app hands to CacheFactory; the stand-in caches
// nothing.
package tv.danmaku.ijk.media.exo2;

/**
 * Empty here, where the real class implements GSYVideoPlayer's cache manager for ExoPlayer.
 */
public class ExoPlayerCacheManager {
}
