/*
 * Converts a JSON string or any object to the target class; non-string input is first serialized
 * with fastjson, so maps or other beans convert by matching property names.
 */
package com.zw.protocol.util;

import com.alibaba.fastjson.JSON;

public class JSONUtil {

    /** JSON 文本或对象转为指定类型 */
    public static <T> T stringToOjbect(Object obj, Class<T> clazz) {
        return JSON.parseObject(obj instanceof String ? (String) obj : JSON.toJSONString(obj), clazz);
    }
}
