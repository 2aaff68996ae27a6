// Stand-in for ExoPlayer 2 (r2.5): a track selection and its factory (only used as types).
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {
    }
}
