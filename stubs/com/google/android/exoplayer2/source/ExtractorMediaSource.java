// Stand-in for ExoPlayer 2 (r2.5): a progressive source; reads the MP4 (moov) or MP3 header for duration and tracks.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public final class ExtractorMediaSource implements MediaSource {
    private static final int[] MP3_V1_L3_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MP3_V2_L3_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
                                Handler eventHandler, EventListener eventListener) {
        // The extractors factory, event handler and listener are ignored, so unlike ExoPlayer no
        // onLoadError is called; a load failure reaches the player only as the IOException thrown
        // by load.
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public Info load() throws IOException {
        // Unlike ExoPlayer, which streams samples while playing, load reads the stream once only
        // for duration and tracks, and an MP3 is read to its end to count its bytes.
        DataInputStream in = new DataInputStream(dataSourceFactory.createDataSource().open(uri));
        try {
            byte[] head = new byte[8];
            in.readFully(head);
            if (head[4] == 'f' && head[5] == 't' && head[6] == 'y' && head[7] == 'p') {
                return readMp4(in, head);
            } else if ((head[0] == 'I' && head[1] == 'D' && head[2] == '3')
                    || ((head[0] & 0xFF) == 0xFF && (head[1] & 0xE0) == 0xE0)) {
                return readMp3(in, head);
            }
            // Only MP4 and MP3 are recognized, while ExoPlayer's default extractors also sniff
            // formats such as Matroska, MPEG-TS and Ogg.
            throw new IOException("None of the available extractors could read the stream.");
        } finally {
            in.close();
        }
    }

    private Info readMp4(DataInputStream in, byte[] head) throws IOException {
        long size = ByteBuffer.wrap(head).getInt() & 0xFFFFFFFFL;
        skip(in, size - 8);
        while (true) {
            long boxSize;
            int type;
            try {
                boxSize = in.readInt() & 0xFFFFFFFFL;
            } catch (java.io.EOFException e) {
                throw new IOException("No moov box in the stream.");
            }
            type = in.readInt();
            long header = 8;
            if (boxSize == 1) {
                boxSize = in.readLong();
                header = 16;
            }
            if (type == fourCc("moov")) {
                byte[] moov = new byte[(int) (boxSize - header)];
                in.readFully(moov);
                return parseMoov(ByteBuffer.wrap(moov));
            }
            if (boxSize == 0) {
                throw new IOException("No moov box in the stream.");
            }
            skip(in, boxSize - header);
        }
    }

    private Info parseMoov(ByteBuffer moov) {
        long durationMs = C.TIME_UNSET;
        List<Format> video = new ArrayList<>();
        List<TrackGroup> audio = new ArrayList<>();
        for (ByteBuffer box : children(moov)) {
            int type = box.getInt(4);
            if (type == fourCc("mvhd")) {
                int version = box.get(8);
                long timescale = box.getInt(version == 1 ? 28 : 20) & 0xFFFFFFFFL;
                long duration = version == 1 ? box.getLong(32) : box.getInt(24) & 0xFFFFFFFFL;
                durationMs = timescale > 0 ? duration * 1000 / timescale : C.TIME_UNSET;
            } else if (type == fourCc("trak")) {
                String id = null;
                String language = null;
                int handler = 0;
                for (ByteBuffer trakChild : children(slice(box))) {
                    if (trakChild.getInt(4) == fourCc("tkhd")) {
                        id = String.valueOf(trakChild.getInt(trakChild.get(8) == 1 ? 28 : 20));
                    } else if (trakChild.getInt(4) == fourCc("mdia")) {
                        for (ByteBuffer mdiaChild : children(slice(trakChild))) {
                            if (mdiaChild.getInt(4) == fourCc("mdhd")) {
                                int code = mdiaChild.getShort(mdiaChild.get(8) == 1 ? 40 : 28);
                                language = "" + (char) (((code >> 10) & 0x1F) + 0x60)
                                        + (char) (((code >> 5) & 0x1F) + 0x60) + (char) ((code & 0x1F) + 0x60);
                                if (language.equals("und")) {
                                    language = null;
                                }
                            } else if (mdiaChild.getInt(4) == fourCc("hdlr")) {
                                handler = mdiaChild.getInt(16);
                            }
                        }
                    }
                }
                // Only sound and video handlers give tracks; text tracks, which ExoPlayer's MP4
                // extractor exposes, are dropped.
                if (handler == fourCc("soun")) {
                    audio.add(new TrackGroup(new Format(id, language)));
                } else if (handler == fourCc("vide")) {
                    video.add(new Format(id, null));
                }
            }
        }
        return new Info(durationMs,
                video.isEmpty() ? TrackGroupArray.EMPTY : new TrackGroupArray(new TrackGroup(video.toArray(new Format[0]))),
                new TrackGroupArray(audio.toArray(new TrackGroup[0])));
    }

    private Info readMp3(DataInputStream in, byte[] head) throws IOException {
        long frameStart = 0;
        long read = 8;
        if (head[0] == 'I') {
            byte[] rest = new byte[2];
            in.readFully(rest);
            long tagSize = ((head[6] & 0x7F) << 21) | ((head[7] & 0x7F) << 14) | ((rest[0] & 0x7F) << 7)
                    | (rest[1] & 0x7F);
            frameStart = 10 + tagSize + ((head[5] & 0x10) != 0 ? 10 : 0);
            skip(in, frameStart - 10);
            in.readFully(head, 0, 4);
            read = frameStart + 4;
        }
        if ((head[0] & 0xFF) != 0xFF || (head[1] & 0xE0) != 0xE0) {
            throw new IOException("None of the available extractors could read the stream.");
        }
        int version = (head[1] >> 3) & 3;
        int layer = (head[1] >> 1) & 3;
        int bitrateIndex = (head[2] >> 4) & 0xF;
        long total = read + skip(in, Long.MAX_VALUE);
        long durationMs = C.TIME_UNSET;
        if (layer == 1 && bitrateIndex > 0 && bitrateIndex < 15) {
            int kbps = version == 3 ? MP3_V1_L3_KBPS[bitrateIndex] : MP3_V2_L3_KBPS[bitrateIndex];
            // Duration assumes a constant bitrate taken from the first frame, even where ExoPlayer
            // would use a Xing or VBRI header; for example 4,000,000 bytes at 128 kbps give
            // 4,000,000 × 8 / 128 = 250,000 ms.
            durationMs = (total - frameStart) * 8 / kbps;
        }
        return new Info(durationMs, TrackGroupArray.EMPTY,
                new TrackGroupArray(new TrackGroup(new Format(null, null))));
    }

    private static List<ByteBuffer> children(ByteBuffer parent) {
        List<ByteBuffer> boxes = new ArrayList<>();
        int position = 0;
        while (position + 8 <= parent.limit()) {
            int size = parent.getInt(position);
            if (size < 8 || position + size > parent.limit()) {
                break;
            }
            ByteBuffer box = parent.duplicate();
            box.position(position);
            box.limit(position + size);
            boxes.add(box.slice());
            position += size;
        }
        return boxes;
    }

    private static ByteBuffer slice(ByteBuffer box) {
        ByteBuffer body = box.duplicate();
        body.position(8);
        return body.slice();
    }

    private static int fourCc(String type) {
        return (type.charAt(0) << 24) | (type.charAt(1) << 16) | (type.charAt(2) << 8) | type.charAt(3);
    }

    private static long skip(InputStream in, long count) throws IOException {
        byte[] buffer = new byte[8192];
        long skipped = 0;
        while (skipped < count) {
            int read = in.read(buffer, 0, (int) Math.min(buffer.length, count - skipped));
            if (read < 0) {
                break;
            }
            skipped += read;
        }
        return skipped;
    }

    public interface EventListener {
        void onLoadError(IOException error);
    }
}
