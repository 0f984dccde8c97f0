package com.teldaren.rc_urcap.impl.rc_visard.modules.cad_match;

import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.generic.Commons;
import com.teldaren.rc_urcap.impl.generic.Sensor;
import com.teldaren.rc_urcap.impl.rc_visard.modules.GetPoseItem;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.data.DataModel;

/**
 * Highest level function in CadMatch module
 * Contains all the GUI and the code to generate function calls
 */
public class CadMatchGetObjectPose extends GetPoseItem {

	public CadMatchGetObjectPose(Style style, Sensor sensor, DataModel model, ProgramAPIProvider programAPIProvider) {
		// Binds GetPoseItem to the CadMatch module. "objectPoseVarLabel" is the text key for the
		// variable field label.
		super(style, sensor, model, programAPIProvider, Commons.Modules.CadMatch, "objectPoseVarLabel");
	}
}
