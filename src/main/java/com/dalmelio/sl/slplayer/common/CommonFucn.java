/*
 * Static helpers for logging, long toasts, a blocking HTTP GET that returns the response body as
 * text, and a StrictMode thread policy that BaseActivity installs in onCreate.
 */
package com.dalmelio.sl.slplayer.common;

import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class CommonFucn {


    /**
     * Debug Log를 출력한다.
     * @param tag
     * @param msg
     */
    public static void log(String tag, String msg) {
        Log.i(tag,msg);
    }
    
    /**
     * Toast을 보여준다.
     * @param context
     * @param msg
     */
    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * GetString으로 받아온다. (텍스트)
     * @param url
     * @return 받은 텍스트 (실패하면 null)
     */
    public static String HttpReturnGetString (String url) {



        try {
            URL myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            // 많은양의 스트림을 읽을 때는 BufferReader의 readLine이 유용하다
            BufferedInputStream fis = new BufferedInputStream(conn.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis, "euc-kr"));

            String result = "";

            String line;
            while( ( line = reader.readLine() ) != null ) {
                result += line;
            }
            // The url variable is reused to hold the fetched text, which is then logged and
            // returned.
            url = result;
        } catch (Exception e) {
            Log.i("HttpReturnString", "ERROR : " +e.toString());
            return null;
        }

        Log.i("HttpReturnString", url);

        return url;
    }

    /**
     * StrictMode 스레드 정책 설정 (onCreate에서 실행)
     */
    public static void NETWORKCONNECT (){

        // On API 11 and later, this replaces the thread's policy with one that only logs disk and
        // network access. As a result, network calls on the main thread are logged instead of
        // throwing.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites()
                    .detectNetwork().penaltyLog().build();
            StrictMode.setThreadPolicy(policy);
        }
        Log.i("네트웍 문제 테스트","성공인가?");

    }
}
