package com.teldaren.rc_urcap.impl;

import javax.swing.JToggleButton;

/**
 * A sensor tab button. sensorVariableName ("SENSOR_1" to "SENSOR_3") is the prefix of the sensor's
 * DataModel keys, such as SENSOR_1_IP.
 */
public class CustomToggleButton extends JToggleButton {
	public final String sensorVariableName;

	public CustomToggleButton(String sensorVariableName) {
		this.sensorVariableName = sensorVariableName;
	}
}
