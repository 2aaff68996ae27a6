// Stand-in for ExoPlayer 2 (r2.5): the selections per renderer (only used as a type).
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
