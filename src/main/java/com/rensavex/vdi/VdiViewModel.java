/*
 * ViewModel that keeps VDI download and general results as LiveData, along with the current and
 * previous daId and the site, across configuration changes.
 */
package com.rensavex.vdi;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class VdiViewModel extends ViewModel {

    public VdiViewModel() {
        super();
    }

    public MediatorLiveData<DownloadResult> downloadResult = new MediatorLiveData<>();
    public MutableLiveData<BaseResult> result = new MutableLiveData<>();
    public VdiServerRequest repository = new VdiServerRequest();
    public String daId;
    public String site;
    public String lastDaId;

    @Override
    public void onCleared() {
        super.onCleared();
    }
}
