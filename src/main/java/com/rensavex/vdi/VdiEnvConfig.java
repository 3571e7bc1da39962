/*
 * Holds the VDI configuration that the page sends through setConfig. from() builds it from the
 * JSON argument. "daId" and "site" are required and throw JSONException when missing. The other
 * fields are optional.
 */
package com.rensavex.vdi;

import org.json.JSONException;
import org.json.JSONObject;

public class VdiEnvConfig {
    public String site;
    public String daId;
    public String consentMsg;
    public String siteDsp;
    public String waUrl;
    public String appId;
    public String baseUrl;
    public String exitWindowWord = "";

    public static VdiEnvConfig from(JSONObject json) throws JSONException {
        // getString throws on a missing key, so a config without daId or site is never built.
        String daId = json.getString("daId");
        // optString with no fallback gives an empty string for a missing key, so after from() no
        // field is null.
        String appId = json.optString("appId");
        String site = json.getString("site");
        String baseUrl = json.optString("baseUrl");
        String siteDsp = json.optString("siteDsp", "");
        String consentMsg = json.optString("consentMsg");
        // The "waUrl" value is stored directly in the field, as it has no setter.
        String websiteAuthUrl = json.optString("waUrl");
        // Defaults to an empty string, which is the same as the field's own initial value.
        String exitWindowWord = json.optString("exitWindowWord", "");
        VdiEnvConfig config = new VdiEnvConfig();
        config.setAppId(appId);
        config.setDaId(daId);
        config.setSite(site);
        config.setBaseUrl(baseUrl);
        config.setSiteDsp(siteDsp);
        config.setConsentMsg(consentMsg);
        config.exitWindowWord = exitWindowWord;
        config.waUrl = websiteAuthUrl;
        return config;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getDaId() {
        return daId;
    }

    public void setDaId(String daId) {
        this.daId = daId;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getSiteDsp() {
        return siteDsp;
    }

    public void setSiteDsp(String siteDsp) {
        this.siteDsp = siteDsp;
    }

    public String getConsentMsg() {
        return consentMsg;
    }

    public void setConsentMsg(String consentMsg) {
        this.consentMsg = consentMsg;
    }

    public String getExitWindowWord() {
        return exitWindowWord;
    }

    public String getWaUrl() {
        return waUrl;
    }
}
