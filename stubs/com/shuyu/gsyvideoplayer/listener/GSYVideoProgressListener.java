// Stand-in for GSYVideoPlayer's progress listener (the served GSYVideoPlayer is the AndroidX 11.x
// line, with other signatures): told the percentage, buffered percentage, position and duration
// (ms) while the player plays.
package com.shuyu.gsyvideoplayer.listener;

public interface GSYVideoProgressListener {

    void onProgress(int progress, int secProgress, int currentPosition, int duration);
}
