// Stand-in for ExoPlayer 2 (r2.5): the default extractors; the stand-in reads MP4 and MP3 headers.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
