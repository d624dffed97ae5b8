/*
 * Lets the hosting page react to a VideoPlayerView's pause and full-screen clicks; isFull is the
 * state after the toggle.
 */
package com.ralrono.zhibo.view;

public interface VideoPlayerViewListener {
    void onPauseClicked(VideoPlayerView sender);
    void onFullScreenClicked(VideoPlayerView sender, boolean isFull);
}
