/*
 * Callback that receives a file operation's FileResult carrying a value of type T.
 */
package com.rensavex;

/**
 * Description: 文件操作结果回调
 */
public interface FileResultCallback<T> {
  void callback(FileResult<T> result);
}
