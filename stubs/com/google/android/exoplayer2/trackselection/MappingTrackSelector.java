// Stand-in for ExoPlayer 2 (r2.5): a track selector that maps the source's track groups to renderers.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class MappingTrackSelector extends TrackSelector {
    private MappedTrackInfo currentMappedTrackInfo;

    @Override
    public TrackSelectionArray selectTracks(TrackGroupArray[] rendererTrackGroups) {
        currentMappedTrackInfo = rendererTrackGroups == null ? null : new MappedTrackInfo(rendererTrackGroups);
        // Always returns an empty selection; unlike ExoPlayer no tracks are chosen, only the
        // groups are kept for getCurrentMappedTrackInfo.
        return new TrackSelectionArray();
    }

    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    public static final class MappedTrackInfo {
        public final int length;
        private final TrackGroupArray[] trackGroups;

        MappedTrackInfo(TrackGroupArray[] trackGroups) {
            this.trackGroups = trackGroups;
            this.length = trackGroups.length;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return trackGroups[rendererIndex];
        }
    }
}
