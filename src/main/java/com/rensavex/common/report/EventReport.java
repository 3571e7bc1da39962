/*
 * Analytics reporter contract: call init once with app id and version, set context and
 * identifiers, then report named actions with optional extra fields.
 */
package com.rensavex.common.report;

import android.content.Context;

import java.util.Map;

public interface EventReport {
    void init(String appId,String version);
    void report(Context context, String action, String token);
    void report(Context context, String action, String mobile, Map<String, Object> extInfo);
    void setDaId(String daId);
    void setOpenId(String openId);
    void setContext(Context context);
    void setSubAppId(String subAppId);
}
