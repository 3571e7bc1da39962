/*
 * Sends batches of analytics events to the server as JSON over HTTP POST and reports the result
 * through a callback. requestExec builds the URL from WaServerConfig and the WBSAParam fields,
 * puts the event list into the param, serializes it, writes the body, then reads and classifies
 * the response. report runs it with a callback that only logs. All of this runs on the calling
 * thread.
 */
package com.rensavex.common.report.wa;

import android.text.TextUtils;

import com.rensavex.common.base.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class ReportWBSAEvents {
    /**
     * One parser is shared for request serialization and response parsing.
     */
    public static WJson jsonParser = new WJson();

    public static void requestExec(WBSAParam waParam, List<WBSAEvent> events, Callback callback) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(WaServerConfig.getWaUrl());
            sb.append("?app_id=").append(waParam.app_id)
                    .append("&sub_app_id=").append(waParam.sub_app_id)
                    .append("&wa_version=").append(waParam.wa_version)
                    .append("&metrics_os=").append(waParam.metrics_os);
            // This changes the caller's waParam, so after the call it still holds this batch.
            waParam.batch = events;
            String data = jsonParser.toJson(waParam);
            URL u = new URL(sb.toString());
            HttpURLConnection conn = (HttpURLConnection) u.openConnection();
            try {
                conn.setRequestMethod("POST");
            } catch (ProtocolException e) {
                // ProtocolException is an IOException, but once wrapped it is not caught below, so
                // the callback is not called and the exception reaches the caller.
                throw new RuntimeException(e);
            }
            conn.setDoOutput(true);
            conn.setDoInput(true);

            // getOutputStream opens the connection, so the connect() that follows has no further
            // effect.
            writeRequestBody(conn, data);
            conn.connect();

            String respStr;
            String errorCode;
            String errorMsg;
            // Outcomes: HTTP 200 with code "10000" calls onSuccess; 200 with any other code, say
            // "20001", fails with that code and msg; 200 with an empty or unparseable body fails
            // with "-61000"; a non-200 such as 500 fails with "500" and the status message.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                respStr = readResponse(conn);
                if (!TextUtils.isEmpty(respStr)) {
                    SendEventResponse response = jsonParser.fromJson(respStr, SendEventResponse.class);
                    if (response == null) {
                        errorCode = String.valueOf(-61000);
                        errorMsg = "未知错误";
                    } else {
                        if ("10000".equals(response.code)) {
                            callback.onSuccess(response);
                            return;
                        }
                        errorCode = response.code;
                        errorMsg = response.msg;
                    }
                } else {
                    errorCode = String.valueOf(-61000);
                    errorMsg = "服务器错误";
                }
            } else {
                errorCode = String.valueOf(conn.getResponseCode());
                errorMsg = conn.getResponseMessage();
            }
            callback.onFailed(errorCode, errorMsg, null);

        } catch (IOException e) {
            // Any I/O failure while connecting, writing or reading is reported as code "-1", with
            // the exception attached.
            callback.onFailed("-1", "request connection failed", e);
        }
    }

    public static String readResponse(HttpURLConnection conn) throws IOException {
        InputStream in = conn.getInputStream();
        // The response is decoded with the platform default charset, while the request body is
        // written as UTF-8.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder sb = new StringBuilder();
        String str;
        while ((str = reader.readLine()) != null) {
            // Lines are joined without separators, which leaves a JSON body's meaning unchanged.
            sb.append(str);
        }
        reader.close();
        String respStr = sb.toString();
        Logger.d("ReportWBAEvents", "resp:" + respStr);
        return respStr;
    }

    public static void writeRequestBody(HttpURLConnection conn, String data) throws IOException {
        conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        Logger.d("ReportWBAEvents", "req:" + data);
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        // The length is the UTF-8 byte count, not the character count; one Chinese character
        // counts as three bytes.
        conn.setRequestProperty("Content-Length", "" + bytes.length);
        conn.getOutputStream().write(bytes);

    }

    /**
     * volatile lets the double-checked lock in getInstance publish the object without every call
     * taking the lock.
     */
    public static volatile ReportWBSAEvents instance;

    public static ReportWBSAEvents getInstance() {
        if (instance == null) {
            synchronized (ReportWBSAEvents.class) {
                if (instance == null) {
                    instance = new ReportWBSAEvents();
                }
            }
        }
        return instance;
    }

    /**
     * Results are only logged, so callers cannot tell whether a batch was delivered.
     */
    public void report(List<WBSAEvent> events, WBSAParam waParam) {
        requestExec(waParam, events, new Callback() {
            @Override
            public void onSuccess(SendEventResponse response) {
                Logger.d("ReportWBAEvents", "report success");
            }

            @Override
            public void onFailed(String errCode, String errMsg, IOException e) {
                Logger.d("ReportWBAEvents", "report onFailed:," + errCode + "," + errMsg);
            }
        });
    }

    public static class SendEventResponse implements Serializable {
        public String code;
        public String msg;
    }

    public interface Callback {
        void onSuccess(SendEventResponse response);

        void onFailed(String errCode, String errMsg, IOException e);
    }
}
