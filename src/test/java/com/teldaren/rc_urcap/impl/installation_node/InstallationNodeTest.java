/*
 * Checks, against the PolyScope host that JobsFixture starts for the RC variant, that the bundle
 * registers its daemon, installation-node and program-node services. It also checks that the
 * program script starts with the XML-RPC daemon handle and defines its helper functions, and that
 * the installation view stores sensor names, pipelines and types in the installation DataModel.
 * One fixture is shared by all tests: it is built once in start and stopped once in stop. Tests
 * that change the shared sensors therefore put back what they change (pipeline 0, the working IP)
 * in finally blocks. The daemon and the sensor status are awaited by polling up to a deadline
 * rather than assumed ready.
 */
package com.teldaren.rc_urcap.impl.installation_node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teldaren.rc_urcap.impl.JobsFixture;
import com.teldaren.rc_urcap.impl.SensorStandIn;
import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.rc_visard.RcVisardProgramNodeService;
import com.ur.urcap.api.domain.InstallationAPI;
import com.ur.urcap.api.domain.data.DataModel;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import polyscope.PolyScope;

/**
 * The start and the installation node as PolyScope creates them: the services the bundle
 * registers, and the installation script for the sensors a user enters.
 */
public class InstallationNodeTest {
	/**
	 * Shared by every test in the class; it supplies the host, the installation contribution and
	 * the SensorStandIn used below.
	 */
	private static JobsFixture fixture;

	@BeforeClass
	public static void start() throws Exception {
		// Built once with the RC variant, so a change one test makes to the host's models carries
		// into the next test unless it is undone.
		fixture = new JobsFixture(Style.Versions.RC);
	}

	@AfterClass
	public static void stop() throws Exception {
		fixture.stop();
	}

	@Test
	public void activatorRegistersTheServicesAndTheScriptTalksToTheDaemon() {
		PolyScope polyScope = fixture.polyScope;
		assertTrue(polyScope.daemonService() instanceof RcVisardDaemonService);
		assertTrue(polyScope.installationNodeService() instanceof RcVisardInstallationNodeService);
		assertTrue(polyScope.programNodeService() instanceof RcVisardProgramNodeService);

		String script = polyScope.programScript();
		// startsWith, not contains: the daemon handle on local port 49285 must be the script's
		// very first statement.
		assertTrue(script.startsWith("rc_communication_daemon = rpc_factory(\"xmlrpc\", \"http://127.0.0.1:49285/RPC2\")"));
		assertTrue(script.contains("def rc_get_ip_grasp(sensor_ip, pipeline):"));
		assertTrue(script.contains("def rc_trigger_detect_cad("));
	}

	@Test
	public void daemonRunsAndItsFunctionsAreOffered() throws Exception {
		RcVisardInstallationNodeContribution installation = fixture.installation;
		// Polls in 100 ms steps for up to 6000 ms; the loop ends early once the installation is
		// defined, and the assertion after it fails if the deadline passes first.
		long end = System.currentTimeMillis() + 6000;
		while (!installation.isDefined() && System.currentTimeMillis() < end)
			Thread.sleep(100);
		assertTrue(installation.isDefined());
		assertTrue(installation.getXmlRpcDaemonInterface().isReachable());
		// This cast holds when the provider is the host's HostApi, which implements both
		// ProgramAPI and InstallationAPI.
		assertTrue(((InstallationAPI) installation.getProgramAPI()).getFunctionModel().getFunction("rc_get_sil_pose") != null);
	}

	@Test
	public void sensorsAreNamedSwitchedAndGivenAPipeline() throws Exception {
		RcVisardInstallationNodeView view = (RcVisardInstallationNodeView) fixture.polyScope.installationView();
		DataModel model = fixture.polyScope.installationModel();
		fixture.installation.openView();
		try {
			// Sensor 2 is selected first, so the typed name goes into the SENSOR_2_* keys and onto
			// that toggle's text; the empty IP field shows no IP was entered for sensor 2.
			view.sensorToggleButton2.doClick();
			fixture.type(view.sensorName, "left arm");
			assertEquals("left arm", model.get("SENSOR_2_NAME", ""));
			assertEquals("left arm", view.sensorToggleButton2.getText());
			assertEquals("", view.sensorIp.getText());

			// The view's one sensorIp field now shows sensor 1's entry, the SensorStandIn address;
			// choosing pipeline 1 must also store the type under SENSOR_1_TYPE.
			view.sensorToggleButton1.doClick();
			assertEquals(fixture.sensorStandIn.ip, view.sensorIp.getText());
			JobsFixture.choose(view.pipelineField, "1");
			assertEquals("1", model.get("SENSOR_1_PIPELINE", ""));
			assertEquals("blaze", model.get("SENSOR_1_TYPE", ""));
		} finally {
			// Pipeline 0 is chosen back because later checks expect sensor 1 on pipeline 0, for
			// example the add_sensor(ip, "0") line asserted below.
			JobsFixture.choose(view.pipelineField, "0");
			fixture.installation.closeView();
		}
	}

	@Test
	public void enteredSensorShowsItsStateAndIsAddedToTheScript() throws Exception {
		RcVisardInstallationNodeView view = (RcVisardInstallationNodeView) fixture.polyScope.installationView();
		fixture.installation.openView();
		try {
			long end = System.currentTimeMillis() + 5000;
			// The CAD licence label is taken as the sign that the status query has finished; the
			// other labels are read only after it, or after the 5 s deadline.
			while (!view.cadLicenseLabel.getText().equals("not licensed") && System.currentTimeMillis() < end)
				Thread.sleep(100);
			assertEquals("connection established", view.rcVisardStatusLabel.getText());
			assertEquals("23.04.0", view.rcVisardImageVersionLabel.getText());
			assertEquals("not licensed", view.itemPickLicenseLabel.getText());
			assertEquals("not licensed", view.cadLicenseLabel.getText());
			// The labels must sit inside the panel the host shows, not merely exist on the view
			// object.
			JPanel panel = fixture.polyScope.installationPanel();
			assertTrue(SwingUtilities.isDescendingFrom(view.rcVisardStatusLabel, panel));
			assertTrue(SwingUtilities.isDescendingFrom(view.rcVisardImageVersionLabel, panel));
		} finally {
			fixture.installation.closeView();
		}

		// The script is read after closeView: with the sensor answering it adds the sensor on
		// pipeline 0, and since the licences are refused no trigger_service call may appear.
		String script = fixture.polyScope.programScript();
		assertTrue(script.contains("rc_communication_daemon.add_sensor(\"" + fixture.sensorStandIn.ip + "\", \"0\")"));
		assertFalse("The licence is refused", script.contains("trigger_service"));
	}

	@Test
	public void sensorThatDoesNotAnswerIsLeftOutOfTheScript() throws Exception {
		RcVisardInstallationNodeView view = (RcVisardInstallationNodeView) fixture.polyScope.installationView();
		fixture.installation.openView();
		try {
			// SensorStandIn.deadIp gives an address that does not answer; the script generated
			// right after must then contain no add_sensor call at all.
			fixture.type(view.sensorIp, SensorStandIn.deadIp());
			assertFalse(fixture.polyScope.programScript().contains("add_sensor"));
		} finally {
			// The working IP is typed back before the view closes, since the fixture's sensor is
			// shared by the later tests.
			fixture.type(view.sensorIp, fixture.sensorStandIn.ip);
			fixture.installation.closeView();
		}
	}
}
