/*
 * Declares a single callback that updates the module and function for a named sensor.
 */
package com.teldaren.rc_urcap.impl.rc_visard;

public interface MyCustomApi {
    void updateModulesAndFunctions(String moduleName, String functionName, String sensorName);
}
