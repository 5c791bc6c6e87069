/*
 * Sends form-encoded HTTP POST requests with the Apache HttpClient and returns the response body
 * as a string. The static excute path reads the stored "token" from the "Drabelor" shared
 * preferences and adds it to the form pairs. It then posts them, trims any text before the first
 * "{", and parses the body as ErrorCheck JSON so that an INVALID_TOKEN code triggers a broadcast
 * through Utils. The ServiceHelper pending flag for the given notify id is cleared in a finally
 * block, whether the request succeeded or failed. Instances hold a URL plus parameter and header
 * lists that addParam and addHeader fill.
 */
package com.drabelor.ebook.rest;

import android.content.Context;
import android.content.SharedPreferences;

import com.drabelor.ebook.constants.ErrorCode;
import com.drabelor.ebook.json.model.ErrorCheck;
import com.drabelor.ebook.sync.ServiceHelper;
import com.drabelor.ebook.sync.process.ParcelableNameValuePair;
import com.drabelor.ebook.utils.JsonUtils;
import com.drabelor.ebook.utils.LogUtils;
import com.drabelor.ebook.utils.Utils;
import com.drabelor.ebook.utils.ZinBookApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;

public class RestCaller {
    private static final String TAG = LogUtils.makeLogTag(RestCaller.class);
    private String url;

    private int responseCode;
    private String message;
    private ArrayList<NameValuePair> headers;
    private ArrayList<NameValuePair> params;

    public String getErrorMessage() {
        return message;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * The params list starts with "token" set to apiKey, so that pair comes first in every
     * parameter list built from this instance.
     */
    public RestCaller(String url, String apiKey) {
        this.url = url;
        params = new ArrayList<NameValuePair>();
        headers = new ArrayList<NameValuePair>();

        // add api key for every method
        addParam("token", apiKey);
    }

    public void addParam(String name, String value) {
        params.add(new BasicNameValuePair(name, value));
    }

    public void addHeader(String name, String value) {
        headers.add(new BasicNameValuePair(name, value));
    }
    
    /**
     * Broadcasts the error code together with the server message. An empty string is sent when the
     * response carries no data object.
     */
    private static void process(final ErrorCheck general) {
        Utils.sendBroadcast(general.code, general.data != null ? general.data.message : "");
    }
    
    /**
     * Joins lines with "\n" and adds no trailing newline; readLine strips both "\n" and "\r\n", so
     * "a\r\nb\n" becomes "a\nb". The reader uses the platform default charset. An IOException
     * partway through returns the text read so far, and the stream is closed either way.
     */
    private static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        
        try {
            line = reader.readLine();
            if (line != null) sb.append(line);
            while ((line = reader.readLine()) != null) {
                sb.append("\n"+line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
    
    /**
     * A null pairs list is replaced with an empty one. Otherwise the token is added to the
     * caller's own list, so reusing one list across calls adds the token again each time. Returns
     * null on any failure.
     */
    public static String excute(String url, ArrayList<ParcelableNameValuePair> pairs, int notifyId) {
        if(pairs == null) pairs = new ArrayList<ParcelableNameValuePair>();
        SharedPreferences sharedPreferences = ZinBookApplication.getInstance()
            .getSharedPreferences("Drabelor", Context.MODE_PRIVATE);
        final String token = sharedPreferences.getString("token", "");
        // An empty stored token means no one is logged in, and then no token pair is sent.
        if(!token.equals("")) {
            pairs.add(new ParcelableNameValuePair("token", token));
        }
        final DefaultHttpClient httpClient = getThreadSafeClient();
        final HttpPost httpPost = new HttpPost(url);
        LogUtils.LOGI(TAG, url);
        String result = null;
        try {
            // Form values are URL-encoded as UTF-8.
            final UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(pairs, "UTF-8");
            httpPost.setEntity(formEntity);
            final HttpResponse httpResponse = httpClient.execute(httpPost);
            final HttpEntity httpEntity = httpResponse.getEntity();

            if (httpEntity != null) {
                final InputStream inputStream = httpEntity.getContent();
                result = convertStreamToString(inputStream);
                // drop anything before the JSON body
                int fromIndex = result.indexOf("{");
                // Only a "{" after position 0 causes trimming: "xy{\"code\":1}" gives index 2 and
                // becomes "{\"code\":1}". A body that starts with "{" (index 0) or has no "{"
                // (index -1) is kept as it is.
                if(fromIndex > 0) {
                    result = result.substring(fromIndex);
                }
                inputStream.close();
            }

            // When the response has no entity this call throws, and the generic catch turns the
            // result into null.
            httpEntity.consumeContent();
            httpClient.getConnectionManager().shutdown();

        } catch (UnsupportedEncodingException e) {
            LogUtils.LOGE(TAG, "UnsupportedEncodingException");
            e.printStackTrace();
            result = null;
        } catch (ClientProtocolException e) {
            LogUtils.LOGE(TAG, "ClientProtocolException");
            e.printStackTrace();
            result = null;
        } catch (IOException e) {
            LogUtils.LOGE(TAG, "IOException");
            e.printStackTrace();
            result = null;
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Exception");
            result = null;
        } finally {
            // The pending flag is cleared even on failure, so ServiceHelper can issue the same
            // request again.
            ServiceHelper.isPending.put(notifyId, false);
            httpClient.getConnectionManager().shutdown();
        }
        
        LogUtils.LOGI(TAG, result);

        final ErrorCheck general = JsonUtils.fromJson(result, ErrorCheck.class);
        // Only INVALID_TOKEN is broadcast here. Any other error code reaches the caller inside the
        // raw string.
        if (general != null && general.code == ErrorCode.INVALID_TOKEN) {
            process(general);
        }

        return result;
    }

    /**
     * A throwaway default client supplies its parameters and scheme registry. The returned client
     * is then built on a ThreadSafeClientConnManager, so its connections can be shared across
     * threads.
     */
    private static DefaultHttpClient getThreadSafeClient() {
        DefaultHttpClient client = new DefaultHttpClient();
        ClientConnectionManager mgr = client.getConnectionManager();
        HttpParams params = client.getParams();

        client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);

        return client;
    }

}
