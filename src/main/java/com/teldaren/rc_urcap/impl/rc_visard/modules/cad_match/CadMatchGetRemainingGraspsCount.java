/*
 * Remaining-grasps count node for the CAD matching module. GetCount supplies the count variable
 * and its UI, and this class supplies only the script call that fills it. It has no inputs of its
 * own.
 */
package com.teldaren.rc_urcap.impl.rc_visard.modules.cad_match;

import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.generic.Commons;
import com.teldaren.rc_urcap.impl.generic.Sensor;
import com.teldaren.rc_urcap.impl.rc_visard.modules.GetCount;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.variable.Variable;

import javax.swing.JComponent;

/**
 * Highest level function in CadMatch module
 * Contains all the GUI and the code to generate function calls
 */
public class CadMatchGetRemainingGraspsCount extends GetCount {

	public CadMatchGetRemainingGraspsCount(Style style, Sensor sensor, DataModel model, ProgramAPIProvider
			programAPIProvider) {
		super(style, sensor, model, programAPIProvider, Commons.Modules.CadMatch);
	}

	@Override
	public void generateScript(ScriptWriter writer) {
		// Reads the variable stored under STORE_COUNT_VARIABLE; a node without one would throw
		// here.
		String count_var_name=model.get("STORE_COUNT_VARIABLE", (Variable) null).getDisplayName();
		// For a variable named n, this writes n = rc_get_cad_remaining_grasps_count("<sensor ip>",
		// "<pipeline>").
		writer.assign(count_var_name, "rc_get_cad_remaining_grasps_count(\"" + sensor.Ip + "\", \"" + sensor.Pipeline +
				"\")");
	}

	@Override
	public void renderUISubmodule(JComponent panel) {
		// Only reloads the variable list and leaves the panel untouched.
		loadGlobalVariables();
	}

	@Override
	public boolean isDefinedSubmodule() {
		// No extra fields exist, so this submodule never makes the node undefined.
		return true;
	}
}
