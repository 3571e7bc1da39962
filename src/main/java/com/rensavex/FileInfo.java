/*
 * Describes one stored file under a data id: the DataInfo fields plus file id, name, extension and
 * timestamp. Instances are built from a DataInfo and a loader FileEntry, copied from another
 * FileInfo, or filled through setters, and two count as the same file when data id and file id
 * match.
 */
package com.rensavex;

import com.rensavex.fm.loader.FileEntry;

/**
 * Description: 文件
 */
public class FileInfo extends DataInfo {

  /**
   * Takes the data fields from dataInfo and all four file fields from the entry.
   */
  public static FileInfo create(DataInfo dataInfo, FileEntry fileEntry) {
    FileInfo fileInfo = new FileInfo(dataInfo);
    fileInfo.setFileExtension(fileEntry.fileExtension);
    fileInfo.setFileId(fileEntry.fileId);
    fileInfo.setTs(fileEntry.timestamp);
    fileInfo.setFileName(fileEntry.fileName);
    return fileInfo;
  }

  /**
   * 文件后缀名
   */
  public String fileExtension;

  /**
   * 文件标识
   */
  public String fileId;

  /**
   * 文件名
   */
  public String fileName;

  /**
   * 时间戳
   */
  public String ts;

  public FileInfo() {
  }

  public FileInfo(DataInfo dataInfo) {
    super(dataInfo.getDaId(), dataInfo.getSite(), dataInfo.getSiteDsp());
  }

  public FileInfo(FileInfo fileInfo) {
    super(fileInfo.getDaId(), fileInfo.getSite(), fileInfo.getSiteDsp());
    this.fileId = fileInfo.getFileId();
    this.fileName = fileInfo.getFileName();
    this.ts = fileInfo.getTs();
    this.fileExtension = fileInfo.getFileExtension();
  }

  /**
   * Any subclass such as FileDetail compares by these two ids only, so name, timestamp and
   * extension are ignored; both ids must be set, since they are dereferenced directly.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof FileInfo)) {
      return false;
    }
    FileInfo fileInfo = (FileInfo) o;
    if (!this.daId.equals(fileInfo.daId)) {
      return false;
    }
    return this.fileId.equals(fileInfo.fileId);
  }

  public String getFileExtension() {
    return fileExtension;
  }

  public String getFileId() {
    return fileId;
  }

  public String getFileName() {
    return fileName;
  }

  public String getTs() {
    return ts;
  }

  @Override
  public int hashCode() {
    // Combines the same two ids as equals, so equal objects always get equal hashes.
    return this.daId.hashCode() * 31 + this.fileId.hashCode();
  }

  public void setFileExtension(String fileExtension) {
    this.fileExtension = fileExtension;
  }

  public void setFileId(String fileId) {
    this.fileId = fileId;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public void setTs(String ts) {
    this.ts = ts;
  }
}
