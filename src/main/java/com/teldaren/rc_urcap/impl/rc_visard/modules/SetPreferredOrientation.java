/*
 * Lets the user teach a preferred orientation for a matching module and turns it into robot
 * script. The store button asks the user for a robot pose and saves it in the data model under
 * TCP_POSE. The move button asks the user to drive the robot back to that pose. renderUI rebuilds
 * the panel and refreshes the button state. generateScript converts the stored rotation vector to
 * roll-pitch-yaw and emits a call to the script function chosen in the constructor from the module
 * type.
 */
package com.teldaren.rc_urcap.impl.rc_visard.modules;

import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.generic.Commons;
import com.teldaren.rc_urcap.impl.generic.Sensor;
import com.teldaren.rc_urcap.impl.generic.helpers.ReturnMessageHelper;
import com.teldaren.rc_urcap.impl.language.TextResource;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.userinteraction.RobotPositionCallback;
import com.ur.urcap.api.domain.userinteraction.robot.movement.MovementCompleteEvent;
import com.ur.urcap.api.domain.userinteraction.robot.movement.MovementErrorEvent;
import com.ur.urcap.api.domain.userinteraction.robot.movement.RobotMovement;
import com.ur.urcap.api.domain.userinteraction.robot.movement.RobotMovementCallback;
import com.ur.urcap.api.domain.value.Pose;
import com.ur.urcap.api.domain.value.Rotation;
import com.ur.urcap.api.domain.value.jointposition.JointPositions;
import com.ur.urcap.api.domain.value.simple.Angle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class SetPreferredOrientation implements IModules {
	protected static final String TCP_POSE = "tcp_pose";
	private final Style style;
	private Sensor sensor;
	private final DataModel model;
	private JPanel panel = new JPanel();
	private final RobotMovement robotMovement;
	private JButton storePoseButton;
	private JButton moveHereButton;
	private ReturnMessageHelper returnMessageHelper = new ReturnMessageHelper();
	/**
	 * Script function suffix, chosen once in the constructor from the module type.
	 */
	private String function;
	private TextResource textResource;

	/**
	 * Picks the function name, builds the buttons with localized labels and wires their listeners.
	 * After onOk stores the pose, setButtons is called so the move button is enabled at once.
	 */
	public SetPreferredOrientation(Style style, Sensor sensor, DataModel model, final ProgramAPIProvider programAPIProvider, Commons.Modules module) {
		this.style = style;
		this.sensor = sensor;
		this.model = model;
		textResource = new TextResource(programAPIProvider.getSystemAPI().getSystemSettings().getLocalization().getLocale());
		if(module.equals(Commons.Modules.CadMatch)) {
			function = "set_preferred_orientation_cad";
		}else if(module.equals(Commons.Modules.SilhouetteMatch)) {
			function = "set_preferred_orientation_silhouette";
		}else {
			System.err.print("Module not supported");
		}
		
		storePoseButton = new JButton(textResource.getStringByKey("storePose"));
		moveHereButton = new JButton(textResource.getStringByKey("moveHere"));
		robotMovement = programAPIProvider.getUserInterfaceAPI().getUserInteraction().getRobotMovement();

		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		
		storePoseButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				programAPIProvider.getUserInterfaceAPI().getUserInteraction().getUserDefinedRobotPosition(new RobotPositionCallback() {
					@Override
					public void onOk(Pose pose, JointPositions jointPositions) {
						model.set(TCP_POSE, pose);
						setButtons();
					}
				});
			}
		});
		moveHereButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				moveRobot();
			}
		});
		returnMessageHelper.getErrorLabel().setHorizontalAlignment(SwingConstants.LEFT);
	}

	/**
	 * Enables the move button only while a pose is stored. Otherwise it shows a localized message
	 * in the error label.
	 */
	private void setButtons() {
		if (model.isSet(TCP_POSE)) {
			moveHereButton.setEnabled(true);
			returnMessageHelper.hideErrorLabel();
		} else {
			moveHereButton.setEnabled(false);
			returnMessageHelper.showErrorLabel(textResource.getStringByKey("orientationNodeSet"));
		}
	}

	private void moveRobot() {
		// The null default means an unset key yields null, so the robot is not moved.
		Pose tcp_pose = model.get(TCP_POSE, (Pose) null);
		if (tcp_pose != null) {
			// Both callbacks ignore the outcome, and the stored pose stays unchanged either way.
			robotMovement.requestUserToMoveRobot(tcp_pose, new RobotMovementCallback() {
				@Override
				public void onComplete(MovementCompleteEvent moveCompleteEvent) {
					// Do nothing
				}

				@Override
				public void onError(MovementErrorEvent moveErrorEvent) {
					// Do nothing

				}
			});
		}
	}

	@Override
	public void closeView() {
	}

	@Override
	public JComponent renderUI() {
		// Clearing first keeps repeated renderUI calls from adding duplicate components.
		panel.removeAll();
		
		panel.add(style.createInfo(textResource.getStringByKey("infoPreferredOrient")));
		panel.add(style.createVerticalSpacing());
		
		panel.add(returnMessageHelper.getErrorLabel());
		panel.add(style.createVerticalSpacing(100));
		// The column value is derived from the store button's minimum width plus 40.
		panel.add(style.createRowWith2Cols(storePoseButton, moveHereButton, (int) (storePoseButton.getMinimumSize().getWidth() + 40)));
		panel.add(style.createVerticalSpacing());
		// Runs after the layout is built, so each render reflects the current model.
		setButtons();

		return panel;
	}
	
	@Override
	public Boolean isDefined() {
		return model.isSet(TCP_POSE);
	}

	
	@Override
	public void generateScript(ScriptWriter writer) {
		Pose tcpP = model.get(TCP_POSE, (Pose) null);
		// Starts as an all-zero pose, so the call always receives a pose. Only indices 3 to 5 are
		// overwritten, so the translation stays zero.
		writer.assign("local tcp_pose", "p[0,0,0,0,0,0]");
		if(tcpP != null) {
			Rotation rotation = tcpP.getRotation();
			// The rotation vector is read in radians. For example, [0,0,1.5708], a quarter turn
			// about z alone, becomes roll 0, pitch 0 and yaw 1.5708.
			writer.assign("local tcp_rpy",  "rotvec2rpy(" + "[" + rotation.getRX(Angle.Unit.RAD) + "," + rotation.getRY(Angle.Unit.RAD) + "," + rotation.getRZ(Angle.Unit.RAD) + "])");
			writer.appendLine("tcp_pose[3]=tcp_rpy[0]");
			writer.appendLine("tcp_pose[4]=tcp_rpy[1]");
			writer.appendLine("tcp_pose[5]=tcp_rpy[2]");
		}
		
		// Emits rc_<function>("<ip>", "<pipeline>", tcp_pose, "external") using the sensor's
		// address and pipeline.
		writer.appendLine("rc_" + function + "(\"" + sensor.Ip + "\", \"" + sensor.Pipeline + "\", tcp_pose ,\"external\")");
	}	
	
}
