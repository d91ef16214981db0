// Stand-in for AndroidEventBus's ThreadMode (not served by any registry): the one mode the app uses.
package org.simple.eventbus;

/**
 * Only MAIN here; AndroidEventBus also defines POST and ASYNC.
 */
public enum ThreadMode {
    /** Delivered on the main looper. */
    MAIN
}
