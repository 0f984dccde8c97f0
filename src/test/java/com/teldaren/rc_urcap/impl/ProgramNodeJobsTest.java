/*
 * Drives RC program nodes through their sensor, module and function combos. For each choice it
 * checks what the node's model stores, whether the node is defined and what the program script
 * gains. One fixture, started once for the class, serves both tests, and each test adds its own
 * node.
 */
package com.teldaren.rc_urcap.impl;

import static com.teldaren.rc_urcap.impl.JobsFixture.choose;
import static com.teldaren.rc_urcap.impl.JobsFixture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.swing.JComboBox;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import polyscope.PolyScope.ProgramNode;

/**
 * Choosing what a program node does (RC variant), with the sensor stand-in's licence refused.
 */
public class ProgramNodeJobsTest {
	/**
	 * Shared by every test and stopped only after the last one.
	 */
	private static JobsFixture fixture;

	@BeforeClass
	public static void start() throws Exception {
		fixture = new JobsFixture(Style.Versions.RC);
	}

	@AfterClass
	public static void stop() throws Exception {
		fixture.stop();
	}

	/** The sensor, module and function combos, then the chosen module's own controls. */
	private static List<JComboBox> chooseFunction(ProgramNode node, String module, String function) {
		// The combos exist only once the view is open. The list is looked up again after each
		// choice, so the final lookup also holds the chosen function's own controls from index 3
		// on.
		node.contribution.openView();
		choose(find(node.panel, JComboBox.class).get(1), module);
		choose(find(node.panel, JComboBox.class).get(2), function);
		return find(node.panel, JComboBox.class);
	}

	@Test
	public void aLicensedModuleWithoutLicenceShowsWhyAndWritesNothing() {
		ProgramNode node = fixture.polyScope.addProgramNode();
		chooseFunction(node, "ItemPick", "ComputeGrasp");

		// Module and function are stored even though the licence is refused, yet the node stays
		// undefined and the script gets no trigger call.
		assertEquals("ItemPick", node.model.get("MODULE", ""));
		assertEquals("ComputeGrasp", node.model.get("FUNCTION", ""));
		assertTrue(JobsFixture.texts(node.panel).contains("No license for ItemPick!"));
		assertFalse(node.contribution.isDefined());
		assertFalse(fixture.polyScope.programScript().contains("rc_trigger_ip_col_item(\""));
	}

	@Test
	public void setParameterWritesTheNodeParameterAndValueReadFromTheSensor() {
		ProgramNode node = fixture.polyScope.addProgramNode();
		List<JComboBox> combos = chooseFunction(node, "Common", "SetParameter");
		assertFalse(node.contribution.isDefined());

		// Index 3 picks the sensor node and index 4 its parameter. The node becomes defined only
		// once both are set, and the call carries pipeline "0" and the value 0.5.
		choose(combos.get(3), "rc_stereomatching");
		choose(combos.get(4), "minconf");

		assertTrue(node.contribution.isDefined());
		assertTrue(fixture.polyScope.programScript().contains("rc_set_parameter(\"" + fixture.sensorStandIn.ip
				+ "\", \"0\", \"rc_stereomatching\", \"minconf\", \"0.5\")\n"));
	}
}
