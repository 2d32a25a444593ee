/*
 * Stand-in for libVLC's Media (native Android code that cannot run on a JVM): a media address and what opening
 * it finds. It opens file and http(s) addresses, and an rtmp address only through the JVM's proxy setting
 * (http.proxyHost/http.proxyPort, which the runs point at this machine): the same host and path are asked of the
 * proxy over http. Without a proxy setting an rtmp address fails to open and nothing is called; no other address
 * is ever called. A file must be an MP4;
 * its length and tracks come from the MP4 header (moov: mvhd timescale and duration, each trak's tkhd and hdlr).
 * An http(s) or rtmp answer without an MP4 header that the server calls audio, video or a playlist is a live stream:
 * length 0. Anything else fails to open.
 */
package org.videolan.libvlc;

import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class Media {

    public static class Track {
        public static class Type {
            public static final int Unknown = -1;
            public static final int Audio = 0;
            public static final int Video = 1;
        }

        public final int type;

        Track(int type) {
            this.type = type;
        }
    }

    public static class VideoTrack extends Track {
        public final int width;
        public final int height;
        public final int sarNum = 1;
        public final int sarDen = 1;
        /** libVLC's orientation: 0 upright, 3 turned 180°, 5 turned 270°, 6 turned 90°. */
        public final int orientation;

        VideoTrack(int width, int height, int orientation) {
            super(Type.Video);
            this.width = width;
            this.height = height;
            this.orientation = orientation;
        }
    }

    private static final List<String> FIRST_BOXES = Arrays.asList("ftyp", "moov", "mdat", "free", "skip", "wide", "styp");

    private final Uri uri;
    private volatile List<Track> tracks = Collections.emptyList();
    /** Milliseconds from the MP4 header once opened; 0 for a live stream or before opening. */
    volatile long length = 0;

    public Media(LibVLC libVLC, String path) {
        this(libVLC, Uri.parse("file://" + path));
    }

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public int getTrackCount() {
        return tracks.size();
    }

    public Track getTrack(int idx) {
        return idx >= 0 && idx < tracks.size() ? tracks.get(idx) : null;
    }

    VideoTrack videoTrack() {
        for (Track t : tracks) if (t instanceof VideoTrack) return (VideoTrack) t;
        return null;
    }

    /** Opens the address and reads its header, as the player does on its own thread; throws where it can't. */
    void open() throws IOException {
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
        String proxyHost = System.getProperty("http.proxyHost");
        InputStream in;
        String contentType = null;
        HttpURLConnection connection = null;
        if (scheme.equals("file")) {
            File file = new File(uri.getPath());
            if (!file.isFile() || !file.canRead()) throw new FileNotFoundException(uri.getPath());
            in = new FileInputStream(file);
        } else if (scheme.equals("http") || scheme.equals("https") || scheme.equals("rtmp") && proxyHost != null) {
            if (scheme.equals("rtmp")) {
                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, Integer.getInteger("http.proxyPort", 80)));
                connection = (HttpURLConnection) new URL("http", uri.getHost(), uri.getPath()).openConnection(proxy);
            } else {
                connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            }
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            if (code / 100 != 2) throw new IOException("HTTP " + code + " " + uri);
            contentType = String.valueOf(connection.getContentType()).toLowerCase(Locale.ROOT);
            in = connection.getInputStream();
        } else {
            throw new IOException("no access module for " + uri);
        }
        try (DataInputStream data = new DataInputStream(new BufferedInputStream(in))) {
            if (!readMp4(data)) {
                boolean stream = contentType != null && (contentType.startsWith("video/") || contentType.startsWith("audio/")
                        || contentType.contains("mpegurl"));
                if (!stream) throw new IOException("not a media stream: " + uri);
                length = 0;
            }
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /** Walks the top-level boxes up to moov; false when the data doesn't start like an MP4. */
    private boolean readMp4(DataInputStream in) throws IOException {
        for (boolean first = true; ; first = false) {
            long size;
            String type;
            try {
                size = in.readInt() & 0xffffffffL;
                byte[] t = new byte[4];
                in.readFully(t);
                type = new String(t, StandardCharsets.ISO_8859_1);
            } catch (EOFException e) {
                return !first;
            }
            if (first && !FIRST_BOXES.contains(type)) return false;
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            }
            if (type.equals("moov")) {
                byte[] body;
                if (size == 0) {
                    body = in.readAllBytes();
                } else {
                    if (size - header > (64 << 20) || size < header) throw new IOException("moov too large");
                    body = new byte[(int) (size - header)];
                    in.readFully(body);
                }
                readMoov(ByteBuffer.wrap(body));
                return true;
            }
            if (size == 0) return true;
            if (size < header) throw new IOException("bad box " + type);
            in.skipNBytes(size - header);
        }
    }

    private void readMoov(ByteBuffer moov) {
        List<Track> found = new ArrayList<>();
        for (ByteBuffer[] box : boxes(moov)) {
            String type = name(box[0]);
            ByteBuffer b = box[1];
            if (type.equals("mvhd")) {
                int version = b.get() & 0xff;
                b.position(b.position() + 3);
                long timescale, duration;
                if (version == 1) {
                    b.position(b.position() + 16);
                    timescale = b.getInt() & 0xffffffffL;
                    duration = b.getLong();
                } else {
                    b.position(b.position() + 8);
                    timescale = b.getInt() & 0xffffffffL;
                    duration = b.getInt() & 0xffffffffL;
                    if (duration == 0xffffffffL) duration = 0;
                }
                length = timescale > 0 && duration > 0 ? duration * 1000 / timescale : 0;
            } else if (type.equals("trak")) {
                Track t = readTrak(b);
                if (t != null) found.add(t);
            }
        }
        tracks = Collections.unmodifiableList(found);
    }

    private static Track readTrak(ByteBuffer trak) {
        int width = 0, height = 0, orientation = 0;
        String handler = "";
        for (ByteBuffer[] box : boxes(trak)) {
            String type = name(box[0]);
            ByteBuffer b = box[1];
            if (type.equals("tkhd") && b.remaining() >= 84) {
                int matrix = (b.get(0) & 0xff) == 1 ? 52 : 40;
                if (b.remaining() < matrix + 44) continue;
                int a = b.getInt(matrix), rb = b.getInt(matrix + 4), d = b.getInt(matrix + 16);
                orientation = a == 0 ? (rb > 0 ? 6 : 5) : (a < 0 && d < 0 ? 3 : 0);
                width = b.getInt(matrix + 36) >>> 16;
                height = b.getInt(matrix + 40) >>> 16;
            } else if (type.equals("mdia")) {
                for (ByteBuffer[] m : boxes(b)) {
                    if (name(m[0]).equals("hdlr") && m[1].remaining() >= 12) {
                        byte[] h = new byte[4];
                        m[1].position(8);
                        m[1].get(h);
                        handler = new String(h, StandardCharsets.ISO_8859_1);
                    }
                }
            }
        }
        switch (handler) {
            case "vide":
                return new VideoTrack(width, height, orientation);
            case "soun":
                return new Track(Track.Type.Audio);
            default:
                return null;
        }
    }

    /** The child boxes of a box body: {name, body} pairs. */
    private static List<ByteBuffer[]> boxes(ByteBuffer parent) {
        List<ByteBuffer[]> out = new ArrayList<>();
        ByteBuffer p = parent.duplicate();
        while (p.remaining() >= 8) {
            int start = p.position();
            long size = p.getInt() & 0xffffffffL;
            ByteBuffer name = p.slice();
            name.limit(4);
            p.position(start + 8);
            int header = 8;
            if (size == 1 && p.remaining() >= 8) {
                size = p.getLong();
                header = 16;
            } else if (size == 0) {
                size = p.limit() - start;
            }
            if (size < header || start + size > p.limit()) break;
            ByteBuffer body = p.slice();
            body.limit((int) size - header);
            out.add(new ByteBuffer[]{name, body});
            p.position((int) (start + size));
        }
        return out;
    }

    private static String name(ByteBuffer b) {
        byte[] n = new byte[4];
        b.duplicate().get(n);
        return new String(n, StandardCharsets.ISO_8859_1);
    }
}
