/*
 * Uses GetCount for SilhouetteMatch but writes its own script and submodule hooks. It stores the
 * remaining grasps count in the variable chosen in the data model.
 */
package com.teldaren.rc_urcap.impl.rc_visard.modules.silhouette_match;

import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.generic.Commons;
import com.teldaren.rc_urcap.impl.generic.Sensor;
import com.teldaren.rc_urcap.impl.rc_visard.modules.GetCount;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.variable.Variable;

import javax.swing.JComponent;

public class SilhouetteGetRemainingGraspsCount extends GetCount {
    public SilhouetteGetRemainingGraspsCount(Style style, Sensor sensor, DataModel model, ProgramAPIProvider programAPIProvider) {
        super(style, sensor, model, programAPIProvider, Commons.Modules.SilhouetteMatch);
    }

    @Override
    public void generateScript(ScriptWriter writer) {
        // The chosen Variable is read from the model under STORE_COUNT_VARIABLE, and its display
        // name becomes the target of the assignment.
        String count_var_name = model.get("STORE_COUNT_VARIABLE", (Variable) null).getDisplayName();
        writer.assign(count_var_name, "rc_get_silhouette_remaining_grasps_count(\"" + sensor.Ip + "\", \"" + sensor.Pipeline + "\")");
    }

    // Only the global variables need loading here.
    @Override
    public void renderUISubmodule(JComponent panel) {
        loadGlobalVariables();
    }

    @Override
    public boolean isDefinedSubmodule() {
        // The submodule has no fields of its own to check, so this part always reports defined.
        return true;
    }
}
