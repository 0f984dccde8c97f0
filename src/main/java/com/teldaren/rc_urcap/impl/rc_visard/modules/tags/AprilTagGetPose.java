/*
 * Pose retrieval node for AprilTag results. It reuses GetPoseGrasp unchanged and only tells it
 * which module to target through Commons.Modules.AprilTag.
 */
package com.teldaren.rc_urcap.impl.rc_visard.modules.tags;

import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.generic.Commons;
import com.teldaren.rc_urcap.impl.generic.Sensor;
import com.teldaren.rc_urcap.impl.rc_visard.modules.GetPoseGrasp;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.data.DataModel;

public class AprilTagGetPose extends GetPoseGrasp {

	public AprilTagGetPose(Style style, Sensor sensor, DataModel model, ProgramAPIProvider programAPIProvider) {
		super(style, sensor, model, programAPIProvider, Commons.Modules.AprilTag);
	}

}
