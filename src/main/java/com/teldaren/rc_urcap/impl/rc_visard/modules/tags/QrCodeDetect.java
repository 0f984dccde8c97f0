/*
 * QR code variant of the tag detection node. It passes TagType.QR, so TagDetectDetect uses the QR
 * visualization paths and the rc_trigger_detect_qr script call.
 */
package com.teldaren.rc_urcap.impl.rc_visard.modules.tags;

import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.generic.Sensor;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.data.DataModel;

public class QrCodeDetect extends TagDetectDetect {

	public QrCodeDetect(Style style, Sensor sensor, DataModel model, ProgramAPIProvider programAPIProvider) {
		super(style, sensor, model, programAPIProvider, TagType.QR);
	}

}
