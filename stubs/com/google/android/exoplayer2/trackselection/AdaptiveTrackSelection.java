// Stand-in for ExoPlayer 2 (r2.5): adaptive track selection (only its factory is made).
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public class AdaptiveTrackSelection implements TrackSelection {
    public static final class Factory implements TrackSelection.Factory {
        /**
         * The bandwidth meter is dropped; ExoPlayer's factory keeps it.
         */
        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
