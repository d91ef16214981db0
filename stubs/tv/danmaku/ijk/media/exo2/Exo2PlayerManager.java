// Stand-in for GSYVideoPlayer's exo2 module player manager (the served GSYVideoPlayer is the
// AndroidX 11.x line, with other signatures): the name the app hands to PlayerFactory; the
// stand-in players decode nothing.
package tv.danmaku.ijk.media.exo2;

/**
 * Empty here, where the real class is GSYVideoPlayer's ExoPlayer-based player manager.
 */
public class Exo2PlayerManager {
}
