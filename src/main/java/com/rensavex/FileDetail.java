/*
 * Adds the local File and a hash string to the FileInfo fields.
 */
package com.rensavex;

import java.io.File;

/**
 * Description: 文件对象
 */

public class FileDetail extends FileInfo {

  public File file;

  public String hash;

  public FileDetail() {
  }

  /**
   * Copies every FileInfo field through the setters; file and hash are taken only when the source
   * is itself a FileDetail, sharing the same File reference, otherwise they stay null.
   */
  public FileDetail(FileInfo fileInfo) {
    super();
    setDaId(fileInfo.getDaId());
    setSite(fileInfo.getSite());
    setSiteDsp(fileInfo.getSiteDsp());
    setFileId(fileInfo.getFileId());
    setFileName(fileInfo.getFileName());
    setTs(fileInfo.getTs());
    setFileExtension(fileInfo.getFileExtension());
    if (fileInfo instanceof FileDetail) {
      this.file = ((FileDetail) fileInfo).file;
      this.hash = ((FileDetail) fileInfo).hash;
    }
  }

  public File getFile() {
    return file;
  }

  public String getHash() {
    return hash;
  }

  /**
   * Returns this so it can be chained after the copy constructor.
   */
  public FileDetail setFile(File file) {
    this.file = file;
    return this;
  }

  public void setHash(String hash) {
    this.hash = hash;
  }

}
