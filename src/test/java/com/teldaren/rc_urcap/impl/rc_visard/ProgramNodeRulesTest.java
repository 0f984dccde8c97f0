/*
 * Tests the rules of the rc_visard program nodes and their modules against one PolyScope host
 * started in setUp, with three sensors entered in its installation model. Sensors 1 and 2 point
 * straight at a SensorStandIn. Sensor 3 points at a local HTTP proxy that forwards each request to
 * it and keeps the body of the last compute_grasps call, so a test can inspect what a module sent.
 * Modules are built directly on a fresh node's DataModel, with sensor1 and the program API
 * provider taken from the installation, and renderUI is often called twice to check that stored
 * values come back and that controls are not doubled. Style.CUSTOMER is a static switch: it is set
 * to RC for the class and put back in tearDown, and any test that changes it restores it in
 * finally.
 */
package com.teldaren.rc_urcap.impl.rc_visard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.teldaren.rc_urcap.impl.JobsFixture;
import com.teldaren.rc_urcap.impl.SensorStandIn;
import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.V5Style;
import com.teldaren.rc_urcap.impl.generic.Sensor;
import com.teldaren.rc_urcap.impl.installation_node.RcVisardInstallationNodeContribution;
import com.teldaren.rc_urcap.impl.language.TextResource;
import com.teldaren.rc_urcap.impl.rc_visard.modules.IModules;
import com.teldaren.rc_urcap.impl.rc_visard.modules.box_pick.BoxPickDetectItems;
import com.teldaren.rc_urcap.impl.rc_visard.modules.box_pick.BoxPickGetNextItem;
import com.teldaren.rc_urcap.impl.rc_visard.modules.cad_match.CadMatchGetObjectPose;
import com.teldaren.rc_urcap.impl.rc_visard.modules.item_pick.ItemPickComputeGrasp;
import com.teldaren.rc_urcap.impl.rc_visard.modules.item_pick.ItemPickGetNextGrasp;
import com.teldaren.rc_urcap.impl.rc_visard.modules.tags.AprilTagDetect;
import com.teldaren.rc_urcap.impl.rc_visard.modules.tags.AprilTagGetRemainingGraspsCount;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.variable.Variable;
import com.ur.urcap.api.domain.variable.VariableFactory;

import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import polyscope.PolyScope;
import polyscope.ScriptWriterImpl;

/**
 * Rules of the program nodes and their modules (RC variant unless a test says otherwise). Sensor 3
 * is the sensor stand-in behind a proxy that keeps the last compute_grasps request.
 */
public class ProgramNodeRulesTest {
	private static final Style style = new V5Style();
	private static SensorStandIn sensor;
	private static HttpServer proxy;
	/**
	 * Written by the proxy's handler thread and read by the test thread, hence volatile; it is
	 * null until a compute_grasps request has passed the proxy.
	 */
	private static volatile String computeGraspsRequest;
	private static PolyScope polyScope;
	private static ProgramAPIProvider api;
	private static Sensor sensor1;
	/**
	 * The CUSTOMER value found before setUp, put back in tearDown so later test classes see it
	 * unchanged.
	 */
	private static Style.Versions customer;

