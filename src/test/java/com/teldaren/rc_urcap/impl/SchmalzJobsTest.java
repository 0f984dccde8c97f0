/*
 * Exercises the SCHMALZ gripper program node: choosing its type and action, the script it writes,
 * and its manual suction and blow buttons. Those buttons switch tool digital outputs, and their
 * icons track the outputs while the node is open. One fixture and one IOHandler on its IO model
 * are shared by all tests, so a test that sets an output resets it in a finally block.
 */
package com.teldaren.rc_urcap.impl;

import static com.teldaren.rc_urcap.impl.JobsFixture.choose;
import static com.teldaren.rc_urcap.impl.JobsFixture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teldaren.rc_urcap.impl.installation_node.IOHandler;

import java.awt.EventQueue;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import polyscope.PolyScope.ProgramNode;

/**
 * The SCHMALZ variant's gripper node: its action and its manual suction and blow buttons.
 */
public class SchmalzJobsTest {
	private static JobsFixture fixture;
	private static IOHandler io;

	@BeforeClass
	public static void start() throws Exception {
		fixture = new JobsFixture(Style.Versions.SCHMALZ);
		io = new IOHandler(fixture.installation.getProgramAPI().getIOModel());
	}

	@AfterClass
	public static void stop() throws Exception {
		fixture.stop();
	}

	/** A new node of type "Schmalz Gripper", chosen in its first combo. */
	private static ProgramNode gripperNode() {
		ProgramNode node = fixture.polyScope.addProgramNode();
		node.contribution.openView();
		choose(find(node.panel, JComboBox.class).get(0), "Schmalz Gripper");
		return node;
	}

	/** tool_out[0] (blow) and tool_out[1] (suction). */
	private static String outputs() {
		// Reads as "blow suction", e.g. "false true" while sucking.
		return io.getDigitalIO("tool_out[0]").getValue() + " " + io.getDigitalIO("tool_out[1]").getValue();
	}

	@Test
	public void gripSwitchesBlowOffAndSuctionOn() {
		ProgramNode node = gripperNode();
		assertFalse(node.contribution.isDefined());

		// Index 3 is the action combo, and the node is undefined until an action is chosen there.
		choose(find(node.panel, JComboBox.class).get(3), "Grip");

		assertTrue(node.contribution.isDefined());
		assertEquals("Schmalz: Grip", node.contribution.getTitle());
		// Grip writes blow off before suction on, as the script's last two lines.
		assertTrue(fixture.polyScope.programScript().endsWith("set_tool_digital_out(0, False)\nset_tool_digital_out(1, True)\n"));
	}

	@Test
	public void manualSuctionAndBlowSwitchTheToolOutputs() {
		List<JButton> suckAndBlow = find(gripperNode().panel, JButton.class);

		// Suck turns suction on. Blow then turns blow on and suction off, and a second blow click
		// turns blow off again, leaving both false.
		suckAndBlow.get(0).doClick(0);
		assertEquals("false true", outputs());
		suckAndBlow.get(1).doClick(0);
		assertEquals("true false", outputs());
		suckAndBlow.get(1).doClick(0);
		assertEquals("false false", outputs());
	}

	@Test
	public void aTypePickedByMouseStoresNoAction() throws Exception {
		ProgramNode node = fixture.polyScope.addProgramNode();
		node.contribution.openView();
		// The pick runs while the mouse click is the current event, as a user's pick does.
		JobsFixture.clicked(() -> choose(find(node.panel, JComboBox.class).get(0), "Schmalz Gripper"));

		// The type is stored, but a pick made during a mouse event sets no action, so the node
		// stays undefined.
		assertEquals("Schmalz Gripper", node.model.get("TYPE", ""));
		assertFalse(node.model.isSet("ACTION"));
		assertFalse(node.contribution.isDefined());
	}

	/** Whether the button shows suction as on. */
	private static boolean suctionShown(JButton suck) {
		// Matched by description against the style's active-suction icon.
		return ((ImageIcon) suck.getIcon()).getDescription().equals(fixture.style.getSuctionActive().getDescription());
	}

	/** The suction button follows tool_out[1] until stop runs, and no longer after. */
	private static void buttonsFollowTheOutputsUntil(ProgramNode node, Runnable stop) throws Exception {
		JButton suck = find(node.panel, JButton.class).get(0);
		try {
			io.getDigitalIO("tool_out[1]").setValue(true);
			// Polls for up to 3 s (300 × 10 ms) for the icon to show suction on.
			for (int i = 0; i < 300 && !suctionShown(suck); i++)
				Thread.sleep(10);
			assertTrue(suctionShown(suck));
			stop.run();
			// After stop, the sleep and the empty invokeAndWait let pending work on the event
			// thread finish before the output is switched off.
			Thread.sleep(100);
			EventQueue.invokeAndWait(() -> {});
			io.getDigitalIO("tool_out[1]").setValue(false);
			// The test counts on a refresh happening within 1.2 s, so an icon still showing
			// suction with the output off proves no refresh ran after stop.
			Thread.sleep(1200);
			assertTrue(suctionShown(suck));
		} finally {
			// Resets the shared output so later tests start with suction off.
			io.getDigitalIO("tool_out[1]").setValue(false);
		}
	}

	@Test
	public void manualButtonsFollowTheOutputsUntilTheNodeCloses() throws Exception {
		ProgramNode node = gripperNode();
		buttonsFollowTheOutputsUntil(node, node.contribution::closeView);
	}

	@Test
	public void manualButtonsStopFollowingTheOutputsOnceTheTypeChanges() throws Exception {
		ProgramNode node = gripperNode();
		// Changing the type to another module must stop the refresh just as closing the view does.
		buttonsFollowTheOutputsUntil(node, () -> choose(find(node.panel, JComboBox.class).get(0), "rc_reason"));
	}
}
