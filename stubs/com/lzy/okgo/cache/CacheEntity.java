// Stand-in for OkGo 3's CacheEntity (not served by any registry): the "never expires" cache time.
package com.lzy.okgo.cache;

public class CacheEntity {
    public static final long CACHE_NEVER_EXPIRE = -1;
}
