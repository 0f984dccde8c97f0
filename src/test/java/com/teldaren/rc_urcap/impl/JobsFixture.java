package com.teldaren.rc_urcap.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teldaren.rc_urcap.impl.generic.Sensor;
import com.teldaren.rc_urcap.impl.installation_node.RcVisardInstallationNodeContribution;
import com.teldaren.rc_urcap.impl.installation_node.RcVisardInstallationNodeView;
import com.teldaren.rc_urcap.impl.rc_visard.modules.IModules;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.variable.Variable;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import polyscope.PolyScope;
import polyscope.ScriptWriterImpl;

/**
 * Shared start of the job tests in one customer variant: the sensor stand-in on its scene,
 * PolyScope with the plug-in, and sensor 1's IP entered in the installation node as a user does.
 * Also drives Swing controls the way a user's click reaches the plug-in's handlers.
 */
public class JobsFixture {
	public static final String CREATE_NEW = "<Create new variable>";
	public final Style style = new V5Style();
	public final SensorStandIn sensorStandIn;
	public final PolyScope polyScope;
	public final RcVisardInstallationNodeContribution installation;
	private final Style.Versions customerBefore = Style.CUSTOMER;

	public JobsFixture(Style.Versions customer) throws Exception {
		Style.CUSTOMER = customer;
		sensorStandIn = new SensorStandIn();
		polyScope = PolyScope.start();
		installation = (RcVisardInstallationNodeContribution) polyScope.installation();
		installation.openView();
		press(((RcVisardInstallationNodeView) polyScope.installationView()).sensorIp);
		polyScope.pendingInput().enter(sensorStandIn.ip);
		installation.closeView();
	}

	public void stop() throws Exception {
		polyScope.stop();
		sensorStandIn.stop();
		Style.CUSTOMER = customerBefore;
	}

	/** Sensor 1 as the installation hands it to the program nodes. */
	public Sensor sensor() {
		return installation.getSensors().get(0);
	}

	/** The host hands one API object to all nodes; a module created behind the licence check gets it too. */
	public ProgramAPIProvider api() {
		return (ProgramAPIProvider) installation.getProvider();
	}

	/** The start of a script call on sensor 1, pipeline 0: ("ip", "0" */
	public String at() {
		return "(\"" + sensorStandIn.ip + "\", \"0\"";
	}

	public static String variable(DataModel model, String key) {
		return model.get(key, (Variable) null).getDisplayName();
	}

	/** Renders a node that stores a pose and returns the name of the pose variable it creates. */
	public static String poseNode(IModules node, DataModel model) {
		assertFalse(node.isDefined());
		node.renderUI();
		assertTrue(node.isDefined());
		return variable(model, "STORE_POSE_VARIABLE");
	}

	/** What the module writes into the program. */
	public static String script(IModules module) {
		ScriptWriterImpl writer = new ScriptWriterImpl();
		module.generateScript(writer);
		return writer.toString();
	}

	/** A user's pick: one action event with input modifiers, which the handlers wait for. */
	public static void choose(JComboBox<?> combo, Object item) {
		ActionListener[] listeners = combo.getActionListeners();
		for (ActionListener listener : listeners)
			combo.removeActionListener(listener);
		combo.setSelectedItem(item);
		for (ActionListener listener : listeners)
			combo.addActionListener(listener);
		ActionEvent event = new ActionEvent(combo, ActionEvent.ACTION_PERFORMED, "", (int) ActionEvent.MOUSE_EVENT_MASK);
		for (ActionListener listener : listeners)
			listener.actionPerformed(event);
	}

	/** A press on a field, which opens the plug-in's keyboard or keypad. */
	public static void press(JComponent field) {
		MouseEvent event = new MouseEvent(field, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false);
		for (MouseListener listener : field.getMouseListeners())
			if (listener.getClass().getName().startsWith("com.teldaren"))
				listener.mousePressed(event);
	}

	/** Runs the action while a mouse click is the current event, as a user's click does. */
	public static void clicked(Runnable action) throws Exception {
		JLabel mouse = new JLabel();
		mouse.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				action.run();
			}
		});
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
				new MouseEvent(mouse, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
		EventQueue.invokeAndWait(() -> {});
	}

	/** Presses a field and types the value into the keyboard it opens. */
	public void type(JComponent field, String value) {
		press(field);
		polyScope.pendingInput().enter(value);
	}

	/** The components of a type inside a panel, in the order a user reads them (a combo's arrow is no button). */
	public static <T> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component))
				found.add(type.cast(component));
			if (component instanceof Container && !(component instanceof JComboBox))
				found.addAll(find((Container) component, type));
		}
		return found;
	}

	/** The button of a panel that shows this text. */
	public static JButton button(Container container, String text) {
		for (JButton button : find(container, JButton.class))
			if (button.getText().equals(text))
				return button;
		throw new AssertionError("No button " + text);
	}

	/** All label texts of a panel, one per line. */
	public static String texts(Container container) {
		StringBuilder text = new StringBuilder();
		for (JLabel label : find(container, JLabel.class))
			text.append(label.getText()).append('\n');
		return text.toString();
	}
}
