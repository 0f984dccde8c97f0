/*
 * Shares one PolyScope, installation, view and data model across all tests. setUp serves a changed
 * copy of the scene from a new sensor and sets Style.CUSTOMER to SCHUNK before PolyScope starts,
 * and tearDown restores both. Each test closes the view afterwards, and tests that point
 * SENSOR_1_IP at another sensor restore it in a finally block, so later tests see the first sensor
 * again. Tab views are mostly built on bare panels with createMenu and updateMenu, while
 * graspTeachingTab opens the real node.
 */
package com.teldaren.rc_urcap.impl.installation_node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.teldaren.rc_urcap.impl.JobsFixture;
import com.teldaren.rc_urcap.impl.RequestHelper;
import com.teldaren.rc_urcap.impl.SensorStandIn;
import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.V5Style;
import com.teldaren.rc_urcap.impl.generic.helpers.RobotPoseHelper;
import com.teldaren.rc_urcap.impl.language.TextResource;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.io.DigitalIO;
import com.ur.urcap.api.domain.tcp.TCPContributionModel;
import com.ur.urcap.api.domain.value.Rotation;
import com.ur.urcap.api.domain.value.simple.Angle;

import java.awt.Container;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import polyscope.PolyScope;

/**
 * The installation node in the SCHUNK variant: rules of its rc_visard and customer tabs, and the
 * jobs of its gripper tab and grasp teaching. The sensor's scene is the stand-in's, robot-mounted,
 * with the first gripper's TCP turned by the quaternion (0.5, 0.5, 0.5, 0.5) and a "washer" object.
 */
public class InstallationNodeRulesTest {
	private static final Style style = new V5Style();
	private static final TextResource texts = new TextResource(Locale.getDefault());
	private static Style.Versions customer;
	private static String sceneJson;
	private static SensorStandIn sensor;
	private static PolyScope polyScope;
	private static RcVisardInstallationNodeContribution installation;
	private static RcVisardInstallationNodeView view;
	private static DataModel model;

	@BeforeClass
	public static void setUp() throws Exception {
		JsonObject scene = JsonParser.parseString(SensorStandIn.scene()).getAsJsonObject();
		// All four components set to 0.5 give a unit quaternion, the turn checked in the TCP test.
		JsonObject turned = scene.getAsJsonArray("grippers").get(0).getAsJsonObject().getAsJsonObject("tcp_pose_flange")
				.getAsJsonObject("orientation");
		for (String axis : new String[] {"x", "y", "z", "w"})
			turned.addProperty(axis, 0.5);
		// A washer whose one grasp is not the plate's.
		scene.getAsJsonObject("templates").getAsJsonArray("rc_silhouettematch").add(JsonParser.parseString("{\"id\": \"washer\"}"));
		// A deep copy of the third grasp leaves the original unchanged; only its id and template
		// are replaced.
		JsonObject washerCentre = scene.getAsJsonArray("grasps").get(2).getAsJsonObject().deepCopy();
		washerCentre.addProperty("id", "washer_centre");
		washerCentre.addProperty("template_id", "washer");
		scene.getAsJsonArray("grasps").add(washerCentre);
		scene.addProperty("robot_mounted", true);
		// Kept so a test can start a second sensor on a variant of the same scene.
		sceneJson = scene.toString();
		sensor = SensorStandIn.onScene(sceneJson);

		// Saved so tearDown can put back the global for other test classes.
		customer = Style.CUSTOMER;
		Style.CUSTOMER = Style.Versions.SCHUNK;
		polyScope = PolyScope.start();
		installation = (RcVisardInstallationNodeContribution) polyScope.installation();
		view = (RcVisardInstallationNodeView) polyScope.installationView();
		model = polyScope.installationModel();
		model.set("SENSOR_1_IP", sensor.ip);
	}

	@AfterClass
	public static void tearDown() throws Exception {
		Style.CUSTOMER = customer;
		polyScope.stop();
		sensor.stop();
	}

	@After
	public void closeView() {
		installation.closeView();
	}

