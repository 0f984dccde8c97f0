package com.teldaren.rc_urcap.impl;

import static com.teldaren.rc_urcap.impl.JobsFixture.CREATE_NEW;
import static com.teldaren.rc_urcap.impl.JobsFixture.choose;
import static com.teldaren.rc_urcap.impl.JobsFixture.find;
import static com.teldaren.rc_urcap.impl.JobsFixture.poseNode;
import static com.teldaren.rc_urcap.impl.JobsFixture.script;
import static com.teldaren.rc_urcap.impl.JobsFixture.variable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teldaren.rc_urcap.impl.dto.SilhouetteGetCalibratedPlaneResponseDTO;
import com.teldaren.rc_urcap.impl.generic.Sensor;
import com.teldaren.rc_urcap.impl.rc_visard.modules.IModules;
import com.teldaren.rc_urcap.impl.rc_visard.modules.box_pick.BoxPickDetectItems;
import com.teldaren.rc_urcap.impl.rc_visard.modules.box_pick.BoxPickGetNextItem;
import com.teldaren.rc_urcap.impl.rc_visard.modules.cad_match.CadMatchDetect;
import com.teldaren.rc_urcap.impl.rc_visard.modules.cad_match.CadMatchGetObjectPose;
import com.teldaren.rc_urcap.impl.rc_visard.modules.cad_match.CadMatchGetRemainingMatchesCount;
import com.teldaren.rc_urcap.impl.rc_visard.modules.item_pick.ItemPickComputeGrasp;
import com.teldaren.rc_urcap.impl.rc_visard.modules.item_pick.ItemPickGetNextGrasp;
import com.teldaren.rc_urcap.impl.rc_visard.modules.silhouette_match.SilhouetteCalibrate;
import com.teldaren.rc_urcap.impl.rc_visard.modules.silhouette_match.SilhouetteDetectObject;
import com.teldaren.rc_urcap.impl.rc_visard.modules.silhouette_match.SilhouetteGetNextGrasp;
import com.teldaren.rc_urcap.impl.rc_visard.modules.silhouette_match.SilhouetteGetRemainingItemsCount;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import polyscope.DataModelImpl;

/**
 * The pick modules (RC variant), each created behind the licence check as the program node would,
 * set up through its controls from the sensor's databases and templates.
 */
public class PickModulesTest {
	private static JobsFixture fixture;
	private static Style style;
	private static Sensor sensor;
	private static String at;

	@BeforeClass
	public static void start() throws Exception {
		fixture = new JobsFixture(Style.Versions.RC);
		style = fixture.style;
		sensor = fixture.sensor();
		// The prefix of every script call on sensor 1, pipeline 0, e.g. ("<ip>", "0"; each
		// expected line appends the rest.
		at = fixture.at();
	}

	@AfterClass
	public static void stop() throws Exception {
		fixture.stop();
	}

	@Test
	public void itemPickComputesGraspsWithCollisionCheckAndGivesTheNextGraspWithPreGrasp() {
		ItemPickComputeGrasp compute = new ItemPickComputeGrasp(style, sensor, new DataModelImpl(), fixture.api());
		JComponent panel = compute.renderUI();
		List<JTextField> fields = find(panel, JTextField.class);
		List<JComboBox> combos = find(panel, JComboBox.class);
		assertFalse(compute.isDefined());

		// These are typed into fields 0 to 4 in order; the call writes the first pair swapped, so
		// 30 and 40 become [40,30], and the last three as the item size [100,80,50].
		String[] suctionWidthLengthAndItemSize = {"30", "40", "100", "80", "50"};
		for (int i = 0; i < 5; i++)
			fixture.type(fields.get(i), suctionWidthLengthAndItemSize[i]);
		choose(combos.get(1), "bin_1");
		choose(combos.get(3), "roi_left");
		// With this box ticked the node stays undefined until a gripper is chosen in combo 2, as
		// the next two assertions show.
		find(panel, JCheckBox.class).get(0).doClick(0);
		assertFalse(compute.isDefined());
		choose(combos.get(2), "schunk_egp");
		// Field 7 takes the last offset value, written as [0,0,-50].
		fixture.type(fields.get(7), "-50");

		assertTrue(compute.isDefined());
		assertEquals("rc_trigger_ip_col_item" + at + ", [40,30],\"bin_1\",\"roi_left\",\"schunk_egp\",[0,0,-50],"
				+ "[100,80,50],\"UNKNOWN\")\n", script(compute));

		DataModel model = new DataModelImpl();
		ItemPickGetNextGrasp next = new ItemPickGetNextGrasp(style, sensor, model, fixture.api());
		String pose = poseNode(next, model);
		// Choosing the create entry in combo 1 of a fresh render adds the pre-grasp variable that
		// the last script line assigns.
		choose(find(next.renderUI(), JComboBox.class).get(1), CREATE_NEW);
		String text = script(next);
		// The script is passed as the message, so a failing prefix shows the whole text.
		assertTrue(text, text.startsWith(pose + " = rc_get_ip_grasp" + at + ")\n"));
		assertTrue(text, text.endsWith(variable(model, "STORE_PRE_POSE_VARIABLE") + " = pose_trans(" + pose
				+ ", rc_get_ip_offset" + at + ")) \n"));
	}

