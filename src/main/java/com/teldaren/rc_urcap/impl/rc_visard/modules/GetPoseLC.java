/*
 * Fetches the load carrier pose for ItemPick, BoxPick, CadMatch or SilhouetteMatch. The
 * constructor supplies the label key and picks the module's script function. The script comes
 * entirely from the base class. There are no extra UI widgets, and validation always passes.
 */
package com.teldaren.rc_urcap.impl.rc_visard.modules;

import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.generic.Commons;
import com.teldaren.rc_urcap.impl.generic.Sensor;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;

import javax.swing.JComponent;

public class GetPoseLC extends GetPose {

    public GetPoseLC(Style style, Sensor sensor, DataModel model, ProgramAPIProvider programAPIProvider, Commons.Modules module){
        super(style, sensor, model, programAPIProvider, module, "lcPoseVarLabel");
        // AprilTag, QRCode and other modules without a match leave the function null.
        if (module.equals(Commons.Modules.ItemPick))
            this.function = "rc_get_ip_lc_pose";
        else if (module.equals(Commons.Modules.BoxPick))
            this.function = "rc_get_bp_lc_pose";
        else if (module.equals(Commons.Modules.CadMatch))
            this.function = "rc_get_cad_lc_pose";
        else if (module.equals(Commons.Modules.SilhouetteMatch))
            this.function = "rc_get_sil_lc_pose";
        
    }

    @Override
    public void renderUISubmodule(JComponent panel) {
    }

    @Override
    public boolean isDefinedSubmodule() {
        // No settings beyond the base pose variable exist here, so the submodule always reports
        // itself as defined.
        return true;
    }

    @Override
    public void generateScript(ScriptWriter writer) {
        // Emits only the base pose assignment using the load-carrier function chosen in the
        // constructor.
        super.generateScriptBase(writer);
    }
}
