/*
 * Works on two levels. The static part is a process-wide list of VdiControlFactory objects,
 * deduplicated by name. Each instance is a composite that implements VdiControl itself and
 * forwards every callback to each registered control in registration order. onPrepareExit is the
 * only callback that can stop before reaching every control.
 */
package com.rensavex.common.vdi;

import com.rensavex.VDIParam;
import com.rensavex.common.base.Logger;
import com.rensavex.common.dsbridge.DWebView;
import com.rensavex.vdi.VdiEnvConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class VdiControlRegistry implements VdiControl {

    /**
     * Stays in step with the names in factoryList as long as both collections are changed only
     * through addVdiControlFactory.
     */
    public static HashSet<String> factoryNames = new HashSet<>();
    public static List<VdiControlFactory> factoryList = new ArrayList<>();

    /**
     * A null factory is ignored. A later factory whose name was already seen is dropped, so the
     * first one wins. HashSet also accepts a null name once.
     */
    public static void addVdiControlFactory(VdiControlFactory f) {
        if(f!=null){
            String fName = f.getName();
            Logger.d("VdiControlRegistry", "to add facctory name="+fName+",current controlFactoryList len="+factoryList.size());
            if(!factoryNames.contains(fName)){
                factoryNames.add(fName);
                factoryList.add(f);
                Logger.d("VdiControlRegistry", "after add controlFactoryList len="+factoryList.size());
            } else {
                Logger.d("VdiControlRegistry", "already exist，no need to add.");
            }
        }
    }

    public static List<VdiControlFactory> getControlFactoryList(){
        // Returns the live list, not a copy, so callers see and make changes directly.
        return factoryList;
    }

    /**
     * Duplicates are allowed: a control registered twice gets each event twice. List.remove drops
     * only its first occurrence.
     */
    public List<VdiControl> vdiControlList= new ArrayList<>();

    public void registerVdiControl(VdiControl vdiControl) {
        if (vdiControl != null) {
            vdiControlList.add(vdiControl);
        }
    }

    public void unregisterVdiControl(VdiControl vdiControl) {
        if (vdiControl != null) {
            vdiControlList.remove(vdiControl);
        }
    }


    @Override
    public void onInit() {
        // Each forwarding loop iterates the ArrayList directly, so registering or unregistering a
        // control from inside a callback throws ConcurrentModificationException.
        for (VdiControl vdiControl : vdiControlList) {
            vdiControl.onInit();
        }
    }


    @Override
    public void onOpenVdi(VDIParam vdiParam, DWebView dWebView) {
        for (VdiControl vdiControl : vdiControlList) {
            vdiControl.onOpenVdi(vdiParam, dWebView);
        }
    }


    @Override
    public boolean onPrepareExit() {
        for (VdiControl vdiControl : vdiControlList) {
            // Stops at the first true. Example: for controls A false, B true, C, both A and B are
            // asked, and C is never called.
            boolean show = vdiControl.onPrepareExit();
            if (show) {
                return true;// 任一实现返回true即返回true
            }
        }
        return false;
    }

    @Override
    public void onGiveUpExit() {
        for (VdiControl vdiControl : vdiControlList) {
            vdiControl.onGiveUpExit();
        }
    }


    @Override
    public void onExitVdi(CloseType closeType) {
        // Every control receives the close reason, whatever the type is.
        for (VdiControl vdiControl : vdiControlList) {
            vdiControl.onExitVdi(closeType);
        }
    }

    @Override
    public void onGetLoginToken(String loginToken) {
        for (VdiControl vdiControl : vdiControlList) {
            vdiControl.onGetLoginToken(loginToken);
        }
    }

    @Override
    public void onGetEnvConfig(VdiEnvConfig envConfig) {
        for (VdiControl vdiControl : vdiControlList) {
            vdiControl.onGetEnvConfig(envConfig);
        }
    }
}
