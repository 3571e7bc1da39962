/*
 * Holds the shared state of one download batch. There is one file slot per FileInfo, and a counter
 * of downloads not yet finished. The DataInfo is built from the daId and the first file's site
 * values. Each FileDownloadCallback fills its slot and decrements the counter.
 */
package com.rensavex.vdi;

import android.content.Context;

import com.rensavex.DataFile;
import com.rensavex.DataInfo;
import com.rensavex.FileInfo;
import com.rensavex.FileManagerSdk;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadTask {
    public Context context;
    public FileManagerSdk fileManager;
    public FileInfo[] fileInfos;
    public String daId;
    public String[] fileNames;
    public Map extraParams;
    public ResultHandler resultHandler;
    /**
     * Starts at the number of files. It is set to 0 on the first failure, so later callbacks drive
     * it negative.
     */
    public AtomicInteger remaining;
    /**
     * Indexed like fileInfos, and a slot stays null unless its download succeeded.
     */
    public DataFile[] files;
    public DataInfo dataInfo;
    public VdiServerRequest repository = new VdiServerRequest();

    public DownloadTask(Context context, FileManagerSdk fileManager, FileInfo[] fileInfos, String daId, String[] fileNames, Map extraParams, ResultHandler resultHandler) {
        this.context = context;
        this.fileManager = fileManager;
        this.fileInfos = fileInfos;
        this.daId = daId;
        this.fileNames = fileNames;
        this.extraParams = extraParams;
        this.remaining = new AtomicInteger(fileInfos.length);
        this.files = new DataFile[fileInfos.length];
        // fileInfos must hold at least one element, or this index throws.
        FileInfo first = fileInfos[0];
        this.dataInfo = new DataInfo(daId, first.getSite(), first.getSiteDsp());
        this.resultHandler = resultHandler;
    }
}
