/*
 * Stand-in for the school's web server that the SK Academy app (com.jalrelix.skacademy) calls:
 * the init call (POST /skma/Mobile/_app/init.asp), the drawer menu and main pages (their lecture links open
 * WenPlayerPart's and SlpPart's player JSON for a lecture of the media catalogue), the push page
 * (mobile.sample-school.example/app/p.asp?PPush_id=), the lecture's page; the login page
 * (its answer hands the login to the app through skma://_sav, then refreshes the main screen with skma://_main),
 * study cards, a file to download and push pictures.
 * Pages hold their links to the app as the app reads them (skma://<cmd>#@#@key=value...).
 * Members, issued login keys, the latest app version and push messages are kept in memory.
 */
package stubserver;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolPart implements StubServer.Part {

    public static final String HOST = "mobile.learnhub.example";
    public static final String PUSH_HOST = "mobile.sample-school.example";
    public static final String BASE = "http://" + HOST + "/skma/Mobile";
    public static final String MENU_URL = BASE + "/menu.asp";
    public static final String MAIN_URL = BASE + "/main.asp";

    /** Members: idx to uid. A member who starts the app gets a login key. */
    public final Map<String, String> members = new ConcurrentHashMap<>(Map.of("1001", "student01"));
    private final Map<String, String> loginKeys = new ConcurrentHashMap<>();
    /** The latest app version; an older app is told to update (forced when forceUpdate). */
    public volatile String version = "1.0";
    public volatile boolean forceUpdate;
    public volatile String updateURL = "market://details?id=com.jalrelix.skacademy";
    /** While set, the init call answers this error (e.g. server maintenance). */
    public volatile String maintenance;
    /** While set, the init call is taken and not answered until it opens (at most 60 s), as on a stalled server. */
    public volatile java.util.concurrent.CountDownLatch hold;
    /** The form of each init call, in order. */
    public final List<Map<String, String>> inits = new CopyOnWriteArrayList<>();
    /** Push messages by PPush_id. */
    public final Map<String, String> pushes = new ConcurrentHashMap<>(Map.of("9", "이번 주 과제 마감은 금요일입니다."));

    @Override
    public boolean handle(StubServer.Request r) throws IOException {
        try {
            return serve(r);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private boolean serve(StubServer.Request r) throws IOException, JSONException {
        if (PUSH_HOST.equals(r.host) && r.path.equals("/app/p.asp")) {
            String msg = pushes.get(String.valueOf(r.param("PPush_id")));
            page(r, msg == null ? 404 : 200, "알림", msg == null ? "알림을 찾을 수 없습니다." : msg);
            return true;
        }
        if (!HOST.equals(r.host) || !r.path.startsWith("/skma/Mobile/")) return false;
        switch (r.path.substring("/skma/Mobile/".length())) {
            case "_app/init.asp":
                if (!"POST".equals(r.method)) return false;
                init(r);
                return true;
            case "menu.asp":
                page(r, 200, "메뉴", (member(r) != null ? member(r) + "님" : "<a href=\"skma://_new#@#@url=" + BASE
                        + "/login.asp\">로그인</a>") + "<br><a href=\"skma://_main\">홈</a><br><a href=\"skma://_new#@#@url="
                        + BASE + "/notice.asp\">공지사항</a><br><a href=\"skma://_eduviewNew#@#@url=" + SlpPart.JSON
                        + "101\">학습조각 보기</a>");
                return true;
            case "main.asp":
            case "notice.asp":
                String uid = member(r);
                page(r, 200, "SK아카데미", uid != null ? uid + "님, 오늘의 학습을 시작하세요.<br><a href=\"skma://_eduview#@#@url="
                        + WenPlayerPart.PLAYER_JSON + "101\">1강 보기</a><br><a href=\"skma://_eduviewNew#@#@url=" + SlpPart.JSON
                        + "101\">학습조각 보기</a><br><a href=\"skma://_educard#@#@url=" + BASE + "/card.asp?no=1&returnurl="
                        + MAIN_URL + "\">학습카드</a><br><a href=\"skma://_new#@#@url=" + BASE + "/notice.asp\">공지사항</a><br>"
                        + "<a href=\"files/guide.pdf\">학습안내 받기</a><br><a href=\"skma://_logout#@#@url=" + MAIN_URL
                        + "\">로그아웃</a>" : "로그인이 필요합니다.<br><a href=\"login.asp\">로그인</a>");
                return true;
            case "login.asp":
                login(r);
                return true;
            case "card.asp":
                String no = String.valueOf(r.param("no"));
                page(r, 200, "학습카드", "학습카드 " + no + "<br><a href=\"skma://_educard#@#@url=" + BASE + "/card.asp?no="
                        + (no.equals("1") ? 2 : 1) + "\">다음 카드</a><br><a href=\"skma://_educlo#@#@refresh=Y\">닫기</a>");
                return true;
            case "files/guide.pdf":
                if (member(r) == null) return false;
                r.exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"%ED%95%99%EC%8A%B5"
                        + "%EC%95%88%EB%82%B4.pdf\"");
                r.send(200, "application/pdf", "%PDF-1.4\n%%EOF\n".getBytes(java.nio.charset.StandardCharsets.US_ASCII));
                return true;
            case "lecture.asp":
                page(r, 200, "1강", "<p id=\"state\">강의를 불러오는 중입니다.</p><script>function eduStart(){}"
                        + "function eduJindo(s,p,d,on){}function eduEnd(){}function eduClose(s,p,d,on){"
                        + "location.href='skma://_educlo#@#@refresh=Y';}function FuncCommentList(n){}</script>");
                return true;
            case "push/9.png":
                r.send(200, "image/png", PNG);
                return true;
            default:
                return false;
        }
    }

    private void init(StubServer.Request r) throws IOException, JSONException {
        inits.add(Map.copyOf(r.params));
        java.util.concurrent.CountDownLatch h = hold;
        try {
            if (h != null) h.await(60, java.util.concurrent.TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        JSONObject out = new JSONObject();
        if (maintenance != null) {
            out.put("Res", -1).put("ErrMsg", maintenance);
        } else if (!"ANDROID".equals(r.param("osType")) || r.param("appVersion") == null) {
            out.put("Res", -1).put("ErrMsg", "잘못된 요청입니다.");
        } else {
            String idx = String.valueOf(r.param("idx"));
            boolean member = members.containsKey(idx) && members.get(idx).equals(r.param("uid"));
            out.put("Res", 0).put("MenuURL", MENU_URL).put("MainURL", MAIN_URL)
                    .put("LoginKey", member ? loginKeys.computeIfAbsent(idx, k -> UUID.randomUUID().toString()) : "");
            if (behind(r.param("appVersion"), version)) {
                out.put("Version", new JSONObject().put("comment", "새 버전(" + version + ")이 나왔습니다. 업데이트하시겠습니까?")
                        .put("updateURL", updateURL).put("updateYN", forceUpdate ? "Y" : "N"));
            }
        }
        r.send(200, "application/json", out.toString());
    }

    /** The member whose idx, uid and login key the request's headers carry, else null. */
    private String member(StubServer.Request r) {
        String uid = members.get(String.valueOf(r.header("idx")));
        boolean in = uid != null && uid.equals(r.header("uid"))
                && String.valueOf(r.header("loginKey")).equals(loginKeys.get(r.header("idx")));
        return in ? uid : null;
    }

    /** The login form's answer: for a member, a page that hands idx, uid and a new login key to the app. */
    private void login(StubServer.Request r) throws IOException {
        String uid = r.param("uid");
        String idx = null;
        for (Map.Entry<String, String> m : members.entrySet()) if (m.getValue().equals(uid)) idx = m.getKey();
        if (idx == null) {
            page(r, 200, "로그인", "<form method=\"post\">아이디 <input name=\"uid\"><button>로그인</button></form>"
                    + (uid == null ? "" : "<p>회원 정보가 없습니다.</p>"));
            return;
        }
        String key = UUID.randomUUID().toString();
        loginKeys.put(idx, key);
        String sav = "skma://_sav#@#@idx=" + idx + "#@#@uid=" + uid + "#@#@loginKey=" + key + "#@#@func=loginDone";
        page(r, 200, "로그인", "<a id=\"sav\" href=\"" + sav + "\">로그인 완료</a><script>function loginDone(){location.href='"
                + "skma://_main#@#@refresh=Y';}location.href=document.getElementById('sav').href;</script>");
    }

    /** True when version a is older than b, comparing dot-separated numbers. */
    static boolean behind(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
            if (p != q) return p < q;
        }
        return false;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void page(StubServer.Request r, int code, String title, String body) throws IOException {
        r.send(code, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title><script>function MHI_Refresh(){location.reload();}</script></head><body>" + body + "</body></html>");
    }

    /** A push picture: a 2x2 PNG. */
    static final byte[] PNG = MediaPart.png(2, 2, 0xe07020);
}