	@Test
	public void boxPickComputesGraspsForRectanglesAndGivesTheNextGraspWithItsSize() {
		BoxPickDetectItems compute = new BoxPickDetectItems(style, sensor, new DataModelImpl(), fixture.api());
		JComponent panel = compute.renderUI();
		List<JTextField> fields = find(panel, JTextField.class);
		assertFalse(compute.isDefined());

		// Entered as 150, 100, 300, 200; the call writes each pair swapped, giving
		// [100,150,200,300].
		String[] minLengthWidthMaxLengthWidth = {"150", "100", "300", "200"};
		for (int i = 0; i < 4; i++)
			fixture.type(fields.get(i), minLengthWidthMaxLengthWidth[i]);
		choose(find(panel, JComboBox.class).get(2), "bin_1");

		// Only the four sizes and the bin in combo 2 are set; the two choices left unset appear as
		// "-1".
		assertTrue(compute.isDefined());
		assertEquals("rc_trigger_compute_bp" + at + ", [100,150,200,300],\"bin_1\",\"-1\",\"-1\",[0,0,0],\"external\")\n",
				script(compute));

		DataModel model = new DataModelImpl();
		BoxPickGetNextItem next = new BoxPickGetNextItem(style, sensor, model, fixture.api());
		String pose = poseNode(next, model);
		String text = script(next);
		assertTrue(text, text.startsWith(variable(model, "STORE_SIZE_VARIABLE") + " = rc_get_bp_item_size" + at + ")\n"
				+ pose + " = rc_get_bp_grasp" + at + ")\n"));
		// Besides the two assignments, the script overwrites element 5 of the pose with that of
		// current_pose.
		assertTrue(text, text.contains(pose + "[5] = current_pose[5]\n"));
	}

	@Test
	public void silhouetteMatchDetectsTheChosenObjectAndGivesTheNextGraspWithItsId() {
		SilhouetteDetectObject detect = new SilhouetteDetectObject(style, sensor, new DataModelImpl(), fixture.api());
		JComponent panel = detect.renderUI();
		List<JComboBox> combos = find(panel, JComboBox.class);
		assertFalse(detect.isDefined());

		// Combo 0 gives the template and combo 3 the region; the last text field's 5 is written as
		// a bare number between the two "-1" values.
		choose(combos.get(0), "bracket");
		choose(combos.get(3), "roi2d_centre");
		List<JTextField> fields = find(panel, JTextField.class);
		fixture.type(fields.get(fields.size() - 1), "5");

		assertTrue(detect.isDefined());
		assertEquals("rc_trigger_compute_sil_collision" + at + ", \"bracket\",\"roi2d_centre\",\"-1\",5,\"-1\",[],"
				+ "\"external\")\n", script(detect));

		DataModel model = new DataModelImpl();
		SilhouetteGetNextGrasp next = new SilhouetteGetNextGrasp(style, sensor, model, fixture.api());
		String pose = poseNode(next, model);
		// Choosing the create entry in combo 2 of a fresh render adds the grasp id variable, which
		// the script assigns before the pose.
		choose(find(next.renderUI(), JComboBox.class).get(2), CREATE_NEW);
		assertTrue(script(next).startsWith(variable(model, "GRASP_ID_VARIABLE") + " = rc_get_sil_grasp_id" + at + ")\n"
				+ pose + " = rc_get_sil_grasp" + at + ")\n"));
	}

