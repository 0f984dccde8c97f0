/*
 * Specialises GetCount for the ItemPick module. generateScript assigns the result of
 * rc_get_ip_remaining_grasps_count, called with the sensor IP and pipeline, to the program
 * variable stored under STORE_COUNT_VARIABLE. The submodule UI only loads the global variables,
 * and the submodule always counts as defined.
 */
package com.teldaren.rc_urcap.impl.rc_visard.modules.item_pick;

import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.generic.Commons;
import com.teldaren.rc_urcap.impl.generic.Sensor;
import com.teldaren.rc_urcap.impl.rc_visard.modules.GetCount;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.variable.Variable;

import javax.swing.JComponent;

public class ItemPickGetRemainingGraspsCount extends GetCount {

	public ItemPickGetRemainingGraspsCount(Style style, Sensor sensor, DataModel model, ProgramAPIProvider programAPIProvider) {
		super(style, sensor, model, programAPIProvider, Commons.Modules.ItemPick);
	}

	@Override
	public void generateScript(ScriptWriter writer) {
		// A variable must already be stored under this key. Otherwise the null default is returned
		// and getDisplayName throws a NullPointerException.
		String count_var_name = model.get("STORE_COUNT_VARIABLE", (Variable) null).getDisplayName();
		writer.assign(count_var_name,
				"rc_get_ip_remaining_grasps_count(\"" + sensor.Ip + "\", \"" + sensor.Pipeline + "\")");

	}

	@Override
	public void renderUISubmodule(JComponent panel) {

		loadGlobalVariables();
	}

	@Override
	public boolean isDefinedSubmodule() {
		// No extra field here can be invalid, so whether the node is defined is left to the base
		// class.
		return true;
	}

}
