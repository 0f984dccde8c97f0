package com.teldaren.rc_urcap.impl;

import static com.teldaren.rc_urcap.impl.JobsFixture.choose;
import static com.teldaren.rc_urcap.impl.JobsFixture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teldaren.rc_urcap.impl.rc_visard.modules.cad_match.CadMatchDetect;
import com.teldaren.rc_urcap.impl.rc_visard.modules.schunk.SetStroke;
import com.ur.urcap.api.domain.data.DataModel;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import polyscope.DataModelImpl;

/**
 * The SCHUNK variant's stroke node. Its gripper tab and grasp teaching are in
 * InstallationNodeRulesTest, on a sensor whose gripper TCP is turned.
 */
public class SchunkJobsTest {
	private static JobsFixture fixture;

	@BeforeClass
	public static void start() throws Exception {
		fixture = new JobsFixture(Style.Versions.SCHUNK);
	}

	@AfterClass
	public static void stop() throws Exception {
		fixture.stop();
	}

	@Test
	public void setStrokeSetsTheManualStrokeOfTheInstalledGripper() {
		// The stroke is offered under SilhouetteMatch, so with the licence refused the module is
		// created behind the licence check.
		fixture.installation.setGripperID("schunk_egp");
		SetStroke stroke = new SetStroke(fixture.style, fixture.sensor(), new DataModelImpl(), fixture.api());
		JComponent panel = stroke.renderUI();
		choose(find(panel, JComboBox.class).get(0), "Manual");
		assertFalse(stroke.isDefined());

		fixture.type(find(panel, JTextField.class).get(0), "12");

		assertTrue(stroke.isDefined());
		assertEquals("rc_set_stroke_schunk(\"" + fixture.sensorStandIn.ip + "\", \"0\", \"schunk_egp\",12)\n",
				JobsFixture.script(stroke));
	}

	@Test
	public void collisionCheckingWithoutTheInstalledGripperIsNotDefined() {
		// No gripper installed, as read back from a saved installation: an empty string of its own.
		fixture.installation.setGripperID(new String(""));
		DataModel model = new DataModelImpl();
		model.set("object_id", "housing");
		model.set("check_collisions", true);
		model.set("method", "off");
		for (String offset : new String[] {"offset_x", "offset_y", "offset_z"})
			model.set(offset, 0);
		assertFalse(new CadMatchDetect(fixture.style, fixture.sensor(), model, fixture.api()).isDefined());
	}
}
