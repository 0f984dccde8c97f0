/*
 * Reads the program script generated once for an installation pointed at a running sensor on
 * pipeline "0", and checks its script functions as text. def cuts one function out, and args
 * splits a call's top-level arguments. The tests compare these against expected popups, calls and
 * the daemon's Python source. The sensor and PolyScope are started once and stopped after all
 * tests.
 */
package com.teldaren.rc_urcap.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import polyscope.PolyScope;

/**
 * Rules of the generated script: the installation node's script functions and their calls to
 * the daemon.
 */
public class ScriptRulesTest {
	private static SensorStandIn sensor;
	private static PolyScope polyScope;
	private static String script;

	@BeforeClass
	public static void setUp() throws Exception {
		sensor = new SensorStandIn();
		polyScope = PolyScope.start();
		polyScope.installationModel().set("SENSOR_1_IP", sensor.ip);
		polyScope.installationModel().set("SENSOR_1_PIPELINE", "0");
		// Generated once, so every test reads this same text.
		script = polyScope.programScript();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		polyScope.stop();
		sensor.stop();
	}

	/** The text of a script function, from its def to the next def. */
	private static String def(String name) {
		int start = script.indexOf("def " + name + "(");
		assertTrue(name + " is defined", start >= 0);
		// The search starts past "def " so the function's own def is skipped, and the last
		// function runs to the end of the script.
		int end = script.indexOf("def ", start + 4);
		return script.substring(start, end < 0 ? script.length() : end);
	}

	/** The top-level arguments of the first call (or def) of function in text. */
	private static List<String> args(String text, String function) {
		List<String> args = new ArrayList<String>();
		// from starts just after the opening parenthesis, and depth counts nested brackets. A
		// comma splits only at depth 0 outside quotes, so f(a, g(b, c), "x,y") gives a, g(b, c)
		// and "x,y".
		int from = text.indexOf(function + "(") + function.length() + 1, depth = 0, i = from;
		boolean quoted = false;
		// The loop stops once the closing parenthesis takes depth to -1, with i one past it, so
		// the last argument ends at i - 1.
		for (; depth >= 0; i++) {
			char c = text.charAt(i);
			if (c == '"') {
				quoted = !quoted;
			} else if (!quoted && (c == '(' || c == '[')) {
				depth++;
			} else if (!quoted && (c == ')' || c == ']')) {
				depth--;
			} else if (!quoted && c == ',' && depth == 0) {
				args.add(text.substring(from, i).trim());
				from = i + 1;
			}
		}
		args.add(text.substring(from, i - 1).trim());
		return args;
	}

	@Test
	public void eachDaemonErrorCodeHasItsOwnPopup() {
		String check = def("rc_check_daemon_return_status");
		assertTrue(check.matches("(?s).*status == -904:\\s*popup\\(\"Invalid plane estimation method.*"));
		assertTrue(check.matches("(?s).*status == -905:\\s*popup\\(\"Invalid pose frame.*"));
	}

	@Test
	public void itemPickTriggerPassesTheDaemonItsArgumentsInOrder() throws Exception {
		InputStream in = getClass().getResourceAsStream("/com/teldaren/rc_urcap/daemon/rc_node.py");
		// The \A delimiter makes the whole file one token.
		String daemon = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		// The "def " prefix matches the Python parameter list and the leading dot matches the
		// method call in the script. The same index in both lists pairs a parameter with the value
		// passed for it.
		List<String> params = args(daemon, "def trigger_ip_compute_grasps_thread");
		List<String> call = args(def("rc_trigger_ip_col_item"), ".trigger_ip_compute_grasps_thread");
		assertEquals(params.size(), call.size());
		assertEquals("\"external\"", call.get(params.indexOf("pose_frame")));
		assertEquals("flange_pose", call.get(params.indexOf("flange_pose")));
		assertEquals("gripper_id", call.get(params.indexOf("gripper_id")));
	}

	@Test
	public void resetParametersWarnsWhenTheDaemonAnswersFalse() {
		assertTrue(def("rc_reset_parameters").contains(".reset_parameters(sensor_ip, pipeline, node_name) == False:"));
	}

	@Test
	public void silhouetteLoadCarrierPoseIsConvertedToARobotPose() {
		assertTrue(def("rc_get_sil_lc_pose").contains("return rc_robot_pose_rpy2angle("));
	}
}
