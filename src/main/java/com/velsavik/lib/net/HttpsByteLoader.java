/*
 * Downloads the body of a URL as a byte array on a background thread and passes it to a listener
 * on the main thread. For https URLs it first installs a default TLS socket factory and attaches a
 * hostname verifier limited to one domain suffix. Any failure during the download makes the result
 * null, which the listener still receives.
 */
package com.velsavik.lib.net;

import android.os.AsyncTask;
import android.view.View;

import com.velsavik.lib.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

/**
 * <pre>
 * com.velsavik.lib.net
 *
 * HttpsByteLoader.java
 *
 * 웹 서버의 byte값을 가져올때 사용하는 클래스
 * byte변환 처리후 byte값만 전달한다.
 * </pre>
 */
public class HttpsByteLoader extends AsyncTask<String, Integer, byte[]> {

	private View view;

	/**
	 * Read chunk size, 8192 bytes.
	 */
	private final int BUFFER_SIZE = 1024 * 8;
	
	/**
	 * Receives null when the download failed.
	 */
	public static interface IHttpByteLoaderListener{
		void onLoadSuccess(byte[] byteArr);
	}
	
	private IHttpByteLoaderListener listener;
	
	public HttpsByteLoader(IHttpByteLoaderListener listener) {
		this.listener = listener;
	}	
	
	@Override
	protected byte[] doInBackground(String... params) {

		URL url;
        HttpsURLConnection httpsCon = null;
        HttpURLConnection con = null;
        // Accepts a host only when it is non-empty, ends with the fixed suffix, and also passes
        // the platform's default hostname check.
        HostnameVerifier hostnameVerifier = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                boolean isValid = false;
                // 허용 도메인이면서 인증서의 호스트명도 일치해야 한다
                if(StringUtils.isNotEmpty(hostname) && hostname.endsWith("learning.example")
                        && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)) {
                    isValid = true;
                }
                return isValid;
            }};
        
	    try {
	    	
	    	url = new URL(params[0]);
	    	// The protocol is lower-cased, so "HTTPS" also takes this branch.
	    	if (url.getProtocol().toLowerCase().contains("https")) {
                // Changes the default factory for all later HttpsURLConnections in the process,
                // not just this one.
                initSSL();
                httpsCon = (HttpsURLConnection)url.openConnection();
                con = httpsCon;
	    		httpsCon.setHostnameVerifier(hostnameVerifier);
	    	} else {
            	con = (HttpURLConnection)url.openConnection();
	    	}
            
	        con.setConnectTimeout(30000);
	        con.setReadTimeout(30000);
	        con.setRequestMethod("GET");
	        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	        con.setRequestProperty("Cache-Control", "no-cache");

	        @SuppressWarnings("unused")
			int responseCode = con.getResponseCode();
	        byte[] imageData = null;

	        InputStream input = null;
            try {

            	 ByteArrayOutputStream outSteam = new ByteArrayOutputStream();

            	 input = con.getInputStream(); 
                 byte[] buffer = new byte[BUFFER_SIZE];  
                 int len1 = 0;  
                 // read returns -1 at end of stream, which ends the loop.
                 while ( (len1 = input.read(buffer)) > 0) {  
                  outSteam.write(buffer, 0, len1);  
                 }  

                 imageData = outSteam.toByteArray();
            } finally {
                if (input != null) {
                    input.close();
                    input=null;
                }
            }
	        
	        return imageData;
	    
	    } catch (Exception e) {
	        e.printStackTrace();
	        return null;
	        
	    } finally {
	        if(con != null) {
	            con.disconnect();
	        }
	    }
	}


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(byte[] result) {
		super.onPostExecute(result);

		// validate
		if (listener != null) {
			listener.onLoadSuccess(result);
		}
	}
	
	@Override
	protected void onProgressUpdate(Integer...values) {
		super.onProgressUpdate(values);
	}

	/**
	 * SSL 초기화 (시스템 기본 신뢰 저장소 사용)
	 *
	 */
	private void initSSL() {

        try {
            // Null key and trust managers make the context use the platform's default ones; if
            // this fails, the trace is printed and the previous default factory stays in place.
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
