// Stand-in for ExoPlayer 2 (r2.5): a seek bar that tells its scrub listener where the user scrubbed to.
package com.google.android.exoplayer2.ui;

public interface TimeBar {
    void setListener(OnScrubListener listener);

    interface OnScrubListener {
        void onScrubStart(TimeBar timeBar, long position);

        void onScrubMove(TimeBar timeBar, long position);

        void onScrubStop(TimeBar timeBar, long position, boolean canceled);
    }
}
