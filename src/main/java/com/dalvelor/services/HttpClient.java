/*
 * Wraps HttpURLConnection with two entry points that share the same setup. Method 1 appends
 * URL-encoded parameters as a query string and sends GET. Method 2 writes the parameters as a form
 * body and sends POST. request reads the whole body into a string, while openStream returns the
 * open stream for the caller to read and close. Both turn a non-200 status into the text "false"
 * and return null when the connection throws. Two static helpers report wifi and network state.
 */
package com.dalvelor.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpClient {

    /**
     * Joins entries as key=value pairs separated by "&", with each side UTF-8 encoded, in the
     * map's iteration order. {"q":"a b","n":"1"} in that order gives "q=a+b&n=1", and an empty map
     * gives "".
     */
    private String buildQueryString(Map<String, String> parameters) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Reads line by line and joins the lines with no separator, so "a\nb" becomes "ab". The
     * platform default charset is used, and an IOException mid-read returns whatever text was read
     * so far.
     */
    private static String readStream(InputStream is) {
        BufferedReader in = null;
        StringBuilder responseTmp = new StringBuilder();

        try {
            in = new BufferedReader(new InputStreamReader(is));
            String line = "";
            while ((line = in.readLine()) != null) {
                responseTmp.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return responseTmp.toString();
    }

    /**
     * Falls back to true when the context is null or any lookup step throws.
     */
    public static boolean isWifiConnected(Context mContext) {
        if (mContext != null) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                return info.getType() == ConnectivityManager.TYPE_WIFI;
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
        }
        return true;
    }

    /**
     * A null context gives false; otherwise the result is true only when an active network exists
     * and reports itself connected.
     */
    public static boolean isNetworkConnected(Context mContext) {
        if (mContext != null) {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        }
        return false;
    }

    // method: 1 = GET, 2 = POST
    public String request(String strUrl, int method, Map<String, String> parameters)   {
        String response = null;
        InputStream is = null;

        // The query string is built only for GET with parameters. If encoding throws, the URL is
        // left unchanged.
        if (method == 1 && parameters != null) {
            // build query string
            try {
                strUrl = strUrl + "?" + buildQueryString(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            URL url = new URL(strUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Allows 5 s to connect and 10 s between reads. A timeout throws into the catch, and
            // request then returns null.
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(5000 /* milliseconds */);
            conn.setDoInput(true);
            // Only POST enables output. A method value other than 1 or 2 leaves the connection's
            // default request method.
            conn.setDoOutput(method == 2);
            if (method == 2) {
                conn.setRequestMethod("POST");
            } else if (method == 1) {
                conn.setRequestMethod("GET");
            }

            // The body is the same encoded form string used for the query, written as UTF-8. It is
            // closed before the response code is read, because getResponseCode sends the request.
            if (parameters != null && method == 2) {
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                String parametersEncoded = buildQueryString(parameters);
                writer.write(parametersEncoded);
                writer.flush();
                writer.close();
                os.close();
            }

            // Only status 200 counts as success. Any other status yields the literal "false",
            // which callers must tell apart from a real body, and null means the request threw.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = new BufferedInputStream(conn.getInputStream());
                response = readStream(is);
                is.close();
            } else {
                response = "false";
            }
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    // method: 1 = GET, 2 = POST
    public InputStream openStream(String strUrl, int method, Map<String, String> parameters)   {

        if (method == 1 && parameters != null) {
            // build query string
            try {
                strUrl = strUrl + "?" + buildQueryString(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        InputStream stream = null;
        HttpURLConnection connection = null;

        try {
            URL url = new URL(strUrl);
            connection = (HttpURLConnection) url.openConnection();

            connection.setReadTimeout(10000 /* milliseconds */);
            connection.setConnectTimeout(5000 /* milliseconds */);
            connection.setDoInput(true);
            connection.setDoOutput(method == 2);
            if (method == 2) {
                connection.setRequestMethod("POST");
            } else if (method == 1) {
                connection.setRequestMethod("GET");
            }

            if (parameters != null && method == 2) {
                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                String parametersEncoded = buildQueryString(parameters);
                writer.write(parametersEncoded);
                writer.flush();
                writer.close();
                os.close();
            }

            // On success the connection stays open and the caller owns the stream, which it must
            // read and close.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                stream = new BufferedInputStream(connection.getInputStream());
            } else {
                // A non-200 status returns a stream of "false" bytes in the platform charset and
                // disconnects at once.
                stream = new ByteArrayInputStream("false".getBytes());
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return stream;
    }
}
