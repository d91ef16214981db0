// Stand-in for GSYVideoPlayer's proxy cache manager (the served GSYVideoPlayer is the AndroidX 11.x
// line, with other signatures): the name the app hands to CacheFactory; the stand-in caches nothing.
package com.shuyu.gsyvideoplayer.cache;

public class ProxyCacheManager {
}
