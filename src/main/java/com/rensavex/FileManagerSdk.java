/*
 * Public file-manager API that writes files through FileUtils.encryptTo into the loader's storage
 * under data ids, and reads, lists and deletes them. Every public method submits its work to one
 * static single-thread executor, so operations from all instances run one at a time in submission
 * order and callbacks fire on that worker thread. Each private operation first calls initStorage,
 * then reads or changes the loader's groups map and persists through the loader. Codes: 0 success,
 * -61212 unknown data id, -61210 already present when overwrite is off.
 */
package com.rensavex;

import android.content.Context;
import android.text.TextUtils;

import com.rensavex.common.base.Logger;
import com.rensavex.common.utils.FileUtils;
import com.rensavex.fm.loader.FileEntry;
import com.rensavex.fm.loader.FileGroup;
import com.rensavex.fm.loader.FileLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * Description: 文件管理接口
 */

public class FileManagerSdk {

  /**
   * 线程池
   */
  public static ExecutorService executor = Executors.newSingleThreadExecutor(
      r -> new Thread(r, "SSFileMgr"));

  /**
   * Shared state for all operations: the groups map keyed by data id, the group list, configs and
   * the key hash passed to encryption.
   */
  public FileLoader loader;

  /**
   * Only openId is checked; a null or empty one throws before any loader is built, while secret is
   * passed on as given.
   */
  public FileManagerSdk(Context context, String openId, String secret) {
    if (TextUtils.isEmpty(openId)) {
      throw new IllegalArgumentException("openId must not be null");
    }
    loader = new FileLoader(context, openId, secret);
  }


  /**
   * 删除的指定id的文件
   *
   * @param daId     数据id
   * @param callback 回调
   */
  private void removeFile(String daId, FileResultCallback<Integer> callback) {
    loader.initStorage(loader.context, loader.openId);
    int code = 0;
    if (loader.groups.containsKey(daId)) {
      // The group leaves configs, the map and the list, its stored files are deleted and the
      // config is saved; a JSONException from that sequence gives 61003.
      loader.configs.remove(daId);
      DataInfo findInfo = new FileGroup();
      findInfo.setDaId(daId);

      FileGroup removedGroup = loader.groups.remove(daId);
      // List.remove uses equals, so this probe carrying only the daId must compare equal to the
      // stored group for it to leave groupList.
      loader.groupList.remove(findInfo);
      try {
        loader.deleteFiles(removedGroup.files);
        loader.saveConfig();
      } catch (JSONException e) {
        e.printStackTrace();
        code = 61003;
      }
    } else {
      // An unknown data id gives -61212 and nothing is changed.
      Logger.w("FileLoader", "target file not exist");
      code = -61212;
    }
    callback.callback(code == 0 ? FileResult.ok(null)
        : FileResult.error(code, "remove file failed"));
  }


  /**
   * 获取指定文件名的文件
   *
   * @param daId     数据id
   * @param callback 回调
   */
  private void getFileByName(String daId, String fileName, FileResultCallback<FileDetail> callback) {
    loader.initStorage(loader.context, loader.openId);
    FileResult<FileDetail> result;
    // Only a missing group is handled here; a name absent from the group is left to findFile and
    // getFileDetail to report.
    FileGroup fileGroup = loader.groups.get(daId);
    if (fileGroup == null) {
      result = FileResult.error(-61212, "not found");
    } else {
      FileEntry fileEntry = fileGroup.findFile(fileName);
      result = loader.getFileDetail(fileGroup, fileEntry);
    }
    callback.callback(result);
  }

