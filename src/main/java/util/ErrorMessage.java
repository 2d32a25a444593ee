/*
 * Maps a numeric error code to a Korean message for the user: each listed negative code has its
 * own fixed sentence, and any other code gets a generic message that includes the code.
 */
package util;

/**
 * 플레이어 라이브러리의 오류 코드에 해당하는 안내 문구.
 */
public class ErrorMessage {

    public static String getMessage(int code) {
        switch (code) {
            case -1000:
                return "파일을 찾을 수 없습니다.";
            case -1008:
                return "DRM 정보가 없습니다.";
            case -2003:
                return "사용자 아이디가 없습니다.";
            case -2207:
                return "재생할 파일이 없습니다.";
            case -2212:
                return "재생할 미디어가 설정되지 않았습니다.";
            case -3000:
                return "네트워크에 연결할 수 없습니다.";
            case -3001:
                return "플레이어가 초기화되지 않았습니다.";
            case -3003:
                return "서버에 연결할 수 없거나 응답 시간이 초과되었습니다.";
            case -3005:
                return "재생할 수 없는 미디어입니다.";
            case -3006:
                return "파일을 저장하는 중 오류가 발생했습니다.";
            case -3012:
                return "다운로드에 실패했습니다.";
            case -3013:
                return "라이브 방송을 재생할 수 없습니다.";
            case -3100:
                return "이미 다운로드된 파일입니다.";
            case -3101:
                return "플레이어를 초기화할 수 없습니다.";
            case -3200:
                return "학습 진도는 탐색 옵션 R에서만 사용할 수 있습니다.";
            // Any unlisted code, including zero or a positive value, lands here. For example,
            // -9999 gives the generic text ending in "(-9999)", so the caller can still see which
            // code came in.
            default:
                return "알 수 없는 오류입니다. (" + code + ")";
        }
    }
}
