package com.pridalio.android.crash;

import java.util.Map;

/**
 * Supplies the fields added to a crash log when a crash happens.
 */
public interface CrashDataAdapter {

    Map<String, Object> getUserFields();
}
