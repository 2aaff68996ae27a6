// Stand-in for ExoPlayer 2 (r2.5): makes extractors for progressive media (only used as a type).
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