	@BeforeClass
	public static void setUp() throws Exception {
		customer = Style.CUSTOMER;
		Style.CUSTOMER = Style.Versions.RC;
		sensor = new SensorStandIn();
		// Port 0 lets the OS choose a free port; the port actually bound is read back from
		// getAddress when sensor 3's IP is built.
		proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// The body is read in full first, because it is needed both for recording and for
				// forwarding.
				byte[] body = read(exchange.getRequestBody());
				// Only bodies sent to a path ending in /compute_grasps are recorded, but every
				// request is still forwarded.
				if (exchange.getRequestURI().getPath().endsWith("/compute_grasps")) {
					computeGraspsRequest = new String(body, StandardCharsets.UTF_8);
				}
				// Forwards to the same path and query on the SensorStandIn and keeps the method;
				// request headers are not copied.
				HttpURLConnection forward = (HttpURLConnection) new URL("http://" + sensor.ip + exchange.getRequestURI()).openConnection();
				forward.setRequestMethod(exchange.getRequestMethod());
				// Output is enabled only when there is a body, because HttpURLConnection turns a
				// GET with output enabled into a POST.
				if (body.length > 0) {
					forward.setDoOutput(true);
					forward.getOutputStream().write(body);
				}
				int status = forward.getResponseCode();
				// For status 400 and above, getInputStream throws, so the sensor's error reply is
				// read from the error stream and passed back with its status.
				byte[] reply = read(status < 400 ? forward.getInputStream() : forward.getErrorStream());
				// An empty reply gives length 0, which HttpServer takes as chunked; closing the
				// exchange then ends that empty body.
				exchange.sendResponseHeaders(status, reply.length);
				exchange.getResponseBody().write(reply);
				exchange.close();
			}
		});
		proxy.start();

		polyScope = PolyScope.start();
		DataModel installationModel = polyScope.installationModel();
		String[] ips = {sensor.ip, sensor.ip, "127.0.0.1:" + proxy.getAddress().getPort()};
		// Sensor keys run from 1 to 3 while ips is indexed from 0, hence ips[i - 1]; the names
		// rc_visard 1 to rc_visard 3 are the ones the tests look sensors up by.
		for (int i = 1; i <= 3; i++) {
			installationModel.set("SENSOR_" + i + "_IP", ips[i - 1]);
			installationModel.set("SENSOR_" + i + "_NAME", "rc_visard " + i);
			installationModel.set("SENSOR_" + i + "_PIPELINE", "0");
		}
		RcVisardInstallationNodeContribution installation = (RcVisardInstallationNodeContribution) polyScope.installation();
		// The provider and sensor1 are fetched once and reused by every module built in the tests.
		api = (ProgramAPIProvider) installation.getApiProvider();
		sensor1 = installation.getSensorsByName("rc_visard 1");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		polyScope.stop();
		proxy.stop(0);
		sensor.stop();
		Style.CUSTOMER = customer;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// The loop ends when read returns -1 at end of stream; with an 8192-byte buffer, a
		// blocking stream does not return 0 before that.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * Collects the text of every JTextField in the panel, in the order JobsFixture.find gives; the
	 * tests use it to check that stored numbers are shown.
	 */
	private static List<String> texts(JComponent panel) {
		List<String> texts = new ArrayList<String>();
		for (JTextField field : JobsFixture.find(panel, JTextField.class)) {
			texts.add(field.getText());
		}
		return texts;
	}

	/**
	 * Takes key, value, key, value and so on. Each call adds a new program node to the host, so
	 * models never share state. An Integer or Boolean keeps its own type, and anything else is
	 * cast to String, so another type throws ClassCastException; an odd argument count throws on
	 * the last key.
	 */
	private static DataModel newModel(Object... keysAndValues) {
		DataModel model = polyScope.addProgramNode().model;
		for (int i = 0; i < keysAndValues.length; i += 2) {
			String key = (String) keysAndValues[i];
			Object value = keysAndValues[i + 1];
			if (value instanceof Integer) {
				model.set(key, (Integer) value);
			} else if (value instanceof Boolean) {
				model.set(key, (Boolean) value);
			} else {
				model.set(key, (String) value);
			}
		}
		return model;
	}

	@Test
	public void sensorChangeKeepsModuleAndFunctionSelected() {
		PolyScope.ProgramNode node = polyScope.addProgramNode();
		node.model.set("SENSOR", "rc_visard 1");
		node.model.set("MODULE", "Common");
		node.model.set("FUNCTION", "SetParameter");
		node.contribution.openView();
		RCCustomerProgramNodeView view = (RCCustomerProgramNodeView) node.view;
		// Switching from sensor 1 to sensor 2 with Common and SetParameter stored must leave both
		// dropdowns on those values.
		view.createFirstComboBox().setSelectedItem("rc_visard 2");
		assertEquals("Common", view.modulesComboBox.getSelectedItem());
		assertEquals("SetParameter", view.functionsComboBox.getSelectedItem());
	}

	@Test
	public void schmalzGripperTypeShowsItsView() {
		// CUSTOMER is set to SCHMALZ only for this test and back to RC in finally, so a failed
		// assertion does not carry the variant into later tests.
		Style.CUSTOMER = Style.Versions.SCHMALZ;
		try {
			PolyScope.ProgramNode node = polyScope.addProgramNode();
			node.model.set("TYPE", BaseProgramNodeView.SCHMALZ_NAME);
			node.contribution.openView();
			for (JLabel label : JobsFixture.find(node.panel, JLabel.class)) {
				// The logo is recognised by comparing ImageIcon descriptions with the one V5Style
				// gives; the first matching label must be visible, and finding none fails the
				// test.
				if (label.getIcon() != null && ((ImageIcon) label.getIcon()).getDescription().equals(style.getSchmalzLogo().getDescription())) {
					assertTrue(label.isVisible());
					return;
				}
			}
			throw new AssertionError("no Schmalz logo");
		} finally {
			Style.CUSTOMER = Style.Versions.RC;
		}
	}

	@Test
	public void anOldConnectionErrorGoesOnceTheSensorAnswers() {
		PolyScope.ProgramNode node = polyScope.addProgramNode();
		node.model.set("SENSOR", "rc_visard 2");
		node.model.set("MODULE", "Common");
		DataModel installationModel = polyScope.installationModel();
		// Port 1 on localhost is expected to refuse the connection, so sensor 2 cannot be reached
		// while the view opens.
		installationModel.set("SENSOR_2_IP", "127.0.0.1:1");
		try {
			node.contribution.openView();
			assertTrue(JobsFixture.texts(node.panel).contains("Could not connect to the rc_visard."));
			node.contribution.closeView();
		} finally {
			installationModel.set("SENSOR_2_IP", sensor.ip);
		}
		// The good IP is back by now, so on reopening, the earlier error text must be gone rather
		// than kept on the node.
		node.contribution.openView();
		assertFalse(JobsFixture.texts(node.panel).contains("Could not connect to the rc_visard."));
	}

	@Test
	public void aTexturedBoxIsDefinedOnceItsTemplateIsChosen() {
		// Width and length ranges of 100 to 200 make the box otherwise complete, so the item type
		// alone decides whether it is defined.
		BoxPickDetectItems module = new BoxPickDetectItems(style, sensor1, newModel("ITEM_MODEL_MIN_WIDTH", 100,
				"ITEM_MODEL_MAX_WIDTH", 200, "ITEM_MODEL_MIN_LENGTH", 100, "ITEM_MODEL_MAX_LENGTH", 200), api);
		List<JComboBox> combos = JobsFixture.find(module.renderUI(), JComboBox.class);
		assertTrue(module.isDefined());
		// The first dropdown is used as the item type and the second as the template, by their
		// order in the panel.
		JobsFixture.choose(combos.get(0), "TEXTURED_BOX");
		assertFalse(module.isDefined());
		// The box-pick validation text in the default locale must name the reason, the missing
		// template.
		assertTrue(new TextResource(Locale.getDefault()).getStringByKey("validationFailedBP").contains("a textured box needs a template"));
		JobsFixture.choose(combos.get(1), "box_cereal");
		assertTrue(module.isDefined());
	}

	@Test
	public void itemPickTryOutSendsTheItemSize() {
		// The size 50 x 60 x 70 mm must reach the sensor in metres, as 50/1000 = 0.05, 60/1000 =
		// 0.06 and 70/1000 = 0.07.
		DataModel model = newModel("suction_width_mm", 10, "suction_lenth_mm", 10, "item_size_x", 50, "item_size_y", 60,
				"item_size_z", 70);
		// Sensor 3 is used so the request passes the proxy and lands in computeGraspsRequest.
		Sensor behindProxy = ((RcVisardInstallationNodeContribution) polyScope.installation()).getSensorsByName("rc_visard 3");
		ItemPickComputeGrasp module = new ItemPickComputeGrasp(style, behindProxy, model, api);
		module.renderUI();
		module.tryOutComputeGrasp();
		// The sent JSON is read back as args.item_models[0], whose unknown entry must carry
		// max_dimensions.
		JsonObject itemModel = JsonParser.parseString(computeGraspsRequest).getAsJsonObject().getAsJsonObject("args")
				.getAsJsonArray("item_models").get(0).getAsJsonObject();
		assertNotNull("item size sent", itemModel.getAsJsonObject("unknown"));
		assertEquals("{\"x\":0.05,\"y\":0.06,\"z\":0.07}", itemModel.getAsJsonObject("unknown").get("max_dimensions").toString());
	}

	@Test
	public void vanishedLoadCarrierAndRegionAreUnset() {
		// Ids that the sensor does not list must be removed from the model when the module
		// renders, not kept.
		DataModel model = newModel("lc_id", "gone", "roi_id", "gone");
		new ItemPickComputeGrasp(style, sensor1, model, api).renderUI();
		assertFalse(model.isSet("lc_id"));
		assertFalse(model.isSet("roi_id"));
	}

	@Test
	public void regionsAndLoadCarriersFollowTheSensor() throws Exception {
		// As many regions and load carriers as the first sensor, each with another id.
		SensorStandIn other = SensorStandIn.onScene(SensorStandIn.scene().replace("\"roi_left\"", "\"roi_right\"")
				.replace("\"bin_1\"", "\"bin_2\""));
		RcVisardInstallationNodeContribution installation = (RcVisardInstallationNodeContribution) polyScope.installation();
		// The module holds the Sensor for rc_visard 2, and the first renderUI runs before the IP
		// changes, so its first lists come from the original scene.
		ItemPickComputeGrasp module = new ItemPickComputeGrasp(style, installation.getSensorsByName("rc_visard 2"), newModel(), api);
		module.renderUI();
		polyScope.installationModel().set("SENSOR_2_IP", other.ip);
		try {
			// A lookup refreshes the shared Sensor objects from the installation, as a node's does.
			installation.getSensorsByName("rc_visard 2");
			List<JComboBox> combos = JobsFixture.find(module.renderUI(), JComboBox.class);
			// Item 0 of each list is taken as the entry before the ids, so item 1 is the first id;
			// dropdowns 1 and 3 are read as the load carrier and region lists.
			assertEquals("bin_2", combos.get(1).getItemAt(1));
			assertEquals("roi_right", combos.get(3).getItemAt(1));
		} finally {
			// Sensor 2 is pointed back and the second SensorStandIn stopped even when an assertion
			// fails.
			polyScope.installationModel().set("SENSOR_2_IP", sensor.ip);
			other.stop();
		}
	}

	/** What a rendered panel shows: its components, and each dropdown's items and listeners. */
	private static List<Integer> shape(JComponent panel) {
		// Starts with the total component count, then adds item and listener counts per dropdown;
		// for example, [12, 3, 1, 5, 1] means 12 components and two dropdowns.
		List<Integer> shape = new ArrayList<Integer>();
		shape.add(JobsFixture.find(panel, Component.class).size());
		for (JComboBox<?> combo : JobsFixture.find(panel, JComboBox.class)) {
			shape.add(combo.getItemCount());
			shape.add(combo.getActionListeners().length);
		}
		return shape;
	}

	@Test
	public void renderingAgainShowsEachControlOnce() {
		for (IModules module : new IModules[] {new BoxPickDetectItems(style, sensor1, newModel(), api),
				new ItemPickComputeGrasp(style, sensor1, newModel(), api), new BoxPickGetNextItem(style, sensor1, newModel(), api)}) {
			List<Integer> first = shape(module.renderUI());
			// An equal shape after a second render means no extra components, duplicated items or
			// second listener on a dropdown; the class name labels any failure.
			assertEquals(module.getClass().getSimpleName(), first, shape(module.renderUI()));
		}
	}

	@Test
	public void aNewPoseVariableTakesTheFirstFreeNumber() throws Exception {
		List<String> names = new ArrayList<String>();
		// The filter accepts every variable, so all display names are collected.
		for (Variable variable : api.getProgramAPI().getVariableModel().get(variable -> true))
			names.add(variable.getDisplayName());
		// Finds the lowest n with no pose_n, for example 1 when none exist, or 3 when pose_1 and
		// pose_2 do.
		int free = 1;
		while (names.contains("pose_" + free))
			free++;
		// The next number is listed before the free one.
		VariableFactory variables = api.getProgramAPI().getVariableModel().getVariableFactory();
		// For n = 1 this creates pose_2 and then pose_1, so the node must pick pose_3, the first
		// number free after both, and not follow the order in which the variables are listed.
		variables.createGlobalVariable("pose_" + (free + 1));
		variables.createGlobalVariable("pose_" + free);
		DataModel model = newModel();
		assertEquals("pose_" + (free + 2), JobsFixture.poseNode(new CadMatchGetObjectPose(style, sensor1, model, api), model));
	}

	@Test
	public void tagSizeFieldOpensOneKeypad() {
		// The stored tag_id 36h11_1 makes the module render its tag fields; field 1 is the one
		// whose mouse listeners are counted.
		AprilTagDetect module = new AprilTagDetect(style, sensor1, newModel("tag_id", "36h11_1"), api);
		List<JTextField> fields = JobsFixture.find(module.renderUI(), JTextField.class);
		int listeners = fields.get(1).getMouseListeners().length;
		// Pressing field 0 opens the host's pending input, and 36h11_2 is entered into it; the
		// re-render must reuse field 1 without adding another keypad listener to it.
		JobsFixture.press(fields.get(0));
		polyScope.pendingInput().enter("36h11_2");
		module.renderUI();
		assertEquals(listeners, fields.get(1).getMouseListeners().length);
	}

	@Test
	public void storedValuesReachTheScriptWithTheirType() {
		PolyScope.ProgramNode node = polyScope.addProgramNode();
		for (String[] entry : new String[][] {{"SENSOR", "rc_visard 1"}, {"MODULE", "Common"}, {"FUNCTION", "SetParameter"},
				{"NODE_COMBO_BOX_VALUE", "rc_stereomatching"}, {"PARAMETER_COMBO_BOX_VALUE", "double_shot"}}) {
			node.model.set(entry[0], entry[1]);
		}
		node.contribution.openView();
		assertTrue(node.contribution.isDefined());
		ScriptWriterImpl writer = new ScriptWriterImpl();
		node.contribution.generateScript(writer);
		// The value must appear as the quoted text "false", the last argument of the call.
		assertTrue(writer.toString(), writer.toString().contains("\"double_shot\", \"false\")"));
	}

	@Test
	public void storedValuesComeBackOnRender() {
		DataModel pose = newModel("use_popup", false);
		new ItemPickGetNextGrasp(style, sensor1, pose, api).renderUI();
		DataModel count = newModel("use_popup", false);
		new AprilTagGetRemainingGraspsCount(style, sensor1, count, api).renderUI();
		// A get with default true returns false only when false is still stored, so the check
		// fails if either render removed or overwrote use_popup.
		assertFalse(pose.get("use_popup", true) || count.get("use_popup", true));

		DataModel pick = newModel("suction_width_mm", 11, "suction_lenth_mm", 12, "item_size_x", 13, "item_size_y", 14,
				"item_size_z", 15, "offset_x", 16, "offset_y", 17, "offset_z", -18);
		List<String> shown = texts(new ItemPickComputeGrasp(style, sensor1, pick, api).renderUI());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("11", "12", "13", "14", "15", "16", "17", "-18")));
		// size_mm 40 must come back as the text 40 in the tag module's fields.
		shown = texts(new AprilTagDetect(style, sensor1, newModel("tag_id", "36h11_1", "size_mm", 40), api).renderUI());
		assertTrue(shown.toString(), shown.contains("40"));
	}
}