  private void listFiles(String daId, FileResultCallback<DataFileDetail> callback) {
    loader.initStorage(loader.context, loader.openId);
    FileResult<DataFileDetail> result;
    FileGroup fileGroup = loader.groups.get(daId);
    if (fileGroup != null) {
      List<FileDetail> fileDetailList = new ArrayList<>();
      // The wrapper copies only the group's data fields; the file list is attached after every
      // detail succeeds.
      DataFileDetail dataFileDetail = new DataFileDetail();
      dataFileDetail.setDaId(fileGroup.getDaId());
      dataFileDetail.setSite(fileGroup.getSite());
      dataFileDetail.setSiteDsp(fileGroup.getSiteDsp());
      // Details are built in group order and the first failure ends the call with that error's
      // code, msg and reason instead of a partial list.
      for (FileEntry fileEntry : fileGroup.files) {
        FileResult<FileDetail> detailResult = loader.getFileDetail(fileGroup, fileEntry);
        if (!detailResult.isOk()) {
          result = FileResult.error(detailResult);
          callback.callback(result);
          return;
        }
        fileDetailList.add(detailResult.getData());
      }
      dataFileDetail.setFileList(fileDetailList);
      result = FileResult.ok(dataFileDetail);
    } else {
      result = FileResult.error(-61212, "not found");
    }
    callback.callback(result);
  }

  private void getFirstFile(String daId, FileResultCallback<FileDetail> callback) {
    loader.initStorage(loader.context, loader.openId);
    FileResult<FileDetail> result;
    FileGroup fileGroup = loader.groups.get(daId);
    if (fileGroup == null) {
      result = FileResult.error(-61212, "not found");
    } else {
      List<FileEntry> files = fileGroup.files;
      // A known data id with no files gets the same -61212 code but the message "not found
      // config".
      if (files.size() == 0) {
        result = FileResult.error(-61212, "not found config");
      } else {
        FileEntry fileEntry = files.get(0);
        result = loader.getFileDetail(fileGroup, fileEntry);
      }
    }
    callback.callback(result);
  }


  /**
   * 添加多个文件，overwrite 为 true 时覆盖已存在的数据
   *
   * @param dataInfo  业务信息
   * @param dataFiles 要保存的文件
   * @param callback  结果回调
   */
  private void addFiles(DataInfo dataInfo, List dataFiles, boolean overwrite,
      FileResultCallback<Void> callback) {
    loader.initStorage(loader.context, loader.openId);
    int code = 0;
    String reason = "";
    // With overwrite false an existing data id is rejected before any file is touched; with true
    // the whole group is rebuilt from dataFiles.
    if (!overwrite && loader.groups.containsKey(dataInfo.getDaId())) {
      code = -61210;
      reason = "fileName already exist";
    } else {
      // The old group is kept so its leftover stored files can be removed once the new group
      // succeeds.
      FileGroup old = loader.groups.get(dataInfo.getDaId());
      FileGroup fileGroup = new FileGroup();
      fileGroup.setDaId(dataInfo.getDaId());
      fileGroup.setSite(dataInfo.getSite());
      fileGroup.setSiteDsp(dataInfo.getSiteDsp());
      for (int i = 0; i < dataFiles.size(); i++) {
        DataFile dataFile = (DataFile) dataFiles.get(i);
        FileInfo fileInfo = new FileInfo(dataInfo);
        fileInfo.setFileName(dataFile.getFileName());
        // The entry's id is the source file's name, not DataFile.fileId; name, timestamp and
        // extension come from the DataFile.
        fileInfo.setFileId(dataFile.getFile().getName());
        fileInfo.setTs(dataFile.getTs());
        fileInfo.setFileExtension(dataFile.getFileExtension());

        FileEntry fileEntry = loader.buildEntry(fileInfo, dataFile.getFile());
        // 加密文件内容
        code = FileUtils.encryptTo(dataFile.getFile(), loader.resolveFile(fileEntry.storedName),
            loader.keyHash);
        // The first non-zero encryption code ends the loop; the group is then not saved and the
        // old group is not cleaned up.
        if (code != 0) {
          reason = "encrypt to dest failed";
          break;
        }
        fileGroup.putFile(fileEntry);
      }
      if (code == 0) {
        if (old != null) {
          // Stored names are the fileIds: files that the new group has just rewritten stay.
          old.files.removeAll(fileGroup.files);
          // removeAll uses equals, e.g. old entries a, b and new entries b, c leave only a to be
          // deleted.
          loader.deleteFiles(old.files);
        }
        // A non-null result from saveGroup is a failure and goes to the callback in place of ok.
        FileResult result = loader.saveGroup(fileGroup);
        if (result != null) {
          callback.callback(result);
          return;
        }
        Logger.d("FileLoader", "addFiles success");
      }
    }
    // An empty dataFiles list keeps code 0, so an empty group is saved and ok is returned.
    FileResult<Void> r = code == 0 ?
        FileResult.ok(null) : FileResult.error(code, reason);
    callback.callback(r);
  }

