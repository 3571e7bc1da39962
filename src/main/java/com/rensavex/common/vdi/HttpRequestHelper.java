/*
 * Static steps for one JSON exchange over an HttpURLConnection: set the method and headers, write
 * a body that wraps the argument in an envelope, then read the whole response as a JSONObject.
 * HttpURLConnection accepts method and header changes only before it connects. Callers must
 * therefore finish setMethod and setRequestHeader before setJsonRequestBody, and call
 * readRespAsJsonObject last.
 */
package com.rensavex.common.vdi;

import com.rensavex.common.base.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestHelper {
    public static void setMethod(HttpURLConnection connection, String type){
        try {
            connection.setRequestMethod(type);
        } catch (ProtocolException e) {
            // ProtocolException, raised for an unsupported method or an already connected
            // connection, is rethrown unchecked, so callers need no catch.
            throw new RuntimeException(e);
        }
    }

    public static void setRequestHeader(HttpURLConnection connection, Map<String,String> headers){
        // A null or empty map adds nothing. setRequestProperty replaces any earlier value of the
        // same header.
        if(headers!=null && headers.size()>0){
            for(Map.Entry<String,String> entry : headers.entrySet()){
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    public static void setJsonRequestBody(HttpURLConnection connection, JSONObject jsonArg) throws IOException {
        connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        JSONObject postData = new JSONObject();
        try {
            // The body becomes {"ts":millis,"v":"1.0.0","arg":jsonArg}. With org.json, putting a
            // null jsonArg leaves the "arg" key out.
            postData.put("ts", System.currentTimeMillis());
            postData.put("v", "1.0.0");
            postData.put("arg", jsonArg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String reqData = postData.toString();
        Logger.d("HttpRequestHelper", "req:"+ reqData);
        byte[] writeBytes = reqData.getBytes(StandardCharsets.UTF_8);
        // The length counts UTF-8 bytes, not characters; two Chinese characters are 6 bytes.
        connection.setRequestProperty("Content-Length", "" + writeBytes.length);
        OutputStream outputStream = connection.getOutputStream();
        outputStream.write(writeBytes);
    }

    // 读取接口响应 返回JSON对象
    public static JSONObject readRespAsJsonObject(HttpURLConnection connection) throws IOException, JSONException {
        // HttpURLConnection throws IOException here for error statuses of 400 and above, so error
        // bodies never reach the parser.
        InputStream inputStream = connection.getInputStream();
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder rspBuilder = new StringBuilder();
        String line;
        // readLine drops line breaks. That does not change valid JSON, because JSON strings cannot
        // hold raw newlines.
        while ((line = bufferedReader.readLine()) != null) {
            rspBuilder.append(line);
        }
        bufferedReader.close();
        String respData = rspBuilder.toString();
        Logger.d("HttpRequestHelper", "resp:"+ respData);

        // An empty body, or one that is not a JSON object such as an array, throws JSONException
        // to the caller.
        JSONObject jsonObject = new JSONObject(respData);
        return jsonObject;
    }

}
