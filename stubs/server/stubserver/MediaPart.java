/*
 * Stand-in for the media server's API that the WNPlayer engine (WenApi) and the guide player (Continue, Progress,
 * BookmarkManager) call: player settings (view, save), file and stream info and e-learning settings from a small
 * catalogue of lectures, progress logs (addlog, getlog, getps), bookmarks (list, add, delete, delete all),
 * subtitle tracks (SRT), thumbnails (PNG) and the lectures' MP4 files (with Range) and live playlists (the guide
 * screen's live sample, /live/sample.stream, is lecture 101's).
 * Every answer is built from the data held here in memory; the media bytes are made in code.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class MediaPart implements StubServer.Part {

    static final String OK = "0000";
    static final String NOT_FOUND = "4004";
    static final String BAD_VALUE = "4000";

    /** One lecture: its file, e-learning instance, length, stream qualities and subtitle tracks. */
    public static class Lecture {
        public final String fileId, title, instanceId;
        public final int seconds;
        public final String[] qualities;            // labels such as "720p"
        public final String[][] tracks;             // {trackSeq, language, name}
        public String esync, esynctime, econtinue;

        Lecture(String fileId, String title, String instanceId, int seconds, String[] qualities, String[][] tracks,
                String esync, String esynctime, String econtinue) {
            this.fileId = fileId;
            this.title = title;
            this.instanceId = instanceId;
            this.seconds = seconds;
            this.qualities = qualities;
            this.tracks = tracks;
            this.esync = esync;
            this.esynctime = esynctime;
            this.econtinue = econtinue;
        }
    }

    /** One progress log line as addlog receives it. */
    public static class Log {
        public final String userId, fileSeq, instanceSeq, pos, dur, event;
        public final Date date = new Date();

        public Log(String userId, String fileSeq, String instanceSeq, String pos, String dur, String event) {
            this.userId = userId;
            this.fileSeq = fileSeq;
            this.instanceSeq = instanceSeq == null ? "" : instanceSeq;
            this.pos = pos;
            this.dur = dur;
            this.event = event == null ? "" : event;
        }
    }

    /** One bookmark: its id, file, time in seconds and memo. */
    public static class Mark {
        public final String markId, fileId;
        public final double time;
        public final String memo;

        public Mark(String markId, String fileId, double time, String memo) {
            this.markId = markId;
            this.fileId = fileId;
            this.time = time;
            this.memo = memo;
        }
    }

    public final Map<String, Lecture> lectures = new LinkedHashMap<>();
    /** Player settings per user. */
    public final Map<String, Map<String, String>> settings = new LinkedHashMap<>();
    public final List<Log> logs = new ArrayList<>();
    /** Bookmarks per "user/fileId", kept in time order. */
    public final Map<String, List<Mark>> bookmarks = new LinkedHashMap<>();
    private int nextMarkId = 1;
    /** While set, requests whose path starts with it are answered 500, as by a failing server. */
    public volatile String failing;

    public MediaPart() {
        add(new Lecture("101", "1강 오리엔테이션", "7001", 120, new String[]{"720p", "360p"},
                new String[][]{{"901", "ko", "한국어"}, {"902", "en", "English"}}, "Y", "10", "Y"));
        add(new Lecture("102", "2강 학습 방법", "7002", 60, new String[]{"480p"}, new String[0][], "N", "10", "N"));
        add(new Lecture("103", "3강 수료 안내", "7003", 90, new String[]{"720p"},
                new String[][]{{"903", "ko", "한국어"}}, "Y", "30", "Y"));
    }

    private void add(Lecture lecture) {
        lectures.put(lecture.fileId, lecture);
    }

    @Override
    public synchronized boolean handle(StubServer.Request r) throws IOException {
        String p = r.path;
        String base = "http://" + r.header("Host");
        String fail = failing;
        if (fail != null && p.startsWith(fail)) {
            r.send(500, "text/plain", "서버 오류");
        } else if (p.startsWith("/addon/rest/elearning/player/view/")) {
            userInfo(r, settingsOf(last(p)), "성공");
        } else if (p.startsWith("/addon/rest/elearning/player/save/")) {
            Map<String, String> s = settingsOf(last(p));
            for (String k : new String[]{"speed", "quality", "caption", "skipTime", "repeatCnt", "language"}) {
                String v = r.param(k);
                if (v != null) s.put(k, v);
            }
            try {
                Float.parseFloat(s.get("speed"));
                Integer.parseInt(s.get("skipTime"));
                Integer.parseInt(s.get("repeatCnt"));
            } catch (RuntimeException e) {
                xml(r, "userInfo", BAD_VALUE, "설정 값이 올바르지 않습니다.");
                return true;
            }
            userInfo(r, s, "저장되었습니다.");
        } else if (p.startsWith("/rest/file/view/")) {
            Lecture l = lectures.get(last(p));
            if (l == null) {
                xml(r, "mediaFile", NOT_FOUND, "파일이 없습니다.");
            } else {
                xml(r, "mediaFile", OK, "성공", "id", l.fileId, "realFileName", l.title + ".mp4",
                        "fileSize", "" + mp4(l.seconds, 1280, 720).length, "instanceId", l.instanceId,
                        "instanceName", l.title, "playTime", "" + l.seconds, "settSeq", "1", "state", "Y",
                        "trackList", tracks(l), "thumbCount", "1", "thumbStep", "" + l.seconds);
            }
        } else if (p.startsWith("/addon/rest/file2/stream/")) {
            Lecture l = lectures.get(last(p));
            if (l == null) {
                xml(r, "mediaInfo", NOT_FOUND, "파일이 없습니다.", "vodList", "");
            } else {
                StringBuilder streams = new StringBuilder();
                for (String q : l.qualities) {
                    streams.append(nest("stream", el("file", base + "/vod/" + l.fileId + "/" + q + ".mp4") + el("label", q)));
                }
                String vod = nest("vod", nest("streamList", streams.toString()) + el("fileId", l.fileId)
                        + el("fileTitle", l.title) + el("instanceId", l.instanceId) + el("playTime", "" + l.seconds)
                        + el("previewFile", base + "/rest/stream/" + l.fileId + "/thumbnail") + nest("trackList", tracks(l))
                        + el("thumbnail", base + "/rest/stream/" + l.fileId + "/thumbnail"));
                xml(r, "mediaInfo", OK, "성공", "vodList", vod);
            }
        } else if (p.startsWith("/addon/rest/elearning/instance/getelearnset/")) {
            Lecture l = byInstance(last(p));
            if (l == null) xml(r, "elearnSet", NOT_FOUND, "과정 정보가 없습니다.");
            else xml(r, "elearnSet", OK, "성공", "econtinue", l.econtinue, "esync", l.esync, "esynctime", l.esynctime);
        } else if (p.startsWith("/addon/rest/elearning/log/addlog/")) {
            String pos = r.param("pos"), dur = r.param("dur");
            if (lectures.get(r.param("file_seq")) == null) {
                xml(r, "response", NOT_FOUND, "파일이 없습니다.");
            } else if (!number(pos) || !number(dur)) {
                xml(r, "response", BAD_VALUE, "위치 값이 올바르지 않습니다.");
            } else {
                logs.add(new Log(last(p), r.param("file_seq"), r.param("instance_seq"), pos, dur, r.param("event")));
                xml(r, "response", OK, "저장되었습니다.");
            }
        } else if (p.startsWith("/addon/rest/elearning/log/getlog/")) {
            Log log = null;
            for (Log g : logs) if (g.userId.equals(last(p)) && g.fileSeq.equals(r.param("file_seq"))) log = g;
            if (log == null) {
                xml(r, "progressInfo", NOT_FOUND, "학습 기록이 없습니다.");
            } else {
                double dur = Double.parseDouble(log.dur);
                int pct = dur > 0 ? (int) Math.min(100, Double.parseDouble(log.pos) * 100 / dur) : 0;
                xml(r, "progressInfo", OK, "성공", "create_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.KOREA).format(log.date),
                        "dur", log.dur, "event", log.event, "file_seq", log.fileSeq, "instance_seq", log.instanceSeq,
                        "pos", log.pos, "progress", pct + "%", "user_id", log.userId);
            }
        } else if (p.startsWith("/addon/rest/elearning/log/getps/")) {
            double max = 0;
            for (Log g : logs) {
                if (g.userId.equals(last(p)) && g.fileSeq.equals(r.param("file_seq"))) max = Math.max(max, Double.parseDouble(g.pos));
            }
            xml(r, "studyProgress", OK, "성공", "pos", "" + (int) max);
        } else if (p.startsWith("/addon/rest/elearning/bookmark/")) {
            bookmark(r, p.substring("/addon/rest/elearning/bookmark/".length()), base);
        } else if (p.startsWith("/rest/file/downTrack/")) {
            String[] t = null;
            Lecture lecture = null;
            for (Lecture l : lectures.values()) for (String[] x : l.tracks) if (x[0].equals(last(p))) { t = x; lecture = l; }
            if (t == null) r.send(404, "text/plain", "자막이 없습니다.");
            else r.send(200, "application/x-subrip", srt(lecture, t));
        } else if (p.matches("/rest/stream/[^/]+/thumbnail")) {
            String id = p.split("/")[3];
            if (!lectures.containsKey(id)) r.send(404, "text/plain", "파일이 없습니다.");
            else r.send(200, "image/png", png(16, 9, 0x2050a0 + Integer.parseInt(id) * 0x101));
        } else if (p.matches("/vod/[^/]+/[^/]+\\.mp4")) {
            String[] parts = p.split("/");
            Lecture l = lectures.get(parts[2]);
            String q = parts[3].replace(".mp4", "");
            if (l == null || !List.of(l.qualities).contains(q)) r.send(404, "text/plain", "파일이 없습니다.");
            else r.sendRange("video/mp4", mp4(l.seconds, width(q), Integer.parseInt(q.replace("p", ""))));
        } else if (p.matches("/live/[^/]+\\.m3u8") || p.equals("/live/sample.stream")) {
            String id = p.equals("/live/sample.stream") ? "101" : last(p).replace(".m3u8", "");
            if (!lectures.containsKey(id)) r.send(404, "text/plain", "방송이 없습니다.");
            else r.send(200, "application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:"
                    + (System.currentTimeMillis() / 10000) + "\n#EXTINF:10.0,\n" + base + "/vod/" + id + "/"
                    + lectures.get(id).qualities[0] + ".mp4\n");
        } else {
            return false;
        }
        return true;
    }

    private void bookmark(StubServer.Request r, String rest, String base) throws IOException {
        String action = rest.substring(0, Math.max(0, rest.indexOf('/')));
        String user = last(rest), fileId = r.param("fileId");
        if (user.isEmpty() || lectures.get(fileId) == null) {
            xml(r, "bookmarks", NOT_FOUND, "파일이 없습니다.");
            return;
        }
        List<Mark> list = bookmarks.computeIfAbsent(user + "/" + fileId, k -> new ArrayList<>());
        List<Mark> answer = list;
        switch (action) {
            case "list":
                break;
            case "add": {
                if (!number(r.param("time"))) {
                    xml(r, "bookmarks", BAD_VALUE, "시간 값이 올바르지 않습니다.");
                    return;
                }
                Mark m = new Mark("" + nextMarkId++, fileId, Double.parseDouble(r.param("time")),
                        r.param("memo") == null ? "" : r.param("memo"));
                list.add(m);
                list.sort((a, b) -> Double.compare(a.time, b.time));
                answer = List.of(m);
                break;
            }
            case "delete":
                if (!list.removeIf(m -> m.markId.equals(r.param("markId")))) {
                    xml(r, "bookmarks", NOT_FOUND, "북마크가 없습니다.", "bookmarkList", marks(list, base));
                    return;
                }
                break;
            case "deleteall":
                list.clear();
                break;
            default:
                r.send(404, "text/plain", "not found: " + r.path);
                return;
        }
        xml(r, "bookmarks", OK, "성공", "bookmarkList", marks(answer, base));
    }

    private String marks(List<Mark> list, String base) {
        StringBuilder out = new StringBuilder();
        for (Mark m : list) {
            out.append(nest("bookmark", el("markId", m.markId) + el("fileId", m.fileId)
                    + el("time", String.format(Locale.ROOT, "%.2f", m.time)) + el("memo", m.memo)
                    + el("imgUrl", base + "/rest/stream/" + m.fileId + "/thumbnail")));
        }
        return out.toString();
    }

    public synchronized Map<String, String> settingsOf(String user) {
        return settings.computeIfAbsent(user, u -> {
            Map<String, String> s = new LinkedHashMap<>();
            s.put("speed", "1.5");
            s.put("quality", "");
            s.put("caption", "0");
            s.put("skipTime", "10");
            s.put("repeatCnt", "0");
            s.put("language", "ko");
            return s;
        });
    }

    private void userInfo(StubServer.Request r, Map<String, String> s, String message) throws IOException {
        List<String> kv = new ArrayList<>();
        for (Map.Entry<String, String> e : s.entrySet()) {
            kv.add(e.getKey());
            kv.add(e.getValue());
        }
        kv.add("userId");
        kv.add(last(r.path));
        xml(r, "userInfo", last(r.path).isEmpty() ? NOT_FOUND : OK, message, kv.toArray(new String[0]));
    }

    private Lecture byInstance(String instanceId) {
        for (Lecture l : lectures.values()) if (l.instanceId.equals(instanceId)) return l;
        return null;
    }

    private static String tracks(Lecture l) {
        StringBuilder out = new StringBuilder();
        for (String[] t : l.tracks) {
            out.append(nest("track", el("language", t[1]) + el("trackName", t[2]) + el("trackSeq", t[0]) + el("trackType", "srt")));
        }
        return out.toString();
    }

    /** A few cues spread over the lecture, in the track's language. */
    private static String srt(Lecture l, String[] track) {
        StringBuilder out = new StringBuilder();
        for (int i = 0, at = 1; at + 3 <= l.seconds && i < 4; i++, at += l.seconds / 4) {
            out.append(i + 1).append('\n').append(String.format(Locale.ROOT, "00:%02d:%02d,000 --> 00:%02d:%02d,000\n",
                    at / 60, at % 60, (at + 3) / 60, (at + 3) % 60))
                    .append(track[1].equals("ko") ? l.title + " — " + (i + 1) + "번째 자막" : "Caption " + (i + 1)).append("\n\n");
        }
        return out.toString();
    }

    private static int width(String quality) {
        return Integer.parseInt(quality.replace("p", "")) * 16 / 9;
    }

    private static boolean number(String s) {
        try {
            return s != null && Double.parseDouble(s) >= 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String last(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Sends a result document: resultCode, resultMessage, then the given name/value pairs (values already XML). */
    private static void xml(StubServer.Request r, String root, String code, String message, String... kv) throws IOException {
        StringBuilder out = new StringBuilder(el("resultCode", code)).append(el("resultMessage", message));
        for (int i = 0; i < kv.length; i += 2) {
            out.append(kv[i].endsWith("List") ? nest(kv[i], kv[i + 1]) : el(kv[i], kv[i + 1]));
        }
        r.send(200, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "<" + root + ">" + out + "</" + root + ">");
    }

    private static String el(String name, String value) {
        return nest(name, value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
    }

    private static String nest(String name, String xml) {
        return "<" + name + ">" + xml + "</" + name + ">";
    }

    /** A small MP4: ftyp, moov (mvhd with the length; a video and a sound trak with empty sample tables), mdat. */
    public static byte[] mp4(int seconds, int width, int height) {
        try {
            int ms = seconds * 1000;
            byte[] unity = matrix();
            byte[] mvhd = full("mvhd", 0, 0, ints(0, 0, 1000, ms, 0x10000), shorts(0x100, 0), new byte[8], unity,
                    new byte[24], ints(3));
            byte[] moov = box("moov", mvhd, trak(1, ms, width, height, "vide"), trak(2, ms, 0, 0, "soun"));
            byte[] ftyp = box("ftyp", "isom".getBytes(StandardCharsets.US_ASCII), ints(0x200),
                    "isomiso2avc1mp41".getBytes(StandardCharsets.US_ASCII));
            return concat(ftyp, moov, box("mdat", new byte[seconds * 64]));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] trak(int id, int ms, int width, int height, String handler) throws IOException {
        boolean video = handler.equals("vide");
        byte[] tkhd = full("tkhd", 0, 3, ints(0, 0, id, 0, ms, 0, 0), shorts(0, 0, video ? 0 : 0x100, 0), matrix(),
                ints(width << 16, height << 16));
        byte[] mdhd = full("mdhd", 0, 0, ints(0, 0, 1000, ms), shorts(0x55c4, 0));
        byte[] hdlr = full("hdlr", 0, 0, ints(0), handler.getBytes(StandardCharsets.US_ASCII), new byte[12],
                ((video ? "Video" : "Sound") + "Handler\0").getBytes(StandardCharsets.US_ASCII));
        byte[] head = video ? full("vmhd", 0, 1, new byte[8]) : full("smhd", 0, 0, new byte[4]);
        byte[] dinf = box("dinf", full("dref", 0, 0, ints(1), full("url ", 0, 1)));
        byte[] stbl = box("stbl", full("stsd", 0, 0, ints(0)), full("stts", 0, 0, ints(0)), full("stsc", 0, 0, ints(0)),
                full("stsz", 0, 0, ints(0, 0)), full("stco", 0, 0, ints(0)));
        return box("trak", tkhd, box("mdia", mdhd, hdlr, box("minf", head, dinf, stbl)));
    }

    private static byte[] matrix() throws IOException {
        return ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);
    }

    private static byte[] box(String type, byte[]... parts) throws IOException {
        byte[] body = concat(parts);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(body.length + 8);
        d.write(type.getBytes(StandardCharsets.US_ASCII));
        d.write(body);
        return out.toByteArray();
    }

    private static byte[] full(String type, int version, int flags, byte[]... parts) throws IOException {
        return box(type, ints((version << 24) | flags), concat(parts));
    }

    private static byte[] ints(int... values) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        for (int v : values) d.writeInt(v);
        return out.toByteArray();
    }

    private static byte[] shorts(int... values) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        for (int v : values) d.writeShort(v);
        return out.toByteArray();
    }

    private static byte[] concat(byte[]... parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p);
        return out.toByteArray();
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < height; y++) {
                raw.write(0);
                for (int x = 0; x < width; x++) {
                    raw.write(rgb >> 16);
                    raw.write(rgb >> 8);
                    raw.write(rgb);
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            byte[] buf = new byte[raw.size() + 64];
            byte[] idat = java.util.Arrays.copyOf(buf, deflater.deflate(buf));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", concat(ints(width, height), new byte[]{8, 2, 0, 0, 0}));
            chunk(out, "IDAT", idat);
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ints(data.length));
        out.write(t);
        out.write(data);
        out.write(ints((int) crc.getValue()));
    }
}