  /**
   * 新增/修改文件,如果文件存在且 overwrite 为 true，覆盖保存
   *
   * @param fileInfo 修改的文件相关信息
   * @param file     新的文件
   * @param callback 结果回调
   */
  private void addFile(FileInfo fileInfo, File file, boolean overwrite,
      FileResultCallback<Void> callback) {
    loader.initStorage(loader.context, loader.openId);
    FileResult<Void> result;
    // A missing or unreadable source file gives -61211 before any group is changed.
    if (file.exists() && file.canRead()) {
      FileGroup fileGroup = null;
      /**
       * 目标文件是否存在，true 表示存在
       * 判断的规则为：
       *   文件ID 在系统关联的文件中，且参数 overwrite 为 false
       */
      if (loader.groups.containsKey(fileInfo.getDaId())) {
        fileGroup = loader.groups.get(fileInfo.getDaId());
        String fileId = fileInfo.getFileId();
        // contains uses equals, so this probe built from the id alone must match the stored entry
        // for the duplicate check to fire.
        boolean exist = fileGroup.files.contains(new FileEntry(fileId));
        if (exist && !overwrite) {
          result = FileResult.error(-61210, "fileName already exist");
          callback.callback(result);
          return;
        }
      }

      // No group exists for this data id yet, so a new one is started from fileInfo.
      if (fileGroup == null) {
        fileGroup = new FileGroup(fileInfo);
      }
      FileEntry fileEntry = loader.buildEntry(fileInfo, file);
      // 加密文件内容
      int code = FileUtils.encryptTo(file, loader.resolveFile(fileEntry.storedName), loader.keyHash);
      // On encryption failure the group is left as it was and nothing is saved.
      if (code != 0) {
        result = FileResult.error(code, "encrypt to dest failed");
      } else {
        // A non-null return is the entry being replaced. Its stored file is deleted only after the
        // new one has been encrypted, and only when the new one was not written over it.
        FileEntry oldFile = fileGroup.putFile(fileEntry);
        // 删除旧文件的文件与配置
        if (oldFile != null && !TextUtils.equals(oldFile.storedName, fileEntry.storedName)) {
          loader.deleteFile(oldFile);
        }
        // saveGroup returns null on success; any other value becomes the result.
        FileResult r = loader.saveGroup(fileGroup);
        if (r != null) {
          result = r;
        } else {
          result = FileResult.ok(null);
        }
      }
    } else {
      result = FileResult.error(-61211, "file not exist");
    }
    callback.callback(result);
  }

  /**
   * 删除指定文件ID的文件
   *
   * @param daId     数据id
   * @param callback 回调
   */
  public void deleteFile(String daId, FileResultCallback<Integer> callback) {
    executor.submit(() -> removeFile(daId,callback));
  }

  /**
   * 删除指定数据id下指定文件
   *
   * @param daId     数据id
   * @param callback 回调
   */
  public void deleteFile(String daId, String fileName, FileResultCallback<Integer> callback) {
    executor.submit(() -> {
      // Goes straight to the loader on the worker thread; any non-zero code becomes an error with
      // that code.
      int code = loader.removeFile(daId, fileName);
      FileResult<Integer> result =
          code == 0 ? FileResult.ok(null)
              : FileResult.error(code, "remove file failed");
      callback.callback(result);
    });
  }

