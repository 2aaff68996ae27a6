// Stand-in for ExoPlayer 2 (r2.5): playback speed and pitch (only used as a type).
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
