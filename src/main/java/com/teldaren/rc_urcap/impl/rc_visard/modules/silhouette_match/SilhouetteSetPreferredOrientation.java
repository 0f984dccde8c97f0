/*
 * Preferred-orientation node for the SilhouetteMatch module. All of its UI and script behaviour
 * comes from SetPreferredOrientation; this class only passes the module identifier to the
 * superclass constructor.
 */
package com.teldaren.rc_urcap.impl.rc_visard.modules.silhouette_match;

import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.generic.Commons;
import com.teldaren.rc_urcap.impl.generic.Sensor;
import com.teldaren.rc_urcap.impl.rc_visard.modules.SetPreferredOrientation;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.data.DataModel;

public class SilhouetteSetPreferredOrientation extends SetPreferredOrientation {

	public SilhouetteSetPreferredOrientation(Style style, Sensor sensor, DataModel model,
			ProgramAPIProvider programAPIProvider) {
		super(style, sensor, model, programAPIProvider, Commons.Modules.SilhouetteMatch);
	}

}
