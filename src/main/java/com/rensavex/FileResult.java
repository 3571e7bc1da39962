/*
 * Generic outcome of a file operation: code 0 with msg "ok" and data on success, otherwise an
 * error code, message, reason and, for batches, per-item codes.
 */
package com.rensavex;

import java.util.Collections;
import java.util.List;

/**
 * Description: 文件操作结果
 */

public class FileResult<T> {

  /**
   * 错误描述/操作成功消息
   */
  public String msg = "unknown";

  /**
   * -61210 存在
   * -61212 获取某一文件失败
   * 61003  删除某一文件失败
   */
  public int code;

  /**
   * 错误码集，如果是多个文件操作，可能失败不止一个，通过此解码获取
   */
  public List<Integer> codeList;

  /**
   * 原因
   */
  public String reason = "";

  public T data;

  /**
   * Unchecked cast: the result holds an empty List whatever T is.
   */
  public static <T> FileResult<T> empty() {
    return (FileResult) ok(Collections.emptyList());
  }

  public static <T> FileResult<T> error(int code, String msg) {
    return FileResult.<T>error(code, msg, "");
  }

  public static <T> FileResult<T> error(int code, String msg, String reason) {
    FileResult<T> result = new FileResult<>();
    result.code = code;
    // A null msg keeps the default "unknown".
    if (msg != null) {
      result.msg = msg;
    }
    result.reason = reason;
    return result;
  }

  public static <T> FileResult<T> error(int code, List<Integer> codeList, String msg) {
    FileResult<T> result = new FileResult<>();
    result.code = code;
    // An unmodifiable view, not a copy, so later changes to the caller's list still show through;
    // reason stays empty in this overload.
    result.codeList = Collections.unmodifiableList(codeList);
    if (msg != null) {
      result.msg = msg;
    }
    return result;
  }

  /**
   * Copies only code, msg and reason, dropping data and codeList, so a failed result can be
   * re-typed for another operation.
   */
  public static <T> FileResult<T> error(FileResult f) {
    return FileResult.error(f.code, f.msg, f.reason);
  }

  public static <T> FileResult<T> ok(T data) {
    FileResult<T> fr = new FileResult<>();
    fr.code = 0;
    fr.msg = "ok";
    fr.data = data;
    return fr;
  }

  public int getCode() {
    return code;
  }

  public List<Integer> getCodeList() {
    return codeList;
  }

  public T getData() {
    return data;
  }

  public String getMsg() {
    return msg;
  }

  public String getReason() {
    return reason;
  }

  public boolean isOk() {
    return this.code == 0;
  }

  @Override
  public String toString() {
    return "FileResult{" + "msg='" + msg + '\'' + ", code=" + code + ", reason='" + reason + '\''
        + ", data=" + data + '}';
  }
}
