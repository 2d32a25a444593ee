/*
 * Sends one form-encoded POST to a given URL on a background thread, then passes the parsed JSON
 * reply, or an error text, to a listener on the UI thread. The constructor stores the context,
 * listener, URL and extra headers. The maps given to execute are merged, encoded and written by
 * doInBackground as the request body. doInBackground leaves its outcome in the shared errorMessage
 * and resCode fields and returns JSON only for status 200, 201 or 202. onPostExecute reads
 * errorMessage to choose between onHttpSuccess and onHttpError, and onCancelled sets isCancel so
 * that no error is reported after onHttpCancel.
 */
package com.velsavik.lib.net;

import android.content.Context;
import android.os.AsyncTask;

import com.velsavik.R;
import com.velsavik.lib.util.StringUtils;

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
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

public class HttpsLoader extends AsyncTask<Map<String, String>, String, JSONObject> {
    /**
     * These callbacks are invoked from onPostExecute or onCancelled, so they run on the UI thread;
     * an exception thrown by onHttpSuccess is turned into an onHttpError call carrying its
     * message.
     */
    public interface IHttpListener {
        public abstract void onHttpError(ResCode code, String message);
        public abstract void onHttpSuccess(JSONObject json) throws Exception;
        public abstract void onHttpCancel();
    }
    private IHttpListener callback;
    private String api;
    private boolean isCancel;

    /**
     * Set to ERROR at the start of doInBackground and not changed afterwards, so errors reported
     * from onPostExecute carry ERROR.
     */
    private ResCode resCode;
    /**
     * Null means success; any non-null text, even an empty response body, makes onPostExecute
     * report an error.
     */
    private String errorMessage;
    private Context context;
    private Map<String, String> headers;

    /**
     * Holds the open connection for the current request; close() disconnects it and clears the
     * field, and both the finally block and onCancelled call it.
     */
    private HttpURLConnection con;

    public HttpsLoader(Context context, IHttpListener cb, String api) {
        this(context, cb, api, false, false, null, null);
    }
    public HttpsLoader(Context context, IHttpListener cb, String api, boolean noRecovery) {
        this(context, cb, api, noRecovery, false, null, null);
    }
    public HttpsLoader(Context context, IHttpListener cb, String api, boolean noRecovery, boolean ssl, Map<String, String> headers) {
        this(context, cb, api, noRecovery, ssl, null, headers);
    }
    public HttpsLoader(Context context, IHttpListener cb, String api, boolean noRecovery, boolean ssl, String sslhost, Map<String, String> headers) {
        this.context = context;
        this.callback = cb;
        this.api = api;
        this.headers = headers;
    }

