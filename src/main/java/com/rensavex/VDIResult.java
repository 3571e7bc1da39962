/*
 * Parcelable result of launching VDI: a status code, message and the openId, data id, site and
 * timestamp it relates to, with code 0 meaning success.
 */
package com.rensavex;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description: VDI 拉起结果
 */
public class VDIResult implements Parcelable {

    /**
     * 结果码
     */
    public int code;

    /**
     * 信息
     */
    public String msg;

    /**
     * 自定义字符串 用户id
     */
    public String openId;

    /**
     * 数据id
     */
    public String daId;
    /**
     * 业务id
     */
    public String site;

    /**
     * 时间戳
     */
    public String ts;

    public VDIResult() {
    }

    /**
     * Field order must match writeToParcel exactly: code as an int first, then msg, openId, daId,
     * site, ts.
     */
    public VDIResult(Parcel in) {
        code = in.readInt();
        msg = in.readString();
        openId = in.readString();
        daId = in.readString();
        site = in.readString();
        ts = in.readString();
    }

    /**
     * Rebuilds instances from a Parcel through the Parcel constructor and sizes arrays for it.
     */
    public static final Creator<VDIResult> CREATOR = new Creator<VDIResult>() {
        @Override
        public VDIResult createFromParcel(Parcel in) {
            return new VDIResult(in);
        }

        @Override
        public VDIResult[] newArray(int size) {
            return new VDIResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCode() {
        return code;
    }

    public String getDaId() {
        return daId;
    }

    public String getMsg() {
        return msg;
    }

    public String getOpenId() {
        return openId;
    }

    public String getSite() {
        return site;
    }

    public String getTs() {
        return ts;
    }

    /**
     * Only code decides success, so a code of 0 with an error msg still counts as success.
     */
    public boolean isSuccess() {
        return this.code == 0;
    }

    /**
     * setCode, setDaId, setMsg and setTs return this, e.g. new
     * VDIResult().setCode(0).setMsg("ok"), while setOpenId and setSite return void.
     */
    public VDIResult setCode(int code) {
        this.code = code;
        return this;
    }

    public VDIResult setDaId(String daId) {
        this.daId = daId;
        return this;
    }

    public VDIResult setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public VDIResult setTs(String ts) {
        this.ts = ts;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing the int first keeps it aligned with readInt in the Parcel constructor.
        dest.writeInt(code);
        dest.writeString(msg);
        dest.writeString(openId);
        dest.writeString(daId);
        dest.writeString(site);
        dest.writeString(ts);
    }
}
