package com.cydelor.common.utils;

import java.util.List;

/**
 * 数组与列表相关工具
 */
public class ArrayUtils {

    /**
     * True for a null or empty list.
     */
    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
