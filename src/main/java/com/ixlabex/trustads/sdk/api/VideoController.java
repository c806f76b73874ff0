/*
 * Playback control interface for video ads, with times in milliseconds. The NONE constant ignores
 * every command, reports zero duration and position, reports that it is not playing, and reports
 * that it is muted.
 */
package com.ixlabex.trustads.sdk.api;

/** Video control surface. */
public interface VideoController {
    void play();

    void pause();

    void seekTo(long millis);

    long getDurationMs();

    long getPositionMs();

    boolean isPlaying();

    boolean isMuted();

    void setMuted(boolean muted);

    VideoController NONE = new VideoController() {
        @Override
        public void play() {
        }

        @Override
        public void pause() {
        }

        @Override
        public void seekTo(long millis) {
        }

        @Override
        public long getDurationMs() {
            return 0L;
        }

        @Override
        public long getPositionMs() {
            return 0L;
        }

        @Override
        public boolean isPlaying() {
            return false;
        }

        @Override
        public boolean isMuted() {
            // Because setMuted below does nothing, isMuted keeps returning true even after
            // setMuted(false).
            return true;
        }

        @Override
        public void setMuted(boolean muted) {
        }
    };
}
