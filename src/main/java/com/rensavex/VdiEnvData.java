package com.rensavex;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Description: 环境数据
 */

public class VdiEnvData {

  /**
   * 环境数据
   */
  public final static Map<String, String> envData = new HashMap<>();

  /**
   * 数据更新监听器
   */
  public static DataUpdateListener listener;

  public interface DataUpdateListener {
    /**
     * 数据更新回调
     *
     * @param key   更新的键
     * @param value 更新的值
     */
    void onUpdate(String key, String value);
  }

  /**
   * Returns a read-only copy taken under the lock, so later puts are not visible through it.
   */
  public static Map<String, String> getEnvData() {
    synchronized (envData) {
      return Collections.unmodifiableMap(new HashMap<>(envData));
    }
  }

  /**
   * Null or blank keys are ignored; null values are stored. The listener runs while the envData
   * lock is held.
   */
  public static void put(String key, String value) {
    if (key == null || "".equals(key.trim())) {
      return;
    }
    synchronized (envData) {
      envData.put(key, value);
      if (listener != null) {
        listener.onUpdate(key, value);
      }
    }
  }

  /**
   * Uses the same lock as put, so the change takes effect between puts.
   */
  public static void setListener(DataUpdateListener l) {
    synchronized (envData) {
      listener = l;
    }
  }
}
