package com.ZensaRen.utils.string;

import java.util.Map;

public class StringUtil {

    /**
     * 把参数表展开成 key1, value1, key2, value2 ... 的数组, 值都转成字符串 (Presenter 的 String... 参数)。
     */
    public static String[] mapToStringArray(Map<String, Object> map) {
        String[] params = new String[map.size() * 2];
        int i = 0;
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            params[i++] = entry.getKey();
            params[i++] = String.valueOf(entry.getValue());
        }
        return params;
    }
}
