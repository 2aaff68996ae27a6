// Stand-in for ExoPlayer 2 (r2.5): selects tracks for the player's renderers.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class TrackSelector {
    /** Stand-in only: the player hands over the prepared source's track groups, one array per renderer. */
    public abstract TrackSelectionArray selectTracks(TrackGroupArray[] rendererTrackGroups);
}
