/*
 * Turns an error code and message into a DownloadResult and posts it on the view model's
 * downloadResult LiveData, so observers see failures the same way as download outcomes.
 */
package com.rensavex.vdi;

import androidx.lifecycle.MediatorLiveData;

import com.rensavex.common.vdi.NetResult;

public class VdiErrorReporter implements ResultHandler {

    public final VdiViewModel viewModel;

    public VdiErrorReporter(VdiViewModel viewModel) {

        this.viewModel = viewModel;
    }

    @Override
    public void reportError(int code, String msg) {
        NetResult netResult = new DownloadResult();
        netResult.setCode(code);
        netResult.setMsg(msg);
        ((MediatorLiveData) viewModel.downloadResult).postValue(netResult);
    }
}
