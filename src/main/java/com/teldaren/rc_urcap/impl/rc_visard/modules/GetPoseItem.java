/*
 * Fetches a detected object pose with no extra settings. The constructor picks the per-module
 * script function, and both script generation and validation fall through to the base class
 * behaviour. It has no submodule UI, and CadMatch, AprilTag, QRCode and SilhouetteMatch are the
 * only modules given a function.
 */
package com.teldaren.rc_urcap.impl.rc_visard.modules;

import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.generic.Commons;
import com.teldaren.rc_urcap.impl.generic.Sensor;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;

import javax.swing.JComponent;

public class GetPoseItem extends GetPose {

    public GetPoseItem(Style style, Sensor sensor, DataModel model, ProgramAPIProvider programAPIProvider,Commons.Modules module, String labelKey){
        super(style, sensor, model, programAPIProvider, module, labelKey);
        // The chosen name is the script function that generateScriptBase in the parent is expected
        // to call with the sensor details.
        if (module.equals(Commons.Modules.CadMatch))
            this.function = "rc_get_cad_pose";
        else if (module.equals(Commons.Modules.AprilTag))
            this.function = "rc_assign_at_pose";
        else if (module.equals(Commons.Modules.QRCode))
            this.function = "rc_assign_qr_pose";
         else if (module.equals(Commons.Modules.SilhouetteMatch))
            this.function = "rc_get_sil_pose";
        else{
            // An unsupported module leaves the function null.
            System.err.print("GetPose - module not supported");
        }
    }

    @Override
    public void renderUISubmodule(JComponent panel) {
    }

    @Override
    public boolean isDefinedSubmodule() {
        // Nothing here can be misconfigured, so the submodule always reports itself as defined.
        return true;
    }

    @Override
    public void generateScript(ScriptWriter writer) {
        // Adds no orientation or pre-grasp handling; only the base pose assignment is emitted.
        super.generateScriptBase(writer);
    }
}