	@Test
	public void silhouetteMatchCalibratesTheBasePlaneInTheChosenRegionWithTheOffset() throws Exception {
		SilhouetteCalibrate calibrate = new SilhouetteCalibrate(style, sensor, new DataModelImpl(), fixture.api());
		assertFalse(calibrate.isDefined());
		JComponent panel = calibrate.renderUI();
		List<JComboBox> combos = find(panel, JComboBox.class);

		// Combos 0 and 1 give the two quoted arguments, and the typed 5 gives the last, bare one.
		choose(combos.get(0), "APRILTAG");
		choose(combos.get(1), "roi2d_centre");
		fixture.type(find(panel, JTextField.class).get(0), "5");

		assertTrue(calibrate.isDefined());
		String call = script(calibrate);
		assertEquals("rc_silhouette_calibrate" + at + ", \"APRILTAG\",\"roi2d_centre\",5)\n", call);
		// As many arguments as the installation's script function takes (no value holds a comma).
		String def = fixture.polyScope.programScript().split("def rc_silhouette_calibrate\\(")[1].split("\\)")[0];
		assertEquals(def.split(",").length, call.split(",").length);
		JobsFixture.button(panel, "Calibrate").doClick(0);
		// The plane 0.9 m from the camera moves 5 mm towards it.
		assertEquals(-0.895, RequestHelper.getResponseAsObject("http://" + sensor.Ip + "/api/v2/pipelines/0/nodes/"
				+ "rc_silhouettematch/services/get_base_plane_calibration", "PUT", SilhouetteGetCalibratedPlaneResponseDTO.class,
				"{\"args\":{\"pose_frame\":\"camera\"}}").response.plane.distance, 1e-6);
		// The panel shows the distance in millimetres without its sign: 0.895 m gives 895.
		assertTrue(JobsFixture.texts(panel).contains("Plane distance [mm]: 895"));
	}

	@Test
	public void cadMatchDetectsTheObjectWithItsPosePriorAndGivesTheObjectPose() {
		CadMatchDetect detect = new CadMatchDetect(style, sensor, new DataModelImpl(), fixture.api());
		JComponent panel = detect.renderUI();
		List<JComboBox> combos = find(panel, JComboBox.class);
		assertFalse(detect.isDefined());

		// The template and the pose prior from combos 0 and 1 end up first and last in the call;
		// the unset choices become "-1" and the offset [0,0,0].
		choose(combos.get(0), "housing");
		choose(combos.get(1), "housing_upright");
		find(panel, JCheckBox.class).get(0).doClick(0);
		choose(combos.get(3), "schunk_egp");

		assertTrue(detect.isDefined());
		assertEquals("rc_trigger_detect_cad" + at + ", \"housing\",\"-1\",\"-1\",\"schunk_egp\",[0,0,0], "
				+ "\"housing_upright\")\n", script(detect));

		DataModel model = new DataModelImpl();
		CadMatchGetObjectPose getPose = new CadMatchGetObjectPose(style, sensor, model, fixture.api());
		String pose = poseNode(getPose, model);
		assertTrue(script(getPose).startsWith(pose + " = rc_get_cad_pose" + at + ")\n"));
	}

	/**
	 * Renders a count node, checks that it names what it counts and that its script call has a def
	 * that asks the daemon.
	 */
	private static void countsThroughTheDaemon(IModules node, DataModel model, String function, String label) {
		// Only rendering makes the node defined, so the count variable exists only after it.
		assertFalse(node.isDefined());
		assertTrue(find(node.renderUI(), JLabel.class).stream().anyMatch(shown -> shown.getText().equals(label)));
		assertTrue(node.isDefined());
		// The expected line is <count variable> = rc_<function>("<ip>", "0").
		assertEquals(variable(model, "STORE_COUNT_VARIABLE") + " = rc_" + function + at + ")\n", script(node));
		// The full program must hold a def of the same name with two parameters that returns the
		// daemon's answer, so the script call has a target.
		String program = fixture.polyScope.programScript();
		assertTrue(program.contains("def rc_" + function + "(sensor_ip, pipeline):"));
		assertTrue(program.contains("return rc_communication_daemon." + function + "(sensor_ip, pipeline)"));
	}

	@Test
	public void silhouetteMatchCountsTheObjectsNotYetHandedOut() {
		DataModel model = new DataModelImpl();
		// The function name checked here is the one generateScript writes after rc_.
		countsThroughTheDaemon(new SilhouetteGetRemainingItemsCount(style, sensor, model, fixture.api()), model,
				"get_silhouette_remaining_items_count", "Remaining items variable");
	}

	@Test
	public void cadMatchCountsTheMatchesNotYetHandedOut() {
		DataModel model = new DataModelImpl();
		// Same check for CadMatch; its label comes from the RemainingMatchesCount key.
		countsThroughTheDaemon(new CadMatchGetRemainingMatchesCount(style, sensor, model, fixture.api()), model,
				"get_cad_remaining_matches_count", "Remaining matches variable");
	}
}
