package kd.taxc.tctsa.common.json;

import java.util.List;

import com.alibaba.fastjson.JSON;

/**
 * JSON reading on fastjson; bad JSON throws fastjson's JSONException.
 */
public class JsonUtil {

    public static <T> List<T> fromJsonList(String json, Class<T> clazz) {
        return JSON.parseArray(json, clazz);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
}
