/*
 * Hooks for custom behaviour on the VDI screen: initialisation, opening with its parameters and
 * web view, exit negotiation, and receipt of the login token, the environment config and the close
 * reason. CloseType carries the numeric close reason, from -1 to 3.
 */
package com.rensavex.common.vdi;

import com.rensavex.VDIParam;
import com.rensavex.common.dsbridge.DWebView;
import com.rensavex.vdi.VdiEnvConfig;

/**
 * 用于处理VdiActivity/VdiFragment中定制化的操作
 */
public interface VdiControl {

    public enum CloseType {
        paramError(-1),    // APP参数错误导致关闭vdi
        back(0),           // 手机/Pad返回键退出VDI
        success(1),        // H5主动通知操作成功，退出VDI
        dialogConfirm(2),  // VDI页面中退出弹框确认
        h5(3);             // H5主动调用事件通知APP，退出VDI

        public final int type;

        CloseType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        /**
         * True for every type except paramError, since all the others have type 0 or more.
         */
        public boolean hasOpenSdk() {
            return type >= back.type;
        }

        /**
         * Only dialogConfirm needs a notification.
         */
        public boolean isNeedNotify() {
            return type == dialogConfirm.type;
        }
    }

    public void onInit();

    public void onOpenVdi(VDIParam vdiParam, DWebView dWebView);

    public boolean onPrepareExit();

    public void onGiveUpExit();

    public void onExitVdi(CloseType closeType);

    public void onGetLoginToken(String loginToken);

    public void onGetEnvConfig(VdiEnvConfig envConfig);

}
