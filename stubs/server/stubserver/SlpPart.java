/*
 * Stand-in for the school's lecture-piece JSON that SLPlayerActivity POSTs for beyond SchoolPart's lecture 1:
 * POST /skma/Mobile/_app/slplayer.asp?lecture=2 answers a lecture with Korean and English subtitles (the SAMI
 * files of SlPlayerPart), a resume point, SEEKBARMOVE "N" with its watched limit MAX_SEEK_POS, and the page and
 * stream of lecture 1. Other query parameters replace the keys they name (e.g. &LIVE=Y for the live lecture,
 * &SUBTITLEKOR= for English only). Any other lecture gets an error answer (Res -1).
 */
package stubserver;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SlpPart implements StubServer.Part {

    public static final String JSON = SchoolPart.BASE + "/_app/slplayer.asp?lecture=";

    @Override
    public boolean handle(StubServer.Request r) throws IOException {
        if (!SchoolPart.HOST.equals(r.host) || !r.path.equals("/skma/Mobile/_app/slplayer.asp")) return false;
        try {
            JSONObject out = new JSONObject();
            if (!"2".equals(r.param("lecture"))) {
                out.put("Res", -1).put("ErrMsg", "강의를 찾을 수 없습니다.");
            } else {
                String smi = "http://" + SchoolPart.HOST + "/slplayer/";
                out.put("Res", 0).put("TITLE", "2강. 함께 배우는 데이터").put("STREAMINGURLHIGH", SchoolPart.BASE + "/media/lecture1.mp4")
                        .put("STREAMINGURLLOW", SchoolPart.BASE + "/media/lecture1.mp4?q=low").put("SUBWEBURL", SchoolPart.BASE + "/lecture.asp")
                        .put("SUBTITLEKOR", smi + "ko.smi").put("SUBTITLEENG", smi + "en.smi").put("LIVE", "")
                        .put("RESUMETIME", "5").put("SEEKBARMOVE", "N").put("MAX_SEEK_POS", "20").put("PLAY_STIME", "1700000000")
                        .put("CHECKTIME", "10").put("STARTSCRIPT", "eduStart").put("JINDOSCRIPT", "eduJindo")
                        .put("ENDSCRIPT", "eduEnd").put("CLOSESCRIPT", "eduClose");
                for (Map.Entry<String, String> e : r.params.entrySet()) {
                    if (out.has(e.getKey()) && !e.getKey().equals("Res")) out.put(e.getKey(), e.getValue());
                }
            }
            r.send(200, "application/json", out.toString());
            return true;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
