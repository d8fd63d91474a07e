/*
 * Hands out CommonLog instances. Both get methods lazily create one shared static instance and
 * return it on every call, passing setTag the default tag when the keyword is null or empty.
 * createNewLog builds a fresh instance on each call.
 */
package com.synerex.manager.log;

public class Log {
    private static final String TAG = "all_share";
    private static CommonLog log = null;

    public static CommonLog get() {
        if (log == null) {
            log = new CommonLog();
        }
        log.setTag(TAG);
        return log;
    }

    public static CommonLog get(String keyword) {
        if (log == null) {
            log = new CommonLog();
        }
        if (keyword == null || keyword.length() < 1) {
            log.setTag(TAG);
        } else {
            log.setTag(keyword);
        }
        return log;
    }

    public static CommonLog createNewLog(String tag) {
        CommonLog temp = new CommonLog();
        temp.setTag(tag);
        return temp;
    }
}
