/*
 * Callback activity; all its behavior comes from AbsWXCallbackActivity unchanged.
 */
package com.quadetra.wfr.wxapi;

import io.dcloud.share.mm.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {

}
