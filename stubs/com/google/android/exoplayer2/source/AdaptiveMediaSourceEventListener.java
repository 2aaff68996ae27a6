// Stand-in for ExoPlayer 2 (r2.5): listener of adaptive source loads (only used as a type).
package com.google.android.exoplayer2.source;

public interface AdaptiveMediaSourceEventListener {
}