	private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Polls for up to 10 s (1000 × 10 ms), then asserts once more so a timeout fails with the
		// message.
		for (int i = 0; i < 1000 && !condition.call(); i++) {
			Thread.sleep(10);
		}
		assertTrue(what, condition.call());
	}

	@Test
	public void choosingTheTurnedGripperInstallsItsTcpAsRotationVector() {
		TCPContributionModel tcps = installation.getProvider().getInstallationAPI().getTCPContributionModel();
		// No SCHUNK TCP exists before the choice, so its presence afterwards comes from choosing
		// the gripper.
		assertNull(tcps.getTCP("SCHUNK_TCP"));
		SchunkInstlationView tab = new SchunkInstlationView(style, texts);
		tab.createMenu(new JPanel(), installation);
		tab.updateMenu();

		JobsFixture.choose(tab.gripperField, "schunk_egp");

		assertEquals("schunk_egp", installation.getGripper());
		assertNotNull(tcps.getTCP("SCHUNK_TCP"));
		// PolyScope's TCP model gives no offset back; the one it got is the tab's pose of the gripper.
		// 120° about (1, 1, 1): 69.28° on each axis.
		Rotation rotation = tab.gripper_map.get("schunk_egp").getRotation();
		for (double angle : new double[] {rotation.getRX(Angle.Unit.DEG), rotation.getRY(Angle.Unit.DEG), rotation.getRZ(Angle.Unit.DEG)})
			assertEquals(120 / Math.sqrt(3), angle, 1e-3);
	}

	@Test
	public void theStoredGripperOutlivesASensorThatDoesNotAnswer() throws Exception {
		// The gripper is stored while the first sensor still answers; only then is the address
		// switched to one where nothing listens.
		installation.setGripperID("schunk_egp");
		SchunkInstlationView tab = new SchunkInstlationView(style, texts);
		tab.createMenu(new JPanel(), installation);
		tab.updateMenu();
		model.set("SENSOR_1_IP", SensorStandIn.deadIp());
		try {
			// Refreshed by a click on its tab.
			JobsFixture.clicked(tab::updateMenu);
			assertEquals("schunk_egp", installation.getGripper());
		} finally {
			// Restored for later tests, which share the model.
			model.set("SENSOR_1_IP", sensor.ip);
		}
	}

	/** The items of a dropdown after its leading empty entry. */
	private static List<Object> items(JComboBox<?> combo) {
		List<Object> items = new ArrayList<Object>();
		// Starts at 1 to skip the empty entry at index 0.
		for (int i = 1; i < combo.getItemCount(); i++)
			items.add(combo.getItemAt(i));
		return items;
	}

	@Test
	public void anotherSensorsGrippersAndObjectsReplaceTheListedOnes() throws Exception {
		// As many grippers and objects as the first sensor, one of each with another id.
		SensorStandIn other = SensorStandIn.onScene(sceneJson.replace("\"schmalz_ecbpi\"", "\"schmalz_other\"")
				.replace("\"plate\"", "\"disc\""));
		installation.setGripperID("schunk_egp");
		SchunkInstlationView tab = new SchunkInstlationView(style, texts);
		tab.createMenu(new JPanel(), installation);
		tab.updateMenu();
		// The objects combo is captured while the first sensor is set. The view is closed before
		// the address changes and reopened after, which must refill this same combo.
		JComboBox<?> objects = JobsFixture.find(graspTeachingTab(), JComboBox.class).get(0);
		installation.closeView();
		model.set("SENSOR_1_IP", other.ip);
		try {
			tab.updateMenu();
			graspTeachingTab();
			// The stored schunk_egp is still listed, the other ids come from the second sensor,
			// and washer comes from setUp's scene.
			assertEquals(Arrays.asList("schunk_egp", "schmalz_other"), items(tab.gripperField));
			assertEquals(Arrays.asList("bracket", "disc", "washer"), items(objects));
		} finally {
			model.set("SENSOR_1_IP", sensor.ip);
			other.stop();
		}
	}

	@Test
	public void ecbpiGripperGetsItsSetupImage() {
		SchmalzInstlationView tab = new SchmalzInstlationView(style, texts);
		tab.createMenu(new JPanel(), installation);
		tab.updateMenu();
		JobsFixture.choose(tab.gripperField, "schmalz_ecbpi");
		// The second updateMenu runs with schmalz_ecbpi chosen, after which the help image must be
		// the style's setup image.
		tab.updateMenu();
		tab.closeView();
		assertEquals(style.getSetupImage().getDescription(), ((ImageIcon) tab.H2HelpImage.getIcon()).getDescription());
	}

	@Test
	public void schmalzTabStopsRefreshingOnceClosedHoweverOftenOpened() throws Exception {
		SchmalzInstlationView tab = new SchmalzInstlationView(style, texts);
		JPanel panel = new JPanel();
		tab.createMenu(panel, installation);
		// Two updateMenu calls stand for opening the tab twice, and the one closeView must still
		// stop every refresh they started.
		tab.updateMenu();
		tab.updateMenu();
		tab.closeView();
		// The sleep and empty invokeAndWait let queued work on the event thread finish before
		// suction is switched on.
		Thread.sleep(100);
		EventQueue.invokeAndWait(() -> {});
		DigitalIO suction = new IOHandler(installation.getProgramAPI().getIOModel()).getDigitalIO("tool_out[1]");
		try {
			suction.setValue(true);
			Thread.sleep(1200);
			JButton suck = JobsFixture.find(panel, JButton.class).get(0);
			// After 1.2 s with suction on, the button must still show suction inactive, so nothing
			// refreshed it.
			assertEquals(style.getSuctionInActive().getDescription(), ((ImageIcon) suck.getIcon()).getDescription());
		} finally {
			suction.setValue(false);
		}
	}

	@Test
	public void aRobotWithoutRotationHasTheIdentityOrientation() {
		polyScope.setRobotPose(0.2, 0.3, 0.4, 0, 0, 0);
		// A zero rotation vector must give the quaternion with w = 1.
		assertEquals(1.0, new RobotPoseHelper().getJsonPose().getAsJsonObject("orientation").get("w").getAsDouble(), 1e-9);
	}

	@Test
	public void clearedIpKeepsDefaultPipelineAndNewIpRestartsRefresh() throws Exception {
		// A non-default pipeline shows that the clear button resets it to "0" in both the model
		// and the combo.
		model.set("SENSOR_1_PIPELINE", "1");
		view.clearFields();
		installation.openView();
		// Cleared right after the first refresh, a second before the next: no refresh is under way.
		waitFor("licences shown", () -> "not licensed".equals(view.itemPickLicenseLabel.getText()));
		view.clearIpButton.doClick(0);
		assertEquals("0", model.get("SENSOR_1_PIPELINE", ""));
		assertEquals("0", view.pipelineField.getSelectedItem());
		view.clearFields();
		// Entering the address through the pending input starts the refresh again, shown by the
		// licence label filling once more.
		JobsFixture.press(view.sensorIp);
		polyScope.pendingInput().enter(sensor.ip);
		waitFor("licences shown again", () -> "not licensed".equals(view.itemPickLicenseLabel.getText()));
	}

	/** The installation node opened on its grasp teaching tab. */
	private static Container graspTeachingTab() {
		installation.openView();
		JTabbedPane tabs = JobsFixture.find(polyScope.installationPanel(), JTabbedPane.class).get(0);
		// Selecting 0 first makes the switch to 2 a real change, since Swing fires no change event
		// when the selected index stays the same.
		tabs.setSelectedIndex(0);
		tabs.setSelectedIndex(2);
		return (Container) tabs.getComponentAt(2);
	}

	@Test
	public void graspTeachingListsTheGraspsOfTheChosenObject() {
		installation.setGripperID("schunk_egp");
		List<JComboBox> objectAndGrasp = JobsFixture.find(graspTeachingTab(), JComboBox.class);
		// Choosing plate first makes washer a change of object, so the grasp list must be rebuilt
		// for it.
		JobsFixture.choose(objectAndGrasp.get(0), "plate");
		JobsFixture.choose(objectAndGrasp.get(0), "washer");
		// Index 1 skips the empty entry; washer's only grasp is washer_centre.
		assertEquals("washer_centre", objectAndGrasp.get(1).getItemAt(1));
	}

	@Test
	public void graspTeachingSavesTheRobotPoseInTheObjectFrameIntoTheSensor() throws Exception {
		// Only the highest "bracket" is detected: at (-0.1, 0, 0.88) from the camera, turned 30° about
		// z. Seen from the robot at (0.2, 0.3, 0.4), turned 90° about z, it lies at (0.2, 0.2, 1.28),
		// turned 120°. The robot then holds the grasp (0.01, 0.02, 0.05), turned 90° about x, on it.
		String silhouetteMatch = "http://" + sensor.ip + "/api/v2/pipelines/0/nodes/rc_silhouettematch/";
		// Limits detection to one object so only the highest bracket counts.
		RequestHelper.getResponseAsObject(silhouetteMatch + "parameters/max_number_of_detected_objects", "PUT",
				JsonObject.class, "{\"value\": 1}");
		Container tab = graspTeachingTab();
		JobsFixture.choose(JobsFixture.find(tab, JComboBox.class).get(0), "bracket");
		JobsFixture.button(tab, texts.getStringByKey("newGraspButton")).doClick(0);
		// Names the new grasp "taught" through the pending input.
		polyScope.pendingInput().enter("taught");
		polyScope.setRobotPose(0.2, 0.3, 0.4, 0, 0, Math.PI / 2);
		JobsFixture.button(tab, texts.getStringByKey("detectButton")).doClick(0);
		// c and s are cos and sin of 60°, half the object's 120° turn, and h is cos and sin of
		// 45°, half the grasp's 90°. The robot's quaternion is the object's (c, 0, 0, s) times the
		// grasp's (h, h, 0, 0), giving (ch, ch, sh, sh). angle is 2·acos(ch), and k = angle /
		// sin(angle/2) scales the vector part to a rotation vector.
		double h = Math.sqrt(0.5), c = 0.5, s = Math.sqrt(0.75), angle = 2 * Math.acos(c * h), k = angle / Math.sin(angle / 2);
		// The grasp offset (0.01, 0.02) turned 120° about z becomes (-0.01c - 0.02s, 0.01s -
		// 0.02c) from the object at (0.2, 0.2), and z is 1.28 + 0.05 = 1.33.
		polyScope.setRobotPose(0.2 - 0.01 * c - 0.02 * s, 0.2 + 0.01 * s - 0.02 * c, 1.33, c * h * k, s * h * k, s * h * k);
		JobsFixture.button(tab, texts.getStringByKey("saveGrasp")).doClick(0);

		// Reads back the grasps the sensor holds for bracket; the loop below keeps the pose of the
		// one named taught.
		JsonArray grasps = RequestHelper.getResponseAsObject(silhouetteMatch + "services/get_grasps", "PUT", JsonObject.class,
				"{\"args\": {\"template_ids\": [\"bracket\"]}}").getAsJsonObject("response").getAsJsonArray("grasps");
		JsonObject pose = null;
		for (int i = 0; i < grasps.size(); i++)
			if (grasps.get(i).getAsJsonObject().get("id").getAsString().equals("taught"))
				pose = grasps.get(i).getAsJsonObject().getAsJsonObject("pose");
		assertTrue("saved in the gripper database", pose != null);
		JsonObject p = pose.getAsJsonObject("position"), q = pose.getAsJsonObject("orientation");
		// q and -q are the same rotation, so the sign of w is multiplied in before comparing
		// against (w, x, y, z) = (h, h, 0, 0), 90° about x.
		double sign = Math.signum(q.get("w").getAsDouble());
		double[] expected = {0.01, 0.02, 0.05, h, h, 0, 0};
		double[] actual = {p.get("x").getAsDouble(), p.get("y").getAsDouble(), p.get("z").getAsDouble(),
				sign * q.get("w").getAsDouble(), sign * q.get("x").getAsDouble(), sign * q.get("y").getAsDouble(),
				sign * q.get("z").getAsDouble()};
		for (int i = 0; i < expected.length; i++) {
			assertEquals("value " + i, expected[i], actual[i], 1e-4);
		}
	}
}
