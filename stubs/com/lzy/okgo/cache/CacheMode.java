// Stand-in for OkGo 3's CacheMode (not served by any registry): the app only asks for no cache.
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE
}
