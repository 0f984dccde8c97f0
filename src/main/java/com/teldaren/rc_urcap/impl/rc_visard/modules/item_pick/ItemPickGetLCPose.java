/*
 * Binds the shared GetPoseLC behaviour to the ItemPick module by passing Commons.Modules.ItemPick
 * to its constructor. The class overrides nothing, so the base class behaviour applies as it is.
 */
package com.teldaren.rc_urcap.impl.rc_visard.modules.item_pick;

import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.generic.Commons;
import com.teldaren.rc_urcap.impl.generic.Sensor;
import com.teldaren.rc_urcap.impl.rc_visard.modules.GetPoseLC;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.data.DataModel;

public class ItemPickGetLCPose extends GetPoseLC {

	public ItemPickGetLCPose(Style style, Sensor sensor, DataModel model, ProgramAPIProvider programAPIProvider) {
		super(style, sensor, model, programAPIProvider, Commons.Modules.ItemPick);
	}

}
