/*
 * Handles the result of one file download in a batch. Successes fill the task's slot and count
 * down. When the last success brings the count to 0, all files are saved through the file manager
 * and SaveFileCallback reports the outcome. The first failure reports the error once and zeroes
 * the count.
 */
package com.rensavex.vdi;

import com.rensavex.DataFile;
import com.rensavex.FileInfo;
import com.rensavex.common.base.Logger;
import com.rensavex.common.vdi.NetCallback;
import com.rensavex.common.vdi.NetResult;

import java.util.Arrays;

public class FileDownloadCallback implements NetCallback {
    public final DownloadTask task;
    public final int index;
    public final FileInfo fileInfo;

    public FileDownloadCallback(DownloadTask task, int index, FileInfo fileInfo) {
        this.task = task;
        this.index = index;
        this.fileInfo = fileInfo;
    }

    @Override
    public void callback(NetResult netResult) {
        DownloadResult result = (DownloadResult) netResult;
        // A file is kept before remaining counts it, so the callback that brings remaining to 0
        // sees every file, whichever download thread finishes last.
        if (result.isOk()) {
            task.files[index] = DataFile.create(result.file, fileInfo);
        }
        int rest = task.remaining.decrementAndGet();
        if (!result.isOk()) {
            // The first failure sees a count of 0 or more and zeroes it. Every later callback then
            // decrements below 0: for 3 files where file 1 fails first, 3→2 and it is reset to 0,
            // a success of file 0 gives -1, and nothing is saved.
            if (task.remaining.get() >= 0) {
                Logger.d("FileDownloader", "download failed:" + index + "," + result);
                ResultHandler resultHandler = task.resultHandler;
                ((VdiErrorReporter) resultHandler).reportError(result.getCode(), result.getMsg());
                task.remaining.set(0);
            } else {
                Logger.d("FileDownloader", "download failed for " + index + ":" + fileInfo.getFileName());
            }
            return;
        }
        Logger.d("FileDownloader", "download file success:" + index + ":" + fileInfo.getFileName());
        // Only a success that takes the count exactly to 0 saves, so a batch with any failure
        // never reaches saveFile.
        if (rest == 0) {
            Logger.d("FileDownloader", "download all file finish:" + task.daId + "," + task.fileInfos.length);
            task.fileManager.saveFile(task.dataInfo, Arrays.asList(task.files), true, new SaveFileCallback(FileDownloadCallback.this));
        }
    }
}
