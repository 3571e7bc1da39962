package com.rensavex.common.report.wa;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;

/**
 * JSON for the analytics requests: fields are written under their own names.
 */
public class WJson {
    private static final SerializeConfig FIELDS = new SerializeConfig(true);

    public String toJson(Object object) {
        return JSON.toJSONString(object, FIELDS);
    }

    public <T> T fromJson(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }
}
