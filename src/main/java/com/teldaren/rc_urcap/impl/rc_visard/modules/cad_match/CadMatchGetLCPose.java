package com.teldaren.rc_urcap.impl.rc_visard.modules.cad_match;

import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.generic.Commons;
import com.teldaren.rc_urcap.impl.generic.Sensor;
import com.teldaren.rc_urcap.impl.rc_visard.modules.GetPoseLC;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.data.DataModel;

/**
 * Highest level function in CadMatch module
 * Contains all the GUI and the code to generate function calls
 */
public class CadMatchGetLCPose extends GetPoseLC {

	/**
	 * Binds GetPoseLC to the CadMatch module. All UI and script generation come from the parent.
	 */
	public CadMatchGetLCPose(Style style, Sensor sensor, DataModel model, ProgramAPIProvider programAPIProvider) {
		super(style, sensor, model, programAPIProvider, Commons.Modules.CadMatch);
	}
}
