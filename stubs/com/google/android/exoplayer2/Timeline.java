// Stand-in for ExoPlayer 2 (r2.5): the timeline of the prepared source (only used as a type).
package com.google.android.exoplayer2;

public abstract class Timeline {
}
