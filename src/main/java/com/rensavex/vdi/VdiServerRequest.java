/*
 * Runs HTTP calls on a shared thread pool: downloading a file into the app cache and ending a
 * session on the server. The async methods only submit work. downloadFile opens a GET connection
 * with the caller's headers, and handleDownloadResponse tells a JSON error reply from file content
 * by Content-Type, reporting either through the NetCallback as a DownloadResult. endVdi posts a
 * JSON body to the end endpoint and hands its outcome to a MutableLiveData with postValue, which
 * works from a worker thread.
 */
package com.rensavex.vdi;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.rensavex.common.base.Logger;
import com.rensavex.common.vdi.HttpRequestHelper;
import com.rensavex.common.vdi.NetCallback;
import com.rensavex.common.vdi.NetResult;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class VdiServerRequest {

    /**
     * Threads are created on demand and reused when idle, all named SSBSDownload, including those
     * running endVdi, so callbacks run off the main thread.
     */
    public static ExecutorService executor = Executors.newCachedThreadPool(r -> new Thread(r, "SSBSDownload"));


    /**
     * 下载文件
     *
     * @param daId     da id
     * @param url      下载地址
     * @param fileName 下载文件名称
     * @param headers  请求头Map
     * @param callback 回调函数
     */
    private void downloadFile(Context context, String daId, String url,
                              String fileName, Map headers, NetCallback callback) {
        Logger.d("VdiServerRequest", "download:" + fileName);
        try {
            URL urlObj = new URL(url);
            HttpURLConnection httpURLConnection = (HttpURLConnection) urlObj.openConnection();
            // 设置是GET请求还是POST请求
            HttpRequestHelper.setMethod(httpURLConnection, "GET");
            // Connecting and reading each give up after 10 seconds; a timeout throws and is
            // reported as -61001.
            httpURLConnection.setConnectTimeout(10 * 1000);
            httpURLConnection.setReadTimeout(10 * 1000);
            Map<String, String> header = new HashMap<>();
            // The file name goes in first so a caller header with the same key replaces it; a null
            // headers map throws here and ends in the -61001 result.
            header.put("download-fileName", fileName);
            header.putAll(headers);
            // 设置请求头
            HttpRequestHelper.setRequestHeader(httpURLConnection, header);
            handleDownloadResponse(context, daId, fileName, callback, httpURLConnection);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a malformed URL or the invalid file name check below, reaches
            // the callback as -61001 with the daId.
            NetResult netResult = new DownloadResult();
            netResult.setCode(-61001);
            netResult.setMsg("下载文件失败");
            netResult.setDaId(daId);
            callback.callback(netResult);
        }
    }

    /**
     * Connects, then reports a non-200 status with its HTTP code and reason, a 200 JSON reply with
     * its errorCode and errorMessage, and saves any other 200 body as a file. IO and JSON errors
     * are thrown to the caller.
     */
    public final void handleDownloadResponse(Context context, String daId, String fileName, NetCallback callback, HttpURLConnection httpURLConnection) throws IOException, JSONException {
        httpURLConnection.connect();
        if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            String contentType = httpURLConnection.getHeaderField("Content-Type");

            if (contentType != null && contentType.contains("application/json")) {
                // 返回的是json
                JSONObject jsonObject = HttpRequestHelper.readRespAsJsonObject(httpURLConnection);
                // A reply without errorCode reports -61000; a JSON reply never carries a file,
                // even with code 0.
                int code = jsonObject.optInt("errorCode", -61000);
                String msg = jsonObject.optString("errorMessage", "unknown error");

                NetResult netResult = new DownloadResult();
                netResult.setCode(code);
                netResult.setMsg(msg);
                netResult.setDaId(daId);
                callback.callback(netResult);
            } else {
                // 返回的是文件。获取 InputStream
                File cache = new File(context.getCacheDir(), "ssbsdk/download/");
                if (!cache.exists()) {
                    cache.mkdirs();
                }
                File file = new File(cache, fileName);
                // Comparing canonical paths rejects names that leave the folder, e.g. "../x"
                // throws; the trailing separator stops a sibling folder such as download2 from
                // passing the prefix check.
                String cachePath = cache.getCanonicalPath() + File.separator;
                if (!file.getCanonicalPath().startsWith(cachePath)) {
                    throw new IOException("invalid file name: " + fileName);
                }
                if (file.exists()) {
                    file.delete();
                }
                FileOutputStream out = new FileOutputStream(file);
                // 获取 InputStream
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(inputStream);

                final int maxBufferSize = 3072;
                byte[] dataBuffer = new byte[maxBufferSize];
                int readSize;
                // Copies in chunks of at most 3072 bytes until read returns -1 at end of stream.
                while ((readSize = bis.read(dataBuffer)) > 0) {
                    out.write(dataBuffer, 0, readSize);
                }

                inputStream.close();
                bis.close();

                out.flush();
                out.close();

                DownloadResult downloadResult = new DownloadResult();
                downloadResult.setCode(0);
                downloadResult.setMsg("ok");
                downloadResult.setDaId(daId);
                downloadResult.file = file;
                callback.callback(downloadResult);
            }
        } else {
            NetResult netResult = new DownloadResult();
            netResult.setCode(httpURLConnection.getResponseCode());
            netResult.setMsg(httpURLConnection.getResponseMessage());
            netResult.setDaId(daId);
            callback.callback(netResult);
        }
    }

    /**
     * Sends site, daId and loginToken as JSON to baseUrl + /decs/end and posts one BaseResult: the
     * server's errorCode and errorMessage on 200, with -61000 and a server error text as defaults,
     * the HTTP status otherwise, or -61001 with the exception message.
     */
    private void endVdi(String site, String daId, String loginToken, MutableLiveData<BaseResult> baseResultMutableLiveData) {

        try {
            URL url = new URL(BaseUrlConfig.baseUrl + "/decs/end");
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            // 设置是GET请求还是POST请求
            HttpRequestHelper.setMethod(httpURLConnection, "POST");

            // Output must be enabled before the JSON body is written to the request stream.
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);


            JSONObject jsonObject = new JSONObject();
            jsonObject.put("site", site);
            jsonObject.put("daId", daId);
            jsonObject.put("loginToken", loginToken);

            // 设置请求内容
            HttpRequestHelper.setJsonRequestBody(httpURLConnection, jsonObject);

            httpURLConnection.connect();

            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                jsonObject = HttpRequestHelper.readRespAsJsonObject(httpURLConnection);
                int errorCode = jsonObject.optInt("errorCode", -61000);
                String errorMsg = jsonObject.optString("errorMessage", "服务器错误");

                BaseResult baseResult = new BaseResult();
                baseResult.errorCode = errorCode;
                baseResult.errorMessage = errorMsg;
                baseResultMutableLiveData.postValue(baseResult);
            } else {
                BaseResult baseResult = new BaseResult();
                baseResult.errorCode = httpURLConnection.getResponseCode();
                baseResult.errorMessage = httpURLConnection.getResponseMessage();
                baseResultMutableLiveData.postValue(baseResult);

                Log.e("VdiServerRequest", "endVdi error");
            }

        } catch (IOException | JSONException e) {
            e.printStackTrace();
            BaseResult baseResult = new BaseResult();
            baseResult.errorCode = -61001;
            baseResult.errorMessage = e.getMessage();
            baseResultMutableLiveData.postValue(baseResult);

            Log.e("VdiServerRequest", "endVdi error");
        }
    }


    public void downloadFileAsync(Context context, String daId, String url,
                                  String fileName, Map headers, NetCallback callback) {
        // Returns at once; the result arrives later through callback on a pool thread.
        executor.submit(() -> downloadFile(context, daId, url, fileName, headers, callback));
    }

    public void endVdiAsync(String site, String daId, String loginToken, MutableLiveData<BaseResult> baseResultMutableLiveData) {
        // Returns at once; LiveData observers get the result on the main thread after postValue.
        executor.submit(() -> endVdi(site, daId, loginToken, baseResultMutableLiveData));
    }

}
