/*
 * Plain mutable holder for a data id, a site key and its description; FileInfo and FileGroup build
 * on it, and the file manager groups stored files by the data id.
 */
package com.rensavex;

/**
 * Description: 文件关联信息
 */
public class DataInfo {

  /**
   * 数据id
   */
  public String daId;

  /**
   * 业务唯一标志
   */
  public String site;

  /**
   * 业务标识描述
   */
  public String siteDsp;

  public DataInfo() {
  }

  public DataInfo(String daId, String site, String siteDsp) {
    this.daId = daId;
    this.site = site;
    this.siteDsp = siteDsp;
  }

  public String getDaId() {
    return daId;
  }

  public String getSite() {
    return site;
  }

  public String getSiteDsp() {
    return siteDsp;
  }

  public void setDaId(String daId) {
    this.daId = daId;
  }

  public void setSite(String site) {
    this.site = site;
  }

  public void setSiteDsp(String siteDsp) {
    this.siteDsp = siteDsp;
  }
}
