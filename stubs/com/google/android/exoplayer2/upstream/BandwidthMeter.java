// Stand-in for ExoPlayer 2 (r2.5): bandwidth estimate (only used as a type).
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
