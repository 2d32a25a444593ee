/*
 * Stand-in for the school's lecture-piece JSON that SLPlayerActivity POSTs for (the school page's skma://_eduviewNew):
 * POST /skma/Mobile/_app/slplayer.asp?lecture=N answers a lecture of the media catalogue (MediaPart), the one set of
 * lectures that WenPlayerPart serves too: its title, its first and last stream as high and low quality, Korean and
 * English subtitles (the SAMI files of SlPlayerPart) where the lecture has tracks in those languages, and the
 * student's record of it (resume point, SEEKBARMOVE with its watched limit MAX_SEEK_POS, start time, report
 * interval; a lecture without one starts afresh). Other query parameters replace the keys they name (e.g. &LIVE=Y
 * for the live lecture, &SUBTITLEKOR= for English only). A lecture the catalogue lacks gets an error answer (Res -1).
 */
package stubserver;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SlpPart implements StubServer.Part {

    public static final String JSON = SchoolPart.BASE + "/_app/slplayer.asp?lecture=";
    /** The student's record per lecture: RESUMETIME, SEEKBARMOVE, MAX_SEEK_POS, PLAY_STIME, CHECKTIME. */
    static final Map<String, String[]> RECORDS = Map.of("101", new String[]{"5", "N", "20", "1700000000", "10"});
    static final String[] AFRESH = {"0", "Y", "0", "0", "30"};

    @Override
    public boolean handle(StubServer.Request r) throws IOException {
        if (!SchoolPart.HOST.equals(r.host) || !r.path.equals("/skma/Mobile/_app/slplayer.asp")) return false;
        MediaPart.Lecture l = StubServer.start().part(MediaPart.class).lectures.get(r.param("lecture"));
        try {
            JSONObject out = new JSONObject();
            if (l == null) {
                out.put("Res", -1).put("ErrMsg", "강의를 찾을 수 없습니다.");
            } else {
                String vod = "http://" + r.header("Host") + "/vod/" + l.fileId + "/", smi = "http://" + SchoolPart.HOST + "/slplayer/";
                String kor = "", eng = "";
                for (String[] t : l.tracks) {
                    if (t[1].equals("ko")) kor = smi + "ko.smi";
                    if (t[1].equals("en")) eng = smi + "en.smi";
                }
                String[] rec = RECORDS.getOrDefault(l.fileId, AFRESH);
                out.put("Res", 0).put("TITLE", l.title).put("STREAMINGURLHIGH", vod + l.qualities[0] + ".mp4")
                        .put("STREAMINGURLLOW", vod + l.qualities[l.qualities.length - 1] + ".mp4").put("SUBWEBURL", SchoolPart.BASE + "/lecture.asp")
                        .put("SUBTITLEKOR", kor).put("SUBTITLEENG", eng).put("LIVE", "")
                        .put("RESUMETIME", rec[0]).put("SEEKBARMOVE", rec[1]).put("MAX_SEEK_POS", rec[2]).put("PLAY_STIME", rec[3])
                        .put("CHECKTIME", rec[4]).put("STARTSCRIPT", "eduStart").put("JINDOSCRIPT", "eduJindo")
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
