/*
 * Posts form-encoded parameters to a URL on a background thread and hands the parsed JSON reply to
 * an IHttpListener on the main thread. AsyncTask drives the order: onPreExecute clears the cancel
 * flag, doInBackground merges the parameter maps, sends the request and leaves either a JSONObject
 * or an errorMessage, and onPostExecute picks the callback from whether errorMessage is null.
 * errorMessage, resCode and the open connection are fields shared between the background step and
 * the main-thread callbacks.
 */
package com.velsavik.lib.net;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.CookieManager;

import com.velsavik.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpLoader extends AsyncTask<Map<String, String>, String, JSONObject> {

	/**
	 * If onHttpSuccess throws, onHttpError follows with the exception's message.
	 */
	public interface IHttpListener {
		void onHttpSuccess(JSONObject result) throws Exception;
		void onHttpError(ResCode resCode, String msg);
		void onHttpCancel();
	}

	private Context context;
	private IHttpListener callback = null;

	private String	api;
	private String	errorMessage;
	private boolean	isCancel;
	private HttpURLConnection con;
	private ResCode resCode;

	public HttpLoader(Context context, IHttpListener callback, String api) {
		this(context, callback, api, false, false, null);
	}

	public HttpLoader(Context context, IHttpListener callback, String api, boolean isApi) {
		this(context, callback, api, isApi, false, null);
	}

	public HttpLoader(Context context, IHttpListener callback, String api, boolean isApi, boolean isLoginCheck) {
		this(context, callback, api, isApi, isLoginCheck, null);
	}

	/**
	 * Every shorter constructor delegates here; api is the full URL the request is posted to.
	 */
	public HttpLoader(Context context, IHttpListener callback, String api, boolean isApi, boolean isLoginCheck, String msg) {
		this.context = context;
		this.callback = callback;
		this.api = api;
	}

	@Override
	protected void onPreExecute() {
		isCancel = false;
	}
	
	@Override
	protected JSONObject doInBackground(Map<String, String>... maps) {

		errorMessage = null;
		// resCode is the value later passed to onHttpError.
		resCode = ResCode.ERROR;

		JSONObject jobj = null; 

		try {

			// Later maps overwrite earlier ones on duplicate keys; a null varargs array gives an
			// empty body.
			Map<String, String> data = new HashMap<String, String>();
			if(maps != null) {
				for (Map<String, String> map : maps) {
					data.putAll(map);
				}
			}

			con = (HttpURLConnection) new URL(api).openConnection();
			// 30 000 ms, so 30 seconds to connect and 30 seconds for each wait for the answer.
			con.setConnectTimeout(30000);
			con.setReadTimeout(30000);
			con.setRequestMethod("POST");
			con.setUseCaches(false);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			con.setRequestProperty("Cache-Control", "no-cache");

			con.setDoOutput(true);
			String urlParameters = getEncodedData(data, "UTF-8");

			DataOutputStream dos = new DataOutputStream(con.getOutputStream());
			dos.writeBytes(urlParameters);
			dos.flush();
			dos.close();

			// Reading the status here sends the request.
			int responseCode = con.getResponseCode();

			// getInputStream throws an IOException for status 400 and above, which lands in the
			// generic catch below. readLine drops line breaks, so a multi-line body is joined
			// without them.
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));

			String inputLine;
			StringBuffer response = new StringBuffer();

			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}

			in.close();

			// Only 200, 201 and 202 are parsed; any other code that still gives a body, such as
			// 204, keeps that body, even an empty one, as errorMessage, which onPostExecute treats
			// as a failure.
			switch (responseCode) {
				case HttpURLConnection.HTTP_OK:
				case HttpURLConnection.HTTP_ACCEPTED:
				case HttpURLConnection.HTTP_CREATED:
					// A body that is not JSON throws a JSONException and ends as the server error
					// message.
					jobj = new JSONObject(response.toString());
					break;
				default:
					errorMessage = response.toString();
					break;
			}

		} catch (UnknownHostException e) {
			errorMessage = context.getString(R.string.velsavik_popup_msg_error_unknownhost);
		} catch (SocketTimeoutException e) {
			errorMessage = context.getString(R.string.velsavik_popup_msg_error_timeout);
		} catch (SocketException e) {
			errorMessage = context.getString(R.string.velsavik_popup_msg_error_socket);
		} catch (Exception e) {
			// This catch must stay last, or it would take the network cases above.
			errorMessage = context.getString(R.string.velsavik_popup_msg_error_server);
		} finally {
			close();
		}

		return jobj;
	}

	/**
	 * Runs from the finally block and possibly again from onCancelled; the null check and reset
	 * make a second call harmless.
	 */
	private void close() {
		if(con != null) {
			con.disconnect();
		}
		con = null;
	}

	@Override
	protected void onProgressUpdate(String... values) {
	}

	protected void onError(String msg) {
		// After a cancel the listener already got onHttpCancel, so errors are not reported too.
		if(isCancel) {
			return;
		}

		if (callback != null)
			callback.onHttpError(resCode, msg);
	}

	@Override
	protected void onCancelled() {
		isCancel = true;
		errorMessage = null;
		
		super.onCancelled();
		close();
		
		if (callback != null)
			callback.onHttpCancel();
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		
		// A non-null errorMessage means failure, and result is then null.
		if (errorMessage != null) {
			onError(errorMessage);
			return;
		}

		errorMessage = null;

		if (callback != null) {
			try {
				callback.onHttpSuccess(result);
			} catch (Exception e) {
				onError(e.getMessage());
			}
		}
	}

	/**
	 * Keys go out as written and values are URL-encoded, with a null value becoming empty; for
	 * example {q="a b", n=null} gives "q=a+b&n=" in HashMap iteration order.
	 */
	private String getEncodedData(Map<String, String> data, String charset) {
		StringBuilder sb = new StringBuilder();
		for (String key : data.keySet()) {
			String value = "";
			if (data.get(key) != null) {
				try {
					value = URLEncoder.encode(data.get(key), charset);
				} catch (UnsupportedEncodingException uee) {
				}
			}
			if (sb.length() > 0)
				sb.append("&");
			sb.append(key + "=" + value);
		}
		return sb.toString();
	}

	private void updateCookie() {
		String cookies = CookieManager.getInstance().getCookie(api);
		con.getHeaderField("Set-Cookie");
		for (String cookie : cookies.split(";")) {
		}
	}

	private void restoreCookie() {
	}
}
