package com.jalrelix.skacademy.api;

public class ApiConstant {

    public static final String TAG = "SKMA";

    public static final String PROJECT_NUMBER = "YOUR_PROJECT_NUMBER"; // 푸시에 대한 프로젝트 번호
    public static String SERVER_URL = "http://mobile.learnhub.example/skma/Mobile";  // 운영서버

    public static final String API_URL_PUSH = "http://mobile.learnhub.example/skma/p.asp?PPush_id=";

    public static final String API_SCHEME = "skma://";

    public static final String API_URL_INIT = SERVER_URL + "/_app/init.asp";
    public static final String SERVER_URL_SERVICE = "http://mobile.learnhub.example/skma/Mobile"; // 상용 서버

    public static final String PUSH_BUNDLE = "PushData";

    public static final String PARAM_OSTYPE = "ANDROID";

    public static boolean flagPlayerViewPlayerLoad = false; // 광클 방지 (온-더-에어 Class)
    public static boolean flagPlayerViewWebViewLoad = false; // 광클 방지 (메뉴 상단 WEBVIEW URL)
    public static boolean flagPlayerViewLoad = false; // 광클 방지 (학습조각 보기 Class)
}
