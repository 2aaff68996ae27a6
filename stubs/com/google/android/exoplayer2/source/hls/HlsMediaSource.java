// Stand-in for ExoPlayer 2 (r2.5): an HLS source; reads the playlists for duration, variants and audio renditions.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HlsMediaSource implements MediaSource {
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    private final Uri manifestUri;
    private final DataSource.Factory dataSourceFactory;

    public HlsMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory, Handler eventHandler,
                          AdaptiveMediaSourceEventListener eventListener) {
        this.manifestUri = manifestUri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public Info load() throws IOException {
        // Unlike ExoPlayer, the playlists are read once at prepare and never refreshed, and only
        // the first variant's media playlist is fetched, just for the duration.
        String playlist = read(manifestUri);
        if (!playlist.contains("#EXT-X-STREAM-INF")) {
            return new Info(duration(playlist), new TrackGroupArray(new TrackGroup(new Format("0", null))),
                    new TrackGroupArray(new TrackGroup(new Format(null, null))));
        }
        List<Format> variants = new ArrayList<>();
        List<TrackGroup> audio = new ArrayList<>();
        String firstVariant = null;
        String[] lines = playlist.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            // Only audio renditions are kept; subtitle renditions, which ExoPlayer's HLS source
            // can expose, are skipped.
            if (line.startsWith("#EXT-X-MEDIA:") && "AUDIO".equals(attribute(line, "TYPE"))) {
                audio.add(new TrackGroup(new Format(attribute(line, "NAME"), attribute(line, "LANGUAGE"))));
            } else if (line.startsWith("#EXT-X-STREAM-INF") && i + 1 < lines.length) {
                variants.add(new Format(String.valueOf(variants.size()), null));
                if (firstVariant == null) {
                    firstVariant = lines[i + 1].trim();
                }
            }
        }
        if (audio.isEmpty()) {
            audio.add(new TrackGroup(new Format(null, null)));
        }
        long durationMs = C.TIME_UNSET;
        if (firstVariant != null) {
            durationMs = duration(read(Uri.parse(java.net.URI.create(manifestUri.toString())
                    .resolve(firstVariant).toString())));
        }
        return new Info(durationMs, new TrackGroupArray(new TrackGroup(variants.toArray(new Format[0]))),
                new TrackGroupArray(audio.toArray(new TrackGroup[0])));
    }

    private String read(Uri uri) throws IOException {
        InputStream in = dataSourceFactory.createDataSource().open(uri);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) > 0 && out.size() < 1024 * 1024) {
                out.write(buffer, 0, read);
            }
            String text = out.toString("UTF-8");
            if (!text.trim().startsWith("#EXTM3U")) {
                throw new IOException("Input does not start with the #EXTM3U header.");
            }
            return text;
        } finally {
            in.close();
        }
    }

    /** The sum of the segment durations; a playlist without #EXT-X-ENDLIST is live (duration unset). */
    private static long duration(String mediaPlaylist) {
        if (!mediaPlaylist.contains("#EXT-X-ENDLIST")) {
            return C.TIME_UNSET;
        }
        double seconds = 0;
        for (String line : mediaPlaylist.split("\r?\n")) {
            if (line.startsWith("#EXTINF:")) {
                seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
            }
        }
        return Math.round(seconds * 1000);
    }

    private static String attribute(String line, String name) {
        Matcher matcher = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1));
        while (matcher.find()) {
            if (matcher.group(1).equals(name)) {
                return matcher.group(2).replace("\"", "");
            }
        }
        return null;
    }
}
