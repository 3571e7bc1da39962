/*
 * Wraps an existing regular file with the id, display name, extension and timestamp used when
 * saving it. Every shorter create overload funnels into the five-argument one, which validates the
 * file and fills any missing value from the file itself.
 */
package com.rensavex;

import android.text.TextUtils;

import com.rensavex.common.utils.FileUtils;

import java.io.File;

/**
 * Description: 文件
 */
public class DataFile {

  public File file;

  public String fileExtension;

  public String fileId;

  public String fileName;

  public String timestamp;

  public static DataFile create(File file) {
    // Uses the file's name as the display name and, through the next overload, as the id too.
    return create(file, file.getName());
  }

  public static DataFile create(File file, FileInfo fileInfo) {
    return create(file, fileInfo.getFileId(), fileInfo.getFileName(), fileInfo.getFileExtension(),
        fileInfo.getTs());
  }

  public static DataFile create(File file, String fileName) {
    // The file name becomes the id, the extension comes from that name and the timestamp is the
    // current time in milliseconds.
    return create(file, file.getName(), fileName,
        FileUtils.getExtension(file.getName()), String.valueOf(System.currentTimeMillis()));
  }

  public static DataFile create(File file, String fileId, String fileName, String fileExtension,
      String timestamp) {
    // Checks run in this order, so a missing path fails with IllegalArgumentException before the
    // directory test, which throws a plain RuntimeException.
    if (file == null) {
      throw new IllegalArgumentException("file must not be null");
    }
    if (!file.exists()) {
      throw new IllegalArgumentException("file not exist");
    }
    if (!file.isFile()) {
      throw new RuntimeException("file must not be a directory");
    }
    // Only null is replaced here; an empty extension is kept as given.
    if (fileExtension == null) {
      fileExtension = FileUtils.getExtension(file.getName());
    }

    DataFile dataFile = new DataFile();
    dataFile.file = file;
    dataFile.fileExtension = fileExtension;
    dataFile.timestamp =
        TextUtils.isEmpty(timestamp) ? String.valueOf(System.currentTimeMillis()) : timestamp;
    dataFile.fileName = fileName;
    dataFile.fileId = fileId;
    // Empty id or name fall back to the file name, e.g. fileId "" and fileName null for report.pdf
    // give report.pdf for both.
    if (TextUtils.isEmpty(fileId)) {
      dataFile.fileId = file.getName();
    }
    if (TextUtils.isEmpty(dataFile.fileName)) {
      dataFile.fileName = file.getName();
    }
    return dataFile;
  }

  public File getFile() {
    return file;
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
    return timestamp;
  }
}
