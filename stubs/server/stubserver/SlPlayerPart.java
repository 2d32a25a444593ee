/*
 * Stand-in for the SL Player's lecture server: the player JSON (GET /slplayer/play.json, every key the player
 * reads), the lecture page (SUBWEBURL), a Korean and an English SAMI file (CP949, one <SYNC Start=ms> per line)
 * and the high/low video streams (small byte files, served with Range). All data is in memory. The JSON's URLs
 * point back at the host the JSON was asked from. Query parameters of the JSON request replace its keys
 * (e.g. ?LIVE=Y, ?SEEKBARMOVE=N, ?SUBTITLEKOR=), so the one lecture serves a live or English-only case too.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

public class SlPlayerPart implements StubServer.Part {

    public static final String JSON = "/slplayer/play.json";

    static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>1강 학습</title>\n"
            + "<script>\n"
            + "function show(t) { document.getElementById('state').textContent = t; }\n"
            + "function lectureStart() { show('학습을 시작합니다.'); }\n"
            + "function lectureJindo(sec, durationMs, playing) { show('진도 ' + sec + '초 / ' + Math.round(durationMs / 1000) + '초'); }\n"
            + "function lectureEnd() { alert('학습을 마쳤습니다.'); }\n"
            + "function lectureClose(sec, durationMs, playing) { show('학습 기록을 저장했습니다: ' + sec + '초'); }\n"
            + "</script></head><body><h3>1강. 스마트 러닝 시작하기</h3><p id=\"state\">강의를 불러오는 중입니다.</p></body></html>\n";

    static String smi(String lang, String first, String second) {
        return "<SAMI>\r\n<HEAD>\r\n<TITLE>1강</TITLE>\r\n<STYLE TYPE=\"text/css\">\r\n<!--\r\nP { font-size:20pt; }\r\n"
                + "." + lang + "CC { Name:" + lang + "; }\r\n-->\r\n</STYLE>\r\n</HEAD>\r\n<BODY>\r\n"
                + "<SYNC Start=1000><P Class=" + lang + "CC>" + first + "\r\n"
                + "<SYNC Start=3000><P Class=" + lang + "CC>" + second + "\r\n"
                + "<SYNC Start=5000><P Class=" + lang + "CC>&nbsp;\r\n"
                + "</BODY>\r\n</SAMI>\r\n";
    }

    static final Charset CP949 = Charset.forName("MS949");
    static final byte[] SMI_KOR = smi("KR", "첫번째 줄", "두번째 줄").getBytes(CP949);
    static final byte[] SMI_ENG = smi("EN", "First line", "Second line").getBytes(CP949);

    /** A small stand-in stream: a 60 s MP4 with no samples. */
    static final byte[] VIDEO = MediaPart.mp4(60, 640, 360);

    @Override
    public boolean handle(StubServer.Request r) throws IOException {
        if (!r.path.startsWith("/slplayer/")) return false;
        String base = "http://" + r.header("Host") + "/slplayer/";
        switch (r.path.substring("/slplayer/".length())) {
            case "play.json":
                r.send(200, "application/json", json(base, r.params));
                return true;
            case "lecture.html":
                r.send(200, "text/html", PAGE);
                return true;
            case "ko.smi":
                r.send(200, "text/plain; charset=MS949", SMI_KOR);
                return true;
            case "en.smi":
                r.send(200, "text/plain; charset=MS949", SMI_ENG);
                return true;
            case "high.mp4":
            case "low.mp4":
                r.sendRange("video/mp4", VIDEO);
                return true;
            default:
                return false;
        }
    }

    static String json(String base, Map<String, String> overrides) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("TITLE", "1강. 스마트 러닝 시작하기");
        m.put("STREAMINGURLHIGH", base + "high.mp4");
        m.put("STREAMINGURLLOW", base + "low.mp4");
        m.put("SUBWEBURL", base + "lecture.html");
        m.put("LIVE", "");
        m.put("RESUMETIME", "2");
        m.put("SEEKBARMOVE", "Y");
        m.put("STARTSCRIPT", "lectureStart()");
        m.put("ENDSCRIPT", "lectureEnd()");
        m.put("JINDOSCRIPT", "lectureJindo");
        m.put("CLOSESCRIPT", "lectureClose");
        m.put("SUBTITLEKOR", base + "ko.smi");
        m.put("SUBTITLEENG", base + "en.smi");
        for (Map.Entry<String, String> e : overrides.entrySet()) {
            if (m.containsKey(e.getKey())) m.put(e.getKey(), e.getValue());
        }
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, String> e : m.entrySet()) {
            if (out.length() > 1) out.append(",\n");
            out.append('"').append(e.getKey()).append("\": \"")
                    .append(e.getValue().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return out.append("}\n").toString();
    }
}
