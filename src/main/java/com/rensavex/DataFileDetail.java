/*
 * Data-id record that extends DataInfo with the list of files stored under that id.
 */
package com.rensavex;

import java.util.List;

/**
 * Description: 数据id下的全部文件
 */
public class DataFileDetail extends DataInfo {

  public List<FileDetail> fileList;

  public List<FileDetail> getFileList() {
    return fileList;
  }

  public void setFileList(List<FileDetail> fileList) {
    this.fileList = fileList;
  }
}
