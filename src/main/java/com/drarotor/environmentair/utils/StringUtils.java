/*
 * Null-tolerant emptiness checks: null and "" both count as empty.
 */
package com.drarotor.environmentair.utils;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** 有内容时为true **/
    public static boolean checkNull(String s) {
        return !isEmpty(s);
    }
}