    /**
     * Can run more than once: after the first call con is null and the check skips disconnect.
     */
    private void close() {
        if(con!=null) {
            con.disconnect();
        }
        con = null;
    }
    @Override
    protected JSONObject doInBackground(Map<String, String>... params) {
        errorMessage = null;
        resCode = ResCode.ERROR;

        try {
            // Maps passed to execute are merged in order, so a key in a later map overwrites the
            // same key in an earlier one; a null params array gives an empty body.
            Map<String, String> args = new HashMap<String, String>();
            if(params!=null) {
                for(Map<String, String> m : params) {
                    args.putAll(m);
                }
            }
            String strArgs = "";
            URL url = new URL(api);

            // The lower-cased scheme is checked, so an https URL takes this branch whatever its
            // letter case.
            if(url.getProtocol().toLowerCase().contains("https")) {
                // initSSL runs before openConnection so that this connection is created with the
                // socket factory it installs.
                this.initSSL();

                HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
                final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                // A host is accepted only if its name ends with a fixed suffix and the platform's
                // default verifier also accepts it; for any other host name the TLS handshake
                // fails.
                con.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        if (StringUtils.isNotEmpty(hostname) && hostname.endsWith("portal.example")) {
                            return defaultVerifier.verify(hostname, session);
                        }
                        return false;
                    }
                });
                // The local variable shadows the field; storing it here lets the shared setup
                // below and close() use it.
                this.con = con;

            }
            else {
                this.con = (HttpURLConnection)url.openConnection();
            }
            // This bounds connecting and each wait for the answer, in milliseconds.
            final int connectionTimeout = 30000;
            this.con.setConnectTimeout(connectionTimeout);
            this.con.setReadTimeout(connectionTimeout);
            // All request properties are set before getOutputStream, because the connection is
            // opened there and its properties cannot be changed afterwards.
            this.con.setRequestMethod("POST");
            this.con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            this.con.setRequestProperty("Cache-Control", "no-cache");
            this.con.setDoOutput(true);
            if(this.headers!=null) {
                for(String key : this.headers.keySet()) {
                    // A header named uid is sent under the name user_uid; every other key is sent
                    // unchanged.
                    if(key.equals("uid")) {
                        this.con.setRequestProperty("user_uid", headers.get(key));
                    }
                    else {
                        this.con.setRequestProperty(key, headers.get(key));
                    }
                }
            }

            // For example, a map with name "a b" and id null becomes name=a+b&id= in the HashMap's
            // iteration order.
            strArgs = getEncodedData(args, "UTF-8");
            DataOutputStream wr = new DataOutputStream(this.con.getOutputStream());
            wr.writeBytes(strArgs);
            wr.flush();
            wr.close();

            // getResponseCode reads the status line; for status 400 or above getInputStream
            // throws, so those replies end in the generic catch as a server error with the
            // exception text.
            int responseCode = this.con.getResponseCode();
            BufferedReader in = new BufferedReader(new InputStreamReader(this.con.getInputStream()));
            StringBuffer response = new StringBuffer();
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();
            // Only 200, 201 and 202 are parsed; a body that is not a JSON object throws and is
            // reported through the generic catch.
            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_CREATED:
                case HttpURLConnection.HTTP_ACCEPTED:
                    return new JSONObject(response.toString());
            }

            // Other statuses whose body could still be read pass that body on as the error text.
            errorMessage = response.toString();
            return null;


        } catch (UnknownHostException e2) {
            errorMessage = this.context.getString(R.string.velsavik_popup_msg_error_unknownhost);
            return null;
        } catch (SocketTimeoutException e2) {
            errorMessage = this.context.getString(R.string.velsavik_popup_msg_error_timeout);
            return null;
        } catch (SocketException e2) {
            errorMessage = this.context.getString(R.string.velsavik_popup_msg_error_socket);
            return null;
        } catch (Exception e) {
            errorMessage = this.context.getString(R.string.velsavik_popup_msg_error_server) + "\n" + e.getLocalizedMessage();
            return null;
        }
        finally {
            // The connection is disconnected on every path, including each early return above.
            close();
        }
    }

    /**
     * Keys are written unchanged and only values are URL-encoded; a null value, or a charset the
     * platform does not support, leaves nothing after the equals sign.
     */
    private String getEncodedData(Map<String, String> data, String charset) {
        StringBuilder sb = new StringBuilder();
        for(String key : data.keySet())
        {
            Object val = data.get(key);
            String strVal = "";
            if(val!=null) {
                try {
                    strVal = URLEncoder.encode(data.get(key), charset);
                } catch (UnsupportedEncodingException e) {
                }
            }

            if(sb.length()>0) {
                sb.append("&");
            }
            sb.append( key+ "="+strVal );
        }
        return  sb.toString();
    }


    /**
     * Does nothing after cancellation or when no listener was given.
     */
    protected void onError(String msg) {
        if(isCancel) {
            return;
        }
        if(callback!=null) {
            callback.onHttpError(resCode, msg);
        }
    }


    /**
     * AsyncTask calls this instead of onPostExecute after cancel, so onHttpCancel is the only
     * report the listener gets.
     */
    @Override
    protected void onCancelled() {
        isCancel = true;
        errorMessage = null;

        super.onCancelled();
        close();

        if(callback!=null) {
            callback.onHttpCancel();
        }
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground starts.
        isCancel = false;
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);

        // Every failure path of doInBackground leaves a non-null errorMessage, so a null json
        // never reaches onHttpSuccess.
        if(this.errorMessage!=null) {
            onError(this.errorMessage);
            return;
        }
        this.errorMessage = null;
        if(callback!=null) {
            try {
                callback.onHttpSuccess(json);
            } catch (Exception e) {
                // The listener's exception is reported as an error with its message, which may be
                // null.
                onError(e.getMessage());

            }
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
    }


    // Installs an SSL socket factory that validates server certificates against the system trust store
    private void initSSL() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);

            SSLContext sc = null;
            sc = SSLContext.getInstance("TLS");
            sc.init(null, factory.getTrustManagers(), new SecureRandom());
            // This factory becomes the default for every HttpsURLConnection created later in the
            // process, not only for this loader's connections.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

        } catch (Exception e) {
            // On failure only the stack trace is printed, and the previous default factory stays
            // in place.
            e.printStackTrace();
        }
    }

}
