/*
 * Parcelable input carrying a URL to open, a user openId, a product secret and a title.
 */
package com.rensavex;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class VDIParam implements Parcelable {

    /**
     * 待打开的浏览器URL
     */
    public String redirectUrl;

    /**
     * 自定义字符串 业务
     */
    public String openId;
    /**
     * 提供给产品自定义的密钥
     */
    public String secret;

    /**
     * 标题
     */
    public String title;

    public VDIParam() {
    }


    /**
     * Reads in the same order writeToParcel writes, redirectUrl, openId, secret, title; both sides
     * must change together.
     */
    public VDIParam(Parcel in) {
        redirectUrl = in.readString();
        openId = in.readString();
        secret = in.readString();
        title = in.readString();
    }

    /**
     * Used by Parcel to rebuild instances through the Parcel constructor and to size arrays.
     */
    public static final Creator<VDIParam> CREATOR = new Creator<VDIParam>() {
        @Override
        public VDIParam createFromParcel(Parcel in) {
            return new VDIParam(in);
        }

        @Override
        public VDIParam[] newArray(int size) {
            return new VDIParam[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getOpenId() {
        return openId;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getSecret() {
        return secret;
    }

    public String getTitle() {
        return title;
    }

    /**
     * 用以确定此实例是否可用
     */
    public boolean isValid() {
        // Needs a non-empty redirectUrl and openId; secret and title may be null or empty, so a
        // URL plus an openId already pass.
        return !TextUtils.isEmpty(redirectUrl) && !TextUtils.isEmpty(openId);
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * Only this setter returns the instance for chaining; the other setters return void.
     */
    public VDIParam setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
        return this;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    /**
     * flags is unused; each field is written as a possibly null string.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(redirectUrl);
        dest.writeString(openId);
        dest.writeString(secret);
        dest.writeString(title);
    }
}