  /**
   * 删除指定文件ID的文件
   *
   * @param files    要删除的文件List
   * @param callback 结果回调
   */
  public void deleteFiles(List<FileInfo> files, FileResultCallback<List<Integer>> callback) {
    executor.submit(() -> {
      List<Integer> codes = new ArrayList<>();
      int failedCount = 0;
      int code;
      // Each file is removed independently, so one failure does not stop the rest, and codes keep
      // input order.
      for (int i = 0; i < files.size(); i++) {
        FileInfo f = files.get(i);
        code = loader.removeFile(f.getDaId(), f.getFileId());
        if (code != 0) {
          failedCount++;
        }
        codes.add(code);
      }
      FileResult<List<Integer>> r;
      if (failedCount == 0) {
        r = FileResult.ok(codes);
      } else {
        String msg;
        // The error code is the failure count, e.g. three files with one failure give code 1,
        // "batch delete partial failed" and codeList with every item's code; an empty list gives
        // ok with no codes.
        if (failedCount < files.size()) {
          msg = "batch delete partial failed";
        } else {
          msg = "batch delete all failed";
        }
        r = FileResult.error(failedCount, codes, msg);
      }
      callback.callback(r);
    });

  }

  /**
   * 获取指定文件ID的文件
   *
   * @param daId     数据id
   * @param callback 回调
   */
  public void getFile(String daId, FileResultCallback<FileDetail> callback) {
    executor.submit(() -> getFirstFile(daId, callback));
  }

  /**
   * 获取指定文件名文件
   *
   * @param daId     数据id
   * @param callback 回调
   */
  public void getFile(String daId, String fileName, FileResultCallback<FileDetail> callback) {
    executor.submit(() -> getFileByName(daId, fileName, callback));
  }

  /**
   * 获取此用户对应的产品下的所有文件简要信息
   *
   * @param callback 回调
   */
  public void getFileInfo(FileResultCallback<List<FileInfo>> callback) {
    executor.submit(() -> {
      FileResult<List<FileInfo>> r = FileResult.ok(loader.listFiles((List<String>) null));
      callback.callback(r);
    });
  }

  /**
   * 获取指定分支下的FileInfo集合
   *
   * @param filter   分支标识集
   * @param callback 回调
   */
  public void getFileInfo(List<String> filter, FileResultCallback<List<FileInfo>> callback) {
    executor.submit(() -> {
      FileResult<List<FileInfo>> r = FileResult.ok(loader.listFiles(filter));
      callback.callback(r);
    });
  }

  /**
   * Returns the data id's fields together with the details of all its files.
   */
  public void getFiles(String daId, FileResultCallback<DataFileDetail> callback) {
    executor.submit(() -> listFiles(daId, callback));
  }

  /**
   * 保存多个文件
   *
   * @param dataInfo       业务信息
   * @param files          要保存的文件
   * @param overwriteCheck 是否允许覆盖，false 时数据id已存在则返回错误
   * @param callback       结果回调
   */
  public void saveFile(DataInfo dataInfo, List<DataFile> files, boolean overwriteCheck,
      FileResultCallback<Void> callback) {
    // overwriteCheck becomes addFiles' overwrite flag: true replaces an existing group, false
    // rejects it with -61210.
    executor.submit(() -> addFiles(dataInfo, files, overwriteCheck, callback));
  }

  /**
   * 保存文件
   *
   * @param fileInfo 保存的文件相关信息
   * @param file     要保存的文件对象
   * @param callback 回调
   */
  public void saveFile(FileInfo fileInfo, File file, FileResultCallback<Void> callback) {
    // Defaults to no overwrite, so a fileId already present under the data id gives -61210.
    saveFile(fileInfo, file, false, callback);
  }

  /**
   * 保存文件
   *
   * @param fileInfo       保存的文件相关信息
   * @param file           要保存的文件对象
   * @param overwriteCheck 是否允许覆盖，false 时存在相同文件ID则返回错误
   * @param callback       回调
   */
  public void saveFile(FileInfo fileInfo, File file, boolean overwriteCheck,
      FileResultCallback<Void> callback) {
    executor.submit(() -> addFile(fileInfo, file, overwriteCheck, callback));
  }
}
