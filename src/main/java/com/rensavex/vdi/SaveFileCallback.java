/*
 * Reports the result of saving a finished download batch to the task's result handler. A
 * successful save is reported as code 0 with "ok", and a failure is reported with the save
 * result's own code and message.
 */
package com.rensavex.vdi;

import com.rensavex.FileResult;
import com.rensavex.FileResultCallback;
import com.rensavex.common.vdi.NetResult;

public class SaveFileCallback implements FileResultCallback<Void> {
    public final FileDownloadCallback downloader;

    public SaveFileCallback(FileDownloadCallback downloader) {
        this.downloader = downloader;
    }

    @Override
    public void callback(FileResult<Void> result) {
        NetResult downloadResult;
        // Both branches end in reportError, so the handler receives success and failure alike
        // through that one method.
        if (result.isOk()) {
            int code = 0;
            String msg = "ok";
            downloadResult = new DownloadResult();
            downloadResult.setCode(code);
            downloadResult.setMsg(msg);
            ResultHandler resultHandler = this.downloader.task.resultHandler;
            ((VdiErrorReporter) resultHandler).reportError(code, msg);
        } else {
            downloadResult = new DownloadResult();
            downloadResult.setCode(result.getCode());
            downloadResult.setMsg(result.getMsg());
            ResultHandler resultHandler = this.downloader.task.resultHandler;
            ((VdiErrorReporter) resultHandler).reportError(result.getCode(), result.getMsg());
        }
    }
}
