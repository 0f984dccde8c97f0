/*
 * Box-pick variant of GetPoseLC that adds no behavior of its own. Its constructor forwards all its
 * arguments to GetPoseLC and adds Commons.Modules.BoxPick as the module.
 */
package com.teldaren.rc_urcap.impl.rc_visard.modules.box_pick;

import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.generic.Commons;
import com.teldaren.rc_urcap.impl.generic.Sensor;
import com.teldaren.rc_urcap.impl.rc_visard.modules.GetPoseLC;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.data.DataModel;

public class BoxPickGetLCPose extends GetPoseLC {

    public BoxPickGetLCPose(Style style, Sensor sensor, DataModel model, ProgramAPIProvider programAPIProvider) {
        super(style, sensor, model, programAPIProvider, Commons.Modules.BoxPick);
    }

}
