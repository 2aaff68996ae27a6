// Stand-in for ExoPlayer 2 (r2.5): a media source; here load() reads the source's duration and tracks.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSource {
    /** Stand-in only: reads the source (blocking, on the player's loader thread). */
    Info load() throws IOException;

    /** Stand-in only: what a prepared source tells the player. */
    final class Info {
        public final long durationMs;
        public final TrackGroupArray videoGroups;
        public final TrackGroupArray audioGroups;

        public Info(long durationMs, TrackGroupArray videoGroups, TrackGroupArray audioGroups) {
            this.durationMs = durationMs;
            this.videoGroups = videoGroups;
            this.audioGroups = audioGroups;
        }
    }
}
