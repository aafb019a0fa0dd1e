// Stand-in of the host platform: JSON serialisation.
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class SerializationUtils {
    /** Plain JSON: map keys are written as text. */
    public static String toJsonString(Object obj) {
        return JSON.toJSONString(obj, SerializerFeature.WriteNonStringKeyAsString);
    }

    public static <T> T fromJsonString(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }
}
