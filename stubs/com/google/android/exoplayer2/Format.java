// Stand-in for ExoPlayer 2 (r2.5): a track's format (id and language).
package com.google.android.exoplayer2;

public final class Format {
    public final String id;
    public final String language;

    public Format(String id, String language) {
        this.id = id;
        this.language = language;
    }
}
