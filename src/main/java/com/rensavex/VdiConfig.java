/*
 * Static entry points that forward base URL, log level and log output settings to the shared
 * BaseUrlConfig and Logger.
 */
package com.rensavex;

import com.rensavex.common.base.Logger;
import com.rensavex.vdi.BaseUrlConfig;

/**
 * Description: VDI / 公共配置类
 */

public class VdiConfig {

  public static void setBaseUrl(String baseUrl) {
    BaseUrlConfig.setBaseUrl(baseUrl);
  }

  /**
   * 设置日志级别
   *
   * @param logLevel Log.VERBOSE
   *                 Log.DEBUG
   *                 Log.INFO
   *                 Log.WARN
   *                 Log.ERROR
   */
  public static void logLevel(int logLevel) {
    Logger.setLogLevel(logLevel);
  }


  public static void setLogProxy(LogProxy proxy) {
    // Adapts the public LogProxy to Logger's own proxy interface, forwarding every argument
    // unchanged.
    Logger.setLogger(new Logger.LogProxy() {
      @Override
      public void log(int level, String tag, String msg, Throwable tr) {
        proxy.log(level, tag, msg, tr);
      }
    });
  }

  /**
   * Lets callers route logs without depending on Logger's interface.
   */
  public interface LogProxy {
    void log(int level, String tag, String msg, Throwable tr);
  }

}
