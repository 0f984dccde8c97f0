/*
 * Builds the RC AprilTag and QR code detect and get-pose modules directly on fresh data models and
 * checks the script each one writes. Detect lines carry the sensor address, pipeline "0", the
 * typed id quoted and the size unquoted. Get-pose lines assign the sensor's results to the node's
 * variables.
 */
package com.teldaren.rc_urcap.impl;

import static com.teldaren.rc_urcap.impl.JobsFixture.CREATE_NEW;
import static com.teldaren.rc_urcap.impl.JobsFixture.choose;
import static com.teldaren.rc_urcap.impl.JobsFixture.find;
import static com.teldaren.rc_urcap.impl.JobsFixture.poseNode;
import static com.teldaren.rc_urcap.impl.JobsFixture.script;
import static com.teldaren.rc_urcap.impl.JobsFixture.variable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teldaren.rc_urcap.impl.rc_visard.modules.IModules;
import com.teldaren.rc_urcap.impl.rc_visard.modules.tags.AprilTagDetect;
import com.teldaren.rc_urcap.impl.rc_visard.modules.tags.AprilTagGetPose;
import com.teldaren.rc_urcap.impl.rc_visard.modules.tags.QrCodeDetect;
import com.teldaren.rc_urcap.impl.rc_visard.modules.tags.QrCodeGetPose;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import polyscope.DataModelImpl;

/**
 * The AprilTag and QR code modules (RC variant), created behind the licence check as the program
 * node would. Their tag id and size are optional, so a detect node is always defined.
 */
public class TagModulesTest {
	private static JobsFixture fixture;
	/**
	 * Holds the argument text from fixture.at() closed by ')' and a newline, the shared tail of
	 * each get call.
	 */
	private static String at;

	@BeforeClass
	public static void start() throws Exception {
		fixture = new JobsFixture(Style.Versions.RC);
		at = fixture.at() + ")\n";
	}

	@AfterClass
	public static void stop() throws Exception {
		fixture.stop();
	}

	/** Types the tag id and its size in mm into the detect node. */
	private static String detect(IModules detect, String id, String size) {
		// Each call renders the UI anew: field 0 takes the id and field 1 the size, and the script
		// is read after both are typed.
		List<JTextField> fields = find(detect.renderUI(), JTextField.class);
		fixture.type(fields.get(0), id);
		fixture.type(fields.get(1), size);
		return script(detect);
	}

	@Test
	public void aprilTagDetectsTheTagOfTheIdAndSizeAndGivesItsPoseAndId() {
		AprilTagDetect detect = new AprilTagDetect(fixture.style, fixture.sensor(), new DataModelImpl(), fixture.api());
		assertEquals("rc_trigger_detect_at(\"" + fixture.sensorStandIn.ip + "\",\"0\",\"36h11_1\",40)\n",
				detect(detect, "36h11_1", "40"));

		DataModel model = new DataModelImpl();
		AprilTagGetPose getPose = new AprilTagGetPose(fixture.style, fixture.sensor(), model, fixture.api());
		// poseNode gives the name of the pose variable, whose assignment must follow the tag id's.
		String pose = poseNode(getPose, model);
		// Choosing CREATE_NEW in combo 1 gives the tag id a variable, so the script assigns the id
		// first and the pose second.
		choose(find(getPose.renderUI(), JComboBox.class).get(1), CREATE_NEW);
		assertTrue(script(getPose).startsWith(variable(model, "GRASP_ID_VARIABLE") + " = rc_get_at_tag_id" + at + pose
				+ " = rc_assign_at_pose" + at));
	}

	@Test
	public void qrCodeDetectsTheCodeOfTheIdAndSizeAndGivesItsPose() {
		QrCodeDetect detect = new QrCodeDetect(fixture.style, fixture.sensor(), new DataModelImpl(), fixture.api());
		assertEquals("rc_trigger_detect_qr(\"" + fixture.sensorStandIn.ip + "\",\"0\",\"station_A\",50)\n",
				detect(detect, "station_A", "50"));

		DataModel model = new DataModelImpl();
		QrCodeGetPose getPose = new QrCodeGetPose(fixture.style, fixture.sensor(), model, fixture.api());
		String pose = poseNode(getPose, model);
		// No id variable is chosen for the QR node, so its script starts with the pose.
		assertTrue(script(getPose).startsWith(pose + " = rc_assign_qr_pose" + at));
	}
}
