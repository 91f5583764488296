/*
 * Provides blocking HTTP GET and POST helpers over Apache's DefaultHttpClient and a
 * case-insensitive regex replace. Each request builds a new client with a 15-second connect and
 * read timeout. The response body is returned as a String only for status 200. Any other status,
 * or any exception, yields null after logging, so callers tell failure only by the null.
 */
package com.velrito.trade.util;

import com.velrito.efunfunplatformbasesdk.util.VelritoLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 *
 *	http基本数据访问的小工具类
 */

public class AndroidHttpAccess {
    private static final String tag="HttpAccess";
    /**
     * Milliseconds, used for both the connection timeout and the socket read timeout.
     */
    private static final int TimeOut = 15000;

    public static String eregi_replace(String pattern, String replacement, String text) {
        // The pattern is a regex, not a literal; "(?i)" makes it case-insensitive, and replacement
        // is a replacement string where "$" and "\" are special.
        String regex = "(?i)" + pattern; //加上(?i)可以忽略大小写
        // An invalid pattern throws PatternSyntaxException here, before any replacement is tried.
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(text);
        // For pattern "abc", replacement "X" and text "xABCy" a match is found and the result is
        // "xXy"; with no match the same text is returned.
        boolean result = m.find();
        // 在进行替换之前检查字符串是否存在
        return result ? text.replaceAll(regex, replacement) : text;

    }

    public static String httpGet(String url){
        // Logs the full URL, query string included.
        VelritoLog.i(tag,url);
        String result=null;
        HttpGet request = new HttpGet(url);
        HttpResponse httpResponse;
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();

            HttpParams httpParameters = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, TimeOut);
            HttpConnectionParams.setSoTimeout(httpParameters, TimeOut);

            httpResponse = httpClient.execute(request);
            int stateCode = httpResponse.getStatusLine().getStatusCode();
            // Only 200 counts as success; any other code returns null.
            if(stateCode==HttpStatus.SC_OK){
                result = EntityUtils.toString(httpResponse.getEntity());
            }
            else
            {
                VelritoLog.e(tag, "Error Response: "+ httpResponse.getStatusLine().toString());
            }
        }catch(Exception e){
            e.printStackTrace();
            VelritoLog.e(tag, "Exception: "+e.getLocalizedMessage());
        }
        return result;
    }
    /**
     * Sends the headers with no body; headers must not be null, or the loop throws and the catch
     * returns null.
     */
    public static String httpPost(String postUrl,Map<String,String> headers){
        String result=null;
        try {
            HttpPost request = new HttpPost(postUrl);

            // 加入头相
            for (String key : headers.keySet()) {
                String value = headers.get(key);
                request.addHeader(key, value);
            }

            HttpResponse httpResponse;
            DefaultHttpClient httpClient = new DefaultHttpClient();

            HttpParams httpParameters = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, TimeOut);
            HttpConnectionParams.setSoTimeout(httpParameters, TimeOut);

            httpResponse = httpClient.execute(request);
            int stateCode = httpResponse.getStatusLine().getStatusCode();
            if (stateCode == HttpStatus.SC_OK) {
                result = EntityUtils.toString(httpResponse.getEntity());
                // Logs the whole response body at error level.
                VelritoLog.e(tag, " strResult: " + result);
            } else {
                VelritoLog.e(tag, "Error Response: "
                        + httpResponse.getStatusLine().toString());
                // Non-200 returns null right away instead of falling through.
                return null;
            }
        }catch(Exception e){
            e.printStackTrace();
            VelritoLog.e(tag, "Exception: "+e.getLocalizedMessage());
        }
        return result;
    }
    public static String httpPost(String url,Map<String,String> headers,Map<String,String> params){
        String result=null;
        try {
            HttpPost request = new HttpPost(url);

            // 加入头相
            if (headers != null) {
                for (String key : headers.keySet()) {
                    String value = headers.get(key);
                    request.addHeader(key, value);
                }
            }


            // 添加实体
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            // Params must not be null; a null map throws and the call returns null.
            for (String key : params.keySet()) {
                String value = params.get(key);
                pairs.add(new BasicNameValuePair(key, value));
            }


            // Encodes params as a UTF-8 form body: {"a":"1 2"} becomes "a=1+2".
            request.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
            // 设定响应超时

            DefaultHttpClient httpClient = new DefaultHttpClient();

            HttpParams httpParameters = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, TimeOut);
            HttpConnectionParams.setSoTimeout(httpParameters, TimeOut);



            HttpResponse httpResponse = httpClient.execute(request);

            // Any status other than 200 returns null, as in the other helpers.
            int stateCode = httpResponse.getStatusLine().getStatusCode();
            if (stateCode == HttpStatus.SC_OK) {
                result = EntityUtils.toString(httpResponse.getEntity());
            }
            else
            {
                VelritoLog.e(tag, "Error Response: "+ httpResponse.getStatusLine().toString());
                return null;
            }
        }catch(Exception e){
            e.printStackTrace();
            VelritoLog.e(tag, "Exception: "+e.getLocalizedMessage());
        }
        return result;
    }




}
