/*
 * Node that writes the number of remaining detected AprilTags into a user-chosen global variable.
 * It builds on GetCount but replaces the script output and the submodule UI.
 */
package com.teldaren.rc_urcap.impl.rc_visard.modules.tags;

import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.generic.Commons;
import com.teldaren.rc_urcap.impl.generic.Sensor;
import com.teldaren.rc_urcap.impl.rc_visard.modules.GetCount;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.variable.Variable;

import javax.swing.JComponent;

public class AprilTagGetRemainingGraspsCount extends GetCount {

	public AprilTagGetRemainingGraspsCount(Style style, Sensor sensor, DataModel model,
			ProgramAPIProvider programAPIProvider) {
		super(style, sensor, model, programAPIProvider, Commons.Modules.AprilTag);
	}

	@Override
	public void generateScript(ScriptWriter writer) {
		// The target is the variable saved under STORE_COUNT_VARIABLE. Its display name becomes
		// the left side of a URScript assignment, and the right side calls
		// rc_get_at_remaining_tags_count with the sensor IP and pipeline as quoted strings.
		String count_var_name = model.get("STORE_COUNT_VARIABLE", (Variable) null).getDisplayName();
		writer.assign(count_var_name,
				"rc_get_at_remaining_tags_count(\"" + sensor.Ip + "\", \"" + sensor.Pipeline + "\")");
	}
	
	@Override
	public void renderUISubmodule(JComponent panel) {
		// The submodule adds nothing of its own to the panel beyond what loadGlobalVariables does.
		loadGlobalVariables();
	}

	@Override
	public boolean isDefinedSubmodule() {
		// Reported as configured whether or not a variable has been chosen.
		return true;
	}
}
