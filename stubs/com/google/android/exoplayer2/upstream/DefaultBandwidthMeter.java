// Stand-in for ExoPlayer 2 (r2.5): the default bandwidth meter (measures nothing here).
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
}
