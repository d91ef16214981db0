// Stand-in for GSYVideoPlayer's lock listener (the served GSYVideoPlayer is the AndroidX 11.x line,
// with other signatures): told, after the lock button is tapped, whether the screen is now locked.
package com.shuyu.gsyvideoplayer.listener;

import android.view.View;

public interface LockClickListener {

    void onClick(View view, boolean lock);
}
