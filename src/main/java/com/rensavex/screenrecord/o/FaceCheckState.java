package com.rensavex.screenrecord.o;

import com.rensavex.common.base.Prepare;
import com.rensavex.common.base.ResultData;

/**
 * One run of the risk check: whether it runs, its tries, the gate its result waits behind, and the
 * result.
 */
public class FaceCheckState {
    public boolean running;
    public int attempts;
    public Prepare prepare;
    public ResultData result;
}
