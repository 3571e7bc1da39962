/*
 * Network result that also holds the downloaded file; toString adds that file to the code, message
 * and daId.
 */
package com.rensavex.vdi;

import com.rensavex.common.vdi.NetResult;

import java.io.File;

public class DownloadResult extends NetResult {
    public File file;

    @Override
    public String toString() {
        return "DownloadResult{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", daId='" + daId + '\'' +
                ", file=" + file +
                '}';
    }
}
