package com.teldaren.rc_urcap.impl;

import static com.teldaren.rc_urcap.impl.JobsFixture.choose;
import static com.teldaren.rc_urcap.impl.JobsFixture.find;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.teldaren.rc_urcap.impl.dto.GetGraspsResponseDTO;
import com.teldaren.rc_urcap.impl.rc_visard.modules.schunk.SetStroke;
import com.ur.urcap.api.domain.tcp.TCPContributionModel;

import java.awt.Container;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import polyscope.DataModelImpl;

/**
 * The SCHUNK variant: the stroke node, the gripper tab and grasp teaching.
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

	@After
	public void closeInstallation() {
		fixture.installation.closeView();
	}

	/** Opens the installation node on one of its tabs as a user does. */
	private static Container openTab(int index) {
		fixture.installation.openView();
		JTabbedPane tabs = find(fixture.polyScope.installationPanel(), JTabbedPane.class).get(0);
		tabs.setSelectedIndex(0);
		tabs.setSelectedIndex(index);
		return (Container) tabs.getComponentAt(index);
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
	public void choosingAGripperInstallsItsTcp() {
		TCPContributionModel tcps = fixture.installation.getProvider().getInstallationAPI().getTCPContributionModel();
		assertNull(tcps.getTCP("SCHUNK_TCP"));

		choose(find(openTab(1), JComboBox.class).get(0), "schunk_egp");

		assertEquals("schunk_egp", fixture.installation.getGripper());
		assertNotNull(tcps.getTCP("SCHUNK_TCP"));
	}

	@Test
	public void graspTeachingSavesTheRobotPoseInTheObjectFrameIntoTheSensor() throws Exception {
		fixture.installation.setGripperID("schunk_egp");
		Container tab = openTab(2);
		choose(find(tab, JComboBox.class).get(0), "plate");
		List<JButton> buttons = find(tab, JButton.class);
		buttons.get(0).doClick(0);
		fixture.polyScope.pendingInput().enter("taught");
		buttons.get(1).doClick(0);
		fixture.polyScope.setRobotPose(0.3, -0.2, 0.5, 0, 0, Math.PI / 2);
		buttons.get(2).doClick(0);

		GetGraspsResponseDTO.ResponseDTO.GraspDTO[] grasps = RequestHelper.getResponseAsObject("http://"
				+ fixture.sensorStandIn.ip + "/api/v2/pipelines/0/nodes/rc_silhouettematch/services/get_grasps", "PUT",
				GetGraspsResponseDTO.class, "{\"args\":{\"grasp_ids\":[\"taught\"]}}").response.grasps;
		assertEquals(1, grasps.length);
		assertEquals("plate", grasps[0].template_id);
		// The plate lies unrotated at (0.05, -0.1, 0.87) in the external frame of the static sensor;
		// the grasp's quaternion is (w, x, y, z) = ±(0.7071, 0, 0, 0.7071).
		GetGraspsResponseDTO.ResponseDTO.GraspDTO.PoseDTO pose = grasps[0].pose;
		assertArrayEquals(new float[] {0.25f, -0.1f, -0.37f, 0, 0}, new float[] {pose.position.x, pose.position.y,
				pose.position.z, pose.orientation.x, pose.orientation.y}, 1e-4f);
		assertEquals(1, Math.abs(pose.orientation.w + pose.orientation.z) * Math.sqrt(0.5), 1e-4);
	}
}
