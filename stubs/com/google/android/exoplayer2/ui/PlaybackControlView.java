// Stand-in for ExoPlayer 2 (r2.5): the playback controls (only the visibility listener is used).
package com.google.android.exoplayer2.ui;

public class PlaybackControlView {
    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }
}
