/*
 * Pose retrieval node for QR code results. It reuses GetPoseItem with the QRCode module and the
 * name getQRPose passed to its constructor.
 */
package com.teldaren.rc_urcap.impl.rc_visard.modules.tags;

import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.generic.Commons;
import com.teldaren.rc_urcap.impl.generic.Sensor;
import com.teldaren.rc_urcap.impl.rc_visard.modules.GetPoseItem;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.data.DataModel;

public class QrCodeGetPose extends GetPoseItem {

	public QrCodeGetPose(Style style, Sensor sensor, DataModel model, ProgramAPIProvider programAPIProvider) {
		super(style, sensor, model, programAPIProvider, Commons.Modules.QRCode, "getQRPose");
	}

}
