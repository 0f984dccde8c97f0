/*
 * Binds GetPoseLC to the SilhouetteMatch module; UI, definition check and script all come from the
 * superclass.
 */
package com.teldaren.rc_urcap.impl.rc_visard.modules.silhouette_match;

import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.generic.Commons;
import com.teldaren.rc_urcap.impl.generic.Sensor;
import com.teldaren.rc_urcap.impl.rc_visard.modules.GetPoseLC;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.data.DataModel;

public class SilhouetteGetLCPose extends GetPoseLC {
    public SilhouetteGetLCPose(Style style, Sensor sensor, DataModel model, ProgramAPIProvider programAPIProvider) {
        // The module constant is the only thing this subclass supplies.
        super(style, sensor, model, programAPIProvider, Commons.Modules.SilhouetteMatch);
    }
}
