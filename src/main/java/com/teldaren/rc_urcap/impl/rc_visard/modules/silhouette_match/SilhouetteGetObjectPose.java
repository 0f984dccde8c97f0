/*
 * Binds GetPoseItem to the SilhouetteMatch module with the objectPoseVarLabel text key; all
 * behaviour comes from the superclass.
 */
package com.teldaren.rc_urcap.impl.rc_visard.modules.silhouette_match;

import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.generic.Commons;
import com.teldaren.rc_urcap.impl.generic.Sensor;
import com.teldaren.rc_urcap.impl.rc_visard.modules.GetPoseItem;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.data.DataModel;

public class SilhouetteGetObjectPose extends GetPoseItem {
    public SilhouetteGetObjectPose(Style style, Sensor sensor, DataModel model, ProgramAPIProvider programAPIProvider) {
        // Supplies the module constant and the text key for the pose variable label.
        super(style, sensor, model, programAPIProvider, Commons.Modules.SilhouetteMatch, "objectPoseVarLabel");
    }
}
