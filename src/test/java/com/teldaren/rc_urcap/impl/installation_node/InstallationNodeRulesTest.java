package com.teldaren.rc_urcap.impl.installation_node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import com.ur.urcap.api.domain.value.simple.Angle;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.concurrent.Callable;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import polyscope.PolyScope;

/**
 * Rules of the installation node, in the SCHUNK variant (its rc_visard tab, customer tabs and
 * grasp teaching). The sensor's scene is the stand-in's, with the first gripper's TCP turned 90°
 * about z.
 */
public class InstallationNodeRulesTest {
	private static final Style style = new V5Style();
	private static final TextResource texts = new TextResource(Locale.getDefault());
	private static Style.Versions customer;
	private static SensorStandIn sensor;
	private static PolyScope polyScope;
	private static RcVisardInstallationNodeContribution installation;
	private static RcVisardInstallationNodeView view;
	private static DataModel model;

	@BeforeClass
	public static void setUp() throws Exception {
		JsonObject scene = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/rc_visard/scene.json")),
				StandardCharsets.UTF_8)).getAsJsonObject();
		JsonObject turned = scene.getAsJsonArray("grippers").get(0).getAsJsonObject().getAsJsonObject("tcp_pose_flange")
				.getAsJsonObject("orientation");
		turned.addProperty("z", Math.sqrt(0.5));
		turned.addProperty("w", Math.sqrt(0.5));
		File sceneFile = File.createTempFile("scene", ".json");
		sceneFile.deleteOnExit();
		Files.write(sceneFile.toPath(), scene.toString().getBytes(StandardCharsets.UTF_8));
		sensor = new SensorStandIn(sceneFile.getPath());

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
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(100);
		}
		assertTrue(what, condition.call());
	}

	@Test
	public void gripperTcpIsBuiltFromDegrees() {
		SchunkInstlationView tab = new SchunkInstlationView(style, texts);
		tab.createMenu(new JPanel(), installation);
		tab.updateMenu();
		assertEquals(Math.PI / 2, tab.gripper_map.get("schunk_egp").getRotation().getRZ(Angle.Unit.RAD), 1e-4);
	}

	@Test
	public void ecbpiGripperGetsItsSetupImage() {
		SchmalzInstlationView tab = new SchmalzInstlationView(style, texts);
		tab.createMenu(new JPanel(), installation);
		tab.updateMenu();
		JobsFixture.choose(tab.gripperField, "schmalz_ecbpi");
		tab.updateMenu();
		tab.closeView();
		assertEquals(style.getSetupImage().getDescription(), ((ImageIcon) tab.H2HelpImage.getIcon()).getDescription());
	}

	@Test
	public void sensorStatusAndImageVersionAreShown() throws Exception {
		installation.openView();
		waitFor("status shown", () -> "connection established".equals(view.rcVisardStatusLabel.getText()));
		assertEquals("23.04.0", view.rcVisardImageVersionLabel.getText());
		assertTrue(SwingUtilities.isDescendingFrom(view.rcVisardStatusLabel, polyScope.installationPanel()));
		assertTrue(SwingUtilities.isDescendingFrom(view.rcVisardImageVersionLabel, polyScope.installationPanel()));
	}

	@Test
	public void clearedIpKeepsDefaultPipelineAndNewIpRestartsRefresh() throws Exception {
		model.set("SENSOR_1_PIPELINE", "1");
		installation.openView();
		view.clearIpButton.doClick();
		assertEquals("0", model.get("SENSOR_1_PIPELINE", ""));
		assertEquals("0", view.pipelineField.getSelectedItem());
		Thread.sleep(1500);
		view.clearFields();
		view.sensorIp.dispatchEvent(new MouseEvent(view.sensorIp, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
		polyScope.pendingInput().enter(sensor.ip);
		waitFor("licences shown", () -> "not licensed".equals(view.itemPickLicenseLabel.getText()));
	}

	@Test
	public void taughtGraspIsTheRobotPoseInTheObjectFrame() throws Exception {
		double h = Math.sqrt(0.5);
		polyScope.setRobotPose(0, 0, 0, 0, 0, Math.PI / 2);
		Thread.sleep(100);
		JsonObject quaternion = new RobotPoseHelper().getJsonPose().getAsJsonObject("orientation");
		assertEquals(h, quaternion.get("w").getAsDouble(), 1e-4);
		assertEquals(h, quaternion.get("z").getAsDouble(), 1e-4);

		// Only the highest "bracket" is detected: at (-0.1, 0, 0.88), turned 30° about z. The
		// robot holds the grasp (0.01, 0.02, 0.05), turned 90° about x, on it.
		RequestHelper.getResponseAsObject("http://" + sensor.ip
				+ "/api/v2/pipelines/0/nodes/rc_silhouettematch/parameters/max_number_of_detected_objects", "PUT",
				JsonObject.class, "{\"value\": 1}");
		double c = Math.cos(Math.PI / 12), s = Math.sin(Math.PI / 12), c30 = Math.cos(Math.PI / 6);
		double angle = 2 * Math.acos(c * h), k = angle / Math.sin(angle / 2);
		polyScope.setRobotPose(-0.1 + 0.01 * c30 - 0.02 * 0.5, 0.01 * 0.5 + 0.02 * c30, 0.93, c * h * k, s * h * k, s * h * k);
		Thread.sleep(100);
		model.set("GRIPPER_ID", "schunk_egp");
		model.set("OBJECT_ID", "bracket");
		model.set("GRASP_ID", "taught");
		installation.openView();
		JobsFixture.find(polyScope.installationPanel(), JTabbedPane.class).get(0).setSelectedIndex(2);
		JobsFixture.button(polyScope.installationPanel(), texts.getStringByKey("detectButton")).doClick();
		JobsFixture.button(polyScope.installationPanel(), texts.getStringByKey("saveGrasp")).doClick();

		JsonObject pose = RequestHelper.getResponseAsObject("http://" + sensor.ip
				+ "/api/v2/pipelines/0/nodes/rc_silhouettematch/services/get_grasps", "PUT", JsonObject.class,
				"{\"args\": {\"template_ids\": [\"bracket\"], \"grasp_ids\": [\"taught\"]}}")
				.getAsJsonObject("response").getAsJsonArray("grasps").get(0).getAsJsonObject().getAsJsonObject("pose");
		JsonObject p = pose.getAsJsonObject("position"), q = pose.getAsJsonObject("orientation");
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
