/*
 * Writes one script line that stores, in a user-chosen variable, the count that the
 * SilhouetteMatch daemon call returns for the sensor and pipeline.
 */
package com.teldaren.rc_urcap.impl.rc_visard.modules.silhouette_match;

import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.generic.Sensor;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.variable.Variable;

/**
 * Stores the number of detected SilhouetteMatch objects not yet handed out in a variable chosen by
 * the user.
 */
public class SilhouetteGetRemainingItemsCount extends SilhouetteGetRemainingGraspsCount {
    public SilhouetteGetRemainingItemsCount(Style style, Sensor sensor, DataModel model, ProgramAPIProvider programAPIProvider) {
        super(style, sensor, model, programAPIProvider);
        // Assigned after super, so these texts replace whatever the parent constructor set.
        label = textResource.getStringByKey("RemainingItemsCount");
        info = textResource.getStringByKey("RemainingItemsCountInfo");
    }

    @Override
    public void generateScript(ScriptWriter writer) {
        // A variable must already be stored under STORE_COUNT_VARIABLE; the node only becomes
        // defined once rendering has created it, as the tests check.
        String count_var_name = model.get("STORE_COUNT_VARIABLE", (Variable) null).getDisplayName();
        // This yields a line such as <variable> = rc_get_silhouette_remaining_items_count("<ip>",
        // "0"), a function that the generated program defines to ask the daemon.
        writer.assign(count_var_name, "rc_get_silhouette_remaining_items_count(\"" + sensor.Ip + "\", \"" + sensor.Pipeline + "\")");
    }
}
