/*
 * Carries the current user's openId and a product-defined secret across Android components as a
 * Parcelable.
 */
package com.rensavex;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description: 入参
 */
public class FileManagerParam implements Parcelable {

  /**
   * 当前用户id
   */
  public String openId;

  /**
   * 提供给产品自定义的密钥
   */
  public String secret;

  public FileManagerParam() {
  }

  /**
   * Reads fields in the order writeToParcel writes them, openId then secret; changing one order
   * without the other swaps the values.
   */
  public FileManagerParam(Parcel in) {
    openId = in.readString();
    secret = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public String getOpenId() {
    return openId;
  }

  public String getSecret() {
    return secret;
  }

  /**
   * Setters return this for chaining, e.g. new FileManagerParam().setOpenId(id).setSecret(s).
   */
  public FileManagerParam setOpenId(String openId) {
    this.openId = openId;
    return this;
  }

  public FileManagerParam setSecret(String secret) {
    this.secret = secret;
    return this;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(openId);
    dest.writeString(secret);
  }

  /**
   * Lets Parcel rebuild instances through the Parcel constructor.
   */
  public static final Creator<FileManagerParam> CREATOR = new Creator<FileManagerParam>() {
    @Override
    public FileManagerParam createFromParcel(Parcel in) {
      return new FileManagerParam(in);
    }

    @Override
    public FileManagerParam[] newArray(int size) {
      return new FileManagerParam[size];
    }
  };
}
